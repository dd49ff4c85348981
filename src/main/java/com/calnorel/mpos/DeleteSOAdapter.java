/*
 * Binds sales order headers to rows showing a running number, the DocEntry and the creation date,
 * each with a checkbox. Checking or unchecking a row's box adds or removes that order's DocEntry
 * in itemDeleteList, and isExist keeps the list free of duplicates. When built with checkAll,
 * every row drawn is ticked, and through the same listener this fills the list as rows appear.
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
import android.widget.TextView;

import com.calnorel.mpos.data.SOHeader;
import com.calnorel.mpos2.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DeleteSOAdapter extends ArrayAdapter<SOHeader> {

	Context context;
	int resource;
	ArrayList<SOHeader> soHeaderArray;
	/**
	 * Holds DocEntry values, not positions; the owning activity reads its size to count the orders
	 * picked for deletion.
	 */
	private List<Integer> itemDeleteList = new ArrayList<Integer>();
	LayoutInflater mInflater = null;
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
	Boolean checkAll;

	public DeleteSOAdapter(Context _context, int _resource, ArrayList<SOHeader> objects, Boolean _checkAll) {
		super(_context, _resource, objects);
		this.context = _context;
		this.resource = _resource;
		this.soHeaderArray = objects;
		this.checkAll = _checkAll;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	@SuppressLint({ "ClickableViewAccessibility", "InflateParams" })
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Row views are inflated once and reused; the holder caches the child views, and the
			// checkbox listener is attached only at inflation.
			convertView = mInflater.inflate(R.layout.delete_so_list_item, null);
			holder = new ViewHolder();
			holder.numberTextView = ((TextView) convertView.findViewById(R.id.delete_so_list_item_number));
			holder.docEntryTextView = ((TextView) convertView.findViewById(R.id.delete_so_list_item_docEntry));
			holder.crDateTextView = ((TextView) convertView.findViewById(R.id.delete_so_list_item_crDate));
			holder.deleteCheckBox = ((CheckBox) convertView.findViewById(R.id.delete_so_list_item_chk));
			holder.deleteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Integer docEntry = soHeaderArray.get(position).getDocEntry();
					// The DocEntry is looked up first, so a check that is already listed is not
					// added twice, and an uncheck of an unlisted entry does nothing.
					int location = isExist(itemDeleteList, docEntry);
					if (isChecked) {
						if (location == -1) {
							itemDeleteList.add(docEntry);
						}
					} else {
						if (location != -1) {
							itemDeleteList.remove(location);
						}
					}
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SOHeader data = soHeaderArray.get(position);
		// Numbering is one-based: position 0 shows 1.
		holder.numberTextView.setText(String.valueOf(position + 1));
		holder.docEntryTextView.setText(String.valueOf(data.getDocEntry()));
		holder.crDateTextView.setText(sdf.format(data.getCreationDate()));
		// Boxes are only set to checked here, never cleared.
		if (checkAll) {
			holder.deleteCheckBox.setChecked(true);
		}
		return convertView;
	}

	/**
	 * Linear search that returns the index of the first element equal to value, or -1 if none
	 * matches; the int is boxed for Integer.equals, so [5, 9] searched for 9 gives 1.
	 */
	public int isExist(List<Integer> lst, int value) {
		int location = -1;
		for (int i = 0; i < lst.size(); i++) {
			if (lst.get(i).equals(value)) {
				location = i;
				break;
			}
		}
		return location;
	}

	public void addItem(final SOHeader item) {
		soHeaderArray.add(item);
		notifyDataSetChanged();
	}

	/**
	 * Uses the position itself as the row id.
	 */
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public int getCount() {
		return soHeaderArray.size();
	}

	public SOHeader getItem(int pos) {
		return soHeaderArray.get(pos);
	}

	public List<Integer> getItemDeleteList() {
		return itemDeleteList;
	}

	public void setItemDeleteList(List<Integer> itemDeleteList) {
		this.itemDeleteList = itemDeleteList;
	}

	public static class ViewHolder {
		TextView numberTextView;
		TextView docEntryTextView;
		TextView crDateTextView;
		CheckBox deleteCheckBox;
	}
}
