/*
 * One link in a bucket chain; clone copies the rest of the chain but shares values.
 */
package com.inet.jj.srv;

class HashEntry
{
	int hash;
	Object value;
	HashEntry next;
	
        protected Object clone ()
	{
		HashEntry e = new HashEntry ();
		
		e.hash = hash;
		e.value = value;
		e.next = next != null ? (HashEntry)next.clone () : null;
		return e;
	}
	
}
