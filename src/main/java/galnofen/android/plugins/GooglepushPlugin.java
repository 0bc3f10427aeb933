/*
 * Registers the device for push messages with the sender ids from the envars, keeps the resulting
 * token in the store, and sends it to the server through two API handlers. The plugin also routes
 * a push that opened the activity into the method and message routers. init builds, registers and
 * starts the set and unset handlers, so a token left pending in the store is sent again.
 * onEnvarsLoaded and onEnvarsUpdate call register, which does nothing once a registrationId is
 * stored. onRegister, onRegisterError and onUnregister take the outcome, save the token and
 * restart the matching handler, while canHandle tracks whether the activity is between start and
 * stop.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import galnofen.android.GalnofenException;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiManager;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.ApiRequest;
import galnofen.android.core.api.handlers.BaseApiHandler;
import galnofen.android.core.messages.MessageRouter;
import galnofen.android.core.method.MethodRouter;
import galnofen.android.core.plugin.BaseSystemPlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.core.plugin.callbacks.EnvarsLifecycleCallback;
import galnofen.android.core.plugin.interfaces.SystemPlugin;
import galnofen.android.core.services.Store;
import galnofen.android.pushnotification.google.GooglePushNotificationCallback;
import galnofen.android.pushnotification.google.GooglePushRegistrationException;
import galnofen.android.pushnotification.google.Service;
import galnofen.android.pushnotification.impl.google.Utility;
import galnofen.android.util.JsonHelper;
import galnofen.android.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Plugin(preload = true, version = "1.0")
public class GooglepushPlugin extends BaseSystemPlugin implements galnofen.android.core.plugin.interfaces.Plugin, SystemPlugin,
        EnvarsLifecycleCallback, ActivityLifecycleCallback {

    private static final Logger log = new Logger(GooglepushPlugin.class);

    /**
     * Both handlers send the token under the parameter key pushToken, but each keeps its pending
     * token in the store under its own method name, so a pending set and a pending unset never
     * overwrite each other.
     */
    private GenericGCMRegistrationApiHandlers setPushTokenApiHandler;
    private GenericGCMRegistrationApiHandlers unsetPushTokenApiHandler;

    private final AtomicReference<ArrayList<JSONObject>> pushMessageBuffer = new AtomicReference<ArrayList<JSONObject>>(
            new ArrayList<JSONObject>());
    /**
     * True from onCreate or onStart until onStop or onDestroy; canHandlePmiFromReceiever reads it.
     */
    AtomicBoolean canHandle = new AtomicBoolean();

    /**
     * Delay passed to the task scheduler for the next registration retry: it starts at 3 and grows
     * by 3 per failure up to 30, giving delays of 3, 6, 9 … 30, 30.
     */
    private AtomicInteger retryBackoff = new AtomicInteger(3);

    @Override
    public void init() {
        // The plugin itself is the store context, so the handlers read and write with the same
        // context as registrationId.
        this.setPushTokenApiHandler = new GenericGCMRegistrationApiHandlers("setPushToken", getGalnofenServices()
                .getStore(), "pushToken", this);
        this.unsetPushTokenApiHandler = new GenericGCMRegistrationApiHandlers("unsetPushToken", getGalnofenServices()
                .getStore(), "pushToken", this);

        getGalnofenServices().getApiHandlerRegistry().registerApiHandler(setPushTokenApiHandler);
        getGalnofenServices().getApiHandlerRegistry().registerApiHandler(unsetPushTokenApiHandler);
        // Starting right after registration resends a token that an earlier onRegister or
        // onUnregister saved but that never got a success response; with nothing stored, start
        // makes no request.
        setPushTokenApiHandler.start(getGalnofenServices().getApiManager());
        unsetPushTokenApiHandler.start(getGalnofenServices().getApiManager());
        Utility.checkDevice(getGalnofenContext().getContext());
        Utility.checkManifest(getGalnofenContext().getContext());

    }

    @Override
    public JSONObject getDefaultEnvars() throws JSONException {
        // Returning null supplies no default envars, so senderIds must come from the loaded
        // envars.
        return null;
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {

        // A push is handled only on a fresh creation; a recreation with saved state would
        // otherwise handle the same push a second time.
        if (savedInstanceState == null) {
            Intent intent = activity.getIntent();

            try {

                // The extra holds an id into Service.pendingPushIntents, not the payload, and the
                // entry is removed after lookup, so each pending push is taken at most once.
                String id = intent.getStringExtra("galnofen+push");

                Intent pushIntent = null;
                if (id != null) {
                    pushIntent = Service.pendingPushIntents.get(id);
                    Service.pendingPushIntents.remove(id);
                }
                if (pushIntent != null && pushIntent.getExtras() != null) {

                    // cancelAll clears every notification this app has shown, not only the one
                    // that was tapped.
                    NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancelAll();
                    
                    intent.removeExtra("push");
                    // The extras of the stored push intent become the JSON object that handlePmi
                    // routes.
                    JSONObject json = JsonHelper.fromBundle(pushIntent.getExtras());

                    handlePmi(json);
                }

            }
            catch (Throwable t) {
                // Failures are only logged, so activity creation and the canHandle update below
                // still run.
                log.e("error", t);
            }
        }

        // Set whether or not a push was handled, and also when state was restored.
        canHandle.set(true);
        super.onCreate(activity, savedInstanceState);
    }

    public Boolean canHandlePmiFromReceiever() {
        return canHandle.get();
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
    }

    @Override
    public void onStart(Activity activity) {
        canHandle.set(true);
        super.onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        canHandle.set(false);
        super.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        canHandle.set(false);
        super.onDestroy(activity);
    }

    @Override
    public void onEnvarsUpdate() {
        try {
            // Failures, such as the IllegalArgumentException for an empty sender list, are logged
            // at debug level and are not retried here.
            register(getGalnofenContext().getContext(), getSenderIds());
        }
        catch (Throwable e) {
            log.d("Cannot Register GCM:" + e);
        }
    }

    @Override
    public void onEnvarsLoaded() {
        // Load and update take the same path; register is a no-op once a registrationId is stored.
        onEnvarsUpdate();
    }

    /**
     * Reads envars.senderIds as strings. Entries that getString rejects are logged and skipped,
     * and a missing array yields an empty list, which register rejects.
     */
    public ArrayList<String> getSenderIds() throws JSONException {
        JSONArray arr = getEnvars().optJSONArray("senderIds");
        ArrayList<String> list = new ArrayList<String>();
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                try {
                    list.add(arr.getString(i));
                }
                catch (JSONException e) {
                    log.e(e);
                }
            }
        }
        return list;
    }

    public void handlePmi(JSONObject json) {
        String stringUri = JsonHelper.traverse(json, "galnofen", "notification", "link").asString(null);
        if (stringUri != null) {

            try {
                Uri url = Uri.parse(stringUri);
                if (url != null) {
                    MethodRouter.routePmi(url, getGalnofenServices().getMethodHandlerRegistry());
                }
            }
            catch (Throwable e) {
                // A bad link is only logged and does not stop the message routing below.
                log.e(e);
            }
        }

        try {
            // This changes the caller's json object, so it has to run after the link has been
            // read.
            json.remove("galnofen");

            // wrap the remaining payload as a "p" type message
            JSONObject message = new JSONObject();
            message.put("ty", "p");
            message.put("body", json);

            MessageRouter.routeMessage(message, getGalnofenServices().getMessageHandlerRegistry());
        }
        catch (JSONException e) {
            log.e(e);
        }

    }

    public String getRegistrationId() {
        // Null until onRegister stores a token, and null again after onUnregister removes it.
        return (String) getGalnofenServices().getStore().get("registrationId", this);
    }

    public void register(Context context, ArrayList<String> senderIds) throws GalnofenException {
        // A stored registrationId skips registration, so later envars updates do not register
        // again; onUnregister is what clears it.
        if (getGalnofenServices().getStore().get("registrationId", this) != null) {
            log.v("Push User already registered");
        }
        else {
            if (senderIds != null && senderIds.size() != 0) {
                // Joins the ids with commas, so ["12","34"] becomes "12,34".
                StringBuilder builder = new StringBuilder(senderIds.get(0));
                for (int i = 1; i < senderIds.size(); i++) {
                    builder.append(',');
                    builder.append(senderIds.get(i));
                }
                String flatSenderIds = builder.toString();
                log.d("Registering app " + context.getPackageName() + " of senders " + flatSenderIds);
                Service.register(context, flatSenderIds);
            }
            else {
                // Thrown for a null or empty list. onEnvarsUpdate logs it, and the retry in
                // onRegisterError turns it into a further retry.
                throw new IllegalArgumentException("No senderIds");
            }
        }

    }

    public void onRegister(final String pushToken) {
        // The token is kept as registrationId and also as the pending value under the setPushToken
        // method key. Starting the handler sends it, and the pending copy is removed only after a
        // success response, so a failed send goes out again on the next start.
        getGalnofenServices().getStore().save("registrationId", pushToken, this);
        getGalnofenServices().getStore().save(setPushTokenApiHandler.getApiMethod(), pushToken, this, true);
        setPushTokenApiHandler.start(getGalnofenServices().getApiManager());

        // Expects a GooglePushNotificationCallback in the callback center; it receives the new
        // token after the save and the send have started.
        GooglePushNotificationCallback cb = (GooglePushNotificationCallback) getGalnofenServices().getCallbackCenter().getCallback(GooglePushNotificationCallback.class);
        cb.onGooglePushRegister(pushToken);

    }

    public void onRegisterError(final String error) {
        // The retry calls register again, and if that throws it calls onRegisterError itself, so
        // attempts keep going with growing delays until a registrationId is stored or registration
        // succeeds.
        Runnable retry = new Runnable() {
            public void run() {
                try {
                    register(getGalnofenContext().getContext(), getSenderIds());
                }
                catch (Exception e) {
                    log.e(e);
                    onRegisterError("Retry Error " + e.toString());
                }

            }
        };
        // The delay is read before it is raised, so the first retry waits 3, the fifth waits 15,
        // and every retry from the tenth on waits 30.
        int currentBackoff = retryBackoff.get();
        retryBackoff.set(Math.min(currentBackoff + 3, 30));
        getGalnofenServices().getTaskScheduler().schedule(retry, currentBackoff, true);

    }

    public void onUnRecoverableError(String error) {
        // Wraps the message in a GooglePushRegistrationException for the registered callback; no
        // retry is scheduled on this path.
        GooglePushNotificationCallback cb = (GooglePushNotificationCallback) getGalnofenServices().getCallbackCenter().getCallback(GooglePushNotificationCallback.class);
        cb.onGooglePushRegistrationFail(new GooglePushRegistrationException(error));
    }

    public void onUnregister(String pushToken) {
        // Removing registrationId lets a later register call register again. The token is then
        // stored under the unsetPushToken method key and sent by that handler.
        getGalnofenServices().getStore().remove("registrationId", this);

        getGalnofenServices().getStore().save(unsetPushTokenApiHandler.getApiMethod(), pushToken, this, true);
        unsetPushTokenApiHandler.start(getGalnofenServices().getApiManager());
        GooglePushNotificationCallback cb = (GooglePushNotificationCallback) getGalnofenServices().getCallbackCenter().getCallback(GooglePushNotificationCallback.class);
        cb.onGooglePushUnregister(pushToken);
    }

    /**
     * API handler for one stored value: the pending value lives in the store under the method
     * name, start sends it as {key: value}, and a success response deletes it, while a failure
     * leaves it for the next start.
     */
    class GenericGCMRegistrationApiHandlers extends BaseApiHandler {

        /**
         * Upper bound for the next-attempt value set in handleRetry; retryBackoffProgression is
         * added to it on each retry.
         */
        private int retryBackoff = 30;
        private int retryBackoffProgression = 1;
        private final String method;
        private final Store store;
        private final String key;
        private final Object storeContext;

        GenericGCMRegistrationApiHandlers(String method, Store store, String key, Object storeContext) {
            this.method = method;
            this.store = store;
            this.key = key;
            this.storeContext = storeContext;
        }

        public void start(ApiManager manager) {
            String value = (String) store.get(getApiMethod(), storeContext);
            // Null or empty means nothing is pending, so no request is made.
            if (value != null && !value.equals("")) {
                try {
                    JSONObject param = new JSONObject();
                    param.putOpt(key, value);
                    manager.execute(getApiMethod(), param);
                }
                catch (Exception e) {
                    // Errors while building or executing the request are only logged, and the
                    // value stays stored.
                    log.e(e);
                }
            }
        }

        @Override
        public String getApiMethod() {
            return method;
        }

        @Override
        public void handleResponse(Api api, ApiPayload apiPayload) {
            log.d("%s api success %s", getApiMethod(), api.getApiResponse());
            // Deleting the value after success is what stops start from sending the same token
            // again.
            store.remove(getApiMethod(), storeContext);
        }

        @Override
        public ApiRequest handleRetry(ApiPayload retryApiPayload) {
            // how many retries
            retryApiPayload.setAttemptsRemaining(1);
            // when to retry
            retryApiPayload.setNextAttempt(Math.min(retryApiPayload.getNextAttempt() + retryBackoffProgression, retryBackoff));
            // Each retry leaves one attempt remaining and moves the next attempt one step later,
            // capped at 30; nextAttempt 5 becomes 6, and 30 stays 30.
            return super.handleRetry(retryApiPayload);
        }

        @Override
        public void handleFailure(Api api, ApiPayload apiPayload) {
            // The stored value is kept, so the next start call sends it again.
            log.d("%s api fail %s", getApiMethod(), api.getApiResponse());

        }
    }

}
