/*
 * Supplies the five pages of a product details pager. While product is null every position gets a
 * loading page and the host's add-to-cart item is disabled; otherwise positions 0 to 4 get
 * details, cross-sale, compare, accessories and recurring-service pages, and the item is enabled.
 * In compare mode, read from the application's GlobalState, each page shows the stored original
 * product, and the compare page sets it beside the current one.
 */
package com.calnorel.mpos;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.calnorel.mpos.data.Product;

@SuppressWarnings("deprecation")
public class ProductPagerAdapter extends FragmentStatePagerAdapter {
	Product product;
	FragmentManager fragmentManager;
	Context context;

	@SuppressWarnings("deprecation")
	public ProductPagerAdapter(FragmentManager fm, Product product,	Context context) {
		super(fm);
		
		fragmentManager = fm;
		
		this.product = product;
		this.context = context;
	}

	@Override
	public Fragment getItem(int position) {		
		Fragment fragment = null;
		// The application must be a GlobalState and the context a ProductDetailsActivity, or the
		// casts here and below throw.
		GlobalState gs = (GlobalState)context.getApplicationContext();
		boolean isModeCompare = gs.isMode_compare();
		
		if (product == null) {
			//Disable add to cart menu item
			((ProductDetailsActivity) context).updateStatusAddToCartMenu(false);

			String messageHTML = UIHelper.generateMessageHTML(
					"ic_loader.gif",
					"Đang nạp dữ liệu", "#0C4CA3"
			);
			fragment = new LoadingStatusFragment(messageHTML);
		}
		else {
			// Enable add to cart menu item
			((ProductDetailsActivity) context).updateStatusAddToCartMenu(true);

			// Any position above 4 returns null; getCount of 5 keeps the pager to positions 0 to
			// 4.
			switch (position) {
			case 0:
				if(isModeCompare) {
					fragment = new ProductDetailsFragment(gs.getProductOriginal());
				}else {
					fragment = new ProductDetailsFragment(product);	
				}
				break;
			case 1:
				if(isModeCompare) {
					fragment = new ProductCrossSaleFragment(gs.getProductOriginal());
				}else {
					fragment = new ProductCrossSaleFragment(product);	
				}
				break;
			case 2:
				if(isModeCompare) {
					fragment = new ProductCompareFragment(gs.getProductOriginal(), product);
				}else {
					// Outside compare mode the product is compared with itself.
					fragment = new ProductCompareFragment(product, product);	
				}
				break;
			case 3:
				if(isModeCompare) {
					fragment = new ProductAccessoriesFragment(gs.getProductOriginal());
				}else {
					fragment = new ProductAccessoriesFragment(product);
				}
				break;
			case 4:
				if(isModeCompare) {
					fragment = new ProductRecurringServiceFragment(gs.getProductOriginal());
				}else {
					fragment = new ProductRecurringServiceFragment(product);	
				}
				break;
			}	
		}
		
		
		return fragment;
	}

	@Override
	public int getCount() {
		return 5;
	}
}
