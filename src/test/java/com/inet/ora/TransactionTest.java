/*
 * Covers transaction behaviour at the connection level. It checks auto-commit, commit and rollback
 * as seen from a second session, isolation levels, closing, and translation of JDBC escapes both
 * by nativeSQL and at execution. Class setup registers this class's static add method as the
 * server procedure tx_add, so escaped calls can be checked by their effect. add inserts an id and
 * count reads it back. Each id from 1 to 6 is used once in the shared table tx_t.
 */
package com.inet.ora;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import org.junit.BeforeClass;
import org.junit.Test;

public class TransactionTest extends StandInTestCase
{
    @BeforeClass
    public static void createTable() throws Exception
    {
        try( Connection con = connect() )
        {
            // Both drops are ignored when absent. Dropping the alias lets the create register it
            // again on a reused server.
            tryRun( con, "drop table tx_t", "drop alias tx_add" );
            con.createStatement().executeUpdate( "create table tx_t (id number(5))" );
            // The alias points at add by its fully qualified class name plus method name, in
            // double quotes.
            con.createStatement().executeUpdate( "create alias tx_add for \"" + TransactionTest.class.getName() + ".add\"" );
        }
    }

    /** Called by the server as the procedure tx_add. */
    public static void add( Connection con, int id ) throws SQLException
    {
        // Each call inserts one row, so count(con, id) is 1 after a single call with that id.
        con.createStatement().executeUpdate( "insert into tx_t values (" + id + ")" );
    }

    private static int count( Connection con, int id ) throws SQLException
    {
        // count(*) always yields exactly one row, so next is not checked before reading it.
        ResultSet rs = con.createStatement().executeQuery( "select count(*) from tx_t where id = " + id );
        rs.next();
        return rs.getInt( 1 );
    }

    @Test
    public void commitAndRollbackAreSeenByOtherSessions() throws Exception
    {
        try( Connection con = connect(); Connection other = connect() )
        {
            assertTrue( con.getAutoCommit() );
            con.createStatement().executeUpdate( "insert into tx_t values (1)" );
            // Auto-commit is on for a new connection, so the other session sees row 1 immediately.
            assertEquals( 1, count( other, 1 ) );

            con.setAutoCommit( false );
            Statement st = con.createStatement();
            st.executeUpdate( "insert into tx_t values (2)" );
            // With auto-commit off, the own session sees the uncommitted row 2 and the other
            // session does not.
            assertEquals( 1, count( con, 2 ) );
            assertEquals( 0, count( other, 2 ) );
            con.rollback();
            // The rollback discards row 2 for the own session as well.
            assertEquals( 0, count( con, 2 ) );

            st.executeUpdate( "insert into tx_t values (3)" );
            con.commit();
            assertEquals( 1, count( other, 3 ) );

            // switching auto-commit back on commits the open transaction
            st.executeUpdate( "insert into tx_t values (4)" );
            con.setAutoCommit( true );
            assertEquals( 1, count( other, 4 ) );
        }
    }

    @Test
    public void isolationLevelsAndClose() throws Exception
    {
        // This connection is opened without try-with-resources because the test closes it itself
        // and then uses it while closed.
        Connection con = connect();
        // READ_COMMITTED is the level a new connection reports.
        assertEquals( Connection.TRANSACTION_READ_COMMITTED, con.getTransactionIsolation() );
        con.setTransactionIsolation( Connection.TRANSACTION_SERIALIZABLE );
        assertEquals( Connection.TRANSACTION_SERIALIZABLE, con.getTransactionIsolation() );
        con.setTransactionIsolation( Connection.TRANSACTION_READ_COMMITTED );
        try
        {
            // READ_UNCOMMITTED is refused, and the level that was set before stays in effect.
            con.setTransactionIsolation( Connection.TRANSACTION_READ_UNCOMMITTED );
            fail();
        }
        catch( SQLException e )
        {
            assertEquals( Connection.TRANSACTION_READ_COMMITTED, con.getTransactionIsolation() );
        }
        con.close();
        assertTrue( con.isClosed() );
        // A second close is accepted without an exception.
        con.close();
        try
        {
            con.createStatement();
            fail();
        }
        catch( SQLException e )
        {
            // Once closed, createStatement fails with SQLState 08S01.
            assertEquals( "08S01", e.getSQLState() );
        }
    }

    @Test
    public void nativeSqlTranslatesTheEscapes() throws Exception
    {
        try( Connection con = connect() )
        {
            // A call escape becomes an anonymous begin ... end block.
            assertEquals( "begin tx_add(5); end;", con.nativeSQL( "{call tx_add(5)}" ) );
            // A call with a return parameter becomes an assignment inside the block.
            assertEquals( "begin ? := f(?); end;", con.nativeSQL( "{? = call f(?)}" ) );
            // Braces inside a string literal are not treated as escapes.
            assertEquals( "select 'a{b}' from dual", con.nativeSQL( "select 'a{b}' from dual" ) );
            // The date, time and timestamp escapes become typed values, and the fractional .5
            // second is kept. Function escapes can nest: lcase of ucase('x') yields "x".
            ResultSet rs = con.createStatement().executeQuery(
                            "select {d '2024-01-02'}, {ts '2024-01-02 03:04:05.5'}, {fn ucase('abc')}, {fn lcase({fn ucase('x')})}, {t '10:11:12'}, {ts '2024-01-02 03:04:05'} from dual" );
            assertTrue( rs.next() );
            assertEquals( java.sql.Date.valueOf( "2024-01-02" ), rs.getDate( 1 ) );
            assertEquals( Timestamp.valueOf( "2024-01-02 03:04:05.5" ), rs.getTimestamp( 2 ) );
            assertEquals( "ABC", rs.getString( 3 ) );
            assertEquals( "x", rs.getString( 4 ) );
            assertEquals( "10:11:12", rs.getTime( 5 ).toString() );
            assertEquals( Timestamp.valueOf( "2024-01-02 03:04:05" ), rs.getTimestamp( 6 ) );
            // The oj outer-join escape and the like escape clause are translated well enough for
            // the server to run the query; only that a row comes back is checked.
            rs = con.createStatement().executeQuery( "select count(*) from {oj tx_t t1 left outer join tx_t t2 on t1.id = t2.id} where 'a_' like 'a!_' {escape '!'}" );
            assertTrue( rs.next() );
            // Both prepareCall and a plain Statement.execute translate the call escape and run the
            // procedure.
            con.prepareCall( "{call tx_add(5)}" ).execute();
            assertEquals( 1, count( con, 5 ) );
            con.createStatement().execute( "{call tx_add(6)}" );
            assertEquals( 1, count( con, 6 ) );
        }
    }
}
