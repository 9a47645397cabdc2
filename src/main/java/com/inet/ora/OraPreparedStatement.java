/*
 * Adds the JDBC 4 parameter setters and statement flags on top of the inherited prepared
 * statement, translating each call into one the base class already supports. National-character
 * variants reuse the plain string and character-stream setters, long lengths are range-checked and
 * narrowed to int, and setters without a length pass -1. LOB values are either bound as stream
 * parameters, which sets lobsBound, or read fully into a String, depending on plsqlBlock and
 * connection.needsStream. The poolable flag is local to this object, and both its accessors
 * require the statement to be open.
 */
package com.inet.ora;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.time.ZoneId;

public class OraPreparedStatement extends OraPreparedStatement2 implements PreparedStatement {
    
   /**
    * Starts true; only setPoolable changes it, and isPoolable reports it.
    */
   private boolean poolable = true;
   
   private static final boolean javaTimeSupported;

   static {
       // Probes whether java.time can be used at runtime; catching Throwable means a missing class
       // leaves the flag false, and setObject then skips the LocalDateTime conversion.
       boolean tmp = false;
       try {
           LocalDateTime.now(); // NOSONAR
           tmp = true;
       } catch(Throwable t) {
           // ignore
       }
       javaTimeSupported = tmp;
   }
   
   /**
     * Creates a new prepared statement
     * 
     * @param c connection
     * @param sql sql-statement
     * @throws SQLException on error
     */
   @SuppressWarnings("squid:S2259")
    public OraPreparedStatement(OraConnection c, String sql) throws SQLException {
        super(c, sql);
    }

    /**
     * @throws SQLException
     * @see java.sql.PreparedStatement#setObject(int, Object)
     */
   @Override
    public final void setObject(int parameterIndex, Object o) throws SQLException {
        if (javaTimeSupported) {
            try {
                // Only LocalDateTime is intercepted; every other type, including null, goes to the
                // inherited setObject.
                if (o instanceof LocalDateTime) {
                    // convert to a timestamp in the default time zone
                    LocalDateTime ldt = (LocalDateTime) o;
                    // The wall-clock value is read in the JVM default zone, so the same
                    // LocalDateTime yields a different instant, and thus Timestamp, when that zone
                    // setting differs.
                    setTimestamp(parameterIndex, Timestamp.from(ldt.atZone(ZoneId.systemDefault()).toInstant()));
                    return;
                }
            } catch (Throwable t) {
                // Any failure in the conversion or the timestamp binding is wrapped as an
                // SQLException for this connection.
                throw OraDriver.factory.createSQLException(connection, t); // NOSONAR
            }
        }
        super.setObject(parameterIndex, o);
    }

    /**
     * @throws SQLException
     * @see java.sql.PreparedStatement#setRowId(int, RowId)
     */
   @Override
    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        if (x == null) {
            super.setNull(parameterIndex, Types.ROWID);
        } else {
            // An OraRowId binds its value field through setObject; any other RowId implementation
            // is bound as the raw bytes from getBytes.
            if (x instanceof OraRowId) {
                super.setObject(parameterIndex, ((OraRowId)x).value);
            } else { // fallback, use binary.
                super.setBytes(parameterIndex, x.getBytes());
            }
        }
    }

    /**
     * @throws SQLException
     * @see java.sql.PreparedStatement#setNString(int, String)
     */
   @Override
    public void setNString(int parameterIndex, String value) throws SQLException {
        // National strings are bound exactly like ordinary strings.
        setString(parameterIndex, value);
    }

    /**
     * @param parameterIndex index
     * @param value value
     * @param length length
     * @throws SQLException
     * @see java.sql.PreparedStatement#setNCharacterStream(int, java.io.Reader, long)
     */
   @Override
    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
        // The cast chooses the int-length setCharacterStream overload, so the range check in the
        // long overload below is not applied here.
        setCharacterStream(parameterIndex, value, (int)length);
    }

    /**
     * @throws SQLException
     * @see java.sql.PreparedStatement#setNClob(int, java.sql.NClob)
     */
   @Override
    public void setNClob(int parameterIndex, NClob value) throws SQLException {
        if (value == null) {
            setNull(parameterIndex, Types.VARCHAR);
        } else {
            // When plsqlBlock is set the value is always streamed; otherwise
            // connection.needsStream decides from the length. The stream path takes a zero-based
            // index, hence parameterIndex - 1.
            if(plsqlBlock || connection.needsStream(plsqlBlock, (int) value.length())) {
                lobsBound = true;
                parameters.setInParameter(parameterIndex - 1, 16, value, 0, Types.NCLOB, 0); 
            } else {
                // The short path copies the entire content as one String; getSubString positions
                // are 1-based, so starting at 1 covers every character.
                setString(parameterIndex, value.getSubString(1, (int) value.length()));
            }
        }
    }

    /**
     * @throws SQLException
     * @see java.sql.PreparedStatement#setClob(int, Reader, long)
     */
   @Override
    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
        if (reader == null) {
            setNull(parameterIndex, Types.CLOB);
        } else {
            // The reader and its length, including -1 from the length-less overload, are wrapped
            // in a ClobReader and bound via the setClob overload taking that object.
            setClob(parameterIndex, new ClobReader(reader, length));
        }
    }

    /**
     * @throws SQLException
     * @see java.sql.PreparedStatement#setBlob(int, java.io.InputStream, long)
     */
    @SuppressWarnings("squid:S2259")
   @Override
    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
        try {
            if (inputStream == null) {
                setNull(parameterIndex, Types.BLOB);
            } else {
                // The long length is cast to int for BlobImpl; -1 from setBlob(int, InputStream)
                // reaches it unchanged.
                setBlob(parameterIndex, new BlobImpl(inputStream, (int) length));
            }
        } catch (Throwable t) { // NOSONAR
            // Wrap any failure as SQLException.
            throw OraDriver.factory.createSQLException(connection, t);
        }
    }

    /**
     * @throws SQLException
     * @see java.sql.PreparedStatement#setNClob(int, Reader, long)
     */
   @Override
    public void setNClob(int parameterIndex, Reader value, long length) throws SQLException {
        if (value == null) {
            setNull(parameterIndex, Types.VARCHAR);
        } else {
            // Unlike setNClob(int, NClob), plsqlBlock does not force streaming here; it is only
            // passed to needsStream with the length.
            if(connection.needsStream(plsqlBlock, (int) length)) {
                lobsBound = true;
                parameters.setInParameter(parameterIndex - 1, 16, new ClobReader(value, length), 0, Types.NCLOB, 0);
                return;
            }
            
            try {
                // The buffer is sized to length chars and filled by reads until full or end of
                // stream. length must be non-negative here, and only IOException is wrapped.
                char[] buf = new char[(int) length];
                int n = 0;
                int r;
                // With length 10, reads of 4 then 6 fill the buffer and stop the loop; reads of 4
                // then -1 end it with n = 4. A read of 0 also ends it.
                while (n < buf.length && (r = value.read(buf, n, buf.length - n)) > 0) {
                    n += r;
                }
                // Only the n characters actually read are bound, so a reader shorter than length
                // gives a shorter string.
                setString(parameterIndex, new String(buf, 0, n));
            } catch (IOException ioe) {
                throw OraDriver.factory.createSQLException(connection, ioe);
            }
        }
    }

    /**
     * @param parameterIndex
     * @param x
     * @throws SQLException
     */
   @Override
    public void setSQLXML(int parameterIndex, SQLXML x) throws SQLException {
        if (x == null) {
            super.setNull(parameterIndex, Types.SQLXML);
        } else {
            // The XML is bound as its string form, so it travels as an ordinary character
            // parameter.
            super.setString(parameterIndex, x.getString());
        }
    }

    /**
     * @param poolable
     * @throws SQLException
     * @see java.sql.PreparedStatement#setPoolable(boolean)
     */
   @Override
    public void setPoolable(boolean poolable) throws SQLException {
        // Both poolable accessors fail with SQLState S1000 once the statement is closed.
        if(isClosed())
            throw OraDriver.factory.createSQLException("PreparedStatement is already closed.", "S1000");
        this.poolable = poolable;
    }

    /**
     * @throws SQLException
     * @see java.sql.PreparedStatement#isPoolable()
     */
   @Override
    public boolean isPoolable() throws SQLException {
        if(isClosed())
            throw OraDriver.factory.createSQLException("PreparedStatement is already closed.", "S1000");
        return poolable;
    }

    /**
     * @see java.sql.PreparedStatement#isClosed()
     */
   @Override
    public boolean isClosed() {
        // Reads the closed field of the base class.
        return closed;
    }

   @Override
   public Object unwrap(Class iface) throws SQLException
   {
       // Only this object itself can be returned; no inner object is unwrapped.
       if(isWrapperFor(iface)) {
           return this;
       } else {
           throw OraDriver.factory.createSQLException(getClass().getName () + " does not implements " + iface.getName() + ".", "S1000");
       }
   }
   
   @Override
   public boolean isWrapperFor(Class<?> iface) 
   {
       // True for any class or interface that the runtime class of this statement extends or
       // implements, for example PreparedStatement.
       return iface.isAssignableFrom(getClass());
   }
       
    @Override
   public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
       // -1 is passed as the length, as in every length-less setter here.
       super.setAsciiStream(parameterIndex, x, -1);
   }
   
   @Override
   public void setAsciiStream(int parameterIndex, InputStream inputStream, long length) throws SQLException {
       // Lengths up to Integer.MAX_VALUE pass and narrow unchanged; 3000000000 is rejected instead
       // of wrapping to a negative int. Negative lengths are not checked here.
       if(length > 2147483647) {
           throw OraDriver.factory.createSQLException(connection, "The length parameter is out of range. The maximum value allowed is Integer.MAX_VALUE", "S1000");
       }
       super.setAsciiStream(parameterIndex, inputStream, (int) length);
   }
   
   @Override
   public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
       super.setBinaryStream(parameterIndex, x, -1);
   }
   
   @Override
   public void setBinaryStream(int parameterIndex, InputStream inputStream, long length) throws SQLException {
       // Same upper bound as setAsciiStream before narrowing to the int-length base setter.
       if(length > 2147483647) {
           throw OraDriver.factory.createSQLException(connection, "The length parameter is out of range. The maximum value allowed is Integer.MAX_VALUE", "S1000");
       }
       super.setBinaryStream(parameterIndex, inputStream, (int) length);
   }
   
   @Override
   public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
       setBlob(parameterIndex, inputStream, -1);
   }
   
   @Override
   public void setCharacterStream(int parameterIndex, Reader x) throws SQLException {
       super.setCharacterStream(parameterIndex, x, -1);
   }
   
   @Override
   public void setCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
       // Same bound check as the stream setters above before narrowing to int.
       if(length > 2147483647) {
           throw OraDriver.factory.createSQLException(connection, "The length parameter is out of range. The maximum value allowed is Integer.MAX_VALUE", "S1000");
       }
       super.setCharacterStream(parameterIndex, value, (int) length);
   }
   
   @Override
   public void setClob(int parameterIndex, Reader reader) throws SQLException {
       setClob(parameterIndex, reader, -1);
   }
   
   @Override
   public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
       // Length-less national character streams end in setCharacterStream with length -1.
       setCharacterStream(parameterIndex, value);
   }
   
   @Override
   public void setNClob(int parameterIndex, Reader reader) throws SQLException {
       // Routes through setNCharacterStream, so a length-less NClob reader is bound as a character
       // stream, not via the LOB paths of the other setNClob overloads.
       setNCharacterStream(parameterIndex, reader);
   }
   
   
}
