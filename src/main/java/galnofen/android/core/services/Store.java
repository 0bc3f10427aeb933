/*
 * Key/value store scoped by owner. Keys are prefixed with the owner's class name, values live in a
 * concurrent in-memory map, and the persist option also writes them to preferences as strings. get
 * prefers the in-memory object and falls back to the persisted string.
 */
package galnofen.android.core.services;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.ConcurrentHashMap;

// Key/values per owner: in memory, and in SharedPreferences "galnofen.store" when persisted (as String).
public class Store {
    static final String PREFS = "galnofen.store";

    private final ConcurrentHashMap<String, Object> memory = new ConcurrentHashMap<String, Object>();
    private final SharedPreferences prefs;

    public Store(Context context) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public Object get(String key, Object owner) {
        String k = key(key, owner);
        Object value = memory.get(k);
        // Example: save("n", 5, plugin, true) followed by a restart makes get return the String
        // "5" instead of the Integer 5.
        return value != null ? value : prefs.getString(k, null);
    }

    public void save(String key, Object value, Object owner) {
        save(key, value, owner, false);
    }

    public void save(String key, Object value, Object owner, boolean persist) {
        // ConcurrentHashMap rejects null values, so saving null is turned into removal of both
        // copies.
        if (value == null) {
            remove(key, owner);
            return;
        }
        String k = key(key, owner);
        memory.put(k, value);
        if (persist) {
            prefs.edit().putString(k, String.valueOf(value)).commit();
        }
    }

    public void remove(String key, Object owner) {
        String k = key(key, owner);
        memory.remove(k);
        // Checked first so that preferences are only written when something is actually stored
        // there.
        if (prefs.contains(k)) {
            prefs.edit().remove(k).commit();
        }
    }

    private static String key(String key, Object owner) {
        // Owners are keyed by their class, not the instance, so two objects of one class share
        // entries. A null owner gives keys of the form ":name".
        return (owner == null ? "" : owner.getClass().getName()) + ":" + key;
    }
}
