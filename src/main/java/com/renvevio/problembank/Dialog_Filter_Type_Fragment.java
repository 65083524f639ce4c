/*
 * Binds a fixed set of seven problem-type rows from the layout and marks the one whose label
 * matches "LikeProbType" from the "UserInfo" preferences. Clicking a row saves its label and
 * passes it to a ProductListFragment target with index 1. The root view is cached and onCreateView
 * re-binds every row each time, so the selected state and text colour are both set and reset on
 * each pass. onCreateView must run before any click, since it sets the preferences field.
 */
package com.renvevio.problembank;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvevio.lzzsapp.R;

/**
 * 题目类型选择
 */
public class Dialog_Filter_Type_Fragment extends Fragment {
	public Context appContext;
	public View rootView;
	public SharedPreferences preferences;
	public String likeProbType = "全部";
	TextView categoryView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		appContext = getActivity().getApplicationContext();
		if (null == rootView) {
			rootView = inflater.inflate(R.layout.problem_list_filter_select_problem,
					null);
		}
		// 缓存rootView，需要判断——已经被加过一次parent
		// 不能再次被添加的问题
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		preferences = appContext.getSharedPreferences("UserInfo",
				Context.MODE_APPEND);
		// The value is re-read on each onCreateView, so rows reflect the latest choice from a
		// previous click.
		likeProbType = preferences.getString("LikeProbType", "全部");
		initCategories(rootView, appContext);
		return rootView;
	}

	/**
	 * 填充title
	 */
	private void initCategories(View rootView, Context appContext) {
		// Rows ll_category_1 to ll_category_7 are bound identically; adding a row to the layout
		// needs a matching call here.
		LinearLayout categoryView = (LinearLayout) rootView
				.findViewById(R.id.ll_category_1);
		bindCategory(categoryView);

		categoryView = (LinearLayout) rootView
				.findViewById(R.id.ll_category_2);
		bindCategory(categoryView);

		categoryView = (LinearLayout) rootView
				.findViewById(R.id.ll_category_3);
		bindCategory(categoryView);

		categoryView = (LinearLayout) rootView
				.findViewById(R.id.ll_category_4);
		bindCategory(categoryView);

		categoryView = (LinearLayout) rootView
				.findViewById(R.id.ll_category_5);
		bindCategory(categoryView);

		categoryView = (LinearLayout) rootView
				.findViewById(R.id.ll_category_6);
		bindCategory(categoryView);
		
		categoryView = (LinearLayout) rootView
				.findViewById(R.id.ll_category_7);
		bindCategory(categoryView);
		
	}

	public void bindCategory(LinearLayout categoryView) {
		categoryView.setOnClickListener(new TypeClickListener());

		// 查找其中子视图TextView，此处依赖这个固定的布局格式，全部的都是一个样的
		TextView titleTv = (TextView) categoryView.getChildAt(0);
		String category = titleTv.getText().toString();

		// The original text colours are stored in the tag only the first time. With the cached
		// root view, bindCategory runs again on later creates, and without this guard it would
		// store WHITE as the original colour after a row had been selected.
		if (!(titleTv.getTag() instanceof ColorStateList)) {
			titleTv.setTag(titleTv.getTextColors());
		}
		// 匹配添加选中样式
		if (likeProbType.equals(category)) {
			categoryView.setSelected(true);
			titleTv.setTextColor(Color.WHITE);
		} else {
			// Unselected rows are reset explicitly because the cached view may still show a
			// previous selection.
			categoryView.setSelected(false);
			titleTv.setTextColor((ColorStateList) titleTv.getTag());
		}

	}

	public class TypeClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			LinearLayout categoryView = ((LinearLayout) v);
			// 查找其中子视图TextView，此处依赖这个固定的布局格式，全部的都是一个样的
			TextView titleTv = (TextView) categoryView.getChildAt(0);
			String category = titleTv.getText().toString();
			// A click saves and reports the choice but does not restyle the rows; the highlight
			// moves only when onCreateView runs bindCategory again.
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("LikeProbType", category);
			editor.commit();

			Fragment target = getTargetFragment();
			// Index 1 tells the target this is a problem-type choice; the position page sends 0.
			if (target instanceof ProductListFragment) {
				((ProductListFragment) target)
						.onFilterChosen(category, 1);
			}

		}

	}

}
