/*
 * Lets the user pick a school from a sectioned list or by typing part of its name, and returns the
 * choice under the extra "choose" with RESULT_OK. SchoolAdapter renders the school array and draws
 * entries listed in the schooltype array as disabled, pinned headers. A text watcher swaps the
 * sectioned list for a search ListView whenever the field is non-empty. filterSchools rebuilds the
 * shared searchResults list in place, and SchoolSearchAdapter reads it on each refresh.
 */
package com.renvevio.usercenter;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvevio.lzzsapp.R;
import com.renvevio.tools.views.PinnedSectionListView;
import com.renvevio.tools.ListViewUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.c.c_2;

public class ChooseSchoolActivity extends Activity {
	private List<String> indexNames = new ArrayList<String>();
	private List<String> schoolNames = new ArrayList<String>();
	/**
	 * Shared by filterSchools, SchoolSearchAdapter and the search click handler; it is refilled in
	 * place, which keeps all three looking at the same rows.
	 */
	private List<String> searchResults = new ArrayList<String>();
	private EditText searchText;
	private PinnedSectionListView schoolListView;
	private SchoolSearchAdapter searchAdapter;
	private Context context;
	private ListView searchListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.mycenter_choose_school);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);

		String[] schoolString = getResources().getStringArray(R.array.school);
		String[] schoolTypeString = getResources().getStringArray(R.array.schooltype);
		schoolNames = c_2.a(schoolString);
		indexNames = c_2.a(schoolTypeString);

		schoolListView = (PinnedSectionListView) findViewById(R.id.school_list);
		ListViewUtils.setupListView(context, schoolListView);
		SchoolAdapter adapter = new SchoolAdapter(context, schoolNames);
		schoolListView.setAdapter(adapter);
		schoolListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				Intent intent = new Intent();
				intent.putExtra("choose", schoolNames.get(pos));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		searchText = (EditText) findViewById(R.id.auto_search_school);
		searchListView = (ListView) findViewById(R.id.search_list);
		searchAdapter = new SchoolSearchAdapter();
		searchListView.setAdapter(searchAdapter);
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {

				Intent intent = new Intent();
				// The returned text can be 其他, since that entry ends every result list.
				intent.putExtra("choose", searchResults.get(pos));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		searchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				String key = searchText.getText().toString();
				// An empty field restores the sectioned list; the search list keeps its last
				// results but is hidden.
				if (key == null || key.isEmpty()) {
					schoolListView.setVisibility(View.VISIBLE);
					searchListView.setVisibility(View.GONE);
				} else {
					schoolListView.setVisibility(View.GONE);
					searchListView.setVisibility(View.VISIBLE);
					searchResults = filterSchools(key);
					// Needed after each refill; without it the search ListView keeps its old count
					// and rows.
					searchAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
	}

	private class SchoolSearchAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return searchResults.size();
		}

		public String getItemText(int position) {
			return searchResults.get(position);
		}

		@Override
		public Object getItem(int position) {
			return getItemText(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			// Inflates from the activity's context field because this BaseAdapter holds no context
			// of its own.
			View view = LayoutInflater.from(context).inflate(R.layout.mycenter_choose_item, null);

			TextView tv = (TextView) view.findViewById(R.id.tv_choose_item);
			tv.setText(getItemText(position));
			return view;
		}
	}

	/**
	 * 筛选包含关键字的学校，末尾追加“其他”
	 */
	private List<String> filterSchools(String key) {
		// Unlike the major search, this scans schoolNames itself, so entries that SchoolAdapter
		// shows as headers can match too and appear here as ordinary clickable rows. For example,
		// with schoolNames [North, North Tech, South] and key "North", the result is [North, North
		// Tech, 其他]. No match yields [其他].
		searchResults.clear();
		for (int i = 0; i < schoolNames.size(); i++) {
			String temp = schoolNames.get(i);
			if (temp.contains(key)) {
				searchResults.add(temp);
			}
		}
		searchResults.add("其他");
		return searchResults;
	}

	private class SchoolAdapter extends ArrayAdapter<String> implements PinnedSectionListView.PinnedItemProvider {

		public SchoolAdapter(Context context, List<String> objects) {
			super(context, 0, objects);
		}

		@Override
		public boolean isEnabled(int position) {
			// Disabled header rows are not treated as selectable by the list.
			if (indexNames.contains(getItem(position))) {
				return false;
			}
			return super.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (indexNames.contains(getItem(position))) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.mycenter_choose_index, null);

			} else {
				view = LayoutInflater.from(getContext()).inflate(R.layout.mycenter_choose_item, null);
			}
			TextView tv = (TextView) view.findViewById(R.id.tv_choose_item);
			tv.setText(getItem(position));
			return view;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 1 marks headers for both the pinned check and the header layout; type 0 is an
			// ordinary school row.
			if (indexNames.contains(getItem(position))) {
				return 1;
			}
			return 0;
		}

		@Override
		public boolean isPinnedViewType(int viewType) {
			return viewType == 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			// The up button finishes without setResult, leaving the caller with RESULT_CANCELED.
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
