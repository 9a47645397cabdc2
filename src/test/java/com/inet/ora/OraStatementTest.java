package com.inet.ora;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.inet.ora.standin.DatabaseServer;

/**
 * Prepared and callable statements, generated keys, cancel and transactions of the Oracle driver,
 * through DriverManager against the stand-in database server.
 */
public class OraStatementTest {

    private static DatabaseServer server;
    private static String url;

    @BeforeAll
    static void startServer() throws Exception {
        server = new DatabaseServer(0, "scott/tiger", "orcl", "jdbc:h2:mem:orastatement;MODE=Oracle;DB_CLOSE_DELAY=-1");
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
    void generatedKeysAndRowids() throws Exception {
        try (Connection con = connect(); Statement st = con.createStatement()) {
            st.executeUpdate("create table keys_t(id number(5) primary key, name varchar2(20))");
            assertEquals(1, st.executeUpdate("insert into keys_t values(7, 'seven')", Statement.RETURN_GENERATED_KEYS));
            ResultSet keys = st.getGeneratedKeys();
            assertTrue(keys.next());
            assertEquals(7, keys.getInt(1));
            assertEquals("seven", keys.getString(2));
            assertFalse(keys.next());

            assertTrue(!st.execute("insert into keys_t values(8, 'eight')", new int[] {1}));
            keys = st.getGeneratedKeys();
            assertTrue(keys.next());
            assertEquals(8, keys.getInt(1));
            st.executeUpdate("insert into keys_t values(9, 'nine')", new String[] {"NAME"});
            keys = st.getGeneratedKeys();
            assertTrue(keys.next());
            assertEquals("nine", keys.getString(1));
            assertEquals(1, keys.getMetaData().getColumnCount());
            // no keys asked: none
            st.executeUpdate("insert into keys_t values(10, 'ten')");
            assertNull(st.getGeneratedKeys());

            PreparedStatement ps = con.prepareStatement("insert into keys_t values(?, ?)", Statement.RETURN_GENERATED_KEYS);
            ps.setInt(1, -3);
            ps.setString(2, "minus");
            assertEquals(1, ps.executeUpdate());
            keys = ps.getGeneratedKeys();
            assertTrue(keys.next());
            assertEquals(-3, keys.getInt(1));
            ps = con.prepareStatement("insert into keys_t values(?, ?)", new String[] {"ID"});
            ps.setInt(1, 11);
            ps.setString(2, "eleven");
            ps.execute();
            keys = ps.getGeneratedKeys();
            assertTrue(keys.next());
            assertEquals(11, keys.getInt(1));

            // the same row has the same 18-character rowid, selected alone or qualified, and finds its row
            ResultSet rs = st.executeQuery("select rowid, k.rowid, name from keys_t k where id = 7");
            assertTrue(rs.next());
            String rowid = rs.getString(1);
            assertEquals(18, rowid.length());
            assertEquals(rowid, rs.getString(2));
            assertEquals("ROWID", rs.getMetaData().getColumnName(1));
            rs = st.executeQuery("select name from keys_t where rowid = '" + rowid + "' for update");
            assertTrue(rs.next());
            assertEquals("seven", rs.getString(1));
            ps = con.prepareStatement("select name from keys_t where rowid = ?");
            ps.setBytes(1, rowid.getBytes());
            rs = ps.executeQuery();
            assertTrue(rs.next());
            assertEquals("seven", rs.getString(1));
        }
    }

    // routines that the test defines on the stand-in; OUT and INOUT parameters are one-element arrays

    public static void raise(BigDecimal percent, BigDecimal[] salary, String[] note) {
        salary[0] = salary[0].multiply(BigDecimal.ONE.add(percent.movePointLeft(2)));
        note[0] = "raised by " + percent;
    }

    public static void kinds(int[] i, double[] d, Timestamp[] t, byte[][] b, String[] s) {
        i[0] = 42;
        d[0] = 2.5;
        t[0] = Timestamp.valueOf("2026-12-17 10:11:12.5");
        b[0] = new byte[] {1, 2};
        s[0] = null;
    }

    public static ResultSet numbers(Connection con, int from) throws SQLException {
        PreparedStatement ps = con.prepareStatement("select x from system_range(?, 5)");
        ps.setInt(1, from);
        return ps.executeQuery();
    }

    public static int fail(int value) throws SQLException {
        throw new SQLException("ORA-20001: bad value " + value, "72000", 20001);
    }

    @Test
    void callableStatementsWithInOutAndInOutParameters() throws Exception {
        try (Connection con = connect(); Statement st = con.createStatement()) {
            for (String name : new String[] {"raise", "kinds", "numbers", "fail"}) {
                st.execute("create alias if not exists " + name + "_p for \"" + OraStatementTest.class.getName() + "." + name + "\"");
            }
            CallableStatement cs = con.prepareCall("{? = call upper(?)}");
            cs.registerOutParameter(1, Types.VARCHAR);
            cs.setString(2, "abc");
            assertFalse(cs.execute());
            assertEquals("ABC", cs.getString(1));
            assertFalse(cs.wasNull());

            cs = con.prepareCall("{call raise_p(?, ?, ?)}");
            cs.setInt(1, 10);
            cs.setBigDecimal(2, new BigDecimal("1000"));
            cs.registerOutParameter(2, Types.DECIMAL);
            cs.registerOutParameter(3, Types.VARCHAR);
            cs.execute();
            assertEquals(0, new BigDecimal("1100").compareTo(cs.getBigDecimal(2)));
            assertEquals("raised by 10", cs.getString(3));

            cs = con.prepareCall("begin kinds_p(:1, :2, :3, :4, :5); end;");
            cs.registerOutParameter(1, Types.INTEGER);
            cs.registerOutParameter(2, Types.DOUBLE);
            cs.registerOutParameter(3, Types.TIMESTAMP);
            cs.registerOutParameter(4, Types.VARBINARY);
            cs.registerOutParameter(5, Types.VARCHAR);
            cs.execute();
            assertEquals(42, cs.getInt(1));
            assertEquals(42, cs.getObject(1));
            assertEquals(2.5, cs.getDouble(2));
            assertEquals(Timestamp.valueOf("2026-12-17 10:11:12.5"), cs.getTimestamp(3));
            assertArrayEquals(new byte[] {1, 2}, cs.getBytes(4));
            assertNull(cs.getString(5));
            assertTrue(cs.wasNull());

            cs = con.prepareCall("begin :1 := numbers_p(:2); end;");
            cs.registerOutParameter(1, -10);
            cs.setInt(2, 3);
            cs.execute();
            ResultSet rs = (ResultSet) cs.getObject(1);
            for (int i = 3; i <= 5; i++) {
                assertTrue(rs.next());
                assertEquals(i, rs.getInt(1));
            }
            assertFalse(rs.next());

            CallableStatement failing = con.prepareCall("{? = call fail_p(?)}");
            failing.registerOutParameter(1, Types.INTEGER);
            failing.setInt(2, 5);
            SQLException e = assertThrows(SQLException.class, failing::execute);
            assertEquals(20001, e.getErrorCode());
            assertTrue(e.getMessage().contains("ORA-20001: bad value 5"), e.getMessage());
            CallableStatement unknown = con.prepareCall("{call no_such_p(?)}");
            unknown.setInt(1, 1);
            assertEquals(6550, assertThrows(SQLException.class, unknown::execute).getErrorCode());
        }
    }
}
