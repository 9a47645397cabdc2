/*
 * Gives JDBC Blob access to a large object through its locator, running DBMS_LOB procedures on the
 * owning connection for each call. getBinaryStream hands the object to LobInputStream. getBytes
 * fetches the content in chunks, and both position methods search it with DBMS_LOB.INSTR. The
 * locator, owner, table and row id are stored in fields inherited from LobMarker.
 */
package com.inet.ora;

import java.io.InputStream;
import java.sql.Blob;
import java.sql.CallableStatement;

/**
 * An BLOB implementation. This stores internally an LOB-locator  
 */
public class OracleBlob extends LobMarker implements Blob {

    public InputStream getBinaryStream() throws java.sql.SQLException {
        return new LobInputStream(this);
    }

    public byte[] getBytes(long pos, int len) throws java.sql.SQLException {
    	byte[] data = new byte[len];
    	// Reads are split into chunks of at most 32000 bytes. For example, len 70000 gives parts
    	// 3, fetched as 32000, 32000 and 6000 bytes.
    	int parts = len/32000+(len%32000==0 ? 0 : 1);
    	int k=0;
    	CallableStatement cl = connection.prepareCall("{? = call DBMS_LOB.SUBSTR( ?, ?, ? )}");
    	try {
    	cl.registerOutParameter(1, -4);
    	cl.setBlob(2, this);
    	for(int i=0; i<parts; i++) {
            cl.setLong(3, (len-k)>=32000 ? 32000 : (len-k));
            // pos is passed to DBMS_LOB unchanged as its 1-based offset, moved forward by the
            // bytes already copied.
            cl.setLong(4, pos+k);
            cl.execute();
            byte[] temp = cl.getBytes(1);
            // A null chunk means the end of the content was reached, so the loop stops early.
            if(temp == null) break;
            System.arraycopy(temp, 0, data, k, temp.length);
            k+=temp.length;
    	}
    	} finally {
    	cl.close();
    	}
    	// A short read is trimmed so the returned array holds only the bytes actually fetched.
    	if(k < len) {
    	    byte[] result = new byte[k];
    	    System.arraycopy(data, 0, result, 0, k);
    	    data = result;
    	}
    	return data;
    }

    public long position(Blob pattern, long start) throws java.sql.SQLException {
    	// The whole pattern blob is read into memory first, then searched as bytes.
    	return position(pattern.getBytes(1, (int)pattern.length()), start);
    }

    public long position(byte[] pattern, long start) throws java.sql.SQLException{
    	// Oversized patterns are rejected before any statement is prepared.
    	if(pattern.length>16383) throw new java.sql.SQLException("[OraDriver] the maximum size for a search pattern is 16383 bytes");
    	CallableStatement cl = connection.prepareCall("{? = call DBMS_LOB.INSTR( ?, ?, ?, ? )}");
    	long ret;
    	try {
    	cl.registerOutParameter(1, 3);
        cl.setBlob(2, this);
    	cl.setBytes(3, pattern);
    	cl.setLong(4, start);
    	// The final argument 1 asks DBMS_LOB.INSTR for the first occurrence at or after start.
    	cl.setInt(5, 1);
    	cl.execute();
    	ret = cl.getLong(1);
    	} finally {
    	cl.close();
    	}
    	// DBMS_LOB.INSTR returns 0 when the pattern is absent, which is mapped to the -1 the
    	// caller sees.
    	return (ret==0)?-1:ret;
    }

    OracleBlob(OraConnection conn, byte[] locator, String owner, String tableName, byte[] rowId) throws java.sql.SQLException {
        connection=conn;
    	this.locator=locator;
    	this.owner=owner;
    	this.tableName=tableName;
    	this.rowId=rowId;
    }
}
