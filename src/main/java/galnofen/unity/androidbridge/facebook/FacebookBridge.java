/*
 * Static entry points that let Unity drive Facebook login, dialogs and Graph API calls on the
 * current Unity activity. Arguments arrive as strings: permissions as a JSON array, parameters as
 * a flat JSON object, and cargo as a JSON object handed to the Facebook calls. Dialog and API
 * calls are posted with runOnUiThread, so they return before the request is made, and their
 * failures are only logged. toBundle and toPermissionsList convert the string arguments and return
 * an empty or partly filled result on malformed JSON.
 */
package galnofen.unity.androidbridge.facebook;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import galnofen.android.facebook.Facebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookBridge {

    public static void loginForRead() {
        Facebook.loginForRead(UnityPlayer.currentActivity);
    }

    public static void loginForRead(String permissions) {
        Facebook.loginForRead(UnityPlayer.currentActivity, toPermissionsList(permissions));
    }

    public static void loginForPublish(String permissions) {
        Facebook.loginForPublish(UnityPlayer.currentActivity, toPermissionsList(permissions));
    }

    public static boolean isLoggedIn() {
        return Facebook.isLoggedIn();
    }

    public static void showDialog(String action, String params, String cargo) {
        // The copies are final so the anonymous Runnable can capture them.
        final String fAction = action;
        final String fParams = params;
        final String fCargo = cargo;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Malformed cargo JSON throws here, so the dialog is not shown and the error is
                // only logged.
                try {
                    Facebook.showDialog(UnityPlayer.currentActivity, fAction, toBundle(fParams), new JSONObject(fCargo));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void executeApi(String graphPath, String params, String permissions, String httpMethod, String cargo) {

        final String fGraphPath = graphPath;
        final String fParams = params;
        final String fPermissions = permissions;
        final String fHttpMethod = httpMethod;
        final String fCargo = cargo;

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // HttpMethod.valueOf needs the exact constant name (for example "POST", not
                    // "post"). Any other name throws, and the broad catch drops the request after
                    // logging it.
                    Facebook.executeApi(UnityPlayer.currentActivity, fGraphPath, toBundle(fParams), toPermissionsList(fPermissions), Facebook.HttpMethod.valueOf(fHttpMethod), new JSONObject(fCargo));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void executeUploadPhotoApi(String filePath, String params, String cargo) {

        final String fFilePath = filePath;
        final String fParams = params; //Key => Value in JSON string format
        final String fCargo = cargo;

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                ParcelFileDescriptor file = null;
                try {
                    // A missing or unreadable file throws here and goes straight to the catch
                    // block with file still null.
                    file = ParcelFileDescriptor.open(new File(fFilePath), ParcelFileDescriptor.MODE_READ_ONLY);

                    Bundle parameters = new Bundle();
                    // The opened descriptor goes into the Bundle under "picture", alongside the
                    // caller's string parameters.
                    parameters.putParcelable("picture", file);

                    JSONObject paramsJson = new JSONObject(fParams);
                    Iterator<String> keys = paramsJson.keys();
                    while(keys.hasNext()) {
                        String key = keys.next();
                        // optString turns non-string values into text, so 5 becomes "5" and a
                        // nested object becomes its JSON text.
                        String value = paramsJson.optString(key);
                        parameters.putString(key, value);
                    }

                    List<String> permissionList = new ArrayList<String>();
                    // This permission is fixed and cannot be changed by the caller.
                    permissionList.add("publish_stream");

                    Facebook.executeApi(UnityPlayer.currentActivity, "me/photos", parameters, permissionList, Facebook.HttpMethod.POST, new JSONObject(fCargo));
                } catch (Exception e) {
                    e.printStackTrace();
                    // The descriptor is closed here only when a step fails. On success it stays
                    // open inside the Bundle passed to executeApi.
                    if (file != null) {
                        try {
                            file.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        });
    }

    public static void logout() {
        Facebook.logout();
    }

    private static Bundle toBundle(String params) {
        Bundle bundle = new Bundle();
        try {
            JSONObject jsonObject  = new JSONObject(params);
            Iterator<String> keys = jsonObject.keys();
            while(keys.hasNext()) {
                String key = keys.next();
                String value = jsonObject.optString(key);
                bundle.putString(key, value);
            }

            // Both return paths hand back the same Bundle. On a parse failure, the constructor has
            // already thrown, so the Bundle is empty.
            return bundle;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bundle;
    }

    private static ArrayList<String> toPermissionsList(String permissions) {
        ArrayList<String> fbPermissions = new ArrayList<String>();
        try {
            JSONArray jsonArray = new JSONArray(permissions);
            // For example, '["email","public_profile"]' yields a two-element list in the same
            // order.
            for (int i=0; i<jsonArray.length(); ++i) {
                fbPermissions.add(jsonArray.getString(i));
            }
            return fbPermissions;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return fbPermissions;
    }
}
