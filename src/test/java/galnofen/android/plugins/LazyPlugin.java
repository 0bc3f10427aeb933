package galnofen.android.plugins;

import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;

// A plugin of the tests that is not preloaded: it loads on first use.
@Plugin(version = "2.0")
public class LazyPlugin extends BasePlugin {
    /**
     * Nothing to set up, so init alone cannot make its loading fail.
     */
    @Override
    public void init() {
    }
}
