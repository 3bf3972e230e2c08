/*
 * Keeps a set of keys with a fixed maximum size, evicting the oldest insertion first. A concurrent
 * map answers membership checks, and a concurrent queue records the order in which keys were first
 * added. For example, with maxSize 2, adding a, b, c evicts a. Adding a key that is already
 * present does not move it in the order.
 */
package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BoundedKeyCache<K> {

    public final ConcurrentHashMap<K, String> valueMap;
    public final ConcurrentLinkedQueue<K> insertionOrder;
    public final int maxSize;

    public BoundedKeyCache(int maxSize) {
        this.maxSize = maxSize;
        this.valueMap = new ConcurrentHashMap<>();
        this.insertionOrder = new ConcurrentLinkedQueue<>();
    }

    /**
     * Clears all keys from the cache.
     */
    public void clear() {
        valueMap.clear();
        insertionOrder.clear();
    }

    /**
     * Adds a key to the cache if not already present and evicts oldest if needed.
     */
    public void add(@Nullable K key) {
        if (key == null) {
            return;
        }
        try {
            // put returns null only for a new key, so a duplicate is not queued a second time and
            // keeps its original age.
            if (valueMap.put(key, "") == null) {
                insertionOrder.add(key);
            }
            // Runs after every add, and removes at most one key per call.
            evictOldest();
        } catch (Exception ignored) {
        }
    }

    /**
     * Adds multiple keys to the cache, evicting oldest if needed.
     */
    public void addAll(@Nullable K[] keys) {
        // A null or empty array is ignored. Null elements are skipped by add.
        if (keys == null || keys.length < 1) {
            return;
        }
        for (K key : keys) {
            add(key);
        }
    }

    /**
     * Evicts the oldest key if the cache has exceeded its max size.
     */
    public final void evictOldest() {
        // Removes one key only when the size is strictly above maxSize, so the cache settles at
        // exactly maxSize.
        if (valueMap.size() > maxSize) {
            K oldest = insertionOrder.poll();
            if (oldest != null) {
                valueMap.remove(oldest);
            }
        }
    }

    /**
     * Checks if a key exists in the cache.
     */
    public boolean contains(@Nullable K key) {
        return key != null && valueMap.containsKey(key);
    }

    public void remove(@Nullable K key) {
        if (key == null) return;
        try {
            valueMap.remove(key);
            // Removing from the queue as well keeps a later eviction from polling a key that is no
            // longer in the map.
            insertionOrder.remove(key);
        } catch (Exception ignored) {
        }
    }
}
