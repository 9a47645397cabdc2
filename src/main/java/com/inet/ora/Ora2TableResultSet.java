/*
 * Presents the rows of a database table as a JDBC result set. The constructor opens a statement
 * with the caller's scroll and concurrency settings and selects every column, and every ResultSet
 * method then passes through to that inner result set. Each method taking a column name resolves
 * it with findColumn and calls the index overload of this same class, so the name and index paths
 * meet in one place. Close runs a drop of the table on a separate statement and then closes the
 * inner set and its statement, so reads and updates must happen between construction and close.
 */
package com.inet.ora;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLXML;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Wraps the result of "select * from <table>" and forwards every ResultSet call to it unchanged.
 * Closing the wrapper drops that table, so the table belongs to this object from construction on
 * and must not be needed by anyone after close.
 */
public class Ora2TableResultSet implements ResultSet
{
    /**
     * Holds the statement created in the constructor. getStatement answers through resultSet,
     * which reports this same statement.
     */
    Statement   statement = null;
    /**
     * Receives every forwarded call. It stays null until the constructor's select succeeds or a
     * subclass assigns it, and any call made while it is null ends in a NullPointerException.
     */
    ResultSet   resultSet = null;
    /**
     * Passed unchanged to "drop table" in close.
     */
    String      tableName = null;
    /**
     * Used only by close, to open the statement for the drop.
     */
    Connection  connection = null;

    /**
     * The cursor position lives entirely in the inner set, so getRow, wasNull and all getters see
     * the row this call moved to.
     */
    public boolean next() throws java.sql.SQLException
    {
        // Returns false once the inner set has passed its last row; with an empty table the first
        // call already returns false.
        return resultSet.next();
    }

    /**
     * The drop runs on a new statement from the stored connection, not on the statement that
     * produced the rows, so running it does not close the open cursor on that statement.
     */
    public void close() throws java.sql.SQLException
    {
        // drops the backing table before closing the result set
        Statement stat = connection.createStatement();
        // Each later step sits in a finally block, so a failed drop still closes the drop
        // statement, the inner result set and the original statement, in that order. Java keeps
        // the exception from the last failing step, so a failing close hides an earlier drop
        // failure.
        try
        {
            // Nothing records that the drop ran, so calling close a second time issues the same
            // drop statement again.
            stat.execute( "drop table " + tableName );
        }
        finally
        {
            try
            {
                stat.close();
            }
            finally
            {
                try
                {
                    // Runs after the drop has been attempted, whatever its outcome.
                    resultSet.close();
                }
                finally
                {
                    // statement may be null for a subclass that fills resultSet without setting
                    // it; the check lets close finish in that case.
                    if( statement != null )
                    {
                        statement.close();
                    }
                }
            }
        }
    }

    /**
     * Refers to the last getter call; every getter here delegates, so that call always reached the
     * inner set.
     */
    public boolean wasNull() throws java.sql.SQLException
    {
        return resultSet.wasNull();
    }

    public String getString( int columnIndex ) throws java.sql.SQLException
    {
        // Index getters carry the 1-based JDBC column index straight through; column 1 is the
        // first column as select * returns it.
        return resultSet.getString( columnIndex );
    }

    public boolean getBoolean( int columnIndex ) throws java.sql.SQLException
    {
        // A SQL NULL comes back as false, so wasNull is the only way to tell it from a stored
        // false.
        return resultSet.getBoolean( columnIndex );
    }

    public byte getByte( int columnIndex ) throws java.sql.SQLException
    {
        return resultSet.getByte( columnIndex );
    }

    public short getShort( int columnIndex ) throws java.sql.SQLException
    {
        return resultSet.getShort( columnIndex );
    }

    public int getInt( int columnIndex ) throws java.sql.SQLException
    {
        // For a NULL column the inner set returns 0, so callers must check wasNull to tell NULL
        // from zero.
        return resultSet.getInt( columnIndex );
    }

    public long getLong( int columnIndex ) throws java.sql.SQLException
    {
        return resultSet.getLong( columnIndex );
    }

    public float getFloat( int columnIndex ) throws java.sql.SQLException
    {
        return resultSet.getFloat( columnIndex );
    }

    public double getDouble( int columnIndex ) throws java.sql.SQLException
    {
        return resultSet.getDouble( columnIndex );
    }

    /**
     * Deprecated in JDBC and still present because ResultSet declares it; the scale is passed on
     * as given.
     */
    public BigDecimal getBigDecimal( int columnIndex, int scale ) throws java.sql.SQLException
    {
        return resultSet.getBigDecimal( columnIndex, scale );
    }

    public byte[] getBytes( int columnIndex ) throws java.sql.SQLException
    {
        // Returns the bytes as produced by the inner set, or null for SQL NULL.
        return resultSet.getBytes( columnIndex );
    }

    public java.sql.Date getDate( int columnIndex ) throws java.sql.SQLException
    {
        // Without a Calendar the inner set applies its own default zone handling; the Calendar
        // overloads further down pass an explicit one.
        return resultSet.getDate( columnIndex );
    }

    public java.sql.Time getTime( int columnIndex ) throws java.sql.SQLException
    {
        return resultSet.getTime( columnIndex );
    }

    public java.sql.Timestamp getTimestamp( int columnIndex ) throws java.sql.SQLException
    {
        return resultSet.getTimestamp( columnIndex );
    }

    public InputStream getAsciiStream( int columnIndex ) throws java.sql.SQLException
    {
        // A stream from a stream getter belongs to the current row of the inner set; per JDBC,
        // moving the cursor with next makes it unreadable.
        return resultSet.getAsciiStream( columnIndex );
    }

    /**
     * Deprecated in JDBC, like the scale-taking getBigDecimal.
     */
    public InputStream getUnicodeStream( int columnIndex ) throws java.sql.SQLException
    {
        return resultSet.getUnicodeStream( columnIndex );
    }

    public InputStream getBinaryStream( int columnIndex ) throws java.sql.SQLException
    {
        return resultSet.getBinaryStream( columnIndex );
    }

    public Object getObject( int columnIndex ) throws java.sql.SQLException
    {
        // The Java class of the result is chosen by the inner set from the column's SQL type.
        return resultSet.getObject( columnIndex );
    }

    /**
     * Every name-based accessor resolves the name through findColumn on each call and then uses
     * the index form. A name the select does not return throws SQLException before any value is
     * read. Because the query is "select *", the valid names are the table's column names.
     */
    public String getString( String columnName ) throws java.sql.SQLException
    {
        // This calls the index overload of this class, not of resultSet, so a subclass that
        // overrides getString(int) also changes what the name form returns.
        return getString( findColumn( columnName ) );
    }

    public boolean getBoolean( String columnName ) throws java.sql.SQLException
    {
        return getBoolean( findColumn( columnName ) );
    }

    public byte getByte( String columnName ) throws java.sql.SQLException
    {
        return getByte( findColumn( columnName ) );
    }

    public short getShort( String columnName ) throws java.sql.SQLException
    {
        return getShort( findColumn( columnName ) );
    }

    public int getInt( String columnName ) throws java.sql.SQLException
    {
        return getInt( findColumn( columnName ) );
    }

    public long getLong( String columnName ) throws java.sql.SQLException
    {
        return getLong( findColumn( columnName ) );
    }

    public float getFloat( String columnName ) throws java.sql.SQLException
    {
        return getFloat( findColumn( columnName ) );
    }

    public double getDouble( String columnName ) throws java.sql.SQLException
    {
        return getDouble( findColumn( columnName ) );
    }

    public BigDecimal getBigDecimal( String columnName, int scale ) throws java.sql.SQLException
    {
        // The scale is passed on unchanged once the name is resolved.
        return getBigDecimal( findColumn( columnName ), scale );
    }

    public byte[] getBytes( String columnName ) throws java.sql.SQLException
    {
        return getBytes( findColumn( columnName ) );
    }

    public java.sql.Date getDate( String columnName ) throws java.sql.SQLException
    {
        return getDate( findColumn( columnName ) );
    }

    public java.sql.Time getTime( String columnName ) throws java.sql.SQLException
    {
        return getTime( findColumn( columnName ) );
    }

    public java.sql.Timestamp getTimestamp( String columnName ) throws java.sql.SQLException
    {
        return getTimestamp( findColumn( columnName ) );
    }

    public InputStream getAsciiStream( String columnName ) throws java.sql.SQLException
    {
        return getAsciiStream( findColumn( columnName ) );
    }

    public InputStream getUnicodeStream( String columnName ) throws java.sql.SQLException
    {
        return getUnicodeStream( findColumn( columnName ) );
    }

    public InputStream getBinaryStream( String columnName ) throws java.sql.SQLException
    {
        // The stream comes from the index form after lookup, so the same rule about moving the
        // cursor applies.
        return getBinaryStream( findColumn( columnName ) );
    }

    public Object getObject( String columnName ) throws java.sql.SQLException
    {
        return getObject( findColumn( columnName ) );
    }

    public SQLWarning getWarnings() throws java.sql.SQLException
    {
        // Only the inner set's warnings are returned; warnings on statement or from the drop in
        // close are not merged in.
        return resultSet.getWarnings();
    }

    public void clearWarnings() throws java.sql.SQLException
    {
        // Clears only the inner set's warning chain.
        resultSet.clearWarnings();
    }

    public String getCursorName() throws java.sql.SQLException
    {
        return resultSet.getCursorName();
    }

    public ResultSetMetaData getMetaData() throws java.sql.SQLException
    {
        // Because the select lists all columns, the column count, names and types describe the
        // table itself.
        return resultSet.getMetaData();
    }

    /**
     * Name matching rules, such as case and duplicate column names, are those of the inner result
     * set.
     */
    public int findColumn( String columnName ) throws java.sql.SQLException
    {
        // Every name-based method calls this method of this class, so an override here changes
        // name lookup for all of them.
        return resultSet.findColumn( columnName );
    }

    public Reader getCharacterStream( int columnIndex ) throws java.sql.SQLException
    {
        return resultSet.getCharacterStream( columnIndex );
    }

    public BigDecimal getBigDecimal( int columnIndex ) throws java.sql.SQLException
    {
        return resultSet.getBigDecimal( columnIndex );
    }

    public Object getObject( int i, Map map ) throws java.sql.SQLException
    {
        // The map of SQL type names to classes goes to the inner set, which decides how it
        // applies.
        return resultSet.getObject( i, map );
    }

    public Ref getRef( int i ) throws java.sql.SQLException
    {
        return resultSet.getRef( i );
    }

    public Blob getBlob( int i ) throws java.sql.SQLException
    {
        // Returned without wrapping, so the Blob is tied to the inner set and not to this wrapper.
        return resultSet.getBlob( i );
    }

    public Clob getClob( int i ) throws java.sql.SQLException
    {
        // Returned without wrapping, like getBlob.
        return resultSet.getClob( i );
    }

    public Array getArray( int i ) throws java.sql.SQLException
    {
        return resultSet.getArray( i );
    }

    public Date getDate( int columnIndex, Calendar cal ) throws java.sql.SQLException
    {
        // The calendar is passed through as given; how it shifts the value is up to the inner set.
        return resultSet.getDate( columnIndex, cal );
    }

    public Time getTime( int columnIndex, Calendar cal ) throws java.sql.SQLException
    {
        return resultSet.getTime( columnIndex, cal );
    }

    public Timestamp getTimestamp( int columnIndex, Calendar cal ) throws java.sql.SQLException
    {
        return resultSet.getTimestamp( columnIndex, cal );
    }

    public Reader getCharacterStream( String columnName ) throws java.sql.SQLException
    {
        // Same resolution as the other name forms, ending in getCharacterStream(int) of this
        // class.
        return getCharacterStream( findColumn( columnName ) );
    }

    public BigDecimal getBigDecimal( String columnName ) throws java.sql.SQLException
    {
        return getBigDecimal( findColumn( columnName ) );
    }

    public Object getObject( String columnName, Map map ) throws java.sql.SQLException
    {
        return getObject( findColumn( columnName ), map );
    }

    public Ref getRef( String columnName ) throws java.sql.SQLException
    {
        return getRef( findColumn( columnName ) );
    }

    public Blob getBlob( String columnName ) throws java.sql.SQLException
    {
        return getBlob( findColumn( columnName ) );
    }

    public Clob getClob( String columnName ) throws java.sql.SQLException
    {
        return getClob( findColumn( columnName ) );
    }

    public Array getArray( String columnName ) throws java.sql.SQLException
    {
        return getArray( findColumn( columnName ) );
    }

    public Date getDate( String columnName, Calendar cal ) throws java.sql.SQLException
    {
        return getDate( findColumn( columnName ), cal );
    }

    public Time getTime( String columnName, Calendar cal ) throws java.sql.SQLException
    {
        return getTime( findColumn( columnName ), cal );
    }

    public Timestamp getTimestamp( String columnName, Calendar cal ) throws java.sql.SQLException
    {
        return getTimestamp( findColumn( columnName ), cal );
    }

    /**
     * Scrolling calls need a scrollable rsType in the constructor; with TYPE_FORWARD_ONLY the
     * driver throws.
     */
    public boolean isBeforeFirst() throws java.sql.SQLException
    {
        return resultSet.isBeforeFirst();
    }

    public boolean isAfterLast() throws java.sql.SQLException
    {
        // With an empty table this stays false, as JDBC defines for a set with no rows.
        return resultSet.isAfterLast();
    }

    public boolean isFirst() throws java.sql.SQLException
    {
        return resultSet.isFirst();
    }

    public boolean isLast() throws java.sql.SQLException
    {
        return resultSet.isLast();
    }

    public void beforeFirst() throws java.sql.SQLException
    {
        resultSet.beforeFirst();
    }

    public void afterLast() throws java.sql.SQLException
    {
        resultSet.afterLast();
    }

    public boolean first() throws java.sql.SQLException
    {
        // Returns false when the table has no rows.
        return resultSet.first();
    }

    public boolean last() throws java.sql.SQLException
    {
        return resultSet.last();
    }

    public int getRow() throws java.sql.SQLException
    {
        // Row numbers start at 1 and are counted by the inner set, so they match the next and
        // absolute calls made through this wrapper.
        return resultSet.getRow();
    }

    public boolean absolute( int row ) throws java.sql.SQLException
    {
        // A negative row counts back from the end, as JDBC defines; for example, absolute(-1)
        // moves to the last row.
        return resultSet.absolute( row );
    }

    public boolean relative( int rows ) throws java.sql.SQLException
    {
        // relative(0) keeps the cursor on the current row; the sign of rows picks the direction.
        return resultSet.relative( rows );
    }

    public boolean previous() throws java.sql.SQLException
    {
        return resultSet.previous();
    }

    /**
     * Insert-row and update calls need CONCUR_UPDATABLE. Their changes land in the table that
     * close later drops, so they last only until this result set is closed.
     */
    public void moveToInsertRow() throws java.sql.SQLException
    {
        resultSet.moveToInsertRow();
    }

    public void moveToCurrentRow() throws java.sql.SQLException
    {
        // Returns from the insert row to the row that was current before moveToInsertRow.
        resultSet.moveToCurrentRow();
    }

    /**
     * Fetch direction and size are only hints to the inner set.
     */
    public void setFetchDirection( int direction ) throws java.sql.SQLException
    {
        // Passed straight through; a forward-only set may reject any direction other than
        // FETCH_FORWARD.
        resultSet.setFetchDirection( direction );
    }

    public int getFetchDirection() throws java.sql.SQLException
    {
        return resultSet.getFetchDirection();
    }

    public void setFetchSize( int rows ) throws java.sql.SQLException
    {
        // A fetch size of 0 leaves the choice to the inner set.
        resultSet.setFetchSize( rows );
    }

    public int getFetchSize() throws java.sql.SQLException
    {
        return resultSet.getFetchSize();
    }

    public int getType() throws java.sql.SQLException
    {
        // Reports the type the inner statement actually produced, which may differ from the
        // requested rsType if the driver chose another one.
        return resultSet.getType();
    }

    public int getConcurrency() throws java.sql.SQLException
    {
        // Like getType, this is what the driver granted, not necessarily the rsConcurrency that
        // was asked for.
        return resultSet.getConcurrency();
    }

    public boolean rowUpdated() throws java.sql.SQLException
    {
        // Whether updates are detected at all is decided by the inner set.
        return resultSet.rowUpdated();
    }

    public boolean rowInserted() throws java.sql.SQLException
    {
        return resultSet.rowInserted();
    }

    public boolean rowDeleted() throws java.sql.SQLException
    {
        return resultSet.rowDeleted();
    }

    /**
     * Update methods only stage a value in the current row or the insert row. Nothing reaches the
     * table until updateRow or insertRow runs.
     */
    public void updateNull( int columnIndex ) throws java.sql.SQLException
    {
        resultSet.updateNull( columnIndex );
    }

    public void updateBoolean( int columnIndex, boolean x ) throws java.sql.SQLException
    {
        resultSet.updateBoolean( columnIndex, x );
    }

    public void updateByte( int columnIndex, byte x ) throws java.sql.SQLException
    {
        resultSet.updateByte( columnIndex, x );
    }

    public void updateShort( int columnIndex, short x ) throws java.sql.SQLException
    {
        resultSet.updateShort( columnIndex, x );
    }

    public void updateInt( int columnIndex, int x ) throws java.sql.SQLException
    {
        resultSet.updateInt( columnIndex, x );
    }

    public void updateLong( int columnIndex, long x ) throws java.sql.SQLException
    {
        resultSet.updateLong( columnIndex, x );
    }

    public void updateFloat( int columnIndex, float x ) throws java.sql.SQLException
    {
        resultSet.updateFloat( columnIndex, x );
    }

    public void updateDouble( int columnIndex, double x ) throws java.sql.SQLException
    {
        resultSet.updateDouble( columnIndex, x );
    }

    public void updateBigDecimal( int columnIndex, BigDecimal x ) throws java.sql.SQLException
    {
        resultSet.updateBigDecimal( columnIndex, x );
    }

    public void updateString( int columnIndex, String x ) throws java.sql.SQLException
    {
        resultSet.updateString( columnIndex, x );
    }

    public void updateBytes( int columnIndex, byte[] x ) throws java.sql.SQLException
    {
        resultSet.updateBytes( columnIndex, x );
    }

    public void updateDate( int columnIndex, Date x ) throws java.sql.SQLException
    {
        resultSet.updateDate( columnIndex, x );
    }

    public void updateTime( int columnIndex, Time x ) throws java.sql.SQLException
    {
        resultSet.updateTime( columnIndex, x );
    }

    public void updateTimestamp( int columnIndex, Timestamp x ) throws java.sql.SQLException
    {
        resultSet.updateTimestamp( columnIndex, x );
    }

    public void updateAsciiStream( int columnIndex, InputStream x, int length ) throws java.sql.SQLException
    {
        resultSet.updateAsciiStream( columnIndex, x, length );
    }

    public void updateBinaryStream( int columnIndex, InputStream x, int length ) throws java.sql.SQLException
    {
        resultSet.updateBinaryStream( columnIndex, x, length );
    }

    public void updateCharacterStream( int columnIndex, Reader x, int length ) throws java.sql.SQLException
    {
        resultSet.updateCharacterStream( columnIndex, x, length );
    }

    public void updateObject( int columnIndex, Object x, int scale ) throws java.sql.SQLException
    {
        // The scale travels with the value to the inner set.
        resultSet.updateObject( columnIndex, x, scale );
    }

    public void updateObject( int columnIndex, Object x ) throws java.sql.SQLException
    {
        resultSet.updateObject( columnIndex, x );
    }

    /**
     * Same resolution as the getters: findColumn first, then the index form.
     */
    public void updateNull( String columnName ) throws java.sql.SQLException
    {
        updateNull( findColumn( columnName ) );
    }

    public void updateBoolean( String columnName, boolean x ) throws java.sql.SQLException
    {
        updateBoolean( findColumn( columnName ), x );
    }

    public void updateByte( String columnName, byte x ) throws java.sql.SQLException
    {
        updateByte( findColumn( columnName ), x );
    }

    public void updateShort( String columnName, short x ) throws java.sql.SQLException
    {
        updateShort( findColumn( columnName ), x );
    }

    public void updateInt( String columnName, int x ) throws java.sql.SQLException
    {
        updateInt( findColumn( columnName ), x );
    }

    public void updateLong( String columnName, long x ) throws java.sql.SQLException
    {
        updateLong( findColumn( columnName ), x );
    }

    public void updateFloat( String columnName, float x ) throws java.sql.SQLException
    {
        updateFloat( findColumn( columnName ), x );
    }

    public void updateDouble( String columnName, double x ) throws java.sql.SQLException
    {
        updateDouble( findColumn( columnName ), x );
    }

    public void updateBigDecimal( String columnName, BigDecimal x ) throws java.sql.SQLException
    {
        updateBigDecimal( findColumn( columnName ), x );
    }

    public void updateString( String columnName, String x ) throws java.sql.SQLException
    {
        updateString( findColumn( columnName ), x );
    }

    public void updateBytes( String columnName, byte[] x ) throws java.sql.SQLException
    {
        updateBytes( findColumn( columnName ), x );
    }

    public void updateDate( String columnName, Date x ) throws java.sql.SQLException
    {
        updateDate( findColumn( columnName ), x );
    }

    public void updateTime( String columnName, Time x ) throws java.sql.SQLException
    {
        updateTime( findColumn( columnName ), x );
    }

    public void updateTimestamp( String columnName, Timestamp x ) throws java.sql.SQLException
    {
        updateTimestamp( findColumn( columnName ), x );
    }

    public void updateAsciiStream( String columnName, InputStream x, int length ) throws java.sql.SQLException
    {
        updateAsciiStream( findColumn( columnName ), x, length );
    }

    public void updateBinaryStream( String columnName, InputStream x, int length ) throws java.sql.SQLException
    {
        updateBinaryStream( findColumn( columnName ), x, length );
    }

    public void updateCharacterStream( String columnName, Reader reader, int length ) throws java.sql.SQLException
    {
        updateCharacterStream( findColumn( columnName ), reader, length );
    }

    public void updateObject( String columnName, Object x, int scale ) throws java.sql.SQLException
    {
        updateObject( findColumn( columnName ), x, scale );
    }

    public void updateObject( String columnName, Object x ) throws java.sql.SQLException
    {
        updateObject( findColumn( columnName ), x );
    }

    public void insertRow() throws java.sql.SQLException
    {
        // Requires the cursor to be on the insert row, reached through moveToInsertRow.
        resultSet.insertRow();
    }

    public void updateRow() throws java.sql.SQLException
    {
        // Sends the staged values of the current row to the table; cancelRowUpdates before this
        // discards them instead.
        resultSet.updateRow();
    }

    public void deleteRow() throws java.sql.SQLException
    {
        // Deletes the current row through the inner set; whether rowDeleted then reports it
        // depends on that set.
        resultSet.deleteRow();
    }

    public void refreshRow() throws java.sql.SQLException
    {
        // Reloads the current row from the table, so values staged by update methods but not yet
        // sent by updateRow are lost.
        resultSet.refreshRow();
    }

    public void cancelRowUpdates() throws java.sql.SQLException
    {
        // Discards values staged on the current row; it has nothing to undo once updateRow has
        // sent them.
        resultSet.cancelRowUpdates();
    }

    /**
     * Returns the statement created in the constructor. Closing that statement closes the inner
     * result set, per JDBC, but does not drop the table; only close on this wrapper issues the
     * drop.
     */
    public Statement getStatement() throws java.sql.SQLException
    {
        return resultSet.getStatement();
    }

    // JDBC 3 and JDBC 4 methods, forwarded to the inner result set like the others

    public int getHoldability() throws java.sql.SQLException
    {
        // The constructor passes no holdability argument, so this is the default holdability of
        // the connection's statements.
        return resultSet.getHoldability();
    }

    public Reader getNCharacterStream( int columnIndex ) throws java.sql.SQLException
    {
        return resultSet.getNCharacterStream( columnIndex );
    }

    public Reader getNCharacterStream( String columnName ) throws java.sql.SQLException
    {
        return getNCharacterStream( findColumn( columnName ) );
    }

    public NClob getNClob( int columnIndex ) throws java.sql.SQLException
    {
        return resultSet.getNClob( columnIndex );
    }

    public NClob getNClob( String columnName ) throws java.sql.SQLException
    {
        return getNClob( findColumn( columnName ) );
    }

    public String getNString( int columnIndex ) throws java.sql.SQLException
    {
        return resultSet.getNString( columnIndex );
    }

    public String getNString( String columnName ) throws java.sql.SQLException
    {
        return getNString( findColumn( columnName ) );
    }

    public <T> T getObject( int columnIndex, Class<T> type ) throws java.sql.SQLException
    {
        // The conversion to type is done by the inner set, which throws when it does not support
        // that target.
        return resultSet.getObject( columnIndex, type );
    }

    public <T> T getObject( String columnName, Class<T> type ) throws java.sql.SQLException
    {
        // Resolves the name and calls the index form of this class, like the other name forms.
        return getObject( findColumn( columnName ), type );
    }

    public RowId getRowId( int columnIndex ) throws java.sql.SQLException
    {
        return resultSet.getRowId( columnIndex );
    }

    public RowId getRowId( String columnName ) throws java.sql.SQLException
    {
        return getRowId( findColumn( columnName ) );
    }

    public SQLXML getSQLXML( int columnIndex ) throws java.sql.SQLException
    {
        return resultSet.getSQLXML( columnIndex );
    }

    public SQLXML getSQLXML( String columnName ) throws java.sql.SQLException
    {
        return getSQLXML( findColumn( columnName ) );
    }

    public URL getURL( int columnIndex ) throws java.sql.SQLException
    {
        // Conversion to URL, and any error for a value that is not a URL, come from the inner set.
        return resultSet.getURL( columnIndex );
    }

    public URL getURL( String columnName ) throws java.sql.SQLException
    {
        return getURL( findColumn( columnName ) );
    }

    public boolean isClosed() throws java.sql.SQLException
    {
        // Reflects the inner set alone, so it turns true once close has closed that set, even if
        // the drop in close failed.
        return resultSet.isClosed();
    }

    public void updateArray( int columnIndex, Array x ) throws java.sql.SQLException
    {
        resultSet.updateArray( columnIndex, x );
    }

    public void updateArray( String columnName, Array x ) throws java.sql.SQLException
    {
        updateArray( findColumn( columnName ), x );
    }

    public void updateAsciiStream( int columnIndex, InputStream x ) throws java.sql.SQLException
    {
        // Overloads without a length leave the inner set to read the stream to its end.
        resultSet.updateAsciiStream( columnIndex, x );
    }

    public void updateAsciiStream( String columnName, InputStream x ) throws java.sql.SQLException
    {
        updateAsciiStream( findColumn( columnName ), x );
    }

    public void updateAsciiStream( int columnIndex, InputStream x, long length ) throws java.sql.SQLException
    {
        // The long length is passed on as is; the int-length overload takes the older JDBC
        // signature.
        resultSet.updateAsciiStream( columnIndex, x, length );
    }

    public void updateAsciiStream( String columnName, InputStream x, long length ) throws java.sql.SQLException
    {
        updateAsciiStream( findColumn( columnName ), x, length );
    }

    public void updateBinaryStream( int columnIndex, InputStream x ) throws java.sql.SQLException
    {
        resultSet.updateBinaryStream( columnIndex, x );
    }

    public void updateBinaryStream( String columnName, InputStream x ) throws java.sql.SQLException
    {
        updateBinaryStream( findColumn( columnName ), x );
    }

    public void updateBinaryStream( int columnIndex, InputStream x, long length ) throws java.sql.SQLException
    {
        resultSet.updateBinaryStream( columnIndex, x, length );
    }

    public void updateBinaryStream( String columnName, InputStream x, long length ) throws java.sql.SQLException
    {
        updateBinaryStream( findColumn( columnName ), x, length );
    }

    public void updateBlob( int columnIndex, InputStream x ) throws java.sql.SQLException
    {
        // Passed through unchanged; the inner set owns reading the stream.
        resultSet.updateBlob( columnIndex, x );
    }

    public void updateBlob( int columnIndex, Blob x ) throws java.sql.SQLException
    {
        // The Blob argument is handed over as is and need not come from this result set.
        resultSet.updateBlob( columnIndex, x );
    }

    public void updateBlob( String columnName, InputStream x ) throws java.sql.SQLException
    {
        updateBlob( findColumn( columnName ), x );
    }

    public void updateBlob( String columnName, Blob x ) throws java.sql.SQLException
    {
        updateBlob( findColumn( columnName ), x );
    }

    public void updateBlob( int columnIndex, InputStream x, long length ) throws java.sql.SQLException
    {
        resultSet.updateBlob( columnIndex, x, length );
    }

    public void updateBlob( String columnName, InputStream x, long length ) throws java.sql.SQLException
    {
        updateBlob( findColumn( columnName ), x, length );
    }

    public void updateCharacterStream( int columnIndex, Reader x ) throws java.sql.SQLException
    {
        resultSet.updateCharacterStream( columnIndex, x );
    }

    public void updateCharacterStream( String columnName, Reader x ) throws java.sql.SQLException
    {
        updateCharacterStream( findColumn( columnName ), x );
    }

    public void updateCharacterStream( int columnIndex, Reader x, long length ) throws java.sql.SQLException
    {
        resultSet.updateCharacterStream( columnIndex, x, length );
    }

    public void updateCharacterStream( String columnName, Reader x, long length ) throws java.sql.SQLException
    {
        updateCharacterStream( findColumn( columnName ), x, length );
    }

    public void updateClob( int columnIndex, Clob x ) throws java.sql.SQLException
    {
        // The Clob argument is handed over as is, like the Blob in updateBlob.
        resultSet.updateClob( columnIndex, x );
    }

    public void updateClob( int columnIndex, Reader x ) throws java.sql.SQLException
    {
        resultSet.updateClob( columnIndex, x );
    }

    public void updateClob( String columnName, Clob x ) throws java.sql.SQLException
    {
        updateClob( findColumn( columnName ), x );
    }

    public void updateClob( String columnName, Reader x ) throws java.sql.SQLException
    {
        updateClob( findColumn( columnName ), x );
    }

    public void updateClob( int columnIndex, Reader x, long length ) throws java.sql.SQLException
    {
        // The length passes through unchanged; the inner set decides how many characters it reads.
        resultSet.updateClob( columnIndex, x, length );
    }

    public void updateClob( String columnName, Reader x, long length ) throws java.sql.SQLException
    {
        updateClob( findColumn( columnName ), x, length );
    }

    public void updateNCharacterStream( int columnIndex, Reader x ) throws java.sql.SQLException
    {
        resultSet.updateNCharacterStream( columnIndex, x );
    }

    public void updateNCharacterStream( String columnName, Reader x ) throws java.sql.SQLException
    {
        updateNCharacterStream( findColumn( columnName ), x );
    }

    public void updateNCharacterStream( int columnIndex, Reader x, long length ) throws java.sql.SQLException
    {
        resultSet.updateNCharacterStream( columnIndex, x, length );
    }

    public void updateNCharacterStream( String columnName, Reader x, long length ) throws java.sql.SQLException
    {
        updateNCharacterStream( findColumn( columnName ), x, length );
    }

    public void updateNClob( int columnIndex, Reader x ) throws java.sql.SQLException
    {
        resultSet.updateNClob( columnIndex, x );
    }

    public void updateNClob( int columnIndex, NClob x ) throws java.sql.SQLException
    {
        resultSet.updateNClob( columnIndex, x );
    }

    public void updateNClob( String columnName, Reader x ) throws java.sql.SQLException
    {
        updateNClob( findColumn( columnName ), x );
    }

    public void updateNClob( String columnName, NClob x ) throws java.sql.SQLException
    {
        updateNClob( findColumn( columnName ), x );
    }

    public void updateNClob( int columnIndex, Reader x, long length ) throws java.sql.SQLException
    {
        resultSet.updateNClob( columnIndex, x, length );
    }

    public void updateNClob( String columnName, Reader x, long length ) throws java.sql.SQLException
    {
        updateNClob( findColumn( columnName ), x, length );
    }

    public void updateNString( int columnIndex, String x ) throws java.sql.SQLException
    {
        // National-character values go to the inner set as given.
        resultSet.updateNString( columnIndex, x );
    }

    public void updateNString( String columnName, String x ) throws java.sql.SQLException
    {
        updateNString( findColumn( columnName ), x );
    }

    public void updateRef( int columnIndex, Ref x ) throws java.sql.SQLException
    {
        resultSet.updateRef( columnIndex, x );
    }

    public void updateRef( String columnName, Ref x ) throws java.sql.SQLException
    {
        updateRef( findColumn( columnName ), x );
    }

    public void updateRowId( int columnIndex, RowId x ) throws java.sql.SQLException
    {
        resultSet.updateRowId( columnIndex, x );
    }

    public void updateRowId( String columnName, RowId x ) throws java.sql.SQLException
    {
        updateRowId( findColumn( columnName ), x );
    }

    public void updateSQLXML( int columnIndex, SQLXML x ) throws java.sql.SQLException
    {
        resultSet.updateSQLXML( columnIndex, x );
    }

    public void updateSQLXML( String columnName, SQLXML x ) throws java.sql.SQLException
    {
        // Like every name-form update method, this ends in the index form of this class.
        updateSQLXML( findColumn( columnName ), x );
    }

    public Object unwrap( Class iface ) throws java.sql.SQLException
    {
        // Checks against this wrapper's class only; the inner resultSet is never consulted, so
        // interfaces that only it implements cannot be reached through unwrap.
        if( isWrapperFor( iface ) )
        {
            // For unwrap(ResultSet.class) this returns the wrapper itself, not the inner set.
            return this;
        }
        // Only this object unwraps; any other interface gets SQLState 01000.
        throw OraDriver.factory.createSQLException( getClass().getName() + " does not implements " + iface.getName() + ".", "01000" );
    }

    public boolean isWrapperFor( Class iface ) throws java.sql.SQLException
    {
        // True when iface is this object's runtime class or one of its supertypes, such as
        // ResultSet or Object; an instance of a subclass also answers true for Ora2TableResultSet.
        return iface.isAssignableFrom( getClass() );
    }

    /**
     * For subclasses that set resultSet themselves (InMemoryResultSet).
     */
    Ora2TableResultSet()
    {
    }

    /**
     * The table name is spliced into both the select and the later drop as is, so it must already
     * be a valid, correctly quoted identifier. rsType and rsConcurrency go to the inner statement
     * and decide whether the scrolling and update methods below work; with a forward-only,
     * read-only set the driver rejects them.
     */
    Ora2TableResultSet( Connection con, String queryTable, int rsType, int rsConcurrency ) throws java.sql.SQLException
    {
        // The connection is kept but never closed by this class; close leaves it open, so its
        // owner stays in charge of it.
        connection = con;
        // If this call throws, nothing has been opened yet and there is no statement to release.
        statement  = con.createStatement( rsType, rsConcurrency );
        // The select runs before tableName is assigned; if it throws, the constructor fails and no
        // wrapper exists whose close would drop the table.
        try
        {
            // For queryTable TMP_1 the query is select * from TMP_1, and close later runs drop
            // table TMP_1.
            resultSet  = statement.executeQuery( "select * from " + queryTable );
        }
        catch( java.sql.SQLException e )
        {
            try
            {
                // Closed here because no wrapper will exist to close it.
                statement.close();
            }
            catch( java.sql.SQLException e2 )
            {
                // A close failure is attached to the query failure instead of replacing it, so the
                // caller still sees why the select failed.
                e.addSuppressed( e2 );
            }
            throw e;
        }
        // Assigned last, so an object built by this constructor holds a tableName only once its
        // inner result set has opened.
        tableName  = queryTable;
    }

}
