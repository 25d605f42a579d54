package com.inet.ora;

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

}
