/*
 * Keeps a section row in view at the top of a list. On each dispatchDraw, Pinner walks back from
 * the first visible position to the nearest section row, then builds and caches a view for it from
 * the adapter. It draws that view over the children, and the next section row pushes it up once it
 * comes within the pinned height. Pinner takes the list as a parameter so CustomSectionListView
 * can share it.
 */
package com.renvevio.tools.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the section row above the first visible row pinned at its top; the next
 * section row pushes it up. The adapter tells the section rows apart by view type.
 */
public class PinnedSectionListView extends ListView {

	public interface PinnedItemProvider {
		boolean isPinnedViewType(int viewType);
	}

	private final Pinner pinner = new Pinner();

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		pinner.draw(this, canvas);
	}

	/** Draws the pinned section row of a list (also used by CustomSectionListView). */
	static class Pinner {
		/**
		 * The cached pinned row, with the position and item it was built for; it is rebuilt when
		 * either of them changes.
		 */
		private View pinned;
		private Object pinnedItem;
		private int pinnedPosition = -1;

		static boolean isSection(ListAdapter adapter, int position) {
			// The view type comes from the list's adapter, which may wrap header and footer rows,
			// while the section test asks the wrapped adapter. Headers and footers get a negative
			// view type, so they are never sections.
			ListAdapter inner = adapter instanceof HeaderViewListAdapter
					? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
			int type = adapter.getItemViewType(position);
			if (type < 0) {
				return false;
			}
			if (inner instanceof PinnedItemProvider) {
				return ((PinnedItemProvider) inner).isPinnedViewType(type);
			}
			return inner instanceof CustomSectionListView.SectionSupport
					&& ((CustomSectionListView.SectionSupport) inner).isSectionHeader(type);
		}

		void draw(ListView list, Canvas canvas) {
			ListAdapter adapter = list.getAdapter();
			int first = list.getFirstVisiblePosition();
			if (adapter == null || list.getChildCount() == 0 || first >= adapter.getCount()) {
				return;
			}
			int section = first;
			while (section >= 0 && !isSection(adapter, section)) {
				section--;
			}
			int top = list.getPaddingTop();
			// Nothing is pinned if no section row lies above, or if the first visible row is
			// itself a section still fully in place.
			if (section < 0 || (section == first && list.getChildAt(0).getTop() >= top)) {
				return;
			}
			Object item = adapter.getItem(section);
			// Comparing the item catches data changes at the same position. A null convertView
			// gives a separate view that is never attached to the list.
			if (pinned == null || section != pinnedPosition || item != pinnedItem) {
				int width = list.getWidth() - list.getPaddingLeft() - list.getPaddingRight();
				pinned = adapter.getView(section, null, list);
				pinned.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				pinned.layout(0, 0, width, pinned.getMeasuredHeight());
				pinnedPosition = section;
				pinnedItem = item;
			}
			int offset = 0;
			// Checks the rows starting within the pinned height; a section row there gives a
			// negative offset. With a 60px pin and the next section at 40px, the pin is drawn at
			// -20.
			for (int i = 1; i < list.getChildCount() && first + i < adapter.getCount(); i++) {
				int childTop = list.getChildAt(i).getTop() - top;
				if (childTop >= pinned.getHeight()) {
					break;
				}
				if (isSection(adapter, first + i)) {
					offset = childTop - pinned.getHeight();
					break;
				}
			}
			canvas.save();
			// The clip keeps a pushed-up pin from drawing over the top padding.
			canvas.clipRect(list.getPaddingLeft(), top, list.getWidth() - list.getPaddingRight(),
					list.getHeight());
			canvas.translate(list.getPaddingLeft(), top + offset);
			pinned.draw(canvas);
			canvas.restore();
		}
	}
}
