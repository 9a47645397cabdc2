package com.inet.pool;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

/**
 * JDBC2.0 implementation of the PooledConnection interface. Holds a JDBC
 * connection inside of itself and retains a list of ConnectionEventListeners.
 */
public class PooledConnectionImpl implements PooledConnection
{
	/**
	 * The JDBC connection we are returning in the getConnection() method
	 */
	private Connection connection;

	/**
	 * A list of ConnectionEventListeners who will be notified when a pooled
	 * connection is closed as well as when an error occurs.
	 */
	private Vector listeners;


	/**
	 * Used to reconnect when the underlying connection has been closed
	 */
	protected Driver driver;

	/**
	 * The properties for all connections including those returned by
	 * getConnection().
	 */
	protected Properties properties;


	/**
	 * Creates a new <code>PooledConnectionImpl</code> with the
	 * specified real connection.
	 * 
	 * @param con
	 *           the underlying JDBC connection
	 * @param prop
	 *           the connection properties
	 */
	public PooledConnectionImpl( Connection con, Properties prop )
	{
		this.connection = con;
		this.properties = prop;
		// This puts the object into the caller's Properties under "PooledConnection". The same
		// Properties later goes to driver.connect() on reconnect, so the driver also sees this
		// entry.
		prop.put( "PooledConnection", this );
	}

	/**
	 * With a non-null driver, getConnection() can reopen a physical connection that was closed.
	 * Without one, it throws instead.
	 */
	public PooledConnectionImpl( Connection con, Properties prop, Driver driver )
	{
		this( con, prop );
		this.driver = driver;
	}

	/**
	 * Creates an object handle for this physical connection which will be
	 * handled by the connection pool. It wraps a JDBC 2.0 Connection.
	 * 
	 * @return A handle to a <code>Connection</code>
	 * @exception SQLException
	 */
	public Connection getConnection() throws SQLException
	{
		// A null connection means close() was called. Pooled connections closed this way are never
		// reopened.
		if( connection == null )
		{
			throw new SQLException( "PooledConnection has already been closed.", "08S01" );
		}
		else if( connection.isClosed() )
		{
			if( driver != null )
			{
				// The physical connection is replaced using the "url" property. Proxies created
				// earlier still hold the old connection object.
				connection = driver.connect( properties.getProperty( "url" ), properties );
			}
			else
			{
				throw new SQLException( "Connection was closed from Server or Network.", "08S01" );
			}
		}
		// Each call creates a new proxy around the same physical connection. If "poolurl" is
		// absent, null is passed.
		return new PooledConnectionProxy( connection, this, properties.getProperty( "poolurl" ) );
	}

	/**
	 * closes the underlying JDBC connection and sets the
	 * reference to the Connection to null.
	 * 
	 * @exception SQLException
	 */
	public void close() throws SQLException
	{
		DriverManager.println( "PooledConnection.close" );
		connection.close();
		// From here on, getConnection() always throws SQLState 08S01.
		connection = null;
	}

	// ---------- ConnectionEventListener implementation ---------

	/**
	 * Adds a listener to implement the ConnectionEventListener interface. All
	 * listeners added to a pooled connection are notified when the connection
	 * is closed or an error occurs.
	 * 
	 * @param listener
	 *           a connection event listener
	 */
	public void addConnectionEventListener( ConnectionEventListener listener )
	{
		if( listeners == null )
		{
			listeners = new Vector();
		}
		// A listener that is already registered is not added a second time, so it is notified only
		// once per event.
		if( listeners.indexOf( listener ) < 0 )
		{
			listeners.add( listener );
		}
	}

	/**
	 * Removes a listener from the ConnectionEventListener list. If the listener
	 * isn't found in the list then nothing is done.
	 * 
	 * @param listener
	 *           a connection event listener to remove
	 */
	public void removeConnectionEventListener( ConnectionEventListener listener )
	{
		if( listeners == null )
		{
			return;
		}
		listeners.removeElement( listener );
	}

	/**
	 * Notifies all the event listeners that this connection has been closed.
	 * @param con
	 *           the connection that was closed
	 * @exception SQLException
	 */
	public void fireConnectionClosed( Connection con ) throws SQLException
	{

		if( listeners == null )
		{
			return;
		}
		ConnectionEvent event = new ConnectionEvent( this );
		// Listeners are notified from a copy, so a listener that adds or removes listeners during
		// the callback does not change this loop.
		Vector v = (Vector)listeners.clone();
		int size = v.size();

		for( int i = 0; i < size; i++ )
		{
			( (ConnectionEventListener)v.elementAt( i ) ).connectionClosed( event );
		}
	}

	/**
	 * Notifies all event listeners that an exception has occurred on this
	 * connection.
	 * 
	 * @param ex
	 *           this Exception will be fired off to the listeners
	 */
	public void fireConnectionErrorOccurred( SQLException ex )
	{
		if( listeners == null )
		{
			return;
		}
		ConnectionEvent event = new ConnectionEvent( this, ex );
		Vector v = (Vector)listeners.clone();
		int size = v.size();
		if( size == 0 )
		{
			// With no listeners, the error only goes to the DriverManager log and nobody acts on
			// it.
			DriverManager.println( "connectionErrorOccurred without ConnectionEventListener :" + event );
		}
		for( int i = 0; i < size; i++ )
		{
			( (ConnectionEventListener)v.elementAt( i ) ).connectionErrorOccurred( event );
		}
	}
}
