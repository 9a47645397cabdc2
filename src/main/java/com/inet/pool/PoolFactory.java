package com.inet.pool;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * The PoolFactory is used to create the different objects used
 * by the pool. This allows reusing the whole logic, but change the objects themselve.
 */
public interface PoolFactory {

    /**
     * Creates a new connection.
     * @param conn the Connection used in the new object.
     * @param pc the pooled connection that hold the object.
     * @param url the URL of the DatabaseServer.
     * @return the new Connection object.
     */
    PConnection createPConnection(Connection conn, PooledConn pc, String url) throws SQLException;

    /**
     * Creates a new PooledConn.
     * @param physical The connection to wrap in the pooled connection.
     * @param parameter additional parameters.
     * @param dd the driver instance of the database driver for this physical connection.
     * @return a created object.
     */
    PooledConn createPooledConn(Connection physical, Properties parameter, Driver dd);

    /**
     * Creates a new PoolCallableStatement.
     * @param connection the created connection.
     * @param stmt the physical statement.
     * @param key the SQL statement.
     * @return a new PoolCallableStatement.
     */
    PoolCallableStatement createPCallableStatement(PConnection connection, CallableStatement stmt, String key);

    /**
     * Creates a new PoolPreparedStatement.
     * @param conn the created connection.
     * @param realStmt the physical statement.
     * @param key the SQL statement.
     * @return a new PreparedStatement.
     */
    PoolPreparedStatement createPoolPreparedStatement(PConnection conn, PreparedStatement realStmt, String key);

    /**
     * Creates a new PoolStatement.
     * @param conn the parent PConnection.
     * @param realStmt the physical statement.
     * @return a PoolStatement.
     */
    PoolStatement createPoolStatement(PConnection conn, Statement realStmt);

    /**
     * Creates a new PoolResultSet.
     * @param conn the parent PConnection.
     * @param realStmt the parent PoolStatement.
     * @param realResult the ResultSet of the physical statement.
     * @return a PoolResultSet
     */
    PoolResultSet createPoolResulTset(PConnection conn, PoolStatement realStmt, ResultSet realResult);

    /**
     * Creates a new PoolResultSetMetaData.
     * @param conn the parent PConnection.
     * @param realData the meta data of the physical result set.
     * @return a PoolResultSetMetaData
     */
    PoolResultSetMetaData createPoolResultSetMetaData(PConnection conn, ResultSetMetaData realData);

    /**
     * Creates a new PoolDatabaseMetaData.
     * @param conn the parent PConnection.
     * @param realData the meta data of the physical connection.
     * @return a PoolDatabaseMetaData
     */
    PoolDatabaseMetaData createPoolDatabaseMetaData(PConnection conn, DatabaseMetaData realData);
}
