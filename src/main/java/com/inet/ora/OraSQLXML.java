package com.inet.ora;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;

import javax.xml.transform.Result;
import javax.xml.transform.Source;

/**
 * An SQLXML value held on the client as a string: read from an XMLTYPE column or parameter, or
 * empty from Connection.createSQLXML() and then written. Binary streams use UTF-8.
 */
public class OraSQLXML implements SQLXML {

    private String xml;

    OraSQLXML() {
    }

    OraSQLXML( String xml ) {
        this.xml = xml;
    }

    public String getString() throws SQLException {
        return xml;
    }

    public void setString( String value ) throws SQLException {
        xml = value;
    }

    public Reader getCharacterStream() throws SQLException {
        return xml == null ? null : new StringReader( xml );
    }

    public InputStream getBinaryStream() throws SQLException {
        return xml == null ? null : new ByteArrayInputStream( xml.getBytes( StandardCharsets.UTF_8 ) );
    }

    /**
     * The written text becomes the value when the writer is closed.
     */
    public Writer setCharacterStream() throws SQLException {
        return new StringWriter() {
            public void close() throws IOException {
                xml = toString();
            }
        };
    }

    /**
     * The written bytes (UTF-8) become the value when the stream is closed.
     */
    public OutputStream setBinaryStream() throws SQLException {
        return new ByteArrayOutputStream() {
            public void close() throws IOException {
                xml = new String( toByteArray(), StandardCharsets.UTF_8 );
            }
        };
    }

    public <T extends Source> T getSource( Class<T> sourceClass ) throws SQLException {
        throw new SQLFeatureNotSupportedException( "getSource not implemented" );
    }

    public <T extends Result> T setResult( Class<T> resultClass ) throws SQLException {
        throw new SQLFeatureNotSupportedException( "setResult not implemented" );
    }

    /**
     * Releases the value.
     */
    public void free() {
        xml = null;
    }
}
