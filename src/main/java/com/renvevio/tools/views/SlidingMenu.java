/*
 * Horizontally scrolling drawer: the single child LinearLayout holds the menu at index 0 and the
 * content at index 1, and scroll X runs from 0 (menu fully shown) to scrollRange (content fills
 * the screen). onMeasure sizes the two panes once, onLayout parks the view closed,
 * onInterceptTouchEvent decides which drags the scroll view may take, and onTouchEvent snaps open
 * or closed when the finger lifts. openMenu, closeMenu and every snap share isOpen, notify
 * menuListener and switch the content's TouchDisableView so a tap on the content closes the menu.
 * onScrollChanged scales and fades both panes from the live offset.
 */
package com.renvevio.tools.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class SlidingMenu extends HorizontalScrollView {

	ViewGroup menuView;
	ViewGroup contentView;
	private Context context;
    private DisplayMetrics displayMetrics = new DisplayMetrics();
	private int screenWidth;
	/**
	 * Starts as 50 in dp and is turned into pixels in the constructor; it is the strip of content
	 * left visible beside the open menu.
	 */
	private int menuOffset = 50;
	/**
	 * Menu width and the scroll offset of the closed state; a 1080px screen at density 3 gives
	 * 1080 - 150 = 930.
	 */
	private int scrollRange;
	private boolean laidOut = false;
	private boolean isOpen = false;
	/**
	 * When false, onInterceptTouchEvent never takes a drag and onTouchEvent only snaps a menu that
	 * is already open.
	 */
	private boolean firstItem = true;
	private MenuListener menuListener;
	private int maxScrollThreshold;
	/**
	 * Set to scrollRange / 12 on first measure (930 gives 77); onTouchEvent uses it directly to
	 * close and ten times it to open.
	 */
	private int snapThreshold;
	private TouchDisableView touchDisableView;
	private static final int STATE_SWIPE_LEFT = 1;
	private static final int STATE_IDLE = 2;
	private static final int STATE_VERTICAL = 4;
	private int touchState = STATE_IDLE;
	float downX;
	float downY;
	private List<View> ignoredViews;
	// When a view is added to this list, touch events in its bounds are
	// not intercepted by the SlidingMenu while the menu is closed.

	public interface MenuListener {
		void onMenuOpened();

		void onMenuClosed();
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		screenWidth = getScreenWidth();
		// Converts the dp offset to pixels with the current density before scrollRange is derived
		// from it.
		menuOffset = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, menuOffset, context.getResources().getDisplayMetrics()));
		scrollRange = screenWidth - menuOffset;
		ignoredViews = new ArrayList<View>();
	}

	public void addIgnoredView(View v) {
		ignoredViews.add(v);
	}
 
	public void clearIgnoredViews() {
		ignoredViews.clear();
	}

	public void removeIgnoredView(View v) {
		ignoredViews.remove(v);
	}

	/**
	 * Returns true at the first ignored view whose visible rectangle contains the event point; an
	 * empty list gives false.
	 */
	private boolean isTouchInIgnoredView(MotionEvent ev) {
		Rect rect = new Rect();
		for (View v : ignoredViews) {
			v.getGlobalVisibleRect(rect);
			if (rect.contains((int) ev.getX(), (int) ev.getY())) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec,  int heightMeasureSpec) {
		// Runs until the first changed layout; the casts need the child LinearLayout, two
		// ViewGroup panes and a TouchDisableView as the content's first child, or a
		// ClassCastException is thrown.
		if (!laidOut) {
			LinearLayout linearLayout = (LinearLayout) getChildAt(0);
			menuView = (ViewGroup) (linearLayout.getChildAt(0));
			contentView = (ViewGroup) (linearLayout.getChildAt(1));
			touchDisableView = (TouchDisableView) contentView.getChildAt(0);
			maxScrollThreshold = scrollRange * 4 / 5;

			snapThreshold = scrollRange * 1 / 12;
			menuView.getLayoutParams().width = scrollRange;
			// The menu is 77% of the screen height, and the content gets the full screen width.
			menuView.getLayoutParams().height = (int) (getScreenHeight() * 0.77);
			contentView.getLayoutParams().width = screenWidth;
		}

		if (widthMeasureSpec != 0 && heightMeasureSpec != 0) {
			try {
				setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			} catch (Exception e) {
			}
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// Each changed layout jumps straight to the closed position without animation; isOpen and
		// the listener are not touched here.
		if (changed) {
			scrollTo(scrollRange, 0);
			laidOut = true;
		}
	}

	private boolean intercepted = false;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// True means the touch lies in an ignored view while the menu is closed, and the drag is
		// then left to the children.
		intercepted = isTouchInIgnoredView(ev) && !isMenuOpen();

		if (intercepted) {
			return false;
		}

		if (!firstItem) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each gesture starts idle and records where it began, so later moves are measured
			// from this point.
			touchState = STATE_IDLE;
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchState == STATE_IDLE || touchState == STATE_SWIPE_LEFT) {
				float dx = ev.getX() - downX;
				float dy = ev.getY() - downY;

				// A mostly horizontal leftward move marks SWIPE_LEFT and a mostly vertical move
				// marks VERTICAL, and both return false on the move that sets them; a rightward
				// move stays IDLE and falls through to the scroll view, which may then take the
				// drag.
				if (Math.abs(dx) > Math.abs(dy)) {
					if (dx < 0) {
						touchState = STATE_SWIPE_LEFT;
					}
				} else {
					touchState = STATE_VERTICAL;
				}
				if (touchState == STATE_SWIPE_LEFT ||
						touchState == STATE_VERTICAL) {
					return false;
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			if (touchState == STATE_SWIPE_LEFT ||
					touchState == STATE_VERTICAL) {
				return false;
			}
			break;
		default:
			break;
		}
		try {
			// An IllegalArgumentException from the scroll view is logged and treated as not
			// intercepting.
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only the finger lift is handled here; moves go to the scroll view so the panes follow
		// the finger.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			if (firstItem) {
				int x = getScrollX();
				if (!isOpen) {
					// From closed, opening needs an offset under ten snapThresholds: with
					// scrollRange 930 that is 770, so a drag of more than 160px toward the menu
					// opens it and a shorter one springs back.
					if (x < snapThreshold * 10) {
						smoothScrollTo(0, 0);
						isOpen = true;
						// menuListener is called without a null check here and in every open or
						// close, so it must be set before the first snap.
						menuListener.onMenuOpened();
						touchDisableView.setTouchDisabled(true);
						touchDisableView.setOnClickListener(closeOnClickListener);

					} else {
						smoothScrollTo(scrollRange, 0);
						isOpen = false;
						menuListener.onMenuClosed();
						touchDisableView.setTouchDisabled(false);
						touchDisableView.setOnClickListener(null);
					}
				} else {
					// From open, any drag past one snapThreshold (77px for scrollRange 930) closes
					// it, so the menu closes far more easily than it opens.
					if (x > snapThreshold) {
						smoothScrollTo(scrollRange, 0);
						isOpen = false;
						menuListener.onMenuClosed();
						touchDisableView.setTouchDisabled(false);
						touchDisableView.setOnClickListener(null);
					} else {
						smoothScrollTo(0, 0);
						isOpen = true;
						menuListener.onMenuOpened();
						touchDisableView.setTouchDisabled(true);
						touchDisableView.setOnClickListener(closeOnClickListener);
					}
				}
				return true;
			} else if (isOpen) {
				if (getScrollX() > snapThreshold) {
					smoothScrollTo(scrollRange, 0);
					isOpen = false;
					menuListener.onMenuClosed();
					touchDisableView.setTouchDisabled(false);
					touchDisableView.setOnClickListener(null);
				} else {
					smoothScrollTo(0, 0);
					isOpen = true;
					menuListener.onMenuOpened();
					touchDisableView.setTouchDisabled(true);
					touchDisableView.setOnClickListener(closeOnClickListener);
				}
				return true;
			}
		}
		return super.onTouchEvent(ev);
	}

	public int getScreenHeight() {
        // Reads the live metrics from resources, replacing the displayMetrics field on each call.
        displayMetrics = context.getResources().getDisplayMetrics();
        int screenHeight = displayMetrics.heightPixels;
        return screenHeight;
    }
	public int getScreenWidth() {
        displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        return screenWidth;
    }

	public void openMenu() {
		// Returns early when already open so the listener fires once per change; closeMenu keeps
		// the same rule.
		if (isOpen)
			return;
		smoothScrollTo(0, 0);
		isOpen = true;
		menuListener.onMenuOpened();
		// While open, the content's overlay takes all touches and its click listener closes the
		// menu.
		touchDisableView.setTouchDisabled(true);
		touchDisableView.setOnClickListener(closeOnClickListener);
	}

	public void closeMenu() {
		if (isOpen) {
			smoothScrollTo(scrollRange, 0);
			isOpen = false;
			menuListener.onMenuClosed();
			touchDisableView.setTouchDisabled(false);
			touchDisableView.setOnClickListener(null);
		}
	}

	public boolean isMenuOpen() {
		return isOpen;
	}

	public void toggleMenu() {
		if (isOpen)
			closeMenu();
		else
			openMenu();
	}

	private OnClickListener closeOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isMenuOpen())
				closeMenu();
		}
	};

	/**
	 * Scales, fades and translates the menu and scales the content view
	 * according to the current scroll position.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// scrollRatio is 0 when open and 1 when closed; at l = scrollRange / 2 it is 0.5, giving
		// menu scale 0.85, menu alpha 0.8, menu shift 0.3 * scrollRange and content scale 0.9.
		float scrollRatio = l * 1.0f / scrollRange;
		float menuScale = 1 - 0.3f * scrollRatio;
		float contentScale = 0.8f + 0.2f * scrollRatio;
		com.nineoldandroids.view.ViewHelper.setScaleX(menuView, menuScale);
		com.nineoldandroids.view.ViewHelper.setScaleY(menuView, menuScale);
		com.nineoldandroids.view.ViewHelper.setAlpha(menuView, 0.6f + 0.4f *
				(1 - scrollRatio));
		// With the shift at 0.6 of the scroll, the menu moves on screen at 40% of the scroll speed
		// instead of sliding off at full speed.
		com.nineoldandroids.view.ViewHelper.setTranslationX(menuView,
								scrollRange * scrollRatio * 0.6f);
		// Pivot on the left edge at mid-height, so the content shrinks toward the menu side and
		// stays vertically centered.
		com.nineoldandroids.view.ViewHelper.setPivotX(contentView, 0);
		com.nineoldandroids.view.ViewHelper.setPivotY(contentView, contentView.getHeight() / 2);
		com.nineoldandroids.view.ViewHelper.setScaleX(contentView, contentScale);
		com.nineoldandroids.view.ViewHelper.setScaleY(contentView, contentScale);
	}

	public void setMenuListener(MenuListener menuCallback) {
		this.menuListener = menuCallback;
	}

	public boolean getFirstItem() {
		return firstItem;
	}

	/**
	 * Read at the start of every intercept and every finger lift, so a change applies from the
	 * next touch event.
	 */
	public void setIsfirstItem(boolean isfirstItem) {
		this.firstItem = isfirstItem;
	}
}
