/*
 * Reads rows through the inherited OraResultSet machinery and adds the JDBC 4 getters on top, each
 * built from a plain superclass read (bytes and object for RowId, getClob for NClob, getString for
 * SQLXML and NString). Every label overload turns the label into an index with findColumn and
 * calls the index form, so the logic lives in the index methods only. getObject checks the column
 * descriptor first and returns an NClobWrapper for one type and format pair, so it matches
 * getNClob. Every update method, whatever its arguments, throws a SQLException made by
 * OraDriver.factory with this result set's connection. Holdability is fixed once, in the
 * constructor.
 */
package com.inet.ora;

import java.io.InputStream;
import java.io.Reader;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;

/**
 * Result set for non-updatable cursors. Getters for the JDBC 4 types are implemented, and every
 * update method throws the same unsupported exception whatever the arguments.
 */
public class ReadOnlyResultSet extends OraResultSet implements ResultSet {
    
    // read-only result set

    
    /**
     * Holdability.
     */
    private final int holdability;
    
    /**
     * There is no parent statement or connection here, so holdability defaults to
     * HOLD_CURSORS_OVER_COMMIT.
     */
    public ReadOnlyResultSet() {
        super();
        this.holdability = ResultSet.HOLD_CURSORS_OVER_COMMIT;
    }
    
    /**
     * parent is dereferenced at once to read its connection's holdability, so a null parent fails
     * with a NullPointerException during construction.
     */
    public ReadOnlyResultSet(OraStatement parent, OraColumnDescription descriptor, OraPreparePoolEntry cursorHandle) {
        super(parent, descriptor, cursorHandle);
        // Taken from the connection at construction and not refreshed later.
        this.holdability = parent.connection.holdability;
    }

    @Override
    public RowId getRowId(int columnIndex) throws SQLException {
        // Both reads go through the superclass. Null from either gives a null RowId, so SQL NULL
        // maps to null.
        byte[] bytes = super.getBytes(columnIndex);
        // The same column is read twice, once as raw bytes and once as an object, and OraRowId is
        // handed both values.
        Object o = super.getObject(columnIndex);
        return (bytes == null || o == null) ? null : new OraRowId(bytes, o);
    }

    @Override
    public RowId getRowId(String columnLabel) throws SQLException {
        // Label lookup happens here and the index form does the rest, so both overloads return the
        // same value for the same column.
        return getRowId(super.findColumn(columnLabel));
    }

    @Override
    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        // Row ids cannot be written; both overloads throw without resolving the label.
        throw OraDriver.factory.createSQLException(connection, "This resultset is not updatable.");
    }

    @Override
    public void updateRowId(String columnLabel, RowId x) throws SQLException {
        throw OraDriver.factory.createSQLException(connection, "This resultset is not updatable.");
    }

    @Override
   public int getHoldability() {
        // For the no-argument constructor this is HOLD_CURSORS_OVER_COMMIT.
        return holdability;
    }

    @Override
   public boolean isClosed() {
        // Reads the inherited closed flag directly, so it can be called after close without
        // throwing.
        return closed;
    }

    @Override
    public void updateNString(int columnIndex, String nString) throws SQLException {
        // Each update method passes the current connection to the factory, so every refusal is
        // built the same way with the same message.
        throw OraDriver.factory.createSQLException(connection, "This resultset is not updatable.");
    }

    @Override
    public void updateNString(String columnLabel, String nString) throws SQLException {
        throw OraDriver.factory.createSQLException(connection, "This resultset is not updatable.");
    }

    @Override
    public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
        throw OraDriver.factory.createSQLException(connection, "This resultset is not updatable.");
    }

    @Override
    public void updateNClob(String columnLabel, NClob x) throws SQLException {
        throw OraDriver.factory.createSQLException(connection, "This resultset is not updatable.");
    }
    
    @Override
    public NClob getNClob(int columnIndex) throws SQLException {
        // Works for any column getClob accepts and wraps the result; a null Clob stays null.
        Clob c = getClob(columnIndex);
        // The wrapper forwards every call to c, so freeing or reading the NClob acts on the Clob
        // getClob returned.
        return c == null ? null : new NClobWrapper(c);
    }

    @Override
    public NClob getNClob(String columnLabel) throws SQLException {
        return getNClob(super.findColumn(columnLabel));
    }

    @Override
    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        // The XML is read as a string; a null column yields null.
        String str = super.getString(columnIndex);
        // A new OraSQLXML is built on each call from the column's string value.
        return str == null ? null : new OraSQLXML(str);
    }

    @Override
    public SQLXML getSQLXML(String columnLabel) throws SQLException {
        return getSQLXML(super.findColumn(columnLabel));
    }

    @Override
    public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
        throw OraDriver.factory.createSQLException(connection, "This resultset is not updatable.");
    }

    @Override
    public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException {
        throw OraDriver.factory.createSQLException(connection, "This resultset is not updatable.");
    }

    @Override
    public String getNString(int columnIndex) throws SQLException {
        // Returns the same value as getString; no separate national-character decoding happens
        // here.
        return getString(columnIndex);
    }

    @Override
    public String getNString(String columnLabel) throws SQLException {
        return getNString(super.findColumn(columnLabel));
    }

    @Override
    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        // Goes straight to the superclass reader, so this returns the same kind of reader as
        // getCharacterStream for the same column.
        return super.getCharacterStream(columnIndex);
    }

    @Override
    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        return getNCharacterStream(super.findColumn(columnLabel));
    }

    /**
     * Both helpers throw the same exception as the inline update methods.
     */
    private void throwNotUpdatable() throws SQLException{
        // Builds the same exception as the inline update methods, with the connection attached.
        throw OraDriver.factory.createSQLException(connection, "This resultset is not updatable.");
    }

    private void throwReadOnly() throws SQLException {
        throw OraDriver.factory.createSQLException(connection, "This resultset is not updatable.");
    }
   @Override
   public Object unwrap(Class iface) throws SQLException
   {
       // isWrapperFor decides: for iface ResultSet, ResultSet.isAssignableFrom(ReadOnlyResultSet)
       // is true and this is returned; for iface Connection it is false and the exception is
       // thrown.
       if(isWrapperFor(iface)) {
           return this;
       } else {
           // Only this object unwraps; any other interface gets SQLState 01000.
           throw OraDriver.factory.createSQLException(getClass().getName () + " does not implements " + iface.getName() + ".", "01000");
       }
   }
   
   @Override
   public boolean isWrapperFor(Class iface) 
   {
       // True for this class, any superclass of it and any interface it implements; iface must not
       // be null, since it is dereferenced.
       return iface.isAssignableFrom(getClass());
   }
   
   @SuppressWarnings("squid:S2259")
    @Override
   public Object getObject(int i) throws SQLException
   {
       // JDBC column indexes start at 1 while the descriptor is zero-based, hence i - 1.
       int dataType = this.columns.getColumnType(i-1);
       // The format value comes from the same zero-based descriptor entry as the type; for i = 3
       // both reads use entry 2.
       int charFormat = this.columns.getOffset(i-1);
       // national character LOB columns are returned as NClob
       if(dataType == 112 && charFormat == 2) {
           // Returns the same NClobWrapper type as getNClob, so getObject and getNClob agree for
           // these columns. Other types fall through to the superclass.
           Clob c = getClob(i);
           // Only a column whose type is 112 and whose format value is 2 takes this path; a column
           // of type 112 with format 1 goes to the superclass. A null Clob gives null instead of a
           // wrapper.
           return c == null ? null : new NClobWrapper(getClob(i));
       }
       // All other columns keep the superclass mapping unchanged.
       return super.getObject(i);
   }
   
   @Override
   public void updateAsciiStream(int index, InputStream x) throws SQLException {
       // Stream updates are refused like all other updates, without looking at the stream or the
       // length.
       throw OraDriver.factory.createSQLException(connection, "This resultset is not updatable.");
   }
   
   @Override
   public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
       throw OraDriver.factory.createSQLException(connection, "This resultset is not updatable.");
   }
   
   @Override
   public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
       // The length is ignored; the call fails the same way as the form without a length.
       throw OraDriver.factory.createSQLException(connection, "This resultset is not updatable.");
   }
   
   @Override
   public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
       throw OraDriver.factory.createSQLException(connection, "This resultset is not updatable.");
   }
   
   /**
    * The stream is not read or closed here; the exception is thrown before anything touches it.
    */
   public void updateBinaryStream(int index, InputStream x) throws SQLException {
       throw OraDriver.factory.createSQLException(connection, "This resultset is not updatable.");
   }
   
   public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
       throw OraDriver.factory.createSQLException(connection, "This resultset is not updatable.");
   }
   
   @Override
   public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
       throw OraDriver.factory.createSQLException(connection, "This resultset is not updatable.");
   }
   
   @Override
   public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
       throw OraDriver.factory.createSQLException(connection, "This resultset is not updatable.");
   }
   
   /**
    * Blob updates from a stream are refused like every other update, with no check of the index.
    */
   public void updateBlob(int index, InputStream x) throws SQLException {
       throw OraDriver.factory.createSQLException(connection, "This resultset is not updatable.");       
   }
   
   public void updateBlob(String columnLabel, InputStream x) throws SQLException {
       throw OraDriver.factory.createSQLException(connection, "This resultset is not updatable.");
   }
   
   @Override
   public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
       throw OraDriver.factory.createSQLException(connection, "This resultset is not updatable.");       
   }
   
   @Override
   public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException {
       throw OraDriver.factory.createSQLException(connection, "This resultset is not updatable.");       
   }
   
   /**
    * Reader updates fail before the reader is used, so the caller still owns and must close it.
    */
   public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
       throw OraDriver.factory.createSQLException(connection, "This resultset is not updatable.");       
   }
   
   public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
       throw OraDriver.factory.createSQLException(connection, "This resultset is not updatable.");       
   }
   
   @Override
   public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
       throw OraDriver.factory.createSQLException(connection, "This resultset is not updatable.");       
   }
   
   @Override
   public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
       throw OraDriver.factory.createSQLException(connection, "This resultset is not updatable.");       
   }
   
   /**
    * Clob updates from a reader throw the same exception as updateClob with a length.
    */
   @Override
   public void updateClob(int columnIndex, Reader reader) throws SQLException {
       throw OraDriver.factory.createSQLException(connection, "This resultset is not updatable.");
   }

   @Override
   public void updateClob(String columnLabel, Reader reader) throws SQLException {
       throw OraDriver.factory.createSQLException(connection, "This resultset is not updatable.");
   }

   @Override
   public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
       throw OraDriver.factory.createSQLException(connection, "This resultset is not updatable.");
   }

   @Override
   public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
       throw OraDriver.factory.createSQLException(connection, "This resultset is not updatable.");
   }

   /**
    * National character stream updates are refused the same way as plain character stream updates.
    */
   @Override
   public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
       throw OraDriver.factory.createSQLException(connection, "This resultset is not updatable.");
   }

   @Override
   public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
       throw OraDriver.factory.createSQLException(connection, "This resultset is not updatable.");
   }

   @Override
   public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
       throw OraDriver.factory.createSQLException(connection, "This resultset is not updatable.");
   }

   @Override
   public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
       throw OraDriver.factory.createSQLException(connection, "This resultset is not updatable.");
   }
   
   /**
    * Reader-based NClob updates throw like the NClob-object overloads above.
    */
   @Override
   public void updateNClob(int columnIndex, Reader reader) throws SQLException {
       throw OraDriver.factory.createSQLException(connection, "This resultset is not updatable.");
   }

   @Override
   public void updateNClob(String columnLabel, Reader reader) throws SQLException {
       throw OraDriver.factory.createSQLException(connection, "This resultset is not updatable.");
   }

   /**
    * The length argument is not checked; any value, including a negative one, gives the same
    * exception.
    */
   @Override
   public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
       throw OraDriver.factory.createSQLException(connection, "This resultset is not updatable.");
   }

   @Override
   public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
       throw OraDriver.factory.createSQLException(connection, "This resultset is not updatable.");
   }
   
   /**
    * Typed getObject is not supported; the label form resolves the column and then throws the same
    * way.
    */
   @Override
   public <T> T getObject(int columnIndex, Class<T> type) throws SQLFeatureNotSupportedException
   {
       // Thrown directly instead of through OraDriver.factory, so no connection is attached;
       // because it extends SQLException, callers catching SQLException still receive it.
       throw new SQLFeatureNotSupportedException("getObject not implemented");
   }
   
   @Override
   public <T> T getObject(String columnLabel, Class<T> type) throws SQLException
   {
       // findColumn runs first, so any exception it throws for this label comes out before the
       // unsupported-feature exception.
       return getObject(findColumn(columnLabel), type);
   }
}
