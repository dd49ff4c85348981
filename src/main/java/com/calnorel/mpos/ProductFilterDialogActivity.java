/*
 * Builds a filter screen of checkbox lists whose groups depend on a category number passed under
 * "Brand" in the launching intent, loads the choices in the background and returns the checked
 * values to the caller. onCreate reads the category and hides the table layouts that category does
 * not use; onResume sets the title and calls showBrandPrice, which fetches a list of
 * ProductPropertyFilter on a worker thread and posts back to the main thread to bind each group to
 * a ProductFilterDialogAdapter. Categories 1, 2 and 3 use the brand grid and price list, 4 the
 * apple list and 6 the three accessory lists. When the send action is chosen, handlerBrandPrice
 * gathers the adapters' selections into extras and finishes.
 */
package com.calnorel.mpos;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TableLayout;

import com.calnorel.mpos.data.ProductAttribute;
import com.calnorel.mpos.data.ProductPropertyFilter;
import com.calnorel.mpos.data.ProductRepository;
import com.calnorel.mpos2.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class ProductFilterDialogActivity extends Activity {
	/**
	 * Stays -1 when the activity starts with no extras; -1 matches no case anywhere, so no layout
	 * is hidden, fetched data is never bound to a view and no selection extras are added.
	 */
	int filterByCatolog = -1;
	/**
	 * Left null for any category without a case, and onResume still passes it to setTitle.
	 */
	String brandName;

	/** Define resources */
	GridView brandGridView;
	ProductFilterDialogAdapter brandAdapter;
	ArrayList<ProductAttribute> brandList;

	/** Define resources */
	ListView priceListView;
	ProductFilterDialogAdapter priceAdapter;
	ArrayList<ProductAttribute> priceList;

	/** Define accessories for laptop */
	ArrayList<ProductAttribute> accessoriesLaptopList;
	ProductFilterDialogAdapter accessoriesLaptopAdapter;
	ListView accessoriesLaptopListView;

	/** Define accessories for mobile tablet */
	ArrayList<ProductAttribute> accessoriesMobileTabletList;
	ProductFilterDialogAdapter accessoriesMobileTabletAdapter;
	ListView accessoriesMobileTabletListView;

	/** Define accessories for apple */
	ArrayList<ProductAttribute> accessoriesAppleList;
	ProductFilterDialogAdapter accessoriesAppleAdapter;
	ListView accessoriesAppleListView;

	/** Define resources */
	ListView appleListview;
	ProductFilterDialogAdapter appleAdapter;
	ArrayList<ProductAttribute> appleList;
	/**
	 * Written by the worker thread in showBrandPrice and read by the posted runnable on the main
	 * thread; the post comes after the assignment, so the runnable sees the new value. Entries are
	 * read by index: for 1 to 3 entry 0 is brands and entry 1 prices, for 4 entry 0 is the apple
	 * list, and for 6 entries 0, 1 and 2 are laptop, mobile/tablet and apple accessories.
	 */
	ArrayList<ProductPropertyFilter> productPropertyFilter;

	TableLayout brandPriceTableLayout, accessoriesTableLayout, appleTableLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_filter_dialog);
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		// A transparent icon keeps the home slot, and with it the up arrow, while showing no
		// picture.
		getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		
		// Starts empty, so if the first fetch throws, the runnable's guard finds no data and
		// returns.
		productPropertyFilter = new ArrayList<ProductPropertyFilter>();
		brandList = new ArrayList<ProductAttribute>();
		priceList = new ArrayList<ProductAttribute>();
		
		accessoriesLaptopList = new ArrayList<ProductAttribute>();
		accessoriesMobileTabletList = new ArrayList<ProductAttribute>();
		accessoriesAppleList = new ArrayList<ProductAttribute>();
		
		appleList = new ArrayList<ProductAttribute>();
		
		brandGridView = (GridView) findViewById(R.id.activity_product_filter_dialog_gridview_brand);
		priceListView = (ListView) findViewById(R.id.activity_product_filter_dialog_listview_price);
		appleListview = (ListView) findViewById(R.id.activity_product_filter_dialog_listview_apple);
		
		accessoriesLaptopListView = (ListView) findViewById(R.id.activity_product_filter_dialog_listview_accessories_laptop);
		accessoriesMobileTabletListView = (ListView) findViewById(R.id.activity_product_filter_dialog_listview_accessories_mobile_tablet);
		accessoriesAppleListView = (ListView) findViewById(R.id.activity_product_filter_dialog_listview_accessories_apple);
		
		brandPriceTableLayout = (TableLayout) findViewById(R.id.activity_product_filter_dialog_tablelayout_brand_price);
		accessoriesTableLayout = (TableLayout) findViewById(R.id.activity_product_filter_dialog_tablelayout_accessories);
		appleTableLayout = (TableLayout) findViewById(R.id.activity_product_filter_dialog_tablelayout_apple);
		
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// Bundle.getInt returns 0 when the key is absent, and 0 has no case, so every layout
			// stays visible and no title is set.
			filterByCatolog = bundle.getInt("Brand");
			
			switch (filterByCatolog) {
				case 1:
					brandName = "Điện thoại";
					accessoriesTableLayout.setVisibility(View.GONE);
					appleTableLayout.setVisibility(View.GONE);
					break;
				case 2:
					brandName = "Máy tính bảng";
					accessoriesTableLayout.setVisibility(View.GONE);
					appleTableLayout.setVisibility(View.GONE);
					break;
				case 3:
					brandName = "Máy tính xách tay";
					accessoriesTableLayout.setVisibility(View.GONE);
					appleTableLayout.setVisibility(View.GONE);
					break;
					
				case 4:
					brandName = "Apple";
					brandPriceTableLayout.setVisibility(View.GONE);
					accessoriesTableLayout.setVisibility(View.GONE);
					break;
					
				case 6:
					brandName = "Phụ kiện";
					brandPriceTableLayout.setVisibility(View.GONE);
					appleTableLayout.setVisibility(View.GONE);
					break;
			
			}
		}
	}
	
	public void showBrandPrice(final int filterByCatolog) {
		// Created on the calling thread, which is the main thread when called from onResume, so
		// the posted runnable can change views.
		final Handler handler = new Handler();
		final Runnable runnable = new Runnable() {
			public void run() {
				// A null or empty result means the fetch gave nothing; no group is rebound and any
				// adapters from an earlier load stay in place.
				if (productPropertyFilter == null || productPropertyFilter.size() == 0) return;
				switch (filterByCatolog) {
					case 1:
						brandList = productPropertyFilter.get(0).getList();
						priceList = productPropertyFilter.get(1).getList();
						showBrand(brandList);
						showPrice(priceList);
						break;
					case 2:
						brandList = productPropertyFilter.get(0).getList();
						priceList = productPropertyFilter.get(1).getList();
						showBrand(brandList);
						showPrice(priceList);
						break;
					case 3:
						brandList = productPropertyFilter.get(0).getList();
						priceList = productPropertyFilter.get(1).getList();
						showBrand(brandList);
						showPrice(priceList);
						break;
					
					case 4:
						appleList = productPropertyFilter.get(0).getList();
						showApple(appleList);
						break;
					
					case 6:
						showAccessoriesLaptop(productPropertyFilter.get(0).getList());
						showAccessoriesMobileTablet(productPropertyFilter.get(1).getList());
						showAccessoriesApple(productPropertyFilter.get(2).getList());
						break;
					
					default:
						break;
				}
			}
		};
		
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The category goes to the repository as text, for example 6 becomes "6".
					productPropertyFilter = ProductRepository
							.getFilterPropertiesEcom(String.valueOf(filterByCatolog));
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				handler.post(runnable);
			}
		});
		
		thread.start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getActionBar().setTitle(brandName);
		// Runs on every return to the foreground, so the choices are fetched again and each shown
		// group gets a new adapter with an empty selection, dropping earlier checks.
		showBrandPrice(filterByCatolog);
	}
	
	public void showApple(ArrayList<ProductAttribute> apple) {
		// An empty group keeps its previous adapter, or none; handlerBrandPrice reads a missing
		// adapter as nothing selected.
		if (apple == null || apple.size() == 0) return;
		appleAdapter = new ProductFilterDialogAdapter(
				ProductFilterDialogActivity.this,
				R.layout.product_filter_dialog_list_item, apple);
		appleListview.setAdapter(appleAdapter);
		UIHelper.setListViewHeightBasedOnChildren(appleListview, 1);
	}
	
	public void showAccessoriesLaptop(ArrayList<ProductAttribute> accessoriesLaptop) {
		if (accessoriesLaptop == null || accessoriesLaptop.size() == 0) return;
		accessoriesLaptopAdapter = new ProductFilterDialogAdapter(
				ProductFilterDialogActivity.this,
				R.layout.product_filter_dialog_list_item, accessoriesLaptop);
		accessoriesLaptopListView.setAdapter(accessoriesLaptopAdapter);
		UIHelper.setListViewHeightBasedOnChildren(accessoriesLaptopListView, 1);
	}

	public void showAccessoriesMobileTablet(ArrayList<ProductAttribute> accessoriesMobileTablet) {
		if (accessoriesMobileTablet == null || accessoriesMobileTablet.size() == 0) return;
		accessoriesMobileTabletAdapter = new ProductFilterDialogAdapter(
				ProductFilterDialogActivity.this,
				R.layout.product_filter_dialog_list_item, accessoriesMobileTablet);
		accessoriesMobileTabletListView.setAdapter(accessoriesMobileTabletAdapter);
		UIHelper.setListViewHeightBasedOnChildren(accessoriesMobileTabletListView, 1);
	}
	
	public void showAccessoriesApple(ArrayList<ProductAttribute> accessoriesApple) {
		if (accessoriesApple == null || accessoriesApple.size() == 0) return;
		accessoriesAppleAdapter = new ProductFilterDialogAdapter(
				ProductFilterDialogActivity.this,
				R.layout.product_filter_dialog_list_item, accessoriesApple);
		accessoriesAppleListView.setAdapter(accessoriesAppleAdapter);
		UIHelper.setListViewHeightBasedOnChildren(accessoriesAppleListView, 1);
	}
	
	public void showBrand(ArrayList<ProductAttribute> brand) {
		if (brand == null || brand.size() == 0) return;
		brandAdapter = new ProductFilterDialogAdapter(
				ProductFilterDialogActivity.this,
				R.layout.product_filter_dialog_list_item, brand);
		brandGridView.setAdapter(brandAdapter);
		UIHelper.setGridViewHeightBasedOnChildren(brandGridView);
	}
	
	public void showPrice(ArrayList<ProductAttribute> price) {
		if (price == null || price.size() == 0) return;
		priceAdapter = new ProductFilterDialogAdapter(ProductFilterDialogActivity.this,
				R.layout.product_filter_dialog_list_item, price);
		priceListView.setAdapter(priceAdapter);
		UIHelper.setListViewHeightBasedOnChildren(priceListView, 1);
	}
	
	public void handlerBrandPrice(int filterByCatolog) {
		// The launching intent itself becomes the result, so its "Brand" extra travels back with
		// the selections.
		Intent data = getIntent();
		/* Clicked on "Apple" */
		if (filterByCatolog == 4) {
			data.putStringArrayListExtra("BrandSelected", selected(appleAdapter));
			ArrayList<String> noIndex = new ArrayList<String>();
			// Categories 4 and 6 have no price group but still send an empty "PriceSelected" list,
			// so the caller finds both keys.
			data.putStringArrayListExtra("PriceSelected", noIndex);
		}
		
		/* Clicked on "Phụ kiện" */
		if (filterByCatolog == 6) {
			ArrayList<String> accessoriesSelected = new ArrayList<String>();
			// Values are joined in the order laptop, mobile/tablet, apple; a value checked in two
			// groups appears twice.
			accessoriesSelected.addAll(selected(accessoriesLaptopAdapter));
			accessoriesSelected.addAll(selected(accessoriesMobileTabletAdapter));
			accessoriesSelected.addAll(selected(accessoriesAppleAdapter));
			data.putStringArrayListExtra("BrandSelected", accessoriesSelected);
			ArrayList<String> noIndex = new ArrayList<String>();
			data.putStringArrayListExtra("PriceSelected", noIndex);
		}
		
		/* Clicked on "Điện thoại" or "Máy tính bảng" or "Máy tính xách tay" */
		if (filterByCatolog == 1 || filterByCatolog == 2 || filterByCatolog == 3) {
			data.putStringArrayListExtra("BrandSelected", selected(brandAdapter));
			data.putStringArrayListExtra("PriceSelected", selected(priceAdapter));
		}
		
		// The caller receives 20001 as the result code, not RESULT_OK, and must test for that
		// value.
		setResult(20001, data);
		finish();
	}

	/** A group that was never shown (not loaded yet, failed or empty) has nothing selected. */
	private static ArrayList<String> selected(ProductFilterDialogAdapter adapter) {
		return adapter == null ? new ArrayList<String>() : adapter.getSelectedList();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.product_filter_dialog, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// The send and home items report the click as handled; any other item goes to the
		// superclass.
		boolean isBack = true;
		if (id == R.id.action_send_now) {
			handlerBrandPrice(filterByCatolog);
		} else if (id == android.R.id.home) {
			finish();
		} else
			isBack = super.onOptionsItemSelected(item);
		return isBack;
	}
}
