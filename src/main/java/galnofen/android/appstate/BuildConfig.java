package galnofen.android.appstate;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
