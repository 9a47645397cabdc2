/*
 * Drives the driver through DriverManager against an AseServer over an H2 in-memory database. It
 * covers logins and URL forms, value types, update counts and multiple results, transactions,
 * prepared and callable statements, server cursors, row limits, text and image values, metadata,
 * error numbers and a connection that the server resets. The server starts once for the class, and
 * its startup registers four public static methods of this class as H2 aliases, which callable
 * statements then call as procedures. All tests share one database, so each creates its own table.
 */
package com.inet.syb;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.BatchUpdateException;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Properties;

import org.h2.tools.SimpleResultSet;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.inet.syb.standin.AseServer;

/**
 * The Sybase driver through DriverManager and its jdbc:inetsyb: URL, against the stand-in ASE.
 */
public class SybDriverTest {

    private static AseServer server;
    /**
     * Holds host and port only; connect adds the credentials as a query.
     */
    private static String url;

    @BeforeAll
    static void startServer() throws Exception {
        // Its own in-memory database name keeps these tables apart from other test classes that
        // run in the same JVM.
        server = new AseServer(0, "sa/secret", "jdbc:h2:mem:sybdriver;MODE=MSSQLServer;DB_CLOSE_DELAY=-1");
        server.start();
        url = "jdbc:inetsyb:localhost:" + server.getPort();
        try (Connection con = connect(); Statement st = con.createStatement()) {
            // H2's create alias binds each SQL name to the public static method of that name here,
            // which is how addp, twice, bump and count_pets exist as procedures.
            st.execute("create alias addp for \"" + SybDriverTest.class.getName() + ".addp\"");
            st.execute("create alias twice for \"" + SybDriverTest.class.getName() + ".twice\"");
            st.execute("create alias bump for \"" + SybDriverTest.class.getName() + ".bump\"");
            st.execute("create alias count_pets for \"" + SybDriverTest.class.getName() + ".countPets\"");
        }
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    /** Procedure addp(a, b): return status a + b, output b = a * 10 (the stand-in's convention). */
    public static ResultSet addp(Integer a, Integer b) {
        SimpleResultSet rs = new SimpleResultSet();
        rs.addColumn("RETURN_STATUS", Types.INTEGER, 10, 0);
        rs.addColumn("B", Types.INTEGER, 10, 0);
        if (a != null) { // null when H2 asks only for the columns
            // a = 3, b = 4 gives the row (7, 30). A null b adds nothing to the status, so a = 2
            // with b null gives (2, 20).
            rs.addRow(a + (b == null ? 0 : b), a * 10);
        }
        return rs;
    }

    /**
     * A plain function rather than a result set: called as {? = call twice(?)}, its value arrives
     * as the status, so 21 gives 42.
     */
    public static int twice(int x) {
        return 2 * x;
    }

    /** Procedure bump(n, total INOUT, label OUT): return status n, total + n, label + "n" + n. */
    public static ResultSet bump(Integer n, Integer total, String label) {
        SimpleResultSet rs = new SimpleResultSet();
        rs.addColumn("RETURN_STATUS", Types.INTEGER, 10, 0);
        rs.addColumn("TOTAL", Types.INTEGER, 10, 0);
        rs.addColumn("LABEL", Types.VARCHAR, 20, 0);
        if (n != null) {
            // n = 3, total = 10 and a null label give (3, 13, "n3"), because a null label counts
            // as empty.
            rs.addRow(n, n + total, (label == null ? "" : label) + "n" + n);
        }
        return rs;
    }

    /** Procedure count_pets(a, b INOUT, label INOUT): b = a + b, label = b + " " + label. */
    public static ResultSet countPets(Integer a, Integer b, String label) {
        SimpleResultSet rs = new SimpleResultSet();
        rs.addColumn("RETURN_STATUS", Types.INTEGER, 10, 0);
        rs.addColumn("B", Types.INTEGER, 10, 0);
        rs.addColumn("LABEL", Types.VARCHAR, 20, 0);
        if (a != null) {
            // a = 3, b = 2, label "cats" give (0, 5, "5 cats"); the status here is the literal 0.
            rs.addRow(0, a + b, (a + b) + " " + label);
        }
        return rs;
    }

    private static Connection connect() throws SQLException {
        // User and password ride in the URL query, so each call yields a new logged-in connection.
        return DriverManager.getConnection(url + "?user=sa&password=secret");
    }

    @Test
    void connectsWithUrlFormsAndProperties() throws Exception {
        Properties info = new Properties();
        info.put("user", "sa");
        info.put("password", "secret");
        // The //host:port/database form selects the catalog named after the slash.
        try (Connection con = DriverManager.getConnection("jdbc:inetsyb://localhost:" + server.getPort() + "/public", info)) {
            assertEquals("public", con.getCatalog());
            assertTrue(con.isValid(5));
        }
        Connection con = connect();
        assertInstanceOf(TdsConnection.class, con);
        con.close();
        assertTrue(con.isClosed());

        // The values come from the URL. The test relies on seven entries in a fixed order, with
        // user at index 0, host at 2, port at 3 and database at 4.
        DriverPropertyInfo[] props = DriverManager.getDriver(url).getPropertyInfo(url + "?user=bob&database=db1", null);
        assertEquals(7, props.length);
        assertEquals("bob", props[0].value);
        assertEquals("localhost", props[2].value);
        assertEquals(String.valueOf(server.getPort()), props[3].value);
        assertEquals("db1", props[4].value);
    }

    @Test
    void queryReadsEachTypeWithGettersAndNulls() throws Exception {
        try (Connection con = connect(); Statement st = con.createStatement()) {
            st.execute("create table types(c char(3), v varchar(10), i int, s smallint, t tinyint, n numeric(10,2),"
                    + " f float, r real, m money, b bit, d datetime, sd smalldatetime, bi binary(2), vb varbinary(4))");
            st.executeUpdate("insert into types values('ab', 'xyz', -7, 300, 100, -12.34, 1.5, 2.25, 12.3456, 1,"
                    + " '2024-03-05 10:11:12.123', '2024-03-05 10:11:00', 0x0102, 0xff00)");
            st.executeUpdate("insert into types(c) values(null)");
            // The test expects the filled row first and the row of NULLs second.
            ResultSet rs = st.executeQuery("select * from types order by i desc");
            assertTrue(rs.next());
            // char(3) pads 'ab' with one trailing space.
            assertEquals("ab ", rs.getString(1));
            assertEquals("xyz", rs.getString("v"));
            assertEquals(-7, rs.getInt(3));
            assertEquals(300, rs.getShort(4));
            assertEquals(100, rs.getInt(5));
            assertEquals(new BigDecimal("-12.34"), rs.getBigDecimal(6));
            assertEquals(1.5, rs.getDouble(7));
            assertEquals(2.25f, rs.getFloat(8));
            // money keeps four decimals here: 12.3456 comes back exactly.
            assertEquals(new BigDecimal("12.3456"), rs.getBigDecimal(9));
            assertTrue(rs.getBoolean(10));
            assertEquals(Timestamp.valueOf("2024-03-05 10:11:12.123"), rs.getTimestamp(11));
            // getDate on a datetime keeps only the date part.
            assertEquals(java.sql.Date.valueOf("2024-03-05"), rs.getDate(11));
            assertEquals(Timestamp.valueOf("2024-03-05 10:11:00"), rs.getTimestamp(12));
            assertArrayEquals(new byte[] {1, 2}, rs.getBytes(13));
            // getString on varbinary gives the bytes as lowercase hex, so 0xff00 reads as "ff00".
            assertEquals("ff00", rs.getString(14));
            assertFalse(rs.wasNull());
            assertTrue(rs.next());
            // Only c was named in the insert, and every other column of that row took NULL, so
            // each getter sees NULL.
            for (int i = 1; i <= 14; i++) {
                assertNull(rs.getObject(i));
                assertTrue(rs.wasNull());
            }
            // A numeric getter on NULL yields 0, and only wasNull tells it apart from a real zero.
            assertEquals(0, rs.getInt(3));
            assertTrue(rs.wasNull());
            assertFalse(rs.next());
        }
    }

    @Test
    void updateCountsMoreResultsAndTransactions() throws Exception {
        try (Connection con = connect(); Statement st = con.createStatement()) {
            // A table creation reports 0 rows.
            assertEquals(0, st.executeUpdate("create table counts(id int, name varchar(10))"));
            assertEquals(1, st.executeUpdate("insert into counts values(1, 'one')"));
            assertEquals(1, st.executeUpdate("insert into counts values(2, 'two')"));
            assertEquals(2, st.executeUpdate("update counts set name = 'x'"));

            // The first of three results is an update count, so execute returns false, and
            // getUpdateCount gives 1 for the delete of id 2.
            assertFalse(st.execute("delete from counts where id = 2; select id from counts; delete from counts where id = 9"));
            assertEquals(1, st.getUpdateCount());
            assertTrue(st.getMoreResults());
            ResultSet rs = st.getResultSet();
            assertTrue(rs.next());
            assertEquals(1, rs.getInt(1));
            // The delete of id 9 matches nothing, giving false with count 0. The end of the
            // results is false with count -1.
            assertFalse(st.getMoreResults());
            assertEquals(0, st.getUpdateCount());
            assertFalse(st.getMoreResults());
            assertEquals(-1, st.getUpdateCount());

            // With autocommit off, rollback drops row 3 and commit keeps row 4. Id 2 was deleted
            // above, so ids 1 and 4 remain.
            con.setAutoCommit(false);
            st.executeUpdate("insert into counts values(3, 'three')");
            con.rollback();
            st.executeUpdate("insert into counts values(4, 'four')");
            con.commit();
            con.setAutoCommit(true);
            rs = st.executeQuery("select id from counts order by id");
            assertTrue(rs.next());
            assertEquals(1, rs.getInt(1));
            assertTrue(rs.next());
            assertEquals(4, rs.getInt(1));
            assertFalse(rs.next());
        }
    }

    @Test
    void preparedStatementParametersAndBatch() throws Exception {
        try (Connection con = connect(); Statement st = con.createStatement()) {
            st.execute("create table params(id int, name varchar(20), n numeric(10,2), f float, b bit, d datetime, vb varbinary(4), t tinyint)");
            PreparedStatement ps = con.prepareStatement("insert into params values(?, ?, ?, ?, ?, ?, ?, ?)");
            // Row i gets n = 1.25 * i, f = i / 2, b true for even i and the bytes {i, 9}. The
            // batch yields one update count per row.
            for (int i = 1; i <= 3; i++) {
                ps.setInt(1, i);
                ps.setString(2, "it's " + i);
                ps.setBigDecimal(3, new BigDecimal("1.25").multiply(BigDecimal.valueOf(i)));
                ps.setDouble(4, i / 2.0);
                ps.setBoolean(5, i % 2 == 0);
                ps.setTimestamp(6, Timestamp.valueOf("2020-01-02 03:04:05.5"));
                ps.setBytes(7, new byte[] {(byte) i, 9});
                ps.setByte(8, (byte) i);
                ps.addBatch();
            }
            assertArrayEquals(new int[] {1, 1, 1}, ps.executeBatch());
            ps.setInt(1, 4);
            ps.setNull(2, Types.VARCHAR);
            ps.setNull(3, Types.NUMERIC);
            ps.setNull(4, Types.DOUBLE);
            // setObject with a target type converts the strings "true" and a timestamp text to BIT
            // and TIMESTAMP.
            ps.setObject(5, "true", Types.BIT);
            ps.setObject(6, "2021-05-06 07:08:09", Types.TIMESTAMP);
            ps.setNull(7, Types.VARBINARY);
            ps.setShort(8, (short) 4);
            assertEquals(1, ps.executeUpdate());

            PreparedStatement q = con.prepareStatement("select name, n, f, b, d, vb from params where id = ? and name like ?");
            // setLong binds to the int column id. Row 2 holds n = 2.50, f = 1.0, b true and the
            // bytes {2, 9}.
            q.setLong(1, 2);
            q.setString(2, "it%");
            ResultSet rs = q.executeQuery();
            assertTrue(rs.next());
            assertEquals("it's 2", rs.getString(1));
            assertEquals(new BigDecimal("2.50"), rs.getBigDecimal(2));
            assertEquals(1.0, rs.getDouble(3));
            assertTrue(rs.getBoolean(4));
            assertEquals(Timestamp.valueOf("2020-01-02 03:04:05.5"), rs.getTimestamp(5));
            assertArrayEquals(new byte[] {2, 9}, rs.getBytes(6));
            assertFalse(rs.next());
            q.setInt(1, 4);
            q.setString(2, "%");
            assertFalse(q.executeQuery().next()); // a NULL name is not like '%'
        }
    }

    @Test
    void callableStatementReturnStatusAndOutParameters() throws Exception {
        try (Connection con = connect()) {
            // The leading ? is the return status, and index 3 is both input (4) and output.
            // addp(3, 4) thus gives status 7 and b = 3 * 10.
            CallableStatement cs = con.prepareCall("{? = call addp(?, ?)}");
            cs.registerOutParameter(1, Types.INTEGER);
            cs.setInt(2, 3);
            cs.setInt(3, 4);
            cs.registerOutParameter(3, Types.INTEGER);
            cs.execute();
            assertEquals(7, cs.getInt(1));
            assertEquals(30, cs.getInt(3));

            cs = con.prepareCall("{call addp(?, ?)}");
            // Named setters may come in any order; a = 7 gives b = 70.
            cs.setInt("b", 1);
            cs.setInt("a", 7);
            cs.registerOutParameter("b", Types.INTEGER);
            cs.execute();
            assertEquals(70, cs.getInt("b"));
            assertEquals(Integer.valueOf(70), cs.getObject(1)); // b was named first: index 1

            // The exec form marks the OUT parameter with output. A b set to NULL still goes out,
            // so b comes back as 2 * 10 = 20.
            cs = con.prepareCall("exec addp @a = ?, @b = ? output");
            cs.setInt(1, 2);
            cs.registerOutParameter(2, Types.INTEGER);
            cs.setNull(2, Types.INTEGER);
            cs.execute();
            assertEquals(20, cs.getInt("b"));

            cs = con.prepareCall("{? = call twice(?)}");
            cs.registerOutParameter(1, Types.INTEGER);
            cs.setInt(2, 21);
            cs.execute();
            assertEquals(42, cs.getInt(1));
            assertFalse(cs.wasNull());
        }
    }

    @Test
    void callableStatementRunsAgainWithNewInValues() throws Exception {
        try (Connection con = connect()) {
            // Index 1 is the status, 2 is n, 3 is total (IN OUT) and 4 is label (OUT only).
            CallableStatement cs = con.prepareCall("{? = call bump(?, ?, ?)}");
            cs.registerOutParameter(1, Types.INTEGER);
            cs.setInt(2, 3);
            cs.setInt(3, 10);
            cs.registerOutParameter(3, Types.INTEGER);
            cs.registerOutParameter(4, Types.VARCHAR);
            cs.execute();
            assertEquals(3, cs.getInt(1));
            assertEquals(13, cs.getInt(3));
            assertEquals("n3", cs.getString(4));
            // Only n changes. label, being OUT only, arrives null again and becomes "n5".
            cs.setInt(2, 5);
            cs.execute();
            assertEquals(5, cs.getInt(1));
            assertEquals(15, cs.getInt(3)); // the IN OUT sends 10 again, not its output
            assertEquals("n5", cs.getString(4));
        }
    }

    @Test
    void namedParametersSetOutOfOrder() throws Exception {
        try (Connection con = connect()) {
            // Set in the order label, b, a, the values still reach the procedure as a = 3, b = 2
            // and label "cats", giving b = 5 and label "5 cats".
            CallableStatement cs = con.prepareCall("{call count_pets(?, ?, ?)}");
            cs.setString("label", "cats");
            cs.setInt("b", 2);
            cs.setInt("a", 3);
            cs.registerOutParameter("b", Types.INTEGER);
            cs.registerOutParameter("label", Types.VARCHAR);
            cs.execute();
            assertEquals(5, cs.getInt("b"));
            assertEquals("5 cats", cs.getString("label"));
        }
    }

    @Test
    void serverCursorsScrollUpdateDeleteInsert() throws Exception {
        try (Connection con = connect(); Statement st = con.createStatement()) {
            st.execute("create table cur(id int not null, name varchar(10), n numeric(6,2))");
            st.execute("insert into cur values(1, 'a', 1.5); insert into cur values(2, 'b', 2.5); insert into cur values(3, 'c', 3.5)");
            Statement us = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
            ResultSet rs = us.executeQuery("select id, name, n from cur");
            // There is no order by, so the test relies on insertion order: absolute(2) lands on id
            // 2 and first() on id 1.
            assertTrue(rs.absolute(2));
            assertEquals("b", rs.getString(2));
            rs.updateString(2, "B");
            rs.updateRow();
            assertTrue(rs.first());
            rs.deleteRow();
            // The insert row leaves n unset; rows reads only id and name.
            rs.moveToInsertRow();
            rs.updateInt(1, 9);
            rs.updateString(2, "nine");
            rs.insertRow();
            rs.close();
            assertEquals("2=B 3=c 9=nine", rows(st, "cur"));

            // The cursor name lets a positioned update from another statement on the same
            // connection target this open result set; id > 2 puts its first row on id 3.
            PreparedStatement ps = con.prepareStatement("select id, name from cur where id > ? for update");
            ps.setInt(1, 2);
            ps.setCursorName("C1");
            rs = ps.executeQuery();
            assertTrue(rs.next());
            assertEquals(1, st.executeUpdate("update cur set name = 'pos' where current of C1"));
            rs.close();
            assertEquals("2=B 3=pos 9=nine", rows(st, "cur"));

            // Without setCursorName the result set still reports a name that works in where
            // current of.
            rs = con.createStatement().executeQuery("select id, name from cur where id = 9 for update");
            assertTrue(rs.next());
            assertEquals(1, st.executeUpdate("update cur set name = 'stmt' where current of " + rs.getCursorName()));
            rs.close();
            assertEquals("2=B 3=pos 9=stmt", rows(st, "cur"));
        }
    }

    @Test
    void maxRowsLimitsTheResultSets() throws Exception {
        try (Connection con = connect(); Statement st = con.createStatement()) {
            st.execute("create table six(id int)");
            for (int i = 1; i <= 6; i++) {
                st.executeUpdate("insert into six values(" + i + ")");
            }
            // setMaxRows(2) cuts the six rows to two.
            st.setMaxRows(2);
            ResultSet rs = st.executeQuery("select id from six order by id");
            assertTrue(rs.next());
            assertTrue(rs.next());
            assertFalse(rs.next());

            // The limit also holds for a scrollable result: last() stops at row 3, not row 6.
            PreparedStatement ps = con.prepareStatement("select id from six where id > ?", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            ps.setMaxRows(3);
            ps.setInt(1, 0);
            rs = ps.executeQuery(); // through a server cursor
            assertTrue(rs.last());
            assertEquals(3, rs.getRow());
        }
    }

    /**
     * Lists id=name pairs ordered by id and separated by single spaces, such as "2=B 3=c". Running
     * it on st closes any result set that st had open.
     */
    private static String rows(Statement st, String table) throws SQLException {
        ResultSet rs = st.executeQuery("select id, name from " + table + " order by id");
        StringBuilder s = new StringBuilder();
        while (rs.next()) {
            s.append(s.length() == 0 ? "" : " ").append(rs.getInt(1)).append('=').append(rs.getString(2));
        }
        return s.toString();
    }

    @Test
    void textAndImageAsLobsStringsAndStreams() throws Exception {
        try (Connection con = connect(); Statement st = con.createStatement()) {
            st.execute("create table lobs(id int, tx text, im image)");
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < 500; i++) {
                text.append("line ").append(i).append('\n');
            }
            byte[] image = new byte[3000];
            for (int i = 0; i < image.length; i++) {
                // The cast keeps the low 8 bits, so the byte pattern repeats every 256 bytes.
                image[i] = (byte) i;
            }
            PreparedStatement ps = con.prepareStatement("insert into lobs values(?, ?, ?)");
            ps.setInt(1, 1);
            ps.setString(2, text.toString());
            ps.setBytes(3, image);
            ps.executeUpdate();
            ps.setInt(1, 2);
            // The given lengths decide how much is read: the 5 chars of "short", and only the
            // first 400 of the 3000 image bytes.
            ps.setCharacterStream(2, new StringReader("short"), 5);
            ps.setBinaryStream(3, new ByteArrayInputStream(image), 400);
            ps.executeUpdate();

            ResultSet rs = st.executeQuery("select tx, im from lobs order by id");
            assertTrue(rs.next());
            Clob clob = rs.getClob(1);
            assertEquals(text.length(), clob.length());
            assertEquals("line 1\n", clob.getSubString(8, 7));
            assertEquals(text.toString(), rs.getString(1));
            assertArrayEquals(image, rs.getBlob(2).getBytes(1, 3000));
            assertArrayEquals(image, rs.getBinaryStream(2).readAllBytes());
            assertTrue(rs.next());
            assertEquals("short", rs.getString(1));
            assertEquals(400, rs.getBytes(2).length);
            // The column keeps its type name image.
            assertEquals("image", rs.getMetaData().getColumnTypeName(2));
        }
    }

    @Test
    void resultSetAndPreparedMetaData() throws Exception {
        try (Connection con = connect(); Statement st = con.createStatement()) {
            st.execute("create table meta(id int not null, name varchar(30), n numeric(8,3), m money)");
            ResultSetMetaData md = st.executeQuery("select id, name, n, m from meta").getMetaData();
            assertEquals(4, md.getColumnCount());
            // Unquoted names come back in upper case, as H2 stores them.
            assertEquals("NAME", md.getColumnName(2));
            assertEquals(Types.INTEGER, md.getColumnType(1));
            // id was declared not null; name was not.
            assertEquals(ResultSetMetaData.columnNoNulls, md.isNullable(1));
            assertEquals(Types.VARCHAR, md.getColumnType(2));
            // varchar(30) reports precision 30, and numeric(8,3) reports precision 8 and scale 3.
            assertEquals(30, md.getPrecision(2));
            assertEquals(ResultSetMetaData.columnNullable, md.isNullable(2));
            assertEquals(Types.NUMERIC, md.getColumnType(3));
            assertEquals(8, md.getPrecision(3));
            assertEquals(3, md.getScale(3));
            // money keeps its type name and is flagged as currency.
            assertEquals("money", md.getColumnTypeName(4));
            assertTrue(md.isCurrency(4));

            PreparedStatement ps = con.prepareStatement("select name, n from meta where id = ?");
            // Metadata is available before the statement runs, with its parameter still unbound.
            ResultSetMetaData pmd = ps.getMetaData();
            assertEquals(2, pmd.getColumnCount());
            assertEquals("N", pmd.getColumnName(2));
        }
    }

    @Test
    void propertiesReusedForAnotherUrlConnectToThatUrl() throws Exception {
        int closedPort;
        // Opening and closing a ServerSocket on port 0 yields a port where nothing listens, so the
        // first attempt fails.
        try (ServerSocket free = new ServerSocket(0)) {
            closedPort = free.getLocalPort();
        }
        Properties info = new Properties();
        info.put("user", "sa");
        info.put("password", "secret");
        // The failed attempt must leave info usable for the next URL.
        assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:inetsyb:localhost:" + closedPort, info));
        // the same Properties again, now for the right port
        try (Connection con = DriverManager.getConnection(url, info)) {
            assertFalse(con.isClosed());
        }
    }

    @Test
    void binaryStreamThatArrivesInPartsIsStoredWhole() throws Exception {
        try (Connection con = connect(); Statement st = con.createStatement()) {
            st.execute("create table parts(id int not null, b varbinary(8))");
            // The row starts with a single byte, which the update must replace with all six.
            st.executeUpdate("insert into parts values(1, 0x00)");
            ResultSet rs = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE)
                    .executeQuery("select id, b from parts");
            assertTrue(rs.next());
            // a SequenceInputStream hands out one part per read call
            rs.updateBinaryStream(2, new java.io.SequenceInputStream(new ByteArrayInputStream(new byte[] {1, 2, 3}),
                    new ByteArrayInputStream(new byte[] {4, 5, 6})), 6);
            rs.updateRow();
            rs.close();
            rs = st.executeQuery("select b from parts where id = 1");
            assertTrue(rs.next());
            assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6}, rs.getBytes(1));
        }
    }

    @Test
    void wrongPasswordGivesTheServersError() {
        SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url + "?user=sa&password=wrong"));
        // Both the error code 4002 and the message text come from the server's refusal of the
        // login.
        assertEquals(4002, e.getErrorCode());
        assertEquals("Login failed.", e.getMessage());
    }

    @Test
    void sqlErrorsComeWithTheirNumbers() throws Exception {
        try (Connection con = connect(); Statement st = con.createStatement()) {
            // A missing table, a missing procedure and an unknown database each raise their own
            // server error number, and none of them ends the session.
            SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("select * from nosuch"));
            assertEquals(208, e.getErrorCode());
            e = assertThrows(SQLException.class, () -> con.prepareCall("{call nosuchproc}").execute());
            assertEquals(2812, e.getErrorCode());
            e = assertThrows(SQLException.class, () -> con.setCatalog("nodb"));
            assertEquals(911, e.getErrorCode());
            assertEquals(1, st.executeQuery("select 1").getMetaData().getColumnCount()); // the session goes on
        }
    }

    @Test
    void unboundParameterAndClosedStatementAreRefused() throws Exception {
        try (Connection con = connect()) {
            PreparedStatement ps = con.prepareStatement("select 1 where 1 = ?");
            // Executing with parameter 1 unbound fails with SQLState 07001. After binding it, the
            // same statement runs.
            SQLException e = assertThrows(SQLException.class, ps::executeQuery);
            assertEquals("07001", e.getSQLState());
            ps.setInt(1, 1);
            assertTrue(ps.executeQuery().next());
            ps.close();
            // Once closed, both the prepared and the plain statement refuse to execute.
            assertThrows(SQLException.class, ps::executeQuery);
            Statement st = con.createStatement();
            st.close();
            assertThrows(SQLException.class, () -> st.execute("select 1"));
        }
    }

    @Test
    void resetByTheServerClosesTheConnection() throws Exception {
        // a relay to the stand-in that resets the driver's socket, as a server that went away does
        try (ServerSocket relay = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Holds the relay's socket toward the driver so the main thread can reset it.
            Socket[] client = new Socket[1];
            Thread accept = new Thread(() -> {
                // down faces the driver and up faces the server; two threads copy bytes in each
                // direction.
                try (Socket down = relay.accept(); Socket up = new Socket(InetAddress.getLoopbackAddress(), server.getPort())) {
                    client[0] = down;
                    new Thread(() -> pump(up, down)).start();
                    pump(down, up);
                } catch (IOException e) {
                    // the reset ends it
                }
            });
            accept.start();
            // getConnection can return only after the login has passed through the pumps, and the
            // pumps start after client[0] is set.
            Connection con = DriverManager.getConnection("jdbc:inetsyb:localhost:" + relay.getLocalPort() + "?user=sa&password=secret");
            // Linger on with timeout 0 makes close send a TCP reset instead of a normal shutdown.
            client[0].setSoLinger(true, 0);
            client[0].close();
            // Waits until the pump toward the server ends. By then try-with-resources has closed
            // the relay's socket to the server as well.
            accept.join();
            Statement st = con.createStatement();
            // The next query meets the broken socket and must fail with an SQLException.
            assertThrows(SQLException.class, () -> st.executeQuery("select 1"));
            assertTrue(con.isClosed()); // so a pool drops it
        }
    }

    /**
     * Copies bytes until end of stream or an IOException; either one ends the pump quietly.
     */
    private static void pump(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException e) {
            // closed
        }
    }

    @Test
    void failingBatchReportsTheCountsBefore() throws Exception {
        try (Connection con = connect(); Statement st = con.createStatement()) {
            st.execute("create table batch(id int not null)");
            // The second entry puts NULL into a not null column, so the batch fails there.
            PreparedStatement ps = con.prepareStatement("insert into batch values(?)");
            ps.setInt(1, 1);
            ps.addBatch();
            ps.setNull(1, Types.INTEGER);
            ps.addBatch();
            ps.setInt(1, 3);
            ps.addBatch();
            BatchUpdateException e = assertThrows(BatchUpdateException.class, ps::executeBatch);
            // Only the first entry's count comes back, with error code 515.
            assertArrayEquals(new int[] {1}, e.getUpdateCounts());
            assertEquals(515, e.getErrorCode());

            // A plain statement batch behaves alike: the insert into the missing table stops it
            // after one count.
            st.addBatch("insert into batch values(5)");
            st.addBatch("insert into nosuch values(1)");
            e = assertThrows(BatchUpdateException.class, st::executeBatch);
            assertArrayEquals(new int[] {1}, e.getUpdateCounts());
        }
    }
}
