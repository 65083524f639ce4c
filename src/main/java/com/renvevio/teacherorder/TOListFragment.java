/*
 * Shows a paged list of tutors from TutorService inside a list view that loads the next page
 * automatically when the user reaches the end. onCreateView inflates or reuses the layout, wires
 * the load-more listener and starts the first page. Each page request runs on a new background
 * thread, which never touches views; it only posts a message code and the page to uiHandler, which
 * updates the shared tutors list, the adapter and the loading or no-data layouts. pageIndex is
 * shared between the threads and the handler: loadNextPage increments it before fetching, and a
 * failed page decrements it so the same page is asked for again. A page shorter than pageSize ends
 * further loading, and a row tap opens TeacherMainActivity with that tutor.
 */
package com.renvevio.teacherorder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvevio.lzzsapp.R;
import com.renvevio.model.Tutors;
import com.renvevio.more.Dialog_Login_Fragment;
import com.renvevio.tools.ListViewUtils;
import com.renvevio.tools.SharedPrefsManager;
import com.renvevio.tools.views.CustomListView;
import com.renvevio.usercenter.LoginActivity;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalBitmap;

import java.util.ArrayList;
import java.util.List;

//导师列表类
public class TOListFragment extends Fragment implements
        LoginActivity.LoginCallback {
    private String logTag = TOListFragment.class.getSimpleName();
    public Context activity;
    // 加载动画和空数据布局
    private RelativeLayout loadingContainer;
    private RelativeLayout noDataContainer;
    private TextView mainTipText, subTipText;
    private Button retryButton;
    /**
     * Set when the first page fails; a later setUserVisibleHint(true) or a tap on the retry button
     * clears it and reloads the first page.
     */
    private boolean needReload = false;

    /**
     * Message codes posted from the loader threads to uiHandler: the first page reports
     * INIT_FINISH, INIT_LAST_PAGE, EMPTY or ERROR, and later pages report one of the LOAD_MORE
     * codes.
     */
    private static final int MSG_INIT_FINISH = 1;
    private static final int MSG_ERROR = 2;
    private static final int MSG_EMPTY = 3;
    private static final int MSG_LOAD_MORE_ERROR = 4;
    private static final int MSG_LOAD_MORE_EMPTY = 5;
    private static final int MSG_LOAD_MORE_DONE = 6;
    private static final int MSG_LOAD_MORE_LAST = 7;
    private static final int MSG_INIT_LAST_PAGE = 8;
    private FinalBitmap imageLoader;
    private CustomListView listView;
    private TeacherAdapter adapter;
    /**
     * onResume starts a first-page load only while this is false and the fragment is visible;
     * setUserVisibleHint(true) also sets it, so onResume will not start another load after that.
     */
    private boolean hasLoaded = false;
    /**
     * Page numbers start at 1; the loader threads read this field when they build the request, so
     * it must be set before each thread starts.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * Backing list the adapter reads directly: a first-page result replaces the whole list, and
     * later pages are appended to it.
     */
    private List<Tutors> tutors = new ArrayList<Tutors>();
    private String sessionName;
    private String sessionToken;
    public View rootView;
    public SharedPreferences prefs;
    public SharedPreferences settingsPrefs;
    private int userId;
    Dialog_Login_Fragment loginDialog;

    // Fragment创建时的方法
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(logTag, "PB--Create");
    }

    // 布局View创建时的方法
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = getActivity();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.teacher_list, null);
        }
        // A reused rootView may still be attached to the container of an earlier view; it has to
        // be detached here, because Android rejects adding a view that already has a parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        loadingContainer = (RelativeLayout) rootView
                .findViewById(R.id.loading_container);
        noDataContainer = (RelativeLayout) rootView
                .findViewById(R.id.nodata_container);
        listView = (CustomListView) rootView.findViewById(R.id.teacher_list);
        listView.setCanRefresh(false);
        // 不可下拉刷新，可以加载更多并自动加载
        listView.setCanLoadMore(true);
        listView.setAutoLoadMore(true);
        // activity must be assigned before this call because FinalBitmap.create uses it, and the
        // load listener must be in place before the list can ask for a next page.
        initLoader();
        loadFirstPage();
        Log.e(logTag, "PB--CreateView");

        return rootView;
    }

    // 初始化信息和绑定监听
    private void initLoader() {
        // Shared by every row built in getView to fetch and show avatar images.
        imageLoader = FinalBitmap.create(activity);
        listView.setOnLoadListener(new CustomListView.OnLoadListener() {

            @Override
            public void onLoad() {
                loadNextPage();
            }
        });
        // The user id is read from stored preferences when the loader is set up. onLoginSuccess
        // overwrites it after a login callback.
        userId = SharedPrefsManager.getUserId(activity);
    }

    // 加载首页
    public void loadFirstPage() {
        // Resetting here makes a retry or a reload after an error request page 1 again, whatever
        // pages were loaded before.
        pageIndex = 1;

        // The request runs off the UI thread, and uiHandler was built with no looper argument, so
        // its messages run on the thread that created the fragment, where views may be changed.
        new Thread() {
            public void run() {
                TutorService tutorService = new TutorService(activity);
                List<Tutors> firstPage = null;
                try {

                    // The result is handed to uiHandler, which replaces the whole field rather
                    // than appending to it. The adapter reads that field directly, so the list
                    // shows whatever this call returned.
                    firstPage = tutorService.getAllTutors(pageIndex, pageSize);
                } catch (Exception e) {
                    // A thrown exception is reported the same way as a null result, and the return
                    // keeps the thread from also sending a second message.
                    uiHandler.sendEmptyMessage(MSG_ERROR);
                    return;
                }

                // The result picks the message: null is an error, an empty list means no tutors,
                // fewer than pageSize items is the only page, and a full page leaves loading on;
                // with pageSize 10, 7 tutors send INIT_LAST_PAGE and 10 send INIT_FINISH.
                if (firstPage != null) {
                    if (firstPage.size() > 0) {
                        if (firstPage.size() < pageSize) {
                            // 数据小于一页，不再执行加页
                            uiHandler.obtainMessage(MSG_INIT_LAST_PAGE, firstPage).sendToTarget();
                        } else {
                            uiHandler.obtainMessage(MSG_INIT_FINISH, firstPage).sendToTarget();
                        }
                    } else {
                        uiHandler.sendEmptyMessage(MSG_EMPTY);
                    }
                } else {
                    uiHandler.sendEmptyMessage(MSG_ERROR);
                }
            }
        }.start();
    }

    // 加载下一页
    private void loadNextPage() {
        // The page number moves forward before the request; after the first page it goes from 1 to
        // 2, and if page 2 fails the handler sets it back to 1 so the next load asks for page 2
        // again.
        pageIndex = pageIndex + 1;
        new Thread() {
            public void run() {
                TutorService tutorService = new TutorService(activity);
                List<Tutors> page = null;
                try {
                    page = tutorService.getAllTutors(pageIndex, pageSize);
                } catch (Exception e) {
                    // An exception is folded into the null case, so both end up as
                    // MSG_LOAD_MORE_ERROR.
                    page = null;
                }

                if (page != null) {
                    if (page.size() > 0) {
                        // 如果下一页的数据小于一页，不在继续加载下一页
                        if (page.size() < pageSize) {
                            uiHandler.obtainMessage(MSG_LOAD_MORE_LAST, page).sendToTarget();
                        } else {
                            uiHandler.obtainMessage(MSG_LOAD_MORE_DONE, page).sendToTarget();
                        }
                    } else {
                        uiHandler.sendEmptyMessage(MSG_LOAD_MORE_EMPTY);
                    }
                } else {
                    uiHandler.sendEmptyMessage(MSG_LOAD_MORE_ERROR);
                }
            }
        }.start();
    }

    // 更新view
    private Handler uiHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT_FINISH:
                    // 初始化
                    Log.e(logTag, "INIT_FINISH");
                    // The page list object itself becomes the backing list, and a new adapter is
                    // set, so any rows shown before are dropped.
                    tutors = (List<Tutors>) msg.obj;
                    adapter = new TeacherAdapter();
                    listView.setAdapter(adapter);
                    if (loadingContainer != null) {
                        loadingContainer.setVisibility(View.GONE);
                    }
                    if (noDataContainer != null) {
                        noDataContainer.setVisibility(View.GONE);
                    }
                    break;
                case MSG_ERROR:
                    Log.e(logTag, "FIND_ReList_NULL has error");
                    // Marking the reload lets the fragment try again the next time it becomes
                    // visible, as well as through the retry button below.
                    needReload = true;
                    if (loadingContainer != null) {
                        loadingContainer.setVisibility(View.GONE);
                    }
                    if (noDataContainer != null) {
                        noDataContainer.setVisibility(View.VISIBLE);
                    }
                    // The tip views and the retry button are looked up only once and kept in the
                    // fields for later error or empty results.
                    if (mainTipText == null) {
                        mainTipText = (TextView) rootView
                                .findViewById(R.id.txt_main_tip);
                    }
                    if (subTipText == null) {
                        subTipText = (TextView) rootView
                                .findViewById(R.id.txt_sun_tip);
                    }
                    if (retryButton == null) {
                        retryButton = (Button) rootView
                                .findViewById(R.id.btn_try_again);
                    }
                    if (mainTipText != null) {
                        mainTipText.setText("网速不大给力，好东西总要郑重点出场");
                    }
                    if (subTipText != null) {
                        subTipText.setVisibility(View.GONE);
                    }
                    if (retryButton != null) {
                        retryButton.setVisibility(View.VISIBLE);
                        // A fresh listener is set on each error; a tap swaps the no-data layout
                        // for the loading layout and requests page 1.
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
                                loadFirstPage();
                            }
                        });
                    }
                    break;
                case MSG_EMPTY:
                    if (loadingContainer != null) {
                        loadingContainer.setVisibility(View.GONE);
                    }
                    if (noDataContainer != null) {
                        noDataContainer.setVisibility(View.VISIBLE);
                    }
                    if (mainTipText == null) {
                        mainTipText = (TextView) rootView
                                .findViewById(R.id.txt_main_tip);
                    }
                    if (subTipText == null) {
                        subTipText = (TextView) rootView
                                .findViewById(R.id.txt_sun_tip);
                    }
                    if (retryButton == null) {
                        retryButton = (Button) rootView
                                .findViewById(R.id.btn_try_again);
                    }
                    if (mainTipText != null) {
                        mainTipText.setText("暂无导师预约信息");
                    }
                    if (subTipText != null) {
                        subTipText.setVisibility(View.VISIBLE);
                        subTipText.setText("我们会尽快完善更多信息！");
                    }
                    if (retryButton != null) {
                        retryButton.setVisibility(View.GONE);
                    }
                    break;
                case MSG_LOAD_MORE_ERROR:
                    // 加载失败，下次重新请求同一页
                    pageIndex = pageIndex - 1;
                    listView.onLoadMoreComplete();
                    break;
                case MSG_LOAD_MORE_EMPTY:
                    listView.onLoadMoreComplete();
                    // An empty page means the previous page was exactly full; with 20 tutors,
                    // pages 1 and 2 hold 10 each and page 3 returns none, so auto loading stops
                    // here.
                    listView.setAutoLoadMore(false);
                    listView.refreshFooter();

                    break;
                case MSG_LOAD_MORE_DONE:
                    // Appending to the same list the adapter reads and then notifying it shows the
                    // new rows without rebuilding the adapter.
                    tutors.addAll((List<Tutors>) msg.obj);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    listView.onLoadMoreComplete();
                    break;
                // A short page is the last one: its rows are added and auto loading is turned off
                // so no further page is asked for.
                case MSG_LOAD_MORE_LAST:
                    tutors.addAll((List<Tutors>) msg.obj);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    listView.onLoadMoreComplete();
                    listView.setAutoLoadMore(false);
                    listView.refreshFooter();
                    break;
                case MSG_INIT_LAST_PAGE:
                    tutors = (List<Tutors>) msg.obj;
                    adapter = new TeacherAdapter();
                    listView.setAdapter(adapter);
                    // When the first page is already short, load more is switched off completely,
                    // not just its automatic trigger.
                    listView.setCanLoadMore(false);
                    listView.refreshFooter();
                    if (loadingContainer != null) {
                        loadingContainer.setVisibility(View.GONE);
                    }
                    if (noDataContainer != null) {
                        noDataContainer.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(logTag);
        // Loads only when this fragment is the visible page and nothing has been loaded yet.
        if (getUserVisibleHint() && !hasLoaded) {
            hasLoaded = true;
            loadFirstPage();
        }

    }

    // 切换到此fragment时的方法
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Log.e(logTag, "ReList——CanSee");
            // Marks the fragment as loaded so that onResume does not start another first-page
            // load.
            if (hasLoaded == false) {
                hasLoaded = true;
            }
            // Retries a failed first page when the user comes back to this fragment.
            if (needReload) {
                needReload = false;
                if (loadingContainer != null) {
                    loadingContainer.setVisibility(View.VISIBLE);
                }
                if (noDataContainer != null) {
                    noDataContainer.setVisibility(View.GONE);
                }
                loadFirstPage();
            }

        }
    }

    /**
     * Holds the views of one row so getView can fill them after lookup.
     */
    private class TeacherViewHolder {
        ImageView avatar;
        TextView nameText;
        TextView scoreText;
        LinearLayout tagsLayout;
        TextView companyText;
        TextView typeText;
        TextView positionText;
        TextView timeText;
        TextView extraText;
    }

    class TeacherAdapter extends BaseAdapter {
        public int getCount() {
            return tutors.size();
        }

        public Object getItem(int position) {
            return tutors.get(position);
        }

        public long getItemId(int id) {
            return id;
        }

        public View getView(int position, View convertView, ViewGroup par) {
            // A new row view is inflated on every call instead of reusing convertView, so the tag
            // container always starts empty and tags from other rows never carry over.
            TeacherViewHolder holder = new TeacherViewHolder();

            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.teacher_list_item, null);
            holder.avatar = (ImageView) convertView
                    .findViewById(R.id.iv_teacher_header);
            holder.tagsLayout = (LinearLayout) convertView
                    .findViewById(R.id.ll_tags);
            // The row position is stored on the tag container; tags are added below only while it
            // equals the current position, which holds because it was set in this same call.
            holder.tagsLayout.setTag(position);
            holder.companyText = (TextView) convertView
                    .findViewById(R.id.tv_teacher_company);
            holder.scoreText = (TextView) convertView
                    .findViewById(R.id.tv_teacher_score);
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.tv_teacher_name);
            holder.typeText = (TextView) convertView
                    .findViewById(R.id.tv_teacher_type);
            holder.positionText = (TextView) convertView
                    .findViewById(R.id.tv_teacher_position);
            holder.timeText = (TextView) convertView
                    .findViewById(R.id.tv_teacher_time);
            convertView.setTag(holder);

            final Tutors tutor = tutors.get(position);
            holder.nameText.setText(tutor.getTuName());
            holder.typeText.setText(tutor.getTuSign());
            holder.companyText.setText(tutor.getTuCpy());
            holder.positionText.setText(tutor.getTuJob());
            // Concatenating with an empty string turns the value into a String, so setText shows
            // it as text instead of treating a numeric value as a resource id.
            holder.scoreText.setText("" + tutor.getTuScores());
            holder.timeText.setText(tutor.getTuTuTime() + "");

            String avatarUrl = tutor.getTuImg();
            // A missing or empty image address shows the bundled placeholder drawable instead of
            // calling the image loader.
            if (tutor.getTuImg() == null || tutor.getTuImg().equals("")) {
                holder.avatar.setImageDrawable(getResources().getDrawable(
                        R.drawable.test));
            } else {
                imageLoader.display(holder.avatar, avatarUrl);
            }
            int i = 0;
            String tuGoodIn = tutor.getTuGoodIn();
            if (tuGoodIn != null) {
                // The comma-separated skills become one label each; for "a,b,c,d" four labels are
                // added with yellow, green, blue and yellow backgrounds, chosen by i % 3.
                String[] goodIn = tuGoodIn.split(",");
                while (i < goodIn.length) {
                    TextView tv = new TextView(activity);
                    tv.setText(goodIn[i]);
                    LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Only a right margin of 5dp, converted to pixels, separates each label from
                    // the next.
                    layoutParams1.setMargins(0, 0,
                            ListViewUtils.dpToPx(activity, 5.0f), 0);
                    tv.setLayoutParams(layoutParams1);
                    tv.setTextSize(12);
                    int resourceStyles = i % 3;
                    switch (resourceStyles) {
                        case 0:
                            tv.setBackgroundResource(R.drawable.tag_yellow);
                            break;
                        case 1:
                            tv.setBackgroundResource(R.drawable.tag_green);
                            break;
                        case 2:
                            tv.setBackgroundResource(R.drawable.tag_blue);
                            break;
                    }
                    tv.setGravity(Gravity.CENTER);
                    if ((Integer) holder.tagsLayout.getTag() == position) {
                        holder.tagsLayout.addView(tv);
                    }
                    i++;
                }
            }
            // The listener keeps the final tutor of this row; passing it with putExtra works
            // because Tutors is Serializable or Parcelable, as the call needs to compile.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity,
                            TeacherMainActivity.class);
                    intent.putExtra("teacher", tutor);
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }

    @Override
    public void onLoginSuccess(int userId, String userToken) {
        // Only the user id is kept; the token passed in is not stored.
        this.userId = userId;
    }

    private void showLoginDialog() {
        loginDialog = new Dialog_Login_Fragment();
        // This fragment is registered as the callback, so a successful login reaches onLoginSuccess.
        loginDialog.setLoginCallback(this);
        // The dialog is shown through the hosting activity's support fragment manager with a fade
        // transition, under the tag "df".
        FragmentTransaction fragmentTransaction = getActivity()
                .getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        loginDialog.show(fragmentTransaction, "df");
    }

}
