/*
 * Drives the order screens end to end: orders saved straight into the repository, then checked on
 * the saved and web order lists, the read-only order view, the delete selection, the sales-target
 * page and the old-product catalogue. The static helpers here build orders and lines, find a shown
 * fragment and open a tapped order. Each test signs in, saves what it needs, then builds each next
 * activity from the intent the previous one started. This mirrors how the app hands over between
 * screens. Other test classes reuse saveOrder, iphone, phoneCase and page.
 */
package com.calnorel.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnorel.mpos.data.SO;
import com.calnorel.mpos.data.SODetails;
import com.calnorel.mpos.data.SORepository;
import com.calnorel.mpos2.R;
import com.google.gson.JsonNull;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class OrdersTest extends StandInTest {

	/** Saves an order of nv001 at the loopback shop the way checkout does. */
	static void saveOrder(String customer, SODetails... lines) {
		// The header fields and customer set here are all the test fills in. The repository call
		// must return 0, so a save the repository refuses stops the test at once.
		SO so = new SO();
		so.getHeader().setUserCode("nv001");
		so.getHeader().setShopCode("SH001");
		so.getHeader().setDocType("01");
		so.getCustomer().setName(customer);
		so.getCustomer().setPhoneOrTaxCode("0911222333");
		for (SODetails line : lines) {
			so.addItemDetails(line);
		}
		assertEquals(0, SORepository.saveSO_V2(so));
	}

	static SODetails iphone() {
		// The price is 22,990,000 and the serial flag is Y. The IMEI set below is what the deposit
		// check compares against.
		SODetails line = CartTest.line("IP15-BLK", "iPhone 15 128GB (Đen)", 1, 22990000, "Y", 2);
		line.setImei("356789012345671");
		return line;
	}

	static SODetails phoneCase() {
		return CartTest.line("OPIP15-CLR", "Ốp lưng iPhone 15 (Trong suốt)", 1, 290000, "N", 2);
	}

	MainActivity home() throws Exception {
		signIn();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static <T extends Fragment> T page(android.support.v4.app.FragmentActivity activity, Class<T> kind) {
		// The manager can report no list at all, so null is checked before looping.
		if (activity.getSupportFragmentManager().getFragments() != null) {
			for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
				// Only a fragment whose view exists counts. A fragment still being attached
				// returns null, so callers keep waiting.
				if (kind.isInstance(fragment) && fragment.getView() != null) {
					return kind.cast(fragment);
				}
			}
		}
		return null;
	}

	/** Taps a row of the list and opens the order that the screen starts. */
	static ViewSOActivity open(android.app.Activity screen, ListView list, int position) throws Exception {
		// Position is passed as both position and id. Waiting for the started activity matters
		// because the tap may start it only after work the test does not drive directly.
		list.performItemClick(null, position, position);
		waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(ViewSOActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
	}

	@Test
	public void myOrdersListsTheSavedAndTheEcomOrdersAndOpensThemReadOnly() throws Exception {
		// Orders are saved after the home screen is up but before the list opens, so the list
		// loads them on its first fetch.
		MainActivity main = home();
		saveOrder("Lê Thị Mai", iphone(), phoneCase());
		saveOrder("Đỗ Văn Hùng", phoneCase());
		main.findViewById(R.id.activity_main_btn_view_so_list).performClick();
		final ViewSOListsActivity lists = Robolectric.buildActivity(ViewSOListsActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();

		waitUntil(() -> page(lists, ViewSOListsFragment.class) != null
				&& page(lists, ViewSOListsFragment.class).soHeadersListView.getVisibility() == View.VISIBLE);
		// Two orders were saved, so two rows are expected. The list puts the newest first: row 0
		// is Đỗ Văn Hùng and row 1 is Lê Thị Mai, with her two lines.
		final ViewSOListsFragment mine = page(lists, ViewSOListsFragment.class);
		assertEquals(2, mine.soHeadersListView.getAdapter().getCount());
		ViewSOActivity first = open(lists, mine.soHeadersListView, 1);
		assertEquals(2, first.viewCartListView.getAdapter().getCount());
		assertEquals("Lê Thị Mai", first.customerNameEditText.getText().toString());
		// A saved order opens read-only: the customer name is disabled and checkout is disabled in
		// the menu.
		assertFalse(first.customerNameEditText.isEnabled());
		assertFalse(first.mOptionMenu.findItem(R.id.action_checkout).isEnabled());

		// A deposit order shown read-only leaves the IMEIs of the cart alone.
		SO cart = ((GlobalState) lists.getApplication()).newSO();
		cart.addItemDetails(iphone());
		SO deposit = new SO();
		deposit.getHeader().setDocType("05");
		deposit.addItemDetails(iphone());
		Robolectric.buildActivity(ViewSOActivity.class, new Intent(lists, ViewSOActivity.class).putExtra("so", deposit)).setup();
		assertEquals("356789012345671", cart.getDetails().get(0).getImei());

		// The web orders come from the server data rather than the repository. That is why this
		// list shows two orders and its first one holds SSS24-GRY.
		final ViewEcomSOListsFragment ecom = page(lists, ViewEcomSOListsFragment.class);
		waitUntil(() -> ecom.soHeadersListView.getVisibility() == View.VISIBLE);
		assertEquals(2, ecom.soHeadersListView.getAdapter().getCount());
		ViewSOActivity fromTheWeb = open(lists, ecom.soHeadersListView, 0);
		assertEquals("Đỗ Minh Tuấn", fromTheWeb.customerNameEditText.getText().toString());
		assertEquals("SSS24-GRY", fromTheWeb.soView.getDetails().get(0).getItemCode());

		// A third order saved after the list loaded shows up only after the refresh menu item,
		// which raises the count from 2 to 3.
		saveOrder("Ngô Thanh Tâm", iphone());
		shadowOf(lists).clickMenuItem(R.id.action_refresh);
		waitUntil(() -> mine.soHeadersListView.getAdapter().getCount() == 3);
	}

	@Test
	public void withoutOrdersBothListsSaySo() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.activity_main_btn_view_so_list).performClick();
		final ViewSOListsActivity lists = Robolectric.buildActivity(ViewSOListsActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		waitUntil(() -> page(lists, ViewSOListsFragment.class) != null && page(lists, ViewSOListsFragment.class)
				.loadingDataTextView.getText().toString().equals("Không có đơn hàng nào"));

		shadowOf(main).clickMenuItem(R.id.action_basket);
		final ViewSOListActivity list = Robolectric.buildActivity(ViewSOListActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		waitUntil(() -> list.loadingDataTextView.getText().toString().equals("Không có đơn hàng nào"));
	}

	@Test
	public void theOrderListFromTheHomeMenuLeadsToTheDeleteSelection() throws Exception {
		MainActivity main = home();
		saveOrder("Lê Thị Mai", iphone());
		saveOrder("Đỗ Văn Hùng", phoneCase());
		shadowOf(main).clickMenuItem(R.id.action_basket);
		final ViewSOListActivity list = Robolectric.buildActivity(ViewSOListActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		waitUntil(() -> list.soHeadersListView.getVisibility() == View.VISIBLE);
		assertEquals(2, list.soHeadersListView.getAdapter().getCount());
		// Row 0 opens Đỗ Văn Hùng, the later of the two saves, which matches the newest-first
		// order.
		assertEquals("Đỗ Văn Hùng", open(list, list.soHeadersListView, 0).customerNameEditText.getText().toString());

		shadowOf(list).clickMenuItem(R.id.action_delete_so);
		DeleteSOActivity delete = Robolectric.buildActivity(DeleteSOActivity.class, shadowOf(list).getNextStartedActivity())
				.setup().get();
		assertEquals(2, delete.soListView.getAdapter().getCount());
		// Delete with nothing chosen only shows a toast and starts nothing.
		shadowOf(delete).clickMenuItem(R.id.action_delete_so);
		assertEquals("Vui lòng chọn đơn hàng để xóa", latestToast());

		// Idling lets the checkbox change reach the rows before delete is tapped again. The
		// confirm dialog's positive button then ends in the toast asserting that delete is not
		// built yet.
		delete.deleteCheckBox.setChecked(true);
		idle();
		shadowOf(delete).clickMenuItem(R.id.action_delete_so);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Chức năng XÓA ĐƠN HÀNG đang xây dựng !", latestToast());

		// Opened without a list, ticking all has nothing to tick.
		DeleteSOActivity empty = Robolectric.buildActivity(DeleteSOActivity.class).setup().get();
		// Built without an intent, the screen has no list, so ticking the checkbox leaves the
		// adapter null rather than failing.
		empty.deleteCheckBox.setChecked(true);
		assertNull(empty.soListView.getAdapter());
	}

	@Test
	public void saleTargetsShowEachEmployeeOfTheShop() throws Exception {
		MainActivity main = home();
		// One order with both lines gives Nguyen Van An sales of 22,990,000 + 290,000 =
		// 23,280,000, counting only the phone as a device.
		saveOrder("Lê Thị Mai", iphone(), phoneCase());
		main.findViewById(R.id.activity_main_btn_sale_target).performClick();
		final SaleTargetsActivity targets = Robolectric.buildActivity(SaleTargetsActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		waitUntil(() -> html(targets.saleTargetsWebView).contains("Tran Thi Binh"));
		// Each number cell starts with this right-aligned cell markup. The percent cell uses its
		// own red style, so it is matched separately.
		String cell = "</td><td style = \"text-align:right;\">";
		// Sales, rank, target, devices sold, then 1 of 20 devices is 5 %.
		assertTrue(html(targets.saleTargetsWebView).contains("Nguyen Van An" + cell + "23,280,000" + cell + "1" + cell + "20"
				+ cell + "1</td><td style = \"text-align:right;color:#FF0000;\">5</td>"));
		assertTrue(html(targets.saleTargetsWebView).contains("Tran Thi Binh" + cell + "0" + cell + "2" + cell + "15" + cell + "0"));
	}

	@Test
	public void oldProductsShowByTabSearchAndGoIntoTheOrder() throws Exception {
		MainActivity main = home();
		// The third old product is made to carry a JSON null price, to test rows and details for a
		// phone without a price.
		server.data().getAsJsonArray("oldProducts").get(2).getAsJsonObject().add("Price", JsonNull.INSTANCE);
		main.findViewById(R.id.activity_main_btn_old_product).performClick();
		final OldProductActivity old = Robolectric.buildActivity(OldProductActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		waitUntil(() -> page(old, OldMobileFragment.class) != null && page(old, OldTabletFragment.class) != null);
		assertEquals(3, page(old, OldMobileFragment.class).oldProductGridView.getAdapter().getCount());
		// The old products hold 4 entries and 3 of them show in the mobile grid, so one belongs to
		// the tablet tab.
		assertEquals(4, old.getOldProduct().size());
		final OldProductAdapter rows = new OldProductAdapter(old, R.layout.old_product_list_item, old.getOldProduct());
		aReusedRowShowsOnlyItsOwnPictures(rows, page(old, OldMobileFragment.class).oldProductGridView, rows::setIcon,
				rows::setProductLabelIcons, rows::getIcon, rows::getProductLabelIcons);
		// A row that showed a phone without a new-machine price shows it again for one with it.
		View row = rows.getView(2, null, page(old, OldMobileFragment.class).oldProductGridView);
		rows.getView(0, row, page(old, OldMobileFragment.class).oldProductGridView);
		assertEquals(View.VISIBLE, row.findViewById(R.id.product_list_item_tv_product_old_price).getVisibility());
		// A phone without a price shows it as 0, as its row does.
		page(old, OldMobileFragment.class).oldProductGridView.performItemClick(null, 2, 0);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		old.searchView.setQuery("ipad", true);
		// The check that the tablet page is not an OldMobileFragment is needed because that class
		// is also an OldTabletFragment, so page could hand back the mobile tab. After searching
		// "ipad" only one product is left, and it sits on the tablet tab.
		waitUntil(() -> old.getOldProduct().size() == 1 && page(old, OldTabletFragment.class) != null
				&& !(page(old, OldTabletFragment.class) instanceof OldMobileFragment)
				&& page(old, OldTabletFragment.class).oldProductGridView.getAdapter() != null);
		GridView tablets = page(old, OldTabletFragment.class).oldProductGridView;
		assertEquals(0, page(old, OldMobileFragment.class).oldProductGridView.getAdapter().getCount());
		assertEquals(1, tablets.getAdapter().getCount());

		tablets.performItemClick(null, 0, 0);
		AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
		details.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the tablet's dialog adds OLD-IPAD9-01 to the application's order at
		// 5,990,000, with quantity 1 and brand 2.
		waitUntil(() -> CartTest.order(old) != null && CartTest.order(old).findItemDetails("OLD-IPAD9-01") != null);
		SODetails line = CartTest.order(old).findItemDetails("OLD-IPAD9-01");
		assertEquals(5990000, line.getPrice(), 0);
		assertEquals(1, line.getQuantity());
		assertEquals(2, line.getBrandID());

		// Made again from its saved state, as after the process was ended, both tabs come back.
		final ActivityController<OldProductActivity> again = Robolectric
				.buildActivity(OldProductActivity.class, old.getIntent()).setup();
		waitUntil(() -> page(again.get(), OldTabletFragment.class) != null);
		again.recreate();
		waitUntil(() -> page(again.get(), OldMobileFragment.class) != null);
	}
}
