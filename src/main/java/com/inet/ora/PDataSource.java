package com.inet.ora;

import com.inet.pool.PoolDriver;
import com.inet.pool.PoolManager;

import java.sql.Connection;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

/**
 * The distributor of connections based on JDBC 2.0 data types. 
 */
public class PDataSource extends OraDataSource implements ConnectionPoolDataSource {

    /**
     * Retrieve a non-anonymous connection to a data source using the default URL,
     * user name password values.
     *
     * @return Connection object that is a connection to this data source.
     */
    public Connection getConnection() throws SQLException {
        // PoolManager does all for the connection management, but it needs the
        // ConnectionPoolDataSource instead of the javax.sql.PooledConnection
        return PoolManager.getDefault().getConnection((ConnectionPoolDataSource) this);
    }

    /**
     * Retrieve a non-anonymous connection to a data source, with username and
     * password.
     *
     * @param user the database user on whose behalf the connection is
     *  being made
     * @param password the user's password
     * @return Connection object that is a connection to this data source.
     */
    public Connection getConnection(String user,
            String password) throws SQLException {
    	// A null user or password becomes an empty string, since Properties rejects null values.
    	if (password == null) password = "";
    	if (user == null)     user = "";
		// The credentials go to a copy of the properties, whose data source has its own pool;
		// this one keeps its user for later calls.
		PDataSource ds = new PDataSource();
		ds.props = parseUrl("jdbc:inetora", super.props);
		ds.props.setProperty("user",
				user);
		ds.props.setProperty("password",
				password);
        // PoolManager does all for the connection management, but it needs the
        // ConnectionPoolDataSource instead of the javax.sql.PooledConnection
        return PoolManager.getDefault().getConnection((ConnectionPoolDataSource) ds);
    }

    /**
     * Gets pooled connection with default connection params
     * @return PooledConnection object
     */
    public PooledConnection getPooledConnection() throws SQLException {
        // super.getConnection opens the physical connection. This class's own getConnection would
        // route back through the PoolManager.
        Connection conn = super.getConnection();
        return PoolDriver.factory.createPooledConn(conn, super.props, this);
    }

    /**
     * Gets pooled connection with the new user name and password
     * @param user user name
     *
     * @param password the user's password
     * @return PooledConnection object
     */
    public PooledConnection getPooledConnection(String user,
            String password) throws SQLException {
        // As above, but the physical connection uses the given user and password.
        Connection conn = super.getConnection(user, password);
        return PoolDriver.factory.createPooledConn(conn, super.props, this);
    }

    /**
     * Compares the current DataSource with the specified one
     * @param obj The DataSource to compare.
     * @return true if these DataSources are the same,<br>
     *         false otherwise.
     */
    public boolean equals(Object obj) {
        // Only another PDataSource can be equal, even when a plain OraDataSource has the same
        // properties.
        if (!(obj instanceof PDataSource)) {
            return false;
        }
        return super.equals(obj);
    }
    
    //---------- properties for configuration via JavaBeans
    
    /**
     * @param p whether the default failover listener is used
     */
    public void setUseDefaultFailoverListener(boolean p) {
        super.props.setProperty("useDefaultFailoverListener", String.valueOf(p));
	}

    /**
     * @param p the wait time to the next attempt
     */
    public void setWaitTimeToNextAttempt(int p) {
        super.props.setProperty("waitTimeToNextAttempt", String.valueOf(p));
	}

    /**
     * @param p the total time of attempts
     */
    public void setTotalTimeOfAttempts(int p) {
        super.props.setProperty("totalTimeOfAttempts", String.valueOf(p));
	}

    /**
     * @param p the class name of the failover listener
     */
    public void setFailoverListener(String p) {
        super.props.setProperty("failoverListener", p);
	}
    
    /**
     * @return boolean, default false
     */
    public boolean getUseDefaultFailoverListener() {
       	// Any value other than exactly "true", including an unset one, reads as false.
       	return "true".equals(super.props.getProperty("useDefaultFailoverListener"));
	}

    /**
     * @return int, default 500
     */
    public int getWaitTimeToNextAttempt() {
       	return super.getIntProperty("waitTimeToNextAttempt", 500);
	}

    /**
     * @return int, default 30
     */
    public int getTotalTimeOfAttempts() {
       	return super.getIntProperty("totalTimeOfAttempts", 30);
	}

    /**
     * @return String, default null
     */
    public String getFailoverListener() {
       	return super.props.getProperty("failoverListener");
	}

    /**
     *
     * @param url jdbc URL
     * @param info properties of connection
     * @return array of DriverPropertyInfo
     * @throws SQLException general exception
     */
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        // The four failover properties follow the superclass entries, with no value and marked not
        // required.
        DriverPropertyInfo[] _super = super.getPropertyInfo(url,  info);
        String[] newPro = new String[] { 
        		"failoverListener",
        		"totalTimeOfAttempts",
        		"waitTimeToNextAttempt",
        		"useDefaultFailoverListener"
        		};
        DriverPropertyInfo[] propertyInfo = new DriverPropertyInfo[_super.length + newPro.length];
        int i;
        for (i = 0; i < _super.length; i++) {
            propertyInfo[i] = _super[i];
        }
        // i continues from the superclass count, so the new entries fill the tail of the array.
        for (int j = 0; j < newPro.length; i++, j++) {
            propertyInfo[i] = new DriverPropertyInfo(newPro[j], null);
            propertyInfo[i].required = false;
        }
        return propertyInfo;
    }
}
