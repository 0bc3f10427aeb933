/*
 * Exposes static entry points that Unity calls on Android and returns results to Unity as JSON
 * strings. Synchronous queries hand back values from Galnofen directly. API calls are passed on to
 * Galnofen, and their results come back later through handlers registered here, which push "api"
 * messages built by UnityMessageFactory. The nested TextMessage class reads text from message
 * objects that ObjectManager retained earlier under an id.
 */
package galnofen.unity.androidbridge.core;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import galnofen.android.Galnofen;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.handlers.BasicApiHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GalnofenBridge {
	public static final String GalnofenGameObject = "GalnofenGameObject";
	public static final String HandleMessageMethod = "HandleMessage";

	/**
	 * Every outgoing message funnels through here and is delivered by UnitySendMessage to the
	 * HandleMessage method of the game object named GalnofenGameObject.
	 */
	public static void sendMessageToUnity(String msg) {
		UnityPlayer.UnitySendMessage(GalnofenGameObject, HandleMessageMethod, msg);
		Log.d("Unity Android Bridge", "UnityMessage Sent to Unity:" + msg);
	}

	public static void sendMessageToUnity(JSONObject msg) {
		sendMessageToUnity(msg.toString());
	}

	public static String getDeviceId() {
		return Galnofen.getDeviceId().getJson().toString();
	}

	public static boolean isReady() {
		return Galnofen.isReady();
	}

	public static String getCargo() {
		return Galnofen.getCargo().toString();
	}

	/**
	 * params must be a JSON object string. If parsing fails, the stack trace is printed and the
	 * API is not executed, and Unity receives no message about it.
	 */
	public static void executeApi(String method, String params) {
		try {
			JSONObject paramsJson = new JSONObject(params);
			Galnofen.executeApi(method, paramsJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each call registers a new handler for apiMethod. Both outcomes reach Unity as "api" messages
	 * whose "method" field is "handleResponse" or "handleFailure". Only failures carry the
	 * exception messages.
	 */
	public static void registerApiHanlder(final String apiMethod) {
		Galnofen.registerApiHandler(new BasicApiHandler() {
			@Override
			public String getApiMethod() {
				return apiMethod;
			}

			public void handleResponse(Api api, ApiPayload apiPayload) {
				sendMessageToUnity(UnityMessageFactory.createApiMessage(getApiMethod(), "handleResponse", apiPayload.getPayload(), null));
			}

			public void handleFailure(Api api, ApiPayload apiPayload) {
				sendMessageToUnity(UnityMessageFactory.createApiMessage(getApiMethod(), "handleFailure", apiPayload.getPayload(), api.getExceptions()));
			}
		});
	}
	
	public static class TextMessage {
		/**
		 * Returns null when objectId was never retained, has been released, or names an object
		 * that is not a text message. Otherwise it returns the message text, or defaultString as
		 * that class decides.
		 */
		public static String getText(String objectId, String defaultString){
			Object obj = ObjectManager.getInstance().getObject(objectId);
			if (obj != null && obj instanceof galnofen.android.message.TextMessage){
				return ((galnofen.android.message.TextMessage)obj).getText(defaultString);
			}else{
				return null;
			}
		}
	}
}
