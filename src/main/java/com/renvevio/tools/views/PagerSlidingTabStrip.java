/*
 * Draws a tab strip for a ViewPager. setViewPager builds one TextView per page and installs
 * PageListener on the pager. PageListener records the scroll position and offset, scrolls the
 * strip to keep the current tab centred, and passes each event on to the listener given through
 * setOnPageChangeListener. onDraw uses that offset to paint the indicator between the current tab
 * and the next, then the underline and the dividers. Style setters either repaint or call
 * updateTabStyles, which reapplies layout, background, padding, text size and colours to every
 * tab; setViewPager needs the pager's adapter to be set already.
 */
package com.renvevio.tools.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab row for a ViewPager: one tab per page titled by PagerAdapter.getPageTitle, an indicator
 * under the current tab that follows the swipe, an underline and dividers. The selected tab's text
 * takes the selected text colour.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/**
	 * Holds only tab TextViews, because updateTabStyles casts every child to TextView.
	 */
	private final LinearLayout tabsContainer;
	private final Paint paint = new Paint();
	private ViewPager pager;
	/**
	 * Receives every pager event after the strip handles it, because the strip takes the pager's
	 * own listener slot.
	 */
	private ViewPager.OnPageChangeListener delegateListener;
	/**
	 * Page at the left of the current swipe, with currentOffset as the fraction from 0 to 1 swiped
	 * toward the next page; both come from onPageScrolled.
	 */
	private int currentPosition;
	private float currentOffset;
	/**
	 * The page whose tab gets selectedTextColor; only onPageSelected and setViewPager change it.
	 */
	private int selectedPosition;

	private boolean shouldExpand;
	private int indicatorColor = 0xFF666666;
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;
	private int textColor = 0xFF666666;
	/**
	 * The same as textColor by default, so the selected tab looks no different until
	 * setSelectedTextColor is called.
	 */
	private int selectedTextColor = 0xFF666666;
	private int indicatorHeight;
	private int underlineHeight;
	private int dividerPadding;
	private int tabPadding;
	private int textSize;
	private int tabBackground;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Lets the tab container stretch to the strip's width when the tabs are narrower, which
		// shouldExpand depends on.
		setFillViewport(true);
		// A ViewGroup skips onDraw by default, and the indicator is painted there.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		indicatorHeight = dp(8);
		underlineHeight = dp(2);
		dividerPadding = dp(12);
		tabPadding = dp(24);
		textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics());
	}

	private int dp(int dp) {
		return (int) (dp * getResources().getDisplayMetrics().density);
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// Replaces any listener already on the pager; other code must listen through
		// setOnPageChangeListener.
		pager.setOnPageChangeListener(new PageListener());
		// Calling again rebuilds all tabs from the adapter's current count and titles.
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// A final copy for the click listener: tapping tab i selects page i.
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PagerSlidingTabStrip.this.pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab);
		}
		// Seeds both positions, so the indicator and the selected colour are right before the
		// first page event.
		currentPosition = selectedPosition = pager.getCurrentItem();
		updateTabStyles();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegateListener = listener;
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			// With shouldExpand, zero width and weight 1 split the width evenly; otherwise each
			// tab is as wide as its text plus padding.
			tab.setLayoutParams(shouldExpand
					? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f)
					: new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
			tab.setBackgroundResource(tabBackground);
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tab.setTextColor(i == selectedPosition ? selectedTextColor : textColor);
		}
		invalidate();
	}

	private void scrollToChild(int position, int offset) {
		View tab = tabsContainer.getChildAt(position);
		if (tab != null) {
			// Centres the tab: its left edge plus the swipe offset, minus half the room beside it.
			// A 200px tab at left 600 in a 1000px strip scrolls to 600 - 400 = 200, and
			// HorizontalScrollView clamps values outside its range.
			scrollTo(tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = tabsContainer.getChildCount();
		if (isInEditMode() || count == 0) {
			return;
		}
		int height = getHeight();
		// min keeps the index inside the tab list even if currentPosition is past the last tab.
		View current = tabsContainer.getChildAt(Math.min(currentPosition, count - 1));
		float left = current.getLeft();
		float right = current.getRight();
		// Moves both edges toward the next tab. At offset 0.5, with tabs spanning 0-100 and
		// 100-300, the indicator covers 50 to 200.
		if (currentOffset > 0f && currentPosition < count - 1) {
			View next = tabsContainer.getChildAt(currentPosition + 1);
			left += currentOffset * (next.getLeft() - left);
			right += currentOffset * (next.getRight() - right);
		}
		paint.setColor(indicatorColor);
		// The indicator is drawn before the underline, and both end at the bottom edge, so the
		// underline lies over the indicator's lowest pixels.
		canvas.drawRect(left, height - indicatorHeight, right, height, paint);
		paint.setColor(underlineColor);
		// The underline spans the whole tab container, including any part scrolled out of view.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
		paint.setColor(dividerColor);
		for (int i = 0; i < count - 1; i++) {
			int x = tabsContainer.getChildAt(i).getRight();
			// A 1px divider at the right edge of every tab except the last, inset by
			// dividerPadding at the top and bottom.
			canvas.drawRect(x, dividerPadding, x + 1, height - dividerPadding, paint);
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Stored for onDraw; the invalidate below repaints the indicator on every scroll
			// frame.
			currentPosition = position;
			currentOffset = positionOffset;
			View tab = tabsContainer.getChildAt(position);
			if (tab != null) {
				scrollToChild(position, (int) (positionOffset * tab.getWidth()));
			}
			invalidate();
			if (delegateListener != null) {
				delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			selectedPosition = position;
			updateTabStyles();
			if (delegateListener != null) {
				delegateListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// When the swipe settles, the strip centres on the final page with no offset.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				scrollToChild(pager.getCurrentItem(), 0);
			}
			if (delegateListener != null) {
				delegateListener.onPageScrollStateChanged(state);
			}
		}
	}

	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		updateTabStyles();
	}

	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
		invalidate();
	}

	public void setDividerColorResource(int resId) {
		setDividerColor(getResources().getColor(resId));
	}

	public void setUnderlineHeight(int underlineHeight) {
		this.underlineHeight = underlineHeight;
		invalidate();
	}

	public void setIndicatorHeight(int indicatorHeight) {
		this.indicatorHeight = indicatorHeight;
		invalidate();
	}

	/** Text size in pixels. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
		updateTabStyles();
	}

	public void setTabPaddingLeftRight(int tabPadding) {
		this.tabPadding = tabPadding;
		updateTabStyles();
	}

	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		invalidate();
	}

	public void setUnderlineColor(int underlineColor) {
		this.underlineColor = underlineColor;
		invalidate();
	}

	public void setSelectedTextColor(int selectedTextColor) {
		this.selectedTextColor = selectedTextColor;
		updateTabStyles();
	}

	/** A drawable resource for each tab's background, 0 for none. */
	public void setTabBackground(int tabBackground) {
		this.tabBackground = tabBackground;
		updateTabStyles();
	}
}
