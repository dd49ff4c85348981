/*
 * Lets a user find products in three ways: a best-seller list loaded at start, a keyword search
 * from the action bar, or brand and price filters picked in a separate dialog activity. Each load
 * runs a ProductRepository call on a new background thread and writes the answer into the shared
 * products field. It then puts either a product list fragment or a status message fragment into
 * the same container. The network is checked before each load, and a centered toast is shown when
 * it is down. The filter dialog is started for a result, and its answer becomes comma-joined id
 * strings that are passed to filterProduct.
 */
package com.calnorel.mpos;

import android.app.ActionBar;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.Toast;

import com.calnorel.mpos.data.ProductHeader;
import com.calnorel.mpos.data.ProductPropertyFilter;
import com.calnorel.mpos.data.ProductRepository;
import com.calnorel.mpos.data.ProductTypeFilter;
import com.calnorel.mpos.lib.Common;
import com.calnorel.mpos2.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class ProductSearchActivity extends FragmentActivity {
	/**
	 * Both tags are looked up to reuse an existing fragment, and both fragments replace
	 * R.id.container, so only one of them is shown at a time.
	 */
	static final String PRODUCT_LIST_TAG = "PRODUCT_LIST_TAG";
	static final String STATUS_MESSAGE_TAG = "STATUS_MESSAGE_TAG";
	/**
	 * Holds the result of the latest load; worker threads reassign it and showProducts hands it to
	 * the list fragment.
	 */
	ArrayList<ProductHeader> products;
	// for options menu
	Menu mOptionMenu;
	/**
	 * Category buttons; each one dims itself and opens the filter dialog with its own fixed code.
	 */
	ImageView  mobileImageView, tabletImageView, appleImageView, laptopImageView, accessoriesImageView;
	/**
	 * Only set to an empty list here; nothing else in the activity reads or fills it.
	 */
	ArrayList<ProductPropertyFilter> productPropertyFilter;
	ProductTypeFilter productTypeFilters;
	SearchView searchView;
	AlphaAnimation alpha;
	/**
	 * Set only when a search is submitted, so best-seller and filter results are shown with the
	 * last submitted query, or with null if no search has been submitted.
	 */
	String keyWord;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_search);
		// -- config action bar --
		ActionBar actionBar = getActionBar();
		// With up enabled, a tap on home arrives as android.R.id.home, which onOptionsItemSelected
		// answers by finishing.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		// A transparent drawable blanks the action bar icon but keeps the home area.
		getActionBar().setIcon(
				new ColorDrawable(getResources().getColor(
						android.R.color.transparent)));
		// -- config action bar --
		// -- config filter--
		mobileImageView = (ImageView) findViewById(R.id.activity_product_search_imageView_mobile);
		tabletImageView = (ImageView) findViewById(R.id.activity_product_search_imageView_tablet);
		appleImageView = (ImageView) findViewById(R.id.activity_product_search_imageView_apple);
		laptopImageView = (ImageView) findViewById(R.id.activity_product_search_imageView_laptop);
		accessoriesImageView = (ImageView) findViewById(R.id.activity_product_search_imageView_accessories);
		products = new ArrayList<ProductHeader>();
		// From and to are both 0.5, so with zero duration and fillAfter the tapped button is held
		// at half opacity as press feedback until onResume clears it.
		alpha = new AlphaAnimation(0.5F, 0.5F);
		alpha.setDuration(0);
		alpha.setFillAfter(true);
		// Passes code 1 as the "Brand" extra; the other buttons pass 2, 4, 3 and 6.
		mobileImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mobileImageView.startAnimation(alpha);
				if (Common.isNetWorkAvailable(ProductSearchActivity.this))
					startProductFilterDialogActivity(1);
				else{
					Toast t = Toast.makeText(ProductSearchActivity.this, "Vui lòng kiểm tra kết nối mạng", Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				}
			}
		});
		tabletImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tabletImageView.startAnimation(alpha);
				if (Common.isNetWorkAvailable(ProductSearchActivity.this))
					startProductFilterDialogActivity(2);
				else{
					Toast t = Toast.makeText(ProductSearchActivity.this, "Vui lòng kiểm tra kết nối mạng", Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				}
			}
		});
		appleImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				appleImageView.startAnimation(alpha);
				if (Common.isNetWorkAvailable(ProductSearchActivity.this))
					startProductFilterDialogActivity(4);
				else{
					Toast t = Toast.makeText(ProductSearchActivity.this, "Vui lòng kiểm tra kết nối mạng", Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				}
			}
		});
		laptopImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				laptopImageView.startAnimation(alpha);
				if (Common.isNetWorkAvailable(ProductSearchActivity.this))
					startProductFilterDialogActivity(3);
				else{
					Toast t = Toast.makeText(ProductSearchActivity.this, "Vui lòng kiểm tra kết nối mạng", Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				}
			}
		});
		accessoriesImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				accessoriesImageView.startAnimation(alpha);
				if (Common.isNetWorkAvailable(ProductSearchActivity.this))
					startProductFilterDialogActivity(6);
				else{
					Toast t = Toast.makeText(ProductSearchActivity.this, "Vui lòng kiểm tra kết nối mạng", Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				}
			}
		});
		// -- config filter--
		productTypeFilters = new ProductTypeFilter();
		// The starting best-seller load runs only when the network is up; otherwise the container
		// stays empty and a toast is shown.
		productPropertyFilter = new ArrayList<ProductPropertyFilter>();
		if (!Common.isNetWorkAvailable(ProductSearchActivity.this)){
			Toast t = Toast.makeText(ProductSearchActivity.this, "Vui lòng kiểm tra kết nối mạng", Toast.LENGTH_LONG);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		} else
			getListBestSeller();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// setAnimation(null) drops the half-opacity fill left by a tap, so the buttons are at full
		// opacity again when the filter dialog closes.
		mobileImageView.setAnimation(null);
		tabletImageView.setAnimation(null);
		appleImageView.setAnimation(null);
		laptopImageView.setAnimation(null);
		accessoriesImageView.setAnimation(null);
		hideSoftKB();
		
		// Reloads the type filters on every resume; if the call throws, the earlier value stays,
		// which on first start is the empty one from onCreate.
		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					productTypeFilters = ProductRepository.getFilterTypesEcom();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	/**
	 * Posts to a Handler on the main thread so the keyboard is hidden 100 ms later, after the
	 * window has settled.
	 */
	private void hideSoftKB() {
		// hide the soft keyboard after a short delay
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				UIHelper.hideSoftKeyboard(ProductSearchActivity.this);
			}
		}, 100);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.product_search, menu);
		mOptionMenu = menu;
		// --config for search view--
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		// The SearchView is the action view of the search menu item, and the searchable info ties
		// it to this activity's component.
		searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setQueryHint(getString(R.string.search_product_hint));
		searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		searchView.setIconified(true);

		MenuItem searchMenuItem = menu.findItem(R.id.action_search);
		// Expanding the item at once shows the search field open as soon as the menu is built.
		searchMenuItem.expandActionView();
				
		// mOptionMenu is set just above, and the null check keeps this safe if the listener fires
		// before the menu exists.
		searchView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOptionMenu != null)
					mOptionMenu.findItem(R.id.action_add_product_manual).setVisible(false);
			}
		});
		
		searchView.setOnQueryTextListener(new OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				UIHelper.hideSoftKeyboard(ProductSearchActivity.this);
				// Queries made only of whitespace are ignored; for example "  " trims to length 0,
				// so nothing is searched and keyWord keeps its old value.
				if (query.trim().length() > 0)
				{
					if (Common.isNetWorkAvailable(ProductSearchActivity.this))
					{
						keyWord = query;
						searchProducts(query);
					} 
					else {
						Toast t = Toast.makeText(ProductSearchActivity.this, "Vui lòng kiểm tra kết nối mạng", Toast.LENGTH_LONG);
						t.setGravity(Gravity.CENTER, 0, 0);
						t.show();
					}
				}
				// Returning false leaves the SearchView free to run its default submit action as
				// well.
				return false;
			}
			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		// Handle item selection
		int id = item.getItemId();
		// This is a separate if, so after starting the scanner the code still goes through the
		// else branch and returns super's result.
		if (id == R.id.action_barcode_scan)
		{
			startBarcodeScanActivity();
		}
		// Home finishes the activity and reports the event as handled; every other id is passed on
		// to super after its own action.
		if (id == android.R.id.home) {
			finish();
			result = true;
		} else {
			if (id == R.id.action_add_product_manual)
				startAddProductManualActivity();
			if (id == R.id.action_home) {
				Intent intent = new Intent(ProductSearchActivity.this, MainActivity.class);
				startActivity(intent);
			}
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	/**
	 * The brand code goes in under "Brand", and request code 20000 is the one onActivityResult
	 * matches.
	 */
	private void startProductFilterDialogActivity(int brand) {
		Bundle extras = new Bundle();
		Intent intent = new Intent(ProductSearchActivity.this, ProductFilterDialogActivity.class);
		extras.putInt("Brand", brand);
		intent.putExtras(extras);
		startActivityForResult(intent, 20000);
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 20001 on request 20000 is handled; a cancel or any other code leaves
		// the shown list unchanged.
		if (requestCode == 20000
				&& resultCode == 20001) {
			ArrayList<String> arrBrandNew = data.getStringArrayListExtra("BrandSelected");
			ArrayList<String> arrPriceNew = data.getStringArrayListExtra("PriceSelected");
			
			String arrIdBrand = "";
			// Joins the ids with commas and no trailing comma, for example ["3","7"] gives "3,7";
			// an empty list gives "".
			for (int i = 0; i < arrBrandNew.size(); i++) {
				if (i != arrBrandNew.size() - 1) {
					arrIdBrand += arrBrandNew.get(i).toString() + ",";
				} else {
					arrIdBrand += arrBrandNew.get(i).toString();
				}
			}
			String arrIDPrice = "";
			for (int i = 0; i < arrPriceNew.size(); i++) {
				if (i != arrPriceNew.size() - 1) {
					arrIDPrice += arrPriceNew.get(i).toString() + ",";
				} else {
					arrIDPrice += arrPriceNew.get(i).toString();
				}
			}
			
			// filterProduct runs its own network check, since none is made here.
			filterProduct(arrIdBrand, arrIDPrice);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		UIHelper.hideSoftKeyboard(ProductSearchActivity.this);
		// Both orientations redraw the product list; any other orientation value does nothing.
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_LANDSCAPE: {
			showProducts();
			break;
		}
		case Configuration.ORIENTATION_PORTRAIT: {
			showProducts();
			break;
		}
		}
	}

	private void startAddProductManualActivity() {
		Intent intent = new Intent(ProductSearchActivity.this, AddProductManualActivity.class);
		startActivity(intent);
	}
	
	private void startBarcodeScanActivity()
	{
		Intent intent = new Intent(ProductSearchActivity.this, BarcodeScanActivity.class);
		startActivity(intent);
	}
	
	// this method is used to search products from API
	private void searchProducts(final String keyword) {
		// The loader message is shown on the calling thread before the request moves to a worker
		// thread.
		String status = UIHelper.generateMessageHTML("ic_loader.gif",
				"Đang nạp dữ liêu...", "#0C4CA3");
		showStatusMessage(status);
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// Empties the old list before the reference is replaced; the list is checked for
				// null because a load can set products to null.
				if (products != null) {
					products.clear();
				}
				try {
					// Asks for the first page: offset 0 and 20 items, both passed as strings.
					products = ProductRepository.searchProductsEcom(keyword, String.valueOf(0), String.valueOf(20));
					// There are four outcomes: a non-empty list is shown; an empty list gives an
					// info message; null gives the API error message; an IOException gives the
					// connection message.
					if (products != null) {
						if (products.size() > 0) {
							showProducts();
						} else {
							String status = UIHelper.generateMessageHTML(
									"ic_info.png",
									"Không tìm thấy sản phẩm phù hợp",
									"#0000EE");
							showStatusMessage(status);
						}
					} else {
						String status = UIHelper.generateMessageHTML(
								"ic_error.png",
								"Lỗi API<br/>Vui lòng liên hệ nhà phát triển",
								"#FF0000");
						showStatusMessage(status);
					}
				} catch (IOException e) {
					e.printStackTrace();
					String status = UIHelper
							.generateMessageHTML(
									"ic_error.png",
									"Có lỗi xảy ra trong quá trình nạp dữ liệu...<br/>Vui lòng kết nối wifi khác và thử lại !",
									"#FF0000");
					showStatusMessage(status);
				}
			}
		});
		t.start();
	}
	
	// Get list best sale
	private void getListBestSeller()
	{
		// Same flow as searchProducts but with no paging arguments, and the exception message is
		// also logged.
		String status = UIHelper.generateMessageHTML("ic_loader.gif", "Đang nạp dữ liêu...", "#0C4CA3");
		showStatusMessage(status);
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				if (products != null)
					products.clear();
				try {
					products = ProductRepository.getListBestSeller();	
					if (products != null)
					{
						if (products.size() > 0) {
							showProducts();
						} else {
							String status = UIHelper.generateMessageHTML("ic_info.png", "Không tìm thấy sản phẩm phù hợp", "#0000EE");
							showStatusMessage(status);
						}
					}
					else {
						String status = UIHelper.generateMessageHTML("ic_error.png", "Lỗi API<br/>Vui lòng liên hệ nhà phát triển", "#FF0000");
						showStatusMessage(status);
					}
				} catch (IOException e) {
					e.printStackTrace();
					Log.d("getListBestSeller", String.valueOf(e.getMessage()));
					String status = UIHelper.generateMessageHTML("ic_error.png", "Có lỗi xảy ra trong quá trình nạp dữ liệu...<br/>Vui lòng kết nối wifi khác và thử lại !", "#FF0000");
					showStatusMessage(status);
				}
			}
		});
		t.start();
	}

	/**
	 * Public, and it checks the network itself before showing the loader and starting the worker
	 * thread.
	 */
	public void filterProduct(final String arrIdBrand, final String arrIDPrice) {
		if (!Common.isNetWorkAvailable(ProductSearchActivity.this)){
			Toast t = Toast.makeText(ProductSearchActivity.this, "Vui lòng kiểm tra kết nối mạng", Toast.LENGTH_LONG);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		}else{
			String status = UIHelper.generateMessageHTML("ic_loader.gif",
					"Đang nạp dữ liêu...", "#0C4CA3");
			showStatusMessage(status);
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					if (products != null) {
						products.clear();
					}
					try {
						// Offset 0, 20 items, the comma-joined brand and price ids, and an empty
						// string for the last argument.
						products = ProductRepository.getFilterProductsEcom(String.valueOf(0), String.valueOf(20), arrIdBrand, arrIDPrice, "");
						if (products != null) {
							if (products.size() > 0) {
								showProducts();
							} else {
								String status = UIHelper.generateMessageHTML("ic_info.png",
										"Không tìm thấy sản phẩm phù hợp","#0000EE");
								showStatusMessage(status);
							}
						} else {
							String status = UIHelper.generateMessageHTML(
									"ic_error.png",
									"Lỗi API<br/>Vui lòng liên hệ nhà phát triển",
									"#FF0000");
							showStatusMessage(status);
						}
					} catch (IOException e) {
						e.printStackTrace();
						String status = UIHelper
								.generateMessageHTML(
										"ic_error.png",
										"Có lỗi xảy ra trong quá trình nạp dữ liệu...<br/>Vui lòng kết nối wifi khác và thử lại !",
										"#FF0000");
						showStatusMessage(status);
					}
				}
			});
			t.start();
		}
	}
	
	
	// this method will be used to show products found
	private void showProducts() {
		try {
			ProductListFragment fragment = (ProductListFragment) getSupportFragmentManager().findFragmentByTag(PRODUCT_LIST_TAG);
			if (fragment != null) {
				fragment.showProducts(products, keyWord);
			} else {
				fragment = new ProductListFragment(products, keyWord);
			}
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.container, fragment, PRODUCT_LIST_TAG);
			// commitAllowingStateLoss lets the transaction go through even after the activity has
			// saved its state, where commit would throw.
			ft.commitAllowingStateLoss();
		} catch (Exception e) {
			// Any exception is only logged, with "" when it has no message, so a failed redraw
			// leaves the previous fragment on screen.
			Log.d("ProductSearchActivity-showProducts",
					e.getMessage() == null ? "" : e.getMessage().toString());
		}
	}
	
	/**
	 * Works like showProducts: it updates the tagged status fragment or makes a new one, then puts
	 * it into the shared container.
	 */
	private void showStatusMessage(String status) {
		try {
			LoadingStatusFragment fragment = (LoadingStatusFragment) getSupportFragmentManager()
					.findFragmentByTag(STATUS_MESSAGE_TAG);
			if (fragment != null) {
				fragment.setStatus(status);
			} else {
				fragment = new LoadingStatusFragment(status);
			}
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.container, fragment, STATUS_MESSAGE_TAG);
			ft.commitAllowingStateLoss();
		} catch (Exception e) {
			Log.d("ProductSearchActivity-showStatusMessage",
					e.getMessage() == null ? "" : e.getMessage().toString());
		}
	}

}
