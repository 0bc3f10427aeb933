package net.jalnedor.appdriver.sdk;

import android.app.Activity;
import android.content.Context;

/**
 * The AppDriver screens to start
 */
public final class AppDriverFactory {
	public static Class<? extends Activity> getPromotionClass(Context context) {
		return AppDriverPromotionActivity.class;
	}
}
