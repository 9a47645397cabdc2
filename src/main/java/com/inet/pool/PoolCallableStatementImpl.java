/*
 * Concrete PoolCallableStatement made by PoolFactoryImpl; it adds nothing to its superclass.
 */
package com.inet.pool;

import java.sql.CallableStatement;

final class PoolCallableStatementImpl extends PoolCallableStatement
{

    PoolCallableStatementImpl(PConnection con,CallableStatement cs,String string)
    {
        super(con,cs,string);
    }

}
