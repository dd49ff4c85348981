package com.calnorel.mpos;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calnorel.mpos.lib.Authentication;

/**
 * Signs the user out when the alarm that setTimer schedules goes off.
 */
public class LogoutReceiver extends BroadcastReceiver {
	/** Time from setTimer to the sign-out: one working day. */
	static final long LOGOUT_DELAY = 12 * 60 * 60 * 1000L;

	@Override
	public void onReceive(Context context, Intent intent) {
		Authentication.logout(context);
	}

	/**
	 * Schedules the sign-out LOGOUT_DELAY from now, replacing any earlier one.
	 */
	public void setTimer(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent logout = PendingIntent.getBroadcast(context, 0, new Intent(context, LogoutReceiver.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + LOGOUT_DELAY, logout);
	}
}
