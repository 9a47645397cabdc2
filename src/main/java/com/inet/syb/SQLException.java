/*
 * Wraps any Throwable as a java.sql.SQLException, keeping it as the cause so that printed stack
 * traces show the cause's trace.
 */
package com.inet.syb;

import java.io.PrintStream;
import java.io.PrintWriter;

public class SQLException extends java.sql.SQLException {
  private Throwable cause;

  SQLException(Throwable cause) {
    // A null message or one under 20 characters gives toString() instead, which adds the class
    // name.
    super(cause.getMessage()==null || cause.getMessage().length()<20 ? cause.toString() : cause.getMessage());
    this.cause = cause;
  }

  @Override
  public void printStackTrace(PrintWriter s) {
    if (this.cause == null)
      super.printStackTrace(s);
    else
      synchronized (s) {
        // The lock on the stream keeps this line and the cause's trace together.
        s.println(this);
        this.cause.printStackTrace(s);
      }
  }

  @Override
  public void printStackTrace(PrintStream s) {
    if (this.cause == null)
      super.printStackTrace(s);
    else
      synchronized (s) {
        s.println(this);
        this.cause.printStackTrace(s);
      }
  }

  @Override
  public void printStackTrace() {
    // Goes through the PrintStream overload, so the cause's trace is printed too.
    printStackTrace(System.err);
  }
}
