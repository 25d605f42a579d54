/*
 * Makes one physical connection both the pooled XAConnection and its XAResource, forwarding each
 * XA call to the server through OraConnection.xaOperation, with execute turning error results into
 * XAException. The first start remembers the branch, turns autocommit off and pins the pooled
 * connection. commit, rollback, forget, a read-only prepare and a rollback code from prepare all
 * go through finish, which unpins and restores autocommit. Calls for other branches, or made after
 * this connection has closed, run on the data source's shared connection instead. connectionFor
 * picks the connection, and isBranch decides whether an Xid is the one started here.
 */
package com.inet.ora;

import com.inet.pool.PooledConnectionImpl;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Properties;

import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * A pooled connection that takes part in distributed transactions. It is its own XAResource: the
 * XA operations go to the server through OraConnection.xaOperation. getConnection hands out the
 * pool's ProxyConnection, which stays pinned while a branch started here is active.
 * 
 */
public class XaPooledConnection extends PooledConnectionImpl implements XAConnection, XAResource
{

  /**
   * The physical connection of this pooled connection; the branches started here run on it.
   */
  private final OraConnection oraConnection;

  /**
   * The data source that made this connection; its shared connection serves the branches that
   * were not started here.
   */
  private final XDataSource dataSource;

  /**
   * The branch started on this connection and not yet finished, or null.
   */
  private Xid branch;

  /**
   * Whether autocommit was on before the branch started; it is turned on again when the branch
   * is finished.
   */
  private boolean restoreAutoCommit;


  /**
   * Wraps a physical connection.
   * 
   * @param connection
   *            the physical connection
   * @param properties
   *            the properties of the data source
   * @param dataSource
   *            the data source that made the connection
   */
  XaPooledConnection( final OraConnection connection,
                      final Properties properties,
                      final XDataSource dataSource )
  {
    // The data source also goes to the superclass, which uses it as the pooled connection's
    // source.
    super( connection, properties, dataSource );
    this.oraConnection = connection;
    this.dataSource = dataSource;
  }


  /* (non-Javadoc)
   * @see javax.sql.XAConnection#getXAResource()
   */
  public XAResource getXAResource() throws SQLException
  {
    return this;
  }


  /* (non-Javadoc)
   * @see javax.transaction.xa.XAResource#start(javax.transaction.xa.Xid, int)
   */
  public void start( final Xid xid,
                     final int flags ) throws XAException
  {
    // The server call runs first, so if it fails, the branch, the autocommit setting and the
    // pinning stay as they were.
    execute( oraConnection, 1, xid, flags );
    // Only the first start with no branch set saves autocommit and pins; a later start while a
    // branch is set only replaces the remembered Xid.
    if( branch == null )
    {
      // The work of the branch must not be committed statement by statement.
      try
      {
        // Saved before the change so finish can restore it; if autocommit was already off, finish
        // leaves it off.
        restoreAutoCommit = oraConnection.getAutoCommit();
        oraConnection.setAutoCommit( false );
      }
      catch( final SQLException e )
      {
        throw toXAException( e );
      }
      setPinned( true );
    }
    branch = xid;
  }


  /* (non-Javadoc)
   * @see javax.transaction.xa.XAResource#end(javax.transaction.xa.Xid, int)
   */
  public void end( final Xid xid,
                   final int flags ) throws XAException
  {
    // The connection stays pinned: closing the handle before the commit must not roll back.
    execute( oraConnection, 2, xid, flags );
  }


  /* (non-Javadoc)
   * @see javax.transaction.xa.XAResource#prepare(javax.transaction.xa.Xid)
   */
  public int prepare( final Xid xid ) throws XAException
  {
    final int result;
    try
    {
      // execute has already thrown for any result other than XA_OK or XA_RDONLY, so result is one
      // of those two.
      result = ( (Integer)execute( connectionFor( xid ), 3, xid, 0 )[0] ).intValue();
    }
    catch( final XAException e )
    {
      // A rollback code means the branch is rolled back and so finished.
      if( e.errorCode >= XAException.XA_RBBASE && e.errorCode <= XAException.XA_RBEND )
        finish( xid );
      throw e;
    }
    // A read-only branch is finished by the prepare; no commit follows.
    if( result == XA_RDONLY )
      finish( xid );
    return result;
  }


  /* (non-Javadoc)
   * @see javax.transaction.xa.XAResource#commit(javax.transaction.xa.Xid, boolean)
   */
  public void commit( final Xid xid,
                      final boolean onePhase ) throws XAException
  {
    try
    {
      // The onePhase flag travels as the flags value, 1 or 0.
      execute( connectionFor( xid ), 4, xid, onePhase ? 1 : 0 );
    }
    finally
    {
      // The branch is released and autocommit restored whether or not the commit succeeds.
      finish( xid );
    }
  }


  /* (non-Javadoc)
   * @see javax.transaction.xa.XAResource#rollback(javax.transaction.xa.Xid)
   */
  public void rollback( final Xid xid ) throws XAException
  {
    try
    {
      // As with commit, finish runs even when the rollback throws.
      execute( connectionFor( xid ), 5, xid, 0 );
    }
    finally
    {
      finish( xid );
    }
  }


  /* (non-Javadoc)
   * @see javax.transaction.xa.XAResource#recover(int)
   */
  public Xid[] recover( final int flag ) throws XAException
  {
    // All prepared branches come with the start of a scan, so the calls that continue it get none.
    if( (flag & TMSTARTRSCAN) == 0 )
      return new Xid[0];
    // A null Xid always selects this connection unless it is closed.
    final Object[] answer = execute( connectionFor( null ), 6, null, flag );
    // answer[0] is the result, so an answer of length 3 gives two Xids and an answer of length 1
    // gives an empty array.
    final Xid[] xids = new Xid[answer.length - 1];
    System.arraycopy( answer, 1, xids, 0, xids.length );
    return xids;
  }


  /* (non-Javadoc)
   * @see javax.transaction.xa.XAResource#forget(javax.transaction.xa.Xid)
   */
  public void forget( final Xid xid ) throws XAException
  {
    try
    {
      // As with commit, finish runs even when forget throws.
      execute( connectionFor( xid ), 7, xid, 0 );
    }
    finally
    {
      finish( xid );
    }
  }


  /* (non-Javadoc)
   * @see javax.transaction.xa.XAResource#isSameRM(javax.transaction.xa.XAResource)
   */
  public boolean isSameRM( final XAResource xares ) throws XAException
  {
    // Connections of equal data sources reach the same server.
    return xares instanceof XaPooledConnection && dataSource.equals( ((XaPooledConnection)xares).dataSource );
  }


  /* (non-Javadoc)
   * @see javax.transaction.xa.XAResource#getTransactionTimeout()
   */
  public int getTransactionTimeout() throws XAException
  {
    // Always 0, whatever setTransactionTimeout was given.
    return 0;
  }


  /* (non-Javadoc)
   * @see javax.transaction.xa.XAResource#setTransactionTimeout(int)
   */
  public boolean setTransactionTimeout( final int seconds ) throws XAException
  {
    // The server is not told of timeouts.
    return false;
  }


  /**
   * The connection for an XA operation: this one for the branch started here and for recover, the
   * data source's shared connection for other branches and when this one is closed.
   */
  private OraConnection connectionFor( final Xid xid ) throws XAException
  {
    // The closed check comes first, so even the branch started here goes to the shared connection
    // once this one is closed.
    if( !oraConnection.closed && (xid == null || isBranch( xid )) )
      return oraConnection;
    try
    {
      return dataSource.getSharedConnection();
    }
    catch( final SQLException e )
    {
      throw toXAException( e );
    }
  }


  /**
   * Runs one XA operation.
   * 
   * @return the answer: [0] the Integer result, then the XaTransactionId objects recover found
   * @throws XAException
   *             for an error and for a result other than XA_OK and XA_RDONLY
   */
  private Object[] execute( final OraConnection connection,
                            final int op,
                            final Xid xid,
                            final int flags ) throws XAException
  {
    final Object[] answer;
    try
    {
      answer = connection.xaOperation( op, xid, flags );
    }
    catch( final SQLException e )
    {
      throw toXAException( e );
    }
    // answer[0] always holds the Integer result; the rest is read only by recover.
    final int result = ((Integer)answer[0]).intValue();
    if( result != XA_OK && result != XA_RDONLY )
      throw new XAException( result );
    return answer;
  }


  /**
   * Ends the pinning when the branch started here is finished.
   */
  private void finish( final Xid xid ) throws XAException
  {
    // An Xid of another branch leaves this connection's branch, pinning and autocommit untouched.
    if( !isBranch( xid ) )
      return;
    // Cleared and unpinned before autocommit is restored, so a failing setAutoCommit still leaves
    // the connection unpinned.
    branch = null;
    setPinned( false );
    // Skipped on a closed connection.
    if( restoreAutoCommit && !oraConnection.closed )
    {
      try
      {
        oraConnection.setAutoCommit( true );
      }
      catch( final SQLException e )
      {
        throw toXAException( e );
      }
    }
  }


  /**
   * Whether xid names the branch started here; Xid objects are compared by their parts.
   */
  private boolean isBranch( final Xid xid )
  {
    // Comparing the parts lets an Xid object of another class match when its format id and both
    // byte arrays are equal.
    return branch != null && branch.getFormatId() == xid.getFormatId()
        && Arrays.equals( branch.getGlobalTransactionId(), xid.getGlobalTransactionId() )
        && Arrays.equals( branch.getBranchQualifier(), xid.getBranchQualifier() );
  }


  /**
   * A broken connection is XAER_RMFAIL, ORA-24756 (transaction does not exist) XAER_NOTA, any
   * other error XAER_RMERR.
   */
  private static XAException toXAException( final SQLException e )
  {
    final XAException xa;
    if( "08S01".equals( e.getSQLState() ) )
      xa = new XAException( XAException.XAER_RMFAIL );
    else if( e.getErrorCode() == 24756 )
      xa = new XAException( XAException.XAER_NOTA );
    else
      xa = new XAException( XAException.XAER_RMERR );
    // The SQLException stays reachable as the cause, since XAException carries only an error code.
    xa.initCause( e );
    return xa;
  }

}
