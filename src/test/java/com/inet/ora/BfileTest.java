/*
 * Checks that a BFILE column pointing at a file on disk is read as a LobBlob. Setup writes a known
 * byte array into a temporary folder, points the server's BFILE directory at that folder and
 * inserts one row naming the file. The test then compares the length, slices, the stream, the
 * column bytes and byte searches against that same array.
 */
package com.inet.ora;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class BfileTest extends StandInTestCase
{
    /**
     * Written once in setup and used by the test as the expected file body.
     */
    private static byte[] content;

    @BeforeClass
    public static void createFileAndTable() throws Exception
    {
        File folder = Files.createTempDirectory( "bfiles" ).toFile();
        folder.deleteOnExit();
        File file = new File( folder, "data.bin" );
        file.deleteOnExit();
        // 70000 bytes take three reads of 30000, 30000 and 10000, so the chunked read path runs
        // more than once.
        content = LobTest.bytes( 70000 ); // over one READ (30000) and one SUBSTR (32000)
        Files.write( file.toPath(), content );
        server.setBfileDirectory( folder );
        try( Connection con = connect() )
        {
            tryRun( con, "drop table bf_t" );
            con.createStatement().executeUpdate( "create table bf_t (id number(5), f bfile)" );
            // BF_DIR is the directory name the row refers to, and the file name must be the one
            // written above.
            con.createStatement().executeUpdate( "insert into bf_t values (1, bfilename('BF_DIR', 'data.bin'))" );
        }
    }

    @Test
    public void readTheFileThroughLobBlob() throws Exception
    {
        try( Connection con = connect() )
        {
            ResultSet rs = con.createStatement().executeQuery( "select f from bf_t where id = 1" );
            assertTrue( rs.next() );
            assertEquals( "BFILE", rs.getMetaData().getColumnTypeName( 1 ) );
            Blob blob = rs.getBlob( 1 );
            assertTrue( blob instanceof LobBlob );
            assertEquals( content.length, blob.length() );
            assertArrayEquals( content, blob.getBytes( 1, content.length ) );
            // Blob offsets are 1-based, so position 65001 is array index 65000 and 100 bytes from
            // there are indices 65000 to 65099.
            assertArrayEquals( Arrays.copyOfRange( content, 65000, 65100 ), blob.getBytes( 65001, 100 ) );
            assertArrayEquals( content, blob.getBinaryStream().readAllBytes() );
            assertArrayEquals( content, rs.getBytes( 1 ) );
            // The 20-byte pattern taken at index 40000 is reported at 1-based position 40001. A
            // search starting at 40002, past that hit, is expected to return -1.
            assertEquals( 40001, blob.position( Arrays.copyOfRange( content, 40000, 40020 ), 1 ) );
            assertEquals( -1, blob.position( Arrays.copyOfRange( content, 40000, 40020 ), 40002 ) );
            try
            {
                // 16384 is one byte over the 16383-byte limit, and the error message must name
                // that limit.
                blob.position( new byte[ 16384 ], 1 );
                fail( "pattern over 16383 bytes" );
            }
            catch( SQLException e )
            {
                assertTrue( e.getMessage(), e.getMessage().contains( "16383" ) );
            }
        }
    }
}
