package com.inet.pool;

import java.util.Vector;

/**
 * Background thread of the PoolManager that closes pooled connections
 * which have been idle for too long.
 */
class IdleConnectionReaper implements Runnable
{

	/**
	 * The PoolManager object
	 */
	private PoolManager manager;
	private static final String[] maxIdleTimeNames = new String[] { "maxIdleTime" };
	private static final String[] minPoolSizeNames = new String[] { "minPoolSize" };


	/**
	 * Creates and starts the reaper thread.
	 * 
	 * @param man
	 *           the PoolManager.
	 */
	IdleConnectionReaper( PoolManager man )
	{
		this.manager = man;
		// The thread is a daemon, so it does not keep the JVM alive. It has no stop condition of
		// its own.
		Thread reaper = new Thread( this, "PoolManager" );

		//set the priority to lowest to minimize impact
		try
		{
			// Failures from setPriority and setDaemon are ignored, and the thread is started
			// either way.
			reaper.setPriority( Thread.MIN_PRIORITY );
		}
		catch( Exception e )
		{
		}

		try
		{
			reaper.setDaemon( true );
		}
		catch( Exception e )
		{
		}

		//start thread	
		reaper.start();
	}


	public void run()
	{

		// give it a while before checking the connections
		try
		{
			Thread.sleep( 1000 );
		}
		catch( Throwable t )
		{
		}

		//give some CPU time
		Thread.yield();


		// Keep looping - check all the idle connections and see if   
		// we've been idle too long.
		while( true )
		{
			// This starts at the default idle time in ms and is lowered to the smallest positive
			// per-connection value. Example: 300 s gives 300000 ms, so the loop sleeps 30000 ms.
			long minExpiredTime = manager.defaultMaxIdleTime * 1000L;

			for( int j = 0; j < manager.pools.size(); j++ )
			{
				Vector pool = (Vector)manager.pools.elementAt( j );
				for( int i = 0; i < pool.size(); i++ )
				{

					PoolEntry pe = (PoolEntry)pool.elementAt( i );

					long maxIdleTime = manager.getIntProperty( pe.pooledConnection, "getMaxIdleTime", maxIdleTimeNames,
							manager.defaultMaxIdleTime ) * 1000L;
					// A non-positive idle time disables expiry for this entry.
					if( maxIdleTime <= 0 )
					{
						continue;
					}
					if( minExpiredTime > maxIdleTime )
					{
						minExpiredTime = maxIdleTime;
					}
					int minPoolSize = manager.getIntProperty( pe.pooledConnection, "getMinPoolSize", minPoolSizeNames,
							0 );

					// When a pool's size is at or below minPoolSize, none of its entries are
					// removed.
					if( minPoolSize >= pool.size() )
					{
						continue;
					}

					if( pe.inUse == false && pe.lastUsed + maxIdleTime < System.currentTimeMillis() )
					{

						boolean removed = false;

						// recheck about removing the connection
						synchronized( manager )
						{
							// This is checked again under the manager lock, because inUse or
							// lastUsed may change between the unlocked check and removal.
							if( pe.inUse == false && maxIdleTime > 0
									&& pe.lastUsed + maxIdleTime < System.currentTimeMillis() )
							{

								removed = pool.removeElement( pe );
							}
						}

						// after synchronization completes
						// if we managed to remove it, then kill the connection
						if( removed )
						{
							// The connection is closed outside the lock, so a slow close does not
							// block the manager.
							pe.close();
						}
					}
				}
			}
			//sleep a tenth of the smallest maxIdleTime found
			try
			{
				Thread.sleep( minExpiredTime / 10 );
			}
			catch( Exception e )
			{
			}
		}
	}
}
