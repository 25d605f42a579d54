/*
 * Checks three driver behaviours against the shared table rb_t, which is rebuilt once for the
 * class. The first is result-set metadata read from a prepared statement before it runs. The
 * second is prepared batches, including the empty batch, a query placed in a batch and a row that
 * fails. The third is ROWID values read from a query and bound again as parameters. The tests use
 * separate id ranges (101-104 and 201-202), so they can share the table in any run order.
 */
package com.inet.ora;

import static org.junit.Assert.*;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.Statement;
import java.sql.Types;

import org.junit.BeforeClass;
import org.junit.Test;

public class RowIdAndBatchTest extends StandInTestCase
{
    @BeforeClass
    public static void createTable() throws Exception
    {
        // JUnit runs the superclass's startServer before this @BeforeClass method, so connect()
        // already has a running server here.
        try( Connection con = connect() )
        {
            // tryRun ignores the failure when the table does not exist yet, so setup works on a
            // fresh server and after an earlier run.
            tryRun( con, "drop table rb_t" );
            con.createStatement().executeUpdate( "create table rb_t (id number(5), name varchar2(20))" );
        }
    }

    @Test
    public void metaDataBeforeExecution() throws Exception
    {
        try( Connection con = connect() )
        {
            PreparedStatement ps = con.prepareStatement( "select id, name from rb_t where id = ?" );
            // The parameter is never bound and the statement never runs, so the driver must
            // describe the columns without executing the query.
            ResultSetMetaData md = ps.getMetaData();
            assertEquals( 2, md.getColumnCount() );
            assertEquals( "ID", md.getColumnName( 1 ) );
            // The number(5) column is reported as INTEGER, and its declared precision of 5 is
            // kept.
            assertEquals( Types.INTEGER, md.getColumnType( 1 ) );
            assertEquals( 5, md.getPrecision( 1 ) );
            assertEquals( "NAME", md.getColumnName( 2 ) );
            assertEquals( Types.VARCHAR, md.getColumnType( 2 ) );
            // A delete has no result columns, and getMetaData answers null for it rather than an
            // empty description.
            assertNull( con.prepareStatement( "delete from rb_t where id = ?" ).getMetaData() );
        }
    }

    @Test
    public void preparedBatches() throws Exception
    {
        try( Connection con = connect() )
        {
            PreparedStatement ps = con.prepareStatement( "insert into rb_t values (?, ?)" );
            // An empty batch runs without error and yields an empty count array.
            assertEquals( 0, ps.executeBatch().length );
            for( int i = 101; i <= 103; i++ )
            {
                ps.setInt( 1, i );
                ps.setString( 2, "b" + i );
                ps.addBatch();
            }
            int[] counts = ps.executeBatch();
            // Each of the three inserted rows is reported as SUCCESS_NO_INFO rather than 1, so
            // callers get no per-row counts from a prepared batch.
            assertArrayEquals( new int[]{ Statement.SUCCESS_NO_INFO, Statement.SUCCESS_NO_INFO, Statement.SUCCESS_NO_INFO }, counts );
            ResultSet rs = con.createStatement().executeQuery( "select count(*), max(name) from rb_t where id between 101 and 103" );
            assertTrue( rs.next() );
            assertEquals( 3, rs.getInt( 1 ) );
            // max(name) compares the names as strings, so "b103" is the largest of b101..b103.
            assertEquals( "b103", rs.getString( 2 ) );
            // executeBatch clears the batch, so a second call has nothing to run.
            assertEquals( 0, ps.executeBatch().length );

            PreparedStatement query = con.prepareStatement( "select name from rb_t where id = ?" );
            query.setInt( 1, 101 );
            query.addBatch();
            try
            {
                // A query in a batch is refused with a BatchUpdateException, and its message says
                // the statement attempts to return a resultset.
                query.executeBatch();
                fail();
            }
            catch( BatchUpdateException e )
            {
                assertTrue( e.getMessage(), e.getMessage().contains( "attempts to return a resultset" ) );
            }

            // ps is reused after its batch was cleared, so this overlong row is the only entry.
            ps.setInt( 1, 104 );
            ps.setString( 2, "a name longer than twenty characters" );
            ps.addBatch();
            try
            {
                ps.executeBatch();
                fail();
            }
            catch( BatchUpdateException e )
            {
                // The server's error code 12899 reaches getErrorCode. The count array is empty
                // because the only entry failed.
                assertEquals( 12899, e.getErrorCode() );
                assertEquals( 0, e.getUpdateCounts().length );
            }
        }
    }

    @Test
    public void ownRowidFindsTheRow() throws Exception
    {
        try( Connection con = connect() )
        {
            con.createStatement().executeUpdate( "insert into rb_t values (201, 'r201')" );
            con.createStatement().executeUpdate( "insert into rb_t values (202, 'r202')" );
            // The pseudo column rowid is selected beside id, so it can be read both as text and as
            // a RowId.
            ResultSet rs = con.createStatement().executeQuery( "select rowid, id from rb_t where id = 202" );
            assertTrue( rs.next() );
            String text = rs.getString( 1 );
            RowId rowid = rs.getRowId( "rowid" );
            // The RowId's bytes, decoded as UTF-8, equal the getString text, so the driver carries
            // the rowid in its text form.
            assertEquals( text, new String( rowid.getBytes(), "UTF-8" ) );
            assertEquals( "ROWID", rs.getMetaData().getColumnTypeName( 1 ) );

            PreparedStatement byRowid = con.prepareStatement( "select id from rb_t where rowid = ?" );
            // Binding the RowId object finds exactly one row, id 202.
            byRowid.setRowId( 1, rowid );
            rs = byRowid.executeQuery();
            assertTrue( rs.next() );
            assertEquals( 202, rs.getInt( 1 ) );
            assertFalse( rs.next() );
            // Binding the same value as a plain string finds the same row, so either form works as
            // the parameter.
            byRowid.setString( 1, text );
            rs = byRowid.executeQuery();
            assertTrue( rs.next() );
            assertEquals( 202, rs.getInt( 1 ) );
        }
    }
}
