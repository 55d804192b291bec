package p.haeg.mediation;

/**
 * Holds a config source keyed by AdObjectType. persistent is fixed at construction, and data stays null
 * until setData is called.
 */
public class CacheEntry {

    public final boolean persistent;
    public final AdObjectType configKey;
    public final Object source;
    public Object data;

    public CacheEntry(boolean persistent, AdObjectType configKey, Object source) {
        this.persistent = persistent;
        this.configKey = configKey;
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public boolean isPersistent() {
        return persistent;
    }

}
