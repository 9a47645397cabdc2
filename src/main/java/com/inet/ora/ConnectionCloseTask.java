package com.inet.ora;

/**
 * Task to execute close connection
 *
 */
class ConnectionCloseTask implements Runnable {

  private OraConnection connection;

  /**
   * @param connection the connection to close
   */
  ConnectionCloseTask( OraConnection connection ) {
    this.connection = connection;
  }

  /**
   * @see java.lang.Runnable#run()
   */
  public void run() {
      // This runs on the executor's thread, not on the thread that called abort.
      connection.close();
  }
  
}
