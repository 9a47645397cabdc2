package com.inet.ora;

import java.sql.Connection;

import javax.sql.XAConnection;
import javax.sql.XADataSource;

/**
 * An XADataSource for this driver. Plain connections are not offered,
 * only XA connections.
 */
public class XDataSource extends OraDataSource
implements XADataSource {

    /**
    * Plain connections are not supported; always throws.<br>
    *
    * @return never
    * @throws SQLException always
    */
   public Connection getConnection()
      throws java.sql.SQLException {
      // Plain connections are always refused. XA connections reach OraDataSource.getConnection
      // through super.
      throw new java.sql.SQLException("This driver not include a Transaction Mananager.");
   }

       /**
    * Plain connections are not supported; always throws.<br>
    *
    * @param user user name for database login
    * @param password user password for database login
    * @return never
    * @throws SQLException always
    */
   public Connection getConnection(String user, String password)
      throws java.sql.SQLException {
      throw new java.sql.SQLException("This driver not include a Transaction Mananager.");
   } 

   /**
    * Get an XA aware connection
    *
    * @return a XAConnection to a database
    * @throws SQLException on error
    */
   public XAConnection getXAConnection() throws java.sql.SQLException {
      trace(debugLevel, "getXAConnection()");
      // super.getConnection bypasses the throwing override. The cast requires connect to return an
      // OraConnection, as the shown connect does.
      return new OraXAConnection((OraConnection) super.getConnection(), properties, this );
   }

	 /**
	 * Get an XA aware connection by a given user name
	 *
	 * @param user user name for database login
	 * @param password user password for database login
	 * @return a XAConnection to a database
	 * @throws SQLException on error
	 */
	  public XAConnection getXAConnection( String user, String password) throws java.sql.SQLException {
         // The password is not written to the trace.
         trace(debugLevel,"getXAConnection( "+user+", *** )");
        // The two-argument form also stores user and password in the properties.
        return new OraXAConnection((OraConnection) super.getConnection( user, password ), properties, this );
     }
}
