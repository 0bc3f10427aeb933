/*
 * Tests for TelraNixUtil. injectNativeParameters fills a semicolon-separated field list with
 * device, locale and telephony values. javascriptEscape encodes a value so it can sit in that
 * list. generateJscPayload loads a bundled HTML page into a WebView and blocks until the page
 * answers through a JavaScript interface registered as "TelraNix". The stock WebView shadow runs
 * no script, so one payload test expects the timeout. The PageWebView shadow stands in for the
 * page by calling the bridge itself, so the other test expects the answer.
 */
package com.telranix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.FutureTask;

import galnofen.android.TestSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class TelraNixUtilTest {

	@Test
	public void injectNativeParametersFillsOnlyTheEmptyFields() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("310260");
		// 92 empty fields joined with ";". Splitting the result with limit -1 keeps trailing empty
		// strings, so indexes stay aligned with the input.
		String[] fields = new String[92];
		Arrays.fill(fields, "");
		fields[1] = "js";
		fields[29] = "MyPhone";
		String[] out = TelraNixUtil.injectNativeParameters(app, TextUtils.join(";", fields), false).split(";", -1);
		assertEquals("018", out[1]);
		// A field that already holds a value, here 29, comes back unchanged.
		assertEquals("MyPhone", out[29]);
		// Build.DISPLAY goes through the same escaping, so the expected value is the escaped form,
		// not the raw string.
		assertEquals(TelraNixUtil.javascriptEscape(Build.DISPLAY), out[31]);
		assertEquals(Locale.getDefault().getLanguage(), out[32]);
		// The operator string "310260" is split into its first three digits, field 86, and the
		// rest, field 87.
		assertEquals("310", out[86]);
		assertEquals("260", out[87]);
	}

	@Test
	public void javascriptEscapeKeepsFieldSeparatorsOutOfValues() {
		// Letters, digits and -_.@*+/ pass through unchanged. Space and ";" become %20 and %3B, so
		// a value cannot break the field list. é becomes %E9, and € (above 0xFF) becomes %u20AC.
		assertEquals("a-Z_9.@*+/%20%3B%E9%u20AC", TelraNixUtil.javascriptEscape("a-Z_9.@*+/ ;\u00e9\u20ac"));
	}

	@Test
	public void generateJscPayloadTimesOutWhereNoScriptRuns() throws Exception {
		// Checking that the page is on the classpath first means the timeout below cannot come
		// from a missing page.
		assertNotNull(TelraNixUtil.class.getClassLoader().getResource("com/telranix/android/android.html"));
		try {
			TelraNixUtil.generateJscPayload(RuntimeEnvironment.getApplication());
			// fail() catches a normal return; only the timeout exception is accepted.
			fail();
		} catch (TelraNixException e) {
			assertEquals("Timeout while collecting JSC payload", e.getMessage());
		}
	}

	// the page as a WebView runs it: on the WebView's own thread, once that thread's looper is free
	@Implements(WebView.class)
	public static class PageWebView extends ShadowWebView {
		@Implementation
		protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
			// The object the util registered under "TelraNix" is the one the page script would
			// call.
			final TelraNixJavascriptInterface bridge = (TelraNixJavascriptInterface) getJavascriptInterface("TelraNix");
			// A Handler built with no looper binds to the current thread's looper, so the bridge
			// call runs only once that looper is idled, after loadDataWithBaseURL has returned.
			new Handler().post(() -> bridge.call("jsc;018"));
		}
	}

	@Test
	@Config(shadows = PageWebView.class)
	public void generateJscPayloadRunsThePageOnTheMainThreadWhileItsCallerWaits() throws Exception {
		// The call runs on its own thread because generateJscPayload blocks. On the test thread it
		// would hold up the main looper that must run the posted bridge call.
		FutureTask<String> call = new FutureTask<String>(() -> TelraNixUtil.generateJscPayload(RuntimeEnvironment.getApplication()));
		new Thread(call).start();
		// await idles the main looper between checks, which lets the posted bridge call run and
		// release the waiting caller.
		TestSdk.await(call::isDone);
		assertEquals("jsc;018", call.get());
	}
}
