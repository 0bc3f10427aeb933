package galnofen.android.adcolony;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
