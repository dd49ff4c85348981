/*
 * Checks the product details screen, opened with a SKU, and the five fragment tabs it fills: info,
 * cross-sale segment, accessories, instalments and comparison. It also checks the dialogs that add
 * the product or an accessory to the application's order. Helpers build the intent, open the
 * activity and wait for its last tab, look up a tab with a view, and read a line of the current
 * order. Reused adapter rows are checked to load their own icon. Tests also cover the rules of the
 * colour and quantity dialog, compare mode, configuration changes and an unknown SKU.
 */
package com.calnorel.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.calnorel.mpos.data.ProductHeader;
import com.calnorel.mpos.data.SO;
import com.calnorel.mpos.data.SODetails;
import com.calnorel.mpos2.R;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ProductDetailsTest extends StandInTest {

	/** Opens the details as the product list does, and waits for all five tabs. */
	static ActivityController<ProductDetailsActivity> details(Intent intent) throws Exception {
		final ActivityController<ProductDetailsActivity> controller = Robolectric
				.buildActivity(ProductDetailsActivity.class, intent).setup();
		// The wait also ends when the activity is finishing, so an unknown SKU, which closes the
		// screen, does not hang here.
		waitUntil(() -> controller.get().isFinishing() || tab(controller.get(), ProductRecurringServiceFragment.class) != null);
		return controller;
	}

	static Intent detailsOf(String sku) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class);
		intent.putExtra("SKU", sku);
		// The keyword extra is sent empty, as the product list would send it when no search was
		// typed.
		intent.putExtra("keyWord", "");
		return intent;
	}

	@SuppressWarnings("unchecked")
	static <T extends Fragment> T tab(ProductDetailsActivity details, Class<T> kind) {
		// Before the pager adapter exists no tab counts, even if fragments are attached. A
		// fragment without a view is skipped.
		if (details.mPagerAdapter != null && details.getSupportFragmentManager().getFragments() != null) {
			for (Fragment fragment : details.getSupportFragmentManager().getFragments()) {
				if (kind.isInstance(fragment) && fragment.getView() != null) {
					return (T) fragment;
				}
			}
		}
		return null;
	}

	static SODetails line(String itemCode) {
		SO so = ((GlobalState) RuntimeEnvironment.getApplication()).getSO();
		// Null when no order exists yet, so callers can wait on it.
		return so == null ? null : so.findItemDetails(itemCode);
	}

	@Test
	public void aProductOpensItsDetailsInFiveTabs() throws Exception {
		ProductSearchActivity search = ProductSearchTest.openSearch(this);
		GridView grid = ((ProductListFragment) ProductSearchTest.shown(search)).productGridView;
		for (int i = 0; i < grid.getCount(); i++) {
			// Every grid row with SKU IP15 is tapped. The details intent is then taken from the
			// started-for-result record.
			if (((ProductHeader) grid.getItemAtPosition(i)).getSku().equals("IP15")) {
				grid.performItemClick(null, i, i);
			}
		}
		final ProductDetailsActivity details = details(shadowOf(search).getNextStartedActivityForResult().intent).get();

		final ProductDetailsFragment info = tab(details, ProductDetailsFragment.class);
		waitUntil(() -> html(info.contentWebView).contains("iPhone 15 128GB"));
		// The colour entry IP15-BLK (Đen) and the bracketed numbers 5 and 0 must all appear in the
		// page the info tab renders.
		assertTrue(html(info.contentWebView).contains("IP15-BLK (Đen)')\"   style"));
		assertTrue(html(info.contentWebView).contains("[5]</div>"));
		assertTrue(html(info.contentWebView).contains("[0]</div>"));
		assertEquals(2, info.accessoriesListView.getAdapter().getCount());

		ListView segment = tab(details, ProductCrossSaleFragment.class).crossSaleListView;
		assertEquals(1, segment.getAdapter().getCount());
		assertEquals("SSS24", ((ProductHeader) segment.getAdapter().getItem(0)).getSku());

		assertEquals("BH12", ((ProductHeader) tab(details, ProductAccessoriesFragment.class).accessoriesListView
				.getAdapter().getItem(0)).getSku());

		final ProductRecurringServiceFragment instalments = tab(details, ProductRecurringServiceFragment.class);
		waitUntil(() -> instalments.paymentmonthlyTextView.getText().length() > 0);
		// ACS, 30 % before and 6 months: 16,093,000 / 6 + 1.5 % of it a month.
		assertEquals("6,897,000Đ", instalments.prePaidTextView.getText().toString());
		assertEquals("2,923,562Đ", instalments.paymentmonthlyTextView.getText().toString());
	}

	private static int colour(View swatch) {
		// The cast means the swatch background must be a GradientDrawable. Its default colour is
		// what the dialogs are compared on.
		return ((GradientDrawable) swatch.getBackground()).getColor().getDefaultColor();
	}

	/** A row that shows the first product's icon, reused for the second, gets the second's own icon. */
	private static View aReusedRowGetsItsNewProductsIcon(ArrayAdapter<?> adapter, ViewGroup parent, int iconId)
			throws Exception {
		// Row 0 is bound into a new view. The test waits until its image differs from the first
		// drawable and has a bitmap, then binds row 1 into the same view and waits for a different
		// bitmap. The adapter needs at least two items. The returned view is bound to item 1.
		View row = adapter.getView(0, null, parent);
		final ImageView icon = (ImageView) row.findViewById(iconId);
		final Drawable placeholder = icon.getDrawable();
		waitUntil(() -> icon.getDrawable() != placeholder && bitmap(icon) != null);
		final Bitmap first = bitmap(icon);
		adapter.getView(1, row, parent);
		waitUntil(() -> bitmap(icon) != null && bitmap(icon) != first);
		return row;
	}

	private static void confirm(ProductDialogActivity dialog, String quantity, String message) {
		((EditText) dialog.findViewById(R.id.activity_product_dialog_et_number)).setText(quantity);
		dialog.findViewById(R.id.activity_product_dialog_btn_yes).performClick();
		if (message != null) {
			assertEquals(message, latestToast());
		}
	}

	@Test
	public void addToCartChecksTheChoiceThenAddsOrRaisesTheLine() throws Exception {
		signIn();
		final ProductDetailsActivity details = details(detailsOf("IP15")).get();
		assertTrue(details.mOptionMenu.findItem(R.id.action_add_to_cart).isEnabled());
		shadowOf(details).clickMenuItem(R.id.action_add_to_cart);
		Intent dialogIntent = shadowOf(details).getNextStartedActivityForResult().intent;
		ProductDialogActivity dialog = Robolectric.buildActivity(ProductDialogActivity.class, dialogIntent).setup().get();
		// The views with ids 1501 and 1502 must carry different swatch colours.
		assertNotEquals(colour(dialog.findViewById(1501)), colour(dialog.findViewById(1502)));

		// The checks run in order: a colour must be chosen first, even with a valid quantity. Then
		// a blank quantity and a quantity of 0 are each refused with their own toast, and 2
		// passes, returning 3001.
		confirm(dialog, "1", "Vui lòng chọn màu cho sản phẩm");
		dialog.findViewById(1501).performClick();
		confirm(dialog, " ", "Vui lòng nhập số lượng");
		confirm(dialog, "0", "Số lượng không hợp lệ");
		confirm(dialog, "2", null);
		assertEquals(3001, shadowOf(dialog).getResultCode());

		Intent chosen = shadowOf(dialog).getResultIntent();
		shadowOf(details).receiveResult(dialogIntent, 3001, chosen);
		waitUntil(() -> line("IP15-BLK") != null);
		assertEquals("iPhone 15 128GB (Đen)", line("IP15-BLK").getItemName());
		assertEquals(22990000, line("IP15-BLK").getPrice(), 0);
		assertEquals("Y", line("IP15-BLK").getManSerNum());

		// Receiving the same result again raises the existing line from 2 to 4 instead of adding a
		// second line. The order still holds one line.
		shadowOf(details).receiveResult(dialogIntent, 3001, chosen);
		assertEquals(4, line("IP15-BLK").getQuantity());
		assertEquals(1, ((GlobalState) details.getApplication()).getSO().getDetails().size());

		// An accessory from the info tab, through its own colour dialog.
		ListView accessories = tab(details, ProductDetailsFragment.class).accessoriesListView;
		accessories.performItemClick(null, 0, 0);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog colours = ShadowAlertDialog.getLatestAlertDialog();
		// The accessory dialog builds its own swatches, with ids 9101 and 9102, and choosing one
		// then confirming adds OPIP15-CLR at 290,000.
		assertNotEquals(colour(colours.findViewById(9101)), colour(colours.findViewById(9102)));
		colours.findViewById(9101).performClick();
		colours.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> line("OPIP15-CLR") != null);
		assertEquals(290000, line("OPIP15-CLR").getPrice(), 0);

		// The next accessory's dialog starts without a colour, whatever the last one chose.
		final AlertDialog first = colours;
		accessories.performItemClick(null, 1, 1);
		// The wait compares against the earlier dialog so it sees the new one. Confirming without
		// a colour must leave the accessory's quantity at 1.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Vui lòng chọn màu cho sản phẩm", latestToast());
		assertEquals(1, line("OPIP15-CLR").getQuantity());

		// A row of the accessory list reused for the next accessory shows that one's icon.
		ProductDetailsFragment info = tab(details, ProductDetailsFragment.class);
		aReusedRowGetsItsNewProductsIcon(new ProductCrossSaleUpSaleAdapter(details, R.layout.upsale_product_list_item,
				info.accessoryArray), accessories, R.id.upsale_product_list_item_img_product);

		// A look-up that fails after one that worked says so, in both accessory lists.
		final AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		ListView services = tab(details, ProductAccessoriesFragment.class).accessoriesListView;
		services.performItemClick(null, 0, 0);
		// The services list is first opened once while the look-up still works, and its dialog is
		// dismissed.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != last);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Removing the products entry from the server data makes the later look-ups fail.
		server.data().remove("products");
		accessories.performItemClick(null, 0, 0);
		waitUntil(() -> "Không tìm thấy thông tin phụ kiện".equals(latestToast()));
		// Clearing the toasts keeps the second wait from passing on the toast the accessory list
		// already showed.
		ShadowToast.reset();
		services.performItemClick(null, 0, 0);
		waitUntil(() -> "Không tìm thấy thông tin phụ kiện".equals(latestToast()));
	}

	@Test
	public void compareOpensTheComparisonAndLeavingItEndsCompareMode() throws Exception {
		GlobalState gs = signIn();
		ProductDetailsActivity original = details(detailsOf("IP15")).get();
		ListView segment = tab(original, ProductCrossSaleFragment.class).crossSaleListView;
		// A segment row reused for another product shows that one's icon and compares with it.
		ArrayList<ProductHeader> two = new ArrayList<ProductHeader>(tab(original, ProductCrossSaleFragment.class).product.getSegment());
		two.add(tab(original, ProductCrossSaleFragment.class).product.getAccessories().get(0));
		View row = aReusedRowGetsItsNewProductsIcon(new SegmentAdapter(original, R.layout.segment_product_list_item, two,
				tab(original, ProductCrossSaleFragment.class).product), segment, R.id.segment_product_list_item_img_product);
		// The row now shows the accessory, so its compare button opens OPIP15.
		row.findViewById(R.id.segment_product_list_item_btn_compare).performClick();
		assertEquals("OPIP15", shadowOf(original).getNextStartedActivity().getStringExtra("SKU"));

		// A fresh view for segment row 0 opens the comparison with the product the segment holds.
		// That activity starts on the compare tab and shows both products' names.
		segment.getAdapter().getView(0, null, segment).findViewById(R.id.segment_product_list_item_btn_compare).performClick();

		ActivityController<ProductDetailsActivity> compared = details(shadowOf(original).getNextStartedActivity());
		assertEquals(ProductDetailsActivity.TAB_COMPARE, compared.get().mViewPager.getCurrentItem());
		final ProductCompareFragment comparison = tab(compared.get(), ProductCompareFragment.class);
		waitUntil(() -> html(comparison.contentWebView).contains("Samsung Galaxy S24 256GB"));
		assertTrue(html(comparison.contentWebView).contains("iPhone 15 128GB"));
		assertTrue(gs.isCompared());

		// Finishing and then driving the lifecycle through destroy turns compare mode off in the
		// application state.
		compared.get().finish();
		compared.pause().stop().destroy();
		assertFalse(gs.isMode_compare());

		// Opened after compare mode ended, the compare tab of another product has nothing chosen
		// to compare.
		ProductDetailsActivity next = details(detailsOf("XMN13")).get();
		final ProductCompareFragment nothingToCompare = tab(next, ProductCompareFragment.class);
		waitUntil(() -> html(nothingToCompare.contentWebView).contains("Bạn chưa chọn sản phẩm để so sánh"));
		final ProductDetailsFragment info = tab(next, ProductDetailsFragment.class);
		waitUntil(() -> html(info.contentWebView).contains("Xiaomi Redmi Note 13"));
	}

	@Test
	public void turningOrRecreatingKeepsTheDetailsAndTheirTabs() throws Exception {
		signIn();
		ActivityController<ProductDetailsActivity> controller = details(detailsOf("IP15"));
		ProductDetailsActivity before = controller.get();
		// The configuration is copied and turned to landscape, 800 by 400 dp.
		Configuration landscape = new Configuration(before.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		landscape.screenWidthDp = 800;
		landscape.screenHeightDp = 400;
		controller.configurationChange(landscape);
		// The controller still holds the same instance, not finishing, with all 5 pages. This
		// shows the change was handled without rebuilding the activity.
		assertTrue(before == controller.get() && !before.isFinishing());
		assertEquals(5, before.mPagerAdapter.getCount());
		assertTrue(tab(before, ProductRecurringServiceFragment.class) != null);

		// Made again from its saved state, as after the process was ended, each tab keeps its product.
		controller.recreate();
		waitUntil(() -> tab(controller.get(), ProductCompareFragment.class) != null
				&& html(tab(controller.get(), ProductDetailsFragment.class).contentWebView).contains("iPhone 15"));
	}

	@Test
	public void aSkuTheServiceDoesNotKnowClosesWithAMessage() throws Exception {
		signIn();
		// The service does not know NOPE, so the helper's wait ends on the finishing screen, which
		// shows the not-found toast.
		ProductDetailsActivity details = details(detailsOf("NOPE")).get();
		assertTrue(details.isFinishing());
		assertEquals("Không tìm thấy sản phẩm", latestToast());
	}
}
