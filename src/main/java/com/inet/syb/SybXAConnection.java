package com.inet.syb;

import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Properties;

import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 *  XAResources of Adaptive Server Enterprise.<BR>
 *  This class cannot be created directly.
 */
public class SybXAConnection extends com.inet.pool.PooledConn implements XAConnection, XAResource {

    private XDataSource dataSource;
    private TdsConnection connection;

    private int transactionTimeout;

    private static final String commitCall = "{?=call $commitSybDtmXact(?,?,?)}";
    private static final String rollbackCall = "{?=call $rollbackSybDtmXact(?,?,?)}";
    private static final String forgetCall = "{?=call $forgetSybDtmXact(?,?,?)}";
    private static final String prepareCall = "{?=call $prepareSybDtmXact(?,?,?)}";
    private static final String beginCall = "{?=call $beginSybDtmXact(?,?,?,?)}";
    private static final String endCall = "{?=call $endSybDtmXact(?,?,?)}";
    private static final String statusCall = "{?=call $statusSybDtmXact(?,?,?)}";
    private static final String attachCall = "{?=call $attachSybDtmXact(?,?,?)}";
    private static final String detachCall = "{?=call $detachSybDtmXact(?,?,?)}";
    private static final String transactionsCall = "{?=call sp_transactions(?)}";

    /**
     * 64 symbols, six bits each. Neither '_' nor ':' appears here, so formatXid output can be
     * split on them unambiguously.
     */
    private final static String alphabet = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ@#";


    SybXAConnection( XDataSource sds, Properties props ) throws java.sql.SQLException {
        super( null, props );

        dataSource = sds;
        connection = (TdsConnection)sds.connect( "jdbc:inetsyb", props );
        // The base hands out the logical connections (getConnection) on this physical one.
        super.connection = connection;

        // The connection is closed before throwing so a rejected server does not leave it open.
        if ( connection.metaData.writePos < 12 ) {
            this.close();
            throw new java.sql.SQLException("[SybDriver] XA not supported for ASE version smaller than 12.", "S1000");
        }
    }


    /**
     *  The TM will use this XAResource to enroll the connection in transactions.
     */
    public XAResource getXAResource() {
        return this;
    }

    /**
     *  Close connection.
     */
    public void close() throws java.sql.SQLException {
        DriverManager.println("XAConnection.close()");
        connection.close();
    }

    /**
     *  This call will inform the resource manger to forget the heuristically completed
     *  transaction branch identifiedby xid. This call is also used by all participating
     *  RMs in recovery.
     *
     *  @param xid A Xid object identifying the transaction branch.
     *  @throws XAException An error has occurred.
     */
    public void forget( Xid xid ) throws XAException {
        this.callXact(forgetCall, xid, 102);
    }

    /**
     *  This call returns the transaction timeout value set for this XAResource
     *  instance.
     */
    public int getTransactionTimeout() throws XAException {
        return transactionTimeout;
    }

    /**
     *  This call will complete the transaction branch identified by xid.
     *  If the RM cannot commit the transaction branch an XA_RB* exception
     *  must be thrown to indicate why it cannot.
     *
     *  @param xid  A Xid object identifying the transaction branch.
     *  @param onePhase  If true the RM must perform a one-phase commit
     *	operation instead of a two-phase commit.
     *  @throws XAException  An error has occurred.
     */
    public void commit( Xid xid, boolean onePhase ) throws XAException {
        callXactWithFlags(commitCall, xid, 100, onePhase?0x20:0, false);
    }


    private com.inet.ora.OraOptXid parseXid( String s ) throws XAException {
        try {
            int i0, i1, i2;
            byte globalId[] = null;
            byte branchQualifier[] = null;
            // Expects "hexFormatId_gtrid_bqual:suffix" as built by formatXid. Any parse failure,
            // including a missing separator, becomes XAER_RMERR.
            i0 = s.indexOf("_");
            i1 = s.indexOf("_", i0 + 1);
            i2 = s.indexOf(":", i1);

            int formatID = Integer.parseInt( s.substring(0, i0), 16);
            globalId = decodeBytes(s.substring(i0 + 1, i1));
            branchQualifier = decodeBytes(s.substring(i1 + 1, i2));

            return new com.inet.ora.OraOptXid(formatID, globalId, branchQualifier);
        }
        catch( Exception e ) {
        }
        throw new XAException(XAException.XAER_RMERR);
    }


    private String formatXid( Xid xid ) throws XAException {
        byte globalId[] = xid.getGlobalTransactionId();
        byte branchQualifier[] = xid.getBranchQualifier();
        // 64 bytes is the XA maximum for both parts; 64 bytes encode to 86 characters. A longer
        // part yields XAER_NOTA.
        if ( globalId.length <= 64 && branchQualifier.length <= 64 ) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(Integer.toHexString(xid.getFormatId()));
            buffer.append('_');
            buffer.append(encodeBytes(globalId));
            buffer.append('_');
            buffer.append(encodeBytes(branchQualifier));
            buffer.append(':');
            // The text after ':' is this object's toString(). parseXid ignores it, so only format
            // id, global id and branch qualifier survive recovery.
            buffer.append(this);
            return buffer.toString();
        }
        throw new XAException(XAException.XAER_NOTA);
    }


    /**
     *  Ends the work performed on behalf of a transaction branch. The resource
     *  manager dissociates the XA resource from the transaction branch
     *  specified and let the transaction be completed.
     *
     *  @param xid A Xid object identifying the transaction branch.
     *  @param flags  Set flags to specify the action to be taken.
     *  @throws XAException  An error has occurred.
     */
    public void end( Xid xid, int flags ) throws XAException {
        int i = 2;
        // TMSUSPEND is tested first, so if both TMSUSPEND and TMFAIL are set the branch is
        // detached as suspended.
        if (( flags & TMSUSPEND ) != 0 )
            i = 3;
        else if (( flags & TMFAIL ) != 0 )
            i = 101;
        this.callXact(detachCall, xid, i);
    }

    public boolean isSameRM( XAResource resource ) throws XAException {
        // Delegates to the other resource's equals; a null argument throws NullPointerException.
        return resource.equals(this);
    }

    private byte[] decodeBytes( String s ) {
        char[] chars = s.toCharArray();
        // Inverse sizing: 7 characters give 3*7/4 = 5 bytes, 3 from the full group and 2 from the
        // three-character tail.
        byte[] bytes = new byte[3 * chars.length / 4];
        int i = 0;
        int j = 0;
        while (i < chars.length - 3) {
            bytes[j++] = (byte)((alphabet.indexOf(chars[i]) << 2) | ((alphabet.indexOf(chars[i+1]) & 0x30) >> 4));

            bytes[j++] = (byte)(((alphabet.indexOf(chars[i+1]) & 0x0f) << 4) | ((alphabet.indexOf(chars[i+2]) & 0x3e) >> 2));
            bytes[j++] = (byte)(((alphabet.indexOf(chars[i+2]) & 0x03) << 6) | (alphabet.indexOf(chars[i+3]) & 0x3f));
            i += 4;
        }

        switch (chars.length - i) {
            case 2 :
                bytes[j] = (byte)(((alphabet.indexOf(chars[i]) & 0x3f) << 2) | ((alphabet.indexOf(chars[i+1]) & 0x30) >> 4));
                break;
            case 3 :
                bytes[j++] = (byte)(((alphabet.indexOf(chars[i]) & 0x3f) << 2) | ((alphabet.indexOf(chars[i+1]) & 0x30) >> 4));
                bytes[j] = (byte)(((alphabet.indexOf(chars[i+1]) & 0x0f) << 4) | ((alphabet.indexOf(chars[i+2]) & 0x3e) >> 2));
                break;
            default:
                break;
        }
        return bytes;
    }

    private String encodeBytes( byte[] bytes ) {
        // Four characters per three bytes, plus one for a partial group. For example, 5 bytes give
        // 4*5/3 + 1 = 7 characters: 4 from the full group and 3 from the two-byte tail. 1 byte
        // gives 2 characters, 3 bytes give 4.
        int outputLength = 4 * bytes.length / 3 + ( ( bytes.length % 3 ) != 0 ? 1 : 0 );

        char[] output = new char[outputLength];
        int i = 0;
        int j = 0;
        while ( i < bytes.length - 2 ) {
            output[j++] = alphabet.charAt((bytes[i] >> 2) & 0x3f);

            output[j++] = alphabet.charAt(((bytes[i] << 4) | ((bytes[i+1] >> 4) & 0x0f)) & 0x3f);

            output[j++] = alphabet.charAt(((bytes[i+1] << 2) | ((bytes[i+2] >> 6) & 0x03)) & 0x3f);
            output[j++] = alphabet.charAt(bytes[i+2] & 0x3f);
            i += 3;
        }

        switch (bytes.length - i) {
            case 1:
                output[j++] = alphabet.charAt((bytes[i] >> 2) & 0x3f);
                output[j] = alphabet.charAt((bytes[i] << 4) & 0x3f);
                break;
            case 2:
                output[j++] = alphabet.charAt((bytes[i] >> 2) & 0x3f);
                output[j++] = alphabet.charAt(((bytes[i] << 4) | ((bytes[i+1] >> 4) & 0x0f)) & 0x3f);
                output[j] = alphabet.charAt((bytes[i+1] << 2) & 0x3f);
                break;
            default:
                break;
        }
        return new String(output);
    }

    /**
     *  Concludes a two-phase commit sequence . If the RM cannot complete
     *  the transaction branch work an XA_RB* exception is thrown.
     *
     *  @param xid  A Xid object identifying the transaction branch .
     *  @throws XAException  An error has occurred.
     */
    public int prepare( Xid xid ) throws XAException {
        // The branch is attached and then detached before the prepare call; an error from either
        // throws before prepare runs.
        this.callXactWithFlags(attachCall, xid, 1, 2, false);
        this.callXactWithFlags(detachCall, xid, 2, 4, false);
        int i = callXact(prepareCall, xid, 7);
        // -256 is passed through by callXactWithFlags rather than thrown, and is reported as
        // XA_RDONLY; every other non-negative result is XA_OK.
        return i == -256 ? XAResource.XA_RDONLY : XAResource.XA_OK;
    }

    /**
     *  This method is called during recovery. This call will obtain from the RM
     *  the xids of transactions that are in prepared.
     */
    public Xid[] recover( int flags ) throws XAException {
        java.util.Vector vector = new java.util.Vector();
        try {
            PreparedStatement preparedStatement = connection.prepareCall(transactionsCall);
            try {
            // Index 2 because index 1 is the procedure's return value.
            preparedStatement.setString(2, "xa_recover");
            ((java.sql.CallableStatement) preparedStatement).registerOutParameter(1, java.sql.Types.INTEGER);
            java.sql.ResultSet resultSet = preparedStatement.executeQuery();
            while (resultSet.next())
              vector.add(parseXid(resultSet.getString("xactname")));
            resultSet.close();
            } finally {
                preparedStatement.close();
            }
        }
        catch ( java.sql.SQLException e ) {
            throw new XAException(e.getMessage());
        }

        Xid[] axid = new Xid[vector.size()];
        vector.copyInto(axid);
        return axid;
    }

    /**
     *  Informs the RM that the transaction branch has to be rolled back.
     *
     *  @param xid  A Xid object identifying the transaction branch.
     *  @throws XAException  An error has occurred.
     */
    public void rollback( Xid xid ) throws XAException {
        this.callXact(rollbackCall, xid, 101);
    }

    private int callXact( String call, Xid xid, int type ) throws XAException {
        return this.callXactWithFlags(call, xid, type, 0, false);
    }

    /**
     *  Calls one of the DTM procedures and maps negative return codes to XAException error codes.
     */
    private int callXactWithFlags( String call, Xid xid, int type, int flags, boolean startTransaction ) throws XAException {
        int i = 0;
        try {
            SybCallableStatement callableStatement = (SybCallableStatement)connection.prepareCall(call);
            try {
            // Parameter 1 receives the procedure's return status; parameters 2-4 are bound by name
            // as @name, @status and @flags.
            callableStatement.registerOutParameter(1, java.sql.Types.INTEGER);
            callableStatement.setString(2, formatXid(xid));
            callableStatement.setInputString(2, "@name");
            callableStatement.setInt(3, type);
            callableStatement.setInputString(3, "@status");
            callableStatement.setInt(4, flags);
            callableStatement.setInputString(4, "@flags");
            if (startTransaction) {
                callableStatement.setInt(5, 196608);
                callableStatement.setInputString(5, "@mode");
            }
            callableStatement.execute();
            i = callableStatement.getInt(1);
            } finally {
                callableStatement.close();
            }
        }
        catch (java.sql.SQLException e) {
            // An XAException built from a message carries error code 0, so callers see no XAER_*
            // code for SQL failures.
            throw new XAException(e.getMessage());
        }

        // Only negative codes are checked. -256 is returned to the caller unchanged; an unlisted
        // negative code throws with a message and no XA error code.
        if ( i < 0 ) {
            int errorCode = 0;
            switch (i) {
                case -128:
                case -6:
                    errorCode = XAException.XAER_PROTO;
                    break;
                case -5:
                    errorCode = XAException.XAER_INVAL;
                    break;
                case -4:
                    errorCode = XAException.XAER_RMFAIL;
                    break;
                case -3:
                    errorCode = XAException.XAER_DUPID;
                    break;
                case -2:
                    errorCode = XAException.XAER_NOTA;
                    break;
                case -1:
                    errorCode = XAException.XAER_RMERR;
                    break;
                case -256:
                    // no error
                    break;
                default:
                    throw new XAException("[SybDriver] Unknown return code: "+ i);
            }

            if ( errorCode != 0 )
              throw new XAException(errorCode);
        }

        return i;
    }

    public boolean setTransactionTimeout( int timeout ) throws XAException {
        transactionTimeout = timeout;
        // The timeout is only stored and reported by getTransactionTimeout; returning false tells
        // the transaction manager it was not applied.
        return false;
    }


    /**
     *  Starts work on behalf of a transaction branch.
     *
     *  @param xid A Xid object identifying the transaction branch .
     *  @param flags Specify one of TMNOFLAGS, TMJOIN, or TMRESUME flags.
     *  @throws XAException  An error has occurred
     */
    public void start( Xid xid, int flags ) throws XAException {
        if (( flags & (TMRESUME | TMJOIN) ) == 0 ) {
            // Neither TMJOIN nor TMRESUME is set, so a new branch is begun; only this path passes
            // startTransaction, which adds the @mode parameter.
            this.callXactWithFlags(beginCall, xid, 1, 16, true);
        }
        else {
            int i = this.callXact(attachCall, xid, 1);
            // A resume is accepted only if attach reports status 3, the value end() sends for
            // TMSUSPEND; a join is refused on 3 or 101, the values end() sends for TMSUSPEND and
            // TMFAIL. On a mismatch the branch is detached again with the reported status before
            // XAER_PROTO is thrown.
            if ((( flags & TMRESUME ) != 0 && i != 3 ) || (( flags & TMJOIN ) != 0 && i == 3 ) || (( flags & TMJOIN ) != 0 && i == 101 )) {
                this.callXact(detachCall, xid, i);
                throw new XAException(XAException.XAER_PROTO);
            }
        }
    }

}
