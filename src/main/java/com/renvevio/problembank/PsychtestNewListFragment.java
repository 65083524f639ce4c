/*
 * Shows a paged grid of psychological tests, each item opening an option dialog when tapped. The
 * first page loads on a background thread, and more pages load when the grid is scrolled to its
 * end. Worker threads never touch views: they send message codes to the handler, which swaps
 * between the grid, the loading panel and the no-data panel and appends pages to psychtestList.
 * The page, hasMore and loadingMore fields work together so that only one extra page request runs
 * at a time.
 */
package com.renvevio.problembank;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevio.knowledge.MarkFragment;
import com.renvevio.lzzsapp.R;
import com.renvevio.model.PBPsychtestList;
import com.renvevio.tools.AnalyticsReporter;
import com.renvevio.tools.ConnectionUtils;
import com.renvevio.tools.SharedPrefsManager;
import com.renvevio.tools.views.CustomScrollView;
import com.renvevio.tools.views.PsychtestOptionDialog;

import net.tsz.afinal.FinalBitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PsychtestNewListFragment extends Fragment {

    /**
     * Stays null until the first page arrives, and onCreateView uses that to decide whether to
     * start the initial load.
     */
    private PsychtestAdapter adapter;
    private RelativeLayout loadingContainer, noDataContainer;
    private GridView gridView;

    private TextView mainTipText;
    private TextView subTipText;
    private Button tryAgainButton;
    /**
     * The 1-based page number of the last page requested; loadMore increments it before its
     * request, and a failed request decrements it again.
     */
    private int page = 1;
    private int pageSize = 8;

    /**
     * Set to false once a later page comes back empty; after that, scrolling to the end starts no
     * further requests.
     */
    private boolean hasMore = true;
    /**
     * Guards against overlapping loadMore calls. It is set before the thread starts and cleared
     * only when the handler processes MSG_MORE_LOADED or MSG_MORE_FAILED.
     */
    private boolean loadingMore = false;

    /**
     * Message codes that worker threads send to the handler. The first three answer the initial
     * load and the last three answer loadMore.
     */
    private static final int MSG_INIT_FINISH = 1;
    private static final int MSG_LOAD_FAILED = 2;
    private static final int MSG_NO_DATA = 3;
    private static final int MSG_MORE_LOADED = 4;
    private static final int MSG_MORE_FAILED = 5;
    private static final int MSG_NO_MORE = 6;

    private View rootView;

    private CustomScrollView scrollView;

    /**
     * The adapter reads this list directly. The initial load replaces the whole list, and each
     * later page is appended to it.
     */
    private List<PBPsychtestList> psychtestList = new ArrayList<>();

    private Context context;
    MarkFragment markFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is inflated once and reused when the fragment's view is created again, so
        // the grid and its adapter survive.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.posi_test_fragment, null);
        // A view can have only one parent, so the cached root is detached from its old container
        // before it is returned for reattachment.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null)
            parent.removeView(rootView);
        initViews();
        // The adapter is only created after a successful first load, so a recreated view after
        // success does not fetch again, while a recreated view after failure does.
        if (adapter == null)
            loadPsychtests();

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();

    }

    /**
     * Created with the fragment, normally on the main thread, so handleMessage runs on the UI
     * thread. Worker threads only post these messages, and every view change happens here.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_INIT_FINISH: //数据加载成功
                    Log.e("", "INIT_FINISH");
                    // A new adapter is created only here, which means the first successful load
                    // creates it; later pages only notify it.
                    adapter = new PsychtestAdapter();
                    gridView.setAdapter(adapter);
                    gridView.setVisibility(View.VISIBLE);
                    if (loadingContainer != null) {
                        loadingContainer.setVisibility(View.GONE);
                    }
                    if (noDataContainer != null) {
                        noDataContainer.setVisibility(View.GONE);
                    }
                    break;

                case MSG_LOAD_FAILED:
                    Log.e("", "FIND_ReList_NULL has error");
                    if (gridView != null) {
                        gridView.setVisibility(View.GONE);
                    }
                    if (loadingContainer != null) {
                        loadingContainer.setVisibility(View.GONE);
                    }
                    if (noDataContainer != null) {
                        noDataContainer.setVisibility(View.VISIBLE);
                    }

                    // The tip views are looked up lazily because initViews does not bind them.
                    if (mainTipText == null) {
                        mainTipText = (TextView) rootView.findViewById(R.id.txt_main_tip);
                    }
                    if (subTipText == null) {
                        subTipText = (TextView) rootView.findViewById(R.id.txt_sun_tip);
                    }
                    if (tryAgainButton == null) {
                        tryAgainButton = (Button) rootView.findViewById(R.id.btn_try_again);
                    }

                    if (mainTipText != null) {
                        mainTipText.setText("网速不大给力，好东西总要郑重点出场");
                    }

                    if (subTipText != null) {
                        subTipText.setVisibility(View.GONE);
                    }
                    if (tryAgainButton != null) {
                        tryAgainButton.setVisibility(View.VISIBLE);
                        // Retry shows the loading panel again and reruns the first-page request
                        // with the current page value.
                        tryAgainButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (loadingContainer != null) {
                                    loadingContainer.setVisibility(View.VISIBLE);
                                }
                                if (noDataContainer != null) {
                                    noDataContainer.setVisibility(View.GONE);
                                }
                                loadPsychtests();
                            }
                        });
                    }

                    break;

                case MSG_NO_DATA:
                    if (gridView != null) {
                        gridView.setVisibility(View.GONE);
                    }
                    if (loadingContainer != null) {
                        loadingContainer.setVisibility(View.GONE);
                    }
                    if (noDataContainer != null) {
                        noDataContainer.setVisibility(View.VISIBLE);
                    }

                    if (mainTipText == null) {
                        mainTipText = (TextView) rootView.findViewById(R.id.txt_main_tip);
                    }
                    if (subTipText == null) {
                        subTipText = (TextView) rootView.findViewById(R.id.txt_sun_tip);
                    }
                    if (tryAgainButton == null) {
                        tryAgainButton = (Button) rootView.findViewById(R.id.btn_try_again);
                    }

                    if (mainTipText != null) {
                        mainTipText.setText("暂无心理测试信息");
                    }

                    if (subTipText != null) {
                        subTipText.setVisibility(View.VISIBLE);
                        subTipText.setText("我们会尽快完善更多信息！");
                    }
                    if (tryAgainButton != null) {
                        tryAgainButton.setVisibility(View.GONE);
                    }
                    break;

                case MSG_MORE_FAILED:
                    // This case falls through on purpose. It first undoes the increment from
                    // loadMore, so with page at 2 after a failed request it returns to 1 and the
                    // same page is fetched on the next scroll. It then shares the reset below.
                    page--;
                case MSG_MORE_LOADED: //数据加载成功
                    // Only a successful page carries a list in msg.obj, so the failure path skips
                    // the append.
                    if (msg.what == MSG_MORE_LOADED)
                        psychtestList.addAll((List<PBPsychtestList>) msg.obj);
                    // Clearing the flag lets the next scroll to the end start another request.
                    // Each pass of this handling also refreshes the grid.
                    loadingMore = false;
                    adapter.notifyDataSetChanged();
                    break;

                case MSG_NO_MORE: //没有更多数据了
                    Toast.makeText(context, "没有更多了", Toast.LENGTH_LONG).show();
                    // The flag is not cleared on this path, but hasMore now blocks further
                    // scroll-triggered loads.
                    hasMore = false;
                    break;
            }
        }

    };

    /**
     * Binds the grid listeners and the two panels. It must run before any handler message arrives,
     * because the handler uses gridView without a null check in some branches.
     */
    public void initViews() {
        gridView = (GridView) rootView.findViewById(R.id.gridview_psychtest);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The grid position indexes psychtestList directly, matching the adapter's
                // getItem.
                PBPsychtestList psychtest = psychtestList.get(position);
                String tryInfo = psychtest.getPtTitle();
                trackEvent("see_Psychtest", tryInfo);

                SharedPrefsManager.getInstance().getString2(context, "vipTime");
                PsychtestOptionDialog psychtestOptionDialog = new PsychtestOptionDialog(context, psychtest);
                psychtestOptionDialog.showDialog();
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A request starts only when scrolling has stopped with the last item visible. For
                // example, with 8 items the last visible position must be 7.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && hasMore) {
                    if (!loadingMore) {
                        loadingMore = true;
                        loadMore();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

        });

        loadingContainer = (RelativeLayout) rootView.findViewById(R.id.loading_container);
        noDataContainer = (RelativeLayout) rootView.findViewById(R.id.nodata_container);
    }

    private void loadMore() {
        // The page is incremented on the calling (UI) thread before the worker reads it. For
        // example, with pageSize 8, page 1 becomes 2 and items 9 to 16 are requested.
        page++;
        new Thread() {
            @Override
            public void run() {
                ProblemBankClient client = new ProblemBankClient(context);
                // The result is kept in a local list and handed over through the message, so the
                // shared list is only changed on the handler's thread.
                List<PBPsychtestList> PBPsychtestList = new ArrayList<>();
                try {
                    PBPsychtestList = client.getPsychtestList(page, pageSize, 0);
                } catch (Exception e) {
                    handler.sendEmptyMessage(MSG_MORE_FAILED);
                    return;
                }
                // A null result counts as a failure, while an empty list means the end of the
                // data.
                if (PBPsychtestList != null) {
                    if (PBPsychtestList.size() > 0) {
                        handler.obtainMessage(MSG_MORE_LOADED, PBPsychtestList).sendToTarget();
                    } else {
                        handler.sendEmptyMessage(MSG_NO_MORE);
                    }
                } else {
                    handler.sendEmptyMessage(MSG_MORE_FAILED);
                }
            }
        }.start();

    }

    /**
     * Fetches the page at the current page number. On first use that is page 1, with the same
     * pageSize as loadMore.
     */
    public void loadPsychtests() {
        new Thread() {
            @Override
            public void run() {
                ProblemBankClient client = new ProblemBankClient(context);
                try {
                    // Unlike loadMore, this assigns the shared field from the worker thread, and
                    // the handler later builds the adapter over it.
                    psychtestList = client.getPsychtestList(page, pageSize, 0);
                } catch (Exception e) {
                    handler.sendEmptyMessage(MSG_LOAD_FAILED);
                    return;
                }
                // The three outcomes map to three screens: items, the empty-data message without
                // retry, or the network-failure message with retry.
                if (psychtestList != null) {
                    if (psychtestList.size() > 0) {
                        handler.sendEmptyMessage(MSG_INIT_FINISH);
                    } else {
                        handler.sendEmptyMessage(MSG_NO_DATA);
                    }
                } else {
                    handler.sendEmptyMessage(MSG_LOAD_FAILED);
                }
            }
        }.start();
    }

    /**
     * Sends an analytics event with a single "title" parameter. The item click uses it with the
     * test's title.
     */
    private void trackEvent(String eventName, String name) {
        Map<String, String> reportParams = new HashMap<String, String>();
        reportParams.put("title", name);
        AnalyticsReporter.reportEvent(context, eventName, reportParams);
    }

    /**
     * Serves rows straight from psychtestList, so its count changes whenever that list is replaced
     * or extended.
     */
    class PsychtestAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return psychtestList.size();
        }

        @Override
        public Object getItem(int position) {
            return psychtestList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, because items have no id of their own here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder vh;

            // Recycled rows keep their ViewHolder in the view's tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.posi_test_item, null);
                vh = new ViewHolder();

                vh.testImage = (ImageView) convertView
                        .findViewById(R.id.iv_test_image);
                vh.testName = (TextView) convertView
                        .findViewById(R.id.txt_test_name);
                vh.testNum = (TextView) convertView
                        .findViewById(R.id.txt_test_num);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            // The title is rendered through Html.fromHtml, so markup in it is interpreted. The
            // count is shown with a fixed suffix.
            PBPsychtestList item = psychtestList.get(position);
            vh.testName.setText(Html.fromHtml(item.getPtTitle()));
            vh.testNum.setText(item.getPtViewCount() + "人测过");
            String imageName = item.getPtImage();
            FinalBitmap bitmapLoader = FinalBitmap.create(context);
            // A row with no image name is cleared explicitly; otherwise a recycled row would keep
            // the previous item's picture.
            if (imageName == null || imageName.equals("")) {
                vh.testImage.setImageBitmap(null);
            } else {
                // The image URL is the configured base value followed directly by the image name,
                // with no separator added.
                String picUrl = ConnectionUtils.getConfig(context).getProperty("severArticleIndexPic");
                bitmapLoader.display(vh.testImage, picUrl + imageName);
            }

            return convertView;
        }
    }

    /**
     * Caches one row's child views; it is stored as the row view's tag.
     */
    class ViewHolder {
        public TextView testName;
        public TextView testNum;
        public ImageView testImage;
    }

    /**
     * Shows a MarkFragment dialog with a fade transition. Only the two listed titles create a new
     * one; any other title reuses whatever markFragment already holds.
     */
    public void showMarkDialog(String title) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        switch (title) {
            case "tryWeixin":
                markFragment = new MarkFragment("tryWeixin");
                break;
            case "tryWeixin_circle":
                markFragment = new MarkFragment("tryWeixin_cricle");
                break;
        }

        // The dialog is added through the transaction under the tag "markDialog".
        markFragment.show(ft, "markDialog");
    }
}
