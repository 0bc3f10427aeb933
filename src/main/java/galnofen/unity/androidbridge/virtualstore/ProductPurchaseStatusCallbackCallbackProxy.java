/*
 * Relays each purchase and restore outcome from the virtual store to Unity as a callback message.
 * Every method builds its payload with VirtualStoreJsonHelper and wraps it through
 * UnityMessageFactory under this proxy's group id and handler class, naming the method that fired
 * and the ProductPurchaseStatusCallback interface. It then sends the string form through
 * GalnofenBridge. Nothing here is retained in ObjectManager, so the packages reach Unity only as
 * JSON data.
 */
package galnofen.unity.androidbridge.virtualstore;

import java.util.HashMap;
import java.util.List;

import galnofen.android.virtualstore.ProductPackage;
import galnofen.android.virtualstore.ProductPurchaseStatusCallback;
import galnofen.android.virtualstore.VirtualStoreException;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.UnityMessageFactory;
import galnofen.unity.androidbridge.virtualstore.util.VirtualStoreJsonHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductPurchaseStatusCallbackCallbackProxy extends BaseGalnofenCallbackProxy implements ProductPurchaseStatusCallback {

    public ProductPurchaseStatusCallbackCallbackProxy(String objectGroupId, String handlerClass) {
        super(objectGroupId, handlerClass);
    }

    @Override
    public void onProductPurchaseComplete(final ProductPackage productPackage) {
        // The method name string is what tells this outcome apart from the others. The payload key
        // productPackage is shared with the fail and cancel cases.
        JSONObject msgJson = UnityMessageFactory.createCallbackMessage(
                getObjectGroupId(),
                getHandlerClass(),
                "onProductPurchaseComplete",
                "ProductPurchaseStatusCallback",
                new HashMap<String, Object>(){{
                    put("productPackage", VirtualStoreJsonHelper.toJson(productPackage));
                }}
        );
        GalnofenBridge.sendMessageToUnity(msgJson.toString());
    }

    @Override
    public void onProductPurchaseFail(final ProductPackage productPackage, final VirtualStoreException virtualStoreException) {
        JSONObject msgJson = UnityMessageFactory.createCallbackMessage(
                getObjectGroupId(),
                getHandlerClass(),
                "onProductPurchaseFail",
                "ProductPurchaseStatusCallback",
                new HashMap<String, Object>(){{
                    put("productPackage", VirtualStoreJsonHelper.toJson(productPackage));
                    // The fail message carries both the package that failed and the exception,
                    // under separate keys.
                    put("virtualStoreException", VirtualStoreJsonHelper.toJson(virtualStoreException));
                }}
        );
        GalnofenBridge.sendMessageToUnity(msgJson.toString());
    }

    @Override
    public void onProductPurchaseCancel(final ProductPackage productPackage) {
        JSONObject msgJson = UnityMessageFactory.createCallbackMessage(
                getObjectGroupId(),
                getHandlerClass(),
                "onProductPurchaseCancel",
                "ProductPurchaseStatusCallback",
                new HashMap<String, Object>(){{
                    put("productPackage", VirtualStoreJsonHelper.toJson(productPackage));
                }}
        );
        // Cancel sends the same shape as completion; only the method name differs.
        GalnofenBridge.sendMessageToUnity(msgJson.toString());
    }

    @Override
    public void onProductRestoreComplete(final List<ProductPackage> productPackages) {
        JSONObject msgJson = UnityMessageFactory.createCallbackMessage(
                getObjectGroupId(),
                getHandlerClass(),
                "onProductRestoreComplete",
                "ProductPurchaseStatusCallback",
                new HashMap<String, Object>(){{
                    // The array is built inside the map initializer, so an empty restore list
                    // yields an empty productPackages array rather than a missing key.
                    JSONArray jsonArray = new JSONArray();
                    for(ProductPackage productPackage : productPackages) {
                        // Each package is converted separately, so the array keeps the order of
                        // the list.
                        jsonArray.put(VirtualStoreJsonHelper.toJson(productPackage));
                    }
                    put("productPackages", jsonArray);
                }}
        );
        GalnofenBridge.sendMessageToUnity(msgJson.toString());
    }

    @Override
    public void onProductRestoreFail(final VirtualStoreException virtualStoreException) {
        JSONObject msgJson = UnityMessageFactory.createCallbackMessage(
                getObjectGroupId(),
                getHandlerClass(),
                "onProductRestoreFail",
                "ProductPurchaseStatusCallback",
                new HashMap<String, Object>(){{
                    // A restore failure has no package, so only the exception is sent.
                    put("virtualStoreException", VirtualStoreJsonHelper.toJson(virtualStoreException));
                }}
        );
        GalnofenBridge.sendMessageToUnity(msgJson.toString());
    }
}
