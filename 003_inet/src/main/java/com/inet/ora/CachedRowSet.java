package com.inet.ora;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Vector;

import javax.sql.RowSet;
import javax.sql.RowSetListener;

/**
 * <h3>Overview</h3>
 * <p> This class caches the rows of a result set from this driver. The cached rows
 * can be scrolled, updated, inserted and deleted locally. The changes are sent to
 * the database with <code>acceptChanges()</code> into the table set with
 * <code>setTableName()</code>.
 * <p> Example to convert a result set to a row set:
 * <p> <code> <pre>
 *   CachedRowSet rowset = new CachedRowSet();
 *   rowset.populate(resultSet);
 * </pre></code>
 * <p> Example to run a query:
 * <p> <code> <pre>
 *   CachedRowSet rowset = new CachedRowSet();
 *   rowset.setUrl(url);
 *   rowset.setUsername(user);
 *   rowset.setPassword(password);
 *   rowset.setCommand("select * from tablename");
 *   rowset.execute();
 * </pre></code>
 */
public class CachedRowSet
        implements RowSet, java.io.Serializable, Cloneable {
    /**
     * Event kinds for notifyListeners: STATE_NONE for cursorMoved, STATE_ALTERED for rowChanged,
     * STATE_DELETED for rowSetChanged.
     */
    private static final int            STATE_NONE                                  = 1;
    private static final int            STATE_ALTERED                               = 2;
    private static final int            STATE_DELETED                               = 3;
    /**
     * Parameters set for the command.
     */
    private transient Vector            params                                      = new Vector();
    /**
     * Parameters of the last execution, serialized with the row set.
     */
    private Vector                      savedParams                                 = new Vector();
    /**
     * -1 means no isolation level was requested; getConnection then keeps the connection's
     * default.
     */
    transient int                       transactionIsolation                        = -1;
    /**
     * The user name and password are transient and are not part of what writeObject stores.
     */
    private transient String            username;
    /**
     * The command used to execute a query.
     */
    private String                      command;
    private transient String            password;
    /**
     * The database URL.
     */
    private String                      url;
    /**
     * Holds the data source name.
     */
    private String                      dataSourceName;
    /**
     * Holds the result set type. Default is scroll insensitive.
     */
    private transient int               resultSetType                               = ResultSet.TYPE_SCROLL_INSENSITIVE;
    /**
     * Type map for the connection.
     */
    private transient Map               typeMap;
    /**
     * Holds the concurrency mode. Default is read-only.
     */
    private transient int               concurrency                                 = ResultSet.CONCUR_READ_ONLY;
    /**
     * Checked by the update methods and applied to the connection; the concurrency setting does
     * not block updates.
     */
    private transient boolean           readOnly                                    = false;
    /**
     * Query timeout (in seconds), returned while no statement exists.
     */
    private transient int               queryTimeout                                = -1;
    /**
     * Max rows returned by a query, set on the statement of <code>execute()</code>.
     */
    private transient int               maxRows                                     = -1;
    /**
     * -1 means not set; getMaxFieldSize then reports 0 unless a statement exists.
     */
    private transient int               maxFieldSize                                = -1;
    /**
     * Last result of <code>getOriginalRowIndex</code>.
     */
    private transient int               rowOffset                                   = 0;
    /**
     * Last argument of <code>getOriginalRowIndex</code>.
     */
    private transient int               lastRowIndex                                = 0;
    /**
     * Escape processing to enable in a statement.
     */
    private transient boolean           escapeProcessing                            = true;
    /**
     * Current row.
     */
    private transient int               cursorRow                                   = -1;
    /**
     * Number of cached rows, rows marked as deleted included.
     */
    private int                         rowCount                                    = -1;
    /**
     * Number of entries in originalRows; it grows when acceptChanges sends an INSERT.
     */
    private int                         originalRowCount                            = 0;
    /**
     * The rowCount that restoreOriginal returns to; set by populate, execute and acceptChanges.
     */
    private int                         originalCount                               = 0;
    /**
     * Number of rows not marked as deleted.
     */
    private int                         activeRowCount                              = 0;
    /**
     * Rows held by the result set. A mapped row index at or beyond this count has no result set
     * data, as for rows inserted through this row set.
     */
    private int                         resultRowCount                              = 0;
    /**
     * Column count in the resultset.
     */
    private int                         columnCount                                 = 0;
    /**
     * Holds whether we are on insert row.
     */
    private transient boolean           onInsertRow                                 = false;
    /**
     * true if the 'showDeleted' property of the cached rowset is set otherwise
     * false.
     */
    private transient boolean           showDeleted                                 = false;
    /**
     * Set by every getter for the last value read.
     */
    private transient boolean           wasNull                                     = false;
    /**
     * True when the last acceptChanges deleted at least one row. getOriginalRowIndex then
     * recomputes on every call, because the deleted tags shift the mapping. It is serialized with
     * the row set.
     */
    private boolean                     hadChanges                                  = false;
    /**
     * The result set
     */
    private transient OraResultSet      resultSet;
    /**
     * The Oracle statement
     */
    private transient Statement         statement;
    /**
     * The Oracle connection
     */
    private transient Connection        connection;
    /**
     * Array of the registered event listeners.
     */
    private transient Vector            listeners;
    /**
     * The cached rows. <b>rows[x][0]</b> holds the status tag of row x,
     * <b>rows[x][1]</b> holds the array of changed column values or null.
     */
    private Object[][]                  rows                                        = new Object[0][];
    /**
     * The rows as accepted by the database, with the same layout as <code>rows</code>.
     */
    private Object[][]                  originalRows                                = new Object[0][];
    /**
     * Pending updates of the current row. The values are zero based:
     * <ul>
     * <li> <b>pendingUpdates[x][0]= COLUMN_UNSET</b> - column x is not set
     * <li> <b>pendingUpdates[x][0]= COLUMN_SET</b> - column x is set, <b>pendingUpdates[x][1]</b>
     * contains the new value
     * </ul>
     */
    private transient Object[][]        pendingUpdates                              = new Object[0][];
    /**
     * Column values of the insert row.
     */
    private transient Object[]          insertRowData;
    /**
     * Column names from the result set metadata, in column order. findColumn uses them, and so do
     * the SQL statements built by acceptChanges.
     */
    private String[]                    columnNames;
    /**
     * Target table for acceptChanges; while it is null, acceptChanges writes nothing.
     */
    private String                      tableName;
    /**
     * Marks which type of element should be stored in the installed Parameters.
     */
    private static final Integer        BINARY_STREAM_TYPE                          = new Integer(1);
    /**
     * Marks which type of element should be stored in the installed Parameters.
     */
    private static final Integer        ASCII_STREAM_TYPE                           = new Integer(2);
    /**
     * Marks a pending column update as set.
     */
    private static final Boolean        COLUMN_SET                                  = new Boolean(true);
    /**
     * Marks a pending column update as not set.
     */
    private static final Boolean        COLUMN_UNSET                                = new Boolean(false);
    /**
     * Standard tag object for row status of unchanged rows.
     */
    private static final Object         ROW_ORIGINAL                                = new Object();
    /**
     * Standard tag object for row status of updated rows.
     */
    private static final Object         ROW_UPDATED                                 = new Object();
    /**
     * Standard tag object for row status of created rows.
     */
    private static final Object         ROW_INSERTED                                = new Object();
    /**
     * Standard tag object for row status of deleted rows.
     */
    private static final Object         ROW_DELETED                                 = new Object();
    /**
     * Stands for an SQL NULL column value.
     */
    private Object                      nullSentinel                                = this;

    // ================= Constructors =================
    /**
     * Constructs a new CachedRowSet.
     */
    public CachedRowSet() {
        resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;
        // Construction fails with an unchecked exception once the driver's expiry date, when one
        // is set, has passed.
        if (OraConnection.expiryDate != null && new Date().after(OraConnection.expiryDate)) {
            throw new RuntimeException("[Example Driver(tm)] " + "This test license has expired.");
        }
    }

    private void requireResultSet() throws SQLException {
        if (resultSet == null) {
            throw new SQLException("[CachedRowSet] No ResultSet available.");
        } else if (rowCount < 0) {
            throw new SQLException("[CachedRowSet] The RowSet has no data.");
        }
    }

    private void requireStatement() throws SQLException {
        // populate does not set a statement, so only execute satisfies this.
        if (statement == null) {
            throw new SQLException("[CachedRowSet] Missing call to execute() or populate().");
        }
    }

    // ================= Start of ResultSet methods =================
    /**
     * Indicate that the contents of the last column that was retrieved was SQL NULL.
     * @return True if last-read value was SQL NULL.
     */
    public boolean wasNull() throws java.sql.SQLException {
        return wasNull;
    }

    /**
     * Update a column of the current row within a Timestamp object.
     * @param columnName Column name.
     * @param timestamp Timestamp.
     */
    public void updateTimestamp(String columnName, java.sql.Timestamp timestamp) throws java.sql.SQLException {
        updateObject(columnName, timestamp);
    }

    /**
     * Update a column of the current row within a Timestamp object.
     * @param columnIndex 1-based column number.
     * @param timestamp Timestamp.
     */
    public void updateTimestamp(int columnIndex, java.sql.Timestamp timestamp) throws java.sql.SQLException {
        updateObject(columnIndex, timestamp);
    }

    /**
     * Update a column of the current row within a Time object.
     * @param columnName Column name.
     * @param time Time.
     */
    public void updateTime(String columnName, java.sql.Time time) throws java.sql.SQLException {
        updateObject(columnName, time);
    }

    /**
     * Update a column of the current row within a Time object.
     * @param columnIndex 1-based column number.
     * @param time Time.
     */
    public void updateTime(int columnIndex, java.sql.Time time) throws java.sql.SQLException {
        updateObject(columnIndex, time);
    }

    /**
     * Update a column of the current row within a string.
     * @param columnIndex 1-based column number.
     * @param x String.
     */
    public void updateString(int columnIndex, String x) throws java.sql.SQLException {
        updateObject(columnIndex, x);
    }

    /**
     * Update a column of the current row within a string.
     * @param columnName Column name.
     * @param x String.
     */
    public void updateString(String columnName, String x) throws java.sql.SQLException {
        updateObject(columnName, x);
    }

    /**
     * Update a column of the current row within a short.
     * @param columnIndex 1-based column number.
     * @param x short.
     */
    public void updateShort(int columnIndex, short x) throws java.sql.SQLException {
        updateObject(columnIndex, new Short(x));
    }

    /**
     * Update a column of the current row within a short.
     * @param columnName Column name.
     * @param x short.
     */
    public void updateShort(String columnName, short x) throws java.sql.SQLException {
        updateObject(columnName, new Short(x));
    }

    /**
     * Update the row (later).
     */
    public void updateRow() throws SQLException {
        requireResultSet();
        if (rowCount > 0 || onInsertRow || rowInserted() || rowDeleted()) {
            // we can modify the data to update
            if (!onInsertRow) {
                // marks if any new values were set
                boolean anyColumnSet = false;
                // insertRowData and pendingUpdates are both sized to columnCount, so
                // insertRowData.length is the column count here.
                for (int columnNumber = 0; columnNumber < insertRowData.length; columnNumber++) {
                    if (pendingUpdates[columnNumber][0] == COLUMN_SET) {
                        anyColumnSet = true;
                    }
                }
                // When no column was set since the last updateRow, nothing is written and no event
                // is sent.
                if (anyColumnSet) {
                    // An unchanged row gets a fresh all-null value array. Its null entries keep
                    // meaning "not changed", so the getters still fall back to the original value
                    // for them. An inserted or already updated row keeps its array, and only the
                    // set columns are overwritten.
                    if (rows[cursorRow][0] == ROW_ORIGINAL) {
                        // initialize if necessary
                        ((Object[]) rows[cursorRow])[1] = new Object[columnCount];
                    }
                    // change the status to updated if row is not inserted
                    if (rows[cursorRow][0] != ROW_INSERTED) {
                        // An inserted row keeps ROW_INSERTED, so acceptChanges still sends it as
                        // an INSERT carrying the new values.
                        rows[cursorRow][0] = ROW_UPDATED;
                    }
                    // transfer the changes to the cache
                    for (int columnNumber = 0; columnNumber < insertRowData.length; columnNumber++) {
                        if (pendingUpdates[columnNumber][0] == COLUMN_SET) {
                            ((Object[]) rows[cursorRow][1])[columnNumber] = pendingUpdates[columnNumber][1];
                        }
                    }
                    // marks all columns as not set
                    for (int columnNumber = 0; columnNumber < insertRowData.length; columnNumber++) {
                        // Only updateRow clears pendingUpdates. Moving the cursor leaves set but
                        // unapplied values in place, and they go to whichever row updateRow is
                        // next called on.
                        pendingUpdates[columnNumber][0] = COLUMN_UNSET;
                        pendingUpdates[columnNumber][1] = null;
                    }
                    // notify listeners that a row was updated
                    notifyListeners(CachedRowSet.STATE_ALTERED);
                }
            } else {
                // Values set on the insert row are committed to the cache with insertRow, not
                // updateRow.
                throw new java.sql.SQLException("[CachedRowSet] " + "updateRow() called while on insert row.");
            }
        } else {
            throw new java.sql.SQLException("[CachedRowSet] " + "The CachedRowSet has no data.");
        }
    }

    /**
     * Update a column of the current row within an Object.
     * @param columnIndex 1-based column number.
     * @param value Object.
     */
    public void updateObject(int columnIndex, Object value) throws java.sql.SQLException {
        requireResultSet();
        checkCurrentRow();
        // The data check passes on the insert row, and on an inserted or deleted current row, even
        // when rowCount is 0.
        if (rowCount > 0 || onInsertRow || rowInserted() || rowDeleted()) {
            // ok, we have a row set
            if (!isReadOnly()) {
                try {
                    // keep track of null values
                    if (value == null) {
                        // In the value arrays, Java null means "column not set". An explicit SQL
                        // NULL is therefore stored as nullSentinel, and the getters turn it back
                        // into null.
                        value = nullSentinel;
                    }
                    // On the insert row the value goes straight into insertRowData. On a real row
                    // it waits in pendingUpdates until updateRow copies it into the cache.
                    if (onInsertRow) {
                        // there is no resultset to do updates
                        insertRowData[columnIndex - 1] = value;
                    } else {
                        // we have a result set and we are on a 'real' row
                        pendingUpdates[columnIndex - 1][0] = COLUMN_SET;
                        pendingUpdates[columnIndex - 1][1] = value;
                    }
                } catch (ArrayIndexOutOfBoundsException ar) {
                    // Both target arrays have one slot per column. A number outside 1 to
                    // columnCount raises ArrayIndexOutOfBoundsException, which is reported with
                    // SQLState S1002.
                    throw new java.sql.SQLException("[CachedRowSet] " + "Invalid column number " + "(" + columnIndex + "). " + "A number between 1 and " + columnCount + " is valid.", "S1002");
                }
            } else {
                // Only the readOnly flag blocks updates; the concurrency setting is not checked.
                throw new java.sql.SQLException("[CachedRowSet] " + "CachedRowSet is not updateable!");
            }
        } else {
            throw new java.sql.SQLException("[CachedRowSet] " + "The CachedRowSet has no data.");
        }
    }

    /**
     * Update a column of the current row within an Object.
     * @param columnName Column name.
     * @param x Object.
     * @param scale Scale.
     */
    public void updateObject(String columnName, Object x, int scale) throws java.sql.SQLException {
        updateObject(findColumn(columnName), x, scale);
    }

    /**
     * Update a column of the current row within an Object.
     * @param columnName Column name.
     * @param x Object.
     */
    public void updateObject(String columnName, Object x) throws java.sql.SQLException {
        updateObject(findColumn(columnName), x);
    }

    /**
     * Update a column of the current row within an Object.
     * @param columnIndex 1-based column number.
     * @param value Object.
     * @param scale Scale.
     */
    public void updateObject(int columnIndex, Object value, int scale) throws java.sql.SQLException {
        requireResultSet();
        checkCurrentRow();
        if (rowCount > 0 || onInsertRow || rowInserted() || rowDeleted()) {
            // ok, we have a row set
            if (!isReadOnly()) {
                if (onInsertRow) {
                    // no resultset available
                    if (value instanceof BigDecimal) {
                        // apply scale
                        insertRowData[columnIndex - 1] = ((BigDecimal) value).setScale(scale);
                    } else {
                        // keep track of null values
                        if (value == null) {
                            value = nullSentinel;
                        }
                        insertRowData[columnIndex - 1] = value;
                    }
                } else {
                    // we are on a real row
                    if (value instanceof BigDecimal) {
                        // apply scale on BigDecimal values
                        pendingUpdates[columnIndex - 1][0] = COLUMN_SET;
                        pendingUpdates[columnIndex - 1][1] = ((BigDecimal) value).setScale(scale);
                    } else {
                        // keep track of null values
                        if (value == null) {
                            value = nullSentinel;
                        }
                        pendingUpdates[columnIndex - 1][0] = COLUMN_SET;
                        pendingUpdates[columnIndex - 1][1] = value;
                    }
                }
            } else {
                throw new java.sql.SQLException("[CachedRowSet] " + "CachedRowSet is not updateable.");
            }
        } else {
            throw new java.sql.SQLException("[CachedRowSet] " + "The CachedRowSet has no data.");
        }
    }

    /**
     * Update a column of the current row to SQL NULL.
     * @param columnIndex 1-based column number.
     */
    public void updateNull(int columnIndex) throws java.sql.SQLException {
        // Passes Java null, which updateObject stores as nullSentinel.
        updateObject(columnIndex, null);
    }

    /**
     * Update a column of the current row to SQL NULL.
     * @param columnName Column name.
     */
    public void updateNull(String columnName) throws java.sql.SQLException {
        updateObject(columnName, null);
    }

    /**
     * Update a column of the current row within a long.
     * @param columnIndex 1-based column number.
     * @param x long.
     */
    public void updateLong(int columnIndex, long x) throws java.sql.SQLException {
        updateObject(columnIndex, new Long(x));
    }

    /**
     * Update a column of the current row within a long.
     * @param columnName Column name.
     * @param x long.
     */
    public void updateLong(String columnName, long x) throws java.sql.SQLException {
        updateObject(columnName, new Long(x));
    }

    /**
     * Update a column of the current row within an int.
     * @param columnIndex 1-based column number.
     * @param x int.
     */
    public void updateInt(int columnIndex, int x) throws java.sql.SQLException {
        updateObject(columnIndex, new Integer(x));
    }

    /**
     * Update a column of the current row within an int.
     * @param columnName Column name.
     * @param x int.
     */
    public void updateInt(String columnName, int x) throws java.sql.SQLException {
        updateObject(columnName, new Integer(x));
    }

    /**
     * Update a column of the current row within a float.
     * @param columnName Column name.
     * @param x float.
     */
    public void updateFloat(String columnName, float x) throws java.sql.SQLException {
        updateObject(columnName, new Float(x));
    }

    /**
     * Update a column of the current row within a float.
     * @param columnIndex 1-based column number.
     * @param x float.
     */
    public void updateFloat(int columnIndex, float x) throws java.sql.SQLException {
        updateObject(columnIndex, new Float(x));
    }

    /**
     * Update a column of the current row within a double.
     * @param columnName Column name.
     * @param x double.
     */
    public void updateDouble(String columnName, double x) throws java.sql.SQLException {
        updateObject(columnName, new Double(x));
    }

    /**
     * Update a column of the current row within a double.
     * @param columnIndex 1-based column number.
     * @param x double.
     */
    public void updateDouble(int columnIndex, double x) throws java.sql.SQLException {
        updateObject(columnIndex, new Double(x));
    }

    /**
     * Update a column of the current row within a Date object.
     * @param columnName Column name.
     * @param date Date.
     */
    public void updateDate(String columnName, java.sql.Date date) throws java.sql.SQLException {
        updateObject(columnName, date);
    }

    /**
     * Update a column of the current row within a Date object.
     * @param columnIndex 1-based column number.
     * @param date Date.
     */
    public void updateDate(int columnIndex, java.sql.Date date) throws java.sql.SQLException {
        updateObject(columnIndex, date);
    }

    /**
     * Update a column of the current row within a Reader object.
     * @param columnName Column name.
     * @param x Reader.
     * @param length Maximum stream length.
     */
    public void updateCharacterStream(String columnName, Reader x, int length) throws java.sql.SQLException {
        updateCharacterStream(findColumn(columnName), x, length);
    }

    /**
     * Update a column of the current row within a Reader object.
     * @param columnIndex 1-based column number.
     * @param x Reader.
     * @param length Maximum stream length.
     */
    public void updateCharacterStream(int columnIndex, Reader x, int length) throws java.sql.SQLException {
        // Exactly length chars are read. Reader.read may return fewer than asked, so the loop runs
        // until the total is reached; for example, length 10 may arrive as 6 and then 4. An
        // earlier end of stream fails, and a negative length fails when the buffer is allocated.
        // The reader is not closed here.
        try {
            char[] buffer = new char[length];

            int index = 0;
            int n;
            // read until "length" chars are in the buffer
            for (int remaining = length; remaining > 0; remaining -= n) {
                n = x.read(buffer, index, remaining);
                // check if the end was reached and does not contain length
                // chars
                if (n == -1) {
                    throw new java.sql.SQLException("[CachedRowSet] " + "Unexpected end of stream at position " + index + ", required length " + length);
                }
                // increase the write position
                index += n;
            }
            // set the string argument of the string buffer to the specified column
            updateObject(columnIndex, new String(buffer));
        } catch (java.io.IOException e) {
            throw new java.sql.SQLException("[CachedRowSet] " + "Failed to read characterStream.");
        }
    }

    /**
     * Update a column of the current row within an array of bytes.
     * @param columnName Column name.
     * @param x Array of bytes.
     */
    public void updateBytes(String columnName, byte x[]) throws java.sql.SQLException {
        updateObject(columnName, x);
    }

    /**
     * Update a column of the current row within an array of bytes.
     * @param columnIndex 1-based column number.
     * @param x Array of bytes.
     */
    public void updateBytes(int columnIndex, byte x[]) throws java.sql.SQLException {
        updateObject(columnIndex, x);
    }

    /**
     * Update a column of the current row within a byte.
     * @param columnName Column name.
     * @param x byte.
     */
    public void updateByte(String columnName, byte x) throws java.sql.SQLException {
        updateObject(columnName, new Integer(x & 0xFF));
    }

    /**
     * Update a column of the current row within a byte.
     * @param columnIndex 1-based column number.
     * @param x byte.
     */
    public void updateByte(int columnIndex, byte x) throws java.sql.SQLException {
        // A byte is stored as an Integer from 0 to 255, so -1 is kept as 255. Reading it back from
        // the cache therefore needs getInt or getObject.
        updateObject(columnIndex, new Integer(x & 0xFF));
    }

    /**
     * Update a column of the current row within a boolean.
     * @param columnIndex 1-based column number.
     * @param x boolean.
     */
    public void updateBoolean(int columnIndex, boolean x) throws java.sql.SQLException {
        updateObject(columnIndex, x ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * Update a column of the current row within a boolean.
     * @param columnName Column name.
     * @param x boolean.
     */
    public void updateBoolean(String columnName, boolean x) throws java.sql.SQLException {
        updateObject(columnName, x ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * Update a column of the current row within a binary stream..
     * @param columnIndex 1-based column number.
     * @param x InputStream.
     * @param length Number of bytes.
     */
    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws java.sql.SQLException {
        // The data is read completely into a byte[] now and cached as that array. A short stream
        // fails with the position reached, and the caller keeps ownership of the open stream.
        byte[] buffer = new byte[length];
        try {
            int index = 0;
            int n;
            // read until "length" bytes are in the buffer
            for (int remaining = length; remaining > 0; remaining -= n) {
                // read from the current postion to the end
                n = x.read(buffer, index, remaining);
                // check if the last read was succesfull
                if (n == -1) {
                    throw new java.sql.SQLException("[CachedRowSet] " + "Unexpected end of stream at position " + index + ", required length " + length);
                }

                index += n;
            }
        } catch (java.io.IOException e) {
            throw new java.sql.SQLException("[CachedRowSet] " + "Failed to read binaryStream.");
        }
        updateObject(columnIndex, buffer);
    }

    /**
     * Update a column of the current row within a binary stream..
     * @param columnName Column name.
     * @param x InputStream.
     * @param length Number of bytes.
     */
    public void updateBinaryStream(String columnName, InputStream x, int length) throws java.sql.SQLException {
        updateBinaryStream(findColumn(columnName), x, length);
    }

    /**
     * Update a column of the current row within a BigDecimal object.
     * @param columnName Column name.
     * @param x BigDecimal.
     */
    public void updateBigDecimal(String columnName, java.math.BigDecimal x) throws java.sql.SQLException {
        updateObject(columnName, x);
    }

    /**
     * Update a column of the current row within a BigDecimal object.
     * @param columnIndex 1-based column number.
     * @param x BigDecimal.
     */
    public void updateBigDecimal(int columnIndex, java.math.BigDecimal x) throws java.sql.SQLException {
        updateObject(columnIndex, x);
    }

    /**
     * Update a column of the current row within an ASCII stream..
     * @param columnIndex 1-based column number.
     * @param x InputStream.
     * @param length Number of bytes.
     */
    public void updateAsciiStream(int columnIndex, java.io.InputStream x, int length) throws java.sql.SQLException {
        // ASCII data is kept as raw bytes with no character decoding, read the same way as a
        // binary stream.
        byte buffer[] = new byte[length];
        try {
            int index = 0;
            int n;
            // read until "length" bytes are in the buffer
            for (int remaining = length; remaining > 0; remaining -= n) {
                n = x.read(buffer, index, remaining);
                if (n == -1) {
                    throw new java.sql.SQLException("[CachedRowSet] " + "Unexpected end of stream at position " + index + ", required length " + length);
                }

                index += n;
            }
        } catch (java.io.IOException e) {
            throw new java.sql.SQLException("[CachedRowSet] " + "Failed to read asciiStream");
        }
        updateObject(columnIndex, buffer);
    }

    /**
     * Update a column of the current row within an ASCII stream..
     * @param columnName Column name.
     * @param x InputStream.
     * @param length Number of bytes.
     */
    public void updateAsciiStream(String columnName, java.io.InputStream x, int length) throws java.sql.SQLException {
        updateAsciiStream(findColumn(columnName), x, length);
    }

    // ================= Start of RowSet attribute methods =================
    /**
     * Set the user name that is to be used to make a connection to the data source
     * of this RowSet object.
     * @param uname Database user name.
     */
    public void setUsername(String uname) {
        username = uname;
    }

    /**
     * Set connection url.
     * @param url URL.
     */
    public void setUrl(String url) throws java.sql.SQLException {
        this.url = url;
        // A URL and a data source name exclude each other; setting one clears the other, so
        // getConnection has one source at most.
        this.dataSourceName = null;
    }

    /**
     * Set the Map object to be used for the mapping of SQL structured types and
     * distinct types.
     * @param typeMap Map that associates SQL type names with classes in the Java programming language.
     */
    public void setTypeMap(java.util.Map typeMap) throws java.sql.SQLException {
        this.typeMap = typeMap;
        // Applied to an open connection at once, and remembered for connections that getConnection
        // opens later.
        if (connection != null) {
            connection.setTypeMap(typeMap);
        }
    }

    /**
     * Set the type of this RowSet object.
     * @param rst One of the ResultSet constants.
     */
    public void setType(int rst) {
        resultSetType = rst;
    }

    /**
     * Set the transaction isolation parameter.
     * @param level One of Connection's TRANSACTION_* fields.
     */
    public void setTransactionIsolation(int level) throws java.sql.SQLException {
        transactionIsolation = level;
        if (connection != null) {
            // Applied to an open connection at once, and remembered for getConnection.
            connection.setTransactionIsolation(level);
        }
    }

    /**
     * Set parameter at position 'i' to a Timestamp object.
     * @param parameterIndex. 1-based parameter number.
     * @param x. Timestamp.
     */
    public void setTimestamp(int parameterIndex, java.sql.Timestamp x) throws java.sql.SQLException {
        setParameter(parameterIndex, x);
    }

    /**
     * Set parameter at position 'i' to a Timestamp object.
     * @param parameterIndex. 1-based parameter number.
     * @param x. Timestamp.
     * @param cal. Calendar.
     */
    public void setTimestamp(int parameterIndex, java.sql.Timestamp x, Calendar cal) throws java.sql.SQLException {
        // Composite parameters are stored as Object arrays that setStatementParams decodes by
        // length and element types. This one is {value, Calendar}.
        setParameter(parameterIndex, new Object[] { x, cal });
    }

    /**
     * Set parameter at position 'i' to a Time object.
     * @param parameterIndex. 1-based parameter number.
     * @param x. Time.
     * @param cal. Calendar.
     */
    public void setTime(int parameterIndex, java.sql.Time x, Calendar cal) throws java.sql.SQLException {
        setParameter(parameterIndex, new Object[] { x, cal });
    }

    /**
     * Set parameter at position 'i' to a Time object.
     * @param parameterIndex. 1-based parameter number.
     * @param x. Time.
     */
    public void setTime(int parameterIndex, java.sql.Time x) throws java.sql.SQLException {
        setParameter(parameterIndex, x);
    }

    /**
     * Set parameter at position 'i' to a string.
     * @param parameterIndex. 1-based parameter number.
     * @param x. String.
     */
    public void setString(int parameterIndex, String x) throws java.sql.SQLException {
        setParameter(parameterIndex, x);
    }

    /**
     * Set parameter at position 'i' to a short.
     * @param parameterIndex. 1-based parameter number.
     * @param x. short.
     */
    public void setShort(int parameterIndex, short x) throws java.sql.SQLException {
        setParameter(parameterIndex, new Short(x));
    }

    /**
     * Set parameter at position 'i' to a Ref object.
     * @param parameterIndex. 1-based parameter number.
     * @param x. Ref.
     */
    public void setRef(int parameterIndex, Ref x) throws java.sql.SQLException {
        setParameter(parameterIndex, x);
    }

    /**
     * Set readOnly.
     * @param readOnly True if the RowSet object is read-only.
     */
    public void setReadOnly(boolean readOnly) throws java.sql.SQLException {
        this.readOnly = readOnly;
        if (connection != null) {
            // Applied to an open connection at once, and remembered for getConnection and the
            // update checks.
            connection.setReadOnly(readOnly);
        }
    }

    /**
     * Set query timeout value.
     * @param seconds Timeout value.
     */
    public void setQueryTimeout(int seconds) throws java.sql.SQLException {
        queryTimeout = seconds;
    }

    /**
     * Set the password that is to be used to make a connection to the data source
     * of this RowSet object.
     * @param password Database password.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Set parameter at position 'i' to an Object.
     * @param parameterIndex. 1-based parameter number.
     * @param x. Object.
     */
    public void setObject(int parameterIndex, Object x) throws java.sql.SQLException {
        setParameter(parameterIndex, x);
    }

    /**
     * Set parameter at position 'i' to an Object.
     * @param parameterIndex. 1-based parameter number.
     * @param x. Object.
     * @param targetSqlType. One of Types.
     * @param scale. Scale.
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws java.sql.SQLException {
        // Stored as {value, target type, scale}; setStatementParams binds it with setObject and
        // both numbers.
        setParameter(parameterIndex, new Object[] { x, new Integer(targetSqlType), new Integer(scale) });
    }

    /**
     * Set parameter at position 'i' to an Object.
     * @param parameterIndex. 1-based parameter number.
     * @param x. Object.
     * @param targetSqlType. One of Types.
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws java.sql.SQLException {
        setParameter(parameterIndex, new Object[] { x, new Integer(targetSqlType) });
    }

    /**
     * Set parameter at position 'i' to SQL NULL.
     * @param parameterIndex. 1-based parameter number.
     * @param sqlType. One of Types.
     */
    public void setNull(int parameterIndex, int sqlType) throws java.sql.SQLException {
        // Stored as {null, type}; a null first element makes setStatementParams call setNull.
        setParameter(parameterIndex, new Object[] { null, new Integer(sqlType) });
    }

    /**
     * Set parameter at position 'i' to SQL NULL.
     * @param parameterIndex. 1-based parameter number.
     * @param sqlType. One of Types.
     * @param typeName. Type name.
     */
    public void setNull(int parameterIndex, int sqlType, String typeName) throws java.sql.SQLException {
        setParameter(parameterIndex, new Object[] { null, new Integer(sqlType), typeName });
    }

    /**
     * The maximum number of rows that a ResultSet can produce.
     * @param rows Max rows.
     */
    public void setMaxRows(int rows) throws java.sql.SQLException {
        maxRows = rows;
    }

    /**
     * Set the max field size.
     * @param max New max value.
     */
    public void setMaxFieldSize(int max) throws java.sql.SQLException {
        maxFieldSize = max;
    }

    /**
     * Set parameter at position 'i' to a long.
     * @param parameterIndex. 1-based parameter number.
     * @param x. long.
     */
    public void setLong(int parameterIndex, long x) throws java.sql.SQLException {
        setParameter(parameterIndex, new Long(x));
    }

    /**
     * Set parameter at position 'i' to an int.
     * @param parameterIndex. 1-based parameter number.
     * @param x. int.
     */
    public void setInt(int parameterIndex, int x) throws java.sql.SQLException {
        setParameter(parameterIndex, new Integer(x));
    }

    /**
     * Set parameter at position 'i' to a float.
     * @param parameterIndex. 1-based parameter number.
     * @param x. float.
     */
    public void setFloat(int parameterIndex, float x) throws java.sql.SQLException {
        setParameter(parameterIndex, new Float(x));
    }

    /**
     * Gives a hint of the fetch size to the result set.
     * @param rows Fetch size.
     */
    public void setFetchSize(int rows) throws java.sql.SQLException {
        requireResultSet();
        // Works on the cached result set, not on a statement, and needs execute or populate first.
        resultSet.setFetchSize(rows);
    }

    /**
     * Gives a hint of the results direction.
     * @param direction One of the ResultSet constants.
     */
    public void setFetchDirection(int direction) throws java.sql.SQLException {
        requireResultSet();
        resultSet.setFetchDirection(direction);
    }

    /**
     * Escape processing.
     * @param enable Escape processing.
     */
    public void setEscapeProcessing(boolean enable) throws java.sql.SQLException {
        escapeProcessing = enable;
    }

    /**
     * Set parameter at position 'i' to a double.
     * @param parameterIndex. 1-based parameter number.
     * @param x. double.
     */
    public void setDouble(int parameterIndex, double x) throws java.sql.SQLException {
        setParameter(parameterIndex, new Double(x));
    }

    /**
     * Set parameter at position 'i' to a Date object.
     * @param parameterIndex. 1-based parameter number.
     * @param x. Date.
     * @param cal. Calendar.
     */
    public void setDate(int parameterIndex, java.sql.Date x, Calendar cal) throws java.sql.SQLException {
        setParameter(parameterIndex, new Object[] { x, cal });
    }

    /**
     * Set parameter at position 'i' to a Date object.
     * @param parameterIndex. 1-based parameter number.
     * @param x. Date.
     */
    public void setDate(int parameterIndex, java.sql.Date x) throws java.sql.SQLException {
        setParameter(parameterIndex, x);
    }

    /**
     * Set the JNDI name of the DataSource object to use to make a connection.
     * @param name Name of data source.
     */
    public void setDataSourceName(String name) {
        dataSourceName = name;
        // Clears the URL, so getConnection uses the JNDI lookup.
        url = null;
    }

    /**
     * Set concurrency type for the result set.
     * @param concurrency New concurrency value.
     */
    public void setConcurrency(int concurrency) {
        this.concurrency = concurrency;
    }

    /**
     * Set query command.
     * @param cmd Query.
     */
    public void setCommand(String cmd) throws java.sql.SQLException {
        command = cmd;
        // delete allocated statements
        if (statement != null) {
            // The statement belongs to the previous command and is closed. The parameters of both
            // the next and the last execution are dropped, so parameters must be set after
            // setCommand.
            statement.close();
        }
        statement = null;
        params.removeAllElements();
        savedParams.removeAllElements();
    }

    /**
     * Set parameter at position 'i' to a Clob object.
     * @param parameterIndex. 1-based parameter number.
     * @param x. Clob.
     */
    public void setClob(int parameterIndex, Clob x) throws java.sql.SQLException {
        setParameter(parameterIndex, x);
    }

    /**
     * Set parameter at position 'i' to a Reader object.
     * @param parameterIndex. 1-based parameter number.
     * @param reader. Reader.
     * @param length. Maximum stream length.
     */
    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws java.sql.SQLException {
        // Stored as {reader, length}, and bound with setCharacterStream.
        setParameter(parameterIndex, new Object[] { reader, new Integer(length) });
    }

    /**
     * Set parameter at position 'i' to an array of bytes.
     * @param parameterIndex. 1-based parameter number.
     * @param x. Array of bytes.
     */
    public void setBytes(int parameterIndex, byte x[]) throws java.sql.SQLException {
        setParameter(parameterIndex, x);
    }

    /**
     * Set parameter at position 'i' to a byte.
     * @param parameterIndex. 1-based parameter number.
     * @param x. byte.
     */
    public void setByte(int parameterIndex, byte x) throws java.sql.SQLException {
        setParameter(parameterIndex, new Byte(x));
    }

    /**
     * Set parameter at position 'i' to a boolean.
     * @param parameterIndex. 1-based parameter number.
     * @param x. boolean.
     */
    public void setBoolean(int parameterIndex, boolean x) throws java.sql.SQLException {
        setParameter(parameterIndex, new Boolean(x));
    }

    /**
     * Set parameter at position 'i' to a Blob object.
     * @param parameterIndex. 1-based parameter number.
     * @param x. Blob.
     */
    public void setBlob(int parameterIndex, Blob x) throws java.sql.SQLException {
        setParameter(parameterIndex, x);
    }

    /**
     * Set parameter at position 'i' to stream of bytes.
     * @param parameterIndex. 1-based parameter number.
     * @param x. InputStream.
     * @param length. Stream length (in bytes).
     */
    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws java.sql.SQLException {
        // Stored as {stream, length, kind}. Kind 1 makes setStatementParams use setBinaryStream,
        // and kind 2 (ASCII_STREAM_TYPE) uses setAsciiStream.
        setParameter(parameterIndex, new Object[] { x, new Integer(length), BINARY_STREAM_TYPE });
    }

    /**
     * Set parameter at position 'i' to a BigDecimal object.
     * @param parameterIndex. 1-based parameter number.
     * @param x. BigDecimal.
     */
    public void setBigDecimal(int parameterIndex, java.math.BigDecimal x) throws java.sql.SQLException {
        setParameter(parameterIndex, x);
    }

    /**
     * Set parameter at position 'i' to stream of bytes.
     * @param parameterIndex. 1-based parameter number.
     * @param x. InputStream.
     * @param length. Stream length (in bytes).
     */
    public void setAsciiStream(int parameterIndex, java.io.InputStream x, int length) throws java.sql.SQLException {
        setParameter(parameterIndex, new Object[] { x, new Integer(length), ASCII_STREAM_TYPE });
    }

    /**
     * Set parameter at position 'i' to an Array object.
     * @param parameterIndex. 1-based parameter number.
     * @param x. Array.
     */
    public void setArray(int parameterIndex, Array x) throws java.sql.SQLException {
        setParameter(parameterIndex, x);
    }

    /**
     * Test if a row has been updated
     */
    public boolean rowUpdated() throws SQLException {
        if (rows[cursorRow][0] == CachedRowSet.ROW_UPDATED) {
            // row is modified
            return true;
        }
        // default return value is false
        return false;
    }

    /**
     * Test if the current row has been inserted.
     * @return True if this CachedRowSet object's current row has been inserted, false
     * otherwise.
     */
    public boolean rowInserted() throws java.sql.SQLException {
        if (rows[cursorRow][0] == CachedRowSet.ROW_INSERTED) {
            // row is inserted
            return true;
        }
        // row is not modified
        return false;
    }

    /**
     * Test if a row has been deleted.
     * @return True if this CachedRowSet object's current row has been deleted, false
     * otherwise.
     */
    public boolean rowDeleted() throws java.sql.SQLException {
        // marked as deleted ?
        if (rows[cursorRow][0] == CachedRowSet.ROW_DELETED) {
            // row is deleted
            return true;
        }
        // row is not deleted
        return false;
    }

    /**
     * Remove a previously registered listener.
     * @param listener Listener to remove.
     */
    public void removeRowSetListener(RowSetListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Move the cursor relative to the current position.
     * @param rows Number of rows to move.
     */
    public boolean relative(int rows) throws java.sql.SQLException {
        requireResultSet();
        // Leaving the insert row first means checkCurrentRow judges the real cursor position.
        onInsertRow = false;
        checkCurrentRow();
        if (rowCount > 0 || onInsertRow || rowInserted() || rowDeleted()) {
            // row set has data
            if (showDeleted) {
                // With deleted rows shown, the move is plain index arithmetic, kept within 0 and
                // size() - 1.
                if (cursorRow + rows < size() && cursorRow + rows >= 0) {
                    cursorRow += rows;
                } else {
                    return false;
                }
            } else {
                // if we want to jump over deleted rows we have behave
                // as if there are no deleted rows at all
                int deleteSkipCount = 0;
                // Hidden deleted rows on the way are added to the step. Example: tags [O, D, O, O]
                // with the cursor at 0 and relative(2) find one deleted row among rows 1 and 2, so
                // the cursor lands on 0 + 2 + 1 = 3.
                if (rows >= 0) {
                    // direction is positive
                    if (cursorRow + rows < size()) {
                        for (int x = 0; x < rows; x++) {
                            if (this.rows[cursorRow + (x + 1)][0] == CachedRowSet.ROW_DELETED) {
                                deleteSkipCount++;
                            }
                        }
                        // recalculate the new position
                        cursorRow = cursorRow + rows + deleteSkipCount;
                        // the new row should be the next active row
                        while (this.rows[cursorRow][0] == CachedRowSet.ROW_DELETED) {
                            cursorRow++;
                        }
                    } else {
                        return false;
                    }
                } else {
                    // direction is negative
                    if (cursorRow + rows >= 0) {
                        // Moving back counts deleted rows between the target and the cursor.
                        // Example: tags [O, D, O, O] with the cursor at 3 and relative(-2) find
                        // row 1 deleted, giving 3 - 2 - 1 = 0.
                        for (int x = -1 * rows; x > 0; x--) {
                            if (this.rows[cursorRow - x][0] == CachedRowSet.ROW_DELETED) {
                                deleteSkipCount--;
                            }
                        }
                        if (cursorRow + rows + deleteSkipCount >= 0) {
                            // recalculate the new position
                            int pos = cursorRow + rows + deleteSkipCount;
                            // the new row should be the next active row
                            while (this.rows[pos][0] == CachedRowSet.ROW_DELETED) {
                                // check if decrementing is still allowed
                                if (pos != 0) {
                                    pos--;
                                } else {
                                    return false;
                                }
                            }
                            cursorRow = pos;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            }
            return true;
        } else {
            throw new java.sql.SQLException("[CachedRowSet] " + "The CachedRowSet has no data.");
        }
    }

    /**
     * Refresh the row, e.g. discard the cached changes of the current row.
     */
    public void refreshRow() throws java.sql.SQLException {
        requireResultSet();
        checkCurrentRow();
        if (rowCount > 0 || onInsertRow || rowInserted() || rowDeleted()) {
            // is the current row 'inserted'?
            if (rows[cursorRow][0] == CachedRowSet.ROW_INSERTED) {
                activeRowCount--;
                rowCount--;
            }
            // update the cache
            rows[cursorRow][0] = CachedRowSet.ROW_ORIGINAL;
            // Clearing the value array makes the getters fall back to the last accepted values or
            // the result set.
            rows[cursorRow][1] = null;
        } else {
            throw new java.sql.SQLException("[CachedRowSet] " + "The CachedRowSet has no data.");
        }
    }

    /**
     * Move the cursor to the previous row.
     */
    public boolean previous() throws java.sql.SQLException {
        requireResultSet();
        onInsertRow = false;
        // Before-first is judged against the first row that is not deleted. A cursor on a hidden
        // deleted row in front of it therefore cannot move back.
        if (!isBeforeFirst()) {
            notifyListeners(CachedRowSet.STATE_NONE);
            if (showDeleted) {
                // it's pretty easy
                if (cursorRow > 0) {
                    cursorRow--;
                } else {
                    cursorRow = -1;
                    return false;
                }
            } else {
                // find the previous 'real' row
                int pos = cursorRow - 1;
                while (pos >= 0) {
                    if (rows[pos][0] == CachedRowSet.ROW_DELETED) {
                        pos--;
                    } else {
                        break;
                    }
                }
                if (pos >= 0) {
                    cursorRow = pos;
                } else {
                    // With no earlier row that is not deleted, cursorRow becomes -1, which is
                    // before the first row.
                    cursorRow = pos;
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Move the cursor to the next row.
     */
    public boolean next() throws SQLException {
        requireResultSet();
        onInsertRow = false;
        // cursorMoved is sent even when the cursor cannot move.
        notifyListeners(CachedRowSet.STATE_NONE);
        if (!isAfterLast()) {
            if (showDeleted) {
                // easy
                cursorRow++;
                if (cursorRow < rowCount) {
                    return true;
                } else {
                    return false;
                }
            } else {
                // find the next 'real' row
                cursorRow++;
                while (true) {
                    // try to avoid out of range exception
                    if (cursorRow < rowCount) {
                        // Deleted rows are stepped over. Reaching rowCount leaves the cursor after
                        // the last row and returns false.
                        if (rows[cursorRow][0] == CachedRowSet.ROW_DELETED) {
                            cursorRow++;
                        } else {
                            // this is the next row
                            break;
                        }
                    } else {
                        return false;
                    }
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Move the cursor to the insert row.
     */
    public void moveToInsertRow() {
        // This only sets a flag. The cursor position is kept for moveToCurrentRow, and values left
        // in insertRowData stay until insertRow clears them.
        onInsertRow = true;
    }

    /**
     * Move the cursor to the current row.
     */
    public void moveToCurrentRow() {
        onInsertRow = false;
    }

    /**
     * Move the cursor to the last row.
     */
    public boolean last() throws java.sql.SQLException {
        requireResultSet();
        onInsertRow = false;
        notifyListeners(CachedRowSet.STATE_NONE);
        int pos = rowCount - 1;
        if (rowCount <= 0) {
            return false;
        }
        if (showDeleted) {
            // easy
            cursorRow = pos;
            return true;
        } else {
            // find the last 'real' row
            while (true) {
                // try to avoid out of range exception
                if (pos >= 0) {
                    if (rows[pos][0] == CachedRowSet.ROW_DELETED) {
                        pos--;
                    } else {
                        // this is the last row
                        break;
                    }
                } else {
                    break;
                }
            }
            if (pos >= 0) {
                cursorRow = pos;
                return true;
            }
            // When every row is deleted and hidden, cursorRow becomes -1 (before the first row)
            // and false is returned.
            cursorRow = pos;
            return false;
        }
    }

    /**
     * Test if the RowSet is read-only.
     * @return Is the RowSet read-only.
     */
    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * Test if the cursor is on the last row.
     * @return True if the cursor is on the last row of this ResultSet object; false
     * otherwise.
     */
    public boolean isLast() throws java.sql.SQLException {
        requireResultSet();
        int pos = rowCount - 1;
        if (rowCount <= 0) {
            return false;
        }
        if (showDeleted) {
            // this is easy
            if (cursorRow == pos) {
                return true;
            } else {
                return false;
            }
        } else {
            // find the last row that is not marked as deleted,
            // start from the end and count down
            while (true) {
                if (pos >= 0) {
                    if (rows[pos][0] == CachedRowSet.ROW_DELETED) {
                        pos--;
                    } else {
                        // this is the last row
                        break;
                    }
                } else {
                    // no more rows to check
                    break;
                }
            }
            if (cursorRow == pos) {
                return true;
            }
            return false;
        }
    }

    /**
     * Test if current cursor is the first row.
     */
    public boolean isFirst() throws java.sql.SQLException {
        requireResultSet();
        int pos = 0;
        if (rowCount <= 0) {
            return false;
        }
        if (showDeleted) {
            // this is easy
            if (cursorRow == pos) {
                return true;
            } else {
                return false;
            }
        } else {
            // find the first none deleted row
            while (true) {
                if (pos < rowCount) {
                    if (rows[pos][0] == CachedRowSet.ROW_DELETED) {
                        pos++;
                    } else {
                        // this is the first row, the previous we visited are all
                        // deleted
                        break;
                    }
                } else {
                    break;
                }
            }
            if (cursorRow == pos) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Test if current cursor is before the first row.
     */
    public boolean isBeforeFirst() throws java.sql.SQLException {
        requireResultSet();
        int pos = 0;
        // An empty row set is neither before the first nor after the last row.
        if (rowCount <= 0) {
            return false;
        }
        if (showDeleted) {
            // this is easy
            if (cursorRow < pos) {
                return true;
            } else {
                return false;
            }
        } else {
            // check if all previous rows are 'deleted'
            while (true) {
                if (pos < rowCount) {
                    if (rows[pos][0] == CachedRowSet.ROW_DELETED) {
                        pos++;
                    } else {
                        // this is the first row, the previous we visited are all
                        // deleted
                        break;
                    }
                } else {
                    break;
                }
            }
            if (cursorRow < pos) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Test if current cursor is after the last row.
     */
    public boolean isAfterLast() throws java.sql.SQLException {
        requireResultSet();
        int pos = rowCount - 1;
        if (rowCount <= 0) {
            return false;
        }
        if (showDeleted) {
            // this is easy
            if (cursorRow > pos) {
                return true;
            } else {
                return false;
            }
        } else {
            // check if all next rows are 'deleted'
            while (true) {
                if (pos >= 0) {
                    if (rows[pos][0] == CachedRowSet.ROW_DELETED) {
                        pos--;
                    } else {
                        // this is the last row, the next we visited are all
                        // deleted
                        break;
                    }
                } else {
                    break;
                }
            }
            if (cursorRow > pos) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Append the insert row to the cached rows.
     */
    public void insertRow() throws SQLException {
        requireResultSet();
        if (onInsertRow) {
            // rowChanged is sent before the row is appended.
            notifyListeners(CachedRowSet.STATE_ALTERED);
            // a row is now inserted
            Object[][] oldRows = rows;
            // The array grows by one on every insert, copying row references only. The new row
            // goes at the end, behind any deleted rows, and the cursor does not move.
            rows = new Object[++rowCount][2];
            System.arraycopy(oldRows, 0, rows, 0, rowCount - 1);
            rows[rowCount - 1][0] = CachedRowSet.ROW_INSERTED;
            // The values are copied, so clearing insertRowData below leaves the stored row intact.
            // Columns never set stay Java null.
            rows[rowCount - 1][1] = insertRowData.clone();
            activeRowCount++;
            // clear the insert row
            for (int x = 0; x < insertRowData.length; x++) {
                insertRowData[x] = null;
            }
        } else {
            throw new java.sql.SQLException("[CachedRowSet] " + "Cursor is not on the insert row.");
        }
    }

    /**
     * Get warnings of the result set.
     */
    public SQLWarning getWarnings() throws SQLException {
        requireResultSet();
        return resultSet.getWarnings();
    }

    /**
     * Get username used to connect to the database.
     * @return Database username.
     */
    public String getUsername() {
        return username;
    }

    /**
     * Get connection url.
     * @return Connection url.
     */
    public String getUrl() throws java.sql.SQLException {
        if (connection == null) {
            return url;
        }
        // Once connected, the URL reported by the connection metadata wins over the stored one.
        return connection.getMetaData().getURL();
    }

    /**
     * Get required Unicode stream.
     * @param columnIndex Column index.
     * @return Stream content.
     */
    public InputStream getUnicodeStream(int columnIndex) throws java.sql.SQLException {
        requireResultSet();
        checkCurrentRow();
        int originalRowIndex = getOriginalRowIndex(cursorRow);
        try {
            InputStream is = null;
            if (hasCurrentColumnValue(columnIndex - 1)) {
                // check for inserted values
                if (((Object[]) rows[cursorRow][1])[columnIndex - 1] == nullSentinel) {
                    is = null;
                } else {
                    is = (java.io.InputStream) ((Object[]) rows[cursorRow][1])[columnIndex - 1];
                }
            } else if (hasOriginalColumnValue(columnIndex - 1)) {
                // check for updated rows
                if (((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1] == nullSentinel) {
                    is = null;
                } else {
                    is = (java.io.InputStream) ((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1];
                }
            } else {
                // check if a resultset exists or we have an inserted
                // or deleted row
                if ((originalRowIndex < resultRowCount)) {
                    // use the data from the resultset
                    resultSet.absolute(originalRowIndex + 1);
                    is = resultSet.getUnicodeStream(columnIndex);
                } else {
                    // current row is not on the resultset
                    // so no value exists
                    is = null;
                }
            }
            this.wasNull = is == null;
            return is;
        } catch (ClassCastException ce) {
            throw new java.sql.SQLException("[CachedRowSet] " + "Can not convert Object to java.io.InputStream!");
        }
    }

    /**
     * Get required Unicode stream.
     * @param columnName. Column name.
     * @return Stream content.
     */
    public InputStream getUnicodeStream(String columnName) throws java.sql.SQLException {
        return getUnicodeStream(findColumn(columnName));
    }

    /**
     * Get type map.
     * @return Type map.
     */
    public java.util.Map getTypeMap() throws java.sql.SQLException {
        if (connection != null) {
            // Once connected, the connection's map wins over the stored one.
            return connection.getTypeMap();
        }
        return typeMap;
    }

    /**
     * Get cursor type.
     */
    public int getType() throws java.sql.SQLException {
        requireResultSet();
        return resultSet.getType();
    }

    /**
     * Get required transaction isolation level.
     * @return Transaction isolation level.
     */
    public int getTransactionIsolation() {
        if (transactionIsolation == -1) {
            // -1 means never set; READ_COMMITTED is reported without asking the connection.
            return Connection.TRANSACTION_READ_COMMITTED;
        }
        return transactionIsolation;
    }

    /**
     * Get required Timestamp value.
     * @param columnIndex Column index.
     * @param cal Calendar.
     * @return Value.
     */
    public java.sql.Timestamp getTimestamp(int columnIndex, Calendar cal) throws java.sql.SQLException {
        requireResultSet();
        checkCurrentRow();
        int originalRowIndex = getOriginalRowIndex(cursorRow);
        try {
            java.sql.Timestamp timestamp = null;
            if (hasCurrentColumnValue(columnIndex - 1)) {
                // check for inserted values
                if (((Object[]) rows[cursorRow][1])[columnIndex - 1] == nullSentinel) {
                    timestamp = null;
                } else {
                    timestamp = (java.sql.Timestamp) ((Object[]) rows[cursorRow][1])[columnIndex - 1];
                }
            } else if (hasOriginalColumnValue(columnIndex - 1)) {
                // check for updated rows
                if (((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1] == nullSentinel) {
                    timestamp = null;
                } else {
                    timestamp = (java.sql.Timestamp) ((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1];
                }
            } else {
                // check if a resultset exists or we have an inserted
                // or deleted row
                if ((originalRowIndex < resultRowCount)) {
                    // use the data from the resultset
                    resultSet.absolute(originalRowIndex + 1);
                    timestamp = resultSet.getTimestamp(columnIndex, cal);
                } else {
                    // current row is not on the resultset
                    // , return the default
                    timestamp = null;
                }
            }
            this.wasNull = timestamp == null;
            return timestamp;
        } catch (ClassCastException ce) {
            throw new java.sql.SQLException("[CachedRowSet] " + "Can not convert Object to java.sql.Timestamp!");
        }
    }

    /**
     * Get required Timestamp value.
     * @param columnName Column name.
     * @return Value.
     */
    public java.sql.Timestamp getTimestamp(String columnName) throws java.sql.SQLException {
        return getTimestamp(findColumn(columnName));
    }

    /**
     * Get required Timestamp value.
     * @param columnName Column name.
     * @param cal Calendar.
     * @return Value.
     */
    public java.sql.Timestamp getTimestamp(String columnName, Calendar cal) throws java.sql.SQLException {
        return getTimestamp(findColumn(columnName), cal);
    }

    /**
     * Get required Timestamp value.
     * @param columnIndex Column index.
     * @return Value.
     */
    public java.sql.Timestamp getTimestamp(int columnIndex) throws java.sql.SQLException {
        requireResultSet();
        checkCurrentRow();
        int originalRowIndex = getOriginalRowIndex(cursorRow);
        try {
            java.sql.Timestamp timestamp = null;
            if (hasCurrentColumnValue(columnIndex - 1)) {
                // check for inserted values
                if (((Object[]) rows[cursorRow][1])[columnIndex - 1] == nullSentinel) {
                    timestamp = null;
                } else {
                    timestamp = (java.sql.Timestamp) ((Object[]) rows[cursorRow][1])[columnIndex - 1];
                }
            } else if (hasOriginalColumnValue(columnIndex - 1)) {
                // check for updated rows
                if (((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1] == nullSentinel) {
                    timestamp = null;
                } else {
                    timestamp = (java.sql.Timestamp) ((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1];
                }
            } else {
                // check if a resultset exists or we have an inserted
                // or deleted row
                if ((originalRowIndex < resultRowCount)) {
                    // use the data from the resultset
                    resultSet.absolute(originalRowIndex + 1);
                    timestamp = resultSet.getTimestamp(columnIndex);
                } else {
                    // current row is not on the resultset
                    // , return the default
                    timestamp = null;
                }
            }
            this.wasNull = timestamp == null;
            return timestamp;
        } catch (ClassCastException ce) {
            throw new java.sql.SQLException("[CachedRowSet] " + "Can not convert Object to java.sql.Timestamp!");
        }
    }

    /**
     * Get required Time value.
     * @param columnName Column name.
     * @param cal Calendar.
     * @return Value.
     */
    public java.sql.Time getTime(String columnName, Calendar cal) throws java.sql.SQLException {
        return getTime(findColumn(columnName), cal);
    }

    /**
     * Get required Time value.
     * @param columnName Column name.
     * @return Value.
     */
    public java.sql.Time getTime(String columnName) throws java.sql.SQLException {
        return getTime(findColumn(columnName));
    }

    /**
     * Get required Time value.
     * @param columnIndex Column index.
     * @return Value.
     */
    public java.sql.Time getTime(int columnIndex) throws java.sql.SQLException {
        requireResultSet();
        checkCurrentRow();
        int originalRowIndex = getOriginalRowIndex(cursorRow);
        try {
            java.sql.Time time = null;
            if (hasCurrentColumnValue(columnIndex - 1)) {
                // check for inserted values
                if (((Object[]) rows[cursorRow][1])[columnIndex - 1] == nullSentinel) {
                    time = null;
                } else {
                    time = (java.sql.Time) ((Object[]) rows[cursorRow][1])[columnIndex - 1];
                }
            } else if (hasOriginalColumnValue(columnIndex - 1)) {
                // check for updated rows
                if (((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1] == nullSentinel) {
                    time = null;
                } else {
                    time = (java.sql.Time) ((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1];
                }
            } else {
                // check if a resultset exists or we have an inserted
                // or deleted row
                if ((originalRowIndex < resultRowCount)) {
                    // use the data from the resultset
                    resultSet.absolute(originalRowIndex + 1);
                    time = resultSet.getTime(columnIndex);
                } else {
                    // current row is not on the resultset
                    // , return the default value
                    time = null;
                }
            }
            this.wasNull = time == null;
            return time;
        } catch (ClassCastException ce) {
            throw new java.sql.SQLException("[CachedRowSet] " + "Can not convert Object to java.sql.Time!");
        }
    }

    /**
     * Get required Time value.
     * @param columnIndex Column index.
     * @param cal Calendar.
     * @return Value.
     */
    public java.sql.Time getTime(int columnIndex, Calendar cal) throws java.sql.SQLException {
        requireResultSet();
        checkCurrentRow();
        int originalRowIndex = getOriginalRowIndex(cursorRow);
        try {
            java.sql.Time time = null;
            if (hasCurrentColumnValue(columnIndex - 1)) {
                // check for inserted values
                time = (java.sql.Time) ((Object[]) rows[cursorRow][1])[columnIndex - 1];
                // if the value is null the resultset-method is not used
                if ((time == null) || (((Object[]) rows[cursorRow][1])[columnIndex - 1] == nullSentinel)) {
                    // With a Calendar, a cached SQL NULL or an empty slot of an inserted row does
                    // not read as null. The getter returns the calendar's time as a Time and
                    // leaves wasNull false. cal must not be null in that case.
                    this.wasNull = false;
                    return new Time(cal.getTime().getTime());
                }
            } else if (hasOriginalColumnValue(columnIndex - 1)) {
                // check for updated rows
                time = (java.sql.Time) ((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1];
                if ((time == null) || (((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1] == nullSentinel)) {
                    this.wasNull = false;
                    return new Time(cal.getTime().getTime());
                }
            } else {
                // check if a resultset exists or we have an inserted
                // or deleted row
                if ((originalRowIndex < resultRowCount)) {
                    // use the data from the resultset
                    resultSet.absolute(originalRowIndex + 1);
                    time = resultSet.getTime(columnIndex, cal);
                } else {
                    // current row is not on the resultset
                    // return the default
                    time = null;
                }
            }
            this.wasNull = time == null;
            return time;
        } catch (ClassCastException ce) {
            throw new java.sql.SQLException("[CachedRowSet] " + "Can not convert Object to java.sql.Time!");
        }
    }

    /**
     * Get required String value.
     * @param columnIndex Column index.
     * @return Value.
     */
    public java.lang.String getString(int columnIndex) throws java.sql.SQLException {
        requireResultSet();
        checkCurrentRow();
        int originalRowIndex = getOriginalRowIndex(cursorRow);
        try {
            java.lang.String s = null;
            // A value is looked up in three places, and the first found wins: the row's unsent
            // changes, then the values last accepted by acceptChanges, then the result set row. A
            // stored nullSentinel means SQL NULL. It is returned as null with wasNull set. Every
            // getter below follows the same order.
            if (hasCurrentColumnValue(columnIndex - 1)) {
                // check for inserted values
                if (((Object[]) rows[cursorRow][1])[columnIndex - 1] == nullSentinel) {
                    s = null;
                } else {
                    s = (java.lang.String) ((Object[]) rows[cursorRow][1])[columnIndex - 1];
                }
            } else if (hasOriginalColumnValue(columnIndex - 1)) {
                // check for updated rows
                if (((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1] == nullSentinel) {
                    s = null;
                } else {
                    s = (java.lang.String) ((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1];
                }
            } else {
                // check if a resultset exists or we have an inserted
                // or deleted row
                if ((originalRowIndex < resultRowCount)) {
                    // use the data from the resultset
                    resultSet.absolute(originalRowIndex + 1);
                    // The result set was positioned with absolute(), which is 1-based, so physical
                    // original row i is position i + 1. The result set cursor is moved by every
                    // read and never reflects the row set cursor.
                    s = resultSet.getString(columnIndex);
                } else {
                    // current row is not on the resultset, return the
                    // default value
                    s = null;
                }
            }
            this.wasNull = s == null;
            return s;
        } catch (ClassCastException ce) {
            // Cached values are cast, not converted. For example, an Integer stored by updateInt
            // makes getString end here, so a cached value must be read with the getter matching
            // its Java type, or with getObject.
            throw new java.sql.SQLException("[CachedRowSet] " + "Can not convert Object to java.lang.String!");
        }
    }

    /**
     * Get required String value.
     * @param columnName Column name.
     * @return Value.
     */
    public java.lang.String getString(String columnName) throws java.sql.SQLException {
        return getString(findColumn(columnName));
    }

    /**
     * Get statement that produced this RowSet object.
     */
    public Statement getStatement() throws java.sql.SQLException {
        requireStatement();
        return statement;
    }

    /**
     * Get required Short value.
     * @param columnIndex Column index.
     * @return Value.
     */
    public short getShort(int columnIndex) throws SQLException {
        requireResultSet();
        checkCurrentRow();
        int originalRowIndex = getOriginalRowIndex(cursorRow);
        try {
            java.lang.Short s = null;
            if (hasCurrentColumnValue(columnIndex - 1)) {
                // check for inserted values
                if (((Object[]) rows[cursorRow][1])[columnIndex - 1] == nullSentinel) {
                    s = null;
                } else {
                    s = (java.lang.Short) ((Object[]) rows[cursorRow][1])[columnIndex - 1];
                }
            } else if (hasOriginalColumnValue(columnIndex - 1)) {
                // check for updated rows
                if (((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1] == nullSentinel) {
                    s = null;
                } else {
                    s = (java.lang.Short) ((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1];
                }
            } else {
                // check if a resultset exists or we have an inserted
                // or deleted row
                if (originalRowIndex < resultRowCount) {
                    // use the data from the resultset
                    resultSet.absolute(originalRowIndex + 1);
                    short ss = resultSet.getShort(columnIndex);
                    // Primitive getters report SQL NULL and missing values as 0 with wasNull true.
                    // On the result set path, wasNull is taken from the result set, because 0 can
                    // be a real value there.
                    this.wasNull = resultSet.wasNull();
                    return ss;
                } else {
                    // current row is not on the resultset, return the
                    // default value
                    this.wasNull = true;
                    // A row mapped beyond resultRowCount has no result set data, so it reads as 0
                    // with wasNull set.
                    return 0;
                }
            }
            // the default return value is zero if no value exists
            if (s == null) {
                this.wasNull = true;
                return 0;
            }
            this.wasNull = false;
            return s.shortValue();
        } catch (ClassCastException ce) {
            throw new java.sql.SQLException("[CachedRowSet] " + "Can not convert Object to java.lang.Short!");
        }
    }

    /**
     * Get required Short value.
     * @param columnName Column name.
     * @return Value.
     */
    public short getShort(String columnName) throws SQLException {
        return getShort(findColumn(columnName));
    }

    /**
     * Get the current row number.
     */
    public int getRow() throws java.sql.SQLException {
        requireResultSet();
        if (!onInsertRow && !isBeforeFirst() && !isAfterLast()) {
            // This is the physical index plus one, so deleted rows before the cursor are counted
            // even while they are hidden.
            return cursorRow + 1;
        }
        return 0;
    }

    /**
     * Get required Ref value.
     * @param columnIndex Column index.
     * @return Value.
     */
    public Ref getRef(int columnIndex) throws java.sql.SQLException {
        requireResultSet();
        checkCurrentRow();
        int originalRowIndex = getOriginalRowIndex(cursorRow);
        try {
            Ref ref = null;
            if (hasCurrentColumnValue(columnIndex - 1)) {
                // check for inserted values
                if (((Object[]) rows[cursorRow][1])[columnIndex - 1] == nullSentinel) {
                    ref = null;
                } else {
                    ref = (java.sql.Ref) ((Object[]) rows[cursorRow][1])[columnIndex - 1];
                }
            } else if (hasOriginalColumnValue(columnIndex - 1)) {
                // check for updated rows
                if (((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1] == nullSentinel) {
                    ref = null;
                } else {
                    ref = (java.sql.Ref) ((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1];
                }
            } else {
                // check if a resultset exists or we have an inserted
                // or deleted row
                if ((originalRowIndex < resultRowCount)) {
                    // use the data from the resultset
                    resultSet.absolute(originalRowIndex + 1);
                    ref = resultSet.getRef(columnIndex);
                } else {
                    // current row is not on the resultset, return the
                    // default value
                    ref = null;
                }
            }
            this.wasNull = ref == null;
            return ref;
        } catch (ClassCastException ce) {
            throw new java.sql.SQLException("[CachedRowSet] " + "Can not convert Object to java.sql.Ref!");
        }
    }

    /**
     * Get required Ref value.
     * @param columnName Column name.
     * @return Value.
     */
    public Ref getRef(String columnName) throws java.sql.SQLException {
        return getRef(findColumn(columnName));
    }

    /**
     * Get query timeout value.
     */
    public int getQueryTimeout() throws java.sql.SQLException {
        // An open statement is asked first. A stored value of -1 means never set and is reported
        // as 0.
        if (statement != null) {
            // this is the prefered source
            return statement.getQueryTimeout();
        } else if (queryTimeout >= 0) {
            // alternative source
            return queryTimeout;
        }
        return 0;
    }

    /**
     * Get password used to connect to the database.
     * @return Database password.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Get required Object value.
     * @param columnName Column name.
     * @return Value.
     */
    public Object getObject(String columnName) throws java.sql.SQLException {
        return getObject(findColumn(columnName));
    }

    /**
     * Get required Object value.
     * @param columnIndex Column index.
     * @return Value.
     */
    public Object getObject(int columnIndex) throws SQLException {
        requireResultSet();
        checkCurrentRow();
        // only indexes of existing columns are valid
        if ((columnIndex > 0) && (columnIndex <= this.columnCount)) {
            int originalRowIndex = getOriginalRowIndex(cursorRow);

            Object obj = null;
            if (hasCurrentColumnValue(columnIndex - 1)) {
                // check for inserted values
                if (((Object[]) rows[cursorRow][1])[columnIndex - 1] == nullSentinel) {
                    obj = null;
                } else {
                    obj = ((Object[]) rows[cursorRow][1])[columnIndex - 1];
                }
            } else if (hasOriginalColumnValue(columnIndex - 1)) {
                // check for updated rows
                if (((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1] == nullSentinel) {
                    obj = null;
                } else {
                    obj = ((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1];
                }
            } else {
                // check if a resultset exists or we have an inserted
                // or deleted row
                if ((originalRowIndex < resultRowCount)) {
                    // use the data from the resultset
                    resultSet.absolute(originalRowIndex + 1);
                    obj = resultSet.getObject(columnIndex);
                } else {
                    // current row is not on the resultset, return the
                    // default value
                    obj = null;
                }
            }
            this.wasNull = obj == null;
            return obj;
        }
        throw new java.sql.SQLException("[CachedRowSet] " + "Invalide index! The index must be between 1 and " + rows.length);
    }

    /**
     * Get required Object value.
     * @param columnIndex Column index.
     * @param map Type map.
     * @return Value.
     */
    public Object getObject(int columnIndex, java.util.Map map) throws java.sql.SQLException {
        requireResultSet();
        checkCurrentRow();
        int originalRowIndex = getOriginalRowIndex(cursorRow);

        Object obj = null;
        if (hasCurrentColumnValue(columnIndex - 1)) {
            // check for inserted values
            if (((Object[]) rows[cursorRow][1])[columnIndex - 1] == nullSentinel) {
                obj = null;
            } else {
                obj = ((Object[]) rows[cursorRow][1])[columnIndex - 1];
            }
        } else if (hasOriginalColumnValue(columnIndex - 1)) {
            // check for updated rows
            if (((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1] == nullSentinel) {
                obj = null;
            } else {
                obj = ((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1];
            }
        } else {
            // check if a resultset exists or we have an inserted
            // or deleted row
            if ((originalRowIndex < resultRowCount)) {
                // use the data from the result set
                resultSet.absolute(originalRowIndex + 1);
                // The map is used only on the result set path; cached values are returned as
                // stored.
                obj = resultSet.getObject(columnIndex, map);
            } else {
                // current row is not on the resultset, return the
                // default value
                obj = null;
            }
        }
        this.wasNull = obj == null;
        return obj;
    }

    /**
     * Get required Object value.
     * @param columnName Column name.
     * @param map Type map.
     * @return Value.
     */
    public Object getObject(String columnName, java.util.Map map) throws java.sql.SQLException {
        return getObject(findColumn(columnName), map);
    }

    /**
     * Get metadata for current RowSet object.
     */
    public java.sql.ResultSetMetaData getMetaData() throws java.sql.SQLException {
        requireResultSet();
        // This is the metadata of the cached result set.
        return resultSet.metaData;
    }

    /**
     * Get maximum number of rows.
     */
    public int getMaxRows() throws java.sql.SQLException {
        if (statement != null) {
            // this is the prefered source
            return statement.getMaxRows();
        } else if (maxRows >= 0) {
            // alternative source
            return maxRows;
        }
        return 0;
    }

    /**
     * Get the max field size.
     */
    public int getMaxFieldSize() throws java.sql.SQLException {
        if (statement != null) {
            // this is the prefered source
            return statement.getMaxFieldSize();
        } else if (maxFieldSize >= 0) {
            // alternative source
            return maxFieldSize;
        }
        return 0;
    }

    /**
     * Get required Long value.
     * @param columnName Column name.
     * @return Value.
     */
    public long getLong(String columnName) throws java.sql.SQLException {
        return getLong(findColumn(columnName));
    }

    /**
     * Get required Long value.
     * @param columnIndex Column index.
     * @return Value.
     */
    public long getLong(int columnIndex) throws SQLException {
        requireResultSet();
        checkCurrentRow();
        int originalRowIndex = getOriginalRowIndex(cursorRow);
        try {
            java.lang.Long l = null;
            if (hasCurrentColumnValue(columnIndex - 1)) {
                // check for inserted values
                if (((Object[]) rows[cursorRow][1])[columnIndex - 1] == nullSentinel) {
                    l = null;
                } else {
                    l = (java.lang.Long) ((Object[]) rows[cursorRow][1])[columnIndex - 1];
                }
            } else if (hasOriginalColumnValue(columnIndex - 1)) {
                // check for updated rows
                if (((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1] == nullSentinel) {
                    l = null;
                } else {
                    l = (java.lang.Long) ((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1];
                }
            } else {
                // check if a resultset exists or we have an inserted
                // or deleted row
                if (originalRowIndex < resultRowCount) {
                    // use the data from the result set
                    resultSet.absolute(originalRowIndex + 1);
                    long ll = resultSet.getLong(columnIndex);
                    this.wasNull = resultSet.wasNull();
                    return ll;
                } else {
                    // current row is not on the result set, return the
                    // default value
                    this.wasNull = true;
                    return 0;
                }
            }
            // the default return value is zero if no value exists
            if (l == null) {
                this.wasNull = true;
                return 0;
            }
            this.wasNull = false;
            return l.longValue();
        } catch (ClassCastException ce) {
            throw new java.sql.SQLException("[CachedRowSet] " + "Can not convert Object to Long!");
        }
    }

    /**
     * Get required Int value.
     * @param columnName Column name.
     * @return Value.
     */
    public int getInt(String columnName) throws java.sql.SQLException {
        return getInt(findColumn(columnName));
    }

    /**
     * Get required Int value.
     * @param columnIndex Column index.
     * @return Value.
     */
    public int getInt(int columnIndex) throws SQLException {
        requireResultSet();
        checkCurrentRow();
        int originalRowIndex = getOriginalRowIndex(cursorRow);
        try {
            Integer i = null;
            if (hasCurrentColumnValue(columnIndex - 1)) {
                // check for inserted values
                if (((Object[]) rows[cursorRow][1])[columnIndex - 1] == nullSentinel) {
                    i = null;
                } else {
                    i = (java.lang.Integer) ((Object[]) rows[cursorRow][1])[columnIndex - 1];
                }
            } else if (hasOriginalColumnValue(columnIndex - 1)) {
                // check for updated rows
                if (((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1] == nullSentinel) {
                    i = null;
                } else {
                    i = (java.lang.Integer) ((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1];
                }
            } else {
                // check if a resultset exists or we have an inserted
                // or deleted row
                if (originalRowIndex < resultRowCount) {
                    // use the data from the result set
                    resultSet.absolute(originalRowIndex + 1);
                    int ii = resultSet.getInt(columnIndex);
                    this.wasNull = resultSet.wasNull();
                    return ii;
                } else {
                    // current row is not on the result set, return the
                    // default value
                    this.wasNull = true;
                    return 0;
                }
            }
            // the default return value is zero if no value exists
            if (i == null) {
                this.wasNull = true;
                return 0;
            }
            this.wasNull = false;
            return i.intValue();
        } catch (ClassCastException ce) {
            throw new java.sql.SQLException("[CachedRowSet] " + "Can not convert Object to Integer!");
        }
    }

    /**
     * Get required Float value.
     * @param columnIndex Column index.
     * @return Value.
     */
    public float getFloat(int columnIndex) throws SQLException {
        requireResultSet();
        checkCurrentRow();
        int originalRowIndex = getOriginalRowIndex(cursorRow);
        try {
            java.lang.Float f = null;
            if (hasCurrentColumnValue(columnIndex - 1)) {
                // check for inserted values
                if (((Object[]) rows[cursorRow][1])[columnIndex - 1] == nullSentinel) {
                    f = null;
                } else {
                    f = (java.lang.Float) ((Object[]) rows[cursorRow][1])[columnIndex - 1];
                }
            } else if (hasOriginalColumnValue(columnIndex - 1)) {
                // check for updated rows
                if (((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1] == nullSentinel) {
                    f = null;
                } else {
                    f = (java.lang.Float) ((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1];
                }
            } else {
                // check if a resultset exists or we have an inserted
                // or deleted row
                if (originalRowIndex < resultRowCount) {
                    // use the data from the result set
                    resultSet.absolute(originalRowIndex + 1);
                    float ff = resultSet.getFloat(columnIndex);
                    this.wasNull = resultSet.wasNull();
                    return ff;
                } else {
                    // current row is not on the result set, return the
                    // default value
                    this.wasNull = true;
                    return 0;
                }
            }
            // the default return value is zero if no value exists
            if (f == null) {
                this.wasNull = true;
                return 0;
            }
            this.wasNull = false;
            return f.floatValue();
        } catch (ClassCastException ce) {
            throw new java.sql.SQLException("[CachedRowSet] " + "Can not convert Object to Float!");
        }
    }

    /**
     * Get required Float value.
     * @param columnName Column name.
     * @return Value.
     */
    public float getFloat(String columnName) throws SQLException {
        return getFloat(findColumn(columnName));
    }

    /**
     * Get fetch size.
     * @return Fetch size.
     */
    public int getFetchSize() throws java.sql.SQLException {
        requireResultSet();
        return resultSet.getFetchSize();
    }

    /**
     * Get fetch direction.
     * @return Fetch direction.
     */
    public int getFetchDirection() throws java.sql.SQLException {
        requireResultSet();
        return resultSet.getFetchDirection();
    }

    /**
     * Escape processing.
     * @return Escape processing.
     */
    public boolean getEscapeProcessing() throws java.sql.SQLException {
        return escapeProcessing;
    }

    /**
     * Get required Double value.
     * @param columnIndex Column index.
     * @return Value.
     */
    public double getDouble(int columnIndex) throws SQLException {
        requireResultSet();
        checkCurrentRow();
        int originalRowIndex = getOriginalRowIndex(cursorRow);
        try {
            java.lang.Double d = null;
            if (hasCurrentColumnValue(columnIndex - 1)) {
                // check for inserted values
                if (((Object[]) rows[cursorRow][1])[columnIndex - 1] == nullSentinel) {
                    d = null;
                } else {
                    d = (java.lang.Double) ((Object[]) rows[cursorRow][1])[columnIndex - 1];
                }
            } else if (hasOriginalColumnValue(columnIndex - 1)) {
                // check for updated rows
                if (((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1] == nullSentinel) {
                    d = null;
                } else {
                    d = (java.lang.Double) ((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1];
                }
            } else {
                // check if a resultset exists or we have an inserted
                // or deleted row
                if (originalRowIndex < resultRowCount) {
                    // use the data from the result set
                    resultSet.absolute(originalRowIndex + 1);
                    double dd = resultSet.getDouble(columnIndex);
                    this.wasNull = resultSet.wasNull();
                    return dd;
                } else {
                    // current row is not on the result set, return the
                    // default value
                    this.wasNull = true;
                    return 0;
                }
            }
            // the default return value is zero if no value exists
            if (d == null) {
                this.wasNull = true;
                return 0;
            }
            this.wasNull = false;
            return d.doubleValue();
        } catch (ClassCastException ce) {
            throw new java.sql.SQLException("[CachedRowSet] " + "Can not convert Object to Double!");
        }
    }

    /**
     * Get required Double value.
     * @param columnName Column name.
     * @return Value.
     */
    public double getDouble(String columnName) throws SQLException {
        return getDouble(findColumn(columnName));
    }

    /**
     * Get required Date value.
     * @param columnName Column name.
     * @return Value.
     */
    public java.sql.Date getDate(String columnName) throws java.sql.SQLException {
        return getDate(findColumn(columnName));
    }

    /**
     * Get required Date value.
     * @param columnIndex Column index.
     * @param cal Calendar.
     * @return Value.
     */
    public java.sql.Date getDate(int columnIndex, Calendar cal) throws java.sql.SQLException {
        requireResultSet();
        checkCurrentRow();
        int originalRowIndex = getOriginalRowIndex(cursorRow);
        try {
            java.sql.Date date = null;
            if (hasCurrentColumnValue(columnIndex - 1)) {
                // check for inserted values
                date = (java.sql.Date) ((Object[]) rows[cursorRow][1])[columnIndex - 1];
                // if the value is null the resultset-method is not used
                if ((date == null) || (((Object[]) rows[cursorRow][1])[columnIndex - 1] == nullSentinel)) {
                    // Same as getTime with a Calendar: a cached SQL NULL or empty slot yields the
                    // calendar's time as a Date, with wasNull false, and needs a non-null cal.
                    this.wasNull = false;
                    return new java.sql.Date(cal.getTime().getTime());
                }
            } else if (hasOriginalColumnValue(columnIndex - 1)) {
                // check for updated rows
                date = (java.sql.Date) ((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1];
                if ((date == null) || (((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1] == nullSentinel)) {
                    this.wasNull = false;
                    return new java.sql.Date(cal.getTime().getTime());
                }
            } else {
                // check if a resultset exists or we have an inserted
                // or deleted row
                if ((originalRowIndex < resultRowCount)) {
                    // use the data from the resultset
                    resultSet.absolute(originalRowIndex + 1);
                    date = resultSet.getDate(columnIndex, cal);
                } else {
                    // current row is not on the resultset, return the
                    // default
                    date = null;
                }
            }
            this.wasNull = date == null;
            return date;
        } catch (ClassCastException ce) {
            throw new java.sql.SQLException("[CachedRowSet] " + "Can not convert Object to java.sql.Date!");
        }
    }

    /**
     * Get required Date value.
     * @param columnIndex Column index.
     * @return Value.
     */
    public java.sql.Date getDate(int columnIndex) throws SQLException {
        requireResultSet();
        checkCurrentRow();
        int originalRowIndex = getOriginalRowIndex(cursorRow);
        try {
            java.sql.Date date = null;
            if (hasCurrentColumnValue(columnIndex - 1)) {
                // check for inserted values
                if (((Object[]) rows[cursorRow][1])[columnIndex - 1] == nullSentinel) {
                    date = null;
                } else {
                    date = (java.sql.Date) ((Object[]) rows[cursorRow][1])[columnIndex - 1];
                }
            } else if (hasOriginalColumnValue(columnIndex - 1)) {
                // check for updated rows
                if (((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1] == nullSentinel) {
                    date = null;
                } else {
                    date = (java.sql.Date) ((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1];
                }
            } else {
                // check if a resultset exists or we have an inserted
                // or deleted row
                if ((originalRowIndex < resultRowCount)) {
                    // use the data from the resultset
                    resultSet.absolute(originalRowIndex + 1);
                    date = resultSet.getDate(columnIndex);
                } else {
                    // current row is not on the resultset, return the
                    // default value
                    date = null;
                }
            }
            this.wasNull = date == null;
            return date;
        } catch (ClassCastException ce) {
            throw new java.sql.SQLException("[CachedRowSet] " + "Can not convert Object to java.sql.Date!");
        }
    }

    /**
     * Get required Date value.
     * @param columnName Column name.
     * @param cal Calendar.
     * @return Value.
     */
    public java.sql.Date getDate(String columnName, Calendar cal) throws java.sql.SQLException {
        return getDate(findColumn(columnName), cal);
    }

    /**
     * Get the name of the data source.
     * @return Data source name or null if not set.
     */
    public String getDataSourceName() {
        return dataSourceName;
    }

    /**
     * Get the name with which the cursor is currently associated.
     */
    public String getCursorName() throws java.sql.SQLException {
        requireResultSet();
        return resultSet.getCursorName();
    }

    /**
     * Get concurrency type for the result set.
     * @return Result set concurrency type indicator.
     */
    public int getConcurrency() throws java.sql.SQLException {
        requireResultSet();
        return resultSet.getConcurrency();
    }

    /**
     * Get query command.
     */
    public String getCommand() {
        return command;
    }

    /**
     * Get required Clob value.
     * @param columnIndex Column index.
     * @return Value.
     */
    public Clob getClob(int columnIndex) throws java.sql.SQLException {
        requireResultSet();
        checkCurrentRow();
        int originalRowIndex = getOriginalRowIndex(cursorRow);
        try {
            java.sql.Clob c = null;
            if (hasCurrentColumnValue(columnIndex - 1)) {
                // check for inserted values
                if (((Object[]) rows[cursorRow][1])[columnIndex - 1] == nullSentinel) {
                    c = null;
                } else {
                    c = (java.sql.Clob) ((Object[]) rows[cursorRow][1])[columnIndex - 1];
                }
            } else if (hasOriginalColumnValue(columnIndex - 1)) {
                // check for updated rows
                if (((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1] == nullSentinel) {
                    c = null;
                } else {
                    c = (java.sql.Clob) ((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1];
                }
            } else {
                // check if a resultset exists or we have an inserted
                // or deleted row
                if ((originalRowIndex < resultRowCount)) {
                    // use the data from the resultset
                    resultSet.absolute(originalRowIndex + 1);
                    c = resultSet.getClob(columnIndex);
                } else {
                    // current row is not on the resultset, return the
                    // default value
                    c = null;
                }
            }
            this.wasNull = c == null;
            return c;
        } catch (ClassCastException ce) {
            throw new java.sql.SQLException("[CachedRowSet] " + "Can not convert Object to java.sql.Clob!");
        }
    }

    /**
     * Get required Clob value.
     * @param columnName Column name.
     * @return Value.
     */
    public Clob getClob(String columnName) throws java.sql.SQLException {
        return getClob(findColumn(columnName));
    }

    /**
     * Get required character stream.
     * @param columnIndex Column index.
     * @return Stream.
     */
    public Reader getCharacterStream(int columnIndex) throws java.sql.SQLException {
        requireResultSet();
        checkCurrentRow();
        int originalRowIndex = getOriginalRowIndex(cursorRow);
        try {
            java.io.Reader r = null;
            if (hasCurrentColumnValue(columnIndex - 1)) {
                // check for inserted values
                if (((Object[]) rows[cursorRow][1])[columnIndex - 1] == nullSentinel) {
                    r = null;
                } else {
                    r = (java.io.Reader) ((Object[]) rows[cursorRow][1])[columnIndex - 1];
                }
            } else if (hasOriginalColumnValue(columnIndex - 1)) {
                // check for updated rows
                if (((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1] == nullSentinel) {
                    r = null;
                } else {
                    r = (java.io.Reader) ((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1];
                }
            } else {
                // check if a resultset exists or we have an inserted
                // or deleted row
                if ((originalRowIndex < resultRowCount)) {
                    // use the data from the resultset
                    resultSet.absolute(originalRowIndex + 1);
                    r = resultSet.getCharacterStream(columnIndex);
                } else {
                    // current row is not on the resultset, return the
                    // default value
                    r = null;
                }
            }
            this.wasNull = r == null;
            return r;
        } catch (ClassCastException ce) {
            throw new java.sql.SQLException("[CachedRowSet] " + "Can not convert Object to java.io.Reader!");
        }
    }

    /**
     * Get required character stream.
     * @param columnName Column name.
     * @return Stream.
     */
    public Reader getCharacterStream(String columnName) throws java.sql.SQLException {
        return getCharacterStream(findColumn(columnName));
    }

    /**
     * Get required byte array value.
     * @param columnIndex Column index.
     * @return Value.
     */
    public byte[] getBytes(int columnIndex) throws java.sql.SQLException {
        requireResultSet();
        checkCurrentRow();
        int originalRowIndex = getOriginalRowIndex(cursorRow);
        try {
            byte[] bytes = null;
            if (hasCurrentColumnValue(columnIndex - 1)) {
                // check for inserted values
                if (((Object[]) rows[cursorRow][1])[columnIndex - 1] == nullSentinel) {
                    bytes = null;
                } else {
                    bytes = (byte[]) ((Object[]) rows[cursorRow][1])[columnIndex - 1];
                }
            } else if (hasOriginalColumnValue(columnIndex - 1)) {
                // check for updated rows
                if (((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1] == nullSentinel) {
                    bytes = null;
                } else {
                    bytes = (byte[]) ((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1];
                }
            } else {
                // check if a resultset exists or we have an inserted
                // or deleted row
                if ((originalRowIndex < resultRowCount)) {
                    // use the data from the resultset
                    resultSet.absolute(originalRowIndex + 1);
                    bytes = resultSet.getBytes(columnIndex);
                } else {
                    // current row is not on the resultset, return the
                    // default value
                    bytes = null;
                }
            }
            this.wasNull = bytes == null;
            return bytes;
        } catch (ClassCastException ce) {
            throw new java.sql.SQLException("[CachedRowSet] " + "Can not convert Object to byte[]!");
        }
    }

    /**
     * Get required byte array value.
     * @param columnName Column name.
     * @return Value.
     */
    public byte[] getBytes(String columnName) throws java.sql.SQLException {
        return getBytes(findColumn(columnName));
    }

    /**
     * Get required Byte value.
     * @param columnName Column name.
     * @return Value.
     */
    public byte getByte(String columnName) throws SQLException {
        return getByte(findColumn(columnName));
    }

    /**
     * Get required Byte value.
     * @param columnIndex Column index.
     * @return Value.
     */
    public byte getByte(int columnIndex) throws SQLException {
        requireResultSet();
        checkCurrentRow();
        int originalRowIndex = getOriginalRowIndex(cursorRow);
        try {
            java.lang.Byte b = null;
            if (hasCurrentColumnValue(columnIndex - 1)) {
                // check for inserted values
                if (((Object[]) rows[cursorRow][1])[columnIndex - 1] == nullSentinel) {
                    b = null;
                } else {
                    b = (java.lang.Byte) ((Object[]) rows[cursorRow][1])[columnIndex - 1];
                }
            } else if (hasOriginalColumnValue(columnIndex - 1)) {
                // check for updated rows
                if (((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1] == nullSentinel) {
                    b = null;
                } else {
                    b = (java.lang.Byte) ((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1];
                }
            } else {
                // check if a resultset exists or we have an inserted
                // or deleted row
                if (originalRowIndex < resultRowCount) {
                    // use the data from the resultset
                    resultSet.absolute(originalRowIndex + 1);
                    byte x00 = resultSet.getByte(columnIndex);
                    this.wasNull = resultSet.wasNull();
                    return x00;
                } else {
                    // current row is not on the resultset, return the
                    // default value
                    this.wasNull = true;
                    return 0;
                }
            }
            // the default return value is zero if no value exists
            if (b == null) {
                this.wasNull = true;
                return 0;
            }
            this.wasNull = false;
            return b.byteValue();
        } catch (ClassCastException ce) {
            throw new java.sql.SQLException("[CachedRowSet] " + "Can not convert Object to java.lang.Byte!");
        }
    }

    /**
     * Get required Boolean value.
     * @param columnIndex Column index.
     * @return Value.
     */
    public boolean getBoolean(int columnIndex) throws SQLException {
        requireResultSet();
        checkCurrentRow();
        int originalRowIndex = getOriginalRowIndex(cursorRow);
        try {
            java.lang.Boolean b = null;
            if (hasCurrentColumnValue(columnIndex - 1)) {
                // check for inserted values
                if (((Object[]) rows[cursorRow][1])[columnIndex - 1] == nullSentinel) {
                    b = null;
                } else {
                    b = (java.lang.Boolean) ((Object[]) rows[cursorRow][1])[columnIndex - 1];
                }
            } else if (hasOriginalColumnValue(columnIndex - 1)) {
                // check for updated rows
                if (((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1] == nullSentinel) {
                    b = null;
                } else {
                    b = (java.lang.Boolean) ((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1];
                }
            } else {
                // check if a resultset exists or we have an inserted
                // or deleted row
                if (originalRowIndex < resultRowCount) {
                    // use the data from the resultset
                    resultSet.absolute(originalRowIndex + 1);
                    boolean x00 = resultSet.getBoolean(columnIndex);
                    this.wasNull = resultSet.wasNull();
                    return x00;
                } else {
                    // current row is not on the resultset, return the
                    // default
                    this.wasNull = true;
                    // As with the numeric getters, a missing value reads as false with wasNull
                    // set.
                    return false;
                }
            }
            // the default return value is false if no value exists
            if (b == null) {
                this.wasNull = true;
                return false;
            }
            this.wasNull = false;
            return b.booleanValue();
        } catch (ClassCastException ce) {
            throw new java.sql.SQLException("[CachedRowSet] " + "Can not convert Object to java.lang.Boolean!");
        }
    }

    /**
     * Get required Boolean value.
     * @param columnName Column name.
     * @return Value.
     */
    public boolean getBoolean(String columnName) throws SQLException {
        return getBoolean(findColumn(columnName));
    }

    /**
     * Get required Blob value.
     * @param columnIndex Column index.
     * @return Value.
     */
    public Blob getBlob(int columnIndex) throws java.sql.SQLException {
        requireResultSet();
        checkCurrentRow();
        int originalRowIndex = getOriginalRowIndex(cursorRow);
        try {
            java.sql.Blob b = null;
            if (hasCurrentColumnValue(columnIndex - 1)) {
                // check for inserted values
                if (((Object[]) rows[cursorRow][1])[columnIndex - 1] == nullSentinel) {
                    b = null;
                } else {
                    b = (java.sql.Blob) ((Object[]) rows[cursorRow][1])[columnIndex - 1];
                }
            } else if (hasOriginalColumnValue(columnIndex - 1)) {
                // check for updated rows
                if (((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1] == nullSentinel) {
                    b = null;
                } else {
                    b = (java.sql.Blob) ((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1];
                }
            } else {
                // check if a resultset exists or we have an inserted
                // or deleted row
                if ((originalRowIndex < resultRowCount)) {
                    // use the data from the resultset
                    resultSet.absolute(originalRowIndex + 1);
                    b = resultSet.getBlob(columnIndex);
                } else {
                    // current row is not on the resultset, return the
                    // default value
                    b = null;
                }
            }
            this.wasNull = b == null;
            return b;
        } catch (ClassCastException ce) {
            throw new java.sql.SQLException("[CachedRowSet] " + "Can not convert Object to java.sql.Blob!");
        }
    }

    /**
     * Get required Blob value.
     * @param columnName Column name.
     * @return Value.
     */
    public Blob getBlob(String columnName) throws java.sql.SQLException {
        return getBlob(findColumn(columnName));
    }

    /**
     * Get required binary stream.
     * @param columnName Column name.
     * @return Stream.
     */
    public InputStream getBinaryStream(String columnName) throws java.sql.SQLException {
        return getBinaryStream(findColumn(columnName));
    }

    /**
     * Get required binary stream.
     * @param columnIndex Column index.
     * @return Stream.
     */
    public InputStream getBinaryStream(int columnIndex) throws java.sql.SQLException {
        requireResultSet();
        checkCurrentRow();
        int originalRowIndex = getOriginalRowIndex(cursorRow);
        try {
            java.io.InputStream is = null;
            if (hasCurrentColumnValue(columnIndex - 1)) {
                // check for inserted values
                if (((Object[]) rows[cursorRow][1])[columnIndex - 1] == nullSentinel) {
                    is = null;
                } else {
                    is = (java.io.InputStream) ((Object[]) rows[cursorRow][1])[columnIndex - 1];
                }
            } else if (hasOriginalColumnValue(columnIndex - 1)) {
                // check for updated rows
                if (((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1] == nullSentinel) {
                    is = null;
                } else {
                    is = (java.io.InputStream) ((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1];
                }
            } else {
                // check if a resultset exists or we have an inserted
                // or deleted row
                if ((originalRowIndex < resultRowCount)) {
                    // use the data from the resultset
                    resultSet.absolute(originalRowIndex + 1);
                    is = resultSet.getBinaryStream(columnIndex);
                } else {
                    // current row is not on the resultset, return the
                    // default value
                    is = null;
                }
            }
            this.wasNull = is == null;
            return is;
        } catch (ClassCastException ce) {
            throw new java.sql.SQLException("[CachedRowSet] " + "Can not convert Object to java.io.InputStream!");
        }
    }

    /**
     * Get required BigDecimal value.
     * @param columnIndex Column index.
     * @param scale Scale.
     * @return Value.
     */
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws java.sql.SQLException {
        requireResultSet();
        checkCurrentRow();
        int originalRowIndex = getOriginalRowIndex(cursorRow);
        try {
            BigDecimal val = null;
            if (hasCurrentColumnValue(columnIndex - 1)) {
                // check for inserted values
                if (((Object[]) rows[cursorRow][1])[columnIndex - 1] == nullSentinel) {
                    val = null;
                } else {
                    val = (java.math.BigDecimal) ((Object[]) rows[cursorRow][1])[columnIndex - 1];
                }
            } else if (hasOriginalColumnValue(columnIndex - 1)) {
                // check for updated rows
                if (((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1] == nullSentinel) {
                    val = null;
                } else {
                    val = (java.math.BigDecimal) ((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1];
                }
            } else {
                // check if a resultset exists or we have an inserted
                // or deleted row
                if ((originalRowIndex < resultRowCount)) {
                    // use the data from the resultset
                    resultSet.absolute(originalRowIndex + 1);
                    val = resultSet.getBigDecimal(columnIndex, scale);
                } else {
                    // current row is not on the resultset, return the
                    // default value
                    val = null;
                }
            }
            if (val != null) {
                this.wasNull = false;
                // setScale without a rounding mode can only add or drop zeros. 1.2 at scale 3
                // gives 1.200, while 1.25 at scale 1 throws ArithmeticException. A value from the
                // result set path is scaled here a second time.
                return val.setScale(scale);
            } else {
                this.wasNull = true;
                return null;
            }
        } catch (ClassCastException ce) {
            throw new java.sql.SQLException("[CachedRowSet] " + "Can not convert Object to java.math.BigDecimal!");
        }
    }

    /**
     * Get required BigDecimal value.
     * @param columnName Column name.
     * @param scale Scale.
     * @return Value.
     */
    public BigDecimal getBigDecimal(String columnName, int scale) throws java.sql.SQLException {
        return getBigDecimal(findColumn(columnName), scale);
    }

    /**
     * Get required BigDecimal value.
     * @param columnName Column name.
     * @return Value.
     */
    public BigDecimal getBigDecimal(String columnName) throws java.sql.SQLException {
        return getBigDecimal(findColumn(columnName));
    }

    /**
     * Get required BigDecimal value.
     * @param columnIndex Column index.
     * @return Value.
     */
    public BigDecimal getBigDecimal(int columnIndex) throws java.sql.SQLException {
        requireResultSet();
        checkCurrentRow();
        int originalRowIndex = getOriginalRowIndex(cursorRow);
        try {
            BigDecimal val = null;
            if (hasCurrentColumnValue(columnIndex - 1)) {
                // check for inserted values
                if (((Object[]) rows[cursorRow][1])[columnIndex - 1] == nullSentinel) {
                    val = null;
                } else {
                    val = (java.math.BigDecimal) ((Object[]) rows[cursorRow][1])[columnIndex - 1];
                }
            } else if (hasOriginalColumnValue(columnIndex - 1)) {
                // check for updated rows
                if (((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1] == nullSentinel) {
                    val = null;
                } else {
                    val = (java.math.BigDecimal) ((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1];
                }
            } else {
                // check if a resultset exists or we have an inserted
                // or deleted row
                if ((originalRowIndex < resultRowCount)) {
                    // use the data from the resultset
                    resultSet.absolute(originalRowIndex + 1);
                    val = resultSet.getBigDecimal(columnIndex);
                } else {
                    // current row is not on the resultset, return the
                    // default value
                    val = null;
                }
            }
            this.wasNull = val == null;
            return val;
        } catch (ClassCastException ce) {
            throw new java.sql.SQLException("[CachedRowSet] " + "Can not convert Object to java.math.BigDecimal!");
        }
    }

    /**
     * Get required ASCII stream.
     * @param columnIndex Column index.
     * @return Stream.
     */
    public java.io.InputStream getAsciiStream(int columnIndex) throws java.sql.SQLException {
        requireResultSet();
        checkCurrentRow();
        int originalRowIndex = getOriginalRowIndex(cursorRow);
        try {
            java.io.InputStream is = null;
            if (hasCurrentColumnValue(columnIndex - 1)) {
                // check for inserted values
                if (((Object[]) rows[cursorRow][1])[columnIndex - 1] == nullSentinel) {
                    is = null;
                } else {
                    is = (java.io.InputStream) ((Object[]) rows[cursorRow][1])[columnIndex - 1];
                }
            } else if (hasOriginalColumnValue(columnIndex - 1)) {
                // check for udated rows
                if (((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1] == nullSentinel) {
                    is = null;
                } else {
                    is = (java.io.InputStream) ((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1];
                }
            } else {
                // check if a resultset exists or we have an inserted
                // or deleted row
                if ((originalRowIndex < resultRowCount)) {
                    // use the data from the resultset
                    resultSet.absolute(originalRowIndex + 1);
                    is = resultSet.getAsciiStream(columnIndex);
                } else {
                    // current row is not on the resultset, return
                    // the default value
                    is = null;
                }
            }
            this.wasNull = is == null;
            return is;
        } catch (ClassCastException ce) {
            throw new java.sql.SQLException("[CachedRowSet] " + "Can not convert Object to java.io.InputStream!");
        }
    }

    /**
     * Get required ASCII stream.
     * @param columnName Column name.
     * @return Stream.
     */
    public java.io.InputStream getAsciiStream(String columnName) throws java.sql.SQLException {
        return getAsciiStream(findColumn(columnName));
    }

    /**
     * Get required Array value.
     * @param columnIndex Column index.
     * @return Value.
     */
    public Array getArray(int columnIndex) throws java.sql.SQLException {
        requireResultSet();
        checkCurrentRow();
        int originalRowIndex = getOriginalRowIndex(cursorRow);
        try {
            java.sql.Array array = null;
            if (hasCurrentColumnValue(columnIndex - 1)) {
                // check for inserted values
                if (((Object[]) rows[cursorRow][1])[columnIndex - 1] == nullSentinel) {
                    array = null;
                } else {
                    array = (java.sql.Array) ((Object[]) rows[cursorRow][1])[columnIndex - 1];
                }
            } else if (hasOriginalColumnValue(columnIndex - 1)) {
                // check for updated rows
                if (((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1] == nullSentinel) {
                    array = null;
                } else {
                    array = (java.sql.Array) ((Object[]) originalRows[originalRowIndex][1])[columnIndex - 1];
                }
            } else {
                // check if a resultset exists or we have an inserted
                // or deleted row
                if ((originalRowIndex < resultRowCount)) {
                    // use the data from the resultset
                    resultSet.absolute(originalRowIndex + 1);
                    array = resultSet.getArray(columnIndex);
                } else {
                    // current row is not on the resultset, return the
                    // default value
                    array = null;
                }
            }
            this.wasNull = array == null;
            return array;
        } catch (ClassCastException ce) {
            throw new java.sql.SQLException("[CachedRowSet] " + "Can not convert Object to java.sql.Array!");
        }
    }

    /**
     * Get required Array value.
     * @param columnName Column name.
     * @return Value.
     */
    public Array getArray(String columnName) throws java.sql.SQLException {
        return getArray(findColumn(columnName));
    }

    /**
     * Move the cursor to the first row.
     */
    public boolean first() throws java.sql.SQLException {
        requireResultSet();
        onInsertRow = false;
        notifyListeners(CachedRowSet.STATE_NONE);
        // at which position stard we to search
        int pos = 0;
        if (rowCount <= 0) {
            return false;
        }
        if (showDeleted) {
            // easy
            cursorRow = pos;
            return true;
        } else {
            // find the next 'real' row
            while (true) {
                // try to avoid out of range exception
                if (pos < rowCount) {
                    if (rows[pos][0] == CachedRowSet.ROW_DELETED) {
                        pos++;
                    } else {
                        // this is the first row
                        break;
                    }
                } else {
                    break;
                }
            }
            // check if we are within valid range
            if (pos < rowCount) {
                cursorRow = pos;
                return true;
            } else {
                // When every row is deleted and hidden, the cursor keeps its position and false is
                // returned.
                return false;
            }
        }
    }

    /**
     * Maps the given CachedRowSet column name to its CachedRowSet column index.
     * @param name Column name.
     * @return Index of the specified column name.
     */
    public int findColumn(String name) throws SQLException {
        requireResultSet();
        for (int x = 0; x < this.columnCount; x++) {
            // Names match without regard to case, and the first match wins for duplicates. The
            // result is 1-based; a missing name fails with SQLState S0022.
            if (columnNames[x].equalsIgnoreCase(name)) {
                return x + 1;
            }
        }
        throw new java.sql.SQLException("[CachedRowSet]" + "Column '" + name + "' not found.", "S0022");
    }

    /**
     * executes a SQL command
     */
    public void execute() throws java.sql.SQLException {
        Statement stmt;

        // Opens a connection from the data source name or the URL, unless one is already held.
        getConnection(); // if it is a data source, get the connection here

        // A PreparedStatement is used only when parameters were set. Either way the statement is
        // scroll-insensitive and read-only, because the row set repositions the result set with
        // absolute() on every read.
        if (params.size() > 0) {
            stmt = connection.prepareStatement(command, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        } else {
            stmt = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        }

        if (maxRows >= 0) {
            stmt.setMaxRows(maxRows);
        }

        stmt.setEscapeProcessing(escapeProcessing);

        ResultSet rs;

        if (params.size() > 0) {
            // savedParams then refers to the same Vector as params; it is what writeObject stores.
            this.savedParams = params;
            // this is a prepared statement or callable statement
            if (stmt instanceof com.inet.pool.PooledPreparedStatement) {
                setStatementParams((com.inet.pool.PooledPreparedStatement) stmt);
                rs = ((com.inet.pool.PooledPreparedStatement) stmt).executeQuery();
            } else {
                setStatementParams((OraPreparedStatement) stmt);
                rs = ((OraPreparedStatement) stmt).executeQuery();
            }
            if (rs instanceof com.inet.pool.PooledResultSet) {
                resultSet = (OraResultSet) ((com.inet.pool.PooledResultSet) rs).resultSet;
            } else {
                resultSet = (OraResultSet) rs;
            }

        } else {
            // this is a simple statement
            rs = stmt.executeQuery(command);
            if (rs instanceof com.inet.pool.PooledResultSet) {
                resultSet = (OraResultSet) ((com.inet.pool.PooledResultSet) rs).resultSet;
            } else {
                resultSet = (OraResultSet) rs;
            }
        }

        // The statement stays open for getStatement, getQueryTimeout and getMaxRows; setCommand
        // and close release it.
        this.statement = stmt;

        // check if the result set is scrollable
        if (resultSet.getType() == ResultSet.TYPE_FORWARD_ONLY) {
            throw new java.sql.SQLException("ResultSet is not scrollable!");
        } else {
            // insertRowData must exist before initFromResultSet runs. That method resets the rows
            // and sizes pendingUpdates, but leaves the insert row alone.
            this.columnCount = resultSet.metaData.getColumnCount();
            // initialize the data array for the current inserted row
            insertRowData = new Object[columnCount];
            // build the internal structure for the caching rowset
            initFromResultSet((OraResultSet) resultSet);
            // STATE_DELETED reaches listeners as rowSetChanged.
            notifyListeners(CachedRowSet.STATE_DELETED);
        }
    }

    /**
     * Delete a row.
     */
    public void deleteRow() throws SQLException {
        requireResultSet();
        // The rowChanged event is sent before any check, even when the cursor is off the rows and
        // nothing is deleted.
        notifyListeners(CachedRowSet.STATE_ALTERED);
        if (cursorRow < 0 || cursorRow >= rowCount) {
            return;
        }
        // skip the rows that are already marked as deleted; if all
        // remaining rows are deleted the cursor goes after the last row
        while (true) {
            // is the last row reached ?
            if (isLast()) {
                // yes
                if (rows[cursorRow][0] == CachedRowSet.ROW_DELETED) {
                    // other rows are marked as deleted so
                    afterLast();
                }
                break;
            } else {
                // no
                if (rows[cursorRow][0] == CachedRowSet.ROW_DELETED) {
                    // set cursor to the next active (non marked as deleted row)
                    cursorRow++;
                } else {
                    // the current row is the one to delete
                    break;
                }
            }
        }
        // A row inserted through this row set and never accepted has no database row, so it is
        // removed from the array outright. Any other row only gets the ROW_DELETED tag, and
        // acceptChanges sends the DELETE.
        if (rows[cursorRow][0] == CachedRowSet.ROW_INSERTED) {
            // remove the row when not yet updated to Oracle
            Object[][] oldRows = rows;
            // a row is now deleted
            rows = new Object[--rowCount][2];
            // copy the old rows if we have
            if (rowCount > 0) {
                // Example: five rows with an inserted row at cursorRow 2 leave rowCount 4. Rows 0
                // and 1 are copied first, then old rows 3 and 4 move to indexes 2 and 3.
                if (cursorRow > 0) {
                    System.arraycopy(oldRows, 0, rows, 0, cursorRow);
                    if (cursorRow < rowCount) {
                        System.arraycopy(oldRows, cursorRow + 1, rows, cursorRow, rowCount - cursorRow);
                    }
                } else {
                    System.arraycopy(oldRows, 1, rows, 0, rowCount);
                }
            }
        } else {
            // this row is marked as deleted, it will be deleted by acceptChanges()
            rows[cursorRow][0] = CachedRowSet.ROW_DELETED;
        }
        // the number of active rows is now decreased
        activeRowCount--;
    }

    /**
     * Close the row set.
     */
    public void close() throws java.sql.SQLException {
        // Each resource is closed separately, so a missing or failing one does not stop the rest,
        // and errors are discarded.
        try {
            resultSet.close();
        } catch (Exception e) {
        }
        resultSet = null;
        try {
            statement.close();
        } catch (Exception e) {
        }
        statement = null;
        try {
            connection.close();
        } catch (Exception e) {
        }
        connection = null;
        // release the cached rows
        rows = null;
        // After close, rows is null, so row access needs a new execute or populate.
        notifyListeners(CachedRowSet.STATE_DELETED);
    }

    /**
     * Clear all warnings of the result set.
     */
    public void clearWarnings() throws java.sql.SQLException {
        requireResultSet();
        resultSet.clearWarnings();
    }

    /**
     * Clear the parameters.
     */
    public void clearParameters() throws java.sql.SQLException {
        // The open statement's parameters and the stored ones are both cleared.
        if (statement instanceof PreparedStatement) {
            ((java.sql.PreparedStatement) statement).clearParameters();
        }
        params.removeAllElements();
    }

    /**
     * Cancel updates made to the current row.
     */
    public void cancelRowUpdates() throws java.sql.SQLException {
        requireResultSet();
        checkCurrentRow();
        if (rowCount > 0 || onInsertRow || rowInserted() || rowDeleted()) {
            // test if the row is modified
            if (rows[cursorRow][0] == CachedRowSet.ROW_UPDATED) {
                // change the status of the row
                rows[cursorRow][0] = CachedRowSet.ROW_ORIGINAL;
                // recover all modifications made to this row
                refreshRow();
            }
        } else {
            throw new java.sql.SQLException("[CachedRowSet]" + "The CachedRowSet has no data.");
        }
    }

    /**
     * Move cursor to the beginning.
     */
    public void beforeFirst() {
        onInsertRow = false;
        // No result set is required here, so this also works after release.
        notifyListeners(CachedRowSet.STATE_NONE);
        // put cursor before the first row
        cursorRow = -1;
    }

    /**
     * Move cursor to the end.
     */
    public void afterLast() throws java.sql.SQLException {
        requireResultSet();
        onInsertRow = false;
        notifyListeners(CachedRowSet.STATE_NONE);
        // put the cursor after the last row
        cursorRow = rowCount;
    }

    /**
     * Register a row set listener.
     * @param listener Listener to add.
     */
    public void addRowSetListener(javax.sql.RowSetListener listener) {
        if (listeners == null) {
            listeners = new Vector();
        }
        listeners.addElement(listener);
    }

    /**
     * Move cursor to a given position.
     * @param row New absolute row position.
     */
    public boolean absolute(int row) throws java.sql.SQLException {
        requireResultSet();

        onInsertRow = false;
        // a row number of zero is not possible
        if (row == 0) {
            // Row numbers are 1-based; negative numbers count from the end, with -1 as the last
            // row.
            throw new java.sql.SQLException("The row number must be different from 0!");
        } else {
            if (getShowDeleted()) {
                // navigating
                // a) using positive numbers means a offset from the beginning
                // b) using negative numbers means the row should be counted
                // from the last row
                if (row < 0) {
                    // navigate from the last row
                    // test, are that many rows active
                    if (rowCount >= (-1 * row)) {
                        // Example: with rowCount 5, absolute(-1) gives index 4 and absolute(-5)
                        // gives index 0.
                        cursorRow = rowCount + row;
                    } else {
                        beforeFirst();
                        return false;
                    }
                } else {
                    // navigate from the first row
                    if (rowCount >= row) {
                        cursorRow = row - 1;
                    } else {
                        afterLast();
                        return false;
                    }
                }
            } else {
                if (row < 0) {
                    // navigate from the last row
                    // test, are that many rows active
                    if (activeRowCount >= (-1 * row)) {
                        // The start index is shifted down by the deleted rows in the tail.
                        // Example: tags [O, D, O, O] and absolute(-3) start at 4 - 3 = 1, and one
                        // deleted row among indexes 1 to 3 gives index 0.
                        cursorRow = rowCount + row;
                        for (int x = (rowCount - 1); x >= cursorRow; x--) {
                            if (rows[x][0] == CachedRowSet.ROW_DELETED) {
                                cursorRow--;
                            }
                        }
                        // make sure that we have a real row
                        while (rows[cursorRow][0] == CachedRowSet.ROW_DELETED) {
                            cursorRow--;
                        }
                    } else {
                        beforeFirst();
                        return false;
                    }
                } else {
                    // navigate from the first row
                    if (activeRowCount >= row) {
                        // Deleted rows among the first row slots shift the index up. Example: tags
                        // [O, D, O, O] and absolute(2) start at 1, then one deleted row gives
                        // index 2.
                        cursorRow = row - 1;
                        for (int x = 0; x < row; x++) {
                            if (rows[x][0] == CachedRowSet.ROW_DELETED) {
                                cursorRow++;
                            }
                        }
                        // make sure that we have a real row
                        while (rows[cursorRow][0] == CachedRowSet.ROW_DELETED) {
                            cursorRow++;
                        }
                        return true;
                    } else {
                        afterLast();
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Shows if the deleted rows should be included in the collection.
     * @return true if the 'showDeleted' property of the cached rowset is set false if not
     */
    public boolean getShowDeleted() throws SQLException {
        return showDeleted;
    }

    /**
     * Determines if the collection should include deleted rows.
     * @param value True if the collection is to show the deleted rows, false otherwise
     */
    public void setShowDeleted(boolean value) throws SQLException {
        // This changes only how navigation and size() treat deleted rows. The cursor is not moved,
        // so it can stay on a row that is hidden afterwards.
        showDeleted = value;
    }

    /**
     * Reads the rows of the given result set into this RowSet object and closes
     * the result set.
     * @param resultSet. ResultSet object.
     */
    public void populate(ResultSet resultSet) throws java.sql.SQLException {
        // Only this driver's result sets are accepted, directly or inside a pooled wrapper. Any
        // other class ends in an unchecked ClassCastException, not an SQLException.
        OraResultSet rs;
        if (resultSet instanceof OraResultSet) {
            rs = (OraResultSet) resultSet;
        } else if (resultSet instanceof com.inet.pool.PooledResultSet) {
            // have to test 'PooledResultSet'
            rs = (OraResultSet) ((com.inet.pool.PooledResultSet) resultSet).resultSet;
        } else {
            throw new ClassCastException("You must use ResultSet from this driver!");
        }

        if (rs.getType() == ResultSet.TYPE_FORWARD_ONLY) {
            throw new java.sql.SQLException("ResultSet is not scrollable!");
        } else {
            rs.next();
            // create our cluster resultset
            this.resultSet = new OraResultSet();
            // The new result set refers to the same row data as rs and takes over its position and
            // connection.
            this.resultSet.rows = rs.rows;
            this.resultSet.locatorRows = rs.locatorRows;
            this.resultSet.absolute(rs.rowIndex + 1);
            // create the data array for the current inserted row
            this.columnCount = rs.metaData.getColumnCount();
            this.insertRowData = new Object[this.columnCount];
            // we have to set our connection
            this.resultSet.connection = rs.connection;
            // build the internal structure for the caching rowset
            initFromResultSet(rs);
            // store the command to execute
            command = rs.cursorName;
            // The cursor name of rs becomes the stored command, lowercased.
            command = command.toLowerCase();
            // Here resultSet is the parameter, which hides the field. The caller's result set is
            // closed, while the new one stays in use.
            resultSet.close();
        }
    }

    /**
     * Execute command.
     * @param connection. Oracle connection.
     */
    public void execute(Connection connection) throws java.sql.SQLException {
        this.connection = connection;
        execute();
    }

    /**
     * Commit the recorded changes (updated, deleted and inserted rows) to the
     * table set with <code>setTableName</code>.
     */
    public void acceptChanges() throws java.sql.SQLException {
        // Writing needs a writable connection. The read-only flag is cleared on the row set and,
        // through setReadOnly, on a connection already held. getConnection then opens one if none
        // is held and applies the same flag.
        requireResultSet();
        this.setReadOnly(false);
        getConnection();

        // holds the first row that was updated
        int ufirstRow = -1;
        // set status for the final deleting operation
        Object status = null;
        // length is taken once. Deleted rows decrement rowCount inside the loop, but every one of
        // the original length slots is still visited. The cursor position is saved here and put
        // back on every path at the end.
        int length = rowCount;
        boolean changesMade = false;
        // save current cursor position, it is restored at the end
        int cursor = this.cursorRow;

        // With no rows or no table name, nothing is written. Only the missing table name is
        // reported, through the DriverManager log writer.
        if (length > 0) {
            // we have only to do something if the cachedrowset has rows
            if (this.tableName != null) {
                // switch autocommit off to be able to commit multiple updates
                // to the database
                boolean autoCommit = connection.getAutoCommit();
                connection.setAutoCommit(false);
                // reset the flag for the changes
                this.hadChanges = false;
                // Autocommit is switched off before this loop, and all statements of one call are
                // committed together after it. The connection is left with autocommit off.
                for (int x = 0; x < length; x++) {
                    // originalX addresses the originalRows entry that holds what the database last
                    // accepted for row x. It already skips rows deleted by earlier acceptChanges
                    // calls.
                    int originalX = getOriginalRowIndex(x);
                    if (rows[x][0] == CachedRowSet.ROW_UPDATED) {
                        // cache the column names from the row that was changed/updated
                        String selStmt = "";
                        String updStmt = "";
                        // The WHERE clause identifies the row by its columns compared with their
                        // last accepted values. An UPDATE or DELETE therefore hits every table row
                        // with those same values. The WHERE parameters below must be bound in the
                        // same column order as this loop builds them.
                        for (int y = 1; y <= this.columnCount; y++) {
                            // not all data types can be used for selecting
                            if ((resultSet.metaData.getColumnTypeName(y) != "image") && (resultSet.metaData.getColumnTypeName(y).toUpperCase() != "LONG") && (resultSet.metaData.getColumnTypeName(y).toUpperCase() != "CURRVAL") && (resultSet.metaData.getColumnTypeName(y).toUpperCase() != "NEXTVAL")) {
                                selStmt += this.columnNames[y - 1] + "=?";
                                if (y < this.columnCount) {
                                    selStmt += " and ";
                                }
                            }
                        }
                        // Strips a trailing " and " (five characters), which is left when the last
                        // column did not add a comparison.
                        if (selStmt.endsWith(" and ")) {
                            selStmt = selStmt.substring(0, selStmt.length() - 5);
                        }
                        // create set of columns we changed
                        for (int y = 0; y < this.columnCount; y++) {
                            if (((Object[]) rows[x][1])[y] != null) {
                                if ((updStmt.endsWith(",") || (updStmt.length() == 0))) {
                                    updStmt += this.columnNames[y] + "=?";
                                } else {
                                    updStmt += "," + this.columnNames[y] + "=?";
                                }
                            }
                        }

                        PreparedStatement ps;

                        if (connection instanceof OraConnection) {
                            ps = (OraPreparedStatement) connection.prepareStatement("update " + this.tableName + " set " + updStmt + " where " + selStmt);
                        } else {
                            ps = (com.inet.pool.PooledPreparedStatement) connection.prepareStatement("update " + this.tableName + " set " + updStmt + " where " + selStmt);
                        }
                        // first the new values, then the values for the where clause
                        int parmNo = 1;
                        // Parameters are numbered from 1: first the new values in column order,
                        // then the WHERE values, so parmNo runs on across both loops. Example:
                        // four columns with columns 2 and 4 changed give parameters 1 and 2 for
                        // SET and 3 to 6 for WHERE.
                        for (int y = 0; y < this.columnCount; y++) {
                            if (((Object[]) rows[x][1])[y] != null) {
                                // the new versions of the columns should be set
                                if (((Object[]) rows[x][1])[y] == nullSentinel) {
                                    // this param is sql null
                                    ps.setObject(parmNo, null);
                                } else {
                                    ps.setObject(parmNo, ((Object[]) rows[x][1])[y]);
                                }
                                parmNo++;
                            }
                        }
                        // Each WHERE value is the one the database last accepted. A row never
                        // accepted before is read from the result set. An earlier accepted update
                        // is taken from originalRows column by column, falling back to the result
                        // set for untouched columns. A row first inserted through this row set is
                        // read from its full original value array.
                        for (int y = 0; y < this.columnCount; y++) {
                            if ((resultSet.metaData.getColumnTypeName(y + 1) != "image") && (resultSet.metaData.getColumnTypeName(y + 1).toUpperCase() != "LONG") && (resultSet.metaData.getColumnTypeName(y + 1).toUpperCase() != "CURRVAL") && (resultSet.metaData.getColumnTypeName(y + 1).toUpperCase() != "NEXTVAL")) {
                                // if the status of the original row is ROW_ORIGINAL
                                // then i can set the parameters from the result set
                                if (this.originalRows[originalX][0] == CachedRowSet.ROW_ORIGINAL) {
                                    // absolute() is 1-based, so original row originalX is result
                                    // set position originalX + 1.
                                    resultSet.absolute(originalX + 1);
                                    ps.setObject(parmNo, resultSet.getObject(y + 1));
                                    parmNo++;
                                } else if (this.originalRows[originalX][0] == CachedRowSet.ROW_UPDATED) {
                                    // do i have changed the columns ?
                                    if (((Object[]) this.originalRows[originalX][1])[y] == null) {
                                        // the column was not yet changed
                                        // test do we have a row in the resultset to evaluate
                                        if (originalX < resultRowCount) {
                                            resultSet.absolute(originalX + 1);
                                            ps.setObject(parmNo, resultSet.getObject(y + 1));
                                            parmNo++;
                                        } else {
                                            ps.setObject(parmNo, null);
                                            parmNo++;
                                        }
                                    } else {
                                        // transform column values that are set to
                                        // sql null (e.g. the null sentinel)
                                        if (((Object[]) this.originalRows[originalX][1])[y] == nullSentinel) {
                                            ps.setObject(parmNo, null);
                                        } else {
                                            ps.setObject(parmNo, ((Object[]) this.originalRows[originalX][1])[y]);
                                        }
                                        parmNo++;
                                    }
                                } else {
                                    // the original row holds all column values
                                    if (((Object[]) this.originalRows[originalX][1])[y] == nullSentinel) {
                                        ps.setObject(parmNo, null);
                                    } else {
                                        ps.setObject(parmNo, ((Object[]) this.originalRows[originalX][1])[y]);
                                    }
                                    parmNo++;
                                }
                            }
                        }
                        try {
                            ps.executeUpdate();
                        } catch (SQLException e) {
                            connection.rollback();
                            connection.setAutoCommit(autoCommit);
                            throw e;
                        } finally {
                            ps.close();
                        }

                        // the new data should be in the table
                        this.originalRows[originalX][0] = CachedRowSet.ROW_UPDATED;
                        // After the UPDATE, the sent values become the last accepted values. They
                        // are merged column by column into an existing original entry. When there
                        // is none, the row's value array is taken over as the original entry.
                        if (this.originalRows[originalX][1] != null) {
                            // some columns in the original are present
                            // so update them
                            for (int y = 0; y < this.columnCount; y++) {
                                if (((Object[]) rows[x][1])[y] != null) {
                                    // copy the changed value to the original row
                                    ((Object[]) this.originalRows[originalX][1])[y] = ((Object[]) rows[x][1])[y];
                                }
                            }
                        } else {
                            // copy the complete current row to the original row
                            this.originalRows[originalX][1] = rows[x][1];
                        }
                        // update the local cache
                        rows[x][0] = CachedRowSet.ROW_ORIGINAL;
                        rows[x][1] = null;
                        // mark the first updated row
                        if (ufirstRow == -1) {
                            ufirstRow = x;
                        }
                    } else if (rows[x][0] == CachedRowSet.ROW_DELETED) {
                        // cache the column names for the where clause
                        String selStmt = "";
                        for (int y = 1; y <= this.columnCount; y++) {
                            // not all data types can be used for selecting
                            if ((resultSet.metaData.getColumnTypeName(y) != "image") && (resultSet.metaData.getColumnTypeName(y).toUpperCase() != "LONG") && (resultSet.metaData.getColumnTypeName(y).toUpperCase() != "CURRVAL") && (resultSet.metaData.getColumnTypeName(y).toUpperCase() != "NEXTVAL")) {
                                selStmt += this.columnNames[y - 1] + "=?";
                                if (y < this.columnCount) {
                                    selStmt += " and ";
                                }
                            }
                        }
                        if (selStmt.endsWith(" and ")) {
                            selStmt = selStmt.substring(0, selStmt.length() - 5);
                        }

                        PreparedStatement ps;

                        if (connection instanceof OraConnection) {
                            ps = (OraPreparedStatement) connection.prepareStatement("delete from " + this.tableName + " where " + selStmt);
                        } else {
                            ps = (com.inet.pool.PooledPreparedStatement) connection.prepareStatement("delete from " + this.tableName + " where " + selStmt);
                        }
                        // In the DELETE branch parmNo counts from 0, and each bind uses parmNo +
                        // 1.
                        int parmNo = 0;
                        for (int y = 0; y < this.columnCount; y++) {
                            if ((resultSet.metaData.getColumnTypeName(y + 1) != "image") && (resultSet.metaData.getColumnTypeName(y + 1).toUpperCase() != "LONG") && (resultSet.metaData.getColumnTypeName(y + 1).toUpperCase() != "CURRVAL") && (resultSet.metaData.getColumnTypeName(y + 1).toUpperCase() != "NEXTVAL")) {
                                // WHERE values for a deleted row are taken in this order: its
                                // unsent changed values, then an earlier accepted update, then the
                                // values of a row inserted through this row set, and finally the
                                // result set.
                                if ((this.rows[x][1] != null) && (((Object[]) this.rows[x][1])[y] != null)) {
                                    // we have values in the changed fields for this row
                                    if (((Object[]) this.rows[x][1])[y] == nullSentinel) {
                                        ps.setObject(parmNo + 1, null);
                                    } else {
                                        ps.setObject(parmNo + 1, ((Object[]) this.rows[x][1])[y]);
                                    }
                                    parmNo++;
                                } else if ((this.originalRows[originalX][0] != CachedRowSet.ROW_INSERTED) && (this.originalRows[originalX][0] != CachedRowSet.ROW_ORIGINAL)) {
                                    // the original row was updated
                                    if ((this.originalRows[originalX][1] != null) && (((Object[]) this.originalRows[originalX][1])[y] != null)) {
                                        if (((Object[]) this.originalRows[originalX][1])[y] == nullSentinel) {
                                            ps.setObject(parmNo + 1, null);
                                        } else {
                                            ps.setObject(parmNo + 1, ((Object[]) this.originalRows[originalX][1])[y]);
                                        }
                                        parmNo++;
                                    } else if (originalX <= resultRowCount) {
                                        resultSet.absolute(originalX + 1);
                                        ps.setObject(parmNo + 1, resultSet.getObject(y + 1));
                                        parmNo++;
                                    } else {
                                        ps.setObject(parmNo + 1, null);
                                        parmNo++;
                                    }
                                } else if (this.originalRows[originalX][0] == CachedRowSet.ROW_INSERTED) {
                                    // the original row holds all column values
                                    if (((Object[]) this.originalRows[originalX][1])[y] == nullSentinel) {
                                        ps.setObject(parmNo + 1, null);
                                    } else {
                                        ps.setObject(parmNo + 1, ((Object[]) this.originalRows[originalX][1])[y]);
                                    }
                                    parmNo++;
                                } else if (originalX <= resultRowCount) {
                                    // the values are in the resultset
                                    resultSet.absolute(originalX + 1);
                                    ps.setObject(parmNo + 1, resultSet.getObject(y + 1));
                                    parmNo++;
                                } else {
                                    ps.setObject(parmNo + 1, null);
                                    parmNo++;
                                }
                            }
                        }
                        // The original entry is tagged with status, which is null, not with
                        // ROW_DELETED. getOriginalRowIndex skips only ROW_DELETED, so the index
                        // mapping of the rows still to come in this loop stays unchanged. The tag
                        // becomes ROW_DELETED only after the commit.
                        this.rows[x][0] = CachedRowSet.ROW_ORIGINAL;
                        this.rows[x][1] = null;
                        // mark the original row, it becomes ROW_DELETED after the commit
                        this.originalRows[originalX][0] = status;
                        // the values are deleted, so cache neither old nor new data
                        this.originalRows[originalX][1] = null;
                        try {
                            ps.executeUpdate();
                        } catch (SQLException e) {
                            connection.rollback();
                            connection.setAutoCommit(autoCommit);
                            throw e;
                        } finally {
                            ps.close();
                        }
                        // decrease the rowcount for correct length of traversal
                        rowCount--;
                        // i have now at least one update to commit
                        changesMade = true;
                        // mark the first updated row
                        if (ufirstRow == -1) {
                            ufirstRow = x;
                        }
                    } else if (rows[x][0] == CachedRowSet.ROW_INSERTED) {
                        String cols = "";
                        String vals = "";
                        // Only columns given a value on the insert row are listed. nullSentinel is
                        // listed and sent as SQL NULL. A row with no value at all produces no
                        // statement.
                        for (int y = 0; y < this.columnCount; y++) {
                            // need only insert the set columns so look if
                            // data are available
                            if (((Object[]) rows[x][1])[y] != null) {
                                if (cols != "") {
                                    cols += "," + this.columnNames[y];
                                    vals += ",?";
                                } else {
                                    cols = this.columnNames[y];
                                    vals = "?";
                                }
                            }
                        }
                        // do i have values
                        if (vals.length() != 0) {
                            PreparedStatement ps;

                            if (connection instanceof OraConnection) {
                                ps = (OraPreparedStatement) connection.prepareStatement("insert into " + this.tableName + " (" + cols + ")" + " values (" + vals + ")");
                            } else {
                                ps = (com.inet.pool.PooledPreparedStatement) connection.prepareStatement("insert into " + this.tableName + " (" + cols + ")" + " values (" + vals + ")");
                            }
                            int parmNo = 1;
                            for (int y = 0; y < this.columnCount; y++) {
                                Object o = ((Object[]) rows[x][1])[y];
                                if (o != null) {
                                    if (o == nullSentinel) {
                                        ps.setObject(parmNo, null);
                                    } else {
                                        ps.setObject(parmNo, o);
                                    }
                                    parmNo++;
                                }
                            }
                            try {
                                ps.executeUpdate();
                            } catch (SQLException e) {
                                connection.rollback();
                                connection.setAutoCommit(autoCommit);
                                throw e;
                            } finally {
                                ps.close();
                            }
                            // originalRows grows by one slot for each accepted insert, copying row
                            // references only, so the inserted values have an original entry to be
                            // read back from.
                            Object[][] oldRows = originalRows;
                            // a row is now inserted
                            originalRows = new Object[++(this.originalRowCount)][2];
                            System.arraycopy(oldRows, 0, originalRows, 0, this.originalRowCount - 1);
                            // move the data in the cache matrix
                            this.originalRows[originalX][0] = CachedRowSet.ROW_INSERTED;
                            this.originalRows[originalX][1] = rows[x][1];
                            rows[x][0] = CachedRowSet.ROW_ORIGINAL;
                            rows[x][1] = null;
                            // mark the first updated row
                            if (ufirstRow == -1) {
                                ufirstRow = x;
                            }
                        } else {
                            // An insert row without any value is not sent. It is taken out of rows
                            // and the counts, and only the DriverManager log writer shows it.
                            DriverManager.println("[CachedRowSet]" + "Empty rows can not be inserted in Oracle!");
                            Object[][] oldRows = rows;
                            // remove a row that was inserted but contains no inserted data
                            rowCount--;
                            // create the new array if rows are present
                            if (rowCount > 0) {
                                rows = new Object[oldRows.length - 1][2];
                            }
                            System.arraycopy(oldRows, 0, rows, 0, x);
                            System.arraycopy(oldRows, x + 1, rows, x, oldRows.length - x - 1);
                            activeRowCount--;
                            // the next row now sits at index x
                            x--;
                            length--;
                        }
                    }
                }
                // A single commit covers every UPDATE, DELETE and INSERT of this call.
                connection.commit();
                getConnection();
                this.columnCount = resultSet.metaData.getColumnCount();
                // the first updated row is the cursor location
                cursorRow = ufirstRow;
                // all rows are now 'real'
                this.activeRowCount = rowCount;
                // update the numbers of found rows, all are original
                this.originalCount = rowCount;
                // adjust all rows that are still marked with the delete status
                for (int x = 0; x < this.originalRowCount; x++) {
                    // Entries tagged by deletes in this call become ROW_DELETED only now, after
                    // the commit. hadChanges, set next, is true only when this call deleted a row.
                    if (originalRows[x][0] == status) {
                        originalRows[x][0] = CachedRowSet.ROW_DELETED;
                    }
                }
                // set the hadChanges-variable
                this.hadChanges = changesMade;
            } else {
                DriverManager.println("[CachedRowSet]" + "Tablename is not set!!");
            }
        }
        //restore the cursor
        this.cursorRow = cursor;
    }

    /**
     * Commit the recorded changes to the database using the given connection.
     */
    public void acceptChanges(Connection connection) throws java.sql.SQLException {
        this.connection = connection;
        acceptChanges();
    }

    /**
     * Discards the unsent changes of every cached row and resets rowCount to originalCount, the
     * count after the last populate, execute or acceptChanges. Rows appended since then stay in
     * the array beyond rowCount and are no longer reached.
     */
    public void restoreOriginal() throws java.sql.SQLException {
        // discard all changes of the cached rows
        for (int x = 0; x < rowCount; x++) {
            rows[x][0] = CachedRowSet.ROW_ORIGINAL;
            rows[x][1] = null;
        }
        rowCount = this.originalCount;
        beforeFirst();
        notifyListeners(CachedRowSet.STATE_DELETED);
    }

    /**
     * This method removes all cached rows of the cached row set.
     * @throws SQLException if something went wrong, this is never the case.
     */
    public void release() throws SQLException {
        // let the garbage collector free the cached rows
        rows = null;
        // rowChanged is sent before the counts are reset. rows stays null until the next execute
        // or populate.
        notifyListeners(CachedRowSet.STATE_ALTERED);
        beforeFirst();
        activeRowCount = 0;
        rowCount = 0;
    }

    /**
     * Undoes the deletion of the row.
     */
    public void cancelRowDelete() throws SQLException {
        checkCurrentRow();
        if (rows[cursorRow][0] == CachedRowSet.ROW_DELETED) {
            // restore the status the row had before it was deleted
            rows[cursorRow][0] = rows[cursorRow][1] != null ? CachedRowSet.ROW_UPDATED : CachedRowSet.ROW_ORIGINAL;
            activeRowCount++;
        }
    }

    /**
     * Undoes the insertion of the row.
     */
    public void cancelRowInsert() throws SQLException {
        checkCurrentRow();
        if (rows[cursorRow][0] == CachedRowSet.ROW_INSERTED) {
            // remove the inserted row marked with the status inserted
            // re-initialize the container
            rows[cursorRow][0] = null;
            rows[cursorRow][1] = null;
            // notify listeners about this change
            notifyListeners(CachedRowSet.STATE_ALTERED);
            Object[][] oldRows = rows;
            // there is one row less now
            rows = new Object[--(this.rowCount)][2];
            // copy all elements before the current element and those
            // after the current rows
            System.arraycopy(oldRows, 0, rows, 0, cursorRow);
            System.arraycopy(oldRows, cursorRow + 1, rows, cursorRow, rowCount - cursorRow);
            activeRowCount--;
        }
    }

    /**
     * Returns a RowSet that shares its data with this RowSet object.
     * @return this row set
     */
    public RowSet createShared() throws SQLException {
        // return this all the time
        return (RowSet) (this);
    }

    /**
     * Does the same like the method 'clone' from the class Object, but is public.
     */
    public Object clone() throws CloneNotSupportedException {
        // Object.clone is shallow, so the clone shares rows, originalRows, params and listeners
        // with this object.
        return super.clone();
    }

    /**
     * Copies the current cached row set into a new cached row set. The arrays of the
     * rows are copied shallow.
     */
    public RowSet createCopy() throws java.sql.SQLException {
        try {
            // super.clone already copies every field by reference. The clones below give the copy
            // its own params, listeners, rows, originalRows and columnNames containers.
            CachedRowSet newRowSet = (CachedRowSet) super.clone();
            newRowSet.params = (Vector) this.params.clone();
            // copy all vars from the current cachedrowset to the new copy
            newRowSet.transactionIsolation = this.transactionIsolation;
            newRowSet.username = this.username;
            newRowSet.command = this.command;
            newRowSet.password = this.password;
            newRowSet.url = this.url;
            newRowSet.dataSourceName = this.dataSourceName;
            newRowSet.resultSetType = this.resultSetType;
            newRowSet.typeMap = this.typeMap;
            newRowSet.concurrency = this.concurrency;
            newRowSet.readOnly = this.readOnly;
            newRowSet.queryTimeout = this.queryTimeout;
            newRowSet.maxRows = this.maxRows;
            newRowSet.maxFieldSize = this.maxFieldSize;
            newRowSet.escapeProcessing = this.escapeProcessing;
            newRowSet.cursorRow = this.cursorRow;
            newRowSet.rowCount = this.rowCount;
            newRowSet.activeRowCount = this.activeRowCount;
            newRowSet.onInsertRow = this.onInsertRow;
            newRowSet.showDeleted = this.showDeleted;
            // The result set, statement and connection are shared, so closing one copy closes them
            // for the other.
            newRowSet.resultSet = this.resultSet;
            newRowSet.statement = this.statement;
            newRowSet.connection = this.connection;
            newRowSet.listeners = this.listeners == null ? null : (Vector) this.listeners.clone();
            // copy all the data
            newRowSet.rows = (Object[][]) this.rows.clone();
            newRowSet.originalRows = (Object[][]) this.originalRows.clone();
            newRowSet.columnNames = (String[]) this.columnNames.clone();
            newRowSet.tableName = this.tableName;
            return newRowSet;
        } catch (Exception e) {
            new OraDriver();
            throw OraDriver.toSqlException(e);
        }
    }

    /**
     * Returns a collection of all cell contents.
     * @return A collection of all cell content values, row by row
     * @throws SQLException If something went wrong
     */
    public Collection toCollection() throws SQLException {
        requireResultSet();
        Vector keys = new Vector();
        // Values are flattened row by row. Two rows of three columns give six elements: row 0
        // columns 1 to 3, then row 1 columns 1 to 3.
        for (int x = 0; x < rowCount; x++) {
            if (showDeleted) {
                // always add the value
                for (int y = 0; y < columnCount; y++) {
                    // nullSentinel becomes null. A column never set on an unsent inserted row is
                    // null as well.
                    if (getCellValue(x, y) == nullSentinel) {
                        keys.add(null);
                    } else {
                        keys.add(getCellValue(x, y));
                    }
                }
            } else {
                // only rows that are not deleted are added
                if (rows[x][0] != CachedRowSet.ROW_DELETED) {
                    for (int y = 0; y < columnCount; y++) {
                        if (getCellValue(x, y) == nullSentinel) {
                            keys.add(null);
                        } else {
                            keys.add(getCellValue(x, y));
                        }
                    }
                }
            }
        }
        return keys;
    }

    /**
     * Returns a collection of all elements in the given column.
     * @param columnIndex index of the column of interest (1=first column)
     * @return A collection of all column content values. If no rows are present the
     * collection is empty.
     * @throws SQLException If something went wrong
     */
    public Collection toCollection(int columnIndex) throws SQLException {
        requireResultSet();
        Vector keys = new Vector();
        // Converts the 1-based column number to the 0-based index that getCellValue expects.
        columnIndex--;
        for (int row = 0; row < rowCount; row++) {
            if (showDeleted) {
                // always add the value
                if (getCellValue(row, columnIndex) == nullSentinel) {
                    keys.add(null);
                } else {
                    keys.add(getCellValue(row, columnIndex));
                }
            } else {
                // only rows that are not deleted are added
                if (rows[row][0] != CachedRowSet.ROW_DELETED) {
                    if (getCellValue(row, columnIndex) == nullSentinel) {
                        keys.add(null);
                    } else {
                        keys.add(getCellValue(row, columnIndex));
                    }
                }
            }
        }
        return keys;
    }

    /**
     * Sets a table name for the cached row set. The table name is included in the
     * update, delete and insert statements of <code>acceptChanges</code>.
     * @param name the table name
     */
    public void setTableName(String name) throws SQLException {
        tableName = name;
    }

    /**
     * Gets the previously saved table name.
     * @return the table name
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * Writes the cached row set into an object stream.
     */
    private void writeObject(java.io.ObjectOutputStream oos) throws java.io.IOException, java.sql.SQLException {
        // Stream layout: a flag; then names and counts; the changed rows and the changed original
        // entries, each list ending in -1; then the connection data, command, counts, saved
        // parameters and change flag; then the raw result set cells. readObject reads the same
        // order.
        if (resultSet != null) {
            // signal that we have already the resultset configured
            oos.writeBoolean(true);

            String[] columnNameArray = columnNames;
            Object status = null;
            // write the column names
            oos.writeObject(columnNameArray);
            // store the counters
            oos.writeInt(rowCount);
            oos.writeInt(this.activeRowCount);
            oos.writeInt(this.resultRowCount);

            // store only rows with changes
            for (int y = 0; y < rowCount; y++) {
                // Only rows whose tag is not ROW_ORIGINAL are written, each as index, status byte
                // (1 deleted, 2 inserted, 3 updated) and value array. -1 ends the list, so it can
                // never be a row index.
                status = rows[y][0];
                if (status != CachedRowSet.ROW_ORIGINAL) {
                    // write the row index
                    oos.writeInt(y);
                    // store the current status
                    if (status == CachedRowSet.ROW_DELETED) {
                        oos.write(1);
                    } else if (status == CachedRowSet.ROW_INSERTED) {
                        oos.write(2);
                    } else {
                        oos.write(3);
                    }
                    // store the data
                    oos.writeObject((Object[]) rows[y][1]);
                }
            }
            // writes an identifier to sign that no more row cache
            // data follows
            oos.writeInt(-1);

            // write the original data too
            oos.writeInt(originalRowCount);
            // The original entries follow the same sparse format, preceded by their total count.
            for (int y = 0; y < originalRowCount; y++) {
                status = originalRows[y][0];
                if (status != CachedRowSet.ROW_ORIGINAL) {
                    // write the row index
                    oos.writeInt(y);
                    // store the current status
                    if (status == CachedRowSet.ROW_DELETED) {
                        oos.write(1);
                    } else if (status == CachedRowSet.ROW_INSERTED) {
                        oos.write(2);
                    } else {
                        oos.write(3);
                    }
                    // store the data
                    oos.writeObject((Object[]) originalRows[y][1]);
                }
            }
            // writes an identifier to sign that no more original cache
            // data follows
            oos.writeInt(-1);

            // write basic data
            oos.writeObject(url);
            // The URL and data source name are written, but not the user name or password. A
            // restored row set needs those, or a connection, before it can connect.
            oos.writeObject(dataSourceName);
            oos.writeObject(tableName);

            oos.writeObject(command);
            oos.writeInt(columnCount);
            oos.writeInt(originalCount);

            // The parameters of the last execute are written; params itself is transient.
            oos.writeObject(savedParams);
            // store the flag for changed columns
            oos.writeBoolean(hadChanges);

            // store the data of the resultset column by column
            int length = resultSet.rows.size();
            // Each result set cell is written as its length and raw bytes, with -2 marking SQL
            // NULL. Cells must be byte arrays, and locator rows are not written.
            oos.writeInt(length);
            if (length != 0) {
                for (int y = 0; y < length; y++) {
                    for (int z = 0; z < columnCount; z++) {
                        byte[] temp = ((byte[]) ((Object[]) resultSet.rows.elementAt(y))[z]);
                        // null is written as length -2
                        if (temp == null) {
                            oos.writeInt(-2);
                        } else {
                            oos.writeInt(temp.length);
                            oos.write((byte[]) ((Object[]) resultSet.rows.elementAt(y))[z]);
                        }
                    }
                }
            }
        } else {
            // false alone means no data was executed or populated, and readObject then restores
            // nothing.
            oos.writeBoolean(false);
        }
        oos.flush();
    }

    /**
     * Reads the cached rowset from the object stream.
     */
    private void readObject(java.io.ObjectInputStream ois) throws java.io.IOException, ClassNotFoundException {
        this.params = new Vector();
        // read the flag if we have data
        if (ois.readBoolean()) {
            // restore the null sentinel of this instance
            this.nullSentinel = this;
            // Deserialization runs no constructor and no field initializer, so every transient
            // field starts at its Java default. The null sentinel, the insert row, the pending
            // updates and the cursor are rebuilt in this block. Cached value arrays written by
            // writeObject refer to the sentinel as a back-reference to the row set being written.
            // On reading, those references resolve to this new instance, so they stay identical to
            // nullSentinel.
            this.resultSet = new OraResultSet();
            // read the column names
            this.columnNames = (String[]) ois.readObject();
            // read the row counts
            this.rowCount = ois.readInt();
            this.activeRowCount = ois.readInt();
            this.resultRowCount = ois.readInt();
            // Counts are checked before arrays are allocated from them. A corrupt stream thus
            // fails with InvalidObjectException instead of a negative or oversized allocation.
            checkStreamValue(rowCount >= 0, "row count");
            checkStreamValue(activeRowCount >= 0 && activeRowCount <= rowCount, "active row count");
            checkStreamValue(resultRowCount >= 0, "result row count");

            // create the data array
            this.rows = new Object[rowCount][2];
            // create the status array
            for (int m = 0; m < rowCount; m++) {
                rows[m][0] = CachedRowSet.ROW_ORIGINAL;
                rows[m][1] = null;
            }

            // read the cached row data
            int x = 0;
            // the row index of the next changed row
            int y = 0;
            while ((y = ois.readInt()) != -1) {
                // Every row index must fall inside the rows array just created.
                checkStreamValue(y >= 0 && y < rowCount, "row index");
                int code = ois.read();
                // Any status byte other than 1 or 2 restores as ROW_UPDATED, which covers the 3
                // written for updated rows.
                if (code == 1) {
                    rows[y][0] = CachedRowSet.ROW_DELETED;
                } else if (code == 2) {
                    rows[y][0] = CachedRowSet.ROW_INSERTED;
                } else {
                    rows[y][0] = CachedRowSet.ROW_UPDATED;
                }
                rows[y][1] = (Object[]) ois.readObject();
            }

            // read the original row data
            originalRowCount = ois.readInt();
            checkStreamValue(originalRowCount >= 0, "original row count");
            // create the data array
            originalRows = new Object[originalRowCount][2];
            // create the status array
            for (int m = 0; m < originalRowCount; m++) {
                originalRows[m][0] = CachedRowSet.ROW_ORIGINAL;
                originalRows[m][1] = null;
            }

            // read the cached original row data
            while ((y = ois.readInt()) != -1) {
                checkStreamValue(y >= 0 && y < originalRowCount, "original row index");
                int code = ois.read();
                if (code == 1) {
                    originalRows[y][0] = CachedRowSet.ROW_DELETED;
                } else if (code == 2) {
                    originalRows[y][0] = CachedRowSet.ROW_INSERTED;
                } else {
                    originalRows[y][0] = CachedRowSet.ROW_UPDATED;
                }
                originalRows[y][1] = (Object[]) ois.readObject();
            }

            // read basics
            this.url = (String) ois.readObject();
            this.dataSourceName = (String) ois.readObject();
            this.tableName = (String) ois.readObject();
            this.command = (String) ois.readObject();
            this.columnCount = ois.readInt();
            this.originalCount = ois.readInt();
            // The column count may not exceed the names read earlier, because findColumn indexes
            // columnNames up to columnCount.
            checkStreamValue(columnCount >= 0 && (columnNames == null || columnNames.length >= columnCount), "column count");

            this.savedParams = (Vector) ois.readObject();

            // read the flag for changes
            this.hadChanges = ois.readBoolean();

            // read the resultset data
            this.resultSet.rows = new Vector();
            int length = ois.readInt();
            checkStreamValue(length >= 0, "result row count");
            for (x = 0; x < length; x++) {
                // in the array are column byte data stored
                Object[] bytes = new Object[this.columnCount];

                for (y = 0; y < this.columnCount; y++) {
                    // read the length first
                    int len = ois.readInt();
                    // -2 is the null marker; any other negative length is rejected.
                    checkStreamValue(len == -2 || len >= 0, "column data length");
                    if (len == -2) {
                        // this is sql null
                        bytes[y] = null;
                    } else {
                        // readFully fails with EOFException when fewer than len bytes remain.
                        bytes[y] = new byte[len];
                        ois.readFully((byte[]) bytes[y]);
                    }
                }
                this.resultSet.rows.addElement(bytes);
            }
            // create the data array for the current inserted row
            this.insertRowData = new Object[this.columnCount];
            // create the array for the pending updates
            this.pendingUpdates = new Object[this.columnCount][2];
            // start to cursor before the first row
            beforeFirst();
        } else {
            // The new instance is discarded; its constructor only runs the expiry check. This
            // object keeps Java defaults, such as a null result set, so requireResultSet rejects
            // its use.
            new CachedRowSet();
        }
    }

    /**
     * Throws if a value read from the object stream is out of range.
     */
    private static void checkStreamValue(boolean valid, String name) throws java.io.InvalidObjectException {
        if (!valid) {
            throw new java.io.InvalidObjectException("[CachedRowSet] Invalid " + name + " in stream.");
        }
    }

    // ================= Driver specific methods =================
    /**
     * Get parameters.
     */
    public Object[] getParams() throws java.sql.SQLException {
        return params.toArray();
    }

    /**
     * Get connection.
     */
    public Connection getConnection() throws java.sql.SQLException {
        // return the connection which have given to this row set
        if (connection != null) {
            // A connection given to execute(Connection) or acceptChanges(Connection), or one
            // opened earlier, is returned unchanged. The settings below are applied only to a
            // newly opened connection, while the setters apply theirs directly to a held one.
            return this.connection;
        }

        // I have no connection, lookup for JNDI ?
        if (dataSourceName != null) {
            // try to get a connection to the desired data source
            try {
                // The object bound under the name must be a javax.sql.DataSource, or the cast
                // fails with ClassCastException.
                javax.naming.InitialContext ic = new javax.naming.InitialContext();
                Object objref = ic.lookup(this.dataSourceName);
                // get the data source
                javax.sql.DataSource ds = (javax.sql.DataSource) objref;
                // connect
                if (this.username == null) {
                    // Without a user name, the data source uses its own configured credentials.
                    connection = ds.getConnection();
                } else {
                    connection = ds.getConnection(this.username, this.password);
                }
            } catch (javax.naming.NamingException e) {
                throw new java.sql.SQLException("[CachedRowSet]" + "Unable to connect to JNDI " + "- " + e.getMessage());
            }
        } else {
            // should be a simple connection to a database
            if (this.url != null) {
                connection = DriverManager.getConnection(url, this.username, this.password);
            }
        }

        // test if i could create a connection
        if (connection != null) {
            // -1 means no level was requested, so the connection keeps its default.
            if (this.transactionIsolation != -1) {
                connection.setTransactionIsolation(this.transactionIsolation);
            }
            if (typeMap != null) {
                connection.setTypeMap(typeMap);
            }
            connection.setReadOnly(this.readOnly);
        } else {
            // Neither a data source name nor a URL was set.
            throw new java.sql.SQLException("[CachedRowSet]" + "Unable to create a connection.");
        }
        return this.connection;
    }

    // ================= Private methods =================
    /**
     * Set parameters to statement.
     * @param stmt Target statement.
     */
    private void setStatementParams(PreparedStatement stmt) throws java.sql.SQLException {
        // Replays the stored parameters onto the statement in position order, with index x going
        // to parameter x + 1.
        Object[] allParams = getParams();
        for (int x = 0; x < allParams.length; x++) {
            Object param = allParams[x];
            if (param instanceof Object[]) {
                Object[] parts = (Object[]) param;
                int partCount = parts.length;
                Object value = parts[0];
                // Every composite written by the setters has at least two elements, so parts[1] is
                // read before the length is checked.
                Object second = parts[1];
                if (partCount == 2) {
                    if (value == null) {
                        stmt.setNull(x + 1, ((Number) second).intValue());
                    } else if (value instanceof java.sql.Date || value instanceof java.sql.Time || value instanceof java.sql.Timestamp) {
                        if (second instanceof Calendar) {
                            if (value instanceof java.sql.Time) {
                                stmt.setTime(x + 1, (java.sql.Time) value, (Calendar) second);
                            } else if (value instanceof java.sql.Timestamp) {
                                stmt.setTimestamp(x + 1, (java.sql.Timestamp) value, (Calendar) second);
                            } else {
                                stmt.setDate(x + 1, (java.sql.Date) value, (Calendar) second);
                            }
                        } else {
                            throw new java.sql.SQLException("Unable to deduce param type");
                        }
                    } else if (value instanceof Reader) {
                        stmt.setCharacterStream(x + 1, (Reader) value, ((Number) second).intValue());
                    } else {
                        // When the second element is not a Number, this parameter is left unbound.
                        if (second instanceof Number) {
                            stmt.setObject(x + 1, value, ((Number) second).intValue());
                        }
                    }
                } else if (partCount == 3) {
                    Object third = parts[2];
                    if (value == null) {
                        stmt.setNull(x + 1, ((Number) second).intValue(), (String) third);
                    } else if (value instanceof InputStream) {
                        int size = ((Number) second).intValue();
                        // The third element is the stream kind: 0 unicode, 1 binary
                        // (BINARY_STREAM_TYPE), 2 ascii (ASCII_STREAM_TYPE). Any other kind fails.
                        switch (((Number) third).intValue()) {
                            case 0:
                                stmt.setUnicodeStream(x + 1, (InputStream) value, size);
                                break;
                            case 1:
                                stmt.setBinaryStream(x + 1, (InputStream) value, size);
                                break;
                            case 2:
                                stmt.setAsciiStream(x + 1, (InputStream) value, size);
                                break;
                            default:
                                throw new java.sql.SQLException("Unable to deduce parameter type");
                        }
                    } else {
                        if (second instanceof Number && third instanceof Number) {
                            stmt.setObject(x + 1, value, ((Number) second).intValue(), ((Number) third).intValue());
                        } else {
                            throw new java.sql.SQLException("Unable to deduce param type");
                        }
                    }
                }
            } else {
                // A plain value is bound with setObject, and the driver derives the SQL type from
                // its Java class.
                stmt.setObject(x + 1, param);
            }
        }
    }

    /**
     * Resolves column y of physical row x without using or moving the row set cursor. A value in
     * rows[x][1] wins. Next comes the matching originalRows entry, then the result set row. A row
     * mapped at or beyond resultRowCount with no cached value gives null. The result may be
     * nullSentinel, which callers turn into null. Reading the result set moves its own cursor with
     * absolute().
     */
    private Object getCellValue(int x, int y) throws SQLException {
        // value in the return parameter
        Object value = null;
        int row = 0;
        if (rows[x][1] != null) {
            // access only the changed part if we have data row
            if ((((Object[]) rows[x][1])[y] == null) && (rows[x][0] == CachedRowSet.ROW_UPDATED)) {
                // the column was not yet modified, look in the original rows
                row = getOriginalRowIndex(x);
                // where is the value from?
                if ((originalRows[row][0] != CachedRowSet.ROW_ORIGINAL) && ((((Object[]) originalRows[row][1])[y] != null) || (originalRows[row][0] != CachedRowSet.ROW_UPDATED))) {
                    // use value from the original values
                    value = ((Object[]) originalRows[row][1])[y];
                } else {
                    // use value from jdbc data if a resultset exists
                    if (row < resultRowCount) {
                        resultSet.absolute(row + 1);
                        value = resultSet.getObject(y + 1);
                    } else {
                        value = null;
                    }
                }
            } else {
                // in any other case the value is requested from the current row
                value = ((Object[]) rows[x][1])[y];
            }
        } else {
            // the row is not changed, look in the original rows
            if (originalRows[(row = getOriginalRowIndex(x))][1] != null) {
                if ((((Object[]) originalRows[row][1])[y] == null) && (originalRows[row][0] == CachedRowSet.ROW_UPDATED)) {
                    // the column was not changed, use the resultset
                    if (row < resultRowCount) {
                        resultSet.absolute(row + 1);
                        value = resultSet.getObject(y + 1);
                    } else {
                        value = null;
                    }
                } else {
                    // use from the original, it was a inserted row or a changed row
                    value = ((Object[]) originalRows[row][1])[y];
                }
            } else {
                // no changes overhead, use value from JDBC
                if ((row = getOriginalRowIndex(x)) < resultRowCount) {
                    resultSet.absolute(row + 1);
                    value = resultSet.getObject(y + 1);
                } else {
                    value = null;
                }
            }
        }
        return value;
    }

    /**
     * Compute the original row index
     */
    private int getOriginalRowIndex(int x) {
        // Maps a physical row index of rows to its entry in originalRows. The result is the number
        // of ROW_DELETED entries before x, plus the first index at or after x that is not
        // ROW_DELETED. Example: with originalRows tags [ORIGINAL, DELETED, ORIGINAL], x = 1 gives
        // offset 0; the scan stops at 2, so the result is 2. The last argument and result are kept
        // in lastRowIndex and rowOffset.
        int returnValue = x;
        int offset = 0;
        // Only indexes up to originalRowCount are mapped; a larger index is returned unchanged.
        if (originalRowCount >= x) {
            // After acceptChanges has deleted rows, the tags in originalRows shift the mapping.
            // The one-entry cache is therefore bypassed and the offset is recomputed on every
            // call.
            if (hadChanges) {
                // recompute from start
                for (int row = 0; row < x; row++) {
                    if (originalRows[row][0] == CachedRowSet.ROW_DELETED) {
                        offset++;
                    }
                }
                lastRowIndex = x;
                int row = x;
                while (row < originalRows.length) {
                    if (originalRows[row][0] == CachedRowSet.ROW_DELETED) {
                        row++;
                    } else {
                        // this is the first row, the previous we visited are all deleted
                        break;
                    }
                }
                rowOffset = row + offset;
                returnValue = rowOffset;
            } else {
                // Without deletions, the last result is reused when the same index is asked for
                // again, as when several getters read one row. The cached value is valid only
                // while the tags in originalRows are unchanged.
                if (lastRowIndex != x) {
                    // not previous index, recompute from start
                    for (int row = 0; row < x; row++) {
                        if (originalRows[row][0] == CachedRowSet.ROW_DELETED) {
                            offset++;
                        }
                    }
                    lastRowIndex = x;
                    int row = x;
                    while (row < originalRows.length) {
                        if (originalRows[row][0] == CachedRowSet.ROW_DELETED) {
                            row++;
                        } else {
                            // this is the first row, the previous we visited are all deleted
                            break;
                        }
                    }
                    rowOffset = row + offset;
                    returnValue = rowOffset;
                } else if (lastRowIndex == x) {
                    // return the prevously computed value
                    returnValue = rowOffset;
                }
            }
        }
        return returnValue;
    }

    /**
     * Resets the cache for a new result. Every row starts as ROW_ORIGINAL with no cached values,
     * and the original counts equal rowCount. When locator rows are present, their count defines
     * rowCount instead of the data rows.
     */
    private void initFromResultSet(OraResultSet rs) throws SQLException {
        // store the count of columns
        int colCount = rs.metaData.getColumnCount();
        // compute the length of the row array
        if (rs.locatorRows != null) {
            this.rowCount = rs.locatorRows.size();
        } else if (rs.rows != null) {
            this.rowCount = rs.rows.size();
        } else {
            this.rowCount = 0;
        }
        this.originalCount = rowCount;
        this.activeRowCount = rowCount;
        this.originalRowCount = this.rowCount;
        rows = new Object[rowCount][2];
        originalRows = new Object[rowCount][2];
        this.pendingUpdates = new Object[rs.getMetaData().getColumnCount()][2];
        if (rowCount != 0) {
            // we have rows so initialize the row modification table
            for (int x = 0; x < rowCount; x++) {
                rows[x][0] = CachedRowSet.ROW_ORIGINAL;
                originalRows[x][0] = CachedRowSet.ROW_ORIGINAL;
            }
        }
        // cache the number of rows in the database
        resultSet.beforeFirst();
        // resultRowCount is counted by walking the resultSet field, not rs, so callers must assign
        // the field before this call. This leaves that result set after its last row.
        resultRowCount = 0;
        while (resultSet.next()) {
            resultRowCount++;
        }
        // cache the column names
        this.columnNames = new String[colCount];
        for (int x = 0; x < colCount; x++) {
            // The metadata column numbers are 1-based; columnNames is 0-based.
            this.columnNames[x] = rs.metaData.getColumnName(x + 1);
        }
        // position cursor before the first row
        beforeFirst();
    }

    private Object[] withColumnValue(int columnIndex, Object value) throws SQLException {
        checkCurrentRow();
        Object[] values;
        // reuse the changed values if the row is not original
        if (rows[cursorRow][0] != CachedRowSet.ROW_ORIGINAL) {
            values = (Object[]) ((Object[]) rows[cursorRow][1]);
            values[columnIndex - 1] = value;
        } else {
            values = new Object[this.columnCount];
            values[columnIndex - 1] = value;
        }
        return values;
    }

    private boolean hasCurrentColumnValue(int columnIndex) {
        try {
            // is there a current row that i can check?
            if (isAfterLast() || isBeforeFirst() || rowCount <= 0) {
                return false;
            }
        } catch (java.sql.SQLException e) {
        }
        Object[] values = (Object[]) rows[cursorRow][1];
        if (values == null) {
            return false;
        }
        // For an inserted row, every column counts as present even when it is Java null. Such a
        // row has no original or result set value to fall back on, so an unset column reads as
        // null.
        if ((values[columnIndex] == null) && (rows[cursorRow][0] != CachedRowSet.ROW_INSERTED)) {
            return false;
        }
        return true;
    }

    private boolean hasOriginalColumnValue(int columnIndex) {
        try {
            // is there a current row that i can check?
            if (isAfterLast() || isBeforeFirst() || rowCount <= 0) {
                return false;
            }
        } catch (java.sql.SQLException e) {
        }
        // get the current index to get the value from
        int originalRowIndex = getOriginalRowIndex(cursorRow);
        Object[] values = (Object[]) originalRows[originalRowIndex][1];
        if (values == null) {
            return false;
        }
        // An original entry from an inserted row holds all column values, so a Java null there is
        // also the final value and no result set lookup follows.
        if ((values[columnIndex] == null) && (originalRows[originalRowIndex][0] != CachedRowSet.ROW_INSERTED)) {
            return false;
        }
        return true;
    }

    private boolean isCurrentInsertPending() throws SQLException {
        // Lets checkCurrentRow accept an inserted row even where the position checks would reject
        // it.
        if (!isAfterLast() && (cursorRow >= 0) && rowCount > 0) {
            // the current row is inserted
            if ((rows[cursorRow][0] == CachedRowSet.ROW_INSERTED)) {
                return true;
            }
        }
        return false;
    }

    private boolean isCurrentDeletePending() throws SQLException {
        if (!isAfterLast() && rowCount > 0 && cursorRow >= 0) {
            // the current row is marked as deleted
            if ((rows[cursorRow][0] == CachedRowSet.ROW_DELETED)) {
                return true;
            }
        }
        return false;
    }

    private int getCellIndex(int columnIndex) throws SQLException {
        checkCurrentRow();
        return (this.columnCount * cursorRow) + columnIndex;
    }

    private int getCellIndexByName(String name) throws SQLException {
        checkCurrentRow();
        return (this.columnCount * cursorRow) + findColumn(name) - 1;
    }

    /**
     * Return the number of rows in this rowset. If showDeleted is set, the rows
     * marked as deleted are counted too.
     * @return The number of rows in the current rowset.
     */
    public int size() throws SQLException {
        // Rows tagged ROW_DELETED count only while they are shown.
        if (getShowDeleted()) {
            return rowCount;
        }
        return activeRowCount;
    }

    /**
     * Method to store the parameters for the compiled statement.
     */
    private void setParameter(int position, Object value) {
        // Positions are 1-based. An existing position is replaced, and the next free position is
        // appended. Example: with two stored parameters, position 2 replaces index 1 and position
        // 3 appends at index 2. Position 5 makes Vector throw ArrayIndexOutOfBoundsException, so
        // positions must be set without gaps.
        if (params.size() >= position) {
            params.setElementAt(value, position - 1);
        } else {
            params.insertElementAt(value, position - 1);
        }
    }

    /**
     * Returns the count of the columns in the collection.
     * @return column count of the cached collection
     */
    public int getColumnCount() {
        return columnCount;
    }

    /**
     * Throws if there is no current row.
     */
    private void checkCurrentRow() throws SQLException {
        // Passes on the insert row, on a row between the first and last rows that are not deleted,
        // and on an inserted or deleted current row. An empty row set fails unless the cursor is
        // on the insert row.
        if ((onInsertRow == false) && (isAfterLast() || isBeforeFirst() || rowCount <= 0) && (!isCurrentInsertPending() && !isCurrentDeletePending())) {
            throw new java.sql.SQLException("[CachedRowSet]" + "No current row");
        }
    }

    /**
     * Notifies all listeners. Exceptions thrown by a listener are written to the log
     * writer of the DriverManager.
     */
    private void notifyListeners(int eventType) {
        if ((listeners != null) && (listeners.size() > 0)) {
            javax.sql.RowSetEvent event = new javax.sql.RowSetEvent(this);
            // Listeners are notified from a copy of the list, so one can add or remove listeners
            // during its callback.
            Vector localListeners = (Vector) listeners.clone();
            for (int x = 0, y = localListeners.size(); x < y; x++) {
                javax.sql.RowSetListener listener = (javax.sql.RowSetListener) localListeners.elementAt(x);
                try {
                    // STATE_NONE becomes cursorMoved, STATE_ALTERED rowChanged and STATE_DELETED
                    // rowSetChanged.
                    switch (eventType) {
                        case CachedRowSet.STATE_NONE:
                            listener.cursorMoved(event);
                            break;
                        case CachedRowSet.STATE_ALTERED:
                            listener.rowChanged(event);
                            break;
                        case CachedRowSet.STATE_DELETED:
                            listener.rowSetChanged(event);
                    }
                } catch (Exception e) {
                    // log the trace of the exception if the logwriter
                    // is enabled in the drivermanager
                    java.io.PrintWriter trace = DriverManager.getLogWriter();
                    // A failing listener does not stop the others. Its exception is printed only
                    // when DriverManager has a log writer, and is lost otherwise.
                    if (trace != null)
                        e.printStackTrace(trace);
                }
            }
        }
    }
}
