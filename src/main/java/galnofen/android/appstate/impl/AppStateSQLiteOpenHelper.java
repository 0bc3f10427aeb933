/*
 * Keeps each owner's app state in two SQLite tables so that local edits can be recorded, read and
 * reconciled with a server. save records edits in journal, and getJournals turns them into
 * name/value params. After a backup, removeJournalAndApplyAppState moves the given rows into
 * appstate, while replaceAppState overwrites both tables for the owner. Values are stored exactly
 * as callers pass them; getAppState decrypts them with the Encryptor. Every multi-row change goes
 * through write as one transaction. The two checksums compare the synced state with the state
 * after local edits are applied.
 */
package galnofen.android.appstate.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import galnofen.android.core.services.Encryptor;
import galnofen.android.util.JsonHelper;
import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encrypted app state: table appstate holds the state last synced with the server,
 * table journal the local changes not yet backed up (a NULL value is a pending delete).
 */
public class AppStateSQLiteOpenHelper extends SQLiteOpenHelper {

	private static final Logger log = new Logger(AppStateSQLiteOpenHelper.class);
	private static final String DB_NAME = "galnofen_appstate.db";
	private static final int DB_VERSION = 1;
	/**
	 * INSERT OR REPLACE on the (owner, name) key keeps one row per name, so a later edit,
	 * including a pending delete, overwrites an earlier one; the same holds for appstate.
	 */
	private static final String INSERT_JOURNAL = "INSERT OR REPLACE INTO journal (name, value, owner) VALUES (?, ?, ?)";
	private static final String INSERT_APPSTATE = "INSERT OR REPLACE INTO appstate (owner, name, value) VALUES (?, ?, ?)";

	private final Encryptor encryptor;

	public AppStateSQLiteOpenHelper(Context context, Encryptor encryptor) {
		super(context, DB_NAME, null, DB_VERSION);
		this.encryptor = encryptor;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE appstate (owner TEXT NOT NULL, name TEXT NOT NULL, value TEXT, PRIMARY KEY (owner, name))");
		// A NULL value marks a pending delete. The column order here differs from appstate and
		// matches INSERT_JOURNAL.
		db.execSQL("CREATE TABLE journal (name TEXT NOT NULL, value TEXT, owner TEXT NOT NULL, PRIMARY KEY (owner, name))");
	}

	/**
	 * This is empty, so with a higher DB_VERSION the existing tables would stay exactly as they
	 * are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// the encrypted value: the journal's row wins over the appstate's
	public String getAppStateByKey(Key key) {
		// The constant 0 or 1 column ranks the rows and ORDER BY 2 sorts on it, so the journal row
		// comes first. A pending delete (a NULL journal value) therefore returns null, just as a
		// missing name does.
		Cursor c = getReadableDatabase().rawQuery("SELECT value, 0 FROM journal WHERE owner=? AND name=?"
				+ " UNION ALL SELECT value, 1 FROM appstate WHERE owner=? AND name=? ORDER BY 2",
				new String[] { key.owner, key.name, key.owner, key.name });
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	public HashSet<String> getAppStateNames(String owner) {
		HashSet<String> names = new HashSet<String>();
		// This gives the appstate names not overridden by the journal, plus the journal names that
		// have a value. For example, appstate {a, b} with journal {b: NULL, c: x} gives {a, c}.
		Cursor c = getReadableDatabase().rawQuery("SELECT name FROM appstate WHERE owner=? AND name NOT IN (SELECT name FROM journal WHERE owner=?)"
				+ " UNION SELECT name FROM journal WHERE owner=? AND value IS NOT NULL", new String[] { owner, owner, owner });
		try {
			while (c.moveToNext())
				names.add(c.getString(0));
		} finally {
			c.close();
		}
		return names;
	}

	public boolean save(String owner, HashMap<Key, ValueHolder> edits) {
		List<Object[]> statements = new ArrayList<Object[]>();
		for (Map.Entry<Key, ValueHolder> entry : edits.entrySet())
			statements.add(new Object[] { INSERT_JOURNAL, entry.getKey().name, entry.getValue().value, owner });
		log.d("save %d journal rows of %s", statements.size(), owner);
		// Either every edit is journalled, or on an SQLException none is and false is returned.
		return write(statements);
	}

	// name -> plain value, JSONObject.NULL for a pending delete
	public JSONObject getJournals(String owner) {
		Cursor c = getReadableDatabase().rawQuery("SELECT name, value, owner FROM journal WHERE owner=?", new String[] { owner });
		try {
			// The cursor is closed here whatever getApiParams does with it.
			return Journal.getApiParams(c, encryptor);
		} finally {
			c.close();
		}
	}

	// name -> plain value of the last synced state
	public JSONObject getAppState(String owner) {
		JSONObject result = new JSONObject();
		Cursor c = getReadableDatabase().rawQuery("SELECT name, value FROM appstate WHERE owner=?", new String[] { owner });
		try {
			// A JSONException is logged, and the entries put so far are returned.
			while (c.moveToNext())
				result.put(c.getString(0), encryptor.decrypt(c.getString(1)));
		} catch (JSONException e) {
			log.e(e);
		} finally {
			c.close();
		}
		return result;
	}

	public boolean removeJournalAndApplyAppState(List<Journal> journals) {
		List<Object[]> statements = new ArrayList<Object[]>();
		for (Journal j : journals) {
			statements.add(new Object[] { "DELETE FROM journal WHERE owner=? AND name=?", j.key.owner, j.key.name });
			// Each listed row is removed from the journal and applied: a NULL value deletes the
			// appstate row, and any other value upserts it. Journal rows not in the list stay
			// pending.
			statements.add(j.vh.value == null
					? new Object[] { "DELETE FROM appstate WHERE owner=? AND name=?", j.key.owner, j.key.name }
					: new Object[] { INSERT_APPSTATE, j.key.owner, j.key.name, j.vh.value });
		}
		return write(statements);
	}

	public boolean replaceAppState(String owner, HashMap<Key, ValueHolder> map) {
		List<Object[]> statements = new ArrayList<Object[]>();
		// Both tables are cleared for the owner first, so local edits that were never backed up
		// are lost along with the old state.
		statements.add(new Object[] { "DELETE FROM appstate WHERE owner=?", owner });
		statements.add(new Object[] { "DELETE FROM journal WHERE owner=?", owner });
		for (Map.Entry<Key, ValueHolder> entry : map.entrySet())
			statements.add(new Object[] { INSERT_APPSTATE, owner, entry.getKey().name, entry.getValue().value });
		return write(statements);
	}

	/**
	 * Drops the pending edits without applying them, in a single transaction.
	 */
	public boolean clearJournal(String owner) {
		List<Object[]> statements = new ArrayList<Object[]>();
		statements.add(new Object[] { "DELETE FROM journal WHERE owner=?", owner });
		return write(statements);
	}

	// checksum of the state last synced with the server
	public String getLastBackupChecksum(String owner) {
		return checksum(getAppState(owner));
	}

	// checksum of the state with the local changes applied
	public String getCurrentAppstateChecksum(String owner) {
		return checksum(JsonHelper.mergeJSONObject(getAppState(owner), getJournals(owner)));
	}

	// MD5 hex of the name/value pairs sorted by name, deleted names left out
	private static String checksum(JSONObject data) {
		// TreeMap sorts by name, so the same pairs produce the same text whatever the JSONObject
		// key order is.
		TreeMap<String, String> sorted = new TreeMap<String, String>();
		Iterator<String> names = data.keys();
		while (names.hasNext()) {
			String name = names.next();
			// isNull is true for JSONObject.NULL, so a pending delete counts the same as an absent
			// name.
			if (!data.isNull(name))
				sorted.put(name, data.optString(name));
		}
		try {
			// The hashed text is TreeMap.toString, for example {a=1, b=2}; changing that format
			// changes every checksum.
			byte[] digest = MessageDigest.getInstance("MD5").digest(sorted.toString().getBytes("UTF-8"));
			// A signum of 1 makes the digest read as unsigned, and %032x pads leading zeros out to
			// 32 hex digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// runs the statements {sql, args...} in one transaction
	private boolean write(List<Object[]> statements) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (Object[] s : statements)
				db.execSQL((String) s[0], Arrays.copyOfRange(s, 1, s.length));
			// Unless this is reached, endTransaction rolls every statement back, which is what
			// happens when one of them throws.
			db.setTransactionSuccessful();
			return true;
		} catch (SQLException e) {
			log.e(e);
			return false;
		} finally {
			db.endTransaction();
		}
	}
}
