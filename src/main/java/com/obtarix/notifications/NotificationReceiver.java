/*
 * Turns an alarm broadcast from NotificationBridge into a posted notification. It reads the title,
 * text, id and icon id from the extras and builds the notification with the default alarm sound
 * and yellow lights, plus expanded text on KitKat or later. It posts the notification under the
 * same id, so a repeat id replaces the earlier one. A tap sends a broadcast carrying that id to
 * PluginBroadcastReceiver, and auto-cancel dismisses the notification.
 */
package com.obtarix.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class NotificationReceiver extends BroadcastReceiver {
	
	public String titleText;
	public String text;
	public int notificationId;
	public int iconId;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle b = intent.getExtras();	
		
		Log.i("Notification Service", "Showing notification");

		titleText = b.getString("title");
		text = b.getString("text");
		notificationId = b.getInt("notificationId");
		// iconId is 0 when getIdentifier found no drawable with the stored name.
		iconId = b.getInt("iconId");
		final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
			.setContentTitle(titleText)
			.setContentText(text)
			.setSmallIcon(iconId);
		
      	
		// getDefaultUri can return null when no default alarm sound is set, hence the check.
		Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		if (sound != null) {
			notificationBuilder.setSound(sound);
		}




		Intent resultIntent = new Intent(context, PluginBroadcastReceiver.class);
		resultIntent.putExtra("notificationId", notificationId);
		// Setting the id as data makes tap intents for different ids unequal even apart from the
		// request code, because extras alone do not distinguish intents.
		resultIntent.setData(Uri.parse(String.valueOf(notificationId)));

		// Lights are on for 500 ms and off for 1000 ms.
		notificationBuilder.setLights(Color.YELLOW, 500, 1000);

      	PendingIntent resultPendingIntent = PendingIntent.getBroadcast(context, notificationId, resultIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
      	
      	NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); 
      	notificationBuilder.setContentIntent(resultPendingIntent);
      	notificationBuilder.setAutoCancel(true);

      	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
			bigStyle.setBigContentTitle(titleText);
			bigStyle.bigText(text);

			notificationBuilder.setStyle(bigStyle);
		}

      	// build and send the notification       

      	notificationManager.notify(notificationId, notificationBuilder.build());    	
		
	}
	
}
