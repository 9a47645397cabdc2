/*
 * Stand-in for a Sybase Adaptive Server Enterprise, which is not part of this project. It listens
 * on a TCP port (default 5000) and speaks TDS 5.0 as com.inet.syb.TdsConnection sends it: the login
 * record (checked against the accounts), language text and LANGUAGE tokens with parameters, DBRPC,
 * the cursor tokens, LOGOUT. It runs the SQL on an embedded H2 database in MSSQLServer mode, one H2
 * connection per session, and answers with ROWFMT and ROW in TDS types, DONE counts, EED errors
 * with numbers, RETURNSTATUS and output parameters. Every row comes from H2.
 *
 * Stored procedures: "exec p ..." and a DBRPC for p call the H2 function p (CREATE ALIAS p FOR
 * "Class.method"), with the parameters in order; a parameter sent by name goes to the Java
 * parameter of that name (known when the class was compiled with -parameters). The function's
 * result: a result whose first column is RETURN_STATUS holds, in its one row, the return status
 * and then the values of the output parameters in the function's order, in which they go back,
 * each under the name the client sent; an INTEGER is the return status; any other result is sent
 * as rows, with return status 0.
 *
 * Start: java com.inet.syb.standin.AseServer [--port 5000] [--accounts sa/sybase,u/p]
 *        [--db jdbc:h2:mem:ase;MODE=MSSQLServer;DB_CLOSE_DELAY=-1]
 */
package com.inet.syb.standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AseServer {

    public static final int DEFAULT_PORT = 5000;
    public static final String DEFAULT_ACCOUNTS = "sa/sybase";
    public static final String DEFAULT_DATABASE_URL = "jdbc:h2:mem:ase;MODE=MSSQLServer;DB_CLOSE_DELAY=-1";

    final String databaseUrl;
    final DtmBranches branches = new DtmBranches(this);
    private final int port;
    /** Passwords by user name. */
    private final Map<String, String> accounts = new HashMap<>();
    private final Set<AseSession> sessions = ConcurrentHashMap.newKeySet();
    private ServerSocket listener;
    private Thread acceptor;

    /**
     * @param port        the TCP port, 0 for any free one
     * @param accounts    user/password pairs separated by commas; null for sa/sybase
     * @param databaseUrl the H2 URL that every session connects to; null for an in-memory database
     */
    public AseServer(int port, String accounts, String databaseUrl) {
        this.port = port;
        this.databaseUrl = databaseUrl == null ? DEFAULT_DATABASE_URL : databaseUrl;
        for (String account : (accounts == null ? DEFAULT_ACCOUNTS : accounts).split(",")) {
            int slash = account.indexOf('/');
            if (slash > 0) {
                this.accounts.put(account.substring(0, slash).trim(), account.substring(slash + 1));
            }
        }
    }

    /** Binds the port on the loopback address and accepts connections in a daemon thread. */
    public synchronized void start() throws IOException {
        listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        acceptor = new Thread(this::accept, "stand-in ASE " + listener.getLocalPort());
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public synchronized int getPort() {
        return listener == null ? port : listener.getLocalPort();
    }

    /** Closes the listener and every session; open transactions are rolled back. */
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
            thread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (AseSession session : sessions) {
            session.close();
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
                AseSession session = new AseSession(this, socket);
                sessions.add(session);
                session.start();
            } catch (IOException e) {
                // the listener was closed, or one connection failed
            }
        }
    }

    boolean checkAccount(String user, String password) {
        return user != null && password != null && password.equals(accounts.get(user));
    }

    void ended(AseSession session) {
        sessions.remove(session);
    }

    public static void main(String[] args) throws Exception {
        int port = DEFAULT_PORT;
        String accounts = DEFAULT_ACCOUNTS;
        String databaseUrl = DEFAULT_DATABASE_URL;
        for (int i = 0; i < args.length; i++) {
            String value = i + 1 < args.length ? args[i + 1] : null;
            switch (value == null ? "" : args[i++]) {
                case "--port" -> port = Integer.parseInt(value);
                case "--accounts" -> accounts = value;
                case "--db" -> databaseUrl = value;
                default -> {
                    System.err.println("Usage: AseServer [--port N] [--accounts user/pass,...] [--db H2URL]");
                    System.exit(2);
                }
            }
        }
        AseServer server = new AseServer(port, accounts, databaseUrl);
        server.start();
        System.out.println("Stand-in ASE listening on port " + server.getPort());
        server.acceptor.join();
    }
}
