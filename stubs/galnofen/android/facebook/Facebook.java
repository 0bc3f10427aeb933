// Stand-in for Facebook sign-in and the Graph API behind the galnofen Facebook facade: nobody is signed in, so each call answers so.
package galnofen.android.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import galnofen.android.Galnofen;

import org.json.JSONObject;

public class Facebook {
    private static final String NOT_SIGNED_IN = "not signed in to Facebook";

    public enum HttpMethod {
        GET, POST, DELETE
    }

    private static Object callback(Class<?> type) {
        return Galnofen.getInstance().getGalnofenServices().getCallbackCenter().getCallback(type);
    }

    public static void loginForRead(Activity activity) {
        loginForRead(activity, new ArrayList<String>());
    }

    public static void loginForRead(Activity activity, List<String> permissions) {
        // The Facebook SDK would first show its login screen and wait for the user, but this stub
        // reports the failure at once with no screen shown.
        Log.i("Stub", "Facebook.loginForRead " + permissions);
        ((FacebookSessionCallback) callback(FacebookSessionCallback.class)).onFacebookSessionFail(new Exception(NOT_SIGNED_IN));
    }

    public static void loginForPublish(Activity activity, List<String> permissions) {
        Log.i("Stub", "Facebook.loginForPublish " + permissions);
        ((FacebookSessionCallback) callback(FacebookSessionCallback.class)).onFacebookSessionFail(new Exception(NOT_SIGNED_IN));
    }

    public static boolean isLoggedIn() {
        Log.i("Stub", "Facebook.isLoggedIn false");
        // The Facebook SDK answers whether a valid access token is held, but this stub has none,
        // whatever calls came before.
        return false;
    }

    public static void logout() {
        Log.i("Stub", "Facebook.logout");
        ((FacebookSessionCallback) callback(FacebookSessionCallback.class)).onFacebookLogout();
    }

    public static void showDialog(Activity activity, String action, Bundle params, JSONObject cargo) {
        Log.i("Stub", "Facebook.showDialog " + action + " " + params);
        ((FacebookDialogCallback) callback(FacebookDialogCallback.class)).onFacebookDialogFail(new Exception(NOT_SIGNED_IN), cargo);
    }

    public static void executeApi(Activity activity, String graphPath, Bundle params, List<String> permissions,
                                  HttpMethod httpMethod, JSONObject cargo) {
        Log.i("Stub", "Facebook.executeApi " + httpMethod + " " + graphPath + " " + params + " " + permissions);
        // the Graph API's answer to a request without an access token
        ((FacebookApiCallback) callback(FacebookApiCallback.class)).onFacebookApiFail(
                new FacebookApiException(400, "An active access token must be used", "OAuthException", 2500), cargo);
    }
}
