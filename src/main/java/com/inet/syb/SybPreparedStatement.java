/*
 * Implements a JDBC prepared statement that splits the escape-expanded SQL at unquoted '?' markers
 * into alternating SQL-text and parameter slots, stored in the inherited parallel arrays values,
 * sizes, types, nameBytes, paramNames and paramFlags. The constructor parses once. The setters
 * then fill the odd slots by 1-based parameter index with a value, a size and a JDBC or internal
 * type code. Execution passes those arrays to the connection's RPC send while holding the
 * connection's lock, then reads the response into this statement's result state; executeQuery may
 * go through a cursor instead. Batching stores copies of values, types and sizes, and executeBatch
 * puts each copy back into the fields before running executeUpdate.
 */
package com.inet.syb;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Vector;

/**
 * Even slots of values hold SQL sections and odd slots hold parameter values; a blank trailing
 * section is dropped, so the array may end on a parameter slot.
 */
public class SybPreparedStatement extends SybStatement implements PreparedStatement {
    /**
     * Set only when parseParameters recognizes the SQL as an exec/execute procedure call;
     * getMetaData returns null whenever it is set.
     */
    private String procName;
    /**
     * The SQL exactly as passed in, before escape expansion; execute and executeQuery copy it onto
     * the result sets they return.
     */
    private String sqlText;
    /**
     * Passed first to sendRpcPacket; parseParameters raises it to 0x0f when at least one marker is
     * found or the SQL is a procedure call, otherwise it stays 1.
     */
    byte flags = 1;

    SybPreparedStatement(TdsConnection connection, String sql) throws SQLException {
        this(connection, sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    SybPreparedStatement(TdsConnection connection, String sqlText, int resultSetType, int resultSetConcurrency) throws SQLException {
        super(connection, resultSetType, resultSetConcurrency);
        this.sqlText = sqlText;
        // Escapes are expanded before parsing, so markers are found in the expanded text; the last
        // argument is true only for a forward-only, read-only statement.
        this.sql = connection.expandEscapes(sqlText, this, (resultSetType == ResultSet.TYPE_FORWARD_ONLY && resultSetConcurrency == ResultSet.CONCUR_READ_ONLY));
        // Must follow the assignment of this.sql, because parsing reads that field and sizes all
        // slot arrays from it.
        this.parseParameters();
    }

    // <----------------- internal ------------------------------------->
    /**
     * Parse the SQL to find '?' parameters.
     */
    private void parseParameters() {
        // The scan uses the expanded SQL, not sqlText.
        char[] sql = this.sql.toCharArray();
        Vector params = new Vector();
        int sectionStart = 0, paramCount = 0;
        // '\0' means the scan is outside quotes; otherwise it holds the quote character that
        // opened the current string.
        char quoteChar = '\0';
        int i;

        for (i = 0; i < sql.length; i++) {
            switch (sql[i]) { // checks whether the current char is within a
            // quoted string (where no parameters are allowed)
            case '\'':
            // A quote of the other kind inside a string is ignored, as in 'a"b'; a doubled quote
            // such as 'it''s' closes and immediately reopens the string, so the state stays
            // correct.
            case '"':
                if (quoteChar == '\0') {
                    // A quote char has been found: set the quoteChar and
                    // continue at the next char
                    quoteChar = sql[i];
                } else if (quoteChar == sql[i]) {
                    // The quoteChar has been found twice, reset quoteChar
                    quoteChar = '\0';
                }
                break;
            case '?':
                // if not within a quoted string: this is a parameter
                if (quoteChar == '\0') {
                    // Example: "select * from t where a=? and b=?" yields sections "select * from
                    // t where a=" and " and b=", each followed by a null slot.
                    paramCount++;
                    // copy the section of the SQL that's the section between
                    // this and the previous parameter:
                    params.addElement(this.sql.substring(sectionStart, i));
                    sectionStart = i + 1;
                    // Add an empty slot for the parameter itself
                    params.addElement(null);
                }
                break;
            }
        }
        // get the last section of sql, after the last parameter
        String temp = this.sql.substring(sectionStart, i);
        // A trailing section that is empty or only whitespace is not stored, so the last slot may
        // be a parameter.
        if (temp.trim().length() > 0) {
            params.addElement(temp);
        }
        int k = params.size();
        // Without markers, params holds at most one section, so a size above 1 means at least one
        // marker was found.
        if (k > 1) {
            // There are parameters: set flag appropriately
            this.flags = 0x0f;
        }

        // All the slot arrays share the length k, so index i of each array describes the same
        // slot; paramFlags starts as all false.
        this.values = new Object[k];
        params.copyInto(this.values);
        this.sizes = new int[k];
        this.types = new int[k];
        this.nameBytes = new byte[k][];
        this.paramNames = new String[k];
        this.paramFlags = new boolean[k];
        // Check if this query is really a procedure call, like "exec sysproc ..."
        // or "execute sysproc ...": the first word of the SQL is checked
        temp = ((String) this.values[0]).trim();
        // offset of first parameter
        int pos = 2;
        // Starts true and is cleared by any check below that fails.
        boolean isProc = true;
        if (this.callEscape) {
            // With callEscape, the first section must be exactly "exec" or "execute". The
            // procedure name is then the section after the first marker (slot 2), and the
            // separator check starts at slot 4.
            pos = 4;
            if (this.values.length > 2 && (temp.equalsIgnoreCase("exec") || temp.equalsIgnoreCase("execute"))) {
                temp = ((String) this.values[2]).trim();
            } else {
                isProc = false;
            }
        } else {
            // Otherwise the first section must begin with "exec " or "execute " followed by more
            // text; the rest, trimmed, is taken as the procedure name.
            if (temp.length() > 5 && temp.substring(0, 5).equalsIgnoreCase("exec ")) {
                temp = temp.substring(5).trim();
            } else if (temp.length() > 8 && temp.substring(0, 8).equalsIgnoreCase("execute ")) {
                temp = temp.substring(8).trim();
            } else {
                isProc = false;
            }
        }
        if (isProc) {
            // check if there are only commas between the parameters
            if (temp.indexOf(' ') <= 0) {
                // The name must contain no space. Example: "exec p ?, ?" gives name "p" and
                // section ", " at slot 2, so it stays a procedure call; "exec p @a=?" gives "p
                // @a=" and does not.
                int j = pos;
                while (j < k) {
                    // Every section between markers must trim to exactly ","; a trailing section
                    // such as ", x" fails this check.
                    if (!((String) this.values[j]).trim().equals(",")) {
                        isProc = false;
                        break;
                    }
                    j += 2;
                }
            } else {
                isProc = false;
            }
        }
        // convert the SQL sections and parameter markers (?) to byte arrays
        int s = 0;
        // Generated parameter names are counted by s in marker order: @p0, @p1, and so on.
        String slot = null;
        for (k = 0; k < this.values.length; k++) {
            if (this.values[k] != null) {
                // For plain SQL, each section is replaced by its encoded bytes with type -12343,
                // and its byte length is added to totalLength.
                if (isProc == false) {
                    this.values[k] = this.connection.encodeString((String) this.values[k]);
                    this.types[k] = -12343;
                    this.totalLength += ((byte[]) this.values[k]).length;
                } else if (this.allowErrorSections && this.values[k] instanceof Exception) {
                    this.values[k] = this.paramNames[k] = ((Exception) this.values[k]).getMessage();
                    this.nameBytes[k] = this.connection.encodeString(this.paramNames[k]);
                    this.types[k] = -12345;
                } else {
                    // Procedure-call sections stay as Strings, tagged -12346.
                    this.types[k] = -12346;
                }
            } else {
                // Only plain SQL gets generated parameter names; their encoded lengths are also
                // added to totalLength.
                if (isProc == false) {
                    slot = "@p" + s++;
                    this.nameBytes[k] = this.connection.encodeString(this.paramNames[k] = slot);
                    this.totalLength += this.nameBytes[k].length;
                }
                // -12345 marks a parameter slot that has no value yet; clearParameters resets
                // slots to this code.
                this.types[k] = -12345;
            }
        }
        // For a procedure call, slot 0 is replaced by the bare procedure name.
        if (isProc) {
            this.procName = temp;
            this.flags = 0x0f;
            this.values[0] = temp;
            // -12350 is used when there are no parameter slots beyond those of the call form
            // itself (one slot plain, three with callEscape); otherwise -12352.
            if((this.callEscape == false && this.values.length == 1) || ( this.callEscape == true && this.values.length == 3)) {
                this.types[0] = -12350;
            } else {
                this.types[0] = -12352;
            }
        }
    }

    /**
     * Sets the given value at the given index. Also sets the type of the
     * parameter. During actual execution, these parameter types will be used to
     * correctly serialize the values into a network-stream. The indexes are
     * translate to my internal arrays, taking into account that I store the
     * SQL sections and the parameter markers as separate array-elements.
     * 
     * @param index The 1-based parameter index.
     * @param val The value of this parameter.
     * @param size The required buffer-space to represent this value.
     * @param type The type code of this parameter.
     * @throws SQLException if the index is out of range
     */
    private void setParameter(int index, Object val, int size, int type) throws SQLException {
        // calculate the index in my arrays:
        int i = (index * 2) - 1;
        // Parameter n maps to slot 2n-1, so parameter 1 maps to slot 1 and parameter 3 to slot 5.
        // Index 0 maps to -1 and any index past the last marker maps beyond the array; both are
        // rejected.
        if (i >= this.values.length || i < 0) {
            throw new SQLException("[SybDriver] Parameter index out of range: " + index, "S1093");
        }
        // Overwrites the slot's type, so a bound slot no longer carries the unbound code -12345.
        this.values[i] = val;
        this.sizes[i] = size;
        this.types[i] = type;
    }

    // <-------------------------------------- public
    // ---------------------------------------->
    public void setShort(int parameterIndex, short value) throws SQLException {
        // Fixed-width values pass size 0. Only strings, byte arrays, streams and decimals carry a
        // nonzero size.
        this.setParameter(parameterIndex, new Short(value), 0, Types.SMALLINT);
    }

    /**
     * The slot keeps the requested SQL type with a null value.
     */
    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        this.setParameter(parameterIndex, null, 0, sqlType);
    }

    /**
     * typeName is not used.
     */
    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
        this.setParameter(parameterIndex, null, 0, sqlType);
    }

    public void setLong(int parameterIndex, long value) throws SQLException {
        this.setParameter(parameterIndex, new Long(value), 0, Types.BIGINT);
    }

    public void setInt(int parameterIndex, int value) throws SQLException {
        this.setParameter(parameterIndex, new Integer(value), 0, Types.INTEGER);
    }

    public void setFloat(int parameterIndex, float val) throws SQLException {
        this.setParameter(parameterIndex, new Float(val), 0, Types.FLOAT);
    }

    public void setDouble(int parameterIndex, double val) throws SQLException {
        this.setParameter(parameterIndex, new Double(val), 0, Types.DOUBLE);
    }

    public void setBytes(int parameterIndex, byte[] f) throws SQLException {
        try {
            // The size is the array length, or 0 for null; any failure is rethrown through
            // SybDriver.toSqlException.
            this.setParameter(parameterIndex, f, f == null ? 0 : f.length, Types.BINARY);

        } catch (Throwable e) {
            throw SybDriver.toSqlException(e);
        }
    }

    public void setByte(int parameterIndex, byte val) throws SQLException {
        this.setParameter(parameterIndex, new Byte(val), 0, Types.TINYINT);
    }

    public void setBoolean(int parameterIndex, boolean f) throws SQLException {
        this.setParameter(parameterIndex, new Boolean(f), 0, Types.BIT);
    }

    public void setBigDecimal(int parameterIndex, BigDecimal f) throws SQLException {
        // For decimals the size slot carries the scale; 4 is used when the value is null.
        int scale = 4;
        if (f != null) {
            scale = f.scale();
            // A scale above 38 is rounded half-even to 38 digits, and a warning is chained onto
            // this statement's warnings; for example, scale 40 becomes scale 38.
            if (scale > 38) {
                this.warnings = (SQLWarning) SybDriver.chainException(this.warnings, new SQLWarning("[SybDriver] Scale value will be truncated to 38.", "S1000"));
                f = f.setScale(38, BigDecimal.ROUND_HALF_EVEN);
                scale = 38;
            }
        }
        this.setParameter(parameterIndex, f, scale, Types.DECIMAL);
    }

    /**
     * Arrays and refs are rejected with SQLState IM001.
     */
    public void setArray(int parameterIndex, Array f) throws SQLException {
        throw new SQLException("[SybDriver] Function not supported", "IM001");
    }

    public void setRef(int parameterIndex, Ref f) throws SQLException {
        throw new SQLException("[SybDriver] Function not supported", "IM001");
    }

    /**
     * The stream is only stored here; the length given becomes its size.
     */
    public void setAsciiStream(int parameterIndex, final java.io.InputStream f, final int length) throws SQLException {
        this.setParameter(parameterIndex, f, length, Types.LONGVARCHAR);
    }

    /**
     * The Clob's long length is narrowed to int by a cast.
     */
    public void setClob(int parameterIndex, Clob value) throws SQLException {
        this.setAsciiStream(parameterIndex, value.getAsciiStream(), (int) value.length());
    }

    public void setBinaryStream(int parameterIndex, final java.io.InputStream f, final int length) throws SQLException {
        this.setParameter(parameterIndex, f, length, Types.LONGVARBINARY);
    }

    public void setBlob(int parameterIndex, Blob value) throws SQLException {
        this.setBinaryStream(parameterIndex, value.getBinaryStream(), (int) value.length());
    }

    /**
     * Unicode streams and readers get the internal codes -12347 and -12348, which keep them apart
     * from ASCII and binary streams.
     */
    public void setUnicodeStream(int parameterIndex, final java.io.InputStream f, final int length) throws SQLException {
        this.setParameter(parameterIndex, f, length, -12347);
    }

    public void setCharacterStream(int parameterIndex, java.io.Reader f, int length) throws SQLException {
        this.setParameter(parameterIndex, f, length, -12348);
    }

    public void setObject(int parameterIndex, Object f) throws SQLException {
        try {
            // The type is inferred from the value's class; the first matching test wins. A
            // string's size is its char count.
            if (f instanceof String) {
                this.setParameter(parameterIndex, f, ((String) f).length(), Types.VARCHAR);
            } else if (f instanceof Double) {
                this.setParameter(parameterIndex, f, 0, Types.DOUBLE);
            } else if (f instanceof Float) {
                this.setParameter(parameterIndex, f, 0, Types.FLOAT);
            } else if (f instanceof Integer) {
                this.setParameter(parameterIndex, f, 0, Types.INTEGER);
            } else if (f instanceof Long || f instanceof BigInteger) {
                // A BigInteger is stored unconverted but tagged BIGINT.
                this.setParameter(parameterIndex, f, 0, Types.BIGINT);
            } else if (f instanceof Short) {
                this.setParameter(parameterIndex, f, 0, Types.SMALLINT);
            } else if (f instanceof Byte) {
                this.setParameter(parameterIndex, f, 0, Types.TINYINT);
            } else if (f instanceof Timestamp || f instanceof Date || f instanceof Time) {
                // Timestamp, Date and Time are subclasses of java.util.Date, so they are tested
                // first; they keep their own objects and are all tagged TIMESTAMP.
                this.setParameter(parameterIndex, f, 0, Types.TIMESTAMP);
            } else if (f instanceof java.util.Date) {
                // Any other java.util.Date is converted to a Timestamp with the same milliseconds.
                this.setParameter(parameterIndex, new Timestamp(((java.util.Date) f).getTime()), 0, Types.TIMESTAMP);
            } else if (f instanceof Boolean) {
                this.setParameter(parameterIndex, f, 0, Types.BIT);
            } else if (f instanceof BigDecimal) {
                this.setBigDecimal(parameterIndex, (BigDecimal) f);
            } else if (f == null) {
                // Null is stored with type 0, the value of Types.NULL.
                this.setParameter(parameterIndex, null, 0, 0);
            } else if (f instanceof byte[]) {
                this.setParameter(parameterIndex, f, ((byte[]) f).length, Types.BINARY);
            } else if (f instanceof java.io.InputStream) {
                // The size is whatever available() reports at call time.
                this.setParameter(parameterIndex, f, ((java.io.InputStream) f).available(), Types.LONGVARBINARY);
            } else {
                // Any other class is rejected with SQLState IM001.
                throw new SQLException("[SybDriver] Driver does not support this function. setObject(" + parameterIndex + ',' + f.getClass() + ')', "IM001");
            }
        } catch (Throwable e) {
            // Both the rejection above and any other failure pass through
            // SybDriver.toSqlException.
            throw SybDriver.toSqlException(e);
        }
    }

    public void setString(int parameterIndex, String str) throws SQLException {

        // The size is the char count, or 0 for null.
        this.setParameter(parameterIndex, str, str == null ? 0 : str.length(), Types.VARCHAR);
    }

    public void setDate(int parameterIndex, java.sql.Date d) throws SQLException {
        this.setParameter(parameterIndex, d, 0, Types.DATE);
    }

    public void setTime(int parameterIndex, Time d) throws SQLException {
        this.setParameter(parameterIndex, d, 0, Types.TIME);
    }

    public void setTimestamp(int parameterIndex, Timestamp ts) throws SQLException {
        this.setParameter(parameterIndex, ts, 0, Types.TIMESTAMP);
    }

    public void setDate(int parameterIndex, Date d, Calendar tc) throws SQLException {
        // The value is cloned so that the caller's object is not shifted, then moved back by the
        // offset TdsConnection.timezoneOffset returns for the calendar; an offset of 3,600,000 ms
        // stores a time one hour earlier.
        if (d != null) {
            d = (Date) d.clone();
            d.setTime(d.getTime() - TdsConnection.timezoneOffset(d, tc));
        }
        this.setParameter(parameterIndex, d, 0, Types.DATE);
    }

    /**
     * Shifts a copy by the calendar offset, as in the Date variant above.
     */
    public void setTime(int parameterIndex, Time t, Calendar tc) throws SQLException {
        if (t != null) {
            t = (Time) t.clone();
            t.setTime(t.getTime() - TdsConnection.timezoneOffset(t, tc));
        }
        this.setParameter(parameterIndex, t, 0, Types.TIME);
    }

    /**
     * Shifts a copy by the calendar offset, as in the Date variant above.
     */
    public void setTimestamp(int parameterIndex, Timestamp ts, Calendar tc) throws SQLException {
        if (ts != null) {
            ts = (Timestamp) ts.clone();
            ts.setTime(ts.getTime() - TdsConnection.timezoneOffset(ts, tc));
        }
        this.setParameter(parameterIndex, ts, 0, Types.TIMESTAMP);
    }

    public void setObject(int parameterIndex, Object value, int targetSqlType, int count) throws SQLException {
        try {
            // A null value is stored with the requested type, and no checks are made.
            if (value == null) {
                if (connection.logger.isLogEnabled()) {
                    connection.logger.log("setObject:" + parameterIndex + ",null," + targetSqlType);
                }
                this.setParameter(parameterIndex, null, 0, targetSqlType);
                return;
            }
            if (connection.logger.isLogEnabled()) {
                connection.logger.log("setObject:" + parameterIndex + ',' + value.getClass().getName() + ',' + targetSqlType);
            }
            // Cleared for any value/target combination that is not handled; an exception is then
            // thrown after the switch.
            boolean ok = true;
            switch (targetSqlType) {
            // Target -150 falls back to the two-argument setObject, which infers the type from the
            // value's class.
            case -150:
                this.setObject(parameterIndex, value);
                break;
            case -9:
            case -8:
            case Types.LONGVARCHAR:
            case -10:
            case -11:
            case Types.CHAR:
            case Types.VARCHAR:
                // For these character targets, a stream is stored as LONGVARCHAR sized by
                // available(); any other value is stored as its toString() text, tagged VARCHAR
                // with its char length.
                if (value instanceof java.io.InputStream) {
                    this.setParameter(parameterIndex, value, ((java.io.InputStream) value).available(), Types.LONGVARCHAR);
                } else {
                    final String str = value.toString();
                    this.setParameter(parameterIndex, str, str.length(), Types.VARCHAR);
                }
                break;
            case Types.TINYINT:
            case Types.BIGINT:
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
                // Numbers are stored as given, without conversion to the target type, and count is
                // used as the size; for example, an Integer with target BIGINT stays an Integer
                // tagged BIGINT.
                if (value instanceof Number) {
                    this.setParameter(parameterIndex, value, count, targetSqlType);
                } else if (value instanceof String) {
                    // Strings are parsed into the wrapper type of the target; FLOAT and DOUBLE
                    // both become Double. A malformed string throws NumberFormatException, which
                    // the outer catch converts.
                    switch (targetSqlType) {
                    case Types.FLOAT:
                    case Types.DOUBLE:
                        this.setParameter(parameterIndex, new Double((String) value), count, targetSqlType);
                        break;
                    case Types.INTEGER:
                        this.setParameter(parameterIndex, new Integer((String) value), count, targetSqlType);
                        break;
                    case Types.REAL:
                        this.setParameter(parameterIndex, new Float((String) value), count, targetSqlType);
                        break;
                    case Types.BIGINT:
                        this.setParameter(parameterIndex, new Long((String) value), count, targetSqlType);
                        break;
                    case Types.TINYINT:
                        this.setParameter(parameterIndex, new Byte((String) value), count, targetSqlType);
                        break;
                    case Types.SMALLINT:
                        this.setParameter(parameterIndex, new Short((String) value), count, targetSqlType);
                        break;
                    }
                } else if (value instanceof Boolean) {
                    // Booleans become the numeric constants SybStatement.NUMERIC_TRUE or
                    // NUMERIC_FALSE.
                    this.setParameter(parameterIndex, ((Boolean) value).booleanValue() ? SybStatement.NUMERIC_TRUE : SybStatement.NUMERIC_FALSE, count, targetSqlType);
                } else {
                    ok = false;
                }
                break;
            case Types.BIT:
                // A string becomes true only if it equals "true", ignoring case; any other text
                // becomes false.
                if (value instanceof String) {
                    value = new Boolean((String) value);
                }
                if (value instanceof Number) {
                    // A number is truncated by intValue() before the test, so 0.5 becomes false
                    // and 1.7 becomes true.
                    value = new Boolean(((Number) value).intValue() != 0);
                }
                if (value instanceof Boolean) {
                    this.setParameter(parameterIndex, value, 0, Types.BIT);
                } else {
                    ok = false;
                }
                break;
            case Types.NUMERIC:
            case Types.DECIMAL:
                // Other numbers go through doubleValue(), so the exact binary value of the double
                // is kept until the scale is reduced below.
                if (!(value instanceof BigDecimal)) {
                    if (value instanceof Number) {
                        value = new BigDecimal(((Number) value).doubleValue());
                    } else if (value instanceof String) {
                        value = new BigDecimal((String) value);
                    } else if (value instanceof Boolean) {
                        value = new BigDecimal(((Boolean) value).booleanValue() ? 1.0 : 0.0);
                    } else {
                        ok = false;
                        break;
                    }
                }
                // count is clamped to 0..38 and treated as the target scale.
                if (count < 0) {
                    count = 0;
                } else if (count > 38) {
                    count = 38;
                }
                // A value whose scale already fits keeps it, and that scale becomes the size;
                // otherwise the value is rounded half-down to count digits. Example: 1.2345 with
                // count 2 becomes 1.23 with size 2, and 1.5 with count 4 stays 1.5 with size 1.
                if (((BigDecimal) value).scale() <= count) {
                    count = ((BigDecimal) value).scale();
                } else {
                    value = ((BigDecimal) value).setScale(count, BigDecimal.ROUND_HALF_DOWN);
                }
                this.setParameter(parameterIndex, value, count, targetSqlType);
                break;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                // Date, Time and Timestamp objects keep the requested target type; a plain
                // java.util.Date is converted to a Timestamp.
                if (value instanceof Date || value instanceof Time || value instanceof Timestamp) {
                    this.setParameter(parameterIndex, value, 0, targetSqlType);
                } else if (value instanceof java.util.Date) {
                    this.setParameter(parameterIndex, new Timestamp(((java.util.Date) value).getTime()), 0, targetSqlType);
                } else if (value instanceof String) {
                    // Strings are parsed with the standard valueOf formats and always tagged
                    // TIMESTAMP, whatever the target; text that does not fit the format throws
                    // IllegalArgumentException.
                    switch (targetSqlType) {
                    case Types.TIMESTAMP:
                        this.setParameter(parameterIndex, Timestamp.valueOf((String) value), 0, Types.TIMESTAMP);
                        break;
                    case Types.TIME:
                        this.setParameter(parameterIndex, Time.valueOf((String) value), 0, Types.TIMESTAMP);
                        break;
                    case Types.DATE:
                        this.setParameter(parameterIndex, Date.valueOf((String) value), 0, Types.TIMESTAMP);
                        break;
                    }
                } else {
                    ok = false;
                }
                break;
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.BINARY:
                // Any binary target stores a stream as LONGVARBINARY and a byte array as BINARY.
                if (value instanceof java.io.InputStream) {
                    this.setParameter(parameterIndex, value, ((java.io.InputStream) value).available(), Types.LONGVARBINARY);
                } else if (value instanceof byte[]) {
                    this.setParameter(parameterIndex, value, ((byte[]) value).length, Types.BINARY);
                } else {
                    // Any other object is stored as the connection's encoding of its toString()
                    // text.
                    final byte[] bar = connection.encodeString(value.toString());
                    this.setParameter(parameterIndex, bar, bar.length, Types.BINARY);
                }
                break;
            // Target types not listed above are rejected.
            default:
                ok = false;
                break;
            }
            // The message names the value's class and the target type; no SQLState is set.
            if (!ok) {
                throw new SQLException("[SybDriver] Parameter " + parameterIndex + ": the passed object of type '" + value.getClass().getName()
                        + "' does not match with the target type " + targetSqlType);
            }
        } catch (Throwable e) {
            // Parse errors from the conversions above and the mismatch exception both pass through
            // toSqlException.
            throw SybDriver.toSqlException(e);
        }
    }

    public void setObject(int parameterIndex, Object value, int targetSqlType) throws SQLException {
        // A count of 0 rounds decimals to scale 0; for example, BigDecimal "2.5" with target
        // DECIMAL becomes 2 under half-down rounding.
        this.setObject(parameterIndex, value, targetSqlType, 0);
    }

    public void clearParameters() throws SQLException {
        // Only the odd parameter slots are reset, to null with the unbound code; SQL sections and
        // sizes are left as they are.
        for (int i = 1; i < this.values.length; i += 2) {
            this.values[i] = null;
            this.types[i] = -12345;
            this.paramFlags[i] = false;
        }
    }

    public boolean execute() throws SQLException {
        // Results of a previous run are cleared first, so getResultSet below sees only this run.
        this.clearResults();
        this.sendStatement();
        SybResultSet rs = (SybResultSet) this.getResultSet();
        if (rs == null) {
            return false;
        }
        // The result set gets the unexpanded SQL text.
        rs.sqlText = this.sqlText;
        return true;
    }

    public ResultSet executeQuery() throws SQLException {
        ResultSet rs = null;
        this.clearResults();
        // FOR UPDATE forces the cursor path: a cursor name is made from the current time and a
        // hash code in hex if none is set, and concurrency becomes updatable.
        if (this.forUpdate) {
            if (this.cursorName == null) {
                this.cursorName = "C" + Long.toHexString(System.currentTimeMillis()) + Integer.toHexString(new Object().hashCode());
            }
            this.concurrency = ResultSet.CONCUR_UPDATABLE;
            this.cursorMode = 1;
        }
        // without a cursor the statement is sent directly
        if (this.cursorName == null && !connection.forceCursor && this.cursorMode == 0 && this.resultSetType == ResultSet.TYPE_FORWARD_ONLY && this.concurrency == ResultSet.CONCUR_READ_ONLY) {
            // The statement is sent directly only when no cursor name is set, the connection does
            // not force cursors, cursorMode is 0 and the result set is forward-only and read-only.
            this.sendStatement();
            // Update counts are skipped until a result set appears; the loop stops when
            // getMoreResults() is false and getUpdateCount() is -1.
            do {
                rs = (SybResultSet) this.getResultSet();
            } while (rs == null && (this.getMoreResults() || this.getUpdateCount() != -1));
            // Reaching the end without a result set raises S1000.
            if (rs == null) {
                throw new SQLException("[SybDriver] No result sets were produced by '" + this.sql + '\'', "S1000");
            }
        } else {
            // On the cursor path, a cursor name is generated the same way if none is set.
            if (this.cursorName == null) {
                this.cursorName = "C" + Long.toHexString(System.currentTimeMillis()) + Integer.toHexString(new Object().hashCode());
            }
            // The parameter slots are serialized by the connection's buildParamBytes and passed to
            // executeCursor.
            rs = (SybResultSet) executeCursor(connection.buildParamBytes(this.values, this.sizes, this.types, this.paramFlags));
        }
        // The cursor path may produce no result set, in which case null is returned to the caller.
        if (rs == null) {
            return null;
        }
        ((SybResultSet) rs).sqlText = this.sqlText;
        return rs;
    }

    public int executeUpdate() throws SQLException {
        this.clearResults();
        this.sendStatement();
        // A negative count means the current result is not an update count.
        int updates = this.getUpdateCount();
        if (updates < 0) {
            // If the result list still holds entries past resultIndex, a result set was produced,
            // and that is an error for executeUpdate.
            if (this.resultList != null && this.resultList.size() > this.resultIndex) {
                throw new SQLException("[SybDriver] A ResultSet was produced by '" + this.sql + '\'');
            }

            // When nothing at all was returned, 0 is reported.
            return 0;
        }
        return updates;
    }

    private void sendStatement() throws SQLException {
        // Holding the connection's lock keeps the send and its response read from mixing with
        // another statement on the same connection.
        synchronized (connection) {
            // The finally block below clears the executing flag even when sending or reading
            // fails.
            setExecuting(true);
            try {
                connection.logger.log(this.sql);
                // Sends every slot, including the SQL sections, with the byte total computed in
                // parseParameters.
                connection.sendRpcPacket(this.flags, this.values, this.nameBytes, this.sizes, this.types, this.paramFlags, this.values.length, this.totalLength);
                connection.readResponse(this, null, null);
                // Reset after reading so that result access starts at the first result.
                this.resultIndex = 0;
            } finally {
                setExecuting(false);
            }
        }
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        try {
            // if there is a ResultSet, use its metadata
            ResultSet rs = this.getResultSet();
            // An existing result set supplies the metadata directly.
            if (rs != null) {
                return rs.getMetaData();
            }
            // Procedure calls never get metadata.
            if (this.procName != null) {
                // return null for procedure calls
                return null;
            }
            // Results already read but with no current result set also give null.
            if (this.resultList != null && this.resultList.size() > 0) {
                return null;
            }
            // Trims this.sql itself, not a copy.
            this.sql = this.sql.trim();
            String upper = this.sql.toUpperCase();
            if (!upper.startsWith("SELECT")) {
                return null;
            }
            // Everything from the first "WHERE" in the uppercased text onward is dropped, so
            // markers in the WHERE clause are not sent.
            int whereClause = upper.indexOf("WHERE");
            if (whereClause >= 0) {
                upper = this.sql.substring(0, whereClause);
            } else {
                upper = this.sql;
            }
            // Example: "SELECT a FROM t WHERE a=?" becomes "SET FMTONLY ON SELECT a FROM t  SET
            // FMTONLY OFF"; FMTONLY asks the server for column formats only, without rows.
            String query = "SET FMTONLY ON " + upper + " SET FMTONLY OFF";
            synchronized (connection) {
                // Sent as plain SQL text, under the same connection lock as normal execution.
                connection.sendSqlText((byte) 1, query);
                connection.logger.log(query);
                connection.readResponse(this, null, null);
            }
            rs = this.getResultSet();
            // The result set is taken before clearResults so that its metadata can still be
            // returned; any exception in this method also yields null.
            this.clearResults();
            if (rs != null) {
                return rs.getMetaData();
            }
            return null;
        } catch (Exception e) {
            // the metadata could not be determined
            return null;
        }
    }

    // <----------------- JDBC 2 batch and JDBC 3/4 methods ----------------->

    private Vector batchRows;

    public void addBatch() throws SQLException {
        if (batchRows == null) {
            batchRows = new Vector();
        }
        // The copies are shallow: the snapshot shares value objects such as streams, and nameBytes
        // and paramFlags are not saved.
        batchRows.addElement(new Object[] {this.values.clone(), this.types.clone(), this.sizes.clone()});
    }

    public void clearBatch() throws SQLException {
        // The local rows are dropped as well as whatever the superclass keeps.
        batchRows = null;
        super.clearBatch();
    }

    /** Runs the statement once for each parameter set added; a failing one ends the batch. */
    public int[] executeBatch() throws SQLException {
        // Pending rows are detached before running, so a failure leaves no batch behind; with no
        // rows, an empty array is returned.
        Vector rows = batchRows == null ? new Vector() : batchRows;
        batchRows = null;
        int[] counts = new int[rows.size()];
        for (int i = 0; i < counts.length; i++) {
            Object[] row = (Object[]) rows.elementAt(i);
            // Each snapshot replaces the statement's own arrays, so after the batch the statement
            // holds the last row's parameters.
            this.values = (Object[]) row[0];
            this.types = (int[]) row[1];
            this.sizes = (int[]) row[2];
            try {
                counts[i] = this.executeUpdate();
            } catch (SQLException e) {
                // batchFailed gets the counts gathered so far and the index of the failing row.
                throw SybStatement.batchFailed(counts, i, e);
            }
        }
        // Each entry is the executeUpdate result of its row, 0 when the server returned no count.
        return counts;
    }

    public void setURL(int parameterIndex, java.net.URL x) throws SQLException {
        // URLs are bound as their string form, or as null.
        this.setString(parameterIndex, x == null ? null : x.toString());
    }

    public java.sql.ParameterMetaData getParameterMetaData() throws SQLException {
        // Parameter metadata, row IDs and SQLXML are not supported.
        throw TdsConnection.notSupported();
    }

    public void setRowId(int parameterIndex, java.sql.RowId x) throws SQLException {
        throw TdsConnection.notSupported();
    }

    public void setSQLXML(int parameterIndex, java.sql.SQLXML xmlObject) throws SQLException {
        throw TdsConnection.notSupported();
    }

    public void setNString(int parameterIndex, String value) throws SQLException {
        // The N variants delegate to the plain ones, so national text takes the same path as
        // ordinary strings.
        this.setString(parameterIndex, value);
    }

    public void setNCharacterStream(int parameterIndex, java.io.Reader value, long length) throws SQLException {
        // Long lengths are narrowed to int by a cast; the variants without a length pass
        // Integer.MAX_VALUE as the size.
        this.setCharacterStream(parameterIndex, value, (int) length);
    }

    public void setNCharacterStream(int parameterIndex, java.io.Reader value) throws SQLException {
        this.setCharacterStream(parameterIndex, value, Integer.MAX_VALUE);
    }

    public void setNClob(int parameterIndex, java.sql.NClob value) throws SQLException {
        this.setClob(parameterIndex, value);
    }

    public void setNClob(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
        this.setCharacterStream(parameterIndex, reader, (int) length);
    }

    public void setNClob(int parameterIndex, java.io.Reader reader) throws SQLException {
        this.setCharacterStream(parameterIndex, reader, Integer.MAX_VALUE);
    }

    public void setClob(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
        this.setCharacterStream(parameterIndex, reader, (int) length);
    }

    public void setClob(int parameterIndex, java.io.Reader reader) throws SQLException {
        this.setCharacterStream(parameterIndex, reader, Integer.MAX_VALUE);
    }

    public void setBlob(int parameterIndex, java.io.InputStream inputStream, long length) throws SQLException {
        this.setBinaryStream(parameterIndex, inputStream, (int) length);
    }

    public void setBlob(int parameterIndex, java.io.InputStream inputStream) throws SQLException {
        this.setBinaryStream(parameterIndex, inputStream, Integer.MAX_VALUE);
    }

    public void setAsciiStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException {
        this.setAsciiStream(parameterIndex, x, (int) length);
    }

    public void setAsciiStream(int parameterIndex, java.io.InputStream x) throws SQLException {
        this.setAsciiStream(parameterIndex, x, Integer.MAX_VALUE);
    }

    public void setBinaryStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException {
        this.setBinaryStream(parameterIndex, x, (int) length);
    }

    public void setBinaryStream(int parameterIndex, java.io.InputStream x) throws SQLException {
        this.setBinaryStream(parameterIndex, x, Integer.MAX_VALUE);
    }

    public void setCharacterStream(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
        this.setCharacterStream(parameterIndex, reader, (int) length);
    }

    public void setCharacterStream(int parameterIndex, java.io.Reader reader) throws SQLException {
        this.setCharacterStream(parameterIndex, reader, Integer.MAX_VALUE);
    }

}
