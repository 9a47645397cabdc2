package com.inet.ora;

import java.io.IOException;
import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.SQLException;

/**
 * Implementation of a input stream. This Stream can read data without reading then whole LOB to this client.
 */
final class LobInputStream extends InputStream {

  /**
   * Storage for LobHandle.
   */
  private LobHandle lob;

  /**
   * Storage for current position.
   */
  private long position = 1;

  /**
   * Buffer of last read.
   */
  private byte[] buffer;

  /**
   * Position in read buffer.
   */
  private int bufferPos = 0;

  /**
   * Readable statement.
   */
  private CallableStatement readStatement;

  /** Stream length value. */
  private long length = -1;

  /**
   * Create a new reader for a defined part of the lob.
   *
   * @param lob
   *          the LOB
   * @param position
   *          position
   * @param length
   *          length from position
   * @throws SQLException
   */
  LobInputStream( LobHandle lob, long position, long length ) throws SQLException {
    this( lob );
    // The position is the 1-based DBMS_LOB offset where reading starts.
    this.position = position;
    // A length of -1 means unknown, and it is then fetched lazily from lob.length(). The field
    // holds the last position to read.
    this.length = length < 0 ? -1 : position - 1 + length;
  }

  /**
   * Create a reader for a lob GLOB.
   *
   * @param lob
   *          the LOB
   * @throws SQLException
   */
  LobInputStream( LobHandle lob ) throws SQLException {
    this.lob = lob;
    readStatement = lob.connection.prepareCall( "{call DBMS_LOB.READ( ?, ?, ?, ? )}" );
    if( lob instanceof java.sql.Blob ) {
      readStatement.setBlob( 1, (java.sql.Blob)lob );
    } else {
      readStatement.setClob( 1, (java.sql.Clob)lob );
    }
    // 0x7F00 is 32512, the amount requested per chunk. A chunk shorter than this is taken as the
    // last one.
    int amount = 0x7F00; // try to read less 32KB
    readStatement.setInt( 2, amount );
    // Parameter 2 is in/out: it sends the requested amount and returns the amount actually read.
    readStatement.registerOutParameter( 2, java.sql.Types.DECIMAL ); // receive bytes read
    readStatement.registerOutParameter( 4, java.sql.Types.LONGVARBINARY ); // receive value
  }

  /**
   * Force a reread of the next part
   *
   * @throws SQLException
   */
  private void fetchChunk() throws SQLException {
    if( lob instanceof java.sql.Blob ) {
      readStatement.setBlob( 1, (java.sql.Blob)lob );
    } else {
      readStatement.setClob( 1, (java.sql.Clob)lob );
    }
    readStatement.setLong( 3, position );
    try {
      readStatement.execute(); // read chunked, 32K is max read
    } catch( SQLException e ) {
      // Oracle error 1403 (no data found) at this offset is treated as end of data. The empty
      // buffer makes the readers return -1.
      if( e.getErrorCode() == 1403 ) { // handle no data found, treat as end of data
        buffer = OraConnection.EMPTY_BYTES;
        bufferPos = 0;
        return;
      }
      throw e;
    }
    try {
      buffer = readStatement.getBytes( 4 ); // receive value
      // The position advances by the amount DBMS_LOB reports, which is bytes for a BLOB and
      // characters for a CLOB.
      position += readStatement.getInt( 2 ); // bytes read
      if( length >= 0 && position - 1 > length ) {
        // the chunk reaches past the part to read: keep only the part
        buffer = java.util.Arrays.copyOf( buffer, Math.max( 0, buffer.length - (int)( position - 1 - length ) ) );
      }
    } catch( SQLException e ) {
      // SQLState 07002 is also treated as end of data.
      if( "07002".equals( e.getSQLState() ) ) { // do not throw, treat as end of data
        buffer = OraConnection.EMPTY_BYTES;
        bufferPos = 0;
        return;
      }
      throw e;
    }
    bufferPos = 0;
  }

  /**
   * Read the next byte.
   */
  @Override
  public final int read() throws IOException {
    try {
      if( buffer == null ) {
        fetchChunk();
      } else if( buffer.length <= bufferPos ) {
        // An exhausted buffer shorter than a full chunk was the final one, so the stream ends
        // without another round trip.
        if( bufferPos < 0x7F00 ) { // a short chunk was the last one, do not read after eos
          return -1;
        }
        fetchChunk();
      }
    } catch( Exception e ) {
      throw new IOException( e.getMessage() );
    }
    // A fetch that returned no bytes ends the stream.
    if( buffer.length <= bufferPos ) return -1;

    return buffer[bufferPos++] & 0xFF;
  }

  /**
   * Read the complete length of this stream from the LOB.
   *
   * @return the current length
   * @throws SQLException
   */
  private long getLength() throws SQLException {
    if( length == -1 ) length = lob.length();
    return length;
  }

  /**
   * Read internal data.
   *
   * @param buf
   *          the buffer
   * @param off
   *          the offset
   * @param len
   *          the length
   * @return the read values
   * @throws IOException
   */
  private int readInto( byte[] buf, int off, int len ) throws IOException {
    int inBufferRest;
    try {
      if( buffer == null ) {
        fetchChunk();
      } else if( buffer.length <= bufferPos ) {
        if( bufferPos < 0x7F00 ) { // a short chunk was the last one, do not read after eos
          return -1;
        }
        // This avoids an extra fetch when the LOB is an exact multiple of the chunk size. For a
        // 32512-byte LOB, the position after one chunk is 32513, so -1 is returned.
        if( position > getLength() ) return -1;
        fetchChunk();
      }
    } catch( Exception e ) {
      throw new IOException( e.getMessage() );
    }
    // calculate the maximum of bytes to copy
    inBufferRest = buffer.length - bufferPos;
    // At most the rest of the current chunk is copied, and read() loops for more.
    len = Math.min( len, inBufferRest );
    // copy the data
    System.arraycopy( buffer, bufferPos, buf, off, len );
    bufferPos += len;
    return len;
  }

  /**
   * Read into a buffer, fetching further parts of the LOB as needed.
   */
  @Override
  public final int read( byte[] buf, int off, int len ) throws IOException {
    int read, read2;
    read = 0;
    do {
      // This keeps reading across chunks until len is filled. It returns -1 only if nothing was
      // read before the end of data.
      read2 = readInto( buf, off, len );
      if( read2 == -1 ) {
        if( read > 0 ) return read;
        return -1;
      }
      off += read2;
      read += read2;
      len -= read2;
    } while( len > 0 );

    return read;
  }

  /**
   * Get the available bytes in the buffer of the stream.
   */
  @Override
  public final int available() throws IOException {
    try {
      if( length < 0 ) length = lob.length();
      // The result is the remaining length minus what has been consumed from the current chunk.
      // For example, with length 100000, position 32513, a 32512-byte buffer and bufferPos 100, it
      // gives 99900.
      return (int)( length - position + 1 - bufferPos + ( buffer == null ? 0 : buffer.length ) );
    } catch( Exception e ) {
      throw new IOException( e.toString() );
    }
  }

  /**
   * Close the stream and release the read statement.
   */
  @Override
  public void close() throws IOException {
    try {
      readStatement.close();
    } catch( SQLException e ) {
      throw new IOException( e.getMessage() );
    }
  }
}
