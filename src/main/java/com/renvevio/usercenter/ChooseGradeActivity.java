/*
 * Shows a sectioned list of grades loaded from string resources and returns the tapped grade to
 * the calling activity. GradeAdapter draws entries of the grade array whose text also appears in
 * the gradetype array as disabled, pinned section headers; every other entry is a selectable row.
 * A tap puts the row text under the extra "choose", sets RESULT_OK and finishes. The action bar's
 * up button finishes without setting a result.
 */
package com.renvevio.usercenter;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvevio.lzzsapp.R;
import com.renvevio.tools.views.PinnedSectionListView;
import com.renvevio.tools.ListViewUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.c.c_2;

public class ChooseGradeActivity extends Activity {
	/**
	 * Header texts; any entry of gradeNames equal to one of these is treated as a section header,
	 * so a grade spelled exactly like a header would become a header too.
	 */
	private List<String> indexNames = new ArrayList<String>();
	private List<String> gradeNames = new ArrayList<String>();;
	private PinnedSectionListView listView;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.mycenter_choose_grade);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);

		String[] gradeString = getResources().getStringArray(R.array.grade);
		String[] gradeTypeString = getResources().getStringArray(R.array.gradetype);
		// Both fields are reassigned here before the adapter is built, so the adapter and the
		// click handler below work on the same gradeNames object.
		gradeNames = c_2.a(gradeString);
		indexNames = c_2.a(gradeTypeString);

		listView = (PinnedSectionListView) findViewById(R.id.choose_list);
		ListViewUtils.setupListView(context, listView);
		GradeAdapter adapter = new GradeAdapter(context, gradeNames);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				Intent intent = new Intent();
				// pos indexes gradeNames directly because the adapter was built over that same
				// list.
				intent.putExtra("choose", gradeNames.get(pos));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private class GradeAdapter extends ArrayAdapter<String> implements PinnedSectionListView.PinnedItemProvider {

		public GradeAdapter(Context context, List<String> objects) {
			super(context, 0, objects);
		}

		@Override
		public boolean isEnabled(int position) {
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

		/**
		 * Returns 0 for selectable rows and 1 for headers; both values must stay below the count
		 * from getViewTypeCount().
		 */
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
			return 2;
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// The up button closes the screen without calling setResult, so the caller receives
		// RESULT_CANCELED.
		if (itemId == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
