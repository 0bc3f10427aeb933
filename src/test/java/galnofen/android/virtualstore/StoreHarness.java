package galnofen.android.virtualstore;

import android.content.pm.PackageInfo;

import java.io.FileInputStream;
import java.util.List;
import java.util.concurrent.Callable;

import galnofen.android.TestSdk;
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
    private static final String PROXIES = "{\"interfaces\":[%s,%s,%s,%s]}";
    private static final String PROXY = "{\"androidProxyClass\":\"galnofen.unity.androidbridge.virtualstore.%s\",\"unityHandlerClass\":\"U\"}";

    public static JSONObject data() throws Exception {
        return Backend.readData(new FileInputStream("stubs/backend.json"));
    }

    public static Backend start(JSONObject data) throws Exception {
        // registered first: answers can come while the activity starts
        GalnofenCallbackCenterBridge.addCallback(String.format(PROXIES, String.format(PROXY, "VirtualStoreCallbackProxy"),
                String.format(PROXY, "ProductPurchaseStatusCallbackCallbackProxy"), String.format(PROXY, "SubscriptionStatusCallbackProxy"),
                String.format(PROXY, "ProductGalnofenMessageCallbackProxy")));
        Backend backend = TestSdk.start(data);
        PackageInfo amazonTester = new PackageInfo();
        amazonTester.packageName = "com.amazon.mas.test";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(amazonTester);
        Robolectric.buildActivity(Activity.class).setup();
        return backend;
    }

    // the params of the n-th Unity callback named method
    public static JSONObject await(final String method, final int n) throws Exception {
        final JSONObject[] found = new JSONObject[1];
        TestSdk.await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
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
                List<ProductPackage> packages = (List<ProductPackage>) VirtualStoreManager.get().getProductPackages();
                return !packages.isEmpty() && packages.get(packages.size() - 1).getAppStoreInfo() != null;
            }
        });
    }
}
