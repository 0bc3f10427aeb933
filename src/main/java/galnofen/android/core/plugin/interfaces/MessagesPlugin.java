/*
 * Plugin capability with a single no-argument request to check for messages.
 */
package galnofen.android.core.plugin.interfaces;

public interface MessagesPlugin {
    void checkMessages();
}
