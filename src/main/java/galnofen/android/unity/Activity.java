/*
 * Starts the Unity player as the launcher activity and forwards each lifecycle call to Galnofen's
 * lifecycle handler. Starting calls are forwarded after the superclass runs and stopping calls
 * before it, so plugins always see the activity in a started state.
 */
package galnofen.android.unity;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

import galnofen.android.Galnofen;
import galnofen.android.core.ActivityLifecycleHandler;

/**
 * The launcher: boots Galnofen and hands every lifecycle call to the loaded plugins.
 */
public class Activity extends UnityPlayerActivity {
    /**
     * Looked up on each call rather than kept in a field.
     */
    private ActivityLifecycleHandler lifecycle() {
        return Galnofen.getInstance().getGalnofenServices().getActivityLifecycleHandler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // plugins are loaded before the player starts, so they see the launch intent
        Galnofen.init(this);
        super.onCreate(savedInstanceState);
        lifecycle().onCreate(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycle().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycle().onResume(this);
    }

    @Override
    protected void onPause() {
        lifecycle().onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycle().onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycle().onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after the superclass, so plugins see the result once the player has had it.
        lifecycle().onActivityResult(this, requestCode, resultCode, data);
    }
}
