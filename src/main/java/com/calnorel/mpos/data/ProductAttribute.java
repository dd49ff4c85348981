package com.calnorel.mpos.data;

import java.io.Serializable;

/**
 * A name and value pair: a product attribute, or a filter choice whose value is its id. Gson fills the fields by name.
 */
public class ProductAttribute implements Serializable {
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
