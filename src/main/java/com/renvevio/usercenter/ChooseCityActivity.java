/*
 * Shows R.array.city as a list and finishes with the tapped city in the "choose" extra and
 * RESULT_OK. The up arrow finishes without setting a result, so the caller receives
 * RESULT_CANCELED.
 */
package com.renvevio.usercenter;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.renvevio.lzzsapp.R;
import com.renvevio.tools.views.PinnedSectionListView;
import com.renvevio.tools.ListViewUtils;

import java.util.List;

import net.tsz.afinal.c.c_2;

/**
 * Lists the cities of R.array.city and returns the tapped city to the caller as the "choose"
 * extra with RESULT_OK.
 */
public class ChooseCityActivity extends Activity {
	private List<String> cityNames;
	private PinnedSectionListView listView;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.mycenter_choose_grade);
		// getActionBar is used without a null check, so the theme must provide an action bar; the
		// up arrow shows without logo or home icon.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);

		// cityNames backs both the adapter and the click handler, so pos is used as an index into
		// it.
		cityNames = c_2.a(getResources().getStringArray(R.array.city));

		listView = (PinnedSectionListView) findViewById(R.id.choose_list);
		ListViewUtils.setupListView(context, listView);
		// Each row inflates R.layout.mycenter_choose_item and shows the city in
		// R.id.tv_choose_item.
		listView.setAdapter(new ArrayAdapter<String>(context, R.layout.mycenter_choose_item,
				R.id.tv_choose_item, cityNames));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				Intent intent = new Intent();
				intent.putExtra("choose", cityNames.get(pos));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
