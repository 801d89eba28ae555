package com.iflytek.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache that holds strong references to a limited number of values. Each
 * time a value is accessed, it is moved to the head of a queue. When a value
 * is added and the cache is full, values at the end of that queue are evicted.
 *
 * <p>If your cached values hold resources that need to be explicitly released,
 * override {@link #entryRemoved}.
 *
 * <p>By default, the cache size is measured in the number of entries. Override
 * {@link #sizeOf2} to size the cache in different units.
 *
 * <p>This class does not allow null to be used as a key or value.
 */
public class SizedLruCache<K, V> {
    private final LinkedHashMap<K, V> map;

    /** Size of this cache in units. Not necessarily the number of elements. */
    private int size;
    private int maxSize;

    private int putCount;
    private int hitCount;
    private int missCount;

    /**
     * @param maxSize for caches that do not override {@link #sizeOf2}, this
     *     limits the number of entries in the cache. For all other caches,
     *     it limits the sum of the sizes of the entries in this cache.
     */
    public SizedLruCache(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        this.maxSize = maxSize;
        // accessOrder is true, so get moves an entry to the end. The first entry in iteration
        // order is the least recently used and is evicted first.
        this.map = new LinkedHashMap<K, V>(0, 0.75f, true);
    }

    /**
     * Returns the value for {@code key} if it exists in the cache. If a value
     * was returned, it is moved to the head of the queue. This returns null if
     * a value is not cached.
     */
    public V get(K key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }

        V mapValue;
        synchronized (this) {
            mapValue = map.get(key);
            if (mapValue != null) {
                hitCount++;
                return mapValue;
            }
            missCount++;
        }

        return null;
    }

    /**
     * Caches {@code value} for {@code key}. The value is moved to the head of
     * the queue.
     *
     * @return always null.
     */
    public V put(K key, V value) {
        if (key == null || value == null) {
            throw new NullPointerException("null == key || null == value");
        }

        V previous;
        synchronized (this) {
            putCount++;
            // The new entry's size is added before the put and the replaced value's size is
            // subtracted after, so a replacement changes size only by the difference.
            size += sizeOf2(key, value);
            previous = map.put(key, value);
            if (previous != null) {
                size -= sizeOf2(key, previous);
            }
        }

        if (previous != null) {
            // For a replaced value, entryRemoved runs outside the lock. For evictions in
            // trimToSize it runs while the lock is held.
            entryRemoved(key, previous);
        }

        trimToSize(maxSize);
        // Returns null even when a value was replaced.
        return null;
    }

    /**
     * Removes the eldest entries until the total size is at or below {@code maxSize}.
     */
    public void trimToSize(int maxSize) {
        while (true) {
            synchronized (this) {
                // Fires when sizeOf2 gives different results for the same entry over time, which
                // leaves the running total out of step with the map.
                if (size < 0 || (map.isEmpty() && size != 0)) {
                    throw new IllegalStateException(".sizeOf() is reporting inconsistent results!");
                }

                // Evicts while size is above maxSize, so the cache ends at or below it.
                // With maxSize 10 and the default size of 1, at most 10 entries remain after a put.
                // trimToSize(0) empties the cache.
                if (size > maxSize && !map.isEmpty()) {
                    Map.Entry<K, V> toEvict = map.entrySet().iterator().next();
                    K key = toEvict.getKey();
                    V value = toEvict.getValue();
                    map.remove(key);
                    size -= sizeOf2(key, value);
                    entryRemoved(key, value);
                    continue;
                }
                return;
            }
        }
    }

    /**
     * Returns the size of the entry for {@code key} and {@code value} in
     * user-defined units.  The default implementation returns 1 so that size
     * is the number of entries.
     *
     * <p>An entry's size must not change while it is in the cache.
     */
    public int sizeOf2(K key, V value) {
        return 1;
    }

    /**
     * Called for entries that have been evicted or replaced. The default
     * implementation does nothing.
     *
     * @param key the key of the entry removed from the cache.
     * @param oldValue the value of the entry removed from the cache.
     */
    protected void entryRemoved(K key, V oldValue) {}
}
