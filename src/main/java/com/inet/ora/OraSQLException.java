package com.inet.ora;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.sql.SQLException;

/**
 * Exception of the driver. Messages of driver errors (error code 0) start with "[OraDriver] ", messages of errors
 * with an error code start with "[Oracle] ".
 */
public abstract class OraSQLException extends SQLException {

    /**
     * Use S1000 as default SQL state, if we do not have another explanation with it
     */
    public static final String GENERAL_ERROR = "S1000";

    /**
     * the nested exception
     */
    private Throwable cause;

    /**
     * Create a new OraSQLException wrapping another exception.
     * 
     * @param connection
     *            OraConnection, for FailOver Support
     * @param cause
     *            the nested exception
     */
    OraSQLException(OraConnection connection, Throwable cause) {
        // Cause messages shorter than 20 characters are replaced by cause.toString(), which adds
        // the class name. I/O failures other than InterruptedIOException get SQLState 08S01, which
        // the cursor pool treats as a closed connection. Everything else gets GENERAL_ERROR.
        super("[OraDriver] "
                + (connection != null ? "#" + connection.connectionNumber + " " : "")
                + ((cause.getMessage() != null && cause.getMessage().length() >= 20) ? cause.getMessage() : cause.toString()),
        						cause instanceof IOException && !(cause instanceof InterruptedIOException) ? "08S01" : GENERAL_ERROR);
        this.cause = cause;
        initCause(cause);
    }

    /**
     * Create a new OraSQLException with a simple text.
     * 
     * @param connection
     *            OraConnection, for FailOver Support
     * @param reason
     *            the error text for the error
     * @param sqlState
     *            the sql state
     * @param errorcode
     *            the error code of the driver
     */
    OraSQLException(OraConnection connection, String reason, String sqlState, int errorcode) {
        // Error code 0 marks driver errors and selects the "[OraDriver] " prefix; any other code
        // gets "[Oracle] ".
        super(((errorcode == 0) ? "[OraDriver] " : "[Oracle] ")
                + (connection != null ? "#" + connection.connectionNumber + " " : "")
                + reason, sqlState, errorcode);
    }

    /**
     * Print a stack trace from where the error exception or one of it´s causes was created.
     * 
     * @param stream
     *            PrintWriter to use for output
     */
    public void printStackTrace(PrintWriter stream) {
        if (cause == null) {
            super.printStackTrace(stream);
        } else {
            // With a cause, only this exception's message line is printed, then the full trace of
            // the cause. Locking the stream keeps both together when threads share it.
            synchronized (stream) {
                stream.println(this);
                cause.printStackTrace(stream);
            }
        }
    }

    /**
     * Print a stack trace from where the error exception or one of it´s causes was created.
     * 
     * @param stream
     *            PrintStream to use for output
     */
    public void printStackTrace(PrintStream stream) {
        if (cause == null) {
            super.printStackTrace(stream);
        } else {
            synchronized (stream) {
                stream.println(this);
                cause.printStackTrace(stream);
            }
        }
    }

    /**
     * Print a stack trace from where the error exception or one of it´s causes was created.
     */
    public void printStackTrace() {
        // Goes through the PrintStream overload so the cause is printed too.
        printStackTrace(System.err);
    }
}
