/*
 * Exposes a server CLOB through its locator. read with the text flag true returns the range as
 * UTF-8 bytes, which getSubString decodes. Every reader and stream getter builds on getSubString,
 * so it holds the whole range in memory. Searches send the search text as UTF-8 bytes. Writing
 * methods only report the call through notSupported; unless the reportUnsupportedMethods property
 * is set, they return 0 or null and change nothing.
 */
package com.inet.ora;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * A CLOB on the server, reached through its locator. The content travels as UTF-8 text; positions
 * and lengths count characters. Every method is one LOB operation of the connection; nothing is
 * cached.
 */
public class OraClob extends LobLocator implements Clob
{

  /**
   * Wraps a locator.
   * 
   * @param c
   *            the connection that runs the LOB operations
   * @param locator
   *            the locator bytes the server gave
   */
  OraClob( final OraConnection c,
           final byte[] locator )
  {
    connectionRef = c;
    data = locator;
  }


  /* (non-Javadoc)
   * @see java.sql.Clob#getSubString(long, int)
   */
  public String getSubString( final long pos,
                              final int length ) throws SQLException
  {
    // The answered bytes are decoded as UTF-8; as with any new String, malformed sequences become
    // the replacement character instead of failing.
    return new String( read( pos, length, true ), StandardCharsets.UTF_8 );
  }


  /* (non-Javadoc)
   * @see java.sql.Clob#getCharacterStream()
   */
  public Reader getCharacterStream() throws SQLException
  {
    // The whole content is read at once.
    return new StringReader( getSubString( 1, (int)length() ) );
  }


  /* (non-Javadoc)
   * @see java.sql.Clob#getCharacterStream(long, long)
   */
  public Reader getCharacterStream( final long pos,
                                    final long length ) throws SQLException
  {
    // Gives a reader over the substring that starts at pos; length is cast to int, so the range
    // must fit in one String.
    return new StringReader( getSubString( pos, (int)length ) );
  }


  /* (non-Javadoc)
   * @see java.sql.Clob#getAsciiStream()
   */
  public InputStream getAsciiStream() throws SQLException
  {
    // Characters outside ISO-8859-1 become '?'.
    return new ByteArrayInputStream( getSubString( 1, (int)length() ).getBytes( StandardCharsets.ISO_8859_1 ) );
  }


  /* (non-Javadoc)
   * @see java.sql.Clob#position(java.lang.String, long)
   */
  public long position( final String searchstr,
                        final long start ) throws SQLException
  {
    // The text flag true makes LobLocator.position treat both the pattern and the content as text.
    return position( searchstr.getBytes( StandardCharsets.UTF_8 ), start, true );
  }


  /* (non-Javadoc)
   * @see java.sql.Clob#position(java.sql.Clob, long)
   */
  public long position( final Clob searchstr,
                        final long start ) throws SQLException
  {
    // The whole search Clob is read into a String first and then searched for like plain text.
    return position( searchstr.getSubString( 1, (int)searchstr.length() ), start );
  }


  /**
   * Writing through the Clob object is not supported; a statement writes LOB columns.
   */
  public int setString( final long pos,
                        final String str ) throws SQLException
  {
    connectionRef.notSupported( "Clob.setString( long, String )" );
    // With reporting off, 0 characters are reported written and the content stays as it was.
    return 0;
  }


  public int setString( final long pos,
                        final String str,
                        final int offset,
                        final int len ) throws SQLException
  {
    // offset and len are not used; the call ends in the same notSupported report as the
    // two-argument form.
    return setString( pos, str );
  }


  public OutputStream setAsciiStream( final long pos ) throws SQLException
  {
    connectionRef.notSupported( "Clob.setAsciiStream( long )" );
    // With reporting off, callers get null instead of a stream; setCharacterStream behaves the
    // same.
    return null;
  }


  public Writer setCharacterStream( final long pos ) throws SQLException
  {
    connectionRef.notSupported( "Clob.setCharacterStream( long )" );
    return null;
  }


  public void truncate( final long len ) throws SQLException
  {
    // The content is left unchanged whether or not notSupported throws.
    connectionRef.notSupported( "Clob.truncate( long )" );
  }


  /* (non-Javadoc)
   * @see java.sql.Clob#free()
   */
  public void free() throws SQLException
  {
    // Nothing is held on the client; temporary LOBs are freed by their statement.
  }

}
