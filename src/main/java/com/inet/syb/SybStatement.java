/*
 * Runs SQL on a TdsConnection and keeps each execution's results in resultList, which resultIndex
 * walks. getResultSet and getUpdateCount look at the current entry, and getMoreResults moves past
 * it. execute clears the old results, expands escapes, sends the text and has readResponse read
 * the answer for this statement, all while holding the connection's lock. executeQuery sends
 * cursor-bound queries through a SybPreparedStatement and adopts its result set. A batch is a list
 * of SQL strings run one by one through executeUpdate, and close closes every listed result set
 * before marking the statement closed.
 */
package com.inet.syb;

import java.math.BigDecimal;
import java.sql.BatchUpdateException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Vector;

/**
 * A Statement of a TdsConnection. The SQL of SybPreparedStatement is kept in the slot arrays
 * values, sizes, types, nameBytes, paramNames and paramFlags; the results of the last execution
 * are in resultList: a SybResultSet for each result set, an Integer for each update count.
 */
public class SybStatement implements Statement {

    static final Object NUMERIC_TRUE = BigDecimal.ONE;
    static final Object NUMERIC_FALSE = BigDecimal.ZERO;

    TdsConnection connection;
    String sql;

    Object[] values;
    int[] sizes;
    int[] types;
    byte[][] nameBytes;
    String[] paramNames;
    boolean[] paramFlags;

    /** Set by expandEscapes for {? = call ...}: slot 1 is the return status. */
    boolean callEscape;
    boolean hasReturnStatus;
    boolean allowErrorSections;
    boolean forUpdate;
    int totalLength;

    SQLWarning warnings;
    String cursorName;
    int concurrency;
    int cursorMode;
    int resultSetType;

    /**
     * Null before the first clearResults and again after close; the result accessors treat null as
     * no results.
     */
    Vector resultList;
    int resultIndex;

    private boolean closed;
    private boolean executing;
    private int maxRows;
    private int fetchSize;
    private int maxFieldSize;
    private int queryTimeout;
    private Vector batch;

    SybStatement(TdsConnection connection, int resultSetType, int resultSetConcurrency) {
        this.connection = connection;
        this.resultSetType = resultSetType;
        this.concurrency = resultSetConcurrency;
    }

    /** Binary values as hex digits, e.g. {1, -1} gives "01ff". */
    static String bytesToString(byte[] b) {
        StringBuilder s = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            s.append(Character.forDigit((b[i] >> 4) & 15, 16)).append(Character.forDigit(b[i] & 15, 16));
        }
        return s.toString();
    }

    /**
     * Every execute path comes through here, so a closed statement fails at this point; warnings
     * from the previous execution are dropped as well.
     */
    void clearResults() throws SQLException {
        checkClosed();
        resultList = new Vector();
        resultIndex = 0;
        warnings = null;
    }

    /**
     * cancel reads this flag, which is set only from the sending of a request until readResponse
     * ends.
     */
    void setExecuting(boolean executing) {
        this.executing = executing;
    }

    void checkClosed() throws SQLException {
        if (closed) {
            throw new SQLException("[SybDriver] Statement is closed.", "S1010");
        }
    }

    /**
     * Runs the query through a server cursor: CURDECLARE with the statement text, CUROPEN with
     * the parameters, in one request; the answer's CURINFO holds the cursor id and the ROWFMT the
     * columns. The rows come with the CURFETCH requests of the result set.
     */
    ResultSet executeCursor(byte[][] query) throws SQLException {
        // The result set is created before the request so that it can be passed to readResponse.
        SybResultSet rs = new SybResultSet(this);
        ParamToken declare = new ParamToken();
        declare.type = -122;
        declare.nameBytes = connection.encodeString(cursorName);
        // An updatable concurrency puts 2 in the declare token's scale field; any other
        // concurrency puts 1.
        declare.scale = concurrency == ResultSet.CONCUR_UPDATABLE ? 2 : 1;
        declare.valueBytes = query[0];
        ParamToken open = new ParamToken();
        open.type = -124;
        open.nameBytes = declare.nameBytes;
        // The whole build, send and read sequence holds the connection lock, so no other statement
        // writes into the connection's buffer between resetting writePos and readResponse.
        synchronized (connection) {
            setExecuting(true);
            connection.logger.log(sql);
            connection.writePos = 0;
            connection.ensure(declare.getLength() + open.getLength() + 6);
            declare.write(connection);
            open.write(connection);
            // query[1] is null when there are no parameters, and then only the two tokens go out.
            if (query[1] != null) {
                connection.put(query[1]);
            }
            connection.sendTokens();
            try {
                connection.readResponse(null, null, rs);
            } finally {
                setExecuting(false);
            }
        }
        // The cursor id read from the answer is stored in the open token, which is then attached
        // to the result set.
        open.locatorId = connection.cursorId;
        rs.attachRequest(open);
        rs.cursorName = cursorName;
        // resultList is null until clearResults has run, so callers must call clearResults first.
        resultList.addElement(rs);
        return rs;
    }

    public ResultSet executeQuery(String sql) throws SQLException {
        checkClosed();
        SybPreparedStatement st = new SybPreparedStatement(connection, sql, resultSetType, concurrency);
        // as in SybPreparedStatement, a query FOR UPDATE goes through a cursor
        if (st.forUpdate || cursorName != null || connection.forceCursor || resultSetType != ResultSet.TYPE_FORWARD_ONLY || concurrency != ResultSet.CONCUR_READ_ONLY) {
            // The prepared statement runs the query, and its result set is then moved here, after
            // clearResults, so that this statement's getResultSet and close see it.
            st.cursorName = cursorName;
            SybResultSet rs = (SybResultSet) st.executeQuery();
            rs.statement = this;
            clearResults();
            resultList.addElement(rs);
            return rs;
        }
        execute(sql);
        ResultSet rs;
        // Skips leading update counts. For the list [3, rs], the first pass finds null,
        // getMoreResults moves to index 1, and the loop ends with rs. The loop also ends when
        // neither a result set nor an update count is left.
        do {
            rs = getResultSet();
        } while (rs == null && (getMoreResults() || getUpdateCount() != -1));
        if (rs == null) {
            throw new SQLException("[SybDriver] No result sets were produced by '" + sql + '\'', "S1000");
        }
        return rs;
    }

    public int executeUpdate(String sql) throws SQLException {
        execute(sql);
        int updates = getUpdateCount();
        // A negative count at a position that still has an entry means a result set is there,
        // which is an error. An empty result list counts as 0 rows.
        if (updates < 0) {
            if (resultList.size() > resultIndex) {
                throw new SQLException("[SybDriver] A ResultSet was produced by '" + sql + '\'');
            }
            return 0;
        }
        return updates;
    }

    public boolean execute(String sql) throws SQLException {
        clearResults();
        // The expanded text is what gets logged and sent.
        this.sql = connection.expandEscapes(sql, null, true);
        synchronized (connection) {
            setExecuting(true);
            connection.logger.log(this.sql);
            connection.sendSqlText((byte) 1, this.sql);
            try {
                connection.readResponse(this, null, null);
            } finally {
                // The index is reset in finally, so even a failed read leaves the position at the
                // first collected result.
                resultIndex = 0;
                setExecuting(false);
            }
        }
        return getResultSet() != null;
    }

    public ResultSet getResultSet() throws SQLException {
        // Checks both the bounds and the entry's class, so past the end, or on an update count, it
        // returns null.
        if (resultList != null && resultIndex < resultList.size() && resultList.elementAt(resultIndex) instanceof ResultSet) {
            return (ResultSet) resultList.elementAt(resultIndex);
        }
        return null;
    }

    public int getUpdateCount() throws SQLException {
        if (resultList != null && resultIndex < resultList.size() && resultList.elementAt(resultIndex) instanceof Integer) {
            return ((Integer) resultList.elementAt(resultIndex)).intValue();
        }
        return -1;
    }

    public boolean getMoreResults() throws SQLException {
        // The index stops at size, so calls past the end keep returning false and getUpdateCount
        // then gives -1; this is what ends the executeQuery loop.
        if (resultList != null && resultIndex < resultList.size()) {
            resultIndex++;
        }
        return getResultSet() != null;
    }

    public boolean getMoreResults(int current) throws SQLException {
        // current is ignored, and the previous result set stays open.
        return getMoreResults();
    }

    public void addBatch(String sql) throws SQLException {
        checkClosed();
        if (batch == null) {
            batch = new Vector();
        }
        batch.addElement(sql);
    }

    public void clearBatch() throws SQLException {
        batch = null;
    }

    /** Runs each SQL of the batch; a failing one ends it with the counts of those before. */
    public int[] executeBatch() throws SQLException {
        // The batch is taken and cleared before it runs, so a failure leaves no pending batch.
        Vector items = batch == null ? new Vector() : batch;
        batch = null;
        int[] counts = new int[items.size()];
        for (int i = 0; i < counts.length; i++) {
            try {
                counts[i] = executeUpdate((String) items.elementAt(i));
            } catch (SQLException e) {
                throw batchFailed(counts, i, e);
            }
        }
        return counts;
    }

    static BatchUpdateException batchFailed(int[] counts, int done, SQLException e) {
        // Copies only the counts before the failing index: a failure at index 2 reports counts[0]
        // and counts[1].
        int[] before = new int[done];
        System.arraycopy(counts, 0, before, 0, done);
        return new BatchUpdateException(e.getMessage(), e.getSQLState(), e.getErrorCode(), before, e);
    }

    public void close() throws SQLException {
        // Result sets are closed from an array copy of the list. finally marks the statement
        // closed and drops the list even if a close throws, after which execute calls fail in
        // clearResults.
        try {
            if (resultList != null) {
                Object[] results = resultList.toArray();
                for (int i = 0; i < results.length; i++) {
                    if (results[i] instanceof ResultSet) {
                        ((ResultSet) results[i]).close();
                    }
                }
            }
        } finally {
            closed = true;
            resultList = null;
        }
    }

    public boolean isClosed() throws SQLException {
        return closed;
    }

    public void cancel() throws SQLException {
        // When no request is running, cancel does nothing.
        if (executing) {
            throw TdsConnection.notSupported();
        }
    }

    public int getMaxFieldSize() throws SQLException {
        return maxFieldSize;
    }

    public void setMaxFieldSize(int max) throws SQLException {
        maxFieldSize = max;
    }

    public int getMaxRows() throws SQLException {
        return maxRows;
    }

    public void setMaxRows(int max) throws SQLException {
        maxRows = max;
    }

    /**
     * Has no effect: execute always passes true to expandEscapes.
     */
    public void setEscapeProcessing(boolean enable) throws SQLException {
    }

    public int getQueryTimeout() throws SQLException {
        return queryTimeout;
    }

    public void setQueryTimeout(int seconds) throws SQLException {
        queryTimeout = seconds;
    }

    public SQLWarning getWarnings() throws SQLException {
        return warnings;
    }

    public void clearWarnings() throws SQLException {
        warnings = null;
    }

    public void setCursorName(String name) throws SQLException {
        cursorName = name;
    }

    public void setFetchDirection(int direction) throws SQLException {
    }

    public int getFetchDirection() throws SQLException {
        return ResultSet.FETCH_FORWARD;
    }

    public void setFetchSize(int rows) throws SQLException {
        fetchSize = rows;
    }

    public int getFetchSize() throws SQLException {
        return fetchSize;
    }

    public int getResultSetConcurrency() throws SQLException {
        return concurrency;
    }

    public int getResultSetType() throws SQLException {
        return resultSetType;
    }

    public java.sql.Connection getConnection() throws SQLException {
        return connection;
    }

    public ResultSet getGeneratedKeys() throws SQLException {
        throw TdsConnection.notSupported();
    }

    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        // Only NO_GENERATED_KEYS is accepted; any other value throws.
        if (autoGeneratedKeys != NO_GENERATED_KEYS) {
            throw TdsConnection.notSupported();
        }
        return executeUpdate(sql);
    }

    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        throw TdsConnection.notSupported();
    }

    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        throw TdsConnection.notSupported();
    }

    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        if (autoGeneratedKeys != NO_GENERATED_KEYS) {
            throw TdsConnection.notSupported();
        }
        return execute(sql);
    }

    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        throw TdsConnection.notSupported();
    }

    public boolean execute(String sql, String[] columnNames) throws SQLException {
        throw TdsConnection.notSupported();
    }

    public int getResultSetHoldability() throws SQLException {
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    public void setPoolable(boolean poolable) throws SQLException {
    }

    public boolean isPoolable() throws SQLException {
        return false;
    }

    public void closeOnCompletion() throws SQLException {
        throw TdsConnection.notSupported();
    }

    public boolean isCloseOnCompletion() throws SQLException {
        return false;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw new SQLException("[SybDriver] Not a wrapper for " + iface.getName(), "S1000");
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
