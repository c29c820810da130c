/*
 * Checks each static entry point of the plugin under Robolectric, one job per test: the share
 * chooser, the Facebook link with its web fallback, and the notification cycle. That cycle runs
 * from scheduling an alarm, through firing it and posting, to the tap and to cancelling. setUp
 * fixes the shared state every plugin call depends on: UnityPlayer.currentActivity and a freshly
 * initialized static NotificationBridge. showAndFire is shared by the posting and tapping tests,
 * so both see the same notification 7 built from a 60000 ms alarm.
 */
package com.obtarix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.obtarix.contentshare.ContentShare;
import com.obtarix.facebookproxy.FBProxy;
import com.obtarix.notifications.NotificationBridge;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** Each job as the game calls it: UnityPlayer.currentActivity set, then the static calls. */
@RunWith(RobolectricTestRunner.class)
public class PluginJobsTest {

	/**
	 * Rebuilt before every test, so no started intents or alarms carry over between tests.
	 */
	private Activity activity;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Must be set before any plugin call, since this static field is the activity the plugin
		// works through.
		UnityPlayer.currentActivity = activity;
		alarms = shadowOf(activity.getSystemService(AlarmManager.class));
		// The bridge is static and outlives a test, so it is cleared before Initialize to give
		// each test the same starting state.
		NotificationBridge.instance = null;
		// "app_icon" is the drawable name the posting test resolves and expects as the small icon.
		NotificationBridge.Initialize("app_icon");
	}

	@Test
	public void shareContentStartsChooserOverImageSend() {
		ContentShare.ShareContent("/sdcard/shot.png", "my score");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share with...", chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The chooser carries the real send intent inside EXTRA_INTENT, so the image and text are
		// read from there.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		// The path is expected to be parsed as it stands, with no file scheme added.
		assertEquals(Uri.parse("/sdcard/shot.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("my score", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void openFBLinkOpensInternalLinkOrFallsBackToExternal() {
		FBProxy.OpenFBLink("https://example.org/page", "fb://page/1");
		assertEquals(Uri.parse("fb://page/1"), shadowOf(activity).getNextStartedActivity().getData());

		// From here every other intent fails to start, so the plugin is expected to fall back to
		// the web link.
		onlyBrowserInstalled(activity, "https://example.org/page");
		FBProxy.OpenFBLink("https://example.org/page", "fb://page/1");
		assertEquals(Uri.parse("https://example.org/page"), shadowOf(activity).getNextStartedActivity().getData());
	}

	/** Makes startActivity throw for any intent but a browser's view of webLink, as on a device without other apps. */
	static void onlyBrowserInstalled(Activity activity, String webLink) {
		// With checks on, startActivity throws ActivityNotFoundException for any intent that
		// nothing resolves.
		shadowOf(activity.getApplication()).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "browser.Main";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(webLink)), browser);
	}

	/** Schedules notification 7, fires its alarm and returns what NotificationReceiver posted. */
	private Notification showAndFire() {
		// Taken before scheduling to bound the trigger time: with before = 1000, the alarm must
		// fall between 61000 and the current time plus 60000.
		long before = System.currentTimeMillis();
		NotificationBridge.ShowNotification("Title", "Come back!", 60000, 7);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60000);
		alarms.fireAlarm(alarm);
		// The alarm's broadcast is only delivered once the main looper runs, so the notification
		// can be read only after this idle.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(7);
	}

	@Test
	public void showNotificationPostsItWhenTheAlarmFires() {
		Notification n = showAndFire();
		assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back!", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("Come back!", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		int icon = activity.getResources().getIdentifier("app_icon", "drawable", activity.getPackageName());
		// A nonzero id keeps the next check from passing by comparing 0 with 0.
		assertNotEquals(0, icon);
		assertEquals(icon, n.getSmallIcon().getResId());
		assertNotNull(n.sound);
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
	}

	@Test
	public void tappingNotificationRecordsIdAndStartsGame() throws Exception {
		// Sending the content intent plays the tap, and the idle lets its handling run before the
		// ids are read.
		showAndFire().contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(new int[] {7}, NotificationBridge.GetShownNotificationIds());
		Intent game = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals("com.prime31.UnityPlayerProxyActivity", game.getComponent().getClassName());
		assertTrue((game.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void cancelNotificationCancelsOnlyThatAlarm() {
		NotificationBridge.ShowNotification("A", "a", 60000, 1);
		NotificationBridge.ShowNotification("B", "b", 60000, 2);
		NotificationBridge.CancelNotification(1);
		assertEquals(1, alarms.getScheduledAlarms().size());
		// Each alarm's PendingIntent uses the notification id as its request code, so only id 2
		// may remain.
		assertEquals(2, shadowOf(alarms.peekNextScheduledAlarm().operation).getRequestCode());
	}

	@Test
	public void cancelNotificationsCancelsEveryAlarm() {
		NotificationBridge.ShowNotification("A", "a", 60000, 1);
		NotificationBridge.ShowNotification("B", "b", 60000, 2);
		NotificationBridge.CancelNotifications();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
