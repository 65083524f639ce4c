/*
 * Hosts one ProductListFragment for the column named by the "type" extra, which also titles the
 * action bar; the fragment gets the same type and order 0 in its arguments.
 */
package com.renvevio.problembank;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.renvevio.lzzsapp.R;
import com.renvevio.tools.AppContext;

/** 精选 column: hosts the curated problem list of the column named by extra "type". */
public class PBProductListActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().registerActivity(this);
		setContentView(R.layout.problem_main_control);
		String type = getIntent().getStringExtra("type");

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle(type);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
		}

		// Only on a fresh start: after a rotation the fragment manager restores the fragment it
		// already holds, and adding another would stack two lists in the frame.
		if (savedInstanceState == null) {
			ProductListFragment fragment = new ProductListFragment();
			Bundle args = new Bundle();
			args.putString("type", type);
			args.putInt("order", 0);
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.frame_pb_pager_control, fragment).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			// Returning true marks the up arrow as handled here.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
