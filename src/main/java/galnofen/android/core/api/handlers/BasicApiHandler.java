package galnofen.android.core.api.handlers;

/**
 * An api handler defined by the game (see GalnofenBridge.registerApiHanlder).
 */
public abstract class BasicApiHandler extends BaseApiHandler {
}
