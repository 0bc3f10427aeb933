package galnofen.android.admob;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
