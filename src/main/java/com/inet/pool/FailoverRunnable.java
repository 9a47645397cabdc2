package com.inet.pool;

import java.sql.Connection;

/**
 * The code that PoolManager.executeFailover runs in one transaction and runs again with a new
 * connection if the connection was lost.
 */
public interface FailoverRunnable {

    /**
     * @param con the pooled connection, with auto-commit off
     * @throws Exception any failure; the transaction is then rolled back or run again
     */
    void run(Connection con) throws Exception;
}
