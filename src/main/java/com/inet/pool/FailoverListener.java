package com.inet.pool;

/**
 * Receives the failover events of a pooled connection handle. Register it with
 * PoolManager.addFailoverListener, or name the class in the failoverListener property.
 */
public interface FailoverListener {

    /**
     * Called for FailoverEvent.FO_BEGIN, FO_END and FO_ERROR.
     * @param event the event that occurred
     * @return true if the connection should (again) try to reconnect
     */
    boolean handleFailoverEvent(FailoverEvent event);
}
