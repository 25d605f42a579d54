/*
 * Checks that under protocol version 5 the LOB setters still store their values. The class
 * switches the server to version 5 before creating lwb_t, then reruns LobTest.writeAndReadBack on
 * that table. It adds values larger than one write chunk and an update that shortens both columns.
 * Ids come from LobTest's shared counter through LobTest.insert.
 */
package com.inet.ora;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A server below protocol 6: LOB values are written into the row after the statement, through
 * its rowid and DBMS_LOB.
 */
public class LobWriteBackTest extends StandInTestCase
{
    @BeforeClass
    public static void protocol5() throws Exception
    {
        // Set before the first connect, so every connection of this class is made under version 5.
        server.setProtocolVersion( 5 );
        try( Connection con = connect() )
        {
            tryRun( con, "drop table lwb_t" );
            con.createStatement().executeUpdate( "create table lwb_t (id number(5), b blob, c clob)" );
        }
    }

    @Test
    public void insertsAndUpdatesLandInTheRow() throws Exception
    {
        try( Connection con = DriverManager.getConnection( url() + "?streamstolob=true", "scott", "tiger" ) )
        {
            LobTest.writeAndReadBack( con, "lwb_t" );

            // over one write chunk (24576)
            byte[] data = LobTest.bytes( 60000 );
            // 30000 chars as well, so the CLOB also exceeds the chunk size.
            String s = LobTest.text( 30000 );
            int id = LobTest.insert( con, "lwb_t", ps -> {
                ps.setBlob( 2, new SerialBlob( data ) );
                ps.setClob( 3, new SerialClob( s.toCharArray() ) );
            } );
            ResultSet rs = LobTest.select( con, "lwb_t", id );
            assertArrayEquals( data, rs.getBytes( 1 ) );
            assertEquals( s, rs.getString( 2 ) );

            PreparedStatement update = con.prepareStatement( "update lwb_t set b = ?, c = ? where id = ?" );
            // An empty stream of length 0 must leave an empty BLOB, not NULL: getBlob then answers
            // a Blob of length 0.
            update.setBinaryStream( 1, new ByteArrayInputStream( new byte[ 0 ] ), 0 );
            // s without its first 10 chars is 30000 - 10 = 29990 long, the length passed.
            update.setCharacterStream( 2, new StringReader( s.substring( 10 ) ), 29990 );
            update.setInt( 3, id );
            assertEquals( 1, update.executeUpdate() );
            rs = LobTest.select( con, "lwb_t", id );
            assertEquals( 0, rs.getBlob( 1 ).length() );
            assertEquals( s.substring( 10 ), rs.getString( 2 ) );
        }
    }
}
