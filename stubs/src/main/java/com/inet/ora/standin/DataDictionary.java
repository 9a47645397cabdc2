/*
 * Stand-in for Oracle's data dictionary views, which the driver's DatabaseMetaData reads. The
 * stand-in database server creates them in the schema SYS of its H2 database when it starts, as
 * views over H2's INFORMATION_SCHEMA, so they show the tables, columns, keys, indexes, privileges,
 * triggers and functions (CREATE ALIAS) that exist at query time. Each view has only the columns
 * that the driver's metadata SQL reads, with Oracle's type names and codes. Sessions find them
 * without the SYS prefix through H2's schema search path. It also turns the two forms of Oracle
 * SQL in that metadata SQL that H2 lacks into H2 SQL: outer joins written with (+), and ANALYZE
 * TABLE ... COMPUTE/ESTIMATE STATISTICS.
 */
package com.inet.ora.standin;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DataDictionary {

    /**
     * Sets the search path of a session so that the views, and the objects of H2's schema PUBLIC
     * (as Oracle's public synonyms), are found by their plain names after the user's own.
     */
    static final String SEARCH_PATH = "SET SCHEMA_SEARCH_PATH SYS, PUBLIC";

    private static final String NOT_INFO = " <> 'INFORMATION_SCHEMA'";

    /** Leaves out the stand-in's own functions (ROWID, LOBs), which Oracle has built in. */
    private static final String NOT_STANDIN = " COALESCE(EXTERNAL_NAME, '') NOT LIKE '"
            + DataDictionary.class.getPackageName() + ".%'";

    private DataDictionary() {
    }

    /** Oracle's name of the H2 type in the column DATA_TYPE of the INFORMATION_SCHEMA row p. */
    private static String type(String p) {
        return "CASE WHEN " + p + "DATA_TYPE IN ('CHARACTER VARYING', 'VARCHAR_IGNORECASE') THEN 'VARCHAR2'"
                + " WHEN " + p + "DATA_TYPE = 'CHARACTER' THEN 'CHAR'"
                + " WHEN " + p + "DATA_TYPE = 'CHARACTER LARGE OBJECT' THEN 'CLOB'"
                + " WHEN " + p + "DATA_TYPE = 'BINARY LARGE OBJECT' THEN 'BLOB'"
                + " WHEN " + p + "DATA_TYPE IN ('BINARY', 'BINARY VARYING') THEN 'RAW'"
                + " WHEN " + p + "DATA_TYPE IN ('NUMERIC', 'DECIMAL', 'DECFLOAT', 'INTEGER', 'BIGINT', 'SMALLINT',"
                + " 'TINYINT', 'BOOLEAN') THEN 'NUMBER'"
                + " WHEN " + p + "DATA_TYPE IN ('REAL', 'DOUBLE PRECISION') THEN 'FLOAT'"
                + " WHEN " + p + "DATA_TYPE IN ('DATE', 'TIME') OR " + p + "DATA_TYPE = 'TIMESTAMP' AND "
                + p + "DATETIME_PRECISION = 0 THEN 'DATE'"
                + " WHEN " + p + "DATA_TYPE = 'TIMESTAMP' THEN 'TIMESTAMP(' || " + p + "DATETIME_PRECISION || ')'"
                + " ELSE " + p + "DATA_TYPE END";
    }

    /** DATA_PRECISION, DATA_SCALE and DATA_LENGTH as Oracle reports them for the type. */
    private static String sizes(String p) {
        String t = p + "DATA_TYPE";
        return "CASE " + t + " WHEN 'INTEGER' THEN 10 WHEN 'BIGINT' THEN 19 WHEN 'SMALLINT' THEN 5"
                + " WHEN 'TINYINT' THEN 3 WHEN 'BOOLEAN' THEN 1 WHEN 'REAL' THEN 63 WHEN 'DOUBLE PRECISION' THEN 126"
                + " WHEN 'NUMERIC' THEN " + p + "NUMERIC_PRECISION WHEN 'DECIMAL' THEN " + p + "NUMERIC_PRECISION"
                + " END AS DATA_PRECISION, "
                + "CASE WHEN " + t + " IN ('INTEGER', 'BIGINT', 'SMALLINT', 'TINYINT', 'BOOLEAN') THEN 0"
                + " WHEN " + t + " IN ('NUMERIC', 'DECIMAL') THEN " + p + "NUMERIC_SCALE"
                + " WHEN " + t + " = 'TIMESTAMP' AND " + p + "DATETIME_PRECISION > 0 THEN " + p + "DATETIME_PRECISION"
                + " END AS DATA_SCALE, "
                + "CASE WHEN " + t + " IN ('NUMERIC', 'DECIMAL', 'DECFLOAT', 'INTEGER', 'BIGINT', 'SMALLINT', 'TINYINT',"
                + " 'BOOLEAN', 'REAL', 'DOUBLE PRECISION') THEN 22"
                + " WHEN " + t + " IN ('DATE', 'TIME') OR " + t + " = 'TIMESTAMP' AND " + p + "DATETIME_PRECISION = 0"
                + " THEN 7 WHEN " + t + " = 'TIMESTAMP' THEN 11"
                + " WHEN " + t + " IN ('CHARACTER LARGE OBJECT', 'BINARY LARGE OBJECT') THEN 4000"
                + " ELSE " + p + "CHARACTER_OCTET_LENGTH END AS DATA_LENGTH";
    }

    private static final String[] VIEWS = {
        "ALL_USERS AS SELECT SCHEMA_NAME AS USERNAME FROM INFORMATION_SCHEMA.SCHEMATA"
                + " WHERE SCHEMA_NAME" + NOT_INFO,
        "ALL_CATALOG AS SELECT TABLE_SCHEMA AS OWNER, TABLE_NAME,"
                + " CASE TABLE_TYPE WHEN 'VIEW' THEN 'VIEW' ELSE 'TABLE' END AS TABLE_TYPE"
                + " FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA" + NOT_INFO,
        "ALL_OBJECTS AS SELECT OWNER, TABLE_NAME AS OBJECT_NAME, TABLE_TYPE AS OBJECT_TYPE FROM SYS.ALL_CATALOG"
                + " UNION SELECT ROUTINE_SCHEMA, ROUTINE_NAME, ROUTINE_TYPE FROM INFORMATION_SCHEMA.ROUTINES"
                + " WHERE" + NOT_STANDIN,
        "ALL_TAB_COLUMNS AS SELECT c.TABLE_SCHEMA AS OWNER, c.TABLE_NAME, c.COLUMN_NAME, " + type("c.")
                + " AS DATA_TYPE, " + sizes("c.") + ", CASE c.IS_NULLABLE WHEN 'YES' THEN 'Y' ELSE 'N' END AS NULLABLE,"
                + " c.COLUMN_DEFAULT AS DATA_DEFAULT, c.ORDINAL_POSITION AS COLUMN_ID"
                + " FROM INFORMATION_SCHEMA.COLUMNS c WHERE c.TABLE_SCHEMA" + NOT_INFO,
        "ALL_CONSTRAINTS AS SELECT k.CONSTRAINT_SCHEMA AS OWNER, k.CONSTRAINT_NAME,"
                + " CASE k.CONSTRAINT_TYPE WHEN 'PRIMARY KEY' THEN 'P' WHEN 'FOREIGN KEY' THEN 'R'"
                + " WHEN 'UNIQUE' THEN 'U' ELSE 'C' END AS CONSTRAINT_TYPE, k.TABLE_NAME,"
                + " r.UNIQUE_CONSTRAINT_SCHEMA AS R_OWNER, r.UNIQUE_CONSTRAINT_NAME AS R_CONSTRAINT_NAME,"
                + " CASE WHEN r.DELETE_RULE IN ('CASCADE', 'SET NULL') THEN r.DELETE_RULE"
                + " WHEN r.DELETE_RULE IS NOT NULL THEN 'NO ACTION' END AS DELETE_RULE"
                + " FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS k LEFT JOIN INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS r"
                + " ON r.CONSTRAINT_SCHEMA = k.CONSTRAINT_SCHEMA AND r.CONSTRAINT_NAME = k.CONSTRAINT_NAME",
        "ALL_CONS_COLUMNS AS SELECT CONSTRAINT_SCHEMA AS OWNER, CONSTRAINT_NAME, TABLE_NAME, COLUMN_NAME,"
                + " ORDINAL_POSITION AS POSITION FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE",
        "ALL_INDEXES AS SELECT i.INDEX_SCHEMA AS OWNER, i.INDEX_NAME, i.TABLE_SCHEMA AS TABLE_OWNER, i.TABLE_NAME,"
                + " CASE WHEN i.INDEX_TYPE_NAME IN ('PRIMARY KEY', 'UNIQUE INDEX') THEN 'UNIQUE' ELSE 'NONUNIQUE' END"
                + " AS UNIQUENESS, CASE WHEN i.INDEX_TYPE_NAME IN ('PRIMARY KEY', 'UNIQUE INDEX')"
                + " THEN t.ROW_COUNT_ESTIMATE END AS DISTINCT_KEYS, CAST(NULL AS INTEGER) AS LEAF_BLOCKS"
                + " FROM INFORMATION_SCHEMA.INDEXES i JOIN INFORMATION_SCHEMA.TABLES t"
                + " ON t.TABLE_SCHEMA = i.TABLE_SCHEMA AND t.TABLE_NAME = i.TABLE_NAME",
        "ALL_IND_COLUMNS AS SELECT INDEX_SCHEMA AS INDEX_OWNER, INDEX_NAME, TABLE_SCHEMA AS TABLE_OWNER, TABLE_NAME,"
                + " COLUMN_NAME, ORDINAL_POSITION AS COLUMN_POSITION FROM INFORMATION_SCHEMA.INDEX_COLUMNS",
        // a function's result is the argument at position 0, before the others; the names and modes
        // of a Java method's parameters come from the method (functions below)
        "ALL_ARGUMENTS AS SELECT r.ROUTINE_SCHEMA AS OWNER, r.ROUTINE_NAME AS OBJECT_NAME,"
                + " CAST(NULL AS VARCHAR) AS PACKAGE_NAME,"
                + " SYS.STANDIN_ARGUMENT_NAME(r.EXTERNAL_NAME, n.N, p.ORDINAL_POSITION, p.PARAMETER_NAME) AS ARGUMENT_NAME,"
                + " p.ORDINAL_POSITION AS POSITION,"
                + " p.ORDINAL_POSITION + CASE r.ROUTINE_TYPE WHEN 'FUNCTION' THEN 1 ELSE 0 END AS SEQUENCE,"
                + " 0 AS DATA_LEVEL, SYS.STANDIN_ARGUMENT_MODE(r.EXTERNAL_NAME, n.N, p.ORDINAL_POSITION,"
                + " CASE p.PARAMETER_MODE WHEN 'INOUT' THEN 'IN/OUT' ELSE p.PARAMETER_MODE END)"
                + " AS IN_OUT, " + type("p.") + " AS DATA_TYPE, " + sizes("p.") + ", r.SPECIFIC_NAME AS OVERLOAD,"
                + " CAST(NULL AS VARCHAR) AS DEFAULT_VALUE FROM INFORMATION_SCHEMA.ROUTINES r"
                // an OUT or INOUT parameter (a one-element array) shows the type of its element, a
                // ResultSet[] (ROW) as REF CURSOR
                + " JOIN (SELECT p.SPECIFIC_SCHEMA, p.SPECIFIC_NAME, p.ORDINAL_POSITION, p.PARAMETER_NAME,"
                + " p.PARAMETER_MODE, CASE e.DATA_TYPE WHEN 'ROW' THEN 'REF CURSOR' ELSE COALESCE(e.DATA_TYPE, p.DATA_TYPE) END"
                + " AS DATA_TYPE,"
                + " CASE WHEN e.DATA_TYPE IS NULL THEN p.NUMERIC_PRECISION ELSE e.NUMERIC_PRECISION END AS NUMERIC_PRECISION,"
                + " CASE WHEN e.DATA_TYPE IS NULL THEN p.NUMERIC_SCALE ELSE e.NUMERIC_SCALE END AS NUMERIC_SCALE,"
                + " CASE WHEN e.DATA_TYPE IS NULL THEN p.DATETIME_PRECISION ELSE e.DATETIME_PRECISION END AS DATETIME_PRECISION,"
                + " CASE WHEN e.DATA_TYPE IS NULL THEN p.CHARACTER_OCTET_LENGTH ELSE e.CHARACTER_OCTET_LENGTH END"
                + " AS CHARACTER_OCTET_LENGTH FROM INFORMATION_SCHEMA.PARAMETERS p LEFT JOIN INFORMATION_SCHEMA.ELEMENT_TYPES e"
                + " ON e.OBJECT_SCHEMA = p.SPECIFIC_SCHEMA AND e.OBJECT_NAME = p.SPECIFIC_NAME AND e.OBJECT_TYPE = 'ROUTINE'"
                + " AND e.COLLECTION_TYPE_IDENTIFIER = p.DTD_IDENTIFIER) p"
                + " ON p.SPECIFIC_SCHEMA = r.SPECIFIC_SCHEMA AND p.SPECIFIC_NAME = r.SPECIFIC_NAME"
                + " JOIN (SELECT SPECIFIC_SCHEMA, SPECIFIC_NAME, COUNT(*) AS N FROM INFORMATION_SCHEMA.PARAMETERS"
                + " GROUP BY SPECIFIC_SCHEMA, SPECIFIC_NAME) n"
                + " ON n.SPECIFIC_SCHEMA = r.SPECIFIC_SCHEMA AND n.SPECIFIC_NAME = r.SPECIFIC_NAME WHERE" + NOT_STANDIN
                + " UNION ALL SELECT ROUTINE_SCHEMA, ROUTINE_NAME, NULL, NULL, 0, 1, 0, 'OUT',"
                // H2 gives no type for a function that returns a ResultSet
                + " COALESCE(" + type("") + ", 'REF CURSOR')"
                + ", " + sizes("") + ", SPECIFIC_NAME, NULL FROM INFORMATION_SCHEMA.ROUTINES"
                + " WHERE ROUTINE_TYPE = 'FUNCTION' AND" + NOT_STANDIN,
        "ALL_TAB_PRIVS AS SELECT TABLE_SCHEMA, TABLE_NAME, GRANTOR, GRANTEE, PRIVILEGE_TYPE AS PRIVILEGE,"
                + " IS_GRANTABLE AS GRANTABLE FROM INFORMATION_SCHEMA.TABLE_PRIVILEGES",
        "ALL_COL_PRIVS AS SELECT TABLE_SCHEMA, TABLE_NAME, COLUMN_NAME, GRANTOR, GRANTEE,"
                + " PRIVILEGE_TYPE AS PRIVILEGE, IS_GRANTABLE AS GRANTABLE FROM INFORMATION_SCHEMA.COLUMN_PRIVILEGES",
        // an H2 trigger is handed whole rows, so it uses every column of its table
        "ALL_TRIGGER_COLS AS SELECT t.TRIGGER_SCHEMA AS TRIGGER_OWNER, t.TRIGGER_NAME,"
                + " c.TABLE_SCHEMA AS TABLE_OWNER, c.TABLE_NAME, c.COLUMN_NAME FROM INFORMATION_SCHEMA.TRIGGERS t"
                + " JOIN INFORMATION_SCHEMA.COLUMNS c"
                + " ON c.TABLE_SCHEMA = t.EVENT_OBJECT_SCHEMA AND c.TABLE_NAME = t.EVENT_OBJECT_TABLE",
    };

    /** Creates (or replaces) the views in the schema SYS. */
    static void create(Connection h2) throws SQLException {
        try (Statement statement = h2.createStatement()) {
            statement.execute("CREATE SCHEMA IF NOT EXISTS SYS");
            String functions = DataDictionary.class.getName();
            statement.execute("CREATE ALIAS IF NOT EXISTS SYS.STANDIN_ARGUMENT_NAME FOR \"" + functions + ".argumentName\"");
            statement.execute("CREATE ALIAS IF NOT EXISTS SYS.STANDIN_ARGUMENT_MODE FOR \"" + functions + ".argumentMode\"");
            for (String view : VIEWS) {
                statement.execute("CREATE OR REPLACE VIEW SYS." + view);
            }
        }
    }

    /**
     * The parameter of an alias's Java method (class.method) at the position that
     * INFORMATION_SCHEMA.PARAMETERS gives among its count (a first Connection not counted); null if
     * the routine is no such method.
     */
    private static Parameter parameter(String javaName, int count, int position) {
        try {
            Method method = javaName == null || javaName.indexOf('.') < 0 ? null : Calls.method(javaName, count);
            return method == null ? null : method.getParameters()[method.getParameterCount() - count + position - 1];
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** ALL_ARGUMENTS.ARGUMENT_NAME: the Java parameter's name in upper case, as Oracle keeps names; else H2's. */
    public static String argumentName(String javaName, int count, int position, String h2Name) {
        Parameter parameter = parameter(javaName, count, position);
        return parameter != null && parameter.isNamePresent() ? parameter.getName().toUpperCase(Locale.ROOT) : h2Name;
    }

    /** ALL_ARGUMENTS.IN_OUT: IN/OUT for a one-element array (the stand-in's OUT and INOUT parameters); else H2's. */
    public static String argumentMode(String javaName, int count, int position, String h2Mode) {
        Parameter parameter = parameter(javaName, count, position);
        Class<?> type = parameter == null ? null : parameter.getType();
        return type != null && type.isArray() && type != byte[].class ? "IN/OUT" : h2Mode;
    }

    private static final Pattern ANALYZE =
            Pattern.compile("(?is)\\s*(ANALYZE\\s+TABLE\\s+\\S+)\\s+(COMPUTE|ESTIMATE)\\s+STATISTICS\\s*");
    private static final Pattern OUTER = Pattern.compile("(\\w+)\\.\\w+\\s*\\(\\+\\)");
    private static final Pattern CLAUSE = Pattern.compile("(?i)\\b(FROM|WHERE|ORDER\\s+BY|GROUP\\s+BY)\\b");

    /** The SQL in H2's syntax where it uses one of the Oracle forms above; else the SQL itself. */
    static String toH2(String sql) {
        if (sql == null) {
            return null;
        }
        Matcher analyze = ANALYZE.matcher(sql);
        if (analyze.matches()) {
            return analyze.group(1);
        }
        return sql.contains("(+)") ? outerJoins(sql) : sql;
    }

    /**
     * A query "SELECT ... FROM t1 a1, t2 a2 WHERE ..." whose conditions mark the optional table's
     * columns with (+) becomes "FROM t1 a1 LEFT JOIN t2 a2 ON <those conditions> WHERE <the rest>".
     */
    private static String outerJoins(String sql) {
        Matcher clause = CLAUSE.matcher(sql);
        int from = -1;
        int where = -1;
        int whereStart = -1;
        int end = sql.length();
        while (clause.find()) {
            String word = clause.group(1).toUpperCase(Locale.ROOT);
            if (word.equals("FROM") && from < 0) {
                from = clause.end();
            } else if (word.equals("WHERE") && from >= 0 && where < 0) {
                where = clause.end();
                whereStart = clause.start();
            } else if (where >= 0 && !word.equals("FROM") && !word.equals("WHERE")) {
                end = clause.start();
                break;
            }
        }
        if (from < 0 || where < 0) {
            return sql;
        }
        Map<String, List<String>> joins = new LinkedHashMap<>();
        List<String> rest = new ArrayList<>();
        for (String condition : splitAnd(sql.substring(where, end))) {
            Matcher outer = OUTER.matcher(condition);
            if (outer.find()) {
                joins.computeIfAbsent(outer.group(1).toUpperCase(Locale.ROOT), k -> new ArrayList<>())
                        .add(condition.replace("(+)", ""));
            } else {
                rest.add(condition);
            }
        }
        if (joins.isEmpty()) {
            return sql;
        }
        List<String> inner = new ArrayList<>();
        StringBuilder outerTables = new StringBuilder();
        for (String table : sql.substring(from, whereStart).split(",")) {
            table = table.trim();
            String[] words = table.split("\\s+");
            List<String> on = joins.get(words[words.length - 1].toUpperCase(Locale.ROOT));
            if (on == null) {
                inner.add(table);
            } else {
                outerTables.append(" LEFT JOIN ").append(table).append(" ON ").append(String.join(" AND ", on));
            }
        }
        return sql.substring(0, from) + " " + String.join(" CROSS JOIN ", inner) + outerTables + " WHERE "
                + (rest.isEmpty() ? "1=1" : String.join(" AND ", rest)) + " " + sql.substring(end);
    }

    /** The conditions joined by AND outside parentheses and quotes. */
    private static List<String> splitAnd(String where) {
        List<String> parts = new ArrayList<>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i < where.length(); i++) {
            char c = where.charAt(i);
            if (c == '\'') {
                int close = where.indexOf('\'', i + 1);
                i = close < 0 ? where.length() : close;
            } else if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else if (depth == 0 && where.regionMatches(true, i, "AND", 0, 3) && i > 0
                    && !Character.isLetterOrDigit(where.charAt(i - 1)) && i + 3 < where.length()
                    && !Character.isLetterOrDigit(where.charAt(i + 3))) {
                parts.add(where.substring(start, i).trim());
                start = i + 3;
            }
        }
        parts.add(where.substring(start).trim());
        return parts;
    }
}
