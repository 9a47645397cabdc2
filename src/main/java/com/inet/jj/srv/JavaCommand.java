/*
 * Provides a CallableStatement in which every method is empty, so that a subclass only overrides
 * the calls its command needs. Each getter returns a fixed null, 0, false or -1, and each setter
 * or registration call drops its arguments. The class has no fields, so calls leave no state
 * behind and their order does not matter. JJServer stores command factories under the lowercased
 * SQL string in its command table, next to plain String commands. parseParameters rewrites only
 * the String commands, so a factory entry keeps its key exactly as addCommand stored it.
 */
package com.inet.jj.srv;

import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;
import java.io.InputStream;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.RowId;
import java.sql.SQLXML;

/**
 * <p>
 * This class should be extended if some Java SQL commands should be executed on the server site. All methods are empty and should be
 * overridden as needed. To register the command use {@link JJServer#addCommand(String, JavaCommandFactory)}.
 * </p>
 */
public class JavaCommand implements CallableStatement {

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getBigDecimal(int)
     */
    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        // Every method in this class is a no-op. Getters return null, 0 or false, and setters
        // discard their arguments. A subclass overrides what its command needs; anything not
        // overridden silently yields these defaults.
        return null;
    }

    /**
     * @see java.sql.CallableStatement#getBoolean(int)
     */
    public boolean getBoolean(int parameterIndex) throws SQLException {
        // A SQL NULL and a real false both come back as false here, and wasNull cannot tell them
        // apart.
        return false;
    }

    /**
     * @see java.sql.CallableStatement#getByte(int)
     */
    public byte getByte(int parameterIndex) throws SQLException {
        // A byte getter that is not overridden cannot be told apart from a stored zero. The int
        // literal is narrowed to byte because it is a constant that fits.
        return 0;
    }

    /**
     * @see java.sql.CallableStatement#getBytes(int)
     */
    public byte[] getBytes(int parameterIndex) throws SQLException {
        // The result is null, not an empty array, so a caller that reads its length without a null
        // check throws NullPointerException.
        return null;
    }

    /**
     * @see java.sql.CallableStatement#getDate(int)
     */
    public java.sql.Date getDate(int parameterIndex) throws SQLException {
        // The index is never checked, so 0, a negative number or a too-high index all return null
        // instead of raising SQLException.
        return null;
    }

    /**
     * @see java.sql.CallableStatement#getDouble(int)
     */
    public double getDouble(int parameterIndex) throws SQLException {
        // The int literal widens to 0.0.
        return 0;
    }

    /**
     * @see java.sql.CallableStatement#getFloat(int)
     */
    public float getFloat(int parameterIndex) throws SQLException {
        // The int literal widens to 0.0f.
        return 0;
    }

    /**
     * @see java.sql.CallableStatement#getInt(int)
     */
    public int getInt(int parameterIndex) throws SQLException {
        // An override should read parameterIndex as 1-based, as the JDBC getters do.
        return 0;
    }

    /**
     * @see java.sql.CallableStatement#getLong(int)
     */
    public long getLong(int parameterIndex) throws SQLException {
        // The int literal widens to 0L.
        return 0;
    }

    /**
     * @see java.sql.CallableStatement#getObject(int)
     */
    public Object getObject(int parameterIndex) throws SQLException {
        // Returns null for any index. wasNull() below still reports false.
        return null;
    }

    /**
     * @see java.sql.CallableStatement#getShort(int)
     */
    public short getShort(int parameterIndex) throws SQLException {
        // The constant 0 is narrowed to short at compile time.
        return 0;
    }

    /**
     * @see java.sql.CallableStatement#getString(int)
     */
    public String getString(int parameterIndex) throws SQLException {
        // null, which matches what a JDBC getter returns for SQL NULL. wasNull still reports
        // false.
        return null;
    }

    /**
     * @see java.sql.CallableStatement#getTime(int)
     */
    public java.sql.Time getTime(int parameterIndex) throws SQLException {
        // The parameterIndex is ignored, so the same null comes back for every index.
        return null;
    }

    /**
     * @see java.sql.CallableStatement#getTimestamp(int)
     */
    public java.sql.Timestamp getTimestamp(int parameterIndex) throws SQLException {
        // Like the other temporal getters without a Calendar, this returns null for every index.
        return null;
    }

    /**
     * @see java.sql.CallableStatement#registerOutParameter(int, int)
     */
    public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
    }

    /**
     * @see java.sql.CallableStatement#registerOutParameter(int, int, int)
     */
    public void registerOutParameter(int paramIndex, int sqlType, int scale) throws SQLException {
    }

    /**
     * @see java.sql.CallableStatement#wasNull()
     */
    public boolean wasNull() throws SQLException {
        // Always false, even after a getter here returned null.
        return false;
    }

    /**
     * @see java.sql.Statement#executeQuery(String)
     */
    public ResultSet executeQuery(String sql) throws SQLException {
        // The String form of executeQuery. Unless this or the no-argument form is overridden,
        // callers receive a null ResultSet.
        return null;
    }

    /**
     * @see java.sql.Statement#executeUpdate(String)
     */
    public int executeUpdate(String sql) throws SQLException {
        // 0 reads as zero rows changed.
        return 0;
    }

    /**
     * @see java.sql.Statement#close()
     */
    public void close() throws SQLException {
    }

    /**
     * @see java.sql.Statement#getMaxFieldSize()
     */
    public int getMaxFieldSize() throws SQLException {
        // By JDBC convention, 0 means no limit on field size.
        return 0;
    }

    /**
     * @see java.sql.Statement#setMaxFieldSize(int)
     */
    public void setMaxFieldSize(int max) throws SQLException {
    }

    /**
     * @see java.sql.Statement#getMaxRows()
     */
    public int getMaxRows() throws SQLException {
        // 0 means no row limit.
        return 0;
    }

    /**
     * @see java.sql.Statement#setMaxRows(int)
     */
    public void setMaxRows(int max) throws SQLException {
    }

    /**
     * @see java.sql.Statement#setEscapeProcessing(boolean)
     */
    public void setEscapeProcessing(boolean enable) throws SQLException {
    }

    /**
     * @see java.sql.Statement#getQueryTimeout()
     */
    public int getQueryTimeout() throws SQLException {
        // 0 means no timeout.
        return 0;
    }

    /**
     * @see java.sql.Statement#setQueryTimeout(int)
     */
    public void setQueryTimeout(int seconds) throws SQLException {
    }

    /**
     * @see java.sql.Statement#cancel()
     */
    public void cancel() throws SQLException {
    }

    /**
     * @see java.sql.Statement#getWarnings()
     */
    public SQLWarning getWarnings() throws SQLException {
        // null means no warnings are pending.
        return null;
    }

    /**
     * @see java.sql.Statement#clearWarnings()
     */
    public void clearWarnings() throws SQLException {
    }

    /**
     * @see java.sql.Statement#setCursorName(String)
     */
    public void setCursorName(String name) throws SQLException {
    }

    /**
     * @see java.sql.Statement#execute(String)
     */
    public boolean execute(String sql) throws SQLException {
        // false tells a JDBC caller that the first result is not a ResultSet.
        return false;
    }

    /**
     * @see java.sql.Statement#getResultSet()
     */
    public ResultSet getResultSet() throws SQLException {
        // null fits execute() returning false: no ResultSet was produced, so none can be fetched.
        return null;
    }

    /**
     * @see java.sql.Statement#getUpdateCount()
     */
    public int getUpdateCount() throws SQLException {
        // JDBC uses -1 for "no update count", which also tells a caller there are no more results.
        return -1;
    }

    /**
     * @see java.sql.Statement#getMoreResults()
     */
    public boolean getMoreResults() throws SQLException {
        // false, together with the update count above, means there is no further ResultSet.
        return false;
    }

    /**
     * @see java.sql.PreparedStatement#executeQuery()
     */
    public ResultSet executeQuery() throws SQLException {
        // The no-argument form used for prepared calls. Values passed through the setXxx methods
        // are dropped unless those setters are overridden as well.
        return null;
    }

    /**
     * @see java.sql.PreparedStatement#executeUpdate()
     */
    public int executeUpdate() throws SQLException {
        // Reports zero affected rows even when setters were called before, because those values
        // were never kept.
        return 0;
    }

    /**
     * @see java.sql.PreparedStatement#setNull(int, int)
     */
    public void setNull(int parameterIndex, int sqlType) throws SQLException {
    }

    /**
     * @see java.sql.PreparedStatement#setBoolean(int, boolean)
     */
    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
    }

    /**
     * @see java.sql.PreparedStatement#setByte(int, byte)
     */
    public void setByte(int parameterIndex, byte x) throws SQLException {
    }

    /**
     * @see java.sql.PreparedStatement#setShort(int, short)
     */
    public void setShort(int parameterIndex, short x) throws SQLException {
    }

    /**
     * @see java.sql.PreparedStatement#setInt(int, int)
     */
    public void setInt(int parameterIndex, int x) throws SQLException {
    }

    /**
     * @see java.sql.PreparedStatement#setLong(int, long)
     */
    public void setLong(int parameterIndex, long x) throws SQLException {
    }

    /**
     * @see java.sql.PreparedStatement#setFloat(int, float)
     */
    public void setFloat(int parameterIndex, float x) throws SQLException {
    }

    /**
     * @see java.sql.PreparedStatement#setDouble(int, double)
     */
    public void setDouble(int parameterIndex, double x) throws SQLException {
    }

    /**
     * @see java.sql.PreparedStatement#setBigDecimal(int, BigDecimal)
     */
    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
    }

    /**
     * @see java.sql.PreparedStatement#setString(int, String)
     */
    public void setString(int parameterIndex, String x) throws SQLException {
    }

    /**
     * @see java.sql.PreparedStatement#setBytes(int, byte[])
     */
    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
    }

    /**
     * @see java.sql.PreparedStatement#setDate(int, java.sql.Date)
     */
    public void setDate(int parameterIndex, java.sql.Date x) throws SQLException {
    }

    /**
     * @see java.sql.PreparedStatement#setTime(int, java.sql.Time)
     */
    public void setTime(int parameterIndex, java.sql.Time x) throws SQLException {
    }

    /**
     * @see java.sql.PreparedStatement#setTimestamp(int, java.sql.Timestamp)
     */
    public void setTimestamp(int parameterIndex, java.sql.Timestamp x) throws SQLException {
    }

    /**
     * @see java.sql.PreparedStatement#setAsciiStream(int, java.io.InputStream, int)
     */
    public void setAsciiStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException {
    }

    /**
     * @see java.sql.PreparedStatement#setUnicodeStream(int, java.io.InputStream, int)
     */
    public void setUnicodeStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException {
    }

    /**
     * @see java.sql.PreparedStatement#setBinaryStream(int, java.io.InputStream, int)
     */
    public void setBinaryStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException {
    }

    /**
     * @see java.sql.PreparedStatement#clearParameters()
     */
    public void clearParameters() throws SQLException {
    }

    /**
     * @see java.sql.PreparedStatement#setObject(int, Object)
     */
    public void setObject(int parameterIndex, Object x) throws SQLException {
    }

    /**
     * @see java.sql.PreparedStatement#setObject(int, Object, int, int)
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException {
    }

    /**
     * @see java.sql.PreparedStatement#setObject(int, Object, int)
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
    }

    /**
     * @see java.sql.PreparedStatement#execute()
     */
    public boolean execute() throws SQLException {
        // Like execute(String), false reports that no ResultSet was produced.
        return false;
    }

    /**
     * @see java.sql.PreparedStatement#addBatch()
     */
    public void addBatch() throws SQLException {
    }

    /**
     * @see java.sql.Statement#addBatch(String)
     */
    public void addBatch(String sql) throws SQLException {
    }

    /**
     * @see java.sql.Statement#clearBatch()
     */
    public void clearBatch() throws SQLException {
    }

    /**
     * @see java.sql.Statement#executeBatch()
     */
    public int[] executeBatch() throws SQLException {
        // Returns null, not an empty int array.
        return null;
    }

    /**
     * @see java.sql.PreparedStatement#setCharacterStream(int, Reader, int)
     */
    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
    }

    /**
     * @see java.sql.PreparedStatement#setRef(int, Ref)
     */
    public void setRef(int i, Ref x) throws SQLException {
    }

    /**
     * @see java.sql.PreparedStatement#setBlob(int, Blob)
     */
    public void setBlob(int i, Blob x) throws SQLException {
    }

    /**
     * @see java.sql.PreparedStatement#setClob(int, Clob)
     */
    public void setClob(int i, Clob x) throws SQLException {
    }

    /**
     * @see java.sql.PreparedStatement#setArray(int, Array)
     */
    public void setArray(int i, Array x) throws SQLException {
    }

    /**
     * @see java.sql.PreparedStatement#getMetaData()
     */
    public ResultSetMetaData getMetaData() throws SQLException {
        // null, so callers get no column information unless this is overridden.
        return null;
    }

    /**
     * @see java.sql.CallableStatement#registerOutParameter(int, int, String)
     */
    public void registerOutParameter(int paramIndex, int sqlType, String typeName) throws SQLException {
    }

    /**
     * @see java.sql.Statement#getConnection()
     */
    public Connection getConnection() throws SQLException {
        // Returns null even though the factory is handed a Connection; a subclass that needs it
        // keeps its own reference.
        return null;
    }

    /**
     * @see java.sql.Statement#setFetchDirection(int)
     */
    public void setFetchDirection(int direction) throws SQLException {
    }

    /**
     * @see java.sql.Statement#getFetchDirection()
     */
    public int getFetchDirection() throws SQLException {
        // 0 matches none of the ResultSet FETCH_ constants, so a caller that compares against them
        // finds no match.
        return 0;
    }

    /**
     * @see java.sql.Statement#setFetchSize(int)
     */
    public void setFetchSize(int rows) throws SQLException {
    }

    /**
     * @see java.sql.Statement#getFetchSize()
     */
    public int getFetchSize() throws SQLException {
        // 0 leaves the fetch size to the driver by JDBC convention.
        return 0;
    }

    /**
     * @see java.sql.Statement#getResultSetType()
     */
    public int getResultSetType() throws SQLException {
        // 0 is none of the ResultSet TYPE_ constants, so a caller cannot decide from it whether
        // scrolling is allowed.
        return 0;
    }

    /**
     * @see java.sql.Statement#getResultSetConcurrency()
     */
    public int getResultSetConcurrency() throws SQLException {
        // 0 matches neither ResultSet CONCUR_ constant.
        return 0;
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getArray(int)
     */
    public Array getArray(int i) throws SQLException {
        // The array getter gives null for any index, with wasNull still false.
        return null;
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getBigDecimal(int, int)
     */
    public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
        // The deprecated form that takes a scale. The scale is ignored together with the index.
        return null;
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getBlob(int)
     */
    public Blob getBlob(int i) throws SQLException {
        // null, so a caller must check before it reads any bytes from the Blob.
        return null;
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getClob(int)
     */
    public Clob getClob(int i) throws SQLException {
        // null, so a caller must check before it reads any characters from the Clob.
        return null;
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getDate(int, java.util.Calendar)
     */
    public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
        // Date is java.sql.Date through the import. The Calendar is never consulted, so no time
        // zone shift takes place.
        return null;
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getObject(int, java.util.Map)
     */
    public Object getObject(int i, Map map) throws SQLException {
        // The raw Map of SQL type names to classes is ignored, so no custom mapping is applied.
        return null;
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getRef(int)
     */
    public Ref getRef(int i) throws SQLException {
        // The Ref getter returns null for any index.
        return null;
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getTime(int, java.util.Calendar)
     */
    public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
        // The Calendar argument does not change the null result.
        return null;
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getTimestamp(int, java.util.Calendar)
     */
    public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
        // The Calendar argument does not change the null result.
        return null;
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#setDate(int, java.sql.Date, java.util.Calendar)
     */
    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#setTime(int, java.sql.Time, java.util.Calendar)
     */
    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#setTimestamp(int, java.sql.Timestamp, java.util.Calendar)
     */
    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#setNull(int, int, java.lang.String)
     */
    public void setNull(int paramIndex, int sqlType, String typeName) throws SQLException {
    }
    
    /* (non-Javadoc)
     * @see java.sql.CallableStatement#setObject(java.lang.String, java.lang.Object)
     */
    public void setObject(String parameterName, Object x) throws SQLException {
    }

    // JDBC 3 and 4 methods, empty like the others: a subclass overrides what its command needs.
    public void closeOnCompletion() throws SQLException {
    }
    /**
     * The column-index array is ignored, and getGeneratedKeys still returns null afterwards.
     */
    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        return 0;
    }
    /**
     * The column names are ignored, and no keys are collected.
     */
    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        return 0;
    }
    /**
     * The flag for generated keys is not looked at, so it makes no difference which constant is
     * passed.
     */
    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        return 0;
    }
    /**
     * false is returned whatever columns are requested for key retrieval.
     */
    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        return false;
    }
    /**
     * As above, false reports that there is no ResultSet, and the column names are ignored.
     */
    public boolean execute(String sql, String[] columnNames) throws SQLException {
        return false;
    }
    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        return false;
    }
    /**
     * The getters by name mirror the index getters. The name is never resolved, so an unknown name
     * does not raise an error.
     */
    public Array getArray(String parameterName) throws SQLException {
        return null;
    }
    /**
     * Any parameter name gives null.
     */
    public BigDecimal getBigDecimal(String parameterName) throws SQLException {
        return null;
    }
    public Blob getBlob(String parameterName) throws SQLException {
        return null;
    }
    /**
     * false for any name, as with the index form.
     */
    public boolean getBoolean(String parameterName) throws SQLException {
        return false;
    }
    public byte getByte(String parameterName) throws SQLException {
        return 0;
    }
    /**
     * null, not an empty array, for any name.
     */
    public byte[] getBytes(String parameterName) throws SQLException {
        return null;
    }
    /**
     * No Reader is created, so there is nothing for the caller to close.
     */
    public Reader getCharacterStream(String parameterName) throws SQLException {
        return null;
    }
    /**
     * The index form of the character stream getter also returns no Reader.
     */
    public Reader getCharacterStream(int parameterIndex) throws SQLException {
        return null;
    }
    public Clob getClob(String parameterName) throws SQLException {
        return null;
    }
    public Date getDate(String parameterName, Calendar cal) throws SQLException {
        return null;
    }
    public Date getDate(String parameterName) throws SQLException {
        return null;
    }
    public double getDouble(String parameterName) throws SQLException {
        return 0;
    }
    public float getFloat(String parameterName) throws SQLException {
        return 0;
    }
    /**
     * null even after an execute or executeUpdate call that asked for keys, because those calls
     * record nothing.
     */
    public ResultSet getGeneratedKeys() throws SQLException {
        return null;
    }
    public int getInt(String parameterName) throws SQLException {
        return 0;
    }
    public long getLong(String parameterName) throws SQLException {
        return 0;
    }
    /**
     * The current argument does not matter, and no open result is closed, because no result ever
     * exists.
     */
    public boolean getMoreResults(int current) throws SQLException {
        return false;
    }
    /**
     * The national-character Reader getters return null, like the plain ones.
     */
    public Reader getNCharacterStream(String parameterName) throws SQLException {
        return null;
    }
    public Reader getNCharacterStream(int parameterIndex) throws SQLException {
        return null;
    }
    /**
     * No NClob is produced for any name.
     */
    public NClob getNClob(String parameterName) throws SQLException {
        return null;
    }
    public NClob getNClob(int parameterIndex) throws SQLException {
        return null;
    }
    public String getNString(String parameterName) throws SQLException {
        return null;
    }
    public String getNString(int parameterIndex) throws SQLException {
        return null;
    }
    /**
     * null can be returned for every type T, so the requested class is never checked or converted.
     */
    public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
        return null;
    }
    /**
     * The name-based type map is ignored, like the index form that takes a Map.
     */
    public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException {
        return null;
    }
    public Object getObject(String parameterName) throws SQLException {
        return null;
    }
    /**
     * The generic index form also skips any conversion to the requested type.
     */
    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
        return null;
    }
    /**
     * null, so a caller cannot learn the number or types of the parameters unless a subclass
     * supplies them.
     */
    public ParameterMetaData getParameterMetaData() throws SQLException {
        return null;
    }
    public Ref getRef(String parameterName) throws SQLException {
        return null;
    }
    /**
     * 0 matches neither ResultSet holdability constant, HOLD_CURSORS_OVER_COMMIT or
     * CLOSE_CURSORS_AT_COMMIT.
     */
    public int getResultSetHoldability() throws SQLException {
        return 0;
    }
    /**
     * No RowId is available by name or by index.
     */
    public RowId getRowId(String parameterName) throws SQLException {
        return null;
    }
    public RowId getRowId(int parameterIndex) throws SQLException {
        return null;
    }
    /**
     * The SQLXML getters return null for any name or index.
     */
    public SQLXML getSQLXML(String parameterName) throws SQLException {
        return null;
    }
    public SQLXML getSQLXML(int parameterIndex) throws SQLException {
        return null;
    }
    public short getShort(String parameterName) throws SQLException {
        return 0;
    }
    public String getString(String parameterName) throws SQLException {
        return null;
    }
    public Time getTime(String parameterName, Calendar cal) throws SQLException {
        return null;
    }
    public Time getTime(String parameterName) throws SQLException {
        return null;
    }
    public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
        return null;
    }
    public Timestamp getTimestamp(String parameterName) throws SQLException {
        return null;
    }
    /**
     * No URL object is built for any name.
     */
    public java.net.URL getURL(String parameterName) throws SQLException {
        return null;
    }
    public java.net.URL getURL(int parameterIndex) throws SQLException {
        return null;
    }
    /**
     * Stays false after closeOnCompletion(), because that method records nothing.
     */
    public boolean isCloseOnCompletion() throws SQLException {
        return false;
    }
    /**
     * Stays false even after close(), because close() changes no state. A caller that polls this
     * to detect closing never sees true.
     */
    public boolean isClosed() throws SQLException {
        return false;
    }
    /**
     * Stays false even after setPoolable(true).
     */
    public boolean isPoolable() throws SQLException {
        return false;
    }
    /**
     * false for every class, including JavaCommand and CallableStatement, so a caller that checks
     * this first never goes on to unwrap.
     */
    public boolean isWrapperFor(Class<?> type) throws SQLException {
        return false;
    }
    /**
     * Output parameters registered by name are not remembered, so the name-based getters keep
     * returning their defaults.
     */
    public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
    }
    public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
    }
    public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
    }
    /**
     * The stream is neither read nor closed, so it remains the caller's to close. The same holds
     * for every stream and reader setter below.
     */
    public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
    }
    public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
    }
    public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
    }
    /**
     * The long length form also ignores the stream and its length, so a negative length raises no
     * error.
     */
    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
    }
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
    }
    public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
    }
    /**
     * The binary stream setters discard their InputStream without reading any bytes.
     */
    public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
    }
    public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
    }
    public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
    }
    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
    }
    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
    }
    /**
     * Stream-based Blob setters consume nothing, so the stream position stays where the caller
     * left it.
     */
    public void setBlob(String parameterName, InputStream x, long length) throws SQLException {
    }
    public void setBlob(String parameterName, InputStream x) throws SQLException {
    }
    public void setBlob(String parameterName, Blob x) throws SQLException {
    }
    public void setBlob(int parameterIndex, InputStream x, long length) throws SQLException {
    }
    public void setBlob(int parameterIndex, InputStream x) throws SQLException {
    }
    public void setBoolean(String parameterName, boolean x) throws SQLException {
    }
    public void setByte(String parameterName, byte x) throws SQLException {
    }
    public void setBytes(String parameterName, byte[] x) throws SQLException {
    }
    /**
     * The character setters leave the Reader unread and open.
     */
    public void setCharacterStream(String parameterName, Reader x, int length) throws SQLException {
    }
    public void setCharacterStream(String parameterName, Reader x, long length) throws SQLException {
    }
    public void setCharacterStream(String parameterName, Reader x) throws SQLException {
    }
    public void setCharacterStream(int parameterIndex, Reader x, long length) throws SQLException {
    }
    public void setCharacterStream(int parameterIndex, Reader x) throws SQLException {
    }
    /**
     * The Reader-based Clob setters keep nothing.
     */
    public void setClob(String parameterName, Reader x, long length) throws SQLException {
    }
    public void setClob(String parameterName, Reader x) throws SQLException {
    }
    public void setClob(String parameterName, Clob x) throws SQLException {
    }
    public void setClob(int parameterIndex, Reader x, long length) throws SQLException {
    }
    public void setClob(int parameterIndex, Reader x) throws SQLException {
    }
    /**
     * The date setters by name keep neither the date nor the Calendar.
     */
    public void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
    }
    public void setDate(String parameterName, Date x) throws SQLException {
    }
    public void setDouble(String parameterName, double x) throws SQLException {
    }
    public void setFloat(String parameterName, float x) throws SQLException {
    }
    public void setInt(String parameterName, int x) throws SQLException {
    }
    public void setLong(String parameterName, long x) throws SQLException {
    }
    /**
     * The national-character stream setters also leave their Reader untouched.
     */
    public void setNCharacterStream(String parameterName, Reader x, long length) throws SQLException {
    }
    public void setNCharacterStream(String parameterName, Reader x) throws SQLException {
    }
    public void setNCharacterStream(int parameterIndex, Reader x, long length) throws SQLException {
    }
    public void setNCharacterStream(int parameterIndex, Reader x) throws SQLException {
    }
    /**
     * Neither the NClob nor the Reader given here is stored.
     */
    public void setNClob(String parameterName, Reader x, long length) throws SQLException {
    }
    public void setNClob(String parameterName, Reader x) throws SQLException {
    }
    public void setNClob(String parameterName, NClob x) throws SQLException {
    }
    public void setNClob(int parameterIndex, Reader x, long length) throws SQLException {
    }
    public void setNClob(int parameterIndex, Reader x) throws SQLException {
    }
    public void setNClob(int parameterIndex, NClob x) throws SQLException {
    }
    public void setNString(String parameterName, String x) throws SQLException {
    }
    public void setNString(int parameterIndex, String x) throws SQLException {
    }
    /**
     * A NULL set by name leaves no mark, and a later name getter still returns its default.
     */
    public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
    }
    public void setNull(String parameterName, int sqlType) throws SQLException {
    }
    public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
    }
    public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
    }
    /**
     * The flag is not stored, which is why isPoolable keeps returning false.
     */
    public void setPoolable(boolean poolable) throws SQLException {
    }
    /**
     * RowId values are dropped for both name and index.
     */
    public void setRowId(String parameterName, RowId x) throws SQLException {
    }
    public void setRowId(int parameterIndex, RowId x) throws SQLException {
    }
    /**
     * The SQLXML values are discarded unread.
     */
    public void setSQLXML(String parameterName, SQLXML x) throws SQLException {
    }
    public void setSQLXML(int parameterIndex, SQLXML x) throws SQLException {
    }
    public void setShort(String parameterName, short x) throws SQLException {
    }
    public void setString(String parameterName, String x) throws SQLException {
    }
    public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
    }
    public void setTime(String parameterName, Time x) throws SQLException {
    }
    public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
    }
    public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
    }
    /**
     * URLs are dropped without being resolved or checked, for names and indexes alike.
     */
    public void setURL(String parameterName, java.net.URL x) throws SQLException {
    }
    public void setURL(int parameterIndex, java.net.URL x) throws SQLException {
    }
    /**
     * Returns null for every requested type instead of raising SQLException, so the result must be
     * null-checked.
     */
    public <T> T unwrap(Class<T> type) throws SQLException {
        return null;
    }
}
