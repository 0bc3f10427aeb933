/*
 * Minimal plugin contract: a single init call, which BasePlugin leaves abstract.
 */
package galnofen.android.core.plugin.interfaces;

public interface Plugin {
    void init();
}
