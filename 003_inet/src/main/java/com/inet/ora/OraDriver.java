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
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This class implements a JDBC Driver for Oracle databases.
 */
public class OraDriver implements Driver, Runnable{

    static{
        // register this driver with the DriverManager
        try{
            // Failures are only printed, so loading the class never fails because of registration.
            DriverManager.registerDriver( new OraDriver() );
        }catch( Throwable e ){
            e.printStackTrace();
        }
    }

    /** major version of driver */
    final static int majorVersion = 2;

    /** minor version of driver */
    final static int minorVersion = 4;

    /** default program name */
    final static String defaultProgram = "Example Driver(tm)";

    /** Socket of driver */
    Socket socket = null;

    /** Host name for connecting*/
    String host = null;

    /** Port number for connecting*/
    int port = 0;

    /** trowable for reporting the problems during connect */
    Throwable connectError = null;

    /** Currsor returned by the database */
    public final static int CURSOR = -10;

    /** stack trace of the class initialization, used to detect whether the driver runs in an applet */
    static private final Throwable creationTrace = new Throwable();

    /** The connection for connecting to the database*/
    OraConnection connection = null;

    /**
     * The constructor for the Driver.
     */
    public OraDriver(){
    }

    /**
     * The method for connect to the database.
     *
     * @param  url         the url
     * @param  properties  the connection properties
     */
    public Connection connect( String url, Properties properties )
             throws java.sql.SQLException{
        // determine if this driver accepts the url
        if( !acceptsURL( url ) ){
            // Returning null for a foreign URL lets DriverManager try the other registered
            // drivers.
            return null;
        }
        OraConnection con = null;
        try{
            // clientHost is set to "unknown" before the lookup starts. So only the first connect
            // in the JVM looks up the host name, and a lookup that outlasts the 100 ms wait does
            // not hold up the connect. run() does the lookup only while this object's host is
            // still null.
            if( OraConnection.clientHost == null ){
                OraConnection.clientHost = "unknown";
                try{
                    Thread th = new Thread( this );
                    th.start();
                    th.join( 100 );
                }catch( Exception e ){
                    // If no thread can be started, the lookup runs inline without the time limit.
                    run();
                }
            }
            Properties connectProps = parseUrl( url, properties );
            String host = connectProps.getProperty( "host" );
            int port = Integer.parseInt( connectProps.getProperty( "port" ) );
            // The value is in seconds; e.g. 30 gives a timeout of 30000 ms.
            String timeoutStr = properties.getProperty( "loginTimeout" );
            // timeout is in milliseconds
            int timeout = ( timeoutStr != null ? Integer.parseInt( timeoutStr ) : DriverManager.getLoginTimeout() ) * 1000;
            Socket s;
            // 0 opens the socket on this thread with no limit on connecting or reading.
            if( timeout == 0 ){
                s = new Socket( host, port );
            }else{
                // open the socket in a separate thread to be able to time out
                OraDriver toDriver = new OraDriver();
                // A fresh driver with host set makes run() open the socket instead of looking up
                // the host name.
                toDriver.host = host;
                toDriver.port = port;
                try{
                    Thread th = new Thread( toDriver );
                    th.start();
                    // join returns once the socket is open, the attempt fails, or timeout ms pass.
                    // A null socket with no error means the time ran out.
                    th.join( timeout );
                }catch( Exception e ){
                    toDriver.run();
                }
                synchronized( toDriver ){
                    if( toDriver.connectError != null ){
                        throw toSqlException( toDriver.connectError );
                    }else{
                        s = toDriver.socket;
                        if( s == null ){
                            // The error also tells run() to close a socket that opens later.
                            toDriver.connectError = createSqlException( "A timeout occured while trying to login." );
                            throw ( java.sql.SQLException )toDriver.connectError;
                        }
                    }
                }
                // The same millisecond value also limits each read on the connection.
                s.setSoTimeout( timeout );
            }
            con = new OraConnection( this, connectProps, s );
            logMessage( "returning new connection" );
            return con;
        }catch( Throwable t ){
            java.sql.SQLException e = toSqlException( t );
            try{
                // On failure, keys starting with "failover" replace the plain ones for one retry,
                // e.g. "failoverhost"="db2" becomes "host"="db2". 8 is the length of "failover".
                if( "true".equals( properties.getProperty( "failover" ) ) ){
                    Properties failoverProps = ( Properties )properties.clone();
                    // Removed first so the retry does not fail over again and no empty key is
                    // created.
                    failoverProps.remove( "failover" );
                    for( Enumeration enumeration = failoverProps.keys(); enumeration.hasMoreElements(); ){
                        String key = enumeration.nextElement().toString();
                        if( key.startsWith( "failover" ) ){
                            failoverProps.put( key.substring( 8 ), failoverProps.getProperty( key ) );
                            failoverProps.remove( key );
                        }
                    }
                    return connect( "jdbc:inetora", failoverProps );
                }
            }catch( Throwable t2 ){
                // If the retry also fails, its error is chained to the first one, and the first
                // one is thrown.
                e.setNextException( toSqlException( t2 ) );
            }
            try{
                // log the connection properties without the passwords
                if( isLogging() ){
                    Properties logProps = ( Properties )properties.clone();
                    for( Enumeration enumeration = properties.keys(); enumeration.hasMoreElements(); ){
                        Object key = enumeration.nextElement();
                        if( key.toString().toLowerCase().endsWith( "password" ) ){
                            logProps.put( key, "****" );
                        }else if( "url".equals( key ) ){
                            String logUrl = properties.getProperty( "url" );
                            int q = logUrl.indexOf( '?' );
                            if( q > 0 ){
                                logProps.put( key, logUrl.substring( 0, q ) + "?****" );
                            }
                        }
                    }
                    logMessageFor( null, logProps.toString() );
                }
            }catch( Throwable th ){
                // ignore
            }
            throw e;
        }
    }

    /**
     * The method should indicate whether or not the driver is the right one for this url.
     *
     * @param  url                  the url for the check
     */
    public boolean acceptsURL( String url )
             throws java.sql.SQLException{
        if( url == null ){
            return false;
        }
        // Prefix match only, so anything starting with "jdbc:inetora" is accepted.
        return url.startsWith( "jdbc:inetora" );
    }

    /**
     * The method to get the properties of Driver
     *
     * @param  url         the url
     * @param  properties  the connection properties
     */
    public DriverPropertyInfo[] getPropertyInfo( String url, Properties properties )
             throws java.sql.SQLException{
        try{
            DriverPropertyInfo[] dpis = new DriverPropertyInfo[5];
            // Values are read after parseUrl, so defaults such as the port are shown.
            properties = parseUrl( url, properties );
            dpis[0] = new DriverPropertyInfo( "user", null );
            dpis[0].required = true;
            dpis[1] = new DriverPropertyInfo( "password", null );
            dpis[1].required = true;
            dpis[2] = new DriverPropertyInfo( "host", null );
            dpis[2].required = false;
            dpis[3] = new DriverPropertyInfo( "port", null );
            dpis[3].required = false;
            dpis[4] = new DriverPropertyInfo( "service", null );
            dpis[4].required = false;

            for( int i = 0; i < dpis.length; i++ ){
                dpis[i].value = properties.getProperty( dpis[i].name );
            }
            return dpis;
        }catch( Throwable t ){
            throw toSqlException( t );
        }
    }

    /**
     * The method to get the fist param in the Version "2.x.x"
     */
    public int getMajorVersion(){
        return majorVersion;
    }

    /**
     * The method to get the second param in the Version "x.4.x"
     */
    public int getMinorVersion(){
        return minorVersion;
    }

    /**
     * The method is to check if driver JDBC-compliant<br>
     * This driver reports itself as JDBC compliant
     */
    public boolean jdbcCompliant(){
        return true;
    }

    /** run method for the thread to avoid timeout on connect */
    public void run(){
        // There are two modes, chosen by host. With host set, it opens the socket and keeps it or
        // the error in fields. Without host, it looks up the local host name.
        if( host != null ){
            // check if we are in connect-mode
            try{
                Socket s = new Socket( host, port );
                synchronized( this ){
                    if( connectError == null ){
                        socket = s;
                        return;
                    }
                }
                s.close();
            }catch( Throwable t ){
                synchronized( this ){
                    connectError = t;
                }
            }
            return;
        }
        // else we are in getHostName-mode
        try{
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream( out );
            creationTrace.printStackTrace( ps );
            // The class-init stack trace is searched for "applet". If found, the lookup is skipped
            // and clientHost stays "unknown".
            if( out.toString().indexOf( "applet" ) < 0 ){
                OraConnection.clientHost = InetAddress.getLocalHost().getHostName();
            }
        }catch( Throwable t ){
            logStackTrace( t );
            // we can not do more, but the host should now have a "unknown" Name
        }
    }

    /**
     * convert any throwable to an SQLException
     * @param t Throwanle or Exception to convert
     */
    static java.sql.SQLException toSqlException( Throwable t ){
        if( t instanceof java.sql.SQLException ){
            return( java.sql.SQLException )t;
        }
        // Errors are rethrown, not wrapped, so callers that catch Throwable still let them
        // through.
        if( t instanceof Error ){
            throw( Error )t;
        }
        PrintWriter log = DriverManager.getLogWriter();
        if( log != null ){
            t.printStackTrace( log );
            log.flush();
        }
        // Other throwables are logged to DriverManager's writer, if any, and then wrapped.
        return new com.inet.ora.SQLException( t );
    }

    /**
     * Create a SQLException from a given error message and the sql state
     *
     * @param con                The connection, not used
     * @param message            The textmessage a trace
     * @param sqlState           The Code on whicht the textmessage based
     * @return SQLException
     */
    static java.sql.SQLException createSqlException( OraConnection con, String message, String sqlState ){
        // con is ignored; only the prefixed text and sqlState are used.
        String text = "[OraDriver] " + message;
        return new java.sql.SQLException( text, sqlState );
    }

    /**
     * Create a SQLException from a given error message
     *
     * @param message            The textmessage a trace
     * @return SQLException
     */
    static java.sql.SQLException createSqlException( String message ){
        String text = "[OraDriver] " + message;
        return new java.sql.SQLException( text );
    }

    /**
     * Parse url for the database name and write the name-value pair in to the properties<br>
     * jdbc:inetora:host:1521:service
     *
     * @param url URL for the connect
     * @param properties Properties for the connect
     * @return Properties for the connect
     */
    Properties parseUrl( String url, Properties properties )
             throws java.sql.SQLException{
        try{
            // "url" goes into the caller's object, including any query part.
            properties.put( "url", url );
            properties = new Properties( properties );
            int l = url.indexOf( '?' );
            // Example: "jdbc:inetora:dbhost:1522:prod?user=a&password=b" becomes the lines
            // "user=a" and "password=b". These are loaded into a new Properties that uses the
            // caller's as defaults, so query values override given ones. A '?' at index 0 is not
            // taken as a query.
            if( l > 0 ){
                String p = url.substring( l + 1 ).replace( '&', '\n' );
                StringBufferInputStream stringBufferInputStream = new StringBufferInputStream( p );
                properties = new Properties( properties );
                // StringBufferInputStream keeps only the low byte of each char, and load applies
                // its backslash escapes.
                properties.load( stringBufferInputStream );
                url = url.substring( 0, l );
            }
            // StringTokenizer skips empty fields, so "jdbc:inetora::1522" yields host "1522".
            // Fewer than two tokens throws, and the error becomes a SQLException.
            StringTokenizer tokenizer = new StringTokenizer( url, ":" );
            // skip the "jdbc" and "inetora" parts
            tokenizer.nextToken();
            tokenizer.nextToken();
            String hostStr = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "localhost";
            String portStr = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "1521";
            String serviceStr = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "orcl";
            // Each default is set only when no value exists yet, including in the defaults layer,
            // so explicit properties win over the host, port and service from the URL path.
            if( properties.getProperty( "user" ) == null ){
                properties.put( "user", "scott" );
            }
            if( properties.getProperty( "password" ) == null ){
                properties.put( "password", "tiger" );
            }
            if( properties.getProperty( "host" ) == null ){
                properties.put( "host", hostStr );
            }
            if( properties.getProperty( "port" ) == null ){
                properties.put( "port", portStr );
            }
            if( properties.getProperty( "service" ) == null ){
                // "sid" is used as the service when no service is given.
                properties.put( "service", properties.getProperty( "sid", serviceStr ) );
            }
            if( properties.getProperty( "logonMode" ) == null ){
                properties.put( "logonMode", "normal" );
            }
            if( properties.getProperty( "reportUnsupportedMethods" ) == null ){
                properties.put( "reportUnsupportedMethods", "false" );
            }
            if( properties.getProperty( "logging" ) == null ){
                properties.put( "logging", "false" );
            }
            if( properties.getProperty( "tracePackets" ) == null ){
                properties.put( "tracePackets", "false" );
            }
            if( properties.getProperty( "program" ) == null ){
                properties.put( "program", defaultProgram );
            }
            if( properties.getProperty( "mapNumbers" ) == null ){
                properties.put( "mapNumbers", "true" );
            }
            if( properties.getProperty( "alterSession" ) == null ){
                properties.put( "alterSession", "false" );
            }
            if( properties.getProperty( "dedicated" ) == null ){
                properties.put( "dedicated", "false" );
            }
            if( properties.getProperty( "tables" ) == null ){
                properties.put( "tables", "false" );
            }
            if( properties.getProperty( "description" ) == null ){
                properties.put( "description", "" );
            }
            return properties;
        }catch( Throwable t ){
            throw toSqlException( t );
        }
    }

    /**
     * Get the zone difference in the time from System zone
     *
     * @param date the date wich should be compared
     * @param cal  the Calendar for calculating the correct datetime
     * @return the actual zone difference in the time
     */
    static int getZoneOffsetDifference( Date date, Calendar cal ){
        // Returns milliseconds: the default zone's offset minus cal's zone and DST offset. E.g.
        // cal in UTC and a default zone of UTC+1 without DST gives 3600000. cal is left set to
        // date.
        cal.setTime( date );
        int date1 = -cal.get( Calendar.ZONE_OFFSET );
        date1 -= cal.get( Calendar.DST_OFFSET );
        cal = Calendar.getInstance();
        cal.setTime( date );
        int date2 = cal.get( Calendar.ZONE_OFFSET );
        date2 += cal.get( Calendar.DST_OFFSET );
        return date1 + date2;
    }

    /**
     * Check if logging is enabled
     */
    boolean isLogging(){
        // Depends only on DriverManager's writer; the "logging" property plays no part here.
        PrintWriter log = DriverManager.getLogWriter();
        if( log == null ){
            return false;
        }
        return true;
    }

    /**
     * Write logging messages to log
     *
     * @param message Text that written to log-File
     */
    void logMessage( String message ){
        logMessageFor( null, message );
    }


    /**
     * Write logging messages to the connection log
     *
     * @param conn OraConnection that was used
     * @param message Text that has to be written to log-File
     */
    void logMessageFor( OraConnection conn, String message ){
        if( message == null ){
            return;
        }
        PrintWriter log = DriverManager.getLogWriter();
        if( log == null ){
            return;
        }
        // When a connection is given, its id follows '#'.
        StringBuffer buffer = new StringBuffer( 256 ).append( "[OraDriver] " );
        if( conn != null ){
            buffer.append( '#' ).append( conn.connectionId ).append( ' ' );
        }
        log.println( buffer.append( message ) );
        log.flush();
    }

    /**
     * Log with an Exception
     */
    void logStackTrace( Throwable t ){
        PrintWriter log = DriverManager.getLogWriter();
        if( log != null ){
            t.printStackTrace( log );
            log.flush();
        }
    }
}
