/*
 * Shows product headers in a grid and opens ProductDetailsActivity for a tapped product, passing
 * its SKU and the search keyword. The constructor copies the products into a list and stores them
 * with the keyword in the fragment arguments, and onCreate reads both back, so a fragment rebuilt
 * by the framework through the empty constructor gets the same data. The grid has two columns when
 * the display rotation is 0 or 180 degrees and four otherwise; showProducts refills the list in
 * place and redraws.
 */
package com.calnorel.mpos;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.calnorel.mpos.data.ProductHeader;
import com.calnorel.mpos2.R;

import java.util.ArrayList;

@SuppressLint({ "ValidFragment", "InflateParams" })
public class ProductListFragment extends Fragment {
	GridView productGridView;
	ProductAdapter productListAdapter;
	ArrayList<ProductHeader> productListArray = new ArrayList<ProductHeader>();
	String keyWord;
	
	static final int NUM_OF_COLUMNS_PORTRAIT = 2;
	static final int NUM_OF_COLUMNS_LANDSCAPE = 4;
	
	@SuppressLint("ValidFragment")
	public ProductListFragment(ArrayList<ProductHeader> products, String keyWord) {
		super();
		
		// Copies the caller's list; products must not be null here, unlike in showProducts.
		productListArray.addAll(products);
		this.keyWord = keyWord;
		Bundle arguments = new Bundle();
		arguments.putSerializable("products", productListArray);
		arguments.putString("keyWord", keyWord);
		setArguments(arguments);
	}

	/**
	 * The framework recreates the fragment through this constructor and hands the arguments
	 * back; onCreate takes the products and the keyword from them.
	 */
	public ProductListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		@SuppressWarnings("unchecked")
		ArrayList<ProductHeader> products = (ArrayList<ProductHeader>) getArguments().getSerializable("products");
		// Replaces the constructor's list before onCreateView hands productListArray to the
		// adapter.
		productListArray = products;
		keyWord = getArguments().getString("keyWord");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_product_list,
				container, false);
		
		productGridView = (GridView) view.findViewById(R.id.fragment_product_list_gv_products);

		productListAdapter = new ProductAdapter(getActivity(), R.layout.product_list_item, productListArray);
		productGridView.setAdapter(productListAdapter);
		
		productGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ProductHeader selectProductHeader = productListArray.get(position);
				if (selectProductHeader != null) {
					// The host activity must be a ProductSearchActivity, or the cast throws.
					ProductSearchActivity productSearchActivity = (ProductSearchActivity)getActivity();
					if(productSearchActivity != null) {
						String sku = selectProductHeader.getSku();
						Intent intent = new Intent(getActivity(), ProductDetailsActivity.class);
						Bundle extras = new Bundle();
						extras.putSerializable("SKU", sku);
						extras.putSerializable("keyWord", keyWord);

						intent.putExtras(extras);
						
						// Started from the fragment, so the result comes back to this fragment
						// with request code 6000.
						startActivityForResult(intent, 6000);
					}
					 
				}
			}			
		});
		
		// Get screen rotation
		int screenRotation = getScreenRotation();
		// Rotation is measured from the device's natural orientation, so on a naturally portrait
		// device 0 and 180 mean portrait and get 2 columns, while 90 and 270 get 4.
		if (screenRotation == Surface.ROTATION_0
			|| screenRotation == Surface.ROTATION_180) {
			productGridView.setNumColumns(NUM_OF_COLUMNS_PORTRAIT);
		} else {
			productGridView.setNumColumns(NUM_OF_COLUMNS_LANDSCAPE);
		}
		
		return view;
	}
	
	public void showProducts(ArrayList<ProductHeader> products, String keyWord) {
		this.keyWord = keyWord;
		productListArray.clear();
		
		if (products != null) {
			productListArray.addAll(products);
		}

		// Before the view exists only the list is refilled; onCreateView later builds the adapter
		// from it.
		if (productGridView != null) {
			// Get screen rotation
			int screenRotation = getScreenRotation();
			if (screenRotation == Surface.ROTATION_0
				|| screenRotation == Surface.ROTATION_180) {
				productGridView.setNumColumns(NUM_OF_COLUMNS_PORTRAIT);
			} else {
				productGridView.setNumColumns(NUM_OF_COLUMNS_LANDSCAPE);
			}
		
			// The list was cleared and refilled rather than replaced, so the object given to the
			// adapter in onCreateView still holds the products this call set.
			productListAdapter.notifyDataSetChanged();
		}
	}
	
	private int getScreenRotation() {
		// getActivity is non-null only while the fragment is attached, so this must run on an
		// attached fragment.
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		int screenRotation = wm.getDefaultDisplay().getRotation();
		
		return screenRotation;
	}
}
