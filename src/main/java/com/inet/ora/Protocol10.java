package com.inet.ora;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Vector;

/**
 * The wire protocol between the connection and the database server.
 *
 * <p>Framing: every message is an <code>int</code> body length followed by the body. Numbers are
 * big-endian as DataOutputStream writes them. <i>text</i> is an int byte count (-1 = null) and that
 * many UTF-8 bytes; <i>bytes</i> is an int count (-1 = null) and the raw bytes. A request body
 * starts with its code byte, a reply body with a status byte: 0 = OK, then the reply fields;
 * 1 = error, then <code>int oraCode, text message, text sqlState</code>.
 *
 * <pre>
 * code request                                      OK reply
 *  1   LOGIN    text user, text password,            int sessionId, int serverVersion (e.g. 8170),
 *               text service, text program,          text productVersion, text charset
 *               text clientHost                      (wrong user or password: ORA-01017)
 *  2   OPEN     -                                    int cursorId
 *  3   PARSE    int cursor, bytes sql                int statementType
 *  4   EXECUTE  int cursor, bytes sql (null = the    int statementType, int updateCount
 *               parsed one), long flags,             (statement type 3: the cursor holds a
 *               boolean commit, int rows,            result set; then DESCRIBE and FETCH),
 *               int binds, rows x binds values       boolean rowid [, int objectNo, int fileNo,
 *                                                    int blockNo, int rowNo], int outs, outs x
 *                                                    bytes (the OUT values of the last row)
 *  5   DESCRIBE int cursor                           int columns, per column: text name,
 *                                                    int oraType, int precision, int scale,
 *                                                    int byteLength, int charsetForm,
 *                                                    boolean nullable; a named type (109) adds
 *                                                    text owner, text typeName
 *  6   FETCH    int cursor, int count                int rows, boolean more, rows x columns
 *                                                    bytes (a zero-length value is SQL NULL)
 *  7   CLOSE    int cursor                           -
 *  8   COMMIT   -                                    -
 *  9   ROLLBACK -                                    -
 * 10   CANCEL   -                                    no reply; the server cancels the running call,
 *                                                    which fails with ORA-01013 (sent by
 *                                                    Statement.cancel and at a query timeout)
 * 11   LOGOFF   -                                    -; then the server closes the socket
 * 20   LOB_LENGTH bytes locator                      long length (bytes, or characters of a CLOB)
 * 21   LOB_READ bytes locator, long offset (from 1), bytes data (CLOB: UTF-8 text); an offset
 *               int amount                           past the end: ORA-01403
 * 22   LOB_WRITE bytes locator, long offset,         -; overwrites from offset; a row's LOB only
 *               bytes data (CLOB: UTF-8 text)        with the row locked (else ORA-22920)
 * 23   LOB_CREATE byte kind ('B' BLOB, 'C' CLOB)      bytes locator of a new temporary LOB
 * 24   LOB_FREE bytes locator                        -; the temporary LOB is gone (ORA-22922)
 * </pre>
 *
 * Statement types are Oracle's command codes: 1 CREATE, 2 INSERT, 3 SELECT, 6 UPDATE, 7 DELETE,
 * 12 DROP, 15 ALTER, 44 COMMIT, 45 ROLLBACK, 47 PL/SQL block, 85 TRUNCATE, 189 MERGE, 0 any other.
 * SQL travels as UTF-8 bytes, with bind markers written :1, :2 or :name. A bind value is a tag
 * byte and its payload: 0 NULL; 1 NUMBER, decimal text; 2 text; 3 RAW, bytes; 4 DATE, bytes (7);
 * 5 TIMESTAMP, bytes (11); 6 OUT parameter, int type; 7 IN OUT parameter, int type and the IN
 * value (tag and payload). The type of an OUT parameter is the driver's setter type code (1
 * number, 5 text, 8 date and time, 11 raw, 13 BLOB, 14 CLOB, 1234 REF CURSOR; the IN type of an
 * IN OUT one). The reply gives one OUT value per OUT and IN OUT bind, in bind order, in the format
 * of a column value of that type (empty for NULL); a REF CURSOR is one byte n and the n bytes of
 * a cursor id, big-endian, which DESCRIBE, FETCH and CLOSE then take. 8 LOB, bytes (the locator).
 * EXECUTE flag RETURN_ROWID (0x100000) asks for the ROWID of the (last) row that an INSERT,
 * UPDATE or MERGE touched; the reply then carries its four parts, as Base64Block encodes them
 * into the 18 characters of the ROWID text. A ROWID column (type 11) holds those 18 characters.
 * Column values travel in the server's internal formats: NUMBER in base 100, DATE in 7 bytes,
 * TIMESTAMP in 11, text in the server character set, RAW as is; BLOB (113), CLOB (112) and
 * BFILE (114) values are locators, opaque bytes that LOB requests and LOB binds hand back.
 */
public class Protocol10 {

    static final byte LOGIN = 1, OPEN = 2, PARSE = 3, EXECUTE = 4, DESCRIBE = 5, FETCH = 6, CLOSE = 7,
            COMMIT = 8, ROLLBACK = 9, CANCEL = 10, LOGOFF = 11;

    /** EXECUTE flag: reply with the ROWID of the row that the DML statement touched. */
    static final long RETURN_ROWID = 0x100000L;

    static final byte NULL_VALUE = 0, NUMBER_VALUE = 1, TEXT_VALUE = 2, RAW_VALUE = 3, DATE_VALUE = 4,
            TIMESTAMP_VALUE = 5, OUT_VALUE = 6, IN_OUT_VALUE = 7, LOB_VALUE = 8;

    static final byte LOB_LENGTH = 20, LOB_READ = 21, LOB_WRITE = 22, LOB_CREATE = 23, LOB_FREE = 24;

    /** A bind of an OUT (in false) or IN OUT parameter, with its setter type code. */
    static final class OutBind {
        final int type;
        final boolean in;
        final Object value;

        OutBind( int type, boolean in, Object value ) {
            this.type = type;
            this.in = in;
            this.value = value;
        }
    }

    private final OraConnection2 connection;
    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;

    /** The body of the request being written. */
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();
    private final DataOutputStream request = new DataOutputStream( body );

    /** The body of the last reply. */
    private DataInputStream reply;

    Protocol10( OraConnection2 connection, Socket socket ) throws IOException {
        this.connection = connection;
        this.socket = socket;
        in = new DataInputStream( new BufferedInputStream( socket.getInputStream() ) );
        out = new DataOutputStream( new BufferedOutputStream( socket.getOutputStream() ) );
    }

    /**
     * Logs on and returns the reply: session id, server version, product version and charset.
     */
    synchronized Object[] login( String user, String password, String service, String program, String host )
            throws SQLException {
        begin( LOGIN );
        text( user );
        text( password );
        text( service );
        text( program );
        text( host );
        call();
        return new Object[] { Integer.valueOf( readInt() ), Integer.valueOf( readInt() ), readText(), readText() };
    }

    synchronized int openCursor() throws SQLException {
        begin( OPEN );
        call();
        return readInt();
    }

    synchronized int parse( int cursorId, byte[] sql ) throws SQLException {
        begin( PARSE );
        writeInt( cursorId );
        bytes( sql );
        call();
        return readInt();
    }

    /**
     * Executes the cursor's statement, or the given SQL, with the rows of bind values (each an
     * Object[] of values that bindValue accepts). Returns the statement type and the update
     * count, followed by the four parts of the ROWID if the server sent one. The OUT values go to
     * out[0] as an Object[] of byte[], if there are any.
     */
    synchronized int[] execute( int cursorId, byte[] sql, long flags, boolean commit, Vector rows, Object[] out )
            throws SQLException {
        begin( EXECUTE );
        try {
            request.writeInt( cursorId );
            bytes( sql );
            request.writeLong( flags );
            request.writeBoolean( commit );
            int binds = rows == null || rows.isEmpty() ? 0 : ( (Object[])rows.elementAt( 0 ) ).length;
            request.writeInt( rows == null ? 0 : rows.size() );
            request.writeInt( binds );
            for( int r = 0; rows != null && r < rows.size(); r++ ) {
                Object[] values = (Object[])rows.elementAt( r );
                for( int i = 0; i < binds; i++ ) {
                    bindValue( values[i] );
                }
            }
        } catch( IOException e ) {
            throw OraDriver.factory.createSQLException( connection(), e );
        }
        call();
        int type = readInt();
        int count = readInt();
        int[] result = readBoolean() ? new int[] { type, count, readInt(), readInt(), readInt(), readInt() }
                : new int[] { type, count };
        Object[] values = new Object[readInt()];
        for( int i = 0; i < values.length; i++ ) {
            values[i] = readBytes();
        }
        if( out != null && values.length > 0 ) {
            out[0] = values;
        }
        return result;
    }

    synchronized OraColumnDescription describe( int cursorId, boolean caseSensitive ) throws SQLException {
        begin( DESCRIBE );
        writeInt( cursorId );
        call();
        int count = readInt();
        OraColumnDescription desc = new OraColumnDescription( caseSensitive, count );
        for( int i = 0; i < count; i++ ) {
            desc.setName( i, readText() );
            desc.setColumnType( i, readInt() );
            desc.setPrecision( i, readInt() );
            desc.setScale( i, readInt() );
            int length = readInt();
            desc.setFetchSize( i, length );
            desc.setDisplaySize( i, length );
            desc.setOffset( i, readInt() );
            desc.setNullable( i, readBoolean() ? 1 : 0 );
            if( desc.getColumnType( i ) == 109 ) {
                desc.setTypeQualifier( i, readBytes() );
                desc.setTypeName( i, readBytes() );
            }
        }
        return desc;
    }

    /**
     * Fetches up to count rows of the cursor into out[0], a Vector of Object[] rows whose values
     * are byte[] (zero length for SQL NULL). Returns false when the cursor has no more rows.
     */
    synchronized boolean fetchRows( int cursorId, OraColumnDescription columns, long flags, int count, Vector[] out,
            int maxFieldSize, int queryTimeout ) throws SQLException {
        begin( FETCH );
        writeInt( cursorId );
        writeInt( count );
        call();
        int rows = readInt();
        boolean more = readBoolean();
        int columnCount = columns.getColumnCount();
        Vector result = new Vector( rows );
        for( int r = 0; r < rows; r++ ) {
            Object[] row = new Object[columnCount];
            for( int c = 0; c < columnCount; c++ ) {
                byte[] value = readBytes();
                if( maxFieldSize > 0 && value.length > maxFieldSize && isCharOrBinary( columns.getColumnType( c ) ) ) {
                    byte[] cut = new byte[maxFieldSize];
                    System.arraycopy( value, 0, cut, 0, maxFieldSize );
                    value = cut;
                }
                row[c] = value;
            }
            result.addElement( row );
        }
        out[0] = result;
        return more;
    }

    /**
     * Whether a column of the given Oracle type is character or binary data that the max field
     * size applies to: VARCHAR2 (1), LONG (8), RAW (23), LONG RAW (24) and CHAR (96).
     */
    private static boolean isCharOrBinary( int oraType ) {
        return oraType == 1 || oraType == 8 || oraType == 23 || oraType == 24 || oraType == 96;
    }

    synchronized void closeCursor( int cursorId ) throws SQLException {
        begin( CLOSE );
        writeInt( cursorId );
        call();
    }

    synchronized void commit() throws SQLException {
        begin( COMMIT );
        call();
    }

    synchronized void rollback() throws SQLException {
        begin( ROLLBACK );
        call();
    }

    /**
     * Asks the server to cancel the running call. Not synchronized: the thread that made the call
     * holds the lock while it waits for the reply.
     */
    void cancel() throws SQLException {
        try {
            synchronized( out ) {
                out.writeInt( 1 );
                out.writeByte( CANCEL );
                out.flush();
            }
        } catch( IOException e ) {
            throw OraDriver.factory.createSQLException( connection(), e );
        }
    }

    synchronized void logoff() throws SQLException {
        try {
            begin( LOGOFF );
            call();
        } finally {
            try {
                socket.close();
            } catch( IOException e ) {
                // already closed
            }
        }
    }

    synchronized long lobLength( byte[] locator ) throws SQLException {
        begin( LOB_LENGTH );
        bytes( locator );
        call();
        try {
            return reply.readLong();
        } catch( IOException e ) {
            throw OraDriver.factory.createSQLException( connection(), e );
        }
    }

    synchronized byte[] lobRead( byte[] locator, long offset, int amount ) throws SQLException {
        begin( LOB_READ );
        bytes( locator );
        writeLong( offset );
        writeInt( amount );
        call();
        return readBytes();
    }

    synchronized void lobWrite( byte[] locator, long offset, byte[] data ) throws SQLException {
        begin( LOB_WRITE );
        bytes( locator );
        writeLong( offset );
        bytes( data );
        call();
    }

    synchronized byte[] lobCreate( boolean binary ) throws SQLException {
        begin( LOB_CREATE );
        body.write( binary ? 'B' : 'C' );
        call();
        return readBytes();
    }

    synchronized void lobFree( byte[] locator ) throws SQLException {
        begin( LOB_FREE );
        bytes( locator );
        call();
    }

    // ---------------------------------------------------------------- encoding

    private void bindValue( Object value ) throws IOException, SQLException {
        if( value instanceof OutBind ) {
            OutBind bind = (OutBind)value;
            request.writeByte( bind.in ? IN_OUT_VALUE : OUT_VALUE );
            request.writeInt( bind.type );
            if( bind.in ) {
                bindValue( bind.value );
            }
        } else if( value == null ) {
            request.writeByte( NULL_VALUE );
        } else if( value instanceof LobHandle || value instanceof Ora2Bfile ) {
            request.writeByte( LOB_VALUE );
            bytes( value instanceof LobHandle ? ( (LobHandle)value ).locator : ( (Ora2Bfile)value ).getLocator() );
        } else if( value instanceof Number ) {
            request.writeByte( NUMBER_VALUE );
            text( value instanceof java.math.BigDecimal ? ( (java.math.BigDecimal)value ).toPlainString() : value.toString() );
        } else if( value instanceof byte[] ) {
            request.writeByte( RAW_VALUE );
            bytes( (byte[])value );
        } else if( value instanceof java.util.Date ) {
            java.util.Date date = (java.util.Date)value;
            boolean timestamp = date instanceof java.sql.Timestamp;
            request.writeByte( timestamp ? TIMESTAMP_VALUE : DATE_VALUE );
            bytes( encodeDate( date, timestamp ) );
        } else {
            request.writeByte( TEXT_VALUE );
            text( value.toString() );
        }
    }

    /**
     * A DATE in 7 bytes: century+100, year+100, month, day, hour+1, minute+1, second+1; a
     * TIMESTAMP adds the nanoseconds in 4 bytes. The fields are local wall-clock time.
     */
    static byte[] encodeDate( java.util.Date date, boolean timestamp ) {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTime( date );
        int year = cal.get( java.util.Calendar.YEAR );
        byte[] b = new byte[timestamp ? 11 : 7];
        b[0] = (byte)( year / 100 + 100 );
        b[1] = (byte)( year % 100 + 100 );
        b[2] = (byte)( cal.get( java.util.Calendar.MONTH ) + 1 );
        b[3] = (byte)cal.get( java.util.Calendar.DAY_OF_MONTH );
        b[4] = (byte)( cal.get( java.util.Calendar.HOUR_OF_DAY ) + 1 );
        b[5] = (byte)( cal.get( java.util.Calendar.MINUTE ) + 1 );
        b[6] = (byte)( cal.get( java.util.Calendar.SECOND ) + 1 );
        if( timestamp ) {
            int nanos = ( (java.sql.Timestamp)date ).getNanos();
            b[7] = (byte)( nanos >>> 24 );
            b[8] = (byte)( nanos >>> 16 );
            b[9] = (byte)( nanos >>> 8 );
            b[10] = (byte)nanos;
        }
        return b;
    }

    private void begin( byte code ) {
        body.reset();
        body.write( code );
    }

    private void writeInt( int value ) throws SQLException {
        try {
            request.writeInt( value );
        } catch( IOException e ) {
            throw OraDriver.factory.createSQLException( connection(), e );
        }
    }

    private void writeLong( long value ) throws SQLException {
        try {
            request.writeLong( value );
        } catch( IOException e ) {
            throw OraDriver.factory.createSQLException( connection(), e );
        }
    }

    private void text( String value ) throws SQLException {
        bytes( value == null ? null : value.getBytes( StandardCharsets.UTF_8 ) );
    }

    private void bytes( byte[] value ) throws SQLException {
        try {
            if( value == null ) {
                request.writeInt( -1 );
            } else {
                request.writeInt( value.length );
                request.write( value );
            }
        } catch( IOException e ) {
            throw OraDriver.factory.createSQLException( connection(), e );
        }
    }

    /**
     * Sends the request and reads the reply; an error reply becomes an SQLException with the
     * server's error code.
     */
    private void call() throws SQLException {
        try {
            synchronized( out ) {
                out.writeInt( body.size() );
                body.writeTo( out );
                out.flush();
            }
            byte[] data = new byte[in.readInt()];
            in.readFully( data );
            reply = new DataInputStream( new java.io.ByteArrayInputStream( data ) );
            if( reply.readByte() != 0 ) {
                int code = reply.readInt();
                String message = readText();
                String state = readText();
                throw OraDriver.factory.createSQLException( connection(), message, state, code );
            }
        } catch( InterruptedIOException e ) {
            throw OraDriver.factory.createSQLException( connection(), e );
        } catch( IOException e ) {
            connection.closed = true;
            throw OraDriver.factory.createSQLException( connection(), e );
        }
    }

    private OraConnection connection() {
        return connection instanceof OraConnection ? (OraConnection)connection : null;
    }

    private int readInt() throws SQLException {
        try {
            return reply.readInt();
        } catch( IOException e ) {
            throw OraDriver.factory.createSQLException( connection(), e );
        }
    }

    private boolean readBoolean() throws SQLException {
        try {
            return reply.readBoolean();
        } catch( IOException e ) {
            throw OraDriver.factory.createSQLException( connection(), e );
        }
    }

    private byte[] readBytes() throws SQLException {
        try {
            int n = reply.readInt();
            if( n < 0 ) {
                return null;
            }
            byte[] b = new byte[n];
            reply.readFully( b );
            return b;
        } catch( IOException e ) {
            throw OraDriver.factory.createSQLException( connection(), e );
        }
    }

    private String readText() throws SQLException {
        byte[] b = readBytes();
        return b == null ? null : new String( b, StandardCharsets.UTF_8 );
    }
}
