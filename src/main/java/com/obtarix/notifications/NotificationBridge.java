/*
 * Schedules local notifications through AlarmManager and keeps their ids for the Unity side. The
 * static entry points forward to one shared instance, created by GetInstance or Initialize.
 * Initialize should run first: the show, cancel and query calls dereference instance directly, and
 * the icon name it stores is resolved to a drawable id on every schedule or cancel. Each alarm
 * broadcasts to NotificationReceiver, and the notification id is used as the PendingIntent request
 * code. Ids of tapped notifications come back through AddFiredNotification and are read as an int
 * array.
 */
package com.obtarix.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.sql.Time;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NotificationBridge {

	/**
	 * Ids reported by PluginBroadcastReceiver on taps; nothing here removes them, and repeated
	 * taps add duplicates.
	 */
	private ArrayList<Integer> notificationsShown;
	
	/**
	 * Ids passed to ShowNotificationInt, used only by CancelNotificationsInt; cancelling a single
	 * id leaves it in this list.
	 */
	private ArrayList<Integer> notificationsScheduled;
	
	private String iconName;
	
	public static NotificationBridge instance;	
	
	/**
	 * Creates the instance without an icon name, so a later Initialize still sets it.
	 */
	public static NotificationBridge GetInstance()
	{
		if(instance == null)
		{
			instance = new NotificationBridge();
		}		
		
		return instance;
	}
	
	public NotificationBridge()
	{
		notificationsShown = new ArrayList<Integer>();		 
		notificationsScheduled = new ArrayList<Integer>();
	}
	
	public void AddFiredNotification(int notificationID)
	{
		notificationsShown.add(notificationID);
	}
	
	/**
	 * Static initialization method
	 */
	
	public static void Initialize(String iconName)
	{
		if(instance == null)
		{
			instance = new NotificationBridge();
		}		
		
		instance.iconName = iconName;
	}	
	
	/**
	 * Retrieve all the shown notifications ids
	 */
		
	public static int[] GetShownNotificationIds()
	{
		return convertIntegers(instance.notificationsShown);
	}
	
	private static int[] convertIntegers(List<Integer> integers)
	{
	    int[] ret = new int[integers.size()];
	    Iterator<Integer> iterator = integers.iterator();
	    
	    for (int i = 0; i < ret.length; i++)
	    {
	        ret[i] = iterator.next().intValue();
	    }
	    return ret;
	}
	
	/**
	 * Show Notification
	 */
	
	public static void ShowNotification(String title, String notificationText, long delayTime, int notificationID)
	{
		// Throws NullPointerException if neither Initialize nor GetInstance has run yet.
		instance.ShowNotificationInt(title, notificationText, delayTime, notificationID);
	}
	
	
	/**
	 * Cancel notifications
	 */
	
	public static void CancelNotifications()
	{
		instance.CancelNotificationsInt();
	}
	
	/**
	 * Cancel notification
	 */
	public static void CancelNotification(int notificationID)
	{
		instance.CancelNotificationInt(notificationID);
	}
	
	/**
	 * Rebuilds a PendingIntent that matches the scheduled one. Matching ignores extras, so the
	 * same receiver class and the id used as request code are what let AlarmManager find the
	 * alarm.
	 */
	private void CancelNotificationInt(int notificationId)
	{
		Resources res = UnityPlayer.currentActivity.getResources();
		int iconId = res.getIdentifier(iconName, "drawable", UnityPlayer.currentActivity.getPackageName());
		
		Intent i = new Intent(UnityPlayer.currentActivity.getApplicationContext(), NotificationReceiver.class);
		i.putExtra("notificationId", notificationId);
		i.putExtra("iconId", iconId);
		PendingIntent pi = PendingIntent.getBroadcast(UnityPlayer.currentActivity.getApplicationContext(), notificationId, i, PendingIntent.FLAG_UPDATE_CURRENT);
		
		AlarmManager mgr = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
		mgr.cancel(pi);
	}
	
	
	private void ShowNotificationInt(String title, String text, long timeOffset, int notificationId)
	{
		AlarmManager mgr = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(UnityPlayer.currentActivity.getApplicationContext(), NotificationReceiver.class);
		
		Resources res = UnityPlayer.currentActivity.getResources();
		int iconId = res.getIdentifier(iconName, "drawable", UnityPlayer.currentActivity.getPackageName());

		i.putExtra("title", title);
		i.putExtra("text", text);
		i.putExtra("notificationId", notificationId);
		i.putExtra("iconId", iconId);

		// request code is the notification id so each alarm is kept separately and can be cancelled by id
		PendingIntent pi = PendingIntent.getBroadcast(UnityPlayer.currentActivity.getApplicationContext(), notificationId, i, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Log.i("Starting Notification Service", "show at: " + new Time(timeOffset).toString());
		
		// The delay is in milliseconds from now, so a delayTime of 60000 fires about a minute
		// later. RTC_WAKEUP wakes the device, though newer Android versions may deliver set()
		// inexactly.
		mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+timeOffset, pi);
		// Scheduling an id again replaces its alarm, since the request code is the same, but the
		// id is appended again. The duplicate only leads to a harmless second cancel.
		notificationsScheduled.add(notificationId);
	}
	
	/**
	 * Cancels every alarm ShowNotificationInt scheduled, the same way as one by id.
	 */
	private void CancelNotificationsInt()
	{
		for (int notificationId : notificationsScheduled)
		{
			CancelNotificationInt(notificationId);
		}
		// Cleared after the loop rather than inside it, because removing elements while iterating
		// would throw ConcurrentModificationException.
		notificationsScheduled.clear();
	}
}
