package com.inet.pool;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;

/**
 * The connection handed to pool clients. It wraps a physical connection of a PooledConnectionImpl
 * and resets changed state on close before handing it back. With failover listeners it can
 * reconnect and rebind its live statements.
 */
public class ProxyConnection implements Connection, TAFConnection {

  /**
   * If the connection has been closed
   */
  private boolean closed;

  /**
   * The real JDBC connection.
   */
  public Connection connection;

  /**
   * Owner pooled connection
   */
  PooledConnectionImpl pool;

  /**
   * Connection catalog
   */
  private String catalog;

  /**
   * transaction isolation
   */
  private int savedTransactionIsolation = -1;

  /**
   * If the underlying connection is broken
   */
  private boolean broken;

  /**
   * flag that indicate that the connection is currently running a execute() method
   */
  boolean active;

  /**
   * The Connection is participating in a XA transaction
   */
  public boolean inDistributedTransaction = false;

  /**
   * opened and unclosed statements of this connection
   */
  Map statements = Collections.synchronizedMap(new WeakHashMap());

  /**
   * url whose properties configure the failover of this connection
   */
  String url;

  /**
   * all failover listeners to this ProxyConnection will be stored in this array
   */
  private FailoverListener[] failoverListeners = null;
  /**
   * Condition to find out if there are failover listeners that must be notified if a connection error is back. This variable is only a speeder upper
   * for finding out if there a connection error can be healed up or not.
   */
  boolean hasFailoverListeners;

  /**
   * Create a new ProxyConnection. The failover can be configured with properties in the url like <br>
   * <code>
   * jdbc:inetpool:url=jdbc:inetdae7://localhost:1433/test?useDefaultFailoverListener=true&waitTimeToNextAttempt=500&totalTimeOfAttempts=30
   * </code><br>
   * 
   * @param connection
   *          the underlying connection
   * @param pool
   *          the PooledConnectionImpl
   * @param url
   *          the url with the failover properties. If null the properties of the pool are used.
   * @throws SQLException
   *           if the configured failover listener can not be instantiated
   */
  public ProxyConnection(Connection connection, PooledConnectionImpl pool, String url) throws SQLException {
    this.connection = connection;
    this.pool = pool;
    this.url = url;
    Properties prop;
    // A null url takes the pool's properties; otherwise only the parameters after '?' in url
    // count.
    if (url == null) {
      prop = pool.properties;
    } else {
      prop = new Properties();
      parseUrlProperties(url, prop);
    }
    String useDefaultFailoverListener = prop.getProperty("useDefaultFailoverListener");
    String waitTimeToNextAttempt = prop.getProperty("waitTimeToNextAttempt");
    String totalTimeOfAttempts = prop.getProperty("totalTimeOfAttempts");
    String userFailover = prop.getProperty("failoverListener");
    // A named listener class takes precedence over the default one. It needs a public no-arg
    // constructor, and any failure to load or create it surfaces as an SQLException.
    if (userFailover != null) {
      FailoverListener fl;
      try {
        fl = (FailoverListener) Class.forName(userFailover).newInstance();
      } catch (Exception e) {
        throw PoolExceptions.wrap(e);
      }
      addFailoverListener(fl);
    } else if (useDefaultFailoverListener != null && "true".equals(useDefaultFailoverListener)) {
      // Defaults: 500 ms between attempts, 30 s in total. A non-numeric value makes
      // Integer.parseInt throw NumberFormatException, which is not wrapped.
      int waitTime = 500;
      int totalTime = 30;
      if (waitTimeToNextAttempt != null) {
        waitTime = Integer.parseInt(waitTimeToNextAttempt);
      }
      if (totalTimeOfAttempts != null) {
        totalTime = Integer.parseInt(totalTimeOfAttempts);
      }
      addFailoverListener(new TimedFailoverListener(totalTime, waitTime));
    }
  }

  /**
   * Parse for properties in a JDBC URL.
   * 
   * The will be located in the format: &lt;url&gt;?key=value&key2=value2...
   * 
   * @param url
   *          the url to parse
   * @param props
   *          the properties to fill
   * @return the given properties
   */
  protected Properties parseUrlProperties(String url, Properties props) {
    // Example: "x?a=1&b=2" puts a=1 and b=2. Each value runs to the next '&' or the end, and a
    // repeated key keeps its last value. Without '?', or with '?' at index 0, props is returned
    // unchanged.
    int iqm = url.indexOf('?');
    if (iqm > 0) {
      int start = iqm + 1;
      for (int ieq = url.indexOf('=', start); ieq > 0; ieq = url.indexOf('=', start)) {
        int iamp = url.indexOf('&', ieq);
        if (iamp < 0) {
          iamp = url.length();
        }
        props.put(url.substring(start, ieq), url.substring(ieq + 1, iamp));
        start = iamp + 1;
      }
      return props;
    }
    return props;
  }

  /**
   * Adds a FailoverListener to this connection.
   * 
   * @param failoverListener
   *          FailoverListener
   */
  public synchronized void addFailoverListener(FailoverListener failoverListener) {
    // Each change builds a new array instead of editing the old one, so the snapshot taken in
    // fireFailoverEvent is never altered mid-loop. Adding the same listener twice makes it get
    // each event twice.
    if (this.failoverListeners == null) {
      this.failoverListeners = new FailoverListener[] { failoverListener };
    } else {
      FailoverListener[] newList = new FailoverListener[this.failoverListeners.length + 1];
      System.arraycopy(this.failoverListeners, 0, newList, 0, this.failoverListeners.length);
      newList[newList.length - 1] = failoverListener;
      this.failoverListeners = newList;
    }
    hasFailoverListeners = true;
  }

  /**
   * Remove a specific FailoverListener.
   * 
   * @param failoverListener
   *          the listener to remove
   */
  public synchronized void removeFailoverListener(FailoverListener failoverListener) {
    // Listeners are matched by identity, not equals.
    if (this.failoverListeners == null)
      {
        return;
      }

    for (int i = 0; i < this.failoverListeners.length; i++) {
      if (this.failoverListeners[i] == failoverListener) {
        FailoverListener[] newList = new FailoverListener[this.failoverListeners.length - 1];

        //before removed
        if (i > 0) {
          System.arraycopy(this.failoverListeners, 0, newList, 0, i);
        }
        //after removed
        if (i < newList.length) {
          //note if the failoverListener is last element in array, the length of copy is 0
          System.arraycopy(this.failoverListeners, i + 1, newList, i, this.failoverListeners.length - i - 1);
        }
        this.failoverListeners = newList;
      }
    }

    // Removing the last listener leaves an empty array rather than null. The flag is cleared so
    // broken connections are marked instead of reconnected.
    if (this.failoverListeners.length == 0) {
      hasFailoverListeners = false;
    }
  }

  /**
   * Get all FailoverListeners.
   * 
   * @return all FailoverListener of this connection
   */
  public FailoverListener[] getFailoverListener() {
    // This is the internal array, or null when none were added or after removeAllFailoverListener.
    return failoverListeners;
  }

  /**
   * Remove all FailoverListeners.
   */
  public void removeAllFailoverListener() {
    failoverListeners = null;
    hasFailoverListeners = false;
  }

  /**
   * Fire a FailoverEvent to all FailoverListeners. If one of the FailoverListener return true, this method returns true. Only if all
   * FailoverListeners return false, the result is false.
   * 
   * @param type
   *          event type FO_BEGIN, FO_END, FO_ERROR
   * @param e
   *          the exception of a failed reconnection, or null
   * @return true if at least one listener returned true, false otherwise
   */
  private boolean fireFailoverEvent(final int type, final Exception e) {
    boolean retry = false;
    // With no listeners this returns false, so reconnect gives up immediately.
    if (failoverListeners == null || failoverListeners.length == 0) {
      return false;
    }
    // make a copy -- if there will be some changes from within the loop
    final FailoverListener[] copy = failoverListeners.clone();

    FailoverEvent event;
    // The exception form of FailoverEvent receives no type. reconnect only passes an exception
    // together with FO_ERROR.
    if (e == null) {
      event = new FailoverEvent(this, type);
    } else {
      event = new FailoverEvent(this, e);
    }

    // Every listener is called even after one returned true, so all of them see each event.
    for (int i = 0; i < copy.length; i++) {
      retry = (copy[i].handleFailoverEvent(event) ? true : retry);
    }
    return retry;
  }

  /**
   * Reconnects to the DataBase, checks the fired failoverListeners about their want of reconnection to the DataBase
   * 
   * @return <code>true</code> if the reconnection was successful otherwise <code>false</code>
   */
  private boolean reconnect() {
    // Runs attempts until no listener returns true. Nothing here bounds the retries; a listener
    // has to return false, as TimedFailoverListener does after its total time. Only FO_BEGIN,
    // FO_ERROR and FO_END are fired.
    java.sql.DriverManager.println("[Pool Driver][Connection Failover] Broken Connection was detected. Send FailoverEvent.FO_BEGIN to all ("
        + this.failoverListeners.length + ") FailoverListener of this Connection");

    boolean retry = fireFailoverEvent(FailoverEvent.FO_BEGIN, null); //true if at least one of the FailoverListener return TRUE

    while (retry) //if one of the listener want to retry
      {
        try {
          java.sql.DriverManager
              .println("[Pool Driver][Connection Failover] At least one FailoverListener decided to start reconnection");
          java.sql.DriverManager.println("[Pool Driver][Connection Failover] try to reconnect");
          // This always uses the pool's url and properties, not this.url. The new physical
          // connection also replaces pool.connection.
          connection = pool.driver.connect(pool.properties.getProperty("url"), pool.properties);
          java.sql.DriverManager.println("[Pool Driver][Connection Failover] reconnect succeeded");
          pool.connection = connection;

          //get all Statements of this connection (this.statements)
          //initialize them again and give them parameters which were saved from the previous connection
          for (ProxyStatement ps : (Set<ProxyStatement>) statements.keySet()) {
            // The callable check comes first, so a statement of both kinds is restored as a call.
            if (ps instanceof PooledCallableStatement) {
              String sql = ((PooledCallableStatement) ps).sql;
              java.sql.DriverManager.println("[Pool Driver][Connection Failover] try to restore CallableStatement:" + sql);
              CallableStatement statement = connection.prepareCall(sql, ps.resultSetType, ps.resultSetConcurrency);
              ps.delegate = statement;
              Vector parameters = ((PooledCallableStatement) ps).parameters;
              // Recorded parameters are replayed by position: element i becomes parameter i + 1.
              for (int i = 0; i < parameters.size(); i++) {
                statement.setObject(i + 1, parameters.get(i));
              }
              java.sql.DriverManager.println("[Pool Driver][Connection Failover] restore Callable Statement succeeded");
            } else if (ps instanceof ParameterRecordingStatement) {
              String sql = ((ParameterRecordingStatement) ps).sql;
              java.sql.DriverManager.println("[Pool Driver][Connection Failover] try to restore PreparedStatement:" + sql);
              PreparedStatement statement = connection.prepareStatement(sql, ps.resultSetType, ps.resultSetConcurrency);
              ps.delegate = statement;
              Vector parameters = ((ParameterRecordingStatement) ps).parameters;
              for (int i = 0; i < parameters.size(); i++) {
                statement.setObject(i + 1, parameters.get(i));
              }
              java.sql.DriverManager.println("[Pool Driver][Connection Failover] restore PreparedStatement succeeded");
            } else {
              java.sql.DriverManager.println("[Pool Driver][Connection Failover] try to restore Statement");
              // A plain statement is recreated with its type and concurrency, as the prepared and
              // callable ones are.
              Statement statement = connection.createStatement(ps.resultSetType, ps.resultSetConcurrency);
              ps.delegate = statement;
              java.sql.DriverManager.println("[Pool Driver][Connection Failover] restore Statement succeeded");
            }
          }
          java.sql.DriverManager.println("[Pool Driver][Connection Failover] finished restoring the Connection and Statements.");
          java.sql.DriverManager.println("[Pool Driver][Connection Failover] send FailoverEvent.FO_END to all FailoverListener.");
          fireFailoverEvent(FailoverEvent.FO_END, null); //send FO_END-Event to all FailoverListeners
          return true; //the connection and the correlative statements could be re-established, retry is successful

        } catch (Exception e) { //retry failed -> fire FailoverEvent.FO_ERROR
          java.sql.DriverManager.println("[Pool Driver][Connection Failover]reconnect failed. Send FailoverEvent.FO_ERROR to all FailoverListener."
              + " Exception: " + e.getMessage());
          retry = fireFailoverEvent(FailoverEvent.FO_ERROR, e);
        }
      }
    java.sql.DriverManager.println("[Pool Driver][Connection Failover] reconnection aborted");
    return false; //are none of the eventListener interested on a reconnection
  }

  /**
   * Check that the connection is opened.
   * 
   * @throws SQLException
   *           if the connection has been closed.
   */
  void checkOpen() throws SQLException {
    // Both cases use SQLState 08S01. The statement methods call this before their try, so these
    // exceptions never reach handleBrokenConnection and never trigger a reconnect.
    if (closed) {
      throw new SQLException("Connection has already been closed.", "08S01");
    }
    if (connection == null) {
      throw new SQLException("Connection is closed because a new connection was requested from the same javax.sql.PooledConnection.",
          "08S01");
    }
  }

  /**
   * 
   * @see java.sql.Connection#clearWarnings()
   */
  public void clearWarnings() throws SQLException {
    checkOpen();
    connection.clearWarnings();
  }

  /**
   * 
   * @see java.sql.Connection#close()
   */
  public synchronized void close() throws SQLException {
    // The checks allow repeated close calls. After the first one, pool is null and this proxy is
    // detached for good.
    if (closed || connection == null)
      return; // allow multiple close() calls
    closed = true;

    // if the underlying connection is broken or the statement is active,
    // invalidate the connection
    if (broken || active) {
      connection = null;
      pool.fireConnectionError(new SQLException());
      pool = null;
      if (active)
        throw new SQLException("[Pool Driver]Connection is active currently and can not return to the pool.");
      return;
    }
    try {
      java.sql.DriverManager.println("[Pool Driver]ProxyConnection.close");
      // The reset restores state changed through this proxy in order: isolation, then any local
      // transaction is rolled back with autocommit back on, then the catalog, then warnings are
      // cleared.
      if(savedTransactionIsolation!=-1){
        connection.setTransactionIsolation(savedTransactionIsolation);
      }
      // Skipped in a distributed transaction, where this proxy also refuses commit, rollback and
      // turning autocommit on.
      if (!inDistributedTransaction && !connection.getAutoCommit()) {
        connection.rollback();
        connection.setAutoCommit(true);
      }
      if (catalog != null) {
        connection.setCatalog(catalog);
      }
      connection.clearWarnings();
    } catch (Throwable th) {
      throw PoolExceptions.wrap(th);
    } finally {
      // return the connection to the pool
      Connection c = connection;
      connection = null;
      pool.fireConnectionClosed(c);
      pool = null;
    }
  }

  /**
   * @see java.sql.Connection#commit()
   */
  public void commit() throws SQLException {
    checkOpen();
    // Commit and rollback are refused while in a distributed transaction.
    checkNotInDistributedTransaction();

    connection.commit();
  }

  /**
   * @see java.sql.Connection#createStatement()
   */
  public Statement createStatement() throws SQLException {
    checkOpen();
    return new ProxyStatement(this, connection.createStatement());
  }

  /**
   * @see java.sql.Connection#createStatement(int, int)
   */
  public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
    checkOpen();
    return new ProxyStatement(this, connection.createStatement(resultSetType, resultSetConcurrency));
  }

  /**
   * @see java.sql.Connection#getAutoCommit()
   */
  public boolean getAutoCommit() throws SQLException {
    checkOpen();
    return connection.getAutoCommit();
  }

  /**
   * @see java.sql.Connection#getCatalog()
   */
  public String getCatalog() throws SQLException {
    checkOpen();
    return connection.getCatalog();
  }

  /**
   * @see java.sql.Connection#getMetaData()
   */
  public DatabaseMetaData getMetaData() throws SQLException {
    checkOpen();
    return new ProxyDatabaseMetaData(this, connection.getMetaData());
  }

  /**
   * @see java.sql.Connection#getTransactionIsolation()
   */
  public int getTransactionIsolation() throws SQLException {
    checkOpen();
    return connection.getTransactionIsolation();
  }

  /**
   * @see java.sql.Connection#getWarnings()
   */
  public SQLWarning getWarnings() throws SQLException {
    checkOpen();
    return connection.getWarnings();
  }

  /**
   * @see java.sql.Connection#isClosed()
   */
  public synchronized boolean isClosed() throws SQLException {
    if (closed || connection == null)
      return true;
    // When the driver reports closed, close() runs so the pool learns of it. The local variable
    // hides the field.
    boolean closed = connection.isClosed();
    if (closed)
      close();
    return closed;
  }

  /**
   * @see java.sql.Connection#isReadOnly()
   */
  public boolean isReadOnly() throws SQLException {
    checkOpen();
    return connection.isReadOnly();
  }

  /**
   * @see java.sql.Connection#nativeSQL(java.lang.String)
   */
  public String nativeSQL(String sql) throws SQLException {
    checkOpen();
    return connection.nativeSQL(sql);
  }

  /**
   * @see java.sql.Connection#prepareCall(java.lang.String)
   */
  public CallableStatement prepareCall(String sql) throws SQLException {
    checkOpen();
    return new PooledCallableStatement(this, connection.prepareCall(sql), sql);
  }

  /**
   * @see java.sql.Connection#prepareCall(java.lang.String, int, int)
   */
  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
    checkOpen();
    return new PooledCallableStatement(this, connection.prepareCall(sql, resultSetType, resultSetConcurrency), sql);
  }

  /**
   * @see java.sql.Connection#prepareStatement(java.lang.String)
   */
  public PreparedStatement prepareStatement(String sql) throws SQLException {
    checkOpen();
    // The recording wrapper keeps sql and parameters so reconnect can rebuild this statement.
    return new ParameterRecordingStatement(this, connection.prepareStatement(sql), sql);
  }

  /**
   * @see java.sql.Connection#prepareStatement(java.lang.String, int, int)
   */
  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
    checkOpen();
    return new ParameterRecordingStatement(this, connection.prepareStatement(sql, resultSetType, resultSetConcurrency), sql);
  }

  /**
   * @see java.sql.Connection#rollback()
   */
  public void rollback() throws SQLException {
    checkOpen();
    checkNotInDistributedTransaction();

    connection.rollback();
  }

  /**
   * @see java.sql.Connection#setAutoCommit(boolean)
   */
  public void setAutoCommit(boolean autoCommit) throws SQLException {
    checkOpen();
    // Under JDBC, turning autocommit on commits pending work, so it is refused in a distributed
    // transaction. Turning it off is allowed.
    if (autoCommit) {
      checkNotInDistributedTransaction();
    }
    connection.setAutoCommit(autoCommit);
  }

  /**
   *
   * @see java.sql.Connection#setCatalog(java.lang.String)
   */
  public void setCatalog(String catalog) throws SQLException {
    checkOpen();
    // Only the first original catalog is saved, so close restores the catalog the connection had
    // when handed out, not an intermediate one.
    if (this.catalog == null) {
      this.catalog = connection.getCatalog();
    }
    connection.setCatalog(catalog);
  }

  /**
   * @see java.sql.Connection#setReadOnly(boolean)
   */
  public void setReadOnly(boolean readOnly) throws SQLException {
    checkOpen();
    connection.setReadOnly(readOnly);
  }

  /**
   * @see java.sql.Connection#setTransactionIsolation(int)
   */
  public void setTransactionIsolation(int level) throws SQLException {
    checkOpen();
    // Same rule as the catalog: only the isolation from before the first change is kept for close
    // to restore.
    if (savedTransactionIsolation == -1)
      savedTransactionIsolation = connection.getTransactionIsolation();
    connection.setTransactionIsolation(level);
  }

  public Map getTypeMap() throws SQLException {
    checkOpen();
    return connection.getTypeMap();
  }

  public void setTypeMap(Map map) throws SQLException {
    checkOpen();
    connection.setTypeMap(map);
  }

  public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    checkOpen();
    return new ProxyStatement(this, connection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability));
  }

  public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
    checkOpen();
    return new ParameterRecordingStatement(this, connection.prepareStatement(sql, autoGeneratedKeys), sql);
  }

  public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
    checkOpen();
    return new ParameterRecordingStatement(this, connection.prepareStatement(sql, columnIndexes), sql);
  }

  public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
    checkOpen();
    return new ParameterRecordingStatement(this, connection.prepareStatement(sql, columnNames), sql);
  }

  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
      throws SQLException {
    checkOpen();
    return new ParameterRecordingStatement(this, connection.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability), sql);
  }

  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
      throws SQLException {
    checkOpen();
    return new PooledCallableStatement(this, connection.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability), sql);
  }

  public int getHoldability() throws SQLException {
    checkOpen();
    return connection.getHoldability();
  }

  public void setHoldability(int holdability) throws SQLException {
    checkOpen();
    connection.setHoldability(holdability);
  }

  public Savepoint setSavepoint() throws SQLException {
    checkOpen();
    return connection.setSavepoint();
  }

  public Savepoint setSavepoint(String name) throws SQLException {
    checkOpen();
    return connection.setSavepoint(name);
  }

  public void rollback(Savepoint savepoint) throws SQLException {
    checkOpen();
    connection.rollback(savepoint);
  }

  public void releaseSavepoint(Savepoint savepoint) throws SQLException {
    checkOpen();
    connection.releaseSavepoint(savepoint);
  }

  public Clob createClob() throws SQLException {
    checkOpen();
    return connection.createClob();
  }

  public Blob createBlob() throws SQLException {
    checkOpen();
    return connection.createBlob();
  }

  public NClob createNClob() throws SQLException {
    checkOpen();
    return connection.createNClob();
  }

  public SQLXML createSQLXML() throws SQLException {
    checkOpen();
    return connection.createSQLXML();
  }

  public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
    checkOpen();
    return connection.createArrayOf(typeName, elements);
  }

  public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
    checkOpen();
    return connection.createStruct(typeName, attributes);
  }

  /**
   * A closed or detached proxy is not valid; no exception.
   */
  public boolean isValid(int timeout) throws SQLException {
    if (closed || connection == null)
      return false;
    return connection.isValid(timeout);
  }

  public void setClientInfo(String name, String value) throws SQLClientInfoException {
    checkOpenForClientInfo();
    connection.setClientInfo(name, value);
  }

  public void setClientInfo(Properties properties) throws SQLClientInfoException {
    checkOpenForClientInfo();
    connection.setClientInfo(properties);
  }

  public String getClientInfo(String name) throws SQLException {
    checkOpen();
    return connection.getClientInfo(name);
  }

  public Properties getClientInfo() throws SQLException {
    checkOpen();
    return connection.getClientInfo();
  }

  public void setSchema(String schema) throws SQLException {
    checkOpen();
    connection.setSchema(schema);
  }

  public String getSchema() throws SQLException {
    checkOpen();
    return connection.getSchema();
  }

  /**
   * Aborts the physical connection; the proxy is then closed as broken, so the pool drops the
   * pooled connection. On a closed proxy this does nothing.
   */
  public void abort(Executor executor) throws SQLException {
    if (closed || connection == null)
      return;
    connection.abort(executor);
    broken = true;
    // A statement still running on the aborted connection must not make close refuse.
    active = false;
    close();
  }

  public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
    checkOpen();
    connection.setNetworkTimeout(executor, milliseconds);
  }

  public int getNetworkTimeout() throws SQLException {
    checkOpen();
    return connection.getNetworkTimeout();
  }

  public <T> T unwrap(Class<T> iface) throws SQLException {
    checkOpen();
    return WrapperSupport.unwrap(this, connection, iface);
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    checkOpen();
    return WrapperSupport.isWrapperFor(this, connection, iface);
  }

  /**
   * only called if this connection is not correctly closed...
   * 
   * This is a final resort. The connection should always have <code>close()</code> called.
   */
  protected void finalize() throws Throwable {
    // A proxy that was never closed still gives its connection back here; after a normal close
    // this returns at once.
    close();
  }

  ////////////////////////////////////////////////////////////
  //
  // util functions
  //
  ////////////////////////////////////////////////////////////

  /**
   * Check that the connection is currently not participating in a distributed transaction.
   * 
   * @throws SQLException
   *           if the connection is participating in a distributed transaction.
   */
  private void checkNotInDistributedTransaction() throws SQLException {
    if (inDistributedTransaction) {
      throw new SQLException("[Pool Driver]This connection is participating in a distributed transaction.", "S1000");
    }
  }

  /**
   * checkOpen for the client info setters, which may only throw SQLClientInfoException.
   */
  private void checkOpenForClientInfo() throws SQLClientInfoException {
    try {
      checkOpen();
    } catch (SQLException e) {
      throw new SQLClientInfoException(e.getMessage(), e.getSQLState(), null, e);
    }
  }

  ////////////////////////////////////////////////////////////
  //
  // connection implementation
  //
  ////////////////////////////////////////////////////////////

  /**
   * Look up the SQLState of the SQLException. If failover listeners are registered and the state signals a broken connection, a reconnection is
   * tried. Without failover listeners the connection is marked as broken for these states.
   * 
   * @param se
   *          the exception that ocurred / thrown.
   * @return <code>true</code> if the reconnection to the DB succeeded.
   */
  boolean handleBrokenConnection(SQLException se) {
    String s = se.getSQLState();
    // With listeners, only 08S01 leads to a reconnect, and S1T00 is ignored. Without listeners,
    // both states mark the connection broken so close discards it. A null SQLState matches
    // neither.
    if (hasFailoverListeners) {
      if ("08S01".equals(s)) {
        return reconnect();
      }
    } else if ("S1T00".equals(s) || "08S01".equals(s)) {
      this.broken = true;
    }
    return false;
  }

}
