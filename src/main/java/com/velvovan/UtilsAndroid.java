/*
 * Gives the Unity side one entry point for scheduling and clearing local notifications, taking its
 * context from the activity UnityPlayer currently holds. Scheduling hands the title, message,
 * absolute trigger time and type to a service. Clearing removes posted notifications and cancels
 * pending alarms aimed at the receiver that builds them.
 */
package com.velvovan;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class UtilsAndroid {
	
	private static UtilsAndroid _Instance = null;
	
	/**
	 * Creates the shared instance lazily on the first call; later calls return that same object.
	 */
	public static UtilsAndroid instance(){
		if (_Instance == null){
			_Instance = new UtilsAndroid();
		}
		return _Instance;
	}
	
	private Context getCurrentApplicationContext(){
		// application of the activity held by UnityPlayer
        return UnityPlayer.currentActivity.getApplication();
    }
	
	public void stopAllStatusBarNotifications() {

		NotificationManager mNotificationManager = (NotificationManager) getCurrentApplicationContext().getSystemService(
				Context.NOTIFICATION_SERVICE);
		// This removes only notifications already shown; alarms still waiting to fire are
		// cancelled by the loop below.
		mNotificationManager.cancelAll();

		AlarmManager am = (AlarmManager)getCurrentApplicationContext().getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent ;
		// Alarms are matched by request code, so each code from 0 to MaxRequest - 1 is rebuilt
		// with an intent for the same receiver and cancelled. Alarms with codes outside that range
		// stay scheduled.
		for (int i = 0; i < AlarmedNotificationService.MaxRequest; i++) {
			Intent intent_remove = new Intent(getCurrentApplicationContext(), AlarmReceiver.class);
			
			pendingIntent = PendingIntent.getBroadcast(getCurrentApplicationContext(), i, intent_remove,
					PendingIntent.FLAG_CANCEL_CURRENT);

			if (pendingIntent != null) {
				am.cancel(pendingIntent);
			}
		}
	}
	
	public void showStatusBarNotification(String title, String msg, int timeInSecFromNow, String notificationType) {
        
		// absolute trigger time in milliseconds
		Calendar calendar = Calendar.getInstance();
		// For example, 90 seconds gives the current time plus 90000 ms.
		calendar.add(Calendar.SECOND, timeInSecFromNow);
		long firstTime = calendar.getTimeInMillis();

		Intent intent = new Intent(getCurrentApplicationContext(), AlarmedNotificationService.class); // triggers our  notification service
		intent.putExtra("com.velvovan.Title", title);
		intent.putExtra("com.velvovan.Msg", msg);
		// Despite the key name, the value is the absolute trigger time in epoch milliseconds, not
		// a delay in seconds.
		intent.putExtra("com.velvovan.TimeInSec", firstTime);
        intent.putExtra("com.velvovan.NotificationType", notificationType);
        getCurrentApplicationContext().startService(intent);
	}
}
