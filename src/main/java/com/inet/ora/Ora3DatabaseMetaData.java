package com.inet.ora;

/**
 * JDBC driver for ORACLE.
 *
 */
public final class Ora3DatabaseMetaData extends OraDatabaseMetaData	{

	/**
	 * Create OraDatabaseMetaData instance. The OraConnection used should remain valid for the lifetime of DatabaseMetaData object.
	 * @param con OraConnection instance
	 */
	Ora3DatabaseMetaData( OraConnection con )	{
		// Only passes con on. This class adds no state.
		super( con );
	}

}
