package com.calnorel.mpos.data;

import java.io.Serializable;

/**
 * The summary of a product as the catalogue calls return it. Gson fills the fields by name, so
 * each field name matches its JSON key exactly.
 */
public class ProductHeader implements Serializable {
	private static final long serialVersionUID = 1L;

	private String Sku;
	private String Name;
	private double Price;
	private String IconUrl;
	private String UrlLabelPicture;
	private String Promotion;
	private String HightlightsDes;
	private String ManSerNum;
	private boolean IsRecurring;

	public String getSku() {
		return Sku;
	}

	public String getName() {
		return Name;
	}

	public double getPrice() {
		return Price;
	}

	public String getIconUrl() {
		return IconUrl;
	}

	public String getUrlLabelPicture() {
		return UrlLabelPicture;
	}

	public String getPromotion() {
		return Promotion;
	}

	public String getHightlightsDes() {
		return HightlightsDes;
	}

	public String getManSerNum() {
		return ManSerNum;
	}

	public boolean isIsRecurring() {
		return IsRecurring;
	}
}
