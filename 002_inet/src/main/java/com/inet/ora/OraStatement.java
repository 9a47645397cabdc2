package com.inet.ora;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class models a JDBC statement.
 **/
public class OraStatement implements Statement {

    /**
     * the result set type.
     **/
    int                            resultSetType        = ResultSet.TYPE_FORWARD_ONLY;

    /**
     * the concurrency.
     **/
    int                            resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;

    /**
     * the statement batch.
     **/
    Vector                         batch                = new Vector();

    /**
     * the connection.
     **/
    OraConnection                  connection;

    /**
     * the statement id.
     **/
    int                            statementId          = -1;

    /**
     * true only if closed.
     **/
    boolean                        closed               = false;

    /**
     * statement lock object.
     **/
    final Object                   lock                 = new Object();

    /**
     * true if results available.
     **/
    boolean                        resultsAvailable     = false;

    /**
     * all results.
     **/
    Vector                         results              = new Vector();

    /**
     * only if result set available.
     **/
    boolean                        hasResultSet         = false;

    /**
     * the last update count, 0 if none is available.
     **/
    int                            updateCount          = 0;

    /**
     * -1 if no results.
     **/
    int                            resultIndex          = -1;

    /**
     * last warnings.
     **/
    SQLWarning                     warnings             = null;

    /**
     * enable escape processing.
     **/
    boolean                        escapeProcessing     = true;

    /**
     * the max field size, 0 is unlimited.
     **/
    int                            maxFieldSize         = 0;

    /**
     * the max rows, 0 is unlimited.
     **/
    int                            maxRows              = 0;

    /**
     * the timeout, 0 is unlimited.
     **/
    int                            queryTimeout         = 0;

    /**
     * the fetch size, 0 selects the default of 256.
     **/
    int                            fetchSize            = 256;

    /**
     * spezify snapshot result
     **/
    static final int               KIND_SNAPSHOT        = 1;

    /**
     * default query result
     **/
    static final int               KIND_QUERY           = 2;

    /**
     * scrollable query result
     **/
    static final int               KIND_SCROLLABLE      = 3;

    /**
     * select
     **/
    private static final char[]    selectChars          = { 's', 'e', 'l', 'e', 'c', 't' };

    /**
     * from
     **/
    private static final char[]    fromChars            = { 'f', 'r', 'o', 'm' };

    /**
     * order by
     **/
    private static final char[]    orderByChars         = { 'o', 'r', 'd', 'e', 'r', '_', 'b', 'y' };

    /**
     * group by
     **/
    private static final char[]    groupByChars         = { 'g', 'r', 'o', 'u', 'p', '_', 'b', 'y' };

    /**
     * all aggregate (followed by '( ') operations
     **/
    private static final char[][]  aggregateNames       = {
    { 'c', 'o', 'u', 'n', 't' },
    { 'm', 'a', 'x' },
    { 'm', 'i', 'n' },
    { 's', 'u', 'm' },
    { 'a', 'v', 'g' },
    { 'v', 'a', 'r', 'i', 'a', 'n', 'c', 'e' },
    { 's', 't', 'd', 'd', 'e', 'v' },
    };

    /**
     * Executes the given SQL statement.
     **/
    public boolean execute( String sql ) throws SQLException {
        // Dispatch by requested mode. Forward-only read-only runs as a snapshot, and
        // scroll-insensitive read-only as a query result without row ids. Every other mode fetches
        // row ids for selects and runs non-selects as a snapshot.
        try {

            // check combination supported
            if( resultSetType == ResultSet.TYPE_FORWARD_ONLY && resultSetConcurrency == ResultSet.CONCUR_READ_ONLY )
                return (executeIsResultSet( sql ));

            // check result set type
            if( resultSetType == ResultSet.TYPE_SCROLL_INSENSITIVE ) {

                // check for updatability
                if( resultSetConcurrency == ResultSet.CONCUR_READ_ONLY )
                    return (executeCheckBool( sql, null ));

                // perform select
                if( isSelectStatement( sql ) ) {
                    // The rowid query runs before the statement itself. Null means the select has
                    // no single-table form or that query failed.
                    Vector rowAddress = fetchRowIds( sql );
                    if( rowAddress == null ) {
                        addWarning( "Downgrade resultset to ResultSet.TYPE_SCROLL_INSENSITIVE / ResultSet.CONCUR_READ_ONLY." );
                        return (executeCheckBool( sql, null ));
                    }

                    return (executeCheckBool( sql, rowAddress ));
                } else {
                    return (executeIsResultSet( sql ));
                }
            } else {

                // all other resultset types

                // perform select
                if( isSelectStatement( sql ) ) {
                    Vector rowAddress = fetchRowIds( sql );
                    if( rowAddress == null ) {
                        addWarning( "Downgrade resultset to ResultSet.TYPE_SCROLL_INSENSITIVE / ResultSet.CONCUR_READ_ONLY." );
                        return (executeCheckBool( sql, null ));
                    }

                    // Forward-only updatable and every type other than scroll-insensitive land
                    // here. The concurrency only sets the updatable flag; both cases use the
                    // scrollable result class.
                    if( resultSetConcurrency == ResultSet.CONCUR_READ_ONLY )
                        return (executeMixed( sql, rowAddress, false ));
                    else
                        return (executeMixed( sql, rowAddress, true ));

                } else {
                    return (executeIsResultSet( sql ));
                }

            }

        } catch( Throwable t ) {
            // Every Throwable, runtime errors included, leaves as an SQLException.
            throw OraDriver.toSqlException( t );
        }
    }

    /**
     * Executes a query statement (any select) and returns the first resultset.
     **/
    public ResultSet executeQuery( String sql ) throws SQLException {

        // check resultset type
        if( resultSetType == ResultSet.TYPE_FORWARD_ONLY ) {

            // check for updatability
            if( resultSetConcurrency == ResultSet.CONCUR_READ_ONLY )

                // a plain resultset not suited for an updatable one
                return (executeQueryOnly( sql ));

            // check for scroll resultset
        } else if( resultSetType == ResultSet.TYPE_SCROLL_INSENSITIVE ) {

            // check for updatability
            if( resultSetConcurrency == ResultSet.CONCUR_READ_ONLY )

                // a plain resultset not suited for an updatable one
                return (executeResultSetPlain( sql, null ));

            // perform select
            Vector rowAddress = fetchRowIds( sql );
            // The temp-table fallback is used only if the connection property 'tables' is exactly
            // 'true'. It keeps the requested type and concurrency, unlike the downgrade below.
            if( rowAddress == null ) {

                // optionally fall back to a temporary table
                if( connection.properties.getProperty( "tables", "false" ).equals( "true" ) ) {
                    addWarning( "Creating temporary table resultset." );
                    return (createTempTableResultSet( connection, sql, resultSetType, resultSetConcurrency, null ));
                }

                addWarning( "Downgrade resultset to ResultSet.TYPE_SCROLL_INSENSITIVE / ResultSet.CONCUR_READ_ONLY." );
                return (executeResultSetPlain( sql, null ));
            }

            return (executeResultSetPlain( sql, rowAddress ));

        }

        // all other combinations

        // perform select
        Vector rowAddress = fetchRowIds( sql );
        // A forward-only updatable request also arrives here, because the forward-only branch
        // above returns only for read-only. No select test comes first, so a statement without '
        // from ' gets null here.
        if( rowAddress == null ) {

            // optionally fall back to a temporary table
            if( connection.properties.getProperty( "tables", "false" ).equals( "true" ) ) {
                addWarning( "Creating temporary table resultset." );
                return (createTempTableResultSet( connection, sql, resultSetType, resultSetConcurrency, null ));
            }

            addWarning( "Downgrade resultset to ResultSet.TYPE_SCROLL_INSENSITIVE / ResultSet.CONCUR_READ_ONLY." );
            return (executeResultSetPlain( sql, null ));
        }

        if( resultSetConcurrency == ResultSet.CONCUR_READ_ONLY )
            return (executeResultSet( sql, rowAddress, false ));
        else
            return (executeResultSet( sql, rowAddress, true ));
    }

    /**
     * Executes a SQL INSERT/UPDATE/DELETE statements or DDL statements that
     * return nothing.
     **/
    public int executeUpdate( String sql ) throws SQLException {

        // check combination supported
        if( resultSetType == ResultSet.TYPE_FORWARD_ONLY && resultSetConcurrency == ResultSet.CONCUR_READ_ONLY )

            // a plain resultset not suited for an updatable one
            return (executeUpdateOnly( sql ));


        // check resultset type
        if( resultSetType == ResultSet.TYPE_SCROLL_INSENSITIVE ) {

            // check for updatability
            if( resultSetConcurrency == ResultSet.CONCUR_READ_ONLY )

                // a plain resultset not suited for an updatable one
                return (executeUpdatePlain( sql, (Vector)null ));

            // select ?
            if( isSelectStatement( sql ) ) {

                // perform select
                Vector rowAddress = fetchRowIds( sql );

                if( rowAddress == null ) {
                    addWarning( "Downgrade resultset to ResultSet.TYPE_SCROLL_INSENSITIVE / ResultSet.CONCUR_READ_ONLY." );
                    return (executeUpdatePlain( sql, (Vector)null ));
                }

                return (executeUpdatePlain( sql, rowAddress ));


            }

            // not select
            return (executeUpdateOnly( sql ));

        }

        // select ?
        if( isSelectStatement( sql ) ) {
            // Forward-only updatable requests also take this path.
            Vector rowAddress = fetchRowIds( sql );
            if( rowAddress == null ) {
                addWarning( "Downgrade resultset to ResultSet.TYPE_SCROLL_INSENSITIVE / ResultSet.CONCUR_READ_ONLY." );
                return (executeUpdatePlain( sql, (Vector)null ));
            }

            if( resultSetConcurrency == ResultSet.CONCUR_READ_ONLY )
                return (executeUpdateCount( sql, rowAddress, false ));
            else
                return (executeUpdateCount( sql, rowAddress, true ));

        }

        // not select
        return (executeUpdateOnly( sql ));

    }

    /**
     * Releases this statements corresponding database resources.
     **/
    public void close() throws SQLException {
        // closed is set before closeStatement and again in finally, so a failure while closing
        // still leaves the statement closed with id -1. A second call returns at once.
        try {

            // nothing to do if already closed
            if( this.closed || connection == null || connection.connectionClosed )
                return;

            // close it
            this.closed = true;
            connection.closeStatement( statementId );

        } catch( Throwable t ) {
            // errors while closing are ignored
        } finally {
            this.closed = true;
            this.statementId = -1;
        }
    }


    /**
     * Gets the maximum number of bytes that are returned for any column value.
     **/
    public int getMaxFieldSize() throws SQLException {
        return maxFieldSize;
    }

    /**
     * Defines the maximum number of bytes that are returned for any column
     * value.
     **/
    public void setMaxFieldSize( int maxFieldSize ) throws SQLException {
        checkNonNegative( maxFieldSize );
        this.maxFieldSize = maxFieldSize;
    }

    /**
     * Gets the maximum number of rows that can be read by this statement.
     **/
    public int getMaxRows() throws SQLException {
        return maxRows;
    }

    /**
     * Defines the maximum number of rows that can be read by this statement.
     **/
    public void setMaxRows( int maxRows ) throws SQLException {
        checkNonNegative( maxRows );
        this.maxRows = maxRows;
    }

    /**
     * Enables or disables the parsing of escapes to native driver handling.
     **/
    public void setEscapeProcessing( boolean enable ) throws SQLException {
        this.escapeProcessing = enable;
    }

    /**
     * Gets the query timeout in seconds.
     **/
    public int getQueryTimeout() throws SQLException {
        return queryTimeout;
    }

    /**
     * Defines the query timeout in seconds.
     **/
    public void setQueryTimeout( int queryTimeout ) throws SQLException {
        checkNonNegative( queryTimeout );
        this.queryTimeout = queryTimeout;
    }

    /**
     * Cancels this statement if correct in execution state.
     **/
    public synchronized void cancel() throws SQLException {
        if( ( connection.getCallState() == 0 ) )
            connection.setCancelState( 2 );
    }

    /**
     * Gets the warnings, cleared by a new call to execute.
     **/
    public SQLWarning getWarnings() throws SQLException {
        return warnings;
    }

    /**
     * Clears all previous warnings for this statement.
     **/
    public void clearWarnings() throws SQLException {
        warnings = null;
    }

    /**
     * Defines the name of a SQL cursor.
     **/
    public void setCursorName( String name ) throws SQLException {
        connection.notSupported( "setCursorName( String )" );
    }

    /**
     * Returns the first resultset or null if not applicable.
     **/
    public ResultSet getResultSet() throws SQLException {
        // resultIndex is 0 after a result-set execution and -1 otherwise, so it is only read while
        // hasResultSet is true.
        if( hasResultSet )
            return ((ResultSet)results.elementAt( resultIndex ));
        else
            return (null);
    }

    /**
     * Gets the number of updates.
     **/
    public int getUpdateCount() throws SQLException {
        // Returns -1 while the current result is a result set, as JDBC requires.
        if( hasResultSet )
            return (-1);
        else
            return (updateCount);
    }

    /**
     * Moves to the next resultset.
     **/
    public boolean getMoreResults() throws SQLException {
        if( !hasResultSet )
            return (false);

        // next available ?
        if( (resultIndex + 1) >= results.size() )
            return (false);

        // next
        resultIndex++;
        return (true);
    }

    /**
     * Defines the direction to process rows.
     **/
    public void setFetchDirection( int direction ) throws SQLException {

        // only forward and reverse are valid directions
        if( direction != ResultSet.FETCH_FORWARD ) {
            // An invalid direction is reported as such before the not-supported path;
            // getFetchDirection always answers FETCH_FORWARD.
            if( direction != ResultSet.FETCH_REVERSE ) {
                throw OraDriver.createSqlException( "Invalid direction. <" + direction + ">" );
            }
        }

        // changing the direction is not supported
        connection.notSupported( "setFetchDirection( int )" );
    }

    /**
     * Gets the direction to process rows.
     **/
    public int getFetchDirection() throws SQLException {
        return (ResultSet.FETCH_FORWARD);
    }

    /**
     * Defines the number of fetched rows between database accesses.
     **/
    public void setFetchSize( int fetchSize ) throws SQLException {
        checkNonNegative( fetchSize );
        // Zero selects the default: setFetchSize(0) stores 256, so getFetchSize never returns 0.
        if( fetchSize == 0 )
            this.fetchSize = 256;
        else
            this.fetchSize = fetchSize;
    }

    /**
     * Gets the number of fetched rows between database accesses.
     **/
    public int getFetchSize() throws SQLException {
        return fetchSize;
    }

    /**
     * Gets the result set concurrency.
     **/
    public int getResultSetConcurrency() throws SQLException {
        return resultSetConcurrency;
    }

    /**
     * Gets the result set type.
     **/
    public int getResultSetType() throws SQLException {
        return resultSetType;
    }

    /**
     * Adds a given SQL statement to the current batch.
     **/
    public void addBatch( String sql ) throws SQLException {
        // Null and blank strings are rejected here, so executeBatch never sends an empty
        // statement. The string is stored untrimmed, and executeCore trims it.
        if( sql == null || sql.trim().length() == 0 )
            throw OraDriver.createSqlException( "Cannot add an empty statement to the batch." );

        batch.addElement( sql );
    }

    /**
     * Removes all statements from the current batch.
     **/
    public void clearBatch() throws SQLException {
        batch.removeAllElements();
    }

    /**
     * Executes all statements from the current batch.
     **/
    public int[] executeBatch() throws SQLException {
        int size = batch.size();
        if( size == 0 )
            return (new int[0]);

        // batch has its own statement
        Statement sc = connection.createStatement();
        // The batch runs on a separate statement from the connection, so this statement's results
        // and warnings stay untouched.
        int[] array = new int[size];
        try {
        for( int i = 0; i < size; i++ ) {

            int updateCount;

            try {
                String sql = (String)batch.elementAt( i );
                updateCount = sc.executeUpdate( sql );
            } catch( Throwable t ) {

                // throw as BatchUpdateException
                int[] result = new int[i];
                for( int k = 0; k < result.length; k++ )
                    result[k] = array[k];
                throw new java.sql.BatchUpdateException( "[OraDriver] Batch statement fails.", result );
            }

            // The statement has already run when this is detected, and its count is left out of
            // the partial array.
            if( ( (OraStatement)sc ).hasResultSet ) {

                // throw as BatchUpdateException
                int[] result = new int[i];
                for( int k = 0; k < result.length; k++ )
                    result[k] = array[k];
                throw new java.sql.BatchUpdateException( "[OraDriver] Batch statement attempts to return a resultset.",
                                                         result );
            }

            array[i] = updateCount;

        }
        } finally {
            sc.close();
        }
        return (array);

    }

    /**
     * Gets the currently used connection.
     **/
    public Connection getConnection() throws SQLException {
        return (connection);
    }

    /**
     * Sets the concurrency and type for new resultsets.
     **/
    void setResultSetMode( int resultSetType, int resultSetConcurrency ) {
        this.resultSetType = resultSetType;
        this.resultSetConcurrency = resultSetConcurrency;
    }

    /**
     * Executes the statement with a mixed resultset.
     **/
    boolean executeMixed( String sql, Vector rowAddress, boolean update ) throws SQLException {
        int result[] = executeCore( sql, KIND_SCROLLABLE, rowAddress, update );
        if( result[0] == 3 )
            return (true); // resultset
        else
            return (false); // update count
    }

    /**
     * Executes the statement with an updatable resultset.
     **/
    ResultSet executeResultSet( String sql, Vector rowAddress, boolean update ) throws SQLException {
        int result[] = executeCore( sql, KIND_SCROLLABLE, rowAddress, update );
        if( result[0] != 3 )
            throw OraDriver.createSqlException( "Statement does not return a resultset as expected." );
        else
            return ((ResultSet)results.elementAt( resultIndex ));
    }

    /**
     * Executes the statement with an update count.
     **/
    int executeUpdateCount( String sql, Vector rowAddress, boolean update ) throws SQLException {
        int result[] = executeCore( sql, KIND_SCROLLABLE, rowAddress, update );
        if( result[0] == 3 )
            throw OraDriver.createSqlException( "Statement does not return an update count as expected." );
        else
            return (result[1]);
    }

    /**
     * Executes the statement with a query resultset check.
     **/
    boolean executeCheckBool( String sql, Vector rowAddress ) throws SQLException {
        int result[] = executeCore( sql, KIND_QUERY, rowAddress, false );
        if( result[0] == 3 )
            return (true); // resultset
        else
            return (false); // update count
    }

    /**
     * Executes the statement with a query resultset.
     **/
    ResultSet executeResultSetPlain( String sql, Vector rowAddress ) throws SQLException {
        int result[] = executeCore( sql, KIND_QUERY, rowAddress, false );
        if( result[0] != 3 )
            throw OraDriver.createSqlException( "Statement does not return a resultset as expected." );

        return ((ResultSet)results.elementAt( resultIndex ));
    }

    /**
     * Executes the statement with a query update count.
     **/
    int executeUpdatePlain( String sql, Vector rowAddress ) throws SQLException {
        int result[] = executeCore( sql, KIND_QUERY, rowAddress, false );
        if( result[0] == 3 )
            throw OraDriver.createSqlException( "Statement does not return an update count as expected." );

        return (result[1]);
    }

    /**
     * Creates a new statement for the given connection and statement id.
     **/
    OraStatement( OraConnection connection, int statementId ) throws SQLException {
        this.connection = connection;
        this.statementId = statementId;
    }

    /**
     * Adds a warning to the warning stack.
     **/
    void addWarning( String warning ) throws SQLException {
        // setNextWarning appends to the end of the chain, so warnings keep the order in which they
        // were added.
        if( warnings == null )
            warnings = new SQLWarning( "[OraDriver] " + warning );
        else
            warnings.setNextWarning( new SQLWarning( "[OraDriver] " + warning ) );
    }

    /**
     * Disposes this object when gc'ed.
     **/
    protected void finalize() throws SQLException {
        // close ignores its own errors, so the close step does not throw here.
        close();
    }

    /**
     * Throws an exception if this statement is already closed.
     **/
    void ensureOpen() throws SQLException {
        if( this.closed )
            throw OraDriver.createSqlException( "Statement is closed." );
    }

    /**
     * Throws an exception if given number is negative.
     **/
    void checkNonNegative( int value ) throws SQLException {
        if( value < 0 )
            throw OraDriver.createSqlException( "Invalid negative parameter. <" + value + ">" );
    }

    /**
     * Sets the indicator if results are available for fetching.
     **/
    void setResultsAvailable( boolean resultsAvailable ) {
        // Guarded by lock so that threads reading through isResultsAvailable see the flag written
        // after an execution.
        synchronized( lock ) {
            this.resultsAvailable = resultsAvailable;
        }
    }

    /**
     * Gets the indicator if results are available for fetching.
     **/
    boolean isResultsAvailable() {
        synchronized( lock ) {
            return (this.resultsAvailable);
        }
    }

    /**
     * Tries to retrieve the table name. The first entry holds the alias or the
     * single table name, the second the table name if an alias is given.
     **/
    String[] parseTableName( String sql ) throws SQLException {
        // Worked example: 'select a, b from emp e where x = 1' is cut to 'emp e' and returns {"e",
        // "emp"}, while 'select * from emp' returns {"emp", null}. A null result means no single
        // table was found, and fetchRowIds then gives up on row ids.
        try {

            String[] tableNames = new String[]{ null, null };
            char[] sqlchars = sql.toCharArray();
            boolean quote = false;

            // normalize whitespace outside of double quotes to spaces
            for( int i = 0; i < sqlchars.length; i++ ) {
                // Double quotes toggle a quoted state with no escape handling, so whitespace
                // inside a quoted identifier is kept as written.
                if( sqlchars[i] == '"' ) {
                    if( quote == true )
                        quote = false;
                    else
                        quote = true;
                    continue;
                }
                // Character.isSpaceChar covers space separators such as the non-breaking space.
                // Tabs and line breaks do not count and stay as they are, so ' from ' is only
                // found between space characters.
                if( !quote && Character.isSpaceChar( sqlchars[i] ) )

                    // normalize it to one
                    sqlchars[i] = ' ';
            }

            // use reduced statement
            sql = new String( sqlchars );

            // The first ' from ' in lower case decides. The spaces around it keep names such as
            // 'fromdate' from matching.
            int pos = sql.toLowerCase().indexOf( " from " );
            if( pos == -1 ) {

                // log it
                connection.logger.log( 4,
                                       "missing 'from' in statement for stmt > " + sql );
                return (null);
            }

            // Six is the length of ' from '. If only spaces follow, charAt runs past the end and
            // the catch below converts the error; through fetchRowIds that becomes a null result.
            pos = pos + 6;
            while( sql.charAt( pos ) == ' ' )
                pos++;

            String onTableSelect = sql.substring( pos );
            // Subqueries and TABLE(...) collection expressions have no single base table whose
            // rowid could be selected.
            if( onTableSelect.toLowerCase().startsWith( "(" ) ) {

                // log it
                connection.logger.log( 4, "found subquery in statement" );
                return (null);

            } else if( onTableSelect.toLowerCase().startsWith( "table(" ) || onTableSelect.toLowerCase().startsWith( "table " ) ) {

                // log it
                connection.logger.log( 4, "found table collection expression" );
                return (null);
            }

            // cut at a following where, else at a following order
            pos = onTableSelect.toLowerCase().indexOf( " where " );
            // The table part ends at the first ' where ', or else at the first ' order '. With
            // neither, the rest of the statement is kept.
            if( pos == -1 )
                pos = onTableSelect.toLowerCase().indexOf( " order " );
            if( pos != -1 )
                onTableSelect = onTableSelect.substring( 0, pos );

            // check for a single table statement
            onTableSelect = onTableSelect.trim();
            // A comma means a table list. An empty table part gives zero tokens and is rejected
            // the same way.
            pos = new StringTokenizer( onTableSelect, "," ).countTokens();
            if( pos != 1 ) {

                // log it
                connection.logger.log( 4, "more than one table" );
                return (null);
            }

            StringTokenizer tokenizer = new StringTokenizer( onTableSelect, " " );
            // One token is a bare table name, and two are table and alias, such as 'emp e'. Three
            // or more, such as 'emp as e' or a trailing 'group by x', are rejected.
            if( tokenizer.countTokens() == 1 ) {
                tableNames[0] = onTableSelect;
            } else if( tokenizer.countTokens() == 2 ) {
                tableNames[1] = tokenizer.nextToken();
                tableNames[0] = tokenizer.nextToken();
            } else {

                // log it
                connection.logger.log( 4, "cannot extract table name: " + onTableSelect );
                return (null);
            }

            // log it
            connection.logger.log( 4, "found table: " + tableNames[0] );
            return (tableNames);

        } catch( Throwable t ) {
            throw OraDriver.toSqlException( t );
        }
    }

    /**
     * Executes the internal select statement to generate the vector of rowaddresses
     * for scrolling and updating. It returns null if the underlying select is not
     * suited for update/delete operations or the row ids can not be fetched.
     **/
    Vector fetchRowIds( String sql ) throws SQLException {
        // Any failure on the way, including an SQL error in the rowid query or an index past the
        // end of the array, is caught below and returned as null. Callers treat null as no row ids
        // and run the statement without them.
        Statement s = null;
        try {

            // validate a form we support
            String[] tables = parseTableName( sql );
            if( tables == null )
                // non single select statement
                return (null);


            // extract tablename, alias wins
            String tab = tables[0];
            // The alias wins because a table given an alias can only be qualified by that alias in
            // the select list.
            if( tab == null )
                tab = tables[1];

            // build select
            StringBuffer selectSql = new StringBuffer();
            // The aggregate check searches only between the end of 'select' (found position plus
            // six) and 'from'.
            char[] psql = sql.toCharArray();

            // fetch starting point of select
            int pos = OraConnection.indexOfChars( psql, selectChars, 0, psql.length ) + 6;

            // fetch starting point for the FROM wording
            int fleft = OraConnection.indexOfChars( psql, fromChars, pos, psql.length );
            // Without a from after the select list, no rowid query can be derived.
            if( fleft < 0 )
                // no from available
                return (null);

            // fetch starting point for the GROUP BY wording
            int mleft = OraConnection.indexOfChars( psql, groupByChars, fleft, psql.length );
            // A match after from means grouped rows, which do not map to one rowid each.
            if( mleft > 0 )
                // group by available, do not mix it
                return (null);

            // fetch starting point for all aggregates
            for( int i = 0; i < aggregateNames.length; i++ ) {
                int rel = OraConnection.indexOfChars( psql, aggregateNames[i], pos, fleft );
                if( rel > 0 ) {

                    // for function clarification we need a '(' but before a
                    // next ','
                    int pos2 = rel + aggregateNames[i].length;
                    // A name counts as an aggregate only if a '(' follows before the next comma.
                    // 'count(*)' and 'sum (x)' are rejected, while a column 'maximum,' passes
                    // because the comma comes first.
                    for( ; pos2 < fleft; pos2++ ) {
                        if( psql[pos2] == '(' )
                            // aggregate available, do not mix it
                            return (null);

                        if( psql[pos2] == ',' )
                            break;
                    }
                }
            }

            // skip spaces..
            while( psql[pos] == ' ' )
                pos++;

            // hint ?
            if( psql[pos] == '/' && psql[pos + 1] == '*' ) {
                pos += 2;
                while( psql[pos - 1] != '/' && psql[pos - 2] != '*' )
                    pos++;

                // skip spaces..
                while( psql[pos] == ' ' )
                    pos++;
            }

            // distinct ?
            if( sql.toLowerCase().startsWith( "distinct", pos ) || sql.toLowerCase().startsWith( "unique", pos ) || sql.toLowerCase().startsWith( "all", pos ) ) {

                // skip next space
                while( sql.charAt( pos ) != ' ' )
                    pos++;

                // skip spaces
                while( sql.charAt( pos ) == ' ' )
                    pos++;
            }

            // select rowid
            selectSql.append( "SELECT " + tab + ".rowid " );

            // append rest
            selectSql.append( sql.substring( fleft ) );

            // Worked example: 'select a, b from emp e where x = 1' becomes 'SELECT e.rowid from
            // emp e where x = 1'. Everything from 'from' on is kept, so the rowid list follows the
            // same filter and ordering as the statement. The query runs on its own statement,
            // which is closed in finally.
            s = connection.createStatement();
            ResultSet rs = s.executeQuery( new String( selectSql ) );
            Vector vec = new Vector();
            while( rs.next() ) {
                // Each rowid is kept as raw bytes in row order. No rows gives an empty vector
                // rather than null, so the row-id path is still taken.
                Object row = rs.getBytes( 1 );
                vec.addElement( row );
            }

            return (vec);

        } catch( Throwable t ) {
            // no row ids available
            return (null);
        } finally {

            // close statement
            if( s != null )
                s.close();

        }
    }

    /**
     * Executes a given SQL statement by checking statement type.
     **/
    boolean executeIsResultSet( String sql ) throws SQLException {
        int result[] = executeCore( sql, KIND_SNAPSHOT, null, false );
        if( result[0] == 3 )
            return (true); // resultset
        else
            return (false); // update count
    }

    /**
     * Executes a query statement by given SQL statement and returns the result
     * set.
     **/
    ResultSet executeQueryOnly( String sql ) throws SQLException {
        int result[] = executeCore( sql, KIND_SNAPSHOT, null, false );
        if( result[0] != 3 )
            throw OraDriver.createSqlException( "Statement does not return a resultset as expected." );
        else
            return ((ResultSet)results.elementAt( resultIndex ));
    }

    /**
     * Executes an INSERT/UPDATE/DELETE statement where no output is allowed.
     **/
    int executeUpdateOnly( String sql ) throws SQLException {
        int result[] = executeCore( sql, KIND_SNAPSHOT, null, false );
        if( result[0] == 3 )
            throw OraDriver.createSqlException( "Statement does not return an update count as expected." );
        else
            return (result[1]);

    }

    /**
     * Executes a given SQL statement for a kind of resultset.
     **/
    int[] executeCore( String sql, int kind, Vector rowIds, boolean updatable ) throws SQLException {

        // Order matters here. The statement must be open and the SQL trimmed and escape-translated
        // before anything changes. Only then are warnings and old result sets dropped, so a
        // rejected string leaves the previous results in place.
        try {

            // check state
            ensureOpen();

            // always work with trimmed stuff
            if( sql == null || (sql = sql.trim()).length() == 0 )
                throw OraDriver.createSqlException( "SQL string is null or have length 0." );

            // log it
            if( connection.logger.isEnabled() )
                connection.logger.log( 1, "#" + statementId + " " + sql );

            // process escapes
            if( escapeProcessing ) {
                // Escape translation can turn a non-empty string into an empty one, which is
                // rejected like an empty input.
                sql = connection.nativeSQL( sql );
                if( sql == null || sql.length() == 0 )
                    throw OraDriver.createSqlException( "Native SQL string is null or have length 0." );

                // log it
                if( connection.logger.isEnabled() )
                    connection.logger.log( 3, "#" + statementId + " " + sql );
            }

            // clear last warning
            warnings = null;

            // close all old resultsets
            int size = results.size();
            // Old result sets are closed before the same statementId is executed again; every
            // execution of this statement reuses that id.
            for( int i = 0; i < size; i++ ) {
                ((ResultSet)results.elementAt( i )).close();
            }
            results.removeAllElements();

            // prepare sql string
            byte[] rawSql = connection.encodeSql( sql );

            // queryTimeout is passed on in seconds, with 0 for no limit.
            int[] result = connection.executeRaw( statementId,
                                                  rawSql,
                                                  33L,
                                                  queryTimeout );


            // 3 marks a resultset
            if( result[0] == 3 ) {

                ResultDescriptor descriptor = connection.getResultDescriptor( statementId );

                // The caller's kind decides the class. Snapshot is used for forward-only read-only
                // and for non-selects. Query is used for scroll-insensitive modes and every
                // fallback without row ids. Scrollable is used for the remaining modes once row
                // ids were fetched.
                switch( kind ) {
                    case KIND_SNAPSHOT:
                        results.addElement( new CachedResultSet( this, descriptor ) );
                        break;

                    case KIND_QUERY:
                        if( rowIds == null )
                            results.addElement( new UpdatableResultSet( this, descriptor ) );
                        else
                            results.addElement( new UpdatableResultSet( this, descriptor, rowIds, sql ) );
                        break;

                    case KIND_SCROLLABLE:
                        results.addElement( new UpdatableResultSet2( this, descriptor, rowIds, sql, updatable, null ) );
                        break;

                    default:
                        // Only the three KIND constants are valid, and the callers pass nothing
                        // else.
                        throw OraDriver.createSqlException( "Unknown resultset class. <" + kind + ">" );
                }

                // adjust
                hasResultSet = true;
                // One result at most is added per call, so index 0 is both the current and the
                // last result, and getMoreResults has nothing further to move to.
                resultIndex = 0;
                updateCount = 0;
            } else {

                // adjust
                hasResultSet = false;
                resultIndex = -1;
                if( result[0] == 47 ) {

                    // handle as ok, but no update count available
                    updateCount = 0;
                    result[1] = 0;
                } else {
                    updateCount = result[1];
                }
            }

            // This is set only after a successful execution; a failure above leaves the flag as it
            // was.
            setResultsAvailable( true );

            // return
            return (result);

        } catch( Throwable t ) {
            throw OraDriver.toSqlException( t );
        }
    }

    /**
     * Creates a temporary table as temp<hex of currenttimemillis> and returns a
     * resulset from the select statement.
     **/
    ResultSet createTempTableResultSet( Connection connection, String stringSql, int resultSetType, int resultSetConcurrency, SqlEscapeParser parser ) throws SQLException {
        // The name is 'temp' plus the current milliseconds in hex; 4096 ms would give 'temp1000'.
        try {

            // create a distinct table name
            String tableName = "temp" + Long.toHexString( System.currentTimeMillis() ).toLowerCase();
            String statementString = stringSql;

            // bind the parameters
            if( parser != null ) {
                statementString = this.bindParameters( statementString, parser );
            }

            // create the table and the resultset
            String createString;
            int pos = statementString.toLowerCase().indexOf( " order " );

            // older server versions get the statement without the order part
            if( this.connection.serverVersion >= 8100 ) {
                createString = "create table " + tableName + " as " + statementString;
            } else if( pos != -1 ) {
                // Everything from the first ' order ' on is cut from the create statement only.
                // statementString keeps it and is handed to the result set.
                createString = statementString.substring( 0, pos );
                createString = "create table " + tableName + " as " + createString;
            } else {
                createString = "create table " + tableName + " as " + statementString;
            }

            // The parameter connection shadows the field: the create statement runs on
            // this.connection, while the result set gets the parameter.
            Statement s = this.connection.createStatement();
            try {
                s.execute( createString );
            } finally {
                s.close();
            }

            // grep the result
            return new TempTableResultSet( connection, tableName, statementString, resultSetType, resultSetConcurrency );

        } catch( Throwable t ) {
            throw OraDriver.toSqlException( t );
        }
    }

    /**
     * Decides if the given SQL string is a select statement.
     **/
    boolean isSelectStatement( String sql ) throws SQLException {
        try {
            if( sql == null )
                return (false);

            // Only the first six characters are compared, ignoring case. Leading whitespace is not
            // skipped, so ' select ...' counts as a non-select.
            if( sql.regionMatches( true, 0, "select", 0, 6 ) )
                return (true);

            return (false);
        } catch( Throwable t ) {
            throw OraDriver.toSqlException( t );
        }
    }

    /**
     * Replaces the ':' parameter markers outside of single quotes by the
     * literal values of the given parser.
     **/
    String bindParameters( String sql, SqlEscapeParser escapeParser ) throws SQLException {
        try {
            StringBuffer bindedSQL = new StringBuffer( "" );
            boolean presentInQuotes = false;
            int count = 0;
            for( int i = 0; i < sql.length(); i++ ) {
                char ch = sql.charAt( i );
                switch( ch ) {
                    // A single quote toggles the literal state, so a doubled quote inside a
                    // literal toggles twice and leaves the state unchanged. Colons inside
                    // literals, as in 'a:b', are copied as text.
                    case '\'' :
                        if( presentInQuotes )
                            presentInQuotes = false;
                        else
                            presentInQuotes = true;
                        bindedSQL.append( ch );
                        break;
                    // Markers are a colon followed by a number, but the number itself is never
                    // read. The nth marker outside quotes takes parameter value n-1, and as many
                    // characters are skipped as count+1 has digits. So ':1 ... :2' uses values 0
                    // and 1, and markers must be numbered 1, 2, 3 in order of appearance.
                    case ':' :
                        if( presentInQuotes ) {
                            bindedSQL.append( ch );
                            break;
                        }
                        int index = count;
                        // Strings become literals with each embedded quote doubled, so it's is
                        // written as 'it''s'.
                        if( escapeParser.getParameterValue( index ) instanceof String ) {
                            bindedSQL.append( "'" );
                            // quotes inside the value are doubled
                            bindedSQL.append( ( (String)escapeParser.getParameterValue( index ) ).replace( "'", "''" ) );
                            bindedSQL.append( "'" );
                        } else if( escapeParser.getParameterValue( index ) instanceof java.sql.Date ) {
                            // Date.toString yields yyyy-mm-dd, which matches the mask given to
                            // TO_DATE.
                            bindedSQL.append( "TO_DATE( '" );
                            bindedSQL.append( ( (java.sql.Date)escapeParser.getParameterValue( index ) ).toString() );
                            bindedSQL.append( "', 'YYYY-MM-DD' )" );
                        } else if( escapeParser.getParameterValue( index ) instanceof java.sql.Time ) {
                            // A Time carries no date, so today's date from the system clock is
                            // combined with its hours, minutes and seconds. getYear and getMonth
                            // return the year minus 1900 and the zero-based month, which is what
                            // the deprecated Timestamp constructor expects, so they pass through
                            // unchanged.
                            java.util.Date c = new java.sql.Timestamp( System.currentTimeMillis() );
                            Timestamp t = new Timestamp( c.getYear(),
                                                         c.getMonth(),
                                                         c.getDate(),
                                                         ( (java.sql.Time)escapeParser.getParameterValue( index ) ).getHours(),
                                                         ( (java.sql.Time)escapeParser.getParameterValue( index ) ).getMinutes(),
                                                         ( (java.sql.Time)escapeParser.getParameterValue( index ) ).getSeconds(),
                                                         0 );
                            bindedSQL.append( "TO_DATE( '" );
                            String str = t.toString();
                            // Timestamp.toString always ends in a fraction after a '.'. Cutting at
                            // the last '.' leaves text in the form 'YYYY-MM-DD HH24:MI:SS'.
                            bindedSQL.append( str.substring( 0, str.lastIndexOf( '.' ) ) );
                            bindedSQL.append( "', 'YYYY-MM-DD HH24:MI:SS' )" );
                        } else if( escapeParser.getParameterValue( index ) instanceof java.sql.Timestamp ) {
                            // This is the same cut as for Time values. Fractional seconds are
                            // dropped, because TO_DATE with this mask takes whole seconds only.
                            bindedSQL.append( "TO_DATE( '" );
                            String str = ( (java.sql.Timestamp)escapeParser.getParameterValue( index ) ).toString();
                            bindedSQL.append( str.substring( 0, str.lastIndexOf( '.' ) ) );
                            bindedSQL.append( "', 'YYYY-MM-DD HH24:MI:SS' )" );
                        } else if( escapeParser.getParameterValue( index ) instanceof Long ) {
                            // Only Long is accepted as a number; Integer, Double or BigDecimal
                            // values end in the exception below.
                            bindedSQL.append( escapeParser.getParameterValue( index ).toString() );
                        } else {
                            // A null value also ends here, as a NullPointerException from toString
                            // that the catch converts.
                            throw OraDriver.createSqlException( "Unknown object. <" +
                                                      escapeParser.getParameterValue( index ).toString() +
                                                      ">" );
                        }
                        // skip the parameter number
                        i = i + Integer.toString( count + 1 ).length();
                        count++;
                        break;
                    default :
                        bindedSQL.append( ch );
                        break;
                }
            }
            return bindedSQL.toString();
        } catch( Throwable t ) {
            throw OraDriver.toSqlException( t );
        }
    }

}
