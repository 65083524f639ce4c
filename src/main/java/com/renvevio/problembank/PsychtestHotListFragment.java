/*
 * Shows a grid of psychological tests ranked as hot, fetched eight at a time from
 * ProblemBankClient on background threads and extended as the user scrolls to the end.
 * loadFirstPage and loadNextPage run the network call off the main thread and report only through
 * the handler, using one of six message codes. The handler runs on the main thread and is the only
 * place that changes the list, the adapter and the visibility of the grid, loading and empty
 * panels. The fields page, hasMore and loadingMore are shared by the scroll listener, the loader
 * threads and the handler, which keeps next-page requests to one at a time. Tapping a cell logs an
 * analytics event and opens a PsychtestOptionDialog for that test.
 */
package com.renvevio.problembank;

import android.annotation.SuppressLint;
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
import java.util.Properties;

/**
 * The class-level suppression covers the anonymous Handler below, an inner class that holds a
 * reference to the fragment.
 */
@SuppressLint("HandlerLeak")
public class PsychtestHotListFragment extends Fragment {
	private Context context;

	private GridView gridView;
	private HotListAdapter adapter;
	/**
	 * Backing list for HotListAdapter; the first page replaces it wholesale and later pages are
	 * appended, both only inside the handler.
	 */
	private List<PBPsychtestList> psychtests = new ArrayList<PBPsychtestList>();
	/**
	 * Page number of the most recent request, counted from 1; loadNextPage raises it before
	 * fetching and a failed fetch steps it back, so if page 3 fails the next scroll asks for page
	 * 3 again.
	 */
	private int page = 1;
	private int pageSize = 8;
	/**
	 * hasMore turns false once a next-page request returns an empty list, and loadingMore is true
	 * while a next-page request is outstanding; the scroll listener needs hasMore true and
	 * loadingMore false before it fetches.
	 */
	private boolean hasMore = true;
	private boolean loadingMore = false;

	private View rootView;

	private CustomScrollView scrollView;

	private RelativeLayout loadingContainer;
	private RelativeLayout nodataContainer;
	private TextView mainTipText;
	private TextView subTipText;
	private Button tryAgainButton;

	/**
	 * Codes the loader threads send to the handler: the first three answer loadFirstPage, the last
	 * three answer loadNextPage.
	 */
	private static final int MSG_LIST_LOADED = 1;
	private static final int MSG_LIST_FAILED = 2;
	private static final int MSG_LIST_EMPTY = 3;
	private static final int MSG_MORE_LOADED = 4;
	private static final int MSG_MORE_FAILED = 5;
	private static final int MSG_NO_MORE = 6;

	private Handler handler = new Handler() {
		@SuppressWarnings({ "deprecation", "unchecked" })
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LIST_LOADED:
				Log.e("", "INIT_FINISH");
				// The list arrives in msg.obj from the loader thread; it becomes the backing list
				// and a new adapter is attached, so the grid reads it again from position 0.
				psychtests = (List<PBPsychtestList>) msg.obj;
				adapter = new HotListAdapter();
				gridView.setAdapter(adapter);
				gridView.setVisibility(View.VISIBLE);
				if (loadingContainer != null)
					loadingContainer.setVisibility(View.GONE);
				if (nodataContainer != null)
					nodataContainer.setVisibility(View.GONE);
				break;
			case MSG_LIST_FAILED:
				Log.e("", "FIND_ReList_NULL has error");
				if (gridView != null)
					gridView.setVisibility(View.GONE);
				if (loadingContainer != null)
					loadingContainer.setVisibility(View.GONE);
				if (nodataContainer != null)
					nodataContainer.setVisibility(View.VISIBLE);
				// The tip views are looked up on the first failure or empty result and then kept,
				// because initViews only fetches the grid and the two containers.
				if (mainTipText == null)
					mainTipText = (TextView) rootView
							.findViewById(R.id.txt_main_tip);
				if (subTipText == null)
					subTipText = (TextView) rootView
							.findViewById(R.id.txt_sun_tip);
				if (tryAgainButton == null)
					tryAgainButton = (Button) rootView
							.findViewById(R.id.btn_try_again);
				if (mainTipText != null)
					mainTipText.setText("网速不大给力，好东西总要郑重点出场");
				if (subTipText != null)
					subTipText.setVisibility(View.GONE);
				if (tryAgainButton != null) {
					tryAgainButton.setVisibility(View.VISIBLE);
					// Retry shows the loading panel again and repeats the first-page fetch, whose
					// result comes back through this same handler.
					tryAgainButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (loadingContainer != null)
								loadingContainer.setVisibility(View.VISIBLE);
							if (nodataContainer != null)
								nodataContainer.setVisibility(View.GONE);
							loadFirstPage();
						}
					});
				}
				break;
			case MSG_LIST_EMPTY:
				if (gridView != null)
					gridView.setVisibility(View.GONE);
				if (loadingContainer != null)
					loadingContainer.setVisibility(View.GONE);
				if (nodataContainer != null)
					nodataContainer.setVisibility(View.VISIBLE);
				if (mainTipText == null)
					mainTipText = (TextView) rootView
							.findViewById(R.id.txt_main_tip);
				if (subTipText == null)
					subTipText = (TextView) rootView
							.findViewById(R.id.txt_sun_tip);
				if (tryAgainButton == null)
					tryAgainButton = (Button) rootView
							.findViewById(R.id.btn_try_again);
				if (mainTipText != null)
					mainTipText.setText("暂无心理测试信息");
				// Unlike the failure case, an empty result shows the second tip line and hides the
				// retry button.
				if (subTipText != null) {
					subTipText.setVisibility(View.VISIBLE);
					subTipText.setText("我们会尽快完善更多信息！");
				}
				if (tryAgainButton != null) {
					tryAgainButton.setVisibility(View.GONE);
				}

				break;
			case MSG_MORE_LOADED:
			case MSG_MORE_FAILED:
				// A failed next page undoes the page++ in loadNextPage so the next scroll asks for
				// the same page; in both cases loadingMore is cleared so the scroll listener can
				// fire again.
				if (msg.what == MSG_MORE_LOADED)
					psychtests.addAll((List<PBPsychtestList>) msg.obj);
				else
					page--;
				loadingMore = false;
				adapter.notifyDataSetChanged();
				break;
			case MSG_NO_MORE:
				Toast.makeText(context, "没有更多了", Toast.LENGTH_LONG).show();
				// Clearing hasMore stops the scroll listener from asking for more pages;
				// loadingMore stays set here, which blocks it as well.
				hasMore = false;
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is kept in a field and reused when onCreateView runs again for this
		// fragment instance.
		if (rootView == null)
			rootView = inflater.inflate(R.layout.posi_test_fragment, null);

		// A reused view may still be attached to its old container, and Android allows a view only
		// one parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		initViews();
		// Each call to onCreateView restarts from page 1 and replaces whatever list was shown.
		loadFirstPage();

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hosting activity becomes the Context used by the loaders, the toast, the dialog and
		// the adapter; onCreate runs before onCreateView, so it is set before any of them need it.
		context = getActivity();
	}

	public void initViews() {
		gridView = (GridView) rootView.findViewById(R.id.gridview_psychtest);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes psychtests directly because the adapter serves its items in
				// list order.
				PBPsychtestList psyche = psychtests.get(position);
				logEvent("see_Psychtest", psyche.getPtTitle());
				SharedPrefsManager.getInstance().getString2(context,
						"vipTime");
				PsychtestOptionDialog dialog = new PsychtestOptionDialog(
						context, psyche);
				dialog.showDialog();
			}
		});

		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when scrolling comes to rest with the last cell visible, e.g. with 8
				// items a last visible position of 7; setting loadingMore before the thread starts
				// stops a second idle event from requesting the same page.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& hasMore && !loadingMore) {
					loadingMore = true;
					loadNextPage();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		loadingContainer = (RelativeLayout) rootView
				.findViewById(R.id.loading_container);
		nodataContainer = (RelativeLayout) rootView
				.findViewById(R.id.nodata_container);
	}

	private void loadNextPage() {
		// page is raised on the main thread before the thread starts, and the thread reads that
		// field when it calls the client.
		page++;
		new Thread() {

			@Override
			public void run() {
				ProblemBankClient client = new ProblemBankClient(context);
				List<PBPsychtestList> morePsychtests = new ArrayList<PBPsychtestList>();
				try {
					morePsychtests = client.getPsychtestList(page, pageSize, 1);// 1热
				} catch (Exception e) {
					handler.sendEmptyMessage(MSG_MORE_FAILED);
					return;
				}
				// An exception or a null result counts as a failure and rolls page back, an empty
				// list means there are no more pages, and anything else is appended.
				if (morePsychtests != null) {
					if (morePsychtests.size() > 0) {
						handler.obtainMessage(MSG_MORE_LOADED, morePsychtests).sendToTarget();
					} else {
						handler.sendEmptyMessage(MSG_NO_MORE);
					}
				} else {
					handler.sendEmptyMessage(MSG_MORE_FAILED);
				}
			}
		}.start();
	}

	public void loadFirstPage() {
		// Resets paging so that later next-page requests continue from page 2.
		page = 1;
		new Thread() {

			@Override
			public void run() {
				ProblemBankClient client = new ProblemBankClient(context);
				List<PBPsychtestList> firstPage;
				try {
					// The whole list is replaced when MSG_LIST_LOADED arrives, which also gives
					// the grid its adapter. The first page therefore appears
					// in a single step rather than growing item by item.
					firstPage = client.getPsychtestList(1, pageSize, 1);
				} catch (Exception e) {
					handler.sendEmptyMessage(MSG_LIST_FAILED);
					return;
				}
				// A null result is treated like an exception and offers a retry; an empty list
				// shows the no-data message instead.
				if (firstPage != null) {
					if (firstPage.size() > 0) {
						handler.obtainMessage(MSG_LIST_LOADED, firstPage).sendToTarget();
					} else {
						handler.sendEmptyMessage(MSG_LIST_EMPTY);
					}
				} else {
					handler.sendEmptyMessage(MSG_LIST_FAILED);
				}
			}
		}.start();
	}

	MarkFragment markFragment;

	/**
	 * Builds a MarkFragment for the given tag, keeps it in markFragment, and shows it as a dialog
	 * tagged markDialog with a fade transition.
	 */
	public void showMarkDialog(String tag) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		switch (tag) {
		case "tryWeixin":
			markFragment = new MarkFragment("tryWeixin");
			break;
		case "tryWeixin_circle":
			markFragment = new MarkFragment("tryWeixin_cricle");
			break;
		}
		markFragment.show(ft, "markDialog");
	}

	private void logEvent(String eventId, String label) {
		Map<String, String> args = new HashMap<String, String>();
		// The test title is sent as the title attribute of the analytics event.
		args.put("title", label);
		AnalyticsReporter.reportEvent(context, eventId, args);
	}

	/**
	 * Reads the fragment's psychtests field on every call, so it reflects whichever list the
	 * handler last installed or extended.
	 */
	class HotListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return psychtests.size();
		}

		@Override
		public Object getItem(int position) {
			return psychtests.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder vh = null;
			// Holder pattern: a new cell's child views are looked up once and stored in its tag,
			// so a recycled cell skips findViewById.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.posi_test_item, null);
				vh = new ViewHolder();
				vh.image = (ImageView) view.findViewById(R.id.iv_test_image);
				vh.name = (TextView) view.findViewById(R.id.txt_test_name);
				vh.count = (TextView) view.findViewById(R.id.txt_test_num);
				view.setTag(vh);
			} else {
				vh = (ViewHolder) view.getTag();
			}
			PBPsychtestList item = psychtests.get(position);
			// Titles are rendered as HTML; the count line puts the view count in front of a fixed
			// suffix.
			vh.name.setText(Html.fromHtml(item.getPtTitle()));
			vh.count.setText(item.getPtViewCount() + "人测过");
			String imageUrl = item.getPtImage();
			FinalBitmap bitmapLoader = FinalBitmap.create(context);
			// Image paths are relative and get the severArticleIndexPic base from the
			// ConnectionUtils config as a prefix; without a path the image is cleared so a
			// recycled cell does not keep the previous test's picture.
			if (imageUrl != null && !imageUrl.equals("")) {
				Properties properties = ConnectionUtils.getConfig(context);
				String severPsychtestIndexPic = properties
						.getProperty("severArticleIndexPic");
				imageUrl = severPsychtestIndexPic + imageUrl;
				bitmapLoader.display(vh.image, imageUrl);
			} else {
				vh.image.setImageBitmap(null);
			}
			return view;
		}

		class ViewHolder {
			public ImageView image;
			public TextView name;
			public TextView count;
		}

	}

}
