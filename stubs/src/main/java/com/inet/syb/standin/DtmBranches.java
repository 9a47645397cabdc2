/*
 * Stands in for the distributed transaction management (DTM) of an Adaptive Server Enterprise:
 * the procedures $beginSybDtmXact, $attachSybDtmXact, $detachSybDtmXact, $prepareSybDtmXact,
 * $commitSybDtmXact, $rollbackSybDtmXact, $forgetSybDtmXact and sp_transactions 'xa_recover', as
 * com.inet.syb.SybXAConnection calls them (@name, @status, @flags, @mode in this order).
 *
 * A transaction branch is named by @name up to its ':' (the Xid's text; the rest names the client
 * connection). Each branch has its own H2 connection in a transaction. While a session is attached
 * to a branch, that session's commands run on the branch's connection; detached and prepared
 * branches are held apart from every session until commit, rollback or forget ends them, so a
 * prepared branch outlives its client and another connection can end it. forget drops a branch,
 * rolling back what it did not commit. A session that ends while attached rolls its branch back.
 *
 * Return status: 0 done (attach: the @status of the last detach), -2 unknown branch, -3 branch
 * exists, -6 the call does not fit the branch's state (attached elsewhere, or two-phase commit of a
 * branch not prepared). sp_transactions 'xa_recover' gives one row (column xactname) for each
 * prepared branch; with another argument, for each branch.
 */
package com.inet.syb.standin;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.h2.tools.SimpleResultSet;

final class DtmBranches {

    private static final int PREPARED = 7;

    private static final class Branch {
        String xid;
        String name;
        Connection h2;
        /** The session whose commands run in this branch, and that session's own connection. */
        AseSession attached;
        Connection own;
        /** The @status of the last detach, PREPARED once prepared. */
        int state;
    }

    private final AseServer server;
    private final Map<String, Branch> branches = new LinkedHashMap<>();

    DtmBranches(AseServer server) {
        this.server = server;
    }

    static boolean handles(String procedure) {
        return procedure.equalsIgnoreCase("sp_transactions")
                || procedure.matches("(?i)\\$(begin|attach|detach|prepare|commit|rollback|forget)SybDtmXact");
    }

    /** Runs a procedure that handles() accepts: the Integer return status, or the rows. */
    synchronized Object call(AseSession session, String procedure, List<Object> args) throws SQLException {
        if (procedure.equalsIgnoreCase("sp_transactions")) {
            SimpleResultSet rows = new SimpleResultSet();
            rows.addColumn("xactname", Types.VARCHAR, 255, 0);
            boolean recover = !args.isEmpty() && "xa_recover".equalsIgnoreCase(String.valueOf(args.get(0)));
            for (Branch b : branches.values()) {
                if (!recover || b.state == PREPARED) {
                    rows.addRow(b.name);
                }
            }
            return rows;
        }
        String op = procedure.substring(1, procedure.length() - 10).toLowerCase(Locale.ROOT);
        String name = String.valueOf(args.get(0));
        String xid = name.indexOf(':') < 0 ? name : name.substring(0, name.indexOf(':'));
        int status = ((Number) args.get(1)).intValue();
        int flags = ((Number) args.get(2)).intValue();
        Branch b = branches.get(xid);
        if (op.equals("begin")) {
            if (b != null) {
                return -3;
            }
            if (attachedTo(session) != null) {
                return -6;
            }
            b = new Branch();
            b.xid = xid;
            b.name = name;
            Properties p = new Properties();
            p.put("user", "sa");
            p.put("password", "");
            b.h2 = org.h2.Driver.load().connect(server.databaseUrl, p);
            b.h2.setAutoCommit(false);
            b.h2.setSchema(session.h2.getSchema());
            branches.put(xid, b);
            attach(b, session);
            return 0;
        }
        if (b == null) {
            return -2;
        }
        switch (op) {
        case "attach":
            if (b.attached != null || b.state == PREPARED || attachedTo(session) != null) {
                return -6;
            }
            attach(b, session);
            return b.state;
        case "detach":
            if (b.attached != session) {
                return -6;
            }
            session.h2 = b.own;
            b.attached = null;
            b.state = status;
            return 0;
        case "prepare":
            if (b.attached != null) {
                return -6;
            }
            b.state = PREPARED;
            return 0;
        default: // commit, rollback, forget
            if (b.attached != null || op.equals("commit") && (flags & 0x20) == 0 && b.state != PREPARED) {
                return -6;
            }
            end(b, op.equals("commit"));
            return 0;
        }
    }

    /** A session that ends while attached: its branch is rolled back, its own connection back. */
    synchronized void ended(AseSession session) throws SQLException {
        Branch b = attachedTo(session);
        if (b != null) {
            session.h2 = b.own;
            end(b, false);
        }
    }

    private Branch attachedTo(AseSession session) {
        for (Branch b : branches.values()) {
            if (b.attached == session) {
                return b;
            }
        }
        return null;
    }

    private static void attach(Branch b, AseSession session) {
        b.attached = session;
        b.own = session.h2;
        session.h2 = b.h2;
    }

    private void end(Branch b, boolean commit) throws SQLException {
        branches.remove(b.xid);
        try {
            if (commit) {
                b.h2.commit();
            } else {
                b.h2.rollback();
            }
        } finally {
            b.h2.close();
        }
    }
}
