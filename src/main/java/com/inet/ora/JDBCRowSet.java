/*
 * Adapts a live JDBC connection, statement and result set to the RowSet contract: setters store a
 * command, a connection source, statement limits and positional parameters, and execute() turns
 * them into one open, scrollable result set. Connections come from a JNDI data source name or a
 * driver URL; getConnection() opens one on demand and then applies the stored isolation level,
 * type map and read-only flag. Parameters are buffered in a vector, either as plain values or as
 * small Object arrays that also carry a length, SQL type, calendar or stream kind, and
 * bindParameters() replays them onto a PreparedStatement. Nearly every ResultSet method is passed
 * to the current result set after a guard that needs a prior execute(), and cursor moves, row
 * changes, execute() and close() notify registered RowSetListener objects.
 */
package com.inet.ora;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.sql.RowSet;
import javax.sql.RowSetEvent;
import javax.sql.RowSetListener;

/**
 * Holds at most one connection, one statement and one result set at a time: execute() swaps in a
 * new statement and result set, and close() releases all three and sets them to null.
 * Configuration set before execute() only takes effect on the next call to execute().
 */
public class JDBCRowSet implements RowSet, RowSetParameters
{
   // all the instance variables
   private Vector params = new Vector();
   /**
    * SQL text run by execute(), as a prepared statement when any parameter slot exists and as a
    * plain query otherwise; setCommand() also drops the current statement and every buffered
    * parameter.
    */
   private String command;
   /**
    * JNDI name looked up by getConnection(); setDataSourceName clears url and setUrl clears this
    * field, so after any of those setters at most one of the two connection sources is kept.
    */
   private String dataSourceName;
   /**
    * Connection reused by every execute() until close() closes it and sets it to null;
    * execute(Connection) stores a caller's connection here, and close() will then close that one
    * too.
    */
   private Connection connection;
   /**
    * Null before the first successful execute() and after close(); setCommand() also closes and
    * clears it, which makes getStatement() fail until the next execute().
    */
   private Statement statement;
   /**
    * Null before the first successful execute() and after close(); checkResultSet() turns that
    * state into an SQLException for every delegated call.
    */
   private ResultSet resultSet;
   private String url;
   private String username;
   /**
    * Marked transient so Java serialization skips it; the value stays in memory and goes to
    * DataSource.getConnection or DriverManager.getConnection whenever a connection is opened.
    */
   private transient String password;
   /**
    * Passed to createStatement or prepareStatement at each execute(); getConcurrency() reports the
    * result set's own value instead of this field.
    */
   private int concurrency = ResultSet.CONCUR_READ_ONLY;
   /**
    * Default scroll-insensitive type lets absolute(), previous() and the other backward moves
    * work; like concurrency it is only read when execute() creates a statement.
    */
   private int type = ResultSet.TYPE_SCROLL_INSENSITIVE;
   /**
    * The value -1 means "not set": execute() then leaves the driver default on the statement, and
    * the getters report 0 while no statement exists.
    */
   private int queryTimeout = -1, maxRows = -1, maxFieldSize = -1;
   /**
    * The value -1 means "not set": getConnection() applies only other values, and
    * getTransactionIsolation() reports READ_COMMITTED for -1 without asking the connection.
    */
   private int transactionIsolation = -1;
   /**
    * Created by the first addRowSetListener call; null and empty both make notifyListeners return
    * at once.
    */
   private Vector listeners;
   /**
    * Applied to every connection that getConnection() opens and, through setReadOnly, to the
    * current one.
    */
   private boolean readOnly = false;
   /**
    * Handed to setEscapeProcessing on each statement that execute() creates, whatever its value.
    */
   private boolean escapeProcessing = true;
   /**
    * Map applied to connections as they are opened; getTypeMap() prefers the live connection's own
    * map when one exists.
    */
   private Map typeMap;

   // kind of stream stored as third element of a stream parameter
   static final Integer UNICODE_STREAM_TYPE = new Integer(0);
   /**
    * The values 0, 1 and 2 of the three stream kinds are the case labels of the stream switch in
    * bindParameters, so the constants and the switch must change together.
    */
   static final Integer BINARY_STREAM_TYPE = new Integer(1);
   static final Integer ASCII_STREAM_TYPE = new Integer(2);

   /**
    * Event kinds chosen by notifyListeners: cursor moves call cursorMoved, row inserts, updates
    * and deletes call rowChanged, and execute() and close() call rowSetChanged.
    */
   private static final int CURSOR_EVENT = 1;
   private static final int ROW_EVENT = 2;
   private static final int ROWSET_EVENT = 3;


   /**
    * Run first by every ResultSet delegate: before the first execute() and after close() the field
    * is null, and the call fails with an SQLException built by the driver's factory rather than a
    * NullPointerException.
    */
   private void checkResultSet() throws SQLException {
      if (resultSet == null)
         throw OraDriver.factory.createSQLException("[JDBCRowSet] No ResultSet avaiable.");
   }

   /**
    * Used only by getStatement(); statement is set by a successful execute() and cleared by
    * close() and setCommand().
    */
   private void checkStatement() throws SQLException {
      if (statement == null)
         throw OraDriver.factory.createSQLException("[JDBCRowSet] Missing call to execute().");
   }

   /**
    * Each cursor move is passed to the result set and then reported with cursorMoved, even when
    * the move returns false because it landed outside the rows; if the driver throws, no event is
    * sent.
    */
   public boolean absolute(int row) throws SQLException {
      checkResultSet();
      boolean retVal = resultSet.absolute(row);
      notifyListeners(CURSOR_EVENT);
      return retVal;
   }

   public void afterLast() throws SQLException {
      checkResultSet();
      resultSet.afterLast();
      notifyListeners(CURSOR_EVENT);
   }

   public void beforeFirst() throws SQLException {
      checkResultSet();
      resultSet.beforeFirst();
      notifyListeners(CURSOR_EVENT);
   }

   /**
    * Discards pending column updates on the current row without notifying listeners, since no row
    * in the database changes.
    */
   public void cancelRowUpdates() throws SQLException {
      checkResultSet();
      resultSet.cancelRowUpdates();
   }

   public void clearWarnings() throws SQLException {
      checkResultSet();
      resultSet.clearWarnings();
   }

   /**
    * Each close sits in its own try block, so a failure, or a field that is already null, does not
    * stop the later ones; every error is swallowed. Afterwards isClosed() is true, and a later
    * execute() opens a fresh connection through getConnection().
    */
   public void close() throws SQLException {
      try { resultSet.close(); } catch (Exception e) {}
      resultSet = null;
      try { statement.close();} catch (Exception e) {}
      statement = null;
      try { connection.close(); } catch (Exception e) {}
      connection = null;
      notifyListeners(ROWSET_EVENT);
   }

   /**
    * Row changes are passed on and then reported with rowChanged; the event is only sent when the
    * driver call returns normally.
    */
   public void deleteRow() throws SQLException {
      checkResultSet();
      resultSet.deleteRow();
      notifyListeners(ROW_EVENT);
   }

   public int findColumn(String columnName) throws SQLException {
      checkResultSet();
      return resultSet.findColumn(columnName);
   }

   public boolean first() throws SQLException {
      checkResultSet();
      boolean retVal = resultSet.first();
      notifyListeners(CURSOR_EVENT);
      return retVal;
   }

   /**
    * Column getters read the current row of the live result set on each call; nothing is cached
    * here, so values follow the cursor and fail once close() has run.
    */
   public Array getArray(int index) throws SQLException {
      checkResultSet();
      return resultSet.getArray(index);
   }

   public Array getArray(String columnName) throws SQLException {
      checkResultSet();
      return resultSet.getArray(columnName);
   }

   public InputStream getAsciiStream(int index) throws SQLException {
      checkResultSet();
      return resultSet.getAsciiStream(index);
   }

   public InputStream getAsciiStream(String columnName) throws SQLException {
      checkResultSet();
      return resultSet.getAsciiStream(columnName);
   }

   public BigDecimal getBigDecimal(int index) throws SQLException {
      checkResultSet();
      return resultSet.getBigDecimal(index);
   }

   public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
      checkResultSet();
      return resultSet.getBigDecimal(columnName, scale);
   }

   public BigDecimal getBigDecimal(String columnName) throws SQLException {
      checkResultSet();
      return resultSet.getBigDecimal(columnName);
   }

   public BigDecimal getBigDecimal(int index, int scale) throws SQLException {
      checkResultSet();
      return resultSet.getBigDecimal(index, scale);
   }

   public InputStream getBinaryStream(String columnName) throws SQLException {
      checkResultSet();
      return resultSet.getBinaryStream(columnName);
   }

   public InputStream getBinaryStream(int index) throws SQLException {
      checkResultSet();
      return resultSet.getBinaryStream(index);
   }

   public Blob getBlob(String columnName) throws SQLException {
      checkResultSet();
      return resultSet.getBlob(columnName);
   }

   public Blob getBlob(int index) throws SQLException {
      checkResultSet();
      return resultSet.getBlob(index);
   }

   public boolean getBoolean(int index) throws SQLException {
      checkResultSet();
      return resultSet.getBoolean(index);
   }

   public boolean getBoolean(String columnName) throws SQLException {
      checkResultSet();
      return resultSet.getBoolean(columnName);
   }

   public byte getByte(int index) throws SQLException {
      checkResultSet();
      return resultSet.getByte(index);
   }

   public byte getByte(String columnName) throws SQLException {
      checkResultSet();
      return resultSet.getByte(columnName);
   }

   public byte[] getBytes(String columnName) throws SQLException {
      checkResultSet();
      return resultSet.getBytes(columnName);
   }

   public byte[] getBytes(int index) throws SQLException {
      checkResultSet();
      return resultSet.getBytes(index);
   }

   public Reader getCharacterStream(String columnName) throws SQLException {
      checkResultSet();
      return resultSet.getCharacterStream(columnName);
   }

   public Reader getCharacterStream(int index) throws SQLException {
      checkResultSet();
      return resultSet.getCharacterStream(index);
   }

   public Clob getClob(String columnName) throws SQLException {
      checkResultSet();
      return resultSet.getClob(columnName);
   }

   public Clob getClob(int index) throws SQLException {
      checkResultSet();
      return resultSet.getClob(index);
   }

   /**
    * Reports the result set's concurrency, not the value stored by setConcurrency, so it throws
    * before execute(); the two can differ when the driver picks another mode.
    */
   public int getConcurrency() throws SQLException {
      checkResultSet();
      return resultSet.getConcurrency();
   }

   public String getCursorName() throws SQLException {
      checkResultSet();
      return resultSet.getCursorName();
   }

   public Date getDate(String columnName, Calendar cal) throws SQLException {
      checkResultSet();
      return resultSet.getDate(columnName, cal);
   }

   public Date getDate(int index, Calendar cal) throws SQLException {
      checkResultSet();
      return resultSet.getDate(index, cal);
   }

   public Date getDate(String columnName) throws SQLException {
      checkResultSet();
      return resultSet.getDate(columnName);
   }

   public Date getDate(int index) throws SQLException {
      checkResultSet();
      return resultSet.getDate(index);
   }

   public double getDouble(int index) throws SQLException {
      checkResultSet();
      return resultSet.getDouble(index);
   }

   public double getDouble(String columnName) throws SQLException {
      checkResultSet();
      return resultSet.getDouble(columnName);
   }

   public int getFetchDirection() throws SQLException {
      checkResultSet();
      return resultSet.getFetchDirection();
   }

   /**
    * Fetch size and direction live on the result set, so they can only be read or changed after
    * execute() and are lost at the next execute().
    */
   public int getFetchSize() throws SQLException {
      checkResultSet();
      return resultSet.getFetchSize();
   }

   public float getFloat(String columnName) throws SQLException {
      checkResultSet();
      return resultSet.getFloat(columnName);
   }

   public float getFloat(int index) throws SQLException {
      checkResultSet();
      return resultSet.getFloat(index);
   }

   public int getInt(int index) throws SQLException {
      checkResultSet();
      return resultSet.getInt(index);
   }

   public int getInt(String columnName) throws SQLException {
      checkResultSet();
      return resultSet.getInt(columnName);
   }

   public long getLong(int index) throws SQLException {
      checkResultSet();
      return resultSet.getLong(index);
   }

   public long getLong(String columnName) throws SQLException {
      checkResultSet();
      return resultSet.getLong(columnName);
   }

   public ResultSetMetaData getMetaData() throws SQLException {
      checkResultSet();
      ResultSetMetaData retVal = null;
      return retVal = resultSet.getMetaData();
   }

   public Object getObject(String columnName) throws SQLException {
      checkResultSet();
      return resultSet.getObject(columnName);
   }

   public Object getObject(String columnName, Map map) throws SQLException {
      checkResultSet();
      return resultSet.getObject(columnName, map);
   }

   public Object getObject(int index, Map map) throws SQLException {
      checkResultSet();
      return resultSet.getObject(index, map);
   }

   public Object getObject(int index) throws SQLException {
      checkResultSet();
      return resultSet.getObject(index);
   }

   public Ref getRef(int index) throws SQLException {
      checkResultSet();
      return resultSet.getRef(index);
   }

   public Ref getRef(String columnName) throws SQLException {
      checkResultSet();
      return resultSet.getRef(columnName);
   }

   public int getRow() throws SQLException {
      checkResultSet();
      return resultSet.getRow();
   }

   public short getShort(String columnName) throws SQLException {
      checkResultSet();
      return resultSet.getShort(columnName);
   }

   public short getShort(int index) throws SQLException {
      checkResultSet();
      return resultSet.getShort(index);
   }

   /**
    * Returns the statement of the last successful execute(); this object still owns it and closes
    * it on close(), on setCommand() or on the next execute().
    */
   public Statement getStatement() throws SQLException {
      checkStatement();
      return statement;
   }

   public String getString(int index) throws SQLException {
      checkResultSet();
      return resultSet.getString(index);
   }

   public String getString(String columnName) throws SQLException {
      checkResultSet();
      return resultSet.getString(columnName);
   }

   public Time getTime(String columnName) throws SQLException {
      checkResultSet();
      return resultSet.getTime(columnName);
   }

   public Time getTime(int index, Calendar cal) throws SQLException {
      checkResultSet();
      return resultSet.getTime(index, cal);
   }

   public Time getTime(int index) throws SQLException {
      checkResultSet();
      return resultSet.getTime(index);
   }

   public Time getTime(String columnName, Calendar cal) throws SQLException {
      checkResultSet();
      return resultSet.getTime(columnName, cal);
   }

   public Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException {
      checkResultSet();
      return resultSet.getTimestamp(columnName, cal);
   }

   public Timestamp getTimestamp(int index, Calendar cal) throws SQLException {
      checkResultSet();
      return resultSet.getTimestamp(index, cal);
   }

   public Timestamp getTimestamp(String columnName) throws SQLException {
      checkResultSet();
      return resultSet.getTimestamp(columnName);
   }

   public Timestamp getTimestamp(int index) throws SQLException {
      checkResultSet();
      return resultSet.getTimestamp(index);
   }

   /**
    * Like getConcurrency, reads the type from the result set, so a setType call made after
    * execute() is not seen until the next execute().
    */
   public int getType() throws SQLException {
      checkResultSet();
      return resultSet.getType();
   }

   public InputStream getUnicodeStream(int index) throws SQLException {
      checkResultSet();
      return resultSet.getUnicodeStream(index);
   }

   public InputStream getUnicodeStream(String columnName) throws SQLException {
      checkResultSet();
      return resultSet.getUnicodeStream(columnName);
   }

   public SQLWarning getWarnings() throws SQLException {
      checkResultSet();
      return resultSet.getWarnings();
   }

   /**
    * Writes the insert row built after moveToInsertRow() and the update calls, then reports
    * rowChanged to listeners.
    */
   public void insertRow() throws SQLException {
      checkResultSet();
      resultSet.insertRow();
      notifyListeners(ROW_EVENT);
   }

   public boolean isAfterLast() throws SQLException {
      checkResultSet();
      return resultSet.isAfterLast();
   }

   public boolean isBeforeFirst() throws SQLException {
      checkResultSet();
      return resultSet.isBeforeFirst();
   }

   public boolean isFirst() throws SQLException {
      checkResultSet();
      return resultSet.isFirst();
   }

   public boolean isLast() throws SQLException {
      checkResultSet();
      return resultSet.isLast();
   }

   public boolean last() throws SQLException {
      checkResultSet();
      boolean retVal = resultSet.last();
      notifyListeners(CURSOR_EVENT);
      return retVal;
   }

   /**
    * Moves between the insert row and the current row without a cursorMoved event, unlike the
    * other cursor moves.
    */
   public void moveToCurrentRow() throws SQLException {
      checkResultSet();
      resultSet.moveToCurrentRow();
   }

   public void moveToInsertRow() throws SQLException {
      checkResultSet();
      resultSet.moveToInsertRow();
   }

   /**
    * A loop such as while (next()) sends one cursorMoved per call, including the final call that
    * returns false after the last row.
    */
   public boolean next() throws SQLException {
      checkResultSet();
      boolean isNext = resultSet.next();
      notifyListeners(CURSOR_EVENT);
      return isNext;
   }

   public boolean previous() throws SQLException {
      checkResultSet();
      boolean retVal = resultSet.previous();
      notifyListeners(CURSOR_EVENT);
      return retVal;
   }

   /**
    * Re-reads the current row from the database without notifying listeners.
    */
   public void refreshRow() throws SQLException {
      checkResultSet();
      resultSet.refreshRow();
   }

   public boolean relative(int rows) throws SQLException {
      checkResultSet();
      boolean retVal = resultSet.relative(rows);
      notifyListeners(CURSOR_EVENT);
      return retVal;
   }

   public boolean rowDeleted() throws SQLException {
      checkResultSet();
      return resultSet.rowDeleted();
   }

   public boolean rowInserted() throws SQLException {
      checkResultSet();
      return resultSet.rowInserted();
   }

   public boolean rowUpdated() throws SQLException {
      checkResultSet();
      return resultSet.rowUpdated();
   }

   public void setFetchDirection(int direction) throws SQLException {
      checkResultSet();
      resultSet.setFetchDirection(direction);
   }

   public void setFetchSize(int rows) throws SQLException {
      checkResultSet();
      resultSet.setFetchSize(rows);
   }

   /**
    * Update calls only change the current or insert row of the result set; nothing reaches the
    * database until updateRow() or insertRow(), and no event is sent here. The default concurrency
    * is read-only, so setConcurrency(ResultSet.CONCUR_UPDATABLE) must come before execute() for
    * these to be accepted.
    */
   public void updateAsciiStream(int index, InputStream x, int length) throws SQLException {
      checkResultSet();
      resultSet.updateAsciiStream(index, x, length);
   }

   public void updateAsciiStream(String columnName, InputStream x, int length) throws SQLException {
      checkResultSet();
      resultSet.updateAsciiStream(columnName, x, length);
   }

   public void updateBigDecimal(int index, BigDecimal x) throws SQLException {
      checkResultSet();
      resultSet.updateBigDecimal(index, x);
   }

   public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException {
      checkResultSet();
      resultSet.updateBigDecimal(columnName, x);
   }

   public void updateBinaryStream(String columnName, InputStream x, int length) throws SQLException {
      checkResultSet();
      resultSet.updateBinaryStream(columnName, x, length);
   }

   public void updateBinaryStream(int index, InputStream x, int length) throws SQLException {
      checkResultSet();
      resultSet.updateBinaryStream(index, x, length);
   }

   public void updateBoolean(int index, boolean x) throws SQLException {
      checkResultSet();
      resultSet.updateBoolean(index, x);
   }

   public void updateBoolean(String columnName, boolean x) throws SQLException {
      checkResultSet();
      resultSet.updateBoolean(columnName, x);
   }

   public void updateByte(String columnName, byte x) throws SQLException {
      checkResultSet();
      resultSet.updateByte(columnName, x);
   }

   public void updateByte(int index, byte x) throws SQLException {
      checkResultSet();
      resultSet.updateByte(index, x);
   }

   public void updateBytes(String columnName, byte[] x) throws SQLException {
      checkResultSet();
      resultSet.updateBytes(columnName, x);
   }

   public void updateBytes(int index, byte[] x) throws SQLException {
      checkResultSet();
      resultSet.updateBytes(index, x);
   }

   public void updateCharacterStream(String columnName, Reader x, int length) throws SQLException {
      checkResultSet();
      resultSet.updateCharacterStream(columnName, x, length);
   }

   public void updateCharacterStream(int index, Reader x, int length) throws SQLException {
      checkResultSet();
      resultSet.updateCharacterStream(index, x, length);
   }

   public void updateDate(String columnName, Date x) throws SQLException {
      checkResultSet();
      resultSet.updateDate(columnName, x);
   }

   public void updateDate(int index, Date x) throws SQLException {
      checkResultSet();
      resultSet.updateDate(index, x);
   }

   public void updateDouble(int index, double x) throws SQLException {
      checkResultSet();
      resultSet.updateDouble(index, x);
   }

   public void updateDouble(String columnName, double x) throws SQLException {
      checkResultSet();
      resultSet.updateDouble(columnName, x);
   }

   public void updateFloat(int index, float x) throws SQLException {
      checkResultSet();
      resultSet.updateFloat(index, x);
   }

   public void updateFloat(String columnName, float x) throws SQLException {
      checkResultSet();
      resultSet.updateFloat(columnName, x);
   }

   public void updateInt(int index, int x) throws SQLException {
      checkResultSet();
      resultSet.updateInt(index, x);
   }

   public void updateInt(String columnName, int x) throws SQLException {
      checkResultSet();
      resultSet.updateInt(columnName, x);
   }

   public void updateLong(int index, long x) throws SQLException {
      checkResultSet();
      resultSet.updateLong(index, x);
   }

   public void updateLong(String columnName, long x) throws SQLException {
      checkResultSet();
      resultSet.updateLong(columnName, x);
   }

   public void updateNull(String columnName) throws SQLException {
      checkResultSet();
      resultSet.updateNull(columnName);
   }

   public void updateNull(int index) throws SQLException {
      checkResultSet();
      resultSet.updateNull(index);
   }

   public void updateObject(int index, Object x, int scale) throws SQLException {
      checkResultSet();
      resultSet.updateObject(index, x, scale);
   }

   public void updateObject(String columnName, Object x) throws SQLException {
      checkResultSet();
      resultSet.updateObject(columnName, x);
   }

   public void updateObject(String columnName, Object x, int scale) throws SQLException {
      checkResultSet();
      resultSet.updateObject(columnName, x, scale);
   }

   public void updateObject(int index, Object x) throws SQLException {
      checkResultSet();
      resultSet.updateObject(index, x);
   }

   /**
    * Writes pending column updates of the current row to the database, then reports rowChanged.
    */
   public void updateRow() throws SQLException {
      checkResultSet();
      resultSet.updateRow();
      notifyListeners(ROW_EVENT);
   }

   public void updateShort(int index, short x) throws SQLException {
      checkResultSet();
      resultSet.updateShort(index, x);
   }

   public void updateShort(String columnName, short x) throws SQLException {
      checkResultSet();
      resultSet.updateShort(columnName, x);
   }

   public void updateString(String columnName, String x) throws SQLException {
      checkResultSet();
      resultSet.updateString(columnName, x);
   }

   public void updateString(int index, String x) throws SQLException {
      checkResultSet();
      resultSet.updateString(index, x);
   }

   public void updateTime(int index, Time x) throws SQLException {
      checkResultSet();
      resultSet.updateTime(index, x);
   }

   public void updateTime(String columnName, Time x) throws SQLException {
      checkResultSet();
      resultSet.updateTime(columnName, x);
   }

   public void updateTimestamp(int index, Timestamp x) throws SQLException {
      checkResultSet();
      resultSet.updateTimestamp(index, x);
   }

   public void updateTimestamp(String columnName, Timestamp x) throws SQLException {
      checkResultSet();
      resultSet.updateTimestamp(columnName, x);
   }

   /**
    * Refers to the last column read through any getter above, since all of them read the same
    * result set.
    */
   public boolean wasNull() throws SQLException {
      checkResultSet();
      return resultSet.wasNull();
   }

   /**
    * Runs the command on a new statement and only then replaces the old statement and result set,
    * so a failing query leaves the previous rows readable. Needs a connection, a data source name
    * or a URL, and a command set with setCommand().
    */
   public void execute() throws SQLException {
      // Reuses the open connection, or opens one from the data source name or URL and applies the
      // stored connection settings.
      getConnection();
      // Any parameter slot at all selects a prepared statement; for example setInt(2, 5) alone
      // makes two slots, the first holding null, and both are bound.
      Statement st = params.size() > 0 ? connection.prepareStatement(command, type, concurrency)
                                       : connection.createStatement(type, concurrency);
      ResultSet rs = null;
      try {
         // Limits left at -1 are skipped so the driver defaults stay in force.
         if (maxRows >=0) st.setMaxRows(maxRows);
         if (queryTimeout >= 0) st.setQueryTimeout(queryTimeout);
         if (maxFieldSize >= 0) st.setMaxFieldSize(maxFieldSize);
         st.setEscapeProcessing(escapeProcessing);
         if (params.size() > 0) {
            bindParameters((PreparedStatement)st);
            rs = ((PreparedStatement)st).executeQuery();
         } else {
            rs = st.executeQuery(command);
         }
      } catch (SQLException | RuntimeException e) {
         try { st.close(); } catch (Exception ex) {}
         throw e;
      }
      // Old objects are closed only after the new query succeeded; errors while closing them are
      // ignored so the swap always completes.
      try { if (resultSet != null) resultSet.close(); } catch (Exception e) {}
      try { if (statement != null) statement.close(); } catch (Exception e) {}
      resultSet = rs;
      statement = st;
      // Sent after the swap so listeners reading the rowset see the new rows.
      notifyListeners(ROWSET_EVENT);
   }

   /**
    * The supplied connection replaces the stored one, and getConnection() returns it unchanged, so
    * the stored isolation, type map and read-only flag are not applied to it there.
    */
   public void execute(Connection conn) throws SQLException {
      connection = conn;
      execute();
   }

   public String getCommand() {
      return command;
   }

   public String getDataSourceName() {
      return dataSourceName;
   }

   public boolean getEscapeProcessing() throws SQLException {
      return escapeProcessing;
   }

   /**
    * While a statement exists its live limit is returned; before that a stored -1 is reported as
    * 0. A setter called after execute() is not seen here until the next execute().
    */
   public int getMaxFieldSize() throws SQLException {
      if (statement != null) return statement.getMaxFieldSize();
      return maxFieldSize >= 0 ? maxFieldSize : 0;
   }

   public int getMaxRows() throws SQLException {
      if (statement != null) return statement.getMaxRows();
      return maxRows >= 0 ? maxRows : 0;
   }

   public String getPassword() {
      return password;
   }

   public int getQueryTimeout() throws SQLException {
      if (statement != null) return statement.getQueryTimeout();
      return queryTimeout >= 0 ? queryTimeout : 0;
   }

   /**
    * When connected, the connection's own map is returned, which getConnection() or setTypeMap may
    * already have replaced with the stored one.
    */
   public Map getTypeMap() throws SQLException {
      if (connection != null)
         return connection.getTypeMap();
      return typeMap;
   }

   public boolean isReadOnly() {
      return readOnly;
   }

   /**
    * Duplicates are kept: a listener added twice gets each event twice, and removeRowSetListener
    * removes only one copy per call.
    */
   public void addRowSetListener(RowSetListener listener) {
      if (listeners == null)
         listeners = new Vector();
      listeners.addElement(listener);
   }

   public void removeRowSetListener(RowSetListener listener) {
      if (listeners != null)
         listeners.remove(listener);
   }

   /**
    * Clears the values on the current prepared statement, if any, and empties the buffer, so
    * execute() runs a plain query until parameters are set again.
    */
   public void clearParameters() throws SQLException {
      if (statement instanceof PreparedStatement)
         ((PreparedStatement)statement).clearParameters();
      params.removeAllElements();
   }

   /**
    * Parameter indexes are 1-based: slot index-1 holds the value, and the vector first grows with
    * null slots when needed. For example setString(3, "a") on an empty buffer gives three slots
    * with "a" in the last; an index of 0 or below makes Vector throw
    * ArrayIndexOutOfBoundsException.
    */
   public void setArray(int index, Array x) throws SQLException {
      if (index > params.size()) params.setSize(index);
      params.setElementAt(x, index-1);
   }

   /**
    * Stream setters store [stream, length, kind] instead of reading the stream; bindParameters
    * picks setUnicodeStream, setBinaryStream or setAsciiStream from the kind when execute() runs.
    */
   public void setUnicodeStream(int index, InputStream x, int length) throws SQLException {
      Object array[] = new Object[3];
      array[0] = x;
      array[1] = new Integer(length);
      array[2] = UNICODE_STREAM_TYPE;
      if (index > params.size()) params.setSize(index);
      params.setElementAt(array, index-1);
   }

   public void setBinaryStream(int index, InputStream x, int length) throws SQLException {
      Object array[] = new Object[3];
      array[0] = x;
      array[1] = new Integer(length);
      array[2] = BINARY_STREAM_TYPE;
      if (index > params.size()) params.setSize(index);
      params.setElementAt(array, index-1);
   }

   public void setAsciiStream(int index, InputStream x, int length) throws SQLException {
      Object array[] = new Object[3];
      array[0] = x;
      array[1] = new Integer(length);
      array[2] = ASCII_STREAM_TYPE;
      if (index > params.size()) params.setSize(index);
      params.setElementAt(array, index-1);
   }

   public void setBigDecimal(int index, BigDecimal x) throws SQLException {
      if (index > params.size()) params.setSize(index);
      params.setElementAt(x, index-1);
   }

   public void setBlob(int index, Blob x) throws SQLException {
      if (index > params.size()) params.setSize(index);
      params.setElementAt(x, index-1);
   }

   /**
    * Primitives are boxed so bindParameters can pass them through setObject, which lets the driver
    * pick the SQL type from the wrapper class.
    */
   public void setBoolean(int index, boolean x) throws SQLException {
      if (index > params.size()) params.setSize(index);
      params.setElementAt(new Boolean(x), index-1);
   }

   public void setByte(int index, byte x) throws SQLException {
      if (index > params.size()) params.setSize(index);
      params.setElementAt(new Byte(x), index-1);
   }

   public void setBytes(int index, byte[] x) throws SQLException {
      if (index > params.size()) params.setSize(index);
      params.setElementAt(x, index-1);
   }

   /**
    * Stored as [reader, length]; bindParameters recognises the Reader in a two-element array and
    * calls setCharacterStream.
    */
   public void setCharacterStream(int index, Reader x, int length) throws SQLException {
      Object array[] = new Object[2];
      array[0] = x;
      array[1] = new Integer(length);
      if (index > params.size()) params.setSize(index);
      params.setElementAt(array, index-1);
   }

   public void setClob(int index, Clob x) throws SQLException {
      if (index > params.size()) params.setSize(index);
      params.setElementAt(x, index-1);
   }

   /**
    * Set the command before any parameters, because this clears the buffer. The current statement
    * is closed and errors from that close reach the caller, while the current result set is left
    * as it is.
    */
   public void setCommand(String cmd) throws SQLException {
      command = cmd;
      if (statement != null) statement.close();
      statement = null;
      params.removeAllElements();
   }

   /**
    * Stored for the next execute(); getConcurrency() keeps reporting the result set's value until
    * then.
    */
   public void setConcurrency(int concurrency) throws SQLException {
      this.concurrency = concurrency;
   }

   /**
    * Clears url so getConnection() uses the JNDI lookup; an open connection is kept until close().
    */
   public void setDataSourceName(String name) throws SQLException {
      this.dataSourceName = name;
      url = null;
   }

   /**
    * Without a calendar the date is stored plain and bound with setObject.
    */
   public void setDate(int index, Date x) throws SQLException {
      if (index > params.size()) params.setSize(index);
      params.setElementAt(x, index-1);
   }

   /**
    * Stored as [date, calendar]; bindParameters sees the Date with a Calendar and calls setDate
    * with the calendar.
    */
   public void setDate(int index, Date x, Calendar cal) throws SQLException {
      Object array[] = new Object[2];
      array[0] = x;
      array[1] = cal;
      if (index > params.size()) params.setSize(index);
      params.setElementAt(array, index-1);
   }

   public void setDouble(int index, double x) throws SQLException {
      if (index > params.size()) params.setSize(index);
      params.setElementAt(new Double(x), index-1);
   }

   public void setEscapeProcessing(boolean enable) throws SQLException {
      this.escapeProcessing = enable;
   }

   public void setFloat(int index, float x) throws SQLException {
      if (index > params.size()) params.setSize(index);
      params.setElementAt(new Float(x), index-1);
   }

   public void setInt(int index, int x) throws SQLException {
      if (index > params.size()) params.setSize(index);
      params.setElementAt(new Integer(x), index-1);
   }

   public void setLong(int index, long x) throws SQLException {
      if (index > params.size()) params.setSize(index);
      params.setElementAt(new Long(x), index-1);
   }

   /**
    * Only stored; a statement that already exists keeps its old limit until execute() creates the
    * next one.
    */
   public void setMaxFieldSize(int max) throws SQLException {
      maxFieldSize = max;
   }

   public void setMaxRows(int max) throws SQLException {
      maxRows = max;
   }

   /**
    * Stored as [null, sqlType, typeName]; the three-element null branch of bindParameters calls
    * setNull with the type name.
    */
   public void setNull(int index, int sqlType, String typeName) throws SQLException {
      Object array[] = new Object[3];
      array[0] = null;
      array[1] = new Integer(sqlType);
      array[2] = typeName;
      if (index > params.size()) params.setSize(index);
      params.setElementAt(array, index-1);
   }

   /**
    * Stored as [null, sqlType]; the two-element null branch of bindParameters calls setNull(index,
    * sqlType).
    */
   public void setNull(int index, int sqlType) throws SQLException {
      Object array[] = new Object[2];
      array[0] = null;
      array[1] = new Integer(sqlType);
      if (index > params.size()) params.setSize(index);
      params.setElementAt(array, index-1);
   }

   /**
    * Stored as [value, int]; bindParameters passes the int as the third argument of
    * PreparedStatement.setObject.
    */
   public void setObject(int index, Object x, int scale) throws SQLException {
      Object array[] = new Object[2];
      array[0] = x;
      array[1] = new Integer(scale);
      if (index > params.size()) params.setSize(index);
      params.setElementAt(array, index-1);
   }

   /**
    * Stored as [value, int, int]; bindParameters passes both ints to the four-argument
    * PreparedStatement.setObject unless the value is an InputStream.
    */
   public void setObject(int index, Object x, int scale, int scale2) throws SQLException {
      Object array[] = new Object[3];
      array[0] = x;
      array[1] = new Integer(scale);
      array[2] = new Integer(scale2);
      if (index > params.size()) params.setSize(index);
      params.setElementAt(array, index-1);
   }

   /**
    * Stored plain and bound with setObject; a null stored here is passed to setObject as null.
    */
   public void setObject(int index, Object x) throws SQLException {
      if (index > params.size()) params.setSize(index);
      params.setElementAt(x, index-1);
   }

   /**
    * Only stored; it is used the next time a connection is opened, not by one already open.
    */
   public void setPassword(String password) throws SQLException {
      this.password = password;
   }

   public void setQueryTimeout(int seconds) throws SQLException {
      queryTimeout = seconds;
   }

   /**
    * Applies to the open connection now and to every connection getConnection() opens later.
    */
   public void setReadOnly(boolean value) throws SQLException {
      readOnly = value;
      if (connection != null)
         connection.setReadOnly(value);
   }

   public void setRef(int index, Ref x) throws SQLException {
      if (index > params.size()) params.setSize(index);
      params.setElementAt(x, index-1);
   }

   public void setShort(int index, short x) throws SQLException {
      if (index > params.size()) params.setSize(index);
      params.setElementAt(new Short(x), index-1);
   }

   public void setString(int index, String x) throws SQLException {
      if (index > params.size()) params.setSize(index);
      params.setElementAt(x, index-1);
   }

   public void setTime(int index, Time x) throws SQLException {
      if (index > params.size()) params.setSize(index);
      params.setElementAt(x, index-1);
   }

   public void setTime(int index, Time x, Calendar cal) throws SQLException {
      Object array[] = new Object[2];
      array[0] = x;
      array[1] = cal;
      if (index > params.size()) params.setSize(index);
      params.setElementAt(array, index-1);
   }

   /**
    * Stored as [timestamp, calendar]; bindParameters checks for Time, then Timestamp, then Date,
    * because Timestamp extends Date and must not reach setDate.
    */
   public void setTimestamp(int index, Timestamp x, Calendar cal) throws SQLException {
      Object array[] = new Object[2];
      array[0] = x;
      array[1] = cal;
      if (index > params.size()) params.setSize(index);
      params.setElementAt(array, index-1);
   }

   public void setTimestamp(int index, Timestamp x) throws SQLException {
      if (index > params.size()) params.setSize(index);
      params.setElementAt(x, index-1);
   }

   /**
    * Reports the stored setting, not the connection's current level; for the unset value -1 it
    * returns READ_COMMITTED.
    */
   public int getTransactionIsolation() {
      if (transactionIsolation == -1)
         return Connection.TRANSACTION_READ_COMMITTED;
      return transactionIsolation;
   }

   /**
    * Applies to the open connection now and is stored so getConnection() applies it to new
    * connections.
    */
   public void setTransactionIsolation(int value) throws SQLException {
      transactionIsolation = value;
      if (connection != null) connection.setTransactionIsolation(value);
   }

   public void setType(int type) throws SQLException {
      this.type = type;
   }

   public void setTypeMap(Map map) throws SQLException {
      this.typeMap = map;
      if (connection != null) connection.setTypeMap(map);
   }

   /**
    * When connected, the URL comes from the connection's metadata, so it also works for
    * connections from a data source or execute(Connection).
    */
   public String getUrl() throws SQLException {
      if (connection == null)
         return url;
      return connection.getMetaData().getURL();
   }

   /**
    * Clears the data source name so getConnection() uses DriverManager with this URL.
    */
   public void setUrl(String url) throws SQLException {
      this.url = url;
      dataSourceName = null;
   }

   public String getUsername() {
      return username;
   }

   public void setUsername(String username) throws SQLException {
      this.username = username;
   }

   /**
    * Returns a new array of the slots; gap slots are null, and two- and three-element arrays are
    * the same objects as in the buffer.
    */
   public Object[] getParams() throws SQLException {
	 return params.toArray();
   }

   /**
    * Sources are tried in order: the open connection, then the JNDI name, then the URL; with none
    * of them set it returns null.
    */
   public Connection getConnection() throws SQLException {
      if (connection != null)
         return connection;
      else if (dataSourceName != null) {
         try {
            InitialContext initCtx = new InitialContext();
            DataSource ds = (DataSource)initCtx.lookup(dataSourceName);
            // Without a username the data source's no-argument getConnection is used and the
            // stored password is ignored.
            if (username == null)
               connection = ds.getConnection();
            else
               connection = ds.getConnection(username, password);
         } catch (NamingException nameEx) {
            // A failed lookup becomes an SQLException whose message carries the JNDI error text.
            throw OraDriver.factory.createSQLException("[JDBCRowSet] Unable to connect to JNDI - "+nameEx.getMessage());
         }
      } else
         if (url != null)
            connection = DriverManager.getConnection(url, username, password);
      // Only reached with a newly opened connection, because an open one was returned above;
      // settings apply in the order isolation, type map, read-only.
      if (connection != null) {
         if (transactionIsolation != -1)
            connection.setTransactionIsolation(transactionIsolation);
         if (typeMap != null)
            connection.setTypeMap(typeMap);
         connection.setReadOnly(readOnly);
      }
      return connection;
   }

   // Parameters stored as Object[] hold the value followed by its type, length or calendar
   private void bindParameters(PreparedStatement st) throws SQLException {
      // Walks the slots in order and binds slot i to placeholder i+1. Plain values go to
      // setObject; arrays are read by length, with element 0 the value and later elements its
      // type, length, calendar or stream kind.
      Object prms[] = getParams();
      for (int index=0; index<prms.length; index++) {
         Object p = prms[index];
         // Plain values, boxed primitives and the null gaps left by setSize all go through
         // setObject.
         if (!(p instanceof Object[]))
            st.setObject(index+1, p);
         else {
            Object array[] = (Object[]) p;
            int len = array.length;
            Object value = array[0];
            Object type1 = array[1];
            // Two-element arrays come from setNull(index, type), the date and time setters with a
            // calendar, setCharacterStream and setObject(index, value, int).
            if (len == 2) {
               if (value == null)
                  st.setNull(index+1, ((Number) type1).intValue());
               else if (value instanceof Date || value instanceof Time || value instanceof Timestamp) {
                  // A date or time value must come with a Calendar, otherwise the slot cannot be
                  // bound and an SQLException is thrown.
                  if (type1 instanceof Calendar) {
                     if (value instanceof Time)
                        st.setTime(index+1, (Time) value, (Calendar) type1);
                     else if (value instanceof Timestamp)
                        st.setTimestamp(index+1, (Timestamp) value, (Calendar) type1);
                     else
                        st.setDate(index+1, (Date) value, (Calendar) type1);
                  }
                  else
                     throw OraDriver.factory.createSQLException("[JDBCRowSet] Unable to deduce param type.");
               }
               else if (value instanceof Reader)
                  st.setCharacterStream(index+1, (Reader) value, ((Number) type1).intValue());
               else {
                  // The remaining two-element case is setObject(index, value, int), whose int is
                  // passed on.
                  if (type1 instanceof Number)
                      st.setObject(index+1, value, ((Number) type1).intValue());
               }
            } else if (len == 3) {
               // Three-element arrays come from setNull with a type name, the three stream setters
               // and setObject(index, value, int, int).
               Object type2 = array[2];
               // A null value marks setNull with a type name: element 1 is the SQL type and
               // element 2 the type name.
               if (value == null) st.setNull(index+1, ((Number) type1).intValue(), (String) type2);
               else if (value instanceof InputStream) {
                  int intValue = ((Number) type1).intValue();
                  // Element 1 is the stream length and element 2 the stream kind constant; any
                  // kind other than 0, 1 or 2 throws with SQL state S1000.
                  switch (((Number) type2).intValue()) {
                     case 0  : st.setUnicodeStream(index+1, (InputStream) value, intValue); break;
                     case 1  : st.setBinaryStream(index+1, (InputStream) value, intValue); break;
                     case 2  : st.setAsciiStream(index+1, (InputStream) value, intValue); break;
                     default : throw OraDriver.factory.createSQLException("[JDBCRowSet] Unable to deduce parameter type.", "S1000");
                  }
               }
               else if (type1 instanceof Number && type2 instanceof Number)
                  st.setObject(index+1, value, ((Number) type1).intValue(), ((Number) type2).intValue());
               else
                  throw OraDriver.factory.createSQLException("[JDBCRowSet] Unable to deduce param type.", "S1000");
            }
         }
      }
   }

   /**
    * Sends one event object to every listener, a copy of the list being taken first so that a
    * listener can add or remove listeners during dispatch without disturbing the loop.
    */
   private void notifyListeners(int eventType) {
      if (listeners == null || listeners.size() <= 0) return;
      RowSetEvent event = new RowSetEvent(this);
      // The copy also fixes the listener count for this dispatch, so listeners added by a callback
      // only get later events.
      Vector clonedListeners = (Vector) listeners.clone();
      for (int index=0, last=clonedListeners.size(); index<last; index++) {
         RowSetListener listener = (RowSetListener) clonedListeners.elementAt(index);
         try {
            switch (eventType) {
               case CURSOR_EVENT : listener.cursorMoved(event); break;
               case ROW_EVENT    : listener.rowChanged(event); break;
               case ROWSET_EVENT : listener.rowSetChanged(event); break;
            }
         } catch (Exception e) {
            // An exception from one listener is printed to the DriverManager log writer when one
            // is set, otherwise dropped, and the rest of the listeners are still called.
            PrintWriter logWriter = DriverManager.getLogWriter();
            if (logWriter != null) e.printStackTrace(logWriter);
         }
      }
   }

   /**
    * Reads a DATALINK or URL column of the current row through the result set.
    */
   public java.net.URL getURL(int parameterIndex) throws java.sql.SQLException {
      checkResultSet();
      return resultSet.getURL(parameterIndex);
   }

   public java.net.URL getURL(String parameterName) throws java.sql.SQLException {
      checkResultSet();
      return resultSet.getURL(parameterName);
   }

   /**
    * Like the other update calls, these change only the current or insert row until updateRow() or
    * insertRow().
    */
   public void updateArray(int columnIndex, java.sql.Array x) throws java.sql.SQLException {
      checkResultSet();
      resultSet.updateArray(columnIndex, x);
   }

   public void updateArray(String columnName, java.sql.Array x) throws java.sql.SQLException {
      checkResultSet();
      resultSet.updateArray(columnName, x);
   }

   public void updateBlob(int columnIndex, java.sql.Blob x) throws java.sql.SQLException {
      checkResultSet();
      resultSet.updateBlob(columnIndex, x);
   }

   public void updateBlob(String columnName, java.sql.Blob x) throws java.sql.SQLException {
      checkResultSet();
      resultSet.updateBlob(columnName, x);
   }

   public void updateClob(int columnIndex, java.sql.Clob x) throws java.sql.SQLException {
      checkResultSet();
      resultSet.updateClob(columnIndex, x);
   }

   public void updateClob(String columnName, java.sql.Clob x) throws java.sql.SQLException {
      checkResultSet();
      resultSet.updateClob(columnName, x);
   }

   public void updateRef(int columnIndex, java.sql.Ref x) throws java.sql.SQLException {
      checkResultSet();
      resultSet.updateRef(columnIndex, x);
   }

   public void updateRef(String columnName, java.sql.Ref x) throws java.sql.SQLException {
      checkResultSet();
      resultSet.updateRef(columnName, x);
   }

   // JDBC 4.0

   public int getHoldability() throws SQLException {
      // Reports the holdability of the current result set, so it throws before execute().
      checkResultSet();
      return resultSet.getHoldability();
   }

   /**
    * True before execute and after close.
    */
   public boolean isClosed() throws SQLException {
      // Unlike the delegates, this needs no guard: a null result set counts as closed, and
      // otherwise the driver's own closed state is returned.
      return resultSet == null || resultSet.isClosed();
   }

   /**
    * National character getters read the current row like the other getters and need a prior
    * execute().
    */
   public String getNString(int index) throws SQLException {
      checkResultSet();
      return resultSet.getNString(index);
   }

   public String getNString(String columnName) throws SQLException {
      checkResultSet();
      return resultSet.getNString(columnName);
   }

   public Reader getNCharacterStream(int index) throws SQLException {
      checkResultSet();
      return resultSet.getNCharacterStream(index);
   }

   public Reader getNCharacterStream(String columnName) throws SQLException {
      checkResultSet();
      return resultSet.getNCharacterStream(columnName);
   }

   public NClob getNClob(int index) throws SQLException {
      checkResultSet();
      return resultSet.getNClob(index);
   }

   public NClob getNClob(String columnName) throws SQLException {
      checkResultSet();
      return resultSet.getNClob(columnName);
   }

   public RowId getRowId(int index) throws SQLException {
      checkResultSet();
      return resultSet.getRowId(index);
   }

   public RowId getRowId(String columnName) throws SQLException {
      checkResultSet();
      return resultSet.getRowId(columnName);
   }

   public SQLXML getSQLXML(int index) throws SQLException {
      checkResultSet();
      return resultSet.getSQLXML(index);
   }

   public SQLXML getSQLXML(String columnName) throws SQLException {
      checkResultSet();
      return resultSet.getSQLXML(columnName);
   }

   /**
    * Lets the driver convert the column to the requested class, for example a Long or LocalDate.
    */
   public <T> T getObject(int index, Class<T> type) throws SQLException {
      checkResultSet();
      return resultSet.getObject(index, type);
   }

   public <T> T getObject(String columnName, Class<T> type) throws SQLException {
      checkResultSet();
      return resultSet.getObject(columnName, type);
   }

   /**
    * The long-length and no-length overloads feed streams and readers to the result set; the data
    * is read by the driver, not buffered here.
    */
   public void updateAsciiStream(int index, InputStream x, long length) throws SQLException {
      checkResultSet();
      resultSet.updateAsciiStream(index, x, length);
   }

   public void updateAsciiStream(String columnName, InputStream x, long length) throws SQLException {
      checkResultSet();
      resultSet.updateAsciiStream(columnName, x, length);
   }

   public void updateAsciiStream(int index, InputStream x) throws SQLException {
      checkResultSet();
      resultSet.updateAsciiStream(index, x);
   }

   public void updateAsciiStream(String columnName, InputStream x) throws SQLException {
      checkResultSet();
      resultSet.updateAsciiStream(columnName, x);
   }

   public void updateBinaryStream(int index, InputStream x, long length) throws SQLException {
      checkResultSet();
      resultSet.updateBinaryStream(index, x, length);
   }

   public void updateBinaryStream(String columnName, InputStream x, long length) throws SQLException {
      checkResultSet();
      resultSet.updateBinaryStream(columnName, x, length);
   }

   public void updateBinaryStream(int index, InputStream x) throws SQLException {
      checkResultSet();
      resultSet.updateBinaryStream(index, x);
   }

   public void updateBinaryStream(String columnName, InputStream x) throws SQLException {
      checkResultSet();
      resultSet.updateBinaryStream(columnName, x);
   }

   public void updateCharacterStream(int index, Reader x, long length) throws SQLException {
      checkResultSet();
      resultSet.updateCharacterStream(index, x, length);
   }

   public void updateCharacterStream(String columnName, Reader x, long length) throws SQLException {
      checkResultSet();
      resultSet.updateCharacterStream(columnName, x, length);
   }

   public void updateCharacterStream(int index, Reader x) throws SQLException {
      checkResultSet();
      resultSet.updateCharacterStream(index, x);
   }

   public void updateCharacterStream(String columnName, Reader x) throws SQLException {
      checkResultSet();
      resultSet.updateCharacterStream(columnName, x);
   }

   /**
    * Blob and Clob columns can also be set from a stream or reader, with or without a length.
    */
   public void updateBlob(int index, InputStream inputStream, long length) throws SQLException {
      checkResultSet();
      resultSet.updateBlob(index, inputStream, length);
   }

   public void updateBlob(String columnName, InputStream inputStream, long length) throws SQLException {
      checkResultSet();
      resultSet.updateBlob(columnName, inputStream, length);
   }

   public void updateBlob(int index, InputStream inputStream) throws SQLException {
      checkResultSet();
      resultSet.updateBlob(index, inputStream);
   }

   public void updateBlob(String columnName, InputStream inputStream) throws SQLException {
      checkResultSet();
      resultSet.updateBlob(columnName, inputStream);
   }

   public void updateClob(int index, Reader reader, long length) throws SQLException {
      checkResultSet();
      resultSet.updateClob(index, reader, length);
   }

   public void updateClob(String columnName, Reader reader, long length) throws SQLException {
      checkResultSet();
      resultSet.updateClob(columnName, reader, length);
   }

   public void updateClob(int index, Reader reader) throws SQLException {
      checkResultSet();
      resultSet.updateClob(index, reader);
   }

   public void updateClob(String columnName, Reader reader) throws SQLException {
      checkResultSet();
      resultSet.updateClob(columnName, reader);
   }

   public void updateNClob(int index, NClob nClob) throws SQLException {
      checkResultSet();
      resultSet.updateNClob(index, nClob);
   }

   public void updateNClob(String columnName, NClob nClob) throws SQLException {
      checkResultSet();
      resultSet.updateNClob(columnName, nClob);
   }

   public void updateNClob(int index, Reader reader, long length) throws SQLException {
      checkResultSet();
      resultSet.updateNClob(index, reader, length);
   }

   public void updateNClob(String columnName, Reader reader, long length) throws SQLException {
      checkResultSet();
      resultSet.updateNClob(columnName, reader, length);
   }

   public void updateNClob(int index, Reader reader) throws SQLException {
      checkResultSet();
      resultSet.updateNClob(index, reader);
   }

   public void updateNClob(String columnName, Reader reader) throws SQLException {
      checkResultSet();
      resultSet.updateNClob(columnName, reader);
   }

   /**
    * National string and character stream updates also wait for updateRow() or insertRow().
    */
   public void updateNString(int index, String nString) throws SQLException {
      checkResultSet();
      resultSet.updateNString(index, nString);
   }

   public void updateNString(String columnName, String nString) throws SQLException {
      checkResultSet();
      resultSet.updateNString(columnName, nString);
   }

   public void updateNCharacterStream(int index, Reader x, long length) throws SQLException {
      checkResultSet();
      resultSet.updateNCharacterStream(index, x, length);
   }

   public void updateNCharacterStream(String columnName, Reader x, long length) throws SQLException {
      checkResultSet();
      resultSet.updateNCharacterStream(columnName, x, length);
   }

   public void updateNCharacterStream(int index, Reader x) throws SQLException {
      checkResultSet();
      resultSet.updateNCharacterStream(index, x);
   }

   public void updateNCharacterStream(String columnName, Reader x) throws SQLException {
      checkResultSet();
      resultSet.updateNCharacterStream(columnName, x);
   }

   /**
    * RowId and SQLXML updates follow the same rule and need an updatable result set.
    */
   public void updateRowId(int index, RowId x) throws SQLException {
      checkResultSet();
      resultSet.updateRowId(index, x);
   }

   public void updateRowId(String columnName, RowId x) throws SQLException {
      checkResultSet();
      resultSet.updateRowId(columnName, x);
   }

   public void updateSQLXML(int index, SQLXML xmlObject) throws SQLException {
      checkResultSet();
      resultSet.updateSQLXML(index, xmlObject);
   }

   public void updateSQLXML(String columnName, SQLXML xmlObject) throws SQLException {
      checkResultSet();
      resultSet.updateSQLXML(columnName, xmlObject);
   }

   /**
    * @see java.sql.Wrapper#unwrap(java.lang.Class)
    */
   public Object unwrap(Class iface) throws SQLException {
      // Only returns this object itself; for any other interface the SQLException carries SQL
      // state 01000.
      if (isWrapperFor(iface)) {
         return this;
      }
      throw OraDriver.factory.createSQLException(getClass().getName() + " does not implements " + iface.getName() + ".", "01000");
   }

   /**
    * True when iface is this class or one of its supertypes: RowSet or ResultSet gives true,
    * Connection gives false.
    */
   public boolean isWrapperFor(Class<?> iface) {
      return iface.isAssignableFrom(getClass());
   }

   /**
    * The URL is stored plain, like setString, and bound with setObject at execute time.
    */
   public void setURL(int index, java.net.URL x) throws SQLException {
      if (index > params.size()) params.setSize(index);
      params.setElementAt(x, index-1);
   }

}
