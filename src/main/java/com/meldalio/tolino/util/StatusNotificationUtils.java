/*
 * Posts and cancels system status-bar notifications through the activity's NotificationManager,
 * keyed by an integer ID so that a later cancel or repost targets the same notification.
 * statusNotifyWithinSeconds chains posting with a background thread that removes the notification
 * again.
 */
package com.meldalio.tolino.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meldalio.commons.logger.Logger;

public class StatusNotificationUtils {
	public static final int NOTIFICATION_ID_SYNC = 1;
	public static final int NOTIFICATION_ID_UPDATE = 2;

	public static void cancelNotification(Activity activity, int notificationID) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) activity.getSystemService(ns);
		mNotificationManager.cancel(notificationID);
	}

	/**
	 * Runs on a new thread so the caller is not blocked; it sleeps a fixed 30000 ms (30 seconds)
	 * and then cancels. If the sleep is interrupted, the error is logged and the cancel happens at
	 * once. The activity stays referenced until then.
	 */
	public static void cancelNotificationAfterSeconds(final Activity activity, final int notificationID) {
		final Thread cancelThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(30000);
				} catch (InterruptedException e) {
					Logger.e(e);
				}
				String ns = Context.NOTIFICATION_SERVICE;
				NotificationManager mNotificationManager = (NotificationManager) activity.getSystemService(ns);
				mNotificationManager.cancel(notificationID);
			}
		});
		cancelThread.start();
	}

	/**
	 * iconID becomes the small icon and iconResID is decoded into the large icon bitmap; posting
	 * again with the same notificationID replaces the shown notification.
	 */
	public static Notification statusNotify(int iconID, String tickerText, String contentTitle, String contentText, Activity activity, int notificationID, int iconResID) {
		String ns = Context.NOTIFICATION_SERVICE;
		Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), iconResID);
		Notification notification = new Notification.Builder(activity).setSmallIcon(iconID).setTicker(tickerText).setWhen(System.currentTimeMillis()).setContentTitle(contentTitle).setContentText(contentText)
				.setLargeIcon(icon).build();
		NotificationManager mNotificationManager = (NotificationManager) activity.getSystemService(ns);
		mNotificationManager.notify(notificationID, notification);
		return notification;
	}

	public static Notification statusNotifyWithinSeconds(int iconID, String tickerText, String contentTitle, String contentText, Activity activity, int notificationID, int iconResID) {
		Notification n = statusNotify(iconID, tickerText, contentTitle, contentText, activity, notificationID, iconResID);
		cancelNotificationAfterSeconds(activity, notificationID);
		return n;
	}
}
