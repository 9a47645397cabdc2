package com.inet.ora;

import com.inet.pool.PoolDriver;
import com.inet.pool.PooledConn;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * XA connection for Oracle servers. The distributed transaction calls are
 * executed with the JAVA_XA package of the server. For 8.1.6 servers the xid
 * is sent as a serialized Java object.
 */
public abstract class OraOptXConnection implements XAConnection, XAResource, PooledConnection {

    /**
     * Transaction timeout for distributed transaction.
     */
    private int transactionTimeout = 60;

    /**
     * The connection that created this connection
     */
    private OraConnection connection;

    /**
     * Server version
     */
    private final int serverVersion;

    /**
     * the pooled connection containing this connection
     */
    protected final PooledConn pooledConnection;

    /**
     * Prefix for an xid object serialized with java serialization.
     */
    private final static byte xidPrefix[] = { -84, -19, 0, 5, 115, 114, 0, 24,
            111, 114, 97, 99, 108, 101, 46, 106, 100, 98, 99, 46, 120, 97, 46,
            79, 114, 97, 99, 108, 101, 88, 105, 100, -96, -73, 83, 104, -10,
            -82, -122, -24, 2, 0, 5, 73, 0, 8, 102, 111, 114, 109, 97, 116, 73,
            100, 73, 0, 5, 115, 116, 97, 116, 101, 91, 0, 5, 98, 113, 117, 97,
            108, 116, 0, 2, 91, 66, 91, 0, 5, 103, 116, 114, 105, 100, 113, 0,
            126, 0, 1, 91, 0, 5, 116, 120, 99, 116, 120, 113, 0, 126, 0, 1, 120,
            112 };

    /**
     * Second part of xid
     */
    private final static byte xidMiddle[] = { 117, 114, 0, 2, 91, 66, -84,
            -13, 23, -8, 6, 8, 84, -32, 2, 0, 0, 120, 112 };

    /**
     * Xid seperator
     */
    private final static byte xidSeparator[] = { 117, 113, 0, 126, 0, 3 };

    /**
     * Xid trailer when no cached data exists
     */
    private final static byte xidTrailer[] = { 112 };

    /**
     * Cache for xid serializations.
     */
    private Hashtable xidCache = new Hashtable();

    /**
     * Creates a new XA connection.
     */
    OraOptXConnection(OraConnection conn, Properties prop, XDataSource dataSource)
            throws SQLException {
        pooledConnection = PoolDriver.factory.createPooledConn(conn, prop,
                dataSource);
        pooledConnection.eventSource = this;
        connection = conn;
        serverVersion = connection.serverVersion;
        // Only servers from 8160 up are accepted. Exactly 8160 selects the JAVA_XA calls that take
        // a serialized xid; any higher version uses the _new calls, which take format id, global
        // id and branch qualifier separately.
        if (serverVersion < 8160) {
            throw OraDriver.factory.createSQLException(connection,
                    "XAResources needs minimum Oracle server version 8.1.6 and JServer");
        }
    }

    /**
     * Get the XAResource of this connection.
     */
    public XAResource getXAResource() {
        // This object is its own XAResource, so every transaction call shares this connection, the
        // server version and the xid cache.
        return this;
    }

    /**
     * Starts work on behalf of the transaction branch specified in xid.
     */
    public void start(Xid xid, int flag) throws XAException {
        // The flag is checked before the connection is prepared for XA: auto commit is switched
        // off, and serializable isolation becomes read committed.
        int ret = 0;
        CallableStatement cstmt = null;
        this.connection.logger.log(this.connection, "Calling xa start.");
        try {
            if (!((flag == XAResource.TMNOFLAGS) || (flag == XAResource.TMJOIN) || (flag == XAResource.TMRESUME)))
                throw newXAException(
                        "[OraDriver] Flag must be TMNNOFLAGS, TMJOIN or TMRESUME.", XAException.XAER_INVAL);
            // Auto commit is turned off for the transaction.
            if (this.connection.getAutoCommit() == true)
                this.connection.setAutoCommit(false);
            // Serializable isolation is lowered to read committed.
            if (this.connection.getTransactionIsolation() == Connection.TRANSACTION_SERIALIZABLE)
                this.connection
                        .setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
            // 8.1.6 servers use the old JAVA_XA calls with a serialized xid.
            if (serverVersion == 8160) {
                cstmt = this.connection
                        .prepareCall("{? = call JAVA_XA.xa_start(?,?,?,?)}");
                // On 8160 the function result is binary call data, and the Oracle code comes back
                // in out parameter 5.
                cstmt.registerOutParameter(1, Types.BINARY);
                // transactionTimeout is read here, so a new timeout only affects branches started
                // afterwards.
                cstmt.setBytes(2, encodeXid(xid));
                cstmt.setInt(3, this.transactionTimeout);
                cstmt.setInt(4, flag);
                cstmt.registerOutParameter(5, Types.NUMERIC);
                cstmt.execute();
                // Saved per xid so later 8160 calls for the same xid carry this data inside their
                // serialized xid.
                storeCallData(xid, cstmt.getBytes(1));
                ret = cstmt.getInt(5);
            } else {
                cstmt = this.connection
                        .prepareCall("{? = call JAVA_XA.xa_start_new(?,?,?,?,?)}");
                cstmt.registerOutParameter(1, Types.NUMERIC);
                cstmt.setInt(2, xid.getFormatId());
                cstmt.setBytes(3, xid.getGlobalTransactionId());
                cstmt.setBytes(4, xid.getBranchQualifier());
                cstmt.setInt(5, this.transactionTimeout);
                cstmt.setInt(6, flag);
                cstmt.execute();
                ret = cstmt.getInt(1);
            }
            // Start counts as distributed from here on only if the call itself threw nothing and
            // ret holds no Oracle error code.
            cstmt.close();
            // Marks the pooled connection as part of a distributed transaction.
            if ((ret & 0xFFFF) == 0)
                this.pooledConnection.setDistributedTransaction(true);
        } catch (Throwable th) {
            // Exceptions become an XAException with an XA error code; Oracle return codes are
            // mapped to XA codes by checkOracleError below.
            this.connection.logger.log(this.connection,
                    "Exception in xa start: " + th.getMessage());
            this.connection.logger.logStackTrace(th);
            closeStatement(cstmt);
            throw toXAException(th);
        }
        // A start that the server rejects leaves the pooled connection unmarked.
        checkOracleError(ret);
    }

    /**
     * Method is used by the transaction manager to commit a transaction.
     */
    public void commit(Xid xid, boolean onePhase) throws XAException {
        int ret = 0;
        CallableStatement cstmt = null;
        try {
            // Commit, prepare, rollback, forget and recover can run after the application closed
            // its connection; start and end always use the field.
            OraConnection connection = currentConnection();
            connection.logger.log(connection, "Calling xa commit.");
            if (serverVersion == 8160) {
                cstmt = connection
                        .prepareCall("{? = call JAVA_XA.xa_commit(?,?,?)}");
                cstmt.registerOutParameter(1, Types.NUMERIC);
                cstmt.setBytes(2, encodeXid(xid));
                // onePhase is sent as 1 or 0.
                cstmt.setInt(3, onePhase ? 1 : 0);
                cstmt.registerOutParameter(4, Types.NUMERIC);
                cstmt.execute();
                ret = cstmt.getInt(1);
                // Out parameter 4 is cached as the order number for the next serialized xid of
                // this branch.
                storeReturnCode(xid, cstmt.getInt(4));
            } else {
                cstmt = connection
                        .prepareCall("{? = call JAVA_XA.xa_commit_new(?,?,?,?)}");
                cstmt.registerOutParameter(1, Types.NUMERIC);
                cstmt.setInt(2, xid.getFormatId());
                cstmt.setBytes(3, xid.getGlobalTransactionId());
                cstmt.setBytes(4, xid.getBranchQualifier());
                cstmt.setInt(5, onePhase ? 1 : 0);
                cstmt.execute();
                ret = cstmt.getInt(1);
            }
            cstmt.close();
        } catch (Throwable th) {
            connection.logger.log(connection,
                    "Exception in xa commit: " + th.getMessage());
            connection.logger.logStackTrace(th);
            closeStatement(cstmt);
            throw toXAException(th);
        }
        checkOracleError(ret);
        // the branch is complete, so its cached state goes
        xidCache.remove(new Integer(xid.hashCode()));
    }

    /**
     * Ends the work performed on behalf of the transaction branch specified in
     * xid.
     */
    public void end(Xid xid, int flag) throws XAException {
        CallableStatement cstmt = null;
        int ret = 0;
        connection.logger.log(connection, "Calling xa end.");
        try {
            // The accepted values are TMSUCCESS, TMFAIL and TMSUSPEND; any other value fails
            // before the server is called.
            if (!((flag == XAResource.TMSUCCESS) || (flag == XAResource.TMFAIL) || (flag == XAResource.TMSUSPEND)))
                throw newXAException(
                        "[OraDriver] Flag must be TMSUCCESS, TMFAIL or TMSUSPEND.", XAException.XAER_INVAL);
            // 8.1.6 servers use the old JAVA_XA calls with a serialized xid.
            if (serverVersion == 8160) {
                // The 8160 end call has no out code, so the xid cache is not updated here.
                cstmt = connection.prepareCall("{? = call JAVA_XA.xa_end(?,?)}");
                cstmt.registerOutParameter(1, Types.NUMERIC);
                cstmt.setBytes(2, encodeXid(xid));
                cstmt.setInt(3, flag);
            } else {
                cstmt = connection
                        .prepareCall("{? = call JAVA_XA.xa_end_new(?,?,?,?)}");
                cstmt.registerOutParameter(1, Types.NUMERIC);
                cstmt.setInt(2, xid.getFormatId());
                cstmt.setBytes(3, xid.getGlobalTransactionId());
                cstmt.setBytes(4, xid.getBranchQualifier());
                cstmt.setInt(5, flag);
            }
            // Both branches return the Oracle code as the function result.
            cstmt.execute();
            ret = cstmt.getInt(1);
            // The distributed flag is cleared before ret is checked, so a failing end still clears
            // it.
            cstmt.close();
            /* The pooled connection is no longer part of a distributed transaction. */
            this.pooledConnection.setDistributedTransaction(false);
        } catch (Throwable th) {
            connection.logger.log(connection,
                    "Exception in xa end: " + th.getMessage());
            connection.logger.logStackTrace(th);
            closeStatement(cstmt);
            throw toXAException(th);
        }
        // 25352 is treated like success and only logged. Note that ret is compared unmasked here,
        // while checkOracleError masks to 16 bits.
        if ((ret != 0) && (ret != 25352))
            checkOracleError(ret);
        else {
            if (ret == 25352)
                connection.logger.log(connection, "ORA-25352 ignored in xa end.");
        }
    }

    /**
     * Tells the resource manager to forget the transaction branch specified in
     * xid.
     */
    public void forget(Xid xid) throws XAException {
        int ret = 0;
        CallableStatement cstmt = null;
        try {
            // Forget follows the same pattern as commit; on 8160 the extra out code is cached for
            // the xid.
            OraConnection connection = currentConnection();
            connection.logger.log(connection, "Calling xa forget.");
            if (serverVersion == 8160) {
                cstmt = connection.prepareCall("{? = call JAVA_XA.xa_forget(?,?)}");
                cstmt.registerOutParameter(1, Types.NUMERIC);
                cstmt.setBytes(2, encodeXid(xid));
                cstmt.registerOutParameter(3, Types.NUMERIC);
                cstmt.execute();
                ret = cstmt.getInt(1);
                storeReturnCode(xid, cstmt.getInt(3));
            } else {
                cstmt = connection
                        .prepareCall("{? = call JAVA_XA.xa_forget_new(?,?,?)}");
                cstmt.registerOutParameter(1, Types.NUMERIC);
                cstmt.setInt(2, xid.getFormatId());
                cstmt.setBytes(3, xid.getGlobalTransactionId());
                cstmt.setBytes(4, xid.getBranchQualifier());
                cstmt.execute();
                ret = cstmt.getInt(1);
            }
            cstmt.close();
        } catch (Throwable th) {
            connection.logger.log(connection,
                    "Exception in xa forget: " + th.getMessage());
            connection.logger.logStackTrace(th);
            closeStatement(cstmt);
            throw toXAException(th);
        }
        checkOracleError(ret);
        xidCache.remove(new Integer(xid.hashCode()));
    }

    /**
     * Ask the resource manager to prepare for a transaction commit of the
     * transaction specified in xid.
     */
    public int prepare(Xid xid) throws XAException {
        int ret = 0;
        CallableStatement cstmt = null;
        try {
            OraConnection connection = currentConnection();
            connection.logger.log(connection, "Calling xa prepare.");
            if (serverVersion == 8160) {
                cstmt = connection
                        .prepareCall("{? = call JAVA_XA.xa_prepare(?,?)}");
                cstmt.registerOutParameter(1, Types.NUMERIC);
                cstmt.setBytes(2, encodeXid(xid));
                cstmt.registerOutParameter(3, Types.NUMERIC);
                cstmt.execute();
                ret = cstmt.getInt(1);
                storeReturnCode(xid, cstmt.getInt(3));
            } else {
                cstmt = connection
                        .prepareCall("{? = call JAVA_XA.xa_prepare_new(?,?,?)}");
                cstmt.registerOutParameter(1, Types.NUMERIC);
                cstmt.setInt(2, xid.getFormatId());
                cstmt.setBytes(3, xid.getGlobalTransactionId());
                cstmt.setBytes(4, xid.getBranchQualifier());
                cstmt.execute();
                ret = cstmt.getInt(1);
            }
            cstmt.close();
        } catch (Throwable th) {
            connection.logger.log(connection,
                    "Exception in xa prepare: " + th.getMessage());
            connection.logger.logStackTrace(th);
            closeStatement(cstmt);
            throw toXAException(th);
        }
        // Prepare maps the code itself instead of calling checkOracleError, because 24767 is a
        // valid read-only outcome. Only XA_OK and XA_RDONLY are returned; every other code is
        // thrown.
        ret = mapOracleError(ret);
        if ((ret == XAResource.XA_RDONLY) || (ret == XAResource.XA_OK))
            return ret;
        throw new XAException(ret);
    }

    /**
     * The transaction manager calls this method during recovery to find out
     * what is the set of transaction branches that are currently in a prepared
     * or heuristically completed state.
     */
    public Xid[] recover(int flag) throws XAException {

        Xid[] xids = null;
        Statement st = null;
        try {
            OraConnection connection = currentConnection();
            // The flag is ignored. Every call returns all pending branches, and an empty array
            // when there are none.
            Vector transactions = new Vector();
            connection.logger.log(connection, "Calling xa recover.");
            st = connection.createStatement();
            int formatId;
            byte[] globalTransactionID;
            byte[] branchQualifier;
            // The connection's user must be able to read this view, otherwise recover fails with
            // an XAException.
            ResultSet rs = st
                    .executeQuery("select formatid, globalid, branchid from sys.dba_pending_transactions");
            while (rs.next()) {
                formatId = rs.getInt(1);
                globalTransactionID = rs.getBytes(2);
                branchQualifier = rs.getBytes(3);
                transactions.add(new OraOptXid(formatId, globalTransactionID,
                        branchQualifier));
            }
            // Closing the statement also closes its result set.
            st.close();
            xids = new OraOptXid[transactions.size()];
            transactions.copyInto(xids);
        } catch (Throwable th) {
            connection.logger.log(connection,
                    "Exception in xa recover: " + th.getMessage());
            connection.logger.logStackTrace(th);
            closeStatement(st);
            throw toXAException(th);
        }
        return xids;
    }

    /**
     * Rollbacks a transaction.
     */
    public void rollback(Xid xid) throws XAException {
        int ret = 0;
        CallableStatement cstmt = null;
        try {
            OraConnection connection = currentConnection();
            connection.logger.log(connection, "Calling xa rollback.");
            if (serverVersion == 8160) {
                cstmt = connection
                        .prepareCall("{? = call JAVA_XA.xa_rollback(?,?)}");
                cstmt.registerOutParameter(1, Types.NUMERIC);
                cstmt.setBytes(2, encodeXid(xid));
                cstmt.registerOutParameter(3, Types.NUMERIC);
                cstmt.execute();
                ret = cstmt.getInt(1);
                storeReturnCode(xid, cstmt.getInt(3));
            } else {
                cstmt = connection
                        .prepareCall("{? = call JAVA_XA.xa_rollback_new(?,?,?)}");
                cstmt.registerOutParameter(1, Types.NUMERIC);
                cstmt.setInt(2, xid.getFormatId());
                cstmt.setBytes(3, xid.getGlobalTransactionId());
                cstmt.setBytes(4, xid.getBranchQualifier());
                cstmt.execute();
                ret = cstmt.getInt(1);
            }
            cstmt.close();
        } catch (Throwable th) {
            connection.logger.log(connection,
                    "Exception in xa rollback: " + th.getMessage());
            connection.logger.logStackTrace(th);
            closeStatement(cstmt);
            throw toXAException(th);
        }
        checkOracleError(ret);
        xidCache.remove(new Integer(xid.hashCode()));
    }

    /**
     * @return the transaction timeout
     */
    public int getTransactionTimeout() throws XAException {
        return transactionTimeout;
    }

    /**
     * Any value, including zero or a negative one, is stored unchecked and sent with the next
     * start; the method always returns true.
     */
    public boolean setTransactionTimeout(int time) throws XAException {
        transactionTimeout = time;
        return true;
    }

    /**
     * Relies on equals, which this class does not override, so only this very object counts as the
     * same resource manager.
     */
    public boolean isSameRM(XAResource xares) throws XAException {
        return this.equals(xares);
    }

    /*
     * Private methods
     */

    /**
     * Serializes the xid in the format used by the JAVA_XA calls of 8.1.6
     * servers.
     *
     * @param xid
     *             specifies the transaction identifier
     * @return byte array which is serialized xid
     * @throws XAException
     */
    private byte[] encodeXid(Xid xid) throws XAException {
        // Layout: prefix, format id, order number, middle, branch length and bytes, separator,
        // global length and bytes, then either the trailer or a separator, length and cached call
        // data. The byte order must match the server side exactly.
        int formatId = xid.getFormatId();
        byte[] globalTrid = xid.getGlobalTransactionId();
        byte[] branchQual = xid.getBranchQualifier();
        // The cache is keyed by xid.hashCode(), so xids with equal hash codes share one entry.
        Integer xidinteger = new Integer(xid.hashCode());
        byte[] serializedXid = null;
        int orderno = 0;
        // lookup in cache
        if (xidCache.containsKey(xidinteger)) {
            Object[] array = null;
            array = (Object[]) xidCache.get(xidinteger);
            // With no cache entry, the order number stays 0 and there is no call data.
            orderno = ((Integer) array[0]).intValue();
            serializedXid = (byte[]) array[1];
        }
        // Four ints are format id, order number and the two id lengths. Example: 8-byte global id,
        // 4-byte branch, no data: 103 + 19 + 16 + 6 + 8 + 4 + 1 = 157 bytes.
        int size = xidPrefix.length
                + xidMiddle.length
                + (4 * 4) // 4 integers
                + 6 // seperator
                + globalTrid.length + branchQual.length;
        // One trailer byte, or 6 separator bytes + a 4-byte length + the data.
        if (serializedXid == null)
            size += 1;
        else
            size += (10 + serializedXid.length);
        byte[] buffer = new byte[size];
        int pos = 0;
        System.arraycopy(xidPrefix, 0, buffer, pos, xidPrefix.length);
        pos += xidPrefix.length;
        pos = writeInt(formatId, buffer, pos);
        pos = writeInt(orderno, buffer, pos);
        System.arraycopy(xidMiddle, 0, buffer, pos, xidMiddle.length);
        pos += xidMiddle.length;
        pos = writeInt(branchQual.length, buffer, pos);
        // The branch qualifier is written before the global id.
        System.arraycopy(branchQual, 0, buffer, pos, branchQual.length);
        pos += branchQual.length;
        System.arraycopy(xidSeparator, 0, buffer, pos, xidSeparator.length);
        pos += xidSeparator.length;
        pos = writeInt(globalTrid.length, buffer, pos);
        System.arraycopy(globalTrid, 0, buffer, pos, globalTrid.length);
        pos += globalTrid.length;
        // Cached data may itself be null when start returned none; the single trailer byte is used
        // then.
        if (serializedXid == null) {
            serializedXid = xidTrailer;
        } else {
            System.arraycopy(xidSeparator, 0, buffer, pos, xidSeparator.length);
            pos += xidSeparator.length;
            pos = writeInt(serializedXid.length, buffer, pos);
        }
        System.arraycopy(serializedXid, 0, buffer, pos, serializedXid.length);
        return buffer;
    }

    /**
     * @param value
     *             The integer value to write.
     * @param buffer
     *             The buffer to write the value into.
     * @param pos
     *             Start position for writing in the buffer.
     * @return The pos of the next free position in the buffer.
     */
    private static int writeInt(int value, byte[] buffer, int pos) {
        // Big-endian, four bytes; 258 is written as 0, 0, 1, 2.
        buffer[pos++] = (byte) (value >> 24);
        buffer[pos++] = (byte) (value >> 16);
        buffer[pos++] = (byte) (value >> 8);
        buffer[pos++] = (byte) (value);
        return pos;
    }

    /**
     * Closes the statement, if any, and ignores an exception from closing.
     */
    private static void closeStatement(Statement st) {
        if (st != null) {
            try {
                st.close();
            } catch (SQLException e) {
                // the original exception is reported instead
            }
        }
    }

    /**
     * Creates an XAException with message and XA error code.
     */
    private static XAException newXAException(String message, int errorCode) {
        XAException xae = new XAException(message);
        xae.errorCode = errorCode;
        return xae;
    }

    /**
     * Converts a throwable from an XA call to an XAException with an XA error code.
     */
    private XAException toXAException(Throwable th) {
        if (th instanceof XAException)
            return (XAException) th;
        // a lost connection (SQLState class 08) means the resource manager is unavailable
        if (th instanceof SQLException && String.valueOf(((SQLException) th).getSQLState()).startsWith("08"))
            return newXAException(th.getMessage(), XAException.XAER_RMFAIL);
        int code = (th instanceof SQLException) ? (((SQLException) th).getErrorCode() & 0xFFFF) : 0;
        return newXAException(th.getMessage(),
                (code == 0) ? XAException.XAER_RMERR : mapOracleError(code));
    }

    /**
     * Check if any Oracle exception is thrown
     *
     * @param errcode
     *             Oracle errorcode from XA calls
     * @throws XAException
     *                     XA exception with corresponding XA error code
     */
    private void checkOracleError(int errcode) throws XAException {
        // Only the low 16 bits count, so a value with all low 16 bits zero, such as 65536, passes
        // as success.
        errcode = errcode & 0xFFFF;
        if (errcode == 0)
            return;
        connection.logger.log(connection, "Oracle error: " + errcode);
        errcode = mapOracleError(errcode);
        throw new XAException(errcode);
    }

    /**
     * Converts an Oracle error code to the xa error code
     *
     * @param ret
     *             Oracle return code
     * @return XA return code
     */
    private int mapOracleError(int ret) {
        // Every code not listed maps to XAER_RMERR. 0 maps to XA_OK, which only prepare can see
        // here.
        int xaRet = 0;
        connection.logger.log(connection, "Convert Oracle error: " + (ret & 0xFFFF));
        switch (ret & 0xFFFF) {
        case 0:
            xaRet = XA_OK;
            break;
        case 24756:
            xaRet = XAException.XAER_NOTA; // transaction does not exist
            break;
        case 25351:
            xaRet = XAException.XA_RETRY;
            break;
        case 24764:
            xaRet = XAException.XA_HEURCOM;
            break;
        case 24765:
            xaRet = XAException.XA_HEURRB;
            break;
        case 24766:
            xaRet = XAException.XA_HEURMIX;
            break;
        case 24767:
            xaRet = XAException.XA_RDONLY;
            break;
        case 24763:
        case 24770:
        case 24769:
            xaRet = XAException.XAER_PROTO;
            break;
        case 3113:
        case 3114:
            xaRet = XAException.XAER_RMFAIL; // connection broken
            break;
        default:
            xaRet = XAException.XAER_RMERR;
        }
        return xaRet;
    }

    /**
     * Stores the code returned by an 8.1.6 XA call in the xid cache.
     */
    private synchronized void storeReturnCode(Xid xid, int code) {
        // Replaces the order number and keeps any call data already cached; a new entry gets null
        // data, which encodeXid replaces with the trailer.
        Object[] array = null;
        Integer xidinteger = new Integer(xid.hashCode());
        array = new Object[2];
        if (xidCache.containsKey(xidinteger)) {
            array = (Object[]) xidCache.get(xidinteger);
            xidCache.remove(xidinteger);
            array[0] = new Integer(code);
        } else {
            array[0] = new Integer(code);
            array[1] = null;
        }
        xidCache.put(xidinteger, array);
    }

    /**
     * Stores the data returned by xa start in the xid cache.
     */
    private synchronized void storeCallData(Xid xid, byte[] buffer) {
        // Replaces the call data and keeps the order number; a new entry starts with order number
        // 0.
        Object[] array = null;
        Integer xidinteger = new Integer(xid.hashCode());
        array = new Object[2];
        if (xidCache.containsKey(xidinteger)) {
            array = (Object[]) xidCache.get(xidinteger);
            xidCache.remove(xidinteger);
        } else {
            array[0] = new Integer(0);
        }
        array[1] = buffer;
        xidCache.put(xidinteger, array);
    }

    /**
     * Returns the connection for the XA calls. If the connection is missing or
     * closed, a connection is taken from the data source.
     */
    private OraConnection currentConnection() throws java.sql.SQLException {
        // A fresh connection comes from the pool's data source and becomes neither the field nor
        // the pooled one.
        if ((connection == null) || (connection.closed))
            return ((XDataSource) pooledConnection.drv).connection();
        else
            return connection;
    }

    /*
     * XAConnection interface.
     */

    /**
     * Returns a handle to the physical connection which can be used by an
     * application programmer.
     */
    public Connection getConnection() throws SQLException {
        // The handle comes from the pooled connection, not from the connection used for the XA
        // calls.
        return (pooledConnection.getConnection());
    }

    /**
     * Closes connection.
     *
     * @exception SQLException
     *                database exception
     */
    public void close() throws SQLException {
        // Only the pooled connection is closed; the xid cache stays with this object.
        pooledConnection.close();
    }

    /**
     * Adds a listener for the ConnectionEvents, which name this connection as their source.
     *
     * @param listener
     *             an event listener
     */
    public void addConnectionEventListener(ConnectionEventListener listener) {
        pooledConnection.addConnectionEventListener(listener);
    }

    /**
     * Removes a listener for ConnectionEvents.
     *
     * @param listener
     *             an event listener
     */
    public void removeConnectionEventListener(ConnectionEventListener listener) {
        pooledConnection.removeConnectionEventListener(listener);
    }
}
