package com.inet.ora;

import com.inet.pool.PoolManager;
import com.inet.pool.PooledConnectionImpl;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

/**
 * An instance of a PDataSource representing a Connection Pool.
 * 
 */
public class PDataSource extends OraDataSource implements ConnectionPoolDataSource
{

  /**
  * Constructor for internal use only.
  */
  protected PDataSource( final String url,
                         final Properties props )
                  throws SQLException
  {
    super( url, props );
  }


  public PDataSource()
  {
  }


  /* (non-Javadoc)
   * @see javax.sql.DataSource#getConnection()
   */
  public Connection getConnection()
                          throws SQLException
  {
     // Hands this data source to the default pool manager, which looks up or creates a pooled
     // connection for it.
     return PoolManager.getDefault().getConnection( (ConnectionPoolDataSource)this );
  }


  /* (non-Javadoc)
   * @see javax.sql.DataSource#getConnection(java.lang.String, java.lang.String)
   */
  public Connection getConnection( String user,
                                   String password )
                          throws SQLException
  {
    // Null user or password become empty strings because Properties does not accept null values.
    if( password == null )
      password = "";

    if( user == null )
      user = "";

    // The credentials are written into the shared properties, so they remain in effect for later
    // calls on this data source, including the no-argument getConnection().
    properties.setProperty( "user", user );
    properties.setProperty( "password", password );
    return PoolManager.getDefault().getConnection( (ConnectionPoolDataSource)this );
  }


  /**
   * Connection pool specific Method!
   */
  public PooledConnection getPooledConnection()
                                       throws SQLException
  {
     // The physical connection comes from the superclass, not from the pool, and is wrapped
     // together with the properties and this data source.
     return new PooledConnectionImpl( super.getConnection(), properties, this );
  }


  /**
   * Connection pool specific Method!
   */
  public PooledConnection getPooledConnection( final String user,
                                               final String password )
                                        throws SQLException
  {
     return new PooledConnectionImpl( super.getConnection(user,password), properties, this );
  }

  /**
   * Equality check method that compares an object to this PDataSource.
   * 
   * @param obj
   *            object to compare to.
   * @return true if and only if obj is equals to this object.
   */
  public boolean equals( final Object obj )
  {
    // Only another PDataSource can be equal; the remaining comparison is left to the superclass.
    if( !( obj instanceof PDataSource ) )
      return false;
    return super.equals(obj);
  }

   /**
   * @param useDefaultFailoverListener
   *                The useDefaultFailoverListener to set.
   */
  public void setUseDefaultFailoverListener( boolean useDefaultFailoverListener )
  {
    properties.setProperty( "useDefaultFailoverListener", String.valueOf( useDefaultFailoverListener ) );
  }


  /**
   * @param waitTimeToNextAttempt
   *                The waitTimeToNextAttempt to set.
   */
  public void setWaitTimeToNextAttempt( int waitTimeToNextAttempt )
  {
    properties.setProperty( "waitTimeToNextAttempt", String.valueOf( waitTimeToNextAttempt ) );
  }


  /**
   * @param totalTimeOfAttempts
   *                The totalTimeOfAttempts to set.
   */
  public void setTotalTimeOfAttempts( int totalTimeOfAttempts )
  {
    properties.setProperty( "totalTimeOfAttempts", String.valueOf( totalTimeOfAttempts ) );
  }


  /**
   * @param failoverListener
   *                The failoverListener to set.
   */
  public void setFailoverListener( String failoverListener )
  {
    // The listener name must not be null, since Properties rejects null values.
    properties.setProperty( "failoverListener", failoverListener );
  }


  public boolean getUseDefaultFailoverListener()
  {
    // Only the exact string "true" gives true; an unset property gives false.
    return "true".equals( properties.getProperty( "useDefaultFailoverListener" ) );
  }


  public int getWaitTimeToNextAttempt()
  {
    // 500 is the fallback when the property is unset.
    return getIntProperty( "waitTimeToNextAttempt", 500 );
  }


  public int getTotalTimeOfAttempts()
  {
    // 30 is the fallback when the property is unset.
    return getIntProperty( "totalTimeOfAttempts", 30 );
  }


  public String getFailoverListener()
  {
    return properties.getProperty( "failoverListener" );
  }
  
}
