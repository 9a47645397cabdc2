/*
 * Runs a low-priority daemon thread that discards pooled connections idle too long, and
 * connections checked out for longer than the manager's inactive timeout. Each pass walks every
 * PoolEntryList in manager.poolLists: first its free connections, then, when inactiveTimeout is
 * positive, all of its connections. These lists are shared with other threads, and a list is
 * locked only while a connection is removed from its free list. The pass also tracks the shortest
 * timeout it sees and then sleeps a tenth of it, so shorter timeouts mean more frequent checks.
 * The loop ends once manager.reaper is null.
 */
package com.inet.pool;

/**
 * The IdleConnectionReaper keeps a check on pooled connections and closes idle ones.
 */
final class IdleConnectionReaper implements Runnable
{

    private PoolManager manager;

    /**
     * Keys handed to PoolManager.readIntProperty together with a getter name; as static arrays
     * they are built once, not on every pass.
     */
    private static final String[] MAX_IDLE_TIME_KEYS={"maxIdleTime"};
    private static final String[] MIN_POOL_SIZE_KEYS={"minPoolSize"};

    /**
     * Constructor for ConnectionReaper to set up the thread.
     */
    IdleConnectionReaper(PoolManager mgr)
    {
        manager=mgr;

        // The thread starts inside the constructor, so manager must be assigned before this,
        // because run reads it straight away.
        Thread newThread=new Thread(this,"PoolManager");

        // Priority and daemon flag are best effort: a failure here is ignored and the thread still
        // starts. As a daemon thread it does not keep the JVM alive.
        try
        {
            newThread.setPriority(Thread.MIN_PRIORITY);
        } catch (Exception e)
        {
        }
        try
        {
            newThread.setDaemon(true);
        } catch (Exception e)
        {
        }
        newThread.start();
    }

    /**
     * Acts as a simple daemon dispose thread that looks for connections that
     * are idle too long and closes them.
     */
    public final void run()
    {
        try
        {
            // The first pass runs about one second after the thread starts.
            Thread.sleep(1000);
        } catch (Throwable t)
        {
        }
        Thread.yield();
        while (manager.reaper != null)
        {
            // min is in milliseconds and ends as the shortest positive timeout seen in this pass;
            // it decides the sleep below.
            long min=manager.maxIdleTime*1000L;
            long now=System.currentTimeMillis();
            for(int i=0; i<manager.poolLists.size(); i++)
            {
                PoolEntryList sl=manager.poolLists.elementAt(i);
                for(int j=0; j<sl.freeConnections.size(); j++)
                {
                    PoolConnectionListener con;
                    try
                    {
                        con=sl.freeConnections.elementAt(j);
                    } catch (ArrayIndexOutOfBoundsException e)
                    {
                        // The free list shrank since the size check; end this list's scan.
                        break;
                    }
                    // Idle limit in ms for this connection: what readIntProperty yields for its
                    // data source, with manager.maxIdleTime passed as the fallback, times 1000. A
                    // value of zero or less turns idle reaping off for that connection.
                    long idleTime=PoolManager.readIntProperty(con.dataSource,"getMaxIdleTime",MAX_IDLE_TIME_KEYS,manager.maxIdleTime)*1000L;
                    if(idleTime > 0)
                    {
                        if(min > idleTime)
                        {
                            min=idleTime;
                        }
                        // Trims only while the list holds more connections than the minimum pool
                        // size, and only past the idle limit; e.g. timestamp 10 000, limit 30 000
                        // and now 45 000 give 40 000 < 45 000, so the connection goes.
                        if(PoolManager.readIntProperty(con.dataSource,"getMinPoolSize",MIN_POOL_SIZE_KEYS,0)<sl.allConnections.size() && (con.timestamp+idleTime < now))
                        {
                            boolean removed=false;
                            synchronized(sl)
                            {
                                // Checked again under the list lock with a fresh clock;
                                // removeElement returns false if another thread took the
                                // connection from the free list meanwhile, and then it is left
                                // alone.
                                if(idleTime > 0 && (con.timestamp+idleTime < System.currentTimeMillis()))
                                {
                                    removed=sl.freeConnections.removeElement(con);
                                }
                            }
                            if(removed)
                            {
                                con.discard();
                                // The next element has moved down into slot j, so the index steps
                                // back to avoid skipping it.
                                j--;
                            }
                        }
                    }
                }
                // inactiveTimeout is added to timestamps directly, in the unit of
                // currentTimeMillis, and it applies only to connections that are not in the free
                // list.
                if(manager.inactiveTimeout>0)
                {
                    if(min>manager.inactiveTimeout)
                    {
                        min=manager.inactiveTimeout;
                    }
                    for(int j=0; j<sl.allConnections.size(); j++)
                    {
                        PoolConnectionListener con=sl.allConnections.elementAt(j);
                        if((con.timestamp+manager.inactiveTimeout < now) && !sl.freeConnections.contains(con))
                        {
                            con.discard();
                            // The index steps back as though discard had taken this entry out of
                            // allConnections.
                            j--;
                        }
                    }
                }
            }
            // With no positive timeout, min becomes 600 000 ms and the sleep 60 000 ms; by
            // contrast, maxIdleTime 60 gives min 60 000 and a sleep of 6 000 ms.
            if(min<=0)
            {
                min=600000; // 10 Minutes
            }
            try
            {
                Thread.sleep(min/10);
            } catch (Exception ignore)
            {
            }
        }
    }
}
