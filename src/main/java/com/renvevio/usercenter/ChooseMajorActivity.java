/*
 * Lets the user pick a major, either from a sectioned list or by typing a search key, and returns
 * the chosen text to the caller under the extra "choose" with RESULT_OK. MajorAdapter renders the
 * major array and draws entries that also appear in the majortype array as disabled, pinned
 * headers. Typing swaps the sectioned list for a second ListView. Its MajorSearchAdapter reads the
 * shared searchResults list, which filterMajors rebuilds in place on every text change. Clearing
 * the field swaps the two views back.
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

public class ChooseMajorActivity extends Activity {
	private List<String> indexNames = new ArrayList<String>();
	private List<String> majorNames = new ArrayList<String>();
	/**
	 * Search source: filtering scans this list, built from the majornohot array, not majorNames,
	 * so a major present only in majorNames is never found by search.
	 */
	private List<String> majorsWithoutHot = new ArrayList<String>();
	/**
	 * Backing list of MajorSearchAdapter; filterMajors clears and refills this same object, so the
	 * adapter reads the current results once notifyDataSetChanged is called.
	 */
	private List<String> searchResults = new ArrayList<String>();
	private EditText searchText;
	private PinnedSectionListView majorListView;
	private MajorSearchAdapter searchAdapter;
	private Context context;
	private ListView searchListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.mycenter_choose_major);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);

		String[] majorString = getResources().getStringArray(R.array.major);
		String[] majorNoHotString = getResources().getStringArray(R.array.majornohot);
		String[] majorTypeString = getResources().getStringArray(R.array.majortype);
		majorNames = c_2.a(majorString);
		indexNames = c_2.a(majorTypeString);
		majorsWithoutHot = c_2.a(majorNoHotString);

		majorListView = (PinnedSectionListView) findViewById(R.id.major_list);
		ListViewUtils.setupListView(context, majorListView);
		MajorAdapter adapter = new MajorAdapter(context, majorNames);
		majorListView.setAdapter(adapter);
		majorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				Intent intent = new Intent();
				intent.putExtra("choose", majorNames.get(pos));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		searchText = (EditText) findViewById(R.id.auto_search_major);
		searchListView = (ListView) findViewById(R.id.search_list);
		searchAdapter = new MajorSearchAdapter();
		searchListView.setAdapter(searchAdapter);
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {

				Intent intent = new Intent();
				// pos indexes searchResults, the list the search adapter is showing, so the tapped
				// row text is returned, including the trailing 其他 entry.
				intent.putExtra("choose", searchResults.get(pos));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		searchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Reads the whole field text rather than the changed fragment, so every keystroke
				// re-runs the filter with the full key.
				String key = searchText.getText().toString();
				if (key == null || key.isEmpty()) {
					majorListView.setVisibility(View.VISIBLE);
					searchListView.setVisibility(View.GONE);
				} else {
					majorListView.setVisibility(View.GONE);
					searchListView.setVisibility(View.VISIBLE);
					// filterMajors returns searchResults itself, so this assignment keeps the same
					// object; the notify call is what makes the search list redraw.
					searchResults = filterMajors(key);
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

	private class MajorSearchAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Before any search this is 0; after a search it is at least 1, because filterMajors
			// always appends one entry.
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
			View view = LayoutInflater.from(context).inflate(R.layout.mycenter_choose_item, null);

			TextView tv = (TextView) view.findViewById(R.id.tv_choose_item);
			tv.setText(getItemText(position));
			return view;
		}

	}

	/**
	 * 从非热门专业中筛选包含关键字的专业，末尾追加“其他”
	 * @param key 关键字
	 * @return 筛选后的专业List
	 */
	private List<String> filterMajors(String key) {
		// Clearing first drops results left over from the previous key. Matching is a
		// case-sensitive String.contains substring test. For example, with majorsWithoutHot =
		// [Law, Civil Engineering, Software Engineering] and key "Engineering", the result is
		// [Civil Engineering, Software Engineering, 其他]. A key that matches nothing still yields
		// [其他].
		searchResults.clear();
		for (int i = 0; i < majorsWithoutHot.size(); i++) {
			String temp = majorsWithoutHot.get(i);
			if (temp.contains(key)) {
				searchResults.add(temp);
			}
		}
		searchResults.add("其他");
		return searchResults;
	}

	private class MajorAdapter extends ArrayAdapter<String> implements PinnedSectionListView.PinnedItemProvider {

		public MajorAdapter(Context context, List<String> objects) {
			super(context, 0, objects);
		}

		@Override
		public boolean isEnabled(int position) {
			// Header rows report themselves as disabled, so the list does not treat them as
			// selectable items.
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
			// Two view types, 0 for majors and 1 for headers, matching the values getItemViewType
			// returns.
			return 2;
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// Finishing here sets no result, so the caller gets RESULT_CANCELED.
		if (itemId == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
