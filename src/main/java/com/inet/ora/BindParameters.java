/*
 * Holds the bind state of one statement. The constructor rewrites the native SQL once: each ?
 * outside quoted literals and comments becomes a numbered server marker, and that count sizes
 * every per-parameter array for good. Setters fill the current row in values, addBatch snapshots
 * it as a batch row, and registerOutParameter records out types in parallel arrays that
 * getBindType and getOutIndex read. hasLobParameters scans the current row and every batch row for
 * BLOB or CLOB values that are not server locators.
 */
package com.inet.ora;

import java.sql.Blob;
import java.sql.Clob;
import java.util.Vector;

/**
 * The bind parameters of one statement: the values of the current row, the rows added to the
 * batch, and which parameters are registered as out parameters. The JDBC markers ? of the native
 * SQL become the server's markers :1 .. :n.
 */
class BindParameters
{
    final OraConnection connection;
    /**
     * The native SQL with every ? replaced by its numbered marker; it is fixed once the
     * constructor has run.
     */
    private final String preparedSql;
    /**
     * Number of markers the constructor found; values and the out arrays are all this long, and
     * checkIndex accepts only 0 to count - 1.
     */
    int count;
    ParamValue[] values;
    /**
     * Number of rows added to the batch.
     */
    int rowCount;
    /**
     * Each element is a ParamValue[] of length count, taken from values when addBatch was called.
     */
    private final Vector batch = new Vector();
    /**
     * Indexed by the zero-based parameter index like values; an entry stays set once registered,
     * since clear only replaces values.
     */
    private final boolean[] out;
    private final int[] outBindType;
    private final int[] outSqlType;
    private final int[] outScale;

    BindParameters( OraConnection connection, String nativeSql )
    {
        this.connection = connection;
        // The extra 16 leaves room for the markers, each longer than the ? it replaces, for
        // example :10 against ?.
        StringBuilder sb = new StringBuilder( nativeSql.length() + 16 );
        char[] sql = nativeSql.toCharArray();
        for( int i = 0; i < sql.length; i++ )
        {
            char c = sql[ i ];
            // end is the last index copied unchanged in this step; for an ordinary character it
            // stays i, so exactly one character is copied.
            int end = i;
            if( c == '\'' || c == '"' )
                end = skipQuoted( sql, i );
            else if( c == '-' && i + 1 < sql.length && sql[ i + 1 ] == '-' )
                end = skipTo( sql, i, "\n" );
            else if( c == '/' && i + 1 < sql.length && sql[ i + 1 ] == '*' )
                end = skipTo( sql, i, "*/" );
            else if( c == '?' )
            {
                // Markers are numbered from 1 in text order, so "a = ? and b = ?" becomes "a = :1
                // and b = :2"; a ? inside a literal or comment was skipped over and is kept as it
                // is.
                sb.append( ':' ).append( ++count );
                continue;
            }
            sb.append( sql, i, end - i + 1 );
            // Jumping to end stops the scan from seeing a ? inside the skipped literal or comment;
            // the loop increment then moves past it.
            i = end;
        }
        preparedSql = sb.toString();
        values = new ParamValue[ count ];
        out = new boolean[ count ];
        outBindType = new int[ count ];
        outSqlType = new int[ count ];
        outScale = new int[ count ];
    }

    /**
     * @return the index of the closing quote of the literal starting at from, or the last index
     */
    static int skipQuoted( char[] sql, int from )
    {
        char quote = sql[ from ];
        for( int i = from + 1; i < sql.length; i++ )
            if( sql[ i ] == quote )
                return i;
        // An unterminated literal runs to the end, so no ? after its opening quote is replaced. A
        // doubled quote inside a literal closes it and at once opens the next one, so the text is
        // still copied whole.
        return sql.length - 1;
    }

    private static int skipTo( char[] sql, int from, String end )
    {
        int i = new String( sql ).indexOf( end, from + 2 );
        return i < 0 ? sql.length - 1 : i + end.length() - 1;
    }

    String getPreparedSql()
    {
        return preparedSql;
    }

    private void checkIndex( int index ) throws java.sql.SQLException
    {
        // index is zero-based while the message shows the one-based JDBC number, so index 3 with
        // three parameters reports <4>.
        if( index < 0 || index >= count )
            throw OraDriver.createDriverExceptionWithState( "Invalid parameter index. <" + ( index + 1 ) + ">", "S1093" );
    }

    void setParameter( int index, int bindType, Object value, int length, int sqlType, int scale ) throws java.sql.SQLException
    {
        checkIndex( index );
        values[ index ] = new ParamValue( bindType, value, length, sqlType, scale );
    }

    void setValue( int index, int bindType, Object value, int length, int sqlType, int scale ) throws java.sql.SQLException
    {
        setParameter( index, bindType, value, length, sqlType, scale );
    }

    /**
     * @param value a ParamValue, as result sets keep their pending values
     */
    void setValue( int index, Object value ) throws java.sql.SQLException
    {
        checkIndex( index );
        values[ index ] = ( (ParamValue)value ).copy();
    }

    void registerOutParameter( int index, int bindType, int sqlType, int scale ) throws java.sql.SQLException
    {
        checkIndex( index );
        out[ index ] = true;
        outBindType[ index ] = bindType;
        outSqlType[ index ] = sqlType;
        outScale[ index ] = scale;
    }

    boolean isOutParameter( int index )
    {
        return out[ index ];
    }

    int getOutSqlType( int index )
    {
        return outSqlType[ index ];
    }

    int getOutScale( int index )
    {
        return outScale[ index ];
    }

    /**
     * @return the bind type of an out parameter as registered, else that of its value
     */
    int getBindType( int index )
    {
        if( out[ index ] )
            return outBindType[ index ];
        // 0 stands for a parameter that has neither an out registration nor a value yet.
        return values[ index ] == null ? 0 : values[ index ].typeCode;
    }

    /**
     * @return the position of this out parameter among the out parameters
     */
    int getOutIndex( int index )
    {
        // Counts out parameters before index: with parameters 1 and 3 registered as out, parameter
        // 3 (index 2) is position 1.
        int n = 0;
        for( int i = 0; i < index; i++ )
            if( out[ i ] )
                n++;
        return n;
    }

    Object getValue( int index )
    {
        return values[ index ] == null ? null : values[ index ].value;
    }

    ParamValue getParameter( int index )
    {
        return values[ index ];
    }

    int getParameterCount()
    {
        return count;
    }

    ParamValue getBatchParameter( int row, int index )
    {
        return ( (ParamValue[])batch.elementAt( row ) )[ index ];
    }

    int getBatchSize()
    {
        return batch.size();
    }

    void addBatch()
    {
        // Unset parameters stay null in the batch row; every set value goes in through copy().
        ParamValue[] row = new ParamValue[ count ];
        for( int i = 0; i < count; i++ )
            row[ i ] = values[ i ] == null ? null : values[ i ].copy();
        batch.addElement( row );
        // rowCount always equals the batch size after addBatch or clearBatch.
        rowCount = batch.size();
    }

    void clearBatch()
    {
        batch.removeAllElements();
        rowCount = 0;
    }

    void clear()
    {
        // Only the current values are dropped; out registrations and batch rows are kept.
        values = new ParamValue[ count ];
    }

    /**
     * @return true if a BLOB or CLOB value must be copied to the server, that is, a value that is
     *         no server LOB locator
     */
    boolean hasLobParameters()
    {
        for( int i = 0; i < count; i++ )
            if( isLobValue( values[ i ] ) )
                return true;
        // Batch rows are checked too, since each of them is sent with the statement as well.
        for( int b = 0; b < batch.size(); b++ )
            for( int i = 0; i < count; i++ )
                if( isLobValue( getBatchParameter( b, i ) ) )
                    return true;
        return false;
    }

    private static boolean isLobValue( ParamValue p )
    {
        // A LobLocator already refers to a server LOB, so it does not count even though it is a
        // Blob or Clob.
        return p != null && ( p.value instanceof Blob || p.value instanceof Clob ) && !( p.value instanceof LobLocator );
    }
}
