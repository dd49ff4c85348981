/*
 * Keeps the signed-in user's session in the private MPOS_CONFIG shared preferences and signs users
 * in against the remote service. login encrypts the password with encryptPassword, sends it
 * through MPOSService.login, and maps the WCF_LoginResult object onto UserInfo with Gson. It then
 * writes the id, names and encrypted password to the preferences, which the static getters read
 * back, giving 0 or an empty string for keys never written or removed by logout. loginStockManager
 * sends the same request without touching the stored session.
 */
package com.calnorel.mpos.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Serializable;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class Authentication {

	/**
	 * Key text passed to encryptPassword by both login methods; changing it changes every
	 * encrypted password sent and stored.
	 */
	public final static String HASH_PASSWORD_KEY = "YOUR_PASSWORD_KEY";

	/**
	 * Gson fills these fields by matching JSON member names to the field names exactly, so the
	 * capitalized names must match the service's keys; an absent member leaves its field null, or
	 * 0 for ID.
	 */
	public static class UserInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		private String AvatarImageLink;
		private Double CashAccount;
		private String CompanyCode;
		private String CompanyCodeB1;
		private String CompanyName;
		private String EmployeeName;
		private int ID;
		private String JobTitle;
		private String ShopCode;
		private String ShopName;
		private String UserName;

		public String getAvatarImageLink() {
			return AvatarImageLink;
		}

		public void setAvatarImageLink(String avatarImageLink) {
			AvatarImageLink = avatarImageLink;
		}

		public Double getCashAccount() {
			return CashAccount;
		}

		public void setCashAccount(Double cashAccount) {
			CashAccount = cashAccount;
		}

		public String getCompanyCode() {
			return CompanyCode;
		}

		public void setCompanyCode(String companyCode) {
			CompanyCode = companyCode;
		}

		public String getCompanyCodeB1() {
			return CompanyCodeB1;
		}

		public void setCompanyCodeB1(String companyCodeB1) {
			CompanyCodeB1 = companyCodeB1;
		}

		public String getCompanyName() {
			return CompanyName;
		}

		public void setCompanyName(String companyName) {
			CompanyName = companyName;
		}

		public String getEmployeeName() {
			return EmployeeName;
		}

		public void setEmployeeName(String employeeName) {
			EmployeeName = employeeName;
		}

		public int getID() {
			return ID;
		}

		public void setID(int iD) {
			ID = iD;
		}

		public String getJobTitle() {
			return JobTitle;
		}

		public void setJobTitle(String jobTitle) {
			JobTitle = jobTitle;
		}

		public String getShopCode() {
			return ShopCode;
		}

		public void setShopCode(String shopCode) {
			ShopCode = shopCode;
		}

		public String getShopName() {
			return ShopName;
		}

		public void setShopName(String shopName) {
			ShopName = shopName;
		}

		public String getUserName() {
			return UserName;
		}

		public void setUserName(String userName) {
			UserName = userName;
		}

	}

	/**
	 * Any positive stored UID counts as signed in; with no UID key getInt falls back to 0, so this
	 * is false before the first login, after logout, and when the service returned an ID of 0.
	 */
	public static boolean isAuthenticated(Context context) {
		SharedPreferences settings = context.getSharedPreferences("MPOS_CONFIG",
				Context.MODE_PRIVATE);
		int uid = settings.getInt("UID", 0);
		return uid > 0;
	}

	public static int getUserId(Context context) {
		SharedPreferences settings = context.getSharedPreferences("MPOS_CONFIG",
				Context.MODE_PRIVATE);
		int uid = settings.getInt("UID", 0);
		return uid;
	}
	
	public static String getUserName(Context context) {
		SharedPreferences settings = context.getSharedPreferences("MPOS_CONFIG", Context.MODE_PRIVATE);
		String usr=  settings.getString("USR", "");
		return usr;
	}

	
	/**
	 * Returns the Base64 text from encryptPassword, not the typed password, since that is what
	 * login stores under PWD.
	 */
	public static String getPassword(Context context) {
		SharedPreferences settings = context.getSharedPreferences("MPOS_CONFIG", Context.MODE_PRIVATE);
		String pwd=  settings.getString("PWD", "");
		return pwd;
	}
	
	public static String getEmployeeName(Context context) {
		SharedPreferences settings = context.getSharedPreferences("MPOS_CONFIG", Context.MODE_PRIVATE);
		String employeeName=  settings.getString("EMP_NAME", "");
		return employeeName;
	}

	public static String getShopName(Context context) {
		SharedPreferences settings = context.getSharedPreferences("MPOS_CONFIG", Context.MODE_PRIVATE);
		String shopName=  settings.getString("SHOP_NAME", "");
		return shopName;
	}
	
	
	public static String getJobTitle(Context context) {
		SharedPreferences settings = context.getSharedPreferences("MPOS_CONFIG", Context.MODE_PRIVATE);
		String jobTitle=  settings.getString("JOB_TITLE", "");
		return jobTitle;
	}

	/**
	 * Clears the stored session first, so a failed or rejected sign-in leaves the user signed out;
	 * returns null when WCF_LoginResult is absent or JSON null, and lets network and JSON errors
	 * reach the caller.
	 */
	public static UserInfo login(Context context, String username,
			String password) throws IllegalStateException, IOException,
			JSONException {
		logout(context);
		String p = encryptPassword(password, HASH_PASSWORD_KEY);
		String webservicesResult = MPOSService.login(username, p);
		JSONObject rootObject = new JSONObject(webservicesResult);
		UserInfo user = null;
		if (!rootObject.isNull("WCF_LoginResult")) {
			Gson gson = new Gson();
			JSONObject jsonObject = rootObject
					.getJSONObject("WCF_LoginResult");
			user = gson.fromJson(jsonObject.toString(), UserInfo.class);
			SharedPreferences settings = context.getSharedPreferences("MPOS_CONFIG", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("UID", user.getID());
			editor.putString("USR", username);
			editor.putString("PWD", p);
			editor.putString("JOB_TITLE", user.getJobTitle());
			editor.putString("EMP_NAME", user.getEmployeeName());
			editor.putString("SHOP_NAME", user.getShopName());
			// commit writes synchronously, so the getters see the new values as soon as login
			// returns.
			editor.commit();
		}
		return user;
	}
	
	/**
	 * Checks credentials with the same request as login but neither clears nor writes the stored
	 * session, so the signed-in user is kept.
	 */
	public static UserInfo loginStockManager(Context context, String username,
			String password) throws IllegalStateException, IOException,
			JSONException {
		String p = encryptPassword(password, HASH_PASSWORD_KEY);
		String webservicesResult = MPOSService.login(username, p);
		JSONObject rootObject = new JSONObject(webservicesResult);
		UserInfo user = null;
		if (!rootObject.isNull("WCF_LoginResult")) {
			Gson gson = new Gson();
			JSONObject jsonObject = rootObject
					.getJSONObject("WCF_LoginResult");
			user = gson.fromJson(jsonObject.toString(), UserInfo.class);
		}
		return user;
	}
	
	/**
	 * USR and JOB_TITLE are not removed, so getUserName and getJobTitle still return the last
	 * stored values afterwards.
	 */
	public static void logout(Context context) {
		SharedPreferences settings = context.getSharedPreferences("MPOS_CONFIG", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("UID");
		editor.remove("PWD");
		editor.remove("EMP_NAME");
		editor.remove("SHOP_NAME");
		editor.commit();
	}
	
	@SuppressLint("TrulyRandom")
	public static String encryptPassword(String stringToEncrypt, String encryptKey) {
		try {
			MessageDigest md = null;
			md = MessageDigest.getInstance("MD5");
			// MD5 of the key's UTF-16LE bytes gives a 16-byte digest, used directly as the DESede
			// key material.
			byte[] digestOfPassword = md.digest(encryptKey.getBytes("utf-16le"));
			SecretKey secret = new SecretKeySpec(digestOfPassword, "DESede");
			Cipher cipher = Cipher.getInstance("DESede");
			cipher.init(Cipher.ENCRYPT_MODE, secret);
			// UTF-16LE uses two bytes per character, so "ab" becomes four bytes before encryption.
			byte[] plainTextBytes = stringToEncrypt.getBytes("utf-16le");
			byte[] buf = cipher.doFinal(plainTextBytes);
			return Base64.encodeToString(buf, Base64.NO_WRAP);
		} catch (Exception ex) {
			// Any failure is logged and becomes an empty string, which login then sends and stores
			// like a real result.
			Log.e("encryptPassword", String.valueOf(ex.getMessage()));
			return "";
		}
	}
}
