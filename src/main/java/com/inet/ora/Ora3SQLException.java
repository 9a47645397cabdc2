package com.inet.ora;

/**
 * JDBC driver for ORACLE.
 *
 */
public final class Ora3SQLException extends OraSQLException	{

	/**
	 * Create SQLException caught by driver.
	 * @param con Connection used
	 * @param ex Exception that caused this SQLException
	 */
	public Ora3SQLException( OraConnection con, Throwable ex )	{
		// The factory returns an existing SQLException directly, so this wraps only other
		// Throwables.
		super( con, ex );
	}

	/**
	 * Create SQLException originated by driver.
	 * Should not be called directly; use the factory's createSQLException instead.
	 * @param con Connection used
	 * @param reason Error text
	 * @param SQLState ANSI-92 SQLSTATE error code
	 * @param vendorCode Error code
	 */
	Ora3SQLException( OraConnection con, String reason, String SQLState, int vendorCode )	{
		// Package-private, so code outside com.inet.ora must go through the factory.
		super( con, reason, SQLState, vendorCode );
	}
}
