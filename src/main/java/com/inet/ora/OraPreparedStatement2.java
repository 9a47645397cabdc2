package com.inet.ora;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.Vector;

public abstract class OraPreparedStatement2 extends OraStatement implements PreparedStatement
{

	/**
	 * Original SQL
	 */
	String sqlText = null;

	/**
	 * Database aware SQL
	 */
	String nativeSqlText = null;

	/**
	 * Database aware prepared SQL, all inline parameters transformed to ? parameters.
	 */
	String preparedSql = null;

	/**
	 * The parameters to prepare.
	 */
	OraParameters parameters = null;

	/**
	 * The output parameters.
	 */
	Object[]                outputValues   = null;

	/**
	 * The statement type, -1 if it is not known yet.
	 */
	int             statementType   = -1;

	/**
	 * Identifies statement containing a plsql block.
	 */
	boolean         plsqlBlock;
	
	
	/**
	 * bindMode 1, or any bindNames or bindIndexes, makes executeStatement and
	 * executeUpdateStatement build generatedKeysSql.
	 */
	int		bindMode;
	String[]	bindNames;
	int[]	bindIndexes;
	
	/**
	 * Marker for writing LOBs outside originating statement.
	 */
	boolean lobWriteNeeded = false;

	/**
	 * For older servers the statement is wrapped with a returning clause
	 * to get the rowid, and the blob/clob values are written with DBMS_LOB afterwards.
	 */
	String                  returningSql           = null;
	/**
	 * The wrapping statement and its parameters are built on first use and reused on later
	 * executions.
	 */
	String                  returningNativeSql     = null;
	OraParameters   returningParameters     = null;
	int             rowidColumn             = -1;
	/**
	 * Table name and column lists are parsed once from sqlText and kept for later executions.
	 */
	String          tableName;
	Vector          columnNames;
	Vector          columnValues;

	static final Long ZERO_LONG = new Long( 0 );
	
	static final Long ONE_LONG  = new Long( 1 );

	/**
	 * LOB handles created on the connection for bound LOB values.
	 */
	Vector lobParams = null;
	/**
	 * To know if any stream parameters are bound.
	 */
	boolean lobsBound = false;

	/**
	 * Executes the SQL query and returns whether the first result is a ResultSet object.
	 *
	 * @return	<code>true</code> if a ResultSet is returned, otherwise <code>false</code>.
	 * @exception	SQLException	if a SQL error occures.
	 */
	public boolean execute() throws SQLException
	{
		try
		{
			try
			{
				// Handles from the previous execution are released first. A failure here is
				// ignored so the new execution still runs.
				if (lobParams != null)
					connection.releaseLobs(lobParams);
			}
			catch (Exception ex)
			{
			}

			// Forward-only read-only runs directly. Scroll-insensitive read-only uses an in-memory
			// result. Any updatable or scroll-sensitive query needs row ids first.
			if (resultSetType == ResultSet.TYPE_FORWARD_ONLY && resultSetConcurrency == ResultSet.CONCUR_READ_ONLY)
				return executeStatement();
			if (resultSetType == ResultSet.TYPE_SCROLL_INSENSITIVE)
			{
				if (resultSetConcurrency == ResultSet.CONCUR_READ_ONLY)
					return executeWithRows( null );
				if ( isQueryStatement() )
				{
					Vector rows;
					// Without row ids the result falls back to an in-memory read-only set, and a
					// warning is added.
					if ( (rows = collectRowIds( connection, sqlText, parameters )) == null )
					{
						return downgraded( executeWithRows( null ) );
					}
					return executeWithRows( rows );
				}
				// Non-query statements with these result set types execute as plain statements.
				return executeStatement();
			}
			if ( isQueryStatement() )
			{
				Vector rows;
				if ( (rows = collectRowIds( connection, sqlText, parameters )) == null )
				{
					return downgraded( executeWithRows( null ) );
				}
				// The other type combinations with an updatable concurrency use the non-memory
				// result. Its last argument is true only when updatable.
				if (resultSetConcurrency == ResultSet.CONCUR_READ_ONLY)
					return executeNonMemory( rows, false );
				return executeNonMemory( rows, true );
			}
			return executeStatement();
		}
		catch (Throwable t)
		{
			throw OraDriver.factory.createSQLException(connection, t);
		}
	}

	/**
	 * Executes the SQL query and returns the ResultSet object generated by the statement.
	 *
	 * @return	the ResultSet object.
	 * @exception	SQLException	if a SQL error occures.
	 */
	public ResultSet executeQuery() throws SQLException
	{
		try
		{
			try
			{
				if (lobParams != null)
					connection.releaseLobs(lobParams);
			}
			catch (Exception ex)
			{
			}
			
			Vector rows;
			if (resultSetType == ResultSet.TYPE_FORWARD_ONLY && resultSetConcurrency == ResultSet.CONCUR_READ_ONLY)
				return executeQueryStatement();
			if (resultSetType == ResultSet.TYPE_SCROLL_INSENSITIVE)
			{
				if ( resultSetConcurrency == ResultSet.CONCUR_READ_ONLY )
					return executeQueryWithRows( null );
				// The temporary table fallback is used only when the connection property "tables"
				// is "true". Its default is "false".
				if ((rows = collectRowIds(connection, sqlText, parameters)) == null && connection.properties.getProperty("tables", "false").equals("true"))
				{
					addWarning( "Creating temporary table resultset." );
					return createTempTableResultSet( connection, preparedSql, resultSetType, resultSetConcurrency, parameters );
				}
				if ( rows == null )
				{
					return downgraded( executeQueryWithRows( null ) );
				}
				return executeQueryWithRows(rows);
			}
			if ((rows = collectRowIds(connection, sqlText, parameters)) == null && connection.properties.getProperty("tables", "false").equals("true"))
			{
				addWarning( "Creating temporary table resultset." );
				return createTempTableResultSet( connection, preparedSql, resultSetType, resultSetConcurrency, parameters );
			}
			if (rows == null)
			{
				return downgraded( executeQueryWithRows( null ) );
			}
			if (resultSetConcurrency == ResultSet.CONCUR_READ_ONLY)
				return executeNonMemoryQuery( rows, false );
			return executeNonMemoryQuery( rows, true );
		}
		catch (Throwable t)
		{
			throw OraDriver.factory.createSQLException(connection, t);
		}
	}
	
	/**
	 * Executes the SQL query and returns the update count.
	 *
	 * @return	the number of rows affected.
	 * @exception	SQLException	if a SQL error occures or the statement returns a resultset.
	 */
	public int executeUpdate() throws SQLException
	{
		try
		{
			try
			{
				if (lobParams != null)
					connection.releaseLobs(lobParams);
			}
			catch (Exception ex)
			{
			}

			if (resultSetType == ResultSet.TYPE_FORWARD_ONLY && resultSetConcurrency == ResultSet.CONCUR_READ_ONLY)
				return executeUpdateStatement();
			if (resultSetType == ResultSet.TYPE_SCROLL_INSENSITIVE)
			{
				if ( resultSetConcurrency == ResultSet.CONCUR_READ_ONLY )
					return executeUpdateWithRows( null );
				if ( isQueryStatement() )
				{
					Vector rows;
					if ( (rows = collectRowIds(connection, sqlText, parameters)) == null )
					{
						return downgraded( executeUpdateWithRows( null ) );
					}
					return executeUpdateWithRows( rows );
				}
				return executeUpdateStatement();
			}
			if ( isQueryStatement() )
			{
				Vector rows;
				if ( (rows = collectRowIds(connection, sqlText, parameters)) == null )
				{
					return downgraded( executeUpdateWithRows( null ) );
				}
				if ( resultSetConcurrency == ResultSet.CONCUR_READ_ONLY )
					return executeNonMemoryUpdate( rows, false );
				return executeNonMemoryUpdate( rows, true );
			}
			return executeUpdateStatement();
		}
		catch (Throwable t)
		{
			throw OraDriver.factory.createSQLException(connection, t);
		}
	}

	/**
	 * Sets the designated parameter to SQL NULL.
	 * The columnType must be one of the values for "data type" defined in java.sql.Types.
	 *
	 * @param	parameterIndex	the parameter index beginns at 1
	 * @param	sqlType		the data type to set this value
	 * @exception	SQLException	if a SQL error occures
	 * @see	java.sql.Types
	 */
	public void setNull(int parameterIndex, int sqlType) throws SQLException
	{
		switch (sqlType)
		{
			case OraDriver.CURSOR:
				// A ref cursor is bound with the marker type 1234 and a placeholder object.
				// executeInternal looks for that type to turn the returned cursor ids into result
				// sets.
				parameters.setInParameter(parameterIndex-1, 1234, new Object(), 0, OraDriver.CURSOR, 0);
				break;

			case Types.NVARCHAR:
			case Types.LONGVARCHAR:
			case Types.NULL:
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.OTHER:
			case Types.SQLXML:
				setString(parameterIndex, null);
				break;

			case Types.BIT:
			case Types.TINYINT:
			case Types.BIGINT:
			case Types.INTEGER:
			case Types.SMALLINT:
				parameters.setInParameter(parameterIndex-1, 1, null, 0, 0, 0);
				break;

			case Types.LONGVARBINARY:
			case Types.VARBINARY:
			case Types.BINARY:
			case 2008:
				setBytes( parameterIndex, null );
				break;

			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.FLOAT:
			case Types.REAL:
			case Types.DOUBLE:
				setBigDecimal( parameterIndex, null );
				break;

			// BOOLEAN nulls are bound as a numeric null, matching setBoolean, which sends 1 or 0.
			case Types.BOOLEAN:
				setBigDecimal( parameterIndex, null );
				break;

			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				// DATE, TIME and TIMESTAMP nulls all use the date code 7.
				setDate( parameterIndex, null );
				break;

			case Types.ARRAY:
				setArray(parameterIndex, null);
				break;
			case Types.BLOB:
				setBlob(parameterIndex, (Blob)null);
				break;
			case Types.CLOB:
			case 2007:
			case Types.NCLOB:
				setClob(parameterIndex, (Clob)null);
				break;
			case Types.REF:
				setRef(parameterIndex, null);
				break;

			default:
				throw OraDriver.factory.createSQLException(connection, "Unknown or unsupported SQL type. <" + sqlType + '>');
		}
	}

	/**
	 * Sets the designated parameter to be a Java primitive <code>boolean</code> value.
	 * The value is sent as the number 1 or 0.
	 *
	 * @param	parameterIndex	the parameter index beginns at 1
	 * @param	x	the Java <code>boolean</code> value
	 * @exception	SQLException	if a SQL error occures.
	 */
	public void setBoolean(int parameterIndex, boolean x) throws SQLException
	{
		setLong(parameterIndex, x ? 1 : 0);
	}

	/**
	 * Sets the designated parameter to be a Java primitive <code>byte</code> value.
	 *
	 * @param	parameterIndex	the parameter index beginns at 1
	 * @param	x	the Java <code>byte</code> value
	 * @exception	SQLException	if a SQL error occures.
	 */
	public void setByte(int parameterIndex, byte x) throws SQLException
	{
		setLong(parameterIndex, x);
	}

	/**
	 * Sets the designated parameter to be a Java primitive <code>short</code> value.
	 *
	 * @param	parameterIndex	the parameter index beginns at 1
	 * @param	x	the Java <code>short</code> value
	 * @exception	SQLException	if a SQL error occures.
	 */
	public void setShort(int parameterIndex, short x) throws SQLException
	{
		setLong(parameterIndex, (long)x);
	}

	/**
	 * Sets the designated parameter to be a Java primitive <code>int</code> value.
	 *
	 * @param	parameterIndex	the parameter index beginns at 1
	 * @param	x	the Java <code>int</code> value
	 * @exception	SQLException	if a SQL error occures.
	 */
	public void setInt(int parameterIndex, int x) throws SQLException
	{
		setLong(parameterIndex, x);
	}

	/**
	 * Sets the designated parameter to be a Java primitive <code>long</code> value.
	 *
	 * @param	parameterIndex	the parameter index beginns at 1
	 * @param	x	the Java <code>long</code> value
	 * @exception	SQLException	if a SQL error occures.
	 */
	public void setLong(int parameterIndex, long x) throws SQLException
	{
		parameters.setInParameter(parameterIndex - 1, 1, new Long(x), 0, 0, 0);
	}

	/**
	 * Sets the designated parameter to be a Java primitive <code>float</code> value.
	 * The value is sent as its string form.
	 *
	 * @param	parameterIndex	the parameter index beginns at 1
	 * @param	x	the Java <code>float</code> value
	 * @exception	SQLException	if a SQL error occures.
	 */
	public void setFloat(int parameterIndex, float x) throws SQLException
	{
		// The float's own string form keeps 0.1f as "0.1". Widening it to double would send
		// 0.10000000149011612.
		parameters.setInParameter(parameterIndex - 1, 3, String.valueOf(x), 0, 0, 0);
	}

	/**
	 * Sets the designated parameter to be a Java primitive <code>double</code> value.
	 * The value is sent as its string form.
	 *
	 * @param	parameterIndex	the parameter index beginns at 1
	 * @param	x	the Java <code>double</code> value
	 * @exception	SQLException	if a SQL error occures.
	 */
	public void setDouble(int parameterIndex, double x) throws SQLException
	{
		parameters.setInParameter(parameterIndex - 1, 3, String.valueOf(x), 0, 0, 0);
	}

	/**
	 * Sets the designated parameter to be a BigDecimal.
	 *
	 * @param	parameterIndex	the parameter index beginns at 1
	 * @param	x	the BigDecimal
	 * @exception	SQLException	if a SQL error occures.
	 */
	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException
	{
		parameters.setInParameter(parameterIndex - 1, 4, x, 0, 0, 0);
	}

	/**
	 * Sets the designated parameter to be a Java <code>String</code> value.
	 * Long strings are bound as a character stream.
	 *
	 * @param	parameterIndex	the parameter index beginns at 1
	 * @param	x	the Java <code>String</code> value
	 * @exception	SQLException	if a SQL error occures.
	 */
	public void setString(int parameterIndex, String x) throws SQLException
	{
		// A string that needsStream judges too long for the context goes through
		// setCharacterStream, which can turn it into a Clob.
		if (x != null && connection.needsStream(plsqlBlock, x.length()))
			setCharacterStream(parameterIndex, new StringReader( x ), x.length() );
		else
			parameters.setInParameter(parameterIndex - 1, 5, x, 0, 0, 0);
	}

	/**
	 * Sets the designated parameter to be a Java array of bytes <code>byte</code> value.
	 * Large arrays are bound as a binary stream.
	 *
	 * @param	parameterIndex	the parameter index beginns at 1
	 * @param	x	the byte array
	 * @exception	SQLException	if a SQL error occures.
	 */
	public void setBytes(int parameterIndex, byte[] x) throws SQLException
	{
		// Outside a plsql block, arrays longer than 4000 bytes are streamed. Inside one, only
		// arrays longer than 32767 are streamed. So 5000 bytes streams in plain SQL but stays
		// inline in a block, and 40000 bytes always streams.
		if ( x != null && (x.length > 4000 && !plsqlBlock || x.length > 32767) )
			setBinaryStream(parameterIndex, new ByteArrayInputStream(x), x.length);
		else
			parameters.setInParameter(parameterIndex - 1, 6, x, 0, 0, 0);
	}

	/**
	 * Sets the designated parameter to be a Java <code>java.sql.Date</code> value.
	 *
	 * @param	parameterIndex	the parameter index beginns at 1
	 * @param	x	the <code>java.sql.Date</code> value
	 * @exception	SQLException	if a SQL error occures.
	 */
	public void setDate(int parameterIndex, Date x) throws SQLException
	{
		parameters.setInParameter(parameterIndex-1, 7, x, 0, 0, 0);
	}

	/**
	 * Sets the designated parameter to be a Java <code>java.sql.Time</code> value.
	 *
	 * @param	parameterIndex	the parameter index beginns at 1
	 * @param	x	the <code>java.sql.Time</code> value
	 * @exception	SQLException	if a SQL error occures.
	 */
	public void setTime(int parameterIndex, Time x) throws SQLException
	{
		parameters.setInParameter(parameterIndex-1, 15, x, 0, 0, 0);
	}

	/**
	 * Sets the designated parameter to be a Java <code>java.sql.Timestamp</code> value.
	 *
	 * @param	parameterIndex	the parameter index beginns at 1
	 * @param	x	the <code>java.sql.Timestamp</code> value
	 * @exception	SQLException	if a SQL error occures.
	 */
	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException
	{
		parameters.setInParameter(parameterIndex-1, 8, x, 0, 0, 0);
	}

	/**
	 * Sets the designated parameter to the given input stream, which will have the specified number of bytes.
	 * The bytes are read as ISO8859_1 characters.
	 *
	 * @param	parameterIndex	the parameter index beginns at 1
	 * @param	x	the java input stream
	 * @param	length	the number of bytes in the stream
	 * @exception	SQLException	if a SQL error occures.
	 */
	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException
	{
		if ( connection.needsStream(plsqlBlock, length) )
		{
			// Here lobsBound is set only when the value goes as a stream. The other stream setters
			// set it on every call.
			lobsBound = true;
			if (connection.streamsToLob && x != null)
			{
				InputStreamReader reader;
				try
				{
					reader = new InputStreamReader(x, "ISO8859_1");
				}
				catch (Throwable t)
				{
					throw OraDriver.factory.createSQLException(connection, t);
				}
				setClob(parameterIndex, OraDriver.factory.createClob(reader, length));
			}
			else
				parameters.setInParameter(parameterIndex - 1, 9, x, length, 0, 0);
		}
		else
		{
			// Short streams are read to length bytes (to the end for -1). ISO8859_1 maps each
			// byte to one character, and the result is bound as a plain string.
			byte[] b;
			String s;
			try
			{
				// length -1 (unknown) reads to the end
				b = BlobImpl.readBytes(x, length);
				s = new String(b, "ISO8859_1");
			}
			catch (Throwable t)
			{
				throw OraDriver.factory.createSQLException(connection, t);
			}
			parameters.setInParameter(parameterIndex - 1, 5, s, 0, 0, 0);
		}
	}

	/**
	 * Sets the designated parameter to the given input stream, which will have the specified number of characters
	 * as two bytes each, high byte first.
	 *
	 * @param	parameterIndex	the parameter index beginns at 1
	 * @param	x	the java input stream
	 * @param	length	the number of characters in the stream
	 * @exception	SQLException	if a SQL error occures.
	 * @deprecated
	 */
	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException
	{
		lobsBound = true;
		if ( connection.needsStream(plsqlBlock, length) )
		{
			if (connection.streamsToLob && x != null)
			{
				CharArrayReader reader;
				try
				{
					byte[] b = new byte[length * 2];
					int n = 0, r;
					while (n < b.length && (r = x.read(b, n, b.length - n)) > 0)
						n += r;
					char[] c = new char[length];
					for (int i = 0; i < c.length; i++)
						c[i] = (char)((b[i * 2 + 1] & 0xff) + ((b[i * 2] & 0xff) << 8));
					reader = new CharArrayReader(c);
				}
				catch (Throwable t)
				{
					throw OraDriver.factory.createSQLException(connection, t);
				}
				setClob(parameterIndex, OraDriver.factory.createClob(reader, length));
			}
			else
				parameters.setInParameter(parameterIndex - 1, 10, x, length, 0, 0);
		}
		else
			parameters.setInParameter(parameterIndex - 1, 5, x, length, 0, 0);
	}

	/**
	 * Sets the designated parameter to the given input stream, which will have the specified number of bytes.
	 *
	 * @param	parameterIndex	the parameter index beginns at 1
	 * @param	x	the java input stream
	 * @param	length	the number of bytes in the stream
	 * @exception	SQLException	if a SQL error occures.
	 */
	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException
	{
		lobsBound = true;
		if (connection.streamsToLob && x != null)
		{
			// A non-null stream becomes a Blob when the connection supports LOBs. Otherwise it is
			// bound as a raw stream of length bytes, whatever its size.
			setBlob(parameterIndex, OraDriver.factory.createBlob(x, length));
		}
		else
			parameters.setInParameter(parameterIndex - 1, 11, x, length, 0, 0);
	}

	/**
	 * Clears the value of every parameter.
	 *
	 * @exception	SQLException	if a SQL error occures.
	 */
	public void clearParameters() throws SQLException
	{
		parameters.initParams();
	}

	/**
	 * Sets the value of the designated parameter with the given object. This conversion should use the specified
	 * targetSqlType.
	 * The given Java object will be converted to the given targetSqlType before being sent to the database.
	 *
	 * @param	parameterIndex	the parameter index beginns at 1
	 * @param	x object to set
	 * @param	targetSqlType data model (ie. jdbc type) from java.sql.Types
	 * @param	scale for numerical values.
	 * @exception	SQLException	if a SQL error occures or the conversion is not supported.
	 * @see	java.sql.Types
	 */
	public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException
	{
		try
		{
			if (x == null)
			{
				setNull(parameterIndex, targetSqlType);
				return;
			}
			switch (targetSqlType)
			{
				// set the number value
				case Types.TINYINT:
				case Types.SMALLINT:
				case Types.INTEGER:
				case Types.BIGINT:
				case Types.DECIMAL:
				case Types.NUMERIC:
				case Types.REAL:
				case Types.FLOAT:
				case Types.DOUBLE:
					// check if x is any number
					if (x instanceof Number)
						switch (targetSqlType)
						{
							case Types.TINYINT:
							case Types.SMALLINT:
							case Types.INTEGER:
							case Types.BIGINT:
								parameters.setInParameter(parameterIndex - 1, 1, x, 0, 0, scale);
								return;
							// for real and double pass the string form
							case Types.REAL:
							case Types.FLOAT:
							case Types.DOUBLE:
								parameters.setInParameter(parameterIndex - 1, 3, x.toString(), 0, 0, scale);
								return;
							// for numeric and decimal set a bigdecimal
							case Types.DECIMAL:
							case Types.NUMERIC:
								if (x instanceof BigDecimal)
									parameters.setInParameter(parameterIndex - 1, 4, x, 0, 0, scale);
								else
									parameters.setInParameter(parameterIndex - 1, 3, x.toString(), 0, 0, scale);
								return;
						}
					// send string as a float value
					if (x instanceof String)
					{
						parameters.setInParameter(parameterIndex - 1, 3, x, 0, 0, scale);
						return;
					}
					if (x instanceof Boolean)
					{
						setBoolean(parameterIndex, ((Boolean)x).booleanValue());
						return;
					}
					break;
				case Types.CHAR:
				case Types.VARCHAR:
				case Types.LONGVARCHAR:
					// The length comes from available(), that is, the bytes the stream reports as
					// readable without blocking.
					if (x instanceof InputStream) { setAsciiStream(parameterIndex, (InputStream)x, ((InputStream)x).available()); return; }
					setString( parameterIndex, x.toString() );
					return;

				case Types.BIT:
				case Types.BOOLEAN:
					if (x instanceof Number)
					{
						// Numbers map by intValue(), so 0.5 becomes false and 2 becomes true. A
						// string is tried as an integer first ("0" gives false, "7" gives true).
						// Otherwise it goes through Boolean(String), so only "true" in any case
						// gives true.
						x = ((Number)x).intValue() == 0 ? Boolean.FALSE : Boolean.TRUE;
					}
					else
						if (x instanceof String)
						{
							try
							{
								x = Integer.parseInt((String)x) == 0 ? Boolean.FALSE : Boolean.TRUE;
							}
							catch (Exception ex)
							{
								x = new Boolean((String)x);
							}
						}
					if (x instanceof Boolean)
					{
						setBoolean(parameterIndex, ((Boolean)x).booleanValue());
						return;
					}
					break;

				case Types.BINARY:
				case Types.VARBINARY:
				case Types.LONGVARBINARY:
					if (x instanceof InputStream) { setBinaryStream(parameterIndex, (InputStream)x, ((InputStream)x).available()); return; }
					if (x instanceof byte[])
					{
						// LONGVARBINARY byte arrays are always streamed. The other binary types go
						// through setBytes, which streams by size.
						if (targetSqlType == Types.LONGVARBINARY)
							setBinaryStream(parameterIndex, new ByteArrayInputStream((byte[])x), ((byte[])x).length);
						else
							setBytes( parameterIndex, (byte[])x );
					}
					else
						setBytes( parameterIndex, x.toString().getBytes() );
					return;

				case Types.BLOB:
					if (x instanceof byte[]) x = OraDriver.factory.createBlob((byte[])x);
					else 
						if ( x instanceof String ) x = OraDriver.factory.createBlob( (String) x );
						else 
							if (x instanceof InputStream) x = OraDriver.factory.createBlob((InputStream)x);
					if (x instanceof Blob)
					{
						setBlob( parameterIndex, (Blob)x );
						return;
					}
					break;

				case Types.CLOB:
					if (x instanceof byte[]) x = OraDriver.factory.createClob((byte[])x);
					else 
						if (x instanceof char[]) x = OraDriver.factory.createClob((char[])x);
						else 
							if (x instanceof String) x = OraDriver.factory.createClob((String) x);
							else 
								if (x instanceof InputStream) x = OraDriver.factory.createClob((InputStream)x);
								else 
									if (!(x instanceof Clob)) 
										try
										{
											// If the Clob cannot be built from toString(), x stays
											// unconverted. The code then falls through to the "Not
											// supported type" exception.
											x = OraDriver.factory.createClob( x.toString() );
										}
										catch (Throwable t)
										{
										}		
				if (x instanceof Clob)
					{
						setClob( parameterIndex, (Clob)x );
						return;
					}
					break;

				// the serialized object is bound as bytes
				case Types.JAVA_OBJECT:
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					ObjectOutputStream os = new ObjectOutputStream(out);
					os.writeObject(x);
					setBytes(parameterIndex, out.toByteArray());
					return;

				case Types.DATE:
				case Types.TIME:
				case Types.TIMESTAMP:
					// java.sql.Timestamp is a java.util.Date, so a Timestamp with target DATE is
					// bound as a date. A java.sql.Time is bound with the time code whatever the
					// target type is.
					if ( x instanceof java.sql.Date || ( targetSqlType == Types.DATE && x instanceof java.util.Date) )
						{ parameters.setInParameter(parameterIndex-1,7,x,0,0,0); return; }
					if ( x instanceof java.sql.Time || ( targetSqlType == Types.TIME && x instanceof java.util.Date ) )
						{ parameters.setInParameter(parameterIndex-1,15,x,0,0,0); return; }
					if ( x instanceof java.util.Date )
						{ parameters.setInParameter(parameterIndex-1,8,x,0,0,0); return; }
					if ( x instanceof String )
						switch ( targetSqlType )
						{
							// Strings must follow the valueOf formats of java.sql.Date, Time or
							// Timestamp. A malformed string throws IllegalArgumentException, which
							// the outer catch wraps.
							case Types.DATE: setDate(parameterIndex, Date.valueOf((String)x)); return;
							case Types.TIME: setTime(parameterIndex, Time.valueOf((String)x)); return;
							case Types.TIMESTAMP: setTimestamp(parameterIndex, Timestamp.valueOf((String)x)); return;
						}
					break;
			}
			// Reached only through a break, so x is not null here.
			throw OraDriver.factory.createSQLException( "Not supported type with setObject(" + parameterIndex + ',' + x.getClass().getName() + ',' + targetSqlType + ')', "IM001" );
		}
		catch ( Throwable t )
		{
			throw OraDriver.factory.createSQLException( connection, t );
		}
	}

	/**
	 * Sets the value of the designated parameter with the given object.
	 * The given Java object will be converted to the given targetSqlType before being sent to the database.
	 *
	 * @param	parameterIndex	the parameter index beginns at 1
	 * @param	x object to set
	 * @param	targetSqlType data model (ie. jdbc type) from java.sql.Types
	 * @exception	SQLException	if a SQL error occures or the conversion is not supported.
	 */
	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException
	{
		setObject(parameterIndex, x, targetSqlType, 123456789);
	}

	/**
	 * Sets the value of the designated parameter with the given object.
	 * The target type is chosen from the class of the object. If the class is not supported, a SQLException is thrown.
	 *
	 * @param	parameterIndex	the parameter index beginns at 1
	 * @param	x	Java object to set
	 * @exception	SQLException	if a SQL error occures or the conversion is not supported.
	 */
	public void setObject(int parameterIndex, Object x) throws SQLException
	{
		try
		{
			// Without a type, null is bound as a null string.
			if (x == null)
				setString(parameterIndex, null);
			else if (x instanceof String)
				setString(parameterIndex, (String)x);
			else if (x instanceof byte[])
				setBytes(parameterIndex, (byte[])x);
			else if (x instanceof Byte)
				parameters.setInParameter(parameterIndex - 1, 1, x, 0, 0, 0);
			else if (x instanceof Short)
				parameters.setInParameter(parameterIndex - 1, 1, x, 0, 0, 0);
			else if (x instanceof Integer)
				parameters.setInParameter(parameterIndex - 1, 1, x, 0, 0, 0);
			else if (x instanceof Long)
				parameters.setInParameter(parameterIndex - 1, 1, x, 0, 0, 0);
			else if (x instanceof Boolean)
				setBoolean(parameterIndex, ((Boolean)x).booleanValue());
			else if (x instanceof Float)
				parameters.setInParameter(parameterIndex - 1, 3, x.toString(), 0, 0, 0);
			else if (x instanceof Double)
				parameters.setInParameter(parameterIndex - 1, 3, x.toString(), 0, 0, 0);
			else if (x instanceof BigDecimal)
				setBigDecimal(parameterIndex, (BigDecimal)x);
			else if (x instanceof BigInteger)
				setBigDecimal(parameterIndex, new BigDecimal((BigInteger)x));
			else if (x instanceof java.sql.Date)
				setDate(parameterIndex, (java.sql.Date)x);
			else if (x instanceof java.sql.Time)
				setTime(parameterIndex, (java.sql.Time)x);
			else if (x instanceof java.sql.Timestamp)
				setTimestamp(parameterIndex, (java.sql.Timestamp)x);
			else if (x instanceof InputStream)
				setBinaryStream(parameterIndex, (InputStream)x, ((InputStream)x).available());
			else if (x instanceof Blob)
				setBlob(parameterIndex, (Blob)x);
			else if (x instanceof Clob)
				setClob(parameterIndex, (Clob)x);
			else
				throw OraDriver.factory.createSQLException(connection, "Unsupported object. <" + x.getClass().getName() + ">");
		}
		catch ( Throwable t )
		{
			throw OraDriver.factory.createSQLException( connection, t );
		}
	}

	/**
	 * Adds the current parameters to the batch.
	 * @exception	SQLException	if a SQL error occures.
	 */
	public void addBatch() throws SQLException
	{
		parameters.addBatch();
	}

	/**
	 * Sets the designated parameter to the given java reader.
	 * The reader has a length of specified number of chars.
	 *
	 * @param	parameterIndex	the parameter index beginns at 1
	 * @param	reader	the java reader to read from
	 * @param	length	the length in chars
	 * @exception	SQLException	if a SQL error occures.
	 */
	public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException
	{
		lobsBound = true;
		if ( connection.needsStream(plsqlBlock, length) )
		{
			if (connection.streamsToLob && reader != null)
			{
				setClob(parameterIndex, OraDriver.factory.createClob(reader, length));
			}
			else
				parameters.setInParameter(parameterIndex - 1, 12, reader, length, 0, 0);
		}
		else
			parameters.setInParameter(parameterIndex - 1, 5, reader, length, 0, 0);
	}

	/**
	 * Not supported.
	 *
	 * @param	parameterIndex	the parameter index beginns at 1
	 * @param	r the java.sql.Ref object
	 * @exception	SQLException	if a SQL error occures.
	 */
	public void setRef(int parameterIndex, Ref r) throws SQLException
	{
		connection.notSupported("setRef( int, Ref )");
	}

	/**
	 * Sets the designated parameter to the given java.sql.Blob.
	 *
	 * @param	parameterIndex	the parameter index beginns at 1
	 * @param	x java.sql.Blob object to set
	 * @exception	SQLException	if a SQL error occures.
	 */
	public void setBlob(int parameterIndex, Blob x) throws SQLException
	{
		lobsBound = true;
		parameters.setInParameter(parameterIndex - 1, 13, x, 0, Types.BLOB, 0);
	}

	/**
	 * Sets the designated parameter to the given java.sql.Clob.
	 * Short values outside a plsql block are bound as a string.
	 *
	 * @param	parameterIndex	the parameter index beginns at 1
	 * @param	x java.sql.Clob object to set
	 * @exception	SQLException	if a SQL error occures.
	 */
	public void setClob(int parameterIndex, Clob x) throws SQLException
	{
		// A null Clob is bound as a VARCHAR null. Outside a plsql block, short values are read as
		// text from position 1, since Clob positions are 1-based.
		if ( x == null ) setNull(parameterIndex, Types.VARCHAR);
		else {
		// Inside a plsql block a Clob is always bound as a LOB, whatever its length.
		if ( plsqlBlock || connection.needsStream(plsqlBlock, (int)x.length()) )
		{
			lobsBound = true;
			parameters.setInParameter(parameterIndex - 1, 14, x, 0, Types.CLOB, 0);
		}
		else{
			setString( parameterIndex, x.getSubString( 1, (int)x.length() ) );
		}
		}
	}

	/**
	 * Not supported.
	 *
	 * @param	parameterIndex	the parameter index beginns at 1
	 * @param	a java.sql.Array object to set
	 * @exception	SQLException	if a SQL error occures.
	 */
	public void setArray(int parameterIndex, Array a) throws SQLException
	{
		connection.notSupported("setArray( int, Array )");
	}

	/**
	 * Returns a description of the columns of a results from this prepared statement,
	 * or null if there is no column description.
	 *
	 * @return	the MetaData object
	 * @exception	SQLException	if a SQL error occures.
	 */
	public ResultSetMetaData getMetaData() throws SQLException
	{		
		try
		{
			OraResultSetMetaData meta;
			OraPreparePoolEntry entry;			
			// The column description is read from a pooled prepare, and the entry goes back to the
			// pool afterwards.
			OraColumnDescription description = (entry = OraPreparePoolEntry.prepare( connection, preparedSql, parameters )).getColumnDescription();
			meta = description == null ? null : OraDriver.factory.createResultSetMetaData( connection, description );
			entry.returnToPool();
			return meta;
		}
		catch ( Throwable t )
		{
			throw OraDriver.factory.createSQLException( connection, t );
		}
	}

	/**
	 * Sets the designated parameter to the given java.sql.Date value, using the given Calendar object.
	 * The driver converts this to an SQL DATE value in the given timezone.
	 *
	 * @param	parameterIndex	the parameter index beginns at 1
	 * @param	x	the <code>java.sql.Date</code> value.
	 * @param	cal	Calendar
	 * @exception	SQLException				if a SQL error occures.
	 */
	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException
	{
		if (cal != null && x != null)
		{
			Date date = new Date(x.getTime());
			// The driver works on a copy, so the caller's Date is not shifted. The value moves
			// back by OraDriver.timezoneOffset(date, cal) milliseconds.
			date.setTime(date.getTime() - OraDriver.timezoneOffset(date, cal));
			x = date;
		}
		setDate(parameterIndex, x);
	}

	/**
	 * Sets the designated parameter to the given java.sql.Time value, using the given Calendar object.
	 * The driver converts this to an SQL TIME value in the given timezone.
	 *
	 * @param	parameterIndex	the parameter index beginns at 1
	 * @param	x	the <code>java.sql.Time</code> value.
	 * @param	cal	Calendar
	 * @exception	SQLException				if a SQL error occures.
	 */
	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException
	{
		if (cal != null && x != null)
		{
			Time t = new Time(x.getTime());
			t.setTime(t.getTime() - OraDriver.timezoneOffset(t, cal));
			x = t;
		}
		setTime(parameterIndex, x);
	}

	/**
	 * Sets the designated parameter to the given java.sql.Timestamp value, using the given Calendar object.
	 * The driver converts this to an SQL TIMESTAMP value in the given timezone.
	 *
	 * @param	parameterIndex	the parameter index beginns at 1
	 * @param	x	the <code>java.sql.Timestamp</code> value.
	 * @param	gmtCal	Calendar
	 * @exception	SQLException				if a SQL error occures.
	 */
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar gmtCal) throws SQLException
	{
		if (gmtCal != null && x != null)
		{
			// A new Calendar in the same zone is used so the caller's calendar is not changed.
			// Nanos are cut to milliseconds, so 123456789 nanos becomes 123 ms.
			gmtCal = Calendar.getInstance(gmtCal.getTimeZone());
			gmtCal.setTime(x);
			gmtCal.set(Calendar.MILLISECOND, x.getNanos() / 1000000);
		}
		else
		{
			setTimestamp(parameterIndex, x);
			return;
		}
		parameters.setInParameter(parameterIndex - 1, 8, gmtCal, 0, 0, 0);
	}

	/**
	 * Sets the designated parameter to SQL NULL.
	 *
	 * @param	parameterIndex	the parameter index beginns at 1
	 * @param	sqlType SQL type or jdbc type
	 * @param	sqlTypeName SQL type name or jdbc type name
	 * @exception	SQLException	if a SQL error occures.
	 */
	public void setNull(int parameterIndex, int sqlType, String sqlTypeName) throws SQLException
	{
		setNull(parameterIndex, sqlType);
	}

	/**
	 * Removes all single requests from batch statements.
	 *
	 * @exception	SQLException	if a SQL error occures.
	 * @see java.sql.DatabaseMetaData#supportsBatchUpdates
	 */
	public void clearBatch() throws SQLException
	{
		parameters.clearBatch();
	}

	/**
	 * Executes all batched SQL statements.
	 *
	 * @exception	SQLException	if a SQL error occures.
	 */
	public int[] executeBatch() throws SQLException
	{
		int[] rsp = new int[parameters.getBatchCount()];
		int[] results;

		try
		{
			// An empty batch returns a zero-length array without a round trip. The finally block
			// still clears the batch.
			if (parameters.getBatchCount() == 0) return rsp;

			results = executeInternal(true, 1, null, false);
		}
		catch (SQLException e)
		{
			// The finally block clears the batch on failure too, so a retry has to add its
			// parameters again.
			throw new BatchUpdateException(e.getMessage(), e.getSQLState(), e.getErrorCode(), new int[0]);
		}
		catch (Throwable t)
		{
			connection.logger.logStackTrace(t);
			throw new BatchUpdateException("[OraDriver] Prepared batch statement fails.(" + t.getMessage() + ')', new int[0]); //$NON-NLS-1$
		}
		finally
		{
			parameters.clearBatch();
		}

		// Kind 3 means the statement produced a result set. It is discarded and the statement
		// state is reset before the batch reports the error.
		if (results[0] == 3)
		{
			resultSets.removeAllElements();
			hasResultSet = false;
			currentResultIndex = -1;
			updateCount = 0;
			throw new BatchUpdateException("[OraDriver] Prepared batch statement attempts to return a resultset.", new int[0]); //$NON-NLS-1$
		}
		// Per-row counts are not available, so every entry reports SUCCESS_NO_INFO.
		for (int i = 0; i < rsp.length; i++)
			rsp[i] = Statement.SUCCESS_NO_INFO;
		updateCount = 0;
		return rsp;
	}

	/**
	 * Executes the SQL query or update with an in-memory result for the given row ids.
	 *
	 * @return	<code>true</code> if a ResultSet is returned, otherwise <code>false</code>.
	 * @exception	SQLException	if a SQL error occures
	 */
	final boolean executeWithRows( Vector rows ) throws Exception
	{
		int[] results;

		// Result kind 3 means the execution produced a result set.
		if ( (results = executeInternal(false, 2, rows, false)) [0] == 3 ) return true;
		return false;
	}
	
	/**
	 * Executes the SQL query and returns the in-memory ResultSet object generated by the statement.
	 *
	 * @return	the ResultSet object.
	 * @exception	SQLException	if a SQL error occures.
	 */
	final ResultSet executeQueryWithRows( Vector rows ) throws Exception
	{
		executeInternal(false, 2, rows, false);
		if (!hasResultSet) throw OraDriver.factory.createSQLException(connection, "Statement does not return a resultset as expected.");
		return (ResultSet)resultSets.elementAt(currentResultIndex);
	}

	/**
	 * Executes the SQL query and returns the update count.
	 *
	 * @return	the number of updated rows
	 * @exception	SQLException	invalid SQL query or select statement executed
	 */
	final int executeUpdateWithRows( Vector rows ) throws Exception
	{
		int[] results;

		if ( (results = executeInternal(false, 2, rows, false)) [0] == 3 ) throw OraDriver.factory.createSQLException(connection, "Statement returns a resultset where an update count is expected."); //$NON-NLS-1$
		return results[1];
	}

	final boolean executeNonMemory( Vector rows, boolean updatable ) throws Exception
	{
		int[] result;

		if ((result = executeInternal(false, 3, rows, updatable))[0] == 3) return true;
		return false;
	}

	final ResultSet executeNonMemoryQuery( Vector rows, boolean updatable ) throws Exception
	{
		executeInternal(false, 3, rows, updatable);
		if (!hasResultSet) throw OraDriver.factory.createSQLException(connection, "Statement does not return a resultset as expected."); //$NON-NLS-1$
		return (ResultSet)resultSets.elementAt(currentResultIndex);
	}

	final int executeNonMemoryUpdate( Vector rows, boolean updatable ) throws Exception
	{
		int[] result;

		if ((result = executeInternal(false, 3, rows, updatable))[0] == 3) throw OraDriver.factory.createSQLException(connection, "Statement returns a resultset where an update count is expected.");
		return result[1];
	}

	/**
	 * Not supported.
	 */
	public void setURL(int parameterIndex, URL x) throws SQLException
	{
		connection.notSupported("setUrl( int, URL )");
	}

	/**
	 * Gets meta information about the parameters of this preparedstatement.
	 *
	 * @return parameter meta information.
	 * @see ParameterMetaData
	 */
	public ParameterMetaData getParameterMetaData() throws SQLException
	{
		return parameters;
	}

	/**
	 * Constructs a new preparedstatement.
	 *
	 * @param	con	the current connection
	 * @param	sql	the SQL code
	 *
	 * @exception	SQLException	the SQL statement is empty
	 */
	OraPreparedStatement2(OraConnection con, String sql) throws SQLException
	{
		super( con );
		// Null and blank text, after trimming, are rejected.
		String sql2 = sql != null ? sql.trim() : null;
		if (sql2 != null && sql2.length() != 0)
		{
			this.sqlText = sql2;
		}
		else throw OraDriver.factory.createSQLException(connection, "SQL string is null or have length 0.");
		nativeSqlText = connection.nativeSQL( this.sqlText );
		if (nativeSqlText != null && nativeSqlText.length() != 0)
		{
			parameters = OraDriver.factory.createParameterMetaData( con, nativeSqlText );
			preparedSql = parameters.sqlText;
			if (preparedSql != null && preparedSql.length() != 0)
				plsqlBlock = OraConnection.indexOfIgnoreCase(preparedSql,"begin") >= 0;
			else
				throw OraDriver.factory.createSQLException(connection, "Prepared SQL string is null or have length 0.");
		}
		else
			throw OraDriver.factory.createSQLException(connection, "Native SQL string is null or have length 0.");
	}

	/**
	 * Executes the SQL query or update.
	 *
	 * @return	<code>true</code> if a ResultSet is returned, otherwise <code>false</code>.
	 * @exception	SQLException	if a SQL error occures.
	 */
	final boolean executeStatement() throws Exception
	{
		int[] results;

		// Generated-key SQL is built only when bindMode is 1 or key names or indexes were given.
		// Otherwise it is cleared so an earlier request does not carry over.
		generatedKeysSql	= (bindMode == 1 || bindNames != null || bindIndexes != null) ? buildRowIdSql( sqlText, bindNames ) : null;

		results = executeInternal(false, 1, null, false);
		// Runs after execution so the stream parameters just sent get flagged.
		clearStreamFlags();
		if (results[0] == 3) return true;
		return false;
	}

	 /**
	 * Executes the SQL query and returns the ResultSet object generated by the statement.
	 *
	 * @return	the ResultSet object.
	 * @exception	SQLException	if a SQL error occures.
	 */
	final ResultSet executeQueryStatement() throws Exception
	{
		executeInternal(false, 1, null, false);
		clearStreamFlags();
		if (!hasResultSet) throw OraDriver.factory.createSQLException(connection, "Statement does not return a resultset as expected.");
		return (ResultSet)resultSets.elementAt(currentResultIndex);
	}

	 /**
	 * Executes the SQL query and returns the update count.
	 *
	 * @return	the number of rows affected.
	 * @exception	SQLException	if a SQL error occures or the statement returns a resultset.
	 */
	final int executeUpdateStatement() throws Exception
	{
		int[] results;

		generatedKeysSql	= (bindMode == 1 || bindNames != null || bindIndexes != null) ? buildRowIdSql( sqlText, bindNames ) : null;
		
		results = executeInternal(false, 1, null, false);
		clearStreamFlags();
		if (results[0] == 3) throw OraDriver.factory.createSQLException(connection, "Statement returns a resultset where an update count is expected.");
		return results[1];
	}
	
	/**
	 * Flags the bound stream and reader parameters after an execution.
	 */
	private void clearStreamFlags()
	{
		if( lobsBound )
		{
			lobsBound = false;
			if (parameters != null)
			{
				if ( parameters.params != null && parameters.params.length > 0 )
				{
					Object o;
					for (int i = 0; i < parameters.params.length; i++)
						if ( (o = parameters.params[i].value) instanceof InputStream || o instanceof Reader ) parameters.params[i].bindType |= 0x10000;
				}
			}
		}
	}
	
	/**
	 * Replaces bound blob and clob values by LOB handles created on the connection.
	 */
	final void bindLobParams( CloneState[] params ) throws Exception
	{
		CloneState clone;
		int column;
		Object value;
		for ( int i = 0 ; i < params.length ; i++)
		{
			column = ( clone = params[i] ).bindType;
			// 13 and 14 are the codes setBlob and setClob bind with. Null values and values that
			// are already a LobHandle are left alone, so running again does not wrap a handle
			// twice. Every new handle is kept in lobParams so the next execution or close can
			// release it.
			if ( (column == 13 || column == 14 || column == 16) &&  ( value = clone.value ) != null && !(value instanceof LobHandle) )
				{
					if ( lobParams == null ) lobParams = new Vector();
					lobParams.addElement( clone.value = connection.createLobHandle( value ) );
				}
		}
	}
	
	/**
	 * Executes the statement with the current parameters.
	 * 
	 * @param resultClass 1 forward only, 2 in memory, 3 non-memory result set
	 * @param rows row ids for the result set, or null
	 * @return the result kind at index 0 and the update count at index 1
	 * @throws Exception
	 */
	final int[] executeInternal( boolean doNotClose, int resultClass, Vector rows, boolean updatable) throws Exception
	{
		int pos, rid;
		int[] rsp;
		
		checkNotClosed();

		// close previous resultsets
		for (int i = 0, end = resultSets.size(); i < end; i++) ( (ResultSet)resultSets.elementAt(i) ).close();
		resultSets.removeAllElements();

		//check if we need to do lob processing at the end of a blob, clob, or nclob
		lobWriteNeeded = ( parameters.needsConversion( doNotClose ) );

		if ( ( returningSql == null ) && lobWriteNeeded ) 
		{
			// From server version 6 on, LOB values are turned into handles and bound directly, so
			// the rowid round trip below is skipped.
			if ( connection.serverVersion >= 6 )
			{
				// bind the lob values directly
				if ( doNotClose )
				{
					for ( int i = 0; i < parameters.getBatchCount(); i++ )
						bindLobParams( parameters.getBatch( i ) );
				}
				else
					bindLobParams( parameters.params );
				lobWriteNeeded = false;
			}
			else if ( OraConnection.indexOfIgnoreCase( nativeSqlText,"begin") < 0 )
			{
				// not a plsql block: wrap it to return the rowid
				returningSql = "begin " + nativeSqlText + " returning rowid into ?; end;"; 
				returningParameters = OraDriver.factory.createParameterMetaData( connection, returningSql );
				returningNativeSql = returningParameters.sqlText;

				//register the last output parameter
				returningParameters.registerOutParameter( returningParameters.paramCount - 1, 5, Types.VARCHAR, 123456789 );
			}
			else
			{//reuse existing statement
				returningSql = sqlText;
				returningNativeSql = nativeSqlText;
				returningParameters = this.parameters;
			}
		}

		//if we need a new parameter object
		if (lobWriteNeeded) 
		{
			//copy params
			System.arraycopy( this.parameters.params, 0, returningParameters.params, 0, this.parameters.params.length );
			returningParameters.batches = this.parameters.batches ;
		}

		if ( connection.logger.isLoggingEnabled() )
		{
			connection.logger.log( connection, sqlText );
			connection.logger.log( connection, ( lobWriteNeeded ? returningNativeSql : preparedSql ) );
		}

		OraPreparePoolEntry poolEntry = OraPreparePoolEntry.prepare(
				connection,
				((lobWriteNeeded) ? returningNativeSql : preparedSql),
				((lobWriteNeeded) ? returningParameters : parameters)
				);
		
		// Warnings are cleared only after preparing, just before the cursor executes.
		warnings = null;

		Object[] rspoutput = new Object[1];
		try
		{
			rsp = connection.executeCursor(poolEntry.getCursorId(), poolEntry.getFlags(), (( lobWriteNeeded ) ? returningParameters : this.parameters), doNotClose, rspoutput, this);
		}
		catch (SQLException ex)
		{
			try
			{
				// The pool entry goes back before the error is rethrown, so a failed execution
				// still frees its cursor.
				poolEntry.returnToPool();
			}
			catch (Throwable t)
			{
			}
			throw ex;
		}
		outputValues = (Object[])rspoutput[0];

		if (rsp[0] == 3)
		{
			OraColumnDescription description = poolEntry.getColumnDescription();

			// The entry is released instead of returned to the pool, because the result set
			// created below keeps reading from it.
			poolEntry.release();

			switch (resultClass)
			{
				case 1:
					resultSets.addElement( OraDriver.factory.createResultSet( this, description, poolEntry ) );
					break;
				case 2:
					if (rows == null)
						resultSets.addElement( OraDriver.factory.createMemoryResultSet ( this, description, poolEntry ) );
					else
						resultSets.addElement( OraDriver.factory.createMemoryResultSet( this, description, poolEntry, rows, this.preparedSql ) );
					break;
				case 3:
					resultSets.addElement( OraDriver.factory.createNonMemoryResultSet( this, description, poolEntry, rows, this.preparedSql, updatable, parameters ) );
					break;
				default:
					throw OraDriver.factory.createSQLException( connection, "Unknown resultset class. <" + resultClass + '>' );
			}
			hasResultSet = true;
			currentResultIndex = 0;
			updateCount = 0;
		}
		else
		{
			poolEntry.returnToPool();

			OraStatement st;
			OraColumnDescription description;
			OraResultSet rs;
			// handle cursor output parameters of DML/PLSQL stmts if any
			if (rsp[0] == 47)
			{
				if ( outputValues != null )
				{
					for (int x = 0; x < parameters.paramCount; x++)
					{
						// 1234 is the same SQL type that setNull binds for a -10 ref cursor. Only
						// those out parameters are turned into result sets here.
						if (parameters.isOut(x) && ( parameters.getSqlType( x ) == 1234 ) )
						{
							pos = parameters.toOutputIndex(x);
							
							byte[] b = (byte[])outputValues[pos];
							
							if (b != null)
							{
								// first byte is the length of the big endian cursor id
								int al=b[0]&0xff;
								// For b = {2, 0x01, 0x2C} the length al is 2 and the loop gives
								// rid = 0x012C = 300. Each byte is masked with 0xff so bytes above
								// 0x7F do not sign-extend into rid.
								rid=0;
								for (int i=1;i<=al;++i)
									rid=(rid<<8)|(b[i]&0xff);
								st = OraDriver.factory.createStatement( connection );
								
								poolEntry	= new OraPreparePoolEntry( connection, rid, true );
								description	= connection.describeCursor( rid );
								
								if (resultClass == 2)
									outputValues[pos] = rs = OraDriver.factory.createMemoryResultSet( st, description, poolEntry );
								else
									outputValues[pos] = rs = OraDriver.factory.createResultSet( st, description, poolEntry );
								resultSets.addElement( rs );
							}
						}
					}
					if (resultSets.size() != 0)
					{
						hasResultSet = true;
						currentResultIndex = 0;
						updateCount = 0;
					}
					else
					{
						hasResultSet = false;
						currentResultIndex = -1;
						updateCount = 0;
						rsp[1] = 0;
					}
				}
				else
				{
					hasResultSet = false;
					currentResultIndex = -1;
					updateCount = 0;
					rsp[1] = 0;
				}
			}
			else
			{
				hasResultSet = false;
				currentResultIndex = -1;
				updateCount = rsp[1];
			}
		}

		if (lobWriteNeeded)
		{
			// Auto-commit is switched off while the LOBs are written, so the row and its LOB
			// contents are committed together. The finally block commits, or rolls back on failure,
			// and restores auto-commit only when auto-commit was on to begin with.
			boolean commitVal = connection.getAutoCommit();
			boolean lobsWritten = false;
			try
			{
				if (commitVal) connection.setAutoCommit(false);

				// statement type, needed to parse the table and the columns
				if (rowidColumn == -1)
				{
					OraPreparePoolEntry stmt = OraPreparePoolEntry.prepare( connection, preparedSql, parameters );
					// rowidColumn holds the statement type from the pool entry (2 insert, 6
					// update, as parsed below). It is cached across executions.
					rowidColumn = stmt.getStatementType();
					
					stmt.returnToPool();
				}

				// outputValues[0] holds the rowid bytes returned by the wrapped statement. When no
				// rowid comes back, nothing is written and rsp[1] keeps the server count.
				String rowid = connection.encodeRowId((byte[])outputValues[0], -1);
				if (rowid != null)
				{
					if (tableName == null) tableName = parseTableName(sqlText, rowidColumn);

					if (columnNames == null || columnValues == null)
					{
						columnNames = new Vector();
						columnValues = new Vector();

						splitStatementColumns(sqlText, rowidColumn, columnNames, columnValues);
					}

					Statement stmt2 = connection.createStatement();
					CallableStatement outStmt = null;
					CallableStatement outStmt2 = null;
					ResultSet lobResult = null;
					try
					{
					outStmt = connection.prepareCall( "{call dbms_lob.write(?,?,?,? )}" ); //$NON-NLS-1$
					outStmt2 = connection.prepareCall( "{call dbms_lob.write(?,?,?,? )}" ); //$NON-NLS-1$
					outStmt.registerOutParameter(1, Types.BLOB);
					outStmt2.registerOutParameter(1, Types.CLOB);

					int offset;
					Object value;
					Object lob;

					// keep only the columns bound to parameters
					for (int i = columnNames.size() - 1; i >= 0; --i)
						if (!columnValues.elementAt(i).equals("?")) //$NON-NLS-1$
						{
							columnNames.remove(i);
							columnValues.remove(i);
						}

					for (int i = 0; i < columnNames.size(); ++i)
					{
						value = parameters.getValue(i);
						if (value instanceof Blob || value instanceof Clob)
						{
							// "for update" locks the row just written and returns its LOB locator,
							// so dbms_lob.write can change the stored value.
							lobResult = stmt2.executeQuery("select " + ((String)columnNames.elementAt(i)) + " from " + tableName + " where rowid = \'" + rowid + "\'" + " for update" ); //$NON-NLS-1$
							lobResult.next();
							lob = lobResult.getObject(1);
							if (lob instanceof Blob)
								outStmt.setBlob(1, (Blob)lob);
							else 
								if (lob instanceof Clob)
									outStmt2.setClob(1, (Clob)lob);
								else
									throw OraDriver.factory.createSQLException(connection, "Column \"" + columnNames.elementAt(i) + "\" is not a CLOB/BLOB datatype.", null);

							if (value instanceof Blob)
							{
								InputStream in = ((Blob)value).getBinaryStream();
								byte[] b;
								int len;

								b = new byte[ 24576 ];
								// An empty source value trims the stored LOB to length 0, and the
								// write loop below does not run.
								if ((len = in.read(b)) == -1)
								{
									CallableStatement cs = connection.prepareCall( "{call dbms_lob.trim( ?, 0 )}" ); //$NON-NLS-1$
									cs.registerOutParameter(1, Types.BLOB);
									cs.setBlob(1, (Blob)lob);
									cs.execute();
									cs.close();
								}
								// Offsets are 1-based for dbms_lob.write. With 50000 bytes and
								// full reads, chunks of 24576, 24576 and 848 bytes go to offsets
								// 1, 24577 and 49153.
								offset = 0;
								while (len != -1)
								{
									outStmt.setInt(2, len);
									outStmt.setInt(3, offset + 1);
									byte[] b3;
									// A short final read is copied into an exact-size array so
									// only len bytes are sent.
									if (len < b.length)
									{
										b3 = new byte[len];
										System.arraycopy(b, 0, b3, 0, len);
									}
									else
										b3 = b;
									outStmt.setBytes(4, b3);
									outStmt.execute();
									offset += len;
									len = in.read(b);
								}
							}
							else
							{
								Reader in = ((Clob)value).getCharacterStream();
								char[] c;
								int len;

								c = new char[ 24576 ];
								if ((len = in.read(c)) == -1)
								{
									CallableStatement cs = connection.prepareCall("{call dbms_lob.trim( ?, 0 )}"); //$NON-NLS-1$
									cs.registerOutParameter(1, Types.CLOB);
									cs.setClob(1, (Clob)lob);
									cs.execute();
									cs.close();
								}
								offset = 0;

								while (len != -1)
								{
									outStmt2.setInt(2, len);
									outStmt2.setInt(3, offset + 1);
									outStmt2.setString(4, new String(c, 0, len));
									outStmt2.execute();
									offset += len;
									len = in.read(c);
								}
							}
							lobResult.close();
						}
					}

					}
					finally
					{
						if (lobResult != null) lobResult.close();
						if (outStmt != null) outStmt.close();
						if (outStmt2 != null) outStmt2.close();
						stmt2.close();
					}

					// After the LOB writes, the reported update count is always 1.
					rsp[1] = 1;
				}
				lobsWritten = true;
			}
			finally
			{
				if (commitVal)
				{
					if (lobsWritten)
						connection.commit();
					else
						connection.rollback();
					connection.setAutoCommit(true);
				}
			}
		}

		return rsp;
	}

	/**
	 * Separates the column names with their values.
	 * @param command Sql string to parse
	 * @throws SQLException
	 */
	final void splitStatementColumns( String command, int statementType, Vector cv, Vector vv ) throws SQLException
	{
		char[] chars = command.toCharArray();
		int pos3;
		int pos4;

		switch (statementType)
		{
			// if it is an insert statement
			case 2:

				// read position of left and right bracket
				pos3 = OraConnection.indexOfChar(chars,'(',0,chars.length)+1;
				pos4 = OraConnection.indexOfChar(chars,')',pos3,chars.length);
				int tempPos;

				// parse each column name
				while ((tempPos=OraConnection.indexOfChar(chars,',',pos3,pos4))>0)
				{
					// store column name and positions
					cv.addElement( command.substring( pos3,tempPos ).trim() );
					pos3 = tempPos+1;
				}
				cv.addElement( command.substring(pos3,pos4).trim() );

				// find values section of insert statement
				if ( ( pos4 = OraConnection.indexOfKeyword(chars, VALUES_KEYWORD, pos4,  chars.length) ) < 0) throw OraDriver.factory.createSQLException(connection,"INSERT statement without VALUES");

				// read position of left and right bracket
				pos3 = OraConnection.indexOfChar(chars,'(',pos4,chars.length)+1;
				pos4 = OraConnection.indexOfChar(chars,')',pos3,chars.length);
				while ((tempPos=OraConnection.indexOfChar(chars,',',pos3,pos4))>0)
				{
					// store column values
					vv.addElement( command.substring( pos3,tempPos ).trim() );
					pos3 = tempPos+1;
				}
				vv.addElement( command.substring(pos3,pos4).trim() );
				break;

			// if update statement
			case 6:

				// find set statement
				pos3 = OraConnection.indexOfKeyword(chars, SET_KEYWORD, 0, chars.length)+3;
				pos4 = OraConnection.indexOfKeyword(chars, WHERE_KEYWORD, pos3,chars.length);
				if (pos4==-1)
					pos4=chars.length;
				while ((tempPos=OraConnection.indexOfChar(chars,',',pos3,pos4))>0)
				{
					// and read column name and values
					int index=OraConnection.indexOfChar(chars,'=',pos3,tempPos);
					cv.addElement( command.substring( pos3,index ).trim() );
					vv.addElement( command.substring( index+1,tempPos ).trim() );
					pos3=tempPos+1;
				}
				int index=OraConnection.indexOfChar(chars,'=',pos3,pos4);
				cv.addElement( command.substring(pos3,index).trim() );
				vv.addElement( command.substring(index+1,pos4).trim() );
				break;

			default:
				throw OraDriver.factory.createSQLException( connection, "Unknown statement type. <" + statementType + '>' );
		}
	}

	/**
	 * Returns true if the statement is a SELECT statement.
	 *
	 * @return whether the statement is a query
	 */
	final boolean isQueryStatement()
	{
		if (this.statementType == -1)
		{
			// Before the statement type is known, only the first 6 characters are checked for a
			// leading SELECT keyword.
			if ( OraConnection.indexOfKeyword( this.sqlText.toCharArray(), SELECT_KEYWORD, 0, 6 ) == 0 ) return true;
			return false;
		}
		if (this.statementType == 3) return true;
		return false;
	}

	/**
	 * Parses the table name from the sql
	 * @param stmt the sql text to parse
	 * @param type the sql statement type
	 * @return the table name
	 * @throws SQLException
	 */
	static String parseTableName( String stmt, int type ) throws SQLException
	{
		StringTokenizer st = null;
		String table = null;
		try
		{
			switch (type)
			{
				case 2:
					// The +4 and +6 skip the keyword itself. The next token is the table, so
					// "insert into emp(a) values(?)" yields "emp".
					st = new StringTokenizer( stmt.substring( OraConnection.indexOfIgnoreCase(stmt, "into" ) + 4 )," \t\n(" ); //$NON-NLS-1$ //$NON-NLS-2$
					table = st.nextToken();
					break;
				case 6:
					st = new StringTokenizer( stmt.substring( OraConnection.indexOfIgnoreCase(stmt, "update" ) + 6 )," \t\n" ); //$NON-NLS-1$ //$NON-NLS-2$
					table = st.nextToken();
					break;
				default:
					throw OraDriver.factory.createSQLException("Unknown statement type. <" + type + '>');
			}
		}
		catch ( Throwable t )
		{
			throw OraDriver.factory.createSQLException(t);
		}
		return table;
	}

	final void setRawBytes(int parameterIndex, Base64Block x) throws SQLException
	{
		// Raw bytes use the byte-array code with SQL type 11.
		parameters.setInParameter(parameterIndex - 1, 6, x.getBytes(), 0, 11, 0);
	}

	/**
	 * Closes the current statement.
	 */
	public void close()
	{
		try { 
			// Bound LOB handles are released before the statement closes. A failure there does not
			// stop the close.
			if (lobParams != null) connection.releaseLobs(lobParams);
		} catch (Exception ex) { }
		
		super.close ();
	}
}
