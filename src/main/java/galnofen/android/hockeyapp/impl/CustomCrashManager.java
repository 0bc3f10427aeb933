/*
 * Installs a default uncaught-exception handler. For each crash it writes the device details and
 * the stack trace to a file, then passes the exception to the handler installed before it. If the
 * listener allows auto upload, register also starts a background thread. That thread posts each
 * stored trace file to the crashes endpoint and deletes the ones the server accepts, so traces
 * from earlier runs are sent on a later registration. Each call to register wraps whatever handler
 * is present at that moment, so repeated calls chain handlers and save one crash once per call.
 */
package galnofen.android.hockeyapp.impl;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.UUID;

import galnofen.android.util.Logger;
import galnofen.android.util.Streams;

import net.hockeyapp.android.Constants;
import net.hockeyapp.android.CrashManagerListener;

/**
 * HockeyApp crash reports: uncaught exceptions are written as *.stacktrace files under Constants.FILES_PATH,
 * and the stored ones are uploaded to url + "api/2/apps/{appId}/crashes/" (then removed).
 */
public class CustomCrashManager {
    private static final Logger log = new Logger(CustomCrashManager.class);

    public static void register(Context context, String url, String appId, final CrashManagerListener listener) {
        // The result of mkdirs is ignored. If the directory cannot be made, save logs an
        // IOException and upload finds no files.
        final File dir = new File(Constants.FILES_PATH);
        dir.mkdirs();
        // The base url is joined without a separator, so it must end with a slash. For example,
        // base "B/" and appId "abc" give "B/api/2/apps/abc/crashes/".
        final String crashesUrl = url + "api/2/apps/" + appId + "/crashes/";
        // The upload runs on its own thread because it does network I/O, which Android does not
        // allow on the main thread.
        if (listener.shouldAutoUploadCrashes()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    upload(dir, crashesUrl);
                }
            }).start();
        }
        // Captured before it is replaced so that each crash can still be passed on to the handler
        // that was in place before.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                save(dir, ex);
                // When the listener asks to ignore the default handler, or no earlier handler
                // existed, the crash is only saved and not passed on.
                if (!listener.ignoreDefaultHandler() && previous != null) {
                    previous.uncaughtException(thread, ex);
                }
            }
        });
    }

    private static void save(File dir, Throwable ex) {
        StringWriter trace = new StringWriter();
        PrintWriter out = new PrintWriter(trace, true);
        out.println("Package: " + Constants.APP_PACKAGE);
        out.println("Version: " + Constants.APP_VERSION);
        out.println("Android: " + Constants.ANDROID_VERSION);
        out.println("Manufacturer: " + Constants.PHONE_MANUFACTURER);
        out.println("Model: " + Constants.PHONE_MODEL);
        out.println("Date: " + new Date());
        out.println();
        ex.printStackTrace(out);
        // A random UUID name keeps repeated or concurrent crashes from overwriting each other's
        // files. The .stacktrace suffix is what upload filters on.
        File file = new File(dir, UUID.randomUUID() + ".stacktrace");
        try {
            // Written synchronously inside the handler, because the process may end as soon as the
            // previous handler runs.
            OutputStream stream = new FileOutputStream(file);
            stream.write(trace.toString().getBytes("UTF-8"));
            stream.close();
            log.d("crash trace written to %s", file);
        } catch (IOException e) {
            log.e("crash trace not written", e);
        }
    }

    private static void upload(File dir, String url) {
        File[] files = dir.listFiles();
        // listFiles returns null when the directory is missing or unreadable; that case is treated
        // as no files.
        for (File file : files == null ? new File[0] : files) {
            if (!file.getName().endsWith(".stacktrace")) {
                continue;
            }
            try {
                // The whole file is sent as a single form field named raw, URL-encoded as UTF-8.
                byte[] body = ("raw=" + URLEncoder.encode(Streams.read(new FileInputStream(file)), "UTF-8")).getBytes("UTF-8");
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
                int status = connection.getResponseCode();
                connection.disconnect();
                // Example: a status of 201 gives 2, so the file is deleted. A 500 or an
                // IOException keeps the file, so a later register call retries it.
                if (status / 100 == 2) {
                    file.delete();
                    log.d("crash trace %s uploaded", file.getName());
                } else {
                    log.w("crash trace %s not uploaded: HTTP %d", file.getName(), status);
                }
            } catch (IOException e) {
                log.e("crash trace " + file.getName() + " not uploaded", e);
            }
        }
    }
}
