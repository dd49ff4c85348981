package com.calnorel.mpos;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Two pages: 0 lists the user's mPOS orders, 1 the shop's e-commerce orders.
 */
public class ViewSOListsPagerAdapter extends FragmentPagerAdapter {

	/** The context is the hosting screen's, as ViewSOListsActivity passes it; the pages need none. */
	public ViewSOListsPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0) {
			return new ViewSOListsFragment();
		}
		return new ViewEcomSOListsFragment();
	}

	@Override
	public int getCount() {
		return 2;
	}
}
