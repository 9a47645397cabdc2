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
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Wraps a driver ResultSet for a pooled connection handle. Most calls first check that the handle
 * is open and then forward to the driver's result set.
 */
public abstract class PoolResultSet implements ResultSet {

    PConnection connection;

    /**
     * The statement wrapper that created this result set, or null for a result set of the
     * database metadata.
     */
    PoolStatement statement;

    /**
     * The driver's own result set.
     */
    public ResultSet resultSet;

    PoolResultSet(PConnection connection, PoolStatement statement, ResultSet resultSet) {
        this.connection = connection;
        this.statement = statement;
        this.resultSet = resultSet;
    }

    @Override
    public boolean next() throws SQLException {
        connection.checkOpen();
        return resultSet.next();
    }

    @Override
    public void close() throws SQLException {
        // No checkOpen here, so a result set can still be closed after its handle was closed.
        resultSet.close();
    }

    @Override
    public boolean wasNull() throws SQLException {
        connection.checkOpen();
        return resultSet.wasNull();
    }

    @Override
    public String getString(int p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getString(p1);
    }

    @Override
    public boolean getBoolean(int p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getBoolean(p1);
    }

    @Override
    public byte getByte(int p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getByte(p1);
    }

    @Override
    public short getShort(int p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getShort(p1);
    }

    @Override
    public int getInt(int p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getInt(p1);
    }

    @Override
    public long getLong(int p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getLong(p1);
    }

    @Override
    public float getFloat(int p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getFloat(p1);
    }

    @Override
    public double getDouble(int p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getDouble(p1);
    }

    @Override
    public BigDecimal getBigDecimal(int p1, int p2) throws SQLException {
        connection.checkOpen();
        return resultSet.getBigDecimal(p1, p2);
    }

    @Override
    public byte[] getBytes(int p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getBytes(p1);
    }

    @Override
    public Date getDate(int p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getDate(p1);
    }

    @Override
    public Time getTime(int p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getTime(p1);
    }

    @Override
    public Timestamp getTimestamp(int p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getTimestamp(p1);
    }

    @Override
    public InputStream getAsciiStream(int p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getAsciiStream(p1);
    }

    @Override
    public InputStream getUnicodeStream(int p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getUnicodeStream(p1);
    }

    @Override
    public InputStream getBinaryStream(int p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getBinaryStream(p1);
    }

    @Override
    public String getString(String p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getString(p1);
    }

    @Override
    public boolean getBoolean(String p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getBoolean(p1);
    }

    @Override
    public byte getByte(String p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getByte(p1);
    }

    @Override
    public short getShort(String p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getShort(p1);
    }

    @Override
    public int getInt(String p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getInt(p1);
    }

    @Override
    public long getLong(String p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getLong(p1);
    }

    @Override
    public float getFloat(String p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getFloat(p1);
    }

    @Override
    public double getDouble(String p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getDouble(p1);
    }

    @Override
    public BigDecimal getBigDecimal(String p1, int p2) throws SQLException {
        connection.checkOpen();
        return resultSet.getBigDecimal(p1, p2);
    }

    @Override
    public byte[] getBytes(String p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getBytes(p1);
    }

    @Override
    public Date getDate(String p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getDate(p1);
    }

    @Override
    public Time getTime(String p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getTime(p1);
    }

    @Override
    public Timestamp getTimestamp(String p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getTimestamp(p1);
    }

    @Override
    public InputStream getAsciiStream(String p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getAsciiStream(p1);
    }

    @Override
    public InputStream getUnicodeStream(String p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getUnicodeStream(p1);
    }

    @Override
    public InputStream getBinaryStream(String p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getBinaryStream(p1);
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        connection.checkOpen();
        return resultSet.getWarnings();
    }

    @Override
    public void clearWarnings() throws SQLException {
        connection.checkOpen();
        resultSet.clearWarnings();
    }

    @Override
    public String getCursorName() throws SQLException {
        connection.checkOpen();
        return resultSet.getCursorName();
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        connection.checkOpen();
        return PoolDriver.factory.createPoolResultSetMetaData(connection, resultSet.getMetaData());
    }

    @Override
    public Object getObject(int p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getObject(p1);
    }

    @Override
    public Object getObject(String p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getObject(p1);
    }

    @Override
    public int findColumn(String p1) throws SQLException {
        connection.checkOpen();
        return resultSet.findColumn(p1);
    }

    @Override
    public Reader getCharacterStream(int p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getCharacterStream(p1);
    }

    @Override
    public Reader getCharacterStream(String p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getCharacterStream(p1);
    }

    @Override
    public BigDecimal getBigDecimal(int p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getBigDecimal(p1);
    }

    @Override
    public BigDecimal getBigDecimal(String p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getBigDecimal(p1);
    }

    @Override
    public boolean isBeforeFirst() throws SQLException {
        connection.checkOpen();
        return resultSet.isBeforeFirst();
    }

    @Override
    public boolean isAfterLast() throws SQLException {
        connection.checkOpen();
        return resultSet.isAfterLast();
    }

    @Override
    public boolean isFirst() throws SQLException {
        connection.checkOpen();
        return resultSet.isFirst();
    }

    @Override
    public boolean isLast() throws SQLException {
        connection.checkOpen();
        return resultSet.isLast();
    }

    @Override
    public void beforeFirst() throws SQLException {
        connection.checkOpen();
        resultSet.beforeFirst();
    }

    @Override
    public void afterLast() throws SQLException {
        connection.checkOpen();
        resultSet.afterLast();
    }

    @Override
    public boolean first() throws SQLException {
        connection.checkOpen();
        return resultSet.first();
    }

    @Override
    public boolean last() throws SQLException {
        connection.checkOpen();
        return resultSet.last();
    }

    @Override
    public int getRow() throws SQLException {
        connection.checkOpen();
        return resultSet.getRow();
    }

    @Override
    public boolean absolute(int p1) throws SQLException {
        connection.checkOpen();
        return resultSet.absolute(p1);
    }

    @Override
    public boolean relative(int p1) throws SQLException {
        connection.checkOpen();
        return resultSet.relative(p1);
    }

    @Override
    public boolean previous() throws SQLException {
        connection.checkOpen();
        return resultSet.previous();
    }

    @Override
    public void setFetchDirection(int p1) throws SQLException {
        connection.checkOpen();
        resultSet.setFetchDirection(p1);
    }

    @Override
    public int getFetchDirection() throws SQLException {
        connection.checkOpen();
        return resultSet.getFetchDirection();
    }

    @Override
    public void setFetchSize(int p1) throws SQLException {
        connection.checkOpen();
        resultSet.setFetchSize(p1);
    }

    @Override
    public int getFetchSize() throws SQLException {
        connection.checkOpen();
        return resultSet.getFetchSize();
    }

    @Override
    public int getType() throws SQLException {
        connection.checkOpen();
        return resultSet.getType();
    }

    @Override
    public int getConcurrency() throws SQLException {
        connection.checkOpen();
        return resultSet.getConcurrency();
    }

    @Override
    public boolean rowUpdated() throws SQLException {
        connection.checkOpen();
        return resultSet.rowUpdated();
    }

    @Override
    public boolean rowInserted() throws SQLException {
        connection.checkOpen();
        return resultSet.rowInserted();
    }

    @Override
    public boolean rowDeleted() throws SQLException {
        connection.checkOpen();
        return resultSet.rowDeleted();
    }

    @Override
    public void updateNull(int p1) throws SQLException {
        connection.checkOpen();
        resultSet.updateNull(p1);
    }

    @Override
    public void updateBoolean(int p1, boolean p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateBoolean(p1, p2);
    }

    @Override
    public void updateByte(int p1, byte p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateByte(p1, p2);
    }

    @Override
    public void updateShort(int p1, short p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateShort(p1, p2);
    }

    @Override
    public void updateInt(int p1, int p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateInt(p1, p2);
    }

    @Override
    public void updateLong(int p1, long p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateLong(p1, p2);
    }

    @Override
    public void updateFloat(int p1, float p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateFloat(p1, p2);
    }

    @Override
    public void updateDouble(int p1, double p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateDouble(p1, p2);
    }

    @Override
    public void updateBigDecimal(int p1, BigDecimal p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateBigDecimal(p1, p2);
    }

    @Override
    public void updateString(int p1, String p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateString(p1, p2);
    }

    @Override
    public void updateBytes(int p1, byte[] p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateBytes(p1, p2);
    }

    @Override
    public void updateDate(int p1, Date p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateDate(p1, p2);
    }

    @Override
    public void updateTime(int p1, Time p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateTime(p1, p2);
    }

    @Override
    public void updateTimestamp(int p1, Timestamp p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateTimestamp(p1, p2);
    }

    @Override
    public void updateAsciiStream(int p1, InputStream p2, int p3) throws SQLException {
        connection.checkOpen();
        resultSet.updateAsciiStream(p1, p2, p3);
    }

    @Override
    public void updateBinaryStream(int p1, InputStream p2, int p3) throws SQLException {
        connection.checkOpen();
        resultSet.updateBinaryStream(p1, p2, p3);
    }

    @Override
    public void updateCharacterStream(int p1, Reader p2, int p3) throws SQLException {
        connection.checkOpen();
        resultSet.updateCharacterStream(p1, p2, p3);
    }

    @Override
    public void updateObject(int p1, Object p2, int p3) throws SQLException {
        connection.checkOpen();
        resultSet.updateObject(p1, p2, p3);
    }

    @Override
    public void updateObject(int p1, Object p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateObject(p1, p2);
    }

    @Override
    public void updateNull(String p1) throws SQLException {
        connection.checkOpen();
        resultSet.updateNull(p1);
    }

    @Override
    public void updateBoolean(String p1, boolean p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateBoolean(p1, p2);
    }

    @Override
    public void updateByte(String p1, byte p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateByte(p1, p2);
    }

    @Override
    public void updateShort(String p1, short p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateShort(p1, p2);
    }

    @Override
    public void updateInt(String p1, int p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateInt(p1, p2);
    }

    @Override
    public void updateLong(String p1, long p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateLong(p1, p2);
    }

    @Override
    public void updateFloat(String p1, float p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateFloat(p1, p2);
    }

    @Override
    public void updateDouble(String p1, double p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateDouble(p1, p2);
    }

    @Override
    public void updateBigDecimal(String p1, BigDecimal p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateBigDecimal(p1, p2);
    }

    @Override
    public void updateString(String p1, String p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateString(p1, p2);
    }

    @Override
    public void updateBytes(String p1, byte[] p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateBytes(p1, p2);
    }

    @Override
    public void updateDate(String p1, Date p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateDate(p1, p2);
    }

    @Override
    public void updateTime(String p1, Time p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateTime(p1, p2);
    }

    @Override
    public void updateTimestamp(String p1, Timestamp p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateTimestamp(p1, p2);
    }

    @Override
    public void updateAsciiStream(String p1, InputStream p2, int p3) throws SQLException {
        connection.checkOpen();
        resultSet.updateAsciiStream(p1, p2, p3);
    }

    @Override
    public void updateBinaryStream(String p1, InputStream p2, int p3) throws SQLException {
        connection.checkOpen();
        resultSet.updateBinaryStream(p1, p2, p3);
    }

    @Override
    public void updateCharacterStream(String p1, Reader p2, int p3) throws SQLException {
        connection.checkOpen();
        resultSet.updateCharacterStream(p1, p2, p3);
    }

    @Override
    public void updateObject(String p1, Object p2, int p3) throws SQLException {
        connection.checkOpen();
        resultSet.updateObject(p1, p2, p3);
    }

    @Override
    public void updateObject(String p1, Object p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateObject(p1, p2);
    }

    @Override
    public void insertRow() throws SQLException {
        connection.checkOpen();
        resultSet.insertRow();
    }

    @Override
    public void updateRow() throws SQLException {
        connection.checkOpen();
        resultSet.updateRow();
    }

    @Override
    public void deleteRow() throws SQLException {
        connection.checkOpen();
        resultSet.deleteRow();
    }

    @Override
    public void refreshRow() throws SQLException {
        connection.checkOpen();
        resultSet.refreshRow();
    }

    @Override
    public void cancelRowUpdates() throws SQLException {
        connection.checkOpen();
        resultSet.cancelRowUpdates();
    }

    @Override
    public void moveToInsertRow() throws SQLException {
        connection.checkOpen();
        resultSet.moveToInsertRow();
    }

    @Override
    public void moveToCurrentRow() throws SQLException {
        connection.checkOpen();
        resultSet.moveToCurrentRow();
    }

    @Override
    public Statement getStatement() throws SQLException {
        // Returns the statement wrapper, not the driver statement.
        return statement;
    }

    @Override
    public Object getObject(int p1, Map<String, Class<?>> p2) throws SQLException {
        connection.checkOpen();
        return resultSet.getObject(p1, p2);
    }

    @Override
    public Ref getRef(int p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getRef(p1);
    }

    @Override
    public Blob getBlob(int p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getBlob(p1);
    }

    @Override
    public Clob getClob(int p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getClob(p1);
    }

    @Override
    public Array getArray(int p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getArray(p1);
    }

    @Override
    public Object getObject(String p1, Map<String, Class<?>> p2) throws SQLException {
        connection.checkOpen();
        return resultSet.getObject(p1, p2);
    }

    @Override
    public Ref getRef(String p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getRef(p1);
    }

    @Override
    public Blob getBlob(String p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getBlob(p1);
    }

    @Override
    public Clob getClob(String p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getClob(p1);
    }

    @Override
    public Array getArray(String p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getArray(p1);
    }

    @Override
    public Date getDate(int p1, Calendar p2) throws SQLException {
        connection.checkOpen();
        return resultSet.getDate(p1, p2);
    }

    @Override
    public Date getDate(String p1, Calendar p2) throws SQLException {
        connection.checkOpen();
        return resultSet.getDate(p1, p2);
    }

    @Override
    public Time getTime(int p1, Calendar p2) throws SQLException {
        connection.checkOpen();
        return resultSet.getTime(p1, p2);
    }

    @Override
    public Time getTime(String p1, Calendar p2) throws SQLException {
        connection.checkOpen();
        return resultSet.getTime(p1, p2);
    }

    @Override
    public Timestamp getTimestamp(int p1, Calendar p2) throws SQLException {
        connection.checkOpen();
        return resultSet.getTimestamp(p1, p2);
    }

    @Override
    public Timestamp getTimestamp(String p1, Calendar p2) throws SQLException {
        connection.checkOpen();
        return resultSet.getTimestamp(p1, p2);
    }

    @Override
    public URL getURL(int p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getURL(p1);
    }

    @Override
    public URL getURL(String p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getURL(p1);
    }

    @Override
    public void updateRef(int p1, Ref p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateRef(p1, p2);
    }

    @Override
    public void updateRef(String p1, Ref p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateRef(p1, p2);
    }

    @Override
    public void updateBlob(int p1, Blob p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateBlob(p1, p2);
    }

    @Override
    public void updateBlob(String p1, Blob p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateBlob(p1, p2);
    }

    @Override
    public void updateClob(int p1, Clob p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateClob(p1, p2);
    }

    @Override
    public void updateClob(String p1, Clob p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateClob(p1, p2);
    }

    @Override
    public void updateArray(int p1, Array p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateArray(p1, p2);
    }

    @Override
    public void updateArray(String p1, Array p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateArray(p1, p2);
    }

    @Override
    public RowId getRowId(int p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getRowId(p1);
    }

    @Override
    public RowId getRowId(String p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getRowId(p1);
    }

    @Override
    public void updateRowId(int p1, RowId p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateRowId(p1, p2);
    }

    @Override
    public void updateRowId(String p1, RowId p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateRowId(p1, p2);
    }

    @Override
    public int getHoldability() throws SQLException {
        connection.checkOpen();
        return resultSet.getHoldability();
    }

    @Override
    public boolean isClosed() throws SQLException {
        return resultSet.isClosed();
    }

    @Override
    public void updateNString(int p1, String p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateNString(p1, p2);
    }

    @Override
    public void updateNString(String p1, String p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateNString(p1, p2);
    }

    @Override
    public void updateNClob(int p1, NClob p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateNClob(p1, p2);
    }

    @Override
    public void updateNClob(String p1, NClob p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateNClob(p1, p2);
    }

    @Override
    public NClob getNClob(int p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getNClob(p1);
    }

    @Override
    public NClob getNClob(String p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getNClob(p1);
    }

    @Override
    public SQLXML getSQLXML(int p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getSQLXML(p1);
    }

    @Override
    public SQLXML getSQLXML(String p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getSQLXML(p1);
    }

    @Override
    public void updateSQLXML(int p1, SQLXML p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateSQLXML(p1, p2);
    }

    @Override
    public void updateSQLXML(String p1, SQLXML p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateSQLXML(p1, p2);
    }

    @Override
    public String getNString(int p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getNString(p1);
    }

    @Override
    public String getNString(String p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getNString(p1);
    }

    @Override
    public Reader getNCharacterStream(int p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getNCharacterStream(p1);
    }

    @Override
    public Reader getNCharacterStream(String p1) throws SQLException {
        connection.checkOpen();
        return resultSet.getNCharacterStream(p1);
    }

    @Override
    public void updateNCharacterStream(int p1, Reader p2, long p3) throws SQLException {
        connection.checkOpen();
        resultSet.updateNCharacterStream(p1, p2, p3);
    }

    @Override
    public void updateNCharacterStream(String p1, Reader p2, long p3) throws SQLException {
        connection.checkOpen();
        resultSet.updateNCharacterStream(p1, p2, p3);
    }

    @Override
    public void updateAsciiStream(int p1, InputStream p2, long p3) throws SQLException {
        connection.checkOpen();
        resultSet.updateAsciiStream(p1, p2, p3);
    }

    @Override
    public void updateBinaryStream(int p1, InputStream p2, long p3) throws SQLException {
        connection.checkOpen();
        resultSet.updateBinaryStream(p1, p2, p3);
    }

    @Override
    public void updateCharacterStream(int p1, Reader p2, long p3) throws SQLException {
        connection.checkOpen();
        resultSet.updateCharacterStream(p1, p2, p3);
    }

    @Override
    public void updateAsciiStream(String p1, InputStream p2, long p3) throws SQLException {
        connection.checkOpen();
        resultSet.updateAsciiStream(p1, p2, p3);
    }

    @Override
    public void updateBinaryStream(String p1, InputStream p2, long p3) throws SQLException {
        connection.checkOpen();
        resultSet.updateBinaryStream(p1, p2, p3);
    }

    @Override
    public void updateCharacterStream(String p1, Reader p2, long p3) throws SQLException {
        connection.checkOpen();
        resultSet.updateCharacterStream(p1, p2, p3);
    }

    @Override
    public void updateBlob(int p1, InputStream p2, long p3) throws SQLException {
        connection.checkOpen();
        resultSet.updateBlob(p1, p2, p3);
    }

    @Override
    public void updateBlob(String p1, InputStream p2, long p3) throws SQLException {
        connection.checkOpen();
        resultSet.updateBlob(p1, p2, p3);
    }

    @Override
    public void updateClob(int p1, Reader p2, long p3) throws SQLException {
        connection.checkOpen();
        resultSet.updateClob(p1, p2, p3);
    }

    @Override
    public void updateClob(String p1, Reader p2, long p3) throws SQLException {
        connection.checkOpen();
        resultSet.updateClob(p1, p2, p3);
    }

    @Override
    public void updateNClob(int p1, Reader p2, long p3) throws SQLException {
        connection.checkOpen();
        resultSet.updateNClob(p1, p2, p3);
    }

    @Override
    public void updateNClob(String p1, Reader p2, long p3) throws SQLException {
        connection.checkOpen();
        resultSet.updateNClob(p1, p2, p3);
    }

    @Override
    public void updateNCharacterStream(int p1, Reader p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateNCharacterStream(p1, p2);
    }

    @Override
    public void updateNCharacterStream(String p1, Reader p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateNCharacterStream(p1, p2);
    }

    @Override
    public void updateAsciiStream(int p1, InputStream p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateAsciiStream(p1, p2);
    }

    @Override
    public void updateBinaryStream(int p1, InputStream p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateBinaryStream(p1, p2);
    }

    @Override
    public void updateCharacterStream(int p1, Reader p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateCharacterStream(p1, p2);
    }

    @Override
    public void updateAsciiStream(String p1, InputStream p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateAsciiStream(p1, p2);
    }

    @Override
    public void updateBinaryStream(String p1, InputStream p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateBinaryStream(p1, p2);
    }

    @Override
    public void updateCharacterStream(String p1, Reader p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateCharacterStream(p1, p2);
    }

    @Override
    public void updateBlob(int p1, InputStream p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateBlob(p1, p2);
    }

    @Override
    public void updateBlob(String p1, InputStream p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateBlob(p1, p2);
    }

    @Override
    public void updateClob(int p1, Reader p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateClob(p1, p2);
    }

    @Override
    public void updateClob(String p1, Reader p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateClob(p1, p2);
    }

    @Override
    public void updateNClob(int p1, Reader p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateNClob(p1, p2);
    }

    @Override
    public void updateNClob(String p1, Reader p2) throws SQLException {
        connection.checkOpen();
        resultSet.updateNClob(p1, p2);
    }

    @Override
    public <T> T getObject(int p1, Class<T> p2) throws SQLException {
        connection.checkOpen();
        return resultSet.getObject(p1, p2);
    }

    @Override
    public <T> T getObject(String p1, Class<T> p2) throws SQLException {
        connection.checkOpen();
        return resultSet.getObject(p1, p2);
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // The wrapper itself answers for the interfaces it implements; any other interface is
        // asked of the driver's result set.
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        connection.checkOpen();
        return resultSet.unwrap(iface);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        connection.checkOpen();
        return iface.isInstance(this) || resultSet.isWrapperFor(iface);
    }

}
