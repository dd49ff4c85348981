/*
 * Fetches a shop's sale-target report from MPOSService, parses the JSON reply and maps each
 * element of its result array to a ReportSaleTarget with Gson. Gson fills the private fields by
 * reflection, matching JSON keys to field names exactly, so renaming a field silently leaves that
 * value at 0 or null. getSaleTarget never throws: on any failure it prints the stack trace and
 * returns the list as built so far.
 */
package com.calnorel.mpos.data;

import com.calnorel.mpos.lib.MPOSService;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportRepository {
	/**
	 * Plain holder filled only through Gson or the setters. Keys in the JSON with no matching
	 * field are ignored, and fields with no matching key keep their default of 0 or null.
	 */
	public static class ReportSaleTarget implements Serializable {
		/**
		 * Changing this value makes instances serialized under the old value unreadable.
		 */
		private static final long serialVersionUID = 1L;
		private float TongThuNhap;	//Tổng thu nhập
		private float TongTienINC_HD;
		private String Ten_NVBH;
		private float PTConLai;
		private int TargetSLMay;
		private float INC_HD_Thuc;
		private float PTDatTarget;
		private int SLMayThucHien;
		private float DS_MTD;
		private String MaNV;
		private float GioCongChuaDuyet;
		private int Xephang;

		public int getXephang() {
			return Xephang;
		}

		public void setXephang(int xephang) {
			Xephang = xephang;
		}

		public float getDS_MTD() {
			return DS_MTD;
		}

		public void setDS_MTD(float dS_MTD) {
			DS_MTD = dS_MTD;
		}

		public float getINC_HD_Thuc() {
			return INC_HD_Thuc;
		}

		public void setINC_HD_Thuc(float iNC_HD_Thuc) {
			INC_HD_Thuc = iNC_HD_Thuc;
		}

		public float getPTConLai() {
			return PTConLai;
		}

		public void setPTConLai(float pTConLai) {
			PTConLai = pTConLai;
		}

		public float getPTDatTarget() {
			return PTDatTarget;
		}

		public void setPTDatTarget(float pTDatTarget) {
			PTDatTarget = pTDatTarget;
		}

		public int getSLMayThucHien() {
			return SLMayThucHien;
		}

		public void setSLMayThucHien(int sLMayThucHien) {
			SLMayThucHien = sLMayThucHien;
		}

		public int getTargetSLMay() {
			return TargetSLMay;
		}

		public void setTargetSLMay(int targetSLMay) {
			TargetSLMay = targetSLMay;
		}

		public String getTen_NVBH() {
			return Ten_NVBH;
		}

		public void setTen_NVBH(String ten_NVBH) {
			Ten_NVBH = ten_NVBH;
		}

		public float getTongThuNhap() {
			return TongThuNhap;
		}

		public void setTongThuNhap(float tongThuNhap) {
			TongThuNhap = tongThuNhap;
		}

		public float getTongTienINC_HD() {
			return TongTienINC_HD;
		}

		public void setTongTienINC_HD(float tongTienINC_HD) {
			TongTienINC_HD = tongTienINC_HD;
		}

		public String getMaNV() {
			return MaNV;
		}

		public void setMaNV(String maNV) {
			MaNV = maNV;
		}

		public float getGioCongChuaDuyet() {
			return GioCongChuaDuyet;
		}

		public void setGioCongChuaDuyet(float gioCongChuaDuyet) {
			GioCongChuaDuyet = gioCongChuaDuyet;
		}
	}
	
	/**
	 * There are three outcomes. If the result key is missing or JSON null, the list comes back
	 * empty. If the array is present, the list holds one entry per element. If an exception is
	 * thrown by the service call, the parse or any element, it is caught and the list keeps only
	 * the entries added before the failure.
	 */
	public static ArrayList<ReportSaleTarget> getSaleTarget(String shopCode) {
		ArrayList<ReportSaleTarget> saleTargetArray = new ArrayList<ReportSaleTarget>();
		try {
			String jsonSaleTarget = MPOSService.getSaleTarget_V2(shopCode);
			Gson gson = new Gson();
			JSONObject responseJSONObject = new JSONObject(jsonSaleTarget);

			// isNull is true both for an absent key and for an explicit JSON null, so both cases
			// fall through to the empty list.
			if (!responseJSONObject.isNull("saleTarget_V2Result")) {
				JSONArray jsonArray = responseJSONObject.getJSONArray("saleTarget_V2Result");
				ReportSaleTarget object;
				for (int i = 0; i < jsonArray.length(); ++i) {
					// Each element's text is parsed separately into a new ReportSaleTarget, in
					// array order.
					object = gson.fromJson(jsonArray.getString(i), ReportSaleTarget.class);
					saleTargetArray.add(object);
				}
				return saleTargetArray;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return saleTargetArray;
	}
}
