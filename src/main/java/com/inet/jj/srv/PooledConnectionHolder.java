package com.inet.jj.srv;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The object that holds a pooled PooledConnection
 */
class PooledConnectionHolder
{
		/**
	 * The underlying JDBC Connection.
	 */
		Connection connection;
	/**
	 *  Is the connection in use or not?
	 */
	boolean inUse = true;
	/**
	 *  The date the connection was last used
	 */
	long lastUsed = System.currentTimeMillis();

		/**
		 * The connection pool this connection belongs to.
		 */
			ConnectionPool pool;

	/**
	 *	Store the ConnectionPool
	 */
			PooledConnectionHolder(ConnectionPool pool)
	{
			this.pool = pool;
	}
	/**
	 *	Open the underlying connection
	 */
			PooledConnection2 open(ConnectionKey key,Driver driver) throws SQLException
	{
		// open the connection
		connection = driver.connect(key.url,(Properties)key.properties.clone());
		// driver.connect returns null when the driver does not accept the URL. The driver gets a
		// copy of the properties, so it cannot alter the pool key.
		if(connection == null)
		{
			throw new SQLException("[JJServer] Invalid Driver Url: "+key.url);
		}

			pool.openCount++;
		return new PooledConnection2(connection,this);
	}
	/**
	 * close the underlying connection
	 */
			void closeConnection()
	{
		try
		{
			connection.close();
		}
		catch(Throwable exp)
		{
		}
		connection = null;
		inUse = false;
			// Wakes one thread waiting in ConnectionPool.connect so it can retry now that a slot
			// may be free.
			synchronized (pool.lock)
		{
			pool.lock.notify();
		}

			pool.openCount--;
	}
	/**
	 * release the connection back to the pool
	 */
	public void release()
	{
		this.inUse = false;
		// Idle time, which PoolCleaner checks, counts from the moment of release.
		this.lastUsed = System.currentTimeMillis();
		
			synchronized (pool.lock)
		{
			pool.lock.notify();
		}
	}
}
