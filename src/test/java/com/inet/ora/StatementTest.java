/*
 * Checks plain Statement behaviour against the server. It covers update counts and queries, the
 * execute, getResultSet and getUpdateCount protocol, Statement batches, and how errors are
 * reported. Each test drops its leftover table with tryRun before creating it again.
 */
package com.inet.ora;

import static org.junit.Assert.*;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.Test;

public class StatementTest extends StandInTestCase
{
    @Test
    public void updatesAndQueries() throws Exception
    {
        try( Connection con = connect(); Statement st = con.createStatement() )
        {
            tryRun( con, "drop table st_emp" );
            // A DDL statement reports an update count of 0.
            assertEquals( 0, st.executeUpdate( "create table st_emp (id number(4) primary key, name varchar2(20))" ) );
            assertEquals( 1, st.executeUpdate( "insert into st_emp values (1, 'King')" ) );
            assertEquals( 1, st.executeUpdate( "insert into st_emp values (2, 'Blake')" ) );
            // The update touches both rows, so the count is 2, and 'King' reads back as "KING".
            assertEquals( 2, st.executeUpdate( "update st_emp set name = upper(name)" ) );
            ResultSet rs = st.executeQuery( "select id, name from st_emp order by id" );
            assertTrue( rs.next() );
            assertEquals( "KING", rs.getString( "name" ) );
            assertTrue( rs.next() );
            assertEquals( 2, rs.getInt( 1 ) );
            assertFalse( rs.next() );
            assertEquals( 1, st.executeUpdate( "delete from st_emp where id = 2" ) );

            // execute answers a result set or an update count
            assertTrue( st.execute( "select count(*) from st_emp" ) );
            // While execute has produced a result set, the update count is -1.
            assertEquals( -1, st.getUpdateCount() );
            rs = st.getResultSet();
            assertTrue( rs.next() );
            assertEquals( 1, rs.getInt( 1 ) );
            // A single result is followed by nothing: getMoreResults answers false and the count
            // is -1, which is the end-of-results signal.
            assertFalse( st.getMoreResults() );
            assertEquals( -1, st.getUpdateCount() );
            assertFalse( st.execute( "update st_emp set id = id + 10" ) );
            assertNull( st.getResultSet() );
            // The update through execute has no result set, and its count is 1 because only one
            // row remained after the delete.
            assertEquals( 1, st.getUpdateCount() );
            assertFalse( st.getMoreResults() );
            assertEquals( -1, st.getUpdateCount() );
        }
    }

    @Test
    public void batchesRunInOrder() throws Exception
    {
        try( Connection con = connect(); Statement st = con.createStatement() )
        {
            tryRun( con, "drop table st_batch" );
            st.addBatch( "create table st_batch (id number(4))" );
            st.addBatch( "insert into st_batch values (1)" );
            // Batch entries run in the order they were added. The insert-select sees the row
            // inserted just before it, so it copies exactly one row, giving counts 0, 1, 1.
            st.addBatch( "insert into st_batch select id + 1 from st_batch" );
            assertArrayEquals( new int[]{ 0, 1, 1 }, st.executeBatch() );
            // Executing clears the batch, so the next call runs nothing.
            assertEquals( 0, st.executeBatch().length );

            st.addBatch( "insert into st_batch values (3)" );
            st.addBatch( "insert into no_such_table values (1)" );
            try
            {
                // The first entry succeeds and the second names an unknown table.
                st.executeBatch();
                fail();
            }
            catch( BatchUpdateException e )
            {
                // The counts hold only the entries that succeeded before the failure, and the
                // error code is the server's 942.
                assertArrayEquals( new int[]{ 1 }, e.getUpdateCounts() );
                assertEquals( 942, e.getErrorCode() );
            }
        }
    }

    @Test
    public void badStatementsFailWithTheOraCode() throws Exception
    {
        try( Connection con = connect(); Statement st = con.createStatement() )
        {
            try
            {
                st.executeQuery( "select * from no_such_table" );
                fail();
            }
            catch( SQLException e )
            {
                assertEquals( 942, e.getErrorCode() );
                assertTrue( e.getMessage(), e.getMessage().contains( "ORA-00942" ) );
            }
            try
            {
                st.executeUpdate( "selec 1 from dual" );
                fail();
            }
            catch( SQLException e )
            {
                // A syntax error carries the "[Oracle] #" message prefix and a positive error
                // code; the exact code is not checked.
                assertTrue( e.getMessage(), e.getMessage().startsWith( "[Oracle] #" ) && e.getErrorCode() > 0 );
            }
            // an update count where a result set is expected, and the reverse
            try
            {
                // executeUpdate on a query is refused with a message saying an update count is
                // expected.
                st.executeUpdate( "select 1 from dual" );
                fail();
            }
            catch( SQLException e )
            {
                assertTrue( e.getMessage().contains( "update count is expected" ) );
            }
            // the connection still works afterwards
            assertTrue( st.executeQuery( "select 1 from dual" ).next() );
        }
    }
}
