/*
 * Checks that PreparedStatement setters and ResultSet getters agree for numbers, text, raw bytes,
 * dates, timestamps and NULLs. roundTrip inserts one row into ps_t with a fresh id and a single
 * value set by a Binder lambda. It then selects that column back with a second prepared statement
 * and answers the result set positioned on the row. Columns left out of the insert stay NULL, so
 * each row tests one value. The last test builds its own table to check metadata, column lookup,
 * fetch sizes and the row limit.
 */
package com.inet.ora;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.FilterReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.SequenceInputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;

public class PreparedStatementTest extends StandInTestCase
{
    @BeforeClass
    public static void createTable() throws Exception
    {
        try( Connection con = connect() )
        {
            // Recreated each run, so ids from nextId, which restart at 1, meet no older rows.
            tryRun( con, "drop table ps_t" );
            con.createStatement().executeUpdate(
                            "create table ps_t (id number(5), n number(18,3), s varchar2(100), c char(5), r raw(50), d date, ts timestamp(9))" );
        }
    }

    /**
     * Sets parameter 2 of roundTrip's insert; parameter 1 is always the id.
     */
    private interface Binder
    {
        void bind( PreparedStatement ps ) throws Exception;
    }

    private static int nextId = 0;

    /**
     * Inserts one row into column with the binder's value as parameter 2, and answers a result
     * set positioned on that row's column.
     */
    private static ResultSet roundTrip( Connection con, String column, Binder binder ) throws Exception
    {
        int id = ++nextId;
        // column is concatenated into the SQL, so it must name a column of ps_t.
        PreparedStatement ps = con.prepareStatement( "insert into ps_t (id, " + column + ") values (?, ?)" );
        ps.setInt( 1, id );
        binder.bind( ps );
        assertEquals( 1, ps.executeUpdate() );
        PreparedStatement q = con.prepareStatement( "select " + column + " from ps_t where id = ?" );
        q.setInt( 1, id );
        ResultSet rs = q.executeQuery();
        assertTrue( rs.next() );
        return rs;
    }

    @Test
    public void numbersRoundTrip() throws Exception
    {
        try( Connection con = connect() )
        {
            assertEquals( 123456789012L, roundTrip( con, "n", ps -> ps.setLong( 2, 123456789012L ) ).getLong( 1 ) );
            assertEquals( -7, roundTrip( con, "n", ps -> ps.setInt( 2, -7 ) ).getInt( 1 ) );
            assertEquals( 12, roundTrip( con, "n", ps -> ps.setShort( 2, (short)12 ) ).getShort( 1 ) );
            assertEquals( 3, roundTrip( con, "n", ps -> ps.setByte( 2, (byte)3 ) ).getByte( 1 ) );
            assertEquals( 2.5, roundTrip( con, "n", ps -> ps.setDouble( 2, 2.5 ) ).getDouble( 1 ), 0 );
            assertEquals( 0.25f, roundTrip( con, "n", ps -> ps.setFloat( 2, 0.25f ) ).getFloat( 1 ), 0 );
            assertEquals( new BigDecimal( "12.345" ), roundTrip( con, "n", ps -> ps.setBigDecimal( 2, new BigDecimal( "12.345" ) ) ).getBigDecimal( 1 ) );
            // true is stored as the number 1, which getString answers as "1".
            ResultSet rs = roundTrip( con, "n", ps -> ps.setBoolean( 2, true ) );
            assertTrue( rs.getBoolean( 1 ) );
            assertEquals( "1", rs.getString( 1 ) );
            // The string is converted to 1500; the value read back may carry the column's scale of
            // 3 (1500.000). stripTrailingZeros gives 1.5E+3, and setScale(0) makes it 1500 with
            // scale 0, which BigDecimal.equals requires.
            assertEquals( new BigDecimal( "1500" ), roundTrip( con, "n", ps -> ps.setObject( 2, "1.5E3", Types.NUMERIC ) ).getBigDecimal( 1 ).stripTrailingZeros().setScale( 0 ) );
            assertEquals( 42, roundTrip( con, "n", ps -> ps.setObject( 2, Integer.valueOf( 42 ) ) ).getInt( 1 ) );
            // The string "false" bound as BIT stores 0.
            assertEquals( 0, roundTrip( con, "n", ps -> ps.setObject( 2, "false", Types.BIT ) ).getInt( 1 ) );
            // stripTrailingZeros drops any zeros added by the column's scale of 3 before comparing
            // with 9.5.
            assertEquals( new BigDecimal( "9.5" ), roundTrip( con, "n", ps -> ps.setObject( 2, new BigDecimal( "9.5" ), Types.DECIMAL, 1 ) ).getBigDecimal( 1 ).stripTrailingZeros() );
            // getObject's exact Number class is not pinned down, so only doubleValue is compared.
            assertEquals( 7.0, ( (Number)roundTrip( con, "n", ps -> ps.setObject( 2, Long.valueOf( 7 ) ) ).getObject( 1 ) ).doubleValue(), 0 );
        }
    }

    @Test
    public void textAndBytesRoundTrip() throws Exception
    {
        try( Connection con = connect() )
        {
            assertEquals( "Grüße", roundTrip( con, "s", ps -> ps.setString( 2, "Grüße" ) ).getString( 1 ) );
            assertEquals( "abc", roundTrip( con, "s", ps -> ps.setObject( 2, "abc" ) ).getObject( 1 ) );
            // CHAR(5) pads "ab" with three spaces on read.
            assertEquals( "ab   ", roundTrip( con, "c", ps -> ps.setString( 2, "ab" ) ).getString( 1 ) );
            byte[] bytes = { 0, 1, (byte)0xff, 42 };
            assertArrayEquals( bytes, roundTrip( con, "r", ps -> ps.setBytes( 2, bytes ) ).getBytes( 1 ) );
            assertArrayEquals( bytes, (byte[])roundTrip( con, "r", ps -> ps.setObject( 2, bytes, Types.VARBINARY ) ).getObject( 1 ) );
            // streams and a reader that give their data over several reads
            InputStream ascii = new SequenceInputStream( new ByteArrayInputStream( "as".getBytes( StandardCharsets.ISO_8859_1 ) ),
                            new ByteArrayInputStream( "cii text".getBytes( StandardCharsets.ISO_8859_1 ) ) );
            // Length 5 stops reading after "ascii", which spans both parts of the sequence, and
            // leaves " text" unread.
            assertEquals( "ascii", roundTrip( con, "s", ps -> ps.setAsciiStream( 2, ascii, 5 ) ).getString( 1 ) );
            byte[] utf16 = "üb".getBytes( StandardCharsets.UTF_16BE );
            // The four UTF-16BE bytes of "üb" come in two reads of two bytes, one char each.
            InputStream unicode = new SequenceInputStream( new ByteArrayInputStream( utf16, 0, 2 ), new ByteArrayInputStream( utf16, 2, 2 ) );
            assertEquals( "üb", roundTrip( con, "s", ps -> ps.setUnicodeStream( 2, unicode, 4 ) ).getString( 1 ) );
            Reader reader = new FilterReader( new StringReader( "characters" ) )
            {
                public int read( char[] buffer, int offset, int length ) throws IOException
                {
                    // Caps each read at 4 chars, so "characters" arrives as "char", "acte" and
                    // "rs".
                    return super.read( buffer, offset, Math.min( length, 4 ) );
                }
            };
            ResultSet rs = roundTrip( con, "s", ps -> ps.setCharacterStream( 2, reader, 10 ) );
            assertEquals( "characters", readAll( rs.getCharacterStream( 1 ) ) );
            // The same value read as an ASCII stream; all its chars are ASCII, so ISO-8859-1
            // decoding gives the string back.
            assertEquals( "characters", new String( rs.getAsciiStream( 1 ).readAllBytes(), StandardCharsets.ISO_8859_1 ) );
            InputStream binary = new ByteArrayInputStream( bytes );
            rs = roundTrip( con, "r", ps -> ps.setBinaryStream( 2, binary, bytes.length ) );
            assertArrayEquals( bytes, rs.getBinaryStream( 1 ).readAllBytes() );
        }
    }

    /**
     * Reads one char at a time until read answers -1.
     */
    private static String readAll( Reader reader ) throws Exception
    {
        StringBuilder sb = new StringBuilder();
        for( int c; ( c = reader.read() ) >= 0; )
            sb.append( (char)c );
        return sb.toString();
    }

    @Test
    public void datesAndTimesRoundTrip() throws Exception
    {
        try( Connection con = connect() )
        {
            Date date = Date.valueOf( "2024-02-29" );
            assertEquals( date, roundTrip( con, "d", ps -> ps.setDate( 2, date ) ).getDate( 1 ) );
            // Nine fractional digits fit the timestamp(9) column, so getTimestamp and getObject
            // must keep the nanoseconds.
            Timestamp ts = Timestamp.valueOf( "2023-12-31 23:59:58.123456789" );
            ResultSet rs = roundTrip( con, "ts", ps -> ps.setTimestamp( 2, ts ) );
            assertEquals( ts, rs.getTimestamp( 1 ) );
            assertEquals( ts, rs.getObject( 1 ) );
            Time time = Time.valueOf( "10:11:12" );
            // A Time stored in the DATE column is compared by toString, so only hours, minutes and
            // seconds count, not the date part read back.
            assertEquals( time.toString(), roundTrip( con, "d", ps -> ps.setTime( 2, time ) ).getTime( 1 ).toString() );
            Timestamp seconds = Timestamp.valueOf( "2020-05-06 07:08:09" );
            assertEquals( seconds, roundTrip( con, "d", ps -> ps.setObject( 2, "2020-05-06 07:08:09", Types.TIMESTAMP ) ).getTimestamp( 1 ) );

            // with a Calendar the wall clock time of the calendar's zone is stored
            Calendar utc = Calendar.getInstance( TimeZone.getTimeZone( "UTC" ) );
            Calendar tokyo = Calendar.getInstance( TimeZone.getTimeZone( "Asia/Tokyo" ) );
            Timestamp noon = Timestamp.valueOf( "2021-06-01 12:00:00.5" );
            rs = roundTrip( con, "ts", ps -> ps.setTimestamp( 2, noon, utc ) );
            assertEquals( noon, rs.getTimestamp( 1, utc ) );
            // The same stored wall clock read as Tokyo time names an instant 9 hours earlier than
            // read as UTC. Tokyo keeps no daylight saving, so the gap is always 9 * 3600000 ms.
            assertEquals( rs.getTimestamp( 1, utc ).getTime() - 9 * 3600000L, rs.getTimestamp( 1, tokyo ).getTime() );
            rs = roundTrip( con, "d", ps -> ps.setDate( 2, date, utc ) );
            assertEquals( date, rs.getDate( 1, utc ) );
        }
    }

    @Test
    public void nullsOfEachTypeRoundTrip() throws Exception
    {
        // Every listed type, NULL and OTHER included, must be accepted by setNull for the NUMBER
        // column.
        int[] types = { Types.BIT, Types.TINYINT, Types.BIGINT, Types.INTEGER, Types.SMALLINT, Types.NUMERIC, Types.DECIMAL, Types.FLOAT, Types.REAL,
                        Types.DOUBLE, Types.CHAR, Types.VARCHAR, Types.LONGVARCHAR, Types.NULL, Types.OTHER };
        try( Connection con = connect() )
        {
            for( int type : types )
            {
                ResultSet rs = roundTrip( con, "n", ps -> ps.setNull( 2, type ) );
                assertNull( rs.getString( 1 ) );
                assertTrue( rs.wasNull() );
                // getInt answers 0 for a NULL value.
                assertEquals( 0, rs.getInt( 1 ) );
            }
            for( int type : new int[]{ Types.BINARY, Types.VARBINARY, Types.LONGVARBINARY } )
                assertNull( roundTrip( con, "r", ps -> ps.setNull( 2, type ) ).getBytes( 1 ) );
            for( int type : new int[]{ Types.DATE, Types.TIME, Types.TIMESTAMP } )
                assertNull( roundTrip( con, "d", ps -> ps.setNull( 2, type ) ).getTimestamp( 1 ) );
            // setObject with null and no type must also store NULL.
            assertNull( roundTrip( con, "s", ps -> ps.setObject( 2, null ) ).getObject( 1 ) );
            try
            {
                // The SQLException may come from setNull or from executeUpdate, both inside
                // roundTrip; fail() catches the case where neither throws.
                roundTrip( con, "s", ps -> ps.setNull( 2, Types.STRUCT ) );
                fail();
            }
            catch( SQLException e )
            {
                assertTrue( e.getMessage().contains( "Unknown or unsupported SQL type" ) );
            }
        }
    }

    @Test
    public void resultSetGettersAndMetaData() throws Exception
    {
        try( Connection con = connect() )
        {
            tryRun( con, "drop table ps_rows" );
            con.createStatement().executeUpdate( "create table ps_rows (id number(5) not null, name varchar2(20), born date)" );
            PreparedStatement insert = con.prepareStatement( "insert into ps_rows values (?, ?, ?)" );
            // 25 rows; ids 5, 10, 15, 20 and 25 get a NULL name, and born runs from 2000-01-01 to
            // 2000-01-25, with ids below 10 zero-padded.
            for( int i = 1; i <= 25; i++ )
            {
                insert.setInt( 1, i );
                insert.setString( 2, i % 5 == 0 ? null : "name" + i );
                insert.setDate( 3, Date.valueOf( "2000-01-" + ( i < 10 ? "0" : "" ) + i ) );
                insert.executeUpdate();
            }
            PreparedStatement q = con.prepareStatement( "select id, name, born from ps_rows where id > ? order by id" );
            // id > 0 matches all 25 rows.
            q.setInt( 1, 0 );
            ResultSet rs = q.executeQuery();
            ResultSetMetaData md = rs.getMetaData();
            assertEquals( 3, md.getColumnCount() );
            // Names come back upper case; findColumn below still matches "name" to column 2.
            assertEquals( "NAME", md.getColumnName( 2 ) );
            assertEquals( Types.VARCHAR, md.getColumnType( 2 ) );
            // id was declared not null, so the metadata reports columnNoNulls.
            assertEquals( ResultSetMetaData.columnNoNulls, md.isNullable( 1 ) );
            assertEquals( 2, rs.findColumn( "name" ) );
            try
            {
                rs.findColumn( "nothing" );
                fail();
            }
            catch( SQLException e )
            {
                // expected
            }

            // fetch sizes below and above the row count read every row
            for( int fetchSize : new int[]{ 3, 100 } )
            {
                q.setFetchSize( fetchSize );
                rs = q.executeQuery();
                int n = 0;
                while( rs.next() )
                {
                    n++;
                    // Rows come in id order, so the nth row holds id n and has a NULL name exactly
                    // when n is a multiple of 5.
                    assertEquals( n, rs.getInt( "id" ) );
                    String name = rs.getString( 2 );
                    assertEquals( n % 5 == 0, rs.wasNull() );
                    if( name != null )
                        assertEquals( "name" + n, name );
                }
                assertEquals( 25, n );
            }
            // Caps the 25 matching rows at 4; the fetch size stays at 100 from the loop.
            q.setMaxRows( 4 );
            rs = q.executeQuery();
            int n = 0;
            while( rs.next() )
                n++;
            assertEquals( 4, n );
        }
    }
}
