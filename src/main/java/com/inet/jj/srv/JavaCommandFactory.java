package com.inet.jj.srv;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Factory for every call of an executed JavaCommand in one Connection.
 */
public class JavaCommandFactory  {
    
    /**
     * Prepare a JavaCommand
     * @param dc the database connection
     * @return the created JavaCommand Object
     * @throws SQLException if this fails
     */
    public JavaCommand prepareCommand(Connection dc) throws SQLException {
        // The base class always throws, so a factory overrides each prepare method its clients
        // call.
        throw new SQLException( "Method not implemented." ); 
    }

    /**
     * Prepare a JavaCommand
     * @param resultSetConcurrency concurrency of result set - can be ignored
     * @param resultSetType type of the result Set - can be ignored
     * @param dc the database connection
     * @return the created JavaCommand Object
     * @throws SQLException if this fails
     */
    public JavaCommand prepareCommand( Connection dc, int resultSetType, int resultSetConcurrency ) throws SQLException {
        // Does not delegate to prepareCommand(Connection); it throws on its own.
        throw new SQLException( "Method not implemented." ); 
    }

    /**
     * Prepare a JavaCommand as CallableStatement
     * @param dc the database connection
     * @return the created JavaCommand Object
     * @throws SQLException if this fails
     */
    public JavaCommand prepareCallCommand( Connection dc ) throws SQLException {
        // The callable form; it throws unless overridden.
        throw new SQLException( "Method not implemented." ); 
    }

    /**
     * Prepare a JavaCommand as CallableStatement
     * @param resultSetConcurrency concurrency of result set - can be ignored
     * @param resultSetType type of the result Set - can be ignored
     * @param dc the database connection
     * @return the created JavaCommand Object
     * @throws SQLException if this fails
     */
    public JavaCommand prepareCallCommand( Connection dc, int resultSetType, int resultSetConcurrency ) throws SQLException {
        // Also throws unless overridden, independent of the two-argument callable form.
        throw new SQLException( "Method not implemented." ); 
    }
    
}
