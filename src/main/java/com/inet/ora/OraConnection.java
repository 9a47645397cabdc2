/*
 * Adds the JDBC 4 Connection methods to OraConnection2, whose fields these methods read and write:
 * properties, the closed flag, logger, warnings and settings such as queryTimeout. setClientInfo
 * and getClientInfo map property names onto either those live fields or the stored Properties, so
 * a value changed through setClientInfo is what getClientInfo later reports. Clob, Blob, NClob and
 * SQLXML objects come from the driver factory or new driver objects, and struct and array creation
 * are refused. abort hands the closing to a ConnectionCloseTask run on the caller's executor, and
 * the network timeout shares the queryTimeout field, kept in seconds.
 */
package com.inet.ora;

import java.net.Socket;
import java.sql.Array;
import java.sql.Blob;
import java.sql.ClientInfoStatus;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.NClob;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Struct;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * Connection with the JDBC 4 methods.
 * 
 */
public class OraConnection extends OraConnection2 implements Connection {

  /**
   * Default constructor
   */
  public OraConnection() {
    super();
  }

  /**
   * @param driver oracle driver instance
   * @param props The properties for this connection.
   * @param sock The socket for this connection.
   * @param isPooled
   * @throws SQLException on error
   */
  public OraConnection( OraDriver driver, Properties props, Socket sock, boolean isPooled ) throws SQLException {
    super( driver, props, sock, isPooled );
  }

  /**
   * @see java.sql.Connection#createClob()
   */
  public Clob createClob() {
    // Clob and Blob come from the shared driver factory, while NClob and SQLXML are created
    // directly as new empty driver objects.
    return OraDriver.factory.createClob();
  }

  /**
   * @see java.sql.Connection#createBlob()
   */
  public Blob createBlob() {
    return OraDriver.factory.createBlob();
  }

  /**
   * @see java.sql.Connection#createNClob()
   */
  public NClob createNClob() {
    return new OraNClob();
  }

  /**
   * @see java.sql.Connection#createSQLXML()
   */
  public SQLXML createSQLXML() {
    return new OraSQLXML();
  }

  /**
   * @see java.sql.Connection#createStruct(java.lang.String, java.lang.Object[])
   */
  public Struct createStruct( String typeName, Object[] attributes ) throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException();
  }

  /**
   * @see java.sql.Connection#isValid(int)
   */
  @Override
  public boolean isValid( int timeout ) {
    // A closed connection is reported invalid without asking the base class, so no check runs on
    // it.
    if( closed ) {
      return false;
    }
    return super.isValid( timeout );
  }

  /**
   * @see java.sql.Connection#isClosed()
   */
  @Override
  public boolean isClosed() {
    return closed;
  }

  /**
   * @see java.sql.Connection#setClientInfo(java.lang.String, java.lang.String)
   */
  public void setClientInfo( String name, String value ) throws SQLClientInfoException {
    // Each recognised setting either updates a field of this connection or the stored properties,
    // then logs the accepted value when logging is on.
    if( "alterSession".equals( name ) ) {
      OraDriver.factory.createSQLException( "property " + name + " is not setable after Connection was created",
          "01000" );
    } else if( "caseSensitive".equals( name ) ) {
      caseSensitive = Boolean.parseBoolean( value );
      if( logger.isLoggingEnabled() ) {
        logger.log( this, "setClientInfo accept set caseSensitive " + value );
      }
    } else if( "dedicated".equals( name ) ) {
      OraDriver.factory.createSQLException( "property " + name + " is not setable after Connection was created",
          "01000" );
    } else if( "host".equals( name ) ) {
      OraDriver.factory.createSQLException( "property " + name + " is not setable after Connection was created",
          "01000" );
    } else if( "logging".equals( name ) ) {
      // logEnabled changes before the check below, so switching logging on logs this call, and
      // switching it off logs nothing.
      logger.logEnabled = Boolean.parseBoolean( value );
      if( logger.isLoggingEnabled() ) {
        logger.log( this, "setClientInfo accept set logging " + value );
      }
    } else if( "loginTimeout".equals( name ) ) {
      OraDriver.factory.createSQLException( "property " + name + " is not setable after Connection was created",
          "01000" );
    } else if( "logonMode".equals( name ) ) {
      OraDriver.factory.createSQLException( "property " + name + " is not setable after Connection was created",
          "01000" );
    } else if( "mapNumbers".equals( name ) ) {
      mapNumbers = Boolean.parseBoolean( value );
      if( logger.isLoggingEnabled() ) {
        logger.log( this, "setClientInfo accept set mapNumbers " + value );
      }
    } else if( "password".equals( name ) ) {
      OraDriver.factory.createSQLException( "property " + name + " is not setable after Connection was created",
          "01000" );
    } else if( "port".equals( name ) ) {
      OraDriver.factory.createSQLException( "property " + name + " is not setable after Connection was created",
          "01000" );
    } else if( "program".equals( name ) ) {
      OraDriver.factory.createSQLException( "property " + name + " is not setable after Connection was created",
          "01000" );
    } else if( "queryTimeout".equals( name ) ) {
      // Integer.parseInt throws NumberFormatException for a non-numeric value such as "10s"; that
      // exception is not a SQLClientInfoException.
      queryTimeout = Integer.parseInt( value );
      if( logger.isLoggingEnabled() ) {
        logger.log( this, "setClientInfo accept set queryTimeout " + value );
      }
    } else if( "reportUnsupportedMethods".equals( name ) ) {
      Boolean.getBoolean( value );
      // The raw string is stored in properties unchanged, and getClientInfo returns it from there;
      // "tables" below works the same way.
      properties.put( "reportUnsupportedMethods", value );
      if( logger.isLoggingEnabled() ) {
        logger.log( this, "setClientInfo accept set impltran " + value );
      }
    } else if( "service".equals( name ) ) {
      OraDriver.factory.createSQLException( "property " + name + " is not setable after Connection was created",
          "01000" );
    } else if( "sid".equals( name ) ) {
      OraDriver.factory.createSQLException( "property " + name + " is not setable after Connection was created",
          "01000" );
    } else if( "sduSize".equals( name ) ) {
      OraDriver.factory.createSQLException( "property " + name + " is not setable after Connection was created",
          "01000" );
    } else if( "streamstolob".equals( name ) ) {
      streamsToLob = Boolean.parseBoolean( value );
      if( logger.isLoggingEnabled() ) {
        logger.log( this, "setClientInfo accept set streamstolob " + value );
      }
    } else if( "tables".equals( name ) ) {
      Boolean.getBoolean( value );
      properties.put( "tables", value );
      if( logger.isLoggingEnabled() ) {
        logger.log( this, "setClientInfo accept set tables " + value );
      }
    } else if( "tracePackets".equals( name ) ) {
      tracePackets = Boolean.parseBoolean( value );
      if( logger.isLoggingEnabled() ) {
        logger.log( this, "setClientInfo accept set tracePackets " + value );
      }
    } else if( "timestampToDate".equals( name ) ) {
      timestampToDate = Boolean.parseBoolean( value );
      if( logger.isLoggingEnabled() ) {
        logger.log( this, "setClientInfo accept set timestampToDate " + value );
      }
    } else if( "opencursors".equals( name ) ) {
      OraDriver.factory.createSQLException( "property " + name + " is not setable after Connection was created",
          "01000" );
    } else {
      // JDBC asks for a warning, not an exception, for a name the driver does not know.
      SQLWarning warning = new SQLWarning( "[OraDriver] unknown property " + name, "01000" );
      // The first warning starts the chain; later ones are added with setNextWarning, which
      // appends them at the end of the chain.
      if( warnings == null ) {
        warnings = warning;
      } else {
        warnings.setNextWarning( warning );
      }
    }

  }

  /**
   * @throws SQLClientInfoException
   * @see java.sql.Connection#setClientInfo(java.util.Properties)
   */
  public void setClientInfo( Properties properties ) throws SQLClientInfoException {
    // The keys are copied to an array first, then each one is applied through
    // setClientInfo(String, String); a failure does not stop the loop.
    Object[] keys = properties.keySet().toArray();
    Map<String, ClientInfoStatus> failureMap = new HashMap<String, ClientInfoStatus>();
    SQLClientInfoException exception = null;
    for( int i = 0; i < keys.length; i++ ) {
      try {
        // Keys and values must be Strings; a non-String entry raises ClassCastException, which
        // this loop does not catch.
        setClientInfo( (String)keys[i], (String)properties.get( keys[i] ) );
      } catch( SQLClientInfoException e ) {
        // Only the last caught exception is kept as the cause, while every failed key is recorded
        // in the map with REASON_UNKNOWN.
        exception = e;
        failureMap.put( (String)keys[i], ClientInfoStatus.REASON_UNKNOWN );
      }
    }
    // The combined exception is thrown only after all keys have been tried, so the settings that
    // succeeded stay applied.
    if( !failureMap.isEmpty() ) {
      throw new SQLClientInfoException( failureMap, exception );
    }
  }

  /**
   * @see java.sql.Connection#getClientInfo(java.lang.String)
   */
  public String getClientInfo( String name ) {
    // Settings that setClientInfo can change are read from their live fields; the rest are read
    // from the stored properties.
    if( "alterSession".equals( name ) ) {
      return properties.getProperty( name );
    } else if( "caseSensitive".equals( name ) ) {
      return Boolean.toString( caseSensitive );
    } else if( "dedicated".equals( name ) ) {
      return properties.getProperty( name );
    } else if( "description".equals( name ) ) {
      return properties.getProperty( name );
    } else if( "failover".equals( name ) ) {
      return properties.getProperty( name );
    } else if( "host".equals( name ) ) {
      return properties.getProperty( name );
    } else if( "loadbalance".equals( name ) ) {
      return properties.getProperty( name );
    } else if( "logging".equals( name ) ) {
      return Boolean.toString( logger.logEnabled );
    } else if( "loginTimeout".equals( name ) ) {
      return properties.getProperty( name );
    } else if( "logonMode".equals( name ) ) {
      return properties.getProperty( name );
    } else if( "mapNumbers".equals( name ) ) {
      return Boolean.toString( mapNumbers );
    } else if( "opencursors".equals( name ) ) {
      return properties.getProperty( name );
    } else if( "password".equals( name ) ) {
      return properties.getProperty( name );
    } else if( "port".equals( name ) ) {
      return properties.getProperty( name );
    } else if( "program".equals( name ) ) {
      return properties.getProperty( name );
    } else if( "queryTimeout".equals( name ) ) {
      return Integer.toString( queryTimeout );
    } else if( "reportUnsupportedMethods".equals( name ) ) {
      return properties.getProperty( name );
    } else if( "service".equals( name ) ) {
      // Only service has a default here: an absent value reads as "" rather than null.
      return properties.getProperty( name, "" );
    } else if( "sid".equals( name ) ) {
      return properties.getProperty( name );
    } else if( "sduSize".equals( name ) ) {
      return properties.getProperty( name );
    } else if( "streamstolob".equals( name ) ) {
      return Boolean.toString( streamsToLob );
    } else if( "tables".equals( name ) ) {
      return properties.getProperty( name );
    } else if( "tracePackets".equals( name ) ) {
      return Boolean.toString( tracePackets );
    } else if( "timestampToDate".equals( name ) ) {
      return Boolean.toString( timestampToDate );
    } else if( "user".equals( name ) ) {
      return properties.getProperty( name );
    } else if( "opencursors".equals( name ) ) {
      return properties.getProperty( name );
    } else {
      OraDriver.factory.createSQLException( "unknown property " + name, "01000" );
    }
    // Names not handled above reach this line and yield null.
    return null;

  }

  /**
   * @see java.sql.Connection#getClientInfo()
   */
  public Properties getClientInfo() {
    Properties p = new Properties();
    // Builds the result by calling getClientInfo(String) for each of the first 25 names in
    // OraDriver.propertyNames.
    for( int i = 0; i < 25; i++ ) {
      String s = OraDriver.propertyNames[i];
      p.put( s, getClientInfo( s ) );
    }
    return p;
  }

  /**
   * @see java.sql.Connection#unwrap(java.lang.Class)
   */
  public Object unwrap( Class iface ) throws SQLException {
    // Returns this connection whenever it is an instance of iface; otherwise it throws with SQL
    // state 01000.
    if( isWrapperFor( iface ) ) {
      return this;
    }
    throw OraDriver.factory.createSQLException( getClass().getName() + " does not implements " + iface.getName()
        + ".", "01000" );
  }

  /**
   * @see java.sql.Connection#isWrapperFor(java.lang.Class)
   */
  public boolean isWrapperFor( Class<?> iface ) {
    // isAssignableFrom is tested against the runtime class, so Connection or any superclass
    // matches.
    return iface.isAssignableFrom( getClass() );
  }

  /**
   * {@inheritDoc}
   */
  public Array createArrayOf( String typeName, Object[] elements )
      throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException();
  }

  /**
   * {@inheritDoc}
   * 
   * @see java.sql.Connection#setSchema(java.lang.String)
   */
  public void setSchema( String schema ) {
    // do nothing
  }

  /**
   * {@inheritDoc}
   * 
   * @see java.sql.Connection#getSchema()
   */
  public String getSchema() {
    // The schema is derived from the user property, which is empty when unset, after toIdentifier
    // converts it; setSchema does not change it.
    return toIdentifier( properties.getProperty( "user", "" ) );
  }

  /**
   * {@inheritDoc}
   * 
   * @see java.sql.Connection#abort(java.util.concurrent.Executor)
   */
  public void abort( Executor executor ) {
    // abort returns at once; the connection is closed only when the executor runs the
    // ConnectionCloseTask, which calls close() on this connection.
    executor.execute( new ConnectionCloseTask( this ) );
  }

  /**
   * {@inheritDoc}
   * 
   * @see java.sql.Connection#setNetworkTimeout(java.util.concurrent.Executor,
   *      int)
   */
  public void setNetworkTimeout( Executor t, int time ) {
    // Milliseconds are stored as whole seconds in the same queryTimeout that
    // setClientInfo("queryTimeout") sets. For example, 2500 ms becomes 2, and getNetworkTimeout
    // then returns 2000; anything under 1000 becomes 0.
    queryTimeout = time / 1000;
  }

  /**
   * @see java.sql.Connection#getNetworkTimeout()
   */
  public int getNetworkTimeout() {
    // Converts the stored seconds back to milliseconds, so the result also reflects a queryTimeout
    // set through setClientInfo.
    return queryTimeout * 1000;
  }
  
}
