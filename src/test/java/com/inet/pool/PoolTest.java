/*
 * Takes logical connections from a new PDataSource in each test and checks what the pool does
 * around them. It checks that the physical connection is reused after close, and that close undoes
 * autocommit, isolation and uncommitted work. It checks that statements, result sets and metadata
 * lead back to the logical handle, and that a closed handle and everything made from it answer SQL
 * state 08S01. The server, connect and tryRun are inherited from StandInTestCase. FailoverTest
 * builds its data sources through dataSource here.
 */
package com.inet.pool;

import static org.junit.Assert.*;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import javax.sql.PooledConnection;

import org.junit.BeforeClass;
import org.junit.Test;

import com.inet.ora.OraConnection;
import com.inet.ora.PDataSource;
import com.inet.ora.StandInTestCase;

/**
 * Connections of a PDataSource: the pool hands them out, resets them on close and wraps what they
 * give.
 */
public class PoolTest extends StandInTestCase
{
    /**
     * pool_t is made once for the class and not emptied between tests, so each test filters on ids
     * that only it uses.
     */
    @BeforeClass
    public static void createTable() throws Exception
    {
        try( Connection con = connect() )
        {
            tryRun( con, "drop table pool_t" );
            con.createStatement().executeUpdate( "create table pool_t (id number(5), name varchar2(20))" );
        }
    }

    /**
     * Package-private so that FailoverTest builds on it. Each call makes a new PDataSource object,
     * so settings a test makes stay on its own object.
     */
    static PDataSource dataSource( int port )
    {
        PDataSource ds = new PDataSource();
        ds.setServerName( "localhost" );
        ds.setPortNumber( port );
        ds.setSid( "orcl" );
        ds.setUser( "scott" );
        ds.setPassword( "tiger" );
        return ds;
    }

    /**
     * Passes only if the call throws SQLException with that SQL state. A normal return reaches
     * fail, whose AssertionError is not caught here, and any other exception also fails the test.
     */
    static void assertRefused( String state, ThrowingCall call )
    {
        try
        {
            call.run();
            fail( "call on a closed connection succeeded" );
        }
        catch( SQLException e )
        {
            assertEquals( state, e.getSQLState() );
        }
    }

    /**
     * Lets the lambdas throw SQLException, which Runnable does not allow.
     */
    interface ThrowingCall
    {
        void run() throws SQLException;
    }

    @Test
    public void closeGivesThePhysicalConnectionBack() throws Exception
    {
        PDataSource ds = dataSource( server.getPort() );
        Connection con = ds.getConnection();
        OraConnection physical = con.unwrap( OraConnection.class );
        Statement st = con.createStatement();
        // The second close must do nothing. After it, both the handle and a statement made before
        // the close answer 08S01.
        con.close();
        con.close();
        assertTrue( con.isClosed() );
        assertRefused( "08S01", () -> con.createStatement() );
        assertRefused( "08S01", () -> st.executeQuery( "select 1 from dual" ) );

        // The idle physical connection comes back under a new logical handle. A second handle
        // taken while that one is lent out gets a physical connection of its own.
        Connection again = ds.getConnection();
        assertNotSame( con, again );
        assertSame( physical, again.unwrap( OraConnection.class ) );
        Connection second = ds.getConnection();
        assertNotSame( physical, second.unwrap( OraConnection.class ) );
        second.close();
        again.close();

        // a pooled connection of its own, outside the pool: a new handle detaches the old one
        PooledConnection pooled = ds.getPooledConnection();
        // Once current exists, first answers 08S01 like a closed handle. current works until
        // pooled.close closes it as well.
        Connection first = pooled.getConnection();
        Connection current = pooled.getConnection();
        assertRefused( "08S01", () -> first.getAutoCommit() );
        assertTrue( current.createStatement().executeQuery( "select 1 from dual" ).next() );
        pooled.close();
        assertTrue( current.isClosed() );
    }

    @Test
    public void closeResetsTheProxysChanges() throws Exception
    {
        PDataSource ds = dataSource( server.getPort() );
        Connection con = ds.getConnection();
        // Autocommit off, serializable isolation and an uncommitted insert: close must undo all
        // three before the connection is lent again.
        con.setAutoCommit( false );
        con.setTransactionIsolation( Connection.TRANSACTION_SERIALIZABLE );
        con.createStatement().executeUpdate( "insert into pool_t values (99, 'open')" );
        con.close();

        try( Connection again = ds.getConnection() )
        {
            // Autocommit on, READ_COMMITTED and a count of 0 show the reset: the open insert never
            // became visible, so it was rolled back and not committed.
            assertTrue( again.getAutoCommit() );
            assertEquals( Connection.TRANSACTION_READ_COMMITTED, again.getTransactionIsolation() );
            ResultSet rs = again.createStatement().executeQuery( "select count(*) from pool_t where id = 99" );
            rs.next();
            assertEquals( 0, rs.getInt( 1 ) );
        }
    }

    @Test
    public void statementsAndResultSetsWorkThroughTheirWrappers() throws Exception
    {
        try( Connection con = dataSource( server.getPort() ).getConnection() )
        {
            Statement st = con.createStatement();
            // getConnection on a wrapped statement answers the logical handle, not the physical
            // connection. The same holds for a result set's getStatement below.
            assertSame( con, st.getConnection() );
            assertEquals( 1, st.executeUpdate( "insert into pool_t values (1, 'one')" ) );

            PreparedStatement ps = con.prepareStatement( "insert into pool_t values (?, ?)" );
            ps.setInt( 1, 2 );
            ps.setString( 2, "two" );
            assertEquals( 1, ps.executeUpdate() );

            PreparedStatement query = con.prepareStatement( "select id, name from pool_t where id <= ? order by id" );
            query.setInt( 1, 2 );
            ResultSet rs = query.executeQuery();
            assertSame( query, rs.getStatement() );
            // Unquoted identifiers are folded to upper case, so the column is NAME although the
            // query wrote name.
            assertEquals( "NAME", rs.getMetaData().getColumnName( 2 ) );
            assertTrue( rs.next() );
            assertEquals( "one", rs.getString( "name" ) );
            assertTrue( rs.next() );
            assertEquals( 2, rs.getInt( 1 ) );
            assertFalse( rs.next() );
            // execute answers true because the statement gives a result set, which getResultSet
            // then reaches. The bound id 2 still applies.
            assertTrue( query.execute() );
            assertTrue( query.getResultSet().next() );

            // JDBC escape syntax for a function call: parameter 1 is the return value and must be
            // registered as VARCHAR before execute.
            CallableStatement call = con.prepareCall( "{? = call upper(?)}" );
            call.registerOutParameter( 1, Types.VARCHAR );
            call.setString( 2, "pooled" );
            call.execute();
            assertEquals( "POOLED", call.getString( 1 ) );
            assertSame( con, call.getConnection() );
        }
    }

    @Test
    public void metaDataAnswersForTheProxy() throws Exception
    {
        try( Connection con = dataSource( server.getPort() ).getConnection() )
        {
            DatabaseMetaData md = con.getMetaData();
            // The metadata is the pool's wrapper: getConnection leads back to the proxy, while the
            // product name matches the physical connection's metadata.
            assertTrue( md instanceof ProxyDatabaseMetaData );
            assertSame( con, md.getConnection() );
            assertEquals( con.unwrap( OraConnection.class ).getMetaData().getDatabaseProductName(), md.getDatabaseProductName() );
            // Closing the handle also shuts the metadata taken from it. The try then closes the
            // handle a second time, which closeGivesThePhysicalConnectionBack shows to be
            // harmless.
            con.close();
            assertRefused( "08S01", () -> md.getDatabaseProductVersion() );
        }
    }
}
