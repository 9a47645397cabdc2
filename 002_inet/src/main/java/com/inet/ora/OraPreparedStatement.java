package com.inet.ora;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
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

/**
 * Prepared statement whose parameters live in a SqlEscapeParser (batch) and which picks a result
 * set class from the requested type and concurrency. Stream and LOB parameters switch it into
 * lobMode. In that mode the statement returns the affected row id, and the LOB values are written
 * afterwards with dbms_lob.
 */
public class OraPreparedStatement extends OraStatement implements PreparedStatement
{
	String sql, nativeSql, preparedSql;
	SqlEscapeParser batch, returningBatch;
	ResultDescriptor resultDesc;
	Object[] outParams;
	int statementType;
	long execFlags;
	boolean hasBeginBlock, lobMode;
	String returningSql, returningNativeSql;
	/**
	 * -1 until the first LOB write-back, then holds the statement type parsed from preparedSql.
	 */
	int tempTableId;
	String tableName;
	Vector columnNames, valueNames;
	/**
	 * Parameter kind used for cursor (type -10) parameters. runStatement looks for it to turn
	 * returned cursors into result sets.
	 */
	static final int CURSOR_TYPE_MARKER = 1234;

	/**
	 * Parameter kinds passed to the parameter buffer.
	 *
	 */
	static final int
		KIND_LONG                  = 1,
		KIND_INTEGER               = 2,
		KIND_DOUBLE                = 3,
		KIND_BIG_DECIMAL           = 4,
		KIND_STRING                = 5,
		KIND_BYTES                 = 6,
		KIND_DATE                  = 7,
		KIND_TIMESTAMP             = 8,
		KIND_ASCII_STREAM          = 9,
		KIND_UNICODE_STREAM        = 10,
		KIND_BINARY_STREAM         = 11,
		KIND_CHARACTER_STREAM      = 12,
		KIND_BLOB                  = 13,
		KIND_CLOB                  = 14,
		KIND_TIMESTAMP_WITHOUT_DAY = 15
		;

	/**
	 * The SQL passes through three forms, and each must be non-empty. sql is the trimmed text,
	 * nativeSql the connection's native translation, and preparedSql the parser's processed text.
	 * preparedSql is what the server parses unless lobMode applies.
	 */
	OraPreparedStatement( OraConnection connection, int resultSetType, String sql )
		throws SQLException
	{
		super( connection, resultSetType );
		this.sql = null;
		this.nativeSql = null;
		this.preparedSql = null;
		this.batch = null;
		this.resultDesc = null;
		this.outParams = null;
		this.statementType = -1;
		this.execFlags = 0L;
		this.lobMode = false;
		this.returningSql = null;
		this.returningNativeSql = null;
		this.returningBatch = null;
		this.tempTableId = -1;

		if( sql != null )
			sql = sql.trim();
		if( sql == null || sql.length() == 0 )
			throw OraDriver.createSqlException( "SQL string is null or have length 0." );

		this.sql = sql;

		nativeSql = connection.nativeSQL( sql );
		if( nativeSql == null || nativeSql.length() == 0 )
			throw OraDriver.createSqlException( "Native SQL string is null or have length 0." );

		batch = new SqlEscapeParser( connection, nativeSql, resultSetType );
		preparedSql = batch.getProcessedSql();
		if( preparedSql == null || preparedSql.length() == 0 )
			throw OraDriver.createSqlException( "Prepared SQL string is null or have length 0." );

		// Marks PL/SQL text, which raises the byte array size that setBytes still binds inline.
		hasBeginBlock = OraConnection.indexOfKeyword( preparedSql, "begin" ) >= 0;
	}

	/**
	 * Adds the current set of parameters to this statement's batch.
	 *
	 * @exception SQLException
	 *                if any database error occurs.
	 */
	public void addBatch()
		throws SQLException
	{
		batch.addBatch();
	}

	/**
	 * Clears the entire batch of parameters on this prepared statement.
	 *
	 * @exception SQLException
	 *                if any database error occurs.
	 * @see Statement#clearBatch
	 * @see Statement#addBatch
	 * @see Statement#executeBatch
	 */
	public void clearBatch()
		throws SQLException
	{
		batch.clearBatch();
	}

	/**
	 * Clears the current parameter values. <i>Does not </i> clear the entire batch of parameters. To clear the current batch use
	 * {@link #clearBatch}.
	 *
	 * @exception SQLException
	 *                if any database error occurs.
	 */
	public void clearParameters()
		throws SQLException
	{
		batch.initParameters();
	}

	/**
	 * Submits this statement's batch of parameters to the database for execution.
	 *
	 * @return an empty array if no parameters were added to the batch, else one {@link #SUCCESS_NO_INFO} for each batched parameter set
	 * @exception SQLException
	 *                if the batch fails or attempts to return a resultset.
	 */
	public int[] executeBatch()
		throws SQLException
	{
		// writeBackCounter is passed as the branch, so a SELECT in a batch builds a cached result
		// set before it is rejected.
		int statementType, writeBackCounter = 1;
		int[] status = null;

		try {
			if( batch.getBatchCount() == 0 )
				return new int[0];

			// Any failure becomes a BatchUpdateException with an empty count array, so callers
			// cannot tell which entry failed.
			status = runStatement( batch, true, writeBackCounter, null, false );
		} catch( Throwable t ) {
			connection.logger.logException( t );
			throw new BatchUpdateException( "[OraDriver] Prepared batch statement fails.(" + t.getMessage() + ')', new int[0] );
		}

		statementType = status[0];
		// 3: SELECT
		if( statementType == 3 ) {
			results.removeAllElements();
			hasResultSet = false;
			resultIndex = -1;
			updateCount = 0;
			throw new BatchUpdateException( "[OraDriver] Prepared batch statement attempts to return a resultset.", new int[0] );
		}

		// Per-row counts are not reported; every entry gets SUCCESS_NO_INFO. Three addBatch calls
		// give three SUCCESS_NO_INFO entries.
		int[] retval = new int[batch.getBatchCount()];
		for( int i = 0; i < retval.length; i++ )
			retval[i] = SUCCESS_NO_INFO;

		updateCount = 0;

		return retval;
	}

	/**
	 * Executes the SQL statement in this <code>PreparedStatement</code> object, which may be any kind of SQL statement. Some prepared
	 * statements return multiple results; the <code>execute</code> method handles these complex statements as well as the simpler form of
	 * statements handled by the methods <code>executeQuery</code> and <code>executeUpdate</code>.
	 * <p>
	 * The <code>execute</code> method returns a <code>boolean</code> to indicate the form of the first result. You must call either the
	 * method <code>getResultSet</code> or <code>getUpdateCount</code> to retrieve the result; you must call <code>getMoreResults</code>
	 * to move to any subsequent result(s).
	 *
	 * @return <code>true</code> if the first result is a <code>ResultSet</code> object; <code>false</code> if the first result is an
	 *         update count or there is no result
	 * @exception SQLException
	 *                if any database error occurs.
	 * @see #executeQuery()
	 * @see #executeUpdate()
	 * @see #getResultSet()
	 * @see #getUpdateCount()
	 * @see #getMoreResults()
	 */
	public boolean execute()
		throws SQLException
	{
		Vector rowIds;

		// Forward-only read-only uses branch 1, and scroll-insensitive read-only uses branch 2
		// without row ids. Other combinations need row ids for a SELECT and fall back, with a
		// warning, to branch 2 without them when fetchRowIds returns null. Non-SELECT text always
		// takes the plain path.
		if( resultSetType == ResultSet.TYPE_FORWARD_ONLY && resultSetConcurrency == ResultSet.CONCUR_READ_ONLY )
			return executeNoArgs();

		if( resultSetType == ResultSet.TYPE_SCROLL_INSENSITIVE ) {
			if( resultSetConcurrency == ResultSet.CONCUR_READ_ONLY )
				return executeSelectVector( null );

			if( isSelect() ) {
				rowIds = fetchRowIds( sql );
				if( rowIds == null ) {
					addWarning( "Downgrade resultset to ResultSet.TYPE_SCROLL_INSENSITIVE / ResultSet.CONCUR_READ_ONLY." );
					return executeSelectVector( null );
				}
				return executeSelectVector( rowIds );
			}

			return executeNoArgs();
		}

		// The remaining combinations use branch 3, passing true as scrollable only for updatable
		// concurrency.
		if( isSelect() ) {
			rowIds = fetchRowIds( sql );
			if( rowIds == null ) {
				addWarning( "Downgrade resultset to ResultSet.TYPE_SCROLL_INSENSITIVE / ResultSet.CONCUR_READ_ONLY." );
				return executeSelectVector( null );
			}
			if( resultSetConcurrency == ResultSet.CONCUR_READ_ONLY )
				return executeBranchResult( rowIds, false );
			return executeBranchResult( rowIds, true );
		}

		return executeNoArgs();
	}

	/**
	 * Executes the SQL query in this <code>PreparedStatement</code> object and returns the <code>ResultSet</code> object generated by the
	 * query.
	 *
	 * @return a <code>ResultSet</code> object that contains the data produced by the query; never <code>null</code>
	 * @exception SQLException
	 *                if any database error occurs.
	 * @see #executeQuery( String )
	 */
	public ResultSet executeQuery() throws SQLException
	{
		Vector rowIds;

		if( resultSetType == ResultSet.TYPE_FORWARD_ONLY && resultSetConcurrency == ResultSet.CONCUR_READ_ONLY )
			return executeQueryNoArgs();

		if( resultSetType == ResultSet.TYPE_SCROLL_INSENSITIVE ) {
			if( resultSetConcurrency == ResultSet.CONCUR_READ_ONLY )
				return executeQueryVector( null );

			// Unlike execute, no SELECT check is made. When row ids are unavailable and the
			// connection property "tables" is "true", a temporary table result set is built
			// instead of downgrading.
			rowIds = fetchRowIds( sql );
			if( rowIds == null && connection.properties.getProperty( "tables", "false" ).equals( "true" ) ) {
				addWarning( "Creating temporary table resultset." );
				return createTempTableResultSet( connection, preparedSql, resultSetType, resultSetConcurrency, batch );
			}

			if( rowIds == null ) {
				addWarning( "Downgrade resultset to ResultSet.TYPE_SCROLL_INSENSITIVE / ResultSet.CONCUR_READ_ONLY." );
				return executeQueryVector( null );
			}

			return executeQueryVector( rowIds );
		}

		rowIds = fetchRowIds( sql );
		if( rowIds == null && connection.properties.getProperty( "tables", "false" ).equals( "true" ) ) {
			addWarning( "Creating temporary table resultset." );
			return createTempTableResultSet( connection, preparedSql, resultSetType, resultSetConcurrency, batch );
		}

		if( rowIds == null ) {
			addWarning( "Downgrade resultset to ResultSet.TYPE_SCROLL_INSENSITIVE / ResultSet.CONCUR_READ_ONLY." );
			return executeQueryVector( null );
		}

		if( resultSetConcurrency == ResultSet.CONCUR_READ_ONLY )
			return executeQueryResult( rowIds, false );

		return executeQueryResult( rowIds, true );
	}

	/**
	 * Executes the SQL statement in this <code>PreparedStatement</code> object, which must be an SQL Data Manipulation Language (DML)
	 * statement, such as <code>INSERT</code>, <code>UPDATE</code> or <code>DELETE</code>; or an SQL statement that returns nothing, such as
	 * a DDL statement.
	 *
	 * @return either (1) the row count for SQL Data Manipulation Language (DML) statements or (2) 0 for SQL statements that return nothing
	 * @exception SQLException
	 *                if any database error occurs.
	 * @see #executeUpdate( String )
	 */
	public int executeUpdate()
		throws SQLException
	{
		Vector rowIds;

		if( resultSetType == ResultSet.TYPE_FORWARD_ONLY && resultSetConcurrency == ResultSet.CONCUR_READ_ONLY )
			return executeUpdateNoArgs();

		if( resultSetType == ResultSet.TYPE_SCROLL_INSENSITIVE ) {
			if( resultSetConcurrency == ResultSet.CONCUR_READ_ONLY )
				return executeUpdateVector( null );

			if( isSelect() ) {
				rowIds = fetchRowIds( sql );
				if( rowIds == null ) {
					addWarning( "Downgrade resultset to ResultSet.TYPE_SCROLL_INSENSITIVE / ResultSet.CONCUR_READ_ONLY." );
					return executeUpdateVector( null );
				}

				return executeUpdateVector( rowIds );
			}

			return executeUpdateNoArgs();
		}

		if( isSelect() ) {
			rowIds = fetchRowIds( sql );
			if( rowIds == null ) {
				addWarning( "Downgrade resultset to ResultSet.TYPE_SCROLL_INSENSITIVE / ResultSet.CONCUR_READ_ONLY." );
				return executeUpdateVector( null );
			}

			if( resultSetConcurrency == ResultSet.CONCUR_READ_ONLY )
				return executeCountResult( rowIds, false );

			return executeCountResult( rowIds, true );
		}

		return executeUpdateNoArgs();
	}

	/**
	 * Not supported.
	 *
	 * @return always <code>null</code>
	 * @exception SQLException
	 *                is not supported.
	 */
	public ResultSetMetaData getMetaData()
		throws SQLException
	{
		connection.notSupported( "getMetaData()" );
		return null;
	}

	/**
	 * Sets the designated parameter to SQL <code>NULL</code>. The type name is ignored.
	 *
	 * @param index
	 *            the first parameter is 1, the second is 2, ...
	 * @param sqlType
	 *            a value from <code>java.sql.Types</code>
	 * @param name
	 *            the fully-qualified name of an SQL user-defined type; ignored
	 * @exception SQLException
	 *                if a database access error occurs.
	 */
	public void setNull( int index, int sqlType, String name )
		throws SQLException
	{
		setNull( index, sqlType );
	}

	/**
	 * Sets the designated parameter to SQL <code>NULL</code>. This version of the method <code>setNull</code> should be used for built-in
	 * types.
	 *
	 * @param index
	 *            the first parameter is 1, the second is 2, ...
	 * @param sqlType
	 *            a value from java.sql.Types
	 * @exception SQLException
	 *                if a database access error occurs.
	 * @see #setNull( int, int, String )
	 */
	public void setNull( int index, int sqlType )
		throws SQLException
	{
		// Each SQL type is mapped to the null of one setter, so the kind sent with the null
		// follows the type family. DATE, TIME and TIMESTAMP all bind as a date null, and BLOB and
		// CLOB as byte and string nulls. Unknown types throw.
		switch( sqlType ) {
		case -10: // Oracle cursor type
			// Type -10 registers a cursor parameter with the marker kind and a placeholder object,
			// so runStatement later turns its returned cursor id into a result set.
			batch.setParameter( index - 1, CURSOR_TYPE_MARKER, new Object(), 0, -10, 0, true );
			return;
		case Types.BIT:
		case Types.TINYINT:
		case Types.BIGINT:
		case Types.INTEGER:
		case Types.SMALLINT:
			batch.setParameter( index - 1, KIND_LONG, null, 0, 0, 0, true );
			return;
		case Types.LONGVARBINARY:
		case Types.VARBINARY:
		case Types.BINARY:
			setBytes( index, null );
			return;
		case Types.LONGVARCHAR:
		case Types.NULL:
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.OTHER:
			setString( index, null );
			return;
		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
			setBigDecimal( index, null );
			return;
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			setDate( index, null );
			return;
		case Types.ARRAY:
			setArray( index, null );
			return;
		case Types.BLOB:
			setBytes( index, null );
			return;
		case Types.CLOB:
			setString( index, null );
			return;
		case Types.REF:
			setRef( index, null );
			return;
		default:
			throw OraDriver.createSqlException( "Unknown or unsupported SQL type. <" + sqlType + ">" );
		}
	}

	/**
	 * Sets the designated parameter to the given array of bytes in binary form.
	 *
	 * @param index
	 *            the first parameter is 1, the second is 2, ...
	 * @param bytes
	 *            the parameter value
	 * @exception SQLException
	 *                if a database access error occurs.
	 * @see #setBinaryStream
	 */
	public void setBytes( int index, byte[] bytes )
		throws SQLException
	{
		// Arrays longer than 2000 bytes in plain SQL, or longer than 32767 bytes in any statement,
		// are sent as a binary stream. For example, 3000 bytes go inline inside a begin block but
		// as a stream otherwise. Null always binds inline.
		if( bytes != null && ((bytes.length > 2000 && !hasBeginBlock) || bytes.length > 32767) )
			setBinaryStream( index, new ByteArrayInputStream( bytes ), bytes.length );
		else
			batch.setParameter( index - 1, KIND_BYTES, bytes, 0, 0, 0, true );
	}

	/**
	 * Not supported.
	 *
	 * @param index
	 *            the first parameter is 1, the second is 2, ...
	 * @param array
	 *            an object that can be used to obtain the SQL ARRAY value
	 * @exception SQLException
	 *                is not supported.
	 */
	public void setArray( int index, Array array )
		throws SQLException
	{
		connection.notSupported( "setArray( int, Array )" );
	}

	/**
	 * Sets the designated parameter to a <code>java.sql.Blob</code> value. The driver converts this to an SQL <code>BLOB</code> value when
	 * it sends it to the database.
	 *
	 * @param index
	 *            the first parameter is 1, the second is 2, ...
	 * @param blob
	 *            a <code>Blob</code> object that maps an SQL <code>BLOB</code> value
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public void setBlob(int index, Blob blob ) throws SQLException
	{
		if( blob == null ) {
			setNull( index, Types.BLOB );
			return;
		}

		batch.setParameter( index - 1, KIND_BLOB, blob, 0, Types.BLOB, 0, true );
	}

	/**
	 * Sets the designated parameter to 1 or 0 depending on the boolean value.
	 *
	 * @param index
	 *            the first parameter is 1, the second is 2, ...
	 * @param value
	 *            the parameter value
	 * @exception SQLException
	 *                when an internal error occurs.
	 * @see #clearParameters
	 */
	public void setBoolean( int index, boolean value )
		throws SQLException
	{
		// true is sent as 1 and false as 0 through the integer path.
		setLong( index, value ? 1L : 0L );
	}

	/**
	 * Sets the designated parameter to a <code>java.sql.Clob</code> value. The driver converts this to an SQL <code>CLOB</code> value
	 * when it sends it to the database.
	 *
	 * @param index
	 *            the first parameter is 1, the second is 2, ...
	 * @param clob
	 *            a <code>Clob</code> object that maps an SQL <code>CLOB</code> value
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public void setClob( int index, Clob clob )
		throws SQLException
	{
		if( clob == null ) {
			setNull( index, Types.CLOB );
			return;
		}

		batch.setParameter( index - 1, KIND_CLOB, clob, 0, Types.CLOB, 0, true );
	}

	/**
	 * Sets the designated parameter to a <code>java.sql.Date</code> value, using the default time zone of the virtual machine that is
	 * running the application. The driver converts this to an SQL <code>DATE</code> value when it sends it to the database.
	 *
	 * @param index
	 *            the first parameter is 1, the second is 2, ...
	 * @param date
	 *            a date
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public void setDate( int index, java.sql.Date date )
		throws SQLException
	{
		batch.setParameter( index - 1, KIND_DATE, date, 0, 0, 0, true );
	}

	/**
	 * Sets the designated parameter to a <code>java.sql.Date</code> value, using the given <code>Calendar</code> object. The driver uses the
	 * <code>Calendar</code> object to construct an SQL <code>DATE</code> value and then the driver uses this to set the <code>DATE</code>
	 * value in the database. The purpose of this method is to allow the use of a time zone other than the default time zone of the virtual
	 * machine that is running the application.
	 *
	 * @param index
	 *            the first parameter is 1, the second is 2, ...
	 * @param date
	 *            a date
	 * @param calendar
	 *            the calendar
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public void setDate( int index, java.sql.Date date, Calendar calendar )
		throws SQLException
	{
		if( calendar == null || date == null ) {
			setDate( index, date );
			return;
		}

		// The copy leaves the caller's Date unchanged. Subtracting the offset difference shifts
		// the instant: a difference of 3600000 ms sends a value one hour earlier.
		Date date2 = new Date( date.getTime() );
		date2.setTime( date2.getTime() - OraDriver.getTimeZoneOffsetDiff( date2, calendar ) );
		setDate( index, date2 );
	}

	/**
	 * Sets the designated parameter to the given <code>double</code> value.
	 *
	 * @param index
	 *            the first parameter is 1, the second is 2, ...
	 * @param value
	 *            a double
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public void setDouble( int index, double value )
		throws SQLException
	{
		// new BigDecimal(double) keeps the exact binary value, so 0.1 becomes
		// 0.1000000000000000055511151231257827021181583404541015625.
		setBigDecimal( index, new BigDecimal( value ) );
	}

	/**
	 * Sets the designated parameter to the given <code>float</code> value.
	 *
	 * @param index
	 *            the first parameter is 1, the second is 2, ...
	 * @param value
	 *            a float
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public void setFloat( int index, float value ) throws SQLException
	{
		// The exact float value is kept: 0.1f becomes 0.100000001490116119384765625.
		setBigDecimal( index, new BigDecimal( value ) );
	}

	/**
	 * Sets the designated parameter to the given <code>java.math.BigDecimal</code> value.
	 *
	 * @param index
	 *            the first parameter is 1, the second is 2, ...
	 * @param value
	 *            the parameter value
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public void setBigDecimal( int index, BigDecimal value ) throws SQLException
	{
		batch.setParameter( index - 1, KIND_BIG_DECIMAL, value, 0, 0, 0, true );
	}

	/**
	 * Sets the designated parameter to the given <code>long</code> value.
	 *
	 * @param index
	 *            the first parameter is 1, the second is 2, ...
	 * @param value
	 *            a long
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public void setLong( int index, long value ) throws SQLException
	{
		batch.setParameter( index - 1, KIND_LONG, new Long( value ), 0, 0, 0, true );
	}

	/**
	 * Sets the designated parameter to the given Java <code>int</code> value.
	 *
	 * @param index
	 *            the first parameter is 1, the second is 2, ...
	 * @param value
	 *            an int
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public void setInt( int index, int value ) throws SQLException
	{
		setLong( index, value );
	}

	/**
	 * Sets the designated parameter to a <code>Ref</code> value. Not supported.
	 *
	 * @param index
	 *            the first parameter is 1, the second is 2, ...
	 * @param ref
	 *            a ref
	 * @exception SQLException
	 *                will not be supported.
	 */
	public void setRef( int index, Ref ref )
		throws SQLException
	{
		connection.notSupported( "setRef( int, Ref )" );
	}

	/**
	 * Sets the designated parameter to the given Java <code>short</code> value.
	 *
	 * @param index
	 *            the first parameter is 1, the second is 2, ...
	 * @param value
	 *            a short
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public void setShort( int index, short value )
		throws SQLException
	{
		setLong( index, value );
	}

	/**
	 * Sets the designated parameter to the given Java <code>String</code> value.
	 *
	 * @param index
	 *            index the first parameter is 1, the second is 2, ...
	 * @param value
	 *            a String
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public void setString( int index, String value )
		throws SQLException
	{
		batch.setParameter( index - 1, KIND_STRING, value, 0, 0, 0, true );
	}

	/**
	 * Sets the designated parameter to the given Java <code>byte</code> value.
	 *
	 * @param index
	 *            the first parameter is 1, the second is 2, ...
	 * @param value
	 *            a byte
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public void setByte( int index, byte value ) throws SQLException
	{
		setLong( index, value );
	}

	/**
	 * Sets the designated parameter to the given input stream of ASCII characters, which has the given number of bytes.
	 *
	 * @param index
	 *            the first parameter is 1, the second is 2, ...
	 * @param stream
	 *            the java input stream which contains the ASCII parameter value
	 * @param length
	 *            the number of bytes in the stream
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public void setAsciiStream( int index, InputStream stream, int length )
		throws SQLException
	{
		batch.setParameter( index - 1, KIND_ASCII_STREAM, stream, length, 0, 0, true );
	}

	/**
	 * Sets the designated parameter to the given Java array of bytes. The bytes are read from the stream as needed.
	 *
	 * @param index
	 *            the first parameter is 1, the second is 2, ...
	 * @param stream
	 *            the java input stream which contains the binary parameter value
	 * @param length
	 *            the number of bytes in the stream
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public void setBinaryStream( int index, InputStream stream, int length )
		throws SQLException
	{
		// With useLobForStreams, a non-null stream is wrapped as a Blob and length is ignored.
		// Otherwise length is stored with the stream.
		if( connection.useLobForStreams && stream != null )
			setBlob( index, new InputStreamBlob( stream ) );
		else
			batch.setParameter( index - 1, KIND_BINARY_STREAM, stream, length, 0, 0, true );
	}

	/**
	 * Sets the designated parameter to the given <code>Time</code> value. The date part is taken from the current date.
	 *
	 * @param index
	 *            the first parameter is 1, the second is 2, ...
	 * @param time
	 *            the parameter value (time part)
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public void setTime( int index, java.sql.Time time )
		throws SQLException
	{
		if( time == null ) {
			setTimestamp( index, null );
			return;
		}

		// The date part is today's date from the clock, and milliseconds are dropped. 13:45:07.250
		// set today binds as today at 13:45:07.0.
		java.util.Date d = new Timestamp( System.currentTimeMillis() );
		Timestamp ts = new Timestamp( d.getYear(), d.getMonth(), d.getDate()
			, time.getHours(), time.getMinutes(), time.getSeconds(), 0 );

		batch.setParameter( index - 1, KIND_TIMESTAMP_WITHOUT_DAY, ts, 0, 0, 0, true );
	}

	/**
	 * Sets the designated parameter to a <code>java.sql.Time</code> value, using the given <code>Calendar</code> object. The driver uses the
	 * <code>Calendar</code> object to construct an SQL <code>TIME</code> value and then the driver uses this to set the <code>TIME</code>
	 * value in the database. The purpose of this method is to allow the use of a time zone other than the default time zone of the virtual
	 * machine that is running the application.
	 *
	 * @param index
	 *            the first parameter is 1, the second is 2, ...
	 * @param time
	 *            the parameter value (time part)
	 * @param calendar
	 *            the calendar
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public void setTime( int index, java.sql.Time time, Calendar calendar )
		throws SQLException
	{
		if( calendar == null || time == null ) {
			setTime( index, time );
			return;
		}

		Time time2 = new Time( time.getTime() );
		time2.setTime( time2.getTime() - OraDriver.getTimeZoneOffsetDiff( time2, calendar ) );
		setTime( index, time2 );
	}

	/**
	 * Sets the designated parameter to the given <code>Timestamp</code> value.
	 *
	 * @param index
	 *            the first parameter is 1, the second is 2, ...
	 * @param timestamp
	 *            the parameter value
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public void setTimestamp( int index, java.sql.Timestamp timestamp )
		throws SQLException
	{
		batch.setParameter( index - 1, KIND_TIMESTAMP, timestamp, 0, 0, 0, true );
	}

	/**
	 * Sets the designated parameter to a <code>java.sql.Timestamp</code> value, using the given <code>Calendar</code> object. The driver
	 * uses the <code>Calendar</code> object to construct an SQL <code>TIMESTAMP</code> value and then the driver uses this to set the
	 * <code>TIMESTAMP</code> value in the database. The purpose of this method is to allow the use of a time zone other than the default
	 * time zone of the virtual machine that is running the application.
	 *
	 * @param index
	 *            the first parameter is 1, the second is 2, ...
	 * @param timestamp
	 *            the parameter value
	 * @param calendar
	 *            the calendar
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public void setTimestamp( int index, java.sql.Timestamp timestamp, Calendar calendar )
		throws SQLException
	{
		if( calendar == null || timestamp == null ) {
			setTimestamp( index, timestamp );
			return;
		}

		Timestamp timestamp2 = new Timestamp( timestamp.getTime() );
		timestamp2.setTime( timestamp2.getTime() - OraDriver.getTimeZoneOffsetDiff( timestamp2, calendar ) );
		setTimestamp( index, timestamp2 );
	}

	/**
	 * Sets the designated parameter to the given Reader object, which is the given number of characters long. When a very large UNICODE
	 * value is input to a LONGVARCHAR parameter, it may be more practical to send it via a java.io.Reader.
	 *
	 * @param index
	 *            the first parameter is 1, the second is 2
	 * @param reader
	 *            the java reader which contains the UNICODE data
	 * @param length
	 *            the number of characters in the stream
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public void setCharacterStream( int index, Reader reader, int length )
		throws SQLException
	{
		// With useLobForStreams, a non-null reader is wrapped as a Clob and length is ignored.
		if( connection.useLobForStreams && reader != null )
			setClob( index, new ReaderClob( reader ) );
		else
			batch.setParameter( index - 1, KIND_CHARACTER_STREAM, reader, length, 0, 0, true );
	}

	/**
	 * Sets the designated parameter to the given input stream of Unicode characters, which has the given number of bytes.
	 *
	 * @param index
	 *            the first parameter is 1, the second is 2
	 * @param stream
	 *            value the parameter value
	 * @param length
	 *            the number of bytes in the stream
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public void setUnicodeStream( int index, InputStream stream, int length )
		throws SQLException
	{
		batch.setParameter( index - 1, KIND_UNICODE_STREAM, stream, length, 0, 0, true );
	}

	/**
	 * Sets the value of the designated parameter with the given object. The second argument must be an object type; for integral values,
	 * the <code>java.lang</code> equivalent objects should be used.
	 * <P>
	 * The given Java object will be converted to the targetSqlType before being sent to the database.
	 *
	 * @param index
	 *            the first parameter is 1, the second is 2
	 * @param value
	 *            the object containing the input parameter value
	 * @param sqlType
	 *            the SQL type (as defined in java.sql.Types) to be sent to the database.
	 * @param scale
	 *            ignored
	 * @exception SQLException
	 *                if a database access error occurs or if the given <code>Object</code> parameter is ambiguous
	 */
	public void setObject( int index, Object value, int sqlType, int scale )
		throws SQLException
	{
		// Any exception, including format errors from valueOf and IOException from available(), is
		// converted with toSqlException. scale is never read.
		try {
		if( value == null ) {
			setNull( index, sqlType );
			return;
		}

		if( value instanceof String ) {
			// need to check if its a date.
			switch( sqlType ) {
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				// Both '-' and ':' mean a full timestamp yyyy-mm-dd hh:mm:ss[.f], only '-' a date
				// yyyy-mm-dd, and only ':' a time hh:mm:ss. Which of DATE, TIME or TIMESTAMP was
				// requested does not change the choice.
				if( ((String)value).indexOf( '-' ) != -1 && ((String)value).indexOf( ':' ) != -1 )
					setTimestamp( index, Timestamp.valueOf( (String)value ) );
				else if( ((String)value).indexOf( '-' ) != -1 )
					setDate( index, Date.valueOf( (String)value ) );
				else if( ((String)value).indexOf( ':' ) != -1 )
					setTime( index, Time.valueOf( (String)value ) );
				else
					throw OraDriver.createSqlException( "Invalid date. <" + (String)value + ">" );
				return;
			default:
				setString( index, (String)value );
				return;
			}
		}

		if( value instanceof byte[] ) {
			switch( sqlType ) {
			// For sqlType 11 the bytes are bound with that type directly, skipping the size check
			// in setBytes, so large arrays are not turned into streams.
			case 11:
				batch.setParameter( index - 1, KIND_BYTES, value, 0, 11, 0, true );
				break;
			default:
				setBytes( index, (byte[])value );
				break;
			}
			return;
		}

		if( value instanceof Byte ) {
			switch( sqlType ) {
			default:
				setByte( index, ((Byte)value).byteValue() );
				return;
			}
		}
		if( value instanceof Short ) {
			switch( sqlType ) {
			default:
				setShort( index, ((Short)value).shortValue() );
				return;
			}
		}
		if( value instanceof Integer ) {
			switch( sqlType ) {
			default:
				setInt( index, ((Integer)value).intValue() );
				return;
			}
		}
		if( value instanceof Long ) {
			switch( sqlType ) {
			default:
				setLong( index, ((Long)value).longValue() );
				return;
			}
		}
		if( value instanceof Boolean ) {
			switch( sqlType ) {
			default:
				setByte( index, ((Boolean)value).booleanValue() ? (byte)1 : (byte)0 );
				return;
			}
		}
		if( value instanceof Float ) {
			switch( sqlType ) {
			// Narrowing uses Java's primitive conversions, which truncate and wrap: 3.9 as INTEGER
			// gives 3, and 300.0 as TINYINT gives 44.
			case Types.TINYINT:
				setByte( index, ((Float)value).byteValue() );
				return;
			case Types.SMALLINT:
				setShort( index, ((Float)value).shortValue() );
				return;
			case Types.BIGINT:
				setLong( index, ((Float)value).longValue() );
				return;
			case Types.INTEGER:
				setInt( index, ((Float)value).intValue() );
				return;
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
				setString( index, ((Float)value).toString() );
				return;
			default:
				setFloat( index, ((Float)value).floatValue() );
				return;
			}
		}
		if( value instanceof Double ) {
			switch( sqlType ) {
			case Types.TINYINT:
				setByte( index, ((Double)value).byteValue() );
				return;
			case Types.SMALLINT:
				setShort( index, ((Double)value).shortValue() );
				return;
			case Types.BIGINT:
				setLong( index, ((Double)value).longValue() );
				return;
			case Types.INTEGER:
				setInt( index, ((Double)value).intValue() );
				return;
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
				setString( index, ((Double)value).toString() );
				return;
			default:
				setDouble( index, ((Double)value).doubleValue() );
				return;
			}
		}
		if( value instanceof BigDecimal ) {
			switch( sqlType ) {
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
				setString( index, ((BigDecimal)value).toString() );
				return;
			default:
				setBigDecimal( index, ((BigDecimal)value) );
				return;
			}
		}
		if( value instanceof BigInteger ) {
			switch( sqlType ) {
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
				setString( index, ((BigInteger)value).toString() );
				return;
			default:
				setBigDecimal( index, new BigDecimal( (BigInteger)value ) );
				return;
			}
		}
		if( value instanceof java.sql.Date ) {
			switch( sqlType ) {
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
				setString( index, ((java.sql.Date)value).toString() );
				return;
			default:
				setDate( index, (Date)value );
				return;
			}
		}
		if( value instanceof java.sql.Time ) {
			switch( sqlType ) {
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
				setString( index, ((java.sql.Time)value).toString() );
				return;
			default:
				setTime( index, (java.sql.Time)value );
				return;
			}
		}
		if( value instanceof Timestamp ) {
			switch( sqlType ) {
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
				setString( index, ((Timestamp)value).toString() );
				return;
			case java.sql.Types.DATE:
				value = new Timestamp( ((Timestamp)value).getTime() );
				((Timestamp)value).setHours( 0 );
				((Timestamp)value).setMinutes( 0 );
				((Timestamp)value).setSeconds( 0 );
				((Timestamp)value).setNanos( 0 );
				setTimestamp( index, (Timestamp)value );
				return;
			default:
				setTimestamp( index, (Timestamp)value );
				return;
			}
		}
		if( value instanceof InputStream ) {
			switch( sqlType ) {
			default:
				// available() reports only the bytes readable without blocking, which may be fewer
				// than the full stream length.
				setBinaryStream( index, (InputStream)value, ((InputStream)value).available() );
				return;
			}
		}
		if( value instanceof Blob ) {
			switch( sqlType ) {
			default:
				setBlob( index, (Blob)value );
				return;
			}
		}
		if( value instanceof Clob ) {
			switch( sqlType ) {
			default:
				setClob( index, (Clob)value );
				return;
			}
		}

		throw OraDriver.createSqlException( "Unsupported object. <" + value.getClass().getName() + ">" );
		} catch( Throwable t ) {
			throw OraDriver.toSqlException( t );
		}
	}

	/**
	 * Sets the value of the designated parameter with the given object. This method is like the method <code>setObject</code> above,
	 * except that no scale is given.
	 *
	 * @param index
	 *            the first parameter is 1, the second is 2
	 * @param value
	 *            the object containing the input parameter value
	 * @param sqlType
	 *            the SQL type (as defined in java.sql.Types) to be sent to the database
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public void setObject( int index, Object value, int sqlType )
		throws SQLException
	{
		// The four-argument form never reads scale, so the value passed has no effect.
		setObject( index, value, sqlType, 123456789 );
	}

	/**
	 * <p>
	 * Sets the value of the designated parameter using the given object. The second parameter must be of type <code>Object</code>.
	 *
	 * <p>
	 * The JDBC specification specifies a standard mapping from Java <code>Object</code> types to SQL types. The given argument will be
	 * converted to the corresponding SQL type before being sent to the database.
	 *
	 * @param index
	 *            the first parameter is 1, the second is 2, ...
	 * @param value
	 *            the object containing the input parameter value
	 * @exception SQLException
	 *                if a database access error occurs or if the given <code>Object</code> parameter is ambiguous.
	 */
	public void setObject( int index, Object value )
		throws SQLException
	{
		try {
		// A null value always binds as a string null, whatever column type it targets.
		if( value == null)
			setString( index, (String)value );
		else if( value instanceof String )
			setString( index, (String) value );
		else if( value instanceof byte[] )
			setBytes( index, (byte[]) value );
		else if( value instanceof Byte )
			setByte( index, ((Byte) value).byteValue() );
		else if( value instanceof Short )
			setShort( index, ((Short)value).shortValue() );
		else if( value instanceof Integer )
			setInt( index, ((Integer) value).intValue() );
		else if( value instanceof Long )
			setLong( index, ((Long) value).longValue() );
		else if( value instanceof Boolean )
			setByte( index, ((Boolean) value).booleanValue() ? (byte)1 : (byte)0 );
		else if( value instanceof Float )
			setFloat( index, ((Float) value).floatValue() );
		else if( value instanceof Double )
			setDouble( index, ((Double)value).doubleValue() );
		else if( value instanceof BigDecimal )
			setBigDecimal( index, (BigDecimal) value );
		else if( value instanceof BigInteger )
			setBigDecimal( index, new BigDecimal( (BigInteger)value ) );
		else if( value instanceof java.sql.Date )
			setDate( index, (java.sql.Date) value );
		else if( value instanceof java.sql.Time )
			setTime( index, (java.sql.Time) value );
		else if( value instanceof Timestamp )
			setTimestamp( index, (Timestamp) value );
		else if( value instanceof InputStream )
			setBinaryStream( index, (InputStream) value, ((InputStream)value).available() );
		else if( value instanceof Blob )
			setBlob( index, (Blob)value );
		else if( value instanceof Clob )
			setClob( index, (Clob)value );
		else
			throw OraDriver.createSqlException( "Unsupported object. <" + value.getClass().getName() + ">" );
		} catch( Throwable t ) {
			throw OraDriver.toSqlException( t );
		}
	}

	boolean executeSelectVector( Vector rowIds )
		throws SQLException
	{
		int[] status;

		status = runStatement( batch, false, 2, rowIds, false );
		if( status[0] == 3 )
			return true;

		return false;
	}

	ResultSet executeQueryVector( Vector rowIds )
		throws SQLException
	{
		runStatement( batch, false, 2, rowIds, false );
		if( hasResultSet == false )
			throw OraDriver.createSqlException( "Statement does not return a resultset as expected." );

		return (ResultSet)results.elementAt( resultIndex );
	}

	int executeUpdateVector( Vector rowIds )
		throws SQLException
	{
		int statementType;
		int[] status;

		status = runStatement( batch, false, 2, rowIds, false );
		statementType = status[0];
		if( statementType == 3 )
			throw OraDriver.createSqlException( "Statement returns a resultset where an update count is expected." );

		return status[1];
	}

	boolean executeBranchResult( Vector rowIds, boolean scrollable )
		throws SQLException
	{
		int[] status;

		status = runStatement( batch, false, 3, rowIds, scrollable );
		if( status[0] == 3 )
			return true;

		return false;
	}

	ResultSet executeQueryResult( Vector rowIds, boolean scrollable )
		throws SQLException
	{
		runStatement( batch, false, 3, rowIds, scrollable );
		if( hasResultSet == false )
			throw OraDriver.createSqlException( "Statement does not return a resultset as expected." );

		return (ResultSet)results.elementAt( resultIndex );
	}

	int executeCountResult( Vector rowIds, boolean scrollable )
		throws SQLException
	{
		int statementType;
		int[] status;

		status = runStatement( batch, false, 3, rowIds, scrollable );
		statementType = status[0];
		if( statementType == 3 )
			throw OraDriver.createSqlException( "Statement returns a resultset where an update count is expected." );

		return status[1];
	}

	boolean executeNoArgs()
		throws SQLException
	{
		int[] status;
		int statementType;

		status = runStatement( batch, false, 1, null, false );
		statementType = status[0];
		if( statementType == 3 )
			return true;

		return false;
	}

	ResultSet executeQueryNoArgs()
		throws SQLException
	{
		runStatement( batch, false, 1, null, false );
		if( hasResultSet == false )
			throw OraDriver.createSqlException( "Statement does not return a resultset as expected." );

		return (ResultSet)results.elementAt( resultIndex );
	}

	int executeUpdateNoArgs()
		throws SQLException
	{
		int[] status;
		int statementType;

		status = runStatement( batch, false, 1, null, false );
		statementType = status[0];
		if( statementType == 3 )
			throw OraDriver.createSqlException( "Statement returns a resultset where an update count is expected." );

		return status[1];
	}

	/**
	 * Executes the current parameters, or the LOB wrapper, and fills results, hasResultSet,
	 * resultIndex and updateCount. Returns {statement type, update count}. branch picks the result
	 * set class used for a SELECT. Every failure is rethrown as an SQLException.
	 */
	int[] runStatement( SqlEscapeParser batch, boolean isBatch, int branch, Vector rowIds, boolean scrollable )
		throws SQLException
	{
		int i;
		int[] status;
		boolean autoCommit;
		InputStream binaryStream;
		java.io.Reader characterStream;
		byte[] retval;
		StringBuffer s;

		try {
		ensureOpen();

		// Switching between stream and non-stream parameters changes the text sent (preparedSql
		// versus returningNativeSql). The cached parse is therefore dropped and the statement is
		// parsed again on this run.
		if( batch.hasStreamParameters() ) {
			if( lobMode == false ) {
				lobMode = true;
				setResultsAvailable( false );
			}
		} else {
			if( lobMode ) {
				lobMode = false;
				setResultsAvailable( false );
			}
		}

		// The LOB path needs the row id of the affected row. The statement is wrapped once in a
		// PL/SQL block whose extra trailing marker receives the rowid. SQL that already contains
		// "returning rowid into" is reused as it is, together with this statement's own batch.
		if( returningSql == null && lobMode ) {
			if( OraConnection.indexOfKeyword( nativeSql, "returning rowid into" ) < 0 ) {
				returningSql = "begin "+nativeSql+" returning rowid into ?; end;";
				returningBatch = new SqlEscapeParser( connection, returningSql, statementId );
				returningNativeSql = returningBatch.getProcessedSql();
				// The appended marker is the last parameter of the wrapper. It is preset as a
				// VARCHAR value that is not an input. The copy below never overwrites it, because
				// it only walks the slots of the original batch.
				returningBatch.setParameter( returningBatch.parameterCount - 1, KIND_STRING, null, 0, Types.VARCHAR, 123456789, false );
			} else {
				returningSql = sql;
				returningNativeSql = nativeSql;
				returningBatch = batch;
			}
		}

		// Copies the current values, their info and the batched rows into the wrapper on every
		// execution, so parameters set after the wrapper was built still reach the server.
		if( lobMode ) {
			for( i = 0; i < batch.paramValues.length; i++ ) {
				returningBatch.paramValues[i] = batch.paramValues[i];
				returningBatch.paramInfo[i] = batch.paramInfo[i];
			}
			returningBatch.batches = batch.batches;
		}

		// Level 1 logs the SQL as given, and level 3 the text actually sent.
		if( connection.logger.isLogging() ) {
			connection.logger.log( 1, "#" + statementId + " " + sql );
			connection.logger.log( 3, "#" + statementId + " " + ((lobMode == false) ? preparedSql : returningNativeSql) );
		}

		retval = connection.stringToBytes( ((lobMode == false) ? preparedSql : returningNativeSql) );
		// Parsing, flag computation and result description happen only when nothing is cached, and
		// later executions reuse statementType, execFlags and resultDesc. The flag bits depend
		// only on the statement type and on whether parameters exist, so they stay valid until the
		// next re-parse.
		if( isResultsAvailable() == false ) {
			statementType = connection.parse( statementId, retval );
			execFlags = 32L;
			// 47: PL/SQL block
			if( statementType != 47 )
				execFlags |= 0x8000L;
			else
				execFlags |= 0x400L;

			if( batch.getParameterCount() != 0 )
				execFlags |= 8L;

			// 3: SELECT
			if( statementType == 3 ) {
				resultDesc = connection.describeResult( statementId );
			}

			setResultsAvailable( true );
		}

		warnings = null;

		// Result sets of the previous execution are closed and dropped before executing, so a
		// result obtained earlier is no longer usable once this statement runs again.
		int size = results.size();
		for( i = 0; i < size; i++ )
			((ResultSet)results.elementAt( i )).close();
		results.removeAllElements();
		
		Object[] retval2 = new Object[1];
		
		// status[0] is the statement type and status[1] the update count. Out values arrive
		// through retval2 and are kept in outParams.
		status = connection.executeStatement( statementId, execFlags, (lobMode == false) ? batch : returningBatch, isBatch, retval2, queryTimeout );
		outParams = (Object[]) retval2[0];
		if( status[0] == 3 ) {
			// branch picks the result class. 1 is cached and 2 is updatable, with row ids when
			// given. 3 is UpdatableResultSet2, which also receives this statement's batch and the
			// scrollable flag.
			switch( branch ) {
			case 1:
				results.addElement( new CachedResultSet( this, resultDesc ) );

				break;
			case 2:
				if( rowIds == null )
					results.addElement( new UpdatableResultSet( this, resultDesc ) );
				else
					results.addElement( new UpdatableResultSet( this, resultDesc, rowIds, preparedSql ) );

				break;
			case 3:
				results.addElement( new UpdatableResultSet2( this, resultDesc, rowIds, preparedSql, scrollable, this.batch ) );

				break;
			default:
				throw OraDriver.createSqlException( "Unknown resultset class. <" + branch + ">" );
			}

			hasResultSet = true;
			resultIndex = 0;
			updateCount = 0;
		} else
		if( status[0] == 47 ) {

			// cursor parameters of a PL/SQL block are returned as result sets
			if( outParams != null ) {
				// Only slots bound through setNull with type -10 carry the marker. Each non-null
				// returned value becomes a new OraStatement on that cursor id, wrapped in a cached
				// result set.
				for( int inx = 0; inx < this.batch.parameterCount; inx++ ) {
					if( this.batch.isInParameter( inx ) == false )
						continue;
					if( this.batch.getParameterSqlType( inx ) != CURSOR_TYPE_MARKER )
						continue;

					retval = (byte[])outParams[this.batch.getInputSlot( inx )];
					if( retval != null ) {
						// length-prefixed big-endian cursor id
						int length = retval[0] & 0xFF;
						// Example: bytes {2, 0x01, 0x2C} give length 2 and cursor id 0x012C = 300.
						// A null slot means no cursor came back and adds no result.
						int cursorId = 0;
						for( int k = 1; k <= length; k++ )
							cursorId = (cursorId << 8) | (retval[k] & 0xFF);

						OraStatement statement = new OraStatement( connection, cursorId );
						ResultDescriptor cursorDesc = connection.describeResult( cursorId );
						results.addElement( new CachedResultSet( statement, cursorDesc ) );
					}
				}

				// A PL/SQL block that returns no cursor reports update count 0, never the count
				// from the server.
				if( results.size() != 0 ) {
					hasResultSet = true;
					resultIndex = 0;
					updateCount = 0;
				} else {
					hasResultSet = false;
					resultIndex = -1;
					status[1] = 0;
					updateCount = 0;
				}
			} else {
				hasResultSet = false;
				resultIndex = -1;
				status[1] = 0;
				updateCount = 0;
			}
		} else {
			hasResultSet = false;
			resultIndex = -1;
			updateCount = status[1];
		}

		// process write back
		if( lobMode ) {
			// Auto-commit is switched off so the rows locked by the "for update" queries below
			// stay locked until the LOB writes finish. The finally block commits and restores
			// auto-commit even when no row id came back; a failed write is rolled back first.
			autoCommit = connection.getAutoCommit();
			try {
				if( autoCommit )
					connection.setAutoCommit( false );

				// preparedSql is parsed once on a separate cursor only to learn its statement
				// type. The result is cached in tempTableId and passed as the statement type to
				// tableNameFor and parseColumns, which accept only INSERT (2) and UPDATE (6).
				if( tempTableId == -1 ) {
					int cursor = connection.openCursor();
					tempTableId = connection.parse( cursor, connection.stringToBytes( preparedSql ) );
					connection.closeCursor( cursor );
				}

				// outParams[0] holds the row id of the affected row. When it is null, no LOB
				// columns are written and the update count from the execution is returned.
				String rowId = connection.bytesToString( (byte[])outParams[0], -1 );
				if( rowId == null )
					return status;

				// write the LOB parameter values into the row given by the returned rowid
				if( tableName == null )
					tableName = tableNameFor( sql, tempTableId );
				// Table and column lists are computed once from sql and reused on every later
				// execution.
				if( columnNames == null || valueNames == null ) {
					columnNames = new Vector();
					valueNames = new Vector();
					parseColumns( sql, tempTableId, columnNames, valueNames );
				}
				Statement smt = connection.createStatement();
				s = null;
				CallableStatement inesrtb = null;
				CallableStatement inesrtc = null;
				ResultSet rs = null;
				try {
				inesrtb = connection.prepareCall( "{call dbms_lob.write(?,?,?,? )}" );
				inesrtc = connection.prepareCall( "{call dbms_lob.write(?,?,?,? )}" );
				inesrtb.registerOutParameter( 1, Types.BLOB );
				inesrtc.registerOutParameter( 1, Types.CLOB );
				// Walks backwards so that removing an element does not shift entries not yet
				// visited. Afterwards only columns whose value is a bare "?" remain.
				for( i = columnNames.size() - 1; i >= 0; i-- ) {
					// keep only the columns bound to a plain parameter marker
					if( valueNames.elementAt( i ).equals( "?" ) == false ) {
						columnNames.remove( i );
						valueNames.remove( i );
						continue;
					}
				}
				// The i-th remaining column is paired with parameter i, so this write-back relies
				// on the "?" columns appearing in the same order as the first parameter markers.
				// Parameters that are neither Blob nor Clob were already sent with the statement
				// and are skipped.
				for( i = 0; i < columnNames.size(); i++ ) {
					Object value = batch.getParameterValue( i );
					if( (value instanceof Blob) == false
					 && (value instanceof Clob) == false
					) {
						continue;
					}

					// Example: column doc, table emp and row id R build "select doc from emp where
					// rowid = 'R' for update". This locks the row and returns its LOB locator.
					s = new StringBuffer();
					s.append( "select " );
					s.append( (String)columnNames.elementAt( i ) );
					s.append( " from " );
					s.append( tableName );
					s.append( " where rowid = '" );
					s.append( rowId );
					s.append( "' for update" );
					rs = smt.executeQuery( s.toString() );
					rs.next();
					Object lob = rs.getObject( 1 );
					if( lob instanceof Blob )
						inesrtb.setBlob( 1, (Blob)lob );
					else
						inesrtc.setClob( 1, (Clob)lob );

					// get chunk size
					CallableStatement cs = connection.prepareCall( "{? = call dbms_lob.getchunksize( ? )}" );
					cs.registerOutParameter( 1, java.sql.Types.INTEGER );
					cs.setObject( 2, lob );
					cs.execute();
					int chunkSize = cs.getInt( 1 );
					cs.close();
					// Rounds the buffer down to a whole number of chunks of at most 10000. Chunk
					// size 8132 gives 8132, and 4000 gives 8000. A chunk size above 10000 gives 0,
					// which falls back to 8192.
					int bufferSize = (10000 / chunkSize) * chunkSize;
					if( bufferSize == 0 )
						bufferSize = 8192;
					if( value instanceof Blob ) {
						binaryStream = ((Blob)value).getBinaryStream();
						byte[] inbuf = new byte[bufferSize];
						int read = binaryStream.read( inbuf );
						// An empty source trims the stored LOB to length 0, so no old content
						// remains.
						if( read == -1 ) {
							cs = connection.prepareCall( "{call dbms_lob.trim( ?, 0 )}" );
							cs.registerOutParameter( 1, Types.BLOB );
							cs.setBlob( 1, (Blob)lob );
							cs.execute();
							cs.close();
						}
						
						// dbms_lob.write takes an amount, a 1-based offset and the buffer, hence
						// offset+1. When each read fills an 8000-byte buffer, a 25000-byte source
						// is written at 1, 8001, 16001 and 24001.
						int offset = 0;
						for( ; read != -1; read = binaryStream.read( inbuf ) ) {
							inesrtb.setInt( 2, read );
							inesrtb.setInt( 3, offset+1 );
							// A short read is copied to an exact-length array because setBytes
							// sends the whole array. Without the copy, stale bytes from the
							// previous read would be written.
							if( read < inbuf.length ) {
								byte[] buf = new byte[read];
								System.arraycopy( inbuf, 0, buf, 0, read );
								inesrtb.setBytes( 4, buf );
							} else
								inesrtb.setBytes( 4, inbuf );
							inesrtb.execute();
							offset += read;
						}
					} else {
						characterStream = ((Clob)value).getCharacterStream();
						char[] inbuf = new char[bufferSize];
						int read = characterStream.read( inbuf );
						if( read == -1 ) {
							cs = connection.prepareCall( "{call dbms_lob.trim( ?, 0 )}" );
							cs.registerOutParameter( 1, Types.CLOB );
							cs.setClob( 1, (Clob)lob );
							cs.execute();
							cs.close();
						}
						
						int offset = 0;
						for( ; read != -1; read = characterStream.read( inbuf ) ) {
							inesrtc.setInt( 2, read );
							inesrtc.setInt( 3, offset+1 );
							// Only the characters actually read form the string, for the same
							// reason as the binary case.
							inesrtc.setString( 4, new String( inbuf, 0, read ) );

							inesrtc.execute();
							offset += read;
						}
					}

					rs.close();
					rs = null;

				}
				
				} finally {
					if( rs != null )
						rs.close();
					if( inesrtb != null )
						inesrtb.close();
					if( inesrtc != null )
						inesrtc.close();
					smt.close();
				}
				// After a write-back the update count is always reported as 1.
				status[1] = 1;
			} catch( Throwable e ) {
				if( autoCommit )
					connection.rollback();
				throw e;
			} finally {
				if( autoCommit ) {
					connection.commit();
					connection.setAutoCommit( true );
				}
			}
		}

		return status;
		} catch( Throwable t ) {
			throw OraDriver.toSqlException( t );
		}
	}

	/**
	 * Fills names with the target columns and types with the matching value expressions of an
	 * INSERT (2) or UPDATE (6). Each column and value must be a single token without commas or
	 * parentheses for the two lists to pair up.
	 */
	void parseColumns( String sql, int statementType, Vector names, Vector types )
		throws SQLException
	{
		String ss;
		StringTokenizer st;
		int f, l;

		switch( statementType ) {
		case 2: // INSERT
			// The column list is the text between the first '(' and the first ')'. Example:
			// "insert into emp (a, b) values (?, sysdate)" yields names [a, b] and types [?,
			// sysdate].
			f = sql.indexOf( '(' );
			l = sql.indexOf( ')' ) + 1;
			st = new StringTokenizer( sql.substring( f, l ), " \t\n,()" );
			while( st.hasMoreTokens() )
				names.addElement( st.nextToken() );

			l = OraConnection.indexOfKeyword( sql, "values" );
			if( l < 0 )
				throw OraDriver.createSqlException( "INSERT statement without VALUES" );
			f = sql.indexOf( '(', l );
			l = sql.indexOf( ')', f ) + 1;
			st = new StringTokenizer( sql.substring( f, l ), " \t\n,()" );
			while( st.hasMoreTokens() )
				types.addElement( st.nextToken() );

			break;
		case 6: // UPDATE
			// Example: "update emp set a = ?, b = 1 where id = ?" yields names [a, b] and types
			// [?, 1]. Text after WHERE is not examined.
			f = OraConnection.indexOfKeyword( sql, "set" ) + "set".length();
			ss = sql.substring( f );
			if( (l = OraConnection.indexOfKeyword( ss, "where" )) != -1 )
				ss = ss.substring( 0, l );

			st = new StringTokenizer( ss, "," );
			while( st.hasMoreTokens() ) {
				StringTokenizer pair = new StringTokenizer( st.nextToken(), "=" );
				names.addElement( pair.nextToken().trim() );
				types.addElement( pair.nextToken().trim() );
			}
			break;
		default:
			throw OraDriver.createSqlException( "Unknown statement type. <" + statementType + ">" );
		}
	}

	/**
	 * Builds a copy of the SELECT that also returns the table's rowid as its first column, runs it
	 * with this statement's parameters, and returns one byte[] row id per row. Returns null when
	 * the table name cannot be determined or anything fails, including index errors while scanning
	 * the text. Callers treat null as "row ids unavailable" and downgrade the result set.
	 */
	Vector fetchRowIds( String sql )
		throws SQLException
	{
		PreparedStatement stmt;
		StringBuffer s;
		String str;
		String[] tmpStr;
		int i = 0;
		Vector retval;

		stmt = null;
		try {
			s = new StringBuffer( "" );
			str = sql;
			
			tmpStr = parseTableName(sql);
			if (tmpStr == null) {
				//parsing table name is not possible, leave
				return null;
			}
			
			// Uses the first entry from parseTableName when present, otherwise the second.
			String tableName = (tmpStr[0] == null) ? tmpStr[1] : tmpStr[0];
			
			i = str.toLowerCase().indexOf("select") + "select".length();
			while (str.charAt(i) == ' ') {i++;}
			// skip a leading comment or hint
			if (str.charAt(i) == '/' && str.charAt(i + 1) == '*') {
				i += 2;
				while (str.charAt(i - 1) != '/' || str.charAt(i - 2) != '*') {i++;}
				while (str.charAt(i) == ' ') {i++;}
			}
			
			// A DISTINCT, UNIQUE or ALL word is stepped over so the first column token can be
			// examined.
			if (str.toLowerCase().startsWith("distinct", i) ||
					str.toLowerCase().startsWith("unique", i) ||
					str.toLowerCase().startsWith("all", i)) {
				
				while (str.charAt(i) != ' ') {i++;}
				while (str.charAt(i) == ' ') {i++;}
			}
			
			// Example: with table emp, "select * from emp where x = ?" becomes "select emp.rowid,
			// emp.* from emp where x = ?", and "select a, b from emp" becomes "select emp.rowid,
			// a, b from emp".
			s.append("select ").append(tableName).append(".rowid, ");
			
			StringTokenizer token = new StringTokenizer(str.substring(i - 1), ",\t ");
			
			if (token.nextToken().indexOf("*") != -1) {
				s.append(tableName).append(".*");
				// The star form requires " from " with a space on both sides. The search runs on
				// lower-cased text, so any case of FROM matches.
				s.append ( str.substring(str.toLowerCase().indexOf(" from ")) );
			} else {
				s.append( str.substring ( "select ".length() ) );
			}
			
			stmt = connection.prepareStatement( s.toString() );
			((OraPreparedStatement)stmt).setBatch( batch );
			ResultSet rs = stmt.executeQuery();
			retval = new Vector();
			while( rs.next() )
				retval.addElement( rs.getBytes( 1 ) );

			return retval;
		} catch( Throwable t ) {
			// row ids are not available for this statement
			return null;
		} finally {
			if( stmt != null )
				stmt.close();
		}
	}

	void setBatch( SqlEscapeParser batch )
		throws SQLException
	{
		try {
		this.batch = batch;
		} catch( Throwable t ) {
			throw OraDriver.toSqlException( t );
		}
	}

	boolean isSelect()
		throws SQLException
	{
		try {
		// Before the first parse statementType is -1, so the decision falls back to a
		// case-insensitive "select" prefix on the trimmed SQL. After parsing, the server's type 3
		// decides. Text starting with "with" or "(" is therefore not treated as a SELECT until it
		// has been executed once.
		if( statementType == -1 ) {
			if( this.sql.regionMatches( true, 0, "select", 0, 6 ) )
				return true;
			
			return false;
		}
		
		return statementType == 3;
		} catch( Throwable t ) {
			throw OraDriver.toSqlException( t );
		}
	}

	/**
	 * Returns the first word after INTO for an INSERT, or after UPDATE. "insert into emp(a)
	 * values(?)" gives "emp", because '(' ends the token.
	 */
	String tableNameFor( String sql, int statementType )
		throws SQLException
	{
		String retval;
		int l;

		try {
		switch( statementType ) {
		case 2: // INSERT
			l = OraConnection.indexOfKeyword( sql, "into" ) + 4;

			StringTokenizer t = new StringTokenizer( sql.substring( l ), " \t\n(" );
			retval = t.nextToken();

			break;
		case 6: // UPDATE
			l = OraConnection.indexOfKeyword( sql, "update" ) + 6;

			t = new StringTokenizer( sql.substring( l ), " \t\n" );
			retval = t.nextToken();

			break;
		default:
			throw OraDriver.createSqlException( "Unknown statement type. <" + statementType + ">" );
		}

		return retval;
		} catch( Throwable t ) {
			throw OraDriver.toSqlException( t );
		}
	}
}
