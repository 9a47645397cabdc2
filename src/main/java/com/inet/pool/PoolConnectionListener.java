package com.inet.pool;

import java.sql.SQLException;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;
import javax.sql.XADataSource;

/**
 * Object to manage pool connections
 */
final class PoolConnectionListener implements ConnectionEventListener
{
  /**
   * Pooled connection
   */
  PooledConnection pooledConnection;

  /**
   * Last active time
   */
  long timestamp = System.currentTimeMillis();
  
  /**
   * Parent pool
   */
  private final PoolEntryList entries;

  /**
   * Data source
   */
  Object dataSource;

  /**
   * Constructor for internal usage
   * @param entries pool
   * @param dataSource data source
   */
  PoolConnectionListener( PoolEntryList entries, Object dataSource )
  {
    this.entries = entries;
    this.dataSource = dataSource;
  }

  /**
   * Open the pooled connection
   */
  final void open() throws SQLException
  {
    // Any data source that is not a ConnectionPoolDataSource is cast to XADataSource, so other
    // types fail here with a ClassCastException.
    pooledConnection = dataSource instanceof ConnectionPoolDataSource ? ( (ConnectionPoolDataSource)dataSource )
                                                                                         .getPooledConnection()
                                                                     : ( (XADataSource)dataSource ).getXAConnection();
    // Registering this listener routes close and error events back here, so the connection either
    // returns to the free list or is discarded.
    pooledConnection.addConnectionEventListener( this );
  }

  /**
   * Callback invoked when a database connection has been closed. Make the connection available to the pool again
   * @param event event
   * {@inheritDoc}
   */
  public final void connectionClosed( ConnectionEvent event )
  {
    // Events from a connection this listener no longer holds, such as after discard set it to
    // null, are ignored.
    if( pooledConnection == event.getSource() )
    {
      // Marks the moment the connection became idle again.
      timestamp = System.currentTimeMillis();
      entries.freeConnections.add( this );
      // notify all waiters that one connection is free
      synchronized( entries )
      {
        // notify must be called while holding the monitor of entries; it wakes one thread waiting
        // on that monitor.
        entries.notify();
      }
    }
  }

  /**
   * Callback invoked when a fatal database connection error has been reported. Discard this connection. 
   * @param event
   *          the connection event
   */
  public final void connectionErrorOccurred( ConnectionEvent event )
  {
    if( pooledConnection == event.getSource() )
    {
      discard();
    }
  }

  /**
   * Discard this connection in the pool
   */
  final void discard()
  {
    try
    {
      // Close failures are swallowed so the entry is still removed from the pool and a waiter is
      // still woken.
      pooledConnection.close();
    }
    catch( Throwable th )
    {
      // ignore any error
    }
    pooledConnection = null;
    entries.allConnections.remove( this );
    dataSource = null;
    // notify all waiters that the pool has changed
    synchronized( entries )
    {
      entries.notify();
    }
  }
  
}
