/*
 * Shows the schools of the saved city in a grid and saves the tapped one as "likeSchool" in the
 * "UserInfo" preferences. After saving, it reports the choice with type 1 to its target when that
 * target is a ReListFragment. Each onCreateView reuses the first inflated root, rereads both saved
 * values and rebuilds the school list. The city is read only at that point, so a city picked in
 * the other tab changes this list only when this view is created again.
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

public class Dialog_Filter_School_Fragment extends Fragment {
	public Context context;
	public View rootView;
	public SharedPreferences prefs;
	public String selectedCity = "全国";
	public String selectedSchool = "所有高校";
	ArrayList<HashMap<String, String>> items;
	GridView schoolGrid;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context=getActivity().getApplicationContext();
		if(rootView==null){
			rootView = inflater.inflate(R.layout.recruitment_list_filter_select_school, null);
		}
		
        ViewGroup parent = (ViewGroup)rootView.getParent();
        if(parent!=null)
            parent.removeView(rootView);
        prefs = context.getSharedPreferences("UserInfo", Context.MODE_APPEND);
		selectedCity = prefs.getString("likeCity", "全国");
		selectedSchool=prefs.getString("likeSchool", "所有高校");
		bindViews(rootView,context);
		loadSchools();
		
		return rootView;
	}
	
	private void bindViews(View rootView,Context context) {
		schoolGrid = (GridView) rootView.findViewById(R.id.school_gridview);
	}
	private void loadSchools() {
		String[] school_temp;
		//根据所选城市加载该城市内的高校名
		if(selectedCity.equals("全国")){
			school_temp=getResources().getStringArray(R.array.allSchool);
		}else if(selectedCity.equals("武汉")){
			school_temp = getResources().getStringArray(R.array.wh);
		}else if(selectedCity.toString().equals("北京")){
			school_temp = getResources().getStringArray(R.array.bj);
		}else if(selectedCity.toString().equals("上海")){
			school_temp = getResources().getStringArray(R.array.sh);
		}else if(selectedCity.toString().equals("广州")){
			school_temp = getResources().getStringArray(R.array.gz);
		}else if(selectedCity.toString().equals("杭州")){
			school_temp = getResources().getStringArray(R.array.hz);
		}else if(selectedCity.toString().equals("南京")){
			school_temp = getResources().getStringArray(R.array.nj);
		}else if(selectedCity.toString().equals("西安")){
			school_temp = getResources().getStringArray(R.array.xian);
		}else if(selectedCity.toString().equals("长沙")){
			school_temp = getResources().getStringArray(R.array.cs);
		}else{
			school_temp=getResources().getStringArray(R.array.allSchool);
		}
		// TempName and RealName get the same school name: the label shows the first and a tap
		// stores the second.
		items = new ArrayList<HashMap<String, String>>();
		for (String item : school_temp) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("TempName", item.toString());
			map.put("RealName", item.toString());
			items.add(map);
		}
		// The adapter is attached only when the layout provided the grid; the items list is filled
		// either way.
		if(schoolGrid!=null)
		{
			SchoolAdapter adapter = new SchoolAdapter(context);
			schoolGrid.setAdapter(adapter);
			}
	}
	class SchoolAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;
		
		SchoolAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int i) {
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Holder pattern as in the city grid: new rows get a holder stored in the tag,
			// recycled rows read it back.
			CategoryHolder holder;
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
			// The listener is reset on each bind so a recycled row reports its current position.
			holder.container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {					
					String school=items.get(position).get("RealName");
					// A null or empty name falls back to "所有高校", the same default used when
					// reading "likeSchool".
					if(school==null||school.equals("")){
						school="所有高校";
					}
					//存入sharePreference
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("likeSchool", school);
					// commit() stores the school synchronously before the target is told about it.
					editor.commit();
					//回调目标Fragment
					Fragment contextFragment = getTargetFragment();
					// Type 1 tells ReListFragment the value is a school, while the city tab sends
					// type 0.
					if(contextFragment instanceof ReListFragment){
						((ReListFragment)contextFragment).onFilterSelected(school, 1);
					}
				}
			});
			return convertView;
		}
	}
	
	
	/**
	 * Marks the container selected and turns its label white when the label text equals
	 * selectedCity; the first child must be a TextView.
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
