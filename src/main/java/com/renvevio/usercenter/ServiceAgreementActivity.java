/*
 * Shows the service agreement layout under an action bar whose up arrow closes the screen.
 */
package com.renvevio.usercenter;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import com.renvevio.lzzsapp.R;

/**
 * 用户中心-服务协议
 */
public class ServiceAgreementActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_agreement);
		ActionBar actionBar = getActionBar();
		actionBar.setTitle("服务协议");
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow finishes the activity; the item is still passed on to the superclass.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
