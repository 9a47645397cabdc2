package com.inet.ora;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;
import java.util.Vector;

/**
 * A resultset encapsulates all the information returned from the server caused by a particular query.
 */
public class OraResultSet implements ResultSet {

    /**
     * Only forward-only, read-only sets exist here; every scroll and update method throws
     * READ_ONLY_MESSAGE.
     */
    int resultSetType = ResultSet.TYPE_FORWARD_ONLY;
    int concurrency = ResultSet.CONCUR_READ_ONLY;

    OraResultSetMetaData metaData;

    OraStatement statement;
    CursorHandle cursor;
    ConnectionInfo columnInfo;
    OraConnection connection;
    boolean closed;
    SQLWarning warnings;
    boolean lastWasNull;
    String cursorName = null;
    String encoding = null;

    Vector locatorRows = null;

    /**
     * rowIndex indexes rows, the current batch only, with −1 meaning before its first row.
     * rowCount is the total fetched over all batches, and position is the number of rows next()
     * has returned.
     */
    int rowIndex = -1;
    int rowCount = 0;
    int position = 0;
    Vector rows = null;
    int fetchSize;
    int maxRows;
    int rowLimit;
    int fetchFlags;

    /**
     * batchFetched marks that the first fetch is done. endOfData records that the last fetch
     * reported no more rows, so once the current batch runs out next() stops without another round
     * trip.
     */
    boolean batchFetched = false;
    boolean endOfData = false;
    /**
     * Gates every column getter through checkValidRow; it is true only while next() has just
     * returned true.
     */
    boolean onValidRow = false;

    /**
     * Scratch space for number decoding, shared by every getter on this instance, so two decodes
     * on the same result set must not overlap. 20 bytes hold the digits of a number array of up to
     * 21 bytes.
     */
    private byte[] numberBuffer = new byte[20];

    /**
     * Compared digit by digit in decodeLong when the exponent is exactly 9, with one table for
     * each sign.
     */
    static final byte[] MAX_MANTISSA_POSITIVE = {9, 22, 33, 72, 3, 68, 54, 77, 58, 7};
    static final byte[] MAX_MANTISSA_NEGATIVE = {9, 22, 33, 72, 3, 68, 54, 77, 58, 8};
    static final char[] DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
    /**
     * Returned for the single-byte zero encoding. Sharing one instance works because BigDecimal is
     * immutable.
     */
    static final BigDecimal ZERO = new BigDecimal(0);

    static final String READ_ONLY_MESSAGE = "This resultset is forward_only / readonly.";
    static final String NOT_UPDATABLE_MESSAGE = "This resultset is not updatable.";

    /**
     * Move to the next row in this resultset.
     *
     * @return <code>true</code> if the row exists, <code>false</code> otherwise.
     * @throws SQLException a database error occurred.
     */
    public boolean next() throws SQLException {
        // Any failure, including runtime exceptions, reaches the caller as SQLException through
        // the catch at the end.
        try {
            // A closed set answers false rather than throwing. Calling next() again after the
            // automatic close at end of data just returns false.
            if (closed) {
                return false;
            }
            checkOpen();

            Vector[] pRows = new Vector[1];

            int localFetchSize = fetchSize;

            boolean success;

            // The first call does the initial fetch. Its batch is cut to rowLimit when that is
            // smaller than fetchSize, and only then is 0x80 added to the flags.
            if (!batchFetched) {
                long flags = 32848L;
                if (rowLimit != 0) {
                    if (rowLimit < fetchSize) {
                        localFetchSize = rowLimit;
                        flags |= 0x80L;
                    }
                }
                success = statement.connection.fetch(cursor.getCursorId(), columnInfo, flags, localFetchSize, pRows, fetchFlags, maxRows);
                endOfData = !success;
                // rowIndex −1 puts the cursor just before the new batch. rows and rowIndex cover
                // only the current batch, while rowCount totals rows over all batches.
                rows = pRows[0];
                rowIndex = -1;
                rowCount = rows.size();
                batchFetched = true;
            }

            long flags;

            // not finding any rows in the initial client->server roundtrip is not an error.
            if (rows.size() == 0) {
                onValidRow = false;
                return false;
            }

            // see if we have any left from the previous fetch roundtrip.
            if (rowIndex + 1 < rows.size()) {
                rowIndex++;
                position++;
                onValidRow = true;
                return true;
            }

            // If we ran out of rows, there are two ways out.
            if (endOfData) {
                onValidRow = false;
                if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
                    close();
                }
                return false;
            } else {
                // Not on the last roundtrip, so fetch some more rows.
                flags = 32848L;
            }

            // If using rowLimit, make sure we don't read past it.
            if (rowLimit != 0) {
                if (rowCount + fetchSize > rowLimit) {
                    localFetchSize = rowLimit - rowCount;
                    if (localFetchSize == 0) {
                        onValidRow = false;
                        return false; // row limit reached, not reading any more.
                    }
                    flags |= 0x80L;
                }
            }

            // fetch the next batch of records.
            success = statement.connection.fetch(cursor.getCursorId(), columnInfo, flags, localFetchSize, pRows, fetchFlags, maxRows);
            endOfData = !success;
            rows = pRows[0];
            rowIndex = -1;
            // The running total feeds the rowLimit check above on the next round trip.
            rowCount += rows.size();

            // An empty follow-up batch ends iteration without closing, even for forward-only sets.
            if (rows.size() == 0) {
                onValidRow = false;
                return false;
            }

            rowIndex++;
            position++;
            onValidRow = true;
            return true;
        } catch (Throwable t) {
            throw OraDriver.toSqlException(t);
        }
    }

    /**
     * The cursor field is cleared before closing, so a second close() finds nothing to close.
     * closed is set first, so the set counts as closed even if closing the cursor fails; that
     * failure is swallowed.
     */
    public void close() throws SQLException {
        try {
            CursorHandle curs = cursor;
            cursor = null;
            closed = true;
            statement = null;
            if (curs != null) {
                curs.close();
            }
        } catch (Exception ignore) {
        }
    }

    public boolean wasNull() throws SQLException {
        return lastWasNull;
    }

    /**
     * Get the value of <code>columnIndex</code> column as a <code>String</code>.
     *
     * @param columnIndex the index of the column to retrieve.
     * @return the value of the column.
     * @throws SQLException a database error occurred.
     */
    public String getString(int columnIndex) throws SQLException {
        try {
            switch (columnInfo.getColumnType(columnIndex - 1)) {
                case 1:
                case 8:
                case 11: {
                    byte[] data = getBytes(columnIndex);
                    return data == null ? null : statement.connection.decodeString(data, -1);
                }
                case 2:
                case 6: {
                    // 123456789 is the marker the getBigDecimal overloads treat as "keep the
                    // decoded scale", so the text shows the stored digits unrounded.
                    BigDecimal bd = getBigDecimal(columnIndex, 123456789);
                    return bd == null ? null : bd.toString();
                }
                case 12:
                case 180:
                case 181:
                case 231: {
                    Timestamp ts = getTimestamp(columnIndex);
                    return ts == null ? null : ts.toString();
                }
                case 23:
                case 24: {
                    byte[] data = getBytes(columnIndex);
                    return data == null ? null : OraConnection.toHexString(data, true);
                }
                case 96: {
                    byte[] data = getBytes(columnIndex);
                    // This type passes the column's char length to decodeString, where the other
                    // text types pass −1.
                    return data == null ? null : statement.connection.decodeString(data, columnInfo.getCharLength(columnIndex - 1));
                }
                case 102:
                case 109:
                case 111:
                    getBytes(columnIndex); // to mark as null if null
                    return null; // to string makes no sense
                case 112: {
                    Clob c = getClob(columnIndex);
                    // Reads the whole Clob; Clob positions start at 1.
                    return c == null ? null : c.getSubString(1, (int) (c.length()));
                }
                case 113:
                case 114: {
                    Blob l = getBlob(columnIndex);
                    return l == null ? null : OraConnection.toHexString(l.getBytes(1, (int) (l.length())), true);
                }
                default:
                    throw OraDriver.createSqlException("Unknown datatype. <" + columnInfo.getColumnType(columnIndex - 1) + ">");
            }

        } catch (Throwable t) {
            throw OraDriver.toSqlException(t);
        }
    }

    /**
     * Get the value of <code>columnIndex</code> column as a <code>boolean</code>.
     *
     * @param columnIndex the index of the column to retrieve.
     * @return <code>true</code> if the value of this column does not equal zero.
     * @throws SQLException a database error occurred.
     */
    public boolean getBoolean(int columnIndex) throws SQLException {
        // Any nonzero value is true. NULL reads as 0, so it gives false.
        return getLong(columnIndex) != 0;
    }

    /**
     * Get the value of <code>columnIndex</code> column as a <code>byte</code>.
     *
     * @param columnIndex the index of the column to retrieve.
     * @return the parsed value of the column.
     * @throws SQLException a database error occurred.
     */
    public byte getByte(int columnIndex) throws SQLException {
        // Out-of-range values clamp to the bounds instead of wrapping. Example: 300 gives 127 and
        // −300 gives −128.
        long tmp = getLong(columnIndex);
        if (tmp > Byte.MAX_VALUE) {
            return Byte.MAX_VALUE;
        }
        if (tmp < Byte.MIN_VALUE) {
            return Byte.MIN_VALUE;
        }
        return (byte) tmp;
    }

    /**
     * Get the value of <code>columnIndex</code> column as a <code>short</code>.
     *
     * @param columnIndex the index of the column to retrieve.
     * @return the parsed value of the column.
     * @throws SQLException a database error occurred.
     */
    public short getShort(int columnIndex) throws SQLException {
        // Clamps like getByte: 40000 gives 32767.
        long tmp = getLong(columnIndex);
        if (tmp > Short.MAX_VALUE) {
            return Short.MAX_VALUE;
        }
        if (tmp < Short.MIN_VALUE) {
            return Short.MIN_VALUE;
        }
        return (short) tmp;
    }

    /**
     * Get the value of <code>columnIndex</code> column as an <code>int</code>.
     *
     * @param columnIndex the index of the column to retrieve.
     * @return the parsed value of the column.
     * @throws SQLException a database error occurred.
     */
    public int getInt(int columnIndex) throws SQLException {
        // Clamps like getByte, so a long beyond the int range gives Integer.MAX_VALUE or
        // MIN_VALUE.
        long tmp = getLong(columnIndex);
        if (tmp > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        if (tmp < Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        return (int) tmp;
    }

    /**
     * Get the value of <code>columnIndex</code> column as a <code>long</code>.
     *
     * @param columnIndex the index of the column to retrieve.
     * @return the parsed value of the column.
     * @throws SQLException a database error occurred.
     */
    public long getLong(int columnIndex) throws SQLException {
        try {
            String v = null;
            switch (columnInfo.getColumnType(columnIndex - 1)) {
                case 1:
                case 8:
                case 96: {
                    // Text that Long.parseLong rejects, such as "1.5" or "abc", gives 0 rather
                    // than an error.
                    v = getString(columnIndex);
                    if (v == null) {
                        return 0L;
                    }
                    try {
                        return Long.parseLong(v.trim());
                    } catch (Throwable t) {
                        return 0L;
                    }
                }
                case 2:
                case 6:
                    return decodeLong(getBytes(columnIndex), numberBuffer);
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
                    // These types have no long form. The read still runs so that wasNull() and the
                    // row and index checks hold, and then 0 is returned.
                    getBytes(columnIndex);
                    return 0L;
                case 112: {
                    Clob c = getClob(columnIndex);
                    if (c == null) {
                        return 0L;
                    }
                    v = c.getSubString(1, (int) (c.length())).trim();
                    try {
                        return Long.parseLong(v);
                    } catch (Throwable t) {
                        return 0L;
                    }
                }
                default:
                    throw OraDriver.createSqlException("Unknown datatype. <" + columnInfo.getColumnType(columnIndex - 1) + ">");
            }
        } catch (Throwable t) {
            throw OraDriver.toSqlException(t);
        }
    }

    /**
     * Decodes the server's number bytes into a long. The first byte holds sign and exponent: a
     * negative signed byte, meaning the high bit is set, marks a positive value, and the low seven
     * bits minus 65 give the base-100 exponent. Each following byte is one base-100 digit, stored
     * as digit + 1 for positive values and 101 − digit for negative ones. Example: bytes 0xC2, 2,
     * 24 give exponent 66 − 65 = 1 and digits 1, 23, so 1 * 100 + 23 = 123. Digits past the
     * exponent's position are never summed, so fractions truncate toward zero. A null array and a
     * single byte both give 0.
     */
    static long decodeLong(byte[] raw, byte[] b) throws SQLException {
        if (raw == null) {
            return 0L;
        }
        if (raw.length == 1) {
            return 0L;
        } // a single byte encodes zero
        boolean positive = raw[0] < 0;
        int exponent = ((positive ? raw[0] : ~raw[0]) & 0x7f) - 65;
        // Negative values carry one extra trailing byte unless the array is 21 bytes long. It is
        // left out of rawLength so it is never read as a digit.
        boolean stripTrailingByte = !positive && raw.length != 21;
        int rawLength = raw.length - (stripTrailingByte ? 1 : 0);
        // An exponent below zero means the magnitude is below 1, which truncates to 0.
        if (exponent < 0) {
            return 0L;
        }
        // b is reused between calls, so it is cleared first; digits past the stored ones must read
        // as 0. Example: 100 is stored as the single digit 1 with exponent 1, and the cleared b[1]
        // makes it 1 * 100 + 0.
        for (int i = 0; i < b.length; i++) {
            b[i] = 0;
        }
        // Writes rawLength − 1 entries, so the 20-byte buffer covers input of up to 21 bytes.
        for (int i = 0; i < rawLength - 1; i++) {
            b[i] = positive ? (byte) ((raw[i + 1] & 0xff) - 1) : (byte) (101 - (raw[i + 1] & 0xff));
        }
        long value = 0;

        // An exponent of 9 means ten base-100 digits, the most a long can hold, and any larger
        // exponent always overflows. At exactly 9 the digits are compared one by one against the
        // limit table for the sign: the first smaller digit ends the check, and the first larger
        // one throws.
        if (exponent >= 9) {
            if (exponent != 9) {
                throw OraDriver.createSqlException("Number exceeds valid range for long types.");
            }
            for (int i = 0; i < exponent + 1; i++) {
                if (b[i] < (positive ? MAX_MANTISSA_POSITIVE[i] : MAX_MANTISSA_NEGATIVE[i])) {
                    break;
                }
                if (b[i] > (positive ? MAX_MANTISSA_POSITIVE[i] : MAX_MANTISSA_NEGATIVE[i])) {
                    throw OraDriver.createSqlException("Number exceeds valid range for long types.");
                }
            }
            // The multiply is skipped after the last digit so the value isn't scaled one step too
            // far.
            for (int i = 0; i < exponent + 1; i++) {
                value += b[i];
                if (i < exponent) {
                    value *= 100L;
                }
            }
        } else {
            for (int i = 0; i < exponent + 1; i++) {
                value += b[i];
                if (i < exponent) {
                    value *= 100L;
                }
            }
        }
        if (positive) {
            return value;
        }
        return value * -1;
    }

    /**
     * Get the value of <code>columnIndex</code> column as a <code>double</code>.
     *
     * @param columnIndex the index of the column to retrieve.
     * @return the parsed value of the column.
     * @throws SQLException a database error occurred.
     */
    public double getDouble(int columnIndex) throws SQLException {
        try {
            String v = null;
            switch (columnInfo.getColumnType(columnIndex - 1)) {
                case 1:
                case 8:
                case 96: {
                    v = getString(columnIndex);
                    if (v == null) {
                        return 0d;
                    }
                    // Unlike getLong, unparsable text here throws, wrapped as SQLException.
                    return Double.parseDouble(v.trim());
                }
                case 2:
                case 6:
                    return decodeDouble(getBytes(columnIndex));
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
                    getBytes(columnIndex);
                    return 0d;
                case 112: {
                    Clob c = getClob(columnIndex);
                    if (c == null) {
                        return 0d;
                    }
                    return Double.parseDouble(c.getSubString(1, (int) (c.length())).trim());
                }
                default:
                    throw OraDriver.createSqlException("Unknown datatype. <" + columnInfo.getColumnType(columnIndex - 1) + ">");
            }
        } catch (Throwable t) {
            throw OraDriver.toSqlException(t);
        }
    }

    /**
     * Entry k is 100^k. decodeDouble indexes it with the base-100 shift, so the absolute shift
     * must stay below its length of 11.
     */
    static final double POWERS_OF_TEN[] = {1.0, 100.0, 10000.0, 1000000.0, 100000000.0,
            10000000000.0, 1000000000000.0, 100000000000000.0, 10000000000000000.0, 1000000000000000000.0, 100000000000000000000.0};

    /**
     * Decodes the same number bytes into a double. A value with at most nine base-100 digits whose
     * shift fits POWERS_OF_TEN is built as a long and scaled once. Anything else goes through a
     * scientific-notation string and Double.parseDouble.
     */
    static double decodeDouble(byte[] raw) throws SQLException {
        if (raw == null || raw.length <= 1) {
            return 0.0d;
        } // a single byte encodes zero
        boolean positive = raw[0] < 0;
        int exponent = ((positive ? raw[0] : ~raw[0]) & 0x7f) - 65;
        // A negative array with fewer than 20 digit bytes ends in the terminator byte 102.
        boolean stripTrailingByte = !positive && raw[raw.length - 1] == 102;
        int rawLength = raw.length - (stripTrailingByte ? 1 : 0);
        // Nine base-100 digits stay below 10^18, so the accumulator below can't overflow a long.
        int digitsToRead = Math.min(9, rawLength - 1);
        // shift is the power of 100 still owed once the digits are read as a whole number.
        // Example: 1.5 has exponent 0 and digits 1, 50; the long is 150 and shift is 0 − 1 = −1,
        // so 150 / 100 = 1.5.
        int shift = exponent - (digitsToRead - 1);

        // The second test holds only when every stored digit was read. With more than nine digits
        // the string path is taken, so none are lost.
        if (Math.abs(shift) < POWERS_OF_TEN.length && digitsToRead >= rawLength - 1) {
            long value = 0;
            for (int i = 0; i < digitsToRead; i++) {
                value += positive ? (raw[i + 1] & 0xff) - 1 : 101 - (raw[i + 1] & 0xff);
                if (i < digitsToRead - 1) {
                    value *= 100;
                }
            }

            double valued = value;
            valued = shift >= 0 ? valued * POWERS_OF_TEN[shift] : valued / POWERS_OF_TEN[-shift];
            return positive ? valued : -valued;
        } else {
            // Builds text with the first base-100 digit before the point and the rest after it.
            // Example: digits 1, 23 with exponent 1 give "01.23E002", which parses to 123.
            StringBuffer buff = new StringBuffer();
            if (!positive) {
                buff.append('-');
            }
            for (int i = 1; i < rawLength; i++) {
                int v = positive ? (raw[i] & 0xff) - 1 : 101 - (raw[i] & 0xff);
                buff.append((char) ('0' + v / 10)).append((char) ('0' + v % 10));
                if (i == 1) {
                    buff.append('.');
                }
            }
            buff.append('E');
            // The exponent is doubled because each base-100 step is two decimal places. Exactly
            // three digits are written, so the doubled value must stay below 1000.
            if (exponent < 0) {
                buff.append('-');
                exponent *= -2;
            } else {
                exponent *= 2;
            }
            buff.append((char) ('0' + exponent / 100)).append((char) ('0' + exponent % 100 / 10)).append((char) ('0' + exponent % 10));
            return Double.parseDouble(buff.toString());
        }
    }

    /**
     * Get the value of <code>columnIndex</code> column as a <code>float</code>.
     *
     * @param columnIndex the index of the column to retrieve.
     * @return the parsed value of the column.
     * @throws SQLException a database error occurred.
     */
    public float getFloat(int columnIndex) throws SQLException {
        return (float) getDouble(columnIndex);
    }

    /**
     * Get the value of <code>columnIndex</code> column as a <code>BigDecimal</code>.
     *
     * @param columnIndex the index of the column to retrieve.
     * @param scale       the desired scale of the result.
     * @return the parsed value of the column.
     * @throws SQLException a database error occurred.
     */
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        try {
            // Negative scales are rejected, so the marker 123456789 can only mean "keep the
            // decoded scale".
            if (scale < 0) {
                throw OraDriver.createSqlException("Invalid scale. <" + scale + ">");
            }
            String v = null;
            switch (columnInfo.getColumnType(columnIndex - 1)) {
                case 1:
                case 8:
                case 96: {
                    v = getString(columnIndex);
                    if (v == null) {
                        return null;
                    }
                    try {
                        BigDecimal bd = new BigDecimal(v.trim());
                        if (scale != 123456789) {
                            // Half-up rounding: 2.345 at scale 2 gives 2.35.
                            bd = bd.setScale(scale, BigDecimal.ROUND_HALF_UP);
                        }
                        return bd;
                    } catch (Throwable t) {
                        return null;
                    }
                }
                case 2:
                case 6: {
                    byte[] ba = getBytes(columnIndex);
                    if (ba == null) {
                        return null;
                    }
                    BigDecimal d = decodeBigDecimal(ba, numberBuffer);
                    if (scale != 123456789) {
                        d = d.setScale(scale, BigDecimal.ROUND_HALF_UP);
                    }
                    return d;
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
                    getBytes(columnIndex);
                    return null;
                case 112: {
                    Clob c = getClob(columnIndex);
                    if (c == null) {
                        return null;
                    }
                    v = c.getSubString(1, (int) (c.length())).trim();
                    try {
                        BigDecimal bd = new BigDecimal(v.trim());
                        if (scale != 123456789) {
                            bd = bd.setScale(scale, BigDecimal.ROUND_HALF_UP);
                        }
                        return bd;
                    } catch (Throwable t) {
                        return null;
                    }
                }
                default:
                    throw OraDriver.createSqlException("Unknown datatype. <" + columnInfo.getColumnType(columnIndex - 1) + ">");
            }
        } catch (Throwable t) {
            throw OraDriver.toSqlException(t);
        }
    }

    /**
     * Get the value of <code>columnIndex</code> column as a byte array.
     *
     * @param columnIndex the index of the column to retrieve.
     * @return the raw data from the column.
     * @throws SQLException a database error occurred.
     */
    public byte[] getBytes(int columnIndex) throws SQLException {
        // Blob column types are read in full through their Blob; all other types return the stored
        // bytes.
        checkValidRow();
        checkColumnIndex(columnIndex);

        int type = columnInfo.getColumnType(columnIndex - 1);
        if (type == 113 || type == 114) {
            Blob b = getBlob(columnIndex);
            if (b == null) {
                return null;
            }
            return b.getBytes(1, (int) b.length());
        }

        return getRawBytes(columnIndex);
    }

    /**
     * Reads the current row's cell from the batch; each row is an array holding one byte array per
     * column. This is the only place lastWasNull is set, so every getter must read through here
     * for wasNull() to describe its column. Row and index are checked before the read.
     */
    byte[] getRawBytes(int columnIndex) throws SQLException {
        checkValidRow();
        checkColumnIndex(columnIndex);
        try {
            byte[] tmp = (byte[]) ((Object[]) rows.elementAt(rowIndex))[columnIndex - 1];
            if (tmp.length != 0) {
                lastWasNull = false;
                return tmp;
            }
            // an empty value marks SQL NULL
            lastWasNull = true;
            return null;
        } catch (Throwable t) {
            throw OraDriver.toSqlException(t);
        }
    }

    /**
     * Get the value of <code>columnIndex</code> column as a <code>Date</code>.
     *
     * @param columnIndex the index of the column to retrieve.
     * @return the parsed value of the column.
     * @throws SQLException a database error occurred.
     */
    public Date getDate(int columnIndex) throws SQLException {
        try {
            byte[] b;
            String v;
            switch (columnInfo.getColumnType(columnIndex - 1)) {
                case 1:
                case 8:
                case 96: {
                    v = getString(columnIndex);
                    if (v == null) {
                        return null;
                    }
                    try {
                        return Date.valueOf(v.trim());
                    } catch (Throwable t) {
                        return null;
                    }
                }
                case 2:
                case 6:
                    // Numeric columns are read as milliseconds since the epoch. wasNull() is valid
                    // here because getLong reads through getRawBytes.
                    long v2 = getLong(columnIndex);
                    if (wasNull()) {
                        return null;
                    }
                    try {
                        return new Date(v2);
                    } catch (Throwable t) {
                        return null;
                    }
                case 11:
                case 23:
                case 24:
                case 102:
                case 109:
                case 111:
                case 113:
                case 114:
                    getBytes(columnIndex);
                    return null;
                case 12:
                case 180:
                case 181:
                case 231:
                    // These types skip the switch and go to the byte decode below.
                    break;
                case 112: {
                    Clob l = getClob(columnIndex);
                    if (l == null) {
                        return null;
                    }
                    try {
                        return Date.valueOf(l.getSubString(1, (int) (l.length())).trim());
                    } catch (Throwable e) {
                        return null;
                    }
                }
                default:
                    throw OraDriver.createSqlException("Unknown datatype. <" + columnInfo.getColumnType(columnIndex - 1) + ">");
            }
            b = getBytes(columnIndex);
            if (b == null) {
                return null;
            }
            // Bytes 0 and 1 hold century and year within century, each offset by 100, and bytes 2
            // and 3 hold month and day as they are. Example: a century byte of 120 contributes
            // (120 − 100) * 100.
            int century = (((b[0] & 0xff) - 100) * 100);
            int year = century + ((b[1] & 0xff) - 100);
            // The deprecated Date constructor takes years since 1900 and a 0-based month, and
            // reads them in the default time zone.
            return new Date(year - 1900, b[2] - 1, b[3]);
        } catch (Throwable t) {
            throw OraDriver.toSqlException(t);
        }
    }

    /**
     * Get the value of <code>columnIndex</code> column as a <code>Time</code>.
     *
     * @param columnIndex the index of the column to retrieve.
     * @return the parsed value of the column.
     * @throws SQLException a database error occurred.
     */
    public Time getTime(int columnIndex) throws SQLException {
        try {
            byte[] b;
            String v;
            switch (columnInfo.getColumnType(columnIndex - 1)) {
                case 1:
                case 8:
                case 96: {
                    v = getString(columnIndex);
                    if (v == null) {
                        return null;
                    }
                    try {
                        return Time.valueOf(v.trim());
                    } catch (Throwable t) {
                        return null;
                    }
                }
                case 2:
                case 6:
                    long v2 = getLong(columnIndex);
                    if (wasNull()) {
                        return null;
                    }
                    try {
                        return new Time(v2);
                    } catch (Throwable t) {
                        return null;
                    }
                case 11:
                case 23:
                case 24:
                case 102:
                case 109:
                case 111:
                case 113:
                case 114:
                    getBytes(columnIndex);
                    return null;
                case 12:
                case 180:
                case 181:
                case 231:
                    break;
                case 112: {
                    Clob l = getClob(columnIndex);
                    if (l == null) {
                        return null;
                    }
                    try {
                        return Time.valueOf(l.getSubString(1, (int) (l.length())).trim());
                    } catch (Throwable e) {
                        return null;
                    }
                }
                default:
                    throw OraDriver.createSqlException("Unknown datatype. <" + columnInfo.getColumnType(columnIndex - 1) + ">");
            }
            byte[] tmp = getBytes(columnIndex);
            if (tmp == null) {
                return null;
            }
            b = tmp;
            // Bytes 4 to 6 hold hour, minute and second, each stored one higher; an hour byte of
            // 11 means 10.
            return new Time(b[4] - 1, b[5] - 1, b[6] - 1);
        } catch (Throwable t) {
            throw OraDriver.toSqlException(t);
        }
    }

    /**
     * Get the value of <code>columnIndex</code> column as a <code>Timestamp</code>.
     *
     * @param columnIndex the index of the column to retrieve.
     * @return the parsed value of the column.
     * @throws SQLException a database error occurred.
     */
    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        try {
            String v;

            switch (columnInfo.getColumnType(columnIndex - 1)) {
                case 1:
                case 8:
                case 96: {
                    v = getString(columnIndex);
                    if (v == null) {
                        return null;
                    }
                    try {
                        return Timestamp.valueOf(v.trim());
                    } catch (Throwable t) {
                        return null;
                    }
                }
                case 2:
                case 6:
                    long v2 = getLong(columnIndex);
                    if (wasNull()) {
                        return null;
                    }
                    try {
                        return new Timestamp(v2);
                    } catch (Throwable t) {
                        return null;
                    }
                case 11:
                case 23:
                case 24:
                case 102:
                case 109:
                case 111:
                case 113:
                case 114:
                    getBytes(columnIndex);
                    return null;
                case 12:
                case 180:
                case 181:
                case 231:
                    break;
                case 112: {
                    Clob l = getClob(columnIndex);
                    if (l == null) {
                        return null;
                    }
                    try {
                        return Timestamp.valueOf(l.getSubString(1, (int) (l.length())).trim());
                    } catch (Throwable e) {
                        return null;
                    }
                }
                default:
                    throw OraDriver.createSqlException("Unknown datatype. <" + columnInfo.getColumnType(columnIndex - 1) + ">");
            }
            return decodeTimestamp(getBytes(columnIndex));
        } catch (Throwable t) {
            throw OraDriver.toSqlException(t);
        }
    }

    /**
     * Uses the same layout as getDate and getTime for bytes 0 to 6. Arrays of 11 bytes or more
     * carry nanoseconds in bytes 7 to 10, big-endian; shorter ones give 0 nanoseconds. Null input
     * gives null.
     */
    static Timestamp decodeTimestamp(byte[] b) {
        if (b == null) {
            return null;
        }
        int century = (((b[0] & 0xff) - 100) * 100);
        int year = century + ((b[1] & 0xff) - 100);
        int nanos = 0;
        if (b.length >= 11) {
            nanos = ((b[7] & 0xff) << 24) + ((b[8] & 0xff) << 16) + ((b[9] & 0xff) << 8) + (b[10] & 0xff);
        }
        return new Timestamp(year - 1900, b[2] - 1, b[3], b[4] - 1, b[5] - 1, b[6] - 1, nanos);
    }

    /**
     * Get the value of <code>columnIndex</code> column as an <code>InputStream</code> of ASCII characters.
     *
     * @param columnIndex the index of the column to retrieve.
     * @return the data as an ASCII stream.
     * @throws SQLException a database error occurred.
     */
    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        try {
            String s = getString(columnIndex);
            if (s == null) {
                return null;
            }

            // The deprecated String.getBytes(int, int, byte[], int) keeps only the low eight bits
            // of each char, giving one byte per character.
            byte[] b = new byte[s.length()];
            s.getBytes(0, b.length, b, 0);
            return new ByteArrayInputStream(b);
        } catch (Throwable t) {
            throw OraDriver.toSqlException(t);
        }
    }

    /**
     * Get the value of <code>columnIndex</code> column as an <code>InputStream</code> of Unicode characters.
     *
     * @param columnIndex the index of the column to retrieve.
     * @return the data as a Unicode stream.
     * @throws SQLException a database error occurred.
     */
    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        try {
            String s = getString(columnIndex);
            if (s == null) {
                return null;
            }

            // Two bytes per char, high byte first: 'A' becomes 0x00, 0x41.
            byte[] b = new byte[s.length() << 1];
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                b[i << 1] = (byte) ((c >> 8) & 0xff);
                b[(i << 1) + 1] = (byte) (c & 0xff);
            }
            return new ByteArrayInputStream(b);
        } catch (Throwable t) {
            throw OraDriver.toSqlException(t);
        }
    }

    /**
     * Get the value of <code>columnIndex</code> as an <code>InputStream</code> of uninterpreted bytes.
     *
     * @param columnIndex the index of the column to retrieve.
     * @return the raw contents of the column as a binary stream.
     * @throws SQLException a database error occurred.
     */
    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        try {
            byte[] b;
            // Blob types return the Blob's own stream; other types wrap the stored bytes.
            if (columnInfo.getColumnType(columnIndex - 1) == 113
                    || columnInfo.getColumnType(columnIndex - 1) == 114) {
                Blob blob = getBlob(columnIndex);
                return blob == null ? null : blob.getBinaryStream();
            }
            b = getBytes(columnIndex);
            return b == null ? null : new ByteArrayInputStream(b);
        } catch (Throwable t) {
            throw OraDriver.toSqlException(t);
        }
    }

    /**
     * Get the value of <code>columnIndex</code> column as an <code>Object</code>.
     *
     * @param columnIndex the index of the column to retrieve.
     * @return the value of the column as an <code>java.lang.Object</code>.
     * @throws SQLException a database error occurred.
     */
    public Object getObject(int columnIndex) throws SQLException {
        try {
            switch (columnInfo.getColumnType(columnIndex - 1)) {
                case 1:
                case 11:
                case 96:
                    return getString(columnIndex);
                case 2:
                case 6:
                    // When the connection's typedNumbers is set, numbers come back as the smallest
                    // boxed type their declared precision and scale allow. Otherwise they always
                    // come back as BigDecimal with the decoded scale.
                    if (connection.typedNumbers) {
                        return getNumericObject(columnIndex);
                    }
                    return getBigDecimal(columnIndex, 123456789);
                case 8:
                    return getString(columnIndex);
                case 12:
                case 180:
                case 181:
                case 231:
                    return getTimestamp(columnIndex);
                case 23:
                    return getBytes(columnIndex);
                case 24:
                    return getBytes(columnIndex);
                case 102:
                case 109:
                case 111:
                    return getBytes(columnIndex);
                case 112:
                    return getClob(columnIndex);
                case 113:
                case 114:
                    return getBlob(columnIndex);
                default:
                    throw OraDriver.createSqlException("Unknown datatype. <" + columnInfo.getColumnType(columnIndex - 1) + ">");
            }
        } catch (Throwable t) {
            throw OraDriver.toSqlException(t);
        }
    }

    /**
     * Get the value of <code>columnName</code> column as a <code>String</code>.
     *
     * @param columnName the name of the column to retrieve.
     * @return the value of the column.
     * @throws SQLException a database error occurred.
     */
    public String getString(String columnName) throws SQLException {
        return getString(findColumn(columnName));
    }

    /**
     * Get the value of <code>colName</code> column as a <code>boolean</code>.
     *
     * @param columnName the name of the column to retrieve.
     * @return <code>true</code> if the value of this column does not equal zero.
     * @throws SQLException a database error occurred.
     */
    public boolean getBoolean(String columnName) throws SQLException {
        return getBoolean(findColumn(columnName));
    }

    /**
     * Get the value of <code>columnName</code> column as a <code>byte</code>.
     *
     * @param columnName the name of the column to retrieve.
     * @return the parsed value of the column.
     * @throws SQLException a database error occurred.
     */
    public byte getByte(String columnName) throws SQLException {
        return getByte(findColumn(columnName));
    }

    /**
     * Get the value of <code>columnName</code> column as a <code>short</code>.
     *
     * @param columnName the name of the column to retrieve.
     * @return the parsed value of the column.
     * @throws SQLException a database error occurred.
     */
    public short getShort(String columnName) throws SQLException {
        return getShort(findColumn(columnName));
    }

    /**
     * Get the value of <code>columnName</code> column as an <code>int</code>.
     *
     * @param columnName the name of the column to retrieve.
     * @return the parsed value of the column.
     * @throws SQLException a database error occurred.
     */
    public int getInt(String columnName) throws SQLException {
        return getInt(findColumn(columnName));
    }

    /**
     * Get the value of <code>columnName</code> column as a <code>long</code>.
     *
     * @param columnName the name of the column to retrieve.
     * @return the parsed value of the column.
     * @throws SQLException a database error occurred.
     */
    public long getLong(String columnName) throws SQLException {
        return getLong(findColumn(columnName));
    }

    /**
     * Get the value of <code>columnName</code> column as a <code>float</code>.
     *
     * @param columnName the name of the column to retrieve.
     * @return the parsed value of the column.
     * @throws SQLException a database error occurred.
     */
    public float getFloat(String columnName) throws SQLException {
        return getFloat(findColumn(columnName));
    }

    /**
     * Get the value of <code>columnName</code> column as a <code>double</code>.
     *
     * @param columnName the name of the column to retrieve.
     * @return the parsed value of the column.
     * @throws SQLException a database error occurred.
     */
    public double getDouble(String columnName) throws SQLException {
        return getDouble(findColumn(columnName));
    }

    /**
     * Get the value of <code>columnName</code> column as a <code>BigDecimal</code>.
     *
     * @param columnName the name of the column to retrieve.
     * @param scale      the desired scale of the result.
     * @return the parsed value of the column.
     * @throws SQLException a database error occurred.
     */
    public BigDecimal getBigDecimal(String columnName, int scale)
            throws SQLException {
        return getBigDecimal(findColumn(columnName), scale);
    }

    /**
     * Get the value of <code>columnName</code> column as a byte array.
     *
     * @param columnName the name of the column to retrieve.
     * @return the raw data from the column.
     * @throws SQLException a database error occurred.
     */
    public byte[] getBytes(String columnName) throws SQLException {
        return getBytes(findColumn(columnName));
    }

    /**
     * Get the value of <code>columnName</code> column as a <code>Date</code>.
     *
     * @param columnName the name of the column to retrieve.
     * @return the parsed value of the column.
     * @throws SQLException a database error occurred.
     */
    public Date getDate(String columnName) throws SQLException {
        return getDate(findColumn(columnName));
    }

    /**
     * Get the value of <code>columnName</code> column as a <code>Time</code>.
     *
     * @param columnName the name of the column to retrieve.
     * @return the parsed value of the column.
     * @throws SQLException a database error occurred.
     */
    public Time getTime(String columnName) throws SQLException {
        return getTime(findColumn(columnName));
    }

    /**
     * Get the value of <code>columnName</code> column as a <code>Timestamp</code>.
     *
     * @param columnName the name of the column to retrieve.
     * @return the parsed value of the column.
     * @throws SQLException a database error occurred.
     */
    public Timestamp getTimestamp(String columnName) throws SQLException {
        return getTimestamp(findColumn(columnName));
    }

    /**
     * Get the value of <code>columnName</code> column as an <code>InputStream</code> of ASCII characters.
     *
     * @param columnName the name of the column to retrieve.
     * @return the contents of the column as an ASCII stream.
     * @throws SQLException a database error occurred.
     */
    public InputStream getAsciiStream(String columnName) throws SQLException {
        return getAsciiStream(findColumn(columnName));
    }

    /**
     * Get the value of <code>columnName</code> column as an <code>InputStream</code> of Unicode characters.
     *
     * @param columnName the name of the column to retrieve.
     * @return the contents of the column as an Unicode stream.
     * @throws SQLException a database error occurred.
     */
    public InputStream getUnicodeStream(String columnName) throws SQLException {
        return getUnicodeStream(findColumn(columnName));
    }

    /**
     * Get the value of <code>columnIndex</code> as an <code>InputStream</code> of uninterpreted bytes.
     *
     * @param columnName the name of the column to retrieve.
     * @return the raw contents of the column as a binary stream.
     * @throws SQLException a database error occurred.
     */
    public InputStream getBinaryStream(String columnName) throws SQLException {
        return getBinaryStream(findColumn(columnName));
    }

    /**
     * Get the value of <code>columnName</code> column as an <code>Object</code>.
     *
     * @param columnName the name of the column to retrieve.
     * @return the value of the column as an <code>java.lang.Object</code>.
     * @throws SQLException a database error occurred.
     */
    public Object getObject(String columnName) throws SQLException {
        return getObject(findColumn(columnName));
    }

    /**
     * Get the first warning in the warning chain, or <code>null</code> if there were no warnings.
     *
     * @return the first warning or <code>null</code>
     * @throws SQLException a database error occurred.
     */
    public SQLWarning getWarnings() throws SQLException {
        return warnings;
    }

    /**
     * Clear all of the warnings for this resultset. This method has no effect when there are no warnings.
     *
     * @throws SQLException a database error occurred.
     */
    public void clearWarnings() throws SQLException {
        warnings = null;
    }

    /**
     * Get the name of the SQL cursor in use by this resultset. Not supported.
     *
     * @return <code>null</code>
     * @throws SQLException a database error occurred.
     */
    public String getCursorName() throws SQLException {
        statement.connection.unsupportedOption("getCursorName()");
        return null;
    }

    /**
     * Retrieve the meta data object with information about this resultset.
     *
     * @return the meta data or <code>null</code> if none is available.
     * @throws SQLException a database error occurred.
     */
    public java.sql.ResultSetMetaData getMetaData() throws SQLException {
        return metaData;
    }

    /**
     * Map a column name to the appropriate index.
     *
     * @param name the name of the column to retrieve.
     * @return the column index.
     * @throws SQLException a database error occurred.
     */
    public int findColumn(String name) throws SQLException {
        // A null name throws before the lookup.
        checkNotNull(name);
        int colIndex = columnInfo.indexOf(name);
        if (colIndex != -1) {
            // the lookup is 0 based, the public api is 1 based.
            return colIndex + 1; //index starts from 1.
        }
        throw OraDriver.createSqlException("Column not found. <" + name + ">");
    }

    /**
     * Get the value of <code>columnIndex</code> column as a <code>Reader</code>.
     *
     * @param columnIndex the index of the column to retrieve.
     * @return the contents of the column as a character stream.
     * @throws SQLException a database error occurred.
     */
    public Reader getCharacterStream(int columnIndex) throws SQLException {
        try {
            String s = getString(columnIndex);
            return s == null ? null : new StringReader(s);
        } catch (Throwable t) {
            throw OraDriver.toSqlException(t);
        }
    }

    /**
     * Get the value of <code>columnIndex</code> column as a <code>BigDecimal</code>.
     *
     * @param columnIndex the index of the column to retrieve.
     * @return the parsed value of the column.
     * @throws SQLException a database error occurred.
     */
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        return getBigDecimal(columnIndex, 123456789);
    }

    /**
    * Get the value of <code>columnIndex</code> column as an <code>java.lang.Object</code> in the Java programming
    * language using the specified type map for user defined types.
    *
    * @param columnIndex the index of the column to retrieve.
    * @param map         the user defined type map to use.
    * @return the value of the column.
    * @throws SQLException not supported.
     */
    @Override
    public Object getObject(int columnIndex, Map map) throws SQLException {
        connection.notSupported("getObject( int, Map )");
        return null;
    }

    /**
     * Get the value of <code>columnIndex</code> column as an REF (Structured Type) value.
     *
     * @param columnIndex the index of the column to retrieve.
     * @return a <code>java.sql.Ref</code> containing the result.
     * @throws SQLException not supported.
     */
    @Override
    public Ref getRef(int columnIndex) throws SQLException {
        connection.notSupported("getRef( int )");
        return null;
    }

    /**
     * Get the value of <code>columnIndex</code> column as a BLOB.
     *
     * @param columnIndex the index of the column to retrieve.
     * @return a BLOB
     * @throws SQLException a database error occurred.
     */
    public Blob getBlob(int columnIndex) throws SQLException {
        try {
            // Reads through getRawBytes, not getBytes, because for the two blob types getBytes
            // calls back into getBlob and would recurse without end. The read also sets
            // lastWasNull and checks row and index before the type is looked at, so non-blob
            // columns still update wasNull() before returning null.
            byte[] raws = getRawBytes(columnIndex);
            int pType = columnInfo.getColumnType(columnIndex - 1);
            if (pType != 113 && pType != 114) {
                return null;
            }
            if (raws == null) {
                return null;
            }
            if (pType == 113) {
                byte[] locator = null;
                if (locatorRows != null) {
                    // locatorRows is indexed with rowIndex, the position within the current batch.
                    locator = (byte[]) locatorRows.elementAt(rowIndex);
                }
                return new ServerBlob(connection, raws, columnInfo.getColumnSize(columnIndex - 1), encoding, locator);
            }
            return new LocatorBlob(connection, raws);
        } catch (Throwable t) {
            throw OraDriver.toSqlException(t);
        }
    }

    /**
     * Get the value of <code>columnIndex</code> column as a CLOB.
     *
     * @param columnIndex the index of the column to retrieve.
     * @return a CLOB
     * @throws SQLException a database error occurred.
     */
    public Clob getClob(int columnIndex) throws SQLException {
        try {
            // getBytes can be used here because only the blob types loop back through getBlob. It
            // also sets lastWasNull for columns of other types, which then return null.
            byte[] raws = getBytes(columnIndex);
            if (columnInfo.getColumnType(columnIndex - 1) != 112)
            {
                return null;
            }
            if (raws == null) {
                return null;
            }
            byte[] locator = null;
            if (locatorRows != null) {
                locator = (byte[]) locatorRows.elementAt(rowIndex);
            }
            return new OraClob(connection, raws, columnInfo.getColumnSize(columnIndex - 1), encoding, locator);
        } catch (Throwable t) {
            throw OraDriver.toSqlException(t);
        }
    }

    /**
     * Get the value of <code>columnIndex</code> column as an array. Not supported.
     *
     * @param columnIndex the index of the column to retrieve.
     * @return <code>null</code> always.
     * @throws SQLException not supported.
     */
    public Array getArray(int columnIndex) throws SQLException {
        connection.notSupported("getArray( int )");
        return null;
    }

    /**
     * Get the value of <code>columnIndex</code> column as a <code>Date</code> with the specified time zone.
     *
     * @param columnIndex the index of the column to retrieve.
     * @param cal         the time zone to use.
     * @return the parsed value of the column.
     * @throws SQLException a database error occurred.
     */
    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        java.util.Date rawTime = getDate(columnIndex);
        if (rawTime == null) {
            return null;
        }
        // shift by the offset difference between the default zone and the calendar's zone
        Date t = new Date(rawTime.getTime());
        t.setTime(t.getTime() + OraDriver.getZoneOffsetDifference(t, cal));
        return t;
    }

    /**
     * Get the value of <code>columnIndex</code> column as a <code>Time</code> with the specified time zone.
     *
     * @param columnIndex the index of the column to retrieve.
     * @param cal         the time zone to use.
     * @return the parsed value of the column.
     * @throws SQLException a database error occurred.
     */
    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        java.util.Date rawTime = getTime(columnIndex);
        if (rawTime == null) {
            return null;
        }
        // Same zone shift as in getDate(int, Calendar); null stays null.
        Time t = new Time(rawTime.getTime());
        t.setTime(t.getTime() + OraDriver.getZoneOffsetDifference(t, cal));
        return t;
    }

    /**
     * Get the value of <code>columnIndex</code> column as a
     * <code>Timestamp</code> with the specified time zone.
     *
     * @param columnIndex the index of the column to retrieve.
     * @param cal         the time zone to use.
     * @return the parsed value of the column.
     * @throws SQLException a database error occurred.
     */
    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        java.util.Date rawTime = getTimestamp(columnIndex);
        if (rawTime == null) {
            return null;
        }
        // Same zone shift; Timestamp(long) keeps the milliseconds, so sub-millisecond nanos from
        // the stored value are not carried over.
        Timestamp t = new Timestamp(rawTime.getTime());
        t.setTime(t.getTime() + OraDriver.getZoneOffsetDifference(t, cal));
        return t;
    }

    /**
     * Get the value of <code>columnIndex</code> column as a <code>Reader</code>.
     *
     * @param columnName the name of the column to use.
     * @return the contents of the column as a character stream.
     * @throws SQLException a database error occurred.
     */
    public Reader getCharacterStream(String columnName) throws SQLException {
        return getCharacterStream(findColumn(columnName));
    }

    /**
     * Get the value of <code>columnName</code> column as a <code>BigDecimal</code>.
     *
     * @param columnName the name of the column to use.
     * @return the parsed value of the column.
     * @throws SQLException a database error occurred.
     */
    public BigDecimal getBigDecimal(String columnName) throws SQLException {
        return getBigDecimal(findColumn(columnName));
    }

    /**
     * Get the value of <code>columnName</code> column as an <code>java.lang.Object</code> in the Java programming
     * language using the specified type map for user defined types.
     *
     * @param columnName the name of the column to use.
     * @param map        the user defined type map to use.
     * @return the value of the column.
     * @throws SQLException not supported.
     */
    public Object getObject(String columnName, Map map) throws SQLException {
        return getObject(findColumn(columnName), map);
    }

    /**
     * Get the value of <code>columnName</code> column as an REF (Structured Type) value.
     *
     * @param columnName the name of the column to use.
     * @return a <code>java.sql.Ref</code> containing the result.
     * @throws SQLException not supported.
     */
    public Ref getRef(String columnName) throws SQLException {
        return getRef(findColumn(columnName));
    }

    /**
     * Get the value of <code>columnName</code> column as a BLOB.
     *
     * @param columnName the name of the column to use.
     * @return a BLOB
     * @throws SQLException a database error occurred.
     */
    public Blob getBlob(String columnName) throws SQLException {
        return getBlob(findColumn(columnName));
    }

    /**
     * Get the value of <code>columnName</code> column as a CLOB.
     *
     * @param columnName the name of the column to use.
     * @return a CLOB
     * @throws SQLException a database error occurred.
     */
    public Clob getClob(String columnName) throws SQLException {
        return getClob(findColumn(columnName));
    }

    /**
     * Get the value of <code>columnName</code> column as an array. Not supported.
     *
     * @param columnName the name of the column to use.
     * @return <code>null</code> always.
     * @throws SQLException not supported.
     */
    public Array getArray(String columnName) throws SQLException {
        return getArray(findColumn(columnName));
    }

    /**
     * Get the value of <code>colName</code> column as a <code>Date</code> with the specified time zone.
     *
     * @param columnName the name of the column to retrieve.
     * @param cal        the time zone to use.
     * @return the parsed value of the column.
     * @throws SQLException a database error occurred.
     */
    public Date getDate(String columnName, Calendar cal) throws SQLException {
        return getDate(findColumn(columnName), cal);
    }

    /**
     * Get the value of <code>colName</code> column as a <code>Time</code> with the specified time zone.
     *
     * @param columnName the name of the column to retrieve.
     * @param cal        the time zone to use.
     * @return the parsed value of the column.
     * @throws SQLException a database error occurred.
     */
    public Time getTime(String columnName, Calendar cal) throws SQLException {
        return getTime(findColumn(columnName), cal);
    }

    /**
     * Get the value of <code>colName</code> column as a <code>Timestamp</code> with the specified time zone.
     *
     * @param columnName the name of the column to retrieve.
     * @param cal        the time zone to use.
     * @return the parsed value of the column.
     * @throws SQLException a database error occurred.
     */
    public Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException {
        return getTimestamp(findColumn(columnName), cal);
    }

    /**
     * Number of rows fetched so far.
     */
    int getRowCount() {
        return rowCount;
    }

    public int getRow() {
        int count = getRowCount();
        if (count == 0) {
            // no rows.
            return 0;
        } else if (rowIndex == count) {
            // after last row.
            return 0;
        } else {
            // position counts the rows next() of this class returned over all batches. The
            // scrollable subclasses move rowIndex over all rows and leave position at 0.
            return position != 0 ? position : rowIndex + 1;
        }
    }

    /**
     * Determine the current location relative to the first row.
     *
     * @return <code>true</code> if we are before the first row.
     */
    public boolean isBeforeFirst() {
        // rowIndex is −1 before the first next() and after an empty initial fetch.
        return rowIndex < 0;
    }

    /**
     * Determine the current location relative to the last row.
     *
     * @return <code>true</code> if we are after the last row.
     */
    public boolean isAfterLast() {
        return getRowCount() == 0 || rowIndex == getRowCount();
    }

    /**
     * Determine the current location relative to the first row.
     *
     * @return <code>true</code> if we are on the first row.
     */
    public boolean isFirst() {
        return rowIndex == 0;
    }

    /**
     * Determine the current location relative to the last row.
     *
     * @return <code>true</code> if we are on the last row.
     */
    public boolean isLast() {
        int count = getRowCount();
        return count > 0 && rowIndex == count - 1;
    }

    public void beforeFirst() throws SQLException {
        throw OraDriver.createSqlException(READ_ONLY_MESSAGE);
    }

    public void afterLast() throws SQLException {
        throw OraDriver.createSqlException(READ_ONLY_MESSAGE);
    }

    public boolean first() throws SQLException {
        throw OraDriver.createSqlException(READ_ONLY_MESSAGE);
    }

    public boolean last() throws SQLException {
        throw OraDriver.createSqlException(READ_ONLY_MESSAGE);
    }

    public boolean absolute(int row) throws SQLException {
        throw OraDriver.createSqlException(READ_ONLY_MESSAGE);
    }

    public boolean relative(int rows) throws SQLException {
        throw OraDriver.createSqlException(READ_ONLY_MESSAGE);
    }

    public boolean previous() throws SQLException {
        throw OraDriver.createSqlException(READ_ONLY_MESSAGE);
    }

    public void moveToInsertRow() throws SQLException {
        throw OraDriver.createSqlException(READ_ONLY_MESSAGE);
    }

    public void moveToCurrentRow() throws SQLException {
        throw OraDriver.createSqlException(READ_ONLY_MESSAGE);
    }

    public void setFetchDirection(int direction) throws SQLException {
        // Unknown constants throw, valid ones go to unsupportedOption, and getFetchDirection stays
        // FETCH_FORWARD.
        if (direction != FETCH_FORWARD && direction != FETCH_REVERSE && direction != FETCH_UNKNOWN) {
            throw OraDriver.createSqlException("Invalid fetch direction. <" + direction + ">");
        }
        connection.unsupportedOption("setFetchDirection( int )");
    }

    public int getFetchDirection() throws SQLException {
        return FETCH_FORWARD;
    }

    public void setFetchSize(int rows) throws SQLException {
        // Negative sizes throw, and 0 selects the default of 256. The value applies to every fetch
        // next() makes from now on.
        checkNonNegative(rows);
        if (rows == 0) {
            fetchSize = 256;
        } else {
            fetchSize = rows;
        }
    }

    public int getFetchSize() throws SQLException {
        return fetchSize;
    }

    public int getType() throws SQLException {
        return resultSetType;
    }

    public int getConcurrency() throws SQLException {
        return concurrency;
    }

    public boolean rowUpdated() {
        return false;
    }

    public boolean rowInserted() {
        return false;
    }

    public boolean rowDeleted() {
        return false;
    }

    public void updateNull(int columnIndex) throws SQLException {
        throw OraDriver.createSqlException(READ_ONLY_MESSAGE);
    }

    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        throw OraDriver.createSqlException(READ_ONLY_MESSAGE);
    }

    public void updateByte(int columnIndex, byte x) throws SQLException {
        throw OraDriver.createSqlException(READ_ONLY_MESSAGE);
    }

    public void updateShort(int columnIndex, short x) throws SQLException {
        throw OraDriver.createSqlException(READ_ONLY_MESSAGE);
    }

    public void updateInt(int columnIndex, int x) throws SQLException {
        throw OraDriver.createSqlException(READ_ONLY_MESSAGE);
    }

    public void updateLong(int columnIndex, long x) throws SQLException {
        throw OraDriver.createSqlException(READ_ONLY_MESSAGE);
    }

    public void updateFloat(int columnIndex, float x) throws SQLException {
        throw OraDriver.createSqlException(READ_ONLY_MESSAGE);
    }

    public void updateDouble(int columnIndex, double x) throws SQLException {
        throw OraDriver.createSqlException(READ_ONLY_MESSAGE);
    }

    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        throw OraDriver.createSqlException(READ_ONLY_MESSAGE);
    }

    public void updateString(int columnIndex, String x) throws SQLException {
        throw OraDriver.createSqlException(READ_ONLY_MESSAGE);
    }

    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        throw OraDriver.createSqlException(READ_ONLY_MESSAGE);
    }

    public void updateDate(int columnIndex, Date x) throws SQLException {
        throw OraDriver.createSqlException(READ_ONLY_MESSAGE);
    }

    public void updateTime(int columnIndex, Time x) throws SQLException {
        throw OraDriver.createSqlException(READ_ONLY_MESSAGE);
    }

    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        throw OraDriver.createSqlException(READ_ONLY_MESSAGE);
    }

    public void updateAsciiStream(int columnIndex, InputStream x, int length)
            throws SQLException {
        throw OraDriver.createSqlException(READ_ONLY_MESSAGE);
    }

    public void updateBinaryStream(int columnIndex, InputStream x, int length)
            throws SQLException {
        throw OraDriver.createSqlException(READ_ONLY_MESSAGE);
    }

    public void updateCharacterStream(int columnIndex, Reader x, int length)
            throws SQLException {
        throw OraDriver.createSqlException(READ_ONLY_MESSAGE);
    }

    public void updateObject(int columnIndex, Object x, int scale) throws SQLException {
        throw OraDriver.createSqlException(READ_ONLY_MESSAGE);
    }

    public void updateObject(int columnIndex, Object x) throws SQLException {
        throw OraDriver.createSqlException(READ_ONLY_MESSAGE);
    }

    public void updateNull(String columnName) throws SQLException {
        updateNull(findColumn(columnName));
    }

    public void updateBoolean(String columnName, boolean x) throws SQLException {
        updateBoolean(findColumn(columnName), x);
    }

    public void updateByte(String columnName, byte x) throws SQLException {
        updateByte(findColumn(columnName), x);
    }

    public void updateShort(String columnName, short x) throws SQLException {
        updateShort(findColumn(columnName), x);
    }

    public void updateInt(String columnName, int x) throws SQLException {
        updateInt(findColumn(columnName), x);
    }

    public void updateLong(String columnName, long x) throws SQLException {
        updateLong(findColumn(columnName), x);
    }

    public void updateFloat(String columnName, float x) throws SQLException {
        updateFloat(findColumn(columnName), x);
    }

    public void updateDouble(String columnName, double x) throws SQLException {
        updateDouble(findColumn(columnName), x);
    }

    public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException {
        updateBigDecimal(findColumn(columnName), x);
    }

    public void updateString(String columnName, String x) throws SQLException {
        updateString(findColumn(columnName), x);
    }

    public void updateBytes(String columnName, byte[] x) throws SQLException {
        updateBytes(findColumn(columnName), x);
    }

    public void updateDate(String columnName, Date x) throws SQLException {
        updateDate(findColumn(columnName), x);
    }

    public void updateTime(String columnName, Time x) throws SQLException {
        updateTime(findColumn(columnName), x);
    }

    public void updateTimestamp(String columnName, Timestamp x) throws SQLException {
        updateTimestamp(findColumn(columnName), x);
    }

    public void updateAsciiStream(String columnName, InputStream x, int length)
            throws SQLException {
        updateAsciiStream(findColumn(columnName), x, length);
    }

    public void updateBinaryStream(String columnName, InputStream x, int length)
            throws SQLException {
        updateBinaryStream(findColumn(columnName), x, length);
    }

    public void updateCharacterStream(String columnName, Reader x,
                                      int length) throws SQLException {
        updateCharacterStream(findColumn(columnName), x, length);
    }

    public void updateObject(String columnName, Object x, int scale)
            throws SQLException {
        updateObject(findColumn(columnName), x, scale);
    }

    public void updateObject(String columnName, Object x) throws SQLException {
        updateObject(findColumn(columnName), x);
    }

    public void insertRow() throws SQLException {
        throw OraDriver.createSqlException(READ_ONLY_MESSAGE);
    }

    public void updateRow() throws SQLException {
        throw OraDriver.createSqlException(READ_ONLY_MESSAGE);
    }

    public void deleteRow() throws SQLException {
        throw OraDriver.createSqlException(READ_ONLY_MESSAGE);
    }

    public void refreshRow() throws SQLException {
        throw OraDriver.createSqlException(READ_ONLY_MESSAGE);
    }

    public void cancelRowUpdates() throws SQLException {
        throw OraDriver.createSqlException(READ_ONLY_MESSAGE);
    }

    public Statement getStatement() throws SQLException {
        return statement;
    }

    OraResultSet() {
    }

    /**
     * Construct a resultset from a statement and column information.
     *
     * @param s the statement object that created this resultset.
     * @param c the columns returned from the statement describe.
     * @param csrHandle the cursor to fetch from.
     * @throws SQLException a database error occurred.
     */
    OraResultSet(OraStatement s, ConnectionInfo c, CursorHandle csrHandle) throws SQLException {
        // Limits and sizes are copied from the statement once, so later changes there don't reach
        // this set. rowLimit takes the statement's maxRows, maxRows takes its queryTimeout and
        // fetchFlags its maxFieldSize; the last two go to fetch() as they are.
        this();
        statement = s;
        connection = s.connection;
        columnInfo = c;
        cursor = csrHandle;
        fetchSize = s.fetchSize;
        maxRows = s.queryTimeout;
        rowLimit = s.maxRows;
        fetchFlags = s.maxFieldSize;
        metaData = new OraResultSetMetaData(connection, columnInfo);
    }

    /**
     * The precision ranges follow the widest value with that many decimal digits: up to 2 digits
     * (99) fit a Byte, 4 (9999) a Short, 9 an Integer and 18 a Long. Anything else, including
     * precision 0, falls back to BigDecimal. Each branch checks wasNull() after the read, so NULL
     * becomes null rather than 0.
     */
    Object getNumericObject(int columnIndex) throws SQLException {
        try {
            int scale = columnInfo.getScale(columnIndex - 1);
            int precision = columnInfo.getPrecision(columnIndex - 1);
            if (scale == 0) // integral number
            {
                if (precision > 0 && precision <= 2) {
                    byte b = getByte(columnIndex);
                    return wasNull() ? null : new Byte(b);
                } else if (precision > 2 && precision <= 4) {
                    short s = getShort(columnIndex);
                    return wasNull() ? null : new Short(s);
                } else if (precision > 4 && precision <= 9) {
                    int i = getInt(columnIndex);
                    return wasNull() ? null : new Integer(i);
                } else if (precision > 9 && precision <= 18) {
                    long l = getLong(columnIndex);
                    return wasNull() ? null : new Long(l);
                } else {
                    return getBigDecimal(columnIndex, 123456789);
                }
            }
            else {
                // Scale −127 with precision 63 or 126 selects Float or Double; every other
                // non-zero scale keeps BigDecimal.
                if (precision == 63 && scale == -127) {
                    float f = getFloat(columnIndex);
                    return wasNull() ? null : new Float(f);
                } else if (precision == 126 && scale == -127) {
                    double d = getDouble(columnIndex);
                    return wasNull() ? null : new Double(d);
                } else {
                    return getBigDecimal(columnIndex, 123456789);
                }
            }
        } catch (Throwable t) {
            throw OraDriver.toSqlException(t);
        }
    }

    void addWarning(String s) throws SQLException {
        // The first warning starts the chain and later ones are appended with setNextWarning, so
        // getWarnings() returns the oldest.
        if (warnings == null) {
            warnings = new SQLWarning("[OraDriver] " + s);
        } else {
            warnings.setNextWarning(new SQLWarning("[OraDriver] " + s));
        }
    }

    /**
     * Decode an Oracle number.
     */
    static BigDecimal decodeBigDecimal(byte[] raw, byte b[]) throws SQLException {
        // Null or empty input gives null, and a single byte gives ZERO. Otherwise the digits are
        // written as text, with the first base-100 digit before the point and the rest after it,
        // and the point is then moved two places per unit of exponent. Example: digits 1, 23 with
        // exponent 1 give "1.23", moved right 2 places to 123. A single digit 50 with exponent −1
        // gives "50", moved left 2 places to 0.50.
        if (raw == null || raw.length == 0) {
            return null;
        } else if (raw.length == 1) {
            return ZERO;
        } // a single byte encodes zero
        BigDecimal bd = null;
        boolean positive = raw[0] < 0;
        int exponent = ((positive ? raw[0] : ~raw[0]) & 0x7f) - 65;
        // A negative array with fewer than 20 digit bytes ends in the terminator byte 102.
        boolean stripTrailingByte = !positive && raw[raw.length - 1] == 102;
        int rawLength = raw.length - (stripTrailingByte ? 1 : 0);

        for (int i = 0; i < b.length; i++) {
            b[i] = 0;
        }
        for (int i = 0; i < rawLength - 1; i++) {
            b[i] = positive ? (byte) ((raw[i + 1] & 0xff) - 1) : (byte) (101 - (raw[i + 1] & 0xff));
        }
        StringBuffer buff = new StringBuffer();
        if (!positive) {
            buff.append("-");
        }
        // The tens place of the first digit is dropped when it is zero, so 1 prints as "1", not
        // "01". Later digits always print both places.
        if (b[0] / 10 != 0) {
            buff.append(DIGITS[b[0] / 10]);
        }
        buff.append(DIGITS[b[0] % 10]);
        // With only one digit no point is added, so BigDecimal gets a plain integer string.
        if (rawLength > 2) {
            buff.append(".");
        }
        for (int i = 1; i < rawLength - 1; i++) {
            buff.append(DIGITS[b[i] / 10]).append(DIGITS[b[i] % 10]);
        }
        bd = new BigDecimal(buff.toString());
        if (exponent != 0) {
            if (exponent > 0) {
                bd = bd.movePointRight(exponent << 1);
            } else {
                bd = bd.movePointLeft(-(exponent << 1));
            }
        }
        return bd;
    }

    void checkOpen() throws SQLException {
        // A closed connection also makes this set count as closed, even if close() was never
        // called on it.
        if (closed || connection == null || connection.closed) {
            throw OraDriver.createSqlException("Resultset is closed.");
        }
    }

    void checkNonNegative(int i) throws SQLException {
        if (i < 0) {
            throw OraDriver.createSqlException("Invalid negative parameter. <" + i + ">");
        }
    }

    void checkNotNull(Object o) throws SQLException {
        if (o == null) {
            throw OraDriver.createSqlException("Parameter is null.");
        }
    }

    void checkColumnIndex(int columnIndex) throws SQLException {
        // Valid indexes run from 1 to the column count.
        if (columnIndex < 1 || columnIndex > columnInfo.getColumnCount()) {
            throw OraDriver.createSqlException("Invalid column index. <" + columnIndex + ">");
        }
    }

    void checkValidRow() throws SQLException {
        if (!onValidRow) {
            throw OraDriver.createSqlException("Not on a valid row.");
        }
    }

    /**
     * Returns the first word after a "from" that stands outside quotes, lowercased, or null when
     * there is no such word. Words break only at whitespace. Any exception, including one from a
     * null sql, gives null.
     */
    String findTableName(String sql) throws SQLException {
        try {
            boolean inSingle = false;
            boolean inDouble = false;
            boolean singleEscapedSingleQuote = false;
            boolean doubleEscapedSingleQuote = false;

            boolean foundFrom = false;
            char[] chars = sql.toLowerCase().toCharArray();
            StringBuffer w = new StringBuffer();
            for (int i = 0; i < chars.length; i++) {
                switch (chars[i]) {
                    case '\'':
                        if (!inDouble) {
                            if (inSingle) {
                                // if the escape flag is set, then its time to turn it off since processing of
                                // the current next character is finished.
                                if (singleEscapedSingleQuote) {
                                    singleEscapedSingleQuote = false;
                                } else {
                                    if (i < chars.length - 1) // there are more character to read. peek ahead
                                    {
                                        // A doubled quote inside quoted text is an escaped quote.
                                        // The flag makes the second quote be skipped rather than
                                        // end the quoted section.
                                        if (chars[i + 1] == '\'') {
                                            singleEscapedSingleQuote = true;
                                        } else {
                                            inSingle = false;
                                        }
                                    } else {
                                        inSingle = false;
                                    }
                                }
                            } else {
                                inSingle = true;
                                // Opening a quote drops any partly collected word.
                                w.setLength(0);
                            }
                        }
                        break;
                    case '"':
                        if (!inSingle) {
                            if (inDouble) {
                                // if the escape flag is set, then its time to turn it off since processing of
                                // the current next character is finished.
                                if (doubleEscapedSingleQuote) {
                                    doubleEscapedSingleQuote = false;
                                } else {
                                    if (i < chars.length - 1) // there are more character to read. peek ahead
                                    {
                                        if (chars[i + 1] == '"') {
                                            doubleEscapedSingleQuote = true;
                                        } else {
                                            inDouble = false;
                                        }
                                    } else {
                                        inDouble = false;
                                    }
                                }
                            } else {
                                inDouble = true;
                                w.setLength(0);
                            }
                        }
                        break;
                }
                // outside of quotes, the word following "from" is the table name
                if (!inSingle && !inDouble) {
                    if (Character.isWhitespace(chars[i])) {
                        // Before "from", each whitespace ends a word that is compared and
                        // discarded. After it, the first non-empty word is the result, so runs of
                        // spaces are skipped.
                        if (!foundFrom) {
                            if (w.toString().equals("from")) {
                                foundFrom = true;
                            }
                            w.setLength(0);
                        } else if (w.length() != 0) {
                            return w.toString();
                        }
                    } else {
                        w.append(chars[i]);
                    }
                }
            }
            // At end of input the last word counts only if "from" was seen.
            return w.length() == 0 || !foundFrom ? null : w.toString();
        } catch (Throwable t) {
            return null;
        }
    }
}
