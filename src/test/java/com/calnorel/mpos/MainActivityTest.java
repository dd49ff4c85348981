/*
 * Checks the sign-in flow and the home screen under Robolectric. The home screen sends a user
 * without a session to LoginActivity, the login screen checks the input and the service reply, and
 * its result fills the shop and employee labels. Other tests cover a failing service call, the
 * update prompt for a newer app version, the alarm that ends the session and the screen each home
 * button opens.
 */
package com.calnorel.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.calnorel.mpos.lib.Authentication;
import com.calnorel.mpos2.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends StandInTest {

	private static void submit(LoginActivity login, String username, String password, final String message)
			throws Exception {
		((EditText) login.findViewById(R.id.activity_login_et_username)).setText(username);
		((EditText) login.findViewById(R.id.activity_login_et_password)).setText(password);
		// The status is cleared before each click, so the wait matches only the message from this
		// attempt.
		final TextView status = (TextView) login.findViewById(R.id.activity_login_tv_status);
		status.setText("");
		login.findViewById(R.id.activity_login_btn_login).performClick();
		waitUntil(() -> status.getText().toString().equals(message));
	}

	@Test
	public void signInShowsTheShopAndTheEmployee() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Without a session, the home screen starts LoginActivity for a result when it is created.
		Intent loginIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();

		submit(login, "", "secret1", login.getString(R.string.username_required));
		submit(login, "nv001", "", login.getString(R.string.password_required));
		submit(login, "nv001", "wrong", login.getString(R.string.login_invalid_account));
		// A valid account from another shop is refused with a message naming this shop, and none
		// of the four attempts signs the user in.
		submit(login, "nv201", "secret3", "Bạn không thuộc shop Shop Loopback");
		assertFalse(Authentication.isAuthenticated(login));

		((EditText) login.findViewById(R.id.activity_login_et_password)).setText("secret1");
		((EditText) login.findViewById(R.id.activity_login_et_username)).setText("nv001");
		login.findViewById(R.id.activity_login_btn_login).performClick();
		waitUntil(() -> login.isFinishing());
		// A successful login finishes the screen with 1001, and the home screen then shows the
		// shop and the employee.
		assertEquals(1001, shadowOf(login).getResultCode());

		shadowOf(main).receiveResult(loginIntent, 1001, shadowOf(login).getResultIntent());
		assertEquals("Shop Loopback", ((TextView) main.findViewById(R.id.activity_main_tv_shop_name)).getText().toString());
		assertEquals("Nguyen Van An", ((TextView) main.findViewById(R.id.activity_main_tv_user)).getText().toString());
	}

	@Test
	public void aFailingServiceCallShowsItsError() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		server.data().remove("users");
		// With the users entry removed from the server's data, the login call fails and the
		// network-error text is shown.
		submit(login, "nv001", "secret1", login.getString(R.string.error_network_connection));
	}

	@Test
	public void aNewerVersionAsksForTheUpdate() throws Exception {
		// A copy of the first version entry, with a higher ID and version 2.0, makes the service
		// report a newer app.
		JsonObject newer = server.data().getAsJsonArray("appVersions").get(0).getAsJsonObject().deepCopy();
		newer.addProperty("ID", 2);
		newer.addProperty("Version", "2.0");
		newer.addProperty("GooglePlayURL", "market://details?id=mpos.update");
		server.data().getAsJsonArray("appVersions").add(newer);

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The login screen checks the version when it starts and shows a dialog; its positive
		// button opens the entry's store address in a view intent.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent store = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=mpos.update", store.getDataString());
	}

	@Test
	public void theScheduledBroadcastSignsTheUserOut() throws Exception {
		GlobalState gs = signIn();
		ShadowAlarmManager alarms = shadowOf(gs.getSystemService(AlarmManager.class));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// Signing in schedules an alarm more than an hour ahead.
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 60 * 60 * 1000);

		alarm.operation.send();
		// Sending the alarm's pending intent signs the user out asynchronously.
		waitUntil(() -> !Authentication.isAuthenticated(gs));
	}

	@Test
	public void eachHomeButtonOpensItsScreen() throws Exception {
		signIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Shop Loopback", ((TextView) main.findViewById(R.id.activity_main_tv_shop_name)).getText().toString());
		// Buttons and screens are parallel arrays: the button at each index must open the screen
		// at the same index.
		int[] buttons = { R.id.activity_main_btn_search_product, R.id.activity_main_btn_old_product,
				R.id.activity_main_btn_view_cart, R.id.activity_main_btn_view_so_list, R.id.activity_main_btn_sale_target };
		Class<?>[] screens = { ProductSearchActivity.class, OldProductActivity.class, ViewSOActivity.class,
				ViewSOListsActivity.class, SaleTargetsActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		shadowOf(main).clickMenuItem(R.id.action_basket);
		// The basket menu opens ViewSOListActivity, which is not the ViewSOListsActivity that a
		// home button opens.
		assertEquals(ViewSOListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
