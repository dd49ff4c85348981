package com.calnorel.mpos.data;

/**
 * One line of basic information in the compare data, by name and value.
 */
public class ProductBasicInformation extends ProductAttribute {
	private static final long serialVersionUID = 1L;
}
