package galnofen.android.takeover.impl.plugin.interfaces;

import galnofen.android.takeover.impl.TakeoverRequest;

public interface TakeoverPlugin {
    // fills in what the request leaves open (the plugin's default feature); called first
    TakeoverRequest setDefaultValues(TakeoverRequest takeoverRequest);

    boolean isAvailable(TakeoverRequest takeoverRequest);

    void loadTakeover(TakeoverRequest takeoverRequest);
}
