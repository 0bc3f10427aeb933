/*
 * Brings up the SDK for store tests. start registers the Unity proxies, adds the tracking
 * callback, starts the SDK with the given data, installs the store tester and sets up the
 * activity, in that order. data narrows the stub data file's envars to one store, and callers add
 * more or edit it before start. await returns the params of the n-th Unity callback with a given
 * method, counted over everything logged so far. awaitStoreDetails waits until the catalogue
 * carries store info. tracked is static and shared, and each start clears it.
 */
package galnofen.android.virtualstore;

import android.content.pm.PackageInfo;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import galnofen.android.Galnofen;

import galnofen.android.TestSdk;
import galnofen.android.appevent.impl.TrackIapCallback;
import galnofen.android.appevent.impl.TrackIapInfo;
import galnofen.android.unity.Activity;
import galnofen.android.virtualstore.impl.VirtualStoreManager;
import galnofen.backend.Backend;
import galnofen.unity.androidbridge.core.GalnofenCallbackCenterBridge;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

// The SDK on the backend stand-in with the data file's catalogue, the Amazon SDK tester installed, the activity
// and the four virtual store proxies of the Unity side.
public class StoreHarness {
    // what the tracking plugins were told
    public static final List<String> tracked = new CopyOnWriteArrayList<String>();
    /**
     * Four slots, each filled with PROXY formatted with one proxy class name.
     */
    private static final String PROXIES = "{\"interfaces\":[%s,%s,%s,%s],\"events\":[]}";
    private static final String PROXY = "{\"androidProxyClass\":\"galnofen.unity.androidbridge.virtualstore.%s\",\"unityHandlerClass\":\"U\"}";

    // the data file with only the Amazon store's envars
    public static JSONObject data() throws Exception {
        // The path is relative to the working directory, and a missing "amazoniap" entry makes
        // getJSONObject throw.
        JSONObject data = Backend.readData(new FileInputStream("stubs/backend.json"));
        // put replaces the whole envars object and returns data, so any other store's envars are
        // dropped.
        return data.put("envars", new JSONObject().put("amazoniap", data.getJSONObject("envars").getJSONObject("amazoniap")));
    }

    public static Backend start(JSONObject data) throws Exception {
        // registered first: answers can come while the activity starts
        GalnofenCallbackCenterBridge.addCallback(String.format(PROXIES, String.format(PROXY, "VirtualStoreCallbackProxy"),
                String.format(PROXY, "ProductPurchaseStatusCallbackCallbackProxy"), String.format(PROXY, "SubscriptionStatusCallbackProxy"),
                String.format(PROXY, "ProductGalnofenMessageCallbackProxy")));
        // Cleared before the tracker is added, so a test sees only its own start's events.
        tracked.clear();
        Galnofen.addCallback(new Tracker());
        Backend backend = TestSdk.start(data);
        // Installed after the SDK starts; VirtualStoreTest deletes this package to make the store
        // report that it is not ready.
        PackageInfo amazonTester = new PackageInfo();
        amazonTester.packageName = "com.amazon.mas.test";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(amazonTester);
        Robolectric.buildActivity(Activity.class).setup();
        return backend;
    }

    /**
     * Turns each tracking event into one string. A completion with SKU "000000000001", currency
     * "$" and price "0.99" becomes "complete 000000000001 $0.99".
     */
    static class Tracker implements TrackIapCallback {
        public void onPurchaseEventRequest(TrackIapInfo info) {
            tracked.add("request");
        }

        public void onPurchaseEventComplete(TrackIapInfo info) {
            tracked.add("complete " + info.getAppStoreSku() + " " + info.getCurrency() + info.getPrice());
        }

        public void onPurchaseEventCancel(TrackIapInfo info) {
            tracked.add("cancel " + info.getAppStoreSku());
        }

        public void onPurchaseEventFail(TrackIapInfo info, HashMap<String, String> error) {
            tracked.add("fail " + error.get("error"));
        }

        public void onRestoreEventRequest() {
            tracked.add("restore");
        }

        /**
         * Uses HashMap's toString for the successful SKUs.
         */
        public void onRestoreEventComplete(HashMap<String, String> successSkus) {
            tracked.add("restored " + successSkus);
        }

        public void onRestoreEventFail(HashMap<String, String> error) {
            tracked.add("restore fail " + error.get("error"));
        }
    }

    // the params of the n-th Unity callback named method
    public static JSONObject await(final String method, final int n) throws Exception {
        // One-element array so the anonymous Callable can hand out its result.
        final JSONObject[] found = new JSONObject[1];
        TestSdk.await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Recounted from zero on each poll. ++seen only runs when the method matches, so
                // for n = 2 the second matching message is taken; optString gives "" when a
                // message has no method.
                int seen = 0;
                for (JSONObject message : TestSdk.unity()) {
                    if (method.equals(message.optString("method")) && ++seen == n) {
                        found[0] = message.getJSONObject("params");
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    // until the packages have the store's details
    public static void awaitStoreDetails() throws Exception {
        TestSdk.await(new Callable<Boolean>() {
            public Boolean call() {
                // Uses the last package as the marker: true once it exists and has store info.
                List<ProductPackage> packages = (List<ProductPackage>) VirtualStoreManager.get().getProductPackages();
                return !packages.isEmpty() && packages.get(packages.size() - 1).getAppStoreInfo() != null;
            }
        });
    }
}
