/*
 * Implements JDBC CallableStatement output parameters on top of OraPreparedStatement.
 * registerOutParameter records a setter index, SQL type and scale in batch2 for each parameter,
 * and the getters later read the raw byte array that outParams holds at that parameter's out
 * index. Each typed getter first checks whether the parameter is registered as an output. If not,
 * it falls back to getBytes; otherwise it branches on the recorded setter index and often converts
 * through another getter, such as getString through getBigDecimal or getDate through getLong.
 * Numbers are decoded by getLong, getFloat and decodeNumber from a base-100 encoding with a
 * sign-and-exponent first byte, using the shared digits buffer. Dates are decoded from seven bytes
 * of century, year, month, day, hour, minute and second, and valueNull records whether the last
 * slot read was SQL NULL.
 */
package com.inet.ora;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;
import java.util.Vector;

/**
 * Each getter takes a 1-based JDBC parameter index and subtracts one before asking batch2, whose
 * slots start at zero, so parameter 1 lives in slot 0.
 */
public class CallableStatementImpl extends OraPreparedStatement implements CallableStatement {

    /**
     * Only getBytes and getBlob set this, so wasNull reports the last value read through them. Getters
     * that return 0 or null early, without reading bytes, leave it unchanged.
     */
    boolean valueNull = false;
    boolean dirty = false;
    Vector values = new Vector();

    /**
     * Scratch buffer of base-100 digits shared by getLong, getFloat and decodeNumber. Its twenty
     * entries hold every digit of the longest, 21-byte, encoding after the leading exponent byte.
     */
    byte[] digits = new byte[20];
    /**
     * getLong compares the ten base-100 digits of a positive value with exponent 9 against this
     * table, most significant first, and rejects the value at the first larger digit;
     * negativeLimit plays the same role for negative values.
     */
    static final byte[] positiveLimit = { 9, 22, 33, 72, 3, 68, 54, 77, 58, 7 };
    static final byte[] negativeLimit = { 9, 22, 33, 72, 3, 68, 54, 77, 58, 8 };
    /**
     * decodeNumber turns each decimal digit from 0 to 9 into its character through this table.
     */
    static final char[] digitChars = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
    /**
     * decodeNumber returns this shared instance for the one-byte encoding.
     */
    static final BigDecimal zero = new BigDecimal(0d);

    /**
     * Registers with scale 123456789, which the getBigDecimal paths treat as no scale: they skip
     * setScale when they see that value.
     */
    public void registerOutParameter(int parameterIndex, int sqlType)
            throws SQLException {
        registerOutParameter(parameterIndex, sqlType, 123456789);
    }

    /**
     * Maps the JDBC type code to the setter index that the getters branch on: numeric types to 1,
     * character types to 5, binary types to 11, BLOB to 13 and CLOB to 14. Date, time and
     * timestamp all map to 8, so their later reads go through the timestamp cases. Any other code
     * throws, and every failure, including one from batch2, is rethrown as SQLException.
     */
    public void registerOutParameter(int parameterIndex, int sqlType, int scale)
            throws SQLException {
        try {
            int setterIndex = 0;
            switch (sqlType) {
            case -7: // BIT
            case -6: // TINYINT
            case -5: // BIGINT
            case 4: // INTEGER
            case 5: // SMALLINT
            case 2: // NUMERIC
            case 3: // DECIMAL
            case 6: // FLOAT
            case 7: // REAL
            case 8: // DOUBLE
                setterIndex = 1;
                break;
            case -10: // CURSOR
                // A cursor is recorded under setter index 1234 in two calls, first with a non-null
                // placeholder object and true, then with null and false, and it returns before the
                // common setParameter call below.
                batch2.setParameter(parameterIndex - 1, 1234, new Object(), 0, -10, 0, true);
                batch2.setParameter(parameterIndex - 1, 1234, null, 0, -10, 0, false);
                return;
            // NULL and OTHER are registered like character types, so they read back as text.
            case 12: // VARCHAR
            case 1: // CHAR
            case 0: // NULL
            case -1: // LONGVARCHAR
            case 1111: // OTHER
                setterIndex = 5;
                break;
            case -4: // LONGVARBINARY
            case -3: // VARBINARY
            case -2: // BINARY
                setterIndex = 11;
                break;
            case 91: // DATE
                setterIndex = 8;
                break;
            case 92: // TIME
                setterIndex = 8;
                break;
            case 93: // TIMESTAMP
                setterIndex = 8;
                break;
            case 2004: // BLOB
                setterIndex = 13;
                break;
            case 2005: // CLOB
                setterIndex = 14;
                break;
            default:
                throw OraDriver.createSqlException(
                    "Unknown or unsupported SQL type. <" + sqlType + ">");
            }
            batch2.setParameter(parameterIndex - 1, setterIndex, null,
                0, sqlType, scale, false);
        }
        catch (Throwable e) {
            throw OraDriver.toSqlException(e);
        }
    }


    public boolean wasNull() throws SQLException {
        return valueNull;
    }


    /**
     * Numeric outputs take their text from getBigDecimal with the registered scale, so a NUMERIC
     * registered with scale 2 that holds 1.5 reads as 1.50. Character kinds decode raw bytes
     * through connection.decodeString, binary kinds go through OraConnection.bytesToString, and
     * date-like kinds use the toString of the matching java.sql type.
     */
    public String getString(int parameterIndex) throws SQLException {
        try {
            // Parameters not registered as outputs go straight to getBytes and are decoded as
            // text.
            if (!batch2.isRegistered(parameterIndex - 1) || !batch2.isOutParameter(parameterIndex - 1)) {
                byte[] b = getBytes(parameterIndex);
                return b == null ? null : connection.decodeString(b, -1);
            }
            // Registered outputs convert according to the setter index recorded by
            // registerOutParameter.
            switch (batch2.getSetterIndex(parameterIndex - 1)) {
            case 1:
                BigDecimal bigDecimal = getBigDecimal(parameterIndex,
                    batch2.getScale(parameterIndex - 1));
                return bigDecimal == null ? null : bigDecimal.toString();
            case 4:
            case 5:
            case 9:
            case 10:
            case 12:
                byte[] b = getBytes(parameterIndex);
                return b == null ? null : connection.decodeString(b, -1);
            // BLOB and REFCURSOR parameters have no text form here and read as null.
            case 13: //BLOB
                return null;
            case 14: //CLOB
                Clob clob = getClob(parameterIndex);
                // The whole CLOB is read; getSubString is 1-based and its length is cast to int.
                return clob == null ? null : clob.getSubString(1, (int)clob.length());
            case 6:
            case 11:
                byte[] b1 = getBytes(parameterIndex);
                return b1 == null ? null : OraConnection.bytesToString(b1, true);
            case 7: //DATE
                Date date = getDate(parameterIndex);
                return date == null ? null : date.toString();
            case 15: //TIME
                Time time = getTime(parameterIndex);
                return time == null ? null : time.toString();
            case 8: //TIMESTAMP
                Timestamp timestamp = getTimestamp(parameterIndex);
                return timestamp == null ? null : timestamp.toString();
            case 1234: //REFCURSOR
                return null;
            default:
                throw OraDriver.createSqlException("Unknown setter index. <" + batch2.getSetterIndex(parameterIndex - 1) + ">");
            }
        }
        catch (Throwable e) {
            throw OraDriver.toSqlException(e);
        }
    }


    /**
     * Any nonzero number reads as true. SQL NULL gives 0 from getLong and so reads as false.
     */
    public boolean getBoolean(int parameterIndex) throws SQLException {
        return getLong(parameterIndex) != 0;
    }


    /**
     * The casts in getByte, getShort and getInt keep only the low-order bits of the long, so 300
     * read through getByte gives 44.
     */
    public byte getByte(int parameterIndex) throws SQLException {
        return (byte)getLong(parameterIndex);
    }


    public short getShort(int parameterIndex) throws SQLException {
        return (short)getLong(parameterIndex);
    }


    public int getInt(int parameterIndex) throws SQLException {
        return (int)getLong(parameterIndex);
    }


    /**
     * Numeric outputs decode the base-100 bytes directly. String and CLOB outputs parse their
     * trimmed text, date-like outputs return epoch milliseconds, and the other kinds return 0.
     * Parse or read failures in these conversion cases return 0 instead of throwing, while range
     * errors in the numeric path throw.
     */
    public long getLong(int parameterIndex) throws SQLException {
        try {
            byte[] b;
            if (!batch2.isRegistered(parameterIndex - 1) || !batch2.isOutParameter(parameterIndex - 1)) {
                b = getBytes(parameterIndex);
            }
            else {
                switch (batch2.getSetterIndex(parameterIndex - 1)) {
                case 1:
                    b = getBytes(parameterIndex);
                    break;
                // Binary, BLOB and similar kinds have no numeric value and read as 0.
                case 6:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13: //BLOB
                    return 0L;
                case 14: //CLOB
                    try {
                        Clob clob = getClob(parameterIndex);
                        // Long.parseLong rejects text with a decimal point, such as 1.5, so such a
                        // CLOB reads as 0 here.
                        return clob == null ? 0 : Long.parseLong(clob.getSubString(1, (int)clob.length()).trim());
                    }
                    catch (Throwable e) {
                        return 0;
                    }
                case 4:
                case 5:
                    try {
                        String s = getString(parameterIndex);
                        return s == null ? 0 : Long.parseLong(s.trim());
                    }
                    catch (Throwable e) {
                        return 0;
                    }
                case 7:
                    try {
                        Date date = getDate(parameterIndex);
                        return date == null ? 0l : date.getTime();
                    }
                    catch (Throwable e) {
                        return 0;
                    }
                case 15: //TIME
                    try {
                        Time time = getTime(parameterIndex);
                        return time == null ? 0l : time.getTime();
                    }
                    catch (Throwable e) {
                        return 0;
                    }
                case 8: //TIMESTAMP
                    try {
                        Timestamp timestamp = getTimestamp(parameterIndex);
                        return timestamp == null ? 0l : timestamp.getTime();
                    }
                    catch (Throwable e) {
                        return 0;
                    }
                case 1234: //REFCURSOR
                    return 0;
                default:
                    throw OraDriver.createSqlException("Unknown setter index. <"
                        + batch2.getSetterIndex(parameterIndex - 1) + ">");
                }
            }
            // SQL NULL reads as 0; callers tell it apart from a real zero through wasNull.
            if (b == null) {
                return 0l;
            }
            // A lone exponent byte with no digits decodes as 0.
            if (b.length == 1) {
                return 0l;
            }
            // The high bit of the first byte marks a positive value, and for a negative value the
            // byte is complemented first. Either way the low seven bits minus 65 give the base-100
            // exponent, the power of 100 of the first digit; for example 0xC2 gives exponent 1.
            int negative = 0;
            int exponent;
            if (b[0] >= 0) {
                negative = 1;
                exponent = (~b[0] & 0x7f) - 65;
            }
            else {
                exponent = (b[0] & 0x7f) - 65;
            }
            // negative numbers carry a terminator byte unless they use the full 21 bytes
            boolean noTerminator = negative == 0 || b.length == 21;
            int length = b.length - (noTerminator ? 0 : 1);
            // An exponent below zero means a magnitude under 1, which truncates to 0.
            if (exponent < 0) {
                return 0l;
            }
            long value = 0;
            // Clearing the shared buffer keeps digits of a longer earlier value from surviving
            // past this value's last digit, where the loops below may read them.
            for (int j = 0; j < digits.length; ++j) {
                digits[j] = 0;
            }
            // Positive digits are stored plus one, and negative digits as 101 minus the digit. For
            // example, {0xC2, 0x02, 0x18} yields the digits 1 and 23.
            for (int j = 0; j < length - 1; ++j) {
                digits[j] = negative == 0 ? (byte)((b[j + 1] & 0xff) - 1)
                    : (byte)(101 - (b[j + 1] & 0xff));
            }
            // Exponent 9 means ten base-100 digits before the point, so it needs a digit-by-digit
            // check against the limit table, and any larger exponent throws.
            if (exponent >= 9) {
                if (exponent == 9) {
                    // The check stops at the first digit below the limit, because the remaining
                    // digits can then not exceed it; an equal digit moves on to the next position.
                    for (int j = 0; j < exponent + 1; ++j) {
                        if (digits[j] > (negative == 0 ? positiveLimit[j]
                            : negativeLimit[j])) {
                            throw OraDriver.createSqlException("Number exceeds valid range for long types.");
                        }
                        if (digits[j] < (negative == 0 ? positiveLimit[j]
                            : negativeLimit[j])) {
                            break;
                        }
                    }
                    for (int j = 0; j < exponent + 1; ++j) {
                        value += digits[j];
                        if (j < exponent) {
                            value *= 100;
                        }
                    }
                }
                else {
                    throw OraDriver.createSqlException("Number exceeds valid range for long types.");
                }
            }
            else {
                // Horner's rule over the integer digits: for digits 1 and 23 with exponent 1,
                // value becomes 1, then 100, then 123. Digits after position exponent are
                // fractional and are dropped, so 1.5 reads as 1.
                for (int j = 0; j < exponent + 1; ++j) {
                    value += digits[j];
                    if (j < exponent) {
                        value *= 100;
                    }
                }
            }
            // For -12, encoded as {0x3E, 89, terminator}, the complemented first byte gives
            // exponent 0, the terminator is left out of length, and 101 - 89 gives digit 12, so
            // the result is -12.
            return negative == 0 ? value : value * (-1);
        }
        catch (Throwable e) {
            throw OraDriver.toSqlException(e);
        }
    }


    /**
     * Works like getLong on the same encoding but keeps at most five base-100 digits as an integer
     * mantissa and then scales by powers of 100, so fractions survive. Unlike getLong, failures
     * when reading date-like outputs are rethrown rather than turned into 0.
     */
    public float getFloat(int parameterIndex) throws SQLException {
        try {
            byte[] b;
            if (!batch2.isRegistered(parameterIndex - 1) || !batch2.isOutParameter(parameterIndex - 1)) {
                b = getBytes(parameterIndex);
            }
            else {
                switch (batch2.getSetterIndex(parameterIndex - 1)) {
                case 1:
                    b = getBytes(parameterIndex);
                    break;
                case 6:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13: //BLOB
                    return 0.0f;
                case 14: //CLOB
                    try {
                        Clob clob = getClob(parameterIndex);
                        return clob == null ? 0 : Float.valueOf(clob.getSubString(1, (int)clob.length()).trim()).floatValue();
                    }
                    catch (Throwable t) {
                        return 0.0f;
                    }
                case 4:
                case 5:
                    try {
                        String s = getString(parameterIndex);
                        return s == null ? 0.0f : Float.parseFloat(s.trim());
                    }
                    catch (Throwable t) {
                        return 0.0f;
                    }
                case 7:
                    try {
                        Date date = getDate(parameterIndex);
                        return date == null ? 0.0f : (float)date.getTime();
                    }
                    catch (Throwable t) {
                        throw OraDriver.toSqlException(t);
                    }
                case 15: //TIME
                    try {
                        Time time = getTime(parameterIndex);
                        return time == null ? 0.0f : (float)time.getTime();
                    }
                    catch (Throwable t) {
                        throw OraDriver.toSqlException(t);
                    }
                case 8: //TIMESTAMP
                    try {
                        Timestamp timestamp = getTimestamp(parameterIndex);
                        return timestamp == null ? 0.0f : (float)timestamp.getTime();
                    }
                    catch (Throwable t) {
                        throw OraDriver.toSqlException(t);
                    }
                case 1234: //REFCURSOR
                    return 0.0f;
                default:
                    throw OraDriver.createSqlException("Unknown setter index. <"
                        + batch2.getSetterIndex(parameterIndex - 1) + ">");
                }
            }
            if (b == null) {
                return 0.0f;
            }
            if (b.length == 1) {
                return 0.0f;
            }
            int negative = 0;
            int exponent;
            if (b[0] >= 0) {
                negative = 1;
                exponent = (~b[0] & 0x7f) - 65;
            }
            else {
                exponent = (b[0] & 0x7f) - 65;
            }
            boolean noTerminator = negative == 0 || b.length == 21;
            int length = b.length - (noTerminator ? 0 : 1);
            long mantissa = 0;
            for (int j = 0; j < digits.length; ++j) {
                digits[j] = 0;
            }
            for (int j = 0; j < length - 1; ++j) {
                digits[j] = negative == 0 ? (byte)((b[j + 1] & 0xff) - 1)
                    : (byte)(101 - (b[j + 1] & 0xff));
            }
            // only the first 5 base-100 digits are significant for a float
            for (int j = 0, count = Math.min(5, length - 1); j < count; ++j) {
                mantissa += digits[j];
                if (j < count - 1) {
                    mantissa *= 100;
                }
            }
            double result = mantissa;
            // shift moves the mantissa from its last used digit back to the real exponent. Digits
            // 1 and 50 with exponent 0 give mantissa 150 and shift -1, so 150 / 100 = 1.5; digits
            // 1 and 23 with exponent 1 give 123 with shift 0.
            int shift = exponent - (Math.min(5, length - 1) - 1);
            for (int j = 0; j < Math.abs(shift); ++j) {
                if (shift > 0) {
                    result *= 100d;
                }
                else {
                    result /= 100d;
                }
            }
            return negative == 0 ? (float)result : (float)(result * (-1d));
        }
        catch (Throwable t) {
            throw OraDriver.toSqlException(t);
        }
    }


    /**
     * Goes through getBigDecimal without rescaling, so the double comes from the full decoded
     * decimal; SQL NULL gives 0.
     */
    public double getDouble(int parameterIndex) throws SQLException {
        try {
            BigDecimal ret = getBigDecimal(parameterIndex, 123456789);
            return ret == null ? 0d : ret.doubleValue();
        }
        catch (Throwable t) {
            throw OraDriver.toSqlException(t);
        }
    }


    /**
     * Numeric outputs decode through decodeNumber and, unless scale is 123456789, are rounded to
     * that scale with ROUND_HALF_UP, so 1.235 at scale 2 becomes 1.24. String outputs are parsed
     * and rescaled the same way, while the CLOB and date-like cases ignore scale. Conversion
     * failures in the non-numeric cases return null.
     */
    public BigDecimal getBigDecimal(int parameterIndex, int scale)
            throws SQLException {
        try {
            BigDecimal bigDecimal;
            if (!batch2.isRegistered(parameterIndex - 1) || !batch2.isOutParameter(parameterIndex - 1)) {
                byte[] b = getBytes(parameterIndex);
                if (b == null) {
                    return null;
                }
                bigDecimal = decodeNumber(b);
                if (scale != 123456789) {
                    bigDecimal = bigDecimal.setScale(scale,
                        BigDecimal.ROUND_HALF_UP);
                }
            }
            else {
                switch (batch2.getSetterIndex(parameterIndex - 1)) {
                case 1:
                    byte[] b = getBytes(parameterIndex);
                    if (b == null) {
                        return null;
                    }
                    bigDecimal = decodeNumber(b);
                    if (scale != 123456789) {
                        bigDecimal = bigDecimal.setScale(scale,
                            BigDecimal.ROUND_HALF_UP);
                    }
                    break;
                case 13: //BLOB
                    return null;
                case 14: //CLOB
                    try {
                        Clob clob = getClob(parameterIndex);
                        if (clob == null) {
                            return null;
                        }
                        String s = clob.getSubString(1, (int)clob.length());
                        bigDecimal = new BigDecimal(s.trim());
                    }
                    catch (Throwable t) {
                        return null;
                    }
                    break;
                case 6:
                case 9:
                case 10:
                case 11:
                case 12:
                    return null;
                case 4:
                case 5:
                    try {
                        String s = getString(parameterIndex);
                        if (s == null) {
                            return null;
                        }
                        bigDecimal = new BigDecimal(s.trim());
                        if (scale != 123456789) {
                            bigDecimal = bigDecimal.setScale(scale,
                                BigDecimal.ROUND_HALF_UP);
                        }
                    }
                    catch (Throwable t) {
                        return null;
                    }
                    break;
                case 7: //DATE
                    try {
                        Date date = getDate(parameterIndex);
                        if (date == null) {
                            return null;
                        }
                        // Date-like values become their epoch milliseconds, passed through a
                        // double.
                        bigDecimal = new BigDecimal((double)date.getTime());
                    }
                    catch (Throwable t) {
                        return null;
                    }
                    break;
                case 15: //TIME
                    try {
                        Time time = getTime(parameterIndex);
                        if (time == null) {
                            return null;
                        }
                        bigDecimal = new BigDecimal((double)time.getTime());
                    }
                    catch (Throwable t) {
                        return null;
                    }
                    break;
                case 8: //TIMESTAMP
                    try {
                        Timestamp timestamp = getTimestamp(parameterIndex);
                        if (timestamp == null) {
                            return null;
                        }
                        bigDecimal = new BigDecimal((double)timestamp.getTime());
                    }
                    catch (Throwable t) {
                        return null;
                    }
                    break;
                case 1234: //REFCURSOR
                    return null;
                default:
                    throw OraDriver.createSqlException("Unknown setter index. <"
                        + batch2.getSetterIndex(parameterIndex - 1) + ">");
                }
            }
            return bigDecimal;
        }
        catch (Throwable t) {
            throw OraDriver.toSqlException(t);
        }
    }


    public byte[] getBytes(int parameterIndex) throws SQLException {
        try {
            // Both checks throw before outParams is indexed: when there are no results yet, when
            // the index is outside 1 to the parameter count, or when the parameter is not an
            // output.
            checkResultsPresent();
            checkOutParameter(parameterIndex);
            // BLOB outputs go through getBlob and return the bytes the OraBlob gives back over its
            // whole length.
            if (batch2.getSetterIndex(parameterIndex - 1) == 13) {
                //BLOB
                Blob blob = getBlob(parameterIndex);
                return blob == null ? null : blob.getBytes(1, (int)blob.length());
            }
            // The slot in outParams comes from batch2.getOutIndex, not from parameterIndex itself.
            byte[] b = (byte[])outParams[batch2.getOutIndex(parameterIndex - 1)];
            // An empty array stands for SQL NULL. readOutBytes records it the same way for
            // wasNull.
            if (b.length == 0) {
                valueNull = true;
                return null;
            }
            else {
                valueNull = false;
                return b;
            }
        }
        catch (Throwable t) {
            throw OraDriver.toSqlException(t);
        }
    }


    /**
     * Numeric outputs are read as epoch milliseconds through getLong, string and CLOB outputs are
     * parsed by Date.valueOf in yyyy-mm-dd form, and date-like outputs decode the raw bytes. Parse
     * failures give null.
     */
    public Date getDate(int parameterIndex) throws SQLException {
        try {
            byte[] b;
            if (!batch2.isRegistered(parameterIndex - 1) || !batch2.isOutParameter(parameterIndex - 1)) {
                b = getBytes(parameterIndex);
                if (b == null) {
                    return null;
                }
                else {
                    // Century and year-in-century are each stored plus 100, so the year is (b[0] -
                    // 100) * 100 + (b[1] - 100). The Date constructor takes years since 1900 and a
                    // 0-based month, hence the two adjustments.
                    int century = (b[0] & 0xff) - 100;
                    int year = (b[1] & 0xff) - 100 + century * 100;
                    return new Date(year - 1900, b[2] - 1, b[3]);
                }
            }
            switch (batch2.getSetterIndex(parameterIndex - 1)) {
            case 1:
                // A numeric SQL NULL gives 0 from getLong, so this path returns Date(0) rather
                // than null.
                long lo = getLong(parameterIndex);
                return new Date(lo);
            case 13: //BLOB
                return null;
            case 14: //CLOB
                try {
                    Clob clob = getClob(parameterIndex);
                    return clob == null ? null : Date.valueOf(clob.getSubString(1, (int)clob.length()).trim());
                }
                catch (Throwable t) {
                    return null;
                }
            case 6:
            case 9:
            case 10:
            case 11:
            case 12:
                return null;
            case 4:
            case 5:
                String s = getString(parameterIndex);
                if (s == null) {
                    return null;
                }
                try {
                    return Date.valueOf(s.trim());
                }
                catch (Throwable t) {
                    return null;
                }
            case 7:
            case 8:
            case 15: //TIME
                // Date, time and timestamp kinds share the seven-byte layout, and the time-of-day
                // bytes are not used here.
                b = getBytes(parameterIndex);
                if (b == null) {
                    return null;
                }
                else {
                    int century = (b[0] & 0xff) - 100;
                    int year = (b[1] & 0xff) - 100 + century * 100;
                    return new Date(year - 1900, b[2] - 1, b[3]);
                }
            case 1234: //REFCURSOR
                return null;
            default:
                throw OraDriver.createSqlException("Unknown method index. <"
                    + batch2.getSetterIndex(parameterIndex - 1) + ">");
            }
        }
        catch (Throwable t) {
            throw OraDriver.toSqlException(t);
        }
    }


    /**
     * Follows the same dispatch as getDate, but with Time.valueOf for text in hh:mm:ss form.
     */
    public Time getTime(int parameterIndex) throws SQLException {
        try {
            byte[] b;
            if (!batch2.isRegistered(parameterIndex - 1) || !batch2.isOutParameter(parameterIndex - 1)) {
                b = getBytes(parameterIndex);
                if (b == null) {
                    return null;
                }
                else {
                    // Hour, minute and second sit in bytes 4 to 6, each stored plus one, so 11, 31
                    // and 1 give 10:30:00; the date bytes are not used.
                    return new Time(b[4] - 1, b[5] - 1, b[6] - 1);
                }
            }
            switch (batch2.getSetterIndex(parameterIndex - 1)) {
            case 1:
                // Numeric outputs are treated as epoch milliseconds.
                long lo = getLong(parameterIndex);
                return new Time(lo);
            case 13: //BLOB
                return null;
            case 14: //CLOB
                try {
                    Clob clob = getClob(parameterIndex);
                    return clob == null ? null : Time.valueOf(clob.getSubString(1, (int)clob.length()).trim());
                }
                catch (Throwable t) {
                    return null;
                }
            case 6:
            case 9:
            case 10:
            case 11:
            case 12:
                return null;
            case 4:
            case 5:
                String s = getString(parameterIndex);
                if (s == null) {
                    return null;
                }
                try {
                    return Time.valueOf(s.trim());
                }
                catch (Throwable t) {
                    return null;
                }
            case 7:
            case 8:
            case 15: //TIME
                b = getBytes(parameterIndex);
                if (b == null) {
                    return null;
                }
                else {
                    return new Time(b[4] - 1, b[5] - 1, b[6] - 1);
                }
            case 1234: //REFCURSOR
                return null;
            default:
                throw OraDriver.createSqlException("Unknown setter index. <"
                    + batch2.getSetterIndex(parameterIndex - 1) + ">");
            }
        }
        catch (Throwable t) {
            throw OraDriver.toSqlException(t);
        }
    }


    /**
     * Combines the date decoding of getDate with the time bytes of getTime. Nanoseconds are always
     * 0, since no fractional-second bytes are read.
     */
    public Timestamp getTimestamp(int parameterIndex) throws SQLException {
        try {
            byte[] b;
            if (!batch2.isRegistered(parameterIndex - 1) || !batch2.isOutParameter(parameterIndex - 1)) {
                b = getBytes(parameterIndex);
                if (b == null) {
                    return null;
                }
                else {
                    // The first assignment holds the century until the second turns it into the
                    // full year.
                    int year = (b[0] & 0xff) - 100;
                    year = (b[1] & 0xff) - 100 + year * 100;
                    return new Timestamp(year - 1900, b[2] - 1, b[3], b[4] - 1,
                        b[5] - 1, b[6] - 1, 0);
                }
            }
            switch (batch2.getSetterIndex(parameterIndex - 1)) {
            case 1:
                long lo = getLong(parameterIndex);
                return new Timestamp(lo);
            case 13: //BLOB
                return null;
            case 14: //CLOB
                try {
                    Clob clob = getClob(parameterIndex);
                    return clob == null ? null : Timestamp.valueOf(clob.getSubString(1, (int)clob.length()).trim());
                }
                catch (Throwable t) {
                    return null;
                }
            case 6:
            case 9:
            case 10:
            case 11:
            case 12:
                return null;
            case 4:
            case 5:
                String s = getString(parameterIndex);
                if (s == null) {
                    return null;
                }
                try {
                    // Timestamp.valueOf expects yyyy-mm-dd hh:mm:ss with an optional fraction;
                    // other text gives null.
                    return Timestamp.valueOf(s.trim());
                }
                catch (Throwable t) {
                    return null;
                }
            case 7:
            case 8:
            case 15: //TIME
                b = getBytes(parameterIndex);
                if (b == null) {
                    return null;
                }
                else {
                    int century = (b[0] & 0xff) - 100;
                    int year = (b[1] & 0xff) - 100 + century * 100;
                    return new Timestamp(year - 1900, b[2] - 1, b[3], b[4] - 1,
                        b[5] - 1, b[6] - 1, 0);
                }
            case 1234: //REFCURSOR
                return null;
            default:
                throw OraDriver.createSqlException("Unknown method index. <"
                    + batch2.getSetterIndex(parameterIndex - 1) + ">");
            }
        }
        catch (Throwable t) {
            throw OraDriver.toSqlException(t);
        }
    }


    /**
     * The recorded setter index picks the group and the recorded SQL type picks the Java class
     * within it. Numeric values are boxed after the primitive getter and replaced by null when
     * wasNull reports SQL NULL. A setter index that does not fit the SQL type, or an unknown
     * setter index, throws.
     */
    public Object getObject(int parameterIndex) throws SQLException {
        try {
            int setterIndex = batch2.getSetterIndex(parameterIndex - 1);
            int sqlType = batch2.getSqlType(parameterIndex - 1);
            int scale = batch2.getScale(parameterIndex - 1);
            double d = 0.0d;
            float f = 0.0F;
            long l;
            switch (setterIndex) {
            case 1:
            case 4:
                switch (sqlType) {
                case -7: // BIT
                case -6: // TINYINT
                    l = getByte(parameterIndex);
                    // wasNull is meaningful here because these primitive getters read through
                    // getBytes, which updates valueNull.
                    return wasNull() ? null : new Byte((byte) l);
                case -5: // BIGINT
                    l = getLong(parameterIndex);
                    return wasNull() ? null : new Long(l);
                case 4: // INTEGER
                    l = getInt(parameterIndex);
                    return wasNull() ? null : new Integer((int) l);
                case 5: // SMALLINT
                    l = getShort(parameterIndex);
                    return wasNull() ? null : new Short((short) l);
                case 2: // NUMERIC
                case 3: // DECIMAL
                    // NUMERIC and DECIMAL return the BigDecimal itself, already null for SQL NULL
                    // and rounded to the registered scale.
                    return getBigDecimal(parameterIndex, scale);
                case 6: // FLOAT
                case 7: // REAL
                    f = getFloat(parameterIndex);
                    return wasNull() ? null : new Float(f);
                case 8: // DOUBLE
                    d = getDouble(parameterIndex);
                    return wasNull() ? null : new Double(d);
                default:
                    throw OraDriver.createSqlException("Unknown or unsupported SQL type. <" + sqlType + ">");
                }
            case 5:
                switch (sqlType) {
                case -1: // LONGVARCHAR
                case 0: // NULL
                case 1: // CHAR
                case 12: // VARCHAR
                case 1111: // OTHER
                    return getString(parameterIndex);
                default:
                    throw OraDriver.createSqlException("Unknown or unsupported SQL type. <" + sqlType + ">");
                }
            case 6:
            case 9:
            case 10:
            case 11:
            case 12:
                switch (sqlType) {
                case -4: // LONGVARBINARY
                case -3: // VARBINARY
                case -2: // BINARY
                    return getBytes(parameterIndex);
                default:
                    throw OraDriver.createSqlException("Unknown or unsupported SQL type. <" + sqlType + ">");
                }
            // registerOutParameter stores date, time and timestamp all as setter index 8, so the
            // SQL type decides which of the three objects comes back.
            case 7: //DATE
            case 15: //TIME
            case 8: //TIMESTAMP
                switch (sqlType) {
                case 91: //DATE
                    return getDate(parameterIndex);
                case 92: //TIME
                    return getTime(parameterIndex);
                case 93: //TIMESTAMP
                    return getTimestamp(parameterIndex);
                default:
                    throw OraDriver.createSqlException("Unknown or unsupported SQL type. <"
                        + sqlType + ">");
                }
            case 13: //BLOB
                return getBlob(parameterIndex);
            case 14: //CLOB
                return getClob(parameterIndex);
            case 1234: //REFCURSOR
                byte[] b = getBytes(parameterIndex);
                if (b == null) {
                    return null;
                }
                // first byte holds the length of the big-endian cursor id that follows
                int idLength = b[0] & 0xff;
                // For {2, 0x01, 0x02} the loop shifts in 0x01 and then 0x02, giving cursor id 258.
                int cursorId = 0;
                for (int j = 1; j <= idLength; ++j) {
                    cursorId = (cursorId << 8) | (b[j] & 0xff);
                }
                // The id is wrapped in a new OraStatement and paired with the connection's result
                // descriptor for it, and the rows come back as a CachedResultSet.
                OraStatement stmt = new OraStatement(connection, cursorId);
                ResultDescriptor descr = connection.getResultDescriptor(cursorId);
                return new CachedResultSet(stmt, descr);
            }
            throw OraDriver.createSqlException("Unknown setter index. <" + setterIndex + ">");
        }
        catch (Throwable t) {
            throw OraDriver.toSqlException(t);
        }
    }


    /**
     * Without a scale argument, no rounding is done.
     */
    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        return getBigDecimal(parameterIndex, 123456789);
    }


    /**
     * The type map is ignored.
     */
    public Object getObject(int parameterIndex, Map map) throws SQLException {
        return getObject(parameterIndex);
    }


    public Ref getRef(int parameterIndex) throws SQLException {
        return null; // not supported
    }


    /**
     * Reads the slot through readOutBytes rather than getBytes, because getBytes sends BLOB
     * outputs back to getBlob and the two would call each other without end.
     */
    public Blob getBlob(int parameterIndex) throws SQLException {
        byte[] b = readOutBytes(parameterIndex);
        return b == null ? null : new OraBlob(connection, b, null, null, null);
    }


    /**
     * Same checks and the same empty-array NULL rule as getBytes, without its BLOB branch.
     */
    private byte[] readOutBytes(int parameterIndex) throws SQLException {
        checkResultsPresent();
        checkOutParameter(parameterIndex);
        byte[] b = (byte[])outParams[batch2.getOutIndex(parameterIndex - 1)];
        valueNull = b.length == 0;
        return valueNull ? null : b;
    }


    /**
     * Goes through getBytes; a CLOB output has setter index 14, so getBytes reads its slot
     * directly.
     */
    public Clob getClob(int parameterIndex) throws SQLException {
        byte[] b = getBytes(parameterIndex);
        return b == null ? null : new OraClob(connection, b, null, null, null);
    }


    public Array getArray(int parameterIndex) throws SQLException {
        return null; // not supported
    }


    /**
     * The Calendar is ignored here and in the getTime and getTimestamp overloads below; the value
     * is built as the plain getter builds it.
     */
    public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
        return getDate(parameterIndex);
    }


    public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
        return getTime(parameterIndex);
    }


    public Timestamp getTimestamp(int parameterIndex, Calendar cal)
            throws SQLException {
        return getTimestamp(parameterIndex);
    }


    /**
     * typeName is ignored, and the default no-scale value is registered.
     */
    public void registerOutParameter(int parameterIndex, int sqlType,
            String typeName) throws SQLException {
        registerOutParameter(parameterIndex, sqlType);
    }


    /**
     * con, cid and query are passed unchanged to OraPreparedStatement; the constructor is
     * package-private.
     */
    CallableStatementImpl(OraConnection con, int cid, String query) throws SQLException {
        super(con, cid, query);
    }


    /**
     * Throws when outParams is null; getBytes and readOutBytes call this before reading any slot.
     */
    void checkResultsPresent() throws SQLException {
        if (outParams == null) {
            throw OraDriver.createSqlException("Stored procedure does not return values.");
        }
    }


    /**
     * parameterIndex is 1-based here, so the valid range runs from 1 to the parameter count
     * inclusive.
     */
    void checkOutParameter(int parameterIndex) throws SQLException {
        if (parameterIndex < 1 || parameterIndex > batch2.getParameterCount()) {
            throw OraDriver.createSqlException("Invalid parameter index. <"
                + parameterIndex + ">");
        }
        if (!batch2.isOutParameter(parameterIndex - 1)) {
            throw OraDriver.createSqlException("Parameter was not set as an output parameter. <"
                + parameterIndex + ">");
        }
    }


    /**
     * Builds the decimal text of the base-100 digits with the point after the first digit, then
     * shifts the point two places per unit of exponent. Digits 1 and 23 with exponent 1 give the
     * text 1.23, which moves right to 123; digits 1 and 50 with exponent 0 give 1.50 unchanged.
     * Null or empty input returns null, and a single byte returns zero.
     */
    BigDecimal decodeNumber(byte[] b) throws SQLException {
        try {
            if (b == null || b.length == 0) {
                return null;
            }
            if (b.length == 1) {
                return zero;
            }
            int negative = 0;
            int exponent;
            if (b[0] >= 0) {
                negative = 1;
                exponent = (~b[0] & 0x7f) - 65;
            }
            else {
                exponent = (b[0] & 0x7f) - 65;
            }
            boolean noTerminator = negative == 0 || b.length == 21;
            int length = b.length - (noTerminator ? 0 : 1);
            for (int j = 0; j < digits.length; ++j) {
                digits[j] = 0;
            }
            for (int j = 0; j < length - 1; ++j) {
                digits[j] = negative == 0 ? (byte)((b[j + 1] & 0xff) - 1)
                    : (byte)(101 - (b[j + 1] & 0xff));
            }
            StringBuffer sb = new StringBuffer("");
            if (negative != 0) {
                sb.append("-");
            }
            // The first digit drops its leading tens zero, so 5 prints as 5 and not 05; later
            // digits keep both places because they sit after the point.
            if ((digits[0] / 10) != 0){
                sb.append(digitChars[digits[0] / 10]);
            }
            sb.append(digitChars[digits[0] % 10]);
            // A point is added only when there is more than one base-100 digit.
            if (length > 2){
                sb.append(".");
            }
            for (int j = 1; j < length - 1;++j) {
                sb.append(digitChars[digits[j] / 10]);
                sb.append(digitChars[digits[j] % 10]);
            }
            BigDecimal d = new BigDecimal(sb.toString());
            // the exponent counts base-100 digits, so shift by two decimal places each
            if (exponent != 0) {
                if (exponent > 0) {
                    d = d.movePointRight(exponent << 1);
                }
                else {
                    d = d.movePointLeft(-(exponent << 1));
                }
            }
            return d;
        }
        catch (Throwable t) {
            throw OraDriver.toSqlException(t);
        }
    }
}
