/*
 * Runs SQL text for a JDBC caller over an Oracle connection: each execute hands the text to a
 * fresh OraclePreparedStatement with this statement's settings, then takes over its result sets,
 * current index and update count, so that getResultSet, getUpdateCount and getMoreResults walk
 * those adopted results. The shared state (resultSets, hasResultSet, currentIndex, updateCount) is
 * reset by closeResultSets, and prepareExecute must pass before any execution starts. Static
 * helpers find the single table after FROM and use it to build rowid queries and select lists.
 * createTemporaryTableResultSet copies the rows of a query into a new table and answers a result
 * set over it. Batches are plain SQL texts run one by one through executeUpdate.
 */
package com.inet.ora;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Vector;

/**
 * A plain statement, and the base of the prepared statements: the results of the last execution
 * and the settings the result sets take over.
 */
class OraStatementBase implements Statement
{
    /**
     * Keywords searched for with OraConnection.indexOfKeyword; singleTableName and
     * findUpdatableColumns rely on "from" being 4 characters, and startSelect relies on "select"
     * being 6, when they cut the text after the keyword.
     */
    static final String KEYWORD_SELECT = "select";
    static final String KEYWORD_FROM = "from";
    static final String KEYWORD_VALUES = "values";
    static final String KEYWORD_SET = "set";
    static final String KEYWORD_WHERE = "where";

    OraConnection connection;
    /**
     * Open result sets of the last execution; closeResultSets replaces the Vector rather than
     * clearing it, and execute adopts the prepared statement's own Vector.
     */
    Vector resultSets = new Vector();
    /**
     * True while the current result is a result set; getUpdateCount answers -1 as long as it is
     * set.
     */
    boolean hasResultSet;
    /** Index in resultSets of the current result set, -1 for none. */
    int currentIndex = -1;
    /** Update count of the last execution, -1 when there is none (any more). */
    int updateCount = -1;
    int resultSetType = ResultSet.TYPE_FORWARD_ONLY;
    int resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;
    Object pendingResult;
    /**
     * Starts at the connection's default; setFetchSize maps 0 back to that default.
     */
    int fetchSize;
    int maxRows;
    int maxFieldSize;
    int queryTimeout;
    boolean closed;
    /**
     * Null when no SQL is queued; addBatch creates it on first use, and clearBatch and
     * executeBatch set it back to null.
     */
    private Vector batch;
    private SQLWarning warnings;

    OraStatementBase( OraConnection connection )
    {
        this.connection = connection;
        // Defaults are copied from the connection once, so later changes to the connection's
        // defaults do not reach this statement.
        this.fetchSize = connection.defaultFetchSize;
        this.queryTimeout = connection.defaultQueryTimeout;
    }

    OraStatementBase( OraConnection connection, int resultSetType, int resultSetConcurrency )
    {
        // Chains to the plain constructor so the fetch size and timeout defaults are set before
        // type and concurrency are overridden.
        this( connection );
        this.resultSetType = resultSetType;
        this.resultSetConcurrency = resultSetConcurrency;
    }

    /**
     * Checks that the statement can run and forgets the warnings of the last execution.
     */
    void prepareExecute() throws java.sql.SQLException
    {
        // A closed statement is reported before a closed connection; only the connection case
        // carries SQLState 08S01.
        if( closed )
            throw OraDriver.createDriverException( "Statement is closed." );
        if( connection.closed )
            throw OraDriver.createDriverExceptionWithState( "Connection is closed.", "08S01" );
        // Clearing here means getWarnings reports only what the current execution adds.
        warnings = null;
        pendingResult = null;
    }

    void logMessage( String message )
    {
        connection.driver.logMessage( connection, message );
    }

    /**
     * @return the table of a query on a single table, else null
     */
    static String singleTableName( String sql )
    {
        // Takes the text between the first FROM and the next clause keyword; a comma, a
        // parenthesis or an inner space gives null. Example: "select a from emp where x=1" gives
        // "emp", while "select a from emp e" gives null because of the space in "emp e".
        char[] chars = sql.toCharArray();
        int from = OraConnection.indexOfKeyword( chars, KEYWORD_FROM, 0, chars.length );
        if( from < 0 )
            return null;
        int end = tableListEnd( chars, from );
        String tables = sql.substring( from + 4, end ).trim();
        if( tables.length() == 0 || tables.indexOf( ',' ) >= 0 || tables.indexOf( '(' ) >= 0 || tables.indexOf( ' ' ) >= 0 )
            return null;
        return tables;
    }

    /**
     * @return the end of the FROM list: the next clause keyword or the end of the text
     */
    private static int tableListEnd( char[] chars, int from )
    {
        int end = chars.length;
        // Each keyword is searched only up to the current end, so end shrinks to the earliest
        // clause found, whatever the order of this list.
        String[] clauses = { KEYWORD_WHERE, "group", "order", "having", "for", "connect", "start" };
        for( int i = 0; i < clauses.length; i++ )
        {
            int at = OraConnection.indexOfKeyword( chars, clauses[ i ], from + 4, end );
            if( at >= 0 )
                end = at;
        }
        return end;
    }

    /**
     * Runs the query again for the rowids of its rows.
     *
     * @return the rowids of the query's rows in its order, null if the query has no single table
     */
    static Vector findUpdatableColumns( OraConnection connection, String sql, BindParameters params ) throws java.sql.SQLException
    {
        // The rowid query keeps everything from FROM onward, so its WHERE and ORDER clauses and
        // their binds are preserved and the rows come back in the query's order.
        if( singleTableName( sql ) == null )
            return null;
        char[] chars = sql.toCharArray();
        int from = OraConnection.indexOfKeyword( chars, KEYWORD_FROM, 0, chars.length );
        OraclePreparedStatement statement = (OraclePreparedStatement)connection.prepareStatement( "select rowid " + sql.substring( from ) );
        try
        {
            // the binds of the select list are gone, the others keep their order
            int skip = params == null ? 0 : params.count - statement.params.count;
            for( int i = 0; i < statement.params.count; i++ )
                statement.params.values[ i ] = params.values[ i + skip ];
            ResultSetBase rs = (ResultSetBase)statement.executeQuery();
            Vector rowIds = new Vector();
            while( rs.next() )
                rowIds.addElement( rs.getCachedBytes( 1 ) );
            return rowIds;
        }
        finally
        {
            // Closed in finally so the helper statement is released even when the query fails.
            statement.close();
        }
    }

    /**
     * @param columns the columns to select, null for the query's own select list
     * @return "select &lt;columns&gt;, rowid from &lt;table&gt;" for the table of the query
     */
    static SqlBuilder startSelect( OraConnection connection, String sql, boolean withRowid, Vector columns ) throws java.sql.SQLException
    {
        String table = singleTableName( sql );
        if( table == null )
            throw OraDriver.createDriverException( "Cannot determine tablename from statement." );
        SqlBuilder sb = new SqlBuilder( "select " );
        if( columns == null )
        {
            char[] chars = sql.toCharArray();
            int select = OraConnection.indexOfKeyword( chars, KEYWORD_SELECT, 0, chars.length );
            int from = OraConnection.indexOfKeyword( chars, KEYWORD_FROM, 0, chars.length );
            // The select list lies between the SELECT and FROM keywords. A bare "*" is qualified
            // by the table, so "select * from emp" with withRowid becomes "select emp.*, rowid
            // from emp" and appending the rowid still gives a valid list.
            String list = sql.substring( select + 6, from ).trim();
            sb.append( list.equals( "*" ) ? table + ".*" : list );
        }
        else
        {
            for( int i = 0; i < columns.size(); i++ )
                sb.append( i == 0 ? "" : "," ).append( columns.elementAt( i ) );
        }
        if( withRowid )
            sb.append( ", rowid" );
        return sb.append( " from " ).append( table );
    }

    /**
     * Copies the rows of the query into a table of their own, which the connection drops when it
     * closes, and answers a result set of the requested type and concurrency over that table.
     *
     * @param sql the query with its :n bind markers, bound from params
     */
    ResultSet createTemporaryTableResultSet( OraConnection connection, String sql, int type, int concurrency, BindParameters params ) throws java.sql.SQLException
    {
        // Results of an earlier execution are closed before the new table replaces them.
        closeResultSets();
        // The suffix is the number of tables the connection has recorded so far, so connection id
        // 7 with 2 recorded tables gives INET_TMP_7_2.
        String table = "INET_TMP_" + connection.connectionId + "_" + connection.temporaryTables.size();
        ConnectionContext create = ConnectionContext.create( connection, "create table " + table + " as " + sql, params );
        try
        {
            // Runs CREATE TABLE AS with the caller's binds; the one-element array only receives
            // output that is not used here.
            connection.executeStatement( create.getHandle(), create.getRequest(), params, false, new Object[ 1 ], this );
        }
        finally
        {
            create.close();
        }
        // The table is recorded only after the create succeeded, so the connection drops only
        // tables that exist.
        connection.temporaryTables.addElement( table );
        OraclePreparedStatement select = (OraclePreparedStatement)connection.prepareStatement( "select * from " + table, type, concurrency );
        // The limits of this statement are passed on so the result set over the copy honours them.
        select.fetchSize = fetchSize;
        select.maxRows = maxRows;
        select.maxFieldSize = maxFieldSize;
        ResultSetBase result = (ResultSetBase)select.executeQuery();
        // The result set is tied to this statement instead of the helper select, and becomes the
        // current result at index 0.
        result.statement = this;
        resultSets.addElement( result );
        hasResultSet = true;
        currentIndex = 0;
        return result;
    }

    // ------------------------------------------------------------------ java.sql.Statement

    /**
     * Runs the SQL through a prepared statement of the same settings and takes over its results.
     */
    public boolean execute( String sql ) throws java.sql.SQLException
    {
        return execute( sql, false );
    }

    /**
     * @param query whether to run it as executeQuery (which may give a temporary table result set)
     */
    private boolean execute( String sql, boolean query ) throws java.sql.SQLException
    {
        prepareExecute();
        closeResultSets();
        // A new prepared statement is used for every call, so each of this statement's settings
        // has to be copied across explicitly.
        OraclePreparedStatement statement = new OraclePreparedStatement( connection, sql );
        statement.resultSetType = resultSetType;
        statement.resultSetConcurrency = resultSetConcurrency;
        statement.fetchSize = fetchSize;
        statement.maxRows = maxRows;
        statement.maxFieldSize = maxFieldSize;
        statement.queryTimeout = queryTimeout;
        // As a query, the answer is true whenever executeQuery returns a result set.
        boolean result = query ? statement.executeQuery() != null : statement.execute();
        // The adopted result sets are re-pointed at this statement so that they belong to it and
        // not to the helper.
        resultSets = statement.resultSets;
        for( int i = 0; i < resultSets.size(); i++ )
            ( (ResultSetBase)resultSets.elementAt( i ) ).statement = this;
        hasResultSet = statement.hasResultSet;
        currentIndex = statement.currentIndex;
        // The update count is kept only when there is no result set, matching what getUpdateCount
        // reports.
        updateCount = hasResultSet ? -1 : statement.updateCount;
        return result;
    }

    public ResultSet executeQuery( String sql ) throws java.sql.SQLException
    {
        execute( sql, true );
        // Fails when the SQL produced an update count instead of rows.
        if( !hasResultSet )
            throw OraDriver.createDriverException( "Statement does not return a resultset as expected." );
        return getResultSet();
    }

    public int executeUpdate( String sql ) throws java.sql.SQLException
    {
        // Fails when execute reports a result set; otherwise answers the adopted update count.
        if( execute( sql ) )
            throw OraDriver.createDriverException( "Statement returns a resultset where an update count is expected." );
        return updateCount;
    }

    public ResultSet getResultSet() throws java.sql.SQLException
    {
        // Answers null when there is no result set or the index lies outside the list, for
        // instance after getMoreResults has run past the end.
        if( !hasResultSet || currentIndex < 0 || currentIndex >= resultSets.size() )
            return null;
        return (ResultSet)resultSets.elementAt( currentIndex );
    }

    public int getUpdateCount() throws java.sql.SQLException
    {
        return hasResultSet ? -1 : updateCount;
    }

    /**
     * Moves to the next result set of the execution; the current one is closed.
     */
    public boolean getMoreResults() throws java.sql.SQLException
    {
        return getMoreResults( CLOSE_CURRENT_RESULT );
    }

    public boolean getMoreResults( int current ) throws java.sql.SQLException
    {
        // Only the current result set is closed, and only when the caller did not ask to keep it.
        // Example: with two result sets, index 0 moves to 1 and the answer is true; the next call
        // answers false, resets the index and sets updateCount to -1, which ends the usual JDBC
        // loop.
        if( hasResultSet && current != KEEP_CURRENT_RESULT && currentIndex >= 0 && currentIndex < resultSets.size() )
            ( (ResultSet)resultSets.elementAt( currentIndex ) ).close();
        if( hasResultSet && currentIndex + 1 < resultSets.size() )
        {
            currentIndex++;
            return true;
        }
        hasResultSet = false;
        currentIndex = -1;
        updateCount = -1;
        return false;
    }

    public void addBatch( String sql ) throws java.sql.SQLException
    {
        if( batch == null )
            batch = new Vector();
        batch.addElement( sql );
    }

    public void clearBatch() throws java.sql.SQLException
    {
        batch = null;
    }

    public int[] executeBatch() throws java.sql.SQLException
    {
        // The batch is taken and cleared before anything runs, so it is empty afterwards even when
        // a statement fails.
        Vector sqls = batch == null ? new Vector() : batch;
        batch = null;
        int[] counts = new int[ sqls.size() ];
        for( int i = 0; i < counts.length; i++ )
        {
            try
            {
                counts[ i ] = executeUpdate( (String)sqls.elementAt( i ) );
            }
            catch( java.sql.SQLException e )
            {
                // Counts are returned only for the statements that finished, and the rest are not
                // run. Example: a failure at the third SQL (i = 2) gives an array of two counts.
                int[] done = new int[ i ];
                System.arraycopy( counts, 0, done, 0, i );
                throw new BatchUpdateException( e.getMessage(), e.getSQLState(), e.getErrorCode(), done, e );
            }
        }
        return counts;
    }

    private void closeResultSets()
    {
        for( int i = 0; i < resultSets.size(); i++ )
            ( (ResultSetBase)resultSets.elementAt( i ) ).close();
        resultSets = new Vector();
        hasResultSet = false;
        currentIndex = -1;
    }

    public void close()
    {
        // Calling close again does nothing; the first call closes all open result sets.
        if( closed )
            return;
        closeResultSets();
        closed = true;
    }

    public boolean isClosed()
    {
        return closed;
    }

    public int getMaxFieldSize() throws java.sql.SQLException
    {
        return maxFieldSize;
    }

    public void setMaxFieldSize( int max ) throws java.sql.SQLException
    {
        maxFieldSize = max;
    }

    public int getMaxRows() throws java.sql.SQLException
    {
        return maxRows;
    }

    public void setMaxRows( int max ) throws java.sql.SQLException
    {
        // Negative values are rejected; 0 is stored as given.
        if( max < 0 )
            throw OraDriver.createDriverException( "Invalid max rows. <" + max + ">" );
        maxRows = max;
    }

    public void setFetchSize( int rows ) throws java.sql.SQLException
    {
        if( rows < 0 )
            throw OraDriver.createDriverException( "Invalid fetch size. <" + rows + ">" );
        // Negative sizes are rejected, and 0 restores the connection's default fetch size.
        fetchSize = rows == 0 ? connection.defaultFetchSize : rows;
    }

    public int getFetchSize() throws java.sql.SQLException
    {
        return fetchSize;
    }

    public void setEscapeProcessing( boolean enable ) throws java.sql.SQLException
    {
        // escapes are always translated
    }

    public int getQueryTimeout() throws java.sql.SQLException
    {
        return queryTimeout;
    }

    public void setQueryTimeout( int seconds ) throws java.sql.SQLException
    {
        queryTimeout = seconds;
    }

    public void cancel() throws java.sql.SQLException
    {
        connection.notSupported( "cancel()" );
    }

    public SQLWarning getWarnings() throws java.sql.SQLException
    {
        return warnings;
    }

    public void clearWarnings() throws java.sql.SQLException
    {
        warnings = null;
    }

    public void setCursorName( String name ) throws java.sql.SQLException
    {
        connection.notSupported( "setCursorName( String )" );
    }

    public void setFetchDirection( int direction ) throws java.sql.SQLException
    {
        // Forward fetching is accepted silently; any other direction is passed to notSupported.
        if( direction != ResultSet.FETCH_FORWARD )
            connection.notSupported( "setFetchDirection( int )" );
    }

    public int getFetchDirection() throws java.sql.SQLException
    {
        return ResultSet.FETCH_FORWARD;
    }

    public int getResultSetConcurrency() throws java.sql.SQLException
    {
        return resultSetConcurrency;
    }

    public int getResultSetType() throws java.sql.SQLException
    {
        return resultSetType;
    }

    public Connection getConnection() throws java.sql.SQLException
    {
        return connection;
    }

    public ResultSet getGeneratedKeys() throws java.sql.SQLException
    {
        connection.notSupported( "getGeneratedKeys()" );
        return null;
    }

    public int executeUpdate( String sql, int autoGeneratedKeys ) throws java.sql.SQLException
    {
        // The key flag is ignored, so this behaves exactly like executeUpdate( String ).
        return executeUpdate( sql );
    }

    public int executeUpdate( String sql, int[] columnIndexes ) throws java.sql.SQLException
    {
        connection.notSupported( "executeUpdate( String, int[] )" );
        return 0;
    }

    public int executeUpdate( String sql, String[] columnNames ) throws java.sql.SQLException
    {
        connection.notSupported( "executeUpdate( String, String[] )" );
        return 0;
    }

    public boolean execute( String sql, int autoGeneratedKeys ) throws java.sql.SQLException
    {
        // The key flag is ignored, so this behaves like execute( String ).
        return execute( sql );
    }

    public boolean execute( String sql, int[] columnIndexes ) throws java.sql.SQLException
    {
        connection.notSupported( "execute( String, int[] )" );
        return false;
    }

    public boolean execute( String sql, String[] columnNames ) throws java.sql.SQLException
    {
        connection.notSupported( "execute( String, String[] )" );
        return false;
    }

    public int getResultSetHoldability() throws java.sql.SQLException
    {
        // Always reports CLOSE_CURSORS_AT_COMMIT, whatever the connection's setting.
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    public void setPoolable( boolean poolable ) throws java.sql.SQLException
    {
        // statements are not pooled by the driver
    }

    public boolean isPoolable() throws java.sql.SQLException
    {
        return false;
    }

    public void closeOnCompletion() throws java.sql.SQLException
    {
        connection.notSupported( "closeOnCompletion()" );
    }

    public boolean isCloseOnCompletion() throws java.sql.SQLException
    {
        return false;
    }

    public <T> T unwrap( Class<T> iface ) throws java.sql.SQLException
    {
        return OraDriver.unwrapSelf( this, iface );
    }

    public boolean isWrapperFor( Class<?> iface ) throws java.sql.SQLException
    {
        // True when this object is an instance of the requested interface or class.
        return iface.isInstance( this );
    }
}
