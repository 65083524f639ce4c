/*
 * Shows the cities from the city string array in a grid and saves the tapped one as "likeCity" in
 * the "UserInfo" preferences. After saving, it reports the choice with type 0 to its target
 * fragment when that target is a ReListFragment. onCreateView reuses the first inflated root view,
 * detaches it from any old parent, and rereads the saved city. It then rebuilds the item list and
 * adapter on every call. The adapter reads the outer items list, so loadCities must fill items
 * before the adapter is attached.
 */
package com.renvevio.recruitment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvevio.lzzsapp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Dialog_Filter_City_Fragment extends Fragment {
	public Context context;
	public View rootView;
	public SharedPreferences prefs;
	/**
	 * This field is refreshed from preferences on each onCreateView and is compared only in
	 * highlightSelected.
	 */
	public String selectedCity = "全国";
	ArrayList<HashMap<String, String>> items;
	GridView gridView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context=getActivity().getApplicationContext();
		// The inflated root view is kept across onCreateView calls, so a page that is torn down
		// and shown again in the pager reuses the same view tree.
		if(rootView==null){
			rootView = inflater.inflate(R.layout.recruitment_list_filter_select_city, null);
		}
		
        ViewGroup parent = (ViewGroup)rootView.getParent();
        // A view may have only one parent; detaching it here avoids the exception thrown when the
        // reused view is attached a second time.
        if(parent!=null)
            parent.removeView(rootView);
        prefs = context.getSharedPreferences("UserInfo", Context.MODE_APPEND);
		selectedCity = prefs.getString("likeCity", "全国");
		bindViews(rootView,context);
		 
		loadCities();
		return rootView;
	}
	
	private void bindViews(View rootView,Context context) {
		gridView = (GridView) rootView.findViewById(R.id.gridview);
	}
	private void loadCities() {
		String[] city_temp = getResources().getStringArray(R.array.city);
		items = new ArrayList<HashMap<String, String>>();
		for (String item : city_temp) {
			HashMap<String, String> map = new HashMap<String, String>();
			// Both keys hold the same string: the label shows TempName and a tap stores RealName.
			map.put("TempName", item.toString());
			map.put("RealName", item.toString());
			items.add(map);
		}

		CityAdapter adapter = new CityAdapter(context);
		gridView.setAdapter(adapter);
	}
	class CityAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;
		
		CityAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int i) {
			// Returns the position itself, not the map; getView reads items directly instead.
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			CategoryHolder holder;
			// Only newly inflated rows get a holder; recycled rows carry theirs in the tag.
			if(convertView==null){
				convertView = inflater.inflate(
						R.layout.recruitment_list_filter_select_item, null);
				holder = new CategoryHolder();
				holder.container = (LinearLayout) convertView
						.findViewById(R.id.ll_category);
				holder.label = (TextView) convertView
						.findViewById(R.id.txt_category);

				convertView.setTag(holder);
			}
			else{
				holder = (CategoryHolder) convertView.getTag();
			}
			holder.label.setText(items.get(position).get("TempName"));
			// The listener is set again on every bind so a recycled row captures its current
			// position, not the one it was first built for.
			holder.container.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String city=items.get(position).get("RealName");
					// A null or empty name falls back to "全国", the same default used when reading
					// the preference.
					if(city==null||city.equals("")){
						city="全国";
					}
					//存入sharePreference
					SharedPreferences.Editor editor = prefs.edit();
				    editor.putString("likeCity", city);
				    // commit() writes synchronously, so the value is already stored when the
				    // callback below runs.
				    editor.commit();
				    
				    //回调目标Fragment
				    Fragment contextFragment = getTargetFragment();
				    
			    	// Dialog_Filter_Main_Fragment sets the list fragment as target; with any other
			    	// target, or none, the choice is only saved.
			    	if(contextFragment instanceof ReListFragment){
			    		((ReListFragment)contextFragment).onFilterSelected(city, 0);
			    	}
				}
			});
			return convertView;
		}

	}
	
	
	/**
	 * Marks the container selected and turns its label white when the label text equals
	 * selectedCity; the container's first child must be a TextView.
	 */
	public void highlightSelected(LinearLayout container){
		TextView label = (TextView) container.getChildAt(0);
		String cityName=label.getText().toString();
		if(selectedCity.equals(cityName)){
			container.setSelected(true);
			label.setTextColor(Color.WHITE);
		}
	}
	
	public static class CategoryHolder {
		private LinearLayout container;
		private TextView label;
	}
}
