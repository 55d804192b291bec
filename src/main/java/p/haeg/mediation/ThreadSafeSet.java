/*
 * Wraps a HashSet so that adding, clearing, membership checks and copying each run while holding a
 * single lock. Because that lock is static, every instance of every element type shares one
 * monitor.
 */
package p.haeg.mediation;

import java.util.HashSet;
import java.util.Set;

public class ThreadSafeSet<T> {
    // Shared by all instances.
    public static final Object LOCK = new Object();
    public final HashSet<T> items = new HashSet<>();

    public void clearItems() {
        synchronized (LOCK) {
            this.items.clear();
        }
    }

    public void addItem(T t) {
        synchronized (LOCK) {
            this.items.add(t);
        }
    }

    public void addAllItems(Set<T> set) {
        synchronized (LOCK) {
            this.items.addAll(set);
        }
    }

    @SuppressWarnings("unchecked")
    public Set<T> copyItems() {
        try {
            synchronized (LOCK) {
                // The clone is a shallow copy taken under the lock, so callers can iterate it
                // without holding the lock; any failure is logged and an empty set is returned.
                return (Set<T>) this.items.clone();
            }
        } catch (Exception e) {
            SdkLogger.logException(e);
            return new HashSet<>();
        }
    }

    public boolean containsItem(T t) {
        synchronized (LOCK) {
            return this.items.contains(t);
        }
    }

    public HashSet<T> getItems() {
        synchronized (LOCK) {
            return this.items;
        }
    }
}
