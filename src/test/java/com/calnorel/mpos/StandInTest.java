package com.calnorel.mpos;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.calnorel.mpos.data.ShopRepository;
import com.calnorel.mpos.lib.Authentication;
import com.calnorel.mpos2.R;

import java.util.concurrent.Callable;
import java.util.function.BiConsumer;
import java.util.function.IntFunction;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServer;

/**
 * Runs each test against a fresh service stand-in on a free loopback port, which
 * mpos.service.url points the app at. When mpos.service.url is already set, a running stand-in
 * is used instead.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
	protected StubServer server;

	@Before
	public void startStandIn() throws Exception {
		if (System.getProperty("mpos.service.url") == null) {
			server = StubServer.start(0);
			System.setProperty("mpos.service.url", server.url());
		}
	}

	@After
	public void stopStandIn() {
		if (server != null) {
			System.clearProperty("mpos.service.url");
			server.stop();
		}
	}

	/** Signs nv001 in at the loopback shop, as LoginActivity leaves things. */
	protected GlobalState signIn() throws Exception {
		GlobalState gs = (GlobalState) RuntimeEnvironment.getApplication();
		Authentication.login(gs, "nv001", "secret1");
		gs.setShop(ShopRepository.getShopInfo());
		return gs;
	}

	/** The page a WebView was last given. */
	protected static String html(WebView webView) {
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
		return page == null ? "" : page.data;
	}

	protected static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the action and what it queued on the main thread while the stand-in holds its replies:
	 * as over a real network, a screen has shown its loading page before the answer comes.
	 */
	protected void beforeTheReply(Runnable action) {
		synchronized (server) {
			action.run();
			idle();
		}
	}

	protected static Bitmap bitmap(ImageView view) {
		return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	/**
	 * A row that showed the product at 0, whose pictures are cached, is reused for the one at 1 and
	 * then for 0 again while 1's pictures load: it shows nothing stale meanwhile, and 1's late
	 * pictures don't reach it.
	 */
	protected static void aReusedRowShowsOnlyItsOwnPictures(ArrayAdapter<?> adapter, ViewGroup parent,
			BiConsumer<Integer, Bitmap> setIcon, BiConsumer<Integer, Bitmap> setLabel, IntFunction<Bitmap> icon,
			IntFunction<Bitmap> label) throws Exception {
		Bitmap own = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		setIcon.accept(0, own);
		setLabel.accept(0, own);
		View row = adapter.getView(0, null, parent);
		ImageView iconView = (ImageView) row.findViewById(R.id.product_list_item_img_icon);
		ImageView labelView = (ImageView) row.findViewById(R.id.product_list_item_img_icon_label);
		adapter.getView(1, row, parent);
		assertTrue(bitmap(iconView) == null && bitmap(labelView) == null);
		adapter.getView(0, row, parent);
		waitUntil(() -> icon.apply(1) != null && label.apply(1) != null);
		Thread.sleep(100);
		idle();
		assertTrue(bitmap(iconView) == own && bitmap(labelView) == own);
	}

	/** Runs the main looper until the condition holds, while the app's workers call the service. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			idle();
		}
	}
}
