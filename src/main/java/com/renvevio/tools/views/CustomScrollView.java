/*
 * A ScrollView with no added behaviour; both constructor arguments pass straight to it.
 */
package com.renvevio.tools.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** The psych-test lists' scroll container. */
public class CustomScrollView extends ScrollView {

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
