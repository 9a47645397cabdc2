/*
 * Serves a statement's query rows one at a time, pulling them from the server in batches through
 * the connection's fetchRowsInto and holding only the current batch in rowBuffer. next() moves a
 * cursor through that batch and asks for the next one when it runs out, stopping when the server
 * reports no more rows or when maxRows rows have been received. Each column getter looks up the
 * column's type code in the ResultDescriptor, then either converts the raw bytes itself or routes
 * to another getter, and the raw bytes are read through getColumnBytes, which sets wasNull. NUMBER
 * columns are decoded here from a base-100 byte form, and LOB columns are wrapped in OraBlob,
 * OraTemporaryBlob or OraClob objects. Scrolling, row-state and update methods throw.
 */
package com.inet.ora;

import java.io.ByteArrayInputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Vector;

/**A forward-only, read-only <code>ResultSet</code> that fetches its rows from the server in packets. */
public class CachedResultSet implements ResultSet {
  static final Integer ONE = new Integer(1);
  static final Integer TWO = new Integer(2);
  static final Integer THREE = new Integer(3);
  static final Integer FOUR = new Integer(4);
  static final Integer FIVE = new Integer(5);
  static final Integer SIX = new Integer(6);
  static final Integer SEVEN = new Integer(7);
  static final Integer EIGHT = new Integer(8);
  static final Integer NINE = new Integer(9);
  static final Integer TEN = new Integer(10);
  static final Integer ELEVEN = new Integer(11);
  static final Integer TWELVE = new Integer(12);
  static final Integer THIRTEEN = new Integer(13);
  static final Integer FOURTEEN = new Integer(14);
  static final Integer FIFTEEN = new Integer(15);
  static final Integer SIXTEEN = new Integer(16);
  static final Integer SEVENTEEN = new Integer(17);
  static final Integer EIGHTEEN = new Integer(18);
  static final Integer NINETEEN = new Integer(19);
  static final Integer TWENTY = new Integer(20);
  
  /**
   * getType and getConcurrency report these two values as they stand.
   */
  int resultSetType = TYPE_FORWARD_ONLY;
  int concurrency = CONCUR_READ_ONLY;
  
  /**
   * Built in the constructor from the same ResultDescriptor that drives the getters; getMetaData
   * returns this field as it is.
   */
  OraResultSetMetaData metaData = null;
  OraStatement statement = null;
  /**
   * Supplies each column's type code, charset id, scale, precision and table name by zero-based
   * index, which is why every getter subtracts one from the 1-based JDBC column index.
   */
  ResultDescriptor columns = null;
  OraConnection connection = null;
  boolean closed = false;
  SQLWarning warnings = null;
  /**
   * Written only by getColumnBytes: true when the last column read held an empty byte array.
   * Getters that return 0 or false for SQL null depend on the caller checking wasNull afterwards.
   */
  boolean wasNull = false;
  String schemaName = null;
  String tableName = null;
  /**
   * When not null, holds one byte array per row of the current batch, indexed by currentRow, which
   * getBlob and getClob pass to the LOB objects they create.
   */
  Vector blobExtras = null;
  /**
   * Position inside rowBuffer only, not across the whole result; it goes back to -1 each time a
   * new batch is fetched.
   */
  int currentRow = -1;
  
  /**
   * Rows received from the server across all batches, compared with maxRows to size the next
   * request. rowsSeen instead counts the rows next() has stepped onto and is what getRow reports.
   */
  int rowCount = 0;
  int rowsSeen = 0;
  /**
   * The current batch: a Vector whose elements are Object arrays with one byte array per column.
   */
  Vector rowBuffer = null;
  /**
   * Copied from the statement in the constructor; fetchFlags takes the statement's maxFieldSize
   * and is passed unchanged to every fetch. A maxRows of 0 means no row limit.
   */
  int fetchSize, maxRows, fetchFlags;
  /**
   * False until next() has made its first request; the first request and later ones cap the size
   * differently.
   */
  boolean fetchDone = false;
  /**
   * Set when fetchRowsInto returns false; once set, next() makes no further request after the
   * current batch ends.
   */
  boolean exhausted = false;
  /**
   * Guards every column read through checkOnValidRow and is cleared whenever next() returns false.
   */
  boolean onValidRow = false;
  /**
   * Scratch space for up to 20 base-100 digit groups, shared by getLong, getFloat and
   * decodeNumber; each one clears it first so that groups past the decoded ones read as zero.
   */
  byte[] numberBuffer = new byte[20];
  /**
   * Compared group by group with the decoded digits when a value has ten groups: LONG_LIMITS_A for
   * positive values, LONG_LIMITS_B for negative ones.
   */
  static final byte[] LONG_LIMITS_A = { 9, 22, 33, 72, 3, 68, 54, 77, 58, 7 };
  static final byte[] LONG_LIMITS_B = { 9, 22, 33, 72, 3, 68, 54, 77, 58, 8 };
  static final char[] DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
  /**
   * Returned by decodeNumber for a one-byte value.
   */
  static final BigDecimal ZERO = new BigDecimal( 0d );
  /**
   * Message thrown by every scrolling, row-state and update method.
   */
  static final String FORWARD_ONLY_MESSAGE = "This resultset is forward_only / readonly.";
  static final String NOT_UPDATABLE_MESSAGE = "This resultset is not updatable.";
  
  /**
   * Moves to the next row and returns true, or returns false once no row remains. It steps through
   * rowBuffer and contacts the server only when the batch is used up, replacing the whole batch
   * each time, so the bytes of earlier rows can no longer be reached through this object. Any
   * failure, including one from the fetch, is rethrown through OraDriver.toSqlException.
   */
  public boolean next() throws SQLException {
    try {
      checkOpen();
      // Starts at the current fetchSize on every call, so a setFetchSize call takes effect on the
      // next request to the server.
      int size = fetchSize;
      // One-slot array through which fetchRowsInto hands back the new batch, because its boolean
      // result serves as the end-of-data signal.
      Vector[] temp = new Vector[1];
      
      // Have we had any rows at all yet ?
      if ( ! fetchDone ) {
        long flags = 32848L;
        // When the row limit is below the batch size, the first request asks for only maxRows rows
        // and adds the 0x80 bit to the flags. For example, maxRows 10 with fetchSize 256 requests
        // 10 rows.
        if ( ( maxRows != 0 ) && ( maxRows < fetchSize ) ) { size = maxRows; flags |= 0x80L; }
        // A false result marks the data as exhausted; the rows arrive in temp[0].
        exhausted = !statement.connection.fetchRowsInto( statement.statementId, columns, flags, size, temp, fetchFlags );
        rowBuffer = temp[0];
        currentRow = -1;
        rowCount = rowBuffer.size();
        fetchDone = true;
      }
      
      // An empty batch, first or later, makes this and every later call return false without
      // another request, because the check comes before any refetch.
      if ( rowBuffer.size() == 0 ) {
        onValidRow = false;
        return false;
      }
      
      // Move through the current packet ?
      if ( ( currentRow + 1 ) < rowBuffer.size() )
      {
        // rowsSeen grows by one per row across all batches, so getRow gives the 1-based position
        // in the whole result.
        rowsSeen++; currentRow++; onValidRow = true;
        return true;
      }
      
      // Exhausted, no more left:
      if ( exhausted ) {
        onValidRow = false;
        return false;
      }
      
      // Fetch another packet:
      long flags = 32848L;
      // Caps the request so the total never passes maxRows. With maxRows 300 and fetchSize 256,
      // the first batch brings 256 rows, this request asks for 44, and the call after that finds
      // size 0 and returns false without asking.
      if ( maxRows != 0 && ( ( rowCount + fetchSize ) > maxRows ) ) {
        size = maxRows - rowCount;
        if ( size == 0 ) {
          onValidRow = false;
          return false;
        }
        flags |= 0x80L;
      }
      
      exhausted = !statement.connection.fetchRowsInto( statement.statementId, columns, flags, size, temp, fetchFlags );
      // currentRow goes back to -1 so the increment below lands on the first row of the new batch,
      // and rowCount adds the rows just received.
      rowBuffer = temp[0]; currentRow = -1; rowCount += rowBuffer.size();
      if ( rowBuffer.size() == 0 ) {
        onValidRow = false;
        return false;
      }
      currentRow++; rowsSeen++; onValidRow = true;
      return true;
    } catch ( Throwable t ) { throw OraDriver.toSqlException( t ); }
  }
  
  /**
   * Marks the result closed and drops the statement reference, so next() then fails in checkOpen
   * and getStatement returns null. No server call is made here, and rowBuffer is left as it is.
   */
  public void close() throws SQLException {
    closed = true;
    statement = null;
  }
  
  public boolean wasNull() throws SQLException { return wasNull; }
  
  /**
   * Turns any known column type into text by routing on its type code: codes whose bytes are text
   * are decoded through the connection, number codes go through getBigDecimal, raw-byte codes
   * become hex, the timestamp codes go through getTimestamp, and LOB codes are read whole. An
   * unknown code raises an SQLException.
   */
  public String getString( int columnIndex ) throws SQLException {
    try {
      byte[] bytes = null;
      int type = columns.getColumnType( columnIndex - 1 );
      switch ( type ) {
        case 1:
        case 8:
        case 11:
          bytes = getBytes( columnIndex );
          if ( bytes == null ) return null;
          // Passes -1 in place of a charset id; only the branch below supplies the column's own
          // id.
          return statement.connection.decodeString( bytes, -1 );
        case 96:
          bytes = getBytes( columnIndex );
          if ( bytes == null ) return null;
          return statement.connection.decodeString( bytes, columns.getCharsetId( columnIndex - 1 ) );
        case 2:
        case 6:
          // The scale 123456789 tells getBigDecimal to keep the decoded scale, so the text shows
          // the stored digits as decoded, such as 1.23.
          BigDecimal bd = getBigDecimal( columnIndex, 123456789 );
          if ( bd == null ) return null;
          return bd.toString();
        case 23:
        case 24:
          byte[] ba = getBytes( columnIndex );
          return ( ba == null ) ? null : OraConnection.bytesToHex( ba, true );
        case 12:
        case 180:
        case 181:
        case 231:
          Timestamp ts = getTimestamp( columnIndex );
          return ( ts == null ) ? null : ts.toString();
        case 102:
        case 109:
        case 111:
          // reads the column so that wasNull() is set
          getBytes( columnIndex );
          return null;
        case 112:
          Clob cl = getClob( columnIndex );
          if ( cl == null ) return null;
          // LOB positions start at 1, so this reads the Clob from its first character to its full
          // length.
          return cl.getSubString( 1, (int) cl.length() );
        case 113:
        case 114:
          Blob bl = getBlob( columnIndex );
          // Reads the whole Blob and hex-encodes it, the same text form used for the raw-byte
          // codes above.
          return ( bl == null ) ? null : OraConnection.bytesToHex( bl.getBytes( 1, (int) bl.length() ), true );
        default: throw OraDriver.createSqlException( "Unknown datatype. <" + type + ">" );
      }
    } catch ( Throwable t ) { throw OraDriver.toSqlException( t ); }
  }
  
  /**
   * Any non-zero value from getLong is true; SQL null and text that does not parse as a whole
   * number both give false, because getLong returns 0 for them.
   */
  public boolean getBoolean( int columnIndex ) throws SQLException {
    return ( getLong( columnIndex ) != 0 );
  }
  
  public byte getByte( int columnIndex ) throws SQLException {
    long l = getLong( columnIndex );
    // Values outside -128..127 raise an SQLException rather than being cut down; the mask below
    // leaves in-range values unchanged, for example -5 & 0xFF is 251, which the cast turns back
    // into -5.
    if ( ( l > Byte.MAX_VALUE ) || ( l < Byte.MIN_VALUE ) )
      throw OraDriver.createSqlException( "Number exceeds valid range for byte types. <" + l + ">" );
    return (byte) ( l & 0xFF );
  }
  
  public short getShort( int columnIndex ) throws SQLException {
    long l = getLong( columnIndex );
    // Same range check as getByte, for -32768..32767.
    if ( ( l > Short.MAX_VALUE ) || ( l < Short.MIN_VALUE ) )
      throw OraDriver.createSqlException( "Number exceeds valid range for short types. <" + l + ">" );
    return (short) ( l & 0xFFFF );
  }
  
  public int getInt( int columnIndex ) throws SQLException {
    long l = getLong( columnIndex );
    // 0xFFFFFFFF is the int -1, which widens to -1L, so the AND keeps every bit and only the cast
    // narrows a value already known to fit.
    if ( ( l > Integer.MAX_VALUE ) || ( l < Integer.MIN_VALUE ) )
      throw OraDriver.createSqlException( "Number exceeds valid range for integer types. <" + l + ">" );
    return (int) ( l & 0xFFFFFFFF );
  }
  
  /**
   * Returns the column as a long, decoding number codes straight from their base-100 bytes and
   * parsing text; SQL null, unparsable text and codes with no numeric reading all give 0.
   * Fractional parts are dropped toward zero, so -1.7 gives -1.
   */
  public long getLong( int columnIndex ) throws SQLException {
    try {
      String s; byte[] bytes = null;
      int type = columns.getColumnType( columnIndex - 1 );
      switch ( type ) {
        case 1:
        case 8:
        case 96:
          s = getString( columnIndex );
          if ( s == null ) return 0;
          // Text is trimmed and must be a plain whole number; "12.5" fails to parse and yields 0
          // instead of an error.
          try { return Long.parseLong( s.trim() ); } catch ( Throwable t2 ) { return 0; }
        case 2:
        case 6:
          bytes = getBytes( columnIndex );
          if (bytes == null) return 0L;
          // A one-byte value has no digit groups and reads as zero, matching decodeNumber.
          if (bytes.length == 1) return 0L;
          
          // The sign is the high bit of the first byte: it is set for positive values, which
          // therefore read as a negative Java byte. Negative values store the exponent bitwise
          // inverted, hence the ~ before masking.
          boolean positive = bytes[0]<0;
          int exponent = (int)(((positive? bytes[0] : ~bytes[0])&0x7F)) - 65;
          // negative numbers carry a trailing terminator byte unless the array is full
          boolean fixOffset = !positive && bytes.length!=21;
          
          // length counts the first byte, so length - 1 digit groups are copied below.
          int length = bytes.length - (fixOffset ? 1:0);
          
          // A negative base-100 exponent means a magnitude below one, which truncates to 0.
          if (exponent < 0) return 0L;
          
          // Build the temporary array with the real digits in it.
          // * Clear the numberBuffer.
          for (int i=0;i<numberBuffer.length;i++) numberBuffer[i]=0;
          // Positive groups are stored as digit plus 1 and negative ones as 101 minus digit; both
          // forms come back as 0..99. For 123, stored as {0xC2, 2, 24}: the exponent is 66 - 65 =
          // 1 and the groups are 1 and 23.
          for (int i=0;i<length-1;i++)
            numberBuffer[i] = positive ? (byte)((bytes[i+1] & 0xFF)-1) : (byte)(101 - (int)(bytes[i+1] & 0xFF));
          
          long result=0;
          // An exponent of 9 means ten integer groups, up to twenty digits, where the value may or
          // may not fit in a long; a larger exponent is rejected outright.
          if (exponent >= 9) {
            if (exponent != 9) {
              throw OraDriver.createSqlException("Number exceeds valid range for long types.");
            }
            // Overflow check against the digit groups of Long.MAX_VALUE / Long.MIN_VALUE:
            int i=0;
            // Walks the groups while they equal the limit: a larger group throws, a smaller one
            // proves the value fits and ends the check, and a value equal in all ten groups
            // passes.
            for (;i<exponent+1;i++) {
              if (!(numberBuffer[i]<(positive ? LONG_LIMITS_A[i] : LONG_LIMITS_B[i]))) {
                if (numberBuffer[i]>(positive ? LONG_LIMITS_A[i] : LONG_LIMITS_B[i])) {
                  throw OraDriver.createSqlException("Number exceeds valid range for long types.");
                }
                // Still the same, just go one further.
                continue;
              }
              // Smaller, so it fits.
              break;
            }
            result=0;
            // Same accumulation as the other branch, run only once the limit check has passed.
            for (int j=0;j<exponent+1;j++) {
              result+=(numberBuffer[j]);
              if (j<exponent) {
                result*=100;
              }
            }
          } else {
            // Horner's rule in base 100: for groups 1 and 23 with exponent 1, the result is 1 *
            // 100 + 23 = 123. Groups after index exponent hold fractional digits and are never
            // read, and the zeroed buffer makes a value stored with one group, such as 100, come
            // out as 1 * 100 + 0.
            for (int j=0;j<exponent+1;j++) {
              result+=(numberBuffer[j]);
              if (j<exponent) {
                result*=100;
              }
            }
          }
          
          return positive ? result : -1 * result;
        case 11:
        case 12:
        case 23:
        case 24:
        case 102:
        case 109:
        case 111:
        case 113:
        case 114:
        case 180:
        case 181:
        case 231:
          // reads the column so that wasNull() is set
          getBytes( columnIndex );
          return 0;
        case 112:
          Clob cl = getClob( columnIndex );
          if ( cl == null ) return 0;
          s = cl.getSubString( 1, (int) cl.length() ).trim();
          // Clob text is parsed the same way as text columns, with a failed parse giving 0.
          try { return Long.parseLong( s ); } catch ( Throwable t2 ) { return 0; }
        default: throw OraDriver.createSqlException( "Unknown datatype. <" + type + ">" );
      }
    } catch ( Throwable t ) { throw OraDriver.toSqlException( t ); }
  }
  
  /**
   * Returns the column as a float. Number codes are rebuilt from at most five leading base-100
   * groups, ten digits, then scaled by powers of 100 in double arithmetic; text is parsed, and SQL
   * null or a failed parse gives 0.
   */
  public float getFloat( int columnIndex ) throws SQLException {
    try {
      String s; byte[] bytes = null;
      int type = columns.getColumnType( columnIndex - 1 );
      switch ( type ) {
        case 1:
        case 8:
        case 96:
          s = getString( columnIndex );
          if ( s == null ) return 0;
          try { return Float.parseFloat( s.trim() ); } catch ( Throwable t2 ) { return 0; }
        case 2:
        case 6:
          bytes = getBytes( columnIndex );
          if (bytes == null) return 0.0F;
          if (bytes.length == 1) return 0.0F;
          
          boolean positive = bytes[0]<0;
          // Sign and exponent are read exactly as in getLong.
          int exponent = (int)(((positive? bytes[0] : ~bytes[0])&0x7F)) - 65;
          // negative numbers carry a trailing terminator byte unless the array is full
          boolean fixOffset = !positive && bytes.length!=21;
          
          int length = bytes.length - (fixOffset ? 1:0);
          
          // * Clear the numberBuffer.
          for (int i=0;i<numberBuffer.length;i++) numberBuffer[i]=0;
          for (int i=0;i<length-1;i++)
            numberBuffer[i] = positive ? (byte)((bytes[i+1] & 0xFF)-1) : (byte)(101 - (int)(bytes[i+1] & 0xFF));
          
          // Only the first 5 digit groups are used, which is enough for a float.
          long result=0;
          // For 1.5, stored as {0xC1, 2, 51}: the exponent is 0 and the groups are 1 and 50, so
          // result becomes 1 * 100 + 50 = 150.
          for (int i=0;i<Math.min(5, length-1);i++) {
            result+=(numberBuffer[i]);
            if (i<Math.min(5, length-1)-1) {
              result*=100;
            }
          }
          // Shift by the exponent, reduced by the groups already taken in.
          double resultDouble = result; int subtract = exponent-(Math.min(5, length-1)-1);
          for (int i=0;i<Math.abs(subtract);i++) {
            if (subtract>0) resultDouble*=100; else resultDouble/=100;
          }
          return positive ? (float) resultDouble : (float) (-1 * resultDouble);
        case 11:
        case 12:
        case 23:
        case 24:
        case 102:
        case 109:
        case 111:
        case 113:
        case 114:
        case 180:
        case 181:
        case 231:
          // reads the column so that wasNull() is set
          getBytes( columnIndex );
          return 0.0F;
        case 112:
          Clob cl = getClob( columnIndex );
          if ( cl == null ) return 0.0F;
          s = cl.getSubString( 1, (int) cl.length() ).trim();
          try { return Float.parseFloat( s ); } catch ( Throwable t2 ) { return 0.0F; }
        default: throw OraDriver.createSqlException( "Unknown datatype. <" + type + ">" );
      }
    } catch ( Throwable t ) { throw OraDriver.toSqlException( t ); }
  }
  
  /**
   * Goes through getBigDecimal with the keep-scale value, so a NUMBER is decoded exactly before
   * the conversion; SQL null, and every code getBigDecimal maps to null, give 0.
   */
  public double getDouble( int columnIndex ) throws SQLException {
    try {
      BigDecimal bd = getBigDecimal( columnIndex, 123456789 );
      return bd == null ? 0 : bd.doubleValue();
    } catch ( Throwable t ) { throw OraDriver.toSqlException( t ); }
  }
  
  /**
   * Returns the column as a BigDecimal, rescaled with half-up rounding unless scale is 123456789,
   * which keeps the scale the value was decoded or parsed with; 2.345 with scale 2 gives 2.35. A
   * negative scale is rejected before the column is touched.
   */
  public BigDecimal getBigDecimal( int columnIndex, int scale ) throws SQLException {
    try {
      if ( scale < 0 ) throw OraDriver.createSqlException( "Invalid scale. <" + scale + ">" );
      int type = columns.getColumnType( columnIndex - 1 );
      switch ( type ) {
        case 1:
        case 8:
        case 96: {
          String s = getString( columnIndex );
          if ( s == null ) return null;
          try {
            BigDecimal bd = new BigDecimal( s.trim() );
            if ( scale != 123456789 ) bd = bd.setScale( scale, BigDecimal.ROUND_HALF_UP );
            return bd;
          } catch ( Throwable t2 ) { return null; }
        }
        case 2:
        case 6: {
          byte[] bytes = getBytes( columnIndex );
          if ( bytes == null ) return null;
          // decodeNumber returns ZERO for a one-byte value; bytes is already known to be non-null
          // here.
          BigDecimal bd = decodeNumber( bytes );
          if ( scale != 123456789 ) bd = bd.setScale( scale, BigDecimal.ROUND_HALF_UP );
          return bd;
        }
        case 11:
        case 12:
        case 23:
        case 24:
        case 102:
        case 109:
        case 111:
        case 113:
        case 114:
        case 180:
        case 181:
        case 231:
          // reads the column so that wasNull() is set
          getBytes( columnIndex );
          return null;
        case 112: {
          Clob cl = getClob( columnIndex );
          if ( cl == null ) return null;
          // Clob content is read whole and parsed like a text column.
          String s = cl.getSubString( 1, (int) cl.length() ).trim();
          try {
            BigDecimal bd = new BigDecimal( s.trim() );
            if ( scale != 123456789 ) bd = bd.setScale( scale, BigDecimal.ROUND_HALF_UP );
            return bd;
          } catch ( Throwable t2 ) { return null; }
        }
        default: throw OraDriver.createSqlException( "Unknown datatype. <" + type + ">" );
      }
    } catch ( Throwable t ) { throw OraDriver.toSqlException( t ); }
  }
  
  /**
   * Checks the row and index, then returns the raw column bytes. For the two Blob codes the Blob's
   * full content is returned; for any other code the row's own array is handed back, so writing
   * into it changes what later reads of this column return.
   */
  public byte[] getBytes( int columnIndex ) throws SQLException {
    checkOnValidRow(); checkColumnIndex( columnIndex );
    int type = columns.getColumnType( columnIndex - 1 );
    if ( ( type == 113 ) || ( type == 114 ) ) {
      Blob b = getBlob( columnIndex );
      if ( b == null ) return null;
      return b.getBytes( 1, (int) b.length() );
    } else return getColumnBytes( columnIndex );
  }
  
  /* Returns internal buffer, possibly shared. */
  byte[] getColumnBytes( int columnIndex ) throws SQLException {
    // An index outside 1..column count throws before rowBuffer is touched.
    checkOnValidRow(); checkColumnIndex( columnIndex );
    try {
      // A zero-length array stands for SQL null, so an empty stored value and null cannot be told
      // apart here.
      byte[] temp = (byte[]) ( (Object[])rowBuffer.elementAt( currentRow ) )[ columnIndex - 1 ];
      // wasNull is written on every read that gets this far, so it reflects the most recent column
      // whose bytes were read, by any getter.
      if ( temp.length != 0 ) { wasNull = false; return temp; }
      wasNull = true;
      return null;
    } catch ( Throwable t ) { throw OraDriver.toSqlException( t ); }
  }
  
  /**
   * Builds a java.sql.Date from the column: text and Clob content through Date.valueOf, numbers as
   * milliseconds since the epoch, and the timestamp codes from their raw bytes. Parse failures
   * give null.
   */
  public Date getDate( int columnIndex ) throws SQLException {
    try {
      Date d;
      byte[] bytes = null;
      int type = columns.getColumnType( columnIndex - 1 );
      switch ( type ) {
        case 1:
        case 8:
        case 96:
          String s = getString( columnIndex );
          if ( s == null ) return null;
          try { return Date.valueOf( s.trim() ); } catch ( Throwable t2 ) { return null; }
        case 2:
        case 6:
          long l = getLong( columnIndex );
          // wasNull is checked because getLong returns 0 both for SQL null and for a stored zero.
          if ( wasNull() ) return null;
          try { return new Date( l ); } catch ( Throwable t2 ) { return null; }
        case 12:
        case 180:
        case 181:
        case 231:
          bytes = getBytes( columnIndex );
          if (bytes == null) return null;
          break;
        case 11:
        case 23:
        case 24:
        case 102:
        case 109:
        case 111:
        case 113:
        case 114:
          // reads the column so that wasNull() is set
          getBytes( columnIndex );
          return null;
        case 112:
          Clob c = getClob( columnIndex );
          if ( c == null ) return null;
          try {
            return Date.valueOf( c.getSubString( 1, (int) c.length() ).trim() );
          } catch ( Throwable t2 ) { return null; }
        default: throw OraDriver.createSqlException( "Unknown datatype. <" + type + ">" );
      }
      
      // The first two bytes hold the century and the year within it, each offset by 100, and the
      // deprecated Date constructor wants years since 1900. Bytes 119 and 199 give 19 * 100 + 99 =
      // 1999, passed as 99.
      int year=((bytes[0]& 0xFF)-100)*100;
      year+= ((bytes[1]& 0xFF)-100);
      year=year-1900;
      // Month is stored 1-based while the constructor wants 0..11; the day byte is used as it is,
      // and the result is local midnight of that day.
      d = (Date) new Date( year, bytes[2]-1, bytes[3] );
      return d;
    } catch ( Throwable t ) { throw OraDriver.toSqlException( t ); }
  }
  
  /**
   * Same routing as getDate, producing a java.sql.Time; parse failures give null.
   */
  public Time getTime( int columnIndex ) throws SQLException {
    try {
      Time t;
      byte[] bytes = null;
      int type = columns.getColumnType( columnIndex - 1 );
      switch ( type ) {
        case 1:
        case 8:
        case 96:
          String s = getString( columnIndex );
          if ( s == null ) return null;
          try { return Time.valueOf( s.trim() ); } catch ( Throwable t2 ) { return null; }
        case 2:
        case 6:
          long l = getLong( columnIndex );
          if ( wasNull() ) return null;
          try { return new Time( l ); } catch ( Throwable t2 ) { return null; }
        case 12:
        case 180:
        case 181:
        case 231:
          bytes = getBytes( columnIndex );
          if (bytes == null) return null;
          break;
        case 11:
        case 23:
        case 24:
        case 102:
        case 109:
        case 111:
        case 113:
        case 114:
          // reads the column so that wasNull() is set
          getBytes( columnIndex );
          return null;
        case 112:
          Clob c = getClob( columnIndex );
          if ( c == null ) return null;
          try {
            return Time.valueOf( c.getSubString( 1, (int) c.length() ).trim() );
          } catch ( Throwable t2 ) { return null; }
        default: throw OraDriver.createSqlException( "Unknown datatype. <" + type + ">" );
      }
      
      // Hour, minute and second sit at bytes 4 to 6, each stored plus one; the deprecated Time
      // constructor places them on the epoch day, so the date part of the raw value is dropped.
      t = (Time) new Time( bytes[4] - 1, bytes[5] - 1, bytes[6] - 1 );
      return t;
    } catch ( Throwable t ) { throw OraDriver.toSqlException( t ); }
  }
  
  /**
   * Same routing as getDate, but for the timestamp codes it keeps date, time and, for values of 11
   * or more bytes, nanoseconds.
   */
  public Timestamp getTimestamp( int columnIndex ) throws SQLException {
    try {
      Timestamp t;
      byte[] bytes = null;
      int type = columns.getColumnType( columnIndex - 1 );
      switch ( type ) {
        case 1:
        case 8:
        case 96:
          String s = getString( columnIndex );
          if ( s == null ) return null;
          try { return Timestamp.valueOf( s.trim() ); } catch ( Throwable t2 ) { return null; }
        case 2:
        case 6:
          long l = getLong( columnIndex );
          if ( wasNull() ) return null;
          try { return new Timestamp( l ); } catch ( Throwable t2 ) { return null; }
        case 12:
        case 180:
        case 181:
        case 231:
          bytes = getBytes( columnIndex );
          if (bytes == null) return null;
          break;
        case 11:
        case 23:
        case 24:
        case 102:
        case 109:
        case 111:
        case 113:
        case 114:
          // reads the column so that wasNull() is set
          getBytes( columnIndex );
          return null;
        case 112:
          Clob c = getClob( columnIndex );
          if ( c == null ) return null;
          try {
            return Timestamp.valueOf( c.getSubString( 1, (int) c.length() ).trim() );
          } catch ( Throwable t2 ) { return null; }
        default: throw OraDriver.createSqlException( "Unknown datatype. <" + type + ">" );
      }
      
      // Year decoding matches getDate.
      int year=((bytes[0]& 0xFF)-100)*100;
      year+= ((bytes[1]& 0xFF)-100);
      year=year-1900;
      // Bytes 7 to 10, when present, hold the nanos, most significant byte first.
      int nanos = ( bytes.length >= 11 ) ? ( ( ( bytes[7] & 0xFF ) << 24 ) | ( ( bytes[8] & 0xFF ) << 16 ) | ( ( bytes[9] & 0xFF ) << 8 ) | ( bytes[10] & 0xFF ) ) : 0;
      // Month is shifted to 0..11, and hour, minute and second lose their +1 offset as in getTime.
      t = (Timestamp) new Timestamp( year, bytes[2]-1, bytes[3], bytes[4]-1,bytes[5]-1,bytes[6]-1,nanos );
      return t;
    } catch ( Throwable t ) { throw OraDriver.toSqlException( t ); }
  }
  
  /**
   * Converts the column through getString and exposes it as bytes. The deprecated
   * String.getBytes(int, int, byte[], int) keeps only the low eight bits of each char, so
   * characters above 255 do not survive.
   */
  public java.io.InputStream getAsciiStream( int columnIndex ) throws SQLException {
    try {
      String s = getString( columnIndex );
      if ( s == null ) return null;
      byte[] temp = new byte[s.length()];
      s.getBytes( 0, temp.length, temp, 0 );
      return new ByteArrayInputStream( temp );
    } catch ( Throwable t ) { throw OraDriver.toSqlException( t ); }
  }
  
  /**
   * Encodes each char as two bytes, high byte first, so the stream is twice the string's length;
   * 'A' (0x0041) becomes 0x00 then 0x41.
   */
  public java.io.InputStream getUnicodeStream( int columnIndex ) throws SQLException {
    try {
      String s = getString( columnIndex );
      if ( s == null ) return null;
      byte[] temp = new byte[ s.length() << 1];
      char ch;
      for ( int i = 0, len = s.length(); i < len; i++ ) {
        ch = s.charAt( i );
        temp[ i << 1 ] = (byte) ( ( ch >> 8 ) & 0xFF );
        temp[ ( i << 1 ) + 1 ] = (byte) ( ch & 0xFF );
      }
      return new java.io.ByteArrayInputStream( temp );
    } catch ( Throwable t ) { throw OraDriver.toSqlException( t ); }
  }
  
  /**
   * LOB codes stream from the Blob itself; other codes wrap the array getBytes returns, which for
   * non-LOB columns is the row's own array.
   */
  public java.io.InputStream getBinaryStream( int columnIndex ) throws SQLException {
    try {
      int type = columns.getColumnType( columnIndex - 1 );
      if ( ( type == 113 ) || ( type == 114 ) ) {
        Blob b = getBlob( columnIndex );
        if ( b == null ) return null;
        return b.getBinaryStream();
      } else {
        byte[] temp = getBytes( columnIndex );
        return ( temp == null ) ? null : new ByteArrayInputStream( temp );
      }
    } catch ( Throwable t ) { throw OraDriver.toSqlException( t ); }
  }
  
  /**
   * Picks a Java type per type code: String for text codes, BigDecimal or a precision-based type
   * for number codes, Timestamp for the timestamp codes, byte arrays for the raw and remaining
   * binary codes, and Clob or Blob objects for LOBs. An unknown code raises an SQLException.
   */
  public Object getObject( int columnIndex ) throws SQLException {
    try {
      int type = columns.getColumnType( columnIndex - 1 );
      switch ( type ) {
        case 1:
        case 11:
        case 96:
          return getString( columnIndex );
        case 2:
        case 6:
          // Optionally map NUMBER columns to a Java type by their precision and scale.
          if (connection.useNumberObjectTypes)
            return getObjectByType( columnIndex );
          return getBigDecimal( columnIndex, 123456789 );
        case 8:
          return getString( columnIndex );
        case 12:
        case 180:
        case 181:
        case 231:
          return getTimestamp( columnIndex );
        case 23:
          return getBytes( columnIndex );
        case 24:
          return getBytes( columnIndex );
        case 102:
        case 109:
        case 111:
          return getBytes( columnIndex );
        case 112:
          return getClob( columnIndex );
        case 113:
        case 114:
          return getBlob( columnIndex );
        default: throw OraDriver.createSqlException( "Unknown datatype. <" + type + ">" );
      }
    } catch ( Throwable t ) { throw OraDriver.toSqlException( t ); }
  }
  
  /**
   * Each name-based getter resolves the name with findColumn and delegates to the index version,
   * so an unknown name throws before any row check.
   */
  public String getString( String columnName ) throws SQLException { return getString( findColumn( columnName ) ); }
  
  public boolean getBoolean( String columnName ) throws SQLException { return getBoolean( findColumn( columnName ) ); }
  
  public byte getByte( String columnName ) throws SQLException { return getByte( findColumn( columnName ) ); }
  
  public short getShort( String columnName ) throws SQLException { return getShort( findColumn( columnName ) ); }
  
  public int getInt( String columnName ) throws SQLException { return getInt( findColumn( columnName ) ); }
  
  public long getLong( String columnName ) throws SQLException { return getLong( findColumn( columnName ) ); }
  
  public float getFloat( String columnName ) throws SQLException { return getFloat( findColumn( columnName ) ); }
  
  public double getDouble( String columnName ) throws SQLException { return getDouble( findColumn( columnName ) ); }
  
  public BigDecimal getBigDecimal( String columnName, int scale ) throws SQLException { return getBigDecimal( findColumn( columnName ), scale ); }
  
  public byte[] getBytes( String columnName ) throws SQLException { return getBytes( findColumn( columnName ) ); }
  
  public Date getDate( String columnName ) throws SQLException { return getDate( findColumn( columnName ) ); }
  
  public Time getTime( String columnName ) throws SQLException { return getTime( findColumn( columnName ) ); }
  
  public Timestamp getTimestamp( String columnName ) throws SQLException { return getTimestamp( findColumn( columnName ) ); }
  
  public java.io.InputStream getAsciiStream( String columnName ) throws SQLException { return getAsciiStream( findColumn( columnName ) ); }
  
  /**@deprecated*/
  public java.io.InputStream getUnicodeStream( String columnName ) throws SQLException { return getUnicodeStream( findColumn( columnName ) ); }
  
  public java.io.InputStream getBinaryStream( String columnName ) throws SQLException { return getBinaryStream( findColumn( columnName ) ); }
  
  public Object getObject( String columnName ) throws SQLException { return getObject( findColumn( columnName ) ); }
  
  /**
   * The chain built by addWarning, or null when none was added.
   */
  public SQLWarning getWarnings() throws SQLException { return warnings; }
  
  public void clearWarnings() throws SQLException { warnings = null; }
  
  /**
   * Reports the call as unsupported through the connection, and returns null if that call returns
   * normally.
   */
  public String getCursorName() throws SQLException {
    statement.connection.reportUnsupported( "getCursorName()" );
    return null;
  }
  
  public ResultSetMetaData getMetaData() throws SQLException { return metaData; }
  
  /**
   * indexOfColumn gives a zero-based position or -1; the result becomes a 1-based JDBC index, and
   * a name it does not find raises an SQLException.
   */
  public int findColumn( String columnName ) throws SQLException {
    checkNotNull( columnName );
    int index = columns.indexOfColumn( columnName );
    if ( index != -1 ) return index + 1;
    else throw OraDriver.createSqlException( "Column not found. <" + columnName + ">" );
  }
  
  /**
   * Reads the full value through getString up front; the reader does not stream from the server.
   */
  public Reader getCharacterStream( int columnIndex ) throws SQLException {
    try {
      String s = getString( columnIndex );
      return ( s == null ) ? null : new StringReader( s );
    } catch ( Throwable t ) { throw OraDriver.toSqlException( t ); }
  }
  
  public BigDecimal getBigDecimal( int columnIndex ) throws SQLException { return getBigDecimal( columnIndex, 123456789 ); }
  
  /**
   * Returns null only if connection.unsupported returns normally; getRef and getArray below work
   * the same way.
   */
  public Object getObject( int columnIndex, java.util.Map typeMap ) throws SQLException {
    connection.unsupported( "getObject( int, Map )" );
    return null;
  }
  
  public Ref getRef( int columnIndex ) throws SQLException {
    connection.unsupported( "getRef( int )" );
    return null;
  }
  
  /**
   * Reads the raw bytes through getColumnBytes, not getBytes, because getBytes calls back into
   * getBlob for the two Blob codes and would recurse. The read happens before the type check, so
   * wasNull and the row and index checks apply even when a non-Blob column gives null.
   */
  public Blob getBlob( int columnIndex ) throws SQLException {
    try {
      byte[] ba = getColumnBytes( columnIndex );
      int type = columns.getColumnType( columnIndex - 1 );
      if ( ( type != 113 ) && ( type != 114 ) ) return null;
      if ( ba == null ) return null;
      // The first Blob code gets an OraBlob tied to the column's table, this result's tableName
      // and the row's extra bytes; the second gets an OraTemporaryBlob built from the bytes alone.
      if (type == 113) {
        byte[] extra = null;
        // blobExtras is indexed by the position in the current batch, the same index used for
        // rowBuffer.
        if (blobExtras!=null) extra = (byte[])blobExtras.elementAt( currentRow );
        return new OraBlob( connection, ba, columns.getTableName( columnIndex - 1 ), tableName, extra );
      } else {
        return new OraTemporaryBlob( connection, ba );
      }
    } catch ( Throwable t ) { throw OraDriver.toSqlException( t ); }
  }
  
  /**
   * Goes through getBytes, which for the Clob code reaches getColumnBytes directly; columns of any
   * other code return null after getBytes has read them.
   */
  public Clob getClob( int columnIndex ) throws SQLException {
    try {
      byte[] ka = getBytes( columnIndex );
      int type = columns.getColumnType( columnIndex - 1 );
      if ( type != 112 ) return null;
      if ( ka == null ) return null;
      
      byte[] extra = null;
      if (blobExtras!=null) extra = (byte[])blobExtras.elementAt( currentRow );
      return new OraClob( connection, ka, columns.getTableName( columnIndex - 1 ), tableName, extra );
    } catch ( Throwable t ) { throw OraDriver.toSqlException( t ); }
  }
  
  public Array getArray( int columnIndex ) throws SQLException {
    connection.unsupported( "getArray( int )" );
    return null;
  }
  
  /**
   * Copies the Date, then shifts its millisecond value by the difference
   * OraDriver.getTimeZoneOffsetDiff reports for the given Calendar; getTime below works the same
   * way.
   */
  public Date getDate( int columnIndex, Calendar cal ) throws SQLException {
    Date temp = getDate( columnIndex );
    if ( temp == null ) return null;
    temp = (Date) new Date( temp.getTime() );
    temp.setTime( temp.getTime() + OraDriver.getTimeZoneOffsetDiff( temp, cal ) );
    return temp;
  }
  
  public Time getTime( int columnIndex, Calendar cal ) throws SQLException {
    Time temp = getTime( columnIndex );
    if ( temp == null ) return null;
    temp = (Time) new Time( temp.getTime() );
    temp.setTime( temp.getTime() + OraDriver.getTimeZoneOffsetDiff( temp, cal ) );
    return temp;
  }
  
  /**
   * The copy is built from getTime(), which carries milliseconds only, so nanoseconds below one
   * millisecond are not kept in the result.
   */
  public Timestamp getTimestamp( int columnIndex, Calendar cal ) throws SQLException {
    Timestamp temp = getTimestamp( columnIndex );
    if ( temp == null ) return null;
    temp = new Timestamp( temp.getTime() );
    temp.setTime( temp.getTime() + OraDriver.getTimeZoneOffsetDiff( temp, cal ) );
    return temp;
  }
  
  public Reader getCharacterStream( String columnName ) throws SQLException { return getCharacterStream( findColumn( columnName ) ); }
  
  public BigDecimal getBigDecimal( String columnName ) throws SQLException { return getBigDecimal( findColumn( columnName ) ); }
  
  public Object getObject( String columnName, java.util.Map typeMap ) throws SQLException { return getObject( findColumn( columnName ), typeMap ); }
  
  public Ref getRef( String columnName ) throws SQLException { return getRef( findColumn( columnName ) ); }
  
  public Blob getBlob( String columnName ) throws SQLException { return getBlob( findColumn( columnName ) ); }
  
  public Clob getClob( String columnName ) throws SQLException { return getClob( findColumn( columnName ) ); }
  
  public Array getArray( String columnName ) throws SQLException { return getArray( findColumn( columnName ) ); }
  
  public Date getDate( String columnName, Calendar cal ) throws SQLException { return getDate( findColumn( columnName ), cal ); }
  
  public Time getTime( String columnName, Calendar cal ) throws SQLException { return getTime( findColumn( columnName ), cal ); }
  
  public Timestamp getTimestamp( String columnName, Calendar cal ) throws SQLException { return getTimestamp( findColumn( columnName ), cal ); }
  
  /**
   * Rows received from the server so far, not the number stepped onto.
   */
  int getRowCount() { return rowCount; }
  
  /**
   * 1-based position across all batches while on a row; 0 before the first row and after the end.
   */
  public int getRow() { return onValidRow ? rowsSeen : 0; }
  
  /**
   * Reads currentRow, which is -1 before the first row and also right after next() receives an
   * empty batch.
   */
  public boolean isBeforeFirst() { return currentRow < 0; }
  
  /**
   * True when no rows have been received at all, including before the first next() call, or when
   * rows were seen and the cursor has since run off the end.
   */
  public boolean isAfterLast() { int rc = getRowCount(); return ( rc == 0 ) || ( ( rowsSeen > 0 ) && !onValidRow ); }
  
  public boolean isFirst() { return onValidRow && ( rowsSeen == 1 ); }
  
  /**
   * True only on the final row of the current batch when no further rows can come, either because
   * the server reported the end or because maxRows rows have been received.
   */
  public boolean isLast() { return onValidRow && ( currentRow == ( rowBuffer.size() - 1 ) ) && ( exhausted || ( ( maxRows != 0 ) && ( rowCount >= maxRows ) ) ); }
  
  /**
   * Each scrolling method throws, since next() is the only way the cursor moves.
   */
  public void beforeFirst() throws SQLException { throw OraDriver.createSqlException( FORWARD_ONLY_MESSAGE ); }
  
  public void afterLast() throws SQLException { throw OraDriver.createSqlException( FORWARD_ONLY_MESSAGE ); }
  
  public boolean first() throws SQLException { throw OraDriver.createSqlException( FORWARD_ONLY_MESSAGE ); }
  
  public boolean last() throws SQLException { throw OraDriver.createSqlException( FORWARD_ONLY_MESSAGE ); }
  
  public boolean absolute( int row ) throws SQLException { throw OraDriver.createSqlException( FORWARD_ONLY_MESSAGE ); }
  
  public boolean relative( int rows ) throws SQLException { throw OraDriver.createSqlException( FORWARD_ONLY_MESSAGE ); }
  
  public boolean previous() throws SQLException { throw OraDriver.createSqlException( FORWARD_ONLY_MESSAGE ); }
  
  public void moveToInsertRow() throws SQLException { throw OraDriver.createSqlException( FORWARD_ONLY_MESSAGE ); }
  
  public void moveToCurrentRow() throws SQLException { throw OraDriver.createSqlException( FORWARD_ONLY_MESSAGE ); }
  
  /**
   * Checks the direction against the three JDBC constants, then reports the call as unsupported;
   * getFetchDirection keeps returning FETCH_FORWARD.
   */
  public void setFetchDirection( int direction ) throws SQLException {
    if ( ( direction != FETCH_FORWARD ) && ( direction != FETCH_REVERSE ) && ( direction != FETCH_UNKNOWN ) )
      throw OraDriver.createSqlException( "Invalid fetch direction. <" + direction + ">" );
    connection.reportUnsupported( "setFetchDirection( int )" );
  }
  
  public int getFetchDirection() throws SQLException { return FETCH_FORWARD; }
  
  /**
   * Negative values throw, and 0 selects 256 rows. The new size applies from the next request to
   * the server.
   */
  public void setFetchSize( int rows ) throws SQLException {
    checkFetchSize( rows );
    if ( rows == 0 ) fetchSize = 256;
    else fetchSize = rows;
  }
  
  public int getFetchSize() throws SQLException { return fetchSize; }
  
  public int getType() throws SQLException { return resultSetType; }
  
  public int getConcurrency() throws SQLException { return concurrency; }
  
  public boolean rowUpdated() throws SQLException { throw OraDriver.createSqlException( FORWARD_ONLY_MESSAGE ); }
  
  public boolean rowInserted() throws SQLException { throw OraDriver.createSqlException( FORWARD_ONLY_MESSAGE ); }
  
  public boolean rowDeleted() throws SQLException { throw OraDriver.createSqlException( FORWARD_ONLY_MESSAGE ); }
  
  /**
   * Each index-based update method throws with the forward-only message.
   */
  public void updateNull( int columnIndex ) throws SQLException { throw OraDriver.createSqlException( FORWARD_ONLY_MESSAGE ); }
  
  public void updateBoolean( int columnIndex, boolean x ) throws SQLException { throw OraDriver.createSqlException( FORWARD_ONLY_MESSAGE ); }
  
  public void updateByte( int columnIndex, byte x ) throws SQLException { throw OraDriver.createSqlException( FORWARD_ONLY_MESSAGE ); }
  
  public void updateShort( int columnIndex, short x ) throws SQLException { throw OraDriver.createSqlException( FORWARD_ONLY_MESSAGE ); }
  
  public void updateInt( int columnIndex, int x ) throws SQLException { throw OraDriver.createSqlException( FORWARD_ONLY_MESSAGE ); }
  
  public void updateLong( int columnIndex, long x ) throws SQLException { throw OraDriver.createSqlException( FORWARD_ONLY_MESSAGE ); }
  
  public void updateFloat( int columnIndex, float x ) throws SQLException { throw OraDriver.createSqlException( FORWARD_ONLY_MESSAGE ); }
  
  public void updateDouble( int columnIndex, double x ) throws SQLException { throw OraDriver.createSqlException( FORWARD_ONLY_MESSAGE ); }
  
  public void updateBigDecimal( int columnIndex, BigDecimal x ) throws SQLException { throw OraDriver.createSqlException( FORWARD_ONLY_MESSAGE ); }
  
  public void updateString( int columnIndex, String x ) throws SQLException { throw OraDriver.createSqlException( FORWARD_ONLY_MESSAGE ); }
  
  public void updateBytes( int columnIndex, byte[] x ) throws SQLException { throw OraDriver.createSqlException( FORWARD_ONLY_MESSAGE ); }
  
  public void updateDate( int columnIndex, java.sql.Date x ) throws SQLException { throw OraDriver.createSqlException( FORWARD_ONLY_MESSAGE ); }
  
  public void updateTime( int columnIndex, java.sql.Time x ) throws SQLException { throw OraDriver.createSqlException( FORWARD_ONLY_MESSAGE ); }
  
  public void updateTimestamp( int columnIndex, java.sql.Timestamp x ) throws SQLException { throw OraDriver.createSqlException( FORWARD_ONLY_MESSAGE ); }
  
  public void updateAsciiStream( int columnIndex, java.io.InputStream x, int length ) throws SQLException { throw OraDriver.createSqlException( FORWARD_ONLY_MESSAGE ); }
  
  public void updateBinaryStream( int columnIndex, java.io.InputStream x, int length ) throws SQLException { throw OraDriver.createSqlException( FORWARD_ONLY_MESSAGE ); }
  
  public void updateCharacterStream( int columnIndex, java.io.Reader x, int length ) throws SQLException { throw OraDriver.createSqlException( FORWARD_ONLY_MESSAGE ); }
  
  public void updateObject( int columnIndex, Object x, int scale ) throws SQLException { throw OraDriver.createSqlException( FORWARD_ONLY_MESSAGE ); }
  
  public void updateObject( int columnIndex, Object x ) throws SQLException { throw OraDriver.createSqlException( FORWARD_ONLY_MESSAGE ); }
  
  /**
   * Name-based update methods resolve the name first, so an unknown name raises the
   * column-not-found error instead of the forward-only message.
   */
  public void updateNull( String columnName ) throws SQLException { updateNull( findColumn( columnName ) ); }
  
  public void updateBoolean( String columnName, boolean x ) throws SQLException { updateBoolean( findColumn( columnName ), x ); }
  
  public void updateByte( String columnName, byte x ) throws SQLException { updateByte( findColumn( columnName ), x ); }
  
  public void updateShort( String columnName, short x ) throws SQLException { updateShort( findColumn( columnName ), x ); }
  
  public void updateInt( String columnName, int x ) throws SQLException { updateInt( findColumn( columnName ), x ); }
  
  public void updateLong( String columnName, long x ) throws SQLException { updateLong( findColumn( columnName ), x ); }
  
  public void updateFloat( String columnName, float x ) throws SQLException { updateFloat( findColumn( columnName ), x ); }
  
  public void updateDouble( String columnName, double x ) throws SQLException { updateDouble( findColumn( columnName ), x ); }
  
  public void updateBigDecimal( String columnName, BigDecimal x ) throws SQLException { updateBigDecimal( findColumn( columnName ), x ); }
  
  public void updateString( String columnName, String x ) throws SQLException { updateString( findColumn( columnName ), x ); }
  
  public void updateBytes( String columnName, byte[] x ) throws SQLException { updateBytes( findColumn( columnName ), x ); }
  
  public void updateDate( String columnName, java.sql.Date x ) throws SQLException { updateDate( findColumn( columnName ), x ); }
  
  public void updateTime( String columnName, java.sql.Time x ) throws SQLException { updateTime( findColumn( columnName ), x ); }
  
  public void updateTimestamp( String columnName, java.sql.Timestamp x ) throws SQLException { updateTimestamp( findColumn( columnName ), x ); }
  
  public void updateAsciiStream( String columnName, java.io.InputStream x, int length ) throws SQLException { updateAsciiStream( findColumn( columnName ), x, length ); }
  
  public void updateBinaryStream( String columnName, java.io.InputStream x, int length ) throws SQLException { updateBinaryStream( findColumn( columnName ), x, length ); }
  
  public void updateCharacterStream( String columnName, java.io.Reader reader, int length ) throws SQLException { updateCharacterStream( findColumn( columnName ), reader, length ); }
  
  public void updateObject( String columnName, Object x, int scale ) throws SQLException { updateObject( findColumn( columnName ), x, scale ); }
  
  public void updateObject( String columnName, Object x ) throws SQLException { updateObject( findColumn( columnName ), x ); }
  
  public void insertRow() throws SQLException { throw OraDriver.createSqlException( FORWARD_ONLY_MESSAGE ); }
  
  public void updateRow() throws SQLException { throw OraDriver.createSqlException( FORWARD_ONLY_MESSAGE ); }
  
  public void deleteRow() throws SQLException { throw OraDriver.createSqlException( FORWARD_ONLY_MESSAGE ); }
  
  public void refreshRow() throws SQLException { throw OraDriver.createSqlException( FORWARD_ONLY_MESSAGE ); }
  
  public void cancelRowUpdates() throws SQLException { throw OraDriver.createSqlException( FORWARD_ONLY_MESSAGE ); }
  
  /**
   * Null once close() has run.
   */
  public Statement getStatement() throws SQLException { return statement; }
  
  CachedResultSet() { }
  
  /**
   * Takes the fetch size, the row limit and the value kept as fetchFlags from the statement at
   * creation, so later changes to the statement do not reach this result. Nothing is fetched until
   * next() is first called.
   */
  CachedResultSet( OraStatement _statement, ResultDescriptor columns ) throws SQLException {
    this.statement = _statement;
    connection = statement.connection;
    this.columns = columns;
    fetchSize = _statement.fetchSize;
    maxRows = _statement.maxRows;
    fetchFlags = _statement.maxFieldSize;
    metaData = new OraResultSetMetaData( connection, this.columns );
  }
  
  /**
   * Runs close() when the object is garbage-collected; close only sets fields.
   */
  protected void finalize() throws SQLException { close(); }
  
  /* Maps a NUMBER column to Boolean, Byte, Short, Integer, Long, Float or Double
     by its precision and scale, falling back to BigDecimal. */
  Object getObjectByType( int columnIndex ) throws SQLException {
    // With scale 0, precision picks the type: 1 gives Boolean, 2 Byte, 3 to 4 Short, 5 to 9
    // Integer, 10 to 18 Long, anything else BigDecimal. A column of precision 3 and scale 0
    // holding 250 comes back as Short 250. Each branch checks wasNull, so SQL null gives null
    // rather than a zero object.
    try {
      int scale = columns.getScale( columnIndex - 1 );
      int precision = columns.getPrecision( columnIndex - 1 );
      
      if ( scale == 0 ) {
        if ( precision == 1 ) {
          boolean b = getBoolean( columnIndex );
          return wasNull() ? null : new Boolean( b );
        } else {
          if ( precision > 1 && precision <= 2 ) {
            byte b = getByte( columnIndex );
            return wasNull() ? null : new Byte( b );
          } else if ( precision > 2 && precision <= 4 ) {
            short s = getShort( columnIndex );
            return wasNull() ? null : new Short( s );
          } else if ( precision > 4 && precision <= 9 ) {
            int i = getInt( columnIndex );
            return wasNull() ? null : new Integer( i );
          } else if ( precision > 9 && precision <= 18 ) {
            long l = getLong( columnIndex );
            return wasNull() ? null : new Long( l );
          } else {
            return getBigDecimal( columnIndex, 123456789 );
          }
        }
      } else if ( ( precision == 63 ) && ( scale == -127 ) ) {
        // Reached only for precision 63 with scale -127; apart from 126 with -127 below, every
        // other nonzero scale stays BigDecimal.
        float f = getFloat( columnIndex );
        return wasNull() ? null : new Float( f );
      } else if ( ( precision == 126 ) && ( scale == -127 ) ) {
        double d = getDouble( columnIndex );
        return wasNull() ? null : new Double( d );
      } else {
        return getBigDecimal( columnIndex, 123456789 );
      }
    } catch ( Throwable t ) { throw OraDriver.toSqlException( t ); }
  }
  
  /**
   * The first message becomes the head warning and later ones are chained with setNextWarning,
   * each prefixed with "[OraDriver] "; clearWarnings drops the whole chain.
   */
  void addWarning( String msg ) throws SQLException {
    if ( warnings == null ) warnings = new SQLWarning( ( "[OraDriver] " + msg ) );
    else warnings.setNextWarning( new SQLWarning( ( "[OraDriver] " + msg ) ) );
  }
  
  /* Decodes an Oracle NUMBER in its wire format. */
  BigDecimal decodeNumber( byte[] bytes ) throws SQLException {
    try {
      // Null or empty input gives null; getBigDecimal, its caller here, already rejects null.
      if ( ( bytes == null ) || ( bytes.length == 0 ) ) return null;
      int exponent;
      boolean positive, fixOffset;
      int length;
      
      // The first byte holds the sign and the exponent.
      positive = bytes[ 0 ] < 0;
      
      // A single byte carries no digit groups and reads as zero.
      if (bytes.length == 1) {
        return ZERO;
      }
      
      // Digits and exponent are grouped in base 100.
      exponent = ( ( positive ? bytes[ 0 ] : ~bytes[ 0 ] ) & 0x7F ) - 65;
      // Negative numbers with fewer than 20 digit bytes end with the terminator byte 102 that has to be cut.
      fixOffset = !positive && ( bytes[ bytes.length - 1 ] == 102 );
      
      // Unlike getLong and getFloat, the trailing byte is recognised by its value rather than by
      // the array length.
      length = bytes.length - ( fixOffset ? 1 : 0 );
      
      // Build the temporary array with the real digits in it.
      // * Clear the numberBuffer.
      for ( int i = 0; i < numberBuffer.length; i++ ) numberBuffer[ i ] = 0;
      // Turns stored groups into 0..99 the same way as getLong.
      for ( int i = 0; i < length - 1; i++ )
        numberBuffer[ i ] = positive ? (byte) ( ( bytes[ i + 1 ] & 0xFF ) - 1 ) : (byte) ( 101 - (int) ( bytes[ i + 1 ] & 0xFF ) );
      
      // Build the digit string with the point after the first group.
      StringBuffer sb = new StringBuffer();
      if ( !positive ) sb.append( '-' );
      
      // The first group is written without a leading zero, so 1 becomes "1" rather than "01"; each
      // later group takes two digits.
      if ( numberBuffer[ 0 ] / 10 != 0 ) sb.append( DIGITS[ numberBuffer[ 0 ] / 10 ] );
      sb.append( DIGITS[ ( numberBuffer[ 0 ] ) % 10 ] );
      // The point follows the first group, giving the form d.dd..., which the exponent then
      // shifts. For 123, stored as {0xC2, 2, 24}, the string is "1.23".
      if ( length > 2 ) sb.append( '.' );
      
      for ( int j = 1; j < length - 1; j++ ) {
        sb.append( DIGITS[ numberBuffer[ j ] / 10 ] );
        sb.append( DIGITS[ numberBuffer[ j ] % 10 ] );
      }
      
      // BigDecimal keeps the scale of the string, so trailing zero groups stay part of the value.
      BigDecimal bd = new BigDecimal( sb.toString() );
      
      // Apply the base 100 exponent.
      if ( exponent != 0 ) {
        // Each base-100 exponent step is two decimal places: "1.23" with exponent 1 moves right by
        // 2 to 123. For {0x3E, 100, 102} the exponent is 0, the trailing 102 is cut, and the group
        // 101 - 100 = 1 gives -1.
        if ( exponent > 0 ) {
          bd = bd.movePointRight( exponent << 1 );
        } else {
          // With an exponent of -1 and a single group 50, the string "50" moves two places left to
          // 0.50.
          bd = bd.movePointLeft( -( exponent << 1 ) );
        }
      }
      
      return bd;
    } catch ( Throwable t ) { throw OraDriver.toSqlException( t ); }
  }
  
  /**
   * Fails when close() has run, when there is no connection, or when the connection reports its
   * owner closed; in this class only next() calls it.
   */
  void checkOpen() throws SQLException { if ( ( closed ) || ( connection == null ) || ( connection.ownerClosed ) ) throw OraDriver.createSqlException( "Resultset is closed." ); };
  
  void checkFetchSize( int value ) throws SQLException { if ( value < 0 ) throw OraDriver.createSqlException( "Invalid negative parameter. <" + value + ">" ); }
  
  void checkNotNull( Object test ) throws SQLException { if ( test == null ) throw OraDriver.createSqlException( "Parameter is null." ); }
  
  /**
   * Valid indexes run from 1 to columns.getColumnCount().
   */
  void checkColumnIndex( int index ) throws SQLException { if ( ( index < 1 ) || ( index > columns.getColumnCount() ) ) throw OraDriver.createSqlException( "Invalid column index. <" + index + ">" ); }
  
  /**
   * onValidRow is true only after a next() that returned true and until a next() that returns
   * false.
   */
  void checkOnValidRow() throws SQLException { if ( !onValidRow ) throw OraDriver.createSqlException( "Not on a valid row." ); }
  
  /* Returns the first token after FROM, ignoring text in single quotes; null if none is found. */
  String getTableNameFromSql( String sql ) throws SQLException {
    // Scans the lowercased SQL once, splitting on whitespace outside quotes; tokens before FROM
    // are compared with "from", and the first non-empty token after it is returned as it stands.
    // "select a from emp where x = 1" gives "emp" at the following space, and "select * from emp"
    // gives "emp" from the end-of-text check. Only whitespace ends a token, so "from a,b" returns
    // "a,b". Any exception gives null.
    try {
      boolean inSingle = false, inDouble = false, escapeSingle = false, escapeDouble = false, foundFrom = false;
      // Lowercasing the whole text means the returned name is lowercase too, even when it was
      // written in double quotes.
      char[] chars = sql.toLowerCase().toCharArray();
      StringBuffer temp = new StringBuffer();
      for ( int i = 0; i < chars.length; i++ ) {
        // Opening a quote clears the token, and text inside single quotes is never appended. A doubled
        // quote inside quotes is an escape, not a close.
        switch ( chars[ i ] ) {
          // A single quote inside double quotes is ordinary text, just as a double quote inside
          // single quotes is below.
          case '\'': {
            if ( inDouble ) break;
            if ( inSingle ) {
              if ( escapeSingle ) { escapeSingle = false; break; }
              // A doubled quote sets the escape flag, and the second quote of the pair clears it
              // instead of closing the string.
              if ( ( i < ( chars.length - 1 ) ) && ( chars[ i + 1 ] == '\'' ) ) { escapeSingle = true; break; }
              inSingle = false; break;
            } else { inSingle = true; temp.setLength( 0 ); break; }
          }
          case '\"': {
            if ( inSingle ) break;
            if ( inDouble ) {
              if ( escapeDouble ) { escapeDouble = false; break; }
              if ( ( i < ( chars.length - 1 ) ) && ( chars[ i + 1 ] == '\"' ) ) { escapeDouble = true; break; }
              inDouble = false; break;
            } else { inDouble = true; temp.setLength( 0 ); break; }
          }
        }
        // Quote characters themselves are never appended, so inside double quotes a doubled quote
        // leaves nothing: "a""b" becomes ab.
        if ( ( chars[ i ] == '\'' ) || ( chars[ i ] == '\"' ) ) continue;
        // Text inside double quotes joins the current token, whitespace included, so a quoted name
        // with spaces stays one token.
        if ( inDouble ) { temp.append( chars[ i ] ); continue; }
        if ( !inSingle && !inDouble ) {
          if ( Character.isWhitespace( chars[ i ] ) ) {
            if ( !foundFrom ) {
              // Only a whole token equal to from sets foundFrom; each token before it is
              // discarded.
              if ( temp.toString().equals( "from" ) ) foundFrom = true;
              temp.setLength( 0 );
              continue;
            }
            // After FROM, runs of whitespace are skipped and the first completed token is
            // returned.
            if ( temp.length() != 0 ) return temp.toString();
            continue;
          } else {
            temp.append( chars[ i ] );
            continue;
          }
        }
      }
      // A token still open at the end of the text counts only once FROM has been seen.
      if ( temp.length() != 0 && foundFrom ) return temp.toString();
      return null;
    } catch ( Throwable t ) { return null; }
  }
}
