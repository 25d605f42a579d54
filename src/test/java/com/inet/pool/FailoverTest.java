package com.inet.pool;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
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
        final List<Integer> events = new Vector<>();
        private long begin;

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
        ds.setUseDefaultFailoverListener( true );
        ds.setWaitTimeToNextAttempt( 100 );
        ds.setTotalTimeOfAttempts( 5 );
        try( Connection con = ds.getConnection() )
        {
            PreparedStatement ps = con.prepareStatement( "select name from fo_t where id = ?" );
            ps.setInt( 1, 2 );
            assertEquals( "two", name( ps ) );
            Statement scrolling = con.createStatement( ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY );
            PreparedStatement cleared = con.prepareStatement( "select name from fo_t where id = ?" );
            cleared.setInt( 1, 1 );
            cleared.clearParameters();
            OraConnection before = con.unwrap( OraConnection.class );
            stop();
            Thread restart = restartAfter( 300 );
            assertEquals( "two", name( ps ) );
            restart.join();
            assertNotSame( before, con.unwrap( OraConnection.class ) );
            // the other statements come back as they were: scrollable, and without the cleared value
            ResultSet rs = scrolling.executeQuery( "select name from fo_t where id <= 2 order by id" );
            assertTrue( rs.last() );
            assertEquals( "two", rs.getString( 1 ) );
            try
            {
                cleared.executeQuery();
                fail( "the parameter was cleared" );
            }
            catch( SQLException e )
            {
                assertEquals( "07001", e.getSQLState() );
            }
        }
    }

    @Test
    public void namedListenerSeesBeginErrorAndEnd() throws Exception
    {
        PDataSource ds = dataSource();
        ds.setFailoverListener( RecordingListener.class.getName() );
        try( Connection con = ds.getConnection() )
        {
            PreparedStatement ps = con.prepareStatement( "insert into fo_t values (?, ?)" );
            ps.setInt( 1, 3 );
            ps.setString( 2, "three" );
            assertEquals( 1, ps.executeUpdate() );
            stop();
            Thread restart = restartAfter( 300 );
            assertEquals( 1, ps.executeUpdate() );
            restart.join();
            PreparedStatement count = con.prepareStatement( "select count(*) from fo_t where name = ?" );
            count.setString( 1, "three" );
            assertEquals( "2", name( count ) );

            List<Integer> events = ( (RecordingListener)( (TAFConnection)con ).getFailoverListener()[ 0 ] ).events;
            assertEquals( FailoverEvent.FO_BEGIN, (int)events.get( 0 ) );
            assertEquals( FailoverEvent.FO_ERROR, (int)events.get( 1 ) );
            assertEquals( FailoverEvent.FO_END, (int)events.get( events.size() - 1 ) );
        }
    }

    /** A statement of a pooled connection with the default listener, which gives up after totalTime s (0: never). */
    private static PreparedStatement selectOne( int totalTime ) throws SQLException
    {
        PDataSource ds = dataSource();
        ds.setUseDefaultFailoverListener( true );
        ds.setWaitTimeToNextAttempt( 100 );
        ds.setTotalTimeOfAttempts( totalTime );
        PreparedStatement ps = ds.getConnection().prepareStatement( "select name from fo_t where id = ?" );
        ps.setInt( 1, 1 );
        assertEquals( "one", name( ps ) );
        return ps;
    }

    @Test
    public void attemptsEndAfterTheTotalTimeOrAtAnInterrupt() throws Exception
    {
        PreparedStatement ps = selectOne( 1 );
        PreparedStatement endless = selectOne( 0 );
        stop();
        long start = System.currentTimeMillis();
        try
        {
            ps.executeQuery();
            fail( "the server is down" );
        }
        catch( SQLException e )
        {
            assertEquals( "08S01", e.getSQLState() );
        }
        long elapsed = System.currentTimeMillis() - start;
        assertTrue( "gave up after " + elapsed + " ms", elapsed >= 1000 && elapsed < 4000 );

        // without a time limit an interrupt of the reconnecting thread ends the attempts
        List<Object> outcome = new Vector<>();
        Thread user = new Thread( () -> {
            try
            {
                endless.executeQuery();
            }
            catch( SQLException e )
            {
                outcome.add( e.getSQLState() );
            }
            outcome.add( Thread.currentThread().isInterrupted() );
        } );
        user.start();
        Thread.sleep( 500 );
        user.interrupt();
        user.join( 3000 );
        assertFalse( "still reconnecting", user.isAlive() );
        assertEquals( Arrays.asList( "08S01", true ), outcome );
    }

    @Test
    public void withoutListenersABrokenConnectionIsDropped() throws Exception
    {
        PDataSource ds = dataSource();
        Connection con = ds.getConnection();
        OraConnection broken = con.unwrap( OraConnection.class );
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
            assertNotSame( broken, next.unwrap( OraConnection.class ) );
            assertTrue( next.createStatement().executeQuery( "select 1 from dual" ).next() );
        }
    }
}
