/*
 * Returns true only when a fixed installed package's first signature has a hashCode equal to a
 * hard-coded value. A missing package, missing signatures or any other exception prints the stack
 * trace and returns false.
 */
package galnofen.android.iap.samsung.impl.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class IAPUtils {

	public static boolean isValidIAPPackage(Context context) {
		boolean isValidIAPApp = true;

		try {
			PackageInfo packageinfo = context.getPackageManager()
					.getPackageInfo("com.sec.android.iap",
							PackageManager.GET_SIGNATURES);
			if (packageinfo.signatures[0].hashCode() != 2055122763) {
				isValidIAPApp = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			isValidIAPApp = false;
		}

		return isValidIAPApp;
	}
}
