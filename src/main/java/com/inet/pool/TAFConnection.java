package com.inet.pool;

/**
 * A connection with transparent application failover: its FailoverListeners decide whether a
 * broken connection is reconnected.
 */
public interface TAFConnection {

  /**
   * Adds a FailoverListener to this connection.
   * 
   * @param failoverListener
   *          FailoverListener
   */
  void addFailoverListener(FailoverListener failoverListener);

  /**
   * Remove a specific FailoverListener.
   * 
   * @param failoverListener
   *          the listener to remove
   */
  void removeFailoverListener(FailoverListener failoverListener);

  /**
   * Get all FailoverListeners.
   * 
   * @return all FailoverListener of this connection, or null if there are none
   */
  FailoverListener[] getFailoverListener();

  /**
   * Remove all FailoverListeners.
   */
  void removeAllFailoverListener();

}
