/*
 * Passes the push registration id from PushNotification through to Unity callers unchanged.
 */
package galnofen.unity.androidbridge.pushnotification;

import galnofen.android.pushnotification.PushNotification;

public class PushNotificationBridge {

    public static String getRegistrationId() {
        return PushNotification.getRegistrationId();
    }

}
