/*
 * Orders files by the integer timestamp field of the JSON text each contains, read via
 * AppDriverUtil.readFile.
 */
package net.jalnedor.appdriver.sdk.compress;

import java.io.File;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

final class TimestampComparator implements Comparator {
    private static int compareTimestamps(File file1, File file2) {
        JSONObject jsonObject1;
        JSONObject jsonObject2;
        int result = 0;
        try {
            // Only the bare file name is passed on, so the File's parent directory plays no part
            // in what is read.
            jsonObject1 = new JSONObject(AppDriverUtil.readFile(file1.getName()));
            jsonObject2 = new JSONObject(AppDriverUtil.readFile(file2.getName()));
            if (jsonObject1.getInt("timestamp") > jsonObject2.getInt("timestamp")) {
                result = 1;
            } else if (jsonObject1.getInt("timestamp") < jsonObject2.getInt("timestamp")) {
                result = -1;
            }
        } catch (JSONException e) {
        } catch (NullPointerException e) {
        }
        return result;
    }

    public final int compare(Object object1, Object object2) {
        return compareTimestamps((File) object1, (File) object2);
    }
}
