/*
 * Registers itself with the app-wide activity registry, opens the "UserInfo" preferences, shows
 * the remind-time layout and hides the action bar logo and home icon. setupContent adds no
 * behaviour, so the screen does nothing beyond that.
 */
package com.renvevio.more;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.renvevio.lzzsapp.R;
import com.renvevio.tools.AppContext;

public class MoreTestActivity extends Activity{
	private String TAG = MoreTestActivity.class.getSimpleName();
	public View view;
	private ActionBar actionBar = null;
	public Context context;
	public SharedPreferences prefs;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppContext.getInstance().registerActivity(this);
		prefs = getSharedPreferences("UserInfo", Activity.MODE_APPEND);
		setContentView(R.layout.recruitment_remind_set_time);
		initActionBar();
		setupContent();
	}
	private void initActionBar() {
		actionBar = this.getActionBar();
		// getActionBar returns null when the window has no action bar, so the settings are applied
		// only when one exists.
		if (null != actionBar) {
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
		}
	}
	private void setupContent(){
	}
	
}
