/*
 * Shows a dialog-sized form for a customer's phone or tax code, name and address, optionally
 * prefilled from a "Customer" extra. Three seconds after creation, a text watcher is attached to
 * the phone field. For input of five or more characters it searches customers on a background
 * thread and posts the results back to the UI thread as autocomplete suggestions. Picking a
 * suggestion fills the name, address and hidden code from the matching record, and delete/clear
 * keys wipe them. Submit checks that the three fields are non-empty and returns a Customer with
 * result code 5001.
 */
package com.calnorel.mpos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calnorel.mpos.data.Customer;
import com.calnorel.mpos.data.CustomerRepository;
import com.calnorel.mpos2.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class CustomerInfoActivity extends Activity {

	AutoCompleteTextView customerPhoneAutoComplete;
	EditText customerNameEditText;
	EditText customerAddressEditText;
	Button submitCustomerInfoButton;
	Button closeButton;
	/**
	 * Hidden. It holds the code of the prefilled or chosen customer, which goes into the submitted
	 * Customer, and stays empty for a customer typed in fresh.
	 */
	TextView customerCodeTextView;
	
	/**
	 * Written by the search thread and read on the UI thread; it stays null until the first search
	 * completes.
	 */
	ArrayList<Customer> mArrayListCustomer;
	ArrayAdapter<String> mArrayAdapter;
	String[] mPhoneOrTaxCodeArrayList;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Size the dialog window relative to the screen
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The window is sized to 80% of screen width and 60% of height, e.g. 1080×1920 gives
        // 864×1152.
        int screenWidth = (int) (displayMetrics.widthPixels*0.8);
        int screenHeight = (int) (displayMetrics.heightPixels*0.6);
        
        // Set layout
        setContentView(R.layout.activity_customer_info);
        getWindow().setLayout(screenWidth, screenHeight);
        
        //Init input field
        customerPhoneAutoComplete = (AutoCompleteTextView) findViewById(R.id.activity_customer_info_autoCompleteTextView_customer_phone);
        customerNameEditText = (EditText) findViewById(R.id.activity_customer_info_et_customer_name);
        customerAddressEditText = (EditText) findViewById(R.id.activity_customer_info_et_customer_address);
        submitCustomerInfoButton = (Button) findViewById(R.id.activity_customer_info_btn_submit_info);
        closeButton = (Button) findViewById(R.id.activity_customer_info_btn_close);
		customerCodeTextView = (TextView) findViewById(R.id.activity_customer_info_tv_customer_code);
		customerCodeTextView.setVisibility(View.GONE);
        closeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        
        // Get the property: bundle from the intent
        Bundle bundle = getIntent().getExtras();
        
        if(bundle!=null){
        	// When any extras are present, the code expects a Customer under this key.
        	Customer customerObj = (Customer) bundle.getSerializable("Customer");
        	customerPhoneAutoComplete.setText(customerObj.getPhoneOrTaxCode());
        	customerAddressEditText.setText(customerObj.getAddress());
        	customerNameEditText.setText(customerObj.getName());
        	customerCodeTextView.setText(customerObj.getCode());
        }
        
        // ------ Use Background Thread and Handler to Load data
        Timer timer = new Timer();
		// Because the watcher is attached only after this delay, the prefill setText calls above
		// and any typing in the first three seconds trigger no search.
		int delay = 3*1000;
		// Attach the suggestion listener after a delay
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				customerPhoneAutoComplete.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
						
					}

					@Override
					public void afterTextChanged(Editable s) {
						// This reads the field itself rather than s; both hold the same text at
						// this point.
						String keyWord = customerPhoneAutoComplete.getText().toString();
						
						// If keyword is empty, return
						if(keyWord.equals("")){
							return;
						}
						
						// Check keyword lenght >= 5
						if(keyWord.length()>=5)
						{
							// afterTextChanged runs on the UI thread, so this Handler is bound to
							// the main looper and fetchCustomerSuggestion runs there.
							final Handler handler = new Handler();
	           				final Runnable fetchCustomerSuggestionRunable = new Runnable() {
	           					@Override
	           					public void run() {
	           						fetchCustomerSuggestion(mArrayListCustomer);
	           					};
	           				};
							final String keyword = keyWord;
							// Each qualifying keystroke starts its own thread, and whichever
							// search finishes last sets mArrayListCustomer.
							Thread t = new Thread(new Runnable() {
								
								@Override
								public void run() {
									// Search customers matching the keyword
									mArrayListCustomer = CustomerRepository.searchCustomer(keyword);
									
									// Return fetchCustomerSuggestion function on UI Thread
									handler.post(fetchCustomerSuggestionRunable);
									
								}
							});
							
							// Start Thread
							t.start();
						}
						
					}
				});
			}
		}, delay);
        
        
		
		//======================================================================
		//customerPhoneAutoComplete autocomplete item selected listener
		customerPhoneAutoComplete.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// This is the list from the most recent completed search.
				if(mArrayListCustomer.size() == 0){
					return;
				}
				
				// This compares the trimmed field text exactly with each record. With no match the
				// fields stay as they are; with several matches the last one wins.
				for(int i=0;i<mArrayListCustomer.size();i++){
					
					String subString = customerPhoneAutoComplete.getText().toString().trim();
					String phone = mArrayListCustomer.get(i).getPhoneOrTaxCode();
					 
					 if(phone.equals(subString)){
						 customerNameEditText.setText(mArrayListCustomer.get(i).getName());
						 customerAddressEditText.setText(mArrayListCustomer.get(i).getAddress());
						customerCodeTextView.setText(mArrayListCustomer.get(i).getCode());
					 }
				}
				View currentFocusedView = getCurrentFocus();
 
			    if (currentFocusedView != null) {
			        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			    }
			}
		});
		
		customerPhoneAutoComplete.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				// Any delete or clear key-down wipes the derived fields, so an edited number is
				// not submitted with another customer's code. Returning false lets the key still
				// edit the text.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)&&((keyCode == KeyEvent.KEYCODE_DEL)||(keyCode == KeyEvent.KEYCODE_CLEAR))) {
					customerCodeTextView.setText("");
					customerNameEditText.setText("");
					customerAddressEditText.setText("");
				}
				
				return false;
			}
		});
		
		// ==========================================================
		//Process Submit customer info
		submitCustomerInfoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String customerPhoneStr = customerPhoneAutoComplete.getText().toString().trim();
				String customerNameStr = customerNameEditText.getText().toString().trim();
				String customerAddressStr = customerAddressEditText.getText().toString().trim();
				
				// Fields are checked in order (phone, name, address), and only the first empty one
				// gets a toast.
				if(customerPhoneStr.length()==0)
				{
					Toast.makeText(CustomerInfoActivity.this, "Vui lòng nhập số điện thoại hoặc mã số thuế", Toast.LENGTH_SHORT).show();
				}
				else if(customerNameStr.length()==0)
				{
					Toast.makeText(CustomerInfoActivity.this, "Vui lòng nhập tên khách hàng", Toast.LENGTH_SHORT).show();
				}
				else if(customerAddressStr.length()==0)
				{
					Toast.makeText(CustomerInfoActivity.this, "Vui lòng nhập địa chỉ khách hàng", Toast.LENGTH_SHORT).show();
				}
				else 
				{
					
					Customer customerObjHandle = new Customer();
					customerObjHandle.setPhoneOrTaxCode(customerPhoneAutoComplete.getText().toString().trim());
					customerObjHandle.setName(customerNameEditText.getText().toString().trim());
					customerObjHandle.setAddress(customerAddressEditText.getText().toString().trim());
					// The code is empty unless a customer was prefilled or chosen from the
					// suggestions.
					customerObjHandle.setCode(customerCodeTextView.getText().toString().trim());
					
					// The launching intent is reused as the result data carrying the built
					// Customer.
					Intent data = getIntent();
					data.putExtra("customerObjHandle", customerObjHandle);
					setResult(5001,data);
					finish();
					
				}
			}
		});
	}
	
	/**
	 * Check vaild phone number
	 * Return: True:
	 * 				0-- --- -------
	 * 				0-- --- -- -- --
	 * 		False: All the rest
	 */
	public Boolean checkVaildPhoneNumber(String phone){
		
		// Accepts only unbroken digits: a 0 followed by nine or ten digits from 1–9. "0912345678"
		// passes, while "0901234567" fails on the 0 in second place.
		if(phone.matches("0[1-9]{9}")){
			return true;
		}
		
		if(phone.matches("0[1-9]{10}"))
		{
			return true;
		}
		
		return false;
	}
    
	/**
	 * Fill the autocomplete with the customers' phone numbers or tax codes
	 * @param customersObj
	 */
	public void fetchCustomerSuggestion(ArrayList<Customer> customersObj) {
		// The array and adapter are rebuilt from scratch for each search result; an empty list
		// yields no suggestions.
		mPhoneOrTaxCodeArrayList = new String[customersObj.size()];
	    for (int i = 0; i < customersObj.size(); i++)
	    	 mPhoneOrTaxCodeArrayList[i] = customersObj.get(i).getPhoneOrTaxCode();

	    // initialize the adapter
	    mArrayAdapter = new ArrayAdapter<String>(CustomerInfoActivity.this,R.layout.auto_complete_item_format, mPhoneOrTaxCodeArrayList);
	    // Setting a new adapter replaces all earlier suggestions.
	    customerPhoneAutoComplete.setAdapter(mArrayAdapter);
	}
	
}
