package com.inet.jj.srv;

import java.util.Enumeration;

/**
 * Background thread that closes client connections idle longer than the server's inactive timeout,
 * checking once a minute.
 */
class InactivityMonitor implements Runnable
{
	/**
	 * Time in ms. The monitor will lookup if there is there is an socket who was not reactivated in the given time.
	 */
		private final static int checkIntervalMs = 60000;
		
		private JJServer server;
		private Thread thread;
		
		private boolean stopped;
		
	InactivityMonitor (JJServer server)
	{
		this.server = server;
		thread = new Thread (this);
		thread.setPriority (Thread.MIN_PRIORITY);
		thread.start ();
	}
	public void run ()
	{
		ConnectionHandler handler = null;
		while (!stopped)
		{
			try
			{
				long mSec = System.currentTimeMillis ();
				// The timeout is in seconds and is converted to ms; for example, 300 becomes
				// 300000.
				int tmp = server.getInactiveTimeout () * 1000;
				if (tmp != 0)// if timeout == 0 dont close any connection except shutdown
				{
					for (Enumeration enumeration = JJServer.clients.elements ();enumeration.hasMoreElements ();)
					{
						handler = (ConnectionHandler)enumeration.nextElement ();
						if ((mSec - handler.lastActivity) > tmp)
						{
							if (server.logStream != null) server.logError ("Closing connection to " + handler.clientName + " after timeout expired. Current inactive timeout " + (tmp / 1000) + " sec.");
							handler.close2 ();
							continue; 
						}
					}
				}
				Thread.sleep (checkIntervalMs);
			}
			catch (Exception e)
			{
				// Any exception, including the interrupt sent by stop(), is logged. The loop then
				// re-tests stopped, so stop() ends it.
				server.logError ((Object) e);
			}
		}
	}
		void stop ()
	{
		stopped = true;
		thread.interrupt ();
	}
} // InactivityMonitor
