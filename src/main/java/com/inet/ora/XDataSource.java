package com.inet.ora;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.sql.XAConnection;
import javax.sql.XADataSource;

/**
 * Container class for XaPooledConnection objects.
 * 
 */
public class XDataSource extends OraDataSource implements XADataSource
{

  /**
   * One shared connection per data source.
   */
  private final Hashtable connectionCache = new Hashtable();


  /**
   * The driver does not include a Transaction Mananager, so this method
   * always throws an exception.
   * 
   * The 'getXAConnection' methods in this Datasource are used instead.
   */
  public Connection getConnection() throws SQLException
  {
    throw new SQLException( "This driver not include a Transaction Mananager." );
  }


  /**
   * Always throws an exception, see getConnection().
   */
  public Connection getConnection( String user, String password )
                                                                 throws SQLException
  {
    throw new SQLException( "This driver not include a Transaction Mananager." );
  }


  /* (non-Javadoc)
   * @see javax.sql.XADataSource#getXAConnection()
   */
  public XAConnection getXAConnection() throws SQLException
  {
    // No connection exists yet, so the message is logged without one.
    logMessage( (OraConnection)null, "getXAConnection()" );
    // Do NOT try to internally cache this connection.
    return new XaPooledConnection( (OraConnection)super.getConnection(), properties, this );
  }


  /* (non-Javadoc)
   * @see javax.sql.XADataSource#getXAConnection(java.lang.String, java.lang.String)
   */
  public XAConnection getXAConnection( String user, String password ) throws SQLException
  {
    // The password is masked in the log message.
    logMessage( (OraConnection)null, "getXAConnection( " + user + ", ***** )" );
    // Do NOT try to internally cache this connection.
    return new XaPooledConnection( (OraConnection)super.getConnection( user, password ), properties, this );
  }


  /**
   * Returns one connection shared per data source. The cache belongs to this instance, so its only
   * key is this. A missing or closed connection is replaced by a new one.
   */
  final synchronized OraConnection getSharedConnection() throws SQLException
  {
    OraConnection conn = (OraConnection)connectionCache.get( this );
    if( conn == null || conn.closed )
    {
      conn = (OraConnection)super.getConnection();
      connectionCache.put( this, conn );
    }
    return conn;
  }

}
