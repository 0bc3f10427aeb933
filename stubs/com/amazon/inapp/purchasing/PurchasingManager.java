// Stand-in for the Amazon In-App Purchasing SDK's PurchasingManager (SDK tester, sandbox): answers unpaid (purchases fail, no purchases to restore) unless a test sets the answer.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PurchasingManager {
    static final String USER_ID = "sandbox-user";
    private static volatile BasePurchasingObserver observer;
    // the purchase tokens of the next purchases that go through
    private static final Queue<String> payments = new ConcurrentLinkedQueue<String>();
    private static volatile PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus updatesStatus = PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL;
    private static volatile Set<Receipt> owned = new LinkedHashSet<Receipt>();

    public static void registerObserver(final BasePurchasingObserver purchasingObserver) {
        Log.i("Stub", "PurchasingManager.registerObserver");
        observer = purchasingObserver;
        post(new Runnable() {
            @Override
            public void run() {
                purchasingObserver.onSdkAvailable(true);
            }
        });
    }

    // every SKU is in the store at $0.99, its title the SKU
    public static String initiateItemDataRequest(Set<String> skus) {
        Log.i("Stub", "PurchasingManager.initiateItemDataRequest " + skus);
        final Map<String, Item> items = new HashMap<String, Item>();
        for (String sku : skus) {
            items.put(sku, new Item(sku, "$0.99", sku));
        }
        post(new Runnable() {
            @Override
            public void run() {
                observer.onItemDataResponse(new ItemDataResponse(ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL, items));
            }
        });
        return UUID.randomUUID().toString();
    }

    public static String initiatePurchaseRequest(String sku) {
        Log.i("Stub", "PurchasingManager.initiatePurchaseRequest " + sku);
        String token = payments.poll();
        final PurchaseResponse response = token == null
                ? new PurchaseResponse(UUID.randomUUID().toString(), PurchaseResponse.PurchaseRequestStatus.FAILED, null)
                : new PurchaseResponse(UUID.randomUUID().toString(), PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL,
                        new Receipt(sku, Item.ItemType.CONSUMABLE, token));
        post(new Runnable() {
            @Override
            public void run() {
                observer.onPurchaseResponse(response);
            }
        });
        return response.getRequestId();
    }

    public static String initiatePurchaseUpdatesRequest(Offset offset) {
        Log.i("Stub", "PurchasingManager.initiatePurchaseUpdatesRequest");
        final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(UUID.randomUUID().toString(), updatesStatus,
                new LinkedHashSet<Receipt>(owned), offset);
        post(new Runnable() {
            @Override
            public void run() {
                observer.onPurchaseUpdatesResponse(response);
            }
        });
        return response.getRequestId();
    }

    // the answer comes after the request id is returned, as from the Amazon app
    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    // test hooks: the next purchase goes through with this token
    public static void pay(String purchaseToken) {
        payments.add(purchaseToken);
    }

    // what purchase-updates requests (restores, subscription checks) answer
    public static void setPurchaseUpdates(PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus status, Receipt... receipts) {
        updatesStatus = status;
        owned = new LinkedHashSet<Receipt>(Arrays.asList(receipts));
    }

    public static void reset() {
        payments.clear();
        setPurchaseUpdates(PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL);
    }
}
