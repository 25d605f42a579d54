package com.inet.pool;

/**
 * A listener that a ProxyConnection asks whether to go on reconnecting after its physical
 * connection broke. It is registered with TAFConnection.addFailoverListener or named by the
 * connection property failoverListener (a class with a public no-arg constructor).
 */
public interface FailoverListener {

  /**
   * Handle a failover event.
   * 
   * @param event
   *          the event with the type FO_BEGIN, FO_END or FO_ERROR
   * @return true if a (further) reconnect attempt should be made, false to give up
   */
  boolean handleFailoverEvent(FailoverEvent event);

}
