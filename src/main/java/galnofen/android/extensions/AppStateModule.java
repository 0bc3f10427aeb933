/*
 * Forwards scoped name/value state operations to the plugin registered under "appstate". Each call
 * looks that plugin up through the booted Galnofen instance's plugin manager, casts it to
 * AppstatePlugin, and delegates reads, writes, removal, listing, lookups, save, backup and
 * restore. boot must run first, because galnofen is only assigned there. Plugin timeouts surface
 * as AppStateTimeoutException in get, set, unset and containsName. backup and restore rewrap any
 * GalnofenException as AppStateException, and getNames and save let exceptions pass unchanged.
 */
package galnofen.android.extensions;

import java.util.Iterator;
import java.util.concurrent.TimeoutException;

import galnofen.android.Galnofen;
import galnofen.android.GalnofenException;
import galnofen.android.appstate.AppStateException;
import galnofen.android.appstate.AppStateTimeoutException;
import galnofen.android.core.exception.ModuleNotFoundException;
import galnofen.android.core.module.Module;
import galnofen.android.plugins.AppstatePlugin;
import galnofen.android.util.Logger;

public class AppStateModule implements Module {
    private static final Logger log = new Logger(AppStateModule.class);
    private static final String KEY_APPSTATE = "appstate";
    /**
     * Assigned only by boot, so instance calls made before boot hit a null reference.
     */
    private Galnofen galnofen;

    @Override
    public void boot(Galnofen galnofen) {
        this.galnofen = galnofen;
    }

    /**
     * Fetches the module from the process-wide Galnofen instance; a module of the wrong type
     * becomes ModuleNotFoundException instead of a ClassCastException.
     */
    public static AppStateModule getModule() throws ModuleNotFoundException {
        try {
            return (AppStateModule) Galnofen.getInstance().getModule(AppStateModule.class);
        } catch (ClassCastException ex) {
            throw new ModuleNotFoundException(ex);
        }
    }

    public String get(String scope, String name) throws GalnofenException {
        try {
            final AppstatePlugin plugin = (AppstatePlugin) galnofen.getPluginManager().getPlugin(KEY_APPSTATE);
            return plugin.getState(scope, name);
        }catch(TimeoutException ex) {
            throw new AppStateTimeoutException(ex);
        }
    }

    public void set(String scope, String name, String value) throws GalnofenException {
        try {
            final AppstatePlugin plugin = (AppstatePlugin) galnofen.getPluginManager().getPlugin(KEY_APPSTATE);
            plugin.setState(scope, name, value);
        } catch(TimeoutException ex) {
            throw new AppStateTimeoutException(ex);
        }
    }

    public void unset(String scope, String name) throws GalnofenException {
        try {
            final AppstatePlugin plugin = (AppstatePlugin) galnofen.getPluginManager().getPlugin(KEY_APPSTATE);
            plugin.removeState(scope, name);
        }catch(TimeoutException ex) {
            throw new AppStateTimeoutException(ex);
        }
    }

    /**
     * Unlike the other lookups, no timeout handling is done here.
     */
    public Iterator<String> getNames(String scope) throws GalnofenException {
        final AppstatePlugin plugin = (AppstatePlugin) galnofen.getPluginManager().getPlugin(KEY_APPSTATE);
        return plugin.getNames(scope);
    }

    public boolean containsName(String scope, String name) throws GalnofenException {
        try{
            final AppstatePlugin plugin = (AppstatePlugin) galnofen.getPluginManager().getPlugin(KEY_APPSTATE);
            return plugin.containsName(scope, name);
        }catch(TimeoutException ex){
            throw new AppStateTimeoutException(ex);
        }
    }

    public void save(String scope) throws GalnofenException{
        final AppstatePlugin plugin = (AppstatePlugin) galnofen.getPluginManager().getPlugin(KEY_APPSTATE);
        plugin.saveChanges(scope);
    }

    public void backup(String scope) throws GalnofenException{
        try {
            final AppstatePlugin plugin = (AppstatePlugin) galnofen.getPluginManager().getPlugin(KEY_APPSTATE);
            plugin.backupChanges(scope);
        }catch(GalnofenException ex){
            throw new AppStateException(ex);
        }
    }

    public void restore(String scope) throws GalnofenException{
        try {
            final AppstatePlugin plugin = (AppstatePlugin) galnofen.getPluginManager().getPlugin(KEY_APPSTATE);
            plugin.restore(scope);
        }catch (GalnofenException galnofenException){
            throw new AppStateException(galnofenException);
        }
    }


}
