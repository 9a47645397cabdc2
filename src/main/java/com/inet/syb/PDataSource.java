package com.inet.syb;

import com.inet.pool.PoolManager;
import com.inet.pool.PoolDriver;

import java.sql.Connection;
import java.util.Properties;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

/**
* This class returns a connection that results in a PreparedStatement-Pool and ConnectionPool.
*/
public class PDataSource extends SybDataSource implements ConnectionPoolDataSource{
  /**
  * Create a new PDataSource. Use methods to add properties.
  */
  public PDataSource() {
    super();
  }
  
  /**
  * Create a new DataSource.
  * @param url the connection string.
  * @param props properties addintional to the connection string. This parameter can be nulll.
  */
  protected PDataSource(String url, Properties props) throws java.sql.SQLException{
    super(url,props);
  }
  
  /**
  * Try to take a Connection from the Pool.
  */
  public Connection getConnection() throws java.sql.SQLException {
    // The cast makes the argument's static type ConnectionPoolDataSource, so the default pool
    // manager receives this data source as the source of its physical connections.
    return PoolManager.getDefault().getConnection((ConnectionPoolDataSource) this);
  }
  
  /**
  * Try to take a Connection from the Pool.
  */
  public Connection getConnection(String user, String password) throws java.sql.SQLException {
    // Null credentials become empty strings because Properties.setProperty throws
    // NullPointerException on a null value.
    if(password==null) password = "";
    if(user==null) user = "";
    // The credentials go to a copy of the properties, whose data source has its own pool; this
    // one keeps its user for later calls.
    Properties props = (Properties) properties.clone();
    props.setProperty("user",user);
    props.setProperty("password",password);
    return PoolManager.getDefault().getConnection((ConnectionPoolDataSource) new PDataSource("jdbc:inetsyb", props));
  }
  
  /**
  * Get a new physical Connection.
  */
  @Override
  public PooledConnection getPooledConnection() throws java.sql.SQLException {
    // Calls super.getConnection to open a physical connection through the driver;
    // this.getConnection would go back into the pool manager.
    return PoolDriver.factory.createPooledConn(super.getConnection(), properties, this);
  }
  
  /**
  * Get a new physical Connection.
  */
  @Override
  public PooledConnection getPooledConnection(String user, String password) throws java.sql.SQLException {
    // The credentials go into a copy of the properties, which the pooled connection keeps for a
    // reconnect; the shared properties keep their own user.
    if(password==null) password = "";
    if(user==null) user = "";
    Properties props = (Properties) properties.clone();
    props.setProperty("user",user);
    props.setProperty("password",password);
    return PoolDriver.factory.createPooledConn(connect("jdbc:inetsyb", props), props, this);
  }
  
  /**
  * Equals two DataSources by their connection settings.
  */
  public boolean equals(Object o) {
    // Only another PDataSource can be equal; the settings comparison itself is inherited.
    if(!(o instanceof PDataSource)) return false;
    return super.equals(o);
  }
  
  /**
  * Set the maximum amount of Statements in the Statement-Pool. The Default is 0.
  */
  public void setMaxStatements(int value) {
    // Pool settings are stored as strings and read back by getIntProperty. They do not reset
    // cachedUrl and are not compared in equals.
    properties.put( "maxStatements", String.valueOf( value ) );
  }
  
  /**
  * Get the maximum amount of Statements in the Statement-Pool. The Default is 0.
  */
  public int getMaxStatements() {
    return getIntProperty( "maxStatements", 0 );
  }
  
  /**
  * Set the initial count of cached connection in the pool. The Default is 0.
  */
  public void setInitialPoolSize(int value) {
    properties.put( "initialPoolSize", String.valueOf( value ) );
  }
  
  /**
  * Get the initial count of cached connection in the pool. The Default is 0.
  */
  public int getInitialPoolSize() {
    return getIntProperty( "initialPoolSize", 0 );
  }
  
  /**
  * Set the minimum count of connection in the pool.
  */
  public void setMinPoolSize(int value) {
    properties.put( "minPoolSize", String.valueOf( value ) );
  }
  
  /**
  * Get the minimum count of connection in the pool. The Default is 0.
  */
  public int getMinPoolSize() {
    return getIntProperty( "minPoolSize", 0 );
  }
  
  /**
  * Set the maximum count of connection in teh pool.
  */
  public void setMaxPoolSize(int value) {
    properties.put( "maxPoolSize", String.valueOf( value ) );
  }
  
  /**
  * Get the maximum count of connection in the pool. The Default is 0.
  */
  public int getMaxPoolSize() {
    return getIntProperty( "maxPoolSize", 0 );
  }
  
  /**
  * Set the maximum idle time.
  */
  public void setMaxIdleTime(int value) {
    properties.put( "maxIdleTime", String.valueOf( value ) );
  }
  
  /**
  * Get the maximum idle time.
  */
  public int getMaxIdleTime() {
    return getIntProperty( "maxIdleTime", 0 );
  }
  
  /**
  * Set the property cycle.
  */
  public void setPropertyCycle(int value) {
    properties.put( "propertyCycle", String.valueOf( value ) );
  }
  
  /**
  * Get the property cycle.
  */
  public int getPropertyCycle() {
    return getIntProperty( "propertyCycle", 0 );
  }
  
}
