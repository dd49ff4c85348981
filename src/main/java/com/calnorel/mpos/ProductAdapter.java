/*
 * Binds product headers to list rows that show code, name, formatted price, an icon and a label
 * icon, with both images downloaded from the product's URLs. Two bitmap lists, indexed by position
 * and sized to the data with null slots, act as the cache. The constructor starts one background
 * thread per list that fills slots from index 6 on. getView starts a one-off download for any slot
 * still null and posts the update back through a Handler, and the holder's position decides
 * whether that late update is still applied.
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
import com.calnorel.mpos2.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ProductAdapter extends ArrayAdapter<ProductHeader> {

	static class ViewHolder {
		TextView productCodeTextView;
		TextView productNameTextView;
		TextView productPriceTextView;
		ImageView iconImageView;
		ImageView iconLabelImageView;
		// The position this row shows now, so a late download for an earlier position is dropped.
		int position;
	}

	Context context;
	int resource;
	ArrayList<ProductHeader> productData;
	/**
	 * Icon cache by list position, where null means no bitmap stored yet; getIcon and setIcon
	 * index it directly, so it must hold one slot per product.
	 */
	ArrayList<Bitmap> productIcons;
	private ArrayList<Bitmap> productLabelIcons;
	LayoutInflater inflater = null;
	/**
	 * The "#,###" pattern groups thousands and keeps no fraction digits, so a price of 1234567.0
	 * is shown as 1,234,567 where the grouping separator is a comma.
	 */
	DecimalFormat df = new DecimalFormat("#,###");

	public ProductAdapter(Context context, int resource,
			ArrayList<ProductHeader> objects) {
		super(context, resource, objects);
		this.context = context;
		this.resource = resource;
		this.productData = objects;

		// One null slot is added per product so that set(i, bm) by position works later, because
		// set on an empty list would throw.
		this.productIcons = new ArrayList<Bitmap>();
		for (int i = 0; i < objects.size(); ++i) {
			productIcons.add(null);
		}

		lazyLoadProductIcons();

		this.productLabelIcons = new ArrayList<Bitmap>();
		for (int i = 0; i < objects.size(); ++i) {
			productLabelIcons.add(null);
		}
		// Starts only after productLabelIcons has its null slots, because the thread reads and
		// writes those slots by index.
		lazyLoadProductLabelIcons();

		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	// Preloads icons in the background, starting after the first rows
	private void lazyLoadProductIcons() {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				
				// Starts at index 6, leaving the first rows to getView's on-demand downloads; a
				// slot already filled is skipped, but one whose download is still running in
				// getView can be fetched twice.
				for (int i = 6; i < productData.size(); ++i) {
					if (getIcon(i) == null) {
						String iconUrl = productData.get(i).getIconUrl();
						Bitmap bm = UIHelper.loadBitmapFromImageUrl(iconUrl);
						// Only the cache changes here, so a row already on screen does not update;
						// the bitmap appears the next time getView binds that position.
						productIcons.set(i, bm);
					}
				}

			}
		});
		t.start();
	}

	private void lazyLoadProductLabelIcons() {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				for (int i = 6; i < productData.size(); ++i) {
					if (getProductLabelIcons(i) == null) {
						String iconLabelUrl = productData.get(i)
								.getUrlLabelPicture();
						Bitmap bm = UIHelper
								.loadBitmapFromImageUrl(iconLabelUrl);
						productLabelIcons.set(i, bm);
					}
				}
			}
		});
		t.start();
	}

	@Override
	public ProductHeader getItem(int position) {
		return productData.get(position);
	}

	public Bitmap getIcon(int position) {
		return productIcons.get(position);
	}

	public void setIcon(int position, Bitmap bm) {
		productIcons.set(position, bm);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final ProductHeader header = getItem(position);

		if (convertView == null) {
			convertView = inflater.inflate(resource, null);
			holder = new ViewHolder();

			holder.productCodeTextView = (TextView) convertView
					.findViewById(R.id.product_list_item_tv_product_code);
			holder.productNameTextView = (TextView) convertView
					.findViewById(R.id.product_list_item_tv_product_name);
			holder.productPriceTextView = (TextView) convertView
					.findViewById(R.id.product_list_item_tv_product_price);
			holder.iconImageView = (ImageView) convertView
					.findViewById(R.id.product_list_item_img_icon);
			holder.iconLabelImageView = (ImageView) convertView
					.findViewById(R.id.product_list_item_img_icon_label);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Set on every bind, including reused views, so a download started for this holder's
		// earlier position finds a different value and is not applied.
		holder.position = position;
		holder.productCodeTextView.setText("No." + header.getSku());
		holder.productNameTextView.setText(header.getName());
		holder.productPriceTextView.setText(df.format(header.getPrice()));

		// A cached bitmap is shown at once. Otherwise a one-off download runs for this row, stores
		// the result by position and then applies it on the UI thread if the row still shows it.
		if (getIcon(position) != null) {
			holder.iconImageView.setImageBitmap(getIcon(position));
		} else {
			// The row may still show the icon of the product it showed before.
			holder.iconImageView.setImageBitmap(null);
			final ViewHolder holder1 = holder;
			// The Handler binds to the looper of the thread calling getView, which is the UI
			// thread, so reload runs where views may be touched.
			final Handler handler = new Handler();
			final Runnable reload = new Runnable() {

				@Override
				public void run() {
					// Reads the cache for this position when it runs, not the downloaded value
					// directly, and only while the row still shows this position.
					if (holder1.position == position)
						holder1.iconImageView.setImageBitmap(getIcon(position));
				}

			};

			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {
					Bitmap bm = UIHelper.loadBitmapFromImageUrl(header
							.getIconUrl());
					// The bitmap is cached even if the row has moved on, so a later bind of this
					// position shows it at once; each bind of a still-empty position starts
					// another download.
					setIcon(position, bm);
					handler.post(reload);
				}
			});
			t.start();
		}

		// The label icon follows the same cache, download and position-check steps as the icon,
		// using productLabelIcons instead.
		if (getProductLabelIcons(position) != null) {
			holder.iconLabelImageView
					.setImageBitmap(getProductLabelIcons(position));
		} else {

			holder.iconLabelImageView.setImageBitmap(null);
			final ViewHolder holder1 = holder;
			final Handler handler = new Handler();
			final Runnable reload = new Runnable() {

				@Override
				public void run() {
					if (holder1.position == position)
						holder1.iconLabelImageView
								.setImageBitmap(getProductLabelIcons(position));
				}

			};

			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {
					Bitmap bm = UIHelper.loadBitmapFromImageUrl(header
							.getUrlLabelPicture());
					setProductLabelIcons(position, bm);
					handler.post(reload);
				}
			});
			t.start();
		}

		return convertView;
	}

	public Bitmap getProductLabelIcons(int position) {
		return productLabelIcons.get(position);
	}

	public void setProductLabelIcons(int position, Bitmap bm) {
		this.productLabelIcons.set(position, bm);
	}

}
