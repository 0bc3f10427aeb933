package galnofen.android.amazoniap;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
