package com.inet.ora;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Implements the callable statement concept of the java jdbc interface.
 */
public abstract class OraStatementBase extends OraPreparedStatement implements CallableStatement {

  /**
   * Reflects only the last read through getColumnBytes or the 1234 branch of getObject, and is
   * returned as is by wasNull.
   */
  private boolean lastWasNull = false;
  /**
   * Set only after the metadata rows were read completely; namedParams is not filled before that.
   */
  boolean namedParamsLoaded = false;
  /**
   * Parameter names in metadata order; the position plus one is the JDBC index.
   */
  Vector namedParams = new Vector();

  /**
   * Registers the <code>OUT</code> parameter in ordinal position
   * <i>parameterIndex</i> to the given JDBC Type <i>sqlType</i>. All
   * <code>OUT</code> parameters must be registered before a stored procedure
   * is executed. 
   * @param parameterIndex the index of the parameter in the parameter list 
   * (start from 1)
   * @param sqlType the SQL type to transfer the parameter to
   * @exception SQLException if the parameterIndex is out of the parameters
   * range or unknown type
   */
  public void registerOutParameter(final int parameterIndex, final int sqlType)
    throws SQLException {
    // 123456789 marks "no scale given"
    registerOutParameter(parameterIndex, sqlType, 123456789);
  }

  /**
   * Registers the parameter in ordinal position 
   * <i>parameterIndex</i> to be of JDBC type
   * <i>sqlType</i>.  This method must be called
   * before a stored procedure is executed. 
   * <p>
   * The JDBC type specified by <code>sqlType</code> for an OUT
   * parameter determines the Java type that must be used
   * in the <code>get</code> method to read the value of that parameter.
   * <p>
   * If the return type is <code>NUMERIC</code> or <code>DECIMAL</code>, 
   * an optional <code>scale</code> parameter
   * can be specified to define the number of digits after the
   * decimal point. 
   * @param parameterIndex the index of the parameter in the parameter list 
   * (start from 1)
   * @param sqlType the SQL type to transfer the parameter to
   * @param scale the number of digits after the decimal point. Must be greater
   * than or equal to zero.
   * @exception SQLException if the parameterIndex is out of the parameters
   * range or unknown type
   *
   */
  public void registerOutParameter(final int parameterIndex, final int sqlType, final int scale)
    throws SQLException {
    try {

      int type = 0;
      // Maps the JDBC type to the setter type that the getters switch on. BOOLEAN shares setter
      // type 1 with the numeric types; getObject tells them apart by the stored sqlType. NULL and
      // OTHER are read as text.
      switch (sqlType) {
        case OraDriver.CURSOR: 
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
        case Types.NULL: 
        case Types.CHAR: 
        case Types.VARCHAR: 
        case Types.OTHER: 
          type = 5;
          break;
        case Types.BOOLEAN: 
          type = 1;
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
          throw OraDriver.factory.createSQLException(this.connection, new StringBuffer("Unknown or unsupported SQL type. <").append(sqlType).append(">").toString());
      }

      // The parameter store is zero-based, while JDBC indexes start at 1. Both the setter type and
      // the original sqlType are kept, because getObject needs the sqlType to choose the Java
      // class.
      this.parameters.registerOutParameter(parameterIndex - 1, type, sqlType, scale);
    }
    catch (Throwable e) {
      // Any Throwable is handed to the factory, including the unknown-type exception and anything
      // thrown by setOutParameter, so callers get an SQLException from the factory.
      throw OraDriver.factory.createSQLException(this.connection, e);
    }
  }

  /**
   * Reports whether the last column read had a value of SQL 
   * <code>NULL</code>.  Note that you must first call one of the getXXX
   * methods on a column to try to read its value and then call
   * the method <code>wasNull</code> to see if the value read was
   * SQL <code>NULL</code>.
   *
   * @return       <code>true</code> if the last column value read was SQL
   * <code>NULL</code> and <code>false</code> otherwise
   * @exception SQLException if a database access error occurs
   */
  public boolean wasNull() throws SQLException {
    return this.lastWasNull;
  }

  /**
   * Gets the value of the parameter registerd (in
   * <code>registerOutParameter</code>) as <code>String</code> and returns it
   * as <code>String</code>.
   *
   * @param parameterIndex        the first parameter is 1, the second is 2,
   * ...
   * @return           the parameter value. If the value is SQL
   * <code>NULL</code>,
   * the result is <code>null</code>.
   * @exception SQLException if an error occurs
   */
  public String getString(final int parameterIndex) throws SQLException {
    try {

      // Setter types are stored per zero-based position, as they were set by registerOutParameter.
      int type = this.parameters.getSqlType(parameterIndex - 1);
      switch (type) {
        case 1: 
        case 3: 
        case 4: 
          {
            // Numbers are read as BigDecimal, not double, so no binary rounding enters the text.
            // BigDecimal.toString may use exponent form: unscaled value 1 with scale -3 prints
            // "1E+3".
            BigDecimal d = getBigDecimal(parameterIndex, this.parameters.getScale(parameterIndex));
            if (d == null) {
              return null;
            }
            return d.toString();
          }
        case 5: 
        case 9: 
        case 10: 
        case 12: {
            byte[] data = getBytes(parameterIndex);
            if (data == null) {
              return null;
            }
            // Text is decoded from the raw output bytes with the connection's character decoding.
            return this.connection.decodeString(data, -1);
          }
        case 6: 
        case 11: 
          {
            byte[] data = getBytes(parameterIndex);
            if (data == null) {
              return null;
            }
            // Binary setter types go through rawToString instead of character decoding.
            return OraConnection.toHexString(data);
          }
        case 7: 
          {
            Date d = getDate(parameterIndex);
            if (d == null) {
              return null;
            }
            return d.toString();
          }
        case 15: 
          {
            Time t = getTime(parameterIndex);
            if (t == null) {
              return null;
            }
            return t.toString();
          }
        case 8: 
          {
            Timestamp t = getTimestamp(parameterIndex);
            if (t == null) {
              return null;
            }
            return t.toString();
          }
        case 14: 
          {
            Clob clob = getClob(parameterIndex);
            if (clob == null) {
              return null;
            }
            // Clob positions start at 1. The length is cast to int, and the whole content is read
            // in one string.
            return clob.getSubString(1, (int) clob.length());
          }
        case 13: 
          {
            // BLOB values have no string form here.
            return null;
          }
        case 1234: 
          {
            return null;
          }
        default: 
          throw OraDriver.factory.createSQLException(this.connection, new StringBuffer().append("Unknown setter index. <").append(type).append(">").toString());
      }
    }
    catch (Throwable e) {
      throw OraDriver.factory.createSQLException(this.connection, e);
    }
  }

  /**
   * Gets the value of a parameter as a <code>boolean</code>.
   *
   * @param parameterIndex        the first parameter is 1, the second is 2,
   * ...
   * @return           the parameter value.   If the value is SQL
   * <code>NULL</code>, the result
   * is <code>false</code>.
   * @exception SQLException if an error occurs
   */
  public boolean getBoolean(final int parameterIndex) throws SQLException {
    // Any nonzero value is true, so 2 and -1 both read as true. A text value of null reads as 0
    // and so as false.
    long val = getLong(parameterIndex);
    if (val == 0) {
      return false;
    }
    return true;
  }

  /**
   * Gets the value of the parameter registered (in
   * <code>registerOutParameter</code>) as a <code>byte</code>.
   *
   * @param parameterIndex        the first parameter is 1, the second is 2,
   * ...
   * @return           the parameter value.
   * @exception SQLException if an error occurs
   */
  public byte getByte(final int parameterIndex) throws SQLException {
    // The narrowing cast keeps only the low 8 bits, so 300 becomes 44 and 128 becomes -128.
    // Out-of-range values are not reported.
    return (byte) getLong(parameterIndex);
  }

  /**
   * Gets the value of the parameter registered (in
   * <code>registerOutParameter</code>) as a <code>short</code>.
   *
   * @param parameterIndex        the first parameter is 1, the second is 2,
   * ...
   * @return           the parameter value.
   * @exception SQLException if an error occurs
   */
  public short getShort(final int parameterIndex) throws SQLException {
    // The narrowing cast keeps only the low 16 bits, so 40000 becomes -25536.
    return (short) getLong(parameterIndex);
  }

  /**
   * Gets the value of the parameter registered (in
   * <code>registerOutParameter</code>) as a <code>int</code>.
   *
   * @param parameterIndex        the first parameter is 1, the second is 2,
   * ...
   * @return           the parameter value.
   * @exception SQLException if an error occurs
   */
  public int getInt(final int parameterIndex) throws SQLException {
    // The narrowing cast keeps only the low 32 bits, so 3000000000 becomes -1294967296.
    return (int) getLong(parameterIndex);
  }

  /**
   * Gets the value of the parameter registered (in
   * <code>registerOutParameter</code>) as a <code>long</code>.
   *
   * @param parameterIndex        the first parameter is 1, the second is 2,
   * ...
   * @return           the parameter value.
   * @exception SQLException if an error occurs
   */
  public long getLong(final int parameterIndex) throws SQLException {
    try {
      int type = this.parameters.getSqlType(parameterIndex - 1);
      switch (type) {
        case 1: 
        case 3: 
        case 4: 
          {
            byte[] data = getBytes(parameterIndex);
            // A fresh 20-byte buffer is passed on each call, so nothing is shared between calls.
            return OraResultSet.decodeLong(data, new byte[20]);
          }
        case 5: 
          {
            String s = getString(parameterIndex);
            if (s == null) {
              return 0;
            }
            // Surrounding blanks are trimmed first. A NumberFormatException, for example from
            // "1.5", reaches the caller as an SQLException through the catch below.
            return Long.parseLong(s.trim());
          }
        case 6: 
        case 9: 
        case 10: 
        case 11: 
        case 12: 
          {
            return 0;
          }
        case 7: 
          {
            Date d = getDate(parameterIndex);
            if (d == null) {
              return 0;
            }
            // Date and time values read as numbers give milliseconds since the epoch.
            return d.getTime();
          }
        case 15: 
          {
            Time t = getTime(parameterIndex);
            if (t == null) {
              return 0;
            }
            return t.getTime();
          }
        case 8: 
          {
            Timestamp t = getTimestamp(parameterIndex);
            if (t == null) {
              return 0;
            }
            return t.getTime();
          }
        case 14: 
          {
            Clob clob = getClob(parameterIndex);
            if (clob == null) {
              return 0;
            }
            String s = clob.getSubString(1, (int) clob.length());
            return Long.parseLong(s.trim());
          }
        case 13: 
          {
            return 0;
          }
        case 1234: 
          {
            return 0;
          }
        default: 
          throw OraDriver.factory.createSQLException(this.connection, new StringBuffer().append("Unknown setter index. <").append(type).append(">").toString());
      }
    }
    catch (Throwable e) {
      throw OraDriver.factory.createSQLException(this.connection, e);
    }
  }

  /**
   * Gets the value of the parameter registered (in
   * <code>registerOutParameter</code>) as a <code>double</code>.
   *
   * @param parameterIndex        the first parameter is 1, the second is 2,
   * ...
   * @return           the parameter value.
   * @exception SQLException if an error occurs
   */
  public double getDouble(final int parameterIndex) throws SQLException {
    try {
      int type = this.parameters.getSqlType(parameterIndex - 1);
      switch (type) {
        case 1: 
        case 3: 
        case 4: 
          {
            byte[] data = getBytes(parameterIndex);
            return OraResultSet.decodeDouble(data);
          }
        case 5: 
          {
            String s = getString(parameterIndex);
            if (s == null) {
              return 0.0;
            }
            return Double.parseDouble(s.trim());
          }
        case 6: 
        case 9: 
        case 10: 
        case 11: 
        case 12: 
          {
            return 0.0;
          }
        case 7: 
          {
            Date d = getDate(parameterIndex);
            if (d == null) {
              return 0.0;
            }
            // The millisecond value is exact as a double up to 2^53, far beyond any date value.
            return d.getTime();
          }
        case 15: 
          {
            Time t = getTime(parameterIndex);
            if (t == null) {
              return 0.0;
            }
            return t.getTime();
          }
        case 8: 
          {
            Timestamp t = getTimestamp(parameterIndex);
            if (t == null) {
              return 0.0;
            }
            return t.getTime();
          }
        case 14: 
          {
            Clob clob = getClob(parameterIndex);
            if (clob == null) {
              return 0;
            }
            String s = clob.getSubString(1, (int) clob.length());
            return Double.parseDouble(s.trim());
          }
        case 13: 
          {
            return 0;
          }
        case 1234: 
          {
            return 0;
          }
        default: 
          throw OraDriver.factory.createSQLException(this.connection, new StringBuffer().append("Unknown setter index. <").append(type).append(">").toString());
      }
    }
    catch (Throwable e) {
      throw OraDriver.factory.createSQLException(this.connection, e);
    }
  }

  /**
   * Gets the value of the parameter registered (in
   * <code>registerOutParameter</code>) as a <code>float</code>.
   *
   * @param parameterIndex        the first parameter is 1, the second is 2,
   * ...
   * @return           the parameter value.
   * @exception SQLException if an error occurs
   */
  public float getFloat(final int parameterIndex) throws SQLException {
    // Precision is narrowed from double to float. Magnitudes beyond the float range become
    // infinity.
    return (float) getDouble(parameterIndex);
  }

  /**
   * Gets the value of the parameter registered (in
   * <code>registerOutParameter</code>) as a <code>BigDecimal</code>.
   * <p>
   *
   * @param parameterIndex        the first parameter is 1, the second is 2,
   * ...
   * @param scale the scale to apply to numeric and string values; 123456789
   * keeps the scale of the value.
   * @return           the parameter value. If the value is SQL
   * <code>NULL</code>, the result
   * is <code>null</code>.
   * @exception SQLException if an error occurs
   * @deprecated
   */
  public BigDecimal getBigDecimal(final int parameterIndex, final int scale) throws SQLException {
    try {
      int type = this.parameters.getSqlType(parameterIndex - 1);
      switch (type) {
        case 1: 
        case 3: 
        case 4: 
          {
            byte[] data = getBytes(parameterIndex);
            if (data == null) {
              return null;
            }
            BigDecimal result = OraResultSet.decodeBigDecimal(data, new byte[20], scale);
            // 123456789 means no scale was requested, and the decoded scale is kept. Any other
            // scale is applied with half-up rounding, so 2.345 with scale 2 becomes 2.35 and
            // -2.345 becomes -2.35.
            if (scale != 123456789) {
              result = result.setScale(scale, BigDecimal.ROUND_HALF_UP);
            }
            return result;
          }
        case 5: 
          {
            try {
              String s = getString(parameterIndex);
              if (s == null) {
                return null;
              }
              BigDecimal result = new BigDecimal(s.trim());
              if (scale != 123456789) {
                result = result.setScale(scale, BigDecimal.ROUND_HALF_UP);
              }
              return result;
            }
            catch (Throwable e) {
              // For text values a parse failure gives null here, while getLong and getDouble let
              // the same failure reach the caller as an SQLException.
              return null;
            }
          }
        case 6: 
        case 9: 
        case 10: 
        case 11: 
        case 12: 
          {
            return null;
          }
        case 7: 
          {
            try {
              Date d = getDate(parameterIndex);
              if (d == null) {
                return null;
              }
              // The date becomes milliseconds since the epoch, with scale 0.
              return new BigDecimal((double) d.getTime());
            }
            catch (Throwable e) {
              return null;
            }
          }
        case 15: 
          {
            try {
              Time t = getTime(parameterIndex);
              if (t == null) {
                return null;
              }
              return new BigDecimal((double) t.getTime());
            }
            catch (Throwable e) {
              return null;
            }
          }
        case 8: 
          {
            try {
              Timestamp t = getTimestamp(parameterIndex);
              if (t == null) {
                return null;
              }
              return new BigDecimal((double) t.getTime());
            }
            catch (Throwable e) {
              return null;
            }
          }
        case 14: 
          {
            try {
              Clob clob = getClob(parameterIndex);
              if (clob == null) {
                return null;
              }
              String s = clob.getSubString(1, (int) clob.length());
              return new BigDecimal(s.trim());
            }
            catch (Throwable e) {
              return null;
            }
          }
        case 13: 
          {
            return null;
          }
        case 1234: 
          {
            return null;
          }
        default: 
          throw OraDriver.factory.createSQLException(this.connection, new StringBuffer().append("Unknown setter index. <").append(type).append(">").toString());
      }
    }
    catch (Throwable e) {
      throw OraDriver.factory.createSQLException(this.connection, e);
    }
  }

  /**
   * Gets the value of the parameter registered (in
   * <code>registerOutParameter</code>) as a <code>byte[]</code>.
   *
   * @param parameterIndex        the first parameter is 1, the second is 2,
   * ...
   * @return           the parameter value. If the value is SQL
   * <code>NULL</code>, the result
   * is <code>null</code>.
   * @exception SQLException if an error occurs
   */
  public byte[] getBytes(final int parameterIndex) throws SQLException {
    try {
      // The order matters. With no output values held, the caller gets SQLState 07002 before any
      // index check.
      checkOutputValues();
      checkOutParameter(parameterIndex);
      int type = this.parameters.getSqlType(parameterIndex - 1);
      if (type == 13) {
        Blob blob = getBlob(parameterIndex);
        if (blob == null) {
          return null;
        }
        // A registered BLOB is read whole. The length is cast to int, and Blob positions start at
        // 1.
        return blob.getBytes(1, (int) blob.length());
      }

      return getColumnBytes(parameterIndex);
    }
    catch (Throwable e) {
      throw OraDriver.factory.createSQLException(this.connection, e);
    }
  }

  final byte[] getColumnBytes(final int parameterIndex) throws SQLException {
    // Output values are looked up through getOutputIndex, not by parameter position, because only
    // registered OUT parameters have a slot in outputValues. This method does not run
    // checkOutputValues or checkOutParameter; getBytes runs both before it gets here.
    byte[] data = (byte[]) this.outputValues[this.parameters.toOutputIndex(parameterIndex - 1)];
    // empty data marks an SQL NULL
    if (data.length == 0) {
      // This and the 1234 branch of getObject are the only places that set lastWasNull. Every
      // other getter reports SQL NULL to wasNull only because it reads through here.
      this.lastWasNull = true;
      return null;
    }
    this.lastWasNull = false;
    return data;
  }

  /**
   * Gets the value of the parameter registered (in
   * <code>registerOutParameter</code>) as a <code>Date</code>.
   *
   * @param parameterIndex        the first parameter is 1, the second is 2,
   * ...
   * @return           the parameter value. If the value is SQL
   * <code>NULL</code>, the result
   * is <code>null</code>.
   * @exception SQLException if an error occurs
   */
  public Date getDate(final int parameterIndex) throws SQLException {
    try {
      int type = this.parameters.getSqlType(parameterIndex - 1);
      switch (type) {
        case 1: 
        case 3: 
        case 4: 
          {
            // A numeric value is taken as milliseconds since the epoch; SQL NULL gives null.
            long l = getLong(parameterIndex);
            return this.lastWasNull ? null : new Date(l);
          }
        case 5: 
          {
            String s = getString(parameterIndex);
            if (s == null) {
              return null;
            }
            try {
              // Date.valueOf accepts only yyyy-[m]m-[d]d. Other text gives null instead of an
              // exception.
              return Date.valueOf(s.trim());

            }
            catch (Throwable e) {
              return null;
            }
          }
        case 6: 
        case 9: 
        case 10: 
        case 11: 
        case 12: 
          {
            return null;
          }
        case 7: 
        case 8: 
        case 15: 
          {
            byte[] data = getBytes(parameterIndex);
            if (data == null) {
              return null;
            }
            // The year is stored in two bytes, each offset by 100: the first holds the century and
            // the second the year within it. The mask keeps bytes above 127 positive. Bytes 120
            // and 103 give 100 * (120 - 100) + (103 - 100) = 2003.
            int year = 100 * ((data[0] & 0xFF) - 100) + (data[1] & 0xFF) - 100;
            // The deprecated Date constructor counts years from 1900 and months from zero, hence
            // year - 1900 and data[2] - 1. Year 2003 with month byte 5 and day byte 17 becomes
            // Date(103, 4, 17). The day byte is used as is, and the result is in the JVM's default
            // time zone.
            return new Date(year - 1900, data[2] - 1, data[3]);
          }
        case 14: 
          {
            try {
              Clob clob = getClob(parameterIndex);
              if (clob == null) {
                return null;
              }
              String s = clob.getSubString(1, (int) clob.length());
              return Date.valueOf(s.trim());
            }
            catch (Throwable e) {
              return null;
            }
          }
        case 13: 
          {
            return null;
          }
        case 1234: 
          {
            return null;
          }
        default: 
          throw OraDriver.factory.createSQLException(this.connection, new StringBuffer().append("Unknown method index on getDate(). <").append(type).append(">").toString());
      }
    }
    catch (Throwable e) {
      throw OraDriver.factory.createSQLException(this.connection, e);
    }
  }

  /**
   * Gets the value of the parameter registered (in
   * <code>registerOutParameter</code>) as a <code>Time</code>.
   *
   * @param parameterIndex        the first parameter is 1, the second is 2,
   * ...
   * @return           the parameter value. If the value is SQL
   * <code>NULL</code>, the result
   * is <code>null</code>.
   * @exception SQLException if an error occurs
   */
  public Time getTime(final int parameterIndex) throws SQLException {
    try {
      int type = this.parameters.getSqlType(parameterIndex - 1);
      switch (type) {
        case 1: 
        case 3: 
        case 4: 
          {
            long l = getLong(parameterIndex);
            return new Time(l);
          }
        case 5: 
          {
            String s = getString(parameterIndex);
            if (s == null) {
              return null;
            }
            try {
              return Time.valueOf(s.trim());
            }
            catch (Throwable e) {
              return null;
            }
          }
        case 6: 
        case 9: 
        case 10: 
        case 11: 
        case 12: 
          {
            return null;
          }
        case 7: 
        case 8: 
        case 15: 
          {
            byte[] data = getBytes(parameterIndex);
            if (data == null) {
              return null;
            }
            // Hour, minute and second are each stored one higher than their value, so bytes 11, 31
            // and 1 give 10:30:00. Setter types 7, 8 and 15 share this layout, so a value
            // registered as DATE or TIMESTAMP can be read as a Time too.
            return new Time(data[4] - 1, data[5] - 1, data[6] - 1);
          }
        case 14: {
            try {
              Clob clob = getClob(parameterIndex);
              if (clob == null) {
                return null;
              }
              String s = clob.getSubString(1, (int) clob.length());
              return Time.valueOf(s.trim());
            }
            catch (Throwable e) {
              return null;
            }

          }
        case 13: 
          {
            return null;
          }
        case 1234: 
          {
            return null;
          }
        default: 
          throw OraDriver.factory.createSQLException(this.connection, new StringBuffer().append("Unknown setter index. <").append(type).append(">").toString());
      }
    }
    catch (Throwable e) {
      throw OraDriver.factory.createSQLException(this.connection, e);
    }
  }

  /**
   * Gets the value of the parameter registered (in
   * <code>registerOutParameter</code>) as a <code>Timestamp</code>.
   *
   * @param parameterIndex        the first parameter is 1, the second is 2,
   * ...
   * @return           the parameter value. If the value is SQL
   * <code>NULL</code>, the result
   * is <code>null</code>.
   * @exception SQLException if an error occurs
   */
  public Timestamp getTimestamp(final int parameterIndex) throws SQLException {
    try {
      int type = this.parameters.getSqlType(parameterIndex - 1);
      switch (type) {
        case 1: 
        case 3: 
        case 4: 
          {
            long l = getLong(parameterIndex);
            return new Timestamp(l);
          }
        case 5: 
          {
            String s = getString(parameterIndex);
            if (s == null) {
              return null;
            }
            try {
              return Timestamp.valueOf(s.trim());
            }
            catch (Throwable e) {
              return null;
            }
          }
        case 6: 
        case 9: 
        case 10: 
        case 11: 
        case 12: 
          {
            return null;
          }
        case 7: 
        case 8: 
        case 15: 
          {
            // getBytes returns null for SQL NULL, and dateToTimestamp receives that null
            // unchanged.
            return decodeTimestamp(getBytes(parameterIndex));
          }
        case 14: {
            try {
              Clob clob = getClob(parameterIndex);
              if (clob == null) {
                return null;
              }
              String s = clob.getSubString(1, (int) clob.length());
              return Timestamp.valueOf(s.trim());
            }
            catch (Throwable e) {
              return null;
            }

          }
        case 13: 
          {
            return null;
          }
        case 1234: 
          {
            return null;
          }
        default: 
          throw OraDriver.factory.createSQLException(this.connection, new StringBuffer().append("Unknown method index on getTimestamp. <").append(type).append(">").toString());
      }
    }
    catch (Throwable e) {
      throw OraDriver.factory.createSQLException(this.connection, e);
    }
  }

  /**
   * Gets the value of the parameter registered (in
   * <code>registerOutParameter</code>) as an <code>Object</code>.
   * <p>
   * This method returns a Java object whose type coresponds to the JDBC type
   * that was registered for this parameter using the method
   * <code>registerOutParameter</code>.
   *
   * @param parameterIndex        the first parameter is 1, the second is 2,
   * ...
   * @return           A java.lang.Object holding the OUT parameter value.
   * @exception SQLException if an error occurs
   */
  public Object getObject(final int parameterIndex) throws SQLException {
    try {
      int type = this.parameters.getSqlType(parameterIndex - 1);
      int dataType = this.parameters.getType(parameterIndex - 1);
      int scale = this.parameters.getScale(parameterIndex);
      switch (type) {

        case 1: 
        case 3: 
        case 4: 
          {

            switch (dataType) {
              // BIT and TINYINT are both returned as Byte.
              case Types.BIT: 
              case Types.TINYINT: 
                {
                  // A primitive getter cannot return null, so lastWasNull, set by the read below
                  // it, decides between null and a boxed value.
                  long l = getByte(parameterIndex);
                  if (this.lastWasNull) {
                    return null;
                  }
                  return new Byte((byte) l);
                }
              case Types.BIGINT: 
                {
                  long l = getLong(parameterIndex);
                  if (this.lastWasNull) {
                    return null;
                  }
                  return new Long(l);
                }
              case Types.NUMERIC: 
              case Types.DECIMAL: 
                {
                  return getBigDecimal(parameterIndex, scale);
                }
              case Types.INTEGER: 
                {
                  long l = getInt(parameterIndex);
                  if (this.lastWasNull) {
                    return null;
                  }
                  return new Integer((int) l);
                }
              case Types.SMALLINT: 
                {
                  long l = getShort(parameterIndex);
                  if (this.lastWasNull) {
                    return null;
                  }
                  return new Short((short) l);
                }
              case Types.FLOAT: 
              case Types.DOUBLE: 
                {
                  double d = getDouble(parameterIndex);
                  if (this.lastWasNull) {
                    return null;
                  }
                  return new Double(d);
                }
              case Types.REAL: 
                {
                  double d = getFloat(parameterIndex);
                  if (this.lastWasNull) {
                    return null;
                  }
                  return new Float((float) d);
                }
              case Types.BOOLEAN: 
                {
                  // lastWasNull is not consulted here, so SQL NULL comes back as false.
                  byte b = getByte(parameterIndex);
                  return new Boolean((b != 0));
                }
              default: 
                throw OraDriver.factory.createSQLException(this.connection, new StringBuffer().append("Unknown or unsupported SQL type. <").append(dataType).append(">").toString());
            }
          }
        case 5: 
          {
            switch (dataType) {
              case Types.LONGVARCHAR: 
              case Types.NULL: 
              case Types.CHAR: 
              case Types.VARCHAR: 
              case Types.OTHER: 
                // Only text SQL types are accepted for setter type 5; any other registered sqlType
                // throws.
                return getString(parameterIndex);
              default: 
                throw OraDriver.factory.createSQLException(this.connection, new StringBuffer().append("Unknown or unsupported SQL type. <").append(dataType).append(">").toString());
            }
          }
        case 6: 
        case 9: 
        case 10: 
        case 11: 
        case 12: 
          {
            switch (dataType) {
              case Types.LONGVARBINARY: 
              case Types.VARBINARY: 
              case Types.BINARY: 
                return getBytes(parameterIndex);
              default: 
                throw OraDriver.factory.createSQLException(this.connection, new StringBuffer().append("Unknown or unsupported SQL type. <").append(dataType).append(">").toString());
            }
          }
        case 7: 
        case 8: 
        case 15: 
          {
            switch (dataType) {
              case Types.DATE: 
                return getDate(parameterIndex);
              case Types.TIME: 
                return getTime(parameterIndex);
              case Types.TIMESTAMP: 
                return getTimestamp(parameterIndex);
              default: 
                throw OraDriver.factory.createSQLException(this.connection, new StringBuffer().append("Unknown or unsupported SQL type. <").append(dataType).append(">").toString());
            }
          }
        case 14: 
          {
            // The Clob is built from the raw output bytes; SQL NULL gives null.
            return getClob(parameterIndex);
          }
        case 13: 
          {
            return getBlob(parameterIndex);
          }
        case 1234: 
          {
            // Setter type 1234 comes only from sqlType -10. Its output slot is not read through
            // getColumnBytes, which would cast it to byte[], so null is tested on the reference
            // itself. Every other getter returns null or 0 for this type, so getObject is the only
            // way to read it.
            Object obj = this.outputValues[this.parameters.toOutputIndex(parameterIndex - 1)];
            this.lastWasNull = (obj == null);
            return obj;
          }
        default: 
          throw OraDriver.factory.createSQLException(this.connection, new StringBuffer().append("Unknown setter index. <").append(type).append(">").toString());
      }
    }
    catch (Throwable e) {
      throw OraDriver.factory.createSQLException(this.connection, e);
    }
  }

  /**
   * Gets the value of the parameter registered (in
   * <code>registerOutParameter</code>) as a <code>BigDecimal</code>.
   * <p>
   *
   * @param parameterIndex        the first parameter is 1, the second is 2,
   * ...
   * @return           the parameter value. If the value is SQL
   * <code>NULL</code>, the result
   * is <code>null</code>.
   * @exception SQLException if an error occurs
   */
  public BigDecimal getBigDecimal(final int parameterIndex) throws SQLException {
    return getBigDecimal(parameterIndex, this.parameters.getScale(parameterIndex));
  }

  /**
   * Gets the value of the parameter registered (in
   * <code>registerOutParameter</code>) as an <code>Object</code>.
   * The map is ignored.
   *
   * @param parameterIndex        the first parameter is 1, the second is 2,
   * ...
   * @param map a mapping of SQL type names to Java objects, not used
   * @return           A java.lang.Object holding the OUT parameter value.
   * @exception SQLException if an error occurs
   */
  public Object getObject(final int parameterIndex, final Map map) throws SQLException {
    // The type map is not used. The result is the same as getObject without a map.
    return getObject(parameterIndex);
  }

  /**
   * This is not supported and always returns null.
   *
   * @param parameterIndex the parameter to extract. The first parameter is 1, the second is 2, ...
   * @return         always <code>null</code>
   * @exception SQLException if a database error occurs.
   */
  public java.sql.Ref getRef(final int parameterIndex) throws SQLException {
    return null;
  }

  /**
   * Gets the value of the parameter registered (in
   * <code>registerOutParameter</code>) as a <code>Blob</code>.
   * <p>
   *
   * @param parameterIndex        the first parameter is 1, the second is 2,
   * ...
   * @return           the parameter value. If the value is SQL
   * <code>NULL</code>, the result
   * is <code>null</code>.
   * @exception SQLException if an error occurs
   */
  public Blob getBlob(final int parameterIndex) throws SQLException {
    // This reads the output slot directly and skips the checks done by getBytes. It also sets
    // lastWasNull.
    byte[] locatorData = getColumnBytes(parameterIndex);
    if (locatorData == null) {
      return null;
    }

    int type = this.parameters.getSqlType(parameterIndex - 1);
    switch (type) {
      case 6: 
        // For setter type 6 the bytes are the value itself. Every other type treats them as a
        // locator on this connection.
        return OraDriver.factory.createBlob(locatorData);
      default: 
        return OraDriver.factory.createBlob_withLocator(this.connection, locatorData, null, null, null);
    }
  }

  /**
   * Gets the value of the parameter registered (in
   * <code>registerOutParameter</code>) as a <code>Clob</code>.
   * <p>
   *
   * @param parameterIndex        the first parameter is 1, the second is 2,
   * ...
   * @return           the parameter value. If the value is SQL
   * <code>NULL</code>, the result
   * is <code>null</code>.
   * @exception SQLException if an error occurs
   */
  public Clob getClob(final int parameterIndex) throws SQLException {
    byte[] locatorData = getColumnBytes(parameterIndex);
    if (locatorData == null) {
      return null;
    }

    int type = this.parameters.getSqlType(parameterIndex - 1);
    switch (type) {
      case 5: 
        // For setter type 5 the bytes are decoded as text and wrapped in a Clob held in memory.
        // Other types treat them as a locator.
        return OraDriver.factory.createClob(this.connection.decodeString(locatorData, -1));
      default: 
        return OraDriver.factory.createClob_withLocator(this.connection, locatorData, null, null, null);
    }
  }

  /**
   * This is not supported and always returns null.
   *
   * @param i the array index (1-based)
   * @return always <code>null</code>
   * @exception SQLException an error occured
   */
  public Array getArray(final int i) throws SQLException {
    return null;
  }

  /**
   * Gets the value of the parameter registered (in
   * <code>registerOutParameter</code>) as a <code>Date</code>.
   * <p>
   *
   * @param parameterIndex        the first parameter is 1, the second is 2,
   * ...
   * @param cal is not used.
   * @return           the parameter value. If the value is SQL
   * <code>NULL</code>, the result
   * is <code>null</code>.
   * @exception SQLException if an error occurs
   */
  public Date getDate(final int parameterIndex, final Calendar cal) throws SQLException {
    // The Calendar is ignored. Dates are built in the JVM's default time zone.
    return getDate(parameterIndex);
  }

  /**
   * Gets the value of the parameter registered (in
   * <code>registerOutParameter</code>) as a <code>Time</code>.
   * <p>
   *
   * @param parameterIndex the first parameter is 1, the second is 2, ...
   * @param cal is not used.
   * @return the parameter value. If the value is SQL <code>NULL</code>, the
   * result is <code>null</code>.
   * @exception SQLException if an error occurs
   */
  public Time getTime(final int parameterIndex, final Calendar cal) throws SQLException {
    return getTime(parameterIndex);
  }

  /**
   * Gets the value of the parameter registered (in
   * <code>registerOutParameter</code>) as a <code>Timestamp</code>.
   * <p>
   *
   * @param parameterIndex the first parameter is 1, the second is 2, ...
   * @param cal is not used.
   * @return the parameter value. If the value is SQL <code>NULL</code>, the
   * result is <code>null</code>.
   * @exception SQLException if an error occurs
   */
  public Timestamp getTimestamp(final int parameterIndex, final Calendar cal) throws SQLException {
    return getTimestamp(parameterIndex);
  }

  /**
   * Register a type for a column; the type name is ignored.
   * See also {@link #registerOutParameter(int, int)}. 
   */
  public void registerOutParameter(final int paramIndex, final int sqlType, final String typeName) throws SQLException {
    // The type name is dropped, and only the scale-less registration is done.
    registerOutParameter(paramIndex, sqlType);
  }

  /**
   * Register a type for a named column. 
   * See also {@link #registerOutParameter(int, int)}. 
   */
  public void registerOutParameter(final String parameterName, final int sqlType) throws SQLException {
    // Named variants resolve the name first, which may run the one-time metadata query. Unknown
    // names throw before anything is registered.
    registerOutParameter(findParameterIndex(parameterName), sqlType);
  }

  /**
   * Register a type for a named column. 
   * See also {@link #registerOutParameter(int, int, int)}. 
   */
  public void registerOutParameter(final String parameterName, final int sqlType, final int scale) throws SQLException {
    registerOutParameter(findParameterIndex(parameterName), sqlType, scale);
  }

  /**
   * Register a type for a named column. 
   * See also {@link #registerOutParameter(int, int, String)}. 
   */
  public void registerOutParameter(final String parameterName, final int sqlType, final String typeName) throws SQLException {
    registerOutParameter(findParameterIndex(parameterName), sqlType, typeName);
  }

  /**
   * Retrieving a JDBC DATALINK parameter as a java.net.URL object is not
   * supported.
   *
   * @return always <code>null</code>
   * @exception SQLException if an error occurs
   */
  public java.net.URL getURL(final int parameterIndex) throws SQLException {
    // Whatever notSupported does, this method returns null when control comes back.
    connection.notSupported("getURL( int )");
    return null;
  }

  /**
   * Sets the named parameter to a java.net.URL object.
   *
   * @param parameterName the name of the parameter
   * @exception SQLException if an error occurs
   */
  public void setURL(final String parameterName, final java.net.URL val) throws SQLException {
    // Every named setter and getter in this block resolves the name the same way and then calls
    // the index-based method.
    setURL(findParameterIndex(parameterName), val);
  }

  /**
   * Sets the named parameter to SQL NULL
   * <p>
   * Note: You must specify the parameter's SQL type.
   *
   * @param parameterName the name of the parameter
   * @param sqlType the SQL type code defined in java.sql.Types
   * @exception SQLException if an error occurs
   */
  public void setNull(final String parameterName, final int sqlType) throws SQLException {
    setNull(findParameterIndex(parameterName), sqlType);
  }

  /**
   * Sets the named parameter to a Java boolean value. The driver converts this
   * to a SQL BIT value when it sends it to the database.
   *
   * @param parameterName the name of the parameter
   * @param val the parameter value
   * @exception SQLException if an error occurs
   */
  public void setBoolean(final String parameterName, final boolean val) throws SQLException {
    setBoolean(findParameterIndex(parameterName), val);
  }

  /**
   * Sets the named parameter to a Java byte value. The driver converts this to a
   * SQL TINYINT value when it sends it to the database.
   *
   * @param parameterName the name of the parameter
   * @param val the parameter value
   * @exception SQLException if an error occurs
   */
  public void setByte(final String parameterName, final byte val) throws SQLException {
    setByte(findParameterIndex(parameterName), val);
  }

  /**
    * Sets the named parameter to a Java short value. The driver converts this to
    * a SQL SMALLINT value when it sends it to the database.
    *
    * @param parameterName the name of the parameter
    * @param val the parameter value
    * @exception SQLException if an error occurs
    */
   public void setShort(final String parameterName, final short val) throws SQLException
   {
      setShort(findParameterIndex(parameterName), val);
   }

   /**
    * Sets the named parameter to a Java int value. The driver converts this to a
    * SQL INTEGER value when it sends it to the database.
    *
    * @param parameterName the name of the parameter
    * @param val the parameter value
    * @exception SQLException if an error occurs
    */
   public void setInt(final String parameterName, final int val) throws SQLException
   {
      setInt(findParameterIndex(parameterName), val);
   }

   /**
    * Sets the named parameter to a Java long value. The driver converts this to a
    * SQL BIGINT value when it sends it to the database.
    *
    * @param parameterName the name of the parameter
    * @param val the parameter value
    * @exception SQLException if an error occurs
    */
   public void setLong(final String parameterName, final long val) throws SQLException
   {
      setLong(findParameterIndex(parameterName), val);
   }

   /**
    * Sets the named parameter to a Java float value. The driver converts this to
    * a SQL FLOAT value when it sends it to the database.
    *
    * @param parameterName the name of the parameter
    * @param val the parameter value
    * @exception SQLException if an error occurs
    */
   public void setFloat(final String parameterName, final float val) throws SQLException
   {
      setFloat(findParameterIndex(parameterName), val);
   }

   /**
    * Sets the named parameter to a Java double value. The driver converts this to
    * a SQL DOUBLE value when it sends it to the database.
    *
    * @param parameterName the name of the parameter
    * @param val the parameter value
    * @exception SQLException if an error occurs
    */
   public void setDouble(final String parameterName, final double val) throws SQLException
   {
      setDouble(findParameterIndex(parameterName), val);
   }

   /**
    * Sets the named parameter to a java.math.BigDecimal value. The driver
    * converts this to a SQL NUMERIC value when it sends it to the database.
    *
    * @param parameterName the name of the parameter
    * @param val the parameter value
    * @exception SQLException if an error occurs
    */
   public void setBigDecimal(final String parameterName, final BigDecimal val)
         throws SQLException
   {
      setBigDecimal(findParameterIndex(parameterName), val);
   }

   /**
    * Sets the named parameter to a Java String value. The driver converts this to
    * a SQL VARCHAR or LONGVARCHAR value when it sends it to the database.
    *
    * @param parameterName the name of the parameter
    * @param val the parameter value
    * @exception SQLException if an error occurs
    */
   public void setString(final String parameterName, final String val) throws SQLException
   {
      setString(findParameterIndex(parameterName), val);
   }

   /**
    * Sets the named parameter to a Java array of bytes. The driver converts this
    * to a SQL VARBINARY or LONGVARBINARY when it sends it to the database.
    *
    * @param parameterName the name of the parameter
    * @param val the parameter value
    * @exception SQLException if an error occurs
    */
   public void setBytes(final String parameterName, final byte[] val) throws SQLException
   {
      setBytes(findParameterIndex(parameterName), val);
   }

   /**
    * Sets the named parameter to a java.sql.Date value. The driver converts this
    * to a SQL DATE value when it sends it to the database.
    *
    * @param parameterName the name of the parameter
    * @param val the parameter value
    * @exception SQLException if an error occurs
    */
   public void setDate(final String parameterName, final java.sql.Date val) throws SQLException
   {
      setDate(findParameterIndex(parameterName), val);
   }

   /**
    * Sets the named parameter to a java.sql.Time value. The driver converts this
    * to a SQL TIME value when it sends it to the database.
    *
    * @param parameterName the name of the parameter
    * @param val the parameter value
    * @exception SQLException if an error occurs
    */
   public void setTime(final String parameterName, final java.sql.Time val) throws SQLException
   {
      setTime(findParameterIndex(parameterName), val);
   }

   /**
    * Sets the named parameter to a java.sql.Timestamp value. The driver converts
    * this to a SQL TIMESTAMP value when it sends it to the database.
    *
    * @param parameterName the name of the parameter
    * @param val the parameter value
    * @exception SQLException if an error occurs
    */
   public void setTimestamp(final String parameterName, final java.sql.Timestamp val)
         throws SQLException
   {
      setTimestamp(findParameterIndex(parameterName), val);
   }

   /**
    * Sets the named parameter to the given input stream of ASCII characters.
    *
    * @param parameterName the name of the parameter
    * @param val the java input stream which contains the parameter value
    * @param length the number of bytes in the stream
    * @exception SQLException if an error occurs
    */
  public void setAsciiStream(final String parameterName, final java.io.InputStream val, final int length)
   throws SQLException {
      setAsciiStream(findParameterIndex(parameterName), val, length);
   }

   /**
    * Sets the named parameter to the given input stream of binary data.
    *
    * @param parameterName the name of the parameter
    * @param val the java input stream which contains the binary parameter value
    * @param length the number of bytes in the stream
    * @exception SQLException if an error occurs
    */
   public void setBinaryStream(final String parameterName, final java.io.InputStream val,
         final int length) throws SQLException
   {
      setBinaryStream(findParameterIndex(parameterName), val, length);
   }

   /**
    * Sets the value of the named parameter using the given object. The object
    * will be converted to the targetSqlType before being sent to the database.
    *
    * @param parameterName the name of the parameter
    * @param val the object containing the input parameter value
    * @param targetSqlType the SQL type (as defined in java.sql.Types) to be
    * sent to the database. The scale argument may further qualify this type.
    * @param scale for java.sql.Types.DECIMAL or java.sql.Types.NUMERIC types,
    * this is the number of digits after the decimal point.
    * @exception SQLException if an error occurs
    */
   public void setObject(final String parameterName, final Object val, final int targetSqlType,
         final int scale) throws SQLException
   {
      setObject(findParameterIndex(parameterName), val, targetSqlType, scale);
   }

   /**
    * Sets the value of the named parameter using the given object and SQL type.
    *
    * @param parameterName the name of the parameter
    * @param val the object containing the input parameter value
    * @param targetSqlType the SQL type (as defined in java.sql.Types) to be
    * sent to the database
    * @exception SQLException if an error occurs
    */
   public void setObject(final String parameterName, final Object val, final int targetSqlType)
         throws SQLException
   {
      setObject(findParameterIndex(parameterName), val, targetSqlType);
   }

   /**
    * Sets the value of the named parameter using the given object.
    *
    * @param parameterName the name of the parameter
    * @param val the object containing the input parameter value
    * @exception SQLException if an error occurs
    */
   public void setObject(final String parameterName, final Object val) throws SQLException
   {
      setObject(findParameterIndex(parameterName), val);
   }

   /**
    * Sets the named parameter to the given character stream.
    *
    * @param parameterName the name of the parameter
    * @param reader the reader which contains the parameter value
    * @param length the number of characters in the stream
    * @exception SQLException if an error occurs
    */
   public void setCharacterStream(final String parameterName, final java.io.Reader reader,
         final int length) throws SQLException
   {
      setCharacterStream(findParameterIndex(parameterName), reader, length);
   }

   /**
    * Sets the named parameter to the given java.sql.Date value, using the
    * given Calendar object.
    *
    * @param parameterName the name of the parameter
    * @param val the parameter value
    * @param cal the Calendar object the driver will use to construct the date
    * @exception SQLException if an error occurs
    */
   public void setDate(final String parameterName, final java.sql.Date val,
         final java.util.Calendar cal) throws SQLException
   {
      setDate(findParameterIndex(parameterName), val, cal);
   }

   /**
    * Sets the named parameter to the given java.sql.Time value, using the
    * given Calendar object.
    *
    * @param parameterName the name of the parameter
    * @param val the parameter value
    * @param cal the Calendar object the driver will use to construct the time
    * @exception SQLException if an error occurs
    */
   public void setTime(final String parameterName, final java.sql.Time val,
         final java.util.Calendar cal) throws SQLException
   {
      setTime(findParameterIndex(parameterName), val, cal);
   }

   /**
    * Sets the named parameter to the given java.sql.Timestamp value, using
    * the given Calendar object.
    *
    * @param parameterName the name of the parameter
    * @param val the parameter value
    * @param cal the Calendar object the driver will use to construct the
    * Timestamp
    * @exception SQLException if an error occurs
    */
   public void setTimestamp(final String parameterName, final java.sql.Timestamp val,
         final java.util.Calendar cal) throws SQLException
   {
      setTimestamp(findParameterIndex(parameterName), val, cal);
   }

   /**
    * Sets the named parameter to SQL NULL. This version of setNull should be
    * used for user defined types and REF type parameters.
    *
    * @param parameterName the name of the parameter
    * @param sqlType a value from java.sql.Types
    * @param typeName the fully qualified name of an SQL user defined type
    * @exception SQLException if a database error occurs
    */
   public void setNull(final String parameterName, final int sqlType, final String typeName)
         throws SQLException
   {
     setNull(findParameterIndex(parameterName), sqlType, typeName);
   }

   /**
    * Gets the value of the parameter registered (in
    * <code>registerOutParameter</code>) as a <code>String</code> and returns it
    * as <code>String</code>.
    *
    * @param parameterName the name of the parameter
    * @return the parameter value. If the value is SQL
    * <code>NULL</code>, the result is <code>null</code>.
    * @exception SQLException if an error occurs
    */
   public String getString(final String parameterName) throws SQLException
   {
      return getString(findParameterIndex(parameterName));
   }

   /**
    * Gets the value of a parameter as a <code>boolean</code>.
    *
    * @param parameterName the name of the parameter
    * @return the parameter value.   If the value is SQL
    * <code>NULL</code>, the result
    * is <code>false</code>.
    * @exception SQLException if an error occurs
    */
   public boolean getBoolean(final String parameterName) throws SQLException
   {
      return getBoolean(findParameterIndex(parameterName));
   }

   /**
    * Gets the value of the parameter registered (in
    * <code>registerOutParameter</code>) as a <code>byte</code>.
    *
    * @param parameterName the name of the parameter
    * @return the parameter value.
    * @exception SQLException if an error occurs
    */
   public byte getByte(final String parameterName) throws SQLException
   {
      return getByte(findParameterIndex(parameterName));
   }

   /**
    * Gets the value of the parameter registered (in
    * <code>registerOutParameter</code>) as a <code>short</code>.
    *
    * @param parameterName the name of the parameter
    * @return the parameter value.
    * @exception SQLException if an error occurs
    */
   public short getShort(final String parameterName) throws SQLException
   {
      return getShort(findParameterIndex(parameterName));
   }

   /**
    * Gets the value of the parameter registered (in
    * <code>registerOutParameter</code>) as a <code>int</code>.
    *
    * @param parameterName the name of the parameter
    * @return the parameter value.
    * @exception SQLException if an error occurs
    */
   public int getInt(final String parameterName) throws SQLException
   {
      return getInt(findParameterIndex(parameterName));
   }

   /**
    * Gets the value of the parameter registered (in
    * <code>registerOutParameter</code>) as a <code>long</code>.
    *
    * @param parameterName the name of the parameter
    * @return the parameter value.
    * @exception SQLException if an error occurs
    */
   public long getLong(final String parameterName) throws SQLException
   {
      return getLong(findParameterIndex(parameterName));
   }

   /**
    * Gets the value of the parameter registered (in
    * <code>registerOutParameter</code>) as a <code>float</code>.
    *
    * @param parameterName the name of the parameter
    * @return the parameter value.
    * @exception SQLException if an error occurs
    */
   public float getFloat(final String parameterName) throws SQLException
   {
      return getFloat(findParameterIndex(parameterName));
   }

   /**
    * Gets the value of the parameter registered (in
    * <code>registerOutParameter</code>) as a <code>double</code>.
    *
    * @param parameterName the name of the parameter
    * @return the parameter value.
    * @exception SQLException if an error occurs
    */
   public double getDouble(final String parameterName) throws SQLException
   {
      return getDouble(findParameterIndex(parameterName));
   }

   /**
    * Gets the value of the parameter registered (in
    * <code>registerOutParameter</code>) as a <code>byte[]</code>.
    *
    * @param parameterName the name of the parameter
    * @return the parameter value. If the value is SQL
    * <code>NULL</code>, the result
    * is <code>null</code>.
    * @exception SQLException if an error occurs
    */
   public byte[] getBytes(final String parameterName) throws SQLException
   {
      return getBytes(findParameterIndex(parameterName));
   }

   /**
    * Gets the value of the parameter registered (in
    * <code>registerOutParameter</code>) as a <code>Date</code>.
    *
    * @param parameterName the name of the parameter
    * @return the parameter value. If the value is SQL
    * <code>NULL</code>, the result
    * is <code>null</code>.
    * @exception SQLException if an error occurs
    */
   public java.sql.Date getDate(final String parameterName) throws SQLException
   {
      return getDate(findParameterIndex(parameterName));
   }

   /**
    * Gets the value of the parameter registered (in
    * <code>registerOutParameter</code>) as a <code>Time</code>.
    *
    * @param parameterName the name of the parameter
    * @return the parameter value. If the value is SQL
    * <code>NULL</code>, the result
    * is <code>null</code>.
    * @exception SQLException if an error occurs
    */
   public java.sql.Time getTime(final String parameterName) throws SQLException
   {
      return getTime(findParameterIndex(parameterName));
   }

   /**
    * Gets the value of the parameter registered (in
    * <code>registerOutParameter</code>) as a <code>Timestamp</code>.
    *
    * @param parameterName the name of the parameter
    * @return the parameter value. If the value is SQL
    * <code>NULL</code>, the result
    * is <code>null</code>.
    * @exception SQLException if an error occurs
    */
   public java.sql.Timestamp getTimestamp(final String parameterName)
         throws SQLException
   {
      return getTimestamp(findParameterIndex(parameterName));
   }

   /**
    * Gets the value of the parameter registered (in
    * <code>registerOutParameter</code>) as an <code>Object</code>.
    * <p>
    * This method returns a Java object whose type coresponds to the JDBC type
    * that was registered for this parameter using the method
    * <code>registerOutParameter</code>.
    *
    * @param parameterName the name of the parameter
    * @return A java.lang.Object holding the OUT parameter value.
    * @exception SQLException if an error occurs
    */
   public Object getObject(final String parameterName) throws SQLException
   {
      return getObject(findParameterIndex(parameterName));
   }

   /**
    * Gets the value of the parameter registered (in
    * <code>registerOutParameter</code>) as a <code>BigDecimal</code>.
    *
    * @param parameterName the name of the parameter
    * @return the parameter value. If the value is SQL <code>NULL</code>, the
    * result is <code>null</code>.
    * @exception SQLException if an error occurs
    */
   public java.math.BigDecimal getBigDecimal(final String parameterName)
         throws SQLException
   {
      return getBigDecimal(findParameterIndex(parameterName));
   }

   /**
    * Gets the value of the parameter registered (in
    * <code>registerOutParameter</code>) as an <code>Object</code>.
    * The map is ignored.
    *
    * @param parameterName the name of the parameter
    * @param map a mapping of SQL type names to Java objects, not used
    * @return A java.lang.Object holding the OUT parameter value.
    * @exception SQLException if an error occurs
    */
   public Object getObject(final String parameterName, final java.util.Map map)
         throws SQLException
   {
      return getObject(findParameterIndex(parameterName), map);
   }

   /**
    * Not supported; always returns null.
    *
    * @param parameterName the name of the parameter
    * @return always <code>null</code>
    * @exception SQLException if an error occurs
    */
   public Ref getRef(final String parameterName) throws SQLException
   {
      return getRef(findParameterIndex(parameterName));
   }

   /**
    * Gets the value of the parameter registered (in
    * <code>registerOutParameter</code>) as a <code>Blob</code>.
    *
    * @param parameterName Parmeter name
    * @return the parameter value. If the value is SQL <code>NULL</code>, the
    * result is <code>null</code>.
    * @exception SQLException if an error occurs
    */
   public Blob getBlob(final String parameterName) throws SQLException
   {
      return getBlob(findParameterIndex(parameterName));
   }

   /**
    * Gets the value of the parameter registered (in
    * <code>registerOutParameter</code>) as a <code>Clob</code>.
    *
    * @param parameterName the name of the parameter
    * @return the parameter value. If the value is SQL <code>NULL</code>, the
    * result is <code>null</code>.
    * @exception SQLException if an error occurs
    */
   public Clob getClob(final String parameterName) throws SQLException
   {
      return getClob(findParameterIndex(parameterName));
   }

   /**
    * Not supported; always returns null.
    *
    * @param parameterName the name of the parameter
    * @exception SQLException if an error occurs
    */
   public Array getArray(final String parameterName) throws SQLException
   {
      return getArray(findParameterIndex(parameterName));
   }

   /**
    * Gets the value of the parameter registered (in
    * <code>registerOutParameter</code>) as a <code>Date</code>.
    *
    * @param parameterName the name of the parameter
    * @param cal is not used.
    * @return the parameter value. If the value is SQL <code>NULL</code>, the
    * result is <code>null</code>.
    * @exception SQLException if an error occurs
    */
   public Date getDate(final String parameterName, final Calendar cal) throws SQLException
   {
      return getDate(findParameterIndex(parameterName), cal);
   }

   /**
    * Gets the value of the parameter registered (in
    * <code>registerOutParameter</code>) as a <code>Time</code>.
    *
    * @param parameterName the name of the parameter
    * @param cal is not used.
    * @return the parameter value. If the value is SQL <code>NULL</code>, the
    * result is <code>null</code>.
    * @exception SQLException if an error occurs
    */
   public Time getTime(final String parameterName, final Calendar cal) throws SQLException
   {
      return getTime(findParameterIndex(parameterName), cal);
   }

   /**
    * Gets the value of the parameter registered (in
    * <code>registerOutParameter</code>) as a <code>Timestamp</code>.
    *
    * @param parameterName the name of the parameter
    * @param cal is not used.
    * @return the parameter value. If the value is SQL <code>NULL</code>, the
    * result is <code>null</code>.
    * @exception SQLException if an error occurs
    */
   public Timestamp getTimestamp(final String parameterName, final Calendar cal) throws SQLException
   {
      return getTimestamp(findParameterIndex(parameterName), cal);
   }

   /**
    * Not supported; see {@link #getURL(int)}.
    *
    * @param parameterName the name of the parameter
    * @return always <code>null</code>
    * @exception SQLException if an error occurs
    */
   public java.net.URL getURL(final String parameterName) throws SQLException {
      return getURL(findParameterIndex(parameterName));
   }

   /**
    * Find the index of a parameter from its name.
    * The procedure name is taken from the <code>{call ...}</code> escape of the
    * statement, and the parameter names are read once with
    * {@link java.sql.DatabaseMetaData#getProcedureColumns getProcedureColumns(String, String, String, String)}.
    *
    * @param parameterName the name of the parameter
    * @return the index of the parameter, starting with 1
    * @exception SQLException if the escape sequence is invalid or the name is unknown
    */
   final int findParameterIndex(String parameterName) throws SQLException
   {
      // Parsing and the metadata query run once per statement. Later lookups reuse namedParams,
      // even if sqlText would now give a different procedure.
      if (!namedParamsLoaded)
      {
         // locate the escape braces outside of quoted text

         char[] chars = sqlText.toCharArray();
         boolean singleQuote = false;
         boolean doubleQuote = false;

         int bracketPos1 = -1;
         int bracketPos2 = -1;

         // Only quotes decide what is code. A double quote inside single-quoted text does not
         // toggle, and the reverse holds too. When several braces appear outside quotes, the last
         // '{' and the last '}' win, because each match overwrites the position.
         for (int i = 0; i < chars.length; i++)
         {
            switch (chars[i])
            {
               case '\"' :
                  if (!singleQuote)
                  {
                     if (doubleQuote)
                     {
                        doubleQuote = false;
                     }
                     else
                     {
                        doubleQuote = true;
                     }
                  }
                  break;
               case '\'' :
                  if (!doubleQuote)
                  {
                     if (singleQuote)
                     {
                        singleQuote = false;
                     }
                     else
                     {
                        singleQuote = true;
                     }
                  }
                  break;
               case '{' :
                  if (!singleQuote && !doubleQuote)
                  {
                     bracketPos1 = i + 1;
                  }
                  break;
               case '}' :
                  if (!singleQuote && !doubleQuote)
                  {
                     bracketPos2 = i - 1;
                  }
                  break;
            }
         }

         if (bracketPos1 == -1 || bracketPos2 == -1)
         {
            throw OraDriver.factory.createSQLException(connection, "Named parameters: missing brackets in escape sequence.");
         }

         // The brace positions exclude the braces themselves. "{call pkg.proc(?, ?)}" yields "call
         // pkg.proc(?, ?)".
         String params = sqlText.substring(bracketPos1, bracketPos2 + 1);

         // split the escape into 'call' and the procedure name
         StringTokenizer stk = new StringTokenizer(params, " \t\r\n?=(");
         // '?', '=' and '(' are delimiters, so "{? = call proc(?)}" still starts with the token
         // "call" and the procedure name is the second token. At least these two tokens must be
         // present.
         if (stk.countTokens() < 2)
         {
            throw OraDriver.factory.createSQLException(connection, "Named parameters: invalid escape sequence.");
         }

         // The keyword is matched without regard to case, so "CALL" works as well.
         if (!stk.nextToken().equalsIgnoreCase("call"))
         {
            throw OraDriver.factory.createSQLException(connection, "Named parameters: missing 'call' in escape sequence.");
         }

         String fullyQualifiedString = stk.nextToken();
         String packageName = null;
         String schemaName = null;
         String procedureName = null;

         // Double quotes around name parts are dropped together with the dots, so
         // "\"S\".\"P\".\"X\"" splits into S, P and X. A name with four or more parts is rejected.
         StringTokenizer stkName = new StringTokenizer(fullyQualifiedString, "\".");

         switch (stkName.countTokens())
         {
            case 1 :
               procedureName = stkName.nextToken();
               break;
            // With two parts the first one is taken as the package, not the schema.
            case 2 :
               packageName = stkName.nextToken();
               procedureName = stkName.nextToken();
               break;
            case 3 :
               schemaName = stkName.nextToken();
               packageName = stkName.nextToken();
               procedureName = stkName.nextToken();
               break;
            default :
               throw OraDriver.factory.createSQLException(connection, "Named parameters: expecting 'user.package.procedure'.");
         }

         if (schemaName == null)
         {
            schemaName = "";
         }

         if (packageName == null)
         {
            packageName = "";
         }

         // The package is passed as the catalog argument of getProcedureColumns and the schema as
         // the schema pattern. Parts that were not given have been replaced by "" above. "%" asks
         // for all columns of the procedure.
         ResultSet rs = connection.getMetaData().getProcedureColumns(packageName, schemaName, procedureName , "%");

         try
         {
         while (rs.next())
         {
            // Column 4 of getProcedureColumns is COLUMN_NAME. Rows without a name are skipped, so
            // the positions in namedParams follow the order of the metadata rows that do have one;
            // a function's result keeps its place, the first '?' of "{? = call f(?)}".
            Object obj = rs.getObject(4);

            if (obj != null)
            {
               connection.logger.log(connection, "found named parameter: "+obj);
               namedParams.addElement(obj);
            }
            else if (rs.getInt(5) == DatabaseMetaData.procedureColumnReturn)
            {
               namedParams.addElement(null);
            }
         }
         }
         finally
         {
            rs.close();
         }

         // This is set only after the whole result has been read. If a query or read fails first,
         // the next call parses and queries again.
         namedParamsLoaded = true;
      }

      // The match is by equals on the name as the metadata returned it, so case and quoting must
      // agree exactly.
      int index = namedParams.indexOf(parameterName);

      if (index == -1)
      {
         throw OraDriver.factory.createSQLException(connection, "Named parameter not found. <" + parameterName + ">");
      }

      // The list is zero-based and JDBC parameters start at 1. The first named row maps to
      // parameter 1, so this relies on the metadata order matching the placeholder order.
      return index + 1;
   }

  ///////////////////////////////////////////////////////////////////////////
  //
  // Non JDBC-API methods (package intern)
  //
  ///////////////////////////////////////////////////////////////////////////

  /**
   * Constructs a callable statement with the base informations. This constructor is
   * used internaly.
   * @param inst_connection parent connection
   * @param sSqlText the string to parse
   * @exception SQLException on errors
   */
  OraStatementBase(final OraConnection inst_connection, final String sSqlText) throws SQLException {
    super(inst_connection, sSqlText);
  }

  /**
   * Checks for output parameter results.
   */
  final void checkOutputValues() throws SQLException {
    // outputValues is null while no output row is held for this statement.
    if (this.outputValues == null) {
      throw OraDriver.factory.createSQLException("Stored procedure does not return values.", "07002");
    }
  }

  /**
   * Checks for a parameter registered as output parameter.
   * @param parameterIndex index of the parameter to check
   */
  final void checkOutParameter(final int parameterIndex) throws SQLException {
    // The index must lie between 1 and the parameter count; otherwise SQLState 07001 is used.
    if (parameterIndex < 1 || parameterIndex > this.parameters.getParameterCount()) {
      throw OraDriver.factory.createSQLException(new StringBuffer().append("Invalid parameter index. <").append(parameterIndex).append(">").toString(), "07001");
    }
    // The store is zero-based, so the position is checked at parameterIndex - 1.
    if (!this.parameters.isOut(parameterIndex - 1)) {
      throw OraDriver.factory.createSQLException(this.connection, new StringBuffer().append("Parameter was not set as an output parameter. <").append(parameterIndex).append(">").toString());
    }
  }
}
