/*
 * Drives the barcode scanner on Robolectric's camera, surface and media player: frames with a Code
 * 128 code drawn in are fed to the preview callback. The tests check that a scanned SKU opens its
 * details and that focusing continues after pause and resume. They also check which scan modes
 * offer typed entry and that an IMEI rescan returns to the line editor. The last test covers the
 * manual add screen, which checks a code against stock and adds the line to the order. Every
 * scanner is opened through surfaceUp, because the camera is driven only once its preview surface
 * is reported.
 */
package com.calnorel.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.EditText;
import android.widget.TextView;

import com.calnorel.mpos.data.SO;
import com.calnorel.mpos.data.SODetails;
import com.calnorel.mpos2.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

public class ScanTest extends StandInTest {

	@Before
	public void registerTheBeep() {
		// Robolectric's media player needs info registered for each data source it is given. This
		// sets the beep to 120 ms long and ready at once, so playback can be asserted.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.calnorel.mpos2/" + R.raw.censor_beep_01),
				new ShadowMediaPlayer.MediaInfo(120, 0));
	}

	/** Opens the scanner with the intent given and lets its preview surface come up. */
	static BarcodeScanActivity scanner(Intent intent) {
		return surfaceUp(Robolectric.buildActivity(BarcodeScanActivity.class, intent).setup().get());
	}

	static BarcodeScanActivity surfaceUp(BarcodeScanActivity scan) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(scan.cameraPreview).getFakeSurfaceHolder();
		// Each registered callback is told the surface exists, then a change to 480 by 640 is
		// sent. The order matters because the change is only meaningful after creation.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(0, 480, 640);
		return scan;
	}

	/**
	 * A grey preview frame as the camera gives it, held upright: the code's bars run across the
	 * middle column the scanner reads. Null text gives a frame without a code.
	 */
	static byte[] frame(Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The buffer is sized width × height × 3 / 2 as a YUV preview frame. Every byte starts at
		// 0xFF, and only the luma plane is drawn on.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 0xFF);
		if (text != null) {
			BitMatrix code = new Code128Writer().encode(text, BarcodeFormat.CODE_128, 300, 60);
			// The code's pixel (x, y) goes to row top + x and column left + y, so the 300-wide
			// code runs down 300 rows and spans the 60 columns centred on the middle. For a 640 by
			// 480 preview, top is 90 and left is 290. The preview must be at least 300 rows high.
			int top = (size.height - 300) / 2, left = size.width / 2 - 30;
			for (int x = 0; x < 300; x++) {
				for (int y = 0; y < 60; y++) {
					frame[(top + x) * size.width + left + y] = code.get(x, y) ? 0 : (byte) 0xFF;
				}
			}
		}
		return frame;
	}

	@Test
	public void aScannedSkuBeepsAndOpensItsDetails() throws Exception {
		ProductSearchActivity search = ProductSearchTest.openSearch(this);
		shadowOf(search).clickMenuItem(R.id.action_barcode_scan);
		BarcodeScanActivity scan = scanner(shadowOf(search).getNextStartedActivity());

		// A frame without a code must neither finish the scanner nor start anything.
		shadowOf(scan.camera).invokePreviewCallback(frame(scan.camera, null));
		assertFalse(scan.isFinishing());
		assertNull(shadowOf(scan).getNextStartedActivity());

		shadowOf(scan.camera).invokePreviewCallback(frame(scan.camera, "SSA55-LIL"));
		// A readable SKU plays the beep, finishes the scanner and starts the details for that SKU,
		// and the details then show that product.
		assertTrue(scan.beepSound.isPlaying());
		assertTrue(scan.isFinishing());
		Intent details = shadowOf(scan).getNextStartedActivity();
		assertEquals("SSA55-LIL", details.getStringExtra("SKU"));
		final ProductDetailsFragment info = ProductDetailsTest.tab(ProductDetailsTest.details(details).get(),
				ProductDetailsFragment.class);
		waitUntil(() -> html(info.contentWebView).contains("Samsung Galaxy A55 5G"));
	}

	@Test
	public void theCameraKeepsFocusingAfterAPauseAndAResume() throws Exception {
		// No intent is given, and the activity is paused and resumed before its surface comes up.
		BarcodeScanActivity scan = surfaceUp(Robolectric.buildActivity(BarcodeScanActivity.class).setup().pause().resume().get());
		for (int cycle = 0; cycle < 2; cycle++) {
			shadowOf(scan.camera).invokeAutoFocusCallback(true, scan.camera);
			// Each focus callback is followed by a second of main-looper time, so delayed focus
			// requests get to run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertTrue(shadowOf(scan.camera).hasRequestedAutoFocus());
	}

	@Test
	public void manualEntryIsOfferedInModesOneToThreeOnly() throws Exception {
		signIn();
		// Modes 0 through 4 are each opened, and only 1, 2 and 3 enable typed entry.
		for (int mode = 0; mode <= 4; mode++) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), BarcodeScanActivity.class);
			intent.putExtra("MODE_SCAN_IMEI", mode);
			BarcodeScanActivity scan = scanner(intent);
			assertEquals("mode " + mode, mode >= 1 && mode <= 3, scan.mOptionMenu.findItem(R.id.action_enter_barcode).isEnabled());
		}

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BarcodeScanActivity.class);
		intent.putExtra("MODE_SCAN_IMEI", 3);
		BarcodeScanActivity scan = scanner(intent);
		shadowOf(scan).clickMenuItem(R.id.action_enter_barcode);
		AlertDialog entry = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(entry).getView()).setText(" XMN13-GRN ");
		entry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(9001, shadowOf(scan).getResultCode());
		assertEquals("XMN13-GRN", shadowOf(scan).getResultIntent().getStringExtra("IMEI"));
	}

	@Test
	public void aRescanFromTheLineEditorFillsItsImei() throws Exception {
		GlobalState gs = signIn();
		SODetails line = new SODetails();
		line.setItemCode("IP15-BLK");
		line.setItemName("iPhone 15 128GB (Đen)");
		line.setManSerNum("Y");
		line.setQuantity(1);
		// The line with a serial flag of Y is put into a new order before the editor opens, since
		// the editor is given index 0 and that item code.
		SO so = gs.newSO();
		so.addItemDetails(line);

		Intent edit = new Intent(gs, UpdateSOItemQuantityActivity.class);
		edit.putExtra("Quantity", 1);
		edit.putExtra("ItemIndex", 0);
		edit.putExtra("ItemCode", "IP15-BLK");
		UpdateSOItemQuantityActivity editor = Robolectric.buildActivity(UpdateSOItemQuantityActivity.class, edit).setup().get();
		editor.rescanImeiImageView.performClick();
		Intent rescan = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(2, rescan.getIntExtra("MODE_SCAN_IMEI", 0));

		BarcodeScanActivity scan = scanner(rescan);
		shadowOf(scan.camera).invokePreviewCallback(frame(scan.camera, "356789012345678"));
		// The scanner returns 8001 for a rescan, and passing that result to the editor fills its
		// IMEI field with the scanned digits.
		assertEquals(8001, shadowOf(scan).getResultCode());
		shadowOf(editor).receiveResult(rescan, 8001, shadowOf(scan).getResultIntent());
		assertEquals("356789012345678", editor.imeiEditText.getText().toString());
	}

	@Test
	public void aProductAddedByHandIsCheckedAgainstTheShopsStock() throws Exception {
		ProductSearchActivity search = ProductSearchTest.openSearch(this);
		shadowOf(search).clickMenuItem(R.id.action_add_product_manual);
		final AddProductManualActivity manual = Robolectric
				.buildActivity(AddProductManualActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();

		manual.productCodeEditText.setText("NOPE");
		// An unknown code ends loading with the not-exist toast. Add is also refused while no
		// product was found.
		manual.checkInventoryButton.performClick();
		waitUntil(() -> manual.progressBar.getVisibility() != android.view.View.VISIBLE);
		assertEquals(manual.getString(R.string.product_not_exist), latestToast());
		manual.addProductButton.performClick();
		assertEquals(manual.getString(R.string.product_not_exist), latestToast());

		shadowOf(manual).clickMenuItem(R.id.action_barcode_scan);
		Intent scan = shadowOf(manual).getNextStartedActivityForResult().intent;
		// The scan button asks for mode 3. The test hands back a 9001 result itself, so no camera
		// is used.
		assertEquals(3, scan.getIntExtra("MODE_SCAN_IMEI", 0));
		shadowOf(manual).receiveResult(scan, 9001, new Intent().putExtra("IMEI", "SSA55-NVY"));
		final TextView inventory = manual.inventoryTextView;
		// The found product fills stock 8, its name and the price 9,990,000. The name field stays
		// editable.
		waitUntil(() -> inventory.getText().toString().equals("Tồn kho : 8"));
		assertEquals("Samsung Galaxy A55 5G (Xanh navy)", manual.productNameEditText.getText().toString());
		assertEquals("9,990,000", manual.productPriceEditText.getText().toString());

		manual.productNameEditText.setText(" ");
		// A blank name and then a quantity of 0 are each refused with their own toast.
		manual.addProductButton.performClick();
		assertEquals(manual.getString(R.string.please_enter_product_name), latestToast());
		manual.productNameEditText.setText("Galaxy A55 xanh");
		manual.productQuantityEditText.setText("0");
		manual.addProductButton.performClick();
		assertEquals(manual.getString(R.string.please_enter_product_quantity), latestToast());

		manual.productQuantityEditText.setText("2");
		// The added line keeps the typed name, quantity 2, serial flag Y and the found price.
		manual.addProductButton.performClick();
		assertTrue(manual.isFinishing());
		SODetails line = ((GlobalState) manual.getApplication()).getSO().findItemDetails("SSA55-NVY");
		assertEquals(2, line.getQuantity());
		assertEquals("Galaxy A55 xanh", line.getItemName());
		assertEquals("Y", line.getManSerNum());
		assertEquals(9990000, line.getPrice(), 0);

		// A code typed in lower case is found ignoring case, and added under the code found.
		final AddProductManualActivity typed = Robolectric
				.buildActivity(AddProductManualActivity.class, new Intent(search, AddProductManualActivity.class)).setup().get();
		// The lower-case code finds XMN13-GRN with stock 4, and the line is stored under the code
		// as found.
		typed.productCodeEditText.setText("xmn13-grn");
		typed.checkInventoryButton.performClick();
		waitUntil(() -> typed.inventoryTextView.getText().toString().equals("Tồn kho : 4"));
		typed.productQuantityEditText.setText("1");
		typed.addProductButton.performClick();
		assertTrue(typed.isFinishing());
		assertEquals(1, ((GlobalState) typed.getApplication()).getSO().findItemDetails("XMN13-GRN").getQuantity());
	}
}
