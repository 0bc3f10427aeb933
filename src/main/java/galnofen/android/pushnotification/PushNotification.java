package galnofen.android.pushnotification;

import galnofen.android.Galnofen;
import galnofen.android.core.exception.ModuleNotFoundException;
import galnofen.android.extensions.PushNotificationModule;
import galnofen.android.util.Logger;

/**
 * Helper class to access functions available in pushnotification module
 */
public class PushNotification {
    private static Logger log = new Logger(PushNotification.class);

    /**
     * Internal method to get pushnotification module.
     *
     * @return instance of PushNotificationModule
     * @throws ModuleNotFoundException if pushnotification is not imported in application
     * @throws ClassCastException      if the loaded module is not a PushNotificationModule
     */
    private static PushNotificationModule getModule() throws ModuleNotFoundException,
            ClassCastException {
        return (PushNotificationModule) Galnofen.getInstance()
                .getModule(PushNotificationModule.class);
    }

    /**
     * @return device registration id. null when not registered or error occurred
     */
    public final static String getRegistrationId() {
        String result = null;
        try {
            result = getModule().getRegistrationId();
        } catch (Exception e) {
            log.e(e);
        }
        return result;
    }

}
