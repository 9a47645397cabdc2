/*
 * Holds the format id, global transaction id and branch qualifier that recovery reads from each
 * pending-transaction row, and hands them back unchanged through the Xid getters.
 */
package com.inet.ora;

import javax.transaction.xa.Xid;

/**
 * Xid of a pending transaction as read from the server during recovery.
 */
public class OraOptXid implements javax.transaction.xa.Xid {

    int formatId;
    byte[] globalTransactionId;
    byte[] branchQualifier;

    /**
     * The arrays are stored as passed and the getters return those same arrays, so changing one
     * changes this xid.
     */
    public OraOptXid (int formatId, byte[] globalTransactionId, byte[] branchQualifier) {
        this.formatId = formatId;
        this.globalTransactionId = globalTransactionId;
        this.branchQualifier = branchQualifier;
    }

    public int getFormatId() {
        return this.formatId;
    }

    public byte[] getGlobalTransactionId() {
        return this.globalTransactionId;
    }

    public byte[] getBranchQualifier() {
        return this.branchQualifier;
    }
}
