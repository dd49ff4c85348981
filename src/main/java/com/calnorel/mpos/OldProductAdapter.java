/*
 * Binds used-product records to list rows: code, name and price, plus a struck-out old price and
 * the saving when an old price exists. Two bitmap caches, for icons and label images, run parallel
 * to the product list with one null slot per position. The constructor starts one thread per cache
 * that downloads missing images from index 6 on, while getView downloads any image it finds
 * missing on its own thread and posts it back to the row if that row still shows the same
 * position.
 */
package com.calnorel.mpos;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnorel.mpos.data.OldProduct;
import com.calnorel.mpos2.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class OldProductAdapter extends ArrayAdapter<OldProduct> {
	Context context;
	int resource;
	/**
	 * Rows, icons and label icons share positions: slot i of each cache belongs to
	 * oldProductData.get(i).
	 */
	ArrayList<OldProduct> oldProductData;
	ArrayList<Bitmap> productIcons;
	private ArrayList<Bitmap> productLabelIcons;

	LayoutInflater inflater = null;
	/**
	 * Groups thousands with the default locale's separator and rounds to a whole number: 3500000.0
	 * becomes "3,500,000" in an English locale.
	 */
	DecimalFormat df = new DecimalFormat("#,###"); // define the format

	@Override
	public OldProduct getItem(int position) {

		return oldProductData.get(position);
	}

	public Bitmap getIcon(int position) {
		return productIcons.get(position);
	}

	public void setIcon(int position, Bitmap bm) {
		productIcons.set(position, bm);
	}

	public OldProductAdapter(Context context, int resource,
			ArrayList<OldProduct> objects) {
		super(context, resource, objects);
		this.context = context;
		this.resource = resource;
		this.oldProductData = objects;

		this.productIcons = new ArrayList<Bitmap>();
		// One null slot per product, so get and set by position work before any image is loaded.
		for (int i = 0; i < objects.size(); i++) {
			productIcons.add(null);
		}

		// Each cache gets its slots before its loader starts, as the loader reads and writes by
		// index.
		lazyLoadProductIcons();

		this.productLabelIcons = new ArrayList<Bitmap>();
		for (int i = 0; i < objects.size(); i++) {
			productLabelIcons.add(null);
		}
		lazyLoadProductLabelIcons();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private void lazyLoadProductIcons() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// Starts at index 6, so the first six positions are fetched only when getView asks
				// for them; slots already filled are skipped.
				for (int i = 6; i < oldProductData.size(); i++) {
					Bitmap bm = getIcon(i);
					if (bm == null) {
						String iconUrl = oldProductData.get(i).getIconUrl();
						bm = UIHelper.loadBitmapFromImageUrl(iconUrl);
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
				// Same pass as lazyLoadProductIcons, for the label images.
				for (int i = 6; i < oldProductData.size(); i++) {
					Bitmap bm = getProductLabelIcons(i);
					if (bm == null) {
						String iconLabelUrl = oldProductData.get(i)
								.getUrlLabelPicture();
						bm = UIHelper.loadBitmapFromImageUrl(iconLabelUrl);
						productLabelIcons.set(i, bm);
					}
				}
			}
		});
		t.start();
	}

	@SuppressLint("DefaultLocale")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final OldProduct header = getItem(position);
		// A new row is inflated only when there is none to recycle; its views are looked up once
		// and kept in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(resource, null);
			holder = new ViewHolder();
			holder.productCodeTextView = (TextView) convertView
					.findViewById(R.id.product_list_item_tv_product_code);
			holder.productNameTextView = (TextView) convertView
					.findViewById(R.id.product_list_item_tv_product_name);
			holder.productPriceTextView = (TextView) convertView
					.findViewById(R.id.product_list_item_tv_product_price);
			holder.productOldPriceTextView = (TextView) convertView
					.findViewById(R.id.product_list_item_tv_product_old_price);
			holder.productSavingTextView = (TextView) convertView
					.findViewById(R.id.product_list_item_tv_product_saving);
			holder.iconImageView = (ImageView) convertView
					.findViewById(R.id.product_list_item_img_icon);
			holder.iconLabelImageView = (ImageView) convertView
					.findViewById(R.id.product_list_item_img_icon_label);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		holder.position = position;
		holder.productCodeTextView.setText("No." + header.getSku().toUpperCase());
		holder.productNameTextView.setText(header.getName());

		// A missing price counts as 0 for display.
		double price = (header.getPrice() == null) ? 0 : header.getPrice();
		double oldPrice = (header.getOldPrice() == null) ? 0 : header
				.getOldPrice();
		// Only a product with an old price shows the struck-out old price and the saving; a
		// recycled row needs those views set VISIBLE again, since an earlier row may have hidden
		// them.
		if (header.getOldPrice() == null) {
			// Gia May Cu
			holder.productPriceTextView.setText("Giá : " + df.format(price));
			holder.productOldPriceTextView.setVisibility(View.GONE);
			holder.productSavingTextView.setVisibility(View.GONE);
		} else {
			// Gia May moi
			holder.productPriceTextView.setText("Giá : " + df.format(price));
			holder.productOldPriceTextView.setVisibility(View.VISIBLE);
			holder.productSavingTextView.setVisibility(View.VISIBLE);
			holder.productOldPriceTextView.setText("Giá máy mới : "
					+ df.format(oldPrice));
			holder.productOldPriceTextView.setPaintFlags(holder.productOldPriceTextView
					.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			// Saving is oldPrice minus price: 5,000,000 and 3,500,000 give "1,500,000"; it is
			// negative if price is higher.
			holder.productSavingTextView.setText("Tiết kiệm đến : "
					+ df.format((oldPrice - price)));
		}

		// A cached icon is shown at once; otherwise a thread downloads it.
		if (getIcon(position) != null) {
			holder.iconImageView.setImageBitmap(getIcon(position));
		} else {
			// The row may still show the icon of the product it showed before.
			holder.iconImageView.setImageBitmap(null);
			final Handler handler = new Handler();
			final ViewHolder viewHolder = holder;
			final Runnable reload = new Runnable() {
				@Override
				public void run() {
					// Reads the cache at this position and writes into the holder captured when
					// the load started, while that row still shows this position.
					if (viewHolder.position == position)
						viewHolder.iconImageView.setImageBitmap(getIcon(position));
				}
			};
			// The download runs off the UI thread; the bitmap goes into the cache first, so the
			// reload post and any later getView for this position find it.
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					Bitmap bm = UIHelper.loadBitmapFromImageUrl(header
							.getIconUrl());
					setIcon(position, bm);
					handler.post(reload);
				}
			});
			t.start();
		}

		if (getProductLabelIcons(position) != null) {
			holder.iconLabelImageView.setImageBitmap(getProductLabelIcons(position));
		} else {
			// Same scheme as the icon above, for the label image.
			holder.iconLabelImageView.setImageBitmap(null);
			final Handler handler = new Handler();
			final ViewHolder viewHolder = holder;
			final Runnable reload = new Runnable() {
				@Override
				public void run() {
					if (viewHolder.position == position)
						viewHolder.iconLabelImageView.setImageBitmap(getProductLabelIcons(position));
				}
			};
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					Bitmap bm = UIHelper.loadBitmapFromImageUrl(header.getUrlLabelPicture());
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
		productLabelIcons.set(position, bm);
	}

	static class ViewHolder {
		TextView productCodeTextView;
		TextView productNameTextView;
		TextView productPriceTextView;
		TextView productOldPriceTextView;
		TextView productSavingTextView;
		ImageView iconImageView;
		ImageView iconLabelImageView;
		// The position this row shows now, so a late download for an earlier position is dropped.
		int position;
	}
}
