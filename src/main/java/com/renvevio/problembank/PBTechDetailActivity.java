/*
 * Shows one problem-bank question with its paged discussion list, and lets a logged-in user
 * favourite it, like, reply to or share discussions, and post new ones. Network work runs on
 * short-lived threads that leave views alone; each reports by sending a message code to uiHandler,
 * which updates views and the shared discussItems list on the main thread. onCreate resolves the
 * problem id, setupListView reads the stored user id and wires the list, and loadProblemDetail
 * fetches page 1, while scrolling pulls later pages through loadDiscussPage. A new comment is
 * written in ProductCommentActivity and comes back through onActivityResult into postDiscuss. A
 * userId of 0 means no login, and the favourite, like, reply and comment actions open the login
 * dialog instead.
 */
package com.renvevio.problembank;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevio.interview.customclass.InterviewStore;
import com.renvevio.lzzsapp.R;
import com.renvevio.model.ProblemDetailModel;
import com.renvevio.model.ProblemDiscussModel;
import com.renvevio.more.Dialog_Login_Fragment;
import com.renvevio.teacherorder.TeacherIntroDialog;
import com.renvevio.tools.AnalyticsReporter;
import com.renvevio.tools.AppContext;
import com.renvevio.tools.DateUtils;
import com.renvevio.tools.HashUtils;
import com.renvevio.tools.HtmlImageGetter;
import com.renvevio.tools.PointsReporter;
import com.renvevio.tools.SharedPrefsManager;
import com.renvevio.tools.views.CustomListView;
import com.renvevio.usercenter.CreditsSoapClient;
import com.renvevio.usercenter.LoginActivity;
import com.renvevio.usercenter.UserCenterService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import net.tsz.afinal.FinalBitmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PBTechDetailActivity extends FragmentActivity implements LoginActivity.LoginCallback {
    /**
     * Message codes for uiHandler. Worker threads report through these codes, with the new page
     * list as the message object for MSG_MORE_LOADED, and the handler does the view work on the
     * main thread.
     */
    private static final int MSG_POST_FAILED = 7;
    private static final int MSG_POST_OK = 8;
    private static final int MSG_ACTION_FAILED = 9;
    private static final int MSG_DETAIL_LOADED = 14;
    private static final int MSG_NETWORK_ERROR = 13;
    private static final int MSG_ADAPTER_CREATE = 21;
    private static final int MSG_SHARE_POINTS = 22;
    private static final int MSG_LOGIN_DONE = 23;
    private static final int MSG_DETAIL_ERROR = 24;
    private static final int MSG_LIST_FAILED = 15;
    private static final int MSG_LIST_LOADED = 16;
    private static final int MSG_NO_DISCUSS = 17;
    private static final int MSG_MORE_FAILED = 18;
    private static final int MSG_MORE_LOADED = 19;
    private static final int MSG_NO_MORE = 20;
	
	/**
	 * Page name passed to MobclickAgent in both onResume and onPause, so each page start has a
	 * matching page end.
	 */
	private String logTag = PBTechDetailActivity.class.getSimpleName(); 
	private Context context;
    //loading View
    private RelativeLayout loadingContainer, noDataContainer;
    private TextView tipMainText, tipSubText;
    private Button retryButton, commentButton;
    TextView titleView, typeView, likeCountView, discussCountView, followText, commentText;
    ImageView followIcon, followedIcon;
    LinearLayout guanzhuLayout, bottomCommentLayout, noAnswerLayout, detailLayout;
    MenuItem shareMenuItem;

    private Html.ImageGetter imageGetter;
    private FinalBitmap imageLoader;
    CustomListView discussList;
    DiscussAdapter discussAdapter;
    View discussTitleView;

    /**
     * userId stays 0 until setupListView finds a stored login or onLoginSuccess sets it, and 0 is
     * treated as logged out. problemId 0 means no usable problem, and sortOrder is passed
     * unchanged to every detail fetch.
     */
    private int userId = 0, problemId = 0, sharePoints, sortOrder;
    /**
     * userPrefs ("UserInfo") holds user_sp, which names the per-user file that userDataPrefs
     * opens; userDataPrefs stays null while user_sp is 0, and deletedPrefs is assigned only after
     * a login.
     */
    public SharedPreferences userPrefs;
    public SharedPreferences userDataPrefs;
    public SharedPreferences deletedPrefs;
    /**
     * Shared between threads: loadProblemDetail replaces it on a worker thread, while the handler
     * appends posted and paged items on the main thread and gives the same list to the adapter.
     */
    List<ProblemDiscussModel> discussItems;
    /**
     * Local model of the discussion being posted, filled before the request so the handler can
     * append it once the server returns an id.
     */
    ProblemDiscussModel pendingDiscuss;
    ProblemDetailModel problemDetail;
    String detailHtml;
    Dialog_Login_Fragment loginDialog;
    int commentCount ,shareCount;
    Boolean isLoaded = false;
    //============分页==================
    private int currentPage = 1, pageSize = 10;
    /**
     * Platforms picked on the comment screen; a non-empty list makes a successful post continue
     * into shareDiscussChosen. The result intent can make it null, which shareDiscussChosen
     * accepts.
     */
    private ArrayList<String> sharePlatforms = new ArrayList<String>();
    private DisplayMetrics displayMetrics = new DisplayMetrics();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContext.getInstance().registerActivity(this);
        setContentView(R.layout.pro_detail);
        context = this;
        initViews();
        Intent intent = getIntent();
        // pdid is the normal entry; when noinfoid is present the notice extras below override it.
        problemId = intent.getIntExtra("pdid", 0);
        sortOrder = intent.getIntExtra("order", 0);
        String noId = intent.getStringExtra("noid"),
            notypeId = intent.getStringExtra("notype"),
            noInfoId = intent.getStringExtra("noinfoid"),
            noUserId = intent.getStringExtra("userid");
        // Opened from a notice: all four extras must parse as ints. Notice type 6 maps to read
        // status 0 and any other type to 1, e.g. notype "6" sends 0 and "3" sends 1. A missing or
        // non-numeric value makes parseInt throw, and problemId is reset to 0 even if noinfoid
        // itself parsed.
        if(noInfoId != null && !noInfoId.equals("")) {
            try {
                problemId = Integer.parseInt(noInfoId);
                int inId = Integer.parseInt(noId);
                int curTypeId = Integer.parseInt(notypeId);
                int uId = Integer.parseInt(noUserId);
                if(curTypeId == 6) curTypeId = 0;
                else curTypeId = 1;
                syncProblemStatus(inId, uId, curTypeId);
            } catch (Exception ce) {
                problemId = 0;
            }
        }
        // Without a problem id nothing is wired or loaded: the list gets no adapter and userId
        // stays 0.
        if(problemId != 0) {
            setupListView();
            loadProblemDetail(problemId);
        } else{
            Toast.makeText(this, "", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Builds the static parts before any data arrives: up navigation, two list headers (question
     * body, then the discussion title bar) and the two entry points to the comment screen. Loading
     * more is off here; MSG_LIST_LOADED turns it on after the first page.
     */
    private void initViews() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        loadingContainer = (RelativeLayout) findViewById(R.id.loading_container);
        noDataContainer = (RelativeLayout) findViewById(R.id.nodata_container);
        discussList = (CustomListView)  findViewById(R.id.list_discuss);
        discussList.setCanRefresh(false);
        discussList.setCanLoadMore(false);
        discussList.setAutoLoadMore(false);
        // The question header is added first, so it sits above the title bar; both headers shift
        // adapter positions, which the item click handler subtracts.
        View view = LayoutInflater.from(context).inflate(R.layout.pro_detail_item, null);
        bindHeaderViews(view);
        discussList.addHeaderView(view);
        discussTitleView = LayoutInflater.from(this).inflate(R.layout.problem_detail_discuss_titlebar, null);
        // This reassigns discussCountView after bindHeaderViews set it from the question header,
        // so count updates land in the title bar's TextView.
        discussCountView = (TextView) discussTitleView.findViewById(R.id.tv_pro_detail_disnum);
        if (discussTitleView != null)
            discussList.addHeaderView(discussTitleView, Boolean.valueOf(false), false);
        bottomCommentLayout = (LinearLayout) findViewById(R.id.ll_bottom_comment);
        noAnswerLayout = (LinearLayout) findViewById(R.id.ll_no_answer);
        commentText = (TextView) findViewById(R.id.tv_pro_detail_comment);
        // Request code 1 routes the result to onActivityResult, which posts the text as a
        // top-level discussion since no parentid is sent. problemDetail must be loaded here
        // because its text is passed as the title.
        commentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userId == 0) {
                    showLoginDialog();
                    return;
                }
                Intent intent = new Intent(context, ProductCommentActivity.class);
                intent.putExtra("title", problemDetail.getPbString());
                intent.putExtra("pdid", problemId);
                intent.putExtra("uid", userId);
                startActivityForResult(intent, 1);
                ((Activity) context).overridePendingTransition(R.anim.activity_up_open, 0);
            }
        });
        commentButton = (Button) findViewById(R.id.btn_comment);
        // Same flow as the text entry above; the button and the text both open the comment screen
        // for a top-level discussion.
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userId == 0) {
                    showLoginDialog();
                    return;
                }
                Intent intent = new Intent(context, ProductCommentActivity.class);
                intent.putExtra("title", problemDetail.getPbString());
                intent.putExtra("pdid", problemId);
                intent.putExtra("uid", userId);
                startActivityForResult(intent, 1);
                ((Activity) context).overridePendingTransition(R.anim.activity_up_open, 0);
            }
        });
    }
    /**
     * Looks up the question header's views and keeps them in fields for MSG_DETAIL_LOADED to fill;
     * the detail block starts hidden.
     */
    private void bindHeaderViews(View view) {
        titleView = (TextView) view.findViewById(R.id.tv_pro_detail_title);
        typeView = (TextView) view.findViewById(R.id.tv_pro_detail_type);
        detailLayout = (LinearLayout) view.findViewById(R.id.ll_detail_view);
        detailLayout.setVisibility(View.GONE);
        likeCountView = (TextView) view.findViewById(R.id.tv_pro_detail_like);
        discussCountView = (TextView) view.findViewById(R.id.tv_pro_detail_disnum);
        followText = (TextView) view.findViewById(R.id.tv_pro_detail_guanzhu);
        followedIcon = (ImageView) view.findViewById(R.id.iv_pro_detail_followed);
        followIcon = (ImageView) view.findViewById(R.id.iv_pro_detail_follow);
        guanzhuLayout = (LinearLayout) view.findViewById(R.id.ll_pro_guanzhu);
        // A tap on the follow area flips the favourite state through toggleFavorite.
        guanzhuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFavorite();
            }
        });
    }
    /**
     * Loads the stored user, binds an adapter and attaches paging and click listeners. onCreate
     * runs it before loadProblemDetail, so userId is known when the first fetch is sent.
     */
    private void setupListView() {
        imageLoader = FinalBitmap.create(context);
        userPrefs = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        int userSp  = userPrefs.getInt("user_sp", 0);
        if (userSp != 0) {
            // Per-user preferences live in a file named after user_sp, e.g. user_sp 57 opens file
            // "57", and userId comes from its uid key.
            userDataPrefs = getSharedPreferences(String.valueOf(userSp), Context.MODE_PRIVATE);
            userId = userDataPrefs.getInt("uid", 0);
        }
        // discussItems is still null at this point, so the adapter starts with its own empty list
        // until MSG_LIST_LOADED gives it the fetched one.
        discussAdapter = new DiscussAdapter(context, discussItems);
        discussList.setAdapter(discussAdapter);
        discussList.setOnLoadListener(new CustomListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // The page counter advances before the request; MSG_MORE_FAILED steps it back so
                // the next scroll asks for the same page again.
                currentPage += 1;
                loadDiscussPage(currentPage, pageSize, problemId);
            }
        });
        discussList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("watch", "" + position);
                // Positions include the two header views, so with 2 headers a tap at position 2
                // maps to discussItems index 0; taps outside the list range, such as on the
                // footer, are ignored.
                int checkIndex = position - discussList.getHeaderViewsCount();
                Log.d("watch", "" + checkIndex);
                // header and footer rows have no discuss item
                if (discussItems == null || checkIndex < 0 || checkIndex >= discussItems.size()) return;
                // Each tap builds a new action dialog bound to the tapped row's view and its
                // model.
                DiscussActionDialog sDialog = new DiscussActionDialog(view, discussItems.get(checkIndex));
                sDialog.show4();
            }
        });
    }
    /**
     * Fetches page 1 of the problem and its discussions on a worker thread and reports with a
     * fixed sequence: first detail loaded or detail error, then the list messages. The retry
     * button also calls it, so paging is reset to page 1 of 10.
     */
    public void loadProblemDetail(final int problemId) {
        currentPage = 1; pageSize = 10;
        final Thread pt = new Thread() {
            @Override
            public void run() {
                // Looper.prepare lets a Toast be created on this worker thread when the fetch
                // throws.
                Looper.prepare();
                ProblemBankClient pbs = new ProblemBankClient(context);
                // Reset before the fetch, so a thrown fetch leaves an empty list and the screen
                // shows the no-discussion state rather than a list failure.
                discussItems = new ArrayList<>();
                try{
                    problemDetail = fetchDetail(pbs, currentPage, pageSize, problemId, userId, sortOrder);
                    discussItems = problemDetail.getProblemdiscusslist();
                } catch (Exception ce) {
                    Toast.makeText(PBTechDetailActivity.this, "" + ce.toString(), Toast.LENGTH_LONG).show();
                }
                // The detail counts as loaded only when the model and its question text are both
                // present; a model with null text goes to MSG_DETAIL_ERROR. Messages sent from one
                // thread reach the handler in send order, so the header is filled before the list.
                if (problemDetail != null && problemDetail.getPbString() != null) uiHandler.sendEmptyMessage(MSG_DETAIL_LOADED);
                else uiHandler.sendEmptyMessage(MSG_DETAIL_ERROR);
                if (discussItems != null) {
                    if (discussItems.size() <= 0) {
                        uiHandler.sendEmptyMessage(MSG_NO_DISCUSS);
                    } else{
                        // A first page shorter than pageSize, e.g. 7 of 10, sends
                        // MSG_ADAPTER_CREATE, which rebinds the adapter and marks the end of data,
                        // and MSG_LIST_LOADED follows it. A full page of 10 sends only
                        // MSG_LIST_LOADED, and a null list sends MSG_LIST_FAILED.
                        if(discussItems.size() < pageSize) {
                            uiHandler.sendEmptyMessage(MSG_ADAPTER_CREATE);
                        }
                        uiHandler.sendEmptyMessage(MSG_LIST_LOADED);
                    }
                } else uiHandler.sendEmptyMessage(MSG_LIST_FAILED);
            }
        };
        pt.start();
    }
    /** One page of the problem and its discussions; ProductDetailActivity loads a 精选 problem. */
    protected ProblemDetailModel fetchDetail(ProblemBankClient pbs, int page, int size, int pdid, int uid, int order) throws InterruptedException {
        // Both the first load and paging fetch through here, so a subclass override changes both.
        return pbs.getProblemDetailInfo(page, size, pdid, uid, order);
    }
    /**
     * Fetches one later page with the same sort order and sends the new items as the message
     * object. An empty page ends paging with MSG_NO_MORE; a null list, including after a thrown
     * fetch, gives MSG_MORE_FAILED.
     */
    public void loadDiscussPage(final int curPage, final int length, final int problemId) {
        final Thread pt = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                ProblemBankClient pbs = new ProblemBankClient(context);
                List<ProblemDiscussModel> discusList = null;
                ProblemDetailModel pModel = new ProblemDetailModel();
                try{
                    pModel = fetchDetail(pbs, curPage, length, problemId, userId, sortOrder);
                    discusList = pModel.getProblemdiscusslist();
                } catch (Exception ce) {
                    Toast.makeText(PBTechDetailActivity.this, "" + ce.toString(), Toast.LENGTH_LONG).show();
                }
                if (discusList != null) {
                    if (discusList.size() > 0) {
                        uiHandler.obtainMessage(MSG_MORE_LOADED, discusList).sendToTarget();
                    } else uiHandler.sendEmptyMessage(MSG_NO_MORE);
                } else uiHandler.sendEmptyMessage(MSG_MORE_FAILED);
            }
        };
        pt.start();
    }
    /**
     * Builds the new discussion locally from the text, the current time and the name and avatar in
     * userDataPrefs, then sends it on a worker thread. A non-zero id from the server marks
     * success: the id goes onto the local model, sharing runs if platforms were picked, and
     * MSG_POST_OK appends the model. Zero, also after a thrown call, sends MSG_POST_FAILED.
     * Requires userDataPrefs, which is set only when a stored login exists.
     */
    public void postDiscuss(final int problemId, final int userId, final int parentId, final String discussDetail) {
        pendingDiscuss = new ProblemDiscussModel();
        pendingDiscuss.setPainfoString(discussDetail);
        pendingDiscuss.setPubtimeString(DateUtils.getNowDateTime());
        String userFace = userDataPrefs.getString("uface", ""),
                curUName = userDataPrefs.getString("uname", "");
        pendingDiscuss.setUsimgString(userFace);
        pendingDiscuss.setUserid(userId);
        pendingDiscuss.setUsernameString(curUName);
        final Thread pt = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                ProblemBankClient pbs = new ProblemBankClient(context);
                int nId = 0;
                try{
                    nId = pbs.addProblemDiscuss(problemId, userId, parentId, discussDetail);
                } catch (Exception ce) {
                    Toast.makeText(PBTechDetailActivity.this, "" + ce.toString(), Toast.LENGTH_LONG).show();
                }
                if (nId != 0) {
                    pendingDiscuss.setProdiscussid(nId);
                    shareDiscussChosen(nId, discussDetail);
                    uiHandler.sendEmptyMessage(MSG_POST_OK);
                } else uiHandler.sendEmptyMessage(MSG_POST_FAILED);
            }
        };
        pt.start();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.recommend_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation returns the favourite flag, and the single discussion when exactly one
            // is loaded, so the caller can refresh its row. Here the result is set only when the
            // discussion list is non-null, unlike onBackPressed.
            case android.R.id.home:
                if (problemDetail != null) {
                    Intent intent = new Intent();
                    intent.putExtra("",
                            problemDetail.getIfFav());
                    if(problemDetail.getProblemdiscusslist() != null) {
                        if (problemDetail.getProblemdiscusslist().size() == 1) {
                            intent.putExtra("discuss", (Serializable) problemDetail.getProblemdiscusslist().get(0));
                        }
                        setResult(RESULT_OK, intent);
                    }
                }
                finish();
                break;
            case R.id.recommend_detail_share:
                String shareStr = getString(R.string.dis_share);
                // The link opens page 1 with length 1 for this problem; e.g. problemId 42 appends
                // ?pdid=42&page=1&length=1 to the dis_share base string.
                shareStr = shareStr + "?pdid=" + problemId + "&page=" + 1 + "&length=" + 1;
                if (problemId != 0) {
                    // The key is the MD5 digest of the id followed by "ypb", upper-cased, e.g. the
                    // digest of "42ypb" for problem 42; with problemId 0 no key is added.
                    String key = HashUtils.digest("MD5", Integer.toString(problemId) + "ypb"),
                            encryptKey = key.toUpperCase();
                    shareStr += "&key=" + encryptKey;
                }
                // Needs the loaded problem for the title and uses the question as plain text for
                // the description; before the load finishes the tap shares nothing.
                if (problemDetail != null)
                    shareWebLink(shareStr, AppContext.randomSalaryText() + problemDetail.getCoNameString() + problemDetail.getProType() + AppContext.randomDeleteTipText(), ""+ Html.fromHtml(problemDetail.getPbString()));
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Flips the favourite state at once in the UI: the local InterviewStore record and icons
     * change immediately, and a worker thread makes the server call and then writes the new ifFav
     * into the model. Any ifFav above 0 counts as favourited. Requires problemDetail to be loaded,
     * since the analytics event reads its text before the login check.
     */
    private void toggleFavorite() {
        // The analytics title is the first 10 characters of the question, or the whole text when
        // shorter, e.g. a 6-character question is sent whole.
        trackEvent("do_problem_favorite", problemDetail.getPbString().substring(0, Math.min(10, problemDetail.getPbString().length())));
		if(userId == 0) {
			showLoginDialog();
			return;
		}
        if (problemDetail.getIfFav() > 0) {
            InterviewStore.deleteFavorite(context, problemId, userId, "");
            followedIcon.setVisibility(View.GONE);
            followIcon.setVisibility(View.VISIBLE);
            followText.setText("");
            final Thread cThread = new Thread() {
                @Override
                public void run() {
                    UserCenterService utc = new UserCenterService(context);
                    try{
                        utc.deleteFavoriteByUid(1, userId, problemId);
                    } catch (InterruptedException ce) {
                        ce.printStackTrace();
                    }
                    // The model flag is written after the server call returns, and also when the
                    // call was interrupted.
                    problemDetail.setIfFav(0);
                }
            };
            cThread.start();
        } else{
            InterviewStore.saveFavorite(context, problemId, userId,"");
            AppContext.reportEventWithIds(context, "", problemId, userId);
            // The tips dialog opens unless the firstfav flag is 1; this method does not set that
            // flag.
            int firstFav = SharedPrefsManager.getInstance().getInt2(context, "firstfav");
            if (firstFav != 1) {
                new FavoriteSuccessDialog(context).showDialog();
            }
            followedIcon.setVisibility(View.VISIBLE);
            followIcon.setVisibility(View.GONE);
            followText.setText("");
            final Thread cThread = new Thread() {
                @Override
                public void run() {
                    UserCenterService utc = new UserCenterService(context);
                    try{
                        utc.addFavorite(1, userId, problemId, 0);
                    } catch (InterruptedException ce) {
                        ce.printStackTrace();
                    }
                    problemDetail.setIfFav(1);
                }
            };
            cThread.start();
        }
    }
    /**
     * Shows the login fragment with this activity as its callback, so a successful login reaches
     * onLoginSuccess; the action that asked for the login is not repeated afterwards.
     */
    private void showLoginDialog() {
        loginDialog = new Dialog_Login_Fragment();
        loginDialog.setLoginCallback(this);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        loginDialog.show(ft, "");
    }
    /**
     * Stores the new id at once and leaves the dialog and preference work to the main thread
     * through MSG_LOGIN_DONE.
     */
    @Override
    public void onLoginSuccess(int userId, String userName) {
        this.userId = userId;
        uiHandler.sendEmptyMessage(MSG_LOGIN_DONE);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // 点评界面
                if (resultCode == RESULT_OK) {
                    // 更新回复Model，更新adapter
                    final int parentId = data.getIntExtra("parentid", 0);
                    sharePlatforms = data.getStringArrayListExtra("platform");
                    postDiscuss(problemId, userId, parentId, data.getStringExtra("comment"));
                }
                break;
        }
    }
    /**
     * Asks the credits service for the share reward; a non-zero amount is shown through
     * MSG_SHARE_POINTS, and today's date is stored under lastShare in the user's preferences. A
     * thrown call leaves sharePoints unchanged.
     */
    private void checkShareReward() {
        final Thread learnPoints = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                CreditsSoapClient getCredit = new CreditsSoapClient(context);
                try{
                    sharePoints = getCredit.changeUserCredits(userId, 2);
                } catch (Exception gce) {

                }
                if (sharePoints != 0) {
                    uiHandler.sendEmptyMessage(MSG_SHARE_POINTS);
                    SharedPreferences.Editor sEditor = userDataPrefs.edit();
                    sEditor.putString("lastShare", DateUtils.getNowDate());
                    sEditor.commit();
                }
            }
        };
        learnPoints.start();
    }
    /**
     * Sends this user's like for the discussion to the server on a worker thread; the reply is
     * only printed.
     */
    private void logProblemView(final int prodiscussid) {
        final Thread sThread = new Thread() {
            @Override
            public void run() {
                ProblemBankClient pbc = new ProblemBankClient(context);
                String viewResult = pbc.addProblemDiscussLikeV2(userId, prodiscussid);
                System.out.println("" + viewResult);
            }
        };
        sThread.start();
    }
    /**
     * Removes this user's like for the discussion on the server on a worker thread; the reply is
     * only printed.
     */
    private void logProblemAction(final int prodiscussid) {
        final Thread sThread = new Thread() {
            @Override
            public void run() {
                ProblemBankClient pbc = new ProblemBankClient(context);
                String viewResult = pbc.deleteProblemDiscussLikeV2(userId, prodiscussid);
                System.out.println("" + viewResult);
            }
        };
        sThread.start();
    }
    /**
     * Shares a just-posted discussion only when the comment screen returned at least one platform;
     * null or empty means no share.
     */
    public  void shareDiscussChosen(int prodiscussId, String discussDetail) {
        if(sharePlatforms == null || sharePlatforms.size() == 0) return;
        shareDiscussFull(prodiscussId, discussDetail);
    }

    /**
     * Builds the link for one discussion with page 1, length 1, userid 0 and the discussion id,
     * and uses the discussion's plain text as the description. Needs problemDetail for the title.
     */
    private void shareDiscussLink(int prodiscussId, String discussDetail) {
        String shareStr = getString(R.string.dis_share);
        shareStr = shareStr + "?pdid=" + problemId + "&page=" + 1 + "&length=" + 1 + "&userid=" + 0 + "&prodiscussid=" + prodiscussId;
        shareWebLink(shareStr, AppContext.randomSalaryText() + problemDetail.getCoNameString() + problemDetail.getProType() + AppContext.randomDeleteTipText(), ""+ Html.fromHtml(discussDetail));
    }

    // 微信分享
    private void shareWebLink(String shareUrl, String title, String info) {
        // Descriptions longer than 15 characters are cut, e.g. a 40-character text becomes its
        // first 15 characters plus the ellipsis; a text of exactly 15 stays whole.
        if (info.length() > 15) {
            info = info.substring(0, 15) + "……";
        }
        UMImage image = new UMImage((Activity)context, R.drawable.yingpinbao);
        UMWeb shareInfo = new UMWeb(shareUrl);
        shareInfo.setTitle(title);
        shareInfo.setThumb(image);  //缩略图
        shareInfo.setDescription(info);
        // The share panel offers the three SHARE_MEDIA targets listed, and shareListener receives
        // the outcome.
        new ShareAction((Activity)context).withMedia(shareInfo)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ).setCallback(shareListener)
                .open();
    }
    /**
     * Builds the discussion link and a title of company, recruiting season and question text, then
     * passes them with the discussion's plain text to trimSummary.
     */
    private void shareDiscussFull(int prodiscussId, String discussDetail) {
        String shareStr = getString(R.string.dis_share);
        shareStr = shareStr + "?pdid=" + problemId + "&page=" + 1 + "&length=" + 1 + "&userid=" + 0 + "&prodiscussid=" + prodiscussId;
        trimSummary(shareStr, problemDetail.getCoNameString() + " " + DateUtils.getRecruitSeason(problemDetail.getAttendDateString()) + "真题的讨论：" + Html.fromHtml(problemDetail.getPbString()), ""+ Html.fromHtml(discussDetail));
    }
    private void trimSummary(String shareManner, String title, String url) {
        if (url.length() > 30) {
            url = url.substring(0,30) + "……";
        }
    }
    /**
     * Whenever the problem has loaded, returns the favourite flag, and the single discussion when
     * exactly one is loaded; without a loaded problem no result is set before the activity closes.
     */
    @Override
    public void onBackPressed() {
        if (problemDetail != null) {
            Intent intent = new Intent();
            intent.putExtra("",
                    problemDetail.getIfFav());
            if(problemDetail.getProblemdiscusslist() != null) {
                if (problemDetail.getProblemdiscusslist().size() == 1) {
                    intent.putExtra("discuss", (Serializable) problemDetail.getProblemdiscusslist().get(0));
                }
            }
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }
    /**
     * Created during construction on the main thread, so its messages are handled there; this is
     * where worker results reach views and the shared discussion list.
     */
    @SuppressLint("HandlerLeak")
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Awards points through PointsReporter with code 25, appends the locally built
                // discussion and shows the comment bar. The count shown is the loaded discussnum
                // plus one, e.g. 4 becomes 5.
                case MSG_POST_OK:
                    new PointsReporter(context, userId, 25);
                    if (pendingDiscuss != null) {
                        discussItems.add(pendingDiscuss);
                        discussCountView.setText(problemDetail.getDiscussnum() + 1 + "");
                        noAnswerLayout.setVisibility(View.GONE);
                        bottomCommentLayout.setVisibility(View.VISIBLE);
                        if (discussAdapter != null) {
                            discussAdapter.discusses = discussItems;
                            discussAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case MSG_SHARE_POINTS:
                    Toast.makeText(context, "今日分享 积分  +" + sharePoints, Toast.LENGTH_LONG).show();
                    break;
                // Reloads the preference handles for the new login so later posts can read the
                // user's name and avatar; no like or comment is sent from here.
                case MSG_LOGIN_DONE:
                    if(loginDialog != null) loginDialog.dismiss();
                    // retry like/comment
                    if (userId != 0) {
                        userPrefs = context.getSharedPreferences("UserInfo",
                                Context.MODE_PRIVATE);
                        int uSp = userPrefs.getInt("user_sp", 0);
                        deletedPrefs = context.getSharedPreferences("DelPD",
                                Context.MODE_PRIVATE);
                        if (uSp != 0)
                            userDataPrefs = context.getSharedPreferences(
                                    String.valueOf(uSp), Context.MODE_PRIVATE);
                    }
                    break;
                // Replaces the list with the error panel and a retry button. The tip views are
                // looked up on first use and kept in fields, and retry shows the loading panel
                // again and reloads from page 1.
                case MSG_NETWORK_ERROR:
                    if (discussList != null) {
                        discussList.setVisibility(View.GONE);
                    }
                    if (loadingContainer != null) {
                        loadingContainer.setVisibility(View.GONE);
                    }
                    if (noDataContainer != null) {
                        noDataContainer.setVisibility(View.VISIBLE);
                    }
                    if (tipMainText == null) {
                        tipMainText = (TextView) findViewById(R.id.txt_main_tip);
                    }
                    if (tipSubText == null) {
                        tipSubText = (TextView)  findViewById(R.id.txt_sun_tip);
                    }
                    if(retryButton == null) {
                        retryButton = (Button) findViewById(R.id.btn_try_again);
                    }
                    if(tipMainText != null) tipMainText.setText("网速不大给力，好东西总要郑重点出场");
                    if(tipSubText != null) tipSubText.setVisibility(View.GONE);
                    if(retryButton != null) {
                        retryButton.setVisibility(View.VISIBLE);
                        retryButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (loadingContainer != null) {
                                    loadingContainer.setVisibility(View.VISIBLE);
                                }
                                if (noDataContainer != null) {
                                    noDataContainer.setVisibility(View.GONE);
                                }
                                loadProblemDetail(problemId);
                            }
                        });
                    }
                    break;
                case MSG_POST_FAILED:
                    Toast.makeText(PBTechDetailActivity.this, "", Toast.LENGTH_LONG).show();
                    break;
                // Binds a fresh adapter to the current list and marks the end of data, used when
                // the first page is shorter than pageSize.
                case MSG_ADAPTER_CREATE:
                    discussAdapter = new DiscussAdapter(context, discussItems);
                    discussList.setAdapter(discussAdapter);
                    discussList.setCanLoadMore(false);
                    discussList.onNoMoreData();
                    break;
                case MSG_ACTION_FAILED:
                    Toast.makeText(PBTechDetailActivity.this, "", Toast.LENGTH_LONG).show();
                    break;
                case MSG_LIST_FAILED:
                    Toast.makeText(PBTechDetailActivity.this, "", Toast.LENGTH_LONG).show();
                    break;
                // Nothing came back, so loading more stops; currentPage keeps the advanced value.
                case MSG_NO_MORE:
                    discussList.onLoadMoreComplete();
                    discussList.setAutoLoadMore(false);
                    discussList.onNoMoreData();
                    break;
                // Fills the question header. Text with an <img tag goes through an HtmlImageGetter
                // bound to titleView so its images can load into it; other text is parsed as HTML
                // alone. The type line shows company, recruiting season and type when an attend
                // date exists, otherwise the company alone.
                case MSG_DETAIL_LOADED:
                    trackEvent("see_problem_detail", problemDetail.getPbString().substring(0, Math.min(10, problemDetail.getPbString().length())));
                    detailHtml = problemDetail.getPbString();
                    if(detailHtml.contains("<img")) {
                        HtmlImageGetter imageGetter = new HtmlImageGetter(context, titleView);
                        titleView.setText(Html.fromHtml(detailHtml, imageGetter, null));
                    }
                    else {
                        titleView.setText(Html.fromHtml(detailHtml));
                    }
                    if(problemDetail.getAttendDateString() != null) typeView.setText(problemDetail.getCoNameString() + "  " + DateUtils.getRecruitSeason(problemDetail.getAttendDateString()) + " " + problemDetail.getProType());
                    else typeView.setText(problemDetail.getCoNameString());
                    likeCountView.setText("" + problemDetail.getLike());
                    discussCountView.setText(problemDetail.getDiscussnum() + "");
                    // Only an ifFav of exactly 1 shows the followed icon; any other value shows
                    // the follow icon.
                    if(problemDetail.getIfFav() == 1) {
                        followText.setText("");
                        followedIcon.setVisibility(View.VISIBLE);
                        followIcon.setVisibility(View.GONE);
                    }
                    else {
                        followText.setText("");
                        followIcon.setVisibility(View.VISIBLE);
                        followedIcon.setVisibility(View.GONE);
                    }
                    if (loadingContainer != null) {
                        loadingContainer.setVisibility(View.GONE);
                    }
                    if (noDataContainer != null) {
                        noDataContainer.setVisibility(View.GONE);
                    }
                    bottomCommentLayout.setVisibility(View.VISIBLE);
                    break;
                // Shows the error panel without a retry button, with the sub tip made visible
                // instead.
                case MSG_DETAIL_ERROR:
                    if (loadingContainer != null) {
                        loadingContainer.setVisibility(View.GONE);
                    }
                    if (noDataContainer != null) {
                        noDataContainer.setVisibility(View.VISIBLE);
                    }
                    if (tipMainText == null) {
                        tipMainText = (TextView) findViewById(R.id.txt_main_tip);
                    }
                    if (tipSubText == null) {
                        tipSubText = (TextView)  findViewById(R.id.txt_sun_tip);
                    }
                    if(retryButton == null) {
                        retryButton = (Button) findViewById(R.id.btn_try_again);
                    }
                    if(tipMainText != null) tipMainText.setText("");
                    if(tipSubText != null) {
                        tipSubText.setVisibility(View.VISIBLE);
                        tipSubText.setText("请尝试退出页面后重新进入！");
                    }
                    if(retryButton != null) retryButton.setVisibility(View.GONE);
                    break;
                // Points the adapter at the fetched list, then calls
                // setCanLoadMoreWithNoText(true) and enables automatic loading; for a short first
                // page this runs right after MSG_ADAPTER_CREATE.
                case MSG_LIST_LOADED:
                    if (discussAdapter != null) {
                        discussAdapter.discusses = discussItems;
                        discussAdapter.notifyDataSetChanged();
                    }
                    discussList.setCanLoadMoreWithNoText(true);
                    discussList.setAutoLoadMore(true);
                    break;
                // Appends the page carried in msg.obj to the same list the adapter holds, then
                // ends the list's loading state.
                case MSG_MORE_LOADED:
                    discussItems.addAll((List<ProblemDiscussModel>) msg.obj);
                    if (discussAdapter != null) {
                        discussAdapter.discusses = discussItems;
                        discussAdapter.notifyDataSetChanged();
                    }
                    discussList.onLoadMoreComplete();
                    break;
                // Steps currentPage back, e.g. from 3 to 2, so the next load asks for page 3
                // again.
                case MSG_MORE_FAILED:
                    currentPage -= 1;
                    discussList.onLoadMoreComplete();
                    Toast.makeText(PBTechDetailActivity.this, "",
                            Toast.LENGTH_LONG).show();
                    break;
                // An empty first page replaces the comment bar with the no-answer panel.
                case MSG_NO_DISCUSS:
                    noAnswerLayout.setVisibility(View.VISIBLE);
                    bottomCommentLayout.setVisibility(View.GONE);
                    break;
                default:
                    break;

            }
        }

    };
    // 社会化分享
    private UMShareListener shareListener = new UMShareListener() {
        // A completed share awards points through PointsReporter with code 14, but only for a
        // logged-in user.
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText((Activity) context,  "" , Toast.LENGTH_LONG).show();
            if (userId != 0) {
                new PointsReporter(context, userId, 14);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText((Activity) context,  "" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText((Activity) context,  "", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }
    };
    /**
     * Reports the notice's read status to the user center on a worker thread; nothing waits for
     * it, and a failure only shows a Toast.
     */
    private void syncProblemStatus(final int inId, final int uId, final int status) {
        final Thread cThread = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                UserCenterService um = new UserCenterService(context);
                try{
                    um.updateNoticeReadStatus(inId, uId, status);
                } catch (Exception e1) {
                    Toast.makeText(context, "" + e1.toString(), Toast.LENGTH_LONG).show();
                }
            }
        };
        cThread.start();
    }
    /**
     * Action dialog for one tapped discussion: like or unlike, reply, or share. It keeps the
     * tapped row's view so a like change shows on that row directly, and it edits the same model
     * object the adapter renders, so a later rebind shows the same count.
     */
    class DiscussActionDialog {
        private AlertDialog dialog;
        private View anchorView;
        private ProblemDiscussModel discuss;
        public  DiscussActionDialog(View view, ProblemDiscussModel problemTech ) {
            anchorView = view;
            discuss = problemTech;
            dialog = new AlertDialog.Builder(context).setView(buildView()).create();
            // 点外部消失
            dialog.setCanceledOnTouchOutside(true);
        }

        /**
         * 显示弹出框
         */
        public void show4() {
            dialog.show();
        }

        public void dismiss(){
            dialog.dismiss();
        }

        public   View buildView() {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.pro_detail_sdialog, null);
            TextView praise = (TextView) view
                    .findViewById(R.id.tv_pro_praise);
            TextView comment = (TextView) view
                    .findViewById(R.id.tv_pro_comment);
            TextView share = (TextView) view
                    .findViewById(R.id.tv_pro_share);
            // The liked state is read once when the dialog is built, so the praise action toggles
            // from the state at opening time.
            final boolean liked = InterviewStore.isLiked(context, discuss.getProdiscussid(), userId, "");
            if(liked) praise.setText("");
            praise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // 点赞
                    dialog.dismiss();
                    if(userId == 0) {
                        showLoginDialog();
                        return;
                    }
                    ImageView checkFlag = (ImageView) anchorView
                            .findViewById(R.id.iv_pro_dis_unpraise);
                    ImageView checkFlagTrue = (ImageView) anchorView
                            .findViewById(R.id.iv_pro_dis_praised);
                    TextView praiseText = (TextView) anchorView.findViewById(R.id.tv_pro_dis_praise);
                    // Unlike: removes the local record, swaps the row's icons, lowers the model's
                    // count by one and tells the server, e.g. 5 likes become 4.
                    if(liked) {
                        InterviewStore.deleteLike(context, discuss.getProdiscussid(), userId, "");
                        checkFlagTrue.setVisibility(View.GONE);
                        checkFlag.setVisibility(View.VISIBLE);
                        discuss.setLike(discuss.getLike() - 1);
                        praiseText.setText("" + discuss.getLike());
                        logProblemAction(discuss.getProdiscussid());
                    }
                    else {
                        // Like: the mirror steps, plus an analytics event with the first 10
                        // characters of the question and of the discussion.
                        InterviewStore.saveLike(context, discuss.getProdiscussid(), userId, "");
                        checkFlagTrue.setVisibility(View.VISIBLE);
                        checkFlag.setVisibility(View.GONE);
                        discuss.setLike(discuss.getLike() + 1);
                        praiseText.setText("" + discuss.getLike());
                        logProblemView(discuss.getProdiscussid());
                        trackDiscussEvent("do_problem_discuss_like", problemDetail.getPbString().substring(0, Math.min(10, problemDetail.getPbString().length())), discuss.getPainfoString().substring(0, Math.min(10, discuss.getPainfoString().length())));
                    }
                }
            });
            comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if(userId == 0) {
                        showLoginDialog();
                        return;
                    }
                    // A reply uses the same request code 1 and carries the discussion's text and
                    // author name; parentid is set from discuss.getUserid().
                    Intent intent = new Intent(context, ProductCommentActivity.class);
                    intent.putExtra("pdid", problemId);
                    intent.putExtra("title", discuss.getPainfoString());
                    intent.putExtra("uname", discuss.getUsernameString());
                    intent.putExtra("ucomment", discuss.getPainfoString());
                    intent.putExtra("parentid", discuss.getUserid());
                    intent.putExtra("uid", userId);
                    startActivityForResult(intent, 1);
                    ((Activity) context).overridePendingTransition(R.anim.activity_up_open, 0);
                }
            });
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if(userId == 0) {
                        showLoginDialog();
                        return;
                    }
                    // Shares a link to this one discussion through shareDiscussLink.
                    shareDiscussLink(discuss.getProdiscussid(), discuss.getPainfoString());
                }
            });
            return view;
        }
    }

    /**
     * Row view cache stored in each row's tag, so getView looks the views up only when it inflates
     * a new row.
     */
    public static class DiscussViewHolder {
        private TextView dateText, nameText, contentText, praiseCountText;
        private ImageView headerImage, levelIcon, praisedIcon, unpraiseIcon;
    }
    /**
     * Renders discusses, which the handler replaces with discussItems before each
     * notifyDataSetChanged; a null list passed in becomes an empty one so counting works before
     * data arrives.
     */
    private class DiscussAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        List<ProblemDiscussModel> discusses;
        public DiscussAdapter(Context context, List<ProblemDiscussModel> nasItems) {
            inflater = LayoutInflater.from(context);
            if (nasItems != null) {
                discusses = nasItems;
            } else {
                discusses = new ArrayList<>();
            }
        }
        @Override
        public int getCount() {
            return discusses.size();
        }
        @Override
        public Object getItem(int position) {
            return discusses.get(position);
        }
        @Override
        public long getItemId(int position) {
            System.out.println("getItemId = " + position);
            // Row ids are the positions themselves.
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DiscussViewHolder holder = null;
            if (getCount() == 0)
                return null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.pro_answer, null);
                holder = new DiscussViewHolder();
                holder.dateText = (TextView) convertView
                        .findViewById(R.id.tv_pro_dis_date);
                holder.nameText = (TextView) convertView
                        .findViewById(R.id.tv_pro_dis_name);
                holder.contentText = (TextView) convertView
                        .findViewById(R.id.tv_pro_dis_content);
                holder.headerImage = (ImageView) convertView
                        .findViewById(R.id.iv_pro_dis_header);
                holder.praiseCountText = (TextView) convertView.findViewById(R.id.tv_pro_dis_praise);
                holder.praisedIcon = (ImageView) convertView.findViewById(R.id.iv_pro_dis_praised);
                holder.unpraiseIcon = (ImageView) convertView.findViewById(R.id.iv_pro_dis_unpraise);
                holder.levelIcon = (ImageView) convertView.findViewById(R.id.iv_pro_dis_level);
                convertView.setTag(holder);
            } else {
                holder = (DiscussViewHolder) convertView
                        .getTag();
            }
            ProblemDiscussModel item = discusses.get(position);
            holder.dateText.setText(DateUtils.getTimeAgo(item.getPubtimeString()));
            holder.nameText.setText(item.getUsernameString());
            // A level-1 author shows the level badge; the first such row bound opens
            // TeacherIntroDialog and saves firstteachericon as 1, so the dialog does not open
            // again.
            if (item.getUserlevel() == 1) {
                holder.levelIcon.setVisibility(View.VISIBLE);
                int hasShown = SharedPrefsManager.getInstance().getInt2(context, "firstteachericon");
                if (hasShown != 1) {
                    new TeacherIntroDialog(context).show();
                    SharedPrefsManager.getInstance().saveInt(context, "firstteachericon", 1);
                }
            }
            else{
                holder.levelIcon.setVisibility(View.GONE);
            }
            if (!item.getPainfoString().contains("")) {
                holder.contentText.setText(item.getPainfoString());
            } else {
                holder.contentText.setText(Html.fromHtml(item.getPainfoString()));
            }
            holder.praiseCountText.setText("" + item.getLike());
            // The like icons follow the local InterviewStore record for this user, the same record
            // the action dialog writes.
            if (InterviewStore.isLiked(context,item.getProdiscussid(), userId, "")) {
                holder.praisedIcon.setVisibility(View.VISIBLE);
                holder.unpraiseIcon.setVisibility(View.GONE);
            }
            else{
                holder.praisedIcon.setVisibility(View.GONE);
                holder.unpraiseIcon.setVisibility(View.VISIBLE);
            }
            String imgUrl = item.getUsimgString();
            // 设置回复头像
            if (imgUrl != null && !imgUrl.equals("")) {
                imageLoader.display(holder.headerImage, imgUrl);
                holder.headerImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            } else {
                holder.headerImage.setImageResource(R.drawable.answer_tou);
            }
            return convertView;
        }

    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(logTag); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(logTag);
        MobclickAgent.onPause(this);
    }
    /**
     * Sends an analytics event with the problem id and the given title; callers pass at most the
     * first 10 characters of the question.
     */
    private void trackEvent(String key, String title) {
        Map<String, String> value = new HashMap();
        value.put("pdid", "" + problemId);
        value.put("pdtitle", title);
        AnalyticsReporter.reportEvent(context, key, value);
    }
    /**
     * Same as trackEvent, plus a short part of the discussion text under pddiscussinfo.
     */
    private void trackDiscussEvent(String key, String title, String dinfo) {
        Map<String, String> value = new HashMap();
        value.put("pdid", "" + problemId);
        value.put("pdtitle", title);
        value.put("pddiscussinfo", dinfo);
        AnalyticsReporter.reportEvent(context, key, value);
    }
};
