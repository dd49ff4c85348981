/*
 * Holds one sale-history row as filled by ProductRepository.getProductSaleHistory, with field
 * names mirroring the JSON keys it reads; it is a Serializable bean with no logic.
 */
package com.calnorel.mpos.data;

import java.io.Serializable;
import java.util.Date;

public class ProductSaleHistory implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String CardName;
	/**
	 * Set from the U_CrDate string after Converter.jsonDateToDate turns it into a Date; the getter
	 * returns the stored Date instance itself.
	 */
	private Date U_CrDate;
	private String U_EplCod;
	private String U_ItmName;
	private double U_Price;
	private int U_Quantity;
	private String U_ShpCod;
	
	
	public String getCardName() {
		return CardName;
	}
	public void setCardName(String cardName) {
		CardName = cardName;
	}
	public Date getU_CrDate() {
		return U_CrDate;
	}
	public void setU_CrDate(Date u_CrDate) {
		U_CrDate = u_CrDate;
	}
	public String getU_EplCod() {
		return U_EplCod;
	}
	public void setU_EplCod(String u_EplCod) {
		U_EplCod = u_EplCod;
	}
	public String getU_ItmName() {
		return U_ItmName;
	}
	public void setU_ItmName(String u_ItmName) {
		U_ItmName = u_ItmName;
	}
	public double getU_Price() {
		return U_Price;
	}
	public void setU_Price(double u_Price) {
		U_Price = u_Price;
	}
	public int getU_Quantity() {
		return U_Quantity;
	}
	public void setU_Quantity(int u_Quantity) {
		U_Quantity = u_Quantity;
	}
	public String getU_ShpCod() {
		return U_ShpCod;
	}
	public void setU_ShpCod(String u_ShpCod) {
		U_ShpCod = u_ShpCod;
	}
	
	
}
