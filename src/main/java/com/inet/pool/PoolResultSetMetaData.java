/*
 * Stands between callers and the driver's ResultSetMetaData for a result set from a pooled handle,
 * so metadata stops answering once that handle fails checkOpen. Each method calls checkOpen on the
 * handle first, then forwards the same column index to the driver's object and returns its answer
 * unchanged. Any SQLException from either call passes through as is. unwrap is the one exception
 * to that order.
 */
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
     * The pooled handle whose checkOpen guards every call; besides metaData, it is the only state
     * these methods read.
     */
    PConnection connection;
    /**
     * The driver's metadata, which supplies every answer.
     */
    ResultSetMetaData metaData;
    public PoolResultSetMetaData(PConnection con, ResultSetMetaData metaData)
    {
        this.connection=con;
        this.metaData = metaData;
    }

    public String getCatalogName(int column) throws SQLException
    {
        connection.checkOpen();
        // Columns are numbered from 1, as in JDBC; the index goes to the driver without any check
        // here.
        return metaData.getCatalogName(column);
    }

    public String getColumnClassName(int column) throws SQLException
    {
        connection.checkOpen();
        return metaData.getColumnClassName(column);
    }

    public int getColumnCount() throws SQLException
    {
        connection.checkOpen();
        return metaData.getColumnCount();
    }

    public int getColumnDisplaySize(int column) throws SQLException
    {
        connection.checkOpen();
        return metaData.getColumnDisplaySize(column);
    }

    public String getColumnLabel(int column) throws SQLException
    {
        connection.checkOpen();
        return metaData.getColumnLabel(column);
    }

    public String getColumnName(int column) throws SQLException
    {
        connection.checkOpen();
        return metaData.getColumnName(column);
    }

    public int getColumnType(int column) throws SQLException
    {
        connection.checkOpen();
        // Returns a java.sql.Types code as the driver reports it.
        return metaData.getColumnType(column);
    }

    public String getColumnTypeName(int column) throws SQLException
    {
        connection.checkOpen();
        return metaData.getColumnTypeName(column);
    }

    public int getPrecision(int column) throws SQLException
    {
        connection.checkOpen();
        return metaData.getPrecision(column);
    }

    public int getScale(int column) throws SQLException
    {
        connection.checkOpen();
        return metaData.getScale(column);
    }

    public String getSchemaName(int column) throws SQLException
    {
        connection.checkOpen();
        return metaData.getSchemaName(column);
    }

    public String getTableName(int column) throws SQLException
    {
        connection.checkOpen();
        return metaData.getTableName(column);
    }

    public boolean isAutoIncrement(int column) throws SQLException
    {
        connection.checkOpen();
        return metaData.isAutoIncrement(column);
    }

    public boolean isCaseSensitive(int column) throws SQLException
    {
        connection.checkOpen();
        return metaData.isCaseSensitive(column);
    }

    public boolean isCurrency(int column) throws SQLException
    {
        connection.checkOpen();
        return metaData.isCurrency(column);
    }

    public boolean isDefinitelyWritable(int column) throws SQLException
    {
        connection.checkOpen();
        return metaData.isDefinitelyWritable(column);
    }

    public int isNullable(int column) throws SQLException
    {
        connection.checkOpen();
        // Returns columnNoNulls, columnNullable or columnNullableUnknown as the driver reports it.
        return metaData.isNullable(column);
    }

    public boolean isReadOnly(int column) throws SQLException
    {
        connection.checkOpen();
        return metaData.isReadOnly(column);
    }

    public boolean isSearchable(int column) throws SQLException
    {
        connection.checkOpen();
        return metaData.isSearchable(column);
    }

    public boolean isSigned(int column) throws SQLException
    {
        connection.checkOpen();
        return metaData.isSigned(column);
    }

    public boolean isWritable(int column) throws SQLException
    {
        connection.checkOpen();
        return metaData.isWritable(column);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        // A request for an interface this wrapper implements returns the wrapper itself without
        // the open check; any other interface goes to the driver after checkOpen.
        if (iface.isInstance(this))
        {
            return iface.cast(this);
        }
        connection.checkOpen();
        return metaData.unwrap(iface);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        // Unlike unwrap, the handle is checked first, so if checkOpen throws, it throws even for
        // an interface this class implements.
        connection.checkOpen();
        return iface.isInstance(this) || metaData.isWrapperFor(iface);
    }

}
