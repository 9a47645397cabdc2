/*
 * Answers JDBC metadata queries for an Oracle connection. getSchemas builds and runs SQL through
 * the connection held by the superclass, and hands the open statement's lifetime to the result it
 * returns. The other answers are fixed: capability flags, a fixed property table, and empty column
 * layouts built without any round trip to the server. unwrap depends on isWrapperFor for its
 * decision.
 */
package com.inet.ora;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The DatabaseMetaData Object of this driver.
 * 
 * Schemas are read from SYS.ALL_USERS and SYS.ALL_OBJECTS, the client info
 * properties and pseudo columns are delivered as in-memory result sets.
 */
public class OraDatabaseMetaData
    extends OraAbstractMetaData
    implements DatabaseMetaData
{

  /**
   * The connection is stored by OraAbstractMetaData, and getSchemas later creates its statement on
   * it.
   */
  public OraDatabaseMetaData( OraConnection connection )
  {
    super( connection );
  }

  @Override
  public int getJDBCMajorVersion()
  {
    // Reports JDBC 4, which matches the 4.0 methods of this class such as unwrap, getRowIdLifetime
    // and getClientInfoProperties.
    return 4;
  }

  public RowIdLifetime getRowIdLifetime()
  {
    // Tells callers that a RowId read through this driver can be kept without a time limit.
    return RowIdLifetime.ROWID_VALID_FOREVER;
  }

  /**
   * Packages act as catalogs: each user is paired with each package it owns, ordered by user then
   * package name. A user owning packages P1 and P2 gives two rows, and a user with no objects
   * gives one row with a null TABLE_CATALOG. A null catalog or schema adds no filter.
   */
  public ResultSet getSchemas( String sCatalog, String schema )
      throws SQLException
  {
    String selectCatalog = "SELECT ALL_USERS.USERNAME AS TABLE_SCHEM "
        + ", ALL_OBJECTS.OBJECT_NAME  AS TABLE_CATALOG "
        + "FROM SYS.ALL_USERS ALL_USERS,SYS.ALL_OBJECTS ALL_OBJECTS ";
    // The (+) makes an outer join on the owner, and the null test keeps the outer-joined rows
    // where no object matched.
    String whereCatalog = "WHERE ALL_OBJECTS.OWNER(+)=ALL_USERS.USERNAME "
        + "and (ALL_OBJECTS.OBJECT_TYPE = 'PACKAGE' or ALL_OBJECTS.OBJECT_TYPE is null)";
    String orderCatalog = "ORDER BY ALL_USERS.USERNAME, ALL_OBJECTS.OBJECT_NAME";
    // The statement is not closed here, because closing it would also close the result set it
    // returns. It is marked to close with that result set.
    Statement stat = connection.createStatement();

    // restrict catalog
    if( sCatalog != null )
    {
      // An empty catalog asks for schemas without a catalog, so only rows where no package matched
      // remain.
      if( sCatalog.length() == 0 )
      {
        whereCatalog += " and ALL_OBJECTS.OBJECT_TYPE is null ";
      }
      else
      {
        // quotes are doubled so the value stays a single SQL literal
        whereCatalog += " and ALL_OBJECTS.OBJECT_NAME ='" + sCatalog.replace( "'", "''" ) + "'";
      }
    }

    // restrict schema
    if( schema != null )
    {
      // The schema is matched with LIKE, so pattern characters such as % act as wildcards, with
      // '/' as escape like getSearchStringEscape. Quotes are doubled as for the catalog.
      whereCatalog += " and ALL_USERS.USERNAME LIKE '" + schema.replace( "'", "''" ) + "' ESCAPE '/' ";
    }

    String sql = selectCatalog + whereCatalog + orderCatalog;
    try
    {
      // After this call the statement closes itself once the returned result set is closed, so the
      // caller only has to close the result set.
      stat.closeOnCompletion();
      return stat.executeQuery( sql );
    }
    catch( SQLException e )
    {
      // No result set reaches the caller on failure, so nothing else would close the statement. It
      // is closed here before the original exception is passed on.
      stat.close();
      throw e;
    }
  }

  public boolean supportsStoredFunctionsUsingCallSyntax()
  {
    // Lets callers use the {call ...} escape for stored functions.
    return true;
  }

  public boolean autoCommitFailureClosesAllResultSets()
  {
    // A failed autocommit leaves open result sets open.
    return false;
  }

  /**
   * Builds a fixed table with one row per connection property. The values come from literals, not
   * from the current connection. Each row holds the name, the maximum length and the default as
   * strings, plus a description. An empty string stands where a row gives no length or default.
   * Rows come back in the order they are added.
   */
  public ResultSet getClientInfoProperties()
  {
    InMemoryResultSet mrs = new InMemoryResultSet( new String[]
    {
        "NAME", "MAX_LEN", "DEFAULT_VALUE", "DESCRIPTION"
    } );

    mrs.addRow( new Object[]
    {
        "alterSession", "5", "false",
        "If set to true, the driver alters the session depending on the clients locale."
    } );
    mrs.addRow( new Object[]
    {
        "caseSensitive", "5", "false",
        "If set to true, the driver treats column and table names case sensitive."
    } );
    mrs.addRow( new Object[]
    {
        "dedicated", "5", "false",
        "If set to true, the driver tries to get dedicated connections."
    } );
    mrs.addRow( new Object[]
    {
        "description", "", "", "For free use."
    } );
    mrs.addRow( new Object[]
    {
        "failover", "5", "false",
        "If set on true, the driver connects to set alternative hosts, if connecting failed."
    } );
    mrs.addRow( new Object[]
    {
        "host", "", "localhost", "The database host."
    } );
    mrs
        .addRow( new Object[]
        {
            "loadbalance", "5", "false",
            "If set on true, driver connects to one of the given hosts."
        } );
    mrs
        .addRow( new Object[]
        {
            "logging", "5", "false",
            "If set to true, the driver is calling DriverManager.setLogStream( System.out ) if no other logstream is set."
        } );
    mrs
        .addRow( new Object[]
        {
            "loginTimeout", "", "",
            "Override the value of DriverManager.getLoginTimeout()"
        } );
    mrs.addRow( new Object[]
    {
        "logonMode", "7", "normal",
        "Logon mode for the user sys ( normal, sysdba, sysoper )."
    } );
    mrs
        .addRow( new Object[]
        {
            "mapNumbers", "5", "true",
            "If set to true, getObject() on number column returns objects depending on the columns precision."
                + " If set to false it will return instances of BigDecimal always."
        } );
    mrs.addRow( new Object[]
    {
        "password", "", "tiger", "Password of the database user."
    } );
    mrs.addRow( new Object[]
    {
        "port", "5", "1521", "The port on which the server is listen"
    } );
    mrs.addRow( new Object[]
    {
        "program", "", "i-net Oranxo(tm)", "Program name (appears in v$session)."
    } );
    mrs
        .addRow( new Object[]
        {
            "queryTimeout",
            "",
            "",
            "Default value for Statement.setQueryTimeout(). Per default this value"
                + " is 5*logintimeout."
        } );
    mrs
        .addRow( new Object[]
        {
            "reportUnsupportedMethods", "5", "false",
            "If set to true the driver throws exceptions on unsupported methods."
        } );
    mrs
        .addRow( new Object[]
        {
            "service", "", "",
            "The network servicename of a database. See the service_names"
                + " parameter in init.ora (or init<dbName>.ora) file. If"
                + " you set both, sid and service name, the"
                + " service name will be used for connection."
        } );
    mrs.addRow( new Object[]
    {
        "sid", "", "orcl", "The insance name of the database."
    } );
    mrs.addRow( new Object[]
    {
        "sduSize", "5", "2920", "The maximum packet size the driver is sending."
    } );
    mrs
        .addRow( new Object[]
        {
            "streamstolob",
            "5",
            "false",
            "Change stream parameter to CLOB/BLOB parameter to make it compatible "
                + "with this data types. Without it streams are only compatible until 4000 bytes."
        } );
    mrs
        .addRow( new Object[]
        {
            "tables", "5", "false",
            "If set to true, the driver use temporary tables for "
                + "scrollable resultsets in case it cannot get the affected rowids."
        } );
    mrs.addRow( new Object[]
    {
        "tracePackets", "5", "false",
        "If set to true, the driver dumps out the network packets."
    } );
    mrs.addRow( new Object[]
    {
        "timestampToDate", "5", "false",
        "If the Java parameter Timestamp should convert to the Oracle"
            + " data type DATE. This both data types are not 100% compatible."
            + " For example for usage of indexes. This parameter has an effect"
            + " for PreparedStatement parameters and the ts escape clause."
    } );
    mrs.addRow( new Object[]
    {
        "user", "", "scott", "The database user."
    } );
    mrs
        .addRow( new Object[]
        {
            "opencursors", "", "300",
            "The value is only used if you have no access to the table v$parameter."
        } );
    return mrs;
  }

  // JDBC 4.0 compatibility
  public Object unwrap( Class iface ) throws SQLException
  {
    // The object is returned only when its own class is a subtype of iface, so asking for
    // DatabaseMetaData gives this object back.
    if( isWrapperFor( iface ) )
    {
      return this;
    }
    // Any other interface fails with SQL state 01000 through the driver's exception factory.
    throw OraDriver.factory.createSQLException( getClass().getName()
        + " does not implements " + iface.getName() + ".", "01000" );
  }

  public boolean isWrapperFor( Class iface )
  {
    // The check runs from iface toward this class, so any superclass or implemented interface,
    // Object included, matches. A null iface throws NullPointerException.
    return iface.isAssignableFrom( getClass() );
  }

  public ResultSet getFunctions( String catalog, String schemaPattern,
      String functionNamePattern )
  {
    return null;
  }

  public ResultSet getFunctionColumns( String catalog, String schemaPattern,
      String functionNamePattern, String columnNamePattern )
  {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  public boolean generatedKeyAlwaysReturned()
  {
    // Tells callers that valid generated key columns come back when a statement succeeds.
    return true;
  }

  public ResultSet getPseudoColumns( String catalog, String schemaPattern,
      String tableNamePattern, String columnNamePattern )
  {
    // Ignores all four arguments and returns an empty result with the twelve standard
    // pseudo-column headings, so callers can read the column layout but get no rows.
    return new InMemoryResultSet( new String[]
    {
        "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE",
        "COLUMN_SIZE", "DECIMAL_DIGITS", "NUM_PREC_RADIX", "COLUMN_USAGE",
        "REMARKS", "CHAR_OCTET_LENGTH", "IS_NULLABLE"
    } );
  }

}
