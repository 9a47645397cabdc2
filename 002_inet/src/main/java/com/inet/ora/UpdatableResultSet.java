package com.inet.ora;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class UpdatableResultSet extends ScrollableResultSet implements ResultSet
{

  /**
   * Both maps are keyed by the 1-based column index. Each value is an Object[] with a
   * CachedResultSet.TYPE_* tag first, the value second and, for streams and objects, a length or
   * scale third. A later update of the same column replaces the earlier entry.
   */
  Hashtable pendingUpdates = new Hashtable();
  Hashtable pendingInserts = new Hashtable();

  byte[] getRawColumn(int param)
          throws SQLException
  {
    try
    {
      byte[] row;
      checkResultsAvailable();
      checkNonNegative(param);
      checkValidRow();
      // Each cached row is an Object[] of byte[] columns, and param is 1-based.
      row = (byte[])((Object[])rows.elementAt(currentRow))[param - 1];
      // A zero-length array marks SQL NULL in the cached row. Any non-empty array is returned as
      // is and clears wasNull.
      if (row.length != 0)
      {
        wasNull = false;
        return row;
      }
      wasNull = true;
      return null;
    }
    catch (Throwable x)
    {
      throw OraDriver.toSqlException(x);
    }
  }
  
//----------------Updatable RS methods----------------------------------------------------------------  

  /**
   * Moves the cursor to the insertRow, the ResultSet must be ResultSet.CONCUR_UPDATABLE. 
   * @throws SQLException  If the database connection is lost or some not allowed action.
   */
  public void moveToInsertRow() throws SQLException
  {
    // Both cursor moves only flip the flag. Pending values in either map are kept across the move.
    if (rowIds == null)
      throw OraDriver.createSqlException("This resultset is not updatable.");
    onInsertRow = true;
  }

  /**
   * Moves the cursor to the current row from insertRow, the ResultSet must be ResultSet.CONCUR_UPDATABLE. 
   * @throws SQLException  If the database connection is lost or some not allowed action.
   */
  public void moveToCurrentRow() throws SQLException
  {
    if (rowIds == null)
      throw OraDriver.createSqlException("This resultset is not updatable.");
    onInsertRow = false;
  }

  /**
   * Retrieves the ResultSet type, always TYPE_SCROLL_INSENSITIVE.
   * @return  The type of ResultSet, TYPE_SCROLL_INSENSITIVE.
   * @throws SQLException  If the database connection is lost or some not allowed action.
   */
  public int getType() throws SQLException
  {
    return TYPE_SCROLL_INSENSITIVE;
  }

  /**
   * Retrieves the concurrency mode.
   * @return the concurrency mode of this result set. The concurrency used is determined by the
   *         Statement that created the result set. the concurrency, CONCUR_READ_ONLY for read-only 
   *         or CONCUR_UPDATEABLE for updatable.
   * @throws SQLException  If the database connection is lost or some not allowed action.
   */
  public int getConcurrency() throws SQLException
  {
    return rowIds == null ? CONCUR_READ_ONLY : CONCUR_UPDATABLE;
  }

  /**
   * Retrieves whether the current row has been updated. The value returned depends on whether 
   * or not the result set can detect updates.
   * @return true if both (1) the row has been visibly updated by the owner or another and 
   *         (2) updates are detected. 
   * @throws SQLException  If the database connection is lost or some not allowed action.
   */
  public boolean rowUpdated() throws SQLException
  {
    if (rowIds == null)
      throw OraDriver.createSqlException("This resultset is not updatable.");
    // Always false once updatable, because changes are written straight into the cached row rather
    // than flagged.
    return false;
  }

  /**
   * Retrieves whether the current row has had an insertion. The value returned depends on whether 
   * or not the result set can detect insertion.
   * @return true if both (1) the row has been visibly insertion by the owner or another and 
   *         (2) insertion are detected. 
   * @throws SQLException  If the database connection is lost or some not allowed action.
   */
  public boolean rowInserted() throws SQLException
  {
    if (rowIds == null)
      throw OraDriver.createSqlException("This resultset is not updatable.");
    return false;
  }

  /**
   * Retrieves whether the current row has had a delete. The value returned depends on whether 
   * or not the result set can detect delete.
   * @return true if both (1) the row has been visibly delete by the owner or another and
   *         (2) delete are detected. 
   * @throws SQLException  If the database connection is lost or some not allowed action.
   */
  public boolean rowDeleted() throws SQLException
  {
    if (rowIds == null)
      throw OraDriver.createSqlException("This resultset is not updatable.");
    return false;
  }

  /**
   * Updates the designated column with an null value. 
   * @param columnIndex - The first column is 1, the second is 2, ... 
   * @throws SQLException  If the database connection is lost or some not allowed action.
   */
  public void updateNull(int columnIndex) throws SQLException
  {
    if (rowIds == null)
      throw OraDriver.createSqlException("This resultset is not updatable.");
    
    checkNonNegative(columnIndex);
    int type;
    int columnType;
    
    // Unknown type codes throw here before anything is stored, so the pending maps stay unchanged.
    columnType = descriptor.getColumnType(columnIndex - 1);
    // map the internal column type code to the JDBC type used for setNull
    switch (columnType)
    {
      case 1:
      case 11:
      case 96:
        type = Types.VARCHAR;
        break;

      case 2:
      case 6:
        type = Types.DECIMAL;
        break;

      case 8:
        type = Types.LONGVARCHAR;
        break;

      case 12:
        type = Types.DATE;
        break;

      case 23:
        type = Types.VARBINARY;
        break;

      case 24:
        type = Types.LONGVARBINARY;
        break;

      case 102:
        type = -10;
        break;

      case 109:
      case 111:
        type = Types.OTHER;
        break;

      case 112:
        type = Types.CLOB;
        break;

      case 113:
      case 114:
        type = Types.BLOB;
        break;

      case 180:
      case 181:
      case 231:
        type = Types.TIMESTAMP;
        break;

      default:
        throw OraDriver.createSqlException("Unknown datatype. <"+columnType+">");
    }
      
    // For a null the second slot holds the JDBC type code for setNull, not a column value.
    // doInsert and doUpdate read it back as an Integer type.
    Object[] ob = new Object[]{CachedResultSet.TYPE_NULL, new Integer(type)};

    // The cursor position picks the target map. Values set on the insert row never touch pending
    // updates of the current row, and the reverse holds too.
    if (onInsertRow)
      pendingInserts.put(new Integer(columnIndex), ob);
    else  
      pendingUpdates.put(new Integer(columnIndex), ob);
  }

  /**
   * Updates the designated column with an boolean value. 
   * @param columnIndex - The first column is 1, the second is 2, ... 
   * @param x - the new column value
   * @throws SQLException  If the database connection is lost or some not allowed action.
   */
  public void updateBoolean(int columnIndex, boolean x) throws SQLException
  {
    if (rowIds == null)
      throw OraDriver.createSqlException("This resultset is not updatable.");
    
    checkNonNegative(columnIndex);

    Object[] ob = new Object[]{CachedResultSet.TYPE_BOOLEAN, new Boolean(x)};

    if (onInsertRow)
      pendingInserts.put(new Integer(columnIndex), ob);
    else  
      pendingUpdates.put(new Integer(columnIndex), ob);
  }

  /**
   * Updates the designated column with an byte value. 
   * @param columnIndex - The first column is 1, the second is 2, ... 
   * @param x - the new column value
   * @throws SQLException  If the database connection is lost or some not allowed action.
   */
  public void updateByte(int columnIndex, byte x) throws SQLException
  {
    if (rowIds == null)
      throw OraDriver.createSqlException("This resultset is not updatable.");
    
    checkNonNegative(columnIndex);
    Object[] ob = new Object[]{CachedResultSet.TYPE_BYTE, new Byte(x)};
    if (onInsertRow)
      pendingInserts.put(new Integer(columnIndex), ob);
    else  
      pendingUpdates.put(new Integer(columnIndex), ob);
  }

  /**
   * Updates the designated column with an short value. 
   * @param columnIndex - The first column is 1, the second is 2, ... 
   * @param x - the new column value
   * @throws SQLException  If the database connection is lost or some not allowed action.
   */
  public void updateShort(int columnIndex, short x) throws SQLException
  {
    if (rowIds == null)
      throw OraDriver.createSqlException("This resultset is not updatable.");
    
    checkNonNegative(columnIndex);
    
    Object[] ob = new Object[]{CachedResultSet.TYPE_SHORT, new Short(x)};

    if (onInsertRow)
      pendingInserts.put(new Integer(columnIndex), ob);
    else  
      pendingUpdates.put(new Integer(columnIndex), ob);
  }

  /**
   * Updates the designated column with an int value. 
   * @param columnIndex - The first column is 1, the second is 2, ... 
   * @param x - the new column value
   * @throws SQLException  If the database connection is lost or some not allowed action.
   */
  public void updateInt(int columnIndex, int x) throws SQLException
  {
    if (rowIds == null)
      throw OraDriver.createSqlException("This resultset is not updatable.");
    
    checkNonNegative(columnIndex);
    
    Object[] ob = new Object[]{CachedResultSet.TYPE_INT, new Integer(x)};

    if (onInsertRow)
      pendingInserts.put(new Integer(columnIndex), ob);
    else  
      pendingUpdates.put(new Integer(columnIndex), ob);
  }

  /**
   * Updates the designated column with an long value. 
   * @param columnIndex - The first column is 1, the second is 2, ... 
   * @param x - the new column value
   * @throws SQLException  If the database connection is lost or some not allowed action.
   */
  public void updateLong(int columnIndex, long x) throws SQLException
  {
    if (rowIds == null)
      throw OraDriver.createSqlException("This resultset is not updatable.");
    
    checkNonNegative(columnIndex);
    
    Object[] ob = new Object[]{CachedResultSet.TYPE_LONG, new Long(x)};

    if (onInsertRow)
      pendingInserts.put(new Integer(columnIndex), ob);
    else  
      pendingUpdates.put(new Integer(columnIndex), ob);
  }

  /**
   * Updates the designated column with an float value. 
   * @param columnIndex - The first column is 1, the second is 2, ... 
   * @param x - the new column value
   * @throws SQLException  If the database connection is lost or some not allowed action.
   */
  public void updateFloat(int columnIndex, float x) throws SQLException
  {
    if (rowIds == null)
      throw OraDriver.createSqlException("This resultset is not updatable.");
    
    checkNonNegative(columnIndex);
    
    Object[] ob = new Object[]{CachedResultSet.TYPE_FLOAT, new Float(x)};

    if (onInsertRow)
      pendingInserts.put(new Integer(columnIndex), ob);
    else  
      pendingUpdates.put(new Integer(columnIndex), ob);
  }

  /**
   * Updates the designated column with an double value. 
   * @param columnIndex - The first column is 1, the second is 2, ... 
   * @param x - the new column value
   * @throws SQLException  If the database connection is lost or some not allowed action.
   */
  public void updateDouble(int columnIndex, double x) throws SQLException
  {
    if (rowIds == null)
      throw OraDriver.createSqlException("This resultset is not updatable.");
    
    checkNonNegative(columnIndex);
    
    Object[] ob = new Object[]{CachedResultSet.TYPE_DOUBLE, new Double(x)};

    if (onInsertRow)
      pendingInserts.put(new Integer(columnIndex), ob);
    else  
      pendingUpdates.put(new Integer(columnIndex), ob);
  }

  /**
   * Updates the designated column with an BigDecimal value. 
   * @param columnIndex - The first column is 1, the second is 2, ... 
   * @param x - the new column value
   * @throws SQLException  If the database connection is lost or some not allowed action.
   */
  public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException
  {
    if (rowIds == null)
      throw OraDriver.createSqlException("This resultset is not updatable.");
    
    checkNonNegative(columnIndex);
    
    Object[] ob = new Object[]{CachedResultSet.TYPE_BIG_DECIMAL, x};

    if (onInsertRow)
      pendingInserts.put(new Integer(columnIndex), ob);
    else  
      pendingUpdates.put(new Integer(columnIndex), ob);
  }

  /**
   * Updates the designated column with an String value. 
   * @param columnIndex - The first column is 1, the second is 2, ... 
   * @param x - the new column value
   * @throws SQLException  If the database connection is lost or some not allowed action.
   */
  public void updateString(int columnIndex, String x) throws SQLException
  {
    if (rowIds == null)
      throw OraDriver.createSqlException("This resultset is not updatable.");
    
    checkNonNegative(columnIndex);
    
    Object[] ob = new Object[]{CachedResultSet.TYPE_STRING, x};

    if (onInsertRow)
      pendingInserts.put(new Integer(columnIndex), ob);
    else  
      pendingUpdates.put(new Integer(columnIndex), ob);
  }

  /**
   * Updates the designated column with an byte[] value. 
   * @param columnIndex - The first column is 1, the second is 2, ... 
   * @param x - the new column value
   * @throws SQLException  If the database connection is lost or some not allowed action.
   */
  public void updateBytes(int columnIndex, byte[] x) throws SQLException
  {
    if (rowIds == null)
      throw OraDriver.createSqlException("This resultset is not updatable.");

    checkNonNegative(columnIndex);
    
    Object[] ob = new Object[]{CachedResultSet.TYPE_BYTES, x};

    if (onInsertRow)
      pendingInserts.put(new Integer(columnIndex), ob);
    else  
      pendingUpdates.put(new Integer(columnIndex), ob);
  }

  /**
   * Updates the designated column with an Date value. 
   * @param columnIndex - The first column is 1, the second is 2, ... 
   * @param x - the new column value
   * @throws SQLException  If the database connection is lost or some not allowed action.
   */
  public void updateDate(int columnIndex, Date x) throws SQLException
  {
    if (rowIds == null)
      throw OraDriver.createSqlException("This resultset is not updatable.");
    
    checkNonNegative(columnIndex);
    
    Object[] ob = new Object[]{CachedResultSet.TYPE_DATE, x};

    if (onInsertRow)
      pendingInserts.put(new Integer(columnIndex), ob);
    else  
      pendingUpdates.put(new Integer(columnIndex), ob);
  }

  /**
   * Updates the designated column with an Time value. 
   * @param columnIndex - The first column is 1, the second is 2, ... 
   * @param x - the new column value
   * @throws SQLException  If the database connection is lost or some not allowed action.
   */
  public void updateTime(int columnIndex, Time x) throws SQLException
  {
    if (rowIds == null)
      throw OraDriver.createSqlException("This resultset is not updatable.");
    
    checkNonNegative(columnIndex);
    
    Object[] ob = new Object[]{CachedResultSet.TYPE_TIME, x};

    if (onInsertRow)
      pendingInserts.put(new Integer(columnIndex), ob);
    else  
      pendingUpdates.put(new Integer(columnIndex), ob);
  }

  /**
   * Updates the designated column with an Timestamp value. 
   * @param columnIndex - The first column is 1, the second is 2, ... 
   * @param x - the new column value
   * @throws SQLException  If the database connection is lost or some not allowed action.
   */
  public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException
  {
    if (rowIds == null)
      throw OraDriver.createSqlException("This resultset is not updatable.");
    
    checkNonNegative(columnIndex);
    
    Object[] ob = new Object[]{CachedResultSet.TYPE_TIMESTAMP, x};

    if (onInsertRow)
      pendingInserts.put(new Integer(columnIndex), ob);
    else  
      pendingUpdates.put(new Integer(columnIndex), ob);
  }

  /**
   * Updates the designated column with an Ascii Stream value. 
   * @param columnIndex - The first column is 1, the second is 2, ... 
   * @param x - the new column value
   * @param length - the length of the stream
   * @throws SQLException  If the database connection is lost or some not allowed action.
   */
  public void updateAsciiStream(int columnIndex, java.io.InputStream x, int length) throws SQLException
  {
    if (rowIds == null)
      throw OraDriver.createSqlException("This resultset is not updatable.");
    
    checkNonNegative(columnIndex);
    
    Object[] ob = new Object[]{CachedResultSet.TYPE_ASCII_STREAM, x, new Integer(length)};

    if (onInsertRow)
      pendingInserts.put(new Integer(columnIndex), ob);
    else  
      pendingUpdates.put(new Integer(columnIndex), ob);
  }

  /**
   * Updates the designated column with an Binary Stream value. 
   * @param columnIndex - The first column is 1, the second is 2, ... 
   * @param x - the new column value
   * @param length - the length of the stream
   * @throws SQLException  If the database connection is lost or some not allowed action.
   */
  public void updateBinaryStream(int columnIndex, java.io.InputStream x, int length) throws SQLException
  {
    if (rowIds == null)
      throw OraDriver.createSqlException("This resultset is not updatable.");
    
    checkNonNegative(columnIndex);
    
    // This column type is read before anything is stored, so the index must already name a
    // descriptor column.
    int columnType = descriptor.getColumnType(columnIndex-1);
    
    // The Blob form keeps a null third slot because the setBlob path never reads a length. A null
    // stream, or one of 4000 or less, stays a binary stream with its length.
    Object[] ob;
    //if column type 113 and length > 4000 pass the stream as a Blob
    if (x != null && length > 4000 && columnType == 113)
      ob = new Object[]{CachedResultSet.TYPE_BLOB, new InputStreamBlob(x), null};
    else
      ob = new Object[]{CachedResultSet.TYPE_BINARY_STREAM, x, new Integer(length)};

    if (onInsertRow)
      pendingInserts.put(new Integer(columnIndex), ob);
    else  
      pendingUpdates.put(new Integer(columnIndex), ob);
  }

  /**
   * Updates the designated column with an Character Stream value. 
   * @param columnIndex - The first column is 1, the second is 2, ... 
   * @param x - the new column value
   * @param length - the length of the stream
   * @throws SQLException  If the database connection is lost or some not allowed action.
   */
  public void updateCharacterStream(int columnIndex, java.io.Reader x, int length) throws SQLException
  {
    if (rowIds == null)
      throw OraDriver.createSqlException("This resultset is not updatable.");
    
    checkNonNegative(columnIndex);
    
    Object[] ob = new Object[]{CachedResultSet.TYPE_CHARACTER_STREAM, x, new Integer(length)};

    if (onInsertRow)
      pendingInserts.put(new Integer(columnIndex), ob);
    else  
      pendingUpdates.put(new Integer(columnIndex), ob);
  }

  /**
   * Updates the designated column with an Object value. 
   * @param columnIndex - The first column is 1, the second is 2, ... 
   * @param x - the new column value
   * @throws SQLException  If the database connection is lost or some not allowed action.
   */
  public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException
  {
    if (rowIds == null)
      throw OraDriver.createSqlException("This resultset is not updatable.");

    checkNonNegative(columnIndex);

    Object[] ob;
    ob = new Object[]{CachedResultSet.TYPE_OBJECT, x, new Integer(scaleOrLength)};

    if (onInsertRow)
      pendingInserts.put(new Integer(columnIndex), ob);
    else  
      pendingUpdates.put(new Integer(columnIndex), ob);
  }

  /**
   * Updates the designated column with an Object value. 
   * @param columnIndex - The first column is 1, the second is 2, ... 
   * @param x - the new column value
   * @throws SQLException  If the database connection is lost or some not allowed action.
   */
  public void updateObject(int columnIndex, Object x) throws SQLException
  {
    // A fixed scale is stored when the caller gives none. The setObject calls in doInsert and
    // doUpdate bind only the value, not the stored scale.
    updateObject(columnIndex, x, 123456789);
  }

  /**
   * Inserts the contents of the insert row into the ResultSet object and into the database.
   * The cursor must be on the insert row when this method is called. 
   * @throws SQLException  If the database connection is lost or some not allowed action.
   */
  public void insertRow() throws SQLException
  {
    if (rowIds == null)
      throw OraDriver.createSqlException("This resultset is not updatable.");
    if (!onInsertRow)
      throw OraDriver.createSqlException("Not on insertrow.");

    // An empty insert row sends no SQL and raises no error. pendingInserts is not cleared here, so
    // values set on the insert row carry over to the next insertRow.
    if (pendingInserts.size()!=0)
      doInsert();
  }

  /**
   * Updates the underlying database with the new contents of the current row of this 
   * ResultSet object. The cursor must be on a valid row when this method is called. 
   * @throws SQLException  If the database connection is lost or some not allowed action.
   */
  public void updateRow() throws SQLException
  {
    if (rowIds == null)
      throw OraDriver.createSqlException("This resultset is not updatable.");
    if (onInsertRow)
      throw OraDriver.createSqlException("Cannot update row while standing on insertrow.");

    checkValidRow();

    if (pendingUpdates.size()!=0)
    {
      doUpdate();
      // Cleared only after doUpdate returns. If it throws, the pending values stay for another
      // updateRow or for cancelRowUpdates.
      pendingUpdates.clear();
    }
  }

  /**
   * Deletes the current row from this ResultSet object and from the underlying database. 
   * The cursor must be on a valid row when this method is called.
   * @throws SQLException  If the database connection is lost or some not allowed action.
   */
  public void deleteRow() throws SQLException
  {
    if (rowIds == null)
      throw OraDriver.createSqlException("This resultset is not updatable.");
    if (onInsertRow)
      throw OraDriver.createSqlException("Currently on insertrow.");

    checkValidRow();

    //get rowid
    byte[] rowid = (byte[])rowIds.elementAt(currentRow);
    Statement stmt = connection.createStatement();
    try
    {
      stmt.execute("delete from "+tableName+" where rowid ='"+connection.rowIdToString(rowid, -1)+"'");
    }
    finally
    {
      stmt.close();
    }
    // The database delete runs first, so an exception there leaves the cache untouched. rows and
    // rowIds are removed at the same index to stay parallel.
    rows.removeElementAt(currentRow);
    rowIds.removeElementAt(currentRow);
    rowCount--;
    // With no rows left the cursor becomes -1, so checkValidRow rejects any further row operation.
    if (rowCount==0)
      currentRow=-1;
    else
    {
      // Deleting the last row moves the cursor back one. For example, with 3 rows and the cursor
      // on index 2, afterwards rowCount is 2 and currentRow is 1. Deleting a middle row leaves the
      // index alone, so it now points at the following row.
      if (currentRow == rowCount)
        currentRow--;
    }
  }

  /**
   * Refreshes the current row with its most recent value in the database. 
   * The cursor must be on a valid row when this method is called. 
   * @throws SQLException  If the database connection is lost or some not allowed action.
   */
  public void refreshRow() throws SQLException
  {
    if (rowIds == null)
      throw OraDriver.createSqlException("This resultset is not updatable.");
  }

  /**
   * Cancels the updates made to a row. This method may be called after calling an updater method(s)
   * and before calling the method updateRow to rollback the updates made to a row. 
   * @throws SQLException  If the database connection is lost or some not allowed action.
   */
  public void cancelRowUpdates() throws SQLException
  {
    if (rowIds == null)
      throw OraDriver.createSqlException("This resultset is not updatable.");
    // Only pending updates are discarded. Values set on the insert row are kept.
    if (onInsertRow)
      throw OraDriver.createSqlException("Currently on insertrow.");

    pendingUpdates.clear();
  }
//----------------------------------------------------------------------------------------------------------  


  UpdatableResultSet()
  {
  }
  
  UpdatableResultSet(OraStatement statement, ResultDescriptor descriptor) throws SQLException
  {
    // All rows are loaded up front, so later scrolling and updates work on the in-memory cache.
    super(statement, descriptor);
    // load all data
    rows = fetchRows();
  }

  UpdatableResultSet(OraStatement statement, ResultDescriptor descriptor, Vector rowIds, String sql) throws SQLException
  {
    this(statement, descriptor);
    
    // A non-null rowIds is what makes every update method and getConcurrency treat this set as
    // updatable. It must line up index for index with rows.
    this.rowIds = rowIds;
    this.sql = sql;
    tableName = parseTableName(sql);

    // The warning is added only when no table name could be parsed from the statement.
    if (tableName == null)
    {
      String[] parts =null;
      addWarning("Cannot determine tablename from statement. Downgrade to ResultSet."+
                      "TYPE_SCROLL_INSENSITIVE / ResultSet.CONCUR_READ_ONLY.");
      this.rowIds = null;
    }
  }

  /**
   * Check previous movement on CachedResultSet.
   * @throws SQLException  If the database connection is lost or wrong previous move.
   */
  void checkValidRow()
          throws SQLException
  {
  
    // A valid row needs a non-empty cache, a cursor not at -1 and an index below rows.size().
    if((this.rowCount == 0) ||
       (this.currentRow == -1) ||
       (this.currentRow >= this.rows.size()))
    {
      throw OraDriver.createSqlException("Not on a valid row. <"+currentRow+">");
    }
  }

  /**
   * Fetch all rows from Oracle in to the internal Table rows
   * @throws SQLException  If the database connection is lost or wrong previous move.
   */
  Vector fetchRows() throws SQLException
  {
    try
    {
      Vector rows = new Vector();
      Vector[] row = new Vector[1];
      int rc = 0;
      int fc = fetchSize;
      long mode = 32848L;
      boolean done;
      
      // rowCount counts only rows read by this fetch, because the loop limits against it.
      this.rowCount = 0;
      do
      {
        // This caps the last batch at maxRows. For example, with maxRows 25, fetchSize 10 and 20
        // rows read, fc is 5. With nothing left, the loop stops without another fetch.
        if (maxRows != 0 && rowCount+fetchSize > maxRows)
        {
          fc = maxRows - rowCount;
          if (fc == 0)
            break;
          // This flag is added only once a batch has been shortened, and it stays set for the rest
          // of the loop.
          mode |= 0x80L;
        }
        
        // row[0] is an out parameter that the fetcher fills with this batch. A false return means
        // no more rows follow this batch.
        done = !database.fetcher.fetch(database.cursor, descriptor, mode, fc, row, rowIdBuffer);
        rc = row[0].size();
        for (int r = 0; r < rc; r++)
          rows.addElement(row[0].elementAt(r));
        rowCount += rc;
      }
      while (!done);
      
      return rows;
    }
    catch (Throwable x)
    {
      throw OraDriver.toSqlException(x);
    }
  }

  void doInsert() throws SQLException
  {
    CallableStatementImpl stmt = null;
    Statement stmtUpdate = null;
    ResultSet rsUpdate = null;
    try
    {
      StringBuffer buf = new StringBuffer("");
      Vector colIndex = new Vector();
      Vector colNames = new Vector();
      buf.append("{call insert into "+tableName+'(');
      // Hashtable key order is arbitrary, so colIndex records the order used here. The binding
      // loop below walks colIndex, which keeps parameter i+1 on the same column as the i-th name
      // in the column list.
      Enumeration e = pendingInserts.keys();
      while (e.hasMoreElements())
      {
        Integer colInd = (Integer)e.nextElement();
        colIndex.addElement(colInd);
        String colName = descriptor.getColumnName(colInd.intValue()-1);
        colNames.add(colName);
        // Names are put in double quotes exactly as the descriptor reports them, so their case
        // must match the table.
        buf.append('"'+colName+'"');
        if (e.hasMoreElements())
          buf.append(',');
      }
      buf.append(") values(");

      Vector valueNames = new Vector();
      int size = pendingInserts.size();
      for (int i = 0;i < size;i++)
      {
        buf.append('?');
        valueNames.addElement("?");
        if (i < size-1)
          buf.append(',');
      }
      
      // The call escape wraps the insert so the returning clause can hand back the new rowid as an
      // out parameter. With 3 pending columns, values bind to 1..3 and the rowid is read from
      // parameter 4.
      buf.append(" ) returning rowid into ?}");
      
      stmt = (CallableStatementImpl)connection.prepareCall(buf.toString());
      stmt.tableName = tableName;
      stmt.columnNames = colNames;
      stmt.valueNames = valueNames;
      // The out parameter sits after all value placeholders, at size + 1.
      stmt.registerOutParameter(size+1, Types.VARCHAR);
      
      for (int i = 0;i < size;i++)
      {
        Integer colInd = (Integer)colIndex.elementAt(i);
        Object[] value = (Object[])pendingInserts.get(colInd);
        int type = ((Integer)value[0]).intValue();
        // These case numbers must equal the CachedResultSet.TYPE_* tags stored by the update
        // methods. A tag without a case fails with "Unknown update method" after the statement is
        // prepared.
        switch (type)
        {
          case 1 : // boolean
            stmt.setBoolean(i+1, ((Boolean)value[1]).booleanValue());
            break;
            
          case 2: // byte
            stmt.setByte(i+1, ((Byte)value[1]).byteValue());
            break;
            
          case 3: // short
            stmt.setShort(i+1, ((Short)value[1]).shortValue());
            break;
            
          case 4: // int
            stmt.setInt(i+1, ((Integer)value[1]).intValue());
            break;
            
          case 5: // long
            stmt.setLong(i+1, ((Long)value[1]).longValue());
            break;
            
          case 6: // float
            stmt.setFloat(i+1, ((Float)value[1]).floatValue());
            break;
            
          case 7: // double
            stmt.setDouble(i+1, ((Double)value[1]).doubleValue());
            break;
            
          case 8: // BigDecimal
            stmt.setBigDecimal(i+1, (BigDecimal)value[1]);
             break;
            
          case 9: // String
            stmt.setString(i+1, (String)value[1]);
            break;
            
          case 10: // byte[]
            stmt.setBytes(i+1, (byte[])value[1]);
            break;
            
          case 11: // Date
            stmt.setDate(i+1, (java.sql.Date)value[1]);
            break;
            
          case 12: // Time
            stmt.setTime(i+1, (java.sql.Time)value[1]);
            break;
            
          case 13: // Timestamp
            stmt.setTimestamp(i+1, (java.sql.Timestamp)value[1]);
            break;
            
          case 14: // ascii stream
            stmt.setAsciiStream(i+1, (java.io.InputStream)value[1], ((Integer)value[2]).intValue());
            break;
            
          case 15: // binary stream
            stmt.setBinaryStream(i+1, (java.io.InputStream)value[1], ((Integer)value[2]).intValue());
            break;
            
          case 16: // character stream
            stmt.setCharacterStream(i+1, (java.io.Reader)value[1], ((Integer)value[2]).intValue());
            break;
            
          case 17: // Object
            stmt.setObject(i+1, value[1]);
            break;
            
          case 18: // Blob
            stmt.setBlob(i+1, (Blob)value[1]);
            break;
            
          case 19: // Clob
            stmt.setClob(i+1, (Clob)value[1]);
            break;
            
          case 20: // null
            stmt.setNull(i+1, ((Integer)value[1]).intValue());
            break;
            
          default :
            throw OraDriver.createSqlException("Unknown update method. <"+type+">");
        }
      }
      stmt.executeUpdate();
      // The rowid is read twice. The string form goes into the reread query, and the bytes are
      // kept in rowIds for later updates and deletes.
      String rowid = stmt.getString(size+1);
      byte[] rowidBytes = stmt.getBytes(size+1);
      stmt.close();
      stmt = null;
      
      // Set before the rowid is appended, so the cursor lands on the inserted row. rows gets that
      // row below at the same index, keeping rows and rowIds parallel.
      currentRow = rowIds.size();
      rowIds.addElement(rowidBytes);
      rowCount++;
      
      //read inserted row for update CachedResultSet
      buf.setLength(0);
      buf.append("select ");
      
      // The reread selects every descriptor column, not just the inserted ones. The cached row
      // needs the full width, including database defaults for columns that were not set.
      for (int i = 0;i < descriptor.getColumnCount();i++)
      {
        buf.append('"'+descriptor.getColumnName(i)+'"');
        if (i < descriptor.getColumnCount()-1)
          buf.append(',');
      }
      buf.append(" from "+tableName+" where rowid = '"+rowid+'\'');
      stmtUpdate = connection.createStatement();
      rsUpdate = stmtUpdate.executeQuery(buf.toString());
      
      // The reread is by the rowid just returned, so its first row is the inserted one.
      rsUpdate.next();
      // This takes the raw cached row from the new result set, so the cast requires the
      // connection's statement to return a CachedResultSet. The row is stored in the same raw form
      // that getRawColumn reads.
      rows.addElement(((CachedResultSet)rsUpdate).rows.elementAt(0));
      
      rsUpdate.close();
      rsUpdate = null;
      stmtUpdate.close();
      stmtUpdate = null;
    }
    catch (Throwable x)
    {
      throw OraDriver.toSqlException(x);
    }
    finally
    {
      closeQuietly(stmt, null);
      closeQuietly(stmtUpdate, rsUpdate);
    }
  }

  void doUpdate() throws SQLException
  {
    PreparedStatement stmt = null;
    Statement stmtUpdate = null;
    try
    {
      StringBuffer buf = new StringBuffer("");
      Vector colIndex = new Vector();
      Vector colNames = new Vector();

      buf.append("update "+tableName+" set ");
      Enumeration e = pendingUpdates.keys();
      while (e.hasMoreElements())
      {
        Integer colInd = (Integer)e.nextElement();
        colIndex.addElement(colInd);
        String colName = descriptor.getColumnName(colInd.intValue()-1);
        colNames.add(colName);
        buf.append('"'+colName+"\" = ?");
        if (e.hasMoreElements())
          buf.append(", ");
      }
      //add rowid
      buf.append(" where rowid = '");
      
      // The WHERE clause targets the cursor's row through its stored rowid, so the cursor must not
      // have moved since the values were set.
      byte[] rowIdByte=(byte[])rowIds.elementAt(currentRow);

      // This deprecated String constructor turns each byte into one char with a zero high byte.
      // The rowid bytes are therefore used as single-byte characters in the WHERE clause.
      String rowIdStr= new String(rowIdByte,0,0,rowIdByte.length);
      buf.append(rowIdStr);
      buf.append('\'');

      stmt = connection.prepareStatement(buf.toString());
      
      for (int i = 0;i < colIndex.size();i++)
      {
        Integer colInd = (Integer)colIndex.elementAt(i);
        Object[] value = (Object[])pendingUpdates.get(colInd);
        int type = ((Integer)value[0]).intValue();
        switch (type)
        {
          case 1 : // boolean
            stmt.setBoolean(i+1, ((Boolean)value[1]).booleanValue());
            break;
            
          case 2: // byte
            stmt.setByte(i+1, ((Byte)value[1]).byteValue());
            break;
            
          case 3: // short
            stmt.setShort(i+1, ((Short)value[1]).shortValue());
            break;
            
          case 4: // int
            stmt.setInt(i+1, ((Integer)value[1]).intValue());
            break;
            
          case 5: // long
            stmt.setLong(i+1, ((Long)value[1]).longValue());
            break;
            
          case 6: // float
            stmt.setFloat(i+1, ((Float)value[1]).floatValue());
            break;
            
          case 7: // double
            stmt.setDouble(i+1, ((Double)value[1]).doubleValue());
            break;
            
          case 8: // BigDecimal
            stmt.setBigDecimal(i+1, (BigDecimal)value[1]);
             break;
            
          case 9: // String
            stmt.setString(i+1, (String)value[1]);
            break;
            
          case 10: // byte[]
            stmt.setBytes(i+1, (byte[])value[1]);
            break;
            
          case 11: // Date
            stmt.setDate(i+1, (java.sql.Date)value[1]);
            break;
            
          case 12: // Time
            stmt.setTime(i+1, (java.sql.Time)value[1]);
            break;
            
          case 13: // Timestamp
            stmt.setTimestamp(i+1, (java.sql.Timestamp)value[1]);
            break;
            
          case 14: // ascii stream
            stmt.setAsciiStream(i+1, (java.io.InputStream)value[1], ((Integer)value[2]).intValue());
            break;
            
          case 15: // binary stream
            stmt.setBinaryStream(i+1, (java.io.InputStream)value[1], ((Integer)value[2]).intValue());
            break;
            
          case 16: // character stream
            stmt.setCharacterStream(i+1, (java.io.Reader)value[1], ((Integer)value[2]).intValue());
            break;
            
          case 17: // Object
            stmt.setObject(i+1, value[1]);
            break;
            
          case 18: // Blob
            stmt.setBlob(i+1, (Blob)value[1]);
            break;
            
          case 19: // Clob
            stmt.setClob(i+1, (Clob)value[1]);
            break;
            
          case 20: // null
            stmt.setNull(i+1, ((Integer)value[1]).intValue());
            break;
            
          default :
            throw OraDriver.createSqlException("Unknown update method. <"+type+">");
        }
      }
      stmt.executeUpdate();
      stmt.close();
      stmt = null;

      //Now update the CachedResultSet 
      stmtUpdate = connection.createStatement();
      buf.setLength(0);
      // Only the columns just updated are reread by rowid. The cache then holds the values as the
      // database now stores them, not the Java values that were sent.
      buf.append("select ");
      
      int size = colNames.size();
      for (int i = 0;i < size;i++)
      {
        buf.append("\""+(String)colNames.elementAt(i)+"\"");
        if (i < size-1)
          buf.append(", ");
      }
      buf.append(" from "+tableName+" where rowid = '");
      buf.append(rowIdStr);
      buf.append("'");

      ResultSet rsUpdate = stmtUpdate.executeQuery(buf.toString());
      
      rsUpdate.next();
      
      // The columns are walked in the same order as colNames, which is also the select list order.
      for (int i = 0;i < size;i++)
      {
        byte[] value = rsUpdate.getBytes((String)colNames.elementAt(i));
        Object[] row = (Object[])rows.elementAt(currentRow);
        // Cached columns hold raw bytes, and a NULL read back is stored as a zero-length array.
        // getRawColumn treats that as SQL NULL and sets wasNull. The slot is found by column name
        // through findColumn.
        row[findColumn((String)colNames.elementAt(i))-1] = (value != null ? value : new byte[0]);
        rows.setElementAt(row, currentRow);

      }
      rsUpdate.close();
      stmtUpdate.close();
      stmtUpdate = null;
    }
    catch (Throwable x)
    {
      throw OraDriver.toSqlException(x);
    }
    finally
    {
      closeQuietly(stmt, null);
      closeQuietly(stmtUpdate, null);
    }
  }

  private static void closeQuietly(Statement stmt, ResultSet rs)
  {
    try { if (rs != null) rs.close(); } catch (SQLException e) {}
    try { if (stmt != null) stmt.close(); } catch (SQLException e) {}
  }
}
