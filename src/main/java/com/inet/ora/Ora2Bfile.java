/*
 * Exposes a server-side BFILE as a read-only java.sql.Blob by running DBMS_LOB calls over the held
 * connection, binding this object itself as the LOB argument. Each reading method asks FILEISOPEN,
 * opens the file if needed, runs READ, SUBSTR, GETLENGTH or INSTR, then closes the file again.
 * FILEOPEN and FILECLOSE return a new locator that replaces the stored one, so later binds of this
 * object carry it. Content is gathered into byte arrays, and streams are ByteArrayInputStreams
 * over them.
 */
package com.inet.ora;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;

/**
 * A BFILE: a read-only Blob over a server file locator, read with DBMS_LOB.
 */
public class Ora2Bfile implements Blob
{
    /**
     * Used to prepare every DBMS_LOB call; set once by the constructor.
     */
    Connection connection = null;   // connection
    /**
     * Current locator bytes; openFile and closeFile overwrite it with the value the server hands
     * back, and getLocator returns it.
     */
    byte[]     locator    = null;   // locator

    public InputStream getBinaryStream() throws java.sql.SQLException
    {
        // The whole file goes into one array, so its length is cast to int; length() itself opens
        // and closes the file before the open below.
        int length = (int)length();
        int read = 0;
        int need = length;

        byte[] lobdata     = new byte[ length ];
        int    chunksize   = 30000;

        if ( !isFileOpen() )
            openFile();

        CallableStatement cbl = connection.prepareCall( "{call DBMS_LOB.READ( ?, ?, ?, ? )}" );
        try
        {
        cbl.setBlob( 1, this );
        cbl.setInt( 2, chunksize );
        cbl.registerOutParameter( 2, Types.DECIMAL );
        cbl.registerOutParameter( 4, Types.LONGVARBINARY );

        // Parameter 2 is IN OUT: it carries the requested amount and comes back with the count
        // actually read, which advances read and so the next 1-based offset read + 1.
        while ( read != length )
        {
            cbl.setInt( 3, read + 1 );
            cbl.execute();
            int isread = (int)cbl.getLong( 2 );
            System.arraycopy( cbl.getBytes( 4 ), 0, lobdata, read, isread );
            need -= isread;
            read += isread;
        }
        }
        finally
        {
            // The nested finally blocks close the statement and then the file even when a READ or
            // the statement close throws.
            try
            {
                cbl.close();
            }
            finally
            {
                closeFile();
            }
        }
        return new ByteArrayInputStream( lobdata );
    }

    public byte[] getBytes( long pos, int length ) throws java.sql.SQLException
    {
        byte[] contents = new byte[ length ];

        // Number of SUBSTR calls of at most 32000 bytes, rounded up: for length 70000 it is 2 + 1
        // = 3, reading 32000, 32000 and 6000 bytes at pos, pos + 32000 and pos + 64000.
        int cycles  = ( length / 32000 ) + ( ( length % 32000 == 0 ) ? 0 : 1 );
        int readoff = 0;

        if ( !isFileOpen() )
            openFile();

        CallableStatement cbl = connection.prepareCall( "{? = call DBMS_LOB.SUBSTR( ?, ?, ? )}" );
        cbl.registerOutParameter( 1, Types.LONGVARBINARY );
        cbl.setBlob( 2, this );
        for ( int i = 0; i < cycles; i++ )
        {
            cbl.setLong( 3, ( length - readoff >= 32000 ? 32000 : length - readoff ) );
            cbl.setLong( 4, pos + readoff );
            cbl.execute();
            byte[] a = cbl.getBytes( 1 );
            if ( a == null ) // DBMS_LOB.SUBSTR gives NULL past the end
                break;
            System.arraycopy( a, 0, contents, readoff, a.length );
            // readoff grows by what actually came back, so a short piece moves the next request's
            // offset instead of leaving a gap in contents.
            readoff += a.length;
        }
        cbl.close();
        closeFile();

        // If the end of the file came first, the result is trimmed to the bytes read; otherwise
        // the full array is returned.
        return readoff < length ? java.util.Arrays.copyOf( contents, readoff ) : contents;
    }

    public long length() throws java.sql.SQLException
    {
        if ( !isFileOpen() )
            openFile();

        CallableStatement cbl = connection.prepareCall( "{? = call DBMS_LOB.GETLENGTH( ? )}" );
        cbl.registerOutParameter( 1, Types.DECIMAL );
        cbl.setBlob( 2, this );
        cbl.execute();
        long length = cbl.getLong( 1 );
        cbl.close();
        closeFile();

        return length;
    }

    public long position( Blob pattern, long start ) throws java.sql.SQLException
    {
        // The whole pattern Blob is read into memory and searched as bytes, so the 16383-byte
        // limit of the byte overload applies to it too.
        return position( pattern.getBytes( 1, (int)pattern.length() ), start );
    }

    public long position( byte pattern[], long start ) throws java.sql.SQLException
    {
        if ( pattern.length > 16383 )
            throw OraDriver.factory.createSQLException( "Maximum size for a search pattern is 16383 bytes" );

        if ( !isFileOpen() )
            openFile();

        CallableStatement cbl = connection.prepareCall( "{? = call DBMS_LOB.INSTR( ?, ?, ?, ? )}" );
        cbl.registerOutParameter( 1, Types.DECIMAL );
        cbl.setBlob( 2, this );
        cbl.setBytes( 3, pattern );
        cbl.setLong( 4, start );
        cbl.setInt( 5, 1 ); // first occurence
        cbl.execute();
        long position = cbl.getLong( 1 );
        cbl.close();
        closeFile();

        // INSTR gives 0 when the pattern is not found, which becomes -1; a match keeps its 1-based
        // position.
        return ( position != 0 ? position : -1 );
    }

    Ora2Bfile( Connection con, byte[] locator ) throws java.sql.SQLException
    {
        this.connection = con;
        this.locator    = locator;
    }

    /**
     * Parameter 1 is IN OUT. The returned locator replaces the stored one, and later calls bind
     * this object, so they use the new value. closeFile works the same way. The bound Blob makes
     * the parameter a BLOB, whose getBytes would read the content, so the locator is taken from
     * the returned Blob.
     */
    void openFile() throws java.sql.SQLException
    {
        CallableStatement cbl = connection.prepareCall( "{call DBMS_LOB.FILEOPEN( ?, 0 )}" );
        cbl.registerOutParameter( 1, Types.BINARY );
        cbl.setBlob( 1, this );
        cbl.execute();
        locator = ( (LobHandle)cbl.getBlob( 1 ) ).locator;
        cbl.close();
    }

    void closeFile() throws java.sql.SQLException
    {
        CallableStatement cbl = connection.prepareCall( "{call DBMS_LOB.FILECLOSE( ? )}" );
        cbl.registerOutParameter( 1, Types.BINARY );
        cbl.setBlob( 1, this );
        cbl.execute();
        locator = ( (LobHandle)cbl.getBlob( 1 ) ).locator;
        cbl.close();
    }

    boolean isFileOpen() throws java.sql.SQLException
    {
        CallableStatement cbl = connection.prepareCall( "{? = call DBMS_LOB.FILEISOPEN( ? )}" );
        cbl.registerOutParameter( 1, Types.INTEGER );
        cbl.setBlob( 2, this );
        cbl.execute();
        int isopen = cbl.getInt( 1 );
        cbl.close();

        // Any nonzero FILEISOPEN result counts as open.
        return ( isopen != 0 ? true : false );
    }

    byte[] getLocator()
    {
        return locator;
    }

    /**
     * Matches the 30000-byte amount getBinaryStream requests per READ.
     */
    int getChunkSize() throws java.sql.SQLException
    {
        // fixed chunk size used for reading external LOBs
        return 30000;
    }

    public InputStream getBinaryStream( long pos, long length ) throws java.sql.SQLException
    {
        // The range is read fully into memory through getBytes, so length is cast to int and a
        // range past the end gives a shorter stream.
        return new ByteArrayInputStream( getBytes( pos, (int)length ) );
    }

    /**
     * A BFILE is read-only; the writing methods are not supported.
     */
    public int setBytes( long pos, byte[] bytes ) throws java.sql.SQLException
    {
        throw new SQLFeatureNotSupportedException( "BFILE is read-only" );
    }

    public int setBytes( long pos, byte[] bytes, int offset, int len ) throws java.sql.SQLException
    {
        throw new SQLFeatureNotSupportedException( "BFILE is read-only" );
    }

    public java.io.OutputStream setBinaryStream( long pos ) throws java.sql.SQLException
    {
        throw new SQLFeatureNotSupportedException( "BFILE is read-only" );
    }

    public void truncate( long len ) throws java.sql.SQLException
    {
        throw new SQLFeatureNotSupportedException( "BFILE is read-only" );
    }

    /**
     * Does nothing; the file is closed after every read.
     */
    public void free()
    {
    }

}
