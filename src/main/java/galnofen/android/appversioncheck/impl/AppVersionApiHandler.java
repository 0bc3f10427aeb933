/*
 * Handles responses of the "checkAppVersion" API call by turning the "appStoreUrl" and "critical"
 * params into a NewAppVersion and handing it to the registered AppVersionCallback. When no such
 * callback exists yet, the call is recorded in a BufferedProxy. onCallbackAdd replays it as soon
 * as an AppVersionCallback is added. The constructor links the handler into both flows by
 * registering with the API handler registry and with Galnofen's callback notifications.
 */
package galnofen.android.appversioncheck.impl;

import java.io.Serializable;
import java.lang.reflect.Method;

import galnofen.android.Galnofen;
import galnofen.android.appversioncheck.AppVersionCallback;
import galnofen.android.appversioncheck.NewAppVersion;
import galnofen.android.core.GalnofenContext;
import galnofen.android.core.GalnofenServices;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiHandler;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.handlers.BaseApiHandler;
import galnofen.android.core.callback.BufferedProxy;
import galnofen.android.core.callback.GalnofenCallback;
import galnofen.android.core.plugin.callbacks.CallbackChangeCallback;
import galnofen.android.util.Logger;

import org.json.JSONObject;

public class AppVersionApiHandler extends BaseApiHandler implements ApiHandler, CallbackChangeCallback {
    private static final Logger logger = new Logger(AppVersionApiHandler.class);
    private static final String KEY_APPSTOREURL = "appStoreUrl";
    private static final String KEY_ISCRITICAL = "critical";
    private GalnofenServices galnofenServices;
    /**
     * Stores onNewAppVersionAvailable calls made while no AppVersionCallback is registered, so
     * that they can be replayed later.
     */
    private BufferedProxy bufferedProxy = new BufferedProxy(AppVersionCallback.class);
    private GalnofenContext galnofenContext;

    public AppVersionApiHandler(GalnofenServices galnofenServices, GalnofenContext galnofenContext) {
        this.galnofenServices = galnofenServices;
        this.galnofenContext = galnofenContext;
        this.galnofenServices.getApiHandlerRegistry().registerApiHandler(this);
        Galnofen.addCallback(this);
    }

    @Override
    public void onCallbackAdd(GalnofenCallback callback) {
        if (callback instanceof AppVersionCallback) {
            // Replays buffered calls on the new callback, so a response that arrived before any
            // listener existed still reaches it.
            bufferedProxy.flushToInstance(callback);
        }
    }

    @Override
    public void onCallbackRemove(GalnofenCallback callback) {

    }

    @Override
    public String getApiMethod() {
        return "checkAppVersion";
    }

    @Override
    public void handleResponse(final Api api, ApiPayload apiPayload) {
        try {
            JSONObject params = apiPayload.getApiParams().getParams();
            String appStoreUrl = params.optString(KEY_APPSTOREURL, "");
            // Missing keys fall back to an empty URL and a non-critical update rather than
            // failing.
            boolean isCritical = params.optBoolean(KEY_ISCRITICAL, false);
            final NewAppVersion newAppVersion = new NewAppVersion(isCritical, appStoreUrl, galnofenContext.getContext());
            // The callback is looked up a second time inside the Runnable, so the handler delivers
            // to whichever AppVersionCallback is registered when it runs.
            if (galnofenServices.getCallbackCenter().hasCallback(AppVersionCallback.class)) {
                galnofenServices.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ((AppVersionCallback) galnofenServices.getCallbackCenter().getCallback(AppVersionCallback.class)).onNewAppVersionAvailable(newAppVersion);
                    }
                });
            } else {
                try {
                    // Reflection yields the Method object the proxy needs, so the call can be
                    // stored as a method plus Serializable arguments; this is why NewAppVersion
                    // implements Serializable.
                    Method method = AppVersionCallback.class.getMethod("onNewAppVersionAvailable",
                            NewAppVersion.class);
                    Serializable[] args = new Serializable[]{
                            newAppVersion};
                    bufferedProxy.cacheInvocation(method, args);
                } catch (Exception e) {
                    logger.w(e);
                }
            }
        } catch (Exception e) {
            // A response whose params cannot be read is logged, and neither delivered nor
            // buffered.
            logger.d(e);
        }
    }

    @Override
    public void handleFailure(Api api, ApiPayload apiPayload) {

    }
}
