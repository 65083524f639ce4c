/*
 * Static about screen: it registers with AppContext, titles the action bar and fills one text view
 * with the app name followed by the version AppContext.getVersionName returns; the up arrow closes
 * it.
 */
package com.renvevio.more;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.renvevio.lzzsapp.R;
import com.renvevio.tools.AppContext;

/**
 * 关于我们: the app logo, name and version.
 */
public class MoreAboutActivity extends Activity {

	private ActionBar actionBar;
	private TextView versionText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().registerActivity(this);
		setContentView(R.layout.more_about);
		actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle("关于我们");
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
		}
		versionText = (TextView) findViewById(R.id.txt_about_version);
		// Read when the screen is created, so the text matches the build that is running.
		versionText.setText("应聘宝 " + AppContext.getVersionName(this));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (menuItem.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(menuItem);
	}
}
