package com.calnorel.mpos.data;

import android.util.Log;

import com.calnorel.mpos.lib.Converter;
import com.calnorel.mpos.lib.MPOSService;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The S.O Repository - take part in solving the S.O task with Network(Internet)
 **/
public class SORepository implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Save the S.O
	 * @param so The current sales order
	 * @return The function status
	 */
	public static int saveSO(SO so) {
		// Status codes: 0 means the server reply contained "success", 4 means it did not, 5 means
		// the service call threw IllegalStateException and 6 means it threw IOException. Every
		// normal return overwrites the starting 1. Other runtime exceptions propagate to the
		// caller.
		int result = 1;
		/*
		 * SaveSO:CrdCod, EplCod, CrDate, Status, Inv3rd, ShpCod, CardName, CmpPrivate
		 * LicTrad, Address, City, DocType, Note, StockManager, ListSODetail
		 */
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		// Each null text field is sent as an empty string, so the service always gets all fifteen
		// values. The header and its customer must be non-null, or these lines throw before any
		// call is made.
		String u_CrdCod     = so.getHeader().getCustomer().getCode() == null ? ""
				: so.getHeader().getCustomer().getCode();
		String u_EplCod = so.getHeader().getUserCode() == null ? ""
				: so.getHeader().getUserCode();
		// The creation date has no null guard. It is written as zero-padded fields with 24-hour
		// time, in the pattern above.
		String u_CrDate = df.format(so.getHeader().getCreationDate());
		// The integer status is sent as plain decimal text, for example 2 becomes "2".
		String u_Status = String.valueOf(so.getHeader().getStatus());
		String u_Inv3rd = so.getHeader().getIndividual() == null ? ""
				: so.getHeader().getIndividual();
		String u_ShpCod = so.getHeader().getShopCode() == null ? ""
				: so.getHeader().getShopCode();
		String cardName = so.getHeader().getCustomer().getName() == null ? ""
				: so.getHeader().getCustomer().getName();
		String u_CmpPrivate = so.getHeader().getCustomer().getIsPrivate() == null ? ""
				: so.getHeader().getCustomer().getIsPrivate();
		String u_LicTrad = so.getHeader().getCustomer().getPhoneOrTaxCode() == null ? ""
				: so.getHeader().getCustomer().getPhoneOrTaxCode();
		String u_Address1 = so.getHeader().getCustomer().getAddress() == null ? ""
				: so.getHeader().getCustomer().getAddress();
		String u_City1 = so.getHeader().getCustomer().getCity() == null ? ""
				: so.getHeader().getCustomer().getCity();
		String docType = so.getHeader().getDocType() == null ? ""
				: so.getHeader().getDocType();
		/**
		 * The note of SO
		 */
		String note = so.getHeader().getNote() == null ? ""
				: so.getHeader().getNote();

		/**
		 * SO Stock Manager
		 */
		String stockManager = so.getHeader().getStockManager() == null ? ""
				: so.getHeader().getStockManager();
		/**
		 * Get the S.O Details
		 */
		String ListSODetail = Converter.encodeBase64(so.getXMLDetails());
		/**
		 * Call the service - save the so to server
		 */
		try {
			/**
			 * Begin call the wcfMPOS --> save the so details to server
			 */
			String service_response = MPOSService.saveSO(u_CrdCod, u_EplCod, u_CrDate, u_Status, u_Inv3rd, u_ShpCod, cardName, u_CmpPrivate,
					u_LicTrad, u_Address1, u_City1,docType,note, stockManager, ListSODetail);
			// The check is a case-sensitive substring test, so any reply containing "success"
			// anywhere counts as saved.
			if(!service_response.contains("success")) {
				result = 4;
			}else result = 0;
		} catch (IllegalStateException e) {
			result = 5;
			e.printStackTrace();
		} catch (IOException e) {
			result = 6;
			e.printStackTrace();
		}
		return result;
	}/**end saveSO*/
	/**
	 * Save the S.O
	 * @param so The current sales order
	 * @return The function status
	 */
	public static int saveSO_V2(SO so) {
		// Same status codes as saveSO. This variant also sends the employee name as the third
		// argument, making sixteen values.
		int result = 1;
		/*
		 * SaveSO:CrdCod, EplCod,EplName, CrDate, Status, Inv3rd, ShpCod, CardName, CmpPrivate
		 * LicTrad, Address, City, DocType, Note, StockManager, ListSODetail
		 */
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		String u_CrdCod     = so.getHeader().getCustomer().getCode() == null ? ""
				: so.getHeader().getCustomer().getCode();
		String u_EplCod = so.getHeader().getUserCode() == null ? ""
				: so.getHeader().getUserCode();
		// A null employee name is sent as an empty string, like the other text fields.
		String u_EplName = so.getHeader().getUserName() == null ? ""
				:so.getHeader().getUserName();
		String u_CrDate = df.format(so.getHeader().getCreationDate());
		String u_Status = String.valueOf(so.getHeader().getStatus());
		String u_Inv3rd = so.getHeader().getIndividual() == null ? ""
				: so.getHeader().getIndividual();
		String u_ShpCod = so.getHeader().getShopCode() == null ? ""
				: so.getHeader().getShopCode();
		String cardName = so.getHeader().getCustomer().getName() == null ? ""
				: so.getHeader().getCustomer().getName();
		String u_CmpPrivate = so.getHeader().getCustomer().getIsPrivate() == null ? ""
				: so.getHeader().getCustomer().getIsPrivate();
		String u_LicTrad = so.getHeader().getCustomer().getPhoneOrTaxCode() == null ? ""
				: so.getHeader().getCustomer().getPhoneOrTaxCode();
		String u_Address1 = so.getHeader().getCustomer().getAddress() == null ? ""
				: so.getHeader().getCustomer().getAddress();
		String u_City1 = so.getHeader().getCustomer().getCity() == null ? ""
				: so.getHeader().getCustomer().getCity();
		String docType = so.getHeader().getDocType() == null ? ""
				: so.getHeader().getDocType();
		/**
		 * The note of SO
		 */
		String note = so.getHeader().getNote() == null ? ""
				: so.getHeader().getNote();

		/**
		 * SO Stock Manager
		 */
		String stockManager = so.getHeader().getStockManager() == null ? ""
				: so.getHeader().getStockManager();
		/**
		 * Get the S.O Details
		 */
		String ListSODetail = Converter.encodeBase64(so.getXMLDetails());
		/**
		 * Call the service - save the so to server
		 */
		try {
			/**
			 * Begin call the wcfMPOS --> save the so details to server
			 */
			String service_response = MPOSService.saveSO_V2(u_CrdCod, u_EplCod,u_EplName, u_CrDate, u_Status, u_Inv3rd, u_ShpCod, cardName, u_CmpPrivate,
					u_LicTrad, u_Address1, u_City1,docType,note, stockManager, ListSODetail);
			// Same substring test as saveSO. Any reply containing "success" gives 0, anything else
			// gives 4.
			if(!service_response.contains("success")) {
				result = 4;
			}else result = 0;
		} catch (IllegalStateException e) {
			result = 5;
			e.printStackTrace();
		} catch (IOException e) {
			result = 6;
			e.printStackTrace();
		}
		return result;
	}/**end saveSO_V2*/
	/**
	 * Check Promotion
	 * @param so The sales Order
	 * @return  The promotion list if it is available
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static ArrayList<Promotion> checkPromotion(SO so) throws IllegalStateException, IOException {
		// A missing customer code is sent as "0" here, while saveSO sends an empty string.
		String userCode = so.getHeader().getCustomer().getCode() == null ? "0"
				: so.getHeader().getCustomer().getCode();
		Log.d("userCode",userCode);
		String xmlSOLines = so == null ? "<line></line>" : so.getXMLDetails() ;
		Log.d("xmlSOLines",xmlSOLines);
		// The line XML is Base64 encoded before sending, the same way saveSO sends its details.
		String xmlSOLinesBase64 = Converter.encodeBase64(xmlSOLines);
		Log.d("xmlSOLinesBase64",xmlSOLinesBase64);
		ArrayList<Promotion> promotionArray = new ArrayList<Promotion>();
		// Any failure in the call or the parsing is logged and the promotions parsed so far are
		// returned. An empty list can mean no promotion or an error.
		try {
			/**
			 * Call the wcf to get the promotion array
			 */
			String jsonPromotion = MPOSService.checkPromotion(userCode, xmlSOLinesBase64);
			Gson gson = new Gson();
			JSONObject root = new JSONObject(jsonPromotion);
			// A missing or JSON-null result key leaves the list empty.
			if(!root.isNull("checkPromotionResult")) {
				JSONArray jsonArray = root.getJSONArray("checkPromotionResult");
				for(int i = 0; i < jsonArray.length(); i++) {
					// getString on an object element returns its JSON text, which Gson maps onto
					// Promotion by field name.
					Promotion obj = gson.fromJson(jsonArray.getString(i), Promotion.class);
					promotionArray.add(obj);
				}
			}
		}catch (Exception e) {
            e.printStackTrace();
        }
		return promotionArray;
	}

	/**
	 * Get The Ecom SO Header
	 * @return The Ecom SO Header
	 */
	public static ArrayList<SOHeader> getEcomSOHeader(String userCode,String shopCode) {
		ArrayList<SOHeader> ecomSOHeaderArray = new ArrayList<SOHeader>();
		// Errors are logged, not thrown. A failure partway returns the headers added so far.
		try {
			String jsonSOHeader = MPOSService.getEcomSOHeader(userCode,shopCode);
			Gson gson = new Gson();
			JSONObject root = new JSONObject(jsonSOHeader);
			if(!root.isNull("getEcomSOHeaderResult")) {
				JSONArray jsonArray = root.getJSONArray("getEcomSOHeaderResult");
				for(int i = 0; i < jsonArray.length(); i++) {
					SOHeader soHeader = new SOHeader();
					JSONObject obj = jsonArray.getJSONObject(i);
					/**
					 * Get The Properties of the S.O Header
					 */
					int docEntryTemp = obj.getInt("U_NumECom");
					// org.json returns the text "null" for a JSON null, so -1 marks an order
					// without a DocEntry. A non-numeric value throws and ends the loop.
					int soPosTemp = obj.getString("DocEntry").equals("null") ? -1 : obj.getInt("DocEntry");
					String shopCodeTemp = obj.getString("TenShop");
					String userCodeTemp = obj.getString("TenNV");
					String creationDateTemp = obj.getString("NgayTao");
					/**
					 * Customer - Get Customer Properties
					 */
					String customerNameTemp = obj.getString("TenKH");
					String customerPhoneOrTaxCodeTemp = obj.getString("SDT");
					/**
					 * Get Doc Type - Note - DocStatus
					 */
					String docTypeTemp = obj.getString("LoaiDH");
					String noteTemp = obj.getString("GhiChu");
					String docStatusTemp = obj.getString("TinhTrang");
					/**
					 * Define the customer obj
					 */
					Customer customerObj = new Customer();
					customerObj.setName(customerNameTemp);
					customerObj.setPhoneOrTaxCode(customerPhoneOrTaxCodeTemp);
					/**
					 * Set S.O Header Properties
					 */
					soHeader.setDocEntry(docEntryTemp);
					soHeader.setCreationDate(Converter.jsonDateToDate(creationDateTemp));
					soHeader.setCustomer(customerObj);
					soHeader.setShopCode(shopCodeTemp);
					soHeader.setUserCode(userCodeTemp);
					// Every header gets a fixed VAT rate of 0.1, which is 10 percent. Status is
					// never set here.
					soHeader.setVATRate(0.1f);
					soHeader.setDocType(docTypeTemp);
					soHeader.setNote(noteTemp);
					soHeader.setDocStatus(docStatusTemp);
					soHeader.setSoPOS(soPosTemp);
					/**
					 * Add the S.O Header object to array
					 */
					ecomSOHeaderArray.add(soHeader);
				}
			}
		}catch (Exception e) {
            e.printStackTrace();
        }
		return ecomSOHeaderArray;
	}
	/**
	 * Get The Ecom SO Details
	 * @param docEntry The S.O Header entry
	 * @return The Ecom SO Details
	 */
	public static ArrayList<SODetails> getEcomSODetail(String docEntry) {
		ArrayList<SODetails> ecomSODetailsArray = new ArrayList<SODetails>();
		// A failure partway returns the lines added so far.
		try {
			String jsonEcomSODetails = MPOSService.getEcomSODetail(docEntry);
			Gson gson = new Gson();
			JSONObject root = new JSONObject(jsonEcomSODetails);
			if(!root.isNull("getEcomSODetailResult")) {
				JSONArray jsonArray = root.getJSONArray("getEcomSODetailResult");
				for(int i = 0; i < jsonArray.length(); i++) {
					SODetails soDetails = new SODetails();
					JSONObject obj = jsonArray.getJSONObject(i);
					/**
					 * Get The Properties of the S.O Detail
					 */
					String itemCode = obj.getString("ItemCode");
					String itemName = obj.getString("ItemName");
					String imei = obj.getString("U_IMei");
					// getInt also accepts numeric text and truncates a fractional value, so 2.7
					// becomes 2.
					int quantity = obj.getInt("Quantity");
					double price = obj.getDouble("U_Price");
					/**
					 * Set S.O Detail properties
					 */
					soDetails.setItemCode(itemCode);
					soDetails.setItemName(itemName);
					soDetails.setImei(imei);
					soDetails.setPrice(price);
					soDetails.setQuantity(quantity);
					/**
					 * Add the S.O Detail object to array
					 */
					ecomSODetailsArray.add(soDetails);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return ecomSODetailsArray;
	}
	/**
	 * Get the S.O Detail
	 * @param docEntry The S.O Header entry
	 * @return SO Lines
	 */
    public static ArrayList<SODetails> getSOLines(String docEntry) {
        ArrayList<SODetails> soDetailsArray = new ArrayList<SODetails>();
        // Errors are logged and the lines parsed so far are returned.
        try {
            String jsonSODetails = MPOSService.getSOLines(docEntry);
			Gson gson = new Gson();
			JSONObject root = new JSONObject(jsonSODetails);
			if(!root.isNull("getSOLinesResult")) {
				JSONArray jsonArray = root.getJSONArray("getSOLinesResult");
				for(int i = 0; i < jsonArray.length(); i++) {
					SODetails soDetails = new SODetails();
					JSONObject obj = jsonArray.getJSONObject(i);
					/**
					 * Get The Properties of the S.O Detail
					 */
					String itemCode = obj.getString("U_ItmCod");
					String itemName = obj.getString("U_ItmName");
					String imei = obj.getString("U_Imei");
					int quantity = obj.getInt("U_Quantity");
					double price = obj.getDouble("U_Price");
					/**
					 * Set S.O Detail properties
					 */
					soDetails.setItemCode(itemCode);
					soDetails.setItemName(itemName);
					soDetails.setImei(imei);
					soDetails.setPrice(price);
					soDetails.setQuantity(quantity);
					/**
					 * Add the S.O Detail object to array
					 */
					soDetailsArray.add(soDetails);
				}
			}
        }catch (Exception e) {
            e.printStackTrace();
        }
        return soDetailsArray;
    }
	/**
	 * Get Employees S.O Headers
	 * @param userCode The employee code
	 * @param lastdays The S.O last available by given days
	 * @return SO Header list
	 */
	public static ArrayList<SOHeader> getEmployeeSOHeaders(String userCode, String lastdays) {
		ArrayList<SOHeader> soHeaderArray = new ArrayList<SOHeader>();
		try {
			// lastdays is passed to the service as text, unchanged.
			String jsonSOHeader = MPOSService.getEmployeeSOHeaders(userCode, lastdays);
			Gson gson = new Gson();
			JSONObject root = new JSONObject(jsonSOHeader);
			if(!root.isNull("getEmployeeSOHeadersResult")) {
				JSONArray jsonArray = root.getJSONArray("getEmployeeSOHeadersResult");
				for(int i = 0; i < jsonArray.length(); i++) {
					SOHeader soHeader = new SOHeader();
					JSONObject obj = jsonArray.getJSONObject(i);
					/**
					 * Get The Properties of the S.O Header
					 */
					int docEntryTemp = obj.getInt("DocEntry");
					// The text "null" marks a header without a POS order and is stored as -1.
					int soPosTemp = obj.getString("SO_POS").equals("null") ? -1 : obj.getInt("SO_POS");
					String shopCodeTemp = obj.getString("U_ShpCod");
					String userCodeTemp = obj.getString("U_EplCod");
					String individualTemp = obj.getString("U_Inv3rd");
					String creationDateTemp = obj.getString("U_CrDate");
					String statusTemp       = obj.getString("U_Status");
					/**
					 * Customer - Get Customer Properties
					 */
					String customerCodeTemp = obj.getString("U_CrdCod");
					String customerNameTemp = obj.getString("CardName");
					String customerAddressTemp = obj.getString("U_Address1");
					String customerIsPrivateTemp = obj.getString("U_CmpPrivate");
					String customerPhoneOrTaxCodeTemp = obj.getString("U_LicTrad");
					String customerCityTemp = obj.getString("U_City1");
					/**
					 * Get Doc Type - Note - StockManager - DocStatus
					 */
					String docTypeTemp = obj.getString("DocType");
					String noteTemp = obj.getString("Note");
					String stockManagerTemp = obj.getString("StockManager");
					String docStatusTemp = obj.getString("DocStatus");
					/**
					 * Define the customer obj
					 */
					Customer customerObj = new Customer();
					customerObj.setAddress(customerAddressTemp);
					customerObj.setCity(customerCityTemp);
					customerObj.setCode(customerCodeTemp);
					customerObj.setIsPrivate(customerIsPrivateTemp);
					customerObj.setName(customerNameTemp);
					customerObj.setPhoneOrTaxCode(customerPhoneOrTaxCodeTemp);
					/**
					 * Set S.O Header Properties
					 */
					soHeader.setDocEntry(docEntryTemp);
					soHeader.setSoPOS(soPosTemp);
					soHeader.setCreationDate(Converter.jsonDateToDate(creationDateTemp));
					soHeader.setCustomer(customerObj);
					soHeader.setIndividual(individualTemp);
					soHeader.setShopCode(shopCodeTemp);
					// A status that is not an integer throws NumberFormatException. The catch
					// below ends the loop, keeping only the headers added before it.
					soHeader.setStatus(Integer.valueOf(statusTemp));
					soHeader.setUserCode(userCodeTemp);
					// The VAT rate is fixed at 0.1 here as well.
					soHeader.setVATRate(0.1f);
					soHeader.setDocType(docTypeTemp);
					soHeader.setNote(noteTemp);
					soHeader.setStockManager(stockManagerTemp);
					soHeader.setDocStatus(docStatusTemp);
					/**
					 * Add the S.O Header object to array
					 */
					soHeaderArray.add(soHeader);
				}
			}
		}catch (Exception e) {
            e.printStackTrace();
        }
		return soHeaderArray;
	}
}/**end SORepository*/
