/*
 * Turns a list of order line items into list rows, inflating a fresh row from the layout given to
 * the constructor for every position. Each row shows code and name, unit price, quantity and line
 * total with thousands grouping, plus an IMEI/serial row only for flagged items.
 */
package com.calnorel.mpos;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TableRow;
import android.widget.TextView;

import com.calnorel.mpos.data.SODetails;
import com.calnorel.mpos2.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SODetailsAdapter extends ArrayAdapter<SODetails>
{
	/*Khởi tạo các biến */
	Context mContext;
	ArrayList<SODetails> mSODetails;
	int mResource;
	
	/*Khởi tạo hàm SODetailsAdapter */
	public SODetailsAdapter(Context context, int resource, ArrayList<SODetails> objects)
	{
		super(context, resource, objects);
		this.mContext = context;
		this.mSODetails = objects;
		this.mResource = resource;
	}
	
	/**
	 * The ViewHolder lint is silenced because convertView is never reused, so hiding the IMEI row
	 * in one row cannot carry over to another position.
	 */
	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(mResource, parent, false);
		/*Ánh xạ các biến trong SODetailsAdapter tới các component trong layout của dòng*/
		TextView proName = (TextView) rowView.findViewById(R.id.txt_product_name);
		TextView proImei = (TextView) rowView.findViewById(R.id.txt_product_imei);
		TextView proPrice = (TextView) rowView.findViewById(R.id.txt_product_price);
		TextView proQuantity = (TextView) rowView.findViewById(R.id.txt_product_quantity);
		TextView proMoney = (TextView) rowView.findViewById(R.id.txt_product_money);
		TableRow imeiTableRow = (TableRow)rowView.findViewById(R.id.activity_view_imei_tbRow);
		/*Lấy SODetails tại vị trí position*/
		SODetails data = mSODetails.get(position);
		// "#,###" groups thousands and drops fractions, e.g. 1234567.8 formats as 1,234,568.
		DecimalFormat df = new DecimalFormat("#,###");
		
		/*Đưa các giá trị của đối tượng SODetails tới các Elements của dòng*/
		proName.setText(data.getItemCode()+ " - " + data.getItemName());
		
		// Only the exact value "Y" shows the IMEI; any other value hides the whole table row.
		if(data.getManSerNum().equals("Y"))
		{
			proImei.setText("IMEI/SN : " + data.getImei());
			
		}
		else
		{
			imeiTableRow.setVisibility(View.GONE);
		}
		proPrice.setText(df.format(data.getPrice()));
		
		proQuantity.setText(String.valueOf(data.getQuantity()));
		
		// Line total is quantity times unit price, e.g. 3 × 1500000 displays as 4,500,000.
		proMoney.setText(String.valueOf(df.format(data.getQuantity() * data.getPrice())));
		
		return rowView;
	}

}
