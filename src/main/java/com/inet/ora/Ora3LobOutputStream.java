/*
 * Gathers written bytes in a growable buffer and sends them to a LOB only on flush or close, at a
 * 1-based position that moves forward by the count each write to the LOB reports. An Ora2Blob gets
 * the bytes through Blob.setBytes; any other object is cast to Clob and gets a string with one
 * char per byte. Once close has run, every write and flush throws IOException.
 */
package com.inet.ora;

import java.io.IOException;
import java.io.OutputStream;

public class Ora3LobOutputStream extends OutputStream {

	private Object lob;
	private long position;
	private byte[] buffer = new byte[30000];
	private int count = 0;
	private boolean closed = false;

	Ora3LobOutputStream( Object o, long position ){
		// LOB positions count from 1, so 0 and negative values are refused at once.
		if( position < 1 ){
			throw new IllegalArgumentException( "Invalid lob position for output stream: " + position );
		}
		this.lob = o;
		this.position = position;
	}
	
	public void write(int b) throws IOException { 
		checkOpen();
		ensureCapacity( 1 );
		buffer[count++] = (byte)(b & 0xff); 
	} 

	public void write ( byte[] b ) throws IOException {
		checkOpen();
	        if( b.length == 0 ){ return; }
		ensureCapacity( b.length );
		System.arraycopy( b, 0, buffer, count, b.length );
		count += b.length;
	}
	
	public void write ( byte[] b, int offset, int len ) throws IOException {
		checkOpen();
		if( b.length==0 ){ return; }
		// An empty array returns before this check, so any offset passes with it; an offset
		// outside the array throws even when len is 0.
		if( offset < b.length && offset >= 0 ){
			if( len < 0 ){
				throw new IllegalArgumentException( "invalid len: " + len );
			}
			if( len == 0 ){ return; }
			byte[] t = new byte[ len ];
			System.arraycopy( b, offset, t, 0, len );
			write( t );
		}else{
			throw new IllegalArgumentException( "invalid offset: " + offset );
		}
	}

	public void flush() throws IOException {
		checkOpen();
		// With nothing buffered, flush makes no call to the LOB.
		if( count == 0 ){ return; }
		int c = 0;
		try {
			if( lob instanceof Ora2Blob ){
				c = ((java.sql.Blob)lob).setBytes( position, buffer, 0, count );
			}else{
				char[] asCharacters = new char[ count];
				for( int i=0; i<count; i++ ){
					// Each byte is masked to 0..255 and used as the char code, so byte 0xE9
					// becomes char U+00E9 and bytes never turn negative.
					asCharacters[i] = (char)(buffer[i] & 0xff);
				}
				c = ((java.sql.Clob)lob).setString( position, new String( asCharacters ) );
			}
		} catch( Throwable t ) {
			// Any failure comes back as an IOException with no message, carrying only the stack
			// trace of the original Throwable.
			IOException exp = new IOException();
			exp.setStackTrace( t.getStackTrace() );
			throw exp; 
      		}
		// Example: starting at position 1, a flush of 100 bytes that reports 100 moves the next
		// flush to position 101.
		position += c;
		// The buffer goes back to 30000 bytes, so memory from earlier growth is freed after each
		// flush.
		buffer = new byte[30000];
		count = 0;
	}
	
	public void close () throws IOException {
		// If flush throws, closed stays false, so the stream can still be written to and flushed
		// again.
		flush();
		closed = true;
	}
	
	private void checkOpen() throws IOException {
		if( closed ){
			throw new IOException( "stream is closed" );
		}
	}
	
	private void ensureCapacity( int addCount ){
		if( count+addCount > buffer.length ){
			// Example: with count 29990 and 20 more bytes, the size is max(60000, 30010) = 60000;
			// a single write larger than twice the buffer gets exactly the size it needs.
			byte[] newBuf = new byte[ Math.max( 2*buffer.length, count+addCount ) ];
			System.arraycopy( buffer, 0, newBuf, 0, buffer.length );
			buffer = newBuf;
		}
	}

}
