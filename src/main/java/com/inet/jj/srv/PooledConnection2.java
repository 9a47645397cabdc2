/*
 * Wraps one pooled physical JDBC connection so that closing the wrapper hands the connection back
 * to its pool holder instead of closing it. ConnectionPool.getFreeConnection builds a new wrapper
 * for each checkout from a holder it has already claimed, and every Connection method other than
 * close and isClosed is passed straight to that physical connection. close and isClosed are
 * synchronized on the wrapper and share the closed flag, so a release happens at most once per
 * wrapper. finalize calls close for wrappers that are dropped without being closed.
 */
package com.inet.jj.srv;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Map;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.SQLXML;
import java.sql.SQLClientInfoException;
import java.sql.Savepoint;
import java.sql.Struct;
import java.util.Properties;
import java.util.concurrent.Executor;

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

		/**
		 * The pool entry this wrapper was checked out from. It is cleared on close, so
		 * holder.release is reached through this wrapper only once.
		 */
		private PooledConnectionHolder holder;
		/**
		 * getFreeConnection passes a holder it has already marked in use and whose connection it
		 * has checked; the constructor itself neither claims nor checks anything.
		 */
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
		// Closing the returned object closes the physical connection instead of releasing the
		// holder; a later getFreeConnection then finds it closed, closes the holder and drops it
		// from its list.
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
				// Dropping both references means that a stray call through this wrapper can no
				// longer reach a connection that another caller may have checked out by now.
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
		// After close the delegate is null, so this answer comes from the flag alone and the
		// delegate is not consulted.
		if (closed) return true;
		// If the physical connection reports closed, the wrapper is closed as well. The next
		// getFreeConnection then finds the holder's connection closed and discards it.
		boolean b = delegate.isClosed ();
		// close is synchronized on this same wrapper; the nested call works because Java monitors
		// are reentrant, and it releases the holder back to the pool.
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
			// Settings such as auto-commit, catalog, read-only mode, isolation and the type map
			// are changed on the physical connection itself, and close does not reset them, so
			// they carry over to whoever checks the connection out next.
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
	// JDBC 4 methods, passed to the underlying connection like the others
	public void abort(Executor executor) throws SQLException {
			// abort ends the physical connection, but the holder is still released only by close;
			// getFreeConnection later sees the connection closed and discards the holder.
			delegate.abort(executor);
	}
	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
			return delegate.createArrayOf(typeName, elements);
	}
	public Blob createBlob() throws SQLException {
			return delegate.createBlob();
	}
	public Clob createClob() throws SQLException {
			return delegate.createClob();
	}
	public NClob createNClob() throws SQLException {
			return delegate.createNClob();
	}
	public SQLXML createSQLXML() throws SQLException {
			return delegate.createSQLXML();
	}
	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
			return delegate.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
	}
	public Struct createStruct(String typeName, Object[] elements) throws SQLException {
			return delegate.createStruct(typeName, elements);
	}
	public Properties getClientInfo() throws SQLException {
			return delegate.getClientInfo();
	}
	public String getClientInfo(String name) throws SQLException {
			return delegate.getClientInfo(name);
	}
	public int getHoldability() throws SQLException {
			return delegate.getHoldability();
	}
	public int getNetworkTimeout() throws SQLException {
			return delegate.getNetworkTimeout();
	}
	public String getSchema() throws SQLException {
			return delegate.getSchema();
	}
	public boolean isValid(int timeout) throws SQLException {
			// Unlike isClosed, a false result here does not close the wrapper or release the
			// holder.
			return delegate.isValid(timeout);
	}
	/**
	 * The question is answered by the physical connection alone, so it says nothing about this
	 * wrapper class.
	 */
	public boolean isWrapperFor(Class<?> type) throws SQLException {
			return delegate.isWrapperFor(type);
	}
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
			return delegate.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
			return delegate.prepareStatement(sql, columnIndexes);
	}
	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
			return delegate.prepareStatement(sql, columnNames);
	}
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
			return delegate.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
			return delegate.prepareStatement(sql, autoGeneratedKeys);
	}
	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
			delegate.releaseSavepoint(savepoint);
	}
	public void rollback(Savepoint savepoint) throws SQLException {
			delegate.rollback(savepoint);
	}
	public void setClientInfo(String name, String value) throws SQLClientInfoException {
			delegate.setClientInfo(name, value);
	}
	public void setClientInfo(Properties properties) throws SQLClientInfoException {
			delegate.setClientInfo(properties);
	}
	public void setHoldability(int holdability) throws SQLException {
			delegate.setHoldability(holdability);
	}
	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
			delegate.setNetworkTimeout(executor, milliseconds);
	}
	public Savepoint setSavepoint() throws SQLException {
			return delegate.setSavepoint();
	}
	public Savepoint setSavepoint(String name) throws SQLException {
			return delegate.setSavepoint(name);
	}
	public void setSchema(String schema) throws SQLException {
			delegate.setSchema(schema);
	}
	public <T> T unwrap(Class<T> type) throws SQLException {
			// The unwrapped object belongs to the driver and bypasses this wrapper, so closing it
			// closes the physical connection rather than returning it to the pool.
			return delegate.unwrap(type);
	}
}
