/*
 * Shows a sectioned list of positions loaded from string resources and returns the tapped one to
 * the caller under the extra "choose" with RESULT_OK. PositionAdapter treats entries whose text
 * also appears in the positiontype array as disabled headers. It gives them their own layout and
 * view type 1, and reports that type as pinned to PinnedSectionListView. The up button in the
 * action bar finishes without setting a result, so the caller sees RESULT_CANCELED.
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

public class ChoosePositionActivity extends Activity {
	private List<String> indexNames = new ArrayList<String>();
	private List<String> positionNames = new ArrayList<String>();
	private PinnedSectionListView listView;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Reuses the grade screen's layout, so that layout must keep providing the choose_list
		// view looked up below.
		setContentView(R.layout.mycenter_choose_grade);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);

		String[] positionString = getResources().getStringArray(R.array.position);
		String[] positionTypeString = getResources().getStringArray(R.array.positiontype);
		positionNames = c_2.a(positionString);
		indexNames = c_2.a(positionTypeString);

		listView = (PinnedSectionListView) findViewById(R.id.choose_list);
		ListViewUtils.setupListView(context, listView);
		PositionAdapter adapter = new PositionAdapter(context,positionNames);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				Intent intent = new Intent();
				// pos maps straight into positionNames because the adapter wraps that same list.
				intent.putExtra("choose", positionNames.get(pos));
				setResult(RESULT_OK, intent);
				finish();
			}
		});

	}

	private class PositionAdapter extends ArrayAdapter<String> implements PinnedSectionListView.PinnedItemProvider {

		public PositionAdapter(Context context, List<String> objects) {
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
			// The header check is exact string equality against indexNames. The header layout and
			// the item layout both need a tv_choose_item TextView, since it is looked up for
			// either kind of row.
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
				// Headers use view type 1; ordinary positions fall through to type 0, so
				// getViewTypeCount must stay at 2.
				return 1;
			}
			return 0;
		}

		@Override
		public boolean isPinnedViewType(int viewType) {
			// Only type 1, the header type from getItemViewType, is pinned.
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
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
