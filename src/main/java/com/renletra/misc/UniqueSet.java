package com.renletra.misc;

/**
 * Thread-safe set that stores each item only once.
 */
public class UniqueSet <T>{
    private ItemList<T, T> map = null;

    /**
     * Constructor. Creates an empty set.
     */
    public UniqueSet() {
        this.map = new ItemList<T, T>();
    }

    /**
     * Adds an item if it is not contained yet.
     */
    synchronized public void add(T item) {
        // The check and the put run under one lock, so concurrent adds of equal items store it
        // once.
        if(!contains(item)) {
            map.put(item, item);
        }
    }

    synchronized public boolean contains(T item) {
        return map.containsKey(item);
    }

}
