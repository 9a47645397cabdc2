package com.inet.syb;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringBufferInputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.Socket;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * JDBC driver for Sybase.
 */
public class SybDriver implements Driver, Runnable {

  static {
    // Runs once when the class loads. Failures are only printed, so class loading still succeeds.
    try {
      SybDriver tmp = new SybDriver();
      if (tmp.isLogEnabled()) {
        tmp.log("Acme SY-TO 1.04\nApplication License with unlimited Connections");

        String version = System.getProperty("java.version");
        String vendor = System.getProperty("java.vendor");

        tmp.log("Java: " + version + ' ' + vendor);

        String os = System.getProperty("os.name");
        String osversion = System.getProperty("os.version");

        tmp.log("OS:   " + os + ' ' + osversion);
      }
      DriverManager.registerDriver(tmp);
      // The host of tmp is null, so this thread takes the local host name branch of run().
      new Thread(tmp).start();
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  private String host;
  private int port;
  Socket socket;
  Throwable connectError;
  private boolean abandoned;

  public SybDriver() {
  }

  /**
   * Trys to make a database connection to the given URL. The driver should return "null" if it realizes it is the
   * wrong kind of driver to connect to the given URL. This will be common, as when the JDBC driver manager is asked
   * to connect to a given URL it passes the URL to each loaded driver in turn.
   * <P>
   * The driver should raise an SQLException if it is the right driver to connect to the given URL, but has trouble
   * connecting to the database.
   * <P>
   * The Properties argument can be used to passed arbitrary string tag/value pairs as connection arguments. Normally
   * at least "user" and "password" properties should be included in the Properties.
   *
   * @param url
   *          The URL of the database to connect.
   * @return a connection to the URL
   */
  @Override
  public Connection connect(String url, Properties info) throws java.sql.SQLException {
    try {
      if (!acceptsURL(url)) {
        return null; // it's not a Sybase Driver
      }

      // Check the Java version
      try {
        // This is only a probe; NoSuchMethodError means the runtime lacks this method.
        DriverManager.getLogWriter();
      } catch (NoSuchMethodError e) {
        throw new java.sql.SQLException("[SybDriver] Acme SY-TO requires a JVM 1.2 or higher.", "S1000");
      }
      // parseUrl writes the host and port of this URL into the Properties it gets, so it gets a
      // copy that reads the caller's Properties as defaults. Only "url" is stored in the caller's
      // Properties, where a pooled connection reads it for a reconnect.
      if (info != null) {
        info.put("url", url);
        info = new Properties(info);
      }
      info = parseUrl(url, info);

      // Seconds to milliseconds: 15 becomes 15000. A value of 0 means no limit.
      int timeout = DriverManager.getLoginTimeout() * 1000; // sec to msec conversion

      return openConnection(info, timeout);
    } catch (Throwable e) {
      throw toSqlException(e);
    }
  }

  Connection openConnection(Properties info, int timeout) throws Throwable {
    final Object serverParameter;
    // An empty host throws StringIndexOutOfBoundsException, which connect wraps.
    host = info.getProperty("host");
    // if hostname starts with '\' or '/' than
    // it should be a pipe connection
    if (host.charAt(0) == '/' || host.charAt(0) == '\\') {
      // A host starting with a slash or backslash is opened as a file in read-write mode; the port
      // is not used.
      serverParameter = new RandomAccessFile(new File(host), "rw");
    } else {
      port = Integer.parseInt(info.getProperty("port"));
      Socket socket;
      if (timeout > 0) {
        // The connect runs in a separate instance on its own thread so that join can give up after
        // the timeout. With host set, its run() opens the socket.
        SybDriver driver = new SybDriver();
        driver.host = host;
        driver.port = port;
        Thread t = new Thread(driver);
        t.start();
        t.join(timeout);
        // Checked before socket, so a connect that fails within the timeout reports its own error
        // instead of the timeout message.
        if (driver.connectError != null) {
          throw toSqlException(driver.connectError);
        }
        synchronized (driver) {
          socket = driver.socket;
          if (socket == null) {
            driver.abandoned = true;
          }
        }
        if (socket == null) {
          t.stop();
          throw new java.sql.SQLException("[SybDriver] A timeout occured while trying to login. "
              + "Use DriverManager.setLoginTimeout() to increase the timeout or check your server. "
              + "The timeout is currently set to " + timeout + " ms.", "S1T00");
        }
      } else {
        socket = openSocket(host, port);
      }
      // The same milliseconds become the read timeout; 0 makes reads block without limit.
      socket.setSoTimeout(timeout);
      // Disables Nagle's algorithm so small packets are sent without delay.
      socket.setTcpNoDelay(true);

      serverParameter = socket;
    }

    return new TdsConnection(serverParameter, info, this);
  }

  /**
   * Returns true if the driver thinks that it can open a connection to the given URL. Typically drivers will return
   * true if they understand the subprotocol specified in the URL and false if they don't.
   *
   * @param url
   *          The URL of the database.
   * @return True if this driver can connect to the given URL.
   */

  @Override
  public boolean acceptsURL(String url) throws java.sql.SQLException {
    // Any URL with this prefix is accepted, including the query string form.
    return url.startsWith("jdbc:inetsyb");
  }

  protected Properties parseUrl(String url, Properties info) throws Throwable {
    // first, look for query string
    if (info == null) {
      info = new Properties();
    }
    // The full URL, with any query string, is stored under "url".
    info.put("url", url);
    int query = url.indexOf('?');
    if (query > 0) {
      // The query becomes lines for Properties.load: "?user=sa&database=pubs" gives
      // "user=sa\ndatabase=pubs". A '?' at index 0 is not treated as a query.
      String queryUrl = url.substring(query + 1).replace('&', '\n');
      StringBufferInputStream is = new StringBufferInputStream(queryUrl);
      // The passed properties become defaults, so query values shadow them without changing them.
      info = new Properties(info);
      info.load(is);
      url = url.substring(0, query);
    }

    // strip off jdbc:inetsyb
    StringTokenizer st = new StringTokenizer(url, ":");
    // Skips "jdbc" and "inetsyb". A URL with fewer than two colon-separated tokens throws
    // NoSuchElementException.
    st.nextToken();
    st.nextToken();
    String host = null;
    String port = null;

    // assume default settings if no hostname
    // or port arguments were given
    if (st.hasMoreTokens()) {
      host = st.nextToken().trim();
      if (st.hasMoreTokens()) {
        port = st.nextToken().trim();
      }
      // allow connections in the form
      // jdbc:inetsyb://host/database
      // jdbc:inetsyb://host:port/database
      if (host.charAt(0) == '/' && host.charAt(1) == '/' && host.toLowerCase().indexOf("pipe") == -1) {
        host = host.substring(2);
        int slash = port != null ? port.indexOf('/') : -1;
        if (slash >= 0) {
          info.put("database", port.substring(slash + 1));
          port = port.substring(0, slash);
        }
        slash = host.indexOf('/');
        if (slash >= 0) {
          info.put("database", host.substring(slash + 1));
          host = host.substring(0, slash);
        }
      }
    }

    // Host and port already in the properties or the query win over those in the URL, which win
    // over localhost and 5000.
    if (info.getProperty("host") == null) {
      info.put("host", host == null ? "localhost" : host);
    }
    if (info.getProperty("port") == null) {
      info.put("port", port == null ? "5000" : port);
    }
    if (info.getProperty("user") == null) {
      info.put("user", "");
    }
    if (info.getProperty("password") == null) {
      info.put("password", "");
    }

    return info;
  }

  /**
   * Gets information about the possible properties for this driver. The getPropertyInfo method is intended to allow
   * a generic GUI tool to discover what properties it should prompt a human for in order to get enough information
   * to connect to a database. Note that depending on the values the human has supplied so far, additional values may
   * become necessary, so it may be necessary to iterate though several calls to getPropertyInfo.
   *
   * @param url
   *          The URL of the database to connect to.
   * @param info
   *          A proposed list of tag/value pairs that will be sent on connect open.
   * @return An array of DriverPropertyInfo objects describing possible properties. This array may be an empty array
   *         if no properties are required.
   */

  @Override
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws java.sql.SQLException {
    try {
      // The size must equal the number of entries filled below.
      DriverPropertyInfo propertyInfo[] = new DriverPropertyInfo[7];

      info = parseUrl(url, info);
      int id = 0;

      DriverPropertyInfo prop = new DriverPropertyInfo("user", null);
      prop.required = true;
      propertyInfo[id++] = prop;

      prop = new DriverPropertyInfo("password", null);
      prop.required = true;
      propertyInfo[id++] = prop;

      prop = new DriverPropertyInfo("host", null);
      prop.required = false;
      propertyInfo[id++] = prop;

      prop = new DriverPropertyInfo("port", null);
      prop.required = false;
      propertyInfo[id++] = prop;

      prop = new DriverPropertyInfo("database", null);
      prop.required = false;
      propertyInfo[id++] = prop;

      prop = new DriverPropertyInfo("language", null);
      prop.required = false;
      propertyInfo[id++] = prop;

      prop = new DriverPropertyInfo("charset", null);
      prop.required = false;
      propertyInfo[id++] = prop;

      for (int i = 0; i < propertyInfo.length; i++) {
        // host and port always have a value here; database, language and charset may be null.
        propertyInfo[i].value = info.getProperty(propertyInfo[i].name);
      }

      return propertyInfo;
    } catch (Throwable e) {
      throw toSqlException(e);
    }
  }

  /**
   * Get's the driver's major version number.
   *
   * @return this driver's major version number
   */
  @Override
  public int getMajorVersion() {
    return 1;
  }

  /**
   * Get's the driver's minor version number.
   *
   * @return this driver's minor version number
   */
  @Override
  public int getMinorVersion() {
    return 4;
  }

  /**
   * Report whether the Driver is a genuine JDBC COMPLIANT (tm) driver. A driver may only report "true" here if it
   * passes the JDBC compliance tests, otherwise it is required to return false.
   * <P>
   * JDBC compliance requires full support for the JDBC API and full support for SQL 92 Entry Level. It is expected
   * that JDBC compliant drivers will be available for all the major commercial databases.
   * <P>
   * This method is not intended to encourage the development of non-JDBC compliant drivers, but is a recognition of
   * the fact that some vendors are interested in using the JDBC API and framework for lightweight databases that do
   * not support full database functionality, or for special databases such as document information retrieval where a
   * SQL implementation may not be feasible.
   */
  @Override
  public boolean jdbcCompliant() {
    return true;
  }

  /**
   * Convert a Throwable to a SQLException. If <TT>x</TT> is a SQLException, just cast it, otherwise wrap <TT>x</TT> in
   * a new SQLException.
   */
  static java.sql.SQLException toSqlException(final Throwable x) {
    // Errors are thrown directly, so the callers' "throw toSqlException(e)" never wraps them.
    if (x instanceof java.sql.SQLException) {
      return (java.sql.SQLException) x;
    }
    if (x instanceof Error) {
      throw (Error) x;
    }
    PrintWriter pw = DriverManager.getLogWriter();
    if (pw != null) {
      x.printStackTrace(pw);
    }
    // This is the package's own SQLException, which keeps the cause for stack traces.
    return new SQLException(x);
  }

  /**
   * Chain the second Exception onto the first Exception.
   *
   * @return the first Exception
   */
  static java.sql.SQLException chainException(java.sql.SQLException first, java.sql.SQLException last) {
    // Either argument may be null; the other one is returned.
    if (first == null) {
      return last;
    }
    if (last == null) {
      return first;
    }
    first.setNextException(last);

    return first;
  }

  /**
   * Returns true if logging is enabled.
   */
  boolean isLogEnabled() {
    return (DriverManager.getLogWriter() != null);
  }

  /**
   * Log message if logging is enabled.
   *
   * @param msg
   *          message text
   */
  void log(String msg) {
    PrintWriter pw = DriverManager.getLogWriter();

    if (pw != null) {
      pw.println(msg);
      pw.flush();
    }
  }

  /**
   * Log exception if logging is enabled.
   *
   * @param ex
   *          exception detail
   */
  void logException(Throwable ex) {
    PrintWriter pw = DriverManager.getLogWriter();

    if (pw != null) {
      ex.printStackTrace(pw);
      pw.flush();
    }
  }

  /**
   * Stack trace taken during class initialization.
   */
  private static Throwable creationTrace = new Throwable();

  /**
   * Opens the socket for a timed login, or else resolves the local host name.
   */
  @Override
  public void run() {
    // host is null only for the instance created in the static block; instances for a timed login
    // have host set.
    if (host != null) {
      try {
        Socket s = openSocket(host, port);
        synchronized (this) {
          if (abandoned) {
            s.close();
          } else {
            socket = s;
          }
        }
      } catch (Throwable e) {
        connectError = e;
      }
    } else {
      try {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        creationTrace.printStackTrace(ps);
        // The local host name is looked up only when the trace does not mention "applet". On
        // failure, hostName keeps its previous value.
        if (baos.toString().indexOf("applet") < 0) {
          TdsConnection.hostName = InetAddress.getLocalHost().getHostName();
        }
      } catch (Throwable th) {
        th.printStackTrace();
      }
    }
  }

  /**
   * Opens a socket and retries if the local port is in use.
   *
   * @param host
   *          to connect to
   * @param port
   *          the port
   * @throws IOException
   *           if connection could not be established
   */
  private Socket openSocket(String host, int port) throws IOException {
    int loginCount = 0;
    Socket socket;
    // Only BindException is retried, with no delay: at most 6 attempts, and the sixth failure is
    // thrown. Other IOExceptions propagate at once.
    do {
      try {
        socket = new Socket(host, port);
      } catch (BindException ex) {
        // catch port in use error and try again
        if (loginCount++ > 4) {
          throw ex;
        }
        socket = null;
      }
    } while (socket == null);

    return socket;
  }

  @Override
  public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
    throw new java.sql.SQLFeatureNotSupportedException();
  }
}
