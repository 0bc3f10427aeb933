/*
 * Writes to logcat under one tag, prefixing each message with the owner's class name and
 * formatting with String.format only when arguments are given.
 */
package galnofen.android.util;

import android.util.Log;

// Logcat under the tag GALNOFEN, each message prefixed with the owner's simple class name.
public class Logger {
    public static final String TAG = "GALNOFEN";

    private final String prefix;

    public Logger(Class<?> owner) {
        String name = owner == null ? "" : owner.getSimpleName();
        // Anonymous classes have an empty simple name, so the full name is used; a null owner
        // leaves only ": " as prefix.
        if (name.length() == 0 && owner != null) {
            name = owner.getName();
        }
        this.prefix = name + ": ";
    }

    public void v(String fmt, Object... args) {
        Log.v(TAG, message(fmt, args));
    }

    public void d(String fmt, Object... args) {
        Log.d(TAG, message(fmt, args));
    }

    public void i(String fmt, Object... args) {
        Log.i(TAG, message(fmt, args));
    }

    public void w(String fmt, Object... args) {
        Log.w(TAG, message(fmt, args));
    }

    public void e(String fmt, Object... args) {
        Log.e(TAG, message(fmt, args));
    }

    public void d(Throwable t) {
        Log.d(TAG, prefix + t, t);
    }

    public void w(Throwable t) {
        Log.w(TAG, prefix + t, t);
    }

    public void e(Throwable t) {
        Log.e(TAG, prefix + t, t);
    }

    public void e(String msg, Throwable t) {
        Log.e(TAG, prefix + msg, t);
    }

    private String message(String fmt, Object... args) {
        // Without arguments fmt is logged as is, so a literal % is kept; a format that throws,
        // such as one with too few arguments, is logged unformatted.
        if (fmt == null || args == null || args.length == 0) {
            return prefix + fmt;
        }
        try {
            return prefix + String.format(fmt, args);
        } catch (RuntimeException e) {
            return prefix + fmt;
        }
    }
}
