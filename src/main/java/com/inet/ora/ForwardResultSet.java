/*
 * Walks the rows of a ConnectionContext forward only and read only. next asks hasNextRow, which
 * serves rows from the batch in cachedRows and, when that batch is used up, fetches the next one
 * capped by fetchSize and maxRows. batchIndex points into the batch, currentRow counts rows across
 * batches, and afterLast marks the end. The cursor is closed as soon as the server reports no more
 * rows.
 */
package com.inet.ora;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Forward only, read only result set. It fetches fetchSize rows at a time from its server cursor
 * into cachedRows and closes the cursor once the server has no more rows.
 */
class ForwardResultSet extends ResultSetBase implements ResultSet
{

  /**
   * Index in cachedRows of the current row; -1 before the first row of a batch.
   */
  int batchIndex = -1;

  /**
   * Set when next() has passed the last row.
   */
  boolean afterLast = false;


  ForwardResultSet( final OraStatementBase statement,
                    final ColumnMetaData metaData,
                    final ConnectionContext context )
  {
    super( statement, metaData, context );
    resultSetType = ResultSet.TYPE_FORWARD_ONLY;
    concurrency = ResultSet.CONCUR_READ_ONLY;
  }


  /**
   * Makes sure that cachedRows holds the row after the current one, fetching the next batch if
   * needed. After the first fetch the first row of the batch is at index 0; later batches keep the
   * current row in front of them.
   * 
   * @return whether there is a row after the current one
   */
  private boolean hasNextRow() throws SQLException
  {
    // With maxRows 25 and currentRow 24 the limit is reached and no fetch is made.
    if( afterLast || (maxRows > 0 && currentRow + 1 >= maxRows) )
      return false;
    if( batchIndex + 1 < cachedRows.size() )
      return true;

    int count = fetchSize;
    // This runs only after currentRow + 1 < maxRows, so count is at least 1; with fetchSize 10,
    // maxRows 25 and currentRow 19 it becomes 5.
    if( maxRows > 0 && maxRows - currentRow - 1 < count )
      count = maxRows - currentRow - 1;
    final Vector batch = context.fetch( count );
    if( context.isExhausted() )
      context.close();
    if( batch.isEmpty() )
      return false;

    // Carrying the current row to the front keeps getCachedBytes valid after isLast or
    // isBeforeFirst has fetched ahead while a row is current.
    if( batchIndex >= 0 )
    {
      batch.insertElementAt( cachedRows.elementAt( batchIndex ), 0 );
      batchIndex = 0;
    }
    cachedRows = batch;
    return true;
  }


  public boolean next() throws SQLException
  {
    checkOpen();
    previousRow = currentRow;
    if( hasNextRow() )
    {
      batchIndex++;
      currentRow++;
      return true;
    }
    // Only the first call past the end moves currentRow on and closes the cursor; later calls just
    // answer false.
    if( !afterLast )
    {
      afterLast = true;
      currentRow++;
      context.close();
    }
    return false;
  }


  byte[] getCachedBytes( final int columnIndex ) throws SQLException
  {
    checkRow();
    return cell( (Object[])cachedRows.elementAt( batchIndex ), columnIndex );
  }


  /**
   * @return the rows of the current batch
   */
  int cachedRowCount()
  {
    return cachedRows.size();
  }


  public int getRow() throws SQLException
  {
    // Row numbers are 1-based: currentRow 0 reports 1, and 0 is answered before the first row and
    // after the last.
    return currentRow >= 0 && !afterLast ? currentRow + 1 : 0;
  }


  public boolean isBeforeFirst() throws SQLException
  {
    // This can fetch the first batch, so it answers true only when at least one row exists.
    return currentRow < 0 && hasNextRow();
  }


  public boolean isAfterLast() throws SQLException
  {
    return afterLast && currentRow > 0;
  }


  public boolean isFirst() throws SQLException
  {
    return currentRow == 0 && !afterLast;
  }


  public boolean isLast() throws SQLException
  {
    // This may fetch the next batch to learn whether another row follows.
    return currentRow >= 0 && !afterLast && !hasNextRow();
  }
}
