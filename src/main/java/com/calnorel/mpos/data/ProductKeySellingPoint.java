package com.calnorel.mpos.data;

/**
 * One key selling point of the compare data, by name and value.
 */
public class ProductKeySellingPoint extends ProductAttribute {
	private static final long serialVersionUID = 1L;
}
