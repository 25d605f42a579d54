/*
 * Shared unwrap logic for pool wrappers. A wrapper passes itself and its delegate, and both calls
 * test the same three candidates in the same order.
 */
package com.inet.pool;

import java.sql.SQLException;
import java.sql.Wrapper;

/**
 * unwrap and isWrapperFor of the pool's wrappers: the wrapper itself, else the wrapped object,
 * else what the wrapped object unwraps to.
 */
final class WrapperSupport {

  private WrapperSupport() {
  }

  /**
   * @see java.sql.Wrapper#unwrap(Class)
   */
  static <T> T unwrap(Object proxy, Wrapper wrapped, Class<T> iface) throws SQLException {
    // The proxy is tested first, so it wins whenever both it and the wrapped object match iface.
    if (iface.isInstance(proxy)) {
      return iface.cast(proxy);
    }
    if (iface.isInstance(wrapped)) {
      return iface.cast(wrapped);
    }
    return wrapped.unwrap(iface);
  }

  /**
   * @see java.sql.Wrapper#isWrapperFor(Class)
   */
  static boolean isWrapperFor(Object proxy, Wrapper wrapped, Class<?> iface) throws SQLException {
    return iface.isInstance(proxy) || iface.isInstance(wrapped) || wrapped.isWrapperFor(iface);
  }

}
