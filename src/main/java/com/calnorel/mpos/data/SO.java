/*
 * Holds a sales order in memory as one header plus an ordered list of line items. Lines are added,
 * removed, looked up by item code and edited by index. VAT rate and customer are read and written
 * through the header. getXMLDetails serializes the lines into a single line element of item
 * attributes, and the amount methods derive subtotal, VAT and total from the same list.
 */
package com.calnorel.mpos.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

public class SO implements Serializable {
	private static final long serialVersionUID = 1L;
	private SOHeader header;
	private ArrayList<SODetails> details;
	
	/**
	 * Starting with a fresh header and an empty list means the delegating getters and the loops
	 * work without null checks, unless null is later passed to a setter.
	 */
	public SO() {
		setHeader(new SOHeader());
		setDetails(new ArrayList<SODetails>());
	}
	
	public SOHeader getHeader() {
		return header;
	}

	public void setHeader(SOHeader header) {
		this.header = header;
	}

	public ArrayList<SODetails> getDetails() {
		return details;
	}

	public void setDetails(ArrayList<SODetails> details) {
		this.details = details;
	}

	public float getVATRate() {
		return header.getVATRate();
	}
	
	public void setVATRate(float rate) {
		header.setVATRate(rate);
	}
	
	public Customer getCustomer() {
		return header.getCustomer();
	}
	
	public void setCustomer(Customer customer) {
		header.setCustomer(customer);
	}
	
	// Escapes a value for use inside an XML attribute; null is written as "null".
	private static String escapeAttribute(Object value) {
		return String.valueOf(value).replace("&", "&#38;").replace("<", "&#60;").replace(">", "&#62;").replace("\"", "&#34;").replace("\'","&#39;");
	}
	
	/**
	 * With no lines the result is just the empty line element. Prices use Locale.ENGLISH with %f,
	 * so 1500000.0 becomes 1500000.000000, with a dot and six decimals whatever the device locale.
	 * Item code and IMEI go through escapeAttribute, while the item name is escaped inline, so a
	 * null name throws instead of writing "null".
	 */
	public String getXMLDetails() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("<line>");
		
		// With the default empty shop code this gives "010". With shop code "S1" it gives "S1010".
		// The value is not escaped.
		String warehosueCode = getHeader().getShopCode() + "010";
		for(SODetails soDetail : details) {
			String itemName = soDetail.getItemName().replace("&", "&#38;").replace("<", "&#60;").replace(">", "&#62;").replace("\"", "&#34;").replace("\'","&#39;");
			sb.append("<item " +
					  "U_ItmCod=\"" + escapeAttribute(soDetail.getItemCode()) + "\" " +
					  "U_Imei=\"" + escapeAttribute(soDetail.getImei()) + "\" " +
					  "U_Quantity=\"" + soDetail.getQuantity() + "\" " +
					  "U_PriceBT=\"" + String.format(Locale.ENGLISH, "%f", soDetail.getPriceBeforeTax()) + "\" " +
					  "U_Price=\"" + String.format(Locale.ENGLISH, "%f", soDetail.getPrice()) + "\" " +
					  "U_WhsCod=\"" + warehosueCode + "\" " +
					  "U_ItmName=\"" + itemName + "\" />");
		}
		sb.append("</line>");
		
		return sb.toString();
	}
	
	public void addItemDetails(SODetails item) {
		details.add(item);
	}
	
	public void removeItemDetails(SODetails item) {
		details.remove(item);
	}
	
	public void removeItemDetails(int index) {
		details.remove(index);
	}
	
	/**
	 * Only the first line with an equal code is returned, so duplicates after it are never found.
	 * It returns null when nothing matches, and a line whose code is null throws.
	 */
	public SODetails findItemDetails(String itemCode) {
		for(SODetails item : details) {
			if (item.getItemCode().compareTo(itemCode) == 0) {
				return item;
			}
		}
		return null;
	}
	
	/**
	 * An index outside the list throws IndexOutOfBoundsException. The null check only skips null
	 * entries.
	 */
	public void updateItemImei(int index, String imei) {
		SODetails item = details.get(index);
		if (item != null) {
			item.setImei(imei);
		}
	}
	
	public void updateItemQuantity(int index, int quantity) {
		SODetails item = details.get(index);
		if (item != null) {
			item.setQuantity(quantity);
		}
	}
	
	public void updateItemQuantity(String itemCode,int quantity){
		SODetails item = findItemDetails(itemCode);
		if(item != null){
			item.setQuantity(quantity);
		}
	}
	
	public double getSOAmount() {
		double amount = 0;
		
		for(SODetails item : details) 
			amount += item.getQuantity() * item.getPrice();
		
		return amount;
	}
	
	public double getSOVATAmount() {
		return getSOAmount() * getVATRate();
	}
	
	public double getTotalAmount() {
		return getSOAmount() + getSOVATAmount();
	}
}
