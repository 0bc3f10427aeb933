/*
 * Drives the virtual store through VirtualStoreBridge against a local backend and the Amazon
 * purchasing library. Each test sets PurchasingManager up to pay, or to return purchase updates
 * with a chosen status. Each call's outcome is read from the Unity message named after its
 * callback, and tracked holds the store's tracking records in order. tearDown resets the SDK,
 * stops the backend and resets PurchasingManager, so a payment or update set in one test doesn't
 * reach the next.
 */
package galnofen.android.plugins;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

import galnofen.android.Galnofen;
import galnofen.backend.Backend;
import galnofen.unity.androidbridge.virtualstore.VirtualStoreBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static galnofen.android.virtualstore.StoreHarness.await;
import static galnofen.android.virtualstore.StoreHarness.awaitStoreDetails;
import static galnofen.android.virtualstore.StoreHarness.data;
import static galnofen.android.virtualstore.StoreHarness.start;
import static galnofen.android.virtualstore.StoreHarness.tracked;
import static org.junit.Assert.assertEquals;

// The virtual store's jobs through the bridge with the Amazon store (the data file's envars load amazoniap).
@RunWith(RobolectricTestRunner.class)
public class AmazoniapPluginTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = start(data());
    }

    @After
    public void tearDown() {
        Galnofen.reset();
        backend.stop();
        PurchasingManager.reset();
    }

    @Test
    public void queriesGetTheCatalogueWithTheStoresPrice() throws Exception {
        // Queries run only after the store details are in, so each package has appStoreInfo to
        // price.
        awaitStoreDetails();
        VirtualStoreBridge.queryProductPackages("[\"coins100\",\"vip30\"]");
        // Packages come back in the order they were asked for: coins100, then vip30.
        JSONArray packages = await("onProductPackagesQueryComplete", 1).getJSONArray("productPackages");
        assertEquals("vip30", packages.getJSONObject(1).getString("packageId"));
        JSONObject coins = packages.getJSONObject(0);
        assertEquals(100, coins.getJSONArray("productPackageBundles").getJSONObject(0).getInt("quantity"));
        // The price comes from the store, keyed by the package's appStoreInfo objectId.
        assertEquals("$0.99", VirtualStoreBridge.AppStoreInfo.getPriceWithCurrency(coins.getJSONObject("appStoreInfo").getString("objectId")));

        VirtualStoreBridge.queryProducts("[\"vip\"]");
        assertEquals("SUBSCRIPTION", await("onProductsQueryComplete", 1).getJSONArray("products").getJSONObject(0).getString("productType"));
        VirtualStoreBridge.queryProductPackages("[\"coins100\",\"gems\"]");
        // One unknown id fails the query, with a message naming the missing package.
        assertEquals("Package gems not found", await("onProductPackagesQueryFail", 1).getJSONObject("virtualStoreException").getString("message"));
    }

    @Test
    public void purchaseFailsUnpaidAndCompletesOnceTheBackendVerifiedThePayment() throws Exception {
        // Nothing has been paid yet, so the store reports FAILED, and onProductPurchaseFail
        // carries the package.
        VirtualStoreBridge.purchaseWithPackageId("coins100");
        JSONObject failed = await("onProductPurchaseFail", 1);
        assertEquals("FAILED", failed.getJSONObject("virtualStoreException").getString("message"));

        PurchasingManager.pay("token-1");
        // The retry goes by the failed package's objectId rather than its packageId. The payment
        // now goes through, and the product message delivers 100 coins.
        VirtualStoreBridge.purchaseWithProductPackage(failed.getJSONObject("productPackage").getString("objectId"));
        assertEquals("coins100", await("onProductPurchaseComplete", 1).getJSONObject("productPackage").getString("packageId"));
        JSONObject message = await("onProductMessageReceive", 1).getJSONObject("productMessage");
        assertEquals(100, message.getInt("quantity"));
        assertEquals("coin", message.getJSONObject("product").getString("productId"));
        assertEquals("amazoniap", message.getString("source"));
        // tracked shows both attempts: a request and its failure, then a request and its
        // completion with SKU and price.
        assertEquals("[request, fail FAILED, request, complete com.garfield.coins100 $0.99]", tracked.toString());
    }

    @Test
    public void restoreAndSubscriptionCheckGetTheStoresPackagesOrItsFailure() throws Exception {
        VirtualStoreBridge.restore();
        // With no updates set, restore succeeds with an empty list.
        assertEquals(0, await("onProductRestoreComplete", 1).getJSONArray("productPackages").length());
        // A subscription receipt for vip30 makes the check return that package.
        PurchasingManager.setPurchaseUpdates(PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
                new Receipt("com.garfield.vip30", Item.ItemType.SUBSCRIPTION, "token-2"));
        VirtualStoreBridge.checkSubscriptions();
        assertEquals("vip30", await("onSubscriptionCheckComplete", 1).getJSONArray("productPackages").getJSONObject(0).getString("packageId"));

        // A FAILED updates status fails both restore and the subscription check with the same
        // message.
        PurchasingManager.setPurchaseUpdates(PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.FAILED);
        VirtualStoreBridge.restore();
        VirtualStoreBridge.checkSubscriptions();
        assertEquals("FAILED", await("onProductRestoreFail", 1).getJSONObject("virtualStoreException").getString("message"));
        assertEquals("FAILED", await("onSubscriptionCheckFail", 1).getJSONObject("virtualStoreException").getString("message"));
        // Only restore is tracked, first its success with empty data and then its failure; neither
        // subscription check adds a record.
        assertEquals("[restore, restored {}, restore, restore fail FAILED]", tracked.toString());
    }
}
