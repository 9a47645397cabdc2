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

    PoolPreparedStatement(PConnection connection, PreparedStatement statement, String sql) {
        super(connection, statement);
        this.sql = sql;
    }

    /**
     * Records the value of a parameter after the driver accepted it.
     */
    void setParameter(int parameterIndex, Object value) {
        if (parameters.size() < parameterIndex) {
            parameters.setSize(parameterIndex);
        }
        parameters.set(parameterIndex - 1, value);
    }

    @Override
    public ResultSet executeQuery() throws SQLException {
        connection.checkOpen();
        try {
            connection.active = true;
            ResultSet rs = ((PreparedStatement) statement).executeQuery();
            return PoolDriver.factory.createPoolResulTset(connection, this, rs);
        } catch (SQLException e) {
            connection.handleSQLException(e);
            throw e;
        } finally {
            connection.active = false;
        }
    }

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

    @Override
    public void setNull(int p1, int p2) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setNull(p1, p2);
        setParameter(p1, null);
    }

    @Override
    public void setBoolean(int p1, boolean p2) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setBoolean(p1, p2);
        setParameter(p1, p2);
    }

    @Override
    public void setByte(int p1, byte p2) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setByte(p1, p2);
        setParameter(p1, p2);
    }

    @Override
    public void setShort(int p1, short p2) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setShort(p1, p2);
        setParameter(p1, p2);
    }

    @Override
    public void setInt(int p1, int p2) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setInt(p1, p2);
        setParameter(p1, p2);
    }

    @Override
    public void setLong(int p1, long p2) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setLong(p1, p2);
        setParameter(p1, p2);
    }

    @Override
    public void setFloat(int p1, float p2) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setFloat(p1, p2);
        setParameter(p1, p2);
    }

    @Override
    public void setDouble(int p1, double p2) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setDouble(p1, p2);
        setParameter(p1, p2);
    }

    @Override
    public void setBigDecimal(int p1, BigDecimal p2) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setBigDecimal(p1, p2);
        setParameter(p1, p2);
    }

    @Override
    public void setString(int p1, String p2) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setString(p1, p2);
        setParameter(p1, p2);
    }

    @Override
    public void setBytes(int p1, byte[] p2) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setBytes(p1, p2);
        setParameter(p1, p2);
    }

    @Override
    public void setDate(int p1, Date p2) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setDate(p1, p2);
        setParameter(p1, p2);
    }

    @Override
    public void setTime(int p1, Time p2) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setTime(p1, p2);
        setParameter(p1, p2);
    }

    @Override
    public void setTimestamp(int p1, Timestamp p2) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setTimestamp(p1, p2);
        setParameter(p1, p2);
    }

    @Override
    public void setAsciiStream(int p1, InputStream p2, int p3) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setAsciiStream(p1, p2, p3);
        setParameter(p1, p2);
    }

    @Override
    public void setUnicodeStream(int p1, InputStream p2, int p3) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setUnicodeStream(p1, p2, p3);
        setParameter(p1, p2);
    }

    @Override
    public void setBinaryStream(int p1, InputStream p2, int p3) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setBinaryStream(p1, p2, p3);
        setParameter(p1, p2);
    }

    @Override
    public void clearParameters() throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).clearParameters();
        parameters.clear();
    }

    @Override
    public void setObject(int p1, Object p2, int p3) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setObject(p1, p2, p3);
        setParameter(p1, p2);
    }

    @Override
    public void setObject(int p1, Object p2) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setObject(p1, p2);
        setParameter(p1, p2);
    }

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

    @Override
    public void addBatch() throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).addBatch();
    }

    @Override
    public void setCharacterStream(int p1, Reader p2, int p3) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setCharacterStream(p1, p2, p3);
        setParameter(p1, p2);
    }

    @Override
    public void setRef(int p1, Ref p2) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setRef(p1, p2);
        setParameter(p1, p2);
    }

    @Override
    public void setBlob(int p1, Blob p2) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setBlob(p1, p2);
        setParameter(p1, p2);
    }

    @Override
    public void setClob(int p1, Clob p2) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setClob(p1, p2);
        setParameter(p1, p2);
    }

    @Override
    public void setArray(int p1, Array p2) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setArray(p1, p2);
        setParameter(p1, p2);
    }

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

    @Override
    public void setDate(int p1, Date p2, Calendar p3) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setDate(p1, p2, p3);
        setParameter(p1, p2);
    }

    @Override
    public void setTime(int p1, Time p2, Calendar p3) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setTime(p1, p2, p3);
        setParameter(p1, p2);
    }

    @Override
    public void setTimestamp(int p1, Timestamp p2, Calendar p3) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setTimestamp(p1, p2, p3);
        setParameter(p1, p2);
    }

    @Override
    public void setNull(int p1, int p2, String p3) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setNull(p1, p2, p3);
        setParameter(p1, null);
    }

    @Override
    public void setURL(int p1, URL p2) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setURL(p1, p2);
        setParameter(p1, p2);
    }

    @Override
    public ParameterMetaData getParameterMetaData() throws SQLException {
        connection.checkOpen();
        return ((PreparedStatement) statement).getParameterMetaData();
    }

    @Override
    public void setRowId(int p1, RowId p2) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setRowId(p1, p2);
        setParameter(p1, p2);
    }

    @Override
    public void setNString(int p1, String p2) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setNString(p1, p2);
        setParameter(p1, p2);
    }

    @Override
    public void setNCharacterStream(int p1, Reader p2, long p3) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setNCharacterStream(p1, p2, p3);
        setParameter(p1, p2);
    }

    @Override
    public void setNClob(int p1, NClob p2) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setNClob(p1, p2);
        setParameter(p1, p2);
    }

    @Override
    public void setClob(int p1, Reader p2, long p3) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setClob(p1, p2, p3);
        setParameter(p1, p2);
    }

    @Override
    public void setBlob(int p1, InputStream p2, long p3) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setBlob(p1, p2, p3);
        setParameter(p1, p2);
    }

    @Override
    public void setNClob(int p1, Reader p2, long p3) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setNClob(p1, p2, p3);
        setParameter(p1, p2);
    }

    @Override
    public void setSQLXML(int p1, SQLXML p2) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setSQLXML(p1, p2);
        setParameter(p1, p2);
    }

    @Override
    public void setObject(int p1, Object p2, int p3, int p4) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setObject(p1, p2, p3, p4);
        setParameter(p1, p2);
    }

    @Override
    public void setAsciiStream(int p1, InputStream p2, long p3) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setAsciiStream(p1, p2, p3);
        setParameter(p1, p2);
    }

    @Override
    public void setBinaryStream(int p1, InputStream p2, long p3) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setBinaryStream(p1, p2, p3);
        setParameter(p1, p2);
    }

    @Override
    public void setCharacterStream(int p1, Reader p2, long p3) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setCharacterStream(p1, p2, p3);
        setParameter(p1, p2);
    }

    @Override
    public void setAsciiStream(int p1, InputStream p2) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setAsciiStream(p1, p2);
        setParameter(p1, p2);
    }

    @Override
    public void setBinaryStream(int p1, InputStream p2) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setBinaryStream(p1, p2);
        setParameter(p1, p2);
    }

    @Override
    public void setCharacterStream(int p1, Reader p2) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setCharacterStream(p1, p2);
        setParameter(p1, p2);
    }

    @Override
    public void setNCharacterStream(int p1, Reader p2) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setNCharacterStream(p1, p2);
        setParameter(p1, p2);
    }

    @Override
    public void setClob(int p1, Reader p2) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setClob(p1, p2);
        setParameter(p1, p2);
    }

    @Override
    public void setBlob(int p1, InputStream p2) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setBlob(p1, p2);
        setParameter(p1, p2);
    }

    @Override
    public void setNClob(int p1, Reader p2) throws SQLException {
        connection.checkOpen();
        ((PreparedStatement) statement).setNClob(p1, p2);
        setParameter(p1, p2);
    }

}
