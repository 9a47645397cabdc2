/*
 * Runs XA two-phase commit for an Oracle connection by calling server-side JAVA_XA stored
 * procedures through callable statements, and acts as both the pooled XAConnection and its own
 * XAResource. Each XA method branches on server version: exactly 8160 passes the XID as one
 * hand-built serialized byte array, while newer servers get the format ID, global ID and branch
 * qualifier as separate parameters. On the 8160 path, server outputs are kept in xidCache: XID
 * bytes from start, and status codes from commit, forget, prepare and rollback. Each later
 * serialized XID for the same branch embeds them. Oracle status numbers are masked to 16 bits and
 * mapped to XA codes, and any thrown failure becomes an XAException.
 */
package com.inet.ora;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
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
 * The pooled connection handed to callers is also the XAResource, so every XA call runs over the
 * same oraConn session that application SQL uses.
 */
public class OracleXaResource extends PooledConnectionImpl implements XAConnection, XAResource
{
   /**
    * Used both for the JAVA_XA procedure calls and for the autocommit and isolation changes made
    * in start.
    */
   private OraConnection oraConn;
   private Properties oraProp;
   /**
    * Sent as the timeout argument of every start call; it stays 60 until setTransactionTimeout
    * replaces it, and no range check is applied.
    */
   private int timeout = 60;

   // Server version number, e.g. 8160 for 8.1.6
   private int svrVer;
   // Serialized XID for 8.1.6 - the XID object is flattened off and recreated on the server.
   private final static byte[] serializedPrefix = new byte[]
    {
      (byte)-84,(byte)-19,(byte)    0,(byte)    5,(byte)  115,(byte)  114,
      (byte)    0,(byte)   24,(byte)  111,(byte)  114,(byte)   97,(byte)   99,
      (byte)  108,(byte)  101,(byte)   46,(byte)  106,(byte)  100,(byte)   98,
      (byte)   99,(byte)   46,(byte)  120,(byte)   97,(byte)   46,(byte)   79,
      (byte)  114,(byte)   97,(byte)   99,(byte)  108,(byte)  101,(byte)   88,
      (byte)  105,(byte)  100,(byte)  -96,(byte)  -73,(byte)   83,(byte)  104,
      (byte) -10,(byte) -82,(byte) -122,(byte) -24,(byte)    2,(byte)    0,
      (byte)    5,(byte)   73,(byte)    0,(byte)    8,(byte)  102,(byte)  111,
      (byte)  114,(byte)  109,(byte)   97,(byte)  116,(byte)   73,(byte)  100,
      (byte)   73,(byte)    0,(byte)    5,(byte)  115,(byte)  116,(byte)   97,
      (byte)  116,(byte)  101,(byte)   91,(byte)    0,(byte)    5,(byte)   98,
      (byte)  113,(byte)  117,(byte)   97,(byte)  108,(byte)  116,(byte)    0,
      (byte)    2,(byte)   91,(byte)   66,(byte)   91,(byte)    0,(byte)    5,
      (byte)  103,(byte)  116,(byte)  114,(byte)  105,(byte)  100,(byte)  113,
      (byte)    0,(byte)  126,(byte)    0,(byte)    1,(byte)   91,(byte)    0,
      (byte)    5,(byte)  116,(byte)  120,(byte)   99,(byte)  116,(byte)  120,
      (byte)  113,(byte)    0,(byte)  126,(byte)    0,(byte)    1,(byte)  120,
      (byte)  112
   };
   /**
    * Fixed bytes written after the format ID and cached return value, directly ahead of the branch
    * qualifier length.
    */
   private final static byte[] serializedMiddle = new byte[]
   {
      (byte)  117,(byte)  114,(byte)    0,(byte)    2,(byte)   91,(byte)   66,
      (byte)  -84,(byte) -13,(byte)   23,(byte) -8,(byte)    6,(byte)    8,
      (byte)   84,(byte) -32,(byte)    2,(byte)    0,(byte)    0,(byte)  120,
      (byte)  112
   };
   /**
    * Written between the branch qualifier and the global ID length, and again before the cached
    * server bytes when a record holds them.
    */
   private final static byte[] serializedSeparator = new byte[]
   {
      (byte)  117,(byte)  113,(byte)    0,(byte)  126,(byte)    0,(byte)    3
   };
   /**
    * Single closing byte written in place of separator, length and cached bytes when no server
    * bytes are cached for the XID.
    */
   private final static byte[] nullMarker = new byte[]
   {
      (byte)  112
   };
   // Keyed by the XID's hash code; each record holds the Oracle return value
   // and the XID bytes returned by the server.
   private Hashtable xidCache = new Hashtable();

   /**
    * Requires serverVersion of at least 8160, otherwise SQLException is thrown after the
    * superclass is already built. Exactly 8160 selects the serialized XID path in every XA method;
    * anything higher selects the *_new procedures.
    */
   OracleXaResource(OraConnection oraConn, Properties oraProp, XDataSource xDataSource) throws SQLException
   {
      super(oraConn, oraProp, xDataSource);
      this.oraConn = oraConn;
      svrVer = oraConn.serverVersion;
      if (svrVer < 8160)
         throw OraDriver.createSqlException("XAResources needs minimum Oracle server version 8.1.6 and JServer");
   }

   /**
    * Returns this object, so the XA calls and isSameRM share one instance and one xidCache.
    */
   public XAResource getXAResource()
   {
      return this;
   }

   /**
    * Sets up the session before any procedure call: autocommit goes off and SERIALIZABLE is
    * lowered to READ_COMMITTED. Both changes happen before the flags are checked, so a rejected
    * flag still leaves them in effect.
    */
   public void start(Xid xid, int flags) throws XAException
   {
      CallableStatement cs = null;
      final String start_Old = 
        "{? = call JAVA_XA.xa_start(?,?,?,?)}";
      final String start_New =
        "{? = call JAVA_XA.xa_start_new(?,?,?,?,?)}";
      int returnVal = 0;      

      oraConn.logger.log("Calling "+"xa start."); 
      try 
      {
         if (oraConn.getAutoCommit() == true)
            oraConn.setAutoCommit(false);
         if (oraConn.getTransactionIsolation() == Connection.TRANSACTION_SERIALIZABLE)
            oraConn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
         // Any other flag, such as TMSUSPEND, throws here; the catch below passes that XAException
         // through toXAException unchanged, keeping its error code.
         switch (flags)
           {
            case XAResource.TMNOFLAGS : case XAResource.TMJOIN : case XAResource.TMRESUME :
               break;
            default :
               throw new javax.transaction.xa.XAException("[OraDriver] Flag must be TMNNOFLAGS, TMJOIN or TMRESUME.");
           }
         // The old procedure returns the server's XID bytes in parameter 1 and the status in
         // parameter 5, the reverse of the new procedure, where parameter 1 is the status.
         if (svrVer == 8160)
         {         
             cs=oraConn.prepareCall(start_Old);
             cs.registerOutParameter(1, Types.BINARY);
             cs.setBytes(2, serializeXid(xid));
             cs.setInt(3, timeout);
             cs.setInt(4, flags);
             cs.registerOutParameter(5, Types.NUMERIC);
             cs.execute();
             // Remember the XID bytes returned by the server for later calls.
             storeXidBytes(xid, cs.getBytes(1));         
             returnVal = cs.getInt(5);
         }
         else
         {
             // The new procedures take the XID's three parts as separate parameters, so this path
             // neither reads nor writes xidCache.
             cs=oraConn.prepareCall(start_New);
             cs.registerOutParameter(1, Types.NUMERIC);
             cs.setInt(2, xid.getFormatId());
             cs.setBytes(3, xid.getGlobalTransactionId());
             cs.setBytes(4, xid.getBranchQualifier());         
             cs.setInt(5, timeout);
             cs.setInt(6, flags);
             cs.execute();
             returnVal = cs.getInt(1);
         }
         // Reached only after execute succeeded; on the error path the catch closes cs instead.
         cs.close();
      }
      catch (Throwable e) 
      {
         oraConn.logger.log("Exception in "+"xa start: "+e.getMessage());
         oraConn.logger.logException(e);
         if (cs != null)
            try { cs.close(); } catch (SQLException ex) { }
         throw toXAException(e);
      }
      // A nonzero status is masked to 16 bits and thrown with its mapped code; for example, 24756
      // gives XAER_NOTA.
      checkError(returnVal);
   }

   /**
    * The boolean is the one-phase indicator, sent to the server as 1 for true and 0 for false on
    * both paths.
    */
   public void commit(Xid xid, boolean flags) throws XAException
   {
      CallableStatement cs = null;
      final String commit_Old =
        "{? = call JAVA_XA.xa_commit(?,?,?)}";
      final String commit_New =
        "{? = call JAVA_XA.xa_commit_new(?,?,?,?)}";
      int returnVal = 0;            

      oraConn.logger.log("Calling "+"xa commit."); 
      xid.getFormatId();
      xid.getGlobalTransactionId();
      xid.getBranchQualifier();
      try
      {
         if (svrVer == 8160)
         {         
             cs=oraConn.prepareCall(commit_Old);
             cs.registerOutParameter(1,Types.NUMERIC);
             cs.setBytes(2, serializeXid(xid));
             cs.setInt(3, flags ? 1 : 0);
             cs.registerOutParameter(4, Types.NUMERIC);
             cs.execute();
             returnVal = cs.getInt(1);
             // On 8160 the status from parameter 4 is cached, so a later serializeXid for this XID
             // embeds it; parameter 1 alone still decides success.
             storeReturnValue(xid, cs.getInt(4));
         }
         else
         {
             cs=oraConn.prepareCall(commit_New);
             cs.registerOutParameter(1,Types.NUMERIC);
             cs.setInt(2, xid.getFormatId());
             cs.setBytes(3, xid.getGlobalTransactionId());
             cs.setBytes(4, xid.getBranchQualifier());
             cs.setInt(5, flags ? 1 : 0);
             cs.execute();
             returnVal = cs.getInt(1);
         }
         cs.close();
      }
      catch (Throwable e)
      {
         oraConn.logger.log("Exception in "+"xa commit: "+e.getMessage());
         oraConn.logger.logException(e);
         if (cs != null)
            try { cs.close(); } catch (SQLException ex) { }
         throw toXAException(e);
      }
      // If checkError throws, the cache removal below is skipped, so a failed commit leaves the
      // XID's record in place for a retry.
      checkError(returnVal);
      // the branch is complete, so its cached state goes
      xidCache.remove(new Integer(xid.hashCode()));
   }

   /**
    * Only TMSUCCESS, TMFAIL and TMSUSPEND pass; unlike start, end changes no session settings, and
    * the old procedure takes just the serialized XID and the flags.
    */
   public void end(Xid xid, int flags) throws XAException
   {
      CallableStatement cs = null;
      final String end_Old =
        "{? = call JAVA_XA.xa_end(?,?)}";
      final String end_New =
        "{? = call JAVA_XA.xa_end_new(?,?,?,?)}";
      int returnVal = 0;            

      oraConn.logger.log("Calling "+"xa end."); 
      try
      {
         switch (flags)
         {
            case XAResource.TMSUCCESS : case XAResource.TMFAIL : case XAResource.TMSUSPEND :
               break;
            default :
               throw new javax.transaction.xa.XAException("[OraDriver] Flag must be TMSUCCESS, TMFAIL or TMSUSPEND.");
         }
         if (svrVer == 8160)
         {         
             cs=oraConn.prepareCall(end_Old);
             cs.registerOutParameter(1,Types.NUMERIC);
             cs.setBytes(2, serializeXid(xid));
             cs.setInt(3, flags);
             cs.execute();
             returnVal = cs.getInt(1);
         }
         else
         {
             cs=oraConn.prepareCall(end_New);
             cs.registerOutParameter(1,Types.NUMERIC);
             cs.setInt(2, xid.getFormatId());
             cs.setBytes(3, xid.getGlobalTransactionId());
             cs.setBytes(4, xid.getBranchQualifier());
             cs.setInt(5, flags);
             cs.execute();
             returnVal = cs.getInt(1);
         }
         cs.close();
      }
      catch (Throwable e)
      {
         oraConn.logger.log("Exception in "+"xa end: "+e.getMessage()); 
         oraConn.logger.logException(e);
         throw toXAException(e);
      }
      // ORA-25352 is not treated as an error here, it is only logged.
      if ((returnVal == 0) || (returnVal == 25352))
      {
         // Status 25352 is handled like 0, so end returns normally; any other nonzero value goes
         // to checkError.
         if (returnVal == 25352)
            oraConn.logger.log("ORA-25352 ignored in xa end."); 
      }
      else
         checkError(returnVal);
   }

   /**
    * On 8160 the status from parameter 3 is cached before the success check, and the record is
    * dropped only once checkError passes.
    */
   public void forget(Xid xid) throws XAException
   {
      CallableStatement cs = null;
      final String forget_Old =
        "{? = call JAVA_XA.xa_forget(?,?)}";
      final String forget_New =
        "{? = call JAVA_XA.xa_forget_new(?,?,?)}";
      int returnVal = 0;            

      oraConn.logger.log("Calling "+"xa forget."); 
      try
      {
         if (svrVer == 8160)
         {         
             cs=oraConn.prepareCall(forget_Old);
             cs.registerOutParameter(1,Types.NUMERIC);
             cs.setBytes(2, serializeXid(xid));
             cs.registerOutParameter(3, Types.NUMERIC);
             cs.execute();
             returnVal = cs.getInt(1);
             storeReturnValue(xid, cs.getInt(3));
         }
         else
         {
             cs=oraConn.prepareCall(forget_New);
             cs.registerOutParameter(1,Types.NUMERIC);
             cs.setInt(2, xid.getFormatId());
             cs.setBytes(3, xid.getGlobalTransactionId());
             cs.setBytes(4, xid.getBranchQualifier());
             cs.execute();
             returnVal = cs.getInt(1);
         }
         cs.close();
      }
      catch (Throwable e)
      {
         oraConn.logger.log("Exception in "+"xa forget: "+e.getMessage()); 
         oraConn.logger.logException(e);
         throw toXAException(e);
      }
      checkError(returnVal);
      // Removal runs only after success, as in commit and rollback.
      xidCache.remove(new Integer(xid.hashCode()));
   }

   /**
    * The status is converted here rather than through checkError, because a read-only result is a
    * valid return value, not an error.
    */
   public int prepare(Xid xid) throws XAException
   {
      CallableStatement cs = null;
      final String prepare_Old =
        "{? = call JAVA_XA.xa_prepare(?,?)}";
      final String prepare_New =
        "{? = call JAVA_XA.xa_prepare_new(?,?,?)}";
      int returnVal = 0;            

      oraConn.logger.log("Calling "+"xa prepare."); 
      try
      {
         if (svrVer == 8160)
         {         
             cs=oraConn.prepareCall(prepare_Old);
             cs.registerOutParameter(1,Types.NUMERIC);
             cs.setBytes(2, serializeXid(xid));
             cs.registerOutParameter(3, Types.NUMERIC);
             cs.execute();
             returnVal = cs.getInt(1);
             storeReturnValue(xid, cs.getInt(3));
         }
         else
         {
             cs=oraConn.prepareCall(prepare_New);
             cs.registerOutParameter(1,Types.NUMERIC);
             cs.setInt(2, xid.getFormatId());
             cs.setBytes(3, xid.getGlobalTransactionId());
             cs.setBytes(4, xid.getBranchQualifier());
             cs.execute();
             returnVal = cs.getInt(1);
         }
         cs.close();
      }
      catch (Throwable e)
      {
         oraConn.logger.log("Exception in "+"xa prepare: "+e.getMessage()); 
         oraConn.logger.logException(e);
         throw toXAException(e);
      }
      // convertOracleError masks and maps the status; for example, 24767 becomes XA_RDONLY and 0
      // becomes XA_OK.
      returnVal = convertOracleError(returnVal);
      // Adhere to the prepare return value semantics.
      if ((returnVal == XAResource.XA_RDONLY) || (returnVal == 0))
         return(returnVal);
      // Every other mapped code, including the heuristic and retry codes, is thrown as the
      // XAException error code.
      throw new javax.transaction.xa.XAException(returnVal);
   }

   /**
    * Turns each row of the pending-transactions view into an XidImpl. The query does not depend on
    * flags, so every flags value gives the same list, and an empty view gives a zero-length array.
    */
   public Xid[] recover(int flags) throws XAException
   {
      Vector v = new Vector();
      Statement s = null;
      final String recover_Old =
        "select formatid, globalid, branchid from sys.dba_pending_transactions";
      ResultSet rs;
      int formatId;
      byte[] globalId, branchId;
      Xid[] returnVal;
      
      oraConn.logger.log("Calling "+"xa recover."); 

      try
      {
         s=oraConn.createStatement();
         rs=s.executeQuery(recover_Old);
         while (rs.next())
         {
            formatId=rs.getInt(1);
            globalId=rs.getBytes(2);
            branchId=rs.getBytes(3);
            // Values are passed in query column order: format ID, global ID, branch ID.
            v.add(new XidImpl(formatId,globalId,branchId));
         }
         s.close();
         // The array is typed XidImpl[] so copyInto can store the vector elements; it is returned
         // as Xid[].
         returnVal=new XidImpl[v.size()];
         v.copyInto(returnVal);
         return(returnVal);
      }
      catch (Throwable e)
      {
         oraConn.logger.log("Exception in "+"xa recover: "+e.getMessage()); 
         oraConn.logger.logException(e);
         if (s != null)
            try { s.close(); } catch (SQLException ex) { }
         throw toXAException(e);
      }
   }

   /**
    * On 8160 the status from parameter 3 is cached and success is judged from parameter 1. The
    * cache record is removed only after checkError passes.
    */
   public void rollback(Xid xid) throws XAException
   {
      CallableStatement cs = null;
      final String rollback_Old = 
        "{? = call JAVA_XA.xa_rollback(?,?)}";
      final String rollback_New =
        "{? = call JAVA_XA.xa_rollback_new(?,?,?)}";
      int returnVal = 0;            

      oraConn.logger.log("Calling "+"xa rollback."); 
      try
      {
         if (svrVer == 8160)
         {         
             cs=oraConn.prepareCall(rollback_Old);
             cs.registerOutParameter(1,Types.NUMERIC);
             cs.setBytes(2, serializeXid(xid));
             cs.registerOutParameter(3, Types.NUMERIC);
             cs.execute();
             returnVal = cs.getInt(1);
             storeReturnValue(xid, cs.getInt(3));
         }
         else
         {
             cs=oraConn.prepareCall(rollback_New);
             cs.registerOutParameter(1,Types.NUMERIC);
             cs.setInt(2, xid.getFormatId());
             cs.setBytes(3, xid.getGlobalTransactionId());
             cs.setBytes(4, xid.getBranchQualifier());
             cs.execute();
             returnVal = cs.getInt(1);
         }
         cs.close();
      }
      catch (Throwable e)
      {
         oraConn.logger.log("Exception in "+"xa rollback: "+e.getMessage());
         oraConn.logger.logException(e);
         throw toXAException(e);
      }
      checkError(returnVal);
      xidCache.remove(new Integer(xid.hashCode()));
   }

   public int getTransactionTimeout() throws XAException
   {
      return(timeout);
   }

   /**
    * Accepts any value, including zero or negative, and always reports success; it affects later
    * start calls, not a branch already started.
    */
   public boolean setTransactionTimeout(int timeout) throws XAException
   {
      this.timeout = timeout;
      return(true);
   }

   /**
    * True only when equals judges xaRes equal to this object; no server-side comparison is made.
    */
   public boolean isSameRM(XAResource xaRes) throws XAException
   {
      return(equals(xaRes));
   }

   /**
    * Builds the XID bytes for the 8160 procedures in this order: prefix, format ID, cached return
    * value, middle, branch length and bytes, separator, global length and bytes. It then ends with
    * either the null marker or a separator, length and cached server bytes.
    */
   protected byte[] serializeXid(Xid xid) throws XAException
   {
      byte[] xidBytes;
      int formatId = xid.getFormatId();
      byte[] globalId = xid.getGlobalTransactionId(), 
             branchId = xid.getBranchQualifier();
      // Cached XID bytes returned by the server, or null
      byte[] retVal;
      Object[] rec;
      // Cache lookups use only hashCode, so two XIDs with equal hash codes read and write one
      // shared record.
      Integer xidHash = new Integer(xid.hashCode());
      // Indicate an Oracle XA status of XA_Ok
      int xidOraReturn = 0;
      
      // When a record exists, its status becomes the int after the format ID. Its bytes, which may
      // still be null after storeReturnValue, decide which tail is written.
      if (xidCache.containsKey(xidHash))
      {
         // Somewhat redundant, but, whatever.
         rec = new Object[2];
         rec = (Object[])xidCache.get(xidHash);
         xidOraReturn = ((Integer)rec[0]).intValue();
         retVal = (byte[])rec[1];
      }
      else
         retVal = null;
      // Exact output size; for example, a 4-byte branch and 8-byte global with nothing cached
      // gives 103 + 4 + 4 + 19 + 4 + 4 + 6 + 4 + 8 + 1 = 157 bytes.
      xidBytes = new byte[serializedPrefix.length + 4 + 4 +
                          serializedMiddle.length + 4 +
                          branchId.length + serializedSeparator.length +
                          4 + globalId.length + (retVal == null ?
                          nullMarker.length : serializedSeparator.length +
                          4 + retVal.length) ];
      int lastPos = 0;
      System.arraycopy(serializedPrefix, 0, xidBytes, lastPos, serializedPrefix.length);
      lastPos += serializedPrefix.length;
      // Each int takes 4 big-endian bytes, and lastPos moves past them.
      lastPos = writeInt(formatId, xidBytes, lastPos);
      lastPos = writeInt(xidOraReturn, xidBytes, lastPos);
      System.arraycopy(serializedMiddle, 0, xidBytes, lastPos, serializedMiddle.length);
      lastPos += serializedMiddle.length;
      // The branch qualifier is written before the global transaction ID, each preceded by its
      // length.
      lastPos = writeInt(branchId.length, xidBytes, lastPos);
      System.arraycopy(branchId, 0, xidBytes, lastPos, branchId.length);
      lastPos += branchId.length;
      System.arraycopy(serializedSeparator, 0, xidBytes, lastPos, serializedSeparator.length);
      lastPos += serializedSeparator.length;
      lastPos = writeInt(globalId.length, xidBytes, lastPos);
      System.arraycopy(globalId, 0, xidBytes, lastPos, globalId.length);
      lastPos += globalId.length;
      // lastPos is not advanced after the tail because nothing follows it.
      if (retVal == null)
         System.arraycopy(nullMarker, 0, xidBytes, lastPos, nullMarker.length);
      else
      {
         System.arraycopy(serializedSeparator, 0, xidBytes, lastPos, serializedSeparator.length);
         lastPos += serializedSeparator.length;
         lastPos = writeInt(retVal.length, xidBytes, lastPos);
         System.arraycopy(retVal, 0, xidBytes, lastPos, retVal.length);
      }
      return(xidBytes);
   }

   /**
    * Writes the most significant byte first; for example, 0x01020304 at offset 10 fills positions
    * 10 to 13 with 1, 2, 3, 4 and returns 14. The array must have four free bytes at offset.
    */
   private int writeInt(int uiValue, byte bValues[], int offset)
   {
      bValues[offset++] = (byte)(uiValue >> 24);
      bValues[offset++] = (byte)(uiValue >> 16);
      bValues[offset++] = (byte)(uiValue >> 8);
      bValues[offset++] = (byte)uiValue;
      return(offset);
   }
   
   /**
    * A lost connection (SQLState class 08) means the resource manager is unavailable; any other
    * failure is a resource manager error.
    */
   private static XAException toXAException(Throwable e)
   {
      if (e instanceof XAException)
         return (XAException)e;
      XAException xae = new XAException(e.getMessage());
      // String.valueOf turns a null SQLState into "null", which does not start with "08", so such
      // failures get XAER_RMERR.
      xae.errorCode = e instanceof SQLException && String.valueOf(((SQLException)e).getSQLState()).startsWith("08")
         ? XAException.XAER_RMFAIL : XAException.XAER_RMERR;
      return xae;
   }

   /**
    * Only the low 16 bits are tested: 65536 + 24756 masks to 24756 and throws XAER_NOTA, while a
    * value whose low 16 bits are zero returns silently.
    */
   protected void checkError(int oracleError) throws XAException
   {
      oracleError &= 0xFFFF;
      if (oracleError==0)
         return;
      oraConn.logger.log("Oracle error: "+oracleError);

      throw new javax.transaction.xa.XAException(convertOracleError(oracleError));
   }

   protected int convertOracleError(int oracleError)
   {
      // The masking assignment sits inside the log argument, so the switch below sees the masked
      // value and callers such as prepare get masking without doing it themselves.
      oraConn.logger.log("Convert Oracle error: "+(oracleError &= 0xFFFF));
      switch (oracleError)
      {
         case 0:                 return(XAResource.XA_OK);
         case 3113:
         case 3114:              return(XAException.XAER_RMFAIL);
         case 24756:             return(XAException.XAER_NOTA);
         case 24763:
         case 24769:
         case 24770:             return(XAException.XAER_PROTO);
         case 24764:             return(XAException.XA_HEURCOM);
         case 24765:             return(XAException.XA_HEURRB);
         case 24766:             return(XAException.XA_HEURMIX);
         case 24767:             return(XAException.XA_RDONLY);
         case 25351:             return(XAException.XA_RETRY);
         
         // Any number not listed, including 25352 if it ever reaches here, maps to XAER_RMERR.
         default:                return(XAException.XAER_RMERR);
      }
   }

   /**
    * Synchronized like storeXidBytes, so two updates to one record cannot interleave. A new record
    * gets null bytes, so serializeXid then ends with the null marker.
    */
   protected synchronized void storeReturnValue(Xid xid, int oraReturn)
   {
      Integer xidHash = new Integer(xid.hashCode());
      Object[] rec = new Object[2];
      // If no record of the ID exists, new record will be created.
      // Otherwise, the return value of the existing record is updated.
      
      if (xidCache.containsKey(xidHash))
      {
         rec = (Object[])xidCache.get(xidHash);
         // The record array is changed in place, so removing it and putting it back leaves the map
         // holding the same array under the same key.
         xidCache.remove(xidHash);
         rec[0] = new Integer(oraReturn);
         xidCache.put(xidHash, rec);
      }
      else
      {
         rec[0] = new Integer(oraReturn);
         rec[1] = null;
         xidCache.put(xidHash, rec);
      }
   }
   
   /**
    * Records the bytes start received from the server; a new record starts with status 0, which
    * serializeXid writes as the return-value field.
    */
   protected synchronized void storeXidBytes(Xid xid, byte[] xidBytes)
   {
      Integer xidHash = new Integer(xid.hashCode());
      // First element is the return value, the second is the byte[] for the
      // cached XID.
      Object[] rec = new Object[2];

      if (xidCache.containsKey(xidHash))
      {
         // The existing status in rec[0] is kept; only the byte slot is replaced.
         rec = (Object[])xidCache.get(xidHash);
         xidCache.remove(xidHash);
         rec[1] = xidBytes;
         xidCache.put(xidHash, rec);
      }
      else
      {
         rec[0] = new Integer(0);
         rec[1] = xidBytes;
         xidCache.put(xidHash, rec);
      }
   }
}
