package galnofen.android.core.callback;

import java.util.concurrent.ConcurrentHashMap;

// Default channel (no events), system channel (plugins, internal), and one per event/owner name.
public class ChannelManager {
    // "galnofen" names are reserved (KeyValidation), so no owner or event can collide with these.
    public static final String DEFAULT = "galnofen.default";
    public static final String SYSTEM = "galnofen.system";

    private final ConcurrentHashMap<String, Channel> channels = new ConcurrentHashMap<String, Channel>();
    private final Channel defaultChannel = getChannel(DEFAULT);
    private final Channel systemChannel = getChannel(SYSTEM);

    public Channel getDefaultChannel() {
        return defaultChannel;
    }

    public Channel getSystemChannel() {
        return systemChannel;
    }

    // A null name means the default channel.
    public Channel getChannel(String name) {
        if (name == null) {
            return defaultChannel;
        }
        Channel channel = channels.get(name);
        if (channel == null) {
            Channel created = new Channel(name);
            channel = channels.putIfAbsent(name, created);
            if (channel == null) {
                channel = created;
            }
        }
        return channel;
    }
}
