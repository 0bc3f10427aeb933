package galnofen.android.core.callback;

// Marker for every callback interface the CallbackCenter dispatches.
public interface GalnofenCallback {
}
