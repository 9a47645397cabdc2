package com.inet.ora;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Types;

/**
 * An InputStream that reads the data of a BLOB or CLOB in chunks.
 */
class LobInputStream extends InputStream {

  // Maximum number of bytes requested per DBMS_LOB.READ call
  private final static int BLOCK_SIZE = 32512;
  private BlobBase lob;
  private CallableStatement readCall;
  /**
   * DBMS_LOB offsets start at 1.
   */
  private long position = 1;
  private int bufferPos = 0;
  private byte[] buffer;

  /**
   * Standard constructor
   *
   * @param lob the LOB to read
   * @throws java.sql.SQLException if the read call cannot be prepared
   */
  LobInputStream(BlobBase lob) throws java.sql.SQLException {
    super();
    this.lob = lob;
    readCall = this.lob.connection.prepareCall("{call DBMS_LOB.READ( ?, ?, ?, ? )}");
    if (lob instanceof Blob) {
      readCall.setBlob(1, (Blob) lob);
    } else {
      readCall.setClob(1, (Clob) lob);
    }
    // Parameter 2 is the amount, in and out: BLOCK_SIZE is requested and the count actually read
    // comes back.
    readCall.setInt(2, BLOCK_SIZE);
    readCall.registerOutParameter(2, Types.DECIMAL);
    readCall.registerOutParameter(4, Types.LONGVARBINARY);
  }

  /**
   * Reads the next chunk of the lob, starting at the current position.
   */
  private void fetchChunk() throws java.sql.SQLException {
    readCall.setLong(3, position);
    try {
      readCall.execute();
    } catch (java.sql.SQLException e) {
      // Oracle error 1403 (no data found) marks a read at or past the end. An empty buffer is kept
      // so read() reports -1.
      if (e.getErrorCode() == 1403) { // EOF
        buffer = OraConnection.EMPTY;
        bufferPos = 0;
        return;
      }
      throw e;
    }
    buffer = readCall.getBytes(4);
    // The offset advances by the amount actually read, not by BLOCK_SIZE.
    position += readCall.getInt(2);
    bufferPos = 0;
  }

  /**
   * Reads the next byte of data from the input stream.
   *
   * @throws IOException If a IO error occurs
   * @return the next byte of data, or -1 if the end of the stream is reached.
   * @see java.io.InputStream#read
   */
  @Override
  public int read() throws IOException {
    try {
      if (buffer == null) {
        fetchChunk();
      } else {
        if (buffer.length <= bufferPos) {
          // A used-up chunk shorter than BLOCK_SIZE was the last one, so the end is reported
          // without another call. A LOB of 40000 bytes yields chunks of 32512 and 7488. A length
          // that is an exact multiple of BLOCK_SIZE needs one more call, which ends in error 1403.
          if (bufferPos < BLOCK_SIZE) {
            return -1;
          }
          fetchChunk();
        }
      }
    } catch (Exception e) {
      throw new IOException(e.getMessage());
    }
    // Covers an empty buffer left by error 1403 or by an empty first chunk.
    if (buffer.length <= bufferPos) {
      return -1;
    }
    // Masked to 0..255 so a byte is never confused with -1.
    return buffer[bufferPos++] & 0xff;
  }

  /*
   * Copies data from the current chunk only, fetching a new chunk if the current one is used up.
   */
  private int readChunk(byte[] b, int off, int len) throws IOException {
    try {
      if (buffer == null) {
        fetchChunk();
      } else {
        if (buffer.length <= bufferPos) {
          if (bufferPos < BLOCK_SIZE) {
            return -1;
          }
          fetchChunk();
        }
      }
    } catch (Exception e) {
      throw new IOException(e.getMessage());
    }
    // Copies at most what remains of the current chunk. After error 1403 this is 0, and the next
    // call returns -1.
    int i = Math.min(len, buffer.length - bufferPos);
    System.arraycopy(buffer, bufferPos, b, off, i);
    bufferPos += i;
    return i;
  }

  /*
   * Reads some number of bytes from the input stream and stores them into the buffer array b,
   * chunk by chunk with readChunk.
   */
  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    // The loop runs at least once, so len 0 returns 0, or -1 at the end.
    int bytes = 0;
    do {
      int i = readChunk(b, off, len);
      // Bytes already copied are returned first. -1 is only returned when nothing was read.
      if (i == -1) {
        if (bytes > 0) {
          return bytes;
        }
        return -1;
      }
      off += i;
      bytes += i;
      len -= i;
    } while (len > 0);
    return bytes;
  }

  /**
   * Closes the stream and releases the read call.
   *
   * @throws IOException If a IO error occurs
   */
  @Override
  public void close() throws IOException {
    try {
      readCall.close();
    } catch (java.sql.SQLException e) {
      throw new IOException(e.getMessage());
    }
  }
}
