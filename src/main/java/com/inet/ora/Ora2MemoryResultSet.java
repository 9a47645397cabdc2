/*
 * Holds every row of a query in memory, fetched block by block when the result set is built, so
 * scrolling runs without further server calls. When a vector of rowids is supplied, rowLobs runs
 * parallel to rows and lets updateRow, deleteRow and executeInsert change the base table by rowid
 * through generated SQL. The table name comes from the select text; when it cannot be found, or no
 * rowids were given, the set stays read-only. Changed values wait in insertValues until updateRow
 * or an insert consumes and clears them.
 */
package com.inet.ora;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

public abstract class Ora2MemoryResultSet extends UpdatableResultSet implements ResultSet {

  /**
   * Get a byte array for a field (internal low level implementation).
   *
   * @param columnIndex  the first column is 1, the second is 2, ...
   * @return the array, or null if the field is SQL NULL
   * @throws SQLException if the parameter is invalid
   */
  @Override
final byte[] getColumnBytes( int columnIndex ) throws SQLException{
    try{
      checkOpen();
      checkColumnIndex( columnIndex );
      checkValidRow();
      // Each row is an Object[] of byte arrays, one per column; an empty array stands for SQL NULL
      // and sets lastValueNull.
      byte[] result = (byte[])( (Object[])rows.elementAt( rowIndex ) )[columnIndex - 1];
      if( result.length != 0 ){
        lastValueNull = false;
        return result;
      }
      lastValueNull = true;
      return null;
    }catch(Throwable e){
       // Any failure, including a bad cast or index, is wrapped as an SQLException.
       throw OraDriver.factory.createSQLException( connection,e );
    }
  }

  @Override
public int getType() {
    return ResultSet.TYPE_SCROLL_INSENSITIVE;
  }

  @Override
public int getConcurrency(){
    // Without rowids no row can be addressed, so the set is read-only whatever concurrency says.
    if(rowLobs == null || concurrency == ResultSet.CONCUR_READ_ONLY){
      return ResultSet.CONCUR_READ_ONLY;
    }
    return ResultSet.CONCUR_UPDATABLE;
  }

  /**
   * Writes the changed values of the current row to the database, identified by its rowid.
   */
  @Override
public void updateRow() throws SQLException{
    checkUpdatable();
    if( inInsertRow ){
      throw OraDriver.factory.createSQLException( connection, "Cannot update row while standing on insertrow." );
    }
    checkValidRow();
    // insertValues is null when nothing was changed, and then no UPDATE is sent.
    if( insertValues != null ){
      updateRowData();
    }
  }

  @Override
public void deleteRow() throws SQLException{
    checkUpdatable();
    if( inInsertRow ){
      throw OraDriver.factory.createSQLException( connection, "Currently on insertrow." );
    }
    checkValidRow();
    Statement stmt;
    // The rowid at the same index as the current row names the row to delete.
    byte[] rId = (byte[])rowLobs.elementAt( rowIndex );
    stmt = connection.createStatement();
    try{
      stmt.execute("delete from "+baseName+" where rowid ='" +
                   connection.encodeRowId( rId,-1 ) + "'");
    }finally{
      stmt.close();
    }
    // rows and rowLobs are parallel vectors, so both lose the same index to stay aligned.
    rows.removeElementAt( rowIndex );
    rowLobs.removeElementAt( rowIndex );
    rowCount--;
    // If the deleted row was the last one the cursor steps back. For example, with 3 rows at index
    // 2 the result is 2 rows at index 1; at a middle index the same index now holds the next row.
    if( rowCount == 0 ){
      rowIndex = -1;
    }else
    if( rowIndex == rowCount ){
      rowIndex -= 1;
    }
  }

  Ora2MemoryResultSet() {
  }

  Ora2MemoryResultSet(OraStatement statement, OraColumnDescription columnDescription,
    OraPreparePoolEntry entry) throws SQLException {
    super( statement, columnDescription, entry );
    // All rows are fetched here, so the constructor returns only after the whole query has been
    // read.
    rows = fetchAllRows();
  }

  Ora2MemoryResultSet( OraStatement statement, OraColumnDescription desc, OraPreparePoolEntry entry,
                       java.util.Vector rowIds, String select ) throws SQLException{
    this( statement, desc, entry );
    this.rowLobs = rowIds;
    cursorName = select;
    // baseName is used unquoted in the generated DELETE, INSERT and UPDATE statements.
    baseName = extractTableName( select );
    concurrency = ResultSet.CONCUR_UPDATABLE;
    if( baseName == null ){
      concurrency = ResultSet.CONCUR_READ_ONLY;
      addWarning( "Cannot determine tablename from statement. Downgrade to ResultSet.TYPE_SCROLL_INSENSITIVE / ResultSet.CONCUR_READ_ONLY.");
    }
  }

  final void checkValidRow() throws SQLException{
    // rowIndex -1 means the cursor is on no row.
    if( rowCount == 0 || rowIndex == -1 || rowIndex >= rows.size() ){
      throw OraDriver.factory.createSQLException( connection, "Not on a valid row. <" + rowIndex + ">" );
    }
  }

  final java.util.Vector fetchAllRows() throws SQLException{
    try{
      Vector result = new Vector();
      // rData is a one-element out holder that fetchRows fills with the block it read.
      Vector[] rData = new Vector[1];
      rowCount = 0;
      int fetched = fetchSize;
      long fetchFlags = 32848L;
      boolean lastBlock;
      do{
        // With maxRows set, the last fetch asks only for the remainder. For example, maxRows 100
        // and fetchSize 30 give fetches of 30, 30, 30, then 10. The loop stops once the remainder
        // is 0.
        if(maxRows != 0 && rowCount + fetchSize > maxRows){
          fetched = maxRows - rowCount;
          if(fetched == 0){
            return result;
          }
          fetchFlags |= 0x80L; // limits the total rows of the statement
        }

        // fetchRows returning false marks the last block, which ends the loop after its rows are
        // added.
        lastBlock = !connection.protocol.fetchRows( cursor.getCursorId(),columns,fetchFlags,fetched,rData,fetchOptions,bufferSize );
        int size = rData[0].size();
        for(int i=0; i<size; i++){
          result.addElement(rData[0].elementAt(i) );
        }

        // rowCount counts all rows fetched so far and feeds the maxRows check above.
        rowCount += size;
      }while(!lastBlock);
      return result;
    }catch(Throwable e){
      throw OraDriver.factory.createSQLException( connection, e );
    }
  }

  final void executeInsert() throws SQLException{
    try{
      int top = insertValues.length;
      StringPuffer b = new StringPuffer();
      Vector columnNames = new Vector();
      int columns = 0;
      b.append("{call insert into ");
      b.append(baseName);
      b.append('(');
      boolean insFields = true;
      // Only changed columns, those with a non-null value, are named; an INSERT with nothing
      // changed still gets a call with empty lists.
      for(int i=0;i<top;i++){
        if( insertValues[i] != null ){
          if( !insFields ){
            b.append(',');
          }else{
            insFields = false;
          }
          String name = this.columns.getName( i );
          columnNames.add( name );
          b.append('"').append(name).append('"');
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
      // The new rowid comes back through the last parameter. For example, with columns 0 and 2 set
      // there are two value placeholders and the rowid is out parameter 3.
      b.append(") returning rowid into ?}");
      OraCallableStatement stmt = (OraCallableStatement)connection.prepareCall(b.toString());
      String id;
      byte[] rowId;
      try{
      stmt.tableName = baseName;
      stmt.columnNames = columnNames;
      stmt.columnValues = columnValues;
      int o = 0;
      for(int i=0;i<top;i++){
        if( insertValues[i] != null ){
          stmt.parameters.setParam( o++, insertValues[i] );
          // Each value is cleared once bound so the next insert or update starts empty.
          insertValues[i] = null;
        }
      }
      int ret = o+1;
      stmt.registerOutParameter(ret,Types.VARCHAR);
      stmt.executeUpdate();
      // The rowid is read twice: as a String for the reselect query and as bytes for rowLobs.
      id = stmt.getString(ret);
      rowId = stmt.getBytes(ret);
      }finally{
        stmt.close();
      }
      b.setLength(0);
      // The new row is read back by rowid with every column, so rows holds the values as the
      // database stored them, not just those inserted.
      b.append("select ");
      for(int i=0;i<this.columns.getColumnCount();i++){
        b.append('"').append(this.columns.getName( i )).append('"');
        if( i<this.columns.getColumnCount()-1){
          b.append(',');
        }
      }
      b.append(" from ").append(baseName).append(" where rowid = '").append(id).append('\'');
      Statement st = connection.createStatement();
      try{
      ResultSet rs = st.executeQuery( b.toString() );
      rs.next();
      // The row is taken from the in-memory rows of the nested result set, which relies on it
      // being an OraResultSet.
      rows.addElement(((OraResultSet)rs).rows.elementAt(0));
      rs.close();
      }finally{
        st.close();
      }
      // The new row is appended at the end and becomes the current row, only once rows holds it.
      rowIndex = rowLobs.size();
      rowLobs.addElement(rowId);
      rowCount++;
    }catch(Throwable e){
       throw OraDriver.factory.createSQLException( connection, e );
    }
  }

  final void updateRowData() throws SQLException{
    try{
      int top = insertValues.length;
      StringPuffer b = new StringPuffer();
      Vector columnNames = new Vector();
      b.append("update ").append(baseName).append(" set ");
      boolean insFields = true;
      // As in executeInsert, only non-null changed columns become "name" = ? pairs, bound in the
      // same order below.
      for(int i=0;i<top;i++){
        if(insertValues[i] != null){
          if( !insFields ){
            b.append(',');
          }else{
            insFields = false;
          }
          String name = this.columns.getName( i );
          columnNames.add( name );
          b.append('"').append( name ).append( "\" = ?" );
        }
      }
      b.append(" where rowid = '");
      byte[] rId = (byte[])rowLobs.elementAt(rowIndex);
      // The rowid bytes become the literal through the deprecated String constructor, one char per
      // byte.
      String id = new String(rId,0,0,rId.length);
      b.append(id);
      b.append('\'');
      OraPreparedStatement stmt = (OraPreparedStatement)connection.prepareStatement(b.toString());
      try{
      int c = 0;
      for(int i=0;i<top;i++){
        if( insertValues[i] != null ){
          stmt.parameters.setParam( c++, insertValues[i] );
          insertValues[i] = null;
        }
      }
      stmt.executeUpdate();
      }finally{
        stmt.close();
      }
      // The row index, the changed column names and the rowid go to fetchRowByRowid after the
      // UPDATE has run.
      fetchRowByRowid( rowIndex,columnNames, id );
    }catch(Throwable e){
      throw OraDriver.factory.createSQLException( connection, e );
    }
  }

}
