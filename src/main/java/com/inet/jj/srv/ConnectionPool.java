package com.inet.jj.srv;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * A class for performing connection pooling.<br>
 */
class ConnectionPool
{
	/**
	 * A Vector that store ConnectionKey
	 */
	private Vector keys=new Vector();
	/**
	 * A Vector that store all PooledConnectionHolder
	 */
	Vector connectionLists=new Vector();

	/**
	 *	A Hashtable that stores the loaded drivers by class name
	 */
	private Hashtable drivers=new Hashtable();
	/**
	 * The idle timeout value: default = 600000 10 min.
	 */
	long idleTimeout=10*60*1000;
	/**
	 *	The max number of Connections
	 */
	private int maxConnections=0;
	/**
	 * The login timeout value(ms): default = 10000 10 sec.
	 */
	private long loginTimeout=10*1000;
		/**
		 * The private lock object for synchronising wait and notify methods.
		 */
			final Object lock = new Object ();
	/**
	 * The background thread that removes idle connections.
	 */
	private PoolCleaner poolManager;

		/**
		 * Amount of opened jdbc connections.
		 */
			int openCount;

	/**
	 *	Create a connection pool
	 */
	ConnectionPool()
	{
			// The cleaner starts here because idleTimeout defaults to a nonzero value.
			poolManager = new PoolCleaner(this);
	}
	/**
	 *	Create a connection
	 */
			Connection connect(String driverName,String url,Properties properties,String user) throws SQLException
	{
		Driver driver;
		Vector list = null;
		try
		{
			// Without a class name, the driver is found through DriverManager by URL and is not
			// cached.
			if(driverName == null)
			{
				driver = DriverManager.getDriver(url);
				// retrieve the driver name from the driver manager
				driverName=driver.getClass().getName();
			}
			else
			{
				// Driver instances are cached by class name. The lock ensures only one instance is
				// created per name.
				synchronized (this)
				{
					driver=(Driver)drivers.get(driverName);
					if(driver == null)
					{
						driver=(Driver)Class.forName(driverName).newInstance();
						drivers.put(driverName, driver);
					}
				}
			}
		}
		// Can't load driver
		catch(Exception exp)
		{
			// Every load failure, whether the class is missing, cannot be instantiated or no
			// driver accepts the URL, is reported with SQLState 08001.
			throw new SQLException("[JJServer] Can't load driver: "+driverName+" for this URL: "+url,"08001");
		}
		
		// keys and connectionLists are parallel: index i of keys names the holder list at index i
		// of connectionLists. Both only ever grow.
		ConnectionKey key=new ConnectionKey(driverName,url,properties,user);
			synchronized (this)
		{
			for(int i=0;i<keys.size();i++)
			{
				if(keys.elementAt(i).equals(key))
				{
					list=(Vector)connectionLists.elementAt(i);
					break;
				}
			}
			if(list == null)
			{
				list = new Vector();
				keys.addElement(key);
				connectionLists.addElement(list);
			}
		}
		{
			Connection conn = getFreeConnection(list);
			if(conn != null)
			{
				return conn;
			}
		}
		// create a new connection
		PooledConnectionHolder holder = new PooledConnectionHolder(this);
		// a thread that loses the last place to another one between the check and the add comes back here
		for(;;)
		{
		// check against the max connections count
		//  if we're at the limit then keep trying until
		//  a connection is available until the login timeout
		if(maxConnections != 0)
		{
			// A maxConnections of 0 means there is no limit.
			int size;
			synchronized (list)
			{
				size = list.size ();
			}
			if(maxConnections <= size)
			{
			long elapsed=0;
			long currentTime=System.currentTimeMillis();
				// we don't have a free connection and are at the max
				//  number of connections allowed, so let's just wait
				//  to be notified.
				synchronized (lock)
				{
				// A loginTimeout of 0 waits without limit. The wait is woken by release() or
				// closeConnection() through lock.notify, and the loop also ends once the list
				// shrinks below the maximum.
				while(	(elapsed < loginTimeout || loginTimeout==0       )
					&&	(maxConnections != 0                                  )
					&&	(maxConnections <= list.size ())
				)
				{
					try
					{
		    			// wait the specified loginTimeout and see what happens:
						// specify 0 if loginTimeout is 0 to force infinite wait
						lock.wait(loginTimeout!=0? loginTimeout-elapsed : 0);
					}
					// keep the interrupt status and stop waiting
					catch (InterruptedException exp)
					{
						Thread.currentThread().interrupt();
						throw new SQLException("[JJServer] Interrupted while waiting for a free connection.");
					}
		    		// check for a free connection
					Connection conn = getFreeConnection(list);
					if(conn != null)
					{
						return conn;
					}
					// update elapsed time
					elapsed=System.currentTimeMillis()-currentTime;
				}
				}
			// we either exceeded the timeout or got woken up for another reason
			}
		// are we using too many connections?
		if((maxConnections != 0)
		&& (maxConnections <= list.size ())
		)
		{
			// This is reached when waiting ended with the list still full; it is reported with
			// SQLState 08002.
			throw new SQLException("[JJServer] All connections("+maxConnections+
									") in use. Login timeout "+loginTimeout/1000+" s.",
									"08002");
		}
		}
		// The holder joins the list before opening so it already counts against maxConnections.
		// Its inUse flag starts true, so nobody claims it meanwhile. It is removed again if open
		// fails.
		// add the holder; the limit is checked again under the list lock so the check and the add are one step
		synchronized (list)
		{
		    if((maxConnections == 0) || (list.size () < maxConnections))
		    {
		        list.addElement(holder);
		        break;
		    }
		}
		}
		try
		{
		    return holder.open(key,driver);
		}
		// something went wrong
		catch(SQLException exp)
		{
		    list.removeElement(holder);
		    throw exp;
		}
	}
	/**
	 * Search through the Vector list the retrieve the first
	 * not used PooledConnectionHolder
	 */
			private Connection getFreeConnection(Vector list) throws SQLException
	{
			PooledConnectionHolder holder = null;
			// find and return the next free connection
			for(int i=0;i<list.size();i++)
			{
				holder = (PooledConnectionHolder)list.elementAt(i);
				if(holder.inUse) continue;
				
				// The unsynchronized test above only skips quickly. The holder is claimed by this
				// test-and-set under the pool monitor, the same monitor PoolCleaner holds while
				// removing idle holders.
				synchronized (this)
				{
					if(holder.inUse) continue;
					// get the connection holder
					holder.inUse = true;
					holder.lastUsed = System.currentTimeMillis();
				}
			// verify that we havent removed the holder from the vector
			// ie: is the timeout
			if(holder.connection == null)
			{
			    list.removeElement(holder);
			    holder = null;
			    continue;
			}
			// verify that the connection isn't already closed
			Connection conn = holder.connection;
			// If isClosed throws, the connection counts as closed; the holder is then closed and
			// dropped, and the search goes on.
			boolean failed = true;
			try
			{
			    failed = conn.isClosed();
			}
	    	  	catch(Throwable exp)
	    	  	{
	    	  	}
			if(failed)
			{
				try
				{
					holder.closeConnection();
				}
				catch(Throwable ignore)
				{
				}
				// remove the connection holder
				list.removeElement(holder);
			    holder = null;
			    conn = null;
				continue;
			}
				// Each checkout gets a new wrapper, so closing an earlier wrapper cannot release
				// this one.
				return new PooledConnection2(conn,holder);
		}
		return null;	// couldn't find one, all in use
	}
	/**
	 *	return the number of available connections
	 */
	int getAvailableCount()
	{
			int count = 0;
			// loop through each holder list
			for(int i2=0;i2<connectionLists.size();i2++){
			Vector list = (Vector)connectionLists.elementAt(i2);
			// loop through each holder and increment count for
			//  each non-inuse connection
			for(int i3=0;i3<list.size();i3++){
			PooledConnectionHolder holder = (PooledConnectionHolder)list.elementAt(i3);
				if(holder.inUse == false) count++;
			}
			}
			return count;
	}
 	/**
 	 *	set the connection pool idle timeout
 	 */
	synchronized void setIdleTimeout(int timeOut)
	{
			if (timeOut < 0) {
				throw new IllegalArgumentException("Negative timeout value " + timeOut);
			}
			long oldTimeout = this.idleTimeout;
	    	// The timeout is given in seconds and stored in ms; for example, 30 becomes 30000.
	    	this.idleTimeout = timeOut*1000L;
			
			// timeout goes from 0 to non-0, so we need to start a manager
			if((oldTimeout == 0) && (timeOut != 0))
			{
				// The cleaner thread exits once idleTimeout is 0, so it has to be restarted here.
				poolManager = new PoolCleaner(this);
			}
		}
	/**
	 *	return the connection pool idle timeout
	 */
	int getIdleTimeout()
	{
			return (int)(this.idleTimeout/1000);
	}
 	/**
 	 *	set the maximum number of open connections
 	 */
	void setMaxConnections(int max)
	{
			if (max < 0) {
				throw new IllegalArgumentException("Negative maximum connection count value " + max);
			}
			this.maxConnections=max;
	}
	/**
	 *	return the connection pool maximum connections
	 */
	int getMaxConnections()
	{
			return maxConnections;
	}
 	/**
 	 *	set the connection pool Login timeout
 	 */
	void setLoginTimeout(int timeOut)
	{
			if (timeOut < 0) {
				throw new IllegalArgumentException("Negative login timeout value " + timeOut);
			}
			// The timeout is given in seconds and stored in ms.
			this.loginTimeout=timeOut*1000L;
	}
	/**
	 *	return the connection pool Login timeout
	 */
	int getLoginTimeout()
	{
			return (int)(this.loginTimeout/1000);
	}
}
