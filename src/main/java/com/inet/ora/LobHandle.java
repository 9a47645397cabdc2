package com.inet.ora;

import java.sql.SQLException;

/**
 * A LobHandle holds the connection and the locator of a blob or clob object.
 */
class LobHandle{

    OraConnection connection = null;
    
    byte[] locator= null;
    
    String columnName;
    
    String tableName;
    
    byte[] data;

    
    LobHandle(){
    }

    /** Frees a temporary LOB on the server; after that the handle has no locator. */
    void release() throws SQLException{
        if( locator != null ) {
            connection.protocol.lobFree( locator );
            locator = null;
        }
    }
   
    /**
     * Returns the length of the LOB, requested over the connection.
     */
    public long length() throws SQLException{
        try{
            // Any exception, including one from a missing connection, is rethrown as an
            // SQLException.
            return connection.lobRequest( locator, 1, false, 1L, 1L, null, null );
        } catch( Exception e ) {
            throw OraDriver.factory.createSQLException( e );
        }
    }
    
}
