/*
 * Robolectric tests of AppStateBridge, the static API Unity calls for per-owner name/value state,
 * each call returning a JSON result string. Each test calls start to run a Backend that already
 * holds state for the owner "shared", initialise the SDK with small limits and register
 * AppStateCallbackProxy. Synchronous results are read with value, while asynchronous outcomes are
 * found by await, which scans the Stub log tag for Unity messages. The db helper lets tests read
 * the journal and appstate tables directly, and tearDown resets the SDK, closes the helper and
 * stops the backend.
 */
package galnofen.unity.androidbridge.appstate;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import galnofen.android.Galnofen;
import galnofen.android.appstate.impl.AppStateSQLiteOpenHelper;
import galnofen.android.core.api.ApiHandler;
import galnofen.android.core.api.ApiHandlerRegistry;
import galnofen.android.core.services.AESEncryptor;
import galnofen.android.plugins.AppstatePlugin;
import galnofen.backend.Backend;
import galnofen.unity.androidbridge.core.GalnofenCallbackCenterBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStateBridgeTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private Backend backend;
	private AppStateSQLiteOpenHelper db;
	/**
	 * Index of the first Stub log entry await has not yet examined; it persists across await
	 * calls, so each message is consumed at most once.
	 */
	private int next;

	// the backend holds "shared" from another device; the game registers its callback as Unity does
	private void start(String api) throws Exception {
		// The deviceName, lastModified and level values here are what the conflict tests later
		// expect to read back.
		JSONObject held = new JSONObject("{shared:{data:{level:'7'},deviceName:'other',lastModified:1400000000000}}");
		// The api argument lets a test override backend answers per method, as
		// restoreWithoutDataAppliesPendingDeletes does for getAppState.
		backend = new Backend(0, new JSONObject().put("envars", new JSONObject()).put("appState", held).put("api", new JSONObject(api))).start();
		Galnofen.init(app, new JSONObject().put("apiKey", "k")
				.put("apiUrls", new JSONObject().put("_", new JSONArray().put(backend.getUrl())))
				.put("envars", new JSONObject("{appstate:{limits:{rowCount:3,nameSize:8,valueSize:10}}}")));
		// Polls up to 250 times at 20 ms, about 5 seconds, for authorization; the loop simply ends
		// if authorization never arrives.
		for (int i = 0; i < 250 && !Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized(); i++)
			Thread.sleep(20);
		// The JSON uses single quotes and unquoted keys, which org.json's parser accepts.
		GalnofenCallbackCenterBridge.addCallback("{interfaces:[{androidProxyClass:'" + AppStateCallbackProxy.class.getName()
				+ "',unityHandlerClass:'H'}],events:[]}");
	}

	@After
	public void tearDown() {
		Galnofen.reset();
		// Both are null-checked because a test may never open the helper or, like
		// everyCallBeforeGalnofenIsReadyIsAnException, never call start.
		if (db != null)
			db.close();
		if (backend != null)
			backend.stop();
	}

	// the params of the next Unity message with that method
	private JSONObject await(String method) throws Exception {
		// Each round idles the main looper so posted Unity sends get logged, then scans only the
		// new Stub entries; a message with another method is passed over for good and is not kept
		// for a later await.
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Stub");
			for (; next < logs.size(); next++) {
				String msg = logs.get(next).msg;
				// The JSON is parsed from the first brace on; an entry without a brace makes
				// indexOf return -1 and substring throw.
				JSONObject json = new JSONObject(msg.substring(msg.indexOf('{')));
				if (json.getString("method").equals(method)) {
					// return skips the loop's own increment, so next is advanced here to move past
					// the matched entry.
					next++;
					return json.getJSONObject("params");
				}
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no " + method);
	}

	private static String value(String result) throws Exception {
		// optString with a null default returns null when the result has no value key, which is
		// how get reports a name that is not set.
		return new JSONObject(result).optString("value", null);
	}

	private AppStateSQLiteOpenHelper db() {
		// Opened lazily, once per test, with an AESEncryptor on "k", the key that the stored
		// journal values are checked against.
		return db == null ? db = new AppStateSQLiteOpenHelper(app, new AESEncryptor("k")) : db;
	}

	@Test
	public void setGetUnsetSaveForTwoOwners() throws Exception {
		start("{}");
		AppStateBridge.set("hero", "coins", "120");
		AppStateBridge.set("hero", "food", "pie");
		AppStateBridge.set("pet", "coins", "5");
		AppStateBridge.unset("hero", "food");
		assertEquals("120", value(AppStateBridge.get("hero", "coins")));
		assertEquals("5", value(AppStateBridge.get("pet", "coins")));
		assertEquals(null, value(AppStateBridge.get("hero", "food")));
		assertEquals("false", value(AppStateBridge.containsName("hero", "food")));
		assertEquals("[\"coins\"]", value(AppStateBridge.getNames("hero")));
		assertEquals(0, db().getJournals("hero").length());

		AppStateBridge.save("hero");
		assertEquals("{\"coins\":\"120\",\"food\":null}", db().getJournals("hero").toString());
		assertEquals(0, db().getJournals("pet").length());
		// Reads the raw column to show that the journal stores the value encrypted, matching
		// AESEncryptor("k").encrypt of the same string.
		Cursor c = db().getReadableDatabase().rawQuery("SELECT value FROM journal WHERE name='coins'", null);
		assertTrue(c.moveToFirst());
		assertEquals(new AESEncryptor("k").encrypt("120"), c.getString(0));
		c.close();
	}

	@Test
	public void limitsComeBackAsExceptionMessages() throws Exception {
		start("{}");
		assertTrue(value(AppStateBridge.set("hero", "longerName", "1")).endsWith("size of name cannot be longer than 8"));
		assertTrue(value(AppStateBridge.set("hero", "n", "elevenchars")).endsWith("size of value cannot be longer than 10"));
		AppStateBridge.set("hero", "a", "1");
		AppStateBridge.set("hero", "b", "1");
		AppStateBridge.set("hero", "c", "1");
		// A fourth distinct name goes past the row count of 3.
		assertTrue(value(AppStateBridge.set("hero", "d", "1")).endsWith("appstate record has reach the limit 3"));
		// Overwriting an existing name adds no row, so it still succeeds at the limit and returns
		// a plain void result.
		assertEquals("{\"type\":\"void\",\"shouldThrowException\":false}", AppStateBridge.set("hero", "a", "2"));
	}

	@Test
	public void backupMovesTheJournalToAppstateAndAStaleChecksumFails() throws Exception {
		start("{}");
		AppStateBridge.set("hero", "coins", "120");
		AppStateBridge.save("hero");
		AppStateBridge.backup("hero");
		assertEquals("hero", await("onAppStateBackupComplete").getString("owner"));
		assertEquals(0, db().getJournals("hero").length());
		assertEquals("{\"coins\":\"120\"}", db().getAppState("hero").toString());

		AppStateBridge.set("shared", "level", "1");
		AppStateBridge.save("shared");
		AppStateBridge.backup("shared");
		assertEquals("Backup Fail", await("onAppStateBackupFail").getString("exception"));
		assertEquals("{\"level\":\"1\"}", db().getJournals("shared").toString());
	}

	@Test
	public void restoreConflictTakesTheBackendValues() throws Exception {
		start("{}");
		AppStateBridge.set("shared", "level", "1");
		AppStateBridge.set("shared", "mine", "1");
		AppStateBridge.save("shared");
		AppStateBridge.restore("shared");
		JSONObject conflict = await("onAppStateConflict").getJSONObject("appStateConflict");
		assertEquals("other", conflict.getString("deviceName"));
		assertTrue(conflict.getBoolean("hasData"));
		assertEquals(1400000000000L, conflict.getLong("lastModified"));
		assertEquals("{\"level\":\"7\"}", conflict.getJSONObject("data").toString());

		AppStateBridge.AppStateConflict.restore(conflict.getString("objectId"));
		assertEquals("shared", await("onAppStateRestoreComplete").getString("owner"));
		assertEquals("7", value(AppStateBridge.get("shared", "level")));
		assertEquals("[\"level\"]", value(AppStateBridge.getNames("shared")));
		assertEquals(0, db().getJournals("shared").length());
	}

	@Test
	public void restoreConflictReplaceSendsTheLocalValues() throws Exception {
		start("{}");
		AppStateBridge.set("shared", "level", "1");
		AppStateBridge.save("shared");
		AppStateBridge.restore("shared");
		AppStateBridge.AppStateConflict.replace(await("onAppStateConflict").getJSONObject("appStateConflict").getString("objectId"));
		assertEquals("shared", await("onAppStateRestoreComplete").getString("owner"));
		assertEquals("{\"level\":\"1\"}", db().getAppState("shared").toString());

		AppStateBridge.restore("shared");
		assertEquals("{\"level\":\"1\"}", await("onAppStateConflict").getJSONObject("appStateConflict").getJSONObject("data").toString());
	}

	@Test
	public void restoreWithNothingOnTheBackendFails() throws Exception {
		start("{}");
		AppStateBridge.restore("nobody");
		assertTrue(await("onAppStateRestoreFail").getString("exception").endsWith("AppState not found"));
	}

	@Test
	public void everyCallBeforeGalnofenIsReadyIsAnException() throws Exception {
		// start is not called, so the SDK is not initialised; each of the eight calls must report
		// ApplicationNotAuthorizedException in its result instead of throwing.
		String[] results = { AppStateBridge.get("o", "n"), AppStateBridge.set("o", "n", "v"), AppStateBridge.unset("o", "n"),
				AppStateBridge.containsName("o", "n"), AppStateBridge.getNames("o"), AppStateBridge.save("o"),
				AppStateBridge.backup("o"), AppStateBridge.restore("o") };
		for (String result : results) {
			assertTrue(result, new JSONObject(result).getBoolean("shouldThrowException"));
			assertTrue(result, value(result).contains("ApplicationNotAuthorizedException"));
		}
	}

	// the mended slip: a pending delete applied without a conflict was stored as the string "null"
	@Test
	public void restoreWithoutDataAppliesPendingDeletes() throws Exception {
		// The backend answers getAppState with empty params, so the restore finds no data and
		// raises no conflict. The pending unset of food is then applied, leaving hero with no
		// value and no appstate row.
		start("{getAppState:{params:{}}}");
		AppStateBridge.set("hero", "food", "pie");
		AppStateBridge.save("hero");
		AppStateBridge.backup("hero");
		await("onAppStateBackupComplete");
		AppStateBridge.unset("hero", "food");
		AppStateBridge.save("hero");
		AppStateBridge.restore("hero");
		await("onAppStateRestoreComplete");
		assertEquals(null, value(AppStateBridge.get("hero", "food")));
		assertEquals(0, db().getAppState("hero").length());
	}

	// the mended slip: a backup whose send failed stayed queued and blocked every later one
	@Test
	public void aFailedSendLeavesTheBackupQueue() throws Exception {
		start("{}");
		ApiHandlerRegistry registry = Galnofen.getInstance().getGalnofenServices().getApiHandlerRegistry();
		// Takes the setAppState handler out of the registry's private handlers map by reflection,
		// so the hero backup has no handler to send with.
		Field field = ApiHandlerRegistry.class.getDeclaredField("handlers");
		field.setAccessible(true);
		ApiHandler setAppState = ((Map<String, ApiHandler>) field.get(registry)).remove("setAppState");
		AppStateBridge.backup("hero");
		assertTrue(await("onAppStateBackupFail").getString("exception").contains("no api handler"));

		// With the handler back, the backup for pet must complete, and no completion for hero may
		// appear in the log.
		registry.registerApiHandler(setAppState);
		AppStateBridge.backup("pet");
		assertEquals("pet", await("onAppStateBackupComplete").getString("owner"));
		assertFalse(ShadowLog.getLogsForTag("Stub").toString().contains("\"owner\":\"hero\"}"));
	}

	// the mended slip: a backup whose journals could not be read stayed queued and blocked every later one
	@Test
	public void aBackupWithoutOwnerLeavesTheBackupQueue() throws Exception {
		start("{}");
		// A null owner fails at once in the result, and a later backup for another owner must
		// still go through.
		assertTrue(new JSONObject(AppStateBridge.backup(null)).getBoolean("shouldThrowException"));
		AppStateBridge.backup("hero");
		assertEquals("hero", await("onAppStateBackupComplete").getString("owner"));
	}

	// the mended slip: a read that waited too long for the write lock failed unlocking the read lock it had let go
	@Test
	public void aReadBehindAnotherReaderTimesOut() throws Exception {
		start("{}");
		Field field = AppstatePlugin.class.getDeclaredField("rwlock");
		field.setAccessible(true);
		// Takes the plugin's read lock on a thread that ends without releasing it, so the lock
		// stays held and get reports a timeout when it cannot lock for writing.
		Thread reader = new Thread(((ReentrantReadWriteLock) field.get(Galnofen.getInstance().getPluginManager().getPlugin("appstate"))).readLock()::lock);
		reader.start();
		reader.join();
		assertTrue(value(AppStateBridge.get("hero", "coins")).contains("TimeoutException: Unable to lock for writing"));
	}

	// the mended slip: resolving one owner's conflict dropped the unsaved values of every owner
	@Test
	public void aRestoreKeepsTheOtherOwnersUnsavedValues() throws Exception {
		start("{}");
		// hero's unsaved value must survive resolving the conflict of a different owner, shared.
		AppStateBridge.set("hero", "coins", "150");
		AppStateBridge.restore("shared");
		AppStateBridge.AppStateConflict.restore(await("onAppStateConflict").getJSONObject("appStateConflict").getString("objectId"));
		await("onAppStateRestoreComplete");
		assertEquals("150", value(AppStateBridge.get("hero", "coins")));
	}
}
