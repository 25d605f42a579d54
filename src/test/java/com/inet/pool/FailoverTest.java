package com.inet.pool;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.inet.ora.OraConnection;
import com.inet.ora.PDataSource;

import standin.OracleStandIn;

/**
 * A pooled connection whose server goes away: with failover listeners it reconnects and restores
 * its statements, without them it is dropped from the pool.
 */
public class FailoverTest
{
    private static OracleStandIn standIn;
    private static int port;

    /** A failover listener named by its class: records the events and gives up after 5 s of errors. */
    public static class RecordingListener implements FailoverListener
    {
        /**
         * A Vector, so its adds and reads are synchronized; the test reaches this list through the
         * connection's first failover listener once the statement has run again.
         */
        final List<Integer> events = new Vector<>();
        /**
         * Set at each FO_BEGIN. If an FO_ERROR comes before any FO_BEGIN it is still 0, so the
         * elapsed time is the whole clock value and that error ends the attempts at once.
         */
        private long begin;

        /**
         * Every event is recorded before the answer. Only FO_ERROR can give false: after a 100 ms
         * pause that paces the retries, the answer is true while less than 5000 ms have passed
         * since FO_BEGIN. An error at 4950 ms allows one more attempt, one at 5000 ms ends them,
         * and an interrupted pause ends them as well.
         */
        public boolean handleFailoverEvent( FailoverEvent event )
        {
            events.add( event.getEventType() );
            if( event.getEventType() == FailoverEvent.FO_BEGIN )
                begin = System.currentTimeMillis();
            if( event.getEventType() != FailoverEvent.FO_ERROR )
                return true;
            try
            {
                Thread.sleep( 100 );
            }
            catch( InterruptedException e )
            {
                return false;
            }
            return System.currentTimeMillis() - begin < 5000;
        }
    }

    @BeforeClass
    public static void startServer() throws Exception
    {
        standIn = new OracleStandIn( 0, "scott", "tiger" );
        standIn.start();
        port = standIn.getPort();
        // Loading the driver class makes DriverManager know the driver for the jdbc:inetora URL
        // below.
        Class.forName( "com.inet.ora.OraDriver" );
        try( Connection con = DriverManager.getConnection( "jdbc:inetora:localhost:" + port + ":orcl", "scott", "tiger" ) )
        {
            try
            {
                con.createStatement().executeUpdate( "drop table fo_t" );
            }
            catch( SQLException e )
            {
                // not there
            }
            con.createStatement().executeUpdate( "create table fo_t (id number(5), name varchar2(20))" );
            con.createStatement().executeUpdate( "insert into fo_t values (1, 'one')" );
            con.createStatement().executeUpdate( "insert into fo_t values (2, 'two')" );
        }
    }

    /**
     * A test that stopped the server and did not restart it, such as attemptsEndAfterTheTotalTime,
     * leaves standIn null. Restarting here gives the next test, and stopServer, a running server.
     */
    @After
    public void serverUp() throws Exception
    {
        if( standIn == null )
            restart();
    }

    @AfterClass
    public static void stopServer()
    {
        standIn.stop();
    }

    /**
     * Synchronized with restart, which may run on the thread of restartAfter while the test thread
     * calls this. The null marks the server as down for serverUp.
     */
    private static synchronized void stop()
    {
        standIn.stop();
        standIn = null;
    }

    private static synchronized void restart() throws Exception
    {
        OracleStandIn next = new OracleStandIn( port, "scott", "tiger" );
        next.start();
        standIn = next;
    }

    /** Starts the stand-in again on the same port after the delay, on a thread of its own. */
    private static Thread restartAfter( long millis )
    {
        // The thread is returned so the test can join it: the join waits until the restart is done
        // before the test checks the physical connection. A failed restart is only printed, and
        // the test then fails at its next query.
        Thread t = new Thread( () -> {
            try
            {
                Thread.sleep( millis );
                restart();
            }
            catch( Exception e )
            {
                e.printStackTrace();
            }
        } );
        t.start();
        return t;
    }

    private static PDataSource dataSource()
    {
        return PoolTest.dataSource( port );
    }

    /**
     * Asserts that there is a first row and answers its first column; the result set is not
     * closed.
     */
    private static String name( PreparedStatement ps ) throws SQLException
    {
        ResultSet rs = ps.executeQuery();
        assertTrue( rs.next() );
        return rs.getString( 1 );
    }

    @Test
    public void defaultListenerRestoresThePreparedStatement() throws Exception
    {
        PDataSource ds = dataSource();
        // The default listener with a wait of 100 between attempts and a total of 5 (seconds, as
        // the 1 in attemptsEndAfterTheTotalTime shows). The server is back after about 300 ms, so
        // the second query fails over within a few attempts and does not give up.
        ds.setUseDefaultFailoverListener( true );
        ds.setWaitTimeToNextAttempt( 100 );
        ds.setTotalTimeOfAttempts( 5 );
        try( Connection con = ds.getConnection() )
        {
            PreparedStatement ps = con.prepareStatement( "select name from fo_t where id = ?" );
            ps.setInt( 1, 2 );
            assertEquals( "two", name( ps ) );
            OraConnection before = con.unwrap( OraConnection.class );
            // From here the socket of the physical connection is dead. The next query must
            // reconnect and run the statement again with its bound id 2.
            stop();
            Thread restart = restartAfter( 300 );
            assertEquals( "two", name( ps ) );
            restart.join();
            // A different physical connection behind the same logical one shows that a reconnect
            // took place, not a plain retry on the old link.
            assertNotSame( before, con.unwrap( OraConnection.class ) );
        }
    }

    @Test
    public void namedListenerSeesBeginErrorAndEnd() throws Exception
    {
        PDataSource ds = dataSource();
        // Only the class name is given, so the data source makes the listener instance itself. The
        // test reaches that instance through TAFConnection.getFailoverListener.
        ds.setFailoverListener( RecordingListener.class.getName() );
        try( Connection con = ds.getConnection() )
        {
            PreparedStatement ps = con.prepareStatement( "insert into fo_t values (?, ?)" );
            ps.setInt( 1, 3 );
            ps.setString( 2, "three" );
            assertEquals( 1, ps.executeUpdate() );
            stop();
            Thread restart = restartAfter( 300 );
            // The insert runs again after the reconnect. The count of 2 below shows that two rows
            // reached the table: the first, committed in autocommit mode, and the one from the
            // restored statement with its bindings 3 and 'three'.
            assertEquals( 1, ps.executeUpdate() );
            restart.join();
            PreparedStatement count = con.prepareStatement( "select count(*) from fo_t where name = ?" );
            count.setString( 1, "three" );
            assertEquals( "2", name( count ) );

            List<Integer> events = ( (RecordingListener)( (TAFConnection)con ).getFailoverListener()[ 0 ] ).events;
            // The server is down for 300 ms, so at least one attempt fails and FO_ERROR must come
            // right after FO_BEGIN. More errors may follow before the final FO_END.
            assertEquals( FailoverEvent.FO_BEGIN, (int)events.get( 0 ) );
            assertEquals( FailoverEvent.FO_ERROR, (int)events.get( 1 ) );
            assertEquals( FailoverEvent.FO_END, (int)events.get( events.size() - 1 ) );
        }
    }

    @Test
    public void attemptsEndAfterTheTotalTime() throws Exception
    {
        PDataSource ds = dataSource();
        ds.setUseDefaultFailoverListener( true );
        ds.setWaitTimeToNextAttempt( 100 );
        // A total of 1 and no restart: the attempts must end after at least 1000 ms. The bound of
        // 4000 ms leaves room for slow attempts.
        ds.setTotalTimeOfAttempts( 1 );
        Connection con = ds.getConnection();
        PreparedStatement ps = con.prepareStatement( "select name from fo_t where id = ?" );
        ps.setInt( 1, 1 );
        assertEquals( "one", name( ps ) );
        stop();
        long start = System.currentTimeMillis();
        try
        {
            ps.executeQuery();
            fail( "the server is down" );
        }
        catch( SQLException e )
        {
            // 08S01, the SQL state of a broken link, arrives once the attempts are given up. The
            // connection is never closed and the server stays down for serverUp to restart.
            assertEquals( "08S01", e.getSQLState() );
        }
        long elapsed = System.currentTimeMillis() - start;
        assertTrue( "gave up after " + elapsed + " ms", elapsed >= 1000 && elapsed < 4000 );
    }

    @Test
    public void withoutListenersABrokenConnectionIsDropped() throws Exception
    {
        PDataSource ds = dataSource();
        Connection con = ds.getConnection();
        OraConnection broken = con.unwrap( OraConnection.class );
        // Stopped and restarted at once, so the server is up again. The physical connection's
        // socket died with the old instance, and with no listeners nothing reconnects it.
        stop();
        restart();
        try
        {
            con.createStatement().executeQuery( "select 1 from dual" );
            fail( "the connection is broken" );
        }
        catch( SQLException e )
        {
            assertEquals( "08S01", e.getSQLState() );
        }
        // the reset of a normal close would fail on the broken connection: close discards it
        con.close();
        try( Connection next = ds.getConnection() )
        {
            // The pool handed out a different physical connection, so the broken one was not put
            // back.
            assertNotSame( broken, next.unwrap( OraConnection.class ) );
            assertTrue( next.createStatement().executeQuery( "select 1 from dual" ).next() );
        }
    }
}
