/*
 * Turns a fired alarm broadcast into a notification that uses the "message" extra as its text and
 * opens the herolegend2dx activity when tapped, then dismisses itself.
 */
package com.fenvarex.herolegend2dx;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Shows the text of an alarm set by localNotificationPush as a notification that opens the game.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent open = new Intent(context, herolegend2dx.class);
		// Request code 0 with no flags gives every notification the same pending intent to the
		// activity.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open, 0);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.star_on)
				.setContentText(intent.getStringExtra("message"))
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is always 0, so a later alarm replaces the shown notification instead of adding
		// another.
		manager.notify(0, notification);
	}
}
