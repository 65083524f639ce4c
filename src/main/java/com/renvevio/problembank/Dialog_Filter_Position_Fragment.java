/*
 * Shows a grid of position sub-categories for the job group named in the "type" argument, and
 * highlights the label saved under "LikePosition" in the "UserInfo" preferences. onCreateView must
 * run first: it reads the preferences and the argument that initFilterGrid and the click listener
 * depend on. Tapping a cell saves its label and passes it to a ProductListFragment target with
 * index 0.
 */
package com.renvevio.problembank;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvevio.lzzsapp.R;

import java.util.List;

/**
 * 职位细分
 */
public class Dialog_Filter_Position_Fragment extends Fragment {
	public Context appContext;
	public View rootView;
	private GridView positionGrid;
	public SharedPreferences preferences;
	/**
	 * Starts as "全部" and is replaced in onCreateView by the saved value; getView compares every
	 * cell label against it.
	 */
	public String likePosition = "全部";
	public String type;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		appContext = getActivity().getApplicationContext();
		// The view is inflated only once and reused on later onCreateView calls, so the grid is
		// rebuilt on the same views.
		if (null == rootView) {
			rootView = inflater.inflate(R.layout.problem_list_filter_select_industry, null);
		}
		// 缓存rootView，需要判断——已经被加过一次parent
		// 不能再次被添加的问题
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		preferences = appContext.getSharedPreferences("UserInfo",
				Context.MODE_APPEND);
		likePosition = preferences.getString("LikePosition", "全部");
		// The arguments must carry a non-null "type"; initFilterGrid calls contains on it, and a
		// missing key would throw NullPointerException there.
		type =  getArguments().getString("type");
		initFilterGrid(rootView,appContext);
		return rootView;
	}

	/**
	 * GridView填充
	 */
	private void initFilterGrid(View rv, Context appContext) {
		positionGrid = (GridView) rv.findViewById(R.id.gv_position_filter);
		// This fallback is used when type contains none of the six keywords, leaving a single "全部"
		// cell. The checks run in order and the first match wins, so a type containing both "产品"
		// and "技术" gets the cp array.
		String [] position_p = { "全部" };
		if(type.contains("产品")){
			position_p = getResources().getStringArray(R.array.cp);
		}else if(type.contains("技术")){
			position_p = getResources().getStringArray(R.array.js);
		}else if(type.contains("设计")){
			position_p = getResources().getStringArray(R.array.sj);
		}else if(type.contains("运营")){
			position_p = getResources().getStringArray(R.array.yy);
		}else if(type.contains("市场")){
			position_p = getResources().getStringArray(R.array.sc);
		}else if(type.contains("职能")){
			position_p = getResources().getStringArray(R.array.zn);
		}
		
		PositionAdapter adapter = new PositionAdapter(
				net.tsz.afinal.c.c_2.a(position_p));
		positionGrid.setAdapter(adapter);

	}

	public class PositionClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			LinearLayout categoryView = ((LinearLayout) v);
			TextView titleTv = (TextView) categoryView.getChildAt(0);
			String category = titleTv.getText().toString();
			// The "C/C++" label is rewritten to "C" before it is saved and reported, so the target
			// receives "C".
			if (category.equals("C/C++")) {
				category = "C";
			}			
			
			// commit writes synchronously, so the next onCreateView of either filter page reads
			// this value back.
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("LikePosition", category);
			editor.commit();

			// Only a ProductListFragment target is notified. Index 0 marks a position choice,
			// while the type page sends 1.
			Fragment target = getTargetFragment();
			if (target instanceof ProductListFragment) {
				((ProductListFragment) target)
						.onFilterChosen(category, 0);
			}

		}

	}

	class PositionAdapter extends ArrayAdapter<String> {
		public PositionAdapter(List<String> objects) {
			super(appContext, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored and a fresh view is inflated on every call. That is why only
			// the matching cell gets the selected style and no reset branch is needed.
			View view = LayoutInflater.from(getContext()).inflate(
					R.layout.pro_filter_item, null);
			LinearLayout categoryLayout = (LinearLayout) view
					.findViewById(R.id.ll_category);
			TextView categoryName = (TextView) view.findViewById(R.id.category);
			categoryName.setText(getItem(position));

			// 匹配添加选中样式
			if (likePosition.equals(categoryName.getText().toString())) {
				categoryLayout.setSelected(true);
				categoryName.setTextColor(Color.WHITE);
			}

			// Each cell gets its own listener, which reads the label back from the first child of
			// the clicked LinearLayout.
			categoryLayout.setOnClickListener(new PositionClickListener());
			return view;
		}
	}
}
