package com.inet.ora;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * Wraps a Reader whose length the caller supplies. length() reports that count without reading,
 * and getCharacterStream returns the same Reader each time, so all consumers share one read
 * position.
 */
public class ClobReader implements Clob {
    private Reader reader;
    private long charCount;

    public InputStream getAsciiStream() throws SQLException {
        return null;
    }

    public Reader getCharacterStream() throws SQLException {
        return this.reader;
    }

    public String getSubString(long pos, int length) throws SQLException {
        // Reads the text from the Reader, which moves on: it can be read only once. A negative
        // length (unknown) reads to the end.
        try {
            reader.skip(pos - 1);
            StringBuilder text = new StringBuilder();
            char[] buf = new char[8192];
            int n = 0;
            while ((length < 0 || text.length() < length)
                    && (n = reader.read(buf, 0, length < 0 ? buf.length : Math.min(buf.length, length - text.length()))) != -1) {
                text.append(buf, 0, n);
            }
            return text.toString();
        } catch (IOException e) {
            throw OraDriver.factory.createSQLException(e);
        }
    }

    public long length() throws SQLException {
        return this.charCount;
    }

    public long position(String searchstr, long start) throws SQLException {
        return 0;
    }

    public long position(Clob searchstr, long start) throws SQLException {
        // Reads the whole search Clob from position 1 as a string and narrows its length to int.
        return position(searchstr.getSubString(1, (int) searchstr.length()), start);
    }

    ClobReader(Reader reader, long chars) throws SQLException {
        this.reader = null;
        this.reader = reader;
        this.charCount = chars;
    }

    /**
     * The Reader can be read only once, from its start; a part of it is not available.
     */
    public Reader getCharacterStream(long pos, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("getCharacterStream(long,long) not implemented");
    }

    /**
     * A Clob over a Reader is read-only; the writing methods are not supported.
     */
    public int setString(long pos, String str) throws SQLException {
        throw new SQLFeatureNotSupportedException("setString not implemented");
    }

    public int setString(long pos, String str, int offset, int len) throws SQLException {
        throw new SQLFeatureNotSupportedException("setString not implemented");
    }

    public OutputStream setAsciiStream(long pos) throws SQLException {
        throw new SQLFeatureNotSupportedException("setAsciiStream not implemented");
    }

    public Writer setCharacterStream(long pos) throws SQLException {
        throw new SQLFeatureNotSupportedException("setCharacterStream not implemented");
    }

    public void truncate(long len) throws SQLException {
        throw new SQLFeatureNotSupportedException("truncate not implemented");
    }

    /**
     * Does nothing; the Reader belongs to the caller.
     */
    public void free() {
    }
}
