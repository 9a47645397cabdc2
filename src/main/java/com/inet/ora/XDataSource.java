package com.inet.ora;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.sql.XAConnection;
import javax.sql.XADataSource;

/**
 * A XDataSource is a factory for XA connections to the physical data source that this object
 * represents. An object that implements the XDataSource interface is typically
 * registered with a naming service based on the Java Naming and Directory (JNDI) API.
 */
public class XDataSource extends OraDataSource implements XADataSource{
    
    /**
     * Keyed by this data source object, so this table holds at most one cached connection, the one
     * that connection() returns. The key is compared by identity: equals and hashCode follow the
     * settings, which may change between calls.
     */
    private final Map connections = Collections.synchronizedMap( new IdentityHashMap() );
    
    /**
     * XDataSource object gotta issue XAConnection object, so this method always throws
     * @see javax.sql.XADataSource#getConnection()
     */
    public Connection getConnection() throws SQLException {
        // Plain connections are always refused; callers must use getXAConnection, which wraps the
        // physical connection.
        throw OraDriver.factory.createSQLException( "This driver not include a Transaction Mananager.", "S1000" );
    }

    /**
     * XDataSource object gotta issue XAConnection object, so this method always throws
     * @see javax.sql.XADataSource#getConnection(java.lang.String, java.lang.String)
     */
    public Connection getConnection(String user, String password) throws SQLException {
        throw OraDriver.factory.createSQLException( "This driver not include a Transaction Mananager.", "S1000" );
   }

    /**
     * @see javax.sql.XADataSource#getXAConnection()
     */
    public XAConnection getXAConnection() throws SQLException {
        log( null, "getXAConnection()" );
        // The physical connection is cast to OraConnection and wrapped together with this data
        // source's properties and the data source itself.
        return OraDriver.factory.createOraOptXConnection( (OraConnection)super.getConnection(), props, this );
    }

    /**
     * @see javax.sql.XADataSource#getXAConnection(java.lang.String, java.lang.String)
     */
    public XAConnection getXAConnection(String user, String password) throws SQLException {
        // The password is masked so it never reaches the log.
        log( null, "getXAConnection( "+user+", ****** )" );
        return OraDriver.factory.createOraOptXConnection( (OraConnection)super.getConnection( user, password ), props, this );
    }
    
    
    /**
     * Returns the cached connection of this data source and opens a new one if there is none or it is closed.
     */
    final OraConnection connection() throws SQLException{
        OraConnection con;
        // A cached connection is reused only while it is open; a closed one is replaced by a new
        // physical connection and cached again.
        if( (con = (OraConnection)connections.get( this )) == null || con.closed ){
            con = (OraConnection)super.getConnection();
            connections.put( this, con );
        }
        return con;
    }
}
