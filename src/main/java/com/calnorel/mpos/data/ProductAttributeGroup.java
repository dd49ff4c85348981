package com.calnorel.mpos.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A named group of product attributes, filled one attribute at a time.
 */
public class ProductAttributeGroup implements Serializable {
	private static final long serialVersionUID = 1L;

	private String groupName;
	private ArrayList<ProductAttribute> attributes = new ArrayList<ProductAttribute>();

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public ArrayList<ProductAttribute> getAttributes() {
		return attributes;
	}

	public void addAttribute(ProductAttribute attribute) {
		attributes.add(attribute);
	}
}
