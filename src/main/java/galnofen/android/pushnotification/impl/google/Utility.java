/*
 * Throws at setup when push cannot work: checkDevice needs the push package installed, and
 * checkManifest needs the app's own C2D_MESSAGE permission plus, for both the registration and the
 * receive action, a receiver in the app's package guarded by the push SEND permission.
 */
package galnofen.android.pushnotification.impl.google;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;

import java.util.List;

import galnofen.android.pushnotification.google.Service;

/**
 * Checks that the device has the platform's push service and that the manifest declares what push needs.
 */
public class Utility {
    public static final String PERMISSION_SEND = "com.google.android.c2dm.permission.SEND";

    public static void checkDevice(Context context) {
        try {
            context.getPackageManager().getPackageInfo(Service.PUSH_PACKAGE, 0);
        } catch (NameNotFoundException e) {
            throw new UnsupportedOperationException("Device does not have package " + Service.PUSH_PACKAGE);
        }
    }

    public static void checkManifest(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // The name is built from the package name, e.g. com.example.game gives
        // com.example.game.permission.C2D_MESSAGE.
        String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
        try {
            packageManager.getPermissionInfo(permission, 0);
        } catch (NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
        for (String action : new String[] { Service.ACTION_REGISTRATION, Service.ACTION_RECEIVE }) {
            List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(
                    new Intent(action).setPackage(context.getPackageName()), 0);
            // Only the first receiver found for the action is checked for the SEND permission; an
            // empty result fails as well.
            if (receivers.isEmpty() || !PERMISSION_SEND.equals(receivers.get(0).activityInfo.permission)) {
                throw new IllegalStateException("No receiver for " + action + " protected by " + PERMISSION_SEND);
            }
        }
    }
}
