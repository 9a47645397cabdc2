package com.inet.pool;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * <i>ProxyConnection</i> is a proxy connection that wrappes a physical connection to a
 * backend database. This class is returned by <i>PooledConnection</i>.
 * <p />
 * It knows its status such as whether the connection is borrowed from the pool
 * and whether the physical connection is broken. Therefore, when finishing
 * using the connection, it tells its <i>PooledConnection</i> to return itself to
 * the pool so that it can be reused.
 **/
public class Pool3Connection extends PConnection    {

    /**
     * Construct a <i>ProxyConnection</i> from a physical connection
     */
    public Pool3Connection(Connection connection, PooledConn pooledConnection,
            String url) throws SQLException {
        // This adds nothing to PConnection. All failover setup from the url or the pool's
        // properties happens in the super constructor, which may throw SQLException.
        super(connection, pooledConnection, url);
    }


}
