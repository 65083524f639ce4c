/*
 * Shows one message passed in by the launching Intent under the "otherMessage" extra, rendered as
 * HTML in a text view, with an action bar whose up arrow closes the screen. onCreate registers the
 * activity with the shared AppContext, loads the layout, then initViews reads the extra; initData
 * runs after it and does nothing.
 */
package com.renvevio.usercenter;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.renvevio.lzzsapp.R;
import com.renvevio.tools.AppContext;

/**
 * @Description:其它消息详细
 * 
 */
public class MyMessageOtherActivity extends Activity {

	private String tag = MyMessageOtherActivity.class.getSimpleName();

	public Context context;
	public View rootView;
	private ActionBar actionBar = null;

	public SharedPreferences preferences;

	private TextView messageView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().registerActivity(this);

		preferences = this.getSharedPreferences("UserInfo",
				Context.MODE_APPEND);
		setContentView(R.layout.message_other);

		initViews();
		initData();
	}

	private void initViews() {
		actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
		}
		messageView = (TextView) findViewById(R.id.txt_message_other);
		
		Intent intent = getIntent();
		String message = intent.getStringExtra("otherMessage");		
		// A null or empty extra shows the fixed failure text instead; any other string goes
		// through Html.fromHtml, so its tags are rendered, not shown as text.
		if (message != null && !message.equals("")) {
			Spanned content = Html.fromHtml(message);
			messageView.setText(content);
		}else {
			messageView.setText("消息读取失败，请重试");
		}

	}


	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		// The up arrow finishes the activity, and the superclass result is still returned.
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(menuItem);
	}


	private void initData() {
	}

}
