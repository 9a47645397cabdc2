/*
 * Answers JDBC DatabaseMetaData questions for an Oracle connection. Most methods return fixed
 * capability flags, size limits or name lists. The catalog methods build SQL against the data
 * dictionary views (all_objects, all_arguments, all_catalog, all_tab_columns, all_constraints,
 * all_indexes and others) and return the live ResultSet of that query. Every query goes through
 * the OraConnection in the connection field, which the package-private constructor sets. That
 * connection also supplies the URL and user properties, product and server versions, the
 * caseSensitive flag that decides whether name patterns are upper-cased, and the mapNumbers flag
 * that refines NUMBER and FLOAT type codes. Patterns are mostly bound as LIKE parameters with null
 * turned into '%'; getTables and getIndexInfo also splice values into the SQL after quote doubling
 * or a character check.
 */
package com.inet.ora;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

public abstract class OraAbstractMetaData
    implements DatabaseMetaData {

    /**
     * Base query of getProcedureColumns: one row per all_arguments entry with data_level 0, with
     * the owner and object_name placeholders at 1 and 2. procedure_cat is the package name, or
     * null when package_name equals object_name. column_type gives 5 for position 0, and otherwise
     * maps IN, OUT and IN/OUT to 1, 4 and 2, with 0 for anything else. These are the JDBC
     * procedureColumnReturn, In, Out, InOut and Unknown codes. data_type maps names to
     * java.sql.Types codes, e.g. VARCHAR2 to 12 (VARCHAR), and unlisted types, REF CURSOR
     * included, to 1111 (OTHER).
     */
    static final String procedureColumnsSql =
        "select decode( package_name, " +
                       "object_name, " +
                       "null, " +
                       "package_name ) " +
                    "as procedure_cat, " +
               "owner " +
                   "AS procedure_schem, " +
               "object_name " +
                     "AS procedure_name, " +
               "argument_name " +
                 "as column_name, " +
               "decode( position, " +
                       "0, " +
                       "5, " +
                       "decode( in_out, " +
                              "'IN', " +
                              "1, " +
                              "'OUT', " +
                              "4, " +
                              "'IN/OUT', " +
                              "2, " +
                              "0 ) ) " +
                    "as column_type, " +
               "decode( data_type, " +
                       "'REF CURSOR', " +
                       "1111, " +
                       "'CHAR', " +
                       "1, " +
                       "'VARCHAR2', " +
                       "12, " +
                       "'NUMBER', " +
                       "3, " +
                       "'LONG', " +
                       "-1, " +
                       "'DATE', " +
                       "93, " +
                       "'RAW', " +
                       "-3, " +
                       "'LONG RAW', " +
                       "-4, " +
                       "1111 ) " +
                    "as data_type, " +
               "data_type " +
                    "as type_name, " +
               "decode( data_precision, " +
                       "NULL, " +
                       "data_length, " +
                       "data_precision ) " +
                    "as precision, " +
               "data_length " +
                    "as length, " +
               "data_scale " +
                    "as scale, " +
               "10 " +
                    "as radix, " +
               "1 " +
                    "as nullable, " +
               "NULL " +
                    "as remarks, " +
               "sequence, " +
               "overload, " +
               "default_value " +
         "from all_arguments " +
        "where owner like ? " +
          "and object_name like ? " +
          "and data_level = 0 ";

    /**
     * Adds the third placeholder, for the package pattern. It drops rows whose package_name equals
     * object_name, which are the rows procedureColumnsSql reports with a null catalog.
     */
    static final String packageFilterSql =
        "and package_name like ? " +
        "and package_name != object_name ";

    /**
     * Keeps arguments whose package_name is null or equals object_name. It adds no placeholder, so
     * the column pattern can stay at index 3.
     */
    static final String standaloneFilterSql =
        "and (package_name is null or " +
            "package_name = object_name) ";

    /**
     * Used for an explicit column pattern. A row with a null argument_name never satisfies LIKE,
     * so unnamed rows such as a position 0 return row are left out.
     */
    static final String columnNameFilterSql =
        "and argument_name like ? ";

    /**
     * Used for a null or '%' column pattern. Besides names that match, it keeps unnamed rows that
     * have a data_type, such as the position 0 rows that procedureColumnsSql labels with
     * column_type 5. Rows where both the name and the type are null are still excluded.
     */
    static final String nullColumnFilterSql =
        "and( argument_name like ?  " +
        "or( argument_name is null and data_type is not null)) ";

    /**
     * Groups the rows by owner and subprogram, keeps each overload's arguments together, and lists
     * them in sequence order. The aliases are used because this clause follows the select list.
     */
    static final String orderBySql =
        "order by procedure_schem, " +
                 "procedure_name, " +
                 "overload, " +
                 "sequence ";

    
    /**
     * Assigned once by the constructor. The catalog methods, the URL, user, product, version and
     * holdability getters, and getConnection all dereference it, so it must be non-null before any
     * of them is called.
     */
    OraConnection connection = null;

    public boolean allProceduresAreCallable() throws SQLException {
        return false;
    }

    public boolean allTablesAreSelectable() throws SQLException {
        return false;
    }

    /**
     * Read from the connection's Properties under the key "url", and null if that key was never
     * set.
     */
    public String getURL() throws SQLException {
        return (connection.properties.getProperty("url"));
    }

    /**
     * Comes from the "user" property of the connection, so it is the login name as given, not the
     * name the server resolves.
     */
    public String getUserName() throws SQLException {
        return (connection.properties.getProperty("user"));
    }

    public boolean isReadOnly() throws SQLException {
        return false;
    }

    /**
     * Exactly one of the four null-ordering flags is true: nulls rank as the highest value, so
     * they come last in ascending order and first in descending order.
     */
    public boolean nullsAreSortedHigh() throws SQLException {
        return true;
    }

    public boolean nullsAreSortedLow() throws SQLException {
        return false;
    }

    public boolean nullsAreSortedAtStart() throws SQLException {
        return false;
    }

    public boolean nullsAreSortedAtEnd() throws SQLException {
        return false;
    }

    public String getDatabaseProductName() throws SQLException {
        return (connection.productName);
    }

    public String getDatabaseProductVersion() throws SQLException {
        return (connection.productVersion);
    }

    public String getDriverName() throws SQLException {
        return ("Example Driver(tm)");
    }

    /**
     * A fixed text, while the numeric major and minor driver versions below are read from the
     * driver object instead.
     */
    public String getDriverVersion() throws SQLException {
        return ("2.04.13");
    }

    /**
     * Not declared to throw SQLException, as the interface defines it, so it reads the
     * connection's driver directly.
     */
    public int getDriverMajorVersion() {
        return (connection.driver.getMajorVersion());
    }

    public int getDriverMinorVersion() {
        return (connection.driver.getMinorVersion());
    }

    public boolean usesLocalFiles() throws SQLException {
        return false;
    }

    public boolean usesLocalFilePerTable() throws SQLException {
        return false;
    }

    /**
     * Unquoted names are folded to upper case and quoted names keep their case. This is why the
     * catalog methods upper-case schema and table patterns when connection.caseSensitive is false.
     */
    public boolean supportsMixedCaseIdentifiers() throws SQLException {
        return false;
    }

    public boolean storesUpperCaseIdentifiers() throws SQLException {
        return true;
    }

    public boolean storesLowerCaseIdentifiers() throws SQLException {
        return false;
    }

    public boolean storesMixedCaseIdentifiers() throws SQLException {
        return false;
    }

    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
        return true;
    }

    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
        return false;
    }

    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
        return false;
    }

    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
        return true;
    }

    /**
     * A double quote, the same character getIndexInfo wraps around a case-sensitive table name.
     */
    public String getIdentifierQuoteString() throws SQLException {
        return ("\"");
    }

    /**
     * Separated by a comma and a space, while the function lists below use bare commas.
     */
    public String getSQLKeywords() throws SQLException {
        return ("ACCESS, " +
                "ADD, " +
                "ALTER, " +
                "AUDIT, " +
                "CLUSTER, " +
                "COLUMN, " +
                "COMMENT, " +
                "COMPRESS, " +
                "CONNECT, " +
                "DATE, " +
                "DROP, " +
                "EXCLUSIVE, " +
                "FILE, " +
                "IDENTIFIED, " +
                "IMMEDIATE, " +
                "INCREMENT, " +
                "INDEX, " +
                "INITIAL, " +
                "INTERSECT, " +
                "LEVEL, " +
                "LOCK, " +
                "LONG, " +
                "MAXEXTENTS, " +
                "MINUS, " +
                "MODE, " +
                "NOAUDIT, " +
                "NOCOMPRESS, " +
                "NOWAIT, " +
                "NUMBER, " +
                "OFFLINE, " +
                "ONLINE, " +
                "PCTFREE, " +
                "PRIOR");
    }

    /**
     * Names of JDBC escape functions ({fn ...}) reported as available, given as one
     * comma-separated string.
     */
    public String getNumericFunctions() throws SQLException {
        return ("ABS," +
                "ACOS," +
                "ASIN," +
                "ATAN," +
                "ATAN2," +
                "CEILING," +
                "COS," +
                "COT," +
                "DEGREES," +
                "EXP," +
                "FLOOR," +
                "LOG," +
                "LOG10," +
                "MOD," +
                "PI," +
                "POWER," +
                "RADIANS," +
                "RAND," +
                "ROUND," +
                "SIGN," +
                "SIN," +
                "SQRT," +
                "TAN," +
                "TRUNCATE");
    }

    public String getStringFunctions() throws SQLException {
        return ("ASCII," +
                "CHAR," +
                "CONCAT," +
                "INSERT," +
                "LCASE," +
                "LEFT," +
                "LENGTH," +
                "LOCATE," +
                "LTRIM," +
                "REPEAT," +
                "REPLACE," +
                "RIGHT," +
                "RTRIM," +
                "SOUNDEX," +
                "SPACE," +
                "SUBSTRING," +
                "UCASE");
    }

    /**
     * Only three system functions are listed: DATABASE, IFNULL and USER.
     */
    public String getSystemFunctions() throws SQLException {
        return ("DATABASE," +
                "IFNULL," +
                "USER");
    }

    public String getTimeDateFunctions() throws SQLException {
        return ("CURDATE," +
                "CURTIME," +
                "DAYNAME," +
                "DAYOFMONTH," +
                "DAYOFWEEK," +
                "DAYOFYEAR," +
                "HOUR," +
                "MINUTE," +
                "MONTH," +
                "MONTHNAME," +
                "NOW," +
                "QUARTER," +
                "SECOND," +
                "TIMESTAMPADD," +
                "TIMESTAMPDIFF," +
                "WEEK," +
                "YEAR");
    }

    /**
     * The slash matches the escape '/' clause in getTables, getColumns, the privilege queries,
     * getBestRowIdentifier, getVersionColumns and getPrimaryKeys. For example, EMP/_% matches
     * names that start with a literal EMP_. The LIKE conditions of getProcedures and
     * getProcedureColumns have no escape clause, so a slash there is an ordinary character.
     */
    public String getSearchStringEscape() throws SQLException {
        return ("/");
    }

    /**
     * Besides letters, digits and underscore, these are the only characters that
     * checkPlainIdentifier accepts in an unquoted name.
     */
    public String getExtraNameCharacters() throws SQLException {
        return ("$#");
    }

    public boolean supportsAlterTableWithAddColumn() throws SQLException {
        return true;
    }

    public boolean supportsAlterTableWithDropColumn() throws SQLException {
        return false;
    }

    /**
     * Column aliases are relied on by every catalog query here, which renames dictionary columns
     * with AS to the JDBC result column names.
     */
    public boolean supportsColumnAliasing() throws SQLException {
        return true;
    }

    public boolean nullPlusNonNullIsNull() throws SQLException {
        return true;
    }

    public boolean supportsConvert() throws SQLException {
        return true;
    }

    /**
     * Answers whether CONVERT can take fromType to toType, using only the java.sql.Types codes
     * given and no server lookup.
     */
    public boolean supportsConvert(int fromType, int toType)
        throws SQLException {
        // True only for two different types that are both non-character. A pair of the same type,
        // or any pair with CHAR, VARCHAR or LONGVARCHAR on either side, skips to the final return
        // true; e.g. (DATE, VARCHAR) gives true.
        if (fromType != toType
            && fromType != Types.CHAR
            && fromType != Types.VARCHAR
            && fromType != Types.LONGVARCHAR
            && toType != Types.CHAR
            && toType != Types.VARCHAR
            && toType != Types.LONGVARCHAR)
        {

            // Among the remaining pairs, only exact numerics and date/time types convert to each
            // other. (NUMERIC, DATE) and (TIMESTAMP, DECIMAL) give true; (INTEGER, DATE) matches
            // no case and falls through to false.
            switch (fromType)
            {

                case Types.DECIMAL:
                case Types.NUMERIC:
                    return toType == Types.TIME
                        || toType == Types.DATE
                        || toType == Types.TIMESTAMP;

                case Types.TIME:
                case Types.DATE:
                case Types.TIMESTAMP:
                    return toType == Types.DECIMAL || toType == Types.NUMERIC;
            }

            // Reached for any other non-character pair, for example BLOB to INTEGER.
            return false;
        }
        return true;
    }

    public boolean supportsTableCorrelationNames() throws SQLException {
        return true;
    }

    public boolean supportsDifferentTableCorrelationNames() throws SQLException {
        return true;
    }

    public boolean supportsExpressionsInOrderBy() throws SQLException {
        return true;
    }

    public boolean supportsOrderByUnrelated() throws SQLException {
        return true;
    }

    public boolean supportsGroupBy() throws SQLException {
        return true;
    }

    public boolean supportsGroupByUnrelated() throws SQLException {
        return true;
    }

    public boolean supportsGroupByBeyondSelect() throws SQLException {
        return true;
    }

    public boolean supportsLikeEscapeClause() throws SQLException {
        return false;
    }

    public boolean supportsMultipleResultSets() throws SQLException {
        return false;
    }

    public boolean supportsMultipleTransactions() throws SQLException {
        return true;
    }

    public boolean supportsNonNullableColumns() throws SQLException {
        return true;
    }

    /**
     * The three ODBC grammar levels are all reported, while ANSI92 support below stops at entry
     * level.
     */
    public boolean supportsMinimumSQLGrammar() throws SQLException {
        return true;
    }

    public boolean supportsCoreSQLGrammar() throws SQLException {
        return true;
    }

    public boolean supportsExtendedSQLGrammar() throws SQLException {
        return true;
    }

    public boolean supportsANSI92EntryLevelSQL() throws SQLException {
        return true;
    }

    public boolean supportsANSI92IntermediateSQL() throws SQLException {
        return false;
    }

    public boolean supportsANSI92FullSQL() throws SQLException {
        return false;
    }

    public boolean supportsIntegrityEnhancementFacility() throws SQLException {
        return true;
    }

    public boolean supportsOuterJoins() throws SQLException {
        return false;
    }

    public boolean supportsFullOuterJoins() throws SQLException {
        return false;
    }

    public boolean supportsLimitedOuterJoins() throws SQLException {
        return false;
    }

    public String getSchemaTerm() throws SQLException {
        return "schema";
    }

    public String getProcedureTerm() throws SQLException {
        return "procedure";
    }

    /**
     * Catalogs are not used. The term and separator are empty, getCatalogs returns no rows, and
     * the result sets select their catalog column as NULL. getProcedures and getProcedureColumns
     * instead read their catalog argument as a package name pattern.
     */
    public String getCatalogTerm() throws SQLException {
        return "";
    }

    public boolean isCatalogAtStart() throws SQLException {
        return false;
    }

    public String getCatalogSeparator() throws SQLException {
        return "";
    }

    /**
     * Schema names are allowed in DML, procedure calls, table definitions and privilege
     * statements, but this reports false for index definitions.
     */
    public boolean supportsSchemasInDataManipulation() throws SQLException {
        return true;
    }

    public boolean supportsSchemasInProcedureCalls() throws SQLException {
        return true;
    }

    public boolean supportsSchemasInTableDefinitions() throws SQLException {
        return true;
    }

    public boolean supportsSchemasInIndexDefinitions() throws SQLException {
        return false;
    }

    public boolean supportsSchemasInPrivilegeDefinitions()
        throws SQLException {
        return true;
    }

    public boolean supportsCatalogsInDataManipulation() throws SQLException {
        return false;
    }

    public boolean supportsCatalogsInProcedureCalls() throws SQLException {
        return false;
    }

    public boolean supportsCatalogsInTableDefinitions() throws SQLException {
        return false;
    }

    public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
        return false;
    }

    public boolean supportsCatalogsInPrivilegeDefinitions()
        throws SQLException {
        return false;
    }

    /**
     * Positioned UPDATE is reported, positioned DELETE is not.
     */
    public boolean supportsPositionedDelete() throws SQLException {
        return false;
    }

    public boolean supportsPositionedUpdate() throws SQLException {
        return true;
    }

    public boolean supportsSelectForUpdate() throws SQLException {
        return true;
    }

    public boolean supportsStoredProcedures() throws SQLException {
        return true;
    }

    public boolean supportsSubqueriesInComparisons() throws SQLException {
        return true;
    }

    public boolean supportsSubqueriesInExists() throws SQLException {
        return true;
    }

    public boolean supportsSubqueriesInIns() throws SQLException {
        return true;
    }

    public boolean supportsSubqueriesInQuantifieds() throws SQLException {
        return true;
    }

    public boolean supportsCorrelatedSubqueries() throws SQLException {
        return true;
    }

    public boolean supportsUnion() throws SQLException {
        return true;
    }

    public boolean supportsUnionAll() throws SQLException {
        return true;
    }

    /**
     * Neither cursors nor statements are reported to stay open across commit or rollback.
     * supportsResultSetHoldability below still accepts HOLD_CURSORS_OVER_COMMIT.
     */
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
        return false;
    }

    public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
        return false;
    }

    public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
        return false;
    }

    public boolean supportsOpenStatementsAcrossRollback()
        throws SQLException {
        return false;
    }

    /**
     * Size limits follow the JDBC convention that 0 means no limit or an unknown one, as in the
     * group-by, order-by, select, connection and statement counts below.
     */
    public int getMaxBinaryLiteralLength() throws SQLException {
        return 1000;
    }

    public int getMaxCharLiteralLength() throws SQLException {
        return 2000;
    }

    /**
     * 30 is the limit for column, schema, procedure, table and user names alike.
     */
    public int getMaxColumnNameLength() throws SQLException {
        return 30;
    }

    public int getMaxColumnsInGroupBy() throws SQLException {
        return 0;
    }

    public int getMaxColumnsInIndex() throws SQLException {
        return 16;
    }

    public int getMaxColumnsInOrderBy() throws SQLException {
        return 0;
    }

    public int getMaxColumnsInSelect() throws SQLException {
        return 0;
    }

    public int getMaxColumnsInTable() throws SQLException {
        return 254;
    }

    public int getMaxConnections() throws SQLException {
        return 0;
    }

    public int getMaxCursorNameLength() throws SQLException {
        return 0;
    }

    public int getMaxIndexLength() throws SQLException {
        return 0;
    }

    public int getMaxSchemaNameLength() throws SQLException {
        return 30;
    }

    public int getMaxProcedureNameLength() throws SQLException {
        return 30;
    }

    public int getMaxCatalogNameLength() throws SQLException {
        return 0;
    }

    public int getMaxRowSize() throws SQLException {
        return 0;
    }

    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
        return true;
    }

    /**
     * The statement length limit is fixed at 65535 characters and is not checked anywhere in this
     * class.
     */
    public int getMaxStatementLength() throws SQLException {
        return 65535;
    }

    public int getMaxStatements() throws SQLException {
        return 0;
    }

    public int getMaxTableNameLength() throws SQLException {
        return 30;
    }

    public int getMaxTablesInSelect() throws SQLException {
        return 0;
    }

    public int getMaxUserNameLength() throws SQLException {
        return 30;
    }

    /**
     * Read committed is the default. supportsTransactionIsolationLevel accepts only that and
     * serializable; READ_UNCOMMITTED, REPEATABLE_READ and NONE give false.
     */
    public int getDefaultTransactionIsolation() throws SQLException {
        return Connection.TRANSACTION_READ_COMMITTED;
    }

    public boolean supportsTransactions() throws SQLException {
        return true;
    }

    public boolean supportsTransactionIsolationLevel(int level)
        throws SQLException {
        return level == Connection.TRANSACTION_READ_COMMITTED
            || level == Connection.TRANSACTION_SERIALIZABLE;
    }

    /**
     * DDL is not transactional here: it commits the open transaction, so only DML is reported as
     * transactional. getIndexInfo relies on the same behavior and runs ANALYZE only in auto-commit
     * mode.
     */
    public boolean supportsDataDefinitionAndDataManipulationTransactions()
        throws SQLException {
        return false;
    }

    public boolean supportsDataManipulationTransactionsOnly()
        throws SQLException {
        return true;
    }

    public boolean dataDefinitionCausesTransactionCommit()
        throws SQLException {
        return true;
    }

    public boolean dataDefinitionIgnoredInTransactions()
        throws SQLException {
        return false;
    }

    /**
     * Returns one row per matching subprogram: catalog, schema and name, three reserved null
     * columns, remarks and procedure_type. The rows come from up to four UNION ALL branches chosen
     * by catalog. Standalone subprograms come from all_objects with a null catalog; packaged ones
     * come from all_arguments with the package name as catalog. A null procedureNamePattern
     * becomes '%'.
     */
    public ResultSet getProcedures(String catalog,
                                   String schemaPattern,
                                   String procedureNamePattern)
        throws SQLException {

        // PROCEDURE maps to procedureNoResult and FUNCTION to procedureReturnsResult. The third
        // decode value, procedureResultUnknown, is the default, but the WHERE clause admits only
        // those two object types.
        String sqlStandalone =
            "select null as procedure_cat, " +
                   "owner as procedure_schem, " +
                   "object_name as procedure_name, " +
                   "null, " +
                   "null, " +
                   "null, " +
                   "null as remarks, " +
                   "decode( object_type, " +
                           "'PROCEDURE', " +
                           java.sql.DatabaseMetaData.procedureNoResult + ", " +
                           "'FUNCTION', " +
                           java.sql.DatabaseMetaData.procedureReturnsResult + ", " +
                            java.sql.DatabaseMetaData.procedureResultUnknown + " ) " +
                        "as procedure_type " +
               "from all_objects " +
              "where ( object_type = 'PROCEDURE' " +
                "OR object_type = 'FUNCTION' ) " +
                "and owner like ? " +
                "and object_name like ? ";

        // First packaged branch: all_arguments rows with neither an argument name nor a data type,
        // reported as procedureNoResult.
        String sqlInPackage =
            "select package_name " +
                    "as procedure_cat, " +
                   "owner " +
                       "as procedure_schem, " +
                   "object_name " +
                       "as procedure_name, " +
                   "null, " +
                   "null, " +
                   "null, " +
                   "null as remarks, " +
                   java.sql.DatabaseMetaData.procedureNoResult + " " +
                       "as procedure_type " +
              "from all_arguments " +
             "where argument_name is null " +
               "and data_type is null " +
               "and package_name is not null " +
               "and owner like ? " +
               "and object_name like ? ";

        // Second packaged branch: the named argument whose position is 1 and whose sequence is
        // also 1, reported as procedureNoResult. The sequence test yields at most one row per
        // subprogram. A subprogram whose first sequence is taken by another row, such as a
        // position 0 entry, is not picked here.
        String sqlInPackage2 =
            "select package_name " +
                    "as procedure_cat, " +
                   "owner " +
                       "as procedure_schem, " +
                   "object_name " +
                       "as procedure_name, " +
                   "null, " +
                   "null, " +
                   "null, " +
                   "null as remarks, " +
                   java.sql.DatabaseMetaData.procedureNoResult + " " +
                       "as procedure_type " +
              "from all_arguments " +
             "where argument_name is not null " +
               "and position = 1 " +
               "and position = sequence " +
               "and package_name is not null " +
               "and owner like ? " +
               "and object_name like ? ";

        // Third packaged branch: unnamed OUT rows, the only branch that reports
        // procedureReturnsResult.
        String sqlInPackage3 =
            "select package_name " +
                    "as procedure_cat, " +
                   "owner " +
                       "as procedure_schem, " +
                   "object_name " +
                       "as procedure_name, " +
                   "null, " +
                   "null, " +
                   "null, " +
                   "null as remarks, " +
                   java.sql.DatabaseMetaData.procedureReturnsResult + " " +
                       "as procedure_type " +
              "from all_arguments " +
             "where argument_name is null " +
               "and in_out = 'OUT' " +
               "and package_name is not null " +
               "and owner like ? " +
               "and object_name like ? ";

        // Appended only once, after the last branch, so it orders the whole union. It uses the
        // select-list aliases, because an ORDER BY after UNION ALL cannot refer to a single
        // branch's columns.
        String sqlOrderBy = "order by procedure_schem, procedure_name";
        // The three packaged branches joined by UNION ALL, which keeps every row and does no
        // duplicate-removing sort. A subprogram matched by two branches appears twice.
        String sqlAllInPackage = sqlInPackage + "union all " +
                                 sqlInPackage2 + "union all " +
                                 sqlInPackage3 + sqlOrderBy;
        // A null schema searches every schema. An empty one resolves to the connected user through
        // "select user from dual".
        String owner = schemaPattern;
        if (owner == null) {
            owner = "%";
        }

        if (owner.equals("")) {
            Statement stmt = connection.createStatement();
            ResultSet rs =
                stmt.executeQuery("select user from dual");
            // "select user from dual" yields exactly one row, so the result of next() is not
            // checked before reading column 1.
            rs.next();
            owner = rs.getString(1).toUpperCase();
            rs.close();
            stmt.close();
        }
        PreparedStatement stmt = null;
        // A null catalog unions standalone and packaged subprograms (eight parameters). An empty
        // catalog returns standalone ones only. Any other value returns packaged ones only, from
        // the packages whose name matches the catalog.
        if (catalog == null) {
            // Placeholders come in (owner, name) pairs, one pair per branch, in the order
            // standalone, sqlInPackage, sqlInPackage2, sqlInPackage3. For example, owner HR with a
            // null name pattern binds 1=HR, 2=%, 3=HR, 4=%, and so on up to 8.
            String sql = sqlStandalone + "union all " + sqlAllInPackage;
            stmt = connection.prepareStatement(sql);
            stmt.setString(1, owner);
            stmt.setString(2,
                           procedureNamePattern != null
                           ? procedureNamePattern
                           : "%");
            stmt.setString(3, owner);
            stmt.setString(4,
                           procedureNamePattern != null
                           ? procedureNamePattern
                           : "%");
            stmt.setString(5, owner);
            stmt.setString(6,
                           procedureNamePattern != null
                           ? procedureNamePattern
                           : "%");
            stmt.setString(7, owner);
            stmt.setString(8,
                           procedureNamePattern != null
                           ? procedureNamePattern
                           : "%");
        } else if (catalog.equals("")) {
            // Standalone subprograms only, with two placeholders. This branch has no ORDER BY, so
            // row order is left to the database.
            stmt = connection.prepareStatement(sqlStandalone);
            stmt.setString(1, owner);
            stmt.setString(2,
                           procedureNamePattern != null
                           ? procedureNamePattern
                           : "%");
        } else {
            // Packaged subprograms only, with nine placeholders in (owner, name, catalog) triples.
            String packageCond = "and package_name like ? ";
            // packageCond follows each branch, so each branch's catalog placeholder comes after
            // its own owner and name. For example, catalog PKG% binds 3, 6 and 9 and matches every
            // package whose name starts with PKG.
            stmt = connection.prepareStatement(sqlInPackage + packageCond + "union all " +
                                               sqlInPackage2 + packageCond + "union all " +
                                               sqlInPackage3 + packageCond + sqlOrderBy);
            stmt.setString(1, owner);
            stmt.setString(2,
                           procedureNamePattern != null
                           ? procedureNamePattern
                           : "%");
            stmt.setString(3, catalog);
            stmt.setString(4, owner);
            stmt.setString(5,
                           procedureNamePattern != null
                           ? procedureNamePattern
                           : "%");
            stmt.setString(6, catalog);
            stmt.setString(7, owner);
            stmt.setString(8,
                           procedureNamePattern != null
                           ? procedureNamePattern
                           : "%");
            stmt.setString(9, catalog);
        }
        // The PreparedStatement is not closed here, because closing it would also close the
        // ResultSet being returned.
        return stmt.executeQuery();
    }

    /**
     * Returns the argument rows of procedureColumnsSql for the matching subprograms. Null patterns
     * become '%', an empty schema becomes the current user, and an empty procedure or column
     * pattern throws SQLException. catalog picks the filter: null adds none, empty keeps
     * standalone subprograms, and any other value is a package pattern. The owner and object name
     * always bind at 1 and 2; the column pattern binds at 3, or at 4 when the package pattern
     * takes 3.
     */
    public ResultSet getProcedureColumns(String catalog,
                                         String schemaPattern,
                                         String procedureNamePattern,
                                         String columnNamePattern)
        throws SQLException {

        String sql = null;
        String columnsCondition = null;

        // A null schema searches every schema. An empty one is replaced by the current user,
        // upper-cased because unquoted names are stored in upper case.
        if (schemaPattern == null) {
            schemaPattern = "%";
        } else if (schemaPattern.length() == 0) {
            Statement stmt = connection.createStatement();
            ResultSet rs =
                stmt.executeQuery("select user from dual");
            rs.next();
            schemaPattern = rs.getString(1).toUpperCase();
            rs.close();
            stmt.close();
        }

        // Unlike the schema, an empty procedure pattern is an error rather than a default.
        if (procedureNamePattern == null) {
            procedureNamePattern = "%";
        } else if (procedureNamePattern.length() == 0) {
            throw new SQLException(
                "[OraDriver] procedure pattern cannot be empty");
        }

        // '%' is tested before the length check, so null and '%' both take nullColumnFilterSql and
        // keep the unnamed return rows. A pattern such as P% takes columnNameFilterSql instead and
        // drops those rows.
        if (columnNamePattern == null
            || columnNamePattern.equals("%")) {
            columnNamePattern = "%";
            columnsCondition = nullColumnFilterSql;
        } else if (columnNamePattern.length() == 0) {
            throw new SQLException(
                "[OraDriver] column pattern cannot be empty");
        } else {
            columnsCondition = columnNameFilterSql;
        }

        PreparedStatement stmt = null;

        // No catalog filter, so arguments of standalone and packaged subprograms are both
        // returned.
        if (catalog == null) {
            sql = procedureColumnsSql + columnsCondition + orderBySql;
            stmt = connection.prepareStatement(sql);
            stmt.setString(3, columnNamePattern);
        } else if (catalog.length() == 0) {
            sql = procedureColumnsSql + standaloneFilterSql +
                  columnsCondition + orderBySql;
            stmt = connection.prepareStatement(sql);
            stmt.setString(3, columnNamePattern);
        } else {
            sql = procedureColumnsSql + packageFilterSql +
                  columnsCondition + orderBySql;
            stmt = connection.prepareStatement(sql);
            stmt.setString(3, catalog);
            stmt.setString(4, columnNamePattern);
        }
        // Bound after the branch because these two indexes are the same in all three forms.
        stmt.setString(1, schemaPattern);
        stmt.setString(2, procedureNamePattern);

        return (stmt.executeQuery());
    }

    /**
     * Lists all_catalog entries whose owner and name match, optionally limited to the given table
     * types. With connection.caseSensitive false both patterns are upper-cased first, so emp%
     * finds EMP. Patterns are bound with escape '/', and a null pattern becomes '%'.
     */
    public ResultSet getTables(String catalog,
                               String schemaPattern,
                               String tableNamePattern,
                               String[] types)
        throws SQLException {

        // Set when any requested type is SYSTEM TABLE; it selects the second SQL form, which
        // relabels rows.
        boolean doSystemTables = false;
        if (!connection.caseSensitive) {
            if (schemaPattern != null) {
                schemaPattern = schemaPattern.toUpperCase();
            }
            if (tableNamePattern != null) {
                tableNamePattern = tableNamePattern.toUpperCase();
            }
        }
        String typeCondition = "";

        // Builds "AND c.table_type IN ('A', 'B')". Every entry is trimmed and upper-cased, and
        // "SYSTEM TABLE" is sent as 'TABLE'. A null or empty array adds no type filter.
        if (types != null && types.length > 0) {
            // The loop handles every entry but the last, each followed by a comma; the last entry
            // closes the parenthesis. For example, {"view", " system table "} gives IN ('VIEW',
            // 'TABLE') and sets doSystemTables. The types are spliced as quoted literals, not
            // bound, so escapeQuotes doubles any quote in them.
            typeCondition = "  AND c.table_type IN (";
            int i = 0;
            for (; i < types.length - 1; ++i) {
                String type = types[i].trim().toUpperCase();
                if (type.equals("SYSTEM TABLE")) {
                    type = "TABLE";
                    doSystemTables = true;
                }
                typeCondition = typeCondition + "'" + escapeQuotes(type) + "', ";
            }
            String type = types[i].trim().toUpperCase();
            if (type.equals("SYSTEM TABLE")) {
                type = "TABLE";
                doSystemTables = true;
            }
            typeCondition = typeCondition + "'" + escapeQuotes(type) + "')\n";
        }

        String sql;
        // Without SYSTEM TABLE, table_type is returned exactly as all_catalog holds it.
        if (!doSystemTables) {
            sql = "SELECT NULL AS table_cat," +
                         " c.owner AS table_schem," +
                         " c.table_name AS table_name," +
                         " c.table_type AS table_type," +
                         " null AS remarks" +
                   " FROM all_catalog c" +
                   " WHERE c.owner LIKE ? escape '/'" +
                   " AND c.table_name LIKE ? escape '/'" +
                  typeCondition +
                  "ORDER BY table_type, table_schem, table_name\n";
        } else {
            // tables owned by SYS are reported as system tables
            sql = "SELECT NULL AS table_cat," +
                         " c.owner AS table_schem," +
                         " c.table_name AS table_name," +
                         " decode( c.owner, 'SYS', decode( c.table_type, 'TABLE', 'SYSTEM TABLE', c.table_type )," +
                         " c.table_type ) AS table_type," +
                         " null AS remarks" +
                   " FROM all_catalog c" +
                   " WHERE c.owner LIKE ? escape '/'" +
                   " AND c.table_name LIKE ? escape '/'" +
                  typeCondition +
                  "ORDER BY table_type, table_schem, table_name\n";
        }

        // Only the two patterns are bound; the type list is already part of the SQL text.
        PreparedStatement stmt = connection.prepareStatement(sql);
        stmt.setString(1,
                       schemaPattern != null
                       ? schemaPattern
                       : "%");
        stmt.setString(2,
                       tableNamePattern != null
                       ? tableNamePattern
                       : "%");
        return stmt.executeQuery();
    }

    /**
     * Every user in all_users is reported as a schema, sorted by name, whether or not it owns
     * objects.
     */
    public ResultSet getSchemas()
        throws SQLException {
        return connection.createStatement().executeQuery(
            "select username as table_schem from all_users order by table_schem");
    }

    /**
     * The WHERE 1 = 2 condition returns no rows but still gives the result a table_cat column.
     */
    public ResultSet getCatalogs()
        throws SQLException {
        return connection.createStatement().
            executeQuery("select 'nothing' as table_cat from dual where 1 = 2");
    }

    /**
     * These four labels are the values getTables can return, SYSTEM TABLE included, and a caller
     * can pass them back to its types filter.
     */
    public ResultSet getTableTypes()
        throws SQLException {
        return connection.createStatement()
            .executeQuery(
                "select 'TABLE' as table_type from dual union "
                + "select 'SYSTEM TABLE' as table_type from dual union "
                + "select 'VIEW' as table_type from dual union "
                + "select 'SYNONYM' as table_type from dual");
    }

    /**
     * Describes the columns of all_tab_columns that match the three patterns, ordered by schema,
     * table and column_id. Only the schema and table patterns are upper-cased when caseSensitive
     * is false; the column pattern is used as given.
     */
    public ResultSet getColumns(String catalog,
                                String schemaPattern,
                                String tableNamePattern,
                                String columnNamePattern)
        throws SQLException {
        if (!connection.caseSensitive) {
            if (schemaPattern != null) {
                schemaPattern = schemaPattern.toUpperCase();
            }
            if (tableNamePattern != null) {
                tableNamePattern = tableNamePattern.toUpperCase();
            }
        }
        // With mapNumbers, FLOAT precision 63 gives FLOAT, 126 gives DOUBLE, and others give
        // DECIMAL. NUMBER with scale 0 maps by precision: 1-2 TINYINT, 3-4 SMALLINT, 5-9 INTEGER,
        // 10-18 BIGINT, and anything else DECIMAL; a nonzero scale of 127 gives DOUBLE and others
        // DECIMAL. Without mapNumbers both types give DECIMAL. For column_size, a null precision
        // becomes 38 for NUMBER, 2147483647 for LONG, and data_length otherwise.
        String sql =
            "SELECT NULL AS table_cat, " +
            " t.owner AS table_schem, " +
            " t.table_name, " +
            " t.column_name, " +
            " DECODE (t.data_type, "+
            " 'FLOAT', " + (connection.mapNumbers?"DECODE(t.data_precision, 63,"+Types.FLOAT+", 126,"+Types.DOUBLE+", "+Types.DECIMAL+")":""+Types.DECIMAL)+ ", " +
            " 'NUMBER', " + (connection.mapNumbers?"DECODE ( t.data_scale, 0, DECODE(t.data_precision, 1,"+Types.TINYINT+", 2,"+Types.TINYINT+", 3,"+Types.SMALLINT+", 4,"+Types.SMALLINT+", 5,"+Types.INTEGER+", 6,"+Types.INTEGER+", 7,"+Types.INTEGER+", 8,"+Types.INTEGER+", 9,"+Types.INTEGER+", 10,"+Types.BIGINT+", 11,"+Types.BIGINT+", 12,"+Types.BIGINT+", 13,"+Types.BIGINT+", 14,"+Types.BIGINT+", 15,"+Types.BIGINT+", 16,"+Types.BIGINT+", 17,"+Types.BIGINT+", 18,"+Types.BIGINT+", "+Types.DECIMAL+" ), DECODE(t.data_scale, 127, "+Types.DOUBLE+", "+Types.DECIMAL+" ) )":""+Types.DECIMAL)+ ", " +
            " 'BLOB', " + Types.BLOB + ", " +
            " 'CLOB', " + Types.CLOB + ", " +
            " 'ROWID', " + Types.CHAR + ", " +
            " 'CHAR', " + Types.CHAR + ", " +
            " 'VARCHAR2', " + Types.VARCHAR + ", " +
            " 'LONG', " + Types.LONGVARCHAR + ", " +
            " 'DATE', " + Types.TIMESTAMP + ", " +
            " 'RAW', " + Types.VARBINARY + ", " +
            " 'LONG RAW', " + Types.LONGVARBINARY + ", " +
            Types.OTHER + ") AS data_type," +
            " t.data_type AS type_name, " +
            " DECODE (t.data_precision, " +
            " null, " +
            " DECODE (t.data_type, " +
            " 'NUMBER', 38," +
            " 'LONG', 2147483647, " +
            " t.data_length), " +
            " t.data_precision) AS column_size, " +
            " 0 AS buffer_length, " + // unused
            " t.data_scale AS decimal_digits, " +
            " 10 AS num_prec_radix, " +
            " DECODE (t.nullable, 'N', " + DatabaseMetaData.columnNoNulls
            + ", " + DatabaseMetaData.columnNullable
            + ") AS nullable, " +
            " null AS remarks, " +
            " t.data_default AS column_def, " +
            " 0 AS sql_data_type, " +
            " 0 AS sql_datetime_sub, " +
            " t.data_length AS char_octet_length, " +
            " t.column_id AS ordinal_position, " +
            " DECODE (t.nullable, 'N', 'NO', 'YES') " +
            " AS is_nullable " +
            "FROM all_tab_columns t " +
            "WHERE t.owner LIKE ? ESCAPE '/' AND " +
            " t.table_name LIKE ? ESCAPE '/' AND " +
            " t.column_name LIKE ? ESCAPE '/' " +
            "ORDER BY table_schem, table_name, ordinal_position";
        PreparedStatement stmt = connection.prepareStatement(sql);

        // Bound in the order owner, table, column; each null becomes '%'.
        stmt.setString(1,
                       schemaPattern != null
                       ? schemaPattern
                       : "%");
        stmt.setString(2,
                       tableNamePattern != null
                       ? tableNamePattern
                       : "%");
        stmt.setString(3,
                       columnNamePattern != null
                       ? columnNamePattern
                       : "%");

        return stmt.executeQuery();
    }

    /**
     * Column grants from all_col_privs, ordered by column and privilege. schema, table and
     * columnNamePattern all go to LIKE with escape '/', so '%' and '_' in them act as wildcards.
     * Only schema and table are upper-cased when caseSensitive is false.
     */
    public ResultSet getColumnPrivileges(String catalog, String schema,
                                         String table,
                                         String columnNamePattern)
        throws SQLException {
        if (!connection.caseSensitive) {
          if (schema != null) {
            schema = schema.toUpperCase();
          }
          if (table != null) {
            table = table.toUpperCase();
          }
        }

        String sql =
                "SELECT NULL AS table_cat, " +
                " table_schema AS table_schem, " +
                " table_name, " +
                " column_name, " +
                " grantor, " +
                " grantee, " +
                " privilege, " +
                " grantable AS is_grantable " +
                "FROM all_col_privs " +
                "WHERE table_schema LIKE ? ESCAPE '/' AND " +
                " table_name LIKE ? ESCAPE '/' AND " +
                " column_name LIKE ? ESCAPE '/' " +
                "ORDER BY column_name, privilege";
        PreparedStatement stmt = connection.prepareStatement(sql);
        stmt.setString(1, schema != null ? schema : "%");
        stmt.setString(2, table != null ? table : "%");
        stmt.setString(3, columnNamePattern != null ? columnNamePattern : "%");

        return stmt.executeQuery();
    }

    /**
     * Table grants from all_tab_privs, sorted by schema, table and privilege. A null pattern
     * becomes '%', and catalog is not used.
     */
    public ResultSet getTablePrivileges(String catalog, String schemaPattern,
                                        String tableNamePattern)
        throws SQLException {
        if (!connection.caseSensitive) {
          if (schemaPattern != null) {
            schemaPattern = schemaPattern.toUpperCase();
          }
          if (tableNamePattern != null) {
            tableNamePattern = tableNamePattern.toUpperCase();
          }
        }

        String sql =
                "SELECT NULL AS table_cat, " +
                " table_schema AS table_schem, " +
                " table_name, " +
                " grantor, " +
                " grantee, " +
                " privilege, " +
                " grantable AS is_grantable " +
                "FROM all_tab_privs " +
                "WHERE table_schema LIKE ? ESCAPE '/' AND " +
                " table_name LIKE ? ESCAPE '/' " +
                "ORDER BY table_schem, table_name, privilege";
        PreparedStatement stmt = connection.prepareStatement(sql);
        stmt.setString(1, schemaPattern != null ? schemaPattern : "%");
        stmt.setString(2, tableNamePattern != null ? tableNamePattern : "%");

        return stmt.executeQuery();
    }

    /**
     * Combines an optional ROWID pseudo-column row with rows for the table's columns that occur in
     * any index. scope sets two flags that switch the UNION halves on or off, table must match
     * exactly, schema is a LIKE pattern, and nullable decides whether nullable columns are kept.
     * Columns in several indexes can appear more than once unless UNION merges identical rows.
     */
    public ResultSet getBestRowIdentifier(String catalog, String schema,
                                          String table, int scope,
                                          boolean nullable)
        throws SQLException {

        if (!connection.caseSensitive) {
            if (schema != null) {
                schema = schema.toUpperCase();
            }
            if (table != null) {
                table = table.toUpperCase();
            }
        }

        // The first SELECT reads from DUAL and appears only when parameter 1 is 1. The second
        // needs parameter 2 to be 1 and joins all_tab_columns to all_ind_columns on owner, table
        // and column.
        String sql =
            "SELECT 1 AS scope, " +
            " 'ROWID' AS column_name, " +
            " -8 AS data_type, " +
            " 'ROWID' AS type_name, " +
            " 0 AS column_size, " +
            " 0 AS buffer_length, " +
            " 0 AS decimal_digits, " +
            " 2 AS pseudo_column " +
            "FROM DUAL " +
            "WHERE ? = 1 " +
            "UNION SELECT 2 AS scope, " +
            " t.column_name, " +
            " DECODE (t.data_type, " +
            " 'CHAR', 1, " +
            " 'VARCHAR2', 12, " +
            " 'NUMBER', 3, " +
            " 'LONG', -1, " +
            " 'DATE', 93, " +
            " 'RAW', -3, " +
            " 'LONG RAW', -4, " +
            " 1111) AS data_type, " +
            " t.data_type AS type_name, " +
            " DECODE (t.data_precision, " +
            " null, t.data_length, " +
            " t.data_precision) AS column_size, " +
            " 0 AS buffer_length, " + // unused
            " t.data_scale AS decimal_digits, " +
            " 1 AS pseudo_column " +
            "FROM all_tab_columns t, all_ind_columns i " +
            "WHERE ? = 1 AND " +
            " t.table_name = ? AND " +
            " t.owner like ? escape '/' AND " +
            " t.nullable != ? AND " +
            " t.owner = i.table_owner AND " +
            " t.table_name = i.table_name AND " +
            " t.column_name = i.column_name";

        PreparedStatement stmt = connection.prepareStatement(sql);

        // Temporary binds 0,0, so neither half returns rows and the result is empty. Transaction
        // binds 1,1, giving the ROWID row plus the indexed columns. Session binds 0,1, giving only
        // the indexed columns.
        switch (scope)
        {

            case bestRowTemporary:
                stmt.setInt(1, 0);
                stmt.setInt(2, 0);
                break;

            case bestRowTransaction:
                stmt.setInt(1, 1);
                stmt.setInt(2, 1);
                break;

            case bestRowSession:
                stmt.setInt(1, 0);
                stmt.setInt(2, 1);
                break;
        }

        // Bound with '=', not LIKE, so table must be the exact stored name. A null table matches
        // no rows.
        stmt.setString(3, table);
        stmt.setString(4, (schema != null) ? schema : "%");
        // t.nullable holds Y or N. Binding X keeps every column, because no value equals X.
        // Binding Y keeps only NOT NULL columns; for example, nullable false drops a nullable
        // indexed column.
        stmt.setString(5, nullable ? "X" : "Y");

        return stmt.executeQuery();
    }

    /**
     * Columns named in all_trigger_cols for the table, joined to all_tab_columns for their type,
     * length and scale, with scope and pseudo_column both 0. table must match exactly, while
     * schema is a LIKE pattern whose null becomes '%'.
     */
    public ResultSet getVersionColumns(String catalog, String schema,
                                       String table)
        throws SQLException {
        if (!connection.caseSensitive) {
            if (schema != null) {
                schema = schema.toUpperCase();
            }
            if (table != null) {
                table = table.toUpperCase();
            }
        }
        String sql =
            "SELECT 0 AS scope, " +
            " t.column_name, " +
            " DECODE (c.data_type, " +
            " 'CHAR', 1, " +
            " 'VARCHAR2', 12, " +
            " 'NUMBER', 3, " +
            " 'LONG', -1, " +
            " 'DATE', 93, " +
            " 'RAW', -3, " +
            " 'LONG RAW', -4, " +
            Types.OTHER + ") AS data_type, " +
            " c.data_type AS type_name, " +
            " DECODE (c.data_precision, " +
            " null, c.data_length, " +
            " c.data_precision) AS column_size, " +
            " 0 as buffer_length, " + // unused
            " c.data_scale as decimal_digits, " +
            " 0 as pseudo_column " +
            "FROM all_trigger_cols t, all_tab_columns c " +
            "WHERE t.table_name = ? AND " +
            " c.owner like ? escape '/' AND " +
            " t.table_owner = c.owner AND " +
            " t.table_name = c.table_name AND " +
            " t.column_name = c.column_name";
        PreparedStatement stmt = connection.prepareStatement(sql);
        stmt.setString(1, table);
        stmt.setString(2, (schema != null) ? schema : "%");

        return stmt.executeQuery();
    }

    /**
     * Columns of the table's constraint of type 'P'. key_seq is each column's position within that
     * constraint, but rows are sorted by column_name, so key_seq need not rise row by row. table
     * must match exactly, and schema is a LIKE pattern.
     */
    public ResultSet getPrimaryKeys(String catalog, String schema,
                                    String table)
        throws SQLException {
        if (!connection.caseSensitive) {
          if (schema != null) {
            schema = schema.toUpperCase();
          }
          if (table != null) {
            table = table.toUpperCase();
          }
        }

        String sql =
          "SELECT NULL AS table_cat, " +
          " c.owner AS table_schem, " +
          " c.table_name, " +
          " c.column_name, " +
          " c.position AS key_seq, " +
          " c.constraint_name AS pk_name " +
          "FROM all_cons_columns c, all_constraints k " +
          "WHERE k.constraint_type = 'P' AND " +
          " k.table_name = ? AND " +
          " k.owner like ? escape '/' AND " +
          " k.constraint_name = c.constraint_name AND " +
          " k.table_name = c.table_name AND " +
          " k.owner = c.owner " +
          "ORDER BY column_name";

        PreparedStatement stmt = connection.prepareStatement(sql);
        stmt.setString(1, table);
        stmt.setString(2, (schema != null) ? schema : "%");

        return stmt.executeQuery();
    }

    /**
     * The given table is the referencing (foreign key) side, so the rows describe the primary keys
     * it points to. catalog is not used.
     */
    public ResultSet getImportedKeys(String catalog, String schema,
                                     String table)
        throws SQLException {

        return queryForeignKeys((String) null, (String) null,
                                schema, table,
                                "ORDER BY pktable_schem, pktable_name, key_seq");
    }

    /**
     * The given table is the referenced (primary key) side, so the rows are the foreign keys that
     * point to it.
     */
    public ResultSet getExportedKeys(String catalog,
                                     String schema,
                                     String table)
        throws SQLException {

        return queryForeignKeys(schema, table, (String) null,
                                (String) null,
                                "ORDER BY fktable_schem, fktable_name, key_seq");
    }

    /**
     * Fills both sides, so only foreign keys of foreignTable that reference parentTable match. The
     * two catalogs are not used.
     */
    public ResultSet getCrossReference(String parentCatalog,
                                       String parentSchema,
                                       String parentTable,
                                       String foreignCatalog,
                                       String foreignSchema,
                                       String foreignTable)
        throws SQLException {

        return queryForeignKeys(parentSchema, parentTable,
                                foreignSchema, foreignTable,
                                "ORDER BY fktable_schem, fktable_name, key_seq");
    }

    /**
     * Builds one constant row per supported type and joins them with UNION, ordered by data_type.
     * Each branch must list the same eighteen columns in the same order, or the union fails.
     * Several rows share the type name NUMBER but differ in data_type, precision and
     * create_params, so one server type is offered as NUMERIC, BIT, TINYINT, SMALLINT, INTEGER and
     * BIGINT.
     */
    public ResultSet getTypeInfo()
        throws SQLException {
        StringBuffer sql = new StringBuffer();
        sql.append("select 'NUMBER' as type_name, " +
                   Types.NUMERIC + " as data_type, " +
                   "38 as precision, " +
                   "NULL as literal_prefix, NULL as literal_suffix, " +
                   "NULL as create_params, " +
                   DatabaseMetaData.typeNullable + " as nullable, " +
                   "0 as case_sensitive, " +
                   "1 as searchable, " +
                   "0 as unsigned_attribute, " +
                   "1 as fixed_prec_scale, " +
                   "0 as auto_increment, " +
                   "'NUMBER' as local_type_name, " +
                   "-84 as minimum_scale, " +
                   "127 as maximum_scale, " +
                   "NULL as sql_data_type, " +
                   "NULL as sql_datetime_sub, " +
                   "10 as num_prec_radix from dual");

        // '''' in SQL is a string holding one single quote, so character and binary literals are
        // reported as quoted on both sides.
        sql.append(" union select 'CHAR' as type_name, " +
                   Types.CHAR + " as data_type, " +
                   "255 as precision, " +
                   "'''' as literal_prefix, '''' as literal_suffix, " +
                   "NULL as create_params, " +
                   DatabaseMetaData.typeNullable + " as nullable, " +
                   "1 as case_sensitive, " +
                   "1 as searchable, " +
                   "0 as unsigned_attribute, " +
                   "0 as fixed_prec_scale, " +
                   "0 as auto_increment, " +
                   "'CHAR' as local_type_name, " +
                   "0 as minimum_scale, " +
                   "0 as maximum_scale, " +
                   "NULL as sql_data_type, " +
                   "NULL as sql_datetime_sub, " +
                   "10 as num_prec_radix from dual");

        // create_params 'max length' means the type takes a length when a column is declared, for
        // example VARCHAR2(100).
        sql.append(" union select 'VARCHAR2' as type_name, " +
                   Types.VARCHAR + " as data_type, " +
                   "2000 as precision, " +
                   "'''' as literal_prefix, '''' as literal_suffix, " +
                   "'max length' as create_params, " +
                   DatabaseMetaData.typeNullable + " as nullable, " +
                   "1 as case_sensitive, " +
                   "1 as searchable, " +
                   "0 as unsigned_attribute, " +
                   "0 as fixed_prec_scale, " +
                   "0 as auto_increment, " +
                   "'VARCHAR2' as local_type_name, " +
                   "0 as minimum_scale, " +
                   "0 as maximum_scale, " +
                   "NULL as sql_data_type, " +
                   "NULL as sql_datetime_sub, " +
                   "10 as num_prec_radix  from dual");

        // DATE is offered as TIMESTAMP, matching how getColumns maps DATE columns.
        sql.append(" union select 'DATE' as type_name, " +
                   Types.TIMESTAMP + " as data_type, " +
                   "7 as precision, " +
                   "NULL as literal_prefix, NULL as literal_suffix, " +
                   "NULL as create_params, " +
                   DatabaseMetaData.typeNullable + " as nullable, " +
                   "0 as case_sensitive, " +
                   "1 as searchable, " +
                   "0 as unsigned_attribute, " +
                   "0 as fixed_prec_scale, " +
                   "0 as auto_increment, " +
                   "'DATE' as local_type_name, " +
                   "0 as minimum_scale, " +
                   "0 as maximum_scale, " +
                   "NULL as sql_data_type, " +
                   "NULL as sql_datetime_sub, " +
                   "10 as num_prec_radix from dual");

        // RAW and LONG RAW report searchable 0, and LONG does too, so these types are listed as
        // unusable in WHERE clauses.
        sql.append(" union select 'RAW' as type_name, " +
                   Types.VARBINARY + " as data_type, " +
                   "255 as precision, " +
                   "'''' as literal_prefix, '''' as literal_suffix, " +
                   "'max length' as create_params, " +
                   DatabaseMetaData.typeNullable + " as nullable, " +
                   "0 as case_sensitive, " +
                   "0 as searchable, " +
                   "0 as unsigned_attribute, " +
                   "0 as fixed_prec_scale, " +
                   "0 as auto_increment, " +
                   "'RAW' as local_type_name, " +
                   "0 as minimum_scale, " +
                   "0 as maximum_scale, " +
                   "NULL as sql_data_type, " +
                   "NULL as sql_datetime_sub, " +
                   "10 as num_prec_radix from dual");

        sql.append(" union select 'LONG' as type_name, " +
                   Types.LONGVARCHAR + " as data_type, " +
                   "134217727 as precision, " +
                   "'''' as literal_prefix, '''' as literal_suffix, " +
                   "NULL as create_params, " +
                   DatabaseMetaData.typeNullable + " as nullable, " +
                   "1 as case_sensitive, " +
                   "0 as searchable, " +
                   "0 as unsigned_attribute, " +
                   "0 as fixed_prec_scale, " +
                   "0 as auto_increment, " +
                   "'LONG' as local_type_name, " +
                   "0 as minimum_scale, " +
                   "0 as maximum_scale, " +
                   "NULL as sql_data_type, " +
                   "NULL as sql_datetime_sub, " +
                   "10 as num_prec_radix from dual");

        sql.append(" union select 'LONG RAW' as type_name, " +
                   Types.LONGVARBINARY + " as data_type, " +
                   "134217727 as precision, " +
                   "'''' as literal_prefix, '''' as literal_suffix, " +
                   "NULL as create_params, " +
                   DatabaseMetaData.typeNullable + " as nullable, " +
                   "0 as case_sensitive, " +
                   "0 as searchable, " +
                   "0 as unsigned_attribute, " +
                   "0 as fixed_prec_scale, " +
                   "0 as auto_increment, " +
                   "'LONG RAW' as local_type_name, " +
                   "0 as minimum_scale, " +
                   "0 as maximum_scale, " +
                   "NULL as sql_data_type, " +
                   "NULL as sql_datetime_sub, " +
                   "10 as num_prec_radix from dual");

        // create_params '(1)', '(3)', '(5)' and '(10)' give the precision to declare for BIT,
        // TINYINT, SMALLINT and INTEGER. BIGINT has no create_params and reports the full
        // precision of 38.
        sql.append(" union select 'NUMBER' as type_name, " +
                   Types.BIT + " as data_type, " +
                   "1 as precision," +
                   "NULL as literal_prefix, NULL as literal_suffix, " +
                   "'(1)' as create_params, " +
                   DatabaseMetaData.typeNullable + " as nullable, " +
                   "0 as case_sensitive, " +
                   "1 as searchable," +
                   "0 as unsigned_attribute, " +
                   "1 as fixed_prec_scale, " +
                   "0 as auto_increment," +
                   "'NUMBER' as local_type_name, " +
                   "-84 as minimum_scale, " +
                   "127 as maximum_scale," +
                   "NULL as sql_data_type, " +
                   "NULL as sql_datetime_sub, " +
                   "10 as num_prec_radix from dual");

        sql.append(" union select 'NUMBER' as type_name, " +
                   Types.TINYINT + " as data_type, " +
                   "3 as precision," +
                   "NULL as literal_prefix, NULL as literal_suffix, " +
                   "'(3)' as create_params, " +
                   DatabaseMetaData.typeNullable + " as nullable, " +
                   "0 as case_sensitive, " +
                   "1 as searchable," +
                   "0 as unsigned_attribute, " +
                   "1 as fixed_prec_scale, " +
                   "0 as auto_increment," +
                   "'NUMBER' as local_type_name, " +
                   "-84 as minimum_scale, " +
                   "127 as maximum_scale," +
                   "NULL as sql_data_type, " +
                   "NULL as sql_datetime_sub, " +
                   "10 as num_prec_radix from dual");

        sql.append(" union select 'NUMBER' as type_name, " +
                   Types.SMALLINT + " as data_type, " +
                   "5 as precision," +
                   "NULL as literal_prefix, NULL as literal_suffix, " +
                   "'(5)' as create_params, " +
                   DatabaseMetaData.typeNullable + " as nullable, " +
                   "0 as case_sensitive, " +
                   "1 as searchable," +
                   "0 as unsigned_attribute, " +
                   "1 as fixed_prec_scale, " +
                   "0 as auto_increment," +
                   "'NUMBER' as local_type_name, " +
                   "-84 as minimum_scale, " +
                   "127 as maximum_scale," +
                   "NULL as sql_data_type, " +
                   "NULL as sql_datetime_sub, " +
                   "10 as num_prec_radix from dual");

        sql.append(" union select 'NUMBER' as type_name, " +
                   Types.INTEGER + " as data_type, " +
                   "10 as precision," +
                   "NULL as literal_prefix, NULL as literal_suffix, " +
                   "'(10)' as create_params, " +
                   DatabaseMetaData.typeNullable + " as nullable, " +
                   "0 as case_sensitive, " +
                   "1 as searchable," +
                   "0 as unsigned_attribute, " +
                   "1 as fixed_prec_scale, " +
                   "0 as auto_increment," +
                   "'NUMBER' as local_type_name, " +
                   "-84 as minimum_scale, " +
                   "127 as maximum_scale," +
                   "NULL as sql_data_type, " +
                   "NULL as sql_datetime_sub, " +
                   "10 as num_prec_radix from dual");

        sql.append(" union select 'NUMBER' as type_name, " +
                   Types.BIGINT + " as data_type, " +
                   "38 as precision," +
                   "NULL as literal_prefix, NULL as literal_suffix, " +
                   "NULL as create_params, " +
                   DatabaseMetaData.typeNullable + " as nullable, " +
                   "0 as case_sensitive, " +
                   "1 as searchable," +
                   "0 as unsigned_attribute, " +
                   "1 as fixed_prec_scale, " +
                   "0 as auto_increment," +
                   "'NUMBER' as local_type_name, " +
                   "-84 as minimum_scale, " +
                   "127 as maximum_scale," +
                   "NULL as sql_data_type, " +
                   "NULL as sql_datetime_sub, " +
                   "10 as num_prec_radix from dual");

        // FLOAT reports precision 126 and REAL 63, the same precisions that getColumns maps to
        // DOUBLE and FLOAT when mapNumbers is set.
        sql.append(" union select 'FLOAT' as type_name, " +
                   Types.FLOAT + " as data_type, " +
                   126 + " as precision," +
                   "NULL as literal_prefix, NULL as literal_suffix, " +
                   "NULL as create_params, " +
                   DatabaseMetaData.typeNullable + " as nullable, " +
                   "0 as case_sensitive, " +
                   "1 as searchable," +
                   "0 as unsigned_attribute, " +
                   "1 as fixed_prec_scale, " +
                   "0 as auto_increment," +
                   "'FLOAT' as local_type_name, " +
                   "-84 as minimum_scale, " +
                   "127 as maximum_scale," +
                   "NULL as sql_data_type, " +
                   "NULL as sql_datetime_sub, " +
                   "10 as num_prec_radix from dual");

        sql.append(" union select 'REAL' as type_name, " +
                   Types.REAL + " as data_type, " +
                   "63" + " as precision, " +
                   "NULL as literal_prefix, NULL as literal_suffix, " +
                   "NULL as create_params, " +
                   DatabaseMetaData.typeNullable + " as nullable, " +
                   "0 as case_sensitive, " +
                   "1 as searchable," +
                   "0 as unsigned_attribute, " +
                   "1 as fixed_prec_scale, " +
                   "0 as auto_increment," +
                   "'REAL' as local_type_name, " +
                   "-84 as minimum_scale, " +
                   "127 as maximum_scale," +
                   "NULL as sql_data_type, " +
                   "NULL as sql_datetime_sub, " +
                   "10 as num_prec_radix from dual");

        sql.append(" order by data_type");
        // The plain Statement stays open because its ResultSet is returned.
        return connection.createStatement().executeQuery(sql.toString());
    }

    /**
     * Optionally refreshes statistics with ANALYZE, then lists one row per index column from
     * all_indexes joined with all_ind_columns. table is matched exactly. schema limits the owner
     * only when it is non-empty, and unique keeps only UNIQUE indexes. Names are placed into the
     * SQL text, not bound, which is why escapeQuotes and checkPlainIdentifier are applied to them.
     */
    public ResultSet getIndexInfo(String catalog,
                                  String schema,
                                  String table,
                                  boolean unique,
                                  boolean approximate)
        throws SQLException {
        // One Statement runs both the ANALYZE and the final query, so it must stay open for the
        // returned ResultSet.
        Statement stmt = connection.createStatement();

        if (!connection.caseSensitive) {
            if (schema != null) {
                schema = schema.toUpperCase();
            }
            if (table != null) {
                table = table.toUpperCase();
            }
        }

        // refresh the statistics so that cardinality and pages are current
        StringBuffer analyze = new StringBuffer("analyze table ");
        // The schema is always written unquoted, so it must pass checkPlainIdentifier even when
        // the connection is case-sensitive.
        if (schema != null) {
            analyze.append(checkPlainIdentifier(schema)).append('.');
        }
        // Case-sensitive names are quoted with any inner double quote doubled; for example, my"tab
        // becomes "my""tab". Otherwise the upper-cased name must pass checkPlainIdentifier, which
        // throws before any SQL runs.
        if (connection.caseSensitive) {
            analyze.append('"');
            analyze.append(table == null ? null : table.replace("\"", "\"\""));
            analyze.append('"');
        } else {
            analyze.append(checkPlainIdentifier(table));
        }
        analyze.
            append(approximate ? " estimate statistics" : " compute statistics");
        // Runs before the index query so that distinct_keys and leaf_blocks, reported as
        // cardinality and pages, reflect current data. approximate selects ESTIMATE instead of the
        // slower COMPUTE. ANALYZE commits, so it runs only when no transaction is open, and the
        // statistics stay as they are when the user may not analyze the table.
        if (connection.getAutoCommit()) {
            try {
                stmt.executeUpdate(analyze.toString());
            } catch (SQLException e) {
                // not allowed to analyze
            }
        }

        // Every index is reported with type tableIndexClustered, and non_unique is 0 for UNIQUE
        // indexes and 1 otherwise. cardinality and pages come from the statistics that ANALYZE may
        // have just refreshed.
        String sql =
            "select null as table_cat, " +
            "i.owner as table_schem, " +
            "i.table_name, " +
            "decode (i.uniqueness, 'UNIQUE', 0, 1) as non_unique, " +
            "null as index_qualifier, " +
            "i.index_name, " +
            tableIndexClustered + " as type, " +
            "c.column_position as ordinal_position, " +
            "c.column_name, " +
            "null as asc_or_desc, " +
            "i.distinct_keys as cardinality, " +
            "i.leaf_blocks as pages, " +
            "null as filter_condition " +
            "from all_indexes i, all_ind_columns c where i.table_name = '"
            + escapeQuotes(table) + "'";

        String ownerCond = "";
        // A null or empty schema adds no owner condition, so indexes of a same-named table in any
        // schema are returned.
        if (schema != null && schema.length() > 0) {
            ownerCond = "  and i.owner = '" + escapeQuotes(schema) + "'";
        }

        String uniqueCond = "";
        if (unique) {
            uniqueCond = "  and i.uniqueness = 'UNIQUE'";
        }

        // The join pairs each index with its columns on name, table owner, table and index owner.
        // The order puts unique indexes first, then sorts by index name and column position.
        sql += ownerCond +
            uniqueCond +
            " and i.index_name = c.index_name" +
            " and i.table_owner = c.table_owner" +
            " and i.table_name = c.table_name" +
            " and i.owner = c.index_owner" +
            " order by non_unique, type, index_name, ordinal_position";

        return stmt.executeQuery(sql);
    }

    /**
     * Forward-only and scroll-insensitive are supported; scroll-sensitive and any unknown type
     * give false.
     */
    public boolean supportsResultSetType(int type)
        throws SQLException {

        switch (type)
        {

            case ResultSet.TYPE_FORWARD_ONLY:
                return true;

            case ResultSet.TYPE_SCROLL_INSENSITIVE:
                return true;

            case ResultSet.TYPE_SCROLL_SENSITIVE:
                return false;
        }

        return false;
    }

    /**
     * Forward-only sets are read-only only. Scroll-insensitive sets allow both concurrencies.
     * Scroll-sensitive sets and unknown values give false; an unknown concurrency breaks out of
     * its inner switch and reaches the final return false.
     */
    public boolean supportsResultSetConcurrency(int type, int concurrency)
        throws SQLException {

        switch (type)
        {

            case ResultSet.TYPE_FORWARD_ONLY:
            switch (concurrency)
            {
                case ResultSet.CONCUR_READ_ONLY:
                    return true;

                case ResultSet.CONCUR_UPDATABLE:
                    return false;
            }
            break;

            case ResultSet.TYPE_SCROLL_INSENSITIVE:
            switch (concurrency)
            {
                case ResultSet.CONCUR_UPDATABLE:
                    return true;

                case ResultSet.CONCUR_READ_ONLY:
                    return true;
            }
            break;

            case ResultSet.TYPE_SCROLL_SENSITIVE:
                return false;
        }

        return false;
    }

    /**
     * None of the nine visibility and detection checks reports changes, for any result set type.
     */
    public boolean ownUpdatesAreVisible(int type) throws SQLException {
        return false;
    }

    public boolean ownDeletesAreVisible(int type) throws SQLException {
        return false;
    }

    public boolean ownInsertsAreVisible(int type) throws SQLException {
        return false;
    }

    public boolean othersUpdatesAreVisible(int type) throws SQLException {
        return false;
    }

    public boolean othersDeletesAreVisible(int type) throws SQLException {
        return false;
    }

    public boolean othersInsertsAreVisible(int type) throws SQLException {
        return false;
    }

    public boolean updatesAreDetected(int type) throws SQLException {
        return false;
    }

    public boolean deletesAreDetected(int type) throws SQLException {
        return false;
    }

    public boolean insertsAreDetected(int type) throws SQLException {
        return false;
    }

    public boolean supportsBatchUpdates() throws SQLException {
        return true;
    }

    /**
     * All arguments are ignored. WHERE 1 = 2 returns no rows but still gives the six column
     * labels.
     */
    public ResultSet getUDTs(String catalog, String schemaPattern,
                             String typeNamePattern, int[] types)
        throws SQLException {
        return connection.createStatement().executeQuery(
            "select 1 type_cat, 1 type_schem, 1 type_name, 1 class_name, 1 data_type, 1 remarks from dual where 1 = 2");
    }

    public Connection getConnection() throws SQLException {
        return connection;
    }

    // JDBC 3.0

    public boolean supportsSavepoints() throws SQLException {
        return true;
    }

    /**
     * Callable statements resolve parameter names to positions.
     */
    public boolean supportsNamedParameters() throws SQLException {
        return true;
    }

    /**
     * getMoreResults(KEEP_CURRENT_RESULT) keeps the current result set open.
     */
    public boolean supportsMultipleOpenResults() throws SQLException {
        return true;
    }

    /**
     * Statements return the rowid of the inserted row as generated key.
     */
    public boolean supportsGetGeneratedKeys() throws SQLException {
        return true;
    }

    /**
     * Types and attributes of object types are not reported, as in getUDTs: the result sets are
     * empty.
     */
    public ResultSet getSuperTypes(String catalog, String schemaPattern,
                                   String typeNamePattern) throws SQLException {
        return new InMemoryResultSet(new String[] {
            "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "SUPERTYPE_CAT", "SUPERTYPE_SCHEM", "SUPERTYPE_NAME"});
    }

    /**
     * Passes only column labels to InMemoryResultSet, with no row data, just as getSuperTypes
     * does.
     */
    public ResultSet getSuperTables(String catalog, String schemaPattern,
                                    String tableNamePattern) throws SQLException {
        return new InMemoryResultSet(new String[] {
            "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "SUPERTABLE_NAME"});
    }

    /**
     * Gives the 21 attribute column labels with no row data, like the other object-type methods.
     */
    public ResultSet getAttributes(String catalog, String schemaPattern,
                                   String typeNamePattern, String attributeNamePattern)
        throws SQLException {
        return new InMemoryResultSet(new String[] {
            "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "ATTR_NAME", "DATA_TYPE", "ATTR_TYPE_NAME",
            "ATTR_SIZE", "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS", "ATTR_DEF",
            "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION",
            "IS_NULLABLE", "SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE", "SOURCE_DATA_TYPE"});
    }

    /**
     * Oracle keeps cursors open over a commit.
     */
    public boolean supportsResultSetHoldability(int holdability) throws SQLException {
        return holdability == ResultSet.HOLD_CURSORS_OVER_COMMIT;
    }

    /**
     * Returns whatever holdability the connection currently has, while
     * supportsResultSetHoldability above accepts only HOLD_CURSORS_OVER_COMMIT.
     */
    public int getResultSetHoldability() throws SQLException {
        return connection.getHoldability();
    }

    /**
     * From the server version of the connection, e.g. 8170 gives 8.1.
     */
    public int getDatabaseMajorVersion() throws SQLException {
        return connection.serverVersion / 1000;
    }

    public int getDatabaseMinorVersion() throws SQLException {
        // Keeps only the hundreds digit: for 10203, 10203 / 100 = 102 and 102 % 10 = 2, while the
        // major version is 10.
        return connection.serverVersion / 100 % 10;
    }

    /**
     * The major version (4) comes from the JDBC 4 layer, OraDatabaseMetaData.
     */
    public int getJDBCMinorVersion() throws SQLException {
        return 0;
    }

    /**
     * The driver reports X/Open SQLStates (e.g. S1000, 08S01).
     */
    public int getSQLStateType() throws SQLException {
        return sqlStateXOpen;
    }

    /**
     * Clob.setString and Blob.setBytes write to the LOB itself.
     */
    public boolean locatorsUpdateCopy() throws SQLException {
        return false;
    }

    /**
     * Prepared statements reuse the parsed cursors of the connection's prepare pool.
     */
    public boolean supportsStatementPooling() throws SQLException {
        return true;
    }

    /**
     * Package-private, so instances are created only inside this package with the connection they
     * describe.
     */
    OraAbstractMetaData(OraConnection connection) {
        this.connection = connection;
    }

    /** Doubles single quotes so the value can be placed inside an SQL string literal. */
    private static String escapeQuotes(String value) {
        // For example, O'Neil becomes O''Neil, and null is returned as null.
        return value == null ? null : value.replace("'", "''");
    }

    /** Accepts only names made of letters, digits and the characters '_', '$' and '#'. */
    private static String checkPlainIdentifier(String name) throws SQLException {
        // Null is returned unchanged. Character.isLetterOrDigit accepts any Unicode letter or
        // digit, not only ASCII. Dots, spaces, quotes and other punctuation throw SQLException, so
        // HR.EMP or MY TAB is rejected rather than spliced into ANALYZE.
        if (name != null) {
            for (int i = 0; i < name.length(); i++) {
                char c = name.charAt(i);
                if (!Character.isLetterOrDigit(c) && c != '_' && c != '$' && c != '#') {
                    throw new SQLException("[OraDriver] invalid identifier: " + name);
                }
            }
        }
        return name;
    }

    /**
     * Shared by the three foreign-key methods. It pairs each referencing constraint f (type 'R')
     * with the primary key p it references, then matches their columns by equal position. Each
     * side's schema and table filter is optional. Tables and schemas are compared with '=', not
     * LIKE. update_rule and deferrability are always NULL, and delete_rule is importedKeyCascade
     * for CASCADE and importedKeyRestrict otherwise.
     */
    private ResultSet queryForeignKeys(String pkSchema, String pkTable,
                                       String fkSchema, String fkTable,
                                       String orderByClause)
        throws SQLException {
        if (!connection.caseSensitive) {
            if (pkSchema != null) {
                pkSchema = pkSchema.toUpperCase();
            }
            if (pkTable != null) {
                pkTable = pkTable.toUpperCase();
            }
            if (fkSchema != null) {
                fkSchema = fkSchema.toUpperCase();
            }
            if (fkTable != null) {
                fkTable = fkTable.toUpperCase();
            }
        }

        // A null table or a null-or-empty schema adds no condition. WHERE 1 = 1 lets every
        // optional condition start with AND.
        String sql =
            "SELECT NULL AS pktable_cat, " +
            " p.owner as pktable_schem, " +
            " p.table_name as pktable_name, " +
            " pc.column_name as pkcolumn_name, " +
            " NULL as fktable_cat, " +
            " f.owner as fktable_schem, " +
            " f.table_name as fktable_name, " +
            " fc.column_name as fkcolumn_name, " +
            " fc.position as key_seq, " +
            " NULL as update_rule, " +
            " decode (f.delete_rule, 'CASCADE', "
            + importedKeyCascade + ", "
            + importedKeyRestrict + ") as delete_rule, " +
            " f.constraint_name as fk_name, " +
            " p.constraint_name as pk_name, " +
            " NULL as deferrability " +
            "FROM all_cons_columns pc, all_constraints p, " +
            "all_cons_columns fc, all_constraints f " +
            "WHERE 1 = 1 " +
            (pkTable == null ? "" : "  AND p.table_name = ?") +
            (fkTable == null ? "" : "  AND f.table_name = ?") +
            (pkSchema == null || pkSchema.length() == 0 ? "" : "  AND p.owner = ?") +
            (fkSchema == null || fkSchema.length() == 0 ? "" : "  AND f.owner = ?") +
            "  AND f.constraint_type = 'R' " +
            "  AND p.owner = f.r_owner " +
            "  AND p.constraint_name = f.r_constraint_name " +
            "  AND p.constraint_type = 'P' " +
            "  AND pc.owner = p.owner " +
            "  AND pc.constraint_name = p.constraint_name " +
            "  AND pc.table_name = p.table_name " +
            "  AND fc.owner = f.owner " +
            "  AND fc.constraint_name = f.constraint_name " +
            "  AND fc.table_name = f.table_name " +
            "  AND fc.position = pc.position " +
            orderByClause;

        // parameter positions follow the order of the optional conditions; 0 marks an absent one
        int index = 1;
        // Placeholder numbers follow the order in which the optional conditions appear in the SQL,
        // and 0 marks an absent one. For example, getImportedKeys("HR" schema, "EMP" table) leaves
        // the primary key side empty, so f.table_name takes 1 and f.owner takes 2.
        int pkTableIndex = (pkTable == null) ? 0 : index++;
        int fkTableIndex = (fkTable == null) ? 0 : index++;
        int pkSchemaIndex = ((pkSchema != null) && (pkSchema.length() > 0))
            ? index++ : 0;
        int fkSchemaIndex = ((fkSchema != null) && (fkSchema.length() > 0))
            ? index++ : 0;

        // The binding steps below must use the same null and empty tests as the SQL text, or
        // indexes and placeholders get out of step.
        PreparedStatement stmt = connection.prepareStatement(sql);

        if (pkTableIndex != 0) {
            stmt.setString(pkTableIndex, pkTable);
        }
        if (fkTableIndex != 0) {
            stmt.setString(fkTableIndex, fkTable);
        }
        if (pkSchemaIndex != 0) {
            stmt.setString(pkSchemaIndex, pkSchema);
        }
        if (fkSchemaIndex != 0) {
            stmt.setString(fkSchemaIndex, fkSchema);
        }
        // The PreparedStatement stays open because its ResultSet is returned.
        return stmt.executeQuery();
    }
}
