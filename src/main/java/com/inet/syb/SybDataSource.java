package com.inet.syb;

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
 * Default DataSource implementation.
 */
public class SybDataSource extends SybDriver implements DataSource, Serializable, Cloneable, Referenceable {

  /**
   * Not serialized, so after deserialization this writer is null and logging goes only to
   * DriverManager.
   */
  private transient PrintWriter logWriter;

  /**
   * The connection string properties.
   */
  protected Properties properties;

  /**
   * Cached Url, reset whenever a connection setting changes.
   */
  String cachedUrl;

  /**
   * Create a new DataSource. Use methods to add properties.
   */
  public SybDataSource() {
    properties = new Properties();
  }

  /**
   * Create a new DataSource.
   *
   * @param props
   *          the connection properties.
   */
  public SybDataSource(Properties props) throws java.sql.SQLException {
    try {
      // This URL has no host part, so parseUrl supplies host "localhost" and port "5000" unless
      // props set them. The props object is written into and kept, not copied.
      properties = parseUrl("jdbc:inetsyb", props);
    } catch (Throwable e) {
      // Errors are rethrown as they are; other throwables are wrapped.
      throw toSqlException(e);
    }
  }

  /**
   * Create a new DataSource.
   *
   * @param url
   *          the connection string.
   * @param props
   *          properties additional to the connection string. This parameter can be null.
   */
  protected SybDataSource(String url, Properties props) throws java.sql.SQLException {
    try {
      properties = parseUrl(url, props);
    } catch (Throwable e) {
      throw toSqlException(e);
    }
  }

  /**
   * Create a new Connection.
   */
  @Override
  public Connection getConnection() throws java.sql.SQLException {
    // The URL is parsed again, so host and port already in properties take precedence over the URL
    // defaults.
    return connect("jdbc:inetsyb", properties);
  }

  /**
   * Create a new Connection.
   */
  @Override
  public Connection getConnection(String user, String password) throws java.sql.SQLException {
    if (password == null) {
      password = "";
    }
    if (user == null) {
      user = "";
    }
    Properties props = (Properties) properties.clone();
    props.setProperty("user", user);
    props.setProperty("password", password);
    return connect("jdbc:inetsyb", props);
  }

  /**
   * Get the ServerName.
   */
  public String getServerName() {
    return properties.getProperty("host");
  }

  /**
   * Set the ServerName.
   *
   * @param serverName
   *          the server name
   */
  public void setServerName(String serverName) {
    properties.setProperty("host", serverName);
    cachedUrl = null;
  }

  /**
   * Get the database name.
   */
  public String getDatabaseName() {
    return properties.getProperty("database");
  }

  /**
   * Set the database name.
   *
   * @param databaseName
   *          the database name
   */
  public void setDatabaseName(String databaseName) {
    properties.setProperty("database", databaseName);
    cachedUrl = null;
  }

  /**
   * Get the description.
   */
  public String getDescription() {
    return properties.getProperty("description");
  }

  /**
   * Set the description.
   */
  public void setDescription(String desc) {
    properties.put("description", desc);
    cachedUrl = null;
  }

  /**
   * Get the ServerPortNumber.
   */
  public int getPortNumber() {
    // Same default port as parseUrl.
    return getIntProperty("port", 5000);
  }

  /**
   * Set the PortNumber.
   *
   * @param port
   *          the port
   */
  public void setPortNumber(int port) {
    properties.setProperty("port", String.valueOf(port));
    cachedUrl = null;
  }

  /**
   * Get the port number as a String.
   */
  public String getPort() {
    return String.valueOf(getPortNumber());
  }

  /**
   * A non-numeric string throws NumberFormatException.
   */
  public void setPort(String port) {
    setPortNumber(Integer.parseInt(port));
    cachedUrl = null;
  }

  /**
   * Get the password.
   */
  public String getPassword() {
    return properties.getProperty("password");
  }

  /**
   * Set the Password.
   *
   * @param password
   *          the password
   */
  public void setPassword(String password) {
    properties.setProperty("password", password);
    cachedUrl = null;
  }

  /**
   * Get the user.
   */
  public String getUser() {
    return properties.getProperty("user");
  }

  /**
   * Set the user.
   *
   * @param user
   *          the user name
   */
  public void setUser(String user) {
    properties.setProperty("user", user);
    cachedUrl = null;
  }

  /**
   * Gets the logWriter
   */
  public PrintWriter getLogWriter() {
    return this.logWriter;
  }

  /**
   * Sets the logWriter
   */
  public void setLogWriter(PrintWriter out) {
    this.logWriter = out;
  }

  /**
   * Get the login timeout.
   */
  @Override
  public int getLoginTimeout() {
    return getIntProperty("loginTimeout", 0);
  }

  /**
   * Sets the login timeout.
   */
  @Override
  public void setLoginTimeout(int seconds) {
    properties.setProperty("loginTimeout", String.valueOf(seconds));
    cachedUrl = null;
  }

  /**
   * Set a driver connection property.
   *
   * @param name
   *          the property name
   * @param value
   *          the new value
   */
  public void setProperty(String name, String value) {
    // Neither setProperty variant resets cachedUrl. A non-String value is ignored by getProperty
    // but is read by getIntProperty if it is a Number.
    properties.put(name, value);
  }

  /**
   * Set a driver connection property.
   *
   * @param name
   *          the property name
   * @param value
   *          the new value
   */
  public void setProperty(String name, Object value) {
    properties.put(name, value);
  }

  /**
   * Get a driver connection property.
   *
   * @param name
   *          the property name
   */
  public String getProperty(String name) {
    return properties.getProperty(name);
  }

  /**
   * Set driver connection properties. The properties are added to the original set.
   *
   * @param props
   *          set of driver properties.
   */
  public void setProperties(Properties props) {
    // propertyNames also lists the defaults of props, so those are copied too. Existing keys are
    // overwritten and all other keys are kept.
    for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
      String name = (String) e.nextElement();
      this.properties.setProperty(name, props.getProperty(name));
    }
    cachedUrl = null;
  }

  /**
   * Return a copy of the driver connection properties
   *
   * @return the driver connection properties
   */
  public Properties getProperties() {
    // Changes to the returned copy do not affect this data source.
    return (Properties) this.properties.clone();
  }

  /**
   * Clone a DataSource.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    // The clone gets its own copy of the properties, so a setter on either one does not change the
    // other.
    SybDataSource ds = (SybDataSource) super.clone();
    ds.properties = (Properties) properties.clone();
    return ds;
  }

  /**
   * Equals two DataSources by their connection settings.
   */
  @Override
  public boolean equals(Object o) {
    // Compares only database, password, host, user, login timeout, port and cachedUrl.
    // Description, pool settings and other properties are ignored.
    if (!(o instanceof SybDataSource)) {
      return false;
    }
    SybDataSource other = (SybDataSource) o;

    String databaseName = getDatabaseName();
    String databaseNameOther = other.getDatabaseName();

    if (databaseName == null) {
      if (databaseNameOther != null) {
        return false;
      }
    } else if (!databaseName.equals(databaseNameOther)) {
      return false;
    }

    String password = getPassword();
    String otherPassword = other.getPassword();

    if (password == null) {
      if (otherPassword != null) {
        return false;
      }
    } else if (!password.equals(otherPassword)) {
      return false;
    }

    String serverName = getServerName();
    String otherServerName = other.getServerName();

    if (serverName == null) {
      if (otherServerName != null) {
        return false;
      }
    } else if (!serverName.equals(otherServerName)) {
      return false;
    }

    String user = getUser();
    String otherUser = other.getUser();

    if (user == null) {
      if (otherUser != null) {
        return false;
      }
    } else if (!user.equals(otherUser)) {
      return false;
    }

    if (getLoginTimeout() != other.getLoginTimeout()) {
      return false;
    }

    if (getPortNumber() != other.getPortNumber()) {
      return false;
    }

    String url = this.cachedUrl;
    String otherUrl = other.cachedUrl;

    if (url == null) {
      if (otherUrl != null) {
        return false;
      }
    } else if (!url.equals(otherUrl)) {
      return false;
    }

    return true;
  }

  @Override
  boolean isLogEnabled() {
    // Logging is on when either the DriverManager writer or this data source's own writer is set.
    return super.isLogEnabled() || logWriter != null;
  }

  @Override
  void log(String msg) {
    // If both writers are the same object, each message is written twice.
    super.log(msg);

    // The field is read once, so a concurrent setLogWriter(null) cannot clear it between the check
    // and the use.
    PrintWriter pw = this.logWriter;

    if (pw != null) {
      pw.println(msg);
      pw.flush();
    }
  }

  @Override
  void logException(Throwable ex) {
    super.logException(ex);

    PrintWriter pw = this.logWriter;

    if (pw != null) {
      ex.printStackTrace(pw);
      pw.flush();
    }
  }

  /**
   * Create a reference that uses the default factory.
   */
  @Override
  public Reference getReference() throws NamingException {
    // Uses the runtime class name, so subclasses are stored under their own type.
    Reference ref = new Reference(this.getClass().getName(), "com.inet.ora.OraDataSourceFactory", null);
    addReferenceAddresses(ref);
    return ref;
  }

  protected void addReferenceAddresses(Reference ref) {
    // Every property, including user and password, is stored as text; String.valueOf turns
    // non-String values into their string form.
    for (Enumeration en = this.properties.keys(); en.hasMoreElements();) {
      String key = (String) en.nextElement();
      ref.add(new StringRefAddr(key, String.valueOf(this.properties.get(key))));
    }

    // If loginTimeout is also a property, the reference holds it twice; this entry is the parsed
    // value, or 0 when unset.
    ref.add(new StringRefAddr("loginTimeout", String.valueOf(getLoginTimeout())));
  }

  /**
   * Both "30" and Integer 30 give 30. Text that is not a number throws NumberFormatException.
   */
  protected int getIntProperty(String key, int def) {
    Object value = properties.get(key);
    if (value == null) {
      return def;
    }
    if (value instanceof Number) {
      return ((Number) value).intValue();
    }
    return Integer.parseInt(String.valueOf(value));
  }

  @Override
  public String toString() {
    // every property except the password
    Properties shown = (Properties) properties.clone();
    shown.remove("password");
    return new StringBuffer().append(super.toString()).append(';').append(String.valueOf(shown)).toString();
  }

  /**
   * Does nothing.
   */
  void touch() {
  };

    public <T> T unwrap(Class<T> iface) throws java.sql.SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw new java.sql.SQLException("[SybDriver] Not a wrapper for " + iface.getName(), "S1000");
    }

    public boolean isWrapperFor(Class<?> iface) throws java.sql.SQLException {
        return iface.isInstance(this);
    }
}
