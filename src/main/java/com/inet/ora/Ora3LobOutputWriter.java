/*
 * Gathers written chars in a growable buffer and writes them into a Clob with setString only on
 * flush or close. The write position counts from 1 and moves forward by the count setString
 * returns. Strings are turned into char arrays and go through the same buffer. Once close has run,
 * every write and flush throws IOException.
 */
package com.inet.ora;

import java.io.IOException;
import java.io.Writer;

public class Ora3LobOutputWriter extends Writer {

	private Object lob=null;
	private long position;
	private char[] buffer = new char[30000];
	private int count = 0;
	private boolean closed = false;

	Ora3LobOutputWriter( Object o, long position ){
		if( position < 1 ){
			throw new IllegalArgumentException( "Invalid lob position for output writer: " + position );
		}
		this.lob = o;
		this.position = position;
	}

	public void write( String data ) throws IOException{
		// A null string is refused here, before toCharArray, with a NullPointerException.
		if (data == null){ throw new NullPointerException(); }
		write( data.toCharArray() );
	}

	public void write( String data , int off, int len) throws IOException{
		if (data == null){ throw new NullPointerException(); }
		write( data.toCharArray(), off, len );
	}

	public void write(int b) throws IOException {
		checkOpen();
		ensureCapacity( 1 );
		// Only the low 16 bits of the int are kept, so 0x1F600 is stored as char 0xF600.
		buffer[count++] = (char)(b & 0xffff);
	}

	public void write( char[] b ) throws IOException {
		checkOpen();
        	if( b.length == 0 ){ return; }
		ensureCapacity( b.length );
		System.arraycopy( b, 0, buffer, count, b.length );
		count += b.length;
	}

	public void write( char[] b, int offset, int len ) throws IOException {
		checkOpen();
		if( b.length == 0 ){ return; }
		// An empty array returns before this check, so any offset passes with it; an offset
		// outside the array throws even when len is 0.
		if( offset < b.length && offset >= 0 ){
			if( len < 0 ){
				throw new IllegalArgumentException( "invalid len: " + len );
			}
			if( len == 0 ){ return; }
			char[] t = new char[ len ];
			System.arraycopy( b, offset, t, 0, len );
			write( t );
		}else{
			throw new IllegalArgumentException( "invalid offset: " + offset );
		}
	}


	public void flush() throws IOException{
		checkOpen();
		// With nothing buffered, flush does not touch the Clob.
		if( count == 0 ){ return; }
		int c = 0;
		try{
			// The cast means the object passed in must be a Clob, or the flush fails and the
			// failure is wrapped below.
			c = ((java.sql.Clob)lob).setString( position, new String( buffer, 0, count ) );
		}catch( Throwable t ){
			// The IOException keeps the text of the original Throwable and that Throwable as its
			// cause.
			throw new IOException( t.toString(), t );
		}
		// The position moves forward by the count setString reports, so the next flush writes
		// right after the chars already stored.
		position += c;
		buffer = new char[30000];
		count = 0;
	}

	public void close () throws IOException {
		// If flush throws, the writer stays open.
		flush();
		closed = true;
	}

	private void checkOpen() throws IOException{
		if( closed ){ throw new IOException( "writer is closed" ); }
	}

	private void ensureCapacity( int addCount ){
		if( count+addCount > buffer.length ){
			// The buffer at least doubles, or grows to count+addCount when a single write needs
			// more than that.
			char[] newBuf = new char[ Math.max( 2*buffer.length, count+addCount ) ];
			System.arraycopy( buffer, 0, newBuf, 0, buffer.length );
			buffer = newBuf;
		}
	}

}
