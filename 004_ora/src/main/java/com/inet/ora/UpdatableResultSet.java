package com.inet.ora;

import java.io.InputStream;
import java.io.Reader;
import java.sql.NClob;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.util.Vector;

/**
 * Updatable result set that adds the JDBC 4 accessors on top of OraServerCursorResultSet. The
 * national-character variants (NString, NCharacterStream, NClob readers) route to the plain string
 * and character-stream methods, so they write exactly like them.
 */
public class UpdatableResultSet extends OraServerCursorResultSet implements ResultSet {
    

    /**
     * Holdability.
     */
    private final int holdability;
    
    /**
     * @param parent parent statement
     * @param descriptor metadata
     * @param cursorHandle cursor handle
     * @param rows fetched rows
     * @param bindParams bind parameters
     * @throws SQLException on error
     */
    public UpdatableResultSet(OraStatementBase2 parent, ColumnDescriptor descriptor, CursorHandle cursorHandle, Vector rows, String query, boolean nativeCursor, BindParams bindParams) throws SQLException {
        super(parent, descriptor, cursorHandle, rows, query, nativeCursor, bindParams);
        // Copied once here; a later change to the connection's holdability does not affect this
        // result set.
        this.holdability = parent.connection.holdability;
    }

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
        super.updateString(columnIndex, nString);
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
        String str = super.getString(columnIndex);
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
        return super.getCharacterStream(columnIndex);
    }

    /**
     * @see java.sql.ResultSet#getNCharacterStream(java.lang.String)
     */
    @Override
    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        return getNCharacterStream(findColumn(columnLabel));
    }

    private void updateCharStreamByIndex(int columnIndex, Reader x, int length) throws SQLException {
        super.updateCharacterStream(columnIndex, x, length);
    }

    private void updateCharStreamByName(String columnLabel, Reader reader, int length) throws SQLException {
        int columnIndex = findColumn(columnLabel);
        super.updateCharacterStream(columnIndex, reader, length);
    }
   public Object unwrap(Class iface) throws SQLException
   {
       if(isWrapperFor(iface)) {
           return this;
       } else {
           // Only this object can be unwrapped; any interface it does not implement raises an
           // exception with SQLState 01000.
           throw OraDriver.exceptionFactory.createException(getClass().getName () + " does not implements " + iface.getName() + ".", "01000");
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
       super.updateAsciiStream(index, x, -1);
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
           throw OraDriver.exceptionFactory.createConnectionException(connection, "The length parameter is out of range. The maximum value allowed is Integer.MAX_VALUE", "S1000");
       }
       super.updateAsciiStream(columnIndex, x, (int) length);
   }
   
   @Override
   public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
       updateAsciiStream(findColumn(columnLabel), x, length);
   }
   
   public void updateBinaryStream(int index, InputStream x) throws SQLException {
       super.updateBinaryStream(index, x, -1);
   }
   
   public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
       updateBinaryStream(findColumn(columnLabel), x);
   }
   
   @Override
   public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
       if(length > 2147483647) {
           throw OraDriver.exceptionFactory.createConnectionException(connection, "The length parameter is out of range. The maximum value allowed is Integer.MAX_VALUE", "S1000");
       }
       super.updateBinaryStream(columnIndex, x, (int) length);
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
           throw OraDriver.exceptionFactory.createConnectionException(connection, "The length parameter is out of range. The maximum value allowed is Integer.MAX_VALUE", "S1000");
       }
       super.updateCharacterStream(columnIndex, x, (int) length);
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
