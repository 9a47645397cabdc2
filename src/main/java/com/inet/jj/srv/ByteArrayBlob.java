/*
 * Wraps a byte array as a read-only JDBC Blob whose length is fixed when it is built. Reads turn
 * 1-based JDBC positions into array offsets, and every write or truncate call throws
 * SQLFeatureNotSupportedException.
 */
package com.inet.jj.srv;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.io.OutputStream;
import java.sql.SQLFeatureNotSupportedException;

class ByteArrayBlob implements Blob
{
	private byte data [];
	private int length;
	
		ByteArrayBlob (byte data[]) throws SQLException
	{
		// A null value becomes an empty blob, so length() returns 0.
		this.data = data==null ? new byte[0] : data;
		this.length = this.data.length;
	}
	public InputStream getBinaryStream () throws SQLException
	{
		return new ByteArrayInputStream (data);
	}
	
	public byte[] getBytes (long pos, int length) throws SQLException
	{
		pos--;
		// Asking for the whole blob returns the held array itself, not a copy; otherwise pos 3 and
		// length 2 copy data[2] and data[3].
		if (pos==0 && length==this.length) return data;
		byte ret[] = new byte[length];
		System.arraycopy (data, (int)pos, ret, 0, length);
		return ret;
	}
	
	public long length () throws SQLException
	{
		return length;
	}
			
	public long position (Blob pattern, long start) throws SQLException
	{
		return position (pattern.getBytes (1, (int)pattern.length ()), start);
	}
		
	public long position (byte pattern[], long start) throws SQLException
	{
		int l = pattern.length;
		int l2 = 0;
		done: for (long i = start-1;i<this.length;i++)
		{	
			if (pattern[l2] == data[(int)i])
			{
				if (++l2 >= l)
				{
					// i is the 0-based offset of the last matched byte, so the 1-based start is
					// i-l2+2; pattern {6,7} in {5,6,7} ends at i=2 and gives 2.
					return i + 2 - l2;
				}
				continue;
			}
			// On a mismatch, step back over the partly matched bytes so the search restarts one
			// byte after that match began.
			i -= l2;
			l2 = 0;
			if (i + 1 < this.length) continue;
			break done;
		}
		return -1;
	}

	// JDBC 3 and 4 methods. The blob holds a value the client sent and is only read.
	public InputStream getBinaryStream (long pos, long length) throws SQLException
	{
		return new ByteArrayInputStream (data, (int)pos-1, (int)length);
	}

	public void free () throws SQLException
	{
	}

	public int setBytes (long pos, byte bytes[]) throws SQLException
	{
		throw new SQLFeatureNotSupportedException ();
	}

	public int setBytes (long pos, byte bytes[], int offset, int len) throws SQLException
	{
		throw new SQLFeatureNotSupportedException ();
	}

	public OutputStream setBinaryStream (long pos) throws SQLException
	{
		throw new SQLFeatureNotSupportedException ();
	}

	public void truncate (long len) throws SQLException
	{
		throw new SQLFeatureNotSupportedException ();
	}
}
