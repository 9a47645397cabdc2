package com.inet.ora;

/**
 * A hash table of OraPreparePoolEntry objects, chained over the linkedEntry of the entries.
 */
final class PreparePool{
    
    /**
     * Starts with 13 buckets and grows once 10 entries are stored.
     */
    private OraPreparePoolEntry[] buckets = new OraPreparePoolEntry[13];
    private int count;
    private int threshold = 10;
    
    
    /**
     * Creates new PreparePool.<br>
     */
    PreparePool(){
    }

    
   /**
    * Returns the OraPreparePoolEntry for the sql and parameters or null.
    */
    final synchronized OraPreparePoolEntry find( String sql, int[] para ){
        if( sql == null ) return null;
        int hash = sql.hashCode();
        // The mask clears the sign bit, so a negative hash gives a valid index. Example: -5
        // becomes 2147483643, and 2147483643 % 13 is 6.
        int index = ( hash & 0x7FFFFFFF ) % buckets.length;
        OraPreparePoolEntry e = buckets[index];
        for(; e != null ; ){
            // Lookup compares the entry's hashCode with sql.hashCode(), so an entry is found only
            // if its hashCode equals its SQL string's hash.
            if( e.hashCode() == hash && e.matches( sql, para ) )
                return e;
            e = e.linkedEntry;
        }  
        return null;
    }
    
   
   /**
    * Returns the number of entries.
    */
    final int size(){
        return count;
    }
    
    
   /**
    * Removes the entry and returns it, or null if it is not in the pool.
    */
    final synchronized OraPreparePoolEntry remove( OraPreparePoolEntry des ){
        int hash = des.hashCode();
        int index = ( hash & 0x7FFFFFFF ) % buckets.length;
        
        OraPreparePoolEntry p = null;
        OraPreparePoolEntry e = buckets[index];
        for(; e != null ; ){
            if( e.hashCode() == hash && e.equals( des ) ){
                count--;
                // The removed entry is unlinked either from the bucket head or from its
                // predecessor.
                if( p == null ) buckets[index] = e.linkedEntry;
                else p.linkedEntry = e.linkedEntry;
                return e;
            }
            p = e;
            e = e.linkedEntry;
        }
        return null;
    }
    
    
    /**
     * Puts an object into the list. If the entry exist then this entry will be replaced.
     * compare of the keys is supported by equal and hash code. 
     */
    final synchronized Object put( OraPreparePoolEntry ent ){
        // The pool grows before inserting, even when the put only replaces an entry.
        if( count >= threshold ){
            rehash();
        }
        
        int hash = ent.hashCode();
        int index = (hash & 0x7FFFFFFF) % buckets.length;
        
        OraPreparePoolEntry p = null;
        OraPreparePoolEntry old = buckets[index];
        
        for( ; old != null; ){
            if( old.hashCode() == hash && old.equals( ent ) ){
                // The new entry takes the old one's place in the chain. count is unchanged and the
                // replaced entry is returned.
                if( p == null ) buckets[index] = ent;
                else p.linkedEntry = ent;
                ent.linkedEntry = old.linkedEntry;
                return old;
            }
            p = old;
            old = old.linkedEntry;
        }
        
        count++;
        // New entries are added at the head of their bucket.
        ent.linkedEntry = buckets[index];
        buckets[index] = ent;
        
        return null;
    }
     
    
   /**
    * Increases the size of the list to fit bigger List.
    */
    private final void rehash(){
        int oldCapacity = buckets.length;
        OraPreparePoolEntry[] oldMap = buckets;
        
        // Example: 13 buckets grow to 27, with threshold (int)(27 * 0.75) = 20.
        int newCapacity = oldCapacity * 2 + 1;
        OraPreparePoolEntry[] newMap = new OraPreparePoolEntry[newCapacity];

        threshold = (int)(newCapacity * 0.75);
        buckets = newMap;
        
        // Entries are relinked, not copied, so each chain is rebuilt in reverse order.
        for( int i = oldCapacity ; i-- > 0 ; ){
            for( OraPreparePoolEntry old = oldMap[i] ; old != null ; ){
                OraPreparePoolEntry e = old;
                old = old.linkedEntry;

                int index = (e.hashCode() &  0x7FFFFFFF) % newCapacity;
                e.linkedEntry = newMap[index];
                newMap[index] = e;
            }
        }
    }
    
    
    /**
     * Returns an iterator over the entries of the current buckets.
     */
     final PreparePoolIterator iterator(){
        // The iterator keeps the bucket array current at this call and takes no lock, so later
        // puts, removes or rehashes are not coordinated with it.
        return new PreparePoolIterator( buckets );
    }  
    
}
