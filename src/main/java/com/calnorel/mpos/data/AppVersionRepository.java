/*
 * Fetches the newest app version record for a device type from the service and turns it into an
 * AppVersion. The response text is parsed as a JSON object whose "getLatestAppVersionResult" array
 * supplies the record, and only its first element is read. A missing, null or empty result yields
 * null. Network and parsing failures are not caught here and reach the caller through the declared
 * exceptions.
 */
package com.calnorel.mpos.data;

import com.calnorel.mpos.lib.Converter;
import com.calnorel.mpos.lib.MPOSService;

import java.io.IOException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionRepository {
	
	/********
	 * Get last App version
	 * @return AppVersion
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws JSONException
	 */
	public static AppVersion getLastestAppVersion(String deviceType) throws IllegalStateException, IOException, JSONException{
		
    	String json = MPOSService.getLatestAppVersion(deviceType);
    	
    	AppVersion version = null;
        
        JSONObject root = new JSONObject(json);
        // isNull is true both when the key is absent and when it holds JSON null, so either case
        // falls through to return null.
        if(!root.isNull("getLatestAppVersionResult")){
        	JSONArray jsonAppVersionArray = root.getJSONArray("getLatestAppVersionResult");     

        	if(jsonAppVersionArray.length() > 0 ){
        		JSONObject jsonObj = jsonAppVersionArray.getJSONObject(0);

        		// Each get call throws JSONException when its key is missing, so a half-filled
        		// AppVersion is never returned.
        		int ID = jsonObj.getInt("ID");
        		String Description = jsonObj.getString("Description");
        		String Version = jsonObj.getString("Version");
        		Date ReleaseDate = Converter.jsonDateToDate(jsonObj.getString("ReleaseDate")); 
        		String GooglePlayURL = jsonObj.getString("GooglePlayURL");
 
        		version = new AppVersion();
        		version.setDescription(Description);
        		version.setID(ID);
        		version.setVersion(Version);
        		version.setReleaseDate(ReleaseDate);
        		version.setGooglePlayURL(GooglePlayURL);
        		
        		return version;
        	}
        }
        
        return null;
    } 
}
