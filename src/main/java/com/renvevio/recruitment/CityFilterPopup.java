/*
 * A drop-down picker that shows either a city list or a school list in a PopupWindow half the
 * screen wide. The constructor reads the saved "likeCity" and "likeSchool" entries from the
 * "UserInfo" preferences. They set the highlighted entry and, for schools, which string array to
 * load. setupList then fills items and binds FilterAdapter, which colors the row equal to
 * selected. Callers attach a listener through setItemClickListener and open the window with
 * showAsDropDown or showAtView; showing and dismissing act on the inner popupWindow, not on this
 * object.
 */
package com.renvevio.recruitment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvevio.lzzsapp.R;

import java.util.ArrayList;

/**
 * 下拉自定义PopupWindow组件
 */
public class CityFilterPopup extends PopupWindow {

    /**
     * Type codes given to the constructor; each picks both the preference key for the initial
     * selection and the string array loaded into the list.
     */
    private static final int TYPE_CITY   = 0;
    private static final int TYPE_SCHOOL = 1;

    //下拉数据集合
    ArrayList<String> items = new ArrayList<String>();

    //当前选中项
    String selected = null;
    public SharedPreferences preferences;
    /**
     * Saved city, read only for the school type; setupList compares it with eight city names to
     * choose the school array.
     */
    String                   city;
    //弹出框的下拉列表类型
    private int    type;   //城市和高校
    private Context context;

    private View             contentView;
    /**
     * Inner window that holds contentView; every show, update and dismiss below goes to it.
     */
    private PopupWindow      popupWindow;
    private FilterAdapter    adapter;
    private ListView         listView;
    private AdapterView.OnItemClickListener itemClickListener;


    public CityFilterPopup(Context act, int type, float prop) {
        this.context = act;
        this.type = type;
        //获得布局
        contentView = LayoutInflater.from(context).inflate(R.layout.recruitment_list_select, null);
        //获得屏幕宽高
        DisplayMetrics metric = this.context.getResources().getDisplayMetrics();
        //计算的左边距未应用到弹出框
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Integer division runs first: with 1080 px width and prop 1.5, 1080 / 4 = 270, times 1.5
        // gives 405.
        lp.leftMargin = (int) (metric.widthPixels / 4 * prop);
        //定义下拉弹出框
        popupWindow = new PopupWindow(contentView, metric.widthPixels / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
        //设置下拉框的半透明背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x30000000));
        //设置为可点击
        popupWindow.setFocusable(true);
        //点击其他地方消失popuWindow
        popupWindow.setOutsideTouchable(true);

        preferences = context.getSharedPreferences("UserInfo", Context.MODE_APPEND);

        // When nothing is saved, the defaults "全国" and "所有高校" become the selection, and for
        // schools "全国" is the city.
        switch (type) {
            case TYPE_CITY:
                //当前选中项初始化为当前城市
                selected = preferences.getString("likeCity", "全国");
                break;
            case TYPE_SCHOOL:
                // city must be set here, before setupList runs below, because the school branch
                // there compares it.
                city = preferences.getString("likeCity", "全国");
                selected = preferences.getString("likeSchool", "所有高校");
                break;
        }


        // Runs after selected and city are set, so the adapter can highlight rows and the right
        // array is chosen.
        setupList(act, contentView);
    }


    public ArrayList<String> getItems() {
        return items;
    }


    /**
     * The adapter reads this field on every call, so rows drawn afterwards come from the new list.
     */
    public void setItems(ArrayList<String> items) {
        this.items = items;
    }


    public int getType() {
        return type;
    }


    /**
     * Changes only the field; the list was already filled in the constructor from the earlier
     * type.
     */
    public void setType(int type) {
        this.type = type;
    }


    public String getSelected() {
        return selected;
    }

    /**
     * getView compares each title with this value, so rows redrawn afterwards use the new
     * highlight.
     */
    public void setSelected(String selItem) {
        this.selected = selItem;
    }

    /**
     * The listener goes on the inner ListView, which setupList has already found during
     * construction.
     */
    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    private void setupList(Context context, View contentView) {
        adapter = new FilterAdapter(context);
        String[] arrStr = null;
        listView = (ListView) contentView.findViewById(R.id.filter_list);
        /**
         * 初始化数据
         */
        switch (type) {
            case TYPE_CITY:
                arrStr = this.context.getResources().getStringArray(R.array.city);
                break;
            case TYPE_SCHOOL:
                // Any city not among the eight, including the default "全国", falls through to the
                // allSchool array.
                if (city.equals("北京"))
                    arrStr = this.context.getResources().getStringArray(R.array.bj);
                else if (city.equals("上海"))
                    arrStr = this.context.getResources().getStringArray(R.array.sh);
                else if (city.equals("武汉"))
                    arrStr = this.context.getResources().getStringArray(R.array.wh);
                else if (city.equals("广州"))
                    arrStr = this.context.getResources().getStringArray(R.array.gz);
                else if (city.equals("杭州"))
                    arrStr = this.context.getResources().getStringArray(R.array.hz);
                else if (city.equals("南京"))
                    arrStr = this.context.getResources().getStringArray(R.array.nj);
                else if (city.equals("西安"))
                    arrStr = this.context.getResources().getStringArray(R.array.xian);
                else if (city.equals("长沙"))
                    arrStr = this.context.getResources().getStringArray(R.array.cs);
                else {
                    arrStr = this.context.getResources().getStringArray(R.array.allSchool);
                }
                break;
        }

        // Items are appended to the list, which starts empty, so a school list keeps its resource
        // order.
        for (CharSequence item : arrStr) {
            items.add(item.toString());
        }

        listView.setAdapter(adapter);
    }


    @Override
    public void showAsDropDown(View anchor) {
        // Opens the inner window 4 px below the anchor's lower edge, with no horizontal shift.
        popupWindow.showAsDropDown(anchor, 0, 4);
        //使其聚集 ，要想监听菜单里控件的事件就必须要调用此方法
        popupWindow.setFocusable(true);
        //设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        //刷新状态
        popupWindow.update();
    }

    public void showAtView(View anchor) {
        anchor.getLocationOnScreen(new int[2]);
        // Places the window at the left edge of the anchor's window, 200 px down.
        popupWindow.showAtLocation(anchor, Gravity.LEFT, 0, 200);
        popupWindow.setFocusable(true);
        //设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        //刷新状态
        popupWindow.update();
    }

    @Override
    public void dismiss() {
        // Closes the inner window.
        popupWindow.dismiss();
    }

    /**
     * 下拉适配
     */
    public class FilterAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        LinearLayout rootLayout = null;


        public FilterAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }


        @Override
        public int getCount() {

            // The row count always follows the current items list, so an empty list shows no rows.
            return items.size();
        }


        @Override
        public Object getItem(int position) {
            return items.get(position);
        }


        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they carry no link to the item text.
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getCount() == 0)
                return null;
            ViewHolder holder = null;
            // Inflates and caches the row's views only when no recycled row is given; a reused row
            // takes its holder from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.recruitment_list_select_item, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.txt_recruitment_citySelect);
                holder.container = (LinearLayout) convertView.findViewById(R.id.linl_recruitment_citySelect);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String title = items.get(position);
            holder.title.setText(title);

            //因为ListView item设置为Context属性，导致无法点击，这里设置为false
            holder.container.setClickable(false);

            //判断当前项是否被选中
            if ((selected != null) && title.equals(selected)) {
                holder.title.setTextColor(Color.parseColor("#6d54ab"));
            } else {
                holder.title.setTextColor(Color.parseColor("#000000"));
            }
            return convertView;
        }
    }


    /**
     * Holds a row's title and container so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        private TextView     title;
        private LinearLayout container;
    }

}
