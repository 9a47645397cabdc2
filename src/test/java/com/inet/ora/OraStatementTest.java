/*
 * Drives the driver's statements over a shared H2 database in Oracle mode behind DatabaseServer.
 * It covers generated keys and rowids, callable statements in several call syntaxes and by
 * parameter name, binding each parameter kind, the prepare and cursor pools, batches, cancel and
 * query timeout, savepoints and isolation, JDBC escapes, failover connects and error paths. The
 * four public static methods become database routines through H2 aliases named after them with a
 * _p suffix, and the callable tests create these before calling them. Each test opens its own
 * connections, through connect or a Properties object, and makes its own tables. count is the one
 * shared helper.
 */
package com.inet.ora;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.BatchUpdateException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Properties;
import java.util.TimeZone;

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
        // The server is given port 0, so the URL uses getPort afterwards. DB_CLOSE_DELAY=-1 keeps
        // the in-memory database, and the aliases made in it, alive between connections.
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
            // RETURN_GENERATED_KEYS returns the whole inserted row, both id and name, not just a
            // key column.
            assertEquals(1, st.executeUpdate("insert into keys_t values(7, 'seven')", Statement.RETURN_GENERATED_KEYS));
            ResultSet keys = st.getGeneratedKeys();
            assertTrue(keys.next());
            assertEquals(7, keys.getInt(1));
            assertEquals("seven", keys.getString(2));
            assertFalse(keys.next());

            // execute returns false for an update count. The index array asks for column 1, the
            // id, only.
            assertTrue(!st.execute("insert into keys_t values(8, 'eight')", new int[] {1}));
            keys = st.getGeneratedKeys();
            assertTrue(keys.next());
            assertEquals(8, keys.getInt(1));
            // Asking by name returns just NAME, as the single column in the metadata shows.
            st.executeUpdate("insert into keys_t values(9, 'nine')", new String[] {"NAME"});
            keys = st.getGeneratedKeys();
            assertTrue(keys.next());
            assertEquals("nine", keys.getString(1));
            assertEquals(1, keys.getMetaData().getColumnCount());
            // no keys asked: none
            st.executeUpdate("insert into keys_t values(10, 'ten')");
            assertNull(st.getGeneratedKeys());

            // A prepared insert returns the bound id, the negative value included, in its key set.
            PreparedStatement ps = con.prepareStatement("insert into keys_t values(?, ?)", Statement.RETURN_GENERATED_KEYS);
            ps.setInt(1, -3);
            ps.setString(2, "minus");
            assertEquals(1, ps.executeUpdate());
            keys = ps.getGeneratedKeys();
            assertTrue(keys.next());
            assertEquals(-3, keys.getInt(1));
            // Naming ID on a prepared statement returns the bound 11 through execute as well as
            // through executeUpdate.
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
            // The rowid text works as a literal in a FOR UPDATE query.
            rs = st.executeQuery("select name from keys_t where rowid = '" + rowid + "' for update");
            assertTrue(rs.next());
            assertEquals("seven", rs.getString(1));
            ps = con.prepareStatement("select name from keys_t where rowid = ?");
            // The same rowid text, bound as raw bytes, also finds the row.
            ps.setBytes(1, rowid.getBytes());
            rs = ps.executeQuery();
            assertTrue(rs.next());
            assertEquals("seven", rs.getString(1));

            // an UPDATE gives the row it changed
            assertEquals(1, st.executeUpdate("update keys_t set name = 'SEVEN' where id = 7", Statement.RETURN_GENERATED_KEYS));
            keys = st.getGeneratedKeys();
            assertTrue(keys.next());
            assertEquals(7, keys.getInt(1));
            // The returned row carries the new name, so the keys reflect the row after the update.
            assertEquals("SEVEN", keys.getString(2));
        }
    }

    // routines that the test defines on the stand-in; OUT and INOUT parameters are one-element arrays

    public static void raise(BigDecimal percent, BigDecimal[] salary, String[] note) {
        // movePointLeft(2) turns the percent into a fraction: 10 gives 0.10, and 1000 becomes 1000
        // × 1.10 = 1100.0. The callers use compareTo because that scale differs from 1100's.
        salary[0] = salary[0].multiply(BigDecimal.ONE.add(percent.movePointLeft(2)));
        note[0] = "raised by " + percent;
    }

    /**
     * Fills each OUT slot with a value of a different SQL kind. s gets null so that the caller can
     * check wasNull.
     */
    public static void kinds(int[] i, double[] d, Timestamp[] t, byte[][] b, String[] s) {
        i[0] = 42;
        d[0] = 2.5;
        t[0] = Timestamp.valueOf("2026-12-17 10:11:12.5");
        b[0] = new byte[] {1, 2};
        s[0] = null;
    }

    /**
     * Runs its query on the connection it is given and returns rows from..5: from 3 gives 3, 4, 5.
     */
    public static ResultSet numbers(Connection con, int from) throws SQLException {
        PreparedStatement ps = con.prepareStatement("select x from system_range(?, 5)");
        ps.setInt(1, from);
        return ps.executeQuery();
    }

    /**
     * Always throws, with vendor code 20001 and an ORA text that the callable test expects to find
     * unchanged in the driver's exception.
     */
    public static int fail(int value) throws SQLException {
        throw new SQLException("ORA-20001: bad value " + value, "72000", 20001);
    }

    @Test
    void callableStatementsWithInOutAndInOutParameters() throws Exception {
        try (Connection con = connect(); Statement st = con.createStatement()) {
            // Registers each method as a routine named name_p. "if not exists" lets the other test
            // skip aliases that already exist in the shared database.
            for (String name : new String[] {"raise", "kinds", "numbers", "fail"}) {
                st.execute("create alias if not exists " + name + "_p for \"" + OraStatementTest.class.getName() + "." + name + "\"");
            }
            // Call escape with a return value: marker 1 is the function result and marker 2 its
            // argument.
            CallableStatement cs = con.prepareCall("{? = call upper(?)}");
            cs.registerOutParameter(1, Types.VARCHAR);
            cs.setString(2, "abc");
            // execute returns false because the call yields no result set.
            assertFalse(cs.execute());
            assertEquals("ABC", cs.getString(1));
            assertFalse(cs.wasNull());

            // Parameter 2 is both set and registered, which makes it INOUT. The routine's salary
            // slot starts at 1000 and comes back as 1100.
            cs = con.prepareCall("{call raise_p(?, ?, ?)}");
            cs.setInt(1, 10);
            cs.setBigDecimal(2, new BigDecimal("1000"));
            cs.registerOutParameter(2, Types.DECIMAL);
            cs.registerOutParameter(3, Types.VARCHAR);
            cs.execute();
            assertEquals(0, new BigDecimal("1100").compareTo(cs.getBigDecimal(2)));
            assertEquals("raised by 10", cs.getString(3));

            // The same kind of call written as an anonymous block, with :n markers numbered like
            // JDBC indexes.
            cs = con.prepareCall("begin kinds_p(:1, :2, :3, :4, :5); end;");
            cs.registerOutParameter(1, Types.INTEGER);
            cs.registerOutParameter(2, Types.DOUBLE);
            cs.registerOutParameter(3, Types.TIMESTAMP);
            cs.registerOutParameter(4, Types.VARBINARY);
            cs.registerOutParameter(5, Types.VARCHAR);
            cs.execute();
            assertEquals(42, cs.getInt(1));
            // getObject on an INTEGER OUT gives an Integer equal to 42.
            assertEquals(42, cs.getObject(1));
            assertEquals(2.5, cs.getDouble(2));
            assertEquals(Timestamp.valueOf("2026-12-17 10:11:12.5"), cs.getTimestamp(3));
            assertArrayEquals(new byte[] {1, 2}, cs.getBytes(4));
            assertNull(cs.getString(5));
            assertTrue(cs.wasNull());

            cs = con.prepareCall("begin :1 := numbers_p(:2); end;");
            // Registered with type -10, the OUT value comes back from getObject as a ResultSet, as
            // the cast shows.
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
            // The routine's SQLException reaches the caller with its vendor code and message
            // intact.
            SQLException e = assertThrows(SQLException.class, failing::execute);
            assertEquals(20001, e.getErrorCode());
            assertTrue(e.getMessage().contains("ORA-20001: bad value 5"), e.getMessage());
            CallableStatement unknown = con.prepareCall("{call no_such_p(?)}");
            unknown.setInt(1, 1);
            // A call to a routine that does not exist fails with error code 6550.
            assertEquals(6550, assertThrows(SQLException.class, unknown::execute).getErrorCode());
        }
    }

    @Test
    void callableStatementsByParameterName() throws Exception {
        try (Connection con = connect(); Statement st = con.createStatement()) {
            for (String name : new String[] {"raise", "numbers"}) {
                st.execute("create alias if not exists " + name + "_p for \"" + OraStatementTest.class.getName() + "." + name + "\"");
            }
            // names as the dictionary keeps them: the routine's and its Java parameters', in upper case
            CallableStatement cs = con.prepareCall("{call RAISE_P(?, ?, ?)}");
            // Names are matched against the routine's parameters: PERCENT, SALARY and NOTE for
            // positions 1 to 3.
            cs.setInt("PERCENT", 10);
            cs.setBigDecimal("SALARY", new BigDecimal("1000"));
            cs.registerOutParameter("SALARY", Types.DECIMAL);
            cs.registerOutParameter("NOTE", Types.VARCHAR);
            cs.execute();
            assertEquals(0, new BigDecimal("1100").compareTo(cs.getBigDecimal("SALARY")));
            assertEquals("raised by 10", cs.getString("NOTE"));
            // A value registered by name can also be read by its index.
            assertEquals("raised by 10", cs.getString(3));
            // A name that matches no parameter is refused.
            assertThrows(SQLException.class, () -> cs.setInt("NO_SUCH", 1));

            // a function's result is parameter 1; the method's Connection parameter is none
            CallableStatement function = con.prepareCall("{? = call NUMBERS_P(?)}");
            function.registerOutParameter(1, -10);
            // FROM names marker 2, the method's int parameter.
            function.setInt("FROM", 4);
            function.execute();
            ResultSet rs = (ResultSet) function.getObject(1);
            assertTrue(rs.next());
            assertEquals(4, rs.getInt(1));
        }
    }

    @Test
    void preparedStatementBindsEveryType() throws Exception {
        Properties props = new Properties();
        props.setProperty("user", "scott");
        props.setProperty("password", "tiger");
        // opencursors bounds the pools that the end of this test checks.
        props.setProperty("opencursors", "8");
        try (Connection con = DriverManager.getConnection(url, props); Statement st = con.createStatement()) {
            st.executeUpdate("create table binds_t(i number(10), l number(19), d number(20,5), f binary_double, "
                    + "s varchar2(100), dt date, tm date, ts timestamp, r raw(100), o varchar2(50))");
            PreparedStatement ps = con.prepareStatement("insert into binds_t values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            // The ten markers are counted before any value is bound.
            ParameterMetaData pmd = ps.getParameterMetaData();
            assertEquals(10, pmd.getParameterCount());
            ps.setInt(1, 1);
            // 1L << 40 is 1099511627776, beyond int, so the full long has to reach the number(19)
            // column.
            ps.setLong(2, 1L << 40);
            ps.setBigDecimal(3, new BigDecimal("123.45"));
            ps.setDouble(4, 2.5);
            ps.setString(5, "hello");
            ps.setDate(6, Date.valueOf("2026-12-17"));
            ps.setTime(7, Time.valueOf("10:11:12"));
            ps.setTimestamp(8, Timestamp.valueOf("2026-12-17 10:11:12.123"));
            ps.setBytes(9, new byte[] {1, 2, 3});
            ps.setObject(10, 77);
            assertEquals(1, ps.executeUpdate());

            // the same statement again with other values: objects with a target type, NULL, streams, a calendar
            ps.clearParameters();
            Calendar zone = Calendar.getInstance(TimeZone.getTimeZone("GMT+05:00"));
            Timestamp ts = Timestamp.valueOf("2026-12-17 10:11:12.123");
            ps.setInt(1, 2);
            ps.setNull(2, Types.BIGINT);
            // A string with a target type is converted to a number, and the column's scale of 5
            // makes it 9.50000 on read.
            ps.setObject(3, "9.5", Types.DECIMAL);
            ps.setObject(4, 1.25f);
            // The length is in bytes: "ascii" is five US-ASCII bytes.
            ps.setAsciiStream(5, new ByteArrayInputStream("ascii".getBytes(StandardCharsets.US_ASCII)), 5);
            ps.setDate(6, Date.valueOf("2026-12-17"), zone);
            ps.setTime(7, Time.valueOf("10:11:12"), zone);
            ps.setTimestamp(8, ts, zone);
            ps.setBinaryStream(9, new ByteArrayInputStream(new byte[] {9, 8}), 2);
            ps.setCharacterStream(10, new StringReader("chars"), 5);
            assertEquals(1, ps.executeUpdate());
            // Only parameters 1, 5 and 10 change for the third row. The others keep their
            // second-row values, because values persist until cleared.
            ps.setInt(1, 3);
            // UTF-16BE uses two bytes per character, so "uni" is the 6 bytes passed as the length.
            ps.setUnicodeStream(5, new ByteArrayInputStream("uni".getBytes(StandardCharsets.UTF_16BE)), 6);
            ps.setObject(10, new BigDecimal("1.5"), Types.VARCHAR);
            assertEquals(1, ps.executeUpdate());

            PreparedStatement query = con.prepareStatement("select * from binds_t where i >= ? order by i");
            // Column metadata is available before the query runs.
            ResultSetMetaData md = query.getMetaData();
            assertEquals(10, md.getColumnCount());
            assertEquals("S", md.getColumnName(5));
            query.setInt(1, 1);
            ResultSet rs = query.executeQuery();
            assertTrue(rs.next());
            assertEquals(1L << 40, rs.getLong(2));
            assertEquals(new BigDecimal("123.45000"), rs.getBigDecimal(3));
            assertEquals(2.5, rs.getDouble(4));
            assertEquals(Date.valueOf("2026-12-17"), rs.getDate(6));
            assertEquals(Time.valueOf("10:11:12"), rs.getTime(7));
            assertEquals(Timestamp.valueOf("2026-12-17 10:11:12.123"), rs.getTimestamp(8));
            assertArrayEquals(new byte[] {1, 2, 3}, rs.getBytes(9));
            assertEquals("77", rs.getString(10));
            assertTrue(rs.next());
            // getLong on NULL gives 0, so only wasNull tells a NULL from zero.
            rs.getLong(2);
            assertTrue(rs.wasNull());
            assertEquals(new BigDecimal("9.50000"), rs.getBigDecimal(3));
            assertEquals(1.25, rs.getDouble(4));
            assertEquals("ascii", rs.getString(5));
            // a calendar binds the wall clock of the instant in its zone
            assertEquals(Timestamp.valueOf(LocalDateTime.ofInstant(ts.toInstant(), ZoneId.of("+05:00"))), rs.getTimestamp(8));
            assertArrayEquals(new byte[] {9, 8}, rs.getBytes(9));
            assertEquals("chars", rs.getString(10));
            assertTrue(rs.next());
            assertEquals("uni", rs.getString(5));
            assertEquals("1.5", rs.getString(10));
            assertFalse(rs.next());

            // the prepare pool serves the parsed cursor again; opencursors bounds the pool
            OraConnection2 connection = (OraConnection2) con;
            int pooled = -1;
            for (int i = 0; i < 3; i++) {
                try (PreparedStatement again = con.prepareStatement("select s from binds_t where i = ?")) {
                    again.setInt(1, i);
                    again.executeQuery().close();
                }
                // Records the pool size after the first run. The later runs with the same text
                // must leave it unchanged, which shows reuse rather than growth.
                pooled = i == 0 ? connection.preparePool.size() : pooled;
            }
            assertEquals(pooled, connection.preparePool.size());
            // Closing each set leaves no cursor in cursorPool.
            assertEquals(0, connection.cursorPool.size());
            for (int i = 0; i < 20; i++) {
                try (PreparedStatement other = con.prepareStatement("select " + i + " + ? from dual")) {
                    other.setInt(1, i);
                    other.executeQuery().close();
                }
            }
            // There are twenty distinct texts, yet the two pools together hold at most four
            // entries.
            assertTrue(connection.preparePool.size() + connection.cursorPool.size() <= 4);
        }
    }

    @Test
    void batchesReturnTheirCounts() throws Exception {
        try (Connection con = connect(); Statement st = con.createStatement()) {
            st.executeUpdate("create table batch_t(id number(5) primary key, v varchar2(10))");
            PreparedStatement ps = con.prepareStatement("insert into batch_t values(?, ?)");
            for (int i = 1; i <= 3; i++) {
                ps.setInt(1, i);
                ps.setString(2, "v" + i);
                ps.addBatch();
            }
            // A prepared batch reports SUCCESS_NO_INFO for each of its three rows instead of real
            // counts.
            assertArrayEquals(new int[] {Statement.SUCCESS_NO_INFO, Statement.SUCCESS_NO_INFO, Statement.SUCCESS_NO_INFO},
                    ps.executeBatch());
            st.addBatch("insert into batch_t values(4, 'v4')");
            st.addBatch("update batch_t set v = 'w' where id > 1");
            st.addBatch("delete from batch_t where id = 4");
            // A plain batch gives real counts: one insert, the update of ids 2, 3 and 4, and one
            // delete.
            assertArrayEquals(new int[] {1, 3, 1}, st.executeBatch());
            ResultSet rs = st.executeQuery("select count(*) from batch_t where v = 'w'");
            assertTrue(rs.next());
            // After id 4 is deleted, ids 2 and 3 keep v = 'w'.
            assertEquals(2, rs.getInt(1));
        }
    }

    @Test
    void cancelAndQueryTimeoutStopALongStatement() throws Exception {
        // Counting over ten billion generated rows runs long enough for it to be stopped.
        String longQuery = "select count(*) from system_range(1, 10000000000) where mod(x, 7) = 3";
        try (Connection con = connect(); Statement st = con.createStatement()) {
            // cancel is called from a second thread after 300 ms, while executeQuery blocks on the
            // test thread.
            Thread canceller = new Thread(() -> {
                try {
                    Thread.sleep(300);
                    st.cancel();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            canceller.start();
            SQLException cancelled = assertThrows(SQLException.class, () -> st.executeQuery(longQuery));
            canceller.join();
            // A cancelled statement fails with error code 1013.
            assertEquals(1013, cancelled.getErrorCode());

            PreparedStatement ps = con.prepareStatement(longQuery);
            // One second of timeout gives the same error code 1013, well within the ten seconds
            // allowed below.
            ps.setQueryTimeout(1);
            long start = System.currentTimeMillis();
            assertEquals(1013, assertThrows(SQLException.class, ps::executeQuery).getErrorCode());
            assertTrue(System.currentTimeMillis() - start < 10000);

            // the connection goes on
            ResultSet rs = st.executeQuery("select 1 from dual");
            assertTrue(rs.next());
            assertEquals(1, rs.getInt(1));
        }
    }

    @Test
    void savepointsIsolationAndReadOnly() throws Exception {
        try (Connection con = connect(); Connection other = connect()) {
            Statement st = con.createStatement();
            st.executeUpdate("create table sp_t(id number(5))");
            // With auto-commit off, savepoints and rollbacks apply to con's transaction. other
            // keeps the default mode, so its inserts are committed at once.
            con.setAutoCommit(false);
            st.executeUpdate("insert into sp_t values(1)");
            Savepoint unnamed = con.setSavepoint();
            st.executeUpdate("insert into sp_t values(2)");
            Savepoint named = con.setSavepoint("after_two");
            assertEquals("after_two", named.getSavepointName());
            st.executeUpdate("insert into sp_t values(3)");
            // Rolling back to the named savepoint undoes only the insert of 3, leaving ids 1 and
            // 2.
            con.rollback(named);
            assertEquals(2, count(con, "sp_t"));
            // Rolling back further, to the unnamed savepoint, leaves only id 1.
            con.rollback(unnamed);
            assertEquals(1, count(con, "sp_t"));
            con.releaseSavepoint(unnamed);
            con.commit();
            assertEquals(1, count(other, "sp_t"));

            // serializable: a transaction keeps seeing its snapshot; read committed sees other commits
            con.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
            assertEquals(Connection.TRANSACTION_SERIALIZABLE, con.getTransactionIsolation());
            assertEquals(1, count(con, "sp_t"));
            // The other session's committed 9 stays invisible inside con's transaction until con
            // commits, which brings the count to 2.
            other.createStatement().executeUpdate("insert into sp_t values(9)");
            assertEquals(1, count(con, "sp_t"));
            con.commit();
            assertEquals(2, count(con, "sp_t"));
            con.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
            assertEquals(2, count(con, "sp_t"));
            // Under read committed, the new 10 is visible at once: 3 rows.
            other.createStatement().executeUpdate("insert into sp_t values(10)");
            assertEquals(3, count(con, "sp_t"));
            // Read uncommitted is refused.
            assertThrows(SQLException.class, () -> con.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED));

            con.setReadOnly(true);
            assertTrue(con.isReadOnly());
        }
    }

    /**
     * Counts with a new statement on the given connection, so the number reflects that
     * connection's view of its transaction.
     */
    private static int count(Connection con, String table) throws SQLException {
        ResultSet rs = con.createStatement().executeQuery("select count(*) from " + table);
        assertTrue(rs.next());
        return rs.getInt(1);
    }

    @Test
    void sqlEscapesAndNativeSql() throws Exception {
        try (Connection con = connect(); Statement st = con.createStatement()) {
            ResultSet rs = st.executeQuery("select {fn ucase('a')}, {fn concat('a', 'b')}, {d '2026-12-17'}, "
                    + "{t '10:11:12'}, {ts '2026-12-17 10:11:12'} from dual where 'a%' like 'a!%' {escape '!'}");
            assertTrue(rs.next());
            assertEquals("A", rs.getString(1));
            assertEquals("ab", rs.getString(2));
            assertEquals(Date.valueOf("2026-12-17"), rs.getDate(3));
            assertEquals(Time.valueOf("10:11:12"), rs.getTime(4));
            assertEquals(Timestamp.valueOf("2026-12-17 10:11:12"), rs.getTimestamp(5));
            // A call escape also runs through a plain Statement, and it yields no result set.
            assertFalse(st.execute("{call upper('x')}"));
            // Call escapes become anonymous blocks, with the ? markers numbered :1, :2 in order.
            assertEquals("begin :1 := f(:2); end;", con.nativeSQL("{? = call f(?)}"));
            assertEquals("begin p(:1, :2); end;", con.nativeSQL("{call p(?, ?)}"));
            // The outer-join escape becomes a comma join, with (+) on the column of the outer
            // table.
            assertEquals("select * from  a,b  where (a.x=b.y(+))", con.nativeSQL("select * from {oj a left outer join b on a.x = b.y}"));
        }
    }

    @Test
    void timeDateAndConversionEscapesGiveTheirValues() throws Exception {
        try (Connection con = connect(); Statement st = con.createStatement()) {
            st.executeUpdate("create table esc_t(d date)");
            st.executeUpdate("insert into esc_t values(to_date('2024-03-05 13:14:15', 'yyyy-mm-dd hh24:mi:ss'))");
            ResultSet rs = st.executeQuery("select {fn year(d)}, {fn hour({ts '2024-01-01 13:14:15'})}, "
                    + "{fn timestampdiff(SQL_TSI_HOUR, {ts '2024-01-01 13:14:15'}, d)}, "
                    + "{fn timestampdiff(SQL_TSI_MONTH, {ts '2024-01-01 13:14:15'}, d)}, {fn timestampadd(SQL_TSI_HOUR, 6, d)}, "
                    + "{fn timestampadd(SQL_TSI_MONTH, 1, d)}, {fn convert('12', SQL_INTEGER)}, {fn repeat('ab', 2)} from esc_t");
            assertTrue(rs.next());
            assertEquals(new BigDecimal("2024"), rs.getBigDecimal(1));
            assertEquals(13, rs.getInt(2));
            // From the January time to the same time of day in the stored value is 31 + 29 + 4 =
            // 64 days in a leap year, so 64 × 24 hours.
            assertEquals(64 * 24, rs.getInt(3));
            // Two whole months lie between them.
            assertEquals(2, rs.getInt(4));
            // Adding six hours moves 13:14:15 to 19:14:15 on the same day.
            assertEquals(Timestamp.valueOf("2024-03-05 19:14:15"), rs.getTimestamp(5));
            assertEquals(Timestamp.valueOf("2024-04-05 13:14:15"), rs.getTimestamp(6));
            assertEquals(12, rs.getInt(7));
            assertEquals("abab", rs.getString(8));
        }
    }

    @Test
    void aQuestionMarkInALiteralOfAFunctionEscapeStaysText() throws Exception {
        try (Connection con = connect()) {
            PreparedStatement ps = con.prepareStatement("select {fn concat('why?', ?)} from dual");
            // The ? inside the quoted literal is text, so only the second ? is counted as a
            // marker.
            assertEquals(1, ps.getParameterMetaData().getParameterCount());
            ps.setString(1, "!");
            ResultSet rs = ps.executeQuery();
            assertTrue(rs.next());
            assertEquals("why?!", rs.getString(1));
        }
    }

    @Test
    void getMoreResultsWithAModeEndsAfterAnUpdateCount() throws Exception {
        try (Connection con = connect(); Statement st = con.createStatement()) {
            st.executeUpdate("create table more_t(id number(5))");
            assertFalse(st.execute("insert into more_t values(1)"));
            assertEquals(1, st.getUpdateCount());
            // no further result: the usual loop over getMoreResults and getUpdateCount ends
            assertFalse(st.getMoreResults(Statement.CLOSE_CURRENT_RESULT));
            // -1 tells the caller that no results are left.
            assertEquals(-1, st.getUpdateCount());
        }
    }

    @Test
    void plainConnectsKeepWorkingAfterALoadBalancedFailoverConnect() throws Exception {
        Properties failover = new Properties();
        failover.setProperty("user", "scott");
        failover.setProperty("password", "tiger");
        failover.setProperty("failover", "true");
        // host1 and port1 add a second address that points at the same server, so either random
        // pick connects.
        failover.setProperty("host1", "localhost");
        failover.setProperty("port1", Integer.toString(server.getPort()));
        // load balancing picks either address at random; each pick is followed by a plain connect
        for (int i = 0; i < 12; i++) {
            DriverManager.getConnection(url, failover).close();
            try (Connection plain = connect()) {
                // The timeout passed to isValid is in seconds.
                assertTrue(plain.isValid(5));
            }
        }
    }

    @Test
    void errorPaths() throws Exception {
        try (Connection con = connect(); Statement st = con.createStatement()) {
            st.executeUpdate("create table err_t(id number(5) primary key)");
            PreparedStatement ps = con.prepareStatement("insert into err_t values(?)");
            // Executing with the marker unbound fails with SQL state 07001.
            assertEquals("07001", assertThrows(SQLException.class, ps::executeUpdate).getSQLState());
            // The statement has one marker, so index 2 and index 0 are both out of range.
            assertThrows(SQLException.class, () -> ps.setInt(2, 1));
            assertThrows(SQLException.class, () -> ps.setInt(0, 1));

            // a failed batch: the counts of the statements before the failing one
            st.addBatch("insert into err_t values(1)");
            st.addBatch("insert into err_t values(2)");
            // This repeats id 1 and fails on the primary key; the fourth statement never runs, so
            // id 3 is not inserted.
            st.addBatch("insert into err_t values(1)");
            st.addBatch("insert into err_t values(3)");
            BatchUpdateException failed = assertThrows(BatchUpdateException.class, st::executeBatch);
            assertArrayEquals(new int[] {1, 1}, failed.getUpdateCounts());
            // The failure carries the server's error code 1.
            assertEquals(1, failed.getErrorCode());
            ps.setInt(1, 5);
            ps.addBatch();
            // The same id 5 twice: the second row breaks the key.
            ps.setInt(1, 5);
            ps.addBatch();
            assertEquals(1, assertThrows(BatchUpdateException.class, ps::executeBatch).getErrorCode());

            CallableStatement cs = con.prepareCall("{? = call upper(?)}");
            cs.registerOutParameter(1, Types.VARCHAR);
            cs.setString(2, "x");
            // Reading an OUT value before execute fails with SQL state 07002.
            assertEquals("07002", assertThrows(SQLException.class, () -> cs.getString(1)).getSQLState());
            cs.execute();
            // Parameter 2 is IN only and parameter 3 does not exist, so both reads are refused.
            assertThrows(SQLException.class, () -> cs.getString(2));
            assertThrows(SQLException.class, () -> cs.getString(3));
        }
    }
}
