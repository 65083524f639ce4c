/*
 * A ViewFlipper with auto start set in its constructor, so flipping begins on attach without a
 * startFlipping call.
 */
package com.renvevio.tools.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/** Banner flipper that starts flipping at its flip interval once it is attached. */
public class CustomViewFlipper extends ViewFlipper {

	public CustomViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAutoStart(true);
	}
}
