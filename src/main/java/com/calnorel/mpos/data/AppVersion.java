package com.calnorel.mpos.data;

import java.io.Serializable;
import java.util.Date;

/**
 * The newest app version the service knows for a device type, as AppVersionRepository reads it.
 */
public class AppVersion implements Serializable {
	private static final long serialVersionUID = 1L;

	private int ID;
	private String Description;
	private String Version;
	private Date ReleaseDate;
	private String GooglePlayURL;

	public void setID(int iD) {
		ID = iD;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		Version = version;
	}

	public void setReleaseDate(Date releaseDate) {
		ReleaseDate = releaseDate;
	}

	public String getGooglePlayURL() {
		return GooglePlayURL;
	}

	public void setGooglePlayURL(String googlePlayURL) {
		GooglePlayURL = googlePlayURL;
	}
}
