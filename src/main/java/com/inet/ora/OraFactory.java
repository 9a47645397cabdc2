package com.inet.ora;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.Socket;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * This factory is used to create all needed objects from this driver.
 * Depending on the available classes, Ora4Factory or Ora3Factory is used.
 */
public interface OraFactory {
  
  /**
   * create an object
   * 
   * @return the object
   */
  OraConnection createConnection();

  /**
   * create an object
   * 
   * @param driver the driver instance
   * @param properties  the connection list with user, password and so on
   * @param socket      open socket to the server
   * 
   * @return the object
   */
  OraConnection createConnection( OraDriver driver, Properties properties, Socket socket  ) throws SQLException; 
  
  /**
   * create an object
   * 
   * @param connection the connection for which the metadata object is used
   * 
   * @return the object
   */
  OraDatabaseMetaData createDatabaseMetaData( OraConnection connection );

  /**
   * create an object
   * 
   * @param connection the connection for which the statement is created
   * 
   * @return the object
   */
  OraStatement createStatement( OraConnection connection ) throws SQLException;

  /**
   * create an object
   * 
   * @param connection the connection for which the statement is created
   * @param sql        the sql string
   * 
   * @return the object
   */
  OraPreparedStatement createPreparedStatement( OraConnection connection, String sql ) throws SQLException;

  /**
   * create an object
   * 
   * @param connection the connection for which the statement is created
   * @param sql        the sql string
   * 
   * @return the object
   */
  OraCallableStatement createCallableStatement( OraConnection connection, String sql ) throws SQLException;
  
  /**
   * create an object
   * 
   * @param connection   the connection for which the parameter metadata is for
   * @param name         the statement name
   * 
   * @return the object
   */
  OraParameters createParameterMetaData( OraConnection connection, String name ) throws SQLException;
  
  /**
   * create an object
   * 
   * @return the object
   */
  OraResultSet createResultSet();
  
  /**
   * create an object
   * 
   * @param statement  the statement with this result set
   * @param desc       the definition of the result set
   * @param prepared   statement is prepared
   * 
   * @return the object
   */
  OraResultSet createResultSet( OraStatement statement, OraColumnDescription desc, OraPreparePoolEntry prepared ) throws SQLException;
  
  /**
   * create an object
   * 
   * @param connection the connection for which the statement is created
   * @param desc       the definition of the result set 
   * 
   * @return the object
   */
  OraResultSetMetaData createResultSetMetaData( OraConnection connection, OraColumnDescription desc );
  
  /**
   * create an object
   * 
   * @return the object
   */
  Clob createClob();
  
  /**
   * create an object
   * 
   * @param connection  the connection for which the metadata object is used
   * @param locator     the locator to the database data
   * @param schemaName  the name of the table
   * @param columnName  the column in the select statement
   * 
   * @return the object
   */
  Clob createClob_withLocator(OraConnection connection, byte[] locator, String schemaName, String columnName, byte[] clientLocator) throws SQLException;
  
  /**
   * create an object
   * 
   * @param value text of the lob
   * 
   * @return the object
   */
  Clob createClob( String value );
  
  /**
   * create an object
   * 
   * @param value text of the lob
   * 
   * @return the object
   */
  Clob createClob( byte[] value );

  /**
   * create an object
   * 
   * @param value text of the lob
   * 
   * @return the object
   */
  Clob createClob( char[] value );
  
  /**
   * create an object
   * 
   * @param input Inputstream as source for the clob
   *
   * @return the object
   */
  Clob createClob( InputStream input ) throws IOException;

  /**
   * create an object
   * 
   * @param input Inputstream as source for the clob
   * @param size  size of the input
   * 
   * @return the object
   */
  Clob createClob( InputStream input, int size ) throws IOException;  
  
  /**
   * create an object
   * 
   * @param value text of the lob
   * @param size  size of the lob
   * 
   * @return the object
   */
  Clob createClob( Reader value, int size ) throws SQLException;  
    
  /**
   * create an object
   * 
   * @param connection  the connection for which the metadata object is used
   * @param locator     the locator to the database data
   * @param schemaName  the name of the table
   * @param columnName  the column in the select statement
   * 
   * @return the object
   */
  Blob createBlob_withLocator( OraConnection connection, byte[] locator, String schemaName, String columnName, byte[] clientLocator ) throws SQLException;
 
  /**
   * create an object for reading blob data from a file
   * 
   * @param connection  the connection for which the metadata object is used
   * @param locator     the locator to the database data
   * 
   * @return the Blob object
   */
  Blob createBlobFile( OraConnection connection, byte[] locator ) throws SQLException;
  
  /**
   * create an object
   * 
   * @param stream to the data
   * @param size   size of the lob
   * 
   * @return the object
   */
  Blob createBlob( InputStream stream, int size ) throws SQLException;
  
  /**
   * create an object
   * 
   * @param value data of the blob
   * 
   * @return the object
   */
  Blob createBlob( byte[] value );
  
  /**
   * create an object
   * 
   * @param input   inputstream for the data
   * 
   * @return the object
   */
  Blob createBlob( InputStream input ) throws IOException;
  
  /**
   * create an object
   * 
   * @param value data of the blob
   * 
   * @return the object
   */
  Blob createBlob( String value );
  
  /**
   * create an object
   * 
   * @return the object
   */
  Blob createBlob();
  
  /**
   * create an object
   * 
   * @return the object
   */
  Ora2MemoryResultSet createMemoryResultSet();
  
  /**
   * create an object
   * 
   * @param statement      the statement with this result set
   * @param desc           the definition of the result set
   * @param preparedEntry  the statement id on the server
   * 
   * @return the object
   */
  Ora2MemoryResultSet createMemoryResultSet(OraStatement statement, OraColumnDescription desc, OraPreparePoolEntry preparedEntry) throws SQLException;

  /**
   * create an object
   * 
   * @param statement      the statement with this result set
   * @param desc           the definition of the result set
   * @param preparedEntry  the statement id on the server
   * @param rows           vector of rows
   * @param cursorName     name of the cursor
   * 
   * @return the object
   */
  Ora2MemoryResultSet createMemoryResultSet( OraStatement statement, OraColumnDescription desc,
                                                    OraPreparePoolEntry preparedEntry, Vector rows, String cursorName ) throws SQLException;
  
  /**
   * create an object
   * 
   * @param statement      the statement with this result set
   * @param desc           the definition of the result set
   * @param preparedEntry  the statement id on the server
   * @param rowids         the rowids 
   * @param cursorName     name of the cursor
   * 
   * @return the object
   */
  Ora2NonMemoryResultSet createNonMemoryResultSet(OraStatement statement, OraColumnDescription desc, OraPreparePoolEntry preparedEntry,
                                                  Vector rowids, String cursorName, boolean updatable, OraParameters params) throws SQLException;
  
  /**
   * create an object
   *
   * @param name savepoint name; null for a unnamed savepoint
   *
   * @return the object
   */
  Ora3Savepoint createSavepoint( String name );

  /**
   * create an object
   * 
   * @param me the caused exception
   * 
   * @return the object
   */
  SQLException createSQLException( Throwable me );
  
  /**
   * create an object
   * 
   * @param reason the exception reason
   * 
   * @return the object
   */
  SQLException createSQLException( String reason );
  
  /**
   * create an object
   * 
   * @param reason   the exception reason
   * @param SQLState the SQL sate
   * 
   * @return the object
   */
  SQLException createSQLException( String reason, String SQLState );
  
  /**
   * create an object
   * 
   * @param reason       the exception reason
   * @param SQLState     the SQL sate
   * @param vendorCode   the id of the exception in the data source
   * 
   * @return the object
   */
  SQLException createSQLException( String reason, String SQLState, int vendorCode );
  
  /**
   * create an object
   * 
   * @param connection  the connection for which the metadata object is used
   * @param me          the caused exception
   * 
   * @return the object
   */
  SQLException createSQLException( OraConnection connection, Throwable me );
  
  /**
   * create an object
   * 
   * @param connection  the connection for which the metadata object is used
   * @param reason      the exception reason
   * 
   * @return the object
   */
  SQLException createSQLException( OraConnection connection, String reason );
  
  /**
   * create an object
   * 
   * @param connection  the connection for which the metadata object is used
   * @param reason      the exception reason
   * @param SQLState    the SQL sate
   * 
   * @return the object
   */
  SQLException createSQLException( OraConnection connection, String reason, String SQLState );
  
  /**
   * create an object
   * 
   * @param connection  the connection for which the metadata object is used
   * @param reason      the exception reason
   * @param SQLState    the SQL sate
   * @param vendorCode  the id of the exception in the data source
   * 
   * @return the object
   */
  SQLException createSQLException( OraConnection connection, String reason, String SQLState, int vendorCode );
  
  /**
   * create an object
   * 
   * @param connection  the connection for which the metadata object is used
   * @param properties  connection properties
   * @param xid         the XA data source
   * 
   * @return the object
   */
  OraOptXConnection createOraOptXConnection( OraConnection connection, Properties properties, XDataSource xid ) throws SQLException;
  
}//OraFactory
