/*
 * Covers the product search screen: the list it shows first, keyword searches, the not-found
 * status, a blank query and restore after recreation. It also covers the brand and price filter
 * dialog, whose result narrows the list. openSearch signs in and opens search from the home
 * screen, and ScanTest and ProductDetailsTest reuse it. skus and status read whichever fragment
 * fills the container, so waits can poll them.
 */
package com.calnorel.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;

import com.calnorel.mpos.data.ProductHeader;
import com.calnorel.mpos2.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ProductSearchTest extends StandInTest {

	static ProductSearchActivity openSearch(StandInTest test) throws Exception {
		test.signIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.activity_main_btn_search_product).performClick();
		final ProductSearchActivity search = Robolectric
				.buildActivity(ProductSearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The first results arrive later, so the helper returns only once the list fragment fills
		// the container.
		waitUntil(() -> shown(search) instanceof ProductListFragment);
		return search;
	}

	static Fragment shown(ProductSearchActivity search) {
		return search.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	static List<String> skus(ProductSearchActivity search) {
		List<String> skus = new ArrayList<String>();
		// An empty list is returned while the container shows anything but the product list, for
		// example the loading or not-found status.
		if (shown(search) instanceof ProductListFragment) {
			for (ProductHeader header : ((ProductListFragment) shown(search)).productListArray) {
				skus.add(header.getSku());
			}
		}
		return skus;
	}

	static String status(ProductSearchActivity search) {
		Fragment fragment = shown(search);
		return fragment instanceof LoadingStatusFragment ? html(((LoadingStatusFragment) fragment).statusWebView) : "";
	}

	@Test
	public void bestSellersShowThenAKeywordFindsItsHits() throws Exception {
		final ProductSearchActivity search = openSearch(this);
		// The first three SKUs and the total of 10 describe the list shown before any keyword.
		assertEquals(Arrays.asList("OPIP15", "SACAP20", "XMN13"), skus(search).subList(0, 3));
		assertEquals(10, skus(search).size());
		ProductListFragment list = (ProductListFragment) shown(search);
		final ProductAdapter rows = new ProductAdapter(search, R.layout.product_list_item, list.productListArray);
		aReusedRowShowsOnlyItsOwnPictures(rows, list.productGridView, rows::setIcon, rows::setProductLabelIcons,
				rows::getIcon, rows::getProductLabelIcons);

		beforeTheReply(() -> search.searchView.setQuery("galaxy", true));
		waitUntil(() -> skus(search).equals(Arrays.asList("SSS24", "SSA55", "SSTABA9", "OPSSA55")));

		beforeTheReply(() -> search.searchView.setQuery("nokia", true));
		waitUntil(() -> status(search).contains("Không tìm thấy sản phẩm phù hợp"));

		Fragment notFound = shown(search);
		// A blank query is given about 400 ms (20 rounds of 20 ms plus idling). The same not-found
		// fragment must still be shown afterwards, so a blank query replaces nothing.
		search.searchView.setQuery("   ", true);
		for (int i = 0; i < 20; i++) {
			Thread.sleep(20);
			idle();
		}
		assertSame(notFound, shown(search));

		// Made again from its saved state, as after the process was ended, the search shows its list.
		final ActivityController<ProductSearchActivity> again = Robolectric
				.buildActivity(ProductSearchActivity.class, search.getIntent());
		beforeTheReply(() -> again.setup());
		waitUntil(() -> shown(again.get()) instanceof ProductListFragment);
		beforeTheReply(() -> again.recreate());
		waitUntil(() -> shown(again.get()) instanceof ProductListFragment);
	}

	/** Ticks the row named in a row view that showed another row first, as a scrolled list reuses it. */
	private static void tick(AbsListView list, String name) {
		ProductFilterDialogAdapter adapter = (ProductFilterDialogAdapter) list.getAdapter();
		// A row other than the named one is chosen to build the view first: row 1 when row 0 is
		// the named one. The list therefore needs two rows in that case.
		int first = adapter.getItem(0).getName().equals(name) ? 1 : 0;
		View row = adapter.getView(first, null, list);
		// The box is found once in the first view. Ticking it after each rebind only works if the
		// adapter binds into that same view.
		CheckBox box = (CheckBox) row.findViewById(R.id.product_filter_dialog_list_item_chk);
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).getName().equals(name)) {
				adapter.getView(i, row, list);
				box.setChecked(true);
			}
		}
		// Binding the first row back must clear the tick, so a check made on a reused view does
		// not move to another row.
		adapter.getView(first, row, list);
		assertFalse(box.isChecked());
	}

	@Test
	public void theBrandsAndPricesChosenFilterTheList() throws Exception {
		final ProductSearchActivity search = openSearch(this);
		search.mobileImageView.performClick();
		final Intent filterIntent = shadowOf(search).getNextStartedActivityForResult().intent;
		// Sent before its groups have come, the filter answers with nothing chosen.
		beforeTheReply(() -> {
			ProductFilterDialogActivity early = Robolectric.buildActivity(ProductFilterDialogActivity.class,
					new Intent(filterIntent)).setup().get();
			shadowOf(early).clickMenuItem(R.id.action_send_now);
			assertTrue(shadowOf(early).getResultIntent().getStringArrayListExtra("BrandSelected").isEmpty());
		});
		final ProductFilterDialogActivity filter = Robolectric.buildActivity(ProductFilterDialogActivity.class, filterIntent)
				.setup().get();
		// Both adapters exist only once the groups have loaded, so ticking waits for them.
		waitUntil(() -> filter.brandAdapter != null && filter.priceAdapter != null);

		tick(filter.brandGridView, "Samsung");
		tick(filter.priceListView, "Từ 5 đến 15 triệu");
		shadowOf(filter).clickMenuItem(R.id.action_send_now);
		assertEquals(20001, shadowOf(filter).getResultCode());

		beforeTheReply(() -> shadowOf(search).receiveResult(filterIntent, 20001, shadowOf(filter).getResultIntent()));
		// Of the four galaxy hits, only SSA55 is Samsung and within 5 to 15 million. The
		// manual-add test reads 9,990,000 for SSA55-NVY.
		waitUntil(() -> skus(search).equals(Arrays.asList("SSA55")));
	}
}
