package com.inet.ora;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * A Clob held on the client: its text is kept in memory. The factory creates it for CLOB values
 * that have no server locator (bound parameters, update values) and, empty, for
 * Connection.createClob(). Bytes and byte streams are read as ISO8859_1, one char per byte, like
 * the ASCII streams of the statements.
 */
public class ClobImpl implements Clob {

    private String text;

    ClobImpl() {
        this( "" );
    }

    ClobImpl( String string ) {
        text = string;
    }

    ClobImpl( byte[] bytes ) {
        text = new String( bytes, StandardCharsets.ISO_8859_1 );
    }

    ClobImpl( char[] characters ) {
        text = new String( characters );
    }

    /**
     * Reads the stream to its end.
     */
    ClobImpl( InputStream in ) throws IOException {
        this( in, -1 );
    }

    /**
     * Reads byteCount bytes, or fewer if the stream ends before; a negative count reads to the end.
     */
    ClobImpl( InputStream in, int byteCount ) throws IOException {
        this( BlobImpl.readBytes( in, byteCount ) );
    }

    /**
     * Reads charCount chars, or fewer if the reader ends before; a negative count reads to the end.
     */
    ClobImpl( Reader reader, int charCount ) throws SQLException {
        try {
            StringBuilder buf = new StringBuilder( charCount > 0 ? charCount : 256 );
            char[] chars = new char[8192];
            int n = 0;
            while( ( charCount < 0 || buf.length() < charCount )
                    && ( n = reader.read( chars, 0, charCount < 0 ? chars.length : Math.min( chars.length, charCount - buf.length() ) ) ) != -1 ) {
                buf.append( chars, 0, n );
            }
            text = buf.toString();
        } catch( IOException e ) {
            throw OraDriver.factory.createSQLException( e );
        }
    }

    public long length() throws SQLException {
        return text.length();
    }

    /**
     * @param pos the first position is 1
     */
    public String getSubString( long pos, int length ) throws SQLException {
        if( pos < 1 || pos > text.length() + 1 ) {
            throw OraDriver.factory.createSQLException( "[OraDriver] Invalid position " + pos + ". The first character is at position 1." );
        }
        if( length < 0 ) {
            throw OraDriver.factory.createSQLException( "[OraDriver] length smaller 0 is not allowed." );
        }
        int start = (int)pos - 1;
        return text.substring( start, Math.min( text.length(), start + length ) );
    }

    public Reader getCharacterStream() throws SQLException {
        return new StringReader( text );
    }

    public Reader getCharacterStream( long pos, long length ) throws SQLException {
        return new StringReader( getSubString( pos, (int)length ) );
    }

    public InputStream getAsciiStream() throws SQLException {
        return new ByteArrayInputStream( text.getBytes( StandardCharsets.ISO_8859_1 ) );
    }

    /**
     * @return the position of the first match at or after start (the first position is 1), or -1
     */
    public long position( String searchstr, long start ) throws SQLException {
        int index = text.indexOf( searchstr, (int)Math.max( start - 1, 0 ) );
        return index < 0 ? -1 : index + 1;
    }

    public long position( Clob searchstr, long start ) throws SQLException {
        return position( searchstr.getSubString( 1, (int)searchstr.length() ), start );
    }

    /**
     * Writes str at pos, overwriting the chars there and extending the text if needed.
     * @param pos the first position is 1; at most length() + 1
     * @return the count of chars written
     */
    public int setString( long pos, String str ) throws SQLException {
        if( pos < 1 || pos > text.length() + 1 ) {
            throw OraDriver.factory.createSQLException( "[OraDriver] Invalid position " + pos + ". The first character is at position 1." );
        }
        int start = (int)pos - 1;
        int end = start + str.length();
        text = text.substring( 0, start ) + str + ( end < text.length() ? text.substring( end ) : "" );
        return str.length();
    }

    public int setString( long pos, String str, int offset, int len ) throws SQLException {
        return setString( pos, str.substring( offset, offset + len ) );
    }

    /**
     * The bytes written become one char each.
     */
    public OutputStream setAsciiStream( long pos ) throws SQLException {
        return new Ora3LobOutputStream( this, pos );
    }

    public Writer setCharacterStream( long pos ) throws SQLException {
        return new Ora3LobOutputWriter( this, pos );
    }

    public void truncate( long len ) throws SQLException {
        if( len < text.length() ) {
            text = text.substring( 0, (int)len );
        }
    }

    /**
     * Does nothing; the text is released with this object.
     */
    public void free() {
    }
}
