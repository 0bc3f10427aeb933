package galnofen.android.appstate.impl;

import galnofen.android.core.callback.GalnofenCallback;

// The appstate plugin's own state: restore in progress, and the queue of owners waiting for a backup.
public interface AppStateStatusCallback extends GalnofenCallback {

	void onRestoreStart();

	void onRestoreFinish();

	void handleNextBackup();
}
