/*
 * TDS 5.0 formats and values for the stand-in ASE: the column format and the data of an H2 value
 * in the TDS type that fits its column (ROWFMT/ROW, PARAMFMT/PARAMS), and the Java value of a
 * parameter the client sent. Integers are little-endian, as the driver's login record asks.
 */
package com.inet.syb.standin;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

/**
 * format picks a TDS type code and length from H2 column metadata, and writeFormats sends those
 * formats. writeValue then encodes each value by that same type code, using fixed to choose
 * between a bare fixed-width value and a length prefix. toJava reverses the encoding for client
 * data, reading integers back through readLe.
 */
final class AseCodec {

    private static final LocalDateTime BASE = LocalDateTime.of(1900, 1, 1, 0, 0);

    /** A column or parameter format. */
    static final class Format {
        String name = "";
        int status;
        int type;
        int length;
        int precision;
        int scale;

        Format(String name, int type, int length) {
            this.name = name;
            this.type = type;
            this.length = length;
        }
    }

    private AseCodec() {
    }

    /** The TDS format of an H2 result column. */
    static Format format(ResultSetMetaData md, int i) throws SQLException {
        String name = md.getColumnLabel(i);
        boolean nullable = md.isNullable(i) != ResultSetMetaData.columnNoNulls;
        int precision = md.getPrecision(i);
        int scale = md.getScale(i);
        Format f;
        switch (md.getColumnType(i)) {
        case Types.CHAR:
            f = new Format(name, 47, Math.min(precision, 255));
            break;
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
        case Types.CLOB:
            f = precision <= 255 ? new Format(name, 39, precision) : new Format(name, 35, Integer.MAX_VALUE);
            break;
        case Types.BINARY:
            f = new Format(name, 45, Math.min(precision, 255));
            break;
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
        case Types.BLOB:
            f = precision <= 255 ? new Format(name, 37, precision) : new Format(name, 34, Integer.MAX_VALUE);
            break;
        case Types.TINYINT:
            f = nullable ? new Format(name, 38, 1) : new Format(name, 48, 1);
            break;
        case Types.SMALLINT:
            f = nullable ? new Format(name, 38, 2) : new Format(name, 52, 2);
            break;
        case Types.INTEGER:
            f = nullable ? new Format(name, 38, 4) : new Format(name, 56, 4);
            break;
        case Types.BIGINT:
            f = new Format(name, 38, 8);
            break;
        case Types.BIT:
        case Types.BOOLEAN:
            f = nullable ? new Format(name, 104, 1) : new Format(name, 50, 1);
            break;
        case Types.REAL:
            f = nullable ? new Format(name, 109, 4) : new Format(name, 59, 4);
            break;
        case Types.FLOAT:
        case Types.DOUBLE:
            f = nullable ? new Format(name, 109, 8) : new Format(name, 62, 8);
            break;
        case Types.NUMERIC:
        case Types.DECIMAL:
            // money and smallmoney are numeric(19,4) and numeric(10,4) in H2
            if (scale == 4 && (precision == 19 || precision == 10)) {
                int len = precision == 19 ? 8 : 4;
                f = nullable ? new Format(name, 110, len) : new Format(name, len == 8 ? 60 : 122, len);
            } else {
                f = new Format(name, md.getColumnType(i) == Types.DECIMAL ? 106 : 108, 17);
                f.precision = Math.min(precision, 38);
                f.scale = Math.min(scale, f.precision);
            }
            break;
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
            // smalldatetime is timestamp(0) in H2
            int len = md.getColumnType(i) == Types.TIMESTAMP && scale == 0 ? 4 : 8;
            f = nullable ? new Format(name, 111, len) : new Format(name, len == 8 ? 61 : 58, len);
            break;
        default:
            f = new Format(name, 39, 255);
        }
        f.status = nullable ? 0x20 : 0;
        return f;
    }

    /** Writes the formats of a ROWFMT (0xEE) or PARAMFMT (0xEC) token. */
    static void writeFormats(ByteArrayOutputStream out, int token, Format[] formats) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int2(b, formats.length);
        for (Format f : formats) {
            byte[] name = f.name.getBytes(StandardCharsets.UTF_8);
            b.write(name.length);
            b.write(name, 0, name.length);
            b.write(f.status);
            // The user type is always 0 here, whereas ASE sends the column's user type id.
            int4(b, 0);
            b.write(f.type);
            if (fixed(f.type) == 0) {
                if (f.type == 34 || f.type == 35) {
                    int4(b, f.length);
                    int2(b, 0);
                } else if (f.type == 175 || f.type == 225) {
                    int4(b, f.length);
                } else {
                    b.write(f.length);
                }
                if (f.type == 106 || f.type == 108) {
                    b.write(f.precision);
                    b.write(f.scale);
                }
            }
            b.write(0);
        }
        out.write(token);
        int2(out, b.size());
        out.write(b.toByteArray(), 0, b.size());
    }

    static int fixed(int type) {
        switch (type) {
        case 48:
        case 50:
            return 1;
        case 52:
            return 2;
        case 56:
        case 58:
        case 59:
        case 122:
            return 4;
        case 60:
        case 61:
        case 62:
            return 8;
        }
        return 0;
    }

    /** Writes an H2 value in the format's type. */
    static void writeValue(ByteArrayOutputStream out, Format f, Object v) throws SQLException {
        if (v instanceof Clob) {
            v = ((Clob) v).getSubString(1, (int) ((Clob) v).length());
        } else if (v instanceof Blob) {
            v = ((Blob) v).getBytes(1, (int) ((Blob) v).length());
        }
        byte[] d = v == null ? null : bytes(f, v);
        int fixed = fixed(f.type);
        if (fixed > 0) {
            out.write(d, 0, fixed);
        } else if (f.type == 34 || f.type == 35) {
            if (d == null) {
                out.write(0);
            } else {
                out.write(16);
                // The text pointer and timestamp are all zero bytes in this stub, whereas ASE
                // sends the row's real text pointer and timestamp, so they cannot be used to reach
                // the value afterwards.
                out.write(new byte[16 + 8], 0, 24); // text pointer and timestamp
                int4(out, d.length);
                out.write(d, 0, d.length);
            }
        } else if (f.type == 175 || f.type == 225) {
            int4(out, d == null ? 0 : d.length);
            if (d != null) {
                out.write(d, 0, d.length);
            }
        } else {
            out.write(d == null ? 0 : d.length);
            if (d != null) {
                out.write(d, 0, d.length);
            }
        }
    }

    private static byte[] bytes(Format f, Object v) {
        switch (f.type) {
        case 47:
        case 39:
        case 35:
        case 175: {
            byte[] b = v.toString().getBytes(StandardCharsets.UTF_8);
            if (b.length > 255 && f.type == 39) {
                b = java.util.Arrays.copyOf(b, 255);
            }
            // an empty string is a single blank, as on ASE
            return b.length == 0 ? new byte[] {' '} : b;
        }
        case 45:
        case 37:
        case 34:
        case 225:
            return v instanceof byte[] ? (byte[]) v : v.toString().getBytes(StandardCharsets.UTF_8);
        case 48:
        case 52:
        case 56:
        case 38:
            return le(((Number) v).longValue(), f.length);
        case 50:
        case 104:
            return new byte[] {(byte) (Boolean.TRUE.equals(v) || (v instanceof Number && ((Number) v).intValue() != 0) ? 1 : 0)};
        case 59:
        case 62:
        case 109:
            return f.length == 4 ? le(Float.floatToIntBits(((Number) v).floatValue()), 4) : le(Double.doubleToLongBits(((Number) v).doubleValue()), 8);
        case 60:
        case 122:
        case 110: {
            long m = ((BigDecimal) v).setScale(4, java.math.RoundingMode.HALF_UP).unscaledValue().longValue();
            if (f.length == 4) {
                return le(m, 4);
            }
            byte[] b = new byte[8];
            System.arraycopy(le(m >> 32, 4), 0, b, 0, 4);
            System.arraycopy(le(m, 4), 0, b, 4, 4);
            return b;
        }
        case 61:
        case 58:
        case 111: {
            LocalDateTime t = v instanceof java.sql.Time ? BASE.toLocalDate().atTime(((java.sql.Time) v).toLocalTime())
                    : v instanceof java.sql.Date ? ((java.sql.Date) v).toLocalDate().atStartOfDay()
                    : v instanceof LocalDateTime ? (LocalDateTime) v : ((Timestamp) v).toLocalDateTime();
            int days = (int) ChronoUnit.DAYS.between(BASE.toLocalDate(), t.toLocalDate());
            long ms = t.toLocalTime().toNanoOfDay() / 1000000;
            if (f.length == 4) {
                byte[] b = new byte[4];
                System.arraycopy(le(days, 2), 0, b, 0, 2);
                System.arraycopy(le(Math.round(ms / 60000.0), 2), 0, b, 2, 2);
                return b;
            }
            byte[] b = new byte[8];
            System.arraycopy(le(days, 4), 0, b, 0, 4);
            System.arraycopy(le(Math.round(ms * 0.3), 4), 0, b, 4, 4);
            return b;
        }
        case 106:
        case 108: {
            BigDecimal bd = ((BigDecimal) v).setScale(f.scale, java.math.RoundingMode.HALF_UP);
            byte[] mag = bd.unscaledValue().abs().toByteArray();
            byte[] b = new byte[mag.length + 1];
            b[0] = (byte) (bd.signum() < 0 ? 1 : 0);
            System.arraycopy(mag, 0, b, 1, mag.length);
            return b;
        }
        }
        return v.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The Java value of a parameter or key the client sent; null data is SQL NULL. */
    static Object toJava(int type, int scale, byte[] d) {
        if (d == null) {
            return null;
        }
        switch (type) {
        case 47:
        case 39:
        case 35:
        case 175:
            return new String(d, StandardCharsets.UTF_8);
        case 48:
            return d[0] & 0xFF;
        case 38:
            return d.length == 1 ? (Object) (d[0] & 0xFF) : d.length == 8 ? (Object) readLe(d, 0, 8) : (Object) (int) readLe(d, 0, d.length);
        case 52:
        case 56:
            return (int) readLe(d, 0, d.length);
        case 50:
        case 104:
            return d[0] != 0;
        case 59:
        case 62:
        case 109:
            return d.length == 4 ? (Object) Float.intBitsToFloat((int) readLe(d, 0, 4)) : (Object) Double.longBitsToDouble(readLe(d, 0, 8));
        case 60:
        case 122:
        case 110:
            return BigDecimal.valueOf(d.length == 8 ? readLe(d, 0, 4) << 32 | (readLe(d, 4, 4) & 0xFFFFFFFFL) : readLe(d, 0, 4), 4);
        case 61:
        case 58:
        case 111:
            if (d.length == 4) {
                return Timestamp.valueOf(BASE.plusDays(readLe(d, 0, 2) & 0xFFFF).plusMinutes(readLe(d, 2, 2) & 0xFFFF));
            }
            return Timestamp.valueOf(BASE.plusDays(readLe(d, 0, 4)).plusNanos(Math.round((readLe(d, 4, 4) & 0xFFFFFFFFL) / 0.3) * 1000000L));
        case 106:
        case 108: {
            BigInteger i = new BigInteger(1, java.util.Arrays.copyOfRange(d, 1, d.length));
            return new BigDecimal(d[0] != 0 ? i.negate() : i, scale);
        }
        }
        return d;
    }

    static long readLe(byte[] b, int off, int len) {
        long v = 0;
        for (int i = len - 1; i >= 0; i--) {
            v = (v << 8) | (b[off + i] & 0xFF);
        }
        int shift = 64 - 8 * len;
        return (v << shift) >> shift;
    }

    static byte[] le(long v, int len) {
        byte[] b = new byte[len];
        for (int i = 0; i < len; i++) {
            b[i] = (byte) (v >> (8 * i));
        }
        return b;
    }

    static void int2(ByteArrayOutputStream b, int v) {
        b.write(v);
        b.write(v >> 8);
    }

    static void int4(ByteArrayOutputStream b, int v) {
        b.write(le(v, 4), 0, 4);
    }
}
