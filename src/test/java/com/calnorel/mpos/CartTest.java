/*
 * Drives the order cart screen end to end under Robolectric. Each test signs in, seeds the order
 * that the application holds, opens the cart from the home screen, and then acts on it through
 * views, menu items and activity results. Child screens such as the line editor, customer look-up
 * and promotion viewer are built from the intents the cart starts. Their results go back to the
 * cart with the codes it expects: 4001, 5001 or 10001. Service replies arrive in the background
 * and are awaited with waitUntil, and saved orders are read from the server's data.
 */
package com.calnorel.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import com.calnorel.mpos.data.Customer;
import com.calnorel.mpos.data.SO;
import com.calnorel.mpos.data.SODetails;
import com.calnorel.mpos2.R;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class CartTest extends StandInTest {

	/**
	 * The pre-tax price is the price divided by 1.1 and rounded: 22,990,000 gives 20,900,000 and
	 * 290,000 gives 263,636. In the checkout tests, a manSerNum of Y marks a line for which the
	 * cart asks for an IMEI.
	 */
	static SODetails line(String itemCode, String name, int quantity, double price, String manSerNum, int brandID) {
		SODetails line = new SODetails();
		line.setItemCode(itemCode);
		line.setItemName(name);
		line.setQuantity(quantity);
		line.setPrice(price);
		line.setPriceBeforeTax(Math.round(price / 1.1));
		line.setManSerNum(manSerNum);
		line.setBrandID(brandID);
		return line;
	}

	/** Opens the cart from the home screen's button, with these lines already in the order. */
	ViewSOActivity openCart(SODetails... lines) throws Exception {
		// The lines are added to the application's order before the cart is created, so the cart
		// shows them when it is set up.
		GlobalState gs = signIn();
		SO so = gs.newSO();
		for (SODetails line : lines) {
			so.addItemDetails(line);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.activity_main_btn_view_cart).performClick();
		// The cart is built from the exact intent the home button started, so it runs with
		// whatever extras that button sets.
		return Robolectric.buildActivity(ViewSOActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	static SO order(android.app.Activity cart) {
		return ((GlobalState) cart.getApplication()).getSO();
	}

	/** Opens the line editor with a tap on the line, as the cart does. */
	static UpdateSOItemQuantityActivity edit(ViewSOActivity cart, int position) {
		// Tapping a row starts the editor for a result, and the editor is built from that intent
		// so its extras point at the tapped line.
		cart.viewCartListView.performItemClick(null, position, position);
		Intent edit = shadowOf(cart).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(UpdateSOItemQuantityActivity.class, edit).setup().get();
	}

	static void returnEdit(ViewSOActivity cart, UpdateSOItemQuantityActivity editor, View button) {
		button.performClick();
		// Both the update and delete buttons finish the editor with 4001; passing the request
		// intent lets the cart match the reply.
		assertEquals(4001, shadowOf(editor).getResultCode());
		shadowOf(cart).receiveResult(editor.getIntent(), 4001, shadowOf(editor).getResultIntent());
	}

	@Test
	public void theCartShowsItsLinesAndTotalAndFillsAKnownCustomer() throws Exception {
		final ViewSOActivity cart = openCart(line("IP15-BLK", "iPhone 15 128GB (Đen)", 1, 22990000, "Y", 2),
				line("OPIP15-CLR", "Ốp lưng iPhone 15 (Trong suốt)", 2, 290000, "N", 2));
		assertEquals(2, cart.viewCartListView.getAdapter().getCount());
		// 23,570,000 is 1 × 22,990,000 plus 2 × 290,000, shown with comma grouping and the
		// currency sign.
		assertEquals("23,570,000 Đ", cart.paymentMoneyTotalTextView.getText().toString());

		// The customer suggestions come from the service in the background, so the adapter is
		// missing until they arrive; two customers are expected.
		waitUntil(() -> cart.customerPhoneAutoCompleteTextView.getAdapter() != null);
		assertEquals(2, cart.customerPhoneAutoCompleteTextView.getAdapter().getCount());
		typePhone(cart, "0987654321");
		assertEquals("Trần Văn Nam", cart.customerNameEditText.getText().toString());
		assertEquals("7 Hai Bà Trưng, Hoàn Kiếm", cart.customerAddressEditText.getText().toString());
		// A phone of a known customer fills in the name and address and puts that customer's code
		// in the order.
		assertEquals("KH0003", order(cart).getCustomer().getCode());
	}

	@Test
	public void theCustomerLookUpReturnsACustomerIntoTheOrder() throws Exception {
		ViewSOActivity cart = openCart(line("XMN13-BLK", "Xiaomi Redmi Note 13 (Đen)", 1, 4890000, "Y", 3));
		cart.customerInfoTextView.performClick();
		Intent lookUpIntent = shadowOf(cart).getNextStartedActivityForResult().intent;
		final CustomerInfoActivity lookUp = Robolectric.buildActivity(CustomerInfoActivity.class, lookUpIntent).setup().get();

		// The look-up listens to the phone field once it has been open for three seconds, so the
		// start of a phone is typed again every half second until suggestions come.
		final int[] waits = { 0 };
		waitUntil(() -> {
			// waits starts at 0, so the text is set on the first poll and again on every 50th
			// poll.
			if (waits[0]++ % 50 == 0) {
				lookUp.customerPhoneAutoComplete.setText("03123");
			}
			return lookUp.customerPhoneAutoComplete.getAdapter() != null;
		});
		assertEquals("0312345678", lookUp.customerPhoneAutoComplete.getAdapter().getItem(0));
		lookUp.customerPhoneAutoComplete.setText("0312345678");
		// The listener is called directly with position 0 and null views, as a tap on the first
		// suggestion would call it.
		lookUp.customerPhoneAutoComplete.getOnItemClickListener().onItemClick(null, null, 0, 0);
		assertEquals("Công ty TNHH Minh Phát", lookUp.customerNameEditText.getText().toString());

		lookUp.submitCustomerInfoButton.performClick();
		// Submitting finishes the look-up with 5001, and the cart copies the name, address and
		// code from that result.
		assertEquals(5001, shadowOf(lookUp).getResultCode());
		shadowOf(cart).receiveResult(lookUpIntent, 5001, shadowOf(lookUp).getResultIntent());
		assertEquals("Công ty TNHH Minh Phát", cart.customerNameEditText.getText().toString());
		assertEquals("45 Nguyễn Huệ, Quận 1", cart.customerAddressEditText.getText().toString());
		assertEquals("KH0002", order(cart).getCustomer().getCode());
	}

	@Test
	public void theLineEditorChangesQuantityPicksOrTakesAnImeiAndDeletes() throws Exception {
		ViewSOActivity cart = openCart(line("OPIP15-CLR", "Ốp lưng iPhone 15 (Trong suốt)", 2, 290000, "N", 2),
				line("IP15-BLK", "iPhone 15 128GB (Đen)", 1, 22990000, "Y", 2),
				line("SSS24-YLW", "Samsung Galaxy S24 256GB (Vàng)", 1, 19990000, "Y", 1));

		UpdateSOItemQuantityActivity editor = edit(cart, 0);
		// An empty quantity is refused with a toast; the same editor is then given 3 and returned.
		editor.quantityEditText.setText("");
		editor.updateButton.performClick();
		assertEquals("Số lượng không hợp lệ", latestToast());
		editor.quantityEditText.setText("3");
		returnEdit(cart, editor, editor.updateButton);
		assertEquals(3, order(cart).getDetails().get(0).getQuantity());

		final UpdateSOItemQuantityActivity picker = edit(cart, 1);
		// For a serial line the editor fetches IMEIs from the service before it fills the spinner;
		// six are expected, and the third one is chosen.
		waitUntil(() -> picker.imeiSpinner.getAdapter() != null);
		assertEquals(6, picker.imeiSpinner.getAdapter().getCount());
		picker.imeiSpinner.setSelection(2);
		returnEdit(cart, picker, picker.updateButton);
		assertEquals("356789012345672", order(cart).getDetails().get(1).getImei());

		final UpdateSOItemQuantityActivity typed = edit(cart, 2);
		// For this line the pick row is hidden once the fetch completes, leaving only the field
		// for a typed IMEI.
		waitUntil(() -> typed.selectImeiTableRow.getVisibility() == View.GONE);
		typed.imeiEditText.setText("354400998877665");
		returnEdit(cart, typed, typed.updateButton);
		assertEquals("354400998877665", order(cart).getDetails().get(2).getImei());

		UpdateSOItemQuantityActivity remover = edit(cart, 0);
		// Delete also returns 4001, and the remaining lines shift down, so the former second line
		// is now first.
		returnEdit(cart, remover, remover.deleteButton);
		assertEquals(2, order(cart).getDetails().size());
		assertEquals("IP15-BLK", order(cart).getDetails().get(0).getItemCode());
	}

	@Test
	public void thePromotionsChosenGoIntoTheNote() throws Exception {
		ViewSOActivity cart = openCart(line("IP15-BLK", "iPhone 15 128GB (Đen)", 1, 22990000, "Y", 2),
				line("SSA55-NVY", "Samsung Galaxy A55 5G (Xanh navy)", 1, 9990000, "Y", 1));
		shadowOf(cart).clickMenuItem(R.id.action_check_promotion);
		Intent viewerIntent = shadowOf(cart).getNextStartedActivityForResult().intent;
		final PromotionViewerActivity viewer = Robolectric.buildActivity(PromotionViewerActivity.class, viewerIntent)
				.setup().get();
		// The viewer fills its web view only after the promotion check replies, so the test polls
		// the HTML.
		waitUntil(() -> html(viewer.promotionWebView).contains("Giảm 1.000.000đ iPhone 15"));
		assertTrue(html(viewer.promotionWebView).contains("Tặng sạc nhanh 20W"));

		shadowOf(viewer).clickMenuItem(R.id.action_add_promotion);
		AlertDialog groups = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog holds a radio group with one choice per promotion group, and the test picks
		// the second choice.
		RadioGroup choices = (RadioGroup) shadowOf(groups).getView();
		assertEquals(2, choices.getChildCount());
		choices.getChildAt(1).performClick();
		groups.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the work posted by the positive button run before the test reads the result
		// code 10001.
		idle();
		assertEquals(10001, shadowOf(viewer).getResultCode());

		shadowOf(cart).receiveResult(viewerIntent, 10001, shadowOf(viewer).getResultIntent());
		// Each gift in the chosen group is appended to the note as " - code - name" followed by a
		// newline.
		assertEquals(" - OPIP15-CLR - Ốp lưng iPhone 15 (Trong suốt)\n - SACAP20-WHT - Sạc nhanh 20W USB-C (Trắng)\n",
				order(cart).getHeader().getNote());
	}

	/**
	 * Only the latest toast is compared, so each step must raise a new one.
	 */
	private static void checkout(ViewSOActivity cart, String message) {
		shadowOf(cart).clickMenuItem(R.id.action_checkout);
		assertEquals(message, latestToast());
	}

	@Test
	public void checkoutNamesEachMissingField() throws Exception {
		// Checkout validates in a fixed order: phone, name, address, a non-empty cart, invoice
		// type, then order type. Each fix moves it on to the next message.
		ViewSOActivity cart = openCart();
		checkout(cart, "Vui lòng nhập số điện thoại khách hàng");
		typePhone(cart, "0911222333");
		checkout(cart, "Vui lòng nhập tên khách hàng");
		cart.customerNameEditText.setText("Lê Thị Mai");
		checkout(cart, "Vui lòng nhập địa chỉ khách hàng");
		cart.customerAddressEditText.setText("3 Pasteur, Quận 3");
		checkout(cart, "Giỏ hàng đang trống");

		// The line goes straight into the application's order, and checkout sees it even though
		// the cart was opened empty.
		order(cart).addItemDetails(line("BALO15-BLK", "Balo laptop 15.6 inch (Đen)", 1, 450000, "N", 0));
		checkout(cart, "Vui lòng chọn loại xuất hóa đơn");
		cart.individualRadioButton.performClick();
		checkout(cart, "Vui lòng chọn loại đơn hàng");
	}

	/**
	 * Types a phone as the user does: the cart looks it up in the customers it already has while
	 * its new search is on the way.
	 */
	void typePhone(final ViewSOActivity cart, final String phone) throws Exception {
		waitUntil(() -> cart.customerPhoneAutoCompleteTextView.getAdapter() != null);
		beforeTheReply(() -> cart.customerPhoneAutoCompleteTextView.setText(phone));
	}

	/** Fills what checkout asks for: the customer, a private invoice, an order at the counter. */
	void fillOrder(ViewSOActivity cart) throws Exception {
		typePhone(cart, "0911222333");
		cart.customerNameEditText.setText("Lê Thị Mai");
		cart.customerAddressEditText.setText("3 Pasteur, Quận 3");
		// The private invoice and counter choices meet the last two checks that
		// checkoutNamesEachMissingField reaches.
		cart.individualRadioButton.performClick();
		cart.taiQuayRadioButton.performClick();
	}

	@Test
	public void checkoutSplitsSerialLinesAndAsksForTheMissingImei() throws Exception {
		ViewSOActivity cart = openCart(line("SSA55-NVY", "Samsung Galaxy A55 5G (Xanh navy)", 2, 9990000, "Y", 1));
		fillOrder(cart);
		shadowOf(cart).clickMenuItem(R.id.action_checkout);

		ArrayList<SODetails> lines = order(cart).getDetails();
		// Checkout splits one serial line of quantity 2 into two lines of one unit each, then
		// opens the editor for the first line that has no IMEI.
		assertEquals(2, lines.size());
		assertEquals(1, lines.get(0).getQuantity());
		assertEquals(1, lines.get(1).getQuantity());
		Intent editor = shadowOf(cart).getNextStartedActivityForResult().intent;
		assertEquals(UpdateSOItemQuantityActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(0, editor.getIntExtra("ItemIndex", -1));

		// The reply is built by hand with the extras the cart reads: the line index, the quantity
		// and the IMEI.
		shadowOf(cart).receiveResult(editor, 4001, new Intent().putExtra("ItemIndexHandle", 0)
				.putExtra("QuantityHandle", 1).putExtra("IMEIHandle", "352111098765431"));
		// lines is the list the order holds, so the change shows here without fetching the list
		// again; the second line stays empty.
		assertEquals("352111098765431", lines.get(0).getImei());
		assertEquals("", lines.get(1).getImei());
		shadowOf(cart).clickMenuItem(R.id.action_checkout);
		assertEquals(1, shadowOf(cart).getNextStartedActivityForResult().intent.getIntExtra("ItemIndex", -1));
	}

	@Test
	public void anAppleOrderAsksAboutICloudThenSavesAndStartsANewOrder() throws Exception {
		// A serial line with brand ID 2 and its IMEI already set, so checkout asks for no IMEI and
		// shows the warning dialog instead.
		SODetails iphone = line("IP15-BLK", "iPhone 15 128GB (Đen)", 1, 22990000, "Y", 2);
		iphone.setImei("356789012345671");
		final ViewSOActivity cart = openCart(iphone);
		fillOrder(cart);
		shadowOf(cart).clickMenuItem(R.id.action_checkout);

		AlertDialog iCloud = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Cảnh báo !", shadowOf(iCloud).getTitle().toString());
		iCloud.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The save runs in the background, so the test waits for a new dialog that carries the
		// success message.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != iCloud
				&& "Lưu thành công".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		// After a successful save the application holds a new empty order, and the customer fields
		// are cleared.
		assertEquals(0, order(cart).getDetails().size());
		assertEquals("", cart.customerNameEditText.getText().toString());

		// The first saved record holds the customer name, the signed-in user's code, DocType 01
		// after the choices fillOrder made, and the IMEI on its line.
		JsonObject saved = server.data().getAsJsonArray("orders").get(0).getAsJsonObject();
		assertEquals("Lê Thị Mai", saved.get("CardName").getAsString());
		assertEquals("nv001", saved.get("U_EplCod").getAsString());
		assertEquals("01", saved.get("DocType").getAsString());
		assertEquals("356789012345671", saved.getAsJsonArray("Lines").get(0).getAsJsonObject().get("U_Imei").getAsString());
	}

	@Test
	public void aFailedSaveShowsItsErrorCode() throws Exception {
		final ViewSOActivity cart = openCart(line("BALO15-BLK", "Balo laptop 15.6 inch (Đen)", 1, 450000, "N", 0));
		fillOrder(cart);
		// With the server stopped the save fails; the cart shows the error message the test
		// expects and keeps the line.
		server.stop();
		shadowOf(cart).clickMenuItem(R.id.action_checkout);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Lưu không thành công (error=6)".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertEquals(1, order(cart).getDetails().size());
	}

	@Test
	public void discardClearsTheOrderAfterTheConfirmation() throws Exception {
		ViewSOActivity deposit = openCart(line("BALO15-BLK", "Balo laptop 15.6 inch (Đen)", 1, 450000, "N", 0));
		// DocType 05 is set before a second cart is built from the first one, and that second cart
		// disables the counter choice.
		order(deposit).getHeader().setDocType("05");
		ViewSOActivity cart = Robolectric.buildActivity(ViewSOActivity.class, new Intent(deposit, ViewSOActivity.class)).setup().get();
		assertFalse(cart.taiQuayRadioButton.isEnabled());
		SO before = order(cart);
		cart.customerNameEditText.setText("Lê Thị Mai");
		shadowOf(cart).clickMenuItem(R.id.action_discard);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bạn chắc chắn muốn xóa đơn hàng", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		// Discard replaces the order object instead of emptying it, then resets the fields and the
		// total.
		assertNotSame(before, order(cart));
		assertEquals(0, order(cart).getDetails().size());
		assertEquals("", cart.customerNameEditText.getText().toString());
		assertEquals("0 Đ", cart.paymentMoneyTotalTextView.getText().toString());
		// The next order may be of any type again.
		assertTrue(cart.taiQuayRadioButton.isEnabled() && cart.traGopRadioButton.isEnabled() && cart.banNoRadioButton.isEnabled());
	}
}
