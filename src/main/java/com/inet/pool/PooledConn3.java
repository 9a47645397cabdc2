package com.inet.pool;

import java.sql.Connection;
import java.sql.Driver;
import java.util.Properties;

/**
 * The pooled connection implementation created by the pool factory.
 */
public class PooledConn3 extends PooledConn {

    /**
     * Constructor with a driver for reconnecting.
     *
     * @param con
     *            is the physical connection to the database
     * @param properties
     *            the properties of the connection
     */
    PooledConn3(Connection con, Properties properties, Driver poolDrv) {
        // The driver is passed on so that getConnection can reconnect after the physical
        // connection was closed.
        super(con, properties, poolDrv);
    }

}
