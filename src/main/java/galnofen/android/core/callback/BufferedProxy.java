/*
 * Stores calls on one callback interface as method and arguments, and replays them on a listener
 * that implements that interface. flushToInstance copies and clears the list under its lock, then
 * invokes outside it, so calls cached during a replay wait for the next flush.
 */
package galnofen.android.core.callback;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import galnofen.android.util.Logger;

// Keeps calls made while nobody listens and replays them, in order and once, on the first listener.
public class BufferedProxy {
    private static final Logger log = new Logger(BufferedProxy.class);

    private final Class<?> iface;
    private final List<Object[]> invocations = new ArrayList<Object[]>();

    public BufferedProxy(Class<?> iface) {
        this.iface = iface;
    }

    // Kept in memory only: the arguments are never serialized.
    public void cacheInvocation(Method method, Serializable[] args) {
        synchronized (invocations) {
            invocations.add(new Object[] { method, args });
        }
    }

    public void flushToInstance(GalnofenCallback instance) {
        // A listener that does not implement the interface leaves the buffer untouched for a later
        // one.
        if (!iface.isInstance(instance)) {
            return;
        }
        List<Object[]> pending;
        synchronized (invocations) {
            // Copying and clearing in one locked step means each cached call is replayed at most
            // once, even with concurrent flushes.
            pending = new ArrayList<Object[]>(invocations);
            invocations.clear();
        }
        for (Object[] invocation : pending) {
            Method method = (Method) invocation[0];
            try {
                method.invoke(instance, (Object[]) invocation[1]);
            } catch (InvocationTargetException e) {
                // Logs the exception the invoked method threw; replay then goes on with the next
                // call.
                log.e("buffered " + method.getName() + " failed", e.getCause());
            } catch (Throwable t) {
                log.e("buffered " + method.getName() + " failed", t);
            }
        }
    }
}
