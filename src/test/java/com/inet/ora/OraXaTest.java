/*
 * Exercises two-phase commit through XDataSource, with the test methods acting as the transaction
 * manager that drives start, end, prepare, commit, rollback, recover and forget on XAResource. A
 * DatabaseServer started once before all tests is shared by every test. So is one plain
 * connection, which rows uses as a second session to check which work is visible, so prepared but
 * uncommitted branches show as absent. Each test keeps to its own id range (100s, 200s and so on)
 * in the shared xa_t table, so rows from one test never appear in another's queries. The last test
 * checks that PoolManager pools XA connections and counts them.
 */
package com.inet.ora;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

import javax.sql.XAConnection;
import javax.sql.XADataSource;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import com.inet.ora.standin.DatabaseServer;
import com.inet.pool.PoolManager;

/**
 * XA through XDataSource against the stand-in database server, with the test as the transaction
 * manager, and pooled XA connections through PoolManager.
 */
public class OraXaTest {

    /**
     * Created with port 0, and the port is read back through getPort for both the plain URL and
     * every data source.
     */
    private static DatabaseServer server;
    /**
     * Second session, separate from any XA connection; rows queries through it, so it sees only
     * committed data or local work that was committed.
     */
    private static Connection plain;

    /**
     * The component names match Xid's accessor methods, so the generated accessors implement the
     * interface. Record equality compares the byte arrays by reference, which is why recovery
     * compares branch qualifiers with Arrays.equals.
     */
    record TestXid(int getFormatId, byte[] getGlobalTransactionId, byte[] getBranchQualifier) implements Xid {
    }

    @BeforeAll
    static void startServer() throws Exception {
        server = new DatabaseServer(0, "scott/tiger", "orcl", "jdbc:h2:mem:oraxa;MODE=Oracle;DB_CLOSE_DELAY=-1");
        server.start();
        // The table is created through this connection before any test runs; id is the primary
        // key, so reusing an id in one test would make insert fail.
        plain = DriverManager.getConnection("jdbc:inetora:localhost:" + server.getPort() + ":orcl", "scott", "tiger");
        try (Statement st = plain.createStatement()) {
            st.execute("create table xa_t(id number(5) primary key, name varchar2(20))");
        }
    }

    @AfterAll
    static void stopServer() throws SQLException {
        plain.close();
        server.stop();
    }

    private static XDataSource dataSource() {
        // A new, fully configured data source per call; tests that need two data sources get two
        // separate objects.
        XDataSource ds = new XDataSource();
        ds.setServerName("localhost");
        ds.setPortNumber(server.getPort());
        ds.setServiceName("orcl");
        ds.setUser("scott");
        ds.setPassword("tiger");
        return ds;
    }

    private static Xid xid(String global, String branch) {
        // The format id 4711 is fixed so recovery can assert that recovered Xids carry it back
        // unchanged.
        return new TestXid(4711, global.getBytes(StandardCharsets.UTF_8), branch.getBytes(StandardCharsets.UTF_8));
    }

    private static void insert(Connection con, int id) throws SQLException {
        try (Statement st = con.createStatement()) {
            // The statement must report exactly one inserted row, or the test fails at the insert
            // itself.
            assertEquals(1, st.executeUpdate("insert into xa_t values(" + id + ", 'row " + id + "')"));
        }
    }

    /** The ids between from and to that another session sees. */
    private static String rows(int from, int to) throws SQLException {
        StringBuilder ids = new StringBuilder();
        try (Statement st = plain.createStatement();
                ResultSet rs = st.executeQuery("select id from xa_t where id between " + from + " and " + to + " order by id")) {
            while (rs.next()) {
                // Ids are joined with commas after the first, so ids 101 and 103 give "101,103",
                // and no rows give "".
                ids.append(ids.length() == 0 ? "" : ",").append(rs.getInt(1));
            }
        }
        return ids.toString();
    }

    private static void assertXa(int errorCode, Executable call) {
        // Checks both that an XAException is thrown and that its public errorCode field has the
        // expected value.
        assertEquals(errorCode, assertThrows(XAException.class, call).errorCode);
    }

    @Test
    void oneBranch() throws Exception {
        XAConnection xa = dataSource().getXAConnection();
        XAResource xr = xa.getXAResource();
        Connection con = xa.getConnection();
        Xid xid = xid("one", "b");
        xr.start(xid, XAResource.TMNOFLAGS);
        insert(con, 101);
        xr.end(xid, XAResource.TMSUCCESS);
        // After a successful prepare the other session still sees nothing in 100..199; the row
        // only appears once commit runs.
        assertEquals(XAResource.XA_OK, xr.prepare(xid));
        assertEquals("", rows(100, 199));
        xr.commit(xid, false);
        assertEquals("101", rows(100, 199));

        Xid readOnly = xid("read", "b");
        xr.start(readOnly, XAResource.TMNOFLAGS);
        try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery("select count(*) from xa_t where id = 101")) {
            assertTrue(rs.next());
            assertEquals(1, rs.getInt(1));
        }
        xr.end(readOnly, XAResource.TMSUCCESS);
        // A branch that only read data prepares to XA_RDONLY, and the test issues no commit or
        // rollback for it afterwards.
        assertEquals(XAResource.XA_RDONLY, xr.prepare(readOnly));

        Xid rolledBack = xid("back", "b");
        xr.start(rolledBack, XAResource.TMNOFLAGS);
        insert(con, 102);
        xr.end(rolledBack, XAResource.TMSUCCESS);
        // Rollback after end with no prepare discards row 102, so only 101 stays visible.
        xr.rollback(rolledBack);
        assertEquals("101", rows(100, 199));

        Xid onePhase = xid("single", "b");
        xr.start(onePhase, XAResource.TMNOFLAGS);
        insert(con, 103);
        xr.end(onePhase, XAResource.TMSUCCESS);
        // The true flag commits in one phase without a prepare; row 103 appears at once.
        xr.commit(onePhase, true);
        assertEquals("101,103", rows(100, 199));
        xa.close();

        // The user and password can also be given to getXAConnection directly instead of taken
        // from the data source.
        XAConnection other = dataSource().getXAConnection("scott", "tiger");
        Xid second = xid("user", "b");
        other.getXAResource().start(second, XAResource.TMNOFLAGS);
        insert(other.getConnection(), 104);
        other.getXAResource().end(second, XAResource.TMSUCCESS);
        other.getXAResource().commit(second, true);
        assertEquals("101,103,104", rows(100, 199));
        other.close();
    }

    @Test
    void twoBranchesOfOneGlobalTransaction() throws Exception {
        XAConnection xa1 = dataSource().getXAConnection();
        XAConnection xa2 = dataSource().getXAConnection();
        XAResource r1 = xa1.getXAResource();
        XAResource r2 = xa2.getXAResource();
        assertTrue(r1.isSameRM(r1));
        // Two XA connections from separate data sources report different resource managers here.
        assertFalse(r1.isSameRM(r2));
        // Runs once committing (ids 201, 202) and once rolling back (ids 203, 204), so only
        // 201,202 survive.
        for (boolean commit : new boolean[] {true, false}) {
            int id = commit ? 201 : 203;
            // Same global id, different branch qualifiers: two branches of one global transaction,
            // one on each connection.
            Xid b1 = xid("global" + id, "1");
            Xid b2 = xid("global" + id, "2");
            r1.start(b1, XAResource.TMNOFLAGS);
            r2.start(b2, XAResource.TMNOFLAGS);
            insert(xa1.getConnection(), id);
            insert(xa2.getConnection(), id + 1);
            r1.end(b1, XAResource.TMSUCCESS);
            r2.end(b2, XAResource.TMSUCCESS);
            assertEquals(XAResource.XA_OK, r1.prepare(b1));
            assertEquals(XAResource.XA_OK, r2.prepare(b2));
            assertEquals("", rows(id, id + 1));
            if (commit) {
                r1.commit(b1, false);
                r2.commit(b2, false);
            } else {
                r1.rollback(b1);
                r2.rollback(b2);
            }
        }
        assertEquals("201,202", rows(200, 299));

        // suspend and resume on one connection, join from the other
        Xid joined = xid("joined", "1");
        r1.start(joined, XAResource.TMNOFLAGS);
        insert(xa1.getConnection(), 205);
        // TMSUSPEND detaches the branch, so the insert of 206 and the following commit form a
        // local transaction, visible at once.
        r1.end(joined, XAResource.TMSUSPEND);
        insert(xa1.getConnection(), 206); // local work, not in the branch
        xa1.getConnection().commit();
        // TMRESUME reattaches the suspended branch to the same connection, so 207 joins 205 in it.
        r1.start(joined, XAResource.TMRESUME);
        insert(xa1.getConnection(), 207);
        r1.end(joined, XAResource.TMSUCCESS);
        // TMJOIN attaches the other connection to the same Xid, so 208 becomes part of that branch
        // as well.
        r2.start(joined, XAResource.TMJOIN);
        insert(xa2.getConnection(), 208);
        r2.end(joined, XAResource.TMSUCCESS);
        assertEquals("201,202,206", rows(200, 299));
        assertEquals(XAResource.XA_OK, r1.prepare(joined));
        // Prepared through r1 but committed through r2; after that, 205, 207 and 208 all show up
        // together.
        r2.commit(joined, false);
        assertEquals("201,202,205,206,207,208", rows(200, 299));

        // a failed branch is rolled back by the server
        Xid failed = xid("failed", "1");
        r1.start(failed, XAResource.TMNOFLAGS);
        insert(xa1.getConnection(), 209);
        // TMFAIL marks the branch as failed; prepare then raises XAER_RMERR, and the rollback that
        // follows is accepted and leaves 209 unseen.
        r1.end(failed, XAResource.TMFAIL);
        assertXa(XAException.XAER_RMERR, () -> r1.prepare(failed));
        r1.rollback(failed);
        assertEquals("201,202,205,206,207,208", rows(200, 299));

        // an ended branch left longer than its timeout is rolled back
        assertEquals(60, r2.getTransactionTimeout());
        assertTrue(r2.setTransactionTimeout(1));
        assertEquals(1, r2.getTransactionTimeout());
        Xid idle = xid("idle", "1");
        r2.start(idle, XAResource.TMNOFLAGS);
        insert(xa2.getConnection(), 210);
        r2.end(idle, XAResource.TMSUCCESS);
        // Sleeping 1200 ms passes the 1-second timeout, after which the ended branch is unknown
        // (XAER_NOTA) and row 210 never appears.
        Thread.sleep(1200);
        assertXa(XAException.XAER_NOTA, () -> r2.prepare(idle));
        assertEquals("201,202,205,206,207,208", rows(200, 299));
        xa1.close();
        xa2.close();
    }

    @Test
    void recovery() throws Exception {
        XDataSource ds = dataSource();
        XAConnection xa = ds.getXAConnection();
        XAResource xr = xa.getXAResource();
        Xid toCommit = xid("recover", "commit");
        Xid toRollBack = xid("recover", "rollback");
        // Both branches share the global id "recover" and are left prepared when the connection
        // closes.
        for (Xid xid : new Xid[] {toCommit, toRollBack}) {
            xr.start(xid, XAResource.TMNOFLAGS);
            insert(xa.getConnection(), xid == toCommit ? 301 : 302);
            xr.end(xid, XAResource.TMSUCCESS);
            assertEquals(XAResource.XA_OK, xr.prepare(xid));
        }
        xa.close();

        XAConnection later = ds.getXAConnection();
        XAResource lr = later.getXAResource();
        // Starting and ending the scan in one call returns every pending prepared branch at once;
        // here there are exactly two.
        Xid[] pending = lr.recover(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN);
        assertEquals(2, pending.length);
        for (Xid xid : pending) {
            assertEquals(4711, xid.getFormatId());
            assertArrayEquals("recover".getBytes(StandardCharsets.UTF_8), xid.getGlobalTransactionId());
            // Forget on a branch that is still prepared is refused with XAER_PROTO.
            assertXa(XAException.XAER_PROTO, () -> lr.forget(xid));
            // Arrays.equals is needed because the recovered Xid is a different object whose arrays
            // are not the same references.
            if (Arrays.equals(xid.getBranchQualifier(), toCommit.getBranchQualifier())) {
                lr.commit(xid, false);
            } else {
                lr.rollback(xid);
            }
        }
        assertEquals(0, lr.recover(XAResource.TMSTARTRSCAN).length);
        assertEquals("301", rows(300, 399));

        // a branch that the server rolled back stays until forget
        Xid failed = xid("forget", "1");
        lr.start(failed, XAResource.TMNOFLAGS);
        insert(later.getConnection(), 303);
        lr.end(failed, XAResource.TMFAIL);
        // A one-phase commit of a failed branch reports XA_HEURRB, and the branch is kept until
        // forget; a second forget finds nothing.
        assertXa(XAException.XA_HEURRB, () -> lr.commit(failed, true));
        lr.forget(failed);
        assertXa(XAException.XAER_NOTA, () -> lr.forget(failed));
        later.close();
    }

    @Test
    void handleInsideBranch() throws Exception {
        XAConnection xa = dataSource().getXAConnection();
        XAResource xr = xa.getXAResource();
        Connection con = xa.getConnection();
        Xid xid = xid("handle", "1");
        xr.start(xid, XAResource.TMNOFLAGS);
        insert(con, 401);
        // While a branch is active on the connection, local commit, rollback, savepoints and
        // switching autocommit on are each refused with SQLState S1000.
        Executable[] refused = {con::commit, con::rollback, con::setSavepoint, () -> con.setSavepoint("s"),
            () -> con.setAutoCommit(true)};
        for (Executable call : refused) {
            assertEquals("S1000", assertThrows(SQLException.class, call).getSQLState());
        }
        xr.end(xid, XAResource.TMSUCCESS);
        xr.rollback(xid);
        // After end and rollback the connection works locally again: 402 is committed and 401 is
        // gone.
        insert(con, 402);
        con.commit();
        assertEquals("402", rows(400, 499));
        xa.close();
    }

    @Test
    void errorCodes() throws Exception {
        XAConnection xa = dataSource().getXAConnection();
        XAConnection xa2 = dataSource().getXAConnection();
        XAResource xr = xa.getXAResource();
        Xid unknown = xid("unknown", "1");
        // Any operation on an Xid the server does not know, including a join, reports XAER_NOTA.
        assertXa(XAException.XAER_NOTA, () -> xr.prepare(unknown));
        assertXa(XAException.XAER_NOTA, () -> xr.commit(unknown, false));
        assertXa(XAException.XAER_NOTA, () -> xr.rollback(unknown));
        assertXa(XAException.XAER_NOTA, () -> xr.forget(unknown));
        assertXa(XAException.XAER_NOTA, () -> xr.end(unknown, XAResource.TMSUCCESS));
        assertXa(XAException.XAER_NOTA, () -> xr.start(unknown, XAResource.TMJOIN));
        // flags the code refuses before it calls the server
        assertThrows(XAException.class, () -> xr.start(unknown, XAResource.TMSUCCESS));
        assertThrows(XAException.class, () -> xr.end(unknown, XAResource.TMNOFLAGS));

        Xid xid = xid("errors", "1");
        xr.start(xid, XAResource.TMNOFLAGS);
        insert(xa.getConnection(), 501);
        // Joining from another connection while the branch is still active on xr reports XA_RETRY.
        assertXa(XAException.XA_RETRY, () -> xa2.getXAResource().start(xid, XAResource.TMJOIN));
        assertXa(XAException.XAER_PROTO, () -> xr.prepare(xid));
        xr.end(xid, XAResource.TMSUCCESS);
        // Restarting an ended branch with TMNOFLAGS is refused with XAER_RMERR, since the Xid
        // already exists.
        assertXa(XAException.XAER_RMERR, () -> xr.start(xid, XAResource.TMNOFLAGS));
        // A two-phase commit without a prepare, and a resume of a branch that was ended rather
        // than suspended, are both protocol errors.
        assertXa(XAException.XAER_PROTO, () -> xr.commit(xid, false));
        assertXa(XAException.XAER_PROTO, () -> xr.start(xid, XAResource.TMRESUME));
        // None of the refused calls harmed the branch, so a one-phase commit still makes 501
        // visible.
        xr.commit(xid, true);
        assertEquals("501", rows(500, 599));
        xa.close();
        xa2.close();
    }

    @Test
    void pooledXaConnections() throws Exception {
        XDataSource ds = dataSource();
        ds.setProperty("initialPoolSize", "3");
        PoolManager manager = new PoolManager();
        try {
            // The cast selects the XADataSource overload of getConnection.
            Connection first = manager.getConnection((XADataSource) ds);
            // Waits up to 5 seconds for the pool to fill to two free connections beside the one
            // handed out, then 200 ms more before asserting exact counts.
            long end = System.currentTimeMillis() + 5000;
            while (manager.getFreeConnectionCount() < 2 && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            Thread.sleep(200);
            assertEquals(3, manager.getConnectionCount(ds));
            assertEquals(2, manager.getFreeConnectionCount());
            insert(first, 601);
            first.commit();
            first.close();
            // Closing the handle returns its connection to the pool, making all three free.
            assertEquals(3, manager.getFreeConnectionCount(ds));
            Connection[] used = new Connection[3];
            // Three handles reuse the three pooled connections; the total stays 3 with all of them
            // in use.
            for (int i = 0; i < used.length; i++) {
                used[i] = manager.getConnection((XADataSource) ds);
            }
            assertEquals(3, manager.getConnectionCount(ds));
            assertEquals(3, manager.getUsedConnectionCount(ds));
            for (Connection con : used) {
                con.close();
            }
            assertEquals(3, manager.getFreeConnectionCount());
            assertEquals("601", rows(600, 699));
        } finally {
            // Dispose runs in finally, so the pool is released even when an assertion fails.
            manager.dispose();
        }
    }
}
