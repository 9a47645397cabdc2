package com.inet.jj.srv;

import java.util.Enumeration;

/**
 * Int-keyed chained hash table. The key itself is stored as the entry hash, so comparing hashes
 * compares keys. Values may never be null, so a null from get or remove means the key is absent.
 */
class ObjectHashtable
{
	/**
	 * The hash table data.
	 */
	private transient HashEntry table[];
	
	/**
	 * The total number of entries in the hash table.
	 */
	private transient int count;
	
	/**
	 * Rehashes the table when count exceeds this threshold.
	 */
	private int threshold;
	
	/**
	 * The load factor for the hashtable.
	 */
		private float loadFactor;
		
		ObjectHashtable (int initialCapacity,float loadFactor)
	{
		if (initialCapacity <=0 || loadFactor <=0.0) throw new IllegalArgumentException ();
		this.loadFactor = loadFactor;
		table = new HashEntry[initialCapacity];
		// The table rehashes once count reaches the threshold. With the defaults, 101 * 0.75 gives
		// a threshold of 75.
		threshold = (int)(initialCapacity * loadFactor);
	}
		ObjectHashtable (int initialCapacity)
	{
		this (initialCapacity,0.75f);
	}
		ObjectHashtable ()
	{
		this (101,0.75f);
	}
		
		int size ()
	{
		return count;
	}
		boolean isEmpty ()
	{
		return count == 0;
	}
		
	/**
	 * Returns an enumeration of the hashtables keys
	 */
		synchronized Enumeration keys ()
	{
		return new HashEnumerator (table,true);
	}
		synchronized Enumeration elements ()
	{
		return new HashEnumerator (table,false);
	}
	
	/**
	 * Check if value is in hash
	 */
		synchronized boolean containsValue (Object value)
	{
		if (value == null) throw new NullPointerException ();
		HashEntry tab[] = table;
		for (int i = tab.length; i-->0;) 
		{
			for (HashEntry e = tab[i]; e !=null; e = e.next)
	    	{
		    	if (e.value.equals (value))
				{
					return true;
				}
			}
		}
		return false;
	}
		synchronized boolean containsKey (int key)
	{
		HashEntry tab[] = table;
		int hash = key;
		// Masking clears the sign bit, so a negative key still yields an index in [0, length).
		int index = (hash & 0x7FFFFFFF) % tab.length;
		for (HashEntry e = tab[index]; e!=null; e = e.next)
		{
	    	if (e.hash == hash)
			{
				return true;
			}
		}
		return false;
	}
		
	/**
	 * Returns the value to which the key is mapped in this hashtable.
	 */
		synchronized Object get (int key)
	{
		HashEntry tab[] = table;
		int hash = key;
		int index = (hash & 0x7FFFFFFF) % tab.length;
		for (HashEntry e = tab[index]; e!=null; e = e.next)
		{
	    	if (e.hash == hash)
			{
				return e.value;
			}
		}
		return null;
	}
		
	/**
	 * Rehashes the contents of the hashtable into a larger table.
	 * key and value instances are passed by reference, not by value!
	 */
		protected void rehash ()
	{
		int oldCapacity = table.length;
		HashEntry oldMap[] = table;
		
		// Capacity grows to 2n+1; for example, 101 becomes 203 and the threshold becomes 152.
		int newCapacity = oldCapacity*2 +1;
		HashEntry newMap[] = new HashEntry [newCapacity];
		
		threshold = (int)(newCapacity * loadFactor);
		table = newMap;
		
		// Entries are relinked rather than copied, so their order within a bucket may reverse.
		// Within this class this runs only from put, which already holds the lock.
		for (int i = oldCapacity;i-->0;)
		{
			for (HashEntry old = oldMap[i]; old!=null;)
			{
				HashEntry e = old;
				old = old.next;
				int index = (e.hash & 0x7FFFFFFF) % newCapacity;
				e.next = newMap[index];
				newMap[index] = e;
			}
		}
		
	}
		
	synchronized Object put (int key,Object value)
	{
		if (value == null) throw new NullPointerException ();
		HashEntry tab[] = table;
		int hash = key;
		int index = (hash & 0x7FFFFFFF) % tab.length;
		HashEntry e = tab[index];
		for (;e !=null; e=e.next)
		{
			if (e.hash == hash)
			{
				Object old = e.value;
				e.value = value;
				return old;
			}
		}
		// This check comes after the replace loop, so updating an existing key never rehashes. The
		// recursive call is needed because tab and index still refer to the old array.
		if (count >= threshold)
		{
			rehash ();
			return put (key,value);
		}
		
		e = new HashEntry ();
		e.hash = hash;
		e.value = value;
		e.next = tab [index];
		tab[index] = e;
		count++;
		return null;
	}
		
	synchronized Object remove (int key)
	{
		HashEntry tab[] = table;
		int hash = key;
		int index = (hash & 0x7FFFFFFF) % tab.length;
		HashEntry e = tab[index];
		for (HashEntry prev = null;e!=null;prev = e, e = e.next)
		{
			if (e.hash == hash)
			{
				if (prev !=null)
				{
					prev.next = e.next;
				}
				else
				{
					tab[index] = e.next;
				}
				count--;
				return e.value;
			}
		}
		return null;
	}
	
	synchronized void clear ()
	{
		HashEntry tab[] = table;
		for (int index = tab.length;--index >=0;)
	    {
	    	tab[index] = null;
		}
		count = 0;
	}
}
