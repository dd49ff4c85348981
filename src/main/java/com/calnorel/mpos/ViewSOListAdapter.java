/*
 * Renders one SOHeader per list row, filling creation date, document entry, POS number and a
 * status label. getView inflates the row layout only when no recycled view is given, then branches
 * on the status code: "F", "C" and "D" each get their own label and text colour, and any other
 * code gets an in-progress label with no colour set. A POS number of -1 is shown as empty text.
 * Rows are read from the list given to the constructor, the same list handed to ArrayAdapter.
 */
package com.calnorel.mpos;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calnorel.mpos.data.SOHeader;
import com.calnorel.mpos2.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ViewSOListAdapter extends ArrayAdapter<SOHeader>{
	Context mContext;
	int mResource;

	ArrayList<SOHeader> mSOHeaderArray;
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
	
	public ViewSOListAdapter(Context context, int resource, ArrayList<SOHeader> obj) {
		super(context, resource, obj);
		mContext = context;
		mResource = resource;
		mSOHeaderArray = obj;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// A recycled row is reused and its text fields are rewritten below.
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(mResource, parent,false);
		}

		TextView crdateTextView = (TextView) v.findViewById(R.id.view_so_list_item_tv_crDate);
		TextView docEntryTextView = (TextView) v.findViewById(R.id.view_so_list_item_tv_docEntry);
		TextView soPOSTextView = (TextView) v.findViewById(R.id.view_so_list_item_tv_so_pos);
		TextView statusTextView = (TextView) v.findViewById(R.id.view_so_list_item_tv_status);

		// position indexes the constructor's list, the same one the base ArrayAdapter holds, so
		// this matches getItem(position).
		SOHeader soHeader= mSOHeaderArray.get(position);
		
		// equals is called on the returned status, so a header with a null status throws here.
		if(soHeader.getDocStatus().equals("F")){
			crdateTextView.setText(sdf.format(soHeader.getCreationDate()));
			docEntryTextView.setText(String.valueOf(soHeader.getDocEntry()));
			// -1 marks a header with no POS number, which is shown as blank.
			if(soHeader.getSoPOS() == -1)
				soPOSTextView.setText("");
			else
				soPOSTextView.setText(String.valueOf(soHeader.getSoPOS()));
			
			statusTextView.setText("Hoàn tất");
			
			crdateTextView.setTextColor(Color.parseColor("#4DB748"));
			docEntryTextView.setTextColor(Color.parseColor("#4DB748"));
			soPOSTextView.setTextColor(Color.parseColor("#4DB748"));
			statusTextView.setTextColor(Color.parseColor("#4DB748"));
		}
		else if(soHeader.getDocStatus().equals("C")){
			crdateTextView.setText(sdf.format(soHeader.getCreationDate()));
			docEntryTextView.setText(String.valueOf(soHeader.getDocEntry()));
			if(soHeader.getSoPOS() == -1)
				soPOSTextView.setText("");
			else
				soPOSTextView.setText(String.valueOf(soHeader.getSoPOS()));

			statusTextView.setText("Hủy");
			
			crdateTextView.setTextColor(Color.parseColor("#ff0000"));
			docEntryTextView.setTextColor(Color.parseColor("#ff0000"));
			soPOSTextView.setTextColor(Color.parseColor("#ff0000"));
			statusTextView.setTextColor(Color.parseColor("#ff0000"));
		}
		else if(soHeader.getDocStatus().equals("D")){
			crdateTextView.setText(sdf.format(soHeader.getCreationDate()));
			docEntryTextView.setText(String.valueOf(soHeader.getDocEntry()));
			// In this branch the number is written first and then blanked below when it is -1, so
			// its colour is set only for other values.
			soPOSTextView.setText(String.valueOf(soHeader.getSoPOS()));

			statusTextView.setText("Hoàn tất thu cọc");
			
			crdateTextView.setTextColor(Color.parseColor("#0000ff"));
			docEntryTextView.setTextColor(Color.parseColor("#0000ff"));
			if(soHeader.getSoPOS() == -1)
				soPOSTextView.setText("");
			else
				soPOSTextView.setTextColor(Color.parseColor("#0000ff"));
			statusTextView.setTextColor(Color.parseColor("#0000ff"));
		}
		else{
			// Any status other than "F", "C" or "D" reaches this branch, which sets text only and
			// leaves text colours untouched.
			crdateTextView.setText(sdf.format(soHeader.getCreationDate()));
			docEntryTextView.setText(String.valueOf(soHeader.getDocEntry()));
			if(soHeader.getSoPOS() == -1)
				soPOSTextView.setText("");
			else
				soPOSTextView.setText(String.valueOf(soHeader.getSoPOS()));
			statusTextView.setText("Đang xử lý");
		}
		return v;
	}
}
