/*
 * Serializable record of product stock and shop data, held in fields whose names start with a
 * capital letter and exposed through plain getters and setters. Most fields are strings, while SL
 * is an int and Price_BT and Price are doubles. Unset strings stay null, but SL reads as 0 and
 * both prices as 0.0 until set. A stored zero therefore cannot be told apart from a missing value.
 */
package com.calnorel.mpos.data;

import java.io.Serializable;

public class ProductInventory implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String TenNganhHang ;
	private String TenLoaiHang ;
	private String TenNhomHang ;
	private String TenDongHang ;
	private String NhanHang;
	private String MaSP ;
	private String TenSP ;
	private String Vung ;
	private String Tinh ;
	private String MaShop ;
	private String TenShop ;
	private String MaKho ;
	private String TenKho ;
	private int SL ;
	private double Price_BT ;
	private double Price ;
	/**
	 * These are held as strings rather than booleans, so they keep whatever text is stored and
	 * default to null.
	 */
	private String QLSerial ;
	private String IsIphoneIpad ;
	
	public String getTenNganhHang() {
		return TenNganhHang;
	}
	public void setTenNganhHang(String tenNganhHang) {
		// The setter assigns without "this" because the parameter differs from the field only in
		// its first letter. Renaming a parameter to exactly match its field would shadow the field
		// and turn the assignment into a no-op.
		TenNganhHang = tenNganhHang;
	}
	public String getTenLoaiHang() {
		return TenLoaiHang;
	}
	public void setTenLoaiHang(String tenLoaiHang) {
		TenLoaiHang = tenLoaiHang;
	}
	public String getTenNhomHang() {
		return TenNhomHang;
	}
	public void setTenNhomHang(String tenNhomHang) {
		TenNhomHang = tenNhomHang;
	}
	public String getTenDongHang() {
		return TenDongHang;
	}
	public void setTenDongHang(String tenDongHang) {
		TenDongHang = tenDongHang;
	}
	public String getNhanHang() {
		return NhanHang;
	}
	public void setNhanHang(String nhanHang) {
		NhanHang = nhanHang;
	}
	public String getMaSP() {
		return MaSP;
	}
	public void setMaSP(String maSP) {
		MaSP = maSP;
	}
	public String getTenSP() {
		return TenSP;
	}
	public void setTenSP(String tenSP) {
		TenSP = tenSP;
	}
	public String getVung() {
		return Vung;
	}
	public void setVung(String vung) {
		Vung = vung;
	}
	public String getTinh() {
		return Tinh;
	}
	public void setTinh(String tinh) {
		Tinh = tinh;
	}
	public String getMaShop() {
		return MaShop;
	}
	public void setMaShop(String maShop) {
		MaShop = maShop;
	}
	public String getTenShop() {
		return TenShop;
	}
	public void setTenShop(String tenShop) {
		TenShop = tenShop;
	}
	public String getMaKho() {
		return MaKho;
	}
	public void setMaKho(String maKho) {
		MaKho = maKho;
	}
	public String getTenKho() {
		return TenKho;
	}
	public void setTenKho(String tenKho) {
		TenKho = tenKho;
	}
	public int getSL() {
		return SL;
	}
	public void setSL(int sL) {
		SL = sL;
	}
	public double getPrice_BT() {
		return Price_BT;
	}
	public void setPrice_BT(double price_BT) {
		Price_BT = price_BT;
	}
	public double getPrice() {
		return Price;
	}
	public void setPrice(double price) {
		Price = price;
	}
	public String getQLSerial() {
		return QLSerial;
	}
	public void setQLSerial(String qLSerial) {
		QLSerial = qLSerial;
	}
	public String getIsIphoneIpad() {
		return IsIphoneIpad;
	}
	public void setIsIphoneIpad(String isIphoneIpad) {
		IsIphoneIpad = isIphoneIpad;
	}
}
