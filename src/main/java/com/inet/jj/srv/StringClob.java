/*
 * Wraps a String as a read-only JDBC Clob, with a null string treated as empty text. Reads turn
 * 1-based JDBC positions into String offsets, and every write or truncate call throws
 * SQLFeatureNotSupportedException.
 */
package com.inet.jj.srv;

import java.io.InputStream;
import java.io.StringBufferInputStream;
import java.io.StringReader;
import java.sql.Clob;
import java.sql.SQLException;
import java.io.OutputStream;
import java.io.Writer;
import java.sql.SQLFeatureNotSupportedException;

class StringClob implements Clob
{
	private String text;
	
		StringClob (String string)
	{
		text = (string ==null) ? "" : string ;
	}
	public InputStream getAsciiStream () throws SQLException
	{
		// StringBufferInputStream gives only the low eight bits of each char.
		return new StringBufferInputStream (text);
	}
	
	public java.io.Reader getCharacterStream () throws SQLException
	{
		return new StringReader (text);
	}
	
	public String getSubString (long pos, int length) throws SQLException
	{
		// For "abcdef", pos 2 and length 3 yield substring(1, 4), which is "bcd".
		return text.substring ((int)pos-1, (int)pos-1+length);
	}
	
	public long length () throws SQLException
	{
		return text.length ();
	}
	
	public long position (String searchstr, long start) throws SQLException
	{
		// indexOf returns -1 when nothing is found, so the result is then 0; otherwise the 0-based
		// index becomes 1-based, so "ca" in "abcabc" gives 3.
		return text.indexOf (searchstr, (int)start-1) + 1;
	}
	
	public long position (Clob searchstr, long start) throws SQLException
	{
		// The whole search Clob is read into a String first.
		return position (searchstr.getSubString (1, (int)searchstr.length ()), start);
	}
	

	// JDBC 3 and 4 methods. The clob holds a value the client sent and is only read.
	public java.io.Reader getCharacterStream (long pos, long length) throws SQLException
	{
		return new StringReader (getSubString (pos, (int)length));
	}

	public void free () throws SQLException
	{
	}

	public int setString (long pos, String str) throws SQLException
	{
		throw new SQLFeatureNotSupportedException ();
	}

	public int setString (long pos, String str, int offset, int len) throws SQLException
	{
		throw new SQLFeatureNotSupportedException ();
	}

	public OutputStream setAsciiStream (long pos) throws SQLException
	{
		throw new SQLFeatureNotSupportedException ();
	}

	public Writer setCharacterStream (long pos) throws SQLException
	{
		throw new SQLFeatureNotSupportedException ();
	}

	public void truncate (long len) throws SQLException
	{
		throw new SQLFeatureNotSupportedException ();
	}
}
