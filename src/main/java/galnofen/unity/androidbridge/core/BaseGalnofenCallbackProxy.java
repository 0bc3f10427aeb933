/*
 * Abstract GalnofenCallback base that keeps the object group id and handler class given at
 * construction, logs them, and offers them to subclasses through protected getters.
 */
package galnofen.unity.androidbridge.core;

import android.util.Log;

import galnofen.android.core.callback.GalnofenCallback;

public abstract class BaseGalnofenCallbackProxy implements GalnofenCallback {
	private String objectGroupId;
	private String handlerClass;

	protected BaseGalnofenCallbackProxy(String objectGroupId, String handlerClass) {

		this.objectGroupId = objectGroupId;
		this.handlerClass = handlerClass;
		// Logging the subclass's simple name tells proxy types apart.
		Log.d("UnityAndroidBridge", String.format("%s created, objectGroupId = %s, handlerClass = %s ", this.getClass().getSimpleName(), objectGroupId, handlerClass));
	}

	protected String getObjectGroupId() {
		return objectGroupId;
	}

	protected String getHandlerClass() {
		return handlerClass;
	}
}
