package galnofen.android.pushnotification.google;

import galnofen.android.GalnofenException;

/**
 * Throw when google push notification cannot be registered
 */
public class GooglePushRegistrationException extends GalnofenException {
  public GooglePushRegistrationException(String detailMessage) {
    super(detailMessage);
  }
}
