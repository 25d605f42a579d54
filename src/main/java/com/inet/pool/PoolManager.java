/*
 * Pools PooledConnections per ConnectionPoolDataSource for one shared manager. getConnection
 * reuses the most recently returned idle pooled connection or creates one, records its data source
 * in sources and registers itself as listener. connectionClosed puts a pooled connection back into
 * its data source's idle list. An error or a failed getConnection drops it: it is removed from
 * sources, unregistered and closed. Only pooled connections still in sources can ever become idle
 * again, since connectionClosed ignores the others.
 */
package com.inet.pool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

/**
 * Keeps the idle PooledConnections of each ConnectionPoolDataSource and hands out connections of
 * them. A connection closed by its user brings its PooledConnection back to the idle ones; a
 * PooledConnection that reports an error is closed and dropped.
 */
public class PoolManager implements ConnectionEventListener {

  /**
   * The only instance, because the constructor is private.
   */
  private static final PoolManager DEFAULT = new PoolManager();

  /**
   * idle pooled connections per data source
   */
  private final Map<ConnectionPoolDataSource, Vector<PooledConnection>> idle = new HashMap<>();

  /**
   * the data source of each pooled connection this manager created and did not drop
   */
  private final Map<PooledConnection, ConnectionPoolDataSource> sources = new IdentityHashMap<>();

  private PoolManager() {
  }

  /**
   * Get the pool manager that the data sources share.
   * 
   * @return the default pool manager
   */
  public static PoolManager getDefault() {
    return DEFAULT;
  }

  /**
   * Get a connection of an idle pooled connection of the data source, or of a new one.
   * 
   * @param ds
   *          the data source, also the key of its idle pooled connections
   * @return the connection for the user; its close gives the pooled connection back
   * @throws SQLException
   *           if no pooled connection can be created or it gives no connection
   */
  public Connection getConnection(ConnectionPoolDataSource ds) throws SQLException {
    // Taking from the idle list is synchronized, but creating a new pooled connection is not, so
    // other callers are not blocked while one is created.
    PooledConnection pooled = takeIdle(ds);
    if (pooled == null) {
      pooled = ds.getPooledConnection();
      synchronized (this) {
        // Recorded before the listener is added, so a close event from this connection always
        // finds its data source.
        sources.put(pooled, ds);
      }
      pooled.addConnectionEventListener(this);
    }
    try {
      return pooled.getConnection();
    } catch (SQLException e) {
      // A pooled connection that cannot give a connection is closed and forgotten, and the
      // original exception still reaches the caller.
      drop(pooled);
      throw e;
    }
  }

  /**
   * Remove the most recently returned idle pooled connection of the data source.
   * 
   * @return the pooled connection or null if there is none
   */
  private synchronized PooledConnection takeIdle(ConnectionPoolDataSource ds) {
    Vector<PooledConnection> list = idle.get(ds);
    if (list == null || list.isEmpty()) {
      return null;
    }
    // Taking from the end makes the idle list last in, first out, so the connection returned most
    // recently is reused first.
    return list.remove(list.size() - 1);
  }

  /**
   * The user closed the connection: its pooled connection becomes idle.
   * 
   * @see javax.sql.ConnectionEventListener#connectionClosed(javax.sql.ConnectionEvent)
   */
  public synchronized void connectionClosed(ConnectionEvent event) {
    PooledConnection pooled = (PooledConnection) event.getSource();
    ConnectionPoolDataSource ds = sources.get(pooled);
    // A pooled connection already dropped is no longer in sources, so it never returns to an idle
    // list.
    if (ds != null) {
      idle.computeIfAbsent(ds, key -> new Vector<>()).add(pooled);
    }
  }

  /**
   * The pooled connection is unusable: it is closed and never handed out again.
   * 
   * @see javax.sql.ConnectionEventListener#connectionErrorOccurred(javax.sql.ConnectionEvent)
   */
  public void connectionErrorOccurred(ConnectionEvent event) {
    drop((PooledConnection) event.getSource());
  }

  /**
   * Forget and close a pooled connection.
   */
  private void drop(PooledConnection pooled) {
    // Only the map update is locked; the unregistering and the close run outside the lock.
    synchronized (this) {
      sources.remove(pooled);
    }
    pooled.removeConnectionEventListener(this);
    try {
      pooled.close();
    } catch (SQLException e) {
      // A failing close is only logged, so drop itself never throws a SQLException.
      DriverManager.println("[Pool Driver]PooledConnection.close failed: " + e);
    }
  }

}
