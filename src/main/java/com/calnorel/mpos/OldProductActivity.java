/*
 * Lists a shop's used products in a two-page ViewPager kept in step with two action-bar tabs, with
 * a SearchView to filter them. A load (onCreate, closing the search) or a search (submitting a
 * query) fetches two lists on a new thread, stores the combined list and the mobile count in
 * fields, and posts setupViewPager back to the UI thread. setupViewPager then builds a fresh
 * OldProductPagerAdapter from those fields and rebuilds the tabs, using the search flags to
 * reselect the tab the user was on.
 */
package com.calnorel.mpos;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.widget.SearchView;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.Toast;

import com.calnorel.mpos.data.OldProduct;
import com.calnorel.mpos.data.OldProductRepository;
import com.calnorel.mpos.data.ShopRepository;
import com.calnorel.mpos.lib.Common;
import com.calnorel.mpos2.R;

import java.util.ArrayList;

public class OldProductActivity extends FragmentActivity {

	OldProductPagerAdapter mOldProductPagerAdapter;
	ActionBar.TabListener tabListener;
	ViewPager mViewPager;
	/**
	 * Tab and page last chosen by the user, 0 or 1; setupViewPager reopens the pager on it and,
	 * after a search or a closed search, reselects its tab.
	 */
	int currentTabPosition = 0;
	SearchView searchView;
	Menu mOptionMenu;
	ArrayList<OldProduct> oldProductArray;
	/**
	 * Size of the mobile list in the last load; since mobile items are added first, it marks where
	 * tablet items begin in oldProductArray.
	 */
	int oldProductMobileQuantity = 0;
	/**
	 * Read and cleared by onTabSelected: while this or isCloseSearchMode is set, the next tab
	 * selection keeps currentTabPosition instead of taking the selected tab's position.
	 */
	boolean isSearchMode = false;
	/**
	 * Read and cleared by setupViewPager: while this or isCloseSearchMode1 is set, the rebuilt
	 * tabs select currentTabPosition rather than the first tab.
	 */
	boolean isSearchMode1 = false;
	boolean isCloseSearchMode = false;
	boolean isCloseSearchMode1 = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_old_product);

		// allow show action bar
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		getActionBar().setIcon(
				new ColorDrawable(getResources().getColor(
						android.R.color.transparent)));
		// initial UI
		mViewPager = (ViewPager) findViewById(R.id.activity_old_product_pager);
		mViewPager.setPageTransformer(true, new DepthPageTransformer());
		mViewPager.setOffscreenPageLimit(2);

		// Init data

		if (Common.isNetWorkAvailable(this)) {
			GlobalState gs = (GlobalState) getApplicationContext();
			ShopRepository.Shop shop = gs.getShop();
			// Without a shop no load starts, so the pager stays empty until something calls
			// setupViewPager.
			if (shop != null) {
				getListOldProduct();
			}
		} else {
			Toast t = Toast.makeText(this,"Vui lòng kiểm tra kết nối mạng",Toast.LENGTH_LONG);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.old_product, menu);

		mOptionMenu = menu;

		// Associate searchable configuration with the SearchView
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchView = (SearchView) menu
				.findItem(R.id.action_search_old_product).getActionView();
		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(getComponentName()));
		searchView.setQueryHint(getString(R.string.search_product_hint));
		// Keeps the keyboard from opening the full-screen extract editor, so the results stay
		// visible while typing.
		searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		searchView.setIconified(true);
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			public boolean onClose() {
				// Both flags are set so the reload keeps the current tab: the first pair steers
				// onTabSelected, the second steers setupViewPager.
				isCloseSearchMode = true;
				isCloseSearchMode1 = true;
				if (Common.isNetWorkAvailable(OldProductActivity.this)) {
					GlobalState gs = (GlobalState) getApplicationContext();
					ShopRepository.Shop shop = gs.getShop();
					if (shop != null) {
						getListOldProduct();
					}
				} else {
					Toast t = Toast.makeText(OldProductActivity.this,
							"Vui lòng kiểm tra kết nối mạng",
							Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				}
				// Returning false lets SearchView go on with its default close handling.
				return false;
			}
		});
		searchView.setOnQueryTextListener(new OnQueryTextListener() {

			@Override
			@SuppressLint("DefaultLocale")
			public boolean onQueryTextSubmit(String newText) {
				// use this method for search process
				UIHelper.hideSoftKeyboard(OldProductActivity.this);
				// Blank queries do nothing; others are trimmed and lower-cased, so "  Galaxy S "
				// is sent as "galaxy s".
				if (newText.trim().length() > 0) {
					if (Common.isNetWorkAvailable(OldProductActivity.this)) {
						isSearchMode = true;
						isSearchMode1 = true;
						searchListOldProduct(newText.trim().toLowerCase()
								.toString());
					} else {
						Toast t = Toast.makeText(OldProductActivity.this,
								"Vui lòng kiểm tra kết nối mạng",
								Toast.LENGTH_LONG);
						t.setGravity(Gravity.CENTER, 0, 0);
						t.show();
					}
				}
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}

		});
		searchView.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				searchView.requestFocusFromTouch();
				return true;
			}
		});

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void getListOldProduct() {
		// The handler binds to the calling thread's looper; callers run on the UI thread, so the
		// posted setupViewPager runs there too.
		final Handler handler = new Handler();
		
		final Runnable runnable = new Runnable() {

			@Override
			public void run() {
				setupViewPager();
			}
		};
		final Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// get shopcode
				GlobalState gs = (GlobalState) getApplicationContext();
				ShopRepository.Shop shop = gs.getShop();
				if (shop != null) {
					// The two lists are fetched one after the other on this worker thread, the
					// mobile list first, with the same shop code.
					ArrayList<OldProduct> oldProductMobileList = OldProductRepository
							.getListOldProduct(shop.getShopCode(), "1", "0",
									"20");
					ArrayList<OldProduct> oldProductTabletList = OldProductRepository
							.getListOldProduct(shop.getShopCode(), "2", "0",
									"20");
					// If either fetch gives null, nothing is stored or posted and the pager keeps
					// what it showed before.
					if (oldProductMobileList != null
							&& oldProductTabletList != null) {
						// Mobile items go first: 12 mobile and 8 tablet items give 20 entries,
						// indices 0 to 11 mobile, and a count of 12.
						oldProductMobileQuantity = oldProductMobileList.size();
						ArrayList<OldProduct> oldProducts = new ArrayList<OldProduct>();
						oldProducts.addAll(oldProductMobileList);
						oldProducts.addAll(oldProductTabletList);
						setOldProduct(oldProducts);
						handler.post(runnable);
					}
				}
			}
		});
		thread.start();
	}

	/**
	 * Same flow as getListOldProduct, but each category is fetched with the keyword, which the
	 * submit listener has already trimmed and lower-cased.
	 */
	public void searchListOldProduct(final String keyword) {
		final Handler handler = new Handler();
		
		final Runnable runnable = new Runnable() {

			@Override
			public void run() {
				setupViewPager();
			}
		};
		final Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// get shopcode
				GlobalState gs = (GlobalState) getApplicationContext();
				ShopRepository.Shop shop = gs.getShop();
				if (shop != null) {
					ArrayList<OldProduct> oldProductMobileList = OldProductRepository
							.getListSearchOldProduct(keyword, shop.getShopCode(),
									"1", "0", "20");
					ArrayList<OldProduct> oldProductTabletList = OldProductRepository
							.getListSearchOldProduct(keyword, shop.getShopCode(),
									"2", "0", "20");
					if (oldProductMobileList != null
							&& oldProductTabletList != null) {
						oldProductMobileQuantity = oldProductMobileList.size();
						ArrayList<OldProduct> oldProducts = new ArrayList<OldProduct>();
						oldProducts.addAll(oldProductMobileList);
						oldProducts.addAll(oldProductTabletList);
						setOldProduct(oldProducts);
						handler.post(runnable);
					}
				}
			}
		});
		thread.start();
	}

	public void setupViewPager() {

		final FragmentManager fm = getSupportFragmentManager();
		// A new adapter on every call takes the current list and count; while the list is still
		// null its pages show the loading fragment.
		mOldProductPagerAdapter = new OldProductPagerAdapter(fm,
				OldProductActivity.this, getOldProduct(),
				oldProductMobileQuantity);
		// A failure here is only logged, so the listeners and tabs below are still set up.
		try {
			mViewPager.setAdapter(mOldProductPagerAdapter);
			mViewPager.setCurrentItem(currentTabPosition);
		} catch (Exception e) {
			Log.d("setupViewPager", (e.getMessage() == null) ? ""
					: e.getMessage().toString());
		}

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				getActionBar().setSelectedNavigationItem(position);
			}
		});
		// Add Tab
		/** Defining Tab Listener */
		getActionBar().removeAllTabs();
		// Tabs are removed first because each rebuild adds them again; without it every load would
		// append two more.
		getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		tabListener = new ActionBar.TabListener() {
			@Override
			public void onTabSelected(Tab tab, FragmentTransaction ft) {

				// Adding a selected tab during a rebuild fires this callback; while a search flag
				// is set it moves the pager to the saved position instead, then clears the flag so
				// later taps count.
				if (isSearchMode == true || isCloseSearchMode == true) {
					mViewPager.setCurrentItem(currentTabPosition, true);
					isSearchMode = false;
					isCloseSearchMode = false;
				} else {
					// A user's tab choice becomes the position that later rebuilds restore.
					currentTabPosition = tab.getPosition();
					mViewPager.setCurrentItem(tab.getPosition(), true);
				}

			}

			@Override
			public void onTabUnselected(Tab tab, FragmentTransaction ft) {
			}

			@Override
			public void onTabReselected(Tab tab, FragmentTransaction ft) {
				// here just do nothing

			}
		};
		Tab t1 = getActionBar().newTab().setText("ĐIỆN THOẠI");
		Tab t2 = getActionBar().newTab().setText("MÁY TÍNH BẢNG");
		t1.setTabListener(tabListener);
		t2.setTabListener(tabListener);

		// On first load or a configuration change the first tab is selected, and through
		// onTabSelected currentTabPosition becomes 0.
		if (isSearchMode1 == false && isCloseSearchMode1 == false) {
			getActionBar().addTab(t1, true);
			getActionBar().addTab(t2);
		} else {

			// After a search or a closed search the saved tab is selected: on the second tab,
			// currentTabPosition 1 leads to case 1. Both flags are cleared only here.
			switch (currentTabPosition) {
			case 0:
				getActionBar().addTab(t1, true);
				getActionBar().addTab(t2);
				isSearchMode1 = false;
				isCloseSearchMode1 = false;
				break;
			case 1:
				getActionBar().addTab(t1);
				getActionBar().addTab(t2, true);
				isSearchMode1 = false;
				isCloseSearchMode1 = false;
				break;
			}
		}


	}

	public ArrayList<OldProduct> getOldProduct() {
		return oldProductArray;
	}

	public void setOldProduct(ArrayList<OldProduct> oldProducts) {
		oldProductArray = new ArrayList<OldProduct>();
		oldProductArray = oldProducts;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Rebuilds the adapter and tabs from the stored list; with no search flag set this selects
		// the first tab.
		setupViewPager();
	}
}
