/*
 * Tests a JJServer run on a free loopback port with an in-memory H2 database behind it, driving it
 * through BridgeClient over the socket. Each test calls start before opening clients with client,
 * since client connects to the port that start records, and stop shuts the server down after every
 * test. Most tests check results and SQL states that come back through the server, while the
 * others read the server's monitoring getters or toggle its command-only mode. The static latches
 * and block let one test pause a statement inside H2 and inspect the server mid-execution.
 */
package com.inet.jj.srv;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.net.ServerSocket;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.inet.jj.client.BridgeClient;

/**
 * Runs a real JJServer on loopback with H2 as the back end and talks to it with the stand-in client.
 */
public class BridgeServerTest {

    /**
     * Static so that each test instance, which builds its url once, gets its own database name
     * (bridge1, bridge2, ...); DB_CLOSE_DELAY=-1 keeps each in-memory database alive after its
     * last connection closes.
     */
    private static int databases;
    /**
     * Static because H2 calls the static block method; both latches count from 1 and are never
     * reset, so only the first pass through block waits for release.
     */
    private static final CountDownLatch entered = new CountDownLatch(1);
    private static final CountDownLatch release = new CountDownLatch(1);

    private final String url = "jdbc:h2:mem:bridge" + (++databases) + ";DB_CLOSE_DELAY=-1";
    private final List<BridgeClient> clients = new ArrayList<>();
    private JJServer server;
    private int port;

    /** Called by H2 inside a statement, so the test can look at the server while it executes. */
    public static int block() throws InterruptedException {
        // The wait is capped at 10 seconds and 1 is returned either way, so a failing test cannot
        // leave the statement blocked forever.
        entered.countDown();
        release.await(10, TimeUnit.SECONDS);
        return 1;
    }

    /**
     * Port 0 makes the operating system pick a free port, which is closed again before the server
     * binds the same number.
     */
    private JJServer start(int inactiveTimeout) throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server = new JJServer(port);
        server.setInactiveTimeout(inactiveTimeout);
        server.start();
        return server;
    }

    /**
     * The user is always sa; a null name is passed on to login unchanged, but the password must
     * not be null because Properties.setProperty rejects null values.
     */
    private BridgeClient client(String jjUrl, String password, String name) throws Exception {
        BridgeClient client = new BridgeClient("localhost", port);
        clients.add(client);
        Properties props = new Properties();
        props.setProperty("user", "sa");
        props.setProperty("password", password);
        client.login(jjUrl, props, name);
        return client;
    }

    /**
     * Polls up to 100 times at 100 ms, about 10 seconds, then asserts once more so a condition
     * that turns true on the last sleep still passes.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The null check covers tests that stopped the server themselves and cleared the field.
     */
    @AfterEach
    void stop() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    void clientRunsDdlDmlAndQueries() throws Exception {
        // A large inactive timeout keeps the inactivity close from firing here;
        // inactiveClientIsClosed uses 1 to trigger it.
        start(900);
        BridgeClient c = client(url, "", "c1");
        int st = c.createStatement();
        assertEquals(0, c.executeUpdate(st, "create table items(id int primary key, name varchar(20), price decimal(8,2))"));
        assertEquals(2, c.executeUpdate(st, "insert into items values(1, 'apple', 1.25), (2, 'pear', null)"));
        assertEquals(1, c.executeUpdate(st, "update items set name = 'plum' where id = 2"));

        BridgeClient.Result r = c.executeQuery(st, "select id, name, price from items order by id");
        assertArrayEquals(new String[] {"ID", "NAME", "PRICE"}, r.columnNames);
        assertEquals(2, r.rows.size());
        // BigDecimal.equals compares scale, so the expected 1.25 must keep scale 2 to match the
        // decimal(8,2) column value.
        assertArrayEquals(new Object[] {1, "apple", new java.math.BigDecimal("1.25")}, r.rows.get(0));
        assertArrayEquals(new Object[] {2, "plum", null}, r.rows.get(1));

        BridgeClient.Result e = c.execute(st, "delete from items where id = 1");
        assertFalse(e.isResultSet());
        assertEquals(1, e.updateCount);
        assertTrue(c.execute(st, "select count(*) from items").isResultSet());
        c.close();
    }

    @Test
    void preparedStatementsAndBatches() throws Exception {
        start(900);
        BridgeClient c = client(url, "", null);
        int st = c.createStatement();
        c.executeUpdate(st, "create table t(id int, name varchar(20), d date, v double)");

        int ps = c.prepareStatement("insert into t values(?, ?, ?, ?)");
        // The values after the two leading nulls bind to the four ? markers in order.
        assertEquals(1, c.executePrepared(ps, null, null, 1, "one", Date.valueOf("2026-12-17"), 2.5).updateCount);
        assertArrayEquals(new int[] {1, 1}, c.executePreparedBatch(ps, new Object[][] {{2, "two", null, null}, {3, "three", null, 0.5}}));
        assertArrayEquals(new int[] {1, 1}, c.executeBatch(st, "insert into t(id) values(4)", "update t set v = 1 where id = 4"));

        int q = c.prepareStatement("select name, d, v from t where id = ?");
        BridgeClient.Result r = c.executePrepared(q, null, null, 1);
        assertArrayEquals(new Object[] {"one", Date.valueOf("2026-12-17"), 2.5}, r.rows.get(0));

        // a failing batch reports the counts done before the failure, with the error
        BatchUpdateException failed = assertThrows(BatchUpdateException.class,
                () -> c.executeBatch(st, "insert into t(id) values(5)", "insert into nosuch values(1)"));
        // Only the first insert ran before the missing table failed, so one count comes back; the
        // query below shows that row 5 stayed inserted.
        assertArrayEquals(new int[] {1}, failed.getUpdateCounts());
        assertNotNull(failed.getSQLState());
        assertEquals(1, c.executeQuery(st, "select * from t where id = 5").rows.size());
    }

    @Test
    void metadataListsTablesAndColumns() throws Exception {
        start(900);
        BridgeClient c = client(url, "", null);
        c.executeUpdate(c.createStatement(), "create table meta_t(id int, label varchar(10))");

        // H2 stores unquoted names in upper case, so the pattern is META_T; per JDBC, index 2 of a
        // table row is TABLE_NAME and index 3 of a column row is COLUMN_NAME.
        List<Object[]> tables = c.getTables(null, null, "META_T", null);
        assertEquals(1, tables.size());
        assertEquals("META_T", tables.get(0)[2]);
        List<Object[]> columns = c.getColumns(null, null, "META_T", null);
        assertEquals(List.of("ID", "LABEL"), List.of(columns.get(0)[3], columns.get(1)[3]));
    }

    @Test
    void errorsComeBackToTheClient() throws Exception {
        start(900);
        BridgeClient c = client(url, "", null);
        // The first client above created the database with sa and an empty password, so this login
        // fails authentication with 28000.
        SQLException login = assertThrows(SQLException.class, () -> client(url, "wrong", null));
        assertEquals("28000", login.getSQLState());

        int st = c.createStatement();
        SQLException bad = assertThrows(SQLException.class, () -> c.executeQuery(st, "select nosuch from dual"));
        assertEquals("42S22", bad.getSQLState());
        // the session goes on after an SQL error
        assertEquals(1, c.executeQuery(st, "select 1").rows.size());

        // Using the handle after closeStatement gives IM007 rather than a back-end error.
        c.closeStatement(st);
        SQLException closed = assertThrows(SQLException.class, () -> c.executeQuery(st, "select 1"));
        assertEquals("IM007", closed.getSQLState());
    }

    @Test
    void aliasesCommandsAndOnlyCommandMode() throws Exception {
        start(900);
        // Logging in with the lowercase "shop" still finds the "Shop" alias, and the unknown alias
        // below is refused with IM002.
        server.addUDS("Shop", "org.h2.Driver", url, "sa", "");
        // The %id% and %name% placeholders are filled from the parameter names given with
        // executePrepared.
        server.addCommand("addItem", "insert into items values(%id%, %name%)");
        server.addCommand("countItems", "select count(*) from items where name <> '%id%'");
        Map<String, Object> received = new HashMap<>();
        // Values reach setObject under the parameter names in the order they are listed, and
        // getUpdateCount supplies the count the client receives.
        server.addCommand("audit", new JavaCommandFactory() {
            public JavaCommand prepareCommand(Connection dc) {
                return new JavaCommand() {
                    public void setObject(String parameterName, Object x) {
                        received.put(parameterName, x);
                    }

                    public int getUpdateCount() {
                        return 7;
                    }
                };
            }
        });

        // the alias gives the server's own user and password, not the client's
        BridgeClient c = client("shop", "ignored", null);
        assertEquals("IM002", assertThrows(SQLException.class, () -> client("nosuch", "", null)).getSQLState());
        int st = c.createStatement();
        c.executeUpdate(st, "create table items(id int, name varchar(20))");

        // From here plain SQL and prepareStatement fail with S1000, while prepareCommand for
        // registered commands still works.
        server.setOnlyCommandMode(true);
        assertEquals("S1000", assertThrows(SQLException.class, () -> c.executeQuery(st, "select * from items")).getSQLState());
        assertEquals("S1000", assertThrows(SQLException.class, () -> c.prepareStatement("select 1")).getSQLState());

        int add = c.prepareCommand("addItem");
        // The names pair with the values by position: name gets "pen" and id gets 9.
        assertEquals(1, c.executePrepared(add, "addItem", new String[] {"name", "id"}, "pen", 9).updateCount);
        BridgeClient.Result count = c.executePrepared(c.prepareCommand("countItems"), null, null);
        // The one stored row, 'pen', is counted; H2 returns count(*) as a Long, hence 1L.
        assertEquals(1L, count.rows.get(0)[0]);

        assertEquals(7, c.executePrepared(c.prepareCommand("audit"), "audit", new String[] {"p1", "p2"}, 99, "hello").updateCount);
        assertEquals(Map.of("p1", 99, "p2", "hello"), received);
        assertEquals("S1000", assertThrows(SQLException.class, () -> c.prepareCommand("nosuch")).getSQLState());
    }

    @Test
    void onlyCommandModeRefusesSqlBatches() throws Exception {
        start(900);
        BridgeClient c = client(url, "", null);
        int st = c.createStatement();
        c.executeUpdate(st, "create table b(id int)");

        server.setOnlyCommandMode(true);
        assertEquals("S1000", assertThrows(SQLException.class, () -> c.executeBatch(st, "insert into b values(1)")).getSQLState());
        // With the mode off again, an empty table shows the refused batch inserted nothing.
        server.setOnlyCommandMode(false);
        assertEquals(0, c.executeQuery(st, "select * from b").rows.size());
    }

    @Test
    void commandAddedAgainUsesItsNewParameters() throws Exception {
        start(900);
        server.addCommand("put", "insert into p(id) values(%id%)");
        BridgeClient c = client(url, "", null);
        int st = c.createStatement();
        c.executeUpdate(st, "create table p(id int, name varchar(20))");
        assertEquals(1, c.executePrepared(c.prepareCommand("put"), "put", new String[] {"id"}, 1).updateCount);

        // Adding under an existing name replaces the SQL, so the next call must supply both name
        // and id.
        server.addCommand("put", "insert into p(id, name) values(%id%, %name%)");
        assertEquals(1, c.executePrepared(c.prepareCommand("put"), "put", new String[] {"name", "id"}, "two", 2).updateCount);
        assertArrayEquals(new Object[] {2, "two"}, c.executeQuery(st, "select id, name from p where id = 2").rows.get(0));
    }

    @Test
    void monitoringReportsClientsAndCommands() throws Exception {
        start(900);
        BridgeClient a = client(url, "", "alpha");
        BridgeClient b = client(url, "", "beta");
        int st = a.createStatement();
        // H2 maps the SQL function block to the public static method above.
        a.executeUpdate(st, "create alias block for 'com.inet.jj.srv.BridgeServerTest.block'");
        b.createStatement();

        // Each client holds one statement, so the server counts two statements in all and one for
        // host alpha; the connection count is only bounded below.
        assertEquals(2, server.getConnectedClientCount());
        assertTrue(server.getConnectedHostNames().containsAll(List.of("alpha", "beta")));
        assertEquals(2, server.getOpenStatementCount());
        assertEquals(1, server.getOpenStatementCount("alpha"));
        assertTrue(server.getDBConnectionCount() >= 2);

        AtomicReference<Object> outcome = new AtomicReference<>();
        // The call runs on another thread because block stalls it; the main thread waits on
        // entered, and the assertion message shows the outcome if the call failed before reaching
        // block.
        Thread running = new Thread(() -> {
            try {
                outcome.set(a.execute(st, "call block()"));
            } catch (Exception e) {
                outcome.set(e);
            }
        });
        running.start();
        assertTrue(entered.await(10, TimeUnit.SECONDS), () -> String.valueOf(outcome.get()));
        // While block is paused, the executing list holds the statement text; after release and
        // join it is empty again.
        assertEquals(List.of("call block()"), server.getCurrentExecutingCommands());
        release.countDown();
        running.join();
        assertInstanceOf(BridgeClient.Result.class, outcome.get());
        assertEquals(List.of(), server.getCurrentExecutingCommands());
    }

    @Test
    void inactiveClientIsClosed() throws Exception {
        // The first waitFor sees the client listed and the second waits until the server drops it
        // for inactivity.
        start(1);
        BridgeClient c = client(url, "", null);
        waitFor(() -> server.getConnectedClientCount() == 1);
        waitFor(() -> server.getConnectedClientCount() == 0);
        // the server sent its error before closing the socket
        assertEquals("08S01", assertThrows(SQLException.class, c::createStatement).getSQLState());
    }

    @Test
    void stopClosesEveryClient() throws Exception {
        start(900);
        BridgeClient a = client(url, "", "a");
        client(url, "", "b");
        // the server lists a client just after its login reply
        waitFor(() -> server.getConnectedClientCount() == 2);
        // Clearing the field keeps the after-each hook from stopping the server twice; the closed
        // socket then makes the client fail with IOException instead of an SQLException.
        server.stop();
        server = null;
        assertEquals(0, JJServer.clients.size());
        assertThrows(IOException.class, a::createStatement);
    }
}
