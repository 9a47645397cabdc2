package com.inet.ora;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Implementation of the Statement interface.
 * 
 * @see com.inet.ora.OraPreparedStatement
 */
public abstract class OraStatement implements Statement {

    /**
     * Resultset type.
     */
    int resultSetType = ResultSet.TYPE_FORWARD_ONLY;

    /**
     * Concurrency of the resultset.
     */
    int resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;

    /**
     * Is this statement closed.
     */
    boolean closed = false;

    /**
     * Connection supplying this statement.
     */
    OraConnection connection;

    /**
     * Batch statements.
     */
    private Vector batch;

    /**
     * Array of resultsets.
     */
    Vector resultSets = new Vector();

    /**
     * Does this statement have a resultset.
     */
    boolean hasResultSet = false;

    /**
     * Number of rows updated.
     */
    int updateCount = 0;

    /**
     * Index of the current resultset.
     */
    int currentResultIndex = -1;

    /**
     * SQL-Warnings which appear.
     */
    SQLWarning warnings = null;

    /**
     * Are SQL-escapes processed.
     */
    boolean escapeProcessing = true;

    /**
     * Maximum field size.
     */
    int maxFieldSize = 0;

    /**
     * Maximum rows for a resultset.
     */
    int maxRows = 0;

    /**
     * Timeout for query.
     */
    int queryTimeout;

    /**
     * Key used to look up the generated keys.
     */
    Base64Block generatedKey;

    /**
     * Sql for searching generated keys.
     */
    String generatedKeysSql;

    /**
     * Fetch size for the next resultset.
     */
    int fetchSize = 256;

    /**
     * Set by closeOnCompletion.
     */
    private boolean closeOnCompletion;

    /**
     * Constant for parsing "select".
     */
    static final char[] SELECT_KEYWORD = { 's', 'e', 'l', 'e', 'c', 't' };

    /**
     * Constant for parsing "from".
     */
    private final static char[] FROM_KEYWORD = { 'f', 'r', 'o', 'm' };

    /**
     * Constant for parsing "where".
     */
    final static char[] WHERE_KEYWORD = { 'w', 'h', 'e', 'r', 'e' };

    /**
     * Constant for parsing "order".
     */
    private final static char[] ORDER_KEYWORD = { 'o', 'r', 'd', 'e', 'r' };

    /**
     * Constant for parsing "group by".
     */
    private final static char[] GROUP_BY_KEYWORD = { 'g', 'r', 'o', 'u', 'p',
            '_', 'b', 'y' };

    /**
     * Constant for parsing "values".
     */
    final static char[] VALUES_KEYWORD = { 'v', 'a', 'l', 'u', 'e', 's' };

    /**
     * Constant for parsing "set".
     */
    final static char[] SET_KEYWORD = { 's', 'e', 't' };

    /**
     * Constant for parsing aggregate functions.
     */
    private final static char[][] AGGREGATE_FUNCTIONS = {
            { 'c', 'o', 'u', 'n', 't' }, { 'm', 'a', 'x' }, { 'm', 'i', 'n' },
            { 's', 'u', 'm' }, { 'a', 'v', 'g' },
            { 'v', 'a', 'r', 'i', 'a', 'n', 'c', 'e' },
            { 's', 't', 'd', 'd', 'e', 'v' } };

    /**
     * Constant for parsing "distinct".
     */
    private final static char[] DISTINCT_KEYWORD = { 'd', 'i', 's', 't', 'i',
            'n', 'c', 't' };

    /**
     * Constant for parsing "unique".
     */
    private final static char[] UNIQUE_KEYWORD = { 'u', 'n', 'i', 'q', 'u',
            'e' };

    /**
     * Constant for parsing "all".
     */
    private final static char[] ALL_KEYWORD = { 'a', 'l', 'l' };

    /**
     * Constant for parsing "table".
     */
    private final static char[] TABLE_KEYWORD = { 't', 'a', 'b', 'l', 'e' };

    /**
     * Execute the SQL statement.
     *
     * @return true, if a resultset is returned
     * @exception  SQLException  if a database access error occurs
     */
    public boolean execute(String sql) throws SQLException {
        // The pair of type and concurrency picks the strategy. Forward-only read-only runs plain,
        // and scroll-insensitive read-only caches all rows in memory. Every other combination
        // needs rowids.
        try {
            if (resultSetType == ResultSet.TYPE_FORWARD_ONLY
                    && resultSetConcurrency == ResultSet.CONCUR_READ_ONLY) {
                // handle the simple case quickly
                return executePlain(sql);
            } else if (resultSetType == ResultSet.TYPE_SCROLL_INSENSITIVE) {
                if (resultSetConcurrency == ResultSet.CONCUR_READ_ONLY) {
                    // cache the full resultset
                    return executeWithVector(sql, null);
                } else {
                    // Only statements starting with "select" can yield rowids. Anything else runs
                    // plain, whatever type was requested.
                    if (isSelect(sql) == false) {
                        return executePlain(sql);
                    }
                    Vector ids;
                    // When rowids cannot be collected, the statement still runs, cached in memory
                    // without rowids. The caller learns of the change only through getWarnings.
                    if ((ids = collectRowIds(this.connection, sql, null)) == null) {
                        return downgraded(executeWithVector(sql, null));
                    }
                    return executeWithVector(sql, ids);
                }
            } else {
                // collect the rowids, but do not cache the data
                if (isSelect(sql) == false) {
                    return executePlain(sql);
                }
                Vector ids;
                if ((ids = collectRowIds(this.connection, sql, null)) == null) {
                    return downgraded(executeWithVector(sql, null));
                }
                // This branch covers TYPE_SCROLL_SENSITIVE and forward-only updatable. Concurrency
                // only decides whether the uncached resultset is updatable.
                if (resultSetConcurrency == ResultSet.CONCUR_READ_ONLY) {
                    return executeCachedFlag(sql, ids, false);
                }
                return executeCachedFlag(sql, ids, true);
            }
        } catch (Throwable e) {
            // Any Throwable from the helpers leaves this method as an SQLException.
            throw OraDriver.factory.createSQLException(this.connection, e);
        }
    }

    /**
     * Execute a SQL statement that returns a single ResultSet.
     *
     * @param sql typically a static SQL SELECT statement
     * @return a ResulSet that contains the data produced by the
     * query; never null
     * @exception SQLException if a database access error occurs
     */
    public ResultSet executeQuery(String sql) throws SQLException {
        if (resultSetType == ResultSet.TYPE_FORWARD_ONLY
                && resultSetConcurrency == ResultSet.CONCUR_READ_ONLY) {
            // handle the simple case quickly
            return executePlainQuery(sql);
        } else if (resultSetType == ResultSet.TYPE_SCROLL_INSENSITIVE) {
            if (resultSetConcurrency == ResultSet.CONCUR_READ_ONLY) {
                return executeWithVectorQuery(sql, null);
            } else  {
                // No isSelect check is made here, unlike in execute and executeUpdate.
                Vector ids;
                if ((ids = collectRowIds(this.connection, sql, null)) == null) {
                    // Without rowids, the connection property "tables" set to "true" switches to a
                    // resultset backed by a temporary table that keeps the requested type and
                    // concurrency. Any other value, or none, falls back to the memory cache.
                    String prop = this.connection.properties.getProperty("tables", "false");
                    if (prop.equals("true")) {
                        addWarning("Creating temporary table resultset.");
                        return createTempTableResultSet(this.connection, sql, this.resultSetType, this.resultSetConcurrency, null);
                    }
                }
                if (ids == null) {
                    return downgraded(executeWithVectorQuery(sql, null));
                }
                return executeWithVectorQuery(sql, ids);
            }
        } else {
            Vector ids;
            if ((ids = collectRowIds(this.connection, sql, null)) == null) {
                String prop = this.connection.properties.getProperty("tables", "false");
                if (prop.equals("true")) {
                    addWarning("Creating temporary table resultset.");
                    return createTempTableResultSet(this.connection, sql, this.resultSetType, this.resultSetConcurrency, null);
                }
            }
            if (ids == null) {
                return downgraded(executeWithVectorQuery(sql, null));
            }
            if (resultSetConcurrency == ResultSet.CONCUR_READ_ONLY) {
                return executeCachedQuery(sql, ids, false);
            }
            return executeCachedQuery(sql, ids, true);
        }
    }

    /**
     * Execute an INSERT, UPDATE or DELETE statement.
     * This handling looks complicated since the handling
     * of resultset-types and resultset-concurrency
     *
     * @return either the row count for INSERTs, UPDATEs or DELETEs; or 0 for SQL statements that return nothing
     * @exception SQLException if a database access error occurs
     */
    public int executeUpdate(String sql) throws SQLException {
        return executeUpdate(sql, (String) null);
    }

    /** executeUpdate with the query of the generated keys, or null. */
    private int executeUpdate(String sql, String keysSql) throws SQLException {
        generatedKeysSql = keysSql;
        if (resultSetType == ResultSet.TYPE_FORWARD_ONLY
                && resultSetConcurrency == ResultSet.CONCUR_READ_ONLY) {
            // handle the simple case quickly
            return executePlainUpdate(sql);
        } else if (resultSetType == ResultSet.TYPE_SCROLL_INSENSITIVE) {
            if (resultSetConcurrency == ResultSet.CONCUR_READ_ONLY) {
                // cache the full resultset
                return executeWithVectorUpdate(sql, null);
            } else {
                if (isSelect(sql) == false) {
                    return executePlainUpdate(sql);
                }
                Vector ids;
                if ((ids = collectRowIds(this.connection, sql, null)) == null) {
                    return downgraded(executeWithVectorUpdate(sql, null));
                }
                return executeWithVectorUpdate(sql, ids);
            }
        } else {
            // collect the rowids, but do not cache the data
            if (isSelect(sql) == false) {
                return executePlainUpdate(sql);
            }
            Vector ids;
            if ((ids = collectRowIds(this.connection, sql, null)) == null) {
                return downgraded(executeWithVectorUpdate(sql, null));
            }
            if (resultSetConcurrency == ResultSet.CONCUR_READ_ONLY) {
                return executeCachedUpdate(sql, ids, false);
            }
            return executeCachedUpdate(sql, ids, true);
        }
    }

    /**
     * Mark the statement as closed and close the current ResultSets.
     */
    public void close() {
        // Resultsets are closed but left in the vector. The closed flag makes later executions
        // fail in checkNotClosed.
        closed = true;
        if (resultSets != null) {
            for (int i = resultSets.size() - 1; i >= 0; i--) {
                ((OraResultSet) resultSets.elementAt(i)).close();
            }
        }
    }

    /**
     * Get the maximum number of bytes allowed as results
     * for this Statement object.
     *
     * @return the maximum size, in bytes; 0 means no limit
     */
    public int getMaxFieldSize() throws SQLException {
        return maxFieldSize;
    }

    /**
     * Set the maximum number of bytes allowed as results for
     * this Statement object.
     *
     * @param max number of bytes for the maximum size
     * @exception SQLException is thrown, if max is negative
     */
    public void setMaxFieldSize(int max) throws SQLException {
        checkNonNegative(max);
        this.maxFieldSize = max;
    }

    /**
     * Get the maximum number of rows allowed in a ResultSet. 0,
     * means no limit is set.
     *
     * @return the maximum number of rows allowed
     */
    public int getMaxRows() throws SQLException {
        return maxRows;
    }

    /**
     * Set a limit on the maximum number of rows for
     * a ResultSet.
     *
     * @param max maximum number of rows. A value 0 means no limit.
     * @exception SQLException is thrown, if max is negative
     */
    public void setMaxRows(int max) throws SQLException {
        checkNonNegative(max);
        this.maxRows = max;
    }

    /**
     * If "escape scan" is on <code>SQL92</code> escape syntax is translated.
     *
     * @param enable set escape scanning on or off. Notice: passing true is the default here.
     */
    public void setEscapeProcessing(boolean enable) throws SQLException {
        escapeProcessing = enable;
    }

    /**
     * Get the number of seconds the driver will wait for
     * a Statement to execute.
     *
     * @return the current query timeout limit in seconds; 0 means no limit
     */
    public int getQueryTimeout() throws SQLException {
        return queryTimeout;
    }

    /**
     * Set the number of seconds the driver will wait for a
     * Statement to execute.
     *
     * @param seconds the new query timeout limit in seconds
     * @exception SQLException is thrown, if seconds is negative
     */
    public void setQueryTimeout(int seconds) throws SQLException {
        checkNonNegative(seconds);
        this.queryTimeout = seconds;
    }

    /**
     * Cancel can be used by one thread to cancel a
     * statement that is being executed by another thread.
     *
     * @exception SQLException if a database access error occurs
     */
    public synchronized void cancel() throws SQLException {
        connection.cancelled = true;
        connection.sendCancel();
    }

    /**
     * The first warning reported by calls on this Statement is
     * returned.
     *
     * @return the first SQLWarning or null
     */
    public SQLWarning getWarnings() throws SQLException {
        return warnings;
    }

    /**
     * After this call <code>getWarnings</code> returns null until a new warning is reported for this Statement.
     */
    public void clearWarnings() throws SQLException {
        warnings = null;
    }

    /**
     * setCursorName defines the SQL cursor name that will be used by
     * subsequent Statement execute methods.
     *
     * @param name the new cursor name, which must be unique within a Connection
     * @exception SQLException if a database access error occurs
     */
    public void setCursorName(String name) throws SQLException {
        connection.notSupported("setCursorName( String )");
    }

    /**
     * Get the current result as a ResultSet. This method should be
     * called only once per result.
     *
     * @return the current result, as a ResultSet; null if the result is an update count or there are no more results
     */
    public ResultSet getResultSet() throws SQLException {
        if (hasResultSet && currentResultIndex < resultSets.size()) {
            return (ResultSet) resultSets.elementAt(currentResultIndex);
        }
        return null;
    }

    /**
     * Get the current result as an update count. This method
     * should be called only once per result.
     *
     * @return the current result as an update count; -1 if it is a ResultSet or there are no more results
     */
    public int getUpdateCount() throws SQLException {
        if (hasResultSet) {
            // resultset: return -1
            return -1;
        } else {
            // update count
            return updateCount;
        }
    }

    /**
     * Move to a Statement's next result. It returns true if
     * this result is a ResultSet.
     *
     * @return true if the next result is a ResultSet; false if it is an update count or there are no more results
     */
    public boolean getMoreResults() throws SQLException {
        // Setting updateCount to -1 makes getUpdateCount report no more results after moving past
        // an update count.
        updateCount = -1;
        if (!hasResultSet) {
            return false;
        } else if (++currentResultIndex < resultSets.size()) {
            return true;
        }
        // Here currentResultIndex has moved to resultSets.size(), and getResultSet returns null
        // because of its bounds check.
        return false;
    }

    /**
     * Give a hint as to the direction in which the rows in
     * a result set will be processed.
     *
     * @param direction the initial direction for processing rows; allowed are <code>ResultSet.FETCH_FORWARD</code> or <code>ResultSet.FETCH_REVERSE</code>
     * @exception SQLException is thrown, if the direction is invalid
     */
    public void setFetchDirection(int direction) throws SQLException {
        // An invalid direction gets its own error. A valid one still reports not supported, and
        // getFetchDirection stays FETCH_FORWARD.
        if (direction != ResultSet.FETCH_FORWARD
                && direction != ResultSet.FETCH_REVERSE) {
            throw OraDriver.factory.createSQLException(this.connection,
                    "Invalid direction. <" + direction + ">");
        }
        connection.notSupported("setFetchDirection( int )");
    }

    /**
     * Determine the default fetch direction for result sets
     * generated from this Statement object.
     *
     * @return  the default fetch direction for result sets.
     */
    public int getFetchDirection() throws SQLException {
        return ResultSet.FETCH_FORWARD;
    }

    /**
     * Give the JDBC driver a hint as to the number of rows
     * that should be fetched from the database when more rows
     * are needed.
     *
     * @param rows the number of rows to fetch; 0 selects the default of 256
     * @exception <code>SQLException</code> is thrown, if rows is negative
     */
    public void setFetchSize(int rows) throws SQLException {
        checkNonNegative(rows);
        // 0 restores 256, the same value the field starts with.
        this.fetchSize = (rows == 0) ? 256 : rows;
    }

    /**
     * Return the default fetch size for a ResultSet.
     *
     * @return the current fetch size.
     */
    public int getFetchSize() throws SQLException {
        return fetchSize;
    }

    /**
     * Get the result set concurrency.
     *
     * @return the concurrency (ResultSet.CONCUR_UPDATABLE or ResultSet.CONCUR_READ_ONLY)
     */
    public int getResultSetConcurrency() throws SQLException {
        return resultSetConcurrency;
    }

    /**
     * Get the result set type.
     *
     * @return the type of this Resultset (ResultSet.TYPE_FORWARD_ONLY, ResultSet.TYPE_SCROLL_INSENSITIVE or ResultSet.TYPE_SCROLL_SENSITIVE)
     */
    public int getResultSetType() throws SQLException {
        return resultSetType;
    }

    /**
     * You can add SQL statements to the batch. The statements
     * are attached using method <code>addBatch</code>. To submit
     * the batch, use method <code>executeBatch</code>.
     *
     * @param sql Adds a command to the batch statements
     * @exception SQLException is thrown, if sql is null or empty
     */
    public void addBatch(String sql) throws SQLException {
        if (sql == null || sql.trim().length() == 0) {
            throw OraDriver.factory.createSQLException(this.connection,
                    "Cannot add an empty statement to the batch.");
        }
        if (batch == null) {
            batch = new Vector();
        }
        batch.addElement(sql);
    }

    /**
     * Empty the current batch statements.
     */
    public void clearBatch() throws SQLException {
        if (batch != null) {
            batch.removeAllElements();
        }
    }

    /**
     * Copy the first count elements of an int-array.
     */
    private final static int[] copyInts(int count, int[] fails) {
        final int[] copies = new int[count];
        for (int i = 0; i < count; i++) {
            copies[i] = fails[i];
        }
        return copies;
    }

    /**
     * Submit a batch of commands to the database for execution.
     * The statements are executed one after another with
     * <code>executeUpdate</code>. If one of them fails, a
     * <code>BatchUpdateException</code> with the update counts of the
     * statements executed before is thrown and the remaining statements
     * are not executed. The batch is cleared in any case.
     * 
     * <p>Only statements that return an update count can be added to the
     * batch. Statements that return a resultset will result in a <code>
     * BatchUpdateException</code>.</p>
     *
     * @return an array of update counts containing one element for each command in the batch;
     *         elements ordered in the same order that commands were added to the batch
     * @exception SQLException if the batch attempts to return a resultset
     *                         or fails in any way, a BatchUpdateException is thrown.
     */
    public int[] executeBatch() throws SQLException {
        // Without a prior addBatch, or after clearBatch, an empty array is returned and nothing
        // runs.
        if (batch == null) {
            return new int[0];
        }
        final int size = batch.size();
        if (size == 0) {
            return new int[0];
        }
        int count = 0;
        final int[] counts = new int[size];
        try {
            for (int i = 0; i < size; i++) {
                try {
                    // Each entry goes through executeUpdate, so this statement's resultset type
                    // and concurrency settings apply to every entry.
                    count = executeUpdate((String) batch.elementAt(i));
                } catch (SQLException e) {
                    // copyInts(i, counts) returns the counts of the statements before the failing
                    // one. A failure at the third entry (i = 2) yields an array of length 2.
                    int[] fail = copyInts(i, counts);
                    throw new BatchUpdateException(e.getMessage(), e.getSQLState(), e.getErrorCode(), fail);
                } catch (Throwable e) {
                    connection.logger.logStackTrace(e);
                    int[] fail = copyInts(i, counts);
                    throw new BatchUpdateException("[OraDriver] Batch statement fails.", fail);
                }
                // A statement that yields a resultset aborts the batch the same way, with the
                // counts gathered so far.
                if (hasResultSet) {
                    int[] fail = copyInts(i, counts);
                    throw new BatchUpdateException("[OraDriver] Batch statement attempts to return a resultset.", fail);
                }
                counts[i] = count;
            }
        } finally {
            // The batch is emptied whether all statements succeeded or one failed, so a retry must
            // add the statements again.
            batch.removeAllElements();
        }
        return counts;
    }

    /**
     * Obtain the connection that created this statement.
     *
     * @return the Connection instance that produced this statement object
     */
    public Connection getConnection() throws SQLException {
        return connection;
    }

    /**
     * Set the resultset type and concurrency.
     *
     * @param resultSetType        The resultset type.
     * @param resultSetConcurrency The concurrency for the resultset.
     */
    final void setTypes(int resultSetType, int resultSetConcurrency) {
        this.resultSetType = resultSetType;
        this.resultSetConcurrency = resultSetConcurrency;
    }

    /**
     * Execute the SQL with the given flag. Used internal for resultsets without memory cache.
     */
    final boolean executeCachedFlag(String sql, Vector ids, boolean isupdateable)
            throws SQLException {
        // Type 3 asks for a resultset without a memory cache. The result is true only when the
        // statement returned a resultset.
        int[] i = executeInternal(sql, 3, ids, isupdateable);
        return i[0] == 3 ? true : false;
    }

    /**
     * Execute a SQL statement that returns a single
     * ResultSet used internally for resultsets without memory
     * cache. This is often used for performing SQL_SELECT statements.
     *
     * @param sql SQL_SELECT statement to be sent to the database
     * @return ResultSet, never null
     * @exception SQLException is thrown in database related exceptional circumstances.
     */
    final ResultSet executeCachedQuery(String sql, Vector ids,
                                       boolean isupdateable) throws SQLException {
        int[] i = executeInternal(sql, 3, ids, isupdateable);
        if (i[0] != 3) {
            throw OraDriver.factory.createSQLException(this.connection,
                    "Statement does not return a resultset as expected.");
        }
        // executeInternal has just set currentResultIndex to 0, so this is the only new resultset.
        return (ResultSet) resultSets.elementAt(currentResultIndex);
    }

    /**
     * Execute a SQL statement used internally for resultsets without memory cache
     *
     * @param sql SQL_SELECT statement to be sent to the database
     * @exception SQLException is thrown in database related exceptional circumstances.
     */
    final int executeCachedUpdate(String sql, Vector ids, boolean isupdateable)
            throws SQLException {
        int[] i = executeInternal(sql, 3, ids, isupdateable);
        if (i[0] == 3) {
            throw OraDriver.factory.createSQLException(this.connection,
                    "Statement does not return an update count as expected.");
        }
        return i[1];
    }

    /**
     * Execute the SQL with the given ids. Used internal.
     */
    final boolean executeWithVector(String sql, Vector ids) throws SQLException {
        // Type 2 caches the rows in memory. Null ids give a memory resultset without rowids.
        int[] i = executeInternal(sql, 2, ids, false);
        return i[0] == 3 ? true : false;
    }

    /**
     * Execute a SQL statement that returns a single
     * ResultSet used internally. This is often used for performing SQL_SELECT statements.
     *
     * @param sql SQL_SELECT statement to be sent to the database
     * @return ResultSet, never null
     * @exception SQLException is thrown in database related exceptional circumstances.
     */
    final ResultSet executeWithVectorQuery(String sql, Vector ids)
            throws SQLException {
        int[] i = executeInternal(sql, 2, ids, false);
        if (i[0] != 3) {
            throw OraDriver.factory.createSQLException(this.connection,
                    "Statement does not return a resultset as expected.");
        }
        return (ResultSet) resultSets.elementAt(currentResultIndex);
    }

    /**
     * Execute a SQL statement used internally.
     *
     * @param sql SQL_SELECT statement to be sent to the database
     * @exception SQLException is thrown in database related exceptional circumstances.
     */
    final int executeWithVectorUpdate(String sql, Vector ids)
            throws SQLException {
        int[] i = executeInternal(sql, 2, ids, false);
        if (i[0] == 3) {
            throw OraDriver.factory.createSQLException(this.connection,
                    "Statement does not return an update count as expected.");
        }
        return i[1];
    }

    /**
     * JDBC 3.0 Determine if a Statement's next result is a Resultset.
     *
     * @param code CLOSE_CURRENT_RESULT, KEEP_CURRENT_RESULT or CLOSE_ALL_RESULTS
     * @return true if the next result is a ResultSet; false if it is an
     * update count or there are no more results
     * @throws SQLException if the code is invalid or a database access error occurs.
     */
    public boolean getMoreResults(int code) throws SQLException {
        switch (code) {
        case Statement.CLOSE_ALL_RESULTS:
            if (hasResultSet) {
                // CLOSE_ALL_RESULTS closes every resultset up to and including the current one.
                for (int i = 0; i <= currentResultIndex; i++) {
                    ((ResultSet) resultSets.elementAt(i)).close();
                }
            }
            break;
        case Statement.CLOSE_CURRENT_RESULT:
            if (hasResultSet && currentResultIndex < resultSets.size()) {
                ((ResultSet) resultSets.elementAt(currentResultIndex)).close();
            }
            break;
        case Statement.KEEP_CURRENT_RESULT:
            break;
        default:
            throw OraDriver.factory.createSQLException(this.connection,
                    "Invalid parameter. <" + code + ">");
        }
        // Unlike getMoreResults(), the index stays on the last resultset when there is no next
        // one, and updateCount is reset only when the current result is an update count.
        if (!hasResultSet) {
            updateCount = -1;
            return false;
        } else if (currentResultIndex + 1 >= resultSets.size()) {
            return false;
        }
        // yes, next ResultSet is a ResultSet
        currentResultIndex++;
        return true;
    }

    /**
     * JDBC 3.0 Retrieves any auto-generated keys created as a result of
     * executing this Statement object. If this Statement object did not
     * generate any keys, null is returned.
     *
     * @return the auto-generated keys.
     * @throws SQLException if a database access error occurs.
     */
    public ResultSet getGeneratedKeys() throws SQLException {
        // Keys are returned only when generatedKeysSql was built by one of the key-requesting
        // execute variants and generatedKey is set. Otherwise the result is null.
        if (generatedKeysSql == null || generatedKey == null) {
            return null;
        }
        final OraPreparedStatement pstmt;
        pstmt = OraDriver.factory.createPreparedStatement(
                this.connection, generatedKeysSql);
        // The key fills the single ROWID placeholder of generatedKeysSql.
        pstmt.setRawBytes(1, generatedKey);
        return pstmt.executeQuery();
    }

    /**
     * Build a select statement to localize the rows for this dml.
     */
    static final String buildRowIdSql(String normalizedSql, String names[])
            throws SQLException {
        // the table follows UPDATE in an update (type 6), INTO in an insert (type 2)
        final String table = OraPreparedStatement.parseTableName(normalizedSql,
                normalizedSql.trim().regionMatches(true, 0, "update", 0, 6) ? 6 : 2);
        final StringPuffer buf = new StringPuffer();
        buf.append("SELECT ");
        // Null or empty names select all columns. Names {"id","name"} on table emp give "SELECT
        // id,name FROM emp WHERE ROWID=?".
        if (names == null || names.length <= 0) {
            buf.appendChar('*');
        } else {
            for (int i = 0; i < names.length; i++) {
                if (i > 0) {
                    buf.appendChar(',');
                }
                buf.append(names[i]);
            }
        }
        buf.append(" FROM ").append(table).append(" WHERE ROWID=?");
        return buf.toString();
    }

    /**
     * JDBC 3.0
     * Execute the given SQL statement and signal the driver with the
     * given flag about whether the auto-generated keys produced by this
     * Statement object should be make available for retrieval.
     *
     * @param sql A single SQL statement or Data Manipulation Language
     *            (DML) statement such as INSERT, UPDATE, or DELETE; or SQL
     *            statements that return nothing, such as SQL DDL statements
     *            can be executed.
     * @param autoKeysFlag a flag indicating whether auto-generated keys
     *                     should be make available for retrieval;
     *                     either Statement.RETURN_GENERATED_KEYS or Statement.NO_GENERATED_KEYS.
     * @return either the row count for INSERT, UPDATE or DELETE statements; or 0 for SQL statements that return nothing
     * @throws SQLException if a database access error occurs.
     */
    public int executeUpdate(String sql, int autoKeysFlag) throws SQLException {
        return executeUpdate(sql, (autoKeysFlag == Statement.RETURN_GENERATED_KEYS) ? buildRowIdSql(sql, null)
                : null);
    }

    /**
     * JDBC 3.0
     * Execute the given SQL statement and signal the driver that the
     * auto-generated keys indicated in the given array should be made
     * available for retrieval. This array contains the indexes of the
     * columns in the target table that contain the auto-generated keys
     * that should be made available.
     *
     * @param sql    A single SQL statement or Data Manipulation Language
     *               (DML) statement such as INSERT, UPDATE, or DELETE; or SQL
     *               statements that return nothing, such as SQL DDL statements
     *               can be executed.
     * @param colIds an array containing the indexes of the columns in the target table that contain the auto-generated keys that should be retrieved.
     * @return either the row count for INSERT, UPDATE or DELETE statements; or 0 for SQL statements that return nothing
     * @throws SQLException if a database access error occurs.
     */
    public int executeUpdate(String sql, int[] colIds) throws SQLException {
        // The index values themselves are not used; any non-null array selects all columns of the
        // row.
        return executeUpdate(sql, (colIds != null) ? buildRowIdSql(sql, null) : null);
    }

    /**
     * JDBC 3.0
     * Execute the given SQL statement and signal the driver that the
     * auto-generated keys indicated in the given array should be made
     * available for retrieval. This array contains the names of the
     * columns in the target table that contain the auto-generated keys
     * that should be made available.
     *
     * @param sql   A single SQL statement or Data Manipulation Language
     *              (DML) statement such as INSERT, UPDATE, or DELETE; or SQL
     *              statements that return nothing, such as SQL DDL statements
     *              can be executed.
     * @param names an array containing the names of the columns in the target table that contain the auto-generated keys that should be made available.
     * @return either the row count for INSERT, UPDATE or DELETE statements; or 0 for SQL statements that return nothing
     * @throws SQLException if a database access error occurs.
     */
    public int executeUpdate(String sql, String[] names) throws SQLException {
        return executeUpdate(sql, (names != null) ? buildRowIdSql(sql, names) : null);
    }

    /**
     * JDBC 3.0
     * Execute the given SQL statement and signal the driver with the
     * given flag about whether the auto-generated keys produced by this
     * Statement object should be make available for retrieval.
     *
     * @param sql A single SQL statement or Data Manipulation Language
     *            (DML) statement such as INSERT, UPDATE, or DELETE; or SQL
     *            statements that return nothing, such as SQL DDL statements
     *            can be executed.
     * @param autoKeysFlag a flag indicating whether auto-generated keys
     *                     should be make available for retrieval; one of the following constants:
     *                     Statement.RETURN_GENERATED_KEYS Statement.NO_GENERATED_KEYS
     * @return true if the first result is a ResultSet object; false if it is an update count or there are no results
     * @throws SQLException if a database access error occurs.
     */
    public boolean execute(String sql, int autoKeysFlag) throws SQLException {
        generatedKeysSql = (autoKeysFlag == Statement.RETURN_GENERATED_KEYS) ? buildRowIdSql(sql, null)
                : null;
        return execute(sql);
    }

    /**
     * Execute the given SQL statement and signal the driver that the
     * auto-generated keys indicated in the given array should be made
     * available for retrieval.
     * 
     * <p>Following the call to this method, method <code>getGeneratedKeys</code>
     * must be called on the <code>Statement</code> object that produced the genereated keys to obtain the dynamically
     * generated keys.</p>
     *
     * @param sql    A single SQL statement or Data Manipulation Language
     *               (DML) statement such as INSERT, UPDATE, or DELETE; or SQL
     *               statements that return nothing, such as SQL DDL statements
     *               can be executed.
     * @param colIds an array containing the indexes of the columns in the target table that contain the auto-generated keys that should be retrieved.
     * @return true if the first result is a ResultSet object; false if it is an update count or there are no results
     * @throws SQLException if a database access error occurs.
     */
    public boolean execute(String sql, int[] colIds) throws SQLException {
        generatedKeysSql = (colIds != null) ? buildRowIdSql(sql, null) : null;
        return execute(sql);
    }

    /**
     * JDBC 3.0.
     * Execute the given SQL statement and signal the driver that the
     * auto-generated keys indicated in the given array should be made
     * available for retrieval.
     *
     * @param sql   A single SQL statement or Data Manipulation Language
     *              (DML) statement such as INSERT, UPDATE, or DELETE; or SQL
     *              statements that return nothing, such as SQL DDL statements
     *              can be executed.
     * @param names an array containing the names of the columns in the target table that contain the auto-generated keys that should be retrieved.
     * @return true if the first result is a ResultSet object; false if it is an update count or there are no results
     * @throws SQLException if database access error occurs
     */
    public boolean execute(String sql, String[] names) throws SQLException {
        generatedKeysSql = (names != null) ? buildRowIdSql(sql, names) : null;
        return execute(sql);
    }

    /**
     * Retrieves the constant indicating the holdability of ResultSet
     * objects created using this Statement object.
     *
     * @return ResultSet.HOLD_CURSORS_OVER_COMMIT
     */
    public int getResultSetHoldability() throws SQLException {
        return ResultSet.HOLD_CURSORS_OVER_COMMIT;
    }

    /**
     * @see java.sql.Statement#closeOnCompletion()
     */
    public void closeOnCompletion() throws SQLException {
        checkNotClosed();
        closeOnCompletion = true;
    }

    /**
     * @see java.sql.Statement#isCloseOnCompletion()
     */
    public boolean isCloseOnCompletion() throws SQLException {
        checkNotClosed();
        return closeOnCompletion;
    }

    /**
     * The calendar for the conversion of time zone values: a calendar of the default time zone.
     */
    Calendar getCalendar() {
        return Calendar.getInstance();
    }

    /**
     * Decodes a DATE (7 bytes), TIMESTAMP (11 bytes) or time zone value (13 bytes) to a Timestamp.
     * Bytes 0-6 are century+100, year+100, month, day, hour+1, minute+1, second+1; bytes 7-10 the
     * nanoseconds big-endian. DATE and TIMESTAMP fields are local time; the fields of a time zone
     * value are UTC, its bytes 11-12 the zone.
     *
     * @param b the value; null or empty for SQL NULL
     * @return the timestamp or null
     */
    Timestamp decodeTimestamp(byte[] b) {
        if (b == null || b.length == 0) {
            return null;
        }
        final Calendar cal = (b.length >= 13) ? Calendar.getInstance(TimeZone.getTimeZone("UTC")) : Calendar.getInstance();
        cal.clear();
        final int year = ((b[0] & 0xff) - 100) * 100 + ((b[1] & 0xff) - 100);
        cal.set(year, b[2] - 1, b[3], b[4] - 1, b[5] - 1, b[6] - 1);
        int nanos = 0;
        if (b.length >= 11) {
            nanos = ((b[7] & 0xff) << 24) | ((b[8] & 0xff) << 16) | ((b[9] & 0xff) << 8) | (b[10] & 0xff);
        }
        final Timestamp ts = new Timestamp(cal.getTimeInMillis());
        ts.setNanos(nanos);
        return ts;
    }

    /**
     * The constructor will be called by the derived classes.
     */
    OraStatement(OraConnection connection) throws SQLException {
        this.connection = connection;
        // Each statement starts with the connection's default query timeout rather than 0; a
        // detached statement (no connection, for a result set built in memory) starts with 0.
        this.queryTimeout = connection != null ? connection.queryTimeout : 0;
    }

    // ---- Internal functions -------------------------------------------------------------------------------------

    /**
     * Add a SQL-Warning to this statement.
     */
    final void addWarning(String string) throws SQLException {
        // The first warning stays the head of the chain, and later ones are linked with
        // setNextWarning, each prefixed with "[OraDriver] ".
        if (warnings == null) {
            warnings = new SQLWarning("[OraDriver] " + string);
        } else {
            warnings.setNextWarning(new SQLWarning("[OraDriver] " + string));
        }
    }

    /**
     * Adds the downgrade warning once the execution, which clears the warnings, has run.
     */
    final <T> T downgraded(T result) throws SQLException {
        addWarning("Downgrade resultset to ResultSet.TYPE_SCROLL_INSENSITIVE / ResultSet.CONCUR_READ_ONLY.");
        return result;
    }

    /**
     * Check if this statement was closed.
     *
     * @exception SQLException is thrown if the statement was closed.
     */
    final void checkNotClosed() throws SQLException {
        if (closed) {
            throw OraDriver.factory.createSQLException(this.connection, "Statement is closed.");
        }
    }

    /**
     * Check if an integer is negative.
     *
     * @exception SQLException is thrown if i is negative.
     */
    final void checkNonNegative(int i) throws SQLException {
        if (i < 0) {
            throw OraDriver.factory.createSQLException(this.connection,
                    "Invalid negative parameter. <" + i + ">");
        }
    }

    /**
     * Parses out table name or alias from a character array.
     *
     * @param connection   The parent connection.
     * @param sqlArr       A character array representing the dml statement.
     * @return <code>String[]</code>, first element is the alias used in the statement or the table name if there is no alias.
     *         The second element is the table name if an alias is used, else null. Returns null if the statement can not be parsed.
     * @exception <code>SQLException</code> if logging fails
     */
    static String[] parseTableAndAlias(OraConnection connection,
                                       char[] sqlArr) throws SQLException {
        String ret[] = new String[2];
        int idx;
        int to;
        int from;
        int len;
        int tmp;
        int aliasStart;
        // The statement is refused, with a log line and null, for a subquery after FROM, a
        // TABLE(...) expression, several tables, or a name followed by more than one word.
        idx = OraConnection.indexOfKeyword(sqlArr, FROM_KEYWORD, 0, sqlArr.length);
        if (idx == -1) {
            connection.logger.log(connection,
                    "missing 'from' in statement for stmt > " + new String(sqlArr));
            return null;
        }
        idx = idx + FROM_KEYWORD.length;
        from = OraConnection.skipWhitespace(sqlArr, idx);
        if (sqlArr[from] == '(') {
            connection.logger.log(connection,
                    "found subquery in statement");
            return null;
        }
        tmp = OraConnection.indexOfKeyword(sqlArr, TABLE_KEYWORD, from, sqlArr.length);
        if (tmp == from) {
            connection.logger.log(connection,
                    "found table collection expression");
            return null;
        }
        to = OraConnection.indexOfKeyword(sqlArr, WHERE_KEYWORD, from, sqlArr.length);
        if (to == -1) {
            to = OraConnection.indexOfKeyword(sqlArr, ORDER_KEYWORD, from, sqlArr.length);
        }
        if (to == -1) {
            to = sqlArr.length;
        }
        // Any comma between FROM and WHERE/ORDER means a table list, which has no single rowid
        // source.
        tmp = OraConnection.indexOfChar(sqlArr, ',', from, to);
        if (tmp != -1) {
            connection.logger.log(connection, "more than one table");
            return null;
        }
        // The end is pulled back over trailing whitespace, so "from emp where" yields "emp"
        // without the blank.
        to = OraConnection.skipWhitespaceBackward(sqlArr, to);
        // Text is split only at a space character. "from emp e" gives {"e", "emp"}, while "from
        // emp" gives {"emp", null}.
        tmp = OraConnection.indexOfChar(sqlArr, ' ', from, to);
        if (tmp == -1) {
            ret[0] = new String(sqlArr, from, to - from);
        } else {
            len = tmp;
            aliasStart = OraConnection.skipWhitespace(sqlArr, len);
            tmp = OraConnection.indexOfChar(sqlArr, ' ', aliasStart, to);
            // A third word, as in "from emp as e", returns null.
            if (tmp != -1) {
                connection.logger.log(connection, "cannot extract table name: " + new String(sqlArr));
                return null;
            }
            ret[1] = new String(sqlArr, from, len - from);
            ret[0] = new String(sqlArr, aliasStart, to - aliasStart);
        }
        connection.logger.log(connection, "found table: " + ret[0]);
        return ret;
    }

    /**
     * Takes a DML statement and makes a query to get the corresponding <i>rowids</i> for all matched
     * rows in the original statement.
     *
     * @param connection The parent connection.
     * @param sqlStub DML statement for which to make a query.
     * @param full If true, the selected columns and the where clause of the statement are kept.
     * @param paramfind If not null, it is filled with a flag for every '?' parameter whether it is used by the query.
     * @return The query string buffer, or null if the statement is not suited for parsing.
     * @exception <code>SQLException</code> if logging fails
     */
    static StringPuffer buildRowIdQuery(OraConnection connection, String sqlStub, boolean full, boolean paramfind[]) throws SQLException {
        char sqlArr[];
        String tabAndAlias[];
        String table;
        StringPuffer buf;

        int selectEnd;
        int from;
        int to;
        int bound;
        int tempTo;
        int whereIdx;
        int questionParam;
        sqlArr = sqlStub.toCharArray();
        tabAndAlias = parseTableAndAlias(connection, sqlArr);
        if (tabAndAlias == null) {
            return null;
        }
        // When an alias exists, ret[0] holds it, so the rowid column is qualified with the same
        // name the FROM clause uses. For "from emp e" this gives "e.rowid".
        table = tabAndAlias[(tabAndAlias[0] != null ? 0 : 1)];
        buf = new StringPuffer();
        // selectEnd is the first index after SELECT, and FROM is searched only from there on.
        selectEnd = OraConnection.indexOfKeyword(sqlArr, SELECT_KEYWORD, 0, sqlArr.length) + SELECT_KEYWORD.length;
        from = OraConnection.indexOfKeyword(sqlArr, FROM_KEYWORD, selectEnd, sqlArr.length);
        if (from < 0) {
            return null;
        }
        // A match of GROUP_BY_KEYWORD after FROM also ends with null, since grouped rows have no
        // single rowid.
        tempTo = OraConnection.indexOfKeyword(sqlArr, GROUP_BY_KEYWORD, from, sqlArr.length);
        if (tempTo > 0) {
            return null;
        }
        // An aggregate name followed by '(' before the next comma in the select list means rows
        // are folded together, so null is returned. A column merely named like an aggregate meets
        // ',' or FROM first and passes.
        for (int aggrIdx = 0; aggrIdx < AGGREGATE_FUNCTIONS.length; aggrIdx++) {
            tempTo = OraConnection.indexOfKeyword(sqlArr, AGGREGATE_FUNCTIONS[aggrIdx], selectEnd, from);
            if (tempTo <= 0) {
                continue;
            }
            for (int j = tempTo + AGGREGATE_FUNCTIONS[aggrIdx].length; j < from; j++) {
                if (sqlArr[j] == '(') {
                    return null;
                }
                if (sqlArr[j] == ',') {
                    break;
                }
            }

        }

        to = OraConnection.skipWhitespace(sqlArr, selectEnd);
        if (sqlArr[to] == '/' && sqlArr[to + 1] == '*') {
            // skip a leading comment or hint
            to += 2;
            for (; sqlArr[to - 1] != '/' || sqlArr[to - 2] != '*'; to++) {
            }
            to = OraConnection.skipWhitespace(sqlArr, to);
        }
        // DISTINCT, UNIQUE and ALL are skipped together with the spaces after them, so in full
        // mode the copied select list starts at the first column.
        if (OraConnection.indexOfKeyword(sqlArr, DISTINCT_KEYWORD, to, to + DISTINCT_KEYWORD.length) == to
                || OraConnection.indexOfKeyword(sqlArr, UNIQUE_KEYWORD, to, to + UNIQUE_KEYWORD.length) == to
                || OraConnection.indexOfKeyword(sqlArr, ALL_KEYWORD, to, to + ALL_KEYWORD.length) == to) {
            // skip the keyword and the following spaces
            for (; sqlArr[to] != ' '; to++) {
            }
            for (; sqlArr[to] == ' '; to++) {
            }
        }
        buf.append("SELECT ");
        if (full) {
            bound = OraConnection.indexOfChar(sqlArr, '*', to, from);
            // A bare '*' cannot be combined with another column, so it becomes "table.*". A
            // qualified "e.*" is copied as written.
            if (bound != -1 && sqlArr[bound - 1] != '.') {
                buf.append(table).append(".*,");
            } else {
                // The copied list keeps the whitespace before FROM: "select a, b from emp e"
                // yields "SELECT a, b ,e.rowid from emp e".
                buf.appendChars(sqlArr, to, from - to).appendChar(',');
            }
        }
        buf.append(table).append(".rowid ");
        // In full mode the text is cut before WHERE, or before ORDER when there is no WHERE.
        // Otherwise everything from FROM to the end, including WHERE and ORDER BY, is kept.
        if (full) {
            whereIdx = OraConnection.indexOfKeyword(sqlArr, WHERE_KEYWORD, from, sqlArr.length);
            if (whereIdx == -1) {
                whereIdx = OraConnection.indexOfKeyword(sqlArr, ORDER_KEYWORD, from, sqlArr.length);
            }
            if (whereIdx == -1) {
                whereIdx = sqlArr.length;
            }
        } else {
            whereIdx = sqlArr.length;
        }
        buf.append(sqlStub.substring(from, whereIdx));
        // paramfind[i] records where the i-th '?' lies relative to FROM: before it in full mode,
        // after it otherwise. For "select ? from t where a=?" without full mode the result is
        // {false, true}.
        if (paramfind != null) {
            questionParam = -1;
            for (int i = 0; i < paramfind.length; i++) {
                questionParam = OraConnection.indexOfChar(sqlArr, '?', questionParam + 1, whereIdx);
                paramfind[i] = full ? questionParam < from : questionParam > from;
            }

        }
        return buf;
    }

    /**
     * Returns a vector of row-ids for all rows that would be accepted as rows available for update.
     *
     * @param conn The parent connection.
     * @param sql The sql statement used to generate the rowid vector.
     * @param params The parameters of a prepared statement or null.
     * @return The row-ids or null if they can not be determined.
     */
    static Vector collectRowIds(OraConnection conn, String sql, OraParameters params) throws SQLException {
        OraPreparedStatement stmt = null;
        ResultSet srs;
        Vector ids;
        try {
            // Every failure inside this block yields null, including a statement buildRowIdQuery
            // cannot parse. Callers treat null as the signal to downgrade the resultset.
            final boolean paramfind[] = params == null ? null : new boolean[params.paramCount];
            StringPuffer buf = OraStatement.buildRowIdQuery(conn, sql, false, paramfind);
            stmt = (OraPreparedStatement) conn.prepareStatement(buf.toString());
            if (paramfind != null) {
                // Only parameters used by the rowid query are bound, renumbered from 0. With
                // paramfind {false, true, true}, source parameters 1 and 2 go to positions 0 and
                // 1.
                int n = 0;
                for (int j = 0; j < paramfind.length; j++) {
                    if (paramfind[j]) {
                        stmt.parameters.setParam(n++, params.getParam(j));
                    }
                }
            }
            srs = stmt.executeQuery();
            ids = new Vector();
            while (srs.next()) {
                // Each rowid is kept as raw bytes, in the order the query returned the rows.
                ids.addElement(srs.getBytes(1));
            }
            srs.close();
        } catch (Throwable e) {
            conn.logger.logStackTrace(e);
            return null;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
        return ids;
    }

    /**
     * Execute the SQL statement.
     *
     * @return true, if a resultset is returned
     * @exception  SQLException  if a database access error occurs
     */
    final boolean executePlain(String sql) throws SQLException {
        int[] i = executeInternal(sql, 1, null, false);
        return i[0] == 3 ? true : false;
    }

    /**
     * Execute a SQL statement that returns a single ResultSet.
     *
     * @param sql typically a static SQL SELECT statement
     * @return a ResulSet that contains the data produced by the
     * query; never null
     * @exception SQLException if a database access error occurs
     */
    final ResultSet executePlainQuery(String sql) throws SQLException {
        int[] i = executeInternal(sql, 1, null, false);
        if (i[0] != 3) {
            throw OraDriver.factory.createSQLException(this.connection,
                    "Statement does not return a resultset as expected.");
        }
        return (ResultSet) resultSets.elementAt(currentResultIndex);
    }

    /**
     * Execute an INSERT, UPDATE or DELETE statement.
     *
     * @return either the row count for INSERTs, UPDATEs or DELETEs; or 0 for SQL statements that return nothing
     * @exception SQLException if a database access error occurs
     */
    final int executePlainUpdate(String sql) throws SQLException {
        int[] i = executeInternal(sql, 1, null, false);
        if (i[0] == 3) {
            throw OraDriver.factory.createSQLException(this.connection,
                    "Statement does not return an update count as expected.");
        }
        return i[1];
    }

    /**
     * Internal used for all execute types.
     * @param sql            The SQL to execute.
     * @param type           The type 1=plain, 2=cached in memory, 3=not cached in memory.
     * @param ids            The row-ids for the resultset or null.
     * @param autoupdate     Is the resultset updatable.
     * @return  int-array 0:type (3 for a resultset) 1:Count.
     * @exception SQLException if a database access error occurs
     */
    final int[] executeInternal(String sql, int type, Vector ids, boolean autoupdate)
            throws SQLException {
        String normalized;
        try {
            checkNotClosed();
            // Leading and trailing whitespace is removed before logging and execution. Null or
            // blank SQL is refused.
            if (sql == null || (normalized = sql.trim()).length() == 0) {
                throw OraDriver.factory.createSQLException(this.connection, "SQL string is null or have length 0.");
            }
            if (connection.logger.isLoggingEnabled()) {
                connection.logger.log(this.connection, normalized);
            }
            if (escapeProcessing) {
                if ((normalized = connection.nativeSQL(normalized)) == null || normalized.length() == 0) {
                    throw OraDriver.factory.createSQLException(this.connection, "Native SQL string is null or have length 0.");
                }
                if (connection.logger.isLoggingEnabled()) {
                    connection.logger.log(this.connection, normalized);
                }
            }
            // Warnings are reset only after the SQL text has been accepted, so a rejected SQL
            // string leaves the previous warnings in place.
            warnings = null;

            // Earlier resultsets are closed and dropped before the new cursor is taken. This
            // releases their pooled entries first, and currentResultIndex can never point at a
            // stale set.
            final int n1 = resultSets.size();
            for (int i = 0; i < n1; i++) {
                ((OraResultSet) resultSets.elementAt(i)).close();
            }
            resultSets.removeAllElements();

            final OraPreparePoolEntry pooled;
            final byte[] bsql = connection.encode(normalized);
            final long execFlag;
            execFlag = 33L;
            pooled = OraPreparePoolEntry.takeFromPool(connection);
            int[] ia;

            final int ncursors = (connection.openCursors.size() + connection.cursorPool.size());
            // Trimming starts once open plus pooled cursors reach half of maxCursors. With
            // maxCursors 300, 150 cursors trigger it. A maxCursors of 0 turns the check off.
            if ((connection.maxCursors != 0) && (connection.maxCursors <= (ncursors * 2))) {
                pooled.trimPool(false);
            }

            try {
                ia = connection.executeCursor(pooled.getCursorId(), bsql, execFlag, this);
            } catch (SQLException e) {
                // 1000: maximum open cursors exceeded
                if (e.getErrorCode() == 1000) {
                    // When the driver counts no open or pooled cursors, this loop runs the garbage
                    // collector and closePendingCursors up to 100 times, 1 ms apart. It stops
                    // early as soon as any cursor is counted again.
                    if (ncursors == 0) {
                        // give the garbage collector a chance to release cursors
                        for (int tries = 0; tries < 100; tries++) {
                            System.gc();
                            Thread.sleep(1);
                            OraPreparePoolEntry.closePendingCursors(connection);
                            if (0 < (connection.openCursors.size() + connection.cursorPool.size())) {
                                break;
                            }
                        }
                    }

                    // The retry happens only once. A second failure, of any error code, goes to
                    // the outer catch.
                    pooled.trimPool(false);
                    try {
                        ia = connection.executeCursor(pooled.getCursorId(), bsql, execFlag, this);
                    } catch (SQLException e2) {
                        pooled.returnToPool();
                        throw e2;
                    }
                } else {
                    // Every error code other than 1000 gives the pooled entry back before
                    // rethrowing, so the entry is not lost from the pool.
                    pooled.returnToPool();
                    throw e;
                }
            }
            // Code 3 means the statement produced a resultset. The pooled entry then belongs to
            // the new resultset instead of going back to the pool.
            if (ia[0] == 3) {
                try {
                    final OraColumnDescription colDesc = connection.describeCursor(pooled.getCursorId());
                    switch (type) {
                    case 1:
                        resultSets.addElement(OraDriver.factory.createResultSet(this,
                                colDesc, pooled));
                        break;
                    case 2:
                        if (ids == null) {
                            resultSets.addElement(OraDriver.factory.createMemoryResultSet(this,
                                    colDesc, pooled));
                        } else {
                            resultSets.addElement(OraDriver.factory.createMemoryResultSet(this,
                                    colDesc, pooled, ids, normalized));
                        }
                        break;
                    case 3:
                        resultSets.addElement(OraDriver.factory.createNonMemoryResultSet(this,
                                colDesc, pooled, ids, normalized, autoupdate, null));
                        break;
                    default:
                        throw OraDriver.factory.createSQLException(this.connection,
                                "Unknown resultset class. <" + type + ">");
                    }
                } catch (Throwable t) {
                    pooled.returnToPool();
                    throw t;
                }
                hasResultSet = true;
                currentResultIndex = 0;
                updateCount = 0;
            } else {
                pooled.returnToPool();
                hasResultSet = false;
                currentResultIndex = -1;
                // A result code of 47 is reported as zero rows, both in updateCount and in the
                // returned array, so callers reading ia[1] see 0.
                updateCount = (ia[0] == 47) ? 0 : ia[1];
                if (ia[0] == 47) {
                    ia[1] = 0;
                }
            }
            return ia;
        } catch (Throwable e) {
            throw OraDriver.factory.createSQLException(this.connection, e);
        }
    }

    /**
     * Create a temporary table and use it for the resultset.
     *
     * @param connection    The parent connection.
     * @param sql        The SQL query.
     * @param type       The resultset type.
     * @param concurrency    The resultset concurrency.
     * @param params    The Parameters for any prepared statement or null.
     * @throws SQLException if the table can not be created.
     * @return The resultset based on the tmp table.
     */
    final ResultSet createTempTableResultSet(Connection connection,
            String sql, int type, int concurrency, OraParameters params)
            throws SQLException {
        ResultSet result;
        try {
            // The table name is "temp" followed by the current time in lowercase hex milliseconds;
            // 255 ms gives "tempff".
            String tableName = "temp" + Long.toHexString(System.currentTimeMillis()).toLowerCase();
            // Parameters are written into the text as literals, since the CREATE TABLE runs
            // through a plain Statement.
            String query = (params == null)?sql:bindParameters(sql, params);
            if (this.connection.serverVersion >= 8100) {
                query = "create table " + tableName + " as " + query;
            } else {
                // The search is for " order " with a space on each side, so an ORDER BY preceded
                // by a newline or tab is kept.
                int idx = query.toLowerCase().indexOf(" order ");
                if (idx != -1) {
                    // strip the order by clause for servers before 8.1
                    query = "create table " + tableName + " as " + query.substring(0, idx);
                } else {
                    query = "create table " + tableName + " as " + query;
                }
            }
            final Statement stmt = this.connection.createStatement();
            try {
                stmt.execute(query);
            } finally {
                stmt.close();
            }
            // The resultset gets the connection argument, while the table is created through this
            // statement's own connection.
            result = new Ora2TableResultSet(connection, tableName, type, concurrency);
        } catch (Throwable e) {
            throw OraDriver.factory.createSQLException(this.connection, e);
        }
        return result;
    }

    /**
     * Check whether the SQL starts with "select", ignoring case.
     */
    final boolean isSelect(String sql) throws SQLException {
        try {
            if (sql == null) {
                return false;
            }
            // The check is case-insensitive on the first six characters, without trimming. A
            // string with leading blanks, or one shorter than six characters, is not a select.
            if (!sql.regionMatches(true, 0, "select", 0, 6)) {
                return false;
            }
            return true;
        } catch (Throwable e) {
            throw OraDriver.factory.createSQLException(this.connection, e);
        }
    }

    /**
     * Bind parameters to statement for non prepared statements.
     *
     * Every ':' outside of a string literal, followed by the number of the parameter,
     * is replaced by the literal value of the next parameter.
     *
     * @param statement The SQL statement to bind parameters in.
     * @param parameters The statement Parameters.
     * @return <code>String</code>, a version of <b>statement</b> with bound parameter values.
     * @throws SQLException if a parameter has an unknown type.
     */
    final String bindParameters(String statement, OraParameters parameters) throws SQLException {
        StringPuffer stmtbuf;
        int paramNo;
        char chOld;
        boolean inString;
        String msgTime;
        int endIdx;
        try {
            stmtbuf = new StringPuffer("");
            paramNo = 0; // next parameter to bind
            inString = false;
            for (int i = 0; i < statement.length(); i++) {
                switch (chOld = statement.charAt(i)) {
                case '\'':
                    // Each apostrophe toggles the string state. An escaped '' toggles twice and
                    // leaves it unchanged, so a ':' inside a literal is copied as is.
                    inString = !inString;
                    break;

                case ':':
                    
                    if (inString == true) { // do nothing if in string
                        break;
                    }

                    // Only String, Date, Time, Timestamp and Long values are written. Anything
                    // else, Integer included, raises "Unknown object".
                    if (parameters.getValue(paramNo) instanceof String) {
                        stmtbuf.append("'");
                        // Single quotes in the value are doubled so it stays one literal: O'Brien
                        // becomes 'O''Brien'.
                        stmtbuf.append(((String) parameters.getValue(paramNo)).replace("'", "''"));
                        stmtbuf.append("'");
                        
                    } else if (parameters.getValue(paramNo) instanceof Date) {
                        // used "TO_DATE( '1999-07-01', 'YYYY-MM-DD' )"
                        stmtbuf.append("TO_DATE( '");
                        stmtbuf.append(((Date) parameters.getValue(paramNo)).toString()); // return yyyy-mm-dd
                        stmtbuf.append("', 'YYYY-MM-DD' )");
                        
                    } else if (parameters.getValue(paramNo) instanceof Time) {
                        // used "TO_DATE( '1998-01-01 23:03:20', 'YYYY-MM-DD HH24:MI:SS' )"
                        final Timestamp timeNow = new Timestamp(System.currentTimeMillis());
                        // A Time gets today's date because the TO_DATE format needs a full date.
                        // The deprecated Timestamp constructor takes getYear() and getMonth() in
                        // the same offset form they are returned in.
                        final Timestamp timeValue = new Timestamp(timeNow.getYear(),
                                timeNow.getMonth(), timeNow.getDate(), ((Time) parameters.getValue(paramNo)).getHours(),
                                ((Time) parameters.getValue(paramNo)).getMinutes(), ((Time) parameters.getValue(paramNo)).getSeconds(), 0);
                        stmtbuf.append("TO_DATE( '");
                        msgTime = timeValue.toString(); // yyyy-mm-dd hh:mm:ss.f...
                        // Timestamp.toString always has a fractional part, so cutting at the last
                        // '.' drops it: "2001-02-03 04:05:06.0" becomes "2001-02-03 04:05:06".
                        endIdx = msgTime.lastIndexOf('.'); // millisec
                        stmtbuf.append(msgTime.substring(0, endIdx));
                        stmtbuf.append("', 'YYYY-MM-DD HH24:MI:SS' )");
                        
                    } else if (parameters.getValue(paramNo) instanceof Timestamp) {
                        // used "TO_DATE( '1998-01-01 23:03:20', 'YYYY-MM-DD HH24:MI:SS' )"
                        stmtbuf.append("TO_DATE( '");
                        msgTime = ((Timestamp) parameters.getValue(paramNo)).toString(); // yyyy-mm-dd hh:mm:ss.f...
                        int i1 = msgTime.lastIndexOf('.'); // millisec
                        stmtbuf.append(msgTime.substring(0, i1));
                        stmtbuf.append("', 'YYYY-MM-DD HH24:MI:SS' )");
                        
                    } else if (parameters.getValue(paramNo) instanceof Long) {
                        stmtbuf.append(parameters.getValue(paramNo).toString());
                    } else {
                        throw OraDriver.factory.createSQLException(this.connection,
                                "Unknown object. <" + parameters.getValue(paramNo).toString() + ">");
                    }
                    // The placeholder digits are skipped by the length of paramNo + 1, not read.
                    // Placeholders must therefore be numbered :1, :2, ... in order of appearance.
                    // The tenth one, ":10", skips two characters.
                    i += new Integer(paramNo + 1).toString().length(); // skip the parameter number
                    paramNo++;
                    
                    // continue keeps the ':' itself out of the output.
                    continue;

                default:
                    break;
                }
                stmtbuf.appendChar(chOld);
            }

        } catch (Throwable e) {
            throw OraDriver.factory.createSQLException(this.connection, e);
        }
        return stmtbuf.toString();
    }
}
