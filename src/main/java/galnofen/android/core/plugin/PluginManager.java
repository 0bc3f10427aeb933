package galnofen.android.core.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import galnofen.android.core.GalnofenContext;
import galnofen.android.core.GalnofenServices;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.callbacks.EnvarsLifecycleCallback;
import galnofen.android.core.plugin.interfaces.InstallReferralPlugin;
import galnofen.android.core.plugin.interfaces.SystemPlugin;
import galnofen.android.util.JsonHelper;
import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads galnofen.android.plugins.&lt;Name&gt;Plugin for each plugin named in the envars.
 */
public class PluginManager {
    private static final Logger log = new Logger(PluginManager.class);
    private static final String PLUGIN_PACKAGE = "galnofen.android.plugins.";
    private static final String KEY_ENVARS = "envars";

    private final GalnofenContext galnofenContext;
    private final GalnofenServices galnofenServices;
    private final SharedPreferences cache;
    /**
     * Insertion order is load order, which getPlugins and getPluginVersions follow.
     */
    private final Map<String, BasePlugin> plugins = new LinkedHashMap<String, BasePlugin>();
    // the plugins left out: they are not tried again
    private final Set<String> failed = new HashSet<String>();
    private JSONObject envars = new JSONObject();
    // the INSTALL_REFERRER broadcast, kept for the referral plugins that load after it
    private Intent installReferrer;

    public PluginManager(GalnofenContext galnofenContext, GalnofenServices galnofenServices) {
        this.galnofenContext = galnofenContext;
        this.galnofenServices = galnofenServices;
        this.cache = galnofenContext.getContext().getSharedPreferences("galnofen.envars", Context.MODE_PRIVATE);
    }

    /**
     * Boot: the configured envars merged with those the server sent before, then the preloaded plugins.
     */
    public synchronized void load(JSONObject configured) {
        JSONObject cached = null;
        try {
            cached = new JSONObject(cache.getString(KEY_ENVARS, "{}"));
        } catch (JSONException e) {
            // An unreadable cache is logged and boot goes on with cached left null.
            log.w(e);
        }
        envars = JsonHelper.mergeJSONObject(configured == null ? new JSONObject() : configured, cached);
        // Only names whose class is marked preload, or cannot be read, load now. The rest load on
        // the first getPlugin.
        Iterator<String> names = envars.keys();
        while (names.hasNext()) {
            String name = names.next();
            if (isPreload(name)) {
                loadPlugin(name);
            }
        }
    }

    /**
     * Envars from a server response: kept for the next boot, handed to the loaded plugins whose envars changed, new plugins loaded.
     */
    public synchronized void updateEnvars(JSONObject update) {
        // The cache holds this last update, not the merged envars; load merges it with the
        // configured ones at the next boot. It is rewritten only when the text differs.
        if (!update.toString().equals(cache.getString(KEY_ENVARS, null))) {
            cache.edit().putString(KEY_ENVARS, update.toString()).commit();
        }
        envars = JsonHelper.mergeJSONObject(envars, update);
        // Only names in this update are visited; plugins it does not name keep their envars.
        Iterator<String> names = update.keys();
        while (names.hasNext()) {
            String name = names.next();
            BasePlugin plugin = plugins.get(name);
            // A name for a plugin that is not loaded and not preloaded is only stored here;
            // getPlugin loads it later.
            if (plugin == null) {
                if (isPreload(name)) {
                    loadPlugin(name);
                }
                continue;
            }
            try {
                JSONObject pluginEnvars = createEnvars(plugin, name);
                if (pluginEnvars.toString().equals(plugin.getEnvars().toString())) {
                    continue; // unchanged: nothing to hand on
                }
                plugin.setEnvars(pluginEnvars);
                if (plugin instanceof EnvarsLifecycleCallback) {
                    ((EnvarsLifecycleCallback) plugin).onEnvarsUpdate();
                }
            } catch (Throwable t) {
                log.e("plugin " + name + " envars update failed", t);
            }
        }
    }

    /**
     * Hands the install referrer to the loaded InstallReferralPlugins; those loaded later get it when they load.
     */
    public synchronized void onInstallReferrer(Intent intent) {
        // A later call replaces the intent, and every loaded referral plugin gets onInstall again.
        installReferrer = intent;
        for (InstallReferralPlugin plugin : getPlugins(InstallReferralPlugin.class)) {
            install(plugin);
        }
    }

    private void install(InstallReferralPlugin plugin) {
        try {
            plugin.onInstall(galnofenContext.getContext(), installReferrer);
        } catch (Throwable t) {
            log.e(plugin.getClass().getSimpleName() + " onInstall failed", t);
        }
    }

    /**
     * Loads on demand any name present in the envars. Returns null for unknown names and for
     * plugins that failed.
     */
    public synchronized galnofen.android.core.plugin.interfaces.Plugin getPlugin(String name) {
        BasePlugin plugin = plugins.get(name);
        if (plugin == null && envars.has(name)) {
            plugin = loadPlugin(name);
        }
        return plugin;
    }

    // the envars under a name, also one no plugin loads (e.g. the takeover mediation); null if none
    public synchronized JSONObject getEnvars(String name) {
        return envars.optJSONObject(name);
    }

    /**
     * A new list, so the caller may change it; order is load order.
     */
    public synchronized <T> List<T> getPlugins(Class<T> type) {
        List<T> list = new ArrayList<T>();
        for (BasePlugin plugin : plugins.values()) {
            if (type.isInstance(plugin)) {
                list.add(type.cast(plugin));
            }
        }
        return list;
    }

    public synchronized JSONObject getPluginVersions() {
        JSONObject versions = new JSONObject();
        for (Map.Entry<String, BasePlugin> entry : plugins.entrySet()) {
            Plugin annotation = entry.getValue().getClass().getAnnotation(Plugin.class);
            try {
                // A plugin class without the annotation reports an empty version.
                versions.put(entry.getKey(), annotation == null ? "" : annotation.version());
            } catch (JSONException e) {
                log.e(e);
            }
        }
        return versions;
    }

    /**
     * Example: "foo" gives galnofen.android.plugins.FooPlugin. An empty name throws here;
     * isPreload catches that, and loadPlugin checks the length first.
     */
    static String getClassName(String name) {
        return PLUGIN_PACKAGE + Character.toUpperCase(name.charAt(0)) + name.substring(1) + "Plugin";
    }

    private boolean isPreload(String name) {
        if (failed.contains(name)) {
            return false;
        }
        try {
            Plugin annotation = Class.forName(getClassName(name)).getAnnotation(Plugin.class);
            return annotation != null && annotation.preload();
        } catch (Throwable t) {
            return true; // loadPlugin logs why it is missing
        }
    }

    private BasePlugin loadPlugin(String name) {
        // A name that failed once is not tried again while this manager lives.
        if (failed.contains(name) || name.length() == 0) {
            return null;
        }
        try {
            Class<?> clazz = Class.forName(getClassName(name));
            Plugin annotation = clazz.getAnnotation(Plugin.class);
            // ensureExist names a class the plugin needs. If that class is absent, forName throws
            // and the plugin is left out before it is created.
            if (annotation != null && annotation.ensureExist().length() > 0) {
                Class.forName(annotation.ensureExist());
            }
            // Needs an accessible no-argument constructor.
            BasePlugin plugin = (BasePlugin) clazz.newInstance();
            // setup and init run before the plugin is listed, so one that throws there is never
            // registered for callbacks.
            plugin.setup(galnofenContext, galnofenServices, createEnvars(plugin, name));
            plugin.init();
            plugins.put(name, plugin);
            CallbackCenter callbackCenter = galnofenServices.getCallbackCenter();
            // Plugins listen on the system channel only.
            callbackCenter.addCallback(plugin, callbackCenter.getChannelManager().getSystemChannel());
            if (plugin instanceof EnvarsLifecycleCallback) {
                ((EnvarsLifecycleCallback) plugin).onEnvarsLoaded();
            }
            // A referrer received before this plugin loaded is handed over now.
            if (installReferrer != null && plugin instanceof InstallReferralPlugin) {
                install((InstallReferralPlugin) plugin);
            }
            log.i("plugin %s loaded", name);
            return plugin;
        } catch (Throwable t) {
            failed.add(name);
            CallbackCenter callbackCenter = galnofenServices.getCallbackCenter();
            // Undoes the registration when a later step threw, such as onEnvarsLoaded. remove
            // gives null when the throw came before put, and removeCallback ignores null.
            callbackCenter.removeCallback(plugins.remove(name), callbackCenter.getChannelManager().getSystemChannel());
            log.e("plugin " + name + " left out", t);
            return null;
        }
    }

    /**
     * Built from the plugin's defaults, which only a SystemPlugin has, and the envars under its
     * name; either one missing counts as empty.
     */
    private JSONObject createEnvars(BasePlugin plugin, String name) throws JSONException {
        JSONObject configured = envars.optJSONObject(name);
        JSONObject defaults = plugin instanceof SystemPlugin ? ((SystemPlugin) plugin).getDefaultEnvars() : null;
        return JsonHelper.mergeJSONObject(defaults == null ? new JSONObject() : defaults,
                configured == null ? new JSONObject() : configured);
    }
}
