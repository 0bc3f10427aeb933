/*
 * Callbacks fired when envars are first loaded and when they are later updated.
 */
package galnofen.android.core.plugin.callbacks;

public interface EnvarsLifecycleCallback {
    void onEnvarsUpdate();

    void onEnvarsLoaded();
}
