package com.inet.pool;

/**
 * Failover listener that retries with a delay until a timeout has expired
 */
final class ReconnectFailoverListener implements FailoverListener
{
  /**
   * Reconnect fail over timeout in seconds
   */
  private int timeoutSeconds = 0;
  
  /**
   * Start of the reconnect
   */
  private long failoverStartTime = 0;

  /**
   * Delay for retries time in milliseconds
   */
  private int retryDelayMillis = 0;

  /**
   * @param timeoutSeconds timeout in seconds 
   * @param retryDelayMillis delay in milli seconds until a retry is done
   */
  ReconnectFailoverListener( int timeoutSeconds, int retryDelayMillis )
  {
    this.timeoutSeconds = timeoutSeconds;
    this.retryDelayMillis = retryDelayMillis;
  }

  /**
   * Handles the failover events
   * @param event
   *          the event that occurred
   * @return false if event handling should be terminated
   */
  public final boolean handleFailoverEvent( FailoverEvent event )
  {
    switch( event.getEventType() )
    {
      // FO_BEGIN sets the start time that the FO_ERROR timeout check measures from; until it
      // arrives that start is 0, so any nonzero timeout has already expired.
      case FailoverEvent.FO_BEGIN :
        // remember the start of the failover
        failoverStartTime = System.currentTimeMillis();
        return true;
      case FailoverEvent.FO_END :
        return true;
      // A timeout of 0 retries without limit. Elapsed time is truncated to whole seconds, so a 5
      // second timeout gives up from 5000 ms on.
      case FailoverEvent.FO_ERROR :
        // give up once the timeout has expired
        if( timeoutSeconds != 0 && ( System.currentTimeMillis() - failoverStartTime ) / 1000 >= this.timeoutSeconds )
        {
          return false;
        }
        if( retryDelayMillis > 0 )
        {
          try
          {
            // An interrupt ends the retries, and the thread's interrupt flag is set again.
            Thread.sleep( retryDelayMillis );
          }
          catch( InterruptedException e )
          {
            Thread.currentThread().interrupt();
            return false;
          }

        }
        return true;
    }
    return true;
  }
}
