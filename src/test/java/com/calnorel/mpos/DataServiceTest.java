/*
 * Calls the data layer directly against the server and checks that login, shop, version, order,
 * history, stock-manager and attribute calls turn the replies into objects. It also checks that
 * session state lands in Authentication. The two converter checks need no server. Within a test,
 * an order saved by one call is read back by later calls.
 */
package com.calnorel.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calnorel.mpos.data.AppVersionRepository;
import com.calnorel.mpos.data.OldProductRepository;
import com.calnorel.mpos.data.ProductAttribute;
import com.calnorel.mpos.data.ProductHeader;
import com.calnorel.mpos.data.ProductRepository;
import com.calnorel.mpos.data.ProductSaleHistory;
import com.calnorel.mpos.data.SO;
import com.calnorel.mpos.data.SODetails;
import com.calnorel.mpos.data.SORepository;
import com.calnorel.mpos.data.ShopRepository;
import com.calnorel.mpos.data.ShopStockManagerRepository;
import com.calnorel.mpos.lib.Authentication;
import com.calnorel.mpos.lib.Converter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DataServiceTest extends StandInTest {

	@Test
	public void loginWithTheRightPasswordStoresTheUser() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// A correct login returns the user and stores its shop code, employee name and shop name
		// for later reads.
		Authentication.UserInfo user = Authentication.login(context, "nv001", "secret1");

		assertEquals("SH001", user.getShopCode());
		assertTrue(Authentication.isAuthenticated(context));
		assertEquals("Nguyen Van An", Authentication.getEmployeeName(context));
		assertEquals("Shop Loopback", Authentication.getShopName(context));
	}

	@Test
	public void loginWithAWrongPasswordLeavesTheUserSignedOut() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Authentication.login(context, "nv001", "secret1");

		// A failed login returns null and also clears the session that the first login set.
		assertNull(Authentication.login(context, "nv001", "wrong"));
		assertFalse(Authentication.isAuthenticated(context));
	}

	@Test
	public void shopAndVersionAreRead() throws Exception {
		ShopRepository.Shop shop = ShopRepository.getShopInfo();
		assertEquals("SH001", shop.getShopCode());
		assertEquals("1.0.0", AppVersionRepository.getLastestAppVersion("1").getVersion());
		// An unknown device type yields null rather than an exception.
		assertNull(AppVersionRepository.getLastestAppVersion("9"));
	}

	@Test
	public void serviceDatesAreReadWithOrWithoutAZone() {
		// The +0700 zone is ignored and the milliseconds come back unchanged; negative values and
		// forms without a zone also parse, and other text gives null.
		assertEquals(1785542400000L, Converter.jsonDateToDate("/Date(1785542400000+0700)/").getTime());
		assertEquals(-86400000L, Converter.jsonDateToDate("/Date(-86400000)/").getTime());
		assertNull(Converter.jsonDateToDate("2026-08-01"));
	}

	@Test
	public void orderLinesAreSentAsBase64OfTheirXml() {
		SO so = new SO();
		SODetails line = new SODetails();
		line.setItemCode("A&1");
		line.setItemName("Ốp lưng");
		line.setQuantity(2);
		so.addItemDetails(line);

		String sent = Converter.encodeBase64(so.getXMLDetails());
		String xml = new String(Base64.getDecoder().decode(sent), StandardCharsets.UTF_8);
		assertEquals(so.getXMLDetails(), xml);
		// The XML escapes & as &#38; and keeps the UTF-8 name, and the Android encoder's output
		// decodes with java.util.Base64 to the same text.
		assertTrue(xml.contains("U_ItmCod=\"A&#38;1\""));
		assertTrue(xml.contains("U_ItmName=\"Ốp lưng\""));
	}

	@Test
	public void savedOrdersFeedTheSaleHistoryAndTheFastSellers() throws Exception {
		SO so = new SO();
		so.getHeader().setUserCode("nv002");
		so.getHeader().setShopCode("SH001");
		so.getCustomer().setName("Lê Thị Mai");
		so.addItemDetails(CartTest.line("SSA55-NVY", "Samsung Galaxy A55 5G (Xanh navy)", 1, 9990000, "Y", 1));
		so.addItemDetails(CartTest.line("OPSSA55-BLK", "Ốp lưng Galaxy A55 (Đen)", 3, 190000, "N", 1));
		// saveSO returns 0 when the service accepts the order; no employee name was set, so
		// EplName is saved empty.
		assertEquals(0, SORepository.saveSO(so));
		assertEquals("", server.data().getAsJsonArray("orders").get(0).getAsJsonObject().get("EplName").getAsString());

		ArrayList<ProductSaleHistory> history = ProductRepository.getProductSaleHistory("nv002", "SH001", "10");
		// History has one entry per saved line, in line order, and is filtered by user: nv001 gets
		// none.
		assertEquals(2, history.size());
		assertEquals("Ốp lưng Galaxy A55 (Đen)", history.get(1).getU_ItmName());
		assertEquals(3, history.get(1).getU_Quantity());
		assertEquals("Lê Thị Mai", history.get(0).getCardName());
		assertEquals(0, ProductRepository.getProductSaleHistory("nv001", "SH001", "10").size());

		ArrayList<ProductHeader> fastSellers = OldProductRepository.getListFastSellProduct();
		// Fast sellers carry the item code without the part after the dash, and the 3-unit line
		// ranks above the 1-unit line.
		assertEquals("OPSSA55", fastSellers.get(0).getSku());
		assertEquals("SSA55", fastSellers.get(1).getSku());
	}

	@Test
	public void stockManagersSignInWithoutReplacingTheUserAndAttributesAreListed() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Authentication.login(context, "nv001", "secret1");
		ShopStockManagerRepository.ShopStockManager manager = ShopStockManagerRepository.getShopStockManagers("SH001").get(0);
		assertEquals("qlk001", manager.getUserName());
		assertEquals("Kho Shop Loopback", manager.getWarehouseName());

		// A stock-manager login returns the manager but leaves the signed-in employee unchanged; a
		// wrong password gives null.
		assertEquals("Vo Van Kho", Authentication.loginStockManager(context, "qlk001", "kho123").getEmployeeName());
		assertNull(Authentication.loginStockManager(context, "qlk001", "wrong"));
		assertEquals("Nguyen Van An", Authentication.getEmployeeName(context));

		ArrayList<ProductAttribute> attributes = ProductRepository.getProductAttributeEcom("IP15");
		// A known product returns seven attributes, and an unknown product gives null rather than
		// an empty list.
		assertEquals(7, attributes.size());
		assertEquals("Apple A16 Bionic", attributes.get(4).getValue());
		assertNull(ProductRepository.getProductAttributeEcom("NOPE"));
	}
}
