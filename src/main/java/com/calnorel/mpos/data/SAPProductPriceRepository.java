/*
 * Asks MPOSService for one item's prices at a shop and maps the first element of the result array
 * to SAPProductPrices. Unlike the report lookup, I/O and JSON errors propagate to the caller.
 */
package com.calnorel.mpos.data;

import com.calnorel.mpos.lib.MPOSService;
import com.google.gson.Gson;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SAPProductPriceRepository {

	/**
	 * Returns null when the result key is missing or null, or when the array is empty. Elements
	 * after index 0 are ignored.
	 */
	public static SAPProductPrices getSAPProductPrices(String itemCode, String shopCode) throws IllegalStateException, IOException, JSONException {
		String json = MPOSService.getSAPProductPrices(itemCode, shopCode);
		Gson gson = new Gson();

		JSONObject responseJSONObject = new JSONObject(json);

		if (!responseJSONObject.isNull("getSAPProductPricesResult")) {
			JSONArray jsonArray = responseJSONObject.getJSONArray("getSAPProductPricesResult");
			if (jsonArray.length() > 0) {
				SAPProductPrices object = gson.fromJson(jsonArray.getString(0), SAPProductPrices.class);
				return object;

			}
		}
		return null;
	}
}
