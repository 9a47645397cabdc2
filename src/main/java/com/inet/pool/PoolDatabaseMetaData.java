/*
 * Puts a check in front of the metadata queries on a pooled connection handle. Four paths skip
 * connection.checkOpen(): the two driver-version getters, getConnection, and the branch of unwrap
 * that matches this object. Every other method calls it before it touches the wrapped
 * DatabaseMetaData. Scalar answers (booleans, ints, strings and the RowIdLifetime enum) go back to
 * the caller unchanged. Each method that returns a ResultSet hands the driver's result set to
 * PoolDriver.factory.createPoolResulTset together with the handle, and returns what the factory
 * builds. The constructor sets both fields, every method reads them, and nothing in the class
 * reassigns them, so the methods can be called in any order.
 */
package com.inet.pool;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

/**
 * Wraps the DatabaseMetaData of a pooled connection handle. Every call first checks that the
 * handle is open. Result sets are wrapped like those of a statement, and getConnection returns
 * the handle.
 */
public abstract class PoolDatabaseMetaData implements DatabaseMetaData {

    /**
     * The pooled handle. Guarded methods call checkOpen on it, every result-set method passes it
     * to the factory, and getConnection returns it as it is.
     */
    PConnection connection;

    /**
     * The driver metadata that every query forwards to. It is package-private and not final, so
     * other classes in com.inet.pool can read it or replace it; this class only reads it.
     */
    DatabaseMetaData metaData;

    /**
     * Stores both references without checking them. A null connection would show up as a
     * NullPointerException at the first checkOpen, and a null metaData at the first forwarded
     * call. The class is abstract, so this runs only from a subclass constructor.
     */
    public PoolDatabaseMetaData(PConnection connection, DatabaseMetaData metaData) {
        this.connection = connection;
        this.metaData = metaData;
    }

    @Override
    public boolean allProceduresAreCallable() throws SQLException {
        // The check comes first, so a handle that fails it never reaches the driver object. If
        // checkOpen throws, the forwarding line below does not run and the caller gets that
        // exception instead of a driver answer. The same two-step shape repeats in every guarded
        // scalar method below.
        connection.checkOpen();
        return metaData.allProceduresAreCallable();
    }

    @Override
    public boolean allTablesAreSelectable() throws SQLException {
        connection.checkOpen();
        return metaData.allTablesAreSelectable();
    }

    /**
     * The URL is whatever the wrapped metadata reports, so it names the database the driver
     * connected to. Nothing here rewrites it to describe the pool.
     */
    @Override
    public String getURL() throws SQLException {
        connection.checkOpen();
        return metaData.getURL();
    }

    /**
     * Like getURL, the user name comes straight from the wrapped object, not from any setting kept
     * on the handle.
     */
    @Override
    public String getUserName() throws SQLException {
        connection.checkOpen();
        return metaData.getUserName();
    }

    /**
     * Asked of the wrapped metadata, not worked out from the handle's own state, so it reflects
     * whatever that object says about its database.
     */
    @Override
    public boolean isReadOnly() throws SQLException {
        connection.checkOpen();
        return metaData.isReadOnly();
    }

    /**
     * The four null-ordering answers are separate forwards. This wrapper does not check that they
     * agree with each other; each one is the driver's answer alone.
     */
    @Override
    public boolean nullsAreSortedHigh() throws SQLException {
        connection.checkOpen();
        return metaData.nullsAreSortedHigh();
    }

    @Override
    public boolean nullsAreSortedLow() throws SQLException {
        connection.checkOpen();
        return metaData.nullsAreSortedLow();
    }

    @Override
    public boolean nullsAreSortedAtStart() throws SQLException {
        connection.checkOpen();
        return metaData.nullsAreSortedAtStart();
    }

    @Override
    public boolean nullsAreSortedAtEnd() throws SQLException {
        connection.checkOpen();
        return metaData.nullsAreSortedAtEnd();
    }

    @Override
    public String getDatabaseProductName() throws SQLException {
        connection.checkOpen();
        return metaData.getDatabaseProductName();
    }

    @Override
    public String getDatabaseProductVersion() throws SQLException {
        connection.checkOpen();
        return metaData.getDatabaseProductVersion();
    }

    @Override
    public String getDriverName() throws SQLException {
        connection.checkOpen();
        return metaData.getDriverName();
    }

    @Override
    public String getDriverVersion() throws SQLException {
        connection.checkOpen();
        return metaData.getDriverVersion();
    }

    @Override
    public int getDriverMajorVersion() {
        // Declares no SQLException, so there is no checkOpen here.
        return metaData.getDriverMajorVersion();
    }

    /**
     * Like the major version, this has no open check, so it forwards to metaData even after the
     * handle has been closed.
     */
    @Override
    public int getDriverMinorVersion() {
        return metaData.getDriverMinorVersion();
    }

    @Override
    public boolean usesLocalFiles() throws SQLException {
        connection.checkOpen();
        return metaData.usesLocalFiles();
    }

    @Override
    public boolean usesLocalFilePerTable() throws SQLException {
        connection.checkOpen();
        return metaData.usesLocalFilePerTable();
    }

    /**
     * The identifier-case answers describe the database behind metaData. The pool adds nothing, so
     * code that builds or quotes identifiers gets the same answers it would get from a direct
     * connection.
     */
    @Override
    public boolean supportsMixedCaseIdentifiers() throws SQLException {
        connection.checkOpen();
        return metaData.supportsMixedCaseIdentifiers();
    }

    @Override
    public boolean storesUpperCaseIdentifiers() throws SQLException {
        connection.checkOpen();
        return metaData.storesUpperCaseIdentifiers();
    }

    @Override
    public boolean storesLowerCaseIdentifiers() throws SQLException {
        connection.checkOpen();
        return metaData.storesLowerCaseIdentifiers();
    }

    @Override
    public boolean storesMixedCaseIdentifiers() throws SQLException {
        connection.checkOpen();
        return metaData.storesMixedCaseIdentifiers();
    }

    @Override
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
        connection.checkOpen();
        return metaData.supportsMixedCaseQuotedIdentifiers();
    }

    @Override
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
        connection.checkOpen();
        return metaData.storesUpperCaseQuotedIdentifiers();
    }

    @Override
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
        connection.checkOpen();
        return metaData.storesLowerCaseQuotedIdentifiers();
    }

    @Override
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
        connection.checkOpen();
        return metaData.storesMixedCaseQuotedIdentifiers();
    }

    /**
     * Returned unaltered, including the value JDBC drivers use to signal that identifier quoting
     * is not supported.
     */
    @Override
    public String getIdentifierQuoteString() throws SQLException {
        connection.checkOpen();
        return metaData.getIdentifierQuoteString();
    }

    /**
     * The keyword and function lists are the driver's comma-separated strings, passed on without
     * parsing or trimming.
     */
    @Override
    public String getSQLKeywords() throws SQLException {
        connection.checkOpen();
        return metaData.getSQLKeywords();
    }

    @Override
    public String getNumericFunctions() throws SQLException {
        connection.checkOpen();
        return metaData.getNumericFunctions();
    }

    @Override
    public String getStringFunctions() throws SQLException {
        connection.checkOpen();
        return metaData.getStringFunctions();
    }

    @Override
    public String getSystemFunctions() throws SQLException {
        connection.checkOpen();
        return metaData.getSystemFunctions();
    }

    @Override
    public String getTimeDateFunctions() throws SQLException {
        connection.checkOpen();
        return metaData.getTimeDateFunctions();
    }

    @Override
    public String getSearchStringEscape() throws SQLException {
        connection.checkOpen();
        return metaData.getSearchStringEscape();
    }

    @Override
    public String getExtraNameCharacters() throws SQLException {
        connection.checkOpen();
        return metaData.getExtraNameCharacters();
    }

    @Override
    public boolean supportsAlterTableWithAddColumn() throws SQLException {
        connection.checkOpen();
        return metaData.supportsAlterTableWithAddColumn();
    }

    @Override
    public boolean supportsAlterTableWithDropColumn() throws SQLException {
        connection.checkOpen();
        return metaData.supportsAlterTableWithDropColumn();
    }

    @Override
    public boolean supportsColumnAliasing() throws SQLException {
        connection.checkOpen();
        return metaData.supportsColumnAliasing();
    }

    @Override
    public boolean nullPlusNonNullIsNull() throws SQLException {
        connection.checkOpen();
        return metaData.nullPlusNonNullIsNull();
    }

    @Override
    public boolean supportsConvert() throws SQLException {
        connection.checkOpen();
        return metaData.supportsConvert();
    }

    /**
     * Both arguments are java.sql.Types codes and go through untouched. For example,
     * supportsConvert(Types.INTEGER, Types.VARCHAR) asks the driver exactly that question once the
     * open check passes.
     */
    @Override
    public boolean supportsConvert(int fromType, int toType) throws SQLException {
        connection.checkOpen();
        return metaData.supportsConvert(fromType, toType);
    }

    @Override
    public boolean supportsTableCorrelationNames() throws SQLException {
        connection.checkOpen();
        return metaData.supportsTableCorrelationNames();
    }

    @Override
    public boolean supportsDifferentTableCorrelationNames() throws SQLException {
        connection.checkOpen();
        return metaData.supportsDifferentTableCorrelationNames();
    }

    @Override
    public boolean supportsExpressionsInOrderBy() throws SQLException {
        connection.checkOpen();
        return metaData.supportsExpressionsInOrderBy();
    }

    @Override
    public boolean supportsOrderByUnrelated() throws SQLException {
        connection.checkOpen();
        return metaData.supportsOrderByUnrelated();
    }

    /**
     * The GROUP BY, ORDER BY and LIKE capability answers that follow are independent forwards;
     * none depends on another's result.
     */
    @Override
    public boolean supportsGroupBy() throws SQLException {
        connection.checkOpen();
        return metaData.supportsGroupBy();
    }

    @Override
    public boolean supportsGroupByUnrelated() throws SQLException {
        connection.checkOpen();
        return metaData.supportsGroupByUnrelated();
    }

    @Override
    public boolean supportsGroupByBeyondSelect() throws SQLException {
        connection.checkOpen();
        return metaData.supportsGroupByBeyondSelect();
    }

    @Override
    public boolean supportsLikeEscapeClause() throws SQLException {
        connection.checkOpen();
        return metaData.supportsLikeEscapeClause();
    }

    @Override
    public boolean supportsMultipleResultSets() throws SQLException {
        connection.checkOpen();
        return metaData.supportsMultipleResultSets();
    }

    @Override
    public boolean supportsMultipleTransactions() throws SQLException {
        connection.checkOpen();
        return metaData.supportsMultipleTransactions();
    }

    @Override
    public boolean supportsNonNullableColumns() throws SQLException {
        connection.checkOpen();
        return metaData.supportsNonNullableColumns();
    }

    /**
     * The grammar-level and ANSI92 answers are the driver's claims, passed on as they are.
     */
    @Override
    public boolean supportsMinimumSQLGrammar() throws SQLException {
        connection.checkOpen();
        return metaData.supportsMinimumSQLGrammar();
    }

    @Override
    public boolean supportsCoreSQLGrammar() throws SQLException {
        connection.checkOpen();
        return metaData.supportsCoreSQLGrammar();
    }

    @Override
    public boolean supportsExtendedSQLGrammar() throws SQLException {
        connection.checkOpen();
        return metaData.supportsExtendedSQLGrammar();
    }

    @Override
    public boolean supportsANSI92EntryLevelSQL() throws SQLException {
        connection.checkOpen();
        return metaData.supportsANSI92EntryLevelSQL();
    }

    @Override
    public boolean supportsANSI92IntermediateSQL() throws SQLException {
        connection.checkOpen();
        return metaData.supportsANSI92IntermediateSQL();
    }

    @Override
    public boolean supportsANSI92FullSQL() throws SQLException {
        connection.checkOpen();
        return metaData.supportsANSI92FullSQL();
    }

    @Override
    public boolean supportsIntegrityEnhancementFacility() throws SQLException {
        connection.checkOpen();
        return metaData.supportsIntegrityEnhancementFacility();
    }

    @Override
    public boolean supportsOuterJoins() throws SQLException {
        connection.checkOpen();
        return metaData.supportsOuterJoins();
    }

    @Override
    public boolean supportsFullOuterJoins() throws SQLException {
        connection.checkOpen();
        return metaData.supportsFullOuterJoins();
    }

    @Override
    public boolean supportsLimitedOuterJoins() throws SQLException {
        connection.checkOpen();
        return metaData.supportsLimitedOuterJoins();
    }

    @Override
    public String getSchemaTerm() throws SQLException {
        connection.checkOpen();
        return metaData.getSchemaTerm();
    }

    @Override
    public String getProcedureTerm() throws SQLException {
        connection.checkOpen();
        return metaData.getProcedureTerm();
    }

    @Override
    public String getCatalogTerm() throws SQLException {
        connection.checkOpen();
        return metaData.getCatalogTerm();
    }

    @Override
    public boolean isCatalogAtStart() throws SQLException {
        connection.checkOpen();
        return metaData.isCatalogAtStart();
    }

    @Override
    public String getCatalogSeparator() throws SQLException {
        connection.checkOpen();
        return metaData.getCatalogSeparator();
    }

    /**
     * The schema and catalog placement answers are forwarded one by one. Code that decides whether
     * to qualify names should read them through this wrapper like any other metadata.
     */
    @Override
    public boolean supportsSchemasInDataManipulation() throws SQLException {
        connection.checkOpen();
        return metaData.supportsSchemasInDataManipulation();
    }

    @Override
    public boolean supportsSchemasInProcedureCalls() throws SQLException {
        connection.checkOpen();
        return metaData.supportsSchemasInProcedureCalls();
    }

    @Override
    public boolean supportsSchemasInTableDefinitions() throws SQLException {
        connection.checkOpen();
        return metaData.supportsSchemasInTableDefinitions();
    }

    @Override
    public boolean supportsSchemasInIndexDefinitions() throws SQLException {
        connection.checkOpen();
        return metaData.supportsSchemasInIndexDefinitions();
    }

    @Override
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
        connection.checkOpen();
        return metaData.supportsSchemasInPrivilegeDefinitions();
    }

    @Override
    public boolean supportsCatalogsInDataManipulation() throws SQLException {
        connection.checkOpen();
        return metaData.supportsCatalogsInDataManipulation();
    }

    @Override
    public boolean supportsCatalogsInProcedureCalls() throws SQLException {
        connection.checkOpen();
        return metaData.supportsCatalogsInProcedureCalls();
    }

    @Override
    public boolean supportsCatalogsInTableDefinitions() throws SQLException {
        connection.checkOpen();
        return metaData.supportsCatalogsInTableDefinitions();
    }

    @Override
    public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
        connection.checkOpen();
        return metaData.supportsCatalogsInIndexDefinitions();
    }

    @Override
    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
        connection.checkOpen();
        return metaData.supportsCatalogsInPrivilegeDefinitions();
    }

    /**
     * Positioned update and delete support is reported as the driver states it. The wrapper does
     * not take into account that result sets come back through the pool's factory.
     */
    @Override
    public boolean supportsPositionedDelete() throws SQLException {
        connection.checkOpen();
        return metaData.supportsPositionedDelete();
    }

    @Override
    public boolean supportsPositionedUpdate() throws SQLException {
        connection.checkOpen();
        return metaData.supportsPositionedUpdate();
    }

    @Override
    public boolean supportsSelectForUpdate() throws SQLException {
        connection.checkOpen();
        return metaData.supportsSelectForUpdate();
    }

    @Override
    public boolean supportsStoredProcedures() throws SQLException {
        connection.checkOpen();
        return metaData.supportsStoredProcedures();
    }

    @Override
    public boolean supportsSubqueriesInComparisons() throws SQLException {
        connection.checkOpen();
        return metaData.supportsSubqueriesInComparisons();
    }

    @Override
    public boolean supportsSubqueriesInExists() throws SQLException {
        connection.checkOpen();
        return metaData.supportsSubqueriesInExists();
    }

    @Override
    public boolean supportsSubqueriesInIns() throws SQLException {
        connection.checkOpen();
        return metaData.supportsSubqueriesInIns();
    }

    @Override
    public boolean supportsSubqueriesInQuantifieds() throws SQLException {
        connection.checkOpen();
        return metaData.supportsSubqueriesInQuantifieds();
    }

    @Override
    public boolean supportsCorrelatedSubqueries() throws SQLException {
        connection.checkOpen();
        return metaData.supportsCorrelatedSubqueries();
    }

    @Override
    public boolean supportsUnion() throws SQLException {
        connection.checkOpen();
        return metaData.supportsUnion();
    }

    @Override
    public boolean supportsUnionAll() throws SQLException {
        connection.checkOpen();
        return metaData.supportsUnionAll();
    }

    /**
     * Cursor and statement survival across commit or rollback is the driver's answer for its own
     * objects.
     */
    @Override
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
        connection.checkOpen();
        return metaData.supportsOpenCursorsAcrossCommit();
    }

    @Override
    public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
        connection.checkOpen();
        return metaData.supportsOpenCursorsAcrossRollback();
    }

    @Override
    public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
        connection.checkOpen();
        return metaData.supportsOpenStatementsAcrossCommit();
    }

    @Override
    public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
        connection.checkOpen();
        return metaData.supportsOpenStatementsAcrossRollback();
    }

    /**
     * The limits come straight from the driver, including the zero that JDBC uses for "no limit or
     * unknown". Callers must read 0 that way, not as a real maximum.
     */
    @Override
    public int getMaxBinaryLiteralLength() throws SQLException {
        connection.checkOpen();
        return metaData.getMaxBinaryLiteralLength();
    }

    @Override
    public int getMaxCharLiteralLength() throws SQLException {
        connection.checkOpen();
        return metaData.getMaxCharLiteralLength();
    }

    @Override
    public int getMaxColumnNameLength() throws SQLException {
        connection.checkOpen();
        return metaData.getMaxColumnNameLength();
    }

    @Override
    public int getMaxColumnsInGroupBy() throws SQLException {
        connection.checkOpen();
        return metaData.getMaxColumnsInGroupBy();
    }

    @Override
    public int getMaxColumnsInIndex() throws SQLException {
        connection.checkOpen();
        return metaData.getMaxColumnsInIndex();
    }

    @Override
    public int getMaxColumnsInOrderBy() throws SQLException {
        connection.checkOpen();
        return metaData.getMaxColumnsInOrderBy();
    }

    @Override
    public int getMaxColumnsInSelect() throws SQLException {
        connection.checkOpen();
        return metaData.getMaxColumnsInSelect();
    }

    @Override
    public int getMaxColumnsInTable() throws SQLException {
        connection.checkOpen();
        return metaData.getMaxColumnsInTable();
    }

    /**
     * This is the database's own connection limit as the driver reports it, not the size of this
     * pool. Nothing here adjusts it.
     */
    @Override
    public int getMaxConnections() throws SQLException {
        connection.checkOpen();
        return metaData.getMaxConnections();
    }

    @Override
    public int getMaxCursorNameLength() throws SQLException {
        connection.checkOpen();
        return metaData.getMaxCursorNameLength();
    }

    @Override
    public int getMaxIndexLength() throws SQLException {
        connection.checkOpen();
        return metaData.getMaxIndexLength();
    }

    @Override
    public int getMaxSchemaNameLength() throws SQLException {
        connection.checkOpen();
        return metaData.getMaxSchemaNameLength();
    }

    @Override
    public int getMaxProcedureNameLength() throws SQLException {
        connection.checkOpen();
        return metaData.getMaxProcedureNameLength();
    }

    @Override
    public int getMaxCatalogNameLength() throws SQLException {
        connection.checkOpen();
        return metaData.getMaxCatalogNameLength();
    }

    @Override
    public int getMaxRowSize() throws SQLException {
        connection.checkOpen();
        return metaData.getMaxRowSize();
    }

    @Override
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
        connection.checkOpen();
        return metaData.doesMaxRowSizeIncludeBlobs();
    }

    @Override
    public int getMaxStatementLength() throws SQLException {
        connection.checkOpen();
        return metaData.getMaxStatementLength();
    }

    @Override
    public int getMaxStatements() throws SQLException {
        connection.checkOpen();
        return metaData.getMaxStatements();
    }

    @Override
    public int getMaxTableNameLength() throws SQLException {
        connection.checkOpen();
        return metaData.getMaxTableNameLength();
    }

    @Override
    public int getMaxTablesInSelect() throws SQLException {
        connection.checkOpen();
        return metaData.getMaxTablesInSelect();
    }

    @Override
    public int getMaxUserNameLength() throws SQLException {
        connection.checkOpen();
        return metaData.getMaxUserNameLength();
    }

    /**
     * Returns the driver's default isolation level, not the level currently set on the handle;
     * Connection.getTransactionIsolation gives that.
     */
    @Override
    public int getDefaultTransactionIsolation() throws SQLException {
        connection.checkOpen();
        return metaData.getDefaultTransactionIsolation();
    }

    /**
     * Transaction support and the related data-definition answers below are plain forwards.
     */
    @Override
    public boolean supportsTransactions() throws SQLException {
        connection.checkOpen();
        return metaData.supportsTransactions();
    }

    /**
     * level is one of the Connection.TRANSACTION_* constants and is forwarded without any range
     * check.
     */
    @Override
    public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
        connection.checkOpen();
        return metaData.supportsTransactionIsolationLevel(level);
    }

    @Override
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
        connection.checkOpen();
        return metaData.supportsDataDefinitionAndDataManipulationTransactions();
    }

    @Override
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
        connection.checkOpen();
        return metaData.supportsDataManipulationTransactionsOnly();
    }

    @Override
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
        connection.checkOpen();
        return metaData.dataDefinitionCausesTransactionCommit();
    }

    @Override
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
        connection.checkOpen();
        return metaData.dataDefinitionIgnoredInTransactions();
    }

    /**
     * The first result-set query. The check runs first, then the driver query, then the factory
     * call, because Java evaluates the inner metaData call as an argument before
     * createPoolResulTset runs. If the driver query throws, no wrapper is created. The second
     * factory argument is null here, as it is in every result-set method of this class.
     */
    @Override
    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
        connection.checkOpen();
        return PoolDriver.factory.createPoolResulTset(connection, null, metaData.getProcedures(catalog, schemaPattern, procedureNamePattern));
    }

    @Override
    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
        connection.checkOpen();
        return PoolDriver.factory.createPoolResulTset(connection, null, metaData.getProcedureColumns(catalog, schemaPattern, procedureNamePattern, columnNamePattern));
    }

    /**
     * types is passed on as given. Under JDBC a null array means all table types; any other array,
     * including an empty one, is left to the driver to interpret.
     */
    @Override
    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
        connection.checkOpen();
        return PoolDriver.factory.createPoolResulTset(connection, null, metaData.getTables(catalog, schemaPattern, tableNamePattern, types));
    }

    /**
     * The no-argument overload. The catalog-filtered one further down wraps its result through the
     * same factory call.
     */
    @Override
    public ResultSet getSchemas() throws SQLException {
        connection.checkOpen();
        return PoolDriver.factory.createPoolResulTset(connection, null, metaData.getSchemas());
    }

    @Override
    public ResultSet getCatalogs() throws SQLException {
        connection.checkOpen();
        return PoolDriver.factory.createPoolResulTset(connection, null, metaData.getCatalogs());
    }

    @Override
    public ResultSet getTableTypes() throws SQLException {
        connection.checkOpen();
        return PoolDriver.factory.createPoolResulTset(connection, null, metaData.getTableTypes());
    }

    /**
     * The four name arguments go to the driver in the same order and unchanged. Pattern wildcards
     * and escaping (see getSearchStringEscape) are the driver's to apply.
     */
    @Override
    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        connection.checkOpen();
        return PoolDriver.factory.createPoolResulTset(connection, null, metaData.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern));
    }

    @Override
    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
        connection.checkOpen();
        return PoolDriver.factory.createPoolResulTset(connection, null, metaData.getColumnPrivileges(catalog, schema, table, columnNamePattern));
    }

    @Override
    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        connection.checkOpen();
        return PoolDriver.factory.createPoolResulTset(connection, null, metaData.getTablePrivileges(catalog, schemaPattern, tableNamePattern));
    }

    /**
     * scope is one of the bestRow* constants, and nullable is forwarded as well. Neither is
     * validated here.
     */
    @Override
    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
        connection.checkOpen();
        return PoolDriver.factory.createPoolResulTset(connection, null, metaData.getBestRowIdentifier(catalog, schema, table, scope, nullable));
    }

    @Override
    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
        connection.checkOpen();
        return PoolDriver.factory.createPoolResulTset(connection, null, metaData.getVersionColumns(catalog, schema, table));
    }

    @Override
    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
        connection.checkOpen();
        return PoolDriver.factory.createPoolResulTset(connection, null, metaData.getPrimaryKeys(catalog, schema, table));
    }

    @Override
    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
        connection.checkOpen();
        return PoolDriver.factory.createPoolResulTset(connection, null, metaData.getImportedKeys(catalog, schema, table));
    }

    @Override
    public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
        connection.checkOpen();
        return PoolDriver.factory.createPoolResulTset(connection, null, metaData.getExportedKeys(catalog, schema, table));
    }

    /**
     * The six arguments go through in the same order: the parent catalog, schema and table first,
     * then the foreign ones. Swapping the two groups changes which side of the key relationship
     * the driver reports.
     */
    @Override
    public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
        connection.checkOpen();
        return PoolDriver.factory.createPoolResulTset(connection, null, metaData.getCrossReference(parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable));
    }

    @Override
    public ResultSet getTypeInfo() throws SQLException {
        connection.checkOpen();
        return PoolDriver.factory.createPoolResulTset(connection, null, metaData.getTypeInfo());
    }

    /**
     * unique limits the result to unique indexes, and approximate lets the driver return estimated
     * statistics. Both are the caller's flags, forwarded verbatim.
     */
    @Override
    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
        connection.checkOpen();
        return PoolDriver.factory.createPoolResulTset(connection, null, metaData.getIndexInfo(catalog, schema, table, unique, approximate));
    }

    /**
     * type is a ResultSet.TYPE_* constant, and the answer is the driver's alone.
     */
    @Override
    public boolean supportsResultSetType(int type) throws SQLException {
        connection.checkOpen();
        return metaData.supportsResultSetType(type);
    }

    @Override
    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
        connection.checkOpen();
        return metaData.supportsResultSetConcurrency(type, concurrency);
    }

    /**
     * The nine visibility and detection queries that start here each take a ResultSet type code
     * and forward it unchanged.
     */
    @Override
    public boolean ownUpdatesAreVisible(int type) throws SQLException {
        connection.checkOpen();
        return metaData.ownUpdatesAreVisible(type);
    }

    @Override
    public boolean ownDeletesAreVisible(int type) throws SQLException {
        connection.checkOpen();
        return metaData.ownDeletesAreVisible(type);
    }

    @Override
    public boolean ownInsertsAreVisible(int type) throws SQLException {
        connection.checkOpen();
        return metaData.ownInsertsAreVisible(type);
    }

    @Override
    public boolean othersUpdatesAreVisible(int type) throws SQLException {
        connection.checkOpen();
        return metaData.othersUpdatesAreVisible(type);
    }

    @Override
    public boolean othersDeletesAreVisible(int type) throws SQLException {
        connection.checkOpen();
        return metaData.othersDeletesAreVisible(type);
    }

    @Override
    public boolean othersInsertsAreVisible(int type) throws SQLException {
        connection.checkOpen();
        return metaData.othersInsertsAreVisible(type);
    }

    @Override
    public boolean updatesAreDetected(int type) throws SQLException {
        connection.checkOpen();
        return metaData.updatesAreDetected(type);
    }

    @Override
    public boolean deletesAreDetected(int type) throws SQLException {
        connection.checkOpen();
        return metaData.deletesAreDetected(type);
    }

    @Override
    public boolean insertsAreDetected(int type) throws SQLException {
        connection.checkOpen();
        return metaData.insertsAreDetected(type);
    }

    /**
     * Batch support is the driver's answer. Nothing in this wrapper batches or splits statements.
     */
    @Override
    public boolean supportsBatchUpdates() throws SQLException {
        connection.checkOpen();
        return metaData.supportsBatchUpdates();
    }

    /**
     * types holds java.sql.Types codes such as STRUCT or DISTINCT. A null array is passed through,
     * and JDBC reads that as all user-defined types.
     */
    @Override
    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
        connection.checkOpen();
        return PoolDriver.factory.createPoolResulTset(connection, null, metaData.getUDTs(catalog, schemaPattern, typeNamePattern, types));
    }

    /**
     * Unlike the methods around it, this has no open check, so the handle is returned even after
     * it has been closed. Callers can then ask the handle itself through isClosed.
     */
    @Override
    public Connection getConnection() throws SQLException {
        // Returns the pooled handle, not the physical connection.
        return connection;
    }

    /**
     * Savepoint, named-parameter, multiple-result and generated-key support are reported as the
     * driver states them.
     */
    @Override
    public boolean supportsSavepoints() throws SQLException {
        connection.checkOpen();
        return metaData.supportsSavepoints();
    }

    @Override
    public boolean supportsNamedParameters() throws SQLException {
        connection.checkOpen();
        return metaData.supportsNamedParameters();
    }

    @Override
    public boolean supportsMultipleOpenResults() throws SQLException {
        connection.checkOpen();
        return metaData.supportsMultipleOpenResults();
    }

    @Override
    public boolean supportsGetGeneratedKeys() throws SQLException {
        connection.checkOpen();
        return metaData.supportsGetGeneratedKeys();
    }

    /**
     * Type and table hierarchy queries go through the same three steps as every other result-set
     * method: check, driver query, then factory.
     */
    @Override
    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
        connection.checkOpen();
        return PoolDriver.factory.createPoolResulTset(connection, null, metaData.getSuperTypes(catalog, schemaPattern, typeNamePattern));
    }

    @Override
    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        connection.checkOpen();
        return PoolDriver.factory.createPoolResulTset(connection, null, metaData.getSuperTables(catalog, schemaPattern, tableNamePattern));
    }

    @Override
    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
        connection.checkOpen();
        return PoolDriver.factory.createPoolResulTset(connection, null, metaData.getAttributes(catalog, schemaPattern, typeNamePattern, attributeNamePattern));
    }

    /**
     * holdability is a ResultSet holdability constant, forwarded as it is.
     */
    @Override
    public boolean supportsResultSetHoldability(int holdability) throws SQLException {
        connection.checkOpen();
        return metaData.supportsResultSetHoldability(holdability);
    }

    /**
     * The driver's default holdability, not a value chosen for the handle.
     */
    @Override
    public int getResultSetHoldability() throws SQLException {
        connection.checkOpen();
        return metaData.getResultSetHoldability();
    }

    /**
     * Unlike the driver-version getters, the database version getters are guarded, so they need an
     * open handle.
     */
    @Override
    public int getDatabaseMajorVersion() throws SQLException {
        connection.checkOpen();
        return metaData.getDatabaseMajorVersion();
    }

    @Override
    public int getDatabaseMinorVersion() throws SQLException {
        connection.checkOpen();
        return metaData.getDatabaseMinorVersion();
    }

    @Override
    public int getJDBCMajorVersion() throws SQLException {
        connection.checkOpen();
        return metaData.getJDBCMajorVersion();
    }

    @Override
    public int getJDBCMinorVersion() throws SQLException {
        connection.checkOpen();
        return metaData.getJDBCMinorVersion();
    }

    /**
     * Returns the driver's constant for which SQLSTATE convention its exceptions follow.
     * Exceptions passed through the pool keep whatever codes the driver set.
     */
    @Override
    public int getSQLStateType() throws SQLException {
        connection.checkOpen();
        return metaData.getSQLStateType();
    }

    @Override
    public boolean locatorsUpdateCopy() throws SQLException {
        connection.checkOpen();
        return metaData.locatorsUpdateCopy();
    }

    /**
     * Reports only what the driver says about its own statement pooling. The connection pooling in
     * this package does not change the answer.
     */
    @Override
    public boolean supportsStatementPooling() throws SQLException {
        connection.checkOpen();
        return metaData.supportsStatementPooling();
    }

    /**
     * Returned without a wrapper, since it is an enum constant rather than a ResultSet.
     */
    @Override
    public RowIdLifetime getRowIdLifetime() throws SQLException {
        connection.checkOpen();
        return metaData.getRowIdLifetime();
    }

    /**
     * The catalog-filtered overload of getSchemas. A null catalog or schemaPattern reaches the
     * driver unchanged, and JDBC treats null as "do not filter on this".
     */
    @Override
    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
        connection.checkOpen();
        return PoolDriver.factory.createPoolResulTset(connection, null, metaData.getSchemas(catalog, schemaPattern));
    }

    @Override
    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
        connection.checkOpen();
        return metaData.supportsStoredFunctionsUsingCallSyntax();
    }

    @Override
    public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
        connection.checkOpen();
        return metaData.autoCommitFailureClosesAllResultSets();
    }

    /**
     * Even this short property list comes back through the factory, so every ResultSet this class
     * returns takes the same path.
     */
    @Override
    public ResultSet getClientInfoProperties() throws SQLException {
        connection.checkOpen();
        return PoolDriver.factory.createPoolResulTset(connection, null, metaData.getClientInfoProperties());
    }

    /**
     * Function queries mirror the procedure ones above, with the same argument order and the same
     * wrapping.
     */
    @Override
    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
        connection.checkOpen();
        return PoolDriver.factory.createPoolResulTset(connection, null, metaData.getFunctions(catalog, schemaPattern, functionNamePattern));
    }

    @Override
    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
        connection.checkOpen();
        return PoolDriver.factory.createPoolResulTset(connection, null, metaData.getFunctionColumns(catalog, schemaPattern, functionNamePattern, columnNamePattern));
    }

    /**
     * Pseudo-column metadata is wrapped like every other result set, after the open check.
     */
    @Override
    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        connection.checkOpen();
        return PoolDriver.factory.createPoolResulTset(connection, null, metaData.getPseudoColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern));
    }

    @Override
    public boolean generatedKeyAlwaysReturned() throws SQLException {
        connection.checkOpen();
        return metaData.generatedKeyAlwaysReturned();
    }

    /**
     * Matching against this wrapper comes before the open check, so unwrapping to a type this
     * object already is works even on a closed handle. For example, unwrap(DatabaseMetaData.class)
     * returns this wrapper, because it implements that interface, and never the driver object.
     * Only a type this class does not satisfy, such as a driver-specific metadata class, is
     * forwarded, and only after checkOpen.
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        // Reached only for a type this wrapper is not. From here the driver decides, including
        // throwing if it cannot unwrap to iface.
        connection.checkOpen();
        return metaData.unwrap(iface);
    }

    /**
     * Here the open check runs before the self test, so if checkOpen throws, even
     * isWrapperFor(DatabaseMetaData.class) fails, while unwrap of the same type returns this. When
     * the handle is open, || short-circuits: a type this object already is gives true without
     * asking the driver.
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        connection.checkOpen();
        return iface.isInstance(this) || metaData.isWrapperFor(iface);
    }

}
