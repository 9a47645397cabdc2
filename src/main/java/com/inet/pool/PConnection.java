package com.inet.pool;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;

/**
 * <i>ProxyConnection</i> is a proxy connection that wrappes a physical connection to a
 * backend database. This class is returned by <i>PooledConnection</i>.
 * <p />
 * It knows its status such as whether the connection is borrowed from the pool
 * and whether the physical connection is broken. Therefore, when finishing
 * using the connection, it tells its <i>PooledConnection</i> to return itself to
 * the pool so that it can be reused.
 **/
public abstract class PConnection implements Connection, TAFConnection {

	/**
	 * True if this connection is closed
	 */
	private boolean closed;

	/**
	 * Original catalog name, restored on close
	 */
	private String catalog;

	/**
	 * Connection was supposed to be used in a distributed environment.
	 */
	public boolean isDistributedTransaction;

	/**
	 * Original transaction isolation level, restored on close. -1 if not changed.
	 */
	private int transactionIsolation = -1;

	/**
	 * Whether the physical connection is broken. If broken it can not return to
	 * the pool.
	 */
	private boolean broken;

	/**
	 * Whether the connection is active. An active connection can not return to
	 * the pool.
	 */
	boolean active;

	/**
	 * If this is set to true, a new Connection will be retrieved if this
	 * Connection is broken.
	 */
	boolean failoverEnabled;

	/**
	 * Statements created by this connection, recreated after a reconnect.
	 */
	Map statements = Collections.synchronizedMap( new WeakHashMap() );

	/**
	 * Backend physical connection
	 */
	public Connection physicalConnection;

	/**
	 * The PooledConnection that this ProxyConnection is contained.
	 */
	PooledConn pooledConnection;

	/**
	 * The URL that was used for connection.
	 */
	String connectionUrl;

	/**
	 * FailoverListener registered with this connection.
	 */
	private FailoverListener[] failoverListeners = null;

	/**
	 * Check if the connection is open.
	 * 
	 * @throws SQLException
	 *             exception
	 */
	final void checkOpen() throws SQLException {
		if ( closed ) {
			throw new SQLException( "Connection has already been closed.", "08S01" ); //$NON-NLS-1$
		}
		if ( physicalConnection == null ) {
			throw new SQLException( "Connection is closed because a new connection was requested from the same javax.sql.PooledConnection." //$NON-NLS-1$
				, "08S01" ); //$NON-NLS-1$
		}
	}

	/**
	 * Handles a SQLException before it is send to the application.
	 * 
	 * @param e
	 *            the SQLException
	 * @return true if the caller must try his last action again. false if the
	 *         SQLException can be thrown to the application.
	 */
	final boolean handleSQLException( SQLException e ) {
		// With failover on, only "08S01" leads to a reconnect, and the connection is never marked
		// broken here. With failover off, "S1T00" or "08S01" marks it broken, so close() will not
		// hand it back through connectionClosed. Any other or null state changes nothing and
		// returns false.
		boolean reTry = false;
		String sqlState = e.getSQLState();
		if ( failoverEnabled ) {
			// identify possible Exceptions from a broken Connection.
			if ( "08S01".equals( sqlState ) ) { //$NON-NLS-1$
				// This is true only when reconnect() replaced the physical connection and
				// recreated every live statement. Only then may the caller repeat its last action.
				reTry = reconnect();
			}
		} else {
			if ( "S1T00".equals( sqlState ) || "08S01".equals( sqlState ) ) { //$NON-NLS-1$ //$NON-NLS-2$
				broken = true;
			}
		}
		return reTry;
	}

	/**
	 * Mark the connection as broken.
	 */
	final void markBroken() {
		broken = true;
	}

	/**
	 * Construct a <i>ProxyConnection</i> from a physical connection.
	 * 
	 * @param conn
	 *            connection
	 * @param c
	 *            connection
	 * @param url
	 *            redirect
	 * @throws SQLException failover
	 */
	public PConnection( Connection conn, PooledConn c, String url ) throws SQLException {
		this.physicalConnection = conn;
		this.pooledConnection = c;
		this.connectionUrl = url;
		String useDefaultFailoverListener = null, totalTimeOfAttempts = null, waitTimeToNextAttempt = null, failoverListenerClass = null;

		Properties parameters;
		// With a null url the pool's own properties are used. Otherwise only the query parameters
		// of url count, and the pool's properties are not consulted for failover.
		if ( url == null ) {
			parameters = c.prop;
		} else {
			parameters = new Properties();
			parseUrlProperties( url, parameters );
		}
		useDefaultFailoverListener = parameters.getProperty( "useDefaultFailoverListener" ); //$NON-NLS-1$
		waitTimeToNextAttempt = parameters.getProperty( "waitTimeToNextAttempt" ); //$NON-NLS-1$
		totalTimeOfAttempts = parameters.getProperty( "totalTimeOfAttempts" ); //$NON-NLS-1$
		failoverListenerClass = parameters.getProperty( "failoverListener" ); //$NON-NLS-1$
		// An explicit failoverListener class wins. After registering it the constructor returns,
		// so useDefaultFailoverListener, waitTimeToNextAttempt and totalTimeOfAttempts are not
		// read. The class needs a public no-argument constructor and must implement
		// FailoverListener, or the cast fails.
		if ( failoverListenerClass != null ) {
			Object listener;
			try {
				// Any failure to load or instantiate the class is rethrown through
				// PoolSQLException.toSQLException, so the constructor fails.
				listener = Class.forName( failoverListenerClass ).newInstance();
			} catch ( Exception e ) {
				throw PoolSQLException.toSQLException( e );
			}
			addFailoverListener( (FailoverListener)listener );
			return;
		}
		if ( useDefaultFailoverListener != null ) {
			// Only the exact lowercase string "true" enables the default listener. "TRUE" or "yes"
			// leave failover off.
			if ( "true".equals( useDefaultFailoverListener ) ) { //$NON-NLS-1$
				// use the timeout from the properties if available
				int timeout = 30;
				int defaultWaitTime = 500;
				if ( waitTimeToNextAttempt != null ) {
					// Integer.parseInt throws NumberFormatException on a non-numeric value, and it
					// leaves the constructor unwrapped. Unset values keep 30 and 500.
					defaultWaitTime = Integer.parseInt( waitTimeToNextAttempt );
				}
				if ( totalTimeOfAttempts != null ) {
					timeout = Integer.parseInt( totalTimeOfAttempts );
				}
				// register the new failover listener
				FailoverListener defaultListener = new ReconnectFailoverListener( timeout, defaultWaitTime );
				// Registering any listener sets failoverEnabled. That switches handleSQLException
				// from marking the connection broken to attempting a reconnect.
				addFailoverListener( defaultListener );
			}
		}
	}

	/**
	 * Parses the query parameters of the URL (after '?', separated by '&amp;')
	 * into the given properties.
	 * 
	 * @param url URL
	 * @param parameters properties to update
	 * @return properties
	 */
	protected static Properties parseUrlProperties( String url, Properties parameters ) {
		int pos;
		// Only text after a '?' at index 1 or later is read. With no '?', or one at index 0,
		// parameters stay unchanged. Example: "jdbc:x?a=1&b=2" puts a="1" and b="2".
		if ( ( pos = url.indexOf( '?' ) ) > 0 ) {
			String key;
			int posK = pos;
			// A key runs from just after the previous '?' or '&' to the next '='. Its value runs
			// to the next '&' or the end, so a value may contain '='. Values are not decoded, and
			// a later pair with the same key overwrites an earlier one.
			while ( ( pos = url.indexOf( '=', posK + 1 ) ) > 0 ) {
				key = url.substring( posK + 1, pos );
				if ( ( posK = url.indexOf( '&', pos ) ) < 0 ) {
					// With no further '&', posK reaches the end of url. No '=' can follow, so the
					// loop ends.
					posK = url.length();
				}
				parameters.put( key, url.substring( pos + 1, posK ) );
			}
			url.substring( 0, url.indexOf( '?' ) );
		}
		return parameters;
	}

	/**
	 * Adds a new failover listener.
	 * 
	 * @param failoverListener
	 *            the new object.
	 */
	public synchronized void addFailoverListener( FailoverListener failoverListener ) {
		if ( this.failoverListeners == null ) {
			// The array is always replaced, never changed in place. A copy taken by
			// fireFailoverEvent keeps its contents. Adding the same listener twice makes it
			// receive every event twice.
			this.failoverListeners = new FailoverListener[]{failoverListener};
		} else {
			FailoverListener[] newFailoverListeners = new FailoverListener[this.failoverListeners.length + 1];
			System.arraycopy( this.failoverListeners, 0, newFailoverListeners, 0, this.failoverListeners.length );
			newFailoverListeners[newFailoverListeners.length - 1] = failoverListener;
			this.failoverListeners = newFailoverListeners;
		}
		this.failoverEnabled = true;
	}

	/**
	 * Removes a failover listener.
	 * 
	 * @param failoverListener
	 *            the object.
	 */
	public synchronized void removeFailoverListener( FailoverListener failoverListener ) {
		if ( this.failoverListeners == null ) {
			return;
		}
		for ( int i = 0; i < this.failoverListeners.length; i++ ) {
			// Listeners are matched by identity, not by equals().
			if ( this.failoverListeners[i] == failoverListener ) {
				FailoverListener[] newFailoverListeners = new FailoverListener[this.failoverListeners.length - 1];
				if ( i > 0 ) {
					System.arraycopy( this.failoverListeners, 0, newFailoverListeners, 0, i );
				}
				if ( i < newFailoverListeners.length ) {
					System.arraycopy( this.failoverListeners, i + 1, newFailoverListeners, i
						, this.failoverListeners.length - i - 1 );
				}
				this.failoverListeners = newFailoverListeners;
			}
		}
		// Removing the last listener leaves an empty array rather than null. Clearing
		// failoverEnabled makes handleSQLException mark broken connections again.
		if ( this.failoverListeners.length == 0 ) {
			this.failoverEnabled = false;
		}
	}

	/**
	 * get FailoverListener.
	 * 
	 * @return the FailoverListener that are registered for this connection.
	 */
	public FailoverListener[] getFailoverListener() {
		// This returns the internal array itself, or null if no listener was ever added or all
		// were removed with removeAllFailoverListener.
		return this.failoverListeners;
	}

	/**
	 * Removes all failover listeners.
	 */
	public void removeAllFailoverListener() {
		// null and an empty array both mean no listener. fireFailoverEvent checks for either.
		this.failoverListeners = null;
		this.failoverEnabled = false;
	}

	/**
	 * Fire a FailoverEvent to all FailoverListeners.
	 * 
	 * @param eventType
	 *            The event type.
	 * @param ex
	 *            The Exception or null. This Exception is needed
	 *            when the FailoverEvent.FO_ERROR event is fired.
	 * @return true if at last one FailoverListener requires a Reconnect.
	 */
	private boolean fireFailoverEvent( int eventType, Exception ex ) {
		// With no listener the result is false, so reconnect() gives up at once and the
		// SQLException goes to the application.
		if ( failoverListeners == null || this.failoverListeners.length == 0 ) {
			// no registered listener can request a reconnect
			return false;
		}
		// With an exception, the event is built from ex alone and eventType is not passed on.
		// FO_ERROR relies on that constructor.
		FailoverEvent foEvent = ex == null ? new FailoverEvent( this, eventType ) : new FailoverEvent( this, ex );
		boolean reconnect = false;
		// The loop works on a copy, so a listener that adds or removes listeners while handling
		// the event does not change who gets this event.
		FailoverListener[] newFailoverListeners = failoverListeners.clone();
		for ( int i = 0; i < newFailoverListeners.length; i++ ) {
			// The handler is called before "|| reconnect" is evaluated. Every listener therefore
			// receives the event, even after an earlier one has already asked for a reconnect.
			reconnect = newFailoverListeners[i].handleFailoverEvent( foEvent ) || reconnect;
		}
		return reconnect;
	}

	/**
	 * Try to reconnect this connection if it is set to failover.<br/>
	 * The new connection is retrieved and all statements are recreated.
	 * 
	 * @return true if a reconnect was done.
	 */
	private boolean reconnect() {
		// first we send the FO_BEGIN event to all listeners
		DriverManager.println( "[Pool Driver][Connection Failover] Broken Connection was detected. Send FailoverEvent.FO_BEGIN to all (" //$NON-NLS-1$
			+ failoverListeners.length + ") FailoverListener of this Connection" ); //$NON-NLS-1$
		boolean reconnect = fireFailoverEvent( FailoverEvent.FO_BEGIN, null );

		// if the method returns true we have to try to reconnect
		while ( reconnect ) {
			Connection newPhysical = null;
			try {
				DriverManager.println( "[Pool Driver][Connection Failover] At least one FailoverListener decided to start reconnection" ); //$NON-NLS-1$
				DriverManager.println( "[Pool Driver][Connection Failover] try to reconnect" ); //$NON-NLS-1$
				// The new physical connection is opened with the pool's "url" property and
				// properties, not with connectionUrl.
				newPhysical = pooledConnection.drv.connect( pooledConnection.prop.getProperty( "url" ),
					pooledConnection.prop ); //$NON-NLS-1$
				DriverManager.println( "[Pool Driver][Connection Failover] reconnect succeeded" ); //$NON-NLS-1$
				// This proxy and the PooledConn are both switched to the new connection before any
				// statement is recreated. If recreating a statement fails, both already point at
				// the new connection, and the next pass through the loop connects again.
				physicalConnection = newPhysical;
				pooledConnection.connection = physicalConnection;
				// recreate the physical statement of every statement of this connection
				for ( Iterator it = statements.keySet().iterator(); it.hasNext(); ) {
					PoolStatement toReset = (PoolStatement)it.next();
					// Callable statements are tested first so they are rebuilt with prepareCall.
					// Anything that is neither callable nor prepared gets createStatement.
					if ( toReset instanceof PoolCallableStatement ) {
						String sql = ( (PoolCallableStatement)toReset ).sql;
						DriverManager.println( "[Pool Driver][Connection Failover] try to restore CallableStatement:" + sql ); //$NON-NLS-1$
						// The statement is rebuilt from its stored SQL with its original result
						// set type, concurrency and holdability.
						CallableStatement csNew = newPhysical.prepareCall( sql, toReset.resultSetType
							, toReset.resultSetConcurrency, toReset.holdability );
						toReset.statement = csNew;
						Vector parameters = ( (PoolCallableStatement)toReset ).parameters;
						// Stored parameters are replayed by position, element i going to parameter
						// i + 1, and always through setObject, whatever setter set them first.
						for ( int i = 0; i < parameters.size(); i++ ) {
							csNew.setObject( i + 1, parameters.get( i ) );
						}
						DriverManager.println( "[Pool Driver][Connection Failover] restore Callable Statement succeeded" ); //$NON-NLS-1$
					} else if ( toReset instanceof PoolPreparedStatement ) {
						String sql = ( (PoolPreparedStatement)toReset ).sql;
						DriverManager.println( "[Pool Driver][Connection Failover] try to restore PreparedStatement:" + sql ); //$NON-NLS-1$
						PreparedStatement psNew = newPhysical.prepareStatement( sql, toReset.resultSetType
							, toReset.resultSetConcurrency, toReset.holdability );
						toReset.statement = psNew;
						Vector parameters = ( (PoolPreparedStatement)toReset ).parameters;
						for ( int i = 0; i < parameters.size(); i++ ) {
							psNew.setObject( i + 1, parameters.get( i ) );
						}
						DriverManager.println( "[Pool Driver][Connection Failover] restore PreparedStatement succeeded" ); //$NON-NLS-1$
					} else {
						DriverManager.println( "[Pool Driver][Connection Failover] try to restore Statement" ); //$NON-NLS-1$
						toReset.statement = newPhysical.createStatement( toReset.resultSetType, toReset.resultSetConcurrency, toReset.holdability );
						DriverManager.println( "[Pool Driver][Connection Failover] restore Statement succeeded" ); //$NON-NLS-1$
					}
				}
				DriverManager.println( "[Pool Driver][Connection Failover] finished restoring the Connection and Statements." ); //$NON-NLS-1$
				DriverManager.println( "[Pool Driver][Connection Failover] send FailoverEvent.FO_END to all FailoverListener." ); //$NON-NLS-1$
				fireFailoverEvent( FailoverEvent.FO_END, null );
				return true;
			} catch ( Exception e1 ) {
				DriverManager.println( "[Pool Driver][Connection Failover]reconnect failed. Send FailoverEvent.FO_ERROR to all FailoverListener. Exception: " //$NON-NLS-1$
					+ e1.getMessage() );
				// The exception goes to every listener. Their answer decides whether the loop
				// tries again.
				reconnect = fireFailoverEvent( FailoverEvent.FO_ERROR, e1 );
				if ( reconnect && newPhysical != null ) {
					try {
						newPhysical.close();
					} catch ( SQLException e2 ) {
						// ignore, another connection is opened on the next pass
					}
				}
			}
		}
		// This is reached only when no listener asked to reconnect, either at FO_BEGIN or after
		// the last FO_ERROR.
		DriverManager.println( "[Pool Driver][Connection Failover] reconnection aborted" ); //$NON-NLS-1$
		return false;
	}

	/**
	 * Clears all warnings reported for this Connection object. After a call to this method, the method getWarnings returns null until a new SQLWarning is
	 * reported for the connection.
	 * 
	 * @throws SQLException
	 *             SQL error
	 */
	public void clearWarnings() throws SQLException {
		checkOpen();
		physicalConnection.clearWarnings();
	}

	/**
	 * Closes the connection.
	 * 
	 * @throws SQLException
	 *             SQL error
	 */
	public synchronized void close() throws SQLException {
		// A second close, or a close after the physical connection was cleared, does nothing. This
		// also makes the call from finalize harmless.
		if ( closed || physicalConnection == null ) {
			return;
		}
		// closed is set before any cleanup, so a failure below still leaves this proxy closed.
		closed = true;

		// A broken or active connection is reported through connectionErrorOccurred instead of
		// connectionClosed, and the proxy drops both references. For an active one the pool is
		// told first, then the exception is thrown.
		if ( broken || active ) {
			physicalConnection = null;
			// Tell event listeners that I am really down
			pooledConnection.connectionErrorOccurred( new SQLException() );
			pooledConnection = null;
			if ( active ) {
				throw new SQLException( "[Pool Driver]Connection is active currently and can not return to the pool." ); //$NON-NLS-1$
			}
			return;
		}
		try {
			DriverManager.println( "[Pool Driver]ProxyConnection.close" ); //$NON-NLS-1$
			// Restore the connection isolation level
			if ( transactionIsolation != -1 ) {
				physicalConnection.setTransactionIsolation( transactionIsolation );
			}
			// Rollback to release the locks
			if ( !isDistributedTransaction ) {
				if ( !physicalConnection.getAutoCommit() ) {
					// Rolling back discards uncommitted work and releases locks before the
					// connection goes back to the pool.
					physicalConnection.rollback();
					physicalConnection.setAutoCommit( true );
				}
			}
			// Restore catalog name
			if ( catalog != null ) {
				physicalConnection.setCatalog( catalog );
			}
			// Clear all SQL warnings.
			physicalConnection.clearWarnings();
		} catch ( Throwable e ) {
			throw PoolSQLException.toSQLException( e );
		} finally {
			// The physical connection is handed back to the pool even when restoring its state
			// failed. The exception from the catch still reaches the caller.
			Connection c = physicalConnection;
			physicalConnection = null;
			pooledConnection.connectionClosed( c ); // return to the pool
			pooledConnection = null;
		}
	}

	/**
	 * Makes all changes made since the previous commit/rollback permanent and releases any database locks currently held by the Connection.
	 * 
	 * @throws SQLException
	 *             SQL error
	 */
	public void commit() throws SQLException {
		checkOpen();
		checkNotDistributed();
		physicalConnection.commit();
	}

	/**
	 * Creates a <i>ProxyStatement</i> object for sending SQL statements to the database.
	 * 
	 * @return ProxyStatement
	 * @throws SQLException
	 *             SQL error
	 */
	public Statement createStatement() throws SQLException {
		checkOpen();
		Statement st = physicalConnection.createStatement();
		return PoolDriver.factory.createPoolStatement( this, st );
	}

	/**
	 * Creates a Statement object that will generate ResultSet objects with the given type and concurrency. This method is the same as the createStatement
	 * method above, but it allows the default result set type and result set concurrency type to be overridden.
	 * 
	 * @param resultSetType
	 *            result set type
	 * @param resultSetConcurrency
	 *            result set concurrency
	 * @return a new Statement object that will generate ResultSet objects with the given type and concurrency.
	 * @throws SQLException
	 *             SQL error
	 */
	public Statement createStatement( int resultSetType, int resultSetConcurrency ) throws SQLException {
		checkOpen();
		Statement st = physicalConnection.createStatement( resultSetType, resultSetConcurrency );
		return PoolDriver.factory.createPoolStatement( this, st );
	}

	/**
	 * Retrieves the current auto-commit mode for this Connection object.
	 * 
	 * @return true if auto commit
	 * @throws SQLException
	 *             SQL error
	 */
	public boolean getAutoCommit() throws SQLException {
		checkOpen();
		return physicalConnection.getAutoCommit();
	}

	/**
	 * Retrieves this Connection object's current catalog name.
	 * 
	 * @return current catalog name
	 * @throws SQLException
	 *             SQL error
	 */
	public String getCatalog() throws SQLException {
		checkOpen();
		return physicalConnection.getCatalog();
	}

	/**
	 * Retrieves the DatabaseMetaData object that contains metadata about the database to which this Connection object represents a connection.
	 * 
	 * @return the MetaData object that contains metadata about the database
	 * @throws SQLException
	 *             SQL error
	 */
	public DatabaseMetaData getMetaData() throws SQLException {
		checkOpen();
		return PoolDriver.factory.createPoolDatabaseMetaData( this, physicalConnection.getMetaData() );
	}

	/**
	 * Retrieves this Connection object's current transaction isolation level.
	 * 
	 * @return current transaction isolation level
	 * @throws SQLException
	 *             SQL error
	 */
	public int getTransactionIsolation() throws SQLException {
		checkOpen();
		return physicalConnection.getTransactionIsolation();
	}

	/**
	 * Retrieves the first warning reported by calls on this Connection object.
	 * 
	 * @return the first SQLWarning object or null if there are no warnings
	 * @throws SQLException
	 *             SQL error
	 */
	public SQLWarning getWarnings() throws SQLException {
		checkOpen();
		return physicalConnection.getWarnings();
	}

	/**
	 * Returns true if the connection has been closed.
	 * 
	 * @return true if the connection has been closed.
	 * @throws SQLException
	 *             SQL error
	 */
	public synchronized boolean isClosed() throws SQLException {
		if ( closed || physicalConnection == null ) {
			return true;
		}
		// A physical connection found closed triggers close(), so the pool is told. Later calls
		// then return true from the first check.
		boolean isClosed = physicalConnection.isClosed();
		// Tell the listeners about the dead connection...
		if ( isClosed ) {
			close();
		}
		return isClosed;
	}

	/**
	 * Returns true if this Connection objects is read-only mode; false otherwise.
	 * 
	 * @return isReadOnly
	 * @throws SQLException
	 *             SQL error
	 */
	public boolean isReadOnly() throws SQLException {
		checkOpen();
		return physicalConnection.isReadOnly();
	}

	/**
	 * Converts the given SQL statement into the system's native SQL grammar.
	 * 
	 * @param sql
	 *            SQL
	 * @return formatted sql
	 * @throws SQLException
	 *             SQL error
	 */
	public String nativeSQL( String sql ) throws SQLException {
		checkOpen();
		return physicalConnection.nativeSQL( sql );
	}

	/**
	 * Creates a CallableStatement object for calling database stored procedures.
	 * 
	 * @param sql
	 *            SQL
	 * @return a new CallableStatement object containing the pre-compiled SQL statement that will create a CallableStatement object for calling database
	 *         stored procedures.
	 * @throws SQLException
	 *             SQL error
	 */
	public CallableStatement prepareCall( String sql ) throws SQLException {
		checkOpen();
		CallableStatement cs = physicalConnection.prepareCall( sql );
		return PoolDriver.factory.createPCallableStatement( this, cs, sql );
	}

	/**
	 * Creates a CallableStatement object that will generate ResultSet objects with the given type and concurrency.<br/>
	 * <br />
	 * This method is the same as the prepareCall method above, but it allows the default result set type and result set concurrency type to be
	 * overridden.
	 * 
	 * @param sql
	 *            SQL
	 * @param resultSetType
	 *            result set type
	 * @param resultSetConcurrency
	 *            result set concurrency
	 * @return a new CallableStatement object containing the pre-compiled SQL statement that will produce ResultSet objects with the given type and
	 *         concurrency.
	 * @throws SQLException
	 *             SQL error
	 */
	public CallableStatement prepareCall( String sql, int resultSetType, int resultSetConcurrency ) throws SQLException {
		checkOpen();
		CallableStatement cs = physicalConnection.prepareCall( sql, resultSetType, resultSetConcurrency );
		return PoolDriver.factory.createPCallableStatement( this, cs, sql );
	}

	/**
	 * Creates a PreparedStatement object for sending parameterized SQL statements to the database.<br/>
	 * <br />
	 * A SQL statement with or without IN parameters can be pre-compiled and stored in a PreparedStatement object. This object can then be used to
	 * efficiently execute this statement multiple times.
	 * 
	 * @param sql
	 *            SQL
	 * @return a new PreparedStatement object containing the pre-compiled SQL statement.
	 * @throws SQLException
	 *             SQL error
	 */
	public PreparedStatement prepareStatement( String sql ) throws SQLException {
		checkOpen();
		PreparedStatement ps = physicalConnection.prepareStatement( sql );
		return PoolDriver.factory.createPoolPreparedStatement( this, ps, sql );
	}

	/**
	 * Creates a PreparedStatement object that will generate ResultSet objects with the given type and concurrency. This method is the same as the
	 * prepareStatement method above, but it allows the default result set type and result set concurrency type to be overridden.
	 * 
	 * @param sql
	 *            SQL
	 * @param resultSetType
	 *            result set type
	 * @param resultSetConcurrency
	 *            result set concurrency
	 * @return a new PreparedStatement object containing the pre-compiled SQL statement that will produce ResultSet objects with the given type and
	 *         concurrency.
	 * @throws SQLException
	 *             SQL error
	 */
	public PreparedStatement prepareStatement( String sql, int resultSetType, int resultSetConcurrency ) throws SQLException {
		checkOpen();
		PreparedStatement ps = physicalConnection.prepareStatement( sql, resultSetType, resultSetConcurrency );
		return PoolDriver.factory.createPoolPreparedStatement( this, ps, sql );
	}

	/**
	 * Undoes all changes made in the current transaction and releases any database locks currently held by the Connection.
	 * 
	 * @throws SQLException
	 *             SQL error
	 */
	public void rollback() throws SQLException {
		checkOpen();
		checkNotDistributed();
		physicalConnection.rollback();
	}

	/**
	 * Sets this connection's auto-commit mode to the given state. If a connection is in auto-commit mode, then all its SQL statements will be executed and
	 * committed as individual transactions. Otherwise, its SQL statements are grouped into transactions that are terminated by a call to either the method
	 * commit or the method rollback.
	 * 
	 * @param autoCommit
	 *            true if auto-commit
	 * @throws SQLException
	 *             SQL error
	 */
	public void setAutoCommit( boolean autoCommit ) throws SQLException {
		checkOpen();
		// Switching auto-commit on is refused in a distributed transaction. Switching it off is
		// allowed.
		if ( autoCommit ) {
			checkNotDistributed();
		}
		physicalConnection.setAutoCommit( autoCommit );
	}

	/**
	 * Sets the given catalog name in order to select a subspace of this Connection object's database in which to work.
	 * 
	 * @param catalog
	 *            catalog name
	 * @throws SQLException
	 *             SQL error
	 */
	public void setCatalog( String catalog ) throws SQLException {
		checkOpen();
		// Only the first change saves the original, so close restores the catalog from before any
		// change, not an intermediate one.
		if ( this.catalog == null ) {
			this.catalog = physicalConnection.getCatalog();
		}
		physicalConnection.setCatalog( catalog );
	}

	/**
	 * Puts this connection in read-only mode as a hint to enable database optimizations.
	 * 
	 * @param readOnly
	 *            the new value
	 * @throws SQLException
	 *             SQL error
	 */
	public void setReadOnly( boolean readOnly ) throws SQLException {
		checkOpen();
		physicalConnection.setReadOnly( readOnly );
	}

	/**
	 * Attempts to change the transaction isolation level for this Connection object to the one given.
	 * 
	 * @param level
	 *            transaction level
	 * @throws SQLException
	 *             SQL error
	 */
	public void setTransactionIsolation( int level ) throws SQLException {
		checkOpen();
		// -1 means unchanged. Only the first change saves the original level for close to restore.
		if ( transactionIsolation == -1 ) {
			transactionIsolation = physicalConnection.getTransactionIsolation();
		}
		physicalConnection.setTransactionIsolation( level );
	}

	/**
	 * Retrieves the Map object associated with this Connection object.
	 * 
	 * @return map
	 * @throws SQLException
	 *             SQL error
	 */
	public Map getTypeMap() throws SQLException {
		checkOpen();
		return physicalConnection.getTypeMap();
	}

	/**
	 * Installs the given TypeMap object as the type map for this Connection object.
	 * 
	 * @param map
	 *            map
	 * @throws SQLException
	 *             SQL error
	 */
	public void setTypeMap( Map map ) throws SQLException {
		checkOpen();
		physicalConnection.setTypeMap( map );
	}

	/**
	 * Closes the connection when it is garbage collected.
	 * 
	 * @throws Throwable
	 *             when SQLException occurs
	 */
	protected void finalize() throws Throwable {
		// close() returns at once if the proxy is already closed, so this has effect only for
		// proxies that were never closed.
		close();
	}

	/**
	 * If this connection is participating in a distributed transaction, an SQLException is thrown.
	 * 
	 * @throws SQLException
	 *             SQL error
	 */
	private void checkNotDistributed() throws SQLException {
		// isDistributedTransaction is public and set from outside this class. This check is the
		// only place that reads it outside close.
		if ( isDistributedTransaction ) {
			throw new SQLException( "[Pool Driver]This connection is participating in a distributed transaction." //$NON-NLS-1$
				, "S1000" ); //$NON-NLS-1$
		}
	}

	/**
	 * Creates a Statement object that will generate ResultSet objects with the given type, concurrency and holdability. This method is the same as the
	 * createStatement method above, but it allows the default result set type, concurrency and holdability to be overridden.
	 * 
	 * @param resultSetType
	 *            result set type
	 * @param resultSetConcurrency
	 *            result set concurrency
	 * @param resultSetHoldability
	 *            result set holdability
	 * @return a new Statement object that will generate ResultSet objects with the given type and concurrency.
	 * @throws SQLException
	 *             SQL error
	 */
	public Statement createStatement( int resultSetType, int resultSetConcurrency, int resultSetHoldability ) throws SQLException {
		checkOpen();
		Statement st = physicalConnection.createStatement( resultSetType, resultSetConcurrency, resultSetHoldability );
		return PoolDriver.factory.createPoolStatement( this, st );
	}

	/**
	 * Creates a PreparedStatement object that will generate ResultSet objects with the given type, concurrency and holdability. This method is the same
	 * as the prepareStatement method above, but it allows the default result set type, concurrency and holdability to be overridden.
	 * 
	 * @param sql
	 *            SQL
	 * @param resultSetType
	 *            result set type
	 * @param resultSetConcurrency
	 *            result set concurrency
	 * @param resultSetHoldability
	 *            result set holdability
	 * @return a new PreparedStatement object containing the pre-compiled SQL statement that will produce ResultSet objects with the given type and
	 *         concurrency.
	 * @throws SQLException
	 *             SQL error
	 */
	public PreparedStatement prepareStatement( String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability )
			throws SQLException {
		checkOpen();
		PreparedStatement ps = physicalConnection.prepareStatement( sql, resultSetType, resultSetConcurrency, resultSetHoldability );
		return PoolDriver.factory.createPoolPreparedStatement( this, ps, sql );
	}

	/**
	 * Creates a PreparedStatement object that has the capability to retrieve auto-generated keys.
	 * 
	 * @param sql
	 *            SQL
	 * @param autoGeneratedKeys
	 *            auto generated keys
	 * @return a new PreparedStatement object containing the pre-compiled SQL statement.
	 * @throws SQLException
	 *             SQL error
	 */
	public PreparedStatement prepareStatement( String sql, int autoGeneratedKeys ) throws SQLException {
		checkOpen();
		PreparedStatement ps = physicalConnection.prepareStatement( sql, autoGeneratedKeys );
		return PoolDriver.factory.createPoolPreparedStatement( this, ps, sql );
	}

	/**
	 * Creates a PreparedStatement object that returns the auto-generated keys of the given columns.
	 * 
	 * @param sql
	 *            SQL
	 * @param columnIndexes
	 *            column indexes
	 * @return a new PreparedStatement object containing the pre-compiled SQL statement.
	 * @throws SQLException
	 *             SQL error
	 */
	public PreparedStatement prepareStatement( String sql, int[] columnIndexes ) throws SQLException {
		checkOpen();
		PreparedStatement ps = physicalConnection.prepareStatement( sql, columnIndexes );
		return PoolDriver.factory.createPoolPreparedStatement( this, ps, sql );
	}

	/**
	 * Creates a PreparedStatement object that returns the auto-generated keys of the given columns.
	 * 
	 * @param sql
	 *            SQL
	 * @param columnNames
	 *            columns names
	 * @return a new PreparedStatement object containing the pre-compiled SQL statement.
	 * @throws SQLException
	 *             SQL error
	 */
	public PreparedStatement prepareStatement( String sql, String[] columnNames ) throws SQLException {
		checkOpen();
		PreparedStatement ps = physicalConnection.prepareStatement( sql, columnNames );
		return PoolDriver.factory.createPoolPreparedStatement( this, ps, sql );
	}

	/**
	 * Creates a CallableStatement object that will generate ResultSet objects with the given type, concurrency and holdability. This method is the same
	 * as the prepareCall method above, but it allows the default result set type, concurrency and holdability to be overridden.
	 * 
	 * @param sql
	 *            SQL
	 * @param resultSetType
	 *            result set type
	 * @param resultSetConcurrency
	 *            result set concurrency
	 * @param resultSetHoldability
	 *            result set holdability
	 * @return a new CallableStatement object containing the pre-compiled SQL statement that will produce ResultSet objects with the given type and
	 *         concurrency.
	 * @throws SQLException
	 *             SQL error
	 */
	public CallableStatement prepareCall( String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability ) throws SQLException {
		checkOpen();
		CallableStatement cs = physicalConnection.prepareCall( sql, resultSetType, resultSetConcurrency, resultSetHoldability );
		return PoolDriver.factory.createPCallableStatement( this, cs, sql );
	}

	/**
	 * Retrieves the current holdability of ResultSet objects created using this Connection object.
	 * 
	 * @return the holdability, one of ResultSet.HOLD_CURSORS_OVER_COMMIT or ResultSet.CLOSE_CURSORS_AT_COMMIT
	 * @throws SQLException
	 *             SQL error
	 */
	public int getHoldability() throws SQLException {
		checkOpen();
		return physicalConnection.getHoldability();
	}

	/**
	 * Changes the holdability of ResultSet objects created using this Connection object to the given holdability.
	 * 
	 * @param holdability
	 *            the holdability, one of ResultSet.HOLD_CURSORS_OVER_COMMIT or ResultSet.CLOSE_CURSORS_AT_COMMIT
	 * @throws SQLException
	 *             SQL error
	 */
	public void setHoldability( int holdability ) throws SQLException {
		checkOpen();
		physicalConnection.setHoldability( holdability );
	}

	/**
	 * Creates an unnamed savepoint in the current transaction and returns the new Savepoint object that represents it.
	 * 
	 * @return the new Savepoint object
	 * @throws SQLException
	 *             SQL error
	 */
	public Savepoint setSavepoint() throws SQLException {
		checkOpen();
		checkNotDistributed();
		return physicalConnection.setSavepoint();
	}

	/**
	 * Creates a savepoint with the given name in the current transaction and returns the new Savepoint object that represents it.
	 * 
	 * @param name
	 *            a String containing the name of the savepoint
	 * @return the new Savepoint object
	 * @throws SQLException
	 *             SQL error
	 */
	public Savepoint setSavepoint( String name ) throws SQLException {
		checkOpen();
		checkNotDistributed();
		return physicalConnection.setSavepoint( name );
	}

	/**
	 * Undoes all changes made after the given Savepoint object was set.
	 * 
	 * @param savepoint
	 *            the Savepoint object to rollback to
	 * @throws SQLException
	 *             SQL error
	 */
	public void rollback( Savepoint savepoint ) throws SQLException {
		checkOpen();
		checkNotDistributed();
		physicalConnection.rollback( savepoint );
	}

	/**
	 * Removes the given Savepoint object from the current transaction.
	 * 
	 * @param savepoint
	 *            the Savepoint object to release
	 * @throws SQLException
	 *             SQL error
	 */
	public void releaseSavepoint( Savepoint savepoint ) throws SQLException {
		checkOpen();
		checkNotDistributed();
		physicalConnection.releaseSavepoint( savepoint );
	}

	/**
	 * Constructs an object that implements the Clob interface.
	 * 
	 * @return a new Clob of the physical connection
	 * @throws SQLException
	 *             SQL error
	 */
	public Clob createClob() throws SQLException {
		checkOpen();
		return physicalConnection.createClob();
	}

	/**
	 * Constructs an object that implements the Blob interface.
	 * 
	 * @return a new Blob of the physical connection
	 * @throws SQLException
	 *             SQL error
	 */
	public Blob createBlob() throws SQLException {
		checkOpen();
		return physicalConnection.createBlob();
	}

	/**
	 * Constructs an object that implements the NClob interface.
	 * 
	 * @return a new NClob of the physical connection
	 * @throws SQLException
	 *             SQL error
	 */
	public NClob createNClob() throws SQLException {
		checkOpen();
		return physicalConnection.createNClob();
	}

	/**
	 * Constructs an object that implements the SQLXML interface.
	 * 
	 * @return a new SQLXML of the physical connection
	 * @throws SQLException
	 *             SQL error
	 */
	public SQLXML createSQLXML() throws SQLException {
		checkOpen();
		return physicalConnection.createSQLXML();
	}

	/**
	 * Returns true if the connection has not been closed and is still valid.
	 * 
	 * @param timeout
	 *            seconds to wait for the database, 0 for no limit
	 * @return false for a closed proxy, else the answer of the physical connection
	 * @throws SQLException
	 *             if timeout is less than 0
	 */
	public boolean isValid( int timeout ) throws SQLException {
		if ( closed || physicalConnection == null ) {
			return false;
		}
		return physicalConnection.isValid( timeout );
	}

	/**
	 * Sets the value of the client info property specified by name.
	 * 
	 * @param name
	 *            the name of the client info property
	 * @param value
	 *            the value
	 * @throws SQLClientInfoException
	 *             if the connection is closed or the value can not be set
	 */
	public void setClientInfo( String name, String value ) throws SQLClientInfoException {
		try {
			checkOpen();
		} catch ( SQLException e ) {
			throw new SQLClientInfoException( e.getMessage(), e.getSQLState(), null, e );
		}
		physicalConnection.setClientInfo( name, value );
	}

	/**
	 * Sets the value of the connection's client info properties.
	 * 
	 * @param properties
	 *            the client info properties
	 * @throws SQLClientInfoException
	 *             if the connection is closed or a value can not be set
	 */
	public void setClientInfo( Properties properties ) throws SQLClientInfoException {
		try {
			checkOpen();
		} catch ( SQLException e ) {
			throw new SQLClientInfoException( e.getMessage(), e.getSQLState(), null, e );
		}
		physicalConnection.setClientInfo( properties );
	}

	/**
	 * Returns the value of the client info property specified by name.
	 * 
	 * @param name
	 *            the name of the client info property
	 * @return the value or null
	 * @throws SQLException
	 *             SQL error
	 */
	public String getClientInfo( String name ) throws SQLException {
		checkOpen();
		return physicalConnection.getClientInfo( name );
	}

	/**
	 * Returns the client info properties of the physical connection.
	 * 
	 * @return the client info properties
	 * @throws SQLException
	 *             SQL error
	 */
	public Properties getClientInfo() throws SQLException {
		checkOpen();
		return physicalConnection.getClientInfo();
	}

	/**
	 * Factory method for creating Array objects.
	 * 
	 * @param typeName
	 *            SQL name of the element type
	 * @param elements
	 *            the elements
	 * @return a new Array of the physical connection
	 * @throws SQLException
	 *             SQL error
	 */
	public Array createArrayOf( String typeName, Object[] elements ) throws SQLException {
		checkOpen();
		return physicalConnection.createArrayOf( typeName, elements );
	}

	/**
	 * Factory method for creating Struct objects.
	 * 
	 * @param typeName
	 *            SQL type name of the structured type
	 * @param attributes
	 *            the attributes
	 * @return a new Struct of the physical connection
	 * @throws SQLException
	 *             SQL error
	 */
	public Struct createStruct( String typeName, Object[] attributes ) throws SQLException {
		checkOpen();
		return physicalConnection.createStruct( typeName, attributes );
	}

	/**
	 * Returns this proxy if it implements the interface, else the physical connection's answer.
	 * 
	 * @param iface
	 *            the interface
	 * @return an object that implements the interface
	 * @throws SQLException
	 *             SQL error
	 */
	public <T> T unwrap( Class<T> iface ) throws SQLException {
		if ( iface.isInstance( this ) ) {
			return iface.cast( this );
		}
		checkOpen();
		return physicalConnection.unwrap( iface );
	}

	/**
	 * Returns true if this proxy implements the interface or the physical connection wraps it.
	 * 
	 * @param iface
	 *            the interface
	 * @return true if unwrap can return an object of the interface
	 * @throws SQLException
	 *             SQL error
	 */
	public boolean isWrapperFor( Class<?> iface ) throws SQLException {
		checkOpen();
		return iface.isInstance( this ) || physicalConnection.isWrapperFor( iface );
	}

	/**
	 * Sets the given schema name to access.
	 * 
	 * @param schema
	 *            schema name
	 * @throws SQLException
	 *             SQL error
	 */
	public void setSchema( String schema ) throws SQLException {
		checkOpen();
		physicalConnection.setSchema( schema );
	}

	/**
	 * Retrieves this Connection object's current schema name.
	 * 
	 * @return current schema name
	 * @throws SQLException
	 *             SQL error
	 */
	public String getSchema() throws SQLException {
		checkOpen();
		return physicalConnection.getSchema();
	}

	/**
	 * Aborts the physical connection. The proxy is then closed as broken, so the physical
	 * connection does not return to the pool.
	 * 
	 * @param executor
	 *            the Executor used by the physical connection
	 * @throws SQLException
	 *             SQL error
	 */
	public void abort( Executor executor ) throws SQLException {
		// Like close, a closed proxy does nothing.
		if ( closed || physicalConnection == null ) {
			return;
		}
		physicalConnection.abort( executor );
		markBroken();
		close();
	}

	/**
	 * Sets the maximum period the physical connection waits for a database request.
	 * 
	 * @param executor
	 *            the Executor used by the physical connection
	 * @param milliseconds
	 *            the timeout, 0 for no limit
	 * @throws SQLException
	 *             SQL error
	 */
	public void setNetworkTimeout( Executor executor, int milliseconds ) throws SQLException {
		checkOpen();
		physicalConnection.setNetworkTimeout( executor, milliseconds );
	}

	/**
	 * Retrieves the number of milliseconds the physical connection waits for a database request.
	 * 
	 * @return the timeout, 0 for no limit
	 * @throws SQLException
	 *             SQL error
	 */
	public int getNetworkTimeout() throws SQLException {
		checkOpen();
		return physicalConnection.getNetworkTimeout();
	}

}
