package com.inet.ora;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * An SQLException that wraps another Throwable and prints its stack trace.
 */
public class SQLException extends java.sql.SQLException
{

	private Throwable cause;

	SQLException(final Throwable cause)
	{
		// A cause message of at least 20 characters is used as is; a shorter or null one is
		// replaced by cause.toString(). For example, the message "timeout" (7 characters) becomes
		// "java.net.SocketTimeoutException: timeout". A null cause throws NullPointerException.
		super(  cause.getMessage() != null && cause.getMessage().length() >= 20 ? cause.getMessage() : cause.toString());
		this.cause = cause;
	}

	/**
	 * Prints this exception followed by the stack trace of the wrapped Throwable.
	 */
	public void printStackTrace(PrintWriter p)
	{
		if( cause == null )
		{
		  	super.printStackTrace(p);
			return;
		}
		// Locking the writer keeps this line and the cause's trace together when other threads
		// print to the same writer.
		synchronized (p)
		{
			p.println(this);
			cause.printStackTrace(p);
		}
	}

	/**
	 * Prints this exception followed by the stack trace of the wrapped Throwable.
	 */
	public void printStackTrace(PrintStream ps)
	{
		if( cause == null )
		{
		  	super.printStackTrace(ps);
			return;
		}
		synchronized (ps)
		{
			ps.println(this);
			cause.printStackTrace(ps);
		}
	}

	/**
	 * Prints the stack trace to System.err.
	 */
	public void printStackTrace()
	{
		// Delegating to the PrintStream overload ensures the wrapped cause's trace is included.
		printStackTrace(System.err);
	}
}
