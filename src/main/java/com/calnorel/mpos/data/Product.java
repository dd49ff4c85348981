/*
 * Serializable aggregate of one ProductHeader with its related header lists, attribute groups,
 * variants and a ProductCompare. The constructor fills every field with an empty object or list,
 * so no getter returns null until a setter stores null. Getters return the stored lists
 * themselves, so changes made through them alter this Product.
 */
package com.calnorel.mpos.data;

import java.io.Serializable;
import java.util.ArrayList;

public class Product implements Serializable {

	/**
	 * Fixed at 1 so that serialized Products stay readable after compatible class changes.
	 * Changing it makes earlier serialized data fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	private ProductHeader header ;
    private ArrayList<ProductAttributeGroup> attributeGroups;
    private ArrayList<ProductHeader> crossSale; 
    private ArrayList<ProductHeader> upSale; 
    private ArrayList<ProductHeader> accessories; 
    private ArrayList<ProductVariant> variant; 
    private ProductCompare compare;
    private ArrayList<ProductHeader> segment;
    private ArrayList<ProductHeader> services;
    /**
     * Constructor
     */
    public Product(){
    	header = new ProductHeader();
        // Calling the setters here has the same effect as the direct assignments around them,
        // because each setter only stores its argument.
        setServices(new ArrayList<ProductHeader>());
        attributeGroups = new ArrayList<ProductAttributeGroup>(); 
        crossSale = new ArrayList<ProductHeader>(); 
        setSegment(new ArrayList<ProductHeader>());
        upSale = new ArrayList<ProductHeader>(); 
        accessories = new ArrayList<ProductHeader>(); 
        variant = new ArrayList<ProductVariant>(); 
        // The new ProductCompare has no lists of its own, so its getters return null until they
        // are set.
        setCompare(new ProductCompare());
    }
    
    public ProductHeader getHeader() {
		return header;
	}

	public void setHeader(ProductHeader header) {
		this.header = header;
	}

	public ArrayList<ProductAttributeGroup> getAttributeGroups() {
		return attributeGroups;
	}

	public void setAttributeGroups(ArrayList<ProductAttributeGroup> attributeGroups) {
		this.attributeGroups = attributeGroups;
	}

	public ArrayList<ProductHeader> getCrossSale() {
		return crossSale;
	}

	public void setCrossSale(ArrayList<ProductHeader> crossSale) {
		this.crossSale = crossSale;
	}

	public ArrayList<ProductHeader> getUpSale() {
		return upSale;
	}

	public void setUpSale(ArrayList<ProductHeader> upSale) {
		this.upSale = upSale;
	}

	public ArrayList<ProductHeader> getAccessories() {
		return accessories;
	}

	public void setAccessories(ArrayList<ProductHeader> accessories) {
		this.accessories = accessories;
	}

	public ArrayList<ProductVariant> getVariant() {
		return variant;
	}

	public void setVariant(ArrayList<ProductVariant> variant) {
		this.variant = variant;
	}

	public ProductCompare getCompare() {
		return compare;
	}

	public void setCompare(ProductCompare compare) {
		this.compare = compare;
	}

	public ArrayList<ProductHeader> getSegment() {
		return segment;
	}

	public void setSegment(ArrayList<ProductHeader> segment) {
		this.segment = segment;
	}

	public ArrayList<ProductHeader> getServices() {
		return services;
	}

	public void setServices(ArrayList<ProductHeader> services) {
		this.services = services;
	}

	
}
