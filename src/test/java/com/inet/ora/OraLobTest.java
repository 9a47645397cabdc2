/*
 * Tests the driver's handling of LOB, BFILE, SQLXML, RowId and collection values end to end.
 * startServer starts a DatabaseServer over an in-memory H2 database in Oracle mode, maps directory
 * DOCS to a JUnit temp folder, and seeds table lobs with three rows that several tests read: full
 * values (id 1), empty LOBs (id 2) and NULLs (id 3). Each test opens its own connection through
 * DriverManager and compares results with the static bytes and text built once in startServer. The
 * database lives for the whole class because of DB_CLOSE_DELAY=-1, so tests that create tables
 * give each one its own name.
 */
package com.inet.ora;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Types;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.inet.ora.standin.DatabaseServer;

/**
 * BLOB, CLOB, NCLOB and BFILE values, SQLXML, RowId and collections through DriverManager and the
 * stand-in database server.
 */
class OraLobTest {

    /** Longer than one read chunk of 32512. */
    private static final int BIG = 40000;

    private static DatabaseServer server;
    private static String url;
    /**
     * Filled in startServer with (byte) (i * 7). Since 7 is odd, the bytes run through all 256
     * values and then repeat, so index i and index i + 256 always hold the same byte, and no two
     * neighbouring bytes are equal.
     */
    private static byte[] bytes = new byte[BIG];
    /**
     * Built in startServer as 'a' + i % 26, so the character at index i repeats every 26 positions
     * and is always within a to z.
     */
    private static String text;

    /**
     * JUnit creates this static folder before the BeforeAll method runs, which is why startServer
     * can map it and readsBfile can write files into it.
     */
    @TempDir
    static Path files;

    @BeforeAll
    static void startServer() throws Exception {
        // The URL below takes the port from getPort after start, not the 0 passed here.
        server = new DatabaseServer(0, "scott/tiger", "orcl", "jdbc:h2:mem:oralob;MODE=Oracle;DB_CLOSE_DELAY=-1");
        // Registers DOCS as the directory that bfilename('DOCS', ...) resolves to, for readsBfile
        // and lobErrors.
        server.mapDirectory("DOCS", files);
        server.start();
        url = "jdbc:inetora:localhost:" + server.getPort() + ":orcl";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < BIG; i++) {
            // The cast wraps around: i = 40 gives 280, which is stored as 24.
            bytes[i] = (byte) (i * 7);
            b.append((char) ('a' + i % 26));
        }
        text = b.toString();
        try (Connection con = connect(); Statement st = con.createStatement()) {
            st.execute("create table lobs (id int primary key, b blob, c clob, n nclob)");
            // One statement serves both row 1 and row 3, with new parameters set before each
            // executeUpdate.
            PreparedStatement p = con.prepareStatement("insert into lobs values (?, ?, ?, ?)");
            p.setInt(1, 1);
            p.setBytes(2, bytes);
            p.setString(3, text);
            // The non-ASCII a-umlaut checks that the NCLOB column keeps characters outside ASCII.
            p.setString(4, "n\u00e4me");
            p.executeUpdate();
            // Row 2 gets empty but non-null BLOB and CLOB values from the Oracle functions, and a
            // NULL NCLOB.
            st.execute("insert into lobs values (2, empty_blob(), empty_clob(), null)");
            p.setInt(1, 3);
            // Setting NULL with the LOB type codes gives row 3 SQL NULL in all three columns.
            p.setNull(2, Types.BLOB);
            p.setNull(3, Types.CLOB);
            p.setNull(4, Types.NCLOB);
            p.executeUpdate();
        }
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    private static Connection connect() throws SQLException {
        return DriverManager.getConnection(url, "scott", "tiger");
    }

    /**
     * Asserts that the id exists and returns the result set already positioned on that row. The
     * result set stays open until its statement runs another query or is closed.
     */
    private static ResultSet row(Statement st, int id) throws SQLException {
        ResultSet rs = st.executeQuery("select b, c, n from lobs where id = " + id);
        assertTrue(rs.next());
        return rs;
    }

    @Test
    void readsLobColumns() throws Exception {
        try (Connection con = connect(); Statement st = con.createStatement()) {
            ResultSet rs = row(st, 1);
            Blob blob = rs.getBlob(1);
            assertEquals(BIG, blob.length());
            // JDBC LOB positions are 1-based, so getBytes(1, BIG) is the whole value.
            assertArrayEquals(bytes, blob.getBytes(1, BIG));
            assertArrayEquals(bytes, blob.getBinaryStream().readAllBytes());
            // Position 33000 is array index 32999, which is past the first 32512-byte chunk, so
            // the slice comes from a later chunk.
            assertArrayEquals(java.util.Arrays.copyOfRange(bytes, 32999, 33099), blob.getBinaryStream(33000, 100).readAllBytes());
            // the bytes repeat every 256
            assertEquals(33000 % 256 + 1, blob.position(java.util.Arrays.copyOfRange(bytes, 33000, 33004), 1));
            // No run of four equal bytes can occur, because neighbouring bytes differ by 7 mod
            // 256, so the search gives -1.
            assertEquals(-1, blob.position(new byte[] { 1, 1, 1, 1 }, 1));
            Blob bytePattern = con.createBlob();
            bytePattern.setBytes(1, java.util.Arrays.copyOfRange(bytes, 10, 14));
            // The pattern is bytes 10 to 13, first found at position 11. A search that starts at
            // 12 skips that match and finds the next copy 256 bytes later, at 267.
            assertEquals(11 + 256, blob.position(bytePattern, 12));
            Clob clob = rs.getClob(2);
            assertEquals(BIG, clob.length());
            // getSubString(33000, 100) covers indexes 32999 to 33098, which is why the substring
            // bounds are one lower.
            assertEquals(text.substring(32999, 33099), clob.getSubString(33000, 100));
            assertEquals(text, read(clob.getCharacterStream()));
            assertEquals(text.substring(32999, 33009), read(clob.getCharacterStream(33000, 10)));
            // Decoding with ISO-8859-1 matches the text because it holds only the letters a to z.
            assertEquals(text, new String(clob.getAsciiStream().readAllBytes(), StandardCharsets.ISO_8859_1));
            // "defg" begins at index 3, so its 1-based position is 4.
            assertEquals(4, clob.position("defg", 1));
            Clob pattern = con.createClob();
            pattern.setString(1, "defg");
            // Starting at 5 skips the first "defg", so the next one, 26 characters later at index
            // 29, gives position 30.
            assertEquals(30, clob.position(pattern, 5));
            NClob nclob = rs.getNClob(3);
            // length() returns a long, and getSubString takes an int count, hence the cast.
            assertEquals("n\u00e4me", nclob.getSubString(1, (int) nclob.length()));

            // straight on the LOB columns
            assertArrayEquals(bytes, rs.getBytes(1));
            assertArrayEquals(bytes, rs.getBinaryStream(1).readAllBytes());
            assertEquals(text, rs.getString(2));
            assertEquals(text, read(rs.getCharacterStream(2)));
            // Only the first byte is read: 'a' as an ISO-8859-1 byte.
            assertEquals('a', rs.getAsciiStream(2).read());

            // a CLOB OUT value
            st.execute("create alias if not exists twice as 'String f(String s) { return s + s; }'");
            // The H2 alias returns its argument twice, and registering the result as Types.CLOB
            // makes getClob the way to read it.
            java.sql.CallableStatement call = con.prepareCall("{? = call twice(?)}");
            call.registerOutParameter(1, Types.CLOB);
            call.setString(2, "ab");
            call.execute();
            assertEquals("abab", call.getClob(1).getSubString(1, 4));

            // Empty LOBs read as length 0 and as an empty array or empty string, never as null.
            rs = row(st, 2);
            assertEquals(0, rs.getBlob(1).length());
            assertEquals(0, rs.getBytes(1).length);
            assertEquals(0, rs.getClob(2).length());
            assertEquals("", rs.getString(2));

            // NULL LOB columns give null from every getter, and wasNull reports it after getBlob.
            rs = row(st, 3);
            assertNull(rs.getBlob(1));
            assertTrue(rs.wasNull());
            assertNull(rs.getBytes(1));
            assertNull(rs.getClob(2));
            assertNull(rs.getString(2));
            assertNull(rs.getNClob(3));
        }
    }

    @Test
    void nclobFromAReaderThatGivesOneCharacterPerRead() throws Exception {
        try (Connection con = connect(); Statement st = con.createStatement()) {
            st.execute("create table slow_n (id int primary key, n nclob)");
            PreparedStatement p = con.prepareStatement("insert into slow_n values (?, ?)");
            p.setInt(1, 1);
            p.setNClob(2, oneCharPerRead("n\u00e4me"), 4);
            p.executeUpdate();
            CallableStatement c = con.prepareCall("insert into slow_n values (?, ?)");
            c.setInt(1, 2);
            c.setNClob(2, oneCharPerRead("call"), 4);
            c.executeUpdate();
            ResultSet rs = st.executeQuery("select n from slow_n order by id");
            assertTrue(rs.next());
            assertEquals("n\u00e4me", rs.getString(1));
            assertTrue(rs.next());
            assertEquals("call", rs.getString(1));
        }
    }

    /**
     * Caps every bulk read at one character. At the end the StringReader still returns -1 as
     * usual.
     */
    private static Reader oneCharPerRead(String s) {
        return new StringReader(s) {
            @Override
            public int read(char[] buf, int off, int len) throws IOException {
                return super.read(buf, off, Math.min(len, 1));
            }
        };
    }

    @Test
    void writesLobs() throws Exception {
        try (Connection con = connect(); Statement st = con.createStatement()) {
            st.execute("create table wlobs (id int primary key, b blob, c clob, n nclob)");
            PreparedStatement p = con.prepareStatement("insert into wlobs values (?, ?, ?, ?)");
            // the driver's own LOBs, read from another row
            ResultSet rs = row(st, 1);
            p.setInt(1, 1);
            // The values come straight from the driver's own LOBs of row 1 in the lobs table, not
            // from copies.
            p.setBlob(2, rs.getBlob(1));
            p.setClob(3, rs.getClob(2));
            p.setNClob(4, rs.getNClob(3));
            p.executeUpdate();
            // the connection's LOBs, filled by the writers
            Blob blob = con.createBlob();
            // Closing the stream through try-with-resources ends the write before the blob is
            // touched again.
            try (OutputStream out = blob.setBinaryStream(1)) {
                out.write(bytes);
            }
            // Writes only the first byte, leaving bytes 1 onward as written, which is why the
            // expected values for ids 2 and 6 start with 9.
            blob.setBytes(1, new byte[] { 9 });
            Clob clob = con.createClob();
            try (Writer out = clob.setCharacterStream(1)) {
                out.write(text);
            }
            NClob nclob = con.createNClob();
            nclob.setString(1, "nclob");
            p.setInt(1, 2);
            p.setBlob(2, blob);
            p.setClob(3, clob);
            p.setNClob(4, nclob);
            p.executeUpdate();
            // the same values once more, after the first execution freed their temporary LOBs
            p.setInt(1, 6);
            // Row 6 reuses the LOB objects bound for row 2 without setting them again.
            p.executeUpdate();
            // streams with and without length, bytes and text
            p.setInt(1, 3);
            p.setBinaryStream(2, new ByteArrayInputStream(bytes), BIG);
            p.setCharacterStream(3, new StringReader(text), BIG);
            // A 40000-character String bound to the NCLOB column.
            p.setString(4, text);
            p.executeUpdate();
            p.setInt(1, 4);
            // These overloads take a stream with no length, so the driver must read to the end of
            // the stream.
            p.setBlob(2, new ByteArrayInputStream(bytes));
            p.setClob(3, new StringReader(text));
            p.setNClob(4, new StringReader("n"));
            p.executeUpdate();
            p.setInt(1, 5);
            p.setBinaryStream(2, new ByteArrayInputStream(bytes));
            p.setCharacterStream(3, new StringReader(text));
            // An ASCII byte stream bound to the NCLOB column, read back as "n".
            p.setAsciiStream(4, new ByteArrayInputStream("n".getBytes(StandardCharsets.ISO_8859_1)));
            p.executeUpdate();
            // LOBs of another implementation
            p.setInt(1, 7);
            p.setBlob(2, new javax.sql.rowset.serial.SerialBlob(bytes));
            p.setClob(3, new javax.sql.rowset.serial.SerialClob(text.toCharArray()));
            // The cast picks the setNClob(int, NClob) overload, so row 7 stores a NULL NCLOB.
            p.setNClob(4, (java.sql.NClob) null);
            p.executeUpdate();

            // Rows come back in id order 1 to 7, so loop index i is id i + 1. Indexes 1 and 5 are
            // ids 2 and 6, the rows bound from the edited createBlob value.
            rs = st.executeQuery("select b, c, n from wlobs order by id");
            byte[] first = bytes.clone();
            first[0] = 9;
            String[] n = { "n\u00e4me", "nclob", text, "n", "n", "nclob", null };
            for (int i = 0; i < n.length; i++) {
                assertTrue(rs.next());
                assertArrayEquals(i == 1 || i == 5 ? first : bytes, rs.getBytes(1));
                assertEquals(text, rs.getString(2));
                assertEquals(n[i], rs.getString(3));
            }

            // on a selected LOB of a locked row
            con.setAutoCommit(false);
            rs = st.executeQuery("select b, c from wlobs where id = 1 for update");
            assertTrue(rs.next());
            blob = rs.getBlob(1);
            clob = rs.getClob(2);
            // Position 33000 is index 32999, so the two bytes land at indexes 32999 and 33000, and
            // the call returns the count written.
            assertEquals(2, blob.setBytes(33000, new byte[] { 1, 2 }));
            // Replaces characters 2 and 3, giving "aXY" followed by the text from index 3.
            assertEquals(2, clob.setString(2, "XY"));
            // Keeping 33001 bytes keeps index 33000, which is the second byte just written.
            blob.truncate(33001);
            clob.truncate(40);
            // Position 33002 is directly after the truncated end, so the two bytes append and the
            // BLOB grows to 33003 bytes.
            try (OutputStream out = blob.setBinaryStream(33002)) {
                out.write(new byte[] { 3, 4 });
            }
            // After truncate(40), position 41 appends "end" right after the 40th character.
            try (Writer out = clob.setCharacterStream(41)) {
                out.write("end");
            }
            con.commit();
            blob.free();
            clob.free();
            con.setAutoCommit(true);
            rs = st.executeQuery("select b, c from wlobs where id = 1");
            assertTrue(rs.next());
            // 33003 bytes: the original prefix with the last four indexes overwritten by 1, 2, 3
            // and 4 from the writes above.
            byte[] expected = java.util.Arrays.copyOf(bytes, 33003);
            expected[32999] = 1;
            expected[33000] = 2;
            expected[33001] = 3;
            expected[33002] = 4;
            assertArrayEquals(expected, rs.getBytes(1));
            assertEquals("aXY" + text.substring(3, 40) + "end", rs.getString(2));
        }
    }

    @Test
    void clobAsciiStreamKeepsBytesAbove127() throws Exception {
        try (Connection con = connect()) {
            Clob clob = con.createClob();
            // The byte for e-acute is above 127, and it must come back as that character rather
            // than being cut to 7 bits.
            try (OutputStream out = clob.setAsciiStream(1)) {
                out.write("caf\u00e9".getBytes(StandardCharsets.ISO_8859_1));
            }
            assertEquals("caf\u00e9", clob.getSubString(1, 4));
        }
    }

    @Test
    void clobTextOutsideTheBmpKeepsEveryChar() throws Exception {
        // two chars per emoji: after the "x", pieces of 10837 and 30000 chars would end inside one
        String emoji = "x" + "\ud83d\ude00".repeat(20000);
        try (Connection con = connect(); Statement st = con.createStatement()) {
            st.execute("create table elobs (id int primary key, c clob)");
            PreparedStatement p = con.prepareStatement("insert into elobs values (?, ?)");
            p.setInt(1, 1);
            p.setClob(2, new javax.sql.rowset.serial.SerialClob(emoji.toCharArray()));
            p.executeUpdate();
            st.execute("insert into elobs values (2, empty_clob())");
            con.setAutoCommit(false);
            ResultSet rs = st.executeQuery("select c from elobs where id = 2 for update");
            assertTrue(rs.next());
            rs.getClob(1).setString(1, emoji);
            con.commit();
            rs = st.executeQuery("select c from elobs order by id");
            for (int i = 0; i < 2; i++) {
                assertTrue(rs.next());
                assertEquals(emoji, rs.getString(1));
                assertEquals(emoji, read(rs.getClob(1).getCharacterStream()));
            }
        }
    }

    @Test
    void updatableSetsWriteBlobColumns() throws Exception {
        try (Connection con = connect(); Statement st = con.createStatement()) {
            st.execute("create table ulobs (id int primary key, b blob)");
            st.execute("insert into ulobs values (1, empty_blob())");
            // A scrollable, updatable result set. Its statement is not closed here, so it closes
            // with the connection.
            ResultSet rs = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE)
                    .executeQuery("select id, b from ulobs where id = 1");
            assertTrue(rs.next());
            // updateBytes followed by updateRow writes the BLOB column of the current row, and
            // getBytes then sees the new value.
            rs.updateBytes(2, new byte[] { 1, 2 });
            rs.updateRow();
            assertArrayEquals(new byte[] { 1, 2 }, rs.getBytes(2));
            rs.moveToInsertRow();
            rs.updateInt(1, 2);
            rs.updateBytes(2, new byte[] { 3 });
            rs.insertRow();
            rs = st.executeQuery("select b from ulobs order by id");
            assertTrue(rs.next());
            assertArrayEquals(new byte[] { 1, 2 }, rs.getBytes(1));
            assertTrue(rs.next());
            assertArrayEquals(new byte[] { 3 }, rs.getBytes(1));
            // a LOB bound in a call of an H2 function
            java.sql.CallableStatement call = con.prepareCall("{? = call octet_length(?)}");
            call.registerOutParameter(1, Types.INTEGER);
            // rs is on the second row, whose BLOB is the single byte 3, so octet_length returns 1.
            call.setBlob(2, rs.getBlob(1));
            call.execute();
            assertEquals(1, call.getInt(1));
        }
    }

    @Test
    void readsBfile() throws Exception {
        // 33000 bytes, so a read can start past the 32512 boundary.
        byte[] content = java.util.Arrays.copyOf(bytes, 33000);
        Files.write(files.resolve("data.bin"), content);
        try (Connection con = connect(); Statement st = con.createStatement()) {
            ResultSet rs = st.executeQuery("select bfilename('DOCS', 'data.bin') from dual");
            assertTrue(rs.next());
            Blob file = rs.getBlob(1);
            // A BFILE column comes back as the driver's Ora2Bfile, read through the Blob
            // interface.
            assertInstanceOf(Ora2Bfile.class, file);
            assertEquals(33000, file.length());
            assertArrayEquals(java.util.Arrays.copyOfRange(content, 100, 110), file.getBytes(101, 10));
            // At position 33000 only one byte remains, so asking for 10 returns just that byte.
            assertArrayEquals(new byte[] { content[32999] }, file.getBytes(33000, 10));
            assertArrayEquals(content, file.getBinaryStream().readAllBytes());
        }
    }

    @Test
    void readsAndWritesSqlXmlAndRowId() throws Exception {
        try (Connection con = connect(); Statement st = con.createStatement()) {
            st.execute("create table docs (id int primary key, doc xmltype)");
            SQLXML xml = con.createSQLXML();
            xml.setString("<a><b>1</b></a>");
            PreparedStatement p = con.prepareStatement("insert into docs values (?, ?)");
            p.setInt(1, 1);
            p.setSQLXML(2, xml);
            p.executeUpdate();
            // The rowid pseudo-column is selected next to the document so it can be bound back in
            // the lookup below.
            ResultSet rs = st.executeQuery("select doc, rowid from docs");
            assertTrue(rs.next());
            SQLXML read = rs.getSQLXML(1);
            assertEquals("<a><b>1</b></a>", read.getString());
            assertEquals("<a><b>1</b></a>", read(read.getCharacterStream()));
            RowId rowId = rs.getRowId(2);
            assertEquals(18, rowId.toString().length());
            // Binding the RowId read from this table must find the same row again.
            p = con.prepareStatement("select id from docs where rowid = ?");
            p.setRowId(1, rowId);
            rs = p.executeQuery();
            assertTrue(rs.next());
            assertEquals(1, rs.getInt(1));
        }
    }

    @Test
    void readsCollections() throws Exception {
        try (Connection con = connect(); Statement st = con.createStatement()) {
            // The number(10,2) elements come back as BigDecimal with scale 2, so 2 is read as
            // 2.00.
            st.execute("create type nums as varray(10) of number(10,2)");
            st.execute("create or replace type names as table of varchar2(20)");
            st.execute("create table arrays (id int primary key, v nums, w names)");
            st.execute("insert into arrays values (1, nums(1.5, 2, -3), names('a', null, 'bc'))");
            // Row 2 has a NULL varray, which reads as a null Array, and an empty nested table,
            // which reads as an empty array.
            st.execute("insert into arrays values (2, null, names())");
            ResultSet rs = st.executeQuery("select v, w from arrays order by id");
            assertTrue(rs.next());
            Array v = rs.getArray(1);
            assertEquals("NUMS", v.getBaseTypeName());
            assertEquals(Types.DECIMAL, v.getBaseType());
            assertArrayEquals(new Object[] { new java.math.BigDecimal("1.50"), new java.math.BigDecimal("2.00"),
                    new java.math.BigDecimal("-3.00") }, (Object[]) v.getArray());
            Array w = rs.getArray(2);
            assertEquals(Types.VARCHAR, w.getBaseType());
            assertArrayEquals(new Object[] { "a", null, "bc" }, (Object[]) w.getArray());
            // getArray(2, 5) starts at 1-based index 2 and asks for 5 elements, but only 2 remain,
            // so it returns null and "bc".
            assertArrayEquals(new Object[] { null, "bc" }, (Object[]) w.getArray(2, 5));
            // This Array gives null from getResultSet.
            assertNull(w.getResultSet());
            assertTrue(rs.next());
            assertNull(rs.getArray(1));
            assertEquals(0, ((Object[]) rs.getArray(2).getArray()).length);
        }
    }

    @Test
    void lobErrors() throws Exception {
        try (Connection con = connect(); Statement st = con.createStatement()) {
            ResultSet rs = row(st, 1);
            Clob clob = rs.getClob(2);
            // a position past the end
            SQLException past = assertThrows(SQLException.class, () -> clob.getSubString(BIG + 1, 5));
            assertEquals(1403, past.getErrorCode());
            // BLOB bytes up to the end, none past it
            assertArrayEquals(new byte[] { bytes[BIG - 1] }, rs.getBlob(1).getBytes(BIG, 5));
            assertEquals(0, rs.getBlob(1).getBytes(BIG + 1, 5).length);
            // a write without a row lock
            SQLException locked = assertThrows(SQLException.class, () -> rs.getBlob(1).setBytes(1, new byte[] { 1 }));
            assertEquals(22920, locked.getErrorCode());
            // a freed LOB
            clob.free();
            // Any call on a freed LOB throws, even length().
            assertThrows(SQLException.class, clob::length);
            // a missing BFILE
            ResultSet file = st.executeQuery("select bfilename('DOCS', 'missing.bin'), bfilename('NODIR', 'x') from dual");
            assertTrue(file.next());
            assertEquals(22288, assertThrows(SQLException.class, () -> file.getBlob(1).length()).getErrorCode());
            assertEquals(22288, assertThrows(SQLException.class, () -> file.getBytes(2)).getErrorCode());
        }
    }

    /**
     * Appends 8192-char chunks until read returns a count of zero or less, which at end of stream
     * is -1.
     */
    private static String read(Reader reader) throws Exception {
        StringBuilder b = new StringBuilder();
        char[] buf = new char[8192];
        for (int n; (n = reader.read(buf)) > 0;) {
            b.append(buf, 0, n);
        }
        return b.toString();
    }
}
