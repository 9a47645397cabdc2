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
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * JDBC driver for URLs starting with "jdbc:inetora".<br>
 */
public class OraDriver
implements Driver, Runnable {
   /**
    * Trace levels: a message is written when its level is at most traceLevel. Level 0 is reserved
    * for packet dumps.
    */
   public final static int CURSOR = -10;
   final static int debugLevel = 2;
   final static int infoLevel = 1;

   static final String PRODUCT_NAME = "Sample JDBC Driver";
   Socket socket = null;
   String host = null;
   int port = 0;
   int timeout = 0;
   Properties connectionProperties = null;
   Throwable failure = null;
   boolean abandoned = false;
   /**
    * Created in the static initializer. run searches its stack trace for "applet".
    */
   private static final Throwable creationTrace;
   OraConnection connection = null;

   static {
      try {
         // Loading the class registers one instance with DriverManager. A failure is printed, not
         // rethrown, so class loading still completes.
         DriverManager.registerDriver(new OraDriver());
      }
      catch (Throwable e) {
         e.printStackTrace();
      }
      creationTrace = new Throwable();
   }

   /**
    * Returns null for a URL it does not accept. host, port, timeout and connectionProperties of
    * this instance are overwritten on every call.
    */
   public synchronized Connection connect(String url, Properties info)
   throws java.sql.SQLException
   {
      Socket soc = null;
      if (url == null)
      {
         throw createSqlException ("The URL cannot be null.");
      }
      try
      {
         if (!acceptsURL(url))
         {
            return null;
         }
         // Setting "unknown" first means only the first connect starts the lookup. The thread gets
         // 100 ms; if it is slower, the name stays "unknown" for now and the thread may replace it
         // later.
         if( com.inet.ora.OraConnection.localHostName == null ) {
            com.inet.ora.OraConnection.localHostName = "unknown";
            try{
               Thread wT = new Thread( this );
               wT.start();
               wT.join(100);
            }catch( Exception e ) {
               // The thread could not be started, so the lookup runs here. run() only does the
               // lookup while this instance's host is still null.
               run();
            }
         }
         // Seconds are converted to milliseconds. 0 means no limit, both for opening the socket
         // and for SO_TIMEOUT.
         timeout = DriverManager.getLoginTimeout() * 1000;
         connectionProperties = parseProperties(url, info);
         host = connectionProperties.getProperty("host");
         // parseProperties always supplies "port". A non-numeric value throws
         // NumberFormatException, which the catch wraps.
         port = Integer.parseInt(connectionProperties.getProperty("port"));
         if (timeout == 0) {
            soc = new Socket(host, port);
         } else {
            // open the socket in a helper thread so the login timeout can be enforced
            OraDriver run = new OraDriver();
            run.timeout = timeout;
            run.host = host;
            run.port = port;
            Thread t = new Thread(run);
            t.start();
            // join returns after the timeout even if the thread is still connecting, and
            // run.socket is then still null.
            t.join(timeout);
            synchronized (run) {
               soc = run.socket;
               run.abandoned = true;
            }
            if (run.failure != null) {
               throw toSqlException(run.failure);
            }

            if (soc == null) {
               throw createSqlException("A timeout occured while trying to login.");
            }
         }
         // The same timeout bounds every read on the socket.
         soc.setSoTimeout(timeout);
         OraConnection con = new OraConnection(this, connectionProperties, soc);
         trace(infoLevel, "returning new connection");
         return con;
      }
      catch (Throwable e)
      {
         if (soc != null) {
            try {
               soc.close();
            } catch (Throwable ce) {
            }
         }
         throw toSqlException(e);
      }
   }
   public boolean acceptsURL(String url)
   throws java.sql.SQLException
   {
      if (url == null)
      {
         return (false);
      }
      if (url.startsWith("jdbc:inetora"))
         return (true);
      else
         return (false);
   }
   /**
    * The values are read after parseProperties has filled in defaults, so all five entries carry a
    * value.
    */
   public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
   throws java.sql.SQLException
   {
      try
      {
         DriverPropertyInfo result[] = new DriverPropertyInfo[5];
         info = parseProperties(url, info);
         DriverPropertyInfo pi;
         pi = new DriverPropertyInfo("user", null);
         pi.required = true;
         result[0] = pi;
         pi = new DriverPropertyInfo("password", null);
         pi.required = true;
         result[1] = pi;
         pi = new DriverPropertyInfo("host", null);
         pi.required = false;
         result[2] = pi;
         pi = new DriverPropertyInfo("port", null);
         pi.required = false;
         result[3] = pi;
         pi = new DriverPropertyInfo("service", null);
         pi.required = false;
         result[4] = pi;
         for (int n = 0; n < result.length; n++)
         {
            result[n].value = info.getProperty(result[n].name);
         }
         return result;
      }
      catch (Throwable e)
      {
         throw toSqlException(e);
      }
   }
   public int getMajorVersion()
   {
      return 2;
   }
   public int getMinorVersion()
   {
      return 1;
   }
   public boolean jdbcCompliant()
   {
      return (true);
   }
   /**
    * With host set, this opens a socket. With host null, it looks up the local host name.
    */
   public void run()
   {
      if (host != null) {
         try
         {
            Socket s = new Socket(host, port);
            synchronized (this) {
               if (abandoned) {
                  s.close();
                  return;
               }
               socket = s;
            }
            socket.setSoTimeout(timeout);
         }
         catch (Throwable t)
         {
            failure = t;
         }
      }
      else {
         try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            PrintStream p = new PrintStream(bo);
            creationTrace.printStackTrace(p);
            String s = bo.toString();
            // The lookup is skipped when the loading stack mentions "applet".
            if( s.indexOf( "applet" ) < 0 )
               com.inet.ora.OraConnection.localHostName = InetAddress.getLocalHost().getHostName();
         }catch( Throwable thr){
            thr.printStackTrace();
         }
      }
   }
   /**
    * An SQLException is returned as it is and an Error is rethrown. Anything else is logged to the
    * DriverManager writer, if one is set, and then wrapped.
    */
   static java.sql.SQLException toSqlException(Throwable t) {
      if (t instanceof java.sql.SQLException)
         return (java.sql.SQLException) t;
      else if (t instanceof java.lang.Error)
         throw (java.lang.Error) t;
      PrintWriter logWriter = DriverManager.getLogWriter();
      if (logWriter != null) {
        t.printStackTrace(logWriter);
        logWriter.flush();
      }
      return new SQLException(t);
   }
   static java.sql.SQLException createSqlException(String message)
      throws java.sql.SQLException {
      return new java.sql.SQLException("[OraDriver] " + message);
   }
   /**
    * "url" always goes into the caller's props. Precedence is query string, then props, then URL
    * fields, then built-in defaults. Example: "jdbc:inetora:db1:1522?user=a" gives host db1, port
    * 1522, service orcl and user a.
    */
   Properties parseProperties(String url, Properties props) throws java.sql.SQLException {
      try
      {
         // A null props throws NullPointerException, which the catch wraps as SQLException.
         props.put("url", url);
         int i = url.indexOf('?');
         if (i > 0) {
            String s = url.substring(i + 1);
            // '&' becomes a newline so that each pair is one line in Properties.load format.
            // StringBufferInputStream keeps only the low eight bits of each char.
            s = s.replace('&', '\n');
            StringBufferInputStream stream = new StringBufferInputStream(s);
            props = new Properties(props);
            props.load(stream);
            url = url.substring(0, i);
         }
         // Tokens are "jdbc", the subprotocol, then optional host, port and service. Fewer than
         // two tokens throw NoSuchElementException, which the catch wraps.
         StringTokenizer t = new StringTokenizer(url, ":");
         t.nextToken(); //jdbc
         t.nextToken(); //subprotocol

         String host = t.hasMoreTokens() ? t.nextToken() : "localhost";
         String port = t.hasMoreTokens() ? t.nextToken() : "1521";
         String service = t.hasMoreTokens() ? t.nextToken() : "orcl";
         if( props.getProperty("user") == null )
           props.put("user","scott");
         if( props.getProperty("password") == null )
           props.put("password","tiger");
         if (props.getProperty("host") == null)
         {
               props.put("host", host);  //property first, then url
         }
         if (props.getProperty("port") == null)
               props.put("port", port);  //property first, then url
         // "sid" is accepted in place of "service".
         if (props.getProperty("service") == null)
            props.put("service", props.getProperty("sid", service));  //property first, then url
         if (props.getProperty("logonMode") == null)
             props.put("logonMode", "normal");
         if (props.getProperty("reportUnsupportedMethods") == null)
             props.put("reportUnsupportedMethods", "false");

         if (props.getProperty("traceLevel") == null)
            props.put("traceLevel", "2");
         if (props.getProperty("traceToSysStream") == null)
            props.put("traceToSysStream", "false");
         if (props.getProperty("tracePackets") == null)
            props.put("tracePackets", "false");

         if (props.getProperty("program") == null)
            props.put("program", PRODUCT_NAME);
         if (props.getProperty("mapNumbers") == null)
            props.put("mapNumbers", "true");
         if (props.getProperty("alterSession") == null)
            props.put("alterSession", "false");
         if (props.getProperty("dedicated") == null)
            props.put("dedicated", "false");
         if (props.getProperty("tables") == null)
            props.put("tables", "false");
         if (props.getProperty("description") == null)
            props.put("description", "");
         if (props.getProperty("columnsCaseSensitive") == null)
            props.put("columnsCaseSensitive", "false");
         return props;
      }
      catch (Throwable t)
      {
         throw toSqlException(t);
      }
   }
   /**
    * Returns the default zone's offset minus cal's zone offset at date, in milliseconds, DST
    * included. Example: cal in UTC and default UTC+1 in winter gives 3600000. cal's time is
    * changed.
    */
   static  int getTimeZoneOffsetDiff(Date date,Calendar cal) {
      cal.setTime(date);
      int t = - ( cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET) );
      cal = Calendar.getInstance();
      cal.setTime( date );
      return  t + (cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET));
   }
   boolean isTracing() {
      if( connectionProperties != null ) {
         String sysStream = connectionProperties.getProperty("traceToSysStream", "false");
         if (sysStream.equals("true"))
            return true;
         PrintWriter logWriter = DriverManager.getLogWriter();
         return logWriter != null;
      }
      return false;
   }
   synchronized void trace(int level, String s)
   {
      if ((s == null) || (s.length() == 0))
      {
         return ;
      }
      if (isTracing())
      {
         // with tracePackets only packet dumps (level 0) are written, otherwise only the other levels
         if( ( connectionProperties.getProperty("tracePackets").equals("true") && level != 0)
           || (connectionProperties.getProperty("tracePackets").equals("false") && level == 0) )
         return;
         // parseProperties always sets traceLevel and tracePackets. With the default "2", levels 0
         // to 2 are written.
         if (level <= Integer.parseInt(connectionProperties.getProperty("traceLevel")))
         {
            String sysStream = connectionProperties.getProperty("traceToSysStream");
            if (sysStream.equals("true"))
            {
               System.out.println("[OraDriver] " + s);
            }
            else
            {
               // On this path isTracing found a non-null log writer.
               PrintWriter logWriter = DriverManager.getLogWriter();
               // Packet dumps are written without the prefix.
               if( level != 0 )
                  logWriter.println("[OraDriver] " + s);
               else
                  logWriter.println(s);

               logWriter.flush();
            }
         }
      }
   }
   void logThrowable(Throwable t) {
      PrintWriter logWriter = DriverManager.getLogWriter();
      if (logWriter != null) {
        t.printStackTrace(logWriter);
        logWriter.flush();
      }
   }

}
