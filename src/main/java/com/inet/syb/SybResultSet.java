/*
 * Implements a JDBC ResultSet whose column values sit in one flat Vector, with row r's column c at
 * index r times the column count plus c, and reads them through typed getters that decode raw byte
 * arrays via the connection. It runs in two modes. Without an attached request, all rows are
 * cached and navigation only moves rowIndex. After attachRequest, navigation goes through seekRow,
 * which calls executeRequest to fetch from the server whenever a position lies beyond the cache; a
 * forward-only cursor keeps only its latest block. Update methods record pending values in
 * parallel arrays indexed by column position, and fetchRawValue lets those values shadow the
 * cached row. insertRow, updateRow and deleteRow turn the pending state into packets sent while
 * holding the connection's lock, and in cursor mode any seekRow move drops pending updates.
 */
package com.inet.syb;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringBufferInputStream;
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
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;
import java.util.Vector;

public class SybResultSet
   implements ResultSet
{
   /**
    * Multiplier for hashColumnName's polynomial hash, the same factor String.hashCode uses.
    */
   private static final int HASH_MULTIPLIER     = 31;
   /**
    * Server column type codes, matched against metaData.columnTypes to decide how getLong and
    * getDouble read raw bytes, which values updateObject accepts for a column, and which columns
    * updateRow and deleteRow leave out of their extra values.
    */
   private static final int TYPE_BIT            = 50;
   // date/time types
   private static final int TYPE_DATETIME4      = 58;
   private static final int TYPE_DATETIME       = 61;
   private static final int TYPE_DATETIMEN      =111;
   
   // special handling (double return value)
   private static final int TYPE_REAL           = 59;
   private static final int TYPE_FLOAT8         = 62;              
   private static final int TYPE_FLOATN         = 109;
   
   private static final int TYPE_IMAGE          = 34;
   private static final int TYPE_INT1           = 48;
   private static final int TYPE_INT2           = 52;
   private static final int TYPE_INT4           = 56;
   private static final int TYPE_INTN           = 38;
   private static final int TYPE_MONEY4         = 122;
   private static final int TYPE_MONEY          = 60;
   private static final int TYPE_MONEYN         = 110;
   
   private static final int TYPE_DECIMAL        = 106;
   private static final int TYPE_NUMERIC        = 108;
   private static final int TYPE_TEXT           = 35;
   static final int TYPE_BINARY                 = 45;

   private static final int TYPE_VARBINARY      = 37;
   private static final int TYPE_CHAR           = 47;

   private static final int TYPE_VARCHAR         = 39;
   
   private static final int TYPE_IMAGE_CODE      = 103; 
   private static final int TYPE_BITN            = 104;

	static final int 					    MAX_TYPE_CODE		  = 0xBD;

   private static final Integer ONE          = new Integer(1);
   private static final Integer TWO          = new Integer(2);
   private static final Integer FOUR         = new Integer(4);
   private static final Integer EIGHT        = new Integer(8);
   private static final Integer SIXTEEN      = new Integer(16);
   private static final Integer THIRTY_TWO   = new Integer(32);
   static final Integer 		ONE_TWENTY_EIGHT		  = new Integer(128);
   private static final Integer TWO_FIFTY_SIX          = new Integer(256);
   private static final Integer FLAG_CASE_34	  = new Integer(TYPE_IMAGE);
   private static final Integer FLAG_CASE_33 = new Integer(33);

   private static final byte[] EMPTY_BYTES       = new byte[0];

   /**
    * Set by getLong, getDouble and getObject, and so by every getter built on them, to report
    * whether the last value read was SQL NULL; a conversion that yields null also counts.
    */
   boolean wasNullFlag = false;
   boolean endOfData   = false;

   SybResultSetMetaData metaData;

   /**
    * Cached column values of all held rows, flattened: with 3 columns, row 2 (rowIndex 1) column 3
    * sits at index 1*3+2 = 5, and getRowCount divides the size by the column count. Elements are
    * byte arrays to be decoded, already decoded objects, or ByteArrayHolder wrappers written by
    * updateRow.
    */
   Vector rows = new Vector();    //rows
   /**
    * -1 means before the first row; for a forward-only cursor it is relative to pendingOffset, not
    * the absolute position.
    */
   int    rowIndex = -1;          //always sets to working row
   /**
    * Absolute 0-based position of the first cached row of a forward-only cursor, set to the
    * requested position after each fetch; seekRow subtracts it to find rowIndex.
    */
   int pendingOffset = 0;         //rows offset
   /**
    * This is the number getRow returns in cursor mode; 0 means before the first or after the last
    * row.
    */
   int fetchedRowPosition = 0;    //(1-based)
   /**
    * Only getFetchSize reads this in this class.
    */
   int fetchSize = 0;
   int lastFetchedIndex = -1;

   SQLWarning warnings;
   SybStatement statement;     //parent statement
   TdsConnection connection;  //logical connection

   String cursorName;
   String sqlHandle;

   /**
    * Pending updates, as parallel arrays indexed by the position getColumnPosition returns; a null
    * updatedColumns means nothing is pending. setUpdateValue allocates all four together, and
    * updateRow, cancelRowUpdates and any seekRow clear them.
    */
   boolean updatedColumns[];
   Object updatedValues[];
   int updatedTypes[];
   int updatedLengths[];
  
   /**
    * Non-null once attachRequest has run; its presence switches the navigation methods into cursor
    * mode, and close sets it back to null.
    */
   ParamToken request; //current cursor request
   
   /**
    * Outgoing packet pieces: each slot holds a text fragment, a value or the request token, with
    * its type code, length and null flag at the same index in the arrays below. attachRequest
    * sizes all four to 5 slots plus 4 per column.
    */
   Object requestParams[];
   int requestParamTypes[];
   int paramLengths[];
   boolean requestParamIsNull[];
   
   /**
    * Created by attachRequest and emptied before executeRequest and insertRow send.
    */
   Vector pendingRequests;
   
   /**
    * Set once a fetch adds no rows; seekRow then treats any position beyond the cache as after the
    * last row instead of fetching again.
    */
   private boolean fetchedAll;  //true when fetched all 
   
   /**
    * Size of rows taken just before a fetch; an unchanged size afterwards means the reply held no
    * rows.
    */
   private int rowCountSnapshot; //rows count at last fetch

   /**
    * Statement text that getTableNameBytes parses when the metadata carries no table names.
    */
   String sqlText;

   /**
    * Table name bytes found by getTableNameBytes, kept so later inserts, updates and deletes skip
    * the lookup.
    */
   private byte[] cachedTableName;

   /**
    * Set by moveToInsertRow and cleared by moveToCurrentRow or any seekRow; while set,
    * fetchRawValue returns only pending values and null for every other column.
    */
   private boolean onInsertRow;

   /**
    * Copied from the statement at construction; the type decides whether the scrolling methods are
    * allowed and whether forward-only fetching discards earlier blocks.
    */
   int resultSetType;
   int concurrency;

   private int unusedCounter;
     
   /**
    * Takes the connection, result set type and concurrency from the parent statement, and creates
    * the metadata with both the statement and this result set.
    */
   public SybResultSet(SybStatement statement)
   {
      super();

      this.statement = statement;
      if (statement != null)
         connection = statement.connection;
      //set meta data
      metaData = new SybResultSetMetaData(statement, this);
      
      resultSetType = statement.resultSetType;
      concurrency = statement.concurrency;
   }

   /**
    * Advances one row. In cursor mode fetchedRowPosition, the 1-based current position, is also
    * the 0-based position of the next row, so on row 5 seekRow(5) moves to row 6. A scrollable
    * cursor keeps rowIndex equal to the absolute position and asks for rowIndex + 1. Without a
    * cursor it steps rowIndex through the cache. Any Throwable is turned into an SQLException.
    */
   public boolean next() throws SQLException
   {
      try{
         if (request != null){
            if (resultSetType == ResultSet.TYPE_FORWARD_ONLY){
              return seekRow(fetchedRowPosition);
            }
            
            return seekRow(rowIndex + 1);
         }
         else {
            // On false, rowIndex stays one past the last row, which isAfterLast and getRow read as
            // past the end.
            ++rowIndex;     //go next
            int rowCount = getRowCount();
            if (rowIndex < rowCount)
               return true;
            
            if (endOfData)
            {
               return false;
            }

            return false;
         }
      }catch(Throwable th){
        throw SybDriver.toSqlException(th);
      }
   }

   /**
    * Moves to the 0-based absolute position pos, fetching from the server when the cache cannot
    * serve it, and returns whether a row is there. It first drops pending updates and the insert
    * row, then tries the cached block, then the after-last test, and otherwise sends a fetch and
    * calls itself again. Each pass either adds rows or sets fetchedAll, after which the after-last
    * branch answers.
    */
   private boolean seekRow(int pos)throws SQLException{
      try{
         if (updatedColumns != null){
            onInsertRow = false;
            updatedColumns = null;
         }
         
         int rowCount = getRowCount();
   
         // Any negative position, as previous() from the first row gives, parks the cursor before
         // the first row.
         if (pos < 0){
            fetchedRowPosition = 0;
           rowIndex = -1;
   
            return false;
         }   
         
         // A forward-only cache holds one block starting at pendingOffset: with pendingOffset 20
         // and 10 cached rows, pos 25 gives rowIndex 5 and fetchedRowPosition 26, while pos 30
         // falls through to a fetch.
         if (resultSetType == ResultSet.TYPE_FORWARD_ONLY){
            if ((pos - pendingOffset) < rowCount){
               fetchedRowPosition = pos + 1;
               rowIndex = pos - pendingOffset;
   
               return true;   
            }
         }
         
         // Past the end once the server has no more rows, or at the statement's setMaxRows. The
         // cursor is left after the last row (fetchedRowPosition 0, rowIndex equal to the row
         // count), which is the state isAfterLast() checks for.
         if ( (fetchedAll || (statement.getMaxRows() > 0 && pos >= statement.getMaxRows())) && (pos >= rowCount) ){
            fetchedRowPosition = 0;
            rowIndex = rowCount;
      
            return false;
         }
         
         // A scrollable cursor keeps every fetched row, so the cache index equals the absolute
         // position.
         if (pos < rowCount){
            fetchedRowPosition = pos + 1;
            rowIndex = pos;
   
            return true;            
         }
         
         //refetch rows if needed
         request.type = -126;
         request.typeCode = 1;
         request.intValue = pos;
         
         // Slot 0 carries the token, so executeRequest(1, 15) sends just this one piece.
         requestParams[0] = request;
         requestParamTypes[0] = -12340;
         
         // a forward only result set keeps only the current block of rows
         if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) 
            rows.removeAllElements();
         
         rowCountSnapshot = rows.size();
         
         executeRequest(1, 15);
         
         // An unchanged size means the reply brought no rows, so the end has been reached.
         if (rowCountSnapshot == rows.size())
            fetchedAll = true;
         
         // The new block starts at pos; the recursive call subtracts this in the forward-only
         // branch, so the first fetched row gets rowIndex 0.
         pendingOffset = pos;
         
         //set pointer
         return seekRow(pos);
      }catch(Throwable th){
         throw SybDriver.toSqlException(th);
      }   
   }
   
   /**
    * Releases a server cursor by sending the request token with another type through
    * executeRequest, then drops the token, so a second close sends nothing and isClosed reports
    * true. A result set without a cursor has nothing to release.
    */
   public void close() throws SQLException
   {
      if (request != null){
         requestParams[0] = request;
         requestParamTypes[0] = -12340;
         request.type = -128;
         executeRequest(1, 15);
         request = null;
      }
   }

   /**
    * @see java.lang.Object#finalize()
    */
   protected void finalize() throws Throwable
   {
     // Lets an open cursor be released when the object is collected; close does nothing once
     // request is null.
     close();
   }
   
   public boolean wasNull()
      throws SQLException
   {
      return wasNullFlag;
   }

   /**
    * Builds text from getObject: booleans become "1" or "0", byte arrays go through
    * SybStatement.bytesToString, and other objects use toString, so a BigDecimal 1.50 yields
    * "1.50".
    */
   public String getString(int columnIndex) throws SQLException
   {
      Object value = getObject(columnIndex);

      // null values ?
      if (value == null)
         return null;

      if (value instanceof String)
         return (String) value;

      if(value instanceof Boolean)
      {
          if ( ((Boolean)value).booleanValue())
              return "1";
          else
              return "0";
      }

      // convert binary value
      if (value instanceof byte[])
         return SybStatement.bytesToString((byte[]) value);

      return value.toString();
   }

   /**
    * Any nonzero numeric value is true, for example 2 or -1. A value that fails to parse as a
    * number falls back to its first character: "true" and "T" give true, while "false" or "yes"
    * give false. An empty string or a value that is not a String rethrows the parse failure as an
    * SQLException.
    */
   public boolean getBoolean(int columnIndex) throws SQLException
   {
      try
      {
         long value = getLong(columnIndex);
         return value != 0;
      }
      catch (NumberFormatException e)
      {
         Object obj = getObject(columnIndex);
         if ( obj instanceof String && ((String)obj).length() > 0)
         {
            char c = ( (String) obj).toLowerCase().charAt(0);
            return c == 't';
         }
         
         throw SybDriver.toSqlException(e);
      }
   }

   /**
    * Clamps instead of wrapping: 300 gives 127 and -1000 gives -128, where a plain cast of 300
    * would give 44.
    */
   public byte getByte(int columnIndex) throws SQLException
   {
      long value = getLong(columnIndex);       //raises NumberFormatException

      // return max and min value also for short, int and long results
      if (value > Byte.MAX_VALUE)
      {
         return Byte.MAX_VALUE;
      }

      if (value < Byte.MIN_VALUE)
      {
         return Byte.MIN_VALUE;
      }

      return (byte) value;
   }

   /**
    * Same clamping as getByte: 40000 gives 32767 rather than the wrapped -25536.
    */
   public short getShort(int columnIndex) throws SQLException
   {
      long value = getLong(columnIndex);
      
      if (value > Short.MAX_VALUE)
      {
         return Short.MAX_VALUE;
      }
      
      if (value < Short.MIN_VALUE)
      {
         return Short.MIN_VALUE;
      }

      return (short) value;
   }
   
   /**
    * Clamps to the int range, so 3000000000 gives 2147483647.
    */
   public int getInt(int columnIndex) throws SQLException
   {
	   long value = getLong(columnIndex);
      if (value > Integer.MAX_VALUE)
      {
         return Integer.MAX_VALUE;
      }
      
      if (value < Integer.MIN_VALUE)
      {
         return Integer.MIN_VALUE;
      }

      return (int) value;
   }   

   /**
    * Numeric reader that getByte, getShort, getInt and getBoolean build on. Already decoded values
    * convert through Number.longValue or by parsing trimmed text, and raw bytes are read according
    * to the column's server type. A parse failure escapes as NumberFormatException, which
    * getBoolean catches.
    */
   public long getLong(int columnIndex) throws SQLException
   {
	  int rowPosition = metaData.getColumnPosition(columnIndex);
      Object value = fetchRawValue(rowPosition);
      wasNullFlag = false;

      if (value == null)
      {
         wasNullFlag = true;
         return 0;
      }

      //data in bytes ?
      if ( !(value instanceof byte[]) )
      {
         if (value instanceof Number)
            return ( (Number) value).longValue();

         // Text such as " 42 " parses after trimming, while "4.2" throws NumberFormatException.
         return ( Long.parseLong(value.toString().trim()) );
      }
      
      // data in bytes. Convert to long.
      byte[] in = (byte[]) value;
      switch ( metaData.columnTypes[columnIndex - 1] ) {
         case TYPE_INT1:
         case TYPE_BIT:
         case TYPE_INT2:
         case TYPE_INT4:
         case TYPE_INTN:
         case TYPE_BITN:
            if (in.length == 1)
               return in[0] & 0xFF;       //single byte is read unsigned
            
            return TdsConnection.readVarLong(in, 0, in.length);
         case TYPE_FLOAT8:
         case TYPE_REAL:
         case TYPE_FLOATN:
               // Floating columns are read as double and truncated toward zero: 2.9 gives 2 and
               // -2.9 gives -2.
               return (long) getDouble(columnIndex);
         default:
	         // Types not listed above, including the money and decimal types, are decoded by the
	         // connection and then handled like an already decoded value; a null result also sets
	         // wasNullFlag.
	         Object objValue = connection.convertValue( in, metaData.columnTypes[rowPosition], metaData.columnPrecisions[rowPosition], metaData.columnScales[rowPosition]);
            if (objValue == null)
            {
               wasNullFlag = true;
               return 0;
            } else if (objValue instanceof Number){
               return ( (Number) objValue).longValue();
            }
            
            return (Long.parseLong( objValue.toString().trim() ));
      }
   }

   public float getFloat(int columnIndex) throws SQLException
   {
         return (float) getDouble(columnIndex);         //raises NumberFormatException
   }

   /**
    * Counterpart of getLong for floating values; getFloat narrows its result. Floating columns are
    * rebuilt from their raw bits: readVarLong gathers the bytes into a long, a 4-byte value is
    * read as float bits and an 8-byte value as double bits, and any other length raises S1004.
    */
   public double getDouble(int columnIndex) throws SQLException
   {
      int rowPosition = metaData.getColumnPosition(columnIndex);
      Object value = fetchRawValue(rowPosition);
      wasNullFlag = false;
      
      if (value == null)
      {
         wasNullFlag = true;
         return 0;
      }

      // data in bytes  ?
      if ( !(value instanceof byte[]) )
      {
         if (value instanceof Number)
            return ( (Number) value).doubleValue();

         // Text is parsed after trimming, so " 1.5 " gives 1.5 and "abc" throws
         // NumberFormatException.
         return ( Double.valueOf(value.toString().trim()) );
      }

      // data in java bytes. Convert to double.
      byte[] in = (byte[]) value;
      switch ( metaData.columnTypes[columnIndex - 1] ) {
         case TYPE_INT1:
         case TYPE_BIT:
         case TYPE_INT2:
         case TYPE_INT4:
         case TYPE_INTN:
            if (in.length == 1)
               return in[0] & 0xFF;       //single byte is read unsigned, as in getLong
            return TdsConnection.readVarLong(in, 0, in.length);
         case TYPE_FLOAT8:
         case TYPE_REAL:
         case TYPE_FLOATN:
               long res = TdsConnection.readVarLong(in, 0, in.length);
               switch (in.length){
                  // The int cast keeps the low 32 bits, which for a 4-byte value are all of them.
                  case 4: return Float.intBitsToFloat( (int) res );
                  case 8: return bitsToDouble( res );
                  default:
                     throw new SQLException("[SybDriver] Unknown float data type. length:" + in.length,
                                            "S1004");
               }
         default:
            Object objValue = connection.convertValue( in, metaData.columnTypes[rowPosition], metaData.columnPrecisions[rowPosition], metaData.columnScales[rowPosition]);
            if (objValue == null)
            {
               wasNullFlag = true;
               return 0;
            } else if (objValue instanceof Number){
               return ( (Number) objValue).doubleValue();
            }
            
            return ( Double.valueOf(objValue.toString().trim()) );
      }
   }

/**
   * Converts long bits to double value.
   */
   private double bitsToDouble(long bits){
      return Double.longBitsToDouble(bits);
   }


   /**
    * Requires getObject to return a Number or null. A BigDecimal keeps its digits; any other
    * Number goes through new BigDecimal(double), which keeps the exact binary value, so 0.1
    * becomes 0.1000000000000000055511151231257827021181583404541015625 before rescaling. setScale
    * rounds half-even: 2.5 to scale 0 gives 2, and 3.5 gives 4.
    */
   public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException
   {
      Number number = (Number) getObject(columnIndex);
      if (number == null)
      {
        return null;
      }

      // convert to big decimal ?
      BigDecimal bd;
      if (number instanceof BigDecimal)
      {
        bd = (BigDecimal)number;
      }else{
        bd = new BigDecimal(number.doubleValue());
      }
      
     // set scale
	  if (bd.scale() != scale)
		bd = bd.setScale(scale, java.math.BigDecimal.ROUND_HALF_EVEN);
     return bd;
   }

   /**
    * Returns byte arrays unchanged and encodes any other value's toString with the platform
    * default charset, so an Integer 42 gives the two bytes of "42".
    */
   public byte[] getBytes(int columnIndex) throws SQLException
   {
	  Object value = getObject(columnIndex);

      // null values ?
      if (value == null)
         return null;

      // Convert to bytes
      if (value instanceof byte[])
         return (byte[]) value;

      // Convert to bytes
      return value.toString().getBytes();
   }

   /**
    * Keeps only the calendar day. connection.toDateTimeValue must return a java.util.Date, whose
    * local year, month and day fields build the result, so the time of day is dropped. getYear
    * already counts from 1900, as the deprecated constructor expects.
    */
   public Date getDate(int columnIndex) throws SQLException
   {
      Object value = getObject(columnIndex);
      if (value == null)
         return null;

      Object dateValue = connection.toDateTimeValue(value);
      
      return new Date( ((java.util.Date) dateValue).getYear(),
                       ((java.util.Date) dateValue).getMonth(),
                       ((java.util.Date) dateValue).getDate() );
   }

   /**
    * Keeps only the local hour, minute and second; the resulting Time lies on the epoch day and
    * has no milliseconds.
    */
   public Time getTime(int columnIndex) throws SQLException
   {
      Object value = getObject(columnIndex);
      if (value == null)
         return null;

      Object dateValue = connection.toDateTimeValue(value);
      return new Time(((java.util.Date) dateValue).getHours(),
                       ((java.util.Date) dateValue).getMinutes(),
                       ((java.util.Date) dateValue).getSeconds() );
   }

   /**
    * A Timestamp from toDateTimeValue is returned as is, keeping its fractional seconds; any other
    * date is copied by its milliseconds.
    */
   public Timestamp getTimestamp(int columnIndex) throws SQLException
   {
      Object value = getObject(columnIndex);
      if (value == null)
         return null;
         
      Object dateValue = connection.toDateTimeValue(value);
      
      if (dateValue instanceof java.sql.Timestamp)
        return (Timestamp) dateValue;
      
      return new Timestamp( ((java.util.Date) dateValue).getTime());
   }

   /**
    * Columns the metadata reports as binary JDBC types are first turned into text by
    * SybStatement.bytesToString and streamed through StringBufferInputStream, which yields the low
    * 8 bits of each char. Other columns stream the bytes from getBytes unchanged.
    */
   public InputStream getAsciiStream(int columnIndex) throws SQLException
   {
      byte[] buf = getBytes(columnIndex);
      if (buf == null)
         return null;   //ok

      switch (metaData.getColumnType(columnIndex)){
         case Types.LONGVARBINARY:
         case Types.VARBINARY:
         case Types.BINARY:
            return new java.io.StringBufferInputStream(SybStatement.bytesToString(buf));
         default:
            return new ByteArrayInputStream(buf);
      }
   }

   /**
    * Encodes the string as two bytes per char, high byte first: "A" (0x0041) gives 0x00 0x41, and
    * a 5-char string gives 10 bytes.
    */
   public InputStream getUnicodeStream(int columnIndex) throws SQLException
   {
   String value = getString(columnIndex);
   if(value == null )
      return null;

   int len = value.length();
   byte[] b = new byte[len*2];
   
   for(int i=0; i<len; i++)
   {
      char c = value.charAt(i);
      b[2*i] = (byte) (c >> 8);
      b[2*i+1] = (byte) c;
   }
   
   return new ByteArrayInputStream(b);
   }

   public InputStream getBinaryStream(int columnIndex) throws SQLException
   {
      byte[] data = getBytes(columnIndex);
      
      if (data == null)
         return null;   //ok - null value
         
      return new ByteArrayInputStream(data);
   }

   /**
    * Each name-based getter resolves the name with findColumn, which throws S0022 for an unknown
    * name, and delegates to the index form.
    */
   public String getString(String columnName) throws SQLException
   {
      return getString(findColumn(columnName));
   }

   public boolean getBoolean(String columnName) throws SQLException
   {
      return getBoolean(findColumn(columnName));
   }

   public byte getByte(String columnName) throws SQLException
   {
      return getByte(findColumn(columnName));
   }

   public short getShort(String columnName) throws SQLException
   {
      return getShort(findColumn(columnName));
   }

   public int getInt(String columnName) throws SQLException
   {
      return getInt(findColumn(columnName));
   }

   public long getLong(String columnName) throws SQLException
   {
      return getLong(findColumn(columnName));
   }

   public float getFloat(String columnName) throws SQLException
   {
      return getFloat(findColumn(columnName));
   }

   public double getDouble(String columnName) throws SQLException
   {
      return getDouble(findColumn(columnName));
   }

   public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException
   {
      return getBigDecimal(findColumn(columnName), scale);
   }

   public byte[] getBytes(String columnName) throws SQLException
   {
      return getBytes(findColumn(columnName));
   }

   public Date getDate(String columnName) throws SQLException
   {
      return getDate(findColumn(columnName));
   }

   public Time getTime(String columnName) throws SQLException
   {
      return getTime(findColumn(columnName));
   }

   public Timestamp getTimestamp(String columnName) throws SQLException
   {
      return getTimestamp(findColumn(columnName));
   }

   public InputStream getAsciiStream(String columnName) throws SQLException
   {
      return getAsciiStream(findColumn(columnName));
   }

   public InputStream getUnicodeStream(String columnName) throws SQLException
   {
      return getUnicodeStream(findColumn(columnName));
   }

   public InputStream getBinaryStream(String columnName) throws SQLException
   {
      return getBinaryStream(findColumn(columnName));
   }

   public SQLWarning getWarnings() throws SQLException
   {
      return warnings;
   }

   public void clearWarnings()  throws SQLException
   {
      warnings = null;
   }

   public String getCursorName()  throws SQLException
   {
      return cursorName;
   }

  public ResultSetMetaData getMetaData() throws SQLException
  {
    return metaData;
  }

  /**
   * Returns the stored value at column position pos of the current row, without conversion. A
   * pending update wins; on the insert row, every column without one is null; otherwise the value
   * comes from rows. Vector.elementAt throws ArrayIndexOutOfBoundsException for a negative or too
   * large index, so before-first (rowIndex -1) and after-last positions are reported as S1000.
   */
  private Object fetchRawValue(int pos) throws SQLException{
     if (updatedColumns != null){
        if (updatedColumns[pos]){
          return updatedValues[pos];
        }else if (onInsertRow){
          return null;
       }

     }

      if (onInsertRow){
        return null;
      }
      
      try{
        return rows.elementAt(metaData.columnNames.length * rowIndex + pos);  //working row is always the current
      }catch(ArrayIndexOutOfBoundsException ex){
         throw new SQLException("[SybDriver] No current row.", "S1000");
      }
  }

  /**
   * Decodes raw bytes with the column's type, precision and scale through the connection; values
   * already decoded, such as cached updates, skip that step. wasNullFlag is set after conversion,
   * so a conversion to null also counts as SQL NULL. ByteArrayHolder marks binary values that
   * updateRow wrote into the cache; they bypass convertValue and come back here as plain bytes.
   */
  public Object getObject(int columnIndex) throws SQLException
  {
	  int rowPosition = metaData.getColumnPosition(columnIndex);
      Object value = fetchRawValue(rowPosition);
      if ( (value != null) && (value instanceof byte[]) ){
    	  value = connection.convertValue( (byte[]) value, metaData.columnTypes[rowPosition], metaData.columnPrecisions[rowPosition], metaData.columnScales[rowPosition]);
      }

      wasNullFlag = (value == null);
      
      if (value instanceof ByteArrayHolder){
    	  return ((ByteArrayHolder)value).bytes; 
      }
      
      return value;
   }

   public Object getObject(String columnName) throws SQLException
   {
      return getObject(findColumn(columnName));
   }

   /**
    * Case-insensitive lookup that returns the 1-based index of the first matching column, so with
    * two columns named ID the first wins. Name hashes are built once and stored in the metadata. A
    * hash match is only a candidate, confirmed by equalsIgnoreCase, because different names can
    * share a hash.
    */
   public int findColumn(String columnName) throws SQLException
   {
      String columnNames[] = metaData.columnNames;
      int hashes[] = metaData.columnNameHashes;
      
      if (hashes == null)
      {
        // build column name hash codes for improved performance
        hashes = new int[metaData.getColumnCount()];
        for (int i = 0; i < hashes.length; i++)
           hashes[i] = hashColumnName(columnNames[i]);

        metaData.columnNameHashes = hashes;
      }

      int hash = hashColumnName(columnName);
      for (int i = 0; i < hashes.length; i++)
         if (hash == hashes[i] && columnNames[i].equalsIgnoreCase(columnName))
            return i + 1;        //returns 1-based column index

      throw new SQLException("[SybDriver] Column '" + columnName + "' not found.", "S0022");
   }

   /**
    * Case insensitive hash code of a column name.
    */
   static int hashColumnName(String name)
   {
      // Upper-casing each char makes "ab" and "AB" hash alike: 31*65 + 66 = 2081 for both. Long
      // names overflow and wrap as int arithmetic, which changes nothing, since hashes are only
      // compared for equality.
      int hash = 0;
      int length = name.length();
      for (int i = 0; i < length; i++)
         hash = HASH_MULTIPLIER * hash + Character.toUpperCase(name.charAt(i));
      return hash;
   }

//----------------------------------------------------------------------------------------------
// JDBC-2.0 methods
//----------------------------------------------------------------------------------------------

   /**
    * Return the Character Stream value. JDBC 2.0 feature.
    */
   public Reader getCharacterStream(int columnIndex)
                                  throws SQLException
   {
      String value = getString(columnIndex);

      if (value == null)
         return null;

      return new StringReader(value);
   }

   /**
    * Return the bigDecimal value. JDBC 2.0 feature.
    */
   public BigDecimal getBigDecimal(int columnIndex)
                             throws SQLException
   {
      // Numbers other than BigDecimal go through their text, so a long keeps all its digits and a
      // float its short decimal form. Other values must parse as decimal text.
      Object value = getObject(columnIndex);

      if (value == null)
      {
         return null;
      }

      if (value instanceof BigDecimal)
      {
         return (BigDecimal) value;
      }

      if (value instanceof Number)
      {
         // A Double 0.1 becomes exactly 0.1 here, while the scale overload's BigDecimal(double)
         // keeps the full binary expansion.
         return new BigDecimal( ( (Number) value).toString());
      }

      // Text such as "12.50" parses to 12.50; a non-numeric string throws NumberFormatException
      // from here.
      return new BigDecimal(value.toString()); //special case
   }

   public Reader getCharacterStream(String columnName)
                                  throws SQLException
   {
      return getCharacterStream(findColumn(columnName));
   }

   public BigDecimal getBigDecimal(String columnName)
                             throws SQLException
   {
      return getBigDecimal(findColumn(columnName));
   }

   /**
    * Counts cached rows, not all rows of the query: with 4 columns and 12 cached values it returns
    * 3. For a forward-only cursor that is only the current block.
    */
   private int getRowCount() throws SQLException
   {
	  return rows.size() / metaData.columnNames.length ;
   }

   /**
    * Relies on moves before the first row setting rowIndex to exactly -1, as seekRow, previous,
    * relative and absolute do.
    */
   public boolean isBeforeFirst() throws SQLException{
      return (rowIndex == -1);
   }

   /**
    * Without a cursor, an empty result also counts as after the last row.
    */
   public boolean isAfterLast() throws SQLException{
      if (request != null)
        return ((fetchedRowPosition == 0) && (rowIndex == getRowCount() ));
      
      int rowCount = getRowCount();            
      return ((rowIndex >= rowCount) || (rowCount == 0));
   }

   /**
    * Uses getRow, so in cursor mode it tests for absolute position 1.
    */
   public boolean isFirst() throws SQLException{
       return (getRow() == 1);
   }

   /**
    * In cursor mode the absolute position is compared with the number of cached rows, so position
    * 20 with 20 cached rows counts as last.
    */
   public boolean isLast() throws SQLException{
     if (request != null)
       return ((fetchedRowPosition != 0) && (fetchedRowPosition == getRowCount() ));
     
     int rowCount = getRowCount();
     return ((rowCount > 0) && (getRow() == rowCount ));
   }

   /**
    * Moves to the first row and one step back, which leaves rowIndex at -1 and, with a cursor,
    * fetchedRowPosition at 0; with a cursor, this may fetch the first block.
    */
   public void beforeFirst() throws SQLException{
       checkScrollable();
       first();
       previous();
   }

   /**
    * Goes to the last row and steps past it, so with a cursor every remaining block is fetched
    * first.
    */
   public void afterLast() throws SQLException{
       checkScrollable();
       last();
       next();
   }

   /**
    * Without a cursor, rowIndex becomes 0 even for an empty result; the return value then reports
    * false.
    */
   public boolean first() throws SQLException{
      checkScrollable();
      if (request != null)
         return seekRow( 0 );
      rowIndex = 0;
      return (getRowCount() > 0);
   }

   /**
    * A cursor cannot know its last row in advance, so it reads forward until next fails, fetching
    * all remaining blocks, and steps back one. Without a cursor, rowIndex becomes rowCount - 1,
    * which for an empty result is -1, before the first row.
    */
   public boolean last() throws SQLException{
      checkScrollable();
      if (request != null)
      {
         while(next());
         return previous();
      }
      
      int rowCount = getRowCount();
      rowIndex = rowCount - 1;
      
      return (rowCount > 0);
   }

   /**
    * With a cursor it returns fetchedRowPosition, which is 0 off a row. Without one it returns
    * rowIndex + 1: before the first row (rowIndex -1) that gives 0, and past the end it returns
    * -1.
    */
   public int getRow() throws SQLException{
      if (request != null)  
         return fetchedRowPosition;
      
      if (getRowCount() > rowIndex)
      {
         return rowIndex + 1;
      }         
      return -1;   
   }
   
   /**
    * Positions by 1-based row number; negative numbers count from the end, and 0 is rejected. With
    * 10 rows and no cursor, absolute(-1) gives rowIndex 9 and absolute(-10) gives rowIndex 0.
    * absolute(11) leaves the cursor after the last row and absolute(-11) before the first, both
    * returning false.
    */
   public boolean absolute(int rowNum) throws SQLException{
      checkScrollable();

      if(rowNum == 0)
      {
        throw new SQLException("[SybDriver] Cursor position (0) is invalid", "S1000");
      }

      if (request != null) {
         if (rowNum < 0){
            last();
            // With a cursor, last() finds the absolute end first: at position 50, rowNum -1
            // becomes 50 and -3 becomes 48, and seekRow then takes the 0-based value.
            rowNum = fetchedRowPosition + rowNum + 1;
         }         
         
         //seek is 0 based
         return seekRow(rowNum - 1);
      }

      int rowCount = getRowCount();
      if (rowNum > 0)
      {
         rowIndex = rowNum - 1;                // row num. is 1-based
      }
      else if (rowNum < 0)
      {
         rowIndex = rowCount + rowNum;                // rowNum is negative
      }

      if (rowIndex < 0)
      {
         rowIndex = -1;
         return false;
      }
      else if (rowIndex >= rowCount)
      {
         // After-last is marked as rowCount + 1, which isAfterLast and getRow both treat as past
         // the end.
         rowIndex = rowCount + 1;
         return false;
      }

      return true;
   }

   /**
    * Moves rowNum rows from the current one, and 0 stays put. With a cursor the target is rowIndex
    * + rowNum, which for a scrollable cursor is the absolute 0-based position. Without one,
    * overshooting either end parks the cursor before the first or after the last row and returns
    * false: with 5 rows, rowIndex 3 and relative(4) give rowIndex 6.
    */
   public boolean relative(int rowNum) throws SQLException{
      checkScrollable();
      if (request != null)  
         return seekRow(rowIndex + rowNum);
      
      int rowCount = getRowCount();
      rowIndex += rowNum;
      if (rowIndex < 0)
      {
         rowIndex = -1;
         return false;
      }
      else if (rowIndex >= rowCount)
      {
         rowIndex = rowCount + 1;
         return false;
      }
      
      return true;
   }

   /**
    * Without a cursor, repeated calls stop at -1 rather than going further negative; with one,
    * seekRow handles the negative position.
    */
   public boolean previous() throws SQLException{
      checkScrollable();
      if (request != null)
      {
        return seekRow(rowIndex - 1);
      }
      
      --rowIndex;
      if (rowIndex < 0)
      {
         rowIndex = -1;
         return false;
      }

      return true;
   }

   /**
    * Accepts FETCH_FORWARD, FETCH_REVERSE and FETCH_UNKNOWN, which are consecutive constants, and
    * throws S1103 otherwise. The accepted value is not stored, so getFetchDirection always answers
    * FETCH_UNKNOWN.
    */
   public void setFetchDirection(int direction)
                          throws SQLException
   {
      if ( (ResultSet.FETCH_FORWARD <= direction) && (direction <= ResultSet.FETCH_UNKNOWN))
      {
         return;     //ignored
      }
      else
      {
         throw new SQLException("[SybDriver] Invalid fetch direction: " + direction, "S1103");
      }
   }

   public int getFetchDirection()
                        throws SQLException
   {
      return ResultSet.FETCH_UNKNOWN;
   }

   /**
    * Zero is accepted; negative sizes throw S1106.
    */
   public void setFetchSize(int rows)
                     throws SQLException
   {
      if (rows < 0)
      {
         throw new SQLException("[SybDriver] Invalid fetch size: " + rows, "S1106");
      }
      else
      {
         fetchSize = rows;
      }
   }

   public int getFetchSize() throws SQLException
   {
      return fetchSize;
   }

   public int getType() throws SQLException
   {
      return resultSetType;
   }

   public int getConcurrency() throws SQLException
   {
      return concurrency;
   }

   /**
    * These three do not track changes, so they report false even after updateRow, insertRow or
    * deleteRow.
    */
   public boolean rowUpdated() throws SQLException
   {
      return false;
   }

   public boolean rowInserted() throws SQLException
   {
      return false;
   }

   public boolean rowDeleted() throws SQLException
   {
      return false;
   }

   /**
    * Reads the first byte of the current row's last column value, at index ncol * (rowIndex + 1) -
    * 1: with 3 columns and rowIndex 2 that is element 8. Without a cursor it returns 0. The byte
    * is sign-extended, so 0xFF reads as -1.
    */
   private int readStatusByte()
   {
      if (request != null){
         byte[] row = (byte[]) rows.elementAt(metaData.columnNames.length * (rowIndex + 1) - 1);
         return row[0];      //we always expect to have it
      }
      
      return 0;              //undefined
   }
   
   
   /**
    * Writes into that same last-column slot. An empty array there is first replaced by a new
    * 4-byte array stored back into rows, so the write has room and is kept.
    */
   private void writeStatusByte(int b)
   {
      byte[] row = (byte[]) rows.elementAt(metaData.columnNames.length * (rowIndex + 1) - 1);
      if (row.length == 0)
      {
         row = new byte[4];
         rows.setElementAt(row, metaData.columnNames.length * (rowIndex + 1) - 1);
         int length = row.length;
      }
      row[0] = (byte)b;
   }

   /**
    * Records one pending value and its JDBC type at the column's position, allocating all four
    * pending arrays on first use. Stream updaters write updatedLengths after this call, so the
    * arrays exist by then. An index outside the column range surfaces as S1000.
    */
   private void setUpdateValue(int columnIndex, Object obj, int type) throws SQLException
   {
      columnIndex = metaData.getColumnPosition(columnIndex);
      
      try
      {
         if (updatedColumns == null)
         {
            updatedColumns = new boolean[metaData.getColumnCount()];
            updatedValues = new Object[updatedColumns.length];
            updatedTypes = new int[updatedColumns.length];
            updatedLengths = new int[updatedColumns.length];
         }

         updatedColumns[columnIndex] = true;
         updatedValues[columnIndex] = obj;
         updatedTypes[columnIndex] = type;
         
         return;
      }
      catch (ArrayIndexOutOfBoundsException e)
      {
         throw new SQLException("[SybDriver] No current row", "S1000");
      }
   }

  //
  // JDBC-2.0 updator methods
  //
   public void updateNull(int columnIndex) throws SQLException
   {
      // Stores null tagged Types.NULL, whereas updateObject with a null value stores it with type
      // 0.
      setUpdateValue(columnIndex, null, Types.NULL);
   }

   /**
    * Each typed updater boxes its value and records the matching JDBC type, which insertRow and
    * updateRow pass along with the value.
    */
   public void updateBoolean(int columnIndex, boolean x) throws SQLException
   {
      setUpdateValue(columnIndex, new Boolean(x), Types.BIT);

   }

   public void updateByte(int columnIndex, byte x) throws SQLException
   {
      setUpdateValue(columnIndex, new Byte(x), Types.TINYINT);
   }

   public void updateShort(int columnIndex, short x) throws SQLException
   {
      setUpdateValue(columnIndex, new Short(x), Types.SMALLINT);

   }

   public void updateInt(int columnIndex, int x) throws SQLException
   {
      setUpdateValue(columnIndex, new Integer(x), Types.INTEGER);
   }

   public void updateLong(int columnIndex, long x) throws SQLException
   {
      setUpdateValue(columnIndex, new Long(x), Types.BIGINT);

   }

   public void updateFloat(int columnIndex, float x) throws SQLException
   {
      setUpdateValue(columnIndex, new Float(x), Types.FLOAT);

   }

   public void updateDouble(int columnIndex, double x) throws SQLException
   {
      setUpdateValue(columnIndex, new Double(x), Types.DOUBLE);
   }

   public void updateBigDecimal(int columnIndex, java.math.BigDecimal x) throws SQLException
   {
      setUpdateValue(columnIndex, x, Types.DECIMAL);

   }

   public void updateString(int columnIndex, String x) throws SQLException
   {
      setUpdateValue(columnIndex, x, Types.VARCHAR);

   }

   public void updateBytes(int columnIndex, byte[] x) throws SQLException
   {
      setUpdateValue(columnIndex, x, Types.BINARY);

   }

   public void updateDate(int columnIndex, Date x) throws SQLException
   {
      setUpdateValue(columnIndex, x, Types.DATE);

   }

   public void updateTime(int columnIndex, Time x) throws SQLException
   {
      setUpdateValue(columnIndex, x, Types.TIME);

   }

   public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException
   {
      setUpdateValue(columnIndex, x, Types.TIMESTAMP);

   }

   /**
    * A scrollable, updatable result set reads the stream now: exactly length bytes, decoded with
    * the default charset. It does so because updateRow copies pending values into the row cache
    * under this same condition, and the cache needs a value rather than a stream. Otherwise the
    * stream and its length are kept for the packet.
    */
   public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException
   {
      if ( resultSetType != ResultSet.TYPE_FORWARD_ONLY &&
           concurrency != ResultSet.CONCUR_READ_ONLY)
      {
        String stringValue = readStreamString( x, length);
        setUpdateValue(columnIndex, stringValue, Types.VARCHAR);
      }else{
        setUpdateValue(columnIndex, x, Types.LONGVARCHAR);
        updatedLengths[columnIndex - 1] = length;
      }
   }

   /**
    * Same split as updateAsciiStream, but the bytes are kept raw.
    */
   public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException
   {
      if ( resultSetType != ResultSet.TYPE_FORWARD_ONLY &&
           concurrency != ResultSet.CONCUR_READ_ONLY)
      {
        byte[] byteValue = readStreamBytes( x, length);
        setUpdateValue(columnIndex, byteValue, Types.BINARY);
      }else{
        setUpdateValue(columnIndex, x, Types.LONGVARBINARY);
        updatedLengths[columnIndex - 1] = length;
      }
   }

   /**
    * Same split, reading exactly length chars. The kept Reader is tagged with its own type code,
    * which updateRow tests alongside the long types.
    */
   public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException
   {
      if ( resultSetType != ResultSet.TYPE_FORWARD_ONLY &&
           concurrency != ResultSet.CONCUR_READ_ONLY)
      {
        String stringValue = readReaderString(x, length);
        setUpdateValue(columnIndex, stringValue, Types.VARCHAR);
      }else{
        setUpdateValue(columnIndex, x, -12348);   // Reader instance
        updatedLengths[columnIndex - 1] = length;
      }
   }


/**
 * Updates the designated column with an Object value.
 * The updater methods are used to update column values in the
 * current row, or the insert row.  The updater methods do not
 * update the underlying database; instead the updateRow or insertRow
 * methods are called to update the database.
 *
 * @param columnIndex - the first column is 1, the second is 2
 * @param value         the new column value
 * @exception SQLException if a database-access error occurs
 */
   public void updateObject(int columnIndex, Object value, int scale) throws SQLException{
      // scale is not used.
      updateObject(columnIndex, value);
   }
 
/**
 * Updates the designated column with an Object value.
 * The updater methods do not
 * update the underlying database; instead the updateRow or insertRow
 * methods are called to update the database.
 *
 * @param columnIndex - the first column is 1, the second is 2
 * @param value         the new column value
 * @exception SQLException if a database-access error occurs
 */
  public void updateObject(int columnIndex, Object value) throws SQLException{
    try{
      if (value == null)
      {
         setUpdateValue(columnIndex, null, 0);
         return;
      }
  
      // The conversion depends on the column's server type, not on the value's class. A column
      // type not listed below, or a datetime column given something other than a Date, ends at the
      // S1009 throw.
      int sybType = metaData.columnTypes[metaData.getColumnPosition(columnIndex)];
  
      switch (sybType) {
        case TYPE_IMAGE:
        case TYPE_VARBINARY:
          case TYPE_BINARY:
            if (value instanceof InputStream){
              // The length is taken from available(), the count readable without blocking.
              int len = ((InputStream)value).available();
  
              if ( resultSetType != ResultSet.TYPE_FORWARD_ONLY &&
                   concurrency != ResultSet.CONCUR_READ_ONLY)
              {
                byte[] byteValue = readStreamBytes( (InputStream)value, len);
                setUpdateValue(columnIndex, byteValue, Types.BINARY);
              }else{
                setUpdateValue(columnIndex, value, Types.LONGVARBINARY);  //InputStream instance
                updatedLengths[columnIndex - 1] = len;
              }
            }else { 
              if (value instanceof byte[] || value == null)
              {
                setUpdateValue(columnIndex, value, Types.BINARY);
              }
              else
              {
                // Other values are stored as the bytes of their text, in the default charset.
                setUpdateValue(columnIndex, value.toString().getBytes(), Types.BINARY);
              }
            }
            return;
  
          case TYPE_VARCHAR:
          case TYPE_CHAR:
          case TYPE_TEXT:
            setUpdateValue(columnIndex, String.valueOf(value), Types.VARCHAR);
            return;
  
          case TYPE_INTN:
          case TYPE_INT1:
          case TYPE_INT2:
          case TYPE_INT4:
  
            // Numbers are kept as they are, whatever their class, and tagged INTEGER; anything
            // else is stored as its text.
            if (value instanceof Number)
            {
              setUpdateValue(columnIndex, value, Types.INTEGER);
            }
            else
            {
              setUpdateValue(columnIndex, String.valueOf(value), Types.INTEGER);
            }
  
            return;
  
          case TYPE_BIT:
          case TYPE_BITN:
            if (value instanceof Boolean)
            {
              setUpdateValue(columnIndex, value, Types.BIT);
            }
            else if (value instanceof Number)
            {
              setUpdateValue(columnIndex, value, Types.INTEGER);
            }
            else
            {
              setUpdateValue(columnIndex, String.valueOf(value), Types.INTEGER);
            }
            return;
  
          case TYPE_REAL:
          case TYPE_MONEY:
          case TYPE_FLOAT8:
          case TYPE_FLOATN:
          case TYPE_NUMERIC:
          case TYPE_DECIMAL:
          case TYPE_MONEYN:
          case TYPE_MONEY4:
            if (value == null)
            {
              setUpdateValue(columnIndex, value, Types.FLOAT);
            }
            else
            {
              if (value instanceof java.math.BigDecimal)
              {
                setUpdateValue(columnIndex, value, Types.DECIMAL);
              }
              else if (value instanceof Float)
              {
                setUpdateValue(columnIndex, value, Types.FLOAT);
              }
              else if (value instanceof Double)
              {
                setUpdateValue(columnIndex, value, Types.DOUBLE);
              }
              else if (value instanceof Number)
              {
                // Other numbers, such as Integer or Long, are tagged BIGINT.
                setUpdateValue(columnIndex, value, Types.BIGINT);
              }
              else
              {  //special case - unknown object
                // Text like "1.5" becomes a Double; text that is not a number makes new Double
                // throw, and the catch below converts that.
                setUpdateValue(columnIndex, new Double(value.toString()), Types.DOUBLE);
              }
            }
            return;
  
          case TYPE_DATETIME4:
          case TYPE_DATETIME:
          case TYPE_DATETIMEN:
  
            if (value instanceof java.util.Date)
            {
              // Any java.util.Date, including java.sql.Date and Time, is tagged TIMESTAMP.
              setUpdateValue(columnIndex, value, Types.TIMESTAMP);
              return;
            }
        }
    
        throw new SQLException("[SybDriver] updateObject( " + columnIndex + ", " + value.getClass() + " ) not supported.", "S1009");
    }catch(Throwable th){
   	 // Every Throwable, including the S1009 above, passes through SybDriver.toSqlException.
   	 throw SybDriver.toSqlException(th);
   }
  }

   /**
    * Each name-based updater resolves the name with findColumn and delegates to the index form.
    */
   public void updateNull(String columnName) throws SQLException
   {
        updateNull( findColumn(columnName) );
   }

   public void updateBoolean(String columnName, boolean x) throws SQLException
   {
       updateBoolean( findColumn(columnName), x );
   }

   public void updateByte(String columnName, byte x) throws SQLException
   { 
       updateByte( findColumn(columnName), x );
   }

   public void updateShort(String columnName, short x) throws SQLException
   {
       updateShort( findColumn(columnName), x );
   }

   public void updateInt(String columnName, int x) throws SQLException
   {
       updateInt( findColumn(columnName), x );
   }

   public void updateLong(String columnName, long x) throws SQLException
   {
       updateLong( findColumn(columnName), x );
   }

   public void updateFloat(String columnName, float x) throws SQLException
   {
       updateFloat( findColumn(columnName), x );
   }

   public void updateDouble(String columnName, double x) throws SQLException
   {
       updateDouble( findColumn(columnName), x );
   }

   public void updateBigDecimal(String columnName, java.math.BigDecimal x) throws SQLException
   {
       updateBigDecimal( findColumn(columnName), x );  
   }

   public void updateString(String columnName, String x) throws SQLException
   {
      updateString( findColumn(columnName), x );
   }

   public void updateBytes(String columnName, byte[] x) throws SQLException
   {
      updateBytes( findColumn(columnName), x );
   }

   public void updateDate(String columnName, Date x) throws SQLException
   {
       updateDate( findColumn(columnName), x );
   }

   public void updateTime(String columnName, Time x) throws SQLException
   {
      updateTime( findColumn(columnName), x );
   }

   public void updateTimestamp(String columnName, Timestamp x) throws SQLException
   {
      updateTimestamp( findColumn(columnName), x );
   }

   public void updateAsciiStream(String columnName, InputStream x, int length) throws SQLException
   {
      updateAsciiStream( findColumn(columnName), x, length );
   }

   public void updateBinaryStream(String columnName, InputStream x, int length) throws SQLException
   {
        updateBinaryStream( findColumn(columnName), x, length );
   }

   public void updateCharacterStream(String columnName, Reader x, int length) throws SQLException
   {
     updateCharacterStream( findColumn(columnName), x, length );
   }

   public void updateObject(String columnName, Object x, int scale) throws SQLException
   {
       updateObject( findColumn(columnName), x, scale );
   }

   public void updateObject(String columnName, Object x) throws SQLException
   {
       updateObject( findColumn(columnName), x );
   }
   
   /**
    * Builds an INSERT as a list of text fragments and values and sends it while holding the
    * connection's lock. Only columns with a pending value are listed, and if pending arrays exist
    * with none set, nothing is sent. With columns a and c set the pieces are "INSERT INTO ",
    * table, " (", a, ", ", c, ") VALUES (", value a, ", ", value c, ")", 11 in all. Without
    * pending arrays the statement is the prefix, the table and " VALUES()".
    */
   public void insertRow()throws SQLException{
     try{   
        if (request == null)
          throw new SQLException("[SybDriver] ResultSet is read only.", "S1000");
   
        if (!onInsertRow) 
          throw new SQLException("[SybDriver] Cursor is not on insert row.", "S1000");
        
        byte[] tableName = getTableNameBytes("insertRow()");
        //send
        requestParams[0] = "INSERT INTO ";
        requestParamTypes[0] = -12346;
        requestParams[1] = tableName;
        requestParamTypes[1] = -12343;
        requestParams[2] = " (";
        requestParamTypes[2] = -12346;
   
        int ti = 3;
        boolean oneColMin = false;
        if (updatedColumns != null)
        {
          for (int i = 0; i < updatedColumns.length; i++)
          {
            if (updatedColumns[i])
            {
              requestParams[ti] = metaData.columnNames[i];
              requestParamTypes[ti] = -12346;
              ++ti;
              requestParams[ti] = ", ";
              requestParamTypes[ti] = -12346;
              ++ti;
              oneColMin = true;
            }
          }
      
          if (oneColMin == false)
          {
            return;       //nothing to insert
          }
      
          --ti; //delete last comma
          requestParams[ti] = ") VALUES (";
          requestParamTypes[ti] = -12346;
          ++ti;
      
          for (int i = 0; i < updatedColumns.length; i++)
          {
            if (updatedColumns[i])
            {
              // Value slots copy the pending value, its type and its stream length; text slots set
              // only their type code.
              paramLengths[ti] = updatedLengths[i];
              requestParams[ti] = updatedValues[i];
              requestParamIsNull[ti] = false;
              requestParamTypes[ti] = updatedTypes[i];
        
              ++ti;
              requestParams[ti] = ", ";
              requestParamTypes[ti] = -12346;
              ++ti;
            }
          }
          
          --ti; //delete last comma
          requestParams[ti] = ")";
          requestParamTypes[ti] = -12346;
          ++ti;
        }
        else
        {
          // Slot 2 is replaced, and ti is still 3, so the packet holds the prefix, the table name
          // and this text.
          requestParams[2] = " VALUES()";
          requestParamTypes[2] = -12346;
        }
   
        pendingRequests.clear();
   
        // Send and read happen under the connection's lock, so no other exchange on the same
        // connection can come between them.
        synchronized(connection){
           connection.sendRpcPacket((byte) 1, requestParams, null, paramLengths, requestParamTypes, requestParamIsNull, ti, -1);
           connection.readResponse(null, null, this);
        }
   
     }catch(Throwable th){
        throw SybDriver.toSqlException(th);
     }
   }
   

   public void updateRow() throws SQLException{
      try{
         if ( (concurrency == CONCUR_READ_ONLY) || (request == null) )
            throw new SQLException("[SybDriver] ResultSet is read only.", "S1000");
         
         request.type = -123;
         
         byte[] tableName = getTableNameBytes("updateRow()");
         request.data = tableName;   
         request.intValue = fetchedRowPosition;
         
         int ti = 0;
         requestParams[ti] = request;
         requestParamTypes[ti] = -12340;
         requestParamIsNull[ti] = true;
         ++ti;
         
         if (updatedColumns == null)
         {
            // With nothing pending nothing is sent, though the token fields above were already
            // set.
            return;           //nothing to update
         }
         
         int tl = 0;
         
         int ncol = updatedColumns.length;
         
         //header    
         String upd = "UPDATE ";
         tl += upd.length();
         requestParams[ti] = upd;
         requestParamTypes[ti] = -12346;
         requestParamIsNull[ti] = true;
         ++ti;
         
         requestParams[ti] = tableName;
         tl += tableName.length;
         requestParamTypes[ti] = -12343;
         requestParamIsNull[ti] = true;
         ++ti; 
         
         String set = " SET ";
         tl += set.length();
         requestParams[ti] = set;
         requestParamTypes[ti] = -12346;
         requestParamIsNull[ti] = true;
         ++ti;
         
         boolean anyUpdated = false;
         int clApp = 0;
         int cntParam = 0;
         
         Object extraValues[] = new Object[ncol];
         int extraTypes[] = new int[ncol];
         int extraScales[] = new int[ncol];
         
         //cursor columns
         for (int i = 0; i < ncol; ++i)   {
            // Text and image columns are left out of the extra values. Because updatedColumns is
            // still set, fetchRawValue yields the pending value for a changed column and the
            // cached one for the rest.
            if ( (metaData.columnTypes[i] == TYPE_IMAGE) || (metaData.columnTypes[i] == TYPE_TEXT) ){
               //bypass text calculations
            }else{
               extraValues[clApp] = fetchRawValue(i);
               extraScales[clApp] = metaData.columnScales[i];
               extraTypes[clApp++] = metaData.columnTypes[i];
            }   
            
            if ( !updatedColumns[i] ) {
               continue;
            }
            
            anyUpdated = true;
            
            //update value in cache if it is non-readonly
            if ( (resultSetType != ResultSet.TYPE_FORWARD_ONLY ) &&
                 (concurrency != ResultSet.CONCUR_READ_ONLY) )  {
               if ( (updatedTypes[i] == Types.BINARY) && (updatedValues[i] != null) ) {
            	  // Binary values are wrapped so getObject returns them as bytes, instead of
            	  // passing them to convertValue as undecoded column data.
            	  rows.set(rowIndex * ncol + i, new ByteArrayHolder( (byte[])updatedValues[i] ) );
               }
               else{
               	  rows.set(rowIndex * ncol + i, updatedValues[i] );
               }
            }
            
            // Slot 4 is the first one after the token and the three header pieces.
            if (ti != 4){ //no separator before the first column
               requestParams[ti] = ", ";
               tl += 2;
               requestParamTypes[ti] = -12346;
               requestParamIsNull[ti] = true;
               ++ti;
            }   
            
            requestParams[ti] = metaData.columnNames[i];
            tl += metaData.columnNames[i].length();
            requestParamTypes[ti] = -12346;
            requestParamIsNull[ti] = true;
            ++ti;
            
            //check for 'longs'
            int length;
            boolean longType = false;
            Object value = updatedValues[i];
            if ( value != null ) {
               int type = updatedTypes[i];
               // Operator precedence makes three alternatives: a stream or Reader whose recorded
               // length is over 255, a byte array over 255 bytes, or a string over 255 chars.
               // length is assigned only in the alternative whose type matches, so a 256-char
               // string is inlined and a 255-char one goes as a parameter.
               if ( ( (type == Types.LONGVARBINARY) || (type == Types.LONGVARCHAR) || (type == -12348) ) 
                    && ( (length = updatedLengths[i]) > 255) ||
                    (type == Types.BINARY) && ( (length = ((byte[])value).length) > 255) ||
                    (type == Types.VARCHAR) && ( (length = ( (String)value ).length() ) > 255) ) {
                  longType = true;
                  //construct value inplace
                  String eq = " = ";
                  tl += eq.length();
                  requestParams[ti] = eq;
                  requestParamTypes[ti] = -12346;
                  requestParamIsNull[ti] = true;
                  ++ti;
                  
                  requestParams[ti] = value;
                  requestParamTypes[ti] = type;
                  paramLengths[ti] = updatedLengths[i];
                  requestParamIsNull[ti] = true; //value is in place
                  ++ti;
                  
                  // Text length counting: a 300-byte BINARY value adds 3 + 300 + 2 + 300 = 605 to
                  // tl, and a 300-char VARCHAR adds 305 plus what countQuotes returns.
                  tl += length;
                  tl += 2;
                  if (type == Types.VARCHAR){
                     tl += connection.countQuotes( (String)value );
                  }
                  
                  if ( (type == Types.BINARY) || (type == Types.LONGVARBINARY) ) {
                     tl += length;
                  }
                  
               }
            }
            
            if (!longType)
            { //simple type here
               // Parameters are numbered from 0 in column order; " = @p" is 5 chars, so " = @p12"
               // adds 2 + 5 = 7 to tl.
               String encodedParamName = Integer.toString(cntParam++);
               String eq = " = @p" + encodedParamName;
               requestParams[ti] = eq;
               tl += encodedParamName.length() + 5;
               requestParamTypes[ti] = -12346;
               requestParamIsNull[ti] = true;
               ++ti;
               paramLengths[ti] = updatedLengths[i];
               requestParams[ti] = value;
               requestParamIsNull[ti] = false;
               requestParamTypes[ti] = updatedTypes[i];
               ++ti;
            }
         }   
   
         // The total text length is stored on the token before the batch is sent, with the extra
         // values and their types and scales.
         if (anyUpdated){  //updateable columns exists
            //update
            request.count = tl;
   
            synchronized(connection){
               connection.sendBatchPacket(requestParams, paramLengths, requestParamTypes, requestParamIsNull, ti, extraValues, extraTypes, extraScales, clApp);
               connection.readResponse(null, null, this);
            }
         }
   
         // Pending values are cleared here even when no column was marked, so the next updates
         // start fresh.
         updatedColumns = null;   
         
      }catch(Throwable th){
   	 throw SybDriver.toSqlException(th);
      }  
      
   }
   
   /**
    * Deletes the current cursor row on the server, then removes its ncol values from the cache.
    * Off any row (fetchedRowPosition 0) it returns without doing anything. The token carries the
    * table name, and the current values of all non-text, non-image columns go along as extra
    * values.
    */
   public void deleteRow() throws SQLException{    
     try{
        if ( fetchedRowPosition == 0 )
           return;
        if ( request == null )
           throw new SQLException("[SybDriver] ResultSet is read only.", "S1000");
        
        //request in header
        requestParams[0] = request;
        requestParamTypes[0] = -12340;
        requestParamIsNull[0] = true;
        request.type = -127;
        request.data = getTableNameBytes("deleteRow()");
  
        int length = metaData.columnNames.length;
        
        Object[] params = new Object[length];
        int[] types = new int[ length ];
        int[] scales = new int[ length ];
        int curParamIndex = 0;
        
        for (int i = 0; i < length; ++i) {
           if ( (metaData.columnTypes[i] == TYPE_IMAGE) || (metaData.columnTypes[i] == TYPE_TEXT) ){
              //bypass text fields
           }else{
              params[curParamIndex] = fetchRawValue(i);
              scales[curParamIndex] = metaData.columnScales[i];
              types[curParamIndex++] = metaData.columnTypes[i];
           }
        }
        
        synchronized(connection){
           connection.sendBatchPacket(requestParams, paramLengths, requestParamTypes, requestParamIsNull, 1, params, types, scales, curParamIndex);
           connection.readResponse(null, null, this);
        }
  
        //update lists
        int start = rowIndex * length;
        // Each removal shifts the following values down, so removing at start ncol times drops
        // exactly this row.
        for (int i = 0; i < length; i++){
           rows.remove(start);
        }
  
        //next row must come into their position
        --rowIndex;
        // On row 5 (rowIndex 4) the counters become 3 and 4, so next() in a scrollable set seeks
        // position 4, which now holds what was row 6.
        --fetchedRowPosition;
  
     }catch(Throwable th){
   	 throw SybDriver.toSqlException(th);
     }
   }

  public void refreshRow() throws SQLException{
  }

   public void cancelRowUpdates() throws SQLException
   {
      // Drops pending values without touching the insert-row flag.
      updatedColumns = null;
   }

   public void moveToInsertRow() throws SQLException
   {
      // Only sets the flag; pending values already recorded stay and become the insert row's
      // columns.
      onInsertRow = true;
   }

   public void moveToCurrentRow() throws SQLException
   {
     // Pending values are left in place.
     onInsertRow = false;
   }

   public Statement getStatement() throws SQLException
   {
      return statement;
   }

   public Object getObject(int columnIndex, Map map) throws SQLException
   {
      throw new SQLException("[SybDriver] Function not supported.", "IM001");
   }

   public Ref getRef(int i) throws SQLException
   {
      throw new SQLException("[SybDriver] Function not supported.", "IM001");
   }

   public Blob getBlob(int i) throws SQLException
   {
      return getLob( i, false );
   }

   public Clob getClob(int i) throws SQLException
   {
      return getLob( i, true );
   }

   /**
    * Builds a Blob or Clob over the bytes getBytes returns, tagged with the column's server type;
    * SQL NULL gives null.
    */
   private SybLob getLob( int index, boolean isClob ) throws SQLException {
      byte[] data = getBytes( index );
      if ( data == null ) {
         return null;
      }

      int type = metaData.columnTypes[metaData.getColumnPosition(index)];
      return new SybLob(data, connection, isClob, type);
   }

   public Array getArray(int i) throws SQLException
   {
      throw new SQLException("[SybDriver] Function not supported.", "S1000");
   }

   public Object getObject(String colName, Map map) throws SQLException
   {
      return getObject(findColumn(colName), map);
   }

   public Ref getRef(String colName) throws SQLException
   {
      return getRef(findColumn(colName));
   }

   public Blob getBlob(String colName) throws SQLException
   {
      return getBlob(findColumn(colName));
   }

   public Clob getClob(String colName) throws SQLException
   {
      return getClob(findColumn(colName));
   }

   public Array getArray(String colName) throws SQLException
   {
      return getArray(findColumn(colName));
   }
   
   public Date getDate(int columnIndex, Calendar cal) throws SQLException{
            
       // Shifts the value by TdsConnection.timezoneOffset for the given calendar; getDate builds a
       // new Date on each call, so the change affects only this result.
       Date value = getDate(columnIndex);
       if (value == null) return null;
       
       long offset = TdsConnection.timezoneOffset(value, cal);
       value.setTime( value.getTime() + offset );
       
       return value;
   }

   public Date getDate(String columnName, Calendar cal) throws SQLException{
       return getDate(findColumn(columnName), cal);
   }

   public Time getTime(int columnIndex, Calendar cal) throws SQLException{
       // Same shift as the Date form; getTime also builds a new object on each call.
       Time value = getTime(columnIndex);
       if (value == null) return null;
       
       long offset = TdsConnection.timezoneOffset(value, cal);
       value.setTime( value.getTime() + offset );
       
       return value;
   }

   public Time getTime(String columnName, Calendar cal) throws SQLException{
       return getTime(findColumn(columnName), cal);
   }

   public Timestamp getTimestamp(int columnIndex, Calendar cal)throws SQLException{
       // The offset returned for the calendar is added to the timestamp's milliseconds.
       Timestamp value = getTimestamp(columnIndex);
       if (value == null) return null;
       
       long offset =  TdsConnection.timezoneOffset(value, cal);
       value.setTime( value.getTime() + offset );
       
       return value;
   }

   public Timestamp getTimestamp(String columnName, Calendar cal)throws SQLException{
       return getTimestamp(findColumn(columnName), cal);
   }
   
  
  /**
   * Switches this result set into cursor mode with the given token. The packet arrays get 5 slots
   * plus 4 per column, enough for updateRow and insertRow: with 3 columns there are 17 slots, and
   * either method needs at most 3 + 4×3 = 15. Slot 1 starts out holding the token under type code
   * 4. This must run before seekRow, close or the row-changing methods, which all write into these
   * arrays.
   */
  void attachRequest(ParamToken atPar)throws SQLException{
     request = atPar;
     
     int valueCount = 5 + metaData.getColumnCount() * 4;
     
     requestParams = new Object[valueCount];
     requestParamTypes = new int[valueCount];
     paramLengths = new int[valueCount];
     requestParamIsNull = new boolean[valueCount];
     
     requestParams[1] = request;
     requestParamTypes[1] = 4;
     
     pendingRequests = new Vector();
   }

   /**
    * Sends the first count entries of the packet arrays as a packet of the given type, logs slot
    * 0, and reads the reply with this result set as target. All three steps run under the
    * connection's lock. seekRow compares rows.size() across this call to tell whether the reply
    * held rows.
    */
   void executeRequest(int count, int type) throws SQLException{
      pendingRequests.clear();
      
      synchronized(connection){
         connection.sendRpcPacket((byte)type, requestParams, null, paramLengths, requestParamTypes, requestParamIsNull, count, -1);
         statement.connection.logger.log(String.valueOf(requestParams[0]));
         connection.readResponse(null, null, this);
      }
   }

   /**
    * Finds the single table to change, first from the metadata and otherwise by parsing sqlText,
    * and caches it. Zero or several names, or no parse result, raise IM001 naming the calling
    * method. Names are encoded with the default charset.
    */
   private byte[] getTableNameBytes(String proc) throws SQLException{
     if (cachedTableName != null)
        return cachedTableName;
     
      if (metaData.tableNames != null){
         if (metaData.tableNames.length != 1)
            throw new SQLException("[SybDriver] '" + proc + "' not supported for multi-table Result Set." , "IM001");
         return cachedTableName = ((String)metaData.tableNames[0]).getBytes();
      }
      
      //parse sql code if populated
      String[] tableNames = connection.parseTableName(sqlText);
      if (tableNames == null){
        throw new SQLException("[SybDriver] '" + proc + "' not supported for this sql statement.", "IM001");
      }
  
      if (tableNames.length != 1){
        throw new SQLException("[SybDriver] '" + proc + "' not supported for multi-table Result Set." , "IM001");
      }
  
      return cachedTableName = tableNames[0].getBytes();
   }


   
   /**
    * Reads until strLen bytes are filled, so the result is always strLen long. A stream that ends
    * sooner raises S1000, and a null stream yields null.
    */
   private byte[] readStreamBytes(InputStream evalue, int strLen) throws SQLException{
     if (evalue == null)
       return null;
       
     // A length of 0 returns an empty array without reading.
     byte[] data = new byte[strLen];
     int off = 0;
 
     int gotLen;
     while (off < strLen){
       try{
           gotLen = evalue.read( data, off, strLen - off);
       }catch(Exception e){
           throw SybDriver.toSqlException(e);
       }
               
       if (gotLen == -1){
           throw new SQLException("[SybDriver] Unexpected end in Binary parameter stream. Required length "+strLen, "S1000");
       }
       // read may return fewer bytes than asked, so the loop continues from off.
       off += gotLen;
     }
     
     return data;
   }

   /**
    * Decodes with the platform default charset; a null stream gives null.
    */
   private String readStreamString(InputStream evalue, int strLen) throws SQLException{
      byte[] data = readStreamBytes(evalue, strLen);
      if (data != null)
        return new String(data);
      return null;
   }
   
   /**
    * Works like readStreamBytes: reads until strLen chars are filled.
    */
   private String readReaderString(Reader evalue, int strLen) throws SQLException{
      if (evalue == null)
        return null;
        
      // With length 3 and a Reader holding "ab", two chars are read, then the end raises S1000;
      // length 2 returns "ab".
      char[] data = new char[strLen];
      int off = 0;
  
      int gotLen;
      while (off < strLen){
        try{
            gotLen = evalue.read( data, off, strLen - off);
        }catch(Exception e){
            throw SybDriver.toSqlException(e);
        }
        
        if (gotLen == -1)
            throw new SQLException("[SybDriver] Unexpected end in Reader parameter stream. Required length "+strLen, "S1000");
        off += gotLen;
      }
  
      return new String(data);
   }

   /**
    * Guards the scrolling methods; next() is the only navigation method allowed on a forward-only
    * set.
    */
   private void checkScrollable() throws SQLException{
      if (resultSetType == ResultSet.TYPE_FORWARD_ONLY){
         throw new SQLException("[SybDriver] Illegal method's call for result set of type TYPE_FORWARD_ONLY.", 
                                "S1000");
      }
   }

//----------------------------------------------------------------------------------------------
// JDBC-3.0 and 4.0 methods
//----------------------------------------------------------------------------------------------

   public java.net.URL getURL(int columnIndex) throws SQLException
   {
      throw new SQLException("[SybDriver] Function not supported.", "IM001");
   }

   public void updateRef(int columnIndex, Ref x) throws SQLException
   {
      throw new SQLException("[SybDriver] Function not supported.", "IM001");
   }

   public void updateArray(int columnIndex, Array x) throws SQLException
   {
      throw new SQLException("[SybDriver] Function not supported.", "IM001");
   }

   public java.sql.RowId getRowId(int columnIndex) throws SQLException
   {
      throw new SQLException("[SybDriver] Function not supported.", "IM001");
   }

   public void updateRowId(int columnIndex, java.sql.RowId x) throws SQLException
   {
      throw new SQLException("[SybDriver] Function not supported.", "IM001");
   }

   public java.sql.NClob getNClob(int columnIndex) throws SQLException
   {
      throw new SQLException("[SybDriver] Function not supported.", "IM001");
   }

   public java.sql.SQLXML getSQLXML(int columnIndex) throws SQLException
   {
      throw new SQLException("[SybDriver] Function not supported.", "IM001");
   }

   public void updateSQLXML(int columnIndex, java.sql.SQLXML xmlObject) throws SQLException
   {
      throw new SQLException("[SybDriver] Function not supported.", "IM001");
   }

   public int getHoldability() throws SQLException
   {
      return CLOSE_CURSORS_AT_COMMIT;
   }

   /**
    * A server cursor is closed once close() sent its request; a result without one never is.
    */
   public boolean isClosed() throws SQLException
   {
      return requestParams != null && request == null;
   }

   public String getNString(int columnIndex) throws SQLException
   {
      return getString(columnIndex);
   }

   public Reader getNCharacterStream(int columnIndex) throws SQLException
   {
      return getCharacterStream(columnIndex);
   }

   /**
    * Chooses the getter that produces the requested class, then casts. Numbers also convert to
    * Integer, Long or Double: an Integer 7 asked for as Long gives 7L, and a Double 2.9 asked for
    * as Integer gives 2. Other mismatches, such as a Long asked for as Short, throw S1000.
    */
   public <T> T getObject(int columnIndex, Class<T> type) throws SQLException
   {
      Object value = type == String.class ? getString(columnIndex) : type == Timestamp.class ? getTimestamp(columnIndex)
            : type == Date.class ? getDate(columnIndex) : type == Time.class ? getTime(columnIndex)
            : type == BigDecimal.class ? getBigDecimal(columnIndex) : type == byte[].class ? getBytes(columnIndex) : getObject(columnIndex);
      if (value == null || type.isInstance(value))
         return type.cast(value);
      if (value instanceof Number && (type == Integer.class || type == Long.class || type == Double.class))
      {
         Number n = (Number) value;
         return type.cast(type == Integer.class ? (Object) n.intValue() : type == Long.class ? (Object) n.longValue() : (Object) n.doubleValue());
      }
      throw new SQLException("[SybDriver] Can not convert to " + type.getName(), "S1000");
   }

   public void updateNString(int columnIndex, String x) throws SQLException
   {
      updateString(columnIndex, x);
   }

   public void updateBlob(int columnIndex, Blob x) throws SQLException
   {
      // Copies the whole Blob into one byte array and stores it as bytes; the Clob form does the
      // same with text.
      updateBytes(columnIndex, x == null ? null : x.getBytes(1, (int) x.length()));
   }

   public void updateClob(int columnIndex, Clob x) throws SQLException
   {
      updateString(columnIndex, x == null ? null : x.getSubString(1, (int) x.length()));
   }

   public void updateNClob(int columnIndex, java.sql.NClob x) throws SQLException
   {
      updateClob(columnIndex, x);
   }

   /**
    * The long-length forms narrow the length to int and delegate to the int forms.
    */
   public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException
   {
      updateAsciiStream(columnIndex, x, (int) length);
   }

   public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException
   {
      updateBinaryStream(columnIndex, x, (int) length);
   }

   public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException
   {
      updateCharacterStream(columnIndex, x, (int) length);
   }

   public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException
   {
      updateCharacterStream(columnIndex, x, (int) length);
   }

   public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException
   {
      updateBinaryStream(columnIndex, x, (int) length);
   }

   public void updateClob(int columnIndex, Reader x, long length) throws SQLException
   {
      updateCharacterStream(columnIndex, x, (int) length);
   }

   public void updateNClob(int columnIndex, Reader x, long length) throws SQLException
   {
      updateCharacterStream(columnIndex, x, (int) length);
   }

   /**
    * Streams without a length are read to their end and set as bytes or text.
    */
   private byte[] readAll(InputStream x) throws SQLException
   {
      try
      {
         return x == null ? null : x.readAllBytes();
      }
      catch (java.io.IOException e)
      {
         throw SybDriver.toSqlException(e);
      }
   }

   private String readAll(Reader x) throws SQLException
   {
      if (x == null)
         return null;
      try
      {
         java.io.StringWriter w = new java.io.StringWriter();
         x.transferTo(w);
         return w.toString();
      }
      catch (java.io.IOException e)
      {
         throw SybDriver.toSqlException(e);
      }
   }

   /**
    * Decodes the whole stream with the platform default charset and stores it as a string, unlike
    * the length form, which may keep the stream itself.
    */
   public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException
   {
      byte[] b = readAll(x);
      updateString(columnIndex, b == null ? null : new String(b));
   }

   public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException
   {
      updateBytes(columnIndex, readAll(x));
   }

   public void updateCharacterStream(int columnIndex, Reader x) throws SQLException
   {
      updateString(columnIndex, readAll(x));
   }

   public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException
   {
      updateString(columnIndex, readAll(x));
   }

   public void updateBlob(int columnIndex, InputStream x) throws SQLException
   {
      updateBytes(columnIndex, readAll(x));
   }

   public void updateClob(int columnIndex, Reader x) throws SQLException
   {
      updateString(columnIndex, readAll(x));
   }

   public void updateNClob(int columnIndex, Reader x) throws SQLException
   {
      updateString(columnIndex, readAll(x));
   }

   public <T> T unwrap(Class<T> iface) throws SQLException
   {
      if (iface.isInstance(this))
         return iface.cast(this);
      throw new SQLException("[SybDriver] Not a wrapper for " + iface.getName(), "S1000");
   }

   public boolean isWrapperFor(Class<?> iface) throws SQLException
   {
      return iface.isInstance(this);
   }

    /**
     * The name-based JDBC 4 forms resolve through findColumn and delegate to the index forms.
     */
    public java.net.URL getURL(String columnLabel) throws SQLException {
        return getURL(findColumn(columnLabel));
    }

    public void updateRef(String columnLabel, java.sql.Ref x) throws SQLException {
        updateRef(findColumn(columnLabel), x);
    }

    public void updateBlob(String columnLabel, java.sql.Blob x) throws SQLException {
        updateBlob(findColumn(columnLabel), x);
    }

    public void updateClob(String columnLabel, java.sql.Clob x) throws SQLException {
        updateClob(findColumn(columnLabel), x);
    }

    public void updateArray(String columnLabel, java.sql.Array x) throws SQLException {
        updateArray(findColumn(columnLabel), x);
    }

    public java.sql.RowId getRowId(String columnLabel) throws SQLException {
        return getRowId(findColumn(columnLabel));
    }

    public void updateRowId(String columnLabel, java.sql.RowId x) throws SQLException {
        updateRowId(findColumn(columnLabel), x);
    }

    public void updateNString(String columnLabel, String x) throws SQLException {
        updateNString(findColumn(columnLabel), x);
    }

    public void updateNClob(String columnLabel, java.sql.NClob x) throws SQLException {
        updateNClob(findColumn(columnLabel), x);
    }

    public java.sql.NClob getNClob(String columnLabel) throws SQLException {
        return getNClob(findColumn(columnLabel));
    }

    public java.sql.SQLXML getSQLXML(String columnLabel) throws SQLException {
        return getSQLXML(findColumn(columnLabel));
    }

    public void updateSQLXML(String columnLabel, java.sql.SQLXML x) throws SQLException {
        updateSQLXML(findColumn(columnLabel), x);
    }

    public String getNString(String columnLabel) throws SQLException {
        return getNString(findColumn(columnLabel));
    }

    public java.io.Reader getNCharacterStream(String columnLabel) throws SQLException {
        return getNCharacterStream(findColumn(columnLabel));
    }

    public void updateNCharacterStream(String columnLabel, java.io.Reader x1, long x2) throws SQLException {
        updateNCharacterStream(findColumn(columnLabel), x1, x2);
    }

    public void updateAsciiStream(String columnLabel, java.io.InputStream x1, long x2) throws SQLException {
        updateAsciiStream(findColumn(columnLabel), x1, x2);
    }

    public void updateBinaryStream(String columnLabel, java.io.InputStream x1, long x2) throws SQLException {
        updateBinaryStream(findColumn(columnLabel), x1, x2);
    }

    public void updateCharacterStream(String columnLabel, java.io.Reader x1, long x2) throws SQLException {
        updateCharacterStream(findColumn(columnLabel), x1, x2);
    }

    public void updateBlob(String columnLabel, java.io.InputStream x1, long x2) throws SQLException {
        updateBlob(findColumn(columnLabel), x1, x2);
    }

    public void updateClob(String columnLabel, java.io.Reader x1, long x2) throws SQLException {
        updateClob(findColumn(columnLabel), x1, x2);
    }

    public void updateNClob(String columnLabel, java.io.Reader x1, long x2) throws SQLException {
        updateNClob(findColumn(columnLabel), x1, x2);
    }

    public void updateNCharacterStream(String columnLabel, java.io.Reader x) throws SQLException {
        updateNCharacterStream(findColumn(columnLabel), x);
    }

    public void updateAsciiStream(String columnLabel, java.io.InputStream x) throws SQLException {
        updateAsciiStream(findColumn(columnLabel), x);
    }

    public void updateBinaryStream(String columnLabel, java.io.InputStream x) throws SQLException {
        updateBinaryStream(findColumn(columnLabel), x);
    }

    public void updateCharacterStream(String columnLabel, java.io.Reader x) throws SQLException {
        updateCharacterStream(findColumn(columnLabel), x);
    }

    public void updateBlob(String columnLabel, java.io.InputStream x) throws SQLException {
        updateBlob(findColumn(columnLabel), x);
    }

    public void updateClob(String columnLabel, java.io.Reader x) throws SQLException {
        updateClob(findColumn(columnLabel), x);
    }

    public void updateNClob(String columnLabel, java.io.Reader x) throws SQLException {
        updateNClob(findColumn(columnLabel), x);
    }

    public <T> T getObject(String columnLabel, Class<T> x) throws SQLException {
        return getObject(findColumn(columnLabel), x);
    }

}
