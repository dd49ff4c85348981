/*
 * Binds ProductAttribute items to checkbox rows labelled with each item's name and keeps the
 * values of checked items in selectedList. Each inflated row gets one change listener, and the
 * checkbox's tag holds the position the row currently shows, so a recycled row's listener updates
 * the right value. getView sets each box from the list, so checks survive scrolling and recycling.
 */
package com.calnorel.mpos;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.calnorel.mpos.data.ProductAttribute;
import com.calnorel.mpos2.R;

import java.util.ArrayList;
import java.util.List;

public class ProductFilterDialogAdapter extends ArrayAdapter<ProductAttribute> {
	Context context;
	int resource;
	ArrayList<ProductAttribute> productAttribute;
	LayoutInflater mInflater = null;
	/**
	 * Holds attribute values, not names, each at most once, since the listener checks isExist
	 * before adding.
	 */
	private ArrayList<String> selectedList;

	public static class ViewHolder {
		CheckBox brandPriceCheckBox;
	}

	/** Bind data */
	public ProductFilterDialogAdapter(Context context, int resource,
			ArrayList<ProductAttribute> objects) {
		super(context, resource, objects);

		this.context = context;
		this.resource = resource;
		productAttribute = objects;

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setSelectedList(new ArrayList<String>());
	}

	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflates the fixed row layout; the resource passed to the constructor is only handed
			// to ArrayAdapter.
			convertView = mInflater.inflate(
					R.layout.product_filter_dialog_list_item, null);
			holder = new ViewHolder();

			holder.brandPriceCheckBox = (CheckBox) convertView
					.findViewById(R.id.product_filter_dialog_list_item_chk);
			holder.brandPriceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The row's current position, which bind stores on the box.
					String value = productAttribute.get((Integer) buttonView.getTag()).getValue();

					/* Added or removed into seleted list */
					int location = isExist(getSelectedList(), value);
					if (isChecked) {
						if (location != -1)
							return;
						getSelectedList().add(value);
					} else if (location != -1) {
						getSelectedList().remove(location);
					}
				}
			});

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ProductAttribute data = productAttribute.get(position);
		// The tag must be set before setChecked, which fires the listener; the listener then looks
		// up this row's value, finds the state already matching the list and changes nothing.
		holder.brandPriceCheckBox.setTag(position);
		holder.brandPriceCheckBox.setChecked(isExist(getSelectedList(), data.getValue()) != -1);
		holder.brandPriceCheckBox.setText(data.getName());

		return convertView;
	}

	/**
	 * Linear scan that returns the first index whose entry equals value, or -1; for example
	 * ["a","b"] and "b" gives 1.
	 */
	public int isExist(List<String> list, String value) {
		int result = -1;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).equals(value)) {
				return result = i;
			}
		}
		return result;
	}

	public ArrayList<String> getSelectedList() {
		return selectedList;
	}

	public void setSelectedList(ArrayList<String> selectedList) {
		this.selectedList = selectedList;
	}
}
