package com.inet.ora;

import java.sql.SQLException;

/**
 * JDBC driver for ORACLE.
 *
 */
public final class Ora3Statement extends OraStatement	{

	/**
	 * Create OraStatement either from Factory or from Ora3Connection.
	 * @param con Connection to be used for this statement.
	 * @throws SQLException
	 */
	public Ora3Statement( OraConnection con ) throws SQLException	{
		// All setup is done by OraStatement. This class adds no state.
		super( con );
	}
	
}
