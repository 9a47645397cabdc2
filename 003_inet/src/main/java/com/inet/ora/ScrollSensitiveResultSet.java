package com.inet.ora;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

/*
 *  @(#)ScrollSensitiveResultSet.java
 *  Implements a ORACLE TYPE_SCROLL_SENSITIVE ResultSet. 
 */

public class ScrollSensitiveResultSet extends UpdatableResultSet implements ResultSet {

    /**
     * fetchStatement selects rows by rowid. lobCache holds the rowids of all rows, while
     * currentRows holds only the loaded window.
     */
    OraPreparedStatement fetchStatement = null;
    /**
     * These are inclusive lobCache indexes of the loaded window, and they stay -1 until the first
     * load.
     */
    int windowStart = -1;
    int windowEnd = -1;
    static final int FORWARD = 1;
    static final int REVERSE = 2;
    int direction = FORWARD; 
    /**
     * rowOffset2 is anchorRow's position in the window, so row r sits at r - anchorRow +
     * rowOffset2, which is r - windowStart.
     */
    int rowOffset2 = 0;
    int anchorRow = 0;
    /**
     * Number of parameters of the original query that come before the rowid list.
     */
    int paramOffset = 0;
    private boolean windowLoaded = false;
    /**
     * Set by insert and delete to force a window reload on the next read.
     */
    private boolean dirty = false;
    
    /**
     * fetchStatement was built with fetchSize rowid placeholders, so fetchSize must not change
     * afterwards.
     */
    public void setFetchSize( int rows ) throws SQLException {
        // not implemented in this resultset version
    }
    
    public void close() {
        super.close();
        if( fetchStatement!=null ) fetchStatement.close();
    }

    /**
     * Returns the raw bytes of a column in the current row, or null if the value is SQL NULL.
     * Refetches the window of rows around the current row when needed.
     */
    byte[] getRawBytes( int columnIndex )
      throws java.sql.SQLException {
        if (lobCache.size() == 0)
          throw OraDriver.newError( "No rows available." );
        if (isBeforeFirst() || isAfterLast())
          throw OraDriver.newError( "Not on a valid row." );        
        // Reload when the row is outside the window, nothing is loaded yet, or rows were inserted
        // or deleted.
        if( rowIndex>windowEnd || rowIndex<windowStart || !windowLoaded || dirty) { 
            // first refetch the next rows into the result set
            int rowCount = lobCache.size();
            // the direction of the last move decides whether the window
            // is built forward or backward from the current row
            if (rowIndex > previousRow) {
              direction = FORWARD;
            } else {
              direction = REVERSE; 
            }
            // Forward windows end fetchSize-1 rows after the cursor and reverse ones start
            // fetchSize-1 rows before it, both clamped to the rows. With fetchSize 10 and 25 rows:
            // forward at 20 gives 15..24, reverse at 20 gives 11..20, reverse at 5 gives 0..9.
            if (direction == FORWARD) {
              windowEnd = rowIndex+fetchSize-1;
              if (windowEnd > rowCount - 1) {
                windowEnd = rowCount-1;
              }
              windowStart = windowEnd-fetchSize+1;
              if (windowStart<0) {
                windowStart = 0;
              };
            } else {
              windowStart = rowIndex-fetchSize+1;                                     
              if (windowStart<0) {
                windowStart = 0;
              }
              windowEnd = windowStart+fetchSize-1;
            
              if (windowEnd > rowCount - 1) {
                windowEnd = rowCount-1;
              }
            }  
            rowOffset2 = rowIndex-windowStart;
            anchorRow = rowIndex;
            // Window rowids are bound in reverse order into the zero-based slots after
            // paramOffset, and unused slots get NULL, which matches no rowid. With fetchSize 3 and
            // 2 rows, slots 1 and 0 take rows 0 and 1 and slot 2 is NULL.
            for (int i=0; i < fetchSize; i++) {
              if (i < rowCount) {
                fetchStatement.params.setValue( Math.min( rowCount, fetchSize ) - i + paramOffset - 1, 
                                            6, lobCache.elementAt( windowStart+i ), 0, 11, 0 );
              } else
                fetchStatement.setNull( i+1 + paramOffset, Types.VARCHAR );
            }
            // fetch rows
            OraResultSet fetchRstmt = (OraResultSet)fetchStatement.executeQuery();
            // set meta data and fetch first row
            fetchRstmt.next();            
            // allocate rows
            if( currentRows==null )
                currentRows = new Vector( fetchSize );
            // The window is rebuilt in lobCache order, whatever order the query returned its rows
            // in.
            currentRows.clear();
            
            int shownFetchSize = Math.min( lobCache.size()-windowStart, fetchSize );
            // Fewer rows can come back than rowids sent when rows were deleted in the database.
            int arraySize = fetchRstmt.currentRows.size(); 
            for (int i=0;i < shownFetchSize;i++) {
              byte[] key = (byte[])lobCache.elementAt(windowStart+i);
               // trivial case is that same row is the 'rowOffset'-row in array
               if (i < arraySize) {
                 // The rowid of each fetched row is read from its last column.
                 Object[] fetchValues = (Object[])fetchRstmt.currentRows.get(i);
                 byte[] row2key = (byte[])fetchValues[fetchValues.length-1];
                 if (OraConnection.bytesEqual(key, row2key)) {
                   currentRows.add(fetchValues);
                   continue;
                 }
               }
               // hard way find the right row by ROWID
               boolean found=false;
               // Linear search for the rowid when the row is not at the same position.
               for (int j=0; j < arraySize; j++) {
                 Object[] fetchValues = (Object[])fetchRstmt.currentRows.get( j );
                 byte[] row2key = (byte[])fetchValues[fetchValues.length-1];
                 if (OraConnection.bytesEqual(key, row2key)) {
                     currentRows.add( fetchValues );
                     found=true;
                     break;
                 }
               }
               // A rowid without a row is dropped from lobCache. i and shownFetchSize step back so
               // the rowid that moves into this slot is checked next, and the row count shrinks.
               if (!found) {
                 // that row does not exist anymore
                   lobCache.removeElementAt( windowStart+i );  // remove key from list
                   i--;
                   shownFetchSize--;
               } 
           }
            fetchRstmt.close();
            // set attributes
            windowLoaded=true;
            dirty=false;
        }
        // The 2dim byte[] array currentRows has in each row all column values.
        // here we read the column value, which is at offset(colIndex-1) of the
        // current row.                    
        int offset = rowIndex - anchorRow + rowOffset2;
        // When rows vanished the window is shorter than expected, and the cursor position may have
        // no row.
        if (offset >= currentRows.size())
          throw OraDriver.newError( connection, "Current row was deleted.", "01001");
        byte[] columnVal = (byte[])((Object[])currentRows.elementAt(offset))[columnIndex-1];
        // if we have elements, return the values, otherwise return null
        if (columnVal.length != 0) {
            lastNull = false;
            return columnVal;
        }
        lastNull = true;
        return null;
    }
    
     /**
      * Counts rowids, so it reflects rows found deleted during window loads.
      */
     int getRowCount() {
        return lobCache.size();
    }
    
   /**
     * The method updateRow cannot be called when the cursor is on the insert row.
     * This method completes the process of updating a row of this ResultSet object in the corresponding db row. 
     * It is called on an updatable ResultSet object after one or more updateXXX methods have been called to update the resultset.
     * In order to update x number of columns, it needs to be called only once.
     */
    public void updateRow()
      throws java.sql.SQLException {
        // check if we have an updatable ResultSet
        checkUpdatable();
        // check if we are on a valid row
        checkValidRow();
        // updateRow cannot be called with cursor standing on insertrow
        if( inserting ) 
            throw OraDriver.newError( "Cannot update row while standing on insertrow." );
        // only do update if something was modified
        if( pendingValues!=null ) {
            updateInDb();
        }
    }

    /**
     * The method deleteRow cannot be called when the cursor is on the insert row.
     * This method deletes the current row in the corresponding db row, and in the ResultSet object.
     */
    public void deleteRow()
      throws java.sql.SQLException {
        // check if we have an updatable ResultSet
        checkUpdatable();
        // deleteRow cannot be called with cursor standing on insertrow
        if( inserting )
            throw OraDriver.newError( "Currently on insertrow." );
        // check if we are on a valid row
        checkValidRow();
         // delete the current row
        byte[] rowIdBytes = (byte[])lobCache.elementAt(rowIndex); 
        // Only the rowid is removed here, and dirty makes the next read reload the window. The
        // cursor moves to the previous row, or to -1 when row 0 was deleted.
        Statement delStmt = connection.createStatement();
        try {
        delStmt.execute( "delete from "+tableName+" where rowid ='"+connection.formatRowId( rowIdBytes, -1 )+"'" );
        } finally {
        delStmt.close();        
        }
         // and remove row
        lobCache.removeElementAt( rowIndex );
         // update pointers in logical arrray
        rowIndex--;
        dirty = true;
    }

   ScrollSensitiveResultSet( OraStatement stmt, ColumnInfo columns, OraCursor cursor, Vector lobCache, String statement, boolean isUpdatable, StatementParams sParams )
      throws java.sql.SQLException {
        super( stmt, columns, cursor );
        // Each window binds fetchSize rowids, so the cap limits the IN list to 64 placeholders. It
        // must come before prepareWindowStatement builds that list.
        if(fetchSize>64) fetchSize = 64;
        resultSetType = ResultSet.TYPE_SCROLL_SENSITIVE; // kind of result set
        if( isUpdatable ){
          // we have a SCROLL_SENSITIVE and CONCUR_UPDATABLE cursor 
          // determine the quoted tablename from the SQL statement
          tableName = parseTableName( statement );
          // we failed checking valid tablename
          if( tableName==null ){
            addWarning( "Cannot determine tablename from statement. Downgrade to ResultSet.TYPE_SCROLL_SENSITIVE / ResultSet.CONCUR_READ_ONLY." ); 
            concurrency = ResultSet.CONCUR_READ_ONLY;
          }
          else
              concurrency = ResultSet.CONCUR_UPDATABLE;
        }else
          concurrency = ResultSet.CONCUR_READ_ONLY;
        // lobCache holds the rowids of all rows, in order, and every window is fetched from it.
        this.lobCache = lobCache;
        cursorName = statement;
        // prepare the statement that fetches a window of rows by rowid
        fetchStatement = prepareWindowStatement( cursorName, sParams );
    }
    
    /* This methods builds an insert statement from the columns and values copied into this
     * ResultSet and executes it. The rowid of the inserted row is added to the row keys,
     * the row itself is loaded with the next window fetch.
     */    
    void doInsert() 
      throws java.sql.SQLException {
        // Unlike the insensitive set, the new row is not read back here. Its rowid is appended,
        // and dirty makes the next read fetch it.
        try {
            StringBuffer sbInsert = new StringBuffer();
            Vector placeholders = new Vector();
            Vector colNames = new Vector();
            int colNumbers = pendingValues.length;
            // build init SQL clause
            sbInsert.append( "{call insert into "+tableName+"( " );
            boolean first = true;
            for( int i=0; i<colNumbers; i++ ) 
                if( pendingValues[i]!=null ) {
                    if( !first )
                        sbInsert.append( ',' );
                    else
                        first = false;
                    String columnName = columnInfo.getColumnName( i );
                    colNames.add( columnName );
                   sbInsert.append( '"' ).append( columnName ).append( '"' );
                }
            sbInsert.append( ") values(" );
            first=true;
            // build clause with ? for all columns
            for( int i=0; i<colNumbers; i++ ) 
                if( pendingValues[i]!=null ){
                    if( !first )
                        sbInsert.append( ',' );
                    else
                        first = false;
                    sbInsert.append( '?' );
                    placeholders.addElement( "?" );
                }
            sbInsert.append( ") returning rowid into ?}" );
            // get the callablestatement and fake necessary fields (tableName, colNames, placeholders)
            OraCallableStatement cstmt = (OraCallableStatement)connection.prepareCall( sbInsert.toString() );
            byte[] rowIdByte;
            try {
            cstmt.tableName=tableName;
            cstmt.columnNames=colNames;
            cstmt.placeholders=placeholders;
            // set bindvariables
            int pos=0;
            for( int i=0; i<colNumbers; i++ ) 
                if( pendingValues[i]!=null ){
                    // Binding positions are zero-based; the rowid out parameter lands on the
                    // 1-based index after the values.
                    cstmt.params.setValue( pos++, pendingValues[i] );
                    pendingValues[i]=null;
                }
            // register output parameter for rowid
            cstmt.registerOutParameter( ++pos, Types.VARCHAR );
            // execute stmt
            cstmt.executeUpdate();
            // get the inserted rowid
            rowIdByte = cstmt.getBytes( pos );
            } finally {
            cstmt.close();
            }
            // update the lobCache
            rowIndex = lobCache.size();
            // rowIndex was set to the old size, so the cursor stands on the appended rowid.
            lobCache.addElement( rowIdByte );
            dirty = true; // fetch new
        }
        catch( Throwable t ) {
            throw OraDriver.toSqlException( t );
        } 
   }
    
 /**
   * Method does the update of a row in the database.
   */
 void updateInDb()
      throws java.sql.SQLException {
        try {
            StringBuffer sbUpdate = new StringBuffer();
            int colNumbers = pendingValues.length;
            Vector updateColumns = new Vector();
            // positions of the updated columns
            Vector listpos = new Vector(); 
            // build init SQL clause
            sbUpdate.append( "update " ).append( tableName ).append( " set " );
            boolean first = true;
            for( int i=0; i<colNumbers; i++ ) 
              if( pendingValues[i]!=null ) {
                if( !first )
                  sbUpdate.append( ',' );
                else first = false;
                  // count it for the next position
                listpos.addElement( new Integer( i+1 ));
                  String columnName = columnInfo.getColumnName( i );
                 updateColumns.add( columnName );
                  sbUpdate.append( '"' ).append( columnName ).append( "\"=?" );
              }
            sbUpdate.append(" where rowid='");
            byte[] r = (byte[])lobCache.elementAt(rowIndex);
            // Each byte becomes one char with a zero high byte.
            String rowid = new String(r, 0, 0, r.length);
            sbUpdate.append(rowid);
            sbUpdate.append( '\'' ); 
              
            OraPreparedStatement updateStmt = (OraPreparedStatement)connection.prepareStatement( sbUpdate.toString() );
            try {
            // assign insert bindvariables
            int pos=0;
            for( int i=0; i<colNumbers; i++ ) {
                if( pendingValues[i]!=null ){
                    updateStmt.params.setValue( pos++, pendingValues[i] );
                    pendingValues[i]=null;                    
                }
            }
            // do update
            updateStmt.executeUpdate();
            } finally {
            // The reload position is the row's index within the window, rowIndex - windowStart.
            updateStmt.close();
            }
            // reload modified row from db into visible rows
            reloadRowValues( rowIndex-anchorRow+rowOffset2 , updateColumns, rowid );            
        }
        catch( Throwable t ) {
            throw OraDriver.toSqlException( t );
        }
    }

    private OraPreparedStatement prepareWindowStatement( String sql, StatementParams sParams ) 
      throws SQLException {
        StringBuffer fetchStmt = OraStatement.buildQuery( connection, sql, true, null );
        // add where clause with all possible records as ?
        fetchStmt.append( " where rowid in(?" );
        // One placeholder per window row: fetchSize 4 gives in(?,?,?,?).
        for( int i=1;i<fetchSize;i++ ) fetchStmt.append( ",?" );
        fetchStmt.append( ')' );
        OraPreparedStatement ps = (OraPreparedStatement)connection.prepareStatement( fetchStmt.toString() );
        ps.setFetchSize( fetchSize );
        ps.setMaxFieldSize(cursorFlags);
        ps.setMaxRows(maxRows);
        if (sParams!=null) {
          // Parameters of the original query sit before the rowid list: 2 original parameters and
          // fetchSize 10 give paramCount 12 and paramOffset 2. Their infos are taken from sParams
          // so that each window fetch rebinds them.
          paramOffset = ps.params.paramCount - fetchSize;
          // copy old params, what is before the ? blocks
          for (int i=0; i < paramOffset; i++) ps.params.paramInfos[i] = sParams.paramInfos[i];
        }
        return ps;
    }
    
         
     /**
      * Method checks if we are on a valid row, i.e. not before the first or after the last row.
      */
   
    void checkValidRow()
      throws java.sql.SQLException {
        if( isBeforeFirst() || isAfterLast() )
            throw OraDriver.newError( "Not on a valid row." );
    }
}
