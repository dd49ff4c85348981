/*
 * Sends each back-end operation as a URL-encoded POST through one private helper and hands back
 * the raw reply body as a string, leaving JSON parsing to callers. Every public method only names
 * the operation and pairs its arguments with the service's field names, so the wire field names
 * such as CrdCod, keyWord or lines are fixed here. No state is shared between calls: each call
 * opens, uses and disconnects its own connection. A non-200 status or an I/O failure reaches the
 * caller as IOException.
 */
package com.calnorel.mpos.lib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The client of the mPOS back-end service. Each call posts its arguments as a form to
 * base URL + "/" + operation and returns the JSON reply as text. The base URL is the system
 * property mpos.service.url.
 */
public class MPOSService {

	/**
	 * Used only when the mpos.service.url system property is unset; the property is read on every
	 * call, so a change takes effect on the next request.
	 */
	public static final String DEFAULT_SERVICE_URL = "http://127.0.0.1:8878";

	/**
	 * Builds the form from alternating name and value arguments, posts it and returns the whole
	 * body decoded as UTF-8. Arguments must come in pairs: an odd count runs namesAndValues[i + 1]
	 * past the end of the array. With no pairs an empty body is posted.
	 */
	private static String call(String operation, String... namesAndValues) throws IOException {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			// A null value is sent as an empty field, not as the text null; only values are
			// URL-encoded, and names go as written. Example: ("userName", "nv 1", "password",
			// null) gives userName=nv+1&password=.
			String value = namesAndValues[i + 1] == null ? "" : namesAndValues[i + 1];
			form.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
					.append(URLEncoder.encode(value, "UTF-8"));
		}
		// The operation is joined to the base URL with a slash, so a base URL that ends in a slash
		// yields a double slash.
		URL url = new URL(System.getProperty("mpos.service.url", DEFAULT_SERVICE_URL) + "/" + operation);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			// Connecting may take up to 15 s and each read up to 60 s; a timeout surfaces to
			// callers as an IOException.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(60000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			out.close();
			// The body must be written and closed before the status is read, because asking for
			// the response code sends the request. Any status other than 200, including other 2xx
			// codes, becomes an IOException naming the operation.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(operation + ": HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the stream, which ends the loop; bytes are gathered
			// before decoding, so a multi-byte UTF-8 character split across two reads still comes
			// out whole.
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			// Runs on success, on an error status and on exceptions alike, releasing the
			// connection.
			connection.disconnect();
		}
	}

	public static String getShopInfo() throws IOException {
		return call("getShopInfo");
	}

	public static String login(String userName, String password) throws IOException {
		return call("WCF_Login", "userName", userName, "password", password);
	}

	public static String getLatestAppVersion(String deviceType) throws IOException {
		return call("getLatestAppVersion", "deviceType", deviceType);
	}

	public static String getListBestSeller() throws IOException {
		return call("getListBestSeller");
	}

	/**
	 * skip and top are paging values passed as text and forwarded unchanged.
	 */
	public static String searchProductsEcom(String keyword, String skip, String top) throws IOException {
		return call("searchProductsEcom", "keyword", keyword, "skip", skip, "top", top);
	}

	public static String getFilterTypes() throws IOException {
		return call("getFilterTypes");
	}

	public static String getFilterProperties(String typeId) throws IOException {
		return call("getFilterProperties", "typeId", typeId);
	}

	public static String getFilterProductsEcom(String skip, String top, String arrIdBrand, String arrIDPrice,
			String arrId) throws IOException {
		return call("getFilterProductsEcom", "skip", skip, "top", top, "arrIdBrand", arrIdBrand, "arrIDPrice",
				arrIDPrice, "arrId", arrId);
	}

	public static String getProductEcom(String sku) throws IOException {
		return call("getProductEcom", "sku", sku);
	}

	public static String getProductEcomAttributes(String productId) throws IOException {
		return call("getProductEcomAttributes", "productId", productId);
	}

	public static String checkInventory(String shopCode, String itemCode) throws IOException {
		return call("checkInventory", "shopCode", shopCode, "itemCode", itemCode);
	}

	public static String getSAPProductPrices(String itemCode, String shopCode) throws IOException {
		return call("getSAPProductPrices", "itemCode", itemCode, "shopCode", shopCode);
	}

	public static String getListRecurringServices() throws IOException {
		return call("getListRecurringServices");
	}

	public static String getProductImei(String productCode, String shopCode) throws IOException {
		return call("getProductImei", "productCode", productCode, "shopCode", shopCode);
	}

	public static String getProductSaleHistory(String userCode, String shopCode, String lastDays) throws IOException {
		return call("getProductSaleHistory", "userCode", userCode, "shopCode", shopCode, "lastDays", lastDays);
	}

	public static String searchCustomers(String keyWord) throws IOException {
		return call("searchCustomers", "keyWord", keyWord);
	}

	/**
	 * The order lines go in the form field lines; callers pass the Base64 of the order's XML
	 * details, as Converter.encodeBase64 produces.
	 */
	public static String checkPromotion(String userCode, String xmlSOLinesBase64) throws IOException {
		return call("checkPromotion", "userCode", userCode, "lines", xmlSOLinesBase64);
	}

	public static String saveSO(String crdCod, String eplCod, String crDate, String status, String inv3rd,
			String shpCod, String cardName, String cmpPrivate, String licTrad, String address, String city,
			String docType, String note, String stockManager, String listSODetail) throws IOException {
		return call("saveSO", "CrdCod", crdCod, "EplCod", eplCod, "CrDate", crDate, "Status", status, "Inv3rd",
				inv3rd, "ShpCod", shpCod, "CardName", cardName, "CmpPrivate", cmpPrivate, "LicTrad", licTrad,
				"Address", address, "City", city, "DocType", docType, "Note", note, "StockManager", stockManager,
				"ListSODetail", listSODetail);
	}

	/**
	 * Same request as saveSO plus the EplName field, posted to the saveSO_V2 operation.
	 */
	public static String saveSO_V2(String crdCod, String eplCod, String eplName, String crDate, String status,
			String inv3rd, String shpCod, String cardName, String cmpPrivate, String licTrad, String address,
			String city, String docType, String note, String stockManager, String listSODetail) throws IOException {
		return call("saveSO_V2", "CrdCod", crdCod, "EplCod", eplCod, "EplName", eplName, "CrDate", crDate,
				"Status", status, "Inv3rd", inv3rd, "ShpCod", shpCod, "CardName", cardName, "CmpPrivate",
				cmpPrivate, "LicTrad", licTrad, "Address", address, "City", city, "DocType", docType, "Note",
				note, "StockManager", stockManager, "ListSODetail", listSODetail);
	}

	public static String getEmployeeSOHeaders(String userCode, String lastDays) throws IOException {
		return call("getEmployeeSOHeaders", "userCode", userCode, "lastDays", lastDays);
	}

	public static String getSOLines(String docEntry) throws IOException {
		return call("getSOLines", "docEntry", docEntry);
	}

	public static String getEcomSOHeader(String userCode, String shopCode) throws IOException {
		return call("getEcomSOHeader", "userCode", userCode, "shopCode", shopCode);
	}

	public static String getEcomSODetail(String docEntry) throws IOException {
		return call("getEcomSODetail", "docEntry", docEntry);
	}

	public static String getSaleTarget_V2(String shopCode) throws IOException {
		return call("getSaleTarget_V2", "shopCode", shopCode);
	}

	public static String getListOldProduct(String shop, String type, String skip, String top) throws IOException {
		return call("getListOldProduct", "shop", shop, "type", type, "skip", skip, "top", top);
	}

	public static String getListSearchOldProduct(String keyWord, String shop, String type, String skip, String top)
			throws IOException {
		return call("getListSearchOldProduct", "keyWord", keyWord, "shop", shop, "type", type, "skip", skip,
				"top", top);
	}

	public static String getShopStockManagers(String shopCode) throws IOException {
		return call("getShopStockManagers", "shopCode", shopCode);
	}

	public static String getFastSellProduct() throws IOException {
		return call("getFastSellProduct");
	}
}
