/*
 * Shows a grid of position names as a filter panel. The list of names comes from the "type"
 * argument, and the name saved under "LikePosition" in the "UserInfo" preferences is highlighted.
 * onCreateView reads the saved choice and the type, then setupFilterGrid fills the grid through
 * PositionAdapter. A tap, handled by PositionClickListener, saves the tapped name and passes it
 * with 0 to the target fragment's applyFilter. The grid's highlight comes only from the value read
 * when the view was created.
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

public class Dialog_Position_Fragment extends Fragment {
    /**
     * Read from the "type" argument on each onCreateView. The argument must be present, because
     * setupFilterGrid calls contains on it.
     */
    public String type;
    public String likePosition = "全部";
    public View view;
    private GridView positionGrid;
    public SharedPreferences prefs;
    public Context appContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        appContext = getActivity().getApplicationContext();
        // The inflated view is kept across onCreateView calls. It is detached from its old parent
        // below, because a view that still has a parent cannot be added to a new container.
        if (view == null) {
            view = inflater.inflate(R.layout.problem_list_filter_select_industry, null);
        }

        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        prefs = appContext.getSharedPreferences("UserInfo", Context.MODE_APPEND);
        likePosition = prefs.getString("LikePosition", "全部");
        type = getArguments().getString("type");
        setupFilterGrid(view, appContext);
        return view;
    }

    private void setupFilterGrid(View view, Context context) {
        positionGrid = (GridView) view.findViewById(R.id.gv_position_filter);
        String[] positionArrays = {"全部"};
        // The first keyword found wins, so a type holding both "产品" and "技术" gets R.array.cp. A
        // type holding none of them leaves the grid showing only "全部".
        if (type.contains("产品")) {
            positionArrays = this.getResources().getStringArray(R.array.cp);
        } else if (type.contains("技术")) {
            positionArrays = this.getResources().getStringArray(R.array.js);
        } else if (type.contains("设计")) {
            positionArrays = this.getResources().getStringArray(R.array.sj);
        } else if (type.contains("运营")) {
            positionArrays = this.getResources().getStringArray(R.array.yy);
        } else if (type.contains("市场")) {
            positionArrays = this.getResources().getStringArray(R.array.sc);
        } else if (type.contains("职能")) {
            positionArrays = this.getResources().getStringArray(R.array.zn);
        }
        List<String> datas = net.tsz.afinal.c.c_2.a(positionArrays);
        positionGrid.setAdapter(new PositionAdapter(datas));
    }

    class PositionAdapter extends ArrayAdapter<String> {
        public PositionAdapter(List<String> strings) {
            // Layout id 0 is never inflated by ArrayAdapter, because getView is overridden.
            super(appContext, 0, strings);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = LayoutInflater.from(getContext()).inflate(R.layout.pro_filter_item, null);
            LinearLayout item = (LinearLayout) view.findViewById(R.id.ll_category);
            TextView category = (TextView) view.findViewById(R.id.category);
            category.setText(getItem(position));
            // Only the cell whose text equals the saved choice is drawn selected with white text.
            if (likePosition.equals(category.getText().toString())) {
                item.setSelected(true);
                category.setTextColor(Color.WHITE);
            }
            //為每個category加上listener
            item.setOnClickListener(new PositionClickListener());

            return view;
        }
    }

    //    點擊事件
    public class PositionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            LinearLayout item = (LinearLayout) view;
            // The listener is set on the ll_category layout, so that layout's first child must be
            // the category TextView.
            TextView category = (TextView) item.getChildAt(0);
            String content = category.getText().toString();
            // The "C/C++" label is saved and passed on as "C".
            if (content.equals("C/C++")) {
                content = "C";
            }
            SharedPreferences.Editor editor = prefs.edit();
            // commit writes to storage before returning, so the choice is stored before the target
            // fragment is told.
            editor.putString("LikePosition", content);
            editor.commit();
            android.support.v4.app.Fragment f = getTargetFragment();
            // Only a PBTechPagerHaveFragment target is notified. With any other target, or none,
            // the choice is only saved.
            if (f instanceof PBTechPagerHaveFragment) {
                PBTechPagerHaveFragment haveFragment = (PBTechPagerHaveFragment) f;
                haveFragment.applyFilter(content, 0);
            }

        }
    }
}
