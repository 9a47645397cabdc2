package com.inet.ora;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringBufferInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Implementation of an Oracle JDBC Driver (Thin Client)
 */
public class OraDriver implements Driver, Runnable {

	/**
   * the factory
   */
  static OraFactory factory = null;
  static {
    try {
      // Ora4Factory is loaded by name, so this class still loads when that class or anything it
      // needs is missing. Any Throwable, including linkage errors, falls back to Ora3Factory.
      Class clazz = Class.forName( "com.inet.ora.Ora4Factory" );
      factory = (OraFactory)clazz.newInstance();
    } catch( Throwable th ) {
     factory = new Ora3Factory();
    }
  }
	
	/**
   * index of the chosen address in the list of hosts
   */
  private int hostIndex = 0;
  
	private final static Random random = new Random(); 
    /**
     * Type code of a cursor.
     */
    public static final int CURSOR = -10;

	/**
	 * connection for login
	 */
	Socket socket = null;
	
	/**
	 * hostname for connecting socket
	 */
  String host = null;
  	
	/**
	 * port for connecting socket
	 */
  int port = 0;
	
	/**
	 * error for not working socket
	 */
	Throwable error = null;

	/**
	 * set when connect stopped waiting for the socket
	 */
	private boolean abandoned = false;

	/**
	 * Trace used to detect whether the driver runs in an applet
	 */
	private static final Throwable creationTrace = new Throwable();

	/**
	 * register the driver with the DriverManager
	 */
	static {
		try { 
			// Registering an instance while the class initializes is what lets DriverManager find
			// this driver after the class is loaded. A failure is only printed, so class
			// initialization itself does not fail.
			DriverManager.registerDriver( new OraDriver() );
		} catch( Throwable th ) {
			th.printStackTrace();
		}
	}
	
	/**
   * attempts to make a database connection
   * @param url  the url to the database
   * @param properties  the connection list with user, password and so on
   * @return The connection to the given url
   * @throws SQLException error during creation
   */
	public Connection connect( String url, Properties properties ) throws SQLException {
		if( !acceptsURL( url ) )
			return null;
		// Setting "unknown" before the lookup means only the first connect starts it. It also
		// leaves a usable value if the lookup is slow or fails.
		if( OraConnection.hostName == null ) {
			OraConnection.hostName = "unknown";
			try {
				Thread thread = new Thread( this );
				thread.start();
				// The local host-name lookup may block, so connect waits for it at most 100 ms. If
				// the thread finishes later, it still overwrites hostName.
				thread.join( 100 );
			} catch( Exception e ) { // this may fail for example in applets
				// Without a thread the lookup runs inline. run() takes the lookup branch only
				// while host is null.
				run();
			}//catch( Exception e )
		}

		Properties connectionProps = parseUrl( url, properties );
    // check for enabling logging        
    if( "true".equals( connectionProps.getProperty( "traceToSysStream" ) ) || "true".equals( connectionProps.getProperty( "logging" ) ) ) {
      // Either property turns on writing to System.out in log() and logStackTrace().
      logEnabled = true;
    }
    if( isLoggingEnabled() ) {
      // do not write the password to the log
      Properties loggedProps = (Properties)connectionProps.clone();
      if( loggedProps.containsKey( "password" ) ) {
        loggedProps.put( "password", "*****" );
      }//if
      log( null, loggedProps.toString() );
    }
    // get the login timeout property
    int loginTimeout;
    String loginTimeoutStr = connectionProps.getProperty( "loginTimeout" );
    if( loginTimeoutStr != null ) {
      // The value is in seconds. A non-numeric value makes parseInt throw NumberFormatException.
      loginTimeout = Integer.parseInt( loginTimeoutStr );
    } else {
      loginTimeout = DriverManager.getLoginTimeout();
    }//else
    // For example, 30 becomes 30000. A result of 0 means no timeout: the socket is then opened
    // directly in this thread.
    loginTimeout *= 1000; // convert in milliseconds
    
    // check for failover definition
    boolean failOver = "true".equals( connectionProps.getProperty( "failover", "false" ) );
    // get the host address ore list of host address
    boolean useLoadbalance = failOver;
    // An explicit loadbalance value overrides the default, which follows failover.
    String lbProp = connectionProps.getProperty( "loadbalance" );
    if( lbProp != null ) {
      useLoadbalance = "true".equals( lbProp );
    }//if
    Vector addresses = new Vector( 2 );
    String host = connectionProps.getProperty( "host", "localhost" );
    String port = connectionProps.getProperty( "port", "1521" );
    // The list order is: the primary host/port at index 0, then failoverhost/failoverport (only if
    // both are set), then host1/port1, host2/port2 and so on.
    addresses.addElement( new String[]{host, port} );
    // read failoverhost and failoverport 
    String failoverHost = connectionProps.getProperty( "failoverhost" );
    String failoverPort = connectionProps.getProperty( "failoverport" );
    if( failoverHost != null && failoverPort != null ) {
      addresses.addElement( new String[]{failoverHost, failoverPort} );
    }//if
    if( failOver ) {
      // The copy keeps the hostN/portN removals below out of the Properties object that parseUrl
      // returned.
      connectionProps = (Properties)connectionProps.clone();
    }//if
    // enumerate over the hosts; a missing host or port is taken from the previous entry
    for( int i = 1;; i++ ) { 
      String newHost = connectionProps.getProperty( "host" + i );
      String newPort = connectionProps.getProperty( "port" + i );
      if( newHost != null || newPort != null ) {
        if( newHost != null ) {
          host = newHost;
        }//if
        if( newPort != null ) {
          port = newPort;
        }//if
        addresses.addElement( new String[]{host, port} );
        if( failOver ) {
          connectionProps.remove( "host" + i );
          connectionProps.remove( "port" + i );
        }//if
      } else {
        break; // all hosts and port in list, try to connect
      }//else
    }//for
    // try to connect to one of the possible hosts
    int index = 0;
    while( addresses.size() != 0 ) {
      // These are saved on every attempt and restored in finally. The finally also runs after the
      // successful return, so createConnection must read host and port before returning.
      String initialHost = connectionProps.getProperty( "host" );
      String initialPort = connectionProps.getProperty( "port" );
      try {
        // Without load balancing, the index stays at the index just removed. The next entry shifts
        // into it, so the addresses are tried in list order.
        String[] hostAndPort;
        synchronized( this ) {
          hostIndex = index;
          hostAndPort = pickAddress( addresses, useLoadbalance );
          index = hostIndex;
        }
        // set the new host and port
        connectionProps.put( "host", hostAndPort[0] );
        connectionProps.put( "port", hostAndPort[1] );
        String tryHost = hostAndPort[0];
        int tryPort = Integer.parseInt( hostAndPort[1] );
        this.host = tryHost;
        this.port = tryPort;
        log( null, "Try: " + tryHost + ":" + tryPort );
        Socket socket;
        if( loginTimeout == 0 ) {
          socket = new Socket( tryHost, tryPort );
        } else {
          // A separate instance is used, so the thread's socket and error fields are not shared
          // with this driver.
          OraDriver connectThread = new OraDriver();
          connectThread.host = tryHost;
          connectThread.port = tryPort;
          try {
            Thread thread = new Thread( connectThread );
            thread.start();
            // The join waits at most loginTimeout ms. The thread may still be connecting when it
            // returns.
            thread.join( loginTimeout );
          } catch( Exception e ) { // this may fail for example in applets
            connectThread.run();
          }//catch( Exception e )
          // check if a trowable was creted by the thread
          if( connectThread.error != null ) {
            throw factory.createSQLException( null, connectThread.error );
          }//if
          // check if we get a socket
          synchronized( connectThread ) {
            socket = connectThread.socket;
            // a socket that is opened after this point is closed by the thread
            connectThread.abandoned = socket == null;
          }
          // A null socket without an error means the connect did not finish within loginTimeout.
          if( socket == null ) {
            throw factory.createSQLException( "A timeout occured while trying to login." );
          } else {
            // set sotimeout on the connection
            socket.setSoTimeout( loginTimeout );
          }//else
        }//else
        OraConnection connection = factory.createConnection( this, connectionProps, socket );
        log( connection, "returning new connection" );
        return connection;
      } catch( Exception e ) {
        // index is the index of the address that was just tried.
        addresses.removeElementAt( index );
        if( !failOver || addresses.size() == 0 ) {
          throw factory.createSQLException( null, e );
        }//if
      } finally {
        // restore the initial host and port
        connectionProps.put( "host", initialHost );
        connectionProps.put( "port", initialPort );
      }//finally
    }//while
		return null;
	}//connect( String, Properties ) 

  /**
   * pick one of the hosts from the host list
   * @param addresses the host list
   * @param useLoadbalance true, if load balance is on
   * @return host and port of the picked address
   */
  private String[] pickAddress( Vector addresses, boolean useLoadbalance ) {
    if( useLoadbalance ) {
      // This gives a random index from 0 to size-1 into the remaining addresses.
      hostIndex = Math.abs( random.nextInt() ) % addresses.size();
    }//if
    return (String[])addresses.elementAt( hostIndex );
  }//pickAddress( Vector, boolean )

	/**
   * Returns true if the driver thinks that it can open a connection
	 * to the given URL
	 * @param url url to check againt
   */
	public boolean acceptsURL( String url )  throws SQLException {
		if( url == null )
			return false;
		// Only the prefix is checked. Everything after it is left to parseUrl.
		return url.startsWith( "jdbc:inetora" );
	}//acceptsURL( String )

	/**
   * This function returns possible properties to be set on the connection
   * @param url url to the database
   * @param properties properties wich will be used for parsing the url
   * @return A driver info
   * @throws SQLException error during creation
   */
	public DriverPropertyInfo[] getPropertyInfo( String url, Properties properties ) throws SQLException {
    try {
      // The reported values come from the parsed URL, so they include the defaults that parseUrl
      // fills in.
      Properties props = parseUrl( url, properties );

      String[] booleanChoice = new String[]{"true", "false"};
      
  		// create a list of known properties
			DriverPropertyInfo[] info = new DriverPropertyInfo[25];
      // user
			info[0] = new DriverPropertyInfo( "user", null );
			info[0].required = true;
			info[0].value = props.getProperty( "user" );
			info[0].description = "The database user.";
      // password
			info[1] = new DriverPropertyInfo( "password", null );
			info[1].required = true;
			info[1].value = props.getProperty( "password" );
			info[1].description = "Password of the database user.";
      // alterSession
      info[2] = new DriverPropertyInfo( "alterSession", null );
      info[2].required = false;
      info[2].value = props.getProperty( "alterSession" );
      info[2].description = "If set to true, the driver alters the session depending on the clients locale.";
      info[2].choices = booleanChoice;
      // caseSensitive
      info[3] = new DriverPropertyInfo( "caseSensitive", null );
      info[3].required = false;
      info[3].value = props.getProperty( "caseSensitive" );
      info[3].description = "If set to true, the driver treats column and table names case sensitive.";
      info[3].choices = booleanChoice;
      // dedicated
      info[4] = new DriverPropertyInfo( "dedicated", null );
      info[4].required = false;
      info[4].value = props.getProperty( "dedicated" );
      info[4].description = "If set to true, the driver tries to get dedicated connections.";
      info[4].choices = booleanChoice;
      // description
      info[5] = new DriverPropertyInfo( "description", null );
      info[5].required = false;
      info[5].value = props.getProperty( "description" );
      info[5].description = "For free use.";
      // failover
      info[6] = new DriverPropertyInfo( "failover", null );
      info[6].required = false;
      info[6].value = props.getProperty( "failover" );
      info[6].description = "If set on true, the driver connects to set alternative hosts, if connecting failed.";
      info[6].choices = booleanChoice;
      // host
			info[7] = new DriverPropertyInfo( "host", null );
			info[7].required = false;
			info[7].value = props.getProperty( "host" );
			info[7].description = "The database host.";
      // loadbalance
      info[8] = new DriverPropertyInfo( "loadbalance", null );
      info[8].required = false;
      info[8].value = props.getProperty( "loadbalance" );
      info[8].description = "If set on true, driver connects to one of the given hosts.";
      info[8].choices = booleanChoice;
      // logging
      info[9] = new DriverPropertyInfo( "logging", null );
      info[9].required = false;
      info[9].value = props.getProperty( "logging" );
      info[9].description = "If set to true, the driver is calling DriverManager.setLogStream( System.out ) if no other logstream is set.";
      info[9].choices = booleanChoice;
      // loginTimeout
      info[10] = new DriverPropertyInfo( "loginTimeout", null );
      info[10].required = false;
      info[10].value = props.getProperty( "loginTimeout" );
      info[10].description = "Override the value of DriverManager.getLoginTimeout()";
      // logonMode
      info[11] = new DriverPropertyInfo( "logonMode", null );
      info[11].required = false;
      info[11].value = props.getProperty( "logonMode" );
      info[11].description = "Logon mode for the user sys ( normal, sysdba, sysoper ).";
      // mapNumbers
      info[12] = new DriverPropertyInfo( "mapNumbers", null );
      info[12].required = false;
      info[12].value = props.getProperty( "mapNumbers" );
      info[12].description = "If set to true, getObject() on number column returns objects depending on the columns precision. If set to false it will return instances of BigDecimal always.";
      info[12].choices = booleanChoice;
      // port
			info[13] = new DriverPropertyInfo( "port", null );
			info[13].required = false;
			info[13].value = props.getProperty( "port" );
			info[13].description = "The port on which the server is listen.";
      // program
			info[14] = new DriverPropertyInfo( "program", null );
			info[14].required = false;
			info[14].value = props.getProperty( "program" );
			info[14].description = "Program name (appears in v$session).";
      // queryTimeout
      info[15] = new DriverPropertyInfo( "queryTimeout", null );
      info[15].required = false;
      info[15].value = props.getProperty( "queryTimeout" );
      info[15].description = "Default value for Statement.setQueryTimeout(). Per default this value is 5*logintimeout.";
      // reportUnsupportedMethods
      info[16] = new DriverPropertyInfo( "reportUnsupportedMethods", null );
      info[16].required = false;
      info[16].value = props.getProperty( "reportUnsupportedMethods" );
      info[16].description = "If set to true the driver throws exceptions on unsupported methods.";
      info[16].choices = booleanChoice;
      // service
      info[17] = new DriverPropertyInfo( "service", null );
      info[17].required = false;
      info[17].value = props.getProperty( "service" );
      info[17].description = "The network servicename of a database. See the service_names parameter in init.ora (or init<dbName>.ora) file. If you set both, sid and service name, the service name will be used for connection.";
      // sid
			info[18] = new DriverPropertyInfo( "sid", null );
			info[18].required = false;
			info[18].value = props.getProperty( "sid" );
			info[18].description = "The insance name of the database.";
      // sduSize
			info[19] = new DriverPropertyInfo( "sduSize", null );
			info[19].required = false;
			info[19].value = props.getProperty( "sduSize" );
			info[19].description = "The maximum packet size the driver is sending.";
      // streamstolob
      info[20] = new DriverPropertyInfo( "streamstolob", null );
      info[20].required = false;
      info[20].value = props.getProperty( "streamstolob" );
      info[20].description = "Change stream parameter to CLOB/BLOB parameter to make it compatible with this data types. Without it streams are only compatible until 4000 bytes.";
      info[20].choices = booleanChoice;
      // tables
      info[21] = new DriverPropertyInfo( "tables", null );
      info[21].required = false;
      info[21].value = props.getProperty( "tables" );
      info[21].description = "If set to true, the driver use temporary tables for scrollable resultsets in case it cannot get the affected rowids.";
      info[21].choices = booleanChoice;
      // tracePackets
			info[22] = new DriverPropertyInfo( "tracePackets", null );
			info[22].required = false;
			info[22].value = props.getProperty( "tracePackets" );
			info[22].description = "If set to true, the driver dumps out the network packets.";
      info[22].choices = booleanChoice;
      // timestampToDate
      info[23] = new DriverPropertyInfo( "timestampToDate", null );
      info[23].required = false;
      info[23].value = props.getProperty( "timestampToDate" );
      info[23].description = "If the Java parameter Timestamp should convert to the Oracle data type DATE. " +
        "This both data types are not 100% compatible. For example for usage of indexes. This parameter " +
        "has an effect for PreparedStatement parameters and the ts escape clause.";
      info[23].choices = booleanChoice;
      // opencursors
      info[24] = new DriverPropertyInfo( "opencursors", null );
      info[24].required = false;
      info[24].value = props.getProperty( "opencursors" );
      info[24].description = "The value is only used if you have no access to the table v$parameter.";
			return info;
		} catch( Throwable th ) {
		  throw factory.createSQLException( null, th );
		}//catch
	}//getPropertyInfo( String, Properties )

	/**
   * Returns the major version of the driver.
   */
  public int getMajorVersion() {
    return 2;
	}//getMajorVersion()

	/**
   * Returns the minor version of the driver.
   */
  public int getMinorVersion() {
    return 12;
	}//getMinorVersion()

	/**
   * Gets whether this is a JDBC standard compliant driver
   * @return true if this is a JDBC compiant driver
   */
	public boolean jdbcCompliant() {
    return true;
	}//jdbcCompliant()

	/**
	 * used to create the connection in a thread and with timeout ability.
	 */
	public void run() {
		// run() has two jobs. With host set it opens the socket for connect(); otherwise it looks
		// up the local host name.
		if( host != null ) {
			try {
				Socket newSocket = new Socket( host, port );
				synchronized( this ) {
					if( abandoned ) {
						newSocket.close();
					} else {
						socket = newSocket;
					}
				}
   		} catch( Throwable th ) {
   			// The error is stored so that connect() can rethrow it after the join.
   			error = th;
   		}//catch( Throwable th )
			return;
		} else {
			try {
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				PrintStream out = new PrintStream( bout );
				// creationTrace is created during class initialization. Its printed stack is
				// searched for "applet", and the lookup is skipped when that text is found.
				creationTrace.printStackTrace( out );
				String temp = bout.toString();
				if( temp.indexOf( "applet" ) < 0 ) { // this may not work in applets
					OraConnection.hostName = InetAddress.getLocalHost().getHostName();
				}//if
			} catch( Throwable th ) {
				logStackTrace( th );
			}//catch( Throwable th )
		}//else
	}//run()

	/**
	 * Parse the url and create a properties object from it
	 */
	static Properties parseUrl( String url, Properties props ) throws SQLException {
		if( props == null )
			props = new Properties();
		else
			props = (Properties)props.clone();
		try {
			props.put( "url", url );
			// read the parameters after '?' into the properties
			int fragmentIndex = url.indexOf( '?' );
			// A '?' at index 0 is not taken as the start of parameters.
			if( fragmentIndex > 0 ) {
				String parameters = url.substring( fragmentIndex + 1 );
				// Both '&' and ';' separate parameters. They become line breaks so Properties.load
				// reads one key=value per line. For example, "user=a&password=b" becomes
				// "user=a\npassword=b".
				parameters = parameters.replace( '&', '\n' );
				parameters = parameters.replace( ';', '\n' );
				StringBufferInputStream in = new StringBufferInputStream( parameters );
				// The earlier properties become defaults. URL parameters then override them
				// without changing that object, and getProperty still falls back to it.
				props = new Properties( props );
				props.load( in );
				
				url = url.substring( 0, fragmentIndex );
			}//if

			String host = null;
			String port = null;
      String service_name = null;
      String sid = null;

      int openBracket = url.indexOf( '[' );
      int closeBracket = url.indexOf( ']' );

      if( openBracket == -1 && closeBracket == -1 ) {
        // The first two tokens are skipped, the "jdbc" and "inetora" parts. For example,
        // "jdbc:inetora:dbhost:1522:orcl" gives host dbhost, port 1522 and sid orcl.
        StringTokenizer tk = new StringTokenizer( url, ":" );
        try {
          tk.nextToken();
          tk.nextToken();
        } catch( NoSuchElementException ex ) {}
        host = tk.hasMoreTokens() ? tk.nextToken() : "localhost";
        port = tk.hasMoreTokens() ? tk.nextToken() : "1521";
        if( tk.hasMoreTokens() ) {
          sid = tk.nextToken();
        }//if
      } else if( openBracket == -1 || closeBracket == -1 || openBracket >= closeBracket ) {
        if( openBracket == -1 ) {
          throw factory.createSQLException( null, "missing [ in IPv6 adress.", "S1000" );
        } else {
          throw factory.createSQLException( null, "missing ] in IPv6 adress.", "S1000" );
        }
      } else {
        // The host keeps its brackets. For example, "jdbc:inetora:[::1]:1522:orcl" gives host
        // "[::1]", and ":1522:orcl" is then tokenized into port and sid.
        host = url.substring( openBracket, closeBracket + 1).trim();
        String urlAfterV6Address = url.substring( closeBracket + 1, url.length() );
        StringTokenizer tk = new StringTokenizer( urlAfterV6Address, ":" );
        port = tk.hasMoreTokens() ? tk.nextToken() : "1521";
        if( tk.hasMoreTokens() ) {
          sid = tk.nextToken();
        }//if
      }

      service_name = props.getProperty( "service" );

      // A sid in the URL wins over a sid property. A service property wins over any sid, and in
      // that case the URL sid is not stored. With neither, the sid defaults to "orcl".
      if( sid == null && service_name == null ) {
        props.put( "sid", props.getProperty( "sid", "orcl" ) );
      } else if( sid != null && service_name == null ) {
        props.put( "sid", sid );
      } else {
        props.put( "service", service_name );
      }//else

			// Each default applies only when the key is missing from both the URL parameters and
			// the caller's properties, because getProperty also consults the defaults.
			if( props.getProperty( "user" ) == null )
				props.put( "user", "scott" );
			if( props.getProperty( "password" ) == null )
				props.put( "password", "tiger" );
			if( props.getProperty( "host" ) == null )
				props.put( "host", host );
			if( props.getProperty( "port" ) == null )
				props.put( "port", port );
			if( props.getProperty( "logonMode" ) == null )
				props.put( "logonMode", "normal" );
			if( props.getProperty( "reportUnsupportedMethods" ) == null )
				props.put( "reportUnsupportedMethods", "false" );
			if( props.getProperty( "tracePackets" ) == null )
				props.put( "tracePackets", "false" );
			if( props.getProperty( "program" ) == null )
				props.put( "program", "i-net Oranxo(tm)" );
			if( props.getProperty( "mapNumbers" ) == null )
				props.put( "mapNumbers", "true" );
      if( props.getProperty( "alterSession" ) == null )
        props.put( "alterSession", "false" );
      if( props.getProperty( "dedicated" ) == null )
        props.put( "dedicated", "false" );
      if( props.getProperty( "tables" ) == null )
        props.put( "tables", "false" );
      if( props.getProperty( "description" ) == null )
        props.put( "description", "" );
      if( props.getProperty( "failover" ) == null )
        props.put( "failover", "false" );
      // This must stay after the failover default, since loadbalance copies failover's effective
      // value.
      if( props.getProperty( "loadbalance" ) == null )
        props.put( "loadbalance", props.getProperty( "failover" ) );
      if( props.getProperty( "sduSize" ) == null )
        props.put( "sduSize", "2920" );
      if( props.getProperty( "logging" ) == null )
        props.put( "logging", "false" );
      if( props.getProperty( "caseSensitive" ) == null )
        props.put( "caseSensitive", "false" );
      if( props.getProperty( "loginTimeout" ) == null )
        props.put( "loginTimeout", Integer.toString( DriverManager.getLoginTimeout() ) );
      if( props.getProperty( "queryTimeout" ) == null )
        props.put( "queryTimeout", Integer.toString( DriverManager.getLoginTimeout() * 5 ) );
      if( props.getProperty( "timestampToDate" ) == null )
        props.put( "timestampToDate", "false" );
      if( props.getProperty( "opencursors" ) == null )
        props.put( "opencursors", "300" );
      if( props.getProperty( "streamstolob" ) == null )
        props.put( "streamstolob", "false" );

			return props;
		} catch( Throwable th ) {
			throw factory.createSQLException( null, th );
		}//catch
	}//parseUrl( String, Properties )

	/**
   * calculates the offset between two dates in msec
   * @param date date
   * @param cal Calendar instance
   * @return differenz in msec
   */
	static int timezoneOffset( java.util.Date date, Calendar cal ) {
		cal.setTime( date );
      // The result is the default zone's offset minus the calendar's offset at that date, both
      // including DST. For example, a UTC calendar with a default zone of UTC+1 and no DST gives
      // 3600000.
      int off = -cal.get( Calendar.ZONE_OFFSET ) - cal.get( Calendar.DST_OFFSET );  // offset of the given calendar
      Calendar cal2 = Calendar.getInstance(); // calendar of the default time zone
      cal2.setTime( date );
      return off + cal2.get( Calendar.ZONE_OFFSET ) + cal2.get( Calendar.DST_OFFSET );
	}//timezoneOffset( java.util.Date, Calendar )

  /**
   * used to check for logging
   * @return true if logging is enabled
   */
  boolean isLoggingEnabled() {
    // Logging counts as on when DriverManager has a log writer or logEnabled is set.
    if( DriverManager.getLogWriter() != null || logEnabled ) {
      return true;
    }//if
    return false;
  }//isLoggingEnabled()

  /**
   * used to write login information to the log writer
   * @param conn    the connection
   * @param message a message to be logged
   */
  void log( OraConnection conn, String message ) {
    // A null message writes nothing.
    if( message == null ) {
      return;
    }//if
    PrintWriter pw = DriverManager.getLogWriter();
    if( pw != null ) {
      // Locking the shared writer keeps the parts of one message from interleaving with other
      // threads' output.
      synchronized( pw ) { 
        pw.print( "[OraDriver] " );
        if( conn != null ) {
          pw.print( '#' );
          pw.print( conn.connectionNumber );
          pw.print( ' ' );
        }//if
        pw.println( message );
        pw.flush();
      }//synchronized
    }//if
    if( logEnabled ) {
      System.out.print( "[OraDriver] " );
      if( conn != null ) {
        System.out.print( '#' );
        System.out.print( conn.connectionNumber );
        System.out.print( ' ' );
      }//if
      System.out.println( message );
    }//if
  }//log( OraConnection, String )

  /**
   * used to log a stack trace
   * @param throwable the throwable
   */
  void logStackTrace( Throwable throwable ) {
    PrintWriter pw = DriverManager.getLogWriter();
    if( pw != null ) {
      throwable.printStackTrace( pw );
      pw.flush();
    }//if
    if( logEnabled ) {
      throwable.printStackTrace( System.out );
    }//if
  }//logStackTrace( Throwable )

  /**
   * the names of the 25 connection properties, in the order of getPropertyInfo
   */
  static final String[] propertyNames = { "user", "password", "alterSession", "caseSensitive", "dedicated",
      "description", "failover", "host", "loadbalance", "logging", "loginTimeout", "logonMode", "mapNumbers", "port",
      "program", "queryTimeout", "reportUnsupportedMethods", "service", "sid", "sduSize", "streamstolob", "tables",
      "tracePackets", "timestampToDate", "opencursors" };

  /**
   * The driver logs through DriverManager's log writer, not through java.util.logging.
   */
  public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
    throw new java.sql.SQLFeatureNotSupportedException();
  }

  /**
   * logging status
   */
  boolean logEnabled;
}//OraDriver
