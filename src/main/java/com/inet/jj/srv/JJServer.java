package com.inet.jj.srv;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * The server side connection pooling Object
 */
public class JJServer implements Runnable {
    /**
     * Written to the log stream on every start, right after the start message.
     */
    private static final String LICENSE = "Application license.";

    /**
     * Null disables the expiry check in start().
     */
    private static final Date expiration = null;
    
    private static final String expirationSuffix = null;

    final static int NONE = 0;

    /**
     * Static, so every JJServer in the JVM shares it; stop() on any instance closes and clears all
     * handlers listed here.
     */
    final static ObjectHashtable clients = new ObjectHashtable(); // handlers of all connected clients

    /**
     * Read once in start() to bind the ServerSocket.
     */
    private int port = 9876; // the current used port number

    private ServerSocket serverSocket;

    private boolean stopped;

    /**
     * Kept in milliseconds; 900000 ms is 15 minutes. The setter and getter convert from and to
     * seconds.
     */
    private int inactiveTimeout = 900000; // timeout for inactive Connections in milliseconds

    PrintStream logStream; // a stream to write log mesages into

    private Hashtable userDataSources; // stores all the UserDataSources

    ConnectionPool pool = new ConnectionPool(); // the current connection pool

    /**
     * The commands that executed by Strings and a JavaCommandFactory
     */
    private Hashtable commands;

    /**
     * Maps a lowercased command key to the parameter names parseParameters found, as an Object[]
     * in order of appearance. It is created and dropped together with commands.
     */
    Hashtable commandParameters; // stores the parameter names parsed from the commands
    
    private boolean onlyCommandMode;

    /**
     * the productName to append to Errors
     */
    private final static String PRODUCT_NAME = "Example BRIDGE(server) 2.00.01";

    /**
     * Static and shared by all instances; changed only through updateActiveCount.
     */
    static int activeCount; // how many active connections are open

    private InactivityMonitor housekeeper; // a process that runs a contant close inactive connection

    /**
     * Create a new Server listenig on default port 9876
     */
    public JJServer() {
    }

    /**
     * Create a new Server listenig on a special port
     * 
     * @param port
     *            the Port
     */
    public JJServer(int port) {
        this.port = port;
    }

    /**
     * Starts a server on the port given as the first argument, default 9876, logging to the console.
     */
    public static void main(String[] args) throws Exception {
        JJServer server = args.length > 0 ? new JJServer(Integer.parseInt(args[0])) : new JJServer();
        server.setLogStream(System.out);
        server.start();
    }

    /**
     * Starts the Server with the specified port
     * 
     */
    public void start() throws Exception {
        try {
            // Checked before binding, so an expired server never opens the port. The message is
            // the product name followed by expirationSuffix.
            if (expiration != null && new Date().after(expiration)) {
                throw new RuntimeException(JJServer.PRODUCT_NAME + expirationSuffix);
            }
            // Bound before the listener thread starts, because run() calls accept() on this socket
            // at once. A port already in use throws here, and nothing is started.
            serverSocket = new ServerSocket(port);
            // Reset before the thread starts, so a flag left by an earlier stop() does not end the
            // new accept loop at once.
            stopped = false;
            // start listen thread
            new Thread(this).start();
            String s = PRODUCT_NAME + " started... ";
            System.out.println(s);
            if (logStream != null) {
                // Any failure while writing the banner is ignored, so logging cannot fail a server
                // that is already listening.
                try {
                    // The start message already went to System.out above; this avoids printing it
                    // twice when the log stream is the console.
                    if (logStream != System.out) {
                        logStream.println(s);
                    }
                    logStream.println(LICENSE);
                    logStream.println(new Date());
                    // System.getProperty can throw SecurityException; this lookup is guarded on
                    // its own, and the others fall to the outer catch.
                    try {
                        logStream.println("java.vendor = " + System.getProperty("java.vendor"));
                    } catch (Exception ex) {
                        // ignore
                    }
                    logStream.println("java.version = " + System.getProperty("java.version"));
                    logStream.println("os.name = " + System.getProperty("os.name"));
                    logStream.println("os.arch = " + System.getProperty("os.arch"));
                    logStream.println("os.version = " + System.getProperty("os.version"));
                    logStream.flush();
                } catch (Exception ex) {
                    // ignore
                }
            }
        } catch (Exception e) {
            if (logStream != null) {
                logError(e);
            }
            // Rethrown after logging, so the housekeeper below is never created for a failed
            // start.
            throw e; // pass the Exception down
        }
        // Created only after a successful start.
        housekeeper = new InactivityMonitor(this); // start the Inactive monitor
    }

    /**
     * Accepts incoming connections until the server is stopped.
     */
    public void run() {
        try {
            while (!stopped) {
                // Blocks until a client connects. stop() closes serverSocket, which makes this
                // call throw and ends the loop.
                Socket socket = serverSocket.accept(); // waiting for new Connections                
                // Applied to each socket as it is accepted, so a later setInactiveTimeout only
                // affects connections accepted afterwards. A value of 0 disables the read timeout.
                socket.setSoTimeout(inactiveTimeout); // set the timeout for this Connection
                ConnectionHandler handler = new ConnectionHandler(socket, this); // create a handler for this Connection
                if (logStream != null) {
                    // Goes through logError although it is not an error, so it appears only when a
                    // log stream is set.
                    logError("Connection to '" + socket.getInetAddress() + "' accepted. ConID " + handler.hashCode());
                }
            }
        } catch (Throwable e) {
            // check if stopped then ist ok that close Exception occures
            if (!stopped) {
                // An unexpected failure while listening stops the whole server and closes every
                // client. The trace goes to System.err, and also to the log stream unless that is
                // System.out.
                e.printStackTrace();
                if (logStream != null && logStream != System.out) {
                    logError(e);
                }
                stop();
            }
        }
    }

    /**
     * stop this server; no further connections can established. All existing client connections are closed and the monitoring of
     * inactive connections stops.
     */
    public void stop() {
        // Set first, so the exception that closing serverSocket raises in run() is treated as a
        // normal shutdown, not an error.
        stopped = true;

        // close alle exist connections before stopping the Server

        ConnectionHandler handler = null;
        // close2() sits in the update clause, so it runs after each nextElement() assignment and
        // never on the initial null.
        for (Enumeration e = clients.elements(); e.hasMoreElements(); handler.close2()) {
            handler = (ConnectionHandler) e.nextElement();
        }
        // Cleared only after all handlers are closed. Because clients is static, this removes the
        // handlers of every instance.
        clients.clear();

        try {
            // Closing the socket is what unblocks accept() in the listener thread.
            serverSocket.close(); // the serversocket needs to be closed
        } catch (Throwable e) {
            // ignore
        }

        housekeeper.stop(); // end the inactivity check
        String s = PRODUCT_NAME + " stopped. " + new Date();
        System.out.println(s);
        if (logStream != null && logStream != System.out) {
            logError(s);
        }
    }

    /**
     * Add a UserDataSource to the Server. An Alias must exist to identify this this UserDataSource. This Alias touch the
     * <code>getConnection(String alias)</code> Method to connect to this UserDataSource and can also be called by the clients
     * 
     * @param name
     *            the alias
     * @param className
     *            the JDBC DriverName
     * @param url
     *            The JDBC connect URL
     * @param properties
     *            the Properties with all options to the driver. Include at least the user and the password key
     * 
     * @return the previous value associated with name (alias), or null if there was no mapping .
     */
    public Properties addUDS(String name, String className, String url, Properties properties) {
        // Created lazily; removeAllUDS sets it back to null.
        if (userDataSources == null) {
            userDataSources = new Hashtable();
        }

        // A Properties object passed in is stored and changed in place: the driver and url entries
        // are written into it.
        if (properties == null) {
            properties = new Properties();
        }
        // With a null className, any "driver" entry already in properties is kept.
        if (className != null) {
            properties.put("driver", className);
        }
        // Properties is a Hashtable, so a null url throws NullPointerException here.
        properties.put("url", url);

        // Aliases are stored lowercased, so getUDS and removeUDS match them ignoring case. Adding
        // an alias again replaces the old entry and returns it.
        return (Properties) userDataSources.put(name.toLowerCase(), properties);
    }

    /**
     * Add a UserDataSource to the Server. An Alias must exist to identify this this UserDataSource. This Alias touch the
     * <code>getConnection(String alias)</code> Method to connect to this UserDataSource and can also be called by the clients
     * 
     * @param name
     *            the alias
     * @param className
     *            the JDBC DriverName
     * @param url
     *            The JDBC connect URL
     * @param user
     *            The database user name
     * @param password
     *            the user password
     * 
     * @return the previous value associated with name (alias), or null if there was no mapping .
     * @see #getConnection(String)
     */
    public Properties addUDS(String name, String className, String url, String user, String password) {
        Properties properties = new Properties();
        // Hashtable rejects null values, so a null user or password throws NullPointerException.
        properties.put("user", user);
        properties.put("password", password);
        return addUDS(name, className, url, properties);
    }

    /**
     * Add a UserDataSource to the Server. An Alias must exist to identify this this UserDataSource. This Alias touch the
     * <code>getConnection(String alias)</code> Method to connect to this UserDataSource and can also be called by the clients
     * 
     * @param name
     *            the alias
     * @param className
     *            the JDBC DriverName
     * @param url
     *            The JDBC connect URL
     * 
     * @return the previous value associated with name (alias), or null if there was no mapping .
     * @see #getConnection(String)
     */
    public Properties addUDS(String name, String className, String url) {
        // Registers only the driver and url entries, with no user or password.
        return addUDS(name, className, url, null);
    }

    /**
     * Delete the UserDataSource connection with a given alias
     * 
     * @param alias
     *            the Alias to delete
     * @return null if the alias was not in use or the value of the alias
     */
    public Properties removeUDS(String alias) {
        if (userDataSources == null) {
            return null;
        }
        // Lowercased to match the key addUDS stored.
        return (Properties) userDataSources.remove(alias.toLowerCase());
    }

    /**
     * Delete all registered UserDataSource
     * 
     */
    public void removeAllUDS() {
        if (userDataSources != null) {
            // The table itself is dropped; the next addUDS creates a fresh one.
            userDataSources.clear();
            userDataSources = null;
        }
    }

    /**
     * Get the UserDataSource connection strings that where registered with a given alias
     * 
     * @param alias
     *            the Alias to get
     * @return null if the alias was not in use or the connection string
     */
    public Properties getUDS(String alias) {
        if (userDataSources != null) {
            return (Properties) userDataSources.get(alias.toLowerCase());
        }
        return null;
    }

    /**
     * <code>setInactiveTimeout</code> specifies the time out for inactive connections in seconds.The default value is 15 minutes (15 *
     * 60 seconds)
     * 
     * @param inactiveTimeout
     *            The inactiveTimeout to set in seconds.
     */
    public void setInactiveTimeout(int inactiveTimeout) {
        // Converts seconds to milliseconds, e.g. 60 becomes 60000. Values above 2147483 seconds
        // overflow int. Only sockets accepted after this call use the new value.
        this.inactiveTimeout = inactiveTimeout * 1000;
    }

    /**
     * @return Returns the inactiveTimeout in seconds.
     */
    public int getInactiveTimeout() {
        // Integer division drops any sub-second part.
        return inactiveTimeout / 1000;
    }

    /**
     * <code>setLogStream</code> specifies a stream for loging. Set this logstream to <code>System.out</code> will log a trace of
     * the Program to the console.
     * 
     * @param logStream
     *            The logStream to set.
     */
    public void setLogStream(PrintStream logStream) {
        this.logStream = logStream;
    }

    /**
     * @return Returns the logStream.
     */
    public PrintStream getLogStream() {
        return logStream;
    }

    /**
     * Specify the time an connection must be idle until it is close <code>poolTimeoutSeconds</code> sets the timeout in seconds for
     * an idle connection to close.
     * 
     * @param poolTimeoutSeconds
     *            The poolTimeoutSeconds to set in seconds.
     */
    public void setPoolTimeout(int poolTimeoutSeconds) {
        // Passed through unchanged; the pool holds the value.
        pool.setIdleTimeout(poolTimeoutSeconds);
    }

    /**
     * @return Returns the poolTimeoutSeconds in seconds.
     */
    public int getPoolTimeout() {
        return pool.getIdleTimeout();
    }

    /**
     * Sets the maximum number of open connections for the pool.
     * 
     * @param value
     *            The maxConnections to set.
     */
    public void setMaxConnectionCount(int value) {
        pool.setMaxConnections(value);
    }

    /**
     * @return how many connection can the pool hold.
     */
    public int getMaxConnectionCount() {
        return pool.getMaxConnections();
    }

    /**
     * <code>setPoolLoginTimeout</code> sets the maximum time in seconds to wait for a connection.
     * 
     * @param poolLoginTimeout
     *            The theTimeout to set.
     */
    public void setPoolLoginTimeout(int poolLoginTimeout) {
        pool.setLoginTimeout(poolLoginTimeout);
    }

    /**
     * @return Returns the maximum of login time in seconds to wait for a connection
     */
    public int getPoolLoginTimeout() {
        return pool.getLoginTimeout();
    }

    /**
     * Writes a message to the log stream.
     * 
     * @param msg
     *            the message
     */
    void log(String msg) {
        logError(msg);
    }

    /**
     * Writes a message or the stack trace of a Throwable to the log stream.
     * 
     * @param e
     *            the message or Throwable
     */
    void logError(Object e) {
        // Every log call in this class goes through here, so a null log stream silences them all.
        if (logStream == null) {
            return;
        }
        try {
            // A Throwable is logged with its full stack trace, anything else through its toString.
            if (e instanceof Throwable) {
                ((Throwable) e).printStackTrace(logStream);
            } else {
                logStream.println(e);
            }
            if (logStream != null) {
                logStream.flush();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Update the activeCount if an active connection starts/stop working
     * 
     * @param increment
     *            increment the acticeCount here
     */
    static synchronized void updateActiveCount(boolean increment) {
        // Static synchronized, so concurrent callers on any instance do not lose updates to the
        // shared counter.
        if (increment) {
            activeCount++;
        } else {
            activeCount--;
        }
    }

    /**
     * Add a Command by the SQL String by which it should called
     * 
     * @param sql
     *            the String by which the Command is called
     * @param command
     *            the command; a String with '?' and/or %%-Expressions
     * @return The java.lang.Object which was previously associated with the given key, if any
     */
    public Object addCommand(String sql, String command) {
        // commands and commandParameters are created together and nulled together, so a non-null
        // commands implies a non-null commandParameters.
        if (commands == null) {
            commands = new Hashtable();
            commandParameters = new Hashtable();
        }
        // Keys are lowercased, so getCommand ignores case. A String command is stored as given;
        // parseParameters later replaces it with its parsed form.
        commandParameters.remove(sql.toLowerCase());
        return commands.put(sql.toLowerCase(), command);
    }

    /**
     * Add a Command by the SQL String by which it should called
     * 
     * @param sql
     *            the String by which the Command is called
     * @param factory
     *            a Factory to create JavaCommands
     * @return The java.lang.Object which was previously associated with the given key, if any
     * @see JavaCommand
     */
    public Object addCommand(String sql, JavaCommandFactory factory) {
        if (commands == null) {
            commands = new Hashtable();
            commandParameters = new Hashtable();
        }
        // A factory is stored as is; parseParameters takes only String commands.
        return commands.put(sql.toLowerCase(), factory);
    }

    /**
     * Delete de dataCommand from the registry
     * 
     * @param sql
     *            the command to delete
     * @return The java.lang.Object which was previously associated with the given key, if any
     */
    public Object removeCommand(String sql) {
        if (commands == null) {
            return null;
        }
        sql = sql.toLowerCase();
        // Both tables use the same lowercased key.
        commandParameters.remove(sql);
        return commands.remove(sql);
    }

    /**
     * Remove all registered commands
     */
    public void removeAllCommands() {
        if (commands != null) {
            commands.clear();
            commands = null;
            commandParameters.clear();
            commandParameters = null;
        }
    }

    /**
     * Get the command by an command String
     * 
     * @param sql
     *            the String by which the command are called
     * @return The java.lang.Object which is associated with the given key, if any
     */
    public Object getCommand(String sql) {
        if (commands != null) {
            return commands.get(sql.toLowerCase());
        }
        return null;
    }

    /**
     * Defines if only command for javaCommands on this server are allowed
     * 
     * @param only
     *            only commands
     */
    public void setOnlyCommandMode(boolean only) {
        onlyCommandMode = only;
    }
    
    /** 
     * returns if onlyCommandMode is set for this server
     * @return is onlyCommandMode
     */
    public boolean getOnlyCommandMode() {
        return onlyCommandMode;
    }

    /**
     * Get a database connection for the user data source definition
     * 
     * @param alias
     *            the alias
     * @return the connection
     * @throws SQLException
     *             if this fails
     */
    public Connection getConnection(String alias) throws SQLException {
        Properties properties = getUDS(alias); // get the informations for the connect
        // SQLState IM002 is used when no data source is registered under the alias.
        if (properties == null) {
            throw new SQLException("[JJServer] User data source '" + alias + "' not found.", "IM002");
        }
        // The whole Properties set is passed on as connection properties, including the driver and
        // url entries. The alias is passed as given, not lowercased.
        return pool.connect(properties.getProperty("driver"), properties.getProperty("url"), properties, alias); // open/get
        // connection
        // from
        // database
    }

    /**
     * Returns the number of open database connections
     * 
     * @return the number of open database connections
     */
    public int getDBConnectionCount() {
        // Counts database connections held by the pool, not connected clients.
        return pool.openCount;
    }
    
    /**
     * Returns the number of open database connections for a clientName
     * 
     * @param aliasName alias name
     * 
     * @return the number of open database connections
     */
    public int getDBConnectionCount(String aliasName) {
        int n = 0;
        for (Enumeration e = clients.elements(); e.hasMoreElements();) {
            // Counts client handlers whose clientName matches, ignoring case; the other per-alias
            // getters compare with case.
            if (aliasName.equalsIgnoreCase(((ConnectionHandler) e.nextElement()).clientName)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Returns the number of free (unused) database connections
     * 
     * @return the number of free database connections
     */
    public int getDBFreeConnectionCount() {
        return pool.getAvailableCount();
    }

    /**
     * Returns the number of connected clients
     * 
     * @return number of connected clients
     */
    public int getConnectedClientCount() {
        // Size of the static client table, so it includes the handlers of all instances.
        return clients.size();
    }

    /**
     * Returns the number of open ResultSetst
     * 
     * @return the number of open ResultSetst
     */
    public int getOpenResultSetCount() {
        int n = 0;
        for (Enumeration e = clients.elements(); e.hasMoreElements();) {
            // A sum over the handlers present during iteration; clients may connect or disconnect
            // meanwhile.
            n += ((ConnectionHandler) e.nextElement()).resultSetCount;
        }
        return n;
    }
    
    /**
     * Returns the number of open ResultSetst
     * 
     * @param aliasName alias name
     * 
     * @return the number of open ResultSetst
     */
    public int getOpenResultSetCount(String aliasName) {
        int n = 0;
        for (Enumeration e = clients.elements(); e.hasMoreElements();) {
            ConnectionHandler ch = (ConnectionHandler) e.nextElement();
            if (aliasName.equals(ch.clientName)) {
                n += ch.resultSetCount;
            }
        }
        return n;
    }

    /**
     * Returns the number of open Statements
     * 
     * @return the number of open Statements
     */
    public int getOpenStatementCount() {
        int n = 0;
        for (Enumeration e = clients.elements(); e.hasMoreElements();) {
            n += ((ConnectionHandler) e.nextElement()).statementCount;
        }
        return n;
    }
    
    /**
     * Returns the number of open Statements
     * 
     * @param aliasName alias Name
     * 
     * @return the number of open Statements
     */
    public int getOpenStatementCount(String aliasName) {
        int n = 0;
        for (Enumeration e = clients.elements(); e.hasMoreElements();) {
            ConnectionHandler ch = (ConnectionHandler) e.nextElement();
            if (aliasName.equals(ch.clientName)) {
                n += ch.statementCount;
            }
        }
        return n;
    }

    /**
     * Returns the number of open PreparedStatements
     * 
     * @return the number of open PreparedStatements
     */
    public int getOpenPreparedStatementCount() {
        int n = 0;
        for (Enumeration e = clients.elements(); e.hasMoreElements();) {
            n += ((ConnectionHandler) e.nextElement()).preparedCount;
        }
        return n;
    }
    
    /**
     * Returns the number of open PreparedStatements
     * 
     * @param aliasName the alias Name
     * 
     * @return the number of open PreparedStatements
     */
    public int getOpenPreparedStatementCount(String aliasName) {
        int n = 0;
        for (Enumeration e = clients.elements(); e.hasMoreElements();) {
            ConnectionHandler ch = (ConnectionHandler) e.nextElement();
            if (aliasName.equals(ch.clientName)) {
                n += ch.preparedCount;
            }
        }
        return n;
    }

    /**
     * Returns the number of open CallableStatements
     * 
     * @return the number of open CallableStatements
     */
    public int getOpenCallableStatementCount() {
        int n = 0;
        for (Enumeration e = clients.elements(); e.hasMoreElements();) {
            n += ((ConnectionHandler) e.nextElement()).callableCount;
        }
        return n;
    }
    
    /**
     * Returns the number of open CallableStatements
     * 
     * @param aliasName the alias name 
     * 
     * @return the number of open CallableStatements
     */
    public int getOpenCallableStatementCount(String aliasName) {
        int n = 0;
        for (Enumeration e = clients.elements(); e.hasMoreElements();) {
            ConnectionHandler ch = (ConnectionHandler) e.nextElement();
            if (aliasName.equals(ch.clientName)) {
                n += ch.callableCount;
            }
        }
        return n;
    }

    /**
     * Returns the number of open JavaCommands
     * 
     * @return the number of open JavaCommands
     */
    public int getOpenJavaCommandCount() {
        int n = 0;
        for (Enumeration e = clients.elements(); e.hasMoreElements();) {
            n += ((ConnectionHandler) e.nextElement()).javaCommandCount;
        }
        return n;
    }
    
    /**
     * Returns the number of open JavaCommands
     * 
     * @param aliasName the alias name 
     * 
     * @return the number of open JavaCommands
     */
    public int getOpenJavaCommandCount(String aliasName) {
        int n = 0;
        for (Enumeration e = clients.elements(); e.hasMoreElements();) {
            ConnectionHandler ch = (ConnectionHandler) e.nextElement();
            if (aliasName.equals(ch.clientName)) {
                n += ch.javaCommandCount;
            }
        }
        return n;
    }

    /**
     * Returns all SQL statements that currently executed
     * 
     * @return all SQL statements that currently executed
     */
    public Vector getCurrentExecutingCommands() {
        Vector v = new Vector();
        for (Enumeration e = clients.elements(); e.hasMoreElements();) {
            // Handlers with no command running have a null currentCommand and are skipped.
            String s = ((ConnectionHandler) e.nextElement()).currentCommand;
            if (s != null) {
                v.add(s);
            }
        }
        return v;
    }
    
    /**
     * Returns all SQL statements that currently executed
     * 
     * @param aliasName aliasName
     * 
     * @return all SQL statements that currently executed
     */
    public Vector getCurrentExecutingCommands(String aliasName) {
        Vector v = new Vector();
        for (Enumeration e = clients.elements(); e.hasMoreElements();) {
            ConnectionHandler ch = (ConnectionHandler) e.nextElement();
            if (aliasName.equals(ch.clientName)) {
                String s = ch.currentCommand;
                if (s != null) {
                    v.add(s);
                }
            }
        }
        return v;
    }

    /**
     * Returns all opened statements on the server
     * 
     * @return all opened statements on the server
     */
    public Vector getOpenedCommands() {
        Vector v = new Vector();
        for (Enumeration e = clients.elements(); e.hasMoreElements();) {
            // A handler without statementSql adds nothing.
            Hashtable ss = ((ConnectionHandler) e.nextElement()).statementSql;
            if (ss != null) {
                for (Enumeration e2 = ss.elements(); e2.hasMoreElements();) {
                    v.add(e2.nextElement());
                }
            }
        }
        return v;
    }
    
    /**
     * Returns all opened statements on the server for a aliasName
     * 
     * @param aliasName aliasName
     * 
     * @return all opened statements on the server
     */
    public Vector getOpenedCommands(String aliasName) {
        Vector v = new Vector();
        for (Enumeration e = clients.elements(); e.hasMoreElements();) {
            ConnectionHandler ch = (ConnectionHandler) e.nextElement();
            if (aliasName.equals(ch.clientName)) {
                Hashtable ss = ch.statementSql;
                if (ss != null) {
                    for (Enumeration e2 = ss.elements(); e2.hasMoreElements();) {
                        v.add(e2.nextElement());
                    }
                }
            }
        }
        return v;
    }
    
    /**
     * Returns the time of the first open connection of this alias name.
     * @param aliasName the Alias name
     * @return the time or 0 if no connection is open for the alias name
     */
    public long getInitialTime(String aliasName) {
        long time = 0;
        for (Enumeration e = clients.elements(); e.hasMoreElements();) {
            ConnectionHandler ch = (ConnectionHandler) e.nextElement();
            if (aliasName.equals(ch.clientName)) {
                // Keeps the earliest connect time among all matching handlers.
                if (time == 0 || ch.connectTime < time) {
                    time = ch.connectTime;
                }
            }
        }
        return time;
    }

    /**
     * Returns a list of all current client host names
     * 
     * @return a list of all current client host names
     */
    public Vector getConnectedHostNames() {
        Vector v = new Vector();
        for (Enumeration e = clients.elements(); e.hasMoreElements();) {
            ConnectionHandler ch = (ConnectionHandler) e.nextElement();
            // Each client name appears once, and handlers with a null clientName are skipped.
            if (ch.clientName != null && v.indexOf(ch.clientName, 0) == -1) {
                v.add(ch.clientName);
            }
        }
        return v;
    }
    
    /**
     * Returns a list of all current client host names
     * 
     * @param alias the alias
     * @return a list of all current client host names
     */
    public Vector getConnectedHostNames(String alias) {
        Vector v = new Vector();
        // Lowercased before comparing with dataSourceName, so only a lowercase dataSourceName can
        // match.
        alias = alias.toLowerCase();
        for (Enumeration e = clients.elements(); e.hasMoreElements();) {
            ConnectionHandler ch = (ConnectionHandler) e.nextElement();
            // Handlers are selected by data source, but the value collected is their clientName.
            if (ch.dataSourceName != null && ch.dataSourceName.equals(alias) && v.indexOf(ch.clientName, 0) == -1) {
                v.add(ch.clientName);
            }
        }
        return v;
    }

    /**
     * Parse a comman String and replaces all %name% expressions with a ? for the parse in a PreparedStatement
     * 
     * @param sql
     *            the String by which the Command is called
     * @param command
     *            the command; a String with '?' and/or %%-Expressions
     * @return the parsed command
     */
    String parseParameters(String sql, String command) {
        // Needs an earlier addCommand call; otherwise commandParameters is null.
        sql = sql.toLowerCase();
        // A key with stored names returns command untouched, because it was already rewritten. A
        // command without any %name% never gets an entry and is scanned again on each call.
        if (commandParameters.get(sql) != null) {
            return command; // command is already parsed
        }
        char[] chars = command.toCharArray();
        // Holds the quote character of the open literal, or 0 outside quotes.
        char c = 0;
        int len = chars.length;
        Vector v = new Vector();
        StringBuffer sb = new StringBuffer(len);

        // start is the index of an open '%', and 0 means none is open, so a '%' at index 0 cannot
        // open a variable. startCopy is the first character not yet copied to sb.
        int start = 0, startCopy = 0;
        for (int i = 0; i < len; i++) {
            char ci = chars[i]; // check all characters
            // Inside a literal every character is skipped until the same quote closes it, so a
            // %name% inside quotes stays as written.
            if (c != 0 && ci != c) {
                // inside a text constant
                continue;
            }

            // Outside a literal a quote opens one; the matching quote closes it. A quote of the
            // other kind inside a literal is skipped above.
            if (ci == '"' || ci == '\'') {
                c = (c == 0 ? ci : 0);
                continue;
            }
            // search for % expressions
            if (ci == '%') {
                if (start == 0) {
                    start = i; // found the start of an variable
                } else {
                    // current end
                    if (i > start + 1) {
                        sb.append(chars, startCopy, start - startCopy);
                        sb.append('?');
                        // Names are kept in order of appearance, and a repeated name gets one '?'
                        // each time. Example: "select * from t where a=%x% and b=%y%" becomes
                        // "select * from t where a=? and b=?" with the names {"x","y"}.
                        v.addElement(new String(chars, start + 1, i - start - 1));
                        startCopy = i + 1;
                    }
                    // Runs for every closing '%'. For "%%" nothing is emitted, so both signs stay
                    // in the output.
                    start = 0;
                }
            }
        }
        if (v.size() != 0) { // found any variable write it to the SQL String
            // Copies the tail after the last variable, including any unclosed '%'.
            sb.append(chars, startCopy, len - startCopy);
            commandParameters.put(sql, v.toArray());
            // replace the sql command with the parsed Command
            command = sb.toString();
            // The parsed text replaces the stored command, so later getCommand calls return the
            // '?' form.
            commands.put(sql, command);
        }

        return command;
    }

    /**
     * Returns the stack trace as string
     * @param throwable the throwable
     * @return the stack trace as String
     */
    String stackTraceToString(Throwable throwable) {
        // Captures printStackTrace output as text in memory.
        StringWriter sw = new StringWriter();
        throwable.printStackTrace(new PrintWriter(sw));
        sw.flush();
        return sw.toString();
    }

}
