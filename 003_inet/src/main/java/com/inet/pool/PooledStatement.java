/*
 * Wraps a JDBC Statement for a PooledConnectionProxy and forwards each call to it. Nearly every
 * method calls connection.ensureOpen() first and only then touches the wrapped statement;
 * getConnection is the one method that skips that call. The four execute methods catch
 * SQLException, set the proxy's package-visible broken flag when the SQLState equals "S1T00", and
 * rethrow. Result sets are returned wrapped in PooledResultSet with this statement as parent.
 * PooledPreparedStatement extends this class and reuses both fields.
 */
package com.inet.pool;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * This class is a proxy for a <code>java.sql.Statement</code>.
 */
public class PooledStatement implements Statement
{

	/**
	 * The connection that created this statement
	 */
	PooledConnectionProxy connection;

	/**
	 * The statement I am wrapping
	 */
	Statement statement;


	/**
	 * Creates a new proxied Statement from the Statement that is passed which
	 * was created by the Connection passed
	 * 
	 * @param con
	 *           the Connection which created this Statement
	 * @param st
	 *           the Statement to proxy
	 */
	PooledStatement( PooledConnectionProxy con, Statement st )
	{

		// Both fields are package-visible. The subclass reads statement directly and casts it.
		connection = con;
		statement = st;
	}


	/**
	 * @see java.sql.Statement#addBatch(String)
	 */
	public void addBatch( String sql ) throws SQLException
	{
		// Running the check before the forward keeps the wrapped statement untouched whenever
		// ensureOpen throws.
		connection.ensureOpen();
		statement.addBatch( sql );
	}

	/**
	 * @see java.sql.Statement#cancel()
	 */
	public void cancel() throws SQLException
	{
		connection.ensureOpen();
		statement.cancel();
	}

	/**
	 * @see java.sql.Statement#clearBatch()
	 */
	public void clearBatch() throws SQLException
	{
		connection.ensureOpen();
		statement.clearBatch();
	}

	/**
	 * @see java.sql.Statement#clearWarnings()
	 */
	public void clearWarnings() throws SQLException
	{
		connection.ensureOpen();
		statement.clearWarnings();
	}

	/**
	 * @see java.sql.Statement#close()
	 */
	public void close() throws SQLException
	{
		// Closing also runs the ensureOpen check first. The wrapped statement is then closed
		// directly; this class keeps no cache of statements to return it to.
		connection.ensureOpen();
		statement.close();
	}

	/**
	 * @see java.sql.Statement#execute(String)
	 */
	public boolean execute( String sql ) throws SQLException
	{
		connection.ensureOpen();
		try
		{
			return statement.execute( sql );
		}
		catch( SQLException e )
		{
			// This test appears only on the execute paths. Other methods, such as getMoreResults
			// or cancel, let SQLExceptions pass without touching broken.
			if( "S1T00".equals( e.getSQLState() ) )
			{
				this.connection.broken = true;
			}
			throw e;
		}
	}

	/**
	 * @see java.sql.Statement#executeBatch()
	 */
	public int[] executeBatch() throws SQLException
	{
		connection.ensureOpen();
		try
		{
			return statement.executeBatch();
		}
		catch( SQLException e )
		{
			if( "S1T00".equals( e.getSQLState() ) )
			{
				this.connection.broken = true;
			}
			// The same exception object is rethrown, so a subclass such as BatchUpdateException
			// reaches the caller with its data intact.
			throw e;
		}
	}

	/**
	 * @see java.sql.Statement#executeQuery(String)
	 */
	public ResultSet executeQuery( String sql ) throws SQLException
	{
		connection.ensureOpen();
		try
		{
			ResultSet result = statement.executeQuery( sql );
			// This proxy, not the raw statement, is given to the result wrapper as its parent.
			return new PooledResultSet( connection, this, result );
		}
		catch( SQLException e )
		{
			if( "S1T00".equals( e.getSQLState() ) )
			{
				this.connection.broken = true;
			}
			throw e;
		}
	}

	/**
	 * @see java.sql.Statement#executeUpdate(String)
	 */
	public int executeUpdate( String sql ) throws SQLException
	{
		connection.ensureOpen();
		try
		{
			return statement.executeUpdate( sql );
		}
		catch( SQLException e )
		{
			if( "S1T00".equals( e.getSQLState() ) )
			{
				this.connection.broken = true;
			}
			throw e;
		}
	}

	/**
	 * @see java.sql.Statement#getConnection()
	 */
	public Connection getConnection() throws SQLException
	{
		// This returns the proxy rather than the physical connection, so callers stay on the
		// pooled path. No ensureOpen call precedes it.
		return connection;
	}

	/**
	 * @see java.sql.Statement#getFetchDirection()
	 */
	public int getFetchDirection() throws SQLException
	{
		connection.ensureOpen();
		return statement.getFetchDirection();
	}

	/**
	 * @see java.sql.Statement#getFetchSize()
	 */
	public int getFetchSize() throws SQLException
	{
		connection.ensureOpen();
		return statement.getFetchSize();
	}

	/**
	 * @see java.sql.Statement#getMaxFieldSize()
	 */
	public int getMaxFieldSize() throws SQLException
	{
		connection.ensureOpen();
		return statement.getMaxFieldSize();
	}

	/**
	 * @see java.sql.Statement#getMaxRows()
	 */
	public int getMaxRows() throws SQLException
	{
		connection.ensureOpen();
		return statement.getMaxRows();
	}

	/**
	 * @see java.sql.Statement#getMoreResults()
	 */
	public boolean getMoreResults() throws SQLException
	{
		connection.ensureOpen();
		return statement.getMoreResults();
	}

	/**
	 * @see java.sql.Statement#getQueryTimeout()
	 */
	public int getQueryTimeout() throws SQLException
	{
		connection.ensureOpen();
		return statement.getQueryTimeout();
	}

	/**
	 * @see java.sql.Statement#getResultSet()
	 */
	public ResultSet getResultSet() throws SQLException
	{
		connection.ensureOpen();
		ResultSet result = statement.getResultSet();
		// When there is no current result, null is returned as is instead of being wrapped.
		if( result == null )
			return null;
		return new PooledResultSet( connection, this, result );
	}

	/**
	 * @see java.sql.Statement#getResultSetConcurrency()
	 */
	public int getResultSetConcurrency() throws SQLException
	{
		connection.ensureOpen();
		return statement.getResultSetConcurrency();
	}

	/**
	 * @see java.sql.Statement#getResultSetType()
	 */
	public int getResultSetType() throws SQLException
	{
		connection.ensureOpen();
		return statement.getResultSetType();
	}

	/**
	 * @see java.sql.Statement#getUpdateCount()
	 */
	public int getUpdateCount() throws SQLException
	{
		connection.ensureOpen();
		return statement.getUpdateCount();
	}

	/**
	 * @see java.sql.Statement#getWarnings()
	 */
	public SQLWarning getWarnings() throws SQLException
	{
		connection.ensureOpen();
		return statement.getWarnings();
	}

	/**
	 * @see java.sql.Statement#setCursorName(String)
	 */
	public void setCursorName( String name ) throws SQLException
	{
		connection.ensureOpen();
		statement.setCursorName( name );
	}

	/**
	 * @see java.sql.Statement#setEscapeProcessing(boolean)
	 */
	public void setEscapeProcessing( boolean enable ) throws SQLException
	{
		connection.ensureOpen();
		statement.setEscapeProcessing( enable );
	}

	/**
	 * @see java.sql.Statement#setFetchDirection(int)
	 */
	public void setFetchDirection( int direction ) throws SQLException
	{
		connection.ensureOpen();
		statement.setFetchDirection( direction );
	}

	/**
	 * @see java.sql.Statement#setFetchSize(int)
	 */
	public void setFetchSize( int rows ) throws SQLException
	{
		connection.ensureOpen();
		statement.setFetchSize( rows );
	}

	/**
	 * @see java.sql.Statement#setMaxFieldSize(int)
	 */
	public void setMaxFieldSize( int max ) throws SQLException
	{
		connection.ensureOpen();
		statement.setMaxFieldSize( max );
	}

	/**
	 * @see java.sql.Statement#setMaxRows(int)
	 */
	public void setMaxRows( int max ) throws SQLException
	{
		connection.ensureOpen();
		statement.setMaxRows( max );
	}

	/**
	 * @see java.sql.Statement#setQueryTimeout(int)
	 */
	public void setQueryTimeout( int seconds ) throws SQLException
	{
		connection.ensureOpen();
		// The timeout in seconds is passed unchanged. The proxy does no timing of its own.
		statement.setQueryTimeout( seconds );
	}

}
