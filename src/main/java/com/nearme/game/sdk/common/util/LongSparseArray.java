package com.nearme.game.sdk.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Values by long key; request threads put, the main thread gets and removes.
 */
public class LongSparseArray<E> {
    /**
     * Boxed keys in a HashMap. Every method locks this object, and a caller holding the same lock
     * blocks them all.
     */
    private final Map<Long, E> values = new HashMap<Long, E>();

    public synchronized E get(long key) {
        return values.get(key);
    }

    public synchronized void put(long key, E value) {
        values.put(key, value);
    }

    public synchronized void remove(long key) {
        values.remove(key);
    }

    public synchronized void clear() {
        values.clear();
    }
}
