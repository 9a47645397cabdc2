/*
 * Presents any JDBC Clob as an NClob by forwarding each interface call, plus equals and hashCode,
 * to one wrapped instance held from construction on. No call adds conversion or checking, so
 * behaviour, exceptions and 1-based positions all come from the wrapped Clob.
 */
package com.inet.ora;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.SQLException;

public class NClobWrapper implements NClob {
   
   /**
    * The delegate for every call; it is only assigned in the constructor, and equality and hashing
    * depend on it.
    */
   private Clob clob;
   
   /**
    * Package-private, so only classes in this package create wrappers; the Clob must not be null,
    * since every method dereferences it.
    */
   NClobWrapper(Clob clob) {
      this.clob = clob;
   }

   @Override
    public void free() throws SQLException {
        clob.free();
    }

    @Override
    public InputStream getAsciiStream() throws SQLException {
        return clob.getAsciiStream();
    }

    @Override
    public Reader getCharacterStream() throws SQLException {
        return clob.getCharacterStream();
    }

    @Override
    public Reader getCharacterStream(long pos, long length) throws SQLException {
        return clob.getCharacterStream(pos, length);
    }

    @Override
    public String getSubString(long pos, int length) throws SQLException {
        return clob.getSubString(pos, length);
    }

    @Override
    public long length() throws SQLException {
        return clob.length();
    }

    @Override
    public long position(Clob searchstr, long start) throws SQLException {
        return clob.position(searchstr, start);
    }

    @Override
    public long position(String searchstr, long start) throws SQLException {
        return clob.position(searchstr, start);
    }

    @Override
    public OutputStream setAsciiStream(long pos) throws SQLException {
        return clob.setAsciiStream(pos);
    }

    @Override
    public Writer setCharacterStream(long pos) throws SQLException {
        return clob.setCharacterStream(pos);
    }

    @Override
    public int setString(long pos, String str, int offset, int len) throws SQLException {
        return clob.setString(pos, str, offset, len);
    }

    @Override
    public int setString(long pos, String str) throws SQLException {
        return clob.setString(pos, str);
    }

    @Override
    public void truncate(long len) throws SQLException {
        clob.truncate(len);
    }

    /**
     * A wrapper equals another wrapper whose wrapped Clob is equal to this one's.
     */
    @Override
    public boolean equals(Object obj) {
        // The identity test short-circuits; instanceof also makes a null argument return false
        // before the field is touched.
        return obj == this || (obj instanceof NClobWrapper && clob.equals(((NClobWrapper)obj).clob));
    }

    @Override
    public int hashCode() {
        // Hashes the wrapped Clob so that two wrappers equal under equals also share a hash code.
        return clob.hashCode();
    }


}
