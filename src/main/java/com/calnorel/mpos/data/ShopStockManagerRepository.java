/*
 * Loads the stock managers of one shop from MPOSService and parses the JSON array under
 * "getShopStockManagersResult". Gson maps each array element into a ShopStockManager, and the list
 * keeps the server's order. Every exception is caught and printed, so callers get a list rather
 * than an error.
 */
package com.calnorel.mpos.data;

import com.calnorel.mpos.lib.MPOSService;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopStockManagerRepository {
    /**
     * Gson fills these fields by their declared names, so each name must match a JSON key from the
     * service or that value stays null.
     */
    public static class ShopStockManager implements Serializable {
        private static final long serialVersionUID = 1L;

        private String Address;
        private String DisplayName;
        private String Email;
        private String Phone;
        private String UserName;
        private String WarehouseCode;
        private String WarehouseCodeB1;
        private String WarehouseName;

        public String getAddress() {
            return Address;
        }

        public void setAddress(String address) {
            Address = address;
        }

        public String getDisplayName() {
            return DisplayName;
        }

        public void setDisplayName(String displayName) {
            DisplayName = displayName;
        }

        public String getEmail() {
            return Email;
        }

        public void setEmail(String email) {
            Email = email;
        }

        public String getPhone() {
            return Phone;
        }

        public void setPhone(String phone) {
            Phone = phone;
        }

        public String getUserName() {
            return UserName;
        }

        public void setUserName(String userName) {
            UserName = userName;
        }

        public String getWarehouseCode() {
            return WarehouseCode;
        }

        public void setWarehouseCode(String warehouseCode) {
            WarehouseCode = warehouseCode;
        }

        public String getWarehouseCodeB1() {
            return WarehouseCodeB1;
        }

        public void setWarehouseCodeB1(String warehouseCodeB1) {
            WarehouseCodeB1 = warehouseCodeB1;
        }

        public String getWarehouseName() {
            return WarehouseName;
        }

        public void setWarehouseName(String warehouseName) {
            WarehouseName = warehouseName;
        }
    }

    /**
     * Never returns null: it returns an empty list when the key is absent or null, and a partial
     * list when parsing fails midway. For example, if the third element fails, the first two are
     * returned.
     */
    public static ArrayList<ShopStockManager> getShopStockManagers(String shopCode) {
        ArrayList<ShopStockManager> result = new ArrayList<>();

        try {
            String jsonShopStockManagers = MPOSService.getShopStockManagers(shopCode);
            Gson gson = new Gson();
            JSONObject root = new JSONObject(jsonShopStockManagers);

            if(!root.isNull("getShopStockManagersResult")) {
                JSONArray jsonArray = root.getJSONArray("getShopStockManagersResult");

                for(int i = 0; i < jsonArray.length(); i++) {
                    // getString yields the element's JSON text, which Gson parses into a new
                    // ShopStockManager.
                    ShopStockManager object = gson.fromJson(jsonArray.getString(i), ShopStockManager.class);

                    result.add(object);
                }
            }
        }catch(Exception e) {
            // Failures are only printed, so callers cannot tell an empty shop from a failed call.
            e.printStackTrace();
        }

        return result;
    }
}
