/*
 * Lists the segment products of a product and opens the details screen of a tapped one. The
 * product arrives through the arguments Bundle and is read back in onCreate, and onCreateView only
 * finds the ListView. On each resume a fresh SegmentAdapter is built, the list height is set from
 * its row count and a click listener is attached. A tap starts ProductDetailsActivity with the
 * tapped SKU and closes the host activity.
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

/**
 * Shows the segment (cross-sale) products of a product in a list.
 */
public class ProductCrossSaleFragment extends Fragment {
	
	ListView crossSaleListView;
	SegmentAdapter crossSaleAdapter;
	Product product;
	
	int screenOrientation = Configuration.ORIENTATION_PORTRAIT;
	
	/**
	 * The framework recreates the fragment through this constructor and hands the arguments
	 * back; onCreate takes the product from them.
	 */
	public ProductCrossSaleFragment() {
	}

	public ProductCrossSaleFragment(Product product) {
		 this.product = product;
		Bundle arguments = new Bundle();
		arguments.putSerializable("product", product);
		setArguments(arguments);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		product = (Product) getArguments().getSerializable("product");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_product_crosssale,
				container, false);

		crossSaleListView = (ListView)view.findViewById(R.id.fragment_product_crosssale_listview);
		
		return view;
	}
	
	@Override
	public void onResume() {
		// Runs on every resume, so the adapter and click listener are rebuilt each time; it relies
		// on crossSaleListView having been set in onCreateView before.
		showProductCrossSale();
		super.onResume();
	}
	
	public void showProductCrossSale(){
		// With no product the list keeps whatever adapter it had, or none.
		if (product != null) {
			final ArrayList<ProductHeader> crossSaleProducts = product.getSegment();
			crossSaleAdapter = new SegmentAdapter(getActivity(), R.layout.segment_product_list_item, crossSaleProducts,product);
			crossSaleListView.setAdapter(crossSaleAdapter);
			// The ListView's height is set from the number of segment rows, so the whole list can
			// be shown inside a scrolling parent.
			UIHelper.setListViewHeightBasedOnChildren(crossSaleListView, product.getSegment().size()*1);
			
			crossSaleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// Uses the same list given to the adapter, so the clicked position maps to the
					// row's product.
					ProductHeader productHeader = crossSaleProducts.get(position);
					showProductDetails(productHeader);
				}
			});
		}
	}
	
	private void showProductDetails(ProductHeader productHeader){
		if (productHeader != null) {
			String sku = productHeader.getSku();
			
			Intent intent = new Intent(getActivity(), ProductDetailsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("SKU", sku);
			// An empty keyword is passed along with the SKU.
			bundle.putSerializable("keyWord", "");
			intent.putExtras(bundle);
			startActivityForResult(intent, 6000);
			
			// The host activity is closed right after launching details, so going back does not
			// return to this list.
			getActivity().finish();
		}
		
	}
	
	
}
