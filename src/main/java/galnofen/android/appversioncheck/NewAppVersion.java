/*
 * Carries the details of an available app update (whether it is critical and a store link) and
 * opens that link on request. The constructor's context is used only to check that a non-web link
 * can be handled, while the context passed to gotoAppStore starts the activity.
 */
package galnofen.android.appversioncheck;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.Serializable;
import java.util.List;

import galnofen.android.util.Logger;

public class NewAppVersion implements Serializable {
    private static final Logger log = new Logger(NewAppVersion.class);
    private boolean isCriticalUpdate;
    private String appStoreUrl;
    private Context context;

    public NewAppVersion(boolean isCriticalUpdate, String appStoreUrl, Context context) {
        this.isCriticalUpdate = isCriticalUpdate;
        this.appStoreUrl = appStoreUrl;
        this.context = context;
    }

    public boolean isCriticalUpdate() {
        return isCriticalUpdate;
    }


    /**
     * Opens the link with an ACTION_VIEW intent. A link that fails isUrlValid, or any exception
     * thrown on the way (for example a null URL or no activity to start), is only logged at debug
     * level.
     */
    public void gotoAppStore(Context context) {
        try {
            if (this.isUrlValid(appStoreUrl)) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appStoreUrl));
                context.startActivity(browserIntent);
            } else {
                log.d("Fail to go App Store");
            }
        } catch (Exception e) {
            log.d(e);
        }
    }

    private boolean isUrlValid( String url) {
        boolean valid = true;
        if (!url.toLowerCase().startsWith("http")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.setData(Uri.parse(url));

            List<ResolveInfo> list =
                    context.getPackageManager().queryIntentActivities(intent, 0);

            if (list.size() < 1) {
                valid = false;
            }
        }
        return valid;
    }
}
