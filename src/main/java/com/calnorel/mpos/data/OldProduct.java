package com.calnorel.mpos.data;

import java.io.Serializable;

/**
 * A used product on sale in a shop. Gson fills the fields by name. OldPrice, the price of the
 * product new, is null when there is none to compare with.
 */
public class OldProduct implements Serializable {
	private static final long serialVersionUID = 1L;

	private String Sku;
	private String Name;
	private Double Price;
	private Double OldPrice;
	private String IconUrl;
	private String UrlLabelPicture;
	private String HightlightsDes;
	private String StatusDescription;
	private int BrandID;
	private int TypeID;
	private String ManSerNum;

	public String getSku() {
		return Sku;
	}

	public String getName() {
		return Name;
	}

	public Double getPrice() {
		return Price;
	}

	public Double getOldPrice() {
		return OldPrice;
	}

	public String getIconUrl() {
		return IconUrl;
	}

	public String getUrlLabelPicture() {
		return UrlLabelPicture;
	}

	public String getHightlightsDes() {
		return HightlightsDes;
	}

	public String getStatusDescription() {
		return StatusDescription;
	}

	public int getBrandID() {
		return BrandID;
	}

	public int getTypeID() {
		return TypeID;
	}

	public String getManSerNum() {
		return ManSerNum;
	}
}
