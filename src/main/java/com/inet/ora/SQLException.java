/*
 * Wraps any Throwable as a java.sql.SQLException that takes its message and SQL state from the
 * cause. When the stack trace is printed, the cause's trace is printed after this exception's own
 * line.
 */
package com.inet.ora;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * SQLException of this driver that wraps another Throwable.
 */
public class SQLException extends java.sql.SQLException{

    private Throwable _cause;

    SQLException( Throwable cause ){
        // A null message, or one under 20 characters, is replaced by cause.toString(). For
        // example, a ConnectException with the message "refused" becomes
        // "java.net.ConnectException: refused" with state 08S01. An InterruptedIOException gets a
        // null state.
        super( cause.getMessage() == null || cause.getMessage().length() < 20 ? cause.toString() : cause.getMessage(), ( cause instanceof IOException && !( cause instanceof InterruptedIOException ) ) ? "08S01" : null );
        _cause = cause;
    }

    public void printStackTrace( PrintWriter s ){
        if( _cause == null ){
            super.printStackTrace( s );
        }else{
            // Locking the writer keeps both parts together when other threads also lock it.
            synchronized( s ){
                s.println( this );
                _cause.printStackTrace( s );
            }
        }
    }

    public void printStackTrace(){
        printStackTrace( System.err );
    }

    public void printStackTrace( PrintStream ps ){
        if( _cause == null ){
            super.printStackTrace( ps );
        }else{
            synchronized( ps ){
                ps.println( this );
                _cause.printStackTrace( ps );
            }
        }
    }
}
