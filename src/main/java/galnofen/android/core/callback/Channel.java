/*
 * Names a callback channel; a null name becomes the empty string, and equals and hashCode use only
 * the name, so separately built channels with equal names match as map keys.
 */
package galnofen.android.core.callback;

// A named bucket of callbacks; equal by name.
public class Channel {
    private final String name;

    public Channel(String name) {
        this.name = name == null ? "" : name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Channel && ((Channel) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return "Channel[" + name + "]";
    }
}
