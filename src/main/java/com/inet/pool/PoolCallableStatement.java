/*
 * Gives a pooled connection handle a CallableStatement in which every method after the constructor
 * takes the same two steps: it calls checkOpen on the owning PConnection, then forwards the call
 * unchanged to the driver statement in the inherited statement field, cast to CallableStatement.
 * Getters by index and by name, out parameter registrations and setters by name all use this one
 * path. Return values, NULL results and SQLExceptions come back from the driver as they are;
 * nothing here converts, caches or records a value. The only state involved is the connection and
 * statement fields inherited from the superclass, and because the class is abstract, it is created
 * only through a concrete subclass.
 */
package com.inet.pool;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Wraps a driver CallableStatement for a pooled connection handle. Values set by parameter index
 * are recorded by PoolPreparedStatement; values set by name and out parameter registrations are
 * not replayed after a failover.
 */
public abstract class PoolCallableStatement extends PoolPreparedStatement implements CallableStatement {

    /**
     * Hands the connection, the driver statement and the SQL text straight to the superclass. The
     * casts to CallableStatement in every method below succeed only while the inherited statement
     * field refers to a CallableStatement, such as the one accepted here.
     */
    PoolCallableStatement(PConnection connection, CallableStatement statement, String sql) {
        // The SQL text is passed on unchanged, and no method in this class reads it again.
        super(connection, statement, sql);
    }

    /**
     * The registration lives only in the driver statement; this wrapper keeps no copy of the index
     * or the type code.
     */
    @Override
    public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
        // checkOpen runs before the driver call. If it throws, the driver statement is never
        // reached and keeps whatever registrations it already had.
        connection.checkOpen();
        ((CallableStatement) statement).registerOutParameter(parameterIndex, sqlType);
    }

    /**
     * Same path as the two-argument form. The scale is passed on unchanged, for the driver to
     * apply to NUMERIC or DECIMAL out values.
     */
    @Override
    public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).registerOutParameter(parameterIndex, sqlType, scale);
    }

    /**
     * Reports on the last value the driver statement read. Every getter here, by index or by name,
     * reads from that same driver statement, so calling wasNull right after any of them gives the
     * answer for that value.
     */
    @Override
    public boolean wasNull() throws SQLException {
        connection.checkOpen();
        // The answer comes from the driver without any state of the wrapper in between, so a
        // getter on another object run in between can't change it, but a further getter on this
        // wrapper will.
        return ((CallableStatement) statement).wasNull();
    }

    /**
     * Getters by index read out parameter values from the driver statement. Index 1 names the
     * first placeholder in the SQL; reading before execution or from an unregistered index returns
     * or throws whatever the driver does.
     */
    @Override
    public String getString(int parameterIndex) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getString(parameterIndex);
    }

    /**
     * Primitive getters return the driver's default for a NULL SQL value, false here. Call wasNull
     * afterwards to tell a NULL apart from a real false.
     */
    @Override
    public boolean getBoolean(int parameterIndex) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getBoolean(parameterIndex);
    }

    @Override
    public byte getByte(int parameterIndex) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getByte(parameterIndex);
    }

    @Override
    public short getShort(int parameterIndex) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getShort(parameterIndex);
    }

    /**
     * Example: an out value of NULL read through getInt gives 0, and a wasNull call straight after
     * returns true. Both answers come from the driver statement.
     */
    @Override
    public int getInt(int parameterIndex) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getInt(parameterIndex);
    }

    @Override
    public long getLong(int parameterIndex) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getLong(parameterIndex);
    }

    @Override
    public float getFloat(int parameterIndex) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getFloat(parameterIndex);
    }

    @Override
    public double getDouble(int parameterIndex) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getDouble(parameterIndex);
    }

    /**
     * This is the deprecated JDBC overload with a scale. It is forwarded as it is, not mapped onto
     * the one-argument getBigDecimal further down.
     */
    @Override
    public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getBigDecimal(parameterIndex, scale);
    }

    @Override
    public byte[] getBytes(int parameterIndex) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getBytes(parameterIndex);
    }

    /**
     * Date, time and timestamp getters without a Calendar leave the time zone to the driver's
     * default. The Calendar overloads further down pass the caller's calendar on unchanged.
     */
    @Override
    public Date getDate(int parameterIndex) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getDate(parameterIndex);
    }

    @Override
    public Time getTime(int parameterIndex) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getTime(parameterIndex);
    }

    @Override
    public Timestamp getTimestamp(int parameterIndex) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getTimestamp(parameterIndex);
    }

    /**
     * The driver picks the Java type of the returned object, and this wrapper does not convert it.
     */
    @Override
    public Object getObject(int parameterIndex) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getObject(parameterIndex);
    }

    @Override
    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getBigDecimal(parameterIndex);
    }

    /**
     * The type map is passed through as given; this wrapper neither merges it with another map nor
     * checks it for null.
     */
    @Override
    public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getObject(parameterIndex, map);
    }

    @Override
    public Ref getRef(int parameterIndex) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getRef(parameterIndex);
    }

    /**
     * Blob, Clob, Array and Ref results are handed back as the driver's own objects, not wrapped
     * by the pool, so later calls on them do not pass through checkOpen.
     */
    @Override
    public Blob getBlob(int parameterIndex) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getBlob(parameterIndex);
    }

    @Override
    public Clob getClob(int parameterIndex) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getClob(parameterIndex);
    }

    @Override
    public Array getArray(int parameterIndex) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getArray(parameterIndex);
    }

    /**
     * The Calendar is passed on as it is; the driver, not this wrapper, uses it to build the date
     * value.
     */
    @Override
    public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getDate(parameterIndex, cal);
    }

    @Override
    public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getTime(parameterIndex, cal);
    }

    @Override
    public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getTimestamp(parameterIndex, cal);
    }

    /**
     * This form is for user-defined and REF out types, named by typeName. Like the other
     * registrations, it reaches only the driver statement.
     */
    @Override
    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).registerOutParameter(parameterIndex, sqlType, typeName);
    }

    /**
     * Named registrations take the same path as indexed ones. Whether names and indexes may be
     * mixed on one statement is left to the driver to accept or reject.
     */
    @Override
    public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).registerOutParameter(parameterName, sqlType);
    }

    @Override
    public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).registerOutParameter(parameterName, sqlType, scale);
    }

    @Override
    public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).registerOutParameter(parameterName, sqlType, typeName);
    }

    /**
     * The URL object is built by the driver; a value it cannot turn into a URL fails there, after
     * checkOpen has passed.
     */
    @Override
    public URL getURL(int parameterIndex) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getURL(parameterIndex);
    }

    /**
     * Setters by name write straight into the driver statement and return nothing; this wrapper
     * keeps no record of the name or the value.
     */
    @Override
    public void setURL(String parameterName, URL val) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setURL(parameterName, val);
    }

    /**
     * sqlType is a java.sql.Types code. It is forwarded unchanged so the driver can bind a typed
     * NULL for the named parameter.
     */
    @Override
    public void setNull(String parameterName, int sqlType) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setNull(parameterName, sqlType);
    }

    @Override
    public void setBoolean(String parameterName, boolean x) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setBoolean(parameterName, x);
    }

    @Override
    public void setByte(String parameterName, byte x) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setByte(parameterName, x);
    }

    @Override
    public void setShort(String parameterName, short x) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setShort(parameterName, x);
    }

    @Override
    public void setInt(String parameterName, int x) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setInt(parameterName, x);
    }

    @Override
    public void setLong(String parameterName, long x) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setLong(parameterName, x);
    }

    @Override
    public void setFloat(String parameterName, float x) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setFloat(parameterName, x);
    }

    @Override
    public void setDouble(String parameterName, double x) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setDouble(parameterName, x);
    }

    @Override
    public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setBigDecimal(parameterName, x);
    }

    /**
     * A null string is passed on as it is; the driver decides how it binds.
     */
    @Override
    public void setString(String parameterName, String x) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setString(parameterName, x);
    }

    /**
     * The array reference goes to the driver with no copy made here. Whether a change to the array
     * before execution affects the bound value depends on the driver.
     */
    @Override
    public void setBytes(String parameterName, byte[] x) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setBytes(parameterName, x);
    }

    @Override
    public void setDate(String parameterName, Date x) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setDate(parameterName, x);
    }

    @Override
    public void setTime(String parameterName, Time x) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setTime(parameterName, x);
    }

    @Override
    public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setTimestamp(parameterName, x);
    }

    /**
     * Stream setters hand the caller's stream to the driver, which may read it when binding or
     * only when executing, so the stream should stay open until the statement has run.
     */
    @Override
    public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setAsciiStream(parameterName, x, length);
    }

    @Override
    public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setBinaryStream(parameterName, x, length);
    }

    /**
     * targetSqlType and scale are forwarded unchanged. By JDBC convention, scale matters for
     * DECIMAL and NUMERIC targets and is ignored for other types.
     */
    @Override
    public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setObject(parameterName, x, targetSqlType, scale);
    }

    @Override
    public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setObject(parameterName, x, targetSqlType);
    }

    /**
     * With no target type, the driver maps the Java class of x to an SQL type.
     */
    @Override
    public void setObject(String parameterName, Object x) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setObject(parameterName, x);
    }

    @Override
    public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setCharacterStream(parameterName, reader, length);
    }

    /**
     * The caller's Calendar goes to the driver, which uses it to turn the date into the value it
     * sends.
     */
    @Override
    public void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setDate(parameterName, x, cal);
    }

    @Override
    public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setTime(parameterName, x, cal);
    }

    @Override
    public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setTimestamp(parameterName, x, cal);
    }

    /**
     * typeName names the user-defined or REF type of the NULL. It is forwarded with sqlType so the
     * driver can bind a NULL of that exact type.
     */
    @Override
    public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setNull(parameterName, sqlType, typeName);
    }

    /**
     * Named getters use the parameter names of the called procedure, resolved by the driver. An
     * unknown name fails in the driver only after checkOpen has passed.
     */
    @Override
    public String getString(String parameterName) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getString(parameterName);
    }

    @Override
    public boolean getBoolean(String parameterName) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getBoolean(parameterName);
    }

    @Override
    public byte getByte(String parameterName) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getByte(parameterName);
    }

    /**
     * The narrowing from the SQL value to short is done by the driver; a value out of range is
     * reported by the driver, not by this wrapper.
     */
    @Override
    public short getShort(String parameterName) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getShort(parameterName);
    }

    @Override
    public int getInt(String parameterName) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getInt(parameterName);
    }

    @Override
    public long getLong(String parameterName) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getLong(parameterName);
    }

    @Override
    public float getFloat(String parameterName) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getFloat(parameterName);
    }

    @Override
    public double getDouble(String parameterName) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getDouble(parameterName);
    }

    @Override
    public byte[] getBytes(String parameterName) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getBytes(parameterName);
    }

    @Override
    public Date getDate(String parameterName) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getDate(parameterName);
    }

    @Override
    public Time getTime(String parameterName) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getTime(parameterName);
    }

    /**
     * Mirrors the index getter above; only the way the parameter is found differs.
     */
    @Override
    public Timestamp getTimestamp(String parameterName) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getTimestamp(parameterName);
    }

    @Override
    public Object getObject(String parameterName) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getObject(parameterName);
    }

    @Override
    public BigDecimal getBigDecimal(String parameterName) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getBigDecimal(parameterName);
    }

    @Override
    public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getObject(parameterName, map);
    }

    @Override
    public Ref getRef(String parameterName) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getRef(parameterName);
    }

    @Override
    public Blob getBlob(String parameterName) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getBlob(parameterName);
    }

    @Override
    public Clob getClob(String parameterName) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getClob(parameterName);
    }

    @Override
    public Array getArray(String parameterName) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getArray(parameterName);
    }

    @Override
    public Date getDate(String parameterName, Calendar cal) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getDate(parameterName, cal);
    }

    @Override
    public Time getTime(String parameterName, Calendar cal) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getTime(parameterName, cal);
    }

    @Override
    public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getTimestamp(parameterName, cal);
    }

    @Override
    public URL getURL(String parameterName) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getURL(parameterName);
    }

    /**
     * RowId values come from the driver and are meaningful only for the data source that produced
     * them.
     */
    @Override
    public RowId getRowId(int parameterIndex) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getRowId(parameterIndex);
    }

    @Override
    public RowId getRowId(String parameterName) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getRowId(parameterName);
    }

    @Override
    public void setRowId(String parameterName, RowId x) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setRowId(parameterName, x);
    }

    /**
     * National-character setters are forwarded like the others; the choice of character set is
     * left to the driver.
     */
    @Override
    public void setNString(String parameterName, String value) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setNString(parameterName, value);
    }

    /**
     * The long-length overloads forward the length unchanged, so sizes above Integer.MAX_VALUE
     * reach the driver intact. The int-length forms above cannot express such sizes.
     */
    @Override
    public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setNCharacterStream(parameterName, value, length);
    }

    @Override
    public void setNClob(String parameterName, NClob value) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setNClob(parameterName, value);
    }

    @Override
    public void setClob(String parameterName, Reader reader, long length) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setClob(parameterName, reader, length);
    }

    @Override
    public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setBlob(parameterName, inputStream, length);
    }

    @Override
    public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setNClob(parameterName, reader, length);
    }

    /**
     * Like the other LOB getters, this returns the driver's NClob without a pool wrapper around
     * it.
     */
    @Override
    public NClob getNClob(int parameterIndex) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getNClob(parameterIndex);
    }

    @Override
    public NClob getNClob(String parameterName) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getNClob(parameterName);
    }

    /**
     * The SQLXML object is passed on unwrapped, so the driver binds the object the caller built.
     */
    @Override
    public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setSQLXML(parameterName, xmlObject);
    }

    @Override
    public SQLXML getSQLXML(int parameterIndex) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getSQLXML(parameterIndex);
    }

    @Override
    public SQLXML getSQLXML(String parameterName) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getSQLXML(parameterName);
    }

    @Override
    public String getNString(int parameterIndex) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getNString(parameterIndex);
    }

    @Override
    public String getNString(String parameterName) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getNString(parameterName);
    }

    /**
     * Returned readers come straight from the driver; reading from them later does not go through
     * checkOpen.
     */
    @Override
    public Reader getNCharacterStream(int parameterIndex) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getNCharacterStream(parameterIndex);
    }

    @Override
    public Reader getNCharacterStream(String parameterName) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getNCharacterStream(parameterName);
    }

    @Override
    public Reader getCharacterStream(int parameterIndex) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getCharacterStream(parameterIndex);
    }

    @Override
    public Reader getCharacterStream(String parameterName) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getCharacterStream(parameterName);
    }

    /**
     * The Blob object itself is bound, not a stream taken from it. The length-based stream forms
     * below are separate overloads.
     */
    @Override
    public void setBlob(String parameterName, Blob x) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setBlob(parameterName, x);
    }

    @Override
    public void setClob(String parameterName, Clob x) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setClob(parameterName, x);
    }

    @Override
    public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setAsciiStream(parameterName, x, length);
    }

    @Override
    public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setBinaryStream(parameterName, x, length);
    }

    @Override
    public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setCharacterStream(parameterName, reader, length);
    }

    /**
     * Forms without a length let the driver read to the end of the stream; whether it supports
     * that is the driver's choice.
     */
    @Override
    public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setAsciiStream(parameterName, x);
    }

    @Override
    public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setBinaryStream(parameterName, x);
    }

    @Override
    public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setCharacterStream(parameterName, reader);
    }

    @Override
    public void setNCharacterStream(String parameterName, Reader value) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setNCharacterStream(parameterName, value);
    }

    @Override
    public void setClob(String parameterName, Reader reader) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setClob(parameterName, reader);
    }

    @Override
    public void setBlob(String parameterName, InputStream inputStream) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setBlob(parameterName, inputStream);
    }

    @Override
    public void setNClob(String parameterName, Reader reader) throws SQLException {
        connection.checkOpen();
        ((CallableStatement) statement).setNClob(parameterName, reader);
    }

    /**
     * The driver converts the value to the requested class. An unsupported class leads to the
     * driver's exception, passed on unchanged, and type is not checked for null here.
     */
    @Override
    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getObject(parameterIndex, type);
    }

    /**
     * Named form of the Class-typed getter. Because the class is abstract, any CallableStatement
     * methods declared neither here nor in the superclass must come from the concrete subclass.
     */
    @Override
    public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
        connection.checkOpen();
        return ((CallableStatement) statement).getObject(parameterName, type);
    }

}
