package com.inet.ora;

import com.inet.pool.PoolManager;
import com.inet.pool.PooledConnectionImpl;

import java.sql.Connection;
import java.util.Properties;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

/**
 * A ConnectionPoolDataSource whose connections are served by the default
 * PoolManager.<br><br>
 *
 * Properties are handled exactly made like for OraDataSource.
 *
 * @see com.inet.ora.OraDataSource
 */
public class PDataSource extends OraDataSource
implements ConnectionPoolDataSource {
   /**
    * Creates a new PDataSource object.<br>
    */
   public PDataSource() {
      super();
   }
   protected PDataSource(String sURL, Properties props)
      throws java.sql.SQLException {
      super(sURL, props);
   }

   /**
    * Get a connection from this PDataSource objects pool.<br>
    *
    * @return Connection
    * @throws SQLException if occured
    */
   public Connection getConnection()
      throws java.sql.SQLException {
      // The pool is asked with this object and with the credentials the properties hold at this
      // moment.
      return ( PoolManager.getDefault()).getConnection((ConnectionPoolDataSource) this);
   }

   /**
    * Get a connection from the pool with the given user name.
    *
    * @param user user name for the database login
    * @param password password for the login
    * @return Connection
    * @throws SQLException if occured
    */
   public Connection getConnection(String user, String password)
      throws java.sql.SQLException {
      if (password == null)
         password = "";
      if (user == null)
         user = "";
      // Stored before the pool is asked, so getPooledConnection sees them. They stay for later
      // calls as well.
      properties.setProperty("user", user);
      properties.setProperty("password", password);
      return ( PoolManager.getDefault()).getConnection((ConnectionPoolDataSource) this);
   }

   /**
    * Create a new physical connection wrapped as pooled connection.
    *
    * @return PooledConnection
    * @throws SQLException if occured
    */
   public PooledConnection getPooledConnection()
      throws java.sql.SQLException {
      // super.getConnection is OraDataSource's, which connects directly. this.getConnection would
      // go to the pool.
      return new PooledConnectionImpl(
         super.getConnection(), properties, this);
   }

   /**
    * Create a new physical connection wrapped as pooled connection.
    *
    * @param user user name for the database login
    * @param password password for the login
    * @return PooledConnection
    * @throws SQLException if occured
    */
   public PooledConnection getPooledConnection(String user, String password)
      throws java.sql.SQLException {
      // The superclass call connects directly and also stores user and password in the properties.
      return new
         PooledConnectionImpl(
         super.getConnection(user, password), properties, this);
   }

   /**
    * Return if two datasource objects have equal properties
    *
    * @param s a datasource
    * @return "true" if equal
    */
   public boolean equals(Object s) {
      // A PDataSource never equals an object that is not a PDataSource.
      if ((s instanceof PDataSource) == false)
         return false;
      return super.equals(s);
   }

}
