/*
 * Enumerates a HashEntry bucket array by scanning buckets from the highest index down and
 * following each chain. It returns either the int hash as an Integer or the stored value.
 */
package com.inet.jj.srv;

import java.util.Enumeration;
import java.util.NoSuchElementException;

class HashEnumerator implements Enumeration
{
	boolean keys;
	int index;
	HashEntry table[];
	HashEntry nextEntry;
	
	HashEnumerator (HashEntry table[],boolean keys)
	{
		this.table = table;
		this.keys = keys;
		this.index = table.length;
	}
	
        public boolean hasMoreElements ()
	{
		if (nextEntry !=null) return true;
		while (index-- > 0) 
		{
			if ((nextEntry = table [index]) !=null) return true;
		}
		return false;
	}
	
	public Object nextElement ()
	{
		// This scan lets nextElement work without a prior hasMoreElements call.
		if (nextEntry == null) 
		{
	    	while (index-- > 0 && (nextEntry = table [index]) == null);
		}
		if (nextEntry !=null)
		{
			HashEntry next = nextEntry;
			nextEntry = next.next;
			return keys ? (Object)new Integer (next.hash) : next.value;
		}
		throw new NoSuchElementException ("HashtableEnumerator");
		
        }
}
