/*
 * Follows status-bar notifications from scheduling to posting to cancelling. Robolectric records
 * started services without running them, so the test runs each started service by hand. It then
 * checks the alarms the services scheduled, delivers one alarm's intent straight to AlarmReceiver,
 * inspects the posted notification, and finally stops all notifications.
 */
package com.velvovan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class UtilsAndroidTest {

	@Test
	public void notificationsAreScheduledPostedOnAlarmAndStopped() {
		Application app = RuntimeEnvironment.getApplication();
		// The static currentActivity gets a live activity before the utility is called.
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// The time is read before scheduling, so each expected trigger time is this value plus the
		// delay in seconds times 1000 (60 gives now + 60000), with 5000 ms of tolerance.
		long now = Calendar.getInstance().getTimeInMillis();
		UtilsAndroid.instance().showStatusBarNotification("Title 1", "Msg 1", 60, "1");
		UtilsAndroid.instance().showStatusBarNotification("Title 2", "Msg 2", 120, "1");
		// Drains the queue of started-service intents, creating each service with its intent and
		// running one start command.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
			Robolectric.buildService(AlarmedNotificationService.class, started).create().startCommand(0, 1);
		}

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertEquals(2, alarms.getScheduledAlarms().size());
		Intent fired = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			// The order of scheduled alarms is not assumed; each one is identified by the title
			// extra in its saved intent.
			boolean first = "Title 1".equals(intent.getStringExtra("com.velvovan.Title"));
			assertEquals(now + (first ? 60000 : 120000), alarm.triggerAtTime, 5000);
			if (first) fired = intent;
		}

		// Delivers the first alarm's intent directly, as firing that alarm would.
		new AlarmReceiver().onReceive(app, fired);
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		Notification posted = notifications.getAllNotifications().get(0);
		assertEquals("Title 1", shadowOf(posted).getContentTitle().toString());
		assertEquals("Msg 1", shadowOf(posted).getContentText().toString());
		// The notification's content intent targets the named activity class.
		assertEquals("galnofen.android.unity.Activity", shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

		UtilsAndroid.instance().stopAllStatusBarNotifications();
		// Stopping clears both the posted notifications and the alarms still pending.
		assertEquals(0, notifications.size());
		assertEquals(0, alarms.getScheduledAlarms().size());
	}
}
