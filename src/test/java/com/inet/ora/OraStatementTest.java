package com.inet.ora;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.inet.ora.standin.DatabaseServer;

/**
 * Prepared and callable statements, generated keys, cancel and transactions of the Oracle driver,
 * through DriverManager against the stand-in database server.
 */
class OraStatementTest {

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
}
