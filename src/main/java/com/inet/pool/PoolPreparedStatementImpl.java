/*
 * Concrete PoolPreparedStatement made by PoolFactoryImpl; it adds nothing to its superclass.
 */
package com.inet.pool;

import java.sql.PreparedStatement;

final class PoolPreparedStatementImpl extends PoolPreparedStatement
{

    public PoolPreparedStatementImpl(PConnection con,PreparedStatement ps,String string)
    {
        super(con, ps,string);
    }

}
