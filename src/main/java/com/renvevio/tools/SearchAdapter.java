/*
 * List adapter with prefix filtering for a search drop-down. The adapter draws whatever the items
 * list holds. Its filter copies the first items list it sees as the full set, builds a
 * prefix-matched subset of at most maxResults entries for each query, and swaps that subset in as
 * items when results are published. An empty query restores the full copy, and a query with no
 * match shows one fallback entry.
 */
package com.renvevio.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.renvevio.lzzsapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索适配器
 *
 */
public class SearchAdapter extends BaseAdapter implements Filterable {

    private SearchFilter filter;
    @SuppressWarnings("unused")
    private int maxResults = 10;
    private ArrayList<String> originalItems;
    private List<String> items;            // 下拉框数据
    private Context context;

    /**
     * The list is kept as given; the filter makes its own copy on its first run.
     */
    public SearchAdapter(List<String> inItems, Context context) {
        this.items = inItems;
        this.context = context;
    }

    public int getCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: a view is inflated only when none is passed in, and the ViewHolder
        // stored as its tag saves the findViewById lookup.
        if(convertView == null) {
            LayoutInflater layout = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layout.inflate(R.layout.mycenter_choose_search_item2, null);
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.tv_choose_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.text.setText(items.get(position));
        return convertView;
    }

    public Filter getFilter() {
        if(filter == null)
            filter = new SearchFilter();
        return filter;
    }

    static class ViewHolder {
        public TextView text;
    }

    @SuppressWarnings("unchecked")
    private class SearchFilter extends Filter {

        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();
            // The full set is copied once, on the first filter run, from whatever items holds
            // then; performFiltering runs on a worker thread and publishResults on the UI thread.
            if(originalItems == null)
                originalItems = new ArrayList<String>(items);
            if(constraint == null || constraint.length() == 0) {
                List<String> list = originalItems;
                result.values = list;
                result.count = list.size();
            } else {
                String prefixString = constraint.toString();
                List<String> values = originalItems;
                int count = values.size();
                ArrayList<String> newValues = new ArrayList<String>(count);
                for(int i = 0; i < count; i++) {
                    String item = values.get(i);
                    // startsWith is case-sensitive: prefix "ab" keeps "abc" but not "Abc".
                    if(item != null && item != ""
                            && item.startsWith(prefixString))
                        newValues.add(item);

                    // With maxResults 10 the loop breaks as soon as the tenth match is added.
                    if(maxResults > 0 && newValues.size() > maxResults - 1)
                        break;
                }
                if (newValues.size() == 0){
                    // A non-empty query with no match yields this one entry, so its count is never
                    // 0.
                    newValues.add("其它");
                }
                result.values = newValues;
                result.count = newValues.size();
            }
            return result;
        }


        protected void publishResults(CharSequence constraint, FilterResults results) {
            // items now points at the filter's list, which for an empty query is the full copy
            // itself; a count of 0 occurs only when that copy is empty.
            items = (List<String>) results.values;
            if(results.count > 0)
                notifyDataSetChanged();
            else
                notifyDataSetInvalidated();
        }
    }
}
