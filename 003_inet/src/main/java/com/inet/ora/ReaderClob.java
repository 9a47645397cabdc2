package com.inet.ora;

import java.io.InputStream;
import java.io.Reader;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * Wraps a Reader whose length the caller supplies. length() reports that count without reading,
 * and getCharacterStream returns the same Reader each time, so all consumers share one read
 * position.
 */
public class ReaderClob implements Clob {
    private Reader reader;
    private int charCount;

    public InputStream getAsciiStream() throws SQLException {
        return null;
    }

    public Reader getCharacterStream() throws SQLException {
        return this.reader;
    }

    public String getSubString(long pos, int length) throws SQLException {
        return null;
    }

    public long length() throws SQLException {
        return (long) this.charCount;
    }

    public long position(String searchstr, long start) throws SQLException {
        return 0;
    }

    public long position(Clob searchstr, long start) throws SQLException {
        // Reads the whole search Clob from position 1 as a string and narrows its length to int.
        return position(searchstr.getSubString(1, (int) searchstr.length()), start);
    }

    ReaderClob(Reader reader, int chars) throws SQLException {
        this.reader = null;
        this.reader = reader;
        this.charCount = chars;
    }
}
