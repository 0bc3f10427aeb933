// Stand-in for the Unity engine's player: keeps the current Activity and logs the messages sent to the game.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Stub", "UnityPlayer.UnitySendMessage " + gameObject + "." + method + " " + message);
    }
}
