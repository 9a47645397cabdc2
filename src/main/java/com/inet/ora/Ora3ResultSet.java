package com.inet.ora;

import java.sql.SQLException;

/**
 * JDBC driver for ORACLE.
 * A ResultSet has all the result data fetched on demand.
 *
 */
public final class Ora3ResultSet extends ReadOnlyResultSet	{

	/**
	 * Create a Result Set. For handling by factory.
	 */
	public Ora3ResultSet()	{
		// Empty instance for the factory, with no statement or columns.
		super();
	}

	/**
	 * Create ResultSet.
	 * @param statement calling Statement
	 * @param colDesc Column descriptions
	 * @param poolEntry prepare pool entry
	 */
	public Ora3ResultSet( OraStatement statement, OraColumnDescription colDesc, OraPreparePoolEntry poolEntry ) throws SQLException	{
		// statement, colDesc and poolEntry are handed on unchanged.
		super( statement, colDesc, poolEntry );
	}

}
