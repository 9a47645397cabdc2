/*
 * ROWIDs of the stand-in database server, in the 18-character form that the driver's
 * com.inet.ora.Base64Block writes and OraRowId reads: 6 characters object number, 3 file
 * number, 6 block number, 3 row number, each a group of 6 bits from the alphabet A-Z a-z 0-9 + /.
 * A row's ROWID is made of its H2 table and its H2 row key (_ROWID_): the object number is a
 * hash of the table name, the file number is 1, and the row key is split into block number (the
 * bits above the lowest 18) and row number (the lowest 18 bits). The same row always has the
 * same ROWID. The SQL pseudo-column ROWID (also qualified, t.ROWID) is rewritten to a call of the
 * function STANDIN_ROWID('TABLE', t._ROWID_), which every session defines, so it can be
 * selected, compared with text or with bound bytes, and used with FOR UPDATE.
 */
package com.inet.ora.standin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class Rowids {

    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /** Words that end a table reference, so they are not taken as its alias. */
    private static final Set<String> NOT_ALIAS = Set.of("WHERE", "JOIN", "INNER", "LEFT", "RIGHT", "FULL", "CROSS",
            "OUTER", "NATURAL", "ON", "USING", "GROUP", "ORDER", "HAVING", "FOR", "SET", "VALUES", "UNION", "MINUS",
            "INTERSECT", "EXCEPT", "CONNECT", "START", "SELECT", "WITH", "FETCH", "OFFSET", "LIMIT", "DEFAULT");

    private Rowids() {
    }

    /** Defines the function STANDIN_ROWID on the session's H2 database, if not yet there. */
    static void install(Connection h2) {
        try (var statement = h2.createStatement()) {
            statement.execute("CREATE ALIAS IF NOT EXISTS STANDIN_ROWID DETERMINISTIC FOR \""
                    + Rowids.class.getName() + ".rowid\"");
        } catch (SQLException e) {
            // another session defined it at the same moment
        }
    }

    /** The ROWID text of the row with this H2 row key in the table (the function STANDIN_ROWID). */
    public static String rowid(String table, long key) {
        int[] parts = parts(table, key);
        return encode(parts[0], parts[1], parts[2], parts[3]);
    }

    /** Object number, file number, block number and row number of the row. */
    static int[] parts(String table, long key) {
        return new int[] { table.toUpperCase(Locale.ROOT).hashCode() & 0x7FFFFFFF, 1, (int) (key >> 18),
                (int) (key & 0x3FFFF) };
    }

    /** The 18 characters, as Base64Block writes them. */
    static String encode(int objectNo, int fileNo, int blockNo, int rowNo) {
        StringBuilder b = new StringBuilder(18);
        group(b, objectNo, 6);
        group(b, fileNo, 3);
        group(b, blockNo, 6);
        group(b, rowNo, 3);
        return b.toString();
    }

    private static void group(StringBuilder b, int value, int chars) {
        for (int shift = 6 * (chars - 1); shift >= 0; shift -= 6) {
            b.append(ALPHABET.charAt(value >> shift & 63));
        }
    }

    /** The H2 row key of a ROWID text; -1 if it is not one. */
    static long key(String rowid) {
        if (rowid == null || rowid.length() != 18) {
            return -1;
        }
        long block = 0;
        int row = 0;
        for (int i = 9; i < 18; i++) {
            int d = ALPHABET.indexOf(rowid.charAt(i));
            if (d < 0) {
                return -1;
            }
            if (i < 15) {
                block = block << 6 | d;
            } else {
                row = row << 6 | d;
            }
        }
        return (long) (int) block << 18 | row;
    }

    // ---------------------------------------------------------------- SQL text

    /** A word, quoted name or single character of SQL text; strings and comments are left out. */
    private record Token(String text, int start, int end) {
        boolean is(String word) {
            return text.equalsIgnoreCase(word);
        }

        boolean isName() {
            return Character.isLetter(text.charAt(0)) || text.charAt(0) == '"' || text.charAt(0) == '_';
        }
    }

    private static List<Token> tokens(String sql) {
        List<Token> tokens = new ArrayList<>();
        int n = sql.length();
        int i = 0;
        while (i < n) {
            char c = sql.charAt(i);
            int end;
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            } else if (c == '\'') {
                end = sql.indexOf('\'', i + 1);
                i = end < 0 ? n : end + 1;
                continue;
            } else if (sql.startsWith("--", i)) {
                end = sql.indexOf('\n', i);
                i = end < 0 ? n : end;
                continue;
            } else if (sql.startsWith("/*", i)) {
                end = sql.indexOf("*/", i + 2);
                i = end < 0 ? n : end + 2;
                continue;
            } else if (c == '"') {
                end = sql.indexOf('"', i + 1);
                end = end < 0 ? n : end + 1;
            } else if (Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#') {
                end = i + 1;
                while (end < n && (Character.isLetterOrDigit(sql.charAt(end)) || "_$#".indexOf(sql.charAt(end)) >= 0)) {
                    end++;
                }
            } else {
                end = i + 1;
            }
            tokens.add(new Token(sql.substring(i, end), i, end));
            i = end;
        }
        return tokens;
    }

    /** A table name without quotes and schema, upper case unless quoted. */
    private static String tableName(Token name) {
        String text = name.text();
        return text.startsWith("\"") ? text.replace("\"", "") : text.toUpperCase(Locale.ROOT);
    }

    /**
     * Rewrites the pseudo-column ROWID (alone or qualified by a table or alias) to the function
     * STANDIN_ROWID; in a select list it keeps the label ROWID. SQL without ROWID is returned as is.
     */
    static String rewrite(String sql) {
        if (sql == null || !sql.toUpperCase(Locale.ROOT).contains("ROWID")) {
            return sql;
        }
        List<Token> tokens = tokens(sql);
        // tables by alias and by name; the first table stands for an unqualified ROWID
        Map<String, String> tables = new HashMap<>();
        String first = null;
        for (int i = 0; i < tokens.size(); i++) {
            Token t = tokens.get(i);
            if (!(t.is("FROM") || t.is("JOIN") || t.is("UPDATE") || t.is("INTO") || t.is(",") && i > 0)) {
                continue;
            }
            if (t.is(",") && !inFromList(tokens, i)) {
                continue;
            }
            int k = i + 1;
            if (k >= tokens.size() || !tokens.get(k).isName()) {
                continue;
            }
            while (k + 2 < tokens.size() && tokens.get(k + 1).is(".") && tokens.get(k + 2).isName()) {
                k += 2;
            }
            String table = tableName(tokens.get(k));
            first = first == null ? table : first;
            tables.put(table, table);
            k++;
            if (k < tokens.size() && tokens.get(k).is("AS")) {
                k++;
            }
            if (k < tokens.size() && tokens.get(k).isName() && !NOT_ALIAS.contains(tokens.get(k).text().toUpperCase(Locale.ROOT))) {
                tables.put(tableName(tokens.get(k)), table);
            }
        }
        StringBuilder b = new StringBuilder(sql.length() + 40);
        int copied = 0;
        for (int i = 0; i < tokens.size(); i++) {
            Token t = tokens.get(i);
            if (!t.is("ROWID")) {
                continue;
            }
            boolean qualified = i >= 2 && tokens.get(i - 1).is(".") && tokens.get(i - 2).isName();
            String table = qualified ? tables.get(tableName(tokens.get(i - 2))) : first;
            if (table == null) {
                continue;
            }
            int start = qualified ? tokens.get(i - 2).start() : t.start();
            b.append(sql, copied, start).append("STANDIN_ROWID('").append(table.replace("'", "''")).append("', ")
                    .append(qualified ? tokens.get(i - 2).text() + "." : "").append("_ROWID_)");
            Token next = i + 1 < tokens.size() ? tokens.get(i + 1) : null;
            if (inSelectList(tokens, i) && (next == null || next.is(",") || next.is("FROM"))) {
                b.append(" AS ROWID");
            }
            copied = t.end();
        }
        return b.append(sql, copied, sql.length()).toString();
    }

    /** True if the token at i is at the level of a SELECT's column list (after SELECT, before FROM). */
    private static boolean inSelectList(List<Token> tokens, int i) {
        int depth = 0;
        for (int k = i - 1; k >= 0; k--) {
            Token t = tokens.get(k);
            if (t.is(")")) {
                depth++;
            } else if (t.is("(")) {
                depth--;
            } else if (depth == 0 && t.is("SELECT")) {
                return true;
            } else if (depth == 0 && (t.is("FROM") || t.is("WHERE") || t.is("SET") || t.is("BY"))) {
                return false;
            }
        }
        return false;
    }

    /** True if the comma at i separates table references of a FROM clause. */
    private static boolean inFromList(List<Token> tokens, int i) {
        int depth = 0;
        for (int k = i - 1; k >= 0; k--) {
            Token t = tokens.get(k);
            if (t.is(")")) {
                depth++;
            } else if (t.is("(")) {
                if (--depth < 0) {
                    return false;
                }
            } else if (depth == 0 && t.is("FROM")) {
                return true;
            } else if (depth == 0 && (t.is("SELECT") || t.is("WHERE") || t.is("SET") || t.is("BY") || t.is("ON"))) {
                return false;
            }
        }
        return false;
    }

    /** The table that an INSERT, UPDATE, DELETE or MERGE changes, or null. */
    static String dmlTable(String sql) {
        List<Token> tokens = tokens(sql);
        for (int i = 0; i + 1 < tokens.size(); i++) {
            Token t = tokens.get(i);
            if ((t.is("INTO") || t.is("UPDATE") || t.is("FROM")) && tokens.get(i + 1).isName()) {
                int k = i + 1;
                while (k + 2 < tokens.size() && tokens.get(k + 1).is(".") && tokens.get(k + 2).isName()) {
                    k += 2;
                }
                return tableName(tokens.get(k));
            }
        }
        return null;
    }

    /**
     * The ROWID parts of the row of the table that holds the values of the current row of a
     * FINAL TABLE result (the newest such row), or null if there is none.
     */
    static int[] find(Connection h2, String table, ResultSet changed) throws SQLException {
        ResultSetMetaData md = changed.getMetaData();
        StringBuilder sql = new StringBuilder("SELECT MAX(_ROWID_) FROM \"").append(table.replace("\"", "\"\""))
                .append("\" WHERE 1=1");
        List<Object> values = new ArrayList<>();
        for (int i = 1; i <= md.getColumnCount(); i++) {
            int type = md.getColumnType(i);
            if (type != Types.BLOB && type != Types.CLOB && type != Types.NCLOB && type != Types.JAVA_OBJECT) {
                sql.append(" AND \"").append(md.getColumnName(i).replace("\"", "\"\"")).append("\" IS NOT DISTINCT FROM ?");
                values.add(changed.getObject(i));
            }
        }
        try (PreparedStatement find = h2.prepareStatement(sql.toString())) {
            for (int i = 0; i < values.size(); i++) {
                find.setObject(i + 1, values.get(i));
            }
            try (ResultSet rs = find.executeQuery()) {
                if (!rs.next()) {
                    return null;
                }
                long key = rs.getLong(1);
                return rs.wasNull() ? null : parts(table, key);
            }
        }
    }
}
