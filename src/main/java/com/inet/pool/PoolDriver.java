package com.inet.pool;

import java.io.PrintStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * <p>PoolDriver is the Driver implementation. You can use it directly or you
 * can use the DataSource to get connections. PoolDriver can not connect to
 * a database. It is only possible to connect to a database with a implemented Driver.</p>
 * <p>PoolDriver connects only via a URL like this: "jdbc:inetpool:BASIC_URL".
 * BASIC_URL is the URL for connection to a database. If BASIC_URL does not start with "jdbc:",
 * this prefix is added.</p>
 */
public class PoolDriver implements Driver {

    /**
     * @hidden
     */
    public static PoolFactory factory;
    
    /**
     * initializes the factory
     */
    static {
        try {
            // Any Throwable here falls back to PoolFactoryImpl, whether the class is missing,
            // fails to link or is not a PoolFactory.
            factory = (PoolFactory) Class.forName("com.inet.pool.Pool4Factory").newInstance();
        } catch (Throwable e) {
            factory = new PoolFactoryImpl();
        }
        // we try to load some driver classes to be able to register them.
        final String[] clazzes = new String[] {
                "com.inet.pool.PoolDriver",
                "com.inet.ora.OraDriver",
                "com.inet.tds.TdsDriver",
                "com.inet.syb.SybDriver",
                "com.inet.csv.CsvDriver",
                "com.inet.news.NewsDriver",
                "com.inet.drda.DRDADriver",
        };
        // The duplicate-classpath check runs only when DriverManager has a log stream. With a
        // bootstrap loader, which is null, it is skipped.
        PrintStream logStream = DriverManager.getLogStream();
        if (logStream != null) {
            try {
                ClassLoader loader = (PoolDriver.poolDriverClass == null ? (PoolDriver.poolDriverClass = loadClass("com.inet.pool.PoolDriver")) : PoolDriver.poolDriverClass).getClassLoader();
                if (loader != null) {
                    // Every classpath location of this class file is returned. More than one means
                    // several copies, and all of their URLs are printed.
                    Enumeration<URL> driverClasses = loader.getResources("com/inet/pool/PoolDriver.class");
                    if (driverClasses.hasMoreElements()) {
                        URL firstURL = driverClasses.nextElement();
                        if (driverClasses.hasMoreElements()) {
                            logStream.println("The class PoolDriver is registered more than one time in classpath. Please check your classpath for older versions of the PoolDriver package and remove them.");
                            logStream.println(firstURL.toString());
                            do {
                                logStream.println(driverClasses.nextElement().toString());
                            } while (driverClasses.hasMoreElements());
                        }
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace(logStream);
            }
        }
        for (int j = 0; j < clazzes.length; j++) {
            try {
                Class<?> c = Class.forName(clazzes[j]);
                // Only index 0, this class, is registered here. The others are only loaded so
                // their own static initializers run, and failures are ignored.
                if (j == 0) {
                    DriverManager.registerDriver((Driver) c.newInstance());
                }
            } catch (Throwable e) {
                // drivers that can not be loaded are ignored
            }
        }
    }

    /* (non-Javadoc)
     * @see java.sql.Driver#acceptsURL(java.lang.String)
     */
    public boolean acceptsURL(String url) throws SQLException {
        if (url.startsWith("jdbc:inetpool:")) {
            return true;
        }
        return false;
    }

    /* (non-Javadoc)
     * @see java.sql.Driver#connect(java.lang.String, java.util.Properties)
     */
    @SuppressWarnings("deprecation")
    public Connection connect(String url, Properties info) throws SQLException {
        // Returning null for other URLs lets DriverManager try the next driver.
        if (!acceptsURL(url)) {
            return null;
        }
        // The caller's Properties object receives the full pool URL before the prefix is stripped.
        // A null info throws NullPointerException.
        info.setProperty("poolurl", url);
        // remove surplus ('jdbc:inetpool:')
        url = toJdbcUrl(url);
        // use the PoolManager to get the real connection
        PoolDataSource ds = new PoolDataSource(url, info);
        return PoolManager.getDefault().getConnection(ds);
    }

    /* (non-Javadoc)
     * @see java.sql.Driver#getMajorVersion()
     */
    public int getMajorVersion() {
        return 1;
    }

    /* (non-Javadoc)
     * @see java.sql.Driver#getMinorVersion()
     */
    public int getMinorVersion() {
        return 22;
    }

    /* (non-Javadoc)
     * @see java.sql.Driver#getPropertyInfo(java.lang.String, java.util.Properties)
     */
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        // get information like needed 'user', 'password', 'host', ... from the original driver, because this
        // driver is only a connection pool.
        url = toJdbcUrl(url);
        // If no registered driver accepts the stripped URL, an SQLException is thrown.
        return DriverManager.getDriver(url).getPropertyInfo(url, info);
    }

    /* (non-Javadoc)
     * @see java.sql.Driver#jdbcCompliant()
     */
    public boolean jdbcCompliant() {
        return true;
    }

    /* (non-Javadoc)
     * @see java.sql.Driver#getParentLogger()
     */
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        // The pool logs through DriverManager only, not through java.util.logging.
        throw new SQLFeatureNotSupportedException();
    }

    /**
     * Converts a pool url to the database url.
     * @param url the pool url. Must not be null.
     * @return the database url
     */
    private static String toJdbcUrl(String url) {
        // The caller must ensure the prefix is present. For example, "jdbc:inetpool:x:host"
        // becomes "jdbc:x:host", and "jdbc:inetpool:jdbc:x" becomes "jdbc:x".
        String result = url.substring("jdbc:inetpool:".length());
        if (!result.startsWith("jdbc:")) {
            result = "jdbc:" + result;
        }
        return result;
    }

    /**
     * @hidden
     */
    static Class<?> poolDriverClass;

    /**
     * Load a class by name and throw a NoClassDefFoundError if not found
     * @param name name of the class
     * @return the class of the reuqested name. Not null.
     */
    static Class<?> loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Wrapping as an Error lets this be used in static initializers without a checked
            // exception.
            NoClassDefFoundError ne = new NoClassDefFoundError();
            ne.initCause(e);
            throw ne;
        }
    }
}
