package com.inet.ora;

import com.inet.pool.PoolManager;
import com.inet.pool.PooledConnectionImpl;

import java.sql.Connection;
import java.util.Properties;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

/**
 * This is the Implementation of ConnectionPoolDataSource to get PooledConnections.
 */
public class PDataSource extends OraDataSource implements ConnectionPoolDataSource{

    /**
     * Default constructor
     */
    public PDataSource(){
    }

    /**
     * Constructor with Properties
     *
     * @param url   database URL
     * @param properties   date base properties
     *
     */
    protected PDataSource( String url, Properties properties ) throws java.sql.SQLException{
        super( url, properties );
    }

    /**
     * Get the database connection
     *
     * @return Connection to the database
     */
    public Connection getConnection() throws java.sql.SQLException{
        // Connections come from PoolManager's default instance, which is given this data source.
        return PoolManager.getDefault().getConnection( ( ConnectionPoolDataSource )this );
    }

    /**
     * Get the database connectio with the given user and password
     *
     * @return Connection to the database
     * @throws SQLException if a database access error occurs while getting the connection
     */
    public Connection getConnection( String user, String password ) throws java.sql.SQLException{
        if( password == null ){
            password = "";
        }
        if( user == null ){
            user = "";
        }
        // The credentials go to a copy of props, whose data source has its own pool; this one
        // keeps its user for later calls.
        Properties p = ( Properties )props.clone();
        p.setProperty( "user", user );
        p.setProperty( "password", password );
        return PoolManager.getDefault().getConnection( ( ConnectionPoolDataSource )new PDataSource( "jdbc:inetora", p ) );
    }

    /**
     * Get a pooled Connections.
     *
     * @return PooledConnection pooled connection of database
     * @throws SQLException if a database access error occurs
     */
    public PooledConnection getPooledConnection() throws java.sql.SQLException{
        // super opens a physical connection directly, not through the pool as this class's
        // getConnection does. The props object itself is passed along.
        Connection conn = super.getConnection();
        return new PooledConnectionImpl( conn, props, this );
    }

    /**
     * Get a pooled connection with the given user and password
     *
     * @return PooledConnection pooled connection of database
     * @throws SQLException if a database access error occurs
     */
    public PooledConnection getPooledConnection( String user, String password ) throws java.sql.SQLException{
        Connection conn = super.getConnection( user, password );
        return new PooledConnectionImpl( conn, props, this );
    }

    /**
     * @return <code>true</code> if the objects have the same url and properties
     */
    public boolean equals( Object o ){
        // Requires the other object to be a PDataSource too, then compares the same fields as
        // OraDataSource.
        if( !( o instanceof PDataSource ) ){
            return false;
        }
        return super.equals( o );
    }
}
