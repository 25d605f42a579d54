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

}
