/*
 * Keeps all rows of a query in cachedRows and, when the rowids and a single table name are known,
 * writes inserts, updates and deletes back by rowid. The first constructor drains the server
 * cursor within maxRows and closes it; the second stores the rowids in rows, parallel to
 * cachedRows, and only then allows updates. Each write builds SQL from the columns that have
 * pending values, binds those values in column order, then rereads or removes the affected row so
 * that both lists stay aligned index for index.
 */
package com.inet.ora;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

/**
 * Scroll insensitive result set that holds all its rows in memory. Given the rowids of its rows
 * it is updatable: the changes are written by rowid to the single table of the query.
 */
class CachedResultSet extends ResultSetBase implements ResultSet
{

  /**
   * Reads all rows, at most maxRows, and closes the server cursor.
   */
  CachedResultSet( final OraStatementBase statement,
                   final ColumnMetaData metaData,
                   final ConnectionContext context ) throws SQLException
  {
    super( statement, metaData, context );
    resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;
    concurrency = ResultSet.CONCUR_READ_ONLY;

    // With maxRows at 0 or below there is no limit; otherwise each fetch asks only for the rows
    // still missing, so fetchSize 100 and maxRows 250 ask for 100, 100 and 50.
    while( maxRows <= 0 || cachedRows.size() < maxRows )
    {
      final Vector batch = context.fetch( maxRows > 0 ? Math.min( fetchSize, maxRows - cachedRows.size() ) : fetchSize );
      cachedRows.addAll( batch );
      // An empty fetch or an exhausted context ends the loop, so a query with fewer rows than
      // maxRows stops after its last rows.
      if( batch.isEmpty() || context.isExhausted() )
        break;
    }
    // Trims the rows if a fetch returned more than it was asked for.
    if( maxRows > 0 && cachedRows.size() > maxRows )
      cachedRows.setSize( maxRows );
    // From here on every read uses cachedRows; the server cursor is no longer needed.
    context.close();
  }


  /**
   * An updatable result set.
   * 
   * @param updateInfo
   *            the rowids of the rows, in the order of the rows
   * @param sql
   *            the SQL text of the query
   */
  CachedResultSet( final OraStatementBase statement,
                   final ColumnMetaData metaData,
                   final ConnectionContext context,
                   final Vector updateInfo,
                   final String sql ) throws SQLException
  {
    this( statement, metaData, context );
    sqlText = sql;
    tableName = parseTableName( sql );
    if( tableName == null || updateInfo.size() < cachedRows.size() )
    {
      // Without a table, or with rows whose rowids are not known, a change could not find its row.
      addWarning( "Cannot determine tablename or rowids from statement. Downgrade to ResultSet.TYPE_SCROLL_INSENSITIVE / ResultSet.CONCUR_READ_ONLY." );
      return;
    }
    // rows[i] is the rowid of cachedRows[i]; every write method keeps the two lists the same
    // length.
    rows = updateInfo;
    // maxRows may have cut the rows
    rows.setSize( cachedRows.size() );
    concurrency = ResultSet.CONCUR_UPDATABLE;
  }


  byte[] getCachedBytes( final int columnIndex ) throws SQLException
  {
    checkRow();
    // Reads the cell of the current row; checkRow runs first, so no cached row is read at an
    // invalid position.
    return cell( (Object[])cachedRows.elementAt( currentRow ), columnIndex );
  }


  int cachedRowCount()
  {
    return cachedRows.size();
  }


  public void refreshRow() throws SQLException
  {
    super.refreshRow();
    // Only an updatable set has rowids to reread by; a read-only one gets only the base refresh.
    if( rows != null )
      refetchRow( currentRow, null, rowIdOf( currentRow ) );
  }


  /**
   * @return the text of the rowid of a row
   */
  private String rowIdOf( final int row )
  {
    return connection.rowIdToString( (byte[])rows.elementAt( row ), -1 );
  }


  /**
   * @return the names of the columns that have a pending value, in column order
   */
  private Vector pendingColumns() throws SQLException
  {
    final Vector columns = new Vector();
    for( int i = 0; i < pendingValues.length; i++ )
    {
      if( pendingValues[i] != null )
        columns.addElement( metaData.getColumnName( i ) );
    }
    return columns;
  }


  /**
   * Binds the pending values to the first parameters of the statement and forgets them.
   * 
   * @return the number of parameters bound
   */
  private int bindPendingValues( final OraclePreparedStatement statement ) throws SQLException
  {
    // The order is column order, matching pendingColumns, so the n-th listed column gets parameter
    // n: pending values in columns 2 and 5 bind as parameters 1 and 2.
    int index = 0;
    for( int i = 0; i < pendingValues.length; i++ )
    {
      if( pendingValues[i] != null )
      {
        statement.params.setValue( index++, pendingValues[i] );
        pendingValues[i] = null; // value is consumed
      }
    }
    return index;
  }


  /**
   * Inserts the pending values with "insert ... returning rowid into ?" and appends the new row.
   */
  void insertRowInDb() throws SQLException
  {
    final Vector columns = pendingColumns();
    if( columns.isEmpty() )
      throw OraDriver.createDriverException( "No values to insert." );
    final Vector placeholders = new Vector();
    // The {call ...} form makes the statement a CallableStatementImpl, which can return the rowid
    // through an out parameter.
    final SqlBuilder sb = new SqlBuilder( "{call insert into " ).append( tableName ).append( "(" );
    for( int i = 0; i < columns.size(); i++ )
    {
      // Names are double-quoted so they are used exactly as the metadata reports them.
      sb.append( i == 0 ? "\"" : ",\"" ).append( columns.elementAt( i ) ).append( '"' );
      placeholders.addElement( "?" );
    }
    sb.append( ") values(" );
    for( int i = 0; i < columns.size(); i++ )
      sb.append( i == 0 ? "?" : ",?" );
    sb.append( ") returning rowid into ?}" );

    final CallableStatementImpl insert = (CallableStatementImpl)connection.prepareCall( sb.toString() );
    try
    {
      // Set before execution, because executeInternal passes them to the LOB write-back.
      insert.tableName = tableName;
      insert.columnNames = columns;
      insert.placeholders = placeholders;
      // With three pending columns the values take parameters 1 to 3 and the rowid comes back as
      // parameter 4.
      final int rowidIndex = bindPendingValues( insert ) + 1;
      insert.registerOutParameter( rowidIndex, Types.VARCHAR );
      insert.executeUpdate();
      final byte[] rowid = insert.getBytes( rowidIndex );

      final int size = cachedRows.size();
      // The new row is read into index size; only if that added a row is its rowid appended, which
      // keeps rows and cachedRows aligned, and the cursor then moves onto it.
      refetchRow( size, columns, connection.rowIdToString( rowid, -1 ) );
      if( cachedRows.size() > size )
      {
        rows.addElement( rowid );
        currentRow = size;
      }
    }
    finally
    {
      // Closed in finally, so a failed insert still releases the statement.
      insert.close();
    }
  }


  /**
   * Writes the pending values into the current row by its rowid and reads the row again.
   */
  void updateRowInDb() throws SQLException
  {
    final Vector columns = pendingColumns();
    // Nothing pending means nothing to write, so no statement is prepared.
    if( columns.isEmpty() )
      return;
    final SqlBuilder sb = new SqlBuilder( "update " ).append( tableName ).append( " set " );
    for( int i = 0; i < columns.size(); i++ )
      sb.append( i == 0 ? "\"" : ",\"" ).append( columns.elementAt( i ) ).append( "\"=?" );
    sb.append( " where rowid = ?" );

    // The rowid text is bound as the last parameter, right after the pending values.
    final String rowid = rowIdOf( currentRow );
    final OraclePreparedStatement update = (OraclePreparedStatement)connection.prepareStatement( sb.toString() );
    try
    {
      update.setString( bindPendingValues( update ) + 1, rowid );
      update.executeUpdate();
    }
    finally
    {
      update.close();
    }
    // Rereading makes the cache show what the server stored for the changed columns.
    refetchRow( currentRow, columns, rowid );
  }


  /**
   * Deletes the current row by its rowid and drops it; next() then goes to the row after it.
   */
  void deleteRowInDb() throws SQLException
  {
    final OraclePreparedStatement delete = (OraclePreparedStatement)connection.prepareStatement( "delete from " + tableName + " where rowid = ?" );
    try
    {
      delete.setString( 1, rowIdOf( currentRow ) );
      delete.executeUpdate();
    }
    finally
    {
      delete.close();
    }
    // Both lists drop the same index so they stay aligned. Stepping currentRow back one means
    // that, with next() advancing by one, deleting index 4 leaves currentRow at 3 and next() shows
    // the former index 5.
    rows.removeElementAt( currentRow );
    cachedRows.removeElementAt( currentRow );
    currentRow--;
  }
}
