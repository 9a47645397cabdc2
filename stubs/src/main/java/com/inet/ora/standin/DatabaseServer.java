/*
 * Stand-in for the Oracle database server, which is not part of this project. It listens on a TCP
 * port and speaks the wire protocol of com.inet.ora.Protocol10 (LOGIN, OPEN, PARSE, EXECUTE,
 * DESCRIBE, FETCH, CLOSE, COMMIT, ROLLBACK, CANCEL, LOGOFF), so the project's Oracle driver can log
 * on, run statements and read rows. It runs the SQL on an embedded H2 database in Oracle
 * compatibility mode, one H2 connection per session in manual-commit mode, and sends column
 * descriptions and values in Oracle's internal formats (NUMBER in base 100, DATE, TIMESTAMP), with
 * H2's errors turned into ORA error codes. Every row and count comes from H2.
 *
 * Users and schemas, as in Oracle: each account is an H2 user (with admin rights) that owns the
 * schema of its name; a session logs in to H2 as that user and works in that schema, so its objects
 * are created there and USER gives its name. H2's schema PUBLIC is searched after it, as Oracle's
 * public synonyms are, and SYS holds the data dictionary views.
 *
 * ROWIDs (class Rowids): a row's ROWID is the 18-character text that the driver's Base64Block
 * writes, made of a hash of its table name (object number), 1 (file number) and its H2 row key
 * _ROWID_ (block number = the key's bits above the lowest 18, row number = the lowest 18). The
 * pseudo-column ROWID, alone or qualified (t.ROWID), may be selected, compared with text or with
 * bound bytes (WHERE ROWID = '...' / = :1) and used with FOR UPDATE. EXECUTE with the flag
 * RETURN_ROWID reports the ROWID of the last row an INSERT, UPDATE or MERGE touched.
 *
 * PL/SQL calls (class Calls): blocks "begin [:x :=] name(arguments); end;" that call one function
 * or procedure defined on H2 with CREATE ALIAS. OUT and INOUT parameters are one-element arrays of
 * the Java method (String[], int[], BigDecimal[], ResultSet[] ...): element 0 holds the INOUT value
 * on the way in and the OUT value on the way out. Calls.define serves a routine by stand-in code.
 * The view ALL_ARGUMENTS names the parameters of such a Java method by the method's own parameter
 * names in upper case (where its class was compiled with javac -parameters; else H2's P1...Pn) and
 * shows its one-element arrays as IN/OUT, so the driver finds parameters by name.
 * ALTER SESSION SET ISOLATION_LEVEL = SERIALIZABLE | READ COMMITTED sets the H2 session's level.
 * DML blocks (class Returning): "begin <insert or update> returning rowid into :n; end;" runs the
 * DML and gives the ROWID text of the row it touched as the OUT value.
 *
 * XA (class XaBranches): the functions of the package JAVA_XA (XA_START_NEW ... XA_FORGET_NEW)
 * and the view SYS.DBA_PENDING_TRANSACTIONS, over transaction branches that each hold an H2
 * connection of their own. LOGIN reports the server version 8170, so the driver's XA connection
 * takes these _new calls.
 *
 * Start: java com.inet.ora.standin.DatabaseServer [--port 1521] [--accounts scott/tiger,u/p]
 *        [--service orcl] [--db jdbc:h2:mem:standin;MODE=Oracle;DB_CLOSE_DELAY=-1]
 *        [--directory NAME=folder ...]
 * --directory maps an Oracle directory name, as BFILENAME('NAME', 'file') names it, to a local
 * folder whose files the BFILE values read (Lobs holds the LOB layer).
 * The lines "stop" and "start" typed at its console stop it (its sessions end) and start it again
 * on the same port, with the same database.
 */
package com.inet.ora.standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseServer {

    public static final int DEFAULT_PORT = 1521;
    public static final String DEFAULT_ACCOUNTS = "scott/tiger";
    public static final String DEFAULT_SERVICE = "orcl";
    public static final String DEFAULT_DATABASE_URL = "jdbc:h2:mem:standin;MODE=Oracle;DB_CLOSE_DELAY=-1";

    final String service;
    final String databaseUrl;
    private final int port;
    /** Passwords by upper-case user name. */
    private final Map<String, String> accounts = new HashMap<>();
    /** BFILE directories: the folder of each upper-case directory name. */
    final Map<String, java.nio.file.Path> directories = new ConcurrentHashMap<>();
    private final Set<Session> sessions = ConcurrentHashMap.newKeySet();
    /** The XA transaction branches (package JAVA_XA). */
    final XaBranches branches = new XaBranches(this);
    private final AtomicInteger sessionIds = new AtomicInteger();
    private ServerSocket listener;
    private Thread acceptor;

    /**
     * @param port        the TCP port, 0 for any free one
     * @param accounts    user/password pairs separated by commas; null for scott/tiger
     * @param service     the service name or SID that LOGIN must name; null for orcl
     * @param databaseUrl the H2 URL that every session connects to; null for an in-memory database
     */
    public DatabaseServer(int port, String accounts, String service, String databaseUrl) {
        this.port = port;
        this.service = service == null ? DEFAULT_SERVICE : service;
        this.databaseUrl = databaseUrl == null ? DEFAULT_DATABASE_URL : databaseUrl;
        for (String account : (accounts == null ? DEFAULT_ACCOUNTS : accounts).split(",")) {
            int slash = account.indexOf('/');
            if (slash > 0) {
                this.accounts.put(account.substring(0, slash).trim().toUpperCase(Locale.ROOT),
                        account.substring(slash + 1));
            }
        }
    }

    /**
     * Creates the data dictionary views in the H2 database, binds the port on the loopback address
     * and accepts connections in a daemon thread. After stop() it binds the port it had before, so
     * clients find it again at the same address.
     */
    public synchronized void start() throws IOException {
        java.util.Properties login = new java.util.Properties();
        login.setProperty("user", "sa");
        login.setProperty("password", "");
        try (java.sql.Connection h2 = org.h2.Driver.load().connect(databaseUrl, login)) {
            DataDictionary.create(h2);
            XaBranches.create(h2);
            Builtins.create(h2);
            try (java.sql.Statement statement = h2.createStatement()) {
                for (String user : accounts.keySet()) {
                    statement.execute("CREATE USER IF NOT EXISTS \"" + user + "\" PASSWORD '' ADMIN");
                    statement.execute("CREATE SCHEMA IF NOT EXISTS \"" + user + "\" AUTHORIZATION \"" + user + "\"");
                }
            }
        } catch (java.sql.SQLException e) {
            throw new IOException("cannot create the data dictionary views in " + databaseUrl, e);
        }
        listener = new ServerSocket(getPort(), 50, InetAddress.getLoopbackAddress());
        acceptor = new Thread(this::accept, "stand-in database server " + listener.getLocalPort());
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** The bound port, or the configured one before start. */
    public synchronized int getPort() {
        return listener == null ? port : listener.getLocalPort();
    }

    /**
     * Closes the listener and every session, and waits a little until they have ended; open
     * transactions are rolled back.
     */
    public void stop() {
        Thread thread;
        synchronized (this) {
            if (listener == null) {
                return;
            }
            try {
                listener.close();
            } catch (IOException e) {
                // closed anyway
            }
            thread = acceptor;
        }
        try {
            // the port is free only when the accepting thread has left accept()
            thread.join(2000);
            for (Session session : sessions) {
                session.close();
            }
            for (Session session : sessions) {
                session.awaitEnd();
            }
            branches.stop();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void accept() {
        ServerSocket serverSocket;
        synchronized (this) {
            serverSocket = listener;
        }
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                socket.setTcpNoDelay(true);
                Session session = new Session(this, socket);
                sessions.add(session);
                session.start();
            } catch (IOException e) {
                // the listener was closed, or one connection failed
            }
        }
    }

    /** Maps the directory name that BFILENAME uses to a local folder. */
    public void mapDirectory(String name, java.nio.file.Path folder) {
        directories.put(name.toUpperCase(Locale.ROOT), folder);
    }

    boolean checkAccount(String user, String password) {
        return user != null && password != null && password.equals(accounts.get(user.toUpperCase(Locale.ROOT)));
    }

    int nextSessionId() {
        return sessionIds.incrementAndGet();
    }

    void ended(Session session) {
        sessions.remove(session);
    }

    public static void main(String[] args) throws Exception {
        int port = DEFAULT_PORT;
        String accounts = DEFAULT_ACCOUNTS;
        String service = DEFAULT_SERVICE;
        String databaseUrl = DEFAULT_DATABASE_URL;
        Map<String, java.nio.file.Path> directories = new HashMap<>();
        for (int i = 0; i < args.length; i++) {
            String value = i + 1 < args.length ? args[i + 1] : null;
            switch (value == null ? "" : args[i++]) {
                case "--port" -> port = Integer.parseInt(value);
                case "--accounts" -> accounts = value;
                case "--service" -> service = value;
                case "--db" -> databaseUrl = value;
                case "--directory" -> directories.put(value.substring(0, Math.max(0, value.indexOf('='))),
                        java.nio.file.Path.of(value.substring(value.indexOf('=') + 1)));
                default -> {
                    System.err.println("Usage: DatabaseServer [--port N] [--accounts user/pass,...] [--service NAME]"
                            + " [--db H2URL] [--directory NAME=folder ...]");
                    System.exit(2);
                }
            }
        }
        DatabaseServer server = new DatabaseServer(port, accounts, service, databaseUrl);
        directories.forEach(server::mapDirectory);
        server.start();
        System.out.println("Stand-in database server listening on port " + server.getPort() + ", service "
                + server.service);
        java.io.BufferedReader console = new java.io.BufferedReader(new java.io.InputStreamReader(System.in));
        for (String line; (line = console.readLine()) != null;) {
            if (line.trim().equals("stop")) {
                server.stop();
                System.out.println("stopped");
            } else if (line.trim().equals("start")) {
                try {
                    server.start();
                    System.out.println("listening on port " + server.getPort());
                } catch (IOException e) {
                    System.out.println(e);
                }
            }
        }
        server.acceptor.join();
    }
}
