package com.inet.ora;

import java.sql.SQLException;

/**
 * A Resultset has all Rows in the Cache.
 */
class ScrollableResultSet extends CachedResultSet {

   /**
    * The cursor row before the last operation that changed the cursor row.
    */
   int previousRow = -1;

   /**
    * flag that indicates the prefetch buffer in insert row mode.
    */
   boolean onInsertRow;

   /**
    * Create a new ScrollableResultSet
    */
   ScrollableResultSet() {
      super();
   }

   /**
    * Create a new ScrollableResultSet
    * 
    * @param stmt the Statement
    * @param rsdDescribe the describe information for the ResultSet
    */
   ScrollableResultSet( OraStatement stmt, ResultDescriptor rsdDescribe )
         throws SQLException {
      super( stmt, rsdDescribe );
   }

   /**
    * {@inheritDoc}
    * 
    * @see java.sql.ResultSet#absolute(int)
    */
   public boolean absolute( int rows ) throws SQLException {
      // Cursor rows are zero based: -1 means before the first row and the row count means after
      // the last row.
      int count = getRowCount();
      // Row 0 has no meaning in the one based JDBC numbering, so it is rejected before any state
      // changes.
      if( rows == 0 ) {
         throw OraDriver.createSqlException( "Cannot positioning cursor to row 0." );
      }
      onInsertRow = false;
      // With no rows every position is invalid; cursorRow and previousRow stay as they were.
      if( count == 0 ) {
         validRow = false;
         return false;
      }
      previousRow = cursorRow;
      if( rows > 0 ) {
         // Convert the one based row to the zero based cursor. With 5 rows, absolute(7) clamps to
         // 5, after the last row.
         cursorRow = rows - 1;
         if( cursorRow >= count ) {
            cursorRow = count;
            validRow = false;
            return false;
         }
         validRow = true;
         return true;
      } else {
         // Negative rows count from the end. With 5 rows, -1 gives 4 (the last row), and -6 gives
         // -1 (before the first row).
         cursorRow = count + rows;
         if( cursorRow <= -1 ) {
            cursorRow = -1;
            validRow = false;
            return false;
         }
         validRow = true;
         return true;
      }
   }

   /**
    * {@inheritDoc}
    * 
    * @see java.sql.ResultSet#relative(int)
    */
   public boolean relative( int rows ) throws SQLException {
      getRowCount();
      loadAll();
      onInsertRow = false;
      if( rows == 0 ) {
         validRow = cursorRow >= 0 && cursorRow < getRowCount();
         return validRow;
      }
      if( cursorRow + 1 + rows <= 0 ) {
         beforeFirst();
         validRow = false;
         return false;
      }
      // Adding 1 turns the zero based cursor back into the one based row that absolute expects.
      // For example, cursor 2 with relative(2) calls absolute(5).
      return absolute( cursorRow + 1 + rows );
   }

   /**
    * {@inheritDoc}
    * 
    * @see java.sql.ResultSet#previous()
    */
   public boolean previous() {
      onInsertRow = false;
      if( getRowCount() <= 0 || cursorRow < 0 ) {
         validRow = false;
         return false;
      }
      previousRow = cursorRow;
      cursorRow--;
      // Moving back from row 0 lands before the first row and reports false.
      return validRow = cursorRow != -1;
   }

   /**
    * {@inheritDoc}
    * 
    * @see java.sql.ResultSet#next()
    */
   public boolean next() {
      onInsertRow = false;
      int count = getRowCount();
      if( count <= 0 || cursorRow >= count ) {
         cursorRow = count;
         validRow = false;
         return false;
      }
      previousRow = cursorRow;
      cursorRow++;
      // Moving on from the last row lands at the row count, after the last row, and reports false.
      return validRow = cursorRow != count;
   }

   /**
    * {@inheritDoc}
    * 
    * @see java.sql.ResultSet#first()
    */
   public boolean first() {
      onInsertRow = false;
      previousRow = cursorRow;
      cursorRow = 0;
      return validRow = getRowCount() != 0;
   }

   /**
    * {@inheritDoc}
    * 
    * @see java.sql.ResultSet#last()
    */
   public boolean last() {
      onInsertRow = false;
      int count = getRowCount();
      previousRow = cursorRow;
      // With no rows the cursor becomes -1, before the first row.
      cursorRow = count - 1;
      return validRow = count != 0;
   }

   /**
    * {@inheritDoc}
    * 
    * @see java.sql.ResultSet#beforeFirst()
    */
   public void beforeFirst() {
      onInsertRow = false;
      previousRow = cursorRow;
      cursorRow = -1;
   }

   /**
    * {@inheritDoc}
    * 
    * @see java.sql.ResultSet#afterLast()
    */
   public void afterLast() {
      onInsertRow = false;
      previousRow = cursorRow;
      cursorRow = getRowCount();
   }
}
