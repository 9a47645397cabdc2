package com.inet.pool;

import java.util.EventObject;

/**
 * An event occurred if a connection fails over, or fail over is done.
 *
 */
public class FailoverEvent extends EventObject {

  /** event type */
  private int eventType;

  /** exception if event type is FO_ERROR */
  private Exception exception;


  {
    // The exception stays null for begin and end events, and only the exception constructor sets
    // it.
    exception = null;
  }

  /** type constant for failover begin */
  public static final int FO_BEGIN = 1;

  /** type constant for failover end */
  public static final int FO_END = 2;

  /** type constant for error occured */
  public static final int FO_ERROR = 3;

  /**
   * Constructor
   *
   * @param connection
   *          object affected by the failover, e.g. the connection that failed
   * @param eventType
   *          event type
   */
  public FailoverEvent( Object connection, int eventType ) {
    super( connection );
    // The event type is not checked, so any int is stored.
    this.eventType = eventType;
  }

  /**
   * Constructor
   *
   * @param connection
   *          source connection with the connection that failed
   * @param e
   *          failover exception
   */
  public FailoverEvent( Object connection, Exception e ) {
    super( connection );
    exception = e;
    // An event carrying an exception is always of type FO_ERROR.
    eventType = FO_ERROR;
  }

  /** @return the event type */
  public int getEventType() {
    return eventType;
  }

  /** @return the occurred exception */
  public Exception getException() {
    // This is null unless the event was created with an exception.
    return exception;
  }

}
