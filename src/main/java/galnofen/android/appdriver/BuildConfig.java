package galnofen.android.appdriver;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
