package com.inet.pool;

import java.util.Vector;

/**
 * A PoolEntryList only contain a list of all active connections and free connections.
 */
public class PoolEntryList {

    /**
     * All active connections to the database server for this ConnectionPoolDataSource.
     */
    Vector<PoolConnectionListener> allConnections = new Vector<PoolConnectionListener>();

    /**
     * All free connections.
     * It is possible that the list contains closed connections.
     */
    Vector<PoolConnectionListener> freeConnections = new Vector<PoolConnectionListener>();

    /**
     * the number of threads waiting for a connection.
     */
    int waiting;
}
