package com.inet.ora;

import java.sql.SQLException;
import java.util.Properties;

import javax.sql.StatementEventListener;

/**
 * Pooled connection that forwards statement event listener registration to delegate, a field set
 * up by OraOptXConnection.
 */
public class PooledConnection extends OraOptXConnection
{
   public PooledConnection(OraConnection physicalConn, Properties connProps, XDataSource xDs) throws SQLException
   {
      super(physicalConn, connProps, xDs);
   }
   
   @Override
   public void addStatementEventListener(StatementEventListener listener)
   {
      pooledConnection.addStatementEventListener(listener);
   }

   @Override
   public void removeStatementEventListener(StatementEventListener listener)
   {
      pooledConnection.removeStatementEventListener(listener);
   }
   
}
