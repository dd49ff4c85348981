/*
 * Binds product headers to rows with code, name, a price with a currency suffix and an icon. Each
 * row's ViewHolder remembers the product it shows and the bitmap downloaded for it. When the
 * network is available and the holder has no bitmap or shows another product, a thread downloads
 * the icon and posts the result through a Handler, which stores and shows it only if the holder
 * still shows that product. Offline rows get a placeholder drawable, and nothing is cached across
 * holders, so a reused holder downloads again for each new product.
 */
package com.calnorel.mpos;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnorel.mpos.data.ProductHeader;
import com.calnorel.mpos.lib.Common;
import com.calnorel.mpos2.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ProductCrossSaleUpSaleAdapter extends ArrayAdapter<ProductHeader> {

	static class ViewHolder {

		ImageView imgIcon;
		/**
		 * Set on the UI thread once downloaded, then shown through showBitmapImage.
		 */
		Bitmap bitmapIcon = null;
		/** The product whose icon bitmapIcon holds or is being downloaded for. */
		ProductHeader product;

		TextView tvProductCode;
		TextView tvProductName;
		TextView tvProductPrice;

		public void showBitmapImage() {
			imgIcon.setImageBitmap(bitmapIcon);
		}
	}

	Context context;
	int resource;
	ArrayList<ProductHeader> productData;
	LayoutInflater inflater = null;
	DecimalFormat df;

	public ProductCrossSaleUpSaleAdapter(Context c, int resource,
			ArrayList<ProductHeader> objects) {
		super(c, resource, objects);
		context = c;
		this.resource = resource;
		this.productData = objects;

		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.df = new DecimalFormat("#,###");
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		final ProductHeader productEcom = productData.get(position);
		ViewHolder viewHolder = null;
		View v = rowView;
		if (v == null) {
			v = inflater.inflate(resource, null);
			if (v == null)
				return v;
			else {
				viewHolder = new ViewHolder();
				viewHolder.imgIcon = (ImageView) v
						.findViewById(R.id.upsale_product_list_item_img_product);

				viewHolder.tvProductCode = (TextView) v
						.findViewById(R.id.upsale_product_list_item_tv_product_code);

				viewHolder.tvProductName = (TextView) v
						.findViewById(R.id.upsale_product_list_item_tv_product_name);

				viewHolder.tvProductPrice = (TextView) v
						.findViewById(R.id.upsale_product_list_item_tv_product_price);

				v.setTag(viewHolder);
			}
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}

		// Offline, the placeholder is shown and the holder's product and bitmap are left as they
		// were, so a later online bind of the same product reuses the old bitmap.
		if (Common.isNetWorkAvailable(this.context)) {

			// Created on the thread running getView, the UI thread, so posted runnables touch
			// views there.
			final Handler handler = new Handler();
			final ViewHolder holder = viewHolder;
			final Runnable updateIconImage = new Runnable() {

				@Override
				public void run() {
					holder.showBitmapImage();
				}
			};

			// Downloads only when this holder has no bitmap yet for its product. Once set, the
			// holder's bitmap is reused as it is.
			if (viewHolder.bitmapIcon == null || viewHolder.product != productEcom) {
				viewHolder.product = productEcom;
				viewHolder.bitmapIcon = null;
				// Shows a blank image at once, so the previous product's icon is not left visible
				// while the new one loads.
				viewHolder.showBitmapImage();

				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {
						final Bitmap bitmap = UIHelper
								.loadBitmapFromImageUrl(productEcom
										.getIconUrl());
						// The bitmap is assigned on the getView thread through its Handler, and
						// only while the holder still shows this product.
						handler.post(new Runnable() {

							@Override
							public void run() {
								// Drops the result when the holder was rebound to another product
								// in the meantime, so a slow download cannot overwrite a newer
								// row.
								if (holder.product == productEcom) {
									holder.bitmapIcon = bitmap;
									updateIconImage.run();
								}
							}
						});
					}
				});
				t.start();
			} else {
				viewHolder.showBitmapImage();
			}
		} else {
			viewHolder.imgIcon.setImageResource(R.drawable.ic_product);
		}

		viewHolder.tvProductCode.setText("No." + productEcom.getSku());
		viewHolder.tvProductName.setText(productEcom.getName());
		Double price = productEcom.getPrice();
		// The formatted price gets a "Đ" suffix, so 25000.0 becomes 25,000Đ with a comma grouping
		// separator.
		viewHolder.tvProductPrice.setText(df.format(price) + "Đ");

		return v;
	}
}
