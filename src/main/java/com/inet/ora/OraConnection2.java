package com.inet.ora;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * The connection to the database server at the JDBC 3 level: login, cursors, transactions and
 * the conversions between Java values and the server's formats. The server calls go through the
 * connection's protocol object. The JDBC 4 methods are in the subclass OraConnection, and every
 * connection that the driver hands out is an instance of that subclass.
 */
public abstract class OraConnection2 {

    /** The local host name, set by the driver before the first login. */
    static String hostName;

    static final byte[] EMPTY_BYTES = new byte[0];

    private static int connectionCount;

    OraDriver driver;

    /** The driver, which writes the log. */
    OraDriver logger;

    /** The wire protocol to the server; null for a connection without a server. */
    Protocol10 protocol;

    Properties properties = new Properties();

    int connectionNumber;

    boolean closed;

    boolean cancelled;

    boolean autoCommit = true;

    boolean readOnly;

    int isolation = Connection.TRANSACTION_READ_COMMITTED;

    int holdability = ResultSet.HOLD_CURSORS_OVER_COMMIT;

    int serverVersion;

    String productName = "Oracle";

    String productVersion = "";

    /** The default query timeout of new statements, in seconds. */
    int queryTimeout;

    /** The limit of open cursors on the server; 0 means no limit. */
    int maxCursors;

    /** Idle time in ms after which pooled cursors are closed. */
    long cursorIdleTimeout = 60000;

    long lastTrimTime;

    PreparePool preparePool = new PreparePool();

    /** Idle cursors ready for reuse. */
    Vector cursorPool = new Vector();

    /** Cursors held by open result sets. */
    Vector openCursors = new Vector();

    /** Pool entries that were finalized and whose cursors must still be closed. */
    Vector finalizedEntries = new Vector();

    StringPuffer sqlBuffer = new StringPuffer();

    /** Settings from the connection properties. */
    boolean caseSensitive, mapNumbers, streamsToLob, timestampToDate, tracePackets, ignoreScale;

    /** True if a character can take more than one byte in the server character set. */
    boolean multiByteCharset;

    /** The client value of each temporary LOB handle, to fill a new one when it is bound again. */
    private final Map lobSources = new java.util.WeakHashMap();

    /** Reader state of a value image, used for the elements of a collection. */
    byte[] readBuffer;
    int readPos;
    int readLimit;

    SQLWarning warnings;

    OraConnection2() {
        // A connection without a server, used to decode values and build metadata.
    }

    OraConnection2( OraDriver driver, Properties props, Socket socket, boolean isPooled ) throws SQLException {
        this.driver = driver;
        this.logger = driver;
        this.properties = props;
        synchronized( OraConnection2.class ) {
            connectionNumber = ++connectionCount;
        }
        caseSensitive = "true".equalsIgnoreCase( props.getProperty( "caseSensitive" ) );
        mapNumbers = "true".equalsIgnoreCase( props.getProperty( "mapNumbers", "true" ) );
        streamsToLob = "true".equalsIgnoreCase( props.getProperty( "streamstolob" ) );
        timestampToDate = "true".equalsIgnoreCase( props.getProperty( "timestampToDate" ) );
        tracePackets = "true".equalsIgnoreCase( props.getProperty( "tracePackets" ) );
        queryTimeout = intProperty( props, "queryTimeout", 0 );
        maxCursors = intProperty( props, "opencursors", 300 );
        try {
            protocol = new Protocol10( this, socket );
            String service = props.getProperty( "service" );
            if( service == null || service.length() == 0 ) {
                service = props.getProperty( "sid" );
            }
            Object[] login = protocol.login( props.getProperty( "user" ), props.getProperty( "password" ), service,
                    props.getProperty( "program" ), hostName );
            serverVersion = ( (Integer)login[1] ).intValue();
            productVersion = (String)login[2];
            multiByteCharset = "AL32UTF8".equals( login[3] ) || "UTF8".equals( login[3] );
            socket.setSoTimeout( 0 );
        } catch( IOException e ) {
            try {
                socket.close();
            } catch( IOException ignore ) {
                // the error of the login is the one to report
            }
            closed = true;
            throw OraDriver.factory.createSQLException( self(), e );
        } catch( SQLException e ) {
            try {
                socket.close();
            } catch( IOException ignore ) {
                // the error of the login is the one to report
            }
            closed = true;
            throw e;
        }
        if( logger.isLoggingEnabled() ) {
            logger.log( self(), "connected to " + productVersion );
        }
    }

    private static int intProperty( Properties props, String name, int defaultValue ) {
        try {
            return Integer.parseInt( props.getProperty( name, "" ).trim() );
        } catch( NumberFormatException e ) {
            return defaultValue;
        }
    }

    /** Every connection is an OraConnection; this is the connection as the callers type it. */
    final OraConnection self() {
        return (OraConnection)this;
    }

    final void checkOpen() throws SQLException {
        if( closed ) {
            throw OraDriver.factory.createSQLException( self(), "Connection is closed.", "08003" );
        }
    }

    // ----------------------------------------------------------------- cursors and SQL

    int openCursor() throws SQLException {
        checkOpen();
        return protocol.openCursor();
    }

    void closeCursor( int cursorId ) throws SQLException {
        if( !closed ) {
            protocol.closeCursor( cursorId );
        }
    }

    /** Parses the SQL on the cursor and returns the statement type. */
    int parse( int cursorId, byte[] sql ) throws SQLException {
        checkOpen();
        return protocol.parse( cursorId, sql );
    }

    /** SQL text to the bytes that the server reads. */
    byte[] encode( String sql ) {
        return sql.getBytes( StandardCharsets.UTF_8 );
    }

    /**
     * Executes SQL text on the cursor. Returns the statement type and the update count; type 3
     * means the cursor now holds a result set.
     */
    int[] executeCursor( int cursorId, byte[] sql, long flags, OraStatement statement ) throws SQLException {
        checkOpen();
        cancelled = false;
        java.util.TimerTask timeout = startTimeout( statement );
        try {
            return keyOf( statement, protocol.execute( cursorId, sql, keyFlags( statement, flags ), autoCommit, null, null ) );
        } finally {
            stopTimeout( timeout );
        }
    }

    /** Cancels calls that run longer than their statement's query timeout. */
    private static java.util.Timer timeouts;

    /** Schedules the cancel of the call when the statement has a query timeout, else null. */
    private java.util.TimerTask startTimeout( OraStatement statement ) {
        if( statement == null || statement.queryTimeout <= 0 ) {
            return null;
        }
        java.util.TimerTask task = new java.util.TimerTask() {
            public void run() {
                try {
                    cancelled = true;
                    sendCancel();
                } catch( SQLException e ) {
                    // the call has ended or the connection is gone
                }
            }
        };
        synchronized( OraConnection2.class ) {
            if( timeouts == null ) {
                timeouts = new java.util.Timer( "query timeouts", true );
            }
            timeouts.schedule( task, statement.queryTimeout * 1000L );
        }
        return task;
    }

    private static void stopTimeout( java.util.TimerTask task ) {
        if( task != null ) {
            task.cancel();
        }
    }

    /** Asks for the ROWID of the touched row when the statement is to return generated keys. */
    private static long keyFlags( OraStatement statement, long flags ) {
        return statement != null && statement.generatedKeysSql != null ? flags | Protocol10.RETURN_ROWID : flags;
    }

    /** Sets the statement's generated key from the ROWID parts of the result, if any. */
    private static int[] keyOf( OraStatement statement, int[] result ) {
        if( statement != null ) {
            statement.generatedKey = result.length < 6 ? null : new Base64Block( result[2], result[3], result[4], result[5] );
        }
        return result;
    }

    /**
     * Executes the parsed statement of the cursor with the parameters, or with each row of the
     * batch. The OUT values of the parameters come back in out[0].
     */
    int[] executeCursor( int cursorId, long flags, OraParameters params, boolean batch, Object[] out,
            OraPreparedStatement2 statement ) throws SQLException {
        checkOpen();
        cancelled = false;
        Vector rows = new Vector();
        if( batch ) {
            for( int i = 0; i < params.batches.size(); i++ ) {
                rows.addElement( bindRow( (CloneState[])params.batches.elementAt( i ), params.paramCount ) );
            }
        } else if( params != null && params.paramCount > 0 ) {
            rows.addElement( bindRow( params.params, params.paramCount ) );
        }
        java.util.TimerTask timeout = startTimeout( statement );
        try {
            return keyOf( statement, protocol.execute( cursorId, null, keyFlags( statement, flags ), autoCommit, rows, out ) );
        } finally {
            stopTimeout( timeout );
        }
    }

    /** The Java values of one row of parameters, as the protocol sends them. */
    private Object[] bindRow( CloneState[] params, int count ) throws SQLException {
        Object[] row = new Object[count];
        for( int i = 0; i < count; i++ ) {
            CloneState param = params[i];
            if( param == null || !param.in && !param.out ) {
                throw OraDriver.factory.createSQLException( self(), "Parameter was not set. <" + ( i + 1 ) + ">", "07001" );
            }
            Object value = param.value;
            try {
                if( value instanceof Reader ) {
                    value = readChars( (Reader)value, param.length );
                } else if( value instanceof InputStream ) {
                    byte[] data = BlobImpl.readBytes( (InputStream)value, param.length );
                    int type = param.bindType & 0xFFFF;
                    value = type == 11 ? (Object)data
                            : new String( data, type == 10 || type == 5 ? StandardCharsets.UTF_16BE : StandardCharsets.ISO_8859_1 );
                } else if( value instanceof Calendar ) {
                    // the wall-clock fields of the calendar's zone
                    Calendar cal = (Calendar)value;
                    value = new java.sql.Timestamp( cal.get( Calendar.YEAR ) - 1900, cal.get( Calendar.MONTH ),
                            cal.get( Calendar.DAY_OF_MONTH ), cal.get( Calendar.HOUR_OF_DAY ), cal.get( Calendar.MINUTE ),
                            cal.get( Calendar.SECOND ), cal.get( Calendar.MILLISECOND ) * 1000000 );
                } else if( value instanceof java.sql.Time ) {
                    value = new java.sql.Timestamp( ( (java.util.Date)value ).getTime() );
                } else if( value instanceof Boolean ) {
                    value = Integer.valueOf( ( (Boolean)value ).booleanValue() ? 1 : 0 );
                } else if( value instanceof LobHandle || value instanceof Ora2Bfile ) {
                    // the protocol sends the locator; a handle released after an earlier
                    // execution gets a new temporary LOB with the same value
                    Object source = value instanceof LobHandle ? lobSources.get( value ) : null;
                    if( source != null && ( (LobHandle)value ).locator == null ) {
                        ( (LobHandle)value ).locator = ( (LobHandle)createLobHandle( source ) ).locator;
                    }
                    checkLocator( value instanceof LobHandle ? ( (LobHandle)value ).locator : EMPTY_BYTES );
                } else if( value instanceof java.sql.Blob ) {
                    value = BlobImpl.readBytes( ( (java.sql.Blob)value ).getBinaryStream(), -1 );
                } else if( value instanceof java.sql.Clob ) {
                    value = readChars( ( (java.sql.Clob)value ).getCharacterStream(), -1 );
                } else if( ( param.bindType & 0xFFFF ) == 3 && value instanceof String ) {
                    value = new BigDecimal( (String)value );
                }
            } catch( IOException e ) {
                throw OraDriver.factory.createSQLException( self(), e );
            }
            row[i] = param.out ? new Protocol10.OutBind( param.bindType & 0xFFFF, param.in, value ) : value;
        }
        return row;
    }

    private static String readChars( Reader reader, int length ) throws IOException {
        StringBuilder text = new StringBuilder();
        char[] buf = new char[4096];
        int n;
        while( ( length < 0 || text.length() < length )
                && ( n = reader.read( buf, 0, length < 0 ? buf.length : Math.min( buf.length, length - text.length() ) ) ) > 0 ) {
            text.append( buf, 0, n );
        }
        return text.toString();
    }

    OraColumnDescription describeCursor( int cursorId ) throws SQLException {
        checkOpen();
        return protocol.describe( cursorId, caseSensitive );
    }

    /** Asks the server to stop the running call of another thread. */
    void sendCancel() throws SQLException {
        if( !closed ) {
            protocol.cancel();
        }
    }

    /**
     * Reports a method that the driver does not support: an exception when the property
     * reportUnsupportedMethods is true, else only a log line.
     */
    void notSupported( String method ) throws SQLException {
        if( "true".equalsIgnoreCase( properties.getProperty( "reportUnsupportedMethods" ) ) ) {
            throw OraDriver.factory.createSQLException( self(), "Method " + method + " is not supported.", "IM001" );
        }
        methodIgnored( method );
    }

    /** Logs a call whose arguments the driver ignores. */
    void methodIgnored( String method ) {
        if( logger != null && logger.isLoggingEnabled() ) {
            logger.log( self(), "Method " + method + " is ignored." );
        }
    }

    /**
     * True if a value of this length must be bound as a stream or LOB: above 4000 bytes in SQL,
     * above 32767 in a PL/SQL block.
     */
    boolean needsStream( boolean plsqlBlock, int length ) {
        return length > ( plsqlBlock ? 32767 : 4000 ) / ( multiByteCharset ? 3 : 1 );
    }

    /**
     * A temporary LOB on the server, filled with the value of a client Blob, Clob or NClob; it is
     * bound by its locator and freed by releaseLobs. A BFILE stays as it is.
     */
    Object createLobHandle( Object lob ) throws SQLException {
        checkOpen();
        if( lob instanceof Ora2Bfile ) {
            return lob; // bound by its locator
        }
        boolean binary = lob instanceof java.sql.Blob;
        byte[] locator = protocol.lobCreate( binary );
        try {
            long pos = 1;
            Object handle;
            if( binary ) {
                InputStream in = ( (java.sql.Blob)lob ).getBinaryStream();
                for( byte[] chunk; ( chunk = BlobImpl.readBytes( in, 32512 ) ).length > 0; pos += chunk.length ) {
                    protocol.lobWrite( locator, pos, chunk );
                }
                handle = OraDriver.factory.createBlob_withLocator( self(), locator, null, null, null );
            } else {
                Reader in = ( (java.sql.Clob)lob ).getCharacterStream();
                for( String chunk; ( chunk = readChars( in, 10837 ) ).length() > 0; pos += chunk.length() ) {
                    chunk += Character.isHighSurrogate( chunk.charAt( chunk.length() - 1 ) ) ? readChars( in, 1 ) : ""; // keeps a surrogate pair in one piece
                    protocol.lobWrite( locator, pos, chunk.getBytes( StandardCharsets.UTF_8 ) );
                }
                handle = OraDriver.factory.createClob_withLocator( self(), locator, null, null, null );
            }
            lobSources.put( handle, lob );
            return handle;
        } catch( IOException e ) {
            throw OraDriver.factory.createSQLException( self(), e );
        }
    }

    /** Frees the temporary LOBs of the handles; a handle bound again gets a new one in bindRow. */
    void releaseLobs( Vector lobs ) throws SQLException {
        if( lobs != null ) {
            for( int i = 0; i < lobs.size() && !closed; i++ ) {
                LobHandle handle = lobs.elementAt( i ) instanceof LobHandle ? (LobHandle)lobs.elementAt( i ) : null;
                if( handle != null && handle.locator != null ) {
                    protocol.lobFree( handle.locator );
                    handle.locator = null;
                }
            }
            lobs.removeAllElements();
        }
    }

    /** A LOB whose free() was called has no locator. */
    private void checkLocator( byte[] locator ) throws SQLException {
        if( locator == null ) {
            throw OraDriver.factory.createSQLException( self(), "The LOB was freed.", "HY000" );
        }
    }

    /** Operation 1: the length of the LOB, in bytes or characters. */
    long lobRequest( byte[] locator, int operation, boolean b, long offset, long amount, Object x, Object y )
            throws SQLException {
        checkOpen();
        checkLocator( locator );
        if( operation != 1 ) {
            throw OraDriver.factory.createSQLException( self(), "LOB operation " + operation + " is not supported.", "0A000" );
        }
        return protocol.lobLength( locator );
    }

    /** Operation 2: reads length characters of a CLOB from pos (from 1) into out. */
    void readLob( byte[] locator, int operation, boolean b, long pos, int length, Object x, StringPuffer out )
            throws SQLException {
        checkOpen();
        checkLocator( locator );
        if( operation != 2 ) {
            throw OraDriver.factory.createSQLException( self(), "LOB operation " + operation + " is not supported.", "0A000" );
        }
        out.append( new String( protocol.lobRead( locator, pos, length ), StandardCharsets.UTF_8 ) );
    }

    /**
     * Reads the next element of a collection image from readBuffer at readPos: a length (one
     * byte, or 0xFE and 4 bytes) and that many bytes, as a row holds a value (empty = NULL).
     */
    Object readValue( int type ) throws SQLException {
        if( readPos >= readLimit ) {
            throw OraDriver.factory.createSQLException( self(), "Collection image ends too early.", "22000" );
        }
        int length = readBuffer[readPos++] & 0xFF;
        if( length == 0xFE ) {
            length = ( readBuffer[readPos] & 0xFF ) << 24 | ( readBuffer[readPos + 1] & 0xFF ) << 16
                    | ( readBuffer[readPos + 2] & 0xFF ) << 8 | readBuffer[readPos + 3] & 0xFF;
            readPos += 4;
        }
        byte[] value = java.util.Arrays.copyOfRange( readBuffer, readPos, readPos + length );
        readPos += length;
        return value;
    }

    // ----------------------------------------------------------------- conversions

    /** Text from the server character set; charset id 2000 is UTF-16. */
    String decodeString( byte[] data, int charsetId ) {
        if( data == null ) {
            return null;
        }
        return charsetId == 2000 ? decodeUtf16( data ) : new String( data, StandardCharsets.UTF_8 );
    }

    static String decodeUtf16( byte[] data ) {
        return new String( data, StandardCharsets.UTF_16BE );
    }

    /** The 18-character text of a rowid value, or null if there is none. */
    String encodeRowId( byte[] rowId, int charsetId ) {
        return rowId == null || rowId.length == 0 ? null : new String( rowId, StandardCharsets.ISO_8859_1 );
    }

    static boolean sameRowId( byte[] a, byte[] b ) {
        return java.util.Arrays.equals( a, b );
    }

    /** RAW bytes as upper-case hex text. */
    static String toHexString( byte[] data ) {
        if( data == null ) {
            return null;
        }
        char[] hex = new char[data.length * 2];
        for( int i = 0; i < data.length; i++ ) {
            hex[2 * i] = Character.toUpperCase( Character.forDigit( ( data[i] >> 4 ) & 0xF, 16 ) );
            hex[2 * i + 1] = Character.toUpperCase( Character.forDigit( data[i] & 0xF, 16 ) );
        }
        return new String( hex );
    }

    /** The schema name of a user name: upper case unless quoted. */
    String toIdentifier( String name ) {
        if( name.length() > 1 && name.startsWith( "\"" ) && name.endsWith( "\"" ) ) {
            return name.substring( 1, name.length() - 1 );
        }
        return name.toUpperCase();
    }

    // ----------------------------------------------------------------- text search helpers

    /** Index of the keyword (lower case; '_' matches the blanks between words) as a word, or -1. */
    static int indexOfKeyword( char[] text, char[] keyword, int from, int to ) {
        to = Math.min( to, text.length );
        for( int i = Math.max( from, 0 ); i < to; i++ ) {
            if( i > 0 && Character.isJavaIdentifierPart( text[i - 1] ) ) {
                continue;
            }
            int t = i;
            int k = 0;
            while( k < keyword.length && t < to ) {
                if( keyword[k] == '_' && Character.isWhitespace( text[t] ) ) {
                    while( t < to && Character.isWhitespace( text[t] ) ) {
                        t++;
                    }
                    k++;
                } else if( Character.toLowerCase( text[t] ) == keyword[k] ) {
                    t++;
                    k++;
                } else {
                    break;
                }
            }
            if( k == keyword.length && ( t >= text.length || !Character.isJavaIdentifierPart( text[t] ) ) ) {
                return i;
            }
        }
        return -1;
    }

    static int skipWhitespace( char[] text, int pos ) {
        while( pos < text.length && Character.isWhitespace( text[pos] ) ) {
            pos++;
        }
        return pos;
    }

    /** Moves an end index back over trailing blanks. */
    static int skipWhitespaceBackward( char[] text, int pos ) {
        while( pos > 0 && Character.isWhitespace( text[pos - 1] ) ) {
            pos--;
        }
        return pos;
    }

    static int indexOfChar( char[] text, char c, int from, int to ) {
        for( int i = from; i < to && i < text.length; i++ ) {
            if( text[i] == c ) {
                return i;
            }
        }
        return -1;
    }

    static int indexOf( char[] text, char[] part, int from, int to ) {
        for( int i = from; i + part.length <= to && i + part.length <= text.length; i++ ) {
            int k = 0;
            while( k < part.length && text[i + k] == part[k] ) {
                k++;
            }
            if( k == part.length ) {
                return i;
            }
        }
        return -1;
    }

    static int indexOfIgnoreCase( String text, String part ) {
        return text.toLowerCase().indexOf( part.toLowerCase() );
    }

    // ----------------------------------------------------------------- java.sql.Connection

    public Statement createStatement() throws SQLException {
        checkOpen();
        return OraDriver.factory.createStatement( self() );
    }

    public Statement createStatement( int resultSetType, int resultSetConcurrency ) throws SQLException {
        OraStatement statement = (OraStatement)createStatement();
        statement.setTypes( resultSetType, resultSetConcurrency );
        return statement;
    }

    public Statement createStatement( int resultSetType, int resultSetConcurrency, int resultSetHoldability )
            throws SQLException {
        return createStatement( resultSetType, resultSetConcurrency );
    }

    public PreparedStatement prepareStatement( String sql ) throws SQLException {
        checkOpen();
        return OraDriver.factory.createPreparedStatement( self(), sql );
    }

    public PreparedStatement prepareStatement( String sql, int resultSetType, int resultSetConcurrency )
            throws SQLException {
        OraPreparedStatement statement = (OraPreparedStatement)prepareStatement( sql );
        statement.setTypes( resultSetType, resultSetConcurrency );
        return statement;
    }

    public PreparedStatement prepareStatement( String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability ) throws SQLException {
        return prepareStatement( sql, resultSetType, resultSetConcurrency );
    }

    public PreparedStatement prepareStatement( String sql, int autoGeneratedKeys ) throws SQLException {
        OraPreparedStatement statement = (OraPreparedStatement)prepareStatement( sql );
        statement.bindMode = autoGeneratedKeys == Statement.RETURN_GENERATED_KEYS ? 1 : 0;
        return statement;
    }

    public PreparedStatement prepareStatement( String sql, int[] columnIndexes ) throws SQLException {
        OraPreparedStatement statement = (OraPreparedStatement)prepareStatement( sql );
        statement.bindIndexes = columnIndexes;
        return statement;
    }

    public PreparedStatement prepareStatement( String sql, String[] columnNames ) throws SQLException {
        OraPreparedStatement statement = (OraPreparedStatement)prepareStatement( sql );
        statement.bindNames = columnNames;
        return statement;
    }

    public CallableStatement prepareCall( String sql ) throws SQLException {
        checkOpen();
        return OraDriver.factory.createCallableStatement( self(), sql );
    }

    public CallableStatement prepareCall( String sql, int resultSetType, int resultSetConcurrency ) throws SQLException {
        OraCallableStatement statement = (OraCallableStatement)prepareCall( sql );
        statement.setTypes( resultSetType, resultSetConcurrency );
        return statement;
    }

    public CallableStatement prepareCall( String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability ) throws SQLException {
        return prepareCall( sql, resultSetType, resultSetConcurrency );
    }

    /** The SQL with the JDBC escapes translated and the '?' markers numbered. */
    public String nativeSQL( String sql ) throws SQLException {
        OraParameters parameters = OraDriver.factory.createParameterMetaData( self(), sql );
        return parameters.sqlText;
    }

    public void setAutoCommit( boolean autoCommit ) throws SQLException {
        checkOpen();
        if( autoCommit && !this.autoCommit ) {
            commit();
        }
        this.autoCommit = autoCommit;
    }

    public boolean getAutoCommit() throws SQLException {
        checkOpen();
        return autoCommit;
    }

    public void commit() throws SQLException {
        checkOpen();
        protocol.commit();
    }

    public void rollback() throws SQLException {
        checkOpen();
        protocol.rollback();
    }

    public Savepoint setSavepoint() throws SQLException {
        return setSavepoint( null );
    }

    public Savepoint setSavepoint( String name ) throws SQLException {
        Savepoint savepoint = OraDriver.factory.createSavepoint( name );
        runSql( "SAVEPOINT " + savepoint.getSavepointName() );
        return savepoint;
    }

    public void rollback( Savepoint savepoint ) throws SQLException {
        runSql( "ROLLBACK TO SAVEPOINT " + savepoint.getSavepointName() );
    }

    /** The server releases savepoints at the end of the transaction. */
    public void releaseSavepoint( Savepoint savepoint ) throws SQLException {
        checkOpen();
    }

    private void runSql( String sql ) throws SQLException {
        Statement statement = createStatement();
        try {
            statement.execute( sql );
        } finally {
            statement.close();
        }
    }

    /** Closes the connection; errors on the way are not reported, the connection is gone. */
    public void close() {
        if( closed || protocol == null ) {
            closed = true;
            return;
        }
        try {
            if( !autoCommit ) {
                protocol.rollback();
            }
        } catch( SQLException e ) {
            // the session ends with the logoff below
        }
        try {
            protocol.logoff();
        } catch( SQLException e ) {
            // the socket is closed by logoff in any case
        }
        closed = true;
        if( logger.isLoggingEnabled() ) {
            logger.log( self(), "connection closed" );
        }
    }

    /** True if the server answers. */
    public boolean isValid( int timeout ) {
        try {
            runSql( "SELECT 1 FROM DUAL" );
            return true;
        } catch( SQLException e ) {
            return false;
        }
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        checkOpen();
        return OraDriver.factory.createDatabaseMetaData( self() );
    }

    public void setReadOnly( boolean readOnly ) throws SQLException {
        checkOpen();
        this.readOnly = readOnly;
    }

    public boolean isReadOnly() throws SQLException {
        checkOpen();
        return readOnly;
    }

    public void setCatalog( String catalog ) throws SQLException {
        checkOpen();
    }

    public String getCatalog() throws SQLException {
        checkOpen();
        return null;
    }

    /** Oracle knows READ COMMITTED and SERIALIZABLE. */
    public void setTransactionIsolation( int level ) throws SQLException {
        checkOpen();
        if( level != Connection.TRANSACTION_READ_COMMITTED && level != Connection.TRANSACTION_SERIALIZABLE ) {
            throw OraDriver.factory.createSQLException( self(), "Unsupported transaction isolation level " + level,
                    "S1009" );
        }
        runSql( "ALTER SESSION SET ISOLATION_LEVEL = "
                + ( level == Connection.TRANSACTION_SERIALIZABLE ? "SERIALIZABLE" : "READ COMMITTED" ) );
        isolation = level;
    }

    public int getTransactionIsolation() throws SQLException {
        checkOpen();
        return isolation;
    }

    public SQLWarning getWarnings() throws SQLException {
        checkOpen();
        return warnings;
    }

    public void clearWarnings() throws SQLException {
        checkOpen();
        warnings = null;
    }

    public Map getTypeMap() throws SQLException {
        checkOpen();
        return new java.util.HashMap();
    }

    public void setTypeMap( Map map ) throws SQLException {
        notSupported( "setTypeMap(Map)" );
    }

    public void setHoldability( int holdability ) throws SQLException {
        checkOpen();
        this.holdability = holdability;
    }

    public int getHoldability() throws SQLException {
        checkOpen();
        return holdability;
    }
}
