/*
 * Adds scrollable cursor movement and staged column updates to a result set whose rows are cached
 * in memory. Position is kept in the inherited rowIndex, a 0-based index that is -1 before the
 * first row and equal to the row count after the last, with onValidRow telling whether it points
 * at a real row. Every cursor move, and both insert-row moves, leave the insert row and drop
 * staged updates through cancelRowUpdates. Each update method funnels into setUpdateValue, which
 * stores one ColumnUpdate per column. insertRow hands those updates to the subclass's doInsertRow.
 * While on the insert row, the getters read those staged values back.
 */
package com.inet.ora;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Vector;

/**
 * Oracle driver implementation for <code>java.sql.ResultSet</code>.
 *
 */

abstract class UpdatableResultSet extends OraResultSet
{
  /**
   * True between moveToInsertRow and the next move or moveToCurrentRow; while set, the getters
   * below read staged values instead of cached rows.
   */
  boolean inInsertRow = false;
  /**
   * Takes the old rowIndex in every successful cursor move before the index changes.
   */
  int savedRow = -1;
  /**
   * Staged values indexed by column number minus one; null when nothing is staged, allocated on
   * the first update.
   */
  ColumnUpdate pendingUpdates[];

  UpdatableResultSet()
  {
  }


  UpdatableResultSet( OraStatement creatingStatement, ConnectionInfo cInfo, CursorHandle pCursor)
    throws SQLException
  {
    super( creatingStatement, cInfo, pCursor );
  }

  /**
   * Maps a 1-based row number to the 0-based rowIndex; with 5 rows, absolute(3) gives index 2,
   * absolute(7) gives index 5 (after last, false), absolute(-1) gives 5-1=4 (last row),
   * absolute(-6) gives -1 (before first, false).
   */
  public boolean absolute(int row) throws SQLException {
    int lastrow = getRowCount();
    // Pending updates are dropped even when the call then throws for row 0.
    cancelRowUpdates();

    if (row == 0) {
        throw OraDriver.createSqlException( "Cannot positioning cursor to row 0." );
    }
    
    this.inInsertRow = false;

    // With no rows the index is left as it was and only onValidRow is cleared.
    if (lastrow == 0) {
      this.onValidRow = false;
      return false;
    }
    
    this.savedRow = this.rowIndex;
    if (row > 0) {
        this.rowIndex = row - 1;
        if (this.rowIndex >= lastrow) {
          this.rowIndex = lastrow;
          this.onValidRow = false;
          return false;
        } else {
          this.onValidRow = true;
          return true;
        }
    } 

    this.rowIndex = lastrow + row;
    if (this.rowIndex <= -1) {
      this.rowIndex = -1;
      this.onValidRow = false;
      return false;
    }

    this.onValidRow = true;
    return true;
    
  }

  /**
   * Converts the 0-based index back to a 1-based row and delegates to absolute; from index 2,
   * relative(-1) calls absolute(2) and lands on index 1, while relative(-3) calls absolute(0),
   * which throws.
   */
  public boolean relative(int row) throws SQLException {
    checkValidRow();
    cancelRowUpdates();
    this.inInsertRow = false;

    // A zero offset stays put, and checkValidRow has already run on the current position.
    if (row == 0) {
      this.onValidRow = true;
      return onValidRow;
    }

    return absolute(this.rowIndex + 1 + row);
    
  }

  
  public boolean previous()
  {
    this.inInsertRow = false;
    cancelRowUpdates();
    // From before-first or on an empty result nothing moves; from after-last (index equal to the
    // count) one step lands on the last row.
    if( getRowCount() <= 0 || this.rowIndex < 0 )
    {
      this.onValidRow = false;
      return false;
    }
    this.savedRow = this.rowIndex;
    this.rowIndex--;
    this.onValidRow = (this.rowIndex != -1);
    return onValidRow;
  }



  /**
   * Move the cursor one row forward in the result.
   *
   * @return <code>true</code> if there is a row forward in the result set.
   */

  public boolean next()
  {
    this.inInsertRow = false;
    cancelRowUpdates();
    int cnt = getRowCount();
    // From the last row the index steps onto the count, which is after-last, so false is returned;
    // past that the index is pinned at the count.
    if( cnt > 0 && this.rowIndex < cnt )
    {
      this.savedRow = rowIndex;
      this.rowIndex++;
      this.onValidRow = (this.rowIndex != cnt);
    }
    else
    {
      this.rowIndex = cnt;
      this.onValidRow = false;
    }
    return onValidRow;
  }


  public boolean first()
  {
    this.inInsertRow = false;
    cancelRowUpdates();
    this.savedRow = this.rowIndex;
    this.rowIndex = 0;
    // The index is set to 0 even for an empty result, but only reported valid when rows exist.
    this.onValidRow = (getRowCount() != 0);
    return onValidRow;
  }


  public boolean last()
  {
    this.inInsertRow = false;
    cancelRowUpdates();
    int cnt = getRowCount();
    this.savedRow = this.rowIndex;
    // On an empty result this gives -1, the before-first position.
    this.rowIndex = cnt - 1;
    this.onValidRow = (cnt != 0);
    return onValidRow;
  }

  public void beforeFirst()
  {
    this.inInsertRow = false;
    cancelRowUpdates();
    this.savedRow = this.rowIndex;
    this.rowIndex = -1;
    this.onValidRow = false;
  }


  public void afterLast()
  {
    this.inInsertRow = false;
    cancelRowUpdates();
    this.savedRow = this.rowIndex;
    this.rowIndex = getRowCount();
    this.onValidRow = false;
  }



  /**
   * Move the cursor to the insert row.
   */

  public void moveToInsertRow() throws SQLException
  {
    // The updatable check runs first, so on a read-only result this throws before staged updates
    // are dropped.
    checkUpdatable();
    cancelRowUpdates();
    this.inInsertRow = true;
  }


  /**
   * Move the cursor back to the current row from the insert row.
   */

  public void moveToCurrentRow() throws SQLException
  {
    checkUpdatable();
    cancelRowUpdates();
    this.inInsertRow = false;
  }


  /**
   * Check that this is an updatable result set.
   */

  void checkUpdatable() throws SQLException
  {
    // Both an updatable concurrency mode and non-null locatorRows are needed.
    if( this.concurrency==ResultSet.CONCUR_READ_ONLY ||
        this.locatorRows == null )
      throw OraDriver.createSqlException( "This resultset is not updatable." );
  }


  void prepareColumnUpdate( int column ) throws SQLException
  {
    checkUpdatable();
    checkColumnIndex( column );
  }


  /**
   * Update the designated column with a null value.
   */

  public void updateNull( int column ) throws SQLException
  {
    // Validation runs before the column type is read, so a bad index fails here rather than in the
    // column lookup.
    prepareColumnUpdate( column );
    int type = columnInfo.getColumnType( column-1 );
    // map the column's server type code to the value type used for the update
    switch( type )
    {
      case 1:
      case 11:
      case 96:                      type = 5; break;
      case 2:
      case 6:                       type = 4; break;
      case 8:                       type = 5; break;
      case 12:                      type = 7; break;
      case 23:                      type = 6; break;
      case 24:                      type = 6; break;
      case 102:                     type = 1234; break;
      case 109:
      case 111:                     type = 5; break;
      case 112:                     type = 5; break;
      case 113:
      case 114:                     type = 6; break;
      case 180:
      case 181:
      case 231:                     type = 8; break;
      default:                      throw OraDriver.createSqlException( "Unknown datatype. <" + type + ">" );
    }
    setUpdateValue( column, null, type );
  }


  public void updateArray( int column, Array x ) throws SQLException
  {
    prepareColumnUpdate( column );
    // The column is validated first, then the connection's unsupported handler is called.
    connection.unsupported( "updateArray( int, Array )" );
  }


  public void updateAsciiStream( int column, InputStream x, int length ) throws SQLException
  {
      ColumnUpdate update = setUpdateValue( column, x, 9 );
      // The length is recorded on the staged entry that setUpdateValue returns.
      update.length = length;
  }



  public void updateBigDecimal( int column, BigDecimal x ) throws SQLException
  {
    setUpdateValue( column, x, 4 );
  }


  /*
   * Streams longer than 4000 bytes for a column of type 113 are
   * passed on as a wrapped stream value.
   */

  public void updateBinaryStream( int column, InputStream x, int length ) throws SQLException
  {
    int type = columnInfo.getColumnType( column-1 );
    if( x!=null && length > 4000 && type == 113 )
    {
      // Code 13 is the same one updateObject uses for a Blob, so the wrapped stream is staged like
      // a LOB value.
      setUpdateValue( column, new BinaryStreamValue( x, length ), 13 );
    }
    else
    {
      // Shorter streams, null streams and other column types stay raw streams with their length
      // recorded.
      ColumnUpdate update = setUpdateValue( column, x, 11 );
      update.length = length;
    }
  }


  public void updateBoolean( int column, boolean x ) throws SQLException
  {
    // Booleans are staged as the long constants under code 1, the same code as the integral
    // updaters.
    setUpdateValue( column, x ? OraPreparedStatement.ONE_LONG : OraPreparedStatement.ZERO_LONG, 1 );
  }


  public void updateByte( int column, byte x ) throws SQLException
  {
    // Byte, short, int and long all widen to a Long under code 1.
    setUpdateValue( column, new Long( (long) x ), 1 );
  }


  public void updateShort( int column, short x ) throws SQLException
  {
    setUpdateValue( column, new Long( (long) x ), 1 );
  }


  public void updateInt( int column, int x ) throws SQLException
  {
    setUpdateValue( column, new Long( (long) x ), 1 );
  }


  public void updateLong( int column, long x ) throws SQLException
  {
    setUpdateValue( column, new Long( (long) x ), 1 );
  }


  public void updateBytes( int column, byte x[] ) throws SQLException
  {
    setUpdateValue( column, x, 6 );
  }


  public void updateCharacterStream( int column, Reader x, int length ) throws SQLException
  {
    ColumnUpdate update = setUpdateValue( column, x, 12 );
    update.length = length;
  }


  public void updateDate( int column, Date x) throws SQLException
  {
    setUpdateValue( column, x, 7 );
  }


  public void updateTime( int column, Time x) throws SQLException
  {
    setUpdateValue( column, x, 15 );
  }


  public void updateTimestamp( int column, Timestamp x) throws SQLException
  {
    setUpdateValue( column, x, 8 );
  }


  public void updateFloat( int column, float x ) throws SQLException
  {
    // BigDecimal(double) keeps the exact binary value, so 0.1f is staged as
    // 0.100000001490116119384765625, not 0.1.
    setUpdateValue( column, new BigDecimal( (double) x ), 4 );
  }


  public void updateDouble( int column, double x ) throws SQLException
  {
    setUpdateValue( column, new BigDecimal( x ), 4 );
  }


  /**
   * The first matching class decides the code; null is staged under the String code 5, and an
   * unmatched class throws before anything is staged.
   */
  public void updateObject( int column, Object x, int scale ) throws SQLException
  {
    int type;

    if( x == null )
      type = 5;
    else if( x instanceof String )
      type = 5;
    else if( x instanceof byte[] )
      type = 6;
    else if( x instanceof Byte )
      type = 1;
    else if( x instanceof Short )
      type = 1;
    else if( x instanceof Integer )
      type = 1;
    else if( x instanceof Long )
      type = 1;
    else if( x instanceof Boolean )
    {
      // Boolean, Float and Double are converted the same way as in updateBoolean, updateFloat and
      // updateDouble, so getObject on the insert row returns the converted value.
      x = ((Boolean)x).booleanValue() ? OraPreparedStatement.ONE_LONG : OraPreparedStatement.ZERO_LONG;
      type = 1;
    }
    else if( x instanceof Float )
    {
      x = new BigDecimal( ((Float)x).doubleValue() );
      type = 4;
    }
    else if( x instanceof Double )
    {
      x = new BigDecimal( ((Double)x).doubleValue() );
      type = 4;
    }
    else if( x instanceof BigDecimal )
      type = 4;
    else if( x instanceof BigInteger )
      type = 4;
    else if( x instanceof java.sql.Date )
      type = 7;
    else if( x instanceof Time )
      type = 15;
    else if( x instanceof Timestamp )
      type = 8;
    else if( x instanceof InputStream )
      type = 11;
    else if( x instanceof Blob )
      type = 13;
    else if( x instanceof Clob )
      type = 14;
    else
      throw OraDriver.createSqlException( "Unsupported object. <"+x.getClass().getName()+">" );

    ColumnUpdate obj = setUpdateValue( column, x, type );
    // The scale travels with the staged value in its extra field.
    obj.extra = scale;
  }


  public void updateObject( int column, Object x ) throws SQLException
  {
    // Forwards with the fixed scale 123456789, which ends up in extra.
    updateObject( column, x, 123456789 );
  }


  public void updateRef( int column, Ref x ) throws SQLException
  {
    prepareColumnUpdate( column );
    connection.unsupported( "updateRef( int, Ref )" );
  }


  /*
   * Strings longer than 1000 characters for a column of type 112 are
   * passed on as a character stream value.
   */

  public void updateString(int column, String x ) throws SQLException
  {
    int type = columnInfo.getColumnType( column-1 );
    if( x!=null && x.length() > 1000 && type == 112 )
    {
      // Code 14 is also the Clob code in updateObject; the length passed is the character count of
      // the string.
      setUpdateValue( column, new CharacterStreamValue( new StringReader( x ), x.length() ), 14 );
    }
    else
    {
      setUpdateValue( column, x, 5 );
    }
  }



  /**
   * Validates the column, then replaces any earlier staged value for it; the entry is returned so
   * callers can fill in length or extra.
   */
  private ColumnUpdate setUpdateValue( int columnIndex, Object x, int dataType ) throws SQLException
  {
    prepareColumnUpdate( columnIndex );
    ColumnUpdate obj = new ColumnUpdate();
    obj.value = x;
    obj.type   = dataType;
    obj.set    = true;
    if( this.pendingUpdates == null )
      this.pendingUpdates = new ColumnUpdate[ columnInfo.getColumnCount() ];
    this.pendingUpdates[ columnIndex-1 ] = obj;
    return obj;
  }


  /**
   * Only checks that this result set is updatable.
   */

  public void refreshRow() throws SQLException
  {
    checkUpdatable();
  }


  public void cancelRowUpdates()
  {
    // Drops every staged column at once; the next update reallocates the array.
    this.pendingUpdates = null;
  }


  abstract void doInsertRow() throws SQLException;


  /**
   * Only valid on the insert row; with nothing staged it returns without calling doInsertRow.
   */
  public void insertRow() throws SQLException
  {
    checkUpdatable();

    if( !this.inInsertRow )
      throw OraDriver.createSqlException( "Not on insertrow." );

    if( this.pendingUpdates != null )
      doInsertRow();
  }

  /*
   * Re-reads the listed columns of a cached row from the database by its rowid.
   */
  void fetchColumnsByRowid( int rowIdx, Vector columnList, String rowid ) throws SQLException
  {
      // An empty cache or an out-of-range row index makes this return without touching the
      // database.
      if( rows == null || rowIdx < 0 || rowIdx >= rows.size() )
          return;
      Statement stmt = connection.createStatement();
      try {
      // For columns A and B and rowid R this builds select "A","B" from followed by the encoding
      // field and where rowid='R'; the double quotes keep the column names case-sensitive.
      StringBuffer select = new StringBuffer();
      select.append( "select " );
      int len = columnList.size();
      for( int i = 0; i < len; i++ ) {
          String columnName = (String)columnList.elementAt( i );
          select.append( '"' ).append( columnName ).append( '"' );
          if( i < len - 1 )
              select.append( ',' );
      }
      select.append( " from " ).append( encoding ).append( " where rowid='" );
      select.append( rowid );
      select.append( '\'' );
      ResultSet rset = stmt.executeQuery( select.toString() );
      rset.next();
      for( int i = 0; i < len; i++ ) {
          byte value[] = rset.getBytes((String)columnList.elementAt( i ) );
          Object dataRow[] = (Object[])rows.elementAt( rowIdx );
          // Values are stored as raw bytes at the column's cached position; a database null
          // becomes an empty byte array.
          dataRow[ findColumn((String)columnList.elementAt( i )) - 1 ] = value != null ? value : new byte[0];
          rows.setElementAt( dataRow, rowIdx );
      }

      rset.close();
      } finally {
      // The statement is closed whether or not the query succeeds.
      stmt.close();
      }
  }

  /**
   * Returns the staged value without conversion; reading an unset column on the insert row fails
   * with SQL state S1010.
   */
  private Object getInsertValue( int columnIndex ) throws SQLException
  {
    checkColumnIndex( columnIndex );
    if( this.pendingUpdates == null || this.pendingUpdates[columnIndex - 1] == null )
      throw OraDriver.createSqlException( this.connection,
                                          "Value for column "+columnIndex +" was not set on insert row.",
                                          "S1010" );
    else
      return this.pendingUpdates[columnIndex - 1].value;
  }


  /**
   * Returns the value of the designated column in the current row as a long value.
   */

  public long getLong( int columnIndex ) throws SQLException
  {
    if( this.inInsertRow )
      return ((Number) getInsertValue( columnIndex )).longValue();
    return super.getLong( columnIndex );
  }


  public Object getObject( int columnIndex ) throws SQLException
  {
    if( this.inInsertRow )
      return getInsertValue( columnIndex );
    return super.getObject( columnIndex );
  }


  /**
   * Returns the value of the designated column in the current row as a String value.
   */

  public String getString( int columnIndex ) throws SQLException
  {
    if( this.inInsertRow )
      return (String) getInsertValue( columnIndex );
    return super.getString( columnIndex );
  }
}
