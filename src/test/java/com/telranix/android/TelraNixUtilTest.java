package com.telranix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TelraNixUtilTest {

	@Test
	public void injectNativeParametersFillsOnlyTheEmptyFields() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("310260");
		String[] fields = new String[92];
		Arrays.fill(fields, "");
		fields[1] = "js";
		fields[29] = "MyPhone";
		String[] out = TelraNixUtil.injectNativeParameters(app, TextUtils.join(";", fields), false).split(";", -1);
		assertEquals("018", out[1]);
		assertEquals("MyPhone", out[29]);
		assertEquals(TelraNixUtil.javascriptEscape(Build.DISPLAY), out[31]);
		assertEquals(Locale.getDefault().getLanguage(), out[32]);
		assertEquals("310", out[86]);
		assertEquals("260", out[87]);
	}

	@Test
	public void javascriptEscapeKeepsFieldSeparatorsOutOfValues() {
		assertEquals("a-Z_9.@*+/%20%3B%E9%u20AC", TelraNixUtil.javascriptEscape("a-Z_9.@*+/ ;\u00e9\u20ac"));
	}

	@Test
	public void generateJscPayloadTimesOutWhereNoScriptRuns() throws Exception {
		assertNotNull(TelraNixUtil.class.getClassLoader().getResource("com/telranix/android/android.html"));
		try {
			TelraNixUtil.generateJscPayload(RuntimeEnvironment.getApplication());
			fail();
		} catch (TelraNixException e) {
			assertEquals("Timeout while collecting JSC payload", e.getMessage());
		}
	}
}
