/*
 * Lets Unity open the app store for a new version it was told about, looking the NewAppVersion up
 * by the objectId that AppVersionCheckCallbackProxy registered.
 */
package galnofen.unity.androidbridge.appversioncheck;

import com.unity3d.player.UnityPlayer;

import galnofen.unity.androidbridge.core.ObjectManager;

public class AppVersionCheckBridge {
	
	public static class NewAppVersion {
		public static void gotoAppStore(String objectId) {
			// An unknown id or an object of another type is ignored, with no report back.
			Object obj = ObjectManager.getInstance().getObject(objectId);
			if(obj != null && obj instanceof galnofen.android.appversioncheck.NewAppVersion) {
				((galnofen.android.appversioncheck.NewAppVersion)obj).gotoAppStore(UnityPlayer.currentActivity);
			}
		}
	}
}
