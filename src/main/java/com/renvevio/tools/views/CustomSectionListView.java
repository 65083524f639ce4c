/*
 * Combines CustomListView's refresh and load-more with a pinned section row, which
 * PinnedSectionListView.Pinner draws over the children on every dispatchDraw. setCallback turns
 * the 0/1 top signal into a visibility value.
 */
package com.renvevio.tools.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * CustomListView whose section header rows stay pinned at the top while their section scrolls.
 */
public class CustomSectionListView extends CustomListView {

	/** Implemented by the adapter: which view types are section headers. */
	public interface SectionSupport {
		boolean isSectionHeader(int viewType);
	}

	public interface SectionScrollCallback {
		/** View.VISIBLE while the list is at its top, View.GONE once it is scrolled. */
		void onScrollStateChanged(int status);
	}

	/**
	 * Keeps the pinned row it built between draws, so each list needs its own instance.
	 */
	private final PinnedSectionListView.Pinner pinner = new PinnedSectionListView.Pinner();

	public CustomSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCallback(final SectionScrollCallback callback) {
		setCallback(new ScrollCallback() {
			@Override
			public void onScrollChanged(int y) {
				callback.onScrollStateChanged(y == 0 ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first, so the pinned row lands over them.
		super.dispatchDraw(canvas);
		pinner.draw(this, canvas);
	}
}
