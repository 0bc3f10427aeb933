package galnofen.android.plugins;

import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;

// A plugin of the tests whose SDK is not on the classpath.
@Plugin(preload = true, ensureExist = "com.example.sdk.Missing")
public class MissingPlugin extends BasePlugin {
    /**
     * Empty, so any failure to load comes from the ensureExist check.
     */
    @Override
    public void init() {
    }
}
