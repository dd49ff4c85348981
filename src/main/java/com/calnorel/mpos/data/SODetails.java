package com.calnorel.mpos.data;

import java.io.Serializable;

/**
 * One order line. The IMEI starts empty and the serial flag "N", because the screens compare both
 * without a null check.
 */
public class SODetails implements Serializable {
	private static final long serialVersionUID = 1L;

	private String itemCode;
	private String itemName;
	private String imei = "";
	private int quantity;
	private double price;
	private double priceBeforeTax;
	private String manSerNum = "N";
	private int brandID;
	private int typeID;

	public String getItemCode() {
		return itemCode;
	}

	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getPriceBeforeTax() {
		return priceBeforeTax;
	}

	public void setPriceBeforeTax(double priceBeforeTax) {
		this.priceBeforeTax = priceBeforeTax;
	}

	public String getManSerNum() {
		return manSerNum;
	}

	public void setManSerNum(String manSerNum) {
		this.manSerNum = manSerNum;
	}

	public int getBrandID() {
		return brandID;
	}

	public void setBrandID(int brandID) {
		this.brandID = brandID;
	}

	public int getTypeID() {
		return typeID;
	}

	public void setTypeID(int typeID) {
		this.typeID = typeID;
	}
}
