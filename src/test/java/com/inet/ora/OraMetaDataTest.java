/*
 * Tests the driver's DatabaseMetaData against one fixed set of objects that start creates: two
 * tables joined by a cascading foreign key, a unique index, a view, a function alias, a trigger,
 * and a second user with a SELECT grant. Each test passes metadata result sets to rows, which
 * joins the named columns of each row with '|' and closes the set, so row order and each value's
 * getString form, including "null", are part of every assertion. The server and its in-memory H2
 * database in Oracle mode live for the whole class.
 */
package com.inet.ora;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.inet.ora.standin.DatabaseServer;

/**
 * The Oracle driver's DatabaseMetaData through DriverManager, against the data dictionary views of
 * the stand-in database server, on objects the test creates.
 */
class OraMetaDataTest {

    private static DatabaseServer server;
    private static String url;

    @BeforeAll
    static void start() throws Exception {
        server = new DatabaseServer(0, "scott/tiger", "orcl", "jdbc:h2:mem:orametadata;MODE=Oracle;DB_CLOSE_DELAY=-1");
        server.start();
        url = "jdbc:inetora:localhost:" + server.getPort() + ":orcl";
        try (Connection con = connect(); Statement st = con.createStatement()) {
            // The expected metadata traces back to this DDL: number(9) reads as INTEGER of size 9,
            // a nullable number(10,2) as DECIMAL(10,2), and the not null constraint on NAME.
            st.execute("create table md_dept(id number(9) primary key, name varchar2(20) not null, budget number(10,2) default 0)");
            // on delete cascade is why the expected DELETE_RULE is importedKeyCascade.
            st.execute("create table md_emp(id integer primary key, dept number(9) references md_dept(id) on delete cascade, "
                    + "mail varchar2(40), hired date)");
            // The unique index is the NON_UNIQUE 0 row in keysAndIndexes.
            st.execute("create unique index md_emp_mail on md_emp(mail)");
            st.execute("create view md_names as select name from md_dept");
            // The alias exposes Math.max as procedure MD_MAX with parameters P1 and P2 and a
            // return value.
            st.execute("create alias md_max for 'java.lang.Math.max(int,int)'");
            // The trigger on md_dept is what makes all of its columns come back from
            // getVersionColumns.
            st.execute("create trigger md_touch before update on md_dept for each row call '" + Touch.class.getName() + "'");
            st.execute("create user md_reader password 'x'");
            // This grant is the only privilege row that getTablePrivileges and getColumnPrivileges
            // expect.
            st.execute("grant select on md_dept to md_reader");
        }
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    private static Connection connect() throws SQLException {
        return DriverManager.getConnection(url, "scott", "tiger");
    }

    /** The rows of the columns named, each row's values joined with '|'. */
    private static List<String> rows(ResultSet rs, String... columns) throws SQLException {
        List<String> rows = new ArrayList<>();
        while (rs.next()) {
            StringBuilder row = new StringBuilder();
            for (String column : columns) {
                // A NULL value appends as the text "null", which is why expected strings contain
                // "null".
                row.append(row.length() == 0 ? "" : "|").append(rs.getString(column));
            }
            rows.add(row.toString());
        }
        rs.close();
        return rows;
    }

    @Test
    void tablesAndColumns() throws Exception {
        try (Connection con = connect()) {
            DatabaseMetaData md = con.getMetaData();
            // The lowercase pattern still finds the uppercase names, as the expected rows show.
            ResultSet tables = md.getTables(null, null, "md_%", null);
            assertEquals("TABLE_CAT", tables.getMetaData().getColumnName(1));
            assertEquals("REMARKS", tables.getMetaData().getColumnName(5));
            assertEquals(List.of("SCOTT|MD_DEPT|TABLE", "SCOTT|MD_EMP|TABLE", "SCOTT|MD_NAMES|VIEW"),
                    rows(tables, "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE"));
            assertEquals(List.of("MD_NAMES"), rows(md.getTables(null, "SCOTT", "MD%", new String[] {"VIEW"}), "TABLE_NAME"));

            // NAME has no scale, so DECIMAL_DIGITS reads as "null". BUDGET is the only nullable
            // column.
            assertEquals(List.of("ID|" + Types.INTEGER + "|NUMBER|9|0|NO|1", "NAME|" + Types.VARCHAR + "|VARCHAR2|20|null|NO|2",
                    "BUDGET|" + Types.DECIMAL + "|NUMBER|10|2|YES|3"),
                    rows(md.getColumns(null, null, "MD_DEPT", null), "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE",
                            "DECIMAL_DIGITS", "IS_NULLABLE", "ORDINAL_POSITION"));
            // A DATE column is reported with the Types.TIMESTAMP code while TYPE_NAME stays DATE.
            assertEquals(List.of("HIRED|" + Types.TIMESTAMP + "|DATE"),
                    rows(md.getColumns(null, "SCOTT", "MD_EMP", "HIRED"), "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME"));
        }
    }

    @Test
    void keysAndIndexes() throws Exception {
        try (Connection con = connect()) {
            DatabaseMetaData md = con.getMetaData();
            assertEquals(List.of("MD_DEPT|ID|1"), rows(md.getPrimaryKeys(null, null, "MD_DEPT"), "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ"));
            String key = "MD_DEPT|ID|MD_EMP|DEPT|1|" + DatabaseMetaData.importedKeyCascade;
            String[] keyColumns = {"PKTABLE_NAME", "PKCOLUMN_NAME", "FKTABLE_NAME", "FKCOLUMN_NAME", "KEY_SEQ", "DELETE_RULE"};
            assertEquals(List.of(key), rows(md.getImportedKeys(null, null, "MD_EMP"), keyColumns));
            assertEquals(List.of(key), rows(md.getExportedKeys(null, "SCOTT", "MD_DEPT"), keyColumns));
            assertEquals(List.of(key), rows(md.getCrossReference(null, null, "MD_DEPT", null, null, "MD_EMP"), keyColumns));
            // md_dept imports no keys, so the list is empty.
            assertEquals(List.of(), rows(md.getImportedKeys(null, null, "MD_DEPT"), keyColumns));

            // MD_EMP has three indexes: the primary key, the unique mail index, and a non-unique
            // one on DEPT that must sort last.
            List<String> indexes = rows(md.getIndexInfo(null, null, "MD_EMP", false, true),
                    "NON_UNIQUE", "INDEX_NAME", "COLUMN_NAME");
            assertEquals(3, indexes.size());
            assertTrue(indexes.contains("0|MD_EMP_MAIL|MAIL"), indexes.toString());
            assertTrue(indexes.get(2).matches("1\\|.*\\|DEPT"), indexes.toString());
            // With unique set to true, the non-unique DEPT index drops out, leaving 2.
            assertEquals(2, rows(md.getIndexInfo(null, "SCOTT", "MD_EMP", true, false), "INDEX_NAME").size());
            // work still pending is not committed by the lookup
            con.setAutoCommit(false);
            con.createStatement().executeUpdate("insert into md_dept(id, name) values(99, 'pending')");
            // The lookup runs while the insert is uncommitted, and the rollback and select below
            // prove it did not commit that insert.
            assertEquals(3, rows(md.getIndexInfo(null, null, "MD_EMP", false, false), "INDEX_NAME").size());
            con.rollback();
            assertEquals(List.of(), rows(con.createStatement().executeQuery("select id from md_dept where id = 99"), "ID"));

            // ROWID first, then the indexed columns; only the NOT NULL ones when nullable is false
            assertEquals(List.of("ROWID|2", "ID|1"), rows(md.getBestRowIdentifier(null, null, "MD_DEPT",
                    DatabaseMetaData.bestRowTransaction, true), "COLUMN_NAME", "PSEUDO_COLUMN"));
            // DEPT and MAIL are nullable, so only ID is left when nullable is false.
            assertEquals(List.of("ID"), rows(md.getBestRowIdentifier(null, null, "MD_EMP",
                    DatabaseMetaData.bestRowSession, false), "COLUMN_NAME"));
            // Every column of MD_DEPT is listed, in column order.
            assertEquals(List.of("ID", "NAME", "BUDGET"), rows(md.getVersionColumns(null, null, "MD_DEPT"), "COLUMN_NAME"));
        }
    }

    @Test
    void procedures() throws Exception {
        try (Connection con = connect()) {
            DatabaseMetaData md = con.getMetaData();
            assertEquals(List.of("SCOTT|MD_MAX|" + DatabaseMetaData.procedureReturnsResult),
                    rows(md.getProcedures(null, null, "MD%"), "PROCEDURE_SCHEM", "PROCEDURE_NAME", "PROCEDURE_TYPE"));
            // An empty catalog string is accepted here and finds the same procedure.
            assertEquals(List.of("MD_MAX"), rows(md.getProcedures("", "SCOTT", "MD_MAX"), "PROCEDURE_NAME"));
            assertEquals(List.of("MD_MAX"), rows(md.getProcedures(null, "SCOTT", "%"), "PROCEDURE_NAME"));
            assertEquals(List.of("null|" + DatabaseMetaData.procedureColumnReturn + "|3", "P1|" + DatabaseMetaData.procedureColumnIn + "|3",
                    "P2|" + DatabaseMetaData.procedureColumnIn + "|3"),
                    rows(md.getProcedureColumns(null, null, "MD_MAX", null), "COLUMN_NAME", "COLUMN_TYPE", "DATA_TYPE"));
            assertEquals(List.of("P2"), rows(md.getProcedureColumns(null, "SCOTT", "MD_MAX", "P2"), "COLUMN_NAME"));
            // An empty procedure name is rejected with an SQLException instead of returning an
            // empty set.
            assertThrows(SQLException.class, () -> md.getProcedureColumns(null, null, "", null));
            // OUT and INOUT parameters (one-element arrays) show the type of their element
            con.createStatement().execute("create alias pay_raise for '" + OraStatementTest.class.getName() + ".raise'");
            assertEquals(List.of("1|3", "2|3", "2|12"),
                    rows(md.getProcedureColumns(null, "SCOTT", "PAY_RAISE", null), "COLUMN_TYPE", "DATA_TYPE"));
        }
    }

    @Test
    void schemasTypesPrivilegesAndFixedFacts() throws Exception {
        try (Connection con = connect()) {
            DatabaseMetaData md = con.getMetaData();
            // Schemas come back sorted by name.
            assertEquals(List.of("PUBLIC", "SCOTT", "SYS"), rows(md.getSchemas(), "TABLE_SCHEM"));
            // the driver's SQL keeps the users that own a package or no object at all
            assertEquals(List.of("PUBLIC|null"), rows(md.getSchemas("", null), "TABLE_SCHEM", "TABLE_CATALOG"));
            // the schema is a pattern
            assertEquals(List.of("PUBLIC"), rows(md.getSchemas(null, "PU%"), "TABLE_SCHEM"));
            assertEquals(List.of(), rows(md.getCatalogs(), "TABLE_CAT"));
            // Table types come back sorted by name.
            assertEquals(List.of("SYNONYM", "SYSTEM TABLE", "TABLE", "VIEW"), rows(md.getTableTypes(), "TABLE_TYPE"));
            List<String> types = rows(md.getTypeInfo(), "TYPE_NAME", "DATA_TYPE");
            // The type info has exactly 14 rows, and VARCHAR2 maps to Types.VARCHAR.
            assertEquals(14, types.size());
            assertTrue(types.contains("VARCHAR2|" + Types.VARCHAR), types.toString());
            assertEquals(List.of("MD_DEPT|MD_READER|SELECT"),
                    rows(md.getTablePrivileges(null, null, "MD_DEPT"), "TABLE_NAME", "GRANTEE", "PRIVILEGE"));
            // The table grant also shows up per column.
            assertEquals(List.of("NAME|MD_READER|SELECT"),
                    rows(md.getColumnPrivileges(null, null, "MD_DEPT", "NAME"), "COLUMN_NAME", "GRANTEE", "PRIVILEGE"));
            assertEquals(6, md.getUDTs(null, null, "%", null).getMetaData().getColumnCount());

            assertTrue(md.getDatabaseProductVersion().startsWith("Oracle stand-in"));
            assertEquals("scott", md.getUserName());
            // getURL returns exactly the URL string passed to DriverManager.
            assertEquals(url, md.getURL());
            assertEquals(4, md.getJDBCMajorVersion());
            assertTrue(md.getSQLKeywords().contains("MINUS"));
            assertTrue(md.supportsConvert(Types.NUMERIC, Types.DATE));
            assertFalse(md.supportsConvert(Types.BLOB, Types.INTEGER));
        }
    }

    @Test
    void aPatternThatFitsNothingAndNulls() throws Exception {
        try (Connection con = connect()) {
            DatabaseMetaData md = con.getMetaData();
            assertEquals(List.of(), rows(md.getTables(null, null, "NO_SUCH%", null), "TABLE_NAME"));
            assertEquals(List.of(), rows(md.getColumns(null, "NO_SUCH", null, null), "COLUMN_NAME"));
            assertEquals(List.of(), rows(md.getProcedures(null, null, "NO_SUCH%"), "PROCEDURE_NAME"));
            assertEquals(List.of(), rows(md.getSchemas(null, "NO_SUCH"), "TABLE_SCHEM"));
            // A view has no primary key, so the result is empty.
            assertEquals(List.of(), rows(md.getPrimaryKeys(null, null, "MD_NAMES"), "COLUMN_NAME"));
            // null patterns search everything; a null table of an exact-name call matches nothing
            assertTrue(rows(md.getTables(null, null, null, null), "TABLE_NAME").contains("MD_EMP"));
            assertTrue(rows(md.getColumns(null, null, null, null), "COLUMN_NAME").contains("MAIL"));
            // getPrimaryKeys takes an exact name, so null finds no rows here.
            assertEquals(List.of(), rows(md.getPrimaryKeys(null, null, null), "COLUMN_NAME"));
            // A table name with a semicolon is rejected with an SQLException.
            assertThrows(SQLException.class, () -> md.getIndexInfo(null, "SCOTT", "MD_EMP;", false, false));
        }
    }

    /** A trigger that changes nothing; it makes the columns of its table version columns. */
    public static class Touch implements org.h2.api.Trigger {
        /**
         * The empty body leaves every row unchanged. H2 loads this class by the name given in
         * start's create trigger.
         */
        @Override
        public void fire(Connection conn, Object[] oldRow, Object[] newRow) {
        }
    }
}
