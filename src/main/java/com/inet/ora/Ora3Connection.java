package com.inet.ora;

import java.net.Socket;
import java.sql.SQLException;
import java.util.Properties;

/**
 * JDBC driver for ORACLE.
 *
 */
public final class Ora3Connection extends OraConnection	{

	/**
	 * Empty constructor needed by factory.
	 */
	Ora3Connection() {
		// Leaves all state to OraConnection's defaults. The factory uses this form.
		super();
	}


	/**
	 * Create a new connection to a given database with the given user, password and properties.
	 * @param driver calling driver
	 * @param parameter properties containing user, password and connection properties
	 * @param socket socket to oracle server (null if not required)
	 */
	Ora3Connection( OraDriver driver, Properties parameter, Socket socket ) throws SQLException	{
		// socket may be null. All setup is done by OraConnection.
		super( driver, parameter, socket, false );
	}
}
