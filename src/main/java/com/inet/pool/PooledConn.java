package com.inet.pool;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * A simple pooled connection implementation that wraps a physical connection
 * and hands out pooled connection handles for it.
 */
public abstract class PooledConn implements PooledConnection {

    /**
     * Points to the original Connection
     */
    protected Connection connection;

    /**
     * The driver used to reconnect when the original Connection was closed
     */
    public Driver drv;

    /**
     * Registered ConnectionEventListeners. The Vector is created on the first add; null means no
     * listener was ever added.
     */
    private Vector listeners;

    /**
     * Properties of this Connection.
     */
    public final Properties prop;

    private boolean distributedTransaction;

    /**
     * The source of the connection events: this, or the XA connection that holds this one.
     */
    public PooledConnection eventSource = this;

    /**
     * Reference to the pooled connection. It is kept to be able to deactivate
     * the pooled connection.
     */
    private PConnection pooledConnection;

    /**
     * Constructor without a driver for reconnecting.
     *
     * @param con
     *            is the physical connection to the database
     * @param properties
     *            the properties of the connection
     */
    public PooledConn(Connection con, Properties properties) {
        this(con, properties, null);
    }

    public PooledConn(Connection physicalConnection, Properties properties, Driver poolDrv) {
        connection = physicalConnection;
        prop = properties;
        // Stores this object in the caller's Properties under "PooledConnection", so the map
        // passed in is changed, and later connects with prop carry that entry.
        properties.put("PooledConnection", this);
        drv = poolDrv;
    }

    @Override
    public Connection getConnection() throws SQLException {
        if (connection == null) {
            throw new SQLException("PooledConnection has already been closed.", "08S01");
        }
        // A physical connection closed by the server or network is replaced through drv.connect,
        // using the stored "url" and properties. Without a driver the caller gets SQLSTATE 08S01.
        if (connection.isClosed()) {
            if (drv == null) {
                throw new SQLException("Connection was closed from Server or Network.", "08S01");
            }
            connection = drv.connect(prop.getProperty("url"), prop);
        }
        // Detaches the previous handle, so it no longer reaches the physical connection that the
        // new handle receives.
        if (pooledConnection != null && pooledConnection.physicalConnection == connection) {
            pooledConnection.physicalConnection = null;
        }
        pooledConnection = PoolDriver.factory.createPConnection(connection, this, prop.getProperty("poolurl"));
        // New handles inherit the current distributed-transaction flag.
        pooledConnection.isDistributedTransaction = distributedTransaction;
        return pooledConnection;
    }

    @Override
    public void close() throws SQLException {
        DriverManager.println("PooledConnection.close");
        // The handle is detached before the close. Afterwards connection is null, so getConnection
        // fails with 08S01.
        if (pooledConnection != null) {
            pooledConnection.physicalConnection = null;
        }
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }

    @Override
    public void addConnectionEventListener(ConnectionEventListener listener) {
        if (listeners == null) {
            listeners = new Vector();
        }
        // Registering the same listener a second time is ignored.
        if (listeners.indexOf(listener) < 0) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeConnectionEventListener(ConnectionEventListener listener) {
        if (listeners != null) {
            listeners.removeElement(listener);
        }
    }

    @Override
    public void addStatementEventListener(StatementEventListener listener) {
        // Statements are not pooled, so no statement event is ever sent.
    }

    @Override
    public void removeStatementEventListener(StatementEventListener listener) {
    }

    /**
     * Notifies all registered listeners that the connection was closed.
     */
    public void connectionClosed(Connection con) throws SQLException {
        if (listeners == null) {
            return;
        }
        ConnectionEvent event = new ConnectionEvent(eventSource);
        Vector l;
        int i;
        // Iterates over a copy, so listeners may add or remove themselves during the callback
        // without disturbing the loop.
        l = (Vector) listeners.clone();
        i = l.size();
        for (int k = 0; k < i; k++) {
            ((ConnectionEventListener) l.elementAt(k)).connectionClosed(event);
        }
    }

    /**
     * Notifies all registered listeners about a connection error.
     */
    public void connectionErrorOccurred(SQLException se) {
        if (listeners == null) {
            return;
        }
        ConnectionEvent event = new ConnectionEvent(eventSource, se);
        Vector l;
        int i;
        l = (Vector) listeners.clone();
        i = l.size();
        // An error raised when no listener is registered is only written to the DriverManager log.
        if (i == 0) {
            DriverManager.println("connectionErrorOccurred without ConnectionEventListener :" + event);
        }
        for (int k = 0; k < i; k++) {
            ((ConnectionEventListener) l.elementAt(k)).connectionErrorOccurred(event);
        }
    }

    /**
     * Mark the PooledConnection to be used in a distributed transaction.
     *
     * @param b
     *            is true to mark the connections as a distributed transaction
     *            environment
     */
    public void setDistributedTransaction(boolean b) {
        distributedTransaction = b;
        // Also updates the current handle, so the flag applies at once and not only to handles
        // created later.
        if (pooledConnection != null) {
            pooledConnection.isDistributedTransaction = b;
        }
    }

    /**
     * Returns true, if the connection are activated, as distributed transaction
     * connections.
     *
     * @return the flag status of the distributedTransaction
     */
    public boolean isDistributedTransaction() {
        return distributedTransaction;
    }

}
