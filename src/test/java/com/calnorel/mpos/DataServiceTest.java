package com.calnorel.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calnorel.mpos.data.AppVersionRepository;
import com.calnorel.mpos.data.SO;
import com.calnorel.mpos.data.SODetails;
import com.calnorel.mpos.data.ShopRepository;
import com.calnorel.mpos.lib.Authentication;
import com.calnorel.mpos.lib.Converter;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DataServiceTest extends StandInTest {

	@Test
	public void loginWithTheRightPasswordStoresTheUser() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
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

		assertNull(Authentication.login(context, "nv001", "wrong"));
		assertFalse(Authentication.isAuthenticated(context));
	}

	@Test
	public void shopAndVersionAreRead() throws Exception {
		ShopRepository.Shop shop = ShopRepository.getShopInfo();
		assertEquals("SH001", shop.getShopCode());
		assertEquals("1.0.0", AppVersionRepository.getLastestAppVersion("1").getVersion());
		assertNull(AppVersionRepository.getLastestAppVersion("9"));
	}

	@Test
	public void serviceDatesAreReadWithOrWithoutAZone() {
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
		assertTrue(xml.contains("U_ItmCod=\"A&#38;1\""));
		assertTrue(xml.contains("U_ItmName=\"Ốp lưng\""));
	}
}
