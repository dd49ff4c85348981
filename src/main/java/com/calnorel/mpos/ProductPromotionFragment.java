/*
 * Shows a product's promotion in a WebView, as HTML built by UIHelper from the product header. The
 * product is kept in the fragment arguments, so onCreate restores it when the framework rebuilds
 * the fragment through the empty constructor.
 */
package com.calnorel.mpos;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calnorel.mpos.data.Product;
import com.calnorel.mpos2.R;

public class ProductPromotionFragment extends Fragment {
	WebView promotionWebView;
	Product product;
	
	/**
	 * The framework recreates the fragment through this constructor and hands the arguments
	 * back; onCreate takes the product from them.
	 */
	public ProductPromotionFragment() {
	}

	public ProductPromotionFragment(Product product) {
		this.product = product;
		Bundle arguments = new Bundle();
		arguments.putSerializable("product", product);
		setArguments(arguments);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must have been set, or getArguments returns null and this throws.
		product = (Product) getArguments().getSerializable("product");
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
    		@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_product_promotion, container, false);
		promotionWebView = (WebView) view.findViewById(R.id.fragment_product_promotion_wv_content);
		showPromotionInfo(product);
		
		return view;
	}
	
	public void showPromotionInfo(Product product) {
		// A null product leaves the web view empty.
		if (product != null) {
			String promotionInfoHTML= UIHelper.generatePromotionInfoHTML(product.getHeader().getPromotion());
			UIHelper.showWebView(promotionWebView, promotionInfoHTML);
			// Lays the page out at the width its viewport asks for and zooms out so it fits the
			// screen.
			promotionWebView.getSettings().setUseWideViewPort(true);
			promotionWebView.getSettings().setLoadWithOverviewMode(true);
		}
	}
}
