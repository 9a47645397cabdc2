package com.inet.ora;

import java.sql.SQLException;
import java.util.Vector;

/**
 * Implementation of a memory result set.
 * It has all data already in memory, so no further database access is needed.
 *
 */
public class Ora3MemoryResultSet extends Ora2MemoryResultSet {

	/**
	 * Create a Memory Result Set. For handling by factory.
	 */
	public Ora3MemoryResultSet(){
		// Empty instance for the factory, with no statement, columns or rows.
		super();
	}
	
	
	/**
	 * Create a Memory Result Set.
	 * @param statement Statement that created this ResultSet
	 * @param colDesc Column descriptions needed for this ResultSet
	 * @param poolEntry prepare pool entry
	 * @throws SQLException
	 */
	public Ora3MemoryResultSet( OraStatement statement, OraColumnDescription colDesc, OraPreparePoolEntry poolEntry ) throws SQLException {
		super( statement, colDesc, poolEntry );
	}


	/**
	 * Creates a memory result set by reusing the given rows vector.
	 * @param statement
	 * @param colDesc
	 * @param poolEntry
	 * @param rows vector loaded with values
	 * @param sqlText
	 * @throws SQLException
	 */
	public Ora3MemoryResultSet( OraStatement statement, OraColumnDescription colDesc, OraPreparePoolEntry poolEntry, Vector rows, String sqlText ) throws SQLException {
		// rows goes to the superclass without being loaded again, so its contents become the
		// result rows.
		super( statement, colDesc, poolEntry, rows, sqlText );
	}
}
