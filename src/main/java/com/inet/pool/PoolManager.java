package com.inet.pool;

import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;
import javax.sql.XADataSource;

/**
 * PoolManager create connection for a PoolDataSource.
 * The best way to use PoolManager is to retrieve a connection by a DataSource.
 * The DataSource can get it's connection like this.
 * <p><code>PoolManager.getDefault().getConnection(this);</code></p>
 */
public class PoolManager {

    /**
     * The default pool.
     */
    private final static PoolManager defaultInstance = new PoolManager();

    /**
     * Number of tries in executeFailover.
     */
    static int failoverCount = 5;

    /**
     * Timeout when waiting for next connect.
     */
    static int failoverTimeout = 60;

    /**
     * This list runs in parallel with poolLists: index i here is the source whose PoolEntryList is
     * at index i there. Both are only added to or removed from together under the lock on this.
     */
    private Vector<Object> pooledSources = new Vector<Object>();

    Vector<PoolEntryList> poolLists = new Vector<PoolEntryList>();

    /**
     * The maximum time in seconds for a free or busy connection in pool.
     */
    int maxIdleTime = 600;

    /**
     * The maximum time in milliseconds for a free or busy connections in pool after it is opened.
     */
    long inactiveTimeout = maxIdleTime * 1000L;

    /**
     * The maximum number of connection in pool.
     */
    private int maxPoolSize = 0;

    /**
     * The maximum time in milliseconds to log in.
     */
    private long loginTimeout = 10000;

    /**
     * Number of connections opened when a new pool is created.
     */
    private int initialPoolSize = 0;

    private final static Class<?>[] noParameterTypes = new Class<?>[0];

    private final static Object[] noArguments = new Object[0];

    /**
     * Parameter for getProperty
     */
    private final static Class<?>[] stringParameterTypes = new Class<?>[] {
            (PoolManager.stringClass == null ? (PoolManager.stringClass = loadClass("java.lang.String")) : PoolManager.stringClass) };

    /**
     * Parameter for getProperty
     */
    private final static String[] initialPoolSizeArgs = new String[] { "initialPoolSize" };

    /**
     * Parameter for getProperty
     */
    private final static String[] maxPoolSizeArgs = new String[] { "maxPoolSize" };

    /**
     * Parameter for getProperty
     */
    private final static String[] loginTimeoutArgs = new String[] { "loginTimeout" };

    IdleConnectionReaper reaper = new IdleConnectionReaper(this);

    /**
     * get a Connection from a JNDI Url or the Pool.
     * @param jndiName reference to the DataSource.
     * @return connection to the database source.
     * @throws SQLException fetching connection caused problems
     */
    public Connection getConnection(String jndiName) throws SQLException {
        InitialContext context = null;
        try {
            // Any failure in the JNDI lookup or the acquisition is turned into an SQLException.
            context = new InitialContext();
            return acquireConnection(context.lookup(jndiName));
        } catch (Exception e) {
            throw PoolSQLException.toSQLException(e);
        } finally {
            if (context != null) {
                try {
                    context.close();
                } catch (Exception ce) {
                }
            }
        }
    }

    /**
     * get a Connection from a XADataSource.
     * @param dataSource the datasource.
     * @return connection to the database source.
     * @throws SQLException fetching connection caused problems
     */
    public Connection getConnection(XADataSource dataSource) throws SQLException {
        return acquireConnection(dataSource);
    }

    /**
     * get a Connection from a ConnectionPoolDataSource.
     * @param ds the datasource.
     * @return connection to the database source.
     * @throws SQLException fetching connection caused problems
     */
    public Connection getConnection(ConnectionPoolDataSource ds) throws SQLException {
        return acquireConnection((Object) ds);
    }

    /**
     * get a Connection from a DataSource.
     * @param ds the datasource.
     * @return connection to the database source.
     * @throws SQLException fetching connection caused problems
     */
    public Connection getConnection(DataSource ds) throws SQLException {
        return acquireConnection(ds);
    }

    /**
     * Method get the first free connection if possible.
     * If there is no free connection, a new connection will be initiated.
     *
     * Only ConnectionPoolDataSource and XADataSource based connections are pooled.
     * @param ds the connection source.
     * @return the created connection.
     * @throws SQLException
     */
    final Connection acquireConnection(Object ds) throws SQLException {
        // reaper is null only after dispose, and new acquisitions are then refused.
        if (reaper == null) {
            throw new SQLException("PoolManager was dispose.");
        }
        // Only these two kinds are pooled. Anything else must be a DataSource, or the cast below
        // throws ClassCastException. A null ds fails at the synchronized block.
        if (ds instanceof ConnectionPoolDataSource || ds instanceof XADataSource) {
            boolean create;
            Connection conn;
            PoolEntryList entries = null;
            create = false;
            synchronized (this) {
                // Lookup and registration happen under one lock on this. Two threads bringing the
                // same new source therefore cannot create two lists. indexOf matches by equals,
                // not identity.
                int index = pooledSources.indexOf(ds);
                if (index >= 0) {
                    entries = poolLists.elementAt(index);
                }
                if (entries == null) {
                    entries = new PoolEntryList();
                    pooledSources.addElement(ds);
                    poolLists.addElement(entries);
                    create = true;
                }
            }
            // The initial fill runs outside the lock and only for the caller that created the
            // list.
            if (create) {
                fillInitialPool(ds, entries);
            }
            // While other threads are waiting for this source, a newcomer skips the free list. A
            // returned connection then goes to a thread that is already waiting rather than to one
            // that just arrived.
            if (entries.waiting <= 0) {
                conn = pollFreeConnection(entries);
                if (conn != null) {
                    return conn;
                }
            }
            long timeout;
            PoolConnectionListener entry = new PoolConnectionListener(entries, ds);
            // A per-source setting overrides the manager default. 0 means unlimited, so the wait
            // below is skipped entirely.
            int maxPoolSize = readIntProperty(ds, "getMaxPoolSize", maxPoolSizeArgs, this.maxPoolSize);
            // The source gives seconds, for example 30 becomes 30000 ms. A missing value or a
            // value of 0 or less falls back to the manager's loginTimeout, which is 10000 ms by
            // default.
            timeout = readIntProperty(ds, "getLoginTimeout", loginTimeoutArgs, 0) * 1000L;
            if (timeout <= 0) {
                timeout = loginTimeout;
            }
            if (maxPoolSize != 0) {
                synchronized (entries) {
                    // The caller waits on the entries monitor while this source already holds
                    // maxPoolSize connections. The loop ends when a free connection is polled,
                    // when the elapsed time reaches the timeout, or when the count drops below the
                    // limit. A timeout of 0 (after setLoginTimeout(0)) waits without a deadline,
                    // because the loop condition accepts timeout == 0.
                    if (maxPoolSize <= entries.allConnections.size()) {
                        long mTime = System.currentTimeMillis();
                        long howLong = 0;
                        // ||== on limit reached ==||
                        while ((howLong < timeout || timeout == 0) && maxPoolSize != 0
                                && maxPoolSize <= entries.allConnections.size()) {
                            try {
                                // waiting is raised before wait and lowered in finally, so it
                                // stays exact on interrupt too. The check before polling the free
                                // list reads this count.
                                entries.waiting++;
                                // wait until a connection is returned or the timeout expires
                                long w = timeout <= 0 ? 0 : timeout - howLong;
                                entries.wait(w);
                            } catch (InterruptedException e) {
                                throw PoolSQLException.toSQLException(e);
                            } finally {
                                entries.waiting--;
                            }
                            // a connection can be recycled
                            conn = pollFreeConnection(entries);
                            if (conn != null) {
                                return conn;
                            }
                            howLong = System.currentTimeMillis() - mTime;
                        }
                    }
                    // Still at the limit after waiting means the timeout expired. SQLState S1T00 is
                    // raised and the message shows the timeout in whole seconds, for example 10000 ms
                    // shows as 10.
                    if (maxPoolSize != 0 && maxPoolSize <= entries.allConnections.size()) {
                        throw new SQLException(
                                "[Pool Manager]A timeout occured while trying to login. Use PoolManager.setLoginTimeout() or DataSource.setLoginTimeout() to increase the timeout or check your server. The timeout is currently set to "
                                        + (timeout / 1000) + " s.",
                                "S1T00");
                    }
                    // The entry is counted before open so that concurrent callers see the slot as taken.
                    // If open fails it is removed again, so a failed login never uses up pool capacity.
                    entries.allConnections.addElement(entry);
                }
            } else {
                entries.allConnections.addElement(entry);
            }
            try {
                entry.open();
                DriverManager.println("Count of connections in pool: " + entries.allConnections.size());
                return conn = entry.pooledConnection.getConnection();
            } catch (SQLException se) {
                entries.allConnections.remove(entry);
                try {
                    entry.discard();
                } catch (Throwable t) {
                }
                throw se;
            }
        } else {
            Connection conn;
            // Calls on the same unpooled DataSource object are serialized.
            synchronized (ds) {
                conn = ((DataSource) ds).getConnection();
            }
            return conn;
        }
    }

    /**
     * Returns a free connection from the collection of it. The status of the free
     * connections is checked and closed connections are removed.
     * @return a free connection or null if there is none
     */
    private static Connection pollFreeConnection(PoolEntryList source) throws SQLException {
        PoolConnectionListener entry;
        Connection conn;
        while (true) {
            try {
                // remove(0) on an empty Vector throws ArrayIndexOutOfBoundsException, and that is
                // the normal "nothing free" exit. Entries are taken in FIFO order.
                entry = source.freeConnections.remove(0);
            } catch (ArrayIndexOutOfBoundsException ae) {
                return null;
            }
            entry.timestamp = System.currentTimeMillis();
            // An entry without a pooled connection is also dropped from allConnections so it stops
            // counting toward maxPoolSize.
            if (entry.pooledConnection == null) {
                source.allConnections.remove(entry);
                continue;
            }
            try {
                conn = entry.pooledConnection.getConnection();
                // A closed connection is closed and dropped, and errors from closing it are
                // ignored. If getConnection or isClosed throws, the entry is dropped without
                // closing it.
                if (conn.isClosed()) {
                    try {
                        entry.discard();
                    } catch (Throwable t) {
                    }
                    source.allConnections.remove(entry);
                    continue;
                }
            } catch (Exception e) {
                source.allConnections.remove(entry);
                continue;
            }
            return conn;
        }
    }

    /**
     * close and remove all connections, independent the current state.
     */
    public void closeAll() {
        PoolConnectionListener entry;
        PoolEntryList source;
        while (true) {
            synchronized (this) {
                if (poolLists.size() == 0) {
                    return;
                }
                // Sources are detached one at a time under the lock. Each connection is then
                // closed outside the lock so that a slow close does not block other threads using
                // this manager.
                source = poolLists.remove(0);
                pooledSources.remove(0);
            }
            while (true) {
                synchronized (this) {
                    if (source.allConnections.size() == 0) {
                        break;
                    }
                    // An entry is removed from both lists before it is closed, so no caller can
                    // poll it afterwards.
                    entry = source.allConnections.remove(0);
                    source.freeConnections.remove(entry);
                }
                entry.discard();
            }
            source.allConnections.removeAllElements();
            source.freeConnections.removeAllElements();
        }
    }

    /**
     * Call this when the server is going down.
     */
    public void dispose() {
        // The shared default instance is never disposed, so it stays usable for every caller of
        // getDefault.
        if (this == defaultInstance)
            return;
        // reaper is cleared before closeAll, so connections requested while closing fail instead
        // of refilling the pool.
        reaper = null;
        closeAll();
    }

    /**
     * Close the connection and its pooled connection.
     * @param conn the connection.
     * @throws SQLException closing the connection caused problems
     */
    public void closeConnection(Connection conn) throws SQLException {
        // For pool connections the pooled connection is closed as well, not only the handle given
        // to the caller.
        PooledConn pooled = null;
        if (conn instanceof PConnection) {
            // A broken handle reports an error on close, so the pool's entry leaves the counts.
            pooled = ((PConnection) conn).pooledConnection;
            ((PConnection) conn).markBroken();
        }
        conn.close();
        if (pooled != null) {
            pooled.close();
        }
    }

    /**
     * get the total number of connection to all data sources.
     * @return number of connections.
     */
    public int getConnectionCount() {
        int count = 0;
        // toArray takes a snapshot, so counting needs no lock. The totals may lag behind
        // concurrent changes.
        Object[] list = poolLists.toArray();
        for (int i = 0; i < list.length; i++) {
            count += ((PoolEntryList) list[i]).allConnections.size();
        }
        return count;
    }

    /**
     * get the total number of connection for a given data sources.
     * @param ds the datasource.
     * @return number of connections.
     */
    public int getConnectionCount(Object ds) {
        // Only the pooled kinds are counted; the initial fill stops when this count is reached.
        if (ds instanceof ConnectionPoolDataSource || ds instanceof XADataSource) {
            PoolEntryList entries = null;
            synchronized (this) {
                int index = pooledSources.indexOf(ds);
                if (index >= 0) {
                    entries = poolLists.elementAt(index);
                }
            }
            if (entries == null) {
                return 0;
            }
            return entries.allConnections.size();
        }
        return 0;
    }

    /**
     * get the total number of free connection to all data sources.
     * @return number of free connections.
     */
    public int getFreeConnectionCount() {
        int countF = 0;
        Object[] list = poolLists.toArray();
        for (int i = 0; i < list.length; i++) {
            countF += ((PoolEntryList) list[i]).freeConnections.size();
        }
        return countF;
    }

    /**
     * get the total number of free connection for a given data sources.
     * @param ds the datasource.
     * @return number of free connections.
     */
    public int getFreeConnectionCount(Object ds) {
        int countF = 0;
        if (ds instanceof ConnectionPoolDataSource || ds instanceof XADataSource) {
            PoolEntryList entries = null;
            synchronized (this) {
                int index = pooledSources.indexOf(ds);
                if (index >= 0) {
                    entries = poolLists.elementAt(index);
                }
            }
            if (entries == null) {
                return 0;
            }
            countF += entries.freeConnections.size();
        }
        return countF;
    }

    /**
     * get the total number of used connection to all data sources.
     * @return number of used connections.
     */
    public int getUsedConnectionCount() {
        int countF = 0, countU = 0;
        Object[] list = poolLists.toArray();
        PoolEntryList source;
        for (int i = 0; i < list.length; i++) {
            source = (PoolEntryList) list[i];
            countF = source.freeConnections.size();
            // Used equals all minus free, for example 5 connections with 2 free gives 3 used.
            countU += source.allConnections.size() - countF;
        }
        return countU;
    }

    /**
     * get the total number of used connection for a given data sources.
     * @param ds the datasource.
     * @return number of used connections.
     */
    public int getUsedConnectionCount(Object ds) {
        int countF = 0, countU = 0;
        if (ds instanceof ConnectionPoolDataSource || ds instanceof XADataSource) {
            PoolEntryList entries = null;
            synchronized (this) {
                int index = pooledSources.indexOf(ds);
                if (index >= 0) {
                    entries = poolLists.elementAt(index);
                }
            }
            if (entries == null) {
                return 0;
            }
            countF += entries.freeConnections.size();
            countU += entries.allConnections.size() - countF;
        }
        return countU;
    }

    /**
     * @deprecated replaced by {@link #setMaxIdleTime(int)}.
     * @param time the new timeout.
     */
    public synchronized void setPoolTimeout(int time) {
        setMaxIdleTime(time);
    }

    /**
     * @deprecated replaced by {@link #getMaxIdleTime()}.
     */
    public int getPoolTimeout() {
        return maxIdleTime;
    }

    /**
     * set the maximum time a free connection lives in pool.
     * @param time the new timeout
     */
    public void setMaxIdleTime(int time) {
        if (time < 0) {
            throw new IllegalArgumentException("[Pool Manager]Negative timeout value");
        }
        maxIdleTime = time;
    }

    /**
     * get the maximum time a free connection lifes in pool.
     * @return the maximum time for a connection in pool.
     */
    public int getMaxIdleTime() {
        return maxIdleTime;
    }

    /**
     * set the time a connection live until ios closed.
     * @param time the maximum time a connection lifes in seconds.
     */
    public synchronized void setInactiveTimeout(int time) {
        if (time < 0) {
            throw new IllegalArgumentException("[Pool Manager]Negative timeout value");
        }
        // Seconds are stored as ms, for example 60 becomes 60000. setMaxIdleTime does not change
        // this value.
        inactiveTimeout = time * 1000L;
    }

    /**
     * get the time a connection live until ios closed.
     * @return the maximum time a connection lifes in seconds.
     */
    public int getInactiveTimeout() {
        // Integer division truncates, so 1500 ms reads back as 1.
        return (int) (inactiveTimeout / 1000);
    }

    /**
     * @deprecated replaced by {@link #setMaxPoolSize(int)}.
     * @param maxCount the new number of maximum connections
     */
    public void setMaxConnectionCount(int maxCount) {
        setMaxPoolSize(maxCount);
    }

    /**
     * @deprecated replaced by {@link #getMaxPoolSize()}.
     */
    public int getMaxConnectionCount() {
        return maxPoolSize;
    }

    /**
     * set the pool size.
     * The value 0 is defined as infinity.
     * @param max the new maximum number of connections.
     */
    public void setMaxPoolSize(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("[Pool Manager]Negative maximum connection count value");
        }
        maxPoolSize = max;
    }

    /**
     * get the pool size
     * The value 0 is defined as infinity
     * @return the max pool size.
     */
    public int getMaxPoolSize() {
        return maxPoolSize;
    }

    /**
     * set the login timeout.
     * @param time the timeout for log in until an exception is thrown.
     */
    public void setLoginTimeout(int time) {
        if (time < 0) {
            throw new IllegalArgumentException("[Pool Manager]Negative login timeout value");
        }
        loginTimeout = time * 1000L;
    }

    /**
     * get the login timeout.
     * @return the timeout for log in until an exception is thrown.
     */
    public int getLoginTimeout() {
        return (int) (loginTimeout / 1000);
    }

    /**
     * The default PoolManager.
     * @return the Singleton of the PoolManager.
     */
    public static PoolManager getDefault() {
        return defaultInstance;
    }

    /**
     * Set the number of connection in the initial pool.
     * Note: this feature only work, when this driver connect with a ConnectionPoolDataSource
     * or XADataSource to the server.
     * @param size the number of connection in the pool.
     */
    public void setInitialPoolSize(int size) {
        // No range check is done; a size of 0 or less means no initial connections are opened.
        initialPoolSize = size;
    }

    /**
     * Get the number of connection in the initial pool.
     * Note: this feature only work, when this driver connect with a ConnectionPoolDataSource
     * or XADataSource to the server.
     * @return the number of connection in the pool.
     */
    public int getInitialPoolSize() {
        return initialPoolSize;
    }

    /**
     * Fill the initial pool by taking the setting from the DataSource or using the default setting.
     * @param source the data source that support a InitialPoolSize property set.
     */
    private void fillInitialPool(Object source, PoolEntryList pel) {
        int max;
        max = readIntProperty(source, "getInitialPoolSize", initialPoolSizeArgs, initialPoolSize);

        if (max > 0) {
            // The initial connections are opened on a separate thread so the first
            // acquireConnection does not wait for them.
            Thread t = new Thread(new PoolConnectionFiller(1, source, pel,
                    max, PoolManager.this));
            t.start();
        }
    }

    /**
     * Read an integer property from the data source.
     * The property is first tried by calling a property
     * getter and on faliure by a second method.
     * @param source the data source.
     * @param method the method to call if property getter fails.
     * @param property the property to read.
     * @param defaultValue the value, when method and property  fails.
     * @return the integer property value when defined or the defaultValue.
     */
    static int readIntProperty(Object source, String method, Object[] property, int defaultValue) {
        Method m;
        int number = defaultValue;
        Object obj;
        try {
            // This first tries getProperty(String) with the property name and parses its toString.
            // For example, "20" gives 20. A null result keeps the default without trying the
            // getter. Any failure, such as a missing method or bad number, falls back to the named
            // getter, and if that also fails the default is kept.
            m = source.getClass().getMethod("getProperty", stringParameterTypes);
            obj = m.invoke(source, property);
            if (obj != null) {
                number = Integer.parseInt(obj.toString());
            }
        } catch (Throwable e) {
            try {
                m = source.getClass().getMethod(method, noParameterTypes);
                number = ((Number) m.invoke(source, noArguments)).intValue();
            } catch (Throwable t) {
            }
        }
        return number;
    }

    /**
     * Runs the code with a connection of the ConnectionPoolDataSource. If the code fails and
     * the connection was closed, it is run again with a new connection, up to failoverCount times.
     * @param ds ConnectionPoolDataSource to get a connection.
     * @param run the code to run
     * @throws SQLException execution of the code caused any problems or the execution was aborted by the runnable.
     */
    public void executeFailover(ConnectionPoolDataSource ds, FailoverRunnable run) throws SQLException {
        Throwable error = null;
        Connection conne;
        // With failoverCount of 0 or less, run is never called and the method returns normally. An
        // exception from connectWithRetry leaves the loop at once.
        for (int i = 0; i < failoverCount; i++) {
            conne = connectWithRetry(ds);
            try {
                conne.setAutoCommit(false);
                run.run(conne);
                conne.setAutoCommit(true);
                error = null;
                break;
            } catch (Throwable t) {
                error = t;
                try {
                    // The code is retried only when the connection was found closed. An open
                    // connection means the failure was not a lost connection, so the work is
                    // rolled back and not repeated. If isClosed itself throws, the loop also
                    // stops.
                    if (!conne.isClosed()) {
                        conne.rollback();
                        conne.setAutoCommit(true);
                        // the connection is still open, so no further try
                        break;
                    }
                } catch (Exception e) { // as long not all driver support a isClosed
                    break;
                }
            } finally {
                try {
                    // Every attempt closes its connection, whether it succeeded or failed.
                    conne.close();
                } catch (Exception e) {
                }
            }
        }
        if (error != null) {
            // SQLException and Error are rethrown unchanged. Other throwables are logged if a log
            // writer is set and wrapped with SQLState S1000, keeping only the message.
            if (error instanceof SQLException) {
                throw (SQLException) error;
            } else if (error instanceof Error) {
                throw (Error) error;
            }
            PrintWriter p = DriverManager.getLogWriter();
            if (p != null) {
                error.printStackTrace(p);
            }
            throw new SQLException(error.getMessage(), "S1000");
        }
    }

    /**
     * Set the number of tries in executeFailover
     * @param count number of tries
     */
    public void setFailoverCount(int count) {
        // No validation is done. The field is static, so this changes every PoolManager.
        failoverCount = count;
    }

    /**
     * Get the number of tries in executeFailover
     * @return the number of tries
     */
    public int getFailoverCount() {
        return failoverCount;
    }

    /**
     * Set the timeout when waiting for next connection.
     * @param timeout in seconds
     */
    public void setFailoverTimeout(int timeout) {
        failoverTimeout = timeout;
    }

    /**
     * Get the timeout when waiting for next connection.
     * @return timeout in seconds
     */
    public int getFailoverTimeout() {
        return failoverTimeout;
    }

    /**
     * The failovers must register theirself here to be notified in case of a error
     * @param listener the listener
     * @param con the connection that should notify the listener
     * @throws SQLException the connection was not received from the PoolDriver
     */
    public static void addFailoverListener(FailoverListener listener, Connection con) throws SQLException {
        TAFConnection tafCon;
        try {
            // A connection of another type becomes a PoolSQLException. A null con passes the cast
            // and fails at the next call.
            tafCon = (TAFConnection) con;
        } catch (ClassCastException e) {
            throw new PoolSQLException("The Connection is not a Connection received from Examplesoft PoolDriver.(" + con + ')',
                    e);
        }
        tafCon.addFailoverListener(listener);
    }

    /**
     * The failovers must unregister theirself here at the end
     * @param listener the listener
     * @param con the connection that should notify the listener
     * @throws SQLException the connection was not received from the PoolDriver
     */
    public static void removeFailoverListener(FailoverListener listener, Connection con) throws SQLException {
        TAFConnection tafCon;
        try {
            tafCon = (TAFConnection) con;
        } catch (ClassCastException e) {
            throw new PoolSQLException("The Connection is not a Connection received from Examplesoft PoolDriver.(" + con + ')',
                    e);
        }
        tafCon.removeFailoverListener(listener);
    }

    /**
     * Get the failover listener for debugging.
     * @param con the failovered connection
     * @return all registered failover listener
     * @throws SQLException the connection was not received from the PoolDriver
     */
    public FailoverListener[] getFailoverListener(Connection con) throws SQLException {
        TAFConnection tafCon;
        try {
            tafCon = (TAFConnection) con;
        } catch (ClassCastException e) {
            throw new PoolSQLException("The Connection is not a Connection received from Examplesoft PoolDriver.(" + con + ')',
                    e);
        }
        return tafCon.getFailoverListener();
    }

    /**
     * Remove all failover listener for debugging.
     * @param con the failovered connection
     * @throws SQLException the connection was not received from the PoolDriver
     */
    public void removeAllFailoverListener(Connection con) throws SQLException {
        TAFConnection tafCon;
        try {
            tafCon = (TAFConnection) con;
        } catch (ClassCastException e) {
            throw new PoolSQLException("The Connection is not a Connection received from Examplesoft PoolDriver.(" + con + ')',
                    e);
        }
        tafCon.removeAllFailoverListener();
    }

    /**
     * Get a connection from a ConnectionPoolDataSource with implemented timout. This
     * function retries every second until 'failoverTimeout' is reached.
     * @param ds the DataSource
     * @return a valid connection not null
     * @exception SQLException no connection possible in failoverTimeout seconds
     * @see #failoverTimeout
     */
    private Connection connectWithRetry(ConnectionPoolDataSource ds) throws SQLException {
        // The deadline is failoverTimeout seconds from now, for example 60 gives 60000 ms.
        long start = System.currentTimeMillis() + (failoverTimeout * 1000);
        SQLException sqle = null;
        while (true) {
            try {
                return getConnection(ds);
            } catch (SQLException e) {
                sqle = e;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw sqle;
            }
            // The deadline is checked only after a failure and a 1 s sleep. A failoverTimeout of 0
            // still makes one attempt and sleeps once before throwing the last error.
            if (start <= System.currentTimeMillis()) {
                throw sqle;
            }
        }
    }

    /**
     * Load a class by name and throw a NoClassDefFoundError if not found
     * @param name name of the class
     * @return the class of the reuqested name. Not null.
     */
    static Class<?> loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            NoClassDefFoundError ne = new NoClassDefFoundError();
            ne.initCause(e);
            throw ne;
        }
    }

    /**
     * @hidden
     */
    static Class<?> stringClass;
}
