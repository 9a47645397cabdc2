/*
 * Exercises SybDataSource, PDataSource and XDataSource against one AseServer, started for the
 * whole class over an H2 in-memory database. configure gives each data source the same host, port
 * and credentials, one and count read single values back, and xid names XA branches by number. The
 * tests cover logins from bean settings and from a JNDI reference, and the pool's reuse, counters,
 * events and timeout. They also take XA branches through start, prepare, commit, rollback and
 * recovery. Every test shares the tables pets and xa, so the XA tests use different branch
 * numbers.
 */
package com.inet.syb;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.naming.Reference;
import javax.naming.spi.NamingManager;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.inet.ora.OraOptXid;
import com.inet.pool.PoolManager;
import com.inet.syb.standin.AseServer;

/**
 * The Sybase DataSources, pooling and XA against the stand-in ASE.
 */
public class SybDataSourceTest {

    private static AseServer server;

    @BeforeAll
    static void startServer() throws Exception {
        // The server accepts user sa with password secret. DB_CLOSE_DELAY=-1 keeps the H2
        // in-memory database alive between connections, so the tables made below last for every
        // test.
        server = new AseServer(0, "sa/secret", "jdbc:h2:mem:sybds;MODE=MSSQLServer;DB_CLOSE_DELAY=-1");
        server.start();
        // The tables are made over a plain DriverManager connection, using the port the server
        // reports after start, before any data source is used.
        try (Connection con = DriverManager.getConnection("jdbc:inetsyb:localhost:" + server.getPort(), "sa", "secret");
                Statement st = con.createStatement()) {
            st.execute("create table pets(id int, name varchar(20))");
            st.execute("insert into pets values(1, 'Rex')");
            st.execute("create table xa(id int)");
        }
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    /**
     * Sets the shared connection settings and returns the same instance with its own type, so
     * PDataSource and XDataSource calls can be chained onto it.
     */
    private static <T extends SybDataSource> T configure(T ds) {
        ds.setServerName("localhost");
        ds.setPortNumber(server.getPort());
        ds.setUser("sa");
        ds.setPassword("secret");
        return ds;
    }

    /**
     * Returns the first column of the first row and fails the test when the query gives no row;
     * any further rows are ignored.
     */
    private static Object one(Connection con, String sql) throws SQLException {
        try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            assertTrue(rs.next());
            return rs.getObject(1);
        }
    }

    /**
     * Opens a new connection outside any XA branch for each call, so a branch's inserts show up in
     * this count only once that branch is committed.
     */
    private static int count(int id) throws SQLException {
        try (Connection con = configure(new SybDataSource()).getConnection()) {
            return ((Number) one(con, "select count(*) from xa where id = " + id)).intValue();
        }
    }

    /**
     * Equal n give equal ids, so xid(4) built again matches the branch prepared as xid(4); for n =
     * 4 the global id is {7, 1, 4} and the qualifier {4, 2}.
     */
    private static Xid xid(int n) {
        return new OraOptXid(0x1234, new byte[] {7, 1, (byte) n}, new byte[] {(byte) n, 2});
    }

    @Test
    void dataSourceConnectsFromBeanSettingsAndFromItsJndiReference() throws Exception {
        SybDataSource ds = configure(new SybDataSource());
        try (Connection con = ds.getConnection()) {
            assertEquals("Rex", one(con, "select name from pets where id = 1"));
        }
        // A data source without user and password connects with the credentials passed to
        // getConnection.
        SybDataSource other = new SybDataSource();
        other.setServerName("localhost");
        other.setPortNumber(server.getPort());
        try (Connection con = other.getConnection("sa", "secret")) {
            assertEquals("Rex", one(con, "select name from pets where id = 1"));
        }

        // The text of toString must not show the password.
        assertFalse(ds.toString().contains("secret"));
        PDataSource pooled = configure(new PDataSource());
        assertThrows(SQLException.class, () -> pooled.getConnection("sa", "wrong"));
        try (Connection con = pooled.getConnection()) {
            assertEquals("Rex", one(con, "select name from pets where id = 1"));
        }

        // The reference has to carry every setting, user and password included, because the
        // rebuilt instance connects with no credentials given and must equal ds.
        Reference ref = ds.getReference();
        // as a JNDI context does it: the factory named by the reference builds the data source
        Object back = NamingManager.getObjectInstance(ref, null, null, null);
        assertEquals(SybDataSource.class, back.getClass());
        assertEquals(ds, back);
        try (Connection con = ((SybDataSource) back).getConnection()) {
            assertEquals("Rex", one(con, "select name from pets where id = 1"));
        }
    }

    @Test
    void pooledDataSourceReusesConnectionsCountsAndSendsEvents() throws Exception {
        // With at most two physical connections, two open handles fill the pool: total 2, used 2.
        PDataSource ds = configure(new PDataSource());
        ds.setMaxPoolSize(2);
        PoolManager pool = PoolManager.getDefault();
        Connection first = ds.getConnection();
        Object session = one(first, "select session_id()");
        Connection second = ds.getConnection();
        assertEquals(2, pool.getConnectionCount(ds));
        assertEquals(2, pool.getUsedConnectionCount(ds));
        // Closing a handle hands its physical connection back to the pool instead of ending it, so
        // free goes to 1 while the total stays 2.
        first.close();
        assertEquals(1, pool.getFreeConnectionCount(ds));
        Connection third = ds.getConnection(); // the returned physical connection again
        // The equal session_id is the proof, since a new login would get another session.
        assertEquals(session, one(third, "select session_id()"));
        assertEquals(2, pool.getConnectionCount(ds));
        assertEquals(0, pool.getFreeConnectionCount(ds));
        third.close();
        second.close();
        assertEquals(2, pool.getFreeConnectionCount(ds));

        // One list takes both kinds of event, so a size of 1 after close also shows that no error
        // event was sent.
        PooledConnection pooled = ds.getPooledConnection();
        List<ConnectionEvent> events = new ArrayList<>();
        pooled.addConnectionEventListener(new ConnectionEventListener() {
            public void connectionClosed(ConnectionEvent event) {
                events.add(event);
            }

            public void connectionErrorOccurred(ConnectionEvent event) {
                events.add(event);
            }
        });
        Connection handle = pooled.getConnection();
        assertEquals("Rex", one(handle, "select name from pets where id = 1"));
        handle.close();
        assertEquals(1, events.size());
        assertSame(pooled, events.get(0).getSource());
        pooled.close();

        // Putting the pool prefix in front of the driver URL gives a pooled connection through
        // DriverManager alone.
        try (Connection con = DriverManager.getConnection("jdbc:inetpool:jdbc:inetsyb:localhost:" + server.getPort(), "sa", "secret")) {
            assertEquals("Rex", one(con, "select name from pets where id = 1"));
        }
        pool.closeAll();
    }

    @Test
    void xaBranchesCommitRollBackAndAreRecoveredAfterTheirConnectionClosed() throws Exception {
        XDataSource ds = configure(new XDataSource());
        XAConnection xa = ds.getXAConnection();
        XAResource res = xa.getXAResource();
        Connection con = xa.getConnection();

        res.start(xid(1), XAResource.TMNOFLAGS);
        con.createStatement().executeUpdate("insert into xa values(1)");
        res.end(xid(1), XAResource.TMSUCCESS);
        // prepare must vote XA_OK, yet count still sees no row until the commit.
        assertEquals(XAResource.XA_OK, res.prepare(xid(1)));
        assertEquals(0, count(1));
        res.commit(xid(1), false);
        assertEquals(1, count(1));

        res.start(xid(2), XAResource.TMNOFLAGS);
        con.createStatement().executeUpdate("insert into xa values(2)");
        // The first insert survives the suspend, and the second joins the same branch after
        // resume. The one-phase commit (true, no prepare) therefore leaves two rows with id 2.
        res.end(xid(2), XAResource.TMSUSPEND);
        res.start(xid(2), XAResource.TMRESUME);
        con.createStatement().executeUpdate("insert into xa values(2)");
        res.end(xid(2), XAResource.TMSUCCESS);
        res.commit(xid(2), true);
        assertEquals(2, count(2));

        res.start(xid(3), XAResource.TMNOFLAGS);
        con.createStatement().executeUpdate("insert into xa values(3)");
        res.end(xid(3), XAResource.TMSUCCESS);
        res.rollback(xid(3));
        assertEquals(0, count(3));

        // Branches 4 and 5 stay prepared when their connection closes, so only recovery from a new
        // XAConnection can finish them.
        for (int n = 4; n <= 5; n++) {
            res.start(xid(n), XAResource.TMNOFLAGS);
            con.createStatement().executeUpdate("insert into xa values(" + n + ")");
            res.end(xid(n), XAResource.TMSUCCESS);
            res.prepare(xid(n));
        }
        con.close();
        xa.close();

        XAConnection later = ds.getXAConnection();
        XAResource again = later.getXAResource();
        // Both flags ask for the whole scan in one call, and the test expects xid(4) at index 0.
        Xid[] prepared = again.recover(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN);
        assertEquals(2, prepared.length);
        assertEquals(0x1234, prepared[0].getFormatId());
        assertArrayEquals(xid(4).getGlobalTransactionId(), prepared[0].getGlobalTransactionId());
        assertArrayEquals(xid(4).getBranchQualifier(), prepared[0].getBranchQualifier());
        // Committing branch 4 from a new connection makes its row visible. Forgetting branch 5
        // leaves its row out and drops the branch, so a new scan returns nothing.
        again.commit(prepared[0], false);
        again.forget(prepared[1]);
        assertEquals(0, again.recover(XAResource.TMSTARTRSCAN).length);
        assertEquals(1, count(4));
        assertEquals(0, count(5));
        later.close();
    }

    @Test
    void wrongPasswordAndPlainXaDataSourceConnectionsAreRefused() {
        SybDataSource ds = configure(new SybDataSource());
        SQLException e = assertThrows(SQLException.class, () -> ds.getConnection("sa", "wrong"));
        assertEquals(4002, e.getErrorCode());
        // A plain getConnection on an XDataSource must fail.
        assertThrows(SQLException.class, () -> configure(new XDataSource()).getConnection());
    }

    @Test
    void credentialsGivenForOneConnectionDoNotStayInTheDataSource() throws Exception {
        SybDataSource ds = configure(new SybDataSource());
        // A failed login with explicit credentials must not replace the stored password. The next
        // no-argument getConnection still logs in, and getPassword still returns secret.
        assertThrows(SQLException.class, () -> ds.getConnection("sa", "wrong"));
        try (Connection con = ds.getConnection()) {
            assertEquals("Rex", one(con, "select name from pets where id = 1"));
        }
        assertEquals("secret", ds.getPassword());
    }

    @Test
    void poolWaitsAtItsMaximumSizeAndTimesOut() throws Exception {
        PDataSource ds = configure(new PDataSource());
        // With one physical connection and a one-second login timeout, a second request made while
        // the first is held fails with SQLState S1T00 instead of opening another connection.
        ds.setMaxPoolSize(1);
        ds.setLoginTimeout(1);
        try (Connection held = ds.getConnection()) {
            SQLException e = assertThrows(SQLException.class, ds::getConnection);
            assertEquals("S1T00", e.getSQLState());
        }
        PoolManager.getDefault().closeAll();
    }

    @Test
    void xaCallsOutOfStateOrOnUnknownBranchesGiveTheirXaCodes() throws Exception {
        XAConnection xa = configure(new XDataSource()).getXAConnection();
        XAResource res = xa.getXAResource();
        // Branch 9 is never started, so commit, rollback and forget each report XAER_NOTA.
        assertEquals(XAException.XAER_NOTA, assertThrows(XAException.class, () -> res.commit(xid(9), false)).errorCode);
        assertEquals(XAException.XAER_NOTA, assertThrows(XAException.class, () -> res.rollback(xid(9))).errorCode);
        assertEquals(XAException.XAER_NOTA, assertThrows(XAException.class, () -> res.forget(xid(9))).errorCode);

        res.start(xid(8), XAResource.TMNOFLAGS);
        // Starting a branch that is already active with TMNOFLAGS gives XAER_DUPID.
        assertEquals(XAException.XAER_DUPID, assertThrows(XAException.class, () -> res.start(xid(8), XAResource.TMNOFLAGS)).errorCode);
        res.end(xid(8), XAResource.TMSUSPEND);
        // joining a suspended branch is refused, and the branch stays suspended
        assertEquals(XAException.XAER_PROTO, assertThrows(XAException.class, () -> res.start(xid(8), XAResource.TMJOIN)).errorCode);
        res.start(xid(8), XAResource.TMRESUME);
        res.end(xid(8), XAResource.TMSUCCESS);
        // two-phase commit of a branch that was not prepared
        assertEquals(XAException.XAER_PROTO, assertThrows(XAException.class, () -> res.commit(xid(8), false)).errorCode);
        // The rollback ends branch 8 so that it is not left behind on the shared server.
        res.rollback(xid(8));
        xa.close();
    }
}
