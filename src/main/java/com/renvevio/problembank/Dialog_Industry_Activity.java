/*
 * A list screen of industries, grouped under header rows. It builds one flat list from the
 * IndustryType array and a sub-array per industry name. Tapping a non-header row, or the "all
 * fields" button, returns result code 4 with an "industry" extra and finishes: the row's name for
 * a row, or "%" for the button. onCreate wires the button, then initActionBar loads the items and
 * binds the adapter, so the list is filled before it is shown. fastScrollEnabled is private and
 * never assigned, so it stays false and the plain IndustryListAdapter is the one bound.
 */
package com.renvevio.problembank;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.renvevio.lzzsapp.R;
import com.renvevio.main.MainActivity;
import com.renvevio.tools.AppContext;
import com.renvevio.tools.views.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public class Dialog_Industry_Activity extends ListActivity {
	/**
	 * Result code sent back with every selection; the caller matches on it.
	 */
	private static final int RESULT_INDUSTRY_SELECTED = 4;
	IndustrySelectionListener listener;
	private ActionBar actionBar;
	private boolean fastScrollEnabled;
	private boolean showIndustryHeaders;
	private boolean showAllFields;
	public List<IndustryItem> industryItems;
	private LinearLayout allFieldsButton;
	public View contentView;
	public String selectedIndustry = "全部";
	private boolean isFirstLoad = true;
	public Context appContext;
	public SharedPreferences preferences;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().registerActivity(this);
		setContentView(R.layout.problembank_list_fieldsel);
		initAllFieldsButton();
		initActionBar();
	}

	private void initAllFieldsButton() {
		actionBar = getActionBar();
		allFieldsButton = (LinearLayout) findViewById(R.id.ll_problembank_fieldsel_allfields);
		allFieldsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Dialog_Industry_Activity.this,
						MainActivity.class);
				// "%" is returned as the "all industries" value instead of a name from the list.
				intent.putExtra("industry", "%");
				setResult(RESULT_INDUSTRY_SELECTED, intent);
				finish();
			}
		});
	}

	

	private void initActionBar() {
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		loadIndustryItems();
		bindListAdapter();
	}

	private void loadIndustryItems() {
		industryItems = new ArrayList<IndustryItem>();
		// section counts headers, while position counts every row, headers and items together,
		// giving each row its index in the flat list.
		int section = 0, position = 0;
		for (int i = 0; i < getResources().getStringArray(R.array.IndustryType).length; i++, section++) {
			// Adds header
			IndustryItem header = new IndustryItem(IndustryItem.TYPE_HEADER,
					getResources().getStringArray(R.array.IndustryType)[i].toString());
			header.groupIndex = section;
			// Example: if IT行业 has three entries, its header gets position 0 and its items 1 to 3,
			// and the next header gets 4, all in group 0 then group 1.
			header.sectionPosition = position++;
			industryItems.add(header);
			String[] industryType = null;
			
			// Each IndustryType entry must equal one of these five names; otherwise industryType
			// stays null and the loop below throws NullPointerException when it reads length.
			if(getResources().getStringArray(R.array.IndustryType)[i].toString().equals("IT行业")){
				industryType = getResources().getStringArray(R.array.it);
			}else if(getResources().getStringArray(R.array.IndustryType)[i].toString().equals("金融行业")){
				industryType = getResources().getStringArray(R.array.jinrong);
			}else if(getResources().getStringArray(R.array.IndustryType)[i].toString().equals("消费品行业")){
				industryType = getResources().getStringArray(R.array.xiaofeipin);
				
			}else if(getResources().getStringArray(R.array.IndustryType)[i].toString().equals("专业服务行业")){
				industryType = getResources().getStringArray(R.array.zhuanyefuwu);
			
			}else if(getResources().getStringArray(R.array.IndustryType)[i].toString().equals("文化传媒行业")){
				industryType = getResources().getStringArray(R.array.wenhuachuanmei);
			
			}
		
			
			for (int ii = 0; ii < industryType.length; ii++, position++) {
				// Adds field
				IndustryItem item = new IndustryItem(IndustryItem.TYPE_ITEM,
						industryType[ii].toString());

				// Assigns the group number of the enclosing header
				item.groupIndex = section;
				// And the list position of this item
				item.sectionPosition = position;

				industryItems.add(item);
			}
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The item is read from the list's adapter so the position matches the flat
		// header-and-item list.
		IndustryItem item = (IndustryItem) getListView().getAdapter().getItem(
				position);
		// Header rows are ignored, so only real industries can be returned.
		if (item != null && item.viewType != IndustryItem.TYPE_HEADER) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("industry", item.name);
			setResult(RESULT_INDUSTRY_SELECTED, intent);
			finish();
			// Called after finish() so the closing uses the slide-to-bottom animation.
			overridePendingTransition(R.anim.appear_from_bottom,
					R.anim.disappear_to_bottom);

		}
	}

	/**
	 * Binds adapter to list, according to current preferences
	 */
	private void bindListAdapter() {
		getListView().setFastScrollEnabled(fastScrollEnabled);
		if (fastScrollEnabled) {
			if (Build.VERSION.SDK_INT >= 11) {
				getListView().setFastScrollAlwaysVisible(true);
			}
			// Sets adapter for sectioned alphabetical list
			setListAdapter(new SectionedIndustryAdapter(this, industryItems));
		} else {
			// Sets adapter for simple list

			setListAdapter(new IndustryListAdapter(this, industryItems));
		}
	}

	/**
	 * One row of the flat list: either a header or an industry, with its flat-list index and the
	 * ordinal of its header group.
	 */
	static class IndustryItem {

		public static final int TYPE_ITEM = 0, TYPE_HEADER = 1;

		/**
		 * View type, possible values: {@link #TYPE_ITEM}, {@link #TYPE_HEADER}
		 */
		public final int viewType;

		public final String name;

		/**
		 * Position of this item in the list
		 */
		public int sectionPosition;

		/**
		 * Sequential group number of this item
		 */
		public int groupIndex;

		public IndustryItem(int viewType, String name) {
			super();
			this.viewType = viewType;
			this.name = name;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public String toString() {
			return name;
		}

	}

	/**
	 * Renders the flat list with two row layouts and reports header rows as pinnable to
	 * PinnedSectionListView.
	 */
	static class IndustryListAdapter extends BaseAdapter implements
	PinnedSectionListView.PinnedItemProvider{
		private static final int[] SECTION_COLORS = { R.color.gold,
				R.color.grey, R.color.purple, R.color.oriange };
		private List<IndustryItem> items;
		private LayoutInflater inflater;

		public IndustryListAdapter(Context context, List<IndustryItem> items) {
			inflater = LayoutInflater.from(context);
			if (items != null) {
				this.items = items;
			} else {
				this.items = new ArrayList<IndustryItem>();
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public int getCount() {
			return items.size();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two types that match the values TYPE_ITEM 0 and TYPE_HEADER 1, which getItemViewType
			// returns as the row type.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return items.get(position).viewType;
		}

		@Override
		public boolean isPinnedViewType(int viewType) {
			return viewType == IndustryItem.TYPE_HEADER;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// An empty list returns null instead of a view.
			if (getCount() == 0) {
				return null;
			}
			IndustryViewHolder holder = null;
			IndustryItem item = (IndustryItem) getItem(position);
			switch (item.viewType) {
			case IndustryItem.TYPE_HEADER:

				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.problembank_list_field_header, null);
					holder = new IndustryViewHolder();
					holder.label = (TextView) convertView
							.findViewById(R.id.txt_field_name);
					convertView.setTag(holder);
				} else {
					// The ListView only passes back a recycled view of the same row type, so the
					// tag holds a holder for the matching layout.
					holder = (IndustryViewHolder) convertView.getTag();
				}
				item = items.get(position);
				holder.label.setText(item.name);


				break;
			case IndustryItem.TYPE_ITEM:

				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.problembank_list_field_item, null);
					holder = new IndustryViewHolder();
					holder.label = (TextView) convertView
							.findViewById(R.id.txt_problembank_fieldsel_allfields);
					convertView.setTag(holder);
				} else {
					holder = (IndustryViewHolder) convertView.getTag();
				}
				item = items.get(position);
				holder.label.setText(item.name);

				break;
			default:
				break;
			}

			return convertView;
		}

		/**
		 * Hook with no body here; SectionedIndustryAdapter overrides it to size its section array.
		 */
		protected void onItemCountChanged(int newCount) {
			// Nothing to do here
		}

		protected void bindSectionItem(IndustryItem item, int position) {
			// Nothing to do here
		}
	}

	/**
	 * Adds section lookup for fast scroll, using the header rows saved through the two hooks.
	 */
	static class SectionedIndustryAdapter extends IndustryListAdapter implements
			SectionIndexer {

		private IndustryItem[] sectionItems;

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Object[] getSections() {
			return getSectionItems();
		}

		public SectionedIndustryAdapter(Context context, List<IndustryItem> items) {
			super(context, items);
		}

		@Override
		protected void onItemCountChanged(int newCount) {
			sectionItems = new IndustryItem[newCount];
		}

		@Override
		protected void bindSectionItem(IndustryItem item, int position) {
			// Saving section sequentially
			sectionItems[position] = item;
		}

		/**
		 * Gets all items which serve as headers for the sections.
		 */
		public IndustryItem[] getSectionItems() {
			return sectionItems;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public int getPositionForSection(int section) {
			// Out-of-range sections are clamped to the last one. Example: with 3 sections, section
			// 5 maps to index 2.
			if (section >= sectionItems.length) {
				section = sectionItems.length - 1;
			}
			return sectionItems[section].sectionPosition;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public int getSectionForPosition(int position) {

			if (position >= getCount()) {
				position = getCount();
			}
			// Returns section 0 for every position.
			return 0;
		}

	}

	public interface IndustrySelectionListener {
		void onIndustrySelected(String industry);
	}

	/**
	 * Holds the label view in the row's tag so recycled rows skip findViewById.
	 */
	public static class IndustryViewHolder {
		private TextView label;

	}

}
