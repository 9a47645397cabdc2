package com.inet.ora;

import java.io.InputStream;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Types;

/**
 * The content stays on the server. Each call runs a DBMS_LOB function with this object bound as
 * the LOB argument.
 */
public class ServerBlob extends BlobBase implements Blob
{

    public InputStream getBinaryStream() throws java.sql.SQLException
    {
        return new LobInputStream( this );
    }

    public byte[] getBytes( long pos, int length ) throws java.sql.SQLException
    {
        byte[] contents = new byte[ length ];

        // Number of 32000-byte rounds, rounded up. For example, length 70000 gives 2 + 1 = 3
        // rounds of 32000, 32000 and 6000 bytes.
        int cycles  = ( length / 32000 ) + ( ( length % 32000 == 0 ) ? 0 : 1 );
        int readoff = 0;

        CallableStatement cbl = connection.prepareCall( "{? = call DBMS_LOB.SUBSTR( ?, ?, ? )}" );
        cbl.registerOutParameter( 1, Types.LONGVARBINARY );
        cbl.setBlob( 2, this );
        for ( int i = 0; i < cycles; i++ )
        {
            cbl.setLong( 3, ( length - readoff >= 32000 ? 32000 : length - readoff ) );
            // pos is 1-based, as in JDBC and DBMS_LOB. Each round starts where the bytes already
            // copied end, because readoff grows by the count actually returned.
            cbl.setLong( 4, pos + readoff );
            cbl.execute();
            byte[] a = cbl.getBytes( 1 );
            System.arraycopy( a, 0, contents, readoff, a.length );
            readoff += a.length;
        }
        cbl.close();

        return contents;
    }

    public long length() throws java.sql.SQLException
    {
        CallableStatement cbl = connection.prepareCall( "{? = call DBMS_LOB.GETLENGTH( ? )}" );
        cbl.registerOutParameter( 1, Types.DECIMAL );
        cbl.setBlob( 2, this );
        cbl.execute();
        long length = cbl.getLong( 1 );
        cbl.close();

        return length;
    }

    public long position( Blob pattern, long start ) throws java.sql.SQLException
    {
        return position( pattern.getBytes( 1, (int)pattern.length() ), start );
    }

    public long position( byte pattern[], long start ) throws java.sql.SQLException
    {
        if ( pattern.length > 16383 )
            throw new java.sql.SQLException( "[OraDriver] the maximum size for a search pattern is 16383 bytes" );

        CallableStatement cbl = connection.prepareCall( "{? = call DBMS_LOB.INSTR( ?, ?, ?, ? )}" );
        cbl.registerOutParameter( 1, Types.DECIMAL );
        cbl.setBlob( 2, this );
        cbl.setBytes( 3, pattern );
        cbl.setLong( 4, start );
        cbl.setInt( 5, 1 ); // first occurence
        cbl.execute();
        long position = cbl.getLong( 1 );
        cbl.close();

        // INSTR returns 0 when nothing is found; this maps that to -1.
        return ( position != 0 ? position : -1 );
    }

    ServerBlob( OraConnection con, byte[] locator, String owner, String column, byte[] id ) throws java.sql.SQLException
    {
        connection = con;

        this.locator = locator;
        this.owner   = owner;
        this.column  = column;
        this.blobId  = id;
    }

}
