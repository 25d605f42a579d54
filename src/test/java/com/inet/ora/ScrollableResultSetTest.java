/*
 * Exercises scrollable result sets in the four combinations of insensitive or sensitive and
 * read-only or updatable. Each test works on its own table, rebuilt by fill. names reads a table
 * through a separate statement, so it shows what an updatable result set actually wrote. The
 * sensitive tests open a second connection to change rows behind the result set, then check what
 * it sees when its window of fetch-size rows is read again. Expected failures go through
 * assertFails, which matches part of the SQLException message.
 */
package com.inet.ora;

import static org.junit.Assert.*;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ScrollableResultSetTest extends StandInTestCase
{
    /**
     * (Re)creates the table with the rows 1..count, name "n" + id.
     */
    private static void fill( Connection con, String table, int count ) throws SQLException
    {
        // Dropping fails when the table is new; tryRun swallows that, so fill always starts from
        // an empty table.
        tryRun( con, "drop table " + table );
        try( Statement st = con.createStatement() )
        {
            st.executeUpdate( "create table " + table + " (id number(5), name varchar2(20))" );
        }
        try( PreparedStatement ps = con.prepareStatement( "insert into " + table + " values (?, ?)" ) )
        {
            for( int i = 1; i <= count; i++ )
            {
                ps.setInt( 1, i );
                ps.setString( 2, "n" + i );
                // Each row is inserted as its own update. For example, count 3 gives (1,'n1'),
                // (2,'n2') and (3,'n3'), so a row's position in an ordered query equals its id.
                ps.executeUpdate();
            }
        }
    }

    /**
     * Returns the first column of every row in query order, closing its statement and result set.
     * It reads the stored table independently of the result set under test.
     */
    private static List<String> names( Connection con, String sql ) throws SQLException
    {
        List<String> list = new ArrayList<>();
        try( Statement st = con.createStatement(); ResultSet rs = st.executeQuery( sql ) )
        {
            while( rs.next() )
                list.add( rs.getString( 1 ) );
        }
        return list;
    }

    /**
     * Passes only when action throws a SQLException whose message contains message. A normal
     * return fails with "expected: " plus the text, and an exception of any other type propagates
     * and fails the test.
     */
    private static void assertFails( String message, Action action ) throws Exception
    {
        try
        {
            action.run();
            fail( "expected: " + message );
        }
        catch( SQLException e )
        {
            assertTrue( e.getMessage(), e.getMessage().contains( message ) );
        }
    }

    /**
     * Like Runnable but allowed to throw checked exceptions, so lambdas can wrap JDBC calls
     * directly.
     */
    private interface Action
    {
        void run() throws Exception;
    }

    @Test
    public void insensitiveReadOnlyMovesEveryWay() throws Exception
    {
        try( Connection con = connect() )
        {
            fill( con, "srs_nav", 5 );
            Statement st = con.createStatement( ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY );
            // With ids 1..5 in id order, each row number equals the id it holds, which keeps the
            // navigation checks simple.
            ResultSet rs = st.executeQuery( "select id, name from srs_nav order by id" );
            assertEquals( ResultSet.TYPE_SCROLL_INSENSITIVE, rs.getType() );
            assertEquals( ResultSet.CONCUR_READ_ONLY, rs.getConcurrency() );
            assertTrue( rs.isBeforeFirst() );
            assertTrue( rs.next() );
            assertTrue( rs.isFirst() );
            assertEquals( 1, rs.getRow() );
            assertTrue( rs.last() );
            assertTrue( rs.isLast() );
            assertEquals( 5, rs.getInt( 1 ) );
            assertTrue( rs.previous() );
            assertEquals( "n4", rs.getString( 2 ) );
            // A negative absolute position counts from the end: of 5 rows, -1 is row 5 and -2 is
            // row 4.
            assertTrue( rs.absolute( -2 ) );
            assertEquals( 4, rs.getRow() );
            assertTrue( rs.absolute( 2 ) );
            assertEquals( 2, rs.getInt( 1 ) );
            // From row 2, relative(2) lands on row 4.
            assertTrue( rs.relative( 2 ) );
            assertEquals( 4, rs.getInt( 1 ) );
            // From row 4, relative(5) would reach row 9, which is past the 5 rows. The call
            // answers false, leaves the cursor after the last row, and getRow then reports 0.
            assertFalse( rs.relative( 5 ) );
            assertTrue( rs.isAfterLast() );
            assertEquals( 0, rs.getRow() );
            assertTrue( rs.first() );
            assertEquals( 1, rs.getInt( 1 ) );
            rs.afterLast();
            assertTrue( rs.previous() );
            assertEquals( 5, rs.getInt( 1 ) );
            rs.beforeFirst();
            // previous from before the first row stays there and answers false.
            assertFalse( rs.previous() );
            // absolute(-6) on 5 rows points before the first row, so it answers false and leaves
            // the cursor before first.
            assertFalse( rs.absolute( -6 ) );
            assertTrue( rs.isBeforeFirst() );
            // Reading a column with no current row throws "Not on a valid row."
            assertFails( "Not on a valid row.", () -> rs.getInt( 1 ) );
            // On a read-only set the update methods throw at once, not only at updateRow.
            assertFails( "read only", () -> rs.updateString( 2, "x" ) );
        }
    }

    @Test
    public void insensitiveUpdatableChangesTheTable() throws Exception
    {
        try( Connection con = connect() )
        {
            fill( con, "srs_upd", 3 );
            // srs_upd2 is only needed for the join further down.
            fill( con, "srs_upd2", 3 );
            PreparedStatement ps = con.prepareStatement( "select id, name from srs_upd where id > ? order by id",
                            ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE );
            // id > 0 selects all three rows. A single-table query keeps the requested
            // CONCUR_UPDATABLE.
            ps.setInt( 1, 0 );
            ResultSet rs = ps.executeQuery();
            assertEquals( ResultSet.CONCUR_UPDATABLE, rs.getConcurrency() );
            assertTrue( rs.absolute( 2 ) );
            rs.updateString( 2, "two" );
            // updateRow writes to the table, and the result set's own row shows the new value
            // immediately.
            rs.updateRow();
            assertEquals( "two", rs.getString( 2 ) );
            assertTrue( rs.first() );
            // Row 1 is deleted. The following next reaches id 2, so the deleted row is not visited
            // again.
            rs.deleteRow();
            assertTrue( rs.next() );
            assertEquals( 2, rs.getInt( 1 ) );
            rs.moveToInsertRow();
            rs.updateInt( 1, 9 );
            rs.updateString( 2, "nine" );
            rs.insertRow();
            // moveToCurrentRow returns to the row that was current before moveToInsertRow, which
            // is id 2.
            rs.moveToCurrentRow();
            assertEquals( 2, rs.getInt( 1 ) );
            // The inserted row is appended after the existing rows, so last reads "nine".
            assertTrue( rs.last() );
            assertEquals( "nine", rs.getString( 2 ) );
            // The table holds all three changes: id 1 gone, id 2 renamed, id 9 added.
            assertEquals( List.of( "two", "n3", "nine" ), names( con, "select name from srs_upd order by id" ) );

            // a join has no single table: downgraded, logged, read only
            StringWriter log = new StringWriter();
            // The driver writes its notices to DriverManager's log writer. The finally resets it
            // to null, so later code does not write into this buffer.
            DriverManager.setLogWriter( new PrintWriter( log, true ) );
            ResultSet join;
            try
            {
                join = con.createStatement( ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE ).executeQuery(
                                "select a.id, b.name from srs_upd a, srs_upd2 b where a.id = b.id order by a.id" );
            }
            finally
            {
                DriverManager.setLogWriter( null );
            }
            // The query still succeeds. The downgrade shows only in this log line and in the
            // reported concurrency.
            assertTrue( log.toString(), log.toString().contains( "Downgrade resultset to ResultSet.TYPE_SCROLL_INSENSITIVE / ResultSet.CONCUR_READ_ONLY." ) );
            assertEquals( ResultSet.CONCUR_READ_ONLY, join.getConcurrency() );
            assertTrue( join.last() );
            assertEquals( "n3", join.getString( 2 ) );
            // The downgraded set refuses updateRow with the read-only error.
            assertFails( "read only", () -> join.updateRow() );
        }
    }

    @Test
    public void sensitiveReloadsItsWindow() throws Exception
    {
        // other is a separate session, so its changes come from outside the result set's
        // connection.
        try( Connection con = connect(); Connection other = connect() )
        {
            fill( con, "srs_sens", 23 );
            Statement st = con.createStatement( ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY );
            // The fetch size sets how many rows a sensitive set reads per window, so 23 rows span
            // several windows.
            st.setFetchSize( 5 );
            ResultSet rs = st.executeQuery( "select id, name from srs_sens order by id" );
            // another connection deletes a row before it is read: it drops out
            other.createStatement().executeUpdate( "delete from srs_sens where id = 3" );
            assertEquals( ResultSet.TYPE_SCROLL_SENSITIVE, rs.getType() );
            assertEquals( ResultSet.CONCUR_READ_ONLY, rs.getConcurrency() );
            List<Integer> ids = new ArrayList<>();
            while( rs.next() )
                ids.add( rs.getInt( 1 ) );
            // 23 rows minus id 3 leaves 22, with id 23 last at index 21.
            assertEquals( 22, ids.size() );
            assertFalse( ids.contains( 3 ) );
            assertEquals( Integer.valueOf( 23 ), ids.get( 21 ) );
            // Walking back checks each row against the id recorded at that position on the way
            // forward, so row numbers stay consistent while windows are reloaded in both
            // directions.
            while( rs.previous() )
                assertEquals( ids.get( rs.getRow() - 1 ).intValue(), rs.getInt( 1 ) );
            // Row 12 holds id 13 because id 3 dropped out and shifted every later row down by one.
            assertTrue( rs.absolute( 12 ) );
            assertEquals( "n13", rs.getString( 2 ) );
            other.createStatement().executeUpdate( "update srs_sens set name = 'thirteen' where id = 13" );
            // refreshRow reads the current row again from the table, so the other session's update
            // becomes visible.
            rs.refreshRow();
            assertEquals( "thirteen", rs.getString( 2 ) );
            assertFails( "read only", () -> rs.deleteRow() );
        }
    }

    @Test
    public void sensitiveUpdatableWritesByRowid() throws Exception
    {
        try( Connection con = connect(); Connection other = connect() )
        {
            fill( con, "srs_sup", 12 );
            PreparedStatement ps = con.prepareStatement( "select id, name from srs_sup order by id", ResultSet.TYPE_SCROLL_SENSITIVE,
                            ResultSet.CONCUR_UPDATABLE );
            // A fetch size of 4 splits the 12 rows into three windows.
            ps.setFetchSize( 4 );
            ResultSet rs = ps.executeQuery();
            assertEquals( ResultSet.CONCUR_UPDATABLE, rs.getConcurrency() );
            assertTrue( rs.absolute( 6 ) );
            // The column can be addressed by label as well as by index.
            rs.updateString( "name", "six" );
            rs.updateRow();
            assertEquals( "six", rs.getString( 2 ) );
            assertTrue( rs.next() );
            // Row 7 (id 7) is deleted through the result set.
            rs.deleteRow();
            // a change by another connection is seen when the window is read again
            other.createStatement().executeUpdate( "update srs_sup set name = 'nine' where id = 9" );
            // After the delete, next reaches id 8, so the deleted row is skipped.
            assertTrue( rs.next() );
            assertEquals( 8, rs.getInt( 1 ) );
            assertTrue( rs.next() );
            assertEquals( "nine", rs.getString( 2 ) );
            rs.moveToInsertRow();
            rs.updateInt( 1, 20 );
            rs.updateString( 2, "twenty" );
            rs.insertRow();
            // While the cursor stands on the insert row, updateRow is refused with this message.
            assertFails( "Cannot update row while standing on insertrow.", () -> rs.updateRow() );
            rs.moveToCurrentRow();
            assertTrue( rs.last() );
            assertEquals( 20, rs.getInt( 1 ) );
            // The last row is the inserted id 20, and getRow reports 12: twelve filled rows, minus
            // id 7, plus id 20.
            assertEquals( 12, rs.getRow() );
            assertTrue( rs.absolute( 1 ) );
            assertEquals( "n1", rs.getString( 2 ) );
            assertEquals( "[n1, n2, n3, n4, n5, six, n8, nine, n10, n11, n12, twenty]",
                            names( con, "select name from srs_sup order by id" ).toString() );

            // the current row vanishes before it is read
            assertTrue( rs.last() );
            other.createStatement().executeUpdate( "delete from srs_sup where id = 20" );
            // Once another session has removed the current row, reading it throws "Current row was
            // deleted." instead of answering the old values.
            assertFails( "Current row was deleted.", () -> rs.getInt( 1 ) );
        }
    }

    @Test
    public void temporaryTableForAJoin() throws Exception
    {
        String table;
        // The URL option tables=true makes an updatable scrolling join keep CONCUR_UPDATABLE here
        // instead of being downgraded, and the connection records temporary table names for it.
        try( Connection con = DriverManager.getConnection( url() + "?tables=true", "scott", "tiger" ) )
        {
            fill( con, "srs_tmp_a", 3 );
            fill( con, "srs_tmp_b", 3 );
            PreparedStatement ps = con.prepareStatement( "select a.id, b.name from srs_tmp_a a, srs_tmp_b b where a.id = b.id and a.id < ? order by a.id",
                            ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE );
            // a.id < 3 keeps two rows, ids 1 and 2.
            ps.setInt( 1, 3 );
            ResultSet rs = ps.executeQuery();
            assertEquals( ResultSet.CONCUR_UPDATABLE, rs.getConcurrency() );
            // getStatement answers the prepared statement the application created.
            assertSame( ps, rs.getStatement() );
            assertTrue( rs.last() );
            assertEquals( 2, rs.getRow() );
            rs.updateString( 2, "changed" );
            rs.updateRow();
            // The result set shows the change, yet the join's tables stay unchanged, so the update
            // lands in a separate copy of the rows.
            assertEquals( "changed", rs.getString( 2 ) );
            assertTrue( rs.first() );
            assertEquals( "n1", rs.getString( 2 ) );
            // the tables of the join stay as they were
            assertEquals( List.of( "n1", "n2", "n3" ), names( con, "select name from srs_tmp_b order by id" ) );

            Statement st = con.createStatement( ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE );
            ResultSet sensitive = st.executeQuery( "select a.id, b.name from srs_tmp_a a, srs_tmp_b b where a.id = b.id" );
            assertEquals( ResultSet.TYPE_SCROLL_SENSITIVE, sensitive.getType() );
            assertTrue( sensitive.absolute( 3 ) );
            // Row 3 is deleted. next then finds no further row, and the first row is still id 1.
            sensitive.deleteRow();
            assertFalse( sensitive.next() );
            assertTrue( sensitive.first() );
            assertEquals( 1, sensitive.getInt( 1 ) );
            // Reads the second recorded temporary table name while the connection is still open,
            // so it can be checked after close. The cast is needed because elementAt answers an
            // Object.
            table = (String)( (OraConnection)con ).temporaryTables.elementAt( 1 );
        }
        // closing the connection drops the table
        try( Connection con = connect() )
        {
            // A fresh session's select on that name fails with ORA-00942, which shows the table no
            // longer exists.
            assertFails( "ORA-00942", () -> names( con, "select * from " + table ) );
        }
    }
}
