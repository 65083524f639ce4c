/*
 * Shows a paged list of problems for one type and sort order taken from the fragment arguments,
 * narrowed by a job-category and a problem-category filter picked in a dialog. onCreate reads the
 * arguments and user id, onCreateView wires the views in initViews and calls loadFirstPage. Each
 * load runs getWellChosenList on a new thread and posts one message to handler, which alone
 * replaces or extends problems and updates the adapter and the list footer. The fields page,
 * positionType, problemType, problems and selectedPosition are shared by the loaders, the handler,
 * the item click and onActivityResult.
 */
package com.renvevio.problembank;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevio.interview.customclass.InterviewStore;
import com.renvevio.knowledge.MarkFragment;
import com.renvevio.lzzsapp.R;
import com.renvevio.model.ProblemDiscussModel;
import com.renvevio.model.WellChosenModel;
import com.renvevio.more.Dialog_Login_Fragment;
import com.renvevio.tools.AnalyticsReporter;
import com.renvevio.tools.AppContext;
import com.renvevio.tools.DateUtils;
import com.renvevio.tools.HashUtils;
import com.renvevio.tools.SharedPrefsManager;
import com.renvevio.tools.views.CustomListView;
import com.renvevio.usercenter.LoginActivity;
import com.renvevio.usercenter.UserCenterService;

import net.tsz.afinal.FinalBitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements LoginCallback only so the login dialog opened by showLoginDialog can hand back the
 * new user id through onLoginSuccess.
 */
public class ProductListFragment extends Fragment implements LoginActivity.LoginCallback{
	private static final int VIEW_TYPE_ANSWERED = 0;
	private static final int VIEW_TYPE_NOANSWER = 1;

	/**
	 * Codes sent by the loader threads to handler. INIT_* come from first-page loads and MORE_*
	 * from next-page loads; the *_LAST codes mean the page held fewer than pageSize rows, so
	 * load-more is switched off.
	 */
	private static final int MSG_INIT_FINISH = 1;
	private static final int MSG_LOAD_ERROR = 2;
	private static final int MSG_EMPTY = 3;
	private static final int MSG_MORE_ERROR = 4;
	private static final int MSG_NO_MORE = 5;
	private static final int MSG_MORE_OK = 6;
	private static final int MSG_MORE_LAST = 7;
	private static final int MSG_INIT_LAST = 8;

	/**
	 * Codes for an empty filtered reload, a reload after a posted comment, a failed comment and
	 * direct filter-bar visibility changes.
	 */
	private static final int MSG_NO_FILTER_RESULT = 15;
	private static final int MSG_REFRESH = 16;
	private static final int MSG_COMMENT_FAIL = 17;
	private static final int MSG_SHOW_FILTER = 18;
	private static final int MSG_HIDE_FILTER = 19;

	private FinalBitmap imageLoader;
	private CustomListView listView;
	private LinearLayout jobCategoryContainer;
	private LinearLayout probCategoryContainer;
	private LinearLayout filterContainer;
	private LinearLayout extraContainer;
	private TextView jobCategoryText;
	private TextView probCategoryText;

	private ProductAdapter adapter;
	/**
	 * Index into problems of the last tapped row; onActivityResult uses it for request code 2 to
	 * update that row after the detail screen returns.
	 */
	private int selectedPosition;
	/**
	 * Kept across onCreateView calls so the layout is inflated once and reused when the fragment's
	 * view is recreated.
	 */
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.pro_list_fragment, null);
		}
		// A reused rootView may still be attached to its old container; Android throws
		// IllegalStateException when a view that already has a parent is added again, so it is
		// detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		// Both run on every onCreateView, so listeners are set again and the list restarts from
		// page 1 with the current filters.
		initViews();
		loadFirstPage();
		return rootView;
	}

	private String logTag = ProductListFragment.class.getSimpleName();
	/**
	 * Set true by MSG_LOAD_ERROR and cleared again when the retry button is pressed.
	 */
	private boolean loadFailed = false;

	public void initViews() {
		loadingContainer = (RelativeLayout) rootView
				.findViewById(R.id.loading_container);
		noDataContainer = (RelativeLayout) rootView
				.findViewById(R.id.nodata_container);

		jobCategoryContainer = (LinearLayout) rootView
				.findViewById(R.id.linl_problem_list_filter_jobCategory);
		probCategoryContainer = (LinearLayout) rootView
				.findViewById(R.id.linl_problem_list_filter_probCategory);
		filterContainer = (LinearLayout) rootView
				.findViewById(R.id.include_problem_list_filter);
		// The filter bar starts hidden; the load messages and the scroll callback make it visible.
		filterContainer.setVisibility(View.GONE);
		jobCategoryText = (TextView) rootView
				.findViewById(R.id.txt_problem_list_filter_jobCategory);
		probCategoryText = (TextView) rootView
				.findViewById(R.id.txt_problem_list_filter_probCategory);

		// Opens the filter dialog with nowIndex 0 and the current type. The dialog has this
		// fragment as target, and onFilterChosen treats type 0 as the job category.
		jobCategoryContainer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stored in the field so onFilterChosen can dismiss whichever dialog instance is
				// open.
				filterDialog = new Dialog_Filter_Pro_Fragment();
				Bundle args = new Bundle();
				args.putInt("nowIndex", 0);
				args.putString("type", type);
				filterDialog.setArguments(args);
				filterDialog.setTargetFragment(
						ProductListFragment.this, 0);
				FragmentTransaction fragmentTransaction = getFragmentManager()
						.beginTransaction();
				fragmentTransaction
						.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				filterDialog.show(fragmentTransaction, "");

			}
		});
		// Same dialog as above but with nowIndex 1; onFilterChosen treats type 1 as the problem
		// category.
		probCategoryContainer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				filterDialog = new Dialog_Filter_Pro_Fragment();
				Bundle args = new Bundle();
				args.putInt("nowIndex", 1);
				args.putString("type", type);
				filterDialog.setArguments(args);
				filterDialog.setTargetFragment(
						ProductListFragment.this, 0);
				FragmentTransaction fragmentTransaction = getFragmentManager()
						.beginTransaction();
				fragmentTransaction
						.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				filterDialog.show(fragmentTransaction, "");

			}
		});

		// context is set in onCreate, which runs before onCreateView, so it is available here.
		imageLoader = FinalBitmap.create(context);
		listView = (CustomListView) rootView.findViewById(R.id.pro_list);

		listView.setCanRefresh(true);
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);
		// When the scroll value is not zero the filter bar slides down by its own height in 200 ms
		// and is set GONE at the end; setFillAfter keeps it at the end position until then. When
		// the value is zero it is made VISIBLE at the start and slides back up from below.
		listView.setCallback(new CustomListView.ScrollCallback() {

			@Override
			public void onScrollChanged(int y) {
				if (y != 0) {
					TranslateAnimation ani = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 1.0f);
					ani.setFillEnabled(true);
					ani.setFillAfter(true);
					ani.setDuration(200);
					ani.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							filterContainer.setVisibility(View.GONE);

						}
					});
					filterContainer.startAnimation(ani);
				} else {
					TranslateAnimation ani = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 1.0f,
							Animation.RELATIVE_TO_SELF, 0.0f);

					ani.setDuration(200);
					ani.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
							filterContainer.setVisibility(View.VISIBLE);

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {

						}
					});

					filterContainer.startAnimation(ani);
				}

			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// List positions are one ahead of problems indexes: position 1 is problems.get(0),
				// so selectedPosition uses the same shifted value.
				WellChosenModel item = problems.get(position - 1);
				selectedPosition = position - 1;

				String expTime = SharedPrefsManager.getInstance().getString2(
						context, "vipTime");

				// Without a running VIP period, answered problems need a rating, a share or VIP first
				if (expTime.equals("") || expTime.equals("")
						|| DateUtils.isDateAfter(expTime, DateUtils.getNowDate())) {
					// Rows with an empty answer skip all of this and open directly. With freeCount
					// 1, index 0 asks for a rating if none was ever stored, and asks for a share
					// if the rating is not from today and no share happened today. Index 1 only
					// asks for a share if none happened today. Every other answered row shows the
					// VIP tip and never opens. Example: index 0, rated today, falls through to the
					// detail screen.
					if (selectedPosition == freeCount - 1
							&& item.getDisinfoString() != null
							&& !item.getDisinfoString().equals("")) {
						String lastHaopin = SharedPrefsManager.getInstance()
								.getString2(context, "lastHaopin");
						if (lastHaopin.equals("")) {
							VipTipDialog dialog = new VipTipDialog(context,
									"haoping", "" + item.getPdid());
							// The dialog gets this fragment as its target so it can report back to
							// it.
							dialog.setTargetFragment(ProductListFragment.this, 0);
							dialog.showTipDialog();
							return;
						} else if (!lastHaopin.equals(DateUtils.getNowDate())) {
							String lastSharePro = SharedPrefsManager.getInstance()
									.getString2(context, "lastSharePro");
							if (lastSharePro.equals("")
									|| !lastSharePro.equals(DateUtils.getNowDate())) {
								ShareDialog shareDialog = new ShareDialog(context,
										item.getPdid(), item.getCoName(),
										item.getProType(), item.getPbinfoString());
								shareDialog.setTargetFragment(ProductListFragment.this,0);
								shareDialog.show2();
								return;
							}
						}
					} else if (selectedPosition == freeCount
							&& item.getDisinfoString() != null
							&& !item.getDisinfoString().equals("")) {
						String lastSharePro = SharedPrefsManager.getInstance()
								.getString2(context, "lastSharePro");
						if (lastSharePro.equals("")
								|| !lastSharePro.equals(DateUtils.getNowDate())) {
							ShareDialog shareDialog = new ShareDialog(context,
									item.getPdid(), item.getCoName(),
									item.getProType(), item.getPbinfoString());
							shareDialog.setTargetFragment(ProductListFragment.this,0);
							shareDialog.show2();
							return;
						}
					} else if (item.getDisinfoString() != null
							&& !item.getDisinfoString().equals("")) {
						new VipTipDialog(context, "problembank", "" + item.getPdid()).showTipDialog();

						return;
					}
				}

				// Request code 2 is handled in onActivityResult, which copies the returned follow
				// state and discussion into problems.get(selectedPosition).
				Intent intent = new Intent(context,
						ProductDetailActivity.class);
				Bundle data = new Bundle();
				data.putInt("pdid", item.getPdid());
				data.putInt("order", sortOrder);
				if (item.getEvent() != null) {
					data.putSerializable("event", item.getEvent());
				}
				intent.putExtras(data);
				ProductListFragment.this.startActivityForResult(intent, 2);
			}
		});
		// With auto load-more on, reaching the end of the list asks for the next page.
		listView.setOnLoadListener(new CustomListView.OnLoadListener() {

			@Override
			public void onLoad() {
				loadNextPage();

			}
		});
		// Pull-to-refresh only ends the indicator; it does not reload data.
		listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				listView.onRefreshComplete();
			}
		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be set with "type" and "order"; without arguments this line throws
		// NullPointerException.
		context = getActivity();
		type = getArguments().getString("type");
		sortOrder = getArguments().getInt("order");
		// A userId of 0 is treated as logged out: comment and follow clicks then open the login
		// dialog.
		userId = SharedPrefsManager.getUserId(context);
	}

	private int sortOrder;
	private List<WellChosenModel> problems = new ArrayList<WellChosenModel>();

	private RelativeLayout loadingContainer;
	private RelativeLayout noDataContainer;

	private TextView mainTipText;
	private TextView subTipText;
	private Button tryAgainButton;
	/**
	 * Empty strings mean no filter; both values go unchanged to every getWellChosenList call.
	 */
	private String positionType = "";
	private String problemType = "";
	private String type="";
	private int userId = 0;

	/**
	 * A page that returns fewer than pageSize rows, for example 7 of 10, is treated as the last
	 * page.
	 */
	private int pageSize = 10;
	/**
	 * 1-based page number read by the loader threads when they run; loadNextPage raises it before
	 * the request and MSG_MORE_ERROR lowers it back.
	 */
	private int page = 1;
	private Context context;
	/**
	 * Rows at indexes up to freeCount get the free tag and the rating or share gate instead of the
	 * VIP tip.
	 */
	private int freeCount = 1;

	/**
	 * Created with the constructing thread's looper; all view and problems changes happen here, so
	 * the loader threads never touch views directly.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_COMMENT_FAIL:
				Toast.makeText(context, "", Toast.LENGTH_SHORT)
				.show();
				break;
			case MSG_INIT_LAST:
				// Replaces problems with the new short page. The adapter reads the problems field
				// on each call, so notifyDataSetChanged shows the new list; load-more is then
				// turned off because no further page exists.
				problems = (List<WellChosenModel>) msg.obj;
				if (adapter == null) {
					adapter = new ProductAdapter();
					listView.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
					
				filterContainer.setVisibility(View.VISIBLE);
				listView.onNoMoreData();
				listView.setAutoLoadMore(false);
				listView.setCanLoadMore(false);
				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.GONE);
				}
				if (noDataContainer != null) {
					noDataContainer.setVisibility(View.GONE);
				}
				break;
			case MSG_INIT_FINISH:
				Log.e(logTag, "INIT_FINISH");
				// A full page may have more after it, so load-more is turned back on after an
				// earlier last page or short filtered result switched it off.
				problems = (List<WellChosenModel>) msg.obj;
				if (adapter == null) {
					adapter = new ProductAdapter();
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

				listView.setCanLoadMore(true);
				listView.setAutoLoadMore(true);
				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.GONE);
				}
				if (noDataContainer != null) {
					noDataContainer.setVisibility(View.GONE);
				}
				break;
			case MSG_REFRESH:
				// Sent after a comment was posted; reloads from page 1 with the current filters.
				loadFirstPage();
				break;
			// The tip views and retry button are looked up once and kept; the error state shows
			// the no-data container with the retry button visible and the sub-tip hidden.
			case MSG_LOAD_ERROR:
				filterContainer.setVisibility(View.VISIBLE);
				Log.e(logTag, "FIND_ReList_NULL has error");
				loadFailed = true;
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
				if (tryAgainButton == null) {
					tryAgainButton = (Button) rootView
							.findViewById(R.id.btn_try_again);
				}

				if (mainTipText != null) {
					mainTipText.setText("网速不大给力，好东西总要郑重出场");
				}

				if (subTipText != null) {
					subTipText.setVisibility(View.GONE);
				}

				if (tryAgainButton != null) {
					tryAgainButton.setVisibility(View.VISIBLE);
					// Retry hides the no-data view, shows the loading view and reloads page 1; the
					// listener is set again on each error.
					tryAgainButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							loadFailed = false;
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
			// Sent only by loadFirstPage. A filtered reload with no rows sends
			// MSG_NO_FILTER_RESULT instead and keeps the old rows.
			case MSG_EMPTY:
				filterContainer.setVisibility(View.VISIBLE);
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
				if (tryAgainButton == null) {
					tryAgainButton = (Button) rootView
							.findViewById(R.id.btn_try_again);
				}
				if (mainTipText != null) {
					mainTipText.setText("暂无真题信息");
				}
				if (subTipText != null) {
					subTipText.setVisibility(View.VISIBLE);
					subTipText.setText("我们会尽快完善更多信息！");
				}
				if (tryAgainButton != null) {
					tryAgainButton.setVisibility(View.GONE);
				}
				break;
			case MSG_MORE_OK:
				// Appends the page to the list already shown; the count grows by up to pageSize.
				problems.addAll((List<WellChosenModel>) msg.obj);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				listView.onLoadMoreComplete();
				break;
			case MSG_MORE_ERROR:
				// Steps page back so the next load-more asks for the same page: page 3 fails, page
				// becomes 2, the next loadNextPage asks for 3 again.
				page--;
				listView.onLoadMoreComplete();
				break;
			// The last page was exactly full, so this request came back empty; the footer switches
			// to its no-more state.
			case MSG_NO_MORE:
				listView.onLoadMoreComplete();
				listView.setAutoLoadMore(false);
				listView.onNoMoreData();
				filterContainer.setVisibility(View.VISIBLE);
				break;
			case MSG_MORE_LAST:
				// A short page is both appended and treated as the end, so load-more stops after
				// it.
				problems.addAll((List<WellChosenModel>) msg.obj);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				filterContainer.setVisibility(View.VISIBLE);
				listView.onLoadMoreComplete();
				listView.setAutoLoadMore(false);
				listView.onNoMoreData();
				break;
			case MSG_NO_FILTER_RESULT:
				// Only a toast: problems keep their old rows, while positionType and problemType
				// already hold the new choice and are used by later page loads.
				Toast.makeText(context, "暂无此类试卷", Toast.LENGTH_LONG).show();
				break;
			case MSG_SHOW_FILTER:
				filterContainer.setVisibility(View.VISIBLE);
				break;
			case MSG_HIDE_FILTER:
				filterContainer.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	Dialog_Filter_Pro_Fragment filterDialog;
	/**
	 * Called with the chosen label and 0 for job category or 1 for problem category. "全部" clears
	 * that filter to an empty value and unselects its label; any other label becomes the filter
	 * and is shown selected. Each case then reloads page 1 through reloadWithFilter.
	 */
	public void onFilterChosen(String chosen, int type) {
		if(filterDialog!=null){
			filterDialog.dismiss();
		}
		switch (type) {
		case 0:
			if (chosen.equals("全部")) {
				positionType = "";
				jobCategoryText.setText("");
				jobCategoryText.setSelected(false);
			} else {
				positionType = chosen;
				jobCategoryText.setText(chosen);
				jobCategoryText.setSelected(true);
			}
			reloadWithFilter();
			break;
		case 1:
			// Set before the branch, but both branches set the selected state again, so the branch
			// decides the final state.
			probCategoryText.setSelected(true);
			if (chosen.equals("全部")) {
				problemType = "";
				probCategoryText.setText("");
				probCategoryText.setSelected(false);
			} else {
				problemType = chosen;
				probCategoryText.setText(chosen);
				probCategoryText.setSelected(true);
			}
			reloadWithFilter();
			break;
		default:
			break;
		}

	}

	/**
	 * Outcomes of the request: an exception or a null list sends MSG_LOAD_ERROR, an empty list
	 * MSG_EMPTY, fewer than pageSize rows MSG_INIT_LAST, otherwise MSG_INIT_FINISH. Example: 10
	 * rows with pageSize 10 gives MSG_INIT_FINISH and load-more stays on.
	 */
	public void loadFirstPage() {
		page = 1;
		// The thread reads page and the filters when it runs, so a later change to those fields
		// before the request starts is what gets sent.
		new Thread() {
			@Override
			public void run() {
				ProblemBankClient bankClient = new ProblemBankClient(context);
				List<WellChosenModel> list = null;
				try {
					list = bankClient.getWellChosenList(page, pageSize,
							type,
							positionType,
							problemType,
							sortOrder, userId);
				} catch (Exception e) {
					handler.sendEmptyMessage(MSG_LOAD_ERROR);
					return;
				}

				if (list != null) {
					if (list.size() > 0) {
						if (list.size() < pageSize) {
							handler.obtainMessage(MSG_INIT_LAST, list).sendToTarget();
						} else {
							handler.obtainMessage(MSG_INIT_FINISH, list).sendToTarget();
						}
					} else {
						handler.sendEmptyMessage(MSG_EMPTY);
					}
				} else {
					handler.sendEmptyMessage(MSG_LOAD_ERROR);
				}

			}
		}.start();
	}

	/**
	 * Same as loadFirstPage after logging the filters, except an empty result sends
	 * MSG_NO_FILTER_RESULT and leaves the shown rows unchanged.
	 */
	public void reloadWithFilter() {
		trackEvent("filter_problem");
		page = 1;
		new Thread() {
			@Override
			public void run() {
				ProblemBankClient bankClient = new ProblemBankClient(context);
				List<WellChosenModel> temp = new ArrayList<WellChosenModel>();
				try {
					temp = bankClient.getWellChosenList(page, pageSize,
							type,
							positionType,
							problemType,
							sortOrder, userId);
				} catch (Exception e) {
					handler.sendEmptyMessage(MSG_LOAD_ERROR);
					return;
				}

				if (temp != null) {
					if (temp.size() > 0) {
						if (temp.size() < pageSize) {
							handler.obtainMessage(MSG_INIT_LAST, temp).sendToTarget();
						} else {
							handler.obtainMessage(MSG_INIT_FINISH, temp).sendToTarget();
						}
					} else {
						handler.sendEmptyMessage(MSG_NO_FILTER_RESULT);
					}
				} else {
					handler.sendEmptyMessage(MSG_LOAD_ERROR);
				}

			}
		}.start();
	}

	/**
	 * Any exception is turned into a null result and so into MSG_MORE_ERROR, which undoes the
	 * page++ above.
	 */
	private void loadNextPage() {
		page++;
		new Thread() {
			@Override
			public void run() {
				ProblemBankClient bankClient = new ProblemBankClient(context);
				List<WellChosenModel> temp = new ArrayList<WellChosenModel>();
				try {
					temp = bankClient.getWellChosenList(page, pageSize,
							type,
							positionType, problemType, sortOrder, userId);
				} catch (Exception e) {
					temp = null;
				}
				if (temp != null) {
					if (temp.size() > 0) {
						if (temp.size() < pageSize) {
							handler.obtainMessage(MSG_MORE_LAST, temp).sendToTarget();
						} else {
							handler.obtainMessage(MSG_MORE_OK, temp).sendToTarget();
						}
					} else {
						handler.sendEmptyMessage(MSG_NO_MORE);
					}
				} else {
					handler.sendEmptyMessage(MSG_MORE_ERROR);
				}
			}
		}.start();
	}

	/**
	 * Reads the outer problems field on every call rather than keeping its own copy, so the
	 * handler can swap the list and only needs notifyDataSetChanged.
	 */
	class ProductAdapter extends BaseAdapter {

		ProductAdapter() {
		}

		@Override
		public int getCount() {
			return problems != null ? problems.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return problems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup arg2) {
			// Every call inflates a new row and ignores convertView. The row type is chosen per
			// item: an empty or null answer gives the no-answer layout with follow and comment
			// buttons, otherwise the answered layout.
			final WellChosenModel model = problems.get(position);
			ProductViewHolder viewHolder = new ProductViewHolder();
			if (model.getDisinfoString() == null
					|| model.getDisinfoString().equals("")) {

				convertView = LayoutInflater.from(context).inflate(
						R.layout.pro_item_noanswer, null);
				viewHolder.followIcon = (ImageView) convertView
						.findViewById(R.id.iv_pro_guanzhu);
				viewHolder.noAnswerTitle = (TextView) convertView
						.findViewById(R.id.tv_pro_noans_title);
				viewHolder.followLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_pro_guanzhu);
				viewHolder.commentLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_pro_comment);
				viewHolder.followText = (TextView) convertView
						.findViewById(R.id.tv_pro_guanzhu);
				viewHolder.companyText = (TextView) convertView
						.findViewById(R.id.title_company);
				viewHolder.timeText = (TextView) convertView
						.findViewById(R.id.title_time);
				viewHolder.typeText = (TextView) convertView
						.findViewById(R.id.title_type);
				viewHolder.eventIcon = (ImageView) convertView
						.findViewById(R.id.iv_event);
				convertView.setTag(viewHolder);

				String title = model.getPbinfoString();
				// The img-tag pattern removes self-closing <img ... /> tags before Html.fromHtml,
				// so no images are rendered in the title.
				title = title.replace("", "");
				title = title.replace("", "");
				title = title.replaceAll("<img[^>]*/>", "");
				viewHolder.noAnswerTitle.setText(Html.fromHtml(title));
				viewHolder.companyText.setText(model.getCoName());
				if (model.getAttendDate() != null) {
					viewHolder.timeText.setText(DateUtils.getRecruitSeason(model
							.getAttendDate()));
				}
				viewHolder.typeText.setText(model.getProType());
				// A follow flag of 1 shows the followed icon; any other value keeps the layout's
				// default icon.
				if (model.getIfFav() == 1) {
					viewHolder.followText.setText("");
					viewHolder.followIcon
							.setImageResource(R.drawable.ico_followed_l);
				}
				// No event hides the tag. Otherwise the event end string is compared with today's
				// date string by compareToIgnoreCase; zero or more shows the active tag, less
				// shows the ended tag.
				if(model.getEvent()==null){
					viewHolder.eventIcon.setVisibility(View.GONE);
				}else if (model.getEvent().getEvend().compareToIgnoreCase(DateUtils.getNowDate())>=0) {
					viewHolder.eventIcon
							.setImageResource(R.drawable.event_tag);
				} else {
					viewHolder.eventIcon
							.setImageResource(R.drawable.event_tag_over);
				}
				// A final copy is required so the click listeners below can reach this row's
				// views.
				final ProductViewHolder holder = viewHolder;
				// Request code 3 returns the comment text, share platforms and parent id;
				// onActivityResult then posts it through postComment.
				holder.commentLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (userId == 0) {
							showLoginDialog();
						} else {
							Intent commentIntent = new Intent(context, ProductCommentActivity.class);
							commentIntent.putExtra("pdid", model.getPdid());
							commentIntent.putExtra("title", model.getPbinfoString());
							commentIntent.putExtra("uid", userId);
							pendingTitle = model.getPbinfoString();
							startActivityForResult(commentIntent, 3);
							 ((Activity)context).overridePendingTransition(R.anim.activity_up_open, 0);
						}

					}
				});
				// toggleFavorite changes the model's flag only later, on its worker thread, so
				// getIfFav() here still holds the old state: above 0 means the item was followed
				// and is being removed.
				holder.followLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (userId == 0) {
							showLoginDialog();
						} else {
							toggleFavorite(model);
							if (model.getIfFav() > 0) {
								holder.followText.setText("");
								holder.followIcon
										.setImageResource(R.drawable.ico_follow_l);
							} else {
								AppContext.reportEventWithIds(context, "", model.getPdid(),
										userId);
								// The success dialog is shown on each follow until the "firstfav"
								// preference holds 1.
								if (SharedPrefsManager.getInstance()
										.getInt2(context, "firstfav") != 1) {
									FavoriteSuccessDialog dialog = new FavoriteSuccessDialog(
											context);
									dialog.showDialog();
								}
								holder.followText.setText("");
								holder.followIcon
										.setImageResource(R.drawable.ico_followed_l);
							}

						}

					}
				});

			} else {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.pro_item_answered, null);
				viewHolder.headerImage = (ImageView) convertView
						.findViewById(R.id.iv_pro_header);
				viewHolder.titleText = (TextView) convertView
						.findViewById(R.id.tv_pro_ans_title);
				viewHolder.praiseText = (TextView) convertView
						.findViewById(R.id.tv_pro_praise_num);
				viewHolder.answerText = (TextView) convertView
						.findViewById(R.id.tv_pro_answer);
				viewHolder.companyText = (TextView) convertView
						.findViewById(R.id.title_company);
				viewHolder.timeText = (TextView) convertView
						.findViewById(R.id.title_time);
				viewHolder.typeText = (TextView) convertView
						.findViewById(R.id.title_type);
				viewHolder.eventIcon = (ImageView) convertView
						.findViewById(R.id.iv_event);
				convertView.setTag(viewHolder);

				String title = model.getPbinfoString();
				title = title.replace("", "");
				title = title.replace("", "");
				title = title.replace("", "");
				title = title.replaceAll("<img[^>]*/>", "");
				viewHolder.titleText.setText(Html.fromHtml(title));

				viewHolder.praiseText.setText("" + model.getUserlike());
				viewHolder.answerText.setText(Html
						.fromHtml(model.getDisinfoString()));
				viewHolder.companyText.setText(model.getCoName());
				if (model.getAttendDate() != null) {
					viewHolder.timeText.setText(DateUtils.getRecruitSeason(model
							.getAttendDate()));
				}
				viewHolder.typeText.setText(model.getProType());
				String imgurl = model.getUserimgString();
				if (model.getUserimgString() != null
						&& !model.getUserimgString().equals("")) {
					// FinalBitmap fetches the avatar and sets it into the view; rows without an
					// avatar URL get the default drawable.
					imageLoader.display(viewHolder.headerImage, imgurl);
				} else {
					viewHolder.headerImage.setImageResource(R.drawable.answer_tou);
				}

				if(model.getEvent()==null){
					viewHolder.eventIcon.setVisibility(View.GONE);
				}else if (model.getEvent().getEvend().compareToIgnoreCase(DateUtils.getNowDate())>=0) {
					viewHolder.eventIcon
							.setImageResource(R.drawable.event_tag);
				} else {
					viewHolder.eventIcon
							.setImageResource(R.drawable.event_tag_over);
				}

				// The first items are marked as free
				if (position <= freeCount) {
					viewHolder.eventIcon.setVisibility(View.VISIBLE);
					viewHolder.eventIcon
							.setImageResource(R.drawable.free_tag);
				} else {
					viewHolder.eventIcon.setVisibility(View.GONE);
				}

			}
			return convertView;
		}


	}

	/**
	 * The local favorite store is updated at once, the server call runs on a new thread, and only
	 * after it returns is the model's flag changed. An InterruptedException is logged and the flag
	 * is still set; another exception ends the thread before the flag changes.
	 */
	private void toggleFavorite(WellChosenModel model) {
		if (model.getIfFav() > 0) {
			InterviewStore.deleteFavorite(context, model.getPdid(), userId, "");
			new Thread() {
				@Override
				public void run() {
					UserCenterService userCenterService = new UserCenterService(
							context);
					try {
						userCenterService.deleteFavoriteByUid(1, userId,
								model.getPdid());
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					model.setIfFav(0);
				}
			}.start();
		} else {
			InterviewStore.saveFavorite(context, model.getPdid(), userId, "");
			new Thread() {
				@Override
				public void run() {
					UserCenterService userCenterService = new UserCenterService(
							context);
					try {
						userCenterService.addFavorite(1, userId,
								model.getPdid(), 0);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					model.setIfFav(1);
				}
			}.start();
		}
	}

	/**
	 * The login dialog reports back through onLoginSuccess, which only updates userId; the list is
	 * not reloaded.
	 */
	private void showLoginDialog() {
		Dialog_Login_Fragment markDialog = new Dialog_Login_Fragment();
		markDialog.setLoginCallback(this);
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		fragmentTransaction
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		markDialog.show(fragmentTransaction, "");
	}

	/**
	 * Holds the title of the problem most recently opened for commenting.
	 */
	private String pendingTitle = "";

	/**
	 * Request 1 reloads page 1, request 2 updates the row opened in the detail screen, request 3
	 * posts the comment written in the comment screen; each acts only on RESULT_OK.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				loadFirstPage();
			}
		}else if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
				// With no rows there is nothing at selectedPosition to update.
				if(problems.size()==0){
					return;
				}
				int ifFav = data.getIntExtra("", -1);
				WellChosenModel model = problems.get(selectedPosition);
				model.setIfFav(ifFav);

				// A returned discussion fills the answer fields, so on the next getView the row is
				// drawn with the answered layout, with its praise count and avatar.
				ProblemDiscussModel pdm = (ProblemDiscussModel) data
						.getSerializableExtra("discuss");
				if (pdm != null) {
					model.setDisid(pdm.getProdiscussid());
					model.setDisinfoString(pdm.getPainfoString());
					model.setUserlike(pdm.getLike());
					model.setUserimgString(pdm.getUsimgString());

				}
				adapter.notifyDataSetChanged();
			}
		} else if (requestCode == 3) {
			if (resultCode == Activity.RESULT_OK) {
				// The platforms are kept in sharePlatforms for showShareThanks; the comment is
				// sent as the user id held now.
				int parent = data.getIntExtra("parentid", 0);
				sharePlatforms = data.getStringArrayListExtra("platform");
				int pdid = data.getIntExtra("pdid", 0);
				String comment = data.getStringExtra("comment");
				postComment(pdid, userId, parent, comment);
			}
		}
	}

	/**
	 * Looper.prepare lets Toast be created on this worker thread. A nonzero result counts as
	 * success and is passed on as the discussion id, then MSG_REFRESH reloads page 1; an exception
	 * leaves result at 0 and sends MSG_COMMENT_FAIL.
	 */
	public void postComment(final int pdid, final int uid, final int parent,
			final String content) {
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				ProblemBankClient cc = new ProblemBankClient(context);
				int result = 0;
				try {
					result = cc.addProblemDiscuss(pdid, uid, parent, content);
				} catch (Exception e) {
					Toast.makeText(context, "" + e.toString(), Toast.LENGTH_LONG)
							.show();
				}
				if (result != 0) {
					showShareThanks(result, pdid, content);
					handler.sendEmptyMessage(MSG_REFRESH);
				} else {
					handler.sendEmptyMessage(MSG_COMMENT_FAIL);
				}
			}
		}.start();
	}

	private List<String> sharePlatforms = new ArrayList<String>();

	/**
	 * Shows one toast for each of "qq", "weibo" and "weixin" found in the platforms from the
	 * comment screen, so up to three; nothing happens when the list is null or empty.
	 */
	public void showShareThanks(int discussId, int pdid, String content) {
		if (sharePlatforms == null || sharePlatforms.size() == 0) {
			return;
		}
		if (sharePlatforms.contains("qq")) {
			Toast.makeText(context,
					"口口相传有益于增加感情哦~", Toast.LENGTH_SHORT).show();

		}
		if (sharePlatforms.contains("weibo")) {
			Toast.makeText(context,
					"口口相传有益于增加感情哦~", Toast.LENGTH_SHORT).show();

		}
		if (sharePlatforms.contains("weixin")) {
			Toast.makeText(context,
					"口口相传有益于增加感情哦~", Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * Builds a share URL from the dis_share string resource with page 1 and length 1: for pdid 42
	 * it is that string plus "?pdid=42&page=1&length=1". A keyed URL with an upper-cased HashUtils
	 * digest is built only when pdid is not 0. The share text joins random lead and tail texts
	 * from AppContext around the title and URL, and the message is flattened from HTML.
	 */
	private void buildShareText(int pdid, String title, String url,
			String message) {

		String shareUrl = getString(R.string.dis_share) + "?pdid="+pdid+"&page="+1+"&length="+1;
		if (pdid != 0) {
			String keyedUrl = shareUrl + "&key=" + HashUtils.digest("", Integer.toString(pdid) + "").toUpperCase();
		}
		String shareText = AppContext.randomSalaryText() + title + url
				+ AppContext.randomDeleteTipText();
		String shareMessage = "" + Html.fromHtml(message);


	}

	/**
	 * Sends the current two filter values with the event name, so they are logged after
	 * onFilterChosen has updated them.
	 */
	private void trackEvent(String eventType) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("positionType", positionType);
		map.put("problemType", problemType);
		AnalyticsReporter.reportEvent(context, eventType, map);
	}


	/**
	 * One holder type serves both layouts: the follow, comment and noAnswerTitle fields are set
	 * only for unanswered rows, the header, title, praise and answer fields only for answered
	 * rows, and the type, company, time and event fields for both.
	 */
	private class ProductViewHolder {
		TextView typeText;
		TextView companyText;
		TextView noAnswerTitle;
		ImageView followIcon;
		LinearLayout followLayout;
		LinearLayout commentLayout;

		TextView followText;
		ImageView headerImage;
		TextView titleText;
		TextView praiseText;
		TextView answerText;

		TextView timeText;

		ImageView eventIcon;


	}

	MarkFragment markDialog;

	/**
	 * Each known way creates a new MarkFragment; "tryWeixin_circle" passes "tryWeixin_cricle" as
	 * it stands. Any other value shows the dialog created by an earlier call, or throws
	 * NullPointerException if no dialog was created yet.
	 */
	public void showMarkDialog(String way) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		fragmentTransaction
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		switch (way) {
		case "tryHaoping":
			markDialog = new MarkFragment("tryHaoping");
			break;
		case "tryWeixin":
			markDialog = new MarkFragment("tryWeixin");
			break;
		case "tryWeixin_circle":
			markDialog = new MarkFragment("tryWeixin_cricle");
			break;
		}
		markDialog.show(fragmentTransaction, "markDialog");
	}

	@Override
	public void onLoginSuccess(int userId, String head) {
		// Later comment and follow clicks use this id; the user id read in onCreate is replaced.
		this.userId=userId;
	}

}
