package com.inet.ora;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * An OraDatabaseMetaData instance allows to retrieve oracle database meta data. To get a instance
 * of that class execute the following (assuming "con" is a valid connection, ...):
 * <p>
 * <code>&nbsp&nbsp DatabaseMetaData dmd = con.getMetaData();</code>
 * <p>
 *
 */

public class OraDatabaseMetaData implements DatabaseMetaData
{

  OraConnection connection = null;

  static final String procedureColumnsSql =
    // Top query
    "select "
    +"decode( package_name, object_name, null, package_name ) as procedure_cat, "
    +"owner AS procedure_schem, "
    +"object_name AS procedure_name, "
    +"argument_name as column_name, "
    +"decode( position, 0, 5, decode( in_out, 'IN', 1, 'OUT', 4, 'IN/OUT', 2, 0 ) ) "
    +"as column_type, "
    +"decode( data_type, 'REF CURSOR', 1111, 'CHAR', 1, 'VARCHAR2', 12, 'NUMBER', 3, "
    +"'LONG', -1, 'DATE', 93, 'RAW', -3, 'LONG RAW', -4, 1111 ) "
    +"as data_type, "
    +"data_type as type_name, "
    +"decode( data_precision, NULL, data_length, data_precision ) as precision, "
    +"data_length as length, "
    +"data_scale as scale, "
    +"10 as radix, "
    +"1 as nullable, "
    +"NULL as remarks, "
    +"sequence, "
    +"overload, "
    +"default_value "
    +"from all_arguments where "
    +"owner like ? and object_name like ? and data_level = 0 ";

  // Clauses with wildcard expession
  static final String packageFilterSql =
    "and package_name like ? and package_name != object_name ";

  // Clauses with NULL expression
  static final String packageNullFilterSql =
    "and (package_name is null or package_name = object_name) ";

  // where clauses for argument filtering
  static final String argumentNameFilterSql = "and argument_name like ? ";

  static final String argumentNameOrNullFilterSql =
    "and( argument_name like ? "
    +" or( argument_name is null and data_type is not null)) ";

  // Bottom query
  static final String procedureColumnsOrderBySql =
    "order by procedure_schem, procedure_name, overload, sequence ";

  OraDatabaseMetaData( OraConnection con )
  {
    connection = con;
  }

  /**
   * Oracle softwares have restriction on package prodedure visibility. That is only some of the
   * package prodedures are accessible. Unfortunetly this condition cannot be determined by the
   * driver. So there are 2 possibility, as #true# or as #false#. For out purposes we assume that
   * not all procedures are callable.
   */
  public boolean allProceduresAreCallable() throws SQLException
  {
    return false;
  }

  public boolean allTablesAreSelectable() throws SQLException
  {
    return false;
  }

  public String getURL() throws SQLException
  {
    return connection.properties.getProperty( "url" );
  }

  public String getUserName() throws SQLException
  {
    return connection.properties.getProperty( "user" );
  }

  public boolean isReadOnly() throws SQLException
  {
    return false;
  }

  public boolean nullsAreSortedHigh() throws SQLException
  {
    return true;
  }

  public boolean nullsAreSortedLow() throws SQLException
  {
    return false;
  }

  public boolean nullsAreSortedAtStart() throws SQLException
  {
    return false;
  }

  public boolean nullsAreSortedAtEnd() throws SQLException
  {
    return false;
  }

  public String getDatabaseProductName() throws SQLException
  {
    return connection.databaseProductName;
  }

  public String getDatabaseProductVersion() throws SQLException
  {
    return connection.databaseProductVersion;
  }

  public String getDriverName() throws SQLException
  {
    return "i-net Seropto(tm)";
  }

  public String getDriverVersion() throws SQLException
  {
    return "2.01";
  }

  public int getDriverMajorVersion()
  {
    return connection.driver.getMajorVersion();
  }

  public int getDriverMinorVersion()
  {
    return connection.driver.getMinorVersion();
  }

  public boolean usesLocalFiles() throws SQLException
  {
    return false;
  }

  public boolean usesLocalFilePerTable() throws SQLException
  {
    return false;
  }

  public boolean supportsMixedCaseIdentifiers() throws SQLException
  {
    return false;
  }

  public boolean storesUpperCaseIdentifiers() throws SQLException
  {
    return true;
  }

  public boolean storesLowerCaseIdentifiers() throws SQLException
  {
    return false;
  }

  public boolean storesMixedCaseIdentifiers() throws SQLException
  {
    return false;
  }

  public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException
  {
    return true;
  }

  public boolean storesUpperCaseQuotedIdentifiers() throws SQLException
  {
    return false;
  }

  public boolean storesLowerCaseQuotedIdentifiers() throws SQLException
  {
    return false;
  }

  public boolean storesMixedCaseQuotedIdentifiers() throws SQLException
  {
    return true;
  }


  public String getIdentifierQuoteString() throws SQLException
  {
    return "\"";
  }

  public String getSQLKeywords() throws SQLException
  {
    return "ACCESS, ADD, ALTER, AUDIT, CLUSTER, COLUMN, COMMENT, COMPRESS, CONNECT, DATE, DROP, "
     +"EXCLUSIVE, FILE, IDENTIFIED, IMMEDIATE, INCREMENT, INDEX, INITIAL, INTERSECT, LEVEL, LOCK, "
     +"LONG, MAXEXTENTS, MINUS, MODE, NOAUDIT, NOCOMPRESS, NOWAIT, NUMBER, OFFLINE, ONLINE, "
     +"PCTFREE, PRIOR";
  }

  public String getNumericFunctions() throws SQLException
  {
    return "ABS, ACOS, ASIN, ATAN, CEIL, COS, COSH, EXP, FLOOR, LN, LOG, MOD, POWER, ROUND, SIGN, SIN, "
     +"SINH, SQRT, TAN, TANH, TRUNC, AVG, COUNT, MAX, MIN, STDDEV, SUM, VARIANCE";
  }

  public String getStringFunctions() throws SQLException
  {
    return "CHR, CONCAT, INITCAP, LOWER, LPAD, LTRIM, NLS_INITCAP, NLS_LOWER, NLS_UPPER, REPLACE, RPAD, RTRIM, "
     +"SOUNDEX, SUBSTR, SUBSTRB, TRANSLATE, UPPER, ASCII, INSTR, INSTRB, LENGTH, LENGTHB, NLSSORT, CHARTOROWID, "
     +"CONVERT, HEXTORAW, RAWTOHEX, ROWIDTOCHAR, TO_CHAR, TO_DATE, TO_MULTI_BYTE, TO_NUMBER, TO_SINGLE_BYTE";
  }

  public String getSystemFunctions() throws SQLException
  {
    return "DUMP, GREATEST, GREATEST, LEAST, NVL, UID, USER, USERENV, VSIZE";
  }

  public String getTimeDateFunctions() throws SQLException
  {
    return "ADD_MONTHS, LAST_DAY, MONTHS_BETWEEN, NEW_TIME, NEXT_DAY, ROUND, SYSDATE, TRUNC";
  }

  public String getSearchStringEscape() throws SQLException
  {
    return "/";
  }

  /**
   * Additional characters beyond a-z, A-Z, 0-9, and underscore that are valid
   * for unquoted SQL identifiers
   */
  public String getExtraNameCharacters() throws SQLException
  {
    return "$#";
  }

  public boolean supportsAlterTableWithAddColumn() throws SQLException
  {
    return true;
  }

  public boolean supportsAlterTableWithDropColumn() throws SQLException
  {
    return false;
  }

  public boolean supportsColumnAliasing() throws SQLException
  {
    return true;
  }

  public boolean nullPlusNonNullIsNull() throws SQLException
  {
    return true;
  }

  public boolean supportsConvert() throws SQLException
  {
    return true;
  }

  /**
   * Character types convert to and from every type; numeric and date/time types convert
   * into each other.
   */
  public boolean supportsConvert( int fromType, int toType ) throws SQLException
  {
    if ( fromType == toType
      || fromType == Types.CHAR
      || fromType == Types.VARCHAR
      || fromType == Types.LONGVARCHAR
      || toType == Types.CHAR
      || toType == Types.VARCHAR
      || toType == Types.LONGVARCHAR )
    {
      return true;
    }
    else
    {
      switch ( fromType )
      {
        case Types.NUMERIC:
        case Types.DECIMAL:
          return toType == Types.TIME || toType == Types.TIMESTAMP || toType == Types.DATE;

        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
          return toType == Types.NUMERIC || toType == Types.DECIMAL;

        default:
          return false;
      }
    }
  }

  public boolean supportsTableCorrelationNames() throws SQLException
  {
    return true;
  }

  public boolean supportsDifferentTableCorrelationNames() throws SQLException
  {
    return true;
  }

  public boolean supportsExpressionsInOrderBy() throws SQLException
  {
    return true;
  }

  public boolean supportsOrderByUnrelated() throws SQLException
  {
    return true;
  }

  public boolean supportsGroupBy() throws SQLException
  {
    return true;
  }

  public boolean supportsGroupByUnrelated() throws SQLException
  {
    return true;
  }

  public boolean supportsGroupByBeyondSelect() throws SQLException
  {
    return true;
  }

  public boolean supportsLikeEscapeClause() throws SQLException
  {
    return false;
  }

  public boolean supportsMultipleResultSets() throws SQLException
  {
    return false;
  }

  public boolean supportsMultipleTransactions() throws SQLException
  {
    return true;
  }

  public boolean supportsNonNullableColumns() throws SQLException
  {
    return true;
  }

  public boolean supportsMinimumSQLGrammar() throws SQLException
  {
    return true;
  }

  public boolean supportsCoreSQLGrammar() throws SQLException
  {
    return true;
  }

  public boolean supportsExtendedSQLGrammar() throws SQLException
  {
    return true;
  }

  public boolean supportsANSI92EntryLevelSQL() throws SQLException
  {
    return true;
  }

  public boolean supportsANSI92IntermediateSQL() throws SQLException
  {
    return false;
  }

  public boolean supportsANSI92FullSQL() throws SQLException
  {
    return false;
  }

  public boolean supportsIntegrityEnhancementFacility() throws SQLException
  {
    return true;
  }

  public boolean supportsOuterJoins() throws SQLException
  {
    return false;
  }

  public boolean supportsFullOuterJoins() throws SQLException
  {
    return false;
  }

  public boolean supportsLimitedOuterJoins() throws SQLException
  {
    return false;
  }

  public String getSchemaTerm() throws SQLException
  {
    return "schema";
  }

  public String getProcedureTerm() throws SQLException
  {
    return "procedure";
  }

  public String getCatalogTerm() throws SQLException
  {
    return "";
  }

  /**
   * Does a Catalog appear at the start of a qualified table name? (Otherwise it appears at the
   * end)
   */
  public boolean isCatalogAtStart() throws SQLException
  {
    return false;
  }

  public String getCatalogSeparator() throws SQLException
  {
    return "";
  }

  public boolean supportsSchemasInDataManipulation() throws SQLException
  {
    return true;
  }

  public boolean supportsSchemasInProcedureCalls() throws SQLException
  {
    return true;
  }

  public boolean supportsSchemasInTableDefinitions() throws SQLException
  {
    return true;
  }

  public boolean supportsSchemasInIndexDefinitions() throws SQLException
  {
    return false;
  }

  public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException
  {
    return true;
  }

  public boolean supportsCatalogsInDataManipulation() throws SQLException
  {
    return false;
  }

  public boolean supportsCatalogsInProcedureCalls() throws SQLException
  {
    return false;
  }

  public boolean supportsCatalogsInTableDefinitions() throws SQLException
  {
    return false;
  }

  public boolean supportsCatalogsInIndexDefinitions() throws SQLException
  {
    return false;
  }

  public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException
  {
    return false;
  }

  public boolean supportsPositionedDelete() throws SQLException
  {
    return false;
  }

  public boolean supportsPositionedUpdate() throws SQLException
  {
    return true;
  }

  public boolean supportsSelectForUpdate() throws SQLException
  {
    return true;
  }

  public boolean supportsStoredProcedures() throws SQLException
  {
    return true;
  }

  public boolean supportsSubqueriesInComparisons() throws SQLException
  {
    return true;
  }

  public boolean supportsSubqueriesInExists() throws SQLException
  {
    return true;
  }

  public boolean supportsSubqueriesInIns() throws SQLException
  {
    return true;
  }

  public boolean supportsSubqueriesInQuantifieds() throws SQLException
  {
    return true;
  }

  public boolean supportsCorrelatedSubqueries() throws SQLException
  {
    return true;
  }

  public boolean supportsUnion() throws SQLException
  {
    return true;
  }

  public boolean supportsUnionAll() throws SQLException
  {
    return true;
  }

  public boolean supportsOpenCursorsAcrossCommit() throws SQLException
  {
    return false;
  }

  public boolean supportsOpenCursorsAcrossRollback() throws SQLException
  {
    return false;
  }

  public boolean supportsOpenStatementsAcrossCommit() throws SQLException
  {
    return false;
  }

  public boolean supportsOpenStatementsAcrossRollback() throws SQLException
  {
    return false;
  }

  public int getMaxBinaryLiteralLength() throws SQLException
  {
    return 1000;
  }

  public int getMaxCharLiteralLength() throws SQLException
  {
    return 2000;
  }

  public int getMaxColumnNameLength() throws SQLException
  {
    return 30;
  }

  public int getMaxColumnsInGroupBy() throws SQLException
  {
    //no limit
    return 0;
  }

  public int getMaxColumnsInIndex() throws SQLException
  {
    return 16;
  }

  public int getMaxColumnsInOrderBy() throws SQLException
  {
    //no limit
    return 0;
  }

  public int getMaxColumnsInSelect() throws SQLException
  {
    //no limit
    return 0;
  }

  public int getMaxColumnsInTable() throws SQLException
  {
    return 254;
  }

  public int getMaxConnections() throws SQLException
  {
    //no assigned (generic) limit
    return 0;
  }

  public int getMaxCursorNameLength() throws SQLException
  {
    //no assigned (generic) limit
    return 0;
  }

  public int getMaxIndexLength() throws SQLException
  {
    //no assigned (generic) limit
    return 0;
  }

  public int getMaxSchemaNameLength() throws SQLException
  {
    return 30;
  }

  public int getMaxProcedureNameLength() throws SQLException
  {
    return 30;
  }

  public int getMaxCatalogNameLength() throws SQLException
  {
    //no assigned (generic) limit
    return 0;
  }

  public int getMaxRowSize() throws SQLException
  {
    return 0;
  }

  public boolean doesMaxRowSizeIncludeBlobs() throws SQLException
  {
    return true;
  }

  public int getMaxStatementLength() throws SQLException
  {
    return 65535;
  }

  public int getMaxStatements() throws SQLException
  {
    return 0;
  }

  public int getMaxTableNameLength() throws SQLException
  {
    return 30;
  }

  public int getMaxTablesInSelect() throws SQLException
  {
    //no limit
    return 0;
  }

  public int getMaxUserNameLength() throws SQLException
  {
    return 30;
  }

  public int getDefaultTransactionIsolation() throws SQLException
  {
    return Connection.TRANSACTION_READ_COMMITTED;
  }

  public boolean supportsTransactions() throws SQLException
  {
    return true;
  }

  public boolean supportsTransactionIsolationLevel( int level ) throws SQLException
  {
    return ( level == Connection.TRANSACTION_READ_COMMITTED
      || level == Connection.TRANSACTION_SERIALIZABLE );
  }

  public boolean supportsDataDefinitionAndDataManipulationTransactions()
    throws SQLException
  {
    return false;
  }

  public boolean supportsDataManipulationTransactionsOnly() throws SQLException
  {
    return true;
  }

  public boolean dataDefinitionCausesTransactionCommit() throws SQLException
  {
    return true;
  }

  public boolean dataDefinitionIgnoredInTransactions() throws SQLException
  {
    return false;
  }

  /**
   * Fields:
   *<ol>
   *<li value='1'>  PROCEDURE_CAT String => procedure catalog (may be null)
   *<li value='2'>  PROCEDURE_SCHEM String => procedure schema (may be null)
   *<li value='3'>  PROCEDURE_NAME String => procedure name
   *<li value='4'>  Reserved for future use
   *<li value='5'>  Reserved for future use
   *<li value='6'>  Reserved for future use
   *<li value='7'>  REMARKS String => explanatory comment on the procedure
   *<li value='8'>  PROCEDURE_TYPE short => kind of procedure:
   *<ul><li>   procedureResultUnknown - May return a result
   *<li>   procedureNoResult - Does not return a result
   *<li>   procedureReturnsResult - Returns a result
   *</ul>
   *</ol>
   */
  public ResultSet getProcedures( String catalog, String schemaPattern
    , String procedureNamePattern ) throws SQLException
  {
    final String procedureSql =
      // First query
      "select "
      +"null as procedure_cat, "
      +"owner as procedure_schem, "
      +"object_name as procedure_name, "
      +"null, "
      +"null, "
      +"null, "
      +"null as remarks, "
      +"decode( object_type, 'PROCEDURE', 1, 'FUNCTION', 2, 0 ) as procedure_type "
      +"from all_objects where ( object_type = 'PROCEDURE' OR object_type = 'FUNCTION' ) "
      +"and owner like ? and object_name like ? ";

    final String packageProcedureSql =
      // ANSI Standard Procedures = package procs and funcs with no arguments
      "select "
      +"package_name as procedure_cat, "
      +"owner as procedure_schem, "
      +"object_name as procedure_name, "
      +"null, "
      +"null, "
      +"null, "
      +"null as remarks, "
      +"1 as procedure_type "
      +"from all_arguments where "
      +"argument_name is null and data_type is null "
      +"and package_name is not null and owner like ? and object_name like ? "
      // Package procedures with arguments
      +"union all "
      +"select "
      +"package_name as procedure_cat, "
      +"owner as procedure_schem, "
      +"object_name as procedure_name, "
      +"null, "
      +"null, "
      +"null, "
      +"null as remarks, "
      +"1 as procedure_type "
      +"from all_arguments where "
      +"argument_name is not null and "
      +"position = 1 and position = sequence "
      +"and package_name is not null and owner like ? and object_name like ? "
      // Package functions with a return value
      +"union all "
      +"select "
      +"package_name as procedure_cat, "
      +"owner as procedure_schem, "
      +"object_name as procedure_name, "
      +"null, "
      +"null, "
      +"null, "
      +"null as remarks, "
      +"2 as procedure_type "
      +"from all_arguments where "
      +"argument_name is null and in_out = 'OUT' and package_name is not null "
      +"and owner like ? and object_name like ? "
      // Bottom query
      +"order by procedure_schem, procedure_name";

    // Initialize data
    String schema = schemaPattern;
    if( schema == null )
    {
      schema = "%";
    }

    // '' means current login user
    if( schema.equals( "" ) ) // '' means current login user
    {
      Statement s2 = connection.createStatement();
      ResultSet rs = s2.executeQuery( "select user from dual" );
      rs.next();
      schema = rs.getString( 1 ).toUpperCase();
      rs.close();
      s2.close();
    }

    // Query processing
    ResultSet result = null;
    String sqlString = null;
    PreparedStatement statement = null;

    // Determine the type of the catalogue realting to procedure
    if( catalog == null )
    {
      sqlString = procedureSql + "union all " + packageProcedureSql;
      statement = connection.prepareStatement( sqlString );
      statement.setString( 1, schema );
      statement.setString( 2, ( procedureNamePattern != null? procedureNamePattern : "%" ) );
      statement.setString( 3, schema );
      statement.setString( 4, ( procedureNamePattern != null? procedureNamePattern : "%" ) );
      statement.setString( 5, schema );
      statement.setString( 6, ( procedureNamePattern != null? procedureNamePattern : "%" ) );
      statement.setString( 7, schema );
      statement.setString( 8, ( procedureNamePattern != null? procedureNamePattern : "%" ) );
    }
    else if( catalog.equals( "" ) ) // is standard procedure
    {
      sqlString = procedureSql;
      statement = connection.prepareStatement( sqlString );
      statement.setString( 1, schema );
      statement.setString( 2, ( procedureNamePattern != null ? procedureNamePattern : "%" ) );
    }
    else
    {
      // Match with the package name
      sqlString = packageProcedureSql.replace( "package_name is not null ", "package_name = ? " );
      statement = connection.prepareStatement( sqlString );
      statement.setString( 1, catalog );
      statement.setString( 2, schema );
      statement.setString( 3, ( procedureNamePattern != null? procedureNamePattern : "%" ) );
      statement.setString( 4, catalog );
      statement.setString( 5, schema );
      statement.setString( 6, ( procedureNamePattern != null? procedureNamePattern : "%" ) );
      statement.setString( 7, catalog );
      statement.setString( 8, schema );
      statement.setString( 9, ( procedureNamePattern != null? procedureNamePattern : "%" ) );
    }

    // Get requested data.
    result = statement.executeQuery();

    return result;
  }

  /**
   * Fields: 
   *<ol>
   *<li value='1'>  PROCEDURE_CAT String => procedure catalog (may be null)
   *<li value='2'>  PROCEDURE_SCHEM String => procedure schema (may be null)
   *<li value='3'>  PROCEDURE_NAME String => procedure name
   *<li value='4'>  COLUMN_NAME String => column/parameter name
   *<li value='5'>  COLUMN_TYPE Short => kind of column/parameter:
   *<ul><li>   procedureColumnUnknown - nobody knows
   *<li>   procedureColumnIn - IN parameter
   *<li>   procedureColumnInOut - INOUT parameter
   *<li>   procedureColumnOut - OUT parameter
   *<li>   procedureColumnReturn - procedure return value
   *<li>   procedureColumnResult - result column in ResultSet
   *</ul>
   *<li value='6'>  DATA_TYPE short => SQL type from java.sql.Types
   *<li value='7'>  TYPE_NAME String => SQL type name
   *<li value='8'>  PRECISION int => precision
   *<li value='9'>  LENGTH int => length in bytes of data
   *<li value='10'> SCALE short => scale
   *<li value='11'> RADIX short => radix
   *<li value='12'> NULLABLE short => can it contain NULL?
   *<ul><li>   procedureNoNulls - does not allow NULL values
   *<li>   procedureNullable - allows NULL values
   *<li>   procedureNullableUnknown - nullability unknown
   *</ul>
   *<li value='13'> REMARKS String => comment describing parameter/column
   *</ol>
   * <p>
   * Note: Some databases may not return the column descriptions for a procedure. Additional columns
   * beyond REMARKS can be defined by the database
   */
  public ResultSet getProcedureColumns( String catalog, String schemaPattern
    , String procedureNamePattern
    , String columnNamePattern ) throws SQLException
  {
    // Initialize
    PreparedStatement statement = null;
    String schema = schemaPattern;

    if( schema == null )
    {
      schema = "%";
    }
    else if( schema.length() == 0 ) // '' means current login user
    {
      Statement s2 = connection.createStatement();
      ResultSet rs = s2.executeQuery( "select user from dual" );
      rs.next();
      schema = rs.getString( 1 ).toUpperCase();
      rs.close();
      s2.close();
    }

    if( procedureNamePattern == null )
    {
      procedureNamePattern = "%";
    }
    else if( procedureNamePattern.length() == 0 )
    {
      throw new SQLException( "[OraDriver] procedure pattern cannot be empty" );
    }

    String argumentClauses = argumentNameOrNullFilterSql;

    if( columnNamePattern == null || columnNamePattern.equals( "%" ) )
    {
      columnNamePattern = "%";
    }
    else if( columnNamePattern.length() == 0 )
    {
      throw new SQLException( "[OraDriver] column pattern cannot be empty" );
    }
    else
    {
      argumentClauses = argumentNameFilterSql;
    }

    // Determine the type of the catalogue realting to procedure
    if( catalog == null )
    {
      statement = connection.prepareStatement(procedureColumnsSql+argumentClauses
                                              +procedureColumnsOrderBySql );
      statement.setString( 3, columnNamePattern );
    }
    else if( catalog.length() == 0 )
    {
      statement = connection.prepareStatement(procedureColumnsSql+packageNullFilterSql
                                              +argumentClauses+procedureColumnsOrderBySql );
      statement.setString( 3, columnNamePattern );
    }
    else
    {
      // Match with the package name
      statement = connection.prepareStatement(procedureColumnsSql+packageFilterSql
                                              +argumentClauses+procedureColumnsOrderBySql );
      statement.setString( 3, catalog );
      statement.setString( 4, columnNamePattern );
    }

    // Fill pre-compiled variables
    statement.setString( 1, schema );
    statement.setString( 2, procedureNamePattern );

    // Get requested data.
    return statement.executeQuery();
  }

  /**
   *Fields:
   * <OL>
   * <LI value='1'> TABLE_CAT String => table catalog (may be null)
   * <LI value='2'> TABLE_SCHEM String => table schema (may be null)
   * <LI value='3'> TABLE_NAME String => table name
   * <LI value='4'> TABLE_TYPE String => table type. Typical types are "TABLE", "VIEW", "SYSTEM
   * TABLE", "GLOBAL TEMPORARY", "LOCAL TEMPORARY", "ALIAS", "SYNONYM".
   * <LI value='5'> REMARKS String => explanatory comment on the table
   * </OL>
   * <p>
   * <p/><p> Note: Some databases may not return information for all tables.
   * @see getSearchStringEscape()
   */
  public ResultSet getTables( String catalog, String schemaPattern
    , String tableNamePattern, String[] types ) throws SQLException
  {
    // handle table types first. if system table is requested as type
    // then we must rename it, as user tables have type "TABLE"
    String typeCondition = "";
    boolean foundSysTable = false;

    if( types != null && types.length > 0 )
    {
      typeCondition = "  AND c.table_type IN (";

      String aType = null;

      // For each type we append the specified string
      int i;

      for( i = 0; i < types.length - 1; i++ )
      {
        aType = types[i].trim().toUpperCase();

        if( aType.equals( "SYSTEM TABLE" ) )
        {
          aType = "TABLE";
          foundSysTable = true;
        }

        typeCondition += ( "'" + aType + "', " );
      }

      aType = types[i].trim().toUpperCase();

      if( aType.equals( "SYSTEM TABLE" ) )
      {
        aType = "TABLE";
        foundSysTable = true;
      }

      typeCondition += ( "'" + aType + "')\n" );
    }

    String query = null;

    if( foundSysTable == false ) // do not query for sys tables
    {
      query = "SELECT NULL AS table_cat, c.owner AS table_schem, c.table_name AS table_name, "
        +"c.table_type AS table_type, null AS remarks "
        +"FROM all_catalog c "
        +"WHERE c.owner LIKE ? escape '/' "
        +"AND c.table_name LIKE ? escape '/'" + typeCondition
        +"ORDER BY table_type, table_schem, table_name\n";
    }
    else
    {
      // tables owned by SYS are reported as system tables
      query = "SELECT NULL AS table_cat, c.owner AS table_schem, c.table_name AS table_name, "
        +"decode( c.owner, 'SYS', decode( c.table_type, 'TABLE', "
        +"'SYSTEM TABLE', c.table_type ), c.table_type ) AS table_type, null AS remarks "
        +"FROM all_catalog c "
        +"WHERE c.owner LIKE ? escape '/' "
        +"AND c.table_name LIKE ? escape '/'" + typeCondition
        +"ORDER BY table_type, table_schem, table_name\n";
    }

    PreparedStatement stmt = connection.prepareStatement( query );

    stmt.setString( 1, ( schemaPattern != null ? schemaPattern : "%" ) );
    stmt.setString( 2, ( tableNamePattern != null ? tableNamePattern : "%" ) );

    // We have prepared a query to be execute and this method returns a first class
    // type ResultSet
    return stmt.executeQuery();
  }

  public ResultSet getSchemas() throws SQLException
  {
    Statement stmt = connection.createStatement();

    return stmt.executeQuery( "select username as table_schem from all_users order by table_schem" );
  }

  /**
   * Oracle does not really have this term, so the result is always empty.
   */
  public ResultSet getCatalogs() throws SQLException
  {
    Statement stmt = connection.createStatement();

    return stmt.executeQuery( "select 'nothing' as table_cat from dual where 1 = 2" );
  }

  /**
   * Lists the table types TABLE, SYSTEM TABLE, VIEW and SYNONYM.
   */
  public ResultSet getTableTypes() throws SQLException
  {
    Statement stmt = connection.createStatement();

    return stmt.executeQuery( "select 'TABLE' as table_type from dual "
      +"union select 'SYSTEM TABLE' as table_type from dual "
      +"union select 'VIEW' as table_type from dual "
      +"union select 'SYNONYM' as table_type from dual" );
  }

  /**
   *Fields:
   * <OL>
   * <LI value='1'> TABLE_CAT String => table catalog (may be null)
   * <LI value='2'> TABLE_SCHEM String => table schema (may be null)
   * <LI value='3'> TABLE_NAME String => table name
   * <LI value='4'> COLUMN_NAME String => column name
   * <LI value='5'> DATA_TYPE short => SQL type from java.sql.Types
   * <LI value='6'> TYPE_NAME String => Data source dependent type name
   * <LI value='7'> COLUMN_SIZE int => column size. For char or date types this is the maximum
   * number of characters, for numeric or decimal types this is precision.
   * <LI value='8'> BUFFER_LENGTH is not used.
   * <LI value='9'> DECIMAL_DIGITS int => the number of fractional digits
   * <LI value='10'> NUM_PREC_RADIX int => Radix (typically either 10 or 2)
   * <LI value='11'> NULLABLE int => is NULL allowed?
   *<ul><li>   columnNoNulls - might not allow NULL values
   *<li>   columnNullable - definitely allows NULL values
   *<li>   columnNullableUnknown - nullability unknown
   *</ul>
   * <LI value='12'> REMARKS String => comment describing column (may be null)
   * <LI value='13'> COLUMN_DEF String => default value (may be null)
   * <LI value='14'> SQL_DATA_TYPE int => unused
   * <LI value='15'> SQL_DATETIME_SUB int => unused
   * <LI value='16'> CHAR_OCTET_LENGTH int => for char types the maximum number of bytes in the
   * column
   * <LI value='17'> ORDINAL_POSITION int => index of column in table (starting at 1)
   * <LI value='18'> IS_NULLABLE String => "NO" means column definitely does not allow NULL values;
   * "YES" means the column might allow NULL values. An empty string means nobody knows.
   * </OL>
   */
  public ResultSet getColumns( String catalog, String schemaPattern
    , String tableNamePattern
    , String columnNamePattern ) throws SQLException
  {
    String query =
      "SELECT NULL AS table_cat, "
      +"t.owner AS table_schem, "
      +"t.table_name, "
      +"t.column_name, "
      +"DECODE (t.data_type, 'FLOAT', DECODE(t.data_precision, 63,6, 126,8, 3), 'NUMBER', "
      +"DECODE ( t.data_scale, 0, DECODE(t.data_precision, 1,-7, 2,-6, 3,5, 4,5, 5,4, 6,4, 7,4, "
      +"8,4, 9,4, 10,-5, 11,-5, 12,-5, 13,-5, 14,-5, 15,-5, 16,-5, 17,-5, 18,-5, 3 ), "
      +"DECODE(t.data_scale, 127, 8, 3 ) ), "
      +"'BLOB', 2004, "
      +"'CLOB', 2005, "
      +"'ROWID', 1, "
      +"'CHAR', 1, "
      +"'VARCHAR2', 12, "
      +"'LONG', -1, "
      +"'DATE', 93, "
      +"'RAW', -3, "
      +"'LONG RAW', -4, 1111) AS data_type, "
      +"DECODE (t.data_type, 'FLOAT', 'NUMBER', t.data_type) AS type_name, "
      +"DECODE (t.data_precision, null, t.data_length, t.data_precision) AS column_size, "
      +"0 AS buffer_length, "
      +"t.data_scale AS decimal_digits, "
      +"10 AS num_prec_radix, "
      +"DECODE (t.nullable, 'N', 0, 1) AS nullable, "
      +"null AS remarks, "
      +"t.data_default AS column_def, "
      +"0 AS sql_data_type, "
      +"0 AS sql_datetime_sub, "
      +"t.data_length AS char_octet_length, "
      +"t.column_id AS ordinal_position, "
      +"DECODE (t.nullable, 'N', 'NO', 'YES') AS is_nullable "
      +"FROM all_tab_columns t "
      +"WHERE t.owner LIKE ? ESCAPE '/' "
      +"AND t.table_name LIKE ? ESCAPE '/' "
      +"AND t.column_name LIKE ? ESCAPE '/' "
      // Order by
      +"ORDER BY table_schem, table_name, ordinal_position";

    PreparedStatement stmt = connection.prepareStatement( query );

    stmt.setString( 1, ( schemaPattern != null ? schemaPattern : "%" ) );
    stmt.setString( 2, ( tableNamePattern != null ? tableNamePattern : "%" ) );
    stmt.setString( 3, ( columnNamePattern != null ? columnNamePattern : "%" ) );

    // We have prepared a query to be execute and this method returns a first class
    // type ResultSet
    return stmt.executeQuery();
  }

  public ResultSet getColumnPrivileges( String catalog, String schemaPattern
    , String tableNamePattern
    , String columnNamePattern ) throws SQLException
  {
    String query =
      "SELECT NULL AS table_cat, table_schema AS table_schem, table_name, column_name, "
      +"grantor, grantee, privilege, grantable AS is_grantable "
      +"FROM all_col_privs "
      +"WHERE table_schema LIKE ? ESCAPE '/' "
      +"AND table_name LIKE ? ESCAPE '/' "
      +"AND column_name LIKE ? ESCAPE '/' "
      +"ORDER BY column_name, privilege";

    PreparedStatement stmt = connection.prepareStatement( query );

    stmt.setString( 1, ( schemaPattern != null ? schemaPattern : "%" ) );
    stmt.setString( 2, ( tableNamePattern != null ? tableNamePattern : "%" ) );
    stmt.setString( 3, ( columnNamePattern != null ? columnNamePattern : "%" ) );

    // We have prepared a query to be execute and this method returns a first class
    // type ResultSet
    return stmt.executeQuery();
  }

  /**
   * Fields:
   * <OL>
   * <LI value='1'> TABLE_CAT String => table catalog name could be null
   * <LI value='2'> TABLE_SCHEM String => table schema name may be null
   * <LI value='3'> TABLE_NAME String => table name
   * <LI value='4'> GRANTOR String => grantor or owner of rights may be null
   * <LI value='5'> GRANTEE String => grantee of privilege
   * <LI value='6'> PRIVILEGE String => privilege type: SELECT, INSERT, UPDATE, REFERENCES, ...
   * <LI value='7'> IS_GRANTABLE String => YES/NO to grant to others
   * </OL>
   */
  public ResultSet getTablePrivileges( String catalog, String schemaPattern
    , String tableNamePattern ) throws SQLException
  {
    String query = "SELECT NULL AS table_cat, table_schema AS table_schem, table_name, "
      +"grantor, grantee, privilege, grantable AS is_grantable "
      +"FROM all_tab_privs "
      +"WHERE table_schema LIKE ? ESCAPE '/' AND table_name LIKE ? ESCAPE '/' "
      +"ORDER BY table_schem, table_name, privilege";

    PreparedStatement stmt = connection.prepareStatement( query );

    stmt.setString( 1, ( schemaPattern != null ? schemaPattern : "%" ) );
    stmt.setString( 2, ( tableNamePattern != null ? tableNamePattern : "%" ) );

    // We have prepared a query to be execute and this method returns a first class
    // type ResultSet
    return stmt.executeQuery();
  }

  /**
   *  Fields:
   * <OL>
   * <LI value='1'> SCOPE short => actual scope of result: bestRowTemporary - very transient
   * bestRowTransaction - valid for remainder of current transaction bestRowSession - valid for
   * remainder of current session
   * <LI value='2'> COLUMN_NAME String => column name
   * <LI value='3'> DATA_TYPE short => SQL data type from java.sql.Types
   * <LI value='4'> TYPE_NAME String => Data source dependent type name
   * <LI value='5'> COLUMN_SIZE int => precision
   * <LI value='6'> BUFFER_LENGTH int => not used
   * <LI value='7'> DECIMAL_DIGITS short => scale
   * <LI value='8'> PSEUDO_COLUMN short => is this a pseudo column like an Oracle ROWID bestRowUnknown - may or may not be bestRowNotPseudo -
   * is NOT a pseudo column bestRowPseudo - is a pseudo column
   * </OL>
   */
  public ResultSet getBestRowIdentifier( String catalog, String schema
    , String table
    , int scope, boolean nullable ) throws SQLException
  {
    StringBuffer query = new StringBuffer();

    // rowid
    query.append( "SELECT 1 AS scope, " );
    query.append( "'ROWID' AS column_name, " );
    query.append( "-8 AS data_type, " );
    query.append( "'ROWID' AS type_name, " );
    query.append( "0 AS column_size, " );
    query.append( "0 AS buffer_length, " );
    query.append( "0 AS decimal_digits, " );
    query.append( "2 AS pseudo_column " );
    query.append( "FROM DUAL WHERE ? = 1 " );
    query.append( "UNION " );

    // indexed columns
    query.append( "SELECT 2 AS scope, " );
    query.append( "t.column_name, " );
    query.append( "DECODE (t.data_type, 'CHAR', 1, 'VARCHAR2', 12, 'NUMBER', 3, " );
    query.append( "'LONG', -1, 'DATE', 93, 'RAW', -3, 'LONG RAW', -4, 1111) AS data_type, " );
    query.append( "t.data_type AS type_name, " );
    query.append( "DECODE (t.data_precision, null, t.data_length, t.data_precision) AS column_size, " );
    query.append( "0 AS buffer_length, " );
    query.append( "t.data_scale AS decimal_digits, " );
    query.append( "1 AS pseudo_column " );
    query.append( "FROM all_tab_columns t, all_ind_columns i " );
    query.append( "WHERE ? = 1 AND t.table_name = ? AND t.owner like ? escape '/' " );
    query.append( "AND t.nullable != ? " );
    query.append( "AND t.owner = i.table_owner " );
    query.append( "AND t.table_name = i.table_name " );
    query.append( "AND t.column_name = i.column_name" );

    PreparedStatement stmt = connection.prepareStatement( query.toString() );

    switch( scope )
    {
      case bestRowTemporary:
        stmt.setInt( 1, 0 );
        stmt.setInt( 2, 0 );
        break;

      case bestRowTransaction:
        stmt.setInt( 1, 1 );
        stmt.setInt( 2, 1 );
        break;

      case bestRowSession:
        stmt.setInt( 1, 0 );
        stmt.setInt( 2, 1 );
        break;

      default:

        // ups something is wrong is not part of the JDBC specification
        break;
    }

    stmt.setString( 3, table );
    stmt.setString( 4, ( schema != null ? schema : "%" ) );
    stmt.setString( 5, ( nullable ? "X" : "Y" ) );

    // We have prepared a query to be execute and this method returns a first class
    // type ResultSet
    return stmt.executeQuery();
  }

  /**
   * Uses ORACLE trigger to get the version columns
   */
  public ResultSet getVersionColumns( String catalog, String schema, String table )
    throws SQLException
  {
    String query = "SELECT 0 AS scope, "
      +"t.column_name, "
      +"DECODE (c.data_type, 'CHAR', 1, 'VARCHAR2', 12, 'NUMBER', 3, "
      +"'LONG', -1, 'DATE', 93, 'RAW', -3, 'LONG RAW', -4, 1111) AS data_type, "
      +"c.data_type AS type_name, "
      +"DECODE (c.data_precision, null, c.data_length, c.data_precision) AS column_size, "
      +"0 as buffer_length, "
      +"c.data_scale as decimal_digits, "
      +"0 as pseudo_column "
      +"FROM all_trigger_cols t, all_tab_columns c "
      +"WHERE t.table_name = ? AND c.owner like ? escape '/' "
      +"AND t.table_owner = c.owner "
      +"AND t.table_name = c.table_name "
      +"AND t.column_name = c.column_name";

    PreparedStatement stmt = connection.prepareStatement( query );

    stmt.setString( 1, table );
    stmt.setString( 2, ( schema != null ? schema : "%" ) );

    // We have prepared a query to be execute and this method returns a first class
    // type ResultSet
    return stmt.executeQuery();

  }

  /**
   * Fields:
   * <OL>
   * <LI value='1'> TABLE_CAT String => table catalog (may be null)
   * <LI value='2'> TABLE_SCHEM String => table schema (may be null)
   * <LI value='3'> TABLE_NAME String => table name
   * <LI value='4'> COLUMN_NAME String => column name
   * <LI value='5'> KEY_SEQ short => sequence number within primary key
   * <LI value='6'> PK_NAME String => primary key name (may be null)
   * </OL>
   */
  public ResultSet getPrimaryKeys( String catalog, String schema, String table )
    throws SQLException
  {
    String query = "SELECT NULL AS table_cat, c.owner AS table_schem, c.table_name, c.column_name, "
      +"c.position AS key_seq, c.constraint_name AS pk_name "
      +"FROM all_cons_columns c, all_constraints k "
      +"WHERE k.constraint_type = 'P' "
      +"AND k.table_name = ? AND k.owner like ? escape '/' "
      +"AND k.constraint_name = c.constraint_name "
      +"AND k.table_name = c.table_name "
      +"AND k.owner = c.owner "
      +"ORDER BY column_name";

    PreparedStatement stmt = connection.prepareStatement( query );

    stmt.setString( 1, table );
    stmt.setString( 2, ( schema != null ? schema : "%" ) );

    // We have prepared a query to be execute and this method returns a first class
    // type ResultSet
    return stmt.executeQuery();

  }

  public ResultSet getImportedKeys( String catalog, String schema, String table )
    throws SQLException
  {
    return queryForeignKeys( null, null, schema, table
      , "ORDER BY pktable_schem, pktable_name, key_seq" );
  }

  public ResultSet getExportedKeys( String catalog, String schema, String table )
    throws SQLException
  {
    return queryForeignKeys( schema, table, null, null
      , "ORDER BY fktable_schem, fktable_name, key_seq" );
  }

  public ResultSet getCrossReference( String parentCatalog, String parentSchema
    , String parentTable
    , String foreignCatalog, String foreignSchema,
    String foreignTable ) throws SQLException
  {
    return queryForeignKeys( parentSchema, parentTable, foreignSchema, foreignTable
      , "ORDER BY fktable_schem, fktable_name, key_seq" );
  }

  /**
   *  Fields:
   * <OL>
   * <LI value='1'> TYPE_NAME String => Type name
   * <LI value='2'> DATA_TYPE short => SQL data type from java.sql.Types
   * <LI value='3'> PRECISION int => maximum precision
   * <LI value='4'> LITERAL_PREFIX String => prefix used to quote a literal (may be null)
   * <LI value='5'> LITERAL_SUFFIX String => suffix used to quote a literal (may be null)
   * <LI value='6'> CREATE_PARAMS String => parameters used in creating the type (may be null)
   * <LI value='7'> NULLABLE short => can you use NULL for this type?
   *<ul><li>   typeNoNulls - does not allow NULL values
   *<li>   typeNullable - allows NULL values
   *<li>   typeNullableUnknown - nullability unknown
   *</ul>
   * <LI value='8'> CASE_SENSITIVE boolean=> is it case sensitive?
   * <LI value='9'> SEARCHABLE short => can you use "WHERE" based on this type:
   *<ul><li>   typePredNone - No support
   *<li>   typePredChar - Only supported with WHERE .. LIKE
   *<li>   typePredBasic - Supported except for WHERE .. LIKE
   *<li>   typeSearchable - Supported for all WHERE ..
   *</ul>
   * <LI value='10'>  UNSIGNED_ATTRIBUTE boolean => is it unsigned?
   * <LI value='11'>  FIXED_PREC_SCALE boolean => can it be a money value?
   * <LI value='12'>  AUTO_INCREMENT boolean => can it be used for an auto-increment value?
   * <LI value='13'>  LOCAL_TYPE_NAME String => localized version of type name (may be null)
   * <LI value='14'>  MINIMUM_SCALE short => minimum scale supported
   * <LI value='15'>  MAXIMUM_SCALE short => maximum scale supported
   * <LI value='16'>  SQL_DATA_TYPE int => unused
   * <LI value='17'>  SQL_DATETIME_SUB int => unused
   * <LI value='18'>  NUM_PREC_RADIX int => usually 2 or 10
   * </OL>
   */
  public ResultSet getTypeInfo() throws SQLException
  {
    Statement st = connection.createStatement();
    StringBuffer query = new StringBuffer();

    query.append( "select 'NUMBER' as type_name, " );
    query.append( "2 as data_type, " );
    query.append( "38 as precision, " );
    query.append( "NULL as literal_prefix, " );
    query.append( "NULL as literal_suffix, " );
    query.append( "NULL as create_params, " );
    query.append( "1 as nullable, " );
    query.append( "0 as case_sensitive, " );
    query.append( "1 as searchable, " );
    query.append( "0 as unsigned_attribute, " );
    query.append( "1 as fixed_prec_scale, " );
    query.append( "0 as auto_increment, " );
    query.append( "'NUMBER' as local_type_name, " );
    query.append( "-84 as minimum_scale, " );
    query.append( "127 as maximum_scale, " );
    query.append( "NULL as sql_data_type, " );
    query.append( "NULL as sql_datetime_sub, " );
    query.append( "10 as num_prec_radix " );
    query.append( "from dual " );

    query.append( "union " );
    query.append( "select 'CHAR' as type_name, " );
    query.append( "1 as data_type, " );
    query.append( "255 as precision, " );
    query.append( "'''' as literal_prefix, " );
    query.append( "'''' as literal_suffix, " );
    query.append( "NULL as create_params, " );
    query.append( "1 as nullable, " );
    query.append( "1 as case_sensitive, " );
    query.append( "1 as searchable, " );
    query.append( "0 as unsigned_attribute, " );
    query.append( "0 as fixed_prec_scale, " );
    query.append( "0 as auto_increment, " );
    query.append( "'CHAR' as local_type_name, " );
    query.append( "0 as minimum_scale, " );
    query.append( "0 as maximum_scale, " );
    query.append( "NULL as sql_data_type, " );
    query.append( "NULL as sql_datetime_sub, " );
    query.append( "10 as num_prec_radix " );
    query.append( "from dual " );

    query.append( "union " );
    query.append( "select 'VARCHAR2' as type_name, " );
    query.append( "12 as data_type, " );
    query.append( "2000 as precision, " );
    query.append( "'''' as literal_prefix, " );
    query.append( "'''' as literal_suffix, " );
    query.append( "'max length' as create_params, " );
    query.append( "1 as nullable, " );
    query.append( "1 as case_sensitive, " );
    query.append( "1 as searchable, " );
    query.append( "0 as unsigned_attribute, " );
    query.append( "0 as fixed_prec_scale, " );
    query.append( "0 as auto_increment, " );
    query.append( "'VARCHAR2' as local_type_name, " );
    query.append( "0 as minimum_scale, " );
    query.append( "0 as maximum_scale, " );
    query.append( "NULL as sql_data_type, " );
    query.append( "NULL as sql_datetime_sub, " );
    query.append( "10 as num_prec_radix " );
    query.append( " from dual " );

    query.append( "union " );
    query.append( "select 'DATE' as type_name, " );
    query.append( "93 as data_type, " );
    query.append( "7 as precision, " );
    query.append( "NULL as literal_prefix, " );
    query.append( "NULL as literal_suffix, " );
    query.append( "NULL as create_params, " );
    query.append( "1 as nullable, " );
    query.append( "0 as case_sensitive, " );
    query.append( "1 as searchable, " );
    query.append( "0 as unsigned_attribute, " );
    query.append( "0 as fixed_prec_scale, " );
    query.append( "0 as auto_increment, " );
    query.append( "'DATE' as local_type_name, " );
    query.append( "0 as minimum_scale, " );
    query.append( "0 as maximum_scale, " );
    query.append( "NULL as sql_data_type, " );
    query.append( "NULL as sql_datetime_sub, " );
    query.append( "10 as num_prec_radix " );
    query.append( "from dual " );

    query.append( "union " );
    query.append( "select 'RAW' as type_name, " );
    query.append( "-3 as data_type, " );
    query.append( "255 as precision, " );
    query.append( "'''' as literal_prefix, " );
    query.append( "'''' as literal_suffix, " );
    query.append( "'max length' as create_params, " );
    query.append( "1 as nullable, " );
    query.append( "0 as case_sensitive, " );
    query.append( "0 as searchable, " );
    query.append( "0 as unsigned_attribute, " );
    query.append( "0 as fixed_prec_scale, " );
    query.append( "0 as auto_increment, " );
    query.append( "'RAW' as local_type_name, " );
    query.append( "0 as minimum_scale, " );
    query.append( "0 as maximum_scale, " );
    query.append( "NULL as sql_data_type, " );
    query.append( "NULL as sql_datetime_sub, " );
    query.append( "10 as num_prec_radix " );
    query.append( "from dual " );

    query.append( "union " );
    query.append( "select 'LONG' as type_name, " );
    query.append( "-1 as data_type, " );
    query.append( "134217727 as precision, " );
    query.append( "'''' as literal_prefix, " );
    query.append( "'''' as literal_suffix, " );
    query.append( "NULL as create_params, " );
    query.append( "1 as nullable, " );
    query.append( "1 as case_sensitive, " );
    query.append( "0 as searchable, " );
    query.append( "0 as unsigned_attribute, " );
    query.append( "0 as fixed_prec_scale, " );
    query.append( "0 as auto_increment, " );
    query.append( "'LONG' as local_type_name, " );
    query.append( "0 as minimum_scale, " );
    query.append( "0 as maximum_scale, " );
    query.append( "NULL as sql_data_type, " );
    query.append( "NULL as sql_datetime_sub, " );
    query.append( "10 as num_prec_radix " );
    query.append( "from dual " );

    query.append( "union " );
    query.append( "select 'LONG RAW' as type_name, " );
    query.append( "-4 as data_type, " );
    query.append( "134217727 as precision, " );
    query.append( "'''' as literal_prefix, " );
    query.append( "'''' as literal_suffix, " );
    query.append( "NULL as create_params, " );
    query.append( "1 as nullable, " );
    query.append( "0 as case_sensitive, " );
    query.append( "0 as searchable, " );
    query.append( "0 as unsigned_attribute, " );
    query.append( "0 as fixed_prec_scale, " );
    query.append( "0 as auto_increment, " );
    query.append( "'LONG RAW' as local_type_name, " );
    query.append( "0 as minimum_scale, " );
    query.append( "0 as maximum_scale, " );
    query.append( "NULL as sql_data_type, " );
    query.append( "NULL as sql_datetime_sub, " );
    query.append( "10 as num_prec_radix " );
    query.append( "from dual " );

    // NUMBER
    query.append( "union " );
    query.append( "select 'NUMBER' as type_name, " );
    query.append( "-7 as data_type, " );
    query.append( "1 as precision," );
    query.append( "NULL as literal_prefix, " );
    query.append( "NULL as literal_suffix, " );
    query.append( "'(1)' as create_params, " );
    query.append( "1 as nullable, " );
    query.append( "0 as case_sensitive, " );
    query.append( "1 as searchable," );
    query.append( "0 as unsigned_attribute, " );
    query.append( "1 as fixed_prec_scale, " );
    query.append( "0 as auto_increment," );
    query.append( "'NUMBER' as local_type_name, " );
    query.append( "-84 as minimum_scale, " );
    query.append( "127 as maximum_scale," );
    query.append( "NULL as sql_data_type, " );
    query.append( "NULL as sql_datetime_sub, " );
    query.append( "10 as num_prec_radix " );
    query.append( "from dual " );

    // NUMBER
    query.append( "union " );
    query.append( "select 'NUMBER' as type_name, " );
    query.append( "-6 as data_type, " );
    query.append( "3 as precision," );
    query.append( "NULL as literal_prefix, " );
    query.append( "NULL as literal_suffix, " );
    query.append( "'(3)' as create_params, " );
    query.append( "1 as nullable, " );
    query.append( "0 as case_sensitive, " );
    query.append( "1 as searchable," );
    query.append( "0 as unsigned_attribute, " );
    query.append( "1 as fixed_prec_scale, " );
    query.append( "0 as auto_increment," );
    query.append( "'NUMBER' as local_type_name, " );
    query.append( "-84 as minimum_scale, " );
    query.append( "127 as maximum_scale," );
    query.append( "NULL as sql_data_type, " );
    query.append( "NULL as sql_datetime_sub, " );
    query.append( "10 as num_prec_radix " );
    query.append( "from dual " );

    // NUMBER
    query.append( "union " );
    query.append( "select 'NUMBER' as type_name, " );
    query.append( "5 as data_type, " );
    query.append( "5 as precision," );
    query.append( "NULL as literal_prefix, " );
    query.append( "NULL as literal_suffix, " );
    query.append( "'(5)' as create_params, " );
    query.append( "1 as nullable, " );
    query.append( "0 as case_sensitive, " );
    query.append( "1 as searchable," );
    query.append( "0 as unsigned_attribute, " );
    query.append( "1 as fixed_prec_scale, " );
    query.append( "0 as auto_increment," );
    query.append( "'NUMBER' as local_type_name, " );
    query.append( "-84 as minimum_scale, " );
    query.append( "127 as maximum_scale," );
    query.append( "NULL as sql_data_type, " );
    query.append( "NULL as sql_datetime_sub, " );
    query.append( "10 as num_prec_radix " );
    query.append( "from dual " );

    // NUMBER
    query.append( "union " );
    query.append( "select 'NUMBER' as type_name, " );
    query.append( "4 as data_type, " );
    query.append( "10 as precision," );
    query.append( "NULL as literal_prefix, " );
    query.append( "NULL as literal_suffix, " );
    query.append( "'(10)' as create_params, " );
    query.append( "1 as nullable, " );
    query.append( "0 as case_sensitive, " );
    query.append( "1 as searchable," );
    query.append( "0 as unsigned_attribute, " );
    query.append( "1 as fixed_prec_scale, " );
    query.append( "0 as auto_increment," );
    query.append( "'NUMBER' as local_type_name, " );
    query.append( "-84 as minimum_scale, " );
    query.append( "127 as maximum_scale," );
    query.append( "NULL as sql_data_type, " );
    query.append( "NULL as sql_datetime_sub, " );
    query.append( "10 as num_prec_radix " );
    query.append( "from dual " );

    // NUMBER
    query.append( "union " );
    query.append( "select 'NUMBER' as type_name, " );
    query.append( "-5 as data_type, " );
    query.append( "38 as precision," );
    query.append( "NULL as literal_prefix, " );
    query.append( "NULL as literal_suffix, " );
    query.append( "NULL as create_params, " );
    query.append( "1 as nullable, " );
    query.append( "0 as case_sensitive, " );
    query.append( "1 as searchable," );
    query.append( "0 as unsigned_attribute, " );
    query.append( "1 as fixed_prec_scale, " );
    query.append( "0 as auto_increment," );
    query.append( "'NUMBER' as local_type_name, " );
    query.append( "-84 as minimum_scale, " );
    query.append( "127 as maximum_scale," );
    query.append( "NULL as sql_data_type, " );
    query.append( "NULL as sql_datetime_sub, " );
    query.append( "10 as num_prec_radix " );
    query.append( "from dual " );

    // FLOAT
    query.append( "union " );
    query.append( "select 'FLOAT' as type_name, " );
    query.append( "6 as data_type, " );
    query.append( "126 as precision," );
    query.append( "NULL as literal_prefix, " );
    query.append( "NULL as literal_suffix, " );
    query.append( "NULL as create_params, " );
    query.append( "1 as nullable, " );
    query.append( "0 as case_sensitive, " );
    query.append( "1 as searchable," );
    query.append( "0 as unsigned_attribute, " );
    query.append( "1 as fixed_prec_scale, " );
    query.append( "0 as auto_increment," );
    query.append( "'FLOAT' as local_type_name, " );
    query.append( "-84 as minimum_scale, " );
    query.append( "127 as maximum_scale," );
    query.append( "NULL as sql_data_type, " );
    query.append( "NULL as sql_datetime_sub, " );
    query.append( "10 as num_prec_radix " );
    query.append( "from dual " );

    // REAL
    query.append( "union " );
    query.append( "select 'REAL' as type_name, " );
    query.append( "7 as data_type, " );
    query.append( "63 as precision, " );
    query.append( "NULL as literal_prefix, " );
    query.append( "NULL as literal_suffix, " );
    query.append( "NULL as create_params, " );
    query.append( "1 as nullable, " );
    query.append( "0 as case_sensitive, " );
    query.append( "1 as searchable," );
    query.append( "0 as unsigned_attribute, " );
    query.append( "1 as fixed_prec_scale, " );
    query.append( "0 as auto_increment," );
    query.append( "'REAL' as local_type_name, " );
    query.append( "-84 as minimum_scale, " );
    query.append( "127 as maximum_scale," );
    query.append( "NULL as sql_data_type, " );
    query.append( "NULL as sql_datetime_sub, " );
    query.append( "10 as num_prec_radix " );
    query.append( "from dual " );

    query.append( "order by data_type" );

    return st.executeQuery( query.toString() );
  }

  /**
   *Fields:
   * <OL>
   * <LI value='1'> TABLE_CAT String => table catalog (may be null)
   * <LI value='2'> TABLE_SCHEM String => table schema (may be null)
   * <LI value='3'> TABLE_NAME String => table name
   * <LI value='4'> NON_UNIQUE Boolean => Can index values be non-unique. false when TYPE is
   * tableIndexStatistic
   * <LI value='5'> INDEX_QUALIFIER String => index catalog (may be null); null when TYPE is
   * tableIndexStatistic
   * <LI value='6'> INDEX_NAME String => index name; null when TYPE is tableIndexStatistic
   * <LI value='7'> TYPE short => index type:
   *<ul><li>tableIndexStatistic - this identifies table statistics that are returned in conjuction
   *with a table's index descriptions
   *<li>   tableIndexClustered - this is a clustered index
   *<li>   tableIndexHashed - this is a hashed index
   *<li>   tableIndexOther - this is some other style of index
   *</ul>
   * <LI value='8'> ORDINAL_POSITION short => column sequence number within index; zero when TYPE
   * is tableIndexStatistic
   * <LI value='9'> COLUMN_NAME String => column name; null when TYPE is tableIndexStatistic
   * <LI value='10'> ASC_OR_DESC String => column sort sequence, "A" => ascending, "D" =>
   * descending, may be null if sort sequence is not supported; null when TYPE is
   * tableIndexStatistic
   * <LI value='11'> CARDINALITY int => When TYPE is tableIndexStatistic, then this is the number
   * of rows in the table; otherwise, it is the number of unique values in the index.
   * <LI value='12'> PAGES int => When TYPE is tableIndexStatisic then this is the number of pages
   * used for the table, otherwise it is the number of pages used for the current index.
   * <LI value='13'> FILTER_CONDITION String => Filter condition, if any. (may be null)
   * </OL>
   */
  public ResultSet getIndexInfo( String catalog, String schema
    , String table, boolean unique
    , boolean approximate )
    throws SQLException
  {
    Statement st = connection.createStatement();

    String analyze = "analyze table " + ( ( schema != null && schema.length() > 0 ) ? ( "\"" + schema.replace( "\"", "\"\"" ) + "\"." ) : "" )
      + "\"" + String.valueOf( table ).replace( "\"", "\"\"" ) + "\"" + ( ( approximate ) ? " estimate statistics" : " compute statistics" );

    // ANALYZE commits, so it runs only when no transaction is open, and the statistics stay as
    // they are when the user may not analyze the table.
    if( connection.getAutoCommit() )
    {
      try
      {
        st.executeUpdate( analyze );
      }
      catch( SQLException e )
      {
        // not allowed to analyze
      }
    }

    StringBuffer query = new StringBuffer();
    StringBuffer b1 = new StringBuffer();
    StringBuffer b2 = new StringBuffer();
    StringBuffer b3 = new StringBuffer();
    StringBuffer b4 = new StringBuffer();

    // single quotes in the names are doubled for the SQL literals
    b1.append( "select null as table_cat, " );
    b1.append( "owner as table_schem, " );
    b1.append( "table_name, " );
    b1.append( "0 as NON_UNIQUE, " );
    b1.append( "null as index_qualifier, " );
    b1.append( "null as index_name, " );
    b1.append( "0 as type, " );
    b1.append( "0 as ordinal_position, " );
    b1.append( "null as column_name, " );
    b1.append( "null as asc_or_desc, " );
    b1.append( "num_rows as cardinality, " );
    b1.append( "blocks as pages, " );
    b1.append( "null as filter_condition " );
    b1.append( "from all_tables " );
    b1.append( "where table_name = '" ).append( String.valueOf( table ).replace( "'", "''" ) ).append( "'" );

    if( schema != null && schema.length() > 0 )
    {
      b2.append( "  and owner = '" ).append( schema.replace( "'", "''" ) ).append( "'" );
    }

    b3.append( "select null as table_cat, " );
    b3.append( "i.owner as table_schem, " );
    b3.append( "i.table_name, " );

    // 1 when index values can be non-unique
    b3.append( "decode (i.uniqueness, 'UNIQUE', 0, 1), " ); // Boolean
    b3.append( "null as index_qualifier, " );
    b3.append( "i.index_name, " );
    b3.append( "1 as type, " ); // small int
    b3.append( "c.column_position as ordinal_position, " );
    b3.append( "c.column_name, " );
    b3.append( "null as asc_or_desc, " );
    b3.append( "i.distinct_keys as cardinality, " );
    b3.append( "i.leaf_blocks as pages, " );
    b3.append( "null as filter_condition " );
    b3.append( "from all_indexes i, all_ind_columns c " );
    b3.append( "where i.table_name = '" ).append( String.valueOf( table ).replace( "'", "''" ) ).append( "'" );

    if( schema != null && schema.length() > 0 )
    {
      b4.append( "  and i.owner = '" ).append( schema.replace( "'", "''" ) ).append( "'" );
    }

    String unq = "";

    if( unique )
    {
      unq = "  and i.uniqueness = 'UNIQUE'";
    }

    // build the final query
    query.append( b1 ).append( b2 );
    query.append( " union " );
    query.append( b3 ).append( b4 ).append( unq );
    query.append( " and i.index_name = c.index_name" );
    query.append( " and i.table_owner = c.table_owner" );
    query.append( " and i.table_name = c.table_name" );
    query.append( " and i.owner = c.index_owner" );

    query.append( " order by non_unique, type, index_name, ordinal_position" );

    return st.executeQuery( query.toString() );
  }

  /**
   * Where types are defined in the java.sql.ResultSet
   */
  public boolean supportsResultSetType( int type ) throws SQLException
  {
    switch( type )
    {
      case ResultSet.TYPE_FORWARD_ONLY:
        return true;

      case ResultSet.TYPE_SCROLL_INSENSITIVE:
        return true;

      case ResultSet.TYPE_SCROLL_SENSITIVE:
        return false;

      default:
        return false;
    }
  }

  /**
   * Where types are defined in the java.sql.ResultSet
   */
  public boolean supportsResultSetConcurrency( int type, int concurrency )
    throws SQLException
  {
    switch( type )
    {
      case ResultSet.TYPE_FORWARD_ONLY:
        switch( concurrency )
        {
          case ResultSet.CONCUR_READ_ONLY:
            return true;

          case ResultSet.CONCUR_UPDATABLE:
            return false;

          default:
            return false;
        }

      case ResultSet.TYPE_SCROLL_INSENSITIVE:
        switch( concurrency )
        {
          case ResultSet.CONCUR_READ_ONLY:
            return true;

          case ResultSet.CONCUR_UPDATABLE:
            return true;

          default:
            return false;
        }

      case ResultSet.TYPE_SCROLL_SENSITIVE:
        return false;

      default:
        return false;
    }
  }

  public boolean ownUpdatesAreVisible( int type ) throws SQLException
  {
    return false;
  }

  public boolean ownDeletesAreVisible( int type ) throws SQLException
  {
    return false;
  }

  public boolean ownInsertsAreVisible( int type ) throws SQLException
  {
    return false;
  }

  public boolean othersUpdatesAreVisible( int type ) throws SQLException
  {
    return false;
  }

  public boolean othersDeletesAreVisible( int type ) throws SQLException
  {
    return false;
  }

  public boolean othersInsertsAreVisible( int type ) throws SQLException
  {
    return false;
  }

  public boolean updatesAreDetected( int type ) throws SQLException
  {
    return false;
  }

  public boolean deletesAreDetected( int type ) throws SQLException
  {
    return false;
  }

  public boolean insertsAreDetected( int type ) throws SQLException
  {
    return false;
  }

  public boolean supportsBatchUpdates() throws SQLException
  {
    return true;
  }

  /**
   * User-defined types are not reported; an empty ResultSet with the following columns is
   * returned.
   * <OL>
   * <LI value='1'> TYPE_CAT String => the type's catalog (may be null)
   * <LI value='2'> TYPE_SCHEM String => type's schema (may be null)
   * <LI value='3'> TYPE_NAME String => type name
   * <LI value='4'> CLASS_NAME String => Java class name
   * <LI value='5'> DATA_TYPE int => type value defined in java.sql.Types. One of JAVA_OBJECT,
   * STRUCT, or DISTINCT
   * <LI value='6'> REMARKS String =>  explanatory comment on the type
   * </OL>
   */
  public ResultSet getUDTs( String catalog
    , String schemaPattern
    , String typeNamePattern
    , int[] types ) throws SQLException
  {
    Statement sql = connection.createStatement();

    return sql.executeQuery( "select 1 type_cat, 1 type_schem, 1 type_name, 1 class_name, 1 data_type, 1 remarks from dual where 1 = 2" );
  }

  public Connection getConnection() throws SQLException
  {
    return connection;
  }

  // ----------------   the helper for foreign keys

  // Provides common code for the various foreign keys queries
  ResultSet queryForeignKeys( String sParentSchema, String sParentTable
    , String sForeignSchema
    , String sForeignTable, String sOrderBy )
    throws SQLException
  {

    // this is where we control where all the positional parameters are
    PreparedStatement ps;
    int idx,piParentTable,piForeignTable,piParentSchema,piForeignSchema; piParentTable=1;
    idx=1; if( sParentTable==null ) piParentTable=0; else idx++;
      piForeignTable=idx; if( sForeignTable==null ) piForeignTable=0; else idx++;
    piParentSchema=idx; if( sParentSchema==null||sParentSchema.length()<=0 ) piParentSchema=0;
      else idx++;
    piForeignSchema=idx; if( sForeignSchema==null||sForeignSchema.length()<=0 ) piForeignSchema=0;
      else idx++;
    ps=connection.prepareStatement(
      "SELECT NULL AS pktable_cat, p.owner as pktable_schem, p.table_name as pktable_name,"
      +" pc.column_name as pkcolumn_name, NULL as fktable_cat, f.owner as fktable_schem,"
      +" f.table_name as fktable_name, fc.column_name as fkcolumn_name,"
      +" fc.position as key_seq, NULL as update_rule,"
      +" decode (f.delete_rule, 'CASCADE', 0, 1) as delete_rule,"
      +" f.constraint_name as fk_name, p.constraint_name as pk_name,"
      +" NULL as deferrability FROM all_cons_columns pc,"
      +" all_constraints p, all_cons_columns fc, all_constraints f WHERE 1 = 1"
      +(piParentTable==0  ?"":"  AND p.table_name = ?")
      +(piForeignTable==0 ?"":"  AND f.table_name = ?")
      +(piParentSchema==0 ?"":"  AND p.owner = ?")
      +(piForeignSchema==0?"":"  AND f.owner = ?")
      +"  AND f.constraint_type = 'R'"
      +"  AND p.owner = f.r_owner"
      +"  AND p.constraint_name = f.r_constraint_name"
      +"  AND p.constraint_type = 'P'"
      +"  AND pc.owner = p.owner"
      +"  AND pc.constraint_name = p.constraint_name"
      +"  AND pc.table_name = p.table_name"
      +"  AND fc.owner = f.owner"
      +"  AND fc.constraint_name = f.constraint_name"
      +"  AND fc.table_name = f.table_name"
      +"  AND fc.position = pc.position "+sOrderBy);
    if( piParentTable!=0 ) ps.setString( piParentTable, sParentTable );
    if( piForeignTable!=0 ) ps.setString( piForeignTable, sForeignTable );
    if( piParentSchema!=0 ) ps.setString( piParentSchema, sParentSchema );
    if( piForeignSchema!=0 ) ps.setString( piForeignSchema, sForeignSchema );
    return ps.executeQuery();
  }
}
