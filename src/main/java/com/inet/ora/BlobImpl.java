package com.inet.ora;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * A Blob held on the client: its bytes are kept in memory. The factory creates it for BLOB values
 * that have no server locator (bound parameters and streams, update values) and, empty, for
 * Connection.createBlob().
 */
public class BlobImpl implements Blob {

    private byte[] bytes;

    BlobImpl() {
        this( new byte[0] );
    }

    BlobImpl( byte[] bytes ) {
        this.bytes = bytes;
    }

    /**
     * The bytes of the string in the default charset, as setObject binds a string to a binary
     * column.
     */
    BlobImpl( String string ) {
        this( string.getBytes() );
    }

    /**
     * Reads the stream to its end.
     */
    BlobImpl( InputStream in ) throws IOException {
        this( readBytes( in, -1 ) );
    }

    /**
     * Reads length bytes, or fewer if the stream ends before; a negative length (unknown) reads to
     * the end.
     */
    BlobImpl( InputStream in, int length ) throws SQLException {
        try {
            bytes = readBytes( in, length );
        } catch( IOException e ) {
            throw OraDriver.factory.createSQLException( e );
        }
    }

    /**
     * Reads count bytes, or fewer if the stream ends before; a negative count reads to the end.
     */
    static byte[] readBytes( InputStream in, int count ) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream( count > 0 ? count : 256 );
        byte[] buf = new byte[8192];
        int n = 0;
        while( ( count < 0 || out.size() < count )
                && ( n = in.read( buf, 0, count < 0 ? buf.length : Math.min( buf.length, count - out.size() ) ) ) != -1 ) {
            out.write( buf, 0, n );
        }
        return out.toByteArray();
    }

    public long length() throws SQLException {
        return bytes.length;
    }

    /**
     * @param pos the first position is 1
     */
    public byte[] getBytes( long pos, int length ) throws SQLException {
        if( pos < 1 || pos > bytes.length + 1 ) {
            throw OraDriver.factory.createSQLException( "[OraDriver] Invalid position " + pos + ". The first byte is at position 1." );
        }
        if( length < 0 ) {
            throw OraDriver.factory.createSQLException( "[OraDriver] length smaller 0 is not allowed." );
        }
        int start = (int)pos - 1;
        byte[] result = new byte[Math.min( length, bytes.length - start )];
        System.arraycopy( bytes, start, result, 0, result.length );
        return result;
    }

    public InputStream getBinaryStream() throws SQLException {
        return new ByteArrayInputStream( bytes );
    }

    public InputStream getBinaryStream( long pos, long length ) throws SQLException {
        return new ByteArrayInputStream( getBytes( pos, (int)length ) );
    }

    /**
     * @return the position of the first match at or after start (the first position is 1), or -1
     */
    public long position( byte[] pattern, long start ) throws SQLException {
        for( int i = (int)Math.max( start - 1, 0 ); i <= bytes.length - pattern.length; i++ ) {
            int k = 0;
            while( k < pattern.length && bytes[i + k] == pattern[k] ) {
                k++;
            }
            if( k == pattern.length ) {
                return i + 1;
            }
        }
        return -1;
    }

    public long position( Blob pattern, long start ) throws SQLException {
        return position( pattern.getBytes( 1, (int)pattern.length() ), start );
    }

    /**
     * Writes the bytes at pos, overwriting the bytes there and extending the value if needed.
     * @param pos the first position is 1; at most length() + 1
     * @return the count of bytes written
     */
    public int setBytes( long pos, byte[] data ) throws SQLException {
        return setBytes( pos, data, 0, data.length );
    }

    public int setBytes( long pos, byte[] data, int offset, int len ) throws SQLException {
        if( pos < 1 || pos > bytes.length + 1 ) {
            throw OraDriver.factory.createSQLException( "[OraDriver] Invalid position " + pos + ". The first byte is at position 1." );
        }
        int start = (int)pos - 1;
        if( start + len > bytes.length ) {
            byte[] larger = new byte[start + len];
            System.arraycopy( bytes, 0, larger, 0, bytes.length );
            bytes = larger;
        }
        System.arraycopy( data, offset, bytes, start, len );
        return len;
    }

    /**
     * The bytes are written to this Blob at pos when the stream is flushed or closed.
     */
    public OutputStream setBinaryStream( final long pos ) throws SQLException {
        if( pos < 1 || pos > bytes.length + 1 ) {
            throw OraDriver.factory.createSQLException( "[OraDriver] Invalid position " + pos + ". The first byte is at position 1." );
        }
        return new ByteArrayOutputStream() {
            private long position = pos;

            public void flush() throws IOException {
                try {
                    position += setBytes( position, buf, 0, count );
                } catch( SQLException e ) {
                    throw new IOException( e );
                }
                reset();
            }

            public void close() throws IOException {
                flush();
            }
        };
    }

    public void truncate( long len ) throws SQLException {
        if( len < bytes.length ) {
            byte[] shorter = new byte[(int)len];
            System.arraycopy( bytes, 0, shorter, 0, shorter.length );
            bytes = shorter;
        }
    }

    /**
     * Does nothing; the bytes are released with this object.
     */
    public void free() {
    }
}
