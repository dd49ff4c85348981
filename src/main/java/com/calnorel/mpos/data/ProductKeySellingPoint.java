package com.calnorel.mpos.data;

import java.io.Serializable;

/**
 * One key selling point of the compare data, by name and value. Gson fills the fields by name.
 */
public class ProductKeySellingPoint implements Serializable {
	private static final long serialVersionUID = 1L;

	private String Name;
	private String Value;

	public String getName() {
		return Name;
	}

	public String getValue() {
		return Value;
	}
}
