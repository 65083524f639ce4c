package com.renvevio.knowledge;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import com.renvevio.lzzsapp.R;
import com.renvevio.model.Recommendinfo;
import com.renvevio.recommend.RecommendService;
import com.renvevio.tools.AppContext;
import com.renvevio.tools.SharedPrefsManager;

/**
 * 会员中心: shows the article named by the int extra "riid" (88888 from the side menu). Only
 * members are sent here, so it shows the article without a VIP check.
 */
public class VipCenterActivity extends Activity {

	private final static int MSG_ARTICLE = 1;

	private Context context;
	private ActionBar actionBar;
	private TextView titleText;
	private TextView detailText;
	private int riid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().registerActivity(this);
		context = this;
		setContentView(R.layout.kno_vip_center);
		actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle("会员中心");
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
		}
		titleText = (TextView) findViewById(R.id.txt_vip_title);
		detailText = (TextView) findViewById(R.id.txt_vip_detail);
		riid = getIntent().getIntExtra("riid", 0);
		loadArticle();
	}

	// 获取文章详情
	private void loadArticle() {
		final int uid = SharedPrefsManager.getUserId(context);
		new Thread() {
			@Override
			public void run() {
				Recommendinfo info = null;
				try {
					info = new RecommendService(context).getRecommendInfo(riid, uid);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.obtainMessage(MSG_ARTICLE, info).sendToTarget();
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_ARTICLE) {
				Recommendinfo info = (Recommendinfo) msg.obj;
				if (info != null && info.getRidetail() != null) {
					titleText.setText(info.getRititle());
					detailText.setText(Html.fromHtml(info.getRidetail()));
				} else {
					detailText.setText("网速不大给力，请稍后再试");
				}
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
