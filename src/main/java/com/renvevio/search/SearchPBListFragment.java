/*
 * Shows problem search results as a paged list. A keyword from the fragment arguments or from
 * search() starts a background request for page 1, and scrolling to the end of the list asks for
 * further pages. Each request runs on its own thread through ProblemBankClient, drops null entries
 * and posts a message to handler. Only the handler swaps or extends the list, toggles the loading,
 * empty and retry views, and tells CustomListView whether more pages exist. pageIndex is shared
 * between the load-more callback, the worker threads and the handler. Tapping a row either opens a
 * VIP prompt or starts ProductDetailActivity, depending on the stored vipTime value.
 */
package com.renvevio.search;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevio.lzzsapp.R;
import com.renvevio.model.ProblemDetail;
import com.renvevio.problembank.ProductDetailActivity;
import com.renvevio.problembank.ProblemBankClient;
import com.renvevio.problembank.VipTipDialog;
import com.renvevio.tools.DateUtils;
import com.renvevio.tools.SharedPrefsManager;
import com.renvevio.tools.views.CustomListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有搜素结果题库列表
 */
public class SearchPBListFragment extends Fragment {

    private String TAG = SearchPBListFragment.class.getSimpleName();
    /**
     * Created again from the application context on every onCreateView call.
     */
    private net.tsz.afinal.FinalBitmap bitmapLoader;
    private CustomListView listView;
    private LinearLayout bottomContainer;
    private RelativeLayout loadingContainer;
    private RelativeLayout noDataContainer;
    private TextView  mainTipText;
    private TextView subTipText;
    private Button retryButton;

    public View rootView;
    /**
     * This is the application context, not the activity. It is used for prefs, toasts, the client
     * and the adapter's inflater.
     */
    public Context context;
    public SharedPreferences userPrefs;
    public SharedPreferences loginPrefs;
    /**
     * Null until the first page arrives. Each first-page message replaces it with a new adapter
     * built around the new list.
     */
    private ProblemAdapter adapter;
    /**
     * Worker threads never change this list. They hand fresh lists to the handler, which replaces
     * or extends this one.
     */
    private List<ProblemDetail> problemList=new ArrayList<ProblemDetail>();
    View placeholderView;
    private String searchKeyword;
    private String searchWord="";//搜素关键词

    /**
     * Advanced before each next-page request and rolled back on failure. search() resets it to 1.
     */
    private int pageIndex = 1;// 默认第一页
    /**
     * This is also the last-page threshold. A first page with fewer than 30 entries, say 12,
     * counts as complete, and load-more is switched off.
     */
    private int pageSize = 30; // 每页显示的条常量数

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getActivity().getApplicationContext();
        userPrefs = context.getSharedPreferences( "UserInfo",Context.MODE_APPEND);
        bitmapLoader = net.tsz.afinal.FinalBitmap.create(context);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.problem_list, null);
        }
        // A reused rootView may still be attached to the container of an earlier view hierarchy. A
        // View can have only one parent, so it is removed from the old one before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // bindViews resets the list and loading views to hidden on every view creation.
        // setListeners must come after it because it needs listView.
        bindViews(rootView, context);
        setListeners();
        // getArguments() must hold a bundle here. A missing or empty SearchWord leaves the list
        // hidden until search() is called.
        String searchWord=getArguments().getString("SearchWord");

        if (searchWord != null && searchWord.length() > 0) {


            this.searchWord = searchWord;
            loadingContainer.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            // loadFirstPage requests page 1 by itself, so pageIndex is not touched here.
            loadFirstPage();
        }
        return rootView;
    }

    /**
     * searchWord is stored before it is checked. An empty or null word shows a toast and starts no
     * request.
     */
    public void search(String searchWord) {

        this.searchWord=searchWord;
        if (this.searchWord == null || this.searchWord.length() == 0) {
            Toast.makeText(context, "请输入搜索词", Toast.LENGTH_LONG).show();
            return;
        }
        Log.e(TAG, "searchword :" + this.searchWord);

        loadingContainer.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
        loadFirstPage();
        // Reset after the request thread starts. The first-page request passes 1 directly, so this
        // order does not change what it fetches, and the next load-more asks for page 2.
        pageIndex = 1;
    }



    /**
     * Looks up the list and status containers and puts them in their starting state: list, loading
     * overlay and bottom bar hidden, pull-to-refresh off, automatic load-more on. The context
     * parameter is not read.
     */
    private void bindViews(View rootView, Context context) {
        this.rootView = rootView;
        listView = (CustomListView) this.rootView.findViewById(R.id.list_pb_problem);
        listView.setCanRefresh(false);
        listView.setCanLoadMore(true);
        listView.setAutoLoadMore(true);
        listView.setVisibility(View.GONE);
        loadingContainer = (RelativeLayout) this.rootView.findViewById(R.id.loading_container);
        loadingContainer.setVisibility(View.GONE);
        noDataContainer = (RelativeLayout) this.rootView.findViewById(R.id.nodata_container);
        bottomContainer = (LinearLayout) this.rootView.findViewById(R.id.recruitment_list_bottom);
        bottomContainer.setVisibility(View.GONE);

    }

    /**
     * The adapter set here is whatever the field holds at this moment. The handler sets a fresh
     * one once a first page arrives.
     */
    private void setListeners() {
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.e(TAG, "onRefresh");
                loadFirstPage();
            }
        });
        listView.setOnLoadListener(new CustomListView.OnLoadListener() {
            @Override
            public void onLoad() {

                // Fired by CustomListView when more rows are wanted.
                loadNextPage();

            }
        });



        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Clicks are ignored while the list is empty.
                if (problemList == null || problemList.size() == 0)
                    return;
                // The clicked position is lowered by one before indexing problemList, so position
                // 1 maps to element 0. The unshifted position is what goes out as pdorder.
                ProblemDetail problem = (ProblemDetail) problemList.get(position-1);
                String vipTime = SharedPrefsManager.getInstance().getString2(context,"vipTime");
                // The VIP dialog opens when vipTime is empty, equals the fixed string shown, or
                // DateUtils.isDateAfter(vipTime, today) returns true. Only otherwise is the detail
                // screen started.
                if(vipTime.equals("")||vipTime.equals("1111-11-11")||(DateUtils.isDateAfter(vipTime,DateUtils.getNowDate()))){
                    new VipTipDialog(getActivity(),"problembank",problem.getPdid()+"").showTipDialog();
                }else{
                    Intent intent = new Intent(context,
                            ProductDetailActivity.class);
                    intent.putExtra("pdid", problem.getPdid());
                    intent.putExtra("pdorder", position);
                    intent.putExtra("pdContent", problem.getPbinfo());
                    intent.putExtra("isFavorite", problem.getIsfavorite());
                    // Started with request code 1, so the result comes back to this fragment's
                    // onActivityResult.
                    startActivityForResult(intent, 1);
                }

            }
        });
    }

    /**
     * Fetches page 1 for the current searchWord on a new thread. It reports one of four outcomes
     * to handler: partial page, full page, empty result, or failure, where failure means an
     * exception or a null result.
     */
    private void loadFirstPage() {

        new Thread() {
            @Override
            public void run() {
                // Lets this worker thread build the Toast in the catch block below. Creating a
                // Toast on a thread without a Looper throws.
                Looper.prepare();
                ProblemBankClient client = new ProblemBankClient(context);
                List<ProblemDetail> result = null;
                // The list is replaced, not cleared. problemList and the current adapter keep the
                // old list until a first-page message builds a new adapter around this one.
                List<ProblemDetail> firstPage = new ArrayList<ProblemDetail>();

                try {

                    // Page 1 is fixed here and does not depend on pageIndex.
                    result = client.searchWellChosenProblems(1, pageSize,searchWord);



                } catch (Exception e) {
                    // After an exception result stays null, so the failure message is still sent
                    // below.
                    Toast.makeText(context, "  : " + e.toString(),
                            Toast.LENGTH_LONG).show();
                }

                if (result != null) {
                    if (result.size() > 0) {
                        // Null entries are dropped, so firstPage can end up shorter than result.
                        for (int i = 0; i < result.size(); i++) {

                            ProblemDetail pb = result.get(i);

                            if (pb != null) {
                                firstPage.add(pb);
                            }
                        }

                        // The test uses the size before null entries were dropped. With pageSize
                        // 30 and 30 results of which 2 are null, the page still counts as full, 28
                        // rows are shown and load-more stays on.
                        if (result.size() < pageSize) {
                            // the result is not full to fill the first page.
                            // This is the last page.
                            handler.obtainMessage(MSG_FIRST_PAGE_PARTIAL, firstPage).sendToTarget();

                        } else {
                            // the result has filled the first page.
                            handler.obtainMessage(MSG_FIRST_PAGE_FULL, firstPage).sendToTarget();
                        }
                    } else {
                        // Only a non-null empty list means no matches. A null result is handled as
                        // a failure.
                        handler.sendEmptyMessage(MSG_NO_RESULTS);
                        Log.w("SearchPBListFragment", "DATA FIND_EMPTY");
                    }

                } else {
                    handler.sendEmptyMessage(MSG_SEARCH_FAILED);

                }
            }
        }.start();
    }

    /**
     * pageIndex is advanced on the calling thread before the request. A failed page rolls it back;
     * an empty one does not. After a full first page, the first call asks for page 2.
     */
    private void loadNextPage() {
        pageIndex++;
        new Thread() {
            @Override
            public void run() {

                Looper.prepare();
                ProblemBankClient client = new ProblemBankClient(context);
                List<ProblemDetail> result = null;
                try {
                    // pageIndex and searchWord are read when this thread runs, not when it was
                    // started.
                    result = client.searchWellChosenProblems(pageIndex, pageSize, searchWord);


                } catch (Exception e) {
                    // After an exception result stays null, which leads to MSG_LOAD_MORE_FAILED
                    // and the rollback of pageIndex.
                    Toast.makeText(context, "错误" + e.toString(),
                            Toast.LENGTH_LONG).show();
                }
                if (result != null) {
                    if (result.size() > 0) {
                        List<ProblemDetail> page = new ArrayList<ProblemDetail>();
                        for (int i = 0; i < result.size(); i++) {
                            ProblemDetail pb = result.get(i);

                            if (pb != null) {
                                // Collected here. The handler appends them to problemList on the
                                // main thread and points the adapter at that list before notifying.
                                page.add(pb);
                            }
                        }
                        // Sent even when every entry was null. An empty page is then appended and
                        // loading simply completes.
                        handler.obtainMessage(MSG_LOAD_MORE_DONE, page).sendToTarget();
                    } else {
                        handler.sendEmptyMessage(MSG_LOAD_MORE_EMPTY);
                    }

                } else {
                    handler.sendEmptyMessage(MSG_LOAD_MORE_FAILED);

                }
            }
        }.start();

    }

    /**
     * Message codes posted by the loader threads and dispatched in handleMessage. The values only
     * need to be distinct.
     */
    private static final int MSG_FIRST_PAGE_PARTIAL = 8;
    private static final int MSG_FIRST_PAGE_FULL = 9;
    private static final int MSG_LOAD_MORE_DONE = 10;
    private static final int MSG_REFRESH_DONE = 11;       //刷新
    private static final int MSG_NO_RESULTS = 12;//搜索结果为空
    private static final int MSG_SEARCH_FAILED = 13;

    private static final int MSG_LOAD_MORE_FAILED = 14;          //加载更多失败
    private static final int MSG_LOAD_MORE_EMPTY = 15;          //加载更多为空
    private TextView titleText;
    private TextView subtitleText;
    private TextView countText;
    private TextView resultText;
    private TextView statusText;
    private TextView footerText;
    /**
     * Built with the default constructor when the fragment is constructed, so messages run on that
     * thread's looper. Every list, adapter and view change happens here rather than on the worker
     * threads.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SearchPBListFragment.MSG_FIRST_PAGE_PARTIAL: {

                    // The worker's filtered list becomes problemList itself, and the adapter wraps
                    // that same object, so later appends reach the adapter.
                    problemList = (List<ProblemDetail>) msg.obj;
                    adapter = new ProblemAdapter(context, problemList);
                    listView.setAdapter(adapter);
                    // Fewer rows than pageSize came back, so paging stops and the footer shows its
                    // no-more-data state.
                    listView.setCanLoadMore(false);
                    listView.onNoMoreData();
                    if (loadingContainer != null) {
                        loadingContainer.setVisibility(View.GONE);
                    }
                    if (noDataContainer != null) {
                        noDataContainer.setVisibility(View.GONE);
                    }
                    break;
                }
                case SearchPBListFragment.MSG_LOAD_MORE_DONE: {

                    //更新ListView
                    problemList.addAll((List<ProblemDetail>) msg.obj);
                    // After any first page, problemList is already the adapter's list. The
                    // assignment keeps them the same object before the redraw.
                    if (adapter != null) {
                        adapter.problems = problemList;
                        adapter.notifyDataSetChanged();
                    }
                    // Clears the list's loading state so the next scroll to the end can ask for
                    // another page.
                    listView.onLoadMoreComplete();
                    break;
                }
                case SearchPBListFragment.MSG_FIRST_PAGE_FULL: {


                    problemList = (List<ProblemDetail>) msg.obj;
                    adapter = new ProblemAdapter(context,problemList);
                    listView.setAdapter(adapter);

                    // Re-enabled in case an earlier partial or empty page had turned load-more
                    // off.
                    listView.setCanLoadMore(true);
                    listView.setAutoLoadMore(true);
                    if (loadingContainer != null) {
                        loadingContainer.setVisibility(View.GONE);
                    }
                    if (noDataContainer != null) {
                        noDataContainer.setVisibility(View.GONE);
                    }
                    listView.onRefreshComplete();

                    break;
                }
                case SearchPBListFragment.MSG_LOAD_MORE_EMPTY: {

                    //更新ListView
                    if (adapter != null) {

                        adapter.notifyDataSetChanged();
                    }
                    listView.onLoadMoreComplete();
                    // Auto load-more stays off until a later full first page turns it back on.
                    listView.setAutoLoadMore(false);
                    listView.onNoMoreData();
                    Toast.makeText(context, "结果为空",
                            Toast.LENGTH_LONG).show();
                    break;
                }
                // A failed page rolls pageIndex back, so the next load asks for it again.
                case SearchPBListFragment.MSG_LOAD_MORE_FAILED: {

                    pageIndex--;
                    listView.onLoadMoreComplete();

                    break;
                }
                case SearchPBListFragment.MSG_REFRESH_DONE:
                    //刷新
                    if (adapter != null) {
                        // Only the adapter's list is swapped here, and problemList keeps its
                        // entries. A later load-more appends to problemList and points the adapter
                        // back at it. msg.obj must be an ArrayList for this cast.
                        adapter.problems = (ArrayList<ProblemDetail>) msg.obj;
                        adapter.notifyDataSetChanged();
                    }
                    listView.onRefreshComplete();

                    break;
                case MSG_NO_RESULTS: {
                    // The list is hidden only for an empty result. The failure case below leaves
                    // its visibility as it was.
                    listView.setVisibility(View.GONE);
                    if (loadingContainer != null) {
                        loadingContainer.setVisibility(View.GONE);
                    }
                    if (noDataContainer != null) {
                        noDataContainer.setVisibility(View.VISIBLE);
                    }
                    // The tip views and retry button are looked up on first use, then kept in
                    // fields shared with the failure case.
                    if(mainTipText==null){
                        mainTipText = (TextView) rootView
                                .findViewById(R.id.txt_main_tip);
                    }
                    if(subTipText==null){
                        subTipText = (TextView) rootView
                                .findViewById(R.id.txt_sun_tip);
                    }
                    if(retryButton==null){
                        retryButton = (Button) rootView
                                .findViewById(R.id.btn_try_again);
                    }

                    if (mainTipText != null) {
                        mainTipText.setText("暂无结果");;
                    }

                    if (subTipText != null) {
                        subTipText.setVisibility(View.VISIBLE);
                        subTipText.setText("没有搜索到结果");
                    }
                    if (retryButton != null) {
                        // No retry is offered for an empty result. The same button is shown on
                        // failure.
                        retryButton.setVisibility(View.GONE);
                    }
                    break;
                }
                case MSG_SEARCH_FAILED: {
                    if (loadingContainer != null) {
                        loadingContainer.setVisibility(View.GONE);
                    }
                    if (noDataContainer != null) {
                        noDataContainer.setVisibility(View.VISIBLE);
                    }

                    if(mainTipText==null){
                        mainTipText = (TextView) rootView
                                .findViewById(R.id.txt_main_tip);
                    }
                    if(subTipText==null){
                        subTipText = (TextView) rootView
                                .findViewById(R.id.txt_sun_tip);
                    }
                    if(retryButton==null){
                        retryButton = (Button) rootView
                                .findViewById(R.id.btn_try_again);
                    }



                    if (mainTipText != null) {
                        mainTipText.setText("正在查找");
                    }

                    if (subTipText != null) {
                        subTipText.setVisibility(View.GONE);
                    }
                    if (retryButton != null) {
                        retryButton.setVisibility(View.VISIBLE);
                        // Each failure sets a new listener that replaces the previous one. It
                        // shows the loading overlay again and repeats the page-1 request with the
                        // current searchWord.
                        retryButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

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
                }


            }
        }
    };

    /**
     * Row adapter over a list it holds by reference. Whoever replaces or extends problems must
     * then call notifyDataSetChanged.
     */
    private class ProblemAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        public List<ProblemDetail> problems;

        public ProblemAdapter(Context context, List<ProblemDetail> problems) {

            inflater = LayoutInflater.from(context);
            // A null list is replaced by an empty one, so getCount and getItem always have a list
            // to read.
            if(problems!=null){
                this.problems = problems;
            }else{
                this.problems = new ArrayList<ProblemDetail>();
            }

        }

        public int getCount() {
            return problems.size();
        }

        public Object getItem(int position) {
            return problems.get(position);
        }

        public long getItemId(int position) {
            // Row ids are just the positions.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if(getCount()==0){
                return null;
            }
            ViewHolder viewHolder;
            // A new row is inflated only when none is recycled. Its four text views are cached in
            // a ViewHolder tag so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.mycenter_attention_pro_item,
                        null);
                viewHolder = new ViewHolder();
                viewHolder.attentionCount = (TextView) convertView
                        .findViewById(R.id.tv_pb_attentionnum);
                viewHolder.discussCount = (TextView) convertView
                        .findViewById(R.id.tv_pb_disnum);
                viewHolder.titleView = (TextView) convertView
                        .findViewById(R.id.tv_pb_title);
                viewHolder.typeView = (TextView) convertView
                        .findViewById(R.id.tv_pb_type);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            ProblemDetail problem = problems.get(position);
            // Paragraph tags are stripped before HTML parsing, so Html.fromHtml adds no paragraph
            // breaks to the title. getPbinfo must not return null here.
            String content=problem.getPbinfo().replace("<p>","").replace("</p>","");
            Spanned sp= Html.fromHtml(content);
            viewHolder.titleView.setText(sp);
            viewHolder.attentionCount.setText(problem.getPdlike() + "人");
            // A count of 0 shows a placeholder text instead of a number.
            if(problem.getDiscountnum()!=0){
                viewHolder.discussCount.setText(problem.getDiscountnum() + "次数");
            }else{
                viewHolder.discussCount.setText("暂无讨论");
            }
            // The type line is the company name plus a space, then the recruitment season from the
            // bank's attend date. With a name but no bank it is just the name and a space, and
            // with neither it is empty.
            StringBuffer sb=new StringBuffer();
            if(problem.getCoName()!=null){
                sb.append(problem.getCoName() + " ");
            }
            if (problem.getProblembank()!=null){
                String date= problem.getProblembank().getPbattendDate();

                sb.append(DateUtils.getRecruitSeason(date));
            }
            viewHolder.typeView.setText(sb.toString());

            return convertView;
        }
    }


    /**
     * Holds one row's text views as the row's tag. The fields are private, but the enclosing
     * adapter can still reach them.
     */
    public static class ViewHolder {
        private TextView titleView;
        private TextView attentionCount;
        private TextView discussCount;
        private TextView typeView;

    }
    @Override
    public void onDetach() {
        super.onDetach();
    }


}
