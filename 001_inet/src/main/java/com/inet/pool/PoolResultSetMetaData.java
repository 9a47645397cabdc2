package com.inet.pool;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Wraps the ResultSetMetaData of a pooled connection. Every method checks
 * that the pooled connection is still open before forwarding the call.
 */
public abstract class PoolResultSetMetaData implements ResultSetMetaData
{
    /**
     * The pooled handle whose open state guards every call; once it is closed, each method fails
     * before the wrapped metadata is reached.
     */
    PConnection connection;
    /**
     * The driver's own metadata object. Column arguments pass through unchanged, so they keep
     * JDBC's 1-based numbering.
     */
    ResultSetMetaData metaData;
    public PoolResultSetMetaData(PConnection con, ResultSetMetaData metaData)
    {
        this.connection=con;
        this.metaData = metaData;
    }

    /**
     * Every getter follows the same order: checkOpen first, then delegate, so no value is read
     * through a handle that is already closed.
     */
    public String getCatalogName(int p1) throws SQLException
    {
        connection.checkOpen();
        return metaData.getCatalogName(p1);
    }

    public String getColumnClassName(int p1) throws SQLException
    {
        connection.checkOpen();
        return metaData.getColumnClassName(p1);
    }

    public int getColumnCount() throws SQLException
    {
        connection.checkOpen();
        return metaData.getColumnCount();
    }

    public int getColumnDisplaySize(int p1) throws SQLException
    {
        connection.checkOpen();
        return metaData.getColumnDisplaySize(p1);
    }

    public String getColumnLabel(int p1) throws SQLException
    {
        connection.checkOpen();
        return metaData.getColumnLabel(p1);
    }

    public String getColumnName(int p1) throws SQLException
    {
        connection.checkOpen();
        return metaData.getColumnName(p1);
    }

    public int getColumnType(int p1) throws SQLException
    {
        connection.checkOpen();
        return metaData.getColumnType(p1);
    }

    public String getColumnTypeName(int p1) throws SQLException
    {
        connection.checkOpen();
        return metaData.getColumnTypeName(p1);
    }

    public int getPrecision(int p1) throws SQLException
    {
        connection.checkOpen();
        return metaData.getPrecision(p1);
    }

    public int getScale(int p1) throws SQLException
    {
        connection.checkOpen();
        return metaData.getScale(p1);
    }

    public String getSchemaName(int p1) throws SQLException
    {
        connection.checkOpen();
        return metaData.getSchemaName(p1);
    }

    public String getTableName(int p1) throws SQLException
    {
        connection.checkOpen();
        return metaData.getTableName(p1);
    }

    public boolean isAutoIncrement(int p1) throws SQLException
    {
        connection.checkOpen();
        return metaData.isAutoIncrement(p1);
    }

    public boolean isCaseSensitive(int p1) throws SQLException
    {
        connection.checkOpen();
        return metaData.isCaseSensitive(p1);
    }

    public boolean isCurrency(int p1) throws SQLException
    {
        connection.checkOpen();
        return metaData.isCurrency(p1);
    }

    public boolean isDefinitelyWritable(int p1) throws SQLException
    {
        connection.checkOpen();
        return metaData.isDefinitelyWritable(p1);
    }

    /**
     * Returns the driver's int code (columnNoNulls, columnNullable or columnNullableUnknown), not
     * a boolean.
     */
    public int isNullable(int p1) throws SQLException
    {
        connection.checkOpen();
        return metaData.isNullable(p1);
    }

    public boolean isReadOnly(int p1) throws SQLException
    {
        connection.checkOpen();
        return metaData.isReadOnly(p1);
    }

    public boolean isSearchable(int p1) throws SQLException
    {
        connection.checkOpen();
        return metaData.isSearchable(p1);
    }

    public boolean isSigned(int p1) throws SQLException
    {
        connection.checkOpen();
        return metaData.isSigned(p1);
    }

    public boolean isWritable(int p1) throws SQLException
    {
        connection.checkOpen();
        return metaData.isWritable(p1);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        if (iface.isInstance(this))
        {
            return iface.cast(this);
        }
        connection.checkOpen();
        return metaData.unwrap(iface);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        connection.checkOpen();
        return iface.isInstance(this) || metaData.isWrapperFor(iface);
    }

}
