/*
 * Runs a customer search for a keyword and maps each element of the "searchCustomersResult" array
 * to a Customer with Gson. Every exception is caught and printed, so callers always get a non-null
 * list.
 */
package com.calnorel.mpos.data;

import com.calnorel.mpos.lib.MPOSService;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerRepository {

	/********
	 * Search customer
	 * @param keyWord
	 */
	public static ArrayList<Customer> searchCustomer(String keyWord){
		
		ArrayList<Customer> customerArray = new ArrayList<Customer>();
		try{
			String jsonCustomer = MPOSService.searchCustomers(keyWord);
			
			Customer obj;
            Gson gson = new Gson();
 
            JSONObject root = new JSONObject(jsonCustomer);
            if(!root.isNull("searchCustomersResult")){
    			JSONArray jsonArray = root.getJSONArray("searchCustomersResult");
    			for( int i = 0 ; i < jsonArray.length() ; i++ ) {	
    				
    				obj = gson.fromJson(jsonArray.getString(i), Customer.class);   				
    				
    				customerArray.add(obj);
    			}
            }			
		}
		catch(Exception e){
			// A failure part-way through the loop keeps the customers already added. A failure
			// before the loop, or a null result key, leaves the list empty.
			e.printStackTrace();
		}
		
		return customerArray;
    }
}
