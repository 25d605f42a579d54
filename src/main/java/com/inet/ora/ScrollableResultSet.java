package com.inet.ora;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

/**
 * Scrollable Result set implemenation.
 * 
 */
public class ScrollableResultSet extends ResultSetBase implements ResultSet
{

  /**
   * Statement that refetches the rows of the current window by their rowids.
   * Closing the resultset closes it as well.
   */
  OraclePreparedStatement refetchStatement = null;
  /**
   * windowStart and windowEnd are inclusive indexes into rows for the rows held in cachedRows; -1
   * until the first load.
   */
  int windowStart = -1;

  int windowEnd = -1;

  static final int DIR_FORWARD = 1;

  static final int DIR_BACKWARD = 2;

  int direction = DIR_FORWARD;

  /**
   * Index in cachedRows of the row that was current when the window was loaded.
   */
  int rowOffset = 0;

  /**
   * currentRow at the time the window was loaded.
   */
  int currentRowAnchor = 0;

  /**
   * Number of bind parameters of the original query that come before the rowid placeholders.
   */
  int paramOffset = 0;

  private boolean windowLoaded = false;

  /**
   * Set by insert and delete to force the next read to reload the window.
   */
  private boolean rowsChanged = false;


  /**
   * Calling this method has NO effect.
   */
  public void setFetchSize( final int rows ) throws SQLException
  {
    // NOT ALLOWED TO CHANGE FETCHSIZE DURING AUTO-UPDATE
  }


  /**
   * Close ResultSet
   */
  public void close()
  {
    super.close();

    if( refetchStatement != null )
    {
      refetchStatement.close();
    }
  }


  /**
   * This method is generic for all get<type>() style methods in 'ResultSetbase'.
   */
  byte[] getCachedBytes( final int columnIndex ) throws SQLException
  {
    // rows holds only rowids; column values are fetched by rowid through refetchStatement.
    if( rows.size() == 0 )
      throw OraDriver.createDriverException( "No rows available." );

    if( isBeforeFirst() || isAfterLast() )
      throw OraDriver.createDriverException( "Not on a valid row." );

    // refetch window for this row
    // check if new window must be fetched
    if( !(currentRow <= windowEnd && currentRow >= windowStart) || !windowLoaded || rowsChanged )
    {
      final int size = rows.size();
      if( currentRow > previousRow )
        direction = DIR_FORWARD;
      else
        direction = DIR_BACKWARD;

      // position curser dependendary on direction
      if( direction == DIR_FORWARD )
      {
        // Forward: the window starts at the current row but is shifted back at the end. For
        // example, size 100, fetchSize 10, row 95 gives a window of 90..99.
        windowEnd = currentRow + fetchSize - 1;
        if( windowEnd > size - 1 )
          windowEnd = size - 1;
        windowStart = windowEnd - fetchSize + 1;// fetchsize rows are needed in
                                                // the window
        if( windowStart < 0 )
          windowStart = 0;
      }
      else
      {
        // Backward: the window ends at the current row but is shifted forward at the start. For
        // example, row 5 with fetchSize 10 gives 0..9.
        windowStart = currentRow - fetchSize + 1;
        if( windowStart < 0 )
          windowStart = 0;
        windowEnd = windowStart + fetchSize - 1;// fetchsize rows are needed in
                                                // the window
        if( windowEnd > size - 1 )
          windowEnd = size - 1;
      }
      rowOffset = currentRow - windowStart;
      currentRowAnchor = currentRow;

      for( int i = 0; i < fetchSize; i++ )
      {
        if( i < size )
        {
          // Rowids are bound in reverse order. Order does not matter in an IN list because the
          // results are matched by rowid below.
          refetchStatement.params.setValue( Math.min( size, fetchSize ) - i + paramOffset - 1,
                                            OraclePreparedStatement.BYTES_TYPE,
                                            rows.elementAt( windowStart + i ),
                                            0,
                                            ORA_ROWID,
                                            0 );
        }
        else
          refetchStatement.setNull( i + 1 + paramOffset, Types.VARCHAR );
      }
      final ForwardResultSet refetch = (ForwardResultSet)refetchStatement.executeQuery();
      refetch.next();
      // cache fetched data
      if( cachedRows == null )
        cachedRows = new Vector( fetchSize );
      cachedRows.clear();

      // create window data
      int cached = Math.min( rows.size() - windowStart, fetchSize );

      final int refetchSize = refetch.cachedRows.size();
      for( int i = 0; i < cached; i++ )
      {
        // The last column of each refetched row is its rowid. The IN query does not guarantee
        // result order, so the same position is tried first and a full search follows.
        final byte[] rowId = (byte[])rows.elementAt( windowStart + i );
        // First: optimistic assumption, that we only have to input buffer
        if( i < refetchSize )
        {
          final Object[] temp = (Object[])refetch.cachedRows.get( i );
          if( OraConnection.rowIdsEqual( rowId, (byte[])temp[temp.length - 1] ) )
          {
            cachedRows.add( temp );
            continue;
          }
        }
        boolean found = false;

        // Second: search input buffer
        for( int j = 0; j < refetchSize; j++ )
        {
          final Object[] temp = (Object[])refetch.cachedRows.get( j );

          if( OraConnection.rowIdsEqual( rowId, (byte[])temp[temp.length - 1] ) )
          {
            cachedRows.add( temp );
            found = true;
            break;
          }
        }

        // Third: row was deleted => remove it, use same position again
        if( !found )
        {
          // The row was not returned, so it no longer exists. Removing it shifts the later rowids
          // down, and decrementing i retries the same index; the window ends one row earlier.
          rows.removeElementAt( windowStart + i ); // remove it from the list of
                                                   // valid rows
          cached--;
          windowEnd--;
          i--;
        }

      } // END for i

      refetch.close();

      windowLoaded = true;
      rowsChanged = false;
    }

    // extract value
    final int offset = currentRow - currentRowAnchor + rowOffset;
    // An offset past the cached rows means the current row disappeared during the refetch.
    if( offset >= cachedRows.size() )
      throw OraDriver.createSQLException( connection, "Current row was deleted.", "01001" );
    final byte[] colValue = (byte[])(((Object[])cachedRows.elementAt( offset )))[columnIndex - 1];
    // An empty byte array stands for SQL NULL.
    if( colValue.length == 0 )
    {
      wasNull = true;
      return null;
    }
    wasNull = false;
    return colValue;
  }


  // --------------- cursor operation methods
  // ---------------------------------------------

  int cachedRowCount()
  {
    return rows.size();
  }


  /* (non-Javadoc)
   * @see java.sql.ResultSet#updateRow()
   */
  public void updateRow() throws SQLException
  {
    checkUpdatable();
    checkValidRow();
    if( onInsertRow )
    {
      throw OraDriver.createDriverException( "Cannot update row while standing on insertrow." );
    }

    // can we update column values
    if( pendingValues != null )
    {
      updateRowInDb();
    }
  }


  /* (non-Javadoc)
   * @see java.sql.ResultSet#deleteRow()
   */
  public void deleteRow() throws SQLException
  {
    checkUpdatable();
    if( onInsertRow )
    {
      throw OraDriver.createDriverException( "Currently on insertrow." );
    }

    checkValidRow();

    final byte[] rowId = (byte[])rows.elementAt( currentRow );
    final Statement deleteSt = connection.createStatement();

    try
    {
      deleteSt.execute( "delete from " + tableName + " where rowid ='" + connection.rowIdToString( rowId, -1 ) + "'" );
    }
    finally
    {
      deleteSt.close();
    }
    // Dropping the rowid shifts the next row into this index. Decrementing currentRow makes next()
    // land on it, and rowsChanged forces a window reload.
    rows.removeElementAt( currentRow );
    currentRow--; // next row will be at the same pos.
    rowsChanged = true;
  }


  /**
   * The window is read again at the next access, so the current row shows the database's values.
   */
  public void refreshRow() throws SQLException
  {
    super.refreshRow();
    rowsChanged = true;
  }


  /**
   * Creates a scrollable result set over the given rowids.
   * 
   * @param statement
   *            the statement that created this result set
   * @param metaData
   *            the column meta data
   * @param context
   *            passed on to the base class
   * @param rowList
   *            the rowids of all rows
   * @param sql
   *            the SQL text of the query
   * @param updatable
   *            whether an updatable result set is requested
   * @param params
   *            the bind values of the query, may be null
   */
  ScrollableResultSet( final OraStatementBase statement,
                       final ColumnMetaData metaData,
                       final ConnectionContext context,
                       final Vector rowList,
                       final String sql,
                       final boolean updatable,
                       final BindParameters params ) throws SQLException
  {
    super( statement, metaData, context );

    // The refetch statement gets one rowid placeholder per fetched row, so the fetch size is
    // capped at 64.
    if( fetchSize > 64 )
      fetchSize = 64; // reduce
                      // row
                      // prefetch
    resultSetType = ResultSet.TYPE_SCROLL_SENSITIVE;
    if( updatable )
    {
      // Updates need a table name. If none can be parsed from the SQL, the result set falls back
      // to read-only with a warning.
      tableName = parseTableName( sql );
      if( tableName == null )
      {
        addWarning( "Cannot determine tablename from statement. Downgrade to ResultSet.TYPE_SCROLL_SENSITIVE / ResultSet.CONCUR_READ_ONLY." );
        concurrency = ResultSet.CONCUR_READ_ONLY;
      }
      else
        concurrency = ResultSet.CONCUR_UPDATABLE;
    }
    else
      // NO update ability !!!!
      concurrency = ResultSet.CONCUR_READ_ONLY;

    rows = rowList;
    sqlText = sql;
    refetchStatement = prepareRowFetch( sqlText, params );
  }


  // --------------------------------- update methods
  // -------------------------------------------------------

  /**
   * Inserts the pending values as a new row with a single
   * "INSERT ... RETURNING ROWID INTO ?" call and appends the returned rowid
   * to the row list.
   */
  void insertRowInDb() throws SQLException
  {
    CallableStatementImpl insert = null;
    try
    {
      final SqlBuilder sb = new SqlBuilder();
      final Vector columns = new Vector();
      String colName;
      Vector placeholders;

      final int valueLen = pendingValues.length;
      // create prepared statement clause
      sb.append( "{call insert into " + tableName + "( " );
      boolean first = true;
      for( int i = 0; i < valueLen; i++ )
      {
        if( pendingValues[i] != null )
        {
          if( !first )
            sb.append( ',' );
          else
            first = false;
          colName = metaData.getColumnName( i );
          columns.add( colName );
          sb.append( '"' ).append( colName ).append( '"' ); // oracle column
                                                            // vs java
                                                            // case-sensitivness
        }
      }
      sb.append( ") values(" );

      placeholders = new Vector();
      first = true;
      for( int i = 0; i < valueLen; i++ )
      {
        if( pendingValues[i] != null )
        {
          if( !first )
            sb.append( ',' );
          else
            first = false;
          sb.append( '?' );
          placeholders.addElement( "?" );
        }
      }
      sb.append( ") returning rowid into ?}" );
      insert = (CallableStatementImpl)connection.prepareCall( sb.toString() );
      insert.tableName = tableName;
      insert.columnNames = columns;
      insert.placeholders = placeholders;

      // bind values to statement
      int placeHolderIdx = 0;
      for( int i = 0; i < valueLen; i++ )
      {
        if( pendingValues[i] != null )
        {
          insert.params.setValue( placeHolderIdx++, pendingValues[i] );
          pendingValues[i] = null; // value is consumed
        }
      }

      // Values were bound 0-based, so ++ gives the 1-based index just after them. For example,
      // three values at 0..2 put the rowid out parameter at 4.
      insert.registerOutParameter( ++placeHolderIdx, Types.VARCHAR );

      insert.executeUpdate();

      final byte[] rowid = insert.getBytes( placeHolderIdx );

      // currentRow should be the insert row.
      currentRow = rows.size();
      rows.addElement( rowid );
      rowsChanged = true;
    }
    catch( final Throwable error )
    {
      throw OraDriver.toSQLException( error );
    }
    finally
    {
      if( insert != null )
        insert.close();
    }

  }


  void updateRowInDb() throws SQLException
  {
    OraclePreparedStatement update = null;
    try
    {
      final SqlBuilder sb = new SqlBuilder();
      final Vector columns = new Vector();
      final int valueLen = pendingValues.length;
      String colName;
      // create prepared statement clause
      sb.append( "update " ).append( tableName ).append( " set " );
      boolean first = true;
      for( int i = 0; i < valueLen; i++ )
      {
        if( pendingValues[i] != null )
        {
          if( !first )
            sb.append( ',' );
          else
            first = false;
          colName = metaData.getColumnName( i );
          columns.add( colName );
          sb.append( '"' ).append( colName ).append( "\"=?" );
        }
      }
      sb.append( " where rowid='" );

      final byte[] rowid = (byte[])rows.elementAt( currentRow );
      final String rid = connection.rowIdToString( rowid, -1 );
      sb.append( rid );
      sb.append( '\'' );

      update = (OraclePreparedStatement)connection.prepareStatement( sb.toString() );

      // bind values to statement
      int placeHolderIdx = 0;
      for( int i = 0; i < valueLen; i++ )
      {
        if( pendingValues[i] != null )
        {
          update.params.setValue( placeHolderIdx++, pendingValues[i] );
          pendingValues[i] = null; // value is consumed
        }
      }

      update.executeUpdate(); // not select!

      // if update was succesfull refetch this row
      refetchRow( currentRow - currentRowAnchor + rowOffset, columns, rid );
    }
    catch( final Throwable error )
    {
      throw OraDriver.toSQLException( error );
    }
    finally
    {
      if( update != null )
        update.close();
    }

  }


  /**
   * Prepares the statement that fetches up to fetchSize rows by their rowids.
   */
  private OraclePreparedStatement prepareRowFetch( final String sql,
                                                   final BindParameters params ) throws SQLException
  {
    final SqlBuilder sb = OraStatementBase.startSelect( connection, sql, true, null );

    // One placeholder per fetched row. For example, fetchSize 3 gives "in(?,?,?)".
    sb.append( " where rowid in(?" );

    for( int i = 1; i < fetchSize; i++ )
    {
      sb.append( ",?" );
    }
    sb.append( ')' );

    final OraclePreparedStatement statement = (OraclePreparedStatement)connection.prepareStatement( sb.toString() );
    statement.setFetchSize( fetchSize );
    statement.setMaxFieldSize( maxFieldSize );
    statement.setMaxRows( maxRows );

    if( params != null )
    {
      // The original query's binds come first, followed by fetchSize rowid placeholders. For
      // example, 12 parameters with fetchSize 10 gives paramOffset 2, and those 2 values are
      // copied to the front.
      paramOffset = statement.params.count - fetchSize;
      for( int i = 0; i < paramOffset; i++ )
        // copy (eventual) bind variables of original statement
        statement.params.values[i] = params.values[i];
    }
    return statement;
  }


  void checkValidRow() throws SQLException
  {
    if( isBeforeFirst() || isAfterLast() )
      throw OraDriver.createDriverException( "Not on a valid row." );
  }

}
