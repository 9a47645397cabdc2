/*
 * Forwards each PreparedStatement call to the driver statement held by the PoolStatement base,
 * after connection.checkOpen confirms the pooled handle can still be used. Each set method calls
 * the driver first and only then stores the value through setParameter, so the recorded values
 * change only after the driver call returned without an exception. The three execute methods mark
 * the connection active for the length of the driver call, hand any SQLException to
 * connection.handleSQLException and rethrow it. executeQuery and getMetaData wrap the driver's
 * objects through PoolDriver.factory. clearParameters empties the recorded values together with
 * the driver's.
 */
package com.inet.pool;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Vector;

/**
 * Wraps a driver PreparedStatement for a pooled connection handle. Besides forwarding the calls
 * like PoolStatement, it keeps the SQL text and the values of the set methods, so that the
 * handle can prepare the statement again and replay the values after a failover.
 */
public abstract class PoolPreparedStatement extends PoolStatement implements PreparedStatement {

    /**
     * The SQL text the statement was prepared with.
     */
    String sql;

    /**
     * The parameter values in the order of the parameters: element i holds parameter i + 1. They
     * are replayed with setObject after a reconnect.
     */
    Vector parameters = new Vector();

    /**
     * The driver statement must already be prepared from the same sql text; this constructor only
     * stores both and makes no driver call of its own.
     */
    PoolPreparedStatement(PConnection connection, PreparedStatement statement, String sql) {
        super(connection, statement);
        this.sql = sql;
    }

    /**
     * Records the value of a parameter after the driver accepted it.
     */
    void setParameter(int parameterIndex, Object value) {
        // Grows the vector on demand; setSize pads new slots with null, so parameters below the
        // highest index that were never set stay null. Example: with an empty vector, setInt(3, 7)
        // grows it to [null, null, null] and stores 7 at position 2, giving [null, null, 7]. A
        // later setInt(1, 5) keeps the size at 3 and gives [5, null, 7]. Setting the same index
        // again overwrites the old value. An index of 0 or below makes Vector.set throw
        // ArrayIndexOutOfBoundsException.
        if (parameters.size() < parameterIndex) {
            parameters.setSize(parameterIndex);
        }
        parameters.set(parameterIndex - 1, value);
    }

    /**
     * The active flag is true only while the driver runs the query and is cleared in the finally
     * block, so it is false again whether the query returns or throws. The driver result set is
     * wrapped together with the connection and this wrapper, so the wrapper, not the driver
     * statement, is passed to the factory as the owning statement.
     */
    @Override
    public ResultSet executeQuery() throws SQLException {
        connection.checkOpen();
        try {
            connection.active = true;
            ResultSet rs = ((PreparedStatement) statement).executeQuery();
            return PoolDriver.factory.createPoolResulTset(connection, this, rs);
        } catch (SQLException e) {
            // The exception goes to handleSQLException first and is then rethrown unchanged, so
            // the caller still sees the driver's original error.
            connection.handleSQLException(e);
            throw e;
        } finally {
            connection.active = false;
        }
    }

    /**
     * Follows the same active, handleSQLException and rethrow sequence as executeQuery; the update
     * count is returned exactly as the driver reports it.
     */
    @Override
    public int executeUpdate() throws SQLException {
        connection.checkOpen();
        try {
            connection.active = true;
            return ((PreparedStatement) statement).executeUpdate();
        } catch (SQLException e) {
            connection.handleSQLException(e);
            throw e;
        } finally {
            connection.active = false;
        }
    }

    /**
     * Records null, the same value the padding in setParameter uses, so the sqlType is not kept
     * and a parameter set to SQL NULL looks the same as one that was never set.
     */
    @Override
    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setNull(parameterIndex, sqlType);
        setParameter(parameterIndex, null);
    }

    /**
     * Primitive arguments are autoboxed when passed to setParameter, here to Boolean; setByte
     * through setDouble store Byte, Short, Integer, Long, Float and Double the same way.
     */
    @Override
    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setBoolean(parameterIndex, x);
        setParameter(parameterIndex, x);
    }

    @Override
    public void setByte(int parameterIndex, byte x) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setByte(parameterIndex, x);
        setParameter(parameterIndex, x);
    }

    @Override
    public void setShort(int parameterIndex, short x) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setShort(parameterIndex, x);
        setParameter(parameterIndex, x);
    }

    @Override
    public void setInt(int parameterIndex, int x) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setInt(parameterIndex, x);
        setParameter(parameterIndex, x);
    }

    @Override
    public void setLong(int parameterIndex, long x) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setLong(parameterIndex, x);
        setParameter(parameterIndex, x);
    }

    @Override
    public void setFloat(int parameterIndex, float x) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setFloat(parameterIndex, x);
        setParameter(parameterIndex, x);
    }

    @Override
    public void setDouble(int parameterIndex, double x) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setDouble(parameterIndex, x);
        setParameter(parameterIndex, x);
    }

    @Override
    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setBigDecimal(parameterIndex, x);
        setParameter(parameterIndex, x);
    }

    @Override
    public void setString(int parameterIndex, String x) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setString(parameterIndex, x);
        setParameter(parameterIndex, x);
    }

    /**
     * The array reference itself is stored, not a copy, so later changes the caller makes to the
     * array also show in the recorded value.
     */
    @Override
    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setBytes(parameterIndex, x);
        setParameter(parameterIndex, x);
    }

    @Override
    public void setDate(int parameterIndex, Date x) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setDate(parameterIndex, x);
        setParameter(parameterIndex, x);
    }

    @Override
    public void setTime(int parameterIndex, Time x) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setTime(parameterIndex, x);
        setParameter(parameterIndex, x);
    }

    @Override
    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setTimestamp(parameterIndex, x);
        setParameter(parameterIndex, x);
    }

    /**
     * Only the stream object is recorded; the length given to the driver is not kept.
     */
    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setAsciiStream(parameterIndex, x, length);
        setParameter(parameterIndex, x);
    }

    /**
     * As with setAsciiStream, the stream is stored and the length is dropped.
     */
    @Override
    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setUnicodeStream(parameterIndex, x, length);
        setParameter(parameterIndex, x);
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setBinaryStream(parameterIndex, x, length);
        setParameter(parameterIndex, x);
    }

    /**
     * The driver clears its parameters first; if that call throws, parameters.clear is never
     * reached and the recorded values stay as they were.
     */
    @Override
    public void clearParameters() throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).clearParameters();
        parameters.clear();
    }

    /**
     * Only x is recorded; targetSqlType goes to the driver but is not kept.
     */
    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setObject(parameterIndex, x, targetSqlType);
        setParameter(parameterIndex, x);
    }

    @Override
    public void setObject(int parameterIndex, Object x) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setObject(parameterIndex, x);
        setParameter(parameterIndex, x);
    }

    /**
     * Returns the driver's flag that tells whether the first result is a result set. It uses the
     * same active, handleSQLException and rethrow sequence as executeQuery.
     */
    @Override
    public boolean execute() throws SQLException {
        connection.checkOpen();
        try {
            connection.active = true;
            return ((PreparedStatement) statement).execute();
        } catch (SQLException e) {
            connection.handleSQLException(e);
            throw e;
        } finally {
            connection.active = false;
        }
    }

    /**
     * Nothing is recorded here: the parameters vector holds only the latest value for each index,
     * not the rows added to the batch. An exception from the driver is not passed to
     * handleSQLException.
     */
    @Override
    public void addBatch() throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).addBatch();
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setCharacterStream(parameterIndex, reader, length);
        setParameter(parameterIndex, reader);
    }

    @Override
    public void setRef(int parameterIndex, Ref x) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setRef(parameterIndex, x);
        setParameter(parameterIndex, x);
    }

    @Override
    public void setBlob(int parameterIndex, Blob x) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setBlob(parameterIndex, x);
        setParameter(parameterIndex, x);
    }

    @Override
    public void setClob(int parameterIndex, Clob x) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setClob(parameterIndex, x);
        setParameter(parameterIndex, x);
    }

    @Override
    public void setArray(int parameterIndex, Array x) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setArray(parameterIndex, x);
        setParameter(parameterIndex, x);
    }

    /**
     * A non-null result is wrapped through PoolDriver.factory with the connection, unlike
     * getParameterMetaData, which returns the driver's object directly.
     */
    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        connection.checkOpen();
        ResultSetMetaData metaData = ((PreparedStatement) statement).getMetaData();
        // null means the driver cannot describe the result before execution; it is returned as is.
        if (metaData == null) {
            return null;
        }
        return PoolDriver.factory.createPoolResultSetMetaData(connection, metaData);
    }

    /**
     * The Calendar is passed to the driver but not recorded; only the Date is kept.
     */
    @Override
    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setDate(parameterIndex, x, cal);
        setParameter(parameterIndex, x);
    }

    /**
     * As with setDate, only the Time value is recorded and the Calendar is dropped.
     */
    @Override
    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setTime(parameterIndex, x, cal);
        setParameter(parameterIndex, x);
    }

    @Override
    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setTimestamp(parameterIndex, x, cal);
        setParameter(parameterIndex, x);
    }

    /**
     * Like the two-argument setNull, this records null, so neither sqlType nor typeName is kept.
     */
    @Override
    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setNull(parameterIndex, sqlType, typeName);
        setParameter(parameterIndex, null);
    }

    @Override
    public void setURL(int parameterIndex, URL x) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setURL(parameterIndex, x);
        setParameter(parameterIndex, x);
    }

    /**
     * The driver's ParameterMetaData is returned without a wrapper, and an exception here goes
     * straight to the caller without handleSQLException.
     */
    @Override
    public ParameterMetaData getParameterMetaData() throws SQLException {
        connection.checkOpen();
        return ((PreparedStatement) statement).getParameterMetaData();
    }

    @Override
    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setRowId(parameterIndex, x);
        setParameter(parameterIndex, x);
    }

    @Override
    public void setNString(int parameterIndex, String value) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setNString(parameterIndex, value);
        setParameter(parameterIndex, value);
    }

    /**
     * The Reader reference is stored; the length passed to the driver is not kept.
     */
    @Override
    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setNCharacterStream(parameterIndex, value, length);
        setParameter(parameterIndex, value);
    }

    @Override
    public void setNClob(int parameterIndex, NClob value) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setNClob(parameterIndex, value);
        setParameter(parameterIndex, value);
    }

    /**
     * The vector holds the Reader passed in, so this entry is a Reader rather than a Clob; the
     * length is not kept.
     */
    @Override
    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setClob(parameterIndex, reader, length);
        setParameter(parameterIndex, reader);
    }

    /**
     * The recorded entry is the InputStream, not a Blob, and the length is not kept.
     */
    @Override
    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setBlob(parameterIndex, inputStream, length);
        setParameter(parameterIndex, inputStream);
    }

    @Override
    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setNClob(parameterIndex, reader, length);
        setParameter(parameterIndex, reader);
    }

    @Override
    public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setSQLXML(parameterIndex, xmlObject);
        setParameter(parameterIndex, xmlObject);
    }

    /**
     * Only x is recorded; targetSqlType and scaleOrLength go to the driver but are not kept.
     */
    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setObject(parameterIndex, x, targetSqlType, scaleOrLength);
        setParameter(parameterIndex, x);
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setAsciiStream(parameterIndex, x, length);
        setParameter(parameterIndex, x);
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setBinaryStream(parameterIndex, x, length);
        setParameter(parameterIndex, x);
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setCharacterStream(parameterIndex, reader, length);
        setParameter(parameterIndex, reader);
    }

    /**
     * The forms without a length record the stream the same way the length-taking forms do.
     */
    @Override
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setAsciiStream(parameterIndex, x);
        setParameter(parameterIndex, x);
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setBinaryStream(parameterIndex, x);
        setParameter(parameterIndex, x);
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setCharacterStream(parameterIndex, reader);
        setParameter(parameterIndex, reader);
    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setNCharacterStream(parameterIndex, value);
        setParameter(parameterIndex, value);
    }

    @Override
    public void setClob(int parameterIndex, Reader reader) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setClob(parameterIndex, reader);
        setParameter(parameterIndex, reader);
    }

    /**
     * As with the length-taking form, the InputStream itself is the recorded entry.
     */
    @Override
    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setBlob(parameterIndex, inputStream);
        setParameter(parameterIndex, inputStream);
    }

    /**
     * The Reader is recorded as is, the same way setClob and setCharacterStream record theirs.
     */
    @Override
    public void setNClob(int parameterIndex, Reader reader) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setNClob(parameterIndex, reader);
        setParameter(parameterIndex, reader);
    }

}
