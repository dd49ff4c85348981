/*
 * Serializable record of an item code, a distNumber and a creation date, with plain getters and
 * setters.
 */
package com.calnorel.mpos.data;

import java.io.Serializable;
import java.util.Date;

public class ProductImei implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String itemCode;
    private String distNumber;
    private Date createDate;
    
    public String getItemCode() {
		return itemCode;
	}
	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}
	public String getDistNumber() {
		return distNumber;
	}
	public void setDistNumber(String distNumber) {
		this.distNumber = distNumber;
	}
	public Date getCreateDate() {
		return createDate;
	}
	/**
	 * The Date is stored and returned by reference, so changing that object elsewhere also changes
	 * this record.
	 */
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
}
