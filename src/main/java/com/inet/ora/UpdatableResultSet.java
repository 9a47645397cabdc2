package com.inet.ora;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Vector;

/**
 * Base class for scrollable result sets that can be updated. It implements the cursor
 * movement and keeps the values set by the updater methods until they are inserted.
 */
abstract class UpdatableResultSet extends OraResultSet{
    
    /**
     * Insert Row indicator.
     */
    boolean inInsertRow;
    
    /**
     * Cursor position befor CursorMovement
     */
    int previousRow = -1;
    
    
    /**
     * The values set by the updater methods, one entry per column.
     */
    CloneState[] insertValues;
    
    /**
     * Holdability.
     */
    private final int holdability;
    
    
    /**
     * Constructor.
     */
    UpdatableResultSet(){
        holdability = ResultSet.HOLD_CURSORS_OVER_COMMIT;
    }
    
    
    UpdatableResultSet( OraStatement statement, OraColumnDescription description, OraPreparePoolEntry entry ) throws SQLException{
        super( statement, description, entry );
        // Copied once here; a later change to the connection's holdability does not affect this
        // result set.
        this.holdability = statement.connection.holdability;
    }
    
    
    // Cursor Movement ****************************************************************************
    
    /**
     * Moves the cursor to the given row number in this ResultSet object.
     * 
     * If the row number is positive, the cursor moves to the given row number with respect to the
     * beginning of the result set. The first row is row 1, the second is row 2, and so on.
     * 
     * If the given row number is negative, the cursor moves to an absolute row position with respect
     * to the end of the result set. For example, calling the method absolute(-1) positions the cursor
     * on the last row, absolute(-2) indicates the next-to-last row, and so on.
     * 
     * An attempt to position the cursor beyond the first/last row in the result set leaves the cursor
     * before/after the first/last row, respectively. A call to absolute(0) throws an SQLException.
     * 
     * @param row the row number, not 0
     */
    public boolean absolute(int row) throws SQLException {
        // The row count is read before the row 0 check, so even an invalid call cancels pending
        // updates below.
        int rowCount = getRowCount();
        
        // cancel all updates for the current row; move the cursor to the
        // position specified by row. Setting the type of insetRow False and
        // being able to move the cursor position.
        cancelRowUpdates();
        
        // Pending updates are already discarded when this throws.
        if (row == 0) {
            throw OraDriver.factory.createSQLException( connection,
            "Cannot positioning cursor to row 0." );
        }
        inInsertRow = false;
        if (rowCount == 0) {
            // no rows returned by the query?
            onValidRow = false;
            return false;
        }
        
        // previousRow is updated only when the result set has rows.
        previousRow  = rowIndex;
        
        if (row > 0) {
            // absolute positive:
            // set the current position to the row specified minus 1 since
            // current position is zero-based
            rowIndex = row - 1;
            // Example with 5 rows: absolute(7) gives index 6, which is clamped to 5, after the
            // last row.
            if (rowIndex >= rowCount) {
                // cursor is after last row
                rowIndex = rowCount;
                onValidRow = false;
                return false;
            }
            // else - cursor is within valid row index range.
            onValidRow = true;
            return true;
        } 
        // else - row is negative, meaning we are supposed to position
        // ourselves relative to the END of the record set.
        
        // calc zero-based index based on #rows and row.
        rowIndex = rowCount + row;
        // Example with 5 rows: absolute(-2) gives index 3, the fourth row; absolute(-6) gives -1
        // and stays before the first row.
        if (rowIndex <= -1) {
            // cursor is before 1st row
            rowIndex = -1;
            onValidRow = false;
            return false;
        }
        // else - cursor is within valid row index range.
        onValidRow = true;
        return true;
    }
    
    
    /**
     * Moves the cursor a relative number of rows, either positive or negative. Attempting to move before the first row in the result set positions the cursor before the first row. Calling relative(0) is valid, but does not change the cursor position.
     * 
     * @param row the number of rows to move
     * @return true if the cursor is on a valid row
     * @throws SQLException if the cursor can not be positioned
     */
    public boolean relative(int row) throws SQLException {
        cancelRowUpdates(); 
        inInsertRow = false; 
        int newRow;
        
        // Even relative(0) leaves the insert row and discards pending updates before returning.
        if ( row == 0 ) {
            return onValidRow;
        }
        
        // add 1 to the current row before adding #of rows to move.
        
        if ( (newRow = rowIndex + 1 + row) <= 0 ) {
            beforeFirst();
            return false;
        } 
        
        // go to where we want to go..
        return absolute( newRow); 
    }
    
    
    /**
     * Moves the cursor to the previous row in this ResultSet object.
     * When a call to the previous method returns false, the cursor is positioned before the first
     * row.
     * 
     * @return Returns true if the cursor is now positioned on a valid row; false if the cursor is
     * positioned before the first row.
     */
    public boolean previous() {
        inInsertRow = false;
        cancelRowUpdates();
        int rowCount;
        // From index 0 the cursor moves to -1 and returns false; at -1 or with no rows it does not
        // move.
        if ( (rowCount = getRowCount()) > 0 && rowIndex >= 0 ) {
            previousRow = rowIndex;
            return onValidRow = --rowIndex != -1;
        }
        onValidRow = false;
        return false;
    }
    
    
    /**
     * Moves the cursor down one row from its current position. A ResultSet cursor is initially
     * positioned before the first row; the first call to the next method makes the first row the
     * current row; the second call makes the second row the current row, and so on.
     * When a call to the next method returns false, the cursor is positioned after the last row.
     */
    public boolean next() {
        inInsertRow = false;
        cancelRowUpdates();
        int rowCount;
        // From the last row (index rowCount-1) the cursor moves to rowCount and returns false.
        // With no rows rowIndex becomes 0, which equals rowCount.
        if ( (rowCount = getRowCount()) > 0 && rowIndex < rowCount ) {
            previousRow = rowIndex;
            return onValidRow = ++rowIndex != rowCount;
        }
        rowIndex = rowCount;
        onValidRow = false;
        return false;
    }
    
    
    /**
     * Moves the cursor to the first row in this ResultSet object.
     * @return Returns true if the cursor is on a valid row; false if there are no rows in the result set.
     */
    public boolean first() {
        inInsertRow = false;
        cancelRowUpdates();
        previousRow = rowIndex;
        // With no rows the index is still set to 0, but onValidRow is false.
        rowIndex = 0;
        return onValidRow = getRowCount() != 0; 
    }
    
    
    /**
     * Moves the cursor to the last row in this ResultSet object.
     * @return Returns true if the cursor is on a valid row; false if there are no rows in the result set.
     */
    public boolean last() {
        inInsertRow = false;
        cancelRowUpdates();
        int rowCount = getRowCount();
        previousRow = rowIndex;
        // With no rows the index becomes -1, before the first row.
        rowIndex = rowCount - 1;
        return onValidRow = rowCount != 0;
    }
    
    
    /**
     * Moves the cursor to the front of this ResultSet object, just before the first row. 
     */
    public void beforeFirst() {
        inInsertRow = false;
        cancelRowUpdates();
        previousRow = rowIndex;
        rowIndex = -1;
        onValidRow = false;
    }
    
    
    /**
     * Moves the cursor to the end of this ResultSet object, just after the last row. 
     */
    public void afterLast() {
        inInsertRow = false;
        cancelRowUpdates();
        previousRow = rowIndex;
        rowIndex = getRowCount();
        onValidRow = false;
    }
    
    
    // Updating Resultset *************************************************************************
    
    /**
     * Moves the cursor to the insert row and discards the values set so far.
     */
    public void moveToInsertRow() throws SQLException {
        // The updatable check runs first, so on a read-only result set the insert row is never
        // entered.
        checkUpdatable();
        
        //Clear and prepare inserte row information
        cancelRowUpdates();
        inInsertRow = true;
    }
    
    
    /**
     * Moves the cursor back from the insert row to the current row.
     */
    public void moveToCurrentRow() throws SQLException {
        checkUpdatable();
        
        //Clear and reset
        cancelRowUpdates();
        inInsertRow = false;
    }
    
    
    /**
     * Throws a SQLException if this ResultSet is not updatable.
     * 
     * @throws SQLException If the ResultSet object is not updatable
     */
    final void checkUpdatable() throws SQLException{
        // Both read-only concurrency and missing update information make the result set not
        // updatable.
        if( concurrency == ResultSet.CONCUR_READ_ONLY || rowLobs == null ) 
            throw OraDriver.factory.createSQLException( connection, "This resultset is not updatable." );
    }
    
    
    /**
     * Throws a SQLException if this ResultSet is not updatable or the index is invalid.
     * The internal work method to check the index.
     * 
     * @throws SQLException If the ResultSet object is not updatable or a column does not
     * exist in this ResultSet object.
     */
    final void checkUpdatableColumn( int idx ) throws SQLException{
        checkUpdatable();
        checkColumnIndex( idx );
    }
    
    
    /**
     * Updates the designated column with a null value.
     * 
     * @param columnIndex The first column is 1, the second is 2, ...
     * @throws SQLException - If the ResultSet object is not updatable.
     * - If the columnIndex is not valid or the column index points to an unknown datatype.
     */
    public void updateNull( int columnIndex ) throws SQLException{
        checkUpdatableColumn( columnIndex );
        int t, type;
        // Column descriptions are zero-based and columnIndex is one-based. Each known column type
        // picks the internal type code stored with the null value; any other type throws.
        switch( type = columns.getColumnType( columnIndex-1 ) ){
            case 1:
            case 11:
            case 96:        t = 5;          break;
            
            case 2:
            case 6:         t = 4;          break;
            
            case 8:         t = 5;          break;
            
            case 12:        t = 7;          break;
            
            case 23:        t = 6;          break;
            
            case 24:        t = 6;          break;
            
            case 102:       t = 1234;       break;
            
            case 109:
            case 111:       t = 5;          break;
            
            case 112:       t = 5;          break;
            
            case 113:
            case 114:       t = 6;          break;
            
            case 180:
            case 181:
            case 231:       t = 8;          break;
            
            default:
               throw OraDriver.factory.createSQLException( connection, "Unknown datatype. <"+type+">" );   
        }
        
        setUpdateValue( columnIndex, null, t );
    }
    
    
    /**
     * Updates the designated column with an Array value. 
     */
    public void updateArray( int columnIndex, Array x ) throws SQLException{
        checkUpdatableColumn( columnIndex );
        // The column is checked first, so an invalid column or a read-only result set is reported
        // before the unsupported operation.
        connection.notSupported( "updateArray( int, Array )" );
    }
    
    
    /**
     * Updates the designated column with an ascii stream value.
     */
    public void updateAsciiStream( int columnIndex, InputStream x, int length ) throws SQLException{
        int type;
        // CLOB column
        if( (type = columns.getColumnType( columnIndex-1 )) == 112 ) {
                try {
                    setUpdateValue( columnIndex, OraDriver.factory.createClob( x, length ), 14 );
                } catch (IOException e) {
                    throw OraDriver.factory.createSQLException( connection, e );
                }
            return;
        }
        // For stream values the length is kept in start.
        setUpdateValue( columnIndex, x, 9 ).length = length;
    }
    
    
    /**
     * Updates the designated column with a BigDecimal value. 
     */
    public void updateBigDecimal( int columnIndex, BigDecimal x ) throws SQLException{
        setUpdateValue( columnIndex, x, 4 );
    }
    
    
    /**
     * Updates the designated column with a binary stream value.
     */
    public void updateBinaryStream( int columnIndex, InputStream x, int length ) throws SQLException{
        int type = columns.getColumnType( columnIndex-1 );
        // large streams for a BLOB column
        if ( x != null && length > 4000 && type == 113 ) {
            setUpdateValue( columnIndex, OraDriver.factory.createBlob( x, length ), 13 );
            return;
        }
        setUpdateValue( columnIndex, x, 11 ).length = length;
    }
    
    
    /**
     * Updates the designated column with a boolean value.
     */
    public void updateBoolean( int columnIndex, boolean x ) throws SQLException{
        // A boolean is stored as the statement's TRUE_VALUE or FALSE_VALUE constant.
        setUpdateValue( columnIndex, x ? OraPreparedStatement.ONE_LONG : OraPreparedStatement.ZERO_LONG, 1 );
    }
    
    
    /**
     * Updates the designated column with a byte value.
     */
    public void updateByte( int columnIndex, byte x ) throws SQLException{
        // byte, short, int and long are all widened to Long and share type code 1.
        setUpdateValue( columnIndex, new Long(x), 1 );
    }
    
    
    /**
     * Updates the designated column with a short value.
     */
    public void updateShort( int columnIndex, short x ) throws SQLException{
        setUpdateValue( columnIndex, new Long(x), 1 );
    }
    
    
    /**
     * Updates the designated column with an int value.
     */
    public void updateInt( int columnIndex, int x ) throws SQLException{
        setUpdateValue( columnIndex, new Long(x), 1 );
    }
    
    
    /**
     * Updates the designated column with a long value. 
     */
    public void updateLong( int columnIndex, long x ) throws SQLException{
        setUpdateValue( columnIndex, new Long(x), 1 );
    }
    
    
    /**
     * Updates the designated column with a byte array value.
     */
    public void updateBytes( int columnIndex, byte x[] ) throws SQLException{
        int t;
        // t is assigned in the first condition and read in the second. A type 113 column gets the
        // bytes as a Blob (13); any other column keeps the raw array (6).
        setUpdateValue( columnIndex, (t = columns.getColumnType( columnIndex-1 )) == 113 
                        ? OraDriver.factory.createBlob( x )
                        : x
                      , t == 113
                        ? 13
                        : 6 );
    }
    
    
    /**
     * Updates the designated column with a character stream value.
     */
    public void updateCharacterStream( int columnIndex, Reader x, int length ) throws SQLException{
        int type;
        if ((type = columns.getColumnType( columnIndex-1 )) == 112) {
                setUpdateValue( columnIndex, OraDriver.factory.createClob( x, length ), 14 );
            return; 
        }
        setUpdateValue( columnIndex, x, 12 ).length = length;
    }
    
    
    /**
     * Updates the designated column with a java.sql.Date value. 
     */
    public void updateDate( int columnIndex, Date x ) throws SQLException{
        setUpdateValue( columnIndex, x, 7 );
    }
    
    
    /**
     * Updates the designated column with a java.sql.Time value. 
     */
    public void updateTime( int columnIndex, Time x ) throws SQLException{
        setUpdateValue( columnIndex, x, 15 );
    }
    
    
    /**
     * Updates the designated column with a java.sql.Timestamp value. 
     */
    public void updateTimestamp( int columnIndex, Timestamp x ) throws SQLException{
        setUpdateValue( columnIndex, x, 8 );
    }
    
    
    /**
     * Updates the designated column with a float value.
     */
    public void updateFloat( int columnIndex, float x ) throws SQLException{
        // new BigDecimal(float) keeps the exact binary value. Example: 0.1f becomes
        // 0.100000001490116119384765625.
        setUpdateValue( columnIndex, new BigDecimal(x), 4 );
    }
    
    
    /**
     * Updates the designated column with a double value.
     */
    public void updateDouble( int columnIndex, double x ) throws SQLException{
        // A double is stored as its decimal text. Example: 0.1 becomes "0.1".
        setUpdateValue( columnIndex, String.valueOf( x ), 3 );
    }
    
    
    /**
     * Updates the designated column with an Object value. The type of the value is derived
     * from the class of the Object parameter; the scale or length is stored with the value.
     */
    public void updateObject( int columnIndex, Object x, int scaleOrLength ) throws SQLException{
        int type;
        CloneState d;
        
        // A null value is stored with type 5 whatever the column type.
        if( x == null ){
            type = 5;
            
        } else if( x instanceof String ){
            // Here a String of any length becomes a Clob for a type 112 column, while updateString
            // converts only Strings longer than 1000 characters.
            if( (type = columns.getColumnType( columnIndex-1 )) == 112 ){
                type = 14;
                x = OraDriver.factory.createClob( (String)x );
            } else {
                type = 5;
            }
            
        } else if( x instanceof byte[] ){
            if( (type = columns.getColumnType( columnIndex-1 )) == 113 ){
                type = 13;
                x = OraDriver.factory.createBlob( (byte[])x );
            } else {
                type = 6;
            }
        } else if( x instanceof Byte ){
            type = 1;
        } else if( x instanceof Short ){
            type = 1;
        } else if( x instanceof Integer ){
            type = 1;
        } else if( x instanceof Long ){
            type = 1;
        } else if( x instanceof Boolean ){
            // A Boolean is stored as Integer 1 or 0.
            x = new Integer(((Boolean)x).booleanValue() ? 1 : 0);
            type = 1;
        } else if( x instanceof Float ){
            // Float and Double values are stored as their toString text.
            x = x.toString();
            type = 3;
        } else if( x instanceof Double ){
            x = x.toString();
            type = 3;
        } else if( x instanceof BigDecimal ){
            type = 4;
        } else if( x instanceof BigInteger ){
            type = 4;
        } else if( x instanceof Date ){
            type = 7;
        } else if( x instanceof Time ){
            type = 15;
        } else if( x instanceof Timestamp ){
            type = 8;
        } else if( x instanceof InputStream ){
            // A stream goes to a Blob or Clob for column types 113 or 112. If the Blob conversion
            // throws IOException, an SQLException is thrown; if the Clob conversion throws
            // IOException, it stays a binary stream (type 11).
            int columnType = columns.getColumnType( columnIndex-1 );
            type = 11;
            if( columnType == 113 ){
                try{
                    x = OraDriver.factory.createBlob( (InputStream)x );
                    type = 13;
                    
                }catch( IOException e ){
                    throw OraDriver.factory.createSQLException( connection, e );
                }
            } else if( columnType == 112 ){
                try{
                    x = OraDriver.factory.createClob( (InputStream)x );
                    type = 14;
                    
                }catch( IOException e ){
                    // keep the value as binary stream
                }
            }
            
            // a binary stream is read to its end when it is sent
            if( type == 11 ){
                (d = setUpdateValue( columnIndex, x, type )).scale = scaleOrLength;
                d.length = -1;
                return;
            }
            
        } else if( x instanceof Blob ){
            type = 13;
            
        } else if( x instanceof Clob ){
            type = 14;
        } else {
            // Any other class is rejected, naming the class in the message.
            throw OraDriver.factory.createSQLException( connection, "Unsupported object. <"+x.getClass().getName()+">" );
        }
        
        // Set scale or length
        (d = setUpdateValue( columnIndex, x, type )).scale = scaleOrLength;
    }
    
    
    /**
     * Updates the designated column with an Object value. The updateObject methods are used to update 
     * column values in the current row, or the insert row.
     */
    public void updateObject( int columnIndex, Object x ) throws SQLException{
        updateObject( columnIndex, x, 123456789 );
    }
    
    
    /**
     * Updates the designated column with a ref value.
     */
    public void updateRef( int columnIndex, Ref x ) throws SQLException{
        checkUpdatableColumn( columnIndex );
        connection.notSupported( "updateRef( int, Ref )" );
    }
    
    
    /**
     * Updates the designated column with a String value.
     */
    public void updateString( int columnIndex, String x ) throws SQLException{
        int type = columns.getColumnType( columnIndex-1 );
        // long strings for a CLOB column
        if ( x != null && x.length() > 1000 && type == 112 ) {
            StringReader s = new StringReader( x );
            setUpdateValue( columnIndex, OraDriver.factory.createClob( s, x.length() ), 14 );
            return; 
        }
        setUpdateValue( columnIndex, x, 5 );
    }
    
    
    /**
     * Updates the designated column with a Blob value.
     */
    public void updateBlob( int columnIndex, Blob x ) throws SQLException{
        setUpdateValue( columnIndex, x, 13 );
    }
    
    
    /**
     * Updates the designated column with a Clob value.
     */
   public void updateClob( int columnIndex, Clob x ) throws SQLException{
        setUpdateValue( columnIndex, x, 14 );
    }
    
    
   /**
    * The internal work method to take a value from an updateX(..) method and save it to be
    * processed by an insertRow() method.
    * 
    * @param columnIndex The first column is 1, the second is 2.
    * @param value       The value to remember.
    * @param bindType    The bind type of the value.
    * @throws SQLException - If the ResultSet is not updatable or the columnIndex is not valid.
    */
    final CloneState setUpdateValue( int columnIndex, Object value, int bindType ) throws SQLException{
        // Every updater that stores a value ends here, so each one checks that the result set is
        // updatable and the column index is valid.
        checkUpdatableColumn( columnIndex );
        
        // Set the data to the property object to 
        // optain the updated row.
        CloneState state;
        (state = new CloneState()).value = value;
        state.bindType = bindType;
        state.in = true;
        // The array is created lazily, sized to the column count. It is recreated after
        // cancelRowUpdates sets it to null. A later update of the same column replaces the earlier
        // value.
        if( insertValues == null ){
            insertValues = new CloneState[columns.getColumnCount()];
        }
        insertValues[columnIndex-1] = state;
        return state;
    }
    
    
    /**
     * Only checks that this ResultSet is updatable; the row is not refetched.
     */
    public void refreshRow() throws SQLException {
        // The cached row is not reloaded from the database.
        checkUpdatable();
    };
    
    
    /**
     * Discards the values set by the updater methods.
     */
    public void cancelRowUpdates(){
        // Every cursor move calls this, so pending values never survive a move.
        insertValues = null;
    };
    
    
    /**
     * It execute the insert statement.
     */
    abstract void executeInsert() throws SQLException;
    
    
    /**
     * Inserts the contents of the insert row into this ResultSet object and into the database. 
     * The cursor must be on the insert row when this method is called.
     * @see com.inet.ora.UpdatableResultSet#executeInsert()
     */
    public void insertRow() throws SQLException {
        checkUpdatable(); 
        // insertRow is valid only after moveToInsertRow and before any cursor move.
        if( !inInsertRow ) throw OraDriver.factory.createSQLException( connection, "Not on insertrow." );
        // If no updater was called since entering the insert row, nothing is executed.
        if( insertValues != null )
            executeInsert();
    }
    
    
    /**
     * Reloads the given columns of a cached row from the database by its rowid.
     */
    final void fetchRowByRowid( int idx, Vector columns, String rowid ) throws SQLException{
        // No cached rows or an index outside them returns without querying.
        if( rows == null || idx < 0 || idx >= rows.size() ) return;
        StringPuffer s = new StringPuffer();
        s.append( "select " );
        for( int i = 0, s1 = columns.size(); i < s1; i++ ){
           // Names are double-quoted, so Oracle matches them case-sensitively. Example: columns A
           // and b give select "A","b" from T where rowid=?
           s.append( '\"' ).append( (String)columns.elementAt( i ) ).append( '\"' );
           if( i < s1-1 ) s.append( ',' );
        }
        s.append( " from " ).append( baseName ).append( " where rowid=?" );
        PreparedStatement ps = connection.prepareStatement( s.toString() );
        try{
        ps.setString( 1, rowid );
        ResultSet rs;
        (rs = ps.executeQuery()).next();
        for( int i = 0, s1 = columns.size(); i < s1; i++ ){
           byte[] bs = ( (OraResultSet)rs ).getColumnBytes( i + 1 ); // a LOB column keeps its locator
           Object[] value;
           (value = (Object[])(rows.elementAt( idx )))[findColumn( (String)columns.elementAt( i ) ) - 1] = bs != null ? bs : new byte[0];
           rows.setElementAt( value, idx );
        }
        rs.close();
        }finally{
            ps.close();
        }
     }
    
    
    /**
     * Returns the value from the insertvalues.
     */
    private Object getInsertValue( int col ) throws SQLException{
        // The column is validated before insertValues is indexed.
        checkColumnIndex( col );
        if( insertValues != null && insertValues[col-1] != null ) return insertValues[col-1].value;
        // Reading a column that was not set on the insert row throws instead of returning null.
        throw OraDriver.factory.createSQLException( connection, "Value for column "+col+" was not set on insert row.", "S1010" );
    }
    
    
    /**
     * Returns the value of the insert row while the cursor is on the insert row.
     */
    public long getLong( int columnIndex ) {
        // On the insert row the stored value must be a Number, or the cast throws
        // ClassCastException.
        try {
            if( inInsertRow ) return ((Number)getInsertValue( columnIndex )).longValue();
        } catch( SQLException e ) {
            // getLong of the base declares no checked exception
            throw sneakyThrow( e );
        }
        return super.getLong( columnIndex );
    }

    
    /**
     * Returns the value of the insert row while the cursor is on the insert row.
     */
     public Object getObject( int columnIndex ) throws SQLException{
       if( inInsertRow ) return getInsertValue( columnIndex );
       return super.getObject( columnIndex ); 
     }

    
    /**
     * Returns the value of the insert row while the cursor is on the insert row.
     */
     public String getString( int columnIndex ) throws SQLException{
         // A non-String stored value throws ClassCastException here.
         if( inInsertRow ) return (String)getInsertValue( columnIndex );
         return super.getString( columnIndex );
     }

    // JDBC 4 methods, shared by the memory and the server-cursor result sets

    /**
     * @see java.sql.ResultSet#getRowId(int)
     */
    @Override
    public RowId getRowId(int columnIndex) throws SQLException {
        // Reads the column twice, as bytes and as an object. The result is null when either read
        // is null, so a SQL NULL row id gives null.
        byte[] bytes = getBytes(columnIndex);
        Object o = getObject(columnIndex);
        return (bytes == null || o == null) ? null : new OraRowId(bytes, o);
    }

    /**
     * @see java.sql.ResultSet#getRowId(java.lang.String)
     */
    @Override
    public RowId getRowId(String columnLabel) throws SQLException {
        return getRowId(findColumn(columnLabel));
    }

    /**
     * @see java.sql.ResultSet#updateRowId(int, java.sql.RowId)
     */
    @Override
    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        if (x == null) {
            updateNull(columnIndex);
        } else {
            // An OraRowId carries the column's object value, which is written back unchanged. Any
            // other RowId implementation only exposes getBytes, so it is stored as binary.
            if (x instanceof OraRowId) {
                updateObject(columnIndex, ((OraRowId)x).value);
            } else { // fallback, use binary.
                updateBytes(columnIndex, x.getBytes());
            }
        }
    }

    /**
     * @see java.sql.ResultSet#updateRowId(java.lang.String, java.sql.RowId)
     */
    @Override
    public void updateRowId(String columnLabel, RowId x) throws SQLException {
        updateRowId(findColumn(columnLabel), x);
    }

    /**
     * @see java.sql.ResultSet#getHoldability()
     */
    @Override
    public int getHoldability() {
        return holdability;
    }

    /**
     * @see java.sql.ResultSet#isClosed()
     */
    @Override
    public boolean isClosed() {
        return closed;
    }

    /**
     * @see java.sql.ResultSet#updateNString(int, String)
     */
    @Override
    public void updateNString(int columnIndex, String nString) throws SQLException {
        // No national-character handling: the value takes the same path as updateString.
        updateString(columnIndex, nString);
    }

    /**
     * @see java.sql.ResultSet#updateNString(java.lang.String, String)
     */
    @Override
    public void updateNString(String columnLabel, String nString) throws SQLException {
        updateNString(findColumn(columnLabel), nString);
    }

    /**
     * @see java.sql.ResultSet#updateNClob(int, java.sql.NClob)
     */
    @Override
    public void updateNClob(int columnIndex, NClob nClob) {
    }

    /**
     * @see java.sql.ResultSet#updateNClob(java.lang.String, java.sql.NClob)
     */
    @Override
    public void updateNClob(String columnLabel, NClob x) throws SQLException {
        updateNClob(findColumn(columnLabel), x);
    }

    /**
     * @see java.sql.ResultSet#getNClob(int)
     */
    @Override
    public NClob getNClob(int columnIndex) {
        return null;
    }

    /**
     * @see java.sql.ResultSet#getNClob(java.lang.String)
     */
    @Override
    public NClob getNClob(String columnLabel) throws SQLException {
        return getNClob(findColumn(columnLabel));
    }

    /**
     * @see java.sql.ResultSet#getSQLXML(int)
     */
    @Override
    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        // The XML is read as the column's string; a null column gives null rather than an empty
        // SQLXML.
        String str = getString(columnIndex);
        return str == null ? null : new OraSQLXML(str);
    }

    /**
     * @see java.sql.ResultSet#getSQLXML(java.lang.String)
     */
    @Override
    public SQLXML getSQLXML(String columnLabel) throws SQLException {
        return getSQLXML(findColumn(columnLabel));
    }

    /**
     * @see java.sql.ResultSet#updateSQLXML(int, SQLXML)
     */
    @Override
    public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
        if (xmlObject == null) {
            updateNull(columnIndex);
        } else {
            // Only the string form of the XML is stored.
            updateString(columnIndex, xmlObject.getString());
        }
    }

    /**
     * @see java.sql.ResultSet#updateSQLXML(java.lang.String, SQLXML)
     */
    @Override
    public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException {
        updateSQLXML(findColumn(columnLabel), xmlObject);
    }

    /**
     * @see java.sql.ResultSet#getNString(int)
     */
    @Override
    public String getNString(int columnIndex) throws SQLException {
        return getString(columnIndex);
    }

    /**
     * @see java.sql.ResultSet#getNString(java.lang.String)
     */
    @Override
    public String getNString(String columnLabel) throws SQLException {
        return getNString(findColumn(columnLabel));
    }

    /**
     * @see java.sql.ResultSet#getNCharacterStream(int)
     */
    @Override
    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        return getCharacterStream(columnIndex);
    }

    /**
     * @see java.sql.ResultSet#getNCharacterStream(java.lang.String)
     */
    @Override
    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        return getNCharacterStream(findColumn(columnLabel));
    }

    private void updateCharStreamByIndex(int columnIndex, Reader x, int length) throws SQLException {
        updateCharacterStream(columnIndex, x, length);
    }

    private void updateCharStreamByName(String columnLabel, Reader reader, int length) throws SQLException {
        int columnIndex = findColumn(columnLabel);
        updateCharacterStream(columnIndex, reader, length);
    }
   public Object unwrap(Class iface) throws SQLException
   {
       if(isWrapperFor(iface)) {
           return this;
       } else {
           // Only this object can be unwrapped; any interface it does not implement raises an
           // exception with SQLState 01000.
           throw OraDriver.factory.createSQLException(getClass().getName () + " does not implements " + iface.getName() + ".", "01000");
       }
   }
   
   public boolean isWrapperFor(Class iface) 
   {
       return iface.isAssignableFrom(getClass());
   }
       
   @Override
   public void updateAsciiStream(int index, InputStream x) throws SQLException {
       // -1 goes straight to the superclass int overload, so the Integer.MAX_VALUE check below
       // never runs for updates without a length.
       updateAsciiStream(index, x, -1);
   }
   
   @Override
   public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
       updateAsciiStream(findColumn(columnLabel), x);
   }
   
   @Override
   public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
       // Lengths above Integer.MAX_VALUE are rejected because the narrowing cast would wrap:
       // 2147483648L becomes -2147483648. Negative lengths pass through unchanged.
       if(length > 2147483647) {
           throw OraDriver.factory.createSQLException(connection, "The length parameter is out of range. The maximum value allowed is Integer.MAX_VALUE", "S1000");
       }
       updateAsciiStream(columnIndex, x, (int) length);
   }
   
   @Override
   public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
       updateAsciiStream(findColumn(columnLabel), x, length);
   }
   
   public void updateBinaryStream(int index, InputStream x) throws SQLException {
       updateBinaryStream(index, x, -1);
   }
   
   public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
       updateBinaryStream(findColumn(columnLabel), x);
   }
   
   @Override
   public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
       if(length > 2147483647) {
           throw OraDriver.factory.createSQLException(connection, "The length parameter is out of range. The maximum value allowed is Integer.MAX_VALUE", "S1000");
       }
       updateBinaryStream(columnIndex, x, (int) length);
   }
   
   @Override
   public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
       updateBinaryStream(findColumn(columnLabel), x, length);
   }
   
   /**
    * Blob updates from a stream are plain binary-stream updates; the no-length form reaches the
    * superclass with length -1.
    */
   public void updateBlob(int index, InputStream x) throws SQLException {
       updateBinaryStream(index, x);
   }
   
   public void updateBlob(String columnLabel, InputStream x) throws SQLException {
       updateBlob(findColumn(columnLabel), x);
   }
   
   @Override
   public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
       updateBinaryStream(columnIndex, x, length);
   }
   
   @Override
   public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException {
       updateBlob(findColumn(columnLabel), x, length);
   }
   
   public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
       // -1 is an int literal, so this binds to the inherited int-length overload, not the long
       // overload below, and skips its range check.
       updateCharacterStream(columnIndex, x, -1);
   }
   
   public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
       updateCharacterStream(findColumn(columnLabel), reader);
   }
   
   @Override
   public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
       if(length > 2147483647) {
           throw OraDriver.factory.createSQLException(connection, "The length parameter is out of range. The maximum value allowed is Integer.MAX_VALUE", "S1000");
       }
       updateCharacterStream(columnIndex, x, (int) length);
   }
   
   @Override
   public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
       updateCharacterStream(findColumn(columnLabel), reader, length);
   }
   
   /**
    * Clob, NCharacterStream and NClob reader updates all reduce to updateCharacterStream with the
    * same length.
    */
   @Override
   public void updateClob(int columnIndex, Reader reader) throws SQLException {
       updateCharacterStream(columnIndex, reader);
   }

   @Override
   public void updateClob(String columnLabel, Reader reader) throws SQLException {
       updateClob(findColumn(columnLabel), reader);
   }

   @Override
   public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
       updateCharacterStream(columnIndex, reader, length);
   }

   @Override
   public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
       updateClob(findColumn(columnLabel), reader, length);
   }

   @Override
   public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
       updateCharacterStream(columnIndex, x);
   }

   @Override
   public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
       updateNCharacterStream(findColumn(columnLabel), reader);
   }

   @Override
   public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
       updateCharacterStream(columnIndex, x, length);
   }

   @Override
   public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
       updateNCharacterStream(findColumn(columnLabel), reader, length);
   }
   
   @Override
   public void updateNClob(int columnIndex, Reader reader) throws SQLException {
       updateNCharacterStream(columnIndex, reader);
   }

   @Override
   public void updateNClob(String columnLabel, Reader reader) throws SQLException {
       updateNClob(findColumn(columnLabel), reader);
   }

   @Override
   public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
       updateNCharacterStream(columnIndex, reader, length);
   }

   @Override
   public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
       updateNClob(findColumn(columnLabel), reader, length);
   }
   
   /**
    * Typed getObject always throws SQLFeatureNotSupportedException; the label form resolves the
    * column and then throws the same way.
    */
   public <T> T getObject(int columnIndex, Class<T> type) throws SQLFeatureNotSupportedException
   {
       throw new SQLFeatureNotSupportedException("getObject not implemented");
   }
   
   @Override
   public <T> T getObject(String columnLabel, Class<T> type) throws SQLException
   {
       return getObject(findColumn(columnLabel), type);
   }
}
