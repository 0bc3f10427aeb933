package galnofen.android.plugins;

import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;

// A plugin of the tests whose init fails, as a plugin's does without its envars.
@Plugin(preload = true)
public class BrokenPlugin extends BasePlugin {
    @Override
    public void init() {
        // Always throws, so every load of this plugin fails in init.
        throw new IllegalArgumentException("no appId");
    }
}
