package com.inet.ora;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

/**
 * Utility class for reference to Lob representations.
 * 
 */
class LobLocator
{

  /**
   * Connection used for the LOB operations.
   */
  OraConnection connectionRef = null;

  /**
   * The locator identifying an LOB this LobLocator references.
   */
  byte[] data = null; // real oracle locator

  String tableName;

  String columnName;

  byte[] rowId;


  /**
   * Get the locator for this LOB.
   * 
   * @return The locator bytes used to access LOB-Operations;
   */
  byte[] getData()
  {
    // Returns the stored array itself, not a copy.
    return data;
  }


  /**
   * Get the size of this lob.
   * 
   * @return The size of the backed data in bytes.
   * @throws SQLException
   *             if an error accessing the Lob occurs.
   */
  public long length() throws SQLException
  {
    try
    {
      // Any failure of the LOB operation is converted to an SQLException.
      return connectionRef.executeLobOperation( data, 1, false, 1, 1, null, null );
    }
    catch( final Exception e )
    {
      throw OraDriver.toSQLException( e );
    }
  }


  /**
   * Reads a part of this LOB.
   * 
   * @param pos
   *            1-based start, in characters for a CLOB
   * @param length
   *            the count of bytes or characters to read
   * @return the bytes read, UTF-8 text for a CLOB
   */
  byte[] read( final long pos,
               final long length,
               final boolean isClob ) throws SQLException
  {
    final byte[][] dataHolder = new byte[1][];
    connectionRef.executeLobOperation( data, 2, isClob, pos, length, null, dataHolder );
    return dataHolder[0] == null ? new byte[0] : dataHolder[0];
  }


  /**
   * Writes bytes into this LOB.
   * 
   * @param pos
   *            1-based start, in characters for a CLOB
   * @param bytes
   *            the bytes to write, UTF-8 text for a CLOB
   */
  void write( final long pos,
              final byte[] bytes,
              final boolean isClob ) throws SQLException
  {
    connectionRef.executeLobOperation( data, 3, isClob, pos, bytes.length, bytes, null );
  }


  /**
   * Searches a pattern in this LOB.
   * 
   * @return the 1-based position of the pattern at or after start, or -1 if it is not found
   */
  long position( final byte[] pattern,
                 final long start,
                 final boolean isClob ) throws SQLException
  {
    final long pos = connectionRef.executeLobOperation( data, 5, isClob, start, pattern.length, pattern, null );
    // The server answers 0 for no match.
    return pos == 0 ? -1 : pos;
  }


  /**
   * Cuts this LOB to the given length, in characters for a CLOB.
   */
  void truncate( final long length,
                 final boolean isClob ) throws SQLException
  {
    connectionRef.executeLobOperation( data, 4, isClob, 1, length, null, null );
  }


  /**
   * A stream that writes into this LOB from pos on. What is written is collected and sent with one
   * WRITE at each flush and at close. For a CLOB each byte is one ISO-8859-1 character.
   */
  OutputStream openOutputStream( final long pos,
                                 final boolean isClob )
  {
    return new ByteArrayOutputStream()
    {
      private long position = pos;

      public void flush() throws IOException
      {
        if( count == 0 )
          return;
        try
        {
          final byte[] bytes = isClob ? toString( StandardCharsets.ISO_8859_1 ).getBytes( StandardCharsets.UTF_8 )
                                      : toByteArray();
          LobLocator.this.write( position, bytes, isClob );
        }
        catch( final SQLException e )
        {
          throw new IOException( e );
        }
        position += count;
        reset();
      }

      public void close() throws IOException
      {
        flush();
      }
    };
  }

}
