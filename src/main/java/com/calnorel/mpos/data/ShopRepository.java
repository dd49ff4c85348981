/*
 * Fetches the current shop's record as JSON text from MPOSService and maps the first entry of its
 * "GetShopInfoResult" array into a Shop. Shop is a serializable bean that Gson fills from that
 * JSON, so its field names must match the server's keys. Network and parse errors are not caught
 * here; they propagate to the caller.
 */
package com.calnorel.mpos.data;

import com.calnorel.mpos.lib.MPOSService;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopRepository {
    /**
     * Gson sets these private fields by reflection under their declared names, so renaming a field
     * such as ShopCode stops its JSON key from being read.
     */
    public static class Shop implements Serializable {
        private static final long serialVersionUID = 1L;

        private int ID;
        private String IPMax;
        private String IPMin;
        private String IPPublic;
        private String IPRange;
        private String Region;
        private String ShopName;
        private String ShopCode;
        private String Address;

        public int getID() {
            return ID;
        }

        public void setID(int iD) {
            ID = iD;
        }

        public String getIPMax() {
            return IPMax;
        }

        public void setIPMax(String iPMax) {
            IPMax = iPMax;
        }

        public String getIPMin() {
            return IPMin;
        }

        public void setIPMin(String iPMin) {
            IPMin = iPMin;
        }

        public String getIPPublic() {
            return IPPublic;
        }

        public void setIPPublic(String iPPublic) {
            IPPublic = iPPublic;
        }

        public String getIPRange() {
            return IPRange;
        }

        public void setIPRange(String iPRange) {
            IPRange = iPRange;
        }

        public String getRegion() {
            return Region;
        }

        public void setRegion(String region) {
            Region = region;
        }

        public String getShopName() {
            return ShopName;
        }

        public void setShopName(String shopName) {
            ShopName = shopName;
        }

        public String getShopCode() {
            return ShopCode;
        }

        public void setShopCode(String shopCode) {
            ShopCode = shopCode;
        }

        public String getAddress() {
            return Address;
        }

        public void setAddress(String address) {
            Address = address;
        }
    }

    /**
     * Returns null when the result key is missing, holds JSON null, or holds an empty array.
     * IOException, JSONException and IllegalStateException propagate to the caller.
     */
    public static Shop getShopInfo() throws IllegalStateException, IOException, JSONException {
        Shop result = null;

        String jsonShopInfo = MPOSService.getShopInfo();

        Gson gson = new Gson();
        JSONObject root = new JSONObject(jsonShopInfo);

        if(!root.isNull("GetShopInfoResult")) {
            JSONArray jsonShopInfoArray = root.getJSONArray("GetShopInfoResult");

            // Only element 0 is used and any further entries are ignored; getString turns that
            // element back into JSON text for Gson.
            if(jsonShopInfoArray.length() > 0) {
                result = gson.fromJson(jsonShopInfoArray.getString(0), Shop.class);
            }
        }

        return result;
    }
}
