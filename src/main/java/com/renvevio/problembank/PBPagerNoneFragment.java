/*
 * Fetches a list of companies from the server and shows them. Tapping a row hands that company's
 * id and name to the host activity through NonePagerCallback. onCreate starts a background load,
 * and the handler applies its result on the UI thread: it fills the shared companies list, reveals
 * the list container, and only then binds the adapter and listeners. onAttach rejects any host
 * that does not implement the callback, and onDetach clears it.
 */
package com.renvevio.problembank;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevio.lzzsapp.R;
import com.renvevio.model.PBCoList;
import com.renvevio.tools.ConnectionUtils;
import com.renvevio.tools.views.CustomListView;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalBitmap;

import java.util.ArrayList;
import java.util.List;

public class PBPagerNoneFragment extends Fragment {
	public Context context;
	public View rootView;
	public SharedPreferences preferences;
	/**
	 * Set in onAttach from the host activity and cleared in onDetach.
	 */
	NonePagerCallback callback;
	
	private LinearLayout listContainer;
	private CustomListView listView;
	private Button devoteButton;
	private FinalBitmap bitmapLoader;
	
	
	private String tag = PBPagerNoneFragment.class.getSimpleName();
	private CompanyListAdapter adapter;
	/**
	 * The adapter receives this same list object, so the in-place clear and fill in
	 * MSG_DATA_LOADED change what the adapter shows.
	 */
	private List<PBCoList> companies = new ArrayList<PBCoList>();
	/**
	 * Number of companies requested by the single load in loadCompanies.
	 */
	private int pageSize = 10;
	
	// 接收主控传来的type
	public String type = "";

	/** 加载成功 */
	private static final int MSG_DATA_LOADED = 9;
	/** 成功加载更多 */
	private static final int MSG_APPEND_DATA = 10;
	/** 成功更新数据 */
	private static final int MSG_REPLACE_DATA = 11;
	/** 没有数据 */
	private static final int MSG_NO_DATA = 12;
	/** 加载错误 */
	private static final int MSG_LOAD_ERROR = 13;

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// listView and listContainer come from onCreateView, so this case needs the view to
			// exist by the time the load returns.
			case MSG_DATA_LOADED:
				companies.clear();
				companies.addAll((List<PBCoList>) msg.obj);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				listContainer.setVisibility(View.VISIBLE);
				bindListeners();
				break;
			case MSG_APPEND_DATA:
				if (adapter != null) {
					adapter.companies.addAll((List<PBCoList>) msg.obj);
					adapter.notifyDataSetChanged();
				}
				listView.onLoadMoreComplete();
				break;
			case MSG_REPLACE_DATA:
				if (adapter != null) {
					// Swaps the adapter's list reference itself, so the adapter no longer shares
					// the fragment's companies list.
					adapter.companies = (List<PBCoList>) msg.obj;
					adapter.notifyDataSetChanged();
				}
				listView.onRefreshComplete();
				break;
			// MSG_NO_DATA and MSG_LOAD_ERROR end here and leave the UI unchanged.
			default:
				break;
			}

		}
	};
	
	/**用于控制父Activity更新ActionBar标题*/
	public interface NonePagerCallback{
		void onCompanySelected(int coid, String label);
	}

	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments获取Activity传进来的type
		if (getArguments().containsKey("type")) {
			type = getArguments().getString("type");
		}
		context = getActivity().getApplicationContext();
		this.loadCompanies();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		context = getActivity().getApplicationContext();
		this.bitmapLoader = FinalBitmap.create(context);
		preferences = context.getSharedPreferences("UserInfo",
					Context.MODE_APPEND);

		// The view is inflated only once and then reused. On later calls it is detached from its
		// old parent first, because a View may have only one parent when the container adds it
		// again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.problembank_list_null, null);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		initViews(rootView, context);
		// Keeps this instance, and with it rootView and companies, across configuration changes.
		setRetainInstance(true);
		Log.e(tag, "NonePager--CreateView");
		return rootView;
	}
	
	
	private void initViews(View view, Context context) {
		// Builds a fresh adapter over the shared companies list on each onCreateView. Refresh is
		// disabled, and load-more happens only on request, not automatically.
		adapter = new CompanyListAdapter(context, companies);
		listView = (CustomListView) view.findViewById(R.id.list_pb_company_reco);
		listView.setCanRefresh(false);
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(false);
	
		listContainer = (LinearLayout) view.findViewById(R.id.linl_pb_company_reco);
		devoteButton = (Button) view.findViewById(R.id.btn_problembank_null_iDevote);
	}

	private void bindListeners() {
		listView.setAdapter(adapter);
		// The refresh and load-more listeners only log; no further pages are fetched here.
		listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				Log.e(tag, "onRefresh");

			}
		});
		listView.setOnLoadListener(new CustomListView.OnLoadListener() {

			@Override
			public void onLoad() {
				Log.e(tag, "onLoad");
			}
		});
		
		/* 	list的单击监听
		 *     将选择的公司传到Activity主控
		 *  调用更换ActionBar标题 */
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Treats list position 0 as a row before the first company, so position 1 maps to
				// companies[0].
				PBCoList item = companies.get(position-1);
				int coid = item.getCoID();
				String label = item.getCoName();
				callback.onCompanySelected(coid, label);					
			}
			
		});

	/* 贡献按钮的单击监听 */
		devoteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Toast.makeText(context, "即将开放", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		this.callback = null;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails fast when attached to a host that cannot receive company selections.
		if (!(activity instanceof NonePagerCallback)) {
			throw new IllegalStateException(
					"NonePagerFargment 所在的Activity必须实现NonePagerCallBack接口");
		} else {
			this.callback = (NonePagerCallback) activity;
		}
	}
	
	
	/**
	 * Runs the request on a new thread. Looper.prepare lets the Toast in the catch block be
	 * created on that thread. A non-empty result is copied and sent as MSG_DATA_LOADED, and an
	 * empty one sends MSG_NO_DATA. A null result, including after an exception, sends
	 * MSG_LOAD_ERROR.
	 */
	private void loadCompanies() {
		Log.e(tag, "buildAppData()");
		new Thread() {
			public void run() {
				Looper.prepare();
				ProblemBankClient client = new ProblemBankClient(context);
				final List<PBCoList> loaded = new ArrayList<PBCoList>();
				List<PBCoList> list = null;
				try {
					list = client.getSimilarCompaniesByCompanyId(1, pageSize, 0);
					} catch (Exception e) {
						Toast.makeText(context, "异常: "
								+ e.toString(), Toast.LENGTH_LONG)
								.show();
				}
				if (list != null) {
					if (list.size() > 0) {					
						for ( int i = 0; i < list.size(); i++) {
							loaded.add(list.get(i));
						}
						handler.obtainMessage(MSG_DATA_LOADED, loaded).sendToTarget();
					} else {
						handler.sendEmptyMessage(MSG_NO_DATA);
					}
				} else {
					handler.sendEmptyMessage(MSG_LOAD_ERROR);
				}
			}

		}.start();

	}
	
	public static class CompanyItemHolder {
		private TextView nameText;
		private TextView prosumText;
		private ImageView logoView;
	}
	
	private class CompanyListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		public List<PBCoList> companies;
		
		public CompanyListAdapter(Context context, List<PBCoList> companies) {
			inflater = LayoutInflater.from(context);
			if (companies != null) {
				this.companies = companies;
			} else {
				this.companies = new ArrayList<PBCoList>();
			}
		}
		
		
		@Override
		public int getCount() {
			return companies.size();
		}

		@Override
		public Object getItem(int position) {
			return companies.get(position);
		}

		@Override
		public long getItemId(int position) {
			System.out.println("getItemId = " + position);
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int count = getCount();
			if ( count == 0 ) {
				return null; 
			}
			CompanyItemHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.problembank_list_item, null);
				holder = new CompanyItemHolder();
				holder.nameText = (TextView)convertView.findViewById(R.id.txt_problembank_list_item_compname);
				holder.prosumText = (TextView)convertView.findViewById(R.id.txt_problembank_list_item_compprosum);
				holder.logoView = (ImageView)convertView.findViewById(R.id.img_problembank_list_item_complogo);
				convertView.setTag(holder);
			} else {
				holder = (CompanyItemHolder)convertView.getTag();
			}
			
			// Fills the name and the problem-set count text ("共N套题") for each company row.
			PBCoList item = companies.get(position);
			if (item != null) {
				holder.nameText.setText(item.getCoName());
				holder.prosumText.setText("共" + item.getPbCount() + "套题");
				String logoUrlPart = item.getCoLogo();
				// The stored logo path is appended to the configured "severClogo" base. A null or
				// empty path hides the image but keeps its space (INVISIBLE).
				if (logoUrlPart != null && !logoUrlPart.equals("")) {
					String logoUrl = ConnectionUtils.getConfig(context).getProperty("severClogo") 
							+ logoUrlPart;
					holder.logoView.setVisibility(View.VISIBLE);
					bitmapLoader.display(holder.logoView, logoUrl);
				} else {
					holder.logoView.setVisibility(View.INVISIBLE);
				}
			}

			return convertView;
		}
		
	  }
	
	@Override
	public void onResume() {
		// Paired with onPageEnd in onPause, so the analytics page time covers only the resumed
		// period under this class's tag.
		super.onResume();
		// 友盟监听
		MobclickAgent.onPageStart(tag);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(tag);
	}
	
}
