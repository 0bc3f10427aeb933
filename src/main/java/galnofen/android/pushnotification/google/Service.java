/*
 * Connects the app to the platform's push service: register asks the push package for a
 * registration id, Receiver turns each push broadcast into an explicit start of this service, and
 * onStartCommand initializes Galnofen, finds the googlepush plugin and hands it the registration
 * result or the message. Messages the plugin cannot take right away are kept in pendingPushIntents
 * under a random id and shown as a notification whose launch intent carries that id in the
 * "galnofen+push" extra.
 */
package galnofen.android.pushnotification.google;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import galnofen.android.Galnofen;
import galnofen.android.plugins.GooglepushPlugin;
import galnofen.android.util.JsonHelper;
import galnofen.android.util.Logger;

/**
 * The push service component: asks the platform's push service for a registration id, and hands
 * registration results and push messages to GooglepushPlugin.
 */
public class Service extends android.app.Service {
    public static final String PUSH_PACKAGE = "com.google.android.gsf";
    public static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";
    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    // a registration error worth retrying later; any other error is final
    private static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

    private static final Logger log = new Logger(Service.class);

    // push messages shown as notifications, by the id in the launch intent's "galnofen+push" extra
    public static Map<String, Intent> pendingPushIntents = new ConcurrentHashMap<String, Intent>();

    public static void register(Context context, String senderIds) {
        Intent intent = new Intent(ACTION_REGISTER).setPackage(PUSH_PACKAGE);
        // The "app" extra is a broadcast PendingIntent that identifies this app to the push
        // package; "sender" names who may send to it.
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        intent.putExtra("sender", senderIds);
        log.d("asking %s for a registration id of senders %s", PUSH_PACKAGE, senderIds);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // init comes before getInstance because a push can start this service in a process where
        // no activity has initialized Galnofen.
        Galnofen.init(this);
        GooglepushPlugin plugin = (GooglepushPlugin) Galnofen.getInstance().getPluginManager().getPlugin("googlepush");
        if (plugin == null) {
            log.w("push intent %s dropped: plugin googlepush not loaded", intent);
        } else if (ACTION_REGISTRATION.equals(intent.getAction())) {
            handleRegistration(plugin, intent);
        } else if (ACTION_RECEIVE.equals(intent.getAction())) {
            handleMessage(plugin, intent);
        }
        // Stopping by startId stops the service only when no newer start is pending; NOT_STICKY
        // keeps the system from restarting it after a kill.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void handleRegistration(GooglepushPlugin plugin, Intent intent) {
        String registrationId = intent.getStringExtra("registration_id");
        String error = intent.getStringExtra("error");
        // Checked in this order: an id means success, an "unregistered" extra means the app's id
        // was dropped, SERVICE_NOT_AVAILABLE goes to onRegisterError, and any other error, or none
        // at all, goes to onUnRecoverableError.
        if (registrationId != null) {
            plugin.onRegister(registrationId);
        } else if (intent.getStringExtra("unregistered") != null) {
            plugin.onUnregister(plugin.getRegistrationId());
        } else if (ERROR_SERVICE_NOT_AVAILABLE.equals(error)) {
            plugin.onRegisterError(error);
        } else {
            plugin.onUnRecoverableError(error);
        }
    }

    private void handleMessage(GooglepushPlugin plugin, Intent intent) {
        if (plugin.canHandlePmiFromReceiever()) {
            plugin.handlePmi(JsonHelper.fromBundle(intent.getExtras()));
            return;
        }
        // the app is in the background: the message waits for a tap on its notification
        String id = UUID.randomUUID().toString();
        // The whole intent is kept so its extras stay available after the tap; the map is static,
        // so it lasts only as long as the process.
        pendingPushIntents.put(id, intent);
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        launch.putExtra("galnofen+push", id).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // id.hashCode() is both the PendingIntent request code and the notification id:
        // PendingIntents differing only in extras would otherwise be one and the same, and a
        // shared notification id would replace earlier messages.
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .setContentText(intent.getStringExtra("message"))
                .setContentIntent(PendingIntent.getActivity(this, id.hashCode(), launch, 0))
                .setAutoCancel(true)
                .build();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(id.hashCode(), notification);
        log.d("push %s shown as a notification", id);
    }

    /**
     * The platform's push broadcasts (registration results, messages), handed to the Service.
     */
    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Copies the broadcast's action and extras into an intent aimed at Service, so
            // onStartCommand can dispatch on the action.
            context.startService(new Intent(intent).setClass(context, Service.class));
        }
    }
}
