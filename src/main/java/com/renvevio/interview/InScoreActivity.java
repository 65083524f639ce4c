/*
 * Shows the interview score screen: it registers with AppContext, opens the private UserInfo
 * preferences, sets the action bar title and wires the share button to shareScore.
 */
package com.renvevio.interview;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevio.lzzsapp.R;
import com.renvevio.tools.AppContext;

/**
 * 面试得分
 */
public class InScoreActivity extends Activity {
	private TextView titleView;// 标题
	private ActionBar actionBar = null;
	public SharedPreferences preferences;
	public View rootView;
	public Context context;
	private ImageView shareButton;// 分享按钮
	private String tag = InScoreActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().registerActivity(this);
		preferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
		setContentView(R.layout.interview_score);
		initViews();
	}

	private void initViews() {
		actionBar = getActionBar();
		// getActionBar returns null when the window has no action bar, so the title and display
		// options are set only if one exists.
		if (actionBar != null) {
			actionBar.setTitle("面试得分");
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
		}
		shareButton = (ImageView) findViewById(R.id.interview_btn_share);
		shareButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				shareScore();
			}
		});
	}

	private void shareScore() {
	}
}
