/*
 * Keeps the store catalogue in memory and drives purchases, restores and subscription checks
 * through a chosen IAP plugin. boot registers the two API handlers, starts the catalogue load and
 * sends every stored unconfirmed transaction for verification again. Requests that need the
 * catalogue go through whenReady, which queues them on the handler until the load ends, with or
 * without a catalogue, and then runs them. A purchase goes from purchase to the plugin, back
 * through purchaseListener to iapStore.save and verifyReceipt, and the backend's answer reaches
 * onVerified, which confirms, rejects or keeps the transaction.
 */
package galnofen.android.virtualstore.impl;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import galnofen.android.Galnofen;
import galnofen.android.GalnofenException;
import galnofen.android.appevent.impl.TrackIapCallback;
import galnofen.android.appevent.impl.TrackIapInfo;
import galnofen.android.core.GalnofenServices;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiError;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.exception.ApiException;
import galnofen.android.core.api.handlers.BaseApiHandler;
import galnofen.android.core.exception.ModuleNotFoundException;
import galnofen.android.core.messages.MessageRouter;
import galnofen.android.core.module.Module;
import galnofen.android.core.plugin.PluginManager;
import galnofen.android.util.Logger;
import galnofen.android.virtualstore.AppStoreInfo;
import galnofen.android.virtualstore.Product;
import galnofen.android.virtualstore.ProductPackage;
import galnofen.android.virtualstore.ProductPackageBundle;
import galnofen.android.virtualstore.ProductPurchaseStatusCallback;
import galnofen.android.virtualstore.SubscriptionStatusCallback;
import galnofen.android.virtualstore.VirtualStoreCallback;
import galnofen.android.virtualstore.VirtualStoreException;
import galnofen.android.virtualstore.VirtualStoreIapBadReceiptException;
import galnofen.android.virtualstore.VirtualStoreIapPaymentNotAllowedException;
import galnofen.android.virtualstore.VirtualStoreIapRestoreException;
import galnofen.android.virtualstore.VirtualStoreProductNotFoundException;
import galnofen.android.virtualstore.VirtualStoreProductPackageNotFoundException;
import galnofen.android.virtualstore.impl.data.IapPurchase;
import galnofen.android.virtualstore.impl.data.IapRestore;
import galnofen.android.virtualstore.impl.data.IapSkus;
import galnofen.android.virtualstore.impl.data.IapSubscriptionCheck;
import galnofen.android.virtualstore.impl.data.IapTransaction;
import galnofen.android.virtualstore.impl.message.ProductMessageFactory;
import galnofen.android.virtualstore.impl.message.ProductMessageHandler;
import galnofen.android.virtualstore.impl.plugin.BaseIapPlugin;
import galnofen.android.virtualstore.impl.plugin.interfaces.IapPlugin;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The virtual store module: the catalogue from the backend (API getCatalogue), purchases, restores and subscription
 * checks through the IAP plugin (told to the tracking plugins through TrackIapCallback), receipts verified by the backend (API verifyReceipt; error type "BadReceipt" when
 * rejected) and paid transactions kept until it confirms them. Its state is used on the main thread only.
 */
public class VirtualStoreManager implements Module, BaseIapPlugin.VirtualStorePackagesUpdateCallback, BaseIapPlugin.SubscriptionCallback {
  /**
   * These method names are used both to send calls through the API manager and to match the
   * answers in the two handlers below.
   */
  public static final String GET_CATALOGUE = "getCatalogue";
  public static final String VERIFY_RECEIPT = "verifyReceipt";
  private static final Logger log = new Logger(VirtualStoreManager.class);

  /**
   * Set only in boot, so every other method expects boot to have run first.
   */
  private GalnofenServices services;
  private PluginManager pluginManager;
  private IapStore iapStore;
  /**
   * Runnables from IAP plugins, run after each catalogue parse and at once if a catalogue is
   * already present; nothing removes them.
   */
  private final List<Runnable> skuUpdaters = new ArrayList<Runnable>();
  /**
   * Requests queued by whenReady and drained by runWaiting only while no catalogue load is in
   * flight.
   */
  private final List<Runnable> waiting = new ArrayList<Runnable>();
  // null until the catalogue is loaded
  private volatile Map<String, ProductPackage> packages;
  /**
   * setCatalogue replaces both maps as a whole instead of changing them in place.
   */
  private volatile Map<String, Product> products;
  /**
   * True from sending getCatalogue until its answer or failure is handled on the main thread;
   * runWaiting holds the queue while it is set.
   */
  private boolean loading;

  /**
   * Looks the module up in the running Galnofen instance and turns ModuleNotFoundException into an
   * unchecked IllegalStateException for callers.
   */
  public static VirtualStoreManager get() {
    try {
      return (VirtualStoreManager) Galnofen.getInstance().getModule(VirtualStoreManager.class);
    } catch (ModuleNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public void boot(Galnofen galnofen) {
    services = galnofen.getGalnofenServices();
    pluginManager = galnofen.getPluginManager();
    // Built before the loop at the end of boot reads the stored transactions from it.
    iapStore = new IapStore(galnofen.getGalnofenContext().getContext());
    // Registered before any call is sent below, so the answers to getCatalogue and verifyReceipt
    // find their handlers.
    services.getApiHandlerRegistry().registerApiHandler(new CatalogueApiHandler());
    services.getApiHandlerRegistry().registerApiHandler(new VerifyReceiptApiHandler());
    services.getMessageHandlerRegistry().register(new ProductMessageHandler(this, services.getCallbackCenter()));
    loadCatalogue();
    // paid before and not confirmed yet
    for (IapTransaction iapTransaction : iapStore.getAll()) {
      // A send that fails is only logged by execute; the transaction stays stored and is sent
      // again at the next boot.
      execute(VERIFY_RECEIPT, iapTransaction.toJson());
    }
  }

  public IapStore getIapStore() {
    return iapStore;
  }

  public Collection<ProductPackage> getProductPackages() {
    // Reads the volatile field once into a local so the null test and values() see the same map;
    // the copy keeps catalogue order and is empty before the catalogue loads.
    Map<String, ProductPackage> all = packages;
    return all == null ? new ArrayList<ProductPackage>() : new ArrayList<ProductPackage>(all.values());
  }

  // the catalogue's product, or one with only its id
  public Product getProduct(String productId) {
    // For an unknown id such as "p9", or before the catalogue loads, the result is a new Product
    // whose JSON holds only productId "p9"; callers never get null.
    Product product = products == null ? null : products.get(productId);
    return product != null ? product : new Product(new JSONObject(Collections.singletonMap("productId", productId)));
  }

  /**
   * Same fallback for packages: an unknown id yields a package with only packageId and an empty
   * bundle list, so callbacks and tracking still get a non-null package.
   */
  private ProductPackage getProductPackage(String packageId) {
    ProductPackage productPackage = packages == null ? null : packages.get(packageId);
    return productPackage != null ? productPackage : new ProductPackage(
        new JSONObject(Collections.singletonMap("packageId", packageId)), new ArrayList<ProductPackageBundle>());
  }

  // runs r on the main thread once the catalogue is loaded (or could not be)
  public void whenReady(final Runnable r) {
    // Posted to the main-thread handler so waiting, loading and packages are only touched there.
    services.getHandler().post(new Runnable() {
      @Override
      public void run() {
        waiting.add(r);
        // Retries the load when an earlier one ended without a catalogue and none is in flight; if
        // the retry cannot be sent, loading is false again and runWaiting runs r at once without a
        // catalogue.
        if (packages == null && !loading) {
          loadCatalogue();
        }
        runWaiting();
      }
    });
  }

  // an IAP plugin's request for the store's details of the catalogue's SKUs
  public void whenCatalogueLoaded(final Runnable skuUpdater) {
    services.getHandler().post(new Runnable() {
      @Override
      public void run() {
        // Kept so that each later catalogue parse runs it too; it also runs at once if a catalogue
        // is already present.
        skuUpdaters.add(skuUpdater);
        if (packages != null) {
          skuUpdater.run();
        }
      }
    });
  }

  private void runWaiting() {
    if (loading) {
      return;
    }
    // The queue is copied and cleared before running, so each runnable runs once; a runnable that
    // throws is logged and does not stop the rest.
    List<Runnable> ready = new ArrayList<Runnable>(waiting);
    waiting.clear();
    for (Runnable r : ready) {
      try {
        r.run();
      } catch (RuntimeException e) {
        log.e(e);
      }
    }
  }

  private void loadCatalogue() {
    // Set before sending so requests arriving meanwhile wait; cleared again when the call could
    // not be sent, so waiting requests are not held.
    loading = true;
    if (!execute(GET_CATALOGUE, new JSONObject())) {
      loading = false;
    }
  }

  /**
   * Products are read first because each bundle looks its product up through getProduct; a bundle
   * naming an unknown product gets a Product holding only that id. A missing "products" or
   * "productPackages" array gives an empty map, and a bundle without quantity counts as 1. A
   * repeated id replaces the earlier entry but keeps its first position in the LinkedHashMap.
   */
  private void setCatalogue(JSONObject catalogue) {
    Map<String, Product> products = new LinkedHashMap<String, Product>();
    JSONArray list = catalogue.optJSONArray("products");
    for (int i = 0; list != null && i < list.length(); i++) {
      Product product = new Product(list.optJSONObject(i));
      products.put(product.getProductId(), product);
    }
    // Products are published before packages, and whenReady's readiness test looks only at
    // packages.
    this.products = products;
    Map<String, ProductPackage> packages = new LinkedHashMap<String, ProductPackage>();
    list = catalogue.optJSONArray("productPackages");
    for (int i = 0; list != null && i < list.length(); i++) {
      JSONObject json = list.optJSONObject(i);
      JSONArray bundles = json.optJSONArray("productPackageBundles");
      List<ProductPackageBundle> productPackageBundles = new ArrayList<ProductPackageBundle>();
      for (int j = 0; bundles != null && j < bundles.length(); j++) {
        JSONObject bundle = bundles.optJSONObject(j);
        productPackageBundles.add(new ProductPackageBundle(getProduct(bundle.optString("productId")), bundle.optInt("quantity", 1)));
      }
      packages.put(json.optString("packageId"), new ProductPackage(json, productPackageBundles));
    }
    this.packages = packages;
  }

  // false when the call could not be sent
  private boolean execute(String method, JSONObject params) {
    // Only a failure to send is caught here and turned into false; errors the backend reports
    // later reach the handlers' handleFailure.
    try {
      services.getApiManager().execute(method, params);
      return true;
    } catch (ApiException e) {
      log.e(e);
      return false;
    }
  }

  // the first loaded IAP plugin that can take payments, else the first one
  private IapPlugin getIapPlugin() {
    // Returns null only when no IAP plugin is loaded; purchase, restore and checkSubscriptions
    // turn that into a failure callback.
    List<IapPlugin> plugins = pluginManager.getPlugins(IapPlugin.class);
    for (IapPlugin plugin : plugins) {
      if (plugin.isPurchaseReady()) {
        return plugin;
      }
    }
    return plugins.isEmpty() ? null : plugins.get(0);
  }

  private ProductPurchaseStatusCallback purchaseCallback() {
    // Looked up on each call, so whatever callback is registered at that moment gets the event.
    return (ProductPurchaseStatusCallback) services.getCallbackCenter().getCallback(ProductPurchaseStatusCallback.class);
  }

  public void queryProductPackages(final String[] packageIds) {
    // The lookup runs inside whenReady, so a query made before the catalogue arrives is answered
    // once the load ends; if no catalogue came, find reports it as not available.
    whenReady(new Runnable() {
      @Override
      public void run() {
        VirtualStoreCallback callback = (VirtualStoreCallback) services.getCallbackCenter().getCallback(VirtualStoreCallback.class);
        try {
          callback.onProductPackagesQueryComplete(find(packages, packageIds, true));
        } catch (VirtualStoreException e) {
          callback.onProductPackagesQueryFail(e);
        }
      }
    });
  }

  public void queryProducts(final String[] productIds) {
    whenReady(new Runnable() {
      @Override
      public void run() {
        VirtualStoreCallback callback = (VirtualStoreCallback) services.getCallbackCenter().getCallback(VirtualStoreCallback.class);
        try {
          callback.onProductsQueryComplete(find(products, productIds, false));
        } catch (VirtualStoreException e) {
          callback.onProductsQueryFail(e);
        }
      }
    });
  }

  /**
   * All or nothing: the first unknown id throws the matching not-found exception and no partial
   * list is returned. For ids {"a","x"} with only "a" known, the caller gets the fail callback
   * naming "x". Repeated ids give repeated entries, in the order asked.
   */
  private static <T> ArrayList<T> find(Map<String, T> catalogue, String[] ids, boolean packages) throws VirtualStoreException {
    if (catalogue == null) {
      throw new VirtualStoreException("catalogue not available");
    }
    ArrayList<T> found = new ArrayList<T>();
    for (String id : ids) {
      T t = catalogue.get(id);
      if (t == null) {
        throw packages ? new VirtualStoreProductPackageNotFoundException(id) : new VirtualStoreProductNotFoundException(id);
      }
      found.add(t);
    }
    return found;
  }

  public void purchase(final String packageId, final Activity activity) {
    whenReady(new Runnable() {
      @Override
      public void run() {
        // A missing catalogue and an unknown id both give the package-not-found failure, with a
        // package holding only the id so the callback gets a non-null argument.
        if (packages == null || !packages.containsKey(packageId)) {
          purchaseCallback().onProductPurchaseFail(getProductPackage(packageId), new VirtualStoreProductPackageNotFoundException(packageId));
        } else {
          purchase(packages.get(packageId), activity);
        }
      }
    });
  }

  /**
   * Runs on the caller's thread without waiting for the catalogue. With no plugin the failure goes
   * through purchaseListener.onIapFailed, so the game and tracking see it like a store failure;
   * otherwise tracking hears of the request before the plugin starts the payment.
   */
  public void purchase(ProductPackage productPackage, Activity activity) {
    IapPurchase iapPurchase = new IapPurchase(this, productPackage, activity, purchaseListener);
    IapPlugin plugin = getIapPlugin();
    if (plugin == null) {
      purchaseListener.onIapFailed(iapPurchase, new VirtualStoreIapPaymentNotAllowedException("no store plugin loaded"));
      return;
    }
    track().onPurchaseEventRequest(info(productPackage, iapPurchase.getIapTransaction()));
    plugin.requestPurchase(iapPurchase);
  }

  private final IapPurchase.Listener purchaseListener = new IapPurchase.Listener() {
    @Override
    public void onIapSuccess(IapPurchase iapPurchase) {
      // kept until the backend has verified the receipt
      iapStore.save(iapPurchase.getIapTransaction());
      // Saving comes before sending, so a failed send leaves the receipt for boot to send again;
      // onVerified removes it when the backend accepts or rejects it.
      execute(VERIFY_RECEIPT, iapPurchase.getIapTransaction().toJson());
    }

    @Override
    public void onIapFailed(IapPurchase iapPurchase, VirtualStoreException e) {
      fail(iapPurchase.getProductPackage(), iapPurchase.getIapTransaction(), e);
    }

    @Override
    public void onIapCanceled(IapPurchase iapPurchase) {
      // A cancel is not a failure: the game gets onProductPurchaseCancel and only a cancel event
      // is tracked.
      purchaseCallback().onProductPurchaseCancel(iapPurchase.getProductPackage());
      track().onPurchaseEventCancel(info(iapPurchase.getProductPackage(), iapPurchase.getIapTransaction()));
    }
  };

  /**
   * Shared by plugin failures, missing plugins and rejected or unconfirmed receipts: the game
   * callback first, then the tracking event with the exception's message under "error".
   */
  private void fail(ProductPackage productPackage, IapTransaction iapTransaction, VirtualStoreException e) {
    purchaseCallback().onProductPurchaseFail(productPackage, e);
    track().onPurchaseEventFail(info(productPackage, iapTransaction), error(e));
  }

  private TrackIapCallback track() {
    return (TrackIapCallback) services.getCallbackCenter().getCallback(TrackIapCallback.class);
  }

  // one package of the store's price (the catalogue's without the store's details)
  private static TrackIapInfo info(ProductPackage productPackage, IapTransaction iapTransaction) {
    // The store's price string wins over the catalogue price when present and numeric: catalogue
    // 4.99 with store "0.99" gives 0.99, while a store price "$0.99" fails to parse, is logged,
    // and price keeps 4.99.
    AppStoreInfo store = productPackage.getAppStoreInfo();
    double price = productPackage.getPrice();
    try {
      price = store == null ? price : Double.parseDouble(store.getPrice());
    } catch (NumberFormatException e) {
      log.d("price %s not a number", store.getPrice());
    }
    // Title and currency come from the store details when present; without them the catalogue name
    // is used and currency is null. Quantity is fixed at 1.
    return new TrackIapInfo(iapTransaction.getTransactionId(), iapTransaction.getAppStoreSku(),
        store == null ? productPackage.getName() : store.getProductTitle(), price, store == null ? null : store.getCurrency(), 1, null, 0, 0);
  }

  /**
   * A one-entry map for the tracking callbacks; an exception without a message gives a null value
   * under "error".
   */
  private static HashMap<String, String> error(Exception e) {
    HashMap<String, String> error = new HashMap<String, String>();
    error.put("error", e.getMessage());
    return error;
  }

  private void onVerified(final String transactionId, final ApiError error) {
    // Deferred through whenReady so the package lookup can see the catalogue even when the answer
    // arrives before it loads.
    whenReady(new Runnable() {
      @Override
      public void run() {
        IapTransaction iapTransaction = iapStore.get(transactionId);
        // A transaction id not in iapStore, such as one already handled, is ignored, so a repeated
        // answer fires no second callback.
        if (iapTransaction == null) {
          return;
        }
        ProductPackage productPackage = getProductPackage(iapTransaction.getPackageId());
        if (error == null) {
          // Removed first, then the game and tracking are told, then one product message is routed
          // per bundle with that bundle's quantity: a package with bundles (gold, 100) and (gem,
          // 5) routes two messages.
          iapStore.remove(transactionId);
          purchaseCallback().onProductPurchaseComplete(productPackage);
          track().onPurchaseEventComplete(info(productPackage, iapTransaction));
          for (ProductPackageBundle bundle : productPackage.getProductPackageBundles()) {
            MessageRouter.routeMessage(ProductMessageFactory.createProductMessageJson(bundle.getProduct().getProductId(),
                bundle.getQuantity(), null, iapTransaction.getStore()), services.getMessageHandlerRegistry());
          }
        } else if ("BadReceipt".equals(error.getType())) {
          // A rejected receipt is dropped from the store, so boot will not send it again.
          iapStore.remove(transactionId);
          fail(productPackage, iapTransaction, new VirtualStoreIapBadReceiptException(error.getMessage()));
        } else {
          // kept: sent again at the next start
          fail(productPackage, iapTransaction, new VirtualStoreException("receipt not verified yet: " + error));
        }
      }
    });
  }

  public void restore() {
    // With no plugin the reason is set on iapRestore before the listener is called, so its message
    // reaches the restore failure callback.
    IapRestore iapRestore = new IapRestore(restoreListener);
    IapPlugin plugin = getIapPlugin();
    if (plugin == null) {
      iapRestore.setGalnofenException(new VirtualStoreException("no store plugin loaded"));
      restoreListener.onIapRestoreFailed(iapRestore);
      return;
    }
    track().onRestoreEventRequest();
    plugin.restorePurchase(iapRestore);
  }

  private final IapRestore.Listener restoreListener = new IapRestore.Listener() {
    @Override
    public void onIapRestoreSuccess(final IapRestore iapRestore) {
      // Restored SKUs are mapped inside whenReady, so they are matched against the catalogue once
      // its load has ended.
      whenReady(new Runnable() {
        @Override
        public void run() {
          HashMap<String, String> skus = new HashMap<String, String>();
          // Tracking gets store SKU to app SKU pairs; a store SKU listed twice keeps the last app
          // SKU.
          for (IapSkus.Sku sku : iapRestore.getSkus()) {
            skus.put(sku.getAppStoreSku(), sku.getAppSku());
          }
          purchaseCallback().onProductRestoreComplete(toPackages(iapRestore));
          track().onRestoreEventComplete(skus);
        }
      });
    }

    @Override
    public void onIapRestoreFailed(IapRestore iapRestore) {
      GalnofenException e = iapRestore.getGalnofenException();
      // Wraps the plugin's cause when there is one; without it the message is "restore failed" and
      // the cause is null.
      VirtualStoreIapRestoreException failure = new VirtualStoreIapRestoreException(e == null ? "restore failed" : e.getMessage(), e);
      purchaseCallback().onProductRestoreFail(failure);
      track().onRestoreEventFail(error(failure));
    }
  };

  // the packages the store's SKUs map to, one per SKU found
  private List<ProductPackage> toPackages(IapSkus iapSkus) {
    // SKUs with no app SKU or one missing from the catalogue are skipped, the list is empty before
    // the catalogue loads, and a package matched by two SKUs appears twice.
    List<ProductPackage> found = new ArrayList<ProductPackage>();
    for (IapSkus.Sku sku : iapSkus.getSkus()) {
      if (sku.getAppSku() != null && packages != null && packages.containsKey(sku.getAppSku())) {
        found.add(packages.get(sku.getAppSku()));
      }
    }
    return found;
  }

  public void checkSubscriptions() {
    // Unlike purchase and restore, no tracking event is sent for subscription checks.
    IapPlugin plugin = getIapPlugin();
    if (plugin == null) {
      onCheckFail(new VirtualStoreException("no store plugin loaded"));
    } else {
      plugin.checkSubscriptions();
    }
  }

  @Override
  public void onCheckSuccess(final IapSubscriptionCheck iapSubscriptionCheck) {
    // Deferred through whenReady like a restore, so the subscribed SKUs are mapped with toPackages
    // after the catalogue load ends.
    whenReady(new Runnable() {
      @Override
      public void run() {
        ((SubscriptionStatusCallback) services.getCallbackCenter().getCallback(SubscriptionStatusCallback.class))
            .onSubscriptionCheckComplete(toPackages(iapSubscriptionCheck));
      }
    });
  }

  /**
   * Called directly rather than posted, so it runs on the caller's thread.
   */
  @Override
  public void onCheckFail(VirtualStoreException e) {
    ((SubscriptionStatusCallback) services.getCallbackCenter().getCallback(SubscriptionStatusCallback.class)).onSubscriptionCheckFail(e);
  }

  // the store's details arrived: the packages get the store's price and title
  @Override
  public void onPackagesUpdateSuccess() {
    // Posted to the main thread because it reads the catalogue; each package's details are looked
    // up by packageId, and with no plugin they are reset to null so info falls back to catalogue
    // price and name.
    services.getHandler().post(new Runnable() {
      @Override
      public void run() {
        IapPlugin plugin = getIapPlugin();
        for (ProductPackage productPackage : getProductPackages()) {
          productPackage.setAppStoreInfo(plugin == null ? null : plugin.getAppStoreInfo(productPackage.getPackageId()));
        }
      }
    });
  }

  @Override
  public void onPackagesUpdateFail(VirtualStoreException e) {
    // Only logged: packages keep whatever store details they had, and tracking uses catalogue
    // values where none were set.
    log.w("store details not updated: %s", e.getMessage());
  }

  /**
   * Handles the getCatalogue answer on the main thread: parse, run every SKU updater, then clear
   * loading and drain the queue.
   */
  private class CatalogueApiHandler extends BaseApiHandler {
    @Override
    public String getApiMethod() {
      return GET_CATALOGUE;
    }

    @Override
    public void handleResponse(Api api, final ApiPayload apiPayload) {
      services.getHandler().post(new Runnable() {
        @Override
        public void run() {
          try {
            setCatalogue(apiPayload.getApiParams().getParams());
            for (Runnable skuUpdater : skuUpdaters) {
              skuUpdater.run();
            }
          } catch (RuntimeException e) {
            log.e("catalogue not read", e);
          }
          // Cleared after the catch, so a malformed catalogue still releases waiting requests;
          // they then see whatever maps the parse had set.
          loading = false;
          runWaiting();
        }
      });
    }

    @Override
    public void handleFailure(Api api, final ApiPayload apiPayload) {
      // Leaves the maps as they were, so with no earlier catalogue the queued requests run and
      // report it as not available; the next whenReady tries the load again.
      services.getHandler().post(new Runnable() {
        @Override
        public void run() {
          log.w("catalogue not loaded: %s", apiPayload.getApiError());
          loading = false;
          runWaiting();
        }
      });
    }
  }

  /**
   * Both outcomes are keyed by the transactionId read from the payload's params; a success passes
   * a null error, which onVerified takes as accepted.
   */
  private class VerifyReceiptApiHandler extends BaseApiHandler {
    @Override
    public String getApiMethod() {
      return VERIFY_RECEIPT;
    }

    @Override
    public void handleResponse(Api api, ApiPayload apiPayload) {
      onVerified(apiPayload.getApiParams().getParams().optString("transactionId"), null);
    }

    @Override
    public void handleFailure(Api api, ApiPayload apiPayload) {
      onVerified(apiPayload.getApiParams().getParams().optString("transactionId"), apiPayload.getApiError());
    }
  }
}
