/*
 * Shows, in a grid, the old products that come after the first oldProductMobileQuantity entries of
 * a given list, and lets the user add one to the current sales order. Both values are stored in
 * the fragment arguments, so onCreate restores them whether the fragment was built by the package
 * constructor or recreated by the framework. Tapping a cell opens a detail dialog. Its Add button
 * fetches SAP prices on a worker thread into the shared sapProductPrices field, then posts a
 * runnable to a Handler made on the UI thread. That runnable fills an SODetails line and appends
 * it to the sales order held by GlobalState.
 */
package com.calnorel.mpos;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnorel.mpos.data.OldProduct;
import com.calnorel.mpos.data.SAPProductPriceRepository;
import com.calnorel.mpos.data.SAPProductPrices;
import com.calnorel.mpos.data.SO;
import com.calnorel.mpos.data.SODetails;
import com.calnorel.mpos.data.ShopRepository;
import com.calnorel.mpos2.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class OldTabletFragment extends Fragment {

	// Variables
	
	GridView oldProductGridView;
	/**
	 * Holds only the tablet part of oldProductArray. Grid positions index into this list, so it
	 * must stay the same list that the adapter shows.
	 */
	ArrayList<OldProduct> oldProductTabletArray;
	OldProductAdapter oldProductListAdapter;
	/**
	 * The price-fetch thread writes this and the runnable posted to the UI thread reads it. It
	 * always holds the result of the latest fetch.
	 */
	SAPProductPrices sapProductPrices;	
	ArrayList<OldProduct> oldProductArray = new ArrayList<OldProduct>();
	/**
	 * Count of leading entries in oldProductArray that are mobiles and are left out of this grid.
	 */
	int oldProductMobileQuantity;

	// Contructor

	OldTabletFragment(ArrayList<OldProduct> oldProducts, int oldProductMobileQuantity) {
		super();
		// These fields are set here for direct use, but onCreate overwrites both from the
		// arguments stored below.
		this.oldProductArray = oldProducts; 
		this.oldProductMobileQuantity = oldProductMobileQuantity;
		Bundle arguments = new Bundle();
		// The list goes into the Bundle as a Serializable; onCreate reads it back under the same
		// key.
		arguments.putSerializable("oldProducts", oldProducts);
		arguments.putInt("oldProductMobileQuantity", oldProductMobileQuantity);
		setArguments(arguments);
	}

	/**
	 * The framework recreates the fragment through this constructor and hands the arguments
	 * back; onCreate takes the list and the phone count from them.
	 */
	public OldTabletFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The unchecked cast relies on the constructor having stored an ArrayList of OldProduct
		// under this key.
		@SuppressWarnings("unchecked")
		ArrayList<OldProduct> oldProducts = (ArrayList<OldProduct>) getArguments().getSerializable("oldProducts");
		oldProductArray = oldProducts;
		oldProductMobileQuantity = getArguments().getInt("oldProductMobileQuantity");
	}

	// Activity Lifecycle

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(
		        R.layout.fragment_old_tablet, container, false);
		// Interface controls
		oldProductGridView = (GridView) view.findViewById(R.id.fragment_old_tablet_gv_products); 
		// Initialize variable
		oldProductTabletArray = new ArrayList<OldProduct>();
		
		// OnCLick handle
		
		oldProductGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
        		// Get selected product
        		OldProduct oldProductTablet = oldProductTabletArray.get(position);
        		showDetailOldProduct(getActivity(), oldProductTablet);
    		}
		});
		
		// Products after the mobile ones are tablets
		// Copies the tail of the list. For example, 10 products with 3 mobiles gives indices 3
		// to 9, so 7 tablets, and with no mobiles every product is a tablet. When the mobile
		// count is at least the list size the adapter gets an empty list.
		for (int i = oldProductMobileQuantity; i < oldProductArray.size(); i++) {
			oldProductTabletArray.add(oldProductArray.get(i));
		}
		// This must run after the copy loop, because the adapter is built over the list as it
		// stands now.
		showOldProductTablet(getActivity(), oldProductTabletArray);
		
		return view;
	}

	
	// Show Data
	
	protected void showOldProductTablet(Context context, ArrayList<OldProduct> oldProductTabletArray){
		// Builds a new adapter each time it is called and replaces any adapter already on the
		// grid.
		oldProductListAdapter = new OldProductAdapter(context, R.layout.old_product_list_item, oldProductTabletArray);			
		oldProductGridView.setAdapter(oldProductListAdapter);	
	}

	@SuppressLint("DefaultLocale")
	public void showDetailOldProduct(Context context, final OldProduct oldProduct){
		// Scrollview
		ScrollView scroll = new ScrollView(context);
		AbsListView.LayoutParams scrollViewParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		scroll.setLayoutParams(scrollViewParams); 	

		// Linearlayout
		LinearLayout linearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(layoutParams);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams layoutItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutItemParams.setMargins(25, 5, 20, 5);	

		// Sku
		TextView productCodeTextView = new TextView(context);
		// The SKU is shown in upper case, whatever case the data uses.
		productCodeTextView.setText("No." + oldProduct.getSku().toUpperCase());
		productCodeTextView.setTextSize(11);
		productCodeTextView.setLayoutParams(layoutItemParams);

		// Product Name
		TextView productNameTextView = new TextView(context);
		productNameTextView.setText(oldProduct.getName());
		productNameTextView.setTextColor(Color.parseColor("#0C4CA3"));
		productNameTextView.setTypeface(null, Typeface.BOLD);
		productNameTextView.setLayoutParams(layoutItemParams);
		
		// Price
		DecimalFormat df = new DecimalFormat("#,###");		
		// A null price is shown as 0, as in the list.
		double price = (oldProduct.getPrice() == null) ? 0 : oldProduct.getPrice();
		
		// With no old price, only the current price is shown. Otherwise the old price is struck
		// through and the difference is shown as a saving. Example: old price 5,000,000 and price
		// 3,500,000 gives a saving of 1,500,000.
		if(oldProduct.getOldPrice() == null){
			// Price
			TextView productPriceTextView = new TextView(context);
			// The "#,###" pattern groups thousands and drops decimals, so 1234567.6 is shown as
			// "1,234,568".
			productPriceTextView.setText("Giá : " + df.format(price));	
			productPriceTextView.setTextColor(Color.parseColor("#F37022"));
			productPriceTextView.setTypeface(null, Typeface.BOLD);
			productPriceTextView.setLayoutParams(layoutItemParams);
			
			// Add view
			linearLayout.addView(productNameTextView);
			linearLayout.addView(productCodeTextView);
			linearLayout.addView(productPriceTextView);
		} else {
			// Old Price
			TextView productOldPriceTextView = new TextView(context);
			productOldPriceTextView.setText("Giá máy mới : " + df.format(oldProduct.getOldPrice()));
			productOldPriceTextView.setTextSize(12);
			// OR-ing keeps the flags the view already has and adds strike-through.
			productOldPriceTextView.setPaintFlags(productOldPriceTextView.getPaintFlags()
				    | Paint.STRIKE_THRU_TEXT_FLAG);
			productOldPriceTextView.setLayoutParams(layoutItemParams);
			
			// Price
			TextView productPriceTextView = new TextView(context);
			productPriceTextView.setText("Giá : " + df.format(price));	
			productPriceTextView.setTextColor(Color.parseColor("#F37022"));
			productPriceTextView.setTypeface(null, Typeface.BOLD);
			productPriceTextView.setLayoutParams(layoutItemParams);
			
			// Save Price
			TextView productSavingTextView = new TextView(context);
			// When the price is null it counts as 0 here, so the saving equals the full old price.
			productSavingTextView.setText("Tiết kiệm đến : " + df.format(oldProduct.getOldPrice() - price));
			productSavingTextView.setTextColor(Color.parseColor("#4DB748"));
			productSavingTextView.setLayoutParams(layoutItemParams);
			
			// Add view
			linearLayout.addView(productNameTextView);
			linearLayout.addView(productCodeTextView);
			linearLayout.addView(productOldPriceTextView);
			linearLayout.addView(productPriceTextView);
			linearLayout.addView(productSavingTextView);
		}
		
		// Product Info
		WebView wv = new WebView(context);
		wv.setLayoutParams(layoutItemParams);
		wv.setBackgroundColor(Color.parseColor("#f5f5f5"));
		
		// Html
		String html = UIHelper.generateOldProductInfoHTML(oldProduct);
		UIHelper.showWebView(wv, html);
		
		linearLayout.addView(wv);	

		// Main Layout
		scroll.addView(linearLayout);	

		// Dialog detail product
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle("Thông tin sản phẩm");
		// The dialog is not cancelable, so only the Add or Cancel button closes it.
		alert.setCancelable(false);
		alert.setView(scroll);
		alert.setPositiveButton("Add", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				GlobalState globalState = ((GlobalState) getActivity().getApplicationContext());
				final ShopRepository.Shop shop = globalState.getShop();
				SO so = globalState.getSO();
				
				// A missing order is created here, and addLine checks again before appending.
				if (so == null) {
					globalState.newSO();
				}
				
				// Declared final so the posted runnable can fill it once the prices arrive.
				final SODetails details = new SODetails();				
				
				// Show popup result from web service
				final Handler handler = new Handler();
				final Runnable updateSAPProductPrice = new Runnable() {
					@Override
					@SuppressLint("InflateParams")
					public void run() {
						// A null result gives the error toast and adds no line.
						if (sapProductPrices == null) {
							// Show message error
							Toast t = Toast.makeText(getActivity(), "Không tồn tại mã sản phẩm trên SAP", Toast.LENGTH_SHORT);
							t.setGravity(Gravity.CENTER, 0, 0);
							t.show();								
						} else {
							// Add line
							details.setItemCode(oldProduct.getSku());
							details.setItemName(oldProduct.getName());
							
							// Each Add puts in one unit with an empty IMEI.
							details.setQuantity(1);
							details.setImei("");
							
							details.setBrandID(oldProduct.getBrandID());
							details.setTypeID(oldProduct.getTypeID());
							details.setManSerNum(oldProduct.getManSerNum());
							
							// Update Price from Web Service
							if(updateSAPProductPrice(sapProductPrices, details)){								
								boolean addLineResult = addLine(details);											
								
								if(addLineResult){
									// Show toast
									Context context = getActivity().getApplicationContext();
									LayoutInflater inflater = getActivity().getLayoutInflater();
									// The layout is inflated with a null root because a Toast view
									// has no parent.
									View customToastroot =  inflater.inflate(R.layout.toast, null);
									TextView text = (TextView) customToastroot.findViewById(R.id.textView1);
									text.setText("Thêm sản phẩm thành công");
									Toast customtoast = new Toast(context);
									customtoast.setView(customToastroot);
									customtoast.setGravity(Gravity.CENTER, 0, 0);
	                                customtoast.setDuration(Toast.LENGTH_SHORT); 
									customtoast.show();
								}			                                          
					         }													
						}						
					}
				};
				final Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// The network call runs off the UI thread. The shop was read from
							// GlobalState when Add was pressed.
							sapProductPrices = SAPProductPriceRepository.getSAPProductPrices(oldProduct.getSku(), shop.getShopCode());

							// Post result back to the UI thread
							handler.post(updateSAPProductPrice);
							
						} catch (Exception e) {
							// On an exception the runnable is not posted, so neither toast appears
							// and no line is added.
							e.printStackTrace();
						}
					}
				});
				thread.start();	
			}
		});
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		alert.create();
		alert.show();
	}
	
	
	// Take Action
	

	private boolean addLine(SODetails line){
		
		// Returns false only for a null line. Otherwise the line is appended to the current order,
		// which is created first if needed.
		boolean added = false;
		
		if (line != null) {
			GlobalState gs = ((GlobalState) getActivity()
					.getApplicationContext());
			SO currentSO = gs.getSO();
			
			if (currentSO == null) {
				currentSO = gs.newSO();
				currentSO.addItemDetails(line);
			} else {
				currentSO.addItemDetails(line);
			}
		
			added = true;
		}
		
		return added;
	}
	
	/**
	 * Copies the after-tax and before-tax prices onto the line. Returns false, with the line
	 * untouched, when either argument is null.
	 */
	private boolean updateSAPProductPrice(SAPProductPrices prices, SODetails line)
	{
		boolean updated = false;
		
		if (prices != null && line != null) {
			line.setPrice(prices.getPrice_AT());
			line.setPriceBeforeTax(prices.getPrice_BT());
			updated = true;
		}
		
		return updated;
	}
}
