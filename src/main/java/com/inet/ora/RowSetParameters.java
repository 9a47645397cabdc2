/*
 * Fills in the JDBC 4 parameter setters of RowSet as default methods, so an implementing row set
 * only needs the older numbered setters it already has. A stream without a length is drained into
 * a Clob or Blob built by OraDriver.factory with length -1, and its content is then bound through
 * setString or setBytes, while the LOB setters hand the built Clob or Blob to setClob or setBlob.
 * The national-character variants forward to their plain counterparts, and a null RowId or SQLXML
 * becomes setNull with the matching Types code. Every by-name overload throws
 * SQLFeatureNotSupportedException, which extends SQLException, so callers catching SQLException
 * still see it.
 */
package com.inet.ora;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

import javax.sql.RowSet;

/**
 * The JDBC 4 parameter setters that CachedRowSet and JDBCRowSet share: a stream without a length
 * is read to its end and bound as its content, and parameters by name are not supported.
 */
interface RowSetParameters extends RowSet {

    default void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        // Read to the end as ISO8859_1 text, one char per byte, and bound as a string.
        Clob c = OraDriver.factory.createClob(new InputStreamReader(x, StandardCharsets.ISO_8859_1), -1);
        // JDBC LOB positions start at 1, so this takes the whole content; getSubString needs an
        // int length, so the long from length() is cast.
        setString(parameterIndex, c.getSubString(1, (int)c.length()));
    }

    /**
     * Unlike setBlob(int, InputStream) below, which binds the Blob itself, this binds a plain byte
     * array taken from the drained stream.
     */
    default void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        // Read to the end and bound as bytes.
        Blob b = OraDriver.factory.createBlob(x, -1);
        // getBytes also counts from 1 and takes an int length, so the long from length() is cast.
        setBytes(parameterIndex, b.getBytes(1, (int)b.length()));
    }

    /**
     * The text is taken out of the Clob right away, so the bound string is fixed when this call
     * returns.
     */
    default void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        // Read to the end and bound as a string.
        Clob c = OraDriver.factory.createClob(reader, -1);
        setString(parameterIndex, c.getSubString(1, (int)c.length()));
    }

    /**
     * The factory takes an int length, so the long is cast; the resulting Blob goes to the
     * RowSet's setBlob(int, Blob).
     */
    default void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
        setBlob(parameterIndex, OraDriver.factory.createBlob(inputStream, (int)length));
    }

    /**
     * With -1 the factory reads the stream to its end, as in setBinaryStream above, but here the
     * Blob itself is bound rather than its bytes.
     */
    default void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
        setBlob(parameterIndex, OraDriver.factory.createBlob(inputStream, -1));
    }

    /**
     * Same as setBlob with a length: the long is cast to int, a Clob is built from the reader and
     * bound through setClob(int, Clob).
     */
    default void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
        setClob(parameterIndex, OraDriver.factory.createClob(reader, (int)length));
    }

    /**
     * The whole reader becomes a Clob and is bound as a Clob, not as a string as
     * setCharacterStream does.
     */
    default void setClob(int parameterIndex, Reader reader) throws SQLException {
        setClob(parameterIndex, OraDriver.factory.createClob(reader, -1));
    }

    /**
     * An NClob is a Clob, so it binds through setClob with no separate national-character
     * handling.
     */
    default void setNClob(int parameterIndex, NClob value) throws SQLException {
        setClob(parameterIndex, value);
    }

    /**
     * Goes to the Reader-and-long setClob above, which builds the Clob through the factory.
     */
    default void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
        setClob(parameterIndex, reader, length);
    }

    /**
     * Goes to setClob(int, Reader), which reads the reader to its end.
     */
    default void setNClob(int parameterIndex, Reader reader) throws SQLException {
        setClob(parameterIndex, reader);
    }

    /**
     * National strings bind exactly as plain strings.
     */
    default void setNString(int parameterIndex, String value) throws SQLException {
        setString(parameterIndex, value);
    }

    /**
     * RowSet's setCharacterStream takes an int length, so the long is cast before forwarding.
     */
    default void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
        setCharacterStream(parameterIndex, value, (int)length);
    }

    /**
     * Forwards to setCharacterStream(int, Reader), which binds the drained text as a string.
     */
    default void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
        setCharacterStream(parameterIndex, value);
    }

    default void setRowId(int parameterIndex, RowId x) throws SQLException {
        // As the statements: an OraRowId binds its object value, any other RowId its bytes.
        if (x == null) {
            // A null RowId is not passed on; it becomes SQL NULL with type ROWID.
            setNull(parameterIndex, Types.ROWID);
        } else if (x instanceof OraRowId) {
            // The value field of the OraRowId goes to setObject unchanged, leaving its conversion
            // to the row set.
            setObject(parameterIndex, ((OraRowId)x).value);
        } else {
            // getBytes is the only content the RowId interface exposes, so the raw bytes are
            // bound.
            setBytes(parameterIndex, x.getBytes());
        }
    }

    default void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
        // A null value becomes SQL NULL with type SQLXML; otherwise the whole document is bound as
        // a string.
        if (xmlObject == null) {
            setNull(parameterIndex, Types.SQLXML);
        } else {
            setString(parameterIndex, xmlObject.getString());
        }
    }

    /**
     * The command runs as a PreparedStatement, which has only numbered parameters.
     */
    default void setAsciiStream(String parameterName, InputStream x) throws SQLException {
        // Thrown at once, before any argument is looked at, so a null name or stream gives the
        // same exception.
        throw new SQLFeatureNotSupportedException("Named parameters are not supported.");
    }

    default void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
        throw new SQLFeatureNotSupportedException("Named parameters are not supported.");
    }

    /**
     * The scalar setters by name fail the same way; no value is stored, so the row set's
     * parameters stay as they were.
     */
    default void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Named parameters are not supported.");
    }

    default void setBinaryStream(String parameterName, InputStream x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Named parameters are not supported.");
    }

    default void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
        throw new SQLFeatureNotSupportedException("Named parameters are not supported.");
    }

    /**
     * The LOB setters by name fail too, and the given Blob, Clob or stream is neither read nor
     * closed here.
     */
    default void setBlob(String parameterName, Blob x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Named parameters are not supported.");
    }

    default void setBlob(String parameterName, InputStream inputStream) throws SQLException {
        throw new SQLFeatureNotSupportedException("Named parameters are not supported.");
    }

    default void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("Named parameters are not supported.");
    }

    default void setBoolean(String parameterName, boolean x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Named parameters are not supported.");
    }

    default void setByte(String parameterName, byte x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Named parameters are not supported.");
    }

    default void setBytes(String parameterName, byte[] x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Named parameters are not supported.");
    }

    default void setCharacterStream(String parameterName, Reader reader) throws SQLException {
        throw new SQLFeatureNotSupportedException("Named parameters are not supported.");
    }

    default void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException {
        throw new SQLFeatureNotSupportedException("Named parameters are not supported.");
    }

    default void setClob(String parameterName, Clob x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Named parameters are not supported.");
    }

    default void setClob(String parameterName, Reader reader) throws SQLException {
        throw new SQLFeatureNotSupportedException("Named parameters are not supported.");
    }

    default void setClob(String parameterName, Reader reader, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("Named parameters are not supported.");
    }

    /**
     * A Calendar passed by name is never used, since the call throws before touching the date.
     */
    default void setDate(String parameterName, Date x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Named parameters are not supported.");
    }

    default void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
        throw new SQLFeatureNotSupportedException("Named parameters are not supported.");
    }

    default void setDouble(String parameterName, double x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Named parameters are not supported.");
    }

    default void setFloat(String parameterName, float x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Named parameters are not supported.");
    }

    default void setInt(String parameterName, int x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Named parameters are not supported.");
    }

    default void setLong(String parameterName, long x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Named parameters are not supported.");
    }

    default void setNCharacterStream(String parameterName, Reader value) throws SQLException {
        throw new SQLFeatureNotSupportedException("Named parameters are not supported.");
    }

    default void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("Named parameters are not supported.");
    }

    default void setNClob(String parameterName, NClob value) throws SQLException {
        throw new SQLFeatureNotSupportedException("Named parameters are not supported.");
    }

    default void setNClob(String parameterName, Reader reader) throws SQLException {
        throw new SQLFeatureNotSupportedException("Named parameters are not supported.");
    }

    default void setNClob(String parameterName, Reader reader, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("Named parameters are not supported.");
    }

    default void setNString(String parameterName, String value) throws SQLException {
        throw new SQLFeatureNotSupportedException("Named parameters are not supported.");
    }

    /**
     * setNull by name offers no route to a null either; only the numbered setNull binds one.
     */
    default void setNull(String parameterName, int sqlType) throws SQLException {
        throw new SQLFeatureNotSupportedException("Named parameters are not supported.");
    }

    default void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
        throw new SQLFeatureNotSupportedException("Named parameters are not supported.");
    }

    /**
     * setObject by name fails whatever the target type or scale.
     */
    default void setObject(String parameterName, Object x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Named parameters are not supported.");
    }

    default void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
        throw new SQLFeatureNotSupportedException("Named parameters are not supported.");
    }

    default void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
        throw new SQLFeatureNotSupportedException("Named parameters are not supported.");
    }

    default void setRowId(String parameterName, RowId x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Named parameters are not supported.");
    }

    /**
     * SQLXML and RowId by name fail without reading the value, unlike the numbered versions above.
     */
    default void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException {
        throw new SQLFeatureNotSupportedException("Named parameters are not supported.");
    }

    default void setShort(String parameterName, short x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Named parameters are not supported.");
    }

    default void setString(String parameterName, String x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Named parameters are not supported.");
    }

    default void setTime(String parameterName, Time x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Named parameters are not supported.");
    }

    default void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
        throw new SQLFeatureNotSupportedException("Named parameters are not supported.");
    }

    /**
     * Timestamp by name, with or without a Calendar, throws like the rest; no named overload in
     * this interface has another outcome.
     */
    default void setTimestamp(String parameterName, Timestamp x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Named parameters are not supported.");
    }

    default void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
        throw new SQLFeatureNotSupportedException("Named parameters are not supported.");
    }
}
