/*
 * Exercises the driver's result sets over a shared H2 database in Oracle mode behind
 * DatabaseServer: scrolling and position checks, fetch blocks, which commits of another session a
 * set sees, and updates, inserts and deletes through updatable sets. The class setup starts the
 * server once, builds the driver URL from the port the server reports, and fills rows_t, which
 * most tests read. Tests that write make tables of their own, and one of them asserts that rows_t
 * is left as set up. The helpers scrolls, updatesEveryType, hasEveryType and tempTables hold
 * assertions shared by several tests. A second connection, named other where present, acts as a
 * separate session whose commits the set under test must or must not see.
 */
package com.inet.ora;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.inet.ora.standin.DatabaseServer;

/**
 * Scrollable, sensitive and updatable result sets of the Oracle driver, through DriverManager
 * against the stand-in database server.
 */
class OraResultSetTest {

    /**
     * Shared by every test of the class: started once before them and stopped once after them.
     */
    private static DatabaseServer server;
    /**
     * Driver URL built from the port the server reports; connect and the tests that pass their own
     * properties or URL suffix build on it.
     */
    private static String url;

    @BeforeAll
    static void startServer() throws Exception {
        // The server is given port 0, so the URL has to use getPort afterwards rather than a fixed
        // number. DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive between connections, and
        // the later tests depend on that because each opens its own connections.
        server = new DatabaseServer(0, "scott/tiger", "orcl", "jdbc:h2:mem:oraresultset;MODE=Oracle;DB_CLOSE_DELAY=-1");
        server.start();
        url = "jdbc:inetora:localhost:" + server.getPort() + ":orcl";
        try (Connection con = connect(); Statement st = con.createStatement()) {
            // 100 rows: more than one fetch block of the sizes the tests set
            st.executeUpdate("create table rows_t as select x id, 'n' || x name from system_range(1, 100)");
            // Committed explicitly so that connections opened later by the tests see the table and
            // its 100 rows.
            con.commit();
        }
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    private static Connection connect() throws SQLException {
        // Each call opens a new session, and the callers close it through try-with-resources.
        return DriverManager.getConnection(url, "scott", "tiger");
    }

    /** Moves through a set over rows_t (ids from..100, in order) in every way a scrollable set can. */
    private static void scrolls(ResultSet rs, int from) throws SQLException {
        // Number of rows in the set, since ids run from..100: from 1 gives 100 rows and from 11
        // gives 90.
        int count = 101 - from;
        assertTrue(rs.isBeforeFirst());
        assertEquals(0, rs.getRow());
        assertTrue(rs.next());
        assertTrue(rs.isFirst());
        assertEquals(from, rs.getInt(1));
        assertTrue(rs.last());
        assertTrue(rs.isLast());
        assertEquals(count, rs.getRow());
        assertEquals("n100", rs.getString(2));
        // The row before the last holds id 99 for any from below 100, because the ids end at 100.
        assertTrue(rs.absolute(-2));
        assertEquals(99, rs.getInt(1));
        assertTrue(rs.absolute(5));
        assertEquals(from + 4, rs.getInt(1));
        // From row 5, moving 30 rows forward lands on row 35 for either from.
        assertTrue(rs.relative(30));
        assertEquals(35, rs.getRow());
        // Going back 3 reaches row 32, and previous then reaches row 31, whose id is from + 30.
        assertTrue(rs.relative(-3));
        assertTrue(rs.previous());
        assertEquals(from + 30, rs.getInt("ID"));
        rs.afterLast();
        assertTrue(rs.isAfterLast());
        // From after the last row, previous must go back to the real last row, id 100, even when
        // that row lies in a later fetch block than the current one.
        assertTrue(rs.previous());
        assertEquals(100, rs.getInt(1));
        rs.beforeFirst();
        assertFalse(rs.previous());
        assertTrue(rs.first());
        assertEquals(1, rs.getRow());
        // One past the last row returns false and leaves the cursor after the last row, which the
        // next assertion checks.
        assertFalse(rs.absolute(count + 1));
        assertTrue(rs.isAfterLast());
        // From after-last (position count + 1), going back count + 5 rows overshoots by four. This
        // must leave the cursor before the first row and return false, not throw.
        assertFalse(rs.relative(-(count + 5)));
        assertTrue(rs.isBeforeFirst());
    }

    @Test
    void insensitiveSetsScrollFromPlainAndPreparedStatements() throws Exception {
        try (Connection con = connect()) {
            Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            // Seven rows per block, so the 100 rows span 15 blocks and scrolls has to jump between
            // blocks in both directions.
            st.setFetchSize(7);
            ResultSet rs = st.executeQuery("select id, name from rows_t order by id");
            assertEquals(ResultSet.TYPE_SCROLL_INSENSITIVE, rs.getType());
            assertEquals(ResultSet.CONCUR_READ_ONLY, rs.getConcurrency());
            // The fetch size set on the statement carries over to the set it produces.
            assertEquals(7, rs.getFetchSize());
            // the direction is a hint that the set takes and ignores
            rs.setFetchDirection(ResultSet.FETCH_REVERSE);
            assertEquals(ResultSet.FETCH_FORWARD, rs.getFetchDirection());
            // A constant that is not one of the three fetch directions is rejected.
            assertThrows(SQLException.class, () -> rs.setFetchDirection(12345));
            scrolls(rs, 1);

            // The prepared form starts at id 11 with nine rows per block. This checks that
            // scrolls' offsets hold when the first id is not 1.
            PreparedStatement ps = con.prepareStatement("select id, name from rows_t where id >= ? order by id",
                    ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            ps.setFetchSize(9);
            ps.setInt(1, 11);
            scrolls(ps.executeQuery(), 11);
        }
    }

    @Test
    void sensitiveSetsScrollAndSeeCommittedChangesOnRevisit() throws Exception {
        try (Connection con = connect(); Connection other = connect()) {
            Statement st = con.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
            // Ten rows per block set the window that the later revisit of row 3 depends on.
            st.setFetchSize(10);
            ResultSet rs = st.executeQuery("select id, name from rows_t order by id");
            assertEquals(ResultSet.TYPE_SCROLL_SENSITIVE, rs.getType());
            // No warning means the sensitive type was granted as asked, not downgraded.
            assertNull(st.getWarnings());
            scrolls(rs, 1);

            PreparedStatement ps = con.prepareStatement("select id, name from rows_t where id >= ? order by id",
                    ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
            ps.setFetchSize(8);
            ps.setInt(1, 11);
            scrolls(ps.executeQuery(), 11);

            // The other session makes a new table of 40 rows, which is four blocks of ten, and
            // commits it so that con can query it.
            other.createStatement().executeUpdate("create table seen_t as select x id, 'n' || x name from system_range(1, 40)");
            other.commit();
            // Re-executing st replaces its previous set and keeps the fetch size of 10.
            rs = st.executeQuery("select id, name from seen_t order by id");
            // Row 3 lies in the first fetched block, rows 1 to 10.
            assertTrue(rs.absolute(3));
            assertEquals("n3", rs.getString(2));
            other.createStatement().executeUpdate("update seen_t set name = 'changed' where id = 3");
            other.commit();
            // within the fetched window the row is as read; moving away and back fetches it anew
            assertEquals("n3", rs.getString(2));
            // Row 30 lies in the fourth block, so reaching it drops rows 1 to 10. The return to
            // row 3 then has to read the other session's committed update.
            assertTrue(rs.absolute(30));
            assertEquals("n30", rs.getString(2));
            assertTrue(rs.absolute(3));
            assertEquals("changed", rs.getString(2));
        }
    }

    /** Sets every scalar column of the current row of an updatable set over types_t and writes it. */
    private static void updatesEveryType(ResultSet rs) throws SQLException {
        // Every value fits its types_u column: 300 needs number(5), 70000 needs number(10) and
        // 1234567890123 needs number(19).
        rs.updateByte("B", (byte) 7);
        rs.updateShort("SH", (short) 300);
        rs.updateInt("I", 70000);
        rs.updateLong("L", 1234567890123L);
        rs.updateFloat("F", 1.5f);
        rs.updateDouble("DBL", 2.25);
        rs.updateBigDecimal("BD", new BigDecimal("12.34"));
        rs.updateString("S", "text");
        rs.updateBytes("R", new byte[] {1, 2, 3});
        rs.updateBoolean("BO", true);
        rs.updateDate("D", Date.valueOf("2021-03-04"));
        rs.updateTime("TM", Time.valueOf("10:11:12"));
        rs.updateTimestamp("TS", Timestamp.valueOf("2021-03-04 05:06:07.5"));
        rs.updateObject("O", "object");
        // Clears N, which each setup row fills with 'n', so the read-back must find SQL NULL.
        rs.updateNull("N");
        // Per JDBC, none of the update calls above reaches the table before updateRow writes them
        // as one row.
        rs.updateRow();
    }

    /**
     * Checks the values updatesEveryType writes, by the same column names. It runs both on the
     * updated set itself and on a fresh query from another session, so it covers the set's own
     * copy of the row and the stored row alike.
     */
    private static void hasEveryType(ResultSet rs) throws SQLException {
        assertEquals(7, rs.getByte("B"));
        assertEquals(300, rs.getShort("SH"));
        assertEquals(70000, rs.getInt("I"));
        assertEquals(1234567890123L, rs.getLong("L"));
        // Exact float and double equality holds because 1.5 and 2.25 are exact binary fractions
        // and survive the decimal columns unchanged.
        assertEquals(1.5f, rs.getFloat("F"));
        assertEquals(2.25, rs.getDouble("DBL"));
        // BigDecimal.equals also compares scale, so this holds only if the value comes back with
        // the column's scale of two digits.
        assertEquals(new BigDecimal("12.34"), rs.getBigDecimal("BD"));
        assertEquals("text", rs.getString("S"));
        assertArrayEquals(new byte[] {1, 2, 3}, rs.getBytes("R"));
        assertTrue(rs.getBoolean("BO"));
        assertEquals(Date.valueOf("2021-03-04"), rs.getDate("D"));
        assertEquals(Time.valueOf("10:11:12"), rs.getTime("TM"));
        assertEquals(Timestamp.valueOf("2021-03-04 05:06:07.5"), rs.getTimestamp("TS"));
        assertEquals("object", rs.getObject("O"));
        assertNull(rs.getString("N"));
    }

    @Test
    void updatableSetsWriteToTheTable() throws Exception {
        try (Connection con = connect(); Connection other = connect()) {
            con.createStatement().executeUpdate("create table types_u(id number(10) primary key, b number(3), "
                    + "sh number(5), i number(10), l number(19), f number(10,4), dbl number(12,6), bd number(12,2), "
                    + "s varchar2(20), r raw(8), bo number(1), d date, tm date, ts timestamp, o varchar2(20), "
                    + "n varchar2(5))");
            // The same steps run for both scrollable types. The delete and insert at the top of
            // each pass reset types_u to ids 1 to 3, with S set to s1 to s3 and N set to 'n'.
            for (int type : new int[] {ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.TYPE_SCROLL_SENSITIVE}) {
                Statement cleanup = con.createStatement();
                cleanup.executeUpdate("delete from types_u");
                cleanup.executeUpdate("insert into types_u(id, s, n) select x, 's' || x, 'n' from system_range(1, 3)");
                Statement st = con.createStatement(type, ResultSet.CONCUR_UPDATABLE);
                ResultSet rs = st.executeQuery("select * from types_u order by id");
                assertEquals(ResultSet.CONCUR_UPDATABLE, rs.getConcurrency());
                assertEquals(type, rs.getType());
                assertTrue(rs.next());
                updatesEveryType(rs);
                hasEveryType(rs);
                // rowUpdated answers false even right after this set's own updateRow.
                assertFalse(rs.rowUpdated());

                assertTrue(rs.next());
                rs.updateString("S", "dropped");
                // cancelRowUpdates discards the pending 'dropped', so the updateRow that follows
                // has nothing to write and S keeps s2.
                rs.cancelRowUpdates();
                rs.updateRow();
                assertEquals("s2", rs.getString("S"));
                // a stream that can tell only a part of its length ahead
                rs.updateObject("R", new java.io.SequenceInputStream(new java.io.ByteArrayInputStream(new byte[] {4}),
                        new java.io.ByteArrayInputStream(new byte[] {5, 6})));
                // SequenceInputStream.available reports only its current part, 1 of the 3 bytes
                // here. The write therefore has to read the stream to its end, and the check below
                // expects all three bytes 4, 5, 6 in row 2.
                rs.updateRow();

                // Id 9 is the key, and the columns not set are left empty in the new row.
                rs.moveToInsertRow();
                rs.updateInt("ID", 9);
                rs.updateString("S", "inserted");
                rs.insertRow();
                // Like rowUpdated, rowInserted answers false for the set's own insert.
                assertFalse(rs.rowInserted());
                rs.moveToCurrentRow();

                // moveToCurrentRow returned the cursor to row 2; absolute(3) then picks the third
                // setup row, which is deleted.
                assertTrue(rs.absolute(3));
                assertEquals(3, rs.getInt("ID"));
                rs.deleteRow();
                assertFalse(rs.rowDeleted());

                // Read from the other session in id order: rows 1, 2 and 9, with row 3 gone. No
                // commit call is made on con, so these changes are committed as each one is
                // written.
                ResultSet check = other.createStatement().executeQuery("select * from types_u order by id");
                assertTrue(check.next());
                hasEveryType(check);
                assertTrue(check.next());
                assertEquals("s2", check.getString("S"));
                assertArrayEquals(new byte[] {4, 5, 6}, check.getBytes("R"));
                assertTrue(check.next());
                assertEquals(9, check.getInt("ID"));
                assertEquals("inserted", check.getString("S"));
                assertFalse(check.next());
            }
        }
    }

    @Test
    void updatableSetsOverADoubleQuotedTableName() throws Exception {
        try (Connection con = connect(); Connection other = connect()) {
            con.createStatement().executeUpdate("create table quoted_u(id number(10) primary key, s varchar2(20))");
            con.createStatement().executeUpdate("insert into quoted_u values(1, 'one')");
            // The double-quoted upper-case name is the same table as the unquoted quoted_u, which
            // folds to upper case. The updatable set has to write back through the quoted form.
            for (int type : new int[] {ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.TYPE_SCROLL_SENSITIVE}) {
                ResultSet rs = con.createStatement(type, ResultSet.CONCUR_UPDATABLE)
                        .executeQuery("select id, s from \"QUOTED_U\" where id = 1");
                assertTrue(rs.next());
                // The written text includes the type constant, so each pass stores a different
                // value and the check cannot succeed on the previous pass's text.
                rs.updateString(2, "updated " + type);
                rs.updateRow();
                ResultSet check = other.createStatement().executeQuery("select s from quoted_u where id = 1");
                assertTrue(check.next());
                assertEquals("updated " + type, check.getString(1));
            }
        }
    }

    @Test
    void aForwardOnlySetIsLastOnlyOnItsLastRow() throws Exception {
        try (Connection con = connect(); Statement st = con.createStatement()) {
            // 100 rows in blocks of 30: the last row is in the fourth block
            st.setFetchSize(30);
            ResultSet rs = st.executeQuery("select id from rows_t order by id");
            StringBuilder last = new StringBuilder();
            while (rs.next()) {
                // At 30 rows per block, blocks end at rows 30, 60 and 90. isLast must answer true
                // only at row 100, so exactly one id is collected.
                if (rs.isLast()) {
                    last.append(rs.getInt(1)).append(' ');
                }
            }
            assertEquals("100 ", last.toString());
        }
    }

    /**
     * Counts the tables whose names begin with TEMP. This is how the temporary copies behind sets
     * over joins show up in SQL; the query runs on the connection that holds the set.
     */
    private static int tempTables(Connection con) throws SQLException {
        ResultSet rs = con.createStatement().executeQuery(
                "select count(*) from information_schema.tables where table_name like 'TEMP%'");
        assertTrue(rs.next());
        return rs.getInt(1);
    }

    @Test
    void queriesWithoutRowidsRunThroughATemporaryTable() throws Exception {
        // The self-join gives no single table per row. The ? is replaced by hand for the plain
        // statement and bound for the prepared one.
        String join = "select a.id, b.name from rows_t a, rows_t b where a.id = b.id and a.id <= ? order by a.id";
        Properties props = new Properties();
        props.setProperty("user", "scott");
        props.setProperty("password", "tiger");
        props.setProperty("tables", "true");
        // tables=true is given both ways the driver reads it: as a URL suffix on one connection
        // and as a connection property on the other.
        try (Connection byUrl = DriverManager.getConnection(url + "?tables=true", "scott", "tiger");
                Connection byProperty = DriverManager.getConnection(url, props)) {
            Statement st = byUrl.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
            st.setFetchSize(7);
            ResultSet rs = st.executeQuery(join.replace("?", "30"));
            // The warning shows that the temporary-table path was taken, instead of the downgrade
            // to read-only that the join test below gets.
            assertTrue(st.getWarnings().getMessage().contains("temporary table"), st.getWarnings().getMessage());
            assertEquals(ResultSet.CONCUR_UPDATABLE, rs.getConcurrency());
            // Exactly one copy exists while the set is open.
            assertEquals(1, tempTables(byUrl));
            assertTrue(rs.last());
            assertEquals(30, rs.getRow());
            // absolute(-26) over 30 rows is row 30 - 26 + 1 = 5, whose name is n5.
            assertTrue(rs.absolute(-26));
            assertEquals("n5", rs.getString(2));
            // The write goes to the temporary copy; the final check on rows_t shows the base row
            // is unchanged. Moving to previous and back revisits row 5 and sees the new value.
            rs.updateString(2, "five");
            rs.updateRow();
            assertTrue(rs.previous());
            assertTrue(rs.next());
            assertEquals("five", rs.getString(2));
            rs.moveToInsertRow();
            rs.updateInt(1, 31);
            rs.updateString(2, "added");
            // Inserted into the copy, so the set grows from 30 to 31 rows.
            rs.insertRow();
            rs.moveToCurrentRow();
            assertTrue(rs.last());
            assertEquals(31, rs.getRow());
            rs.close();
            // Closing the set drops its temporary table again.
            assertEquals(0, tempTables(byUrl));

            PreparedStatement ps = byProperty.prepareStatement(join, ResultSet.TYPE_SCROLL_SENSITIVE,
                    ResultSet.CONCUR_UPDATABLE);
            // Ids 1 to 12, so relative(-11) from the last row reaches row 1.
            ps.setInt(1, 12);
            rs = ps.executeQuery();
            assertEquals(ResultSet.TYPE_SCROLL_SENSITIVE, rs.getType());
            assertTrue(rs.last());
            assertEquals(12, rs.getInt(1));
            assertTrue(rs.relative(-11));
            assertTrue(rs.isFirst());
            assertEquals("n1", rs.getString(2));
            rs.close();
        }
        // the base table is untouched
        try (Connection con = connect()) {
            ResultSet rs = con.createStatement().executeQuery("select name from rows_t where id = 5");
            assertTrue(rs.next());
            assertEquals("n5", rs.getString(1));
        }
    }

    @Test
    void jdbc4GettersAnswer() throws Exception {
        try (Connection con = connect()) {
            // Both a forward-only set and a scrollable read-only set must answer the same JDBC 4
            // calls in the same way.
            for (int type : new int[] {ResultSet.TYPE_FORWARD_ONLY, ResultSet.TYPE_SCROLL_INSENSITIVE}) {
                ResultSet rs = con.createStatement(type, ResultSet.CONCUR_READ_ONLY)
                        .executeQuery("select id, name from rows_t where id = 3");
                assertTrue(rs.next());
                assertEquals("n3", rs.getNString(2));
                assertEquals("n3", rs.getNString("NAME"));
                assertEquals("n3", new BufferedReader(rs.getNCharacterStream(2)).readLine());
                // Both kinds of set report that cursors are held over commit.
                assertEquals(ResultSet.HOLD_CURSORS_OVER_COMMIT, rs.getHoldability());
                assertSame(rs, rs.unwrap(ResultSet.class));
                // Unwrapping to a type the set does not implement fails with SQL state 01000.
                SQLException unwrap = assertThrows(SQLException.class, () -> rs.unwrap(Connection.class));
                assertEquals("01000", unwrap.getSQLState());
                // the typed getObject is not implemented by the driver
                assertThrows(SQLFeatureNotSupportedException.class, () -> rs.getObject(1, Integer.class));
                // A read-only set refuses updateNString with a message saying it is not updatable.
                SQLException readOnly = assertThrows(SQLException.class, () -> rs.updateNString(2, "x"));
                assertTrue(readOnly.getMessage().contains("not updatable"), readOnly.getMessage());
                assertFalse(rs.isClosed());
                rs.close();
                assertTrue(rs.isClosed());
            }
            // A single-table query keeps the set updatable, where a join would be downgraded.
            // updateNString then writes the last row, id 2.
            con.createStatement().executeUpdate("create table nstring_t as select id, name from rows_t where id <= 2");
            ResultSet rs = con.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE)
                    .executeQuery("select id, name from nstring_t order by id");
            assertTrue(rs.last());
            rs.updateNString("NAME", "national");
            rs.updateRow();
            assertEquals("national", rs.getNString(2));
            assertEquals(ResultSet.HOLD_CURSORS_OVER_COMMIT, rs.getHoldability());
            assertThrows(SQLFeatureNotSupportedException.class, () -> rs.getObject(1, Integer.class));
        }
    }

    @Test
    void setsOverAJoinOrAnAggregateAreDowngradedWithAWarning() throws Exception {
        try (Connection con = connect()) {
            // Both properties asked for are lowered on the join: sensitive becomes insensitive and
            // updatable becomes read-only, with a warning on the statement.
            Statement st = con.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
            ResultSet rs = st.executeQuery("select a.id, b.name from rows_t a, rows_t b where a.id = b.id and a.id < 4");
            assertEquals(ResultSet.TYPE_SCROLL_INSENSITIVE, rs.getType());
            assertEquals(ResultSet.CONCUR_READ_ONLY, rs.getConcurrency());
            assertTrue(st.getWarnings().getMessage().contains("Downgrade"), st.getWarnings().getMessage());
            assertTrue(rs.last());
            assertEquals(3, rs.getRow());
            // After the downgrade, updates are refused like on any read-only set.
            assertThrows(SQLException.class, () -> rs.updateString(2, "x"));

            // An aggregate has no row to write back, so the prepared statement downgrades it to
            // read-only as well.
            PreparedStatement ps = con.prepareStatement("select count(*) from rows_t where id < ?",
                    ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
            ps.setInt(1, 4);
            ResultSet counted = ps.executeQuery();
            assertEquals(ResultSet.CONCUR_READ_ONLY, counted.getConcurrency());
            assertTrue(ps.getWarnings().getMessage().contains("Downgrade"));
            assertTrue(counted.next());
            assertEquals(3, counted.getInt(1));

            // a computed column keeps the set updatable; the server refuses to write it
            ResultSet computed = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE)
                    .executeQuery("select id, upper(name) from rows_t where id = 1");
            assertTrue(computed.next());
            computed.updateString(2, "x");
            // The set accepts the pending value, but writing upper(name) back fails on the server
            // with error code 904.
            assertEquals(904, assertThrows(SQLException.class, computed::updateRow).getErrorCode());
        }
    }

    @Test
    void anInsertWhoseRowCannotBeReadBackLeavesTheSetAsItWas() throws Exception {
        try (Connection con = connect()) {
            con.createStatement().executeUpdate("create table reload_t as select x id, 'n' || x name from system_range(1, 3)");
            // the computed column cannot be selected by name, so the inserted row is not read back
            ResultSet rs = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE)
                    .executeQuery("select id, upper(name) from reload_t order by id");
            rs.moveToInsertRow();
            rs.updateInt(1, 4);
            // insertRow fails with error code 904, as updateRow does on the computed column above.
            assertEquals(904, assertThrows(SQLException.class, rs::insertRow).getErrorCode());
            rs.moveToCurrentRow();
            // The failed insert adds nothing: the set still ends at row 3, whose id is 3.
            assertTrue(rs.last());
            assertEquals(3, rs.getRow());
            assertEquals(3, rs.getInt(1));
        }
    }

    @Test
    void movesOutsideTheRowsAreRefused() throws Exception {
        try (Connection con = connect()) {
            Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            ResultSet rs = st.executeQuery("select id from rows_t where id <= 2 order by id");
            // absolute(0) throws here instead of moving before the first row.
            assertThrows(SQLException.class, () -> rs.absolute(0));
            assertTrue(rs.absolute(2));
            // After the last row, next keeps answering false, including on a second call.
            assertFalse(rs.next());
            assertFalse(rs.next());
            assertTrue(rs.isAfterLast());
            // With the cursor after the last row there is nothing to read, to update or to leave
            // for the insert row; the set is read-only as well.
            assertThrows(SQLException.class, () -> rs.getInt(1));
            assertThrows(SQLException.class, () -> rs.updateInt(1, 5));
            assertThrows(SQLException.class, () -> rs.moveToInsertRow());
        }
    }

    @Test
    void updatesOnTheInsertRowAndOnDeletedRowsAreRefused() throws Exception {
        try (Connection con = connect(); Connection other = connect()) {
            con.createStatement().executeUpdate("create table gone_t as select x id, 'n' || x name from system_range(1, 5)");
            Statement st = con.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
            ResultSet rs = st.executeQuery("select id, name from gone_t order by id");
            assertTrue(rs.next());
            rs.moveToInsertRow();
            // Setting a value on the insert row is allowed. updateRow and deleteRow from there are
            // refused, the first with a message that names the insert row.
            rs.updateString(2, "x");
            SQLException onInsertRow = assertThrows(SQLException.class, rs::updateRow);
            assertTrue(onInsertRow.getMessage().contains("insertrow"), onInsertRow.getMessage());
            assertThrows(SQLException.class, rs::deleteRow);
            rs.moveToCurrentRow();
            // Back on a current row, insertRow is refused because the cursor is no longer on the
            // insert row.
            assertThrows(SQLException.class, rs::insertRow);
            rs.beforeFirst();
            // Before the first row there is no row to update.
            assertThrows(SQLException.class, rs::updateRow);

            // The other session deletes the last row and commits; the sensitive set still counts 5
            // rows.
            other.createStatement().executeUpdate("delete from gone_t where id = 5");
            other.commit();
            assertTrue(rs.last());
            // last reaches row 5 again, and reading it finds the row gone, which throws with SQL
            // state 01001.
            SQLException deleted = assertThrows(SQLException.class, () -> rs.getString(2));
            assertEquals("01001", deleted.getSQLState());
            // the set has dropped the row: the last row is now the fourth
            assertTrue(rs.last());
            // Rows 1 to 4 remain, so the last row is id 4 at position 4.
            assertEquals(4, rs.getInt(1));
            assertEquals(4, rs.getRow());
        }
    }

    @Test
    void forwardOnlyRowNumbersCountEveryFetchBlock() throws Exception {
        try (Connection con = connect()) {
            Statement st = con.createStatement();
            st.setFetchSize(10);
            // blocks of 10, then of 5 once the fetch size changes: 10 + 5 + 5 + 3 rows
            ResultSet rs = st.executeQuery("select id from rows_t where id <= 23 order by id");
            int n = 0;
            while (rs.next()) {
                n++;
                assertEquals(n, rs.getInt(1));
                assertEquals(n, rs.getRow());
                if (n == 10) {
                    // The new size takes effect from the next block on. getRow must keep counting
                    // across blocks of either size.
                    rs.setFetchSize(5);
                }
            }
            assertEquals(23, n);
            assertTrue(rs.isAfterLast());
            // Once next has passed the last row, getRow answers 0.
            assertEquals(0, rs.getRow());
        }
    }

}
