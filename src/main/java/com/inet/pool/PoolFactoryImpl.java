/*
 * Builds the concrete class behind each pool object: pooled connections, connection handles,
 * statements, result sets and both kinds of metadata. Each method only calls a constructor with
 * its arguments, and callers such as PoolStatement and PooledConn reach these classes through
 * PoolDriver.factory.
 */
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

final class PoolFactoryImpl implements PoolFactory
{

  public final PooledConn createPooledConn(Connection con,Properties p,Driver d)
  {
      // The driver is passed on so that PooledConn.getConnection can reconnect after its physical
      // connection was closed.
      return new PooledConn3(con,p,d);
  }

  public final PoolCallableStatement createPCallableStatement(PConnection con,CallableStatement stmt,String key)
  {
      return new PoolCallableStatementImpl(con,stmt,key);
  }

  public final PoolPreparedStatement createPoolPreparedStatement(PConnection con,PreparedStatement stmt,String key)
  {
      return new PoolPreparedStatementImpl(con,stmt,key);
  }

  public final PoolStatement createPoolStatement(PConnection con,Statement stmt)
  {
      return new PoolStatementImpl(con,stmt);
  }
  public final PoolResultSet createPoolResulTset(PConnection con,PoolStatement is,ResultSet rs)
  {
      return new PoolResultSetImpl(con,is,rs);
  }
  public final PoolResultSetMetaData createPoolResultSetMetaData(PConnection con,ResultSetMetaData metaData)
  {
      return new Pool3ResultSetMetaData(con,metaData);
  }

  public final PConnection createPConnection(Connection con,PooledConn pc,String key) throws SQLException
  {
      // key is the pool URL that PooledConn takes from its poolurl property.
      return new Pool3Connection(con,pc,key);
  }
  public final PoolDatabaseMetaData createPoolDatabaseMetaData(PConnection con,DatabaseMetaData metaData)
  {
      return new Pool3DatabaseMetaData(con,metaData);
  }

}
