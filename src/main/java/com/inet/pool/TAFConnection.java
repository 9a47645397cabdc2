package com.inet.pool;

/**
 * A connection that supports transparent application failover through FailoverListeners.
 */
public interface TAFConnection {

    void addFailoverListener(FailoverListener failoverListener);

    void removeFailoverListener(FailoverListener failoverListener);

    FailoverListener[] getFailoverListener();

    void removeAllFailoverListener();
}
