/*
 * Shows one user's credit total: onCreate reads the uid, then loadCredits asks CreditsSoapClient
 * on a worker thread and posts the number to handler, which writes it into the text view on the UI
 * thread. The handler field is set when the activity object is built, before onCreate runs, so the
 * thread always finds it in place.
 */
package com.renvevio.more;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.widget.TextView;

import com.renvevio.lzzsapp.R;
import com.renvevio.tools.AppContext;
import com.renvevio.usercenter.CreditsSoapClient;

/**
 * 积分商城: shows the credits of the user passed in the int extra "uid".
 */
public class CreditStoreActivity extends Activity {

	private final static int MSG_CREDITS = 1;

	private Context context;
	private ActionBar actionBar;
	private TextView creditsText;
	private int uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().registerActivity(this);
		context = this;
		setContentView(R.layout.more_credit_store);
		actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle("积分商城");
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
		}
		creditsText = (TextView) findViewById(R.id.txt_credits);
		// With no "uid" extra the request goes out for uid 0.
		uid = getIntent().getIntExtra("uid", 0);
		loadCredits();
	}

	// 获取用户积分
	private void loadCredits() {
		new Thread() {
			@Override
			public void run() {
				// Stays 0 when the call is interrupted, so the screen then shows 0 credits rather
				// than an error.
				int credits = 0;
				try {
					credits = new CreditsSoapClient(context).getUserCredits(uid);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The int travels in arg1, so nothing is boxed; e.g. 120 credits shows as
				// 我的积分：120.
				handler.obtainMessage(MSG_CREDITS, credits, 0).sendToTarget();
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_CREDITS) {
				creditsText.setText("我的积分：" + msg.arg1);
			}
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (menuItem.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(menuItem);
	}
}
