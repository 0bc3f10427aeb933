/*
 * Reports the result of a subscription check to Unity. On success the whole package list is
 * converted in one helper call; on failure only the exception is sent. Both messages name
 * SubscriptionStatusCallback and the method that fired, and carry this proxy's group id and
 * handler class.
 */
package galnofen.unity.androidbridge.virtualstore;

import java.util.HashMap;
import java.util.List;

import galnofen.android.virtualstore.ProductPackage;
import galnofen.android.virtualstore.SubscriptionStatusCallback;
import galnofen.android.virtualstore.VirtualStoreException;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.UnityMessageFactory;
import galnofen.unity.androidbridge.virtualstore.util.VirtualStoreJsonHelper;

import org.json.JSONObject;

public class SubscriptionStatusCallbackProxy extends BaseGalnofenCallbackProxy implements SubscriptionStatusCallback {

    public SubscriptionStatusCallbackProxy(String objectGroupId, String handlerClass) {
        super(objectGroupId, handlerClass);
    }

    @Override
    public void onSubscriptionCheckComplete(final List<ProductPackage> productPackages) {

        JSONObject msgJson = UnityMessageFactory.createCallbackMessage(
                getObjectGroupId(),
                getHandlerClass(),
                "onSubscriptionCheckComplete",
                "SubscriptionStatusCallback",
                new HashMap<String, Object>(){{
                    // Unlike the restore callback, the list goes to a helper overload that
                    // converts it whole rather than package by package here.
                    put("productPackages", VirtualStoreJsonHelper.toJson(productPackages));
                }}
        );
        // The success path hands GalnofenBridge the JSONObject itself, while the failure path
        // below passes its string form.
        GalnofenBridge.sendMessageToUnity(msgJson);
    }

    @Override
    public void onSubscriptionCheckFail(final VirtualStoreException e) {
        JSONObject msgJson = UnityMessageFactory.createCallbackMessage(
                getObjectGroupId(),
                getHandlerClass(),
                "onSubscriptionCheckFail",
                "SubscriptionStatusCallback",
                new HashMap<String, Object>(){{
                    put("virtualStoreException", VirtualStoreJsonHelper.toJson(e));
                }}
        );
        GalnofenBridge.sendMessageToUnity(msgJson.toString());
    }
}
