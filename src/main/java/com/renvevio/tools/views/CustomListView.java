/*
 * Adds pull-to-refresh and load-more to a ListView. Touch events move a header through PULL,
 * RELEASE and REFRESHING by changing its top padding, and onRefreshComplete hides it again as
 * DONE. onScroll reports changes between top and not-top to a ScrollCallback. When the last row
 * shows, onScroll starts a load, which the caller ends with onLoadMoreComplete or onNoMoreData.
 * Every setter and state change redraws the rows through updateHeader or updateFooter from the
 * current fields.
 */
package com.renvevio.tools.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView with a pull-to-refresh header and a load-more footer. The header row is always added,
 * even when refreshing is off, so the first adapter item sits at list position 1.
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	public interface ScrollCallback {
		/** y is 0 while the list is at its top. */
		void onScrollChanged(int y);
	}

	/**
	 * Header states; DONE means the header sits hidden above the list.
	 */
	private static final int PULL = 0, RELEASE = 1, REFRESHING = 2, DONE = 3;
	/**
	 * Footer states. NO_MORE blocks loads until setCanLoadMore(true) or setAutoLoadMore(true)
	 * turns it back into IDLE.
	 */
	private static final int IDLE = 0, LOADING = 1, NO_MORE = 2;

	private LinearLayout headerView;
	private TextView headerText;
	private ProgressBar headerProgress;
	private int headerHeight;
	private int refreshState = DONE;
	/**
	 * Y of the touch where the pull began; the pull distance is measured from it.
	 */
	private float startY;
	/**
	 * True while the current gesture started at, or has reached, the top of the list, so its moves
	 * count as a pull.
	 */
	private boolean tracking;

	private LinearLayout footerView;
	private TextView footerText;
	private ProgressBar footerProgress;
	private int loadState = IDLE;
	/**
	 * Set by hideFooter; only setCanLoadMore(true) clears it.
	 */
	private boolean footerHidden;
	/**
	 * Once setCanLoadMoreWithNoText sets it, nothing clears it, so the idle footer text stays
	 * empty.
	 */
	private boolean noText;

	private boolean canRefresh = true;
	private boolean canLoadMore = true;
	private boolean autoLoadMore = true;
	private OnRefreshListener refreshListener;
	private OnLoadListener loadListener;
	private ScrollCallback scrollCallback;
	/**
	 * Last reported top state, so the callback fires only on changes; it starts true, so the first
	 * report comes after scrolling away.
	 */
	private boolean atTop = true;

	public CustomListView(Context context) {
		this(context, null);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Must be set before makeRow, which sizes the text of both rows from it.
		headerHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		headerView = makeRow(context);
		// makeRow puts the progress bar at child 0 and the text at child 1.
		headerText = (TextView) headerView.getChildAt(1);
		headerProgress = (ProgressBar) headerView.getChildAt(0);
		// A negative top padding equal to the row height pushes the header out of sight.
		updateHeader(-headerHeight);
		// Not selectable, so taps on the header give no item click.
		addHeaderView(headerView, null, false);

		footerView = makeRow(context);
		footerText = (TextView) footerView.getChildAt(1);
		footerProgress = (ProgressBar) footerView.getChildAt(0);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With auto loading on, reaching the end already loads, so taps on the footer do
				// nothing.
				if (!autoLoadMore) {
					startLoadMore();
				}
			}
		});
		addFooterView(footerView, null, false);
		setOnScrollListener(this);
		updateFooter();
	}

	private LinearLayout makeRow(Context context) {
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER);
		ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progress.setVisibility(View.GONE);
		row.addView(progress);
		TextView text = new TextView(context);
		// With 50dp rows the text starts 10dp to the right of the spinner.
		text.setPadding(headerHeight / 5, 0, 0, 0);
		text.setGravity(Gravity.CENTER_VERTICAL);
		text.setHeight(headerHeight);
		row.addView(text);
		return row;
	}

	public void setCanRefresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	public boolean isRefreshing() {
		return refreshState == REFRESHING;
	}

	public void onRefreshComplete() {
		refreshState = DONE;
		updateHeader(-headerHeight);
	}

	public void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
		if (canLoadMore) {
			footerHidden = false;
			// A load in flight stays LOADING; IDLE or NO_MORE becomes IDLE.
			loadState = loadState == LOADING ? LOADING : IDLE;
		}
		updateFooter();
	}

	/** Load-more stays on, but the idle footer shows no text. */
	public void setCanLoadMoreWithNoText(boolean canLoadMore) {
		noText = true;
		setCanLoadMore(canLoadMore);
	}

	public void setAutoLoadMore(boolean autoLoadMore) {
		this.autoLoadMore = autoLoadMore;
		if (autoLoadMore && loadState == NO_MORE) {
			loadState = IDLE;
		}
		updateFooter();
	}

	public void setOnLoadListener(OnLoadListener listener) {
		this.loadListener = listener;
	}

	public void onLoadMoreComplete() {
		if (loadState == LOADING) {
			loadState = IDLE;
		}
		updateFooter();
	}

	public void onNoMoreData() {
		loadState = NO_MORE;
		updateFooter();
	}

	public void hideFooter() {
		footerHidden = true;
		updateFooter();
	}

	/** Redraws the footer for the current load-more settings. */
	public void refreshFooter() {
		updateFooter();
	}

	public void setCallback(ScrollCallback callback) {
		this.scrollCallback = callback;
	}

	private void startLoadMore() {
		// Blocks a second load while one runs, after NO_MORE, and during a refresh.
		if (!canLoadMore || loadState != IDLE || refreshState == REFRESHING) {
			return;
		}
		// The state changes before the listener runs, so a listener that calls onLoadMoreComplete
		// straight away resets it to IDLE.
		loadState = LOADING;
		updateFooter();
		if (loadListener != null) {
			loadListener.onLoad();
		}
	}

	private void updateFooter() {
		// The footer shows while loading is allowed, and after canLoadMore is turned off it still
		// shows the no-more text; hideFooter overrides both.
		boolean show = !footerHidden && (canLoadMore || loadState == NO_MORE);
		footerProgress.setVisibility(show && loadState == LOADING ? View.VISIBLE : View.GONE);
		footerText.setVisibility(show ? View.VISIBLE : View.GONE);
		if (loadState == NO_MORE) {
			footerText.setText("没有更多了");
		} else if (loadState == LOADING) {
			footerText.setText("正在加载...");
		} else {
			footerText.setText(noText ? "" : autoLoadMore ? "上拉加载更多" : "点击加载更多");
		}
	}

	/**
	 * The padding places the header: -headerHeight hides it, 0 shows it fully, and larger values
	 * stretch it downward.
	 */
	private void updateHeader(int paddingTop) {
		headerView.setPadding(0, paddingTop, 0, 0);
		headerProgress.setVisibility(refreshState == REFRESHING ? View.VISIBLE : View.GONE);
		if (refreshState == REFRESHING) {
			headerText.setText("正在刷新...");
		} else if (refreshState == RELEASE) {
			headerText.setText("松开刷新");
		} else {
			headerText.setText("下拉刷新");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (canRefresh && refreshState != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A pull only counts if the gesture starts with position 0, the header row, on
				// screen.
				tracking = getFirstVisiblePosition() == 0;
				startY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!tracking && getFirstVisiblePosition() == 0) {
					tracking = true;
					startY = ev.getY();
				}
				if (tracking) {
					// Finger travel is halved, then offset by the row height. With headerHeight
					// 150px, a 200px drag gives 100 - 150 = -50, which is PULL. A drag of 300px or
					// more gives 0 or above, which is RELEASE, and the padding is capped at 150.
					int padding = (int) ((ev.getY() - startY) / 2) - headerHeight;
					if (padding > -headerHeight) {
						refreshState = padding >= 0 ? RELEASE : PULL;
						updateHeader(Math.min(padding, headerHeight));
					} else if (refreshState != DONE) {
						refreshState = DONE;
						updateHeader(-headerHeight);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				tracking = false;
				// Released past the threshold: refresh, or end at once when no listener is set, so
				// the header does not stay open.
				if (refreshState == RELEASE) {
					refreshState = REFRESHING;
					updateHeader(0);
					if (refreshListener != null) {
						refreshListener.onRefresh();
					} else {
						onRefreshComplete();
					}
				} else if (refreshState == PULL) {
					onRefreshComplete();
				}
				break;
			}
		}
		// The list still gets every event, so it scrolls and clicks as usual during a pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// The list is at its top only when position 0 is first and its first child has not
		// scrolled above the top padding; an empty list counts as at the top.
		boolean top = firstVisibleItem == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
		if (scrollCallback != null && top != atTop) {
			scrollCallback.onScrollChanged(top ? 0 : 1);
		}
		atTop = top;
		// only the header and footer: nothing to load more of
		if (autoLoadMore && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// The load leaves IDLE, so further scroll events at the end are ignored until
			// onLoadMoreComplete.
			startLoadMore();
		}
	}
}
