/*
 * Stand-in for the Oracle database server, for the tests only: it speaks the driver's own plain
 * framing (see OracleStandIn) and hands the SQL to H2 in Oracle mode. This file serves one client
 * socket: its own H2 session, its cursors and its temporary LOBs.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.SqlText.OraException;
import standin.SqlText.Translated;

final class Session implements Runnable
{
    private static final byte[] NULL = new byte[ 0 ];
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern( "yyyy-MM-dd HH:mm:ss" );
    private static final Pattern ASSIGN = Pattern.compile( "(?s)\\s*:(\\d+)\\s*:=\\s*(.*?)\\s*" );
    private static final Pattern OPEN_FOR = Pattern.compile( "(?is)\\s*open\\s+:(\\d+)\\s+for\\s+(.*)" );
    private static final Pattern DBMS_LOB = Pattern.compile( "(?is)\\s*(?::(\\d+)\\s*:=\\s*)?dbms_lob\\s*\\.\\s*(\\w+)\\s*\\((.*)\\)\\s*" );
    private static final List<String> SQL_WORDS = Arrays.asList( "select", "with", "insert", "update", "delete", "merge",
                    "create", "alter", "drop", "truncate", "commit", "rollback", "savepoint", "lock", "grant", "revoke", "set",
                    "analyze", "comment", "call", "values", "explain" );

    /** A server cursor: a prepared H2 statement and its result, or the statements of a block. */
    private static final class Cursor
    {
        int kind;
        List<String> statements; // a block: its statements, run one by one at EXECUTE
        Translated tr;
        PreparedStatement ps;
        boolean typed;            // H2 could not type a ?: prepared again at EXECUTE with CASTs to the bind types
        ResultSet rs;
        int visible = -1;         // columns shown; more are hidden _ROWID_ columns for LOB locators
        int[] lobRowid;           // per column: 1-based index of the hidden _ROWID_ of its table, or 0
        boolean pending;          // rs stands on a row not yet sent
        boolean done;
    }

    /** A LOB's content: bytes for a BLOB (113), text for a CLOB (112). */
    private static final class Lob
    {
        int kind;
        byte[] bytes = NULL;
        String text = "";

        long length()
        {
            return kind == 112 ? text.length() : bytes.length;
        }
    }

    private final OracleStandIn server;
    private final Socket socket;
    private Connection conn;
    private final Map<Integer, Cursor> cursors = new HashMap<>();
    private int nextCursor = 1;
    private final Map<Integer, Lob> lobs = new HashMap<>();
    private int nextLob = 1;
    private DataInputStream in;
    private String pendingIsolation; // an isolation change asked for in an open transaction
    private boolean[] outParams = new boolean[ 0 ]; // of the EXECUTE being served: which parameters are out parameters
    private final Set<String> openFiles = new HashSet<>(); // BFILE locators opened by DBMS_LOB.FILEOPEN
    private String user;
    private String password;
    private int sessionId;
    /** The XA branch started on this session and not yet prepared or finished, or null. */
    private String xaBranch;

    Session( OracleStandIn server, Socket socket )
    {
        this.server = server;
        this.socket = socket;
    }

    // ------------------------------------------------------------------ framing

    @Override
    public void run()
    {
        try
        {
            in = new DataInputStream( new BufferedInputStream( socket.getInputStream() ) );
            DataOutputStream out = new DataOutputStream( new BufferedOutputStream( socket.getOutputStream() ) );
            boolean last = false;
            while( !last )
            {
                int function;
                try
                {
                    function = in.readInt();
                }
                catch( EOFException e )
                {
                    break;
                }
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                DataOutputStream answer = new DataOutputStream( buffer );
                try
                {
                    synchronized( this ) // stop() closes the H2 session between requests, not inside one
                    {
                        last = serve( function, answer );
                    }
                    out.writeInt( 0 );
                    buffer.writeTo( out );
                }
                catch( SQLException e )
                {
                    error( out, SqlText.oraCode( e ), e.getMessage() );
                }
                catch( RuntimeException e )
                {
                    error( out, 600, "internal error in the stand-in: " + e );
                }
                out.flush();
                if( function < 1 || function > 13 )
                    break; // the request could not be read: the stream is out of step
            }
        }
        catch( IOException e )
        {
            // the client went away or the stand-in was stopped
        }
        finally
        {
            close();
            closeSocket();
            server.ended( this );
        }
    }

    private static void error( DataOutputStream out, int code, String message ) throws IOException
    {
        out.writeInt( 1 );
        out.writeInt( code );
        writeStr( out, message );
    }

    private String readStr() throws IOException
    {
        byte[] b = readBytes();
        return b == null ? null : new String( b, StandardCharsets.UTF_8 );
    }

    private byte[] readBytes() throws IOException
    {
        int n = in.readInt();
        if( n < 0 )
            return null;
        byte[] b = new byte[ n ];
        in.readFully( b );
        return b;
    }

    private static void writeStr( DataOutputStream out, String s ) throws IOException
    {
        writeBytes( out, s == null ? null : s.getBytes( StandardCharsets.UTF_8 ) );
    }

    private static void writeBytes( DataOutputStream out, byte[] b ) throws IOException
    {
        if( b == null )
            out.writeInt( -1 );
        else
        {
            out.writeInt( b.length );
            out.write( b );
        }
    }

    /** Reads one request and writes its answer fields; true when the session ends. */
    private boolean serve( int function, DataOutputStream a ) throws IOException, SQLException
    {
        switch( function )
        {
            case 1: // LOGON
            {
                String user = readStr();
                String password = readStr();
                readStr(); // sid
                readStr(); // service
                String program = readStr();
                String logonMode = readStr();
                String hostName = readStr();
                logon( user, password );
                sessionId = server.nextSessionId();
                server.showSession( sessionId, conn.getMetaData().getUserName(), program, hostName, logonMode );
                writeStr( a, "Oracle" );
                // The product version is a fixed text here, whereas a real server reports its own
                // release.
                writeStr( a, "Oracle Database 10g (stand-in over H2)" );
                a.writeInt( server.getProtocolVersion() );
                a.writeInt( sessionId );
                return false;
            }
            case 2: // OPEN
            {
                String sql = readStr();
                loggedOn();
                Cursor c = open( sql );
                int id = nextCursor++;
                cursors.put( id, c );
                a.writeInt( id );
                a.writeInt( c.kind );
                return false;
            }
            case 3: // EXECUTE
            {
                int id = in.readInt();
                boolean autoCommit = in.readBoolean();
                int count = in.readInt();
                int rowCount = in.readInt();
                int[] types = new int[ count ];
                boolean[] isOut = new boolean[ count ];
                for( int p = 0; p < count; p++ )
                {
                    types[ p ] = in.readInt();
                    isOut[ p ] = in.readBoolean();
                    in.readInt(); // the out parameter's java.sql.Types: values are encoded by their H2 type
                }
                byte[][][] rows = new byte[ rowCount ][ count ][];
                for( int r = 0; r < rowCount; r++ )
                    for( int p = 0; p < count; p++ )
                        rows[ r ][ p ] = readBytes();
                loggedOn();
                outParams = isOut;
                byte[][] outs = rowCount == 0 ? new byte[ count ][] : rows[ rowCount - 1 ].clone(); // in/out keep their value unless set
                int[] result = execute( cursor( id ), autoCommit, types, rows, outs );
                a.writeInt( result[ 0 ] );
                a.writeInt( result[ 1 ] );
                int outCount = 0;
                for( boolean o : isOut )
                    outCount += o ? 1 : 0;
                a.writeInt( outCount );
                for( int p = 0; p < count; p++ )
                    if( isOut[ p ] )
                        writeBytes( a, outs[ p ] );
                return false;
            }
            case 4: // DESCRIBE
            {
                int id = in.readInt();
                loggedOn();
                describe( cursor( id ), a );
                return false;
            }
            case 5: // FETCH
            {
                int id = in.readInt();
                int max = in.readInt();
                loggedOn();
                fetch( cursor( id ), max, a );
                return false;
            }
            case 6: // CLOSE
            {
                int id = in.readInt();
                loggedOn();
                close( cursors.remove( id ) );
                return false;
            }
            case 7: // COMMIT
                loggedOn();
                conn.commit();
                applyPendingIsolation();
                return false;
            case 8: // ROLLBACK
                loggedOn();
                conn.rollback();
                applyPendingIsolation();
                return false;
            case 9: // LOB
            {
                int op = in.readInt();
                byte[] locator = readBytes();
                long offset = in.readLong();
                long length = in.readLong();
                byte[] data = readBytes();
                loggedOn();
                lobOperation( op, locator, offset, length, data, a );
                return false;
            }
            case 10: // TEMPLOB
            {
                int kind = in.readInt();
                byte[] content = readBytes();
                loggedOn();
                Lob lob = new Lob();
                lob.kind = kind == 112 ? 112 : 113;
                if( content != null )
                {
                    lob.bytes = content;
                    lob.text = new String( content, StandardCharsets.UTF_8 );
                }
                writeBytes( a, temporary( lob ) );
                return false;
            }
            case 11: // FREELOB
            {
                String[] f = new String( nonNull( readBytes() ), StandardCharsets.UTF_8 ).split( ":" );
                loggedOn();
                if( f.length == 3 && f[ 0 ].equals( "T" ) )
                    lobs.remove( Integer.valueOf( f[ 2 ] ) );
                return false;
            }
            case 12: // XA
            {
                int op = in.readInt();
                int formatId = in.readInt();
                byte[] gtrid = readBytes();
                byte[] bqual = readBytes();
                in.readInt(); // flags: start's join/resume and end's success/fail change nothing here
                loggedOn();
                xa( op, branchName( formatId, gtrid, bqual ), a );
                return false;
            }
            case 13: // LOGOFF: as Oracle does at a normal logoff, the open transaction is committed;
                     // an XA branch not yet prepared is rolled back
                if( conn != null && !conn.getAutoCommit() )
                {
                    if( xaBranch != null )
                        conn.rollback();
                    else
                        conn.commit();
                }
                close();
                return true;
            default:
                throw new OraException( 600, "function " + function + " is not supported by the stand-in" );
        }
    }

    // ------------------------------------------------------------------ session

    private void logon( String user, String password ) throws SQLException
    {
        close();
        this.user = user == null ? "" : user;
        this.password = password == null ? "" : password;
        try
        {
            conn = connect();
        }
        catch( SQLException e )
        {
            if( e.getErrorCode() == 28000 )
                throw new OraException( 1017, "invalid username/password; logon denied" );
            throw e;
        }
    }

    /** A new H2 session of the logged-on user, in the user's own schema; SYS's views are found too. */
    private Connection connect() throws SQLException
    {
        Connection c = DriverManager.getConnection( server.sessionUrl(), user, password );
        try( Statement st = c.createStatement() )
        {
            String schema = SqlText.quote( c.getMetaData().getUserName() );
            st.execute( "SET SCHEMA " + schema );
            st.execute( "SET SCHEMA_SEARCH_PATH " + schema + ", SYS" );
        }
        catch( SQLException e )
        {
            // a user without a schema of its own stays in the default one
        }
        return c;
    }

    private void loggedOn() throws SQLException
    {
        if( conn == null )
            throw new OraException( 1012, "not logged on" );
    }

    /** Closes the H2 session and the socket; the stand-in's stop calls it too. */
    synchronized void close()
    {
        for( Cursor c : cursors.values() )
            close( c );
        cursors.clear();
        lobs.clear();
        if( conn != null )
        {
            server.hideSession( sessionId );
            try
            {
                conn.close();
            }
            catch( SQLException e )
            {
                // already gone
            }
            conn = null;
        }
    }

    void closeSocket()
    {
        try
        {
            socket.close();
        }
        catch( IOException e )
        {
            // already closed
        }
    }

    private static void close( Cursor c )
    {
        if( c == null )
            return;
        try
        {
            if( c.rs != null )
                c.rs.close();
            if( c.ps != null )
                c.ps.close();
        }
        catch( SQLException e )
        {
            // the session may be gone already
        }
    }

    private Cursor cursor( int id ) throws SQLException
    {
        Cursor c = cursors.get( id );
        if( c == null )
            throw new OraException( 1001, "invalid cursor" );
        return c;
    }

    // ------------------------------------------------------------------ OPEN, EXECUTE

    private Cursor open( String sql ) throws SQLException
    {
        Cursor c = new Cursor();
        c.kind = SqlText.kind( sql );
        if( c.kind == 47 )
            c.statements = SqlText.blockStatements( sql );
        else
            prepare( c, sql );
        return c;
    }

    /**
     * Prepares the statement. A query with LOB columns of a table gets that table's _ROWID_ as a
     * hidden last column, so that its LOB values can travel as locators naming their row.
     */
    private void prepare( Cursor c, String sql ) throws SQLException
    {
        c.tr = SqlText.translate( sql );
        c.ps = tryPrepare( c.tr );
        if( c.ps == null )
        {
            c.typed = true;
            c.ps = conn.prepareStatement( SqlText.castParams( c.tr, null ) );
            return;
        }
        ResultSetMetaData md = c.ps.getMetaData();
        if( md == null )
            return;
        int n = md.getColumnCount();
        List<String> tables = new ArrayList<>();
        int[] lobTable = new int[ n ];
        for( int i = 1; i <= n; i++ )
        {
            int t = oraType( md, i );
            if( ( t == 112 || t == 113 ) && !md.getTableName( i ).isEmpty() )
            {
                String table = SqlText.quote( md.getSchemaName( i ) ) + '.' + SqlText.quote( md.getTableName( i ) );
                if( !tables.contains( table ) )
                    tables.add( table );
                lobTable[ i - 1 ] = tables.indexOf( table ) + 1;
            }
        }
        char[] m = SqlText.mask( c.tr.sql );
        int from = SqlText.keyword( m, "from", 0, m.length, true );
        if( tables.isEmpty() || from < 0 )
            return;
        for( int attempt = 0; attempt < ( tables.size() == 1 ? 2 : 1 ); attempt++ )
        {
            StringBuilder extra = new StringBuilder();
            for( String table : tables )
                extra.append( ", " ).append( attempt == 0 ? table + "." : "" ).append( "_ROWID_ " );
            try
            {
                PreparedStatement ps = conn.prepareStatement( c.tr.sql.substring( 0, from ) + extra + c.tr.sql.substring( from ) );
                ResultSetMetaData md2 = ps.getMetaData();
                if( md2 != null && md2.getColumnCount() == n + tables.size() )
                {
                    c.ps.close();
                    c.ps = ps;
                    c.visible = n;
                    c.lobRowid = new int[ n ];
                    for( int i = 0; i < n; i++ )
                        c.lobRowid[ i ] = lobTable[ i ] == 0 ? 0 : n + lobTable[ i ];
                    return;
                }
                ps.close();
            }
            catch( SQLException e )
            {
                // not this way: try the next, or send LOB values as snapshots
            }
        }
    }

    /**
     * H2 commits the open transaction when the isolation level changes; Oracle's ALTER SESSION
     * does not: with uncommitted changes the level is set after the transaction ends.
     */
    private boolean deferIsolation( String sql ) throws SQLException
    {
        try( Statement st = conn.createStatement();
             ResultSet rs = st.executeQuery( "SELECT CONTAINS_UNCOMMITTED FROM INFORMATION_SCHEMA.SESSIONS WHERE SESSION_ID = SESSION_ID()" ) )
        {
            pendingIsolation = rs.next() && rs.getBoolean( 1 ) ? sql : null;
        }
        return pendingIsolation != null;
    }

    private void applyPendingIsolation() throws SQLException
    {
        if( pendingIsolation != null )
            try( Statement st = conn.createStatement() )
            {
                st.execute( pendingIsolation );
            }
        pendingIsolation = null;
    }

    private int[] execute( Cursor c, boolean autoCommit, int[] types, byte[][][] rows, byte[][] outs ) throws SQLException
    {
        if( conn.getAutoCommit() != autoCommit )
            conn.setAutoCommit( autoCommit );
        if( c.tr != null && c.tr.sql.startsWith( "SET SESSION CHARACTERISTICS" ) && deferIsolation( c.tr.sql ) )
            return new int[]{ c.kind, 0 };
        if( c.statements != null )
            return new int[]{ c.kind, runBlock( c, types, rows, outs ) };
        if( c.rs != null )
        {
            c.rs.close();
            c.rs = null;
        }
        retype( c, types );
        if( rows.length == 1 )
        {
            bind( c.ps, c.tr.params, rows[ 0 ], types );
            if( c.ps.execute() )
            {
                c.rs = c.ps.getResultSet();
                c.pending = false;
                c.done = false;
                return new int[]{ 3, 0 };
            }
            return new int[]{ c.kind, Math.max( 0, c.ps.getUpdateCount() ) };
        }
        for( byte[][] row : rows )
        {
            bind( c.ps, c.tr.params, row, types );
            c.ps.addBatch();
        }
        int sum = 0;
        for( int n : c.ps.executeBatch() )
            sum += n == Statement.SUCCESS_NO_INFO ? 1 : Math.max( 0, n );
        return new int[]{ c.kind, sum };
    }

    private void retype( Cursor c, int[] types ) throws SQLException
    {
        if( c.typed )
        {
            c.ps.close();
            c.ps = conn.prepareStatement( SqlText.castParams( c.tr, types ) );
        }
    }

    /** Prepares t, with CASTs to the bind types where H2 cannot tell a parameter's type. */
    private PreparedStatement prepare( Translated t, int[] types ) throws SQLException
    {
        PreparedStatement ps = tryPrepare( t );
        return ps != null ? ps : conn.prepareStatement( SqlText.castParams( t, types ) );
    }

    /** Prepares t; null where H2 cannot tell the type of a ? (as in "select ? from dual"). */
    private PreparedStatement tryPrepare( Translated t ) throws SQLException
    {
        try
        {
            PreparedStatement ps = conn.prepareStatement( t.sql );
            if( !untyped( ps ) )
                return ps;
            ps.close();
        }
        catch( SQLException e )
        {
            if( e.getErrorCode() != 50004 ) // unknown data type
                throw e;
        }
        return null;
    }

    /** True if a result column has a type H2 cannot tell (it comes from a ?). */
    private static boolean untyped( PreparedStatement ps ) throws SQLException
    {
        try
        {
            ResultSetMetaData md = ps.getMetaData();
            for( int i = 1; md != null && i <= md.getColumnCount(); i++ )
                md.getColumnType( i );
            return false;
        }
        catch( SQLException e )
        {
            if( e.getErrorCode() == 50004 )
                return true;
            throw e;
        }
    }

    /** Binds the values of the :n markers, per the driver's bind type codes. */
    private void bind( PreparedStatement ps, int[] params, byte[][] row, int[] types ) throws SQLException
    {
        ParameterMetaData pmd = null;
        for( int k = 0; k < params.length; k++ )
        {
            int p = params[ k ] - 1;
            int index = k + 1;
            if( p < 0 || p >= row.length )
                throw new OraException( 1008, "not all variables bound" );
            byte[] v = row[ p ];
            int type = types[ p ];
            if( type == 13 || type == 14 )
            {
                Lob lob = v == null || v.length == 0 ? null : lob( v );
                if( v == null )
                    ps.setNull( index, Types.NULL );
                else if( lob == null ) // an empty LOB
                {
                    if( type == 13 )
                        ps.setBytes( index, NULL );
                    else
                        ps.setCharacterStream( index, new StringReader( "" ) ); // H2's Oracle mode makes '' NULL, not so a reader
                }
                else if( lob.kind == 112 )
                    ps.setCharacterStream( index, new StringReader( lob.text ) );
                else
                    ps.setBytes( index, lob.bytes );
                continue;
            }
            if( v == null || v.length == 0 || type == 1234 )
            {
                ps.setNull( index, Types.NULL );
                continue;
            }
            String s = new String( v, StandardCharsets.UTF_8 );
            try
            {
                switch( type )
                {
                    case 1:
                    case 4:
                        ps.setBigDecimal( index, new BigDecimal( s.trim() ) );
                        break;
                    case 3:
                        ps.setDouble( index, Double.parseDouble( s.trim() ) );
                        break;
                    case 6:
                    case 11:
                        // a rowid bound as bytes compares with the number _ROWID_
                        if( s.matches( "\\d{1,18}" ) )
                        {
                            if( pmd == null )
                                pmd = ps.getParameterMetaData();
                            int t = pmd.getParameterType( index );
                            if( t == Types.BIGINT || t == Types.INTEGER || t == Types.NUMERIC || t == Types.DECIMAL )
                            {
                                ps.setLong( index, Long.parseLong( s ) );
                                break;
                            }
                        }
                        ps.setBytes( index, v );
                        break;
                    case 7:
                    case 8:
                        ps.setTimestamp( index, Timestamp.valueOf( s.trim() ) );
                        break;
                    case 15:
                        ps.setTime( index, Time.valueOf( s.trim() ) );
                        break;
                    default: // 5, 9, 10, 12: text
                        ps.setString( index, s );
                }
            }
            catch( IllegalArgumentException e )
            {
                ps.setString( index, s ); // H2 converts it, or answers the fitting error
            }
        }
    }

    // ------------------------------------------------------------------ PL/SQL blocks

    /** Runs the block's statements (per batch row), in one transaction; answers the rows affected. */
    private int runBlock( Cursor c, int[] types, byte[][][] rows, byte[][] outs ) throws SQLException
    {
        boolean autoCommit = conn.getAutoCommit();
        if( autoCommit )
            conn.setAutoCommit( false );
        int count = 0;
        try
        {
            for( byte[][] row : rows )
                for( String statement : c.statements )
                    count += runStatement( statement, types, row, outs );
            if( autoCommit )
                conn.commit();
        }
        catch( SQLException | RuntimeException e )
        {
            if( autoCommit )
                conn.rollback();
            throw e;
        }
        finally
        {
            if( autoCommit )
                conn.setAutoCommit( true );
        }
        return count;
    }

    private int runStatement( String st, int[] types, byte[][] row, byte[][] outs ) throws SQLException
    {
        char[] m = SqlText.mask( st );
        if( SqlText.keyword( m, "dbms_lob", 0, m.length, false ) >= 0 )
            return dbmsLob( st, row, outs );
        Matcher mt = ASSIGN.matcher( st );
        if( mt.matches() )
        {
            List<byte[][]> r = query( "SELECT " + mt.group( 2 ) + " FROM DUAL", types, row, 1 );
            setOut( outs, Integer.parseInt( mt.group( 1 ) ), r.isEmpty() ? null : r.get( 0 )[ 0 ] );
            return 0;
        }
        mt = OPEN_FOR.matcher( st );
        if( mt.matches() )
        {
            Cursor c = new Cursor();
            c.kind = 3;
            prepare( c, mt.group( 2 ) );
            retype( c, types );
            bind( c.ps, c.tr.params, row, types );
            c.rs = c.ps.executeQuery();
            int id = nextCursor++;
            cursors.put( id, c );
            setOut( outs, Integer.parseInt( mt.group( 1 ) ), cursorBytes( id ) );
            return 0;
        }
        String first = SqlText.firstWord( st );
        if( ( first.equals( "insert" ) || first.equals( "update" ) || first.equals( "delete" ) )
                        && SqlText.keyword( m, "returning", 0, m.length, true ) >= 0 )
            return returning( st, m, first, types, row, outs );
        return SQL_WORDS.contains( first ) ? update( st, types, row ) : call( st, types, row, outs );
    }

    /**
     * name(args): CALL of an H2 function (CREATE ALIAS), which has no out parameters: the columns
     * of the first row the call answers (one for a scalar function, those of the ResultSet a table
     * function gives) become the values of the out parameters among its :n arguments, in order.
     */
    private int call( String st, int[] types, byte[][] row, byte[][] outs ) throws SQLException
    {
        Translated t = SqlText.translate( "CALL " + st );
        try( PreparedStatement ps = prepare( t, types ) )
        {
            bind( ps, t.params, row, types );
            if( ps.execute() )
                try( ResultSet rs = ps.getResultSet() )
                {
                    ResultSetMetaData md = rs.getMetaData();
                    int column = 0;
                    if( rs.next() )
                        for( int n : t.params )
                            if( n <= outParams.length && outParams[ n - 1 ] && column < md.getColumnCount() )
                                setOut( outs, n, encode( rs, md, ++column, 0 ) );
                }
            return 0;
        }
    }

    private int update( String sql, int[] types, byte[][] row ) throws SQLException
    {
        Translated t = SqlText.translate( sql );
        try( PreparedStatement ps = prepare( t, types ) )
        {
            bind( ps, t.params, row, types );
            return ps.execute() ? 0 : Math.max( 0, ps.getUpdateCount() );
        }
    }

    /** Runs a query and answers up to max rows, encoded as column values. */
    private List<byte[][]> query( String sql, int[] types, byte[][] row, int max ) throws SQLException
    {
        Translated t = SqlText.translate( sql );
        try( PreparedStatement ps = prepare( t, types ) )
        {
            bind( ps, t.params, row, types );
            List<byte[][]> list = new ArrayList<>();
            try( ResultSet rs = ps.executeQuery() )
            {
                ResultSetMetaData md = rs.getMetaData();
                while( list.size() < max && rs.next() )
                {
                    byte[][] values = new byte[ md.getColumnCount() ][];
                    for( int i = 0; i < values.length; i++ )
                        values[ i ] = encode( rs, md, i + 1, 0 );
                    list.add( values );
                }
            }
            return list;
        }
    }

    /**
     * INSERT, UPDATE or DELETE ... RETURNING exprs INTO :n, ... H2 has no RETURNING and shows no
     * _ROWID_ in its data change delta tables, so the rows are found by their _ROWID_ first: for
     * an update or delete by its WHERE clause, for an insert as the newest row of the table equal
     * to the inserted one (FINAL TABLE gives its values). The exprs are then read from that row.
     */
    private int returning( String st, char[] m, String first, int[] types, byte[][] row, byte[][] outs ) throws SQLException
    {
        int ret = SqlText.keyword( m, "returning", 0, m.length, true );
        int into = SqlText.keyword( m, "into", ret, m.length, true );
        if( into < 0 )
            throw new OraException( 925, "missing INTO keyword" );
        String dml = st.substring( 0, ret );
        String exprs = st.substring( ret + 9, into ).trim();
        int[] targets = SqlText.markers( st.substring( into + 4 ) );
        List<Long> rowids = new ArrayList<>();
        String table;
        int count;
        List<byte[][]> values = null;
        if( first.equals( "insert" ) )
        {
            table = SqlText.nameAt( st, m, SqlText.keyword( m, "into", 0, ret, false ) + 4 );
            count = 0;
            Translated t = SqlText.translate( "SELECT * FROM FINAL TABLE (" + dml + ")" );
            try( PreparedStatement ps = prepare( t, types ) )
            {
                bind( ps, t.params, row, types );
                try( ResultSet rs = ps.executeQuery() )
                {
                    ResultSetMetaData md = rs.getMetaData();
                    while( rs.next() )
                    {
                        count++;
                        StringBuilder sql = new StringBuilder( "SELECT MAX(_ROWID_) FROM " ).append( table ).append( " WHERE 1=1" );
                        List<Object> args = new ArrayList<>();
                        for( int i = 1; i <= md.getColumnCount(); i++ )
                        {
                            int type = md.getColumnType( i );
                            if( type == Types.BLOB || type == Types.CLOB || type == Types.NCLOB || type == Types.ARRAY
                                            || type == Types.JAVA_OBJECT || type == Types.OTHER )
                                continue;
                            sql.append( " AND " ).append( SqlText.quote( md.getColumnName( i ) ) ).append( " IS NOT DISTINCT FROM ?" );
                            args.add( rs.getObject( i ) );
                        }
                        try( PreparedStatement find = conn.prepareStatement( sql.toString() ) )
                        {
                            for( int i = 0; i < args.size(); i++ )
                                find.setObject( i + 1, args.get( i ) );
                            try( ResultSet r = find.executeQuery() )
                            {
                                if( r.next() && r.getObject( 1 ) != null )
                                    rowids.add( r.getLong( 1 ) );
                            }
                        }
                    }
                }
            }
        }
        else
        {
            int where = SqlText.keyword( m, "where", 0, ret, true );
            int start = SqlText.keyword( m, first, 0, ret, false ) + first.length();
            int end;
            if( first.equals( "update" ) )
                end = SqlText.keyword( m, "set", start, ret, true );
            else
            {
                int fromWord = SqlText.keyword( m, "from", start, ret, true );
                if( fromWord >= 0 && st.substring( start, fromWord ).trim().isEmpty() )
                    start = fromWord + 4;
                end = where >= 0 ? where : ret;
            }
            table = st.substring( start, end ).trim();
            for( byte[][] r : query( "SELECT rowid FROM " + table + ( where >= 0 ? " " + st.substring( where, ret ) : "" ), types, row,
                            Integer.MAX_VALUE ) )
                rowids.add( Long.valueOf( new String( r[ 0 ], StandardCharsets.UTF_8 ) ) );
            if( first.equals( "delete" ) )
                values = returnedValues( exprs, table, rowids, types, row );
            count = update( dml, types, row );
        }
        if( values == null )
            values = returnedValues( exprs, table, rowids, types, row );
        // Only the first affected row is ever read: returnedValues takes rowids.get(0), so further
        // rows are passed over. Oracle raises ORA-01422 when a RETURNING INTO of single values
        // meets more than one row.
        for( int i = 0; i < targets.length; i++ )
            setOut( outs, targets[ i ], values.isEmpty() || i >= values.get( 0 ).length ? null : values.get( 0 )[ i ] );
        return count;
    }

    private List<byte[][]> returnedValues( String exprs, String table, List<Long> rowids, int[] types, byte[][] row ) throws SQLException
    {
        if( rowids.isEmpty() )
            return new ArrayList<>();
        // the rowid is bound as one more NUMBER parameter after the statement's own
        byte[][] withRowid = Arrays.copyOf( row, row.length + 1 );
        withRowid[ row.length ] = rowids.get( 0 ).toString().getBytes( StandardCharsets.UTF_8 );
        int[] withType = Arrays.copyOf( types, types.length + 1 );
        withType[ types.length ] = 1;
        return query( "SELECT " + exprs + " FROM " + table + " WHERE rowid = :" + withRowid.length, withType, withRowid, 1 );
    }

    private static void setOut( byte[][] outs, int n, byte[] value ) throws SQLException
    {
        if( n < 1 || n > outs.length )
            throw new OraException( 1006, "bind variable :" + n + " does not exist" );
        outs[ n - 1 ] = value;
    }

    /** An out REF CURSOR: a length byte, then the cursor id, most significant byte first. */
    private static byte[] cursorBytes( int id )
    {
        int n = id > 0xFFFFFF ? 4 : id > 0xFFFF ? 3 : id > 0xFF ? 2 : 1;
        byte[] b = new byte[ n + 1 ];
        b[ 0 ] = (byte)n;
        for( int k = 1; k <= n; k++ )
            b[ k ] = (byte)( id >>> ( 8 * ( n - k ) ) );
        return b;
    }

    // ------------------------------------------------------------------ XA

    /**
     * XA on H2's two-phase commit: a branch is the H2 transaction of the session that started it,
     * and PREPARE COMMIT names it after its XID. H2 keeps a prepared transaction only as long as its
     * H2 session, so that session goes to the stand-in's preparedBranches and this one goes on with
     * a new H2 session: the prepared branch outlives the client's session, as in Oracle, and any
     * session finishes it with COMMIT TRANSACTION or ROLLBACK TRANSACTION. Recover reads
     * INFORMATION_SCHEMA.IN_DOUBT. Answers: int result (0 XA_OK, 3 XA_RDONLY), then the branches.
     */
    private void xa( int op, String name, DataOutputStream a ) throws IOException, SQLException
    {
        int result = 0;
        List<String> found = new ArrayList<>();
        switch( op )
        {
            case 1: // start
                conn.setAutoCommit( false );
                xaBranch = name;
                break;
            case 2: // end: the work stays on this session until the branch is prepared or finished
                if( !name.equals( xaBranch ) )
                    throw new OraException( 24756, "transaction does not exist" );
                break;
            case 3: // prepare
            {
                if( !name.equals( xaBranch ) )
                    throw new OraException( 24756, "transaction does not exist" );
                xaBranch = null;
                try( Statement st = conn.createStatement() )
                {
                    st.execute( "PREPARE COMMIT " + SqlText.quote( name ) );
                }
                try( PreparedStatement ps = conn.prepareStatement( "SELECT COUNT(*) FROM INFORMATION_SCHEMA.IN_DOUBT WHERE TRANSACTION_NAME = ?" ) )
                {
                    ps.setString( 1, name );
                    try( ResultSet rs = ps.executeQuery() )
                    {
                        rs.next();
                        if( rs.getInt( 1 ) == 0 )
                        {
                            result = 3; // XA_RDONLY: H2 lists no transaction that wrote nothing
                            break;
                        }
                    }
                }
                server.preparedBranches.put( name, conn );
                conn = connect();
                break;
            }
            case 4: // commit (flags 1: one phase)
            case 5: // rollback
            {
                if( name.equals( xaBranch ) )
                {
                    xaBranch = null;
                    if( op == 4 )
                        conn.commit();
                    else
                        conn.rollback();
                    break;
                }
                try( Statement st = conn.createStatement() )
                {
                    st.execute( ( op == 4 ? "COMMIT" : "ROLLBACK" ) + " TRANSACTION " + SqlText.quote( name ) );
                }
                catch( SQLException e )
                {
                    if( e.getErrorCode() == 90129 ) // transaction not found
                        throw new OraException( 24756, "transaction does not exist" );
                    throw e;
                }
                Connection prepared = server.preparedBranches.remove( name );
                if( prepared != null )
                    prepared.close();
                break;
            }
            case 6: // recover
                try( Statement st = conn.createStatement();
                                ResultSet rs = st.executeQuery( "SELECT TRANSACTION_NAME FROM INFORMATION_SCHEMA.IN_DOUBT" ) )
                {
                    while( rs.next() )
                        if( rs.getString( 1 ).startsWith( "XA." ) )
                            found.add( rs.getString( 1 ) );
                }
                break;
            default: // 7 forget: H2 has no heuristic outcomes, so there is none to forget
                throw new OraException( 24756, "transaction does not exist" );
        }
        a.writeInt( result );
        a.writeInt( found.size() );
        for( String branch : found )
        {
            String[] part = branch.split( "\\.", -1 );
            a.writeInt( Integer.parseInt( part[ 1 ] ) );
            writeBytes( a, Base64.getUrlDecoder().decode( part[ 2 ] ) );
            writeBytes( a, Base64.getUrlDecoder().decode( part[ 3 ] ) );
        }
    }

    /** The name of an XA branch in H2: "XA.formatId.gtrid.bqual", the ids in URL-safe Base64 (H2 names hold 256 characters). */
    private static String branchName( int formatId, byte[] gtrid, byte[] bqual )
    {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        return "XA." + formatId + '.' + b64.encodeToString( nonNull( gtrid ) ) + '.' + b64.encodeToString( nonNull( bqual ) );
    }

    // ------------------------------------------------------------------ DESCRIBE, FETCH

    /** The Oracle data type code of an H2 result column. */
    private static int oraType( ResultSetMetaData md, int i ) throws SQLException
    {
        if( "_ROWID_".equalsIgnoreCase( md.getColumnLabel( i ) ) )
            return 11;
        if( "VARCHAR_IGNORECASE".equals( md.getColumnTypeName( i ) ) )
            return 114; // the BFILE domain (OracleStandIn.start)
        switch( md.getColumnType( i ) )
        {
            case Types.CHAR:
            case Types.NCHAR:
                return 96;
            case Types.BIT:
            case Types.BOOLEAN:
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
            case Types.NUMERIC:
            case Types.DECIMAL:
                return 2;
            case Types.DATE:
            case Types.TIME:
            case Types.TIME_WITH_TIMEZONE:
                return 12;
            case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return md.getScale( i ) == 0 ? 12 : 180;
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                return 23;
            case Types.BLOB:
                return 113;
            case Types.CLOB:
            case Types.NCLOB:
                return 112;
            default:
                return 1; // VARCHAR and everything else as its text
        }
    }

    private void describe( Cursor c, DataOutputStream a ) throws IOException, SQLException
    {
        ResultSetMetaData md = c.rs != null ? c.rs.getMetaData() : c.ps != null ? c.ps.getMetaData() : null;
        int n = md == null ? 0 : c.visible >= 0 ? c.visible : md.getColumnCount();
        a.writeInt( n );
        for( int i = 1; i <= n; i++ )
        {
            int type = oraType( md, i );
            int precision;
            int scale = 0;
            int maxLength;
            int h2precision = md.getPrecision( i );
            switch( type )
            {
                case 2:
                    maxLength = 22;
                    switch( md.getColumnType( i ) )
                    {
                        case Types.BIT:
                        case Types.BOOLEAN: precision = 1; break;
                        case Types.TINYINT: precision = 3; break;
                        case Types.SMALLINT: precision = 5; break;
                        case Types.INTEGER: precision = 10; break;
                        case Types.BIGINT: precision = 19; break;
                        case Types.REAL: precision = 63; scale = -127; break;
                        case Types.FLOAT:
                        case Types.DOUBLE: precision = 126; scale = -127; break;
                        default:
                            if( md.getColumnTypeName( i ).startsWith( "DECFLOAT" ) )
                            {
                                precision = 0; // NUMBER without precision
                                scale = -127;
                            }
                            else
                            {
                                precision = h2precision;
                                scale = md.getScale( i );
                            }
                    }
                    break;
                case 12:
                    precision = 0;
                    maxLength = 7;
                    break;
                case 180:
                    precision = 0;
                    scale = md.getScale( i );
                    maxLength = 11;
                    break;
                // Rowids here are H2's _ROWID_ numbers sent as decimal text, not Oracle's
                // 18-character extended rowids, although the length given is Oracle's.
                case 11:
                    precision = 0;
                    maxLength = 18;
                    break;
                case 112:
                case 113:
                    precision = 0;
                    maxLength = 4000;
                    break;
                default: // 1, 96, 23
                    precision = h2precision;
                    maxLength = h2precision;
            }
            writeStr( a, type == 11 ? "ROWID" : md.getColumnLabel( i ) );
            a.writeInt( type );
            a.writeInt( precision );
            a.writeInt( scale );
            a.writeInt( maxLength );
            a.writeBoolean( md.isNullable( i ) != ResultSetMetaData.columnNoNulls );
        }
    }

    private void fetch( Cursor c, int max, DataOutputStream a ) throws IOException, SQLException
    {
        List<byte[][]> rows = new ArrayList<>();
        if( c.rs != null && !c.done )
        {
            ResultSetMetaData md = c.rs.getMetaData();
            int n = c.visible >= 0 ? c.visible : md.getColumnCount();
            while( max <= 0 || rows.size() < max )
            {
                if( !c.pending && !c.rs.next() )
                {
                    c.done = true;
                    break;
                }
                c.pending = false;
                byte[][] values = new byte[ n ][];
                for( int i = 0; i < n; i++ )
                    values[ i ] = encode( c.rs, md, i + 1, c.lobRowid == null ? 0 : c.lobRowid[ i ] );
                rows.add( values );
            }
            if( !c.done )
            {
                c.pending = c.rs.next();
                c.done = !c.pending;
            }
        }
        a.writeInt( rows.size() );
        for( byte[][] values : rows )
            for( byte[] v : values )
                writeBytes( a, v );
        a.writeBoolean( !( c.rs == null || c.done ) );
    }

    /**
     * A column value as it travels: numbers as plain decimal text, dates and timestamps as text,
     * RAW as bytes, LOBs as locators, NULL as an empty array.
     */
    private byte[] encode( ResultSet rs, ResultSetMetaData md, int i, int rowidColumn ) throws SQLException
    {
        int type = oraType( md, i );
        switch( type )
        {
            case 2:
            {
                Object o = rs.getObject( i );
                if( o == null )
                    return NULL;
                if( o instanceof Boolean )
                    return utf8( (Boolean)o ? "1" : "0" );
                if( o instanceof Double || o instanceof Float )
                {
                    double d = ( (Number)o ).doubleValue();
                    if( Double.isNaN( d ) || Double.isInfinite( d ) )
                        return utf8( Double.toString( d ) );
                    o = BigDecimal.valueOf( d );
                }
                BigDecimal bd = o instanceof BigDecimal ? (BigDecimal)o : new BigDecimal( o.toString() );
                return utf8( bd.stripTrailingZeros().toPlainString() );
            }
            case 12:
            case 180:
            {
                Timestamp ts = rs.getTimestamp( i );
                return ts == null ? NULL : utf8( type == 12 ? DATE.format( ts.toLocalDateTime() ) : ts.toString() );
            }
            case 23:
                return nonNull( rs.getBytes( i ) );
            case 112:
            case 113:
            {
                Lob lob = new Lob();
                lob.kind = type;
                if( type == 112 )
                {
                    String s = rs.getString( i );
                    if( s == null )
                        return NULL;
                    lob.text = s;
                }
                else
                {
                    byte[] b = rs.getBytes( i );
                    if( b == null )
                        return NULL;
                    lob.bytes = b;
                }
                if( rowidColumn > 0 && rs.getObject( rowidColumn ) != null )
                    return utf8( "C:" + type + ':' + rs.getLong( rowidColumn ) + ':' + md.getSchemaName( i ) + ':'
                                    + md.getTableName( i ) + ':' + md.getColumnName( i ) );
                return temporary( lob ); // not locatable in a table: a copy
            }
            default:
            {
                String s = rs.getString( i );
                return s == null ? NULL : utf8( s );
            }
        }
    }

    private static byte[] utf8( String s )
    {
        return s.getBytes( StandardCharsets.UTF_8 );
    }

    private static byte[] nonNull( byte[] b )
    {
        return b == null ? NULL : b;
    }

    // ------------------------------------------------------------------ LOBs

    /**
     * Locators (UTF-8 text): "T:kind:id" a temporary LOB of this session, held in memory;
     * "C:kind:rowid:schema:table:column" the LOB in that column of the row with that _ROWID_;
     * "F:dir:name" a BFILE (see OracleStandIn.bfilename).
     */
    private byte[] temporary( Lob lob )
    {
        int id = nextLob++;
        lobs.put( id, lob );
        return utf8( "T:" + lob.kind + ':' + id );
    }

    private Lob lob( byte[] locator ) throws SQLException
    {
        if( bfile( locator ) )
            return fileLob( locator );
        String[] f = new String( nonNull( locator ), StandardCharsets.UTF_8 ).split( ":", 6 );
        try
        {
            if( f.length == 3 && f[ 0 ].equals( "T" ) )
            {
                Lob lob = lobs.get( Integer.valueOf( f[ 2 ] ) );
                if( lob != null )
                    return lob;
            }
            else if( f.length == 6 && f[ 0 ].equals( "C" ) )
            {
                try( PreparedStatement ps = conn.prepareStatement( "SELECT " + SqlText.quote( f[ 5 ] ) + " FROM "
                                + SqlText.quote( f[ 3 ] ) + '.' + SqlText.quote( f[ 4 ] ) + " WHERE _ROWID_ = ?" ) )
                {
                    ps.setLong( 1, Long.parseLong( f[ 2 ] ) );
                    try( ResultSet rs = ps.executeQuery() )
                    {
                        if( rs.next() )
                        {
                            Lob lob = new Lob();
                            lob.kind = Integer.parseInt( f[ 1 ] );
                            if( lob.kind == 112 )
                                lob.text = rs.getString( 1 ) == null ? "" : rs.getString( 1 );
                            else
                                lob.bytes = nonNull( rs.getBytes( 1 ) );
                            return lob;
                        }
                    }
                }
            }
        }
        catch( NumberFormatException e )
        {
            // no locator of the stand-in
        }
        throw new OraException( 22922, "nonexistent LOB value" );
    }

    /** Writes a changed LOB back into its row (a temporary LOB is changed in place). */
    private void store( byte[] locator, Lob lob ) throws SQLException
    {
        String[] f = new String( locator, StandardCharsets.UTF_8 ).split( ":", 6 );
        // Only a C locator is written back. For a BFILE the change stays in the copy read from the
        // file, and no error is raised, whereas Oracle allows no writes to a BFILE.
        if( !f[ 0 ].equals( "C" ) )
            return;
        try( PreparedStatement ps = conn.prepareStatement( "UPDATE " + SqlText.quote( f[ 3 ] ) + '.' + SqlText.quote( f[ 4 ] )
                        + " SET " + SqlText.quote( f[ 5 ] ) + " = ? WHERE _ROWID_ = ?" ) )
        {
            if( lob.kind == 112 )
                ps.setCharacterStream( 1, new StringReader( lob.text ) );
            else
                ps.setBytes( 1, lob.bytes );
            ps.setLong( 2, Long.parseLong( f[ 2 ] ) );
            if( ps.executeUpdate() == 0 )
                throw new OraException( 22922, "nonexistent LOB value" );
        }
    }

    private void lobOperation( int op, byte[] locator, long offset, long length, byte[] data, DataOutputStream a )
                    throws IOException, SQLException
    {
        byte[][] answer = new byte[ 1 ][];
        a.writeLong( lobOp( op, locator, offset, length, data, answer ) );
        writeBytes( a, answer[ 0 ] );
    }

    /** LOB ops: 1 LENGTH, 2 READ, 3 WRITE, 4 TRUNCATE, 5 POSITION; offsets count from 1. */
    private long lobOp( int op, byte[] locator, long offset, long length, byte[] data, byte[][] answer ) throws SQLException
    {
        Lob lob = lob( locator );
        boolean clob = lob.kind == 112;
        long size = lob.length();
        long result;
        if( ( op == 2 || op == 3 || op == 5 ) && offset < 1 || length < 0 && ( op == 2 || op == 4 ) )
            throw new OraException( 21560, "argument is null, invalid, or out of range" );
        int from = (int)Math.min( Integer.MAX_VALUE, offset - 1 );
        switch( op )
        {
            case 1:
                result = size;
                break;
            case 2:
            {
                int end = (int)Math.min( size, from + Math.min( length, Integer.MAX_VALUE ) );
                if( from >= size )
                {
                    result = 0;
                    answer[ 0 ] = NULL;
                }
                else
                {
                    result = end - from;
                    answer[ 0 ] = clob ? utf8( lob.text.substring( from, end ) ) : Arrays.copyOfRange( lob.bytes, from, end );
                }
                break;
            }
            case 3:
            {
                if( clob )
                {
                    String d = new String( nonNull( data ), StandardCharsets.UTF_8 );
                    StringBuilder sb = new StringBuilder( lob.text );
                    while( sb.length() < from )
                        sb.append( ' ' );
                    sb.replace( from, Math.min( sb.length(), from + d.length() ), d );
                    lob.text = sb.toString();
                }
                else
                {
                    byte[] d = nonNull( data );
                    byte[] b = Arrays.copyOf( lob.bytes, Math.max( lob.bytes.length, from + d.length ) );
                    System.arraycopy( d, 0, b, from, d.length );
                    lob.bytes = b;
                }
                store( locator, lob );
                result = lob.length();
                break;
            }
            case 4:
                if( length < size )
                {
                    if( clob )
                        lob.text = lob.text.substring( 0, (int)length );
                    else
                        lob.bytes = Arrays.copyOf( lob.bytes, (int)length );
                    store( locator, lob );
                }
                result = lob.length();
                break;
            case 5:
            {
                if( clob )
                    result = lob.text.indexOf( new String( nonNull( data ), StandardCharsets.UTF_8 ), from ) + 1;
                else
                {
                    byte[] p = nonNull( data );
                    result = 0;
                    for( int i = from; i + p.length <= lob.bytes.length && result == 0; i++ )
                        if( Arrays.equals( lob.bytes, i, i + p.length, p, 0, p.length ) )
                            result = i + 1;
                }
                break;
            }
            default:
                throw new OraException( 600, "LOB operation " + op + " is not supported by the stand-in" );
        }
        return result;
    }

    // ------------------------------------------------------------------ DBMS_LOB, BFILE

    /**
     * The DBMS_LOB calls the driver sends: "[:n :=] dbms_lob.name(args)", each argument a :n
     * marker or a number. A BFILE is read only between FILEOPEN and FILECLOSE, as in Oracle.
     */
    private int dbmsLob( String st, byte[][] row, byte[][] outs ) throws SQLException
    {
        Matcher mt = DBMS_LOB.matcher( st );
        if( !mt.matches() )
            throw new OraException( 600, "this use of DBMS_LOB is not supported by the stand-in" );
        String[] args = mt.group( 3 ).split( "," );
        byte[] locator = argument( args, 0, row );
        String name = mt.group( 2 ).toUpperCase( Locale.ROOT );
        byte[][] data = new byte[ 1 ][];
        byte[] value = null;
        if( name.equals( "READ" ) || name.equals( "SUBSTR" ) || name.equals( "INSTR" ) )
            if( bfile( locator ) && !openFiles.contains( new String( locator, StandardCharsets.UTF_8 ) ) )
                throw new OraException( 22289, "cannot perform FILEREAD operation on an unopened file or LOB" );
        switch( name )
        {
            case "GETLENGTH":
                value = utf8( Long.toString( lobOp( 1, locator, 1, 0, null, data ) ) );
                break;
            case "SUBSTR": // (lob, amount, offset)
                lobOp( 2, locator, args.length > 2 ? number( args, 2, row ) : 1, args.length > 1 ? number( args, 1, row ) : 32767, null, data );
                value = data[ 0 ];
                break;
            case "INSTR": // (lob, pattern, offset, nth)
            {
                long position = ( args.length > 2 ? number( args, 2, row ) : 1 ) - 1;
                long nth = args.length > 3 ? number( args, 3, row ) : 1;
                for( long k = 0; k < nth && ( k == 0 || position > 0 ); k++ )
                    position = lobOp( 5, locator, position + 1, 0, argument( args, 1, row ), data );
                value = utf8( Long.toString( position ) );
                break;
            }
            case "READ": // (lob, amount in out, offset, buffer out)
            {
                long read = lobOp( 2, locator, number( args, 2, row ), number( args, 1, row ), null, data );
                if( read == 0 )
                    throw new OraException( 1403, "no data found" );
                setOut( outs, marker( args, 1 ), utf8( Long.toString( read ) ) );
                setOut( outs, marker( args, 3 ), data[ 0 ] );
                break;
            }
            case "WRITE": // (lob in out, amount, offset, buffer): the driver's amount is the buffer's length
                // args[1], the amount, is never read, so the whole buffer is always written.
                // Oracle writes only amount bytes or characters of it.
                lobOp( 3, locator, number( args, 2, row ), 0, argument( args, 3, row ), data );
                break;
            case "TRIM": // (lob in out, new length)
                lobOp( 4, locator, 1, number( args, 1, row ), null, data );
                break;
            case "FILEOPEN": // (file in out, mode)
                // The mode argument is never read, so any mode opens the file; Oracle accepts only
                // the read-only mode.
                fileLob( locator );
                openFiles.add( new String( locator, StandardCharsets.UTF_8 ) );
                break;
            case "FILECLOSE":
                openFiles.remove( new String( locator, StandardCharsets.UTF_8 ) );
                break;
            case "FILEISOPEN":
                value = utf8( openFiles.contains( new String( locator, StandardCharsets.UTF_8 ) ) ? "1" : "0" );
                break;
            default:
                throw new OraException( 600, "DBMS_LOB." + name + " is not supported by the stand-in" );
        }
        if( mt.group( 1 ) != null )
            setOut( outs, Integer.parseInt( mt.group( 1 ) ), value );
        return 0;
    }

    /** The n of the :n marker of argument i, which receives a value. */
    private static int marker( String[] args, int i ) throws SQLException
    {
        String a = i < args.length ? args[ i ].trim() : "";
        if( !a.matches( ":\\d+" ) )
            throw new OraException( 6550, "PLS-00363: expression '" + a + "' cannot be used as an assignment target" );
        return Integer.parseInt( a.substring( 1 ) );
    }

    /** The value of argument i: of its :n marker, or the text of a literal. */
    private static byte[] argument( String[] args, int i, byte[][] row ) throws SQLException
    {
        String a = args[ i ].trim();
        if( !a.startsWith( ":" ) )
            return utf8( a );
        int n = marker( args, i );
        if( n > row.length )
            throw new OraException( 1008, "not all variables bound" );
        return row[ n - 1 ];
    }

    private static long number( String[] args, int i, byte[][] row ) throws SQLException
    {
        byte[] v = argument( args, i, row );
        if( v == null || v.length == 0 )
            throw new OraException( 21560, "argument " + ( i + 1 ) + " is null, invalid, or out of range" );
        return new BigDecimal( new String( v, StandardCharsets.UTF_8 ).trim() ).longValue();
    }

    private static boolean bfile( byte[] locator )
    {
        return locator != null && new String( locator, StandardCharsets.UTF_8 ).startsWith( "F:" );
    }

    /** The content of the file a BFILE locator "F:dir:name" names: that name in the stand-in's BFILE folder. */
    private Lob fileLob( byte[] locator ) throws SQLException
    {
        String name = new String( locator, StandardCharsets.UTF_8 ).split( ":", 3 )[ 2 ];
        File folder = server.getBfileDirectory();
        try
        {
            if( folder == null )
                throw new IOException( "the stand-in has no BFILE folder" );
            Lob lob = new Lob();
            lob.kind = 113;
            lob.bytes = Files.readAllBytes( new File( folder, name ).toPath() );
            return lob;
        }
        catch( IOException e )
        {
            throw new OraException( 22288, "file or LOB operation FILEOPEN failed: " + e.getMessage() );
        }
    }
}
