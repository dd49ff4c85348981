/*
 * Supplies the two pages of the used-product pager: a LoadingStatusFragment while the list is
 * null, otherwise OldMobileFragment at position 0 and OldTabletFragment at position 1.
 */
package com.calnorel.mpos;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.calnorel.mpos.data.OldProduct;

import java.util.ArrayList;

public class OldProductPagerAdapter extends FragmentStatePagerAdapter {
	FragmentManager fragmentManager;
	Context context;
	ArrayList<OldProduct> oldProductArray;
	int oldProductMobileQuantity;

	public OldProductPagerAdapter(FragmentManager fm, Context context,
			ArrayList<OldProduct> oldProductArray, int oldProductMobileQuantity) {
		super(fm);
		this.fragmentManager = fm;
		this.context = context;
		this.oldProductArray = new ArrayList<OldProduct>();
		this.oldProductArray = oldProductArray;
		this.oldProductMobileQuantity = oldProductMobileQuantity;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		
		// The activity can build this adapter before any load finishes, e.g. on a configuration
		// change, so a null list means data is still loading.
		if(oldProductArray == null){
			String messageHTML = UIHelper.generateMessageHTML("ic_loader.gif", "Đang nạp dữ liệu", "#0C4CA3");
			fragment = new LoadingStatusFragment(messageHTML);
		}else{
			// Both pages get the whole combined list plus the mobile count.
			switch (position) {
			case 0:
				// Dien Thoai
				fragment = new OldMobileFragment(oldProductArray,
						oldProductMobileQuantity);
				break;
			case 1:
				// May Tinh Bang
				fragment = new OldTabletFragment(oldProductArray,
						oldProductMobileQuantity);
				break;
			}
		}
		
		return fragment;
	}

	@Override
	public int getCount() {
		// Fixed at two to match the activity's two tabs.
		return 2;
	}

}
