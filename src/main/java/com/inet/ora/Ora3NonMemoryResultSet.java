package com.inet.ora;

import java.sql.SQLException;
import java.util.Vector;

/**
 * Implementation of Non memory result set.
 * This does not hold all data in ram as the normal Memory Result Set
 *
 */
public class Ora3NonMemoryResultSet extends Ora2NonMemoryResultSet {

	/**
	 * Create a Non Memory Result Set. Used by factory.
	 */
	public Ora3NonMemoryResultSet( OraStatement statement, OraColumnDescription colDesc, OraPreparePoolEntry poolEntry, Vector rowIds, String sqlText, boolean updatable, OraParameters parameter ) throws SQLException {
		// Every argument goes unchanged to Ora2NonMemoryResultSet. This class adds no state.
		super( statement, colDesc, poolEntry, rowIds, sqlText, updatable, parameter );
	}
}
