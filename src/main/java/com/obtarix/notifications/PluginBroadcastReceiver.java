/*
 * Handles a notification tap. It records the id in the shared bridge, creating the bridge if the
 * process has none, then launches the game activity by class name in a new task. The new-task flag
 * is needed because a receiver context is not an activity.
 */
package com.obtarix.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PluginBroadcastReceiver extends BroadcastReceiver {



	@Override
	public void onReceive(Context context, Intent intent) {
		int notificationId = intent.getExtras().getInt("notificationId");
		Log.i("Notification Service", "Notification Clicked, id: " + notificationId);

		NotificationBridge.GetInstance().AddFiredNotification(notificationId);

		Intent gameIntent = new Intent();
		// The activity is named by string, so no compile-time check ensures it exists in the
		// package.
		gameIntent.setClassName(context.getPackageName(), "com.prime31.UnityPlayerProxyActivity");
		gameIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(gameIntent);
	}

}
