/*
 * Pooled connection that passes the connection, properties and data source unchanged to
 * PooledConnection.
 */
package com.inet.ora;

import java.sql.SQLException;

public class Ora3OptXConnection extends PooledConnection {
	
	public Ora3OptXConnection( OraConnection oraConnection, java.util.Properties info, XDataSource xdatasource ) throws SQLException {
		super( oraConnection, info, xdatasource );
		
	}
}
