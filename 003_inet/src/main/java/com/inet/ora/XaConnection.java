/*
 * Wraps an Oracle connection as a pooled XA connection that is also its own XAResource, turning
 * each XA call into a stored procedure call in the JAVA_XA package on the server. Every
 * transaction call picks one of two paths from the server version: exactly 8160 sends the Xid as
 * one serialized byte array built by encodeXid, and anything newer passes format id, global id and
 * branch qualifier as separate parameters. On the 8160 path, start stores the bytes the server
 * returns and commit, prepare, rollback and forget store an out code, both in xidState, and
 * encodeXid adds them to later calls for the same Xid. Each call's status word is masked to its
 * low 16 bits and mapped to XA codes by convertError, while driver exceptions go through
 * toXAException.
 */
package com.inet.ora;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import com.inet.pool.BasePooledConnection;

/**
 * Extends the pool's connection wrapper, so the connection handed out by the pool and the XA
 * resource are the same object.
 */
public class XaConnection extends BasePooledConnection implements XAConnection, XAResource
{

    
    /**
     * The physical connection that every procedure call, query and trace message goes through.
     */
    private OraConnection connection;

    
    /**
     * Seconds passed to the server on each start call; it is read at start time only, so changing
     * it affects later branches, not running ones.
     */
    private int transactionTimeout = 60;

    
    /**
     * Copied once at construction and compared with 8160 in every transaction method to choose the
     * procedure set.
     */
    private final int serverVersion;

    // Java serialization header of an oracle.jdbc.xa.OracleXid object
    private static final byte[] preamble = { 
        0xFFFFFFAC, 0xFFFFFFED, 0x00, 0x05, 0x73, 0x72, 0x00, 0x18, 0x6F, 
        0x72, 0x61, 0x63, 0x6C, 0x65, 0x2E, 0x6A, 0x64, 0x62, 0x63, 0x2E, 
        0x78, 0x61, 0x2E, 0x4F, 0x72, 0x61, 0x63, 0x6C, 0x65, 0x58, 0x69, 
        0x64, 0xFFFFFFA0, 0xFFFFFFB7, 0x53, 0x68, 0xFFFFFFF6, 0xFFFFFFAE, 0xFFFFFF86, 0xFFFFFFE8, 0x02, 0x00, 
        0x05, 0x49, 0x00, 0x08, 0x66, 0x6F, 0x72, 0x6D, 0x61, 0x74, 0x49, 
        0x64, 0x49, 0x00, 0x05, 0x73, 0x74, 0x61, 0x74, 0x65, 0x5B, 0x00, 
        0x05, 0x62, 0x71, 0x75, 0x61, 0x6C, 0x74, 0x00, 0x02, 0x5B, 0x42, 
        0x5B, 0x00, 0x05, 0x67, 0x74, 0x72, 0x69, 0x64, 0x71, 0x00, 0x7E, 
        0x00, 0x01, 0x5B, 0x00, 0x05, 0x74, 0x78, 0x63, 0x74, 0x78, 0x71, 
        0x00, 0x7E, 0x00, 0x01, 0x78, 0x70 
    };

    // Serialized byte[] class descriptor, written before the first array
    private static final byte[] infix = { 
        0x75, 0x72, 0x00, 0x02, 0x5B, 0x42, 0xFFFFFFAC, 0xFFFFFFF3, 
        0x17, 0xFFFFFFF8, 0x06, 0x08, 0x54, 0xFFFFFFE0, 0x02, 0x00, 0x00, 0x78, 
        0x70 
    };

    // Back reference to the byte[] class descriptor for further arrays
    private static final byte[] separator = { 
        0x75, 0x71, 0x00, 0x7E, 0x00, 0x03 
    };

    // Serialized null reference
    private static final byte[] nullMarker = { 
        0x70 
    };

    
    /**
     * Maps Integer(xid.hashCode()) to a two-slot Object array: slot 0 holds an Integer code
     * written into the serialized Xid, slot 1 holds the byte array returned by start, or null.
     * Only the 8160 path fills or reads it; commit, rollback and forget remove the entry once the
     * server call succeeds.
     */
    private Hashtable xidState = new Hashtable();


    /**
     * Throws SQLException for servers below 8160, so every instance that exists talks to a server
     * with the JAVA_XA procedures.
     */
    XaConnection(OraConnection connection, Properties tags, XDataSource pds) throws java.sql.SQLException {
        super(connection, tags, pds);
        this.connection = connection;
        serverVersion = connection.serverVersion;
        // 8160 is the lowest accepted value, which the message names as version 8.1.6; 8160 passes
        // and 8150 fails.
        if (serverVersion < 8160) { 
            throw OraDriver.newError("XAResources needs minimum Oracle server version 8.1.6 and JServer");
        }
    }


    /**
     * Returns this object, so XA calls and SQL work share the same session and state.
     */
    public XAResource getXAResource() {
        return (XAResource)this;
    }


    public void start(Xid xid, int flags)throws XAException {
        CallableStatement stm = null;
        int ret = 0;
        connection.tracer.trace(connection, "Calling xa start.");
        try {
            // A global branch must not commit by itself, so autocommit is turned off before the
            // branch is opened.
            if(connection.getAutoCommit())
                connection.setAutoCommit(false);
            // Serializable isolation is lowered to read committed before the branch starts; other
            // levels are left as they are.
            if(connection.getTransactionIsolation() == Connection.TRANSACTION_SERIALIZABLE) 
                connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
            // An XAException thrown here is caught below and rethrown with its message and error code.
            if(!((flags == XAResource.TMNOFLAGS) | (flags == XAResource.TMJOIN) | (flags == XAResource.TMRESUME))) {
                XAException xae = new XAException("[OraDriver] Flag must be TMNNOFLAGS, TMJOIN or TMRESUME.");
                xae.errorCode = XAException.XAER_INVAL;
                throw xae;
            }
            // On 8160 the first out parameter is binary, because that server returns bytes for the
            // Xid that later calls must send back, while the status comes from parameter 5.
            if (serverVersion == 8160) {  
                stm = connection.prepareCall("{? = call JAVA_XA.xa_start(?,?,?,?)}");
                stm.registerOutParameter(1, java.sql.Types.BINARY);
                stm.setBytes(2, encodeXid(xid));
                stm.setInt(3, transactionTimeout);
                stm.setInt(4, flags);
                stm.registerOutParameter(5, java.sql.Types.NUMERIC);
                stm.execute();
                // Keeps the returned bytes so encodeXid can append them when end, prepare, commit
                // or rollback encode this same Xid.
                storeXidBytes(xid, stm.getBytes(1));
                ret = stm.getInt(5);
            }
            else {  
                // Newer servers return only a numeric status as the function result, with the Xid
                // split into its three parts.
                stm = connection.prepareCall("{? = call JAVA_XA.xa_start_new(?,?,?,?,?)}");
                stm.registerOutParameter(1, java.sql.Types.NUMERIC);
                stm.setInt(2, xid.getFormatId());
                stm.setBytes(3, xid.getGlobalTransactionId());
                stm.setBytes(4, xid.getBranchQualifier());
                stm.setInt(5, transactionTimeout);
                stm.setInt(6, flags);
                stm.execute();
                ret = stm.getInt(1);
            }
            // Closed here on success; the finally block closes it again on every path, including
            // failures before this line.
            stm.close();
            // The branch counts as active only when the low 16 bits are zero; a status such as
            // 65536 also counts as success.
            if ((ret&65535) == 0)
                setTransactionActive(true);
        }
        catch (Throwable e) {
            connection.tracer.trace(connection, "Exception in xa start: "+e.getMessage());
            connection.tracer.printTrace(e);
            throw toXAException(e);
        }
        finally {
            closeQuietly(stm);
        }
        // Runs after the try block, so an XAException from a nonzero status is thrown directly and
        // is not rewrapped by toXAException.
        checkError(ret);
    }


    /**
     * Commits the branch, one-phase when onePhase is true (sent as 1, otherwise 0), and removes
     * its cached state on success.
     */
    public void commit(Xid xid, boolean onePhase)throws XAException {
        CallableStatement stm = null;
        int ret = 0;
        connection.tracer.trace(connection, "Calling xa commit.");
        int fid = xid.getFormatId();
        byte[] xidbytes = xid.getGlobalTransactionId();
        byte[] brq = xid.getBranchQualifier();
        try {
            // The 8160 path returns the status as the function result and a second code in
            // parameter 4, which is kept for the Xid.
            if (serverVersion == 8160) {
                stm = connection.prepareCall("{? = call JAVA_XA.xa_commit(?,?,?)}");
                stm.registerOutParameter(1, java.sql.Types.NUMERIC);
                stm.setBytes(2, encodeXid(xid));
                stm.setInt(3, onePhase?1:0);
                stm.registerOutParameter(4, java.sql.Types.NUMERIC);
                stm.execute();
                ret = stm.getInt(1);
                int fret = stm.getInt(4);
                storeReturnCode(xid, fret);
            }
            else {
                stm = connection.prepareCall("{? = call JAVA_XA.xa_commit_new(?,?,?,?)}");
                stm.registerOutParameter(1, java.sql.Types.NUMERIC);
                stm.setInt(2, xid.getFormatId());
                stm.setBytes(3, xid.getGlobalTransactionId());
                stm.setBytes(4, xid.getBranchQualifier());
                stm.setInt(5, onePhase?1:0);
                stm.execute();
                ret = stm.getInt(1);
            }
            stm.close();
        }
        catch (Throwable e) {
            connection.tracer.trace(connection, "Exception in xa commit: "+e.getMessage());
            connection.tracer.printTrace(e);
            throw toXAException(e);
        }
        finally {
            closeQuietly(stm);
        }
        // A failing status throws here, so the cache entry stays in place for a retry or a later
        // rollback.
        checkError(ret);
        // the branch is complete, so its cached state goes
        xidState.remove(new Integer(xid.hashCode()));
    }


    /**
     * Detaches the branch from this connection; only TMSUCCESS, TMFAIL and TMSUSPEND are accepted,
     * and the rejection is wrapped as a resource manager error by toXAException.
     */
    public void end(Xid xid, int flags)throws XAException {
        CallableStatement stm = null;
        int ret = 0;
        connection.tracer.trace(connection, "Calling xa end.");
        try {
            if(!((flags == XAResource.TMSUCCESS) | (flags == XAResource.TMFAIL) | (flags == XAResource.TMSUSPEND)))
                throw new XAException("[OraDriver] Flag must be TMSUCCESS, TMFAIL or TMSUSPEND.");
            if (serverVersion == 8160) {
                stm = connection.prepareCall("{? = call JAVA_XA.xa_end(?,?)}");
                stm.registerOutParameter(1, java.sql.Types.NUMERIC);
                stm.setBytes(2, encodeXid(xid));
                stm.setInt(3, flags);
                stm.execute();
                ret = stm.getInt(1);
            }
            else {
                stm = connection.prepareCall("{? = call JAVA_XA.xa_end_new(?,?,?,?)}");
                stm.registerOutParameter(1, java.sql.Types.NUMERIC);
                stm.setInt(2, xid.getFormatId());
                stm.setBytes(3, xid.getGlobalTransactionId());
                stm.setBytes(4, xid.getBranchQualifier());
                stm.setInt(5, flags);
                stm.execute();
                ret = stm.getInt(1);
            }
            stm.close();
            // The connection is marked inactive as soon as the call returns, before the status is
            // examined, so an error status still leaves it inactive.
            setTransactionActive(false);
        }
        catch (Throwable e) {
            connection.tracer.trace(connection, "Exception in xa end: "+e.getMessage());
            connection.tracer.printTrace(e);
            throw toXAException(e);
        }
        finally {
            closeQuietly(stm);
        }
        // Status 0 and 25352 both count as success here; any other value goes through checkError.
        // The comparison uses the raw status, not its low 16 bits.
        if (ret != 0 && ret != 25352) { 
            checkError(ret);
        }
        else if (ret == 25352) {   
            connection.tracer.trace(connection, "ORA-25352 ignored in xa end.");
        } 
    }


    /**
     * Tells the server to drop a heuristically completed branch; on success the cached state for
     * the Xid is removed as well.
     */
    public void forget(Xid xid)throws XAException {
        CallableStatement stm = null;
        int ret = 0;
        connection.tracer.trace(connection, "Calling xa forget.");
        try {
            if (serverVersion == 8160) {
                stm = connection.prepareCall("{? = call JAVA_XA.xa_forget(?,?)}");
                stm.registerOutParameter(1, java.sql.Types.NUMERIC);
                stm.setBytes(2, encodeXid(xid));
                stm.registerOutParameter(3, java.sql.Types.NUMERIC);
                stm.execute();
                ret = stm.getInt(1);
                int fret = stm.getInt(3);
                storeReturnCode(xid, fret);
            }
            else {
                stm = connection.prepareCall("{? = call JAVA_XA.xa_forget_new(?,?,?)}");
                stm.registerOutParameter(1, java.sql.Types.NUMERIC);
                stm.setInt(2, xid.getFormatId());
                stm.setBytes(3, xid.getGlobalTransactionId());
                stm.setBytes(4, xid.getBranchQualifier());
                stm.execute();
                ret = stm.getInt(1);
            }
            stm.close();
        }
        catch (Throwable e) {
            connection.tracer.trace(connection, "Exception in xa forget: "+e.getMessage());
            connection.tracer.printTrace(e);
            throw toXAException(e);
        }
        finally {
            closeQuietly(stm);
        }
        checkError(ret);
        xidState.remove(new Integer(xid.hashCode()));
    }


    /**
     * Returns XA_OK or XA_RDONLY from the server status; every other status is thrown as an
     * XAException holding the mapped code.
     */
    public int prepare(Xid xid)throws XAException {
        CallableStatement stm = null;
        int ret = 0;
        connection.tracer.trace(connection, "Calling xa prepare.");
        try {
            if (serverVersion == 8160) {
                stm = connection.prepareCall("{? = call JAVA_XA.xa_prepare(?,?)}");
                stm.registerOutParameter(1, java.sql.Types.NUMERIC);
                stm.setBytes(2, encodeXid(xid));
                stm.registerOutParameter(3, java.sql.Types.NUMERIC);
                stm.execute();
                ret = stm.getInt(1);
                // The out code replaces slot 0 of the cache entry, so the commit or rollback that
                // follows sends it as the second int of the serialized Xid.
                storeReturnCode(xid, stm.getInt(3));
            }
            else {
                stm = connection.prepareCall("{? = call JAVA_XA.xa_prepare_new(?,?,?)}");
                stm.registerOutParameter(1, java.sql.Types.NUMERIC);
                stm.setInt(2, xid.getFormatId());
                stm.setBytes(3, xid.getGlobalTransactionId());
                stm.setBytes(4, xid.getBranchQualifier());
                stm.execute();
                ret = stm.getInt(1);
            }
            stm.close();
        }
        catch (Throwable e) {
            connection.tracer.trace(connection, "Exception in xa prepare: "+e.getMessage());
            connection.tracer.printTrace(e);
            throw toXAException(e);
        }
        finally {
            closeQuietly(stm);
        }
        // Status 24767 maps to XA_RDONLY, which has the same value in XAException and XAResource,
        // so a read-only branch is returned rather than thrown.
        int xaret = convertError(ret);
        if(xaret==XAResource.XA_RDONLY||xaret==XAResource.XA_OK) 
            return xaret;
        else 
            throw new XAException(xaret);
    }


    /**
     * Lists every in-doubt branch the server reports as pending; flags is never read, so each call
     * returns the full list and a call with TMNOFLAGS does not return an empty one.
     */
    public Xid[] recover(int flags)throws XAException {
        Vector xids = new Vector();
        ResultSet rs = null;
        connection.tracer.trace(connection, "Calling xa recover.");
        Statement stm = null;
        try {
            stm = connection.createStatement();
            // Reading this dictionary view requires the session user to have access to it;
            // otherwise the query fails and the error is wrapped as XAER_RMERR.
            rs = stm.executeQuery("select formatid, globalid, branchid from sys.dba_pending_transactions");
            while(rs.next()) {
                int formatID = rs.getInt(1);
                byte[] gxid = rs.getBytes(2);
                byte[] bqxid = rs.getBytes(3);
                // Each row becomes a new Xid built from the stored format id, global id and branch
                // id; no row returns an empty array, not null.
                xids.add(new XidImpl(formatID, gxid, bqxid));
            }
            stm.close();
            XidImpl[] retval = new XidImpl[xids.size()];
            xids.copyInto(retval);
            return retval;
        }
        catch (Throwable e) {
            connection.tracer.trace(connection, "Exception in xa recover: "+e.getMessage());
            connection.tracer.printTrace(e);
            throw toXAException(e);
        }
        finally {
            if (rs != null) {
                try {
                    rs.close();
                }
                catch (Throwable e) {
                    // nothing more to release
                }
            }
            closeQuietly(stm);
        }
    }


    /**
     * Rolls back the branch on the server and removes its cached state once the status shows
     * success.
     */
    public void rollback(Xid xid)throws XAException {
        CallableStatement stm = null;
        int ret = 0;
        connection.tracer.trace(connection, "Calling xa rollback.");
        try {
            if (serverVersion == 8160) {
                stm = connection.prepareCall("{? = call JAVA_XA.xa_rollback(?,?)}");
                stm.registerOutParameter(1, java.sql.Types.NUMERIC);
                stm.setBytes(2, encodeXid(xid));
                stm.registerOutParameter(3, java.sql.Types.NUMERIC);
                stm.execute();
                ret = stm.getInt(1);
                int fret = stm.getInt(3);
                storeReturnCode(xid, fret);
            }
            else {
                stm = connection.prepareCall("{? = call JAVA_XA.xa_rollback_new(?,?,?)}");
                stm.registerOutParameter(1, java.sql.Types.NUMERIC);
                stm.setInt(2, xid.getFormatId());
                stm.setBytes(3, xid.getGlobalTransactionId());
                stm.setBytes(4, xid.getBranchQualifier());
                stm.execute();
                ret = stm.getInt(1);
            }
            stm.close();
        }
        catch (Throwable e) {
            connection.tracer.trace(connection, "Exception in xa rollback: "+e.getMessage());
            connection.tracer.printTrace(e);
            throw toXAException(e);
        }
        finally {
            closeQuietly(stm);
        }
        checkError(ret);
        xidState.remove(new Integer(xid.hashCode()));
    }


    /**
     * Returns the stored value, which is 60 until changed.
     */
    public int getTransactionTimeout()throws XAException {
        return transactionTimeout;
    }


    /**
     * Stores the value without a range check, so zero or a negative number goes to the server
     * unchanged, and it always returns true.
     */
    public boolean setTransactionTimeout(int seconds)throws XAException {
        transactionTimeout = seconds;
        return true;
    }


    /**
     * The answer rests on this object's equals method, so it is only as broad as equals defines
     * it.
     */
    public boolean isSameRM(XAResource xares)throws XAException {
        return equals(xares);
    }

    // Builds the serialized Xid object expected by the 8.1.6 JAVA_XA procedures
    private byte[] encodeXid(Xid xid)throws XAException {
        // Any Xid with no cached entry gets code 0 and a null trailing array, which is the case
        // for the first start of a branch.
        int fid = xid.getFormatId();
        byte[] xidbytes = xid.getGlobalTransactionId();
        byte[] brq = xid.getBranchQualifier();
        Integer xidHash = new Integer(xid.hashCode());
        int oracleFlags = 0;
        byte[] oracleXidBytes = null;

        // The entry exists after a start or after prepare, commit, rollback or forget returned a
        // code for this Xid.
        if(xidState.containsKey(xidHash)) {
            Object[] xidData = new Object[2];
            xidData = (Object[]) xidState.get(xidHash);
            oracleFlags = ((Integer)xidData[0]).intValue();
            oracleXidBytes = (byte[])xidData[1];
        }

        // The 22 fixed bytes are the four writeInt calls (16) and one separator (6). Without
        // stored bytes a single null byte ends the buffer; with them a second separator, a length
        // and the bytes take 10 plus their length. A 3-byte global id and a 2-byte branch
        // qualifier with nothing stored add 3 + 2 + 1 bytes to preamble, infix and 22.
        byte[] data = new byte[preamble.length
                               +infix.length
                               +22 // 4 ints (format id, state, two array lengths) and one separator
                               +xidbytes.length
                               +brq.length
                               +(oracleXidBytes==null?1:10+oracleXidBytes.length)];
        // The write order must match what the 8160 procedures read: format id, code, infix, branch
        // qualifier, separator, global id, then the trailing array or the null byte.
        int pos = 0;
        System.arraycopy(preamble, 0, data, pos, preamble.length); pos+=preamble.length;
        pos = writeInt(fid, data, pos);
        pos = writeInt(oracleFlags, data, pos);
        System.arraycopy(infix, 0, data, pos, infix.length); pos+=infix.length;
        // The branch qualifier comes before the global id, so swapping these two blocks would
        // change which bytes the server reads as which part.
        pos = writeInt(brq.length, data, pos);
        System.arraycopy(brq, 0, data, pos, brq.length); pos+=brq.length;
        System.arraycopy(separator, 0, data, pos, separator.length); pos+=separator.length;
        pos = writeInt(xidbytes.length, data, pos);
        System.arraycopy(xidbytes, 0, data, pos, xidbytes.length); pos+=xidbytes.length;
        // The null byte is the last write, so pos is not advanced after it.
        if (oracleXidBytes == null) {
            System.arraycopy(nullMarker, 0, data, pos, nullMarker.length);
        }
        else {
            System.arraycopy(separator, 0, data, pos, separator.length); pos+=separator.length;
            pos = writeInt(oracleXidBytes.length, data, pos);
            System.arraycopy(oracleXidBytes, 0, data, pos, oracleXidBytes.length); pos+=oracleXidBytes.length;
        }
        return data;    
    }

    /**
     * Writes the int big-endian at pos and returns the next free index; 258 becomes 00 00 01 02.
     * The caller must have sized data so that four bytes fit.
     */
    private int writeInt(int a, byte[] data, int pos) {
        data[pos++] = (byte)(a>>24);
        data[pos++] = (byte)(a>>16);
        data[pos++] = (byte)(a>>8);
        data[pos++] = (byte)(a);
        return pos;
    }


    /**
     * Accepts null and ignores any exception from close, so it can run in finally blocks without
     * hiding the exception already being thrown.
     */
    private static void closeQuietly(Statement stm) {
        if (stm != null) {
            try {
                stm.close();
            }
            catch (Throwable e) {
                // nothing more to release
            }
        }
    }


    /**
     * A lost connection (SQLState class 08) means the resource manager is unavailable; any other
     * failure is a resource manager error.
     */
    private static XAException toXAException(Throwable e) {
        // An XAException already carrying its own code is passed through unchanged.
        if (e instanceof XAException)
            return (XAException)e;
        XAException xae = new XAException(e.getMessage());
        // A null SQLState becomes the text "null", which does not start with 08 and so gives
        // XAER_RMERR.
        xae.errorCode = e instanceof java.sql.SQLException && String.valueOf(((java.sql.SQLException)e).getSQLState()).startsWith("08")
            ? XAException.XAER_RMFAIL : XAException.XAER_RMERR;
        return xae;
    }

    /**
     * Only the low 16 bits of the status decide failure; a zero low part returns normally with no
     * trace output.
     */
    private void checkError(int error_code)throws XAException {
        if((error_code&65535)!=0) {
            connection.tracer.trace(connection, "Oracle error: "+(error_code&65535));
            throw new XAException(convertError(error_code));
        }
    }


    /**
     * Maps the low 16 bits of a server status to an XA code: 0 becomes XA_OK, the listed server
     * error numbers get specific XA codes, and any other value becomes XAER_RMERR. For example
     * 90292 masks to 24756 and yields XAER_NOTA.
     */
    private int convertError(int error_code) {
        connection.tracer.trace(connection, "Convert Oracle error: "+(error_code&65535));
        switch(error_code&65535) {
            case 0: {
                return XAResource.XA_OK;
            }
            case 3113:     
            case 3114: { 
                return XAException.XAER_RMFAIL;
            }
            case 24756: { 
                return XAException.XAER_NOTA;
            }
            case 24763:
            case 24769:
            case 24770: { 
                return XAException.XAER_PROTO;
            }
            case 24764: { 
                return XAException.XA_HEURCOM;
            }
            case 24765: { 
                return XAException.XA_HEURRB;
            }
            case 24766: { 
                return XAException.XA_HEURMIX;
            }
            case 24767: { 
                return XAException.XA_RDONLY;
            }
            case 25351: { 
                return XAException.XA_RETRY;
            }
            default: {
                return XAException.XAER_RMERR;
            }
        }
    }


    /**
     * Sets slot 0 of the Xid's entry to the code and keeps any stored start bytes; if there is no
     * entry, it creates one with null bytes.
     */
    private synchronized void storeReturnCode(Xid xid, int returnCode) {
        Object[] xidData = new Object[2];
        Integer xidHash = new Integer(xid.hashCode());
        // The entry is removed and put back under the same key, so the net effect is that slot 0
        // of the same array changes.
        if(xidState.containsKey(xidHash)) {
            xidData=(Object[])xidState.get(xidHash);
            xidState.remove(xidHash);
            xidData[0] = new Integer(returnCode);
            xidState.put(xidHash, xidData);
        }
        else {
            xidData[0] = new Integer(returnCode);
            xidData[1] = null;
            xidState.put(xidHash, xidData);
        }
    }


    /**
     * Sets slot 1 of the Xid's entry to the bytes from start and keeps any stored code; if there
     * is no entry, it creates one with code 0.
     */
    private synchronized void storeXidBytes(Xid xid, byte[] returnedXidBytes) {
        Object[] xidData = new Object[2];
        Integer xidHash = new Integer(xid.hashCode());
        if(xidState.containsKey(xidHash)) {
            xidData = (Object[])xidState.get(xidHash);
            xidState.remove(xidHash);
            xidData[1] = returnedXidBytes;
            xidState.put(xidHash, xidData);
        }
        else {
            // A new entry starts with code 0, the same value encodeXid uses when no entry exists
            // at all.
            xidData[0] = new Integer(0);
            xidData[1] = returnedXidBytes;
            xidState.put(xidHash, xidData);
        }
    }
}
