/*
 * Checks the pool driver on top of H2: a jdbc:inetpool: URL followed by a driver URL yields a
 * PConnection handle over a physical connection, and closing the handle makes its statements fail
 * while the physical connection stays open for the next getConnection. The second test checks that
 * PoolDataSource keeps its URL and Properties as given, hides the password in toString, and
 * compares equal to another data source built from equal settings.
 */
package com.inet.pool;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * The pool through its driver URL, with H2 as the pooled driver.
 */
class PoolDriverTest {

    @Test
    void pooledConnectionRunsSqlAndIsReused() throws Exception {
        // The pool driver class is loaded before DriverManager is asked for a jdbc:inetpool: URL.
        Class.forName("com.inet.pool.PoolDriver");
        // Everything after jdbc:inetpool: is the URL of the pooled driver, here an in-memory H2
        // database.
        String url = "jdbc:inetpool:jdbc:h2:mem:pooltest";
        Connection first = DriverManager.getConnection(url, "sa", "");
        // The test reads the physicalConnection field directly to compare it with the one the next
        // handle gets.
        Connection physical = ((PConnection) first).physicalConnection;
        Statement st = first.createStatement();
        st.executeUpdate("create table t(id int primary key, name varchar(20))");
        PreparedStatement ps = first.prepareStatement("insert into t values(?, ?)");
        ps.setInt(1, 1);
        ps.setString(2, "one");
        assertEquals(1, ps.executeUpdate());
        ResultSet rs = st.executeQuery("select name from t where id = 1");
        assertTrue(rs.next());
        assertEquals("one", rs.getString(1));
        // getStatement returns the pool's statement st, not the statement of the physical
        // connection.
        assertSame(st, rs.getStatement());
        // H2 stores the unquoted name t as T, so the metadata lookup asks for "T".
        assertTrue(first.getMetaData().getTables(null, null, "T", null).next());
        first.close();

        // the handle is closed, the physical connection goes back to the pool
        assertThrows(SQLException.class, () -> st.executeQuery("select 1"));
        assertFalse(physical.isClosed());
        Connection second = DriverManager.getConnection(url, "sa", "");
        assertNotSame(first, second);
        // A new handle is handed out over the same physical connection, and the table created
        // through the first handle is still there.
        assertSame(physical, ((PConnection) second).physicalConnection);
        ResultSet count = second.createStatement().executeQuery("select count(*) from t");
        assertTrue(count.next());
        assertEquals(1, count.getInt(1));
        second.close();
        // Emptying the default pool keeps this physical connection from being handed to other
        // tests.
        PoolManager.getDefault().closeAll();
    }

    @Test
    void dataSourceKeepsItsTemplateAndHidesThePassword() throws Exception {
        // H2 is loaded here because PoolDataSource is used directly, without the pool driver URL.
        Class.forName("org.h2.Driver");
        Properties props = new Properties();
        props.setProperty("user", "sa");
        props.setProperty("password", "secret");
        PoolDataSource ds = new PoolDataSource("jdbc:h2:mem:pooltemplate", props);
        PoolDataSource same = new PoolDataSource("jdbc:h2:mem:pooltemplate", (Properties) props.clone());
        assertFalse(ds.toString().contains("secret"));
        // A pooled connection for another account is opened and closed; afterwards the caller's
        // Properties still say sa, and ds still equals same in value and hash code.
        ds.getPooledConnection("other", "").close();
        assertEquals("sa", props.getProperty("user"));
        assertEquals(same, ds);
        assertEquals(same.hashCode(), ds.hashCode());
    }
}
