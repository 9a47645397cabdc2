package com.inet.ora;

/**
 * JDBC driver for ORACLE.
 *
 */
public final class Ora3ResultSetMetaData extends OraResultSetMetaData	{

	/**
	 * Create new Meta Data for given Result set
	 * @param con Connection
	 * @param desc columdescription holding Oracle's description
	 */
	public Ora3ResultSetMetaData( OraConnection con, OraColumnDescription desc )	{
		// desc goes to the superclass, and all column data comes from it.
		super( con, desc );
	}
}
