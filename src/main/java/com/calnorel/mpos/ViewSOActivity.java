/*
 * Screen for reviewing and completing a sales order (SO). It shows the customer, the invoice-type
 * and doc-type choices, the item lines and the total, and lets the user edit them, check
 * promotions, discard the order or save it. In edit mode every change is written straight into the
 * SO held by the application's GlobalState, and onResume reads it back through showSO each time.
 * In read-only mode, chosen when the launching intent carries extras, the SO passed under "so" is
 * shown instead and the edit controls are disabled. Checkout runs validateSOInfo, then checkOut,
 * which splits serial-managed lines into single units and sends the user to fill a missing IMEI,
 * then checkICloud, then SaveSOAsyncTask saves in the background, and saveSOCompleted resets the
 * order or reports the error; customer phone suggestions are fetched on worker threads and posted
 * back to the UI thread.
 */
package com.calnorel.mpos;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnorel.mpos.data.Customer;
import com.calnorel.mpos.data.CustomerRepository;
import com.calnorel.mpos.data.Promotion;
import com.calnorel.mpos.data.SO;
import com.calnorel.mpos.data.SODetails;
import com.calnorel.mpos.data.SORepository;
import com.calnorel.mpos.data.ShopRepository.Shop;
import com.calnorel.mpos.data.ShopStockManagerRepository.ShopStockManager;
import com.calnorel.mpos.lib.Authentication;
import com.calnorel.mpos.lib.Authentication.UserInfo;
import com.calnorel.mpos.lib.Common;
import com.calnorel.mpos.lib.TaskKiller;
import com.calnorel.mpos2.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;

public class ViewSOActivity extends Activity {

	TextView customerInfoTextView;
	TextView  paymentMoneyTotalTextView;
	TextView shopNameTextView;
	TextView userTextView;
	
	RadioButton companyRadioButton;
	RadioButton individualRadioButton;
	RadioButton taiQuayRadioButton;
	RadioButton traGopRadioButton;
	RadioButton datCocRadioButton;
	RadioButton banNoRadioButton;
	
	AutoCompleteTextView customerPhoneAutoCompleteTextView;
	EditText customerNameEditText;
	EditText customerAddressEditText;
	RadioGroup inv3rdRadioGroup;
	RadioGroup docTypeRadioGroup;
	EditText noteEditText;
	ListView viewCartListView;
	
	/**
	 * The adapter and the line list are rebuilt by showSO each time an order is drawn;
	 * updateImeiQuantity and removeItem index into mSODetailsArray by list position, so positions
	 * follow its order.
	 */
	SODetailsAdapter mSODetailsAdapter;
	ArrayList<SODetails> mSODetailsArray;
	
	/**
	 * Latest customer search results, replaced by worker threads started in onCreate and in the
	 * phone watcher; the phone watcher and the suggestion click handler read it on the UI thread.
	 */
	ArrayList<Customer> mArrayListCustomer;
	
	/**
	 * Phone or tax codes pulled from mArrayListCustomer for the suggestion dropdown, rebuilt
	 * together with its adapter in fetchCustomerSuggestion.
	 */
	String mPhoneOrTaxCodeArrayList[];
	ArrayAdapter <String> mArrayAdapter;
	
	TableLayout customerInfoTableLayout;
	/**
	 * The order drawn in read-only mode, and the target of radio-group writes in that mode; in
	 * edit mode onResume draws the GlobalState order instead.
	 */
	SO soView;
	/**
	 * Kept from onCreateOptionsMenu so updateWidgets can toggle items later; it stays null until
	 * the menu has been created.
	 */
	Menu mOptionMenu;	
	
	
	/**
	 * Set in onCreate when the intent carries any extras; every editing listener checks it before
	 * writing to the order.
	 */
	Boolean IS_READ_ONLY = false;
	UserInfo userInfo = null;
	/**
	 * Refreshed from GlobalState by showShopInfo on each resume.
	 */
	ShopStockManager shopStockManager ;	
	/**
	 * While true, a check event in either radio group clears that group's buttons instead of
	 * writing the choice into the order header; it is raised only around the resets in
	 * confirmDiscardSO and saveSOCompleted.
	 */
	Boolean MODE_DELETE_SO = false;
	
	/**
	 * Wires up every view and listener once; nothing is drawn here, because onResume draws the
	 * order each time the screen comes forward.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_so);
		
		// Home-as-up is handled in onOptionsItemSelected by finishing the activity; the icon is
		// replaced by a transparent drawable, so no app icon is drawn.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
	    actionBar.setDisplayShowHomeEnabled(true);
	    getActionBar().setIcon(
	        new ColorDrawable(getResources().getColor(android.R.color.transparent)));
			
		soView = new SO();
		customerInfoTableLayout = (TableLayout) this.findViewById(R.id.activity_view_so_tableLayout_customer_info);
		viewCartListView = (ListView) this.findViewById(R.id.activity_view_so_listview);
	
		customerPhoneAutoCompleteTextView = (AutoCompleteTextView) this.findViewById(R.id.activity_view_so_autoCompleteTextView_customer_phone);
		customerNameEditText = (EditText)this.findViewById(R.id.activity_view_so_et_customer_name);
		customerAddressEditText = (EditText)this.findViewById(R.id.activity_view_so_et_customer_address);
		noteEditText = (EditText)this.findViewById(R.id.activity_view_so_et_note);
		paymentMoneyTotalTextView = (TextView) this.findViewById(R.id.activity_view_so_tv_tongthanhtoan);		
		customerInfoTextView = (TextView) this.findViewById(R.id.activity_view_so_tv_customer_info);
		shopNameTextView = (TextView) this.findViewById(R.id.activity_view_so_tv_shopname);
		userTextView = (TextView) this.findViewById(R.id.activity_view_so_tv_user);
				
		companyRadioButton = (RadioButton) this.findViewById(R.id.activity_view_so_radioButton_customer_type_company);
		individualRadioButton = (RadioButton) this.findViewById(R.id.activity_view_so_radioButton_customer_type_individual);
		
		taiQuayRadioButton = (RadioButton) this.findViewById(R.id.activity_view_so_radioButton_taiquay);
		traGopRadioButton = (RadioButton) this.findViewById(R.id.activity_view_so_radioButton_tragop);
		datCocRadioButton = (RadioButton) this.findViewById(R.id.activity_view_so_radioButton_datcoc);
		banNoRadioButton = (RadioButton) this.findViewById(R.id.activity_view_so_radioButton_banno);
		
		inv3rdRadioGroup = (RadioGroup) this.findViewById(R.id.activity_view_so_radiogroup_Inv3rd);
		docTypeRadioGroup = (RadioGroup) this.findViewById(R.id.activity_view_so_radiogroup_docEntry);
		
		// Any extras bundle switches the screen to read-only mode, and the order comes from its
		// "so" entry; the customer fields are locked here, while showSO locks the radio buttons
		// and the note.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// for read only so receipts and not initiate
			IS_READ_ONLY = true;
			soView = (SO) extras.getSerializable("so");
						
			customerPhoneAutoCompleteTextView.setEnabled(false);
			customerAddressEditText.setEnabled(false);
			customerNameEditText.setEnabled(false);
			
		}
		
		
        // Seeds the phone suggestions at start-up. The search for "09" runs on a worker thread,
        // and the Handler, created on the UI thread, posts fetchCustomerSuggestion back to that
        // thread so the adapter is set there.
        final Handler handler = new Handler();
        final Runnable fetchCustomerSuggestionRunable = new Runnable() {
			public void run() {
				fetchCustomerSuggestion(mArrayListCustomer);				
			}			
		};
       	
    	Thread t = new Thread(new Runnable() {		
			public void run() {		
				mArrayListCustomer = CustomerRepository.searchCustomer("09");
                handler.post(fetchCustomerSuggestionRunable);				
			}
		});
    	t.start();
		
		
		// Each of the three customer watchers copies all three fields, not just its own, into the
		// current order's customer, so the order follows whatever the screen shows after an edit
		// in any of them.
		customerAddressEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,int count) {				
			}			
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {			
			}			
			public void afterTextChanged(Editable s) {
				if(!IS_READ_ONLY){

					SO so = getCurrentSO();
					
					String customerPhone = customerPhoneAutoCompleteTextView.getText().toString();
					String customerName = customerNameEditText.getText().toString();
					String customerAddress = customerAddressEditText.getText().toString();
					
					so.getCustomer().setPhoneOrTaxCode(customerPhone);
					so.getCustomer().setName(customerName);
					so.getCustomer().setAddress(customerAddress);

				}

			}
		});
				
		customerNameEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,int count) {				
			}			
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {			
			}			
			public void afterTextChanged(Editable s) {
				if(!IS_READ_ONLY){
					SO so = getCurrentSO();
								
					String customerPhone = customerPhoneAutoCompleteTextView.getText().toString();
					String customerName = customerNameEditText.getText().toString();
					String customerAddress = customerAddressEditText.getText().toString();
					
					so.getCustomer().setPhoneOrTaxCode(customerPhone);
					so.getCustomer().setName(customerName);
					so.getCustomer().setAddress(customerAddress);
				}
			}
		});
		
		// Only afterTextChanged does work here; the other two callbacks just log the change count.
		customerPhoneAutoCompleteTextView.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				Log.d("", "-------------onTextChanged-------------");
				Log.d("count", String.valueOf(count));
			}			
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {	
				Log.d("", "-------------beforeTextChanged-------------");
				Log.d("count", String.valueOf(count));
			}			
			public void afterTextChanged(Editable s) {
				if(!IS_READ_ONLY){
					SO so = getCurrentSO();
								
					String customerPhone = customerPhoneAutoCompleteTextView.getText().toString();
					String customerName = customerNameEditText.getText().toString();
					String customerAddress = customerAddressEditText.getText().toString();
					
					so.getCustomer().setPhoneOrTaxCode(customerPhone);
					so.getCustomer().setName(customerName);
					so.getCustomer().setAddress(customerAddress);
										
					
					// Once at least five trimmed characters are typed, a new search starts on a
					// worker thread and refreshes the dropdown when its result is posted back. The
					// loop below works on whatever list mArrayListCustomer holds at the moment it
					// runs.
					final String keyWord = customerPhoneAutoCompleteTextView.getText().toString().trim();
					

					if(!keyWord.equals("") && keyWord.length() >= 5){
			           	
				        final Handler handler = new Handler();
				        final Runnable fetchCustomerSuggestionRunable = new Runnable() {
							public void run() {
								fetchCustomerSuggestion(mArrayListCustomer);
								
							}			
						};
						
				    	Thread t = new Thread(new Runnable() {		
							public void run() {		
								mArrayListCustomer = CustomerRepository.searchCustomer(keyWord);
				                handler.post(fetchCustomerSuggestionRunable);				
							}
						});
				    	t.start();
						
						if(mArrayListCustomer == null || mArrayListCustomer.size() == 0)
							return;
						
						// Auto-fills only once the typed text has ten or more characters and
						// appears inside a stored phone. In that case name and address are filled,
						// and a copy of that customer becomes the order's header customer. Setting
						// those two fields fires their watchers, which copy the fields into the
						// order once more.
						for (int i = 0; i < mArrayListCustomer.size(); i++) {
							
							final String subString = customerPhoneAutoCompleteTextView.getText().toString().trim();
							final String phone = mArrayListCustomer.get(i).getPhoneOrTaxCode();
							
							if(phone.contains(subString) && subString.length() >= 10){
								customerNameEditText.setText(mArrayListCustomer.get(i).getName());				    						    		
								customerAddressEditText.setText(mArrayListCustomer.get(i).getAddress());
								
								Customer customerObj = new Customer();				    			
								customerObj.setPhoneOrTaxCode(phone);
								customerObj.setCode(mArrayListCustomer.get(i).getCode());
								customerObj.setName(mArrayListCustomer.get(i).getName());
								customerObj.setAddress(mArrayListCustomer.get(i).getAddress());
								
								if (setCustomer(customerObj) == false){
									Toast.makeText(ViewSOActivity.this, "Chưa có thông tin khách hàng", Toast.LENGTH_SHORT).show();
								}
							}
							
						}
						
					}
					
					
				}
			}
		});

		// Picking a dropdown entry looks for a stored customer whose phone equals the trimmed text
		// exactly, fills name and address, makes a copy of it the header customer and redraws the
		// order. Within this branch the keyboard is hidden whether or not a phone matched.
		customerPhoneAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(!IS_READ_ONLY && mArrayListCustomer.size() != 0 ){

		    		for (int i = 0; i < mArrayListCustomer.size(); i++) {
		    			final String subString = customerPhoneAutoCompleteTextView.getText().toString().trim();
		    			final String phone = mArrayListCustomer.get(i).getPhoneOrTaxCode();
		    			if(phone.equals(subString)){
		    				// set customer info
		    				customerNameEditText.setText(mArrayListCustomer.get(i).getName());				    						    		
		    				customerAddressEditText.setText(mArrayListCustomer.get(i).getAddress());
		    				
		    				Customer customerObj = new Customer();				    			
		    				customerObj.setPhoneOrTaxCode(phone);
		    				customerObj.setCode(mArrayListCustomer.get(i).getCode());
		    				customerObj.setName(mArrayListCustomer.get(i).getName());
		    				customerObj.setAddress(mArrayListCustomer.get(i).getAddress());
		    				
		    				if (setCustomer(customerObj) == true){
		    					SO so = getCurrentSO();	
		    					showSO(so);
		    				}else{
		    					Toast.makeText(ViewSOActivity.this, "Chưa có thông tin khách hàng", Toast.LENGTH_SHORT).show();
		    				}
		    					
		    			}    			
		    		}

					if(getCurrentFocus()!=null){
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			    		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			    	}

				
				}
				
			}
			
		});
		
		customerPhoneAutoCompleteTextView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(IS_READ_ONLY)
					return;
			}
		});
		
		customerNameEditText.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(IS_READ_ONLY)
					return;
			}
		});
		
		customerAddressEditText.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(IS_READ_ONLY)
					return;
			}
		});

		// Tapping the customer summary opens CustomerInfoActivity through editCustomer; its result
		// comes back in onActivityResult under request 5000.
		customerInfoTextView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(!IS_READ_ONLY)
					editCustomer();
			}
		});

		// Tapping a cart line opens the quantity/IMEI editor for that list position.
		viewCartListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
				if(!IS_READ_ONLY)
					updateImeiQuantity(position);
				
			}
		});

		// The company button stores "Y" and the individual button stores "N" in the header's
		// Individual field; in read-only mode the write goes to soView. If the event arrives while
		// the button reads unchecked, it is checked again and the same value is stored.
		inv3rdRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				SO so;
				
				if (IS_READ_ONLY)
					so = soView;				
				else
					so = getCurrentSO();
				
				if (checkedId ==   companyRadioButton.getId()){
					if (MODE_DELETE_SO){
						companyRadioButton.setChecked(false);
						individualRadioButton.setChecked(false);
					}else{
						if (companyRadioButton.isChecked()){
							so.getHeader().setIndividual("Y");
							
						}else{
							companyRadioButton.setChecked(true);
							so.getHeader().setIndividual("Y");
						}
					}
					
				}
				
				if (checkedId ==   individualRadioButton.getId()){
					if (MODE_DELETE_SO){
						companyRadioButton.setChecked(false);
						individualRadioButton.setChecked(false);
					}else{
						if (individualRadioButton.isChecked()){
							so.getHeader().setIndividual("N");
							
						}else{
							individualRadioButton.setChecked(true);
							so.getHeader().setIndividual("N");
						}
					}

					
				}
				
			}
			
		});
		
		
		// Maps the checked button to a doc type code in the header: traGop gives "02", taiQuay
		// "01", datCoc "05" and banNo "03". Under MODE_DELETE_SO all four buttons are cleared
		// instead, and nothing is written.
		docTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				SO so;
				
				if (IS_READ_ONLY)
					so = soView;				
				else
					so = getCurrentSO();
				
				//--START: Update state of docType
				if (traGopRadioButton.getId() == checkedId ) {
					if (MODE_DELETE_SO){
						taiQuayRadioButton.setChecked(false);
						traGopRadioButton.setChecked(false);;
						banNoRadioButton.setChecked(false);;
						datCocRadioButton.setChecked(false);;
					}else{
						if (traGopRadioButton.isChecked()){
							so.getHeader().setDocType("02");
							
						}else{
							so.getHeader().setDocType("02");
							traGopRadioButton.setChecked(true);
						}
						
					}					
				}  
				
				if (taiQuayRadioButton.getId() == checkedId ) {
					if (MODE_DELETE_SO){
						taiQuayRadioButton.setChecked(false);;
						traGopRadioButton.setChecked(false);;
						banNoRadioButton.setChecked(false);;
						datCocRadioButton.setChecked(false);;
					}else{
						if (taiQuayRadioButton.isChecked()){
							so.getHeader().setDocType("01");
							
						}else{
							so.getHeader().setDocType("01");
							taiQuayRadioButton.setChecked(true);
						}
						
					}

				}

				if (datCocRadioButton.getId() == checkedId ) {
					if (MODE_DELETE_SO){
						taiQuayRadioButton.setChecked(false);;
						traGopRadioButton.setChecked(false);;
						banNoRadioButton.setChecked(false);;
						datCocRadioButton.setChecked(false);;
					}else{
						if (datCocRadioButton.isChecked()){
							so.getHeader().setDocType("05");
						}else{
							so.getHeader().setDocType("05");
							datCocRadioButton.setChecked(true);
						}
						
						// Choosing "05" blanks the IMEI of every serial-managed line in the SO
						// shown. It returns early when that SO is empty or missing.
						if (so == null || so.getDetails() == null||so.getDetails().size() == 0)
							return;
						for (int i = 0; i < so.getDetails().size(); i++) {
							if (so.getDetails().get(i).getManSerNum().equals("Y"))
								so.getDetails().get(i).setImei("");
						}
						
					}
					
				}

				if (banNoRadioButton.getId() == checkedId ) {
					if (MODE_DELETE_SO){
						taiQuayRadioButton.setChecked(false);;
						traGopRadioButton.setChecked(false);;
						banNoRadioButton.setChecked(false);;
						datCocRadioButton.setChecked(false);;
					}else{
						if (banNoRadioButton.isChecked()){
							so.getHeader().setDocType("03");
						}else{
							so.getHeader().setDocType("03");
							banNoRadioButton.setChecked(true);
						}
					}
					
				}
				//--END: Update state of docType
							
			}
			
		});
		
		// Copies the note into the header on every change. When showSO later sets this field, the
		// watcher fires and writes the same text back.
		noteEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,int count) {				
			}			
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {			
			}			
			public void afterTextChanged(Editable s) {
				if(!IS_READ_ONLY){
					SO so = getCurrentSO();
					so.getHeader().setNote(noteEditText.getText().toString());
				}

			}
		});
	}
	
	/**
	 * Hands the quantity, the list position and the item code to UpdateSOItemQuantityActivity; its
	 * answer comes back under request 4000 and is applied in onActivityResult. The position
	 * indexes mSODetailsArray as showSO last set it.
	 */
	private void updateImeiQuantity (int position){
		Intent intent = new Intent(this, UpdateSOItemQuantityActivity.class);
		Bundle extras=new Bundle();
		extras.putInt("Quantity", mSODetailsArray.get(position).getQuantity());
		extras.putInt("ItemIndex", position);
		extras.putString("ItemCode", mSODetailsArray.get(position).getItemCode());
		intent.putExtras(extras);
		this.startActivityForResult(intent, 4000);
	}	
	
	/**
	 * Runs on every return to the screen, including right after onActivityResult, so this is where
	 * edits made on other screens and appended promotion notes become visible.
	 */
	@Override
    protected void onResume() {
		super.onResume();

		if(this.getCurrentFocus()!=null){
			InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
    		imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
    	}
	    		
		// A new order is created only when none exists, so a cart in progress survives leaving the
		// screen and coming back. It must exist before showShopInfo, which writes the user code
		// into it.
		GlobalState gs = (GlobalState) getApplicationContext();
		if(gs!=null){
			if (gs.getSO() == null){
				gs.newSO();
				if(Authentication.isAuthenticated(this)){						
					gs.getSO().getHeader().setUserCode(Authentication.getUserName(this));
				}
			}
			
			Shop shop = gs.getShop();
			showShopInfo(shop);
			
		}
		
		if (IS_READ_ONLY){
			if (soView != null){
				showSO(soView);
				updateWidgets();
			}
		}else{
			SO so = getCurrentSO();
			showSO(so);
			updateWidgets();
		}
		
	}
	
	/**
	 * Called from both onResume and onCreateOptionsMenu because either can run first; the null
	 * check covers the case where the menu does not exist yet.
	 */
	public void updateWidgets(){
		boolean isAuthenticated = Authentication.isAuthenticated(this);
		
		if (mOptionMenu != null){
			if (IS_READ_ONLY){
				mOptionMenu.findItem(R.id.action_checkout).setEnabled(false);
				mOptionMenu.findItem(R.id.action_discard).setEnabled(false);
				mOptionMenu.findItem(R.id.action_check_promotion).setEnabled(false);					
			}else{
				mOptionMenu.findItem(R.id.action_checkout).setEnabled(true);
				mOptionMenu.findItem(R.id.action_discard).setEnabled(true);
				mOptionMenu.findItem(R.id.action_check_promotion).setEnabled(true);
				
			}
		}
		
	}
	
	/**
	 * Each request code is acted on only with its matching result code: 4000/4001 for line edits,
	 * 5000/5001 for the customer, 10000/10001 for promotions. Any other result, such as a cancel,
	 * changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == 4000 && resultCode == 4001 ){
			int quantityHandle = data.getIntExtra("QuantityHandle", 1); 
			String imeiHandle = data.getStringExtra("IMEIHandle");
			int itemIndexHandle = data.getIntExtra("ItemIndexHandle", 1); // position in list
			boolean DeleteProductActionHandle = data.getBooleanExtra("DeleteProductActionHandle", false);

			// A delete flag removes the line; otherwise an empty IMEI means the quantity was
			// edited, and a non-empty one sets the IMEI. removeItem redraws through showSO at 40
			// per row, and the list height is then set again here at 50 per row.
			if (itemIndexHandle >=0){
				if(DeleteProductActionHandle){
					this.removeItem(itemIndexHandle);
					UIHelper.setListViewHeightBasedOnChildren(viewCartListView,50 * mSODetailsArray.size());	
				}else{
					if (imeiHandle.equals("")){
						setItemQuantity(itemIndexHandle,quantityHandle);
					}else{
						updateItemImei(itemIndexHandle,imeiHandle);
				
					}					
				}

			}

			 
		}
		
		
		// A null customer from the editor leaves the order unchanged and only shows a toast.
		if (requestCode == 5000 && resultCode == 5001 ){
						
			Customer customerObj = (Customer) data.getSerializableExtra("customerObjHandle");			
			if (setCustomer(customerObj) == true){
				SO so = getCurrentSO();					
				showSO(so);
			}else{
				Toast.makeText(this, "Chưa có thông tin khách hàng", Toast.LENGTH_SHORT).show();
			}
				

		}			
		
		
		// Each promotion becomes one line: those with zero quantity show the promotion name, and
		// the others show the promotion item code and name. The text is appended to an existing
		// note after a newline, so note "abc" plus one zero-quantity promotion P gives "abc\n -
		// P\n". An empty list leaves the note as it was.
		if (requestCode == 10000 && resultCode == 10001 ){
			
			String promotionView = "";

			
			ArrayList<Promotion> promotion = (ArrayList<Promotion>) data.getSerializableExtra("Promotion");
			if (promotion.size() > 0) {
				for (int i = 0; i < promotion.size(); i++) {
					 
					if(promotion.get(i).getQuantity() ==0)
						promotionView = promotionView +" - "+ promotion.get(i).getPromotionName() + "\n";
					else
						promotionView = promotionView +" - "+ promotion.get(i).getItemPromotionCode() + " - " + promotion.get(i).getItemPromotionName() + "\n";
					
				}

				String note;
				
				SO so = getCurrentSO();	
				if (so.getHeader().getNote() != null){
					if (!so.getHeader().getNote().equals(""))
					{
						note = so.getHeader().getNote() + "\n" + promotionView; 
					}
					else
					{
						note = promotionView;
					}
				}
				else{
					note = promotionView;
				}
				
				so.getHeader().setNote(note);
				
			}
		}			
				
		
	}
	
	/**
	 * Returns false without touching the order when given null; otherwise it puts the customer on
	 * the current order's header and returns true.
	 */
	public boolean setCustomer(Customer customerInfo){
		
		boolean isSetCustomerInfo = false;
		
		if (customerInfo == null){
			isSetCustomerInfo = false;
		}else{
			SO so = getCurrentSO();
			so.getHeader().setCustomer(customerInfo);
			isSetCustomerInfo = true;
		}
		return isSetCustomerInfo;
	
	}

	/**
	 * Removes by position from the list last set by showSO, then redraws the whole order so the
	 * list and the total follow.
	 */
	public void removeItem(int position){
		mSODetailsArray.remove(position);
		mSODetailsAdapter.notifyDataSetChanged();
		SO so = getCurrentSO();			
		showSO(so);	
	}
	
	/**
	 * Both setters update through the SO's own methods and then redraw, so the total shown
	 * reflects the change.
	 */
	public void setItemQuantity(int position, int quantity) {
		SO so = getCurrentSO();
		so.updateItemQuantity(position,quantity);
		showSO(so);
	}
	
	public void updateItemImei(int position, String imei) {
		SO so = getCurrentSO();
		so.updateItemImei(position,imei);
		showSO(so);
	}

	/**
	 * Must run after GlobalState holds an order, because it writes the logged-in user code into
	 * it; onResume creates the order first.
	 */
	private void showShopInfo(Shop shop){
		
		GlobalState gs = (GlobalState) getApplicationContext();
		
		
    	if (shop != null){
    		shopNameTextView.setText(shop.getShopName());   		
    	}
    	
    	if (Authentication.isAuthenticated(this))
    	{
    		String empName = Authentication.getEmployeeName(this);
    		
			userTextView.setText("NVBH : " +  empName);
			gs.getSO().getHeader().setUserCode(Authentication.getUserName(this));
    	}
    	
    	shopStockManager = gs.getShopStockManager();
    	
	}	
	
	/**
	 * Rebuilds the whole screen from one order: customer fields, both radio groups, the line list
	 * and the total. Setting the text fields fires their watchers, which in edit mode write the
	 * same values back into the current order.
	 */
	private void showSO(SO so) {

		Customer customer = so.getCustomer();
		
		if(customer != null){
			String phone = customer.getPhoneOrTaxCode();
			String name = customer.getName();
			String address = customer.getAddress();
		
			customerPhoneAutoCompleteTextView.setText(phone);		
			customerNameEditText.setText(name);		    						    
			customerAddressEditText.setText(address);
		}

		
		// A non-null value other than "Y" or "N" leaves both buttons as they were.
		String Individual = so.getHeader().getIndividual();
		
		if( Individual != null){
			if( Individual.equals("Y"))
				companyRadioButton.setChecked(true);
			if( Individual.equals("N"))
				individualRadioButton.setChecked(true);			
		}else{
			companyRadioButton.setChecked(false);
			individualRadioButton.setChecked(false);
		}

		
		String docType = so.getHeader().getDocType();
		// Only an "05" order keeps the other doc types off, so they come back for the next one.
		taiQuayRadioButton.setEnabled(true);
		traGopRadioButton.setEnabled(true);
		banNoRadioButton.setEnabled(true);
		if( docType != null){
			if( docType.equals("01"))
				taiQuayRadioButton.setChecked(true);
			if( docType.equals("02"))
				traGopRadioButton.setChecked(true);
			if( docType.equals("05"))
			{
				datCocRadioButton.setChecked(true);

				// An "05" order disables the other three doc-type buttons.
				taiQuayRadioButton.setEnabled(false);
				traGopRadioButton.setEnabled(false);
				banNoRadioButton.setEnabled(false);
				
			}
			if( docType.equals("03"))
				banNoRadioButton.setChecked(true);
		}else{
			taiQuayRadioButton.setChecked(false);
			traGopRadioButton.setChecked(false);
			datCocRadioButton.setChecked(false);
			banNoRadioButton.setChecked(false);
		}
		
		if  (IS_READ_ONLY){
			companyRadioButton.setEnabled(false);
			individualRadioButton.setEnabled(false);
			taiQuayRadioButton.setEnabled(false);
			traGopRadioButton.setEnabled(false);
			datCocRadioButton.setEnabled(false);
			banNoRadioButton.setEnabled(false);
			noteEditText.setEnabled(false);
			
		}	
		
		// With no detail list the note is blanked as well, and the note field below is then set
		// from that blank value.
		mSODetailsArray = so.getDetails();
		if ( mSODetailsArray != null) {		
			mSODetailsAdapter = new SODetailsAdapter(this,	R.layout.sale_order_details_list_item, mSODetailsArray);
			viewCartListView.setAdapter(mSODetailsAdapter);
			UIHelper.setListViewHeightBasedOnChildren(viewCartListView,40 * mSODetailsArray.size());	
		}
		else
			so.getHeader().setNote("");
		
		// "#,###" rounds to a whole number and groups thousands, so 1234567.0 shows as "1,234,567
		// Đ" in a locale that groups with commas.
		Double a = so.getSOAmount();
		DecimalFormat df = new DecimalFormat("#,###");
		paymentMoneyTotalTextView.setText(df.format(a) + " Đ");
		
		noteEditText.setText(so.getHeader().getNote());
		
		
	}

	/**
	 * Stores the menu so that updateWidgets can enable or disable the checkout, discard and
	 * promotion items by mode.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.view_so, menu);
		
		mOptionMenu = menu;
		updateWidgets();
		
		return true;
	}

	/**
	 * Home finishes the activity. For the other items the action starts first, and the return
	 * value still comes from the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean isHandle = false; 
		
		int id = item.getItemId();
		if (id == android.R.id.home) {
			this.finish();
			isHandle = true; 
		}else{
			if (id == R.id.action_checkout) {				
				validateSOInfo();
			}
			if (id == R.id.action_discard) {
				confirmDiscardSO();
			}
			if (id == R.id.action_check_promotion) {
				checkPromotion();
			}
			if (id == R.id.action_search) {
				startProductSearchActivity();
			}	
			if (id == R.id.action_barcode_scan) {
				startBarcodeScanActivity();
			}
			isHandle = super.onOptionsItemSelected(item);
		}
		
		return isHandle;
	}

	
	/**
	 * Opens the scanner without asking for a result; whatever changed in the shared order is drawn
	 * by onResume on return.
	 */
	private void startBarcodeScanActivity(){
		Intent intent = new Intent(this, BarcodeScanActivity.class);		
		startActivity(intent);		
	}
	
	private void startProductSearchActivity(){
		Intent intent = new Intent(this, ProductSearchActivity.class);		
		startActivity(intent);		
	}
	
	/**
	 * Discarding needs a network connection, which is checked first; with none, only a centred
	 * toast appears.
	 */
	public void confirmDiscardSO() {
		if (!Common.isNetWorkAvailable(this)) { 
			Toast t = Toast.makeText(this, 
					"Vui lòng kiểm tra kết nối mạng", 
					Toast.LENGTH_SHORT);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		}
		else
		{
	    	AlertDialog.Builder dialog	= new AlertDialog.Builder(this);
	    	dialog.setTitle("Xóa đơn hàng");
	    	dialog.setMessage("Bạn chắc chắn muốn xóa đơn hàng");
	    	dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
	    	dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				
				// Logs the action, replaces the shared order with a new one and redraws.
				// MODE_DELETE_SO stays raised for the whole reset, so radio events raised by
				// showSO and by the clears below blank the buttons instead of writing a doc type
				// or invoice type into the new order.
				public void onClick(DialogInterface dialog, int which) {
					MODE_DELETE_SO = true;
					GlobalState gs = (GlobalState)getApplicationContext();
					Shop shop = gs.getShop();
					Common.addActionLog(ViewSOActivity.this, Authentication.getUserName(ViewSOActivity.this), shop.getShopCode() , "Delete SO", "ViewSOActivity");
					
					ViewSOActivity.this.initSO();
					ViewSOActivity.this.showSO(getCurrentSO());	
															
					companyRadioButton.setChecked(false);
					individualRadioButton.setChecked(false);
					traGopRadioButton.setChecked(false);
					taiQuayRadioButton.setChecked(false);
					datCocRadioButton.setChecked(false);
					banNoRadioButton.setChecked(false);
					
					MODE_DELETE_SO = false;


				}
			});
	    	dialog.create();
	    	dialog.show();
		}
	}
	
	/**
	 * Logs the check against the shop code; the viewer's promotions come back under request 10000
	 * and are appended to the note.
	 */
	public void checkPromotion() {
	
		GlobalState gs = (GlobalState)getApplicationContext();
		Shop shop = gs.getShop();
		Common.addActionLog(this, Authentication.getUserName(this), shop.getShopCode() , "Check promotion by SO", "ViewSOActivity");
		
		Intent intent = new Intent(this, PromotionViewerActivity.class);					
		startActivityForResult(intent, 10000);
	}
	
	/**
	 * Reads the order from GlobalState on every call instead of caching it, so a replacement made
	 * by initSO is picked up at once.
	 */
	private SO getCurrentSO() {
		SO so;
		GlobalState gs = (GlobalState) getApplicationContext();
		so = gs.getSO();
		return so;
	}
	
	/**
	 * Replaces the shared order with a new one stamped with the logged-in user code, after
	 * clearing the invoice-type buttons on screen.
	 */
	public SO initSO(){
		SO so;
		companyRadioButton.setChecked(false);
		individualRadioButton.setChecked(false);
		
		GlobalState gs = (GlobalState) getApplicationContext();
		so = gs.newSO();
		if(Authentication.isAuthenticated(this)){						
			so.getHeader().setUserCode(Authentication.getUserName(this));
		}		
		return so;
		
			
	}
	
	/**
	 * Passes the current order's customer under "Customer"; the edited customer comes back in
	 * onActivityResult under request 5000.
	 */
	public void editCustomer() {
		Intent intent = new Intent(this, CustomerInfoActivity.class);
		
		GlobalState gs = (GlobalState) getApplicationContext();
		SO so = gs.getSO();
		Customer customer = so.getCustomer();
		
		Bundle extras=new Bundle();
		extras.putSerializable("Customer", customer);
		intent.putExtras(extras);						
		startActivityForResult(intent, 5000);
		
	}

	/**
	 * The checks run in a fixed order, and the first failure shows a toast and stops: shop, order,
	 * phone, name, address, customer name and phone, non-empty lines, invoice type, doc type. The
	 * trimmed customer fields are copied into the order as soon as the three field checks pass.
	 * The shop code and note are written only when every check passes, just before checkOut.
	 */
	public void validateSOInfo() {

		GlobalState gs = (GlobalState) getApplicationContext();
		
		SO so = getCurrentSO();
		Shop shop = gs.getShop();
		
		if (shop == null) { 
			Toast.makeText(ViewSOActivity.this,"Thông tin shop không hợp lệ!", Toast.LENGTH_SHORT).show();
		}else if (so == null) { 
			Toast.makeText(ViewSOActivity.this,"Giỏ hàng đang trống", Toast.LENGTH_SHORT).show();
		}else
		{
			// check customer
			String customerPhone = customerPhoneAutoCompleteTextView.getText().toString().trim();
			String customerName = customerNameEditText.getText().toString().trim();
			String customerAddress = customerAddressEditText.getText().toString().trim();
											
			if(customerPhone.compareTo("") == 0)
			{
				Toast.makeText(this, "Vui lòng nhập số điện thoại khách hàng",Toast.LENGTH_SHORT).show();
			}
			else if(customerName.compareTo("") == 0)
			{
				Toast.makeText(this, "Vui lòng nhập tên khách hàng",Toast.LENGTH_SHORT).show();
			}
			else if(customerAddress.compareTo("") == 0)
			{
				Toast.makeText(this, "Vui lòng nhập địa chỉ khách hàng",Toast.LENGTH_SHORT).show();
			}else
			{
				// Update customer's info
				so.getCustomer().setPhoneOrTaxCode(customerPhone);
				so.getCustomer().setName(customerName);
				so.getCustomer().setAddress(customerAddress);

				
				 if (so.getCustomer() == null) {
					Toast.makeText(this, "Vui lòng nhập thông tin khách hàng",Toast.LENGTH_SHORT).show();
				}else
				{
					String name = so.getCustomer().getName().trim();
					String phone = so.getCustomer().getPhoneOrTaxCode().trim();
					
					if (name.compareTo("") == 0  || phone.compareTo("") == 0) {
						Toast.makeText(this, "Vui lòng nhập thông tin khách hàng",Toast.LENGTH_SHORT).show();
					}else
					{						
						if (so.getDetails() == null) {
							Toast.makeText(ViewSOActivity.this,"Giỏ hàng đang trống", Toast.LENGTH_SHORT).show();
						}else if (so.getDetails().size() == 0) {
							Toast.makeText(ViewSOActivity.this,"Giỏ hàng đang trống", Toast.LENGTH_SHORT).show();
						}else
						if (companyRadioButton.isChecked() == false && individualRadioButton.isChecked() == false){
							Toast.makeText(this, "Vui lòng chọn loại xuất hóa đơn",Toast.LENGTH_SHORT).show();
	 						
						}
						else if (taiQuayRadioButton.isChecked() == false 
							&& traGopRadioButton.isChecked() == false
							&& banNoRadioButton.isChecked() == false
							&& datCocRadioButton.isChecked() == false) {
							Toast.makeText(this, "Vui lòng chọn loại đơn hàng",Toast.LENGTH_SHORT).show();
	 						
						}						
						else
						{
							// update detail
							so.getHeader().setShopCode(shop.getShopCode());
							so.getHeader().setNote(noteEditText.getText().toString());
							checkOut();
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the index of the first serial-managed line with an empty IMEI, or -1 if there is
	 * none. A null doc type or "05" skips the scan and gives -1. For example, lines flagged N,
	 * then Y with IMEI "", then Y with an IMEI set give 1.
	 */
	public int checkSelectImei(SO so) {			
		int result = -1;
		
		if (so.getHeader().getDocType() != null && so.getHeader().getDocType().compareTo("05") != 0){
			for (int i = 0; i < so.getDetails().size(); i++) {			
				if (so.getDetails().get(i).getManSerNum().compareTo("Y") == 0 
					&& so.getDetails().get(i).getImei().compareTo("") == 0){
					result = i ;
					break;
				}
			}   	
		}
		return result; 
	}
		
	/**
	 * If any line matches isAppleProduct, a confirmation dialog gates the save: Yes starts
	 * SaveSOAsyncTask with the order captured when this method ran, and No saves nothing.
	 * Otherwise the save starts at once.
	 */
	public void checkICloud(){
		final SO so = getCurrentSO();
		
		// Check Apple Product
		if (isAppleProduct(so.getDetails()) == true){
			AlertDialog.Builder dialog	= new AlertDialog.Builder(this);
			dialog.setTitle("Cảnh báo !");
			dialog.setMessage("Tài khoản iCloud và chính sách bảo hành của Apple rất quan trọng với khách hàng, hãy tư vấn điều này trước khi hoàn tất. Bạn đã tư vấn cho khách hàng điều này chưa ?");
			dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();

				}
			});
			dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {			
					
					SaveSOAsyncTask saveSOAsync = new SaveSOAsyncTask(ViewSOActivity.this);
					saveSOAsync.execute(so);

				}
			});
			dialog.create();
			dialog.show();		
		}else{
			SaveSOAsyncTask saveSOAsync = new SaveSOAsyncTask(ViewSOActivity.this);
			saveSOAsync.execute(so);
		}		
	}
	
	/**
	 * True as soon as one line has brand ID 2; an empty list gives false.
	 */
	public Boolean isAppleProduct(ArrayList<SODetails> soDetailsArray){
		SODetails item;
		Boolean result = false;
		
		for (int i = 0; i < soDetailsArray.size(); i++) {
			item = soDetailsArray.get(i);
			
			if(item.getBrandID()==2){
				result = true;
				break;		
			}
		}
		
		
		return result; 
		
	}
	
	/**
	 * Runs after validateSOInfo. Copies the radio choices and the logged-in user into the header,
	 * splits serial-managed lines into single units, then either opens the editor for the first
	 * line still lacking an IMEI or moves on to checkICloud. Coming back from that editor does not
	 * resume the save; the next checkout run repeats the checks and finds the next line without an
	 * IMEI.
	 */
	public void checkOut() {
		SO so = getCurrentSO();
		int i,j;
		
		//--START: Check document type
		if (taiQuayRadioButton.isChecked() == true) {
			so.getHeader().setDocType("01");
		}
		if (traGopRadioButton.isChecked() == true) {
			so.getHeader().setDocType("02");
		}
		if (datCocRadioButton.isChecked() == true) {
			so.getHeader().setDocType("05");
		}
		if (banNoRadioButton.isChecked() == true) {
			so.getHeader().setDocType("03");
		}
		//--END: Check document type
		
		//--START: Check out 3rd
		if (companyRadioButton.isChecked() == true) {
			so.getHeader().setIndividual("Y");
		}
		if (individualRadioButton.isChecked() == true) {
			so.getHeader().setIndividual("N");
		}
		//--END: Check out 3rd
		
		//--START: update user info
		if(Authentication.isAuthenticated(this)){
			String userCode = Authentication.getUserName(this);
			String userName = Authentication.getEmployeeName(this);
			
			so.getHeader().setUserCode(userCode);
			so.getHeader().setUserName(userName);
		}
		//--END: update user info
		
		
		
		
		ArrayList<SODetails> soItemLineArrayListIsManSerNumTemp = new ArrayList<SODetails>();
		// The lines are collected first, so the appending loop below never sees its own new lines
		// in the scan. For example, one serial-managed line of quantity 3 yields three quantity-1
		// copies at the end of the details, carrying brand, code, name, serial flag, price,
		// pre-tax price and type ID.
		for (i = 0; i < so.getDetails().size(); i++) {
			SODetails itemLine = so.getDetails().get(i);			
			if(itemLine.getManSerNum().compareTo("Y") == 0 && itemLine.getQuantity() > 1)
				soItemLineArrayListIsManSerNumTemp.add(itemLine);
		}
		
		for (i = 0; i < soItemLineArrayListIsManSerNumTemp.size(); i++) {
			// A line of its own for each unit, so that each can take its own IMEI.
			for (j = 0; j < soItemLineArrayListIsManSerNumTemp.get(i).getQuantity(); j++) {
				SODetails item = new SODetails();
				item.setBrandID(soItemLineArrayListIsManSerNumTemp.get(i).getBrandID());
				item.setItemCode(soItemLineArrayListIsManSerNumTemp.get(i).getItemCode());				
				item.setItemName(soItemLineArrayListIsManSerNumTemp.get(i).getItemName());
				item.setManSerNum(soItemLineArrayListIsManSerNumTemp.get(i).getManSerNum());
				item.setPrice(soItemLineArrayListIsManSerNumTemp.get(i).getPrice());
				item.setPriceBeforeTax(soItemLineArrayListIsManSerNumTemp.get(i).getPriceBeforeTax());
				item.setTypeID(soItemLineArrayListIsManSerNumTemp.get(i).getTypeID());
				item.setQuantity(1);
				so.getDetails().add(item);
			}
		}
		
		// Removes every serial-managed line still above quantity one, which are exactly the
		// originals that were just split.
		for (i = 0; i < so.getDetails().size(); i++) {
			SODetails itemLine = so.getDetails().get(i);			
			if(itemLine.getManSerNum().compareTo("Y") == 0 && itemLine.getQuantity() > 1) {
				so.getDetails().remove(i);
				// stay on this index, the next line has shifted into it
				i--;
			}
		}	
		
		int indexItemUpdate = checkSelectImei(so);
		if (indexItemUpdate != -1){
			// update imei for item
			updateImeiQuantity(indexItemUpdate);
			
		}else{
			checkICloud();
		}
		
	}
	
	
	
	
	/**
	 * 0 from the save means success: the action is logged, the shared order is replaced and
	 * redrawn under MODE_DELETE_SO so radio events clear the buttons, and a confirmation dialog
	 * appears. Any other value, including the 1 returned when the save throws, is shown in a
	 * dialog whose OK opens MainActivity and finishes this screen without resetting the order.
	 */
	public void saveSOCompleted (Integer statusSaveSO) {
		if (statusSaveSO == 0) {
			MODE_DELETE_SO = true;
			
			// Add logaction
			GlobalState gs = (GlobalState)getApplicationContext();
			Shop shop = gs.getShop();
			Common.addActionLog(ViewSOActivity.this, Authentication.getUserName(ViewSOActivity.this), shop.getShopCode() , "Save SO", "ViewSOActivity");
			
			initSO();
			showSO(getCurrentSO());
			
	    	AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	    	dialog.setTitle(getResources().getString(R.string.save));
	    	dialog.setMessage("Lưu thành công");
	    	dialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
				
				}
			});
	    	
	    	dialog.create();
			dialog.show();
			
			MODE_DELETE_SO = false;
			
		}
		else {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	    	dialog.setTitle(getResources().getString(R.string.save));
	    	dialog.setMessage("Lưu không thành công (error="+statusSaveSO+")");
	    	dialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					ViewSOActivity.this.startActivity(new Intent(ViewSOActivity.this,MainActivity.class));
					ViewSOActivity.this.finish();
				}
			});
	    	
	    	dialog.create();
			dialog.show();
		}
	}
	
	/**
	 * Saves one order off the UI thread behind a progress dialog and hands the resulting status to
	 * saveSOCompleted.
	 */
	public class SaveSOAsyncTask extends AsyncTask<SO, Void, Integer> {

		ProgressDialog mProgressDialog;
		Context mContext;
		
		public SaveSOAsyncTask(Context context) {
			this.mContext = context;
		}
		
		@Override   
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(this.mContext);
			mProgressDialog.setMessage("Đang lưu đơn hàng");
			mProgressDialog.show();
			super.onPreExecute();
		}
		

		@Override
		protected Integer doInBackground(SO... params) {
			// Not saved (1, as saveSO_V2 starts) unless saveSO_V2 answers.
			Integer result = 1;

			// A TaskKiller given this task is scheduled to run after 60 seconds. The timer is
			// cancelled once saveSO_V2 returns or throws, so it only fires if the save takes
			// longer than that.
			final Timer timer = new Timer();
			timer.schedule(new TaskKiller(this), 60 * 1000);			
			
			try {
				result = SORepository.saveSO_V2(params[0]);				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			timer.cancel();
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
			
			// onPostExecute runs on the UI thread, so saveSOCompleted can show dialogs and reset
			// views directly.
			saveSOCompleted(result);
			super.onPostExecute(result);
		}
	}
	
	// Check IMEI so
	public boolean isProductIMEI(SO so) {
		// True if at least one line is serial-managed ("Y"); the loop stops at the first such
		// line.
		boolean result = false;
		for (int i = 0; i < so.getDetails().size(); i++) {
			if (so.getDetails().get(i).getManSerNum().equals("Y"))
			{
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Runs on the UI thread through the Handler posts in onCreate and in the phone watcher. It
	 * replaces the dropdown's adapter with one that lists each customer's phone or tax code in
	 * search order.
	 */
	public void fetchCustomerSuggestion(ArrayList<Customer> arrayCustomer) {    
    	mPhoneOrTaxCodeArrayList = new String[arrayCustomer.size()];
		for (int i = 0; i < arrayCustomer.size(); i++) {
			mPhoneOrTaxCodeArrayList[i] = arrayCustomer.get(i).getPhoneOrTaxCode();
		}
		
        mArrayAdapter = new ArrayAdapter<String>(ViewSOActivity.this, R.layout.auto_complete_item_format, mPhoneOrTaxCodeArrayList);               
        customerPhoneAutoCompleteTextView.setAdapter(mArrayAdapter);  
    }

	
}
