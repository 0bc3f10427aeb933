/*
 * Keeps IapTransaction records as JSON strings in a private SharedPreferences file keyed by
 * transaction id; save writes, get and getAll read them back, and remove deletes one.
 */
package galnofen.android.virtualstore.impl;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import galnofen.android.virtualstore.impl.data.IapTransaction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The paid transactions the backend has not confirmed yet, kept across starts (SharedPreferences "galnofen.iap").
 */
public class IapStore {
  private final SharedPreferences prefs;

  public IapStore(Context context) {
    prefs = context.getSharedPreferences("galnofen.iap", Context.MODE_PRIVATE);
  }

  // one entry per transaction id: saving again replaces it
  public void save(IapTransaction iapTransaction) {
    // commit writes synchronously, so the entry is on disk when save returns.
    prefs.edit().putString(iapTransaction.getTransactionId(), iapTransaction.toJson().toString()).commit();
  }

  public IapTransaction get(String transactionId) {
    String json = transactionId == null ? null : prefs.getString(transactionId, null);
    try {
      return json == null ? null : new IapTransaction(new JSONObject(json));
    } catch (JSONException e) {
      // Text that fails to parse reads as absent, so one damaged entry does not stop getAll.
      return null;
    }
  }

  public void remove(String transactionId) {
    prefs.edit().remove(transactionId).commit();
  }

  public List<IapTransaction> getAll() {
    List<IapTransaction> all = new ArrayList<IapTransaction>();
    // Every key in the file is taken as a transaction id; entries that do not parse are skipped.
    for (String transactionId : prefs.getAll().keySet()) {
      IapTransaction iapTransaction = get(transactionId);
      if (iapTransaction != null) {
        all.add(iapTransaction);
      }
    }
    return all;
  }
}
