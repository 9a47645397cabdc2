package com.inet.pool;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Wraps a driver CallableStatement for a pooled connection handle. Values set by parameter index
 * are recorded by PoolPreparedStatement; values set by name and out parameter registrations are
 * not replayed after a failover.
 */
public abstract class PoolCallableStatement extends PoolPreparedStatement implements CallableStatement {

    PoolCallableStatement(PConnection connection, CallableStatement statement, String sql) {
        super(connection, statement, sql);
    }

    @Override
    public void registerOutParameter(int p1, int p2) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).registerOutParameter(p1, p2);
    }

    @Override
    public void registerOutParameter(int p1, int p2, int p3) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).registerOutParameter(p1, p2, p3);
    }

    @Override
    public boolean wasNull() throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).wasNull();
    }

    @Override
    public String getString(int p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getString(p1);
    }

    @Override
    public boolean getBoolean(int p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getBoolean(p1);
    }

    @Override
    public byte getByte(int p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getByte(p1);
    }

    @Override
    public short getShort(int p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getShort(p1);
    }

    @Override
    public int getInt(int p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getInt(p1);
    }

    @Override
    public long getLong(int p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getLong(p1);
    }

    @Override
    public float getFloat(int p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getFloat(p1);
    }

    @Override
    public double getDouble(int p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getDouble(p1);
    }

    @Override
    public BigDecimal getBigDecimal(int p1, int p2) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getBigDecimal(p1, p2);
    }

    @Override
    public byte[] getBytes(int p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getBytes(p1);
    }

    @Override
    public Date getDate(int p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getDate(p1);
    }

    @Override
    public Time getTime(int p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getTime(p1);
    }

    @Override
    public Timestamp getTimestamp(int p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getTimestamp(p1);
    }

    @Override
    public Object getObject(int p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getObject(p1);
    }

    @Override
    public BigDecimal getBigDecimal(int p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getBigDecimal(p1);
    }

    @Override
    public Object getObject(int p1, Map<String, Class<?>> p2) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getObject(p1, p2);
    }

    @Override
    public Ref getRef(int p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getRef(p1);
    }

    @Override
    public Blob getBlob(int p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getBlob(p1);
    }

    @Override
    public Clob getClob(int p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getClob(p1);
    }

    @Override
    public Array getArray(int p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getArray(p1);
    }

    @Override
    public Date getDate(int p1, Calendar p2) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getDate(p1, p2);
    }

    @Override
    public Time getTime(int p1, Calendar p2) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getTime(p1, p2);
    }

    @Override
    public Timestamp getTimestamp(int p1, Calendar p2) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getTimestamp(p1, p2);
    }

    @Override
    public void registerOutParameter(int p1, int p2, String p3) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).registerOutParameter(p1, p2, p3);
    }

    @Override
    public void registerOutParameter(String p1, int p2) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).registerOutParameter(p1, p2);
    }

    @Override
    public void registerOutParameter(String p1, int p2, int p3) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).registerOutParameter(p1, p2, p3);
    }

    @Override
    public void registerOutParameter(String p1, int p2, String p3) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).registerOutParameter(p1, p2, p3);
    }

    @Override
    public URL getURL(int p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getURL(p1);
    }

    @Override
    public void setURL(String p1, URL p2) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setURL(p1, p2);
    }

    @Override
    public void setNull(String p1, int p2) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setNull(p1, p2);
    }

    @Override
    public void setBoolean(String p1, boolean p2) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setBoolean(p1, p2);
    }

    @Override
    public void setByte(String p1, byte p2) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setByte(p1, p2);
    }

    @Override
    public void setShort(String p1, short p2) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setShort(p1, p2);
    }

    @Override
    public void setInt(String p1, int p2) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setInt(p1, p2);
    }

    @Override
    public void setLong(String p1, long p2) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setLong(p1, p2);
    }

    @Override
    public void setFloat(String p1, float p2) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setFloat(p1, p2);
    }

    @Override
    public void setDouble(String p1, double p2) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setDouble(p1, p2);
    }

    @Override
    public void setBigDecimal(String p1, BigDecimal p2) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setBigDecimal(p1, p2);
    }

    @Override
    public void setString(String p1, String p2) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setString(p1, p2);
    }

    @Override
    public void setBytes(String p1, byte[] p2) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setBytes(p1, p2);
    }

    @Override
    public void setDate(String p1, Date p2) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setDate(p1, p2);
    }

    @Override
    public void setTime(String p1, Time p2) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setTime(p1, p2);
    }

    @Override
    public void setTimestamp(String p1, Timestamp p2) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setTimestamp(p1, p2);
    }

    @Override
    public void setAsciiStream(String p1, InputStream p2, int p3) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setAsciiStream(p1, p2, p3);
    }

    @Override
    public void setBinaryStream(String p1, InputStream p2, int p3) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setBinaryStream(p1, p2, p3);
    }

    @Override
    public void setObject(String p1, Object p2, int p3, int p4) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setObject(p1, p2, p3, p4);
    }

    @Override
    public void setObject(String p1, Object p2, int p3) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setObject(p1, p2, p3);
    }

    @Override
    public void setObject(String p1, Object p2) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setObject(p1, p2);
    }

    @Override
    public void setCharacterStream(String p1, Reader p2, int p3) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setCharacterStream(p1, p2, p3);
    }

    @Override
    public void setDate(String p1, Date p2, Calendar p3) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setDate(p1, p2, p3);
    }

    @Override
    public void setTime(String p1, Time p2, Calendar p3) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setTime(p1, p2, p3);
    }

    @Override
    public void setTimestamp(String p1, Timestamp p2, Calendar p3) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setTimestamp(p1, p2, p3);
    }

    @Override
    public void setNull(String p1, int p2, String p3) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setNull(p1, p2, p3);
    }

    @Override
    public String getString(String p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getString(p1);
    }

    @Override
    public boolean getBoolean(String p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getBoolean(p1);
    }

    @Override
    public byte getByte(String p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getByte(p1);
    }

    @Override
    public short getShort(String p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getShort(p1);
    }

    @Override
    public int getInt(String p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getInt(p1);
    }

    @Override
    public long getLong(String p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getLong(p1);
    }

    @Override
    public float getFloat(String p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getFloat(p1);
    }

    @Override
    public double getDouble(String p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getDouble(p1);
    }

    @Override
    public byte[] getBytes(String p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getBytes(p1);
    }

    @Override
    public Date getDate(String p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getDate(p1);
    }

    @Override
    public Time getTime(String p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getTime(p1);
    }

    @Override
    public Timestamp getTimestamp(String p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getTimestamp(p1);
    }

    @Override
    public Object getObject(String p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getObject(p1);
    }

    @Override
    public BigDecimal getBigDecimal(String p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getBigDecimal(p1);
    }

    @Override
    public Object getObject(String p1, Map<String, Class<?>> p2) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getObject(p1, p2);
    }

    @Override
    public Ref getRef(String p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getRef(p1);
    }

    @Override
    public Blob getBlob(String p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getBlob(p1);
    }

    @Override
    public Clob getClob(String p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getClob(p1);
    }

    @Override
    public Array getArray(String p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getArray(p1);
    }

    @Override
    public Date getDate(String p1, Calendar p2) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getDate(p1, p2);
    }

    @Override
    public Time getTime(String p1, Calendar p2) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getTime(p1, p2);
    }

    @Override
    public Timestamp getTimestamp(String p1, Calendar p2) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getTimestamp(p1, p2);
    }

    @Override
    public URL getURL(String p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getURL(p1);
    }

    @Override
    public RowId getRowId(int p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getRowId(p1);
    }

    @Override
    public RowId getRowId(String p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getRowId(p1);
    }

    @Override
    public void setRowId(String p1, RowId p2) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setRowId(p1, p2);
    }

    @Override
    public void setNString(String p1, String p2) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setNString(p1, p2);
    }

    @Override
    public void setNCharacterStream(String p1, Reader p2, long p3) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setNCharacterStream(p1, p2, p3);
    }

    @Override
    public void setNClob(String p1, NClob p2) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setNClob(p1, p2);
    }

    @Override
    public void setClob(String p1, Reader p2, long p3) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setClob(p1, p2, p3);
    }

    @Override
    public void setBlob(String p1, InputStream p2, long p3) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setBlob(p1, p2, p3);
    }

    @Override
    public void setNClob(String p1, Reader p2, long p3) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setNClob(p1, p2, p3);
    }

    @Override
    public NClob getNClob(int p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getNClob(p1);
    }

    @Override
    public NClob getNClob(String p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getNClob(p1);
    }

    @Override
    public void setSQLXML(String p1, SQLXML p2) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setSQLXML(p1, p2);
    }

    @Override
    public SQLXML getSQLXML(int p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getSQLXML(p1);
    }

    @Override
    public SQLXML getSQLXML(String p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getSQLXML(p1);
    }

    @Override
    public String getNString(int p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getNString(p1);
    }

    @Override
    public String getNString(String p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getNString(p1);
    }

    @Override
    public Reader getNCharacterStream(int p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getNCharacterStream(p1);
    }

    @Override
    public Reader getNCharacterStream(String p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getNCharacterStream(p1);
    }

    @Override
    public Reader getCharacterStream(int p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getCharacterStream(p1);
    }

    @Override
    public Reader getCharacterStream(String p1) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getCharacterStream(p1);
    }

    @Override
    public void setBlob(String p1, Blob p2) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setBlob(p1, p2);
    }

    @Override
    public void setClob(String p1, Clob p2) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setClob(p1, p2);
    }

    @Override
    public void setAsciiStream(String p1, InputStream p2, long p3) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setAsciiStream(p1, p2, p3);
    }

    @Override
    public void setBinaryStream(String p1, InputStream p2, long p3) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setBinaryStream(p1, p2, p3);
    }

    @Override
    public void setCharacterStream(String p1, Reader p2, long p3) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setCharacterStream(p1, p2, p3);
    }

    @Override
    public void setAsciiStream(String p1, InputStream p2) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setAsciiStream(p1, p2);
    }

    @Override
    public void setBinaryStream(String p1, InputStream p2) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setBinaryStream(p1, p2);
    }

    @Override
    public void setCharacterStream(String p1, Reader p2) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setCharacterStream(p1, p2);
    }

    @Override
    public void setNCharacterStream(String p1, Reader p2) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setNCharacterStream(p1, p2);
    }

    @Override
    public void setClob(String p1, Reader p2) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setClob(p1, p2);
    }

    @Override
    public void setBlob(String p1, InputStream p2) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setBlob(p1, p2);
    }

    @Override
    public void setNClob(String p1, Reader p2) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setNClob(p1, p2);
    }

    @Override
    public <T> T getObject(int p1, Class<T> p2) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getObject(p1, p2);
    }

    @Override
    public <T> T getObject(String p1, Class<T> p2) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getObject(p1, p2);
    }

}
