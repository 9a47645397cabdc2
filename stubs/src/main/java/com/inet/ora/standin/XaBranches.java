/*
 * Stand-in for the XA side of the Oracle server: the functions of the package JAVA_XA that the
 * driver's XA connection calls (XA_START_NEW, XA_END_NEW, XA_PREPARE_NEW, XA_COMMIT_NEW,
 * XA_ROLLBACK_NEW, XA_FORGET_NEW; each takes format id, global transaction id and branch
 * qualifier and returns 0 or an ORA error number) and the view SYS.DBA_PENDING_TRANSACTIONS that
 * its recover reads. The stand-in manages the transaction branches over H2:
 * - a branch is an H2 connection of its own with an open transaction. Between start and end the
 *   session that started (or joined, or resumed) it runs its statements on that connection; end
 *   gives the session its own connection back;
 * - prepare keeps the branch's connection and open transaction apart from every session, so that
 *   it survives their close until a commit or rollback by Xid ends it, and lists the branch in
 *   SYS.DBA_PENDING_TRANSACTIONS (FORMATID, GLOBALID, BRANCHID); a branch that changed nothing is
 *   ended at once and reported read-only (24767);
 * - end with TMFAIL rolls the branch's work back; the branch then counts as rolled back
 *   heuristically (commit gives 24765) until rollback or forget ends it;
 * - an ended branch that is not prepared is rolled back when its transaction timeout (seconds,
 *   given to start, 0 for none) has passed; a branch whose session ends while it is attached is
 *   rolled back too, and so is every branch when the server stops.
 * Error numbers: 24756 unknown Xid, 24757 duplicate Xid, 25351 branch in use by another session,
 * 24763 the call does not fit the branch's state, 24761 branch rolled back, 24770 forget of a
 * prepared branch.
 */
package com.inet.ora.standin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.transaction.xa.XAResource;

final class XaBranches {

    static final int OK = 0, NOT_FOUND = 24756, DUPLICATE = 24757, ROLLED_BACK = 24761, WRONG_STATE = 24763,
            HEURISTIC_ROLLBACK = 24765, READ_ONLY = 24767, PREPARED = 24770, IN_USE = 25351;

    private static final class Branch {
        final int formatId;
        final byte[] globalId;
        final byte[] branchId;
        /** The branch's H2 connection with its open transaction; null once rolled back by end(TMFAIL). */
        Connection h2;
        /** The session attached now, and its own H2 connection, which it gets back at end. */
        Session owner;
        Connection ownersH2;
        boolean suspended;
        boolean prepared;
        int timeout;
        long deadline;

        Branch(int formatId, byte[] globalId, byte[] branchId) {
            this.formatId = formatId;
            this.globalId = globalId;
            this.branchId = branchId;
        }
    }

    static {
        Calls.define("JAVA_XA.XA_START_NEW", (session, h2, a) -> session.server.branches.start(session, a,
                number(a[3]), number(a[4])));
        Calls.define("JAVA_XA.XA_END_NEW", (session, h2, a) -> session.server.branches.end(session, a, number(a[3])));
        Calls.define("JAVA_XA.XA_PREPARE_NEW", (session, h2, a) -> session.server.branches.prepare(a));
        Calls.define("JAVA_XA.XA_COMMIT_NEW", (session, h2, a) -> session.server.branches.commit(a, number(a[3]) != 0));
        Calls.define("JAVA_XA.XA_ROLLBACK_NEW", (session, h2, a) -> session.server.branches.rollback(a));
        Calls.define("JAVA_XA.XA_FORGET_NEW", (session, h2, a) -> session.server.branches.forget(a));
    }

    private final DatabaseServer server;
    private final Map<String, Branch> branches = new HashMap<>();

    XaBranches(DatabaseServer server) {
        this.server = server;
    }

    /**
     * Creates SYS.DBA_PENDING_TRANSACTIONS, here a table that lists the prepared branches; it starts
     * empty, as no branch outlives the server.
     */
    static void create(Connection h2) throws SQLException {
        try (Statement statement = h2.createStatement()) {
            statement.execute("CREATE TABLE IF NOT EXISTS SYS.DBA_PENDING_TRANSACTIONS(FORMATID NUMBER(10), "
                    + "GLOBALID RAW(64), BRANCHID RAW(64), PRIMARY KEY(FORMATID, GLOBALID, BRANCHID))");
            statement.execute("DELETE FROM SYS.DBA_PENDING_TRANSACTIONS");
            h2.commit();
        }
    }

    synchronized int start(Session session, Object[] xid, int timeout, int flags) throws SQLException {
        expire();
        Branch branch = branches.get(key(xid));
        for (Branch other : branches.values()) {
            if (other.owner == session) {
                return WRONG_STATE;
            }
        }
        if (flags == XAResource.TMNOFLAGS) {
            if (branch != null) {
                return DUPLICATE;
            }
            branch = new Branch(number(xid[0]), bytes(xid[1]), bytes(xid[2]));
            branch.h2 = open(session.user);
            branches.put(key(xid), branch);
        } else if (branch == null) {
            return NOT_FOUND;
        } else if (branch.owner != null) {
            return IN_USE;
        } else if (branch.prepared || branch.h2 == null || (flags == XAResource.TMRESUME) != branch.suspended) {
            return WRONG_STATE;
        }
        branch.timeout = timeout;
        branch.suspended = false;
        branch.owner = session;
        branch.ownersH2 = session.useH2(branch.h2);
        return OK;
    }

    synchronized int end(Session session, Object[] xid, int flags) throws SQLException {
        Branch branch = branches.get(key(xid));
        if (branch == null) {
            return NOT_FOUND;
        }
        if (branch.owner != session) {
            return WRONG_STATE;
        }
        session.useH2(branch.ownersH2);
        branch.owner = null;
        branch.ownersH2 = null;
        branch.suspended = flags == XAResource.TMSUSPEND;
        branch.deadline = System.currentTimeMillis() + branch.timeout * 1000L;
        if (flags == XAResource.TMFAIL) {
            close(branch, false);
        }
        return OK;
    }

    synchronized int prepare(Object[] xid) throws SQLException {
        expire();
        Branch branch = branches.get(key(xid));
        if (branch == null) {
            return NOT_FOUND;
        }
        if (branch.h2 == null) {
            return ROLLED_BACK;
        }
        if (branch.owner != null || branch.suspended || branch.prepared) {
            return WRONG_STATE;
        }
        try (Statement statement = branch.h2.createStatement();
                ResultSet rs = statement.executeQuery("SELECT CONTAINS_UNCOMMITTED FROM INFORMATION_SCHEMA.SESSIONS "
                        + "WHERE SESSION_ID = SESSION_ID()")) {
            if (!rs.next() || !rs.getBoolean(1)) {
                close(branch, true);
                branches.remove(key(xid));
                return READ_ONLY;
            }
        }
        pending("INSERT INTO SYS.DBA_PENDING_TRANSACTIONS VALUES(?, ?, ?)", branch);
        branch.prepared = true;
        return OK;
    }

    synchronized int commit(Object[] xid, boolean onePhase) throws SQLException {
        expire();
        Branch branch = branches.get(key(xid));
        if (branch == null) {
            return NOT_FOUND;
        }
        if (branch.h2 == null) {
            return HEURISTIC_ROLLBACK;
        }
        if (branch.owner != null || branch.suspended || !onePhase && !branch.prepared) {
            return WRONG_STATE;
        }
        return finish(xid, branch, true);
    }

    synchronized int rollback(Object[] xid) throws SQLException {
        expire();
        Branch branch = branches.get(key(xid));
        if (branch == null) {
            return NOT_FOUND;
        }
        if (branch.owner != null) {
            return WRONG_STATE;
        }
        return finish(xid, branch, false);
    }

    synchronized int forget(Object[] xid) throws SQLException {
        Branch branch = branches.get(key(xid));
        if (branch == null) {
            return NOT_FOUND;
        }
        if (branch.h2 != null) {
            return branch.prepared ? PREPARED : WRONG_STATE;
        }
        branches.remove(key(xid));
        return OK;
    }

    /** The session ends: a branch still attached to it is rolled back. */
    synchronized void ended(Session session) throws SQLException {
        for (Iterator<Branch> i = branches.values().iterator(); i.hasNext();) {
            Branch branch = i.next();
            if (branch.owner == session) {
                session.useH2(branch.ownersH2);
                close(branch, false);
                i.remove();
            }
        }
    }

    /** The server stops: every branch is rolled back. */
    synchronized void stop() {
        for (Branch branch : branches.values()) {
            try {
                close(branch, false);
            } catch (SQLException e) {
                // closed anyway
            }
        }
        branches.clear();
    }

    /** Commits or rolls back the branch's transaction and forgets the branch. */
    private int finish(Object[] xid, Branch branch, boolean commit) throws SQLException {
        if (branch.prepared) {
            pending("DELETE FROM SYS.DBA_PENDING_TRANSACTIONS WHERE FORMATID = ? AND GLOBALID = ? AND BRANCHID = ?",
                    branch);
        }
        close(branch, commit);
        branches.remove(key(xid));
        return OK;
    }

    /** Rolls back the ended branches that are not prepared and whose timeout has passed. */
    private void expire() throws SQLException {
        long now = System.currentTimeMillis();
        for (Iterator<Branch> i = branches.values().iterator(); i.hasNext();) {
            Branch branch = i.next();
            if (branch.owner == null && !branch.prepared && branch.h2 != null && branch.timeout > 0
                    && branch.deadline < now) {
                close(branch, false);
                i.remove();
            }
        }
    }

    private static void close(Branch branch, boolean commit) throws SQLException {
        try (Connection h2 = branch.h2) {
            branch.h2 = null;
            if (h2 == null) {
                return;
            } else if (commit) {
                h2.commit();
            } else {
                h2.rollback();
            }
        }
    }

    /** Changes the list of prepared branches, committed at once. */
    private void pending(String sql, Branch branch) throws SQLException {
        try (Connection h2 = open(null); PreparedStatement statement = h2.prepareStatement(sql)) {
            statement.setInt(1, branch.formatId);
            statement.setBytes(2, branch.globalId);
            statement.setBytes(3, branch.branchId);
            statement.executeUpdate();
            h2.commit();
        }
    }

    /**
     * A new H2 connection to the server's database, set up as a session's in LOGIN (manual commit):
     * of the user, in the user's schema, or of sa for null.
     */
    private Connection open(String user) throws SQLException {
        Properties login = new Properties();
        login.setProperty("user", user == null ? "sa" : user);
        login.setProperty("password", "");
        Connection h2 = org.h2.Driver.load().connect(server.databaseUrl, login);
        if (user != null) {
            h2.setSchema(user);
        }
        h2.setAutoCommit(false);
        try (Statement statement = h2.createStatement()) {
            statement.execute(DataDictionary.SEARCH_PATH);
        }
        Rowids.install(h2);
        return h2;
    }

    private static String key(Object[] xid) {
        return number(xid[0]) + "." + HexFormat.of().formatHex(bytes(xid[1])) + "."
                + HexFormat.of().formatHex(bytes(xid[2]));
    }

    /** A RAW argument; Oracle passes an empty one as NULL. */
    private static byte[] bytes(Object value) {
        return value == null ? new byte[0] : (byte[]) value;
    }

    private static int number(Object value) {
        return ((Number) value).intValue();
    }
}
