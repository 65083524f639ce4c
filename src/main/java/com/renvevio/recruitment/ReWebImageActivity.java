/*
 * Shows one remote image full screen. The URL comes from the "image" extra, and a background
 * thread downloads and decodes it into the bitmap field, then posts message 1 to the handler on
 * the main thread. The handler always hides the progress bar but shows a DragImageView only when
 * decoding produced a bitmap. On the first global layout it records the status bar top and passes
 * the screen size to that view.
 */
package com.renvevio.recruitment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.renvevio.lzzsapp.R;
import com.renvevio.tools.AppContext;
import com.renvevio.tools.views.DragImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ReWebImageActivity extends Activity {
	private DragImageView imageView;
	private String imageUrl = null;
	private Bitmap bitmap;
	// 定义主机屏幕的高度与宽度
	private int screenWidth;
	private int screenHeight;
	private ProgressBar progressBar;
	private int statusBarTop;
	private ViewTreeObserver viewTreeObserver;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		AppContext.getInstance().registerActivity(this);
		// The title feature has to be requested before setContentView, which is why it comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recruitment_web_image_activity);
		Intent intent = getIntent();
		imageUrl = intent.getStringExtra("image");

		WindowManager wm = getWindowManager();
		// Screen size is read once here and handed to the image view only after the first layout.
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		imageView = (DragImageView) findViewById(R.id.div_main);
		progressBar = (ProgressBar) findViewById(R.id.load_progress_bar);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// A malformed or unreachable URL logs the stack trace and still sends
					// message 1, so the progress bar is hidden.
					URL url = new URL(imageUrl);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					InputStream is = conn.getInputStream();
					// decodeStream gives null when the data is not a decodable image, and then the
					// handler only hides the progress bar.
					bitmap = BitmapFactory.decodeStream(is);
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				} catch (MalformedURLException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}

			}
		}).start();

	}

	/**
	 * Created when the activity is constructed on the main thread, so the views are touched there
	 * even though the message comes from the download thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressBar.setVisibility(View.GONE);
				if (bitmap != null) {
					// 显示待缩放的图片
					imageView.setImageBitmap(bitmap);
					// 将Activity传给DragImageView
					imageView.setmActivity((Activity) context);
					// 为获取屏幕宽、高、状态栏高度，执行此段代码
					viewTreeObserver = imageView.getViewTreeObserver();
					viewTreeObserver
							.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
								@Override
								public void onGlobalLayout() {
									// Global layout fires repeatedly; the zero check makes the
									// body run on the first pass and not again once a non-zero
									// status bar top is stored.
									if (statusBarTop == 0) {
										Rect frame = new Rect();
										getWindow()
												.getDecorView()
												.getWindowVisibleDisplayFrame(
														frame);
										statusBarTop = frame.top;

										imageView.setScreen_H(screenHeight);

										imageView.setScreen_W(screenWidth);
									}
								}
							});
				}
				break;
			default:
				break;
			}
		}
	};
}
