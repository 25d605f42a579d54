/*
 * Wraps one JDBC Statement of a ProxyConnection; most calls first check that the owner is still
 * open and then pass through to the delegate. The execute methods mark the owner active while they
 * run. They hand any SQLException to owner.handleBrokenConnection before rethrowing it, so the
 * connection can mark itself broken or try a failover reconnect. Each instance registers itself in
 * owner.statements, which lets a reconnect swap in a new delegate built from the saved result set
 * type and concurrency. Result sets are returned wrapped in PooledResultSet, tied to the owner and
 * this statement.
 */
package com.inet.pool;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

public class ProxyStatement implements Statement {

  /**
   * The connection that created this statement; getConnection returns it rather than the physical
   * connection.
   */
  ProxyConnection owner;
  /**
   * Not final: ProxyConnection.reconnect replaces it with a statement on the new physical
   * connection, so code here reads the field on every call instead of keeping a copy.
   */
  Statement delegate;
  /**
   * Read from the delegate in the constructor; if that read throws, this stays 0. Reconnect passes
   * it and the concurrency to createStatement, prepareStatement or prepareCall.
   */
  int resultSetType;
  int resultSetConcurrency;

  ProxyStatement(ProxyConnection owner, Statement delegate) {
    this.owner = owner;
    this.delegate = delegate;
    // The map is a synchronized WeakHashMap, so an entry lasts only while the statement is
    // reachable, and reconnect restores only the statements still in its keySet.
    owner.statements.put(this, null); //use the statement as a key for the weak hashmap.
    // A driver that can't report these values still gets a usable wrapper; the failure is ignored
    // and both fields keep their default.
    try {
      this.resultSetType = delegate.getResultSetType();
      this.resultSetConcurrency = delegate.getResultSetConcurrency();
    } catch (SQLException ignore) {
    };

  }

  public void addBatch(String sql) throws SQLException {
    owner.checkOpen();
    delegate.addBatch(sql);
  }

  public void cancel() throws SQLException {
    owner.checkOpen();
    delegate.cancel();
  }

  public void clearBatch() throws SQLException {
    owner.checkOpen();
    delegate.clearBatch();
  }

  public void clearWarnings() throws SQLException {
    owner.checkOpen();
    delegate.clearWarnings();
  }

  /**
   * Has no open check, so a statement whose connection was already returned to the pool can still
   * release its delegate.
   */
  public void close() throws SQLException {
    delegate.close();
  }

  public boolean execute(String sql) throws SQLException {
    owner.checkOpen();
    try {
      // While this flag is set, ProxyConnection.close refuses to return the connection to the
      // pool: it reports a connection error and throws. The finally block clears the flag on both
      // success and failure.
      owner.active = true;
      return delegate.execute(sql);
    } catch (SQLException e) {
      // The result is ignored: even when a reconnect succeeds, the original exception still
      // reaches the caller, who must run the statement again on the restored delegate.
      owner.handleBrokenConnection(e);
      throw e;
    } finally {
      owner.active = false;
    }

  }

  public int[] executeBatch() throws SQLException {
    owner.checkOpen();
    try {
      owner.active = true;
      return delegate.executeBatch();
    } catch (SQLException e) {
      owner.handleBrokenConnection(e);
      throw e;
    } finally {
      owner.active = false;
    }
  }

  public ResultSet executeQuery(String sql) throws SQLException {
    owner.checkOpen();
    try {
      owner.active = true;
      return new PooledResultSet(owner, this, delegate.executeQuery(sql));
    } catch (SQLException e) {
      owner.handleBrokenConnection(e);
      throw e;
    } finally {
      owner.active = false;
    }
  }

  public int executeUpdate(String sql) throws SQLException {
    owner.checkOpen();
    try {
      owner.active = true;
      return delegate.executeUpdate(sql);
    } catch (SQLException e) {
      owner.handleBrokenConnection(e);
      throw e;
    } finally {
      owner.active = false;
    }
  }

  public Connection getConnection() throws SQLException {
    return owner; //return owner because when reconnecting the owner object contains the new delegate connection
  }

  public int getFetchDirection() throws SQLException {
    owner.checkOpen();
    return delegate.getFetchDirection();
  }

  public int getFetchSize() throws SQLException {
    owner.checkOpen();
    return delegate.getFetchSize();
  }

  public int getMaxFieldSize() throws SQLException {
    owner.checkOpen();
    return delegate.getMaxFieldSize();
  }

  public int getMaxRows() throws SQLException {
    owner.checkOpen();
    return delegate.getMaxRows();
  }

  public boolean getMoreResults() throws SQLException {
    owner.checkOpen();
    return delegate.getMoreResults();
  }

  public int getQueryTimeout() throws SQLException {
    owner.checkOpen();
    return delegate.getQueryTimeout();
  }

  public ResultSet getResultSet() throws SQLException {
    owner.checkOpen();
    ResultSet rs = delegate.getResultSet();
    // No result set, for example after an update, so null is passed on instead of being wrapped.
    if (rs == null) {
      return null;
    }
    return new PooledResultSet(owner, this, rs);
  }

  public int getResultSetConcurrency() throws SQLException {
    owner.checkOpen();
    return delegate.getResultSetConcurrency();
  }

  public int getResultSetType() throws SQLException {
    owner.checkOpen();
    return delegate.getResultSetType();
  }

  public int getUpdateCount() throws SQLException {
    owner.checkOpen();
    return delegate.getUpdateCount();
  }

  public SQLWarning getWarnings() throws SQLException {
    owner.checkOpen();
    return delegate.getWarnings();
  }

  public void setCursorName(String name) throws SQLException {
    owner.checkOpen();
    delegate.setCursorName(name);
  }

  public void setEscapeProcessing(boolean enable) throws SQLException {
    owner.checkOpen();
    delegate.setEscapeProcessing(enable);
  }

  public void setFetchDirection(int direction) throws SQLException {
    owner.checkOpen();
    delegate.setFetchDirection(direction);
  }

  public void setFetchSize(int rows) throws SQLException {
    owner.checkOpen();
    delegate.setFetchSize(rows);
  }

  public void setMaxFieldSize(int max) throws SQLException {
    owner.checkOpen();
    delegate.setMaxFieldSize(max);
  }

  public void setMaxRows(int max) throws SQLException {
    owner.checkOpen();
    delegate.setMaxRows(max);
  }

  public void setQueryTimeout(int seconds) throws SQLException {
    owner.checkOpen();
    delegate.setQueryTimeout(seconds);
  }

  public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
    // These overloads use runActive to get the same active flag and broken-connection handling as
    // execute(String).
    return runActive(() -> delegate.execute(sql, autoGeneratedKeys));
  }

  public boolean execute(String sql, int[] columnIndexes) throws SQLException {
    return runActive(() -> delegate.execute(sql, columnIndexes));
  }

  public boolean execute(String sql, String[] columnNames) throws SQLException {
    return runActive(() -> delegate.execute(sql, columnNames));
  }

  public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
    return runActive(() -> delegate.executeUpdate(sql, autoGeneratedKeys));
  }

  public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
    return runActive(() -> delegate.executeUpdate(sql, columnIndexes));
  }

  public int executeUpdate(String sql, String[] columnNames) throws SQLException {
    return runActive(() -> delegate.executeUpdate(sql, columnNames));
  }

  public ResultSet getGeneratedKeys() throws SQLException {
    owner.checkOpen();
    ResultSet rs = delegate.getGeneratedKeys();
    return rs == null ? null : new PooledResultSet(owner, this, rs);
  }

  public boolean getMoreResults(int current) throws SQLException {
    owner.checkOpen();
    return delegate.getMoreResults(current);
  }

  public int getResultSetHoldability() throws SQLException {
    owner.checkOpen();
    return delegate.getResultSetHoldability();
  }

  /**
   * Like close, there is no open check: a statement of a connection that went back to the pool is
   * closed for its user.
   */
  public boolean isClosed() throws SQLException {
    // Short-circuits: once the owner reports closed, the delegate is not asked. owner.isClosed may
    // itself close the proxy connection when the physical one reports closed.
    return owner.isClosed() || delegate.isClosed();
  }

  public void setPoolable(boolean poolable) throws SQLException {
    owner.checkOpen();
    delegate.setPoolable(poolable);
  }

  public boolean isPoolable() throws SQLException {
    owner.checkOpen();
    return delegate.isPoolable();
  }

  public void closeOnCompletion() throws SQLException {
    owner.checkOpen();
    delegate.closeOnCompletion();
  }

  public boolean isCloseOnCompletion() throws SQLException {
    owner.checkOpen();
    return delegate.isCloseOnCompletion();
  }

  public <T> T unwrap(Class<T> iface) throws SQLException {
    owner.checkOpen();
    return WrapperSupport.unwrap(this, delegate, iface);
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    owner.checkOpen();
    return WrapperSupport.isWrapperFor(this, delegate, iface);
  }

  /**
   * A call of the delegate that runs SQL.
   */
  interface Execution<T> {
    /**
     * A separate interface is needed because run must be able to throw SQLException, which the
     * standard function types can't declare.
     */
    T run() throws SQLException;
  }

  /**
   * Runs the call as execute(String) runs its own: the owner is active meanwhile and handles an
   * exception of a broken connection before it is rethrown.
   */
  <T> T runActive(Execution<T> execution) throws SQLException {
    // Runs before the try, so a closed-connection exception from checkOpen, which carries SQLState
    // 08S01, never reaches handleBrokenConnection and can't start a reconnect, and active is not
    // set.
    owner.checkOpen();
    try {
      owner.active = true;
      return execution.run();
    } catch (SQLException e) {
      owner.handleBrokenConnection(e);
      throw e;
    } finally {
      owner.active = false;
    }
  }

}
