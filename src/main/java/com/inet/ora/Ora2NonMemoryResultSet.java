package com.inet.ora;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

/**
 * Keeps only the rowids of all rows. Row data is fetched by rowid in windows of at most fetchSize
 * rows, so changes made by others show up.
 */
public abstract class Ora2NonMemoryResultSet extends UpdatableResultSet implements ResultSet {

  /**
   * the statement to get the data for the rows
   */
  OraPreparedStatement fetchStatement = null;

  /**
   * These are inclusive indexes into rowLobs, or -1 before the first fetch.
   */
  int windowStart = -1;
  int windowEnd = -1;
  int fetchDirection = 1; // 1 = forward, 2 = reverse
  /**
   * A row's index in rows is rowIndex - anchorRow + windowOffset, which equals rowIndex -
   * windowStart.
   */
  int windowOffset = 0;
  int anchorRow = 0;
  int paramOffset = 0; // offset for the dynamic added bind params in fetchStatement
  private boolean windowValid = false; // true once the current window has been fetched
  private boolean windowStale = false; // set when the rowids changed and the window must be refetched

  /**
   * NOT SUPPORTED FOR THIS RESULTSET.
   */
  @Override
public void setFetchSize(int size) throws SQLException{}

  @Override
public void close(){
    super.close();
    if(fetchStatement!=null){
      fetchStatement.close();
    }
  }

    /**
     * @param columnIndex  the first column is 1, the second is 2, etc.
     * @return the field bytes or null if the field is SQL NULL
     */
  @Override
final byte[] getColumnBytes( int columnIndex ) throws SQLException{
    if( rowLobs.size() == 0) {
      throw OraDriver.factory.createSQLException( connection, "No rows available." );
    }
    if(this.isBeforeFirst() || this.isAfterLast()) {
      throw OraDriver.factory.createSQLException( connection, "Not on a valid row." );
    }

    // Refetch when the cursor left the window, nothing was fetched yet, or rowLobs changed.
    if(rowIndex > windowEnd || rowIndex < windowStart || !windowValid || windowStale ){
      int ids = rowLobs.size();
      fetchDirection =
        ( rowIndex > previousRow ?
            1 : 2 );

      // Moving forward puts the current row at the start of the window, and moving back puts it at
      // the end, each clipped to rowLobs. For example, with fetchSize 64 and 200 rowids, forward to
      // row 180 gives 136..199, and back to row 30 gives 0..63.
      if ( fetchDirection == 1 ){
        windowEnd = rowIndex + fetchSize - 1;
        if ( windowEnd > ids -1 )
          windowEnd = ids -1;
        windowStart = windowEnd - fetchSize + 1;
        if ( windowStart < 0 )
          windowStart = 0;
      }
      else {
        windowStart = rowIndex - fetchSize + 1;
        if ( windowStart < 0 )
          windowStart = 0;
        windowEnd = windowStart + fetchSize - 1;
        if ( windowEnd > ids -1 )
          windowEnd = ids -1;
      }

      windowOffset = rowIndex - windowStart;
      anchorRow = rowIndex;
      for( int i = 0; i < fetchSize; i++ ){
        if(i < ids)
        {
          // The rowids are bound after the paramOffset parameters taken from the original query.
          // Their order within the IN list does not matter, because the rows are matched by rowid
          // below.
          fetchStatement.parameters.setInParameter(Math.min(ids, fetchSize) - i + paramOffset - 1,
              6,
              rowLobs.elementAt(windowStart + i),
              0,
              11,
              0);
        }
        else
        {
          // Unused IN-list slots get NULL, which matches no row.
          fetchStatement.setNull(i + 1 + paramOffset, Types.VARCHAR);
        }
      }
      OraResultSet rs = (OraResultSet)fetchStatement.executeQuery();
      rs.next();
      if(rows == null){
        rows = new Vector(fetchSize);
      }
      rows.clear();

      // This is the number of rows the window should hold.
      int constVal = Math.min(rowLobs.size() - windowStart, fetchSize);

      int rsSize = rs.rows.size();

      for ( int j = 0; j < constVal; j++){
        final byte[] bv = (byte[])rowLobs.elementAt(windowStart + j);
        Object[] row;
        // first look whether the fetched row at the same position has the same rowid,
        // this avoids the search loop below
        if (j < rsSize && OraConnection.sameRowId(bv,(byte[])(row = (Object[])rs.rows.get(j))[row.length-1]) ) {
          rows.add(row);
        }
        else {

          boolean found = false;
          // search the fetched rows for the same rowid
          for ( int k = 0; k < rsSize; k++ ) {
            row = (Object[])rs.rows.get(k);
            if ( OraConnection.sameRowId(bv, (byte[])row[row.length-1]) ) {
              rows.add(row);
              found = true;
              break;
            }
          }
          if (!found) {
            // remove from rowset -> record is invisible for resultset or deleted
            rowLobs.removeElementAt(windowStart + j);
            constVal--;
            j--;
          }
        }
      }
      rs.close();
      windowValid = true;
      windowStale = false;

    }//~end: if has to refetch
    final int row = rowIndex - anchorRow + windowOffset;
    // An index past the fetched rows means the current rowid was just dropped.
    if( row >= rows.size() ) {
        throw OraDriver.factory.createSQLException( connection, "Current row was deleted.","01001" );
    }
    byte[] result = (byte[])( (Object[])rows.elementAt( row ) )[columnIndex - 1];
    if( result.length != 0 ){
      lastValueNull = false;
      return result;
    }
    lastValueNull = true;
    return null;
  }

  /**
   * This count shrinks as vanished rows are dropped during fetches.
   */
  final int getRowCount(){
    return rowLobs.size();
  }

  /**
   * Writes the changed values of the current row to the database, identified by its rowid.
   */
  @Override
public void updateRow() throws SQLException {
    checkUpdatable();
    checkOnValidRow();
    if( inInsertRow )
      throw OraDriver.factory.createSQLException( connection, "Cannot update row while standing on insertrow." );
    if( insertValues != null )
      updateRowData();
  }

  @Override
public void deleteRow() throws SQLException {
    checkUpdatable();
    if( inInsertRow )
      throw OraDriver.factory.createSQLException( connection, "Currently on insertrow." );
    checkOnValidRow();
    Statement stmt;
    byte[] rId = (byte[])rowLobs.elementAt( rowIndex );
    stmt = connection.createStatement();
    try {
      stmt.execute("delete from "+baseName+" where rowid ='" +
                   connection.encodeRowId( rId,-1 ) + "'");
    } finally {
      stmt.close();
    }

    rowLobs.removeElementAt( rowIndex );
    // The cursor steps back so the next move lands on the row that followed. The window is
    // refetched on the next access.
    rowIndex--;
    windowStale = true;
  }

  Ora2NonMemoryResultSet( OraStatement statement, OraColumnDescription columnDescription, OraPreparePoolEntry entry,
                          java.util.Vector rowIds, String select, boolean updatable, OraParameters params )
           throws SQLException {

    super( statement, columnDescription, entry );

    // The fetch statement has one placeholder per page row, so the page size is capped.
    if (fetchSize > 64)
        fetchSize = 64;

    resultType = ResultSet.TYPE_SCROLL_SENSITIVE;
    // Only a result set asked for as updatable can be updatable.
    if(updatable){
      baseName = extractTableName( select );
      if( baseName == null ){
        addWarning( "Cannot determine tablename from statement. Downgrade to ResultSet.TYPE_SCROLL_SENSITIVE / ResultSet.CONCUR_READ_ONLY.");
        concurrency = ResultSet.CONCUR_READ_ONLY;
      }else{
        concurrency = ResultSet.CONCUR_UPDATABLE;
      }
    } else concurrency = ResultSet.CONCUR_READ_ONLY;

    this.rowLobs = rowIds;
    this.cursorName = select;
    fetchStatement = buildFetchStatement(cursorName, params);
  }

  final void executeInsert() throws SQLException{
    try{
      int top = insertValues.length;
      StringPuffer b = new StringPuffer();
      Vector columnNames = new Vector();
      int columns = 0;
      b.append( "{call insert into ").append( baseName ).append( "( " );
      boolean insFields = true;
      for(int i=0;i<top;i++){
        if( insertValues[i] != null ){
          if( !insFields ){
            b.append(',');
          }else{
            insFields = false;
          }
          String name = this.columns.getName( i );
          columnNames.add( name );
          b.append('"').append( name ).append('"');
        }
      }
      b.append(") values(");
      Vector columnValues = new Vector();
      for(int i=0;i<top;i++){
        if( insertValues[i] != null ){
          if( columns++ != 0 ){
            b.append(',');
          }
          b.append('?');
          columnValues.addElement("?");
        }
      }
      b.append(") returning rowid into ?}");
      OraCallableStatement stmt = (OraCallableStatement)connection.prepareCall(b.toString());
      byte[] rowId;
      try {
      stmt.tableName = baseName;
      stmt.columnNames = columnNames;
      stmt.columnValues = columnValues;
      int o = 0;
      for(int i=0;i<top;i++){
        if( insertValues[i] != null ){
          stmt.parameters.setParam( o++, insertValues[i] );
          insertValues[i] = null;
        }
      }
      int ret = o+1;
      stmt.registerOutParameter(ret,Types.VARCHAR);
      stmt.executeUpdate();
      rowId = stmt.getBytes(ret);
      } finally {
        stmt.close();
      }
      // The new row becomes current. Its data is read on the next access, because the window is
      // marked stale.
      rowIndex = rowLobs.size();
      rowLobs.addElement(rowId);
      windowStale = true;
    } catch( Throwable e ) {
       throw OraDriver.factory.createSQLException( connection, e );
    }
  }

  final void updateRowData() throws SQLException{
    try{
      StringPuffer b = new StringPuffer();
      Vector columnNum = new Vector();
      Vector columnNames = new Vector();
      int top = insertValues.length;
      b.append("update ").append(baseName).append(" set ");
      boolean insFields = true;
      for(int i=0;i<top;i++){
        if(insertValues[i]!=null){
          if(!insFields){
            b.append(',');
          }
          insFields = false;
          columnNum.addElement(new Integer(i+1));
          String name = this.columns.getName( i );
          columnNames.add( name );
          b.append('"').append( name ).append( "\"=?" );
        }
      }
      // The rowid is bound as the last parameter, at c+1 after the value parameters.
      b.append(" where rowid=?");
      byte[] rId = (byte[])rowLobs.elementAt(rowIndex);
      String id = new String(rId,0,0,rId.length);
      OraPreparedStatement stmt = (OraPreparedStatement)connection.prepareStatement(b.toString());
      try {
      int c = 0;
      for(int i=0;i<top;i++){
        if( insertValues[i] != null ){
          stmt.parameters.setParam( c++, insertValues[i] );
          insertValues[i] = null;
        }
      }
      stmt.setString(c+1,id);
      stmt.executeUpdate();
      } finally {
        stmt.close();
      }
      // The index is into the window rows, not into rowLobs.
      fetchRowByRowid(rowIndex-this.anchorRow+windowOffset,columnNames, id );

    }catch(Throwable e){
      throw OraDriver.factory.createSQLException( connection, e );
    }
  }

  private OraPreparedStatement buildFetchStatement(String sql, OraParameters paramsFrom) throws SQLException{
    // The original select is extended with an IN list of fetchSize rowid placeholders.
    StringPuffer b = OraStatement.buildRowIdQuery(connection, sql, true, null);
    b.append(" where rowid in(?");
    for(int i=1; i<fetchSize; i++){
      b.append(",?");
    }
    b.append(')');
    OraPreparedStatement ret = (OraPreparedStatement)connection.prepareStatement(b.toString());
    // setup the fetchStatement
    ret.setFetchSize(fetchSize);
    ret.setMaxFieldSize(fetchOptions);
    ret.setMaxRows(maxRows);

    if (paramsFrom != null){
       // The original query's own parameters come first and are copied over. For example, 2 of
       // them with fetchSize 64 give paramCount 66 and paramOffset 2.
       paramOffset = ret.parameters.paramCount - fetchSize;
       for(int i=0; i < paramOffset; i++){
           ret.parameters.params[i] = paramsFrom.params[i];
       }
    }
    return ret;
  }

  final void checkOnValidRow() throws SQLException{
    if( isBeforeFirst() || isAfterLast() ){
      throw OraDriver.factory.createSQLException( connection, "Not on a valid row." );
    }
  }

}
