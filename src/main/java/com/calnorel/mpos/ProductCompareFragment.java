/*
 * Shows an HTML comparison of two products in a WebView. The two-argument constructor places both
 * products in the arguments Bundle, and onCreate reads them back into the fields. onCreateView
 * inflates the layout and renders either the comparison or a fixed message page, depending on the
 * compare-mode flag held by the application's GlobalState.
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

public class ProductCompareFragment  extends Fragment {
	WebView contentWebView;
	private Product product;
	private Product productOriginal;

	/**
	 * Both products are kept in fields and in the arguments Bundle.
	 */
	public ProductCompareFragment(Product productOriginal,Product product) {
		setProductOriginal(productOriginal);
		setProduct(product);
		Bundle arguments = new Bundle();
		arguments.putSerializable("productOriginal", productOriginal);
		arguments.putSerializable("product", product);
		setArguments(arguments);
	}

	/**
	 * The framework recreates the fragment through this constructor and hands the arguments
	 * back; onCreate takes both products from them.
	 */
	public ProductCompareFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reading from the arguments rather than trusting the fields fills them after the
		// framework recreates the fragment, but requires that arguments were set, since
		// getArguments() is null otherwise.
		setProductOriginal((Product) getArguments().getSerializable("productOriginal"));
		setProduct((Product) getArguments().getSerializable("product"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_product_compare,
				container, false);

		contentWebView = (WebView) view
				.findViewById(R.id.fragment_product_compare_wv_content);
		
		showProductInfo();
		return view;
	}
	
	private void showProductInfo(){
		// The application context is cast to GlobalState, so the app must use that class as its
		// Application.
		GlobalState gs = (GlobalState)getActivity().getApplicationContext();
		if(gs.isMode_compare()){
			String productCompareHTML = UIHelper.generateProductCompareHTML(getProductOriginal(), getProduct());

			UIHelper.showWebView(contentWebView, productCompareHTML);
			// The compared flag is set only when the comparison page was actually rendered.
			gs.setCompared(true);
		}else{
			// With compare mode off, a centred fixed message page is shown instead of product
			// data.
			UIHelper.showWebView(contentWebView, "<html><body style = \"text-align:center;\"><p>Bạn chưa chọn sản phẩm để so sánh</p></body></html>");
		}
		
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public Product getProductOriginal() {
		return productOriginal;
	}

	public void setProductOriginal(Product productOriginal) {
		this.productOriginal = productOriginal;
	}


}
