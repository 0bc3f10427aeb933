/*
 * Runs the SDK as a single process-wide instance. init is synchronized and does nothing once an
 * instance exists. It takes settings from the caller or from the assets file, then the constructor
 * wires the context, services, plugin manager, API handlers and URL map. boot then instantiates
 * the modules by reflection, loads the plugins with the settings' envars, marks the SDK ready and
 * makes the "init" API call. The callback center and handler registry are static and created on
 * demand, so callbacks and handlers can be registered before init; reset stops the old instance's
 * threads and clears all this static state.
 */
package galnofen.android;

import android.content.Context;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import galnofen.android.appversioncheck.impl.AppVersionApiHandler;
import galnofen.android.core.GalnofenContext;
import galnofen.android.core.GalnofenServices;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiHandler;
import galnofen.android.core.api.ApiHandlerRegistry;
import galnofen.android.core.api.ApiManager;
import galnofen.android.core.api.InitApiHandler;
import galnofen.android.core.api.exception.ApiException;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.callback.Channel;
import galnofen.android.core.callback.GalnofenCallback;
import galnofen.android.core.exception.ModuleNotFoundException;
import galnofen.android.core.module.Module;
import galnofen.android.core.plugin.PluginManager;
import galnofen.android.core.services.AppTracker;
import galnofen.android.core.services.DeviceId;
import galnofen.android.downloadManager.DownloadManager;
import galnofen.android.downloadManager.api.GetDownloadFilesApiHandler;
import galnofen.android.util.JsonHelper;
import galnofen.android.util.Logger;
import galnofen.android.util.Streams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK: boots the services, the modules and the plugins, then says hello to the server.
 */
public class Galnofen {
    private static final Logger log = new Logger(Galnofen.class);
    // the app's settings file (assets): apiKey, apiUrls, bundled plugin envars
    private static final String SETTINGS = "galnofen.json";
    /**
     * These classes are loaded by reflection during boot. One that is missing or fails is logged
     * and skipped, and getModule later throws for it.
     */
    private static final String[] MODULES = {
            "galnofen.android.extensions.AppStateModule",
            "galnofen.android.extensions.PushNotificationModule",
            "galnofen.android.virtualstore.impl.VirtualStoreManager"
    };

    /**
     * The instance lasts until reset. The two lazily created registries may exist before the
     * instance and are reused by it.
     */
    private static Galnofen instance;
    private static CallbackCenter callbackCenter;
    private static ApiHandlerRegistry apiHandlerRegistry;

    private final GalnofenContext galnofenContext;
    private final GalnofenServices galnofenServices;
    private final PluginManager pluginManager;
    private final Map<Class<?>, Module> modules = new HashMap<Class<?>, Module>();
    /**
     * The field is volatile so that isReady, called from another thread, sees the value boot
     * writes.
     */
    private volatile boolean ready;

    private Galnofen(Context context, JSONObject settings) {
        // If the settings have no apiKey, the key is the empty string.
        galnofenContext = new GalnofenContext(context, settings.optString("apiKey", ""));
        // Calling the getters here ensures the static registry exists before the field
        // apiHandlerRegistry is used directly a few lines below.
        galnofenServices = new GalnofenServices(galnofenContext, getCallbackCenter(), getApiHandlerRegistry());
        pluginManager = new PluginManager(galnofenContext, galnofenServices);
        // GalnofenServices is built before the plugin manager, so the manager is handed to its
        // lifecycle handler and API manager afterwards.
        galnofenServices.getActivityLifecycleHandler().setPluginManager(pluginManager);
        ApiManager apiManager = galnofenServices.getApiManager();
        apiManager.setPluginManager(pluginManager);
        InitApiHandler initApiHandler = new InitApiHandler(apiHandlerRegistry, apiManager,
                new AppTracker(galnofenContext.getContext()), galnofenContext);
        apiHandlerRegistry.registerApiHandler(initApiHandler);
        apiManager.setInitApiHandler(initApiHandler);
        new AppVersionApiHandler(galnofenServices, galnofenContext);
        apiHandlerRegistry.registerApiHandler(new GetDownloadFilesApiHandler(context, galnofenServices.getHandler(),
                new DownloadManager(galnofenContext.getContext(), galnofenServices)));
        Api.setUrlMap(toUrlMap(settings.optJSONObject("apiUrls")));
    }

    public static void init(Context context) {
        init(context, null);
    }

    /**
     * The lock plus the early return mean only the first call's settings take effect; later calls,
     * even with other settings, do nothing until reset.
     */
    public static synchronized void init(Context context, JSONObject settings) {
        if (instance != null) {
            return;
        }
        if (settings == null) {
            // With no settings given, the assets file is read. If that fails, init still continues
            // with an empty object: an empty apiKey, no URLs and no envars.
            settings = readSettings(context);
        }
        instance = new Galnofen(context, settings);
        // The instance is assigned before boot, so modules booting inside the lock can already
        // reach it through getInstance.
        instance.boot(settings.optJSONObject("envars"));
    }

    private void boot(JSONObject envars) {
        for (String name : MODULES) {
            try {
                // newInstance needs a public no-argument constructor. Any Throwable, including
                // ClassNotFoundException when the module class is not packaged, is only logged.
                Module module = (Module) Class.forName(name).newInstance();
                module.boot(this);
                // The map is keyed by runtime class, so getModule must be given the exact
                // implementation class, not an interface it implements.
                modules.put(module.getClass(), module);
            } catch (Throwable t) {
                log.w("module %s not booted: %s", name, t);
            }
        }
        pluginManager.load(envars);
        // ready is set after the modules and plugins are loaded but before the init API call is
        // made, so isReady says nothing about the outcome of that call.
        ready = true;
        executeApi("init", new JSONObject());
    }

    private static JSONObject readSettings(Context context) {
        try {
            return new JSONObject(Streams.read(context.getAssets().open(SETTINGS)));
        } catch (Exception e) {
            log.e("settings " + SETTINGS + " not read", e);
            return new JSONObject();
        }
    }

    private static Map<String, List<URI>> toUrlMap(JSONObject apiUrls) {
        Map<String, List<URI>> map = new HashMap<String, List<URI>>();
        // A missing apiUrls object gives an empty map.
        Iterator<String> keys = apiUrls == null ? new ArrayList<String>().iterator() : apiUrls.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONArray uris = apiUrls.optJSONArray(key);
            List<URI> list = new ArrayList<URI>();
            // A key whose value is not an array maps to an empty list. URI.create throws
            // IllegalArgumentException for a malformed string, and that escapes the constructor
            // and so escapes init.
            for (int i = 0; uris != null && i < uris.length(); i++) {
                list.add(URI.create(uris.optString(i)));
            }
            map.put(key, list);
        }
        return map;
    }

    /**
     * Stops the threads and forgets the instance (tests start each case anew).
     */
    public static synchronized void reset() {
        // The old instance's scheduled and pooled tasks are stopped before the statics are
        // dropped. Because the registries are cleared too, callbacks and handlers must be
        // registered again after reset.
        if (instance != null) {
            instance.galnofenServices.getTaskScheduler().cancel();
            instance.galnofenServices.getThreadPoolExecutor().shutdownNow();
        }
        instance = null;
        callbackCenter = null;
        apiHandlerRegistry = null;
    }

    public static Galnofen getInstance() {
        return instance;
    }

    public static boolean isReady() {
        return instance != null && instance.ready;
    }

    public static DeviceId getDeviceId() {
        // This requires init to have run; before that, instance is null and this throws
        // NullPointerException.
        return instance.galnofenContext.getDeviceId();
    }

    public static JSONObject getCargo() {
        if (instance == null) {
            return new JSONObject();
        }
        // The cargo is read from the current API session. If the key is missing, asJSONObject
        // returns the fallback empty object.
        JSONObject session = instance.galnofenServices.getApiManager().getApiSessionManager().getApiSession().getSession();
        return JsonHelper.traverse(session, "cargo").asJSONObject(new JSONObject());
    }

    public static void executeApi(String method, JSONObject params) {
        try {
            // Errors, including a call made before init, are logged and swallowed, so the caller
            // gets neither a result nor an exception.
            if (instance == null) {
                throw new ApiException("galnofen is not initialised");
            }
            instance.galnofenServices.getApiManager().execute(method, params);
        } catch (ApiException e) {
            log.e(e);
        }
    }

    /**
     * This also works before init, because the registry is created on demand.
     */
    public static synchronized void registerApiHandler(ApiHandler apiHandler) {
        getApiHandlerRegistry().registerApiHandler(apiHandler);
    }

    public static void addCallback(GalnofenCallback callback, String... events) {
        getCallbackCenter().addCallback(callback, toChannels(events));
    }

    public static void setCallback(GalnofenCallback callback, String... events) {
        getCallbackCenter().setCallback(callback, toChannels(events));
    }

    public static void removeCallback(GalnofenCallback callback, String... events) {
        getCallbackCenter().removeCallback(callback, toChannels(events));
    }

    private static Channel[] toChannels(String... events) {
        // A null events array gives no channels, which is passed on as an empty array.
        Channel[] channels = new Channel[events == null ? 0 : events.length];
        for (int i = 0; i < channels.length; i++) {
            channels[i] = getCallbackCenter().getChannel(events[i]);
        }
        return channels;
    }

    /**
     * This is a static synchronized method, so it uses the same class lock as init and reset and
     * lazy creation cannot race them.
     */
    private static synchronized CallbackCenter getCallbackCenter() {
        if (callbackCenter == null) {
            callbackCenter = new CallbackCenter();
        }
        return callbackCenter;
    }

    private static synchronized ApiHandlerRegistry getApiHandlerRegistry() {
        if (apiHandlerRegistry == null) {
            apiHandlerRegistry = new ApiHandlerRegistry();
        }
        return apiHandlerRegistry;
    }

    public GalnofenContext getGalnofenContext() {
        return galnofenContext;
    }

    public GalnofenServices getGalnofenServices() {
        return galnofenServices;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Module getModule(Class<? extends Module> type) throws ModuleNotFoundException {
        // A module that failed to boot, or a key that is not its exact class, gives null here and
        // so the exception.
        Module module = modules.get(type);
        if (module == null) {
            throw new ModuleNotFoundException(type.getName() + " not booted");
        }
        return module;
    }
}
