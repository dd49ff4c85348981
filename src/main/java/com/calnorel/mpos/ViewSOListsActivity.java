/*
 * Hosts two action bar tabs over a ViewPager and keeps them in step with each other.
 * setupViewPager attaches ViewSOListsPagerAdapter and a page listener that selects the matching
 * tab, while the tab listener records currentTabPosition and moves the pager. Up navigation
 * finishes the activity; other menu items go to the base class.
 */
package com.calnorel.mpos;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.calnorel.mpos2.R;

public class ViewSOListsActivity extends FragmentActivity

{
	ViewPager mViewPager;
	int currentTabPosition = 0;
	Menu mOptionMenu;
	ViewSOListsPagerAdapter mPagerAdapter;
	ActionBar.TabListener tabListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_solists);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

		mViewPager = (ViewPager) findViewById(R.id.activity_view_so_lists_pager);
		mViewPager.setPageTransformer(true, new DepthPageTransformer());		
		// ViewPager keeps this many pages on each side of the current one, more than the two tabs
		// added here, so neither page is destroyed when off screen.
		mViewPager.setOffscreenPageLimit(6);
		setupViewPager();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.view_solists, menu);
		mOptionMenu = menu;
		// Shows the refresh item from this menu; selecting it reaches the fragments through super
		// at the else branch below.
		if(mOptionMenu != null) {mOptionMenu.findItem(R.id.action_refresh).setVisible(true);}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int id = item.getItemId();
		if (id == android.R.id.home) {		
			finish();
		}
		else
			result = super.onOptionsItemSelected(item);
		return result;
	}
	
	public void setupViewPager() {
		FragmentManager fm = getSupportFragmentManager();
		mPagerAdapter = new ViewSOListsPagerAdapter(fm, this);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setCurrentItem(currentTabPosition);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int arg0) {
				// Page index and tab index match, since tabs are added in pager order starting at
				// 0.
				getActionBar().setSelectedNavigationItem(arg0);
			}
		});

		// Clearing tabs first keeps repeated calls from adding duplicate tabs.
		getActionBar().removeAllTabs();
		getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		tabListener = new ActionBar.TabListener() {
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}
			
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				currentTabPosition = tab.getPosition();
				// Tab and page changes drive each other, so a page swipe selects the tab, which
				// moves the pager to the page it is already on.
				mViewPager.setCurrentItem(tab.getPosition(), true);
			}
			
			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}
		};
		ActionBar.Tab t1 = getActionBar().newTab().setText("ĐƠN HÀNG mPOS"); 
		ActionBar.Tab t2 = getActionBar().newTab().setText("ĐƠN HÀNG E-com");

		t1.setTabListener(tabListener);
		t2.setTabListener(tabListener);
		// Adding t1 as selected fires onTabSelected, moving the pager to page 0.
		getActionBar().addTab(t1, true);
		getActionBar().addTab(t2);
	}
}
