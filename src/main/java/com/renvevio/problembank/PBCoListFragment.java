/*
 * Lists the problem-bank columns in a grid. loadColumns fetches them with ProblemBankClient on a
 * new thread and posts one of three codes to handler, which applies the UI change on the thread
 * that built the fragment. The columns field is written by that worker thread and read by
 * ColumnAdapter and by the item click listener, and a new adapter is built after MSG_INIT_FINISH.
 * Loads start from onCreateView, from the first visible onResume, from the retry button, and from
 * setUserVisibleHint after a failure. A tapped cell opens an activity chosen from its colType and
 * colUrl.
 */
package com.renvevio.problembank;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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

import com.renvevio.alipay.PayActivity;
import com.renvevio.lzzsapp.R;
import com.renvevio.model.Problemcolumns;
import com.renvevio.more.MoreFeedbackActivity;
import com.renvevio.tools.AnalyticsReporter;
import com.renvevio.tools.ConnectionUtils;
import com.renvevio.tools.DateUtils;
import com.renvevio.tools.SharedPrefsManager;
import com.renvevio.tools.VideoActivity;
import com.renvevio.tools.WebViewActivity;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalBitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 心理测试列表
 *
 */
public class PBCoListFragment extends Fragment {
    public static final String FEED_BACK_ID_KEY = "feedBackId";
    private String TAG = PBCoListFragment.class.getSimpleName();
    public View rootView;
    private GridView gridView;
    private RelativeLayout loadingContainer;
    private RelativeLayout noDataContainer;
    private TextView mainTipView, subTipView;
    private Button retryButton;
    private ColumnAdapter adapter;
    private FinalBitmap imageLoader;
    public Context context;
    /**
     * Set by MSG_LOAD_FAILED and cleared on retry. setUserVisibleHint uses it to reload when the
     * page becomes visible after a failed load.
     */
    private boolean loadFailed = false;
    /**
     * Set by the first visible onResume or by setUserVisibleHint(true), so onResume starts at most
     * one load of its own.
     */
    private boolean hasLoaded = false;
    /**
     * Replaced wholesale by each load on the worker thread, and shared with the adapter and the
     * click listener.
     */
    private List<Problemcolumns> columns = new ArrayList<Problemcolumns>();
    private static final int MSG_INIT_FINISH = 1;
    private static final int MSG_LOAD_FAILED = 2;
    private static final int MSG_EMPTY_DATA = 3;
    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that builds the
     * fragment, normally the main thread. That is where the view changes below must run.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT_FINISH:
                    Log.e(TAG, "INIT_FINISH");
                    // A new adapter is built after each successful load, so the grid reads the
                    // newly assigned columns list.
                    adapter = new ColumnAdapter();
                    gridView.setAdapter(adapter);
                    if (loadingContainer != null)
                        loadingContainer.setVisibility(View.GONE);
                    if (noDataContainer != null)
                        noDataContainer.setVisibility(View.GONE);
                    break;
                case MSG_LOAD_FAILED:
                    Log.e(TAG, "FIND_ReList_NULL has error");
                    // Marks the failure so that a later setUserVisibleHint(true) reloads
                    // automatically.
                    loadFailed = true;
                    if (loadingContainer != null)
                        loadingContainer.setVisibility(View.GONE);
                    if (noDataContainer != null)
                        noDataContainer.setVisibility(View.VISIBLE);
                    // The tip views and the retry button are looked up on the first failure or
                    // empty result and then kept.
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
                        // The listener is set again on each failure. Retry clears the flag, shows
                        // the loading container and starts a new load.
                        retryButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadFailed = false;
                                if (loadingContainer != null)
                                    loadingContainer.setVisibility(View.VISIBLE);
                                if (noDataContainer != null)
                                    noDataContainer.setVisibility(View.GONE);
                                loadColumns();
                            }
                        });
                    }
                    break;
                // An empty list is not a failure. loadFailed stays false, the retry button is
                // hidden, and becoming visible again does not reload.
                case MSG_EMPTY_DATA:
                    if (loadingContainer != null)
                        loadingContainer.setVisibility(View.GONE);
                    if (noDataContainer != null)
                        noDataContainer.setVisibility(View.VISIBLE);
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
                        mainTipView.setText("暂无心理测试信息");
                    }
                    if (subTipView != null) {
                        subTipView.setVisibility(View.VISIBLE);
                        subTipView.setText("我们会尽快完善更多信息！");
                    }
                    if (retryButton != null) {
                        retryButton.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "PB--Create");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        // The root view is inflated once and reused. It is removed from its old parent, because a
        // view with a parent cannot be added to another container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.problem_category, null);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        loadingContainer = (RelativeLayout) rootView.findViewById(R.id.loading_container);
        noDataContainer = (RelativeLayout) rootView.findViewById(R.id.nodata_container);
        gridView = (GridView) rootView.findViewById(R.id.grid);
        // Needs context, set above, to create the image loader.
        setupItemClick();
        // Starts a load on every view creation, so returning to the page fetches the columns
        // again.
        loadColumns();
        Log.e(TAG, "PB--CreateView");
        return rootView;
    }

    private void setupItemClick() {
        imageLoader = FinalBitmap.create(context);
        if (gridView != null) {
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // position indexes columns directly, which assumes the list the adapter shows
                    // is still the current one.
                    trackEvent("see_problem_type", columns.get(position).getColname());

                    Intent detailIntent = null;
                    SharedPrefsManager.getUserId(context);
                    // The checks run in order. Type 0 always opens the psych test list; otherwise
                    // any non-empty colUrl opens a web view unless the type is 5, even for types
                    // 1, 2 and 3. For example, type 2 with a URL opens WebViewActivity, not
                    // PBPagerControlActivity. A type that matches no branch returns without
                    // opening anything.
                    if (columns.get(position).getColType() == 0) {
                        detailIntent = new Intent(context, PsychtestListActivity.class);
                    } else if (columns.get(position).getColUrl() != null && !"".equals(columns.get(position).getColUrl()) && columns.get(position).getColType() != 5) {
                        detailIntent = new Intent(context, WebViewActivity.class);
                        detailIntent.putExtra("url", columns.get(position).getColUrl());
                    } else if (columns.get(position).getColType() == 1) {
                        detailIntent = new Intent(context, PBProductListActivity.class);
                        detailIntent.putExtra("type", columns.get(position).getColname());
                    } else if (columns.get(position).getColType() == 2) {
                        detailIntent = new Intent(context, PBPagerControlActivity.class);
                        detailIntent.putExtra("type", columns.get(position).getColname());
                    } else if (columns.get(position).getColType() == 5) {
                        detailIntent = new Intent(context, VideoActivity.class);
                        detailIntent.putExtra("url", columns.get(position).getColUrl());
                    } else if (columns.get(position).getColType() == 3) {
                        String vipTime = SharedPrefsManager.getInstance().getString2(context, "vipTime");
                        // Type 3 opens feedback only when vipTime is non-empty, is not
                        // "1111-11-11", and isDateAfter is false for today. In every other case it
                        // opens payment.
                        if (!vipTime.equals("") && !vipTime.equals("1111-11-11") && !DateUtils.isDateAfter(vipTime, DateUtils.getNowDate())) {
                            detailIntent = new Intent(context, MoreFeedbackActivity.class);
                        } else {
                            // The payment screen is told where it was opened from through the
                            // "fromDetail" and "from" extras.
                            detailIntent = new Intent(context, PayActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("fromDetail", "morePB");
                            bundle.putString("from", "pbcolist");
                            detailIntent.putExtras(bundle);
                        }
                    } else
                        return;

                    startActivity(detailIntent);
                }
            });
        }
    }

    class ColumnAdapter extends BaseAdapter {
        public ColumnAdapter() {
            super();
            // Replaces a null list with an empty one, so getCount returns 0.
            if (columns == null)
                columns = new ArrayList<Problemcolumns>();
        }

        @Override
        public int getCount() {

            return columns.size();
        }

        @Override
        public Object getItem(int position) {

            return columns.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled, and the ViewHolder kept in the tag avoids repeating the
            // findViewById lookups on reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.problem_category_item, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv);
                holder.title = (TextView) convertView.findViewById(R.id.tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each cell is one third of the grid's current height, so three rows fill the visible
            // grid.
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, gridView.getHeight() / 3));

            Problemcolumns item = columns.get(position);
            holder.title.setText(item.getColname());
            // The image URL is the configured "severArticleIndexPic" prefix joined to the column's
            // image name.
            String url = ConnectionUtils.getConfig(context).getProperty(
                    "severArticleIndexPic")
                    + item.getColImage();
            // A column with no image hides the icon instead of loading the bare prefix.
            if (item.getColImage() == null || "".equals(item.getColImage())) {
                holder.icon.setVisibility(View.GONE);
            } else {
                imageLoader.display(holder.icon, url);
            }

            return convertView;
        }

    }

    private class ViewHolder {
        ImageView icon;
        TextView title;
    }

    public void loadColumns() {
        // Each call starts its own thread, so overlapping calls each overwrite columns and each
        // post a message.
        new Thread() {
            @Override
            public void run() {
                ProblemBankClient client = new ProblemBankClient(context);
                try {
                    // If this throws, columns keeps its previous list, and only the failure is
                    // posted.
                    columns = client.getProblemBankColumns();
                } catch (Exception e) {

                    // Any exception from the client counts as a failed load.
                    handler.sendEmptyMessage(MSG_LOAD_FAILED);
                    return;
                }
                // A null result is treated as a failure, and an empty one as no data.
                if (columns != null) {
                    if (columns.size() > 0) {
                        // Fewer than 9 columns gets a trailing "..." entry, the "more" column (type 3).
                        // For example, 5 columns from the server become 6 cells.
                        if (columns.size() < 9) {
                            Problemcolumns addColumn = new Problemcolumns();
                            addColumn.setColname("...");
                            addColumn.setColType(3);
                            columns.add(addColumn);
                        }
                        // sendEmptyMessage hands the result to the handler's thread, where the
                        // grid and the containers are updated.
                        handler.sendEmptyMessage(MSG_INIT_FINISH);
                    } else {
                        handler.sendEmptyMessage(MSG_EMPTY_DATA);
                    }
                } else {
                    handler.sendEmptyMessage(MSG_LOAD_FAILED);
                }
            }

        }.start();
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(TAG); //统计页面
        // Only the first resume while visible starts a load here, in addition to the one
        // onCreateView started.
        if (getUserVisibleHint() && !hasLoaded) {
            hasLoaded = true;
            loadColumns();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Becoming visible marks the page as loaded, so a later onResume does not start its
            // own load.
            if (!hasLoaded) {
                hasLoaded = true;
            }
            // Only a page whose last load failed reloads on becoming visible. A failure that
            // happens while hidden is retried the next time the page is shown.
            if (loadFailed) {
                loadFailed = false;
                if (loadingContainer != null)
                    loadingContainer.setVisibility(View.VISIBLE);
                if (noDataContainer != null)
                    noDataContainer.setVisibility(View.GONE);
                loadColumns();
            }
        }
    }

    /**
     * Reports the event with the column name stored under the "type" key, through
     * AnalyticsReporter.
     */
    private void trackEvent(String event, String type) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        AnalyticsReporter.reportEvent(context, event, data);
    }
}
