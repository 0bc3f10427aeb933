/*
 * Tests the purchase rules on the Amazon store stub. Each test starts the harness with data() or
 * an edited copy, queues payments with PurchasingManager.pay and calls VirtualStoreBridge.
 * failure(n) formats the n-th onProductPurchaseFail as "type: message", with n counted over all
 * fails of the test. tearDown resets the SDK and the PurchasingManager stub and stops the backend.
 */
package galnofen.android.virtualstore;

import com.amazon.inapp.purchasing.PurchasingManager;

import java.lang.reflect.Field;
import java.util.Map;

import galnofen.android.Galnofen;
import galnofen.android.core.api.ApiHandlerRegistry;
import galnofen.backend.Backend;
import galnofen.unity.androidbridge.virtualstore.VirtualStoreBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static galnofen.android.virtualstore.StoreHarness.await;
import static galnofen.android.virtualstore.StoreHarness.data;
import static galnofen.android.virtualstore.StoreHarness.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

// The rules purchases rest on, with the Amazon store: the SKU mapping, the store's readiness, the receipt verification.
@RunWith(RobolectricTestRunner.class)
public class VirtualStoreTest {
    private Backend backend;

    @After
    public void tearDown() {
        Galnofen.reset();
        backend.stop();
        PurchasingManager.reset();
    }

    /**
     * Numbering continues across a test, so each assertion asks for the next fail.
     */
    private static String failure(int n) throws Exception {
        JSONObject e = await("onProductPurchaseFail", n).getJSONObject("virtualStoreException");
        return e.getString("type") + ": " + e.getString("message");
    }

    @Test
    public void purchasesNeedAKnownPackageItsStoreSkuAndTheStoreApp() throws Exception {
        JSONObject data = data();
        // Without vip30's SKU, an unknown package, a package without a SKU, and a missing store
        // app fail with three different exceptions.
        data.getJSONObject("envars").getJSONObject("amazoniap").getJSONObject("skus").remove("vip30");
        backend = start(data);
        VirtualStoreBridge.purchaseWithPackageId("gems");
        assertEquals("VirtualStoreProductPackageNotFoundException: Package gems not found", failure(1));
        VirtualStoreBridge.purchaseWithPackageId("vip30");
        assertEquals("VirtualStoreIapAppStoreSkuNotAvailableException: no amazoniap sku for package vip30", failure(2));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.amazon.mas.test");
        VirtualStoreBridge.purchaseWithPackageId("coins100");
        assertEquals("VirtualStoreIapPaymentNotAllowedException: amazoniap is not ready", failure(3));
    }

    @Test
    public void receiptsAreVerifiedOnceAndKeptUntilTheBackendAnswers() throws Exception {
        JSONObject data = data();
        backend = start(data);
        // The same token is paid twice. The first purchase completes, and the second presents the
        // used token and gets a bad receipt.
        PurchasingManager.pay("token-1");
        PurchasingManager.pay("token-1");
        VirtualStoreBridge.purchaseWithPackageId("coins100");
        await("onProductPurchaseComplete", 1);
        VirtualStoreBridge.purchaseWithPackageId("coins100");
        assertEquals("VirtualStoreIapBadReceiptException: receipt already used", failure(1));

        // The data is edited after start; the test expects the running backend to answer
        // verification with this SERVER error.
        data.getJSONObject("api").put("verifyReceipt", new JSONObject().put("error", new JSONObject().put("type", "SERVER")));
        PurchasingManager.pay("token-2");
        VirtualStoreBridge.purchaseWithPackageId("vip30");
        assertEquals("VirtualStoreException: receipt not verified yet: SERVER", failure(2));
        // the next start sends it again
        Galnofen.reset();
        backend.stop();
        // Fresh data verifies normally. The kept token-2 receipt completes vip30, and n is 2
        // because the log still holds the first completion.
        backend = start(data());
        assertEquals("vip30", await("onProductPurchaseComplete", 2).getJSONObject("productPackage").getString("packageId"));
    }

    // the mended slip: a catalogue request that could not be sent kept every later query waiting
    @Test
    public void queriesAreAnsweredWhenTheCatalogueCannotBeAskedFor() throws Exception {
        JSONObject data = data();
        // The catalogue call answers with an error, so the query fails.
        data.getJSONObject("api").put("getCatalogue", new JSONObject().put("error", new JSONObject().put("type", "SERVER")));
        backend = start(data);
        VirtualStoreBridge.queryProducts("[\"coin\"]");
        await("onProductsQueryFail", 1);
        // Reflection on the private "handlers" map; renaming the field breaks this test. Removing
        // the handler means the next catalogue request cannot be sent at all, and the second query
        // must still be answered with a fail.
        Field field = ApiHandlerRegistry.class.getDeclaredField("handlers");
        field.setAccessible(true);
        ((Map<?, ?>) field.get(Galnofen.getInstance().getGalnofenServices().getApiHandlerRegistry())).remove("getCatalogue");
        VirtualStoreBridge.queryProducts("[\"coin\"]");
        await("onProductsQueryFail", 2);
    }
}
