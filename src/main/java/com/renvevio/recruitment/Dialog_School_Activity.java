/*
 * Lists industries for the user to pick, as header rows (one per entry of the IndustryType array),
 * each followed by its own items. loadIndustries builds one flat list in which every row records
 * its section number and list index, and setupListView wraps that list in an adapter chosen by the
 * fastScrollEnabled flag. The adapters report header rows as pinned for PinnedSectionListView and
 * use separate layouts for headers and items. Tapping an item row returns its text under
 * "industry" with result code 4 and finishes the activity, while taps on headers are ignored.
 */
package com.renvevio.recruitment;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.renvevio.lzzsapp.R;
import com.renvevio.main.MainActivity;
import com.renvevio.tools.AppContext;
import com.renvevio.tools.views.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public class Dialog_School_Activity extends ListActivity {

    public SharedPreferences sharedPrefs;
    public Context context;

    /**
     * A flat list in which each header is followed by its items, in display order, so an item's
     * listPosition equals its index.
     */
    public List<IndustryItem> industryItems;

    public String selectedIndustry = "全部"; // 招聘行业
    OnIndustrySelectedListener selectionListener;

    private ActionBar actionBar;
    private boolean fastScrollEnabled, hasSections, hasHeaders,
            selectable = true;
    public View headerView;

    /**
     * The result code the calling activity has to check for in order to read the "industry" extra.
     */
    private static final int RESULT_INDUSTRY = 4;//标识码

    /**
     * type picks the row layout and pinning; sectionPosition is the index of the header that owns
     * the row; listPosition is the row's index in the flat list.
     */
    static class IndustryItem {
        public static final int TYPE_HEADER = 1;
        public static final int TYPE_ITEM = 0;
        public final int type;
        public final String text;
        public int sectionPosition;
        public int listPosition;

        public IndustryItem(int viewType, String text) {
            this.type = viewType;
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    public static class ItemViewHolder {
        private TextView label;
    }

    static class IndustryAdapter extends BaseAdapter implements PinnedSectionListView.PinnedItemProvider {
        private static final int[] SECTION_COLORS = {R.color.gold, R.color
                .grey, R.color.purple, R.color.oriange};
        private LayoutInflater inflater;

        private List<IndustryItem> items;

        public IndustryAdapter(Context context, List<IndustryItem> items) {
            inflater = LayoutInflater.from(context);
            // A null list is replaced by an empty one, so getCount and getItem never deal with
            // null.
            if (items != null)
                this.items = items;
            else
                this.items = new ArrayList<>();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int size = getCount();
            if (size == 0)
                return null;

            View view = convertView;
            IndustryItem item = (IndustryItem) getItem(position);

            int viewType = item.type;
            ItemViewHolder vh = null;
            switch (viewType) {
                case IndustryItem.TYPE_ITEM:
                    // ListView passes back only a recycled view of the same type, because
                    // getItemViewType and getViewTypeCount are defined, so the tag holder always
                    // matches the layout.
                    if (convertView == null) {
                        view = inflater.inflate(R.layout.problembank_list_field_item, null);
                        vh = new ItemViewHolder();
                        vh.label = (TextView) view.findViewById(R.id.txt_problembank_fieldsel_allfields);
                        view.setTag(vh);
                    } else {
                        view = convertView;
                        vh = (ItemViewHolder) view.getTag();
                    }
                    IndustryItem entry1 = items.get(position);
                    vh.label.setText(entry1.text);
                    break;
                case IndustryItem.TYPE_HEADER:
                    if (convertView == null) {
                        view = inflater.inflate(R.layout.problembank_list_field_header, null);
                        vh = new ItemViewHolder();
                        vh.label = (TextView) view.findViewById(R.id.txt_field_name);
                        view.setTag(vh);
                    } else {
                        view = convertView;
                        vh = (ItemViewHolder) view.getTag();
                    }
                    IndustryItem entry2 = items.get(position);
                    vh.label.setText(entry2.text);
                    break;
                default:

                    break;
            }
            return view;
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        protected void prepareSections(int sectionsNumber) {

        }

        protected void assignItem(IndustryItem item, int sectionNumber) {
        }

        /**
         * Header rows are the ones PinnedSectionListView keeps stuck at the top while their
         * section scrolls.
         */
        @Override
        public boolean isPinnedViewType(int viewType) {
            if (viewType == IndustryItem.TYPE_HEADER)
                return true;
            else return false;
        }

    }

    /**
     * Adds section lookup for fast scrolling, using an array of header items filled through the
     * prepareSections and assignItem hooks.
     */
    static class IndustryPinnedAdapter extends IndustryAdapter implements SectionIndexer {

        @Override
        public Object[] getSections() {

            return getSectionItems();
        }

        public IndustryPinnedAdapter(Context context, List<IndustryItem> items) {
            super(context, items);
        }

        private IndustryItem[] sectionItems;

        @Override
        protected void prepareSections(int sectionsNumber) {
            // Must run before assignItem or getPositionForSection, which both read sectionItems.
            sectionItems = new IndustryItem[sectionsNumber];
        }

        @Override
        protected void assignItem(IndustryItem item, int position) {
            sectionItems[position] = item;
        }

        public IndustryItem[] getSectionItems() {
            return sectionItems;
        }

        @Override
        public int getPositionForSection(int section) {
            // Out-of-range sections are clamped to the last one: with 5 sections, section 7 maps
            // to section 4 and returns that header's list position.
            if (section >= sectionItems.length) {
                section = sectionItems.length - 1;
            }
            return sectionItems[section].listPosition;
        }

        @Override
        public int getSectionForPosition(int position) {
            // The position is clamped to the last row, but every position maps to section 0.
            if (position >= getCount()) {
                position = getCount() - 1;
            }

            return 0;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with the app-wide AppContext.
        AppContext.getInstance().registerActivity(this);
        setContentView(R.layout.problembank_list_fieldsel);
        initActionBar();
        configureActionBar();
    }

    private void initActionBar() {
        actionBar = getActionBar();
    }

    private void configureActionBar() {
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        // The list has to be built before setupListView, because the adapter is created around
        // industryItems.
        loadIndustries();
        setupListView();
    }

    private void loadIndustries() {

        int itemSection = 0;
        int position = 0;

        this.industryItems = new ArrayList<>();

        String[] headerlist = getResources().getStringArray(R.array.IndustryType);

        // position counts headers and items together: if the first header has 3 items, it takes
        // index 0, its items take 1 to 3, and the next header takes 4.
        for (String headerItem : headerlist) {
            IndustryItem header = new IndustryItem(IndustryItem.TYPE_HEADER, headerItem.toString());
            header.sectionPosition = itemSection;
            header.listPosition = position++;
            industryItems.add(header);

            //插入item
            String[] itemList = null;
            // The item array is chosen by the header's exact text, so the IndustryType strings and
            // these five literals must match.
            if (headerItem.toString().equals("IT行业"))
                itemList = getResources().getStringArray(R.array.it);
            else if (headerItem.toString().equals("金融行业"))
                itemList = getResources().getStringArray(R.array.jinrong);
            else if (headerItem.toString().equals("消费品行业"))
                itemList = getResources().getStringArray(R.array.xiaofeipin);
            else if (headerItem.toString().equals("专业服务行业"))
                itemList = getResources().getStringArray(R.array.zhuanyefuwu);
            else if (headerItem.toString().equals("文化传媒行业"))
                itemList = getResources().getStringArray(R.array.wenhuachuanmei);
            for (String itemItem : itemList) {

                IndustryItem item = new IndustryItem(IndustryItem.TYPE_ITEM, itemItem.toString());
                item.sectionPosition = itemSection;
                item.listPosition = position++;
                industryItems.add(item);
            }

            // The section number goes up once per header, after all of that header's items have
            // been tagged.
            itemSection++;
        }
    }

    // 选中行业，传给上一层activity
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        IndustryItem item = (IndustryItem) this.getListView().getAdapter().getItem(position);
        // Header rows are selectable in the list, but tapping one does nothing.
        if (item != null && item.type != IndustryItem.TYPE_HEADER) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("industry", item.text);
            this.setResult(RESULT_INDUSTRY, intent);
            this.finish();
        }

    }

    private void setupListView() {
        // fastScrollEnabled starts as false, so the plain adapter is used unless the flag is set
        // before this runs.
        getListView().setFastScrollEnabled(fastScrollEnabled);
        if (fastScrollEnabled) {
            // setFastScrollAlwaysVisible exists only from Honeycomb on, hence the version check.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build
                    .VERSION_CODES.HONEYCOMB)
                getListView().setFastScrollAlwaysVisible(true);
            setListAdapter(new IndustryPinnedAdapter(this, industryItems));

        } else {

            setListAdapter(new IndustryAdapter(this, industryItems));
        }
    }

    public interface OnIndustrySelectedListener {
        void onIndustrySelected(String result);
    }
}
