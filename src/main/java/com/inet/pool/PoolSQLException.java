/*
 * Wraps a throwable that is not an SQLException, keeping it as the cause, so it can pass through
 * JDBC methods. toSQLException is the entry point. The printStackTrace overrides print the
 * wrapper's line followed by the cause's full trace.
 */
package com.inet.pool;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * PoolSQLException is used to wrap any non-SQLException throwable into an SQLException
 */
public class PoolSQLException extends SQLException {

    private final Throwable cause;

    PoolSQLException(String message, Throwable cause) {
        super(message);
        this.cause = cause;
    }

    PoolSQLException(Throwable cause) {
        // A message of 20 or more characters is used alone; a shorter or null one gives way to
        // toString, which adds the class name, so a SocketTimeoutException with message timeout
        // yields java.net.SocketTimeoutException: timeout.
        super(
                cause.getMessage() != null && cause.getMessage().length() >= 20 ? cause.getMessage() : cause.toString());
        this.cause = cause;
    }

    @Override
    public void printStackTrace(PrintWriter pw) {
        if (cause == null) {
            super.printStackTrace(pw);
        } else {
            // Holding the writer's monitor keeps the wrapper's line and the cause's trace
            // together.
            synchronized (pw) {
                pw.println(this);
                cause.printStackTrace(pw);
            }
        }
    }

    @Override
    public void printStackTrace(PrintStream ps) {
        if (cause == null) {
            super.printStackTrace(ps);
        } else {
            synchronized (ps) {
                ps.println(this);
                cause.printStackTrace(ps);
            }
        }
    }

    /*
     * Prints to System.err through the overridden stream variant.
     */
    @Override
    public void printStackTrace() {
        printStackTrace(System.err);
    }

    static SQLException toSQLException(Throwable t) {
        if (t instanceof SQLException) {
            return (SQLException) t;
        }
        // Errors are rethrown as they are and never turned into an SQLException.
        if (t instanceof Error) {
            throw (Error) t;
        }
        PrintStream log;
        // The trace is printed only when DriverManager has a log stream set.
        if ((log = DriverManager.getLogStream()) != null) {
            t.printStackTrace(log);
        }
        return new PoolSQLException(t);
    }

}
