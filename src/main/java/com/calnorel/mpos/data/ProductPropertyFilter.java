package com.calnorel.mpos.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One group of filter choices, such as brands or price ranges, for a product type.
 */
public class ProductPropertyFilter implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private ArrayList<ProductAttribute> list;

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<ProductAttribute> getList() {
		return list;
	}

	public void setList(ArrayList<ProductAttribute> list) {
		this.list = list;
	}
}
