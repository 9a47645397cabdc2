/*
 * Holds a session and a byte array; length() passes that array to the session's lobOperation and
 * returns the resulting count.
 */
package com.inet.ora;

import java.sql.SQLException;

class LobMarker {
    OraConnection session;
    byte[] data;
    int bufferSize;
    String charsetName;
    String encoding;
    byte[] rawBuffer;

    byte[] getData() {
        return this.data;
    }

    int getBufferSize() {
        return this.bufferSize;
    }

    public long length() throws SQLException {
        try {
            return this.session.lobOperation(this.data, 1, false, 1, 1L, null);
        } catch (Exception exception) {
            // Any exception, checked or not, is converted here so callers only see SQLException.
            throw OraDriver.toSqlException(exception);
        }
    }

    LobMarker() {
        this.session = null;
        this.data = null;
        // 0x2710 is 10000, the default buffer size.
        this.bufferSize = 0x2710;
    }
}
