package galnofen.android.appevent;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
