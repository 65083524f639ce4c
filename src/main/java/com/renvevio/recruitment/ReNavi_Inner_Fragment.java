/*
 * Shows one navigation entry for a school and location. onCreateView reuses one inflated root
 * view, reads "school" and "location" from the fragment arguments in initViews, then starts a
 * background fetch in loadNavi. The worker thread stores the result in the navi field and posts
 * one of three message codes to the handler. On success the handler calls bindNavi, which fills
 * the title, the optional picture and a WebView with cleaned HTML. When the page finishes, the
 * WebView client injects a script that routes image taps to ImageJsInterface, which opens
 * ReWebImageActivity with the tapped image URL.
 */
package com.renvevio.recruitment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevio.lzzsapp.R;
import com.renvevio.model.Navi;
import com.renvevio.tools.ConnectionUtils;

import net.tsz.afinal.FinalBitmap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

public class ReNavi_Inner_Fragment extends Fragment {

	public SharedPreferences preferences;
	String school;
	String location;
	Navi navi;
	public Context context;
	public View rootView;
	private WebView webView;

	private static final int MSG_LOAD_DONE = 9;
	private static final int MSG_NO_DATA = 12;
	private static final int MSG_NETWORK_ERROR = 13;

	LinearLayout noDataLayout;// 无信息提示框页面
	private RelativeLayout loadingContainer;// 加载页面

	private TextView locationTitle;
	private ImageView locationImage;
	private FinalBitmap bitmapLoader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity().getApplicationContext();
		// The root view is kept across calls, so it is inflated only the first time the fragment
		// builds its view.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.recruitment_navi_inner, null);
		}

		// A reused root view may still be attached to the previous container; it is detached here
		// because adding a view that already has a parent throws.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		initViews(rootView, context);
		loadNavi();
		return rootView;
	}

	private void initViews(View rootView, Context context) {

		school = getArguments().getString("school");
		location = getArguments().getString("location");
		loadingContainer = (RelativeLayout) rootView
				.findViewById(R.id.loading_container);
		noDataLayout = (LinearLayout) rootView.findViewById(R.id.nodata_navi);

		locationTitle = (TextView) rootView.findViewById(R.id.location_title);
		locationImage = (ImageView) rootView.findViewById(R.id.location_img);
		webView = (WebView) rootView.findViewById(R.id.location_content);

		// A zero color and zero alpha make the WebView transparent, so the layout's own background
		// shows behind the description.
		webView.setBackgroundColor(0);
		webView.getBackground().setAlpha(0);
		webView.getSettings().setLoadWithOverviewMode(true);
		// JavaScript must be on for the image click script injected after the page loads.
		webView.getSettings().setJavaScriptEnabled(true);
	}

	public void bindNavi() {
		locationTitle.setText(navi.getNaLocation());
		// A null or empty picture name hides the image instead of requesting a URL made of the
		// base address alone.
		if (navi.getNaPic() == null || navi.getNaPic().equals("")) {
			locationImage.setVisibility(View.GONE);
		} else {
			bitmapLoader = FinalBitmap.create(context);
			// The picture URL is the configured "severArticleIndexPic" base followed by the
			// picture name.
			String url = ConnectionUtils.getConfig(context).getProperty(
					"severArticleIndexPic")
					+ navi.getNaPic();
			bitmapLoader.display(locationImage, url);
		}
	
		// The description is cleaned against the relaxed whitelist plus style attributes on every
		// tag, then parsed again so its img tags can be edited.
		Document doc = Jsoup.parse(Jsoup.clean(navi.getNaDescribe(),
				Whitelist.relaxed().addAttributes(":all", "style")));
		Elements links = doc.getElementsByTag("img");
		if (links.size() != 0) {
			for (Element e : links) {
				// Any existing style is replaced, so each image is scaled to the WebView's width.
				e.attr("style", "width:100%");

			}
		}
		String html = doc.toString();
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		// The name "imglistener" must match window.imglistener in the script from
		// injectImageClickScript.
		webView.addJavascriptInterface(new ImageJsInterface(getActivity()),
				"imglistener");
		webView.setWebViewClient(new NaviWebViewClient());
	}

	// 在后台线程获取导航信息
	private void loadNavi() {
		if (school == null) {
			handler.sendEmptyMessage(MSG_NETWORK_ERROR);
		} else {
			new Thread() {
				public void run() {
					Looper.prepare();
					RecruitmentService rs = new RecruitmentService(context);
					// If fetchLocation throws, navi keeps this fresh object rather than null, so
					// its getNaId decides the outcome instead of the network-error branch.
					navi = new Navi();
					try {
						navi = rs.fetchLocation(school, location);
					} catch (Exception e) {
						Toast.makeText(context, "异常: " + e.toString(),
								Toast.LENGTH_LONG).show();
					}
					// A null result counts as a network error, a result with an id as loaded, and
					// one without an id as no data.
					if (navi != null) {
						if (navi.getNaId() != null) {
							handler.sendEmptyMessage(MSG_LOAD_DONE);
						} else {
							handler.sendEmptyMessage(MSG_NO_DATA);
						}
					} else {
						handler.sendEmptyMessage(MSG_NETWORK_ERROR);
					}
				};
			}.start();
		}
	}

	/**
	 * Built during construction on the main thread, this handler runs bindNavi and the visibility
	 * changes there rather than on the worker thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case MSG_LOAD_DONE:
				bindNavi();
				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.GONE);
				}
				if (noDataLayout != null) {
					noDataLayout.setVisibility(View.GONE);
				}
				break;
			// No data and network error both hide the spinner and show the no-data layout; only a
			// network error also shows a toast.
			case MSG_NO_DATA:
				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.GONE);
				}
				if (noDataLayout != null) {
					noDataLayout.setVisibility(View.VISIBLE);
				}
				break;
			case MSG_NETWORK_ERROR:
				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.GONE);
				}
				if (noDataLayout != null) {
					noDataLayout.setVisibility(View.VISIBLE);
				}
				Toast.makeText(context, "网络访问失败", Toast.LENGTH_LONG).show();
				break;
			}

		};
	};

	// 注入js函数监听
	private void injectImageClickScript() {
		// The script gives each img on the loaded page an onclick that passes its src to
		// openImage, so it has to run after the page has finished.
		String call = "javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\"); "
				+ "for(var i=0;i<objs.length;i++)  " + "{" + "    objs[i].onclick=function()  " + "    {  "
				+ "        window.imglistener.openImage(this.src);  " // 通过js代码找到标签为img的代码块，设置点击的监听方法与本地的openImage方法进行连接
				+ "    }  " + "}" + "})()";
		// A javascript: URL runs the script in the page already loaded instead of navigating away.
		webView.loadUrl(call);
	}

	private class NaviWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
			// Injection happens on every finished load, so images are wired again whenever the
			// content is reloaded.
			injectImageClickScript();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

	// 声明一个接口类
	public class ImageJsInterface {

		/**
		 * This is the activity passed in bindNavi, used to start the image viewer.
		 */
		private Context context;

		// 构造函数
		public ImageJsInterface(Context context) {
			this.context = context;
		}

		// 与js交互时用到的方法，在js里直接调用的
		@JavascriptInterface
		public void openImage(String img) {

			// 打开图片查看页面
			Intent intent = new Intent();
			// The src arrives as the browser's resolved URL and is handed on as the "image" extra
			// that ReWebImageActivity reads.
			intent.putExtra("image", img);
			intent.setClass(this.context, ReWebImageActivity.class);
			this.context.startActivity(intent);
		}
	}

}
