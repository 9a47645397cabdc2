/*
 * Holds a query result in memory as a scrollable, editable JDBC RowSet and later writes the edits
 * back to one table. Data comes in through execute, which runs command on a connection from
 * getConnection, or through populate, which copies the cached rows of a scrollable result set of
 * this driver; loadRows then marks every row UNMODIFIED over the data kept in memoryResultSet.
 * Each entry of rows holds a status marker and a change array, and the column getters look first
 * in updateBuffer, then in rows, then in originalRows, then in memoryResultSet, with NULL_VALUE
 * for an explicit SQL NULL and null for an unchanged column. updateRow, insertRow and deleteRow
 * change only the in-memory arrays, and acceptChanges turns UPDATED, DELETED and INSERTED rows
 * into SQL statements that are committed as one transaction. Cursor moves skip rows marked DELETED
 * unless showDeleted is set, and a custom writeObject/readObject pair carries the data across
 * serialization.
 */
package com.inet.ora;

import com.inet.pool.PoolPreparedStatement;
import com.inet.pool.PoolResultSet;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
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
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.sql.RowSet;
import javax.sql.RowSetListener;

/**
 * The CachedRowSet-class provides a disconnected JDBC ResultSet.
 */
public class CachedRowSet implements RowSet, RowSetParameters, Serializable, Cloneable {

    /**
     * Statement parameters by position: element i holds parameter i+1, either a plain value or an
     * Object[] that setParameters decodes (a value with a Calendar, an SQL type, a scale, a stream
     * length or a stream kind). setParameter grows it on demand.
     */
    private transient Vector params = new Vector();

    /**
     * Parameters of the last parameterized execute. execute assigns the params Vector itself here,
     * so both fields then name one Vector; writeObject writes it out.
     */
    private Vector executeParams = new Vector();

    /**
     * Isolation level asked for by setTransactionIsolation; -1 means none was set, so
     * getConnection leaves the connection's level alone and getTransactionIsolation reports
     * READ_COMMITTED.
     */
    transient int transactionIsolation = -1;

    /**
     * Passed with password by getConnection: to the data source only when non-empty, and to
     * DriverManager as it is.
     */
    private transient String username;

    /**
     * SQL text run by execute. setCommand also closes the open statement and clears the
     * parameters; populate fills it from the source's cursor name in lower case.
     */
    private String command;

    private transient String password;

    /**
     * Connection URL for DriverManager. setUrl clears dataSourceName and setDataSourceName clears
     * this, so after either setter only one of them is set.
     */
    private String url;

    /**
     * JNDI name that getConnection looks up before it tries url.
     */
    private String dataSourceName;

    /**
     *  type of the ResultSet, by default ResultSet.TYPE_SCROLL_INSENSITIVE
     */
    private transient int type = TYPE_SCROLL_INSENSITIVE;

    /**
     * Type map kept for connections opened later; setTypeMap also passes it to a connection
     * already held.
     */
    private transient java.util.Map typeMap;

    /**
     * concurrency of the ResultSet, by default ResultSet.CONCUR_UPDATABLE
     */
    private transient int concurrency = CONCUR_UPDATABLE;

    /**
     * When true updateObject refuses edits. setReadOnly passes it to a held connection and
     * getConnection to new ones; acceptChanges resets it to false before writing.
     */
    private transient boolean readOnly = false;

    /**
     * -1 means unset and is reported as 0 by getQueryTimeout while no statement exists.
     */
    private transient int queryTimeout = -1;

    /**
     * execute passes it to Statement.setMaxRows only when it is zero or more; -1 leaves the
     * statement default.
     */
    private transient int maxRows = -1;

    /**
     * -1 means unset; getMaxFieldSize reports 0 then, or the statement's value once one exists.
     */
    private transient int maxFieldSize = -1;

    /**
     * Last result of mapToOriginalRow, for the row number held in cachedRow; read from the cache
     * only while hadDeletions is false.
     */
    private transient int cachedRowIndex = 0;

    /**
     * Row number whose mapping cachedRowIndex holds. Starting at 0 with index 0 maps row 0 to
     * original row 0 without a scan.
     */
    private transient int cachedRow = 0;

    /**
     * Passed to Statement.setEscapeProcessing by execute.
     */
    private transient boolean escapeProcessing = true;

    /**
     * Index into rows of the current row: -1 before the first row, rowCount after the last. getRow
     * reports it plus one, so deleted rows before the cursor are counted too.
     */
    private transient int cursorRow = -1;

    /**
     * Number of entries in rows, deleted and inserted ones included; -1 until the first load, and
     * checkResultSet treats any negative value as no data.
     */
    private int rowCount = -1;

    /**
     * Number of entries in use in originalRows; starts as the loaded row count and grows by one
     * for each row that acceptChanges inserts.
     */
    private int cachedRowCount = 0;

    /**
     * Row count that restoreOriginal goes back to; loadRows sets it and each acceptChanges resets
     * it to the committed count.
     */
    private int initialRowCount = 0;

    /**
     * Rows not marked DELETED; size() and absolute() use it while deleted rows are hidden.
     */
    private int visibleRowCount = 0;

    /**
     * Number of rows the in-memory result set yields, counted in loadRows. Getters read the result
     * set only for mapped rows below it; rows at or past it have no data there and read as null.
     */
    private int resultRowCount = 0;

    /**
     * Number of columns; it sizes insertRowValues, updateBuffer and every change array.
     */
    private int columnCount = 0;

    /**
     * True between moveToInsertRow and the next cursor move: updates then go to insertRowValues,
     * and insertRow is allowed.
     */
    private transient boolean onInsertRow = false;

    /**
     * When true the cursor also stops on rows marked DELETED and size() counts them.
     */
    private transient boolean showDeleted = false;

    /**
     * Whether the last getter read SQL NULL; the getters set it on each call.
     */
    private transient boolean wasNull = false;

    /**
     * True when the last acceptChanges removed rows in the database; mapToOriginalRow then rescans
     * on every call instead of answering from its cache.
     */
    private boolean hadDeletions = false;

    /**
     * True while an updateBuffer flag is set. Getters consult updateBuffer only then, and next,
     * previous, first, last, relative and absolute clear the buffer together with this flag.
     */
    private boolean hasPendingUpdates = false;

    /**
     * Holds the fetched data; rows and originalRows only record changes over it. Null before
     * loading and after close, which makes checkResultSet fail and isClosed return true.
     */
    private transient Ora2MemoryResultSet memoryResultSet;

    /**
     * Statement of the last execute; the next execute, setCommand or close closes it.
     */
    private transient Statement statement;

    /**
     * Connection from execute(Connection), acceptChanges(Connection) or getConnection; close
     * closes it.
     */
    private transient Connection connection;

    /**
     * Created by the first addRowSetListener.
     */
    private transient Vector listeners;

    /**
     * One entry per row: [0] is UNMODIFIED, UPDATED, INSERTED or DELETED, [1] a change array of
     * columnCount values or null. In a change array null means the column is unchanged and
     * NULL_VALUE means SQL NULL; in an INSERTED row a null entry reads as null.
     */
    private Object[][] rows = new Object[0][];

    /**
     * Per-row status and values as acceptChanges last wrote them, indexed through
     * mapToOriginalRow. An UPDATED entry holds the written columns, an INSERTED entry the inserted
     * values, and DELETED marks a row removed from the database.
     */
    private Object[][] originalRows = new Object[0][];

    /**
     * One [flag, value] pair per column for edits of the current row that updateRow has not taken
     * yet; the flag is UPDATED_VALUE or NOT_UPDATED_VALUE.
     */
    private transient Object[][] updateBuffer = new Object[0][];

    /**
     * Values set on the insert row; insertRow copies them into a new row and then clears them.
     */
    private transient Object[] insertRowValues;

    /**
     * Column names from the metadata; findColumn matches them without regard to case and
     * acceptChanges puts them into its SQL.
     */
    private String[] columnNames;

    /**
     * Table that acceptChanges writes to; while it is null acceptChanges writes nothing and only
     * logs a note through DriverManager.
     */
    private String tableName;

    /**
     * Third element of a setBinaryStream parameter; setParameters maps 1 to setBinaryStream.
     */
    private static final Integer BINARY_STREAM = new Integer(1);

    /**
     * Third element of a setAsciiStream parameter; setParameters maps 2 to setAsciiStream.
     */
    private static final Integer ASCII_STREAM = new Integer(2);

    /**
     * Flag in updateBuffer[i][0] for a column with a pending edit; the code compares it both by ==
     * and by equals.
     */
    private static final Boolean UPDATED_VALUE = new Boolean(true);

    /**
     * Flag for a column without a pending edit; loadRows, readObject and the cursor moves write it
     * into every slot.
     */
    private static final Boolean NOT_UPDATED_VALUE = new Boolean(false);

    /**
     * Row status markers, compared by identity. They are plain objects of the running JVM, so
     * writeObject and createCopy carry UPDATED, INSERTED and DELETED as the codes 3, 2 and 1 and
     * leave UNMODIFIED rows out.
     */
    private static final Object UNMODIFIED = new Object();

    private static final Object UPDATED = new Object();

    private static final Object INSERTED = new Object();

    private static final Object DELETED = new Object();

    /**
     * Marker for an explicit SQL NULL in updateBuffer, insertRowValues and the change arrays, kept
     * apart from null, which means no change. Getters turn it back into null.
     */
    private Object NULL_VALUE;

    /**
     * default Constructor.
     */
    public CachedRowSet() {
        // The rowset itself serves as the marker. When the rowset is serialized, the markers
        // inside its change arrays are written as references back to it, so readObject, which sets
        // this field the same way, gets them back as the new instance.
        NULL_VALUE = this;
        type = TYPE_SCROLL_INSENSITIVE;
    }

    /**
     * Guards the operations that need loaded data: fails when nothing was loaded or the rowset was
     * closed (memoryResultSet null), and while rowCount is still negative.
     */
    private void checkResultSet() throws SQLException {
        if (memoryResultSet == null) {
            throw OraDriver.factory.createSQLException("[CachedRowSet] No ResultSet available.");
        }
        if (rowCount < 0) {
            throw OraDriver.factory.createSQLException("[CachedRowSet] The RowSet has no data.");
        }
    }

    /**
     * Used by getStatement; populate creates no statement, so a rowset filled by populate fails
     * here.
     */
    private void checkStatement() throws SQLException {
        if (statement == null) {
            throw OraDriver.factory
                .createSQLException("[CachedRowSet] Missing call to execute() or populate().");
        }
    }

    public boolean wasNull() throws SQLException {
        return wasNull;
    }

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
        // Primitive values are boxed and go through updateObject(int, Object), so the same checks
        // and the null handling apply to every typed update.
        updateObject(columnIndex, new Short(x));
    }

    public void updateShort(String columnName, short x) throws SQLException {
        updateObject(columnName, new Short(x));
    }

    /**
     * Moves the pending edits of the current row from updateBuffer into its change array and fires
     * rowChanged; with no flagged column it changes nothing and fires nothing.
     */
    public void updateRow() throws SQLException {
        checkResultSet();
        if (rowCount <= 0 && !onInsertRow && !rowInserted()
            && !rowDeleted()) {
            throw OraDriver.factory
                .createSQLException("[CachedRowSet] The CachedRowSet has no data.");
        }

        // updateRow() is not allowed on the insert row
        if (onInsertRow) {
            throw OraDriver.factory
                .createSQLException("[CachedRowSet] updateRow() called while on insert row.");
        }
        boolean columnUpdated = false;
        // The loop bound is the column count, since insertRowValues is created with columnCount
        // entries.
        for (int i = 0; i < insertRowValues.length; i++) {
            if (updateBuffer[i][0] == UPDATED_VALUE) {
                columnUpdated = true;
            }
        }

        if (columnUpdated) {
            // An UNMODIFIED row has no change array yet; it gets one whose null entries mean
            // unchanged columns.
            if (rows[cursorRow][0] == UNMODIFIED) {
                rows[cursorRow][1] = new Object[columnCount];
            }
            // An INSERTED row keeps its status so acceptChanges still writes it with INSERT; any
            // other status becomes UPDATED.
            if (rows[cursorRow][0] != INSERTED) {
                rows[cursorRow][0] = UPDATED;
            }
            for (int i = 0; i < insertRowValues.length; i++) {
                // Only flagged columns are copied, so earlier changes in other columns stay.
                // Example: after one updateRow set column 1, a second updateRow that sets column 3
                // leaves column 1's value in place.
                if (updateBuffer[i][0] == UPDATED_VALUE) {
                    ((Object[])rows[cursorRow][1])[i] = updateBuffer[i][1];
                }
            }
            // finally reset the updateFlags
            for (int i = 0; i < insertRowValues.length; i++) {
                updateBuffer[i][0] = NOT_UPDATED_VALUE;
                updateBuffer[i][1] = null;
            }
            hasPendingUpdates = false;
            // fire row changed event
            notifyListeners(2);
        }
    }

    /**
     * Records a new value for the current row or for the insert row. Nothing reaches the change
     * arrays until updateRow or insertRow, and a cursor move before updateRow discards a buffered
     * edit.
     */
    public void updateObject(int columnIndex, Object value) throws SQLException {
        checkResultSet();
        checkCurrentRow();
        // if the RoSet is empty and the cursor is not on insertRow()
        // a exception should be thrown
        if (rowCount <= 0 && !onInsertRow && !rowInserted()
            && !rowDeleted()) {
            throw OraDriver.factory
                .createSQLException("[CachedRowSet] The CachedRowSet has no data.");
        }
        // throw exception if not updateable
        if (isReadOnly()) {
            throw OraDriver.factory
                .createSQLException("[CachedRowSet] CachedRowSet is not updateable!");
        }
        try {
            // modify value to NULL_VALUE, if null
            if (value == null) {
                // Null is stored as NULL_VALUE because a null entry in updateBuffer and the change
                // arrays means the column was not changed.
                value = NULL_VALUE;
            }
            if (onInsertRow) { // the cursor is on insert row
                // On the insert row the value goes straight into insertRowValues and
                // hasPendingUpdates stays as it was.
                insertRowValues[columnIndex - 1] = value;
            } else { // the cursor is not on insertrow
                // the curent row has been updated
                hasPendingUpdates = true;
                // set updateFlag
                updateBuffer[columnIndex - 1][0] = UPDATED_VALUE;
                updateBuffer[columnIndex - 1][1] = value;
            }
        }// invalid column number
        catch (ArrayIndexOutOfBoundsException e) {
            // A column index outside 1..columnCount fails on the array access and is reported with
            // SQLState S1002; index 0, for example, reaches element -1.
            throw OraDriver.factory.createSQLException("[CachedRowSet] Invalid column number ("
                + columnIndex + "). A number between 1 and " + columnCount + " is valid.",
                "S1002");
        }
    }

    public void updateObject(String columnName, Object x, int scaleOrLength)
        throws SQLException {
        updateObject(findColumn(columnName), x, scaleOrLength);
    }

    public void updateObject(String columnName, Object x) throws SQLException {
        updateObject(findColumn(columnName), x);
    }

    /**
     * With a BigDecimal the scale argument rescales it through BigDecimal.setScale without
     * rounding: 1.2 with scale 3 becomes 1.200, while 1.25 with scale 1 throws
     * ArithmeticException. Other values ignore the argument. This overload has no catch for bad
     * column indexes, so one surfaces as ArrayIndexOutOfBoundsException.
     */
    public void updateObject(int columnIndex, Object x, int scaleOrLength)
        throws SQLException {
        checkResultSet();
        checkCurrentRow();
        // if the RowSet is empty and the cursor is not on insertRow()
        // a exception should be thrown
        if (rowCount <= 0 && !onInsertRow && !rowInserted()
            && !rowDeleted()) {
            throw OraDriver.factory
                .createSQLException("[CachedRowSet] The CachedRowSet has no data.");
        }
        // throw exception if not updateable
        if (isReadOnly()) {
            throw OraDriver.factory
                .createSQLException("[CachedRowSet] CachedRowSet is not updateable.");
        }
        if (onInsertRow) { // the cursor is on insert row
            if (x instanceof java.math.BigDecimal)
                insertRowValues[columnIndex - 1] = ((java.math.BigDecimal)x)
                    .setScale(scaleOrLength);
            else {
                // modify value to NULL_VALUE, if null
                if (x == null) {
                    x = NULL_VALUE;
                }
                insertRowValues[columnIndex - 1] = x;
            }
        } else {
            // the curent row has been updated
            hasPendingUpdates = true;
            if (x instanceof java.math.BigDecimal) {
                updateBuffer[columnIndex - 1][0] = UPDATED_VALUE;
                updateBuffer[columnIndex - 1][1] = ((java.math.BigDecimal)x)
                    .setScale(scaleOrLength);
            } else {
                // modify value to NULL_VALUE, if null
                if (x == null) {
                    x = NULL_VALUE;
                }
                updateBuffer[columnIndex - 1][0] = UPDATED_VALUE;
                updateBuffer[columnIndex - 1][1] = x;
            }
        }
    }

    /**
     * Same as updateObject with null, which stores the NULL_VALUE marker.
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
        updateObject(columnIndex, new Integer(x));
    }

    public void updateInt(String columnName, int x) throws SQLException {
        updateObject(columnName, new Integer(x));
    }

    public void updateFloat(String columnName, float x) throws SQLException {
        updateObject(columnName, new Float(x));
    }

    public void updateFloat(int columnIndex, float x) throws SQLException {
        updateObject(columnIndex, new Float(x));
    }

    public void updateDouble(String columnName, double x) throws SQLException {
        updateObject(columnName, new Double(x));
    }

    public void updateDouble(int columnIndex, double x) throws SQLException {
        updateObject(columnIndex, new Double(x));
    }

    public void updateDate(String columnName, java.sql.Date x) throws SQLException {
        updateObject(columnName, x);
    }

    public void updateDate(int columnIndex, java.sql.Date x) throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateCharacterStream(String columnName, java.io.Reader reader,
        int length) throws SQLException {
        updateCharacterStream(findColumn(columnName), reader, length);
    }

    /**
     * Reads exactly length characters and stores them as one String. Reader.read may return fewer
     * characters than asked, so the loop continues from pos: with length 10 and reads of 4 and 6,
     * pos goes 0, 4, 10. Length 0 stores an empty string, and a negative length fails on the array
     * allocation.
     */
    public void updateCharacterStream(int columnIndex, Reader reader, int length)
        throws SQLException {
        char[] b = new char[length];
        int bytes_read = 0; // bytes read count
        int pos = 0;
        int remaining = length;
        try {
            // read until all data has been read
            while (remaining > 0) {
                // An end of stream before length characters fails with the position reached and
                // the length required.
                if ((bytes_read = reader.read(b, pos, remaining)) == -1) { throw OraDriver.factory
                    .createSQLException("[CachedRowSet] Unexpected end of stream at position "
                        + pos + ", required length " + length); }
                pos += bytes_read;
                remaining = remaining - bytes_read;
            }
            updateObject(columnIndex, new String(b));
        } catch (java.io.IOException e) {
            // Only IOException lands here; the end-of-stream SQLException above is not an
            // IOException and passes out unchanged.
            throw OraDriver.factory.createSQLException("[CachedRowSet] Failed to read characterStream.");
        }
    }

    public void updateBytes(String columnName, byte[] x) throws SQLException {
        updateObject(columnName, x);
    }

    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateByte(String columnName, byte x) throws SQLException {
        // The byte is widened as unsigned: -1 is stored as Integer 255, and getByte narrows it
        // back, since 255 as a byte is -1.
        updateObject(columnName, new Integer(x & 0xff));
    }

    public void updateByte(int columnIndex, byte x) throws SQLException {
        updateObject(columnIndex, new Integer(x & 0xff));
    }

    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        updateObject(columnIndex, x ? Boolean.TRUE : Boolean.FALSE);
    }

    public void updateBoolean(String columnName, boolean x) throws SQLException {
        updateObject(columnName, x ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * Same exact-length read loop as updateCharacterStream, but the bytes are stored as one
     * byte[]; updateAsciiStream stores its bytes the same way.
     */
    public void updateBinaryStream(int columnIndex, InputStream x, int length)
        throws SQLException {
        byte[] b = new byte[length];
        int bytes_read = 0; // bytes read count
        int pos = 0;
        int remaining = length;
        try {
            // read until all data has been read
            while (remaining > 0) {
                if ((bytes_read = x.read(b, pos, remaining)) == -1) { throw OraDriver.factory
                    .createSQLException("[CachedRowSet] Unexpected end of stream at position "
                        + pos + ", required length " + length); }
                pos += bytes_read;
                remaining = remaining - bytes_read;
            }
        } catch (java.io.IOException e) {
            throw OraDriver.factory.createSQLException("[CachedRowSet] Failed to read binaryStream.");
        }
        updateObject(columnIndex, b);
    }

    public void updateBinaryStream(String columnName, InputStream x, int length)
        throws SQLException {
        updateBinaryStream(findColumn(columnName), x, length);
    }

    public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException {
        updateObject(columnName, x);
    }

    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateAsciiStream(int columnIndex, InputStream x, int length)
        throws SQLException {
        byte[] b = new byte[length];
        int bytes_read = 0; // bytes read count
        int pos = 0;
        int remaining = length;
        try {
            // read until all data has been read
            while (remaining > 0) {
                if ((bytes_read = x.read(b, pos, remaining)) == -1) { throw OraDriver.factory
                    .createSQLException("[CachedRowSet] Unexpected end of stream at position "
                        + pos + ", required length " + length); }
                pos += bytes_read;
                remaining = remaining - bytes_read;
            }
        } catch (java.io.IOException e) {
            throw OraDriver.factory.createSQLException("[CachedRowSet] Failed to read asciiStream");
        }
        updateObject(columnIndex, b);
    }

    public void updateAsciiStream(String columnName, InputStream x, int length)
        throws SQLException {
        updateAsciiStream(findColumn(columnName), x, length);
    }

    public void setUsername(String name) {
        username = name;
    }

    /**
     * Choosing a URL drops any data source name. The change applies to the next connection
     * getConnection opens, not to one already held.
     */
    public void setUrl(String url) throws SQLException {
        this.url = url;
        dataSourceName = null;
    }

    /**
     * Kept for later connections and set on a held connection at once.
     */
    public void setTypeMap(java.util.Map map) throws SQLException {
        typeMap = map;
        if (connection != null) {
            connection.setTypeMap(map);
        }
    }

    /**
     * Only stored; getType reports the type of the in-memory result set instead.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Kept for later connections and applied now to a held one.
     */
    public void setTransactionIsolation(int level) throws SQLException {
        transactionIsolation = level;
        if (connection != null) {
            connection.setTransactionIsolation(level);
        }
    }

    /**
     * Each parameter setter stores a value through setParameter; the statement receives it only in
     * execute, through setParameters.
     */
    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        setParameter(parameterIndex, x);
    }

    /**
     * A value with a Calendar is stored as a two-element array, which setParameters passes to
     * setTimestamp together with that Calendar.
     */
    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal)
        throws SQLException {
        setParameter(parameterIndex, new Object[] { x, cal });
    }

    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
        setParameter(parameterIndex, new Object[] { x, cal });
    }

    public void setTime(int parameterIndex, Time x) throws SQLException {
        setParameter(parameterIndex, x);
    }

    public void setString(int parameterIndex, String x) throws SQLException {
        setParameter(parameterIndex, x);
    }

    public void setShort(int parameterIndex, short x) throws SQLException {
        setParameter(parameterIndex, new Short(x));
    }

    public void setRef(int parameterIndex, Ref x) throws SQLException {
        setParameter(parameterIndex, x);
    }

    /**
     * Besides blocking updateObject, the flag goes to a held connection now, and getConnection
     * applies it to any connection it opens.
     */
    public void setReadOnly(boolean readOnly) throws SQLException {
        this.readOnly = readOnly;
        if (connection != null) {
            connection.setReadOnly(readOnly);
        }
    }

    /**
     * Only stored; execute does not pass it to the statement, and getQueryTimeout reports it only
     * while no statement exists.
     */
    public void setQueryTimeout(int seconds) throws SQLException {
        queryTimeout = seconds;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setObject(int parameterIndex, Object x) throws SQLException {
        setParameter(parameterIndex, x);
    }

    /**
     * Encoded as {value, type, scale}; setParameters sends three-element arrays whose last two
     * elements are numbers to setObject with type and scale.
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scale)
        throws SQLException {
        setParameter(parameterIndex, new Object[] { x, new Integer(targetSqlType),
                new Integer(scale) });
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType)
        throws SQLException {
        setParameter(parameterIndex, new Object[] { x, new Integer(targetSqlType) });
    }

    /**
     * {null, type} tells setParameters to call setNull with that type.
     */
    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        setParameter(parameterIndex, new Object[] { null, new Integer(sqlType) });
    }

    /**
     * {null, type, typeName} becomes setNull with the type name.
     */
    public void setNull(int paramIndex, int sqlType, String typeName) throws SQLException {
        setParameter(paramIndex, new Object[] { null, new Integer(sqlType), typeName });
    }

    public void setMaxRows(int max) throws SQLException {
        maxRows = max;
    }

    public void setMaxFieldSize(int max) throws SQLException {
        maxFieldSize = max;
    }

    public void setLong(int parameterIndex, long x) throws SQLException {
        setParameter(parameterIndex, new Long(x));
    }

    public void setInt(int parameterIndex, int x) throws SQLException {
        setParameter(parameterIndex, new Integer(x));
    }

    public void setFloat(int parameterIndex, float x) throws SQLException {
        setParameter(parameterIndex, new Float(x));
    }

    /**
     * Passed to the in-memory result set, so it needs loaded data.
     */
    public void setFetchSize(int rows) throws SQLException {
        checkResultSet();
        memoryResultSet.setFetchSize(rows);
    }

    public void setFetchDirection(int direction) throws SQLException {
        checkResultSet();
        memoryResultSet.setFetchDirection(direction);
    }

    public void setEscapeProcessing(boolean enable) throws SQLException {
        escapeProcessing = enable;
    }

    public void setDouble(int parameterIndex, double x) throws SQLException {
        setParameter(parameterIndex, new Double(x));
    }

    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
        setParameter(parameterIndex, new Object[] { x, cal });
    }

    public void setDate(int parameterIndex, Date x) throws SQLException {
        setParameter(parameterIndex, x);
    }

    /**
     * Clears url, so getConnection looks up this JNDI name instead.
     */
    public void setDataSourceName(String name) {
        dataSourceName = name;
        url = null;
    }

    public void setConcurrency(int concurrency) {
        this.concurrency = concurrency;
    }

    /**
     * A new command makes the old statement and parameters useless: the statement is closed and
     * both parameter vectors are emptied, so parameters must be set again after setCommand.
     */
    public void setCommand(String cmd) throws SQLException {
        command = cmd;
        if (statement != null) {
            statement.close();
        }
        statement = null;
        params.removeAllElements();
        executeParams.removeAllElements();
    }

    public void setClob(int parameterIndex, Clob x) throws SQLException {
        setParameter(parameterIndex, x);
    }

    /**
     * Stored as {reader, length}; setParameters recognizes a Reader as first element and calls
     * setCharacterStream.
     */
    public void setCharacterStream(int parameterIndex, Reader reader, int length)
        throws SQLException {
        setParameter(parameterIndex, new Object[] { reader, new Integer(length) });
    }

    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        setParameter(parameterIndex, x);
    }

    public void setByte(int parameterIndex, byte x) throws SQLException {
        setParameter(parameterIndex, new Byte(x));
    }

    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        setParameter(parameterIndex, new Boolean(x));
    }

    public void setBlob(int parameterIndex, Blob x) throws SQLException {
        setParameter(parameterIndex, x);
    }

    /**
     * {stream, length, BINARY_STREAM}; the third element selects setBinaryStream in setParameters.
     */
    public void setBinaryStream(int parameterIndex, InputStream x, int length)
        throws SQLException {
        setParameter(parameterIndex, new Object[] { x, new Integer(length),
                BINARY_STREAM });
    }

    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        setParameter(parameterIndex, x);
    }

    public void setAsciiStream(int parameterIndex, InputStream x, int length)
        throws SQLException {
        setParameter(parameterIndex, new Object[] { x, new Integer(length),
                ASCII_STREAM });
    }

    public void setArray(int parameterIndex, Array x) throws SQLException {
        setParameter(parameterIndex, x);
    }

    /**
     * The status tests read rows at cursorRow directly, so the cursor must be on a row; at index
     * -1 or rowCount the array access fails.
     */
    public boolean rowUpdated() throws SQLException {
        if (rows[cursorRow][0] == UPDATED) {
            return true;
        }
        return false;
    }

    public boolean rowInserted() throws SQLException {
        if (rows[cursorRow][0] == INSERTED) {
            return true;
        }
        return false;
    }

    public boolean rowDeleted() throws SQLException {
        if (rows[cursorRow][0] == DELETED) {
            return true;
        }
        return false;
    }

    public void removeRowSetListener(RowSetListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Moves by a number of visible rows. With deleted rows hidden, the DELETED rows among those
     * stepped over are counted and added, and the cursor then slides past further deleted rows.
     * Example: rows 0..4 with row 2 DELETED, cursor 1, relative(2): 1 + 2 + 1 = 4, the second
     * visible row after row 1. When the move would leave the rows, false is returned and the
     * cursor stays where it was.
     */
    public boolean relative(int rows) throws SQLException {
        checkResultSet();
        onInsertRow = false;
        // Edits not yet taken by updateRow are dropped by the move.
        if (hasPendingUpdates) {
            for (int i = 0; i < insertRowValues.length; i++) {
                updateBuffer[i][0] = NOT_UPDATED_VALUE;
                updateBuffer[i][1] = null;
            }
            hasPendingUpdates = false;
        }
        // relative needs a current row; from before the first or after the last row
        // checkCurrentRow throws.
        checkCurrentRow();
        // If the RowSet is empty and the cursor is not the insertrow or another
        // row in the inserted state and
        // not a row in the deleted state
        // a exception is thrown
        if (this.rowCount <= 0 && this.onInsertRow == false
            && !rowInserted() && !rowDeleted()) {
            throw OraDriver.factory
                .createSQLException("[CachedRowSet] The CachedRowSet has no data.");
        }

        if (showDeleted) {
            // With deleted rows visible the target is plain arithmetic and must lie within
            // 0..size()-1.
            if (!((cursorRow + rows < size()) && (cursorRow + rows >= 0))) {
                return false;
            }
            cursorRow += rows;
        } else {
            // The pointer is moved into the positive direction
            if (rows >= 0) {
                // return false if the cursor would pass the last row
                if (cursorRow + rows >= rowCount) { return false; }
                // find the number of rows which are in delete state
                int deletions = 0;
                // Only the rows stepped over are checked, and the sum may still land on a deleted
                // row, which the while loop below passes over.
                for (int i = 0; i < rows; i++) {
                    if (this.rows[cursorRow + i + 1][0] == DELETED) {
                        deletions++;
                    }
                }
                // add the number of deletions to the cursor position
                int tmpCursorRow = cursorRow + rows + deletions;
                // set sursor on the next not in deleted state row
                while (tmpCursorRow < rowCount && this.rows[tmpCursorRow][0] == DELETED) {
                    tmpCursorRow++;
                }
                // no row left after, return false
                if (tmpCursorRow >= rowCount) { return false; }
                cursorRow = tmpCursorRow;
            } else {// The pointer is moved into the negative direction
                // return false if the cursor would pass the first row
                if (cursorRow + rows < 0) { return false; }
                // find the number of rows which are in delete state
                int deletions = 0;
                // Counts DELETED rows among the rows passed backwards; deletions is negative, so
                // adding it moves further back. Example: rows 0..4 with row 2 DELETED, cursor 4,
                // relative(-2): 4 - 2 - 1 = 1.
                for (int i = (-1) * rows; i > 0; i--) {
                    if (this.rows[cursorRow - i][0] == DELETED) {
                        deletions--;
                    }
                }
                // return false if the cursor would be moved before the first row
                if (cursorRow + rows + deletions < 0) { return false; }
                int tmpCursorRow = cursorRow + rows + deletions;
                // find the row which is not in delete state
                while (this.rows[tmpCursorRow][0] == DELETED) {
                    // no row left before, return false
                    if (tmpCursorRow == 0) { return false; }
                    tmpCursorRow--;
                }
                cursorRow = tmpCursorRow;
            }
        }
        return true;
    }

    /**
     * Throws away the change array and status of the current row, so getters fall back to
     * originalRows and the in-memory result set. For an inserted row rowCount and visibleRowCount
     * drop by one as well.
     */
    public void refreshRow() throws SQLException {
        checkResultSet();
        checkCurrentRow();
        // If the RowSet is empty and the cursor is not the insertrow or another
        // row in the inserted state and
        // not a row in the deleted state
        // a exception is thrown
        if (rowCount <= 0 && onInsertRow == false && !rowInserted()
            && !rowDeleted()) {
            throw OraDriver.factory
                .createSQLException("[CachedRowSet] The CachedRowSet has no data.");
        }
        if (rows[cursorRow][0] == INSERTED) {
            visibleRowCount--;
            rowCount--;
        }
        rows[cursorRow][0] = UNMODIFIED;
        rows[cursorRow][1] = null;

    }

    /**
     * Steps back to the nearest row not marked DELETED, or to the previous index when showDeleted
     * is set. Reaching the start leaves the cursor at -1 and returns false; from before the first
     * row it returns false at once.
     */
    public boolean previous() throws SQLException {
        checkResultSet();
        onInsertRow = false;

        if (hasPendingUpdates) {
            for (int i = 0; i < insertRowValues.length; i++) {
                updateBuffer[i][0] = NOT_UPDATED_VALUE;
                updateBuffer[i][1] = null;
            }
            hasPendingUpdates = false;
        }
        // return false because the pointer is before the first row
        if (isBeforeFirst()) { return false; }
        // Listeners hear cursorMoved before the move takes place.
        notifyListeners(1);

        if (showDeleted) {
            // the pointer is moved into negative direction
            if (cursorRow > 0) {
                cursorRow--;
            } else {
                cursorRow = -1;
                return false;
            }

        } else {// else NOT SHOW DELETED ROWS

            // find the previous row which is not in deleted state
            int tmpCursor = cursorRow - 1;
            while ((tmpCursor >= 0) && (rows[tmpCursor][0] == DELETED)) {
                tmpCursor--;
            }
            // if tmpCursor pointed already to the head of data
            // cursor is set beforeFirst and false is returned
            if (tmpCursor < 0) {
                cursorRow = tmpCursor;
                return false;
            }
            // if the tmpCursor pointed to a valid row
            // the cursor is moved to this point
            cursorRow = tmpCursor;
        }
        return true;
    }

    /**
     * The do-while always steps at least once and then passes over DELETED rows. With rows 0..3
     * and rows 1 and 2 DELETED, next from row 0 lands on 3; from row 3 the cursor ends at rowCount
     * 4, after the last row, and false is returned.
     */
    public boolean next() throws SQLException {
        checkResultSet();
        onInsertRow = false;
        if (hasPendingUpdates) {
            for (int i = 0; i < insertRowValues.length; i++) {
                updateBuffer[i][0] = NOT_UPDATED_VALUE;
                updateBuffer[i][1] = null;
            }
            hasPendingUpdates = false;
        }
        notifyListeners(1);
        // After the last row nothing moves, so repeated calls keep returning false.
        if (isAfterLast()) { return false; }

        if (showDeleted) {
            // the pointer is moved into positive direction
            cursorRow++;
            if (cursorRow >= rowCount) { return false; }
        } else {// else NOT SHOW DELETED ROWS

            do {
                cursorRow++;
            } while ((cursorRow < rowCount) && (rows[cursorRow][0] == DELETED));
            // if the cursor passes the end of data
            // false is returned
            if (cursorRow >= rowCount) { return false; }
        }
        return true;
    }

    /**
     * Only sets the flag; values from earlier insert-row edits stay in insertRowValues until
     * insertRow clears them.
     */
    public void moveToInsertRow() {
        onInsertRow = true;
    }

    /**
     * moveToInsertRow left the cursor index unchanged, so clearing the flag returns to the same
     * row.
     */
    public void moveToCurrentRow() {
        onInsertRow = false;
    }

    /**
     * Goes to the highest index whose row is not DELETED, or to rowCount-1 when showDeleted is
     * set; an empty rowset returns false without moving.
     */
    public boolean last() throws SQLException {
        checkResultSet();
        onInsertRow = false;
        if (hasPendingUpdates) {
            for (int i = 0; i < insertRowValues.length; i++) {
                updateBuffer[i][0] = NOT_UPDATED_VALUE;
                updateBuffer[i][1] = null;
            }
            hasPendingUpdates = false;
        }
        notifyListeners(1);
        int tmpCursor = rowCount - 1;
        if (rowCount <= 0) { return false; }
        if (showDeleted) {
            // no valid row: false is returned
            if (tmpCursor < 0) {
                cursorRow = tmpCursor;
                return false;
            }
            // if the tmpCursor is pointed to a valid row
            // the cursor is set to this point
            cursorRow = tmpCursor;
            return true;
        }
        // find the last row which is not in deleted state
        while ((tmpCursor >= 0) && (rows[tmpCursor][0] == DELETED)) {
            tmpCursor--;
        }
        // no row left which is not deleted: false is returned
        if (tmpCursor < 0) {
            cursorRow = tmpCursor;
            return false;
        }
        // if the tmpCursor pointed to a valid row
        // the cursor is moved to this point
        cursorRow = tmpCursor;
        return true;
    }

    public boolean isReadOnly() {
        return this.readOnly;
    }

    /**
     * Compares the cursor with the last row not marked DELETED; an empty rowset gives false.
     */
    public boolean isLast() throws SQLException {
        checkResultSet();
        // find the last not deleted row
        // and check if the cursor is pointed to
        // the last row
        // if the ResultSet is empty false is returned
        int tmpCursor = rowCount - 1;
        if (rowCount <= 0) { return false; }
        if (showDeleted) {
            // compare the tmpCursor with the cursor pointer
            // if the tmpCursor and the cursor point to the
            // last row return true
            return (cursorRow == tmpCursor);
        }
        // find the next row which is not in deleted state
        while ((tmpCursor >= 0) && (rows[tmpCursor][0] == DELETED)) {
            tmpCursor--;
        }
        // compare the tmpCursor with the cursor pointer
        // if the tmpCursor and the cursor point to the
        // last row return true
        if (cursorRow == tmpCursor) { return true; }
        return false;
    }

    public boolean isFirst() throws SQLException {
        checkResultSet();
        // find the first not deleted row
        // and check if the cursor is pointed to
        // the first row
        // if the ResultSet is empty false is returned
        int tmpCursor = 0;
        if (rowCount <= 0) { return false; }
        if (showDeleted) {
            // compare the tmpCursor with the cursor pointer
            // if the tmpCursor and the cursor point to the
            // first row return true
            return cursorRow == tmpCursor;
        }
        // find the next row which is not in deleted state
        while ((tmpCursor < rowCount) && (rows[tmpCursor][0] == DELETED)) {
            tmpCursor++;
        }
        // compare the tmpCursor with the cursor pointer
        // if the tmpCursor and the cursor point to the
        // first row return true
        return cursorRow == tmpCursor;
    }

    /**
     * With deleted rows hidden, the cursor counts as before the first row while it is below the
     * first row not deleted: with row 0 DELETED, cursor 0 is before the first. An empty rowset
     * gives false.
     */
    public boolean isBeforeFirst() throws SQLException {
        checkResultSet();
        // find the first not deleted row
        // and check if the cursor is before
        // the first row
        // if the ResultSet is empty false is returned
        int tmpCursor = 0;
        if (rowCount <= 0) { return false; }
        if (showDeleted) {
            return cursorRow < tmpCursor;
        }
        // find the next row which is not in deleted state
        while ((tmpCursor < rowCount) && (rows[tmpCursor][0] == DELETED)) {
            tmpCursor++;
        }
        return cursorRow < tmpCursor;
    }

    /**
     * Mirror of isBeforeFirst: any index above the last row not deleted counts as after the last,
     * a deleted row at the end included.
     */
    public boolean isAfterLast() throws SQLException {
        checkResultSet();
        // find the last not deleted row
        // and check if the cursor is after
        // the last row
        // if the ResultSet is empty false is returned
        int tmpCursor = rowCount - 1;
        if (rowCount <= 0) { return false; }

        if (showDeleted) {
            return (cursorRow > tmpCursor);
        }
        // find the next row which is not in deleted state
        while ((tmpCursor >= 0) && (rows[tmpCursor][0] == DELETED)) {
            tmpCursor--;
        }
        return (cursorRow > tmpCursor);
    }

    /**
     * Appends a new INSERTED row at the end of rows with a copy of insertRowValues and empties
     * insertRowValues. Columns never set stay null; hasNewColumnValue takes null as a present
     * value for INSERTED rows, so they read back as null, and acceptChanges leaves them out of the
     * INSERT. The cursor stays on the insert row, so further updates build the next row.
     */
    public void insertRow() throws SQLException {
        checkResultSet();

        // if cursor is not on insert row, throw exception
        if (!onInsertRow) { throw OraDriver.factory
            .createSQLException("[CachedRowSet] Cursor is not on the insert row."); }
        // rowChanged is fired before the row is added.
        notifyListeners(2);
        Object[][] tmpRows = rows;
        // The array grows by one on each insert, with references to the existing row entries
        // copied over: inserting into 5 rows makes rowCount 6 and puts the new row at index 5.
        rows = new Object[++rowCount][2];
        System.arraycopy(tmpRows, 0, rows, 0, rowCount - 1);
        rows[rowCount - 1][0] = INSERTED;
        // The clone is needed because insertRowValues is cleared and reused right after.
        rows[rowCount - 1][1] = insertRowValues.clone();
        visibleRowCount++;
        // empty the buffer
        for (int i = 0; i < insertRowValues.length; i++) {
            insertRowValues[i] = null;
        }
    }

    /**
     * Warnings come from the in-memory result set, not from the statement or the connection.
     */
    public SQLWarning getWarnings() throws SQLException {
        checkResultSet();
        return memoryResultSet.getWarnings();
    }

    /**
     * @return Username to use when retrieving a reference of a database
     *         connection.
     */
    public String getUsername() {
        return username;
    }

    /**
     * While a connection is held its metadata gives the URL; otherwise the stored one, which is
     * null when a data source name was set last.
     */
    public String getUrl() throws SQLException {
        if (connection == null) { return url; }
        return connection.getMetaData().getURL();
    }

    /**
     * Follows the lookup order the column getters share: a pending edit in updateBuffer, then the
     * change array of the current row, then the original values found through mapToOriginalRow,
     * then the in-memory result set at that original row, and null for rows beyond its data.
     * NULL_VALUE met on the way becomes null, and a value of the wrong type raises the conversion
     * SQLException.
     */
    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        checkResultSet();
        checkCurrentRow();

        Object value = null;
        int index = mapToOriginalRow(cursorRow);
        boolean valueFound = false;
        // if value has been update, the value does not be read from resultSet
        if (hasPendingUpdates && updateBuffer[columnIndex - 1][0].equals(UPDATED_VALUE)) {
            valueFound = true;
            value = updateBuffer[columnIndex - 1][1] == NULL_VALUE
                ? null
                : updateBuffer[columnIndex - 1][1];
        }
        if (!valueFound) {
            if (hasNewColumnValue(columnIndex - 1)) {
                value = ((Object[])rows[cursorRow][1])[columnIndex - 1] != NULL_VALUE
                    ? ((Object[])rows[cursorRow][1])[columnIndex - 1]
                    : null;
            } else if (hasOriginalColumnValue(columnIndex - 1)) {
                value = ((Object[])originalRows[index][1])[columnIndex - 1] != NULL_VALUE
                    ? ((Object[])originalRows[index][1])[columnIndex - 1]
                    : null;
            } else if (index < this.resultRowCount) {
                // get the new value from result set
                memoryResultSet.absolute(index + 1);
                value = memoryResultSet.getUnicodeStream(columnIndex);
            } else value = null;
        }
        wasNull = (value == null);

        try {
            return ((InputStream)value);
        } catch (ClassCastException e) {
            throw OraDriver.factory.createSQLException("[CachedRowSet] Can not convert "
                + value.getClass() + " to java.io.InputStream!");
        }
    }

    public InputStream getUnicodeStream(String columnName) throws SQLException {
        return getUnicodeStream(findColumn(columnName));
    }

    /**
     * A held connection's type map wins over the stored one.
     */
    public java.util.Map getTypeMap() throws SQLException {
        if (connection != null) { return connection.getTypeMap(); }
        return typeMap;
    }

    public int getType() throws SQLException {
        checkResultSet();
        return memoryResultSet.getType();
    }

    public int getTransactionIsolation() {
        if (transactionIsolation == -1) { return Connection.TRANSACTION_READ_COMMITTED; }
        return transactionIsolation;
    }

    /**
     * The Calendar is used only when the value comes from the in-memory result set; values from
     * the change buffers are returned as stored.
     */
    public java.sql.Timestamp getTimestamp(int columnIndex, Calendar cal)
        throws SQLException {
        checkResultSet();
        checkCurrentRow();

        Object value = null;
        int index = mapToOriginalRow(cursorRow);
        boolean valueFound = false;
        // if value has been update, the value does not be read from resultSet
        if (hasPendingUpdates && updateBuffer[columnIndex - 1][0].equals(UPDATED_VALUE)) {
            valueFound = true;
            value = updateBuffer[columnIndex - 1][1] == NULL_VALUE
                ? null
                : updateBuffer[columnIndex - 1][1];
        }
        if (!valueFound) {
            if (hasNewColumnValue(columnIndex - 1)) {
                value = ((Object[])rows[cursorRow][1])[columnIndex - 1] != NULL_VALUE
                    ? ((Object[])rows[cursorRow][1])[columnIndex - 1]
                    : null;
            } else if (hasOriginalColumnValue(columnIndex - 1)) {
                value = ((Object[])originalRows[index][1])[columnIndex - 1] != NULL_VALUE
                    ? ((Object[])originalRows[index][1])[columnIndex - 1]
                    : null;
            } else if (index < this.resultRowCount) {
                // get the new value from result set
                memoryResultSet.absolute(index + 1);
                value = memoryResultSet.getTimestamp(columnIndex, cal);
            } else value = null;
        }
        wasNull = (value == null);

        try {
            return ((java.sql.Timestamp)value);
        } catch (ClassCastException e) {
            throw OraDriver.factory.createSQLException("[CachedRowSet] Can not convert "
                + value.getClass() + " to java.sql.Timestamp!");
        }
    }

    public java.sql.Timestamp getTimestamp(String columnName) throws SQLException {
        return getTimestamp(findColumn(columnName));
    }

    public java.sql.Timestamp getTimestamp(String columnName, Calendar cal)
        throws SQLException {
        return getTimestamp(findColumn(columnName), cal);
    }

    public java.sql.Timestamp getTimestamp(int columnIndex) throws SQLException {
        checkResultSet();
        checkCurrentRow();

        Object value = null;
        int index = mapToOriginalRow(cursorRow);
        boolean valueFound = false;
        // if value has been update, the value does not be read from resultSet
        if (hasPendingUpdates && updateBuffer[columnIndex - 1][0].equals(UPDATED_VALUE)) {
            valueFound = true;
            value = updateBuffer[columnIndex - 1][1] == NULL_VALUE
                ? null
                : updateBuffer[columnIndex - 1][1];
        }
        if (!valueFound) {
            if (hasNewColumnValue(columnIndex - 1)) {
                value = ((Object[])rows[cursorRow][1])[columnIndex - 1] != NULL_VALUE
                    ? ((Object[])rows[cursorRow][1])[columnIndex - 1]
                    : null;
            } else if (hasOriginalColumnValue(columnIndex - 1)) {
                value = ((Object[])originalRows[index][1])[columnIndex - 1] != NULL_VALUE
                    ? ((Object[])originalRows[index][1])[columnIndex - 1]
                    : null;
            } else if (index < this.resultRowCount) {
                // get the new value from result set
                memoryResultSet.absolute(index + 1);
                value = memoryResultSet.getTimestamp(columnIndex);
            } else value = null;
        }
        wasNull = (value == null);

        try {
            return ((java.sql.Timestamp)value);
        } catch (ClassCastException e) {
            throw OraDriver.factory.createSQLException("[CachedRowSet] Can not convert "
                + value.getClass() + " to java.sql.Timestamp!");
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
        Object value = null;
        int index = mapToOriginalRow(cursorRow);
        boolean valueFound = false;
        // if value has been update, the value does not be read from resultSet
        if (hasPendingUpdates && updateBuffer[columnIndex - 1][0].equals(UPDATED_VALUE)) {
            valueFound = true;
            value = updateBuffer[columnIndex - 1][1] == NULL_VALUE
                ? null
                : updateBuffer[columnIndex - 1][1];
        }
        if (!valueFound) {
            if (hasNewColumnValue(columnIndex - 1)) {
                value = ((Object[])rows[cursorRow][1])[columnIndex - 1] != NULL_VALUE
                    ? ((Object[])rows[cursorRow][1])[columnIndex - 1]
                    : null;
            } else if (hasOriginalColumnValue(columnIndex - 1)) {
                value = ((Object[])originalRows[index][1])[columnIndex - 1] != NULL_VALUE
                    ? ((Object[])originalRows[index][1])[columnIndex - 1]
                    : null;
            } else if (index < this.resultRowCount) {
                memoryResultSet.absolute(index + 1);
                value = memoryResultSet.getTime(columnIndex);
            } else value = null;
        }
        // set wasNull
        wasNull = (value == null);

        try {
            return ((Time)value);
        } catch (ClassCastException e) {
            throw OraDriver.factory.createSQLException("[CachedRowSet] Can not convert "
                + value.getClass() + " to java.sql.Time!");
        }
    }

    /**
     * Like getTime(int), a stored null or NULL_VALUE in a change array yields null with wasNull
     * true. The Calendar reaches the result set only in the last branch.
     */
    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        checkResultSet();
        checkCurrentRow();

        Object value = null;
        int index = mapToOriginalRow(cursorRow);
        boolean valueFound = false;
        // if value has been update, the value does not be read from resultSet
        if (hasPendingUpdates && updateBuffer[columnIndex - 1][0].equals(UPDATED_VALUE)) {
            valueFound = true;
            value = updateBuffer[columnIndex - 1][1] == NULL_VALUE
                ? null
                : updateBuffer[columnIndex - 1][1];
        }
        try {
            if (!valueFound) { // if there is no updatebuffer then search for current
                // value

                if (hasNewColumnValue(columnIndex - 1)) {
                    if (((Object[])rows[cursorRow][1])[columnIndex - 1] != null
                        && ((Object[])rows[cursorRow][1])[columnIndex - 1] != NULL_VALUE) {
                        value = ((Object[])rows[cursorRow][1])[columnIndex - 1];
                    } else {
                        wasNull = true;
                        return null;
                    }
                } else if (hasOriginalColumnValue(columnIndex - 1)) {
                    if (((Object[])originalRows[index][1])[columnIndex - 1] != null
                        && ((Object[])originalRows[index][1])[columnIndex - 1] != NULL_VALUE) {
                        value = ((Object[])originalRows[index][1])[columnIndex - 1];
                    } else {
                        // set wasNull
                        wasNull = true;
                        return null;
                    }
                } else if (index < this.resultRowCount) {
                    memoryResultSet.absolute(index + 1);
                    value = memoryResultSet.getTime(columnIndex, cal);
                } else value = null;
            }
            wasNull = (value == null);
            return ((Time)value);
        } catch (ClassCastException e) {
            throw OraDriver.factory.createSQLException("[CachedRowSet] Can not convert "
                + value.getClass() + " to java.sql.Time!");
        }
    }

    /**
     * Any stored object is turned into text by toString, so a value set as Integer 42 reads back
     * as "42"; only null and NULL_VALUE give null.
     */
    public String getString(int columnIndex) throws SQLException {
        checkResultSet();
        checkCurrentRow();
        Object value = null;
        int index = mapToOriginalRow(cursorRow);
        boolean valueFound = false;
        // if value has been update, the value does not be read from resultSet
        if (hasPendingUpdates && updateBuffer[columnIndex - 1][0].equals(UPDATED_VALUE)) {
            valueFound = true;
            value = updateBuffer[columnIndex - 1][1] == NULL_VALUE
                ? null
                : updateBuffer[columnIndex - 1][1];
        }
        if (!valueFound) {
            if (hasNewColumnValue(columnIndex - 1)) {
                value = ((Object[])rows[cursorRow][1])[columnIndex - 1] != NULL_VALUE
                    ? ((Object[])rows[cursorRow][1])[columnIndex - 1]
                    : null;
            } else if (hasOriginalColumnValue(columnIndex - 1)) {
                value = ((Object[])originalRows[index][1])[columnIndex - 1] != NULL_VALUE
                    ? ((Object[])originalRows[index][1])[columnIndex - 1]
                    : null;
            } else if (index < this.resultRowCount) {
                // get the new value from result set
                memoryResultSet.absolute(index + 1);
                value = memoryResultSet.getString(columnIndex);
            } else value = null;
        }

        if (wasNull = (value == null)) {
            return null;
        } else {
            return value.toString();
        }
    }

    public String getString(String columnName) throws SQLException {
        return getString(findColumn(columnName));
    }

    public Statement getStatement() throws SQLException {
        checkStatement();
        return statement;
    }

    /**
     * The numeric getters accept any Number from the buffers and narrow it: a Long 70000 read by
     * getShort gives 4464 (70000 - 65536). Values from the in-memory result set come from its own
     * getShort, and its wasNull is copied. A non-Number stored value raises the conversion
     * SQLException, and a row with no data anywhere returns 0 with wasNull true.
     */
    public short getShort(int columnIndex) throws SQLException {
        checkResultSet();
        checkCurrentRow();
        short data;

        Number value = null;
        int index = mapToOriginalRow(cursorRow);
        boolean valueFound = false;

        // if value has been update, the value does not be read from resultSet
        if (hasPendingUpdates && updateBuffer[columnIndex - 1][0].equals(UPDATED_VALUE)) {
            valueFound = true;
            value = updateBuffer[columnIndex - 1][1] == NULL_VALUE
                ? null
                : (Number)updateBuffer[columnIndex - 1][1];
        }
        try {
            if (!valueFound) {
                if (hasNewColumnValue(columnIndex - 1)) {
                    value = ((Object[])rows[cursorRow][1])[columnIndex - 1] == NULL_VALUE
                        ? null
                        : (Number)((Object[])rows[cursorRow][1])[columnIndex - 1];
                } else if (hasOriginalColumnValue(columnIndex - 1)) {
                    value = ((Object[])originalRows[index][1])[columnIndex - 1] == NULL_VALUE
                        ? null
                        : (Number)((Object[])originalRows[index][1])[columnIndex - 1];
                } else if (index < this.resultRowCount) {
                    memoryResultSet.absolute(index + 1);
                    data = memoryResultSet.getShort(columnIndex);
                    this.wasNull = memoryResultSet.wasNull();
                    return data;
                } else {
                    this.wasNull = true;
                    return 0;
                }
            }
            if (value != null) {
                data = value.shortValue();
                this.wasNull = false;
                return data;
            }
            this.wasNull = true;

            return 0;
        } catch (ClassCastException e) {
            throw OraDriver.factory.createSQLException("[CachedRowSet] Can not convert Object to java.lang.Short!");
        }
    }

    public short getShort(String columnName) throws SQLException {
        return getShort(findColumn(columnName));
    }

    /**
     * Returns the physical position plus one, so deleted rows before the cursor count: with row 0
     * DELETED the first visible row reports 2. On the insert row or off the rows it returns 0.
     */
    public int getRow() throws SQLException {
        checkResultSet();
        if (onInsertRow || isBeforeFirst() || isAfterLast()) {
            return 0;
        } else {
            return cursorRow + 1;
        }
    }

    public java.sql.Ref getRef(int columnIndex) throws SQLException {
        checkResultSet();
        checkCurrentRow();

        Object value = null;
        int index = mapToOriginalRow(cursorRow);
        boolean valueFound = false;
        // if value has been update, the value does not be read from resultSet
        if (hasPendingUpdates && updateBuffer[columnIndex - 1][0].equals(UPDATED_VALUE)) {
            valueFound = true;
            value = updateBuffer[columnIndex - 1][1] == NULL_VALUE
                ? null
                : updateBuffer[columnIndex - 1][1];
        }
        if (!valueFound) {
            if (hasNewColumnValue(columnIndex - 1)) {
                value = ((Object[])rows[cursorRow][1])[columnIndex - 1] != NULL_VALUE
                    ? ((Object[])rows[cursorRow][1])[columnIndex - 1]
                    : null;
            } else if (hasOriginalColumnValue(columnIndex - 1)) {
                value = ((Object[])originalRows[index][1])[columnIndex - 1] != NULL_VALUE
                    ? ((Object[])originalRows[index][1])[columnIndex - 1]
                    : null;
            } else if (index < this.resultRowCount) {
                // get the new value from result set
                memoryResultSet.absolute(index + 1);
                value = memoryResultSet.getRef(columnIndex);
            } else value = null;
        }
        wasNull = (value == null);

        try {
            return ((java.sql.Ref)value);
        } catch (ClassCastException e) {
            throw OraDriver.factory.createSQLException("[CachedRowSet] Can not convert "
                + value.getClass() + " to java.sql.Ref!");
        }
    }

    public java.sql.Ref getRef(String columnName) throws SQLException {
        return getRef(findColumn(columnName));
    }

    /**
     * A live statement's timeout takes precedence; the stored value is shown only before execute.
     */
    public int getQueryTimeout() throws SQLException {
        if (this.statement != null) { return this.statement.getQueryTimeout(); }
        if (queryTimeout >= 0) { return queryTimeout; }
        return 0;
    }

    public String getPassword() {
        return password;
    }

    public Object getObject(String columnName) throws SQLException {
        return getObject(findColumn(columnName));
    }

    /**
     * Indexes outside 1..columnCount are rejected with an SQLException before any lookup.
     */
    public Object getObject(int columnIndex) throws SQLException {
        checkResultSet();
        checkCurrentRow();

        if ((columnIndex <= 0) || (columnIndex > this.columnCount)) { throw OraDriver.factory
            .createSQLException("[CachedRowSet] Invalide index! The index must be between 1 and "
                + rows.length); }
        Object value = null;
        int index = mapToOriginalRow(cursorRow);
        boolean valueFound = false;
        // if value has been update, the value does not be read from resultSet
        if (hasPendingUpdates && updateBuffer[columnIndex - 1][0].equals(UPDATED_VALUE)) {
            valueFound = true;
            value = updateBuffer[columnIndex - 1][1] == NULL_VALUE
                ? null
                : updateBuffer[columnIndex - 1][1];
        }
        if (!valueFound) {
            if (hasNewColumnValue(columnIndex - 1)) {
                value = ((Object[])rows[cursorRow][1])[columnIndex - 1] != NULL_VALUE
                    ? ((Object[])rows[cursorRow][1])[columnIndex - 1]
                    : null;
            } else if (hasOriginalColumnValue(columnIndex - 1)) {
                value = ((Object[])originalRows[index][1])[columnIndex - 1] != NULL_VALUE
                    ? ((Object[])originalRows[index][1])[columnIndex - 1]
                    : null;
            } else if (index < resultRowCount) {
                memoryResultSet.absolute(index + 1);
                value = memoryResultSet.getObject(columnIndex);
            } else {
                value = null;
            }
            if (hasPendingUpdates && updateBuffer[columnIndex - 1].equals(UPDATED_VALUE)) {
                value = (java.lang.Object[])updateBuffer[columnIndex - 1][1];
            }
        }
        wasNull = (value == null);
        return value;
    }

    /**
     * Same lookup as getObject(int); the map is used only for values read from the in-memory
     * result set, and the column index is not range-checked first.
     */
    public Object getObject(int columnIndex, java.util.Map map) throws SQLException {
        checkResultSet();
        checkCurrentRow();

        Object value = null;
        int index = mapToOriginalRow(cursorRow);
        boolean valueFound = false;
        // if value has been update, the value does not be read from resultSet
        if (hasPendingUpdates && updateBuffer[columnIndex - 1][0].equals(UPDATED_VALUE)) {
            valueFound = true;
            value = updateBuffer[columnIndex - 1][1] == NULL_VALUE
                ? null
                : updateBuffer[columnIndex - 1][1];
        }
        if (!valueFound) {
            if (hasNewColumnValue(columnIndex - 1)) {
                value = ((Object[])rows[cursorRow][1])[columnIndex - 1] != NULL_VALUE
                    ? ((Object[])rows[cursorRow][1])[columnIndex - 1]
                    : null;
            } else if (hasOriginalColumnValue(columnIndex - 1)) {
                value = ((Object[])originalRows[index][1])[columnIndex - 1] != NULL_VALUE
                    ? ((Object[])originalRows[index][1])[columnIndex - 1]
                    : null;
            } else if (index < resultRowCount) {
                memoryResultSet.absolute(index + 1);
                value = memoryResultSet.getObject(columnIndex, map);
            } else {
                value = null;
            }
            if (hasPendingUpdates && updateBuffer[columnIndex - 1].equals(UPDATED_VALUE)) {
                value = (java.lang.Object[])updateBuffer[columnIndex - 1][1];
            }
        }
        wasNull = (value == null);
        return value;
    }

    public Object getObject(String columnName, java.util.Map map) throws SQLException {
        return getObject(findColumn(columnName), map);
    }

    /**
     * Returns the metadata object of the in-memory result set itself.
     */
    public ResultSetMetaData getMetaData() throws SQLException {
        checkResultSet();
        return memoryResultSet.metaData;
    }

    public int getMaxRows() throws SQLException {
        if (statement != null) { return statement.getMaxRows(); }
        if (maxRows >= 0) { return maxRows; }
        return 0;
    }

    public int getMaxFieldSize() throws SQLException {
        if (statement != null) { return statement.getMaxFieldSize(); }
        if (maxFieldSize >= 0) { return maxFieldSize; }
        return 0;
    }

    public long getLong(String columnName) throws SQLException {
        return getLong(findColumn(columnName));
    }

    public long getLong(int columnIndex) throws SQLException {
        checkResultSet();
        checkCurrentRow();

        long data;
        Number value = null;
        int index = mapToOriginalRow(cursorRow);
        boolean valueFound = false;

        // if value has been update, the value does not be read from resultSet
        if (hasPendingUpdates && updateBuffer[columnIndex - 1][0].equals(UPDATED_VALUE)) {
            valueFound = true;
            value = updateBuffer[columnIndex - 1][1] == NULL_VALUE
                ? null
                : (Number)updateBuffer[columnIndex - 1][1];
        }
        try {
            if (!valueFound) {
                if (hasNewColumnValue(columnIndex - 1)) {
                    value = ((Object[])rows[cursorRow][1])[columnIndex - 1] == NULL_VALUE
                        ? null
                        : (Number)((Object[])rows[cursorRow][1])[columnIndex - 1];
                } else if (hasOriginalColumnValue(columnIndex - 1)) {
                    value = ((Object[])originalRows[index][1])[columnIndex - 1] == NULL_VALUE
                        ? null
                        : (Number)((Object[])originalRows[index][1])[columnIndex - 1];
                } else if (index < this.resultRowCount) {
                    memoryResultSet.absolute(index + 1);
                    data = memoryResultSet.getLong(columnIndex);
                    this.wasNull = memoryResultSet.wasNull();
                    return data;
                } else {
                    this.wasNull = true;
                    return 0;
                }
            }
            if (value != null) {
                data = value.longValue();
                this.wasNull = false;
                return data;
            }
            this.wasNull = true;
            return 0;
        } catch (ClassCastException e) {
            throw OraDriver.factory.createSQLException("[CachedRowSet] Can not convert Object to Long!");
        }
    }

    public int getInt(String columnName) throws SQLException {
        return getInt(findColumn(columnName));
    }

    public int getInt(int columnIndex) throws SQLException {
        checkResultSet();
        checkCurrentRow();

        int data;

        Number value = null;
        int index = mapToOriginalRow(cursorRow);
        boolean valueFound = false;

        // if value has been update, the value does not be read from resultSet
        if (hasPendingUpdates && updateBuffer[columnIndex - 1][0].equals(UPDATED_VALUE)) {
            valueFound = true;
            value = updateBuffer[columnIndex - 1][1] == NULL_VALUE
                ? null
                : (Number)updateBuffer[columnIndex - 1][1];
        }
        try {
            if (!valueFound) {
                if (hasNewColumnValue(columnIndex - 1)) {
                    value = ((Object[])rows[cursorRow][1])[columnIndex - 1] == NULL_VALUE
                        ? null
                        : (Number)((Object[])rows[cursorRow][1])[columnIndex - 1];
                } else if (hasOriginalColumnValue(columnIndex - 1)) {
                    value = ((Object[])originalRows[index][1])[columnIndex - 1] == NULL_VALUE
                        ? null
                        : (Number)((Object[])originalRows[index][1])[columnIndex - 1];
                } else if (index < this.resultRowCount) {
                    memoryResultSet.absolute(index + 1);
                    data = memoryResultSet.getInt(columnIndex);
                    this.wasNull = memoryResultSet.wasNull();
                    return data;
                } else {
                    this.wasNull = true;
                    return 0;
                }
            }
            if (value != null) {
                data = value.intValue();
                this.wasNull = false;
                return data;
            }
            this.wasNull = true;

            return 0;
        } catch (ClassCastException e) {
            throw OraDriver.factory.createSQLException("[CachedRowSet] Can not convert Object to Integer!");
        }
    }

    public float getFloat(int columnIndex) throws SQLException {
        checkResultSet();
        checkCurrentRow();

        float data;
        Number value = null;
        int index = mapToOriginalRow(cursorRow);
        boolean valueFound = false;

        // if value has been update, the value does not be read from resultSet
        if (hasPendingUpdates && updateBuffer[columnIndex - 1][0].equals(UPDATED_VALUE)) {
            valueFound = true;
            value = updateBuffer[columnIndex - 1][1] == NULL_VALUE
                ? null
                : (Number)updateBuffer[columnIndex - 1][1];
        }
        try {
            if (!valueFound) {
                if (hasNewColumnValue(columnIndex - 1)) {
                    value = ((Object[])rows[cursorRow][1])[columnIndex - 1] == NULL_VALUE
                        ? null
                        : (Number)((Object[])rows[cursorRow][1])[columnIndex - 1];
                } else if (hasOriginalColumnValue(columnIndex - 1)) {
                    value = ((Object[])originalRows[index][1])[columnIndex - 1] == NULL_VALUE
                        ? null
                        : (Number)((Object[])originalRows[index][1])[columnIndex - 1];
                } else if (index < this.resultRowCount) {
                    memoryResultSet.absolute(index + 1);
                    data = memoryResultSet.getFloat(columnIndex);
                    this.wasNull = memoryResultSet.wasNull();
                    return data;
                } else {
                    this.wasNull = true;
                    return 0;
                }
            }
            if (value != null) {
                data = value.floatValue();
                this.wasNull = false;
                return data;
            }
            this.wasNull = true;

            return 0;
        } catch (ClassCastException e) {
            throw OraDriver.factory.createSQLException("[CachedRowSet] Can not convert Object to Float!");
        }
    }

    public float getFloat(String columnName) throws SQLException {
        return getFloat(findColumn(columnName));
    }

    public int getFetchSize() throws SQLException {
        checkResultSet();
        return memoryResultSet.getFetchSize();
    }

    public int getFetchDirection() throws SQLException {
        checkResultSet();
        return memoryResultSet.getFetchDirection();
    }

    public boolean getEscapeProcessing() throws SQLException {
        return escapeProcessing;
    }

    public double getDouble(int columnIndex) throws SQLException {
        checkResultSet();
        checkCurrentRow();

        double data;
        Number value = null;
        int index = mapToOriginalRow(cursorRow);
        boolean valueFound = false;

        try {
            // if value has been update, the value does not be read from resultSet
            if (hasPendingUpdates && updateBuffer[columnIndex - 1][0].equals(UPDATED_VALUE)) {
                valueFound = true;
                value = updateBuffer[columnIndex - 1][1] == NULL_VALUE
                    ? null
                    : (Number)updateBuffer[columnIndex - 1][1];
            }
            if (!valueFound) {
                if (hasNewColumnValue(columnIndex - 1)) {
                    value = ((Object[])rows[cursorRow][1])[columnIndex - 1] == NULL_VALUE
                        ? null
                        : (Number)((Object[])rows[cursorRow][1])[columnIndex - 1];
                } else if (hasOriginalColumnValue(columnIndex - 1)) {
                    value = ((Object[])originalRows[index][1])[columnIndex - 1] == NULL_VALUE
                        ? null
                        : (Number)((Object[])originalRows[index][1])[columnIndex - 1];
                } else if (index < this.resultRowCount) {
                    memoryResultSet.absolute(index + 1);
                    data = memoryResultSet.getDouble(columnIndex);
                    this.wasNull = memoryResultSet.wasNull();
                    return data;
                } else {
                    this.wasNull = true;
                    return 0;
                }
            }
            if (value != null) {
                data = value.doubleValue();
                this.wasNull = false;
                return data;
            }
            this.wasNull = true;

            return 0;
        } catch (ClassCastException e) {
            throw OraDriver.factory.createSQLException("[CachedRowSet] Can not convert Object to Double!");
        }
    }

    public double getDouble(String columnName) throws SQLException {
        return getDouble(findColumn(columnName));
    }

    public java.sql.Date getDate(String columnName) throws SQLException {
        return getDate(findColumn(columnName));
    }

    /**
     * Same rule as getTime(int, Calendar): a stored null in a change array yields null, with
     * wasNull true.
     */
    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        checkResultSet();
        checkCurrentRow();

        Object value = null;
        int index = mapToOriginalRow(cursorRow);
        boolean valueFound = false;
        // if value has been update, the value does not be read from resultSet
        if (hasPendingUpdates && updateBuffer[columnIndex - 1][0].equals(UPDATED_VALUE)) {
            valueFound = true;
            value = updateBuffer[columnIndex - 1][1] == NULL_VALUE
                ? null
                : updateBuffer[columnIndex - 1][1];
        }
        try {
            if (!valueFound) { // if there is no updatebuffer then search for current
                // value

                if (hasNewColumnValue(columnIndex - 1)) {
                    if (((Object[])rows[cursorRow][1])[columnIndex - 1] != null
                        && ((Object[])rows[cursorRow][1])[columnIndex - 1] != NULL_VALUE) {
                        value = ((Object[])rows[cursorRow][1])[columnIndex - 1];
                    } else {
                        wasNull = true;
                        return null;
                    }
                } else if (hasOriginalColumnValue(columnIndex - 1)) {
                    if (((Object[])originalRows[index][1])[columnIndex - 1] != null
                        && ((Object[])originalRows[index][1])[columnIndex - 1] != NULL_VALUE) {
                        value = ((Object[])originalRows[index][1])[columnIndex - 1];
                    } else {
                        // set wasNull
                        wasNull = true;
                        return null;
                    }
                } else if (index < this.resultRowCount) {
                    memoryResultSet.absolute(index + 1);
                    value = memoryResultSet.getDate(columnIndex, cal);
                } else value = null;
            }
            // set wasNull
            wasNull = (value == null);
            return ((Date)value);
        } catch (ClassCastException e) {
            throw OraDriver.factory.createSQLException("[CachedRowSet] Can not convert "
                + value.getClass() + " to java.sql.Date!");
        }
    }

    public java.sql.Date getDate(int columnIndex) throws SQLException {
        checkResultSet();
        checkCurrentRow();

        Object value = null;
        int index = mapToOriginalRow(cursorRow);
        boolean valueFound = false;
        // if value has been update, the value does not be read from resultSet
        if (hasPendingUpdates && updateBuffer[columnIndex - 1][0].equals(UPDATED_VALUE)) {
            valueFound = true;
            value = updateBuffer[columnIndex - 1][1] == NULL_VALUE
                ? null
                : updateBuffer[columnIndex - 1][1];
        }
        if (!valueFound) {
            if (hasNewColumnValue(columnIndex - 1)) {
                value = ((Object[])rows[cursorRow][1])[columnIndex - 1] != NULL_VALUE
                    ? ((Object[])rows[cursorRow][1])[columnIndex - 1]
                    : null;
            } else if (hasOriginalColumnValue(columnIndex - 1)) {
                value = ((Object[])originalRows[index][1])[columnIndex - 1] != NULL_VALUE
                    ? ((Object[])originalRows[index][1])[columnIndex - 1]
                    : null;
            } else if (index < this.resultRowCount) {
                memoryResultSet.absolute(index + 1);
                value = memoryResultSet.getDate(columnIndex);
            } else value = null;
        }
        wasNull = (value == null);
        try {
            return ((java.sql.Date)value);
        } catch (ClassCastException e) {
            throw OraDriver.factory.createSQLException("[CachedRowSet] Can not convert "
                + value.getClass() + " to java.sql.Date!");
        }
    }

    public java.sql.Date getDate(String columnName, Calendar cal) throws SQLException {
        return getDate(findColumn(columnName), cal);
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    /**
     * The cursor name belongs to the in-memory result set; populate also copies a source's cursor
     * name into command.
     */
    public String getCursorName() throws SQLException {
        checkResultSet();
        return memoryResultSet.getCursorName();
    }

    /**
     * Needs loaded data although it returns the stored field, which populate sets from the source
     * result set.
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

        Object value = null;
        int index = mapToOriginalRow(cursorRow);
        boolean valueFound = false;
        // if value has been update, the value does not be read from resultSet
        if (hasPendingUpdates && updateBuffer[columnIndex - 1][0].equals(UPDATED_VALUE)) {
            valueFound = true;
            value = updateBuffer[columnIndex - 1][1] == NULL_VALUE
                ? null
                : updateBuffer[columnIndex - 1][1];
        }
        if (!valueFound) {
            if (hasNewColumnValue(columnIndex - 1)) {
                value = ((Object[])rows[cursorRow][1])[columnIndex - 1] != NULL_VALUE
                    ? ((Object[])rows[cursorRow][1])[columnIndex - 1]
                    : null;
            } else if (hasOriginalColumnValue(columnIndex - 1)) {
                value = ((Object[])originalRows[index][1])[columnIndex - 1] != NULL_VALUE
                    ? ((Object[])originalRows[index][1])[columnIndex - 1]
                    : null;
            } else if (index < this.resultRowCount) {
                // get the new value from result set
                memoryResultSet.absolute(index + 1);
                value = memoryResultSet.getClob(columnIndex);
            } else value = null;
        }
        wasNull = (value == null);
        try {
            return ((Clob)value);
        } catch (ClassCastException e) {
            throw OraDriver.factory.createSQLException("[CachedRowSet] Can not convert "
                + value.getClass() + " to java.sql.Clob!");
        }
    }

    public Clob getClob(String columnName) throws SQLException {
        return getClob(findColumn(columnName));
    }

    public java.io.Reader getCharacterStream(int columnIndex) throws SQLException {
        checkResultSet();
        checkCurrentRow();

        Object value = null;
        int index = mapToOriginalRow(cursorRow);
        boolean valueFound = false;
        // if value has been update, the value does not be read from resultSet
        if (hasPendingUpdates && updateBuffer[columnIndex - 1][0].equals(UPDATED_VALUE)) {
            valueFound = true;
            value = updateBuffer[columnIndex - 1][1] == NULL_VALUE
                ? null
                : updateBuffer[columnIndex - 1][1];
        }
        if (!valueFound) {
            if (hasNewColumnValue(columnIndex - 1)) {
                value = ((Object[])rows[cursorRow][1])[columnIndex - 1] != NULL_VALUE
                    ? ((Object[])rows[cursorRow][1])[columnIndex - 1]
                    : null;
            } else if (hasOriginalColumnValue(columnIndex - 1)) {
                value = ((Object[])originalRows[index][1])[columnIndex - 1] != NULL_VALUE
                    ? ((Object[])originalRows[index][1])[columnIndex - 1]
                    : null;
            } else if (index < this.resultRowCount) {
                // get the new value from result set
                memoryResultSet.absolute(index + 1);
                value = memoryResultSet.getCharacterStream(columnIndex);
            } else value = null;
        }
        wasNull = (value == null);
        try {
            return ((java.io.Reader)value);
        } catch (ClassCastException e) {
            throw OraDriver.factory.createSQLException("[CachedRowSet] Can not convert "
                + value.getClass() + " to java.io.Reader!");
        }
    }

    public java.io.Reader getCharacterStream(String columnName) throws SQLException {
        return getCharacterStream(findColumn(columnName));
    }

    public byte[] getBytes(int columnIndex) throws SQLException {
        checkResultSet();
        checkCurrentRow();

        Object value = null;
        int index = mapToOriginalRow(cursorRow);
        boolean valueFound = false;
        // if value has been update, the value does not be read from resultSet
        if (hasPendingUpdates && updateBuffer[columnIndex - 1][0].equals(UPDATED_VALUE)) {
            valueFound = true;
            value = updateBuffer[columnIndex - 1][1] == NULL_VALUE
                ? null
                : updateBuffer[columnIndex - 1][1];
        }
        if (!valueFound) {
            if (hasNewColumnValue(columnIndex - 1)) {
                value = ((Object[])rows[cursorRow][1])[columnIndex - 1] != NULL_VALUE
                    ? ((Object[])rows[cursorRow][1])[columnIndex - 1]
                    : null;
            } else if (hasOriginalColumnValue(columnIndex - 1)) {
                value = ((Object[])originalRows[index][1])[columnIndex - 1] != NULL_VALUE
                    ? ((Object[])originalRows[index][1])[columnIndex - 1]
                    : null;
            } else if (index < this.resultRowCount) {
                // get the new value from result set
                memoryResultSet.absolute(index + 1);
                value = memoryResultSet.getBytes(columnIndex);
            } else value = null;
        }
        wasNull = (value == null);
        try {
            return ((byte[])value);
        } catch (ClassCastException e) {
            throw OraDriver.factory.createSQLException("[CachedRowSet] Can not convert "
                + value.getClass() + " to byte[]!");
        }
    }

    public byte[] getBytes(String columnName) throws SQLException {
        return getBytes(findColumn(columnName));
    }

    public byte getByte(String columnName) throws SQLException {
        return getByte(findColumn(columnName));
    }

    /**
     * Values taken from the change arrays must be Number instances; any other type raises the
     * conversion SQLException.
     */
    public byte getByte(int columnIndex) throws SQLException {
        checkResultSet();
        checkCurrentRow();

        byte data;
        Object value = null;
        int index = mapToOriginalRow(cursorRow);
        boolean valueFound = false;

        // if value has been update, the value does not be read from resultSet
        if (hasPendingUpdates && updateBuffer[columnIndex - 1][0].equals(UPDATED_VALUE)) {
            valueFound = true;
            value = updateBuffer[columnIndex - 1][1] == NULL_VALUE
                ? null
                : updateBuffer[columnIndex - 1][1];
        }
        if (!valueFound) {
            if (hasNewColumnValue(columnIndex - 1)) {
                value = ((Object[])rows[cursorRow][1])[columnIndex - 1] == NULL_VALUE
                    ? null
                    : ((Object[])rows[cursorRow][1])[columnIndex - 1];
            } else if (hasOriginalColumnValue(columnIndex - 1)) {
                value = ((Object[])originalRows[index][1])[columnIndex - 1] == NULL_VALUE
                    ? null
                    : ((Object[])originalRows[index][1])[columnIndex - 1];
            } else if (index < this.resultRowCount) {
                memoryResultSet.absolute(index + 1);
                int value2 = memoryResultSet.getByte(columnIndex);
                wasNull = memoryResultSet.wasNull();
                return (byte)value2;
            } else {
                wasNull = true;
                return 0;
            }
        }
        try {
            if (value != null) {
                wasNull = false;
                return ((Number)value).byteValue();
            }
            wasNull = true;
        } catch (ClassCastException e) {
            throw OraDriver.factory.createSQLException("[CachedRowSet] Can not convert "
                + value.getClass() + " to java.lang.Byte!");
        }
        return (byte)0;
    }

    /**
     * Stored values must be Boolean: a Number such as Integer 1 raises the conversion SQLException
     * instead of reading as true. Values from the result set come from its getBoolean.
     */
    public boolean getBoolean(int columnIndex) throws SQLException {
        checkResultSet();
        checkCurrentRow();

        Object value = null;
        int index = mapToOriginalRow(cursorRow);
        boolean valueFound = false;

        // if value has been update, the value does not be read from resultSet
        if (hasPendingUpdates && updateBuffer[columnIndex - 1][0].equals(UPDATED_VALUE)) {
            valueFound = true;
            value = updateBuffer[columnIndex - 1][1] == NULL_VALUE
                ? null
                : updateBuffer[columnIndex - 1][1];
        }
        if (!valueFound) {
            if (hasNewColumnValue(columnIndex - 1)) {
                value = ((Object[])rows[cursorRow][1])[columnIndex - 1] == NULL_VALUE
                    ? null
                    : ((Object[])rows[cursorRow][1])[columnIndex - 1];
            } else if (hasOriginalColumnValue(columnIndex - 1)) {
                value = ((Object[])originalRows[index][1])[columnIndex - 1] == NULL_VALUE
                    ? null
                    : ((Object[])originalRows[index][1])[columnIndex - 1];
            } else if (index < this.resultRowCount) {
                memoryResultSet.absolute(index + 1);
                boolean value2 = memoryResultSet.getBoolean(columnIndex);
                wasNull = memoryResultSet.wasNull();
                return value2;
            } else {
                wasNull = true;
                return false;
            }
        }
        try {
            if (value != null) {
                this.wasNull = false;
                return ((Boolean)value).booleanValue();
            }
            this.wasNull = true;
        } catch (ClassCastException e) {
            throw OraDriver.factory.createSQLException("[CachedRowSet] Can not convert "
                + value.getClass() + " to java.lang.Boolean!");
        }
        return false;
    }

    public boolean getBoolean(String columnName) throws SQLException {
        return getBoolean(findColumn(columnName));
    }

    public Blob getBlob(int columnIndex) throws SQLException {
        checkResultSet();
        checkCurrentRow();

        Object value = null;
        int index = mapToOriginalRow(cursorRow);
        boolean valueFound = false;
        // if value has been update, the value does not be read from resultSet
        if (hasPendingUpdates && updateBuffer[columnIndex - 1][0].equals(UPDATED_VALUE)) {
            valueFound = true;
            value = updateBuffer[columnIndex - 1][1] == NULL_VALUE
                ? null
                : updateBuffer[columnIndex - 1][1];
        }
        if (!valueFound) {
            if (hasNewColumnValue(columnIndex - 1)) {
                value = ((Object[])rows[cursorRow][1])[columnIndex - 1] != NULL_VALUE
                    ? ((Object[])rows[cursorRow][1])[columnIndex - 1]
                    : null;
            } else if (hasOriginalColumnValue(columnIndex - 1)) {
                value = ((Object[])originalRows[index][1])[columnIndex - 1] != NULL_VALUE
                    ? ((Object[])originalRows[index][1])[columnIndex - 1]
                    : null;
            } else if (index < this.resultRowCount) {
                // get the new value from result set
                memoryResultSet.absolute(index + 1);
                value = memoryResultSet.getBlob(columnIndex);
            } else value = null;
        }
        wasNull = (value == null);
        try {
            return ((java.sql.Blob)value);
        } catch (ClassCastException e) {
            throw OraDriver.factory.createSQLException("[CachedRowSet] Can not convert "
                + value.getClass() + " to java.sql.Blob!");
        }
    }

    public java.sql.Blob getBlob(String columnName) throws SQLException {
        return getBlob(findColumn(columnName));
    }

    public InputStream getBinaryStream(String columnName) throws SQLException {
        return getBinaryStream(findColumn(columnName));
    }

    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        checkResultSet();
        checkCurrentRow();

        Object value = null;
        int index = mapToOriginalRow(cursorRow);
        boolean valueFound = false;
        // if value has been update, the value does not be read from resultSet
        if (hasPendingUpdates && updateBuffer[columnIndex - 1][0].equals(UPDATED_VALUE)) {
            valueFound = true;
            value = updateBuffer[columnIndex - 1][1] == NULL_VALUE
                ? null
                : updateBuffer[columnIndex - 1][1];
        }
        if (!valueFound) {
            if (hasNewColumnValue(columnIndex - 1)) {
                value = ((Object[])rows[cursorRow][1])[columnIndex - 1] != NULL_VALUE
                    ? ((Object[])rows[cursorRow][1])[columnIndex - 1]
                    : null;
            } else if (hasOriginalColumnValue(columnIndex - 1)) {
                value = ((Object[])originalRows[index][1])[columnIndex - 1] != NULL_VALUE
                    ? ((Object[])originalRows[index][1])[columnIndex - 1]
                    : null;
            } else if (index < this.resultRowCount) {
                // get the new value from result set
                memoryResultSet.absolute(index + 1);
                value = memoryResultSet.getBinaryStream(columnIndex);
            } else value = null;
        }

        wasNull = (value == null);
        try {
            return ((InputStream)value);
        } catch (ClassCastException e) {
            throw OraDriver.factory.createSQLException("[CachedRowSet] Can not convert "
                + value.getClass() + " to java.io.InputStream!");
        }
    }

    /**
     * Rescales without rounding: 2.5 with scale 2 gives 2.50, while 2.555 with scale 2 makes
     * setScale throw ArithmeticException. A null value gives null with wasNull true.
     */
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        BigDecimal bigDecimal;
        if ((bigDecimal = getBigDecimal(columnIndex)) != null) {
            wasNull = false;
            bigDecimal = bigDecimal.setScale(scale);
        } else wasNull = true;
        return bigDecimal;
    }

    public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
        return getBigDecimal(findColumn(columnName), scale);
    }

    public BigDecimal getBigDecimal(String columnName) throws SQLException {
        return getBigDecimal(findColumn(columnName));
    }

    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        checkResultSet();
        checkCurrentRow();

        Object value = null;

        int index = mapToOriginalRow(cursorRow);
        boolean valueFound = false;

        // if value has been update, the value does not be read from resultSet
        if (hasPendingUpdates && updateBuffer[columnIndex - 1][0].equals(UPDATED_VALUE)) {
            valueFound = true;
            value = updateBuffer[columnIndex - 1][1] == NULL_VALUE
                ? null
                : updateBuffer[columnIndex - 1][1];
        }
        if (!valueFound) {
            if (hasNewColumnValue(columnIndex - 1)) {
                value = ((Object[])rows[cursorRow][1])[columnIndex - 1] != NULL_VALUE
                    ? ((Object[])rows[cursorRow][1])[columnIndex - 1]
                    : null;
            } else if (hasOriginalColumnValue(columnIndex - 1)) {
                value = ((Object[])originalRows[index][1])[columnIndex - 1] != NULL_VALUE
                    ? ((Object[])originalRows[index][1])[columnIndex - 1]
                    : null;
            } else if (index < this.resultRowCount) {
                // get the new value from result set
                memoryResultSet.absolute(index + 1);
                value = memoryResultSet.getBigDecimal(columnIndex);
            } else value = null;
        }
        wasNull = (value == null);
        try {
            return ((BigDecimal)value);
        } catch (ClassCastException e) {
            throw OraDriver.factory.createSQLException("[CachedRowSet] Can not convert "
                + value.getClass() + " to java.math.BigDecimal!");
        }
    }

    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        checkResultSet();
        checkCurrentRow();

        Object value = null;
        int index = mapToOriginalRow(cursorRow);
        boolean valueFound = false;
        // if value has been update, the value does not be read from resultSet
        if (hasPendingUpdates && updateBuffer[columnIndex - 1][0].equals(UPDATED_VALUE)) {
            valueFound = true;
            value = updateBuffer[columnIndex - 1][1] == NULL_VALUE
                ? null
                : updateBuffer[columnIndex - 1][1];
        }
        if (!valueFound) {
            if (hasNewColumnValue(columnIndex - 1)) {
                value = ((Object[])rows[cursorRow][1])[columnIndex - 1] != NULL_VALUE
                    ? ((Object[])rows[cursorRow][1])[columnIndex - 1]
                    : null;
            } else if (hasOriginalColumnValue(columnIndex - 1)) {
                value = ((Object[])originalRows[index][1])[columnIndex - 1] != NULL_VALUE
                    ? ((Object[])originalRows[index][1])[columnIndex - 1]
                    : null;
            } else if (index < this.resultRowCount) {
                // get the new value from result set
                memoryResultSet.absolute(index + 1);
                value = memoryResultSet.getAsciiStream(columnIndex);
            } else value = null;
        }
        wasNull = (value == null);
        try {
            return ((InputStream)value);
        } catch (ClassCastException e) {
            throw OraDriver.factory.createSQLException("[CachedRowSet] Can not convert "
                + value.getClass() + " to java.io.InputStream!");
        }
    }

    public InputStream getAsciiStream(String columnName) throws SQLException {
        return getAsciiStream(findColumn(columnName));
    }

    public java.sql.Array getArray(int columnIndex) throws SQLException {
        checkResultSet();
        checkCurrentRow();

        Object value = null;
        int index = mapToOriginalRow(cursorRow);
        boolean valueFound = false;
        // if value has been update, the value does not be read from resultSet
        if (hasPendingUpdates && updateBuffer[columnIndex - 1][0].equals(UPDATED_VALUE)) {
            valueFound = true;
            value = updateBuffer[columnIndex - 1][1] == NULL_VALUE
                ? null
                : updateBuffer[columnIndex - 1][1];
        }
        if (!valueFound) {
            if (hasNewColumnValue(columnIndex - 1)) {
                value = ((Object[])rows[cursorRow][1])[columnIndex - 1] != NULL_VALUE
                    ? ((Object[])rows[cursorRow][1])[columnIndex - 1]
                    : null;
            } else if (hasOriginalColumnValue(columnIndex - 1)) {
                value = ((Object[])originalRows[index][1])[columnIndex - 1] != NULL_VALUE
                    ? ((Object[])originalRows[index][1])[columnIndex - 1]
                    : null;
            } else if (index < this.resultRowCount) {
                // get the new value from result set
                memoryResultSet.absolute(index + 1);
                value = memoryResultSet.getArray(columnIndex);
            } else value = null;
        }
        wasNull = (value == null);
        try {
            return ((java.sql.Array)value);
        } catch (ClassCastException e) {
            throw OraDriver.factory.createSQLException("[CachedRowSet] Can not convert "
                + value.getClass() + " to java.sql.Array!");
        }
    }

    public java.sql.Array getArray(String columnName) throws SQLException {
        return getArray(findColumn(columnName));
    }

    /**
     * Goes to the lowest index not marked DELETED, or to index 0 with showDeleted; when every row
     * is deleted it returns false and the cursor stays where it was.
     */
    public boolean first() throws SQLException {
        checkResultSet();
        onInsertRow = false;
        if (hasPendingUpdates) {
            for (int i = 0; i < insertRowValues.length; i++) {
                updateBuffer[i][0] = NOT_UPDATED_VALUE;
                updateBuffer[i][1] = null;
            }
            hasPendingUpdates = false;
        }
        notifyListeners(1);
        int tmpCursor = 0;
        if (rowCount <= 0) { return false; }

        if (showDeleted) {
            cursorRow = tmpCursor;
            return true;
        }
        while (tmpCursor < rowCount && rows[tmpCursor][0] == DELETED) {
            tmpCursor++;
        }
        if (tmpCursor < rowCount) {
            cursorRow = tmpCursor;
            return true;
        }
        return false;
    }

    /**
     * Linear search without regard to case; with two columns of the same name the first wins. An
     * unknown name gives SQLState S0022.
     */
    public int findColumn(String columnName) throws SQLException {
        checkResultSet();
        for (int i = 0; i < this.columnCount; i++) {
            if (columnNames[i].equalsIgnoreCase(columnName)) { return i + 1; }
        }
        throw OraDriver.factory.createSQLException("[CachedRowSet]Column '" + columnName
            + "' not found.", "S0022");
    }

    /**
     * Runs command on the connection from getConnection and replaces the held data with its
     * result. With parameters a scroll-insensitive prepared statement receives them through
     * setParameters; without them a plain statement runs the text. Of the stored statement
     * settings only maxRows and escape processing are applied, and the result must be this
     * driver's in-memory result set.
     */
    public void execute() throws SQLException {
        // Opens or reuses the connection; when none can be made it fails before any statement is
        // created.
        getConnection();
        // create new statement
        Statement stmt = (params.size() > 0)
            ? connection.prepareStatement(command, ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY)
            : connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY);

        // create new resultSet
        ResultSet rs;
        try {
            if (maxRows >= 0) {
                stmt.setMaxRows(maxRows);
            }
            stmt.setEscapeProcessing(escapeProcessing);
            if (params.size() > 0) {
                // executeParams now names the same Vector as params, so later setParameter calls
                // and setCommand reach it too.
                executeParams = params;
                // A pooled connection hands out pool statements; any other statement is taken to
                // be this driver's own.
                if (stmt instanceof PoolPreparedStatement) {
                    setParameters((PoolPreparedStatement)stmt);
                    rs = ((PoolPreparedStatement)stmt).executeQuery();
                } else {
                    setParameters((OraPreparedStatement)stmt);
                    rs = ((OraPreparedStatement)stmt).executeQuery();
                }
                // A pool wrapper is unwrapped so the driver's own result set reaches the cast
                // below.
                if (rs instanceof PoolResultSet) {
                    rs = ((PoolResultSet)rs).resultSet;
                }
            } else {
                rs = stmt.executeQuery(command);
                if (rs instanceof PoolResultSet) {
                    rs = ((PoolResultSet)rs).resultSet;
                }
            }
        } catch (SQLException | RuntimeException e) {
            // the new statement is closed when the query fails
            try {
                stmt.close();
            } catch (Exception ignore) {
            }
            throw e;
        }

        this.memoryResultSet = (Ora2MemoryResultSet)rs;
        // the statement of the previous execute is closed
        if (this.statement != null) {
            // The old statement is closed only after the new query succeeded, so a failed query
            // leaves the previous data and statement in place.
            this.statement.close();
        }
        this.statement = stmt;

        // throw SQLException, if ResultSet is not scrollable
        if (memoryResultSet.getType() == ResultSet.TYPE_FORWARD_ONLY) { throw OraDriver.factory
            .createSQLException("ResultSet is not scrollable!"); }

        // insertRowValues must exist before loadRows, which sizes its buffer loop by it.
        this.columnCount = memoryResultSet.metaData.getColumnCount();
        insertRowValues = new Object[columnCount];
        // read all rows of resultSet into RowSet
        loadRows(memoryResultSet);
        // rowSetChanged tells listeners the contents were replaced.
        notifyListeners(3);
    }

    /**
     * Marks the current row DELETED, or drops it from rows when it was INSERTED, and lowers
     * visibleRowCount; the database sees the delete only in acceptChanges. Off the rows it returns
     * without change, after rowChanged was already fired.
     */
    public void deleteRow() throws SQLException {
        checkResultSet();
        notifyListeners(2);

        // move cursor to right position
        if (cursorRow < 0 || cursorRow >= rowCount) { return; }
        // find the next row which is not in deleted state
        while (cursorRow < rowCount - 1 && rows[cursorRow][0] == DELETED) {
            // Steps forward over DELETED rows, on which the cursor can stand when showDeleted is
            // set; the last row is not passed.
            cursorRow++;
        }
        // if only deleted rows are left the cursor is set afterLast
        if (rows[cursorRow][0] == DELETED) {
            // Only deleted rows from here to the end: the cursor moves after the last row and
            // nothing is changed.
            this.afterLast();
            return;
        }
        // an inserted row is removed, any other row is marked as deleted
        if (rows[cursorRow][0] == INSERTED) {
            Object[][] tmpRows = rows;
            // Example: rowCount 4 and cursor 1 on an INSERTED row: the new array has 3 entries,
            // index 0 is copied, then old indexes 2 and 3 move to 1 and 2, so the cursor now
            // stands on the row that followed.
            rows = new Object[--rowCount][2];
            // copy the remaining rows
            if (rowCount > 0) {
                if (cursorRow > 0) {
                    System.arraycopy(tmpRows, 0, rows, 0, cursorRow);
                    if (cursorRow < rowCount)
                        System
                            .arraycopy(tmpRows, cursorRow + 1, rows, cursorRow, rowCount
                                - cursorRow);
                } else System.arraycopy(tmpRows, 0 + 1, rows, 0, rowCount);
            }
        } else {
            // The entry keeps its change array, so cancelRowDelete can bring its edits back.
            rows[cursorRow][0] = DELETED;
        }
        visibleRowCount--;
    }

    /**
     * Releases the result set, statement and connection, each with errors ignored, so close also
     * works on a rowset that never held them. Afterwards isClosed is true and data access fails in
     * checkResultSet.
     */
    public void close() throws SQLException {
        try {
            memoryResultSet.close();
        } catch (Exception ignore) {
        }
        memoryResultSet = null;
        try {
            statement.close();
        } catch (Exception ignore) {
        }
        statement = null;
        try {
            connection.close();
        } catch (Exception ignore) {
        }
        connection = null;
        // The row data goes as well; a later execute or populate builds it again.
        rows = null;
        // fire roSetChanged event
        notifyListeners(3);
    }

    public void clearWarnings() throws SQLException {
        checkResultSet();
        memoryResultSet.clearWarnings();
    }

    /**
     * Also clears the parameters of a held prepared statement; the next execute prepares a new
     * statement anyway.
     */
    public void clearParameters() throws SQLException {
        if (statement instanceof PreparedStatement) {
            ((PreparedStatement)statement).clearParameters();
        }
        params.removeAllElements();
    }

    /**
     * Edits still in updateBuffer are dropped, and changes taken by updateRow (status UPDATED) are
     * undone through refreshRow. Inserted and deleted rows are left as they are.
     */
    public void cancelRowUpdates() throws SQLException {
        checkResultSet();
        checkCurrentRow();
        // If the RowSet is empty and the cursor is not the inserted row an
        // exception is
        // thrown
        if (rowCount <= 0 && onInsertRow == false && !rowInserted()
            && !rowDeleted()) {
            throw OraDriver.factory
                .createSQLException("[CachedRowSet]The CachedRowSet has no data.");
        }
        // Pending edits are dropped before the row itself is looked at.
        for (int i = 0; i < insertRowValues.length; i++) {
            updateBuffer[i][0] = NOT_UPDATED_VALUE;
            updateBuffer[i][1] = null;
        }
        hasPendingUpdates = false;
        // if the current row has been updated then we must refresh the row to
        // override the changes
        if (rows[cursorRow][0] == UPDATED) {
            rows[cursorRow][0] = UNMODIFIED;
            refreshRow();
        }
    }

    /**
     * Sets the cursor to -1 without checking for data; loadRows, readObject, restoreOriginal and
     * release use it to reset the cursor.
     */
    public void beforeFirst() {
        onInsertRow = false;
        notifyListeners(1);
        cursorRow = -1;
    }

    /**
     * rowCount counts deleted rows as well, so the index lands past every physical row.
     */
    public void afterLast() throws SQLException {
        checkResultSet();
        onInsertRow = false;
        notifyListeners(1);
        cursorRow = this.rowCount;
    }

    public void addRowSetListener(RowSetListener listener) {
        if (listeners == null) {
            listeners = new Vector();
        }
        listeners.addElement(listener);
    }

    /**
     * Moves to the row-th visible row, counting from the end for negative numbers; 0 is rejected.
     * With deleted rows hidden, the target is first taken as if none were deleted and then moved
     * past each DELETED row met. Example: rows 0..4 with row 2 DELETED: absolute(3) starts at
     * index 2, meets the deleted row and ends at 3; absolute(-3) starts at 2 (5 - 3), meets it and
     * ends at 1.
     */
    public boolean absolute(int row) throws SQLException {
        checkResultSet();
        onInsertRow = false;
        if (hasPendingUpdates) {
            for (int i = 0; i < insertRowValues.length; i++) {
                updateBuffer[i][0] = NOT_UPDATED_VALUE;
                updateBuffer[i][1] = null;
            }
            hasPendingUpdates = false;
        }
        if (row == 0) { throw OraDriver.factory
            .createSQLException("The row number must be different from 0!"); }
        if (getShowDeleted()) {
            if (row < 0) {
                // A negative number beyond the row count puts the cursor before the first row and
                // returns false; a positive one beyond it puts the cursor after the last.
                if (this.rowCount >= (-1 * row))
                    cursorRow = this.rowCount + row;
                else {
                    this.beforeFirst();
                    return false;
                }
            } else if (this.rowCount >= row) cursorRow = row - 1;
            else {
                this.afterLast();
                return false;
            }
        } else {
            // negative row numbers count from the end
            if (row < 0) {
                if (visibleRowCount >= (-1 * row)) {
                    cursorRow = rowCount + row;
                    // Counting down from the end, each deleted row met pushes the target one
                    // further back; the loop bound follows the moving cursor.
                    for (int i = rowCount - 1; i >= cursorRow; i--) {
                        if (rows[i][0] == DELETED) {
                            cursorRow--;
                        }
                    }
                } else {
                    this.beforeFirst();
                    return false;
                }
            } else if (visibleRowCount >= row) {
                cursorRow = row - 1;
                // The same going forward: each deleted row at or before the target pushes it one
                // further on.
                for (int i = 0; i <= cursorRow; i++) {
                    if (rows[i][0] == DELETED) {
                        cursorRow++;
                    }
                }
            } else {
                this.afterLast();
                return false;
            }

        }
        return true;
    }

    /**
     * @return true, if deleted rows are visibly.
     */
    public boolean getShowDeleted() throws SQLException {
        return showDeleted;
    }

    /**
     * Sets deleted rows visibility
     */
    public void setShowDeleted(boolean showDeleted) throws SQLException {
        // Affects only later cursor moves and size(); the current position is kept.
        this.showDeleted = showDeleted;
    }

    /**
     * Populates the RowSet with data from the given ResultSet.
     */
    public void populate(ResultSet data) throws SQLException {
        // throw SQLException, if ResultSet is not scrollable
        if (data.getType() == ResultSet.TYPE_FORWARD_ONLY) { throw OraDriver.factory
            .createSQLException("ResultSet is not scrollable!"); }
        // Only this driver's in-memory result sets, also behind a pool wrapper, can be copied; one
        // reading from a server cursor is refused, and any other class raises ClassCastException.
        Ora2MemoryResultSet source;
        if (data instanceof Ora2MemoryResultSet) {
            source = (Ora2MemoryResultSet)data;
        } else if (data instanceof PoolResultSet) {
            source = (Ora2MemoryResultSet)((PoolResultSet)data).resultSet;
        } else if (data instanceof Ora2NonMemoryResultSet) { throw OraDriver.factory
            .createSQLException("ResultSet uses server cursor!"); }
        else throw new ClassCastException("You must use ResultSet from this driver!");
        source.next();
        // copy the cached data of the source into a new in-memory ResultSet
        memoryResultSet = OraDriver.factory.createMemoryResultSet();
        // The row data and column descriptions are shared with the source, not copied; the new
        // result set only gets its own cursor, connection and metadata.
        memoryResultSet.rows = source.rows;
        memoryResultSet.rowCount = source.rowCount;
        memoryResultSet.columns = source.columns;
        memoryResultSet.fetchOptions = source.fetchOptions;
        memoryResultSet.rowLobs = source.rowLobs;
        // create temporary connection only used for read
        memoryResultSet.connection = OraDriver.factory.createConnection();
        memoryResultSet.connection.autoCommit = false;
        // create new metaData object
        memoryResultSet.metaData = OraDriver.factory
            .createResultSetMetaData(memoryResultSet.connection,
                memoryResultSet.columns);
        memoryResultSet.absolute(source.rowIndex + 1);
        // Concurrency follows the source result set.
        this.concurrency = data.getConcurrency();
        this.columnCount = source.metaData.getColumnCount();
        insertRowValues = new Object[columnCount];
        // loadRows takes counts and column names from the source but counts resultRowCount on the
        // new memoryResultSet.
        loadRows(source);

        // the command is stored lowercase
        command = source.cursorName;
        // command takes the source's cursor name in lower case; a null name leaves command null.
        if (command != null) {
            command = command.toLowerCase();
        }
        // close the original ResultSet
        data.close();
    }

    /**
     * populates the RowSet and sets used Connection. Beware the Connection will
     * be cloesed if close method is called!
     */
    public void execute(Connection conn) throws SQLException {
        connection = conn;
        execute();
    }

    /**
     * Writes the changes held in rows to tableName in row order: UPDATE for UPDATED rows, DELETE
     * for DELETED rows and INSERT for INSERTED rows, with auto-commit off and one commit at the
     * end. After each statement the row becomes UNMODIFIED; updated and inserted values move into
     * originalRows and deleted originals are marked removed, so later reads and another
     * acceptChanges start from what the database now holds. Nothing is written when the rowset is
     * empty or tableName is null.
     */
    public void acceptChanges() throws SQLException {
        checkResultSet();
        // Turning read-only off also makes a held connection writable, since setReadOnly forwards
        // the flag.
        setReadOnly(false);
        // getConnection applies readOnly, now false, to a connection it opens.
        getConnection();
        // first row which has been updated/inserted/deleted
        int index = -1;
        // store end of result
        int end = rowCount;
        int index2 = 0;
        // flag is used to store if datas have been delete
        boolean hasDeletions = false;
        // the current row is stored
        int storeCursorRow = cursorRow;
        if (rowCount > 0) {
            if (tableName != null) {
                // autocommitmode is set to false
                boolean autoCommit = connection.getAutoCommit();
                // The prior auto-commit mode is kept for executeChange, which restores it after a
                // failure.
                connection.setAutoCommit(false);
                // the flag for contained deletions is reseted
                hadDeletions = false;
                int mapRow;
                // read changed data from rows and updates table in DB
                for (int row = 0; row < end; row++) {
                    // Positions in rows and originalRows differ once acceptChanges has deleted
                    // rows; mapToOriginalRow translates between them.
                    mapRow = mapToOriginalRow(row);
                    if (rows[row][0] == UPDATED) {
                        // The UPDATE finds the row by its previous values. The WHERE clause has
                        // one null-safe "decode(column,?,0,1)=0" per column that passes the type
                        // test, joined by " and "; columns ID and NAME give
                        // "decode(ID,?,0,1)=0 and decode(NAME,?,0,1)=0". The trailing " and " left
                        // when the last column is skipped is cut off below.
                        String whereClause = "";
                        String updateList = "";
                        for (int i = 1; i <= columnCount; i++) {
                            if (memoryResultSet.metaData.getColumnTypeName(i) != "image"
                                && memoryResultSet.metaData.getColumnTypeName(i)
                                    .toUpperCase() != "LONG"
                                && memoryResultSet.metaData.getColumnTypeName(i)
                                    .toUpperCase() != "CURRVAL"
                                && memoryResultSet.metaData.getColumnTypeName(i)
                                    .toUpperCase() != "NEXTVAL") {

                                whereClause = whereClause + "decode(" + columnNames[i - 1]
                                    + ",?,0,1)=0";
                                if (i < columnCount) {
                                    whereClause = whereClause + " and ";
                                }
                            }
                        }
                        if (whereClause.endsWith(" and ")) {
                            whereClause = whereClause.substring(0, whereClause.length() - 5);
                        }
                        // SET list: one column=? for each non-null entry of the change array,
                        // comma-separated; NULL_VALUE entries are included and bound as null.
                        // Example: change array [null, "Bob"] over ID, NAME gives "NAME=?".
                        for (int i = 0; i < columnCount; i++) {
                            index2 = i;
                            if (((Object[])rows[row][1])[index2] != null) {
                                updateList = ((updateList.endsWith(","))
                                    || updateList.length() == 0)
                                    ? updateList
                                    : updateList + ",";
                                updateList = updateList + columnNames[index2] + "=?";
                            }
                        }
                        // An OraConnection gives the driver's statement; any other connection is
                        // taken to be a pool connection.
                        PreparedStatement stt = (connection instanceof OraConnection)
                            ? (PreparedStatement)((OraPreparedStatement)connection
                                .prepareStatement("update " + tableName + " set "
                                    + updateList + " where " + whereClause))
                            : (PreparedStatement)((PoolPreparedStatement)connection
                                .prepareStatement("update " + tableName + " set "
                                    + updateList + " where " + whereClause));
                        // SET values bind first, from position 1, and pos then continues for the
                        // WHERE values. With ID and NAME both passing the type test and only NAME
                        // changed: 1 is the new NAME, 2 the old ID, 3 the old NAME.
                        int pos = 1;
                        for (int i = 0; i < columnCount; i++) {
                            index2 = i;
                            if (((Object[])rows[row][1])[index2] != null) {
                                stt
                                    .setObject(pos,
                                        ((Object[])rows[row][1])[index2] == NULL_VALUE
                                            ? null
                                            : ((Object[])rows[row][1])[index2]);
                                pos++;
                            }
                        }
                        // WHERE values are the row's values before this write: from the in-memory
                        // result set for an UNMODIFIED original, from the stored value of an
                        // UPDATED original when it holds the column, else from the result set or
                        // null, and from the stored values for other originals.
                        for (int j = 0; j < columnCount; j++) {
                            if (memoryResultSet.metaData.getColumnTypeName(j + 1) != "image"
                                && memoryResultSet.metaData.getColumnTypeName(j + 1)
                                    .toUpperCase() != "LONG"
                                && memoryResultSet.metaData.getColumnTypeName(j + 1)
                                    .toUpperCase() != "CURRVAL"
                                && memoryResultSet.metaData.getColumnTypeName(j + 1)
                                    .toUpperCase() != "NEXTVAL") {
                                if (originalRows[mapRow][0] == UNMODIFIED) {
                                    memoryResultSet.absolute(mapRow + 1);
                                    stt.setObject(pos, memoryResultSet.getObject(j + 1));
                                } else if (originalRows[mapRow][0] == UPDATED) {
                                    if (((Object[])originalRows[mapRow][1])[j] != null) {
                                        stt
                                            .setObject(
                                                pos,
                                                ((Object[])originalRows[mapRow][1])[j] == NULL_VALUE
                                                    ? null
                                                    : ((Object[])originalRows[mapRow][1])[j]);
                                    } else if (mapRow < this.resultRowCount) {
                                        memoryResultSet.absolute(mapRow + 1);
                                        stt
                                            .setObject(pos, memoryResultSet
                                                .getObject(j + 1));

                                    } else stt.setObject(pos, null);
                                } else {
                                    stt
                                        .setObject(
                                            pos,
                                            ((Object[])originalRows[mapRow][1])[j] == NULL_VALUE
                                                ? null
                                                : ((Object[])originalRows[mapRow][1])[j]);
                                }
                                pos++;
                            }
                        }//for-end

                        // A failure rolls back, restores auto-commit and propagates out of
                        // acceptChanges; rows not yet reached keep their changes.
                        executeChange(stt, autoCommit);
                        // after the datas in the DB has been updated the new values
                        // are
                        // also stored in the 'original' data and the status is reset
                        originalRows[mapRow][0] = UPDATED;
                        // Columns written now are merged into the stored values, so a column
                        // changed by an earlier acceptChanges keeps its value when this write left
                        // it out.
                        if (originalRows[mapRow][1] != null) { // not all columns have
                            // been updated
                            for (int j = 0; j < columnCount; j++) {
                                if (((Object[])rows[row][1])[j] != null) {
                                    ((Object[])originalRows[mapRow][1])[j] = ((Object[])rows[row][1])[j];
                                }

                            }
                        } else {
                            // First write of this row: its change array becomes the stored values
                            // as it is, and rows drops its own reference right after.
                            originalRows[mapRow][1] = rows[row][1];
                        }
                        rows[row][0] = UNMODIFIED;
                        rows[row][1] = null;
                        if (index == -1) {
                            index = row;
                        }
                    }
                    else {
                        if (rows[row][0] == DELETED) {
                            // The DELETE finds the row by the same decode conditions the UPDATE
                            // above uses.
                            String whereClause = "";
                            for (int i = 1; i <= columnCount; i++) {
                                if (memoryResultSet.metaData.getColumnTypeName(i) != "image"
                                    && memoryResultSet.metaData.getColumnTypeName(i)
                                        .toUpperCase() != "LONG"
                                    && memoryResultSet.metaData.getColumnTypeName(i)
                                        .toUpperCase() != "CURRVAL"
                                    && memoryResultSet.metaData.getColumnTypeName(i)
                                        .toUpperCase() != "NEXTVAL") {

                                    whereClause = whereClause + "decode(" + columnNames[i - 1]
                                        + ",?,0,1)=0";
                                    if (i < columnCount) {
                                        whereClause = whereClause + " and ";
                                    }
                                }
                            }
                            if (whereClause.endsWith(" and ")) {
                                whereClause = whereClause.substring(0,
                                    whereClause.length() - 5);
                            }
                            PreparedStatement stt = (connection instanceof OraConnection)
                                ? (PreparedStatement)((OraPreparedStatement)connection
                                    .prepareStatement("delete from " + tableName
                                        + " where " + whereClause))
                                : (PreparedStatement)((PoolPreparedStatement)connection
                                    .prepareStatement("delete from " + tableName
                                        + " where " + whereClause));
                            // pos starts at 0 here and each bind uses pos + 1.
                            int pos = 0;
                            for (int j = 0; j < columnCount; j++) {
                                if (memoryResultSet.metaData.getColumnTypeName(j + 1) != "image"
                                    && memoryResultSet.metaData.getColumnTypeName(j + 1)
                                        .toUpperCase() != "LONG"
                                    && memoryResultSet.metaData.getColumnTypeName(j + 1)
                                        .toUpperCase() != "CURRVAL"
                                    && memoryResultSet.metaData.getColumnTypeName(j + 1)
                                        .toUpperCase() != "NEXTVAL") {
                                    // For each column the bound value is taken, in this order,
                                    // from the row's change array, then for an INSERTED original
                                    // from its stored values, for an UNMODIFIED original from the
                                    // in-memory result set, and otherwise from a stored value or
                                    // the result set.
                                    if (rows[row][1] != null
                                        && ((Object[])rows[row][1])[j] != null) {
                                        stt
                                            .setObject(
                                                pos + 1,
                                                ((Object[])rows[row][1])[j] == NULL_VALUE
                                                    ? null
                                                    : ((Object[])rows[row][1])[j]);
                                    }
                                    else if (originalRows[mapRow][0] == INSERTED
                                        || originalRows[mapRow][0] == UNMODIFIED) {
                                        if (originalRows[mapRow][0] == INSERTED) {
                                            stt
                                                .setObject(
                                                    pos + 1,
                                                    ((Object[])originalRows[mapRow][1])[j] == NULL_VALUE
                                                        ? null
                                                        : ((Object[])originalRows[mapRow][1])[j]);
                                        } else if (mapRow <= this.resultRowCount) {
                                            memoryResultSet.absolute(mapRow + 1);
                                            stt.setObject(pos + 1, memoryResultSet
                                                .getObject(j + 1));

                                        } else stt.setObject(pos + 1, null);

                                    }
                                    else if (originalRows[mapRow][1] != null
                                        && ((Object[])originalRows[mapRow][1])[j] != null) {

                                        stt
                                            .setObject(
                                                pos + 1,
                                                ((Object[])originalRows[mapRow][1])[j] == NULL_VALUE
                                                    ? null
                                                    : ((Object[])originalRows[mapRow][1])[j]);
                                    }
                                    else if (mapRow <= this.resultRowCount) {
                                        memoryResultSet.absolute(mapRow + 1);
                                        stt.setObject(pos + 1, memoryResultSet
                                            .getObject(j + 1));

                                    } else stt.setObject(pos + 1, null);
                                    pos++;
                                }
                            }
                            // the row is reset and the original row is
                            // marked as removed
                            rows[row][0] = UNMODIFIED;
                            rows[row][1] = null;
                            // A null status marks the original as removed during this pass; after
                            // the loop it becomes DELETED, which mapToOriginalRow skips.
                            originalRows[mapRow][0] = null;
                            originalRows[mapRow][1] = null;
                            executeChange(stt, autoCommit);
                            // rowCount drops, while the entry stays in rows at this index as an
                            // UNMODIFIED row.
                            rowCount--;
                            hasDeletions = true;
                            if (index == -1) {
                                index = row;
                            }
                        } else {
                            if (rows[row][0] == INSERTED) {
                                // whereClause holds the column list here and values the matching
                                // placeholders; only columns with a non-null entry take part.
                                // Example: [1, null, NULL_VALUE] over ID, NAME, CITY gives
                                // "ID,CITY" and "?,?", and CITY is bound as null.
                                String whereClause = "";
                                String values = "";
                                for (int i = 0; i < columnCount; i++) {
                                    if (((Object[])rows[row][1])[i] != null) {
                                        if (whereClause != "") {
                                            whereClause = whereClause + ","
                                                + columnNames[i];
                                            values = values + ",?";
                                        } else {
                                            whereClause = columnNames[i];
                                            values = "?";
                                        }
                                    }
                                }
                                if (values.length() == 0) {
                                    // one hasn't entered any values! => print warning
                                    DriverManager
                                        .println("[CachedRowSet]Empty rows can not be inserted in Oracle!");
                                    // remove this one...
                                    Object[][] oldRows = rows;
                                    // The empty row is dropped from rows and the counters before
                                    // anything is sent.
                                    rowCount--;
                                    if (rowCount > 0) {
                                        rows = new Object[oldRows.length - 1][2];
                                    }
                                    System.arraycopy(oldRows, 0, rows, 0, row);
                                    System.arraycopy(oldRows, row + 1, rows, row, oldRows.length
                                        - row - 1);
                                    visibleRowCount--;
                                    // the next row now sits at this index
                                    row--;
                                    // end shrinks with rows so the loop stops at the new last
                                    // entry.
                                    end--;
                                    continue;
                                }
                                PreparedStatement stt = ((connection instanceof OraConnection)
                                    ? (OraPreparedStatement)connection
                                        .prepareStatement("insert into " + tableName
                                            + " (" + whereClause + ")" + " values ("
                                            + values + ")")
                                    : (PoolPreparedStatement)connection
                                        .prepareStatement("insert into " + tableName
                                            + " (" + whereClause + ")" + " values ("
                                            + values + ")"));
                                int pos = 1;
                                for (int i = 0; i < columnCount; i++) {
                                    if (((Object[])rows[row][1])[i] != null) {
                                        stt
                                            .setObject(
                                                pos,
                                                ((Object[])rows[row][1])[i] == NULL_VALUE
                                                    ? null
                                                    : ((Object[])rows[row][1])[i]);
                                        pos++;
                                    }
                                }
                                executeChange(stt, autoCommit);
                                // after the datas in the DB has been updated the new
                                // values
                                // are
                                // also stored in the 'original' data and the status is
                                // reset
                                Object[][] tmpRows = originalRows;
                                // originalRows grows by one entry for the inserted row, and
                                // cachedRowCount with it.
                                originalRows = new Object[++cachedRowCount][2];
                                System
                                    .arraycopy(tmpRows, 0, originalRows, 0,
                                        cachedRowCount - 1);
                                // mapRow was computed before the array grew; the INSERTED original
                                // keeps the values as they were sent.
                                originalRows[mapRow][0] = INSERTED;
                                originalRows[mapRow][1] = rows[row][1];
                                rows[row][0] = UNMODIFIED;
                                rows[row][1] = null;
                                if (index == -1) {
                                    index = row;
                                }
                            }
                        }
                    }
                } // for-end
                // The commit comes after all statements, so the whole write-back forms one
                // transaction. A failing statement rolls back the changes sent before it and
                // restores the auto-commit mode.
                connection.commit();
                // Returns the connection already held, which stays open.
                connection = getConnection();

                columnCount = memoryResultSet.metaData.getColumnCount();
                cursorRow = index;
                visibleRowCount = rowCount;
                // The committed state becomes the baseline that restoreOriginal returns to.
                initialRowCount = rowCount;
                // original rows which were deleted in the database are marked as DELETED
                for (int i = 0; i < cachedRowCount; i++) {
                    if (originalRows[i][0] == null) {
                        originalRows[i][0] = DELETED;
                    }
                }
                // Records whether rows left the database, which makes mapToOriginalRow stop
                // answering from its cache.
                hadDeletions = hasDeletions;
            } else {
                // Without a table name nothing is written and the changes stay pending.
                DriverManager.println("[CachedRowSet]Tablename is not set!!");
            }
        }// if(rowCount>0)
        // The cursor returns to its position at entry, replacing the index set after the commit.
        cursorRow = storeCursorRow;
    }

    /**
     * The given connection replaces a held one, which is not closed here; close later closes the
     * given one.
     */
    public void acceptChanges(Connection connection) throws SQLException {
        this.connection = connection;
        acceptChanges();
    }

    /**
     * Discards every change not yet written: statuses return to UNMODIFIED, change arrays are
     * dropped, and rows appended by insertRow fall outside rowCount again. Example: 5 loaded rows,
     * one insert and one delete give rowCount 6 and visibleRowCount 5; afterwards both are 5 and
     * the cursor is before the first row.
     */
    public void restoreOriginal() throws SQLException {
        // reset the updatefield
        for (int i = 0; i < rowCount; i++) {
            rows[i][0] = UNMODIFIED;
            rows[i][1] = null;
        }
        rowCount = initialRowCount;
        visibleRowCount = initialRowCount;
        this.beforeFirst();
        notifyListeners(3);
    }

    /**
     * Drops the row data and sets both counters to 0. The in-memory result set stays, so
     * checkResultSet still passes and the rowset reads as empty.
     */
    public void release() throws SQLException {
        rows = null;
        notifyListeners(2);
        beforeFirst();
        visibleRowCount = 0;
        rowCount = 0;
    }

    /**
     * A deleted row becomes visible again, with the changes it held before the delete.
     */
    public void cancelRowDelete() throws SQLException {
        checkCurrentRow();
        if (rows[cursorRow][0] == DELETED) {
            rows[cursorRow][0] = (rows[cursorRow][1] != null) ? UPDATED : UNMODIFIED;
            visibleRowCount++;
        }
    }

    /**
     * Removes an INSERTED current row from rows; any other row is left alone. Example: rowCount 4
     * and cursor 1: the array shrinks to 3 and the cursor now stands on the row that followed.
     */
    public void cancelRowInsert() throws SQLException {
        checkCurrentRow();
        if (rows[cursorRow][0] == INSERTED) {
            rows[cursorRow][0] = null;
            rows[cursorRow][1] = null;
            notifyListeners(2);
            Object[][] tmpRows = rows;
            rows = new Object[--rowCount][2];
            System.arraycopy(tmpRows, 0, rows, 0, cursorRow);
            System.arraycopy(tmpRows, cursorRow + 1, rows, cursorRow, rowCount - cursorRow);
            visibleRowCount--;
        }
    }

    /**
     * Returns this RowSet itself.
     */
    public RowSet createShared() throws SQLException {
        return this;
    }

    /**
     * Shallow: the clone shares rows, originalRows, the edit buffers and the backing result set
     * with this rowset; createCopy separates the editable parts.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Builds a rowset over the same result set, statement and connection with its own edit state:
     * settings are copied, the edit buffers cloned, and the changed rows deep-copied by writing
     * them to an in-memory object stream and reading them back. When that fails, copyRows makes
     * copies that share the values.
     */
    public RowSet createCopy() throws SQLException {
        try {
            // 1. clone this roSet
            CachedRowSet copy = (CachedRowSet)super.clone();
            // 2. clone transient data, strings are copied per default
            copy.params = params != null
                ? new Vector((Vector)params.clone())
                : null;
            copy.transactionIsolation = this.transactionIsolation;
            // Null strings become empty strings in the copy, for username, command, password and
            // url.
            copy.username = (this.username != null)
                ? this.username
                : "";
            copy.command = (this.command != null)
                ? this.command
                : "";
            copy.password = (this.password != null)
                ? this.password
                : "";
            copy.url = (this.url != null)
                ? this.url
                : "";
            copy.dataSourceName = this.dataSourceName;
            copy.type = this.type;
            copy.typeMap = this.typeMap;
            copy.concurrency = this.concurrency;
            copy.readOnly = this.readOnly;
            copy.queryTimeout = this.queryTimeout;
            copy.maxRows = this.maxRows;
            copy.maxFieldSize = this.maxFieldSize;
            copy.escapeProcessing = this.escapeProcessing;
            copy.cursorRow = this.cursorRow;
            copy.rowCount = this.rowCount;
            copy.visibleRowCount = this.visibleRowCount;
            copy.onInsertRow = this.onInsertRow;
            copy.showDeleted = this.showDeleted;

            // These are shared, so closing either rowset closes them for both.
            copy.memoryResultSet = this.memoryResultSet;
            copy.statement = this.statement;
            copy.connection = this.connection;
            copy.listeners = (this.listeners != null)
                ? new Vector((Vector)this.listeners.clone())
                : null;
            // the copy edits its own current and insert rows
            copy.updateBuffer = new Object[updateBuffer.length][];
            for (int i = 0; i < updateBuffer.length; i++) {
                copy.updateBuffer[i] = updateBuffer[i].clone();
            }
            copy.insertRowValues = (insertRowValues != null)
                ? insertRowValues.clone()
                : null;
            // now clone only changed datas
            // 1. create in-memory output stream
            try {
                java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
                java.io.ObjectOutputStream oostream = new java.io.ObjectOutputStream(
                    bos);
                // currData
                for (int i = 0; i < rowCount; i++) {
                    // Same index, status code and change array layout as writeObject uses, ended
                    // by -1.
                    if (rows[i][0] != UNMODIFIED) {
                        oostream.writeInt(i);
                        oostream.write(rows[i][0] == DELETED
                            ? 1
                            : (rows[i][0] == INSERTED)
                                ? 2
                                : 3);
                        oostream.writeObject(rows[i][1]);
                    }
                } // for-end
                oostream.writeInt(-1);
                for (int i = 0; i < cachedRowCount; i++) {
                    if (originalRows[i][0] != UNMODIFIED) {
                        oostream.writeInt(i);
                        oostream.write(originalRows[i][0] == DELETED
                            ? 1
                            : (originalRows[i][0] == INSERTED)
                                ? 2
                                : 3);
                        oostream.writeObject(originalRows[i][1]);
                    }
                } // for-end
                oostream.writeInt(-1);
                oostream.flush();
                oostream.close();
                // 2. read stream
                byte[] content = bos.toByteArray();
                java.io.ObjectInputStream oistream = new java.io.ObjectInputStream(
                    new ByteArrayInputStream(content));
                // Rows start UNMODIFIED and only the indexes read from the stream are overwritten.
                copy.rows = new Object[rowCount][2];
                for (int i = 0; i < rowCount; i++) {
                    copy.rows[i][0] = UNMODIFIED;
                    copy.rows[i][1] = null;
                } // for-end
                int index;
                while ((index = oistream.readInt()) != -1) {
                    // set current row and row status
                    int type = oistream.read();
                    copy.rows[index][0] = (type == 1)
                        ? DELETED
                        : (type == 2)
                            ? INSERTED
                            : UPDATED;
                    copy.rows[index][1] = (Object[])oistream.readObject();
                    // copy.NULL_VALUE came over from this rowset by clone, so both rowsets use the
                    // same marker object.
                    replaceNullMarker((Object[])copy.rows[index][1], copy.NULL_VALUE);
                } // while-end
                // original data
                copy.originalRows = new Object[cachedRowCount][2];
                for (int i = 0; i < cachedRowCount; i++) {
                    copy.originalRows[i][0] = UNMODIFIED;
                    copy.originalRows[i][1] = null;
                } // for-end
                while ((index = oistream.readInt()) != -1) {
                    // set current row and row status
                    int type = oistream.read();
                    copy.originalRows[index][0] = (type == 1)
                        ? DELETED
                        : (type == 2)
                            ? INSERTED
                            : UPDATED;
                    copy.originalRows[index][1] = (Object[])oistream.readObject();
                    replaceNullMarker((Object[])copy.originalRows[index][1], copy.NULL_VALUE);
                } // while-end
                oistream.close();
            } catch (Exception e) {
                // clone data without compression (a listener that is not serializable gets here)
                copy.originalRows = copyRows(originalRows);
                copy.rows = copyRows(rows);
            }
            // 3. clone name objects
            copy.columnNames = columnNames.clone();
            copy.tableName = tableName;
            return copy;
        }
        catch (Exception e) {
            throw OraDriver.factory.createSQLException(e);
        }
    }

    /**
     * A copy of row entries and their change arrays, so that edits of the copy do not reach the
     * original; the values themselves are shared.
     */
    private static Object[][] copyRows(Object[][] source) {
        Object[][] copy = new Object[source.length][];
        for (int i = 0; i < source.length; i++) {
            copy[i] = source[i].clone();
            if (copy[i][1] != null) {
                copy[i][1] = ((Object[])copy[i][1]).clone();
            }
        }
        return copy;
    }

    /**
     * The change arrays read back in createCopy hold a new rowset where this one's NULL_VALUE
     * stood; it becomes the copy's marker.
     */
    private static void replaceNullMarker(Object[] changes, Object marker) {
        for (int i = 0; changes != null && i < changes.length; i++) {
            if (changes[i] instanceof CachedRowSet) {
                changes[i] = marker;
            }
        }
    }

    /**
     * Flattens the rowset row by row into one Vector: 2 visible rows of 3 columns give 6 elements,
     * the first row's columns at 0..2. Values come from getCellValue, NULL_VALUE becomes null, and
     * DELETED rows are left out unless showDeleted is set.
     */
    public java.util.Collection toCollection() throws SQLException {
        checkResultSet();
        // create vector for storing datas
        Vector v = new Vector();
        for (int i = 0; i < rowCount; i++) {
            // if the deleted rows are visible
            if (showDeleted) {
                for (int j = 0; j < this.columnCount; j++) {
                    v.add(getCellValue(i, j) == NULL_VALUE
                        ? null
                        : getCellValue(i, j));
                }
            } else { // showDeleted is false
                if (this.rows[i][0] != DELETED) { // row is not deleted
                    for (int j = 0; j < this.columnCount; j++) {
                        v.add(getCellValue(i, j) == NULL_VALUE
                            ? null
                            : getCellValue(i, j));
                    }
                }
            }
        }
        return v;
    }

    /**
     * col is 1-based like the getters and is made 0-based here.
     */
    public java.util.Collection toCollection(int col) throws SQLException {
        checkResultSet();
        java.util.Vector v = new java.util.Vector();
        col--;
        for (int i = 0; i < rowCount; i++) {
            // datas in the deleted state should be visible
            if (showDeleted) {
                v.add(getCellValue(i, col) == NULL_VALUE
                    ? null
                    : getCellValue(i, col));
            } else if (rows[i][0] != DELETED) {
                v.add(getCellValue(i, col) == NULL_VALUE
                    ? null
                    : getCellValue(i, col));
            }
        }
        return v;
    }

    public void setTableName(String tabName) throws SQLException {
        tableName = tabName;
    }

    public String getTableName() {
        return tableName;
    }

    // HELPER METHODS
    private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException,
        SQLException {
        // 1. if resultSet exist write true, otherwise false
        if (memoryResultSet != null) {
            // Custom stream layout that readObject reads back in the same order, so both must
            // change together: a presence flag, counters, params, listeners and isolation, the
            // changed rows and originals as index, status code and change array each ended by -1,
            // the connection and command settings, and last the raw cell bytes of the in-memory
            // result set. Listeners and parameter values go through default serialization and must
            // be serializable.
            out.writeBoolean(true);
            out.writeObject(this.columnNames);
            out.writeInt(rowCount);
            // The in-memory result set's own row count is written too; readObject puts it back on
            // the new result set.
            out.writeInt(memoryResultSet.rowCount);
            out.writeInt(visibleRowCount);
            out.writeInt(resultRowCount);
            out.writeObject(params);
            out.writeObject(listeners);
            out.writeInt(transactionIsolation);
            // now export rows: 1.index 2. status 3. data
            for (int i = 0; i < rowCount; i++) {
                if (rows[i][0] != UNMODIFIED) {
                    out.writeInt(i);
                    // Status codes: 1 DELETED, 2 INSERTED, 3 any other status; readObject reads 3
                    // as UPDATED.
                    out.write(rows[i][0] == DELETED
                        ? 1
                        : (rows[i][0] == INSERTED)
                            ? 2
                            : 3);
                    out.writeObject(rows[i][1]);
                }
            } // for-end
            out.writeInt(-1);
            // now export originalRows: 1.index 2. status 3. data
            out.writeInt(cachedRowCount);
            for (int i = 0; i < cachedRowCount; i++) {
                if (originalRows[i][0] != UNMODIFIED) {
                    out.writeInt(i);
                    out.write(originalRows[i][0] == DELETED
                        ? 1
                        : (originalRows[i][0] == INSERTED)
                            ? 2
                            : 3);
                    out.writeObject(originalRows[i][1]);
                }
            } // for-end
            out.writeInt(-1);
            // now exports all transients
            // 1. save resultSet transients
            out.writeObject(memoryResultSet.columns);
            // 2. save connection transients
            out.writeObject(url);
            out.writeObject(dataSourceName);
            // 3. save template transients
            out.writeObject(tableName);
            out.writeObject(this.command);
            out.writeInt(this.columnCount);
            out.writeInt(initialRowCount);
            out.writeObject(executeParams);
            out.writeBoolean(hadDeletions);
            out.writeObject(username);
            out.writeObject(password);
            // now export byteBuffer:1.size 2.data bytes
            int size = memoryResultSet.rows.size();
            // Each cell is written as its byte length and bytes, or -2 for a null cell; cells must
            // be byte[], and another type stops the write with ClassCastException. Example: a row
            // holding a 3-byte cell and a null cell writes 3, the three bytes, then -2.
            out.writeInt(size);
            for (int i = 0; i < size; i++) {
                for (int j = 0; j < this.columnCount; j++) {
                    byte[] bytes = (byte[])((Object[])memoryResultSet.rows
                        .elementAt(i))[j];
                    if (bytes == null) {
                        out.writeInt(-2);
                    } else {
                        out.writeInt(bytes.length);
                        out.write(bytes);
                    }
                } // for-end
            } // for-end
        } // if-end
        else {
            // Without a result set only the false flag is written, and readResolve hands back a
            // new rowset.
            out.writeBoolean(false);
        }
        out.flush();
    } // writeObject()-end

    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException,
        ClassNotFoundException {
        // 1. if object exists
        if (in.readBoolean()) {
            // The rowset itself is the marker again; change arrays written by writeObject referred
            // to the written rowset and come back holding this instance. Transient fields not read
            // below keep Java defaults rather than their initializers: maxRows and queryTimeout 0,
            // escapeProcessing false, type and concurrency 0.
            NULL_VALUE = this;
            // The row-mapping cache is transient; -1 makes mapToOriginalRow compute row 0 too.
            cachedRow = -1;
            // A fresh result set receives the cached bytes and column descriptions read below.
            memoryResultSet = OraDriver.factory
                .createMemoryResultSet();
            // 2. read primitive and non-transient objects
            this.columnNames = (String[])in.readObject();
            rowCount = in.readInt();
            memoryResultSet.rowCount = in.readInt();
            visibleRowCount = in.readInt();
            resultRowCount = in.readInt();
            params = (java.util.Vector)in.readObject();
            listeners = (java.util.Vector)in.readObject();
            transactionIsolation = in.readInt();
            // now read rows: 1.index 2. status 3. data
            rows = new Object[rowCount][2];
            for (int i = 0; i < rowCount; i++) {
                rows[i][0] = UNMODIFIED;
                rows[i][1] = null;
            } // for-end
            int index;
            while ((index = in.readInt()) != -1) {
                // set current row and row status
                int status = in.read();
                // Code 1 is DELETED, 2 INSERTED, anything else UPDATED, matching writeObject.
                rows[index][0] = (status == 1)
                    ? DELETED
                    : (status == 2)
                        ? INSERTED
                        : UPDATED;
                rows[index][1] = (Object[])in.readObject();
            } // while-end
            // read originalRows: 1.index 2. status 3. data
            cachedRowCount = in.readInt();
            originalRows = new Object[cachedRowCount][2];
            for (int i = 0; i < cachedRowCount; i++) {
                originalRows[i][0] = UNMODIFIED;
                originalRows[i][1] = null;
            } // for-end
            while ((index = in.readInt()) != -1) {
                // set current row and row status
                int status = in.read();
                originalRows[index][0] = (status == 1)
                    ? DELETED
                    : (status == 2)
                        ? INSERTED
                        : UPDATED;
                originalRows[index][1] = (Object[])in.readObject();
            }
            // now read all transients
            // 1. restore resultSet transients
            memoryResultSet.columns = (com.inet.ora.OraColumnDescription)in
                .readObject();
            // 2. restore connection transients
            url = (String)in.readObject();
            dataSourceName = (String)in.readObject();
            tableName = (String)in.readObject();
            command = (String)in.readObject();
            columnCount = in.readInt();
            initialRowCount = in.readInt();
            executeParams = (java.util.Vector)in.readObject();
            hadDeletions = in.readBoolean();
            username = (String)in.readObject();
            password = (String)in.readObject();
            // restore databyte
            memoryResultSet.rows = new java.util.Vector();
            int size = in.readInt();
            int len = 0;
            // Rebuilds each result-set row as columnCount cells, -2 meaning null; readFully fails
            // at end of stream when a cell is short.
            for (int i = 0; i < size; i++) {
                Object[] rowData = new Object[this.columnCount];
                for (int j = 0; j < this.columnCount; j++) {
                    if ((len = in.readInt()) == -2) {
                        rowData[j] = null;
                    } else {
                        rowData[j] = new byte[len];
                        in.readFully((byte[])rowData[j]);
                    }
                } // for-end
                memoryResultSet.rows.addElement(rowData);
            } // for-end

            // Empty edit buffers sized to columnCount, as loadRows makes them.
            insertRowValues = new Object[columnCount];
            updateBuffer = new Object[columnCount][2];
            for (int i = 0; i < insertRowValues.length; i++) {
                updateBuffer[i][0] = NOT_UPDATED_VALUE; // set all updated values
                // to
                // false
                updateBuffer[i][1] = null;
            }
            memoryResultSet.onValidRow = false;
            // create temporary connection only used for read
            memoryResultSet.connection = OraDriver.factory.createConnection();
            memoryResultSet.connection.autoCommit = false;
            // create new metaData object
            memoryResultSet.metaData = OraDriver.factory
                .createResultSetMetaData(memoryResultSet.connection,
                    memoryResultSet.columns);
            // The cursor starts before the first row; the written position is not kept.
            beforeFirst();
        }
        // 2. no resultSet exists: readResolve hands on a new rowset instead
        else {
            new CachedRowSet();
        }
    }

    /**
     * A rowset written without a result set holds nothing else, and is read as a new one; its
     * fields would otherwise miss the values that a new rowset starts with.
     */
    private Object readResolve() {
        return (rows == null) ? new CachedRowSet() : this;
    }

    /**
     * A copy of the parameter slots as an array; gaps left by setParameter are null.
     */
    public Object[] getParams() throws SQLException {
        return params.toArray();
    }

    /**
     * Returns a held connection as it is, without applying settings again. Otherwise it opens one
     * through a JNDI DataSource when dataSourceName is set, or through DriverManager with url,
     * username and password, applies the stored isolation (unless -1), type map and read-only
     * flag, and keeps it for later calls. With neither source set it fails.
     */
    public Connection getConnection() throws SQLException {
        // return internal connection if exist
        if (connection != null) { return connection; }
        // create new connection from dataSource
        if (dataSourceName != null) {
            try {
                InitialContext ctx = new InitialContext();
                DataSource ds = (DataSource)ctx.lookup(dataSourceName);
                // if username exists use this to create database connection
                if (username != null && username.length() != 0) {
                    connection = ds.getConnection(username, password);
                } else {
                    connection = ds.getConnection();
                }
            } catch (NamingException e) {
                // Lookup failures are reported as SQLException carrying the naming error's
                // message.
                throw OraDriver.factory.createSQLException("[CachedRowSet]"
                    + "Unable to connect to JNDI - " + e.getMessage());
            }
        } else if (url != null) // create new Connection from DriverManager if Url is
            // set
        {
            connection = DriverManager.getConnection(url, username, password);
        }
        // if the connection could not be created then throw SQL exception
        if (connection != null) {
            // if the transaction isolation has been changed set it here
            if (transactionIsolation != -1) {
                connection.setTransactionIsolation(transactionIsolation);
            }
            // if a map exists then set it here
            if (typeMap != null) {
                connection.setTypeMap(typeMap);
            }
            // if the connection has been set to read only then set it here
            connection.setReadOnly(readOnly);
            return connection;
        }
        throw OraDriver.factory
            .createSQLException("[CachedRowSet]Unable to create a connection.");
    }

    /**
     * Turns the entries of params into PreparedStatement calls, parameter i+1 from element i. A
     * plain value, a byte[] and a null gap included, goes to setObject; an Object[] is read by its
     * length and element types as the setters above write them.
     */
    private void setParameters(PreparedStatement pstmt) throws SQLException {
        Object[] allParms = this.getParams();
        for (int i = 0; i < allParms.length; ++i) {
            Object param = allParms[i];
            // a single value
            if (!(param instanceof Object[])) {
                // must be a primitive data type such as a String or number
                pstmt.setObject(i + 1, param);
            } else { // a more complex parameter - binarystream etc

                Object[] parm = (Object[])param;
                int len = parm.length;
                Object Param1 = parm[0];
                Object Param2 = parm[1];
                // Two elements: {null, type}, {date, time or timestamp, Calendar or type},
                // {Reader, length} or {value, type}. A pair matching none of these, whose second
                // element is not a Number, reaches no setter.
                if (len == 2) {
                    // null value with its SQL type
                    if (Param1 == null) {
                        pstmt.setNull(i + 1, ((Number)Param2).intValue());
                    }
                    // deduce Date/Time/Timestamp
                    else if (Param1 instanceof java.sql.Date
                        || Param1 instanceof java.sql.Time
                        || Param1 instanceof java.sql.Timestamp) {
                        // make sure the second param is a Calendar
                        if (Param2 instanceof java.util.Calendar) {
                            // A Date, Time or Timestamp in a two-element array has a Calendar or
                            // a target SQL type as its second element; any other second element
                            // raises an exception here.
                            if (Param1 instanceof java.sql.Time) {
                                pstmt.setTime(i + 1, (java.sql.Time)Param1,
                                    (java.util.Calendar)Param2);
                            } else if (Param1 instanceof java.sql.Timestamp) {
                                pstmt.setTimestamp(i + 1, (java.sql.Timestamp)Param1,
                                    (java.util.Calendar)Param2);
                            } else {
                                pstmt.setDate(i + 1, (java.sql.Date)Param1,
                                    (java.util.Calendar)Param2);
                            }
                        } else if (Param2 instanceof Number) {
                            // a date value with its target SQL type from setObject
                            pstmt.setObject(i + 1, Param1, ((Number)Param2).intValue());
                        } else throw OraDriver.factory
                            .createSQLException("Unable to deduce param type");
                    }
                    // it must be a character stream
                    else if (Param1 instanceof java.io.Reader) {
                        pstmt.setCharacterStream(i + 1, (java.io.Reader)Param1,
                            ((Number)Param2).intValue());
                    }
                    // pass to setObject the object and target SQL type
                    else if (Param2 instanceof Number) {
                        pstmt.setObject(i + 1, Param1, ((Number)Param2).intValue());
                    }
                } else if (len == 3) {
                    Object Param3 = parm[2];
                    // Null object
                    if (Param1 == null) {
                        pstmt.setNull(i + 1, ((Number)Param2).intValue(), (String)Param3);
                    }
                    // InputStream objects
                    else if (Param1 instanceof InputStream) {
                        // could be any one of the 3 - binary, unicode and
                        // ascii
                        InputStream s = (InputStream)Param1;
                        int length = ((Number)Param2).intValue();
                        // Kind 0 selects the unicode stream, 1 the binary stream (BINARY_STREAM),
                        // 2 the ascii stream (ASCII_STREAM); other values fail.
                        switch (((Number)Param3).intValue()) {
                            case 0:
                                pstmt.setUnicodeStream(i + 1, s, length);
                                break;
                            case 1:
                                pstmt.setBinaryStream(i + 1, s, length);
                                break;
                            case 2:
                                pstmt.setAsciiStream(i + 1, s, length);
                                break;
                            default:
                                throw OraDriver.factory
                                    .createSQLException("Unable to deduce parameter type");
                        }
                    } // End of Inputstream
                    // pass to sql.setObject the object, jdbcType and scale
                    else if (Param2 instanceof Number && Param3 instanceof Number) {
                        pstmt.setObject(i + 1, Param1, ((Number)Param2).intValue(),
                            ((Number)Param3).intValue());
                    } // end of case 3
                    else throw OraDriver.factory
                        .createSQLException("Unable to deduce param type");
                }// end of case 3
            }// end of case for not (instanceof)Object[]
        } // end of parm loop
    }

    /**
     * Value of a cell by row index for toCollection, without the current-row buffers: the row's
     * change array first, then the stored original values through mapToOriginalRow, then the
     * in-memory result set, and null for rows beyond its data. It may return NULL_VALUE, which the
     * callers turn into null.
     */
    private Object getCellValue(int row, int col) throws SQLException {
        // scan in currData
        Object resultIn = null;
        int mapRow;
        if (rows[row][1] != null) { // is current row modified
            // if current column not modified and currData is UPDATED
            if (((Object[])rows[row][1])[col] == null && rows[row][0] == UPDATED) {
                // read original data
                mapRow = mapToOriginalRow(row);
                // use the original data if it holds the value
                if (originalRows[mapRow][0] != UNMODIFIED
                    && (((Object[])originalRows[mapRow][1])[col] != null || originalRows[mapRow][0] != UPDATED)) {
                    resultIn = ((Object[])originalRows[mapRow][1])[col];
                } else {
                    // read data from resultSet
                    if (mapRow < this.resultRowCount) {
                        memoryResultSet.absolute(mapRow + 1);
                        resultIn = memoryResultSet.getObject(col + 1);
                    } else resultIn = null;
                }
            } else {
                resultIn = ((Object[])rows[row][1])[col];
            }
        } else {
            mapRow = mapToOriginalRow(row);
            // original data exists and is modified
            if (originalRows[mapRow][1] != null) {
                // if current column not modified and currData is UPDATED
                if (((Object[])originalRows[mapRow][1])[col] == null
                    && originalRows[mapRow][0] == UPDATED) {
                    // read data from resultSet
                    if (mapRow < this.resultRowCount) {
                        memoryResultSet.absolute(mapRow + 1);
                        resultIn = memoryResultSet.getObject(col + 1);
                    } else resultIn = null;
                } else {
                    resultIn = ((Object[])originalRows[mapRow][1])[col];
                }
            } else {
                mapRow = mapToOriginalRow(row);
                // original data not found
                // read data from resultSet
                if (mapRow < this.resultRowCount) {
                    memoryResultSet.absolute(mapRow + 1);
                    resultIn = memoryResultSet.getObject(col + 1);
                } else resultIn = null;
            }
        }
        return resultIn;
    }

    /**
     * Maps an index in rows to the index in originalRows by counting originals marked DELETED up
     * to it, widening the range by one for each found. Example: original 1 DELETED, row 2: index 1
     * is counted, the range grows to 3, and row 2 maps to 3. Rows past cachedRowCount map to
     * themselves.
     */
    private int mapToOriginalRow(int currentRow) {
        int tmpDeletes = 0;
        if (cachedRowCount < currentRow) { return currentRow; }
        // After deletions the cache is bypassed and each call rescans, while still storing its
        // result.
        if (hadDeletions) {
            for (int i = 0; i <= currentRow + tmpDeletes && i < originalRows.length; i++) {
                if (originalRows[i][0] == DELETED) {
                    tmpDeletes++;
                }
            }
            cachedRow = currentRow;
            cachedRowIndex = currentRow + tmpDeletes;
        } else {
            // Cache hit for the row asked for last.
            if (cachedRow == currentRow) { return cachedRowIndex; }
            for (int i = 0; i <= currentRow + tmpDeletes && i < originalRows.length; i++) {
                if (originalRows[i][0] == DELETED) {
                    tmpDeletes++;
                }
            }
            cachedRow = currentRow;
            cachedRowIndex = currentRow + tmpDeletes;
        }
        return cachedRowIndex;
    }

    /**
     * Runs one statement of acceptChanges and closes it. A failing statement rolls back the changes
     * sent before it and restores the given auto-commit mode.
     */
    private void executeChange(PreparedStatement stt, boolean autoCommit) throws SQLException {
        try {
            stt.executeUpdate();
        } catch (SQLException e) {
            connection.rollback();
            connection.setAutoCommit(autoCommit);
            throw e;
        } finally {
            stt.close();
        }
    }

    /**
     * The row count comes from rowBuffer when present, else from byteRows, else it is 0. The row
     * counters start at that value, resultRowCount at 0, and every row starts UNMODIFIED with no
     * change array. Column names are read from the metadata of the given result set.
     */
    private void loadRows(Ora2MemoryResultSet data) throws SQLException {
        int count = data.metaData.getColumnCount();
        rowCount = (data.rowLobs != null)
            ? data.rowLobs.size()
            : ((data.rows != null)
                ? data.rows.size()
                : 0);
        initialRowCount = rowCount;
        visibleRowCount = rowCount;
        resultRowCount = 0;
        cachedRowCount = rowCount;
        rows = new Object[rowCount][2];
        originalRows = new Object[rowCount][2];
        // create buffer which stores new datas which are not commited
        updateBuffer = new Object[data.getMetaData().getColumnCount()][2];

        // The loop bound is insertRowValues.length, so the caller must have created
        // insertRowValues with the column count first.
        for (int i = 0; i < insertRowValues.length; i++) {
            updateBuffer[i][0] = NOT_UPDATED_VALUE; // set all updated values to
            // false
            updateBuffer[i][1] = null;
        }
        if (rowCount != 0) {
            for (int i = 0; i < rowCount; i++) {
                rows[i][0] = UNMODIFIED;
                originalRows[i][0] = UNMODIFIED;
            }
        }
        // resultRowCount counts the rows the in-memory result set yields.
        memoryResultSet.beforeFirst();
        while (memoryResultSet.next()) {
            resultRowCount++;
        }
        // build columnName array
        columnNames = new String[count];
        for (int i = 0; i < count; i++) {
            columnNames[i] = data.metaData.getColumnName(i + 1);
        }
        beforeFirst();
    }

    /**
     * True when the current row's change array holds an entry for col: a non-null one, or any
     * entry in an INSERTED row, whose nulls read as SQL NULL. False off the rows, where the
     * getters fall through to the later sources.
     */
    private boolean hasNewColumnValue(int col) {
        try {
            // The empty statement after the if is the on-a-row case; an SQLException from the
            // cursor tests is ignored and the lookup goes on.
            if ((this.isAfterLast() == false) && (this.isBeforeFirst() == false)
                && (rowCount > 0)) ;
            else return false;
        } catch (SQLException e) {
        }
        Object[] rowData;
        if ((rowData = (Object[])rows[this.cursorRow][1]) == null) {
            return false;
        }
        if (rowData[col] == null && rows[cursorRow][0] != INSERTED) { return false; }
        return true;
    }

    /**
     * Same test on the original values that mapToOriginalRow finds for the current row.
     */
    private boolean hasOriginalColumnValue(int col) {
        try {
            if ((this.isAfterLast() == false) && (this.isBeforeFirst() == false)
                && (rowCount > 0)) ;
            else return false;
        } catch (SQLException e) {
        }
        int mapRow = mapToOriginalRow(this.cursorRow);
        Object[] rowData;
        if ((rowData = (Object[])originalRows[mapRow][1]) == null) {
            return false;
        }
        if (rowData[col] == null && originalRows[mapRow][0] != INSERTED) { return false; }
        return true;
    }

    /**
     * true, if the row under the cursor is an inserted row.
     */
    private boolean isCurrentRowInserted() throws SQLException {
        if (this.isAfterLast() || (cursorRow < 0) || rowCount <= 0
            || rows[cursorRow][0] != INSERTED) { return false; }
        return true;
    }

    /**
     * true, if the row under the cursor is a deleted row.
     */
    private boolean isCurrentRowDeleted() throws SQLException {
        if (this.isAfterLast() || rowCount <= 0 || (cursorRow < 0)
            || rows[cursorRow][0] != DELETED) { return false; }
        return true;
    }

    /**
     * Counts deleted rows only when showDeleted is set; relative uses it as the upper bound in
     * that mode.
     */
    public int size() throws SQLException {
        if (getShowDeleted()) {
            return rowCount;
        } else
        {
            return visibleRowCount;
        }
    }

    /**
     * Set a parameter
     * 
     * @param paramNumber
     *            parameter number inside the prepared statement
     * @param value
     *            valus to set
     */
    private void setParameter(int paramNumber, Object value) {
        // Gaps are filled with null: setString(3, x) on empty params makes the size 3, with the
        // slots for parameters 1 and 2 null until set. Parameter 0 fails on element -1.
        if (paramNumber > params.size()) {
            params.setSize(paramNumber);
        }
        params.setElementAt(value, paramNumber - 1);
    }

    public int getColumnCount() {
        return this.columnCount;
    }

    /**
     * check if the current cursor is located on a row
     */
    private void checkCurrentRow() throws SQLException {
        // The insert row always counts as a current row; otherwise the cursor must be on one of
        // the rows.
        if ((!this.onInsertRow && (this.isAfterLast() || this.isBeforeFirst() || rowCount <= 0)
            && !isCurrentRowInserted() && !isCurrentRowDeleted())) { throw OraDriver.factory
            .createSQLException("[CachedRowSet]No current row"); }
    }

    /**
     * Notifies the listeners; status 1 = cursor moved, 2 = row changed,
     * 3 = row set changed.
     */
    private void notifyListeners(int status) {
        // Listeners are called in order of registration on a snapshot, so one that adds or removes
        // listeners during the event does not disturb the loop. An exception from one listener is
        // printed to the DriverManager log writer, if set, and the rest are still called.
        if (this.listeners != null && this.listeners.size() > 0) {
            javax.sql.RowSetEvent event = new javax.sql.RowSetEvent(this);
            // clone the vector; to avoid mod during insert
            Vector clonedList = (Vector)listeners.clone();
            for (int i = 0, size = clonedList.size(); i < size; i++) {
                javax.sql.RowSetListener list;
                try {
                    list = (javax.sql.RowSetListener)clonedList.elementAt(i);
                    switch (status) {
                        case 1:
                            list.cursorMoved(event);
                            break;
                        case 2:
                            list.rowChanged(event);
                            break;
                        case 3:
                            list.rowSetChanged(event);
                            break;
                    }
                } catch (Exception e) {
                    PrintWriter pw;
                    if ((pw = DriverManager.getLogWriter()) != null) {
                        e.printStackTrace(pw);
                    }
                }
            } // end of for loop
        } // if-end
    } // notifyListeners()-end

    /**
     * Same lookup order as the other getters; stored values must be URL instances or the
     * conversion SQLException follows.
     */
    public URL getURL(int columnIndex) throws SQLException {
        checkResultSet();
        checkCurrentRow();
        URL url = null;
        int index = mapToOriginalRow(this.cursorRow);
        boolean isUpdatedColumnValue = false;
        // if value has been update, the value does not be read from resultSet
        if (hasPendingUpdates && updateBuffer[columnIndex - 1][0].equals(UPDATED_VALUE)) {
            isUpdatedColumnValue = true;
            url = (updateBuffer[columnIndex - 1][1] == NULL_VALUE
                ? null
                : (URL)updateBuffer[columnIndex - 1][1]);
        }
        try {
            if (!isUpdatedColumnValue) {
                if (hasNewColumnValue(columnIndex - 1)) {
                    Object value = ((Object[])rows[cursorRow][1])[columnIndex - 1];
                    url = (URL)(value == NULL_VALUE ? null : value);
                } else if (hasOriginalColumnValue(columnIndex - 1)) {
                    Object value = ((Object[])originalRows[index][1])[columnIndex - 1];
                    url = (URL)(value == NULL_VALUE ? null : value);
                } else if (index < this.resultRowCount) {
                    memoryResultSet.absolute(index + 1);
                    url = memoryResultSet.getURL(columnIndex);
                } else url = null;
            }
            this.wasNull = (url == null);
            return url;
        } catch (ClassCastException cce) {
            throw OraDriver.factory.createSQLException("[CachedRowSet] Can not convert Object to java.net.URL!");
        }
    }

    public URL getURL(String columnName) throws SQLException {
        return getURL(findColumn(columnName));
    }

    public void updateArray(int i, Array a) throws SQLException {
        this.updateObject(i, a);
    }

    public void updateArray(String colName, Array a) throws SQLException {
        this.updateObject(colName, a);
    }

    public void updateBlob(int i, Blob x) throws SQLException {
        this.updateObject(i, x);
    }

    public void updateBlob(String colName, Blob x) throws SQLException {
        this.updateObject(colName, x);
    }

    public void updateClob(int i, Clob x) throws SQLException {
        this.updateObject(i, x);
    }

    public void updateClob(String colName, Clob x) throws SQLException {
        this.updateObject(colName, x);
    }

    public void updateRef(int i, Ref x) throws SQLException {
        this.updateObject(i, x);
    }

    public void updateRef(String colName, Ref x) throws SQLException {
        this.updateObject(colName, x);
    }

    // JDBC 4.0

    /**
     * The rows are held in memory, so they stay readable over a commit.
     */
    public int getHoldability() throws SQLException {
        return ResultSet.HOLD_CURSORS_OVER_COMMIT;
    }

    /**
     * True before the rowset is filled and after close.
     */
    public boolean isClosed() throws SQLException {
        return memoryResultSet == null;
    }

    public String getNString(int columnIndex) throws SQLException {
        return getString(columnIndex);
    }

    public String getNString(String columnLabel) throws SQLException {
        return getString(columnLabel);
    }

    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        return getCharacterStream(columnIndex);
    }

    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        return getCharacterStream(columnLabel);
    }

    public NClob getNClob(int columnIndex) throws SQLException {
        // A Clob that is not an NClob is wrapped, so the result is an NClob or null.
        Clob c = getClob(columnIndex);
        return c == null ? null : c instanceof NClob ? (NClob)c : new NClobWrapper(c);
    }

    public NClob getNClob(String columnLabel) throws SQLException {
        return getNClob(findColumn(columnLabel));
    }

    public RowId getRowId(int columnIndex) throws SQLException {
        // As the result sets: the bytes and the object value of the column, null for SQL NULL.
        byte[] bytes = getBytes(columnIndex);
        Object o = getObject(columnIndex);
        return (bytes == null || o == null) ? null : new OraRowId(bytes, o);
    }

    public RowId getRowId(String columnLabel) throws SQLException {
        return getRowId(findColumn(columnLabel));
    }

    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        // The XML comes from the column's text.
        String str = getString(columnIndex);
        return str == null ? null : new OraSQLXML(str);
    }

    public SQLXML getSQLXML(String columnLabel) throws SQLException {
        return getSQLXML(findColumn(columnLabel));
    }

    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        throw new SQLFeatureNotSupportedException("getObject not implemented");
    }

    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        // The column name is resolved first, so an unknown name fails with S0022 before the
        // unsupported-feature error.
        return getObject(findColumn(columnLabel), type);
    }

    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        // The long length is narrowed to int: 4294967301 becomes 5.
        updateAsciiStream(columnIndex, x, (int)length);
    }

    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
        updateAsciiStream(findColumn(columnLabel), x, length);
    }

    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        // Read to the end; the bytes are stored as updateAsciiStream(int, InputStream, int) stores them.
        Blob b = OraDriver.factory.createBlob(x, -1);
        updateObject(columnIndex, b.getBytes(1, (int)b.length()));
    }

    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
        updateAsciiStream(findColumn(columnLabel), x);
    }

    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
        updateBinaryStream(columnIndex, x, (int)length);
    }

    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
        updateBinaryStream(findColumn(columnLabel), x, length);
    }

    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        // Like updateAsciiStream(int, InputStream): the stream passes through a Blob of length -1
        // and its bytes are stored as byte[].
        Blob b = OraDriver.factory.createBlob(x, -1);
        updateObject(columnIndex, b.getBytes(1, (int)b.length()));
    }

    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
        updateBinaryStream(findColumn(columnLabel), x);
    }

    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        updateCharacterStream(columnIndex, x, (int)length);
    }

    public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        updateCharacterStream(findColumn(columnLabel), x, length);
    }

    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
        Clob c = OraDriver.factory.createClob(x, -1);
        // The reader's text is stored as a String, as updateCharacterStream with a length stores
        // it.
        updateObject(columnIndex, c.getSubString(1, (int)c.length()));
    }

    public void updateCharacterStream(String columnLabel, Reader x) throws SQLException {
        updateCharacterStream(findColumn(columnLabel), x);
    }

    public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
        // Unlike the stream updates above, the Blob object itself is stored, not its bytes.
        updateBlob(columnIndex, OraDriver.factory.createBlob(inputStream, (int)length));
    }

    public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {
        updateBlob(findColumn(columnLabel), inputStream, length);
    }

    public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
        updateBlob(columnIndex, OraDriver.factory.createBlob(inputStream, -1));
    }

    public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
        updateBlob(findColumn(columnLabel), inputStream);
    }

    public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
        updateClob(columnIndex, OraDriver.factory.createClob(reader, (int)length));
    }

    public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
        updateClob(findColumn(columnLabel), reader, length);
    }

    public void updateClob(int columnIndex, Reader reader) throws SQLException {
        updateClob(columnIndex, OraDriver.factory.createClob(reader, -1));
    }

    public void updateClob(String columnLabel, Reader reader) throws SQLException {
        updateClob(findColumn(columnLabel), reader);
    }

    public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
        // An NClob is stored as given, through updateClob.
        updateClob(columnIndex, nClob);
    }

    public void updateNClob(String columnLabel, NClob nClob) throws SQLException {
        updateNClob(findColumn(columnLabel), nClob);
    }

    public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
        updateClob(columnIndex, reader, length);
    }

    public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
        updateNClob(findColumn(columnLabel), reader, length);
    }

    public void updateNClob(int columnIndex, Reader reader) throws SQLException {
        updateClob(columnIndex, reader);
    }

    public void updateNClob(String columnLabel, Reader reader) throws SQLException {
        updateNClob(findColumn(columnLabel), reader);
    }

    public void updateNString(int columnIndex, String nString) throws SQLException {
        updateString(columnIndex, nString);
    }

    public void updateNString(String columnLabel, String nString) throws SQLException {
        updateNString(findColumn(columnLabel), nString);
    }

    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        updateCharacterStream(columnIndex, x, length);
    }

    public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        updateNCharacterStream(findColumn(columnLabel), x, length);
    }

    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
        updateCharacterStream(columnIndex, x);
    }

    public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException {
        updateNCharacterStream(findColumn(columnLabel), x);
    }

    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        // As the result sets: an OraRowId writes back its object value, any other RowId its bytes.
        if (x == null) {
            updateNull(columnIndex);
        } else if (x instanceof OraRowId) {
            updateObject(columnIndex, ((OraRowId)x).value);
        } else {
            updateBytes(columnIndex, x.getBytes());
        }
    }

    public void updateRowId(String columnLabel, RowId x) throws SQLException {
        updateRowId(findColumn(columnLabel), x);
    }

    public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
        if (xmlObject == null) {
            updateNull(columnIndex);
        } else {
            // Only the XML text is stored.
            updateString(columnIndex, xmlObject.getString());
        }
    }

    public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException {
        updateSQLXML(findColumn(columnLabel), xmlObject);
    }

    /**
     * @see java.sql.Wrapper#unwrap(java.lang.Class)
     */
    public Object unwrap(Class iface) throws SQLException {
        // Only this object itself can be unwrapped; any other interface fails with SQLState 01000.
        if (isWrapperFor(iface)) {
            return this;
        }
        throw OraDriver.factory.createSQLException(getClass().getName() + " does not implements " + iface.getName() + ".", "01000");
    }

    public boolean isWrapperFor(Class<?> iface) {
        return iface.isAssignableFrom(getClass());
    }

    public void setURL(int parameterIndex, java.net.URL x) throws SQLException {
        // A URL parameter reaches setObject in setParameters like any other plain value.
        setParameter(parameterIndex, x);
    }

}
