/*
 * A HashSet whose operations each run while holding a lock. copy returns a snapshot that callers
 * can iterate without holding it.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;

public class SynchronizedSet<T> {

    /**
     * The lock is static, so all instances share one monitor, and calls on different sets also
     * wait on each other.
     */
    public static final Object lock = new Object();
    public final HashSet<T> items;

    public SynchronizedSet() {
        this.items = new HashSet<>();
    }

    public void clear() {
        synchronized (SynchronizedSet.lock) {
            this.items.clear();
        }
    }

    public void add(@NonNull T item) {
        synchronized (SynchronizedSet.lock) {
            this.items.add(item);
        }
    }

    public void addAll(@NonNull Set<T> items) {
        synchronized (SynchronizedSet.lock) {
            this.items.addAll(items);
        }
    }

    public Set<T> copy() {
        try {
            synchronized (lock) {
                // The clone is shallow, so the snapshot shares its elements with the live set.
                return (Set<T>) this.items.clone();
            }
        } catch (Exception e) {
            Logger.log(e);
            return new HashSet<>();
        }
    }

    public boolean contains(@NonNull T item) {
        synchronized (SynchronizedSet.lock) {
            return this.items.contains(item);
        }
    }
}
