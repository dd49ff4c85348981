/*
 * Holds the header fields of a sales order. The constructor gives empty strings to shop code, user
 * code, individual and note, the construction time as creation date, a VAT rate of 0.1, status 1
 * and a new Customer. docType, stockManager, docStatus and userName stay null, and docEntry and
 * soPOS stay 0, until set. SO reads the VAT rate, customer and shop code through this object.
 */
package com.calnorel.mpos.data;

import java.io.Serializable;
import java.util.Date;

public class SOHeader implements Serializable {
	private static final long serialVersionUID = 1L;
	private int docEntry;
	private Customer customer;
	private float VATRate;
	private Date creationDate;
	private String individual;
	private String userName;
	private int status;
	private String note;
	private String docType;
	private String shopCode;
	private String userCode;
	private String stockManager;
	private String docStatus;
	private int soPOS;
	
	/**
	 * The customer field is assigned twice. The instance passed to setCustomer at the end is the
	 * one kept.
	 */
	public SOHeader() {
		setShopCode("");
		setUserCode("");
		customer = new Customer();
		// Records when this header object was built, not when the order is sent.
		creationDate = new Date();
		// SO.getSOVATAmount multiplies the line subtotal by this rate, so a new order carries 10%
		// VAT until the rate is changed.
		setVATRate(0.1f);
		setStatus(1);
		setIndividual("");
		setNote("");
		setCustomer(new Customer());
	}

	public void setShopCode(String shopCode) {
		this.shopCode = shopCode;
	}
	
	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public float getVATRate() {
		return VATRate;
	}

	public void setVATRate(float vATRate) {
		VATRate = vATRate;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public String getIndividual() {
		return individual;
	}

	public void setIndividual(String individual) {
		this.individual = individual;
	}

	public String getShopCode() {
		return shopCode;
	}
	
	public String getDocType() {
		return docType;
	}

	public void setDocType(String docType) {
		this.docType = docType;
	}

	public int getDocEntry() {
		return docEntry;
	}

	public void setDocEntry(int docEntry) {
		this.docEntry = docEntry;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getStockManager() {
		return stockManager;
	}

	public void setStockManager(String stockManager) {
		this.stockManager = stockManager;
	}
	
	public String getDocStatus() {
		return docStatus;
	}

	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}

	public int getSoPOS() {
		return soPOS;
	}

	public void setSoPOS(int soPOS) {
		this.soPOS = soPOS;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
