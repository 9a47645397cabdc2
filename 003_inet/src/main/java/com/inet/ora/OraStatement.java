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
import java.util.Vector;

/**
 * The statement class encapsulates methods for executing queries with and
 * without parameters. A statement cannot be created directly. It must be
 * created from an open connection.
 */
public class OraStatement implements Statement {

    int resultSetType = ResultSet.TYPE_FORWARD_ONLY;

    int resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;

    private Vector batchStatements;

    /**
     * The connection this statement is created for.
     */
    OraConnection connection;

    /**
     * True, if this statement is closed.
     */
    boolean closed = false;

    /**
     * The collection of all created resultsets.
     */
    Vector results = new Vector();

    /**
     * True, if the last query returned a result set.
     */
    boolean hasResultSet = false;

    /**
     * Contains update count for the last query.
     */
    int updateCount = 0;

    /**
     * Index of the active resultset inside the collection of all resultsets.
     */
    int resultIndex = -1;

    /**
     * The first warning of this statement.
     */
    SQLWarning warnings = null;

    /**
     * True, if escape sequences should be processed.
     */
    boolean escapeProcessing = true;

    /**
     * Maximum column size of the resultsets created from this statement.
     */
    int maxFieldSize = 0;

    /**
     * Maximum number of rows of the resultsets created from this statement.
     */
    int maxRows = 0;

    /**
     * Timeout for queries in seconds.
     */
    int queryTimeout;

    /**
     * Number of rows fetched in each step.
     */
    int fetchSize = 256;

    /**
     * Resultset kind: forward only resultset.
     */
    static final int KIND_SIMPLE = 1;

    /**
     * Resultset kind: scroll insensitive resultset.
     */
    static final int KIND_QUERY = 2;

    /**
     * Resultset kind: resultset based on rowids.
     */
    static final int KIND_FULL = 3;

    static final char[] SELECT_KEYWORD = {'s', 'e', 'l', 'e', 'c', 't'};

    private static final char[] FROM_KEYWORD = {'f', 'r', 'o', 'm'};

    private static final char[] ORDER_KEYWORD = {'o', 'r', 'd', 'e', 'r'};

    private static final char[] GROUP_BY_KEYWORD = {'g', 'r', 'o', 'u', 'p', '_', 'b', 'y'};

    static final char[] VALUES_KEYWORD = {'v', 'a', 'l', 'u', 'e', 's'};

    static final char[] SET_KEYWORD = {'s', 'e', 't'};

    static final char[] WHERE_KEYWORD = {'w', 'h', 'e', 'r', 'e'};

    private static final char[][] AGGREGATE_FUNCTIONS = {{'c', 'o', 'u', 'n', 't'}, {'m', 'a', 'x'}, {'m', 'i', 'n'},
            {'s', 'u', 'm'}, {'a', 'v', 'g'}, {'v', 'a', 'r', 'i', 'a', 'n', 'c', 'e'}, {'s', 't', 'd', 'd', 'e', 'v'}};

    private static final char[] DISTINCT_KEYWORD = {'d', 'i', 's', 't', 'i', 'n', 'c', 't'};

    private static final char[] UNIQUE_KEYWORD = {'u', 'n', 'i', 'q', 'u', 'e'};

    private static final char[] ALL_KEYWORD = {'a', 'l', 'l'};

    private static final char[] TABLE_KEYWORD = {'t', 'a', 'b', 'l', 'e'};

    /**
     * Executes a SQL statement and returns an information, if a result set is created. The
     * result set can be accessed with {@link #getResultSet getResultSet}.
     * 
     * @param sql the SQL statement, a string which is not null
     * @return <code>true</code>, if a resultset exist, <code>false</code> if no resultset exist.
     * @exception SQLException if a database access error occurs
     */
    public boolean execute(String sql) throws SQLException {
        // Forward-only read-only runs without any rowid lookup, and scroll-insensitive read-only
        // is cached. Every other combination needs rowids first.
        try {
            if (resultSetType == ResultSet.TYPE_FORWARD_ONLY && resultSetConcurrency == ResultSet.CONCUR_READ_ONLY)
                return executeIsResultSetPlain(sql);
            if (resultSetType == ResultSet.TYPE_SCROLL_INSENSITIVE) {
                if (resultSetConcurrency == ResultSet.CONCUR_READ_ONLY)
                    return executeIsResultSetCached(sql, null);
                // Rowids are tried only for text starting with "select". Anything else runs plain,
                // whatever type was requested.
                if (isSelectStatement(sql)) {
                    Vector rowids = fetchRowids(connection, sql, null);
                    // Null means the rowid query couldn't be built or run. An empty list is still
                    // used.
                    if (rowids == null) {
                        addWarning("Downgrade resultset to ResultSet.TYPE_SCROLL_INSENSITIVE / ResultSet.CONCUR_READ_ONLY.");
                        return executeIsResultSetCached(sql, null);
                    }
                    return executeIsResultSetCached(sql, rowids);
                }
                return executeIsResultSetPlain(sql);
            }
            // Reached for scroll-sensitive and for forward-only updatable; both become rowid based
            // KIND_FULL sets.
            if (isSelectStatement(sql)) {
                Vector rowids = fetchRowids(connection, sql, null);
                if (rowids == null) {
                    addWarning("Downgrade resultset to ResultSet.TYPE_SCROLL_INSENSITIVE / ResultSet.CONCUR_READ_ONLY.");
                    return executeIsResultSetCached(sql, null);
                }
                if (resultSetConcurrency == ResultSet.CONCUR_READ_ONLY)
                    return executeIsResultSet(sql, rowids, false);
                return executeIsResultSet(sql, rowids, true);
            }
            return executeIsResultSetPlain(sql);
        } catch (Throwable t) {
            throw OraDriver.toSqlException(t);
        }
    }

    /**
     * Executes a query and returns the result set.
     * 
     * @param sql the SQL statement string, not null
     * @return the result set as ResultSet object
     * @exception SQLException if a database access error occurs
     */
    public ResultSet executeQuery(String sql) throws SQLException {
        if (resultSetType == ResultSet.TYPE_FORWARD_ONLY && resultSetConcurrency == ResultSet.CONCUR_READ_ONLY) {
            return executeQueryPlain(sql);
        }
        if (resultSetType == ResultSet.TYPE_SCROLL_INSENSITIVE) {
            if (resultSetConcurrency == ResultSet.CONCUR_READ_ONLY) {
                return executeQueryCached(sql, null);
            }
            // There is no isSelectStatement check here. A query the rowid builder can't handle
            // gives null and takes the fallbacks below.
            Vector rowids = fetchRowids(connection, sql, null);
            // The temp table path is used only when the connection property "tables" is exactly
            // "true". Its default is "false".
            if ((rowids == null) && connection.properties.getProperty("tables", "false").equals("true")) {
                addWarning("Creating temporary table resultset.");
                return createTempTableResultSet(connection, sql, resultSetType, resultSetConcurrency, null);
            }
            if (rowids == null) {
                addWarning("Downgrade resultset to ResultSet.TYPE_SCROLL_INSENSITIVE / ResultSet.CONCUR_READ_ONLY.");
                return executeQueryCached(sql, null);
            }
            return executeQueryCached(sql, rowids);
        }
        Vector rowids = fetchRowids(connection, sql, null);
        if ((rowids == null) && connection.properties.getProperty("tables", "false").equals("true")) {
            addWarning("Creating temporary table resultset.");
            return createTempTableResultSet(connection, sql, resultSetType, resultSetConcurrency, null);
        }
        if (rowids == null) {
            addWarning("Downgrade resultset to ResultSet.TYPE_SCROLL_INSENSITIVE / ResultSet.CONCUR_READ_ONLY.");
            return executeQueryCached(sql, null);
        }
        if (resultSetConcurrency == ResultSet.CONCUR_READ_ONLY) {
            return executeResultSet(sql, rowids, false);
        }
        return executeResultSet(sql, rowids, true);
    }

    /**
     * Executes an insert, update, delete or DDL statement (e. g. create table). No resultset
     * can be returned. If this function is called with a query statement an exception is thrown.
     * 
     * @param sql the SQL statement string, not null
     * @return number of rows inserted, changed or deleted
     * @exception SQLException if a database access exception occurs
     */
    public int executeUpdate(String sql) throws SQLException {
        if (resultSetType == ResultSet.TYPE_FORWARD_ONLY && resultSetConcurrency == ResultSet.CONCUR_READ_ONLY) {
            return executeUpdatePlain(sql);
        } else if (resultSetType == ResultSet.TYPE_SCROLL_INSENSITIVE) {
            if (resultSetConcurrency == ResultSet.CONCUR_READ_ONLY)
                return executeUpdateCached(sql, (Vector) null);
            if (isSelectStatement(sql)) {
                Vector rowids = fetchRowids(connection, sql, null);
                if (rowids == null) {
                    addWarning("Downgrade resultset to ResultSet.TYPE_SCROLL_INSENSITIVE / ResultSet.CONCUR_READ_ONLY.");
                    return executeUpdateCached(sql, (Vector) null);
                }
                return executeUpdateCached(sql, rowids);
            }
            return executeUpdatePlain(sql);
        } else if (isSelectStatement(sql)) {
            Vector rowids = fetchRowids(connection, sql, null);
            if (rowids == null) {
                addWarning("Downgrade resultset to ResultSet.TYPE_SCROLL_INSENSITIVE / ResultSet.CONCUR_READ_ONLY.");
                return executeUpdateCached(sql, (Vector) null);
            }
            if (resultSetConcurrency == ResultSet.CONCUR_READ_ONLY)
                return executeUpdateCount(sql, rowids, false);
            return executeUpdateCount(sql, rowids, true);
        }
        return executeUpdatePlain(sql);
    }

    /**
     * Closes a statement and there exist no additional usage possibility.
     * 
     * @exception SQLException if a database access error occurs
     */
    public void close() throws SQLException {
        // The statement is marked closed before its result sets are closed. Execution is therefore
        // refused even if closing one of them throws.
        closed = true;
        if (results == null)
            return;
        for (int i = results.size() - 1; i >= 0; i--) {
            ((OraResultSet) results.elementAt(i)).close();
        }
    }

    /**
     * Gets the maximum column size which is returned by the resultsets. The default
     * is 0 what means, that no limit exists.
     * 
     * @return the maximum resultset column size in bytes
     * @exception SQLException if a database access error occurs
     */
    public int getMaxFieldSize() throws SQLException {
        return maxFieldSize;
    }

    /**
     * The maximum column size which is returned by the resultsets.
     * 
     * @param max the maximum resultset column size in bytes (0 = no limit).
     * @exception SQLException if a database access error occurs
     */
    public void setMaxFieldSize(int max) throws SQLException {
        checkNonNegative(max);
        maxFieldSize = max;
    }

    /**
     * Gets the maximum rows which are returned by the resultsets. The default
     * is 0 what means, that no limit exists.
     * 
     * @return the maximum rows returned in resultsets
     * @exception SQLException if a database access error occurs
     */
    public int getMaxRows() throws SQLException {
        return maxRows;
    }

    /**
     * The maximum rows which are returned by the resultsets.
     * 
     * @param max the maximum row count returned in resultsets (0 = no limit)
     * @exception SQLException if a database access error occurs
     */
    public void setMaxRows(int max) throws SQLException {
        checkNonNegative(max);
        maxRows = max;
    }

    /**
     * Enables or disables the escape processing for queries or parepared statements.
     * 
     * @param enable true, if escape processing should be enabled
     * @exception SQLException if a database access error occurs
     */
    public void setEscapeProcessing(boolean enable) throws SQLException {
        escapeProcessing = enable;
    }

    /**
     * Gets the seconds to wait for a query. A value of 0 means no limit.
     * 
     * @return the waiting seconds for a query, 0 means no limit
     * @exception SQLException if a database access error occurs
     */
    public int getQueryTimeout() throws SQLException {
        return queryTimeout;
    }

    /**
     * Sets the seconds to wait for a query. A value of 0 means no limit.
     * 
     * @param seconds the seconds to wait for a query, 0 means no limit
     * @exception SQLException if a database access error occurs
     */
    public void setQueryTimeout(int seconds) throws SQLException {
        checkNonNegative(seconds);
        queryTimeout = seconds;
    }

    /**
     * Cancels a long running query. The function must be called from outside the
     * thread that executes the statement itself.
     * 
     * @exception SQLException if a database access error occurs
     */
    public synchronized void cancel() throws SQLException {
        // The break is sent only when getState returns 0; otherwise cancel does nothing.
        if (connection.getState() == 0)
        {
            connection.sendBreak(2);
        }
    }

    /**
     * Gets the first warning (a linked list). Warnings are cleared after executing one
     * of the methods executeXXX().
     * 
     * @return the first warning
     * @exception SQLException if a database access error occurs
     */
    public SQLWarning getWarnings() throws SQLException {
        return warnings;
    }

    /**
     * Clears all warnings. After calling that method, {@link #getWarnings()} returns
     * <code>NULL</code>.
     * 
     * @exception SQLException if a database access error occurs
     */
    public void clearWarnings() throws SQLException {
        warnings = null;
    }

    /**
     * Naming a cursor is reported to the connection as not supported.
     * 
     * @param name the name of the cursor
     * @exception SQLException if a database access error occurs
     */
    public void setCursorName(String name) throws SQLException {
        connection.notSupported("setCursorName( String )");
    }

    /**
     * Gets the active resultset of the last query. This method should be only called
     * once after a executeXXX() method returned.
     * 
     * @return the resultset that was returned or NULL if no resultset exists
     * @exception SQLException if a database access error occurs
     */
    public ResultSet getResultSet() throws SQLException {
        // resultIndex is valid only while hasResultSet is true; executeInternal sets both
        // together.
        if (hasResultSet)
            return (ResultSet) results.elementAt(resultIndex);
        return null;
    }

    /**
     * Gets the update count of the last query
     * 
     * @return the number of updates for INSERT, DELETE and UPDATE statements, a -1 for other
     *         statements.
     * @exception SQLException if a database access error occurs
     */
    public int getUpdateCount() throws SQLException {
        if (hasResultSet)
            return -1;
        return updateCount;
    }

    /**
     * Moves to the next resultset if the last methods executeXXX() exepcted multiple results. Changes
     * the resultset object that is responded by function {@link #getResultSet() getResultSet}.
     * If this method has switched to another resultset the function returns <code>true</code>.
     * 
     * @return true=the next resultset exists, false=no more resultset exists.
     */
    public boolean getMoreResults() throws SQLException {
        if (!hasResultSet)
            return false;
        // Each execute leaves exactly one entry in results, so this returns false. The current
        // result set stays active, and getUpdateCount keeps returning -1.
        if ((resultIndex + 1) >= results.size())
            return false;
        resultIndex++;
        return true;
    }

    /**
     * Sets the fetching direction which should be default for all resultsets
     * created by this statement.  Allowable parameters are ResultSet.FETCH_FORWARD
     * and ResultSet.FETCH_REVERSE.
     *
     * @param direction one of the possible directions
     * @exception SQLException if a database access error occurs
     */
    public void setFetchDirection(int direction) throws SQLException {
        // Invalid values are rejected before the not-supported report, so they get their own
        // error.
        if (direction != ResultSet.FETCH_FORWARD && direction != ResultSet.FETCH_REVERSE)
            throw OraDriver.createSqlException("Invalid direction. <" + direction + ">");
        connection.notSupported("setFetchDirection( int )");
    }

    /**
     * Gets the fetching direction for all resultsets which is ResultSet.FETCH_FORWARD.
     *
     * @return one of the possible directions
     * @exception SQLException if a database access error occurs
     */
    public int getFetchDirection() throws SQLException {
        return ResultSet.FETCH_FORWARD;
    }

    /**
     * Sets the number of rows which should be fetched within one step. Default is 256.
     *
     * @param rows the number of rows to fetch, a value not smaller than 0
     * @exception SQLException if a database access error occurs
     */
    public void setFetchSize(int rows) throws SQLException {
        checkNonNegative(rows);
        // Zero restores the default of 256, so getFetchSize never returns 0.
        if (rows == 0)
            fetchSize = 256;
        else
            fetchSize = rows;
    }

    /**
     * Gets the number of rows which are fetched within one step. Default is 256.
     *
     * @return the number of rows to fetch, a value not smaller than 0
     * @exception SQLException if a database access error occurs
     */
    public int getFetchSize() throws SQLException {
        return fetchSize;
    }

    /**
     * Gets the concurrency type of the resultsets which are retrieved from this statement.
     *
     * @return one of the possible concurrency types
     */
    public int getResultSetConcurrency() throws SQLException {
        return resultSetConcurrency;
    }

    /**
     * Gets the result set typ (forward only or scrollable) of the result set which are retrieved from this statement.
     *
     * @return one of the possible result set types
     */
    public int getResultSetType() throws SQLException {
        return resultSetType;
    }

    /**
     * Adds a statement to the batch statements. Batch statements are executed with the
     * method {@link #executeBatch executeBatch}.
     * 
     * @param sql the statement to add, a string that is not <code>null</code>
     * @exception SQLException if a database access error occurs
     */
    public void addBatch(String sql) throws SQLException {
        // Null, empty and blank-only statements are refused. The list is created on first use,
        // which is why clearBatch and executeBatch accept null.
        if (sql == null || sql.trim().length() == 0)
            throw OraDriver.createSqlException("Cannot add an empty statement to the batch.");
        if (batchStatements == null)
            batchStatements = new Vector();
        batchStatements.addElement(sql);
    }

    /**
     * Deletes all batches and clears the internal list. 
     * 
     * @exception SQLException if a database access error occurs
     */
    public void clearBatch() throws SQLException {
        if (batchStatements != null)
            batchStatements.removeAllElements();
    }

    /**
     * Copies the first newSize entries, so newSize must not exceed oldArray.length. It is called
     * with the index of the failing statement, so the counts cover only those that completed: a
     * failure at index 2 gives two counts.
     */
    private static final int[] copyIntArray(int newSize, int[] oldArray) {
        int[] newArray = new int[newSize];
        for (int i = 0; i < newSize; i++) {
            newArray[i] = oldArray[i];
        }
        return newArray;
    }

    /**
     * Executes all batch statements and returns an array with the update counts. Resultsets are
     * not allowed within the batch statements. If an error occurs, an exception of the type
     * {@link java.sql.BatchUpdateException BatchUpdateException} is thrown which informs about the
     * successful processed batches.
     * After executing all batches the internal list is cleared.
     * 
     * @return an array with the same size as the list of batch statements, containing update
     *         counts for each statement.
     * @exception SQLException if a database access error occurs
     */
    public int[] executeBatch() throws SQLException {
        if (batchStatements == null)
            return new int[0];
        int size = batchStatements.size();
        if (size == 0)
            return new int[0];
        // A separate statement is used because executing on this one would close its open result
        // sets and overwrite its counts.
        Statement statement = connection.createStatement();
        int[] result = new int[size];
        try {
            for (int i = 0; i < size; i++) {
                try {
                    result[i] = statement.executeUpdate((String) batchStatements.elementAt(i));
                } catch (SQLException t) {
                    int[] tempResult = copyIntArray(i, result);
                    throw new BatchUpdateException(t.getMessage(), t.getSQLState(), t.getErrorCode(), tempResult);
                } catch (Throwable t) {
                    connection.logger.logStackTrace(t);
                    int[] tempResult = copyIntArray(i, result);
                    throw new BatchUpdateException("[OraDriver] Batch statement fails.", tempResult);
                }
                // A statement that produced a result set is left out of the reported counts, like
                // a failed one.
                if (((OraStatement) statement).hasResultSet) {
                    int[] tempResult = copyIntArray(i, result);
                    throw new BatchUpdateException("[OraDriver] Batch statement attempts to return a resultset.", tempResult);
                }
            }
        } finally {
            // The batch is cleared even after a failure, so a second executeBatch call returns an
            // empty array.
            batchStatements.removeAllElements();
            statement.close();
        }
        return result;
    }

    /**
     * Gets the connection this statement is opened for.
     * 
     * @return the connection for this statement
     * @exception SQLException if a database access error occurs
     */
    public Connection getConnection() throws SQLException {
        return connection;
    }

    /**
     * Both values are stored without validation.
     */
    void setTypeAndConcurrency(int resultSetType, int resultSetConcurrency) {
        this.resultSetType = resultSetType;
        this.resultSetConcurrency = resultSetConcurrency;
    }

    /**
     * Executes a statement with a rowid based resultset and returns true if a resultset is
     * created.
     * 
     * @param sql the SQL statement string, not null
     * @param rowids the rowids which are created with the fetchRowids function
     *        if rowids are not available NULL, otherwise the list with byte array rowids
     * @param extract true, if the resultset is updatable
     * @exception SQLException if a database access exception occurs
     */
    boolean executeIsResultSet(String sql, Vector rowids, boolean extract) throws SQLException {
        if (executeInternal(sql, KIND_FULL, rowids, extract)[0] == 3)
            return true;
        return false;
    }

    /**
     * Executes a query with a rowid based resultset and returns the resultset. If the statement
     * does not return a resultset an exception is thrown.
     * 
     * @param sql the SQL statement string, not null
     * @param rowids the rowids which are created with the fetchRowids function
     *        if rowids are not available NULL, otherwise the list with byte array rowids
     * @param extract true, if the resultset is updatable
     * @exception SQLException if a database access exception occurs
     */
    ResultSet executeResultSet(String sql, Vector rowids, boolean extract) throws SQLException {
        if (executeInternal(sql, KIND_FULL, rowids, extract)[0] != 3)
            throw OraDriver.createSqlException("Statement does not return a resultset as expected.");
        return (ResultSet) results.elementAt(resultIndex);
    }

    /**
     * step[1] is the update count, 0 for statements reported with code 47.
     */
    int executeUpdateCount(String sql, Vector rowids, boolean extract) throws SQLException {
        int[] step = executeInternal(sql, KIND_FULL, rowids, extract);
        if (step[0] == 3)
            throw OraDriver.createSqlException("Statement does not return an update count as expected.");
        return step[1];
    }

    boolean executeIsResultSetCached(String sql, Vector rowids) throws SQLException {
        if (executeInternal(sql, KIND_QUERY, rowids, false)[0] == 3)
            return true;
        return false;
    }

    ResultSet executeQueryCached(String sql, Vector rowids) throws SQLException {
        if (executeInternal(sql, KIND_QUERY, rowids, false)[0] != 3)
            throw OraDriver.createSqlException("Statement does not return a resultset as expected.");
        return (ResultSet) results.elementAt(resultIndex);
    }

    int executeUpdateCached(String sql, Vector rowids) throws SQLException {
        int[] step = executeInternal(sql, KIND_QUERY, rowids, false);
        if (step[0] == 3)
            throw OraDriver.createSqlException("Statement does not return an update count as expected.");
        return step[1];
    }

    OraStatement(OraConnection connection) throws SQLException {
        this.connection = connection;
        // The timeout is copied from the connection at creation. Later changes there don't reach
        // this statement.
        queryTimeout = connection.queryTimeout;
    }

    /**
     * Adds a warning to the internal warning list.
     * 
     * @param message the message of the warning
     */
    void addWarning(String message) throws SQLException {
        // setNextWarning appends at the end of the chain, so warnings keep the order they were
        // added.
        if (warnings == null)
            warnings = new SQLWarning("[OraDriver] " + message);
        else
            warnings.setNextWarning(new SQLWarning("[OraDriver] " + message));
    }

    /**
     * Throws an exception if the statement is closed.
     */
    void checkOpen() throws SQLException {
        if (closed)
            throw OraDriver.createSqlException("Statement is closed.");
    }

    /**
     * Checks, if a non negative parameter is passed. If a negative parameter is passed
     * an exception will be thrown.
     * 
     * @param value the value to check
     */
    void checkNonNegative(int value) throws SQLException {
        if (value < 0)
            throw OraDriver.createSqlException("Invalid negative parameter. <" + value + ">");
    }

    /**
     * Extracts one table name out of the SQL query. Subqueries are not allowed.
     * 
     * @param cs the character array of the SQL query
     * @return null, if the table name cannot be found. A String[2] array, index 0 = the table name
     *               or its alias, index 1 = the table name if an alias is used, otherwise null
     */
    static String[] parseTableName(OraConnection connection, char[] cs) throws SQLException {
        // Only the shape "from name [alias] [where|order ...]" is accepted. Every other shape is
        // logged and returns null, which makes the callers fall back.
        String[] result = new String[2];
        // from
        int index = OraConnection.indexOfKeyword(cs, FROM_KEYWORD, 0, cs.length);
        if (index == -1) {
            connection.logger.logMessage("missing 'from' in statement for stmt > " + new String(cs));
            return null;
        }
        // Steps over the four letters of "from".
        index += 4;
        int start = OraConnection.skipSpaces(cs, index);
        // check for sub select
        if (cs[start] == '(') {
            connection.logger.logMessage("found subquery in statement");
            return null;
        }
        // check for table collection expression
        if (OraConnection.indexOfKeyword(cs, TABLE_KEYWORD, start, cs.length) == start) {
            connection.logger.logMessage("found table collection expression");
            return null;
        }
        // search end
        int end = OraConnection.indexOfKeyword(cs, WHERE_KEYWORD, start, cs.length);
        // Only where and order are taken as the end of the table list. Without them the name runs
        // to the end of the text.
        if (end == -1) {
            end = OraConnection.indexOfKeyword(cs, ORDER_KEYWORD, start, cs.length);
        }
        if (end == -1) {
            end = cs.length;
        }
        // found more than one table -> no rowid addition
        if (OraConnection.indexOf(cs, ',', start, end) != -1) {
            // A comma means a list of tables, and a rowid can't be tied to one of them.
            connection.logger.logMessage("more than one table");
            return null;
        }
        int stop = OraConnection.skipSpacesBackward(cs, end);

        // a space separates the table name from its alias
        int safe = OraConnection.indexOf(cs, ' ', start, stop);
        // The first space splits name and alias: "from emp e where" gives result[1] = "emp" and
        // result[0] = "e". A third word returns null.
        if (safe == -1) {
            result[0] = new String(cs, start, stop - start);
        } else {
            int safe2 = safe;
            safe2 = OraConnection.skipSpaces(cs, safe2);
            int safe3 = OraConnection.indexOf(cs, ' ', safe2, stop);
            if (safe3 != -1) {
                connection.logger.logMessage("cannot extract table name: " + new String(cs));
                return null;
            }
            result[1] = new String(cs, start, safe - start);
            result[0] = new String(cs, safe2, stop - safe2);
        }
        connection.logger.logMessage("found table: " + result[0]);
        return result;
    }

    /**
     * Builds a query which selects the rowids of the rows of a select query.
     * 
     * @param connection OraConnection connection to get the log information
     * @param query the original query which is a select query
     * @param includeData fetch rowids plus data columns from the source query, if
     *                    disabled no data columns are fetched.
     * @param bindIndex receives for each bind parameter of the original query, whether it
     *        is also part of the rowid query; can be null
     * @return the rowid query or null, if no rowid query can be built
     */
    static StringBuffer buildRowidQuery(OraConnection connection, String query, boolean includeData, boolean[] bindIndex)
            throws SQLException {
        char[] cs = query.toCharArray();
        String[] result = parseTableName(connection, cs);
        if (result == null)
            return null;
        // parseTableName sets result[0] whenever it returns non-null, so table is the alias when
        // one is used, else the table name. rowid is qualified with it.
        String table = (result[0] == null) ? result[1] : result[0];

        StringBuffer stmt = new StringBuffer();
        // Steps over the six letters of "select", so start is where the select list begins.
        int start = OraConnection.indexOfKeyword(cs, SELECT_KEYWORD, 0, cs.length) + 6; // select
        int end = OraConnection.indexOfKeyword(cs, FROM_KEYWORD, start, cs.length);
        if (end < 0)
            return null;
        // no rowid query for group by statements
        if (OraConnection.indexOfKeyword(cs, GROUP_BY_KEYWORD, end, cs.length) > 0)
            return null;
        // no rowid query if an aggregate function is called in the select list
        for (int i = 0; i < AGGREGATE_FUNCTIONS.length; i++) {
            int pos = 0;
            // An aggregate name counts only when '(' follows before the next ',' inside the select
            // list. "count(*)" gives null, while "max, id" goes on. Only the first occurrence of
            // each name is checked.
            if ((pos = OraConnection.indexOfKeyword(cs, AGGREGATE_FUNCTIONS[i], start, end)) > 0) {
                int closePos = pos + AGGREGATE_FUNCTIONS[i].length;
                while (closePos < end) {
                    if (cs[closePos] == '(')
                        return null;
                    if (cs[closePos] == ',')
                        break;
                    closePos++;
                }
            }
        }
        int safe2 = start;
        // ignore comment /* */
        safe2 = OraConnection.skipSpaces(cs, safe2);
        if ((cs[safe2] == '/') && (cs[safe2 + 1] == '*')) {
            safe2 += 2;
            while (!((cs[safe2 - 1] == '/') && (cs[safe2 - 2] == '*')))
                safe2++;
            safe2 = OraConnection.skipSpaces(cs, safe2);
        }
        // ignore DISTINCT, UNIQUE or ALL
        if ((OraConnection.indexOfKeyword(cs, DISTINCT_KEYWORD, safe2, safe2 + DISTINCT_KEYWORD.length) == safe2)
                || (OraConnection.indexOfKeyword(cs, UNIQUE_KEYWORD, safe2, safe2 + UNIQUE_KEYWORD.length) == safe2)
                || (OraConnection.indexOfKeyword(cs, ALL_KEYWORD, safe2, safe2 + ALL_KEYWORD.length) == safe2)) {
            while (cs[safe2] != ' ')
                safe2++;
            while (cs[safe2] == ' ')
                safe2++;
        }
        // build a new query
        stmt.append("SELECT ");
        if (includeData) {
            // all columns of the table or the original select list
            int pos = OraConnection.indexOf(cs, '*', safe2, end);
            // A bare '*' can't be combined with other columns, so it is replaced by table.*. A
            // qualified "e.*" or a column list is copied as written. "select * from emp e" gives
            // "SELECT e.*,e.rowid from emp e".
            if ((pos != -1) && (cs[pos - 1] != '.'))
                stmt.append(table).append(".*,");
            else
                stmt.append(cs, safe2, end - safe2).append(',');
        }
        // rowid is always the last column. Without data it is the only one, which fetchRowids
        // reads as column 1.
        stmt.append(table).append(".rowid ");
        // append the from clause
        int stop;
        // With data, the where and order by parts are dropped, so all rows of the table are
        // selected. Without data, the whole tail from "from" on is kept, filter included.
        if (includeData) {
            // find where or order by
            int pos2 = OraConnection.indexOfKeyword(cs, WHERE_KEYWORD, end, cs.length);
            if (pos2 == -1)
                pos2 = OraConnection.indexOfKeyword(cs, ORDER_KEYWORD, end, cs.length);
            if (pos2 == -1)
                pos2 = cs.length;
            stop = pos2;
        } else {
            stop = cs.length;
        }
        // end points at "from", so the appended tail begins with that keyword right after "rowid
        // ".
        stmt.append(query.substring(end, stop));
        if (bindIndex != null) {
            // check the index of the bind parameters
            int pos2 = -1;
            // Marks each '?' in order as kept or dropped. For "select a from t where x=? and y=?"
            // without data, both lie after "from" and are marked true.
            for (int i = 0; i < bindIndex.length; i++) {
                pos2 = pos2 + 1;
                pos2 = OraConnection.indexOf(cs, '?', pos2, stop);
                if (includeData) {
                    // parameters of the select list are kept
                    bindIndex[i] = pos2 < end;
                } else {
                    // parameters after the from keyword are kept
                    bindIndex[i] = pos2 > end;
                }
            }
        }
        return stmt;
    }

    /**
     * Fetches the rowids of a select statement.
     * 
     * @param connection the connection which executes the statement
     * @param query the select statement to extract the rowids for
     * @param parser a parser which returned parameters are set as input to the result statement, can
     *        be null
     * @return null if the rowids cannot be fetched, a list of rowids of the type
     *         Vector{byte[]}, empty list if no rows are found
     */
    static Vector fetchRowids(OraConnection connection, String query, EscapeParser parser) throws SQLException {
        OraPreparedStatement statement = null;
        try {
            boolean[] index = parser == null ? null : new boolean[parser.paramCount];
            // When buildRowidQuery returns null, toString throws and the catch below returns null.
            // Every way of failing therefore ends in a null result.
            String stmt = buildRowidQuery(connection, query, false, index).toString();
            statement = (OraPreparedStatement) connection.prepareStatement(stmt);
            if (index != null) {
                int current = 0;
                // Kept parameters are renumbered from 0 without gaps. If only parameters 0 and 2
                // are kept, they go to positions 0 and 1.
                for (int i = 0; i < index.length; i++) {
                    // copy searching bind parameters
                    if (index[i])
                        statement.nativeStatement.setValue(current++, parser.getParam(i));
                }
            }
            ResultSet result = statement.executeQuery();
            Vector rowids = new Vector();
            // Zero matching rows give an empty list, which callers use as a valid rowid set,
            // unlike null.
            while (result.next())
                rowids.addElement(result.getBytes(1));
            result.close();
            return rowids;
        } catch (Throwable th) {
            // no rowids available
            connection.logger.logStackTrace(th);
        } finally {
            if (statement != null) {
                try {
                    statement.close();
                } catch (Throwable th) {
                    connection.logger.logStackTrace(th);
                }
            }
        }
        return null;
    }

    boolean executeIsResultSetPlain(String sql) throws SQLException {
        if (executeInternal(sql, KIND_SIMPLE, null, false)[0] == 3)
            return true;
        return false;
    }

    ResultSet executeQueryPlain(String sql) throws SQLException {
        if (executeInternal(sql, KIND_SIMPLE, null, false)[0] != 3)
            throw OraDriver.createSqlException("Statement does not return a resultset as expected.");
        return (ResultSet) results.elementAt(resultIndex);
    }

    int executeUpdatePlain(String sql) throws SQLException {
        int[] step = executeInternal(sql, KIND_SIMPLE, null, false);
        if (step[0] == 3)
            throw OraDriver.createSqlException("Statement does not return an update count as expected.");
        return step[1];
    }

    /**
     * Returns the native step array: [0] is the status code and [1] the update count. simple
     * selects the result set class.
     */
    int[] executeInternal(String sql, int simple, Vector rowids, boolean extractKey) throws SQLException {
        try {
            checkOpen();
            // ensure non null string
            if (sql == null || (sql = sql.trim()).length() == 0)
                throw OraDriver.createSqlException("SQL string is null or have length 0.");
            // log send information
            if (connection.logger.isLogging())
                connection.logger.logMessageFor(connection, sql);
            // do escapes
            if (escapeProcessing) {
                // sql is already trimmed here. The trimmed, escape-processed text is what gets
                // executed and handed to the result sets.
                sql = connection.nativeSQL(sql);
                if (sql == null || sql.length() == 0)
                    throw OraDriver.createSqlException("Native SQL string is null or have length 0.");
                if (connection.logger.isLogging())
                    connection.logger.logMessageFor(connection, sql);
            }
            // reset warnings
            warnings = null;
            // close old resultsets
            int len = results.size();
            // Earlier result sets are closed before running. results therefore never holds more
            // than one, and a result set from a previous execute is unusable afterwards.
            for (int i = 0; i < len; i++)
                ((ResultSet) results.elementAt(i)).close();
            results.removeAllElements();
            // execute it
            byte[] sqlb = connection.encode(sql);
            long mode = 33L;
            CursorHandle cursor = CursorHandle.allocate(connection);
            int[] step = null;
            // A failed execute frees the cursor before the exception is rethrown.
            try {
                step = connection.executeNative(cursor.getHandle(), sqlb, mode, queryTimeout);
            } catch (SQLException t) {
                // free cursor and exit exception
                cursor.free();
                throw t;
            }
            // 3 marks a statement with a resultset, 47 a statement without update count
            if (step[0] == 3) {
                // From here the cursor belongs to the new result set. It is freed only on the
                // branch where no result set is made.
                ConnectionInfo native_rset = null;
                native_rset = connection.describeCursor(cursor.getHandle());
                switch (simple) {
                case KIND_SIMPLE :
                    results.addElement(new OraResultSet(this, native_rset, cursor));
                    break;
                case KIND_QUERY :
                    // Without rowids the insensitive set is read-only; with them it also gets the
                    // SQL text.
                    if (rowids == null)
                        results.addElement(new InsensitiveResultSet(this, native_rset, cursor));
                    else
                        results.addElement(new InsensitiveResultSet(this, native_rset, cursor, rowids, sql));
                    break;
                case KIND_FULL :
                    results.addElement(new SensitiveResultSet(this, native_rset, cursor, rowids, sql, extractKey, null));
                    break;
                default :
                    throw OraDriver.createSqlException("Unknown resultset class. <" + simple + ">");
                }
                hasResultSet = true;
                resultIndex = 0;
                updateCount = 0;
            } else {
                cursor.free(); // no result set needed -> free cursor
                hasResultSet = false;
                resultIndex = -1;
                if (step[0] != 47) {
                    updateCount = step[1];
                } else {
                    // The count is also forced to 0 in the returned array, since callers return
                    // step[1].
                    step[1] = 0;
                    updateCount = 0;
                }
            }
            return step;
        } catch (Throwable t) {
            throw OraDriver.toSqlException(t);
        }
    }

    /**
     * Creates a temp table with the command <code>create table temp?? as select ....</code>
     * and then fetches the resultset from the temporary table.
     * 
     * @param statement the connection for the resultset
     * @param query the query string which should be executed
     * @exception SQLException if the temporary table cannot be created
     */
    ResultSet createTempTableResultSet(Connection statement, String query, int resultType, int concurrency,
            EscapeParser parser) throws SQLException {
        try {
            // The name is "temp" plus the millisecond clock in hex; a clock value of 255 would
            // give "tempff".
            String table = "temp" + Long.toHexString(System.currentTimeMillis()).toLowerCase();
            String request = query;
            // The create statement runs on a plain Statement without bind values, so parameters
            // are first written into the text as literals.
            if (parser != null)
                request = bindParameters(request, parser);
            // The lowercase copy is searched for "order" with a space on both sides. A line break
            // before ORDER is not found, and the clause is then kept.
            int columnOrderPosition = request.toLowerCase().indexOf(" order ");
            String createTable;
            if (connection.serverVersion >= 8100) {
                createTable = "create table " + table + " as " + request;
            } else if (columnOrderPosition != -1) {
                // cut off the order by part for server versions before 8100
                String withoutOrder = request.substring(0, columnOrderPosition);
                createTable = "create table " + table + " as " + withoutOrder;
            } else {
                createTable = "create table " + table + " as " + request;
            }
            Statement stmt = connection.createStatement();
            stmt.execute(createTable);
            stmt.close();
            // The result set reads from the created table. The query with its literals inlined is
            // passed along as well.
            return new TableResultSet(statement, table, request, resultType, concurrency);
        } catch (Throwable th) {
            throw OraDriver.toSqlException(th);
        }
    }

    /**
     * Checks if the SQL string is a select query. If the query is null it is not qualified as
     * select statement.
     * 
     * @param sql a string to check
     * @return true, if the SQL string can return a resultset (is a select query)
     */
    boolean isSelectStatement(String sql) throws SQLException {
        try {
            // Null is not a select. Otherwise only a leading "select" in any case qualifies.
            // Leading spaces, "with" or "(" don't, and text shorter than six characters returns
            // false.
            if (sql == null)
                return false;
            // check, if the SQL string regions do match
            if (sql.regionMatches(true, 0, "select", 0, 6))
                return true;
            return false;
        } catch (Throwable th) {
            throw OraDriver.toSqlException(th);
        }
    }

    /**
     * Replaces the parameter with the passed parameters.
     * 
     * @param sql an sql string to check with bind parameteres
     * @param parser a parser with the input parameters
     * @return the sql string where all defined parameters are placed at the defined position
     *         for Oracle Database JDBC bind parameters
     */
    String bindParameters(String sql, EscapeParser parser) throws SQLException {
        try {
            StringBuffer statement = new StringBuffer("");
            boolean inString = false;
            int parameterCount = 0;
            for (int i = 0; i < sql.length(); i++) {
                char c;
                switch (c = sql.charAt(i)) {
                // A doubled quote inside a literal toggles twice and leaves the state unchanged.
                // Colons inside literals are copied as they are.
                case '\'': // toggle inString
                    if (inString)
                        inString = false;
                    else
                        inString = true;
                    statement.append(c);
                    break;
                case ':': // parameter
                    if (!inString) {
                        int indexParameter = parameterCount;
                        if (parser.getValue(indexParameter) instanceof String) {
                            statement.append("'");
                            // Quotes in the value are doubled so it stays one literal: it's
                            // becomes 'it''s'.
                            statement.append(((String) parser.getValue(indexParameter)).replace("'", "''"));
                            statement.append("'");
                        } else if (parser.getValue(indexParameter) instanceof Date) {
                            statement.append("TO_DATE( '");
                            // Date.toString yields yyyy-mm-dd, the layout the 'YYYY-MM-DD' mask
                            // expects.
                            statement.append(((Date) parser.getValue(indexParameter)).toString());
                            statement.append("', 'YYYY-MM-DD' )");
                        } else if (parser.getValue(indexParameter) instanceof Time) {
                            Timestamp current = new Timestamp(System.currentTimeMillis());
                            // The deprecated constructor takes years since 1900 and a zero-based
                            // month, the same bases getYear and getMonth return, so today's date
                            // passes through unchanged. The Time's own date part is ignored and
                            // nanos are 0.
                            Timestamp dateTime = new Timestamp(current.getYear(), current.getMonth(), current.getDate(),
                                    ((Time) parser.getValue(indexParameter)).getHours(), ((Time) parser
                                            .getValue(indexParameter)).getMinutes(), ((Time) parser
                                            .getValue(indexParameter)).getSeconds(), 0);
                            statement.append("TO_DATE( '");
                            String dateTimeString = dateTime.toString();
                            // Timestamp.toString always ends with a fraction of at least one
                            // digit, such as ".0", so cutting at the last '.' leaves whole seconds
                            // matching the 'YYYY-MM-DD HH24:MI:SS' mask.
                            statement.append(dateTimeString.substring(0, dateTimeString.lastIndexOf('.')));
                            statement.append("', 'YYYY-MM-DD HH24:MI:SS' )");
                        } else if (parser.getValue(indexParameter) instanceof Timestamp) {
                            statement.append("TO_DATE( '");
                            // As above, the fraction is cut off, so sub-second precision is lost.
                            String dateTimeString = ((Timestamp) parser.getValue(indexParameter)).toString();
                            statement.append(dateTimeString.substring(0, dateTimeString.lastIndexOf('.')));
                            statement.append("', 'YYYY-MM-DD HH24:MI:SS' )");
                        } else if (parser.getValue(indexParameter) instanceof Long) {
                            // Only Long is written as a bare number. Integer, Double and every
                            // other type reach the exception below.
                            statement.append(parser.getValue(indexParameter).toString());
                        } else {
                            throw OraDriver.createSqlException("Unknown object. <"
                                    + parser.getValue(indexParameter).toString() + ">");
                        }
                        // The placeholder is assumed to be the ':' followed by its running number,
                        // counted from 1. Only those digits are skipped. At parameterCount 9 the
                        // text ":10" moves i by 2, and the loop's i++ then steps past it. Values
                        // are taken by position, not by the number written after the colon.
                        i += Integer.toString(parameterCount + 1).length();
                        parameterCount += 1;
                    } else {
                        statement.append(c);
                    }
                    break;
                default:
                    statement.append(c);
                    break;
                }
            }
            return statement.toString();
        } catch (Throwable th) {
            throw OraDriver.toSqlException(th);
        }
    }
}
