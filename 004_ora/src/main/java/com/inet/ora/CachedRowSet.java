/*
 * Caches a query result from this driver as a disconnected, scrollable and updatable RowSet, and
 * holds local edits in memory until acceptChanges writes them back. execute() or populate() loads
 * an OraResultSet. Each getter then resolves a cell in order: the pending column edit, the row's
 * own values, committedRows, and last that result set positioned with absolute(). Navigation moves
 * cursorRow over rows, skips entries marked deleted unless showDeleted is set, and drops unsaved
 * column edits. acceptChanges replays the changed rows as SQL in one transaction. writeObject and
 * readObject must stream fields in the same order.
 */
package com.inet.ora;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collection;
import java.util.Map;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.sql.RowSet;
import javax.sql.RowSetEvent;
import javax.sql.RowSetListener;

import com.inet.pool.PoolPreparedStatement;
import com.inet.pool.PoolResultSet;

/**
 * Each cached row lives in rows as a two-slot entry {status, values}. values is null for an
 * untouched row. For an updated row, a null slot means the column is unchanged. cursorRow is -1
 * before the first row and rowCount after the last. rowCount counts every entry, deleted and
 * inserted ones included, while visibleRowCount counts only entries not marked deleted. Statuses
 * and marks are compared by identity, so they must be these exact static instances.
 */
public class CachedRowSet implements Serializable, Cloneable, RowSet {

    /**
     * Event codes passed to fireRowSetEvent, whose switch maps them to cursorMoved, rowChanged and
     * rowSetChanged on every registered listener.
     */
    private static final int EVENT_CURSOR_MOVED = 1;
    private static final int EVENT_ROW_CHANGED = 2;
    private static final int EVENT_ROWSET_CHANGED = 3;

    /**
     * SQL text of the query. execute() and populate() lower-case it after loading, so getCommand
     * returns the lower-cased form from then on.
     */
    private String command;
    private String url;
    /**
     * url and dataSourceName exclude each other, because each setter clears the other field.
     * getConnection tries dataSourceName first and falls back to url.
     */
    private String dataSourceName;
    /**
     * transient does not decide what is streamed, because writeObject writes the fields it chooses
     * without calling defaultWriteObject. username and password are among the fields it writes.
     * type, concurrency, readOnly and the other transient settings are not written and come back
     * with Java default values.
     */
    private transient String username;
    private transient String password;
    /**
     * Read only by createCopy. getType reports the type of the cached result set, not this field.
     */
    private transient int type = ResultSet.TYPE_SCROLL_INSENSITIVE;
    private transient Map typeMap;
    private transient int concurrency = ResultSet.CONCUR_UPDATABLE;
    private transient boolean readOnly = false;
    /**
     * -1 means not set. getConnection then leaves the connection's isolation level alone, and
     * getTransactionIsolation reports TRANSACTION_READ_COMMITTED.
     */
    private transient int transactionIsolation = -1;
    /**
     * -1 means not set for queryTimeout, maxRows and maxFieldSize. Their getters report 0 in that
     * case unless a live statement answers first. execute() applies only maxRows, and only when it
     * is 0 or more.
     */
    private transient int queryTimeout = -1;
    private transient int maxRows = -1;
    private transient int maxFieldSize = -1;
    private transient boolean escapeProcessing = true;

    /**
     * Index into rows, where -1 is before the first row and rowCount is after the last. getRow
     * reports cursorRow + 1 even when deleted entries come before the cursor.
     */
    private transient int cursorRow = -1;
    /**
     * Starts at -1 so that checkResultSet rejects a row set that was never loaded. After loading
     * it is the number of entries of rows in use; deleteRow, cancelRowInsert and acceptChanges
     * shrink it.
     */
    private int rowCount = -1;
    /**
     * Holds the number of committedRows entries in use. initFromResultSet sets it to the loaded
     * row count, and each row acceptChanges inserts adds one. toResultSetRow returns row indexes
     * greater than it unchanged.
     */
    private int insertedRowCount = 0;
    /**
     * Row count as of the last load or acceptChanges. restoreOriginal shrinks rowCount back to it,
     * so rows appended by insertRow fall out of range.
     */
    private int originalRowCount = 0;
    /**
     * Number of entries not marked deleted. size() reports it when showDeleted is off, and
     * absolute() uses it to decide whether a position exists.
     */
    private int visibleRowCount = 0;
    /**
     * Number of rows the loaded result set actually returned when walked with next(). Getters
     * position the result set only on server rows below this bound and report null for rows beyond
     * it.
     */
    private int fetchedRowCount = 0;
    /**
     * Taken from result set metadata. It sizes insertBuffer, pendingColumns and every values
     * array.
     */
    private int columnCount = 0;
    /**
     * True between moveToInsertRow and the next cursor move. While it is set, updates go to
     * insertBuffer instead of pendingColumns, and cursorRow still holds the row that
     * moveToCurrentRow returns to.
     */
    private transient boolean onInsertRow = false;
    /**
     * When true, navigation and size() treat deleted entries as ordinary rows.
     */
    private transient boolean showDeleted = false;
    /**
     * Outcome of the last getter call, reported by wasNull(). Getters that return primitives set
     * it explicitly, because their 0 or false cannot show a NULL.
     */
    private transient boolean wasNull = false;
    /**
     * Set by acceptChanges when it deleted rows. It makes toResultSetRow recompute its mapping on
     * every call.
     */
    private boolean compacted = false;
    /**
     * Set once any column of the current row has been edited. Getters consult pendingColumns only
     * while it is true, and each cursor move resets both the flag and the marks.
     */
    private boolean hasPendingUpdate = false;

    /**
     * Backing result set from which unchanged cells are read, by calling absolute(serverRow + 1).
     * Its metaData, rowData, descriptor and maxRows fields are read directly, which is why execute
     * and populate unwrap pooled result sets to the underlying OraResultSet.
     */
    private transient OraResultSet resultSet;
    private transient Statement statement;
    private transient Connection connection;
    private transient Vector rowSetListeners;
    /**
     * Command parameters, where position p is stored at element p - 1. Settings that need extra
     * arguments are stored as Object[] tuples, which setParameters decodes by their length.
     */
    private transient Vector parameters = new Vector();
    /**
     * Parameters used by the last execute() with a non-empty list. writeObject streams it. execute
     * stores the parameters Vector itself here, not a copy, and setCommand empties both.
     */
    private Vector savedParameters = new Vector();
    /**
     * One {status, values} entry per cached row, in display order. insertRow appends new rows at
     * the end.
     */
    private Object[][] rows = new Object[0][];
    /**
     * One entry per server row, holding the state acceptChanges has written. UPDATED entries hold
     * only the changed columns, INSERTED entries the inserted values, and DELETED entries mark
     * removed rows. It is indexed through toResultSetRow, never by cursorRow directly.
     */
    private Object[][] committedRows = new Object[0][];
    /**
     * One {mark, value} pair per column for edits to the current row that updateRow has not yet
     * applied. The mark is MODIFIED_MARK or UNMODIFIED_MARK.
     */
    private transient Object[][] pendingColumns = new Object[0][];
    /**
     * Values for the insert row. A null slot is a column never set, which acceptChanges leaves out
     * of the INSERT. A NULL_MARKER slot inserts SQL NULL.
     */
    private transient Object[] insertBuffer;
    /**
     * Column names from metadata. findColumn searches them case-insensitively, and acceptChanges
     * pastes them as written into the SQL it builds.
     */
    private String[] columnNames;
    /**
     * Target table for the SQL built by acceptChanges. Without it, acceptChanges writes nothing.
     */
    private String tableName;

    /**
     * One-entry cache for toResultSetRow: the last row index it was asked for and the
     * committedRows position computed for it. Both start at 0, so index 0 maps to 0 until another
     * index has been computed.
     */
    private transient int cachedPosition = 0;
    private transient int cachedIndex = 0;

    /**
     * Stream-kind tags stored as the third tuple element by setBinaryStream and setAsciiStream.
     * setParameters matches them as case 1 and case 2.
     */
    private static final Integer BINARY_STREAM_TYPE = Integer.valueOf(1);
    private static final Integer ASCII_STREAM_TYPE = Integer.valueOf(2);
    /**
     * Marks stored in pendingColumns[i][0]. Getters test them with equals and updateRow with ==.
     * Both tests agree because only these two instances are ever stored there.
     */
    private static final Boolean MODIFIED_MARK = Boolean.TRUE;
    private static final Boolean UNMODIFIED_MARK = Boolean.FALSE;

    // Row states; each row entry holds {status, Object[] values}.
    private static final Object ORIGINAL_STATUS = new Object();
    /**
     * Plain Object instances are not serializable. For that reason writeObject, readObject and
     * createCopy encode these statuses as bytes: 1 for deleted, 2 for inserted and 3 for any other
     * non-original status.
     */
    private static final Object UPDATED_STATUS = new Object();
    private static final Object INSERTED_STATUS = new Object();
    private static final Object DELETED_STATUS = new Object();

    // Placeholder for values explicitly set to SQL NULL.
    private Object NULL_MARKER = this;

    /**
     * Sets the same scroll-insensitive type as the field initializer. All other state stays empty
     * until execute() or populate() loads data.
     */
    public CachedRowSet() {
        this.type = ResultSet.TYPE_SCROLL_INSENSITIVE;
    }

    /**
     * Guard for cursor and data methods. A fresh instance still has rowCount -1, and close() sets
     * resultSet to null, so both states fail here with different messages.
     */
    private void checkResultSet() throws SQLException {
        if (this.resultSet == null) {
            throw OraDriver.errors.createException("[CachedRowSet] No ResultSet available.");
        }

        if (this.rowCount < 0) {
            throw OraDriver.errors.createException("[CachedRowSet] The RowSet has no data.");
        }
    }

    /**
     * Used only by getStatement. A statement exists after a successful execute() and is cleared by
     * setCommand and close(). populate() never sets one.
     */
    private void checkStatement() throws SQLException {
        if (this.statement == null) {
            throw OraDriver.errors.createException("[CachedRowSet] Missing call to execute() or populate().");
        }
    }

    public boolean wasNull() {
        return this.wasNull;
    }

    /**
     * Each typed update method boxes its value and delegates to updateObject. updateObject decides
     * whether the value goes to the insert row or to the pending edits of the current row.
     */
    public void updateTimestamp(String columnName, Timestamp x) throws SQLException {
        updateObject(columnName, x);
    }

    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateTime(String columnName, Time x) throws SQLException {
        updateObject(columnName, x);
    }

    public void updateTime(int columnIndex, Time x) throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateString(int columnIndex, String x) throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateString(String columnName, String x) throws SQLException {
        updateObject(columnName, x);
    }

    public void updateShort(int columnIndex, short x) throws SQLException {
        updateObject(columnIndex, Short.valueOf(x));
    }

    public void updateShort(String columnName, short x) throws SQLException {
        updateObject(columnName, Short.valueOf(x));
    }

    /**
     * Applies the pending column edits to the current row in the cache; nothing is sent to the
     * database. When no column is marked modified, the row is left as it is and no event fires.
     */
    public void updateRow() throws SQLException {
        checkResultSet();

        if ((this.rowCount <= 0) && !this.onInsertRow && !rowInserted() && !rowDeleted()) {
            throw OraDriver.errors.createException("[CachedRowSet] The CachedRowSet has no data.");
        }

        // Edits made on the insert row live in insertBuffer and are saved by insertRow, so they
        // cannot be applied to a cached row here.
        if (this.onInsertRow) {
            throw OraDriver.errors.createException("[CachedRowSet] updateRow() called while on insert row.");
        }

        boolean hasUpdate = false;

        // Scans the marks to see whether anything is really pending. The loop bound is
        // insertBuffer.length, which equals columnCount after loading.
        for (int i = 0; i < this.insertBuffer.length; i++) {
            if (this.pendingColumns[i][0] == MODIFIED_MARK) {
                hasUpdate = true;
            }
        }

        if (hasUpdate) {
            // An untouched row gets a fresh all-null values array, where null means unchanged.
            // Getters therefore still fall back to committed or server values for columns not
            // edited here.
            if (this.rows[this.cursorRow][0] == ORIGINAL_STATUS) {
                this.rows[this.cursorRow][1] = new Object[this.columnCount];
            }

            // An inserted row keeps its status, so acceptChanges still issues an INSERT carrying
            // the merged values. Any other row becomes UPDATED.
            if (this.rows[this.cursorRow][0] != INSERTED_STATUS) {
                this.rows[this.cursorRow][0] = UPDATED_STATUS;
            }

            // Merges into the existing values array, so edits from earlier updateRow calls on the
            // same row survive. For example, NAME set in one call and AGE in a later one leaves
            // both slots filled.
            for (int i = 0; i < this.insertBuffer.length; i++) {
                if (this.pendingColumns[i][0] == MODIFIED_MARK) {
                    ((Object[]) this.rows[this.cursorRow][1])[i] = this.pendingColumns[i][1];
                }
            }

            // Clearing every mark ends the edit. Getters then read the merged values from rows
            // instead of pendingColumns.
            for (int i = 0; i < this.insertBuffer.length; i++) {
                this.pendingColumns[i][0] = UNMODIFIED_MARK;
                this.pendingColumns[i][1] = null;
            }

            this.hasPendingUpdate = false;
            fireRowSetEvent(EVENT_ROW_CHANGED);
        }
    }

    /**
     * Records one column value for the current row or the insert row without touching the
     * database. A null value is replaced by NULL_MARKER, so an explicit SQL NULL differs from a
     * slot that was never set, which stays null.
     */
    public void updateObject(int columnIndex, Object x) throws SQLException {
        checkResultSet();
        checkCurrentRow();

        if ((this.rowCount <= 0) && !this.onInsertRow && !rowInserted() && !rowDeleted()) {
            throw OraDriver.errors.createException("[CachedRowSet] The CachedRowSet has no data.");
        }

        if (isReadOnly()) {
            throw OraDriver.errors.createException("[CachedRowSet] CachedRowSet is not updateable!");
        }

        try {
            if (x == null) {
                x = this.NULL_MARKER;
            }

            // On the insert row the value goes straight into insertBuffer. Otherwise it waits in
            // pendingColumns until updateRow, and any cursor move before that discards it.
            if (this.onInsertRow) {
                this.insertBuffer[columnIndex - 1] = x;
            } else {
                this.hasPendingUpdate = true;
                this.pendingColumns[columnIndex - 1][0] = MODIFIED_MARK;
                this.pendingColumns[columnIndex - 1][1] = x;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            throw OraDriver.errors.createException("[CachedRowSet] Invalid column number ("
                            + columnIndex
                            + "). A number between 1 and "
                            + this.columnCount
                            + " is valid.", "S1002");
        }
    }

    /**
     * The named forms resolve the column with findColumn, which throws for an unknown name before
     * any state changes.
     */
    public void updateObject(String columnName, Object x, int i) throws SQLException {
        updateObject(findColumn(columnName), x, i);
    }

    public void updateObject(String columnName, Object x) throws SQLException {
        updateObject(findColumn(columnName), x);
    }

    /**
     * Works like the two-argument form, but a BigDecimal is rescaled first. setScale without a
     * rounding mode throws ArithmeticException when digits would be lost: 1.5 with scale 3 becomes
     * 1.500, while with scale 0 it throws. An index out of range is not translated here and
     * surfaces as an ArrayIndexOutOfBoundsException.
     */
    public void updateObject(int columnIndex, Object x, int scale) throws SQLException {
        checkResultSet();
        checkCurrentRow();

        if ((this.rowCount <= 0) && !this.onInsertRow && !rowInserted() && !rowDeleted()) {
            throw OraDriver.errors.createException("[CachedRowSet] The CachedRowSet has no data.");
        }

        if (isReadOnly()) {
            throw OraDriver.errors.createException("[CachedRowSet] CachedRowSet is not updateable.");
        }

        if (this.onInsertRow) {
            if (x instanceof java.math.BigDecimal) {
                this.insertBuffer[columnIndex - 1] = ((BigDecimal) x).setScale(scale);
            } else {
                if (x == null) {
                    x = this.NULL_MARKER;
                }

                this.insertBuffer[columnIndex - 1] = x;
            }
        } else {
            this.hasPendingUpdate = true;

            if (x instanceof java.math.BigDecimal) {
                this.pendingColumns[columnIndex - 1][0] = MODIFIED_MARK;
                this.pendingColumns[columnIndex - 1][1] = ((BigDecimal) x).setScale(scale);
            } else {
                if (x == null) {
                    x = this.NULL_MARKER;
                }

                this.pendingColumns[columnIndex - 1][0] = MODIFIED_MARK;
                this.pendingColumns[columnIndex - 1][1] = x;
            }
        }
    }

    /**
     * Passes null, which updateObject stores as NULL_MARKER. The column is then written as SQL
     * NULL rather than left unchanged.
     */
    public void updateNull(int columnIndex) throws SQLException {
        updateObject(columnIndex, null);
    }

    public void updateNull(String columnName) throws SQLException {
        updateObject(columnName, null);
    }

    public void updateLong(int columnIndex, long x) throws SQLException {
        updateObject(columnIndex, new Long(x));
    }

    public void updateLong(String columnName, long x) throws SQLException {
        updateObject(columnName, new Long(x));
    }

    public void updateInt(int columnIndex, int x) throws SQLException {
        updateObject(columnIndex, Integer.valueOf(x));
    }

    public void updateInt(String columnName, int x) throws SQLException {
        updateObject(columnName, Integer.valueOf(x));
    }

    public void updateFloat(String columnName, float x) throws SQLException {
        updateObject(columnName, Float.valueOf(x));
    }

    public void updateFloat(int columnIndex, float x) throws SQLException {
        updateObject(columnIndex, Float.valueOf(x));
    }

    public void updateDouble(String columnName, double x) throws SQLException {
        updateObject(columnName, Double.valueOf(x));
    }

    public void updateDouble(int columnIndex, double x) throws SQLException {
        updateObject(columnIndex, Double.valueOf(x));
    }

    public void updateDate(String columnName, Date x) throws SQLException {
        updateObject(columnName, x);
    }

    public void updateDate(int columnIndex, Date x) throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateCharacterStream(String columnName, Reader x, int length) throws SQLException {
        updateCharacterStream(findColumn(columnName), x, length);
    }

    /**
     * Reads exactly length characters into a String before storing it. Reader.read may return
     * fewer characters than asked, so the loop advances by what each call returned. With length 10
     * and a first read of 4, the next read fills positions 4 to 9. Length 0 stores an empty string
     * without reading, and a stream that ends early fails, reporting the position reached.
     */
    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
        char[] c = new char[length];

        try {
            int len = 0;
            int total = 0;
            int l_len = length;

            // l_len is the number of characters still missing and total is the offset of the next
            // write; their sum always stays equal to length.
            while (l_len > 0) {
                if ((len = x.read(c, total, l_len)) == -1) {
                    throw OraDriver.errors.createException("[CachedRowSet] Unexpected end of stream at position "
                                    + total
                                    + ", required length "
                                    + length);
                }

                total += len;
                l_len -= len;
            }

            // The String is built from the whole buffer, which the loop has completely filled by
            // this point.
            updateObject(columnIndex, new String(c));
        } catch (IOException e) {
            // Only read failures are translated here. The end-of-stream SQLException above is not
            // an IOException, so it passes through unchanged.
            throw OraDriver.errors.createException("[CachedRowSet] Failed to read characterStream.");
        }
    }

    public void updateBytes(String columnName, byte[] x) throws SQLException {
        updateObject(columnName, x);
    }

    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        updateObject(columnIndex, x);
    }

    /**
     * The byte is stored as its unsigned value in an Integer, so (byte) -1 is stored as 255.
     * getByte later narrows it with byteValue, which gives -1 again.
     */
    public void updateByte(String columnName, byte x) throws SQLException {
        updateObject(columnName, new Integer(x & 0xFF));
    }

    public void updateByte(int columnIndex, byte x) throws SQLException {
        updateObject(columnIndex, new Integer(x & 0xFF));
    }

    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        updateObject((columnIndex), x ? Boolean.TRUE : Boolean.FALSE);
    }

    public void updateBoolean(String columnName, boolean x) throws SQLException {
        updateObject(columnName, x ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * Performs the same exact-length read as updateCharacterStream but stores the bytes as a
     * byte[]. Because updateObject runs after the try, its SQLException is passed on unwrapped.
     */
    public void updateBinaryStream(int columnIndex, InputStream x, int length)
                    throws SQLException {
        byte[] c = new byte[length];

        try {
            int len = 0;
            int total = 0;
            int l_len = length;

            while (l_len > 0) {
                if ((len = x.read(c, total, l_len)) == -1) {
                    throw OraDriver.errors.createException("[CachedRowSet] Unexpected end of stream at position "
                                    + total
                                    + ", required length "
                                    + length);
                }

                total += len;
                l_len -= len;
            }
        } catch (IOException e) {
            throw OraDriver.errors.createException("[CachedRowSet] Failed to read binaryStream.");
        }

        // Stored as the array itself, so getBytes on this column returns this same buffer.
        updateObject(columnIndex, c);
    }

    public void updateBinaryStream(String columnName, InputStream x, int i)
                    throws SQLException {
        updateBinaryStream(findColumn(columnName), x, i);
    }

    public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException {
        updateObject(columnName, x);
    }

    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        updateObject(columnIndex, x);
    }

    /**
     * Stores the raw bytes without decoding them into characters. The same end-of-stream and
     * short-read handling as updateBinaryStream applies.
     */
    public void updateAsciiStream(int columnIndex, InputStream x, int length)
                    throws SQLException {
        byte[] c = new byte[length];

        try {
            int len = 0;
            int total = 0;
            int l_len = length;

            while (l_len > 0) {
                if ((len = x.read(c, total, l_len)) == -1) {
                    throw OraDriver.errors.createException("[CachedRowSet] Unexpected end of stream at position "
                                    + total
                                    + ", required length "
                                    + length);
                }

                total += len;
                l_len -= len;
            }
        } catch (IOException e) {
            throw OraDriver.errors.createException("[CachedRowSet] Failed to read asciiStream");
        }

        updateObject(columnIndex, c);
    }

    public void updateAsciiStream(String columnName, InputStream x, int i)
                    throws SQLException {
        updateAsciiStream(findColumn(columnName), x, i);
    }

    public void setUsername(String name) {
        this.username = name;
    }

    /**
     * Choosing a URL clears dataSourceName, because getConnection would otherwise prefer the data
     * source.
     */
    public void setUrl(String url) {
        this.url = url;
        this.dataSourceName = null;
    }

    /**
     * Stored for connections that getConnection opens later, and also pushed at once to a
     * connection that is already open.
     */
    public void setTypeMap(Map map) throws SQLException {
        this.typeMap = map;

        if (this.connection != null) {
            this.connection.setTypeMap(map);
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The level is stored first, so it is kept even when no connection is open yet. getConnection
     * applies it to each connection it opens.
     */
    public void setTransactionIsolation(int level) throws SQLException {
        this.transactionIsolation = level;

        if (this.connection != null) {
            this.connection.setTransactionIsolation(this.transactionIsolation);
        }
    }

    /**
     * Parameter setters do not touch a statement. They record values in parameters, and execute()
     * binds them through setParameters when it prepares the command.
     */
    public void setTimestamp(int parameterIndex, Timestamp x) {
        setParameter(parameterIndex, x);
    }

    /**
     * Values that need a second argument are stored as a two-element tuple. When the second
     * element is a Calendar, setParameters calls the Calendar-taking setter matching the first
     * element: Time, Timestamp or Date.
     */
    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) {
        Object[] parameter = new Object[2];
        parameter[0] = x;
        parameter[1] = cal;
        setParameter(parameterIndex, parameter);
    }

    public void setTime(int parameterIndex, Time x, Calendar cal) {
        Object[] parameter = new Object[2];
        parameter[0] = x;
        parameter[1] = cal;
        setParameter(parameterIndex, parameter);
    }

    public void setTime(int parameterIndex, Time x) {
        setParameter(parameterIndex, x);
    }

    public void setString(int parameterIndex, String x) {
        setParameter(parameterIndex, x);
    }

    public void setShort(int parameterIndex, short x) {
        setParameter(parameterIndex, Short.valueOf(x));
    }

    public void setRef(int i, Ref x) {
        setParameter(i, x);
    }

    /**
     * Besides setting the connection flag, readOnly makes updateObject refuse edits. acceptChanges
     * sets it back to false before writing.
     */
    public void setReadOnly(boolean readOnly) throws SQLException {
        this.readOnly = readOnly;

        if (this.connection != null) {
            this.connection.setReadOnly(readOnly);
        }
    }

    public void setQueryTimeout(int seconds) {
        this.queryTimeout = seconds;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setObject(int parameterIndex, Object x) {
        setParameter(parameterIndex, x);
    }

    /**
     * Stored as {value, targetSqlType, scale}. setParameters binds a three-element tuple whose
     * second and third elements are both Numbers with setObject(index, value, type, scale).
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) {
        Object[] param = new Object[3];
        param[0] = x;
        param[1] = Integer.valueOf(targetSqlType);
        param[2] = Integer.valueOf(scale);
        setParameter(parameterIndex, param);
    }

    /**
     * Stored as {value, targetSqlType}. setParameters binds it with setObject(index, value, type),
     * except for Readers, and for Date, Time or Timestamp values, which setParameters handles in
     * their own branches.
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType) {
        Object[] param = new Object[2];
        param[0] = x;
        param[1] = Integer.valueOf(targetSqlType);
        setParameter(parameterIndex, param);
    }

    /**
     * A null first element tells setParameters to call setNull with the SQL type from the second
     * element. The three-element form adds the type name as the third element.
     */
    public void setNull(int paramIndex, int sqlType) {
        Object[] param = new Object[2];
        param[0] = null;
        param[1] = Integer.valueOf(sqlType);
        setParameter(paramIndex, param);
    }

    public void setNull(int paramIndex, int sqlType, String typeName) {
        Object[] param = new Object[3];
        param[0] = null;
        param[1] = Integer.valueOf(sqlType);
        param[2] = typeName;
        setParameter(paramIndex, param);
    }

    public void setMaxRows(int max) {
        this.maxRows = max;
    }

    public void setMaxFieldSize(int max) {
        this.maxFieldSize = max;
    }

    public void setLong(int parameterIndex, long x) {
        setParameter(parameterIndex, new Long(x));
    }

    public void setInt(int parameterIndex, int x) {
        setParameter(parameterIndex, Integer.valueOf(x));
    }

    public void setFloat(int parameterIndex, float x) {
        setParameter(parameterIndex, Float.valueOf(x));
    }

    /**
     * Forwarded to the cached result set, so it needs loaded data and affects only the reads made
     * through that result set.
     */
    public void setFetchSize(int rows) throws SQLException {
        checkResultSet();
        this.resultSet.setFetchSize(rows);
    }

    public void setFetchDirection(int direction) throws SQLException {
        checkResultSet();
        this.resultSet.setFetchDirection(direction);
    }

    public void setEscapeProcessing(boolean enable) {
        this.escapeProcessing = enable;
    }

    public void setDouble(int parameterIndex, double x) {
        setParameter(parameterIndex, Double.valueOf(x));
    }

    public void setDate(int parameterIndex, Date x, Calendar cal) {
        Object[] parameter = new Object[2];
        parameter[0] = x;
        parameter[1] = cal;
        setParameter(parameterIndex, parameter);
    }

    public void setDate(int parameterIndex, Date x) {
        setParameter(parameterIndex, x);
    }

    public void setDataSourceName(String name) {
        this.dataSourceName = name;
        this.url = null;
    }

    public void setConcurrency(int concurrency) {
        this.concurrency = concurrency;
    }

    /**
     * A new command makes the prepared statement and every stored parameter obsolete, so
     * parameters must be set again afterwards. The old statement is closed immediately rather than
     * on the next execute().
     */
    public void setCommand(String cmd) throws SQLException {
        this.command = cmd;

        if (this.statement != null) {
            this.statement.close();
        }

        this.statement = null;
        this.parameters.removeAllElements();
        this.savedParameters.removeAllElements();
    }

    public void setClob(int i, Clob x) {
        setParameter(i, x);
    }

    /**
     * Stored as {reader, length}. setParameters sends a Reader first element to setCharacterStream
     * with that length.
     */
    public void setCharacterStream(int parameterIndex, Reader reader, int length) {
        Object[] params = new Object[2];
        params[0] = reader;
        params[1] = Integer.valueOf(length);
        setParameter(parameterIndex, params);
    }

    public void setBytes(int parameterIndex, byte[] x) {
        setParameter(parameterIndex, x);
    }

    public void setByte(int parameterIndex, byte x) {
        setParameter(parameterIndex, Byte.valueOf(x));
    }

    public void setBoolean(int parameterIndex, boolean x) {
        setParameter(parameterIndex, Boolean.valueOf(x));
    }

    public void setBlob(int i, Blob x) {
        setParameter(i, x);
    }

    /**
     * Stored as {stream, length, kind}. setParameters switches on the kind tag to choose between
     * setBinaryStream and setAsciiStream.
     */
    public void setBinaryStream(int parameterIndex, InputStream x, int length) {
        Object[] params = new Object[3];
        params[0] = x;
        params[1] = Integer.valueOf(length);
        params[2] = BINARY_STREAM_TYPE;
        setParameter(parameterIndex, params);
    }

    public void setBigDecimal(int parameterIndex, BigDecimal x) {
        setParameter(parameterIndex, x);
    }

    public void setAsciiStream(int parameterIndex, InputStream x, int length) {
        Object[] params = new Object[3];
        params[0] = x;
        params[1] = Integer.valueOf(length);
        params[2] = ASCII_STREAM_TYPE;
        setParameter(parameterIndex, params);
    }

    public void setArray(int i, Array x) {
        setParameter(i, x);
    }

    /**
     * The status checks index rows[cursorRow] directly, so the cursor has to be on an entry. An
     * inserted row that was later edited keeps INSERTED status and reports false here.
     */
    public boolean rowUpdated() {
        if (this.rows[this.cursorRow][0] == UPDATED_STATUS) {
            return true;
        }

        return false;
    }

    /**
     * Used by the no-data guards of the update methods, so that a cache holding only locally
     * inserted rows still accepts edits.
     */
    public boolean rowInserted() {
        if (this.rows[this.cursorRow][0] == INSERTED_STATUS) {
            return true;
        }

        return false;
    }

    public boolean rowDeleted() {
        if (this.rows[this.cursorRow][0] == DELETED_STATUS) {
            return true;
        }

        return false;
    }

    public void removeRowSetListener(RowSetListener listener) {
        if (this.rowSetListeners != null) {
            this.rowSetListeners.remove(listener);
        }
    }

    /**
     * Moves by a count of visible rows. The insert-row flag and pending column edits are dropped
     * first, and the cursor must be on a row. With showDeleted set, deleted entries count like any
     * others, and a move that would leave the range from 0 to size() - 1 fails without moving the
     * cursor.
     */
    public boolean relative(int rows) throws SQLException {
        checkResultSet();
        this.onInsertRow = false;

        if (this.hasPendingUpdate) {
            for (int i = 0; i < this.insertBuffer.length; i++) {
                this.pendingColumns[i][0] = UNMODIFIED_MARK;
                this.pendingColumns[i][1] = null;
            }

            this.hasPendingUpdate = false;
        }

        checkCurrentRow();

        if ((this.rowCount <= 0) && !this.onInsertRow && !rowInserted() && !rowDeleted()) {
            throw OraDriver.errors.createException("[CachedRowSet] The CachedRowSet has no data.");
        }

        // In showDeleted mode the target is plain index arithmetic, bounded by size(), which is
        // rowCount in this mode.
        if (this.showDeleted) {
            if (((this.cursorRow + rows) >= size()) || ((this.cursorRow + rows) < 0)) {
                return false;
            }

            this.cursorRow += rows;
            return true;
        }

        int sizeDelta = 0;

        // Forward move. The first estimate steps over the deleted entries inside the span jumped,
        // and then any deleted run at the landing spot is skipped. Example: with statuses O, D, O,
        // O and the cursor at 0, relative(1) counts one deleted entry at index 1 and lands on 2.
        if (rows >= 0) {
            // A first estimate past the end fails before the scan and leaves the cursor where it
            // was.
            if ((this.cursorRow + rows) >= this.rowCount) {
                return false;
            }

            for (int i = 0; i < rows; i++) {
                if (this.rows[this.cursorRow + i + 1][0] == DELETED_STATUS) {
                    sizeDelta++;
                }
            }

            int newPosition = this.cursorRow + rows + sizeDelta;

            while ((newPosition < this.rowCount) && (this.rows[newPosition][0] == DELETED_STATUS)) {
                newPosition++;
            }

            // Skipping deleted entries may run past the end. The cursor then stays put and false
            // is returned.
            if (newPosition >= this.rowCount) {
                return false;
            }

            this.cursorRow = newPosition;
        } else {
            if ((this.cursorRow + rows) < 0) {
                return false;
            }

            for (int i = -1 * rows; i > 0; i--) {
                if (this.rows[this.cursorRow - i][0] == DELETED_STATUS) {
                    sizeDelta--;
                }
            }

            // When the corrected start is below 0, no visible row exists that far back, so the
            // move fails and the cursor stays.
            if ((this.cursorRow + rows + sizeDelta) < 0) {
                return false;
            }

            for (int i = this.cursorRow + rows + sizeDelta; i >= 0; i--) {
                if (this.rows[i][0] != DELETED_STATUS) {
                    this.cursorRow = i;
                    return true;
                }

                if (i == 0) {
                    break;
                }
            }

            return false;
        }

        return true;
    }

    /**
     * Discards local edits to the current row by resetting it to ORIGINAL with no values. Reads
     * then fall back to committed values and the server row. Nothing is read again from the
     * database.
     */
    public void refreshRow() throws SQLException {
        checkResultSet();
        checkCurrentRow();

        if ((this.rowCount <= 0) && !this.onInsertRow && !rowInserted() && !rowDeleted()) {
            throw OraDriver.errors.createException("[CachedRowSet] The CachedRowSet has no data.");
        }

        // For an inserted row, both counters shrink by one before its status is reset.
        if (this.rows[this.cursorRow][0] == INSERTED_STATUS) {
            this.visibleRowCount--;
            this.rowCount--;
        }

        this.rows[this.cursorRow][0] = ORIGINAL_STATUS;
        this.rows[this.cursorRow][1] = null;
    }

    /**
     * Steps back to the nearest non-deleted entry. When none is left, it sets cursorRow to -1 and
     * returns false. A cursor already before the first row returns false without firing an event;
     * otherwise CURSOR_MOVED fires before the move.
     */
    public boolean previous() throws SQLException {
        checkResultSet();
        this.onInsertRow = false;

        if (this.hasPendingUpdate) {
            for (int i = 0; i < this.insertBuffer.length; i++) {
                this.pendingColumns[i][0] = UNMODIFIED_MARK;
                this.pendingColumns[i][1] = null;
            }

            this.hasPendingUpdate = false;
        }

        if (isBeforeFirst()) {
            return false;
        }

        fireRowSetEvent(EVENT_CURSOR_MOVED);

        // In showDeleted mode this is a plain step back, and index 0 moves to before-first.
        if (this.showDeleted) {
            if (this.cursorRow > 0) {
                this.cursorRow--;
            } else {
                this.cursorRow = -1;
                return false;
            }

            return true;
        }

        int newPosition = this.cursorRow - 1;

        while (newPosition >= 0) {
            if (this.rows[newPosition][0] != DELETED_STATUS) {
                break;
            }

            newPosition--;
        }

        // No visible row remains below, so the cursor becomes -1, the before-first position.
        if (newPosition < 0) {
            this.cursorRow = newPosition;

            return false;
        }

        this.cursorRow = newPosition;

        return true;
    }

    /**
     * Advances to the next non-deleted entry, or to the next entry of any kind with showDeleted
     * set. Unlike previous, the CURSOR_MOVED event fires even when the cursor is already after the
     * last row.
     */
    public boolean next() throws SQLException {
        checkResultSet();
        this.onInsertRow = false;

        if (this.hasPendingUpdate) {
            for (int i = 0; i < this.insertBuffer.length; i++) {
                this.pendingColumns[i][0] = UNMODIFIED_MARK;
                this.pendingColumns[i][1] = null;
            }

            this.hasPendingUpdate = false;
        }

        fireRowSetEvent(EVENT_CURSOR_MOVED);

        if (isAfterLast()) {
            return false;
        }

        // In showDeleted mode the cursor may step onto rowCount, which is the after-last position,
        // and false is returned.
        if (this.showDeleted) {
            this.cursorRow++;

            if (this.cursorRow >= this.rowCount) {
                return false;
            }

            return true;
        }

        // Steps past each deleted entry. When only deleted entries remain, the cursor stops at
        // rowCount, the after-last position.
        do {
            this.cursorRow++;
        } while ((this.cursorRow < this.rowCount)
                        && (this.rows[this.cursorRow][0] == DELETED_STATUS));

        if (this.cursorRow >= this.rowCount) {
            return false;
        }

        return true;
    }

    /**
     * Only sets the flag. cursorRow keeps the current row, which moveToCurrentRow returns to by
     * clearing the flag. insertBuffer keeps whatever was set on it before.
     */
    public void moveToInsertRow() {
        this.onInsertRow = true;
    }

    public void moveToCurrentRow() {
        this.onInsertRow = false;
    }

    /**
     * Moves to the last non-deleted entry, or to the last entry when showDeleted is set. On an
     * empty cache it returns false without moving. When every entry is deleted, cursorRow ends at
     * -1 and the result is false.
     */
    public boolean last() throws SQLException {
        checkResultSet();
        this.onInsertRow = false;

        if (this.hasPendingUpdate) {
            for (int i = 0; i < this.insertBuffer.length; i++) {
                this.pendingColumns[i][0] = UNMODIFIED_MARK;
                this.pendingColumns[i][1] = null;
            }

            this.hasPendingUpdate = false;
        }

        fireRowSetEvent(EVENT_CURSOR_MOVED);

        // The start is computed before the empty check, but cursorRow is assigned only after it,
        // so an empty cache keeps its cursor.
        int newPosition = this.rowCount - 1;

        if (this.rowCount <= 0) {
            return false;
        }

        if (!this.showDeleted) {
            while (newPosition >= 0) {
                if (this.rows[newPosition][0] != DELETED_STATUS) {
                    break;
                }

                newPosition--;
            }
        }

        this.cursorRow = newPosition;

        if (newPosition < 0) {
            return false;
        }

        return true;
    }

    public boolean isReadOnly() {
        return this.readOnly;
    }

    /**
     * Recomputes the last non-deleted entry by scanning back from the end on every call and
     * compares it with the cursor.
     */
    public boolean isLast() throws SQLException {
        checkResultSet();

        int newPosition = this.rowCount - 1;

        if (this.rowCount <= 0) {
            return false;
        }

        if (this.showDeleted) {
            if (this.cursorRow == newPosition) {
                return true;
            }
        } else {
            while (newPosition >= 0) {
                if (this.rows[newPosition][0] != DELETED_STATUS) {
                    break;
                }

                newPosition--;
            }

            if (this.cursorRow == newPosition) {
                return true;
            }
        }

        return false;
    }

    /**
     * Recomputes the first non-deleted entry by scanning from the start on every call and compares
     * it with the cursor.
     */
    public boolean isFirst() throws SQLException {
        checkResultSet();

        int newPosition = 0;

        if (this.rowCount <= 0) {
            return false;
        }

        if (this.showDeleted) {
            if (this.cursorRow == 0) {
                return true;
            }
        } else {
            while (newPosition < this.rowCount) {
                if (this.rows[newPosition][0] != DELETED_STATUS) {
                    break;
                }

                newPosition++;
            }

            if (this.cursorRow == newPosition) {
                return true;
            }
        }

        return false;
    }

    /**
     * An empty cache is never before its first row. Without showDeleted, any cursor in front of
     * the first non-deleted entry counts as before-first: with statuses D, O, a cursor on index 0
     * is before-first.
     */
    public boolean isBeforeFirst() throws SQLException {
        checkResultSet();

        int newPosition = 0;

        if (this.rowCount <= 0) {
            return false;
        }

        if (this.showDeleted) {
            if (this.cursorRow < 0) {
                return true;
            }
        } else {
            while (newPosition < this.rowCount) {
                if (this.rows[newPosition][0] != DELETED_STATUS) {
                    break;
                }

                newPosition++;
            }

            if (this.cursorRow < newPosition) {
                return true;
            }
        }

        return false;
    }

    /**
     * Mirrors isBeforeFirst from the other end: with statuses O, D, a cursor on index 1 is after
     * the last row. An empty cache is never after its last row, so next() on it relies on its own
     * bound check.
     */
    public boolean isAfterLast() throws SQLException {
        checkResultSet();

        int newPosition = this.rowCount - 1;

        if (this.rowCount <= 0) {
            return false;
        }

        if (this.showDeleted) {
            if (this.cursorRow > newPosition) {
                return true;
            }
        } else {
            while (newPosition >= 0) {
                if (this.rows[newPosition][0] != DELETED_STATUS) {
                    break;
                }

                newPosition--;
            }

            if (this.cursorRow > newPosition) {
                return true;
            }
        }

        return false;
    }

    /**
     * Appends the insert buffer as a new INSERTED entry at the end of rows and grows rowCount and
     * visibleRowCount by one. The cursor stays on the insert row, so several rows can be inserted
     * in sequence. Nothing reaches the database before acceptChanges.
     */
    public void insertRow() throws SQLException {
        checkResultSet();

        if (!this.onInsertRow) {
            throw OraDriver.errors.createException("[CachedRowSet] Cursor is not on the insert row.");
        }

        // The event fires before the cache changes, so listeners still see the old row count.
        fireRowSetEvent(EVENT_ROW_CHANGED);

        Object[][] oldRows = this.rows;
        this.rowCount++;
        // Arrays have a fixed size, so rows is reallocated one entry longer and the old entries
        // are copied into it. For example, three entries become four, with the new row at index 3.
        this.rows = new Object[this.rowCount][2];
        System.arraycopy(oldRows, 0, this.rows, 0, this.rowCount - 1);
        this.rows[this.rowCount - 1][0] = INSERTED_STATUS;
        // The buffer is copied because it is cleared and reused for the next insert. Unset columns
        // stay null in the copy, which acceptChanges leaves out of the INSERT.
        this.rows[this.rowCount - 1][1] = this.insertBuffer.clone();
        this.visibleRowCount++;

        for (int i = 0; i < this.insertBuffer.length; i++) {
            this.insertBuffer[i] = null;
        }
    }

    public SQLWarning getWarnings() throws SQLException {
        checkResultSet();

        return this.resultSet.getWarnings();
    }

    public String getUsername() {
        return this.username;
    }

    /**
     * With an open connection, reports the URL from its metadata instead of the stored setting.
     */
    public String getUrl() throws SQLException {
        if (this.connection == null) {
            return this.url;
        }

        return this.connection.getMetaData().getURL();
    }

    /**
     * Resolves the cell the way every typed getter does: a pending edit of this column first, then
     * the row's own values, then the committed values for the mapped server row, then the cached
     * result set. Null comes back when the server row was never fetched. NULL_MARKER at any stage
     * reads as null, and wasNull records the outcome.
     */
    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        checkResultSet();
        checkCurrentRow();

        Object o = null;
        // Maps the display index to the index used by committedRows and the result set. The two
        // differ once acceptChanges has removed server rows.
        int serverRow = toResultSetRow(this.cursorRow);
        boolean isColumnUpdate = false;

        // Pending edits win only while hasPendingUpdate is set. A marked column holding
        // NULL_MARKER reads as SQL NULL.
        if (this.hasPendingUpdate && this.pendingColumns[columnIndex - 1][0].equals(MODIFIED_MARK)) {
            if (this.pendingColumns[columnIndex - 1][1] == this.NULL_MARKER) {
                o = null;
            } else {
                o = this.pendingColumns[columnIndex - 1][1];
            }

            isColumnUpdate = true;
        }

        // hasRowValue and hasCommittedValue decide whether a level really holds this column.
        // Otherwise a null slot that means unchanged would hide the server value.
        if (!isColumnUpdate) {
            if (hasRowValue(columnIndex - 1)) {
                if (((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1] != this.NULL_MARKER) {
                    o = ((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1];
                } else {
                    o = null;
                }
            } else if (hasCommittedValue(columnIndex - 1)) {
                if (((Object[]) this.committedRows[serverRow][1])[columnIndex - 1] != this.NULL_MARKER) {
                    o = ((Object[]) this.committedRows[serverRow][1])[columnIndex - 1];
                } else {
                    o = null;
                }
            } else if (serverRow < this.fetchedRowCount) {
                this.resultSet.absolute(serverRow + 1);
                o = this.resultSet.getUnicodeStream(columnIndex);
            } else {
                o = null;
            }
        }

        // wasNull is set before the cast, so it reflects the cell even when the cast below fails.
        this.wasNull = (o == null);

        // A value stored by another update method may have a different type. A failed cast is
        // reported as an SQLException naming the stored class.
        try {
            return (InputStream) o;
        } catch (ClassCastException e) {
            throw OraDriver.errors.createException("[CachedRowSet] Can not convert " + o.getClass()
                            + " to java.io.InputStream!");
        }
    }

    public InputStream getUnicodeStream(String columnName) throws SQLException {
        return getUnicodeStream(findColumn(columnName));
    }

    /**
     * The map of an open connection takes precedence over the stored one.
     */
    public Map getTypeMap() throws SQLException {
        if (this.connection != null) {
            return this.connection.getTypeMap();
        }

        return this.typeMap;
    }

    public int getType() throws SQLException {
        checkResultSet();

        return this.resultSet.getType();
    }

    public int getTransactionIsolation() {
        if (this.transactionIsolation == -1) {
            return Connection.TRANSACTION_READ_COMMITTED;
        }

        return this.transactionIsolation;
    }

    /**
     * The Calendar is applied only when the value comes from the result set. Pending, local and
     * committed values are returned exactly as stored.
     */
    public Timestamp getTimestamp(int columnIndex, Calendar cal)
                    throws SQLException {
        checkResultSet();
        checkCurrentRow();

        Object o = null;
        int serverRow = toResultSetRow(this.cursorRow);
        boolean isColumnUpdate = false;

        if (this.hasPendingUpdate && this.pendingColumns[columnIndex - 1][0].equals(MODIFIED_MARK)) {
            if (this.pendingColumns[columnIndex - 1][1] == this.NULL_MARKER) {
                o = null;
            } else {
                o = this.pendingColumns[columnIndex - 1][1];
            }

            isColumnUpdate = true;
        }

        if (!isColumnUpdate) {
            if (hasRowValue(columnIndex - 1)) {
                if (((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1] != this.NULL_MARKER) {
                    o = ((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1];
                } else {
                    o = null;
                }
            } else if (hasCommittedValue(columnIndex - 1)) {
                if (((Object[]) this.committedRows[serverRow][1])[columnIndex - 1] != this.NULL_MARKER) {
                    o = ((Object[]) this.committedRows[serverRow][1])[columnIndex - 1];
                } else {
                    o = null;
                }
            } else if (serverRow < this.fetchedRowCount) {
                this.resultSet.absolute(serverRow + 1);
                // Only this branch sees the Calendar. A Timestamp stored by updateTimestamp is
                // returned without any time-zone adjustment.
                o = this.resultSet.getTimestamp(columnIndex, cal);
            } else {
                o = null;
            }
        }

        this.wasNull = (o == null);

        try {
            return (Timestamp) o;
        } catch (ClassCastException e) {
            throw OraDriver.errors.createException("[CachedRowSet] Can not convert " + o.getClass()
                            + " to java.sql.Timestamp!");
        }
    }

    public Timestamp getTimestamp(String columnName) throws SQLException {
        return getTimestamp(findColumn(columnName));
    }

    public Timestamp getTimestamp(String columnName, Calendar cal)
                    throws SQLException {
        return getTimestamp(findColumn(columnName), cal);
    }

    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        checkResultSet();
        checkCurrentRow();

        Object o = null;
        int serverRow = toResultSetRow(this.cursorRow);
        boolean isColumnUpdate = false;

        if (this.hasPendingUpdate && this.pendingColumns[columnIndex - 1][0].equals(MODIFIED_MARK)) {
            if (this.pendingColumns[columnIndex - 1][1] == this.NULL_MARKER) {
                o = null;
            } else {
                o = this.pendingColumns[columnIndex - 1][1];
            }

            isColumnUpdate = true;
        }

        if (!isColumnUpdate) {
            if (hasRowValue(columnIndex - 1)) {
                if (((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1] != this.NULL_MARKER) {
                    o = ((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1];
                } else {
                    o = null;
                }
            } else if (hasCommittedValue(columnIndex - 1)) {
                if (((Object[]) this.committedRows[serverRow][1])[columnIndex - 1] != this.NULL_MARKER) {
                    o = ((Object[]) this.committedRows[serverRow][1])[columnIndex - 1];
                } else {
                    o = null;
                }
            } else if (serverRow < this.fetchedRowCount) {
                this.resultSet.absolute(serverRow + 1);
                o = this.resultSet.getTimestamp(columnIndex);
            } else {
                o = null;
            }
        }

        this.wasNull = (o == null);

        try {
            return (Timestamp) o;
        } catch (ClassCastException e) {
            throw OraDriver.errors.createException("[CachedRowSet] Can not convert " + o.getClass()
                            + " to java.sql.Timestamp!");
        }
    }

    public Time getTime(String columnName, Calendar cal) throws SQLException {
        return getTime(findColumn(columnName), cal);
    }

    public Time getTime(String columnName) throws SQLException {
        return getTime(findColumn(columnName));
    }

    public Time getTime(int columnIndex) throws SQLException {
        checkResultSet();
        checkCurrentRow();

        Object o = null;
        int serverRow = toResultSetRow(this.cursorRow);
        boolean isColumnUpdate = false;

        if (this.hasPendingUpdate && this.pendingColumns[columnIndex - 1][0].equals(MODIFIED_MARK)) {
            if (this.pendingColumns[columnIndex - 1][1] == this.NULL_MARKER) {
                o = null;
            } else {
                o = this.pendingColumns[columnIndex - 1][1];
            }

            isColumnUpdate = true;
        }

        if (!isColumnUpdate) {
            if (hasRowValue(columnIndex - 1)) {
                if (((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1] != this.NULL_MARKER) {
                    o = ((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1];
                } else {
                    o = null;
                }
            } else if (hasCommittedValue(columnIndex - 1)) {
                if (((Object[]) this.committedRows[serverRow][1])[columnIndex - 1] != this.NULL_MARKER) {
                    o = ((Object[]) this.committedRows[serverRow][1])[columnIndex - 1];
                } else {
                    o = null;
                }
            } else if (serverRow < this.fetchedRowCount) {
                this.resultSet.absolute(serverRow + 1);
                o = this.resultSet.getTime(columnIndex);
            } else {
                o = null;
            }
        }

        this.wasNull = (o == null);

        try {
            return (Time) o;
        } catch (ClassCastException e) {
            throw OraDriver.errors.createException("[CachedRowSet] Can not convert " + o.getClass()
                            + " to java.sql.Time!");
        }
    }

    /**
     * The Calendar is applied only on the result set path. Here a null local or committed slot
     * returns SQL NULL at once; such a slot only reaches these branches for an inserted entry,
     * because hasRowValue and hasCommittedValue accept null slots only there.
     */
    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        checkResultSet();
        checkCurrentRow();

        Object o = null;
        int serverRow = toResultSetRow(this.cursorRow);
        boolean isColumnUpdate = false;

        if (this.hasPendingUpdate && this.pendingColumns[columnIndex - 1][0].equals(MODIFIED_MARK)) {
            if (this.pendingColumns[columnIndex - 1][1] == this.NULL_MARKER) {
                o = null;
            } else {
                o = this.pendingColumns[columnIndex - 1][1];
            }

            isColumnUpdate = true;
        }

        try {
            if (!isColumnUpdate) {
                if (hasRowValue(columnIndex - 1)) {
                    // A null slot of an inserted row means the column was never set and reads as
                    // SQL NULL, just like NULL_MARKER.
                    if ((((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1] == null)
                                    || (((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1] == this.NULL_MARKER)) {
                        this.wasNull = true;

                        return null;
                    }

                    o = ((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1];
                } else if (hasCommittedValue(columnIndex - 1)) {
                    if ((((Object[]) this.committedRows[serverRow][1])[columnIndex - 1] == null)
                                    || (((Object[]) this.committedRows[serverRow][1])[columnIndex - 1] == this.NULL_MARKER)) {
                        this.wasNull = true;

                        return null;
                    }

                    o = ((Object[]) this.committedRows[serverRow][1])[columnIndex - 1];
                } else if (serverRow < this.fetchedRowCount) {
                    this.resultSet.absolute(serverRow + 1);
                    o = this.resultSet.getTime(columnIndex, cal);
                } else {
                    o = null;
                }
            }

            this.wasNull = (o == null);

            return (Time) o;
        } catch (ClassCastException e) {
            throw OraDriver.errors.createException("[CachedRowSet] Can not convert " + o.getClass()
                            + " to java.sql.Time!");
        }
    }

    /**
     * Any stored object is turned into text with toString, so an Integer 5 stored by updateInt
     * reads back as "5". Values from the result set come from its own getString.
     */
    public String getString(int columnIndex) throws SQLException {
        checkResultSet();
        checkCurrentRow();

        Object o = null;
        int serverRow = toResultSetRow(this.cursorRow);
        boolean isColumnUpdate = false;

        if (this.hasPendingUpdate && this.pendingColumns[columnIndex - 1][0].equals(MODIFIED_MARK)) {
            if (this.pendingColumns[columnIndex - 1][1] == this.NULL_MARKER) {
                o = null;
            } else {
                o = this.pendingColumns[columnIndex - 1][1];
            }

            isColumnUpdate = true;
        }

        if (!isColumnUpdate) {
            if (hasRowValue(columnIndex - 1)) {
                if (((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1] != this.NULL_MARKER) {
                    o = ((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1];
                } else {
                    o = null;
                }
            } else if (hasCommittedValue(columnIndex - 1)) {
                if (((Object[]) this.committedRows[serverRow][1])[columnIndex - 1] != this.NULL_MARKER) {
                    o = ((Object[]) this.committedRows[serverRow][1])[columnIndex - 1];
                } else {
                    o = null;
                }
            } else if (serverRow < this.fetchedRowCount) {
                this.resultSet.absolute(serverRow + 1);
                o = this.resultSet.getString(columnIndex);
            } else {
                o = null;
            }
        }

        // Null here covers NULL_MARKER, an unfetched server row and a SQL NULL reported by the
        // result set.
        this.wasNull = (o == null);

        if (this.wasNull) {
            return null;
        }

        // byte[] values stored by updateBytes or the stream updaters are turned into text by the
        // same toString call.
        return o.toString();
    }

    public String getString(String columnName) throws SQLException {
        return getString(findColumn(columnName));
    }

    public Statement getStatement() throws SQLException {
        checkStatement();

        return this.statement;
    }

    /**
     * Numeric getters require cached values to be Numbers and narrow them, so an Integer 70000
     * stored by updateInt reads as 4464 through shortValue. A String stored by updateString makes
     * the cast fail.
     */
    public short getShort(int columnIndex) throws SQLException {
        checkResultSet();
        checkCurrentRow();

        Number o = null;
        int serverRow = toResultSetRow(this.cursorRow);
        boolean isColumnUpdate = false;

        if (this.hasPendingUpdate && this.pendingColumns[columnIndex - 1][0].equals(MODIFIED_MARK)) {
            if (this.pendingColumns[columnIndex - 1][1] == this.NULL_MARKER) {
                o = null;
            } else {
                o = (Number) this.pendingColumns[columnIndex - 1][1];
            }

            isColumnUpdate = true;
        }

        try {
            if (!isColumnUpdate) {
                if (hasRowValue(columnIndex - 1)) {
                    if (((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1] == this.NULL_MARKER) {
                        o = null;
                    } else {
                        o = (Number) (((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1]);
                    }
                } else if (hasCommittedValue(columnIndex - 1)) {
                    if (((Object[]) this.committedRows[serverRow][1])[columnIndex - 1] == this.NULL_MARKER) {
                        o = null;
                    } else {
                        o = (Number) (((Object[]) this.committedRows[serverRow][1])[columnIndex - 1]);
                    }
                } else if (serverRow < this.fetchedRowCount) {
                    // On the result set path wasNull comes from the result set itself, since the
                    // primitive 0 cannot show a NULL.
                    this.resultSet.absolute(serverRow + 1);

                    short res = this.resultSet.getShort(columnIndex);

                    this.wasNull = this.resultSet.wasNull();

                    return res;
                } else {
                    // A row beyond the fetched range reads as NULL: the result is 0 and wasNull is
                    // set.
                    this.wasNull = true;

                    return 0;
                }
            }

            if (o == null) {
                this.wasNull = true;

                return 0;
            }

            this.wasNull = false;

            // shortValue keeps the low 16 bits of integral values and truncates fractions, so a
            // Double 3.9 reads as 3.
            return o.shortValue();
        } catch (ClassCastException e) {
            throw OraDriver.errors.createException(
                            "[CachedRowSet] Can not convert Object to java.lang.Short!");
        }
    }

    public short getShort(String columnName) throws SQLException {
        return getShort(findColumn(columnName));
    }

    /**
     * Reports the raw entry position plus one, so deleted entries before the cursor still count.
     * With statuses D, O and the cursor on index 1, the result is 2. The insert row and positions
     * outside the entries report 0.
     */
    public int getRow() throws SQLException {
        checkResultSet();

        if (this.onInsertRow || isBeforeFirst() || isAfterLast()) {
            return 0;
        }

        return this.cursorRow + 1;
    }

    public Ref getRef(int columnIndex) throws SQLException {
        checkResultSet();
        checkCurrentRow();

        Object o = null;
        int serverRow = toResultSetRow(this.cursorRow);
        boolean isColumnUpdate = false;

        if (this.hasPendingUpdate && this.pendingColumns[columnIndex - 1][0].equals(MODIFIED_MARK)) {
            if (this.pendingColumns[columnIndex - 1][1] == this.NULL_MARKER) {
                o = null;
            } else {
                o = this.pendingColumns[columnIndex - 1][1];
            }

            isColumnUpdate = true;
        }

        if (!isColumnUpdate) {
            if (hasRowValue(columnIndex - 1)) {
                if (((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1] != this.NULL_MARKER) {
                    o = ((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1];
                } else {
                    o = null;
                }
            } else if (hasCommittedValue(columnIndex - 1)) {
                if (((Object[]) this.committedRows[serverRow][1])[columnIndex - 1] != this.NULL_MARKER) {
                    o = ((Object[]) this.committedRows[serverRow][1])[columnIndex - 1];
                } else {
                    o = null;
                }
            } else if (serverRow < this.fetchedRowCount) {
                this.resultSet.absolute(serverRow + 1);
                o = this.resultSet.getRef(columnIndex);
            } else {
                o = null;
            }
        }

        this.wasNull = (o == null);

        try {
            return (Ref) o;
        } catch (ClassCastException e) {
            throw OraDriver.errors.createException("[CachedRowSet] Can not convert " + o.getClass()
                            + " to java.sql.Ref!");
        }
    }

    public Ref getRef(String colName) throws SQLException {
        return getRef(findColumn(colName));
    }

    /**
     * A live statement is asked first. Otherwise the stored value is returned, with the -1 default
     * reported as 0.
     */
    public int getQueryTimeout() throws SQLException {
        if (this.statement != null) {
            return this.statement.getQueryTimeout();
        }

        if (this.queryTimeout >= 0) {
            return this.queryTimeout;
        }

        return 0;
    }

    public String getPassword() {
        return this.password;
    }

    public Object getObject(String columnName) throws SQLException {
        return getObject(findColumn(columnName));
    }

    /**
     * Unlike the typed getters, this checks the column range explicitly before resolving the cell
     * in the usual order. The stored object is returned untouched, with no conversion.
     */
    public Object getObject(int columnIndex) throws SQLException {
        checkResultSet();
        checkCurrentRow();

        // Rejects 0, negative indexes and anything above columnCount before pendingColumns is
        // indexed.
        if ((columnIndex <= 0) || (columnIndex > this.columnCount)) {
            throw OraDriver.errors.createException(
                            "[CachedRowSet] Invalide index! The index must be between 1 and "
                                            + this.rows.length);
        }

        Object o = null;
        int serverRow = toResultSetRow(this.cursorRow);
        boolean isColumnUpdate = false;

        if (this.hasPendingUpdate && this.pendingColumns[columnIndex - 1][0].equals(MODIFIED_MARK)) {
            if (this.pendingColumns[columnIndex - 1][1] == this.NULL_MARKER) {
                o = null;
            } else {
                o = this.pendingColumns[columnIndex - 1][1];
            }

            isColumnUpdate = true;
        }

        if (!isColumnUpdate) {
            if (hasRowValue(columnIndex - 1)) {
                if (((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1] != this.NULL_MARKER) {
                    o = ((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1];
                } else {
                    o = null;
                }
            } else if (hasCommittedValue(columnIndex - 1)) {
                if (((Object[]) this.committedRows[serverRow][1])[columnIndex - 1] != this.NULL_MARKER) {
                    o = ((Object[]) this.committedRows[serverRow][1])[columnIndex - 1];
                } else {
                    o = null;
                }
            } else if (serverRow < this.fetchedRowCount) {
                this.resultSet.absolute(serverRow + 1);
                o = this.resultSet.getObject(columnIndex);
            } else {
                o = null;
            }

            if (this.hasPendingUpdate && this.pendingColumns[columnIndex - 1].equals(MODIFIED_MARK)) {
                o = ((Object[]) this.pendingColumns[columnIndex - 1][1]);
            }
        }

        this.wasNull = o == null;
        return o;
    }

    /**
     * The type map is passed only to the result set path. Cached values come back as stored.
     */
    public Object getObject(int columnIndex, Map map) throws SQLException {
        checkResultSet();
        checkCurrentRow();

        Object o = null;
        int serverRow = toResultSetRow(this.cursorRow);
        boolean isColumnUpdate = false;

        if (this.hasPendingUpdate && this.pendingColumns[columnIndex - 1][0].equals(MODIFIED_MARK)) {
            if (this.pendingColumns[columnIndex - 1][1] == this.NULL_MARKER) {
                o = null;
            } else {
                o = this.pendingColumns[columnIndex - 1][1];
            }

            isColumnUpdate = true;
        }

        if (!isColumnUpdate) {
            if (hasRowValue(columnIndex - 1)) {
                if (((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1] != this.NULL_MARKER) {
                    o = ((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1];
                } else {
                    o = null;
                }
            } else if (hasCommittedValue(columnIndex - 1)) {
                if (((Object[]) this.committedRows[serverRow][1])[columnIndex - 1] != this.NULL_MARKER) {
                    o = ((Object[]) this.committedRows[serverRow][1])[columnIndex - 1];
                } else {
                    o = null;
                }
            } else if (serverRow < this.fetchedRowCount) {
                this.resultSet.absolute(serverRow + 1);
                o = this.resultSet.getObject(columnIndex, map);
            } else {
                o = null;
            }

            if (this.hasPendingUpdate && this.pendingColumns[columnIndex - 1].equals(MODIFIED_MARK)) {
                o = ((Object[]) this.pendingColumns[columnIndex - 1][1]);
            }
        }

        this.wasNull = o == null;
        return o;
    }

    public Object getObject(String columnName, Map map) throws SQLException {
        return getObject(findColumn(columnName), map);
    }

    /**
     * Returns the metadata object held by the cached result set. After populate or readObject,
     * that object was built from the column descriptor.
     */
    public ResultSetMetaData getMetaData() throws SQLException {
        checkResultSet();

        return this.resultSet.metaData;
    }

    public int getMaxRows() throws SQLException {
        if (this.statement != null) {
            return this.statement.getMaxRows();
        }

        if (this.maxRows >= 0) {
            return this.maxRows;
        }

        return 0;
    }

    public int getMaxFieldSize() throws SQLException {
        if (this.statement != null) {
            return this.statement.getMaxFieldSize();
        }

        if (this.maxFieldSize >= 0) {
            return this.maxFieldSize;
        }

        return 0;
    }

    public long getLong(String columnName) throws SQLException {
        return getLong(findColumn(columnName));
    }

    /**
     * Same resolution as getShort, using longValue. A stored Double 2.9 is truncated toward zero
     * and reads as 2.
     */
    public long getLong(int columnIndex) throws SQLException {
        checkResultSet();
        checkCurrentRow();

        Number o = null;
        int serverRow = toResultSetRow(this.cursorRow);
        boolean isColumnUpdate = false;

        if (this.hasPendingUpdate && this.pendingColumns[columnIndex - 1][0].equals(MODIFIED_MARK)) {
            if (this.pendingColumns[columnIndex - 1][1] == this.NULL_MARKER) {
                o = null;
            } else {
                o = (Number) this.pendingColumns[columnIndex - 1][1];
            }

            isColumnUpdate = true;
        }

        try {
            if (!isColumnUpdate) {
                if (hasRowValue(columnIndex - 1)) {
                    if (((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1] == this.NULL_MARKER) {
                        o = null;
                    } else {
                        o = (Number) (((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1]);
                    }
                } else if (hasCommittedValue(columnIndex - 1)) {
                    if (((Object[]) this.committedRows[serverRow][1])[columnIndex - 1] == this.NULL_MARKER) {
                        o = null;
                    } else {
                        o = (Number) (((Object[]) this.committedRows[serverRow][1])[columnIndex - 1]);
                    }
                } else if (serverRow < this.fetchedRowCount) {
                    this.resultSet.absolute(serverRow + 1);

                    long res = this.resultSet.getLong(columnIndex);

                    this.wasNull = this.resultSet.wasNull();

                    return res;
                } else {
                    this.wasNull = true;

                    return 0;
                }
            }

            if (o == null) {
                this.wasNull = true;

                return 0;
            }

            this.wasNull = false;

            // The conversion happens only for cached Numbers. A value read from the result set was
            // already converted by its getLong.
            return o.longValue();
        } catch (ClassCastException e) {
            throw OraDriver.errors.createException("[CachedRowSet] Can not convert Object to Long!");
        }
    }

    public int getInt(String columnName) throws SQLException {
        return getInt(findColumn(columnName));
    }

    /**
     * Same resolution as getShort, using intValue. A Long 4294967297 keeps its low 32 bits and
     * reads as 1.
     */
    public int getInt(int columnIndex) throws SQLException {
        checkResultSet();
        checkCurrentRow();

        Number o = null;
        int serverRow = toResultSetRow(this.cursorRow);
        boolean isColumnUpdate = false;

        if (this.hasPendingUpdate && this.pendingColumns[columnIndex - 1][0].equals(MODIFIED_MARK)) {
            if (this.pendingColumns[columnIndex - 1][1] == this.NULL_MARKER) {
                o = null;
            } else {
                o = (Number) this.pendingColumns[columnIndex - 1][1];
            }

            isColumnUpdate = true;
        }

        try {
            if (!isColumnUpdate) {
                if (hasRowValue(columnIndex - 1)) {
                    if (((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1] == this.NULL_MARKER) {
                        o = null;
                    } else {
                        o = (Number) (((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1]);
                    }
                } else if (hasCommittedValue(columnIndex - 1)) {
                    if (((Object[]) this.committedRows[serverRow][1])[columnIndex - 1] == this.NULL_MARKER) {
                        o = null;
                    } else {
                        o = (Number) (((Object[]) this.committedRows[serverRow][1])[columnIndex - 1]);
                    }
                } else if (serverRow < this.fetchedRowCount) {
                    this.resultSet.absolute(serverRow + 1);

                    int res = this.resultSet.getInt(columnIndex);

                    this.wasNull = this.resultSet.wasNull();

                    return res;
                } else {
                    this.wasNull = true;

                    return 0;
                }
            }

            if (o == null) {
                this.wasNull = true;

                return 0;
            }

            this.wasNull = false;

            // intValue narrows larger types instead of failing, so out-of-range cached values wrap
            // rather than raising an error.
            return o.intValue();
        } catch (ClassCastException e) {
            throw OraDriver.errors.createException("[CachedRowSet] Can not convert Object to Integer!");
        }
    }

    public float getFloat(int columnIndex) throws SQLException {
        checkResultSet();
        checkCurrentRow();

        Number o = null;

        int serverRow = toResultSetRow(this.cursorRow);
        boolean isColumnUpdate = false;

        if (this.hasPendingUpdate && this.pendingColumns[columnIndex - 1][0].equals(MODIFIED_MARK)) {
            if (this.pendingColumns[columnIndex - 1][1] == this.NULL_MARKER) {
                o = null;
            } else {
                o = (Number) this.pendingColumns[columnIndex - 1][1];
            }

            isColumnUpdate = true;
        }

        try {
            if (!isColumnUpdate) {
                if (hasRowValue(columnIndex - 1)) {
                    if (((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1] == this.NULL_MARKER) {
                        o = null;
                    } else {
                        o = (Number) (((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1]);
                    }
                } else if (hasCommittedValue(columnIndex - 1)) {
                    if (((Object[]) this.committedRows[serverRow][1])[columnIndex - 1] == this.NULL_MARKER) {
                        o = null;
                    } else {
                        o = (Number) (((Object[]) this.committedRows[serverRow][1])[columnIndex - 1]);
                    }
                } else if (serverRow < this.fetchedRowCount) {
                    this.resultSet.absolute(serverRow + 1);

                    float res = this.resultSet.getFloat(columnIndex);

                    this.wasNull = this.resultSet.wasNull();

                    return res;
                } else {
                    this.wasNull = true;

                    return 0;
                }
            }

            if (o == null) {
                this.wasNull = true;

                return 0;
            }

            this.wasNull = false;

            return o.floatValue();
        } catch (ClassCastException e) {
            throw OraDriver.errors.createException("[CachedRowSet] Can not convert Object to Float!");
        }
    }

    public float getFloat(String columnName) throws SQLException {
        return getFloat(findColumn(columnName));
    }

    public int getFetchSize() throws SQLException {
        checkResultSet();

        return this.resultSet.getFetchSize();
    }

    public int getFetchDirection() throws SQLException {
        checkResultSet();

        return this.resultSet.getFetchDirection();
    }

    public boolean getEscapeProcessing() {
        return this.escapeProcessing;
    }

    /**
     * Unlike getShort, getLong, getInt and getFloat, the pending-edit cast sits inside the try
     * here. A non-numeric pending value therefore also becomes an SQLException.
     */
    public double getDouble(int columnIndex) throws SQLException {
        checkResultSet();
        checkCurrentRow();

        Number o = null;
        int serverRow = toResultSetRow(this.cursorRow);

        try {
            boolean isColumnUpdate = false;

            // A pending edit holding a String fails this cast and is reported through the catch
            // below.
            if (this.hasPendingUpdate && this.pendingColumns[columnIndex - 1][0].equals(MODIFIED_MARK)) {
                if (this.pendingColumns[columnIndex - 1][1] == this.NULL_MARKER) {
                    o = null;
                } else {
                    o = (Number) this.pendingColumns[columnIndex - 1][1];
                }

                isColumnUpdate = true;
            }

            if (!isColumnUpdate) {
                if (hasRowValue(columnIndex - 1)) {
                    if (((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1] == this.NULL_MARKER) {
                        o = null;
                    } else {
                        o = (Number) (((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1]);
                    }
                } else if (hasCommittedValue(columnIndex - 1)) {
                    if (((Object[]) this.committedRows[serverRow][1])[columnIndex - 1] == this.NULL_MARKER) {
                        o = null;
                    } else {
                        o = (Number) (((Object[]) this.committedRows[serverRow][1])[columnIndex - 1]);
                    }
                } else if (serverRow < this.fetchedRowCount) {
                    this.resultSet.absolute(serverRow + 1);

                    double res = this.resultSet.getDouble(columnIndex);

                    this.wasNull = this.resultSet.wasNull();

                    return res;
                } else {
                    this.wasNull = true;

                    return 0;
                }
            }

            if (o == null) {
                this.wasNull = true;

                return 0;
            }

            this.wasNull = false;

            return o.doubleValue();
        } catch (ClassCastException e) {
            throw OraDriver.errors.createException("[CachedRowSet] Can not convert Object to Double!");
        }
    }

    public double getDouble(String columnName) throws SQLException {
        return getDouble(findColumn(columnName));
    }

    public Date getDate(String columnName) throws SQLException {
        return getDate(findColumn(columnName));
    }

    /**
     * The Calendar reaches only the result set path. For an inserted entry, a null local or
     * committed slot is reported as SQL NULL straight away.
     */
    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        checkResultSet();
        checkCurrentRow();

        Object o = null;
        int serverRow = toResultSetRow(this.cursorRow);
        boolean isColumnUpdate = false;

        if (this.hasPendingUpdate && this.pendingColumns[columnIndex - 1][0].equals(MODIFIED_MARK)) {
            if (this.pendingColumns[columnIndex - 1][1] == this.NULL_MARKER) {
                o = null;
            } else {
                o = this.pendingColumns[columnIndex - 1][1];
            }

            isColumnUpdate = true;
        }

        try {
            if (!isColumnUpdate) {
                if (hasRowValue(columnIndex - 1)) {
                    if ((((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1] == null)
                                    || (((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1] == this.NULL_MARKER)) {
                        this.wasNull = true;

                        return null;
                    }

                    o = ((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1];
                } else if (hasCommittedValue(columnIndex - 1)) {
                    if ((((Object[]) this.committedRows[serverRow][1])[columnIndex - 1] == null)
                                    || (((Object[]) this.committedRows[serverRow][1])[columnIndex - 1] == this.NULL_MARKER)) {
                        this.wasNull = true;

                        return null;
                    }

                    o = ((Object[]) this.committedRows[serverRow][1])[columnIndex - 1];
                } else if (serverRow < this.fetchedRowCount) {
                    this.resultSet.absolute(serverRow + 1);
                    // Only this branch applies the Calendar. Dates set with updateDate come back
                    // without adjustment.
                    o = this.resultSet.getDate(columnIndex, cal);
                } else {
                    o = null;
                }
            }

            this.wasNull = (o == null);

            return (Date) o;
        } catch (ClassCastException e) {
            throw OraDriver.errors.createException("[CachedRowSet] Can not convert " + o.getClass()
                            + " to java.sql.Date!");
        }
    }

    public Date getDate(int columnIndex) throws SQLException {
        checkResultSet();
        checkCurrentRow();

        Object o = null;
        int serverRow = toResultSetRow(this.cursorRow);
        boolean isColumnUpdate = false;

        if (this.hasPendingUpdate && this.pendingColumns[columnIndex - 1][0].equals(MODIFIED_MARK)) {
            if (this.pendingColumns[columnIndex - 1][1] == this.NULL_MARKER) {
                o = null;
            } else {
                o = this.pendingColumns[columnIndex - 1][1];
            }

            isColumnUpdate = true;
        }

        if (!isColumnUpdate) {
            if (hasRowValue(columnIndex - 1)) {
                if (((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1] != this.NULL_MARKER) {
                    o = ((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1];
                } else {
                    o = null;
                }
            } else if (hasCommittedValue(columnIndex - 1)) {
                if (((Object[]) this.committedRows[serverRow][1])[columnIndex - 1] != this.NULL_MARKER) {
                    o = ((Object[]) this.committedRows[serverRow][1])[columnIndex - 1];
                } else {
                    o = null;
                }
            } else if (serverRow < this.fetchedRowCount) {
                this.resultSet.absolute(serverRow + 1);
                o = this.resultSet.getDate(columnIndex);
            } else {
                o = null;
            }
        }

        this.wasNull = (o == null);

        try {
            return (Date) o;
        } catch (ClassCastException e) {
            throw OraDriver.errors.createException("[CachedRowSet] Can not convert " + o.getClass()
                            + " to java.sql.Date!");
        }
    }

    public Date getDate(String columnName, Calendar cal) throws SQLException {
        return getDate(findColumn(columnName), cal);
    }

    public String getDataSourceName() {
        return this.dataSourceName;
    }

    public String getCursorName() throws SQLException {
        checkResultSet();

        return this.resultSet.getCursorName();
    }

    /**
     * Returns the stored setting. populate copies it from the source result set, and execute()
     * leaves it unchanged.
     */
    public int getConcurrency() throws SQLException {
        checkResultSet();

        return this.concurrency;
    }

    public String getCommand() {
        return this.command;
    }

    public Clob getClob(int columnIndex) throws SQLException {
        checkResultSet();
        checkCurrentRow();

        Object o = null;
        int serverRow = toResultSetRow(this.cursorRow);
        boolean isColumnUpdate = false;

        if (this.hasPendingUpdate && this.pendingColumns[columnIndex - 1][0].equals(MODIFIED_MARK)) {
            if (this.pendingColumns[columnIndex - 1][1] == this.NULL_MARKER) {
                o = null;
            } else {
                o = this.pendingColumns[columnIndex - 1][1];
            }

            isColumnUpdate = true;
        }

        if (!isColumnUpdate) {
            if (hasRowValue(columnIndex - 1)) {
                if (((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1] != this.NULL_MARKER) {
                    o = ((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1];
                } else {
                    o = null;
                }
            } else if (hasCommittedValue(columnIndex - 1)) {
                if (((Object[]) this.committedRows[serverRow][1])[columnIndex - 1] != this.NULL_MARKER) {
                    o = ((Object[]) this.committedRows[serverRow][1])[columnIndex - 1];
                } else {
                    o = null;
                }
            } else if (serverRow < this.fetchedRowCount) {
                this.resultSet.absolute(serverRow + 1);
                o = this.resultSet.getClob(columnIndex);
            } else {
                o = null;
            }
        }

        this.wasNull = (o == null);

        try {
            return (Clob) o;
        } catch (ClassCastException e) {
            throw OraDriver.errors.createException("[CachedRowSet] Can not convert " + o.getClass()
                            + " to java.sql.Clob!");
        }
    }

    public Clob getClob(String colName) throws SQLException {
        return getClob(findColumn(colName));
    }

    public Reader getCharacterStream(int columnIndex) throws SQLException {
        checkResultSet();
        checkCurrentRow();

        Object o = null;
        int serverRow = toResultSetRow(this.cursorRow);
        boolean isColumnUpdate = false;

        if (this.hasPendingUpdate && this.pendingColumns[columnIndex - 1][0].equals(MODIFIED_MARK)) {
            if (this.pendingColumns[columnIndex - 1][1] == this.NULL_MARKER) {
                o = null;
            } else {
                o = this.pendingColumns[columnIndex - 1][1];
            }

            isColumnUpdate = true;
        }

        if (!isColumnUpdate) {
            if (hasRowValue(columnIndex - 1)) {
                if (((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1] != this.NULL_MARKER) {
                    o = ((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1];
                } else {
                    o = null;
                }
            } else if (hasCommittedValue(columnIndex - 1)) {
                if (((Object[]) this.committedRows[serverRow][1])[columnIndex - 1] != this.NULL_MARKER) {
                    o = ((Object[]) this.committedRows[serverRow][1])[columnIndex - 1];
                } else {
                    o = null;
                }
            } else if (serverRow < this.fetchedRowCount) {
                this.resultSet.absolute(serverRow + 1);
                o = this.resultSet.getCharacterStream(columnIndex);
            } else {
                o = null;
            }
        }

        this.wasNull = (o == null);

        try {
            return (Reader) o;
        } catch (ClassCastException e) {
            throw OraDriver.errors.createException("[CachedRowSet] Can not convert " + o.getClass()
                            + " to java.io.Reader!");
        }
    }

    public Reader getCharacterStream(String columnName) throws SQLException {
        return getCharacterStream(findColumn(columnName));
    }

    /**
     * Returns the stored array itself, not a copy, for values set with updateBytes or the stream
     * updaters. Changing the returned array therefore changes the cached value.
     */
    public byte[] getBytes(int columnIndex) throws SQLException {
        checkResultSet();
        checkCurrentRow();

        Object o = null;
        int serverRow = toResultSetRow(this.cursorRow);
        boolean isColumnUpdate = false;

        if (this.hasPendingUpdate && this.pendingColumns[columnIndex - 1][0].equals(MODIFIED_MARK)) {
            if (this.pendingColumns[columnIndex - 1][1] == this.NULL_MARKER) {
                o = null;
            } else {
                o = this.pendingColumns[columnIndex - 1][1];
            }

            isColumnUpdate = true;
        }

        if (!isColumnUpdate) {
            if (hasRowValue(columnIndex - 1)) {
                if (((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1] != this.NULL_MARKER) {
                    o = ((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1];
                } else {
                    o = null;
                }
            } else if (hasCommittedValue(columnIndex - 1)) {
                if (((Object[]) this.committedRows[serverRow][1])[columnIndex - 1] != this.NULL_MARKER) {
                    o = ((Object[]) this.committedRows[serverRow][1])[columnIndex - 1];
                } else {
                    o = null;
                }
            } else if (serverRow < this.fetchedRowCount) {
                this.resultSet.absolute(serverRow + 1);
                o = this.resultSet.getBytes(columnIndex);
            } else {
                o = null;
            }
        }

        this.wasNull = (o == null);

        try {
            return (byte[]) o;
        } catch (ClassCastException e) {
            throw OraDriver.errors.createException("[CachedRowSet] Can not convert " + o.getClass()
                            + " to byte[]!");
        }
    }

    public byte[] getBytes(String columnName) throws SQLException {
        return getBytes(findColumn(columnName));
    }

    public byte getByte(String columnName) throws SQLException {
        return getByte(findColumn(columnName));
    }

    /**
     * Cached values must be Number instances.
     */
    public byte getByte(int columnIndex) throws SQLException {
        checkResultSet();
        checkCurrentRow();

        Object o = null;
        int serverRow = toResultSetRow(this.cursorRow);
        boolean isColumnUpdate = false;

        if (this.hasPendingUpdate && this.pendingColumns[columnIndex - 1][0].equals(MODIFIED_MARK)) {
            if (this.pendingColumns[columnIndex - 1][1] == this.NULL_MARKER) {
                o = null;
            } else {
                o = this.pendingColumns[columnIndex - 1][1];
            }

            isColumnUpdate = true;
        }

        if (!isColumnUpdate) {
            if (hasRowValue(columnIndex - 1)) {
                if (((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1] == this.NULL_MARKER) {
                    o = null;
                } else {
                    o = ((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1];
                }
            } else if (hasCommittedValue(columnIndex - 1)) {
                if (((Object[]) this.committedRows[serverRow][1])[columnIndex - 1] == this.NULL_MARKER) {
                    o = null;
                } else {
                    o = ((Object[]) this.committedRows[serverRow][1])[columnIndex - 1];
                }
            } else if (serverRow < this.fetchedRowCount) {
                this.resultSet.absolute(serverRow + 1);

                byte res = this.resultSet.getByte(columnIndex);

                this.wasNull = this.resultSet.wasNull();

                return res;
            } else {
                this.wasNull = true;

                return 0;
            }
        }

        try {
            if (o == null) {
                this.wasNull = true;

                return 0;
            }

            this.wasNull = false;

            // byteValue keeps the low eight bits. The 255 stored by updateByte for (byte) -1 reads
            // back as -1, and 300 reads as 44.
            return ((Number) o).byteValue();
        } catch (ClassCastException e) {
            throw OraDriver.errors.createException("[CachedRowSet] Can not convert " + o.getClass()
                            + " to java.lang.Byte!");
        }
    }

    /**
     * Cached values must be Boolean objects, as updateBoolean stores them. A number such as 1 set
     * with updateInt fails the cast and is reported as an SQLException.
     */
    public boolean getBoolean(int columnIndex) throws SQLException {
        checkResultSet();
        checkCurrentRow();

        Object o = null;
        int serverRow = toResultSetRow(this.cursorRow);
        boolean isColumnUpdate = false;

        if (this.hasPendingUpdate && this.pendingColumns[columnIndex - 1][0].equals(MODIFIED_MARK)) {
            if (this.pendingColumns[columnIndex - 1][1] == this.NULL_MARKER) {
                o = null;
            } else {
                o = this.pendingColumns[columnIndex - 1][1];
            }

            isColumnUpdate = true;
        }

        if (!isColumnUpdate) {
            if (hasRowValue(columnIndex - 1)) {
                if (((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1] == this.NULL_MARKER) {
                    o = null;
                } else {
                    o = ((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1];
                }
            } else if (hasCommittedValue(columnIndex - 1)) {
                if (((Object[]) this.committedRows[serverRow][1])[columnIndex - 1] == this.NULL_MARKER) {
                    o = null;
                } else {
                    o = ((Object[]) this.committedRows[serverRow][1])[columnIndex - 1];
                }
            } else if (serverRow < this.fetchedRowCount) {
                this.resultSet.absolute(serverRow + 1);

                boolean res = this.resultSet.getBoolean(columnIndex);

                this.wasNull = this.resultSet.wasNull();

                return res;
            } else {
                this.wasNull = true;

                return false;
            }
        }

        try {
            if (o == null) {
                this.wasNull = true;

                return false;
            }

            this.wasNull = false;

            // Only the result set path converts other types. A cached value has to be a Boolean
            // already.
            return ((Boolean) o).booleanValue();
        } catch (ClassCastException e) {
            throw OraDriver.errors.createException("[CachedRowSet] Can not convert " + o.getClass()
                            + " to java.lang.Boolean!");
        }
    }

    public boolean getBoolean(String columnName) throws SQLException {
        return getBoolean(findColumn(columnName));
    }

    public Blob getBlob(int columnIndex) throws SQLException {
        checkResultSet();
        checkCurrentRow();

        Object o = null;
        int serverRow = toResultSetRow(this.cursorRow);
        boolean isColumnUpdate = false;

        if (this.hasPendingUpdate && this.pendingColumns[columnIndex - 1][0].equals(MODIFIED_MARK)) {
            if (this.pendingColumns[columnIndex - 1][1] == this.NULL_MARKER) {
                o = null;
            } else {
                o = this.pendingColumns[columnIndex - 1][1];
            }

            isColumnUpdate = true;
        }

        if (!isColumnUpdate) {
            if (hasRowValue(columnIndex - 1)) {
                if (((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1] != this.NULL_MARKER) {
                    o = ((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1];
                } else {
                    o = null;
                }
            } else if (hasCommittedValue(columnIndex - 1)) {
                if (((Object[]) this.committedRows[serverRow][1])[columnIndex - 1] != this.NULL_MARKER) {
                    o = ((Object[]) this.committedRows[serverRow][1])[columnIndex - 1];
                } else {
                    o = null;
                }
            } else if (serverRow < this.fetchedRowCount) {
                this.resultSet.absolute(serverRow + 1);
                o = this.resultSet.getBlob(columnIndex);
            } else {
                o = null;
            }
        }

        this.wasNull = (o == null);

        try {
            return (Blob) o;
        } catch (ClassCastException e) {
            throw OraDriver.errors.createException("[CachedRowSet] Can not convert " + o.getClass()
                            + " to java.sql.Blob!");
        }
    }

    public Blob getBlob(String colName) throws SQLException {
        return getBlob(findColumn(colName));
    }

    public InputStream getBinaryStream(String columnName) throws SQLException {
        return getBinaryStream(findColumn(columnName));
    }

    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        checkResultSet();
        checkCurrentRow();

        Object o = null;
        int serverRow = toResultSetRow(this.cursorRow);
        boolean isColumnUpdate = false;

        if (this.hasPendingUpdate && this.pendingColumns[columnIndex - 1][0].equals(MODIFIED_MARK)) {
            if (this.pendingColumns[columnIndex - 1][1] == this.NULL_MARKER) {
                o = null;
            } else {
                o = this.pendingColumns[columnIndex - 1][1];
            }

            isColumnUpdate = true;
        }

        if (!isColumnUpdate) {
            if (hasRowValue(columnIndex - 1)) {
                if (((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1] != this.NULL_MARKER) {
                    o = ((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1];
                } else {
                    o = null;
                }
            } else if (hasCommittedValue(columnIndex - 1)) {
                if (((Object[]) this.committedRows[serverRow][1])[columnIndex - 1] != this.NULL_MARKER) {
                    o = ((Object[]) this.committedRows[serverRow][1])[columnIndex - 1];
                } else {
                    o = null;
                }
            } else if (serverRow < this.fetchedRowCount) {
                this.resultSet.absolute(serverRow + 1);
                o = this.resultSet.getBinaryStream(columnIndex);
            } else {
                o = null;
            }
        }

        this.wasNull = (o == null);

        try {
            return (InputStream) o;
        } catch (ClassCastException e) {
            throw OraDriver.errors.createException("[CachedRowSet] Can not convert " + o.getClass()
                            + " to java.io.InputStream!");
        }
    }

    /**
     * Rescales the resolved value. setScale without a rounding mode throws ArithmeticException
     * when non-zero digits would be dropped: 2.50 at scale 1 gives 2.5, but 2.55 at scale 1
     * throws.
     */
    public BigDecimal getBigDecimal(int columnIndex, int scale)
                    throws SQLException {
        BigDecimal bd = getBigDecimal(columnIndex);

        if (bd != null) {
            this.wasNull = false;
            // wasNull is set again here, although getBigDecimal(int) already set it the same way.
            bd = bd.setScale(scale);
        } else {
            this.wasNull = true;
        }

        return bd;
    }

    public BigDecimal getBigDecimal(String columnName, int scale)
                    throws SQLException {
        return getBigDecimal(findColumn(columnName), scale);
    }

    public BigDecimal getBigDecimal(String columnName) throws SQLException {
        return getBigDecimal(findColumn(columnName));
    }

    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        checkResultSet();
        checkCurrentRow();

        Object o = null;
        int serverRow = toResultSetRow(this.cursorRow);
        boolean isColumnUpdate = false;

        if (this.hasPendingUpdate && this.pendingColumns[columnIndex - 1][0].equals(MODIFIED_MARK)) {
            if (this.pendingColumns[columnIndex - 1][1] == this.NULL_MARKER) {
                o = null;
            } else {
                o = this.pendingColumns[columnIndex - 1][1];
            }

            isColumnUpdate = true;
        }

        if (!isColumnUpdate) {
            if (hasRowValue(columnIndex - 1)) {
                if (((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1] != this.NULL_MARKER) {
                    o = ((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1];
                } else {
                    o = null;
                }
            } else if (hasCommittedValue(columnIndex - 1)) {
                if (((Object[]) this.committedRows[serverRow][1])[columnIndex - 1] != this.NULL_MARKER) {
                    o = ((Object[]) this.committedRows[serverRow][1])[columnIndex - 1];
                } else {
                    o = null;
                }
            } else if (serverRow < this.fetchedRowCount) {
                this.resultSet.absolute(serverRow + 1);
                o = this.resultSet.getBigDecimal(columnIndex);
            } else {
                o = null;
            }
        }

        this.wasNull = (o == null);

        try {
            return (BigDecimal) o;
        } catch (ClassCastException e) {
            throw OraDriver.errors.createException("[CachedRowSet] Can not convert " + o.getClass()
                            + " to java.math.BigDecimal!");
        }
    }

    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        checkResultSet();
        checkCurrentRow();

        Object o = null;
        int serverRow = toResultSetRow(this.cursorRow);
        boolean isColumnUpdate = false;

        if (this.hasPendingUpdate && this.pendingColumns[columnIndex - 1][0].equals(MODIFIED_MARK)) {
            if (this.pendingColumns[columnIndex - 1][1] == this.NULL_MARKER) {
                o = null;
            } else {
                o = this.pendingColumns[columnIndex - 1][1];
            }

            isColumnUpdate = true;
        }

        if (!isColumnUpdate) {
            if (hasRowValue(columnIndex - 1)) {
                if (((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1] != this.NULL_MARKER) {
                    o = ((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1];
                } else {
                    o = null;
                }
            } else if (hasCommittedValue(columnIndex - 1)) {
                if (((Object[]) this.committedRows[serverRow][1])[columnIndex - 1] != this.NULL_MARKER) {
                    o = ((Object[]) this.committedRows[serverRow][1])[columnIndex - 1];
                } else {
                    o = null;
                }
            } else if (serverRow < this.fetchedRowCount) {
                this.resultSet.absolute(serverRow + 1);
                o = this.resultSet.getAsciiStream(columnIndex);
            } else {
                o = null;
            }
        }

        this.wasNull = (o == null);

        try {
            return (InputStream) o;
        } catch (ClassCastException e) {
            throw OraDriver.errors.createException("[CachedRowSet] Can not convert " + o.getClass()
                            + " to java.io.InputStream!");
        }
    }

    public InputStream getAsciiStream(String columnName) throws SQLException {
        return getAsciiStream(findColumn(columnName));
    }

    public Array getArray(int columnIndex) throws SQLException {
        checkResultSet();
        checkCurrentRow();

        Object o = null;
        int serverRow = toResultSetRow(this.cursorRow);
        boolean isColumnUpdate = false;

        if (this.hasPendingUpdate && this.pendingColumns[columnIndex - 1][0].equals(MODIFIED_MARK)) {
            if (this.pendingColumns[columnIndex - 1][1] == this.NULL_MARKER) {
                o = null;
            } else {
                o = this.pendingColumns[columnIndex - 1][1];
            }

            isColumnUpdate = true;
        }

        if (!isColumnUpdate) {
            if (hasRowValue(columnIndex - 1)) {
                if (((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1] != this.NULL_MARKER) {
                    o = ((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1];
                } else {
                    o = null;
                }
            } else if (hasCommittedValue(columnIndex - 1)) {
                if (((Object[]) this.committedRows[serverRow][1])[columnIndex - 1] != this.NULL_MARKER) {
                    o = ((Object[]) this.committedRows[serverRow][1])[columnIndex - 1];
                } else {
                    o = null;
                }
            } else if (serverRow < this.fetchedRowCount) {
                this.resultSet.absolute(serverRow + 1);
                o = this.resultSet.getArray(columnIndex);
            } else {
                o = null;
            }
        }

        this.wasNull = (o == null);

        try {
            return (Array) o;
        } catch (ClassCastException e) {
            throw OraDriver.errors.createException("[CachedRowSet] Can not convert " + o.getClass()
                            + " to java.sql.Array!");
        }
    }

    public Array getArray(String colName) throws SQLException {
        return getArray(findColumn(colName));
    }

    /**
     * Moves to the first non-deleted entry, or to index 0 when showDeleted is set. When every
     * entry is deleted, it returns false and leaves cursorRow where it was.
     */
    public boolean first() throws SQLException {
        checkResultSet();
        this.onInsertRow = false;

        if (this.hasPendingUpdate) {
            for (int i = 0; i < this.insertBuffer.length; i++) {
                this.pendingColumns[i][0] = UNMODIFIED_MARK;
                this.pendingColumns[i][1] = null;
            }

            this.hasPendingUpdate = false;
        }

        fireRowSetEvent(EVENT_CURSOR_MOVED);

        int newPosition = 0;

        if (this.rowCount <= 0) {
            return false;
        }

        if (this.showDeleted) {
            this.cursorRow = 0;

            return true;
        }

        // The loop returns as soon as it runs past the end, so it never reads beyond rowCount.
        while (this.rows[newPosition][0] == DELETED_STATUS) {
            newPosition++;

            if (newPosition >= this.rowCount) {
                return false;
            }
        }

        if (newPosition < this.rowCount) {
            this.cursorRow = newPosition;

            return true;
        }

        return false;
    }

    /**
     * Linear, case-insensitive search that returns a 1-based index. For duplicate names the first
     * match wins: "name" finds the second column NAME as 2.
     */
    public int findColumn(String colName) throws SQLException {
        checkResultSet();

        for (int i = 0; i < this.columnCount; i++) {
            if (this.columnNames[i].equalsIgnoreCase(colName)) {
                return i + 1;
            }
        }

        throw OraDriver.errors.createException("[CachedRowSet]Column '"
                        + colName
                        + "' not found.", "S0022");
    }

    /**
     * Runs the command on a connection from getConnection and loads the result into the cache. A
     * command with parameters is prepared and bound through setParameters. Both kinds of statement
     * are scroll-insensitive and read-only, because edits stay local until acceptChanges.
     */
    public void execute() throws SQLException {
        Statement stmt;

        getConnection();

        if (this.parameters.size() > 0) {
            // Whether a statement is prepared depends only on whether any parameter was set, not
            // on ? markers in the command text.
            stmt = this.connection.prepareStatement(this.command,
                            ResultSet.TYPE_SCROLL_INSENSITIVE,
                            ResultSet.CONCUR_READ_ONLY);
        } else {
            stmt = this.connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                            ResultSet.CONCUR_READ_ONLY);
        }

        // When preparing, binding or running fails, finally closes the new statement. The
        // previously loaded result set and statement stay in place.
        boolean executed = false;

        try {
            if (this.maxRows >= 0) {
                stmt.setMaxRows(this.maxRows);
            }

            stmt.setEscapeProcessing(this.escapeProcessing);

            if (this.parameters.size() > 0) {
                // The same Vector is kept, not a copy, and writeObject later streams it as the
                // parameters of this run.
                this.savedParameters = this.parameters;

                ResultSet rs;

                // setParameters receives the statement cast to the class it actually has. A
                // prepared statement of any other class fails this cast.
                if (stmt instanceof PoolPreparedStatement) {
                    setParameters((PoolPreparedStatement) stmt);
                    rs = ((PoolPreparedStatement) stmt).executeQuery();
                } else {
                    setParameters((OraPreparedStatement2) stmt);
                    rs = ((OraPreparedStatement2) stmt).executeQuery();
                }

                // Pooled result sets are unwrapped to the OraResultSet they delegate to, because
                // the cache reads that object's fields directly.
                if (rs instanceof PoolResultSet) {
                    this.resultSet = (OraResultSet) ((PoolResultSet) rs).delegate;
                } else {
                    this.resultSet = (OraResultSet) rs;
                }
            } else {
                ResultSet rs = stmt.executeQuery(this.command);

                if (rs instanceof PoolResultSet) {
                    this.resultSet = (OraResultSet) ((PoolResultSet) rs).delegate;
                } else {
                    this.resultSet = (OraResultSet) rs;
                }
            }

            executed = true;
        } finally {
            if (!executed) {
                stmt.close();
            }
        }

        // The old statement is closed only after the new one has produced a result, so a failed
        // execute keeps the old one usable.
        Statement oldStatement = this.statement;

        this.statement = stmt;

        if (oldStatement != null) {
            oldStatement.close();
        }

        // A forward-only result is rejected because the getters reposition it with absolute(). The
        // check comes after the swap, so the new statement is already stored when this throws.
        if (this.resultSet.getType() == ResultSet.TYPE_FORWARD_ONLY) {
            throw OraDriver.errors.createException("ResultSet is not scrollable!");
        }

        // insertBuffer must exist before initFromResultSet runs, because its loop over
        // insertBuffer.length resets pendingColumns.
        this.command = this.command.toLowerCase();
        this.columnCount = this.resultSet.metaData.getColumnCount();
        this.insertBuffer = new Object[this.columnCount];

        initFromResultSet(this.resultSet);

        fireRowSetEvent(EVENT_ROWSET_CHANGED);
    }

    /**
     * Marks the current row deleted, or removes it outright when it was inserted locally and never
     * written. The ROW_CHANGED event fires first, even when the cursor is outside the entries and
     * nothing gets deleted.
     */
    public void deleteRow() throws SQLException {
        checkResultSet();
        fireRowSetEvent(EVENT_ROW_CHANGED);

        // Before-first, after-last and an empty cache return quietly instead of throwing.
        if ((this.cursorRow < 0) || (this.cursorRow >= this.rowCount)) {
            return;
        }

        // With showDeleted set, the cursor may sit on a deleted entry. The next live entry is then
        // deleted instead.
        while ((this.cursorRow < (this.rowCount - 1)) && (this.rows[this.cursorRow][0] == DELETED_STATUS)) {
            this.cursorRow++;
        }

        // Only deleted entries remain from the cursor onward, so the cursor moves after the last
        // row and nothing changes.
        if (this.rows[this.cursorRow][0] == DELETED_STATUS) {
            afterLast();
            return;
        }

        // An inserted row has no server counterpart, so it is dropped from rows. With four entries
        // and the cursor at 1, entry 0 is copied to 0 and entries 2 and 3 to 1 and 2. cursorRow
        // then points at the entry that followed.
        if (this.rows[this.cursorRow][0] == INSERTED_STATUS) {
            Object[][] oldRows = this.rows;
            this.rowCount--;
            this.rows = new Object[this.rowCount][2];

            if (this.rowCount > 0) {
                if (this.cursorRow > 0) {
                    System.arraycopy(oldRows, 0, this.rows, 0, this.cursorRow);

                    if (this.cursorRow < this.rowCount) {
                        System.arraycopy(oldRows,
                                        this.cursorRow + 1,
                                        this.rows,
                                        this.cursorRow,
                                        this.rowCount - this.cursorRow);
                    }
                } else {
                    System.arraycopy(oldRows, 1, this.rows, 0, this.rowCount);
                }
            }
        } else {
            // Any other row only changes status, so acceptChanges can issue a DELETE for it and
            // cancelRowDelete can undo it.
            this.rows[this.cursorRow][0] = DELETED_STATUS;
        }

        // visibleRowCount drops in both branches, while rowCount drops only when an inserted entry
        // is removed physically.
        this.visibleRowCount--;
    }

    /**
     * Releases the result set, statement and connection, each in its own try, so a failure or a
     * null in one does not stop the others. rows becomes null, and the row set has to be executed
     * or populated again before further use.
     */
    public void close() {
        try {
            this.resultSet.close();
        } catch (Exception e) {
            // ignore
        }

        this.resultSet = null;

        try {
            this.statement.close();
        } catch (Exception e) {
        	// ignore
        }

        this.statement = null;

        try {
            this.connection.close();
        } catch (Exception e) {
        	// ignore
        }

        this.connection = null;
        this.rows = null;

        fireRowSetEvent(EVENT_ROWSET_CHANGED);
    }

    public void clearWarnings() throws SQLException {
        checkResultSet();
        this.resultSet.clearWarnings();
    }

    /**
     * Clears the bindings of a prepared statement as well as the stored list. savedParameters is
     * left alone.
     */
    public void clearParameters() throws SQLException {
        if (this.statement instanceof PreparedStatement) {
            ((PreparedStatement) this.statement).clearParameters();
        }

        this.parameters.removeAllElements();
    }

    /**
     * Only an UPDATED row is reverted; refreshRow then drops its values array. Inserted rows keep
     * their values, and edits not yet applied with updateRow stay in pendingColumns until the next
     * cursor move.
     */
    public void cancelRowUpdates() throws SQLException {
        checkResultSet();
        checkCurrentRow();

        if ((this.rowCount <= 0) && !this.onInsertRow && !rowInserted() && !rowDeleted()) {
            throw OraDriver.errors.createException("[CachedRowSet]The CachedRowSet has no data.");
        }

        if (this.rows[this.cursorRow][0] == UPDATED_STATUS) {
            this.rows[this.cursorRow][0] = ORIGINAL_STATUS;
            refreshRow();
        }
    }

    /**
     * Needs no loaded data, which lets initFromResultSet, readObject and release call it.
     */
    public void beforeFirst() {
        this.onInsertRow = false;
        fireRowSetEvent(EVENT_CURSOR_MOVED);
        this.cursorRow = -1;
    }

    /**
     * rowCount is the after-last position tested by isAfterLast and used by deleteRow.
     */
    public void afterLast() throws SQLException {
        checkResultSet();
        this.onInsertRow = false;
        fireRowSetEvent(EVENT_CURSOR_MOVED);
        this.cursorRow = this.rowCount;
    }

    public void addRowSetListener(RowSetListener listener) {
        if (this.rowSetListeners == null) {
            this.rowSetListeners = new Vector();
        }

        this.rowSetListeners.addElement(listener);
    }

    /**
     * Positions on the n-th visible row counted from the start, or from the end when n is
     * negative; 0 is rejected. When the position does not exist, it moves before the first or
     * after the last row and returns false. Pending column edits and the insert-row flag are
     * dropped first.
     */
    public boolean absolute(int rows) throws SQLException {
        checkResultSet();
        this.onInsertRow = false;

        if (this.hasPendingUpdate) {
            for (int i = 0; i < this.insertBuffer.length; i++) {
                this.pendingColumns[i][0] = UNMODIFIED_MARK;
                this.pendingColumns[i][1] = null;
            }

            this.hasPendingUpdate = false;
        }

        // Checked after the pending edits are dropped, so even a rejected call discards them.
        if (rows == 0) {
            throw OraDriver.errors.createException(
                            "The row number must be different from 0!");
        }

        // With showDeleted set, n maps directly to index n - 1, or to rowCount + n when n is
        // negative.
        if (getShowDeleted()) {
            if (rows < 0) {
                if (this.rowCount >= (-1 * rows)) {
                    this.cursorRow = this.rowCount + rows;

                    return true;
                }

                beforeFirst();
            } else {
                if (this.rowCount >= rows) {
                    this.cursorRow = rows - 1;

                    return true;
                }

                afterLast();
            }
        } else {
            // Negative n, counted from the end: start at rowCount + n and step back once for each
            // deleted entry in the visible tail. Example: with statuses O, O, D, absolute(-1)
            // starts at 2, the deleted entry moves it to 1, and 1 is the last visible row.
            if (rows < 0) {
                if (this.visibleRowCount >= (-1 * rows)) {
                    this.cursorRow = this.rowCount + rows;

                    for (int i = this.rowCount - 1; i >= (this.rowCount - this.visibleRowCount);
                                    i--) {
                        if (this.rows[i][0] == DELETED_STATUS) {
                            this.cursorRow--;
                        }
                    }

                    while (this.rows[this.cursorRow][0] == DELETED_STATUS) {
                        this.cursorRow--;
                    }

                    return true;
                }

                beforeFirst();
            } else {
                // Positive n: start at n - 1 and step forward once for each deleted entry among
                // the first n, then past any deleted run. Example: with statuses D, O, O,
                // absolute(1) starts at 0 and the deleted entry moves it to 1.
                if (this.visibleRowCount >= rows) {
                    this.cursorRow = rows - 1;

                    for (int i = 0; i < rows; i++) {
                        if (this.rows[i][0] == DELETED_STATUS) {
                            this.cursorRow++;
                        }
                    }

                    while (this.rows[this.cursorRow][0] == DELETED_STATUS) {
                        this.cursorRow++;
                    }

                    return true;
                }

                // afterLast fires its own CURSOR_MOVED event before the method returns false.
                afterLast();
            }
        }

        return false;
    }

    public boolean getShowDeleted() {
        return this.showDeleted;
    }

    public void setShowDeleted(boolean value) {
        this.showDeleted = value;
    }

    /**
     * Loads the cache from an open scrollable result of this driver instead of running the
     * command. A fresh OraResultSet takes over the source's row data, descriptor, fetch flags and
     * row cache, gets its own session and metadata, and is positioned where the source was. The
     * source is closed at the end, and the copy serves all later reads.
     */
    public void populate(ResultSet data) throws SQLException {
        OraResultSet lResultSet;

        if (data.getType() == ResultSet.TYPE_FORWARD_ONLY) {
            throw OraDriver.errors.createException("ResultSet is not scrollable!");
        }

        // Only this driver's result sets, or pooled ones wrapping them, are accepted. A
        // server-cursor result is refused. Any other class causes a ClassCastException rather than
        // an SQLException.
        if (data instanceof OraResultSet) {
            lResultSet = (OraResultSet) data;
        } else if (data instanceof PoolResultSet) {
            lResultSet = (OraResultSet) ((PoolResultSet) data).delegate;
        } else if (data instanceof OraServerCursorResultSet) {
            throw OraDriver.errors.createException("ResultSet uses server cursor!");
        } else {
            throw new ClassCastException("You must use ResultSet from this driver!");
        }

        // The source is advanced once before its fields and position are copied.
        lResultSet.next();

        // The copied fields are references, so the new result set reads the same row collections
        // as the source.
        this.resultSet = OraDriver.errors.newResultSet();
        this.resultSet.rowData = lResultSet.rowData;
        this.resultSet.maxRows = lResultSet.maxRows;
        this.resultSet.descriptor = lResultSet.descriptor;
        this.resultSet.fetchFlags = lResultSet.fetchFlags;
        this.resultSet.rowCache = lResultSet.rowCache;
        // The new session gets sessionFlag false before metadata is built from it.
        this.resultSet.session = OraDriver.errors.newSession();

        this.resultSet.session.sessionFlag = false;
        this.resultSet.metaData = OraDriver.errors.createMetaData(
                        this.resultSet.session,
                        this.resultSet.descriptor);
        this.resultSet.absolute(lResultSet.position + 1);

        // The concurrency setting is taken from the source, unlike execute(), which leaves it
        // unchanged.
        this.concurrency = data.getConcurrency();
        this.columnCount = lResultSet.metaData.getColumnCount();
        // As in execute(), insertBuffer must be sized before initFromResultSet resets
        // pendingColumns over its length.
        this.insertBuffer = new Object[this.columnCount];

        // rowCount comes from the source's row cache or row data, while fetchedRowCount is counted
        // by walking the new copy.
        initFromResultSet(lResultSet);

        // The command is taken from the source's SQL text, so acceptChanges and getCommand work
        // without setCommand. It may be null.
        this.command = lResultSet.sqlText;

        if (this.command != null) {
            this.command = this.command.toLowerCase();
        }

        // Closed last, after every field the cache needs has been copied out of it.
        data.close();
    }

    /**
     * The supplied connection becomes this row set's connection. It is used, and later closed by
     * close(), like one opened by getConnection.
     */
    public void execute(Connection conn) throws SQLException {
        this.connection = conn;
        execute();
    }

    /**
     * Writes every local change back to tableName in one transaction. Each UPDATED row becomes an
     * UPDATE of its changed columns, each DELETED row a DELETE, and each INSERTED row an INSERT of
     * its set columns. Rows are matched by comparing every eligible column with the values last
     * known for the server row. Afterwards rows are ORIGINAL again and committedRows holds what
     * was written.
     */
    public void acceptChanges() throws SQLException {
        checkResultSet();
        // Clears the read-only flag, also on a live connection, so the write statements can run.
        // After this, updateObject also accepts edits.
        setReadOnly(false);

        getConnection();

        // currentRowSave keeps the caller's position, which is restored at the very end.
        int firstChanged = -1;
        int rowTotal = this.rowCount;
        boolean hasDeletedRows = false;
        int currentRowSave = this.cursorRow;

        if (this.rowCount > 0) {
            // Without a table name nothing is written and no error is raised. Only a DriverManager
            // log line reports it.
            if (this.tableName == null) {
                DriverManager.println("[CachedRowSet]Tablename is not set!!");
            } else {
                // Auto-commit is switched off so that every statement joins one transaction, which
                // commit() ends below.
                this.connection.setAutoCommit(false);

                this.compacted = false;

                // rowTotal is a separate bound because dropping an empty inserted row shrinks it
                // while the loop is running.
                for (int i = 0; i < rowTotal; i++) {
                    String columnList;
                    String valueList;
                    // serverRow is resolved once per row, before this iteration changes
                    // committedRows.
                    int serverRow = toResultSetRow(i);

                    if (this.rows[i][0] == UPDATED_STATUS) {
                        columnList = "";
                        valueList = "";

                        // Builds the WHERE clause: every column except those whose type name is
                        // image, LONG, CURRVAL or NEXTVAL is compared with a bound old value.
                        // decode(col,?,0,1)=0 holds when the column equals the bound value, and
                        // also when both are NULL, which a plain = comparison would miss.
                        for (int d = 1; d <= this.columnCount; d++) {
                            if ((!this.resultSet.metaData.getColumnTypeName(d).equals(
								 "image")) && 
								(!this.resultSet.metaData.getColumnTypeName(d).toUpperCase().equals(
								 "LONG")) && 
								(!this.resultSet.metaData.getColumnTypeName(d).toUpperCase().equals(
								 "CURRVAL")) && 
								(!this.resultSet.metaData.getColumnTypeName(d).toUpperCase().equals(
								 "NEXTVAL"))) {
                                columnList = columnList
                                                + "decode("
                                                + this.columnNames[d - 1]
                                                + ",?,0,1)=0";

                                // The separator is added by column number, so an excluded last
                                // column leaves a trailing " and ". The check below removes it;
                                // five is its length.
                                if (d < this.columnCount) {
                                    columnList += " and ";
                                }
                            }
                        }

                        if (columnList.endsWith(" and ")) {
                            columnList = columnList.substring(0, columnList.length() - 5);
                        }

                        // SET list: only the slots updateRow filled are non-null, so only changed
                        // columns are written. Example: changing NAME in a table with ID and NAME
                        // yields update T set NAME=? where decode(ID,?,0,1)=0 and
                        // decode(NAME,?,0,1)=0.
                        for (int d = 0; d < this.columnCount; d++) {
                            if (((Object[]) this.rows[i][1])[d] != null) {
                                if (!valueList.endsWith(",") && (valueList.length() != 0)) {
                                    valueList += (","
                                                    + this.columnNames[d]
                                                    + "=?");
                                } else {
                                    valueList = this.columnNames[d] + "=?";
                                }
                            }
                        }

                        PreparedStatement prepStat;

                        // The statement is cast according to the connection class:
                        // OraPreparedStatement2 for this driver's own connection,
                        // PoolPreparedStatement for any other.
                        if (this.connection instanceof OraConnection2) {
                            prepStat = (OraPreparedStatement2) this.connection.prepareStatement(
                                            "update "
                                            + this.tableName
                                            + " set "
                                            + valueList
                                            + " where "
                                            + columnList);
                        } else {
                            prepStat = (PoolPreparedStatement) this.connection
                                            .prepareStatement(
                                                            "update "
                                                            + this.tableName
                                                            + " set "
                                                            + valueList
                                                            + " where "
                                                            + columnList);
                        }

                        // New values are bound first, from position 1 in column order, matching
                        // the ? markers of the SET list. NULL_MARKER binds SQL NULL.
                        int k = 1;

                        for (int d = 0; d < this.columnCount; d++) {
                            if (((Object[]) this.rows[i][1])[d] != null) {
                                if (((Object[]) this.rows[i][1])[d] == this.NULL_MARKER) {
                                    prepStat.setObject(k, null);
                                } else {
                                    prepStat.setObject(k, ((Object[]) this.rows[i][1])[d]);
                                }

                                k++;
                            }
                        }

                        // The old values for the WHERE clause continue the numbering and use the
                        // same column filter, so the markers and values stay aligned.
                        for (int d = 0; d < this.columnCount; d++) {
                            if ((!this.resultSet.metaData.getColumnTypeName(d + 1).equals(
								 "image")) && 
								(!this.resultSet.metaData.getColumnTypeName(d + 1).toUpperCase().equals(
								 "LONG")) && 
								(!this.resultSet.metaData.getColumnTypeName(d + 1).toUpperCase().equals(
								 "CURRVAL")) && 
								(!this.resultSet.metaData.getColumnTypeName(d + 1).toUpperCase().equals(
								 "NEXTVAL"))) {
                                // A server row never written before supplies its old value from
                                // the result set.
                                if (this.committedRows[serverRow][0] == ORIGINAL_STATUS) {
                                    this.resultSet.absolute(serverRow + 1);
                                    prepStat.setObject(k, this.resultSet.getObject(d + 1));
                                } else if (this.committedRows[serverRow][0] == UPDATED_STATUS) {
                                    if (((Object[]) this.committedRows[serverRow][1])[d] != null) {
                                        if (((Object[]) this.committedRows[serverRow][1])[d] == this.NULL_MARKER) {
                                            prepStat.setObject(k, null);
                                        } else {
                                            prepStat.setObject(k,
                                                            ((Object[]) this.committedRows[serverRow][1])[d]);
                                        }

                                        k++;

                                        continue;
                                    } else if (serverRow < this.fetchedRowCount) {
                                        this.resultSet.absolute(serverRow + 1);
                                        prepStat.setObject(k, this.resultSet.getObject(d + 1));
                                    } else {
                                        prepStat.setObject(k, null);
                                    }
                                } else {
                                    // The remaining statuses take the value stored in the
                                    // committed entry.
                                    if (((Object[]) this.committedRows[serverRow][1])[d] == this.NULL_MARKER) {
                                        prepStat.setObject(k, null);
                                    } else {
                                        prepStat.setObject(k,
                                                        ((Object[]) this.committedRows[serverRow][1])[d]);
                                    }

                                    k++;

                                    continue;
                                }

                                k++;
                            }
                        }

                        prepStat.executeUpdate();
                        prepStat.close();

                        // The committed entry becomes UPDATED and receives the changed columns, so
                        // later reads and a later acceptChanges treat them as the server state.
                        this.committedRows[serverRow][0] = UPDATED_STATUS;

                        // When the committed entry had no array yet, the row's values array itself
                        // is reused as the committed array.
                        if (this.committedRows[serverRow][1] != null) {
                            for (int d = 0; d < this.columnCount; d++) {
                                if (((Object[]) this.rows[i][1])[d] != null) {
                                    ((Object[]) this.committedRows[serverRow][1])[d] = ((Object[]) this.rows[i][1])[d];
                                }
                            }
                        } else {
                            this.committedRows[serverRow][1] = this.rows[i][1];
                        }

                        // The row reverts to ORIGINAL with no local values, so reads now resolve
                        // through committedRows.
                        this.rows[i][0] = ORIGINAL_STATUS;
                        this.rows[i][1] = null;

                        if (firstChanged == -1) {
                            firstChanged = i;
                        }
                    } else if (this.rows[i][0] == DELETED_STATUS) {
                        // The DELETE uses the same column filter and decode comparison as the
                        // UPDATE.
                        columnList = "";

                        for (int d = 1; d <= this.columnCount; d++) {
                            if ((!this.resultSet.metaData.getColumnTypeName(d).equals(
								 "image")) && 
								(!this.resultSet.metaData.getColumnTypeName(d).toUpperCase().equals(
								 "LONG")) && 
								(!this.resultSet.metaData.getColumnTypeName(d).toUpperCase().equals(
								 "CURRVAL")) && 
								(!this.resultSet.metaData.getColumnTypeName(d).toUpperCase().equals(
								 "NEXTVAL"))) {
                                columnList = columnList
                                                + "decode("
                                                + this.columnNames[d - 1]
                                                + ",?,0,1)=0";

                                if (d < this.columnCount) {
                                    columnList += " and ";
                                }
                            }
                        }

                        if (columnList.endsWith(" and ")) {
                            columnList = columnList.substring(0, columnList.length() - 5);
                        }

                        PreparedStatement prepStat;

                        if (this.connection instanceof OraConnection2) {
                            prepStat = (OraPreparedStatement2) this.connection.prepareStatement(
                                            "delete from "
                                            + this.tableName
                                            + " where "
                                            + columnList);
                        } else {
                            prepStat = (PoolPreparedStatement) this.connection
                                            .prepareStatement(
                                                            "delete from "
                                                            + this.tableName
                                                            + " where "
                                                            + columnList);
                        }

                        // Here k counts bound parameters from 0 and binds at k + 1. The order
                        // matches the columns kept in the WHERE clause.
                        int k = 0;

                        for (int d = 0; d < this.columnCount; d++) {
                            if ((!this.resultSet.metaData.getColumnTypeName(d + 1).equals(
								 "image")) && 
								(!this.resultSet.metaData.getColumnTypeName(d + 1).toUpperCase().equals(
								 "LONG")) && 
								(!this.resultSet.metaData.getColumnTypeName(d + 1).toUpperCase().equals(
								 "CURRVAL")) && 
								(!this.resultSet.metaData.getColumnTypeName(d + 1).toUpperCase().equals(
								 "NEXTVAL"))) {
                                // A value held in the row's own values array is bound first.
                                // Otherwise the committed entry or the server row supplies the old
                                // value.
                                if ((this.rows[i][1] != null) && (((Object[]) this.rows[i][1])[d] != null)) {
                                    if (((Object[]) this.rows[i][1])[d] == this.NULL_MARKER) {
                                        prepStat.setObject(k + 1, null);
                                    } else {
                                        prepStat.setObject(k + 1, ((Object[]) this.rows[i][1])[d]);
                                    }
                                } else if ((this.committedRows[serverRow][0] == INSERTED_STATUS) ||
						   (this.committedRows[serverRow][0] == ORIGINAL_STATUS)) {
                                    // An inserted committed entry holds every inserted value, so
                                    // its slot is bound as it is.
                                    if (this.committedRows[serverRow][0] == INSERTED_STATUS) {
                                        if (((Object[]) this.committedRows[serverRow][1])[d] == this.NULL_MARKER) {
                                            prepStat.setObject(k + 1, null);
                                        } else {
                                            prepStat.setObject(k + 1,
                                                            ((Object[]) this.committedRows[serverRow][1])[d]);
                                        }

                                        k++;

                                        continue;
                                    } else if (serverRow > this.fetchedRowCount) {
                                    	prepStat.setObject(k + 1, null);
                                    } else {
                                        this.resultSet.absolute(serverRow + 1);
                                        prepStat.setObject(k + 1, this.resultSet.getObject(d + 1));
                                    }
                                } else {
                                    if ((this.committedRows[serverRow][1] != null) && (((Object[]) this.committedRows[serverRow][1])[d] != null)) {
                                        if (((Object[]) this.committedRows[serverRow][1])[d] == this.NULL_MARKER) {
                                            prepStat.setObject(k + 1, null);
                                        } else {
                                            prepStat.setObject(k + 1,
                                                            ((Object[]) this.committedRows[serverRow][1])[d]);
                                        }

                                        k++;

                                        continue;
                                    } else if (serverRow <= this.fetchedRowCount) {
                                        this.resultSet.absolute(serverRow + 1);
                                        prepStat.setObject(k + 1, this.resultSet.getObject(d + 1));
                                    } else {
                                    	prepStat.setObject(k + 1, null);
                                    }
                                }

                                k++;
                            }
                        }

                        // The committed entry is emptied to null. After the commit, the loop below
                        // turns such entries into DELETED, which toResultSetRow skips.
                        this.rows[i][0] = ORIGINAL_STATUS;
                        this.rows[i][1] = null;
                        this.committedRows[serverRow][0] = null;
                        this.committedRows[serverRow][1] = null;

                        // The statement runs after the local state has been reset for this row.
                        prepStat.executeUpdate();
                        prepStat.close();
                        // rowCount shrinks once per deleted row; visibleRowCount and
                        // originalRowCount are set from it after the commit.
                        this.rowCount--;
                        hasDeletedRows = true;

                        if (firstChanged == -1) {
                            firstChanged = i;
                        }
                    } else if (this.rows[i][0] == INSERTED_STATUS) {
                        columnList = "";
                        valueList = "";

                        // The INSERT lists only columns that were set on the insert row.
                        // NULL_MARKER slots are included and bind SQL NULL. Example: with ID and
                        // NAME set and AGE untouched, the statement is insert into T (ID,NAME)
                        // values (?,?).
                        for (int d = 0; d < this.columnCount; d++) {
                            Object columnValue = ((Object[]) this.rows[i][1])[d];

                            if (columnValue != null) {
                                // The identity comparison with "" works because columnList was
                                // assigned the same interned literal above, and the first append
                                // replaces it with a new string.
                                if (columnList == "") {
                                    columnList = this.columnNames[d];
                                    valueList = "?";
                                } else {
                                    columnList = (columnList
                                                    + ","
                                                    + this.columnNames[d]);
                                    valueList += ",?";
                                }
                            }
                        }

                        // A row with no column set is removed instead of inserted. Its entry is
                        // cut out of rows, and the counters shrink.
                        if (valueList.length() == 0) {
                            DriverManager.println(
                                            "[CachedRowSet]Empty rows can not be inserted in Oracle!");

                            Object[][] oldRows = this.rows;
                            this.rowCount--;

                            if (this.rowCount > 0) {
                                this.rows = new Object[oldRows.length - 1][2];
                            }

                            System.arraycopy(oldRows, 0, this.rows, 0, i);
                            System.arraycopy(oldRows, i + 1, this.rows, i, oldRows.length - i - 1);
                            this.visibleRowCount--;
                            // i and rowTotal step back by one, so the loop examines the entry that
                            // moved into position i.
                            i--;
                            rowTotal--;
                        } else {
                            PreparedStatement prepStat;

                            if (this.connection instanceof OraConnection2) {
                                prepStat = (OraPreparedStatement2) this.connection.prepareStatement(
                                                "insert into "
                                                + this.tableName
                                                + " ("
                                                + columnList
                                                + ") values ("
                                                + valueList
                                                + ")");
                            } else {
                                prepStat = (PoolPreparedStatement) this.connection
                                                .prepareStatement(
                                                                "insert into "
                                                                + this.tableName
                                                                + " ("
                                                                + columnList
                                                                + ") values ("
                                                                + valueList
                                                                + ")");
                            }

                            // Binds in the same column order and with the same non-null test used
                            // to build the lists above, so markers and values line up.
                            int k = 1;

                            for (int d = 0; d < this.columnCount; d++) {
                                Object columnValue = ((Object[]) this.rows[i][1])[d];

                                if (columnValue != null) {
                                    if (columnValue == this.NULL_MARKER) {
                                        prepStat.setObject(k, null);
                                    } else {
                                        prepStat.setObject(k, columnValue);
                                    }

                                    k++;
                                }
                            }

                            prepStat.executeUpdate();
                            prepStat.close();

                            // committedRows grows by one slot for the new server row. serverRow
                            // already points at that slot: with three loaded rows and no
                            // deletions, an insert at index 3 maps to committed index 3, and
                            // insertedRowCount becomes 4.
                            Object[][] oldCommitted = this.committedRows;
                            this.committedRows = new Object[++this.insertedRowCount][2];
                            System.arraycopy(oldCommitted, 0, this.committedRows, 0, this.insertedRowCount - 1);
                            // The inserted values array moves from rows into committedRows, so
                            // reads after the commit still find them.
                            this.committedRows[serverRow][0] = INSERTED_STATUS;
                            this.committedRows[serverRow][1] = this.rows[i][1];
                            this.rows[i][0] = ORIGINAL_STATUS;
                            this.rows[i][1] = null;

                            if (firstChanged == -1) {
                                firstChanged = i;
                            }
                        }
                    }
                }

                // Every statement so far belongs to one transaction, and this commit makes them
                // all visible together.
                this.connection.commit();
                // Returns the connection already held; the call makes no change here.
                getConnection();

                this.columnCount = this.resultSet.metaData.getColumnCount();
                this.cursorRow = firstChanged;
                // After the commit, every remaining entry counts as visible and original.
                this.visibleRowCount = this.rowCount;
                this.originalRowCount = this.rowCount;

                // Entries emptied by deletions are marked DELETED only now, after the commit.
                for (int d = 0; d < this.insertedRowCount; d++) {
                    if (this.committedRows[d][0] == null) {
                        this.committedRows[d][0] = DELETED_STATUS;
                    }
                }

                // compacted makes toResultSetRow recompute its mapping on every call from now on.
                this.compacted = hasDeletedRows;
            }
        }

        // The cursor ends where it was on entry, whatever the loop changed.
        this.cursorRow = currentRowSave;
    }

    /**
     * The supplied connection replaces the current one and stays in use afterwards.
     */
    public void acceptChanges(Connection connection) throws SQLException {
        this.connection = connection;
        acceptChanges();
    }

    /**
     * Discards every local change: each entry becomes ORIGINAL with no values, and rowCount
     * returns to originalRowCount, so rows appended by insertRow fall out of range. committedRows
     * is not touched, so changes already accepted stay.
     */
    public void restoreOriginal() {
        for (int i = 0; i < this.rowCount; i++) {
            this.rows[i][0] = ORIGINAL_STATUS;
            this.rows[i][1] = null;
        }

        // Inserted rows were appended after the original ones, which is why cutting rowCount back
        // removes exactly them.
        this.rowCount = this.originalRowCount;

        beforeFirst();

        fireRowSetEvent(EVENT_ROWSET_CHANGED);
    }

    /**
     * Drops the cached rows and zeroes both counters, while keeping the result set and connection.
     * The event fires before the cursor is reset.
     */
    public void release() {
        this.rows = null;
        fireRowSetEvent(EVENT_ROW_CHANGED);
        beforeFirst();
        this.visibleRowCount = 0;
        this.rowCount = 0;
    }

    /**
     * A deleted row that still holds local values becomes UPDATED again, so those values are
     * written later. Otherwise it becomes ORIGINAL. visibleRowCount grows back by one.
     */
    public void cancelRowDelete() throws SQLException {
        checkCurrentRow();

        if (this.rows[this.cursorRow][0] == DELETED_STATUS) {
            this.rows[this.cursorRow][0] = (this.rows[this.cursorRow][1] != null) ? UPDATED_STATUS : ORIGINAL_STATUS;
            this.visibleRowCount++;
        }
    }

    /**
     * Removes a locally inserted row from rows and shifts later entries down by one. Example:
     * entries O, I, O with the cursor at 1 become O, O, and the cursor now points at what was
     * index 2.
     */
    public void cancelRowInsert() throws SQLException {
        checkCurrentRow();

        if (this.rows[this.cursorRow][0] == INSERTED_STATUS) {
            this.rows[this.cursorRow][0] = null;
            this.rows[this.cursorRow][1] = null;
            fireRowSetEvent(EVENT_ROW_CHANGED);

            Object[][] oldRows = this.rows;
            this.rowCount--;
            this.rows = new Object[this.rowCount][2];

            // The first copy keeps the entries before the cursor; the second moves the entries
            // after it down by one.
            System.arraycopy(oldRows, 0, this.rows, 0, this.cursorRow);
            System.arraycopy(oldRows, this.cursorRow + 1, this.rows, this.cursorRow, this.rowCount - this.cursorRow);
            this.visibleRowCount--;
        }
    }

    /**
     * Returns this same instance, so both handles share the cursor, the cache and the connection.
     */
    public RowSet createShared() {
        return this;
    }

    /**
     * Object.clone copies fields only, so both objects then share rows, committedRows, the Vectors
     * and NULL_MARKER.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Builds a copy with its own row arrays that shares the connection, statement and result set
     * with this object. Settings are copied field by field. Null username, command, password and
     * url become empty strings. Listener and parameter lists are copied into new Vectors.
     */
    public RowSet createCopy() throws SQLException {
        try {
            CachedRowSet cpCachedRowSet = (CachedRowSet) super.clone();

            // The new Vector holds the same parameter objects; only the list itself is separate.
            if (this.parameters != null) {
                cpCachedRowSet.parameters = new Vector((Vector) this.parameters.clone());
            } else {
                cpCachedRowSet.parameters = null;
            }

            cpCachedRowSet.transactionIsolation = this.transactionIsolation;

            if (this.username != null) {
                cpCachedRowSet.username = this.username;
            } else {
                cpCachedRowSet.username = "";
            }

            if (this.command != null) {
                cpCachedRowSet.command = this.command;
            } else {
                cpCachedRowSet.command = "";
            }

            if (this.password != null) {
                cpCachedRowSet.password = this.password;
            } else {
                cpCachedRowSet.password = "";
            }

            if (this.url != null) {
                cpCachedRowSet.url = this.url;
            } else {
                cpCachedRowSet.url = "";
            }

            cpCachedRowSet.dataSourceName = this.dataSourceName;
            cpCachedRowSet.type = this.type;
            cpCachedRowSet.typeMap = this.typeMap;
            cpCachedRowSet.concurrency = this.concurrency;
            cpCachedRowSet.readOnly = this.readOnly;
            cpCachedRowSet.queryTimeout = this.queryTimeout;
            cpCachedRowSet.maxRows = this.maxRows;
            cpCachedRowSet.maxFieldSize = this.maxFieldSize;
            cpCachedRowSet.escapeProcessing = this.escapeProcessing;
            cpCachedRowSet.cursorRow = this.cursorRow;
            cpCachedRowSet.rowCount = this.rowCount;
            cpCachedRowSet.visibleRowCount = this.visibleRowCount;
            cpCachedRowSet.onInsertRow = this.onInsertRow;
            cpCachedRowSet.showDeleted = this.showDeleted;
            // The copy reads unchanged cells from the same result set object, so cursor moves in
            // either row set reposition it for both.
            cpCachedRowSet.resultSet = this.resultSet;
            cpCachedRowSet.statement = this.statement;
            cpCachedRowSet.connection = this.connection;

            if (this.rowSetListeners != null) {
                cpCachedRowSet.rowSetListeners = new Vector((Vector) this.rowSetListeners.clone());
            } else {
                cpCachedRowSet.rowSetListeners = null;
            }

            // The row arrays are copied by streaming them. Each non-original entry is written as
            // index, status byte (1 deleted, 2 inserted, 3 other) and values array, and each list
            // ends with -1.
            try {
                ByteArrayOutputStream byteVect = new ByteArrayOutputStream();
                ObjectOutputStream objOut = new ObjectOutputStream(byteVect);

                for (int i = 0; i < this.rowCount; i++) {
                    Object status = this.rows[i][0];

                    if (status != ORIGINAL_STATUS) {
                        objOut.writeInt(i);

                        if (status == DELETED_STATUS) {
                            objOut.write(1);
                        } else if (status == INSERTED_STATUS) {
                            objOut.write(2);
                        } else {
                            objOut.write(3);
                        }

                        objOut.writeObject(this.rows[i][1]);
                    }
                }

                // -1 cannot be a row index, so it ends the rows list and the committedRows list
                // below.
                objOut.writeInt(-1);

                for (int i = 0; i < this.insertedRowCount; i++) {
                    Object status = this.committedRows[i][0];

                    if (status != ORIGINAL_STATUS) {
                        objOut.writeInt(i);

                        if (status == DELETED_STATUS) {
                            objOut.write(1);
                        } else if (status == INSERTED_STATUS) {
                            objOut.write(2);
                        } else {
                            objOut.write(3);
                        }

                        objOut.writeObject(this.committedRows[i][1]);
                    }
                }

                objOut.writeInt(-1);

                objOut.flush();
                objOut.close();

                byte[] byteObjList = byteVect.toByteArray();
                ObjectInputStream objOutList = new ObjectInputStream(new ByteArrayInputStream(byteObjList));

                // The copy's arrays are prefilled as ORIGINAL; the streamed entries then override
                // the changed ones.
                cpCachedRowSet.rows = new Object[this.rowCount][2];

                for (int i = 0; i < this.rowCount; i++) {
                    cpCachedRowSet.rows[i][0] = ORIGINAL_STATUS;
                    cpCachedRowSet.rows[i][1] = null;
                }

                int pos;

                while ((pos = objOutList.readInt()) != -1) {
                    int status = objOutList.read();

                    if (status == 1) {
                        cpCachedRowSet.rows[pos][0] = DELETED_STATUS;
                    } else if (status == 2) {
                        cpCachedRowSet.rows[pos][0] = INSERTED_STATUS;
                    } else {
                        cpCachedRowSet.rows[pos][0] = UPDATED_STATUS;
                    }

                    cpCachedRowSet.rows[pos][1] = (Object[]) objOutList.readObject();
                }

                cpCachedRowSet.committedRows = new Object[this.insertedRowCount][2];

                for (int i = 0; i < this.insertedRowCount; i++) {
                    cpCachedRowSet.committedRows[i][0] = ORIGINAL_STATUS;
                    cpCachedRowSet.committedRows[i][1] = null;
                }

                while ((pos = objOutList.readInt()) != -1) {
                    int status = objOutList.read();

                    if (status == 1) {
                        cpCachedRowSet.committedRows[pos][0] = DELETED_STATUS;
                    } else if (status == 2) {
                        cpCachedRowSet.committedRows[pos][0] = INSERTED_STATUS;
                    } else {
                        cpCachedRowSet.committedRows[pos][0] = UPDATED_STATUS;
                    }

                    cpCachedRowSet.committedRows[pos][1] = (Object[]) objOutList.readObject();
                }

                objOutList.close();
            } catch (Exception e) {
                // When streaming fails, the copy falls back to shallow clones of the outer arrays
                // and shares the row entries with this object.
                cpCachedRowSet.committedRows = (Object[][]) this.committedRows.clone();
                cpCachedRowSet.rows = (Object[][]) this.rows.clone();
            }

            // The column name array is cloned, so renaming in one row set does not affect the
            // other.
            cpCachedRowSet.columnNames = (String[]) this.columnNames.clone();
            cpCachedRowSet.tableName = this.tableName;

            return cpCachedRowSet;
        } catch (Exception e) {
            throw OraDriver.errors.createException(e);
        }
    }

    /**
     * Flattens the rows into one list in row-major order: two rows of three columns give six
     * elements, r0c0 to r0c2 and then r1c0 to r1c2. Each cell comes from getValueAt, which ignores
     * pending column edits, and NULL_MARKER becomes null.
     */
    public Collection toCollection() throws SQLException {
        checkResultSet();

        Vector c = new Vector();

        // Deleted entries contribute no cells unless showDeleted is set.
        for (int i = 0; i < this.rowCount; i++) {
            if (this.showDeleted) {
	            for (int d = 0; d < this.columnCount; d++) {
        	        if (getValueAt(i,d) == this.NULL_MARKER) {
            	        c.add(null);
                	} else {
                    	c.add(getValueAt(i,d));
                	}
            	}
            } else {
                if (this.rows[i][0] != DELETED_STATUS) {
                    for (int d = 0; d < this.columnCount; d++) {
                        if (getValueAt(i, d) == this.NULL_MARKER) {
                            c.add(null);
                        } else {
                            c.add(getValueAt(i, d));
                        }
                    }
                }
            }
        }

        return c;
    }

    /**
     * Collects one element per row for a single column. The argument is 1-based and is shifted to
     * 0-based below.
     */
    public Collection toCollection(int column) throws SQLException {
        checkResultSet();

        Vector c = new Vector();

        // After this decrement, column indexes getValueAt's values arrays directly.
        column--;

        for (int i = 0; i < this.rowCount; i++) {
            if (this.showDeleted) {
            	if (getValueAt(i,column) == this.NULL_MARKER) {
                	c.add(null);
                } else {
                    c.add(getValueAt(i,column));
                }
            } else {
                if (this.rows[i][0] != DELETED_STATUS) {
                    if (getValueAt(i, column) == this.NULL_MARKER) {
                        c.add(null);
                    } else {
                        c.add(getValueAt(i, column));
                    }
                }
            }
        }

        return c;
    }

    public void setTableName(String name) {
        this.tableName = name;
    }

    public String getTableName() {
        return this.tableName;
    }

    /**
     * Streams the cache without defaultWriteObject, so only the fields written here survive.
     * readObject reads them in exactly this order: a presence flag, counts and lists, the sparse
     * rows and committedRows entries each ended by -1, the descriptor and settings, and last the
     * raw row data.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {

        // A row set without a loaded result writes only false, and readObject then restores
        // nothing.
        if (this.resultSet != null) {
            out.writeBoolean(true);

            out.writeObject(this.columnNames);
            out.writeInt(this.rowCount);
            out.writeInt(this.resultSet.maxRows);
            out.writeInt(this.visibleRowCount);
            out.writeInt(this.fetchedRowCount);
            out.writeObject(this.parameters);
            // The listener Vector is streamed as it is, so every registered listener has to be
            // serializable or writing fails with NotSerializableException.
            out.writeObject(this.rowSetListeners);
            out.writeInt(this.transactionIsolation);

            // Each non-original entry is written as index, status byte and values array. A
            // NULL_MARKER inside a values array is this object, which the stream writes as a
            // back-reference; on reading it resolves to the new instance.
            for (int i = 0; i < this.rowCount; i++) {
                Object status = this.rows[i][0];

                if (status != ORIGINAL_STATUS) {
                    out.writeInt(i);

                    if (status == DELETED_STATUS) {
                        out.write(1);
                    } else if (status == INSERTED_STATUS) {
                        out.write(2);
                    } else {
                        out.write(3);
                    }

                    out.writeObject(this.rows[i][1]);
                }
            }

            // -1 ends the sparse list, because no entry index is negative.
            out.writeInt(-1);
            // The committedRows length comes before its entries, so readObject can allocate the
            // array first.
            out.writeInt(this.insertedRowCount);

            for (int i = 0; i < this.insertedRowCount; i++) {
                Object status = this.committedRows[i][0];

                if (status != ORIGINAL_STATUS) {
                    out.writeInt(i);

                    if (status == DELETED_STATUS) {
                        out.write(1);
                    } else if (status == INSERTED_STATUS) {
                        out.write(2);
                    } else {
                        out.write(3);
                    }

                    out.writeObject(this.committedRows[i][1]);
                }
            }

            out.writeInt(-1);

            // The column descriptor is needed to rebuild the metadata on the reading side.
            out.writeObject(this.resultSet.descriptor);
            out.writeObject(this.url);
            out.writeObject(this.dataSourceName);
            out.writeObject(this.tableName);
            out.writeObject(this.command);
            out.writeInt(this.columnCount);
            out.writeInt(this.originalRowCount);
            out.writeObject(this.savedParameters);
            out.writeBoolean(this.compacted);
            out.writeObject(this.username);
            out.writeObject(this.password);
            // Raw row data is written cell by cell as a length followed by the bytes, so every
            // cell has to be a byte[] or the cast fails.
            int nrRows = this.resultSet.rowData.size();
            out.writeInt(nrRows);

            for (int j = 0; j < nrRows; j++) {
                for (int i = 0; i < this.columnCount; i++) {
                    byte[] columnValue = (byte[]) ((Object[]) this.resultSet.rowData.elementAt(j))[i];

                    // -2 marks a null cell and cannot be confused with a real length, since
                    // lengths are never negative.
                    if (columnValue == null) {
                        out.writeInt(-2);

                        continue;
                    }

                    out.writeInt(columnValue.length);
                    out.write(columnValue);
                }
            }
        } else {
            // Written when no result is loaded, so the stream still has its leading flag.
            out.writeBoolean(false);
        }

        out.flush();
    }

    /**
     * Rebuilds the cache from a stream written by writeObject, reading fields in the same order.
     * Field initializers and the constructor do not run for a deserialized object. NULL_MARKER,
     * insertBuffer and pendingColumns are therefore recreated here, and settings not read keep
     * Java default values.
     */
    @SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream in)
                    throws IOException, ClassNotFoundException {
        if (in.readBoolean()) {
            // NULL_MARKER must be this instance again, because markers inside the streamed values
            // arrays resolve to it, and every check compares by identity.
            this.NULL_MARKER = this;
            // A new OraResultSet holds the streamed row data. Only fields set below are filled in.
            this.resultSet = OraDriver.errors.newResultSet();
            this.columnNames = (String[]) in.readObject();
            this.rowCount = in.readInt();
            this.resultSet.maxRows = in.readInt();
            this.visibleRowCount = in.readInt();
            this.fetchedRowCount = in.readInt();
            this.parameters = (Vector) in.readObject();
            this.rowSetListeners = (Vector) in.readObject();
            this.transactionIsolation = in.readInt();

            // Rows are prefilled as ORIGINAL; the sparse list then overrides the entries that had
            // changes.
            this.rows = new Object[this.rowCount][2];

            for (int i = 0; i < this.rowCount; i++) {
                this.rows[i][0] = ORIGINAL_STATUS;
                this.rows[i][1] = null;
            }

            int pos;

            // Status byte 1 becomes DELETED, 2 INSERTED, and any other value UPDATED, mirroring
            // the encoding in writeObject.
            while ((pos = in.readInt()) != -1) {
                int status = in.read();

                if (status == 1) {
                    this.rows[pos][0] = DELETED_STATUS;
                } else if (status == 2) {
                    this.rows[pos][0] = INSERTED_STATUS;
                } else {
                    this.rows[pos][0] = UPDATED_STATUS;
                }

                this.rows[pos][1] = (Object[]) in.readObject();
            }

            // The committedRows length is read first so the array can be allocated before its
            // entries arrive.
            this.insertedRowCount = in.readInt();
            this.committedRows = new Object[this.insertedRowCount][2];

            for (int i = 0; i < this.insertedRowCount; i++) {
                this.committedRows[i][0] = ORIGINAL_STATUS;
                this.committedRows[i][1] = null;
            }

            while ((pos = in.readInt()) != -1) {
                int status = in.read();

                if (status == 1) {
                    this.committedRows[pos][0] = DELETED_STATUS;
                } else if (status == 2) {
                    this.committedRows[pos][0] = INSERTED_STATUS;
                } else {
                    this.committedRows[pos][0] = UPDATED_STATUS;
                }

                this.committedRows[pos][1] = (Object[]) in.readObject();
            }

            // Must follow the committedRows list, since writeObject wrote the descriptor after
            // that list's -1 terminator.
            this.resultSet.descriptor = (ColumnDescriptor) in.readObject();
            this.url = (String) in.readObject();
            this.dataSourceName = (String) in.readObject();
            this.tableName = (String) in.readObject();
            this.command = (String) in.readObject();
            this.columnCount = in.readInt();
            this.originalRowCount = in.readInt();
            this.savedParameters = (Vector) in.readObject();
            this.compacted = in.readBoolean();
            this.username = (String) in.readObject();
            this.password = (String) in.readObject();

            // Rebuilds rowData with one Object[] of byte arrays per row; -2 stands for a null
            // cell.
            this.resultSet.rowData = new Vector();

            int nrRows = in.readInt();

            for (int j = 0; j < nrRows; j++) {
                Object[] columnValues = new Object[this.columnCount];

                for (int i = 0; i < this.columnCount; i++) {
                    byte[] columnValue;
                    int size = in.readInt();

                    // -2 is the null marker written by writeObject; any other value is an exact
                    // length that readFully fills completely.
                    if (size == -2) {
                        columnValue = null;
                    } else {
                        columnValue = new byte[size];
                        in.readFully(columnValue);
                    }

                    columnValues[i] = columnValue;
                }

                this.resultSet.rowData.addElement(columnValues);
            }

            // Recreated because they are neither streamed nor initialized on deserialization.
            // Every column starts unmarked.
            this.insertBuffer = new Object[this.columnCount];
            this.pendingColumns = new Object[this.columnCount][2];

            for (int i = 0; i < this.insertBuffer.length; i++) {
                this.pendingColumns[i][0] = UNMODIFIED_MARK;
                this.pendingColumns[i][1] = null;
            }

            // The result set gets a new session and metadata built from the streamed descriptor.
            this.resultSet.fetchComplete = false;
            this.resultSet.session = OraDriver.errors.newSession();
            this.resultSet.session.sessionFlag = false;
            this.resultSet.metaData = OraDriver.errors.createMetaData(
                            this.resultSet.session,
                            this.resultSet.descriptor);
            // Leaves the cursor before the first row and fires CURSOR_MOVED to the streamed
            // listeners.
            beforeFirst();
        } else {
            new CachedRowSet();
        }
    }

    /**
     * Returns a new array of the stored parameters. Positions never set are null.
     */
    public Object[] getParams() {
        return this.parameters.toArray();
    }

    /**
     * Reuses the current connection. Otherwise it opens one through a JNDI DataSource named by
     * dataSourceName, or through DriverManager with url, and applies the stored isolation, type
     * map and read-only flag to it. With neither source set, it throws.
     */
    public Connection getConnection() throws SQLException {
        if (this.connection != null) {
            return this.connection;
        }

        // The data source name is looked up with a new InitialContext on each call, but only when
        // no connection is held.
        if (this.dataSourceName != null) {
            try {
                InitialContext initContext = new InitialContext();

                DataSource ds;

                ds = (DataSource) initContext.lookup(this.dataSourceName);

                // Credentials go to the DataSource only when a non-empty username is set;
                // otherwise its default getConnection is used.
                if ((this.username != null) && (this.username.length() != 0)) {
                    this.connection = ds.getConnection(this.username,
                                    this.password);
                } else {
                    this.connection = ds.getConnection();
                }
            } catch (NamingException e) {
                throw OraDriver.errors.createException("[CachedRowSet]Unable to connect to JNDI - "
                                + e.getMessage());
            }
        } else if (this.url != null) {
            // DriverManager receives username and password as they are, null values included.
            this.connection = DriverManager.getConnection(this.url,
                            this.username, this.password);
        }

        if (this.connection != null) {
            // Only a newly opened connection gets these settings. An existing one, such as one
            // given to execute(Connection), is returned above without them.
            if (this.transactionIsolation != -1) {
                this.connection.setTransactionIsolation(this.transactionIsolation);
            }

            if (this.typeMap != null) {
                this.connection.setTypeMap(this.typeMap);
            }

            this.connection.setReadOnly(this.readOnly);

            return this.connection;
        }

        // Reached when neither dataSourceName nor url is set, or when the lookup produced no
        // connection.
        throw OraDriver.errors.createException("[CachedRowSet]Unable to create a connection.");
    }

    /**
     * Binds the stored parameters to ps at positions 1 and up. A plain value goes to setObject.
     * Object[] tuples are decoded by their length: two elements carry a type, a Calendar or a
     * length; three carry a type name, a stream kind or a scale.
     */
    private void setParameters(PreparedStatement ps) throws SQLException {
        Object[] param = getParams();

        for (int i = 0; i < param.length; i++) {
            Object pParam = param[i];

            // Only tuples built by the setters above are expected here. The first element is the
            // value and the second its type, Calendar or length.
            if (pParam instanceof Object[]) {
                Object params[] = (Object[]) pParam;
                int numParams  = params.length;
                Object param1 = params[0];
                Object param2 = params[1];

                // Two-element examples: {null, Types.INTEGER} becomes setNull(i, INTEGER); {aDate,
                // aCalendar} becomes setDate with the calendar; {reader, 10} becomes
                // setCharacterStream with length 10.
                if (numParams == 2) {
                    if (param1 == null) {
                        ps.setNull(i + 1, ((Number) param2).intValue());
                    } else if ((param1 instanceof Date)
                                    || (param1 instanceof Time)
                                    || (param1 instanceof Timestamp)) {
                        // A Calendar second element selects the Calendar-taking setter for the
                        // exact date or time class of the value.
                        if (param2 instanceof Calendar) {
                            if (param1 instanceof Time) {
                                ps.setTime(i + 1, (Time) param1, (Calendar) param2);
                            } else if (param1 instanceof Timestamp) {
                                ps.setTimestamp(i + 1, (Timestamp) param1, (Calendar) param2);
                            } else {
                                ps.setDate(i + 1, (Date) param1, (Calendar) param2);
                            }
                        } else if (param2 instanceof Number) {
                            ps.setObject(i + 1, param1, ((Number) param2).intValue());
                        } else {
                            throw OraDriver.errors.createException("Unable to deduce param type");
                        }
                    } else if (param1 instanceof Reader) {
                        // The stored length tells the driver how many characters to read from the
                        // Reader.
                        ps.setCharacterStream(i + 1, (Reader) param1, ((Number) param2).intValue());
                    } else {
                        if (param2 instanceof Number) {
                            ps.setObject(i + 1, param1, ((Number) param2).intValue());
                        }
                    }
                } else if (numParams == 3) {
                    // Three-element examples: {null, type, "NAME"} becomes setNull with a type
                    // name; {stream, 100, 1} becomes setBinaryStream for 100 bytes; {value, type,
                    // 2} becomes setObject with scale 2.
                    Object param3 = params[2];

                    if (param1 == null) {
                        ps.setNull(i + 1, ((Number) param2).intValue(),
                                        (String) param3);
                    } else if (param1 instanceof InputStream) {
                        int streamLength = ((Number) param2).intValue();

                        // The kind tag selects the stream method: 1 for binary and 2 for ASCII, as
                        // stored by setBinaryStream and setAsciiStream, and 0 for the Unicode
                        // setter.
                        switch (((Number) param3).intValue()) {
                        case 0:
                            ps.setUnicodeStream(i + 1, (InputStream) param1,
                                            streamLength);

                            break;

                        case 1:
                            ps.setBinaryStream(i + 1, (InputStream) param1,
                                            streamLength);

                            break;

                        case 2:
                            ps.setAsciiStream(i + 1, (InputStream) param1,
                                            streamLength);

                            break;

                        default:
                            throw OraDriver.errors.createException("Unable to deduce parameter type");
                        }
                    } else if ((param2 instanceof Number)
                                    && (param3 instanceof Number)) {
                        ps.setObject(i + 1, param1, ((Number) param2).intValue(),
                                        ((Number) param3).intValue());
                    } else {
                        throw OraDriver.errors.createException("Unable to deduce param type");
                    }
                }
            } else {
                // Any value that is not an Object[] is bound as it is.
                ps.setObject(i + 1, pParam);
            }
        }
    }

    /**
     * Resolves a cell of any row without looking at pendingColumns. A non-null slot in the row's
     * values array wins. An UPDATED row's null slot means unchanged and falls back to the
     * committed value or the server row. Rows without local values read committedRows and then the
     * result set, with null beyond the fetched range.
     */
    private Object getValueAt(int rowIndex, int columnIndex)
                    throws SQLException {
        Object o = null;

        // Rows with a values array are the locally updated, inserted or deleted ones; untouched
        // rows go to the else branch.
        if (this.rows[rowIndex][1] != null) {
            if ((((Object[]) this.rows[rowIndex][1])[columnIndex] == null)
                            && (this.rows[rowIndex][0] == UPDATED_STATUS)) {
                int serverRow = toResultSetRow(rowIndex);

                // The committed slot is used when the server row has a non-original committed
                // entry and either that slot is set or the entry is not a partial UPDATED one.
                if ((this.committedRows[serverRow][0] != ORIGINAL_STATUS)
                                && ((((Object[]) this.committedRows[serverRow][1])[columnIndex] != null)
                                || (this.committedRows[serverRow][0] != UPDATED_STATUS))) {
                    o = ((Object[]) this.committedRows[serverRow][1])[columnIndex];
                } else if (serverRow < this.fetchedRowCount) {
                    this.resultSet.absolute(serverRow + 1);
                    o = this.resultSet.getObject(columnIndex + 1);
                } else {
                    o = null;
                }
            } else {
                o = ((Object[]) this.rows[rowIndex][1])[columnIndex];
            }
        } else {
            // Only untouched local rows reach here, so the mapped committed entry or the server
            // row holds their value.
            int serverRow = toResultSetRow(rowIndex);

            // A committed array present means acceptChanges wrote this row before; its null slots
            // fall through to the server row only for UPDATED entries.
            if (this.committedRows[serverRow][1] != null) {
                if ((((Object[]) this.committedRows[serverRow][1])[columnIndex] == null)
                                && (this.committedRows[serverRow][0] == UPDATED_STATUS)) {
                    if (serverRow < this.fetchedRowCount) {
                        this.resultSet.absolute(serverRow + 1);
                        o = this.resultSet.getObject(columnIndex + 1);
                    } else {
                        o = null;
                    }
                } else {
                    o = ((Object[]) this.committedRows[serverRow][1])[columnIndex];
                }
            } else if ((serverRow = toResultSetRow(rowIndex)) < this.fetchedRowCount) {
                this.resultSet.absolute(serverRow + 1);
                o = this.resultSet.getObject(columnIndex + 1);
            } else {
                o = null;
            }
        }

        return o;
    }

    // Maps a row index to its position in the committed rows, skipping deleted entries.
    private int toResultSetRow(int rowIndex) {
        int num = 0;
        int i;

        // Indexes greater than insertedRowCount are returned unchanged. An index equal to it is
        // computed below and lands on the slot acceptChanges appends next.
        if (this.insertedRowCount < rowIndex) {
            return rowIndex;
        }

        // The position is the index plus the number of deleted entries before it, then advanced
        // past any deleted run that starts at it. Example: with committed statuses D, O, O, index
        // 0 skips the deleted entry and maps to 1, and index 1 has one deleted entry before it and
        // maps to 2.
        if (this.compacted) {
            for (i = 0; i < rowIndex; i++) {
                if (this.committedRows[i][0] == DELETED_STATUS) {
                    num++;
                }
            }

            // The cache is updated here as well, but in compacted mode every call recomputes
            // regardless of it.
            this.cachedIndex = rowIndex;

            // The bound on committedRows.length stops the skip at the end of the array, so an
            // index past every live entry maps beyond it.
            for (i = rowIndex;
                            i < this.committedRows.length && 
                            this.committedRows[i][0] == DELETED_STATUS;
                            i++)
                ;

            this.cachedPosition = i + num;

            return this.cachedPosition;
        }

        // Without compaction, the same computation runs only when the index differs from the
        // cached one.
        if (this.cachedIndex != rowIndex) {
            for (i = 0; i < rowIndex; i++) {
                if (this.committedRows[i][0] == DELETED_STATUS) {
                    num++;
                }
            }

            this.cachedIndex = rowIndex;

            for (i = rowIndex;
                            i < this.committedRows.length && 
                            this.committedRows[i][0] == DELETED_STATUS;
                            i++)
                ;

            this.cachedPosition = i + num;

            return this.cachedPosition;
        } else if (this.cachedIndex == rowIndex) {
            // A repeated index returns the position computed the last time.
            return this.cachedPosition;
        }

        return rowIndex;
    }

    /**
     * Resets all cache state for a newly loaded result: every entry is ORIGINAL in both rows and
     * committedRows, counters equal the row count, pending edits are cleared, and column names
     * come from rs. The count comes from the row cache when present, else from row data, else 0.
     */
    private void initFromResultSet(OraResultSet rs) throws SQLException {
        int nc = rs.metaData.getColumnCount();

        // The row cache takes precedence over rowData when both exist.
        if (rs.rowCache != null) {
            this.rowCount = rs.rowCache.size();
        } else if (rs.rowData != null) {
            this.rowCount = rs.rowData.size();
        } else {
            this.rowCount = 0;
        }

        this.originalRowCount = this.rowCount;
        this.visibleRowCount = this.rowCount;
        // fetchedRowCount is counted separately, by walking this.resultSet, and bounds every later
        // read from the result set.
        this.fetchedRowCount = 0;
        this.insertedRowCount = this.rowCount;
        this.rows = new Object[this.rowCount][2];
        this.committedRows = new Object[this.rowCount][2];
        this.pendingColumns = new Object[rs.getMetaData()
                        .getColumnCount()][2];

        // The loop is bounded by insertBuffer.length, so callers must size insertBuffer to the
        // column count before calling.
        for (int i = 0; i < this.insertBuffer.length; i++) {
            this.pendingColumns[i][0] = UNMODIFIED_MARK;
            this.pendingColumns[i][1] = null;
        }

        if (this.rowCount != 0) {
            for (int j = 0; j < this.rowCount; j++) {
                this.rows[j][0] = ORIGINAL_STATUS;
                this.committedRows[j][0] = ORIGINAL_STATUS;
            }
        }

        // Walks this.resultSet rather than rs. In populate the two differ, and the count reflects
        // the copy the getters read.
        this.resultSet.beforeFirst();

        while (this.resultSet.next()) {
            this.fetchedRowCount++;
        }

        // Column names are read from rs, 1-based in the metadata and 0-based in the array.
        this.columnNames = new String[nc];

        for (int i = 0; i < nc; i++) {
            this.columnNames[i] = rs.metaData.getColumnName(i + 1);
        }

        // Leaves the cursor before the first row and fires CURSOR_MOVED.
        beforeFirst();
    }

    /**
     * True when the current row's own values array supplies this column. For an updated row, a
     * null slot means unchanged. For an inserted row, a null slot is a column never set and still
     * counts, so getters return null rather than reaching into committed or server data.
     */
    private boolean hasRowValue(int position) {
        Object[] rowData;

        try {
            // The position checks throw only when no result is loaded. That case is ignored here,
            // and the array access below decides.
            if (isAfterLast() || isBeforeFirst() ||
				(this.rowCount <= 0)) {
                return false;
            }
        } catch (SQLException e) {
        	// ignore
        }

        // An untouched row has no values array, so every column comes from elsewhere.
        if ((rowData = (Object[]) this.rows[this.cursorRow][1]) == null) {
            return false;
        }

        // position is 0-based here, while the callers pass columnIndex - 1.
        if ((rowData[position] == null) &&
            (this.rows[this.cursorRow][0] != INSERTED_STATUS)) {
            return false;
        }

        return true;
    }

    /**
     * Same test as hasRowValue, against the committed entry of the mapped server row: INSERTED
     * entries count null slots as values, while other entries count only non-null ones.
     */
    private boolean hasCommittedValue(int position) {
        Object[] rowData;

        try {
            if (isAfterLast() || isBeforeFirst() ||
                            (this.rowCount <= 0)) {
                return false;
            }
        } catch (SQLException e) {
			// ignore
		}

        // The mapping is recomputed or taken from the cache on each call, so it follows deletions
        // made by acceptChanges.
        int rsRown = toResultSetRow(this.cursorRow);

        if ((rowData = (Object[]) this.committedRows[rsRown][1]) == null) {
            return false;
        }

        // An UPDATED committed entry holds only the columns written, so its null slots defer to
        // the server row.
        if ((rowData[position] == null) &&
            (this.committedRows[rsRown][0] != INSERTED_STATUS)) {
            return false;
        }

        return true;
    }

    /**
     * Used by checkCurrentRow. Unlike rowInserted, it returns false outside the entry range
     * instead of indexing rows.
     */
    private boolean onInsertedRow() throws SQLException {
        if (isAfterLast() || (this.cursorRow < 0) || (this.rowCount <= 0)) {
            return false;
        }

        if (this.rows[this.cursorRow][0] == INSERTED_STATUS) {
            return true;
        }

        return false;
    }

    /**
     * Range-checked counterpart of rowDeleted, used by checkCurrentRow.
     */
    private boolean onDeletedRow() throws SQLException {
        if (isAfterLast() || (this.rowCount <= 0) || (this.cursorRow < 0)) {
            return false;
        }

        if (this.rows[this.cursorRow][0] == DELETED_STATUS) {
            return true;
        }

        return false;
    }

    /**
     * Counts deleted entries only when showDeleted is set. relative uses it as its bound in that
     * mode.
     */
    public int size() {
        if (getShowDeleted()) {
            return this.rowCount;
        } else {
            return this.visibleRowCount;
        }
    }

    /**
     * pos is 1-based. The Vector grows with null gaps when a later position is set first, so
     * setting 3 on an empty list leaves positions 1 and 2 null. pos 0 fails with the Vector's
     * ArrayIndexOutOfBoundsException.
     */
    private void setParameter(int pos, Object param) {
        // setSize pads with nulls and never shrinks the list here, because it runs only when pos
        // is larger than the current size.
        if (pos > this.parameters.size()) {
            this.parameters.setSize(pos);
        }

        this.parameters.setElementAt(param, pos - 1);
    }

    public int getColumnCount() {
        return this.columnCount;
    }

    /**
     * Throws unless the cursor is on the insert row or on an entry. The inserted and deleted
     * checks cover a cursor that isBeforeFirst reports as before-first while it sits on a leading
     * deleted entry, e.g. statuses D, O with the cursor at 0.
     */
    private void checkCurrentRow() throws SQLException {
        if (!this.onInsertRow &&
			(isAfterLast() || isBeforeFirst() || (this.rowCount <= 0)) &&
			!onInsertedRow() &&
			!onDeletedRow()) {
            throw OraDriver.errors.createException("[CachedRowSet]No current row");
        }
    }

    /**
     * Notifies listeners on a copy of the list, so a listener may add or remove listeners while it
     * runs. An exception from one listener is printed to the DriverManager log writer, if one is
     * set, and the rest are still called. An unknown type notifies nobody.
     */
    private void fireRowSetEvent(int type) {
        if ((this.rowSetListeners != null)
						&& (this.rowSetListeners.size() > 0)) {

            RowSetEvent event = new RowSetEvent(this);
            // The copy is taken once per event, so listeners added during this dispatch are first
            // called on the next event.
            Vector listeners = (Vector)this.rowSetListeners.clone();
            int numListeners = listeners.size();

            for (int i = 0; i < numListeners; i++) {
                RowSetListener listener = (RowSetListener) listeners
                                .elementAt(i);

                // Each listener is called inside its own try, so one failure cannot skip the
                // listeners after it.
                try {
                    switch (type) {
                    case EVENT_CURSOR_MOVED:
                        listener.cursorMoved(event);

                        break;

                    case EVENT_ROW_CHANGED:
                        listener.rowChanged(event);

                        break;

                    case EVENT_ROWSET_CHANGED:
                        listener.rowSetChanged(event);

                        break;
                    }
                } catch (Exception e) {
					// Without a log writer, listener exceptions are dropped silently.
					PrintWriter pw;

					if ((pw = DriverManager.getLogWriter()) != null) {
						e.printStackTrace(pw);
					}
				}
			}
		}
	}

    /**
     * Resolves the cell in the usual order and casts each level's value straight to URL. Any cast
     * failure becomes an SQLException.
     */
    public URL getURL(int columnIndex) throws SQLException {
        checkResultSet();
        checkCurrentRow();

        URL o = null;

        int serverRow = toResultSetRow(this.cursorRow);
        boolean isColumnUpdate = false;

        if (this.hasPendingUpdate && this.pendingColumns[columnIndex - 1][0].equals(MODIFIED_MARK)) {
            if (this.pendingColumns[columnIndex - 1][1] == this.NULL_MARKER) {
                o = null;
            } else {
                o = (URL) this.pendingColumns[columnIndex - 1][1];
            }

            isColumnUpdate = true;
        }

        try {
            if (!isColumnUpdate) {
                if (hasRowValue(columnIndex - 1)) {
                    o = (URL) ((Object[]) this.rows[this.cursorRow][1])[columnIndex - 1];
                } else if (hasCommittedValue(columnIndex - 1)) {
                    o = (URL) ((Object[]) this.committedRows[serverRow][1])[columnIndex - 1];
                } else if (serverRow < this.fetchedRowCount) {
                    this.resultSet.absolute(serverRow + 1);
                    o = this.resultSet.getURL(columnIndex);
                } else {
                    o = null;
                }
            }

            this.wasNull = (o == null);

            return o;
        } catch (ClassCastException e) {
            throw OraDriver.errors.createException(
                            "[CachedRowSet] Can not convert Object to java.net.URL!");
        }
    }

    public URL getURL(String colName) throws SQLException {
        return getURL(findColumn(colName));
    }

    /**
     * Array, Blob, Clob and Ref values are stored as the given objects. acceptChanges later binds
     * them with setObject.
     */
    public void updateArray(int columnIndex, Array x) throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateArray(String columnName, Array x) throws SQLException {
        updateObject(columnName, x);
    }

    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateBlob(String columnName, Blob x) throws SQLException {
        updateObject(columnName, x);
    }

    public void updateClob(int columnIndex, Clob x) throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateClob(String columnName, Clob x) throws SQLException {
        updateObject(columnName, x);
    }

    public void updateRef(int columnIndex, Ref x) throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateRef(String columnName, Ref x) throws SQLException {
        updateObject(columnName, x);
    }
}
