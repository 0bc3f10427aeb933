package galnofen.android.pushnotification.google;

import galnofen.android.core.callback.GalnofenCallback;

public interface GooglePushNotificationCallback extends GalnofenCallback {
  
  /**
   * Callback when Google push registration is completed
   * @param registrationId registration id
   */
  public void onGooglePushRegister(String registrationId);
  
  /**
   * Callback when Google push registration has failed
   * @param e GooglePushRegistrationException on error
   */
  public void onGooglePushRegistrationFail(GooglePushRegistrationException e);
  
  /**
   * Callback when Google push is unregistered
   * @param registrationId registration id
   */
  public void onGooglePushUnregister(String registrationId);
}
