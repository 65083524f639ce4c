/*
 * Every scroll runs for DURATION, 800 ms, whatever duration the caller asks for, so a ViewPager
 * using this Scroller pages slowly.
 */
package com.renvevio.tools.views;

import android.content.Context;
import android.widget.Scroller;

/** Scroller that takes a fixed, longer time for every scroll (set into a ViewPager). */
public class SlowScroller extends Scroller {

	private static final int DURATION = 800;

	public SlowScroller(Context context) {
		super(context);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, DURATION);
	}
}
