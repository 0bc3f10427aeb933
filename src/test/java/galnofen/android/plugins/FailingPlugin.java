/*
 * A takeover plugin for tests that reports a failure for every load request, passing a
 * GalnofenException with the message "failing" to the request's callback. It returns requests
 * unchanged and says it is available for any request.
 */
package galnofen.android.plugins;

import galnofen.android.GalnofenException;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;

// Test fixture: a takeover plugin ("failing") whose loads fail before anything is shown.
public class FailingPlugin extends BasePlugin implements TakeoverPlugin {
    @Override
    public void init() {
    }

    @Override
    public TakeoverRequest setDefaultValues(TakeoverRequest takeoverRequest) {
        return takeoverRequest;
    }

    @Override
    public boolean isAvailable(TakeoverRequest takeoverRequest) {
        return true;
    }

    @Override
    public void loadTakeover(TakeoverRequest takeoverRequest) {
        // The failure is reported synchronously from inside loadTakeover, before any view is
        // created, so the caller sees it before this call returns.
        takeoverRequest.getCallback().onTakeoverFail(takeoverRequest.getTakeoverEvent(), new GalnofenException("failing"));
    }
}
