/*
 * Collection types of the stand-in database server (stands in for Oracle's VARRAY and nested
 * TABLE types). CREATE TYPE name AS VARRAY(n) OF type / AS TABLE OF type becomes an H2 array
 * domain, a constructor call name(a, b) a cast of ARRAY[a, b] to the domain. A column of such a
 * type is described as a named type (109) with its owner and type name, and its value is sent as
 * the image that com.inet.ora.OraArray reads: 2 header bytes, the image length, 3 flag bytes, the
 * element count and each element as a length and its bytes in Oracle's format (length 0 = NULL).
 * A length is one byte, or 0xFE and 4 bytes. DBMS_PICKLER.GET_TYPE_SHAPE tells the element type
 * in byte 29 of its shape (6 NUMBER with precision and scale in bytes 30 and 31, 7 VARCHAR2,
 * 1 CHAR, 2 DATE, 19 RAW, 21 TIMESTAMP).
 */
package com.inet.ora.standin;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class NamedTypes {

    private static final Pattern CREATE_TYPE = Pattern.compile(
            "(?is)\\s*create\\s+(?:or\\s+replace\\s+)?type\\s+(\\S+)\\s+(?:as|is)\\s+(?:varray\\s*\\(\\s*(\\d+)\\s*\\)|table)\\s+of\\s+(.+?)\\s*;?\\s*");

    private NamedTypes() {
    }

    /** The SQL with CREATE TYPE and the constructors of the collection types in H2's terms. */
    static String rewrite(Connection h2, String sql) throws SQLException {
        Matcher m = CREATE_TYPE.matcher(sql);
        if (m.matches()) {
            return "CREATE DOMAIN " + m.group(1) + " AS " + m.group(3) + " ARRAY" + (m.group(2) == null ? "" : "[" + m.group(2) + "]");
        }
        if (Session.statementType(sql) == 1) {
            return sql;
        }
        try (java.sql.Statement s = h2.createStatement(); ResultSet rs = s.executeQuery(
                "SELECT DOMAIN_NAME FROM INFORMATION_SCHEMA.DOMAINS WHERE DATA_TYPE = 'ARRAY'")) {
            while (rs.next()) {
                sql = constructors(sql, rs.getString(1));
            }
        }
        return sql;
    }

    private static String constructors(String sql, String type) {
        Matcher m = Pattern.compile("(?i)(?<![\\w$#.\"])" + Pattern.quote(type) + "\\s*\\(").matcher(sql);
        StringBuilder b = new StringBuilder();
        int done = 0;
        while (m.find(done)) {
            int depth = 1;
            int i = m.end();
            for (; i < sql.length() && depth > 0; i++) {
                char c = sql.charAt(i);
                if (c == '\'') {
                    i = Math.max(i, sql.indexOf('\'', i + 1));
                } else if (c == '(') {
                    depth++;
                } else if (c == ')') {
                    depth--;
                }
            }
            b.append(sql, done, m.start()).append("CAST(ARRAY[").append(constructors(sql.substring(m.end(), i - 1), type))
                    .append("] AS ").append(type).append(')');
            done = i;
        }
        return b.append(sql.substring(done)).toString();
    }

    /** Owner and name of the collection type of a result column, or nulls. */
    static String[] typeOf(Connection h2, ResultSetMetaData md, int i) throws SQLException {
        try (PreparedStatement p = h2.prepareStatement("SELECT DOMAIN_SCHEMA, DOMAIN_NAME FROM INFORMATION_SCHEMA.COLUMNS"
                + " WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? AND COLUMN_NAME = ?")) {
            p.setString(1, md.getSchemaName(i));
            p.setString(2, md.getTableName(i));
            p.setString(3, md.getColumnName(i));
            try (ResultSet rs = p.executeQuery()) {
                return rs.next() ? new String[] { rs.getString(1), rs.getString(2) } : new String[2];
            }
        }
    }

    /** The image of an array value; SQL NULL is an empty value. */
    static byte[] value(ResultSet rs, int i) throws SQLException {
        Array array = rs.getArray(i);
        if (array == null) {
            return new byte[0];
        }
        Object[] elements = (Object[]) array.getArray();
        ByteArrayOutputStream items = new ByteArrayOutputStream();
        for (Object e : elements) {
            byte[] v = element(e);
            length(items, v.length);
            items.writeBytes(v);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.writeBytes(new byte[3]);
        length(body, elements.length);
        body.writeBytes(items.toByteArray());
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        image.write(0x30);
        image.write(0x30);
        length(image, body.size() + 2);
        image.writeBytes(body.toByteArray());
        return image.toByteArray();
    }

    private static byte[] element(Object e) {
        if (e == null) {
            return new byte[0];
        } else if (e instanceof Number n) {
            return OraCodec.encodeNumber(n instanceof BigDecimal d ? d : new BigDecimal(n.toString()));
        } else if (e instanceof byte[] b) {
            return b;
        } else if (e instanceof Timestamp t) {
            return OraCodec.encodeTimestamp(t.toLocalDateTime());
        } else if (e instanceof java.sql.Date d) {
            return OraCodec.encodeDate(d.toLocalDate().atStartOfDay());
        } else if (e instanceof LocalDateTime t) {
            return OraCodec.encodeTimestamp(t);
        } else if (e instanceof LocalDate d) {
            return OraCodec.encodeDate(d.atStartOfDay());
        }
        return e.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void length(ByteArrayOutputStream out, int n) {
        if (n < 0xfe) {
            out.write(n);
        } else {
            out.write(0xfe);
            out.write(n >>> 24);
            out.write(n >>> 16);
            out.write(n >>> 8);
            out.write(n);
        }
    }

    /**
     * DBMS_PICKLER.GET_TYPE_SHAPE: the shape of the collection type, or null if there is no such
     * type.
     */
    static byte[] shape(Connection h2, String owner, String name) throws SQLException {
        try (PreparedStatement p = h2.prepareStatement("SELECT DATA_TYPE, NUMERIC_PRECISION, NUMERIC_SCALE"
                + " FROM INFORMATION_SCHEMA.ELEMENT_TYPES WHERE OBJECT_TYPE = 'DOMAIN' AND OBJECT_NAME = ?"
                + " AND (? IS NULL OR OBJECT_SCHEMA = ?)")) {
            p.setString(1, name == null ? null : name.toUpperCase(Locale.ROOT));
            p.setString(2, owner);
            p.setString(3, owner);
            try (ResultSet rs = p.executeQuery()) {
                if (!rs.next()) {
                    return null;
                }
                byte[] shape = new byte[32];
                String type = rs.getString(1);
                shape[29] = switch (type) {
                    case "CHARACTER VARYING", "VARCHAR_IGNORECASE", "CHARACTER LARGE OBJECT" -> 7;
                    case "CHARACTER" -> 1;
                    case "DATE" -> 2;
                    case "BINARY VARYING", "BINARY" -> 19;
                    case "TIMESTAMP", "TIMESTAMP WITH TIME ZONE" -> 21;
                    default -> 6;
                };
                shape[30] = (byte) rs.getInt(2);
                shape[31] = (byte) Math.max(0, rs.getInt(3));
                return shape;
            }
        }
    }
}
