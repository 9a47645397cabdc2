package com.inet.tds;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.sql.Connection;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import com.inet.pool.PooledConnectionBase;

/**
 * This class is the implementation of the javax.sql.XAConnection interface. It can be used with Microsoft
 * SQL Server 7.0 and later only. The class works together with a DTC proxy that listens on port 1434 of the
 * SQL Server host. The proxy receives requests to start, end, prepare, commit, rollback, forget and recover
 * the distributed transactions.
 * 
 * @see javax.sql.XAConnection
 */
class TdsXaConnection extends PooledConnectionBase implements XAConnection, XAResource {

  private DTCDataSource dataSource;
  private Socket proxySocket;
  private Connection pendingConnection;
  private TdsConnection serverConnection;
  private boolean isSqlServer7;
  private String serverName;
  private byte[] enlistCookie;
  private Xid[] recoveredXids;
  /**
   * Maps lowercase server name to a table of Xid to the connections that ended work on that
   * branch. It is static, so it is shared by all instances.
   */
  private static Hashtable enlistments = new Hashtable(); // could be used by more than one TdsXaConnection
  private boolean closed;
  private static final byte[] proxyHandshake =
      {24, 34, 59, 1, 125, 10, 87, 26, 60, 27, 56, 99, 91, 61, 39, 111};
  int transactionTimeout;
  // the use of buffer for recive the Data
  private int bufferPos;
  private byte[] buffer = new byte[1000];

  /**
   * Number of valid bytes in the buffer received from the proxy
   */
  private int bufferLength;

  private com.inet.pool.PooledConnectionProxy poolConnection;

  /**
   * Creates an Connection that supports XA distributed transactions
   * 
   * @param ds The data source where other parameters of the connection can be retrived
   * @param props Properties of the current connection
   * @exception java.sql.SQLException If the connection fails
   */
  TdsXaConnection(DTCDataSource ds, Properties props) throws java.sql.SQLException {
    super(null, props);
    dataSource = ds;
    // Lowercased, so isSameRM and the enlistments table treat host names without regard to case.
    serverName = ds.getServerName().toLowerCase();
  }

  /**
   * Gets a connection to the data source behind this XA connection.
   * 
   * @see javax.sql.XAConnection
   * @return This method returns the normal connection
   * @exception java.sql.SQLException Way thrown if the connection fails or is not supportet
   */
  public Connection getConnection() throws java.sql.SQLException {
    dataSource.log("[TDS Driver]XA_CONNECTION_GET");

    if (closed) {
      throw new java.sql.SQLException("XAConnection has already been closed.", "08S01");
    }

    // A closed server connection is replaced only while it is not inside a distributed
    // transaction. A stored cookie is bound again on the new one.
    if (serverConnection == null || (serverConnection.isClosed() && !serverConnection.inDistributedTransaction)) {
      if (dataSource == null) {
        throw new java.sql.SQLException("Connection was closed from Server or Network.", "08S01");
      }
      serverConnection = (TdsConnection) dataSource.connect("jdbc:inetdae", properties);
      // Servers with major version 6 or lower are rejected, and isSqlServer7 selects the deferred
      // unenlist behaviour.
      if (serverConnection.serverInfo.majorVersion <= 6) {
          TdsConnection rejected = serverConnection;
          serverConnection = null;
          rejected.close();
          throw new java.sql.SQLException(
        	        "[TDS Driver]The DTCDataSource works with SQL Server 7.0 or higher, only.", "01000");
      }
      isSqlServer7 = serverConnection.serverInfo.majorVersion == 7;
      if (enlistCookie != null) {
        bindTransaction(enlistCookie);
      }
    }
    // A new proxy is created on every call and reflects whether the server connection is currently
    // enlisted.
    poolConnection = new com.inet.pool.PooledConnectionProxy(serverConnection, this, properties.getProperty("poolurl"));
    poolConnection.enlisted = serverConnection.inDistributedTransaction;

    return poolConnection;
  }

  /**
   * Closing the XAConnection and all underlying connections.
   * 
   * @see javax.sql.XAConnection
   */
  public void close() {
    dataSource.log("[TDS Driver]XA_CONNECTION_CLOSE");
    try {

      // On SQL Server 7.0 a still-enlisted connection is unbound before closing. closeTimeout is
      // set to 100 first, and failures are ignored so the close goes ahead.
      if (isSqlServer7 && enlistCookie != null) {
        serverConnection.closeTimeout = 100;
        try {
          unenlist();
        } catch (Exception e) {
          // ignore
        }
      }

      // closed is set before the close, so any later unenlist through the enlistments table
      // returns at once.
      closed = true;
      if (proxySocket != null) {
        try {
          proxySocket.close();
        } catch (Exception e) {
          // ignore
        }
        proxySocket = null;
      }
      serverConnection.close();
    } catch (Exception e) {
      // ignore
    }
  }

  /**
   * Returns the XAResource Object for this XAConnection
   * 
   * @see javax.sql.XAConnection
   */
  public XAResource getXAResource() {
    return this;
  }

  /**
   * Frees the given connection. While a SQL Server 7.0 connection is enlisted in a distributed transaction,
   * the release is deferred until the transaction is unenlisted.
   * 
   * @param c The connection that is beeing freed
   * @exception java.sql.SQLException
   */
  @Override
  public void releaseConnection(Connection c) throws java.sql.SQLException {
      dataSource.log("[TDS Driver]XA_CONNECTION_FREE");
      // On SQL Server 7.0 the release waits until unenlist clears enlistCookie.
      if (isSqlServer7 && enlistCookie != null) {
      // wait with the free of the connection till end of the transaction enlistCookie == null
      pendingConnection = c;
    } else {
      super.releaseConnection(c);
    }
  }

  /**
   * Starts working on behalf of a transaction branch.
   * 
   * @param xid A global transaction identifier to be associated with the resource.
   * @param flags The XA flags for the start
   * @exception XAException An error has occurred
   * @see javax.transaction.xa.XAResource
   */
  public void start(Xid xid, int flags) throws XAException {
    DtcXid dtcXid = DtcXid.toDtcXid(xid);
    if(dataSource.isLogging()){
    	dataSource.log("[TDS Driver]XA_START (" + dtcXid + ',' + Integer.toHexString(flags) + ")");
    }
    executeXa(0, dtcXid, flags);
  }

  /**
   * This method tells the resource manager to stop work on behalf of a transaction branch.
   * 
   * @param xid A global transaction identifier to be associated with the resource
   * @param flags One of TMSUCCESS, TMFAIL, or TMSUSPEND.
   * @exception XAException An error has occurred.
   * @see javax.transaction.xa.XAResource
   */

  public void end(Xid xid, int flags) throws XAException {
      DtcXid dtcXid = DtcXid.toDtcXid(xid);
      if(dataSource.isLogging()){
          dataSource.log("[TDS Driver]XA_END (" + dtcXid + ',' + Integer.toHexString(flags) + ")");
      }
      executeXa(1, dtcXid, flags);
  }

  /**
   * Tells the DTC proxy to forget the given transaction branch.
   * 
   * @param xid A global transaction identifier to be associated with the resource
   * @exception XAException An error has occurred.
   * @see javax.transaction.xa.XAResource
   */
  public void forget(Xid xid) throws XAException {
    DtcXid dtcXid = DtcXid.toDtcXid(xid);
    if(dataSource.isLogging()){
    	dataSource.log("[TDS Driver]XA_FORGET (" + dtcXid + ")");
    }
    executeXa(2, dtcXid, 0);
  }

  /**
   * Returns a list of pending distributed transactions.
   * 
   * @see javax.transaction.xa.XAResource
   */
  public synchronized Xid[] recover(int flags) throws XAException {
      if(dataSource.isLogging()){
          dataSource.log("[TDS Driver]XA_RECOVER (" + Integer.toHexString(flags) + ")");
      }
    executeXa(3, null, flags);
    return recoveredXids;
  }

  /**
   * Prepare to commit the phase 2 of a distributed transaction
   * 
   * @param xid A global transaction identifier to be associated with the resource
   * @return the result reported by the DTC proxy
   * @exception XAException An error has occurred.
   * @see javax.transaction.xa.XAResource
   */
  public int prepare(Xid xid) throws XAException {
    DtcXid dtcXid = DtcXid.toDtcXid(xid);
    if(dataSource.isLogging()){
    	dataSource.log("[TDS Driver]XA_PREPARE (" + dtcXid + ")");
    }
    return executeXa(4, dtcXid, 0);
  }

  /**
   * Commits the distributed transaction.
   */
  public void commit(Xid xid, boolean onePhase) throws XAException {
	  DtcXid dtcXid = DtcXid.toDtcXid(xid);
	  if(dataSource.isLogging()){
		  dataSource.log("[TDS Driver]XA_COMMIT (" + dtcXid + "," + onePhase + ")");
	  }
	  executeXa(5, dtcXid, onePhase ? TMONEPHASE : 0);
  }

  /** Rolls back the distributed transaction. */
  public void rollback(Xid xid) throws XAException {
      DtcXid dtcXid = DtcXid.toDtcXid(xid);
      if(dataSource.isLogging()){
      	dataSource.log("[TDS Driver]XA_ROLLBACK (" + dtcXid + ")");
      }
      executeXa(6, dtcXid, 0);
  }

  /**
   * Returns the transaction timeout that is set with setTransactionTimeout.
   * 
   * @see javax.transaction.xa.XAResource
   */
  public int getTransactionTimeout() throws XAException {
    return transactionTimeout;
  }

  /**
   * Set the transaction timeout. This value is ignored.
   * 
   * @return always true
   * @see javax.transaction.xa.XAResource
   */
  public boolean setTransactionTimeout(int seconds) throws XAException {
    // The value is only stored and returned. It is never sent to the proxy.
    transactionTimeout = seconds;
    return true;
  }

  /**
   * This methode results true, if the other XA resource is a TdsXaConnection to the same server.
   * 
   * @see javax.transaction.xa.XAResource
   */
  public boolean isSameRM(XAResource xares) throws XAException {
    if (!(xares instanceof TdsXaConnection)) {
      return false;
    }
    // Two resources are the same resource manager when their server names match, whatever their
    // connections or transactions.
    return serverName.equals(((TdsXaConnection) xares).serverName);
  }

  /** Does nothing. */
  @SuppressWarnings("removal")
  public void finalize() {
  }

  /**
   * Sends a request to the DTC proxy and evaluates the answer. The request codes are 0 start, 1 end,
   * 2 forget, 3 recover, 4 prepare, 5 commit and 6 rollback.
   */
  private int executeXa(int xaRcv, Xid xid, int flags) throws XAException {
    int ret = 0;
    try {
      Socket socket = getProxySocket();
      OutputStream socketOut = socket.getOutputStream();
      InputStream socketIn = socket.getInputStream();
      byte[] data = null;
      // Only one request at once for the one open socket
      synchronized (socket) {
        //build the parameter for the call
        bufferPos = 4;
        buffer[bufferPos++] = (byte) xaRcv;
        writeInt(flags);
        writeXid(xid);
        //write header 
        int packetLength = bufferPos;
        bufferPos = 0;
        writeInt(packetLength);
        // write all data at ones
        int retries = 5;
        while (retries >= 0) {
          try {
            socketOut.write(buffer, 0, packetLength);
            socketOut.flush();
            break;
          } catch (Exception e) {
            if (retries == 0) {
              throw e;
            }
            retries--;
            try {
              socket.close();
            } catch (Exception ignore) {
              // ignore
            }
            if (proxySocket == socket) {
              proxySocket = null;
            }
            //wait and fetch the proxy socket again
            Thread.sleep(10);
            socket = getProxySocket();
            socketOut = socket.getOutputStream();
            socketIn = socket.getInputStream();
          }
        }

        //reade answer
        // Read the length

        bufferLength = socketIn.read(buffer, 0, 4);
        bufferPos = 0;
        // The answer's length also counts its own 4 bytes, so the payload is that value minus 4,
        // and it must fit in the 1000-byte buffer. readInt needs bufferLength of at least 4 here,
        // so a short first read fails as invalid data.
        bufferLength = readInt() - 4;
        if (bufferLength < 0 || bufferLength > buffer.length) {
          throw new XAException("Invalid puffer data.(" + bufferLength + ')');
        }
        bufferPos = 0;
        int recived = 0, len = bufferLength;
        while (len > 0) {
          recived = socketIn.read(buffer, bufferPos, len);
          if (recived < 0) {
            throw new XAException("XA error on read data");
          }
          len -= recived;
          bufferPos += recived;
        }
        bufferPos = 0;
        ret = readInt();
        // A negative status is an error. A zero or positive value is the result: the prepare vote,
        // or the number of entries for recover.
        if (ret < 0) throwXaError(ret, xid);
        // Only start and recover answers carry a length-prefixed byte block after the status.
        if (xaRcv == 0 || xaRcv == 3) {
          data = readBytes();
        }
      }
      switch (xaRcv) {
        case 0:
          byte[] cookie = data;
          if (cookie == null) {
            throw new XAException(
                "Cookie from MSDTC is null." + '[' + ret + ']' + '(' + xid + ')');
          }
          enlist(cookie);
          break;
        case 1:
          if (!isSqlServer7) {
            unenlist();
          } else {
            synchronized (enlistments) {
              Hashtable hash = (Hashtable) enlistments.get(serverName);
              if (hash == null) {
                hash = new Hashtable();
                enlistments.put(serverName, hash);
              }
              Vector vector = (Vector) hash.get(xid);
              if (vector == null) {
                vector = new Vector();
                hash.put(xid, vector);
              }
              if (!vector.contains(this)) {
                vector.add(this);
              }
            }
          }
          break;
        case 4:
          break;
        case 2:
        case 5:
        case 6:
          // unenlist all connections that were registered for this transaction, only for SQL Server 7.0
          if (!isSqlServer7) break;
          synchronized (enlistments) {
            Hashtable hash = (Hashtable) enlistments.get(serverName);
            if (hash == null) {
              dataSource.log(
                  "[TDS Driver]Identifer not found: " + serverName);
              break;
            }
            Vector vector = (Vector) hash.get(xid);
            if (vector == null) {
              dataSource.log("[TDS Driver]Identifer not found: " + xid);
              break;
            }
            hash.remove(xid);
            for (int i = 0; i < vector.size(); i++) {
              TdsXaConnection c = (TdsXaConnection) vector.elementAt(i);
              dataSource.log("[TDS Driver]unenlist7: " + xid + '|' + c);
              c.unenlist();
            }
          }
          break;
        case 3:
          cookie = data;
          // ret is the entry count. Every entry has at least a 6-byte header, so more than
          // length/6 entries cannot fit.
          if (ret > 0 && (cookie == null || ret > cookie.length / 6)) {
            throw new XAException("Invalid puffer data.(" + ret + ')');
          }
          recoveredXids = new Xid[ret];
          for (int p = 0, i = 0; i < ret; i++) {
            recoveredXids[i] = new DtcXid(cookie, p);
            // Bytes 4 and 5 of an entry's header add to its size. With 8 and 4 there, the next
            // entry starts 6+8+4 = 18 bytes further on.
            p += 6 + cookie[p + 4] + cookie[p + 5];
          }
          break;
      }
    } catch (XAException e) {
      throw e;
    } catch (Exception ex) {
      dataSource.logException(ex);
      throw new XAException(ex.toString());
    }
    return ret;
  }

  /**
   * This methode binds this connection to the global transaction branch. Only one transaction can be
   * enlisted at once for SQL Server 7.0.
   * 
   * @throws Exception There was a error on network connections or it was a wrong use by the programmer. The
   *             message tells you what happens.
   */
  private void enlist(byte[] cookie) throws Exception {
    // On SQL Server 7.0, starting again with the same cookie is allowed and does nothing. Any
    // other second enlistment fails with XAER_PROTO.
    if (enlistCookie != null) {
      if (isSqlServer7) {
        if (DtcXid.equalCookies(cookie, enlistCookie)) {
          return;
        }
        XAException e = new XAException(
            "The SQL Server 7.0 supports only one Distributed Transaction per Connection."
                + " You need to complete the Transaction first.");
        e.errorCode = XAException.XAER_PROTO;
        throw e;
      }
      XAException e = new XAException("Connection is already enlist in a Distributed Transaction.");
      e.errorCode = XAException.XAER_PROTO;
      throw e;
    }
    // Without a server connection the cookie is only stored. getConnection binds it once the
    // connection is opened.
    if (serverConnection != null) {
      bindTransaction(cookie);
    }
    enlistCookie = cookie;
  }

  private void bindTransaction(byte[] cookie) throws java.sql.SQLException {
    synchronized (serverConnection) {
      // enable transaction
      serverConnection.sendPacket((byte) 14, cookie);
      serverConnection.processResponse(null, null, null);
      // While bound, the connection runs inside the distributed transaction, so autocommit is
      // turned off until unenlist.
      serverConnection.autoCommit = false;
      serverConnection.inDistributedTransaction = true;
      if (poolConnection != null) {
        poolConnection.enlisted = true;
      }
    }
  }

  /** Unenlist a synchroneus transaction from this connection */
  private void unenlist() throws java.sql.SQLException {
    // After close has set closed, unenlisting is skipped, including the release of a pending
    // connection.
    if (closed) {
      return;
    }
    synchronized (serverConnection) {
      serverConnection.sendPacket((byte) 14, TdsConnection.EMPTY_COOKIE);
      // disable tranactions
      serverConnection.processResponse(null, null, null);
      serverConnection.autoCommit = true;
      serverConnection.inDistributedTransaction = false;
      if (poolConnection != null) {
        poolConnection.enlisted = false;
      }
    }
    enlistCookie = null;
    // A connection whose release was deferred by releaseConnection is released now that the
    // transaction is over.
    if (pendingConnection != null) {
      dataSource.log("[TDS Driver]XA_CONNECTION_FREE_2");
      Connection pending = pendingConnection;
      pendingConnection = null;
      super.releaseConnection(pending);
    }
  }

  /**
   * Writes the transaction id into the buffer
   */
  private void writeXid(Xid x) throws XAException {
    if (x == null) {
      // A null Xid, used by recover, is sent as a single -1 byte. Otherwise a length byte from
      // writeTo comes before the Xid data.
      buffer[bufferPos++] = -1;
      return;
    }
    DtcXid dtcXid = (DtcXid) x;
    buffer[bufferPos] = dtcXid.writeTo(buffer, bufferPos + 1);
    bufferPos += ((int) buffer[bufferPos]) + 1;
  }

  private void throwXaError(int error, Xid xid) throws XAException {
    if (error >= 0) {
      return;
    }
    String info;
    // The low 16 bits pick the message. For -1 the high 16 bits carry the proxy's own code, and
    // errorCode is narrowed to -1. The other codes keep the full value as errorCode.
    switch ((short) error) {
      case -1:
        info = "Internal Proxy Error:" + (error >> 16);
        error = (short) error;
        break;
      case -2:
        info = "Asynchronous operation already outstanding.";
        break;
      case -3:
        info = "A MSDTC error occurred in the transaction branch";
        break;
      case -4:
        info = "The Xid is not valid.";
        break;
      case -5:
        info = "Invalid arguments were given.";
        break;
      case -6:
        info = "Routine was invoked in an inproper context.";
        break;
      case -7:
        info = "MSDTC on server is unavailable.";
        break;
      case -8:
        info = "The Xid already exists.";
        break;
      case -9:
        info = "The MSDTC is doing work outside global transaction.";
        break;
      default:
        info = String.valueOf(error);
    }
    XAException e = new XAException(info + '(' + xid + ')');
    e.errorCode = error;
    dataSource.logException(e);
    throw e;
  }

  private Socket getProxySocket() throws Exception {
    // One proxy socket is opened per instance on first use and reused for every request.
    if (proxySocket == null) {
      proxySocket = new Socket(serverName, 1434);
      OutputStream out = proxySocket.getOutputStream();
      out.write(proxyHandshake);
      out.flush();
      InputStream in = proxySocket.getInputStream();
      byte[] handshak = new byte[8];
      in.read(handshak);
      // The proxy must answer the handshake with the 8 characters "DTCProxy". Otherwise the socket
      // is dropped, so the next call tries a fresh one.
      if (!new String(handshak, 0).equals("DTCProxy")) {
        proxySocket.close();
        proxySocket = null;
        throw new XAException(
            "[TDS Driver]Distributed Transaction Coordinator Proxy is not listen on port " + 1434
                + '.');
      }
      return proxySocket;
    }
    return proxySocket;
  }

  private int readInt() throws XAException {
    if (bufferLength < bufferPos + 4) {
      throw new XAException("Invalid puffer data.");
    }
    // Little-endian. The bytes 0A 00 00 00 give 10. The top byte is left signed so negative status
    // codes come through.
    return (buffer[bufferPos++] & 0xFF) + ((buffer[bufferPos++] & 0xFF) << 8)
        + ((buffer[bufferPos++] & 0xFF) << 16) + ((buffer[bufferPos++]) << 24);
  }

  private byte[] readBytes() throws XAException {
    int length = readInt();
    // A length of -1 stands for null. Any other length must fit in the bytes still unread.
    if (length == -1) {
      return null;
    }
    if (length < 0 || bufferLength - bufferPos < length) {
      throw new XAException("Invalid puffer data.(" + bufferLength + ','
          + bufferPos + length + ')');
    }
    byte[] data = new byte[length];
    System.arraycopy(buffer, bufferPos, data, 0, length);
    bufferPos += length;
    return data;
  }

  private void writeInt(int value) {
    buffer[bufferPos++] = (byte) (value);
    buffer[bufferPos++] = (byte) (value >> 8);
    buffer[bufferPos++] = (byte) (value >> 16);
    buffer[bufferPos++] = (byte) (value >> 24);
  }
}
