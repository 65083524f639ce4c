/*
 * Hosts the question-bank screen in one frame and switches it between a tech-question fragment and
 * a company-list ("none") fragment. It opens on the tech page, titled with the "type" extra. The
 * tech fragment can switch to the none page through onNoDataShown. Picking a company there sets
 * the title to the company name and rebuilds the tech page. showPage first hides both fragments,
 * so only the one it adds or shows is visible after the commit.
 */
package com.renvevio.problembank;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.renvevio.lzzsapp.R;
import com.renvevio.tools.AppContext;

/** The logic center of the technology question */
public class PBPagerControlActivity extends FragmentActivity 
			implements PBPagerNoneFragment.NonePagerCallback, PBTechPagerHaveFragment.TechPagerCallback{
	
	private String tag = PBPagerControlActivity.class.getSimpleName();
	private PBPagerNoneFragment noneFragment;
	private PBTechPagerHaveFragment techFragment;
	private FragmentManager fragmentManager;
	
	/**
	 * Holds the company id last passed to onCompanySelected, not one of the PAGE_ constants.
	 */
	private int currentPage = 0;
	private static final int PAGE_NONE = 0;
	private static final int PAGE_TECH = 1;
	private String type = "";
	ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().registerActivity(this);

		this.setContentView(R.layout.problem_main_control);
		fragmentManager = getSupportFragmentManager();
		// After recreation the fragment manager restores fragments under "tech" and "none".
		// Fetching them again lets showPage hide or remove them instead of stacking a second copy.
		if (savedInstanceState != null) {
			techFragment = (PBTechPagerHaveFragment) fragmentManager.findFragmentByTag("tech");
			noneFragment = (PBPagerNoneFragment) fragmentManager.findFragmentByTag("none");
		}
		type = getIntent().getStringExtra("type");
		
		actionBar = this.getActionBar();
		actionBar.setTitle(type);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		
		this.showPage(PAGE_TECH);
	}
	
	/**
	 * Builds a single transaction that hides both fragments, then shows or adds the requested
	 * page. Both fragments receive the current type in their arguments.
	 */
	private void showPage(int page) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		this.hideFragments(ft);
		switch (page) {
		case PAGE_NONE:
			if (noneFragment == null) {
				noneFragment = new PBPagerNoneFragment();
				Bundle bundle = new Bundle();
				bundle.putString("type", type);
				noneFragment.setArguments(bundle);
				ft.add(R.id.frame_pb_pager_control, noneFragment, "none");
			} else {
				ft.show(noneFragment);
			}
			break;
		case PAGE_TECH:
			 // Unlike the none page, this always adds a new instance. The previous one is
			 // removed.
			 if (techFragment != null) {
				 ft.remove(techFragment);
			 }
			 techFragment = new PBTechPagerHaveFragment();
			 Bundle bundle = new Bundle();
			 bundle.putString("type", type);
			 techFragment.setArguments(bundle);
			 ft.add(R.id.frame_pb_pager_control, techFragment, "tech");
			 break;
		default:
			break;
		}
		// Unlike commit(), this does not throw when called after the state is saved; such a change
		// may be lost on restore.
		ft.commitAllowingStateLoss();
	}
	
	private void hideFragments(FragmentTransaction ft) {
		if (techFragment != null) {
			ft.hide(techFragment);
		}
		if (noneFragment != null) {
			ft.hide(noneFragment);
		}
		
	}

	/** 显示PBPagerNoneFragment页面 */
	@Override
	public void onNoDataShown(){		
			this.showPage(PAGE_NONE);
	}

	/** 当从推荐公司中选择公司时调用这个方法 */
	@Override
	public void onCompanySelected(int coid, String label) {
		this.currentPage = coid;
		if (actionBar == null) {
			actionBar =  this.getActionBar();
		} 
		actionBar.setTitle(label);
		this.showPage(PAGE_TECH);		
	}

	
	/** PBTechPagerHaveFragment.TechPagerCallback的内容*/
	@Override
	public void onTechTitleSelected(String title) {
	}
	

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
