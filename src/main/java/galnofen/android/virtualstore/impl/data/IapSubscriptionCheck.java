package galnofen.android.virtualstore.impl.data;

/**
 * The subscriptions a store returned; the plugin hands it to BaseIapPlugin's SubscriptionCallback.
 */
public class IapSubscriptionCheck extends IapSkus {
}
