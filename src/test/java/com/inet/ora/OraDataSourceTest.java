/*
 * Exercises OraDataSource, its JNDI factory, PDataSource and PoolManager against a DatabaseServer
 * that startServer opens on a free port once for the whole class, backed by an in-memory H2
 * database in Oracle mode and seeded with a two-row stock table. The helper configure points any
 * OraDataSource subtype at that server with fixed credentials, and count reads the stock row
 * count, so most tests expect 2. The default PoolManager is shared static state: emptyPool closes
 * all its connections after each test so pool counts start from zero. Tests that need their own
 * limits build a private PoolManager and dispose of it in finally.
 */
package com.inet.ora;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.naming.CompositeName;
import javax.naming.Reference;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.inet.ora.standin.DatabaseServer;
import com.inet.pool.PConnection;
import com.inet.pool.PoolManager;

/**
 * OraDataSource, its JNDI factory and PDataSource with the PoolManager, against the stand-in
 * database server.
 */
class OraDataSourceTest {

    /**
     * Shared by every test, started before the first and stopped after the last, so a test that
     * stops it midway has to start it again.
     */
    private static DatabaseServer server;

    @BeforeAll
    static void startServer() throws Exception {
        // Port 0 lets the server pick a free port, which getPort reads back; configure supplies
        // the same user, password and service name. DB_CLOSE_DELAY=-1 keeps the in-memory database
        // alive between connections, so the seeded table outlives this connection.
        server = new DatabaseServer(0, "scott/tiger", "orcl", "jdbc:h2:mem:oradatasource;MODE=Oracle;DB_CLOSE_DELAY=-1");
        server.start();
        // The table is seeded through the driver itself, so every later assertion of two rows
        // depends on these two inserts succeeding.
        try (Connection con = configure(new OraDataSource()).getConnection(); Statement st = con.createStatement()) {
            st.executeUpdate("create table stock(id number(10), item varchar2(20))");
            st.executeUpdate("insert into stock values(1, 'nails')");
            st.executeUpdate("insert into stock values(2, 'screws')");
        }
    }

    @AfterEach
    void emptyPool() {
        // Without this, connections pooled by the default manager in one test would remain and
        // break the exact counts asserted in the next.
        PoolManager.getDefault().closeAll();
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    /**
     * Generic so that a PDataSource comes back typed as PDataSource and can still be cast to
     * ConnectionPoolDataSource by the caller.
     */
    private static <T extends OraDataSource> T configure(T ds) {
        ds.setServerName("localhost");
        ds.setPortNumber(server.getPort());
        ds.setServiceName("orcl");
        ds.setUser("scott");
        ds.setPassword("tiger");
        return ds;
    }

    /**
     * Leaves its statement and result set open; they go with the connection when the caller closes
     * it.
     */
    private static int count(Connection con) throws java.sql.SQLException {
        ResultSet rs = con.createStatement().executeQuery("select count(*) from stock");
        assertTrue(rs.next());
        return rs.getInt(1);
    }

    @Test
    void dataSourceConnectsAndComesBackThroughItsReference() throws Exception {
        OraDataSource ds = new OraDataSource();
        Properties settings = new Properties();
        settings.setProperty("serverName", "localhost");
        // The key is port, not portNumber, and the value is the server's live port as a string
        // that setProperties has to parse.
        settings.setProperty("port", Integer.toString(server.getPort()));
        settings.setProperty("serviceName", "orcl");
        settings.setProperty("user", "scott");
        settings.setProperty("password", "tiger");
        ds.setProperties(settings);
        // With mapNumbers off, the NUMBER(10) id column is reported as DECIMAL below instead of a
        // whole-number type.
        ds.setProperty("mapNumbers", "false");
        // The login timeout has to travel through the reference as well, as asserted after the
        // rebuild.
        ds.setLoginTimeout(5);
        try (Connection con = ds.getConnection()) {
            ResultSet rs = con.createStatement().executeQuery("select id, item from stock order by id");
            assertEquals(Types.DECIMAL, rs.getMetaData().getColumnType(1));
            assertTrue(rs.next());
            assertEquals("nails", rs.getString(2));
        }

        // what a naming service does with the data source: store its reference, build it again
        Reference ref = ds.getReference();
        // The reference names the factory class, which is how a naming service knows what to call
        // to rebuild the object.
        assertEquals(OraDataSourceFactory.class.getName(), ref.getFactoryClassName());
        // The name argument ends up as the rebuilt object's jndiName; the context and environment
        // are null because no naming service is involved.
        OraDataSource back = (OraDataSource) new OraDataSourceFactory().getObjectInstance(ref,
                new CompositeName("jdbc/stock"), null, null);
        // The rebuilt source must carry the same settings, including mapNumbers, which the DECIMAL
        // check on its connection confirms.
        assertEquals(ds, back);
        assertEquals("jdbc/stock", back.jndiName);
        assertEquals(5, back.getLoginTimeout());
        // User and password passed explicitly must work through the rebuilt source just as the
        // stored ones do.
        try (Connection con = back.getConnection("scott", "tiger")) {
            ResultSet rs = con.createStatement().executeQuery("select id from stock order by id");
            assertEquals(Types.DECIMAL, rs.getMetaData().getColumnType(1));
            assertEquals(2, count(con));
        }
    }

    @Test
    void settingsFromADefaultsListCountAndReachTheReference() throws Exception {
        // The settings exist only as defaults of the Properties passed in, under the shorter keys
        // host, port and service, so the constructor must read through the defaults and not only
        // the top-level entries.
        Properties defaults = new Properties();
        defaults.setProperty("host", "localhost");
        defaults.setProperty("port", Integer.toString(server.getPort()));
        defaults.setProperty("service", "orcl");
        OraDataSource ds = new OraDataSource(new Properties(defaults));
        // The port string from the defaults has been parsed to an int.
        assertEquals(server.getPort(), ds.getPortNumber());
        // Round-tripping through the reference shows that settings which came from defaults were
        // written into it.
        OraDataSource back = (OraDataSource) new OraDataSourceFactory().getObjectInstance(ds.getReference(),
                new CompositeName("jdbc/defaults"), null, null);
        assertEquals(server.getPort(), back.getPortNumber());
        try (Connection con = back.getConnection()) {
            assertEquals(2, count(con));
        }
    }

    @Test
    void wrongPasswordThroughTheDataSource() throws Exception {
        OraDataSource ds = configure(new OraDataSource());
        // A wrong password yields vendor code 1017 and the ORA-01017 text in the message.
        java.sql.SQLException e = assertThrows(java.sql.SQLException.class, () -> ds.getConnection("scott", "wrong"));
        assertEquals(1017, e.getErrorCode());
        assertTrue(e.getMessage().contains("ORA-01017"));
        // PDataSource goes through the default PoolManager; a failed login must not leave a
        // connection counted for this source.
        PDataSource pooled = configure(new PDataSource());
        pooled.setPassword("wrong");
        assertEquals(1017, assertThrows(java.sql.SQLException.class, pooled::getConnection).getErrorCode());
        assertEquals(0, PoolManager.getDefault().getConnectionCount(pooled));
        // other credentials stay with their own call
        PDataSource right = configure(new PDataSource());
        // The wrong password given to this single call must neither spoil later calls nor replace
        // the configured one, so the following getConnection still succeeds.
        assertEquals(1017, assertThrows(java.sql.SQLException.class, () -> right.getConnection("scott", "wrong")).getErrorCode());
        try (Connection con = right.getConnection()) {
            assertEquals(2, count(con));
        }
    }

    @Test
    void pooledDataSourceFillsCountsAndClosesItsPool() throws Exception {
        PoolManager manager = PoolManager.getDefault();
        PDataSource ds = configure(new PDataSource());
        // With the initial and maximum size both at 3, the first request should end with one
        // connection in use and two free.
        ds.setProperty("initialPoolSize", "3");
        ds.setProperty("maxPoolSize", "3");
        Connection first = ds.getConnection();
        // The two extra connections may arrive after getConnection returns, so the test polls for
        // up to five seconds before asserting exact counts.
        long deadline = System.currentTimeMillis() + 5000;
        while (manager.getFreeConnectionCount(ds) < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(3, manager.getConnectionCount(ds));
        // The count without an argument spans all sources; it equals 3 only because emptyPool
        // cleared the default manager after earlier tests.
        assertEquals(3, manager.getConnectionCount());
        assertEquals(1, manager.getUsedConnectionCount(ds));
        assertEquals(2, manager.getFreeConnectionCount(ds));
        assertEquals(2, count(first));

        // The second handle takes one of the two free connections, so two are in use across the
        // manager.
        Connection second = ds.getConnection();
        assertEquals(2, manager.getUsedConnectionCount());
        // The physical connection is kept so it can be checked after closeAll; closing the handle
        // only returns it to the pool.
        Connection physical = ((PConnection) second).physicalConnection;
        second.close();
        assertEquals(2, manager.getFreeConnectionCount());
        // Unlike close on the handle, closeConnection closes the pooled connection for good, so
        // the pool shrinks from 3 to 2 with none in use.
        manager.closeConnection(first);
        assertTrue(first.isClosed());
        assertEquals(2, manager.getConnectionCount(ds));
        assertEquals(0, manager.getUsedConnectionCount(ds));

        // closeAll also closes free physical connections, which the isClosed check on physical
        // proves.
        manager.closeAll();
        assertEquals(0, manager.getConnectionCount());
        assertTrue(physical.isClosed());

        // a DataSource that is not a pool source gets plain driver connections
        try (Connection plain = manager.getConnection((DataSource) configure(new OraDataSource()))) {
            // Not a PConnection, so the manager handed back the driver's own connection without
            // pooling it.
            assertFalse(plain instanceof PConnection);
            assertEquals(2, count(plain));
        }
        // without a naming service the lookup fails as an SQLException
        assertThrows(java.sql.SQLException.class, () -> manager.getConnection("jdbc/stock"));
    }

    @Test
    void fullPoolWaitsForTheLoginTimeout() throws Exception {
        // A private manager keeps the one-connection limit and one-second timeout away from the
        // default manager.
        PoolManager manager = new PoolManager();
        manager.setMaxPoolSize(1);
        manager.setLoginTimeout(1);
        PDataSource ds = configure(new PDataSource());
        try {
            // This takes the only slot, so the next request has to wait.
            Connection only = manager.getConnection((ConnectionPoolDataSource) ds);
            long start = System.currentTimeMillis();
            java.sql.SQLException full = assertThrows(java.sql.SQLException.class,
                    () -> manager.getConnection((ConnectionPoolDataSource) ds));
            // A full pool fails with SQLState S1T00 once the one-second login timeout passes; the
            // elapsed-time check requires at least 900 ms.
            assertEquals("S1T00", full.getSQLState());
            assertTrue(System.currentTimeMillis() - start >= 900);
            // a handle given back in the meantime ends the wait
            new Thread(() -> {
                try {
                    Thread.sleep(200);
                    only.close();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }).start();
            manager.getConnection((ConnectionPoolDataSource) ds).close();
        } finally {
            // dispose closes the pool and leaves the manager refusing later requests, as the final
            // assertThrows shows.
            manager.dispose();
        }
        assertEquals(0, manager.getConnectionCount());
        assertThrows(java.sql.SQLException.class, () -> manager.getConnection((ConnectionPoolDataSource) ds));
    }

    @Test
    void reaperClosesIdleAndInactiveConnections() throws Exception {
        PoolManager manager = new PoolManager();
        // Free connections idle for more than a second get closed by the manager without any call
        // from the test, while minPoolSize 1 keeps one of them.
        manager.setMaxIdleTime(1);
        PDataSource ds = configure(new PDataSource());
        ds.setProperty("minPoolSize", "1");
        try {
            Connection[] handles = new Connection[3];
            // Holding three handles at once forces three physical connections; closing them all
            // leaves three free.
            for (int i = 0; i < handles.length; i++) {
                handles[i] = manager.getConnection((ConnectionPoolDataSource) ds);
            }
            for (Connection handle : handles) {
                handle.close();
            }
            assertEquals(3, manager.getFreeConnectionCount(ds));
            long deadline = System.currentTimeMillis() + 5000;
            // Closing happens on the manager's own schedule, so the test polls for up to five
            // seconds.
            while (manager.getConnectionCount(ds) > 1 && System.currentTimeMillis() < deadline) {
                Thread.sleep(50);
            }
            assertEquals(1, manager.getConnectionCount(ds));

            Connection inUse = manager.getConnection((ConnectionPoolDataSource) ds);
            // Set after the handle is taken: even a connection in use is closed once inactive for
            // a second, taking the pool to zero despite minPoolSize.
            manager.setInactiveTimeout(1);
            deadline = System.currentTimeMillis() + 5000;
            while (manager.getConnectionCount(ds) > 0 && System.currentTimeMillis() < deadline) {
                Thread.sleep(50);
            }
            assertEquals(0, manager.getConnectionCount(ds));
            // The handle the caller still holds is dead afterwards and fails on use.
            assertThrows(java.sql.SQLException.class, inUse::createStatement);
        } finally {
            manager.dispose();
        }
    }

    @Test
    void pooledConnectionTellsTheApplicationServer() throws Exception {
        PDataSource ds = configure(new PDataSource());
        // The PooledConnection is used as an application server would use it, directly and without
        // a PoolManager; the listener records whether each event came from it.
        javax.sql.PooledConnection pooled = ds.getPooledConnection();
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        pooled.addConnectionEventListener(new ConnectionEventListener() {
            public void connectionClosed(ConnectionEvent event) {
                events.add(event.getSource() == pooled ? "closed" : "?");
            }

            public void connectionErrorOccurred(ConnectionEvent event) {
                events.add(event.getSource() == pooled ? "error" : "?");
            }
        });
        Connection handle = pooled.getConnection();
        assertEquals(2, count(handle));
        // Closing the logical handle fires connectionClosed but leaves the PooledConnection able
        // to hand out another handle.
        handle.close();
        assertEquals(List.of("closed"), events);

        // a handle whose server went away is reported as an error
        handle = pooled.getConnection();
        Statement st = handle.createStatement();
        // Stopping the shared server makes the next statement fail with SQLState 08S01; finally
        // restarts it because later tests in the class need it.
        server.stop();
        try {
            assertEquals("08S01", assertThrows(java.sql.SQLException.class, () -> st.executeQuery("select 1 from dual"))
                    .getSQLState());
        } finally {
            server.start();
        }
        // The list ends with error after this close, so closing a handle that already reported an
        // error fires no second closed event.
        handle.close();
        assertEquals(List.of("closed", "error"), events);
        // Closing the PooledConnection itself ends it, and no more handles can be taken.
        pooled.close();
        assertThrows(java.sql.SQLException.class, pooled::getConnection);
    }
}
