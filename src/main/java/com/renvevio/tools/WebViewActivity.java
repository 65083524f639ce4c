/*
 * Activity that shows the page named by the "url" intent extra in a WebView, with an action-bar
 * back arrow and a loading overlay that is hidden when a page finishes. Links load in the same
 * WebView. A page may open extra windows, which become child WebViews added on top of the opener
 * and removed when the page closes them. The back key walks the page history before leaving.
 * Pause, resume and destroy are passed on to the WebView.
 */
package com.renvevio.tools;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.renvevio.lzzsapp.R;

/**
 * WebView
 *
 */
public class WebViewActivity extends Activity {

	private WebView webView;
	private WebView secondWebView;// 打开新网页
	ActionBar actionBar;
	private String url;
	private String tag = WebViewActivity.class.getSimpleName();
	private RelativeLayout loadingContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The pb_web layout must contain the pb_web and loading_container views; initWebView and
		// onPageFinished use both.
		setContentView(R.layout.pb_web);
		webView = (WebView) findViewById(R.id.pb_web);
		loadingContainer = (RelativeLayout) findViewById(R.id.loading_container);
		/*
		 * 打开ActionBar
		 */
		actionBar = getActionBar();
		if (actionBar != null) {
			//设置返回键
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle("详情");
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
		}
		initWebView();

	}
	
	/*
	 * WebView 设置
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		Intent intent = getIntent();
		url = intent.getStringExtra("url");	
		WebSettings webSettings = webView.getSettings();
		/*
		 * Webview自适应
		 */
		//设置<viewport>的支持
		webSettings.setUseWideViewPort(true);
		//设置WebView是否使用预览模式加载界面
		webSettings.setLoadWithOverviewMode(true);
		//支持不支持Sava Form Data
		webSettings.setSaveFormData(true);
		/*
		 * 缩放设置
		 */
		//设置支持缩放
		webSettings.setSupportZoom(true);
		//设置启用Javascript
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSupportMultipleWindows(true);
			//设置脚本是否允许自动打开弹窗
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// The later setCacheMode(LOAD_DEFAULT) call replaces this one, and the repeated overview
		// and wide-viewport calls set the same values again.
		webSettings.setCacheMode(webSettings.LOAD_NO_CACHE);
		// 设置是否允许webview使用 file 协议
		webSettings.setAllowFileAccess(true);
		// file 协议页面中的脚本不可读取其他文件或跨源访问
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		// 设置webview使用默认缓存模式
		webSettings.setCacheMode(webSettings.LOAD_DEFAULT);
		// 加载 URL 地址链接
		webView.loadUrl(url);
		
		// 打开 第二个 网页（新浏览器）
		webView.setWebChromeClient(new WebChromeClient() {

			// 打开新网页时执行
			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog,
					boolean isUserGesture, Message resultMsg) {

				// 创建新的 WebView
				WebView childWebView = new WebView(WebViewActivity.this);
				// 将 WebView 添加到主窗口中
				view.addView(childWebView);
				// 设置属性，以保证能显示网页内容
				WebSettings settings = childWebView.getSettings();
				// A child WebView has its own settings, so JavaScript and the file-URL rules are
				// set on it again; sharing this chrome client sends its close requests to
				// onCloseWindow.
				settings.setJavaScriptEnabled(true);
				settings.setAllowFileAccessFromFileURLs(false);
				settings.setAllowUniversalAccessFromFileURLs(false);
				childWebView.setWebViewClient(new WebViewClient());
				childWebView.setWebChromeClient(this);
				childWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				
				// 将新 WebView 交给请求方
				WebView.WebViewTransport wvt = (WebView.WebViewTransport) resultMsg.obj;
				// The transport carries the child back to the opening page; setWebView must come
				// before sendToTarget, and returning true reports that a window was created.
				wvt.setWebView(childWebView);
				resultMsg.sendToTarget();

				return true;
			}

			// 关闭 第二个 网页时执行
			@Override
			public void onCloseWindow(WebView window) {
				// Windows opened by the main page were added to webView, so this takes them out of
				// the view tree.
				webView.removeView(window);
				super.onCloseWindow(window);
			}

			// 收到网页标题时执行
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

		});

		
		// 载入网页
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation loads in this same WebView; returning true means the app
				// handles the URL and nothing else is asked to open it.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Hides the overlay after the first page finishes; nothing here shows it again for
				// later pages.
				loadingContainer.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

			}
		});
	}
	
	
	//返回按钮动作
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home arrow closes the activity.
			this.finish();			
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back steps through page history first; with no history it finishes the activity, and the
	    // event still goes on to the default handling.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
	        webView.goBack();
	        return true;
	    }else if(keyCode == KeyEvent.KEYCODE_BACK)
	        {
	            finish();
	        }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		webView.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		webView.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The WebView is destroyed after super.onDestroy and must not be used afterwards.
		webView.destroy();
	}

}
