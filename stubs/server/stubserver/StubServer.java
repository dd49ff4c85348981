/*
 * Stand-in for the mPOS back-end service (not the real one): a small HTTP server that answers the
 * calls of com.calnorel.mpos.lib.MPOSService from the seed data in seed.json beside it and from
 * what the app sends. Start it with main (127.0.0.1:8878) or, in tests, with start(0).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StubServer {

	/** The key Authentication.encryptPassword uses. */
	static final String PASSWORD_KEY = "YOUR_PASSWORD_KEY";
	static final int SERVICE_TYPE = 7;
	static final int APPLE = 2;
	static final int BEST_SELLERS = 10;
	static final double SEGMENT_RANGE = 0.3;
	static final int FIRST_DOC_ENTRY = 1001;

	private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private final JsonObject data;
	private final HttpServer http;
	/** The address the caller reached this server at, for the image URLs it hands out. */
	private String base;

	private StubServer(HttpServer http) {
		this.http = http;
		this.data = JsonParser.parseReader(new InputStreamReader(
				StubServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	/** Starts on 127.0.0.1 at the port given, or at a free one for 0. */
	public static StubServer start(int port) throws IOException {
		return new StubServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
	}

	public static void main(String[] args) throws IOException {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8878);
		System.out.println("mPOS service stand-in on " + server.url());
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** The live data the replies are computed from; tests may change it. */
	public JsonObject data() {
		return data;
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String operation = exchange.getRequestURI().getPath().substring(1);
		byte[] reply;
		int status = 200;
		if (operation.startsWith("images/")) {
			sendImage(exchange, operation);
			return;
		}
		try {
			Map<String, String> form = readForm(exchange);
			String caller = exchange.getRemoteAddress().getAddress().getHostAddress();
			Object result;
			synchronized (this) {
				base = "http://" + exchange.getRequestHeaders().getFirst("Host");
				result = answer(operation, form, caller);
			}
			reply = (result instanceof String ? (String) result : gson.toJson(result)).getBytes(StandardCharsets.UTF_8);
			if (result == null) {
				status = 404;
			}
		} catch (Exception e) {
			status = 500;
			reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		exchange.getRequestBody().transferTo(body);
		Map<String, String> form = new HashMap<>();
		for (String pair : body.toString(StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private Object answer(String operation, Map<String, String> form, String caller) throws Exception {
		switch (operation) {
		case "getShopInfo":
			return result("GetShopInfoResult", shopOf(caller));
		case "WCF_Login":
			return result("WCF_LoginResult", login(form.get("userName"), form.get("password")));
		case "getLatestAppVersion":
			return result("getLatestAppVersionResult", latestVersion(form.get("deviceType")));
		case "getListBestSeller":
			return result("list", headers(bestSellers()));
		case "searchProductsEcom":
			return result("list", headers(page(search(form.get("keyword")), form)));
		case "getFilterTypes":
			return result("list", list("filterTypes"));
		case "getFilterProperties":
			return result("listProperty", data.getAsJsonObject("filterProperties").get(form.get("typeId")));
		case "getFilterProductsEcom":
			return result("list", headers(page(filter(form.get("arrIdBrand"), form.get("arrIDPrice")), form)));
		case "getProductEcom":
			return result("data", productData(product(form.get("sku"))));
		case "getProductEcomAttributes":
			JsonObject product = product(form.get("productId"));
			return product == null ? "" : attributes(product);
		case "checkInventory":
			return result("checkInventory_V2Result", inventory(form.get("shopCode"), form.get("itemCode")));
		case "getSAPProductPrices":
			return result("getSAPProductPricesResult", prices(form.get("itemCode")));
		case "getListRecurringServices":
			return result("list", list("recurringServices"));
		case "searchCustomers":
			return result("searchCustomersResult", customers(form.get("keyWord")));
		case "getProductImei":
			return result("getImeiResult", imeis(form.get("productCode"), form.get("shopCode")));
		case "checkPromotion":
			return result("checkPromotionResult", promotions(form.get("lines")));
		case "saveSO":
		case "saveSO_V2":
			return result(operation + "Result", saveOrder(form));
		case "getEmployeeSOHeaders":
			return result("getEmployeeSOHeadersResult", employeeOrders(form.get("userCode"), form.get("lastDays")));
		case "getSOLines":
			return result("getSOLinesResult", orderLines(form.get("docEntry")));
		case "getEcomSOHeader":
			return result("getEcomSOHeaderResult", ecomOrders(form.get("shopCode")));
		case "getEcomSODetail":
			JsonObject ecomOrder = find(list("ecomOrders"), "DocEntry", form.get("docEntry"));
			return result("getEcomSODetailResult", ecomOrder == null ? new JsonArray() : ecomOrder.getAsJsonArray("Lines"));
		case "getSaleTarget_V2":
			return result("saleTarget_V2Result", saleTargets(form.get("shopCode")));
		case "getListOldProduct":
		case "getListSearchOldProduct":
			return result("list", oldProducts(form));
		case "getProductSaleHistory":
			return result("getProductSaleHistoryResult", saleHistory(form.get("userCode"), form.get("shopCode"), form.get("lastDays")));
		case "getShopStockManagers":
			return result("getShopStockManagersResult", whereShop(list("stockManagers"), form.get("shopCode")));
		case "getFastSellProduct":
			return result("list", headers(fastSellers()));
		default:
			return null;
		}
	}

	private static JsonObject result(String key, JsonElement value) {
		JsonObject reply = new JsonObject();
		reply.add(key, value == null ? JsonNull.INSTANCE : value);
		return reply;
	}

	private JsonArray list(String name) {
		return data.getAsJsonArray(name);
	}

	// ---- shops and sign-in

	private static long ipv4(String address) {
		long value = 0;
		for (String part : address.split("\\.")) {
			value = value * 256 + Integer.parseInt(part);
		}
		return value;
	}

	/** The shops whose IP range holds the caller's address (none for an IPv6 caller). */
	private JsonArray shopOf(String caller) {
		JsonArray shops = new JsonArray();
		if (caller.matches("\\d+\\.\\d+\\.\\d+\\.\\d+")) {
			long ip = ipv4(caller);
			for (JsonElement shop : list("shops")) {
				JsonObject s = shop.getAsJsonObject();
				if (ipv4(s.get("IPMin").getAsString()) <= ip && ip <= ipv4(s.get("IPMax").getAsString())) {
					shops.add(s);
				}
			}
		}
		return shops;
	}

	/** Decrypts the password as Authentication encrypts it: 3DES under the MD5 of the key. */
	static String decryptPassword(String encrypted) throws Exception {
		byte[] md5 = MessageDigest.getInstance("MD5").digest(PASSWORD_KEY.getBytes(StandardCharsets.UTF_16LE));
		byte[] key = Arrays.copyOf(md5, 24);
		System.arraycopy(md5, 0, key, 16, 8);
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
		return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_16LE);
	}

	/** The user, without the password, when the name and the password match; else null. */
	private JsonObject login(String userName, String encryptedPassword) {
		String password;
		try {
			password = decryptPassword(encryptedPassword);
		} catch (Exception e) {
			return null;
		}
		JsonObject user = find(list("users"), "UserName", userName);
		if (user == null || !user.get("Password").getAsString().equals(password)) {
			return null;
		}
		JsonObject reply = user.deepCopy();
		reply.remove("Password");
		return reply;
	}

	private JsonArray latestVersion(String deviceType) {
		JsonObject latest = null;
		for (JsonElement version : list("appVersions")) {
			JsonObject v = version.getAsJsonObject();
			if (v.get("DeviceType").getAsString().equals(deviceType)
					&& (latest == null || v.get("ID").getAsInt() > latest.get("ID").getAsInt())) {
				latest = v;
			}
		}
		JsonArray reply = new JsonArray();
		if (latest != null) {
			reply.add(latest);
		}
		return reply;
	}

	// ---- catalogue

	/** The product with this SKU, or the one with a variant of this SKU. */
	private JsonObject product(String sku) {
		for (JsonElement element : list("products")) {
			JsonObject product = element.getAsJsonObject();
			if (product.get("Sku").getAsString().equalsIgnoreCase(sku) || variant(product, sku) != null) {
				return product;
			}
		}
		return null;
	}

	private static JsonObject variant(JsonObject product, String sku) {
		for (JsonElement variant : product.getAsJsonArray("Variants")) {
			if (variant.getAsJsonObject().get("Sku").getAsString().equalsIgnoreCase(sku)) {
				return variant.getAsJsonObject();
			}
		}
		return null;
	}

	private static int type(JsonObject product) {
		return product.get("TypeID").getAsInt();
	}

	private static double price(JsonObject product) {
		return product.get("Price").getAsDouble();
	}

	/** Units sold: the seed's count plus the lines of the orders saved here. */
	private int unitsSold(JsonObject product) {
		int units = product.get("Sold").getAsInt();
		for (JsonObject line : savedLines()) {
			if (variant(product, line.get("U_ItmCod").getAsString()) != null) {
				units += line.get("U_Quantity").getAsInt();
			}
		}
		return units;
	}

	/** Products for sale, services left out. */
	private List<JsonObject> goods() {
		List<JsonObject> goods = new ArrayList<>();
		for (JsonElement product : list("products")) {
			if (type(product.getAsJsonObject()) != SERVICE_TYPE) {
				goods.add(product.getAsJsonObject());
			}
		}
		return goods;
	}

	private List<JsonObject> bestSellers() {
		List<JsonObject> goods = goods();
		goods.sort(Comparator.comparingInt(this::unitsSold).reversed());
		return goods.subList(0, Math.min(BEST_SELLERS, goods.size()));
	}

	/** Goods whose name or code, or a colour's code, holds the keyword. */
	private List<JsonObject> search(String keyword) {
		String word = keyword.trim().toLowerCase(Locale.ROOT);
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject product : goods()) {
			boolean hit = product.get("Name").getAsString().toLowerCase(Locale.ROOT).contains(word)
					|| product.get("Sku").getAsString().toLowerCase(Locale.ROOT).contains(word);
			for (JsonElement variant : product.getAsJsonArray("Variants")) {
				hit |= variant.getAsJsonObject().get("Sku").getAsString().toLowerCase(Locale.ROOT).contains(word);
			}
			if (hit) {
				found.add(product);
			}
		}
		return found;
	}

	/**
	 * Brand ids are "type-brand" (for accessories "6-category"), price ids "type-from-to". A
	 * product passes when it matches one of the brands given and one of the prices given; an
	 * empty list lets everything through.
	 */
	private List<JsonObject> filter(String brandIds, String priceIds) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject product : goods()) {
			boolean brand = brandIds.isEmpty(), inPrice = priceIds.isEmpty();
			for (String id : brandIds.split(",")) {
				String[] part = id.split("-");
				brand |= part.length == 2 && type(product) == Integer.parseInt(part[0])
						&& (product.get("BrandID").getAsString().equals(part[1])
								|| product.get("CategoryID").getAsString().equals(part[1]));
			}
			for (String id : priceIds.split(",")) {
				String[] part = id.split("-");
				inPrice |= part.length == 3 && type(product) == Integer.parseInt(part[0])
						&& Double.parseDouble(part[1]) <= price(product) && price(product) < Double.parseDouble(part[2]);
			}
			if (brand && inPrice) {
				found.add(product);
			}
		}
		return found;
	}

	private static List<JsonObject> page(List<JsonObject> products, Map<String, String> form) {
		int skip = Math.min(Integer.parseInt(form.get("skip")), products.size());
		return products.subList(skip, Math.min(products.size(), skip + Integer.parseInt(form.get("top"))));
	}

	private String absolute(JsonElement url) {
		return url.getAsString().startsWith("/") ? base + url.getAsString() : url.getAsString();
	}

	/** Gives the target the item's image URLs, pointing back at this server. */
	private JsonObject withImages(JsonObject target, JsonObject item) {
		target.addProperty("IconUrl", absolute(item.get("IconUrl")));
		target.addProperty("UrlLabelPicture", absolute(item.get("UrlLabelPicture")));
		return target;
	}

	/** The summary the lists show. */
	private JsonObject header(JsonObject product) {
		JsonObject header = new JsonObject();
		for (String key : new String[] { "Sku", "Name", "Price", "Promotion", "HightlightsDes", "ManSerNum", "IsRecurring" }) {
			header.add(key, product.get(key));
		}
		return withImages(header, product);
	}

	private JsonArray headers(Iterable<JsonObject> products) {
		JsonArray headers = new JsonArray();
		for (JsonObject product : products) {
			headers.add(header(product));
		}
		return headers;
	}

	private JsonArray headersOf(JsonArray skus) {
		List<JsonObject> products = new ArrayList<>();
		for (JsonElement sku : skus) {
			products.add(product(sku.getAsString()));
		}
		return headers(products);
	}

	private static JsonArray attributes(JsonObject product) {
		JsonArray attributes = new JsonArray();
		for (JsonElement group : product.getAsJsonArray("Attributes")) {
			attributes.addAll(group.getAsJsonObject().getAsJsonArray("Attributes"));
		}
		return attributes;
	}

	/** The compare lines: the same names for every product, valued from its attributes. */
	private JsonObject compare(JsonObject product) {
		JsonObject compare = new JsonObject();
		JsonObject keys = data.getAsJsonObject("compareKeys");
		for (String part : keys.keySet()) {
			JsonArray lines = new JsonArray();
			for (JsonElement name : keys.getAsJsonArray(part)) {
				JsonObject attribute = find(attributes(product), "Name", name.getAsString());
				JsonObject line = new JsonObject();
				line.add("Name", name);
				line.addProperty("Value", attribute == null ? "" : attribute.get("Value").getAsString());
				lines.add(line);
			}
			compare.add(part, lines);
		}
		return compare;
	}

	/**
	 * Everything the details screen shows. The segment is the other goods of the same type priced
	 * within SEGMENT_RANGE of this one; the up-sale, those of its brand and type that cost more.
	 */
	private JsonObject productData(JsonObject product) {
		if (product == null) {
			return null;
		}
		List<JsonObject> segment = new ArrayList<>(), upSale = new ArrayList<>();
		for (JsonObject other : goods()) {
			if (other == product || type(other) != type(product)) {
				continue;
			}
			if (Math.abs(price(other) - price(product)) <= SEGMENT_RANGE * price(product)) {
				segment.add(other);
			}
			if (other.get("BrandID").equals(product.get("BrandID")) && price(other) > price(product)) {
				upSale.add(other);
			}
		}
		JsonObject data = new JsonObject();
		data.add("product", header(product));
		data.add("accessories", headersOf(product.getAsJsonArray("Accessories")));
		data.add("services", headersOf(product.getAsJsonArray("Services")));
		data.add("atrribute", product.getAsJsonArray("Attributes"));
		data.add("crossSale", headersOf(product.getAsJsonArray("CrossSale")));
		data.add("segment", headers(segment));
		data.add("upSale", headers(upSale));
		data.add("variant", product.getAsJsonArray("Variants"));
		data.add("compare", compare(product));
		return data;
	}

	private JsonObject shop(String shopCode) {
		return find(list("shops"), "ShopCode", shopCode);
	}

	private int stock(String shopCode, String itemCode) {
		JsonObject shopStock = data.getAsJsonObject("stock").getAsJsonObject(shopCode);
		JsonElement units = shopStock == null ? null : shopStock.get(itemCode);
		return units == null ? 0 : units.getAsInt();
	}

	/** A row for each known item of the comma-separated codes, with the shop's stock of it. */
	private JsonArray inventory(String shopCode, String itemCodes) {
		JsonArray rows = new JsonArray();
		JsonObject shop = shop(shopCode);
		for (String itemCode : itemCodes.split(",")) {
			JsonObject product = product(itemCode.trim());
			JsonObject variant = product == null ? null : variant(product, itemCode.trim());
			if (variant == null || shop == null) {
				continue;
			}
			JsonObject row = new JsonObject();
			row.add("MaSP", variant.get("Sku"));
			String color = variant.get("ColorName").getAsString();
			row.addProperty("TenSP", product.get("Name").getAsString() + (color.isEmpty() ? "" : " (" + color + ")"));
			row.addProperty("TenLoaiHang", data.getAsJsonObject("types").get(product.get("TypeID").getAsString()).getAsString());
			JsonElement brand = data.getAsJsonObject("brands").get(product.get("BrandID").getAsString());
			row.addProperty("NhanHang", brand == null ? "" : brand.getAsString());
			row.add("MaShop", shop.get("ShopCode"));
			row.add("TenShop", shop.get("ShopName"));
			row.add("Vung", shop.get("Region"));
			row.addProperty("MaKho", shopCode + "010");
			row.addProperty("SL", stock(shopCode, variant.get("Sku").getAsString()));
			row.add("Price", variant.get("Price"));
			row.add("Price_BT", variant.get("PriceBeforeTax"));
			row.add("QLSerial", product.get("ManSerNum"));
			row.addProperty("IsIphoneIpad", product.get("BrandID").getAsInt() == APPLE && type(product) <= 2 ? "Y" : "N");
			rows.add(row);
		}
		return rows;
	}

	/** The price of an item, new or used, with and without VAT; none for an unknown code. */
	private JsonArray prices(String itemCode) {
		JsonArray prices = new JsonArray();
		JsonObject product = product(itemCode);
		JsonObject variant = product == null ? null : variant(product, itemCode);
		JsonObject old = find(list("oldProducts"), "Sku", itemCode);
		if (variant != null || old != null) {
			JsonObject price = new JsonObject();
			price.add("Price_AT", variant != null ? variant.get("Price") : old.get("Price"));
			price.addProperty("Price_BT", variant != null ? variant.get("PriceBeforeTax").getAsDouble()
					: Math.round(old.get("Price").getAsDouble() / 1.1));
			prices.add(price);
		}
		return prices;
	}

	/** Every line of the orders saved here. */
	private List<JsonObject> savedLines() {
		List<JsonObject> lines = new ArrayList<>();
		for (JsonElement order : list("orders")) {
			for (JsonElement line : order.getAsJsonObject().getAsJsonArray("Lines")) {
				lines.add(line.getAsJsonObject());
			}
		}
		return lines;
	}

	// ---- customers, IMEIs, promotions and orders

	/** Customers whose phone or tax code holds the keyword: the seed's, then those of saved orders. */
	private JsonArray customers(String keyword) {
		JsonArray found = new JsonArray();
		List<String> phones = new ArrayList<>();
		List<JsonObject> customers = new ArrayList<>();
		for (JsonElement customer : list("customers")) {
			customers.add(customer.getAsJsonObject());
		}
		for (JsonElement order : list("orders")) {
			JsonObject o = order.getAsJsonObject(), customer = new JsonObject();
			customer.add("Code", o.get("U_CrdCod"));
			customer.add("Name", o.get("CardName"));
			customer.add("Address", o.get("U_Address1"));
			customer.add("City", o.get("U_City1"));
			customer.add("IsPrivate", o.get("U_CmpPrivate"));
			customer.add("PhoneOrTaxCode", o.get("U_LicTrad"));
			customers.add(customer);
		}
		for (JsonObject customer : customers) {
			String phone = customer.get("PhoneOrTaxCode").getAsString();
			if (phone.contains(keyword) && !phones.contains(phone)) {
				phones.add(phone);
				found.add(customer);
			}
		}
		return found;
	}

	/** The item's IMEIs in stock at the shop, less those sold in saved orders. */
	private JsonArray imeis(String itemCode, String shopCode) {
		JsonArray found = new JsonArray();
		JsonObject shopImeis = data.getAsJsonObject("imeis").getAsJsonObject(shopCode);
		JsonArray imeis = shopImeis == null ? null : shopImeis.getAsJsonArray(itemCode);
		if (imeis == null) {
			return found;
		}
		Set<String> sold = new HashSet<>();
		for (JsonObject line : savedLines()) {
			sold.add(line.get("U_Imei").getAsString());
		}
		for (JsonElement imei : imeis) {
			if (!sold.contains(imei.getAsJsonObject().get("DistNumber").getAsString())) {
				JsonObject row = imei.getAsJsonObject().deepCopy();
				row.addProperty("ItemCode", itemCode);
				found.add(row);
			}
		}
		return found;
	}

	/** Reads the order lines the app sends: Base64 of "<line><item U_ItmCod=... /></line>". */
	static List<JsonObject> readLines(String base64) throws Exception {
		byte[] xml = Base64.getDecoder().decode(base64);
		NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml)).getElementsByTagName("item");
		List<JsonObject> lines = new ArrayList<>();
		for (int i = 0; i < items.getLength(); i++) {
			Element item = (Element) items.item(i);
			JsonObject line = new JsonObject();
			for (String key : new String[] { "U_ItmCod", "U_ItmName", "U_Imei", "U_WhsCod" }) {
				line.addProperty(key, item.getAttribute(key));
			}
			line.addProperty("U_Quantity", Integer.parseInt(item.getAttribute("U_Quantity")));
			line.addProperty("U_Price", Double.parseDouble(item.getAttribute("U_Price")));
			line.addProperty("U_PriceBT", Double.parseDouble(item.getAttribute("U_PriceBT")));
			lines.add(line);
		}
		return lines;
	}

	/** The seed promotions of the lines' item codes, grouped. */
	private JsonArray promotions(String base64Lines) throws Exception {
		Set<String> itemCodes = new HashSet<>();
		for (JsonObject line : readLines(base64Lines)) {
			itemCodes.add(line.get("U_ItmCod").getAsString());
		}
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement promotion : list("promotions")) {
			if (itemCodes.contains(promotion.getAsJsonObject().get("ItemCode").getAsString())) {
				found.add(promotion.getAsJsonObject());
			}
		}
		found.sort(Comparator.comparing(p -> p.get("GroupPromotions").getAsString()));
		JsonArray reply = new JsonArray();
		found.forEach(reply::add);
		return reply;
	}

	static String jsonDate(long millis) {
		return "/Date(" + millis + "+0700)/";
	}

	/** Keeps the order under the next DocEntry; an order it cannot read is refused. */
	private JsonPrimitive saveOrder(Map<String, String> form) {
		JsonObject order = new JsonObject();
		try {
			JsonArray lines = new JsonArray();
			readLines(form.get("ListSODetail")).forEach(lines::add);
			if (lines.size() == 0) {
				return new JsonPrimitive("error: the order has no line");
			}
			int docEntry = FIRST_DOC_ENTRY;
			for (JsonElement saved : list("orders")) {
				docEntry = Math.max(docEntry, saved.getAsJsonObject().get("DocEntry").getAsInt() + 1);
			}
			order.addProperty("DocEntry", docEntry);
			order.addProperty("U_CrDate", jsonDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(form.get("CrDate")).getTime()));
			order.addProperty("U_Status", Integer.parseInt(form.get("Status")));
			for (String[] key : new String[][] { { "CrdCod", "U_CrdCod" }, { "EplCod", "U_EplCod" }, { "EplName", "EplName" },
					{ "Inv3rd", "U_Inv3rd" }, { "ShpCod", "U_ShpCod" }, { "CardName", "CardName" }, { "CmpPrivate", "U_CmpPrivate" },
					{ "LicTrad", "U_LicTrad" }, { "Address", "U_Address1" }, { "City", "U_City1" }, { "DocType", "DocType" },
					{ "Note", "Note" }, { "StockManager", "StockManager" } }) {
				order.addProperty(key[1], form.getOrDefault(key[0], ""));
			}
			order.addProperty("DocStatus", "P");
			order.add("Lines", lines);
		} catch (Exception e) {
			return new JsonPrimitive("error: the order cannot be read (" + e + ")");
		}
		list("orders").add(order);
		return new JsonPrimitive("success: DocEntry " + order.get("DocEntry").getAsInt());
	}

	// ---- saved and e-commerce orders, targets, used products

	private static long millis(JsonObject order, String dateKey) {
		String date = order.get(dateKey).getAsString();
		return Long.parseLong(date.substring(6, date.indexOf('+')));
	}

	/** The saved orders, newest first, that the filter keeps. */
	private List<JsonObject> savedOrders(java.util.function.Predicate<JsonObject> keep) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement order : list("orders")) {
			if (keep.test(order.getAsJsonObject())) {
				found.add(0, order.getAsJsonObject());
			}
		}
		return found;
	}

	private static long since(String lastDays) {
		return System.currentTimeMillis() - Long.parseLong(lastDays) * 24 * 60 * 60 * 1000;
	}

	/** The employee's orders of the last days, as headers without their lines. */
	private JsonArray employeeOrders(String userCode, String lastDays) {
		JsonArray headers = new JsonArray();
		for (JsonObject order : savedOrders(o -> o.get("U_EplCod").getAsString().equals(userCode)
				&& millis(o, "U_CrDate") >= since(lastDays))) {
			JsonObject header = order.deepCopy();
			header.remove("Lines");
			header.add("SO_POS", JsonNull.INSTANCE);
			headers.add(header);
		}
		return headers;
	}

	private JsonArray orderLines(String docEntry) {
		JsonObject order = find(list("orders"), "DocEntry", docEntry);
		return order == null ? new JsonArray() : order.getAsJsonArray("Lines");
	}

	private static JsonArray whereShop(JsonArray rows, String shopCode) {
		JsonArray found = new JsonArray();
		for (JsonElement row : rows) {
			if (row.getAsJsonObject().get("ShopCode").getAsString().equals(shopCode)) {
				found.add(row);
			}
		}
		return found;
	}

	private JsonArray ecomOrders(String shopCode) {
		JsonArray headers = new JsonArray();
		for (JsonElement order : whereShop(list("ecomOrders"), shopCode)) {
			JsonObject header = order.getAsJsonObject().deepCopy();
			header.remove("Lines");
			headers.add(header);
		}
		return headers;
	}

	/** A device is an item kept by serial number: a phone, tablet or laptop, new or used. */
	private boolean isDevice(String itemCode) {
		JsonObject product = product(itemCode);
		return product != null ? product.get("ManSerNum").getAsString().equals("Y")
				: find(list("oldProducts"), "Sku", itemCode) != null;
	}

	/**
	 * Each seed target of the shop against its employee's sales of this month: devices sold
	 * against the target, the units a day still needed, sales, the incentive (a rate of sales,
	 * paid in the share of the target reached) and the rank by sales.
	 */
	private JsonArray saleTargets(String shopCode) {
		Calendar now = Calendar.getInstance();
		Calendar monthStart = (Calendar) now.clone();
		monthStart.set(Calendar.DAY_OF_MONTH, 1);
		monthStart.set(Calendar.HOUR_OF_DAY, 0);
		monthStart.set(Calendar.MINUTE, 0);
		monthStart.set(Calendar.SECOND, 0);
		monthStart.set(Calendar.MILLISECOND, 0);
		int daysLeft = now.getActualMaximum(Calendar.DAY_OF_MONTH) - now.get(Calendar.DAY_OF_MONTH) + 1;
		double rate = data.getAsJsonObject("incentive").get("rate").getAsDouble();
		List<JsonObject> rows = new ArrayList<>();
		for (JsonElement target : whereShop(list("saleTargets"), shopCode)) {
			JsonObject t = target.getAsJsonObject(), row = new JsonObject();
			double sales = 0;
			int devices = 0;
			for (JsonObject order : savedOrders(o -> o.get("U_ShpCod").getAsString().equals(shopCode)
					&& o.get("U_EplCod").getAsString().equals(t.get("MaNV").getAsString())
					&& millis(o, "U_CrDate") >= monthStart.getTimeInMillis())) {
				for (JsonElement line : order.getAsJsonArray("Lines")) {
					JsonObject l = line.getAsJsonObject();
					sales += l.get("U_Quantity").getAsInt() * l.get("U_Price").getAsDouble();
					devices += isDevice(l.get("U_ItmCod").getAsString()) ? l.get("U_Quantity").getAsInt() : 0;
				}
			}
			int target_ = t.get("TargetSLMay").getAsInt();
			double reached = target_ == 0 ? 100 : devices * 100.0 / target_;
			row.add("MaNV", t.get("MaNV"));
			row.add("Ten_NVBH", t.get("Ten_NVBH"));
			row.addProperty("TargetSLMay", target_);
			row.addProperty("SLMayThucHien", devices);
			row.addProperty("PTDatTarget", reached);
			row.addProperty("PTConLai", Math.max(0, target_ - devices) / (double) daysLeft);
			row.addProperty("DS_MTD", sales);
			row.addProperty("TongTienINC_HD", sales * rate);
			row.addProperty("INC_HD_Thuc", sales * rate * Math.min(1, reached / 100));
			row.add("GioCongChuaDuyet", t.get("GioCongChuaDuyet"));
			row.addProperty("TongThuNhap", t.get("BaseIncome").getAsDouble() + sales * rate * Math.min(1, reached / 100));
			rows.add(row);
		}
		rows.sort(Comparator.comparingDouble((JsonObject r) -> r.get("DS_MTD").getAsDouble()).reversed());
		JsonArray reply = new JsonArray();
		for (JsonObject row : rows) {
			row.addProperty("Xephang", reply.size() + 1);
			reply.add(row);
		}
		return reply;
	}

	/** The shop's used products of the type (1 phones, 2 tablets), with the keyword when given. */
	private JsonArray oldProducts(Map<String, String> form) {
		String word = form.getOrDefault("keyWord", "").toLowerCase(Locale.ROOT);
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement product : whereShop(list("oldProducts"), form.get("shop"))) {
			JsonObject p = product.getAsJsonObject();
			if (p.get("TypeID").getAsString().equals(form.get("type"))
					&& (p.get("Name").getAsString().toLowerCase(Locale.ROOT).contains(word)
							|| p.get("Sku").getAsString().toLowerCase(Locale.ROOT).contains(word))) {
				found.add(withImages(p.deepCopy(), p));
			}
		}
		JsonArray reply = new JsonArray();
		page(found, form).forEach(reply::add);
		return reply;
	}

	/** The lines the employee sold in the shop in the last days. */
	private JsonArray saleHistory(String userCode, String shopCode, String lastDays) {
		JsonArray rows = new JsonArray();
		for (JsonObject order : savedOrders(o -> o.get("U_EplCod").getAsString().equals(userCode)
				&& o.get("U_ShpCod").getAsString().equals(shopCode) && millis(o, "U_CrDate") >= since(lastDays))) {
			for (JsonElement line : order.getAsJsonArray("Lines")) {
				JsonObject l = line.getAsJsonObject(), row = new JsonObject();
				row.add("CardName", order.get("CardName"));
				row.add("U_CrDate", order.get("U_CrDate"));
				row.add("U_EplCod", order.get("U_EplCod"));
				row.add("U_ShpCod", order.get("U_ShpCod"));
				row.add("U_ItmName", l.get("U_ItmName"));
				row.add("U_Price", l.get("U_Price"));
				row.add("U_Quantity", l.get("U_Quantity"));
				rows.add(row);
			}
		}
		return rows;
	}

	/** The goods sold in the orders of the last days, most units first. */
	private List<JsonObject> fastSellers() {
		long from = since(data.getAsJsonObject("incentive").get("fastSellDays").getAsString());
		Map<JsonObject, Integer> units = new HashMap<>();
		for (JsonObject order : savedOrders(o -> millis(o, "U_CrDate") >= from)) {
			for (JsonElement line : order.getAsJsonArray("Lines")) {
				JsonObject product = product(line.getAsJsonObject().get("U_ItmCod").getAsString());
				if (product != null && type(product) != SERVICE_TYPE) {
					units.merge(product, line.getAsJsonObject().get("U_Quantity").getAsInt(), Integer::sum);
				}
			}
		}
		List<JsonObject> found = new ArrayList<>(units.keySet());
		found.sort(Comparator.comparingInt(units::get).reversed());
		return found;
	}

	// ---- images

	/** A plain placeholder: a disc in a colour of the file's name. */
	private static void sendImage(HttpExchange exchange, String path) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(path.hashCode() & 0xFFFFFF));
		g.fillOval(4, 4, 56, 56);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		exchange.sendResponseHeaders(200, png.size());
		OutputStream out = exchange.getResponseBody();
		png.writeTo(out);
		out.close();
	}

	// ---- helpers

	static JsonObject find(JsonArray array, String key, String value) {
		for (JsonElement element : array) {
			JsonElement field = element.getAsJsonObject().get(key);
			if (field != null && !field.isJsonNull() && field.getAsString().equals(value)) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}
}
