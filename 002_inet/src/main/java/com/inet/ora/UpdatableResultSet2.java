/*
 * Serves a scrollable, optionally updatable result set whose cachedRows vector holds only one
 * rowid per row, fetching column data lazily in blocks. getColumnBytes binds up to fetchSize
 * rowids into a select derived from the original query with a rowid IN list appended, and keeps
 * the returned rows in results for the window firstCachedRow..lastCachedRow. The update methods
 * only queue typed values per column in pendingUpdates or pendingInserts, chosen by onInsertRow.
 * updateRow and insertRow then build and run an UPDATE or INSERT keyed by rowid, and deleteRow
 * runs a DELETE. A successful insert or delete sets cacheDirty, as does an update of a row inside
 * the loaded block, so the next column read reloads the block.
 */
package com.inet.ora;

import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Rows are addressed by currentRow, a 0-based index into cachedRows; concurrency decides whether
 * any write-related call is allowed at all.
 */
public class UpdatableResultSet2 extends ScrollableResultSet implements ResultSet {
    int resultSetType = ResultSet.TYPE_SCROLL_SENSITIVE;
    /**
     * CONCUR_UPDATABLE or CONCUR_READ_ONLY, fixed in the constructor; checkUpdatable rejects every
     * write-related call when read-only.
     */
    int concurrency;
    /**
     * Queued column values keyed by Integer 1-based column index; each value is an Object[] whose
     * first element is a CachedResultSet type code, the second the value, and an optional third a
     * length or scale. A second update of the same column replaces the first.
     */
    Hashtable pendingUpdates = new Hashtable();
    /**
     * Same layout as pendingUpdates, filled while onInsertRow is true and consumed by
     * executeInsert.
     */
    Hashtable pendingInserts = new Hashtable();

    /**
     * Select prepared once from the original query with fetchSize rowid placeholders;
     * getColumnBytes rebinds and reruns it for every block load, and close() closes it.
     */
    PreparedStatement rowStatement = null;

    /**
     * Inclusive bounds, as indexes into cachedRows, of the rows whose column data is held in
     * results; -1 before the first load.
     */
    int firstCachedRow = -1;
    int lastCachedRow = -1;

    static final int FETCH_FORWARD = 1;
    static final int FETCH_REVERSE = 2;
    /**
     * Chosen on each block load: FETCH_FORWARD places the window starting at the current row,
     * FETCH_REVERSE places it ending at the current row.
     */
    int fetchDirection = FETCH_FORWARD;

    /**
     * rowOffset and baseRow are recorded at each load so that currentRow - baseRow + rowOffset
     * equals currentRow - firstCachedRow, the slot of the current row within results.
     */
    int rowOffset = 0;

    int baseRow = 0;
    /**
     * Number of the original query's own parameters, which come before the rowid placeholders; set
     * by prepareSelectStatement when an escape parser is supplied.
     */
    int paramOffset = 0;

    /**
     * False until the first successful block load, which forces the first column read to load a
     * block.
     */
    boolean prefetched = false;

    /**
     * True when the query returned no rows at construction; prepareSelectStatement then joins the
     * rowid list with OR instead of AND, so it must be set before that call.
     */
    boolean emptyResult = false;

    /**
     * Set after an insert, a delete or an in-block update changes cachedRows or the row data; the
     * next getColumnBytes reloads the block and clears it.
     */
    boolean cacheDirty = false;

    /**
     * Does nothing: rowStatement was built with exactly fetchSize rowid placeholders and the block
     * arithmetic in getColumnBytes relies on the same value, so it stays as set at construction.
     */
    public void setFetchSize(int fetchSize) throws SQLException {
    }

    /**
     * Closes the inherited state first, then rowStatement; any Throwable from either step is
     * rethrown as SQLException.
     */
    public void close() throws SQLException {
        try {
            super.close();
            if (rowStatement != null) {
                rowStatement.close();
            }
        } catch (Throwable e) {
            throw OraDriver.toSqlException(e);
        }
    }

    /**
     * Returns the raw bytes of a 1-based column of the current row. It first loads the surrounding
     * block when the row lies outside the window, nothing has been loaded yet, or cacheDirty is
     * set. An empty byte array counts as SQL NULL: null is returned and wasNull is set.
     */
    byte[] getColumnBytes(int index) throws SQLException {
        try {
            checkOpen();
            checkColumn(index);
            if (cachedRows.size() == 0) {
                throw OraDriver.createSqlException("No rows available.");
            }
            if (isBeforeFirst() || isAfterLast()) {
                throw OraDriver.createSqlException("Not on a valid row.");
            }

            // Reload the block of cached rows around the current row when needed.
            if ((currentRow > lastCachedRow) || (currentRow < firstCachedRow) || (prefetched == false) || (cacheDirty)) {
                int max_rows = cachedRows.size();
                // Direction follows the last move: a row above previousRow loads forward, and any
                // other move, including staying on the same row, loads in reverse.
                if (currentRow > previousRow) {
                    fetchDirection = FETCH_FORWARD;
                } else {
                    fetchDirection = FETCH_REVERSE;
                }
                if (fetchDirection == FETCH_FORWARD) {
                    // Example: fetchSize 10, 25 rows, currentRow 20: lastCachedRow 29 is clamped
                    // to 24 and firstCachedRow becomes 15, so the window still holds 10 rows near
                    // the end of the result.
                    lastCachedRow = currentRow + fetchSize - 1;
                    if (lastCachedRow > max_rows - 1) {
                        lastCachedRow = max_rows - 1;
                    }
                    firstCachedRow = lastCachedRow - fetchSize + 1;
                    if (firstCachedRow < 0) {
                        firstCachedRow = 0;
                    }
                } else {
                    // Example in reverse: fetchSize 10, currentRow 3: firstCachedRow -6 is clamped
                    // to 0 and lastCachedRow becomes 9, so the window still starts at the first
                    // row and covers the current one.
                    firstCachedRow = currentRow - fetchSize + 1;
                    if (firstCachedRow < 0) {
                        firstCachedRow = 0;
                    }
                    lastCachedRow = firstCachedRow + fetchSize - 1;
                    if (lastCachedRow > max_rows - 1) {
                        lastCachedRow = max_rows - 1;
                    }
                }

                // Because baseRow equals currentRow here, the slot currentRow - baseRow +
                // rowOffset reduces to currentRow - firstCachedRow for any later row in the
                // window.
                rowOffset = currentRow - firstCachedRow;
                baseRow = currentRow;

                // Rowids are bound in reverse: with n = min(rows, fetchSize), row firstCachedRow +
                // i goes to parameter n - i, shifted past the paramOffset original parameters.
                // Spare placeholders get NULL when there are fewer rows than fetchSize. Example: 3
                // rows, fetchSize 5 and paramOffset 0 put the rowids of rows 0, 1 and 2 at
                // parameters 3, 2 and 1, and NULL at 4 and 5.
                for (int i = 0; i < fetchSize; i++) {
                    if (i < max_rows) {
                        rowStatement.setObject(Math.min(max_rows, fetchSize) - i + paramOffset, (byte[]) cachedRows.elementAt(firstCachedRow + i), 11);
                    } else {
                        rowStatement.setNull(i + 1 + paramOffset, Types.VARCHAR);
                    }
                }

                // The cast requires the connection's prepared statement to return a
                // CachedResultSet; its results vector, one Object[] of byte[] columns per row,
                // replaces the previous block.
                CachedResultSet crs = (CachedResultSet) rowStatement.executeQuery();

                crs.next();
                results = crs.results;
                crs.close();

                // Both flags are lowered only after the query succeeded, so a failed load is
                // attempted again on the next read.
                if (prefetched == false) {
                    prefetched = true;
                }

                if (cacheDirty) {
                    cacheDirty = false;
                }
            }

            // index - 1 turns the 1-based JDBC column into the array slot. An empty array, which
            // is also what executeUpdate stores when a reread column is NULL, means SQL NULL.
            byte[] ret = (byte[]) ((Object[]) results.elementAt(currentRow - baseRow + rowOffset))[index - 1];
            if (ret.length != 0) {
                wasNull = false;
                return ret;
            } else {
                wasNull = true;
                return null;
            }


        } catch (Throwable e) {
            throw OraDriver.toSqlException(e);
        }
    }

    /**
     * Counts rowids, including those appended by executeInsert and without those removed by
     * deleteRow.
     */
    int getCachedRowCount() {
        return cachedRows.size();
    }

    //----------------------------------------------------------------------------
    // Updates
    //----------------------------------------------------------------------------

    public void moveToInsertRow() throws SQLException {
        // While onInsertRow is true, every update* call queues into pendingInserts instead of
        // pendingUpdates.
        checkUpdatable();
        onInsertRow = true;
    }

    public void moveToCurrentRow() throws SQLException {
        checkUpdatable();
        // Queued inserts are not discarded here, so moving back to the insert row later finds them
        // still pending.
        onInsertRow = false;
    }

    /**
     * Returns false whatever was written; rowInserted and rowDeleted below do the same.
     */
    public boolean rowUpdated() throws SQLException {
        return false;
    }

    public boolean rowInserted() throws SQLException {
        return false;
    }

    public boolean rowDeleted() throws SQLException {
        return false;
    }

    /**
     * Queues a NULL for the column. The JDBC type chosen from the column's type code is what the
     * insert or update later passes to setNull. Codes not listed throw, so no NULL can be queued
     * for such a column.
     */
    public void updateNull(int index) throws SQLException {
        checkUpdatable();
        checkColumn(index);
        int columnType = descriptor.getColumnSqlType(index - 1);
        int jdbcType;
        // Map the Oracle column type to the JDBC type used for setNull.
        switch (columnType) {
            case 1:
            case 11:
            case 96:
                jdbcType = Types.VARCHAR;
                break;
            case 2:
            case 6:
                jdbcType = Types.DECIMAL;
                break;
            case 8:
                jdbcType = Types.LONGVARCHAR;
                break;
            case 12:
                jdbcType = Types.DATE;
                break;
            case 23:
                jdbcType = Types.VARBINARY;
                break;
            case 24:
                jdbcType = Types.LONGVARBINARY;
                break;
            case 102:
                jdbcType = -10;
                break;
            case 109:
            case 111:
                jdbcType = Types.OTHER;
                break;
            case 112:
                jdbcType = Types.CLOB;
                break;
            case 113:
            case 114:
                jdbcType = Types.BLOB;
                break;
            case 180:
            case 181:
            case 231:
                jdbcType = Types.TIMESTAMP;
                break;
            default:
                throw OraDriver.createSqlException("Unknown datatype. <" + columnType + ">");
        }
        // val[1] holds the JDBC type rather than a value; the null branch of the binding switch
        // reads it back as an int.
        Object[] val = new Object[2];
        val[0] = CachedResultSet.TYPE_NULL;
        val[1] = new Integer(jdbcType);
        if (onInsertRow) {
            pendingInserts.put(new Integer(index), val);
        } else {
            pendingUpdates.put(new Integer(index), val);
        }
    }

    /**
     * Like every update* method: it validates, wraps the value with its type code and queues it in
     * the map chosen by onInsertRow, replacing any earlier value for that column. Nothing reaches
     * the database until updateRow or insertRow.
     */
    public void updateBoolean(int index, boolean x) throws SQLException {
        checkUpdatable();
        checkColumn(index);
        Object[] val = new Object[2];
        val[0] = CachedResultSet.TYPE_BOOLEAN;
        val[1] = new Boolean(x);
        if (onInsertRow) {
            pendingInserts.put(new Integer(index), val);
        } else {
            pendingUpdates.put(new Integer(index), val);
        }
    }

    public void updateByte(int index, byte x) throws SQLException {
        checkUpdatable();
        checkColumn(index);
        Object[] val = new Object[2];
        val[0] = CachedResultSet.TYPE_BYTE;
        val[1] = new Byte(x);
        if (onInsertRow) {
            pendingInserts.put(new Integer(index), val);
        } else {
            pendingUpdates.put(new Integer(index), val);
        }
    }

    public void updateShort(int index, short x) throws SQLException {
        checkUpdatable();
        checkColumn(index);
        Object[] val = new Object[2];
        val[0] = CachedResultSet.TYPE_SHORT;
        val[1] = new Short(x);
        if (onInsertRow) {
            pendingInserts.put(new Integer(index), val);
        } else {
            pendingUpdates.put(new Integer(index), val);
        }
    }

    public void updateInt(int index, int x) throws SQLException {
        checkUpdatable();
        checkColumn(index);
        Object[] val = new Object[2];
        val[0] = CachedResultSet.TYPE_INT;
        val[1] = new Integer(x);
        if (onInsertRow) {
            pendingInserts.put(new Integer(index), val);
        } else {
            pendingUpdates.put(new Integer(index), val);
        }
    }

    public void updateLong(int index, long x) throws SQLException {
        checkUpdatable();
        checkColumn(index);
        Object[] val = new Object[2];
        val[0] = CachedResultSet.TYPE_LONG;
        val[1] = new Long(x);
        if (onInsertRow) {
            pendingInserts.put(new Integer(index), val);
        } else {
            pendingUpdates.put(new Integer(index), val);
        }
    }

    public void updateFloat(int index, float x) throws SQLException {
        checkUpdatable();
        checkColumn(index);
        Object[] val = new Object[2];
        val[0] = CachedResultSet.TYPE_FLOAT;
        val[1] = new Float(x);
        if (onInsertRow) {
            pendingInserts.put(new Integer(index), val);
        } else {
            pendingUpdates.put(new Integer(index), val);
        }
    }

    public void updateDouble(int index, double x) throws SQLException {
        checkUpdatable();
        checkColumn(index);
        Object[] val = new Object[2];
        val[0] = CachedResultSet.TYPE_DOUBLE;
        val[1] = new Double(x);
        if (onInsertRow) {
            pendingInserts.put(new Integer(index), val);
        } else {
            pendingUpdates.put(new Integer(index), val);
        }
    }

    public void updateBigDecimal(int index, BigDecimal x) throws SQLException {
        checkUpdatable();
        checkColumn(index);
        Object[] val = new Object[2];
        val[0] = CachedResultSet.TYPE_BIG_DECIMAL;
        val[1] = x;
        if (onInsertRow) {
            pendingInserts.put(new Integer(index), val);
        } else {
            pendingUpdates.put(new Integer(index), val);
        }
    }

    public void updateString(int index, String x) throws SQLException {
        checkUpdatable();
        checkColumn(index);
        Object[] val = new Object[2];
        int columnType = descriptor.getColumnSqlType(index - 1);
        // Long strings for a column of type 112 are queued as a reader-backed CLOB. The limit is
        // strict: 1000 characters still go as a plain string and 1001 take the reader path. A null
        // string takes the plain path.
        if (x != null && x.length() > 1000 && columnType == 112) {
            val[0] = CachedResultSet.TYPE_CLOB_READER;
            val[1] = new ReaderClob(new StringReader(x));
        } else {
            val[0] = CachedResultSet.TYPE_STRING;
            val[1] = x;
        }
        if (onInsertRow) {
            pendingInserts.put(new Integer(index), val);
        } else {
            pendingUpdates.put(new Integer(index), val);
        }
    }

    public void updateBytes(int index, byte[] x) throws SQLException {
        checkUpdatable();
        checkColumn(index);
        Object[] val = new Object[2];
        val[0] = CachedResultSet.TYPE_BYTES;
        val[1] = x;
        if (onInsertRow) {
            pendingInserts.put(new Integer(index), val);
        } else {
            pendingUpdates.put(new Integer(index), val);
        }
    }

    public void updateDate(int index, java.sql.Date x) throws SQLException {
        checkUpdatable();
        checkColumn(index);
        Object[] val = new Object[2];
        val[0] = CachedResultSet.TYPE_DATE;
        val[1] = x;
        if (onInsertRow) {
            pendingInserts.put(new Integer(index), val);
        } else {
            pendingUpdates.put(new Integer(index), val);
        }
    }

    public void updateTime(int index, java.sql.Time x) throws SQLException {
        checkUpdatable();
        checkColumn(index);
        Object[] val = new Object[2];
        val[0] = CachedResultSet.TYPE_TIME;
        val[1] = x;
        if (onInsertRow) {
            pendingInserts.put(new Integer(index), val);
        } else {
            pendingUpdates.put(new Integer(index), val);
        }
    }

    public void updateTimestamp(int index, Timestamp x) throws SQLException {
        checkUpdatable();
        checkColumn(index);
        Object[] val = new Object[2];
        val[0] = CachedResultSet.TYPE_TIMESTAMP;
        val[1] = x;
        if (onInsertRow) {
            pendingInserts.put(new Integer(index), val);
        } else {
            pendingUpdates.put(new Integer(index), val);
        }
    }

    public void updateAsciiStream(int index, java.io.InputStream x, int length) throws SQLException {
        checkUpdatable();
        checkColumn(index);
        // Stream entries carry their length in val[2], which the binding switch passes on to the
        // stream setter.
        Object[] val = new Object[3];
        val[0] = CachedResultSet.TYPE_ASCII_STREAM;
        val[1] = x;
        val[2] = new Integer(length);
        if (onInsertRow) {
            pendingInserts.put(new Integer(index), val);
        } else {
            pendingUpdates.put(new Integer(index), val);
        }
    }

    public void updateBinaryStream(int index, java.io.InputStream x, int length) throws SQLException {
        checkUpdatable();
        checkColumn(index);
        Object[] val = new Object[3];
        int columnType = descriptor.getColumnSqlType(index - 1);
        // Only streams longer than 4000 bytes for a column of type 113 become a stream-backed
        // BLOB, and that branch leaves val[2] null. A length of exactly 4000 stays a plain binary
        // stream.
        if (x != null && length > 4000 && columnType == 113) {
            val[0] = CachedResultSet.TYPE_BLOB_STREAM;
            val[1] = new InputStreamBlob(x);
        } else {
            val[0] = CachedResultSet.TYPE_BINARY_STREAM;
            val[1] = x;
            val[2] = new Integer(length);
        }
        if (onInsertRow) {
            pendingInserts.put(new Integer(index), val);
        } else {
            pendingUpdates.put(new Integer(index), val);
        }
    }

    public void updateCharacterStream(int index, java.io.Reader x, int length) throws SQLException {
        checkUpdatable();
        checkColumn(index);
        Object[] val = new Object[3];
        val[0] = CachedResultSet.TYPE_CHAR_STREAM;
        val[1] = x;
        val[2] = new Integer(length);
        if (onInsertRow) {
            pendingInserts.put(new Integer(index), val);
        } else {
            pendingUpdates.put(new Integer(index), val);
        }
    }

    public void updateObject(int index, Object x, int scale) throws SQLException {
        checkUpdatable();
        checkColumn(index);
        Object[] val = new Object[3];
        val[0] = CachedResultSet.TYPE_OBJECT;
        val[1] = x;
        val[2] = new Integer(scale);
        if (onInsertRow) {
            pendingInserts.put(new Integer(index), val);
        } else {
            pendingUpdates.put(new Integer(index), val);
        }
    }

    public void updateObject(int index, Object x) throws SQLException {
        // Delegates with a fixed scale value, which is stored in val[2] alongside the object.
        updateObject(index, x, 123456789);
    }

    /**
     * Runs the queued insert only from the insert row; with nothing queued it returns without
     * touching the database.
     */
    public void insertRow() throws SQLException {
        checkUpdatable();
        if (!onInsertRow) {
            throw OraDriver.createSqlException("Not on insertrow.");
        }
        if (pendingInserts.size() == 0) {
            return;
        }

        // On success the new row becomes the current row (see executeInsert), while onInsertRow
        // stays true.
        executeInsert();

    }

    /**
     * Writes the queued column values to the database row of currentRow, identified by its rowid.
     */
    public void updateRow() throws SQLException {
        checkUpdatable();
        assertOnValidRow();
        if (onInsertRow) {
            throw OraDriver.createSqlException("Cannot update row while standing on insertrow.");
        }
        // With nothing pending, no update statement is run. pendingUpdates is cleared after a
        // successful update.
        if (pendingUpdates.size() == 0) {
            return;
        }

        // If executeUpdate throws, the clear below is skipped and the values stay queued for
        // another updateRow or cancelRowUpdates.
        executeUpdate();
        pendingUpdates.clear();

    }

    /**
     * Deletes the current row from the table by its rowid, then drops that rowid from cachedRows.
     */
    public void deleteRow() throws SQLException {
        checkUpdatable();
        if (onInsertRow) {
            throw OraDriver.createSqlException("Currently on insertrow.");
        }
        assertOnValidRow();

        byte[] rowid = (byte[]) cachedRows.elementAt(currentRow);

        Statement stmt = connection.createStatement();

        try {
            // The connection's rowIdToString turns the rowid bytes into the text quoted into the
            // statement. If the delete fails, the cache and position are left as they were.
            stmt.execute("delete from " + tableName + " where rowid ='" + connection.rowIdToString(rowid, -1) + '\'');
        } finally {
            stmt.close();
        }

        //First remove the row from the cache.
        cachedRows.removeElementAt(currentRow);
        // Stepping back one keeps the cursor just before the row that slid into the deleted slot.
        // Example: deleting row 5 of 10 leaves 9 rowids, the former row 6 at index 5, and
        // currentRow 4.
        currentRow--;

        // Indexes above the deleted row shifted down, so the loaded block no longer matches its
        // window and must be reloaded.
        cacheDirty = true;
    }


    public void refreshRow() throws SQLException {
        checkUpdatable();
    }

    public void cancelRowUpdates() throws SQLException {
        checkUpdatable();
        if (onInsertRow) {
            throw OraDriver.createSqlException("Currently on insertrow.");
        }
        // Discards only the queued row updates; pendingInserts is left as it is.
        pendingUpdates.clear();
    }

    /**
     * vector holds one rowid byte array per row of the original query and becomes cachedRows.
     */
    UpdatableResultSet2(OraStatement statement, ResultDescriptor desc, Vector vector, String sql, boolean updatable, SqlEscapeParser parser) throws SQLException {
        super(statement, desc);
        // The cap bounds the rowid IN list at 64 placeholders; it must run before
        // prepareSelectStatement, which sizes that list from fetchSize.
        if (fetchSize > 64){
          fetchSize = 64;
        }
        if (updatable) {
            // Writes need a single target table. When none can be parsed from the SQL, the set
            // falls back to read-only with a warning instead of failing.
            tableName = parseTableName(sql);
            if (tableName == null) {
                addWarning("Cannot determine tablename from statement. Downgrade to ResultSet.TYPE_SCROLL_SENSITIVE / ResultSet.CONCUR_READ_ONLY.");
                concurrency = CONCUR_READ_ONLY;
            } else {
                concurrency = CONCUR_UPDATABLE;
            }
        } else {
            concurrency = CONCUR_READ_ONLY;
        }

        cachedRows = vector;
        this.sql = sql;
        if (cachedRows.size() == 0) {
            emptyResult = true;
        }
        // Must come last: prepareSelectStatement reads emptyResult and fetchSize, both settled
        // above.
        rowStatement = prepareSelectStatement(this.sql, parser);
    }

    /**
     * Guard at the top of every write-related method.
     */
    void checkUpdatable() throws SQLException {
        if (concurrency == CONCUR_READ_ONLY) {
            throw OraDriver.createSqlException("This resultset is not updatable.");
        }
    }

    /**
     * Builds and runs an INSERT for the queued values that returns the new row's rowid, then
     * appends that rowid to cachedRows and makes it the current row. Example with columns named B
     * and E queued: {call insert into T( "B", "E") values(?,?) returning rowid into ?}, with the
     * rowid as out parameter 3.
     */
    void executeInsert() throws SQLException {
        try {
            StringBuffer statement = new StringBuffer("");
            Vector indexes = new Vector();
            Vector columnNames = new Vector();
            statement.append("{call insert into ").append(tableName).append("( ");
            // Names and indexes are recorded in the same enumeration order, so parameter i + 1
            // later binds the value for indexes[i]. Beyond that, the order the Hashtable yields is
            // arbitrary.
            for (Enumeration e = pendingInserts.keys(); e.hasMoreElements();) {
                Integer index = (Integer) e.nextElement();
                indexes.addElement(index);
                String colName = descriptor.getColumnName(index.intValue() - 1);
                columnNames.add(colName);
                statement.append("\"").append(colName).append("\"");
                if (e.hasMoreElements()) {
                    statement.append(", ");
                }
            }
            statement.append(") ").append("values").append("(");
            Vector parameterNames = new Vector();
            int params = pendingInserts.size();
            for (int i = 0; i < params; i++) {
                statement.append('?');
                parameterNames.addElement("?");
                if (i < params - 1) {
                    statement.append(',');
                }
            }
            statement.append(") returning rowid into ?}");

            CallableStatementImpl stmt = (CallableStatementImpl) connection.prepareCall(statement.toString());
            byte[] rowid;
            try {
            stmt.tableName = tableName;
            stmt.columnNames = columnNames;
            stmt.valueNames = parameterNames;
            // The out parameter follows the params value placeholders.
            stmt.registerOutParameter(params + 1, Types.VARCHAR);

            // Assign values.
            for (int i = 0; i < params; i += 1) {
                Integer col = (Integer) indexes.elementAt(i);
                Object[] val = (Object[]) pendingInserts.get(col);
                // Dispatches on the type code stored by the update* methods; an unexpected code
                // aborts before the statement runs.
                int type = ((Integer) val[0]).intValue();
                switch (type) {
                    case 20: // null
                        stmt.setNull(i + 1, ((Integer) val[1]).intValue());
                        break;
                    case 9: // string
                        stmt.setString(i + 1, (String) val[1]);
                        break;
                    case 8: // big decimal
                        stmt.setBigDecimal(i + 1, (BigDecimal) val[1]);
                        break;
                    case 10: // bytes
                        stmt.setBytes(i + 1, (byte[]) val[1]);
                        break;
                    case 16: // character stream
                        stmt.setCharacterStream(i + 1, (Reader) val[1], ((Integer) val[2]).intValue());
                        break;
                    case 14: // ascii stream
                        stmt.setAsciiStream(i + 1, (java.io.InputStream) val[1], ((Integer) val[2]).intValue());
                        break;
                    case 15: // binary stream
                        stmt.setBinaryStream(i + 1, (java.io.InputStream) val[1], ((Integer) val[2]).intValue());
                        break;
                    case 1: // boolean
                        stmt.setBoolean(i + 1, ((Boolean) val[1]).booleanValue());
                        break;
                    case 2: // byte
                        stmt.setByte(i + 1, ((Byte) val[1]).byteValue());
                        break;
                    case 11: // date
                        stmt.setDate(i + 1, (java.sql.Date) val[1]);
                        break;
                    case 7: // double
                        stmt.setDouble(i + 1, ((Double) val[1]).doubleValue());
                        break;
                    case 6: // float
                        stmt.setFloat(i + 1, ((Float) val[1]).floatValue());
                        break;
                    case 4: // int
                        stmt.setInt(i + 1, ((Integer) val[1]).intValue());
                        break;
                    case 5: // long
                        stmt.setLong(i + 1, ((Long) val[1]).longValue());
                        break;
                    case 17: // object
                        stmt.setObject(i + 1, val[1]);
                        break;
                    case 3: // short
                        stmt.setShort(i + 1, ((Short) val[1]).shortValue());
                        break;
                    case 12: // time
                        stmt.setTime(i + 1, (java.sql.Time) val[1]);
                        break;
                    case 13: // timestamp
                        stmt.setTimestamp(i + 1, (java.sql.Timestamp) val[1]);
                        break;
                    case 18: // blob
                        stmt.setBlob(i + 1, (java.sql.Blob) val[1]);
                        break;
                    case 19: // clob
                        stmt.setClob(i + 1, (java.sql.Clob) val[1]);
                        break;
                    default:
                        throw OraDriver.createSqlException("Unknown update method. <" + type + ">");
                }
            }
            stmt.executeUpdate();
            // Read as raw bytes, the same form as the other entries of cachedRows.
            rowid = stmt.getBytes(params + 1);
            } finally {
                // Closed on success or failure; a failure leaves cachedRows and currentRow
                // unchanged.
                stmt.close();
            }

            // Remember the rowid of the new row in the cached rows.
            currentRow = cachedRows.size();
            cachedRows.addElement(rowid);

            // The new row's index is past lastCachedRow, so the next column read must load a fresh
            // block that includes it.
            cacheDirty = true;

        } catch (Throwable e) {
            throw OraDriver.toSqlException(e);
        }
    }


    /**
     * Builds an UPDATE that sets each queued column by parameter and is restricted to the current
     * row's rowid, runs it, and then patches the cached copy of the row if it lies in the loaded
     * block. Example: columns named C and D queued give update T set "C"=?,"D"=? where
     * rowid='...'.
     */
    void executeUpdate() throws SQLException {
        try {
            // Build statement.
            StringBuffer statement = new StringBuffer();
            Vector indexes = new Vector();
            Vector columnNames = new Vector();

            statement.append("update ").append(tableName).append(" set ");
            for (Enumeration e = pendingUpdates.keys(); e.hasMoreElements();) {
                Integer index = (Integer) e.nextElement();
                indexes.addElement(index);
                String colName = descriptor.getColumnName(index.intValue() - 1);
                columnNames.add(colName);
                statement.append('"').append(colName).append("\"=?");
                if (e.hasMoreElements()) {
                    statement.append(',');
                }
            }

            statement.append(" where rowid='");
            byte[] rowid = (byte[]) cachedRows.elementAt(currentRow);
            // The String(byte[], hibyte, offset, count) form with hibyte 0 maps each byte to the
            // char of the same value 0-255, so the rowid bytes are quoted as text unchanged.
            String srowid = new String(rowid, 0, 0, rowid.length);
            statement.append(srowid).append('\'');

            PreparedStatement stmt = connection.prepareStatement(statement.toString());
            try {

            // Assign values.
            for (int i = 0; i < indexes.size(); i += 1) {
                Integer col = (Integer) indexes.elementAt(i);
                Object[] val = (Object[]) pendingUpdates.get(col);
                int type = ((Integer) val[0]).intValue();
                switch (type) {
                    case 20: // null
                        stmt.setNull(i + 1, ((Integer) val[1]).intValue());
                        break;
                    case 9: // string
                        stmt.setString(i + 1, (String) val[1]);
                        break;
                    case 8: // big decimal
                        stmt.setBigDecimal(i + 1, (BigDecimal) val[1]);
                        break;
                    case 10: // bytes
                        stmt.setBytes(i + 1, (byte[]) val[1]);
                        break;
                    case 16: // character stream
                        stmt.setCharacterStream(i + 1, (Reader) val[1], ((Integer) val[2]).intValue());
                        break;
                    case 14: // ascii stream
                        stmt.setAsciiStream(i + 1, (java.io.InputStream) val[1], ((Integer) val[2]).intValue());
                        break;
                    case 15: // binary stream
                        stmt.setBinaryStream(i + 1, (java.io.InputStream) val[1], ((Integer) val[2]).intValue());
                        break;
                    case 1: // boolean
                        stmt.setBoolean(i + 1, ((Boolean) val[1]).booleanValue());
                        break;
                    case 2: // byte
                        stmt.setByte(i + 1, ((Byte) val[1]).byteValue());
                        break;
                    case 11: // date
                        stmt.setDate(i + 1, (java.sql.Date) val[1]);
                        break;
                    case 7: // double
                        stmt.setDouble(i + 1, ((Double) val[1]).doubleValue());
                        break;
                    case 6: // float
                        stmt.setFloat(i + 1, ((Float) val[1]).floatValue());
                        break;
                    case 4: // int
                        stmt.setInt(i + 1, ((Integer) val[1]).intValue());
                        break;
                    case 5: // long
                        stmt.setLong(i + 1, ((Long) val[1]).longValue());
                        break;
                    case 17: // object
                        stmt.setObject(i + 1, val[1]);
                        break;
                    case 3: // short
                        stmt.setShort(i + 1, ((Short) val[1]).shortValue());
                        break;
                    case 12: // time
                        stmt.setTime(i + 1, (java.sql.Time) val[1]);
                        break;
                    case 13: // timestamp
                        stmt.setTimestamp(i + 1, (java.sql.Timestamp) val[1]);
                        break;
                    case 18: // blob
                        stmt.setBlob(i + 1, (java.sql.Blob) val[1]);
                        break;
                    case 19: // clob
                        stmt.setClob(i + 1, (java.sql.Clob) val[1]);
                        break;
                    default:
                        throw OraDriver.createSqlException("Unknown update method. <" + type + ">");
                }
            }
            stmt.executeUpdate();
            } finally {
                stmt.close();
            }

            // results is null until the first block load. In that case there is nothing cached to
            // patch. Nor is there when the current row lies outside the loaded block.
            if (results != null && currentRow >= firstCachedRow && currentRow <= lastCachedRow) {
                //re-read the row to be sure we get the update-values.
                Statement upd = connection.createStatement();
                try {
                // The buffer is reused, so its length is reset before the select text is built.
                statement.setLength(0);
                // Only the updated columns are reselected, using the same rowid text as the
                // update.
                statement.append("select ");
                int numCols = columnNames.size();
                for (int i = 0; i < numCols; i++) {
                    statement.append('"').append((String) columnNames.elementAt(i)).append('"');
                    if (i < numCols - 1) {
                        statement.append(", ");
                    }
                }
                statement.append(" from ").append(tableName).append(" where rowid = '");
                statement.append(srowid).append('\'');

                ResultSet rs = upd.executeQuery(statement.toString());
                try {
                rs.next();
                for (int i = 0; i < numCols; i++) {
                    byte[] rval = rs.getBytes((String) columnNames.elementAt(i));
                    // currentRow - baseRow + rowOffset is the current row's slot in results, as in
                    // getColumnBytes; findColumn maps the name to its 1-based position in the full
                    // row.
                    Object[] row = (Object[]) results.elementAt(currentRow - baseRow + rowOffset);
                    // A database NULL is stored as an empty array, which getColumnBytes reports as
                    // NULL.
                    row[findColumn((String) columnNames.elementAt(i)) - 1] = rval != null ? rval :
                                                                             new byte[0];
                    results.setElementAt(row, currentRow - baseRow + rowOffset);
                }
                } finally {
                    rs.close();
                }
                } finally {
                    upd.close();
                }

                // Also marks the block for reload on the next column read.
                cacheDirty = true;
            }

        } catch (Throwable e) {
            throw OraDriver.toSqlException(e);
        }
    }

    private PreparedStatement prepareSelectStatement(String sql, SqlEscapeParser epp) throws SQLException {
        PreparedStatement s;
        try {
            StringBuffer stmt = new StringBuffer(sql.length() + 50);
            int pos = OraConnection.findKeyword(sql, "select");
            // pos + 6 is just past the six letters of select.
            stmt.append(sql.substring(0, pos + 6));

            stmt.append(" /*+ rule */");

            // Everything from the ORDER BY keyword to the end of the SQL is left out of the block
            // query.
            int pos2 = OraConnection.findKeyword(sql, "order");
            if (pos2 == -1) {
                stmt.append(sql.substring(pos + 6));
            } else {
                stmt.append(sql.substring(pos + 6, pos2));
            }


            // Without a WHERE, the rowid list is the only condition. With one, it is ANDed onto
            // the original condition, or ORed when the original result was empty, so bound rowids
            // can match rows that condition excludes.
            pos2 = OraConnection.findKeyword(sql, "where");
            if (pos2 == -1) {
                stmt.append(" where rowid in(?");
            } else {

                stmt.append(emptyResult ? " or " :
                            " and ").append("rowid in(?");
            }

            // One placeholder is already written, so fetchSize - 1 more follow.
            for (int i = 1; i < fetchSize; i++) {
                stmt.append(",?");
            }

            stmt.append(")");
            s = connection.prepareStatement(stmt.toString());
            s.setFetchSize(fetchSize);
            s.setMaxFieldSize(maxFieldSize);
            s.setMaxRows(maxRows);

            if (epp != null)    // copy the original parameter values
            {
                // The prepared statement counts the original placeholders plus the fetchSize rowid
                // placeholders; the difference is the number of original parameters, whose values
                // and info are copied so each block query repeats the user's bindings. Example: 2
                // original parameters and fetchSize 10 give 12 parameters, delta 2, and rowids at
                // positions 3 to 12.
                int delta = ((OraPreparedStatement)s).batch2.parameterCount - fetchSize;
                paramOffset = delta;

                for (int i = 0; i < delta; i++) {
                    ((OraPreparedStatement)s).batch2.paramValues[i] = epp.paramValues[i];
                    ((OraPreparedStatement)s).batch2.paramInfo[i] = epp.paramInfo[i];
                }
            }
        } catch (Throwable e) {
            throw OraDriver.toSqlException(e);
        }
        return s;
    }

    /**
     * Rejects positions before the first or after the last row; updateRow and deleteRow call it
     * before touching cachedRows.
     */
    void assertOnValidRow() throws SQLException {
        if (isBeforeFirst() || isAfterLast()) {
            throw OraDriver.createSqlException("Not on a valid row.");
        }
    }
};
