/*
 * Forwards the ResultSet calls made on a pooled connection handle to the driver's result set held
 * in resultSet, so the driver does all reading, cursor movement and row updating. Nearly every
 * method first calls checkOpen on the shared connection handle and only then delegates. close,
 * isClosed and getStatement skip that call, and unwrap makes it only after checking whether the
 * wrapper itself fits. getMetaData is the one method that passes its result through the factory in
 * PoolDriver; streams, LOBs and other objects come back as the driver's own. The class is abstract
 * with a package-private constructor, so instances come from subclasses in this package.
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

    /**
     * Pooled connection handle this result set belongs to. The forwarding methods call checkOpen
     * on it before touching the driver result set, so it must be non-null for them to run. close,
     * isClosed and getStatement never use it.
     */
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

    /**
     * Package-private, and the class is abstract, so only subclasses in this package can build an
     * instance. The three references are stored as given, with no null checks. A null connection
     * would make the first guarded call throw NullPointerException. A null resultSet would do the
     * same on the first forwarded call, including close.
     */
    PoolResultSet(PConnection connection, PoolStatement statement, ResultSet resultSet) {
        this.connection = connection;
        this.statement = statement;
        this.resultSet = resultSet;
    }

    /**
     * The wrapper keeps no row state of its own. Cursor position, wasNull and every column read
     * below therefore reflect the driver result set's current row, whichever path moved it,
     * including direct use of the public resultSet field.
     */
    @Override
    public boolean next() throws SQLException {
        connection.checkOpen();
        return resultSet.next();
    }

    /**
     * Closing goes straight to the driver result set. The wrapper has no closed flag of its own,
     * so a later isClosed reports whatever the driver object reports.
     */
    @Override
    public void close() throws SQLException {
        // No checkOpen here, so a result set can still be closed after its handle was closed.
        resultSet.close();
    }

    /**
     * Reports on the last column the driver read. It gives a useful answer only right after a
     * getter on this result set, with no other read in between, because both calls reach the same
     * driver object.
     */
    @Override
    public boolean wasNull() throws SQLException {
        connection.checkOpen();
        return resultSet.wasNull();
    }

    /**
     * Column indexes are 1-based, as JDBC defines, and are passed through unchanged. An index out
     * of range is reported by the driver's SQLException, not by a check in the wrapper.
     */
    @Override
    public String getString(int columnIndex) throws SQLException {
        connection.checkOpen();
        return resultSet.getString(columnIndex);
    }

    /**
     * As with the other primitive getters, an SQL NULL arrives as false here. A caller must follow
     * up with wasNull to tell a stored false from a missing value.
     */
    @Override
    public boolean getBoolean(int columnIndex) throws SQLException {
        connection.checkOpen();
        return resultSet.getBoolean(columnIndex);
    }

    @Override
    public byte getByte(int columnIndex) throws SQLException {
        connection.checkOpen();
        return resultSet.getByte(columnIndex);
    }

    @Override
    public short getShort(int columnIndex) throws SQLException {
        connection.checkOpen();
        return resultSet.getShort(columnIndex);
    }

    /**
     * An SQL NULL yields 0 from the driver, the same as a stored zero. For example, a NULL column
     * and a column holding 0 both return 0, and only wasNull tells them apart.
     */
    @Override
    public int getInt(int columnIndex) throws SQLException {
        connection.checkOpen();
        return resultSet.getInt(columnIndex);
    }

    @Override
    public long getLong(int columnIndex) throws SQLException {
        connection.checkOpen();
        return resultSet.getLong(columnIndex);
    }

    @Override
    public float getFloat(int columnIndex) throws SQLException {
        connection.checkOpen();
        return resultSet.getFloat(columnIndex);
    }

    @Override
    public double getDouble(int columnIndex) throws SQLException {
        connection.checkOpen();
        return resultSet.getDouble(columnIndex);
    }

    /**
     * This scale overload is deprecated in the ResultSet interface but is still forwarded as is.
     * Any rounding to the requested scale is done by the driver.
     */
    @Override
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        connection.checkOpen();
        return resultSet.getBigDecimal(columnIndex, scale);
    }

    @Override
    public byte[] getBytes(int columnIndex) throws SQLException {
        connection.checkOpen();
        return resultSet.getBytes(columnIndex);
    }

    /**
     * Date, time and timestamp values come back as the driver built them, in the driver's default
     * time zone handling. The overloads further down that take a Calendar let a caller choose the
     * zone instead.
     */
    @Override
    public Date getDate(int columnIndex) throws SQLException {
        connection.checkOpen();
        return resultSet.getDate(columnIndex);
    }

    @Override
    public Time getTime(int columnIndex) throws SQLException {
        connection.checkOpen();
        return resultSet.getTime(columnIndex);
    }

    @Override
    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        connection.checkOpen();
        return resultSet.getTimestamp(columnIndex);
    }

    /**
     * The returned stream is the driver's own object, not wrapped. Reading from it therefore never
     * passes through checkOpen; the guard covers only the moment the stream is obtained.
     */
    @Override
    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        connection.checkOpen();
        return resultSet.getAsciiStream(columnIndex);
    }

    /**
     * Deprecated in the ResultSet interface, yet forwarded like the other stream getters. Whether
     * the driver supports it is left entirely to the driver.
     */
    @Override
    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        connection.checkOpen();
        return resultSet.getUnicodeStream(columnIndex);
    }

    /**
     * Like the other stream getters, the stream belongs to the driver's current row. Per JDBC it
     * should be read before the next getter call or cursor move on this result set.
     */
    @Override
    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        connection.checkOpen();
        return resultSet.getBinaryStream(columnIndex);
    }

    /**
     * Label-based getters leave the lookup to the driver. This includes its case rules and which
     * column is chosen when two columns share a label; the wrapper keeps no label-to-index cache.
     */
    @Override
    public String getString(String columnLabel) throws SQLException {
        connection.checkOpen();
        return resultSet.getString(columnLabel);
    }

    @Override
    public boolean getBoolean(String columnLabel) throws SQLException {
        connection.checkOpen();
        return resultSet.getBoolean(columnLabel);
    }

    @Override
    public byte getByte(String columnLabel) throws SQLException {
        connection.checkOpen();
        return resultSet.getByte(columnLabel);
    }

    @Override
    public short getShort(String columnLabel) throws SQLException {
        connection.checkOpen();
        return resultSet.getShort(columnLabel);
    }

    /**
     * Same forwarding as the index variant. The label is resolved by the driver on every call, so
     * repeated reads by label cost a lookup each time unless the driver caches it.
     */
    @Override
    public int getInt(String columnLabel) throws SQLException {
        connection.checkOpen();
        return resultSet.getInt(columnLabel);
    }

    @Override
    public long getLong(String columnLabel) throws SQLException {
        connection.checkOpen();
        return resultSet.getLong(columnLabel);
    }

    @Override
    public float getFloat(String columnLabel) throws SQLException {
        connection.checkOpen();
        return resultSet.getFloat(columnLabel);
    }

    @Override
    public double getDouble(String columnLabel) throws SQLException {
        connection.checkOpen();
        return resultSet.getDouble(columnLabel);
    }

    @Override
    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
        connection.checkOpen();
        return resultSet.getBigDecimal(columnLabel, scale);
    }

    @Override
    public byte[] getBytes(String columnLabel) throws SQLException {
        connection.checkOpen();
        return resultSet.getBytes(columnLabel);
    }

    @Override
    public Date getDate(String columnLabel) throws SQLException {
        connection.checkOpen();
        return resultSet.getDate(columnLabel);
    }

    @Override
    public Time getTime(String columnLabel) throws SQLException {
        connection.checkOpen();
        return resultSet.getTime(columnLabel);
    }

    @Override
    public Timestamp getTimestamp(String columnLabel) throws SQLException {
        connection.checkOpen();
        return resultSet.getTimestamp(columnLabel);
    }

    /**
     * Same as the index variant: the stream is the driver's object and is not tracked or closed by
     * the wrapper.
     */
    @Override
    public InputStream getAsciiStream(String columnLabel) throws SQLException {
        connection.checkOpen();
        return resultSet.getAsciiStream(columnLabel);
    }

    @Override
    public InputStream getUnicodeStream(String columnLabel) throws SQLException {
        connection.checkOpen();
        return resultSet.getUnicodeStream(columnLabel);
    }

    @Override
    public InputStream getBinaryStream(String columnLabel) throws SQLException {
        connection.checkOpen();
        return resultSet.getBinaryStream(columnLabel);
    }

    /**
     * Warnings are those of the driver result set alone. The wrapper adds none and does not merge
     * in warnings from the statement or connection wrappers.
     */
    @Override
    public SQLWarning getWarnings() throws SQLException {
        connection.checkOpen();
        return resultSet.getWarnings();
    }

    /**
     * Clears only the driver result set's warning chain. Warnings on the driver statement or
     * connection are left untouched.
     */
    @Override
    public void clearWarnings() throws SQLException {
        connection.checkOpen();
        resultSet.clearWarnings();
    }

    /**
     * The cursor name is the driver's. Positioned updates that use it run against the driver's
     * cursor, not through any state in this wrapper.
     */
    @Override
    public String getCursorName() throws SQLException {
        connection.checkOpen();
        return resultSet.getCursorName();
    }

    /**
     * Unlike the other getters, this one does not return the driver object. The driver's metadata
     * is handed, together with the connection handle, to the factory in PoolDriver, and the caller
     * receives what that factory builds. Nothing is cached here, so every call goes to the factory
     * again.
     */
    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        connection.checkOpen();
        return PoolDriver.factory.createPoolResultSetMetaData(connection, resultSet.getMetaData());
    }

    /**
     * Objects are returned as the driver produced them. Blob, Clob, Array and similar values are
     * not wrapped, so they stay tied to the driver rather than to this handle.
     */
    @Override
    public Object getObject(int columnIndex) throws SQLException {
        connection.checkOpen();
        return resultSet.getObject(columnIndex);
    }

    @Override
    public Object getObject(String columnLabel) throws SQLException {
        connection.checkOpen();
        return resultSet.getObject(columnLabel);
    }

    /**
     * Gives the driver's 1-based index for the label. That index can then be used with any of the
     * index-based methods here, since both kinds forward to the same driver object.
     */
    @Override
    public int findColumn(String columnLabel) throws SQLException {
        connection.checkOpen();
        return resultSet.findColumn(columnLabel);
    }

    /**
     * The Reader is the driver's own. Closing or draining it happens outside this wrapper and
     * outside checkOpen.
     */
    @Override
    public Reader getCharacterStream(int columnIndex) throws SQLException {
        connection.checkOpen();
        return resultSet.getCharacterStream(columnIndex);
    }

    @Override
    public Reader getCharacterStream(String columnLabel) throws SQLException {
        connection.checkOpen();
        return resultSet.getCharacterStream(columnLabel);
    }

    /**
     * This is the non-deprecated form. The scale of the returned BigDecimal is whatever the driver
     * derives from the column, not a value set here.
     */
    @Override
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        connection.checkOpen();
        return resultSet.getBigDecimal(columnIndex);
    }

    @Override
    public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
        connection.checkOpen();
        return resultSet.getBigDecimal(columnLabel);
    }

    /**
     * The cursor-state queries and the scrolling methods below add no check of the result set
     * type. On a forward-only driver result set, it is the driver's SQLException for an
     * unsupported move that reaches the caller.
     */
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

    /**
     * Per JDBC, asking isLast may make the driver fetch ahead to learn whether another row exists.
     * The wrapper adds no cost of its own to that.
     */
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

    /**
     * first and last return false when the result set has no rows. The boolean comes straight from
     * the driver and is not recomputed here.
     */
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

    /**
     * The row number comes from the driver. Per JDBC it is 0 when there is no current row, for
     * example before the first row or after the last.
     */
    @Override
    public int getRow() throws SQLException {
        connection.checkOpen();
        return resultSet.getRow();
    }

    /**
     * The row number goes to the driver unchanged, so JDBC's rules for negative values apply. For
     * example, absolute(-1) moves to the last row, absolute(1) matches first(), and absolute(0)
     * puts the cursor before the first row.
     */
    @Override
    public boolean absolute(int row) throws SQLException {
        connection.checkOpen();
        return resultSet.absolute(row);
    }

    /**
     * The count is not checked here. Per JDBC, relative(0) is valid and leaves the cursor where it
     * is, while a count past either end leaves the cursor before the first or after the last row.
     */
    @Override
    public boolean relative(int rows) throws SQLException {
        connection.checkOpen();
        return resultSet.relative(rows);
    }

    @Override
    public boolean previous() throws SQLException {
        connection.checkOpen();
        return resultSet.previous();
    }

    /**
     * Fetch direction and fetch size are hints kept only in the driver result set. The wrapper
     * holds no copy, so the matching getters read them back from the driver.
     */
    @Override
    public void setFetchDirection(int direction) throws SQLException {
        connection.checkOpen();
        resultSet.setFetchDirection(direction);
    }

    @Override
    public int getFetchDirection() throws SQLException {
        connection.checkOpen();
        return resultSet.getFetchDirection();
    }

    /**
     * A fetch size of 0 tells the driver to pick its own value, as JDBC defines. Other values are
     * passed on unchecked, and a negative size is rejected by the driver.
     */
    @Override
    public void setFetchSize(int rows) throws SQLException {
        connection.checkOpen();
        resultSet.setFetchSize(rows);
    }

    @Override
    public int getFetchSize() throws SQLException {
        connection.checkOpen();
        return resultSet.getFetchSize();
    }

    /**
     * Type and concurrency are fixed when the driver statement creates the result set. They decide
     * which of the scrolling and update methods in this class the driver will accept.
     */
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

    /**
     * rowUpdated, rowInserted and rowDeleted report only what the driver can detect for its
     * current row. The wrapper does not record which update calls it forwarded.
     */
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

    /**
     * Update methods change only the driver's current row or its insert-row buffer. Per JDBC,
     * nothing reaches the database until updateRow or insertRow is forwarded below, and each of
     * those is also guarded by checkOpen.
     */
    @Override
    public void updateNull(int columnIndex) throws SQLException {
        connection.checkOpen();
        resultSet.updateNull(columnIndex);
    }

    /**
     * Each column update needs an open handle at the time of the call. If the handle is closed
     * between updateXXX and updateRow, the later updateRow is the call that is refused.
     */
    @Override
    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        connection.checkOpen();
        resultSet.updateBoolean(columnIndex, x);
    }

    @Override
    public void updateByte(int columnIndex, byte x) throws SQLException {
        connection.checkOpen();
        resultSet.updateByte(columnIndex, x);
    }

    @Override
    public void updateShort(int columnIndex, short x) throws SQLException {
        connection.checkOpen();
        resultSet.updateShort(columnIndex, x);
    }

    @Override
    public void updateInt(int columnIndex, int x) throws SQLException {
        connection.checkOpen();
        resultSet.updateInt(columnIndex, x);
    }

    @Override
    public void updateLong(int columnIndex, long x) throws SQLException {
        connection.checkOpen();
        resultSet.updateLong(columnIndex, x);
    }

    @Override
    public void updateFloat(int columnIndex, float x) throws SQLException {
        connection.checkOpen();
        resultSet.updateFloat(columnIndex, x);
    }

    @Override
    public void updateDouble(int columnIndex, double x) throws SQLException {
        connection.checkOpen();
        resultSet.updateDouble(columnIndex, x);
    }

    /**
     * A null BigDecimal is passed to the driver as is. Per JDBC, storing SQL NULL this way has the
     * same effect as updateNull.
     */
    @Override
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        connection.checkOpen();
        resultSet.updateBigDecimal(columnIndex, x);
    }

    @Override
    public void updateString(int columnIndex, String x) throws SQLException {
        connection.checkOpen();
        resultSet.updateString(columnIndex, x);
    }

    @Override
    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        connection.checkOpen();
        resultSet.updateBytes(columnIndex, x);
    }

    @Override
    public void updateDate(int columnIndex, Date x) throws SQLException {
        connection.checkOpen();
        resultSet.updateDate(columnIndex, x);
    }

    @Override
    public void updateTime(int columnIndex, Time x) throws SQLException {
        connection.checkOpen();
        resultSet.updateTime(columnIndex, x);
    }

    @Override
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        connection.checkOpen();
        resultSet.updateTimestamp(columnIndex, x);
    }

    /**
     * The int-length stream variants here and the long-length variants further down are separate
     * ResultSet methods. Each one is forwarded to the driver overload with the same signature, so
     * the length is neither narrowed nor widened here.
     */
    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
        connection.checkOpen();
        resultSet.updateAsciiStream(columnIndex, x, length);
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
        connection.checkOpen();
        resultSet.updateBinaryStream(columnIndex, x, length);
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
        connection.checkOpen();
        resultSet.updateCharacterStream(columnIndex, x, length);
    }

    /**
     * scaleOrLength is passed through uninterpreted. Per JDBC it means digits after the decimal
     * point for a BigDecimal and the data length for an InputStream or Reader, and the driver
     * applies that meaning.
     */
    @Override
    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
        connection.checkOpen();
        resultSet.updateObject(columnIndex, x, scaleOrLength);
    }

    @Override
    public void updateObject(int columnIndex, Object x) throws SQLException {
        connection.checkOpen();
        resultSet.updateObject(columnIndex, x);
    }

    /**
     * Label-based updates resolve the column in the driver on each call, exactly as the
     * label-based getters do.
     */
    @Override
    public void updateNull(String columnLabel) throws SQLException {
        connection.checkOpen();
        resultSet.updateNull(columnLabel);
    }

    @Override
    public void updateBoolean(String columnLabel, boolean x) throws SQLException {
        connection.checkOpen();
        resultSet.updateBoolean(columnLabel, x);
    }

    @Override
    public void updateByte(String columnLabel, byte x) throws SQLException {
        connection.checkOpen();
        resultSet.updateByte(columnLabel, x);
    }

    @Override
    public void updateShort(String columnLabel, short x) throws SQLException {
        connection.checkOpen();
        resultSet.updateShort(columnLabel, x);
    }

    @Override
    public void updateInt(String columnLabel, int x) throws SQLException {
        connection.checkOpen();
        resultSet.updateInt(columnLabel, x);
    }

    @Override
    public void updateLong(String columnLabel, long x) throws SQLException {
        connection.checkOpen();
        resultSet.updateLong(columnLabel, x);
    }

    @Override
    public void updateFloat(String columnLabel, float x) throws SQLException {
        connection.checkOpen();
        resultSet.updateFloat(columnLabel, x);
    }

    @Override
    public void updateDouble(String columnLabel, double x) throws SQLException {
        connection.checkOpen();
        resultSet.updateDouble(columnLabel, x);
    }

    @Override
    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
        connection.checkOpen();
        resultSet.updateBigDecimal(columnLabel, x);
    }

    /**
     * A null string is forwarded unchanged. The driver decides whether it stores SQL NULL, in the
     * same way as updateNull.
     */
    @Override
    public void updateString(String columnLabel, String x) throws SQLException {
        connection.checkOpen();
        resultSet.updateString(columnLabel, x);
    }

    @Override
    public void updateBytes(String columnLabel, byte[] x) throws SQLException {
        connection.checkOpen();
        resultSet.updateBytes(columnLabel, x);
    }

    @Override
    public void updateDate(String columnLabel, Date x) throws SQLException {
        connection.checkOpen();
        resultSet.updateDate(columnLabel, x);
    }

    @Override
    public void updateTime(String columnLabel, Time x) throws SQLException {
        connection.checkOpen();
        resultSet.updateTime(columnLabel, x);
    }

    @Override
    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
        connection.checkOpen();
        resultSet.updateTimestamp(columnLabel, x);
    }

    /**
     * The stream is handed to the driver, which reads it; the wrapper never reads or closes it.
     * The length says how many bytes the driver should take from the stream.
     */
    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
        connection.checkOpen();
        resultSet.updateAsciiStream(columnLabel, x, length);
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
        connection.checkOpen();
        resultSet.updateBinaryStream(columnLabel, x, length);
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException {
        connection.checkOpen();
        resultSet.updateCharacterStream(columnLabel, reader, length);
    }

    @Override
    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
        connection.checkOpen();
        resultSet.updateObject(columnLabel, x, scaleOrLength);
    }

    @Override
    public void updateObject(String columnLabel, Object x) throws SQLException {
        connection.checkOpen();
        resultSet.updateObject(columnLabel, x);
    }

    /**
     * Must follow moveToInsertRow and the update calls that fill the insert row. The wrapper does
     * not track that order, so a call out of sequence fails in the driver.
     */
    @Override
    public void insertRow() throws SQLException {
        connection.checkOpen();
        resultSet.insertRow();
    }

    /**
     * Writes the pending column updates of the current row through the driver. Calling it while
     * the driver cursor is on the insert row is the driver's error to raise.
     */
    @Override
    public void updateRow() throws SQLException {
        connection.checkOpen();
        resultSet.updateRow();
    }

    /**
     * After a delete, the row may still appear or vanish depending on the driver. rowDeleted,
     * forwarded above, is the only way to learn which happened.
     */
    @Override
    public void deleteRow() throws SQLException {
        connection.checkOpen();
        resultSet.deleteRow();
    }

    /**
     * Reloads the current row from the database through the driver. Per JDBC this drops updates
     * not yet sent with updateRow.
     */
    @Override
    public void refreshRow() throws SQLException {
        connection.checkOpen();
        resultSet.refreshRow();
    }

    /**
     * Discards the update buffer in the driver. It only has an effect when called before updateRow
     * for the same row.
     */
    @Override
    public void cancelRowUpdates() throws SQLException {
        connection.checkOpen();
        resultSet.cancelRowUpdates();
    }

    /**
     * The driver remembers the row the cursor was on, so moveToCurrentRow can return to it. Both
     * positions live in the driver, not in this wrapper.
     */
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

    /**
     * There is no checkOpen call here, so this still answers after the handle is closed. The field
     * is returned as stored, so a result set built without a statement wrapper gives null.
     */
    @Override
    public Statement getStatement() throws SQLException {
        // Returns the statement wrapper, not the driver statement.
        return statement;
    }

    /**
     * The type map is handed to the driver as given. Mapping user-defined SQL types to the classes
     * in it is done entirely by the driver.
     */
    @Override
    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
        connection.checkOpen();
        return resultSet.getObject(columnIndex, map);
    }

    @Override
    public Ref getRef(int columnIndex) throws SQLException {
        connection.checkOpen();
        return resultSet.getRef(columnIndex);
    }

    /**
     * The Blob is the driver's own. Reading or freeing it later bypasses the wrapper and
     * checkOpen, just like the streams above.
     */
    @Override
    public Blob getBlob(int columnIndex) throws SQLException {
        connection.checkOpen();
        return resultSet.getBlob(columnIndex);
    }

    /**
     * Same as getBlob: the Clob is returned unwrapped, so it stays tied to the driver connection,
     * not the pooled handle.
     */
    @Override
    public Clob getClob(int columnIndex) throws SQLException {
        connection.checkOpen();
        return resultSet.getClob(columnIndex);
    }

    @Override
    public Array getArray(int columnIndex) throws SQLException {
        connection.checkOpen();
        return resultSet.getArray(columnIndex);
    }

    @Override
    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
        connection.checkOpen();
        return resultSet.getObject(columnLabel, map);
    }

    @Override
    public Ref getRef(String columnLabel) throws SQLException {
        connection.checkOpen();
        return resultSet.getRef(columnLabel);
    }

    @Override
    public Blob getBlob(String columnLabel) throws SQLException {
        connection.checkOpen();
        return resultSet.getBlob(columnLabel);
    }

    @Override
    public Clob getClob(String columnLabel) throws SQLException {
        connection.checkOpen();
        return resultSet.getClob(columnLabel);
    }

    @Override
    public Array getArray(String columnLabel) throws SQLException {
        connection.checkOpen();
        return resultSet.getArray(columnLabel);
    }

    /**
     * The Calendar only tells the driver which time zone to use when it builds the value. It is
     * forwarded unchanged, and the conversion happens in the driver.
     */
    @Override
    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        connection.checkOpen();
        return resultSet.getDate(columnIndex, cal);
    }

    @Override
    public Date getDate(String columnLabel, Calendar cal) throws SQLException {
        connection.checkOpen();
        return resultSet.getDate(columnLabel, cal);
    }

    @Override
    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        connection.checkOpen();
        return resultSet.getTime(columnIndex, cal);
    }

    @Override
    public Time getTime(String columnLabel, Calendar cal) throws SQLException {
        connection.checkOpen();
        return resultSet.getTime(columnLabel, cal);
    }

    @Override
    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        connection.checkOpen();
        return resultSet.getTimestamp(columnIndex, cal);
    }

    @Override
    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
        connection.checkOpen();
        return resultSet.getTimestamp(columnLabel, cal);
    }

    /**
     * URL parsing is done by the driver. A value it cannot turn into a URL raises the driver's
     * SQLException, unchanged.
     */
    @Override
    public URL getURL(int columnIndex) throws SQLException {
        connection.checkOpen();
        return resultSet.getURL(columnIndex);
    }

    @Override
    public URL getURL(String columnLabel) throws SQLException {
        connection.checkOpen();
        return resultSet.getURL(columnLabel);
    }

    /**
     * Ref, Blob, Clob and Array updates take objects that are handed to the driver without
     * unwrapping. A caller must pass objects the driver itself accepts.
     */
    @Override
    public void updateRef(int columnIndex, Ref x) throws SQLException {
        connection.checkOpen();
        resultSet.updateRef(columnIndex, x);
    }

    @Override
    public void updateRef(String columnLabel, Ref x) throws SQLException {
        connection.checkOpen();
        resultSet.updateRef(columnLabel, x);
    }

    @Override
    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        connection.checkOpen();
        resultSet.updateBlob(columnIndex, x);
    }

    @Override
    public void updateBlob(String columnLabel, Blob x) throws SQLException {
        connection.checkOpen();
        resultSet.updateBlob(columnLabel, x);
    }

    @Override
    public void updateClob(int columnIndex, Clob x) throws SQLException {
        connection.checkOpen();
        resultSet.updateClob(columnIndex, x);
    }

    @Override
    public void updateClob(String columnLabel, Clob x) throws SQLException {
        connection.checkOpen();
        resultSet.updateClob(columnLabel, x);
    }

    @Override
    public void updateArray(int columnIndex, Array x) throws SQLException {
        connection.checkOpen();
        resultSet.updateArray(columnIndex, x);
    }

    @Override
    public void updateArray(String columnLabel, Array x) throws SQLException {
        connection.checkOpen();
        resultSet.updateArray(columnLabel, x);
    }

    /**
     * The RowId is the driver's object. Per JDBC, how long it stays valid is reported by the
     * driver connection's metadata, not by anything in this wrapper.
     */
    @Override
    public RowId getRowId(int columnIndex) throws SQLException {
        connection.checkOpen();
        return resultSet.getRowId(columnIndex);
    }

    @Override
    public RowId getRowId(String columnLabel) throws SQLException {
        connection.checkOpen();
        return resultSet.getRowId(columnLabel);
    }

    /**
     * As with the other update methods, the new value waits in the driver's row buffer until
     * updateRow is forwarded.
     */
    @Override
    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        connection.checkOpen();
        resultSet.updateRowId(columnIndex, x);
    }

    @Override
    public void updateRowId(String columnLabel, RowId x) throws SQLException {
        connection.checkOpen();
        resultSet.updateRowId(columnLabel, x);
    }

    /**
     * Holdability decides, per JDBC, whether the driver result set survives a commit. The wrapper
     * keeps no setting of its own.
     */
    @Override
    public int getHoldability() throws SQLException {
        connection.checkOpen();
        return resultSet.getHoldability();
    }

    /**
     * Asks the driver result set directly, without calling checkOpen first, so it can be asked
     * after the handle is closed. The answer reflects only the driver result set's own state.
     */
    @Override
    public boolean isClosed() throws SQLException {
        return resultSet.isClosed();
    }

    /**
     * National character variants are forwarded like their plain counterparts. Any conversion to
     * the national character set is done by the driver.
     */
    @Override
    public void updateNString(int columnIndex, String nString) throws SQLException {
        connection.checkOpen();
        resultSet.updateNString(columnIndex, nString);
    }

    @Override
    public void updateNString(String columnLabel, String nString) throws SQLException {
        connection.checkOpen();
        resultSet.updateNString(columnLabel, nString);
    }

    @Override
    public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
        connection.checkOpen();
        resultSet.updateNClob(columnIndex, nClob);
    }

    @Override
    public void updateNClob(String columnLabel, NClob nClob) throws SQLException {
        connection.checkOpen();
        resultSet.updateNClob(columnLabel, nClob);
    }

    /**
     * The NClob is the driver's object and is returned unwrapped, like the other LOB getters.
     */
    @Override
    public NClob getNClob(int columnIndex) throws SQLException {
        connection.checkOpen();
        return resultSet.getNClob(columnIndex);
    }

    @Override
    public NClob getNClob(String columnLabel) throws SQLException {
        connection.checkOpen();
        return resultSet.getNClob(columnLabel);
    }

    /**
     * The SQLXML object comes from the driver unwrapped. Per JDBC it can be read only once, and
     * that rule is the driver's, not the wrapper's.
     */
    @Override
    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        connection.checkOpen();
        return resultSet.getSQLXML(columnIndex);
    }

    @Override
    public SQLXML getSQLXML(String columnLabel) throws SQLException {
        connection.checkOpen();
        return resultSet.getSQLXML(columnLabel);
    }

    @Override
    public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
        connection.checkOpen();
        resultSet.updateSQLXML(columnIndex, xmlObject);
    }

    @Override
    public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException {
        connection.checkOpen();
        resultSet.updateSQLXML(columnLabel, xmlObject);
    }

    /**
     * Same forwarding as getString. An SQL NULL comes back as null, so no wasNull call is needed
     * for this getter.
     */
    @Override
    public String getNString(int columnIndex) throws SQLException {
        connection.checkOpen();
        return resultSet.getNString(columnIndex);
    }

    @Override
    public String getNString(String columnLabel) throws SQLException {
        connection.checkOpen();
        return resultSet.getNString(columnLabel);
    }

    @Override
    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        connection.checkOpen();
        return resultSet.getNCharacterStream(columnIndex);
    }

    @Override
    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        connection.checkOpen();
        return resultSet.getNCharacterStream(columnLabel);
    }

    /**
     * A long length is passed to the driver unchanged; there is no cast to int here. A length the
     * driver cannot handle is rejected by the driver.
     */
    @Override
    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        connection.checkOpen();
        resultSet.updateNCharacterStream(columnIndex, x, length);
    }

    @Override
    public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
        connection.checkOpen();
        resultSet.updateNCharacterStream(columnLabel, reader, length);
    }

    /**
     * The long-length overloads follow the same rules as the int-length ones above. The stream is
     * consumed by the driver when the driver chooses, not by the wrapper.
     */
    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        connection.checkOpen();
        resultSet.updateAsciiStream(columnIndex, x, length);
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
        connection.checkOpen();
        resultSet.updateBinaryStream(columnIndex, x, length);
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        connection.checkOpen();
        resultSet.updateCharacterStream(columnIndex, x, length);
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
        connection.checkOpen();
        resultSet.updateAsciiStream(columnLabel, x, length);
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
        connection.checkOpen();
        resultSet.updateBinaryStream(columnLabel, x, length);
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
        connection.checkOpen();
        resultSet.updateCharacterStream(columnLabel, reader, length);
    }

    /**
     * The driver reads length bytes from the stream into the LOB column. The stream stays open
     * after the call; the wrapper does not close it.
     */
    @Override
    public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
        connection.checkOpen();
        resultSet.updateBlob(columnIndex, inputStream, length);
    }

    @Override
    public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {
        connection.checkOpen();
        resultSet.updateBlob(columnLabel, inputStream, length);
    }

    @Override
    public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
        connection.checkOpen();
        resultSet.updateClob(columnIndex, reader, length);
    }

    @Override
    public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
        connection.checkOpen();
        resultSet.updateClob(columnLabel, reader, length);
    }

    @Override
    public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
        connection.checkOpen();
        resultSet.updateNClob(columnIndex, reader, length);
    }

    @Override
    public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
        connection.checkOpen();
        resultSet.updateNClob(columnLabel, reader, length);
    }

    /**
     * These length-less variants leave it to the driver to read until the end of the stream. The
     * driver consumes the stream, and this class does not close it.
     */
    @Override
    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
        connection.checkOpen();
        resultSet.updateNCharacterStream(columnIndex, x);
    }

    @Override
    public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
        connection.checkOpen();
        resultSet.updateNCharacterStream(columnLabel, reader);
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        connection.checkOpen();
        resultSet.updateAsciiStream(columnIndex, x);
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        connection.checkOpen();
        resultSet.updateBinaryStream(columnIndex, x);
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
        connection.checkOpen();
        resultSet.updateCharacterStream(columnIndex, x);
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
        connection.checkOpen();
        resultSet.updateAsciiStream(columnLabel, x);
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
        connection.checkOpen();
        resultSet.updateBinaryStream(columnLabel, x);
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
        connection.checkOpen();
        resultSet.updateCharacterStream(columnLabel, reader);
    }

    /**
     * No length is given, so per JDBC the driver may have to buffer the whole stream before
     * sending it.
     */
    @Override
    public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
        connection.checkOpen();
        resultSet.updateBlob(columnIndex, inputStream);
    }

    @Override
    public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
        connection.checkOpen();
        resultSet.updateBlob(columnLabel, inputStream);
    }

    @Override
    public void updateClob(int columnIndex, Reader reader) throws SQLException {
        connection.checkOpen();
        resultSet.updateClob(columnIndex, reader);
    }

    @Override
    public void updateClob(String columnLabel, Reader reader) throws SQLException {
        connection.checkOpen();
        resultSet.updateClob(columnLabel, reader);
    }

    @Override
    public void updateNClob(int columnIndex, Reader reader) throws SQLException {
        connection.checkOpen();
        resultSet.updateNClob(columnIndex, reader);
    }

    @Override
    public void updateNClob(String columnLabel, Reader reader) throws SQLException {
        connection.checkOpen();
        resultSet.updateNClob(columnLabel, reader);
    }

    /**
     * Conversion to the requested class is done by the driver. Its result is returned as is, with
     * no extra cast or check in the wrapper.
     */
    @Override
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        connection.checkOpen();
        return resultSet.getObject(columnIndex, type);
    }

    /**
     * Same as the index variant, but the driver resolves the label first. An unsupported target
     * type raises the driver's SQLException.
     */
    @Override
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        connection.checkOpen();
        return resultSet.getObject(columnLabel, type);
    }

    /**
     * Order matters here: the self check runs before checkOpen. Unwrapping to an interface the
     * wrapper itself implements therefore never calls checkOpen, while any other interface is
     * looked up only after it. For example, unwrap(ResultSet.class) returns this wrapper, never
     * the driver result set.
     */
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

    /**
     * Unlike unwrap, this calls checkOpen before the self test, so an exception from checkOpen
     * surfaces even for an interface the wrapper implements. The || short-circuits, so the driver
     * is asked only when the wrapper is not an instance of iface.
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        connection.checkOpen();
        return iface.isInstance(this) || resultSet.isWrapperFor(iface);
    }

}
