/*
 * Wraps a driver Statement for a pooled connection handle. Nearly every method calls checkOpen on
 * the handle before forwarding to the driver's statement; close and isClosed skip that check, and
 * getConnection returns the handle without it. Execute calls set the handle's active flag while
 * they run, clear it in finally, and pass any SQLException to handleSQLException before rethrowing
 * it. Result sets from executeQuery and getResultSet come back wrapped through PoolDriver.factory
 * together with this statement.
 */
package com.inet.pool;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

public abstract class PoolStatement implements Statement {

    /**
     * The pooled handle, not the physical connection; getConnection returns it.
     */
    PConnection connection;

    Statement statement;

    /**
     * Result set type, concurrency and holdability are read from the driver's statement at
     * construction; a field stays 0 if the driver threw before reaching it.
     */
    int resultSetType;

    int resultSetConcurrency;

    int holdability;

    PoolStatement(PConnection connection, Statement statement) {
        this.connection = connection;
        this.statement = statement;
        // Registers this wrapper with its handle; only the key matters, since the stored value is
        // null.
        connection.statements.put(this, null);
        // An SQLException here is swallowed, so these reads never make construction fail.
        try {
            resultSetType = statement.getResultSetType();
            resultSetConcurrency = statement.getResultSetConcurrency();
            holdability = statement.getResultSetHoldability();
        } catch (SQLException e) {
        }
    }

    @Override
    public void addBatch(String s) throws SQLException {
        connection.checkOpen();
        statement.addBatch(s);
    }

    @Override
    public void cancel() throws SQLException {
        connection.checkOpen();
        statement.cancel();
        // The handle is marked broken only after the driver's cancel returns without throwing.
        connection.markBroken();
    }

    @Override
    public void clearBatch() throws SQLException {
        connection.checkOpen();
        statement.clearBatch();
    }

    @Override
    public void clearWarnings() throws SQLException {
        connection.checkOpen();
        statement.clearWarnings();
    }

    @Override
    public void close() throws SQLException {
        // No checkOpen, so a statement can still be closed after its handle has been closed.
        statement.close();
    }

    @Override
    public boolean execute(String sql) throws SQLException {
        connection.checkOpen();
        try {
            // active is true only while the driver runs the SQL; finally clears it on both return
            // and exception.
            connection.active = true;
            return statement.execute(sql);
        } catch (SQLException e) {
            // The handle sees the error first, and then the caller gets the same exception.
            connection.handleSQLException(e);
            throw e;
        } finally {
            connection.active = false;
        }
    }

    @Override
    public int[] executeBatch() throws SQLException {
        connection.checkOpen();
        try {
            connection.active = true;
            return statement.executeBatch();
        } catch (SQLException e) {
            connection.handleSQLException(e);
            throw e;
        } finally {
            connection.active = false;
        }
    }

    @Override
    public ResultSet executeQuery(String sql) throws SQLException {
        connection.checkOpen();
        try {
            connection.active = true;
            ResultSet rs = statement.executeQuery(sql);
            // The driver's result set is wrapped together with the handle and this statement.
            return PoolDriver.factory.createPoolResulTset(connection, this, rs);
        } catch (SQLException e) {
            connection.handleSQLException(e);
            throw e;
        } finally {
            connection.active = false;
        }
    }

    @Override
    public int executeUpdate(String sql) throws SQLException {
        connection.checkOpen();
        try {
            connection.active = true;
            return statement.executeUpdate(sql);
        } catch (SQLException e) {
            connection.handleSQLException(e);
            throw e;
        } finally {
            connection.active = false;
        }
    }

    @Override
    public Connection getConnection() throws SQLException {
        // Returns the handle, never the physical connection, and without checkOpen, so it answers
        // even after close.
        return connection;
    }

    @Override
    public int getFetchDirection() throws SQLException {
        connection.checkOpen();
        return statement.getFetchDirection();
    }

    @Override
    public int getFetchSize() throws SQLException {
        connection.checkOpen();
        return statement.getFetchSize();
    }

    @Override
    public int getMaxFieldSize() throws SQLException {
        connection.checkOpen();
        return statement.getMaxFieldSize();
    }

    @Override
    public int getMaxRows() throws SQLException {
        connection.checkOpen();
        return statement.getMaxRows();
    }

    @Override
    public boolean getMoreResults() throws SQLException {
        connection.checkOpen();
        return statement.getMoreResults();
    }

    @Override
    public int getQueryTimeout() throws SQLException {
        connection.checkOpen();
        return statement.getQueryTimeout();
    }

    @Override
    public ResultSet getResultSet() throws SQLException {
        connection.checkOpen();
        ResultSet resultSet = statement.getResultSet();
        // A null result, meaning an update count or no more results, is passed through without
        // wrapping.
        if (resultSet == null) {
            return null;
        }
        return PoolDriver.factory.createPoolResulTset(connection, this, resultSet);
    }

    @Override
    public int getResultSetConcurrency() throws SQLException {
        // Asks the driver every time; the resultSetConcurrency field set in the constructor is not
        // used here.
        connection.checkOpen();
        return statement.getResultSetConcurrency();
    }

    @Override
    public int getResultSetType() throws SQLException {
        connection.checkOpen();
        return statement.getResultSetType();
    }

    @Override
    public int getUpdateCount() throws SQLException {
        connection.checkOpen();
        return statement.getUpdateCount();
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        connection.checkOpen();
        return statement.getWarnings();
    }

    @Override
    public void setCursorName(String name) throws SQLException {
        connection.checkOpen();
        statement.setCursorName(name);
    }

    @Override
    public void setEscapeProcessing(boolean enable) throws SQLException {
        connection.checkOpen();
        statement.setEscapeProcessing(enable);
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException {
        connection.checkOpen();
        statement.setFetchDirection(direction);
    }

    @Override
    public void setFetchSize(int rows) throws SQLException {
        connection.checkOpen();
        statement.setFetchSize(rows);
    }

    @Override
    public void setMaxFieldSize(int max) throws SQLException {
        connection.checkOpen();
        statement.setMaxFieldSize(max);
    }

    @Override
    public void setMaxRows(int max) throws SQLException {
        connection.checkOpen();
        statement.setMaxRows(max);
    }

    @Override
    public void setQueryTimeout(int seconds) throws SQLException {
        connection.checkOpen();
        statement.setQueryTimeout(seconds);
    }

    @Override
    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        connection.checkOpen();
        try {
            connection.active = true;
            return statement.execute(sql, autoGeneratedKeys);
        } catch (SQLException e) {
            connection.handleSQLException(e);
            throw e;
        } finally {
            connection.active = false;
        }
    }

    @Override
    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        connection.checkOpen();
        try {
            connection.active = true;
            return statement.execute(sql, columnIndexes);
        } catch (SQLException e) {
            connection.handleSQLException(e);
            throw e;
        } finally {
            connection.active = false;
        }
    }

    @Override
    public boolean execute(String sql, String[] columnNames) throws SQLException {
        connection.checkOpen();
        try {
            connection.active = true;
            return statement.execute(sql, columnNames);
        } catch (SQLException e) {
            connection.handleSQLException(e);
            throw e;
        } finally {
            connection.active = false;
        }
    }

    @Override
    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        connection.checkOpen();
        try {
            connection.active = true;
            return statement.executeUpdate(sql, autoGeneratedKeys);
        } catch (SQLException e) {
            connection.handleSQLException(e);
            throw e;
        } finally {
            connection.active = false;
        }
    }

    @Override
    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        connection.checkOpen();
        try {
            connection.active = true;
            return statement.executeUpdate(sql, columnIndexes);
        } catch (SQLException e) {
            connection.handleSQLException(e);
            throw e;
        } finally {
            connection.active = false;
        }
    }

    @Override
    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        connection.checkOpen();
        try {
            connection.active = true;
            return statement.executeUpdate(sql, columnNames);
        } catch (SQLException e) {
            connection.handleSQLException(e);
            throw e;
        } finally {
            connection.active = false;
        }
    }

    @Override
    public boolean getMoreResults(int current) throws SQLException {
        connection.checkOpen();
        // current is a Statement constant such as CLOSE_CURRENT_RESULT and tells the driver what
        // to do with the open result set.
        return statement.getMoreResults(current);
    }

    @Override
    public ResultSet getGeneratedKeys() throws SQLException {
        connection.checkOpen();
        // The keys come back as the driver's own ResultSet, not wrapped like the results of
        // executeQuery.
        return statement.getGeneratedKeys();
    }

    @Override
    public int getResultSetHoldability() throws SQLException {
        connection.checkOpen();
        return statement.getResultSetHoldability();
    }

    @Override
    public boolean isClosed() throws SQLException {
        // No checkOpen here, like close.
        return statement.isClosed();
    }

    @Override
    public void setPoolable(boolean poolable) throws SQLException {
        connection.checkOpen();
        // Only a hint passed to the driver's statement.
        statement.setPoolable(poolable);
    }

    @Override
    public boolean isPoolable() throws SQLException {
        connection.checkOpen();
        return statement.isPoolable();
    }

    @Override
    public void closeOnCompletion() throws SQLException {
        connection.checkOpen();
        // The setting goes to the driver's statement, so it is that statement, not this wrapper,
        // that closes once its result sets are done.
        statement.closeOnCompletion();
    }

    @Override
    public boolean isCloseOnCompletion() throws SQLException {
        connection.checkOpen();
        return statement.isCloseOnCompletion();
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // The wrapper itself answers for the interfaces it implements; any other interface is
        // asked of the driver's statement.
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        connection.checkOpen();
        return statement.unwrap(iface);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // The handle is checked before iface is looked at, unlike unwrap, which answers for this
        // wrapper's own interfaces without the check.
        connection.checkOpen();
        return iface.isInstance(this) || statement.isWrapperFor(iface);
    }

}
