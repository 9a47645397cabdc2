package com.inet.ora;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.Properties;

import javax.naming.Referenceable;
import javax.sql.DataSource;

/**
 * A DataSource that keeps its connection settings in a Properties object.
* <dl><dt><b>supported properties</b><dd><code>user</code>
* <dd><code>password</code>
* <dd><code>host</code>
* <dd><code>port</code>
* <dd><code>service</code>
* <dd><code>description</code>
* <dd><code>loginTimeout</code>
* </dl>
 */

public class OraOptDataSource extends OraDriver implements DataSource, Serializable, Cloneable,Referenceable {

	/** Logging writer */
	private transient PrintWriter logWriter = null;

	/** Settings holder */
	Properties settings = null;

	/** A cache to speed up url generation */
	String cachedUrl = null;


	/**
	 * Create an OraOptDataSource with no settings.
	 */
	public OraOptDataSource() {
		// Starts empty, so the String getters return null, the port reads as 1521 and the login
		// timeout as 0 until something is set.
		settings = new Properties();
	}

	/**
	 * Create an OraOptDataSource with named properties.
	 * @param props the Properties with the given settings.
	 */
	public OraOptDataSource(Properties props) throws java.sql.SQLException
	{
		try
		{
			// Catching Throwable means even runtime exceptions and errors from building the
			// settings go through OraDriver.a before leaving the constructor.
			settings = a("jdbc:inetora", props);
		}catch(Throwable thr)
		{
			throw OraDriver.a(thr);
		}
	}

	/**
	 * Create an OraOptDataSource from a JDBC url and properties.
	* @param jdbc_url The url with the sub-protocol and settings.
	* @param props the Properties with the given settings.
	 */
	protected OraOptDataSource(String jdbc_url,Properties props) throws java.sql.SQLException
	{
		try
		{
			settings = a(jdbc_url, props);
		}catch(Throwable thr)
		{
			throw OraDriver.a(thr);
		}
	}


	/**
	 * Open a connection using the properties already configured.
	* @return the new Connection.
	 */
	public Connection getConnection() throws java.sql.SQLException {
		// The settings object itself is passed, not a copy, so every later setter affects the next
		// connection made here.
		return connect("jdbc:inetora", settings);
	}

	/**
	 * Open a connection to the database, using the specified user and password.
	 * Both are stored in the settings; <code>null</code> is stored as an empty string.
	* @param user the user name.
	* @param password the user's password for the database.
	* @return the new Connection.
	* @see #getConnection()
	*/
	public Connection getConnection(String user, String password) throws java.sql.SQLException {
		// Properties is a Hashtable and throws NullPointerException on a null value, so null
		// arguments are stored as empty strings. Both values stay in the settings, so a later
		// getConnection() without arguments reuses them.
		if (password == null) {
			password = "";
		}
		if (user == null) {
			user = "";

		}
		settings.setProperty("user", user);
		settings.setProperty("password", password);
		return connect("jdbc:inetora", settings);
	}

	/**
	 * Get the configured DBMS host name or IP address.
	 */
	public String getHost() {
		return settings.getProperty("host");
	}

	/**
	 * Set the DBMS host name or IP address.
	* @param host the new DBMS host name or IP address
	*/
	public void setHost(String host) {
		// A null host throws NullPointerException here, because Properties rejects null values;
		// the same holds for the other String setters.
		settings.setProperty("host", host);
		cachedUrl = null;
	}

	/**
	 * Get the name of the database under the DBMS host.
	 */
	public String getService() {
		return settings.getProperty("service");
	}

	/**
	 * Set the name of the database under the DBMS host.
	* @param service The new service name.
	*/
	public void setService(String service) {
		settings.setProperty("service", service);
		cachedUrl = null;
	}

	/**
     * Returns the property <code>description</code> of this data source.
     * @return the description, maybe <code>null</code>
     **/
	public String getDescription() {
		return settings.getProperty("description");
	}

	/**
     * Sets the property "description" of this data source.
     * After this method call {@link #getDescription()} return the given text.
     * @param description the description to set as String.
     **/

	public void setDescription(String description) {
		settings.put("description", description);
		cachedUrl = null;
	}

	/**
	 * Get the DBMS port number.
	 */
	public int getPort() {
		// 1521 is returned only when no port entry exists at all.
		return getIntSetting("port", 1521);
	}

	/**
	 * Set the DBMS port number.
	* @param port the port number used to connect to the DBMS.
	*/
	public void setPort(int port) {
		settings.setProperty("port", String.valueOf(port));
		cachedUrl = null;
	}

	/**
	 * Set the DBMS port number.
	* @param port numbers expressed as a string, as obtained, for example, from a ResourceBundle.
	*/
	public void setPort(String port) {
		// A non-numeric string throws NumberFormatException before anything is stored, leaving the
		// old port in place.
		setPort(Integer.parseInt(port));
		cachedUrl = null;
	}

	/**
	 * Get the password for the configured DBMS user name.
	 */
	public String getPassword() {
		return settings.getProperty("password");
	}

	/**
	 * Set the password for the configured DBMS user name.
	* @param password the new DBMS password.
	*/
	public void setPassword(String password) {
		settings.setProperty("password", password);
		cachedUrl = null;
	}

	/**
	 * Get the DBMS user name, used for making the first connection.
	 */
	public String getUser() {
		return settings.getProperty("user");
	}

	/**
	 * Set the DBMS user name, used for making the first connection.
	* @param user name used to connect via the first connection getConnection().
	*/
	public void setUser(String user) {
		settings.setProperty("user", user);
		cachedUrl = null;
	}

	/**
	 * Get the log writer for this data source.
	 */
	public PrintWriter getLogWriter() {
		return logWriter;
	}

	/**
	 * Set the log writer for this data source.
	* @param logWriter the PrintWriter to log to.
	*/
	public void setLogWriter(PrintWriter logWriter) {
		this.logWriter = logWriter;
	}

	/**
	 * Get the login timeout.
	 */
	public int getLoginTimeout() {
		return getIntSetting("loginTimeout", 0);
	}

	/**
	 * Set the login timeout.
	* @param loginTimeout time until a connect attempt times out.
	* @see #getLoginTimeout()
	*/
	public void setLoginTimeout(int loginTimeout) {
		settings.setProperty("loginTimeout", String.valueOf(loginTimeout));
		cachedUrl = null;
	}

	/**
	 * Sets a connection property.
	* @param key the name of the property to set.
	* @param value the value to set to the property.
	*/
	public void setProperty(String key, String value) {
		settings.put(key, value);
	}

	  /**
	   * Sets a connection property.
	   * @param key the name of the property to set.
	   * @param value the value to set to the property.
	  */
	  public void setProperty(String key, Object value) {
	    // A non-String value is kept as given, and getProperty returns null for it. getIntSetting
	    // still reads a Number directly, so setProperty("port", Integer.valueOf(1522)) makes
	    // getPort() return 1522.
	    settings.put(key, value);
	  }

	  /**
	   * Returns a connection property that has already
	   * been set via {@link #setProperty(java.lang.String,java.lang.String)} or
	   * {@link #setProperties(java.util.Properties)}.
	   * @param key the name of the property to obtain.
	   * @return the value of the searched property, maybe <code>null</code>,
	   * if the searched property was not set by previous calls.
	  */
	  public String getProperty(String key) {
	    return settings.getProperty(key);
	  }

	/**
	 * Adds all given properties, overwriting existing ones with the same name.
	* @param props the new properties.
	*/
	public void setProperties(Properties props) {
		// propertyNames also lists the defaults of props, and getProperty resolves them, so
		// defaults are copied into the settings as ordinary entries.
		Enumeration e = props.propertyNames();
		while (e.hasMoreElements()) {
			final String key = (String) e.nextElement();
			settings.setProperty(key, props.getProperty(key));
		}
		// the cached URL is no longer valid
		cachedUrl = null;
	}

	/**
	 * Returns a copy of all properties.
	 */
	public Properties getProperties() {
		// The copy is a new Properties object, so changing it leaves this data source's settings
		// unchanged.
		return (Properties) settings.clone();
	}

	/**
	 * Create a shallow clone of this Object.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Compare two DataSources for the same settings.
	 */
	public boolean equals(Object aThat) {
		// Service, password, host, user, login timeout, port and cachedUrl are compared;
		// description and any other property are ignored. Two nulls count as equal.
		if (!(aThat instanceof OraOptDataSource))
			return false;
		else {
			OraOptDataSource that = (OraOptDataSource) aThat;
			String thisValue = this.getService();
			String thatValue = that.getService();
			if (thisValue == null) {
				if (thatValue != null) {
					return false;
				}
			} else if (!thisValue.equals(thatValue)) {
				return false;
			}
			thisValue = this.getPassword();
			thatValue = that.getPassword();
			if (thisValue == null) {
				if (thatValue != null) {
					return false;
				}
			} else if (!thisValue.equals(thatValue)) {
				return false;
			}
			thisValue = this.getHost();
			thatValue = that.getHost();
			if (thisValue == null) {
				if (thatValue != null) {
					return false;
				}
			} else if (!thisValue.equals(thatValue)) {
				return false;
			}
			thisValue = this.getUser();
			thatValue = that.getUser();
			if (thisValue == null) {
				if (thatValue != null) {
					return false;
				}
			} else if (!thisValue.equals(thatValue)) {
				return false;
			}

			// Either side may throw NumberFormatException if its stored timeout or port is not
			// numeric text.
			if (this.getLoginTimeout() != that.getLoginTimeout())
				return false;
			if (this.getPort() != that.getPort())
				return false;
			thisValue = this.cachedUrl;
			thatValue = that.cachedUrl;
			if (thisValue == null) {
				if (thatValue != null) {
					return false;
				}
			} else if (!thisValue.equals(thatValue)) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Returns a javax.naming.Reference that contains all properties
	 * and can be used to store this data source in a JNDI namespace.
	 * @exception javax.naming.NamingException if the reference cannot be created.
	* @see javax.sql.DataSource
	*/
	public javax.naming.Reference getReference()
		throws javax.naming.NamingException {
		// The class name tells a JNDI lookup which type to rebuild; the factory is named only by
		// the string given.
		javax.naming.Reference ref =
			new javax.naming.Reference(
				this.getClass().getName(),
				"com.inet.ora.f",
				null);
		addToReference(ref);
		return ref;
	}

	/**
	 * Fill a Reference with the settings.
	 */
	void addToReference(javax.naming.Reference ref) {
		// Values pass through String.valueOf, so a Number stored with setProperty(String, Object)
		// becomes its decimal text. A non-String key throws ClassCastException here.
		Enumeration e = settings.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			ref.add(new javax.naming.StringRefAddr(key, String.valueOf(settings.get(key))));
		}
		// If the settings already hold a loginTimeout, the reference ends up with two addresses of
		// that type.
		ref.add(
			new javax.naming.StringRefAddr(
				"loginTimeout",
				String.valueOf(getLoginTimeout())));
	}

	/**
	 * getIntSetting returns the numeric value that fits to a key.
	 * @param key String the name that refers a setting.
	 * @param defValue an int to return, if the key is not defined.
	 * @return the value stored at the key. If the key is not defined the defValue is returned.
	 */
	int getIntSetting(String key, int defValue) {
		// A Long of 4294967297 yields 1, because intValue keeps only the low 32 bits. Text such as
		// "1521" is parsed, and text such as "abc" throws NumberFormatException.
		Object value = settings.get(key);
		if (value instanceof Number)
			return ((Number) value).intValue();
		if (value == null)
			return defValue;
		return Integer.parseInt(String.valueOf(value));
	}

	/**
	 * Returns a representation for debugging.
	*/

	public String toString() {
		return super.toString() + ';' + settings;
	}

	/**
	 * Intentionally does nothing.
	 */
	void if_() {
	}
}
