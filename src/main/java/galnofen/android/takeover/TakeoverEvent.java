/*
 * Holds one takeover request's event name, cargo and activity, shared by every plugin tried for
 * it, and collects the exceptions those plugins add.
 */
package galnofen.android.takeover;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class TakeoverEvent {
    private final String event;
    private final JSONObject cargo;
    private final Activity activity;
    /**
     * Copy-on-write, so plugins can add exceptions from the UI thread or any other without
     * locking.
     */
    private final List<Exception> exceptions = new CopyOnWriteArrayList<Exception>();
    // position of the plugin tried now in the event's mediation list
    private volatile boolean first;
    private volatile boolean last;

    public TakeoverEvent(String event, JSONObject cargo, Activity activity) {
        this.event = event;
        this.cargo = cargo;
        this.activity = activity;
    }

    public String getEvent() {
        return event;
    }

    public JSONObject getCargo() {
        return cargo;
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean isFirst() {
        return first;
    }

    public boolean isLast() {
        return last;
    }

    /**
     * Package-private: only mediation sets the position, once before each plugin it tries.
     */
    void setPosition(boolean first, boolean last) {
        this.first = first;
        this.last = last;
    }

    public void addException(Exception e) {
        exceptions.add(e);
    }
}
