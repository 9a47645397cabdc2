package com.inet.ora;

import java.sql.SQLException;

/**
 * JDBC driver for ORACLE.
 *
 */
public final class Ora3Statement extends OraStatement	{

	/**
	 * Flag if statement is poolable
	 */
	private boolean poolable = false;

	/**
	 * Create OraStatement either from Factory or from Ora3Connection.
	 * @param con Connection to be used for this statement.
	 * @throws SQLException
	 */
	public Ora3Statement( OraConnection con ) throws SQLException	{
		// All setup is done by OraStatement. This class adds no state.
		super( con );
	}

	/**
	 * @see java.sql.Statement#isClosed()
	 */
	public boolean isClosed() {
		return closed;
	}

	/**
	 * @see java.sql.Statement#setPoolable(boolean)
	 */
	public void setPoolable( boolean poolable ) throws SQLException {
		if( isClosed() )
			throw OraDriver.factory.createSQLException( "Statement is already closed.", "S1000" );
		this.poolable = poolable;
	}

	/**
	 * @see java.sql.Statement#isPoolable()
	 */
	public boolean isPoolable() throws SQLException {
		if( isClosed() )
			throw OraDriver.factory.createSQLException( "Statement is already closed.", "S1000" );
		return poolable;
	}

	public Object unwrap( Class iface ) throws SQLException {
		if( isWrapperFor( iface ) ) {
			return this;
		}
		throw OraDriver.factory.createSQLException( getClass().getName() + " does not implements " + iface.getName() + ".", "S1000" );
	}

	public boolean isWrapperFor( Class iface ) {
		return iface.isAssignableFrom( getClass() );
	}
	
}
