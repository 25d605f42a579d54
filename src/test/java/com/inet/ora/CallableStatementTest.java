/*
 * Exercises CallableStatement over H2 aliases that act as a procedure and a function. Setup
 * creates a three-row table and binds cs_proc and cs_twice to the static methods here, and the
 * driver returns their results as out parameters. The tests cover in, out and in-out binding with
 * nulls, a function result and its BigDecimal scale, and a PL/SQL block with string, timestamp and
 * raw results. They also cover misuse errors with their SQL states and cursors opened into out
 * parameters.
 */
package com.inet.ora;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.h2.tools.SimpleResultSet;
import org.junit.BeforeClass;
import org.junit.Test;

public class CallableStatementTest extends StandInTestCase
{
    @BeforeClass
    public static void createObjects() throws Exception
    {
        try( Connection con = connect() )
        {
            // Old objects are dropped first so the creates below also work on a rerun.
            tryRun( con, "drop table cs_t", "drop alias cs_proc", "drop alias cs_twice" );
            con.createStatement().executeUpdate( "create table cs_t (id number(5), name varchar2(20))" );
            con.createStatement().executeUpdate( "insert into cs_t values (1, 'one')" );
            con.createStatement().executeUpdate( "insert into cs_t values (2, 'two')" );
            con.createStatement().executeUpdate( "insert into cs_t values (3, 'three')" );
            con.createStatement().executeUpdate( "create alias cs_proc for \"" + CallableStatementTest.class.getName() + ".proc\"" );
            con.createStatement().executeUpdate( "create alias cs_twice for \"" + CallableStatementTest.class.getName() + ".twice\"" );
        }
    }

    /**
     * The procedure cs_proc(n IN, name OUT, total IN OUT): the stand-in sets the out parameters
     * from the columns of the row it answers.
     */
    public static ResultSet proc( Integer n, String name, Integer total )
    {
        // The result has one row and one column per out parameter: NAME for parameter 2 and TOTAL
        // for parameter 3. With n 5 and total 10 it answers n5 and 15.
        SimpleResultSet rs = new SimpleResultSet();
        rs.addColumn( "NAME", Types.VARCHAR, 20, 0 );
        rs.addColumn( "TOTAL", Types.INTEGER, 10, 0 );
        // A null n makes both columns null, and a null total makes only TOTAL null.
        rs.addRow( n == null ? null : "n" + n, n == null || total == null ? null : n + total );
        return rs;
    }

    public static BigDecimal twice( BigDecimal x )
    {
        // add keeps the input's scale, so 1.25 doubles to 2.50.
        return x == null ? null : x.add( x );
    }

    @Test
    public void inOutAndInOutParameters() throws Exception
    {
        try( Connection con = connect() )
        {
            CallableStatement cs = con.prepareCall( "{call cs_proc(?, ?, ?)}" );
            cs.setInt( 1, 5 );
            cs.registerOutParameter( 2, Types.VARCHAR );
            cs.setInt( 3, 10 );
            // Parameter 3 is both set and registered, which makes it in-out: 10 goes in and 5 + 10
            // comes back.
            cs.registerOutParameter( 3, Types.INTEGER );
            cs.execute();
            assertEquals( "n5", cs.getString( 2 ) );
            assertFalse( cs.wasNull() );
            assertEquals( 15, cs.getInt( 3 ) );
            assertEquals( Integer.valueOf( 15 ), cs.getObject( 3 ) );

            // Only parameter 1 changes. With it null, proc answers null for both outs, so getInt
            // returns 0 and wasNull reports the null.
            cs.setNull( 1, Types.INTEGER );
            cs.execute();
            assertNull( cs.getString( 2 ) );
            assertTrue( cs.wasNull() );
            assertEquals( 0, cs.getInt( 3 ) );
            assertTrue( cs.wasNull() );

            CallableStatement f = con.prepareCall( "{? = call cs_twice(?)}" );
            f.registerOutParameter( 1, Types.NUMERIC );
            f.setBigDecimal( 2, new BigDecimal( "1.25" ) );
            f.execute();
            // BigDecimal.equals also compares scale, so this holds only if the value comes back
            // with scale 1, not as the 2.50 that twice computes.
            assertEquals( new BigDecimal( "2.5" ), f.getBigDecimal( 1 ) );
            assertEquals( 2.5, f.getDouble( 1 ), 0 );

            // The four markers count in the order they appear: 1, 3 and 4 are outs and 2 is the in
            // string.
            CallableStatement b = con.prepareCall( "begin ? := upper(?) || '!'; ? := to_date('2024-03-05', 'YYYY-MM-DD'); ? := hextoraw('0aff'); end;" );
            b.registerOutParameter( 1, Types.VARCHAR );
            b.setString( 2, "abc" );
            b.registerOutParameter( 3, Types.TIMESTAMP );
            b.registerOutParameter( 4, Types.VARBINARY );
            b.execute();
            assertEquals( "ABC!", b.getString( 1 ) );
            assertEquals( Timestamp.valueOf( "2024-03-05 00:00:00" ), b.getTimestamp( 3 ) );
            assertEquals( "2024-03-05", b.getDate( 3 ).toString() );
            // hextoraw('0aff') gives the bytes 0x0a and 0xff, which Java's signed byte holds as 10
            // and -1.
            assertArrayEquals( new byte[] { 10, -1 }, b.getBytes( 4 ) );
        }
    }

    @Test
    public void outParameterMisuse() throws Exception
    {
        try( Connection con = connect() )
        {
            CallableStatement f = con.prepareCall( "{? = call cs_twice(?)}" );
            // Registered as INTEGER although cs_twice works on BigDecimal; getInt still reads 4
            // doubled as 8.
            f.registerOutParameter( 1, Types.INTEGER );
            f.setInt( 2, 4 );
            try
            {
                // Reading an out parameter before any execute must fail, with a message about the
                // missing execution.
                f.getInt( 1 );
                fail( "read before execute" );
            }
            catch( SQLException e )
            {
                assertTrue( e.getMessage(), e.getMessage().contains( "not been executed" ) );
            }
            f.execute();
            assertEquals( 8, f.getInt( 1 ) );
            try
            {
                // Parameter 2 is only an in parameter, so reading it is refused with state S1093.
                f.getInt( 2 );
                fail( "an in parameter was read" );
            }
            catch( SQLException e )
            {
                assertEquals( "S1093", e.getSQLState() );
            }
            // This clears the bound in value, so the next execute has no value for parameter 2 and
            // must fail with 07001.
            f.clearParameters();
            try
            {
                f.execute();
                fail( "unset in parameter" );
            }
            catch( SQLException e )
            {
                assertEquals( "07001", e.getSQLState() );
            }
        }
    }

    @Test
    public void outCursors() throws Exception
    {
        try( Connection con = connect() )
        {
            CallableStatement cs = con.prepareCall(
                            "begin open ? for select id, name from cs_t where id <= ? order by id; open ? for select count(*) from cs_t; end;" );
            // OraDriver.CURSOR marks an out parameter that comes back as a ResultSet, read through
            // getObject.
            cs.registerOutParameter( 1, OraDriver.CURSOR );
            // With 2 bound as the limit, the first cursor holds only ids 1 and 2, while the second
            // counts all three rows from setup.
            cs.setInt( 2, 2 );
            cs.registerOutParameter( 3, OraDriver.CURSOR );
            cs.execute();
            ResultSet rs = (ResultSet)cs.getObject( 1 );
            assertTrue( rs.next() );
            assertEquals( 1, rs.getInt( 1 ) );
            assertEquals( "one", rs.getString( "name" ) );
            assertTrue( rs.next() );
            assertEquals( "two", rs.getString( 2 ) );
            assertFalse( rs.next() );
            ResultSet count = (ResultSet)cs.getObject( 3 );
            assertTrue( count.next() );
            assertEquals( 3, count.getInt( 1 ) );
            try
            {
                // A cursor out parameter cannot be read as text, and the error message must
                // contain the word cursor.
                cs.getString( 1 );
                fail( "a cursor read as a string" );
            }
            catch( SQLException e )
            {
                assertTrue( e.getMessage(), e.getMessage().contains( "cursor" ) );
            }
        }
    }
}
