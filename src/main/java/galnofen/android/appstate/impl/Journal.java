/*
 * Pairs a Key of owner and name with a ValueHolder and converts between cursor rows, Journal lists
 * and the JSON object sent as API parameters. getJournals reads a cursor into a list, and
 * getApiParams folds such a list into one object keyed by name.
 */
package galnofen.android.appstate.impl;

import android.database.Cursor;

import java.util.LinkedList;

import galnofen.android.appstate.AppStateException;
import galnofen.android.core.services.Encryptor;
import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class Journal {
	
	private static final Logger log = new Logger(Journal.class);
	public final Key key;
	public final ValueHolder vh;
	
	public Journal(Key key, ValueHolder vh)
	{
		this.key = key;
		this.vh = vh;
	}
	
	// cursor columns: 0 = key name, 1 = encrypted value, 2 = owner
	public Journal(Cursor c, Encryptor encryptor) throws AppStateException
	{
		// Owner comes from column 2 and name from column 0; the value holder gets true here, where
		// the API handlers pass false for values taken from JSON.
		this.key = new Key(c.getString(2),
				c.getString(0));
		this.vh = new ValueHolder(c.getString(1), encryptor,
				true);
	}
	/**
	 * Uses the raw value field, unlike getApiParams which calls getValue(); a null key or any put
	 * failure returns null instead of throwing.
	 */
	public JSONObject toJson()
	{
		JSONObject result = null;
		try
		{
			result = new JSONObject();
			if (key == null)
				throw new AppStateException("Key Cannot Be Null");
			result.put(key.name, vh.value);
		}
		catch (Exception e)
		{
			log.d(e);
			result = null;
		}
		return result;
	}
	
	/**
	 * An empty cursor yields an empty list, because isAfterLast is true at once; moveToNext sits
	 * in finally so a row that fails to parse is skipped instead of looping forever.
	 */
	static LinkedList<Journal> getJournals(Cursor c, Encryptor encryptor)
	{
		LinkedList<Journal> journals = new LinkedList<Journal>();
		c.moveToFirst();
		while (!c.isAfterLast())
		{
			try {
				journals.add(new Journal(c, encryptor));
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally
			{
				c.moveToNext();
			}
		}
		return journals;
	}
	
	static JSONObject getApiParams(LinkedList<Journal> list) {
		JSONObject result = new JSONObject();
		for (Journal j : list) {
			try {
				// A null value is kept as an explicit JSON null; if two journals share a name, the
				// later one overwrites the earlier.
				result.put(j.key.name, j.vh.value == null ? JSONObject.NULL : j.vh.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	static JSONObject getApiParams(Cursor c, Encryptor encryptor)
	{
		return getApiParams(getJournals(c, encryptor));
	}
}
