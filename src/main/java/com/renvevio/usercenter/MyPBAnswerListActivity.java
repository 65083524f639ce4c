/*
 * Lists the current user's discussed problems page by page: background threads fetch them from
 * UserCenterService, and an inner adapter draws them in a CustomListView. onCreate reads the user
 * id, inflates and wires the views, builds the adapter and starts loadFirstPage. Each loader
 * thread stores its result in the answers field and posts a message code. The handler then points
 * the adapter at answers, refreshes it, and switches between the loading, empty and error panels
 * on the main thread. Reaching the list end calls loadNextPage, and returning from a detail screen
 * with RESULT_OK reloads from page one.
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
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevio.lzzsapp.R;
import com.renvevio.model.ProblemDetail;
import com.renvevio.problembank.PBTechDetailActivity;
import com.renvevio.problembank.ProductDetailActivity;
import com.renvevio.tools.AppContext;
import com.renvevio.tools.DateUtils;
import com.renvevio.tools.SharedPrefsManager;
import com.renvevio.tools.views.CustomListView;

import java.util.ArrayList;
import java.util.List;

public class MyPBAnswerListActivity extends Activity {
	private String tag = MyPBAnswerListActivity.class.getSimpleName();

	/**
	 * Message codes posted by the loader threads with sendEmptyMessage and matched in
	 * handleMessage.
	 */
	private static final int MSG_REFRESH_OK = 9;
	private static final int MSG_LOAD_MORE_OK = 10;
	private static final int MSG_RESERVED = 11;
	private static final int MSG_EMPTY_LIST = 12;
	private static final int MSG_NETWORK_ERROR = 13;
	private static final int MSG_LOAD_MORE_FAILED = 14;
	private static final int MSG_NO_MORE_DATA = 15;
	private static final int MSG_LAST_PAGE_LOADED = 16;

	/**
	 * Loaders assign a whole new list here; the handler then copies this reference into
	 * adapter.items.
	 */
	private List<ProblemDetail> answers = new ArrayList<ProblemDetail>();// 默认List集合

	public Context context;
	public View rootView;
	private AnswerListAdapter adapter = null;
	private CustomListView listView;

	private RelativeLayout loadingContainer;
	private RelativeLayout noDataContainer;
	private TextView mainTipView;
	private TextView subTipView;
	private Button retryButton;

	private int userId = 0;

	private int totalCount = 0;
	/**
	 * Page number of the last request: loadFirstPage resets it to 1, loadNextPage increments it,
	 * and MSG_LOAD_MORE_FAILED steps it back.
	 */
	private int currentPage = 1;
	/**
	 * A first page with fewer rows than this counts as the last one; e.g. 7 rows against 20 posts
	 * MSG_LAST_PAGE_LOADED.
	 */
	private int pageSize = 20;// 每页显示几条数据

	/**
	 * Built as a field while the activity is constructed on the main thread, so handleMessage runs
	 * there and is where views change after a load.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A full first page may have more behind it, so load-more stays enabled; only the
			// panels are hidden.
			case MSG_REFRESH_OK: {
				if (adapter != null) {
					adapter.items = answers;
					adapter.notifyDataSetChanged();
				}
				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.GONE);
				}
				if (noDataContainer != null) {
					noDataContainer.setVisibility(View.GONE);
				}
				break;
			}
			case MSG_LOAD_MORE_OK: {
				if (adapter != null) {
					adapter.items = answers;
					adapter.notifyDataSetChanged();
				}
				// Clears the list's load-more footer state so the next end-of-list scroll can
				// trigger another load.
				listView.onLoadMoreComplete();
				break;
			}
			// The service returned null or threw; the tip views are looked up lazily from rootView
			// because initViews does not fetch them.
			case MSG_NETWORK_ERROR: {
				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.GONE);
				}
				if (noDataContainer != null) {
					noDataContainer.setVisibility(View.VISIBLE);
				}
				if (mainTipView == null) {
					mainTipView = (TextView) rootView
							.findViewById(R.id.txt_main_tip);
				}
				if (subTipView == null) {
					subTipView = (TextView) rootView
							.findViewById(R.id.txt_sun_tip);
				}
				if (retryButton == null) {
					retryButton = (Button) rootView
							.findViewById(R.id.btn_try_again);
				}
				if (mainTipView != null) {
					mainTipView.setText("网速不大给力，好东西总要郑重点出场");
				}
				if (subTipView != null) {
					subTipView.setVisibility(View.GONE);
				}
				if (retryButton != null) {
					retryButton.setVisibility(View.VISIBLE);
					// Retry shows the spinner, hides the panel and restarts from page one.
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
			// The user has no entries: same panel as the error case, with different text and no
			// retry button.
			case MSG_EMPTY_LIST: {
				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.GONE);
				}
				if (noDataContainer != null) {
					noDataContainer.setVisibility(View.VISIBLE);
				}
				if (mainTipView == null) {
					mainTipView = (TextView) rootView
							.findViewById(R.id.txt_main_tip);
				}
				if (subTipView == null) {
					subTipView = (TextView) rootView
							.findViewById(R.id.txt_sun_tip);
				}
				if (retryButton == null) {
					retryButton = (Button) rootView
							.findViewById(R.id.btn_try_again);
				}
				if (mainTipView != null) {
					mainTipView.setText("答题有惊喜，快去试一试");
				}
				if (subTipView != null) {
					subTipView.setVisibility(View.GONE);
					subTipView.setText("多多关注哦");
				}
				if (retryButton != null) {
					retryButton.setVisibility(View.GONE);
				}
				break;
			}
			// The first page was shorter than pageSize, so its rows are shown and load-more is
			// switched off, so the list never asks for page 2.
			case MSG_LAST_PAGE_LOADED: {
				if (adapter != null) {
					adapter.items = answers;
					adapter.notifyDataSetChanged();
				}
				listView.setAutoLoadMore(false);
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
			// The next page came back empty; answers is untouched, so the rows already shown stay,
			// and auto-load stops.
			case MSG_NO_MORE_DATA: {
				Toast.makeText(context, "没有更多了", Toast.LENGTH_LONG).show();
				listView.onLoadMoreComplete();
				listView.setAutoLoadMore(false);
				listView.onNoMoreData();
				break;
			}
			case MSG_LOAD_MORE_FAILED: {
				// loadNextPage had already incremented the page, so stepping back makes the next
				// scroll ask for the same page again; e.g. page 3 fails, currentPage goes 3 to 2,
				// and the next load asks for 3 again.
				currentPage--;
				listView.onLoadMoreComplete();
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * 页面创建
	 * */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().registerActivity(this);
		context = this;

		// Sent with every service request to select whose discussed problems are listed.
		userId = SharedPrefsManager.getUserId(context);

		LayoutInflater inflater = LayoutInflater.from(context);
		// Kept in rootView because the handler later finds the tip views and retry button through
		// it.
		rootView = inflater.inflate(R.layout.mycenter_attention_pro, null);

		setContentView(rootView);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);

		initViews();

		// The adapter is built on the list it starts with, before the load swaps in the list it
		// fills, so the worker never adds to the adapter's own list.
		setupList();
		loadFirstPage();

	}


	// 初始化数据控件
	private void initViews() {

		listView = (CustomListView) rootView.findViewById(R.id.attention_list);
		// Pull-to-refresh is off; new rows only arrive by loading more at the end of the list.
		listView.setCanRefresh(false);
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);

		loadingContainer = (RelativeLayout) rootView
				.findViewById(R.id.loading_container);
		noDataContainer = (RelativeLayout) rootView
				.findViewById(R.id.nodata_container);
	}

	private void setupList() {

		adapter = new AnswerListAdapter(context, answers);
		listView.setAdapter(adapter);

		// CustomListView calls onLoad when the list reaches its end, which requests the next page.
		listView.setOnLoadListener(new CustomListView.OnLoadListener() {
			@Override
			public void onLoad() {
				loadNextPage();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position is shifted down by one before indexing adapter.items. Row 1 maps
				// to adapter.items[0].
				ProblemDetail objProblemDetail = adapter.items.get(position - 1);
				// A value of 1 opens ProductDetailActivity with the id, row position, content and
				// favorite flag; any other value opens PBTechDetailActivity with order 0. Both use
				// request code 1.
				if (objProblemDetail.getIfWellChosen() == 1) {
					Intent detailIntent = new Intent(context, ProductDetailActivity.class);
					detailIntent.putExtra("pdid", objProblemDetail.getPdid());
					detailIntent.putExtra("pdorder", position);
					detailIntent.putExtra("pdContent", objProblemDetail.getPbinfo());
					detailIntent.putExtra("isFavorite", objProblemDetail.getIsfavorite());
					startActivityForResult(detailIntent, 1);
				} else {
					Intent intent = new Intent(context,
							PBTechDetailActivity.class);
					intent.putExtra("pdid", objProblemDetail.getPdid());
					intent.putExtra("order", 0);
					startActivityForResult(intent, 1);// 详情页面的返回
				}
			}
		});
	}

	/**
	 * 加载首页数据
	 */
	private void loadFirstPage() {
		// Set on the calling thread before the worker starts, so a later loadNextPage continues
		// from page 2.
		currentPage = 1;
		new Thread() {
			public void run() {
				Looper.prepare();
				UserCenterService service = new UserCenterService(context);
				List<ProblemDetail> lstAnswers = null;
				// A fresh list is filled here, and the adapter keeps showing its current list
				// until the handler swaps the reference.
				answers = new ArrayList<ProblemDetail>();
				try {
					lstAnswers = service.getMyDiscussProblems(1,
							pageSize, userId);
				} catch (Exception e) {
					// An exception is handled like a null result and ends in MSG_NETWORK_ERROR.
					Toast.makeText(context, "异常: " + e.toString(),
							Toast.LENGTH_LONG).show();
					lstAnswers = null;
				}
				if (lstAnswers != null) {
					if (lstAnswers.size() > 0) {
						for (int i = 0; i < lstAnswers.size(); i++) {
							ProblemDetail objProblemDetail = lstAnswers.get(i);
							answers.add(objProblemDetail);
						}
						// A full page, e.g. 20 of 20, leaves load-more on; a shorter one ends
						// paging.
						if (lstAnswers.size() < pageSize) {
							handler.sendEmptyMessage(MSG_LAST_PAGE_LOADED);
						} else {
							handler.sendEmptyMessage(MSG_REFRESH_OK);
						}
					} else {
						handler.sendEmptyMessage(MSG_EMPTY_LIST);
					}
				} else {
					handler.sendEmptyMessage(MSG_NETWORK_ERROR);
				}
			};
		}.start();
	}

	/**
	 * 加载下一页
	 */
	private void loadNextPage() {
		// Incremented before the worker reads currentPage for its request; a failed request undoes
		// it in the handler.
		currentPage++;
		new Thread() {
			public void run() {
				Looper.prepare();
				UserCenterService service = new UserCenterService(context);
				List<ProblemDetail> lstAnswers = null;
				try {
					lstAnswers = service.getMyDiscussProblems(currentPage,
							pageSize, userId);
				} catch (Exception e) {
					Toast.makeText(context, "异常: " + e.toString(),
							Toast.LENGTH_LONG).show();
					lstAnswers = null;
				}
				if (lstAnswers != null) {
					if (lstAnswers.size() > 0) {
						// Existing rows are copied into a new list and the new page is appended,
						// e.g. 20 plus 20 gives 40, so the adapter's list never changes while it
						// is drawn.
						List<ProblemDetail> moreAnswers = new ArrayList<ProblemDetail>(answers);
						for (int i = 0; i < lstAnswers.size(); i++) {
							ProblemDetail objProblemDetail = lstAnswers.get(i);
							moreAnswers.add(objProblemDetail);
						}
						answers = moreAnswers;
						handler.sendEmptyMessage(MSG_LOAD_MORE_OK);
					} else {
						handler.sendEmptyMessage(MSG_NO_MORE_DATA);
					}
				} else {
					handler.sendEmptyMessage(MSG_LOAD_MORE_FAILED);
				}
			};
		}.start();
	}

	// 从详情返回后刷新
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from a detail screen reloads from page one; any other result keeps the
		// current rows.
		if (resultCode == Activity.RESULT_OK) {
			loadFirstPage();
		}
	}

	/**
	 * items is pointed at answers by the handler after each load, so rows added by loadNextPage
	 * appear after notifyDataSetChanged.
	 */
	private class AnswerListAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		public List<ProblemDetail> items;

		/**
		 * A null list is replaced with an empty one so getCount and getItem always have a list.
		 */
		public AnswerListAdapter(Context context, List<ProblemDetail> answerStudents) {
			super();
			inflater = LayoutInflater.from(context);
			if (answerStudents != null) {
				items = answerStudents;
			} else {
				items = new ArrayList<ProblemDetail>();
			}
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
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getCount() == 0) {
				return null;
			}
			View view;
			ItemViewHolder holder;
			// Rows are inflated once and their text views cached in the tag; a recycled row reads
			// its holder back from the tag.
			if (convertView == null) {
				view = inflater.inflate(R.layout.mycenter_attention_pro_item, null);
				holder = new ItemViewHolder();
				holder.attentionNumView = (TextView) view.findViewById(R.id.tv_pb_attentionnum);
				holder.discussNumView = (TextView) view.findViewById(R.id.tv_pb_disnum);
				holder.titleView = (TextView) view.findViewById(R.id.tv_pb_title);
				holder.typeView = (TextView) view.findViewById(R.id.tv_pb_type);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ItemViewHolder) view.getTag();
			}
			final ProblemDetail objProblemDetail = items.get(position);

			// Paragraph tags are stripped before HTML rendering, so the title has no paragraph
			// spacing around it.
			Spanned styledText = Html.fromHtml(objProblemDetail.getPbinfo().replace("<p>", "").replace("</p>", ""));
			holder.titleView.setText(styledText);

			holder.attentionNumView.setText(objProblemDetail.getPdlike()
					+ "人关注");
			// The discussion count is the size of prodisList, shown as 0 when the list is null.
			if (objProblemDetail.getProdisList() != null) {
				holder.discussNumView.setText(objProblemDetail.getProdisList()
						.size()
						+ "条讨论");
			} else {
				holder.discussNumView.setText("0条讨论");
			}

			// The type line is set only when a problem bank is present: company name, two spaces,
			// then the recruit season that DateUtils derives from the attend date.
			if (objProblemDetail.getProblembank() != null
					&& objProblemDetail.getProblembank() != null) {
				holder.typeView.setText(objProblemDetail.getCoName()
						+ "  "
						+ DateUtils.getRecruitSeason(objProblemDetail
								.getProblembank().getPbattendDate()));
			}

			return view;
		}

	}

	/**
	 * Holds one row's four text views so getView can skip repeated findViewById calls.
	 */
	public static class ItemViewHolder {
		private TextView titleView;
		private TextView attentionNumView;
		private TextView discussNumView;
		private TextView typeView;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow closes the list, and the superclass result is still returned.
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
