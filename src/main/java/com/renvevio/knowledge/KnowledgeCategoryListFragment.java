/*
 * Shows a pull-to-refresh list of two titled grid rows of special recommendation items, under a
 * header whose image flipper shows activity banners. Background work fetches activities and
 * specials through RecommendService and sends message codes to the handler, which updates the
 * adapters and the loading, empty and error panels on the handler's thread. specialList is the
 * shared source: splitSpecialInfos cuts it into two row lists, CategoryListAdapter hands each list
 * to one of the two GridItemAdapter objects, and tapping a grid cell or a flipper banner opens a
 * detail activity. initViews must run before setupListView and the loaders, because they use the
 * listView and adapters it creates.
 */
package com.renvevio.knowledge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevio.lzzsapp.R;
import com.renvevio.model.RecommendActivityInfo;
import com.renvevio.model.RecommendSpecialInfo;
import com.renvevio.recommend.RecommendService;
import com.renvevio.tools.ConnectionUtils;
import com.renvevio.tools.StringUtils;
import com.renvevio.tools.views.CustomGridView;
import com.renvevio.tools.views.CustomListView;
import com.renvevio.tools.views.CustomViewFlipper;
import com.umeng.analytics.MobclickAgent;
import net.tsz.afinal.FinalBitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class KnowledgeCategoryListFragment extends Fragment implements View.OnTouchListener {

    /**
     * Log tag and analytics page name; it holds the simple name of KnowledgeRecoListFragment, the
     * class named here.
     */
    private String TAG = KnowledgeRecoListFragment.class.getSimpleName();

    /**
     * Message codes for the handler. Each background result maps to one of these, and
     * handleMessage switches on them.
     */
    private static final int MSG_DATA_LOADED = 1;
    private static final int MSG_LOAD_EMPTY = 2;
    private static final int MSG_MORE_LOADED = 10;
    private static final int MSG_LOAD_FAILED = 16;
    private static final int MSG_NO_MORE_DATA = 15;
    private static final int MSG_REFRESH_DONE = 11;
    private static final int MSG_REFRESH_DATA = 9;
    private static final int MSG_NETWORK_ERROR = 13;
    private static final int MSG_NO_CONTENT = 12;
    private static final int MSG_IDLE = 19;

    /**
     * srId of the filler item that is appended when the special list has an odd count; grid clicks
     * on it are ignored.
     */
    private static final int NO_ID = -1;

    private RelativeLayout loadingContainer;
    private RelativeLayout noDataContainer;
    private TextView mainTipView;
    private TextView subTipView;
    private Button retryButton;

    public Context activity;

    private FinalBitmap bitmapLoader;

    private View rootView;
    private View headerView;
    private CustomViewFlipper flipperView;

    private CategoryListAdapter listAdapter;
    private CustomListView listView;
    /**
     * Full special list. The loaders replace it, and splitSpecialInfos reads it whenever the
     * adapters are refreshed.
     */
    private List<RecommendSpecialInfo> specialList = new ArrayList<RecommendSpecialInfo>();
    /**
     * Activity banners for the flipper, replaced by the first step of loadSpecialData.
     */
    private List<RecommendActivityInfo> activityList = new ArrayList<RecommendActivityInfo>();

    /**
     * One grid adapter per category row; indexes 0 and 1 match the two entries of categoryTitles
     * and of splitSpecialInfos' result.
     */
    private GridItemAdapter gridAdapters[] = new GridItemAdapter[2];

    /**
     * Last image URL computed by any grid cell, shared by every GridItemAdapter row.
     */
    String currentImageUrl = "";
    /**
     * Set by showLoadError. The next time the page becomes visible, this flag triggers a reload
     * and is then cleared.
     */
    private boolean needReload = false;
    private boolean pageVisible = false;

    /**
     * Tracks whether headerView is currently attached to listView, so MSG_DATA_LOADED and
     * MSG_LOAD_EMPTY add or remove it at most once.
     */
    private boolean headerAdded = false;
    /**
     * Keeps fillFlipperImages from adding banners again on a later load.
     */
    private boolean flipperFilled = false;
    /**
     * riid of each flipper child, in the same order as the children were added.
     */
    private List<String> flipperRiids = new ArrayList<String>();

    /**
     * X position of the last ACTION_DOWN on the flipper, compared with touchUpX to detect a swipe.
     */
    private float touchDownX;
    private float touchUpX;

    /**
     * Single shared fragment returned by getInstance.
     */
    private static KnowledgeCategoryListFragment instance;
    /**
     * Row titles, indexed by the row position in CategoryListAdapter.
     */
    private String categoryTitles[] = {"求职必备", "名企专栏"};


    /**
     * Runs on the looper of the thread that constructs the fragment. Background loaders only send
     * codes or post runnables here, so view and adapter changes all happen in one place.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Every message ends a pending pull-to-refresh, so the refresh spinner stops whatever
            // the result.
            if (listView.isRefreshing()) {
                listView.onRefreshComplete();
            }
            switch (msg.what) {

                case MSG_REFRESH_DATA:
                    if (listAdapter != null) {
                        // Each splitSpecialInfos call builds fresh lists, so the list adapter and
                        // each grid adapter get separate copies of the same split.
                        listAdapter.categories = splitSpecialInfos();
                        listAdapter.notifyDataSetChanged();
                        gridAdapters[0].items = splitSpecialInfos().get(0);
                        gridAdapters[1].items = splitSpecialInfos().get(1);

                        gridAdapters[0].notifyDataSetChanged();
                        gridAdapters[1].notifyDataSetChanged();
                    }

                    if (listView != null) {
                        // Reveal the list and hide both panels now that the specials are in place.
                        listView.setVisibility(View.VISIBLE);
                    }


                    if (loadingContainer != null) {
                        loadingContainer.setVisibility(View.GONE);
                    }

                    if (noDataContainer != null) {
                        noDataContainer.setVisibility(View.GONE);
                    }

                    break;

                case MSG_NO_MORE_DATA:
                    if (listAdapter != null) {
                        listAdapter.categories = splitSpecialInfos();
                        listAdapter.notifyDataSetChanged();
                    }
                    if (gridAdapters[0] != null) {
                        gridAdapters[0].items = splitSpecialInfos().get(0);
                        gridAdapters[0].notifyDataSetChanged();
                    }
                    if (gridAdapters[1] != null) {
                        gridAdapters[1].items = splitSpecialInfos().get(1);
                        gridAdapters[1].notifyDataSetChanged();
                    }


                    // Turn off both manual and automatic paging, so no further load requests are
                    // made after the server returned nothing.
                    listView.onLoadMoreComplete();
                    listView.setCanLoadMore(false);
                    listView.setAutoLoadMore(false);
                    Toast.makeText(activity, "没有更多了", Toast.LENGTH_LONG).show();
                    break;

                case MSG_MORE_LOADED:
                    if (listAdapter != null) {
                        listAdapter.categories = splitSpecialInfos();
                        listAdapter.notifyDataSetChanged();

                        gridAdapters[0].items = splitSpecialInfos().get(0);
                        gridAdapters[1].items = splitSpecialInfos().get(1);

                        gridAdapters[0].notifyDataSetChanged();
                        gridAdapters[1].notifyDataSetChanged();

                    }
                    // Resets the list footer so that another page can be requested.
                    listView.onLoadMoreComplete();
                    break;

                case MSG_REFRESH_DONE:
                    listView.onRefreshComplete();
                    break;

                case MSG_NETWORK_ERROR:
                    // Shows the retry panel and marks the page for a reload the next time it
                    // becomes visible.
                    showLoadError();
                    break;

                case MSG_NO_CONTENT:
                    if (loadingContainer != null) {
                        loadingContainer.setVisibility(View.GONE);
                    }

                    if (noDataContainer != null) {
                        noDataContainer.setVisibility(View.VISIBLE);
                    }
                    // The tip views are looked up lazily from rootView the first time either panel
                    // needs them.
                    if (mainTipView == null) {
                        mainTipView = (TextView) rootView.findViewById(R.id.txt_main_tip);
                    }

                    if (subTipView == null) {
                        subTipView = (TextView) rootView.findViewById(R.id.txt_sun_tip);
                    }

                    if (retryButton == null) {
                        retryButton = (Button) rootView.findViewById(R.id.btn_try_again);
                    }

                    if (mainTipView != null) {
                        mainTipView.setText("暂无相关文章信息");
                    }

                    if (subTipView != null) {
                        subTipView.setVisibility(View.VISIBLE);
                        subTipView.setText("请尝试退出后重新进入！");
                    }

                    if (retryButton != null) {
                        // No retry button is offered here, unlike showLoadError: an empty result
                        // is shown as final.
                        retryButton.setVisibility(View.GONE);
                    }
                    break;

                case MSG_LOAD_EMPTY:
                    // No activities were returned, so drop the banner header if it is attached and
                    // let the list start with the category rows.
                    if (headerView != null && headerAdded) {
                        listView.removeHeaderView(headerView);
                        headerAdded = false;
                    }
                    listView.setCanLoadMore(false);
                    listView.setAutoLoadMore(false);
                    break;
                case MSG_DATA_LOADED:
                    if (flipperView != null) {
                        flipperView.setVisibility(View.VISIBLE);
                    }
                    if (noDataContainer != null) {
                        noDataContainer.setVisibility(View.GONE);
                    }
                    // Banners go into the flipper before the header is attached.
                    fillFlipperImages();

                    if (headerView != null) {
                        if (!headerAdded) {
                            // Removing the header before re-adding it keeps it attached exactly
                            // once, even when a refresh loads banners again.
                            listView.addHeaderView(headerView, false, true);
                            headerAdded = true;
                        } else {
                            listView.removeHeaderView(headerView);
                            listView.addHeaderView(headerView, false, true);
                            headerAdded = true;
                        }
                    }
                    break;

                case MSG_LOAD_FAILED:
                    // A failed page load stops further paging.
                    listView.onLoadMoreComplete();
                    listView.setCanLoadMore(false);
                    listView.setAutoLoadMore(false);
                    break;
                default:
                    break;
            }
        }
    };


    // Returns the shared fragment instance, creating it on first use
    public static KnowledgeCategoryListFragment getInstance() {
        // Creates a static instance on first use. Later calls return the same object, including
        // its retained root view and data.
        if (instance == null) {
            instance = new KnowledgeCategoryListFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        // A fresh FinalBitmap is made on each view creation, tied to the current host activity.
        bitmapLoader = FinalBitmap.create(activity);
        // rootView and headerView survive across onCreateView calls, so the same views are reused
        // when the fragment's view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.kno_list, null);
        }

        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A view can have only one parent. The reused rootView is detached from its old container
        // before it is returned, or adding it again would throw IllegalStateException.
        if (parent != null) {
            parent.removeView(rootView);
        }
        if (headerView == null) {
            headerView = inflater.inflate(R.layout.kno_list_header, null);
        }

        // Order matters here. initViews creates listView and the adapters that setupListView uses,
        // setupFlipper needs headerView, and loadSpecialData sends results that touch both.
        initViews(rootView, activity);
        setupFlipper();
        setupListView();
        loadSpecialData();
        return rootView;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Binds the panels and the list view, and builds the adapters from the current split of
     * specialList; before any load the split is two empty lists. Refresh is enabled, while paging
     * starts off.
     */
    private void initViews(View rootView, Context activity) {
        this.rootView = rootView;
        loadingContainer = (RelativeLayout) this.rootView.findViewById(R.id.loading_container);
        noDataContainer = (RelativeLayout) this.rootView.findViewById(R.id.nodata_container);
        listAdapter = new CategoryListAdapter(activity, splitSpecialInfos());

        gridAdapters[0] = new GridItemAdapter(activity, splitSpecialInfos().get(0));
        gridAdapters[1] = new GridItemAdapter(activity, splitSpecialInfos().get(1));
        listView = (CustomListView) this.rootView.findViewById(R.id.mKnowledgeListView);
        listView.setCanRefresh(true);
        listView.setAutoLoadMore(false);
        listView.setCanLoadMore(false);
    }

    /**
     * Splits specialList into exactly two row lists: the first four items go to row 0 and the rest
     * go to row 1. Seven items give rows of 4 and 3; three items give 3 and an empty row 1; an
     * empty list gives two empty rows. Returns null only when specialList itself is null.
     */
    private List<List<RecommendSpecialInfo>> splitSpecialInfos() {
        if (specialList != null) {
            List<List<RecommendSpecialInfo>> special = new ArrayList<List<RecommendSpecialInfo>>();
            List<RecommendSpecialInfo> special1 = new ArrayList<RecommendSpecialInfo>();
            List<RecommendSpecialInfo> special2 = new ArrayList<RecommendSpecialInfo>();
            if (specialList.size() > 0) {
                if (specialList.size() > 4) {
                    for (int j1 = 0; j1 < 4; j1++) {
                        special1.add(specialList.get(j1));
                    }

                    for (int j2 = 4; j2 < specialList.size(); j2++) {
                        special2.add(specialList.get(j2));
                    }
                } else {

                    for (int j1 = 0; j1 < specialList.size(); j1++) {
                        special1.add(specialList.get(j1));
                    }
                }

            }
            special.add(special1);
            special.add(special2);
            return special;
        } else {

            return null;
        }
    }

    /**
     * Binds the flipper inside headerView and sets an eight-second auto-flip interval. Touches go
     * to onTouch for swipes, and taps open a detail screen.
     */
    private void setupFlipper() {
        if (headerView != null) {
            flipperView = (CustomViewFlipper) headerView.findViewById(R.id.flipper_special_kno);
            flipperView.setFlipInterval(8 * 1000);
            flipperView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The displayed child index is looked up in flipperRiids, which follows the
                    // order in which flipper children were added.
                    // Integer.parseInt throws NumberFormatException if riid is not numeric.
                    int id = flipperView.getDisplayedChild();
                    Intent intent = new Intent(activity, ArticleDetailActivity.class);
                    intent.putExtra("riid", Integer.parseInt(flipperRiids.get(id)));
                    activity.startActivity(intent);

                }
            });
            // onTouch returns true for a swipe, which keeps the release from also counting as a
            // click.
            flipperView.setOnTouchListener(this);
        }
    }

    /**
     * Pull-to-refresh reruns the full load, while load-more fetches only the special list.
     */
    private void setupListView() {
        listView.setAdapter(listAdapter);
        listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.e(TAG, "onRefresh");
                refreshData();
            }
        });
        listView.setOnLoadListener(new CustomListView.OnLoadListener() {
            @Override
            public void onLoad() {
                loadMoreData();
            }
        });
    }

    /**
     * Runs the full load off the main thread, fetching activities first and then specials. With no
     * network it only sends MSG_NETWORK_ERROR.
     */
    private void loadSpecialData() {
        if (!ConnectionUtils.isNetworkAvailable(activity)) {
            handler.sendEmptyMessage(MSG_NETWORK_ERROR);
            return;
        }

        final RecommendService service = new RecommendService(activity);
        // A single task runs in a three-thread pool; calling shutdown right after submit lets that
        // task finish and then frees the pool.
        ExecutorService pool = Executors.newFixedThreadPool(3);
        Runnable loadTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // activityList is replaced by the service result. A null or empty result sends
                    // MSG_LOAD_EMPTY; otherwise MSG_DATA_LOADED fills the flipper.
                    activityList.clear();
                    activityList = service.getActivityList();
                    if (activityList != null && activityList.size() != 0) {
                        handler.sendEmptyMessage(MSG_DATA_LOADED);
                    } else {
                        handler.sendEmptyMessage(MSG_LOAD_EMPTY);
                    }
                } catch (InterruptedException e) {
                    handler.sendEmptyMessage(MSG_LOAD_EMPTY);
                }
                final List<RecommendSpecialInfo> loaded = new ArrayList<RecommendSpecialInfo>();
                List<RecommendSpecialInfo> list = null;
                try {
                    list = service.getSpecialRecommendList();
                } catch (final Exception e) {
                    // The toast is posted to the handler so it is shown on the handler's thread
                    // rather than on this worker.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "异常: " + e.toString(), Toast.LENGTH_LONG).show();
                        }
                    });
                    handler.sendEmptyMessage(MSG_NETWORK_ERROR);
                }

                if (list != null) {
                    int listSize = list.size();
                    if (listSize > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            RecommendSpecialInfo special = list.get(i);
                            loaded.add(special);
                        }
                        // An odd count is padded with one NO_ID filler so the grid fills its last
                        // pair; five items become six.
                        if (loaded.size() % 2 != 0) {
                            RecommendSpecialInfo s = new RecommendSpecialInfo(NO_ID, "");
                            loaded.add(s);
                        }
                        // specialList is swapped on the handler's thread, and MSG_REFRESH_DATA is
                        // queued behind this runnable, so the adapters read the new list.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                specialList = loaded;
                                handler.sendEmptyMessage(MSG_REFRESH_DATA);
                            }
                        });
                    } else {
                        // The server answered with an empty list, so show the no-content panel.
                        handler.sendEmptyMessage(MSG_NO_CONTENT);
                    }
                } else {
                    // A null list, including one left null by the exception above, shows the
                    // network error panel.
                    handler.sendEmptyMessage(MSG_NETWORK_ERROR);
                }

            }
        };
        pool.submit(loadTask);
        pool.shutdown();
    }

    /**
     * Fetches the special list again on a plain thread and replaces specialList with the result.
     * It then sends MSG_MORE_LOADED, MSG_NO_MORE_DATA for an empty list, or MSG_LOAD_FAILED on
     * failure.
     */
    private void loadMoreData() {
        if (!ConnectionUtils.isNetworkAvailable(activity)) {
            if (!ConnectionUtils.isNetworkAvailable(activity)) {
                listView.setCanLoadMore(false);
                listView.onLoadMoreComplete();
                Toast.makeText(activity, "网络连接失败", Toast.LENGTH_LONG).show();
                return;
            }
        }
        new Thread() {
            public void run() {
                // Looper.prepare gives this worker a looper, so Toast.makeText can be called from
                // it.
                Looper.prepare();
                final RecommendService service = new RecommendService(activity);
                // specialList is replaced rather than appended to, so a page shows only the latest
                // fetch.
                specialList = new ArrayList<RecommendSpecialInfo>();
                List<RecommendSpecialInfo> list = null;
                try {
                    list = service.getSpecialRecommendList();
                } catch (Exception e) {
                    Toast.makeText(activity, "异常: " + e.toString(), Toast.LENGTH_LONG).show();
                    handler.sendEmptyMessage(MSG_LOAD_FAILED);
                }

                if (list != null) {
                    int listSize = list.size();
                    if (listSize > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            RecommendSpecialInfo special = list.get(i);
                            specialList.add(special);
                        }
                        // Same padding as the full load: an odd count gets one NO_ID filler.
                        if (specialList.size() % 2 != 0) {
                            RecommendSpecialInfo s = new RecommendSpecialInfo(NO_ID, "");
                            specialList.add(s);
                        }
                        handler.sendEmptyMessage(MSG_MORE_LOADED);
                    } else {
                        handler.sendEmptyMessage(MSG_NO_MORE_DATA);
                    }
                } else {
                    handler.sendEmptyMessage(MSG_LOAD_FAILED);
                }

            }
        }.start();
    }

    /**
     * Entry point for pull-to-refresh. When online it reloads everything; otherwise it just ends
     * the refresh spinner and shows a toast.
     */
    private void refreshData() {
        if (ConnectionUtils.isNetworkAvailable(activity)) {
            loadSpecialData();
        } else {
            handler.sendEmptyMessage(MSG_REFRESH_DONE);
            Toast.makeText(activity, "网络连接失败", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here is paired with onPageEnd in onPause, both keyed by TAG.
        MobclickAgent.onPageStart(TAG);
        if (this.getUserVisibleHint() && !pageVisible) {
            pageVisible = true;
        }
    }

    /**
     * Called when the page is shown or hidden. If the page becomes visible after a failed load
     * (needReload), it shows the loading panel and reloads; the panels are null-checked because
     * they are bound only in initViews.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            Log.e(TAG, "ReList——CanSee");
            if (!pageVisible) {
                pageVisible = true;
            }
            if (needReload) {
                needReload = false;
                if (loadingContainer != null) {
                    loadingContainer.setVisibility(View.VISIBLE);
                }

                if (noDataContainer != null) {
                    noDataContainer.setVisibility(View.GONE);
                }
                loadSpecialData();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }


    /**
     * Switches to the error panel with a retry button and sets needReload, so either the button or
     * the page becoming visible again triggers loadSpecialData.
     */
    public void showLoadError() {
        Log.e(TAG, "FIND_ReList_NULL has error");
        needReload = true;
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.GONE);
        }

        if (noDataContainer != null) {
            noDataContainer.setVisibility(View.VISIBLE);
        }
        if (mainTipView == null) {
            mainTipView = (TextView) rootView.findViewById(R.id.txt_main_tip);
        }

        if (subTipView == null) {
            subTipView = (TextView) rootView.findViewById(R.id.txt_sun_tip);
        }

        if (retryButton == null) {
            retryButton = (Button) rootView.findViewById(R.id.btn_try_again);
        }

        if (mainTipView != null) {
            mainTipView.setText("网速不大给力，好东西总要郑重点出场");
        }

        if (subTipView != null) {
            subTipView.setVisibility(View.GONE);
        }

        if (retryButton != null) {
            retryButton.setVisibility(View.VISIBLE);
            // A new listener is set on each call. It clears needReload so that a later visibility
            // change does not start a second load.
            retryButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    needReload = false;
                    if (loadingContainer != null) {
                        loadingContainer.setVisibility(View.VISIBLE);
                    }

                    if (noDataContainer != null) {
                        noDataContainer.setVisibility(View.GONE);
                    }
                    loadSpecialData();
                }
            });
        }
    }

    /**
     * Adds one flipper page for each activity with a non-null image and records its riid in
     * flipperRiids at the same index, so a tap can find it. Each image URL joins the configured
     * base URL with the item's image path.
     */
    public void fillFlipperImages() {
        Properties config = ConnectionUtils.getConfig(activity);
        String serverImageUrl = config.getProperty("severArticleIndexPic");
        if (!flipperFilled) {
            for (int i = 0; i < activityList.size(); i++) {
                if (activityList.get(i).getSrImage() != null) {
                    View itemView = LayoutInflater.from(activity).inflate(R.layout.recommend_flipper_item, null);
                    ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_topic_item);
                    flipperView.addView(imageView);
                    flipperRiids.add(activityList.get(i).getRiid());
                    bitmapLoader.display(imageView, serverImageUrl + activityList.get(i).getSrImage());
                }
                // The flag is set inside the loop, so it stays false when activityList is empty,
                // and a later call may still add banners.
                flipperFilled = true;
            }
        }
    }

    /**
     * Cached views of one category row, stored as the row view's tag.
     */
    public static class CategoryRowHolder {
        private TextView titleView;
        private CustomGridView gridView;
        private View dividerView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // A horizontal move of more than 120 pixels between down and up counts as a swipe. Down at
        // 250 and up at 400 is 150 to the right, so the previous page shows; down at 300 and up at
        // 150 goes to the next page.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = motionEvent.getX();
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            touchUpX = motionEvent.getX();
            if (touchUpX - touchDownX > 120) {
                // The right-swipe animations are set only for this step, and the left ones are
                // restored afterwards, so auto-flipping and left swipes keep sliding left.
                flipperView.setInAnimation(activity, R.anim.push_right_in);
                flipperView.setOutAnimation(activity, R.anim.push_right_out);
                flipperView.showPrevious();
                flipperView.setInAnimation(activity, R.anim.push_left_in);
                flipperView.setOutAnimation(activity, R.anim.push_left_out);
                return true;
            } else if (touchDownX - touchUpX > 120) {
                flipperView.showNext();
                return true;
            }

        }
        // Down events and short moves return false, so the flipper still handles them and a tap
        // can fire its click listener.
        return false;
    }

    /**
     * Cached views of one grid cell, stored as the cell view's tag.
     */
    public class CategoryItemHolder {
        ImageView image;
        TextView tagView;
        TextView introView;
    }

    /**
     * Adapter for the cells of one category row. Its items list is replaced from outside before
     * notifyDataSetChanged is called.
     */
    private class GridItemAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        List<RecommendSpecialInfo> items;

        public GridItemAdapter(Context context, List<RecommendSpecialInfo> items) {
            // A null list becomes an empty one, so getCount never sees null.
            if (items != null) {
                this.items = items;
            } else {
                this.items = new ArrayList<RecommendSpecialInfo>();
            }

            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getCount() == 0) {
                return null;
            }
            CategoryItemHolder itemHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.kno_categrid_item, null);
                itemHolder = new CategoryItemHolder();
                itemHolder.image = (ImageView) convertView.findViewById(R.id.cate_img);
                itemHolder.tagView = (TextView) convertView.findViewById(R.id.decor);
                itemHolder.introView = (TextView) convertView.findViewById(R.id.cate_content);
                convertView.setTag(itemHolder);

            } else {
                itemHolder = (CategoryItemHolder) convertView.getTag();
            }
            RecommendSpecialInfo item = items.get(position);
            // An item with an image shows it from the configured base URL plus the item's path.
            // The filler item and other items without an image hide the image view.
            if (item.getSrImage() != null && !item.getSrImage().equals("")) {
                itemHolder.image.setVisibility(View.VISIBLE);
                Properties config = ConnectionUtils.getConfig(activity);
                String serverImageUrl = config.getProperty("severArticleIndexPic");
                currentImageUrl = serverImageUrl + item.getSrImage();
                itemHolder.image.setTag(currentImageUrl);
                if (StringUtils.isEqual(itemHolder.image.getTag(), currentImageUrl)) {
                    //得到正在加载缓存图片的Imageview和其本应该加载的url
                    bitmapLoader.display(itemHolder.image, currentImageUrl);

                }

            } else {
                currentImageUrl = "";
                itemHolder.image.setVisibility(View.GONE);
            }

            itemHolder.tagView.setText(item.getSrTag());
            // The intro text falls back to a fixed phrase when the server sends null or the text
            // null.
            if (item.getSrIntro() != null && item.getSrIntro() != "" && !item.getSrIntro().equals("null")) {
                itemHolder.introView.setText(item.getSrIntro());
            } else {
                itemHolder.introView.setText("干货满满，精读必备");
            }
            return convertView;

        }

    }

    /**
     * Outer list adapter with a fixed two rows, one per category, each holding a grid.
     */
    private class CategoryListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        public List<List<RecommendSpecialInfo>> categories;

        public CategoryListAdapter(Context context, List<List<RecommendSpecialInfo>> items) {

            inflater = LayoutInflater.from(context);
            // A null split, which happens only when specialList is null, is replaced by two empty
            // rows so that getView can index both.
            if (items != null) {
                this.categories = items;
            } else {
                categories = new ArrayList<List<RecommendSpecialInfo>>();
                for (int i = 0; i < 2; i++) {
                    List<RecommendSpecialInfo> itemList = new ArrayList<RecommendSpecialInfo>();
                    categories.add(itemList);
                }
            }
        }

        @Override
        public int getCount() {
            // Always two rows, matching categoryTitles and gridAdapters.
            return 2;
        }

        @Override
        public Object getItem(int position) {
            // Rows carry no item object; their data lives in categories.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (getCount() == 0) {
                return null;
            }
            CategoryRowHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.kno_catelist_item, null);
                holder = new CategoryRowHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.cateTitle);
                holder.gridView = (CustomGridView) convertView.findViewById(R.id.cate_gridview);
                holder.dividerView = convertView.findViewById(R.id.top_divider);
                convertView.setTag(holder);
            } else {
                holder = (CategoryRowHolder) convertView.getTag();
            }

            holder.titleView.setText(categoryTitles[position]);

            // The row's grid adapter takes this row's list each time the row is bound, replacing
            // whatever the handler set.
            gridAdapters[position].items = categories.get(position);
            holder.gridView.setAdapter(gridAdapters[position]);

            // A new click listener is made on each bind, capturing the final row position.
            holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int cellPosition, long id) {
                    // position is the row index and cellPosition is the cell index inside that row's
                    // grid.
                    RecommendSpecialInfo item = (RecommendSpecialInfo) gridAdapters[position].getItem(cellPosition);
                    int sr_id = item.getSrId();
                    //last item has no content
                    if (sr_id == NO_ID) {
                        return;
                    }
                    String srTag = item.getSrTag();
                    Intent intent = new Intent(activity, KnowledgeCateDetailListActivity.class);
                    intent.putExtra("id_data", sr_id);
                    intent.putExtra("srTag", srTag);
                    // Uses Fragment.startActivity here, while the flipper starts its activity from
                    // the activity field.
                    startActivity(intent);
                }
            });
            return convertView;
        }

    }

}
