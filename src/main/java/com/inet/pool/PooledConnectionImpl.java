package com.inet.pool;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 *
 * An object that provides hooks for connection pool management. A
 * PooledConnection object represents a physical connection to a data source.
 *
 */

public class PooledConnectionImpl implements PooledConnection {

    /** Field connection */
    Connection connection;
    /** Field driver */
    protected Driver driver;
    /**
     * Created on the first add. It stays null if no listener was ever registered.
     */
    private Vector listeners;
    /** Field properties */
    protected Properties properties;
    private boolean pinned;
    private ProxyConnection proxy;

    /** Constructor PooledConnectionImpl */
    public PooledConnectionImpl(Connection connection, Properties properties) {
        super();
        this.connection = connection;
        this.properties = properties;
        // Puts this object into the caller's Properties. The same Properties are later passed to
        // driver.connect on reconnect. A null properties table throws NullPointerException here.
        properties.put("PooledConnection", this);
    }

    /** Constructor PooledConnectionImpl */
    public PooledConnectionImpl(Connection connection, Properties properties, Driver driver) {
        this(connection, properties);
        this.driver = driver;
    }

    /** PooledConnection.getConnection */
    public Connection getConnection() throws SQLException {
        // Null only after close(); both failures use SQLState 08S01.
        if (connection == null)
            throw new SQLException("PooledConnection has already been closed.", "08S01");
        if (connection.isClosed()) {
            if (driver == null)
                throw new SQLException("Connection was closed from Server or Network.", "08S01");
            // Reconnecting needs the driver from the three-argument constructor, and it reads the
            // "url" property.
            connection = driver.connect(properties.getProperty("url"), properties);
        }
        // Only the newest handle stays attached. An earlier proxy sharing this physical connection
        // loses its reference.
        if (proxy != null && proxy.connection == connection) {
            proxy.connection = null;
        }
        proxy = new ProxyConnection(connection, this, properties.getProperty("poolurl"));
        // The new handle inherits the current pinned state.
        proxy.inDistributedTransaction = pinned;
        return proxy;
    }

    /** PooledConnection.close */
    public void close() throws SQLException {
        DriverManager.println("PooledConnection.close");
        if (proxy != null) {
            // The handle is detached before the physical close.
            proxy.connection = null;
        }
        if (connection != null) {
            connection.close();
            // After this, close() does nothing and getConnection() throws.
            connection = null;
        }
    }

    /** PooledConnection.addConnectionEventListener */
    public void addConnectionEventListener(ConnectionEventListener listener) {
        if (listeners == null) {
            listeners = new Vector();
        }
        // A listener that is already present (by equals) is not added twice.
        if (listeners.indexOf(listener) < 0) {
            listeners.add(listener);
        }
    }

    /** PooledConnection.removeConnectionEventListener */
    public void removeConnectionEventListener(ConnectionEventListener listener) {
        if (listeners != null) {
            listeners.removeElement(listener);
        }
    }

    public void fireConnectionClosed(Connection connection) throws SQLException {
        if (listeners == null)
            return;
        ConnectionEvent event = new ConnectionEvent(this);
        // Iterating a copy lets listeners add or remove themselves during the callback.
        Vector worker = (Vector) listeners.clone();
        int n = worker.size();
        for (int i = 0; i < n; i++) {
            ((ConnectionEventListener) worker.elementAt(i)).connectionClosed(event);
        }
    }

    /** Method fireConnectionError */
    public void fireConnectionError(SQLException ex) {
        if (listeners == null)
            return;
        ConnectionEvent event = new ConnectionEvent(this, ex);
        // notify the listeners from a copy of the list
        Vector worker = (Vector) listeners.clone();
        int n = worker.size();
        // Logged only when the list exists but is empty.
        if (n == 0)
            DriverManager.println("connectionErrorOccurred without ConnectionEventListener :"+event);
        for (int i = 0; i < n; i++) {
            ((ConnectionEventListener) worker.elementAt(i)).connectionErrorOccurred(event);
        }
    }

    /**
     * Sets the pinned flag and passes it on to the current proxy connection, if any.
     */
    protected void setPinned(boolean pinned) {
        this.pinned = pinned;
        if (proxy != null) {
            // Only the current proxy is updated here; later proxies get the flag in getConnection.
            proxy.inDistributedTransaction = pinned;
        }
    }

    /**
     * Returns the current status of the pinned flag.
     */
    protected boolean getPinned() {
        return pinned;
    }

    /**
     * PooledConnection.addStatementEventListener. This class fires no statement events, so the
     * listener is not kept.
     */
    public void addStatementEventListener(StatementEventListener listener) {
    }

    /** PooledConnection.removeStatementEventListener */
    public void removeStatementEventListener(StatementEventListener listener) {
    }

}
