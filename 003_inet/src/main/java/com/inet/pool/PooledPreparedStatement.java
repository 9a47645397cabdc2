/*
 * Wraps a prepared statement so that every call passes through the owning PooledConnectionProxy.
 * Each method first calls connection.ensureOpen(), then casts the inherited statement field to
 * PreparedStatement and forwards the call with its arguments unchanged. The three execute methods
 * also catch SQLException, set the proxy's broken flag when the SQLState is "S1T00", and rethrow
 * the same exception. Query results and metadata are returned wrapped in PooledResultSet or
 * PooledResultSetMetaData, so later calls on them also stay tied to the proxy connection.
 */
package com.inet.pool;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * This class is a proxy for a <code>java.sql.PreparedStatement</code>.
 */
public class PooledPreparedStatement extends PooledStatement implements PreparedStatement
{

	/**
	 * Constructor for PooledPreparedStatement.
	 * @param connection
	 * @param pstmt
	 */
	public PooledPreparedStatement( PooledConnectionProxy connection, PreparedStatement pstmt )
	{
		// Storing the prepared statement through the superclass lets the inherited Statement
		// methods (close, setMaxRows and the rest) work on it too. The casts in this class rely on
		// this constructor having been given a PreparedStatement.
		super( connection, pstmt );
	}

	/**
	 * @see java.sql.PreparedStatement#addBatch()
	 */
	public void addBatch() throws SQLException
	{
		// The check comes before the forward, so if ensureOpen throws, nothing is added to the
		// wrapped statement's batch.
		connection.ensureOpen();
		( (PreparedStatement)statement ).addBatch();
	}

	/**
	 * @see java.sql.PreparedStatement#clearParameters()
	 */
	public void clearParameters() throws SQLException
	{
		connection.ensureOpen();
		( (PreparedStatement)statement ).clearParameters();
	}

	/**
	 * @see java.sql.PreparedStatement#execute()
	 */
	public boolean execute() throws SQLException
	{
		// ensureOpen runs outside the try, so an SQLException it throws never reaches the SQLState
		// test below and cannot set the broken flag.
		connection.ensureOpen();
		try
		{
			return ( (PreparedStatement)statement ).execute();
		}
		catch( SQLException e )
		{
			// The constant comes first in equals, so an exception whose getSQLState() returns null
			// just fails the test instead of raising a NullPointerException.
			if( "S1T00".equals( e.getSQLState() ) )
			{
				// Only the flag is set here. The exception is still thrown, so the caller sees the
				// driver's original error while the proxy carries the broken mark.
				this.connection.broken = true;
			}
			throw e;
		}
	}

	/**
	 * @see java.sql.PreparedStatement#executeQuery()
	 */
	public ResultSet executeQuery() throws SQLException
	{
		connection.ensureOpen();
		try
		{
			// If the driver's executeQuery throws, no wrapper is created. Otherwise the raw result
			// set is wrapped with both the proxy connection and this statement, so the wrapper can
			// refer back to the statement that produced it.
			ResultSet result = ( (PreparedStatement)statement ).executeQuery();
			return new PooledResultSet( connection, this, result );
		}
		catch( SQLException e )
		{
			if( "S1T00".equals( e.getSQLState() ) )
			{
				// This is the same rule as in execute(): any other SQLState leaves the flag
				// untouched.
				this.connection.broken = true;
			}
			throw e;
		}
	}

	/**
	 * @see java.sql.PreparedStatement#executeUpdate()
	 */
	public int executeUpdate() throws SQLException
	{
		connection.ensureOpen();
		try
		{
			// The update count comes back from the driver unchanged. Only the failure path differs
			// from a plain forward.
			return ( (PreparedStatement)statement ).executeUpdate();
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
	 * @see java.sql.PreparedStatement#getMetaData()
	 */
	public ResultSetMetaData getMetaData() throws SQLException
	{
		connection.ensureOpen();
		ResultSetMetaData rsm = ( (PreparedStatement)statement ).getMetaData();
		// The metadata object is handed out wrapped together with the proxy connection, not raw.
		return new PooledResultSetMetaData( connection, rsm );
	}

	/**
	 * @see java.sql.PreparedStatement#setArray(int, Array)
	 */
	public void setArray( int i, Array x ) throws SQLException
	{
		// Parameter indexes and values are not validated here. Range checks and type conversion
		// are left to the wrapped driver statement.
		connection.ensureOpen();
		( (PreparedStatement)statement ).setArray( i, x );
	}

	/**
	 * @see java.sql.PreparedStatement#setAsciiStream(int, InputStream, int)
	 */
	public void setAsciiStream( int parameterIndex, InputStream x, int length ) throws SQLException
	{
		// The proxy neither reads nor closes the stream. It passes the stream and its length
		// straight through.
		connection.ensureOpen();
		( (PreparedStatement)statement ).setAsciiStream( parameterIndex, x, length );
	}

	/**
	 * @see java.sql.PreparedStatement#setBigDecimal(int, BigDecimal)
	 */
	public void setBigDecimal( int parameterIndex, BigDecimal x ) throws SQLException
	{
		connection.ensureOpen();
		( (PreparedStatement)statement ).setBigDecimal( parameterIndex, x );
	}

	/**
	 * @see java.sql.PreparedStatement#setBinaryStream(int, InputStream, int)
	 */
	public void setBinaryStream( int parameterIndex, InputStream x, int length ) throws SQLException
	{
		connection.ensureOpen();
		( (PreparedStatement)statement ).setBinaryStream( parameterIndex, x, length );
	}

	/**
	 * @see java.sql.PreparedStatement#setBlob(int, Blob)
	 */
	public void setBlob( int i, Blob x ) throws SQLException
	{
		connection.ensureOpen();
		( (PreparedStatement)statement ).setBlob( i, x );
	}

	/**
	 * @see java.sql.PreparedStatement#setBoolean(int, boolean)
	 */
	public void setBoolean( int parameterIndex, boolean x ) throws SQLException
	{
		connection.ensureOpen();
		( (PreparedStatement)statement ).setBoolean( parameterIndex, x );
	}

	/**
	 * @see java.sql.PreparedStatement#setByte(int, byte)
	 */
	public void setByte( int parameterIndex, byte x ) throws SQLException
	{
		connection.ensureOpen();
		( (PreparedStatement)statement ).setByte( parameterIndex, x );
	}

	/**
	 * @see java.sql.PreparedStatement#setBytes(int, byte[])
	 */
	public void setBytes( int parameterIndex, byte[] x ) throws SQLException
	{
		connection.ensureOpen();
		( (PreparedStatement)statement ).setBytes( parameterIndex, x );
	}

	/**
	 * @see java.sql.PreparedStatement#setCharacterStream(int, Reader, int)
	 */
	public void setCharacterStream( int parameterIndex, Reader reader, int length ) throws SQLException
	{
		connection.ensureOpen();
		( (PreparedStatement)statement ).setCharacterStream( parameterIndex, reader, length );
	}

	/**
	 * @see java.sql.PreparedStatement#setClob(int, Clob)
	 */
	public void setClob( int i, Clob x ) throws SQLException
	{
		connection.ensureOpen();
		( (PreparedStatement)statement ).setClob( i, x );
	}

	/**
	 * @see java.sql.PreparedStatement#setDate(int, Date, Calendar)
	 */
	public void setDate( int parameterIndex, Date x, Calendar cal ) throws SQLException
	{
		// Each Calendar overload forwards to the matching Calendar overload, so the driver applies
		// its own calendar handling.
		connection.ensureOpen();
		( (PreparedStatement)statement ).setDate( parameterIndex, x, cal );
	}

	/**
	 * @see java.sql.PreparedStatement#setDate(int, Date)
	 */
	public void setDate( int parameterIndex, Date x ) throws SQLException
	{
		connection.ensureOpen();
		( (PreparedStatement)statement ).setDate( parameterIndex, x );
	}

	/**
	 * @see java.sql.PreparedStatement#setDouble(int, double)
	 */
	public void setDouble( int parameterIndex, double x ) throws SQLException
	{
		connection.ensureOpen();
		( (PreparedStatement)statement ).setDouble( parameterIndex, x );
	}

	/**
	 * @see java.sql.PreparedStatement#setFloat(int, float)
	 */
	public void setFloat( int parameterIndex, float x ) throws SQLException
	{
		connection.ensureOpen();
		( (PreparedStatement)statement ).setFloat( parameterIndex, x );
	}

	/**
	 * @see java.sql.PreparedStatement#setInt(int, int)
	 */
	public void setInt( int parameterIndex, int x ) throws SQLException
	{
		connection.ensureOpen();
		( (PreparedStatement)statement ).setInt( parameterIndex, x );
	}

	/**
	 * @see java.sql.PreparedStatement#setLong(int, long)
	 */
	public void setLong( int parameterIndex, long x ) throws SQLException
	{
		connection.ensureOpen();
		( (PreparedStatement)statement ).setLong( parameterIndex, x );
	}

	/**
	 * @see java.sql.PreparedStatement#setNull(int, int, String)
	 */
	public void setNull( int paramIndex, int sqlType, String typeName ) throws SQLException
	{
		// The three-argument setNull forwards the type name. The two-argument form below calls the
		// driver's two-argument form, so the proxy never supplies a type name itself.
		connection.ensureOpen();
		( (PreparedStatement)statement ).setNull( paramIndex, sqlType, typeName );
	}

	/**
	 * @see java.sql.PreparedStatement#setNull(int, int)
	 */
	public void setNull( int paramIndex, int sqlType ) throws SQLException
	{
		connection.ensureOpen();
		( (PreparedStatement)statement ).setNull( paramIndex, sqlType );
	}

	/**
	 * @see java.sql.PreparedStatement#setObject(int, Object, int)
	 */
	public void setObject( int parameterIndex, Object x, int targetSqlType ) throws SQLException
	{
		// Each setObject overload maps to the overload of the wrapped statement with the same
		// arguments. The target type and scale are not interpreted here.
		connection.ensureOpen();
		( (PreparedStatement)statement ).setObject( parameterIndex, x, targetSqlType );
	}

	/**
	 * @see java.sql.PreparedStatement#setObject(int, Object)
	 */
	public void setObject( int parameterIndex, Object x ) throws SQLException
	{
		connection.ensureOpen();
		( (PreparedStatement)statement ).setObject( parameterIndex, x );
	}

	/**
	 * @see java.sql.PreparedStatement#setObject(int, Object, int, int)
	 */
	public void setObject( int parameterIndex, Object x, int targetSqlType, int scale ) throws SQLException
	{
		connection.ensureOpen();
		( (PreparedStatement)statement ).setObject( parameterIndex, x, targetSqlType, scale );
	}

	/**
	 * @see java.sql.PreparedStatement#setRef(int, Ref)
	 */
	public void setRef( int i, Ref x ) throws SQLException
	{
		connection.ensureOpen();
		( (PreparedStatement)statement ).setRef( i, x );
	}

	/**
	 * @see java.sql.PreparedStatement#setShort(int, short)
	 */
	public void setShort( int parameterIndex, short x ) throws SQLException
	{
		connection.ensureOpen();
		( (PreparedStatement)statement ).setShort( parameterIndex, x );
	}

	/**
	 * @see java.sql.PreparedStatement#setString(int, String)
	 */
	public void setString( int parameterIndex, String x ) throws SQLException
	{
		connection.ensureOpen();
		( (PreparedStatement)statement ).setString( parameterIndex, x );
	}

	/**
	 * @see java.sql.PreparedStatement#setTime(int, Time)
	 */
	public void setTime( int parameterIndex, Time x ) throws SQLException
	{
		connection.ensureOpen();
		( (PreparedStatement)statement ).setTime( parameterIndex, x );
	}

	/**
	 * @see java.sql.PreparedStatement#setTime(int, Time, Calendar)
	 */
	public void setTime( int parameterIndex, Time x, Calendar cal ) throws SQLException
	{
		connection.ensureOpen();
		( (PreparedStatement)statement ).setTime( parameterIndex, x, cal );
	}

	/**
	 * @see java.sql.PreparedStatement#setTimestamp(int, Timestamp, Calendar)
	 */
	public void setTimestamp( int parameterIndex, Timestamp x, Calendar cal ) throws SQLException
	{
		connection.ensureOpen();
		( (PreparedStatement)statement ).setTimestamp( parameterIndex, x, cal );
	}

	/**
	 * @see java.sql.PreparedStatement#setTimestamp(int, Timestamp)
	 */
	public void setTimestamp( int parameterIndex, Timestamp x ) throws SQLException
	{
		connection.ensureOpen();
		( (PreparedStatement)statement ).setTimestamp( parameterIndex, x );
	}

	/**
	 * @see java.sql.PreparedStatement#setUnicodeStream(int, InputStream, int)
	 */
	public void setUnicodeStream( int parameterIndex, InputStream x, int length ) throws SQLException
	{
		// This is forwarded like the other stream setters. Whether the driver accepts this form is
		// left to the driver.
		connection.ensureOpen();
		( (PreparedStatement)statement ).setUnicodeStream( parameterIndex, x, length );
	}


}
