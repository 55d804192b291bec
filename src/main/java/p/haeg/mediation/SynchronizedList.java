/*
 * Wraps an ArrayList so that each get, add, clear and size call runs under one lock. The lock is
 * static, so all instances share the same monitor and block one another.
 */
package p.haeg.mediation;

import java.util.ArrayList;
import java.util.List;

public class SynchronizedList<T> {

    public final static Object lock = new Object();
    final public List<T> items;

    public SynchronizedList() {
        this.items = new ArrayList<>();
    }

    public T get(int position) {
        synchronized (lock) {
            // An index at or past the end returns null instead of throwing; a negative index still
            // throws.
            return items.size() <= position ? null : items.get(position);
        }
    }

    public void clear() {
        synchronized (lock) {
            items.clear();
        }
    }

    public void add(T item) {
        synchronized (lock) {
            items.add(item);
        }
    }

    public int size() {
        synchronized (lock) {
            return items.size();
        }
    }
}
