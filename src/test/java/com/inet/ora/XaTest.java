/*
 * Drives XDataSource the way a transaction manager does. It obtains an XAConnection, its
 * XAResource and a connection handle, then steers branches with start, end, prepare, commit,
 * rollback and recover. Each branch inserts a distinct id into xa_t, and a plain second connection
 * checks what other sessions can see. Inside a branch the handle refuses local commit, rollback
 * and switching auto-commit on. After the branch is committed the handle works in auto-commit
 * again. The data source's plain getConnection is refused; only XA connections are handed out.
 */
package com.inet.ora;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.junit.BeforeClass;
import org.junit.Test;

import com.inet.pool.ProxyConnection;

/**
 * XDataSource as an application server uses it: XA connections, their resource and their handles.
 */
public class XaTest extends StandInTestCase
{
    @BeforeClass
    public static void createTable() throws Exception
    {
        try( Connection con = connect() )
        {
            tryRun( con, "drop table xa_t" );
            con.createStatement().executeUpdate( "create table xa_t (id number(5))" );
        }
    }

    private static XDataSource dataSource()
    {
        // The data source gets host, the running server's port, user and password; no other
        // property is set.
        XDataSource ds = new XDataSource();
        ds.setServerName( "localhost" );
        ds.setPortNumber( server.getPort() );
        ds.setUser( "scott" );
        ds.setPassword( "tiger" );
        return ds;
    }

    /** A transaction manager's own Xid. */
    private static Xid xid( final int id )
    {
        // Each call builds a new Xid object whose bytes depend only on id. The read-only test
        // creates xid(6) anew for start, end and prepare, so the resource must match Xids by their
        // format id and bytes rather than by identity.
        return new Xid()
        {
            public int getFormatId()
            {
                return 4660;
            }

            public byte[] getGlobalTransactionId()
            {
                return new byte[]{ 'g', (byte)id, (byte)0xFF };
            }

            public byte[] getBranchQualifier()
            {
                return new byte[]{ 'b', (byte)id };
            }
        };
    }

    private static int count( Connection con, int id ) throws SQLException
    {
        ResultSet rs = con.createStatement().executeQuery( "select count(*) from xa_t where id = " + id );
        rs.next();
        return rs.getInt( 1 );
    }

    /** Starts a branch, inserts id in it and ends it. */
    private static Xid branch( XAResource res, Connection con, int id ) throws Exception
    {
        // TMNOFLAGS starts a new branch, so the insert runs inside it. Ending with TMSUCCESS makes
        // the branch ready for prepare, commit or rollback.
        Xid xid = xid( id );
        res.start( xid, XAResource.TMNOFLAGS );
        con.createStatement().executeUpdate( "insert into xa_t values (" + id + ")" );
        res.end( xid, XAResource.TMSUCCESS );
        return xid;
    }

    /**
     * Calls commit, rollback, or for any other name setAutoCommit(true). Each must throw a
     * SQLException whose message mentions a distributed transaction.
     */
    private static void assertRefused( Connection con, String call ) throws Exception
    {
        try
        {
            if( call.equals( "commit" ) )
                con.commit();
            else if( call.equals( "rollback" ) )
                con.rollback();
            else
                con.setAutoCommit( true );
            fail( call );
        }
        catch( SQLException e )
        {
            assertTrue( e.getMessage(), e.getMessage().contains( "distributed transaction" ) );
        }
    }

    @Test
    public void twoPhaseCommitPinsTheHandle() throws Exception
    {
        XAConnection xa = dataSource().getXAConnection();
        try( Connection other = connect() )
        {
            XAResource res = xa.getXAResource();
            Connection con = xa.getConnection();
            // The handle handed out is a ProxyConnection from the pool package.
            assertTrue( con instanceof ProxyConnection );
            Xid xid = xid( 1 );
            res.start( xid, XAResource.TMNOFLAGS );
            con.createStatement().executeUpdate( "insert into xa_t values (1)" );
            assertRefused( con, "commit" );
            assertRefused( con, "rollback" );
            assertRefused( con, "autocommit" );
            con.setAutoCommit( false ); // turning it off is allowed
            res.end( xid, XAResource.TMSUCCESS );
            // prepare answers XA_OK because the branch wrote a row. The row stays invisible to the
            // other session until the two-phase commit, where onePhase is false.
            assertEquals( XAResource.XA_OK, res.prepare( xid ) );
            assertEquals( 0, count( other, 1 ) );
            res.commit( xid, false );
            assertEquals( 1, count( other, 1 ) );
            // the branch is over: the handle is free again and autocommit is back on
            assertTrue( con.getAutoCommit() );
            con.createStatement().executeUpdate( "insert into xa_t values (2)" );
            assertEquals( 1, count( other, 2 ) );
        }
        finally
        {
            xa.close();
        }
    }

    @Test
    public void onePhaseCommitRollbackAndReadOnly() throws Exception
    {
        XAConnection xa = dataSource().getXAConnection();
        try( Connection other = connect() )
        {
            XAResource res = xa.getXAResource();
            Connection con = xa.getConnection();
            // Passing true commits in one phase, without a prepare.
            res.commit( branch( res, con, 3 ), true );
            assertEquals( 1, count( other, 3 ) );

            res.rollback( branch( res, con, 4 ) );
            // An unprepared branch rolls back, and even the handle's own session no longer sees id
            // 4.
            assertEquals( 0, count( con, 4 ) );

            // a prepared branch rolls back too
            Xid xid = branch( res, con, 5 );
            res.prepare( xid );
            res.rollback( xid );
            assertEquals( 0, count( other, 5 ) );

            // a branch that wrote nothing is finished by its prepare
            res.start( xid( 6 ), XAResource.TMNOFLAGS );
            // The branch only reads, so prepare answers XA_RDONLY. The branch is then finished and
            // recover finds nothing in doubt.
            count( con, 6 );
            res.end( xid( 6 ), XAResource.TMSUCCESS );
            assertEquals( XAResource.XA_RDONLY, res.prepare( xid( 6 ) ) );
            assertEquals( 0, res.recover( XAResource.TMSTARTRSCAN ).length );
            // With no branch active, a local commit on the handle is accepted again.
            con.commit();
        }
        finally
        {
            xa.close();
        }
    }

    @Test
    public void recoverAndCommitFromAnotherConnection() throws Exception
    {
        XDataSource ds = dataSource();
        XAConnection first = ds.getXAConnection();
        XAConnection second = ds.getXAConnection();
        try( Connection other = connect() )
        {
            XAResource res = first.getXAResource();
            Xid xid = branch( res, first.getConnection(), 7 );
            res.prepare( xid );
            // the session that prepared the branch goes on with other work
            assertEquals( 0, count( first.getConnection(), 7 ) );

            XAResource res2 = second.getXAResource();
            // Both resources reach the same server, so isSameRM answers true.
            assertTrue( res2.isSameRM( res ) );
            // Both flags together run a complete scan in one call. The found Xid is the driver's
            // own XaTransactionId, carrying the same format id and bytes.
            Xid[] found = res2.recover( XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN );
            assertEquals( 1, found.length );
            assertTrue( found[ 0 ] instanceof XaTransactionId );
            assertEquals( 4660, found[ 0 ].getFormatId() );
            assertArrayEquals( xid.getGlobalTransactionId(), found[ 0 ].getGlobalTransactionId() );
            assertArrayEquals( xid.getBranchQualifier(), found[ 0 ].getBranchQualifier() );
            // A TMNOFLAGS call after a scan ended with TMENDRSCAN returns nothing.
            assertEquals( 0, res2.recover( XAResource.TMNOFLAGS ).length );

            // The recovered Xid lets the second resource commit the branch that the first one
            // prepared.
            res2.commit( found[ 0 ], false );
            assertEquals( 1, count( other, 7 ) );
            assertEquals( 0, res2.recover( XAResource.TMSTARTRSCAN ).length );
            try
            {
                res2.commit( found[ 0 ], false );
                fail();
            }
            catch( XAException e )
            {
                // The branch is gone after its commit, so a second commit fails with XAER_NOTA.
                assertEquals( XAException.XAER_NOTA, e.errorCode );
            }
        }
        finally
        {
            first.close();
            second.close();
        }
    }

    @Test
    public void getConnectionFails() throws Exception
    {
        XDataSource ds = dataSource();
        try
        {
            // getConnection, with or without credentials, always fails with the same fixed message
            // text.
            ds.getConnection();
            fail();
        }
        catch( SQLException e )
        {
            assertTrue( e.getMessage().contains( "Transaction Mananager" ) );
        }
        try
        {
            ds.getConnection( "scott", "tiger" );
            fail();
        }
        catch( SQLException e )
        {
            assertTrue( e.getMessage().contains( "Transaction Mananager" ) );
        }
        // getXAConnection also accepts explicit credentials. Id -1 is never inserted, so the count
        // confirms that the handle works.
        XAConnection xa = ds.getXAConnection( "scott", "tiger" );
        assertEquals( 0, count( xa.getConnection(), -1 ) );
        xa.close();
    }
}
