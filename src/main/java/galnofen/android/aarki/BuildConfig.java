package galnofen.android.aarki;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
