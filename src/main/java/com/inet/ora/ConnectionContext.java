/*
 * Wraps one server cursor of an OraConnection. create parses the SQL and keeps the cursor id and
 * the statement kind, getMetaData asks the server once for the column description, and fetch pulls
 * rows batch by batch until the server reports no more. The flags open and exhausted are shared by
 * fetch, isExhausted and close. beginFetch clears exhausted before the cursor's rows are read
 * again.
 */
package com.inet.ora;

import java.util.Vector;

/**
 * A cursor on the server: the parsed statement, its description and the rows still to fetch.
 */
class ConnectionContext
{
    private final OraConnection connection;
    private final int cursorId;
    private String sql;
    private int statementKind = -1;
    private ColumnMetaData metaData;
    private boolean described;
    private boolean open;
    private boolean exhausted;

    ConnectionContext( OraConnection connection, int cursorId, boolean open )
    {
        this.connection = connection;
        this.cursorId = cursorId;
        this.open = open;
    }

    /**
     * Parses the statement on the server.
     */
    static ConnectionContext create( OraConnection connection, String sql, BindParameters params ) throws java.sql.SQLException
    {
        // The one-element array is the out parameter through which openCursor hands back the
        // statement kind along with the cursor id.
        int[] kind = new int[ 1 ];
        ConnectionContext context = new ConnectionContext( connection, connection.openCursor( sql, kind ), true );
        context.sql = sql;
        context.statementKind = kind[ 0 ];
        return context;
    }

    int getHandle()
    {
        return cursorId;
    }

    String getRequest()
    {
        return sql;
    }

    int getStatementKind()
    {
        return statementKind;
    }

    /**
     * @return the description of the cursor's columns, null if it has none
     */
    ColumnMetaData getMetaData() throws java.sql.SQLException
    {
        // The described flag guards the request, so a cursor whose description is null is asked
        // about only once.
        if( !described )
        {
            metaData = connection.describeCursor( cursorId );
            described = true;
        }
        return metaData;
    }

    void beginFetch()
    {
        exhausted = false;
    }

    /**
     * @return the next rows, at most maxRows; empty once the server has no more
     */
    Vector fetch( int maxRows ) throws java.sql.SQLException
    {
        // Answers an empty Vector without a round trip once the server said no more rows or the
        // cursor was closed.
        if( exhausted || !open )
            return new Vector();
        boolean[] more = new boolean[ 1 ];
        // A maxRows of 0 or less is raised to 1, so at least one row is always requested.
        Vector rows = connection.fetchRows( cursorId, getMetaData().getColumnCount(), Math.max( maxRows, 1 ), more );
        exhausted = !more[ 0 ];
        return rows;
    }

    boolean isExhausted()
    {
        return exhausted || !open;
    }

    void close() throws java.sql.SQLException
    {
        if( open )
        {
            // open is cleared first, so a second close does nothing; when the connection is
            // already closed no request is sent.
            open = false;
            if( !connection.closed )
                connection.closeCursor( cursorId );
        }
    }
}
