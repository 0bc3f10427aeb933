/*
 * Forwards "setStyle" calls that come from a web view to the WebViewCallback registered on the
 * system channel, passing the web view id, the method name and the parsed invocation. Push, server
 * and event invocations of this method do nothing.
 */
package galnofen.android.plugins.webview;

import galnofen.android.core.GalnofenServices;
import galnofen.android.core.method.MethodHandler;
import galnofen.android.plugins.WebviewPlugin;

import org.json.JSONObject;

public class SetStyleMethodHandler implements MethodHandler {

  private GalnofenServices galnofenServices;

  public SetStyleMethodHandler(GalnofenServices services) {
    this.galnofenServices = services;
  }

  @Override public String getMethod() {
    return "setStyle";
  }

  @Override public void handlePushInvoke(JSONObject parsedMethodInvoke) {

  }

  @Override public void handleServerInvoke(JSONObject parsedMethodInvoke) {

  }

  @Override public void handleEventInvoke(String eventName, JSONObject parsedMethodInvoke) {

  }

  /**
   * Passing getMethod() lets the shared callback tell this call apart from other web view methods.
   */
  @Override public void handleWebInvoke(JSONObject parsedMethodInvoke, String webviewId) {
    ((WebviewPlugin.WebViewCallback) galnofenServices.getCallbackCenter()
        .getCallbackOnSystemChannel(WebviewPlugin.WebViewCallback.class)).onMethod(webviewId, getMethod(),
        parsedMethodInvoke);
  }

}
