package com.calnorel.mpos.data;

import java.io.Serializable;

/**
 * One colour of a product, with its own SKU and prices. Gson fills the fields by name.
 */
public class ProductVariant implements Serializable {
	private static final long serialVersionUID = 1L;

	private int ID;
	private String Sku;
	private String ColorName;
	private String ColorValue;
	private double Price;
	private double PriceBeforeTax;

	public int getID() {
		return ID;
	}

	public String getSku() {
		return Sku;
	}

	public String getColorName() {
		return ColorName;
	}

	public String getColorValue() {
		return ColorValue;
	}

	public double getPrice() {
		return Price;
	}

	public double getPriceBeforeTax() {
		return PriceBeforeTax;
	}
}
