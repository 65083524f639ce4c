/*
 * Linear layout whose children can be cut off from touch; SlidingMenu switches this on while its
 * menu is open.
 */
package com.renvevio.tools.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

class TouchDisableView extends LinearLayout {

	private boolean touchDisabled = false;

	public TouchDisableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchDisableView(Context context) {
		this(context, null);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning true sends every event to this view's own handler, so children get none while
		// a set click listener can still fire.
		return touchDisabled;
	}

	void setTouchDisabled(boolean touchDisabled) {
		this.touchDisabled = touchDisabled;
	}

	boolean isTouchDisabled() {
		return touchDisabled;
	}

}
