package com.calnorel.mpos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.calnorel.mpos.data.OldProduct;
import com.calnorel.mpos2.R;

import java.util.ArrayList;

/**
 * The phone part of the shared list: its first oldProductMobileQuantity entries. Everything but
 * the part shown is OldTabletFragment's.
 */
public class OldMobileFragment extends OldTabletFragment {

	/** The framework recreates the fragment through this constructor; see OldTabletFragment. */
	public OldMobileFragment() {
	}

	OldMobileFragment(ArrayList<OldProduct> oldProducts, int oldProductMobileQuantity) {
		super(oldProducts, oldProductMobileQuantity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_old_mobile, container, false);
		oldProductGridView = (GridView) view.findViewById(R.id.fragment_old_mobile_gv_products);
		// The inherited list holds the entries this page shows, here the phones.
		oldProductTabletArray = new ArrayList<OldProduct>(oldProductArray.subList(0, oldProductMobileQuantity));
		oldProductGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showDetailOldProduct(getActivity(), oldProductTabletArray.get(position));
			}
		});
		showOldProductTablet(getActivity(), oldProductTabletArray);
		return view;
	}
}
