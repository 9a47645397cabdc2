/*
 * Oracle built-in functions and arithmetic that the H2 database of the stand-in database server
 * lacks (stands in for that part of the Oracle server's SQL engine). TO_NUMBER(text) and
 * MONTHS_BETWEEN(date1, date2) are the Java methods below, defined in the schema SYS when the
 * server starts. toH2 gives each statement Oracle's arithmetic in H2's terms:
 * - a division of numbers is exact: 6 / 24 is 0.25, where H2 divides integers to an integer;
 * - the difference of two dates is a number of days where TRUNC takes it, as in
 *   TRUNC((d2 - d1) * 24): H2 makes an interval of the difference, and TRUNC gets its days;
 * - the value of an interval literal is read without the blanks around it (INTERVAL ' 1' MONTH).
 * Quoted text, comments and H2's $$ text stay as they are.
 */
package com.inet.ora.standin;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.h2.api.ErrorCode;

public final class Builtins {

    private Builtins() {
    }

    /** Defines the functions in the schema SYS, which every session searches. */
    static void create(Connection h2) throws SQLException {
        try (Statement statement = h2.createStatement()) {
            statement.execute("CREATE ALIAS IF NOT EXISTS SYS.TO_NUMBER DETERMINISTIC FOR \""
                    + Builtins.class.getName() + ".toNumber\"");
            statement.execute("CREATE ALIAS IF NOT EXISTS SYS.MONTHS_BETWEEN DETERMINISTIC FOR \""
                    + Builtins.class.getName() + ".monthsBetween\"");
        }
    }

    /** TO_NUMBER: the number that the text spells; ORA-01722 if it spells none. */
    public static BigDecimal toNumber(String text) throws SQLException {
        try {
            return text == null ? null : new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            throw new SQLException("invalid number", "22018", ErrorCode.DATA_CONVERSION_ERROR_1);
        }
    }

    /**
     * MONTHS_BETWEEN: whole months when both dates fall on the same day of the month or both on
     * the last day of their months; else the rest counts in months of 31 days, time of day included.
     */
    public static BigDecimal monthsBetween(LocalDateTime a, LocalDateTime b) {
        if (a == null || b == null) {
            return null;
        }
        BigDecimal months = BigDecimal.valueOf((a.getYear() - b.getYear()) * 12L + a.getMonthValue() - b.getMonthValue());
        if (a.getDayOfMonth() == b.getDayOfMonth() || a.getDayOfMonth() == a.toLocalDate().lengthOfMonth()
                && b.getDayOfMonth() == b.toLocalDate().lengthOfMonth()) {
            return months;
        }
        long seconds = (a.getDayOfMonth() - b.getDayOfMonth()) * 86400L + a.toLocalTime().toSecondOfDay()
                - b.toLocalTime().toSecondOfDay();
        return months.add(BigDecimal.valueOf(seconds).divide(BigDecimal.valueOf(31 * 86400L), MathContext.DECIMAL128));
    }

    /** A word, number, quoted text or single character of SQL text at start..end; or an edit's new text. */
    private record Token(String text, int start, int end) {
        boolean is(String word) {
            return text.equalsIgnoreCase(word);
        }
    }

    /** The SQL with Oracle's arithmetic above in H2's terms. */
    static String toH2(String sql) {
        if (sql == null) {
            return null;
        }
        List<Token> t = tokens(sql);
        int[] match = new int[t.size()];
        Deque<Integer> open = new ArrayDeque<>();
        for (int i = 0; i < t.size(); i++) {
            match[i] = -1;
            if (t.get(i).is("(")) {
                open.push(i);
            } else if (t.get(i).is(")") && !open.isEmpty()) {
                match[i] = open.peek();
                match[open.pop()] = i;
            }
        }
        List<Token> edits = new ArrayList<>();
        for (int i = 0; i < t.size(); i++) {
            Token token = t.get(i);
            if (token.is("/")) {
                edits.add(new Token("* CAST(1 AS DECFLOAT(40)) ", token.start(), token.start()));
            } else if (token.is("INTERVAL") && i + 1 < t.size() && t.get(i + 1).text().matches("'[^']*'")) {
                Token value = t.get(i + 1);
                edits.add(new Token(value.text().substring(1, value.text().length() - 1).strip(), value.start() + 1,
                        value.end() - 1));
            } else if (token.is("TRUNC") && i + 2 < t.size() && t.get(i + 1).is("(") && t.get(i + 2).is("(")
                    && match[i + 1] > 0 && match[i + 2] > 0 && difference(t, match, i + 2)) {
                // the first argument: up to a comma outside parentheses, or to TRUNC's ')'
                int last = match[i + 2];
                while (last + 1 < match[i + 1] && !t.get(last + 1).is(",")) {
                    last = match[last + 1] > last ? match[last + 1] : last + 1;
                }
                edits.add(new Token("CAST(", t.get(i + 2).start(), t.get(i + 2).start()));
                edits.add(new Token(" AS DECFLOAT)", t.get(last).end(), t.get(last).end()));
            }
        }
        // edits from the end, so the positions before them hold
        edits.sort((x, y) -> y.start() - x.start());
        StringBuilder b = new StringBuilder(sql);
        for (Token edit : edits) {
            b.replace(edit.start(), edit.end(), edit.text());
        }
        return b.toString();
    }

    /** Whether the parenthesized group at 'open' holds a binary minus outside inner parentheses. */
    private static boolean difference(List<Token> t, int[] match, int open) {
        for (int i = open + 1; i < match[open]; i++) {
            if (t.get(i).is("-") && i > open + 1) {
                return true;
            }
            i = match[i] > i ? match[i] : i;
        }
        return false;
    }

    /** The tokens of the SQL; blanks, comments and $$ text are left out. */
    private static List<Token> tokens(String sql) {
        List<Token> tokens = new ArrayList<>();
        int n = sql.length();
        int end;
        for (int i = 0; i < n; i = end) {
            char c = sql.charAt(i);
            if (c == '\'' || c == '"') {
                end = after(sql, String.valueOf(c), i + 1);
            } else if (sql.startsWith("$$", i) || sql.startsWith("--", i) || sql.startsWith("/*", i)) {
                end = after(sql, sql.startsWith("$$", i) ? "$$" : sql.startsWith("--", i) ? "\n" : "*/", i + 2);
                continue;
            } else if (Character.isLetterOrDigit(c) || c == '_') {
                end = i + 1;
                while (end < n && (Character.isLetterOrDigit(sql.charAt(end)) || "_$#".indexOf(sql.charAt(end)) >= 0)) {
                    end++;
                }
            } else {
                end = i + 1;
                if (Character.isWhitespace(c)) {
                    continue;
                }
            }
            tokens.add(new Token(sql.substring(i, end), i, end));
        }
        return tokens;
    }

    /** The position after the next 'close' from 'from' on; the end of the SQL if none. */
    private static int after(String sql, String close, int from) {
        int at = sql.indexOf(close, from);
        return at < 0 ? sql.length() : at + close.length();
    }
}
