/*
 * Exposes a server BLOB through the locator it was given. Reads and searches go through the
 * LobLocator methods read and position with the text flag false. The stream getters read the
 * requested range into memory and wrap it in a ByteArrayInputStream. Writing methods only report
 * the call through notSupported; unless the reportUnsupportedMethods property is set, they return
 * 0 or null and change nothing.
 */
package com.inet.ora;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * A BLOB on the server, reached through its locator. Every method is one LOB operation of the
 * connection; nothing is cached.
 */
public class OraBlob extends LobLocator implements Blob
{

  /**
   * Wraps a locator.
   * 
   * @param c
   *            the connection that runs the LOB operations
   * @param locator
   *            the locator bytes the server gave
   */
  OraBlob( final OraConnection c,
           final byte[] locator )
  {
    connectionRef = c;
    data = locator;
  }


  /* (non-Javadoc)
   * @see java.sql.Blob#getBytes(long, int)
   */
  public byte[] getBytes( final long pos,
                          final int length ) throws SQLException
  {
    // pos is 1-based as Blob requires; the final false marks the content as binary rather than
    // text.
    return read( pos, length, false );
  }


  /* (non-Javadoc)
   * @see java.sql.Blob#getBinaryStream()
   */
  public InputStream getBinaryStream() throws SQLException
  {
    // The whole content is read at once.
    return new ByteArrayInputStream( getBytes( 1, (int)length() ) );
  }


  /* (non-Javadoc)
   * @see java.sql.Blob#getBinaryStream(long, long)
   */
  public InputStream getBinaryStream( final long pos,
                                      final long length ) throws SQLException
  {
    // The length is cast to int, so the requested range must fit in a single byte array held in
    // memory.
    return new ByteArrayInputStream( getBytes( pos, (int)length ) );
  }


  /* (non-Javadoc)
   * @see java.sql.Blob#position(byte[], long)
   */
  public long position( final byte[] pattern,
                        final long start ) throws SQLException
  {
    // false makes LobLocator.position compare raw bytes.
    return position( pattern, start, false );
  }


  /* (non-Javadoc)
   * @see java.sql.Blob#position(java.sql.Blob, long)
   */
  public long position( final Blob pattern,
                        final long start ) throws SQLException
  {
    // The whole pattern Blob is read into memory first and then searched for as a byte array.
    return position( pattern.getBytes( 1, (int)pattern.length() ), start );
  }


  /**
   * Writing through the Blob object is not supported; a statement writes LOB columns.
   */
  public int setBytes( final long pos,
                       final byte[] bytes ) throws SQLException
  {
    connectionRef.notSupported( "Blob.setBytes( long, byte[] )" );
    return 0;
  }


  public int setBytes( final long pos,
                       final byte[] bytes,
                       final int offset,
                       final int len ) throws SQLException
  {
    // offset and len are not used; the call ends in the same notSupported report as the
    // two-argument form.
    return setBytes( pos, bytes );
  }


  public OutputStream setBinaryStream( final long pos ) throws SQLException
  {
    connectionRef.notSupported( "Blob.setBinaryStream( long )" );
    // With reporting off, callers get null instead of a stream.
    return null;
  }


  public void truncate( final long len ) throws SQLException
  {
    // The content is left unchanged whether or not notSupported throws.
    connectionRef.notSupported( "Blob.truncate( long )" );
  }


  /* (non-Javadoc)
   * @see java.sql.Blob#free()
   */
  public void free() throws SQLException
  {
    // Nothing is held on the client; temporary LOBs are freed by their statement.
  }

}
