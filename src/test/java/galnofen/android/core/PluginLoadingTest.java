/*
 * Tests how plugins named in the backend's envars are loaded. In the first test the envars name
 * four plugins. Only sample and lazy end up loaded, sample alone reports a version, and sample
 * receives init, start and the install referrer in that order. The next init request then lists
 * lazy in its header. In the second test a referrer that arrives before the init answer waits
 * until the plugins that answer names have loaded, and is then delivered.
 */
package galnofen.android.core;

import android.content.Intent;

import java.util.concurrent.Callable;

import galnofen.android.Galnofen;
import galnofen.android.TestSdk;
import galnofen.android.core.plugin.PluginManager;
import galnofen.android.plugins.SamplePlugin;
import galnofen.android.unity.Activity;
import galnofen.backend.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PluginLoadingTest {
    private Backend backend;

    @After
    public void tearDown() {
        Galnofen.reset();
        backend.stop();
    }

    @Test
    public void pluginsNamedInTheBackendEnvarsLoadAndBrokenOnesAreLeftOut() throws Exception {
        // Each key names a plugin. Only size is set for sample here, so color reaches the plugin's
        // envars from somewhere other than these.
        JSONObject envars = new JSONObject().put("sample", new JSONObject().put("size", 2))
                .put("broken", new JSONObject()).put("missing", new JSONObject()).put("lazy", new JSONObject());
        backend = TestSdk.start(new JSONObject().put("envars", envars));
        final PluginManager plugins = Galnofen.getInstance().getPluginManager();
        // Plugins load asynchronously after the init answer, so the test waits for the one
        // SamplePlugin.
        TestSdk.await(new Callable<Boolean>() {
            public Boolean call() {
                return plugins.getPlugins(SamplePlugin.class).size() == 1;
            }
        });
        SamplePlugin sample = plugins.getPlugins(SamplePlugin.class).get(0);
        assertEquals("red", sample.getEnvars().getString("color"));
        assertEquals(2, sample.getEnvars().getInt("size"));
        assertNull(plugins.getPlugin("broken"));
        assertNull(plugins.getPlugin("missing"));
        // Only sample appears in the versions, although lazy is loaded, as the next line shows.
        assertEquals("{\"sample\":\"1.0\"}", plugins.getPluginVersions().toString());
        assertNotNull(plugins.getPlugin("lazy"));

        // Building the activity brings the start call, which lands between init and the referrer.
        Robolectric.buildActivity(Activity.class).setup();
        new InstallReferrerReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ad"));
        assertEquals("[init, start, install utm_source=ad]", sample.calls.toString());

        // The request count before the call marks the index of the new request.
        final int sent = backend.getRequests().size();
        Galnofen.executeApi("init", new JSONObject());
        TestSdk.await(new Callable<Boolean>() {
            public Boolean call() {
                return backend.getRequests().size() > sent;
            }
        });
        // The new request's header lists the lazy plugin under plugins.
        assertTrue(backend.getRequests().get(sent).getJSONObject("header").getJSONObject("plugins").has("lazy"));
    }

    @Test
    public void onAFreshInstallTheReferrerWaitsForThePluginsTheInitAnswerLoads() throws Exception {
        // The backend is created but not started, so the init request cannot be answered before
        // the referrer arrives.
        backend = new Backend(0, new JSONObject().put("envars", new JSONObject().put("sample", new JSONObject())));
        Galnofen.init(RuntimeEnvironment.getApplication(), new JSONObject()
                .put("apiUrls", new JSONObject().put("_", new JSONArray().put(backend.getUrl()))));
        // The referrer arrives while no plugin is loaded.
        new InstallReferrerReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ad"));
        // Starting the backend lets the init answer arrive, which loads sample.
        backend.start();
        final PluginManager plugins = Galnofen.getInstance().getPluginManager();
        TestSdk.await(new Callable<Boolean>() {
            public Boolean call() {
                return plugins.getPlugins(SamplePlugin.class).size() == 1;
            }
        });
        // No activity was built, so there is no start call; the referrer still follows init.
        assertEquals("[init, install utm_source=ad]", plugins.getPlugins(SamplePlugin.class).get(0).calls.toString());
    }
}
