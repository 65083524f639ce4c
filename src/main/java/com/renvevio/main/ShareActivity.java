/*
 * Builds one share payload in onCreate (link, title, thumbnail and description) and reuses it for
 * both targets. Each tap on the WeChat or Moments row builds a new ShareAction with that payload
 * and the shared listener, which reports success, error or cancel with a toast.
 */
package com.renvevio.main;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renvevio.lzzsapp.R;
import com.renvevio.tools.AppContext;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * 分享APP-战友礼包: shares the app link to a WeChat group or to Moments through the umeng share SDK.
 */
public class ShareActivity extends Activity {

	private Context context;
	private ActionBar actionBar;
	private LinearLayout weixinLayout;
	private LinearLayout circleLayout;
	private UMWeb webMedia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().registerActivity(this);
		context = this;
		setContentView(R.layout.main_share);
		actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle("分享APP");
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
		}
		// The link comes from the app_share string resource, and title, thumbnail and description
		// are fixed here.
		webMedia = new UMWeb(getString(R.string.app_share));
		webMedia.setTitle("应聘宝，教你毕业月薪过万");
		webMedia.setThumb(new UMImage(this, R.drawable.yingpinbao));
		webMedia.setDescription("招聘真题、面试攻略，应聘路上的战友礼包");
		weixinLayout = (LinearLayout) findViewById(R.id.linl_share_weixin);
		circleLayout = (LinearLayout) findViewById(R.id.linl_share_circle);
		weixinLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				share(SHARE_MEDIA.WEIXIN);
			}
		});
		circleLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				share(SHARE_MEDIA.WEIXIN_CIRCLE);
			}
		});
	}

	private void share(SHARE_MEDIA platform) {
		// A new ShareAction is built per tap; only webMedia and shareListener are shared between
		// taps.
		new ShareAction(this).setPlatform(platform)
				.withMedia(webMedia)
				.setCallback(shareListener)
				.share();
	}

	/**
	 * onStart does nothing; each of the other three outcomes shows its own toast.
	 */
	private UMShareListener shareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {
		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(context, "分享失败，请重试", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(context, "取消分享了", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// The up arrow closes this screen.
		if (menuItem.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(menuItem);
	}
}
