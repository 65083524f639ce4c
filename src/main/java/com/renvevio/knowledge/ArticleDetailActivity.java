/*
 * Shows an article in two passes. The fields from the starting Intent are displayed at once; then
 * loadArticle fetches the full article on a worker thread, and handler redraws the title, the info
 * line, the HTML body and the favourite mark from it. article stays null until a fetch succeeds,
 * and the favourite and share actions do nothing before then. Tapping favourite without a login
 * opens Dialog_Login_Fragment; onLoginSuccess stores the new userId and triggers a reload through
 * handler. A failed fetch shows noDataContainer, whose retry button runs loadArticle again.
 */
package com.renvevio.knowledge;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvevio.lzzsapp.R;
import com.renvevio.model.Recommendinfo;
import com.renvevio.model.RecommendinfoList;
import com.renvevio.more.Dialog_Login_Fragment;
import com.renvevio.problembank.ShareDialog;
import com.renvevio.recommend.RecommendService;
import com.renvevio.tools.AppContext;
import com.renvevio.tools.SharedPrefsManager;
import com.renvevio.usercenter.LoginActivity;
import com.renvevio.usercenter.UserCenterService;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalBitmap;

/**
 * One article: title, date, editor, view count and the HTML body from
 * RecommendService.getRecommendInfo. It can be favourited (after login), shared, and its comments
 * opened. The list screens apply the membership check before they start it.
 */
public class ArticleDetailActivity extends FragmentActivity implements LoginActivity.LoginCallback {
	private String pageTag = ArticleDetailActivity.class.getSimpleName();
	/**
	 * Message codes for handler: load success, load failure, and a completed login that needs a
	 * reload.
	 */
	private static final int MSG_LOAD_OK = 1, MSG_LOAD_FAILED = 2, MSG_LOGIN_DONE = 3;
	/** faType of an article favourite (0 is a campus talk, 1 a problem). */
	private static final int FAVORITE_TYPE = 2;
	public Context context;
	/**
	 * userId 0 means nobody is logged in, and that is what the favourite button checks.
	 */
	int articleId, userId, viewCount;
	String title, indexPicUrl, date, editor;
	Recommendinfo article;
	private TextView titleView, infoView, favoriteView, commentView;
	private ImageView picView;
	private WebView webView;
	private RelativeLayout loadingContainer, noDataContainer;
	private FinalBitmap imageLoader;
	Dialog_Login_Fragment loginDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().registerActivity(this);
		setContentView(R.layout.kno_article_detail);
		context = this;
		imageLoader = FinalBitmap.create(context);
		Intent intent = getIntent();
		// Only riid is always sent; the rest is shown until the article itself arrives.
		articleId = intent.getIntExtra("riid", 0);
		title = intent.getStringExtra("title");
		// The knowledge lists send "viewcount", the recommend screens "viewCount".
		viewCount = intent.getIntExtra("viewcount", intent.getIntExtra("viewCount", 0));
		indexPicUrl = intent.getStringExtra("indexPicurl");
		date = intent.getStringExtra("date");
		editor = intent.getStringExtra("editor");
		userId = SharedPrefsManager.getUserId(context);
		ActionBar bar = getActionBar();
		if (bar != null) {
			bar.setTitle("文章详情");
			bar.setDisplayHomeAsUpEnabled(true);
			bar.setDisplayUseLogoEnabled(false);
			bar.setDisplayShowHomeEnabled(false);
		}
		initViews();
		showArticleInfo();
		loadArticle();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.txt_article_title);
		infoView = (TextView) findViewById(R.id.txt_article_info);
		picView = (ImageView) findViewById(R.id.img_article_pic);
		webView = (WebView) findViewById(R.id.webview_article_detail);
		favoriteView = (TextView) findViewById(R.id.txt_article_favorite);
		commentView = (TextView) findViewById(R.id.txt_article_comment);
		loadingContainer = (RelativeLayout) findViewById(R.id.loading_container);
		noDataContainer = (RelativeLayout) findViewById(R.id.nodata_container);
		favoriteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps before the article has loaded are ignored, because the favourite state
				// comes from article.
				if (article == null) return;
				if (userId == 0) { showLoginDialog(); }
				else { toggleFavorite(); }
			}
		});
		commentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CommentListActivity.class);
				intent.putExtra("riid", articleId);
				intent.putExtra("title", title);
				startActivity(intent);
			}
		});
		((Button) findViewById(R.id.btn_try_again)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noDataContainer.setVisibility(View.GONE);
				loadingContainer.setVisibility(View.VISIBLE);
				loadArticle();
			}
		});
	}

	/** Title, "date · editor · 阅读 N" and the index picture, from whatever is known so far. */
	private void showArticleInfo() {
		titleView.setText(title);
		StringBuilder info = new StringBuilder();
		if (date != null && !date.equals("")) {
			// A date of 10 or more characters is cut to its first 10; a shorter one is shown
			// whole.
			info.append(date.length() >= 10 ? date.substring(0, 10) : date).append("  ");
		}
		if (editor != null && !editor.equals("")) {
			info.append(editor).append("  ");
		}
		// The view count is always shown, as 0 when neither extra carried it.
		info.append("阅读 ").append(viewCount);
		infoView.setText(info.toString());
		if (indexPicUrl != null && !indexPicUrl.equals("")) {
			picView.setVisibility(View.VISIBLE);
			imageLoader.display(picView, indexPicUrl);
		}
	}

	private void loadArticle() {
		new Thread() { public void run() {
			// Prepares a Looper for this worker thread but never runs it.
			Looper.prepare();
			RecommendService recommendService = new RecommendService(context);
			Recommendinfo info = null;
			try { info = recommendService.getRecommendInfo(articleId, userId);
			} catch (Exception e) { e.printStackTrace(); }
			// article is assigned only on success, so a failed reload keeps the article already
			// shown.
			if (info != null) {
				article = info;
				handler.sendEmptyMessage(MSG_LOAD_OK);
			} else handler.sendEmptyMessage(MSG_LOAD_FAILED);
		} }.start();
	}

	private void toggleFavorite() {
		// A null or 0 flag means "add"; any other value means "remove". The flag is flipped and
		// shown first, and the server call follows on its own thread.
		final boolean add = article.getIfFav() == null || article.getIfFav() == 0;
		article.setIfFav(add ? 1 : 0);
		showFavorite();
		new Thread() { public void run() {
			UserCenterService service = new UserCenterService(context);
			try {
				if (add) service.addFavorite(FAVORITE_TYPE, userId, articleId, 0);
				else service.deleteFavoriteByUid(FAVORITE_TYPE, userId, articleId);
			} catch (InterruptedException e) { e.printStackTrace(); }
		} }.start();
	}

	private void showFavorite() {
		// Only a positive flag counts as favourited; null and 0 show the plain "收藏" label.
		boolean fav = article.getIfFav() != null && article.getIfFav() > 0;
		favoriteView.setText(fav ? "已收藏" : "收藏");
		favoriteView.setTextColor(getResources().getColor(fav ? R.color.main_red : R.color.kno_bottom_default_color));
	}

	/**
	 * Created on the main thread, so every case below may update views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_OK:
				title = article.getRititle();
				date = article.getRipubTime();
				editor = article.getRieditor();
				// A null count from the server keeps the value taken from the Intent.
				if (article.getRiviewCount() != null) viewCount = article.getRiviewCount();
				showArticleInfo();
				webView.loadDataWithBaseURL(null, article.getRidetail(), "text/html", "utf-8", null);
				showFavorite();
				loadingContainer.setVisibility(View.GONE);
				break;
			case MSG_LOAD_FAILED:
				loadingContainer.setVisibility(View.GONE);
				noDataContainer.setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.txt_main_tip)).setText("网速不大给力，好东西总要郑重点出场");
				break;
			case MSG_LOGIN_DONE:
				// The dialog may be missing if login was not started from this screen, hence the
				// null check.
				if (loginDialog != null) loginDialog.dismiss();
				// Reloads so that the favourite mark is the logged-in user's.
				loadArticle();
				break;
			}
		}
	};

	private void showLoginDialog() {
		loginDialog = new Dialog_Login_Fragment();
		loginDialog.setLoginCallback(this);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		loginDialog.show(ft, "df");
	}

	@Override
	public void onLoginSuccess(int uid, String avatar) {
		// userId is set before the message is sent, so the reload below fetches the article as the
		// logged-in user.
		userId = uid;
		handler.sendEmptyMessage(MSG_LOGIN_DONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.recommend_detail, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.recommend_detail_share:
			// Sharing does nothing before load; the shared object carries only the id, title and
			// guide.
			if (article != null) {
				RecommendinfoList shared = new RecommendinfoList();
				shared.setRiid(article.getRiid());
				shared.setRititle(article.getRititle());
				shared.setRiGuide(article.getRiGuide());
				new ShareDialog(context, shared).show2();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// pageTag pairs this page start with the page end in onPause.
		MobclickAgent.onPageStart(pageTag);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageTag);
		MobclickAgent.onPause(this);
	}
}
