/*
 * Only passes the connection and SQL on to OraCallableStatement's constructor.
 */
package com.inet.ora;

import java.sql.SQLException;

public final class Ora3CallableStatement extends OraCallableStatement {

  Ora3CallableStatement( OraConnection connection, String sql ) throws SQLException{
    super( connection, sql );
  }
}
