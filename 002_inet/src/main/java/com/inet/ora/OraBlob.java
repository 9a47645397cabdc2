package com.inet.ora;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Types;

/**
 * @exclude
 */
public class OraBlob extends OraLob implements java.sql.Blob {

    //BLob:
    /**
     * Returns a stream object that contains the BLOB data designated by this Blob object.
     *
     * @return a java.io.InputStream object that contains
     * the BLOB data designated by this Blob object
     * @exception SQLException if an error occurs accessing the BLOB
     */
    public InputStream getBinaryStream() throws java.sql.SQLException {
        // The whole BLOB is buffered in memory, so its length must fit in an int. length() is a
        // separate server call.
        int len = (int)length();
        int offset = 0;
        int remaining = len;
        int amount = 0;
        byte[] bytes = new byte[len];
        // Each READ asks for at most 30000 bytes. Parameter 2 is in/out and returns the count
        // actually read.
        int max = 30000;

        CallableStatement cs =
                connection.prepareCall( "{call DBMS_LOB.READ( ?, ?, ?, ? )}");
        try {
        cs.setBlob(1, this);
        cs.setInt(2, max);
        cs.registerOutParameter(2,Types.DECIMAL);
        cs.registerOutParameter(4,Types.LONGVARBINARY);
        // offset counts from 0, while DBMS_LOB offsets start at 1. An empty BLOB skips the loop.
        while ( offset != len ) {
            cs.setInt(3, offset+1);
            cs.execute();
            amount = (int)cs.getLong(2);
            System.arraycopy( cs.getBytes( 4 ), 0, bytes, offset, amount);
            offset += amount;
            remaining -= amount;
        }
        } finally {
        cs.close();
        }
        return new ByteArrayInputStream(bytes);
    }

    //Blob:
    /**
     * Returns the bytes of this Blob, read in chunks of at most 32000 bytes.
     *
     * @param pos - the position of the first byte (the first position is 1)
     * @param length - count of bytes to read
     * @return the read bytes
     * @exception SQLException if an error occurs accessing the BLOB
     */
    public byte[] getBytes(long pos, int length) throws java.sql.SQLException {
        byte[] bytes = new byte[length];
        // Ceiling division: length 70000 gives 3 chunks of 32000, 32000 and 6000.
        int chunks = length / 32000 + (length % 32000 == 0 ? 0 : 1);
        int offset = 0;
        CallableStatement cs =
                connection.prepareCall("{? = call DBMS_LOB.SUBSTR( ?, ?, ? )}");
        try {
        cs.registerOutParameter(1, Types.LONGVARBINARY);
        cs.setBlob(2, this);
        for (int i = 0; i < chunks; i++) {
            // The last chunk asks only for the remaining bytes.
            cs.setLong(3, length - offset >= 32000 ? 32000L : length - offset);
            cs.setLong(4, pos + offset);
            cs.execute();
            byte[] chunk = cs.getBytes(1);
            if (chunk == null) break;
            System.arraycopy(chunk, 0, bytes, offset, chunk.length);
            // offset advances by the bytes actually returned. If fewer arrive, the tail of the
            // array stays zero.
            offset += chunk.length;
        }
        } finally {
        cs.close();
        }
        return bytes;
    }

    //BLob:
    /**
     * Returns the number of bytes in the BLOB value designated by this Blob object.
     *
     * @return length of the BLOB in bytes
     * @exception SQLException if an error occurs accessing the BLOB
     */
    public long length() throws java.sql.SQLException {
        CallableStatement cs =
                connection.prepareCall("{? = call DBMS_LOB.GETLENGTH( ? )}");
        try {
        cs.registerOutParameter(1, Types.DECIMAL);
        cs.setBlob(2, this);
        cs.execute();
        return cs.getLong(1);
        } finally {
        cs.close();
        }
    }

    //Blob:
    /**
     * Returns the position of a Blob object within this Blob object.
     *
     * @param pattern - the Blob object for which to search in this Blob object
     * @param start - the position within this Blob object
     * to start the search (the first position is 1)
     * @return position at which the specified Blob object begins
     * within this Blob object (the first position is 1)
     * @exception SQLException if an error occurs accessing the BLOB
     */
    public long position(Blob pattern, long start) throws java.sql.SQLException {
        // The whole pattern is read into memory first and is subject to the 16383-byte limit
        // below.
        return position( pattern.getBytes( 1, (int)pattern.length() ), start );
    }

    //Blob:
    /**
     * Returns the position of a byte array within this Blob object.
     *
     * @param pattern - the byte array to search in this Blob object
     * @param start - the position where to start the search
     * @return position at which the specified byte array begins
     * within this Blob object (the first position is 1), or -1 if not found
     * @exception SQLException if an error occurs accessing the BLOB
     */
    public long position(byte[] pattern, long start) throws java.sql.SQLException {
        if ( pattern.length > 16383 )
            throw new java.sql.SQLException("[OraDriver] the maximum size for a search pattern is 16383 bytes");

        CallableStatement cs =
                connection.prepareCall("{? = call DBMS_LOB.INSTR( ?, ?, ?, ? )}");
        long rv;
        try {
        cs.registerOutParameter(1, Types.DECIMAL);
        cs.setBlob(2, this);
        cs.setBytes(3, pattern );
        cs.setLong(4, start);
        // Occurrence 1: the first match.
        cs.setInt(5, 1);
        cs.execute();
        rv = cs.getLong(1);
        } finally {
        cs.close();
        }
        // INSTR returns 0 when nothing is found; this method reports that as -1.
        if ( rv == 0 )
            return -1;
        return rv;
    }


    /**
     * Every DBMS_LOB call of this object goes through the given connection.
     */
    OraBlob(OraConnection connection, byte[] locator, String owner, String table, byte[] rowId) throws java.sql.SQLException {
        super();
        this.connection = connection;
        this.locator = locator;
        this.owner = owner;
        this.tableName = table;
        this.rowId = rowId;
    }

}
