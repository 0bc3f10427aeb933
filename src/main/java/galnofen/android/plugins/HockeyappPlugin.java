/*
 * Sets up crash reporting when the plugin is initialised. It reads an app id from the plugin's
 * envars and points the crash library's shared file path at a hockeyapp subfolder. It then
 * registers a custom crash manager with a server URL taken from envars or a default. A missing app
 * id stops initialisation with a runtime exception.
 */
package galnofen.android.plugins;

import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.hockeyapp.impl.CustomCrashManager;
import galnofen.android.util.Logger;

import net.hockeyapp.android.Constants;
import net.hockeyapp.android.CrashManagerListener;

@Plugin(ensureExist = "net.hockeyapp.android.CrashManager", preload = true, version = "1.1")
public class HockeyappPlugin extends BasePlugin implements galnofen.android.core.plugin.interfaces.Plugin {

    private String appId;
    private Logger logger = new Logger(HockeyappPlugin.class);

    @Override
    public void init() {
        appId = getEnvars().optString("appId", null);
        if (appId != null) {
            Constants.loadFromContext(getGalnofenContext().getContext());
            // "/hockeyapp" is exactly 10 characters, so checking the path's last 10 characters
            // keeps the suffix from being added twice; for example, "/data/files" becomes
            // "/data/files/hockeyapp" once and then stays that way.
            if (!Constants.FILES_PATH.substring(Constants.FILES_PATH.length() - 10).equalsIgnoreCase("/hockeyapp")) {
                Constants.FILES_PATH = Constants.FILES_PATH.concat("/hockeyapp");
            }
            // The listener does not suppress the default handler and uploads stored crashes
            // automatically.
            CustomCrashManager.register(getGalnofenContext().getContext(), getEnvars().optString("url", "https://sdk.hockeyapp.net/"), appId, new CrashManagerListener() {

                @Override
                public boolean ignoreDefaultHandler() {
                    return false;
                }

                @Override
                public boolean shouldAutoUploadCrashes() {
                    return true;
                }

            });
        }
        else {
            throw new RuntimeException("Envars: appId error");
        }
    }

}
