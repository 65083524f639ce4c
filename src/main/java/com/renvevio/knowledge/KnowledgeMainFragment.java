/*
 * Hosts a two-tab knowledge screen that swaps a child fragment in the R.id.content container
 * between KnowledgeCategoryListFragment and KnowledgeRecoListFragment. The root view is inflated
 * once and reused, and it is detached from any old parent whenever the view is created again. On
 * first setup the category tab's fragment is added. If a child fragment already exists, the tab is
 * inferred from its class and the styles are restored. Tab clicks set currentTab, and then
 * updateTabStyle (reset both tabs, highlight one) and switchTab (replace the child) run.
 */
package com.renvevio.knowledge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvevio.lzzsapp.R;

public class KnowledgeMainFragment extends Fragment{
	/**
	 * The two values only tell the tabs apart in currentTab and switchTab.
	 */
	private static final int TAB_ALL = 2;
	private static final int TAB_RECO = 16;
	private View rootView;
	/**
	 * setupTabs sets this in both of its branches before any other method reads it.
	 */
	private int currentTab = TAB_RECO;
	FrameLayout contentFrame;

	private TextView recoTab;
	private TextView allTab;

	private View recoIndicator;
	private View allIndicator;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the view built the first time this fragment created its view.
		if (rootView == null) {
			rootView = inflater.inflate(
					R.layout.fragment_knoledge_list, null);
		}

		// A reused view may still be attached to its old container, and a view with a parent
		// cannot be returned to be added again.
		final ViewGroup parent = ((ViewGroup) rootView.getParent());
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 初始化视图绑定
		bindViews(view);

		// 为选项卡添加默认列表
		setupTabs();
	}

	private void bindViews(View view) {
		rootView = view;
		recoTab = (TextView) rootView.findViewById(R.id.btn_qzbb_bottom_kno);
		allTab = (TextView) rootView.findViewById(R.id.btn_tszs_bottom_kno);

		recoIndicator = (View) rootView.findViewById(R.id.line_qzbb_bottom_kno);
		allIndicator = (View) rootView.findViewById(R.id.line_tszs_bottom_kno);

		// 默认选中全部列表选项卡
		allTab.setTextColor(getResources().getColor(R.color.main_red));
		allIndicator.setVisibility(View.VISIBLE);
	}

	private void setupTabs() {
		// A child is already present when the child fragment manager has restored it, so a second
		// one is not added on top of it.
		Fragment existing = getChildFragmentManager().findFragmentById(R.id.content);
		if (existing == null) {
			currentTab = TAB_ALL;
			Fragment allFragment = KnowledgeCategoryListFragment.getInstance();
			getChildFragmentManager().beginTransaction()
					.add(R.id.content, allFragment).commit();
		} else {
			// Only a KnowledgeRecoListFragment child counts as the reco tab; any other child
			// counts as the category tab.
			currentTab = (existing instanceof KnowledgeRecoListFragment) ? TAB_RECO : TAB_ALL;
			updateTabStyle();
		}

		recoTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentTab = TAB_RECO;
				updateTabStyle();
				switchTab(TAB_RECO);
			}
		});

		allTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentTab = TAB_ALL;
				switchTab(TAB_ALL);
				updateTabStyle();
			}
		});
	}

	@SuppressLint("ResourceAsColor")
	private void updateTabStyle() {
		switch (currentTab) {
		case TAB_ALL:
			resetTabStyle();
			allTab.setTextColor(getResources().getColor(R.color.main_red));
			allIndicator.setVisibility(View.VISIBLE);
			break;
		case TAB_RECO:
			resetTabStyle();
			recoTab.setTextColor(getResources().getColor(R.color.main_red));
			recoIndicator.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Clears both tabs to the default colour and hides both indicators, so exactly one is
	 * highlighted afterwards.
	 */
	private void resetTabStyle() {
		recoTab.setTextColor(getResources()
				.getColor(R.color.kno_bottom_default_color));
		allTab.setTextColor(getResources().getColor(
				R.color.kno_bottom_default_color));

		recoIndicator.setVisibility(View.GONE);
		allIndicator.setVisibility(View.GONE);
	}

	/**
	 * replace removes whatever fragment is in R.id.content, so tapping the tab that is already
	 * shown still swaps in the fragment returned by getInstance().
	 */
	private void switchTab(int tab) {
		switch (tab) {
		case TAB_RECO:
			Fragment recoFragment = KnowledgeRecoListFragment.getInstance();
			FragmentManager fragmentManager = getChildFragmentManager();
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			transaction.replace(R.id.content, recoFragment).commit();
			break;
		case TAB_ALL:
			Fragment allFragment = KnowledgeCategoryListFragment.getInstance();
			FragmentManager fragmentManager2 = getChildFragmentManager();
			FragmentTransaction transaction2 = fragmentManager2
					.beginTransaction();
			transaction2.replace(R.id.content, allFragment).commit();
			break;
		}
	}
}
