/*
 * Wraps the attribute list returned as product-type filters; list stays null until setList is
 * called.
 */
package com.calnorel.mpos.data;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductTypeFilter implements Serializable{

	private static final long serialVersionUID = 1L;

	private ArrayList<ProductAttribute> list;
	
	public ArrayList<ProductAttribute> getList() {
		return list;
	}

	public void setList(ArrayList<ProductAttribute> list) {
		this.list = list;
	}
	
}
