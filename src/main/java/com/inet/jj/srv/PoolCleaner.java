package com.inet.jj.srv;

import java.util.Vector;

/**
 * Daemon thread that closes unused holders idle longer than pool.idleTimeout. It exits once
 * idleTimeout is 0 or less.
 */
class PoolCleaner implements Runnable
{
	private ConnectionPool pool;
	PoolCleaner(ConnectionPool pool)
	{
		this.pool = pool;
		Thread aThread = new Thread(this,"PoolManager");
		// make this a thread priority background
		try
		{
			aThread.setPriority(Thread.MIN_PRIORITY);
		}
		catch(Exception exp)
		{
		}
		// make this a daemon thread
		try
		{
			aThread.setDaemon(true);
		}
		catch(Exception exp)
		{
		}
		aThread.start();
	}
	public void run()
	{
		Vector list=null;
	    PooledConnectionHolder holder=null;
		while(pool.idleTimeout > 0)
		{
			for(int i2=0;i2 < pool.connectionLists.size();i2++)
	    	{
			list = (Vector)pool.connectionLists.elementAt(i2);
			// loop through each holder
			for(int i3=0;i3<list.size();i3++){
			holder = (PooledConnectionHolder)list.elementAt(i3);
			// are we not in use
			if(holder.inUse == false)
			{
			    // is there a timeout set (== 0 means no timeout)
			    // and has the holder timed out?
			    if((pool.idleTimeout > 0)
		    	&&((holder.lastUsed + pool.idleTimeout) < System.currentTimeMillis()))
				{
					boolean OK = false;
					// Rechecks under the pool monitor that getFreeConnection uses to claim
					// holders, so a holder cannot be claimed and removed at once.
					synchronized (pool)
					{
					// are we not in use and timed out
					if((holder.inUse == false)
					&& (pool.idleTimeout > 0)
				    && ((holder.lastUsed + pool.idleTimeout) < System.currentTimeMillis())
					)
					{
					    OK = list.removeElement(holder);
					}
					}
					// if we got removed properly then close the connection
					if(OK)
					{
					    // Closing happens outside the lock. closeConnection also notifies a thread
					    // waiting in connect.
					    holder.closeConnection();
					}
				}
			}
	    	}
	    	}
			try
			{
			    // Polls at a tenth of the idle timeout; for example, 600000 ms means a check every
			    // 60 s.
			    Thread.sleep(pool.idleTimeout/10);
			}
			catch(Exception exp)
			{
			}
		}
	}
};
