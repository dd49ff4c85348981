package com.calnorel.mpos.lib;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Converter {

	private static final Pattern JSON_DATE = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");

	/**
	 * Reads the service's "/Date(1470000000000+0700)/" form. The milliseconds are already UTC, so
	 * the zone is not applied. Any other text gives null.
	 */
	public static Date jsonDateToDate(String jsonDate) {
		Matcher matcher = JSON_DATE.matcher(jsonDate == null ? "" : jsonDate.trim());
		if (!matcher.matches()) {
			return null;
		}
		return new Date(Long.parseLong(matcher.group(1)));
	}

	/**
	 * UTF-8 bytes of the text in Base64, on one line.
	 */
	public static String encodeBase64(String text) {
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}
