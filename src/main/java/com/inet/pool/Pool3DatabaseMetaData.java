package com.inet.pool;

import java.sql.DatabaseMetaData;

/**
 * <i>ProxyDatabaseMetaData</i> is a proxy meta data to a backend database.
 */
public class Pool3DatabaseMetaData extends PoolDatabaseMetaData {

    /**
     * This passes the connection and physical metadata unchanged to PoolDatabaseMetaData.
     */
    public Pool3DatabaseMetaData(PConnection con, DatabaseMetaData metaData) {
        super(con, metaData);
    }
}
