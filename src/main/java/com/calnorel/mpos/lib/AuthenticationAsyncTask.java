/*
 * Runs Authentication.login off the main thread and reports the outcome to the Context that
 * started it. A timer schedules a TaskKiller after one minute; if the task ends cancelled, the
 * callback gets a null user and a TimeoutException.
 */
package com.calnorel.mpos.lib;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;

public class AuthenticationAsyncTask extends AsyncTask<Map<String, String>, Void, Authentication.UserInfo> {

	Context mContext = null;
	Exception mException = null;

	AuthenticationInterface mAuthenticationCallBack = null;

	public interface AuthenticationInterface {
		public void onAuthenticate(Authentication.UserInfo userInfo,
				Exception ex);
	}
	
	/**
	 * Creates the task; the context must implement AuthenticationInterface.
	 * 
	 * @param context
	 */
	public AuthenticationAsyncTask(Context context) {
		super();
		mContext = context;
		// Throws ClassCastException at construction if the context does not implement the
		// callback.
		mAuthenticationCallBack = (AuthenticationInterface) context;
	}

	@Override
	protected Authentication.UserInfo doInBackground(Map<String, String>... params) {

		// Call timeout
		Timer timer = new Timer();
		timer.schedule(new TaskKiller(this), 60000); // 1 mins for timeout

		// params[0] must hold both keys; a missing one makes toString throw NullPointerException,
		// which no catch below handles.
		String username = params[0].get("username").toString();
		String password = params[0].get("password").toString();

		Authentication.UserInfo result = null;
		// Caught exceptions go to mException with result left null, so onPostExecute reports null
		// plus the cause.
		try {
			result = Authentication.login(mContext, username, password);
		} catch (IllegalStateException e) {
			mException = e;
			e.printStackTrace();
			Log.e("AuthenticationAsyncTask", String.valueOf(e.getMessage()));
		} catch (IOException e) {
			mException = e;
			e.printStackTrace();
			Log.e("AuthenticationAsyncTask", String.valueOf(e.getMessage()));
		} catch (JSONException e) {
			mException = e;
			e.printStackTrace();
			Log.e("AuthenticationAsyncTask", String.valueOf(e.getMessage()));
		}

		// Cancel timeout
		timer.cancel();

		return result;
	}
	
	/**
	 * AsyncTask calls this instead of onPostExecute once cancelled, so any cancellation reaches
	 * the callback as a timeout.
	 */
	@Override
	protected void onCancelled() {
		if (mAuthenticationCallBack != null) {
			mException = new TimeoutException();
			mAuthenticationCallBack.onAuthenticate(null, mException);
		}
	}

	@Override
	protected void onPostExecute(Authentication.UserInfo result) {
		if (mAuthenticationCallBack != null) {
			mAuthenticationCallBack.onAuthenticate(result, mException);
		}
	}

}
