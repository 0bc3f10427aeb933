// Stand-in for the Unity engine's host program: runs the app under Robolectric and plays the game's part from a script.
package com.unity3d.player;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import galnofen.android.Galnofen;
import galnofen.android.unity.Activity;
import galnofen.backend.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * mvn test-compile exec:exec -Dscript=FILE. A script line is one of
 *   &lt;class&gt; &lt;method&gt; &lt;JSON array of arguments&gt;   (a public static method, as Unity's AndroidJavaClass calls it)
 *   lifecycle pause|resume|stop|start
 *   intent &lt;receiver or service class&gt; &lt;action&gt; &lt;JSON object of extras&gt;   (before any other line: the app is
 *       installed but not yet launched)
 *   crash &lt;message&gt;   (the game's code dies of an uncaught RuntimeException on a thread of its own)
 * $objectId in a line stands for the last "objectId" a message to Unity carried, $return for the last value a call returned.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class UnityHost {
    private static final Pattern OBJECT_ID = Pattern.compile("\"objectId\":\"([^\"]+)\"");
    private int logged;
    private String platformState = "";
    private String objectId = "";
    private String returned = "";

    public static void main(String[] args) {
        System.setProperty("unityhost.script", args[0]);
        Result result = new JUnitCore().run(UnityHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("FAILED: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        JSONObject settings = Backend.readData(new FileInputStream("src/main/assets/galnofen.json"));
        int port = URI.create(settings.getJSONObject("apiUrls").getJSONArray("_").getString(0)).getPort();
        Backend backend = new Backend(port, Backend.readData(new FileInputStream("stubs/backend.json"))).start();
        // the device has Google's services, whose push service push registration asks (it answers through "intent" lines)
        PackageInfo pushService = new PackageInfo();
        pushService.packageName = "com.google.android.gsf";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pushService);
        // and the Amazon SDK tester, the store app AmazoniapPlugin looks for in sandbox mode
        PackageInfo amazonTester = new PackageInfo();
        amazonTester.packageName = "com.amazon.mas.test";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(amazonTester);
        // installing the app granted the permissions its manifest asks for (its targetSdkVersion is below 23)
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(application.getPackageManager().getPackageInfo(
                application.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        try {
            ActivityController<Activity> activity = null;
            BufferedReader script = new BufferedReader(new FileReader(System.getProperty("unityhost.script")));
            String line;
            while ((line = script.readLine()) != null) {
                line = line.trim().replace("$objectId", objectId).replace("$return", returned);
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                String[] parts = line.split("\\s+", 4);
                if (activity == null && !parts[0].equals("intent")) {
                    activity = Robolectric.buildActivity(Activity.class).setup(); // the first launch
                    settle();
                }
                System.out.println("> " + line);
                if (parts[0].equals("lifecycle")) {
                    lifecycle(activity, parts[1]);
                } else if (parts[0].equals("crash")) {
                    crash(line.substring(5).trim());
                } else if (parts[0].equals("intent")) {
                    deliver(parts[1], parts[2], new JSONObject(parts.length > 3 ? parts[3] : "{}"));
                } else {
                    String[] call = line.split("\\s+", 3);
                    Object result = call(call[0], call[1], new JSONArray(call.length > 2 ? call[2] : "[]"));
                    returned = result == null ? returned : result.toString();
                    System.out.println("< " + result);
                }
                settle();
            }
        } finally {
            Galnofen.reset();
            backend.stop();
        }
    }

    private void lifecycle(ActivityController<Activity> activity, String event) {
        if (event.equals("pause")) {
            activity.pause();
        } else if (event.equals("resume")) {
            activity.resume();
        } else if (event.equals("stop")) {
            activity.stop();
        } else if (event.equals("start")) {
            activity.restart();
        } else {
            throw new IllegalArgumentException("lifecycle " + event);
        }
    }

    private void deliver(String className, String action, JSONObject extras) throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Class<?> clazz = Class.forName(className);
        Intent intent = new Intent(action).setClass(application, clazz);
        Iterator<String> keys = extras.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = extras.get(key);
            if (value instanceof Integer) {
                intent.putExtra(key, (Integer) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(key, (Boolean) value);
            } else {
                intent.putExtra(key, value.toString());
            }
        }
        if (BroadcastReceiver.class.isAssignableFrom(clazz)) {
            ((BroadcastReceiver) clazz.newInstance()).onReceive(application, intent);
        } else {
            // Each intent line builds a new service instance, creates it and passes start id 1.
            // The platform keeps one running instance per service, calls onCreate only on its
            // first start and gives each later start a higher start id.
            Robolectric.buildService(clazz.asSubclass(Service.class), intent).create().startCommand(0, 1);
        }
    }

    private void crash(final String message) throws InterruptedException {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new RuntimeException(message);
            }
        });
        thread.start();
        thread.join();
    }

    private Object call(String className, String methodName, JSONArray args) throws Exception {
        Class<?> clazz = Class.forName(className);
        Object target = null;
        if (className.equals("com.velvovan.UtilsAndroid")) {
            target = clazz.getMethod("instance").invoke(null);
        }
        // The first public method whose name and argument count match is invoked, whatever its
        // parameter types. Unity's AndroidJavaClass instead picks the overload whose JNI signature
        // matches the C# argument types.
        for (Method method : clazz.getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterTypes().length == args.length()
                    && (target != null || Modifier.isStatic(method.getModifiers()))) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    values[i] = convert(args.get(i), types[i]);
                }
                try {
                    return method.invoke(target, values);
                } catch (InvocationTargetException e) {
                    // A Java exception becomes the text "threw " plus its cause, returned as the
                    // call's result. Unity would instead raise it in the C# caller as an
                    // AndroidJavaException.
                    return "threw " + e.getCause();
                }
            }
        }
        throw new NoSuchMethodException(className + "." + methodName + "/" + args.length());
    }

    private static Object convert(Object value, Class<?> type) {
        if (Context.class.isAssignableFrom(type)) {
            return UnityPlayer.currentActivity; // a Context argument: Unity passes its Activity
        } else if (value == JSONObject.NULL) {
            return null;
        } else if (type == int.class || type == Integer.class) {
            return ((Number) value).intValue();
        } else if (type == long.class || type == Long.class) {
            return ((Number) value).longValue();
        } else if (type == double.class || type == Double.class) {
            return ((Number) value).doubleValue();
        } else if (type == float.class || type == Float.class) {
            return ((Number) value).floatValue();
        } else if (type == boolean.class || type == Boolean.class) {
            return value;
        }
        return value.toString();
    }

    // runs the main looper until the SDK's threads have had nothing to do for a while
    private void settle() throws Exception {
        int quiet = 0;
        for (int i = 0; i < 200 && quiet < 6; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Galnofen galnofen = Galnofen.getInstance();
            ThreadPoolExecutor executor = galnofen == null ? null : galnofen.getGalnofenServices().getThreadPoolExecutor();
            boolean busy = executor != null && (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty());
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // and the app's own threads, such as AppDriver's TrackerThread
                busy |= thread.isAlive() && thread.getClass().getClassLoader() == getClass().getClassLoader();
            }
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(50);
        }
        Application application = RuntimeEnvironment.getApplication();
        // the platform runs the services of the app that the app started (nothing answers other packages' services)
        for (Intent intent; (intent = shadowOf(application).getNextStartedService()) != null; ) {
            if (intent.getComponent() == null) {
                continue;
            }
            // As with intent lines, every started service gets a fresh instance, onCreate and
            // start id 1, even if an earlier start already created it.
            Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
                    .create().startCommand(0, 1);
        }
        for (Intent intent; (intent = shadowOf(application).getNextStartedActivity()) != null; ) {
            // Started activities are only printed, never launched as the platform would launch
            // them.
            System.out.println("  activity started: " + intent + " " + intent.getExtras());
        }
        // Alarms are only counted here. None ever fires, whereas the platform delivers each one at
        // its time.
        StringBuilder state = new StringBuilder("  alarms scheduled: ").append(
                shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        for (Notification notification : shadowOf((NotificationManager) application.getSystemService(
                Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            CharSequence text = notification.tickerText != null ? notification.tickerText
                    : notification.extras.getCharSequence(Notification.EXTRA_TEXT);
            state.append("; notification \"").append(text).append("\"");
        }
        if (!state.toString().equals(platformState)) {
            System.out.println(platformState = state.toString());
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logged < logs.size(); logged++) {
            ShadowLog.LogItem item = logs.get(logged);
            Matcher matcher = OBJECT_ID.matcher(item.msg);
            while ("Stub".equals(item.tag) && matcher.find()) {
                objectId = matcher.group(1);
            }
            if ("Stub".equals(item.tag) || System.getenv("ALL_LOGS") != null) {
                System.out.println("  " + item.msg + (item.throwable == null ? "" : " " + item.throwable));
            }
        }
    }
}
