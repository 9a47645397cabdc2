package com.inet.ora;

import java.sql.SQLException;

/**
 * JDBC driver for ORACLE.
 *
 */
public final class Ora3PreparedStatement extends OraPreparedStatement	{

	/**
	 * Create a PrepareStatement containing jdbc specific sql strings.
	 * @param con Connection to be used for this statement.
	 * @param sql Jdbc specific sql string with parameters marked ? and enclosed in braces.
	 * @throws SQLException
	 */
	Ora3PreparedStatement( OraConnection con, String sql ) throws SQLException	{
		// sql is passed unchanged to OraPreparedStatement. This class adds no state.
		super( con, sql );
	}

}
