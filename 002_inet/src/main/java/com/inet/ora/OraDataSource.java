package com.inet.ora;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.Properties;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;

/**
 * A DataSource for this driver. It is configured by its setters and,
 * being Referenceable, can be bound in a naming context.<br><br>
 *
 * Example:
 * <pre>
 *       com.inet.ora.OraDataSource ds = new com.inet.ora.OraDataSource();
 *       ds.setServerName( "myServer" );
 *       ds.setPort( 1521 );
 *       ds.setProperty( "user", "scott" );
 *       java.sql.Connection con;
 *       con = ds.getConnection();
 *       con.close();
 * <br>
 *       ... with user name and password:
 *       con = ds.getConnection("scott", "tiger");
 *       con.close();
 * </pre><br>
 *
 * The following code shows binding a datasource in a naming context
 * at a local directory and retrieving connections from it.
 *
 * <pre>
 * com.inet.ora.OraDataSource ds;
 * try {
 *     ds = (com.inet.ora.OraDataSource) ( new InitialContext().lookup("jdbc/jdbc01"));
 * } catch ( Exception e ) {
 *     ds = new OraDataSource();
 *     ds.setServerName( myServer );
 *     ds.setPort( 1521 );
 *     ds.setDescription ("jdbc/jdbc01");
 *     ds.setProperty ("user", "SYSTEM");
 *     ds.setProperty ("password", "MANAGER");
 *
 *     Hashtable env = new Hashtable();
 *     env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.fscontext.RefFSContextFactory");
 *     env.put(Context.PROVIDER_URL, "file:/JNDI");
 *
 *     InitialContext ctx = new InitialContext(env);
 *     String path = "OracleDir";
 *     Context JNDIContext = ctx.createSubcontext(path);
 *     String name = "jdbc/jdbc01";
 *     JNDIContext.bind(name, ds);
 * }
 * Connection con = ds.getConnection( "SYSTEM", "MANAGER" );
 * con.close();
 * </pre>
 */
public class OraDataSource extends OraDriver 
implements DataSource, Serializable, Cloneable, Referenceable {
   /**
    * Connection settings under the driver's own keys ("host", "port", "service", "user", ...).
    * Every getter reads from here, and connect receives this same object.
    */
   Properties properties;
   /**
    * Transient, so after deserialization getLogWriter returns null until a writer is set again.
    */
   private transient PrintWriter logWriter;
   /**
    * Every connection-property setter resets this to null, and equals compares it along with the
    * properties.
    */
   String urlCache;

   /**
    * Creates a new OraDataSource object.<br>
    */
   public OraDataSource() {
      super();
      // Starts empty. connect passes this object to parseProperties, so the first getConnection
      // writes "url" and every missing default into it. From then on the getters return those
      // defaults.
      properties = new Properties();
   }

   /**
    * Creates a new OraDataSource object.<br>
    *
    * @param props  properties for database connection. A connection property object 
    *               can be created and filled:
    * <br>
    *               Example:<pre>
    *                   Properties props = new Properties();
    *                   props.put ("user", "myUser");
    *                   props.put ("password", "mypwd");
    *                   props.put ("host", "myServer");
    *                   Connection con = DriverManager.getConnection("jdbc:inetora", props);
    *              </pre>
    * @throws SQLException if occured
    */
   public OraDataSource(Properties props)
      throws java.sql.SQLException {
      try {
         // The URL has no '?', so parseProperties fills props itself. The caller's object is
         // modified and kept as this datasource's list; it is not copied.
         this.properties = parseProperties("jdbc:inetora", props);
      } catch (Throwable t) {
         // toSqlException returns an SQLException unchanged, rethrows an Error and wraps anything
         // else.
         throw toSqlException(t);
      }
   }
   /**
    * Creates a new OraDataSource object.
    *
    * @param sURL datasource url
    * @param props connection properties
    * @throws SQLException if occured
    */
   protected OraDataSource(String sURL, Properties props)
      throws java.sql.SQLException {
      try {
         // With a '?' in sURL, the stored list is a new Properties that uses props as its
         // defaults. Otherwise props itself is stored.
         this.properties = parseProperties(sURL, props);
      } catch (Throwable t) {
         throw toSqlException(t);
      }
   }

   /**
    * get a connection
    *
    * @return a connection object
    * @throws SQLException if occured
    */
   public Connection getConnection()
      throws java.sql.SQLException {
      // The fixed URL names no host, port or service. They come from the properties, and only
      // missing ones fall back to localhost, 1521 and orcl.
      return connect("jdbc:inetora", properties);
   }

   /**
    * get a connection
    *
    * @param user user name for login process
    * @param password password for login process
    * @return a connection object
    * @throws SQLException if occured
    */
   public Connection getConnection(String user, String password)
      throws java.sql.SQLException {
      // Null becomes "" because Properties, a Hashtable, rejects null values.
      if (password == null)
         password = "";
      if (user == null)
         user = "";
      // The credentials stay in the shared list, so later calls to getConnection() without
      // arguments reuse them.
      properties.setProperty("user", user);
      properties.setProperty("password", password);
      return connect("jdbc:inetora", properties);
   }

   /**
    * @return server host name
    */
   public String getServerName() {
      return properties.getProperty("host");
   }

   /**
    * @param value host name
    */
   public void setServerName(String value) {
      // Properties.setProperty throws NullPointerException for a null value. This holds for every
      // String setter here.
      properties.setProperty("host", value);
      urlCache = null;
   }

   /**
    * @return Oracle service name
    */
   public String getServiceName() {
      return properties.getProperty("service");
   }

   /**
    * @param value service name or SID
    */
   public void setServiceName(String value) {
      properties.setProperty("service", value);
      urlCache = null;
   }

   /**
    * A description to recognize a certain datasource object in datasource vectors or lists
    *
    * @return datasource description
    */
   public String getDescription() {
      return properties.getProperty("description");
   }

   /**
    * A description to recognize a certain datasource object in datasource vectors or lists
    *
    * @param value datasource description
    */
   public void setDescription(String value) {
      // put instead of setProperty has the same effect for a String value.
      properties.put("description", value);
      urlCache = null;
   }

   /**
    * @return server port (default is 1521)
    */
   public int getPort() {
      // A stored value that is not numeric makes getIntProperty throw NumberFormatException.
      return getIntProperty("port", 1521);
   }

   /**
    * set server port number (default is 1521)
    *
    * @param value port number
    */
   public void setPort(int value) {
      properties.setProperty("port", String.valueOf(value));
      urlCache = null;
   }

   /**
    * @param value port number as string
    */
   public void setPort(String value) {
      // A non-numeric string throws NumberFormatException before anything is stored.
      setPort(Integer.parseInt(value));
      urlCache = null;
   }

   /**
    * @return login passord
    */
   public String getPassword() {
      return properties.getProperty("password");
   }

   /**
    * @param value login password
    */
   public void setPassword(String value) {
      properties.setProperty("password", value);
      urlCache = null;
   }

   /**
    * @return login user
    */
   public String getUser() {
      return properties.getProperty("user");
   }

   /**
    * @param value login user
    */
   public void setUser(String value) {
      properties.setProperty("user", value);
      urlCache = null;
   }

   /**
    * Size Data Unit in bytes
    * @return SDU in bytes as string
    */
   public String getSduSize() {
      return properties.getProperty("sduSize");
   }

   /**
    * Size Data Unit in bytes
    *
    * @param value in bytes as string
    */
   public void setSduSize(String value) {
      properties.setProperty("sduSize", value);
      urlCache = null;
   }
   /**
    * Size Data Unit in bytes
    *
    * @param value SDU in bytes
    */
   public void setSduSize(int value) {
      properties.setProperty("sduSize", String.valueOf(value));
      urlCache = null;
   }

   /**
    * get the logon mode
    *
    * @return a login mode
    */
   public String getLogonMode() {
      return properties.getProperty("logonMode");
   }

   /**
    * set the logon mode
    *
    * @param value a login mode default is <i>normal</i>
    */
   public void setLogonMode(String value) {
      properties.setProperty("logonMode", value);
      urlCache = null;
   }

   /**
    * get a property to set the jdbc driver to report errors in unsupported functions
    *
    * @return boolen value as string
    */
   public String getReportUnsupportedMethods() {
      return properties.getProperty("reportUnsupportedMethods");
   }

   /**
    * Set whether the driver reports errors in unsupported methods.
    *
    * @param value "false" or "true".<br>
    *              Default is "false"
    *
    */
   public void setReportUnsupportedMethods(String value) {
      properties.setProperty("reportUnsupportedMethods", value);
      urlCache = null;
   }

   /**
    * get the actual trace level
    *
    * @return trace level setting in a string
    */
   public String getTraceLevel() {
      return properties.getProperty("traceLevel");
   }

   /**
    * set the actual trace level
    *
    * @param value a string with a level value.<br>
    *  				That effects the amount of traced items.
    */
   public void setTraceLevel(String value) {
      properties.setProperty("traceLevel", value);
      urlCache = null;
   }

   /**
    * Set the trace level in a numeric format
    *
    * @param value set the trace level. That effects the amount of traced items.
    */
   public void setTraceLevel(int value) {
      properties.setProperty("traceLevel", String.valueOf(value));
      urlCache = null;
   }

   /**
    * get a property to enable or disable an output of traces to the system stream
    * instead of the DriverManager log writer
    *
    * @return value in a string
    */
   public String getTraceToSysStream() {
      return properties.getProperty("traceToSysStream");
   }

   /**
    * Enable or disable an output of traces to the system stream.
    *
    * @param value valid values: "true" or "false"<br>
    *              Default: <b>false</b>
    *
    */
   public void setTraceToSysStream(String value) {
      properties.setProperty("traceToSysStream", value);
      urlCache = null;
   }

   /**
    * get a property to disable or enable detailed packet traces.<br>
    * If this value is set to "true" only packets traces are performed.
    *
    * @return returns <b>"false"</b> or <b>"true"</b>
    */
   public String getTracePackets() {
      return properties.getProperty("tracePackets");
   }

   /**
    * set a property to disable or enable detailed packet traces.<br>
    * If this value is set to "true" only packets traces are performed.
    *
    * @param value "true" or "false"<br>
    *              Default: <b>false</b>
    *
    */
   public void setTracePackets(String value) {
      properties.setProperty("tracePackets", value);
      urlCache = null;
   }

   /**
    * get the actual program name settings.
    *
    * @return settings in a string
    */
   public String getProgramName() {
      return properties.getProperty("program");
   }

   /**
    * set the program name.
    *
    * @param value use the name of the target application or any other identifiable name
    */
   public void setProgramName(String value) {
      properties.setProperty("program", value);
      urlCache = null;
   }

   /**
    * get the MapNumber property setting
    *
    * @return value as string "true" or "false"
    */
   public String getMapNumbers() {
      return properties.getProperty("mapNumbers");
   }

   /**
    * set the MapNumber property
    *
    * @param value "true" or "false"<br>
    *              Default: <b>true</b>
    *
    */
   public void setMapNumbers(String value) {
      properties.setProperty("mapNumbers", value);
      urlCache = null;
   }

   /**
    * get the alterSession property
    *
    * @return value as string "true" or "false"
    */
   public String getAlterSession() {
      return properties.getProperty("alterSession");
   }

   /**
    * set the alterSession property
    *
    * @param value "true" or "false"
    *
    */
   public void setAlterSession(String value) {
      properties.setProperty("alterSession", value);
      urlCache = null;
   }

   /**
    * get the dedicated property
    *
    * @return value as string "true" or "false"
    */
   public String getDedicated() {
      return properties.getProperty("dedicated");
   }

   /**
    * set the dedicated property
    *
    * @param value "true" or "false"
    *
    */
   public void setDedicated(String value) {
      properties.setProperty("dedicated", value);
      urlCache = null;
   }

   /**
    * get the tables property
    *
    * @return value as string "true" or "false"
    */
   public String getTables() {
      return properties.getProperty("tables");
   }

   /**
    * set the tables property
    *
    * @param value "true" or "false"
    */
   public void setTables(String value) {
      properties.setProperty("tables", value);
      urlCache = null;
   }

   /**
    * get whether column names are treated case sensitive
    *
    * @return "true" or "false"if case sensitive
    */
   public String getColumnsCaseSensitive() {
      return properties.getProperty("columnsCaseSensitive");
   }

   /**
    * set whether column names are treated case sensitive
    *
    * @param value "true" or "false" if case sensitive
    */
   public void setColumnsCaseSensitive(String value) {
      properties.setProperty("columnsCaseSensitive", value);
      urlCache = null;
   }

   /**
    * get the log printwriter object from the datasource
    *
    * @return the printwriter object
    */
   public PrintWriter getLogWriter() {
      return logWriter;
   }

   /**
    * @param val a printwriter object for logging
    */
   public void setLogWriter(PrintWriter val) {
      logWriter = val;
   }

   /**
    * get the login timeout
    *
    * @return a value
    */
   public int getLoginTimeout() {
      // Returns 0 when unset. connect takes its socket timeout from DriverManager.getLoginTimeout,
      // not from this value.
      return getIntProperty("loginTimeout", 0);
   }

   /**
    * set the login timeout
    *
    * @param value a time
    */
   public void setLoginTimeout(int value) {
      properties.setProperty("loginTimeout", String.valueOf(value));
      urlCache = null;
   }

   /**
    * Sets a connection property. "serverName" is stored as "host" and a
    * trailing "Name" is removed from the property name.
    *
    * @param name property name # 1
    * @param value property value #2
    */
   public void setProperty(String name, String value) {
      // This mapping runs before the suffix rule, so "serverName" ends as "host", not "server".
      if (name.equals("serverName"))
         name = "host";
      // Any other name ending in "Name" loses that suffix: "serviceName" becomes "service" and
      // "programName" becomes "program". A name of exactly "Name" becomes the empty key.
      if (name.endsWith("Name")) {
         name = name.substring(0, name.length() - 4);
      }
      properties.put(name, value);
      urlCache = null;
   }

   /**
    * Sets a connection property from its string value.
    *
    * @param name property name # 1
    * @param value property value as object #2
    */
   public void setProperty(String name, Object value) {
      // String.valueOf turns a null value into the string "null", so it never reaches put as null.
      setProperty(name, String.valueOf(value));
   }

   /**
    * Gets a connection property.
    *
    * @param name  the property name
    * @return property value as string
    */
   public String getProperty(String name) {
      return properties.getProperty(name);
   }

   /**
    * Sets all properties of the given list.
    *
    * @param propertyList a list with properties
    */
   public void setProperties(Properties propertyList) {
      // propertyNames also lists keys from the defaults chain of propertyList. Each name goes
      // through setProperty's renaming.
      for (Enumeration e = propertyList.propertyNames(); e.hasMoreElements();) {
         String propName = (String)e.nextElement();
         setProperty(propName, propertyList.getProperty(propName));
      }
   }
   
/**
    * Get a copy of the property list.
    *
    * @return propertyList a list with properties
    */
   public Properties getProperties() {
	   // Changes to the returned list do not reach this datasource. A defaults list behind it
	   // would still be shared.
	   return (Properties)properties.clone(); 
   }
   
   /**
    * Clones a datasource by the clone method.<br>
    *
    * @return a Object
    * @throws CloneNotSupportedException if not supported
    */
   public Object clone()
      throws CloneNotSupportedException {
      // Object.clone copies fields, so the clone gets its own copy of the properties. A setter on
      // one does not affect the other.
      OraDataSource ds = (OraDataSource)super.clone();
      ds.properties = (Properties)properties.clone();
      return ds;
   }

   /**
    * Return if two datasource objects have the same service, password, server,
    * user, login timeout and port
    *
    * @param s a datasource
    * @return "true" if equal
    */
   public boolean equals(Object s) {
      // Only service, password, host, user, login timeout, port and urlCache are compared. Other
      // properties such as description do not matter here.
      if ((s instanceof OraDataSource) == false)
         return false;
      OraDataSource sq = (OraDataSource)s;
      String tempStr1 = getServiceName();
      String tempStr2 = sq.getServiceName();
      if (tempStr1 == null) {
         if (tempStr2 != null)
            return false;
      } else {
         if (!tempStr1.equals(tempStr2))
            return false;
      }
      tempStr1 = getPassword();
      tempStr2 = sq.getPassword();
      if (tempStr1 == null) {
         if (tempStr2 != null)
            return false;
      } else {
         if (!tempStr1.equals(tempStr2))
            return false;
      }
      tempStr1 = getServerName();
      tempStr2 = sq.getServerName();
      if (tempStr1 == null) {
         if (tempStr2 != null)
            return false;
      } else {
         if (!tempStr1.equals(tempStr2))
            return false;
      }
      tempStr1 = getUser();
      tempStr2 = sq.getUser();
      if (tempStr1 == null) {
         if (tempStr2 != null)
            return false;
      } else {
         if (!tempStr1.equals(tempStr2))
            return false;
      }
      // getIntProperty throws NumberFormatException if either side holds a non-numeric value.
      if (getLoginTimeout() != sq.getLoginTimeout())
         return false;
      if (getPort() != sq.getPort())
         return false;
      tempStr1 = this.urlCache;
      tempStr2 = sq.urlCache;
      if (tempStr1 == null) {
         if (tempStr2 != null)
            return false;
      } else {
         if (!tempStr1.equals(tempStr2))
            return false;
      }
      return true;
   }

   public int hashCode() {
      String host = getServerName();
      String service = getServiceName();
      return (host == null ? 0 : host.hashCode()) * 31 + (service == null ? 0 : service.hashCode());
   }

   /**
    * Creates a naming reference holding all connection properties.
    */
   public Reference getReference()
      throws NamingException {
      // The runtime class name is recorded, so a PDataSource or XDataSource is referenced as
      // itself.
      Reference rv = new Reference(getClass().getName(), "com.inet.ora.f", null);
      addRefAddrs(rv);
      return rv;
   }
   void addRefAddrs(Reference rv) {
      // propertyNames() lists entries held directly in this list and entries in a defaults list.
      // Each value is stored through String.valueOf.
      for (Enumeration e = properties.propertyNames(); e.hasMoreElements();) {
         String k = (String)e.nextElement();
         Object v = properties.get(k);
         rv.add(new StringRefAddr(k, String.valueOf(v != null ? v : properties.getProperty(k))));
      }
      // Added after the loop, so a stored "loginTimeout" appears twice, with this one last. Unset
      // gives "0".
      rv.add(new StringRefAddr("loginTimeout", String.valueOf(getLoginTimeout())));
   }

 

   /**
    * properties.get ignores any defaults list, so getProperty is asked when it finds nothing. It
    * accepts either a Number put into the Hashtable directly or a numeric string.
    */
   int getIntProperty(String name, int defaultValue) {
      Object o = properties.get(name);
      if (o == null)
         o = properties.getProperty(name);
      if (o == null)
         return defaultValue;

      if (o instanceof Number)
         return ((Number) o).intValue();
      else
         return Integer.parseInt(String.valueOf(o));
   }

   public String toString() {
      // every property except the password
      Properties shown = (Properties)properties.clone();
      shown.remove("password");
      return super.toString() + ';' + String.valueOf(shown);
   }

   void noOp() {
   }
}
