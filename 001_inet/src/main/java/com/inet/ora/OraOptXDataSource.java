package com.inet.ora;

import java.sql.Connection;

import javax.sql.XAConnection;
import javax.sql.XADataSource;

/**
 * This class enables the distributed transactions.
* Plain connections are not supported, only XA connections.
 */

public class OraOptXDataSource extends OraOptDataSource implements XADataSource {

	/**
	 * Not supported; always throws.
	 * @exception java.sql.SQLException always.
	*/
	public Connection getConnection() throws java.sql.SQLException {
		// Only XA connections are offered. getXAConnection reaches the parent's connect logic
		// through super, which bypasses this override.
		throw new java.sql.SQLException(
			"This driver not include a Transaction Mananager.");
	}

	/**
	 * Not supported; always throws.
	* @param user the user name.
	* @param password the user's password for the database.
	 * @exception java.sql.SQLException always.
	*/
	public Connection getConnection(String user, String password) throws java.sql.SQLException {
		throw new java.sql.SQLException(
			"This driver not include a Transaction Mananager.");
	}


	 /**
	  * Open a XA Connection using all the properties that are currently set.
	 * @return a new Connection.
	  * @exception java.sql.SQLException if any SQL error occurs during connection.
	  */
	 public XAConnection getXAConnection() throws java.sql.SQLException {
	  a(2, "getXAConnection()");
	   // super.getConnection is the parent's working version, not the throwing override above. The
	   // cast throws ClassCastException if the result is not a q. The same settings object, not a
	   // copy, is passed on.
	   return new t((q) super.getConnection(), settings);
	 }

	 /**
	  * Open a XA Connection for the specified user.
	  * @param user the database user on whose behalf the connection is made.
	  * @param password the user's password.
	 * @return a new Connection.
	  * @exception java.sql.SQLException if any SQL error occurs during the connection.
	  */
	 public XAConnection getXAConnection(String user,
										String password) throws java.sql.SQLException {

	  // The password is masked in the log text; a null user appears as "null".
	  a(2, "getXAConnection( " + user + ", " + "****" + " )");
	   // The parent stores the user and password in the shared settings, so a later
	   // getXAConnection() without arguments reuses them.
	   return new t((q) super.getConnection(user,password), settings);
	 }

}
