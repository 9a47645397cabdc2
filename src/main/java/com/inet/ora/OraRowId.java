package com.inet.ora;

import java.sql.RowId;
import java.util.Arrays;

/**
 * A RowId of the driver: the bytes of the rowid and the value object that is bound when the RowId
 * is passed back as a parameter or update value.
 */
public class OraRowId implements RowId {

    final byte[] bytes;

    /** The column value the result set read; statements and result sets bind it unchanged. */
    final Object value;

    OraRowId( byte[] bytes, Object value ) {
        this.bytes = bytes;
        this.value = value;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public String toString() {
        return value.toString();
    }

    public boolean equals( Object obj ) {
        return obj instanceof OraRowId && Arrays.equals( bytes, ((OraRowId)obj).bytes );
    }

    public int hashCode() {
        return Arrays.hashCode( bytes );
    }
}
