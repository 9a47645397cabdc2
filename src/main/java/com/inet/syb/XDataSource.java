package com.inet.syb;

import java.sql.Connection;
import java.util.Properties;

import javax.sql.XAConnection;
import javax.sql.XADataSource;

/**
 * This class returns a XAConnection.
 */
public class XDataSource extends SybDataSource implements XADataSource {

  /**
   * Create a new Connection.
   *
   * @throws java.sql.SQLException
   *           always an SQLException.
   */
  @Override
  public Connection getConnection() throws java.sql.SQLException {
    // Plain connections are always refused; only getXAConnection yields connections.
    throw new java.sql.SQLException("This driver not include a Transaction Mananager.");
  }

  /**
   * Create a new Connection.
   *
   * @throws java.sql.SQLException
   *           always an SQLException.
   */
  @Override
  public Connection getConnection(String user, String password) throws java.sql.SQLException {
    throw new java.sql.SQLException("This driver not include a Transaction Mananager.");
  }

  /**
   * Get a new XA Connection.
   */
  @Override
  public XAConnection getXAConnection() throws java.sql.SQLException {
    if (isLogEnabled()) {
      log("[SybDriver] getXAConnection()");
    }

    return new SybXAConnection(this, properties);
  }

  /**
   * Get a new XA Connection.
   */
  @Override
  public XAConnection getXAConnection(String user, String password) throws java.sql.SQLException {
    if (isLogEnabled()) {
      // The password is masked in the log, and the user is logged as given, possibly null.
      log("[SybDriver]getXAConnection( " + user + ", **** )");
    }

    // Null becomes an empty string because Hashtable.put rejects null values. The credentials go
    // into a copy of the properties, so later connections keep the data source's own user.
    if (password == null) {
      password = "";
    }

    if (user == null) {
      user = "";
    }

    Properties props = (Properties) properties.clone();
    props.put("user", user);
    props.put("password", password);

    return new SybXAConnection(this, props);
  }

}
