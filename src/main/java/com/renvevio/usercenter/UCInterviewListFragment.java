/*
 * Lists the mock interview records that InterviewStore keeps on the device, with a no-data tip
 * when there are none. The adapter reads the records field directly, so loadRecords only has to
 * replace the list and notify; it runs on creation and after each deletion. A tap opens the saved
 * record in InPreviewActivity with its media paths and time marks; a long press asks for
 * confirmation and deletes it. Positions from the list's listeners are one higher than indexes
 * into records because of its header.
 */
package com.renvevio.usercenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvevio.interview.InPreviewActivity;
import com.renvevio.interview.customclass.InterviewStore;
import com.renvevio.interview.customclass.InterviewUtils;
import com.renvevio.lzzsapp.R;
import com.renvevio.model.OffInterviewRecoder;
import com.renvevio.tools.ConfirmDialog;
import com.renvevio.tools.views.CustomListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户保存的模拟面试记录列表
 */
public class UCInterviewListFragment extends Fragment {
	private CustomListView listView;
	private InterviewAdapter adapter;
	private List<OffInterviewRecoder> records;
	private View noDataContainer;
	public Context appContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		appContext = getActivity().getApplicationContext();
		View view = inflater.inflate(R.layout.interview_main_fragment, null);
		listView = (CustomListView) view.findViewById(R.id.list_off_interview);
		// Pull-to-refresh and load-more are off: records come only from local storage and are
		// reread by loadRecords.
		listView.setCanRefresh(false);
		listView.setCanLoadMore(false);
		// The loading view and retry button of the shared layout are hidden because nothing is
		// fetched over the network here.
		view.findViewById(R.id.loading_container).setVisibility(View.GONE);
		noDataContainer = view.findViewById(R.id.nodata_container);
		((TextView) view.findViewById(R.id.txt_main_tip)).setText("还没有面试记录");
		view.findViewById(R.id.btn_try_again).setVisibility(View.GONE);
		// Must exist before loadRecords, which calls notifyDataSetChanged on it.
		adapter = new InterviewAdapter(appContext);
		loadRecords();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions are one ahead of the data because of the list's header.
				OffInterviewRecoder record = records.get(position - 1);
				Intent intent = new Intent(appContext, InPreviewActivity.class);
				intent.putExtra("path", record.getMainPath());
				intent.putIntegerArrayListExtra("timelist", toTimeList(record.getMainTimeList()));
				// A record saved without its cached note holds no type: a sub path means a second video.
				intent.putExtra("type", record.getVideoType() != null ? Integer.parseInt(record.getVideoType()) : record.getSubPath() != null ? 1 : 0);
				intent.putExtra("subpath", record.getSubPath());
				// Both time lists go as integer lists; a missing one becomes an empty list rather
				// than null.
				intent.putIntegerArrayListExtra("subtimelist", toTimeList(record.getSubTimeList()));
				intent.putExtra("haveSave", true);
				startActivity(intent);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@SuppressLint("HandlerLeak")
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Final so the dialog's handler deletes the record chosen now, even if records is
				// replaced before the answer arrives.
				final OffInterviewRecoder record = records.get(position - 1);
				ConfirmDialog.show(getActivity(), "提示", "确定要删除此面试记录吗？", 2, new Handler() {
					@Override
					public void dispatchMessage(Message msg) {
						// Only a message with what 1 deletes; any other answer keeps the record.
						// After deleting, the whole list is read again rather than one item
						// removed from records.
						if (msg.what == 1) {
							InterviewStore.deleteInterview(appContext, record.getId());
							loadRecords();
						}
					}
				});
				return true;
			}
		});
		return view;
	}

	// 读取本地保存的面试记录，没有记录时显示无数据提示
	private void loadRecords() {
		records = InterviewStore.listInterviews(appContext);
		adapter.notifyDataSetChanged();
		// Set on every reload, so deleting the last record shows the tip at once.
		noDataContainer.setVisibility(records.size() == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Time lists are stored comma-joined, e.g. "3000,8000"; a record without one gives an empty list.
	 */
	private static ArrayList<Integer> toTimeList(String text) {
		// Integer.valueOf rejects spaces and empty parts, so "3000, 8000" or "3000,,8000" throws
		// NumberFormatException; split drops only trailing empty strings, so "3000," gives [3000].
		ArrayList<Integer> list = new ArrayList<Integer>();
		if (text != null && text.length() > 0) {
			for (String time : text.split(",")) {
				list.add(Integer.valueOf(time));
			}
		}
		return list;
	}

	private class InterviewAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public InterviewAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they shift when a record above is deleted.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.interview_list_item, null);
				// Hidden only when a row is inflated; a recycled row was already hidden, and the
				// text fields below are rebound for every position.
				convertView.findViewById(R.id.btn_intervier_list_item_download).setVisibility(View.GONE);
			}
			// Uses position as it is: the list adds the header outside this adapter, unlike the
			// click listeners, which receive list positions.
			OffInterviewRecoder record = records.get(position);
			((TextView) convertView.findViewById(R.id.txt_offinterview_position_name)).setText(record.getRecodName());
			((TextView) convertView.findViewById(R.id.txt_intervier_list_problem_type)).setText(record.getVideoType());
			((TextView) convertView.findViewById(R.id.txt_offinterview_position_type)).setText(record.getCreatTime());
			((TextView) convertView.findViewById(R.id.txt_offinterview_down_totalsize)).setText(InterviewUtils.formatTime(record.getTotleTime()));
			return convertView;
		}
	}
}
