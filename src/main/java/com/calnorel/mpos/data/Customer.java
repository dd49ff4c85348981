package com.calnorel.mpos.data;

import java.io.Serializable;

/**
 * Gson fills these fields by name from the customer search reply, so each field name matches its
 * JSON key exactly.
 */
public class Customer implements Serializable {
	private static final long serialVersionUID = 1L;

	private String Code;
	private String Name;
	private String Address;
	private String City;
	private String IsPrivate;
	private String PhoneOrTaxCode;

	public String getCode() {
		return Code;
	}

	public void setCode(String code) {
		Code = code;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		City = city;
	}

	public String getIsPrivate() {
		return IsPrivate;
	}

	public void setIsPrivate(String isPrivate) {
		IsPrivate = isPrivate;
	}

	public String getPhoneOrTaxCode() {
		return PhoneOrTaxCode;
	}

	public void setPhoneOrTaxCode(String phoneOrTaxCode) {
		PhoneOrTaxCode = phoneOrTaxCode;
	}
}
