package galnofen.android.appstate;

import galnofen.android.core.callback.GalnofenCallback;

public interface AppStateCallback extends GalnofenCallback {
	
	/**
	 * Call when conflict is detected
	 */
	void onAppStateConflict(String owner, AppStateConflict conflict);
	
	/**
	 * Call when backup is completed
	 */
	void onAppStateBackupComplete(String owner);
	
	/**
	 * Call when backup fails
	 */
	void onAppStateBackupFail(String owner, AppStateException e);
	
	/**
	 * Call when restore is completed.
	 */
	void onAppStateRestoreComplete(String owner);
	
	/**
	 * Call when restore fails
	 */
	void onAppStateRestoreFail(String owner, AppStateException e);
		
}
