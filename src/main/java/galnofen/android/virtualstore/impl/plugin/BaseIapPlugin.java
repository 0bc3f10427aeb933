package galnofen.android.virtualstore.impl.plugin;

import android.content.pm.PackageManager;

import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.virtualstore.ProductPackage;
import galnofen.android.virtualstore.VirtualStoreException;
import galnofen.android.virtualstore.VirtualStoreIapAppStoreSkuNotAvailableException;
import galnofen.android.virtualstore.VirtualStoreIapPaymentNotAllowedException;
import galnofen.android.virtualstore.impl.VirtualStoreManager;
import galnofen.android.virtualstore.impl.data.IapPurchase;
import galnofen.android.virtualstore.impl.data.IapSubscriptionCheck;
import galnofen.android.virtualstore.impl.plugin.interfaces.IapPlugin;

import org.json.JSONObject;

/**
 * Base of the store plugins. The package-to-store-SKU mapping is the plugin's envars "skus": {packageId: storeSku}.
 */
public abstract class BaseIapPlugin extends BasePlugin implements IapPlugin {
  public interface VirtualStorePackagesUpdateCallback {
    void onPackagesUpdateSuccess();

    void onPackagesUpdateFail(VirtualStoreException e);
  }

  public interface SubscriptionCallback {
    void onCheckSuccess(IapSubscriptionCheck iapSubscriptionCheck);

    void onCheckFail(VirtualStoreException e);
  }

  private static final Pattern PRICE = Pattern.compile("([^\\d.,]*)([\\d.,]+)([^\\d.,]*)");
  private final ConcurrentHashMap<String, IapPurchase> iapRequests = new ConcurrentHashMap<String, IapPurchase>();
  protected volatile boolean isPackagesDetailsCached;

  @Override
  public void init() {
    // the store's details are asked for once the catalogue is known, after the subclass's init
    VirtualStoreManager.get().whenCatalogueLoaded(new Runnable() {
      @Override
      public void run() {
        updateSkuDetails();
      }
    });
  }

  protected abstract void updateSkuDetails();

  protected Collection<ProductPackage> getAllProductPackages() {
    return VirtualStoreManager.get().getProductPackages();
  }

  protected String getAppStoreSku(String packageId) {
    JSONObject skus = getEnvars().optJSONObject("skus");
    return skus == null || packageId == null ? null : skus.optString(packageId, null);
  }

  protected String getAppSku(String appStoreSku) {
    JSONObject skus = getEnvars().optJSONObject("skus");
    Iterator<String> packageIds = skus == null ? null : skus.keys();
    while (packageIds != null && packageIds.hasNext()) {
      String packageId = packageIds.next();
      if (skus.optString(packageId).equals(appStoreSku)) {
        return packageId;
      }
    }
    return null;
  }

  // the plugin's name, e.g. "amazoniap"
  protected String getName() {
    return getClass().getSimpleName().replace("Plugin", "").toLowerCase(Locale.US);
  }

  protected boolean prepareIap(IapPurchase iapPurchase) {
    String packageId = iapPurchase.getProductPackage().getPackageId();
    String appStoreSku = getAppStoreSku(packageId);
    if (appStoreSku == null) {
      iapPurchase.getIapPurchaseListener().onIapFailed(iapPurchase,
          new VirtualStoreIapAppStoreSkuNotAvailableException("no " + getName() + " sku for package " + packageId));
      return false;
    }
    if (!isPurchaseReady()) {
      iapPurchase.getIapPurchaseListener().onIapFailed(iapPurchase,
          new VirtualStoreIapPaymentNotAllowedException(getName() + " is not ready"));
      return false;
    }
    iapPurchase.getIapTransaction().setAppStoreSku(getName(), appStoreSku);
    return true;
  }

  protected void addIapRequest(String requestId, IapPurchase iapPurchase) {
    iapRequests.put(requestId, iapPurchase);
  }

  protected IapPurchase getIapPurchase(String requestId) {
    return requestId == null ? null : iapRequests.get(requestId);
  }

  protected void removeIapRequest(String requestId) {
    if (requestId != null) {
      iapRequests.remove(requestId);
    }
  }

  protected boolean isPackageAvailable(String androidPackage) {
    try {
      getGalnofenContext().getContext().getPackageManager().getPackageInfo(androidPackage, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  // "$0.99" -> {"$", "0.99"}; null if it holds no amount
  protected String[] getPriceAndCurrency(String price) {
    Matcher m = PRICE.matcher(price == null ? "" : price.trim());
    if (!m.matches()) {
      return null;
    }
    return new String[] { (m.group(1) + m.group(3)).trim(), m.group(2) };
  }

  protected VirtualStorePackagesUpdateCallback getVirtualStorePackagesUpdateCallback() {
    return VirtualStoreManager.get();
  }

  protected SubscriptionCallback getSubscriptionCallback() {
    return VirtualStoreManager.get();
  }
}
