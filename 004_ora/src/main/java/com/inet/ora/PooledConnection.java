package com.inet.ora;

import java.sql.SQLException;
import java.util.Properties;

import javax.sql.StatementEventListener;

/**
 * Pooled connection that forwards statement event listener registration to delegate, a field set
 * up by PooledConnectionBase.
 */
public class PooledConnection extends PooledConnectionBase
{
   public PooledConnection(OraConnection2 physicalConn, Properties connProps, XDataSource xDs) throws SQLException
   {
      super(physicalConn, connProps, xDs);
   }
   
   @Override
   public void addStatementEventListener(StatementEventListener listener)
   {
      delegate.addStatementEventListener(listener);
   }

   @Override
   public void removeStatementEventListener(StatementEventListener listener)
   {
      delegate.removeStatementEventListener(listener);
   }
   
}
