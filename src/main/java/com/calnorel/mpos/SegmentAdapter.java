package com.calnorel.mpos;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnorel.mpos.data.Product;
import com.calnorel.mpos.data.ProductHeader;
import com.calnorel.mpos.lib.Common;
import com.calnorel.mpos2.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Lists product headers that can be compared against productOriginal.
 */
public class SegmentAdapter extends ArrayAdapter<ProductHeader> 
{
	// Tạo các đối tượng bộ chuyển dữ liệu View từ dòng lệnh sang java
	LayoutInflater inflater = null;
	
	// Các thuộc tính của SegmentAdapter
	Context context;
	int resource;
	Product productOriginal;
	DecimalFormat df;
	ArrayList<ProductHeader> productList;
	
	public SegmentAdapter(Context context, int resource, ArrayList<ProductHeader> objects, Product productOriginal) 
	{
		super(context, resource, objects);
		
		this.context = context;
		this.resource = resource;
		this.productList = objects;
		this.productOriginal = productOriginal;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		df = new DecimalFormat("#,###");
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// Tạo biến ProductHeader productItem chứa thông tin sản phẩm tại vị trí position
		final ProductHeader productItem = productList.get(position);
		
		ViewHolder viewHolder;
		
		// Views are recycled. A holder is built once per inflated view and fetched from the tag
		// afterwards.
		if (convertView == null) {
			convertView = inflater.inflate(resource, null);

			// If inflation yields no view, null is returned to the list.
			if (convertView == null) {
				return convertView;
			}

			viewHolder = new ViewHolder();
			// Add ImageView
			viewHolder.imgIcon = ((ImageView) convertView.findViewById(R.id.segment_product_list_item_img_product));
			// Add TextView
			viewHolder.tvProductCode = ((TextView) convertView.findViewById(R.id.segment_product_list_item_tv_product_code));
			viewHolder.tvProductName = ((TextView) convertView.findViewById(R.id.segment_product_list_item_tv_product_name));
			viewHolder.tvProductPrice = ((TextView) convertView.findViewById(R.id.segment_product_list_item_tv_product_price));

			viewHolder.btn = ((Button) convertView.findViewById(R.id.segment_product_list_item_btn_compare));

			// Tapping compare enters compare mode and opens the details of this row's SKU.
			viewHolder.btn.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					// Get product compare
					GlobalState gs = (GlobalState) getContext().getApplicationContext();
					
					boolean isModeCompare = gs.isMode_compare();
					
					if (isModeCompare == false) 
					{
						// productOriginal is stored only when compare mode was off, so later taps
						// keep the first product as the base.
						gs.setMode_compare(true);
						gs.setProductOriginal(productOriginal);
					}
					
					// The row's current SKU, which bind stores on the button.
					String sku = (String) v.getTag();

					Intent intent = new Intent(getContext(), ProductDetailsActivity.class);

					Bundle extras = new Bundle();
					extras.putSerializable("SKU", sku);
					// An empty keyWord is sent along with the SKU.
					extras.putSerializable("keyWord","");
					
					intent.putExtras(extras);

					getContext().startActivity(intent);
				}
			});
			
			convertView.setTag(viewHolder);	
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();	
		}
		
		// Icons are fetched only when the network is available. Offline rows show the bundled
		// placeholder instead.
		if (Common.isNetWorkAvailable(context))
		{
			//create handler on the UI thread

			final Handler handler = new Handler();

			final ViewHolder holder = viewHolder;
			
			//create runnable for updating imageview

			final Runnable updateIconImage = new Runnable() 
			{
				public void run() 
				{
					holder.showBitmapImage();
				}

			};
			
			// A holder keeps the bitmap it downloaded for its product and shows it again on later
			// binds of that product without downloading.
			if (viewHolder.bitmapIcon == null || viewHolder.product != productItem) 
			{
				viewHolder.product = productItem;
				viewHolder.bitmapIcon = null;
				viewHolder.showBitmapImage();
				Thread t = new Thread(new Runnable() 
				{
					public void run() 
					{
						// The download runs on a worker thread. Showing it is posted back to the
						// UI thread, because views may only be touched there, and only while the
						// holder still shows this product.
						final Bitmap bitmap = UIHelper.loadBitmapFromImageUrl(productItem.getIconUrl());

						//image downloading has done, go to the UI thread to update UI
						handler.post(new Runnable() 
						{
							public void run() 
							{
								if (holder.product == productItem) 
								{
									holder.bitmapIcon = bitmap;
									updateIconImage.run();
								}
							}
						});

					}
				});
				t.start();
			}
			else 
			{
				viewHolder.showBitmapImage();
			}
		}
		else 
		{
			viewHolder.imgIcon.setImageResource(R.drawable.ic_product);
			
		}
		
		viewHolder.btn.setTag(productItem.getSku());
		viewHolder.tvProductCode.setText("No." + productItem.getSku());
		viewHolder.tvProductName.setText(productItem.getName());
		
		Double price = productItem.getPrice();
		// The price is shown with thousands grouping and the suffix Đ. For example, 12990000 gives
		// "12,990,000Đ".
		viewHolder.tvProductPrice.setText(df.format(price) + "Đ");  
		
		return convertView;
	}
	
	// Define ViewHolder
	
	static class ViewHolder 
	{
		ImageView imgIcon;
		
		TextView tvProductCode;
		TextView tvProductName;
		TextView tvProductPrice;

		Button btn;
		
		Bitmap bitmapIcon = null;
		// The product whose icon bitmapIcon holds or is being downloaded for.
		ProductHeader product;
		
		public void showBitmapImage() 
		{
			imgIcon.setImageBitmap(bitmapIcon);
		}
	}
}
