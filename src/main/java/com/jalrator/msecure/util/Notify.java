/*
 * Shows and removes one ongoing status-bar notification that uses the app name as ticker, title
 * and text and opens the Custom activity when tapped. Both methods use the fixed CUST_NOTIFY_ID,
 * so initNotify replaces any earlier notification and killNotify removes it. Each call stores the
 * given context in the static field.
 */
package com.jalrator.msecure.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.jalrator.msecure.Custom;
import com.jalrator.msecure.R;

public class Notify {
	private static Context mContext;
	/**
	 * Changing this between initNotify and killNotify would leave the earlier notification in
	 * place.
	 */
	public static int CUST_NOTIFY_ID = 1;

	public static void initNotify(Context context) {
		mContext = context;

		NotificationManager mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Cancels first so that repeated calls leave exactly one notification.
		mNotificationManager.cancel(CUST_NOTIFY_ID);

		int icon = R.drawable.icon;
		CharSequence tickerText = context.getString(R.string.app_name);
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);

		CharSequence contentTitle = tickerText;
		CharSequence contentText = tickerText;
		Intent notificationIntent = new Intent(mContext, Custom.class);

		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
				notificationIntent, 0);

		// The ongoing flag keeps the user from clearing it, so only killNotify removes it.
		notification.flags = Notification.FLAG_ONGOING_EVENT;

		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);

		mNotificationManager.notify(CUST_NOTIFY_ID, notification);
	}

	public static void killNotify(Context context) {
		mContext = context;
		NotificationManager mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(CUST_NOTIFY_ID);
	}
}
