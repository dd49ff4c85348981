/*
 * Serializable pair of lists used to compare a product: key selling points and basic information
 * entries. No constructor fills them, so both getters return null until the matching setter is
 * called.
 */
package com.calnorel.mpos.data;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductCompare implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private ArrayList<ProductKeySellingPoint> keySellingPoint;  
	private ArrayList<ProductBasicInformation> basicInformation; 
	public ArrayList<ProductKeySellingPoint> getKeySellingPoint() {
		return keySellingPoint;
	}
	public void setKeySellingPoint(ArrayList<ProductKeySellingPoint> keySellingPoint) {
		this.keySellingPoint = keySellingPoint;
	}
	public ArrayList<ProductBasicInformation> getBasicInformation() {
		return basicInformation;
	}
	public void setBasicInformation(
			ArrayList<ProductBasicInformation> basicInformation) {
		this.basicInformation = basicInformation;
	}	 
}
