/*
 * Connects the virtual store to the Amazon in-app purchasing SDK. init registers an inner observer
 * with PurchasingManager. After that, item data, purchase and purchase-updates requests start
 * through static PurchasingManager calls, and their results arrive on that observer, matched back
 * by request id. Purchases are tracked through the base class's request records, while restore and
 * subscription-check requests share the purchaseUpdatesRequests map. Item data results fill the
 * IapProducts cache that getAppStoreInfo reads. init must run before isPurchaseReady, because the
 * proxy it checks is created there.
 */
package galnofen.android.plugins;

import android.content.Context;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import galnofen.android.GalnofenException;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.util.Logger;
import galnofen.android.virtualstore.AppStoreInfo;
import galnofen.android.virtualstore.ProductPackage;
import galnofen.android.virtualstore.VirtualStoreException;
import galnofen.android.virtualstore.impl.data.IapPurchase;
import galnofen.android.virtualstore.impl.data.IapRestore;
import galnofen.android.virtualstore.impl.data.IapSubscriptionCheck;
import galnofen.android.virtualstore.impl.plugin.BaseIapPlugin;
import galnofen.android.virtualstore.impl.plugin.interfaces.IapPlugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IAP (In App Purchase) plugin for Amazon Store
 */
@Plugin(preload = true, version = "1.1")
public class AmazoniapPlugin extends BaseIapPlugin implements IapPlugin, galnofen.android.core.plugin.interfaces.Plugin {
  
  /**
   * Package checked to decide whether the production Amazon store is installed.
   */
  private static final String AMAZON_STORE_PACKAGE = "com.amazon.venezia";
  /**
   * Package checked instead when the SDK reports sandbox mode.
   */
  private static final String AMAZON_STORE_SDKTESTER_PACKAGE = "com.amazon.mas.test";
  /**
   * Maps a purchase-updates request id to the IapRestore or IapSubscriptionCheck waiting for it.
   * An entry is replaced when a result asks for another page, and removed when the chain succeeds
   * or fails.
   */
  private ConcurrentHashMap<String, Object> purchaseUpdatesRequests = new ConcurrentHashMap<String, Object>();
  /**
   * Null until init runs.
   */
  private AmazonPurchasingProxy amazonPurchasingProxy;
  private IapProducts iapProducts = new IapProducts();
  
  Logger log = new Logger(AmazoniapPlugin.class);

  @Override
  public void init() {
    super.init();
    // The observer is registered here so responses to any later PurchasingManager request are
    // delivered to it.
    amazonPurchasingProxy = new AmazonPurchasingProxy(getGalnofenContext().getContext());
    PurchasingManager.registerObserver(amazonPurchasingProxy);
  }

  @Override
  protected void updateSkuDetails() {
    // Collects the distinct Amazon SKUs of all product packages; packages with no store SKU are
    // skipped.
    HashSet<String> skus = new HashSet<String>();
    for (ProductPackage productPackage : getAllProductPackages()) {
      String sku = getAppStoreSku(productPackage.getPackageId());
      if (sku != null) {
        if (!skus.contains(sku)) {
          skus.add(sku);
        }
      }
    }
    // Only starts an item data request; the cache is actually filled later in onItemDataResponse.
    iapProducts.cache(skus);
  }

  @Override
  public void requestPurchase(IapPurchase iapPurchase) {
    // Nothing is sent unless the base class's prepareIap accepts the purchase.
    if (prepareIap(iapPurchase)) {
      String requestId = PurchasingManager.initiatePurchaseRequest(iapPurchase.getIapTransaction().getAppStoreSku());
      // The returned request id is the key onPurchaseResponse uses to find this purchase again.
      addIapRequest(requestId, iapPurchase);
    }
  }

  @Override
  public void restorePurchase(IapRestore iapRestore) {
    // Starting from Offset.BEGINNING asks for all receipts; later pages are requested from
    // onPurchaseUpdatesResponse.
    String requestId = PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
    purchaseUpdatesRequests.put(requestId, iapRestore);
  }

  @Override
  public boolean isPurchaseReady() {
    // The sandbox flag stays false until onSdkAvailable sets it, so before that the production
    // store package is checked.
    if (amazonPurchasingProxy.isSandboxMode()) {
      return isPackageAvailable(AMAZON_STORE_SDKTESTER_PACKAGE);
    } else {
      return isPackageAvailable(AMAZON_STORE_PACKAGE);
    }
  }

  @Override
  public AppStoreInfo getAppStoreInfo(String packageId) {
    // Stays null when the SKU has no cached Item or anything in the block throws.
    AppStoreInfo appStoreInfo = null;
    try {
      Item item = iapProducts.get(getAppStoreSku(packageId));
      if (item != null) {
        JSONObject info = new JSONObject();
        // Index 0 is stored as the currency and index 1 as the price; when the parse returns null,
        // only productTitle is set.
        String[] priceWithCurrency = getPriceAndCurrency(item.getPrice());
        if (priceWithCurrency != null) {
          info.put("currency", priceWithCurrency[0]);
          info.put("price", priceWithCurrency[1]);
        }
        info.put("productTitle", item.getTitle());
        
        appStoreInfo = new AppStoreInfo(info);
      }
    } catch (Exception e) {
      log.d(e);
    }
    return appStoreInfo;
  }
  
  @Override
  public void checkSubscriptions() {
    // Each check gets a fresh IapSubscriptionCheck, and its result goes to getSubscriptionCallback
    // rather than a per-request listener.
    String requestId = PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
    purchaseUpdatesRequests.put(requestId, new IapSubscriptionCheck());
  }
  
  /**
   * Receives the SDK callbacks and routes each result to the pending request it answers.
   */
  public class AmazonPurchasingProxy extends BasePurchasingObserver {

    private boolean isSandboxMode = false;

    public AmazonPurchasingProxy(Context context) {
      super(context);
    }

    @Override
    public void onSdkAvailable(boolean isSandboxMode) {
      log.d("SandboxMode=" + isSandboxMode);
      this.isSandboxMode = isSandboxMode;
    }

    @Override
    public void onItemDataResponse(ItemDataResponse itemDataResponse) {
      super.onItemDataResponse(itemDataResponse);
      // Any status other than FAILED counts as success, so whatever items came back are cached and
      // the update callback reports success.
      if (!itemDataResponse.getItemDataRequestStatus().equals(ItemDataResponse.ItemDataRequestStatus.FAILED)) {
        for (String key : itemDataResponse.getItemData().keySet()) {
          iapProducts.cache(itemDataResponse.getItemData().get(key));
        }
        isPackagesDetailsCached = true;
        getVirtualStorePackagesUpdateCallback().onPackagesUpdateSuccess();
      } else {
        getVirtualStorePackagesUpdateCallback().onPackagesUpdateFail(
            new VirtualStoreException("item data request failed"));
      }
    }
    
    @Override
    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
      String requestId = purchaseResponse.getRequestId();
      IapPurchase iapPurchase = getIapPurchase(requestId);
      // The record is removed before dispatch, so a second response with the same id lands in the
      // null branch and is only logged.
      removeIapRequest(requestId);
      if (iapPurchase == null) {
        log.w("no previous record for amazon purchase response, requestId: " + requestId);
      } else {
        // The raw response is attached as JSON before the status switch, so listeners see it on
        // both success and failure.
        iapPurchase.getIapTransaction().setPurchaseResponse(getPurchaseResponse(purchaseResponse).toString());
        switch (purchaseResponse.getPurchaseRequestStatus()) {
          case SUCCESSFUL:
            // The transaction is persisted only on SUCCESSFUL, and before the listener is told.
            iapPurchase.getManager().getIapStore().save(iapPurchase.getIapTransaction());
            iapPurchase.getIapPurchaseListener().onIapSuccess(iapPurchase);
            break;
          default:
            iapPurchase.getIapPurchaseListener().onIapFailed(iapPurchase,
                new VirtualStoreException(purchaseResponse.getPurchaseRequestStatus().toString()));
            break;
        }
      }
    }
    
    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
      // Responses whose id is not in the map are ignored.
      if (purchaseUpdatesRequests.containsKey(purchaseUpdatesResponse.getRequestId())) {
        Object request = purchaseUpdatesRequests.get(purchaseUpdatesResponse.getRequestId());
        if (request instanceof IapRestore) {
          IapRestore iapRestore = (IapRestore) request;
          switch (purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus()) {
            case SUCCESSFUL:
              for (Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
                String appStoreSku = receipt.getSku();
                iapRestore.addSku(new IapRestore.Sku(getAppSku(appStoreSku), appStoreSku, getPurchaseResponse(purchaseUpdatesResponse, receipt)));
              }
  
              // With more pages, a new request continues from the returned offset and the same
              // IapRestore moves to the new id. For example, with two pages the receipts of both
              // are added to one object and onIapRestoreSuccess fires once, after the last page.
              if (purchaseUpdatesResponse.isMore()) {
                String requestId = PurchasingManager.initiatePurchaseUpdatesRequest(purchaseUpdatesResponse.getOffset());
                purchaseUpdatesRequests.put(requestId, iapRestore);
                purchaseUpdatesRequests.remove(purchaseUpdatesResponse.getRequestId());
              } else {
                iapRestore.getIapRestoreListener().onIapRestoreSuccess(iapRestore);
                purchaseUpdatesRequests.remove(purchaseUpdatesResponse.getRequestId());
              }
              
              break;
            default:
              // The status name becomes the exception message, and the entry is dropped so later
              // pages are not awaited.
              iapRestore.setGalnofenException(new GalnofenException(purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus().name()));
              iapRestore.getIapRestoreListener().onIapRestoreFailed(iapRestore);
              purchaseUpdatesRequests.remove(purchaseUpdatesResponse.getRequestId());
              break;
          }
        } else if (request instanceof IapSubscriptionCheck) {
          IapSubscriptionCheck iapSubscriptionCheck = (IapSubscriptionCheck) request;
          switch (purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus()) {
            case SUCCESSFUL:
              for (Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
                String appStoreSku = receipt.getSku();
                iapSubscriptionCheck.addSku(new IapSubscriptionCheck.Sku(getAppSku(appStoreSku), appStoreSku, getPurchaseResponse(purchaseUpdatesResponse, receipt)));
              }
  
              // Same paging as the restore branch: receipts accumulate on one check object until
              // isMore is false.
              if (purchaseUpdatesResponse.isMore()) {
                String requestId = PurchasingManager.initiatePurchaseUpdatesRequest(purchaseUpdatesResponse.getOffset());
                purchaseUpdatesRequests.put(requestId, iapSubscriptionCheck);
                purchaseUpdatesRequests.remove(purchaseUpdatesResponse.getRequestId());
              } else {
                getSubscriptionCallback().onCheckSuccess(iapSubscriptionCheck);
                purchaseUpdatesRequests.remove(purchaseUpdatesResponse.getRequestId());
              }
              
              break;
            default:
              // Failure reports only the status name; the receipts collected so far are not passed
              // on.
              getSubscriptionCallback().onCheckFail(new VirtualStoreException(purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus().name()));
              purchaseUpdatesRequests.remove(purchaseUpdatesResponse.getRequestId());
              break;
          }
        }
      }
    }

    public boolean isSandboxMode() {
      return isSandboxMode;
    }
  }

  /**
   * Holds Amazon Item details keyed by SKU in a plain HashMap.
   */
  private class IapProducts {
    private HashMap<String, Item> productList = new HashMap<String, Item>();
    
    public void cache(Set<String> skus) {
      PurchasingManager.initiateItemDataRequest(skus);
    }
    
    public void cache(Item item) {
      // A later Item with the same SKU replaces the earlier one.
      productList.put(item.getSku(), item);
    }

    public Item get(String appStoreSku) {
      return productList.get(appStoreSku);
    }
  }
  
  /**
   * Builds the JSON stored on a purchase transaction. Receipt fields are added only when a receipt
   * is present, and subscription dates are written as epoch milliseconds.
   */
  private JSONObject getPurchaseResponse(PurchaseResponse response) {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("userId", response.getUserId());
      jsonObject.put("purchaseRequestStatus", response.getPurchaseRequestStatus().name());
      jsonObject.put("requestId", response.getRequestId());
      if (response.getReceipt() != null) {
        jsonObject.put("itemType", response.getReceipt().getItemType().name());
        jsonObject.put("purchaseToken", response.getReceipt().getPurchaseToken());
        jsonObject.put("sku", response.getReceipt().getSku());
        
        if (response.getReceipt().getSubscriptionPeriod() != null) {
          SubscriptionPeriod sPeriod = response.getReceipt().getSubscriptionPeriod();
          if (sPeriod.getStartDate() != null) {
            jsonObject.put("startDate", response.getReceipt().getSubscriptionPeriod().getStartDate().getTime());
          } else {
            // In org.json, putting a null value removes the key, so a missing date leaves no
            // startDate entry at all.
            jsonObject.put("startDate", null);
          }

          if (sPeriod.getEndDate() != null) {
            jsonObject.put("endDate", response.getReceipt().getSubscriptionPeriod().getEndDate().getTime());
          } else {
            jsonObject.put("endDate", null);
          }
        } 
      }
    } catch (JSONException je) {
      // should not happen
      return jsonObject;
    }
    return jsonObject;
  }

  /**
   * Builds the JSON for one receipt from a purchase-updates page. Its subscription date keys are
   * named differently from the purchase variant, and a missing date simply adds no key.
   */
  private JSONObject getPurchaseResponse(PurchaseUpdatesResponse response, Receipt receipt) {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("userId", response.getUserId());
      jsonObject.put("purchaseUpdatesRequestStatus", response.getPurchaseUpdatesRequestStatus().name());
      jsonObject.put("requestId", response.getRequestId());

      if (receipt != null) {
        jsonObject.put("itemType", receipt.getItemType().name());
        jsonObject.put("purchaseToken", receipt.getPurchaseToken());
        jsonObject.put("sku", receipt.getSku());

        if (receipt.getSubscriptionPeriod() != null) {
          SubscriptionPeriod sPeriod = receipt.getSubscriptionPeriod();
          if (sPeriod.getStartDate() != null) {
            jsonObject.put("subscriptionStartDate", receipt.getSubscriptionPeriod().getStartDate().getTime());
          }

          if (sPeriod.getEndDate() != null) {
            jsonObject.put("subscriptionEndDate", receipt.getSubscriptionPeriod().getEndDate().getTime());
          }
        } 
      }
    } catch (JSONException e) {
      // On a JSON error the partly filled object is still returned.
      log.d(e);
    }
    
    return jsonObject;
  }
}
