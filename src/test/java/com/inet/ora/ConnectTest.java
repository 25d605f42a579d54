/*
 * Covers how the driver opens connections: credentials as arguments or in the URL, and the
 * server's logon error passed through. It also covers URL acceptance and property info, the login
 * timeout against a live and a silent server, failover past a closed port including concurrent
 * load-balanced connects, and trace output with the password masked. Each test opens its own
 * connections through DriverManager or the driver. Tests that change global state, such as the
 * DriverManager log writer or System.out, restore it in a finally block.
 */
package com.inet.ora;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.Test;

public class ConnectTest extends StandInTestCase
{
    /**
     * Returns true only when the session's user query yields a first row equal to the upper-case
     * user name this check expects.
     */
    private static boolean connectsAsScott( Connection con ) throws SQLException
    {
        ResultSet rs = con.createStatement().executeQuery( "select user from dual" );
        return rs.next() && "SCOTT".equals( rs.getString( 1 ) );
    }

    @Test
    public void connectsWithUserAndPassword() throws Exception
    {
        try( Connection con = connect() )
        {
            assertTrue( connectsAsScott( con ) );
            assertFalse( con.isClosed() );
        }
    }

    @Test
    public void connectsWithCredentialsInTheUrl() throws Exception
    {
        // The query part after the question mark carries the credentials, separated by a
        // semicolon, instead of the user and password arguments.
        try( Connection con = DriverManager.getConnection( url() + "?user=scott;password=tiger" ) )
        {
            assertTrue( connectsAsScott( con ) );
        }
    }

    @Test
    public void wrongPasswordFailsWithTheServersCode()
    {
        try
        {
            DriverManager.getConnection( url(), "scott", "wrong" );
            fail();
        }
        catch( SQLException e )
        {
            // The server's error number 1017 arrives as the vendor code and also as ORA-01017 in
            // the message.
            assertEquals( 1017, e.getErrorCode() );
            assertTrue( e.getMessage(), e.getMessage().contains( "ORA-01017" ) );
        }
    }

    @Test
    public void acceptsOnlyItsUrlsAndDescribesItsProperties() throws Exception
    {
        Driver driver = DriverManager.getDriver( url() );
        assertTrue( driver.acceptsURL( "jdbc:inetora:host:1521:orcl" ) );
        assertFalse( driver.acceptsURL( "jdbc:oracle:thin:@host:1521:orcl" ) );
        // A URL meant for another driver yields null rather than an exception, which is what
        // DriverManager expects when it tries each registered driver.
        assertNull( driver.connect( "jdbc:other:x", new Properties() ) );
        DriverPropertyInfo[] info = driver.getPropertyInfo( "jdbc:inetora:db1:1522?user=adams", new Properties() );
        // There are five entries. Index 0 takes the user from the query part and is required, and
        // indexes 2 and 3 take the host and port from the part before it.
        assertEquals( 5, info.length );
        assertEquals( "adams", info[ 0 ].value );
        assertTrue( info[ 0 ].required );
        assertEquals( "db1", info[ 2 ].value );
        assertEquals( "1522", info[ 3 ].value );
    }

    @Test
    public void loginTimeoutTakesTheTimedPath() throws Exception
    {
        try( Connection con = DriverManager.getConnection( url() + "?loginTimeout=1", "scott", "tiger" ) )
        {
            assertTrue( connectsAsScott( con ) );
            // the timeout bounds the logon only, not a later statement that takes longer
            tryRun( con, "create alias connect_sleep for \"" + ConnectionPropertiesTest.class.getName() + ".sleep\"" );
            // A 1500 ms call outlasts the 1 second login timeout and must still succeed.
            assertTrue( con.createStatement().executeQuery( "select connect_sleep(1500) from dual" ).next() );
        }
        // a server that accepts but never answers: the timeout also bounds the wait for the logon
        try( ServerSocket silent = new ServerSocket( 0 ) )
        {
            long start = System.currentTimeMillis();
            try
            {
                // The socket on the free port accepts at the system level, but no code here ever
                // reads from it or writes to it.
                DriverManager.getConnection( "jdbc:inetora:localhost:" + silent.getLocalPort() + ":orcl?loginTimeout=1", "scott", "tiger" );
                fail();
            }
            catch( SQLException e )
            {
                assertEquals( "08S01", e.getSQLState() );
            }
            // The call must end within 5 seconds although the server never answers, with 08S01 as
            // the state of a broken link.
            assertTrue( System.currentTimeMillis() - start < 5000 );
        }
    }

    @Test
    public void failoverSkipsAClosedServer() throws Exception
    {
        int closedPort;
        // Opening and then closing a socket on a free port leaves a port number with nothing
        // listening.
        try( ServerSocket s = new ServerSocket( 0 ) )
        {
            closedPort = s.getLocalPort();
        }
        // The closed port is the first server and the live server is the failover entry
        // host1/port1, so a successful connect shows the first one was skipped.
        String url = "jdbc:inetora:localhost:" + closedPort + ":orcl?failover=true;loadbalance=false;host1=localhost;port1=" + server.getPort();
        try( Connection con = DriverManager.getConnection( url, "scott", "tiger" ) )
        {
            assertTrue( connectsAsScott( con ) );
        }
        // after a load-balanced connect (a random server first) a plain connect starts at its one server
        String balanced = url.replace( "loadbalance=false", "loadbalance=true" );
        // Alternating means any server order left behind by a load-balanced connect would show up
        // in the next plain connect.
        for( int i = 0; i < 10; i++ )
        {
            DriverManager.getConnection( balanced, "scott", "tiger" ).close();
            connect().close();
        }
        // connects on several threads through the one registered driver each drop the server they tried
        java.util.List<Throwable> errors = new java.util.Vector<>();
        Thread[] threads = new Thread[ 6 ];
        for( int t = 0; t < threads.length; t++ )
        {
            threads[ t ] = new Thread( () -> {
                try
                {
                    for( int i = 0; i < 30; i++ )
                        DriverManager.getConnection( balanced, "scott", "tiger" ).close();
                }
                catch( Throwable e )
                {
                    // errors is a Vector because six threads add to it, and catching every
                    // Throwable records a failure instead of letting it end the thread unseen.
                    errors.add( e );
                }
            } );
            threads[ t ].start();
        }
        for( Thread thread : threads )
            thread.join();
        // An empty list prints as [], so a failing assertion shows each error with its text.
        assertEquals( "[]", errors.toString() );
        // without failover the closed server's error reaches the caller
        Properties props = new Properties();
        props.put( "user", "scott" );
        props.put( "password", "tiger" );
        try
        {
            DriverManager.getConnection( "jdbc:inetora:localhost:" + closedPort + ":orcl", props );
            fail();
        }
        catch( SQLException e )
        {
            // The failure wraps the socket error as its cause.
            assertNotNull( e.getCause() );
        }
        // the same properties with another URL connect to the server that URL names
        try( Connection con = DriverManager.getConnection( url(), props ) )
        {
            assertTrue( connectsAsScott( con ) );
        }
    }

    @Test
    public void tracingPrintsTheDriversLinesWithTheMaskedPassword() throws Exception
    {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        DriverManager.setLogWriter( new PrintWriter( log, true ) );
        try( Connection con = connect() )
        {
            con.createStatement().executeQuery( "select 42 from dual" ).close();
        }
        finally
        {
            // Resetting the writer in finally stops later tests from writing into this buffer.
            DriverManager.setLogWriter( null );
        }
        String text = log.toString();
        assertTrue( text, text.contains( "[OraDriver]" ) );
        assertTrue( text, text.contains( "password=****" ) );
        // The password value appears nowhere in the log, only in its masked form.
        assertFalse( text, text.contains( "tiger" ) );
        assertTrue( text, text.contains( "select 42 from dual" ) );

        // logging=true prints to System.out
        java.io.PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut( new java.io.PrintStream( printed, true ) );
        // The DriverManager log writer is null again at this point, so any trace text here must
        // come from logging=true printing to the swapped System.out.
        try( Connection con = new OraDriver().connect( url() + "?logging=true", new Properties() ) )
        {
            con.createStatement().executeUpdate( "create table trace_t (a number)" );
        }
        finally
        {
            System.setOut( stdout );
        }
        text = printed.toString();
        assertTrue( text, text.contains( "password=****" ) && text.contains( "create table trace_t" ) );
    }
}
