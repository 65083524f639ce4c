/*
 * Converts between dp, sp and pixels with the display's densities, sizes a list to its full
 * content height, and gives pinned-section lists a shared setup.
 */
package com.renvevio.tools;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renvevio.tools.views.PinnedSectionListView;

/** Size conversions and list setup shared by the screens. */
public class ListViewUtils {

	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 rounds to the nearest pixel: at density 1.5, 1 dp is 1.5 + 0.5 = 2.0, giving
		// 2 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** A pixel size as the sp value that TextView.setTextSize takes. */
	public static float pxToSp(Context context, float px) {
		return px / context.getResources().getDisplayMetrics().scaledDensity;
	}

	/**
	 * Makes a list inside a scrolling container as tall as all its rows; call it after setAdapter
	 * (and again when the rows change).
	 */
	public static void setListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int width = listView.getWidth();
		// Before layout the width is 0, so rows are then measured with no width limit and text
		// that would wrap may measure shorter.
		int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, listView);
			row.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += row.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows: three rows of 40 px with a 2 px divider give 120 + 4 =
		// 124; no rows give 0.
		params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/** The choice lists' common look: a one-dp divider and fast scrolling through long lists. */
	public static void setupListView(Context context, PinnedSectionListView listView) {
		listView.setDividerHeight(dpToPx(context, 1));
		listView.setFastScrollEnabled(true);
	}
}
