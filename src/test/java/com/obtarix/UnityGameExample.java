/*
 * Plays the Unity game's side once, from start to end, and prints what Android holds after each
 * step instead of asserting it. It schedules notifications 1 and 2, fires their alarms, and lists
 * what was posted. It then taps notification 2 and reads the ids back. Further steps cancel one
 * and then all of the later alarms, share a screenshot, and open a Facebook link when only a
 * browser is installed.
 */
package com.obtarix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.obtarix.contentshare.ContentShare;
import com.obtarix.facebookproxy.FBProxy;
import com.obtarix.notifications.NotificationBridge;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Does the Unity game's part, with Robolectric as Android: sets UnityPlayer.currentActivity, calls the
 * plugin's static methods and prints what Android then holds. Run: mvn -B -q test -Dtest=UnityGameExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {

	/**
	 * Set inside play and read by printAlarms, so printAlarms works only after play has set them.
	 */
	private Activity activity;
	private ShadowAlarmManager alarms;

	@Test
	public void play() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		alarms = shadowOf(activity.getSystemService(AlarmManager.class));

		NotificationBridge.Initialize("app_icon");
		NotificationBridge.ShowNotification("Daily reward", "Your chest is ready", 1000, 1);
		NotificationBridge.ShowNotification("Energy full", "Come back and play", 5000, 2);
		printAlarms("After ShowNotification(1) and (2)");

		// Their time comes: Android fires each alarm.
		for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
			alarms.fireAlarm(alarm);
		}
		// Delivers the fired broadcasts so the notifications exist before they are listed.
		shadowOf(Looper.getMainLooper()).idle();
		printAlarms("After they fired");
		NotificationManager manager = activity.getSystemService(NotificationManager.class);
		for (StatusBarNotification posted : manager.getActiveNotifications()) {
			Notification n = posted.getNotification();
			System.out.println("Posted: id " + posted.getId() + ", '" + n.extras.getString(Notification.EXTRA_TITLE)
					+ "', '" + n.extras.getString(Notification.EXTRA_TEXT) + "'");
		}

		// Taps notification 2 so the ids read back and the started activity reflect that tap.
		shadowOf(manager).getNotification(2).contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Ids read back: " + Arrays.toString(NotificationBridge.GetShownNotificationIds()));
		System.out.println("Started after the tap: "
				+ shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());

		NotificationBridge.ShowNotification("Event", "The event starts soon", 60000, 3);
		NotificationBridge.ShowNotification("Gift", "A friend sent you a gift", 120000, 4);
		// Only alarm 4 should remain in the next printout.
		NotificationBridge.CancelNotification(3);
		printAlarms("After CancelNotification(3)");
		NotificationBridge.CancelNotifications();
		printAlarms("After CancelNotifications()");

		ContentShare.ShareContent("file:///sdcard/screenshot.png", "I scored 1200!");
		// The next started intent is the chooser, with the send intent wrapped inside it.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		System.out.println("Chooser '" + chooser.getStringExtra(Intent.EXTRA_TITLE) + "' shares " + send.getType() + " "
				+ send.getParcelableExtra(Intent.EXTRA_STREAM) + " with '" + send.getStringExtra(Intent.EXTRA_TEXT) + "'");

		// Only a browser is installed: no app takes the internal link.
		PluginJobsTest.onlyBrowserInstalled(activity, "https://example.org/game");
		FBProxy.OpenFBLink("https://example.org/game", "fb://page/12345");
		System.out.println("Opened: " + shadowOf(activity).getNextStartedActivity().getData());
	}

	/**
	 * Prints each alarm's id, taken from its PendingIntent request code, and the time left until
	 * it fires; an alarm set 60000 ms ahead prints just under 60000.
	 */
	private void printAlarms(String step) {
		StringBuilder line = new StringBuilder(step + ", alarms scheduled:");
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			line.append(" [id ").append(shadowOf(alarm.operation).getRequestCode()).append(", in ")
					.append(alarm.triggerAtTime - System.currentTimeMillis()).append(" ms]");
		}
		// If no alarm was appended, the line still ends with the colon, so " none" is added.
		System.out.println(line.toString().endsWith(":") ? line + " none" : line);
	}
}
