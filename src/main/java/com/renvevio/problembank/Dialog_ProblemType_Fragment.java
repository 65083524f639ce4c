/*
 * Shows seven fixed problem-type rows from the layout as a filter panel. The row whose text equals
 * the value saved under "LikeProbType" in the "UserInfo" preferences is highlighted. onCreateView
 * reads that value, and setupCategories hands each row to bindCategory, which sets the row's
 * listener and its selected look. A tap saves the row's text and passes it with 1 to the target
 * fragment's applyFilter. The highlight changes only when bindCategory runs again on the next
 * onCreateView.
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

public class Dialog_ProblemType_Fragment extends Fragment {
    public String likeProbType = "全部";
    public View view;
    TextView label;
    public SharedPreferences prefs;
    public Context appContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        appContext = getActivity().getApplicationContext();
        // The view is inflated once and reused, so it is removed from any old parent before being
        // returned.
        if (view == null) {
            view = inflater.inflate(R.layout.problem_list_filter_select_problem, null);
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        prefs = appContext.getSharedPreferences("UserInfo", Context.MODE_APPEND);
        likeProbType = prefs.getString("LikeProbType", "全部");
        setupCategories(view, appContext);
        return view;
    }

    private void setupCategories(View view, final Context context) {
        LinearLayout category1 = (LinearLayout) view.findViewById(R.id.ll_category_1);
        LinearLayout category2 = (LinearLayout) view.findViewById(R.id.ll_category_2);
        LinearLayout category3 = (LinearLayout) view.findViewById(R.id.ll_category_3);
        LinearLayout category4 = (LinearLayout) view.findViewById(R.id.ll_category_4);
        LinearLayout category5 = (LinearLayout) view.findViewById(R.id.ll_category_5);
        LinearLayout category6 = (LinearLayout) view.findViewById(R.id.ll_category_6);
        LinearLayout category7 = (LinearLayout) view.findViewById(R.id.ll_category_7);

        bindCategory(category1);
        bindCategory(category2);
        bindCategory(category3);
        bindCategory(category4);
        bindCategory(category5);
        bindCategory(category6);
        bindCategory(category7);
    }

    public void bindCategory(LinearLayout category) {
        category.setOnClickListener(new CategoryClickListener());
        // Each row's first child must be its label TextView.
        TextView categoryName = (TextView) category.getChildAt(0);
        String content = categoryName.getText().toString();
        // The label's original colors go into its tag the first time only. When the cached view is
        // bound again, a row may already be white, and this keeps deselection restoring the true
        // colors instead of white.
        if (!(categoryName.getTag() instanceof ColorStateList)) {
            categoryName.setTag(categoryName.getTextColors());
        }
        if (likeProbType.equals(content)) {
            category.setSelected(true);
            categoryName.setTextColor(Color.WHITE);
        } else {
            category.setSelected(false);
            categoryName.setTextColor((ColorStateList) categoryName.getTag());
        }
    }

    //    點擊事件
    public class CategoryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The listener is set on the row itself, so view is the row layout passed to
            // bindCategory.
            LinearLayout item = (LinearLayout) view;
            TextView category = (TextView) item.getChildAt(0);
            String content = category.getText().toString();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("LikeProbType", content);
            editor.commit();
            android.support.v4.app.Fragment f = getTargetFragment();
            if (f instanceof PBTechPagerHaveFragment) {
                PBTechPagerHaveFragment haveFragment = (PBTechPagerHaveFragment) f;
                // Passes 1, where Dialog_Position_Fragment passes 0 for its choice.
                haveFragment.applyFilter(content, 1);
            }
        }
    }
}
