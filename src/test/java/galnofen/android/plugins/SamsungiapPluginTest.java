/*
 * The tests drive VirtualStoreBridge calls and read the Unity callbacks through
 * StoreHarness.await, while the SamsungIAPHelper stub's static setters (pay, setItems, setInbox,
 * setError) decide what the store answers. start builds the harness data with samsungiap envars
 * that map two package ids to store item ids under one item group. tearDown resets the SDK, stops
 * the backend and resets the helper, so no payment, inbox, item list or error is carried into the
 * next test.
 */
package galnofen.android.plugins;

import java.util.Arrays;

import galnofen.android.Galnofen;
import galnofen.android.iap.samsung.impl.helper.SamsungIAPHelper;
import galnofen.backend.Backend;
import galnofen.unity.androidbridge.virtualstore.VirtualStoreBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static galnofen.android.virtualstore.StoreHarness.await;
import static galnofen.android.virtualstore.StoreHarness.awaitStoreDetails;
import static galnofen.android.virtualstore.StoreHarness.data;
import static galnofen.android.virtualstore.StoreHarness.tracked;
import static org.junit.Assert.assertEquals;

// The virtual store's jobs through the bridge with the Samsung store, and the Samsung plugin's paging and result order.
@RunWith(RobolectricTestRunner.class)
public class SamsungiapPluginTest {
    /**
     * Template for one store entry with an item id and a price; for example format(ITEM,
     * "000000000003", "2.99") is a vip30 entry priced 2.99 in "$".
     */
    private static final String ITEM = "{\"itemId\":\"%s\",\"itemName\":\"n\",\"itemPrice\":\"%s\",\"currencyUnit\":\"$\"}";
    private Backend backend;

    private void start() throws Exception {
        // Package id to store item id. Entries built with these ids map back to packages: an inbox
        // entry for "000000000003" comes back as vip30.
        JSONObject skus = new JSONObject().put("coins100", "000000000001").put("vip30", "000000000003");
        backend = galnofen.android.virtualstore.StoreHarness.start(data().put("envars", new JSONObject()
                .put("samsungiap", new JSONObject().put("itemGroupId", "100000100001").put("skus", skus))));
    }

    @After
    public void tearDown() {
        Galnofen.reset();
        backend.stop();
        // The helper keeps its settings in static state, so it needs its own reset after each
        // test.
        SamsungIAPHelper.reset();
    }

    @Test
    public void queriesGetTheCatalogueWithTheStoresPrice() throws Exception {
        start();
        // Waiting until the store details have arrived makes the query answer carry the store's
        // price and not only the catalogue's.
        awaitStoreDetails();
        VirtualStoreBridge.queryProductPackages("[\"coins100\"]");
        JSONObject coins = await("onProductPackagesQueryComplete", 1).getJSONArray("productPackages").getJSONObject(0);
        assertEquals("$0.99", VirtualStoreBridge.AppStoreInfo.getPriceWithCurrency(coins.getJSONObject("appStoreInfo").getString("objectId")));
    }

    @Test
    public void purchaseIsCancelledUnpaidAndCompletesOnceTheBackendVerifiedThePayment() throws Exception {
        start();
        VirtualStoreBridge.purchaseWithPackageId("coins100");
        // With no payment queued the store cancels. Buying again by the cancelled package's object
        // id after pay completes it and yields a message of 100 coins from samsungiap.
        JSONObject cancelled = await("onProductPurchaseCancel", 1);
        SamsungIAPHelper.pay("purchase-1");
        VirtualStoreBridge.purchaseWithProductPackage(cancelled.getJSONObject("productPackage").getString("objectId"));
        assertEquals("coins100", await("onProductPurchaseComplete", 1).getJSONObject("productPackage").getString("packageId"));
        JSONObject message = await("onProductMessageReceive", 1).getJSONObject("productMessage");
        assertEquals(100, message.getInt("quantity"));
        assertEquals("samsungiap", message.getString("source"));
        // Tracking shows each request, the cancel with the store SKU, then the completion with
        // SKU, currency and price joined.
        assertEquals("[request, cancel 000000000001, request, complete 000000000001 $0.99]", tracked.toString());
    }

    @Test
    public void paymentResultsGoToTheirPurchasesInOrder() throws Exception {
        start();
        // Only one payment is queued: the first purchase takes it and completes, and the second is
        // cancelled. The results are matched to purchases in the order the purchases were made.
        SamsungIAPHelper.pay("purchase-2");
        VirtualStoreBridge.purchaseWithPackageId("coins100");
        VirtualStoreBridge.purchaseWithPackageId("vip30");
        assertEquals("coins100", await("onProductPurchaseComplete", 1).getJSONObject("productPackage").getString("packageId"));
        assertEquals("vip30", await("onProductPurchaseCancel", 1).getJSONObject("productPackage").getString("packageId"));
    }

    @Test
    public void restoreAndSubscriptionCheckGetTheStoresPackagesOrItsFailure() throws Exception {
        start();
        VirtualStoreBridge.restore();
        // An empty inbox restores zero packages; once the inbox holds a vip item, the subscription
        // check maps it to vip30.
        assertEquals(0, await("onProductRestoreComplete", 1).getJSONArray("productPackages").length());
        SamsungIAPHelper.setInbox(String.format(ITEM, "000000000003", "2.99"));
        VirtualStoreBridge.checkSubscriptions();
        assertEquals("vip30", await("onSubscriptionCheckComplete", 1).getJSONArray("productPackages").getJSONObject(0).getString("packageId"));

        // One store error fails both restore and subscription check with the same message.
        SamsungIAPHelper.setError("IAP service unavailable");
        VirtualStoreBridge.restore();
        VirtualStoreBridge.checkSubscriptions();
        assertEquals("IAP service unavailable", await("onProductRestoreFail", 1).getJSONObject("virtualStoreException").getString("message"));
        assertEquals("IAP service unavailable", await("onSubscriptionCheckFail", 1).getJSONObject("virtualStoreException").getString("message"));
    }

    @Test
    public void inboxAndItemListArePagedWithoutOverlap() throws Exception {
        // 16 entries: two pages of 15; the last one is VIP
        String[] entries = new String[16];
        // Fifteen coins entries plus a vip entry priced "2.49". They are set before start so the
        // catalogue load pages through them.
        Arrays.fill(entries, String.format(ITEM, "000000000001", "0.99"));
        entries[15] = String.format(ITEM, "000000000003", "2.49");
        SamsungIAPHelper.setItems(entries);
        SamsungIAPHelper.setInbox(entries);
        start();
        awaitStoreDetails();
        VirtualStoreBridge.queryProductPackages("[\"vip30\"]");
        JSONObject vip = await("onProductPackagesQueryComplete", 1).getJSONArray("productPackages").getJSONObject(0);
        // The price string joins currency unit and price, "$" and "2.49", so "$2.49" shows that
        // the item on the second page was read.
        assertEquals("$2.49", VirtualStoreBridge.AppStoreInfo.getPriceWithCurrency(vip.getJSONObject("appStoreInfo").getString("objectId")));
        VirtualStoreBridge.restore();
        JSONArray restored = await("onProductRestoreComplete", 1).getJSONArray("productPackages");
        // Sixteen restored packages with vip30 last means that no entry was lost or read twice
        // across the page boundary.
        assertEquals(16, restored.length());
        assertEquals("vip30", restored.getJSONObject(15).getString("packageId"));
    }
}
