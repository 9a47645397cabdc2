/*
 * Opens new pooled connections for one key until the manager counts at least minimumCount of them;
 * run is meant to execute on its own thread. Only taskType 1 does any work, and any other value
 * returns at once. Each new PoolConnectionListener joins the entry list's allConnections before it
 * is opened and is removed again if opening fails. The first failure ends the fill, and its stack
 * trace is printed instead of thrown.
 */
package com.inet.pool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * The PoolConnectionFiller fills the pool until the given minimum count of
 * connections for the key is reached. It should be called in an own thread.
 */
final class PoolConnectionFiller implements Runnable
{

    int taskType;

    int minimumCount;

    Object key;

    PoolEntryList entryList;

    PoolManager manager;

    PoolConnectionFiller(int taskType,Object key,PoolEntryList entryList,int minimumCount,PoolManager manager)
    {
        this.taskType=taskType;
        this.key=key;
        this.entryList=entryList;
        this.minimumCount=minimumCount;
        this.manager=manager;
    }

    public final void run()
    {
        try
        {
            switch(taskType)
            {

            case 1:
                PoolEntryList entryList=this.entryList;
                Connection conn=null;
                // The count is asked of the manager on every round rather than kept as a local
                // tally.
                while(manager.getConnectionCount(key)<minimumCount)
                {
                    PoolConnectionListener con=new PoolConnectionListener(entryList,key);
                    entryList.allConnections.addElement(con);
                    boolean opened=false;
                    try
                    {
                        con.open();
                        opened=true;
                        DriverManager.println("Count of connections in pool: "+entryList.allConnections.size());
                        // A handle is taken and closed at once, so no logical connection stays
                        // open on the fresh connection.
                        conn=con.pooledConnection.getConnection();
                        conn.close();
                        conn=null;
                    } catch(SQLException e)
                    {
                        // The failed entry is removed and, if it had opened, its physical
                        // connection is closed before the exception leaves the loop.
                        entryList.allConnections.remove(con);
                        if(opened)
                        {
                            try
                            {
                                con.pooledConnection.close();
                            } catch(Exception ignore)
                            {
                            }
                        }
                        throw e;
                    }
                }
                break;
            }
        } catch(Exception e)
        {
            e.printStackTrace();
        }
    }

}
