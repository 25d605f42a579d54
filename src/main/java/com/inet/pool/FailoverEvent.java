/*
 * Carries one of three event types, FO_BEGIN, FO_END or FO_ERROR, from a ProxyConnection to its
 * FailoverListeners. The ProxyConnection is the event source.
 */
package com.inet.pool;

import java.util.EventObject;

/**
 * An event that a ProxyConnection sends to its FailoverListeners while it reconnects. The source
 * is the ProxyConnection.
 */
public class FailoverEvent extends EventObject {

  /**
   * A broken connection was detected and the reconnection begins.
   */
  public static final int FO_BEGIN = 1;

  /**
   * The connection and its statements were restored.
   */
  public static final int FO_END = 2;

  /**
   * A reconnect attempt failed.
   */
  public static final int FO_ERROR = 3;

  /**
   * event type FO_BEGIN, FO_END or FO_ERROR
   */
  private final int type;

  /**
   * Create an event of the given type.
   * 
   * @param connection
   *          the connection that fails over
   * @param type
   *          FO_BEGIN, FO_END or FO_ERROR
   */
  public FailoverEvent(ProxyConnection connection, int type) {
    // EventObject rejects a null source with IllegalArgumentException.
    super(connection);
    // The type is stored as given and is not checked against the three constants.
    this.type = type;
  }

  /**
   * Create an FO_ERROR event for a failed reconnect attempt.
   * 
   * @param connection
   *          the connection that fails over
   * @param e
   *          the exception of the failed attempt
   */
  public FailoverEvent(ProxyConnection connection, Exception e) {
    this(connection, FO_ERROR);
  }

  /**
   * Get the type of this event.
   * 
   * @return FO_BEGIN, FO_END or FO_ERROR
   */
  public int getEventType() {
    return type;
  }

}
