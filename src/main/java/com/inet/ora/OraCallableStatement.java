/*
 * Adds the JDBC 4 CallableStatement methods on top of OraStatementBase, whose index-based setters
 * and getters, parameters list, connection and closed flag do the actual binding and reading.
 * Every method that takes a parameter name resolves it with findParameterIndex and calls the index
 * overload, so name and index calls share one path. getNString, getNCharacterStream and setNString
 * reuse the plain character methods, while setNClob can bind a value typed NCLOB. The stream
 * setters that take a long length reject values above Integer.MAX_VALUE and narrow them to the int
 * lengths the base setters take; the setters without a length pass -1.
 */
package com.inet.ora;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Types;

/**
 * CallableStatement with the JDBC 4 methods. Named parameters are resolved to their
 * parameter index.
 */
public class OraCallableStatement extends OraStatementBase implements CallableStatement {

  /**
   * Flag if statement is poolable
   */
  private boolean poolable = true;

  /**
   * Setup a new CallableStatement with the specified sql statement.
   * 
   * @param con The connection for this statement.
   * @param sql The sql statement made of procedure invocation syntax.
   * @throws SQLException
   */
  public OraCallableStatement( OraConnection con, String sql ) throws SQLException {
    super( con, sql );
  }

  /**
   * @see java.sql.CallableStatement#getRowId(int)
   */
  public final RowId getRowId( int parameterIndex ) throws SQLException {
    // OraRowId is built from two forms of the same parameter: its raw bytes and its object value.
    byte[] rowid = super.getBytes( parameterIndex );
    Object index = super.getObject( parameterIndex );
    // If either form is SQL NULL, the result is null rather than a RowId holding only one form.
    if( rowid != null && index != null )
      return new OraRowId( rowid, index );
    return null;
  }

  /**
   * @see java.sql.CallableStatement#getRowId(java.lang.String)
   */
  public final RowId getRowId( String parameterName ) throws SQLException {
    // The name is resolved to its 1-based index and the index overload does the work; the other
    // named methods below follow the same pattern.
    return getRowId( findParameterIndex( parameterName ) );
  }

  /**
   * @see java.sql.CallableStatement#setRowId(java.lang.String, java.sql.RowId)
   */
  public final void setRowId( String parameterName, RowId x ) throws SQLException {
    setRowId( findParameterIndex( parameterName ), x );
  }

  /**
   * @see java.sql.CallableStatement#setNString(java.lang.String, java.lang.String)
   */
  public final void setNString( String parameterName, String value ) throws SQLException {
    setNString( findParameterIndex( parameterName ), value );
  }

  /**
   * @see java.sql.CallableStatement#setNCharacterStream(java.lang.String, java.io.Reader, long)
   */
  public final void setNCharacterStream( String parameterName, Reader value, long length ) throws SQLException {
    setNCharacterStream( findParameterIndex( parameterName ), value, length );
  }

  /**
   * @see java.sql.CallableStatement#setNClob(java.lang.String, java.sql.NClob)
   */
  public final void setNClob( String parameterName, NClob value ) throws SQLException {
    setNClob( findParameterIndex( parameterName ), value );
  }

  /**
   * @see java.sql.CallableStatement#setClob(java.lang.String, java.io.Reader, long)
   */
  public final void setClob( String parameterName, Reader reader, long length ) throws SQLException {
    setClob( findParameterIndex( parameterName ), reader, length );
  }

  /**
   * @see java.sql.CallableStatement#setBlob(java.lang.String, java.io.InputStream, long)
   */
  public final void setBlob( String parameterName, InputStream inputStream, long length ) throws SQLException {
    setBlob( findParameterIndex( parameterName ), inputStream, length );
  }

  /**
   * @see java.sql.CallableStatement#setNClob(java.lang.String, java.io.Reader, long)
   */
  public final void setNClob( String parameterName, Reader reader, long length ) throws SQLException {
    setNClob( findParameterIndex( parameterName ), reader, length );
  }

  /**
   * @see java.sql.CallableStatement#getNClob(int)
   */
  public final NClob getNClob( int parameterIndex ) throws SQLException {
    // A SQL NULL yields null; otherwise the Clob read by getClob is wrapped as an NClob.
    Clob clob = getClob( parameterIndex );
    if( clob == null ) {
      return null;
    }
    return new NClobWrapper( clob );
  }

  /**
   * @see java.sql.CallableStatement#getNClob(java.lang.String)
   */
  public final NClob getNClob( String parameterName ) throws SQLException {
    return getNClob( findParameterIndex( parameterName ) );
  }

  /**
   * @see java.sql.CallableStatement#setSQLXML(java.lang.String, java.sql.SQLXML)
   */
  public final void setSQLXML( String parameterName, SQLXML xmlObject ) throws SQLException {
    setSQLXML( findParameterIndex( parameterName ), xmlObject );
  }

  /**
   * @see java.sql.CallableStatement#getSQLXML(int)
   */
  public final SQLXML getSQLXML( int parameterIndex ) throws SQLException {
    // SQLXML is built from the parameter's string value, so there is no separate XML read path,
    // and null stays null.
    String val = getString( parameterIndex );
    if( val != null )
      return new OraSQLXML( val );
    return null;
  }

  /**
   * @see java.sql.CallableStatement#getSQLXML(java.lang.String)
   */
  public final SQLXML getSQLXML( String parameterName ) throws SQLException {
    return getSQLXML( findParameterIndex( parameterName ) );
  }

  /**
   * @see java.sql.CallableStatement#getNString(int)
   */
  public final String getNString( int parameterIndex ) throws SQLException {
    // National strings are read exactly like ordinary strings through getString.
    return getString( parameterIndex );
  }

  /**
   * @see java.sql.CallableStatement#getNString(java.lang.String)
   */
  public final String getNString( String parameterName ) throws SQLException {
    return getNString( findParameterIndex( parameterName ) );
  }

  /**
   * @see java.sql.CallableStatement#getNCharacterStream(int)
   */
  public final Reader getNCharacterStream( int parameterIndex ) throws SQLException {
    return getCharacterStream( parameterIndex );
  }

  /**
   * @see java.sql.CallableStatement#getNCharacterStream(java.lang.String)
   */
  public final Reader getNCharacterStream( String parameterName ) throws SQLException {
    return getNCharacterStream( findParameterIndex( parameterName ) );
  }

  /**
   * @see java.sql.CallableStatement#getCharacterStream(int)
   */
  public final Reader getCharacterStream( int parameterIndex ) throws SQLException {
    // The character stream comes from the Clob form of the parameter, so a NULL parameter gives a
    // null Reader rather than an empty stream.
    Clob clob = getClob( parameterIndex );
    return clob == null ? null : clob.getCharacterStream();
  }

  /**
   * @see java.sql.CallableStatement#getCharacterStream(java.lang.String)
   */
  public final Reader getCharacterStream( String parameterName ) throws SQLException {
    return getCharacterStream( findParameterIndex( parameterName ) );
  }

  /**
   * @see java.sql.CallableStatement#setBlob(java.lang.String, java.sql.Blob)
   */
  public final void setBlob( String parameterName, Blob x ) throws SQLException {
    setBlob( findParameterIndex( parameterName ), x );
  }

  /**
   * @see java.sql.CallableStatement#setClob(java.lang.String, java.sql.Clob)
   */
  public final void setClob( String parameterName, Clob x ) throws SQLException {
    setClob( findParameterIndex( parameterName ), x );
  }

  /**
   * @see java.sql.CallableStatement#setRowId(int, java.sql.RowId)
   */
  public final void setRowId( int parameterIndex, RowId x ) throws SQLException {
    // There are three cases. Null binds SQL NULL typed ROWID. An OraRowId from this driver is
    // bound by its stored value through setObject. Any other RowId is bound as its raw bytes.
    if( x == null )
      setNull( parameterIndex, Types.ROWID );
    else if( x instanceof OraRowId )
      setObject( parameterIndex, ((OraRowId)x).value );
    else
      setBytes( parameterIndex, x.getBytes() );
  }

  /**
   * @see java.sql.CallableStatement#setNString(int, java.lang.String)
   */
  public final void setNString( int parameterIndex, String value ) throws SQLException {
    setString( parameterIndex, value );
  }

  /**
   * @see java.sql.CallableStatement#setNCharacterStream(int, java.io.Reader, long)
   */
  public final void setNCharacterStream( int parameterIndex, Reader reader, long length ) throws SQLException {
    // The cast to int selects the int-length setCharacterStream that PreparedStatement declares,
    // not the long overload of this class further down.
    setCharacterStream( parameterIndex, reader, (int)length );
  }

  /**
   * @see java.sql.CallableStatement#setNClob(int, java.sql.NClob)
   */
  public final void setNClob( int parameterIndex, NClob nclob ) throws SQLException {
    // A null NClob binds SQL NULL typed VARCHAR, the same type that setNClob(int, Reader, long)
    // uses for null.
    if( nclob == null ) {
      setNull( parameterIndex, Types.VARCHAR );
    } else if( plsqlBlock || connection.needsStream( plsqlBlock, (int)nclob.length() ) ) {
      // Marks that this statement now has a LOB value bound.
      lobsBound = true;
      // The parameters list is 0-based, hence parameterIndex - 1: JDBC index 3 is stored in slot
      // 2.
      parameters.setInParameter( parameterIndex - 1, 16, nclob, 0, Types.NCLOB, 0 );
    } else
      setString( parameterIndex, nclob.getSubString( 1, (int)nclob.length() ) );
  }

  /**
   * @see java.sql.CallableStatement#setClob(int, java.io.Reader, long)
   */
  public final void setClob( int parameterIndex, Reader reader, long length ) throws SQLException {
    // A null reader goes through the two-argument setClob, which ends in setCharacterStream with
    // length -1.
    if( reader == null ) {
      setClob( parameterIndex, reader );
    } else {
      // Otherwise ClobReader adapts the reader and its length to a Clob, which is bound through
      // the Clob setter inherited from the base class.
      setClob( parameterIndex, new ClobReader( reader, length ) );
    }
  }

  /**
   * @see java.sql.CallableStatement#setBlob(int, java.io.InputStream, long)
   */
  public final void setBlob( int parameterIndex, InputStream inputStream, long length ) throws SQLException {
    // Any Throwable raised while wrapping or binding the stream, including a SQLException from the
    // setter, is converted by the driver factory into the SQLException thrown for this connection.
    try {
      if( inputStream == null ) {
        setBlob( parameterIndex, inputStream );
      } else {
        // BlobImpl takes an int length, so the cast narrows the long.
        setBlob( parameterIndex, new BlobImpl( inputStream, (int)length ) );
      }
    } catch( Throwable t ) {
      throw OraDriver.factory.createSQLException( connection, t );
    }
  }

  /**
   * @see java.sql.CallableStatement#setNClob(int, java.io.Reader, long)
   */
  public final void setNClob( int parameterIndex, Reader reader, long length ) throws SQLException {
    // A null reader binds SQL NULL typed VARCHAR and returns before needsStream is consulted.
    if( reader == null ) {
      setNull( parameterIndex, Types.VARCHAR );
      return;
    }
    // needsStream decides from plsqlBlock and the length whether to bind a streamed NCLOB or an
    // inline string.
    if( connection.needsStream( plsqlBlock, (int)length ) ) {
      lobsBound = true;
      parameters.setInParameter( parameterIndex - 1, 16, new ClobReader( reader, length ), 0, Types.NCLOB, 0 );
    } else {
      // In the inline case a buffer of exactly length chars is filled, so the bound string is
      // never longer than length.
      char[] data = new char[(int)length];
      int count = 0;
      try {
        int n;
        // Reader.read may return fewer chars than requested, so the loop keeps reading until the
        // buffer is full or read returns 0 or -1. For example, with length 10 and a reader holding
        // 4 chars, count ends at 4 and a 4-char string is bound.
        while( count < data.length && (n = reader.read( data, count, data.length - count )) > 0 )
          count += n;
      } catch( IOException e ) {
        // An IOException from the reader is wrapped into a SQLException for this connection.
        throw OraDriver.factory.createSQLException( connection, e );
      }
      setString( parameterIndex, new String( data, 0, count ) );
    }
  }

  /**
   * @see java.sql.CallableStatement#setSQLXML(int, java.sql.SQLXML)
   */
  public final void setSQLXML( int parameterIndex, SQLXML xmlObject ) throws SQLException {
    // XML is bound as its string content via the base setString; null binds SQL NULL with type
    // SQLXML.
    if( xmlObject == null ) {
      super.setNull( parameterIndex, Types.SQLXML );
    } else {
      super.setString( parameterIndex, xmlObject.getString() );
    }
  }

  /**
   * {@inheritDoc}
   */
  public final Object unwrap( Class iface ) throws SQLException {
    // Returns this statement whenever it is an instance of iface; otherwise it throws with SQL
    // state 01000.
    if( isWrapperFor( iface ) ) {
      return this;
    }
    throw OraDriver.factory.createSQLException( getClass().getName() + " does not implements " + iface.getName() + ".", "01000" );
  }

  /**
   * {@inheritDoc}
   */
  public final boolean isWrapperFor( Class<?> iface ) {
    // isAssignableFrom is tested against the runtime class, so any superclass or implemented
    // interface matches, such as CallableStatement or PreparedStatement.
    return iface.isAssignableFrom( getClass() );
  }

  /**
   * @see java.sql.CallableStatement#setPoolable(boolean)
   */
  public final void setPoolable( boolean poolable ) throws SQLException {
    // Poolable is just a flag kept here and defaults to true; both the setter and the getter
    // refuse on a closed statement.
    if( isClosed() ) {
      throw OraDriver.factory.createSQLException( "PreparedStatement is already closed.", "01000" );
    }
    this.poolable = poolable;
  }

  /**
   * @see java.sql.CallableStatement#isPoolable()
   */
  public final boolean isPoolable() throws SQLException {
    if( isClosed() ) {
      throw OraDriver.factory.createSQLException( "PreparedStatement is already closed.", "01000" );
    }
    return poolable;
  }

  /**
   * Check if object is closed.
   * 
   * @return true, if statement is closed
   * @see java.sql.CallableStatement#isClosed()
   */
  public final boolean isClosed() {
    // Reads the closed flag of the base class directly.
    return closed;
  }

  /**
   * @see java.sql.CallableStatement#setAsciiStream(java.lang.String, java.io.InputStream)
   */
  public final void setAsciiStream( String parameterName, InputStream x ) throws SQLException {
    setAsciiStream( findParameterIndex( parameterName ), x );
  }

  /**
   * @see java.sql.CallableStatement#setAsciiStream(java.lang.String, java.io.InputStream,
   *      long)
   */
  public final void setAsciiStream( String parameterName, InputStream x, long length ) throws SQLException {
    setAsciiStream( findParameterIndex( parameterName ), x, length );
  }

  /**
   * @see java.sql.CallableStatement#setBinaryStream(java.lang.String, java.io.InputStream)
   */
  public final void setBinaryStream( String parameterName, InputStream x ) throws SQLException {
    setBinaryStream( findParameterIndex( parameterName ), x );
  }

  /**
   * @see java.sql.CallableStatement#setBinaryStream(java.lang.String, java.io.InputStream,
   *      long)
   */
  public final void setBinaryStream( String parameterName, InputStream x, long length )
      throws SQLException {
    setBinaryStream( findParameterIndex( parameterName ), x, length );
  }

  /**
   * @see java.sql.CallableStatement#setBlob(java.lang.String, java.io.InputStream)
   */
  public final void setBlob( String parameterName, InputStream inputStream ) throws SQLException {
    setBlob( findParameterIndex( parameterName ), inputStream );
  }

  /**
   * @see java.sql.CallableStatement#setCharacterStream(java.lang.String, java.io.Reader)
   */
  public final void setCharacterStream( String parameterName, Reader reader ) throws SQLException {
    setCharacterStream( findParameterIndex( parameterName ), reader );

  }

  /**
   * @see java.sql.CallableStatement#setCharacterStream(java.lang.String, java.io.Reader,
   *      long)
   */
  public final void setCharacterStream( String parameterName, Reader reader, long length ) throws SQLException {
    setCharacterStream( findParameterIndex( parameterName ), reader, length );

  }

  /**
   * @see java.sql.CallableStatement#setClob(java.lang.String, java.io.Reader)
   */
  public final void setClob( String parameterName, Reader reader ) throws SQLException {
    setClob( findParameterIndex( parameterName ), reader );

  }

  /**
   * @see java.sql.CallableStatement#setNCharacterStream(java.lang.String, java.io.Reader)
   */
  public final void setNCharacterStream( String parameterName, Reader value ) throws SQLException {
    setNCharacterStream( findParameterIndex( parameterName ), value );

  }

  /**
   * @see java.sql.CallableStatement#setNClob(java.lang.String, java.io.Reader)
   */
  public final void setNClob( String parameterName, Reader reader ) throws SQLException {
    setNClob( findParameterIndex( parameterName ), reader );

  }

  /**
   * @see java.sql.CallableStatement#setAsciiStream(int, java.io.InputStream)
   */
  public final void setAsciiStream( int parameterIndex, InputStream x ) throws SQLException {
    // Passes -1 as the length for this form, which has no length argument.
    super.setAsciiStream( parameterIndex, x, -1 );

  }

  /**
   * @see java.sql.CallableStatement#setAsciiStream(int, java.io.InputStream, long)
   */
  public final void setAsciiStream( int parameterIndex, InputStream x, long length ) throws SQLException {
    // Lengths above Integer.MAX_VALUE are rejected with state S1000 before the cast below, which
    // would otherwise wrap them: 3000000000L would become -1294967296.
    if( length > 0x7fffffff )
      throw OraDriver.factory.createSQLException( connection,
          "The length parameter is out of range. The maximum value allowed is Integer.MAX_VALUE", "S1000" );
    super.setAsciiStream( parameterIndex, x, (int)length );

  }

  /**
   * @see java.sql.CallableStatement#setBinaryStream(int, java.io.InputStream)
   */
  public final void setBinaryStream( int parameterIndex, InputStream x ) throws SQLException {
    super.setBinaryStream( parameterIndex, x, -1 );

  }

  /**
   * @see java.sql.CallableStatement#setBinaryStream(int, java.io.InputStream, long)
   */
  public final void setBinaryStream( int parameterIndex, InputStream x, long length ) throws SQLException {
    if( length > 0x7fffffff )
      throw OraDriver.factory.createSQLException( connection,
          "The length parameter is out of range. The maximum value allowed is Integer.MAX_VALUE", "S1000" );
    super.setBinaryStream( parameterIndex, x, (int)length );

  }

  /**
   * @see java.sql.CallableStatement#setBlob(int, java.io.InputStream)
   */
  public final void setBlob( int parameterIndex, InputStream inputStream ) throws SQLException {
    // A Blob from a stream without a length is bound exactly like a binary stream passed with
    // length -1.
    setBinaryStream( parameterIndex, inputStream );

  }

  /**
   * @see java.sql.CallableStatement#setCharacterStream(int, java.io.Reader)
   */
  public final void setCharacterStream( int parameterIndex, Reader reader ) throws SQLException {
    super.setCharacterStream( parameterIndex, reader, -1 );

  }

  /**
   * @see java.sql.CallableStatement#setCharacterStream(int, java.io.Reader, long)
   */
  public final void setCharacterStream( int parameterIndex, Reader reader, long length ) throws SQLException {
    if( length > 0x7fffffff )
      throw OraDriver.factory.createSQLException( connection,
          "The length parameter is out of range. The maximum value allowed is Integer.MAX_VALUE", "S1000" );
    super.setCharacterStream( parameterIndex, reader, (int)length );

  }

  /**
   * @see java.sql.CallableStatement#setClob(int, java.io.Reader)
   */
  public final void setClob( int parameterIndex, Reader reader ) throws SQLException {
    // Readers without a length for Clob and NClob both end here: setClob directly, and setNClob
    // through setNCharacterStream, which calls setCharacterStream with length -1.
    setCharacterStream( parameterIndex, reader );

  }

  /**
   * @see java.sql.CallableStatement#setNCharacterStream(int, java.io.Reader)
   */
  public final void setNCharacterStream( int parameterIndex, Reader value ) throws SQLException {
    setCharacterStream( parameterIndex, value );

  }

  /**
   * @see java.sql.CallableStatement#setNClob(int, java.io.Reader)
   */
  public final void setNClob( int parameterIndex, Reader reader ) throws SQLException {
    setNCharacterStream( parameterIndex, reader );

  }

  /**
   * @see java.sql.CallableStatement#getObject(int, java.lang.Class)
   */
  public final <T> T getObject( int parameterIndex, Class<T> type ) throws SQLFeatureNotSupportedException {
    // Typed retrieval is not supported, so every call throws SQLFeatureNotSupportedException.
    throw new SQLFeatureNotSupportedException( "getObject not implemented" );
  }

  /**
   * @see java.sql.CallableStatement#getObject(java.lang.String, java.lang.Class)
   */
  public final <T> T getObject( String parameterName, Class<T> type ) throws SQLException {
    // The name is still resolved first; then the int overload throws
    // SQLFeatureNotSupportedException.
    return getObject( findParameterIndex( parameterName ), type );
  }
}
