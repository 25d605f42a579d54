package com.inet.pool;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * A wrapping class for JDBC ResultSetMetaData.
 *
 */
public class PooledResultSetMetaData implements ResultSetMetaData
{
    /** The guard that wraps all Connection related objects. */
    ProxyConnection guard;

    /** The ResultSetMetaData that all activity is delegated to. */
    ResultSetMetaData metaData;

    /**
     * Create a new wrapping ResultSetMetaData.
     *
     * @param guard the guard that wraps all Connection related objects.
     * @param metaData the ResultSetMetaData that all activity is delegated to.
     */
    public PooledResultSetMetaData( ProxyConnection guard, ResultSetMetaData metaData )
    {
        // The constructor runs no check. A metadata object made while the guard was open fails on
        // its first call once checkOpen starts to throw.
        this.guard = guard;
        this.metaData = metaData;
    }

    /**
     * Delegates the call to the inner ResultSetMetaData.
     */
    public String getCatalogName( int column ) throws SQLException
    {
        guard.checkOpen();
        // As in every method here, checkOpen runs first. Metadata kept after the guarded
        // connection can no longer pass the check cannot be read, even though it is a separate
        // object.
        return metaData.getCatalogName( column );
    }

    /**
     * Delegates the call to the inner ResultSetMetaData.
     */
    public String getColumnClassName( int column ) throws SQLException
    {
        guard.checkOpen();
        return metaData.getColumnClassName( column );
    }

    /**
     * Delegates the call to the inner ResultSetMetaData.
     */
    public int getColumnCount() throws SQLException
    {
        guard.checkOpen();
        // Column numbers passed to the other methods run from 1 up to this count.
        return metaData.getColumnCount();
    }

    /**
     * Delegates the call to the inner ResultSetMetaData.
     */
    public int getColumnDisplaySize( int column ) throws SQLException
    {
        guard.checkOpen();
        return metaData.getColumnDisplaySize( column );
    }

    /**
     * Delegates the call to the inner ResultSetMetaData.
     */
    public String getColumnLabel( int column ) throws SQLException
    {
        guard.checkOpen();
        // The label is the name given by an AS clause when there is one. Otherwise it matches
        // getColumnName.
        return metaData.getColumnLabel( column );
    }

    /**
     * Delegates the call to the inner ResultSetMetaData.
     */
    public String getColumnName( int column ) throws SQLException
    {
        guard.checkOpen();
        return metaData.getColumnName( column );
    }

    /**
     * Delegates the call to the inner ResultSetMetaData.
     */
    public int getColumnType( int column ) throws SQLException
    {
        guard.checkOpen();
        // Returns a java.sql.Types code; getColumnTypeName gives the database's own name for the
        // type.
        return metaData.getColumnType( column );
    }

    /**
     * Delegates the call to the inner ResultSetMetaData.
     */
    public String getColumnTypeName( int column ) throws SQLException
    {
        guard.checkOpen();
        return metaData.getColumnTypeName( column );
    }

    /**
     * Delegates the call to the inner ResultSetMetaData.
     */
    public int getPrecision( int column ) throws SQLException
    {
        guard.checkOpen();
        return metaData.getPrecision( column );
    }

    /**
     * Delegates the call to the inner ResultSetMetaData.
     */
    public int getScale( int column ) throws SQLException
    {
        guard.checkOpen();
        return metaData.getScale( column );
    }

    /**
     * Delegates the call to the inner ResultSetMetaData.
     */
    public String getSchemaName( int column ) throws SQLException
    {
        guard.checkOpen();
        return metaData.getSchemaName( column );
    }

    /**
     * Delegates the call to the inner ResultSetMetaData.
     */
    public String getTableName( int column ) throws SQLException
    {
        guard.checkOpen();
        return metaData.getTableName( column );
    }

    /**
     * Delegates the call to the inner ResultSetMetaData.
     */
    public boolean isAutoIncrement( int column ) throws SQLException
    {
        guard.checkOpen();
        return metaData.isAutoIncrement( column );
    }

    /**
     * Delegates the call to the inner ResultSetMetaData.
     */
    public boolean isCaseSensitive( int column ) throws SQLException
    {
        guard.checkOpen();
        return metaData.isCaseSensitive( column );
    }

    /**
     * Delegates the call to the inner ResultSetMetaData.
     */
    public boolean isCurrency( int column ) throws SQLException
    {
        guard.checkOpen();
        return metaData.isCurrency( column );
    }

    /**
     * Delegates the call to the inner ResultSetMetaData.
     */
    public boolean isDefinitelyWritable( int column ) throws SQLException
    {
        guard.checkOpen();
        return metaData.isDefinitelyWritable( column );
    }

    /**
     * Delegates the call to the inner ResultSetMetaData.
     */
    public int isNullable( int column ) throws SQLException
    {
        guard.checkOpen();
        // Returns one of columnNoNulls, columnNullable or columnNullableUnknown, not a boolean.
        return metaData.isNullable( column );
    }

    /**
     * Delegates the call to the inner ResultSetMetaData.
     */
    public boolean isReadOnly( int column ) throws SQLException
    {
        guard.checkOpen();
        return metaData.isReadOnly( column );
    }

    /**
     * Delegates the call to the inner ResultSetMetaData.
     */
    public boolean isSearchable( int column ) throws SQLException
    {
        guard.checkOpen();
        return metaData.isSearchable( column );
    }

    /**
     * Delegates the call to the inner ResultSetMetaData.
     */
    public boolean isSigned( int column ) throws SQLException
    {
        guard.checkOpen();
        return metaData.isSigned( column );
    }

    /**
     * Delegates the call to the inner ResultSetMetaData.
     */
    public boolean isWritable( int column ) throws SQLException
    {
        guard.checkOpen();
        return metaData.isWritable( column );
    }

    /**
     * Delegates the call to the inner ResultSetMetaData.
     */
    public <T> T unwrap( Class<T> iface ) throws SQLException
    {
        guard.checkOpen();
        return WrapperSupport.unwrap( this, metaData, iface );
    }

    /**
     * Delegates the call to the inner ResultSetMetaData.
     */
    public boolean isWrapperFor( Class<?> iface ) throws SQLException
    {
        guard.checkOpen();
        return WrapperSupport.isWrapperFor( this, metaData, iface );
    }
}
