package com.inet.ora;

/**
 * The iterator for the prepare pool
 * 
 * @see PreparePool
 */
final class PreparePoolIterator{
    
    private OraPreparePoolEntry[] entries;
    private int index;
    private OraPreparePoolEntry head;
    
    PreparePoolIterator( OraPreparePoolEntry[] entries ){
        this.entries = entries;
        // Starts past the last bucket, so buckets are walked from the highest index down to 0.
        index = entries.length;
    }
    
   /**
    * Returns the next entry or null if there are no more entries.
    */
    final OraPreparePoolEntry next(){
       OraPreparePoolEntry h;
       // Each bucket's chain is followed through linkedEntry before the next lower bucket is read.
       for( h = head; h == null && index > 0; ) h = entries[--index];
       if( h != null ){
           head = h.linkedEntry;
          return h;
       } 
       return null;
    }

}
