package com.inet.ora;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * Wrapper class to make a stream look like a blob.
 * 
 */
public class InputStreamBlob implements Blob
{

  /**
   * The caller's stream is kept as given and never copied.
   */
  private InputStream stream = null;

  /**
   * The length is taken from the caller and never checked against the stream.
   */
  private int length;

  /*
   * (non-Javadoc)
   * 
   * @see java.sql.Blob#getBinaryStream()
   */
  public InputStream getBinaryStream() throws SQLException
  {
    // Every call returns the same stream, so bytes read through one call are gone for the next.
    return stream;
  }


  /* (non-Javadoc)
   * @see java.sql.Blob#getBytes(long, int)
   */
  public byte[] getBytes( long pos,
                          int length ) throws SQLException
  {
    return null;
  }


  /* (non-Javadoc)
   * @see java.sql.Blob#length()
   */
  public long length() throws SQLException
  {
    return length;
  }


  /* (non-Javadoc)
   * @see java.sql.Blob#position(java.sql.Blob, long)
   */
  public long position( Blob pattern,
                        long start ) throws SQLException
  {
    return 0;
  }


  /* (non-Javadoc)
   * @see java.sql.Blob#position(byte[], long)
   */
  public long position( byte[] pattern,
                        long start ) throws SQLException
  {
    return 0;
  }


  /* (non-Javadoc)
   * @see java.sql.Blob#setBinaryStream(long)
   */
  public OutputStream setBinaryStream( long pos ) throws SQLException
  {
    return null;
  }


  /* (non-Javadoc)
   * @see java.sql.Blob#getBinaryStream(long, long)
   */
  public InputStream getBinaryStream( long pos,
                                      long length ) throws SQLException
  {
    return null;
  }


  /* (non-Javadoc)
   * @see java.sql.Blob#setBytes(long, byte[])
   */
  public int setBytes( long pos,
                       byte[] bytes ) throws SQLException
  {
    return 0;
  }


  /* (non-Javadoc)
   * @see java.sql.Blob#setBytes(long, byte[], int, int)
   */
  public int setBytes( long pos,
                       byte[] bytes,
                       int offset,
                       int len ) throws SQLException
  {
    return 0;
  }


  /* (non-Javadoc)
   * @see java.sql.Blob#truncate(long)
   */
  public void truncate( long len ) throws SQLException
  {
  }


  /* (non-Javadoc)
   * @see java.sql.Blob#free()
   */
  public void free() throws SQLException
  {
  }


  /**
   * Wraps the given stream.
   * 
   * @param stream
   *            the stream returned by getBinaryStream()
   * @param length
   *            the length reported by length()
   */
  public InputStreamBlob( InputStream stream, final int length ) throws SQLException
  {
    this.stream = stream;
    this.length = length;
  }

}
