package com.inet.ora;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;
import java.util.Vector;

/**
 * The interface used to execute stored procedures in the database.
 * Output parameters are registered with <code>registerOutParameter</code>
 * before the statement is executed and are read with the <code>get</code>
 * methods of this class afterwards.
 *
 * @see             OraDriver
 * @see             OraConnection
 * @see             OraPreparedStatement
 *
 */
public class OraCallableStatement extends OraPreparedStatement implements CallableStatement {



    /**
     * Every read through readOutputBytes or the raw 1234 slot overwrites this flag. Getters that
     * return early, for example for BLOB or raw slots in getString, leave the previous value in
     * place.
     */
    private boolean lastReadNull = false; // whether most recently read value
    // was null

    boolean marked = false;

    Vector entries = new Vector<>();

    static final byte[] PATTERN_7 = {9, 22, 33, 72, 3, 68, 54, 77, 58, 7};

    static final byte[] PATTERN_8 = {9, 22, 33, 72, 3, 68, 54, 77, 58, 8};

    static final char[] DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

    static final BigDecimal ZERO = new BigDecimal(0.0);



   /**
    * Registers the OUT parameter in ordinal position parameterIndex to the JDBC
    * type sqlType.  All OUT parameters must be registered before a stored
    * procedure is executed. <p>This is a synonym for
    * registerOutParameter(parameterIndex, sqlType, 123456789).
    *
    * @param   parameterIndex        the first parameter is 1, the second is 2,
    * ...
    * @param   sqlType               SQL type code defined by java.sql.Types
    * @exception java.sql.SQLException
    */
   public void registerOutParameter(int parameterIndex, int sqlType) throws java.sql.SQLException {
      // 0x75bcd15 is 123456789, the marker that getBigDecimal treats as "keep the decoded scale",
      // so this overload never rounds a number.
      registerOutParameter(parameterIndex, sqlType, 0x75bcd15);
   }


   /**
    * Registers the parameter in ordinal position parameterIndex to be of JDBC
    * type sqlType.  All OUT parameters must be registered before a stored
    * procedure is executed.
    *
    * <P>The JDBC type is mapped to the setter index under which the value is
    * read later: 1 for numbers, 5 for characters, 8 for date and time values,
    * 11 for binary data, 13 for BLOB, 14 for CLOB and 1234 for type -10, whose
    * value is returned as it is.
    *
    * @param   parameterIndex        the first parameter is 1, the second is 2,
    * ...
    * @param   sqlType               SQL type code defined by java.sql.Types
    * @param   scale                 the scale stored with the parameter
    * @exception java.sql.SQLException  if the SQL type is not supported
    */
   public void registerOutParameter(int parameterIndex,
                                    int sqlType,
                                    int scale) throws java.sql.SQLException {
      // Every failure, including runtime errors, reaches the caller as an SQLException.
      try {
         int type = 0;
         switch ( sqlType ) {
            // Type -10 gets setter index 1234, so getObject hands back the stored out-bind object
            // without decoding it.
            case -10:
               type = 1234;
               break;
            case Types.BIT:
            case Types.TINYINT:
            case Types.BIGINT:
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
               type = 1;
               break;
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.BINARY:
               type = 11;
               break;
            case Types.LONGVARCHAR:
            // NULL and OTHER are read through the character path, the same as CHAR and VARCHAR.
            case Types.NULL:
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.OTHER:
               type = 5;
               break;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
               type = 8;
               break;
            case Types.BLOB:
               type = 13;
               break;
            case Types.CLOB:
               type = 14;
               break;
            default:
                throw OraDriver.createSqlException("Unknown or unsupported SQL type. <" + sqlType + ">");
         }

         // ParameterTable positions are 0-based, while JDBC parameter indices start at 1.
         ParameterTable.registerOutput( parameterIndex - 1 /* normal index */, type, sqlType, scale );
         
         return;

      }
      catch ( Throwable thr ) {
         throw OraDriver.toSqlException( thr );
      }
   }


   /**
    * Reports whether the last column read had a value of SQL NULL. Note that
    * you must first call getXXX() on a column to try to read its value and then
    * call the method wasNull() to see if the value read was SQL NULL.
    *
    * @return true if the last column value read was SQL NULL and false otherwise
    * @exception java.sql.SQLException
    */
   public boolean wasNull() throws java.sql.SQLException {
      return lastReadNull;
   }


   /**
    * Gets the value of an OUT parameter as a String.
    *
    * @param parameterIndex The first parameter is 1, the second is 2,...
    *
    * @return The parameter value. If the value is SQL NULL, the result is null.
    *
    * @exception SQLException
    */
   public String getString(int parameterIndex) throws java.sql.SQLException {
      try {
         int setterIndex = ParameterTable.getSetterIndex( parameterIndex - 1 /* normalize index */ );
         switch ( setterIndex ) {
            case 1:
            case 3:
               // A numeric value is rendered through BigDecimal.toString, which uses exponent form
               // such as 1E+3 when the scale is negative.
               BigDecimal bddata = getBigDecimal( parameterIndex, ParameterTable.getScale(parameterIndex - 1 /* normalize index */) );
               return ( bddata == null ) ? null : bddata.toString();
            case 4:
            case 5:
            case 9:
            case 10:
            case 12:
               byte[] datacs = getBytes( parameterIndex );
               return ( datacs == null ) ? null : converter.decode(datacs, -1);
            case 6:
            case 11:
               byte[] datany = getBytes( parameterIndex );
               return ( datany == null ) ? null : OraConnection.bytesToString( datany, true );
            case 7:
               Date dataDate = getDate( parameterIndex );
               return ( dataDate == null ) ? null : dataDate.toString();
            case 8:
               Timestamp dataTimestamp = getTimestamp( parameterIndex );
               return ( dataTimestamp == null ) ? null : dataTimestamp.toString();
            case 13:
               // A BLOB has no string form here. This returns null without reading the slot, so
               // wasNull still reports on the previous read.
               return null;
            case 14:
               Clob dataClob = getClob( parameterIndex );
               // Clob positions start at 1. The whole length is read, narrowed to int.
               return ( dataClob == null ) ? null : dataClob.getSubString(1L, (int)dataClob.length());
            case 15:
               Time dataTime = getTime( parameterIndex );
               return ( dataTime == null ) ? null : dataTime.toString();
            case 1234:
               return null;
            default:
                throw OraDriver.createSqlException("Unknown setter index. <" + setterIndex + ">");
         }
      }
      catch ( Throwable thr ) {
         throw OraDriver.toSqlException( thr );
      }
   }


   /**
    * Gets the value of an OUT parameter as a boolean.
    *
    * @param parameterIndex The first parameter is 1, the second is 2,...
    * @return true if the value read as a long is not 0.
    * @exception SQLException
    */
   public boolean getBoolean(int parameterIndex) throws java.sql.SQLException {
      // Any nonzero value is true. SQL NULL reads as 0, so it gives false.
      long value = getLong( parameterIndex );
      return  (value != 0)  ;
   }


   /**
    * Gets the value of an OUT parameter as a byte.
    *
    * @param parameterIndex The first parameter is 1, the second is 2,...
    * @return The parameter value. If the value is SQL NULL, the result is 0.
    * @exception SQLException
    */
   public byte getByte(int parameterIndex) throws java.sql.SQLException {
      // The narrowing keeps only the low 8 bits. For example, 300 becomes 44, and 200 becomes -56.
      return ( byte )getLong( parameterIndex );
   }


   /**
    * Gets the value of an OUT parameter as a short.
    *
    * @param parameterIndex The first parameter is 1, the second is 2,...
    * @return The parameter value, narrowed from a long following the Java
    * language rules. If the value is SQL NULL, the result is 0.
    *
    * @exception SQLException
    */
   public short getShort(int parameterIndex) throws java.sql.SQLException {
      // The narrowing keeps only the low 16 bits. For example, 70000 becomes 4464.
      return ( short )getLong( parameterIndex );
   }


   /**
    * Gets the value of an OUT parameter as an int.
    *
    * @param parameterIndex The first parameter is 1, the second is 2,...
    * @return The parameter value. If the value is SQL NULL, the result is 0.
    * @exception SQLException
    */
   public int getInt(int parameterIndex) throws java.sql.SQLException {
      // The narrowing keeps only the low 32 bits, so values outside the int range change sign or
      // magnitude.
      return ( int )getLong( parameterIndex );
   }


   /**
    * Gets the value of an OUT parameter as a long.
    *
    * @param parameterIndex The first parameter is 1, the second is 2,...
    * @return The parameter value. If the value is SQL NULL, the result is 0.
    * @exception SQLException
    */
   public long getLong(int parameterIndex) throws java.sql.SQLException {
      try {
         int setterIndex = ParameterTable.getSetterIndex( parameterIndex - 1 /* normalize index */ );
         switch ( setterIndex ) {
            case 1:
            case 3:
               return OraResultSet.decodeLong( getBytes( parameterIndex ), new byte[20] );
            case 4:
            case 5:
               String dataString = getString( parameterIndex );
               // SQL NULL gives 0. Text that is not a whole number throws NumberFormatException,
               // which the outer catch turns into an SQLException.
               return ( dataString == null ) ? 0 : Long.parseLong( dataString.trim() );
            case 6:
            case 9:
            case 10:
            case 11:
            case 12:
               // Binary slots have no numeric form. This returns 0 without reading, so
               // lastReadNull is left unchanged.
               return 0;
            case 7:
               java.util.Date dataDate = getDate( parameterIndex );
               return ( dataDate == null ) ? 0 : dataDate.getTime();
            case 8:
               java.util.Date dataTimestamp = getTimestamp( parameterIndex );
               return ( dataTimestamp == null ) ? 0 : dataTimestamp.getTime();
            case 13:
               return 0;
            case 14:
               Clob dataClob = getClob( parameterIndex );
               return ( dataClob == null ) ? 0 : Long.parseLong( dataClob.getSubString(1L, (int)dataClob.length()).trim() );
            case 15:
               java.util.Date dataTime = getTime( parameterIndex );
               return ( dataTime == null ) ? 0 : dataTime.getTime();
            case 1234:
               return 0;
            default:
                throw OraDriver.createSqlException("Unknown setter index. <" + setterIndex + ">");
         }
      }
      catch ( Throwable thr ) {
         throw OraDriver.toSqlException( thr );
      }
   }


   /**
    * Gets the value of an OUT parameter as a double.
    *
    * @param parameterIndex The first parameter is 1, the second is 2,...
    * @return The parameter value. If the value is SQL NULL, the result is 0.
    * @exception SQLException
    */
   public double getDouble(int parameterIndex) throws java.sql.SQLException {
      try {
         int setterIndex = ParameterTable.getSetterIndex( parameterIndex - 1 /* normalize index */ );
         switch ( setterIndex ) {
            case 1:
            case 3:
               // A NULL numeric slot reaches decodeDouble as the null returned by getBytes.
               return OraResultSet.decodeDouble( getBytes( parameterIndex ) );
            case 4:
            case 5:
               String dataString = getString( parameterIndex );
               // SQL NULL gives 0. Malformed text throws NumberFormatException, which becomes an
               // SQLException in the outer catch.
               return ( dataString == null ) ? 0 : Double.parseDouble( dataString.trim() );
            case 6:
            case 9:
            case 10:
            case 11:
            case 12:
               return 0;
            case 7:
               java.util.Date dataDate = getDate( parameterIndex );
               // Date and time values are returned as epoch milliseconds widened to double.
               return ( dataDate == null ) ? 0 : dataDate.getTime();
            case 8:
               java.util.Date dataTimestamp = getTimestamp( parameterIndex );
               return ( dataTimestamp == null ) ? 0 : dataTimestamp.getTime();
            case 13:
               return 0;
            case 14:
               Clob dataClob = getClob( parameterIndex );
               // The whole CLOB text is parsed. Surrounding whitespace is trimmed first.
               return ( dataClob == null ) ? 0 : Double.parseDouble( dataClob.getSubString(1L, (int)dataClob.length()).trim() );
            case 15:
               java.util.Date dataTime = getTime( parameterIndex );
               return ( dataTime == null ) ? 0 : dataTime.getTime();
            case 1234:
               return 0;
            default:
                throw OraDriver.createSqlException("Unknown setter index. <" + setterIndex + ">");
         }
      }
      catch ( Throwable thr ) {
         throw OraDriver.toSqlException( thr );
      }
   }


   /**
    * Gets the value of an OUT parameter as a float.
    *
    * @param parameterIndex The first parameter is 1, the second is 2,...
    * @return The parameter value. If the value is SQL NULL, the result is 0.
    * @exception SQLException
    */
   public float getFloat(int parameterIndex) throws java.sql.SQLException {
      // The narrowing to float can lose precision beyond about 7 significant digits.
      return ( float )getDouble( parameterIndex );
   }


   /**
    * Gets the value of an OUT parameter as a java.math.BigDecimal.
    *
    * @param parameterIndex The first parameter is 1, the second is 2,...
    * @param scale The scale of a number value, or 123456789 to keep it.
    * @return The parameter value. If the value was not returned or can not
    * be converted, this method returns null.
    *
    * @exception SQLException
    */
   public BigDecimal getBigDecimal(int parameterIndex, int scale) throws java.sql.SQLException {
      try {
         int setterIndex = ParameterTable.getSetterIndex( parameterIndex - 1 /* normalize index */ );
         switch ( setterIndex ) {
            case 1:
            case 3:
               byte[] num = getBytes( parameterIndex );
               if ( num == null ) {
                  return null;
               }
               BigDecimal result = OraResultSet.decodeBigDecimal( num, new byte[20] );
               if ( scale != 0x75bcd15 ) {
                  // ROUND_HALF_UP rounds half away from zero. For example, 2.345 with scale 2
                  // becomes 2.35, and -2.345 becomes -2.35.
                  result = result.setScale( scale, BigDecimal.ROUND_HALF_UP );
               }
               return result;
            case 4:
            case 5:
               try {
                  String dataString = getString( parameterIndex );
                  if ( dataString == null ) {
                     return null;
                  }
                  BigDecimal parsed = new BigDecimal( dataString.trim() );
                  if ( scale != 0x75bcd15 ) {
                     parsed = parsed.setScale( scale, BigDecimal.ROUND_HALF_UP );
                  }
                  return parsed;
               }
               catch ( Throwable thr2 ) {
                  // Unlike getLong and getDouble, a value that cannot be parsed yields null here
                  // instead of an exception.
                  return null;
               }
            case 6:
            case 9:
            case 10:
            case 11:
            case 12:
               return null;
            case 7:
               try {
                  java.util.Date dataDate = getDate( parameterIndex );
                  // Dates are returned as epoch milliseconds. A long passes through double exactly
                  // up to 2^53 ms, which covers every realistic date.
                  return ( dataDate == null ) ? null : new BigDecimal((double) dataDate.getTime());
               }
               catch ( Throwable thr2 ) {
                  return null;
               }
            case 8:
               try {
                  java.util.Date dataTimestamp = getTimestamp( parameterIndex );
                  return ( dataTimestamp == null ) ? null : new BigDecimal((double) dataTimestamp.getTime());
               }
               catch ( Throwable thr2 ) {
                  return null;
               }
            case 13:
               return null;
            case 14:
               try {
                  Clob dataClob = getClob( parameterIndex );
                  return ( dataClob == null ) ? null : new BigDecimal( dataClob.getSubString(1L, (int)dataClob.length()).trim() );
               }
               catch ( Throwable thr2 ) {
                  return null;
               }
            case 15:
               try {
                  java.util.Date dataTime = getTime( parameterIndex );
                  return ( dataTime == null ) ? null : new BigDecimal((double) dataTime.getTime());
               }
               catch ( Throwable thr2 ) {
                  return null;
               }
            case 1234:
               return null;
            default:
                throw OraDriver.createSqlException("Unknown setter index. <" + setterIndex + ">");
         }
      }
      catch ( Throwable thr ) {
         throw OraDriver.toSqlException( thr );
      }
   }


   /**
    * Gets the value of an OUT parameter as a byte array in Java language.
    *
    * @param parameterIndex The first parameter is 1, the second is 2,...
    *
    * @return The parameter value. If the value is SQL NULL, the result is null.
    *
    * @exception SQLException
    */
   public byte[] getBytes(int parameterIndex) throws java.sql.SQLException {
      try {
         // These checks run before any slot is touched, so a bad index fails with a clear message.
         checkOutputsExist();
         checkOutputIndex( parameterIndex );
         int setterIndex = ParameterTable.getSetterIndex( parameterIndex - 1 /* normalize index */ );
         // A BLOB slot is read through getBlob and returned as its full content, narrowed to int
         // length.
         if ( setterIndex == 13 ) {
            Blob dataBlob = getBlob( parameterIndex );
            return ( dataBlob == null ) ? null : dataBlob.getBytes(1L, (int)dataBlob.length());
         } else {
            return readOutputBytes( parameterIndex );
         }
      }
      catch ( Throwable thr ) {
         throw OraDriver.toSqlException( thr );
      }
   }

   byte[] readOutputBytes( int parameterIndex ) throws java.sql.SQLException {
       // The 1-based parameter position is mapped to its slot among the output binds, which need
       // not match the parameter position.
       byte[] val = (byte[])outBinds[ParameterTable.getOutBindIndex(
           parameterIndex-1 /* normalize index */ ) ];
       // A zero-length array is the SQL NULL marker for byte-valued slots, so an empty binary or
       // character value cannot be told apart from NULL. The flag is set on both branches so that
       // wasNull always describes this read.
       if ( val.length == 0 ) {
               // an empty value stands for SQL NULL
               lastReadNull = true;
               return null;
       } else {
           lastReadNull = false;
           return val;
       }
   }


   /**
    * Gets the value of an OUT parameter as a java.sql.Date in Java language.
    *
    * @param parameterIndex The first parameter is 1, the second is 2,...
    *
    * @return The parameter value. If the value is SQL NULL, the result is null.
    *
    * @exception SQLException
    */
   public Date getDate(int parameterIndex) throws java.sql.SQLException {
      try {
         int setterIndex = ParameterTable.getSetterIndex( parameterIndex - 1 /* normalize index */ );
         switch ( setterIndex ) {
            case 1:
            case 3:
               long value = getLong( parameterIndex );
               // A numeric value is taken as milliseconds since 1970-01-01 00:00:00 GMT.
               return lastReadNull ? null : new Date( value );
            case 4:
            case 5:
               String dataString = getString( parameterIndex );
               if ( dataString == null ) {
                  return null;
               }
               try {
                  // Only the yyyy-[m]m-[d]d form parses. Anything else yields null rather than an
                  // exception.
                  return Date.valueOf( dataString.trim() );
               }
               catch ( Throwable thr2 ) {
                  return null;
               }
            case 6:
            case 9:
            case 10:
            case 11:
            case 12:
               return null;
            case 7:
            case 8:
            case 15:
               byte[] bdata = getBytes( parameterIndex );
               if ( bdata == null ) {
                  return null;
               }
               // The first two bytes hold century and year-of-century, each stored 100 higher. The
               // deprecated Date(int, int, int) constructor counts years from 1900, hence the
               // 0x76c (1900). For example, bytes 120 and 124 give cent = (120 - 100) * 100 = 2000
               // and year = 24 + 2000 - 1900 = 124, which is the year 2024.
               int cent = (( int )( bdata[0] & 0xFF ) - 0x64) * 0x64;
               int year = (( int )( bdata[1] & 0xFF ) - 0x64) + cent - 0x76c;
               // The month byte is 1-based while Date months are 0-based, so 1 is subtracted. The
               // day byte is used as stored.
               return  new Date( year, bdata[2] - 0x1, bdata[3] );
            case 13:
               return null;
            case 14:
               try {
                  Clob dataClob = getClob( parameterIndex );
                  return ( dataClob == null ) ? null : Date.valueOf( dataClob.getSubString(1L, (int)dataClob.length()).trim() );
               }
               catch ( Throwable thr2 ) {
                  return null;
               }
            case 1234:
               return null;
            default:
                throw OraDriver.createSqlException("Unknown method index on getDate(). <" + setterIndex + ">");
         }
      }
      catch ( Throwable thr ) {
         throw OraDriver.toSqlException( thr );
      }
   }


   /**
    * Gets the value of an OUT parameter as a java.sql.Time in Java language.
    *
    * @param parameterIndex The first parameter is 1, the second is 2,...
    *
    * @return The parameter value. If the value is SQL NULL, the result is null.
    *
    * @exception SQLException
    */
   public Time getTime(int parameterIndex) throws java.sql.SQLException {
      try {
         int setterIndex = ParameterTable.getSetterIndex( parameterIndex - 1 /* normalize index */ );
         switch ( setterIndex ) {
            case 1:
            case 3:
               long value = getLong( parameterIndex );
               return new Time( value );
            case 4:
            case 5:
               String dataString = getString( parameterIndex );
               if ( dataString == null ) {
                  return null;
               }
               try {
                  // Only the hh:mm:ss form parses. Anything else yields null.
                  return Time.valueOf( dataString.trim() );
               }
               catch ( Throwable thr2 ) {
                  return null;
               }
            case 6:
            case 9:
            case 10:
            case 11:
            case 12:
               return null;
            case 7:
            case 8:
            case 15:
               byte[] bdata = getBytes( parameterIndex );
               if ( bdata == null ) {
                  return null;
               }
               // Hour, minute and second at bytes 4 to 6 are each stored one higher. For example,
               // bytes 15, 31, 1 give 14:30:00. Only the time-of-day part of the value is used.
               return  new Time( bdata[4] - 0x1, bdata[5] - 0x1, bdata[6] - 0x1 );
            case 13:
               return null;
            case 14:
               try {
                  Clob dataClob = getClob( parameterIndex );
                  return ( dataClob == null ) ? null : Time.valueOf( dataClob.getSubString(1L, (int)dataClob.length()).trim() );
               }
               catch ( Throwable thr2 ) {
                  return null;
               }
            case 1234:
               return null;
           default:
                throw OraDriver.createSqlException("Unknown setter index. <" + setterIndex + ">");
         }
      }
      catch ( Throwable thr ) {
         throw OraDriver.toSqlException( thr );
      }
   }


   /**
    * Gets the value of an OUT parameter as a java.sql.Timestamp in Java
    * language.
    *
    * @param parameterIndex The first parameter is 1, the second is 2,...
    *
    * @return The parameter value. If the value is SQL NULL, the value returned
    * is null.
    *
    * @exception SQLException
    */
   public Timestamp getTimestamp(int parameterIndex) throws java.sql.SQLException {
      try {
         int setterIndex = ParameterTable.getSetterIndex( parameterIndex - 1 /* normalize index */ );
         switch ( setterIndex ) {
            case 1:
            case 3:
               long value = getLong( parameterIndex );
               return new Timestamp( value );
            case 4:
            case 5:
               String dataString = getString( parameterIndex );
               if ( dataString == null ) {
                  return null;
               }
               try {
                  // The yyyy-[m]m-[d]d hh:mm:ss[.f...] form is expected. Anything else yields
                  // null.
                  return Timestamp.valueOf( dataString.trim() );
               }
               catch ( Throwable thr2 ) {
                  return null;
               }
            case 6:
            case 9:
            case 10:
            case 11:
            case 12:
               return null;
            case 7:
            case 8:
            case 15:
               // Date, timestamp and time slots share one byte layout, decoded in OraResultSet.
               return OraResultSet.decodeTimestamp( getBytes( parameterIndex ) );
            case 13:
               return null;
            case 14:
               try {
                  Clob dataClob = getClob( parameterIndex );
                  return ( dataClob == null ) ? null : Timestamp.valueOf( dataClob.getSubString(1L, (int)dataClob.length()).trim() );
               }
               catch ( Throwable thr2 ) {
                  return null;
               }
            case 1234:
               return null;
            default:
                throw OraDriver.createSqlException("Unknown method index on getTimestamp. <" + setterIndex + ">");
           
         }
      }
      catch ( Throwable thr ) {
         throw OraDriver.toSqlException( thr );
      }
   }


   /**
    * Gets the value of an OUT parameter as a Java object.
    *
    * <P>Numbers are returned as Byte, Short, Integer, Long, Float, Double or
    * BigDecimal depending on the registered SQL type. Character, binary, date
    * and time values are returned as String, byte[], Date, Time and Timestamp;
    * BLOB and CLOB values as java.sql.Blob and java.sql.Clob. A parameter
    * registered with type -10 returns its stored value as it is.
    *
    * @param parameterIndex The first parameter is 1, the second is 2,...
    *
    * @return A java.lang.Object holding the OUT parameter value.
    *
    * @exception SQLException
    */
   public Object getObject(int parameterIndex) throws java.sql.SQLException {

      try {
         int setterIndex = ParameterTable.getSetterIndex( parameterIndex - 1 /* normalize index */ );
         int returnType = ParameterTable.getSqlType( parameterIndex - 1 /* normalize index */ );
         // The registered scale is read so that NUMERIC and DECIMAL results keep the rounding
         // chosen at registration.
         int sc = ParameterTable.getScale(parameterIndex - 1 /* normalize index */);
         Object obj = null;
         switch ( setterIndex ) {
            case 1:
            case 3:
            case 4:
               switch ( returnType ) {
                  case Types.BIT:
                  case Types.TINYINT:
                     obj = new Byte( getByte( parameterIndex ) );
                     // The primitive getters return 0 for SQL NULL, so the flag left by the
                     // underlying read is what tells NULL apart from a real 0. The boxed value is
                     // dropped in that case.
                     return  (lastReadNull)  ? null : obj;
                  case Types.BIGINT:
                     obj = new Long( getLong( parameterIndex ) );
                     return  (lastReadNull)  ? null : obj;
                  case Types.NUMERIC:
                  case Types.DECIMAL:
                     // The BigDecimal path already returns null for SQL NULL, so no flag check is
                     // needed.
                     return getBigDecimal( parameterIndex, sc );
                  case Types.INTEGER:
                     obj = new Integer( getInt( parameterIndex ) );
                     return  (lastReadNull)  ? null : obj;
                  case Types.SMALLINT:
                     obj = new Short( getShort( parameterIndex ) );
                     return  (lastReadNull)  ? null : obj;
                  case Types.FLOAT:
                  case Types.DOUBLE:
                     obj = new Double( getDouble( parameterIndex ) );
                     return  (lastReadNull)  ? null : obj;
                  case Types.REAL:
                     obj = new Float( getFloat( parameterIndex ) );
                     return  (lastReadNull)  ? null : obj;
                  default:
                     throw OraDriver.createSqlException("Unknown or unsupported SQL type. <" + returnType + ">");
               }
            case 5:
               switch ( returnType ) {
                  case Types.LONGVARCHAR:
                  case Types.NULL:
                  case Types.CHAR:
                  case Types.VARCHAR:
                  case Types.OTHER:
                     // The character path keeps its null for SQL NULL and needs no flag check.
                     return getString( parameterIndex );
                  default:
                     throw OraDriver.createSqlException("Unknown or unsupported SQL type. <" + returnType + ">");
               }
            case 6:
            case 9:
            case 10:
            case 11:
            case 12:
               switch ( returnType ) {
                  case Types.LONGVARBINARY:
                  case Types.VARBINARY:
                  case Types.BINARY:
                     return getBytes( parameterIndex );
                  default:
                     throw OraDriver.createSqlException("Unknown or unsupported SQL type. <" + returnType + ">");
               }
            case 7:
            case 8:
            case 15:
               switch ( returnType ) {
                  case Types.DATE:
                     return getDate( parameterIndex );
                  case Types.TIME:
                     return getTime( parameterIndex );
                  case Types.TIMESTAMP:
                     return getTimestamp( parameterIndex );
                  default:
                     throw OraDriver.createSqlException("Unknown or unsupported SQL type. <" + returnType + ">");
               }
            case 13:
               return getBlob( parameterIndex );
            case 14:
               return getClob( parameterIndex );
            case 1234:
               // This slot holds the value as stored, with no byte decoding. Here a null object
               // means SQL NULL, whereas byte slots use an empty array.
               obj = outBinds[ParameterTable.getOutBindIndex( parameterIndex - 1 /* normalize index */ )];
               // record the fact that we returned a null:
               lastReadNull = (obj == null);
               return obj;
            default:
                throw OraDriver.createSqlException("Unknown setter index. <" + setterIndex + ">");
         }
      }
      catch ( Throwable thr ) {
         throw OraDriver.toSqlException( thr );
      }
   }


   /**
    * Gets the value of an OUT parameter as a java.math.BigDecimal without
    * changing its scale.
    *
    * @param parameterIndex The first parameter is 1, the second is 2,...
    *
    * @return The parameter value. If value is SQL NULL, the result is null.
    *
    * @exception SQLException
    */
   public BigDecimal getBigDecimal(int parameterIndex) throws java.sql.SQLException {
      return getBigDecimal( parameterIndex, 0x75bcd15 );
   }


   /**
    * Returns an object representing the value of parameterIndex. The map is
    * ignored; this is the same as getObject(parameterIndex).
    *
    * @param parameterIndex             the first parameter is 1, the second is
    * 2, ...
    * @param map                        the mapping from SQL type names to
    * Java classes
    * @return                           a Java object representing the SQL value
    * in the given parameter
    * @exception java.sql.SQLException
    */
   public Object getObject(int parameterIndex, Map map) throws java.sql.SQLException {
       // The type map is not consulted, so user-defined mappings have no effect.
       return getObject( parameterIndex );
   }


   /**
    * Ref values are not supported.
    *
    * @param i The first parameter is 1, the second is 2, and so on
    *
    * @return always null
    */
   public Ref getRef(int i) throws java.sql.SQLException {
       return null;
   }


   /**
    * Gets the value of an OUT parameter as a Blob in Java langauge.
    *
    * @param i The first parameter is 1, the second is 2,...
    *
    * @return The parameter value. If the value is SQL NULL, the result is null.
    */
   public Blob getBlob(int i) throws java.sql.SQLException {
       byte[] obj = readOutputBytes( i );
       // SQL NULL yields null. Otherwise each call wraps the slot's bytes in a new blob object.
       return  (obj == null)  ? null : new ServerBlob( converter, obj , null,null,null);
   }


   /**
    * Gets the value of an OUT parameter as a Clob in Java langauge.
    *
    * @param i The first parameter is 1, the second is 2,...
    *
    * @return The parameter value. If the value is SQL NULL, the result is null.
    */
   public Clob getClob(int i) throws java.sql.SQLException {
       byte[] obj = readOutputBytes( i );
       // SQL NULL yields null. Otherwise each call wraps the slot's bytes in a new clob object.
       return  (obj == null)  ? null : new OraClob( converter, obj , null, null, null);
   }


   /**
    * Array values are not supported.
    *
    * @param i  the first parameter is 1, the second is 2, and so on
    * @return  always null
    */
   public Array getArray(int i) throws java.sql.SQLException {
      return null;
   }


   /**
    * Gets the value of an OUT parameter as a java.sql.Date in Java language.
    *
    * @param parameterIndex The first parameter is 1, the second is 2,...
    * @param cal ignored
    * @return The parameter value. If the value is SQL NULL, the result is null.
    */
   public Date getDate(int parameterIndex, Calendar cal) throws java.sql.SQLException {
      // The calendar is not used. The value is built in the JVM default time zone.
      return getDate( parameterIndex );
   }


   /**
    * Gets the value of an OUT parameter as a java.sql.Time in Java language.
    *
    * @param parameterIndex The first parameter is 1, the second is 2,...
    * @param cal ignored
    * @return The parameter value. If the value is SQL NULL, the result is null.
    */
   public Time getTime(int parameterIndex, Calendar cal) throws java.sql.SQLException {
      return getTime( parameterIndex );
   }


   /**
    * Gets the value of an OUT parameter as a java.sql.Timestamp in Java
    * language.
    *
    * @param parameterIndex The first parameter is 1, the second is 2,...
    * @param cal ignored
    * @return The parameter value. If the value is SQL NULL, the result is null.
    */
   public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws java.sql.SQLException {
      return getTimestamp( parameterIndex );
   }


   /**
    * Registers the designated output parameter.  The type name is ignored;
    * this is the same as registerOutParameter(paramIndex, sqlType).
    *
    * @param paramIndex                 the first parameter is 1, the second is
    * 2,...
    *
    * @param sqlType                    the type code defined by
    * <code>java.sql.Types</code>
    *
    * @param typeName                   the fully-qualified name of an SQL
    * structured type
    *
    * @throws java.sql.SQLException     if the SQL type is not supported
    */
   public void registerOutParameter(int paramIndex,
                                    int sqlType,
                                    String typeName) throws java.sql.SQLException {

      // The typeName is ignored:

      this.registerOutParameter( paramIndex, sqlType );
 
      return;

   }





//------------------- package protected methods and variables


   OraCallableStatement(OraConnection physicalConnection, String sqlText) throws java.sql.SQLException {
      super(physicalConnection, sqlText);
   }


   // Fails when the statement has no output values to read:
   void checkOutputsExist() throws java.sql.SQLException {
      // outBinds is null when the statement has no output values. This check runs first so that
      // the index checks never see an empty table.
      if ( outBinds == null ) {
         throw OraDriver.createSqlException("Stored procedure does not return values.");
      }
      return;
   }


    // Checks that the index is in range and was registered as an output parameter:
    void checkOutputIndex(int index ) throws java.sql.SQLException {
       // Valid indices run from 1 to the parameter count inclusive. Index 0 is rejected.
       if ( (index < 1) || (index > ParameterTable.getParameterCount()) ) {
           throw OraDriver.createSqlException("Invalid parameter index. <" + index + ">");
       }
       // The index is converted to the 0-based position that ParameterTable uses. Only registered
       // OUT parameters have a slot to read.
       if ( !ParameterTable.isOutParameter(index-1) ) {
           throw OraDriver.createSqlException("Parameter was not set as an output parameter. <" + index + ">");
       }
       return;
    }


}
