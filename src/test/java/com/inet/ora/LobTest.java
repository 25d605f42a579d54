/*
 * Round-trips BLOB and CLOB values through lob_t, writing them with each JDBC setter and reading
 * them back with each getter. insert takes a fresh id from nextId and lets a Binder lambda set
 * parameters 2 and 3, then select fetches that one row by id. writeAndReadBack chains the two and
 * is also run by LobWriteBackTest against its own table. The tests also cover LOB parameters kept
 * across two executions, and reading through Blob and Clob objects that are then bound again.
 */
package com.inet.ora;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Random;

import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

import org.junit.BeforeClass;
import org.junit.Test;

public class LobTest extends StandInTestCase
{
    /**
     * Last id handed out; LobWriteBackTest also reaches it through insert, so within one JVM run
     * ids only grow and never repeat.
     */
    private static int nextId = 0;

    @BeforeClass
    public static void createTable() throws Exception
    {
        try( Connection con = connect() )
        {
            // The table is recreated each run, so ids from nextId, which restart at 1, meet only
            // rows of this run.
            tryRun( con, "drop table lob_t" );
            con.createStatement().executeUpdate( "create table lob_t (id number(5), b blob, c clob)" );
        }
    }

    /**
     * Seeded with n, so the same length always gives the same bytes, and a failing size reruns
     * with identical content.
     */
    static byte[] bytes( int n )
    {
        byte[] b = new byte[ n ];
        new Random( n ).nextBytes( b );
        return b;
    }

    /**
     * Letters cycle a to z by index; text(28) is the alphabet followed by "ab". All chars are
     * ASCII, so one char is one ISO-8859-1 byte or two UTF-16BE bytes.
     */
    static String text( int n )
    {
        StringBuilder sb = new StringBuilder( n );
        for( int i = 0; i < n; i++ )
            sb.append( (char)( 'a' + i % 26 ) );
        return sb.toString();
    }

    static String readAll( Reader in ) throws Exception
    {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[ 1000 ];
        for( int n; ( n = in.read( buf ) ) > 0; )
            sb.append( buf, 0, n );
        return sb.toString();
    }

    interface Binder
    {
        void bind( PreparedStatement ps ) throws Exception;
    }

    /** Inserts a row whose b (parameter 2) and c (parameter 3) the binder sets; answers its id. */
    static int insert( Connection con, String table, Binder binder ) throws Exception
    {
        int id = ++nextId;
        PreparedStatement ps = con.prepareStatement( "insert into " + table + " (id, b, c) values (?, ?, ?)" );
        ps.setInt( 1, id );
        binder.bind( ps );
        assertEquals( 1, ps.executeUpdate() );
        return id;
    }

    /**
     * The result set is already on the row, with the BLOB in column 1 and the CLOB in column 2.
     */
    static ResultSet select( Connection con, String table, int id ) throws Exception
    {
        ResultSet rs = con.createStatement().executeQuery( "select b, c from " + table + " where id = " + id );
        assertTrue( rs.next() );
        return rs;
    }

    /** Writes with every LOB setter, below and above the inline limit, and reads the values back. */
    static void writeAndReadBack( Connection con, String table ) throws Exception
    {
        // Each size writes five rows, each with a different setter pair, and reads each row back
        // with a different getter pair.
        for( int size : new int[] { 100, 5000 } )
        {
            byte[] data = bytes( size );
            String s = text( size );
            String msg = table + " " + size;
            int id = insert( con, table, ps -> {
                ps.setBlob( 2, new SerialBlob( data ) );
                ps.setClob( 3, new SerialClob( s.toCharArray() ) );
            } );
            ResultSet rs = select( con, table, id );
            assertArrayEquals( msg, data, rs.getBytes( 1 ) );
            assertEquals( msg, s, rs.getString( 2 ) );

            id = insert( con, table, ps -> {
                ps.setBinaryStream( 2, new ByteArrayInputStream( data ), size );
                ps.setCharacterStream( 3, new StringReader( s ), size );
            } );
            rs = select( con, table, id );
            assertArrayEquals( msg, data, rs.getBinaryStream( 1 ).readAllBytes() );
            assertEquals( msg, s, readAll( rs.getCharacterStream( 2 ) ) );

            id = insert( con, table, ps -> {
                ps.setBytes( 2, data );
                // ISO-8859-1 gives one byte per char here, so size is also the stream's byte
                // count.
                ps.setAsciiStream( 3, new ByteArrayInputStream( s.getBytes( StandardCharsets.ISO_8859_1 ) ), size );
            } );
            rs = select( con, table, id );
            assertArrayEquals( msg, data, rs.getBlob( 1 ).getBytes( 1, size ) );
            assertEquals( msg, s, new String( rs.getAsciiStream( 2 ).readAllBytes(), StandardCharsets.ISO_8859_1 ) );

            id = insert( con, table, ps -> {
                ps.setNull( 2, java.sql.Types.BLOB );
                // UTF-16BE takes two bytes per char, so 5000 chars make a 10000-byte stream.
                ps.setUnicodeStream( 3, new ByteArrayInputStream( s.getBytes( StandardCharsets.UTF_16BE ) ), size * 2 );
            } );
            rs = select( con, table, id );
            assertNull( rs.getBlob( 1 ) );
            assertTrue( rs.wasNull() );
            assertEquals( msg, s, new String( rs.getUnicodeStream( 2 ).readAllBytes(), StandardCharsets.UTF_16BE ) );

            id = insert( con, table, ps -> {
                // A null Blob is a second way to store NULL; for this row only the CLOB, written
                // by setString, is checked.
                ps.setBlob( 2, (Blob)null );
                ps.setString( 3, s );
            } );
            assertEquals( msg, s, select( con, table, id ).getClob( 2 ).getSubString( 1, size ) );
        }
    }

    @Test
    public void writeWithEverySetterWithAndWithoutStreamsToLob() throws Exception
    {
        try( Connection con = connect() )
        {
            writeAndReadBack( con, "lob_t" );
        }
        // Runs the same round trips with streamstolob in the URL, so both settings must store
        // every setter alike.
        try( Connection con = DriverManager.getConnection( url() + "?streamstolob=true", "scott", "tiger" ) )
        {
            writeAndReadBack( con, "lob_t" );
        }
    }

    @Test
    public void lobsSetOnceAreBoundAgainAtEachExecution() throws Exception
    {
        try( Connection con = connect() )
        {
            byte[] data = bytes( 300 );
            PreparedStatement ps = con.prepareStatement( "insert into lob_t (id, b, c) values (?, ?, ?)" );
            // The LOBs are bound once before the loop and only the id changes, so the second
            // execution passes only if the same LOB values are sent again.
            ps.setBlob( 2, new SerialBlob( data ) );
            ps.setClob( 3, new SerialClob( "twice".toCharArray() ) );
            for( int i = 0; i < 2; i++ )
            {
                ps.setInt( 1, ++nextId );
                assertEquals( 1, ps.executeUpdate() );
                ResultSet rs = select( con, "lob_t", nextId );
                assertArrayEquals( data, rs.getBytes( 1 ) );
                assertEquals( "twice", rs.getString( 2 ) );
            }
        }
    }

    @Test
    public void readThroughLobObjects() throws Exception
    {
        try( Connection con = connect() )
        {
            byte[] data = bytes( 6000 );
            String s = text( 6000 );
            int id = insert( con, "lob_t", ps -> {
                ps.setBytes( 2, data );
                ps.setString( 3, s );
            } );
            ResultSet rs = select( con, "lob_t", id );
            Blob blob = (Blob)rs.getObject( 1 );
            assertEquals( 6000, blob.length() );
            // Blob offsets are 1-based: getBytes(100, 100) covers indexes 99 to 198, as
            // copyOfRange(data, 99, 199) does.
            assertArrayEquals( Arrays.copyOfRange( data, 99, 199 ), blob.getBytes( 100, 100 ) );
            assertArrayEquals( data, blob.getBinaryStream().readAllBytes() );
            assertEquals( 4001, blob.position( Arrays.copyOfRange( data, 4000, 4010 ), 1 ) );
            assertEquals( -1, blob.position( new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9 }, 1 ) );
            Clob clob = (Clob)rs.getObject( 2 );
            assertEquals( 6000, clob.length() );
            // Position 5000 is index 4999; 11 chars end before index 5010.
            assertEquals( s.substring( 4999, 5010 ), clob.getSubString( 5000, 11 ) );
            assertEquals( s, readAll( clob.getCharacterStream() ) );
            // In text(6000) "xyz" sits at indexes 23 to 25, position 24; starting at 25 skips it
            // and finds the next cycle at 24 + 26 = 50. "zz" never occurs because every z is
            // followed by a.
            assertEquals( 24, clob.position( "xyz", 1 ) );
            assertEquals( 50, clob.position( "xyz", 25 ) );
            assertEquals( -1, clob.position( "zz", 1 ) );

            // a LOB read from a row is bound as its locator
            int copy = insert( con, "lob_t", ps -> {
                ps.setBlob( 2, blob );
                ps.setClob( 3, clob );
            } );
            rs = select( con, "lob_t", copy );
            assertArrayEquals( data, rs.getBytes( 1 ) );
            assertEquals( s, rs.getString( 2 ) );
        }
    }
}
