/*
 * Lists the services attached to a product and lets the user add one, with a chosen quantity, to
 * the current sales order. On each resume the list is rebuilt from product.getServices(). A tap
 * fetches the full product by SKU on a worker thread and, through a Handler made on the UI thread,
 * opens a quantity dialog. On confirm, Common.updateAccessoryQuantity is asked first with the
 * order lines, SKU and quantity. Only when it returns false are SAP prices fetched on another
 * thread and a new SODetails line appended. The tapped SKU, the fetched product and the prices
 * live in fields shared between threads, posted runnables and dialog callbacks.
 */
package com.calnorel.mpos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.calnorel.mpos.data.Product;
import com.calnorel.mpos.data.ProductHeader;
import com.calnorel.mpos.data.ProductInventory;
import com.calnorel.mpos.data.ProductRepository;
import com.calnorel.mpos.data.SAPProductPriceRepository;
import com.calnorel.mpos.data.SAPProductPrices;
import com.calnorel.mpos.data.SO;
import com.calnorel.mpos.data.SODetails;
import com.calnorel.mpos.data.ShopRepository;
import com.calnorel.mpos.lib.Common;
import com.calnorel.mpos2.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class ProductAccessoriesFragment extends Fragment{
	
	// Variables
	
	Product product;	
	ListView accessoriesListView;
	ArrayList<ProductHeader> accessoryArray;
	ProductCrossSaleUpSaleAdapter adapter;
	SAPProductPrices sapProductPrices;
	TextView notifyTextView;
	/**
	 * SKU of the most recently tapped row. It is set on the UI thread and read by the lookup
	 * thread.
	 */
	String productCode = "";
	/**
	 * Copied from productCode when the quantity dialog opens. It is used for the quantity update,
	 * the price fetch and the new line's item code.
	 */
	String sku = "";
	String itemName = "";
	String colorName ="";
	String itemCodeList = "";
	double price;
	double priceBeforeTax;
	int quantity;
	ArrayList<ProductInventory> inventories;
	/**
	 * Set by the lookup thread and read by the runnable it posts. It is cleared before each
	 * lookup.
	 */
	Product accessoryProduct;
	int[] idRadioButtonArray;

	// Contructor
	
	/**
	 * The framework recreates the fragment through this constructor and hands the arguments
	 * back; onCreate takes the product from them.
	 */
	public ProductAccessoriesFragment() {
	}

	/**
	 * Stores the product in the arguments so onCreate can recover it after the framework recreates
	 * the fragment.
	 */
	ProductAccessoriesFragment(Product product) {
		super();
		this.product = product;
		Bundle arguments = new Bundle();
		arguments.putSerializable("product", product);
		setArguments(arguments);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is null when the arguments hold no product, and then showAccessoriesList does
		// nothing.
		product = (Product) getArguments().getSerializable("product");
	}
	
	// Activity Lifecycle

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
		        R.layout.fragment_product_accessories, container, false);
		
		// Interface controls
		
		notifyTextView = (TextView) view.findViewById(R.id.fragment_product_accessories_tv_notify);   
		// The list and the notice view are only looked up here. They are filled in onResume, once
		// the view exists.
		accessoriesListView = (ListView) view.findViewById(R.id.fragment_product_accessories_listview);
	
		return view;
	}
	
	@Override
	public void onResume() {
    	// Called on every resume, so the adapter and click listener are rebuilt each time from the
    	// product's current services.
    	showAccessoriesList();
		super.onResume();
    }
	
	// Show Data
	
	private void showAccessoriesList(){
		if(product != null){
			// The notice is hidden first and shown again only when the adapter turns out empty, in
			// which case the list gets no adapter.
			notifyTextView.setVisibility(View.GONE);
			accessoryArray = product.getServices();
			adapter = new ProductCrossSaleUpSaleAdapter(getActivity(), R.layout.upsale_product_list_item, accessoryArray);
			
			if(adapter.isEmpty()){
				// Show message
				notifyTextView.setVisibility(View.VISIBLE);
			}
			else{
				accessoriesListView.setAdapter(adapter);
				// Passes the row count, one per service, so the helper can size the list to its
				// items.
				UIHelper.setListViewHeightBasedOnChildren(accessoriesListView, accessoryArray.size()*1);
				
				// Add handle click item	    
	    	    accessoriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    		@Override
	            		public void onItemClick(AdapterView<?> parent, View view, int position,
	                            long id) {
	                		// Get product code
	                		productCode = accessoryArray.get(position).getSku();
	                		itemName = accessoryArray.get(position).getName();
	                		// Get product by sku
	                		final Handler handler = new Handler();
	                		final Runnable runnable = new Runnable() {
	                			@Override
	        					public void run() {
	        						// The runnable is posted even when the lookup throws, so a tap
	        						// always ends in either the dialog or the "not found" toast, unless
	        						// the fragment was detached meanwhile.
	        						if(getActivity() == null)
	        							return;
	        						if(accessoryProduct != null){
	        							// Show Dialog
	        							showAccessoriesInfo(getActivity(), accessoryProduct);
	        						}
	        						else{
	        							// Show message
	        							Toast t = Toast.makeText(getActivity(), "Không tìm thấy thông tin phụ kiện", Toast.LENGTH_SHORT);
	        							t.setGravity(Gravity.CENTER, 0, 0);
	            						t.show();
	        						}
	        					}
	        					
	                		};
	                				                		
	                		final Thread thread = new Thread(new Runnable() {
	        					@Override
	        					public void run() {
	        						// A failed lookup must not leave an earlier accessory in place.
	        						accessoryProduct = null;
	        						try {
	        							// Only the three listed exception types are caught. In
	        							// each of those cases accessoryProduct stays null and the
	        							// runnable still posts.
	        							accessoryProduct = ProductRepository.getProductBySku(productCode);
	        						} catch (IllegalStateException e) {
	        							e.printStackTrace();
	        						} catch (IOException e) {
	        							e.printStackTrace();
	        						} catch (JSONException e) {
	        							e.printStackTrace();
	        						}
	        						// Post result back to the UI thread
	        						handler.post(runnable);
	        					}
	        				});
	        				thread.start();
	    		    }
	    		});
			}
		}		
		
	}
	
	private void checkInventory(final Product productInfo, final String shopCode) { 
		// The list is built anew for each fetch.
		itemCodeList = "";
		// Build comma-separated item code list
		for (int j = 0; j < productInfo.getVariant().size(); j++){			    			
			if(productInfo.getVariant() != null && productInfo.getVariant().size() != 0){
	 			// Commas go between SKUs but not after the last, so SKUs A, B and C give "A,B,C".
	 			if(j != productInfo.getVariant().size() - 1){
	 				itemCodeList += productInfo.getVariant().get(j).getSku() + ",";
	 			}
	 			else{
	 				itemCodeList += productInfo.getVariant().get(j).getSku();
	 			}
			}
		}	
		
		// Get inventory
		final Handler handler = new Handler();
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
			}
		};
		
		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The inventory call runs off the UI thread and stores its result in the
					// inventories field.
					inventories = ProductRepository.checInventories(shopCode, itemCodeList);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Post result back to the UI thread
				handler.post(runnable);
			}
		});
		thread.start();	
	}
	
	public void showAccessoriesInfo(final Context context, Product product){		
    	RadioGroup.LayoutParams radioButtonParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
    	radioButtonParams.setMargins(10, 10, 10, 10);
    	
		// Get sku
		if(product != null)
			sku = productCode;
		
		// Create layout select quantity
		final EditText quantityEditText = new EditText(context); 	
		// With zero width and weights of 2 against the label's 1, the input takes two thirds of
		// the row.
		quantityEditText.setLayoutParams(new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2.0f));
		quantityEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		quantityEditText.setText("1");
		// Puts the cursor after the default "1" so the user can type over or extend it.
		quantityEditText.setSelection(quantityEditText.getText().toString().length());
		quantityEditText.setGravity(Gravity.CENTER);
		
		TextView quantityTextView = new TextView(context); 
		quantityTextView.setText("  Số lượng : ");	 	
		quantityTextView.setLayoutParams(new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		
		TableRow quantityTableRow = new TableRow(context);
		quantityTableRow.addView(quantityTextView);
		quantityTableRow.addView(quantityEditText);
		

		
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
		layoutItemParams.setMargins(10, 0, 10, 0);

		// Product Info
		WebView wv = new WebView(context);
		wv.setLayoutParams(layoutItemParams);
		wv.setBackgroundColor(Color.parseColor("#f5f5f5"));
		
		// Html
		String html = UIHelper.generateAccessoryHighlightsHTML(product.getHeader());
		// The HTML is built from the product header; the WebView is added only when there are
		// highlights to show.
		UIHelper.showWebView(wv, html);
		
		linearLayout.addView(quantityTableRow);
		// A null or empty highlights text leaves the dialog with just the quantity row.
		if(product.getHeader().getHightlightsDes() != null && product.getHeader().getHightlightsDes().compareTo("") != 0)
			linearLayout.addView(wv);
		// Main Layout
		scroll.addView(linearLayout);	

		// Dialog detail product
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle("Chọn số lượng");
		// Not cancelable, so only the Add or Cancel button closes the dialog.
		alert.setCancelable(false);
		alert.setView(scroll);
		alert.setPositiveButton("Add", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Get quantity choose by user
				if(quantityEditText.getText().toString().trim().equals("")){
					// An empty field shows a toast and returns before any order change.
					Toast.makeText(context, "Vui lòng nhập số lượng", Toast.LENGTH_SHORT).show();
					return;
		    	}
		    	else if((Integer.valueOf(quantityEditText.getText().toString().trim()) <= 0)){
		    		// Number input allows only digits, and zero is rejected here. The checks
		    		// ensure the quantity stored below is at least 1.
		    		Toast.makeText(context, "Số lượng không hợp lệ", Toast.LENGTH_SHORT).show();
					return;
				}
		    	
		    	quantity = Integer.valueOf(quantityEditText.getText().toString().trim());
		    				
				final GlobalState globalState = ((GlobalState) getActivity().getApplicationContext());
				final ShopRepository.Shop shop = globalState.getShop();
				SO so = globalState.getSO();
				
				if (so == null) {
					// Ensures the order exists before its details are passed to the quantity
					// update below.
					so = globalState.newSO();
				}
					
				// When the update call returns true, the success toast is shown and no price fetch
				// or new line follows.
				boolean updated = false;
				
				// Update quantity of an existing line
				updated =  Common.updateAccessoryQuantity(so.getDetails(), sku, quantity);
				
				 
				if(updated){
					Toast t = Toast.makeText(getActivity(), "Thêm sản phẩm thành công", Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				}
				else{
					SODetails details = new SODetails();

					// A final alias so the posted runnable can fill this line once prices arrive.
					final SODetails detailsTmp = details;
					
					// Show popup result from web service
					final Handler handler = new Handler();
					// Runs on the UI thread after the fetch. It reads sku, itemName and quantity
					// from the fields at that moment.
					final Runnable updateSAPProductPrice = new Runnable() {
						@Override
						public void run() {
							// A null result gives the error toast and adds no line.
							if (sapProductPrices == null) {
								// Show message error
								Toast t = Toast.makeText(getActivity(), "Mã sản phẩm không tồn tại", Toast.LENGTH_SHORT);
								t.setGravity(Gravity.CENTER, 0, 0);
								t.show();							
							} else {
								// Add line
								detailsTmp.setItemCode(sku);
								detailsTmp.setItemName(itemName);
								
								detailsTmp.setQuantity(quantity);
								// Update Price from Web Service
								if(updateSAPProductPrice(sapProductPrices, detailsTmp)){
									boolean addLineResult = addLine(detailsTmp);											
									
									if(addLineResult){
										Toast t = Toast.makeText(getActivity(), "Thêm sản phẩm thành công", Toast.LENGTH_SHORT);
										t.setGravity(Gravity.CENTER, 0, 0);
										t.show();
									}
								}
							}						
						}
					};
					
					final Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
							try {
								// Fetches prices for the SKU held in the field and for the shop
								// read when Add was pressed.
								sapProductPrices = SAPProductPriceRepository.getSAPProductPrices(sku, shop.getShopCode());

								// Post result back to the UI thread
								handler.post(updateSAPProductPrice);
								
							} catch (Exception e) {
								// On an exception nothing is posted, so the user sees no toast and
								// no line is added.
								e.printStackTrace();
							}
						}
					});
					thread.start();	
				}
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
		// which is created first when missing.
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
	 * unchanged, if either argument is null.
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
