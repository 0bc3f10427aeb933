/*
 * Static entry points that let Unity load and query takeovers through the Takeovers library, plus
 * a process-wide flag for the built-in UI.
 */
package galnofen.unity.androidbridge.takeover;

import com.unity3d.player.UnityPlayer;

import galnofen.android.takeover.Takeovers;

import org.json.JSONException;
import org.json.JSONObject;

public class TakeoversBridge {

    /**
     * Shared by all callers in the process; it starts true until setShowBuiltinUI changes it.
     */
    private static boolean showBuiltinUI = true;
	
    public static boolean isShowBuiltinUI() {
		return showBuiltinUI;
	}

	public static void setShowBuiltinUI(boolean showBuiltinUI) {
		TakeoversBridge.showBuiltinUI = showBuiltinUI;
	}

	public static void loadTakeover(String name, String feature, String cargo) {
        try {
            // If the cargo JSON is malformed, the error is only logged and no takeover is loaded.
            JSONObject cargoJson = new JSONObject(cargo);
            Takeovers.loadTakeover(name, feature, cargoJson, UnityPlayer.currentActivity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static boolean hasTakeover(String event) {
        return Takeovers.hasTakeover(event);
    }

}
