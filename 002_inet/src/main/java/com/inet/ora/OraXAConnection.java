package com.inet.ora;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import com.inet.pool.PooledConnectionImpl;

/**
 * The XA connection.
 */
public class OraXAConnection extends PooledConnectionImpl implements XAConnection, XAResource {

  // static definitions
  private static final byte[] PREFIX_BYTES = new byte[] { -84, -19, 0, 5, 115, 114, 0, 24, 111, 114, 97, 99, 108, 101,
    46, 106, 100, 98, 99, 46, 120, 97, 46, 79, 114, 97, 99, 108, 101, 88, 105, 100, -96, -73, 83, 104, -10, -82, -122,
    -24, 2, 0, 5, 73, 0, 8, 102, 111, 114, 109, 97, 116, 73, 100, 73, 0, 5, 115, 116, 97, 116, 101, 91, 0, 5, 98, 113,
    117, 97, 108, 116, 0, 2, 91, 66, 91, 0, 5, 103, 116, 114, 105, 100, 113, 0, 126, 0, 1, 91, 0, 5, 116, 120, 99, 116,
    120, 113, 0, 126, 0, 1, 120, 112 };
  private static final byte[] MIDDLE_BYTES = new byte[] { 117, 114, 0, 2, 91, 66, -84, -13, 23, -8, 6, 8, 84, -32, 2,
    0, 0, 120, 112 };
  private static final byte[] SEPARATOR_BYTES = new byte[] { 117, 113, 0, 126, 0, 3 };
  private static final byte[] EMPTY_BYTES = new byte[] { 112 };

  // fields
  private OraConnection connection;
  private Properties properties;
  /**
   * Used as the timeout argument of every xa_start call until changed.
   */
  private int timeout = 60;
  private int serverVersion;
  private Hashtable xidCache = new Hashtable();
  /**
   * Shared by every intToBytes call.
   */
  private final byte[] buffer = new byte[4];

  /**
   * Creates a new XA connection.
   */
  OraXAConnection( OraConnection con, Properties prop, XDataSource xds ) throws java.sql.SQLException {
    super( con, prop, xds );

    // store
    this.connection = con;

    // get the version number
    serverVersion = con.serverVersion;
    // The constructor refuses anything below 8160, so every method can assume one of the two
    // signatures applies.
    if( serverVersion < 8160 ) {
      throw OraDriver.createSqlException( "XAResources needs minimum Oracle server version 8.1.6 and JServer" );
    }
  }

  /**
   * Returns an XA resource.
   */
  public XAResource getXAResource() {
    // The resource is this object, so it shares the connection, the timeout and the Xid cache.
    return this;
  }

  /**
   * Starts a XA transaction for an Xid.
   */
  public void start( Xid id, int i ) throws XAException {
    int n = 0;
    connection.tracer.trace( 2, "Calling xa start." );

    // check the parameter
    if( i != TMNOFLAGS && i != TMJOIN && i != TMRESUME ) {
      XAException xae = new XAException( "[OraDriver] Flag must be TMNNOFLAGS, TMJOIN or TMRESUME." );
      xae.errorCode = XAException.XAER_INVAL;
      throw xae;
    }
    CallableStatement cal = null;
    try {

      // disable autocommit for the XA transaction
      if( connection.getAutoCommit() ) {
        connection.setAutoCommit( false );
      }

      // call java stored pocedure
      // Only exactly 8160 uses the encoded-Xid procedures. Any higher version passes format id,
      // global id and branch qualifier separately to the _new procedures.
      if( serverVersion == 8160 ) {

        // 8.1.6 signature
        cal = connection.prepareCall( "{? = call JAVA_XA.xa_start(?,?,?,?)}" );
        cal.registerOutParameter( 1, Types.BINARY );
        cal.setBytes( 2, encodeXid( id ) );
        cal.setInt( 3, timeout );
        cal.setInt( 4, i );
        cal.registerOutParameter( 5, Types.NUMERIC );
        cal.execute();

        // store bytes in cache, get the error code
        storeXidBytes( id, cal.getBytes( 1 ) );
        n = cal.getInt( 5 );
      } else {

        // newer signature
        cal = connection.prepareCall( "{? = call JAVA_XA.xa_start_new(?,?,?,?,?)}" );
        cal.registerOutParameter( 1, Types.NUMERIC );
        cal.setInt( 2, id.getFormatId() );
        cal.setBytes( 3, id.getGlobalTransactionId() );
        cal.setBytes( 4, id.getBranchQualifier() );
        cal.setInt( 5, timeout );
        cal.setInt( 6, i );
        cal.execute();
        n = cal.getInt( 1 );
      }

      // close the statement
      cal.close();
    } catch( Throwable e ) {
      if( cal != null ) {
        try {
          cal.close();
        } catch( Throwable t ) {
          // ignore
        }
      }
      connection.tracer.trace( 2, "Exception in xa start: " + e.getMessage() );
      e.printStackTrace();
      throw toXAException( e );
    }
    // checkError runs outside the try so that its XAException keeps the XA error code instead of
    // being caught and rewrapped with a message only.
    checkError( n );
  }

  /**
   * Commits the transaction for an Xid.
   */
  public void commit( Xid id, boolean b ) throws XAException {
    int n = 0;
    connection.tracer.trace( 2, "Calling xa commit." );
    id.getFormatId();
    id.getGlobalTransactionId();
    id.getBranchQualifier();
    try {

      // setup the statement
      CallableStatement cal = null;
      if( serverVersion == 8160 ) {

        // 8.1.6 signature
        cal = connection.prepareCall( "{? = call JAVA_XA.xa_commit(?,?,?)}" );
        cal.registerOutParameter( 1, Types.NUMERIC );
        cal.setBytes( 2, encodeXid( id ) );
        // The boolean is sent as 1 when true and 0 when false.
        cal.setInt( 3, b ? 1 : 0 );
        cal.registerOutParameter( 4, Types.NUMERIC );
        cal.execute();
        n = cal.getInt( 1 );

        // store the error code
        storeReturnCode( id, cal.getInt( 4 ) );
      } else {

        // newer signature
        cal = connection.prepareCall( "{? = call JAVA_XA.xa_commit_new(?,?,?,?)}" );
        cal.registerOutParameter( 1, Types.NUMERIC );
        cal.setInt( 2, id.getFormatId() );
        cal.setBytes( 3, id.getGlobalTransactionId() );
        cal.setBytes( 4, id.getBranchQualifier() );
        cal.setInt( 5, b ? 1 : 0 );
        cal.execute();
        n = cal.getInt( 1 );
      }

      // close the statement
      cal.close();
    } catch( Throwable e ) {
      connection.tracer.trace( 2, "Exception in xa commit: " + e.getMessage() );
      e.printStackTrace();
      throw toXAException( e );
    }
    checkError( n );
    // the branch is complete, so its cached state goes
    xidCache.remove( new Integer( id.hashCode() ) );
  }

  /**
   * Ends the work for an Xid.
   */
  public void end( Xid id, int i ) throws XAException {
    int n = 0;
    connection.tracer.trace( 2, "Calling xa end." );
    try {

      // check the parameter
      if( i != TMSUCCESS && i != TMFAIL && i != TMSUSPEND ) {
        throw new XAException( "[OraDriver] Flag must be TMSUCCESS, TMFAIL or TMSUSPEND." );
      }

      // call java stored pocedure
      CallableStatement cal = null;
      if( serverVersion == 8160 ) {

        // 8.1.6 signature
        cal = connection.prepareCall( "{? = call JAVA_XA.xa_end(?,?)}" );
        cal.registerOutParameter( 1, Types.NUMERIC );
        cal.setBytes( 2, encodeXid( id ) );
        cal.setInt( 3, i );
        cal.execute();
        n = cal.getInt( 1 );
      } else {

        // newer signature
        cal = connection.prepareCall( "{? = call JAVA_XA.xa_end_new(?,?,?,?)}" );
        cal.registerOutParameter( 1, Types.NUMERIC );
        cal.setInt( 2, id.getFormatId() );
        cal.setBytes( 3, id.getGlobalTransactionId() );
        cal.setBytes( 4, id.getBranchQualifier() );
        cal.setInt( 5, i );
        cal.execute();
        n = cal.getInt( 1 );
      }

      // close the statement
      cal.close();
    } catch( Throwable e ) {
      connection.tracer.trace( 2, "Exception in xa end: " + e.getMessage() );
      e.printStackTrace();
      throw toXAException( e );
    }
    // 0 and 25352 both end the call normally; 25352 is only traced, and every other code is raised
    // through checkError.
    if( n != 0 && n != 25352 )
      checkError( n );
    else if( n == 25352 )
      connection.tracer.trace( 2, "ORA-25352 ignored in xa end." );
  }

  /**
   * Forgets an Xid.
   */
  public void forget( Xid id ) throws XAException {
    int n = 0;
    connection.tracer.trace( 2, "Calling xa forget." );
    try {

      // call java stored pocedure
      CallableStatement cal = null;
      if( serverVersion == 8160 ) {

        // 8.1.6 signature
        cal = connection.prepareCall( "{? = call JAVA_XA.xa_forget(?,?)}" );
        cal.registerOutParameter( 1, Types.NUMERIC );
        cal.setBytes( 2, encodeXid( id ) );
        cal.registerOutParameter( 3, Types.NUMERIC );
        cal.execute();
        n = cal.getInt( 1 );

        // store the return code for this Xid
        storeReturnCode( id, cal.getInt( 3 ) );
      } else {

        // newer signature
        cal = connection.prepareCall( "{? = call JAVA_XA.xa_forget_new(?,?,?)}" );
        cal.registerOutParameter( 1, Types.NUMERIC );
        cal.setInt( 2, id.getFormatId() );
        cal.setBytes( 3, id.getGlobalTransactionId() );
        cal.setBytes( 4, id.getBranchQualifier() );
        cal.execute();
        n = cal.getInt( 1 );
      }

      // close the statement
      cal.close();
    } catch( Throwable e ) {
      connection.tracer.trace( 2, "Exception in xa forget: " + e.getMessage() );
      e.printStackTrace();
      throw toXAException( e );
    }
    checkError( n );
    xidCache.remove( new Integer( id.hashCode() ) );
  }

  /**
   * Prepares the transaction for an Xid.
   */
  public int prepare( Xid id ) throws XAException {
    int n = 0;
    connection.tracer.trace( 2, "Calling xa prepare." );
    try {

      // call java stored pocedure
      CallableStatement cal = null;
      if( serverVersion == 8160 ) {

        // 8.1.6 signature
        cal = connection.prepareCall( "{? = call JAVA_XA.xa_prepare(?,?)}" );
        cal.registerOutParameter( 1, Types.NUMERIC );
        cal.setBytes( 2, encodeXid( id ) );
        cal.registerOutParameter( 3, Types.NUMERIC );
        cal.execute();
        n = cal.getInt( 1 );

        // store the return code for this Xid
        storeReturnCode( id, cal.getInt( 3 ) );
      } else {

        // newer signature
        cal = connection.prepareCall( "{? = call JAVA_XA.xa_prepare_new(?,?,?)}" );
        cal.registerOutParameter( 1, Types.NUMERIC );
        cal.setInt( 2, id.getFormatId() );
        cal.setBytes( 3, id.getGlobalTransactionId() );
        cal.setBytes( 4, id.getBranchQualifier() );
        cal.execute();
        n = cal.getInt( 1 );
      }

      // close the statement
      cal.close();
    } catch( Throwable e ) {
      connection.tracer.trace( 2, "Exception in xa prepare: " + e.getMessage() );
      e.printStackTrace();
      throw toXAException( e );
    }
    // Only XA_RDONLY and XA_OK are returned. Every other mapped code, including XA_RETRY, is
    // thrown with that code as errorCode.
    int result = convertOracleError( n );
    if( result != XA_RDONLY && result != XA_OK )
      throw new XAException( result );
    return result;
  }

  /**
   * Return an array of Xid belonging to the RM.
   */
  public Xid[] recover( int i ) throws XAException {
    // The flag is not consulted; every call returns all rows of the view, and an empty view gives
    // a zero-length array.
    Vector vec = new Vector();
    byte[] gIDbytes = null;
    byte[] bIDbytes = null;
    connection.tracer.trace( 2, "Calling xa recover." );
    Statement statement = null;
    try {
      statement = connection.createStatement();
      ResultSet result = statement.executeQuery(
        "select formatid, globalid, branchid from sys.dba_pending_transactions" );
      while( result.next() ) {
        int formatID = result.getInt( 1 );
        gIDbytes = result.getBytes( 2 );
        bIDbytes = result.getBytes( 3 );
        vec.add( new OraXid( formatID, gIDbytes, bIDbytes ) );
      }
      statement.close();
      OraXid[] ret = new OraXid[vec.size()];
      vec.copyInto( ret );
      return ret;
    } catch( Throwable e ) {
      if( statement != null ) {
        try {
          statement.close();
        } catch( Throwable t ) {
          // ignore
        }
      }
      connection.tracer.trace( 2, "Exception in xa recover: " + e.getMessage() );
      e.printStackTrace();
      throw toXAException( e );
    }
  }

  /**
   * Rolls back the transaction for an Xid.
   */
  public void rollback( Xid id ) throws XAException {
    int n = 0;
    connection.tracer.trace( 2, "Calling xa rollback." );
    try {

      // call java stored pocedure
      CallableStatement cal = null;
      if( serverVersion == 8160 ) {

        // 8.1.6 signature
        cal = connection.prepareCall( "{? = call JAVA_XA.xa_rollback(?,?)}" );
        cal.registerOutParameter( 1, Types.NUMERIC );
        cal.setBytes( 2, encodeXid( id ) );
        cal.registerOutParameter( 3, Types.NUMERIC );
        cal.execute();
        n = cal.getInt( 1 );

        // store the return code for this Xid
        storeReturnCode( id, cal.getInt( 3 ) );
      } else {

        // newer signature
        cal = connection.prepareCall( "{? = call JAVA_XA.xa_rollback_new(?,?,?)}" );
        cal.registerOutParameter( 1, Types.NUMERIC );
        cal.setInt( 2, id.getFormatId() );
        cal.setBytes( 3, id.getGlobalTransactionId() );
        cal.setBytes( 4, id.getBranchQualifier() );
        cal.execute();
        n = cal.getInt( 1 );
      }

      // close the statement
      cal.close();
    } catch( Throwable e ) {
      connection.tracer.trace( 2, "Exception in xa rollback: " + e.getMessage() );
      e.printStackTrace();
      throw toXAException( e );
    }

    // test for error
    checkError( n );
    xidCache.remove( new Integer( id.hashCode() ) );
  }

  /**
   * Get and set the transaction timeout.
   */
  public int getTransactionTimeout() throws XAException {
    return timeout;
  }

  /**
   * The value is passed unchanged to xa_start, so it only affects transactions started after this
   * call.
   */
  public boolean setTransactionTimeout( int timeout ) throws XAException {
    this.timeout = timeout;
    return true;
  }

  /**
   * Test if this is the same resource.
   */
  public boolean isSameRM( XAResource xARes ) throws XAException {
    return this.equals( xARes );
  }

  /**
   * Encode the Xid for 8.1.6.
   */
  protected byte[] encodeXid( Xid id ) throws XAException {

    // get the bytes from the Xid
    int formatid = id.getFormatId();
    byte[] globaltrxid = id.getGlobalTransactionId();
    byte[] branchqualifier = id.getBranchQualifier();
    // The cache is keyed by the Xid hash code alone. Each entry is an Object[2] holding {Integer
    // last return code, byte[] from xa_start}. The stored return code is sent back as the state
    // field.
    Integer trxhash = new Integer( id.hashCode() );
    int trxstate = 0;
    byte[] trxbytes = null;

    // check if a trxhash already exists, if so take values from there
    if( xidCache.containsKey( trxhash ) ) {
      Object[] cachedTrx = (Object[])xidCache.get( trxhash );
      trxstate = ((Integer)cachedTrx[0]).intValue();
      trxbytes = (byte[])cachedTrx[1];
    }

    // now create the bytes
    byte[] result = new byte[PREFIX_BYTES.length + MIDDLE_BYTES.length + 22 + globaltrxid.length + branchqualifier.length
      + (trxbytes == null ? 1 : 10 + trxbytes.length)];
    // The size above counts 22 fixed bytes: four 4-byte ints (formatid, trxstate and the two array
    // lengths) plus one SEPARATOR_BYTES of 6. The tail adds 1 for EMPTY_BYTES, or 10 +
    // trxbytes.length (separator 6, length 4) for cached bytes. For example, an 8-byte global id,
    // a 4-byte branch qualifier and no cache entry give the two table lengths + 22 + 8 + 4 + 1.
    int pos = 0;
    // The layout is positional, so every field must be written in exactly this order. Note that
    // the branch qualifier comes before the global id; swapping them or resizing a table shifts
    // every later field.
    System.arraycopy( PREFIX_BYTES, 0, result, pos, PREFIX_BYTES.length );
    pos += PREFIX_BYTES.length;
    // intToBytes returns the shared buffer, so each result must be copied out before the next call
    // overwrites it.
    System.arraycopy( intToBytes( formatid ), 0, result, pos, 4 );
    pos += 4;
    System.arraycopy( intToBytes( trxstate ), 0, result, pos, 4 );
    pos += 4;
    System.arraycopy( MIDDLE_BYTES, 0, result, pos, MIDDLE_BYTES.length );
    pos += MIDDLE_BYTES.length;
    System.arraycopy( intToBytes( branchqualifier.length ), 0, result, pos, 4 );
    pos += 4;
    System.arraycopy( branchqualifier, 0, result, pos, branchqualifier.length );
    pos += branchqualifier.length;
    System.arraycopy( SEPARATOR_BYTES, 0, result, pos, SEPARATOR_BYTES.length );
    pos += SEPARATOR_BYTES.length;
    System.arraycopy( intToBytes( globaltrxid.length ), 0, result, pos, 4 );
    pos += 4;
    System.arraycopy( globaltrxid, 0, result, pos, globaltrxid.length );
    pos += globaltrxid.length;
    if( trxbytes == null )
      System.arraycopy( EMPTY_BYTES, 0, result, pos, EMPTY_BYTES.length );
    else {
      System.arraycopy( SEPARATOR_BYTES, 0, result, pos, SEPARATOR_BYTES.length );
      pos += SEPARATOR_BYTES.length;
      System.arraycopy( intToBytes( trxbytes.length ), 0, result, pos, 4 );
      pos += 4;
      System.arraycopy( trxbytes, 0, result, pos, trxbytes.length );
    }

    // return
    return result;
  }

  /**
   * Convert an int to bytes (big endian).
   */
  private byte[] intToBytes( int value ) {
    // Big endian, most significant byte first: 0x01020304 gives {1, 2, 3, 4}, and -1 gives four
    // bytes of -1.
    buffer[0] = (byte)(value >>> 24);
    buffer[1] = (byte)(value >>> 16);
    buffer[2] = (byte)(value >>> 8);
    buffer[3] = (byte)(value & 0xff);
    return buffer;
  }

  /**
   * Generates an XA exception from an error code.
   */
  /**
   * A lost connection (SQLState class 08) means the resource manager is unavailable; any other
   * failure is a resource manager error.
   */
  private static XAException toXAException( Throwable e ) {
    if( e instanceof XAException )
      return (XAException)e;
    XAException xae = new XAException( e.getMessage() );
    xae.errorCode = e instanceof java.sql.SQLException && String.valueOf( ((java.sql.SQLException)e).getSQLState() ).startsWith( "08" )
      ? XAException.XAER_RMFAIL : XAException.XAER_RMERR;
    return xae;
  }

  protected void checkError( int n ) throws XAException {

    // test for no error
    if( (n & 0xffff) == 0 )
      return;

    // a different error
    connection.tracer.trace( 2, "Oracle error: " + (n & 0xffff) );

    // convert
    throw new XAException( convertOracleError( n ) );
  }

  /**
   * Converts an Oracle error to an XA error code.
   */
  protected int convertOracleError( int n ) {
    // Only the low 16 bits are matched, so 65536 counts as 0 (XA_OK) and 65536 + 24756 maps like
    // 24756.
    connection.tracer.trace( 2, "Convert Oracle error: " + (n & 0xffff) );
    switch( n & 0xffff ) {
      case 0:
        return XA_OK;
      case 3113:
      case 3114:
        return XAER_RMFAIL;
      case 24756:
        return XAER_NOTA;
      case 24763:
      case 24769:
      case 24770:
        return XAER_PROTO;
      case 24764:
        return XA_HEURCOM;
      case 24765:
        return XA_HEURRB;
      case 24766:
        return XA_HEURMIX;
      case 24767:
        return XA_RDONLY;
      case 25351:
        return XA_RETRY;
      // Any code not listed, including negative low bits, becomes XAER_RMERR.
      default:
        return XAER_RMERR; // generic error
    }
  }

  /**
   * Store a return code for the given Xid in cache.
   */
  protected synchronized void storeReturnCode( Xid id, int code ) {
    Integer trxhash = new Integer( id.hashCode() );
    Object[] cachedTrx = new Object[2];

    // check if a trxhash already exists, if so take values from there
    if( xidCache.containsKey( trxhash ) ) {
      cachedTrx = (Object[])xidCache.get( trxhash );
      // Only slot 0 is replaced; the cached xa_start bytes in slot 1 are kept.
      xidCache.remove( trxhash );
      cachedTrx[0] = new Integer( code );
      xidCache.put( trxhash, cachedTrx );
    } else {
      cachedTrx[0] = new Integer( code );
      cachedTrx[1] = null;
      xidCache.put( trxhash, cachedTrx );
    }
  }

  /**
   * Store the Xid bytes in cache.
   */
  protected synchronized void storeXidBytes( Xid id, byte[] xidBytes ) {
    Integer trxhash = new Integer( id.hashCode() );
    Object[] cachedTrx = new Object[2];

    // check if a trxhash already exists, if so take values from there
    if( xidCache.containsKey( trxhash ) ) {
      cachedTrx = (Object[])xidCache.get( trxhash );
      // Only slot 1 is replaced; a return code already stored in slot 0 is kept.
      xidCache.remove( trxhash );
      cachedTrx[1] = xidBytes;
      xidCache.put( trxhash, cachedTrx );
    } else {
      // A new entry starts with state 0, the same value encodeXid uses when nothing is cached.
      cachedTrx[0] = new Integer( 0 );
      cachedTrx[1] = xidBytes;
      xidCache.put( trxhash, cachedTrx );
    }
  }
}
