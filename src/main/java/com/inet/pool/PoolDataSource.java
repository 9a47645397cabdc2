/*
 * ConnectionPoolDataSource for one driver URL and a template of connection properties.
 * getPooledConnection copies the template, adds the URL, connects through the driver DriverManager
 * finds for that URL, and wraps the result with PoolDriver.factory. The user and password variant
 * does the same with the credentials added to the copy. Equality and hash code rest on the URL and
 * the string form of the properties.
 */
package com.inet.pool;

import java.io.PrintWriter;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

final class PoolDataSource implements ConnectionPoolDataSource
{

  private String url;

  private Properties properties;

  protected PoolDataSource(String url,Properties props) throws SQLException
  {
      this.url=url;
      this.properties=props;
  }

  public final PooledConnection getPooledConnection() throws SQLException
  {
      // Each pooled connection gets its own copy, because PooledConn puts itself into the
      // properties it receives, and the template must not collect those entries.
      Properties p=(Properties)properties.clone();
      // the driver URL, which a reconnect after a failover passes to drv.connect again
      p.setProperty("url",url);

      Driver drv=DriverManager.getDriver(url);
      return PoolDriver.factory.createPooledConn(drv.connect(url,p), p, drv);
  }

  public final PooledConnection getPooledConnection(String user,String password) throws SQLException
  {
      // Null becomes an empty string, because Properties.setProperty rejects null values.
      if(password==null) password="";
      if(user==null) user="";

      // The credentials go to a copy, so the template, and with it this source's equality, stays.
      Properties p=(Properties)properties.clone();
      p.setProperty("user",user);
      p.setProperty("password",password);

      return new PoolDataSource(url,p).getPooledConnection();
  }

  public final PrintWriter getLogWriter()
  {
      return null; // no text logging supported
  }

  public final void setLogWriter(PrintWriter out)
  {
      // no text logging supported
  }

  public final int getLoginTimeout()
  {
      return 0;
  }

  public final void setLoginTimeout(int seconds)
  {
          // no timeout possible
  }

  public final Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
      throw new SQLFeatureNotSupportedException(); // no java.util.logging supported
  }

  public final boolean equals(Object obj)
  {
      if(!(obj instanceof PoolDataSource)) return false;
      PoolDataSource that=(PoolDataSource)obj;
      String s1=this.url;
      String s2=that.url;

      if(s1 == null)
      {
          if(s2 != null)
          {
              return false;
          }

      } else
      if(!s1.equals(s2))
      {
          return false;
      }

      // Properties are compared by their string form, so two sources are equal only when both hold
      // the same entries printed the same way.
      s1=String.valueOf(properties);
      s2=String.valueOf(that.properties);

      if(s1 == null)
      {
          if(s2 != null)
          {
              return false;
          }

      } else
      if(!s1.equals(s2))
      {
          return false;
      }
      return true;
  }

  public final int hashCode()
  {
      // Built from the same two strings that equals compares, so equal sources hash alike; a null
      // url or properties counts as the text null.
      return String.valueOf(url).hashCode()^String.valueOf(properties).hashCode();
  }

  public final String toString()
  {
      // every property except the password
      Properties shown=(Properties)properties.clone();
      // The clone is shallow, so removing the key leaves the source's own password in place.
      shown.remove("password");
      return super.toString()+';'+String.valueOf(shown);
  }

}
