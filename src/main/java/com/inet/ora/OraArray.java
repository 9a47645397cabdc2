package com.inet.ora;

import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Class is a onetime used OraArray similar to a database array value.
 */
final class OraArray implements Array {

  /**
   * Storage of buffered data.
   */
  private byte[] data;

  /**
   * Position in data.
   */
  private int pos;

  /**
   * Current JDBC connection.
   */
  private OraConnection connection;

  /**
   * Current Type description.
   */
  private OraColumnDescription typeDescription;

  /**
   * Current Type index.
   */
  private int typeIndex;

  /**
   * Current requested base type.
   */
  private int baseType;

  /**
   * Shape description.
   */
  private OraColumnDescription shapedescr;

  /**
   * Create a Array handler for a local array value. read values on first call.
   *
   * @param data
   *          the encoded array data
   * @param connection
   *          the connection used for read.
   * @param typeDescription
   *          the description of the global array type.
   * @param typeIndex
   *          the index of the global array type definition in the description..
   * @exception SQLException
   *              on erros
   */
  OraArray( byte[] data, OraConnection connection, OraColumnDescription typeDescription, int typeIndex ) throws SQLException {
    this.data = data;
    this.connection = connection;
    this.typeDescription = typeDescription;
    this.typeIndex = typeIndex;
    // The shape description has two columns. getBaseType fills in the element type, and getArray
    // reads each element through the second column.
    shapedescr = new OraColumnDescription( this.connection.caseSensitive, 2 );
  }

  // reads the array values from the buffered data
  // (non-Javadoc)
  // @see java.sql.Array#getArray()
  public final Object getArray() throws java.sql.SQLException {
    // This must run before decoding because it fills shapedescr. Only the first call queries the
    // database; later calls reuse the cached baseType.
    getBaseType(); // force call of shapedescription

    // The decoding restarts at the same offset on every call, so getArray can be called repeatedly
    // and each call decodes data again.
    pos = 2; // skip 0x3030
    readLength(); // skip length of typename
    pos += 3; // skip typename
    // readLength reads one byte, or 0xfe followed by a four-byte big-endian value. For example,
    // 0x05 gives 5 and 0xfe 00 00 01 00 gives 256.
    int length = readLength(); // read number of entries to read.

    Object[] array = new Object[length]; // create storage for multiple values
    Object[] values = new Object[2]; // storage of a row values
    OraResultSet rs;
    (rs = OraDriver.factory.createResultSet()).connection = connection;
    rs.columns = shapedescr; // allow reing related objects
    rs.fetched = true; // enabel read
    rs.rows = new Vector<Object>(); // device for virtual results.
    rs.rows.addElement( values ); // set all colums
    rs.next(); // switch to first virtual row.

    // The connection's read buffer is temporarily swapped to the array bytes. Holding the lock
    // keeps other readers of this connection out until the original buffer is restored.
    synchronized( connection ) {
      byte[] readOld = connection.readBuffer; // store normal buffer
      try {
        connection.readPos = pos;
        connection.readLimit = data.length;
        connection.readBuffer = data; // set array as read buffer
        for( int i = 0; i < length; i++ ) {
          values[1] = connection.readValue( -1 ); // force read new value
          array[i] = rs.getObject( 2 ); // get multiple values.
        }
      } finally {
        connection.readBuffer = readOld; // reset normal buffer
      }
    }
    return array;
  }

  // (non-Javadoc)
  // @see java.sql.Array#getArray(long, int)
  public final Object getArray( long index, int count ) throws java.sql.SQLException {
    Object[] content = (Object[])getArray();
    // The index of the first element is 1, as in JDBC.
    index--;
    if( index > content.length ) return null;
    // Count is clipped so the copy stays inside content. For example, with 5 elements, index 4 and
    // count 4 give 2 elements. An index one past the length gives an empty array, and a larger
    // index returns null.
    if( index + count > content.length ) count = content.length - (int)index;

    Object[] selected = new Object[count];

    System.arraycopy( content, (int)index, selected, 0, count );

    return selected;
  }

  // (non-Javadoc)
  // @see java.sql.Array#getBaseType()
  // reads the shape description
  public final int getBaseType() throws java.sql.SQLException {
    // Zero means the type is not resolved yet. Once it is resolved, the value is cached for this
    // object.
    if( baseType == 0 ) {
      // read shape description
      CallableStatement stmt = connection
          .prepareCall( "begin :1 := dbms_pickler.get_type_shape"
              + "(:2,:3,:4,:5,:6,:7); end;" );
      try {
      stmt.registerOutParameter( 1, java.sql.Types.INTEGER );
      String name = connection.decodeString( typeDescription.getTypeQualifier( typeIndex ), -1 );
      stmt.setString( 2, name );
      stmt.setString( 3, getBaseTypeName() );
      stmt.registerOutParameter( 4, java.sql.Types.LONGVARBINARY );
      stmt.registerOutParameter( 5, java.sql.Types.INTEGER );
      stmt.registerOutParameter( 6, java.sql.Types.LONGVARBINARY );
      stmt.registerOutParameter( 7, java.sql.Types.LONGVARBINARY );
      stmt.execute();

      // A non-zero return code means the named type was not found.
      int rc = stmt.getInt( 1 );
      if( rc != 0 ) {
        throw OraDriver.factory.createSQLException( this.connection, "Type " + getBaseTypeName() + "." + name
            + " not found. (" + rc + ')', null );
      }
      int prec = 0, scale = 0;
      // Byte 29 of this output selects the element type, and only case 6 also takes precision and
      // scale from bytes 30 and 31.
      byte[] b = stmt.getBytes( 6 );
      // map the type id of the shape to the internal column type
      switch( b[29] ) {
      case 5:
        rc = 6;
        break;
      case 1:
        rc = 96;
        break;
      case 7:
        rc = 1;
        break;
      case 2:
        rc = 12;
        break;
      case 19:
        rc = 23;
        break;
      case 21:
        rc = 180;
        break;
      case 6:
        rc = 2;
        prec = b[30];
        scale = b[31];
        break;
      default:
        throw OraDriver.factory.createSQLException( this.connection, "Unknown datatype :" + b[29], null );
      }

      shapedescr.setColumnType(1, rc);
      shapedescr.setPrecision(1, prec);
      shapedescr.setScale(1, scale);
      // The internal column type is converted to the value returned as the base type.
      rc = OraResultSetMetaData.mapColumnType( this.connection, shapedescr, 1 );
      baseType = rc;
      } finally {
        stmt.close();
      }
    }
    return baseType;
  }

  /**
   * read a array, the map is ignored
   *
   * @return a local array
   * @exception SQLException
   *              on errors
   */
  public final Object getArray( java.util.Map<String, Class<?> > map ) throws java.sql.SQLException {
    // The map is ignored.
    return getArray();
  }

  // (non-Javadoc)
  // @see java.sql.Array#getArray(long, int, java.util.Map)
  public final Object getArray( long index, int count, java.util.Map<String, Class<?> > map ) throws java.sql.SQLException {
    return getArray( index, count );
  }

  // (non-Javadoc)
  // @see java.sql.Array#getBaseTypeName()
  public final String getBaseTypeName() throws java.sql.SQLException {
    String typename = connection.decodeString( typeDescription.getTypeName( typeIndex ), -1 );

    // A name that decodes to null is returned as an empty string.
    return typename == null ? "" : typename;
  }

  // (non-Javadoc)
  // @see java.sql.Array#getResultSet()
  public final ResultSet getResultSet() throws java.sql.SQLException {
    // No result set view is provided, so every getResultSet variant returns null.
    return null;
  }

  // (non-Javadoc)
  // @see java.sql.Array#getResultSet(long, int)
  public final ResultSet getResultSet( long index, int count ) throws java.sql.SQLException {
    return null;
  }

  // (non-Javadoc)
  // @see java.sql.Array#getResultSet(long, int, java.util.Map)
  public final ResultSet getResultSet( long index, int count, java.util.Map<String, Class<?> > map ) throws java.sql.SQLException {
    return getResultSet( index, count );
  }

  // (non-Javadoc)
  // @see java.sql.Array#getResultSet(java.util.Map)
  public final ResultSet getResultSet( java.util.Map<String, Class<?> > map ) throws java.sql.SQLException {
    return getResultSet();
  }

  /**
   * Nothing to release: the array bytes are held in memory.
   *
   * @see java.sql.Array#free()
   */
  public final void free() throws java.sql.SQLException {
  }

  /**
   * read bytelength
   *
   * @return the bytelength
   */
  private int readLength() {
    int len = data[pos++] & 0xff;
    if( len != 0xfe ) return len;
    return (data[pos++] & 0xff) << 24 | (data[pos++] & 0xff) << 16 | (data[pos++] & 0xff) << 8
        | data[pos++] & 0xff;
  }
}
