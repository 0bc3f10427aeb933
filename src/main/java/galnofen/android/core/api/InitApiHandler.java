/*
 * Sends the "init" API call and holds back every other API call until an init response has been
 * handled. Calls made through execute are queued while the gate flag is false, unless whitelisted;
 * calls allowed through are looked up in the handler registry and passed to the ApiManager.
 * createRequest adds install, upgrade and device data to the init params. handleResponse records
 * the new-install acknowledgement, may replace the API URL map, then opens the gate and flushes
 * the queue in arrival order.
 */
package galnofen.android.core.api;

import android.util.Pair;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import galnofen.android.core.GalnofenContext;
import galnofen.android.core.api.exception.ApiException;
import galnofen.android.core.api.handlers.BaseApiHandler;
import galnofen.android.core.services.AppTracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitApiHandler extends BaseApiHandler implements ApiHandler 
{
    private final ApiHandlerRegistry apiHandlerRegistry;
    private final ApiManager apiManager;
    private final AppTracker appTracker;
    private final GalnofenContext context;
    /**
     * Stays false until the first init response is handled, and nothing here sets it back, so
     * later calls skip the buffer.
     */
    private final AtomicBoolean allowApiGoingThroughToApiManager = new AtomicBoolean(false);
    private final ConcurrentLinkedQueue<Pair<String, JSONObject>> buffer = new ConcurrentLinkedQueue<Pair<String, JSONObject>>();

    /**
     * Methods that bypass the gate; "init" has to be here, or the response that opens the gate
     * could never be requested.
     */
    private final ArrayList<String> whiteList = new ArrayList<String>() {{
        add("init");
    }};

    public InitApiHandler(ApiHandlerRegistry apiHandlerRegistry, ApiManager apiManager, AppTracker appTracker, GalnofenContext context) {
        super();
        this.apiHandlerRegistry = apiHandlerRegistry;
        this.apiManager = apiManager;
        this.appTracker =appTracker;
        this.context = context;
    }

    @Override
    public String getApiMethod() {
        return "init";
    }

    @Override
    public ApiRequest createRequest(JSONObject params) {
        if (params == null)
            params = new JSONObject();

        // The first-install timestamp is sent on every init until a response echoes it back and
        // handleResponse sets the acknowledgement.
        if (!appTracker.isNewInstallAck()) {
            try {
                params.put("newInstall", this.context.getNewInstallTs());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // On an app upgrade the version history is attached as well.
        if (appTracker.isAppUpgrade()) {
            try {
                params.put("upgradeInstall", this.appTracker.getAppVersionHistory());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject header = null;
        try {
            // A header supplied by the caller is kept and only gains the "device" entry, which
            // overwrites any "device" value it already had.
            if (params.has("header"))
                header = params.getJSONObject("header");

            if (header == null)
                header = new JSONObject();

            header.put("device", this.context.getDeviceJson());
            params.put("header", header);
        } catch (JSONException e) {
            logger.d(e);
        }

        return super.createRequest(params);
    }

    @Override
    public boolean isSameCall(JSONObject newParams, JSONObject runningParams) 
    {
        // Returning true treats any two init calls as the same call, whatever their params.
        return true;
    }

    private void submitApiToApiManager(String method, JSONObject params) throws ApiException {
        ApiHandler apiHandler = this.apiHandlerRegistry.getApiHandler(method);
        ApiRequest apiRequest = apiHandler.createRequest(params);
        this.apiManager.execute(apiRequest);
    }

    public synchronized void execute(String method, JSONObject params) {
        // execute and handleResponse share this object's lock, so a call cannot be queued while
        // the buffer is being drained, and none is left behind after the gate opens.
        if (!allowApiGoingThroughToApiManager.get() && !whiteList.contains(method)) {
            buffer.add(new Pair<String, JSONObject>(method, params));
        } else {
            try {
                submitApiToApiManager(method, params);
            } catch (ApiException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public synchronized void handleResponse(Api api, ApiPayload apiPayload) 
    {
        if (!appTracker.isNewInstallAck()) {
            long newInstallTs = apiPayload.getApiParams()
                    .getParamTraverse("newInstall").asLong(0l);

            // The acknowledgement is set only when the echoed value is non-zero and equals the
            // stored timestamp; a missing param reads as 0 and leaves it unset.
            if (newInstallTs != 0 && newInstallTs == this.context.getNewInstallTs()) {
                appTracker.setNewInstallAck(true);
            }
        }

        JSONObject apiurls = apiPayload.getApiParams().getParamTraverse("apiUrls").asJSONObject(null);
        // The URL map is rebuilt only when apiUrls is non-empty and has a "_" key; each key maps
        // to the URIs in its array, skipping strings that URI.create rejects and keys whose array
        // yields no URI.
        if (apiurls != null && apiurls.length() > 0 && apiurls.has("_")) {
            HashMap<String, List<URI>> map = new HashMap<String, List<URI>>();
            Iterator<String> it = apiurls.keys();
            while (it.hasNext()) {
                try {
                    String key = it.next();
                    JSONArray arr = apiurls.getJSONArray(key);
                    ArrayList<URI> list = new ArrayList<URI>();
                    for(int i = 0; i < arr.length(); i++) {
                        try {
                            list.add(URI.create(arr.getString(i)));
                        } catch (Exception e) {
                            logger.e("set url failed", e);
                        }
                    }
                    if (list.size() > 0) {
                        map.put(key, list);
                    }
                } catch (Exception e) {
                    logger.e("set url failed", e);
                }

                // Api.setUrlMap runs after each key is read, with the map built so far, whenever
                // it holds at least one entry.
                if (map.size() > 0) {
                   Api.setUrlMap(map);
                }
            }
        }

        // got the response then execute the remaining api
        allowApiGoingThroughToApiManager.set(true);
        // Queued calls are replayed in the order they were added; a call that fails to submit is
        // logged and the rest still go.
        Pair<String, JSONObject> pair;
        while((pair = buffer.poll()) != null) {
            try {
                submitApiToApiManager(pair.first, pair.second);
            } catch (ApiException e) {
               logger.e(e);
            }
        }
    }

    @Override
    public ApiRequest handleRetry(ApiPayload retryApiPayload) 
    {
        // The same payload object is reused instead of rebuilding params through createRequest.
        ApiRequest apiRequest = new ApiRequest();
        // allow one more attempt
        retryApiPayload.incrementAttemptsRemaining(1);
        apiRequest.setApiPayload(retryApiPayload);
        return apiRequest;
    }

    /**
     * Nothing happens on failure, so the gate stays closed and buffered calls remain queued until
     * a later response is handled.
     */
    @Override
    public void handleFailure(Api api, ApiPayload apiPayload) 
    {
    }
}
