package com.inet.pool;

import java.sql.Statement;

/**
 * Statement implementation for pool usage
 */
final class PoolStatementImpl extends PoolStatement
{

  /**
   * @see PoolStatement#PoolStatement(PConnection, Statement )
   */
  public PoolStatementImpl( PConnection connection, Statement statement )
  {
    // All behaviour is inherited from PoolStatement.
    super( connection, statement );
  }
  
}
