/*
 * Holds a text or image value as a byte array and serves it through both the Blob and the Clob
 * interface. Byte reads (getBytes, the binary and ASCII streams, byte position) work on the raw
 * array. Character reads go through string(), which has the connection convert the bytes for the
 * stored TDS type, and does so again on each call. Every setter and truncate throws. free drops
 * the array, after which every read throws.
 */
package com.inet.syb;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * A text or image value read with its row, as Blob or as Clob. It can be read, not changed: values
 * are written with the statement's setters.
 */
public class SybLob implements Blob, Clob {

    private byte[] data;
    private final TdsConnection connection;
    private final boolean isClob;
    private final int tdsType;

    SybLob(byte[] data, TdsConnection connection, boolean isClob, int tdsType) {
        this.data = data;
        this.connection = connection;
        this.isClob = isClob;
        this.tdsType = tdsType;
    }

    /**
     * Every read, byte or character, starts here, so after free() each one fails with SQLState
     * S1000 instead of touching a null array.
     */
    private byte[] bytes() throws SQLException {
        if (data == null) {
            throw new SQLException("[SybDriver] The LOB was freed.", "S1000");
        }
        return data;
    }

    /**
     * convertValue may return a byte array, which becomes hex digits through bytesToString; any
     * other result is used through its toString.
     */
    private String string() throws SQLException {
        Object value = connection.convertValue(bytes(), tdsType, 0, 0);
        return value instanceof byte[] ? SybStatement.bytesToString((byte[]) value) : value.toString();
    }

    /**
     * A Clob counts the characters of the converted string and a Blob counts the raw bytes, so the
     * same data can report two different lengths.
     */
    public long length() throws SQLException {
        return isClob ? string().length() : bytes().length;
    }

    public byte[] getBytes(long pos, int length) throws SQLException {
        byte[] b = bytes();
        // The 1-based pos is clamped into 0..length. For a 10-byte value, pos 8 with length 5
        // gives from = 7 and n = min(5, 3) = 3 bytes; pos 0 or 1 both start at offset 0.
        int from = (int) Math.min(Math.max(pos - 1, 0), b.length);
        int n = Math.min(length, b.length - from);
        byte[] r = new byte[n];
        System.arraycopy(b, from, r, 0, n);
        return r;
    }

    public InputStream getBinaryStream() throws SQLException {
        return new ByteArrayInputStream(bytes());
    }

    public InputStream getBinaryStream(long pos, long length) throws SQLException {
        return new ByteArrayInputStream(getBytes(pos, (int) length));
    }

    /**
     * Scans each offset from start onward and stops once the pattern would run past the end. For b
     * = {5,6,7}, pattern {6,7} and start 1: i = 0 fails, i = 1 matches, and it returns 2.
     */
    public long position(byte[] pattern, long start) throws SQLException {
        byte[] b = bytes();
        for (int i = (int) start - 1; i >= 0 && i + pattern.length <= b.length; i++) {
            int j = 0;
            while (j < pattern.length && b[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i + 1;
            }
        }
        return -1;
    }

    public long position(Blob pattern, long start) throws SQLException {
        return position(pattern.getBytes(1, (int) pattern.length()), start);
    }

    /**
     * Uses the same clamping as getBytes, but on the converted string: "abcdef" with pos 3 and
     * length 10 gives from = 2 and "cdef".
     */
    public String getSubString(long pos, int length) throws SQLException {
        String s = string();
        int from = (int) Math.min(Math.max(pos - 1, 0), s.length());
        return s.substring(from, Math.min(s.length(), from + length));
    }

    public Reader getCharacterStream() throws SQLException {
        return new StringReader(string());
    }

    public Reader getCharacterStream(long pos, long length) throws SQLException {
        return new StringReader(getSubString(pos, (int) length));
    }

    /**
     * Streams the raw bytes, not the converted string, so it gives the same data as
     * getBinaryStream.
     */
    public InputStream getAsciiStream() throws SQLException {
        return new ByteArrayInputStream(bytes());
    }

    /**
     * Converts the 1-based start to indexOf's 0-based index and the result back. "abcabc" searched
     * for "c" from 4 finds index 5 and returns 6.
     */
    public long position(String searchstr, long start) throws SQLException {
        int i = string().indexOf(searchstr, (int) start - 1);
        return i < 0 ? -1 : i + 1;
    }

    public long position(Clob searchstr, long start) throws SQLException {
        return position(searchstr.getSubString(1, (int) searchstr.length()), start);
    }

    public int setBytes(long pos, byte[] bytes) throws SQLException {
        throw TdsConnection.notSupported();
    }

    public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
        throw TdsConnection.notSupported();
    }

    public OutputStream setBinaryStream(long pos) throws SQLException {
        throw TdsConnection.notSupported();
    }

    public int setString(long pos, String str) throws SQLException {
        throw TdsConnection.notSupported();
    }

    public int setString(long pos, String str, int offset, int len) throws SQLException {
        throw TdsConnection.notSupported();
    }

    public OutputStream setAsciiStream(long pos) throws SQLException {
        throw TdsConnection.notSupported();
    }

    public Writer setCharacterStream(long pos) throws SQLException {
        throw TdsConnection.notSupported();
    }

    public void truncate(long len) throws SQLException {
        throw TdsConnection.notSupported();
    }

    /**
     * Only drops the reference, so calling it twice is harmless; the connection is not involved.
     */
    public void free() throws SQLException {
        data = null;
    }
}
