/*
 * Handles the "dismiss" method. A web view invocation is forwarded with its web view id and params
 * to the WebviewPlugin.WebViewCallback registered on the callback center's system channel, while
 * push, server and event invocations do nothing.
 */
package galnofen.android.plugins.webview;

import galnofen.android.core.GalnofenServices;
import galnofen.android.core.method.MethodHandler;
import galnofen.android.plugins.WebviewPlugin;

import org.json.JSONObject;

public class DismissMethodHandler implements MethodHandler {
	/**
	 * Set once by the constructor and used only to reach the callback center.
	 */
	private GalnofenServices galnofenServices = null;
	
	public DismissMethodHandler(GalnofenServices galnofenServices) {
		this.galnofenServices = galnofenServices;
	}
	
	@Override
	public String getMethod() {
		return "dismiss";
	}

	/**
	 * The callback is looked up on each invocation and cast to WebViewCallback.
	 */
	@Override
	public void handleWebInvoke(JSONObject params, String webviewId) {
		((WebviewPlugin.WebViewCallback)galnofenServices.getCallbackCenter().getCallbackOnSystemChannel(WebviewPlugin.WebViewCallback.class)).onMethod(webviewId, this.getMethod(), params);
	}

	@Override
	public void handlePushInvoke(JSONObject params) {
		// do nothing
	}

	@Override
	public void handleServerInvoke(JSONObject params) {
		// do nothing
	}

	@Override
	public void handleEventInvoke(String eventName, JSONObject params) {
		// do nothing
	}
}
