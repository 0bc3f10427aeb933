/*
 * Turns a broadcast carrying title and message extras into a status-bar notification with default
 * vibration and sound, whose tap opens a fixed launcher activity. Each notification takes the next
 * id from a static counter, so successive broadcasts add notifications rather than replacing one
 * another.
 */
package com.velvovan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.kochava.android.tracker.R;

public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * Next notification id. It starts at 100 and grows by one per broadcast, but as a static field
	 * it starts over at 100 whenever the process is recreated.
	 */
	private static int ID_My_Notification = 100;
	@Override
	public void onReceive(Context context, Intent intent) {

            NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            int icon = R.drawable.icon; // icon from resources
            CharSequence tickerText = intent.getStringExtra("com.velvovan.Msg");
            long when = System.currentTimeMillis(); // notification time
            // The message extra serves as the ticker text here and as the body below; if the extra
            // is absent, both are null.
            Notification mNotification = new Notification(icon, tickerText, when);
            mNotification.defaults |= Notification.DEFAULT_VIBRATE;
            mNotification.defaults |= Notification.DEFAULT_SOUND;

            Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            
            notificationIntent.setComponent(ComponentName.unflattenFromString("com.webprancer.google.garfieldCoins/galnofen.android.unity.Activity")); //hard code
            // Request code 0 and no flags suit this case because the target intent is identical on
            // every broadcast.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
            mNotification.setLatestEventInfo(context, 
                            				intent.getStringExtra("com.velvovan.Title"), // title
                            				intent.getStringExtra("com.velvovan.Msg"), // message
                            				contentIntent); 
            
            // Pass the Notification to the NotificationManager:
            mNotificationManager.notify(ID_My_Notification, mNotification);
            ID_My_Notification++;
            
	}

}
