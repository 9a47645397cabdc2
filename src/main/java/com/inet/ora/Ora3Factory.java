/*
 * Maps each OraFactory creation call to one concrete class: Ora3 classes for connections,
 * statements, result sets and metadata, Ora2 classes for LOBs backed by a server locator, and
 * ClobImpl or BlobImpl for LOBs built in memory. The class holds no fields, so every call just
 * builds a new object from its arguments. The SQLException overloads without a connection pass
 * null on to the overloads that take one. Those fill in SQLState S1000 and vendor code 0 where
 * they are missing, and all of them end in an Ora3SQLException.
 */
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
 * Factory for handling the instanciation of the different JDBC objects depending on the JDBC version running.
 * 
 */
public class Ora3Factory implements OraFactory	{

	/**
	 * Builds a connection with no server link, through the no-argument constructor that
	 * Ora3Connection keeps for factory use.
	 */
	public OraConnection createConnection()	{
		return new Ora3Connection();
	}


	public OraConnection createConnection( OraDriver driver, Properties parameter, Socket socket ) throws SQLException	{
		return new Ora3Connection( driver, parameter, socket );
	}


	public OraDatabaseMetaData createDatabaseMetaData( OraConnection con )	{
		return new Ora3DatabaseMetaData( con );
	}


	/**
	 * The three statement kinds all take the same connection; the prepared and callable kinds also
	 * keep the SQL text they are given.
	 */
	public OraStatement createStatement( OraConnection con ) throws SQLException	{
		return new Ora3Statement( con );
	}

	public OraPreparedStatement createPreparedStatement( OraConnection con, String sql ) throws SQLException	{
		return new Ora3PreparedStatement( con, sql );
	}

	public OraCallableStatement createCallableStatement( OraConnection con, String sql ) throws SQLException	{
		return new Ora3CallableStatement( con, sql );
	}

	/**
	 * Parameter metadata is the shared OraParameters class, since no Ora3 subclass is chosen here.
	 */
	public OraParameters createParameterMetaData( OraConnection con, String sql ) throws SQLException	{
		return new OraParameters ( con, sql );
	}


	public OraResultSet createResultSet()	{
		return new Ora3ResultSet();
	}


	public OraResultSet createResultSet( OraStatement statement, OraColumnDescription colDesc, OraPreparePoolEntry poolEntry ) throws SQLException	{
		return new Ora3ResultSet( statement, colDesc, poolEntry );
	}


	public OraResultSetMetaData createResultSetMetaData( OraConnection con, OraColumnDescription colDesc )	{
		return new Ora3ResultSetMetaData( con, colDesc );
	}


	/**
	 * LOBs backed by a server locator use the Ora2 classes, bound to con, column, table and row
	 * id. The locator-free create methods below build in-memory ClobImpl or BlobImpl values
	 * instead.
	 */
	public Clob createClob_withLocator( OraConnection con, byte[] locator, String col, String tab, byte[] rowId ) throws SQLException	{
		return new Ora2Clob( con, locator, col, tab, rowId );
	}

	public Clob createClob( String string ){
		return new ClobImpl( string );
	}

	public Clob createClob( byte[] bytes ){
		return new ClobImpl( bytes );
	}

	public Clob createClob( char[] characters ){
		return new ClobImpl( characters );
	}

	public Clob createClob( InputStream inputstream) throws IOException{
		return new ClobImpl( inputstream );
	}

	public Clob createClob( InputStream inputstream, int byteCount ) throws IOException{
		return new ClobImpl( inputstream, byteCount );
	}

	public Clob createClob( Reader reader, int charCount ) throws SQLException {
		return new ClobImpl( reader, charCount );
	}

	public Clob createClob(){
		return new ClobImpl();
	}

	public Blob createBlob_withLocator( OraConnection con, byte[] locator, String col, String tab, byte[] rowId ) throws SQLException	{
		return new Ora2Blob( con, locator, tab, col, rowId );
	}

	/**
	 * A BFILE locator needs only the connection and the locator, with no column, table or row id
	 * as the other locator LOBs need.
	 */
	public Blob createBlobFile( OraConnection con, byte[] locator ) throws SQLException	{
		return new Ora2Bfile( con, locator );
	}

	public Blob createBlob( InputStream inStream, int length ) throws SQLException {
		return new BlobImpl( inStream, length );
	}

	public Blob createBlob( byte[] bytes ){
		return new BlobImpl( bytes );
	}

	public Blob createBlob( InputStream inStream ) throws IOException {
		return new BlobImpl( inStream );
	}

	public Blob createBlob( String string ){
		return new BlobImpl( string );
	}

	public Blob createBlob(){
		return new BlobImpl();
	}
	
	public Ora3Savepoint createSavepoint( String name ){
		return new Ora3Savepoint( name );
	}


	/**
	 * The cast picks the overload that takes a connection, so a Throwable is wrapped there or
	 * returned as it is.
	 */
	public SQLException createSQLException( Throwable e )	{
		return createSQLException( (OraConnection)null, e );
	}


	/**
	 * The cast is needed here, because a bare null with a String would match both (String, String)
	 * and (OraConnection, String), and the compiler would reject the call as ambiguous.
	 */
	public SQLException createSQLException( String reason )	{
		return createSQLException( (OraConnection)null, reason );
	}


	public SQLException createSQLException( String reason, String sqlState )	{
		return createSQLException( null, reason, sqlState );
	}


	public SQLException createSQLException( String reason, String sqlState, int vendorCode )	{
		return createSQLException( null, reason, sqlState, vendorCode );
	}
	
	public SQLException createSQLException ( OraConnection con, Throwable e ){
	  	// An exception that already is a SQLException comes back as the same object, and con is
	  	// not used; any other Throwable is wrapped together with con.
	  	return ( e instanceof SQLException )? (SQLException)e: new Ora3SQLException( con, e );
	}

	public SQLException createSQLException( OraConnection con, String reason ){
	 	// Example: createSQLException("x") calls (null, "x"), then (null, "x", "S1000"), then
	 	// (null, "x", "S1000", 0), which builds the Ora3SQLException.
	 	return createSQLException( con, reason, "S1000" );
	}

	public SQLException createSQLException( OraConnection con, String reason, String sqlState ){
		return createSQLException( con, reason, sqlState, 0 );
	}

	public SQLException createSQLException( OraConnection con, String reason, String sqlState, int vendorCode ){
		return new Ora3SQLException( con, reason, sqlState, vendorCode );
	}

	/**
	 * The declared return type is Ora2MemoryResultSet, but the object is always an
	 * Ora3MemoryResultSet.
	 */
	public Ora2MemoryResultSet createMemoryResultSet(){
		return new Ora3MemoryResultSet();
	}

	public Ora2MemoryResultSet createMemoryResultSet( OraStatement statement, OraColumnDescription colDesc, OraPreparePoolEntry poolEntry ) throws SQLException {
		return new Ora3MemoryResultSet( statement, colDesc, poolEntry );
	}

	/**
	 * The rows vector is handed on as it is, so the new result set reads the rows already loaded
	 * into it.
	 */
	public Ora2MemoryResultSet createMemoryResultSet( OraStatement statement, OraColumnDescription colDesc, OraPreparePoolEntry poolEntry, Vector rows, String sql ) throws SQLException {
		return new Ora3MemoryResultSet( statement, colDesc, poolEntry, rows, sql );
	}

	/**
	 * All arguments, including updatable and parameters, are passed unchanged.
	 */
	public Ora2NonMemoryResultSet createNonMemoryResultSet( OraStatement statement, OraColumnDescription colDesc, OraPreparePoolEntry poolEntry, Vector rowIds, String sqlText, boolean updatable, OraParameters parameters ) throws SQLException {
		return new Ora3NonMemoryResultSet( statement, colDesc, poolEntry, rowIds, sqlText, updatable, parameters );
	}

	/**
	 * The pooled connection wraps con together with the given properties and data source.
	 */
	public OraOptXConnection createOraOptXConnection( OraConnection con, Properties prop, XDataSource data )throws SQLException{
		return new Ora3OptXConnection( con, prop, data );
	}
}
