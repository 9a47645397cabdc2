package com.inet.ora;

import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

/**
 * SensitiveResultSet allows updatable scrollable cursors. It reloads a window of rows by their rowids.
 * If the table name cannot be determined, it is downgraded to a CONCUR_READ_ONLY cursor.
 */
@SuppressWarnings("WeakerAccess")
public class SensitiveResultSet extends UpdatableResultSet implements ResultSet {

  // Prepared Statement for fetching data
  OraPreparedStatement windowStmt = null;
  // Fetch Window start
  int windowStart = -1;
  // Fetch Window end
  int windowEnd = -1;
  static final int DIR_FORWARD = 1;
  static final int DIR_REVERSE = 2;
  // Direction in which the window was loaded
  int direction = DIR_FORWARD;
  // Actual position in Window fetched
  int windowOffset = 0;
  // offset to calculate correct row
  int windowBase = 0;
  // Offset of Bind Variables
  int bindOffset = 0;
  /**
   * windowValid is false until the first window is loaded. needsReload forces a reload after a
   * delete or insert changes locatorRows.
   */
  private boolean windowValid = false;
  private boolean needsReload = false;

  /** {@inheritDoc} */
  @Override
  public void setFetchSize(int fetchSize) throws java.sql.SQLException {
    // the window size is fixed by the window statement
  }

  /** {@inheritDoc} */
  @Override
  public void close() throws java.sql.SQLException {
    try {
      super.close();
      if (windowStmt != null) {
        windowStmt.close();
      }
    } catch (Throwable ex) {
      throw OraDriver.toSqlException(ex);
    }
  }

  /**
   * Internal helper method returns a raw value at a given column. For internal use only!!! Reloads the
   * window of rows if the current row is not in it.
   *
   * @param columnIndex the first column is 1, the second is 2
   * @return the value of the column as byte array
   */
  @Override
  byte[] getRawBytes(int columnIndex) throws java.sql.SQLException {
    if (locatorRows.size() == 0) {
      throw OraDriver.createSqlException("No rows available.");
    }
    if (isBeforeFirst() || isAfterLast()) {
      throw OraDriver.createSqlException("Not on a valid row.");
    }

    // The window is rebuilt when the cursor leaves it, when none was loaded yet, or after rowids
    // changed.
    if (rowIndex > windowEnd || rowIndex < windowStart || !windowValid || needsReload) {
      // if current row is not in window, reselect rows
      int rowCount = locatorRows.size();
      // Moving past savedRow loads a window starting at the row, otherwise one ending at it. E.g.
      // fetchSize 10 and 25 rowids: forward at 20 gives 15..24, reverse at 3 gives 0..9.
      if (rowIndex > savedRow) {
        direction = DIR_FORWARD;
      } else {
        direction = DIR_REVERSE;
      }
      if (direction == DIR_FORWARD) {
        windowEnd = rowIndex + fetchSize - 1;
        if (windowEnd > rowCount - 1) {
          windowEnd = rowCount - 1;
        }
        windowStart = windowEnd - fetchSize + 1;
        if (windowStart < 0) {
          windowStart = 0;
        }
      } else {
        windowStart = rowIndex - fetchSize + 1;
        if (windowStart < 0) {
          windowStart = 0;
        }
        windowEnd = windowStart + fetchSize - 1;
        if (windowEnd > rowCount - 1) {
          windowEnd = rowCount - 1;
        }
      }
      // rows index = rowIndex - windowBase + windowOffset, which is rowIndex - windowStart for the
      // current row.
      windowOffset = rowIndex - windowStart;
      windowBase = rowIndex;
      // The window holds min(rowCount, fetchSize) rowids, bound after the client's bindOffset
      // parameters. Surplus placeholders of the fixed IN list are set to NULL, which matches no
      // row.
      for (int i = 0; i < fetchSize; i++) {
        if (i < rowCount) {
          windowStmt.nativeStatement.setInParam((Math.min(rowCount, fetchSize)) - i + bindOffset - 1, 6,
                  locatorRows.elementAt(windowStart + i), 0, 11, 0);
        } else {
          windowStmt.setNull(i + 1 + bindOffset, Types.VARCHAR);
        }
      }
      BaseResultSet resultSet = (BaseResultSet) windowStmt.executeQuery();

      // Rebuild the rows of the window in the order of the rowids
      resultSet.next();
      if (rows == null) {
        rows = new Vector<>(fetchSize);
      }
      rows.clear();
      int len = resultSet.rows.size();
      for (int i = 0; windowStart + i <= windowEnd; i++) {
        byte[] rid = (byte[]) locatorRows.elementAt(windowStart + i);
        Object[] row = i < len ? (Object[]) resultSet.rows.get(i) : null;
        // The rowid is taken from the last column. Rows are placed in locatorRows order because
        // the query returns them in any order.
        if (row == null || !OraConnection.sameRowId(rid, (byte[]) row[row.length - 1])) {
          // no, then search for it in all fetched rows
          boolean found = false;
          for (int j = 0; j < len; j++) {
            row = (Object[]) resultSet.rows.get(j);
            if (OraConnection.sameRowId(rid, (byte[]) row[row.length - 1])) {
              rows.add(row);
              found = true;
              break;
            }
          }
          // A rowid with no returned row is dropped from locatorRows and the window shrinks by
          // one.
          if (!found) {
            // not found: remove the rowid to keep the dataset consistent
            locatorRows.removeElementAt(windowStart + i);
            windowEnd--;
            i--;
          }
        } else {
          // row is in its place, we take it.
          rows.add(row);
        }
      }
      resultSet.close();
      windowValid = true;
      needsReload = false;
    }
    // A zero-length array stands for SQL NULL.
    byte[] bytes = (byte[]) ((Object[]) rows.elementAt(rowIndex - windowBase + windowOffset))[columnIndex - 1];
    if (bytes.length != 0) {
      lastWasNull = false;
      return bytes;
    } else {
      lastWasNull = true;
      return null;
    }
  }

  /**
   * Returns the number of rows currently in the resultset.
   *
   * @return the number of rowids currently known
   */
  int getRowCount() {
    // The row count is always the current number of rowids.
    return locatorRows.size();
  }

  /** {@inheritDoc} */
  @Override
  public void updateRow() throws java.sql.SQLException {
    checkUpdatable();
    checkValidRow();
    if (inInsertRow) {
      throw OraDriver.createSqlException("Cannot update row while standing on insertrow.");
    }
    if (pendingUpdates != null) {
      updateRowInWindow();
    }
  }

  /** {@inheritDoc} */
  @Override
  public void deleteRow() throws java.sql.SQLException {
    checkUpdatable();
    if (inInsertRow) {
      throw OraDriver.createSqlException("Currently on insertrow.");
    }
    checkValidRow();
    byte[] rowid = (byte[]) locatorRows.elementAt(rowIndex);
    Statement stmt = connection.createStatement();
    try {
      stmt.execute("delete from " + tableName + " where rowid ='" + connection.toRowIdString(rowid, -1) + "'");
    } finally {
      stmt.close();
    }
    // The cursor moves back one, so a following next() lands on the row after the deleted one.
    // Deleting index 0 leaves rowIndex at -1. The window is rebuilt on the next read.
    locatorRows.removeElementAt(rowIndex);
    rowIndex--;
    needsReload = true;
  }

  /**
   * Creates a ResultSet
   *
   * @param statement the statement that creates this ResultSet
   * @param con the connection that creates this ResultSet
   * @param cn the cursor that creates this ResultSet
   * @param rowids the rowids of the rows
   * @param cursorName the select statement from the client
   * @param errorUncritical whether the result set should be updatable
   * @param flags the parsed statement whose bind parameters are copied to the window statement, or <code>null</code>
   * @throws java.sql.SQLException if a database access error occurs
   */
  SensitiveResultSet(OraStatement statement, ConnectionInfo con, CursorHandle cn, Vector rowids,
          String cursorName, boolean errorUncritical, EscapeParser flags) throws java.sql.SQLException {
    super(statement, con, cn);

    // Capped before prepareWindowStatement, since the IN list gets one placeholder per fetchSize.
    if (fetchSize > 64) {   // every row of the window needs its own bind variable
      fetchSize = 64;
    }
    resultSetType = ResultSet.TYPE_SCROLL_SENSITIVE;

    // Only when errorUncritical is set is a table name looked up. Otherwise the set is read-only.
    if (errorUncritical) {
      tableName = findTableName(cursorName);
      if (tableName == null) {
        addWarning("Cannot determine tablename from statement. " +
                "Downgrade to ResultSet.TYPE_SCROLL_SENSITIVE / ResultSet.CONCUR_READ_ONLY.");
        concurrency = ResultSet.CONCUR_READ_ONLY;
      } else {
        concurrency = ResultSet.CONCUR_UPDATABLE;
      }
    } else {
      concurrency = ResultSet.CONCUR_READ_ONLY;
    }

    locatorRows = rowids;
    this.cursorName = cursorName;
    windowStmt = prepareWindowStatement(this.cursorName, flags);
  }

  /**
   * Inserts a new row
   *
   * @throws java.sql.SQLException if a database access error occurs
   */
  @Override
  void doInsertRow() throws java.sql.SQLException {
    try {
      StringBuffer insertStmt = new StringBuffer();
      Vector fields = new Vector();
      int size = pendingUpdates.length;
      //noinspection HardcodedFileSeparator
      insertStmt.append("{call insert into ").append(tableName).append("( ");
      boolean first = true;
      for (int i = 0; i < size; i++) {
        if (pendingUpdates[i] != null) {
          if (!first) {
            insertStmt.append(',');
          } else {
            first = false;
          }
          String columnName = columnInfo.getColumnName(i);
          fields.add(columnName);
          insertStmt.append('"').append(columnName).append('"');
        }
      }
      insertStmt.append(") values(");
      Vector vals = new Vector();
      first = true;
      for (int i = 0; i < size; i++) {
        if (pendingUpdates[i] != null) {
          if (!first) {
            insertStmt.append(',');
          } else {
            first = false;
          }
          insertStmt.append('?');

          //noinspection HardcodedFileSeparator
          vals.addElement("?");
        }
      }

      insertStmt.append(") returning rowid into ?}");
      OraCallableStatement orastmt =
              (OraCallableStatement) connection.prepareCall(insertStmt.toString());
      orastmt.tableName = tableName;
      orastmt.columnNames = fields;
      orastmt.columnValues = vals;

      int i = 0;
      for (int c = 0; c < size; c++) {
        if (pendingUpdates[c] != null) {
          orastmt.nativeStatement.setObject(i++, pendingUpdates[c]);
          pendingUpdates[c] = null;
        }
      }
      // After the loop i equals the count of bound 0-based values. The increment gives the 1-based
      // index of the rowid out parameter.
      i++;

      orastmt.registerOutParameter(i, Types.VARCHAR);
      orastmt.executeUpdate();

      byte[] rowid = orastmt.getBytes(i);
      orastmt.close();

      // The new rowid is appended and the cursor moved to it. needsReload makes the next read
      // fetch it through the window statement.
      rowIndex = locatorRows.size();
      locatorRows.addElement(rowid);

      needsReload = true;
    } catch (Throwable ex) {
      throw OraDriver.toSqlException(ex);
    }
  }

  /** updates current row */
  void updateRowInWindow() throws java.sql.SQLException {
    try {
      StringBuffer stmtBuffer = new StringBuffer();
      Vector vals = new Vector();
      Vector fields = new Vector();
      int size = pendingUpdates.length;
      //noinspection HardcodedFileSeparator
      stmtBuffer.append("update ").append(tableName).append(" set ");
      boolean first = true;
      for (int i = 0; i < size; i++) {
        if (pendingUpdates[i] != null) {
          if (!first) {
            stmtBuffer.append(',');
          } else {
            first = false;
          }
          vals.addElement(i + 1);
          String columnName = columnInfo.getColumnName(i);
          fields.add(columnName);
          stmtBuffer.append('"').append(columnName).append("\"=?");
        }
      }
      stmtBuffer.append(" where rowid='");
      byte[] rowid = (byte[]) locatorRows.elementAt(rowIndex);
      // Each rowid byte becomes one char with a zero high byte.
      String rid = new String(rowid, 0, 0, rowid.length);
      stmtBuffer.append(rid).append('\'');
      OraPreparedStatement stmt = (OraPreparedStatement) connection.
              prepareStatement(stmtBuffer.toString());

      try {
        int i = 0;
        for (int c = 0; c < size; c++) {
          if (pendingUpdates[c] != null) {
            stmt.nativeStatement.setObject(i++, pendingUpdates[c]);
            pendingUpdates[c] = null;
          }
        }
        stmt.executeUpdate();
      } finally {
        stmt.close();
      }
      if (windowValid && !needsReload && rowIndex >= windowStart && rowIndex <= windowEnd) {
        // The index is the row's position inside the current window.
        fetchColumnsByRowid(rowIndex - windowBase + windowOffset, fields, rid);
      } else {
        needsReload = true;
      }
    } catch (Throwable ex) {
      throw OraDriver.toSqlException(ex);
    }
  }

  /**
   * Creates the inner preparedStatement that is used to refresh the
   * window and to maintain the cursor position
   *
   * @param sqlText the select statement from the client
   * @param flags the parsed statement whose bind parameters are copied, or <code>null</code>
   * @return the created prepared Statement for the inner window fetch
   * @throws java.sql.SQLException if a database access error occurs
   */
  private OraPreparedStatement prepareWindowStatement(String sqlText, EscapeParser flags) throws java.sql.SQLException {
    StringBuffer helperStmt = OraStatement.buildRowidQuery(connection, sqlText, true, null);

    // E.g. fetchSize 3 gives "where rowid in(?,?,?)".
    helperStmt.append(" where rowid in(?");
    for (int i = 1; i < fetchSize; i++) {
      helperStmt.append(",?");
    }
    helperStmt.append(')');

    OraPreparedStatement helper = (OraPreparedStatement) connection.prepareStatement(helperStmt.toString());
    helper.setFetchSize(fetchSize);
    helper.setMaxFieldSize(fetchFlags);
    helper.setMaxRows(rowLimit);
    if (flags != null) {
      // The client's own parameters come first; those bindOffset values are copied in so the rowid
      // placeholders follow them. E.g. 5 parameters with fetchSize 3 give bindOffset 2.
      bindOffset = helper.nativeStatement.paramCount - fetchSize;
      for (int i = 0; i < bindOffset; i++) {
        helper.nativeStatement.params[i] = flags.params[i];
      }
    }
    return helper;
  }

  /**
   * Checks if the pointer is not after last or before first, throws exception if so.
   *
   * @throws java.sql.SQLException if the pointer is after last or before first
   */
  @Override
  void checkValidRow() throws java.sql.SQLException {
    // Only the cursor position is checked here; getRawBytes loads the window when needed.
    if (isBeforeFirst() || isAfterLast()) {
      throw OraDriver.createSqlException("Not on a valid row.");
    }
  }
}
