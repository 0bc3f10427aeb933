/*
 * Carries one plugin's attempt at a takeover event: the shared event, a fresh response the game
 * fills in at onTakeoverLoad, the feature to show, and the callback the plugin reports to, which
 * mediation sets to itself.
 */
package galnofen.android.takeover.impl;

import galnofen.android.takeover.TakeoverCallback;
import galnofen.android.takeover.TakeoverEvent;
import galnofen.android.takeover.TakeoverResponse;

// One plugin's try at an event: the plugin reports through getCallback().
public class TakeoverRequest {
    private final TakeoverEvent takeoverEvent;
    private final TakeoverResponse takeoverResponse = new TakeoverResponse();
    private final TakeoverCallback callback;
    /**
     * Not final, because setDefaultValues may replace a null feature with the plugin's default.
     */
    private String feature;

    public TakeoverRequest(TakeoverEvent takeoverEvent, String feature, TakeoverCallback callback) {
        this.takeoverEvent = takeoverEvent;
        this.feature = feature;
        this.callback = callback;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public TakeoverEvent getTakeoverEvent() {
        return takeoverEvent;
    }

    public TakeoverResponse getTakeoverResponse() {
        return takeoverResponse;
    }

    public TakeoverCallback getCallback() {
        return callback;
    }
}
