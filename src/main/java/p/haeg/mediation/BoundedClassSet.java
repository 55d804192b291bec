/*
 * Keeps a bounded set of keys in an access-ordered LinkedHashMap, with an empty string as every
 * value, and evicts the least recently used key once the size passes maxSize. Every instance
 * synchronizes on the same static lock.
 */
package p.haeg.mediation;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Thread-safe LRU cache for a limited number of entries.
 */
public class BoundedClassSet<K> {
    public final int maxSize;
    public final LinkedHashMap<K, String> cache;
    public static final Object lock = new Object();

    public BoundedClassSet(int maxSize) {
        this.maxSize = maxSize;
        // In access order, put on an existing key moves that key to the end, but containsKey does
        // not. For example, with maxSize 2, putting a, b, a and then c evicts b.
        this.cache = new LinkedHashMap<K, String>(maxSize, 0.75f, true) {
            @Override
            public boolean removeEldestEntry(Map.Entry eldest) {
                return size() > BoundedClassSet.this.maxSize;
            }
        };
    }

    public void clear() {
        synchronized (lock) {
            cache.clear();
        }
    }

    public void put(K value) {
        try {
            synchronized (lock) {
                cache.put(value, "");
            }
        } catch (IllegalStateException ignored) {

        }
    }

    public void putAll(K[] collection) {
        synchronized (lock) {
            for (K value : collection) {
                cache.put(value, "");
            }
        }
    }

    public boolean contains(K value) {
        try {
            synchronized (lock) {
                return cache.containsKey(value);
            }
        } catch (NullPointerException | IllegalStateException npe) {
            return false;
        }
    }

    public void remove(K value) {
        try {
            synchronized (lock) {
                cache.remove(value);
            }
        } catch (IllegalStateException ignored) {

        }
    }
}
