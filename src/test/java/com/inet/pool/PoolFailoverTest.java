/*
 * Tests the pool driver over the Oracle driver against a DatabaseServer, and the failover of
 * pooled connections when that server is stopped in the middle of use. restartLater stops the
 * shared server at once and starts it again on another thread after a delay, so the failing call
 * on the test thread overlaps the outage. The cases cover the default listener retrying with the
 * totalTimeOfAttempts and waitTimeToNextAttempt settings, a listener class named by property that
 * moves to a second host, giving up, an interrupted thread, and PoolManager.executeFailover
 * running work again. emptyPool closes all pooled connections after each test, and tests that stop
 * the server start it again in finally.
 */
package com.inet.pool;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.inet.ora.PDataSource;
import com.inet.ora.standin.DatabaseServer;

/**
 * The pool driver and the failover of pooled connections on the Oracle driver, against the
 * stand-in database server, which the failover tests stop and start again.
 */
class PoolFailoverTest {

    /**
     * Both servers in this class are given this URL; within one JVM a named in-memory H2 database
     * is one database, and DB_CLOSE_DELAY=-1 keeps it while no connection is open, so tables
     * survive a server restart and are seen through either server.
     */
    private static final String DB = "jdbc:h2:mem:poolfailover;MODE=Oracle;DB_CLOSE_DELAY=-1";

    private static DatabaseServer server;

    /** The events that the listener named by the failoverListener property has seen. */
    static final List<Integer> classEvents = Collections.synchronizedList(new ArrayList<>());

    /** Named by the failoverListener property: reconnects, and gives up at the first error. */
    public static class GiveUpOnError implements FailoverListener {
        /**
         * Returns true for every event except FO_ERROR, so an attempt that fails ends the failover
         * at once.
         */
        public boolean handleFailoverEvent(FailoverEvent event) {
            classEvents.add(event.getEventType());
            return event.getEventType() != FailoverEvent.FO_ERROR;
        }
    }

    @BeforeAll
    static void startServer() throws Exception {
        server = new DatabaseServer(0, "scott/tiger", "orcl", DB);
        server.start();
        // Loads the pool driver once for all tests before any jdbc:inetpool: URL is used.
        Class.forName("com.inet.pool.PoolDriver");
    }

    @AfterEach
    void emptyPool() {
        // Runs after every test so the next one starts with no pooled physical connections left
        // from the last.
        PoolManager.getDefault().closeAll();
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    private static String oraUrl() {
        // Carries no jdbc: prefix; callers put either "jdbc:inetpool:jdbc:" or just
        // "jdbc:inetpool:" before it, and the first test shows that both forms connect.
        return "inetora:localhost:" + server.getPort() + ":orcl";
    }

    private static PDataSource dataSource() {
        // Each call returns a new data source for the running server and its account; callers add
        // failover settings before getConnection.
        PDataSource ds = new PDataSource();
        ds.setServerName("localhost");
        ds.setPortNumber(server.getPort());
        ds.setServiceName("orcl");
        ds.setUser("scott");
        ds.setPassword("tiger");
        return ds;
    }

    /** Stops the stand-in; it comes back on the same port after the delay. */
    private static void restartLater(long delayMillis) {
        // The stop runs on the caller's thread, so the outage has begun when restartLater returns;
        // the restart thread is not joined, and an exception there ends only that thread.
        server.stop();
        Thread restart = new Thread(() -> {
            try {
                Thread.sleep(delayMillis);
                server.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        restart.start();
    }

    private static int count(Connection con, String table) throws SQLException {
        // Returns the row count of the table over the given connection; callers use it to see
        // which inserts were kept.
        ResultSet rs = con.createStatement().executeQuery("select count(*) from " + table);
        assertTrue(rs.next());
        return rs.getInt(1);
    }

    /**
     * Trace for the close: autocommit is off, pear is inserted and the isolation changed; after
     * close the handle's statements fail with SQL state 08S01, and the next handle gets the same
     * physical connection with autocommit on, the old isolation and only apple, count 1.
     */
    @Test
    void poolDriverWrapsTheOracleDriverAndRestoresStateOnClose() throws Exception {
        Connection con = DriverManager.getConnection("jdbc:inetpool:jdbc:" + oraUrl(), "scott", "tiger");
        assertInstanceOf(PConnection.class, con);
        Connection physical = ((PConnection) con).physicalConnection;
        Statement st = con.createStatement();
        st.executeUpdate("create table fruit(id number(5), name varchar2(20))");
        PreparedStatement ps = con.prepareStatement("insert into fruit values(?, ?)");
        ps.setInt(1, 1);
        ps.setString(2, "apple");
        assertEquals(1, ps.executeUpdate());
        ResultSet rs = st.executeQuery("select id, name from fruit");
        assertSame(st, rs.getStatement());
        assertEquals("NAME", rs.getMetaData().getColumnName(2));
        assertTrue(rs.next());
        assertEquals("apple", rs.getString("NAME"));
        assertSame(con, con.getMetaData().getConnection());
        CallableStatement cs = con.prepareCall("{? = call upper(?)}");
        // prepareCall returns the pool's PoolCallableStatement wrapper, and the statement with
        // holdability still reports the handle as its connection.
        assertInstanceOf(PoolCallableStatement.class, cs);
        cs.registerOutParameter(1, Types.VARCHAR);
        cs.setString(2, "apple");
        cs.execute();
        assertEquals("APPLE", cs.getString(1));
        Statement held = con.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY,
                ResultSet.HOLD_CURSORS_OVER_COMMIT);
        assertSame(con, held.getConnection());

        // open work, a changed isolation: close rolls back and restores them
        con.setAutoCommit(false);
        st.executeUpdate("insert into fruit values(2, 'pear')");
        int isolation = con.getTransactionIsolation();
        con.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
        con.close();
        SQLException closed = assertThrows(SQLException.class, () -> st.executeQuery("select 1 from dual"));
        assertEquals("08S01", closed.getSQLState());
        assertThrows(SQLException.class, () -> ps.executeUpdate());

        Connection next = DriverManager.getConnection("jdbc:inetpool:jdbc:" + oraUrl(), "scott", "tiger");
        assertSame(physical, ((PConnection) next).physicalConnection);
        assertTrue(next.getAutoCommit());
        assertEquals(isolation, next.getTransactionIsolation());
        assertEquals(1, count(next, "fruit"));
        next.close();

        // without "jdbc:" before the driver URL
        try (Connection other = DriverManager.getConnection("jdbc:inetpool:" + oraUrl(), "scott", "tiger")) {
            assertEquals(1, count(other, "fruit"));
        }
    }

    @Test
    void defaultListenerRebuildsStatementsAfterARestart() throws Exception {
        // The failover settings follow the driver URL after a question mark.
        String url = "jdbc:inetpool:" + oraUrl()
                + "?useDefaultFailoverListener=true&totalTimeOfAttempts=10&waitTimeToNextAttempt=50";
        Connection con = DriverManager.getConnection(url, "scott", "tiger");
        List<Integer> events = Collections.synchronizedList(new ArrayList<>());
        // The listener is added to this one handle and returns false, which the test relies on
        // only to record the event types.
        PoolManager.addFailoverListener(event -> {
            events.add(event.getEventType());
            return false; // watches only: the default listener decides about each attempt
        }, con);
        Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        st.executeUpdate("create table visits(id number(5), who varchar2(20))");
        PreparedStatement ps = con.prepareStatement("insert into visits values(?, ?)");
        ps.setInt(1, 1);
        ps.setString(2, "ann");
        assertEquals(1, ps.executeUpdate());
        CallableStatement cs = con.prepareCall("{? = call upper(?)}");
        cs.setString(2, "bob");

        // The query during the outage still fails with 08S01 even though the connection comes
        // back: events start with FO_BEGIN, end with FO_END, and any attempts made while the
        // server was down show up as FO_ERROR in between.
        restartLater(300);
        SQLException lost = assertThrows(SQLException.class, () -> st.executeQuery("select * from visits"));
        assertEquals("08S01", lost.getSQLState());
        assertEquals(FailoverEvent.FO_BEGIN, events.get(0));
        assertEquals(FailoverEvent.FO_END, events.get(events.size() - 1));
        assertTrue(events.subList(1, events.size() - 1).stream().allMatch(e -> e == FailoverEvent.FO_ERROR));

        // the prepared statement runs again with the values it had
        assertEquals(1, ps.executeUpdate());
        ps.setInt(1, 2);
        assertEquals(1, ps.executeUpdate());
        // the IN value comes back; an OUT parameter is registered again
        cs.registerOutParameter(1, Types.VARCHAR);
        cs.execute();
        assertEquals("BOB", cs.getString(1));
        ResultSet rs = st.executeQuery("select id, who from visits order by id");
        // The rebuilt statement keeps the scroll-insensitive type it was created with.
        assertEquals(ResultSet.TYPE_SCROLL_INSENSITIVE, rs.getType());
        assertTrue(rs.next());
        assertTrue(rs.next());
        assertEquals(1, rs.getInt(1));
        assertEquals("ann", rs.getString(2));
        assertTrue(rs.next());
        assertEquals(2, rs.getInt(1));
        assertFalse(rs.next());
        con.close();
    }

    @Test
    void listenerClassFailsOverToTheNextHostOfTheDriver() throws Exception {
        // A second server on another port over the same database; host1 and port1 give the Oracle
        // driver this address to fail over to.
        DatabaseServer other = new DatabaseServer(0, "scott/tiger", "orcl", DB);
        other.start();
        try {
            PDataSource ds = dataSource();
            ds.setFailoverListener(GiveUpOnError.class.getName());
            ds.setProperty("failover", "true");
            ds.setProperty("loadbalance", "false");
            ds.setProperty("host1", "localhost");
            ds.setProperty("port1", Integer.toString(other.getPort()));
            Connection con = ds.getConnection();
            Statement st = con.createStatement();
            st.executeUpdate("create table moves(id number(5))");
            PreparedStatement ps = con.prepareStatement("insert into moves values(?)");
            ps.setInt(1, 7);
            classEvents.clear();
            server.stop();
            assertEquals("08S01", assertThrows(SQLException.class, () -> ps.executeUpdate()).getSQLState());
            // Only FO_BEGIN and FO_END are seen: the first attempt reaches the second server, so
            // no FO_ERROR occurs and GiveUpOnError never stops the failover.
            assertEquals(List.of(FailoverEvent.FO_BEGIN, FailoverEvent.FO_END), classEvents);
            // The replayed insert of 7 goes through the second server, and the table created
            // through the first is found there.
            assertEquals(1, ps.executeUpdate());
            ResultSet rs = st.executeQuery("select id from moves");
            assertTrue(rs.next());
            assertEquals(7, rs.getInt(1));
            con.close();
        } finally {
            // The pool is emptied before the second server stops, and the shared server starts
            // again for the tests that follow.
            PoolManager.getDefault().closeAll();
            other.stop();
            server.start();
        }
    }

    @Test
    void failoverGivesUpWhenTheServerStaysDown() throws Exception {
        PDataSource ds = dataSource();
        ds.setUseDefaultFailoverListener(true);
        // With a short total time and the server kept down for the whole call, every attempt
        // fails; the last event is FO_ERROR and carries the SQLException of the failed attempt.
        ds.setTotalTimeOfAttempts(1);
        ds.setWaitTimeToNextAttempt(100);
        Connection con = ds.getConnection();
        List<FailoverEvent> events = Collections.synchronizedList(new ArrayList<>());
        PoolManager.addFailoverListener(event -> {
            events.add(event);
            return false;
        }, con);
        Statement st = con.createStatement();
        server.stop();
        SQLException lost;
        try {
            lost = assertThrows(SQLException.class, () -> st.executeQuery("select 1 from dual"));
        } finally {
            server.start();
        }
        assertEquals("08S01", lost.getSQLState());
        assertEquals(FailoverEvent.FO_BEGIN, events.get(0).getEventType());
        FailoverEvent last = events.get(events.size() - 1);
        assertEquals(FailoverEvent.FO_ERROR, last.getEventType());
        assertInstanceOf(SQLException.class, last.getException());
        // A plain H2 connection is not a pool handle, so adding a failover listener to it throws
        // PoolSQLException.
        try (Connection plain = DriverManager.getConnection("jdbc:h2:mem:")) {
            assertThrows(PoolSQLException.class, () -> PoolManager.addFailoverListener(event -> true, plain));
        }
    }

    @Test
    void anInterruptEndsTheRetriesOfTheDefaultListener() throws Exception {
        PDataSource ds = dataSource();
        ds.setUseDefaultFailoverListener(true);
        ds.setTotalTimeOfAttempts(3);
        ds.setWaitTimeToNextAttempt(100);
        Connection con = ds.getConnection();
        Statement st = con.createStatement();
        server.stop();
        boolean interrupted;
        try {
            // The thread is interrupted before the query; the query fails with 08S01, and
            // Thread.interrupted afterwards reports the flag still set while also clearing it, so
            // the interrupt does not carry into later tests on this thread.
            Thread.currentThread().interrupt();
            assertEquals("08S01", assertThrows(SQLException.class, () -> st.executeQuery("select 1 from dual")).getSQLState());
        } finally {
            interrupted = Thread.interrupted();
            server.start();
        }
        assertTrue(interrupted);
    }

    @Test
    void executeFailoverRunsTheWorkAgainAfterARestart() throws Exception {
        PDataSource ds = dataSource();
        try (Connection con = ds.getConnection()) {
            con.createStatement().executeUpdate("create table orders(id number(5))");
        }
        PoolManager manager = PoolManager.getDefault();
        // The failover timeout is lowered for this test and set back to 60 in finally, so later
        // tests are not affected by the shorter value.
        manager.setFailoverTimeout(5);
        // A one-element array because the lambda can only change a variable that is effectively
        // final through its contents.
        int[] runs = {0};
        try {
            manager.executeFailover(ds, con -> {
                runs[0]++;
                PreparedStatement ps = con.prepareStatement("insert into orders values(?)");
                ps.setInt(1, 1);
                ps.executeUpdate();
                // Only the first run stops the server, between its two inserts, so the insert of 2
                // fails and executeFailover runs the work again once the server is back.
                if (runs[0] == 1) {
                    restartLater(200);
                }
                ps.setInt(1, 2);
                ps.executeUpdate();
            });
        } finally {
            manager.setFailoverTimeout(60);
        }
        // The table ends with exactly 1 and 2, so of the first run's work, its insert of 1 is not
        // kept alongside the rerun's.
        assertTrue(runs[0] >= 2);
        try (Connection con = ds.getConnection()) {
            ResultSet rs = con.createStatement().executeQuery("select id from orders order by id");
            assertTrue(rs.next());
            assertEquals(1, rs.getInt(1));
            assertTrue(rs.next());
            assertEquals(2, rs.getInt(1));
            assertFalse(rs.next());
        }
    }
}
