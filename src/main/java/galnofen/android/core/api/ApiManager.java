/*
 * Runs api calls through their handlers. execute(method, params) defers to the InitApiHandler when
 * one is set, else builds the request through the method's handler. execute(ApiRequest) drops a
 * call that the handler calls the same as a running one, otherwise records it as running and posts
 * the exchange to the pool. After the exchange the payload leaves the running list, and the result
 * goes to handleFailure for a server error, handleResponse for success, or retry for a transport
 * failure, which reschedules through the TaskScheduler until attempts run out. Building and
 * reading the header ties in the session and plugin managers.
 */
package galnofen.android.core.api;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import galnofen.android.core.GalnofenContext;
import galnofen.android.core.TaskScheduler;
import galnofen.android.core.api.exception.ApiException;
import galnofen.android.core.plugin.PluginManager;
import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs api calls: the init gate, one call per method in flight when the handler says it is the same call,
 * the exchange on the thread pool, then the handler's response, retry or failure.
 */
public class ApiManager {
    private static final Logger log = new Logger(ApiManager.class);

    private final GalnofenContext context;
    private final ApiHandlerRegistry apiHandlerRegistry;
    private final ApiSessionManager apiSessionManager;
    private final ThreadPoolExecutor executor;
    private final TaskScheduler taskScheduler;
    /**
     * Payloads in flight, guarded by the list's own monitor; entries are removed before handlers
     * run, so a handler may start the same call again without it being dropped.
     */
    private final List<ApiPayload> running = new ArrayList<ApiPayload>();
    /**
     * While set, execute(method, params) hands every call to it instead of building the request
     * here.
     */
    private InitApiHandler initApiHandler;
    private PluginManager pluginManager;

    public ApiManager(GalnofenContext context, ApiHandlerRegistry apiHandlerRegistry, ApiSessionManager apiSessionManager,
                      ThreadPoolExecutor executor, TaskScheduler taskScheduler) {
        this.context = context;
        this.apiHandlerRegistry = apiHandlerRegistry;
        this.apiSessionManager = apiSessionManager;
        this.executor = executor;
        this.taskScheduler = taskScheduler;
    }

    public void setInitApiHandler(InitApiHandler initApiHandler) {
        this.initApiHandler = initApiHandler;
    }

    public void setPluginManager(PluginManager pluginManager) {
        this.pluginManager = pluginManager;
    }

    public ApiSessionManager getApiSessionManager() {
        return apiSessionManager;
    }

    public void execute(String method, JSONObject params) throws ApiException {
        ApiHandler apiHandler = apiHandlerRegistry.getApiHandler(method);
        // Checked before the init gate, so an unknown method fails even while the init handler is
        // set.
        if (apiHandler == null) {
            throw new ApiException("no api handler for " + method);
        }
        if (initApiHandler != null) {
            initApiHandler.execute(method, params);
        } else {
            execute(apiHandler.createRequest(params));
        }
    }

    public void execute(ApiRequest apiRequest) throws ApiException {
        final ApiPayload apiPayload = apiRequest.getApiPayload();
        final ApiHandler apiHandler = apiHandlerRegistry.getApiHandler(apiPayload.getMethod());
        if (apiHandler == null) {
            throw new ApiException("no api handler for " + apiPayload.getMethod());
        }
        synchronized (running) {
            // Linear scan by method and isSameCall; with BaseApiHandler's isSameCall, which
            // returns false, no call is dropped unless a handler overrides it.
            for (ApiPayload runningPayload : running) {
                if (runningPayload.getMethod().equals(apiPayload.getMethod())
                        && apiHandler.isSameCall(apiPayload.getApiParams().getParams(), runningPayload.getApiParams().getParams())) {
                    log.d("%s already running", apiPayload.getMethod());
                    return;
                }
            }
            // Added under the same lock as the check, so two threads cannot both pass the check
            // for the same call.
            running.add(apiPayload);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                send(apiHandler, apiPayload);
            }
        });
    }

    private void send(ApiHandler apiHandler, ApiPayload apiPayload) {
        // A new Api and header per attempt, so each retry sends the session current at that
        // moment.
        Api api = new Api(apiPayload, createHeader());
        JSONObject response = null;
        Exception failure = null;
        try {
            response = api.send();
        } catch (Exception e) {
            failure = e;
        }
        // Removed whether the send succeeded or failed, so a failed call never blocks later ones.
        synchronized (running) {
            running.remove(apiPayload);
        }
        // Handler calls and retry scheduling are wrapped so any Throwable they raise is logged and
        // does not escape onto the pool thread.
        try {
            // A null response means send threw: an IOException when every URI failed, or a
            // JSONException from building the request or parsing the body.
            if (response == null) {
                retry(api, apiHandler, apiPayload, failure);
                return;
            }
            // Applied before the error check, so a session or envars in an error response still
            // take effect.
            applyHeader(response.optJSONObject("header"));
            JSONObject error = response.optJSONObject("error");
            if (error != null) {
                apiPayload.setApiError(new ApiError(error));
                api.addException(new ApiException(apiPayload.getApiError().toString()));
                apiHandler.handleFailure(api, apiPayload);
            } else {
                // Any response without an "error" object marks the app authorized; the handler
                // gets a new payload built from the response's "params", not the request payload.
                context.setApplicationAuthorized(true);
                apiHandler.handleResponse(api, new ApiPayload(apiPayload.getMethod(), response.optJSONObject("params")));
            }
        } catch (Throwable t) {
            log.e("api " + apiPayload.getMethod() + " handler failed", t);
        }
    }

    private void retry(Api api, ApiHandler apiHandler, ApiPayload apiPayload, Exception failure) throws ApiException {
        api.addException(new ApiException(failure));
        // Each transport failure costs one attempt; from the default 3, the first failure leaves 2
        // and a retry is scheduled, and the third leaves 0 and ends in a NETWORK failure.
        apiPayload.incrementAttemptsRemaining(-1);
        final ApiRequest retry = apiHandler.handleRetry(apiPayload);
        // A null request from handleRetry ends retrying at once; the count checked is that of the
        // returned payload, which a handler may replace.
        if (retry != null && retry.getApiPayload().getAttemptsRemaining() > 0) {
            log.d("%s failed (%s), retry in %ds", apiPayload.getMethod(), failure, retry.getApiPayload().getNextAttempt());
            taskScheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Re-enters execute(ApiRequest), so the retry passes the same-call check
                        // and the running list again.
                        execute(retry);
                    } catch (ApiException e) {
                        log.e(e);
                    }
                }
            }, retry.getApiPayload().getNextAttempt(), true);
        } else {
            // After the last attempt the handler sees type NETWORK with the exception's text as
            // the message.
            apiPayload.setApiError(new ApiError("NETWORK", null, String.valueOf(failure)));
            apiHandler.handleFailure(api, apiPayload);
        }
    }

    private JSONObject createHeader() {
        JSONObject header = new JSONObject();
        try {
            header.put("apiKey", context.getApiKey());
            header.put("installId", context.getDeviceId().getInstallId());
            // The session is read on each request, so a session stored by applyHeader goes out
            // from the next attempt on.
            header.put("session", apiSessionManager.getApiSession().getSession());
            if (pluginManager != null) {
                // Plugin versions are sent only once a PluginManager has been set.
                header.put("plugins", pluginManager.getPluginVersions());
            }
        } catch (JSONException e) {
            log.e(e);
        }
        return header;
    }

    private void applyHeader(JSONObject header) {
        if (header == null) {
            return;
        }
        JSONObject session = header.optJSONObject("session");
        if (session != null) {
            apiSessionManager.setSession(session);
        }
        JSONObject envars = header.optJSONObject("envars");
        // Envars are ignored while no PluginManager is set.
        if (envars != null && pluginManager != null) {
            pluginManager.updateEnvars(envars);
        }
    }
}
