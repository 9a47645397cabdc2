package com.inet.ora;

import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

/**
 * A scroll insensitive ResultSet implementation that holds all rows in memory.
 */
@SuppressWarnings("WeakerAccess")
public class OraResultSet extends UpdatableResultSet implements ResultSet {
  /**
   * Internal helper method that breaks when there's no valid row. Retrieves
   * bytes from a given column. For internal use only!!! Does some checks and
   * sets lastWasNull.
   *
   * @param columnIndex the first column is 1, the second is 2, ...
   * @return the contents of the <code>column</code>
   * @throws java.sql.SQLException if a database access error occurs or this method is called on a closed result set
   */
  @Override
  byte[] getRawBytes(int columnIndex) throws java.sql.SQLException {
    // Every check runs before the row is read, so a closed set, a bad index or a cursor off the
    // rows fails before the row vector is touched.
    try {
      checkOpen();
      checkColumnIndex(columnIndex);
      checkValidRow2();
      Object[] row = (Object[]) rows.elementAt(rowIndex);
      byte[] rawBytes = (byte[]) row[columnIndex - 1];
      // A zero-length byte array stands for SQL NULL. It sets lastWasNull and returns null; any
      // other array is returned as stored.
      if (rawBytes.length != 0) {
        lastWasNull = false;
        return rawBytes;
      }
      lastWasNull = true;
    } catch (Throwable ex) {
      throw OraDriver.toSqlException(ex);
    }
    return null;
  }

  /** {@inheritDoc} */
  @Override
  public int getType() throws java.sql.SQLException {
    return ResultSet.TYPE_SCROLL_INSENSITIVE;
  }

  /** {@inheritDoc} */
  @Override
  public int getConcurrency() throws java.sql.SQLException {
    // Reports read-only without rowids, otherwise the concurrency set by the constructor.
    return locatorRows == null ? ResultSet.CONCUR_READ_ONLY : concurrency;
  }

  /** {@inheritDoc} */
  @Override
  public void updateRow() throws java.sql.SQLException {
    checkUpdatable();
    // The insert row is checked before the cursor position.
    if (inInsertRow) {
      throw OraDriver.createSqlException("Cannot update row while standing on insertrow.");
    }
    checkValidRow2();
    // With no pending column updates, nothing is sent to the database.
    if (pendingUpdates != null) {
      updateCurrentRow();
    }
  }

  /** {@inheritDoc} */
  @Override
  public void deleteRow() throws java.sql.SQLException {
    checkUpdatable();
    if (inInsertRow) {
      throw OraDriver.createSqlException("Currently on insertrow.");
    }
    checkValidRow2();
    // locatorRows holds the rowid for each entry of rows at the same index, so one index addresses
    // both.
    byte[] rowid = (byte[]) locatorRows.elementAt(rowIndex);
    Statement stmt = connection.createStatement();
    try {
      stmt.execute("delete from " + tableName + " where rowid ='" + connection.toRowIdString(rowid, -1) + "'");
    } finally {
      stmt.close();
    }
    // Both vectors lose the same index so they stay aligned.
    rows.removeElementAt(rowIndex);
    locatorRows.removeElementAt(rowIndex);
    rowCount--;
    // The cursor stays on the same index, which now holds the next row. Deleting the last row
    // moves it back one; e.g. 3 rows at index 2 leave 2 rows with the cursor at 1. An empty set
    // puts the cursor at -1.
    if (rowCount == 0) {
      rowIndex = -1;
    } else {
      if (rowIndex == rowCount) {
        rowIndex--;
      }
    }
  }

  OraResultSet() {
  }

  /**
   * Creates a ResultSet
   *
   * @param statement the statement that creates this ResultSet
   * @param con the connection that creates this ResultSet
   * @param cn the cursor that creates this ResultSet
   * @throws java.sql.SQLException if a database access error occurs
   */
  OraResultSet(OraStatement statement, ConnectionInfo con, CursorHandle cn) throws java.sql.SQLException {
    super(statement, con, cn);
    // All rows are read here, before the rowid constructor assigns locatorRows.
    rows = fetchRows();
  }

  /**
   * Creates a ResultSet
   *
   * @param statement the statement that creates this ResultSet
   * @param con the connection that creates this ResultSet
   * @param cn the cursor that creates this ResultSet
   * @param rowids the rowids of the fetched rows, used for updates
   * @param selectStatement select statement from client
   * @throws java.sql.SQLException if a database access error occurs
   */
  OraResultSet(OraStatement statement, ConnectionInfo con, CursorHandle cn, Vector rowids, String selectStatement) throws java.sql.SQLException {
    this(statement, con, cn);
    locatorRows = rowids;
    cursorName = selectStatement;
    tableName = findTableName(cursorName);
    concurrency = ResultSet.CONCUR_UPDATABLE;

    // Without a table name, updates and deletes cannot be addressed, so the warning reports the
    // downgrade.
    if (tableName == null) {
      concurrency = ResultSet.CONCUR_READ_ONLY;
      addWarning(
              "Cannot determine tablename from statement. Downgrade to ResultSet.TYPE_SCROLL_INSENSITIVE / ResultSet.CONCUR_READ_ONLY.");
    }
  }

  /**
   * Checks if the pointer is on a valid row, throws exception if not.
   *
   * @throws java.sql.SQLException if the pointer is not on a valid row
   */
  void checkValidRow2() throws java.sql.SQLException {
    // rowIndex is a 0-based index into rows. -1 or an index past the end means the cursor is off
    // the rows.
    if (rowCount == 0 || rowIndex == -1 || rowIndex >= rows.size()) {
      throw OraDriver.createSqlException("Not on a valid row. <" + rowIndex + '>');
    }
  }

  /**
   * Reads the content of the result set
   *
   * @return Vector of rows
   * @throws java.sql.SQLException if a database access error occurs
   */
  @Override
  Vector fetchRows() throws java.sql.SQLException {
    try {
      Vector result = new Vector<>();
      Vector[] rs = new Vector[1];

      // rowCount is rebuilt from zero and counts the rows gathered so far.
      rowCount = 0;
      int length = fetchSize;
      long flags = 32848L;
      boolean last;
      do {
        // A rowLimit of 0 means no limit. Otherwise the last batch is cut to the remainder; e.g.
        // fetchSize 10 and rowLimit 25 give batches of 10, 10 and 5, and at 25 the loop stops.
        if (rowLimit != 0 && rowCount + fetchSize > rowLimit) {
          length = rowLimit - rowCount;
          if (length == 0) {
            break;
          }
          flags |= 0x80L;
        }
        // fetchBatch fills rs[0] with the batch; a false result ends the loop after that batch is
        // copied.
        last = !ZERO.fetchBatch(cursor.fetch(), columnInfo, flags, length, rs, fetchFlags, maxRows);
        int size = rs[0].size();
        for (int i = 0; i < size; i++) {
          result.addElement(rs[0].elementAt(i));
        }
        rowCount += size;
      } while (!last);
      return result;
    } catch (Throwable ex) {
      throw OraDriver.toSqlException(ex);
    }
  }

  /**
   * Inserts a new row
   *
   * @throws java.sql.SQLException if a database access error occurs
   */
  @Override
  void doInsertRow() throws java.sql.SQLException {
    OraCallableStatement stmt = null;
    Statement stmt2 = null;
    ResultSet resultset1 = null;
    try {
      StringBuffer stmtBuffer = new StringBuffer();
      Vector fields = new Vector<>();
      int size = pendingUpdates.length;
      // Column list and placeholders come from the same non-null pendingUpdates in the same order,
      // so each value lands in its column.
      stmtBuffer.append("{call insert into ").append(tableName).append('(');
      boolean first = true;
      for (int i = 0; i < size; i++) {
        if (pendingUpdates[i] != null) {
          if (!first) {
            stmtBuffer.append(',');
          } else {
            first = false;
          }
          String columnName = columnInfo.getColumnName(i);
          fields.add(columnName);
          stmtBuffer.append('"').append(columnName).append('"');
        }
      }
      stmtBuffer.append(") values(");
      Vector vals = new Vector<>();
      first = true;
      for (int i = 0; i < size; i++) {
        if (pendingUpdates[i] != null) {
          if (!first) {
            stmtBuffer.append(',');
          } else {
            first = false;
          }
          stmtBuffer.append('?');
          vals.addElement("?"); //$NON-NLS-1$
        }
      }
      stmtBuffer.append(") returning rowid into ?}");
      stmt = (OraCallableStatement) connection.prepareCall(stmtBuffer.toString());
      stmt.tableName = tableName;
      stmt.columnNames = fields;
      stmt.columnValues = vals;
      int ix = 0;
      for (int i = 0; i < size; i++) {
        if (pendingUpdates[i] != null) {
          // The native statement takes 0-based parameter indexes. Each value is cleared once bound
          // so it is not applied again.
          stmt.nativeStatement.setObject(ix++, pendingUpdates[i]);
          pendingUpdates[i] = null;
        }
      }
      // After the loop ix equals the number of bound values; ++ix gives the 1-based index of the
      // trailing rowid placeholder, e.g. 3 values give 4.
      int rsIndex = ++ix;
      stmt.registerOutParameter(rsIndex, Types.VARCHAR);
      stmt.executeUpdate();
      // The rowid is read as a string for the reselect below and as bytes for locatorRows.
      String rowid = stmt.getString(rsIndex);
      byte[] rowidBytes = stmt.getBytes(rsIndex);
      stmt.close();
      // The new row goes at the end, and the cursor moves onto it.
      rowIndex = locatorRows.size();
      locatorRows.addElement(rowidBytes);
      rowCount++;
      stmtBuffer.setLength(0);
      stmtBuffer.append("select ");
      // All columns are selected in result-set order, so the reloaded row has the same layout as
      // the fetched rows.
      for (int i = 0; i < columnInfo.getColumnCount(); i++) {
        stmtBuffer.append('"').append(columnInfo.getColumnName(i)).append('"');
        if (i < columnInfo.getColumnCount() - 1) {
          stmtBuffer.append(',');
        }
      }
      stmtBuffer.append(" from ").append(tableName).append(" where rowid = '").append(rowid).append('\'');
      stmt2 = connection.createStatement();
      resultset1 = stmt2.executeQuery(stmtBuffer.toString());

      // reload the inserted row to get the values as stored in the database
      resultset1.next();
      // Appending here keeps rows aligned with locatorRows at the new index.
      rows.addElement(((BaseResultSet) resultset1).rows.elementAt(0));
      resultset1.close();
      stmt2.close();
    } catch (Throwable ex) {
      throw OraDriver.toSqlException(ex);
    } finally {
      if (resultset1 != null) {
        resultset1.close();
      }
      if (stmt2 != null) {
        stmt2.close();
      }
      if (stmt != null) {
        stmt.close();
      }
    }
  }

  /** Updates current row */
  @Override
  void updateCurrentRow() throws java.sql.SQLException {
    OraPreparedStatement stmt = null;
    try {
      StringBuffer stmtBuffer = new StringBuffer();
      Vector fields = new Vector<>();
      int size = pendingUpdates.length;
      stmtBuffer.append("update ").append(tableName).append(" set ");
      boolean first = true;
      for (int i = 0; i < size; i++) {
        if (pendingUpdates[i] != null) {
          if (!first) {
            stmtBuffer.append(',');
          } else {
            first = false;
          }
          String columnName = columnInfo.getColumnName(i);
          fields.add(columnName);
          stmtBuffer.append('"').append(columnName).append("\" = ?");
        }
      }
      stmtBuffer.append(" where rowid = '");
      byte[] rowids = (byte[]) locatorRows.elementAt(rowIndex);
      // Each rowid byte becomes one char with a zero high byte.
      String rowid = new String(rowids, 0, 0, rowids.length);
      stmtBuffer.append(rowid).append('\'');
      stmt = (OraPreparedStatement) connection.prepareStatement(stmtBuffer.toString());
      int ix = 0;
      for (int i = 0; i < size; i++) {
        if (pendingUpdates[i] != null) {
          stmt.nativeStatement.setObject(ix++, pendingUpdates[i]);
          pendingUpdates[i] = null;
        }
      }
      stmt.executeUpdate();
      stmt.close();
      // Only the updated columns of the current row are reloaded from the database.
      fetchColumnsByRowid(rowIndex, fields, rowid);
    } catch (Throwable ex) {
      throw OraDriver.toSqlException(ex);
    } finally {
      if (stmt != null) {
        stmt.close();
      }
    }
  }
}
