/*
 * Turns any throwable of the pool layer into a SQLException so that callers need only one catch
 * type.
 */
package com.inet.pool;

import java.sql.SQLException;

/**
 * Converts throwables of the pool layer to SQLExceptions.
 */
final class PoolExceptions {

  private PoolExceptions() {
  }

  /**
   * Get a SQLException for the throwable.
   * 
   * @param th
   *          any throwable
   * @return th itself if it is a SQLException, else a new SQLException with its message and th
   *         as cause
   */
  static SQLException wrap(Throwable th) {
    if (th instanceof SQLException) {
      return (SQLException) th;
    }
    // The cause is kept; a throwable without a message gives a SQLException with a null message.
    return new SQLException(th.getMessage(), th);
  }

}
