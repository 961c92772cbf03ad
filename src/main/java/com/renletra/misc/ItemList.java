package com.renletra.misc;

import java.util.HashMap;

/**
 * A map of items by key (menu items by index, UniqueSet's members).
 */
public class ItemList<K, V> extends HashMap<K, V> {
}
