/*
 * Forwards the results of the virtual store's package and product queries to Unity. Package lists
 * and exceptions are converted directly by VirtualStoreJsonHelper. Each queried product is also
 * retained in ObjectManager and tagged with the returned id as objectId. Every message is built by
 * UnityMessageFactory with this proxy's group id, handler class and the VirtualStoreCallback
 * interface name, then sent through GalnofenBridge.
 */
package galnofen.unity.androidbridge.virtualstore;

import java.util.ArrayList;
import java.util.HashMap;

import galnofen.android.virtualstore.Product;
import galnofen.android.virtualstore.ProductPackage;
import galnofen.android.virtualstore.VirtualStoreCallback;
import galnofen.android.virtualstore.VirtualStoreException;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.ObjectManager;
import galnofen.unity.androidbridge.core.UnityMessageFactory;
import galnofen.unity.androidbridge.virtualstore.util.VirtualStoreJsonHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class VirtualStoreCallbackProxy extends BaseGalnofenCallbackProxy implements VirtualStoreCallback {

    public VirtualStoreCallbackProxy(String objectGroupId, String handlerClass) {
        super(objectGroupId, handlerClass);
    }

    @Override
    public void onProductPackagesQueryComplete(final ArrayList<ProductPackage> productPackages) {
        JSONObject msgJson = UnityMessageFactory.createCallbackMessage(
                getObjectGroupId(),
                getHandlerClass(),
                "onProductPackagesQueryComplete",
                "VirtualStoreCallback",
                new HashMap<String, Object>(){{
                    // The whole list is converted in one helper call; unlike products, packages
                    // get no ObjectManager id.
                    put("productPackages", VirtualStoreJsonHelper.toJson(productPackages));
                }}
        );

        GalnofenBridge.sendMessageToUnity(msgJson);
    }

    @Override
    public void onProductPackagesQueryFail(final VirtualStoreException e) {
        JSONObject msgJson = UnityMessageFactory.createCallbackMessage(
                getObjectGroupId(),
                getHandlerClass(),
                "onProductPackagesQueryFail",
                "VirtualStoreCallback",
                new HashMap<String, Object>(){{
                    put("virtualStoreException", VirtualStoreJsonHelper.toJson(e));
                }}
        );

        GalnofenBridge.sendMessageToUnity(msgJson.toString());

    }

    @Override
    public void onProductsQueryComplete(final ArrayList<Product> products) {
        // The array is filled before the message is built, so the finished result can be captured
        // by the map initializer.
        final JSONArray result = new JSONArray();
        // An empty product list still sends a message, with an empty products array.
        for(Product product : products) {
            // Each product is handled in its own try, so a product that fails to retain or convert
            // is logged and left out while the rest are still sent. For example, three products
            // with one failure give a two-element array.
            try {
                String objectId = ObjectManager.getInstance().retainObject(product);
                JSONObject pJson = VirtualStoreJsonHelper.toJson(product).put("objectId", objectId);
                result.put(pJson);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        JSONObject msgJson = UnityMessageFactory.createCallbackMessage(
                getObjectGroupId(),
                getHandlerClass(),
                "onProductsQueryComplete",
                "VirtualStoreCallback",
                new HashMap<String, Object>(){{
                    put("products", result);
                }}
        );

        GalnofenBridge.sendMessageToUnity(msgJson);
    }

    @Override
    public void onProductsQueryFail(final VirtualStoreException e) {
        // Failure messages carry only the exception, under virtualStoreException.
        JSONObject msgJson = UnityMessageFactory.createCallbackMessage(
                getObjectGroupId(),
                getHandlerClass(),
                "onProductsQueryFail",
                "VirtualStoreCallback",
                new HashMap<String, Object>(){{
                    put("virtualStoreException", VirtualStoreJsonHelper.toJson(e));
                }}
        );

        GalnofenBridge.sendMessageToUnity(msgJson.toString());
    }
}
