/*
 * Shows one product's details and lets the user add one of its accessories to the current sales
 * order. onCreateView puts a loading page in the WebView and starts checkInventory, which fetches
 * stock for every variant SKU on a worker thread and posts the result back to redraw the page.
 * Each onResume rebuilds the accessory list; tapping a row fetches that accessory by SKU off the
 * main thread, and showAccessoriesInfo then opens a dialog to pick a colour and a quantity.
 * Confirming either reports an existing line through Common or fetches SAP prices for the SKU and
 * appends a new priced line to the SO held in GlobalState. The fields sku, productCode,
 * accessoryProduct and sapProductPrices carry state between the dialog, the worker threads and the
 * runnables those threads post.
 */
package com.calnorel.mpos;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.calnorel.mpos.data.Product;
import com.calnorel.mpos.data.ProductHeader;
import com.calnorel.mpos.data.ProductInventory;
import com.calnorel.mpos.data.ProductRepository;
import com.calnorel.mpos.data.ProductVariant;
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

/**
 * A fragment representing a single Product detail screen.
 */
public class ProductDetailsFragment extends Fragment {
    /**
     * The product this fragment is presenting.
     */
    private Product product;

    /**
     * Stock rows for the product's variants, written by the checkInventory worker thread and read
     * by the runnable it posts; it stays null until a fetch succeeds.
     */
    ArrayList<ProductInventory> inventories;
    /**
     * Last SAP price lookup result, set by the worker thread in the dialog's Add handler just
     * before it posts the runnable that reads it.
     */
    SAPProductPrices sapProductPrices;

    /**
     * Comma-separated variant SKUs built by checkInventory and passed to the inventory lookup.
     */
    String itemCodeList="";
    /**
     * SKU of the accessory row last tapped; the fetch thread reads this field, not a local copy,
     * when it runs.
     */
    String productCode="";
    /**
     * Variant SKU chosen in the colour dialog; empty means no colour has been picked, and the Add
     * button refuses that case.
     */
    String sku="";
    String itemName="";
    /**
     * Captured from the checked variant together with sku by the dialog's check listener.
     */
    double price;
    double priceBeforeTax;
    String colorName="";
    /**
     * Quantity parsed from the dialog only after the checks pass, so it is at least 1 whenever a
     * line is built from it.
     */
    int quantity;

    WebView contentWebView;
    ListView accessoriesListView;
    ArrayList<ProductHeader> accessoryArray;
    ProductCrossSaleUpSaleAdapter adapter;

    /**
     * Accessory fetched for the tapped row, or null when the lookup failed or returned nothing.
     */
    Product accessoryProduct;

    /**
     * RadioButton IDs in variant order: index i holds the ID of the button made for variant i, so
     * a checked ID maps back to its variant.
     */
    int[] idRadioButtonArray;

    int screenRotation; //current screen rotation position

    /**
     * The product is taken through this constructor and kept in the arguments as well. Every later
     * step reads it through the field, and the accessory list is skipped when it is null.
     */
    public ProductDetailsFragment(Product product){
        setProduct(product);
        Bundle arguments = new Bundle();
        arguments.putSerializable("product", product);
        setArguments(arguments);
    }

    /**
     * The framework recreates the fragment through this constructor and hands the arguments
     * back; onCreate takes the product from them.
     */
    public ProductDetailsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both constructors end here: the product is read back from the arguments, so a fragment
        // recreated by the framework gets the same product as the one first passed in.
        setProduct((Product) getArguments().getSerializable("product"));
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated without attaching it, since the fragment framework adds it to
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_product_details, container, false);

        //find the views
        contentWebView=(WebView)rootView.findViewById(R.id.fragment_product_info_wv_content);
        accessoriesListView=(ListView)rootView.findViewById(R.id.fragment_product_info_listview_accessories);

        //add WebView's js interface
        contentWebView.addJavascriptInterface(new WebAppInterface(getActivity()),"Android");

        //set loading HTML to the WebView
        String statusHTML= UIHelper.generateMessageHTML("ic_loader.gif","Đang nạp dữ liêu...","#0C4CA3");
        // This loading page stays until the runnable posted by checkInventory replaces it with the
        // product info.
        UIHelper.showWebView(contentWebView,statusHTML);

        //get the Product object
        final Product productInfo = getProduct();

        //get the global state
        //get current shop
        final GlobalState gs=(GlobalState)getActivity().getApplicationContext();
        final ShopRepository.Shop shop = gs.getShop();

        // The inventory fetch starts once per view creation and is keyed by the current shop's
        // code.
        checkInventory(productInfo,shop.getShopCode());

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The accessory list and its click listener are rebuilt on every resume from the product's
        // current accessories.
        showAccessoriesList();
    }


    private void showAccessoriesList(){
        if(product!=null) {
            accessoryArray = product.getAccessories();

            adapter = new ProductCrossSaleUpSaleAdapter(getActivity(), R.layout.upsale_product_list_item, accessoryArray);

            // With no accessories the list gets no adapter and no click listener, so nothing can
            // be tapped.
            if(!adapter.isEmpty()) {
                accessoriesListView.setAdapter(adapter);

                UIHelper.setListViewHeightBasedOnChildren(accessoriesListView,0);

                // Listview on item click listener
                accessoriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        productCode = accessoryArray.get(position).getSku();

                        //get the extended info of the product
                        final Handler handler=new Handler();

                        // The handler is created in onItemClick on the main thread, so this
                        // runnable, posted from the worker thread, runs on the main thread where
                        // dialogs and toasts may be shown.
                        final Runnable runnable = new Runnable(){
                            public void run() {
                                // A fragment that was detached meanwhile has no screen to show it on.
                                if(getActivity()==null)
                                    return;
                                if(accessoryProduct!=null){
                                    showAccessoriesInfo(getActivity(),accessoryProduct);
                                }else{
                                    Toast t= Toast.makeText(getActivity(), "Không tìm thấy thông tin phụ kiện", Toast.LENGTH_SHORT);
                                    t.setGravity(Gravity.CENTER,0,0);
                                    t.show();
                                }
                            }
                        };

                        //create thread to fetch data
                        Thread t=new Thread(new Runnable() {
                            public void run() {
                                // A failed lookup must not leave an earlier accessory in place.
                                accessoryProduct = null;
                                try {
                                    // A network or parsing failure leaves accessoryProduct null,
                                    // so the posted runnable shows the not-found toast.
                                    accessoryProduct =  ProductRepository.getProductBySku(productCode);
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The post happens whether or not the fetch worked, so the user
                                // gets either the dialog or a toast unless the fragment has been
                                // detached in the meantime.
                                handler.post(runnable);
                            }
                        });

                        // The lookup runs on its own thread because Android rejects network calls
                        // made on the main thread.
                        t.start();
                    }
                });
            }
        }

    }

    /**
     * Builds the colour-and-quantity dialog for one accessory and wires its Add button to the
     * order flow; the radio group, quantity row and highlights page are stacked in a scroll view
     * that becomes the dialog body.
     */
    public void showAccessoriesInfo(Context context, Product product){
        // No colour is chosen yet in this dialog, whatever an earlier one chose.
        sku="";
        // Creating RadioGroup to contain 
      RadioGroup radioGroup = new RadioGroup(context);
      radioGroup.setOrientation(RadioGroup.HORIZONTAL);
      radioGroup.setGravity(Gravity.CENTER);
        
      // Creating layoutParams to set height and width of radioButton
      RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
              RadioGroup.LayoutParams.WRAP_CONTENT,
              RadioGroup.LayoutParams.WRAP_CONTENT);

      // Setting margin for radio buttons
      layoutParams.setMargins(10, 10, 10, 10);

      // Sized to the variant count so the loop below can store one button ID per variant.
      if(product!=null)
          idRadioButtonArray = new int[product.getVariant().size()];

      // Dynamically creating RadioButton and adding to RadioGroup.
      if(product!=null) {
          for (int i = 0; i < product.getVariant().size(); i++) {
              RadioButton colorRadioButton = new RadioButton(context);
              // Each button's ID is the variant's own ID; if two variants share an ID, the check
              // listener matches both and the later index wins.
              colorRadioButton.setId(product.getVariant().get(i).getID());

              // A variant without a colour value gets a transparent fill; both kinds get the same
              // grey dashed border, 1 pixel wide with 3-pixel dashes and gaps.
              if(product.getVariant().get(i).getColorValue()==null) {
                  colorRadioButton.setBackgroundResource(R.drawable.round_button);//set shape
                  // mutate gives this button its own drawable state, so colouring it does not
                  // recolour other views using the same round_button resource.
                  GradientDrawable gd1 = (GradientDrawable) colorRadioButton.getBackground().mutate();//get own background and coloring
                  gd1.setColor(getResources().getColor(android.R.color.transparent));//color
                  gd1.setStroke(1, Color.parseColor("#D8D8D8"), 3, 3);
              }else{
                  colorRadioButton.setBackgroundResource(R.drawable.round_button);//set shape
                  GradientDrawable gd1 = (GradientDrawable) colorRadioButton.getBackground().mutate();//get own background and coloring
                  gd1.setColor(Color.parseColor(product.getVariant().get(i).getColorValue()));//color
                  gd1.setStroke(1, Color.parseColor("#D8D8D8"), 3, 3);
              }
              // Inserting at index 0 puts each new button first, so the buttons show in reverse
              // variant order while idRadioButtonArray keeps variant order; variants Red, Blue
              // appear as Blue, Red.
              radioGroup.addView(colorRadioButton, 0, layoutParams);
              radioGroup.getChildCount();
              this.idRadioButtonArray[i] = colorRadioButton.getId();
          }
      }

      //set listener to radio button
      radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
          public void onCheckedChanged(RadioGroup group, int checkedId) {

              // The listener copies the checked variant's SKU, name, prices and colour into fields
              // that the Add handler reads later.
              if(product!=null && idRadioButtonArray!=null)
                  for (int i = 0; i < idRadioButtonArray.length; i++) {
                      if (idRadioButtonArray[i] == checkedId) {
                          sku = product.getVariant().get(i).getSku();
                          itemName = product.getHeader().getName();
                          price = product.getVariant().get(i).getPrice();
                          priceBeforeTax =  product.getVariant().get(i).getPriceBeforeTax();
                          colorName =  product.getVariant().get(i).getColorName();
                      }
                  }
          }
      });

      //quantity
      final EditText quantityEditText = new EditText(context);
      TableRow.LayoutParams params2 = new TableRow.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
      quantityEditText.setLayoutParams(params2);
      quantityEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
      // The quantity starts at 1, so a user who only picks a colour adds one item.
      quantityEditText.setText("1");
      //move the cursor to the end of the initial value
      quantityEditText.setSelection(quantityEditText.getText().toString().length());

      quantityEditText.setGravity(Gravity.CENTER);   //center the text
      TextView quantityTextView = new TextView(context);
      quantityTextView.setText("  Số lượng : ");
      TableRow.LayoutParams params3 = new TableRow.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
      quantityTextView.setLayoutParams(params3);

      final TableRow quantityTableRow = new TableRow(context);
      quantityTableRow.addView(quantityTextView);
      quantityTableRow.addView(quantityEditText);

      //wrap with a LinearLayout & add as Alert dialog's content
      ScrollView scroll=new ScrollView(context);

      AbsListView.LayoutParams scrollParams=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT);
      scroll.setLayoutParams(scrollParams);

      LinearLayout linearLayout=new LinearLayout(context);

      LinearLayout.LayoutParams itemParams=new LinearLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT);
      linearLayout.setLayoutParams(itemParams);
      linearLayout.setOrientation(LinearLayout.VERTICAL);
      linearLayout.setGravity(Gravity.CENTER);


      LinearLayout.LayoutParams accessoryParams=new LinearLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT);
      accessoryParams.setMargins(10, 0, 10, 0);//add margin

      WebView wv=new WebView(context);
      wv.setLayoutParams(accessoryParams);
      wv.setBackgroundColor(Color.parseColor("#f5f5f5"));

      // The highlights page is rendered from the accessory's header and shown below the quantity
      // row.
      String accessoryHTML=UIHelper.generateAccessoryHighlightsHTML(product.getHeader());
      UIHelper.showWebView(wv,accessoryHTML);

      linearLayout.addView(radioGroup);
      linearLayout.addView(quantityTableRow);
      linearLayout.addView(wv);

      scroll.addView(linearLayout);

      AlertDialog.Builder alert = new AlertDialog.Builder(context);
      alert.setTitle("Chọn màu");
      alert.setView(scroll);
      alert.setPositiveButton("Add", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                  // Checks run in order: colour chosen, quantity present, quantity positive; the
                  // first failure shows its toast and nothing is added, and the dialog closes on
                  // the press either way, as AlertDialog buttons do.
                  if (sku.equals(""))
                      Toast.makeText(context, "Vui lòng chọn màu cho sản phẩm", Toast.LENGTH_SHORT).show();
                  else if (quantityEditText.getText().toString().trim().equals(""))
                      Toast.makeText(context, "Vui lòng nhập số lượng", Toast.LENGTH_SHORT).show();
                  else if (Integer.valueOf(quantityEditText.getText().toString().trim()) <= 0)
                      Toast.makeText(context, "Số lượng không hợp lệ", Toast.LENGTH_SHORT).show();
                  else {
                      //get quantity from edit text
                      quantity = Integer.valueOf(quantityEditText.getText().toString().trim());

                      //get global state & SO object
                      final GlobalState globalState = (GlobalState) getActivity().getApplicationContext();
                      // The shop is needed for its code in the SAP price lookup below.
                      final ShopRepository.Shop shop = globalState.getShop();
                      SO currentSO = globalState.getSO();

                      // The SO is created here if absent so the quantity update has a details list
                      // to search; addLine repeats the same check later.
                      if (currentSO == null) {
                          currentSO = globalState.newSO();
                      }

                      //check if item is already in SO
                      boolean updateQty = Common.updateAccessoryQuantity(currentSO.getDetails(), sku, quantity);

                      // When Common reports true, only the success toast shows here and no price
                      // lookup or new line follows.
                      if(updateQty){
                          Toast t= Toast.makeText(getActivity(), "Thêm sản phẩm thành công", Toast.LENGTH_SHORT);
                          t.setGravity(Gravity.CENTER,0,0);
                          t.show();
                      }else{
                          // The line is filled in only after the price lookup returns, inside the
                          // posted runnable.
                          final SODetails details=new SODetails();

                          //update SAPProductPrice
                          final Handler handler = new Handler();

                          final Runnable updateSAPProductPrice = new Runnable() {
                              public void run() {
                                  // A null result is shown as an unknown product code; a lookup
                                  // that throws posts nothing, so no toast appears in that case.
                                  if (sapProductPrices == null) {
                                      Toast t = Toast.makeText(getActivity(), "Mã sản phẩm không tồn tại", Toast.LENGTH_SHORT);
                                      t.setGravity(Gravity.CENTER,0,0);
                                      t.show();
                                  } else {
                                      details.setItemCode(sku);
                                      // The line name joins product and colour, so itemName "Case"
                                      // with colorName "Black" gives "Case (Black)".
                                      details.setItemName(itemName+" ("+colorName+")");
                                      details.setQuantity(quantity);

                                      // The line is added to the SO only once both SAP prices have
                                      // been copied onto it.
                                      boolean update = updateSAPProductPrice(sapProductPrices, details);
                                      if (update) {
                                          boolean addLineResult = addLine(details);

                                          if (addLineResult) {
                                              Toast t = Toast.makeText(getActivity(), "Thêm sản phẩm thành công", Toast.LENGTH_SHORT);
                                              t.setGravity(Gravity.CENTER, 0, 0);
                                              t.show();
                                          }
                                      }
                                  }
                              }
                          };

                          Thread thread = new Thread(new Runnable() {
                              public void run() {
                                  try {
                                      // The worker thread reads the sku field when it runs and
                                      // passes the shop code captured above.
                                      sapProductPrices = SAPProductPriceRepository.getSAPProductPrices(sku, shop.getShopCode());
                                      handler.post(updateSAPProductPrice);
                                  } catch (Exception e) {
                                      e.printStackTrace();
                                  }
                              }
                          });

                          thread.start();
                      }
                  }
              }
          });
      alert.setNegativeButton("Cancel",
              new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog,
                            int whichButton) {
                    // Cancel closes the dialog and leaves the SO and the chosen fields untouched.
                    dialog.cancel();
                  }
              });
  
      alert.create();
     	 
      // Displays the dialog built above.
      alert.show();
    
  }

	/**
	 * Replaces the loading page with the product info that UIHelper renders from the product and
	 * its stock rows.
	 */
	private void showProductInfo(Product productInfo, ArrayList<ProductInventory> inventories){
        String productInfoHTML= UIHelper.generateProductInfoHTML(productInfo,inventories);
        UIHelper.showWebView(contentWebView,productInfoHTML);
    }

	/**
	 * Builds the SKU list for every variant, fetches their stock for shopCode on a worker thread,
	 * then posts showProductInfo back; variants with SKUs A1, A2, A3 give itemCodeList "A1,A2,A3",
	 * the last SKU having no trailing comma.
	 */
	private void checkInventory(final Product productInfo, final String shopCode){

        // The list is built anew for each fetch.
        itemCodeList="";
        for (int j = 0; j < productInfo.getVariant().size(); j++) {
            if (productInfo.getVariant() != null && productInfo.getVariant().size() != 0) {

                if (j != productInfo.getVariant().size() - 1) {
                    itemCodeList += productInfo.getVariant().get(j).getSku() + ",";
                } else {
                    itemCodeList += productInfo.getVariant().get(j).getSku();
                }
            }
        }

        //get the inventories for current product by item code list
        	  	     final Handler handler=new Handler();

        		 // The handler belongs to the thread that called checkInventory, the main thread
        		 // when called from onCreateView, so this runnable redraws the WebView there.
        		 final Runnable runnable = new Runnable(){
        			 
        		        public void run() {

                            showProductInfo(productInfo, inventories);
        		        }
        		 };

        		 //create thread to fetch data
        		 Thread thread=new Thread(new Runnable() {	 
                     @Override
                     public void run() {
                        try {
               			 	// An IOException or IllegalStateException leaves inventories at its
               			 	// previous value, and the page is still redrawn with it.
               			 	inventories=ProductRepository.checInventories(shopCode,itemCodeList);
        				} catch (IllegalStateException e) {
               					e.printStackTrace();
               			} catch (IOException e) {
               					e.printStackTrace();
               			} 
                        		 
                        // The redraw is posted after the fetch whether or not it succeeded, so the
                        // loading page is replaced either way.
                        handler.post(runnable);
                     }
        		 });
        		 thread.start();
	}

    //add the line to the current SO, creating the SO if needed
    private boolean addLine(SODetails line){
        // Returns false only for a null line; otherwise the line is appended to the global SO,
        // which is created first when there is none, and true is returned.
        boolean result=false;

        if(line!=null){

            //get global state & SO object
            final GlobalState gs=(GlobalState)getActivity().getApplicationContext();
            SO currentSO = gs.getSO();

            if (currentSO == null) {
                currentSO = gs.newSO();
                currentSO.addItemDetails(line);
            }else
                currentSO.addItemDetails(line);

            result=true;
        }

        return result;
    }

    //copy the SAP prices onto the line
    private boolean updateSAPProductPrice(SAPProductPrices sapProductPrices, SODetails line){
        // Copies the after-tax and before-tax SAP prices onto the line; returns false and leaves
        // the line untouched when either argument is null.
        boolean result=false;

        if(sapProductPrices!=null && line!=null){
            line.setPrice(sapProductPrices.getPrice_AT());
            line.setPriceBeforeTax(sapProductPrices.getPrice_BT());
            result=true;
        }

        return result;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }
}
