/*
 * Started service that turns each start request into a one-shot RTC_WAKEUP alarm broadcasting the
 * title, message and type extras to AlarmReceiver, then stops itself. Request codes rotate, so
 * with MaxRequest at 3 a fourth request reuses the first code and replaces that pending alarm.
 */
package com.velvovan;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.unity3d.player.UnityPlayer;

public class AlarmedNotificationService extends Service{

    /**
     * Shared by all start requests in this process.
     */
    private static int _RequestCode = 0;
    public static int MaxRequest = 3;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // We don't need this part.
        return null;
    }

    /**
     * Null when no Unity activity is running; onStartCommand then stops without scheduling.
     */
    private Context getCurrentApplicationContext(){
        // application context of the activity held by UnityPlayer
        if (UnityPlayer.currentActivity == null)
            return null;
        return UnityPlayer.currentActivity.getApplicationContext();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called when the service is started via startService(); schedules the alarm for the notification.
        
        if (intent == null)
            return START_STICKY;
        
        Context context = this.getCurrentApplicationContext();
        if (context == null){
        	stopSelf(startId);
        	return START_NOT_STICKY;
        }
        
        
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.putExtra("com.velvovan.Title", intent.getStringExtra("com.velvovan.Title"));
        alarmIntent.putExtra("com.velvovan.Msg", intent.getStringExtra("com.velvovan.Msg"));
        alarmIntent.putExtra("com.velvovan.NotificationType", intent.getStringExtra("com.velvovan.NotificationType"));

        // FLAG_CANCEL_CURRENT cancels any pending broadcast with the same request code and
        // receiver before creating this one.
        PendingIntent sender = PendingIntent.getBroadcast(context, _RequestCode, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP takes wall-clock milliseconds; a missing extra gives 0, a past time, so the
        // alarm fires at once.
        am.set(AlarmManager.RTC_WAKEUP, intent.getLongExtra("com.velvovan.TimeInSec", 0), sender);
        
        
        // Codes run 0, 1, 2, 0 with MaxRequest at 3.
        _RequestCode++;
        if (_RequestCode == MaxRequest){
        	_RequestCode = 0;
        }
        
        // The alarm lives in AlarmManager, so the service need not keep running.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

}
