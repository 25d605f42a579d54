/*
 * Checks that connection properties change what the driver does. The cases are an init statement
 * run after logon, the program and logon mode shown in the session view, a query timeout that
 * gives up the connection, and column descriptions under the number, timestamp and case settings.
 * They also cover packet tracing in SDU-sized pieces and whether unsupported methods throw.
 * Properties reach the driver through the local connect helper, the URL or an OraDataSource, and
 * setup adds an alias to sleep so the server can be made to wait.
 */
package com.inet.ora;

import static org.junit.Assert.*;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The connection properties, given in the URL, as Properties or through a data source.
 */
public class ConnectionPropertiesTest extends StandInTestCase
{
    @BeforeClass
    public static void createTable() throws Exception
    {
        try( Connection con = connect() )
        {
            // Dropping first means a rerun starts with props_init empty, which the count of 1 in
            // initSqlRunsOnceAfterLogon needs.
            tryRun( con, "drop table props_t", "drop table props_init", "drop alias props_sleep" );
            con.createStatement().executeUpdate( "create table props_t (id number(5), ts timestamp)" );
            con.createStatement().executeUpdate( "insert into props_t (id, ts) values (1, timestamp '2024-01-02 03:04:05.5')" );
            con.createStatement().executeUpdate( "create table props_init (id number(5))" );
            con.createStatement().executeUpdate( "create alias props_sleep for \"" + ConnectionPropertiesTest.class.getName() + ".sleep\"" );
        }
    }

    /** Called by the server as the function props_sleep. */
    public static int sleep( int millis ) throws InterruptedException
    {
        // This runs inside the server, so a large value keeps the statement busy that long and
        // lets the timeout tests measure the wait.
        Thread.sleep( millis );
        return millis;
    }

    /**
     * Takes key and value pairs: given queryTimeout and 1, the loop sets queryTimeout=1 on top of
     * the fixed credentials. An odd count would index past the array at keyValues[i + 1]. A call
     * with no arguments resolves to the inherited no-argument connect, because Java prefers a
     * match without varargs.
     */
    private static Connection connect( String... keyValues ) throws SQLException
    {
        Properties p = new Properties();
        p.setProperty( "user", "scott" );
        p.setProperty( "password", "tiger" );
        for( int i = 0; i < keyValues.length; i += 2 )
            p.setProperty( keyValues[ i ], keyValues[ i + 1 ] );
        return DriverManager.getConnection( url(), p );
    }

    @Test
    public void initSqlRunsOnceAfterLogon() throws Exception
    {
        try( Connection con = connect( "initSQL", "insert into props_init values (1)" ) )
        {
            ResultSet rs = con.createStatement().executeQuery( "select count(*) from props_init" );
            rs.next();
            // A single row shows the init statement ran once for this connection.
            assertEquals( 1, rs.getInt( 1 ) );
        }
        try
        {
            connect( "initSQL", "insert into props_missing values (1)" );
            fail();
        }
        catch( SQLException e )
        {
            // A failing init statement fails the whole connect with the server's error 942.
            assertEquals( 942, e.getErrorCode() );
        }
    }

    @Test
    public void logonSendsProgramAndLogonMode() throws Exception
    {
        // The program value contains a space and runs up to the semicolon.
        try( Connection con = DriverManager.getConnection( url() + "?program=props test;logonMode=sysdba", "scott", "tiger" ) )
        {
            // connectionId picks out this connection's own session row.
            ResultSet rs = con.createStatement().executeQuery(
                            "select username, program, machine, logon_mode from v$session where sid = " + ( (OraConnection)con ).connectionId );
            assertTrue( rs.next() );
            assertEquals( "SCOTT", rs.getString( 1 ) );
            assertEquals( "props test", rs.getString( 2 ) );
            // The machine column must equal OraConnection.hostName.
            assertEquals( OraConnection.hostName, rs.getString( 3 ) );
            assertEquals( "sysdba", rs.getString( 4 ) );
        }
    }

    @Test
    public void queryTimeoutBoundsTheWait() throws Exception
    {
        Connection con = connect( "queryTimeout", "1" );
        Statement st = con.createStatement();
        // The connection's queryTimeout becomes each new statement's default.
        assertEquals( 1, st.getQueryTimeout() );
        // 10 ms is well inside the 1 second limit.
        assertTrue( st.executeQuery( "select props_sleep(10) from dual" ).next() );
        long start = System.currentTimeMillis();
        try
        {
            st.executeQuery( "select props_sleep(2500) from dual" );
            fail();
        }
        catch( SQLException e )
        {
            // no request cancels a statement: the connection is given up
            assertEquals( "08S01", e.getSQLState() );
            // Finishing under 2400 ms shows the driver stopped waiting before the 2500 ms sleep
            // ended.
            assertTrue( System.currentTimeMillis() - start < 2400 );
            // No close is needed afterwards, because the timeout has already closed the
            // connection.
            assertTrue( con.isClosed() );
        }
    }

    @Test
    public void describedColumnsFollowTheProperties() throws Exception
    {
        String sql = "select id, ts from props_t";
        try( Connection plain = connect();
                        Connection con = connect( "caseSensitive", "true", "mapNumbers", "false", "timestampToDate", "true" ) )
        {
            ResultSet rs = plain.createStatement().executeQuery( sql );
            ResultSetMetaData md = rs.getMetaData();
            // With the default number mapping, number(5) is reported as INTEGER, and the
            // lower-case label id still finds the column.
            assertEquals( Types.INTEGER, md.getColumnType( 1 ) );
            assertEquals( "TIMESTAMP", md.getColumnTypeName( 2 ) );
            assertTrue( rs.next() );
            assertEquals( 1, rs.getInt( "id" ) );

            rs = con.createStatement().executeQuery( sql );
            md = rs.getMetaData();
            // mapNumbers=false turns the number into DECIMAL, and timestampToDate turns the
            // TIMESTAMP column into DATE.
            assertEquals( Types.DECIMAL, md.getColumnType( 1 ) );
            assertEquals( "DATE", md.getColumnTypeName( 2 ) );
            assertTrue( rs.next() );
            assertEquals( 1, rs.getInt( "ID" ) );
            try
            {
                // With caseSensitive=true only the exact upper-case label ID matches.
                rs.getInt( "id" );
                fail( "names are case sensitive" );
            }
            catch( SQLException e )
            {
                // expected
            }
        }
    }

    @Test
    public void tracePacketsInSduSizePieces() throws Exception
    {
        OraDataSource ds = new OraDataSource(); // host, user and password: the defaults
        ds.setPortNumber( server.getPort() );
        ds.setTracePackets( "true" );
        // An SDU of 32 bytes splits each message into pieces of at most 32 bytes, which the loop
        // below checks on every logged send and receive.
        ds.setSduSize( 32 );
        StringWriter log = new StringWriter();
        ds.setLogWriter( new PrintWriter( log ) );
        try( Connection con = ds.getConnection() )
        {
            con.createStatement().executeQuery( "select 1 from dual" );
        }
        // Group 1 is the direction and group 2 the byte count of one traced packet.
        Matcher m = Pattern.compile( "(send|receive) (\\d+) bytes:" ).matcher( log.toString() );
        int sends = 0;
        while( m.find() )
        {
            assertTrue( m.group(), Integer.parseInt( m.group( 2 ) ) <= 32 );
            sends += m.group( 1 ).equals( "send" ) ? 1 : 0;
        }
        // More than five sends shows that the messages were split.
        assertTrue( sends > 5 );
        // the logon request: its function code 1, then the user
        assertTrue( log.toString().contains( " bytes: 00 00 00 01 00 00 00 05 73 63 6f 74 74" ) );
    }

    @Test
    public void reportUnsupportedMethodsDecidesWhetherTheyThrow() throws Exception
    {
        try( Connection con = connect() )
        {
            // the default: the method goes on without an error
            con.prepareStatement( "select 1 from dual" ).setRef( 1, null );
        }
        OraDataSource ds = new OraDataSource();
        ds.setPortNumber( server.getPort() );
        ds.setReportUnsupportedMethods( "true" );
        try( Connection con = ds.getConnection() )
        {
            // With reportUnsupportedMethods set, the same call throws
            // SQLFeatureNotSupportedException with state HYC00, so fail is reached only if nothing
            // is thrown.
            con.prepareStatement( "select 1 from dual" ).setRef( 1, null );
            fail();
        }
        catch( SQLFeatureNotSupportedException e )
        {
            assertEquals( "HYC00", e.getSQLState() );
        }
    }
}
