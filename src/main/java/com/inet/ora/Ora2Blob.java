/*
 * Reads and changes a BLOB whose content stays on the server, through the connection and locator
 * that LobHandle holds. getBytes and setBytes split the work into DBMS_LOB calls of at most 32000
 * bytes each. The stream methods hand this object to LobInputStream and Ora3LobOutputStream. When
 * the table, column and rowid are known, a write first locks the row inside its own transaction.
 * position(Blob) reads the whole pattern and then searches with the byte version.
 */
package com.inet.ora;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;

/**
 * The server BLOB of the driver (a LOB locator). The content stays on the server. Each call runs
 * a DBMS_LOB function with this object bound as the LOB argument.
 */
public class Ora2Blob extends LobHandle implements Blob
{

    public InputStream getBinaryStream() throws java.sql.SQLException
    {
        return new LobInputStream( this );
    }

    public byte[] getBytes( long pos, int length ) throws java.sql.SQLException
    {
        // The array has the requested size; if the LOB ends early it is cut down at the return.
        byte[] contents = new byte[ length ];

        // This is the ceiling of length / 32000, so 70000 bytes take 3 calls of 32000, 32000 and
        // 6000.
        int cycles  = ( length / 32000 ) + ( ( length % 32000 == 0 ) ? 0 : 1 );
        int readoff = 0;

        CallableStatement cbl = connection.prepareCall( "{? = call DBMS_LOB.SUBSTR( ?, ?, ? )}" );
        try
        {
        cbl.registerOutParameter( 1, Types.LONGVARBINARY );
        cbl.setBlob( 2, this );
        for ( int i = 0; i < cycles; i++ )
        {
            cbl.setLong( 3, ( length - readoff >= 32000 ? 32000 : length - readoff ) );
            // The offset moves on by the bytes actually received, not by the amount asked for.
            cbl.setLong( 4, pos + readoff );
            cbl.execute();
            byte[] a = cbl.getBytes( 1 );
            if ( a == null ) // DBMS_LOB.SUBSTR gives NULL past the end
                break;
            System.arraycopy( a, 0, contents, readoff, a.length );
            readoff += a.length;
        }
        }
        finally
        {
            cbl.close();
        }

        // For example, asking for 100 bytes from position 1 of a 60-byte BLOB returns 60 bytes.
        return readoff < length ? java.util.Arrays.copyOf( contents, readoff ) : contents;
    }

    public long length() throws java.sql.SQLException
    {
        CallableStatement cbl = connection.prepareCall( "{? = call DBMS_LOB.GETLENGTH( ? )}" );
        try
        {
        cbl.registerOutParameter( 1, Types.DECIMAL );
        cbl.setBlob( 2, this );
        cbl.execute();
        return cbl.getLong( 1 );
        }
        finally
        {
            cbl.close();
        }
    }

    public long position( Blob pattern, long start ) throws java.sql.SQLException
    {
        return position( pattern.getBytes( 1, (int)pattern.length() ), start );
    }

    public long position( byte pattern[], long start ) throws java.sql.SQLException
    {
        // The size check runs before a statement is prepared, so a pattern that is too long costs
        // no server call.
        if ( pattern.length > 16383 )
            throw new java.sql.SQLException( "[OraDriver] the maximum size for a search pattern is 16383 bytes" );

        CallableStatement cbl = connection.prepareCall( "{? = call DBMS_LOB.INSTR( ?, ?, ?, ? )}" );
        long position;
        try
        {
        cbl.registerOutParameter( 1, Types.DECIMAL );
        cbl.setBlob( 2, this );
        cbl.setBytes( 3, pattern );
        cbl.setLong( 4, start );
        cbl.setInt( 5, 1 ); // first occurence
        cbl.execute();
        position = cbl.getLong( 1 );
        }
        finally
        {
            cbl.close();
        }

        // INSTR returns 0 when nothing matches; this is turned into -1, the same as
        // BlobImpl.position.
        return ( position != 0 ? position : -1 );
    }

    /**
     * owner, column and id (the rowid bytes) are used only by setBytes, which locks the row only
     * when all three are non-null.
     */
    Ora2Blob( OraConnection con, byte[] locator, String owner, String column, byte[] id ) throws java.sql.SQLException
    {
        connection = con;

        this.locator = locator;
        this.tableName  = owner;
        this.columnName = column;
        this.data       = id;
    }

    public InputStream getBinaryStream( long pos, long length ) throws java.sql.SQLException
    {
        return new LobInputStream( this, pos, length );
    }

    /**
     * Writes bytes to the BLOB with DBMS_LOB.WRITE, in the same way as Ora2Clob.setString. A BLOB
     * that came from a table row has its row locked with SELECT ... FOR UPDATE first.
     * @param pos starting position. First position is 1.
     */
    public int setBytes( long pos, byte[] bytes ) throws java.sql.SQLException
    {
        return setBytes( pos, bytes, 0, bytes.length );
    }

    public int setBytes( long pos, byte[] bytes, int offset, int len ) throws java.sql.SQLException
    {
        int written = 0;
        Statement stmt1 = null;
        ResultSet rs1 = null;
        boolean autoCommit = false;

        try
        {
            if ( columnName != null && tableName != null && data != null )
            {
                // With auto-commit on, each statement would commit and end the FOR UPDATE lock. It
                // is turned off so the lock lasts through every WRITE, and the finally block
                // restores it.
                if ( autoCommit = connection.getAutoCommit() )
                {
                    connection.setAutoCommit( false );
                }
                stmt1 = connection.createStatement();
                // The deprecated String(byte[], int, int, int) constructor with a high byte of 0
                // maps each rowid byte to one char.
                rs1 = stmt1.executeQuery( "select " + columnName + " from " + tableName +
                              " where rowid='" + new String( data, 0, 0, data.length ) + "' for update" );
                rs1.next();
            }
            CallableStatement cbl = connection.prepareCall( "{call DBMS_LOB.WRITE(?,?,?,?)}" );
            try
            {
            // Parameter 1 is IN OUT: WRITE takes the locator and hands it back.
            cbl.registerOutParameter( 1, Types.BLOB );
            while ( written != len )
            {
                // Each WRITE sends at most 32000 bytes.
                int count = ( len - written >= 32000 ? 32000 : len - written );
                byte[] chunk = new byte[ count ];
                // For example, offset 10 and len 70000 copy source bytes 10, 32010 and 64010 to
                // positions pos, pos + 32000 and pos + 64000.
                System.arraycopy( bytes, offset + written, chunk, 0, count );
                cbl.setBlob( 1, this );
                cbl.setInt( 2, count );
                cbl.setLong( 3, pos + written );
                cbl.setBytes( 4, chunk );
                cbl.execute();
                written += count;
            }
            }
            finally
            {
                cbl.close();
            }
        }
        finally
        {
            if ( rs1 != null )
            {
                rs1.close();
            }
            if ( stmt1 != null )
            {
                stmt1.close();
            }
            if ( autoCommit )
            {
                // written reaches len only if every WRITE ran, so a partial write is rolled back
                // rather than committed.
                if ( written == len )
                    connection.commit();
                else
                    connection.rollback();
                connection.setAutoCommit( true );
            }
        }
        return written;
    }

    /**
     * Open the BLOB to write.
     * @param pos starting position. First position is 1.
     */
    public OutputStream setBinaryStream( long pos ) throws java.sql.SQLException
    {
        return new Ora3LobOutputStream( this, pos );
    }

    public void truncate( long len ) throws java.sql.SQLException
    {
        // TRIM keeps the first len bytes of the BLOB.
        CallableStatement cbl = connection.prepareCall( "{call DBMS_LOB.TRIM( ?, ? )}" );
        cbl.setBlob( 1, this );
        cbl.setLong( 2, len );
        cbl.execute();
        cbl.close();
    }

    /**
     * Frees the LOB: a temporary LOB is gone on the server, and this Blob can no longer be used.
     */
    public void free() throws java.sql.SQLException
    {
        release();
    }

}
