package com.inet.ora;

import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

/*
 *  @(#)ScrollInsensitiveResultSet.java
 *  Implements a ORACLE TYPE_SCROLL_INSENSITIVE ResultSet. 
 */

public class ScrollInsensitiveResultSet extends UpdatableResultSet implements ResultSet {

    /**
     * Returns the raw bytes of a column in the current row, or null if the value is SQL NULL.
     */
    byte[] getRawBytes( int columnIndex )
      throws java.sql.SQLException {
        // Checks run before the row lookup, so a closed set, a bad column index or a cursor off
        // the rows fails with an error instead of an index exception.
        try {
            checkOpen();
            checkColumnIndex( columnIndex );
            checkOnValidRow();
            // The 2dim byte[] array currentRows has in each row all column values.
            // here we read the column value, which is at offset(colIndex-1) of the
            // current row.
            byte[] columnVal = (byte[])((Object[])currentRows.elementAt(rowIndex))[columnIndex-1];
            // if we have elements, return the values, otherwise return null
            if (columnVal.length != 0) {
                // An empty array stands for SQL NULL, so lastNull is set on both paths and always
                // matches the value just returned.
                lastNull = false;
                return columnVal;
            }        
            lastNull = true;
            return null;
        }
        catch( Throwable t ) {
            // Every failure, including a cast or index error from the row lookup, leaves as an
            // SQLException.
            throw OraDriver.toSqlException( t );
        }
    }
    
    public int getType() {
        return ResultSet.TYPE_SCROLL_INSENSITIVE; 
    }
    
    public int getConcurrency() {
        // The result follows lobCache, which only the constructor that takes a rowid vector
        // assigns, and tableName, which is null when that constructor downgraded the set.
        return lobCache == null || tableName == null ? ResultSet.CONCUR_READ_ONLY : ResultSet.CONCUR_UPDATABLE;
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
        // updateRow cannot be called with cursor standing on insertrow
        if( inserting ) 
            throw OraDriver.newError( "Cannot update row while standing on insertrow." );
        // check if we are on a valid row
        checkOnValidRow();
        // only do update if something was modified
        if( pendingValues != null ) {
            // updateInDb reads pendingValues.length, so it runs only after an updateXXX call has
            // created the array.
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
        checkOnValidRow();
         // delete the current row
        byte[] rowIdBytes = (byte[])lobCache.elementAt(rowIndex); 
        // lobCache holds the rowid of each row at the same index as currentRows, and that rowid
        // picks the database row to delete.
        Statement delStmt = connection.createStatement();
        try {
            delStmt.execute( "delete from "+tableName+" where rowid ='"+connection.formatRowId( rowIdBytes, -1 )+"'" );
        } finally {
            delStmt.close();
        }
            // reduce cache count and remove row
        currentRows.removeElementAt( rowIndex );
        // Both vectors lose the same index, so each rowid stays aligned with its row.
        lobCache.removeElementAt( rowIndex );
        // rowCount must follow the vector sizes. With 3 rows and rowIndex 2, deleting gives
        // rowCount 2 and rowIndex 1; deleting the only row gives rowIndex -1.
        rowCount--;
         // update pointers in cache
        if( rowCount==0 )       rowIndex = -1;
        else if( rowIndex==rowCount )      rowIndex--;
    }

    ScrollInsensitiveResultSet() {
    }

    ScrollInsensitiveResultSet( OraStatement stmt, ColumnInfo columns, OraCursor cursor )
      throws java.sql.SQLException {
        super( stmt, columns, cursor );
        // All rows are read here, so scrolling needs no further round trips and later database
        // changes are not seen.
        currentRows = fetchAllRows(); 
    }

    ScrollInsensitiveResultSet( OraStatement stmt, ColumnInfo columns, OraCursor cursor, Vector lobCache, String statement )
      throws java.sql.SQLException {
        // Rows are fetched first. deleteRow and updateInDb index lobCache with rowIndex, so it
        // must hold one rowid per fetched row, in the same order.
        this( stmt, columns, cursor );
        this.lobCache = lobCache;
        cursorName = statement;
        // determine the quoted tablename from the SQL statement
        tableName = parseTableName( statement );
        // we have a SCROLL_INSENSITIVE (all rows fetched) and CONCUR_UPDATABLE cursor 
        concurrency = CONCUR_UPDATABLE;
        // we failed checking valid tablename
        if( tableName==null ) {
            tableName=null;
            // Without a table name no DML can be built, so the set is downgraded with a warning
            // instead of failing.
            concurrency = ResultSet.CONCUR_READ_ONLY;
            addWarning( "Cannot determine tablename from statement. Downgrade to ResultSet.TYPE_SCROLL_INSENSITIVE / ResultSet.CONCUR_READ_ONLY." ); 
        }
    }
    
     /**
      * Method checks if we are on a valid row, i.e. not at front, end or after deletion.
      */
    void checkOnValidRow()
      throws java.sql.SQLException {
        // rowIndex -1 is before the first row; an index at or past the size is after the last row.
        if( rowCount==0 ||rowIndex==-1 || rowIndex>=currentRows.size() ) {
            throw OraDriver.newError( "Not on a valid row. <"+rowIndex+">" );
        }
    }
    
    /**
     * Fetches all rows of the cursor in batches of the fetch size, honoring maxRows.
     * Each row is stored in a Object array and all rows are then stored in a Vector.
     */
    Vector fetchAllRows()
      throws java.sql.SQLException {
        try {
            // prepare all stuff to fetch rows 
            Vector rows = new Vector();
            // One-element array that the fetch call fills with the rows of each batch.
            Vector[] allRows = new Vector[1];
            // fetch mode flags
            long fvMode = 32848L;
            int batchSize = fetchSize;
            boolean lastBatch = false;
            // rowCount counts the rows fetched so far and drives the maxRows check.
            rowCount = 0;
            // fetch rows 
            do {
                // When a full batch would pass maxRows, the batch shrinks to the rest: maxRows 25,
                // fetchSize 10 and 20 rows fetched give batchSize 5. At exactly maxRows the method
                // returns before another fetch.
                if ( maxRows!=0 && rowCount + fetchSize > maxRows ) {
                    
                    batchSize = ( maxRows - rowCount );
                    if (batchSize == 0)
                        return rows;
                    // flag the last fetch
                    fvMode |= 0x80L;
                }
                // The loop ends when the fetch call returns false; each batch's rows are appended
                // in order.
                lastBatch = !ZERO.fetch( cursor.getHandle(), columnInfo, fvMode, batchSize, allRows, cursorFlags, maxFieldSize );
              	int numRows = allRows[0].size();
                for (int i=0; i < numRows; i++) {
                    rows.addElement(allRows[0].elementAt( i ));
                }
                rowCount+=numRows;
            } while( !lastBatch );
            return rows;
        }
        catch( Throwable t ) {
            throw OraDriver.toSqlException( t );
        }
    }
    
    /* This methods builds an insert statement from the columns and values copied into this
     * ResultSet and executes it. The rowid of the inserted row is returned and used to
     * load the inserted row back into the cached rows.
     */    
    void doInsert() 
      throws java.sql.SQLException {
        OraCallableStatement cstmt = null;
        Statement newStmt = null;
        ResultSet rs = null;
        try {
            StringBuffer sbInsert = new StringBuffer();
            Vector placeholders = new Vector();
            Vector colNames = new Vector();
            // Columns whose pending value is null are left out of the insert, so the database
            // supplies their values.
            int colNumbers = pendingValues.length;
            // build init SQL clause
            sbInsert.append( "{call insert into "+tableName+"(" );
            boolean first = true;
            for( int i=0; i<colNumbers; i++ ) 
                if( pendingValues[i]!=null ) {
                    if( !first )
                        sbInsert.append( ',' );
                    else
                        first = false;
                    // Names are double-quoted, so they must match the stored column names exactly,
                    // case included.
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
            // The rowid comes back through the last placeholder, after all value placeholders.
            sbInsert.append( ") returning rowid into ?}" );
            // get the callablestatement and fake necessary fields (tableName, colNames, placeholders)
            cstmt = (OraCallableStatement)connection.prepareCall( sbInsert.toString() );
            cstmt.tableName=tableName;
            cstmt.columnNames=colNames;
            cstmt.placeholders=placeholders;
            // set bindvariables
            int pos=0;
            for( int i=0; i<colNumbers; i++ ) 
                if( pendingValues[i]!=null ){
                    // params positions start at 0, while registerOutParameter is 1-based. With two
                    // values bound at 0 and 1, pos is 2 and the rowid is registered at 3, the
                    // third '?'.
                    cstmt.params.setValue( pos++, pendingValues[i] );
                    // Each value is cleared once it is bound, so a later insert or update does not
                    // send it again.
                    pendingValues[i]=null;
                }
            // register output parameter for rowid
            cstmt.registerOutParameter( ++pos, Types.VARCHAR );
            // execute stmt
            cstmt.executeUpdate();
            // get the inserted rowid as string and byte[] format
            String rowIdStr = cstmt.getString( pos );
            // The same out parameter is read as text for the reload query and as bytes for
            // lobCache.
            byte[] rowIdByte = cstmt.getBytes( pos );
            // load inserted row from db back into visible rows
            sbInsert.setLength( 0 );
            sbInsert.append( "select " );
            // Every column is selected in columnInfo order, so the reloaded row has the same
            // layout as the cached rows.
            for( int i=0; i<columnInfo.getColumnCount(); i++ ) {
                sbInsert.append( '"' ).append( columnInfo.getColumnName( i ) ).append( '"' );
                if( i<(columnInfo.getColumnCount()-1) )
                    sbInsert.append( ',' );
            }
            sbInsert.append( " from " ).append( tableName ).append( " where rowid = '" ).append( rowIdStr ).append( '\'' );
            newStmt = connection.createStatement();
            
            // execute stmt
            rs = newStmt.executeQuery( sbInsert.toString() );
            // The reloaded row is taken from the new result set's cached rows, which requires that
            // result set to be an OraResultSet.
            rs.next();
            // cache the inserted row in the Vector
            currentRows.addElement( ((OraResultSet)rs).currentRows.elementAt( 0 ) );
            // update the lobCache
            rowIndex = lobCache.size();
            // rowIndex was set to the old size, so the cursor stands on the new row, appended at
            // the end whatever the query order.
            lobCache.addElement( rowIdByte );
            rowCount++;
        }
        catch( Throwable t ) {
            throw OraDriver.toSqlException( t );
        } 
        finally {
            if( rs!=null ) rs.close();
            if( newStmt!=null ) newStmt.close();
            if( cstmt!=null ) cstmt.close();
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
            // build init SQL clause
            sbUpdate.append( "update " ).append( tableName ).append( " set " );
            boolean first = true;
            for( int i=0; i<colNumbers; i++ ) { 
                // Only changed columns appear in the SET list, and the binding loop below walks
                // them in the same order.
                if( pendingValues[i]!=null ) {
                    if( !first )
                        sbUpdate.append( ',' );
                    else
                        first = false;
                    String columnName = columnInfo.getColumnName( i );
                    updateColumns.add( columnName );
                    sbUpdate.append( '"' ).append( columnName ).append( "\" = ?" );
                }
            }
            sbUpdate.append( " where rowid = '" );
            byte[] r = (byte[])lobCache.elementAt(rowIndex);
            // This String constructor turns each byte into one char with a zero high byte, so
            // ASCII rowid text is kept unchanged.
            String rowid = new String(r, 0, 0, r.length);
            sbUpdate.append( rowid );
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
                // The rowid string is reused so that the reload reads the row just updated.
                updateStmt.close();
            }
            // reload modified row from db into visible rows
            reloadRowValues( rowIndex , updateColumns, rowid );
            
        }
        catch( Throwable t ) {
            throw OraDriver.toSqlException( t );
        }
    }
}
