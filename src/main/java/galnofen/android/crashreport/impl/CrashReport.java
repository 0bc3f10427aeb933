/*
 * Installs itself as the default uncaught-exception handler and chains to whichever handler was
 * there before. On a crash it writes the stack trace, plus recent logcat output when logging is
 * on, into private preferences and sets previousCrashDetect. It then hands the throwable to the
 * previous handler. The logging options are static, so they apply to whichever instance is
 * installed.
 */
package galnofen.android.crashreport.impl;

import android.content.Context;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import galnofen.android.core.GalnofenContext;
import galnofen.android.core.GalnofenServices;
import galnofen.android.util.Streams;

/**
 * Uncaught-exception handler: records the crash (trace, and logcat when logging is on) in the "crashReport"
 * preferences with previousCrashDetect set, then passes the crash on.
 */
public class CrashReport implements Thread.UncaughtExceptionHandler {
    public static final String PREFERENCES = "crashReport";
    /**
     * Volatile because the setters may run on threads other than the crashing one.
     */
    private static volatile boolean logging;
    private static volatile int logSize = 1000;
    private static volatile String filter = "";

    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    private CrashReport(Context context, Thread.UncaughtExceptionHandler previous) {
        this.context = context;
        this.previous = previous;
    }

    /**
     * Each call to init wraps the current handler again, adding one more instance to the chain.
     */
    public static void init(GalnofenContext galnofenContext, GalnofenServices galnofenServices) {
        Thread.setDefaultUncaughtExceptionHandler(
                new CrashReport(galnofenContext.getContext(), Thread.getDefaultUncaughtExceptionHandler()));
    }

    public static void setLogging(boolean enabled) {
        logging = enabled;
    }

    public static void setLogSize(int size) {
        logSize = size;
    }

    // a logcat filter spec, e.g. " GALNOFEN:V *:S"
    public static void setFilter(String spec) {
        filter = spec;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter report = new StringWriter();
        ex.printStackTrace(new PrintWriter(report, true));
        if (logging) {
            report.append("logcat:\n").append(logcat());
        }
        // commit rather than apply, so the write is finished before the crash is passed on.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean("previousCrashDetect", true)
                .putString("report", report.toString())
                .commit();
        // Without a previous handler, the crash is not passed on.
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }

    private static String logcat() {
        try {
            // With logSize 1000 and filter " GALNOFEN:V *:S", runs "logcat -d -t 1000  GALNOFEN:V
            // *:S", dumping the last 1000 matching lines.
            return Streams.read(Runtime.getRuntime().exec("logcat -d -t " + logSize + " " + filter).getInputStream());
        } catch (IOException e) {
            // A failed read is recorded in the report text instead of breaking the handler.
            return "not read: " + e;
        }
    }
}
