/*
 * Lets Html.fromHtml show remote images in a TextView. getDrawable hands back a placeholder at
 * once and starts an ImageLoadTask, which loads the image on a background thread, scales it to the
 * view's width and caches it by URL, then on the UI thread puts it into the placeholder and grows
 * the view by the height difference. Both the placeholder and the scaling read the view's width,
 * so the TextView must already be laid out.
 */
package com.renvevio.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.util.DisplayMetrics;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HtmlImageGetter implements Html.ImageGetter {

	Context context;
	TextView textView;
	protected Drawable drawable;
	/**
	 * This cache is shared by all instances and keyed by URL. Soft references can be cleared under
	 * memory pressure, so a present key can still miss.
	 */
	private static Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	public HtmlImageGetter(Context c, TextView t) {
		this.context = c;
		this.textView = t;
	}

	/**
	 * Returns the placeholder at once and swaps in the image when the background load ends. The
	 * TextView's current width sizes the placeholder, so the view should already be laid out.
	 */
	@Override
	public Drawable getDrawable(String source) {
		// One placeholder and one task per image tag, so an image used twice is requested twice
		// unless the cache still holds it.
		PlaceholderDrawable placeholder = new PlaceholderDrawable(context, textView.getWidth());
		ImageLoadTask task = new ImageLoadTask(placeholder);
		task.execute(source);
		return placeholder;
	}

	int imageWidth;
	int imageHeight;

	/**
	 * Scales by view width over image width, up or down: a 300-pixel image in a 600-pixel view
	 * doubles to 600, a 1200-pixel one halves; height takes the same factor, so the aspect ratio
	 * is kept.
	 */
	public Bitmap scaleToTextWidth(Bitmap srcImage) {
		int w = srcImage.getWidth();
		int h = srcImage.getHeight();
		int screenWidth = textView.getWidth();
		float scale = 0;
		Bitmap bmpRet = null;
		Matrix matrix = new Matrix();
		if (w > screenWidth) {
			scale = ((float) screenWidth / w);
		} else {
			scale = ((float) screenWidth / w);
		}
		matrix.postScale(scale, scale);
		// createBitmap may return the source itself, so the source is recycled only when a
		// different bitmap comes back.
		bmpRet = Bitmap.createBitmap(srcImage, 0, 0, w, h, matrix, true);
		if (srcImage != null && !srcImage.equals(bmpRet)) {
			if (!srcImage.isRecycled()) {
				srcImage.recycle();
			}
		}
		return bmpRet;
	}

	public class ImageLoadTask extends AsyncTask<String, Void, Drawable> {
		PlaceholderDrawable placeholder;

		public ImageLoadTask(PlaceholderDrawable placeholder) {
			this.placeholder = placeholder;
		}

		@Override
		protected void onPostExecute(Drawable result) {
			updateDrawable(result);
		}

		@Override
		protected Drawable doInBackground(String... params) {
			return loadDrawableFromArgs(params);
		}

		/**
		 * Runs on the UI thread. The TextView height changes by the difference between the new and
		 * old image heights. A null result keeps the placeholder.
		 */
		protected void updateDrawable(Drawable d) {
			if (d != null) {

				int oldViewHeight = textView.getHeight();
				// Read before the swap, since the field is replaced on the next line and the old
				// height would be lost.
				int oldDrawableHeight = placeholder.placeholder.getBounds().height();
				placeholder.placeholder = d;
				int newDrawableHeight = placeholder.placeholder.getBounds().height();

				// E.g. a 500-pixel view with a 50-pixel placeholder and a 300-pixel image becomes
				// 750 pixels tall.
				textView.setHeight(oldViewHeight - oldDrawableHeight + newDrawableHeight);
			}
		}

		protected Drawable loadDrawableFromArgs(String... params) {
			return loadDrawable(params[0]);
		}

		/**
		 * Runs on the background thread. Returns null when the URL cannot be opened or the data
		 * does not decode.
		 */
		public Drawable loadDrawable(String url) {
			// A key whose soft reference was cleared falls through to a fresh download, which then
			// replaces the entry.
			if (imageCache.containsKey(url)) {
				SoftReference<Drawable> softReference = imageCache.get(url);
				if (softReference.get() != null)
					return softReference.get();
			}
			Drawable drawable = null;
			try {
				URL imageUrl = new URL(url);
				InputStream is = imageUrl.openStream();
				drawable = Drawable.createFromStream(is, "");
			} catch (Exception e) {
				return null;
			}
			// the stream may not hold a decodable image
			if (drawable == null) {
				return null;
			}
			Bitmap bmpRet = ((BitmapDrawable) drawable).getBitmap();
			Bitmap bitmapscale = scaleToTextWidth(bmpRet);
			drawable = new BitmapDrawable(bitmapscale);
			// A new drawable has empty bounds; setting them here gives the swap and the height
			// change a real size to read.
			drawable.setBounds(0, 0, bitmapscale.getWidth(), bitmapscale.getHeight());
			imageWidth = bitmapscale.getWidth();
			imageHeight = bitmapscale.getHeight();
			SoftReference<Drawable> softReference = new SoftReference<Drawable>(drawable);
			imageCache.put(url, softReference);
			return drawable;
		}
	}

	private DisplayMetrics dm = new DisplayMetrics();

}
