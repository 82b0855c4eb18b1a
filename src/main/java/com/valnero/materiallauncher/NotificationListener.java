package com.valnero.materiallauncher;

import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Notification listener, enabled by the user in the system's notification access settings.
 * It tells MainActivity the package of each posted notification, for the count badges.
 */
public class NotificationListener extends NotificationListenerService {

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		// The action and the extra key must match what the receiver in MainActivity filters on and
		// reads.
		Intent intent = new Intent("com.valnero.materiallauncher.Notification");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.valnero.materiallauncher.Notification$Package", sbn.getPackageName());
		// A local broadcast stays inside this app's process, so only receivers registered through
		// LocalBroadcastManager get it.
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
}
