/*
 * Presents a caller's Reader and a stated character count as a java.sql.Clob, so that a stream can
 * be handed to code that takes a Clob. ResultSetBase.updateClob with a Reader and a long length
 * builds one, casting the length to int on the way in. getCharacterStream and length give back the
 * two constructor arguments unchanged, and no other method reads them.
 */
package com.inet.ora;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * Wrapper class to make a reader look like a clob.
 * 
 */
public class ReaderClob implements Clob
{

  /**
   * The caller's reader is kept as given and never copied.
   */
  private Reader reader = null;

  /**
   * The length is taken from the caller and never checked against the reader.
   */
  private int length;


  /*
   * (non-Javadoc)
   * 
   * @see java.sql.Clob#getCharacterStream()
   */
  public Reader getCharacterStream() throws SQLException
  {
    // Every call returns the same reader, so characters read through one call are gone for the
    // next.
    return reader;
  }


  /* (non-Javadoc)
   * @see java.sql.Clob#getCharacterStream(long, long)
   */
  public Reader getCharacterStream( long pos,
                                    long length ) throws SQLException
  {
    return null;
  }


  /* (non-Javadoc)
   * @see java.sql.Clob#getAsciiStream()
   */
  public InputStream getAsciiStream() throws SQLException
  {
    return null;
  }


  /* (non-Javadoc)
   * @see java.sql.Clob#getSubString(long, int)
   */
  public String getSubString( long pos,
                              int length ) throws SQLException
  {
    return null;
  }


  /* (non-Javadoc)
   * @see java.sql.Clob#length()
   */
  public long length() throws SQLException
  {
    // Widened from the int given to the constructor; because ResultSetBase casts a long length to
    // int first, a length of 2^32 + 5 arrives here as 5.
    return length;
  }


  /* (non-Javadoc)
   * @see java.sql.Clob#position(java.lang.String, long)
   */
  public long position( String searchstr,
                        long start ) throws SQLException
  {
    return 0;
  }


  /* (non-Javadoc)
   * @see java.sql.Clob#position(java.sql.Clob, long)
   */
  public long position( Clob searchstr,
                        long start ) throws SQLException
  {
    return 0;
  }


  /* (non-Javadoc)
   * @see java.sql.Clob#setString(long, java.lang.String)
   */
  public int setString( long pos,
                        String str ) throws SQLException
  {
    return 0;
  }


  /* (non-Javadoc)
   * @see java.sql.Clob#setString(long, java.lang.String, int, int)
   */
  public int setString( long pos,
                        String str,
                        int offset,
                        int len ) throws SQLException
  {
    return 0;
  }


  /* (non-Javadoc)
   * @see java.sql.Clob#setAsciiStream(long)
   */
  public OutputStream setAsciiStream( long pos ) throws SQLException
  {
    return null;
  }


  /* (non-Javadoc)
   * @see java.sql.Clob#setCharacterStream(long)
   */
  public Writer setCharacterStream( long pos ) throws SQLException
  {
    return null;
  }


  /* (non-Javadoc)
   * @see java.sql.Clob#truncate(long)
   */
  public void truncate( long len ) throws SQLException
  {
  }


  /* (non-Javadoc)
   * @see java.sql.Clob#free()
   */
  public void free() throws SQLException
  {
  }


  /**
   * Wraps the given reader.
   * 
   * @param reader
   *            the reader returned by getCharacterStream()
   * @param length
   *            the length reported by length()
   */
  public ReaderClob( Reader reader, final int length )
  {
    // No null check: a null reader is stored, and getCharacterStream then returns null.
    this.reader = reader;
    // Stored as given, even when it is negative or larger than what the reader holds.
    this.length = length;
  }

}
