/*
 * Fetches product, inventory, IMEI, sale-history and catalogue-filter data through MPOSService and
 * turns each JSON response into the data objects of this package. Every method is static and keeps
 * no state. Each one makes a single service call, builds a JSONObject or JSONArray from the
 * returned text and walks the expected arrays. It maps each element either by hand with getString,
 * getInt and getDouble, or with a fresh Gson instance. The methods differ in how failure reaches
 * the caller: some swallow JSON errors and return an empty or partial list, some return null, and
 * some let JSONException propagate, so each method's contract must be handled on its own.
 */
package com.calnorel.mpos.data;

import com.calnorel.mpos.lib.Converter;
import com.calnorel.mpos.lib.MPOSService;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductRepository {

	/**
	 * Returns the IMEI records of one product in one shop; an absent or JSON-null "getImeiResult"
	 * key yields an empty list. Any exception, from the service call or from parsing, is printed
	 * and swallowed, so the list holds whatever entries were added before the failure: if the
	 * third element lacks "DistNumber", the first two are still returned.
	 */
	public static ArrayList<ProductImei> getProductImei(String productCode, String shopCode) {
		ArrayList<ProductImei> productImeiArray = new ArrayList<ProductImei>();
		try {
			String json = MPOSService.getProductImei(productCode, shopCode);

			JSONObject root = new JSONObject(json);// begin getIMEI
			if (!root.isNull("getImeiResult")) {

				JSONArray jsonArray = root.getJSONArray("getImeiResult");
				for (int i = 0; i < jsonArray.length(); i++) {

					ProductImei object = new ProductImei();

					JSONObject jsonObj = jsonArray.getJSONObject(i);
					String itemCode = jsonObj.getString("ItemCode");
					String distNumber = jsonObj.getString("DistNumber");
					// CreateDate arrives as a string and is turned into a Date by
					// Converter.jsonDateToDate; a missing key makes getString throw, which ends
					// the loop through the catch below.
					Date createDate = Converter.jsonDateToDate(jsonObj.getString("CreateDate"));

					object.setItemCode(itemCode);
					object.setDistNumber(distNumber);
					object.setCreateDate(createDate);

					productImeiArray.add(object);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return productImeiArray;
	}

	/**
	 * Same pattern as getProductImei, for the sale history of a user and shop over lastDays, which
	 * is passed through unchanged as a string. Errors are swallowed, so an empty history and a
	 * failed call both come back as a list, possibly partial, and the caller cannot tell them
	 * apart.
	 */
	public static ArrayList<ProductSaleHistory> getProductSaleHistory(String userCode, String shopCode, String lastDays) {
		ArrayList<ProductSaleHistory> productSaleHistoryArray = new ArrayList<ProductSaleHistory>();
		try {
			String jsonProductSaleHistory = MPOSService.getProductSaleHistory(userCode, shopCode, lastDays);
			JSONObject root = new JSONObject(jsonProductSaleHistory);// begin getProductSaleHistory
			if (!root.isNull("getProductSaleHistoryResult")) {

				JSONArray jsonArray = root.getJSONArray("getProductSaleHistoryResult");
				for (int i = 0; i < jsonArray.length(); i++) {

					ProductSaleHistory objects = new ProductSaleHistory();
					JSONObject obj = jsonArray.getJSONObject(i);

					String cardName = obj.getString("CardName");
					Date u_CrDate = Converter.jsonDateToDate( obj.getString("U_CrDate"));
					String u_EplCod = obj.getString("U_EplCod");
					String u_ItmName = obj.getString("U_ItmName");
					// getDouble and getInt read numeric values; a U_Price or U_Quantity that
					// cannot be read as a number throws and stops the loop, keeping the rows
					// already added.
					double u_Price = obj.getDouble("U_Price");
					int u_Quantity = obj.getInt("U_Quantity");
					String u_ShpCod = obj.getString("U_ShpCod");

					objects.setCardName(cardName);
					objects.setU_CrDate(u_CrDate);
					objects.setU_EplCod(u_EplCod);
					objects.setU_ItmName(u_ItmName);
					objects.setU_Price(u_Price);
					objects.setU_Quantity(u_Quantity);
					objects.setU_ShpCod(u_ShpCod);

					productSaleHistoryArray.add(objects);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return productSaleHistoryArray;
	}

	/**
	 * Fetches one page of e-commerce products filtered by brand, price and other ids; skip and top
	 * are forwarded as given. The service call sits outside the try, so its IOException or
	 * IllegalStateException reaches the caller. A JSONException while parsing is printed and turns
	 * into a null return. A response without a "list" key gives an empty list rather than null.
	 */
	public static ArrayList<ProductHeader> getFilterProductsEcom(String skip, String top, String arrIdBrand, String arrIDPrice, String arrId) throws IllegalStateException, IOException {
		String filterResult = MPOSService.getFilterProductsEcom(skip, top, arrIdBrand, arrIDPrice, arrId);

		try {

			Gson gson = new Gson();
			ArrayList<ProductHeader> list = new ArrayList<ProductHeader>();
			JSONObject root = new JSONObject(filterResult);
			
			if (!root.isNull("list")) {
				JSONArray jsonProducts = root.getJSONArray("list");
				for (int i = 0; i < jsonProducts.length(); i++) {
					// Each array element is read with getString and that text is handed to Gson,
					// which fills a ProductHeader by field name.
					ProductHeader productEcom = gson.fromJson(jsonProducts.getString(i), ProductHeader.class);
					list.add(productEcom);
				}

				return list;
			}

			return list;

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;

	}
	
	/**
	 * Returns the inventory rows for an item in a shop. Unlike getFilterProductsEcom, a
	 * JSONException here yields the list built so far instead of null; that list is empty if
	 * parsing failed at the root. Service exceptions still propagate.
	 */
	public static ArrayList<ProductInventory> checInventories(String shopCode, String itemCode)throws IllegalStateException, IOException {
		ArrayList<ProductInventory> inventories = new ArrayList<ProductInventory>();
		String json =  MPOSService.checkInventory(shopCode, itemCode);
		Gson gson = new Gson();
		try 
		{
			JSONObject root = new JSONObject(json);
			if(!root.isNull("checkInventory_V2Result"))
			{
				JSONArray jsonArray = root.getJSONArray("checkInventory_V2Result");
				for (int i = 0; i<jsonArray.length(); i++)
				{
					ProductInventory inventory = gson.fromJson(jsonArray.getString(i), ProductInventory.class);
					inventories.add(inventory);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return inventories;

	}
	/**
	 * Builds the list of product types offered as filters. No exception is caught, so service and
	 * JSON errors all reach the caller. When "list" is absent or null, setList is never called,
	 * and getList on the returned ProductTypeFilter gives null rather than an empty list.
	 */
	public static ProductTypeFilter getFilterTypesEcom() throws IllegalStateException, IOException, JSONException{
		ProductTypeFilter productTypeFilter = new ProductTypeFilter();
		ArrayList<ProductAttribute> list = new ArrayList<ProductAttribute>();
		
		String typeResult =  MPOSService.getFilterTypes();
		Gson gson = new Gson();
		JSONObject root = new JSONObject(typeResult);
		if(!root.isNull("list"))
		{
			JSONArray jsonArray = root.getJSONArray("list");
			for (int i = 0; i<jsonArray.length(); i++)
			{
				ProductAttribute object = gson.fromJson(jsonArray.getString(i), ProductAttribute.class);
				list.add(object);
			}
			productTypeFilter.setList(list);
		}
		
		return productTypeFilter;
		
	}

	/**
	 * Returns the filter properties for one product type. Each "listProperty" entry carries a
	 * "Name" and a nested "List" of attributes, and both keys are required: getString and
	 * getJSONArray throw JSONException on a missing key, and nothing here catches it. An absent
	 * "listProperty" yields an empty list.
	 */
	public static ArrayList<ProductPropertyFilter> getFilterPropertiesEcom(String typeId) throws IllegalStateException, IOException, JSONException {

		ArrayList<ProductPropertyFilter> property = new ArrayList<ProductPropertyFilter>();
		String propertyResult = MPOSService.getFilterProperties(typeId);
		Gson gson = new Gson();

		JSONObject root = new JSONObject(propertyResult);

		if (!root.isNull("listProperty")) {
			JSONArray jsonArray = root.getJSONArray("listProperty");
			for (int i = 0; i < jsonArray.length(); i++) {

				ProductPropertyFilter object = new ProductPropertyFilter();

				JSONObject jsonItem = jsonArray.getJSONObject(i);
				String name = jsonItem.getString("Name");
				object.setName(name);

				// A fresh attribute list per property keeps properties from sharing one list.
				ArrayList<ProductAttribute> attributeArray = new ArrayList<ProductAttribute>();

				JSONArray jsonListItem = jsonItem.getJSONArray("List");
				for (int j = 0; j < jsonListItem.length(); j++) {
					ProductAttribute attribute = gson.fromJson(jsonListItem.getString(j), ProductAttribute.class);
					attributeArray.add(attribute);
				}

				object.setList(attributeArray);
				property.add(object);
			}
		}
		return property;
	}
	
	/**
	 * Keyword search with paging, with the same outcomes as getFilterProductsEcom: a list (empty
	 * when "list" is missing), null on a JSONException, or a thrown service error.
	 */
	public static ArrayList<ProductHeader> searchProductsEcom(String keyword, String skip, String top) throws IllegalStateException, IOException{
		
		String searchResult = MPOSService.searchProductsEcom(keyword, skip, top);
		try {
			Gson gson = new Gson();
			ArrayList<ProductHeader> list = new ArrayList<ProductHeader>();
			JSONObject root = new JSONObject(searchResult);
			if (!root.isNull("list")) {
				JSONArray jsonProducts = root.getJSONArray("list");
				for (int i = 0; i < jsonProducts.length(); i++) {
					ProductHeader productEcom = gson.fromJson(jsonProducts.getString(i), ProductHeader.class);
					list.add(productEcom);
				}

				return list;
			}

			return list;

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Best-seller list with the same three outcomes as searchProductsEcom; the service call takes
	 * no arguments.
	 */
	public static ArrayList<ProductHeader> getListBestSeller() throws IllegalStateException, IOException{
		String searchResult = MPOSService.getListBestSeller();
		
		try {
			Gson gson = new Gson();
			ArrayList<ProductHeader> list = new ArrayList<ProductHeader>();
			JSONObject root = new JSONObject(searchResult);
			if (!root.isNull("list")) {
				JSONArray jsonProducts = root.getJSONArray("list");
				for (int i = 0; i < jsonProducts.length(); i++) {
					ProductHeader productEcom = gson.fromJson(jsonProducts.getString(i), ProductHeader.class);
					list.add(productEcom);
				}

				return list;
			}

			return list;

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Unlike the other methods, this one expects the attribute response to be a bare JSON array,
	 * not an object wrapping one. An empty response string returns null without parsing, as does a
	 * JSONException. Otherwise one ProductAttribute is returned per element.
	 */
	public static ArrayList<ProductAttribute> getProductAttributeEcom(String productId) throws IllegalStateException, IOException {
		String attributeResult = MPOSService.getProductEcomAttributes(productId);
		Gson gson = new Gson();
			try {
				// compareTo("") is 0 only for the empty string, so any other text, even
				// whitespace, goes on to the parser.
				if(attributeResult.compareTo("")!=0)
				{
					ArrayList<ProductAttribute> list = new ArrayList<ProductAttribute>();
					JSONArray jsonAttributeArray = new JSONArray(attributeResult);
					for (int i = 0; i < jsonAttributeArray.length(); i++) 
					{
						ProductAttribute productAttribute = gson.fromJson(jsonAttributeArray.getString(i), ProductAttribute.class);
						list.add(productAttribute);
					}
					return list;
				}
	
			} catch (JSONException e) {
				e.printStackTrace();
			}

		return null;
	}
	
	/**
	 * Loads the full detail of one product by SKU: header, related-product lists, attribute
	 * groups, variants and comparison data. Returns null when "data" is absent or null. Otherwise
	 * all nine children must be present, since each get call throws JSONException to the caller on
	 * a missing key and nothing is caught. Everything is parsed before any setter runs, so a
	 * failure never hands back a half-filled Product.
	 */
	public static Product getProductBySku(String sku) throws IllegalStateException, IOException, JSONException{
		
	
		String jsonProductInfo = MPOSService.getProductEcom(sku);
		JSONObject root = new JSONObject(jsonProductInfo);
		
		if(!root.isNull("data"))
		{
			Product productInfo = new Product();
			JSONObject jsonData = root.getJSONObject("data");
			
			
			JSONObject jsonProductHeader = jsonData.getJSONObject("product"); // > one
			JSONArray jsonAccessories = jsonData.getJSONArray("accessories"); // > many
			JSONArray jsonServices = jsonData.getJSONArray("services");// > many
			// The lookup key is "atrribute" as written; changing it without the response changing
			// too would make getJSONArray throw.
			JSONArray jsonAttributes = jsonData.getJSONArray("atrribute");// > many
			JSONArray jsonCrossSale = jsonData.getJSONArray("crossSale");// > many
			JSONArray jsonSegment = jsonData.getJSONArray("segment");// > many
			JSONArray jsonUpSale = jsonData.getJSONArray("upSale");// > many
			JSONArray jsonVariant = jsonData.getJSONArray("variant");// > many
			JSONObject jsonCompare = jsonData.getJSONObject("compare");// > one
			
			Gson gson = new Gson();
			
			// get product header
			ProductHeader productHeader = gson.fromJson(jsonProductHeader.toString(), ProductHeader.class);
			
			// get accessory
			ArrayList<ProductHeader> productAccessories = new ArrayList<ProductHeader>();
			for(int i=0; i<jsonAccessories.length(); i++){
				ProductHeader accessoryItem = gson.fromJson(jsonAccessories.getString(i), ProductHeader.class);
				productAccessories.add(accessoryItem);
			}
			
			// get service
			ArrayList<ProductHeader> productServices = new ArrayList<ProductHeader>();
			for(int i=0; i<jsonServices.length(); i++){
				ProductHeader serviceItem = gson.fromJson(jsonServices.getString(i), ProductHeader.class);
				productServices.add(serviceItem);
			}
			
			// get attribute
			ArrayList<ProductAttributeGroup> productAttributeGroups = new ArrayList<ProductAttributeGroup>();
			// Attributes come grouped: each entry holds a "Group" name and an "Attributes" array,
			// and each attribute is added to its group through addAttribute rather than a list
			// setter.
			for(int i=0; i<jsonAttributes.length(); i++){
				ProductAttributeGroup groupItem = new ProductAttributeGroup();
				
				JSONObject jsonGroupItem = jsonAttributes.getJSONObject(i);
				String groupName = jsonGroupItem.getString("Group");
				groupItem.setGroupName(groupName);
				
				JSONArray jsonGroupAttributes = jsonGroupItem.getJSONArray("Attributes");
				for(int j=0; j<jsonGroupAttributes.length(); j++){
					ProductAttribute attribute = gson.fromJson(jsonGroupAttributes.getString(j), ProductAttribute.class);
					groupItem.addAttribute(attribute);
				}
				
				productAttributeGroups.add(groupItem);		
			}
			
			// get cross sale
			ArrayList<ProductHeader> productCrossSale = new ArrayList<ProductHeader>();
			for(int i=0; i<jsonCrossSale.length(); i++){
				ProductHeader crossSaleItem = gson.fromJson(jsonCrossSale.getString(i), ProductHeader.class);
				productCrossSale.add(crossSaleItem);
			}
			
			// get segment
			ArrayList<ProductHeader> productSegment = new ArrayList<ProductHeader>();
			for(int i=0; i<jsonSegment.length(); i++){
				ProductHeader segmentItem = gson.fromJson(jsonSegment.getString(i), ProductHeader.class);
				productSegment.add(segmentItem);
			}
			
			// get up sale
			ArrayList<ProductHeader> productUpSale = new ArrayList<ProductHeader>();
			for(int i=0; i<jsonUpSale.length(); i++){
				ProductHeader upSaleItem = gson.fromJson(jsonUpSale.getString(i), ProductHeader.class);
				productUpSale.add(upSaleItem);
			}
			
			// get variant
			ArrayList<ProductVariant> productVariant = new ArrayList<ProductVariant>();
			for(int i=0; i<jsonVariant.length(); i++){
				ProductVariant variantItem = gson.fromJson(jsonVariant.getString(i), ProductVariant.class);
				productVariant.add(variantItem);
			}
			
			// get compare
			ProductCompare productCompare = new ProductCompare();
			
			// get key selling point
			ArrayList<ProductKeySellingPoint> productKeySellingPoints = new ArrayList<ProductKeySellingPoint>();
			JSONArray jsonKeySellingPoint = jsonCompare.getJSONArray("keySellingPoint");
			for(int j=0; j<jsonKeySellingPoint.length(); j++){
				ProductKeySellingPoint productKeySellingPoint = gson.fromJson(jsonKeySellingPoint.getString(j), ProductKeySellingPoint.class);
				productKeySellingPoints.add(productKeySellingPoint);
			}
			
			// get basic information
			ArrayList<ProductBasicInformation> productBasicInformations = new ArrayList<ProductBasicInformation>();
			JSONArray jsonBasicInformation = jsonCompare.getJSONArray("basicInformation");
			for(int j=0; j<jsonBasicInformation.length(); j++){
				ProductBasicInformation productBasicInformation = gson.fromJson(jsonBasicInformation.getString(j), ProductBasicInformation.class);
				productBasicInformations.add(productBasicInformation);
			}
			
			productCompare.setKeySellingPoint(productKeySellingPoints);
			productCompare.setBasicInformation(productBasicInformations);
			
			// set to Product object
			productInfo.setHeader(productHeader);
			productInfo.setAccessories(productAccessories);
			productInfo.setServices(productServices);
			productInfo.setAttributeGroups(productAttributeGroups);
			productInfo.setCrossSale(productCrossSale);
			productInfo.setSegment(productSegment);
			productInfo.setUpSale(productUpSale);
			productInfo.setVariant(productVariant);
			productInfo.setCompare(productCompare);
			
			return productInfo;

			
		}
		
		
		return null;
		
	}

}
