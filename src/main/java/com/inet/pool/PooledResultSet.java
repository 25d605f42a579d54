package com.inet.pool;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.util.Calendar;

/**
 * A wrapping class for JDBC <code>ResultSet</code>. Every call checks the guard first, and the
 * ResultSet getStatement() method returns the wrapping statement.
 *
 */
public class PooledResultSet implements ResultSet
{
    /** The guard that wraps all Connection related objects. */
    ProxyConnection guard;

    /** The wrapping statement that created this result set. */
    ProxyStatement statement;

    /** The result set that all activity is delegated to. */
    public ResultSet resultSet;

    /**
     * Create a new wrapping result set.
     *
     * @param guard a wrapping class for all objects related to a <code>ProxyConnection</code> instance
     * @param statement a wrapping class for all objects related to a <code>ProxyStatement</code>
     * @param resultSet the wrapped result set
     */
    PooledResultSet( ProxyConnection guard, ProxyStatement statement, ResultSet resultSet )
    {
        // The constructor runs no check and never throws. checkOpen first runs on the first method
        // call.
        this.guard = guard;
        // getStatement hands back this value instead of asking the inner result set, so callers
        // get the wrapping statement and never the driver's own statement through this object.
        this.statement = statement;
        // Calls made straight on this public field skip checkOpen. Only the methods of this class
        // run the check before reaching the inner result set.
        this.resultSet = resultSet;
    }

    /**
     * Delegates the method to the inner result set.
     */
    public boolean absolute( int row ) throws SQLException
    {
        // Every method starts with this check, so when checkOpen throws the inner result set is
        // not touched at all. The inner result set counts a negative row from the end:
        // absolute(-1) moves to the last row, and absolute(0) moves to before the first.
        guard.checkOpen();
        return resultSet.absolute( row );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void afterLast() throws SQLException
    {
        guard.checkOpen();
        resultSet.afterLast();
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void beforeFirst() throws SQLException
    {
        guard.checkOpen();
        resultSet.beforeFirst();
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void cancelRowUpdates() throws SQLException
    {
        guard.checkOpen();
        // Only update values not yet sent by updateRow are dropped. After updateRow has run there
        // is nothing left to cancel.
        resultSet.cancelRowUpdates();
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void clearWarnings() throws SQLException
    {
        guard.checkOpen();
        resultSet.clearWarnings();
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void close() throws SQLException
    {
        guard.checkOpen();
        // close goes through the same check as every other call, so it reaches the inner result
        // set only while checkOpen passes. This wrapper keeps no closed flag of its own, so later
        // calls rely on the inner result set to refuse them.
        resultSet.close();
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void deleteRow() throws SQLException
    {
        guard.checkOpen();
        // deleteRow removes the current row of the inner result set and fails while the cursor is
        // on the insert row.
        resultSet.deleteRow();
    }

    /**
     * Delegates the method to the inner result set.
     */
    public int findColumn( String columnLabel ) throws SQLException
    {
        guard.checkOpen();
        // Under JDBC the label is matched without regard to case, and the first matching column
        // wins when two columns share a label.
        return resultSet.findColumn( columnLabel );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public boolean first() throws SQLException
    {
        guard.checkOpen();
        return resultSet.first();
    }

    /**
     * Delegates the method to the inner result set.
     */
    public Array getArray( int columnIndex ) throws SQLException
    {
        guard.checkOpen();
        // Array, Blob, Clob and Ref values are returned as the driver built them, without a
        // wrapper, so later calls on them do not pass through checkOpen.
        return resultSet.getArray( columnIndex );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public Array getArray( String columnLabel ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getArray( columnLabel );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public InputStream getAsciiStream( int columnIndex ) throws SQLException
    {
        guard.checkOpen();
        // The stream is returned unwrapped, so reading it does not run checkOpen. Under JDBC it
        // should be read fully before the next getter on this row, because that call may close it.
        return resultSet.getAsciiStream( columnIndex );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public InputStream getAsciiStream( String columnLabel ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getAsciiStream( columnLabel );
    }




    /**
     * Delegates the method to the inner result set.
     */
    public BigDecimal getBigDecimal( int columnIndex ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getBigDecimal( columnIndex );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public BigDecimal getBigDecimal( String columnLabel, int scale ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getBigDecimal( columnLabel, scale );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public BigDecimal getBigDecimal( String columnLabel ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getBigDecimal( columnLabel );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public BigDecimal getBigDecimal( int columnIndex, int scale ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getBigDecimal( columnIndex, scale );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public InputStream getBinaryStream( String columnLabel ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getBinaryStream( columnLabel );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public InputStream getBinaryStream( int columnIndex ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getBinaryStream( columnIndex );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public Blob getBlob( String columnLabel ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getBlob( columnLabel );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public Blob getBlob( int columnIndex ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getBlob( columnIndex );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public boolean getBoolean( int columnIndex ) throws SQLException
    {
        guard.checkOpen();
        // As with the numeric getters, SQL NULL comes back as false, so only wasNull can tell it
        // from a stored false.
        return resultSet.getBoolean( columnIndex );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public boolean getBoolean( String columnLabel ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getBoolean( columnLabel );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public byte getByte( int columnIndex ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getByte( columnIndex );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public byte getByte( String columnLabel ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getByte( columnLabel );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public byte[] getBytes( String columnLabel ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getBytes( columnLabel );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public byte[] getBytes( int columnIndex ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getBytes( columnIndex );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public java.io.Reader getCharacterStream( String columnLabel ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getCharacterStream( columnLabel );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public java.io.Reader getCharacterStream( int columnIndex ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getCharacterStream( columnIndex );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public Clob getClob( String columnLabel ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getClob( columnLabel );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public Clob getClob( int columnIndex ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getClob( columnIndex );
    }


    /**
     * Delegates the method to the inner result set.
     */
    public int getConcurrency() throws SQLException
    {
        guard.checkOpen();
        return resultSet.getConcurrency();
    }

    /**
     * Delegates the method to the inner result set.
     */
    public String getCursorName() throws SQLException
    {
        guard.checkOpen();
        return resultSet.getCursorName();
    }

    /**
     * Delegates the method to the inner result set.
     */
    public Date getDate( String columnLabel, Calendar cal ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getDate( columnLabel, cal );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public Date getDate( int columnIndex, Calendar cal ) throws SQLException
    {
        guard.checkOpen();
        // The calendar is passed on unchanged. The driver uses its time zone to build the value
        // when the column stores none.
        return resultSet.getDate( columnIndex, cal );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public Date getDate( String columnLabel ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getDate( columnLabel );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public Date getDate( int columnIndex ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getDate( columnIndex );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public double getDouble( int columnIndex ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getDouble( columnIndex );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public double getDouble( String columnLabel ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getDouble( columnLabel );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public int getFetchDirection() throws SQLException
    {
        guard.checkOpen();
        return resultSet.getFetchDirection();
    }

    /**
     * Delegates the method to the inner result set.
     */
    public int getFetchSize() throws SQLException
    {
        guard.checkOpen();
        return resultSet.getFetchSize();
    }

    /**
     *  Delegates the method to the inner result set.
     */
    public float getFloat( String columnLabel ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getFloat( columnLabel );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public float getFloat( int columnIndex ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getFloat( columnIndex );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public int getInt( int columnIndex ) throws SQLException
    {
        guard.checkOpen();
        // Primitive getters return 0 for SQL NULL. Call wasNull right after to tell a stored zero
        // from a missing value.
        return resultSet.getInt( columnIndex );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public int getInt( String columnLabel ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getInt( columnLabel );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public long getLong( int columnIndex ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getLong( columnIndex );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public long getLong( String columnLabel ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getLong( columnLabel );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public ResultSetMetaData getMetaData() throws SQLException
    {
        guard.checkOpen();
        ResultSetMetaData rsMetaData = resultSet.getMetaData();
        // Each call builds a new metadata wrapper around what the inner result set returns. The
        // wrapper shares this object's guard, so metadata calls are checked against the same
        // connection as row access.
        return new PooledResultSetMetaData( guard, rsMetaData );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public Object getObject( String columnLabel ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getObject( columnLabel );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public Object getObject( String columnLabel, java.util.Map<String,Class<?>> map ) throws SQLException
    {
        guard.checkOpen();
        // The type map is passed on unchanged; this wrapper adds no mappings of its own.
        return resultSet.getObject( columnLabel, map );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public Object getObject( int columnIndex, java.util.Map<String,Class<?>> map ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getObject( columnIndex, map );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public Object getObject( int columnIndex ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getObject( columnIndex );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public Ref getRef( int columnIndex ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getRef( columnIndex );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public Ref getRef( String columnLabel ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getRef( columnLabel );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public int getRow() throws SQLException
    {
        guard.checkOpen();
        // getRow returns 0 when there is no current row, for example before the first row or after
        // the last.
        return resultSet.getRow();
    }

    /**
     * Delegates the method to the inner result set.
     */
    public short getShort( String columnLabel ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getShort( columnLabel );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public short getShort( int columnIndex ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getShort( columnIndex );
    }

    /**
     * Get a wrapped statements that was used to create this result set.
     *
     * @return a wrapped statements that was used to create this result set
     */
    public Statement getStatement() throws SQLException
    {
        guard.checkOpen();
        // The guard is checked even though no inner call follows, so getStatement fails in the
        // same cases as the other methods. It returns the object set at construction, the same one
        // on every call.
        return statement;
    }

    /**
     * Delegates the method to the inner result set.
     */
    public String getString( int columnIndex ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getString( columnIndex );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public String getString( String columnLabel ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getString( columnLabel );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public java.sql.Time getTime( String columnLabel ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getTime( columnLabel );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public java.sql.Time getTime( int columnIndex, Calendar cal ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getTime( columnIndex, cal );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public java.sql.Time getTime( int columnIndex ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getTime( columnIndex );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public java.sql.Time getTime( String columnLabel, Calendar cal ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getTime( columnLabel, cal );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public java.sql.Timestamp getTimestamp( String columnLabel, Calendar cal ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getTimestamp( columnLabel, cal );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public java.sql.Timestamp getTimestamp( int columnIndex, Calendar cal ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getTimestamp( columnIndex, cal );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public java.sql.Timestamp getTimestamp( String columnLabel ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getTimestamp( columnLabel );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public java.sql.Timestamp getTimestamp( int columnIndex ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getTimestamp( columnIndex );
    }




    /**
     * Delegates the method to the inner result set.
     */
    public int getType() throws SQLException
    {
        guard.checkOpen();
        return resultSet.getType();
    }



    /**
     * Delegates the method to the inner result set.
     */
    public InputStream getUnicodeStream( int columnIndex ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getUnicodeStream( columnIndex );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public InputStream getUnicodeStream( String columnLabel ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getUnicodeStream( columnLabel );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public SQLWarning getWarnings() throws SQLException
    {
        guard.checkOpen();
        return resultSet.getWarnings();
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void insertRow() throws SQLException
    {
        guard.checkOpen();
        // The cursor must be on the insert row, reached through moveToInsertRow, with its columns
        // set through the update methods. Otherwise the inner result set rejects the call.
        resultSet.insertRow();
    }

    /**
     * Delegates the method to the inner result set.
     */
    public boolean isAfterLast() throws SQLException
    {
        guard.checkOpen();
        return resultSet.isAfterLast();
    }

    /**
     * Delegates the method to the inner result set.
     */
    public boolean isBeforeFirst() throws SQLException
    {
        guard.checkOpen();
        return resultSet.isBeforeFirst();
    }

    /**
     * Delegates the method to the inner result set.
     */
    public boolean isFirst() throws SQLException
    {
        guard.checkOpen();
        return resultSet.isFirst();
    }

    /**
     * Delegates the method to the inner result set.
     */
    public boolean isLast() throws SQLException
    {
        guard.checkOpen();
        return resultSet.isLast();
    }

    /**
     * Delegates the method to the inner result set.
     */
    public boolean last() throws SQLException
    {
        guard.checkOpen();
        return resultSet.last();
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void moveToCurrentRow() throws SQLException
    {
        guard.checkOpen();
        resultSet.moveToCurrentRow();
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void moveToInsertRow() throws SQLException
    {
        guard.checkOpen();
        // moveToInsertRow remembers the current position and moveToCurrentRow returns to it. Both
        // work only on an updatable inner result set.
        resultSet.moveToInsertRow();
    }

    /**
     * Delegates the method to the inner result set.
     */
    public boolean next() throws SQLException
    {
        guard.checkOpen();
        // next returns false once the rows are used up. On an empty result the very first call
        // already returns false.
        return resultSet.next();
    }

    /**
     * Delegates the method to the inner result set.
     */
    public boolean previous() throws SQLException
    {
        guard.checkOpen();
        return resultSet.previous();
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void refreshRow() throws SQLException
    {
        guard.checkOpen();
        resultSet.refreshRow();
    }

    /**
     * Delegates the method to the inner result set.
     */
    public boolean relative( int rows ) throws SQLException
    {
        guard.checkOpen();
        // relative counts from the current row: from row 5, relative(-2) moves to row 3, and
        // relative(0) leaves the cursor where it is.
        return resultSet.relative( rows );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public boolean rowDeleted() throws SQLException
    {
        guard.checkOpen();
        return resultSet.rowDeleted();
    }

    /**
     * Delegates the method to the inner result set.
     */
    public boolean rowInserted() throws SQLException
    {
        guard.checkOpen();
        return resultSet.rowInserted();
    }

    /**
     * Delegates the method to the inner result set.
     */
    public boolean rowUpdated() throws SQLException
    {
        guard.checkOpen();
        return resultSet.rowUpdated();
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void setFetchDirection( int direction ) throws SQLException
    {
        guard.checkOpen();
        // direction is one of the ResultSet FETCH_ constants, which the inner result set may treat
        // only as a hint.
        resultSet.setFetchDirection( direction );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void setFetchSize( int rows ) throws SQLException
    {
        guard.checkOpen();
        // A fetch size of 0 leaves the number of rows per round trip to the driver.
        resultSet.setFetchSize( rows );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateAsciiStream( int columnIndex, InputStream x, int length ) throws SQLException
    {
        guard.checkOpen();
        // The length is an int here, so a stream longer than Integer.MAX_VALUE cannot be described
        // through this overload.
        resultSet.updateAsciiStream( columnIndex, x, length );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateAsciiStream( String columnLabel, InputStream x, int length ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateAsciiStream( columnLabel, x, length );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateBigDecimal( int columnIndex, BigDecimal x ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateBigDecimal( columnIndex, x );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateBigDecimal( String columnLabel, BigDecimal x ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateBigDecimal( columnLabel, x );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateBinaryStream( String columnLabel, InputStream x, int length ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateBinaryStream( columnLabel, x, length );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateBinaryStream( int columnIndex, InputStream x, int length ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateBinaryStream( columnIndex, x, length );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateBoolean( int columnIndex, boolean x ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateBoolean( columnIndex, x );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateBoolean( String columnLabel, boolean x ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateBoolean( columnLabel, x );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateByte( String columnLabel, byte x ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateByte( columnLabel, x );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateByte( int columnIndex, byte x ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateByte( columnIndex, x );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateBytes( String columnLabel, byte[] x ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateBytes( columnLabel, x );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateBytes( int columnIndex, byte[] x ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateBytes( columnIndex, x );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateCharacterStream( String columnLabel, java.io.Reader reader, int length ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateCharacterStream( columnLabel, reader, length );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateCharacterStream( int columnIndex, java.io.Reader x, int length ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateCharacterStream( columnIndex, x, length );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateDate( String columnLabel, Date x ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateDate( columnLabel, x );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateDate( int columnIndex, Date x ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateDate( columnIndex, x );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateDouble( int columnIndex, double x ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateDouble( columnIndex, x );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateDouble( String columnLabel, double x ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateDouble( columnLabel, x );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateFloat( int columnIndex, float x ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateFloat( columnIndex, x );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateFloat( String columnLabel, float x ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateFloat( columnLabel, x );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateInt( int columnIndex, int x ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateInt( columnIndex, x );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateInt( String columnLabel, int x ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateInt( columnLabel, x );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateLong( int columnIndex, long x ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateLong( columnIndex, x );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateLong( String columnLabel, long x ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateLong( columnLabel, x );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateNull( String columnLabel ) throws SQLException
    {
        guard.checkOpen();
        // This sets SQL NULL in the current row or the insert row only. Nothing reaches the
        // database until updateRow or insertRow runs.
        resultSet.updateNull( columnLabel );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateNull( int columnIndex ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateNull( columnIndex );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateObject( int columnIndex, Object x, int scaleOrLength ) throws SQLException
    {
        guard.checkOpen();
        // For decimal types scaleOrLength is the number of digits after the point. For streams and
        // readers it is the length. Other types ignore it.
        resultSet.updateObject( columnIndex, x, scaleOrLength );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateObject( String columnLabel, Object x ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateObject( columnLabel, x );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateObject( String columnLabel, Object x, int scaleOrLength ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateObject( columnLabel, x, scaleOrLength );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateObject( int columnIndex, Object x ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateObject( columnIndex, x );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateRow() throws SQLException
    {
        guard.checkOpen();
        // updateRow sends the update values given for the current row. Moving the cursor before
        // this call discards them.
        resultSet.updateRow();
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateShort( int columnIndex, short x ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateShort( columnIndex, x );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateShort( String columnLabel, short x ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateShort( columnLabel, x );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateString( String columnLabel, String x ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateString( columnLabel, x );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateString( int columnIndex, String x ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateString( columnIndex, x );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateTime( int columnIndex, java.sql.Time x ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateTime( columnIndex, x );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateTime( String columnLabel, java.sql.Time x ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateTime( columnLabel, x );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateTimestamp( int columnIndex, java.sql.Timestamp x ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateTimestamp( columnIndex, x );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateTimestamp( String columnLabel, java.sql.Timestamp x ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateTimestamp( columnLabel, x );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public boolean wasNull() throws SQLException
    {
        guard.checkOpen();
        // wasNull reports on the last value the inner result set returned, whether it was read
        // through this wrapper or through the public resultSet field. It is only meaningful right
        // after a getter on the current row.
        return resultSet.wasNull();
    }

    /**
     * Delegates the method to the inner result set.
     */
    public int getHoldability() throws SQLException
    {
        guard.checkOpen();
        return resultSet.getHoldability();
    }

    /**
     * Delegates the method to the inner result set.
     */
    public Reader getNCharacterStream( int columnIndex ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getNCharacterStream( columnIndex );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public Reader getNCharacterStream( String columnLabel ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getNCharacterStream( columnLabel );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public NClob getNClob( int columnIndex ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getNClob( columnIndex );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public NClob getNClob( String columnLabel ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getNClob( columnLabel );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public String getNString( String columnLabel ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getNString( columnLabel );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public String getNString( int columnIndex ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getNString( columnIndex );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public <T> T getObject( String columnLabel, Class<T> type ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getObject( columnLabel, type );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public <T> T getObject( int columnIndex, Class<T> type ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getObject( columnIndex, type );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public RowId getRowId( String columnLabel ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getRowId( columnLabel );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public RowId getRowId( int columnIndex ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getRowId( columnIndex );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public SQLXML getSQLXML( String columnLabel ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getSQLXML( columnLabel );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public SQLXML getSQLXML( int columnIndex ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getSQLXML( columnIndex );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public URL getURL( int columnIndex ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getURL( columnIndex );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public URL getURL( String columnLabel ) throws SQLException
    {
        guard.checkOpen();
        return resultSet.getURL( columnLabel );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public boolean isClosed() throws SQLException
    {
        // No check here: the result set of a closed connection is closed for its user.
        return guard.isClosed() || resultSet.isClosed();
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateArray( int columnIndex, Array x ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateArray( columnIndex, x );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateArray( String columnLabel, Array x ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateArray( columnLabel, x );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateAsciiStream( int columnIndex, InputStream x ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateAsciiStream( columnIndex, x );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateAsciiStream( String columnLabel, InputStream x ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateAsciiStream( columnLabel, x );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateAsciiStream( String columnLabel, InputStream x, long length ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateAsciiStream( columnLabel, x, length );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateAsciiStream( int columnIndex, InputStream x, long length ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateAsciiStream( columnIndex, x, length );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateBinaryStream( String columnLabel, InputStream x ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateBinaryStream( columnLabel, x );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateBinaryStream( int columnIndex, InputStream x ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateBinaryStream( columnIndex, x );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateBinaryStream( int columnIndex, InputStream x, long length ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateBinaryStream( columnIndex, x, length );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateBinaryStream( String columnLabel, InputStream x, long length ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateBinaryStream( columnLabel, x, length );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateBlob( String columnLabel, InputStream inputStream ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateBlob( columnLabel, inputStream );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateBlob( int columnIndex, InputStream inputStream ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateBlob( columnIndex, inputStream );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateBlob( String columnLabel, Blob x ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateBlob( columnLabel, x );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateBlob( int columnIndex, Blob x ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateBlob( columnIndex, x );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateBlob( String columnLabel, InputStream inputStream, long length ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateBlob( columnLabel, inputStream, length );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateBlob( int columnIndex, InputStream inputStream, long length ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateBlob( columnIndex, inputStream, length );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateCharacterStream( String columnLabel, Reader reader ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateCharacterStream( columnLabel, reader );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateCharacterStream( int columnIndex, Reader reader ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateCharacterStream( columnIndex, reader );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateCharacterStream( int columnIndex, Reader reader, long length ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateCharacterStream( columnIndex, reader, length );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateCharacterStream( String columnLabel, Reader reader, long length ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateCharacterStream( columnLabel, reader, length );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateClob( String columnLabel, Clob x ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateClob( columnLabel, x );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateClob( int columnIndex, Clob x ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateClob( columnIndex, x );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateClob( int columnIndex, Reader reader ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateClob( columnIndex, reader );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateClob( String columnLabel, Reader reader ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateClob( columnLabel, reader );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateClob( int columnIndex, Reader reader, long length ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateClob( columnIndex, reader, length );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateClob( String columnLabel, Reader reader, long length ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateClob( columnLabel, reader, length );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateNCharacterStream( int columnIndex, Reader reader ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateNCharacterStream( columnIndex, reader );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateNCharacterStream( String columnLabel, Reader reader ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateNCharacterStream( columnLabel, reader );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateNCharacterStream( String columnLabel, Reader reader, long length ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateNCharacterStream( columnLabel, reader, length );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateNCharacterStream( int columnIndex, Reader reader, long length ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateNCharacterStream( columnIndex, reader, length );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateNClob( String columnLabel, Reader reader ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateNClob( columnLabel, reader );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateNClob( int columnIndex, Reader reader ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateNClob( columnIndex, reader );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateNClob( int columnIndex, NClob x ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateNClob( columnIndex, x );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateNClob( String columnLabel, NClob x ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateNClob( columnLabel, x );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateNClob( String columnLabel, Reader reader, long length ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateNClob( columnLabel, reader, length );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateNClob( int columnIndex, Reader reader, long length ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateNClob( columnIndex, reader, length );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateNString( String columnLabel, String x ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateNString( columnLabel, x );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateNString( int columnIndex, String x ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateNString( columnIndex, x );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateRef( int columnIndex, Ref x ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateRef( columnIndex, x );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateRef( String columnLabel, Ref x ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateRef( columnLabel, x );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateRowId( int columnIndex, RowId x ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateRowId( columnIndex, x );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateRowId( String columnLabel, RowId x ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateRowId( columnLabel, x );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateSQLXML( String columnLabel, SQLXML x ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateSQLXML( columnLabel, x );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public void updateSQLXML( int columnIndex, SQLXML x ) throws SQLException
    {
        guard.checkOpen();
        resultSet.updateSQLXML( columnIndex, x );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public <T> T unwrap( Class<T> iface ) throws SQLException
    {
        guard.checkOpen();
        return WrapperSupport.unwrap( this, resultSet, iface );
    }

    /**
     * Delegates the method to the inner result set.
     */
    public boolean isWrapperFor( Class<?> iface ) throws SQLException
    {
        guard.checkOpen();
        return WrapperSupport.isWrapperFor( this, resultSet, iface );
    }
}
