package com.inet.ora;

import java.sql.Connection;

import javax.sql.XAConnection;
import javax.sql.XADataSource;

/**
 * This is the Implementation of XADataSource.
 */
public class XDataSource extends OraDataSource implements XADataSource{

    
    /**
     * Non transactional connections are not supported by this data source.
     *
     * @return    never returns
     *
     * @exception  SQLException  always thrown
     */
    public Connection getConnection() throws java.sql.SQLException{
        // Always throws; this data source offers only XA connections.
        throw new java.sql.SQLException( "This driver not include a Transaction Mananager." );
    }

    /**
     * Non transactional connections are not supported by this data source.
     *
     * @param  outrunurl  the user
     * @param  string     the password
     *
     * @return    never returns
     *
     * @exception  SQLException  always thrown
     */
    public Connection getConnection( String outrunurl, String string ) throws java.sql.SQLException{
        throw new java.sql.SQLException( "This driver not include a Transaction Mananager." );
    }

    /**
     * Get a XA connection
     *
     * @return  the xa connection
     *
     * @exception  SQLException  exception to throw
     */
    public XAConnection getXAConnection() throws java.sql.SQLException{
        logMessage( "getXAConnection()" );
        // super is needed because this class's getConnection always throws. The cast holds because
        // connect returns an OraConnection.
        return new OracleXaResource( ( OraConnection )super.getConnection(), props, this );
    }

    /**
     * Get a XA connection with the given user and password
     *
     * @param  s1  the user
     * @param  s2  the password
     *
     * @return    the xa connection
     *
     * @exception  SQLException  if there is a problem
     */
    public XAConnection getXAConnection( String s1, String s2 ) throws java.sql.SQLException{
        // The password is masked in the log. super stores both values in props, where later calls
        // will use them.
        logMessage( "getXAConnection( " + s1 + ", **** )" );
        return new OracleXaResource( ( OraConnection )super.getConnection( s1, s2 ), props, this );
    }

}
