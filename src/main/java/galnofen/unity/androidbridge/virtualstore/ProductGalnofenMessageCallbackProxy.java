/*
 * Turns each product message delivered by the virtual store into a callback message for Unity. The
 * message and its product are first retained in ObjectManager, and the returned ids travel in the
 * JSON as objectId fields. toJson builds the payload, and UnityMessageFactory wraps it with the
 * group id, handler class, method name and interface name. GalnofenBridge then sends it.
 */
package galnofen.unity.androidbridge.virtualstore;

import java.util.HashMap;

import galnofen.android.virtualstore.ProductMessage;
import galnofen.android.virtualstore.ProductMessageCallback;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.ObjectManager;
import galnofen.unity.androidbridge.core.UnityMessageFactory;
import galnofen.unity.androidbridge.core.message.MessageJsonHelper;
import galnofen.unity.androidbridge.virtualstore.util.VirtualStoreJsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductGalnofenMessageCallbackProxy extends BaseGalnofenCallbackProxy implements ProductMessageCallback {

    public ProductGalnofenMessageCallbackProxy(String objectGroupId, String handlerClass) {
        super(objectGroupId, handlerClass);
    }

    @Override
    public void onProductMessageReceive(final ProductMessage productMessage) {
        // Both ids are obtained before the JSON is built so that toJson can embed them.
        final String productMessageObjectId = ObjectManager.getInstance().retainObject(productMessage);
        final String productObjectId = ObjectManager.getInstance().retainObject(productMessage.getProduct());

        // The double-brace map is an anonymous HashMap subclass, so the values it reads from this
        // method must be final.
        JSONObject msgJson = UnityMessageFactory.createCallbackMessage(
                getObjectGroupId(),
                getHandlerClass(),
                "onProductMessageReceive",
                "ProductMessageCallback",
                new HashMap<String, Object>(){{
                    put("productMessage", toJson(productMessageObjectId, productObjectId, productMessage));
                }}
        );

        GalnofenBridge.sendMessageToUnity(msgJson);
    }

    private JSONObject toJson(String productMessageObjectId, String productObjectId, ProductMessage productMessage) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("objectId", productMessageObjectId);
            jsonObject.put("quantity", productMessage.getQuantity());
            jsonObject.put("cargo", productMessage.getCargo());
            jsonObject.put("attachment", MessageJsonHelper.toJson(productMessage.getAttachment()));
            // put returns the same JSONObject, so the product's objectId is added to the helper's
            // result in one expression.
            jsonObject.put("product", VirtualStoreJsonHelper.toJson(productMessage.getProduct()).put("objectId", productObjectId));
            jsonObject.put("source", productMessage.getSource());
        } catch (JSONException e) {
            // On a JSONException the keys already set stay in place, and the partly filled object
            // is still returned and sent.
            e.printStackTrace();
        }
        return jsonObject;
    }
}
