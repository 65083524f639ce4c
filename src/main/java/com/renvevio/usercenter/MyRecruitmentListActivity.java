/*
 * Shows two lists of recruitment talks for the user id stored in SharedPrefsManager, one of which
 * the user can collapse. onCreate sets up the views, starts a background load and then binds row
 * clicks. The load thread fetches both lists through UserCenterService and posts one of three
 * message codes to messageHandler, which runs on the main thread. That handler builds the adapters
 * or shows the empty or error panel. A row tap opens ReDetailsActivity for a result, and a
 * RESULT_OK reply runs the same load again.
 */
package com.renvevio.usercenter;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevio.lzzsapp.R;
import com.renvevio.model.RecruitmentList;
import com.renvevio.recruitment.ReDetailsActivity;
import com.renvevio.tools.AppContext;
import com.renvevio.tools.ConnectionUtils;
import com.renvevio.tools.DateUtils;
import com.renvevio.tools.ListViewUtils;
import com.renvevio.tools.SharedPrefsManager;
import net.tsz.afinal.FinalBitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyRecruitmentListActivity extends Activity {

    public Context context;
    public View rootView;
    /**
     * Log tag, used when a logo fails to display in getView.
     */
    private String TAG = MyRecruitmentListActivity.class.getSimpleName();

    private ListView endListView;
    /**
     * Replaced by the list that MSG_LOADED delivers; the end list's click handler indexes this
     * field, so it must be the same object the adapter was built with.
     */
    private List<RecruitmentList> endList = new ArrayList<RecruitmentList>();
    private RecruitmentListAdapter endListAdapter;

    private ListView notEndListView;
    /**
     * Same contract as endList, but for notEndListView and its click handler.
     */
    private List<RecruitmentList> notEndList = new ArrayList<RecruitmentList>();
    private RecruitmentListAdapter notEndListAdapter;

    private RelativeLayout loadingContainer;
    private RelativeLayout noDataContainer;

    private TextView mainTipText;
    private TextView subTipText;
    private Button retryButton;

    private RelativeLayout toggleLayout;
    private ImageView arrowImage;

    /**
     * Read once in onCreate and passed as the first argument of both fetches.
     */
    private int userId = 0;

    /**
     * pageSize is passed as the last argument of each fetch; each fetch passes its page number as
     * a literal 1.
     */
    private int pageNo = 1, pageSize = 100;

    /**
     * A row shows the hot tag once its view count reaches this value: a count of 19 hides it, and
     * 20 or more shows it.
     */
    private int hotThreshold = 20;

    // 消息处理
    private static final int MSG_LOADED = 9;
    private static final int MSG_EMPTY = 12;
    private static final int MSG_ERROR = 13;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContext.getInstance().registerActivity(this);

        context = this;
        userId = SharedPrefsManager.getUserId(context);

        // The inflated root is kept so that later lookups, such as the tip views in
        // messageHandler, can go through it.
        rootView = LayoutInflater.from(context).inflate(R.layout.mycenter_collect_recr, null);
        setContentView(rootView);

        // Must run before loadRecruitments and bindItemClicks, which both use the list view fields
        // it assigns.
        initViews();

        // 加载宣讲会数据
        loadRecruitments();

        // 绑定列表项事件
        bindItemClicks();
    }

    private void initViews() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        endListView = (ListView) rootView.findViewById(R.id.recruit_end_list);
        notEndListView = (ListView) rootView.findViewById(R.id.recruit_notend_list);
        loadingContainer = (RelativeLayout) rootView.findViewById(R.id.loading_container);
        noDataContainer = (RelativeLayout) rootView.findViewById(R.id.nodata_container);


        // Looked up on the activity rather than rootView; this works because setContentView has
        // already run.
        toggleLayout = (RelativeLayout) findViewById(R.id.ll_click);
        arrowImage = (ImageView) findViewById(R.id.iv_arrow);

        toggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the end list collapses; the arrow points up while the list is shown and
                // down while it is hidden.
                if (endListView.getVisibility() == View.GONE) {
                    endListView.setVisibility(View.VISIBLE);
                    arrowImage.setImageResource(R.drawable.arrow_up);
                } else {
                    endListView.setVisibility(View.GONE);
                    arrowImage.setImageResource(R.drawable.arrow_down);
                }
            }
        });

    }

    // 数据绑定到列表项目
    private class RecruitmentListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        public List<RecruitmentList> recruitments;

        /**
         * A null list becomes an empty one, so getCount and getItem never dereference null; a
         * non-null list is held by reference, not copied.
         */
        public RecruitmentListAdapter(Context context, List<RecruitmentList> recruitments) {
            inflater = LayoutInflater.from(context);
            if (recruitments != null) {
                this.recruitments = recruitments;
            } else {
                this.recruitments = new ArrayList<RecruitmentList>();
            }
        }

        @Override
        public int getCount() {
            return recruitments.size();
        }

        @Override
        public Object getItem(int i) {
            return recruitments.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            if (getCount() == 0) {
                return null;
            }
            RecruitmentViewHolder holder = null;
            // Recycling: a new row is inflated and its holder stored as the tag only when ListView
            // passes no reusable view; otherwise the cached holder is reused.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.recruitment_list_item, null);
                holder = new RecruitmentViewHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.txt_recruitment_title);
                holder.timeText = (TextView) convertView.findViewById(R.id.txt_recruitment_time);
                holder.schoolText = (TextView) convertView.findViewById(R.id.txt_recruitment_university);
                holder.addressText = (TextView) convertView.findViewById(R.id.txt_recruitment_address);
                holder.hotImage = (ImageView) convertView.findViewById(R.id.imgView_recruitment_hot);
                holder.logoImage = (ImageView) convertView.findViewById(R.id.imgView_recruitment_logo);
                convertView.setTag(holder);
            } else {
                holder = (RecruitmentViewHolder) convertView.getTag();
            }

            RecruitmentList data = recruitments.get(position);
            holder.titleText.setText(data.getReTitle());
            holder.timeText.setText(data.getReTime());
            holder.schoolText.setText(data.getReSchool());
            holder.addressText.setText(data.getReLocation());

            // hotTag and recommendTag are never set in the inflate branch, so these lookups on
            // every bind are what make them non-null before the visibility code below.
            holder.hotImage = (ImageView) convertView.findViewById(R.id.imgView_recruitment_hot);
            holder.hotTag = (TextView) convertView.findViewById(R.id.tv_hot);
            holder.recommendTag = (TextView) convertView.findViewById(R.id.tv_recommend);
            holder.logoImage = (ImageView) convertView.findViewById(R.id.imgView_recruitment_logo);

            //显示时间+ 日期 +  星期几
            String dayOfWeek = DateUtils.getWeekday(data.getReDate());
            // Overwrites the time set above with "<time> <date>（<weekday>）", where DateUtils
            // derives the weekday from the date string.
            holder.timeText.setText(data.getReTime() + " " + data.getReDate() + "（" + dayOfWeek + "）");

            // 显示Logo
            String logoUrl = data.getCoLogo();
            // A null or empty logo path hides the image with INVISIBLE, so the row keeps its
            // layout space; otherwise the full URL is the config property "severClogo" followed by
            // the path.
            if (logoUrl != null && !logoUrl.equals("")) {
                FinalBitmap bitmapLoader = FinalBitmap.create(context);// 读取服务器图片
                String headerurl = ConnectionUtils.getConfig(context).getProperty("severClogo") + logoUrl;
                holder.logoImage.setVisibility(View.VISIBLE);
                // A display failure is logged and the logo is hidden instead of letting the
                // exception escape getView.
                try {
                    bitmapLoader.display(holder.logoImage, headerurl);
                } catch (Exception e) {
                    Log.e(TAG, "图片出错了" + e.toString());
                    holder.logoImage.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.logoImage.setVisibility(View.INVISIBLE);
            }


            //条目是否热门推荐状态
            if (data.getReViewCount() < hotThreshold) {
                holder.hotTag.setVisibility(View.GONE);
            } else {
                holder.hotTag.setVisibility(View.VISIBLE);
            }
            // Only a recommendation flag of exactly 1 shows the tag; any other value hides it.
            if (data.getReIsReco() == 1) {
                holder.recommendTag.setVisibility(View.VISIBLE);
            } else {
                holder.recommendTag.setVisibility(View.GONE);
            }


            return convertView;
        }


    }

    /*
     *数据Holder
     */

    public static class RecruitmentViewHolder {
        private TextView titleText;
        private TextView timeText;
        private TextView schoolText;
        private TextView addressText;
        private ImageView hotImage;
        private ImageView logoImage;
        private TextView hotTag;
        private TextView recommendTag;
        private TextView extraText1;
        private TextView extraText2;
    }


    /*
 * 绑定列表项的点击事件
 */
    private void bindItemClicks() {
        endListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // The clicked position indexes endList directly, which matches the row because the
                // adapter shares that list and there are no header rows.
                RecruitmentList data = endList.get(i);
                openDetail(data);
            }
        });
        notEndListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // Same as above for the not-ended list.
                RecruitmentList data = notEndList.get(position);
                openDetail(data);
            }
        });
    }

    /**
     * Copies the talk's fields into extras for ReDetailsActivity; the logo URL is built with the
     * same "severClogo" prefix as in getView.
     */
    private void openDetail(RecruitmentList data) {
        Intent intent = new Intent(context, ReDetailsActivity.class);
        intent.putExtra("rid", data.getReId());
        intent.putExtra("name", data.getReTitle());
        intent.putExtra("school", data.getReSchool());
        intent.putExtra("location", data.getReLocation());
        intent.putExtra("date", data.getReDate());
        intent.putExtra("time", data.getReTime());
        intent.putExtra("logourl", ConnectionUtils.getConfig(context).getProperty("severClogo")
                + data.getCoLogo());

        // Request code 1; onActivityResult checks only the result code.
        startActivityForResult(intent, 1);
    }

    // 获取宣讲会数据

    private void loadRecruitments() {
        pageNo = 1;
        // Network calls run off the main thread; the results reach the UI only through
        // messageHandler.
        new Thread() {
            @Override
            public void run() {
                // Toast.makeText on a non-main thread needs a prepared Looper, which the exception
                // branch below relies on.
                Looper.prepare();
                UserCenterService srv = new UserCenterService(context);
                // Local lists, handed to the main thread, so a reload never changes the lists
                // that the shown rows and their click handlers read.
                List<RecruitmentList> endList = null, notEndList = null;
                try {
                    // The first call passes 0 and the second passes 1; if the first throws, the
                    // second never runs and both locals stay null.
                    endList = srv.getMyFavouriteRecruitments(userId, 0, 1, pageSize);
                    notEndList = srv.getMyFavouriteRecruitments(userId, 1, 1, pageSize);
                } catch (Exception e) {
                    Toast.makeText(context, "异常: " + e.toString(), Toast.LENGTH_LONG).show();
                }
                // Both null means the fetch failed, and an error is shown. If neither has items,
                // an empty message is sent: for example, null plus an empty list. Otherwise the
                // data loads even if one list is null; for example, three items plus null.
                if (endList == null && notEndList == null) {
                    messageHandler.sendEmptyMessage(MSG_ERROR);
                } else if ((endList == null || endList.size() <= 0) && (notEndList == null || notEndList.size() <= 0)) {
                    messageHandler.sendEmptyMessage(MSG_EMPTY);
                } else {
                    // The pair is packed in a fixed order, end list first, which handleMessage
                    // unpacks by index 0 and 1.
                    messageHandler.obtainMessage(MSG_LOADED, Arrays.asList(endList, notEndList)).sendToTarget();
                }
            }
        }.start();
    }

    // 消息处理器
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOADED:
                    // This unchecked cast relies on the two-element list built in
                    // loadRecruitments; a null element is turned into an empty list by the
                    // adapter, while the field itself stays null.
                    endList = ((List<List<RecruitmentList>>) msg.obj).get(0);
                    notEndList = ((List<List<RecruitmentList>>) msg.obj).get(1);
                    endListAdapter = new RecruitmentListAdapter(context, endList);
                    endListView.setAdapter(endListAdapter);
                    ListViewUtils.setListViewHeight(endListView);
                    notEndListAdapter = new RecruitmentListAdapter(context, notEndList);
                    notEndListView.setAdapter(notEndListAdapter);
                    ListViewUtils.setListViewHeight(notEndListView);
                    // The loading and no-data panels are null-checked because findViewById may not
                    // find them in this layout.
                    if (loadingContainer != null) {
                        loadingContainer.setVisibility(View.GONE);
                    }
                    if (noDataContainer != null) {
                        noDataContainer.setVisibility(View.GONE);
                    }
                    break;
                case MSG_EMPTY:
                    if (loadingContainer != null) {
                        loadingContainer.setVisibility(View.GONE);
                    }
                    if (noDataContainer != null) {
                        noDataContainer.setVisibility(View.VISIBLE);
                    }
                    // The tip views are looked up lazily on the first empty or error message and
                    // cached in fields for later messages.
                    if (mainTipText == null) {
                        // mainTipText初始化
                        mainTipText = (TextView) rootView.findViewById(R.id.txt_main_tip);
                    }
                    if (subTipText == null) {
                        // subTipText初始化
                        subTipText = (TextView) rootView.findViewById(R.id.txt_sun_tip);
                    }
                    if (retryButton == null) {
                        // retryButton初始化
                        retryButton = (Button) rootView.findViewById(R.id.btn_try_again);
                    }
                    if (mainTipText != null) {
                        mainTipText.setText("感兴趣的宣讲会，可不要错过了");
                    }
                    if (subTipText != null) {
                        // The subtitle is hidden even though its text is set, so only the main tip
                        // shows.
                        subTipText.setVisibility(View.GONE);
                        subTipText.setText("多多关注哦");
                    }
                    if (retryButton != null) {
                        retryButton.setVisibility(View.GONE);
                    }
                    break;

                case MSG_ERROR:
                    if (loadingContainer != null) {
                        loadingContainer.setVisibility(View.GONE);
                    }
                    if (noDataContainer != null) {
                        noDataContainer.setVisibility(View.VISIBLE);
                    }
                    if (mainTipText == null) {
                        // mainTipText初始化
                        mainTipText = (TextView) rootView.findViewById(R.id.txt_main_tip);
                    }
                    if (subTipText == null) {
                        // subTipText初始化
                        subTipText = (TextView) rootView.findViewById(R.id.txt_sun_tip);
                    }
                    if (retryButton == null) {
                        // retryButton初始化
                        retryButton = (Button) rootView.findViewById(R.id.btn_try_again);
                    }
                    if (mainTipText != null) {
                        mainTipText.setText("网速不大给力，好东西总要郑重点出场");
                    }
                    if (subTipText != null) {
                        subTipText.setVisibility(View.GONE);
                    }

                    // A new listener is attached on every error. Retry shows the loading panel
                    // again, hides the message and restarts the load, and a later message hides
                    // that panel once more.
                    if (retryButton != null) {
                        retryButton.setVisibility(View.VISIBLE);
                        retryButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // 重试
                                if (loadingContainer != null) {
                                    loadingContainer.setVisibility(View.VISIBLE);
                                }
                                if (noDataContainer != null) {
                                    noDataContainer.setVisibility(View.GONE);
                                }
                                loadRecruitments();
                            }
                        });
                    }
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK reloads both lists; cancelled or other results leave the current data
        // shown.
        switch (resultCode) {
            case RESULT_OK:
                //更新数据
                loadRecruitments();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up arrow enabled in initViews arrives as android.R.id.home and closes this
            // screen.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
