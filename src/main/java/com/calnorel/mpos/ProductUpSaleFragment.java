/*
 * Shows a product's up-sale items in a list whose height is set to hold all of them, and opens the
 * details screen for the item tapped. The product is carried in the fragment arguments under
 * "product" and read back in onCreate. Each onResume rebuilds the adapter from it before calling
 * super.onResume.
 */
package com.calnorel.mpos;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calnorel.mpos.data.Product;
import com.calnorel.mpos.data.ProductHeader;
import com.calnorel.mpos2.R;

import java.util.ArrayList;

public class ProductUpSaleFragment extends Fragment {
	ListView upSaleListView;
	ProductCrossSaleUpSaleAdapter upSaleAdapter;
	int screenOrientation = Configuration.ORIENTATION_PORTRAIT;
	Product product;
	
	/**
	 * The framework recreates the fragment through this constructor and hands the arguments
	 * back; onCreate takes the product from them.
	 */
	public ProductUpSaleFragment() {
	}

	/**
	 * Keeps the product in a field and also serializes it into the arguments, so an instance
	 * rebuilt through the empty constructor gets it back in onCreate.
	 */
	public ProductUpSaleFragment(Product product) {
		this.product = product;
		Bundle arguments = new Bundle();
		arguments.putSerializable("product", product);
		setArguments(arguments);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the product back from the arguments in onCreate, replacing whatever the
		// constructor set.
		product = (Product) getArguments().getSerializable("product");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_upsale, container, false);
        upSaleListView = (ListView) view.findViewById(R.id.fragment_product_upsale_listview);
        return view;
	}
	
	@Override
	public void onResume() {
		// The adapter and click listener are rebuilt on every resume from the product's current
		// up-sale list.
		showUpSaleProduct();
		super.onResume();
	}
	
	public void showUpSaleProduct(){
		if (product != null){
			final ArrayList<ProductHeader> upSaleProducts = product.getUpSale();
			upSaleAdapter = new ProductCrossSaleUpSaleAdapter(getActivity(), R.layout.upsale_product_list_item, upSaleProducts);
			upSaleListView.setAdapter(upSaleAdapter);
			// Sizes the ListView from the item count so every row is laid out at once.
			UIHelper.setListViewHeightBasedOnChildren(upSaleListView, upSaleProducts.size());
			upSaleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ProductHeader productHeader = upSaleProducts.get(position);
					showProductDetails(productHeader);
				}
			});
		}
	}
	/**
	 * A null header is ignored; otherwise the SKU goes in under "SKU" with request code 6000, and
	 * the host activity is finished right after the start.
	 */
	public void showProductDetails(ProductHeader productHeader){
    	if (productHeader != null){
    		String sku = productHeader.getSku();	
    		Intent intent = new Intent(getActivity(), ProductDetailsActivity.class);
    		Bundle extras = new Bundle();
    		extras.putSerializable("SKU", sku);
    		intent.putExtras(extras);
    		this.startActivityForResult(intent, 6000);
    		getActivity().finish();
    	}
    }
}
