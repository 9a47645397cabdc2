/*
 * Concrete PoolResultSet made by PoolFactoryImpl, adding nothing.
 */
package com.inet.pool;

import java.sql.ResultSet;

final class PoolResultSetImpl extends PoolResultSet
{

    public PoolResultSetImpl(PConnection con,PoolStatement is,ResultSet rs)
    {
        super(con,is,rs);
    }

}
