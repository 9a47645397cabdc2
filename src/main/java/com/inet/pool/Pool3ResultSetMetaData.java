package com.inet.pool;

import java.sql.ResultSetMetaData;

/**
 * <i>ProxyResultSetMetaData</i> is a proxy meta data to a result set.
 */
public class Pool3ResultSetMetaData extends PoolResultSetMetaData {

    /**
     * This constructor is package-private and passes both arguments unchanged to
     * PoolResultSetMetaData.
     */
    Pool3ResultSetMetaData(PConnection con, ResultSetMetaData resultSetMetaData) {
        super(con, resultSetMetaData);
    }
}
