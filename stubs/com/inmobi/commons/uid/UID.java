// Stand-in for InMobi Commons' UID helper: the uid map is {"O1": SHA-1 of ANDROID_ID + key}, or null without an id.
package com.inmobi.commons.uid;

import android.content.Context;
import android.provider.Settings;

import com.inmobi.commons.internal.InternalSDKUtil;

import java.security.MessageDigest;

public class UID {
    public static final UID commons = new UID();

    public String getUidMap(Object idMask, Object extra, int mode, String key) {
        android.util.Log.d("Stub", "UID.getUidMap " + key);
        Context context = InternalSDKUtil.getContext();
        String id = context == null ? null : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null) return null;
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest((id + key).getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return "{\"O1\":\"" + hex + "\"}";
        } catch (Exception e) {
            return null;
        }
    }
}
