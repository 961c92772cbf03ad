/*
 * A synchronized map that also keeps insertion order. Each Entry sits both in a Hashtable, for
 * lookup and removal by key, and in a LinkedList, for access by position. Putting an existing key
 * drops the old entry first, so that key moves to the end.
 */
package com.zallarix.e.c.net.cache;

import com.zallarix.util.LogUtil;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.LinkedList;

public class HashList<K, T> implements Serializable
{
	private Hashtable<K, Entry> map = null;
	private LinkedList<Entry> list = null;

	class Entry implements Serializable
	{
		private K key = null;
		private T value = null;
		public Entry(K key, T value)
		{
			this.key = key;
			this.value = value;
		}
		public K getKey() {
			return key;
		}
		public T getValue() {
			return value;
		}
	}

	public HashList()
	{
		map = new Hashtable<K, Entry>();
		list = new LinkedList<Entry>();
	}

	public synchronized T getByPosition(int pos)
	{
		T ret = null;
		// An out-of-range position is logged and yields null.
		if (pos >= 0 && pos < list.size())
		{
			ret = list.get(pos).getValue();
		}
		else
		{
			LogUtil.logError("HashList getByPosition pos= " + pos
					+ "/ size= " + list.size());
		}
		return ret;
	}

	public synchronized T remove(K key)
	{
		Entry ent = map.get(key);
		if (ent == null)
		{
			return null;
		}
		else
		{
			map.remove(key);
			// LinkedList.remove scans linearly, and Entry keeps Object's identity equals, so
			// exactly this instance is removed.
			list.remove(ent);
		}
		return ent.getValue();

	}

	public synchronized void clear()
	{
		list.clear();
		map.clear();
	}

	public synchronized void put(K key, T value)
	{
		// Hashtable throws NullPointerException for a null key or value, so neither is supported.
		if (map.containsKey(key))
		{
			remove(key);
		}
		Entry ent = new Entry(key, value);
		map.put(key, ent);
		list.add(ent);

	}

	public synchronized int size()
	{
		return list.size();
	}
	
	
	public synchronized K getKeyByPosition(int pos)
	{
		K ret = null;
		if (pos >= 0 && pos < list.size())
		{
			ret = list.get(pos).getKey();
		}
		else
		{
			LogUtil.logError("HashList getKeyByPosition pos= " + pos
					+ "/ size= " + list.size());
		}
		return ret;
	}

}
