/*
 * Loads product lists from the service in three ways: fast-sell product headers, old products for
 * a shop and type, and a keyword search over old products. Each method parses the response as a
 * JSON object, reads its "list" array and maps every element with Gson to the target class.
 * Exceptions are caught and printed rather than thrown. Each method therefore always returns a
 * non-null list, which may be empty or may hold only the elements mapped before a failure.
 */
package com.calnorel.mpos.data;

import com.calnorel.mpos.lib.MPOSService;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OldProductRepository {
    /********
     * Get List of Fast sell product
     * @return Array of Product Header
     */
    public static ArrayList<ProductHeader> getListFastSellProduct(){
        ArrayList<ProductHeader> fastSellProductList = new ArrayList<ProductHeader>();
         
        try {
            String json = MPOSService.getFastSellProduct();
            JSONObject root = new JSONObject(json);
            // A null or absent "list" leaves the result empty without raising an error.
            if(!root.isNull("list")){
                JSONArray jsonArray = root.getJSONArray("list");
                
                Gson gson = new Gson();    
                for( int i = 0 ; i < jsonArray.length() ; i++ ){   
                    // Gson matches JSON keys to ProductHeader field names as written, so renamed
                    // fields stop being filled and unknown keys are ignored.
                    ProductHeader prodcutHeaderItem = gson.fromJson(jsonArray.getString(i), ProductHeader.class);
                    fastSellProductList.add(prodcutHeaderItem);
                }
            }
 
        } catch (Exception e) {
            e.printStackTrace();
        }     
        return fastSellProductList;
    }
    
    /********
     * Get list old product
     * @param shop
     * @param type
     * @param skip
     * @param top
     */
    public static ArrayList<OldProduct> getListOldProduct(String shop, String type, String skip, String top){
        ArrayList<OldProduct> oldProductList = new ArrayList<OldProduct>();
         
        try {
            // skip and top are passed through unchanged as strings, so paging values are not
            // checked for being numeric here.
            String json = MPOSService.getListOldProduct(shop, type, skip, top);
            JSONObject root = new JSONObject(json);
            if(!root.isNull("list")){
                JSONArray jsonArray = root.getJSONArray("list");
                
                Gson gson = new Gson();    
                for( int i = 0 ; i < jsonArray.length() ; i++ ){   
                	OldProduct oldProductItem = gson.fromJson(jsonArray.getString(i), OldProduct.class);
                    oldProductList.add(oldProductItem);
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }     
        return oldProductList;
    }
    
    /********
     * Get list search old product
     * @param keyWord
     * @param shop
     * @param type
     * @param skip
     * @param top
     */
    public static ArrayList<OldProduct> getListSearchOldProduct(String keyWord, String shop, String type, String skip, String top){       
    	ArrayList<OldProduct> oldProductList = new ArrayList<OldProduct>();
         
        try {
            // Same parsing as getListOldProduct; the only difference is that the keyword is added
            // to the service call.
            String json = MPOSService.getListSearchOldProduct(keyWord, shop, type, skip, top);
            JSONObject root = new JSONObject(json);
            if(!root.isNull("list")){
                JSONArray jsonArray = root.getJSONArray("list");
                
                Gson gson = new Gson();    
                for( int i = 0 ; i < jsonArray.length() ; i++ ){   
                    OldProduct oldProductItem = gson.fromJson(jsonArray.getString(i), OldProduct.class);
                    oldProductList.add(oldProductItem);
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }     
        return oldProductList;
    }
}
