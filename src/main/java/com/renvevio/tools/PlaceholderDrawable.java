/*
 * Drawable that paints the empty_photo resource in a box as wide as the given width and three
 * quarters as tall. The constructor sizes both itself and the wrapped resource to that box, and
 * draw delegates to the resource.
 */
package com.renvevio.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.renvevio.lzzsapp.R;

class PlaceholderDrawable extends BitmapDrawable {

	protected Drawable placeholder;
	Context context;
	int width;

	public PlaceholderDrawable(Context context, int width) {
		// width must be set before computeBounds runs, because the box is derived from it.
		this.width = width;
		this.context = context;
		setBounds(this.computeBounds(context));

		this.placeholder = context.getResources().getDrawable(R.drawable.empty_photo);
		placeholder.setBounds(this.computeBounds(context));
	}

	@Override
	public void draw(Canvas canvas) {
		if (this.placeholder != null) {
			this.placeholder.draw(canvas);
		}
	}

	public Rect computeBounds(Context c) {
		int w = width;
		// The context argument is not read. Width 400 gives a 400 by 300 rect.
		int h = 3 * w / 4;
		Rect rect = new Rect(0, 0, w, h);
		return rect;
	}


	private DisplayMetrics dm = new DisplayMetrics();

	private int getScreenHeight() {
		((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	private int getScreenWidth() {
		((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
}
