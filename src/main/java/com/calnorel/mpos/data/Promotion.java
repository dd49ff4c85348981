/*
 * Holds one promotion entry as a Serializable bean with a getter and setter per field and no
 * logic. Each field is named and capitalized like a key of the sample record below. Because of
 * that, name-based mapping such as Gson's default lines the fields up with the JSON one to one.
 * Renaming a field would break that match for its key.
 */
package com.calnorel.mpos.data;

import java.io.Serializable;

public class Promotion implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/*[{"ItemCode":"118604","GroupPromotions":"R","PromotionCode":"PMT0000000035",
	"PromotionName":"Mua áo trong dịp cuối năm","ItemPromotionCode":"KV0001",
	"DiscountPrice":10000,"ItemPromotionName":"KV",
	"Quantity":2,"OtherProduct":"O","OtherProductCode":"122083",
	"OtherProductName":"ÁO LẠNH ĐÔNG 510",
	"OtherProductQuantity":0,"ISVoucher":"","IsPrice":"P"},*/
	
	private String ItemCode;
	private String GroupPromotions;
	private String PromotionCode;
	private String PromotionName;
	private String ItemPromotionCode;
	/**
	 * DiscountPrice, Quantity and OtherProductQuantity are int, so only whole numbers fit them.
	 */
	private int DiscountPrice;
	private String ItemPromotionName;
	private int Quantity;
	/**
	 * The Other fields are stored independently of ItemCode; nothing here checks that they are
	 * filled together or are consistent with each other.
	 */
	private String OtherProduct;
	private String OtherProductCode;
	private String OtherProductName;
	private int OtherProductQuantity;
	/**
	 * ISVoucher and IsPrice are kept as plain strings rather than booleans and hold whatever code
	 * text the response carries.
	 */
	private String ISVoucher;
	private String IsPrice;
	
	public String getItemCode() {
		return ItemCode;
	}
	public void setItemCode(String itemCode) {
		ItemCode = itemCode;
	}
	public String getGroupPromotions() {
		return GroupPromotions;
	}
	public void setGroupPromotions(String groupPromotions) {
		GroupPromotions = groupPromotions;
	}
	public String getPromotionCode() {
		return PromotionCode;
	}
	public void setPromotionCode(String promotionCode) {
		PromotionCode = promotionCode;
	}
	public String getPromotionName() {
		return PromotionName;
	}
	public void setPromotionName(String promotionName) {
		PromotionName = promotionName;
	}
	public String getItemPromotionCode() {
		return ItemPromotionCode;
	}
	public void setItemPromotionCode(String itemPromotionCode) {
		ItemPromotionCode = itemPromotionCode;
	}
	public int getDiscountPrice() {
		return DiscountPrice;
	}
	public void setDiscountPrice(int discountPrice) {
		DiscountPrice = discountPrice;
	}
	public String getItemPromotionName() {
		return ItemPromotionName;
	}
	public void setItemPromotionName(String itemPromotionName) {
		ItemPromotionName = itemPromotionName;
	}
	public int getQuantity() {
		return Quantity;
	}
	public void setQuantity(int quantity) {
		Quantity = quantity;
	}
	public String getOtherProduct() {
		return OtherProduct;
	}
	public void setOtherProduct(String otherProduct) {
		OtherProduct = otherProduct;
	}
	public String getOtherProductCode() {
		return OtherProductCode;
	}
	public void setOtherProductCode(String otherProductCode) {
		OtherProductCode = otherProductCode;
	}
	public String getOtherProductName() {
		return OtherProductName;
	}
	public void setOtherProductName(String otherProductName) {
		OtherProductName = otherProductName;
	}
	public int getOtherProductQuantity() {
		return OtherProductQuantity;
	}
	public void setOtherProductQuantity(int otherProductQuantity) {
		OtherProductQuantity = otherProductQuantity;
	}
	public String getISVoucher() {
		return ISVoucher;
	}
	/**
	 * The parameter iSVoucher follows the field's leading capitals; the setter assigns it straight
	 * to ISVoucher.
	 */
	public void setISVoucher(String iSVoucher) {
		ISVoucher = iSVoucher;
	}
	public String getIsPrice() {
		return IsPrice;
	}
	public void setIsPrice(String isPrice) {
		IsPrice = isPrice;
	}
	
}
