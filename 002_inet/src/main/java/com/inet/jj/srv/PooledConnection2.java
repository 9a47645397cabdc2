package com.inet.jj.srv;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Map;

/**
 * An object that allows the reuse of connections, and decreased connection
 * creation time.
 */
public class PooledConnection2 implements Connection
{
	/**
	 * The underlying JDBC Connection.
	 */
		private Connection delegate;
		/**
		 * Guards against releasing twice. After the first release the holder may already belong to
		 * another caller, so a second release would free that caller's connection.
		 */
		private boolean closed;

		private PooledConnectionHolder holder;
		PooledConnection2(Connection delegate,PooledConnectionHolder holder)
	{
		this.delegate = delegate;
		this.holder = holder;
	}
	/**
	 * Returns null once this wrapper is closed.
	 */
	public Connection getDelegate()
	{
		return delegate;
	}
	/**
	 * The finalize method calls close to return the Connection to the pool.
	 */
	protected void finalize() throws Throwable
	{
			// Returns a wrapper that was dropped without close to the pool. It does nothing if the
			// wrapper was already closed.
			close();
	}
		public void clearWarnings()
							throws SQLException
	{
			delegate.clearWarnings();
	}
	/**
	 * release the connection back to the pool
	 */
			public synchronized void close()
							throws SQLException
	{
			if (!closed)
	    	{
		    	closed = true;
				// Only the holder is released; the physical connection stays open for reuse. After
				// this, every method except close and isClosed meets a null delegate.
				holder.release();
				delegate = null;
				holder = null;
			}
	}
		public void commit()
							throws SQLException
	{
			delegate.commit();
	}
		public Statement createStatement()
							throws SQLException
	{
			return delegate.createStatement();
	}
		public Statement createStatement(int resultSetType,int resultSetConcurrency)
							throws SQLException
	{
			return delegate.createStatement(resultSetType,resultSetConcurrency);
	}
		public boolean getAutoCommit()
							throws SQLException
	{
			return delegate.getAutoCommit();
	}
		public String getCatalog()
							throws SQLException
	{
			return delegate.getCatalog();
	}
		public DatabaseMetaData getMetaData()
							throws SQLException
	{
			return delegate.getMetaData();
	}
		public int getTransactionIsolation()
							throws SQLException
	{
			return delegate.getTransactionIsolation();
	}
		public SQLWarning getWarnings()
							throws SQLException
	{
			return delegate.getWarnings();
	}
			public synchronized boolean isClosed()
							throws SQLException
	{
		if (closed) return true;
		// If the physical connection reports closed, the wrapper is closed as well. The next
		// getFreeConnection then finds the holder's connection closed and discards it.
		boolean b = delegate.isClosed ();
		if (b) close ();
			return b;
	}
		public boolean isReadOnly()
							throws SQLException
	{
			return delegate.isReadOnly();
	}
		public String nativeSQL(java.lang.String sql)
							throws SQLException
	{
			return delegate.nativeSQL(sql);
	}
		public CallableStatement prepareCall(String sql)
							throws SQLException
	{
			return delegate.prepareCall(sql);
	}
		public CallableStatement prepareCall(String sql,int resultSetType,int resultSetConcurrency)
							throws SQLException
	{
			return delegate.prepareCall(sql,resultSetType,resultSetConcurrency);
	}
		public PreparedStatement prepareStatement(String sql)
							throws SQLException
	{
			return delegate.prepareStatement(sql);
	}
		public PreparedStatement prepareStatement(String sql,int resultSetType,int resultSetConcurrency)
							throws SQLException
	{
			return delegate.prepareStatement(sql,resultSetType,resultSetConcurrency);
	}
		public void rollback()
							throws SQLException
	{
			delegate.rollback();
	}
		public void setAutoCommit(boolean autoCommit)
							throws SQLException
	{
			delegate.setAutoCommit(autoCommit);
	}
		public void setCatalog(String catalog)
							throws SQLException
	{
			delegate.setCatalog(catalog);
	}
		public void setReadOnly(boolean readOnly)
							throws SQLException
	{
			delegate.setReadOnly(readOnly);
	}
		public void setTransactionIsolation(int level)
							throws SQLException
	{
			delegate.setTransactionIsolation(level);
	}
		public void setTypeMap(Map map)
							throws SQLException
	{
			delegate.setTypeMap(map);
	}
		public java.util.Map getTypeMap ()
							throws SQLException
	{
			return delegate.getTypeMap ();
	}
} // PooledConnection2
