/*
 * Shows an image through a Matrix: fitScreen scales and centres it to fit screen_W by screen_H,
 * and onTouchEvent then pans it with one pointer and scales it with two. Each gesture starts from
 * savedMatrix, a copy taken at the down event, so every move sets an absolute offset instead of
 * adding up. The drawable and both screen sizes must be set before anything is fitted.
 */
package com.renvevio.tools.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView that fits its image into the screen size it is given, then moves it with one finger
 * and zooms it with two.
 */
public class DragImageView extends ImageView {

	private static final int NONE = 0, DRAG = 1, ZOOM = 2;

	private Activity mActivity;
	private int screen_W, screen_H;
	private final Matrix matrix = new Matrix();
	private final Matrix savedMatrix = new Matrix();
	private final PointF start = new PointF();
	private final PointF mid = new PointF();
	private float startDistance;
	private int mode = NONE;

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void setmActivity(Activity activity) {
		this.mActivity = activity;
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
		fitScreen();
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
		fitScreen();
	}

	private void fitScreen() {
		Drawable d = getDrawable();
		if (d == null || screen_W == 0 || screen_H == 0 || d.getIntrinsicWidth() <= 0
				|| d.getIntrinsicHeight() <= 0) {
			return;
		}
		// The smaller ratio keeps the whole image in view: a 2000x1000 image on a 1000x1000 screen
		// scales by 0.5 and moves down (1000 - 500) / 2 = 250px to sit centred.
		float scale = Math.min((float) screen_W / d.getIntrinsicWidth(),
				(float) screen_H / d.getIntrinsicHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate((screen_W - d.getIntrinsicWidth() * scale) / 2,
				(screen_H - d.getIntrinsicHeight() * scale) / 2);
		setImageMatrix(matrix);
	}

	private static float distance(MotionEvent ev) {
		float x = ev.getX(0) - ev.getX(1);
		float y = ev.getY(0) - ev.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(ev.getX(), ev.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			startDistance = distance(ev);
			// Pointers closer than 10px would give a tiny base distance and a jumpy ratio, so zoom
			// is not started.
			if (startDistance > 10f) {
				savedMatrix.set(matrix);
				mid.set((ev.getX(0) + ev.getX(1)) / 2, (ev.getY(0) + ev.getY(1)) / 2);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(ev.getX() - start.x, ev.getY() - start.y);
			} else if (mode == ZOOM && ev.getPointerCount() > 1) {
				// The ratio of the current spread to the starting spread is applied about the
				// midpoint: fingers moving from 100px to 200px apart double the saved scale.
				float scale = distance(ev) / startDistance;
				matrix.set(savedMatrix);
				matrix.postScale(scale, scale, mid.x, mid.y);
			}
			setImageMatrix(matrix);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		}
		// Consumes every event, so the moves and second-pointer downs that follow keep arriving.
		return true;
	}
}
