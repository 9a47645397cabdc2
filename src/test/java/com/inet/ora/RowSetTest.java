/*
 * Runs CachedRowSet and JDBCRowSet end to end against one DatabaseServer, started before all tests
 * and stopped after them, through a jdbc:inetora URL built from the port the server reports. Each
 * test creates a table under its own name, fills a rowset by URL, by a JNDI data source name or by
 * populate, and then checks scrolling, local edits, write-back through acceptChanges, copies,
 * serialization, listener events and error paths. tableRows reads the table over a separate
 * connection, which shows what actually reached the database as opposed to what only the rowset
 * holds.
 */
package com.inet.ora;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;
import javax.sql.RowSetEvent;
import javax.sql.RowSetListener;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.inet.ora.standin.DatabaseServer;

/**
 * CachedRowSet and JDBCRowSet as application code runs them, against the stand-in database server.
 */
class RowSetTest {

    /**
     * Shared by every test; set in startServer and stopped in stopServer, so tables created by one
     * test stay in the database for the rest of the run.
     */
    private static DatabaseServer server;
    private static String url;

    @BeforeAll
    static void startServer() throws Exception {
        // The port argument is 0 and the next lines ask the server for its port, so the URL uses
        // whatever port getPort reports; the account and service name given here are the ones
        // every URL and connect call in this class uses.
        server = new DatabaseServer(0, "scott/tiger", "orcl", "jdbc:h2:mem:rowsets;MODE=Oracle;DB_CLOSE_DELAY=-1");
        server.start();
        // The URL has the form jdbc:inetora:host:port:service.
        url = "jdbc:inetora:localhost:" + server.getPort() + ":orcl";
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    private static Connection connect() throws SQLException {
        return DriverManager.getConnection(url, "scott", "tiger");
    }

    /** Creates the table with the rows (1, Ann, 100), (2, Bob, 200), (3, Cid, 300). */
    private static void createTable(String table) throws SQLException {
        // The statement and connection close when the block ends; the rows stay in the database,
        // as later reads on new connections show.
        try (Connection con = connect(); Statement st = con.createStatement()) {
            // There is no drop or existence check, so a second call with the same name fails on
            // the create; each test therefore passes a table name that no other test uses.
            st.execute("create table " + table + "(id number(5) primary key, name varchar2(20), sal number(8,2))");
            st.execute("insert into " + table + " values(1, 'Ann', 100)");
            st.execute("insert into " + table + " values(2, 'Bob', 200)");
            st.execute("insert into " + table + " values(3, 'Cid', 300)");
        }
    }

    /** The table's rows as "id name sal" strings, ordered by id. */
    private static List<String> tableRows(String table) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (Connection con = connect(); Statement st = con.createStatement();
             ResultSet rs = st.executeQuery("select id, name, sal from " + table + " order by id")) {
            while (rs.next()) {
                // The sal value is cut to an int, so 100.00 is written as "1 Ann 100", matching
                // the strings the tests compare against.
                rows.add(rs.getInt(1) + " " + rs.getString(2) + " " + rs.getBigDecimal(3).intValue());
            }
        }
        return rows;
    }

    /**
     * Sets up the source and the command only; it does not run anything, so callers can set
     * parameters before calling execute.
     */
    private static CachedRowSet cached(String command) throws SQLException {
        CachedRowSet rowSet = new CachedRowSet();
        rowSet.setUrl(url);
        rowSet.setUsername("scott");
        rowSet.setPassword("tiger");
        rowSet.setCommand(command);
        return rowSet;
    }

    /** Records the events as "cursor", "row" and "set"; serializable, as the rowset's listeners are written with it. */
    static class Recorder implements RowSetListener, Serializable {
        /**
         * Transient keeps the strings out of a serialized rowset; a Recorder read back from a
         * stream would have a null list, so only the instance the test created records events.
         */
        final transient List<String> events = new ArrayList<>();

        public void cursorMoved(RowSetEvent event) {
            events.add("cursor");
        }

        public void rowChanged(RowSetEvent event) {
            events.add("row");
        }

        public void rowSetChanged(RowSetEvent event) {
            events.add("set");
        }
    }

    /**
     * With sal >= 150 and name <> 'Cid', Ann (100) fails the first condition and Cid fails the
     * second, which leaves only Bob.
     */
    @Test
    void cachedRowSetFilledByUrlWithParametersScrollsAndDescribes() throws Exception {
        createTable("crs_url");
        CachedRowSet rowSet = cached("select id, name, sal from crs_url where sal >= ? and name <> ? order by id");
        rowSet.setInt(1, 150);
        rowSet.setString(2, "Cid");
        rowSet.execute();

        assertEquals(1, rowSet.size());
        assertTrue(rowSet.next());
        assertEquals(2, rowSet.getInt(1));
        assertEquals("Bob", rowSet.getString("NAME"));
        assertFalse(rowSet.next());

        // Changing the command and calling execute again replaces the earlier single row with all
        // three rows.
        rowSet.setCommand("select id, name, sal from crs_url order by id");
        rowSet.execute();
        assertEquals(3, rowSet.size());
        assertTrue(rowSet.last());
        assertEquals(3, rowSet.getInt(1));
        assertTrue(rowSet.previous());
        assertEquals("Bob", rowSet.getString(2));
        // Starting from row 1, relative(2) moves to row 3, Cid, whose sal of the number(8,2)
        // column comes back with scale 2 as 300.00.
        assertTrue(rowSet.absolute(1));
        assertTrue(rowSet.relative(2));
        assertEquals(new BigDecimal("300.00"), rowSet.getBigDecimal(3));
        assertEquals(Arrays.asList("Ann", "Bob", "Cid"), new ArrayList<>(rowSet.toCollection(2)));
        // Without a column index, toCollection yields every value: 3 rows times 3 columns is 9.
        assertEquals(9, rowSet.toCollection().size());

        ResultSetMetaData meta = rowSet.getMetaData();
        assertEquals(3, meta.getColumnCount());
        assertEquals("NAME", meta.getColumnName(2));
        assertEquals(Types.VARCHAR, meta.getColumnType(2));
        rowSet.close();
    }

    /** A JNDI context that knows one name, for the test of setDataSourceName. */
    public static class OneNameContextFactory implements InitialContextFactory {
        /**
         * Set by the test before the rowset looks up its data source; static because the factory
         * is created by class name rather than by the test.
         */
        static Object bound;

        /**
         * Returns a proxy Context whose lookup answers bound for any name and whose other methods
         * return null, which is enough for a name lookup. The class is public with a default
         * constructor because the JNDI InitialContext creates the factory named by the system
         * property by reflection.
         */
        public Context getInitialContext(Hashtable<?, ?> environment) {
            return (Context)Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Context.class },
                (proxy, method, args) -> method.getName().equals("lookup") ? bound : null);
        }
    }

    @Test
    void cachedRowSetFilledByDataSourceName() throws Exception {
        createTable("crs_jndi");
        OraDataSource dataSource = new OraDataSource();
        dataSource.setServerName("localhost");
        dataSource.setPortNumber(server.getPort());
        dataSource.setServiceName("orcl");
        dataSource.setUser("scott");
        dataSource.setPassword("tiger");
        // The data source is bound before the property is set; the name "jdbc/ora" passed to the
        // rowset matters only to the rowset, since lookup returns bound for any name.
        OneNameContextFactory.bound = dataSource;
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, OneNameContextFactory.class.getName());
        try {
            CachedRowSet rowSet = new CachedRowSet();
            rowSet.setDataSourceName("jdbc/ora");
            rowSet.setCommand("select name from crs_jndi order by id");
            rowSet.execute();
            assertEquals(Arrays.asList("Ann", "Bob", "Cid"), new ArrayList<>(rowSet.toCollection(1)));
            rowSet.close();
        } finally {
            // Clearing the property in finally keeps later code that creates an InitialContext
            // from picking up this factory.
            System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
        }
    }

    /**
     * populate copies rows and metadata from the result set while its connection is open; every
     * check after the try block reads from the rowset after statement and connection have closed.
     */
    @Test
    void populatedRowSetReadsAfterItsConnectionIsClosed() throws Exception {
        createTable("crs_pop");
        CachedRowSet rowSet = new CachedRowSet();
        try (Connection con = connect();
             Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)) {
            rowSet.populate(st.executeQuery("select id, name from crs_pop order by id"));
        }
        assertEquals(3, rowSet.size());
        assertTrue(rowSet.last());
        assertEquals("Cid", rowSet.getString(2));
        assertTrue(rowSet.first());
        assertEquals(1, rowSet.getInt(1));
        assertEquals("ID", rowSet.getMetaData().getColumnName(1));
    }

    /**
     * Trace: row 2 becomes Bobby, row (4, Dan, 400) is inserted and row 1 is deleted, so size is 3
     * - 1 + 1 = 3, as the deleted row no longer counts and the inserted one does.
     */
    @Test
    void editsAreWrittenBackByAcceptChanges() throws Exception {
        createTable("crs_edit");
        CachedRowSet rowSet = cached("select id, name, sal from crs_edit order by id");
        rowSet.execute();
        rowSet.absolute(2);
        rowSet.updateString(2, "Bobby");
        rowSet.updateRow();
        assertTrue(rowSet.rowUpdated());
        rowSet.moveToInsertRow();
        rowSet.updateInt(1, 4);
        rowSet.updateString(2, "Dan");
        rowSet.updateBigDecimal(3, new BigDecimal("400"));
        rowSet.insertRow();
        rowSet.moveToCurrentRow();
        rowSet.absolute(1);
        rowSet.deleteRow();
        assertEquals(3, rowSet.size());
        // nothing reaches the table before acceptChanges
        assertEquals(Arrays.asList("1 Ann 100", "2 Bob 200", "3 Cid 300"), tableRows("crs_edit"));

        // acceptChanges needs the table to write to; the command alone names none for it here.
        rowSet.setTableName("crs_edit");
        rowSet.acceptChanges();
        assertEquals(Arrays.asList("2 Bobby 200", "3 Cid 300", "4 Dan 400"), tableRows("crs_edit"));

        // a second round matches the row by the values written in the first
        rowSet.absolute(1);
        rowSet.updateInt(3, 250);
        rowSet.updateRow();
        rowSet.acceptChanges();
        assertEquals(Arrays.asList("2 Bobby 250", "3 Cid 300", "4 Dan 400"), tableRows("crs_edit"));
        rowSet.close();
    }

    /**
     * Five rows, toy1 to toy5, let the test check that positions count only rows that are not
     * deleted.
     */
    @Test
    void deletedRowsAreSkippedBeforeAndAfterAcceptChanges() throws Exception {
        try (Connection con = connect(); Statement st = con.createStatement()) {
            st.execute("create table crs_toys(id number(5) primary key, name varchar2(20))");
            for (int i = 1; i <= 5; i++) {
                st.execute("insert into crs_toys values(" + i + ", 'toy" + i + "')");
            }
        }
        CachedRowSet fromStart = cached("select id, name from crs_toys order by id");
        fromStart.execute();
        // Each first() skips rows already deleted, so the three rounds delete toy1, toy2 and toy3
        // in turn, leaving toy4 and toy5, and absolute(2) lands on toy5.
        for (int i = 0; i < 3; i++) {
            fromStart.first();
            fromStart.deleteRow();
        }
        assertTrue(fromStart.absolute(2));
        assertEquals("toy5", fromStart.getString(2));
        fromStart.close();

        CachedRowSet rowSet = cached("select id, name from crs_toys order by id");
        rowSet.execute();
        rowSet.absolute(2);
        rowSet.deleteRow();
        // After toy2 is deleted the visible rows are toy1, toy3, toy4 and toy5, so absolute(3) now
        // deletes toy4 and absolute(-1) reaches toy5.
        rowSet.absolute(3);
        rowSet.deleteRow();
        assertTrue(rowSet.absolute(-1));
        assertEquals("toy5", rowSet.getString(2));

        rowSet.setTableName("crs_toys");
        rowSet.acceptChanges();
        // After acceptChanges the rowset holds the three rows that remain, toy1, toy3 and toy5.
        assertEquals(Arrays.asList("toy1", "toy3", "toy5"), new ArrayList<>(rowSet.toCollection(2)));
        rowSet.close();
    }

    /**
     * cancelRowUpdates undoes both an update already applied with updateRow and a change that was
     * only set on the row.
     */
    @Test
    void editsAreUndoneLocally() throws Exception {
        createTable("crs_undo");
        CachedRowSet rowSet = cached("select id, name from crs_undo order by id");
        rowSet.execute();
        rowSet.absolute(1);
        rowSet.updateString(2, "Zed");
        rowSet.updateRow();
        rowSet.cancelRowUpdates();
        assertEquals("Ann", rowSet.getString(2));
        rowSet.updateString(2, "Pending");
        rowSet.cancelRowUpdates();
        assertEquals("Ann", rowSet.getString(2));

        rowSet.moveToInsertRow();
        rowSet.updateInt(1, 4);
        // The insert row gets only an id; it appears as the last row with rowInserted true until
        // cancelRowInsert takes it out again.
        rowSet.insertRow();
        rowSet.moveToCurrentRow();
        assertTrue(rowSet.last());
        assertTrue(rowSet.rowInserted());
        rowSet.cancelRowInsert();
        assertEquals(3, rowSet.size());

        // With showDeleted on, the deleted row stays reachable, so rowDeleted and cancelRowDelete
        // can be called on it; switched off again, size counts 3.
        rowSet.setShowDeleted(true);
        rowSet.absolute(2);
        rowSet.deleteRow();
        assertTrue(rowSet.rowDeleted());
        rowSet.cancelRowDelete();
        assertFalse(rowSet.rowDeleted());
        rowSet.setShowDeleted(false);
        assertEquals(3, rowSet.size());

        rowSet.absolute(3);
        rowSet.updateString(2, "Tmp");
        rowSet.updateRow();
        rowSet.absolute(1);
        rowSet.deleteRow();
        // restoreOriginal drops both the update of row 3 and the delete of row 1, bringing back
        // the three rows as read.
        rowSet.restoreOriginal();
        assertEquals(Arrays.asList(1, "Ann", 2, "Bob", 3, "Cid"), numbersAsInts(rowSet.toCollection()));
        assertEquals(3, rowSet.size());
        rowSet.close();
    }

    /**
     * Maps every Number to its int value and leaves other values as they are, so the comparison
     * does not depend on which Number class the rowset returns for a number column.
     */
    private static List<Object> numbersAsInts(java.util.Collection<?> values) {
        List<Object> list = new ArrayList<>();
        for (Object value : values) {
            list.add(value instanceof Number ? (Object)((Number)value).intValue() : value);
        }
        return list;
    }

    /**
     * The other connection commits sal = 999 on row 1 before acceptChanges; acceptChanges returns
     * without an exception, and the row keeps the other connection's sal and its old name Ann.
     */
    @Test
    void conflictingChangeOfAnotherConnectionIsNotOverwritten() throws Exception {
        createTable("crs_conflict");
        CachedRowSet rowSet = cached("select id, name, sal from crs_conflict order by id");
        rowSet.execute();
        rowSet.setTableName("crs_conflict");
        rowSet.absolute(1);
        rowSet.updateString(2, "Mine");
        rowSet.updateRow();
        try (Connection other = connect(); Statement st = other.createStatement()) {
            st.executeUpdate("update crs_conflict set sal = 999 where id = 1");
        }
        // the UPDATE matches the row by all its read values, so it finds none and changes nothing
        rowSet.acceptChanges();
        assertEquals("1 Ann 999", tableRows("crs_conflict").get(0));
        rowSet.close();
    }

    /**
     * Row 2 is read with a null sal; in SQL, comparing null with = matches no row, and the test
     * requires acceptChanges to find this row and write Bobby all the same.
     */
    @Test
    void acceptChangesFindsARowWithANullColumn() throws Exception {
        createTable("crs_null");
        try (Connection con = connect(); Statement st = con.createStatement()) {
            st.execute("update crs_null set sal = null where id = 2");
        }
        CachedRowSet rowSet = cached("select id, name, sal from crs_null order by id");
        rowSet.execute();
        rowSet.setTableName("crs_null");
        rowSet.absolute(2);
        rowSet.updateString(2, "Bobby");
        rowSet.updateRow();
        rowSet.acceptChanges();
        try (Connection con = connect(); Statement st = con.createStatement();
             ResultSet rs = st.executeQuery("select name from crs_null where id = 2")) {
            assertTrue(rs.next());
            assertEquals("Bobby", rs.getString(1));
        }
        rowSet.close();
    }

    /**
     * The literal 'Bob' is mixed case; a second execute still finds one row and getCommand returns
     * the identical string, so running the command does not alter its text.
     */
    @Test
    void executedAgainTheCommandKeepsItsCase() throws Exception {
        createTable("crs_again");
        String command = "select id, name from crs_again where name = 'Bob'";
        CachedRowSet rowSet = cached(command);
        rowSet.execute();
        assertEquals(1, rowSet.size());
        rowSet.execute();
        assertEquals(1, rowSet.size());
        assertEquals(command, rowSet.getCommand());
        rowSet.close();
    }

    /**
     * createShared returns the same object here, while createCopy gives an independent rowset
     * whose edits stay apart from the original in both directions.
     */
    @Test
    void copiesAndSharedRowSets() throws Exception {
        createTable("crs_copy");
        CachedRowSet rowSet = cached("select id, name from crs_copy order by id");
        rowSet.execute();
        assertSame(rowSet, rowSet.createShared());
        rowSet.absolute(2);
        // A null written into row 2 before the copy is made comes through into the copy, as the
        // later check on copy row 2 shows.
        rowSet.updateNull(2);
        rowSet.updateRow();
        assertNull(rowSet.getURL(2));

        CachedRowSet copy = (CachedRowSet)rowSet.createCopy();
        copy.absolute(1);
        copy.updateString(2, "Copy");
        copy.updateRow();
        assertEquals("Copy", copy.getString(2));
        rowSet.absolute(1);
        assertEquals("Ann", rowSet.getString(2));
        assertEquals(3, copy.size());
        copy.absolute(2);
        assertNull(copy.getString(2));
        // an edit pending in the copy stays out of the original
        copy.absolute(3);
        copy.updateString(2, "Pending");
        rowSet.absolute(1);
        rowSet.updateInt(1, 11);
        rowSet.updateRow();
        assertEquals("Ann", rowSet.getString(2));

        // a listener that cannot be serialized: the copy is made without serialization
        rowSet.addRowSetListener((RowSetListener)Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {RowSetListener.class}, (proxy, method, args) -> null));
        // The second copy is made while a listener that is not Serializable is registered; its
        // update of row 2 does not reach the original, which still reads null there.
        CachedRowSet second = (CachedRowSet)rowSet.createCopy();
        second.absolute(2);
        second.updateString(2, "Second");
        second.updateRow();
        rowSet.absolute(2);
        assertNull(rowSet.getString(2));
        rowSet.close();
    }

    /**
     * Trace: Ann is deleted and accepted, Bob becomes Bobby and is accepted, and Cid becomes Cyd
     * with updateRow only, so the stream carries two rows with one change still pending.
     */
    @Test
    void serializedRowSetIsReadAndWrittenBack() throws Exception {
        createTable("crs_ser");
        CachedRowSet rowSet = cached("select id, name from crs_ser order by id");
        rowSet.execute();
        rowSet.setTableName("crs_ser");
        rowSet.absolute(1);
        rowSet.deleteRow();
        rowSet.acceptChanges();
        rowSet.absolute(1);
        rowSet.updateString(2, "Bobby");
        rowSet.updateRow();
        rowSet.acceptChanges();
        rowSet.absolute(2);
        rowSet.updateString(2, "Cyd");
        rowSet.updateRow();

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(rowSet);
        }
        // The original is closed before reading back, so the copy cannot be relying on the
        // original's open state.
        rowSet.close();
        CachedRowSet back;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            back = (CachedRowSet)in.readObject();
        }
        assertEquals(2, back.size());
        assertTrue(back.next());
        assertEquals(2, back.getInt(1));
        assertEquals("Bobby", back.getString(2));
        assertTrue(back.next());
        assertEquals("Cyd", back.getString(2));
        // The pending state of the Cyd row survives the round trip, which is what lets the copy's
        // acceptChanges write it.
        assertTrue(back.rowUpdated());
        assertEquals("NAME", back.getMetaData().getColumnName(2));

        // the copy keeps its URL and account, and writes the pending change itself
        back.acceptChanges();
        assertEquals(Arrays.asList("2 Bobby 200", "3 Cyd 300"), tableRows("crs_ser"));
        back.close();

        // a rowset written before it ran is set up and run after it is read
        bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // A rowset that never ran and has no URL or command is written here; the copy gets its
            // source, command and parameter after being read back.
            out.writeObject(new CachedRowSet());
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            back = (CachedRowSet)in.readObject();
        }
        back.setUrl(url);
        back.setUsername("scott");
        back.setPassword("tiger");
        back.setCommand("select id, name from crs_ser where id = ?");
        back.setInt(1, 2);
        back.execute();
        assertTrue(back.next());
        back.updateNull(2);
        back.updateRow();
        assertNull(back.getString(2));
        back.close();
    }

    /**
     * execute ends with a "set" event; only the last event is checked there, as execute may also
     * fire other events first.
     */
    @Test
    void listenersHearCursorRowAndRowSetEvents() throws Exception {
        createTable("crs_events");
        CachedRowSet rowSet = cached("select id, name from crs_events order by id");
        Recorder recorder = new Recorder();
        rowSet.addRowSetListener(recorder);
        rowSet.execute();
        assertEquals("set", recorder.events.get(recorder.events.size() - 1));
        recorder.events.clear();
        rowSet.next();
        rowSet.updateString(2, "X");
        // updateString fires nothing; updateRow fires "row", and restoreOriginal fires "cursor"
        // and then "set", giving the four events in that order.
        rowSet.updateRow();
        rowSet.restoreOriginal();
        assertEquals(Arrays.asList("cursor", "row", "cursor", "set"), recorder.events);

        rowSet.removeRowSetListener(recorder);
        recorder.events.clear();
        rowSet.next();
        assertTrue(recorder.events.isEmpty());
        rowSet.close();
    }

    /**
     * With sal >= 150 the result is Bob (id 2) and Cid (id 3); previous from the last row lands on
     * row 1 of the result, the Bob row.
     */
    @Test
    void jdbcRowSetRunsAParameterCommandConnected() throws Exception {
        createTable("jrs_read");
        JDBCRowSet rowSet = new JDBCRowSet();
        Recorder recorder = new Recorder();
        rowSet.addRowSetListener(recorder);
        rowSet.setUrl(url);
        rowSet.setUsername("scott");
        rowSet.setPassword("tiger");
        rowSet.setCommand("select id, name from jrs_read where sal >= ? order by id");
        rowSet.setBigDecimal(1, new BigDecimal("150"));
        rowSet.execute();

        assertTrue(rowSet.next());
        assertEquals("Bob", rowSet.getString("NAME"));
        assertTrue(rowSet.last());
        assertEquals(3, rowSet.getInt(1));
        assertTrue(rowSet.previous());
        assertEquals(1, rowSet.getRow());
        // execute fires "set", and next, last and previous each fire one "cursor".
        assertEquals(Arrays.asList("set", "cursor", "cursor", "cursor"), recorder.events);

        // close closes the connection the rowset opened, fires "set" once more, and later cursor
        // moves throw.
        Connection con = rowSet.getConnection();
        rowSet.close();
        assertTrue(con.isClosed());
        assertEquals("set", recorder.events.get(recorder.events.size() - 1));
        assertThrows(SQLException.class, rowSet::next);
    }

    /**
     * Asking for the connection before execute lets the test turn off autocommit, so updateRow
     * changes wait for an explicit commit or rollback on that same connection.
     */
    @Test
    void jdbcRowSetUpdatesWithCommitAndRollback() throws Exception {
        createTable("jrs_update");
        JDBCRowSet rowSet = new JDBCRowSet();
        rowSet.setUrl(url);
        rowSet.setUsername("scott");
        rowSet.setPassword("tiger");
        rowSet.setConcurrency(ResultSet.CONCUR_UPDATABLE);
        rowSet.setCommand("select id, name from jrs_update order by id");
        rowSet.getConnection().setAutoCommit(false);
        rowSet.execute();

        rowSet.absolute(2);
        rowSet.updateString(2, "Bobby");
        rowSet.updateRow();
        rowSet.getConnection().commit();
        // tableRows uses its own connection, so it sees Bobby only once commit has run.
        assertEquals("2 Bobby 200", tableRows("jrs_update").get(1));

        rowSet.absolute(3);
        rowSet.updateString(2, "Gone");
        rowSet.updateRow();
        rowSet.getConnection().rollback();
        rowSet.close();
        // The Gone change on row 3 is rolled back before close, so the table keeps Cid.
        assertEquals(Arrays.asList("1 Ann 100", "2 Bobby 200", "3 Cid 300"), tableRows("jrs_update"));
    }

    /**
     * A rowset filled by populate has no URL and no data source name, so acceptChanges has nothing
     * to open a connection with and fails with that message, leaving row 1 unchanged.
     */
    @Test
    void acceptChangesWithoutAConnectionSourceFails() throws Exception {
        createTable("crs_nosource");
        CachedRowSet rowSet = new CachedRowSet();
        try (Connection con = connect();
             Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)) {
            rowSet.populate(st.executeQuery("select id, name from crs_nosource order by id"));
        }
        rowSet.setTableName("crs_nosource");
        rowSet.first();
        rowSet.updateString(2, "Nobody");
        rowSet.updateRow();
        SQLException e = assertThrows(SQLException.class, rowSet::acceptChanges);
        assertTrue(e.getMessage().contains("Unable to create a connection"), e.getMessage());
        assertEquals("1 Ann 100", tableRows("crs_nosource").get(0));

        // An empty rowset with no source fails in the same way.
        assertThrows(SQLException.class, () -> new CachedRowSet().acceptChanges());
    }

    /**
     * The server error code for a missing table, ORA-00942, reaches the caller in the SQLException
     * message from both rowset kinds.
     */
    @Test
    void failingCommandsRaiseTheServerError() throws Exception {
        CachedRowSet cached = cached("select * from no_such_table");
        SQLException e = assertThrows(SQLException.class, cached::execute);
        assertTrue(e.getMessage().contains("ORA-00942"), e.getMessage());
        cached.close();

        JDBCRowSet connected = new JDBCRowSet();
        connected.setUrl(url);
        connected.setUsername("scott");
        connected.setPassword("tiger");
        connected.setCommand("select * from no_such_table");
        e = assertThrows(SQLException.class, connected::execute);
        assertTrue(e.getMessage().contains("ORA-00942"), e.getMessage());
        connected.close();
    }

    /**
     * The command selects two columns, so index 3 is out of range for reading and for updating
     * alike.
     */
    @Test
    void readingAColumnPastTheEndFails() throws Exception {
        createTable("crs_past");
        CachedRowSet rowSet = cached("select id, name from crs_past order by id");
        rowSet.execute();
        rowSet.first();
        assertThrows(SQLException.class, () -> rowSet.getObject(3));
        assertThrows(SQLException.class, () -> rowSet.getString(3));
        assertThrows(SQLException.class, () -> rowSet.updateString(3, "x"));
        rowSet.close();
    }
}
