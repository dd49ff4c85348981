package com.calnorel.mpos.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.calnorel.mpos.data.SODetails;

import java.util.ArrayList;

public class Common {

	public static boolean isNetWorkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Adds quantity to the first line with this item code. Returns false, changing nothing, when
	 * no line has it.
	 */
	public static boolean updateAccessoryQuantity(ArrayList<SODetails> details, String itemCode, int quantity) {
		for (SODetails line : details) {
			if (line.getItemCode().equals(itemCode)) {
				line.setQuantity(line.getQuantity() + quantity);
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes who did what, in which shop and on which screen, to the device log.
	 */
	public static void addActionLog(Context context, String userName, String shopCode, String action, String screen) {
		Log.i("ActionLog", userName + "@" + shopCode + ": " + action + " (" + screen + ")");
	}
}
