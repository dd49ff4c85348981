/*
 * Exposes one method to JavaScript in a WebView that shows a short toast of "No." followed by the
 * value passed.
 */
package com.calnorel.mpos;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class WebAppInterface {
	Context mContext;

	WebAppInterface(Context c) {
		mContext = c;
	}

	@JavascriptInterface
	public void viewProductCode(String value) {
		Toast.makeText(mContext, "No."+value, Toast.LENGTH_SHORT).show();
	}
}
