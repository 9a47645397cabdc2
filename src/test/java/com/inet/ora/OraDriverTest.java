/*
 * Drives OraDriver through DriverManager with jdbc:inetora:host:port:service URLs against a
 * DatabaseServer started once on a free port, backed by an in-memory H2 database in Oracle mode.
 * The tests cover URL and property forms, login errors, failover across addresses, statement
 * limits, column type reading, update counts, transactions and result set metadata. All tests
 * share one database, so each creates its own table under a distinct name. The private count
 * helper reads tx_t only and serves the transaction test.
 */
package com.inet.ora;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.Date;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.inet.ora.standin.DatabaseServer;

/**
 * The Oracle driver through DriverManager and its jdbc:inetora: URL, against the stand-in
 * database server.
 */
class OraDriverTest {

    private static DatabaseServer server;
    /**
     * Built once the port is known, from host localhost, the server's port and service orcl.
     */
    private static String url;

    @BeforeAll
    static void startServer() throws Exception {
        // The in-memory database name differs from the data source tests, so tables created in one
        // class are not seen in the other.
        server = new DatabaseServer(0, "scott/tiger", "orcl", "jdbc:h2:mem:oradriver;MODE=Oracle;DB_CLOSE_DELAY=-1");
        server.start();
        url = "jdbc:inetora:localhost:" + server.getPort() + ":orcl";
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    private static Connection connect() throws SQLException {
        return DriverManager.getConnection(url, "scott", "tiger");
    }

    @Test
    void connectsWithUrlFormsAndCloses() throws Exception {
        Connection con = connect();
        // getDriver confirms that OraDriver claims this URL prefix.
        assertInstanceOf(OraDriver.class, DriverManager.getDriver(url));
        assertFalse(con.isClosed());
        assertTrue(con.isValid(5));
        con.close();
        assertTrue(con.isClosed());
        // isValid on a closed connection answers false rather than throwing.
        assertFalse(con.isValid(5));

        // the service as a property, host and port alone in the URL
        Properties props = new Properties();
        // Upper-case SCOTT and ORCL still log in, so user and service match regardless of case.
        props.setProperty("user", "SCOTT");
        props.setProperty("password", "tiger");
        props.setProperty("service", "ORCL");
        try (Connection byService = DriverManager.getConnection("jdbc:inetora:localhost:" + server.getPort(), props)) {
            assertTrue(byService.isValid(5));
        }

        Driver driver = DriverManager.getDriver(url);
        // Even with empty Properties the service from the URL is reported under the name sid among
        // 25 entries, so this count changes whenever the driver gains or loses a property.
        DriverPropertyInfo[] info = driver.getPropertyInfo(url, new Properties());
        assertEquals(25, info.length);
        assertTrue(Arrays.stream(info).anyMatch(p -> p.name.equals("sid") && "orcl".equals(p.value)));
    }

    @Test
    void loginErrorsCarryTheServerCode() throws Exception {
        SQLException password = assertThrows(SQLException.class, () -> DriverManager.getConnection(url, "scott", "wrong"));
        assertEquals(1017, password.getErrorCode());
        SQLException service = assertThrows(SQLException.class,
                () -> DriverManager.getConnection("jdbc:inetora:localhost:" + server.getPort() + ":nosuch", "scott", "tiger"));
        // A service name the server does not know gives error code 12514 rather than the password
        // error.
        assertEquals(12514, service.getErrorCode());
    }

    @Test
    void failoverSkipsAnAddressThatRefuses() throws Exception {
        // Binding port 0 and then closing the socket yields a port that is very likely unused, so
        // connecting to it is refused.
        int refusing;
        try (ServerSocket free = new ServerSocket(0)) {
            refusing = free.getLocalPort();
        }
        Properties props = new Properties();
        props.setProperty("user", "scott");
        props.setProperty("password", "tiger");
        // With failover on and load balancing off, the refused URL address is tried first and
        // host1/port1 is the next address in fixed order.
        props.setProperty("failover", "true");
        props.setProperty("loadbalance", "false");
        props.setProperty("host1", "localhost");
        props.setProperty("port1", Integer.toString(server.getPort()));
        try (Connection con = DriverManager.getConnection("jdbc:inetora:localhost:" + refusing + ":orcl", props)) {
            assertTrue(con.isValid(5));
        }
        // Without failover the refused address is final, and the socket's IOException is kept as
        // the cause.
        props.setProperty("failover", "false");
        SQLException refused = assertThrows(SQLException.class,
                () -> DriverManager.getConnection("jdbc:inetora:localhost:" + refusing + ":orcl", props));
        assertInstanceOf(java.io.IOException.class, refused.getCause());
    }

    @Test
    void onePropertiesObjectServesTwoUrls() throws Exception {
        int refusing;
        try (ServerSocket free = new ServerSocket(0)) {
            refusing = free.getLocalPort();
        }
        Properties props = new Properties();
        props.setProperty("user", "scott");
        props.setProperty("password", "tiger");
        try (Connection con = DriverManager.getConnection(url, props)) {
            assertTrue(con.isValid(5));
        }
        // the second URL's address counts, not the first one's
        assertThrows(SQLException.class,
                () -> DriverManager.getConnection("jdbc:inetora:localhost:" + refusing + ":orcl", props));
        // The driver must not write the first URL's host into the caller's Properties, or the
        // second call would have reached the working server.
        assertNull(props.getProperty("host"));
    }

    @Test
    void maxFieldSizeCutsTextButNotNumbersOrDates() throws Exception {
        try (Connection con = connect(); Statement st = con.createStatement()) {
            // maxFieldSize 3 truncates character data to three characters; numbers and dates come
            // back whole.
            st.setMaxFieldSize(3);
            ResultSet rs = st.executeQuery("select 'abcdef', 123456789, DATE '2026-12-17' from dual");
            assertTrue(rs.next());
            assertEquals("abc", rs.getString(1));
            assertEquals(123456789, rs.getInt(2));
            assertEquals(Date.valueOf("2026-12-17"), rs.getDate(3));
        }
    }

    @Test
    void queryReadsEveryColumnType() throws Exception {
        try (Connection con = connect(); Statement st = con.createStatement()) {
            st.executeUpdate("create table types_t(id integer, name varchar2(20), code char(3), amount number(12,2), "
                    + "big number(20), d date, ts timestamp, r raw(4))");
            assertEquals(1, st.executeUpdate("insert into types_t values(1, 'apple', 'ab', -1234.5, 12345678901234567890, "
                    + "DATE '2026-12-17', TIMESTAMP '2026-12-17 10:11:12.123456', HEXTORAW('CAFE01'))"));
            // Only id is set, so every other column of row 2 is null for the checks below.
            assertEquals(1, st.executeUpdate("insert into types_t(id) values(2)"));

            ResultSet rs = st.executeQuery("select * from types_t order by id");
            assertTrue(rs.next());
            assertEquals(1, rs.getInt("ID"));
            assertEquals("apple", rs.getString(2));
            // char(3) pads 'ab' to three characters with a trailing blank.
            assertEquals("ab ", rs.getString("CODE"));
            // The scale 2 of number(12,2) shows as -1234.50; getLong drops the fraction to give
            // -1234.
            assertEquals(new BigDecimal("-1234.50"), rs.getBigDecimal(4));
            assertEquals(-1234.5, rs.getDouble(4));
            assertEquals(-1234L, rs.getLong(4));
            // Twenty digits exceed the range of long, so only getBigDecimal can hold this value
            // exactly.
            assertEquals(new BigDecimal("12345678901234567890"), rs.getBigDecimal("BIG"));
            assertEquals(Date.valueOf("2026-12-17"), rs.getDate("D"));
            assertEquals(Timestamp.valueOf("2026-12-17 10:11:12.123456"), rs.getTimestamp("TS"));
            assertArrayEquals(new byte[] {(byte) 0xCA, (byte) 0xFE, 1}, rs.getBytes("R"));
            // getString on a raw column gives the bytes as upper-case hex.
            assertEquals("CAFE01", rs.getString("R"));
            assertEquals("apple", rs.getObject(2));
            assertFalse(rs.wasNull());

            assertTrue(rs.next());
            assertNull(rs.getString(2));
            assertTrue(rs.wasNull());
            // A null number reads as 0 from getInt, so wasNull is the only way to tell it from a
            // stored zero.
            assertEquals(0, rs.getInt(4));
            assertTrue(rs.wasNull());
            assertNull(rs.getBigDecimal(4));
            assertNull(rs.getTimestamp("TS"));
            assertNull(rs.getBytes("R"));
            assertFalse(rs.next());
            rs.close();
        }
    }

    @Test
    void updatesReturnCountsAndExecuteTellsTheResult() throws Exception {
        try (Connection con = connect(); Statement st = con.createStatement()) {
            assertEquals(0, st.executeUpdate("create table counts_t(id number(5), v varchar2(10))"));
            // system_range(1, 3) yields the numbers 1 to 3, so three rows are inserted in one
            // statement.
            assertEquals(3, st.executeUpdate("insert into counts_t select x, 'v' || x from system_range(1, 3)"));
            assertEquals(2, st.executeUpdate("update counts_t set v = 'w' where id > 1"));
            assertEquals(1, st.executeUpdate("delete from counts_t where id = 3"));

            assertTrue(st.execute("select v from counts_t order by id"));
            // When execute reports a result set, the update count is -1.
            assertEquals(-1, st.getUpdateCount());
            ResultSet rs = st.getResultSet();
            assertTrue(rs.next());
            assertEquals("v1", rs.getString(1));
            // id 3 was deleted above, so this delete removes the remaining two rows and produces
            // no result set.
            assertFalse(st.execute("delete from counts_t"));
            assertEquals(2, st.getUpdateCount());
            assertNull(st.getResultSet());
            assertEquals(0, st.executeUpdate("drop table counts_t"));
        }
    }

    @Test
    void maxRowsAndFetchSizeOverSeveralBlocks() throws Exception {
        try (Connection con = connect(); Statement st = con.createStatement()) {
            st.executeUpdate("create table many_t as select x id from system_range(1, 50)");
            // If each fetch brings 7 rows, the 50 rows take 8 fetches with one row in the last;
            // the loop checks that none is lost or repeated where one fetch ends and the next
            // begins.
            st.setFetchSize(7);
            ResultSet rs = st.executeQuery("select id from many_t order by id");
            int n = 0;
            while (rs.next()) {
                assertEquals(++n, rs.getInt(1));
            }
            assertEquals(50, n);

            // maxRows 12 must stop the result at 12 rows even though 12 is not a multiple of the
            // fetch size 7.
            st.setMaxRows(12);
            rs = st.executeQuery("select id from many_t order by id");
            n = 0;
            while (rs.next()) {
                n++;
            }
            assertEquals(12, n);
        }
    }

    @Test
    void sqlErrorsAndClosedObjects() throws Exception {
        try (Connection con = connect()) {
            Statement st = con.createStatement();
            SQLException missing = assertThrows(SQLException.class, () -> st.executeQuery("select * from no_such_table"));
            // The vendor code is 942 for an unknown table and 904 for an unknown column.
            assertEquals(942, missing.getErrorCode());
            SQLException column = assertThrows(SQLException.class, () -> st.executeQuery("select nosuch from dual"));
            assertEquals(904, column.getErrorCode());

            ResultSet rs = st.executeQuery("select 1 from dual");
            assertTrue(rs.next());
            rs.close();
            // a closed result set answers next() with false
            assertFalse(rs.next());
            st.close();
            // A closed statement throws, unlike the closed result set above.
            assertThrows(SQLException.class, () -> st.executeQuery("select 1 from dual"));
        }
    }

    @Test
    void transactionsCommitAndRollBack() throws Exception {
        // Two connections, so the reader sees only what the writer has committed.
        try (Connection writer = connect(); Connection reader = connect()) {
            writer.createStatement().executeUpdate("create table tx_t(id number(5))");
            writer.setAutoCommit(false);
            Statement st = writer.createStatement();
            st.executeUpdate("insert into tx_t values(1)");
            // The uncommitted insert is invisible to the other connection.
            assertEquals(0, count(reader));
            writer.commit();
            assertEquals(1, count(reader));

            st.executeUpdate("insert into tx_t values(2)");
            writer.rollback();
            assertEquals(1, count(reader));
            // After the rollback the writer, too, sees only the committed row.
            assertEquals(1, count(writer));
        }
    }

    /**
     * Counts tx_t for the transaction test and leaves its statement to close with the connection.
     */
    private static int count(Connection con) throws SQLException {
        ResultSet rs = con.createStatement().executeQuery("select count(*) from tx_t");
        assertTrue(rs.next());
        return rs.getInt(1);
    }

    @Test
    void resultSetMetaDataDescribesTheColumns() throws Exception {
        try (Connection con = connect(); Statement st = con.createStatement()) {
            st.executeUpdate("create table meta_t(id number(10) not null, name varchar2(30), price number(8,2), d date)");
            ResultSetMetaData md = st.executeQuery("select id, name, price, d from meta_t").getMetaData();
            assertEquals(4, md.getColumnCount());
            assertEquals("NAME", md.getColumnName(2));
            assertEquals(Types.VARCHAR, md.getColumnType(2));
            assertEquals(Types.DECIMAL, md.getColumnType(3));
            // Precision and scale come straight from number(8,2).
            assertEquals(8, md.getPrecision(3));
            assertEquals(2, md.getScale(3));
            // The DATE column is reported as TIMESTAMP.
            assertEquals(Types.TIMESTAMP, md.getColumnType(4));
            assertEquals(ResultSetMetaData.columnNoNulls, md.isNullable(1));
            assertEquals(ResultSetMetaData.columnNullable, md.isNullable(2));
            // mapNumbers (on by default) reports NUMBER(10) as a whole-number type
            assertEquals(Types.BIGINT, md.getColumnType(1));
        }
        // The same table read through a connection with mapNumbers off, where NUMBER(10) reports
        // DECIMAL instead of BIGINT.
        Properties props = new Properties();
        props.setProperty("user", "scott");
        props.setProperty("password", "tiger");
        props.setProperty("mapNumbers", "false");
        try (Connection con = DriverManager.getConnection(url, props)) {
            ResultSet rs = con.createStatement().executeQuery("select id from meta_t");
            assertEquals(Types.DECIMAL, rs.getMetaData().getColumnType(1));
        }
    }
}
