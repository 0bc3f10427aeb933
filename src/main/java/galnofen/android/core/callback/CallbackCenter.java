/*
 * Keeps callback objects in per-channel lists and dispatches to them through dynamic proxies.
 * Registration (add, set, remove) changes the lists under one lock, then, outside the lock,
 * announces each change through a CallbackChangeCallback proxy on the default and system channels.
 * A proxy from getCallback looks up matching callbacks on every call, so callbacks registered
 * after the proxy was made are reached too. The lists are copy-on-write, so dispatch walks a
 * snapshot while registration changes them.
 */
package galnofen.android.core.callback;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import galnofen.android.core.plugin.callbacks.CallbackChangeCallback;
import galnofen.android.util.Logger;

// Callbacks registered per channel; getCallback returns a proxy that calls them all, synchronously.
public class CallbackCenter {
    private static final Logger log = new Logger(CallbackCenter.class);

    private final ChannelManager channelManager = new ChannelManager();
    /**
     * Maps each channel to its callbacks in registration order; each list holds a callback at most
     * once, by identity.
     */
    private final ConcurrentHashMap<Channel, CopyOnWriteArrayList<GalnofenCallback>> callbacks =
            new ConcurrentHashMap<Channel, CopyOnWriteArrayList<GalnofenCallback>>();
    /**
     * Serializes the check-then-change steps of registration; the readers collect and hasCallback
     * go without it.
     */
    private final Object lock = new Object();

    public CallbackCenter() {
    }

    public ChannelManager getChannelManager() {
        return channelManager;
    }

    public Channel getChannel(String name) {
        return channelManager.getChannel(name);
    }

    /**
     * Adds to each given channel, or to the default channel when none is given; a null entry also
     * means default. onCallbackAdd fires once, and only if at least one channel actually gained
     * the callback.
     */
    public void addCallback(GalnofenCallback callback, Channel... channels) {
        if (callback == null) {
            return;
        }
        boolean added = false;
        synchronized (lock) {
            for (Channel channel : orDefault(channels)) {
                // |= rather than ||, so every channel is visited even after the first one
                // succeeds.
                added |= addTo(channel, callback);
            }
        }
        if (added) {
            fireAdd(callback);
        }
    }

    // Replaces, on those channels, the callbacks implementing any of the same callback interfaces.
    public void setCallback(GalnofenCallback callback, Channel... channels) {
        if (callback == null) {
            return;
        }
        // The interfaces come from the new callback's class, so an existing callback is removed
        // when it implements any of them. For example, a new AppSessionCallback displaces an
        // existing object implementing both AppSessionCallback and TrackIapCallback, which then
        // loses its TrackIapCallback role on that channel too.
        Set<Class<?>> ifaces = callbackInterfaces(callback.getClass());
        // Identity set, so a callback removed from several channels is announced once.
        Set<GalnofenCallback> removed = Collections.newSetFromMap(new IdentityHashMap<GalnofenCallback, Boolean>());
        boolean added = false;
        synchronized (lock) {
            for (Channel channel : orDefault(channels)) {
                List<GalnofenCallback> list = listOf(channel);
                // Removing while iterating is allowed here: the copy-on-write iterator walks the
                // snapshot taken when the loop started.
                for (GalnofenCallback existing : list) {
                    // Skips the new callback itself when it is already present, and addTo then
                    // leaves it in place.
                    if (existing != callback && sharesInterface(existing, ifaces)) {
                        removeFrom(channel, existing);
                        removed.add(existing);
                    }
                }
                added |= addTo(channel, callback);
            }
        }
        // Removals are announced before the addition, and both happen after the lock is released,
        // so listeners run without it held.
        for (GalnofenCallback replaced : removed) {
            fireRemove(replaced);
        }
        if (added) {
            fireAdd(callback);
        }
    }

    /**
     * Uses the same channel rules as addCallback; onCallbackRemove fires once if any of those
     * channels held the callback.
     */
    public void removeCallback(GalnofenCallback callback, Channel... channels) {
        if (callback == null) {
            return;
        }
        boolean removed = false;
        synchronized (lock) {
            for (Channel channel : orDefault(channels)) {
                removed |= removeFrom(channel, callback);
            }
        }
        if (removed) {
            fireRemove(callback);
        }
    }

    /**
     * Shortcut that targets the default channel, then the system channel.
     */
    public GalnofenCallback getCallback(Class<?> iface) {
        return getCallback(iface, channelManager.getDefaultChannel(), channelManager.getSystemChannel());
    }

    /**
     * Reaches only callbacks registered on the system channel.
     */
    public GalnofenCallback getCallbackOnSystemChannel(Class<?> iface) {
        return getCallback(iface, channelManager.getSystemChannel());
    }

    // Never null: a proxy calling every matching callback of those channels once, in channel order.
    public GalnofenCallback getCallback(final Class<?> iface, Channel... channels) {
        // Null or empty channels fall back to default, then system. The array is cloned so that
        // later changes by the caller cannot retarget the proxy.
        final Channel[] targets = channels == null || channels.length == 0
                ? new Channel[] { channelManager.getDefaultChannel(), channelManager.getSystemChannel() }
                : channels.clone();
        boolean isCallback = GalnofenCallback.class.isAssignableFrom(iface);
        // The proxy must implement GalnofenCallback for the cast on return, so a non-callback
        // interface gets GalnofenCallback added as a second type.
        Class<?>[] types = isCallback ? new Class<?>[] { iface } : new Class<?>[] { iface, GalnofenCallback.class };
        // When the interface already extends GalnofenCallback, its own loader is used; otherwise
        // this class's loader, which Proxy requires to see both interfaces.
        ClassLoader loader = isCallback ? iface.getClassLoader() : CallbackCenter.class.getClassLoader();
        // Methods of a non-public interface need setAccessible before Method.invoke can call them
        // on the targets.
        final boolean reachable = Modifier.isPublic(iface.getModifiers());
        return (GalnofenCallback) Proxy.newProxyInstance(loader, types, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                // equals, hashCode and toString are answered by the proxy itself instead of being
                // sent to the callbacks.
                if (method.getDeclaringClass() == Object.class) {
                    return invokeObjectMethod(proxy, method, args, iface);
                }
                // Matching callbacks are collected on each call, so the proxy always sees the
                // current registrations.
                for (GalnofenCallback target : collect(iface, targets)) {
                    try {
                        if (!reachable) {
                            method.setAccessible(true);
                        }
                        method.invoke(target, args);
                    } catch (InvocationTargetException e) {
                        log.e("callback " + method.getName() + " failed", e.getCause());
                    } catch (Throwable t) {
                        log.e("callback " + method.getName() + " failed", t);
                    }
                }
                // Target results are discarded. The caller gets null, or zero or false for a
                // primitive return type, e.g. 0 for an int method, even when no callback matched.
                return defaultValue(method.getReturnType());
            }
        });
    }

    /**
     * Searches every channel, not only default and system, and reads without the lock.
     */
    public boolean hasCallback(Class<?> iface) {
        for (List<GalnofenCallback> list : callbacks.values()) {
            for (GalnofenCallback cb : list) {
                if (iface.isInstance(cb)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Walks channels in the given order and skips null or never-used ones; the identity set keeps
     * a callback registered on two channels to one call. Example: X on default and system, Y on
     * system gives [X, Y].
     */
    private List<GalnofenCallback> collect(Class<?> iface, Channel[] channels) {
        Set<GalnofenCallback> seen = Collections.newSetFromMap(new IdentityHashMap<GalnofenCallback, Boolean>());
        List<GalnofenCallback> result = new ArrayList<GalnofenCallback>();
        for (Channel channel : channels) {
            List<GalnofenCallback> list = channel == null ? null : callbacks.get(channel);
            if (list == null) {
                continue;
            }
            for (GalnofenCallback cb : list) {
                if (iface.isInstance(cb) && seen.add(cb)) {
                    result.add(cb);
                }
            }
        }
        return result;
    }

    /**
     * Goes through getCallback, so listeners on the default and system channels hear of the
     * change.
     */
    private void fireAdd(GalnofenCallback callback) {
        ((CallbackChangeCallback) getCallback(CallbackChangeCallback.class)).onCallbackAdd(callback);
    }

    private void fireRemove(GalnofenCallback callback) {
        ((CallbackChangeCallback) getCallback(CallbackChangeCallback.class)).onCallbackRemove(callback);
    }

    /**
     * Clones before replacing nulls, so the caller's array stays unchanged.
     */
    private Channel[] orDefault(Channel[] channels) {
        if (channels == null || channels.length == 0) {
            return new Channel[] { channelManager.getDefaultChannel() };
        }
        Channel[] result = channels.clone();
        for (int i = 0; i < result.length; i++) {
            if (result[i] == null) {
                result[i] = channelManager.getDefaultChannel();
            }
        }
        return result;
    }

    /**
     * Called only with the lock held, so a plain get followed by put cannot race with another
     * registration.
     */
    private CopyOnWriteArrayList<GalnofenCallback> listOf(Channel channel) {
        CopyOnWriteArrayList<GalnofenCallback> list = callbacks.get(channel);
        if (list == null) {
            list = new CopyOnWriteArrayList<GalnofenCallback>();
            callbacks.put(channel, list);
        }
        return list;
    }

    // Identity based, so callbacks overriding equals are kept apart.
    private boolean addTo(Channel channel, GalnofenCallback callback) {
        List<GalnofenCallback> list = listOf(channel);
        if (indexOf(list, callback) >= 0) {
            return false;
        }
        list.add(callback);
        return true;
    }

    /**
     * Does not create a list for an unknown channel; a list emptied by removal stays in the map.
     */
    private boolean removeFrom(Channel channel, GalnofenCallback callback) {
        List<GalnofenCallback> list = callbacks.get(channel);
        if (list == null) {
            return false;
        }
        int i = indexOf(list, callback);
        if (i < 0) {
            return false;
        }
        list.remove(i);
        return true;
    }

    /**
     * Compares with == instead of List.indexOf, which would use equals.
     */
    private static int indexOf(List<GalnofenCallback> list, GalnofenCallback callback) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == callback) {
                return i;
            }
        }
        return -1;
    }

    // The GalnofenCallback sub-interfaces a class implements (GalnofenCallback itself excluded).
    private static Set<Class<?>> callbackInterfaces(Class<?> type) {
        // Walks the class and each superclass, because getInterfaces lists only interfaces
        // declared directly on that class.
        Set<Class<?>> result = new LinkedHashSet<Class<?>>();
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            addInterfaces(c.getInterfaces(), result);
        }
        return result;
    }

    private static void addInterfaces(Class<?>[] ifaces, Set<Class<?>> result) {
        for (Class<?> i : ifaces) {
            // Expands an interface's parents only when it is newly added, so an interface reached
            // twice is walked once. An interface that does not extend GalnofenCallback can have no
            // parent that does, so skipping it loses nothing.
            if (i != GalnofenCallback.class && GalnofenCallback.class.isAssignableFrom(i) && result.add(i)) {
                addInterfaces(i.getInterfaces(), result);
            }
        }
    }

    private static boolean sharesInterface(GalnofenCallback callback, Set<Class<?>> ifaces) {
        for (Class<?> i : ifaces) {
            if (i.isInstance(callback)) {
                return true;
            }
        }
        return false;
    }

    private static Object invokeObjectMethod(Object proxy, Method method, Object[] args, Class<?> iface) {
        String name = method.getName();
        if ("equals".equals(name)) {
            // Proxy equality is identity with the single argument.
            return args != null && args.length == 1 && proxy == args[0];
        }
        if ("hashCode".equals(name)) {
            return System.identityHashCode(proxy);
        }
        return "CallbackProxy[" + iface.getName() + "]";
    }

    /**
     * Reference types and void give null. A primitive result needs a boxed zero, because a handler
     * returning null there makes the proxy call throw NullPointerException.
     */
    private static Object defaultValue(Class<?> type) {
        if (!type.isPrimitive() || type == void.class) {
            return null;
        }
        if (type == boolean.class) {
            return Boolean.FALSE;
        }
        if (type == char.class) {
            return Character.valueOf('\0');
        }
        if (type == byte.class) {
            return Byte.valueOf((byte) 0);
        }
        if (type == short.class) {
            return Short.valueOf((short) 0);
        }
        if (type == int.class) {
            return Integer.valueOf(0);
        }
        if (type == long.class) {
            return Long.valueOf(0L);
        }
        if (type == float.class) {
            return Float.valueOf(0f);
        }
        // Only double is left at this point.
        return Double.valueOf(0d);
    }
}
