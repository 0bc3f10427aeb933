/*
 * Purchase steps carry a TrackIapInfo, and a failure adds an error map; restore steps carry no
 * purchase, and completion passes the restored SKUs as a string map.
 */
package galnofen.android.appevent.impl;

import java.util.HashMap;

import galnofen.android.core.callback.GalnofenCallback;

// The steps of an in-app purchase or restore, for the tracking plugins.
public interface TrackIapCallback extends GalnofenCallback {
    void onPurchaseEventRequest(TrackIapInfo trackIapInfo);

    void onPurchaseEventComplete(TrackIapInfo trackIapInfo);

    void onPurchaseEventCancel(TrackIapInfo trackIapInfo);

    /**
     * The error map carries the failure's details as string pairs.
     */
    void onPurchaseEventFail(TrackIapInfo trackIapInfo, HashMap<String, String> error);

    void onRestoreEventRequest();

    void onRestoreEventComplete(HashMap<String, String> successSkus);

    void onRestoreEventFail(HashMap<String, String> error);
}
