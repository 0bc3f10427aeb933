/*
 * Checks that, with no signed-in session, each FacebookBridge call reports its outcome to Unity
 * through the matching proxy. The SDK is initialised with only an API key, the Unity activity is
 * built, and the three proxies are registered in one addCallback. Each call is then made in turn;
 * the Unity sends in the Stub log are reduced to interface.method plus any cargo and compared in
 * order.
 */
package galnofen.unity.androidbridge.facebook;

import android.app.Application;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import galnofen.android.Galnofen;
import galnofen.android.unity.Activity;
import galnofen.unity.androidbridge.core.GalnofenCallbackCenterBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class FacebookBridgeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Galnofen.reset();
    }

    @Test
    public void notSignedInAnswersReachUnityThroughTheThreeProxies() throws Exception {
        Galnofen.init(app, new JSONObject().put("apiKey", "k"));
        Robolectric.buildActivity(Activity.class).setup();
        String proxy = "{\"androidProxyClass\":\"galnofen.unity.androidbridge.facebook.%s\",\"unityHandlerClass\":\"H\"}";
        GalnofenCallbackCenterBridge.addCallback("{\"interfaces\":[" + String.format(proxy, "FacebookSessionCallbackProxy") + ","
                + String.format(proxy, "FacebookDialogCallbackProxy") + "," + String.format(proxy, "FacebookApiCallbackProxy")
                + "],\"events\":[]}");
        // An empty file in app storage gives executeUploadPhotoApi a path that exists.
        File photo = new File(app.getFilesDir(), "photo.png");
        photo.createNewFile();

        assertFalse(FacebookBridge.isLoggedIn());
        FacebookBridge.loginForRead();
        FacebookBridge.loginForRead("[\"email\"]");
        FacebookBridge.loginForPublish("[\"publish_actions\"]");
        FacebookBridge.showDialog("feed", "{\"name\":\"n\"}", "{\"c\":1}");
        FacebookBridge.executeApi("me", "{}", "[]", "GET", "{\"c\":2}");
        FacebookBridge.executeUploadPhotoApi(photo.getPath(), "{}", "{\"c\":3}");
        FacebookBridge.logout();

        List<String> answers = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Stub")) {
            // Only Stub entries for UnitySendMessage count; other Stub logs are ignored.
            if (item.msg.startsWith("UnityPlayer.UnitySendMessage")) {
                JSONObject msg = new JSONObject(item.msg.substring(item.msg.indexOf('{')));
                JSONObject cargo = msg.getJSONObject("params").optJSONObject("cargo");
                // Cargo is appended when present, which shows each call's own cargo came back with
                // its failure.
                answers.add(msg.getString("interface") + "." + msg.getString("method") + (cargo == null ? "" : cargo));
            }
        }
        // isLoggedIn sends nothing, so the seven answers match the seven later calls: three
        // session failures, one dialog failure, two API failures, then the logout.
        assertEquals(Arrays.asList("FacebookSessionCallback.onFacebookSessionFail", "FacebookSessionCallback.onFacebookSessionFail",
                "FacebookSessionCallback.onFacebookSessionFail", "FacebookDialogCallback.onFacebookDialogFail{\"c\":1}",
                "FacebookApiCallback.onFacebookApiFail{\"c\":2}", "FacebookApiCallback.onFacebookApiFail{\"c\":3}",
                "FacebookSessionCallback.onFacebookLogout"), answers);
    }
}
