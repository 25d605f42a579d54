/*
 * Implements a JDBC Connection over one socket. The constructor logs on and reads the server's
 * product name, product version, protocol version and connection id. Every later operation writes
 * a function code and its fields into a buffered stream, and answer flushes that stream, reads the
 * status and turns an error code into an SQLException. The wire methods are synchronized, so
 * requests from different statements never interleave, and any IOException marks the connection
 * closed through brokenConnection. Statements, result sets and LOB objects call openCursor,
 * executeStatement, describeCursor, fetchRows, closeCursor and the LOB and XA operations;
 * nativeSQL and the index helpers rewrite and scan SQL text for them.
 */
package com.inet.ora;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Executor;

import javax.transaction.xa.Xid;

/**
 * A connection to the Oracle server. It speaks the driver's framing over the socket that
 * OraDriver.connect opened: one request, a function code first, then one answer.
 */
public class OraConnection implements Connection
{
    /** Name of the local host, sent at logon; resolved by OraDriver.run. */
    static String hostName = null;

    /**
     * These are the function codes written as the first int of each request; the fields that
     * follow depend on the code.
     */
    static final int LOGON = 1, OPEN = 2, EXECUTE = 3, DESCRIBE = 4, FETCH = 5, CLOSE = 6, COMMIT = 7, ROLLBACK = 8, LOB = 9, TEMPLOB = 10,
                    FREELOB = 11, XA = 12, LOGOFF = 13;

    final OraDriver driver;
    final Properties properties;
    int connectionId;
    /**
     * closed is set by close, abort and brokenConnection; from then on checkOpen rejects every
     * request with SQLState 08S01.
     */
    boolean closed;
    String productName;
    String productVersion;
    int protocolVersion;
    boolean useLobObjects;
    boolean quoteIdentifiers;
    boolean preciseNumberTypes;
    /** Property timestampToDate: TIMESTAMP columns are described as DATE. */
    boolean timestampToDate;
    int defaultFetchSize = 10;
    /** Property queryTimeout: the query timeout in seconds that new statements start with. */
    int defaultQueryTimeout;
    private boolean autoCommit = true;
    private boolean readOnly;
    /**
     * isolation holds the level last set successfully; it starts at READ COMMITTED without asking
     * the server.
     */
    private int isolation = TRANSACTION_READ_COMMITTED;
    private Map typeMap;
    private SQLWarning warnings;
    /** The tables of temporary table result sets (property tables), dropped at close. */
    Vector temporaryTables = new Vector();

    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;

    OraConnection( OraDriver driver, Properties properties, Socket socket ) throws java.sql.SQLException
    {
        this.driver = driver;
        this.properties = properties;
        this.socket = socket;
        // Boolean properties count only for the exact text "true"; mapNumbers defaults to true and
        // the others to false.
        useLobObjects = "true".equals( properties.getProperty( "streamstolob" ) );
        quoteIdentifiers = "true".equals( properties.getProperty( "caseSensitive" ) );
        preciseNumberTypes = "true".equals( properties.getProperty( "mapNumbers", "true" ) );
        timestampToDate = "true".equals( properties.getProperty( "timestampToDate" ) );
        // A non-numeric queryTimeout or sduSize throws NumberFormatException here, before any
        // socket stream is obtained.
        defaultQueryTimeout = Integer.parseInt( properties.getProperty( "queryTimeout", "0" ) );
        // sduSize: the unit in which the driver sends and reads data, the size of its buffers
        int sduSize = Integer.parseInt( properties.getProperty( "sduSize", "8192" ) );
        try
        {
            InputStream socketIn = socket.getInputStream();
            java.io.OutputStream socketOut = socket.getOutputStream();
            // With tracePackets, filter streams between the socket and the buffers pass every
            // block through tracePacket; because they sit below the buffers, each traced block is
            // a buffered chunk, not a single field.
            if( "true".equals( properties.getProperty( "tracePackets" ) ) )
            {
                socketIn = new java.io.FilterInputStream( socketIn )
                {
                    public int read( byte[] b, int off, int len ) throws IOException
                    {
                        // Inside the anonymous FilterInputStream, in is its own inherited field,
                        // the wrapped socket stream, and not the connection's DataInputStream,
                        // which is still unassigned here.
                        int n = in.read( b, off, len );
                        if( n > 0 )
                            tracePacket( "receive", b, off, n );
                        return n;
                    }
                };
                socketOut = new java.io.FilterOutputStream( socketOut )
                {
                    public void write( byte[] b, int off, int len ) throws IOException
                    {
                        tracePacket( "send", b, off, len );
                        // Likewise, out is the wrapped socket stream; only the array form of write
                        // is traced, which is the form BufferedOutputStream uses to pass its
                        // buffer on.
                        out.write( b, off, len );
                    }
                };
            }
            in = new DataInputStream( new BufferedInputStream( socketIn, sduSize ) );
            out = new DataOutputStream( new BufferedOutputStream( socketOut, sduSize ) );
            // The logon fields follow in this fixed order, each as a length-prefixed UTF-8 string,
            // and nothing reaches the server until answer flushes.
            out.writeInt( LOGON );
            writeString( properties.getProperty( "user" ) );
            writeString( properties.getProperty( "password" ) );
            writeString( properties.getProperty( "sid" ) );
            writeString( properties.getProperty( "service" ) );
            writeString( properties.getProperty( "program" ) );
            writeString( properties.getProperty( "logonMode" ) );
            writeString( hostName );
        }
        catch( IOException e )
        {
            closeSocket();
            // An IOException while writing the logon is reported like any broken connection, with
            // SQLState 08S01.
            throw brokenConnection( e );
        }
        try
        {
            // This flushes the logon; a refused logon comes back as an SQLException with SQLState
            // 08001 and the server's code.
            answer( "08001" );
            // The answer fields must be read in exactly this order: two strings, then the protocol
            // version and the connection id as ints.
            productName = readString();
            productVersion = readString();
            protocolVersion = in.readInt();
            connectionId = in.readInt();
            // the login timeout bounds the logon only
            socket.setSoTimeout( 0 );
        }
        catch( java.sql.SQLException e )
        {
            // The socket is closed before rethrowing, so a failed logon leaves no open socket
            // behind.
            closeSocket();
            throw e;
        }
        catch( IOException e )
        {
            closeSocket();
            throw brokenConnection( e );
        }
        String initSQL = properties.getProperty( "initSQL" );
        // initSQL runs once, through an ordinary Statement, right after logon; an empty value is
        // skipped.
        if( initSQL != null && initSQL.length() > 0 )
        {
            try
            {
                Statement st = createStatement();
                st.execute( initSQL );
                st.close();
            }
            catch( java.sql.SQLException e )
            {
                // A failing initSQL logs off and closes the socket before the error reaches the
                // caller, so no connection object is returned.
                close();
                throw e;
            }
        }
    }

    /**
     * Property tracePackets: writes each piece of data sent to or read from the server to the
     * driver's log, as hex. The buffers hand over whole requests (or sduSize pieces of them).
     */
    private void tracePacket( String direction, byte[] b, int off, int len )
    {
        StringBuilder hex = new StringBuilder( direction ).append( ' ' ).append( len ).append( " bytes:" );
        for( int i = off; i < off + len; i++ )
            hex.append( ' ' ).append( Character.forDigit( ( b[ i ] >> 4 ) & 0xF, 16 ) ).append( Character.forDigit( b[ i ] & 0xF, 16 ) );
        driver.logMessage( this, hex.toString() );
    }

    // ------------------------------------------------------------------ the wire

    private void writeString( String s ) throws IOException
    {
        // Strings travel as UTF-8; a null string stays null and writeBytes sends it as such.
        writeBytes( s == null ? null : s.getBytes( StandardCharsets.UTF_8 ) );
    }

    private void writeBytes( byte[] b ) throws IOException
    {
        // The length prefix -1 stands for null and is followed by no bytes; two bytes go out as
        // the int 2 followed by those bytes, and an empty array as a lone 0.
        if( b == null )
        {
            out.writeInt( -1 );
            return;
        }
        out.writeInt( b.length );
        out.write( b );
    }

    private String readString() throws IOException
    {
        byte[] b = readBytes();
        return b == null ? null : new String( b, StandardCharsets.UTF_8 );
    }

    private byte[] readBytes() throws IOException
    {
        int length = in.readInt();
        // Any negative length is read as null and a length of 0 as an empty array, so null and
        // empty stay distinct on the wire.
        if( length < 0 )
            return null;
        byte[] b = new byte[ length ];
        in.readFully( b );
        return b;
    }

    /**
     * Sends the request written so far and reads the status of the answer; an error answer
     * becomes the SQLException with the server's code.
     */
    private void answer( String errorState ) throws IOException, java.sql.SQLException
    {
        // Requests are only buffered until this point; this flush is what actually sends them.
        out.flush();
        // A status of 0 means success, and the caller goes on to read its answer fields; any other
        // status is followed by an error code and a message.
        if( in.readInt() != 0 )
        {
            int code = in.readInt();
            String message = readString();
            // The code is padded to five digits: code 42 gives "ORA-00042: " followed by the
            // server's message; errorState is the SQLState the caller chose.
            throw OraDriver.createSQLExceptionWithCode( this, "ORA-" + String.format( "%05d", code ) + ": " + message, errorState, code );
        }
    }

    private java.sql.SQLException brokenConnection( Throwable e )
    {
        // After an IOException the position in the request and answer stream is unknown, so the
        // connection is marked closed for good and every later call fails in checkOpen.
        closed = true;
        closeSocket();
        java.sql.SQLException ex = OraDriver.createDriverExceptionWithState( "Connection is broken or closed. (" + e + ")", "08S01" );
        ex.initCause( e );
        driver.logException( ex );
        return ex;
    }

    private void closeSocket()
    {
        try
        {
            // Errors on closing are ignored because the socket may already be gone.
            socket.close();
        }
        catch( IOException e )
        {
            // already closed
        }
    }

    private void checkOpen() throws java.sql.SQLException
    {
        if( closed )
            throw OraDriver.createDriverExceptionWithState( "Connection is closed.", "08S01" );
    }

    /**
     * Sends a request that has no fields beyond its function code and answers nothing.
     */
    private synchronized void simpleRequest( int function, int cursorId ) throws java.sql.SQLException
    {
        checkOpen();
        try
        {
            out.writeInt( function );
            // A negative cursorId means the request has no cursor field; commit and rollback pass
            // -1.
            if( cursorId >= 0 )
                out.writeInt( cursorId );
            answer( "42000" );
        }
        catch( IOException e )
        {
            throw brokenConnection( e );
        }
    }

    /**
     * Sends OPEN with the SQL text; the answer carries the new cursor id and the statement kind,
     * and the kind is handed back through kindHolder[0].
     */
    synchronized int openCursor( String sql, int[] kindHolder ) throws java.sql.SQLException
    {
        checkOpen();
        try
        {
            out.writeInt( OPEN );
            writeString( sql );
            answer( "42000" );
            int cursorId = in.readInt();
            kindHolder[ 0 ] = in.readInt();
            return cursorId;
        }
        catch( IOException e )
        {
            throw brokenConnection( e );
        }
    }

    /**
     * Executes the parsed statement with the bind values of the current row, or of all batch rows.
     *
     * @param outHolder receives the values of the out parameters, as byte arrays
     * @return the command type and the number of rows affected
     */
    synchronized int[] executeStatement( int handle, String request, BindParameters params, boolean batch, Object[] outHolder, OraStatementBase statement )
                    throws java.sql.SQLException
    {
        checkOpen();
        int count = params.getParameterCount();
        // A single execution reads only the current parameters as one row; a batch encodes every
        // batch row.
        int rows = batch ? params.getBatchSize() : 1;
        byte[][][] encoded = new byte[ rows ][ count ][];
        int[] bindTypes = new int[ count ];
        // All values are encoded before any byte is written, so a missing parameter or a failing
        // stream throws while the socket stream is still between requests.
        for( int r = 0; r < rows; r++ )
        {
            for( int p = 0; p < count; p++ )
            {
                ParamValue value = batch ? params.getBatchParameter( r, p ) : params.getParameter( p );
                // A null value is allowed only for out parameters; for those the parameter's
                // declared bind type is sent, and the value goes out as null.
                if( value == null && !params.isOutParameter( p ) )
                    throw OraDriver.createDriverExceptionWithState( "Parameter <" + ( p + 1 ) + "> was not set.", "07001" );
                if( value != null )
                {
                    bindTypes[ p ] = wireType( value );
                    encoded[ r ][ p ] = encode( value );
                }
                else
                    bindTypes[ p ] = params.getBindType( p );
            }
        }
        // -1 marks that the socket timeout was not changed and need not be restored.
        int previousTimeout = -1;
        try
        {
            if( statement != null && statement.queryTimeout > 0 )
            {
                // The query timeout bounds the wait for the answer. There is no request to cancel
                // a statement, so a timeout leaves the connection broken (08S01).
                previousTimeout = socket.getSoTimeout();
                // Seconds become milliseconds: a queryTimeout of 30 gives a socket timeout of
                // 30000.
                socket.setSoTimeout( statement.queryTimeout * 1000 );
            }
            out.writeInt( EXECUTE );
            out.writeInt( handle );
            // The auto-commit flag travels with every execution, so the server commits on its own
            // side when it is on.
            out.writeBoolean( autoCommit );
            out.writeInt( count );
            out.writeInt( rows );
            // The header has one entry per parameter: the bind type, the out flag, and the
            // requested SQL type for out parameters or 0 otherwise; the values then follow row by
            // row.
            for( int p = 0; p < count; p++ )
            {
                out.writeInt( bindTypes[ p ] );
                out.writeBoolean( params.isOutParameter( p ) );
                out.writeInt( params.isOutParameter( p ) ? params.getOutSqlType( p ) : 0 );
            }
            for( int r = 0; r < rows; r++ )
                for( int p = 0; p < count; p++ )
                    writeBytes( encoded[ r ][ p ] );
            answer( "42000" );
            // The answer holds the command type and the row count, then the number of out values,
            // then each out value as length-prefixed bytes.
            int[] results = new int[]{ in.readInt(), in.readInt() };
            Object[] outs = new Object[ in.readInt() ];
            for( int i = 0; i < outs.length; i++ )
                outs[ i ] = readBytes();
            outHolder[ 0 ] = outs;
            return results;
        }
        catch( IOException e )
        {
            throw brokenConnection( e );
        }
        finally
        {
            try
            {
                // Restoring is skipped once the connection has been marked closed, because the
                // socket is then closed too.
                if( previousTimeout >= 0 && !closed )
                    socket.setSoTimeout( previousTimeout );
            }
            catch( IOException e )
            {
                // the socket is gone
            }
        }
    }

    /**
     * A rowid travels as text.
     */
    private static int wireType( ParamValue value )
    {
        // Rowid values are tagged with the string type code, while encode still sends their bytes
        // unchanged.
        if( value.typeCode == OraclePreparedStatement.BYTES_TYPE && value.sqlType == ResultSetBase.ORA_ROWID )
            return OraclePreparedStatement.STRING_TYPE;
        return value.typeCode;
    }

    /**
     * Encodes a bind value the way the server reads it: numbers, dates and text as UTF-8 text,
     * bytes as they are, streams read to their given length, LOBs as their locator.
     */
    private byte[] encode( ParamValue p ) throws java.sql.SQLException
    {
        Object v = p.value;
        if( v == null )
            return null;
        try
        {
            String text;
            switch( p.typeCode )
            {
                case OraclePreparedStatement.DECIMAL_TYPE:
                    // toPlainString avoids exponent notation: new BigDecimal("1E+3") is sent as
                    // "1000", not "1E+3".
                    text = v instanceof BigDecimal ? ( (BigDecimal)v ).toPlainString() : v.toString();
                    break;
                case OraclePreparedStatement.DATE_TYPE:
                    // A new SimpleDateFormat is made per call because the class is not
                    // thread-safe; without a Calendar, the JVM default time zone applies.
                    text = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" ).format( (java.util.Date)v );
                    break;
                case OraclePreparedStatement.TIME_TYPE:
                    text = new SimpleDateFormat( "HH:mm:ss" ).format( (java.util.Date)v );
                    break;
                case OraclePreparedStatement.TIMESTAMP_TYPE:
                    if( v instanceof Calendar )
                    {
                        SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss.SSS" );
                        // A Calendar carries its own zone, and the text is written in that zone
                        // rather than the default one.
                        format.setTimeZone( ( (Calendar)v ).getTimeZone() );
                        text = format.format( ( (Calendar)v ).getTime() );
                    }
                    else
                        text = v.toString();
                    break;
                case OraclePreparedStatement.BYTES_TYPE:
                    return (byte[])v;
                case OraclePreparedStatement.BINARY_STREAM_TYPE:
                    // p.length bounds the read, and a negative length reads the stream to its end.
                    return readStream( (InputStream)v, p.length );
                case OraclePreparedStatement.ASCII_STREAM_TYPE:
                    // ASCII streams are read as ISO-8859-1 text and, like every text value, sent
                    // as UTF-8.
                    text = new String( readStream( (InputStream)v, p.length ), StandardCharsets.ISO_8859_1 );
                    break;
                case OraclePreparedStatement.UNICODE_STREAM_TYPE:
                    // Unicode streams are taken as UTF-16 big-endian and re-encoded as UTF-8.
                    text = new String( readStream( (InputStream)v, p.length ), StandardCharsets.UTF_16BE );
                    break;
                case OraclePreparedStatement.CHAR_STREAM_TYPE:
                    text = readReader( (Reader)v, p.length );
                    break;
                case OraclePreparedStatement.BLOB_TYPE:
                case OraclePreparedStatement.CLOB_TYPE:
                    if( v instanceof LobBlob )
                        return ( (LobBlob)v ).getLocator();
                    if( v instanceof LobLocator )
                        return ( (LobLocator)v ).getData();
                    // Only the write-back path for servers below protocol 6 sends these: the
                    // statement stores an empty LOB and the data is written into it afterwards.
                    return new byte[ 0 ];
                case OraclePreparedStatement.CURSOR_TYPE:
                    // A cursor parameter sends no value; writeBytes turns the null into the length
                    // -1.
                    return null;
                default:
                    // Any other type code is sent as the value's toString() text.
                    text = v.toString();
            }
            return text.getBytes( StandardCharsets.UTF_8 );
        }
        catch( IOException e )
        {
            // An IOException from a caller's stream or reader becomes an SQLException without
            // marking the connection broken.
            throw OraDriver.toSQLException( e );
        }
    }

    static byte[] readStream( InputStream stream, int length ) throws IOException
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[ 8192 ];
        int n;
        // The loop reads until it has length bytes or the stream ends, so the result can be
        // shorter than length; with length 10000 the reads ask for 8192 and then 1808 bytes, and a
        // read that answers 0 also ends the loop.
        while( ( length < 0 || buffer.size() < length )
                        && ( n = stream.read( chunk, 0, length < 0 ? chunk.length : Math.min( chunk.length, length - buffer.size() ) ) ) > 0 )
            buffer.write( chunk, 0, n );
        return buffer.toByteArray();
    }

    static String readReader( Reader reader, int length ) throws IOException
    {
        StringBuilder buffer = new StringBuilder();
        char[] chunk = new char[ 8192 ];
        int n;
        // This uses the same bounding as readStream, counted in chars; a negative length reads the
        // reader to its end.
        while( ( length < 0 || buffer.length() < length )
                        && ( n = reader.read( chunk, 0, length < 0 ? chunk.length : Math.min( chunk.length, length - buffer.length() ) ) ) > 0 )
            buffer.append( chunk, 0, n );
        return buffer.toString();
    }

    /**
     * @return the description of the cursor's columns, null if it has none
     */
    synchronized ColumnMetaData describeCursor( int cursorId ) throws java.sql.SQLException
    {
        checkOpen();
        try
        {
            out.writeInt( DESCRIBE );
            out.writeInt( cursorId );
            answer( "42000" );
            int count = in.readInt();
            // A column count of 0 means the cursor has no result columns, and the description is
            // null.
            if( count == 0 )
                return null;
            ColumnMetaData md = new ColumnMetaData( quoteIdentifiers, count );
            for( int i = 0; i < count; i++ )
            {
                // Each column's fields arrive in this order: name, type, precision, scale, Mxl and
                // the nullable flag.
                md.setColumnName( i, readString() );
                int type = in.readInt();
                // With timestampToDate, type code 180 is described as 12, the mapping that
                // property names; every other code passes unchanged.
                md.setDataType( i, type == 180 && timestampToDate ? 12 : type );
                md.setPrecision( i, in.readInt() );
                md.setScale( i, in.readInt() );
                md.setMxl( i, in.readInt() );
                md.setNullAllowed( i, in.readBoolean() );
            }
            return md;
        }
        catch( IOException e )
        {
            throw brokenConnection( e );
        }
    }

    /**
     * @return up to maxRows rows, each an Object[] of byte arrays, one a column
     */
    synchronized Vector fetchRows( int cursorId, int columns, int maxRows, boolean[] moreHolder ) throws java.sql.SQLException
    {
        checkOpen();
        try
        {
            out.writeInt( FETCH );
            out.writeInt( cursorId );
            // maxRows is the most rows the server may answer; it sends the actual count first.
            out.writeInt( maxRows );
            answer( "42000" );
            int n = in.readInt();
            Vector rows = new Vector( n );
            for( int r = 0; r < n; r++ )
            {
                Object[] row = new Object[ columns ];
                for( int c = 0; c < columns; c++ )
                {
                    byte[] value = readBytes();
                    // A SQL NULL arrives as a null field and is stored as an empty array, which
                    // decodeString reads back as null.
                    row[ c ] = value == null ? new byte[ 0 ] : value;
                }
                rows.addElement( row );
            }
            // The trailing flag says whether more rows remain; ConnectionContext.fetch turns false
            // into exhausted.
            moreHolder[ 0 ] = in.readBoolean();
            return rows;
        }
        catch( IOException e )
        {
            throw brokenConnection( e );
        }
    }

    void closeCursor( int cursorId ) throws java.sql.SQLException
    {
        // Like commit and rollback, CLOSE expects only the status in its answer.
        simpleRequest( CLOSE, cursorId );
    }

    /**
     * Runs a LOB operation on the server.
     *
     * @param dataHolder receives the data the server answers, may be null
     * @return the number the server answers: a length, a position
     */
    synchronized long executeLobOperation( byte[] locator, int op, boolean isClob, long offset, long length, byte[] data, byte[][] dataHolder )
                    throws java.sql.SQLException
    {
        checkOpen();
        try
        {
            out.writeInt( LOB );
            out.writeInt( op );
            // The locator travels as length-prefixed bytes and offset and length as longs; data
            // may be null and then goes out as length -1.
            writeBytes( locator );
            out.writeLong( offset );
            out.writeLong( length );
            writeBytes( data );
            answer( "42000" );
            // Both the number and the byte field are always read, even when dataHolder is null, so
            // the stream stays aligned for the next request.
            long result = in.readLong();
            byte[] answered = readBytes();
            if( dataHolder != null )
                dataHolder[ 0 ] = answered;
            return result;
        }
        catch( IOException e )
        {
            throw brokenConnection( e );
        }
    }

    /**
     * Copies a Blob or Clob into a temporary LOB on the server.
     */
    synchronized LobLocator toTemporaryLob( Object lob ) throws java.sql.SQLException
    {
        checkOpen();
        boolean isClob = lob instanceof Clob;
        byte[] content;
        try
        {
            // The source is read whole into memory before the request starts; a Clob's length
            // counts characters, and its text is sent as UTF-8.
            if( isClob )
                content = readReader( ( (Clob)lob ).getCharacterStream(), (int)( (Clob)lob ).length() ).getBytes( StandardCharsets.UTF_8 );
            else
                content = readStream( ( (Blob)lob ).getBinaryStream(), (int)( (Blob)lob ).length() );
            out.writeInt( TEMPLOB );
            // The type code sent depends only on isClob.
            out.writeInt( isClob ? 112 : 113 );
            writeBytes( content );
            answer( "42000" );
            byte[] locator = readBytes();
            // The answer is the locator of the new temporary LOB, wrapped in an OraClob or OraBlob
            // on this connection.
            return isClob ? (LobLocator)new OraClob( this, locator ) : new OraBlob( this, locator );
        }
        catch( IOException e )
        {
            throw brokenConnection( e );
        }
    }

    synchronized void freeTemporaryLobs( Vector lobs ) throws java.sql.SQLException
    {
        checkOpen();
        try
        {
            // Each locator gets its own request and answer; an error answer throws and leaves the
            // later locators in the list unfreed.
            for( int i = 0; i < lobs.size(); i++ )
            {
                out.writeInt( FREELOB );
                writeBytes( ( (LobLocator)lobs.elementAt( i ) ).getData() );
                answer( "42000" );
            }
        }
        catch( IOException e )
        {
            throw brokenConnection( e );
        }
    }

    /**
     * Runs an XA operation on the server.
     *
     * @return the result code, followed by the branches that recover found
     */
    synchronized Object[] xaOperation( int op, Xid xid, int flags ) throws java.sql.SQLException
    {
        checkOpen();
        try
        {
            out.writeInt( XA );
            out.writeInt( op );
            // Without an Xid, format 0 and two null byte fields are sent.
            out.writeInt( xid == null ? 0 : xid.getFormatId() );
            writeBytes( xid == null ? null : xid.getGlobalTransactionId() );
            writeBytes( xid == null ? null : xid.getBranchQualifier() );
            out.writeInt( flags );
            answer( "42000" );
            int result = in.readInt();
            // With two branches in the answer, the array has three slots: the result code as an
            // Integer at index 0 and one XaTransactionId in each of the others.
            Object[] answerList = new Object[ in.readInt() + 1 ];
            answerList[ 0 ] = Integer.valueOf( result );
            for( int i = 1; i < answerList.length; i++ )
                answerList[ i ] = new XaTransactionId( in.readInt(), readBytes(), readBytes() );
            return answerList;
        }
        catch( IOException e )
        {
            throw brokenConnection( e );
        }
    }

    // ------------------------------------------------------------------ helpers of the statements

    /**
     * @return the index of c between from and to outside quoted text, or -1
     */
    static int indexOf( char[] sql, char c, int from, int to )
    {
        // The i < sql.length test lets callers pass a bound past the array; searching for '?' in
        // "a = '?' and ?" skips the quoted one and returns the index of the last character.
        for( int i = from; i < to && i < sql.length; i++ )
        {
            if( sql[ i ] == c )
                return i;
            // Quoted text is jumped over through BindParameters.skipQuoted, so c never matches
            // inside single or double quotes.
            if( sql[ i ] == '\'' || sql[ i ] == '"' )
                i = BindParameters.skipQuoted( sql, i );
        }
        return -1;
    }

    /**
     * @return the index of the keyword as a whole word, in any case, outside quoted text, or -1
     */
    static int indexOfKeyword( char[] sql, String keyword, int from, int to )
    {
        int length = keyword.length();
        for( int i = from; i < to && i < sql.length; i++ )
        {
            char c = sql[ i ];
            if( c == '\'' || c == '"' )
            {
                i = BindParameters.skipQuoted( sql, i );
                continue;
            }
            // A neighbour that is a Java identifier character rejects the match: "begin" is found
            // in "begin x; end" but not in "beginning" or "xbegin"; to limits only where a match
            // may start.
            if( i + length <= sql.length && new String( sql, i, length ).equalsIgnoreCase( keyword )
                            && ( i == 0 || !Character.isJavaIdentifierPart( sql[ i - 1 ] ) )
                            && ( i + length == sql.length || !Character.isJavaIdentifierPart( sql[ i + length ] ) ) )
                return i;
        }
        return -1;
    }

    static int indexOfIgnoreCase( String s, String sub )
    {
        // Both sides are lowered in Locale.US, so locale-specific case rules cannot shift the
        // index.
        return s.toLowerCase( Locale.US ).indexOf( sub.toLowerCase( Locale.US ) );
    }

    static boolean rowIdsEqual( byte[] a, byte[] b )
    {
        // Compares contents; two null arrays count as equal.
        return java.util.Arrays.equals( a, b );
    }

    /**
     * @return the text of the bytes, null for SQL NULL; cut to maxLength if that is positive
     */
    String decodeString( byte[] bytes, int maxLength )
    {
        // An empty array counts as SQL NULL, matching fetchRows, which stores NULL that way.
        if( bytes == null || bytes.length == 0 )
            return null;
        String s = new String( bytes, StandardCharsets.UTF_8 );
        // maxLength counts Java chars: "abcdef" with maxLength 3 gives "abc", and 0 or less keeps
        // the whole text.
        return maxLength > 0 && s.length() > maxLength ? s.substring( 0, maxLength ) : s;
    }

    String rowIdToString( byte[] rowId, int maxLength )
    {
        return decodeString( rowId, maxLength );
    }

    /**
     * Values longer than this are sent as streams: 4000, or 32767 in a PL/SQL block.
     */
    boolean exceedsInlineLimit( boolean hasBeginBlock, int length )
    {
        // Inside a PL/SQL block a length of 4001 still goes inline; outside one it is too long.
        return length > ( hasBeginBlock ? 32767 : 4000 );
    }

    /**
     * Throws only with the property reportUnsupportedMethods=true; otherwise the caller goes on.
     */
    void notSupported( String method ) throws java.sql.SQLException
    {
        // When the property is not set this returns, and the caller answers its default, such as
        // null or 0.
        if( "true".equals( properties.getProperty( "reportUnsupportedMethods" ) ) )
            throw new java.sql.SQLFeatureNotSupportedException( "[OraDriver] Method not supported: " + method, "HYC00" );
    }

    /**
     * Translates the JDBC escapes into the server's SQL: {call ...}, {? = call ...}, {d ...},
     * {t ...}, {ts ...}, {fn ...}, {oj ...} and {escape ...}.
     */
    public String nativeSQL( String sql )
    {
        char[] chars = sql.toCharArray();
        // The first brace outside quoted text starts an escape; text without one is returned
        // unchanged.
        int open = indexOf( chars, '{', 0, chars.length );
        if( open < 0 )
            return sql;
        // the innermost escape first: find the brace that closes this one
        int depth = 0;
        int close = -1;
        // Braces are counted outside quotes to find the one that matches the opening brace, so
        // nested escapes are passed over.
        for( int i = open; i < chars.length && close < 0; i++ )
        {
            if( chars[ i ] == '\'' || chars[ i ] == '"' )
                i = BindParameters.skipQuoted( chars, i );
            else if( chars[ i ] == '{' )
                depth++;
            else if( chars[ i ] == '}' && --depth == 0 )
                close = i;
        }
        // With no matching brace, the whole text is returned unchanged, any later escapes
        // included.
        if( close < 0 )
            return sql;
        // The body and the text after the brace are translated recursively: "{fn ucase({fn
        // lcase('A')})}" first turns the inner escape into LOWER('A') and then the outer one into
        // UPPER(LOWER('A')).
        String body = nativeSQL( sql.substring( open + 1, close ) ).trim();
        String rest = nativeSQL( sql.substring( close + 1 ) );
        return sql.substring( 0, open ) + translateEscape( body ) + rest;
    }

    private static String translateEscape( String body )
    {
        String lower = body.toLowerCase( Locale.US );
        int space = body.indexOf( ' ' );
        // arg is everything after the first space, trimmed; a body without a space has an empty
        // arg.
        String arg = space < 0 ? "" : body.substring( space + 1 ).trim();
        // "call proc(?)" becomes "begin proc(?); end;".
        if( lower.startsWith( "call " ) )
            return "begin " + arg + "; end;";
        // "? = call f(?)" becomes "begin ? := f(?); end;", keeping everything after "call ".
        if( lower.startsWith( "?" ) && indexOfIgnoreCase( lower, "call " ) > 0 )
        {
            int call = indexOfIgnoreCase( lower, "call " );
            return "begin ? := " + body.substring( call + 5 ).trim() + "; end;";
        }
        if( lower.startsWith( "d " ) )
            return "TO_DATE(" + arg + ", 'YYYY-MM-DD')";
        if( lower.startsWith( "t " ) )
            return "TO_DATE(" + arg + ", 'HH24:MI:SS')";
        // An argument that contains a dot, such as fractional seconds, gets the mask with .FF.
        if( lower.startsWith( "ts " ) )
            return "TO_TIMESTAMP(" + arg + ( arg.indexOf( '.' ) < 0 ? ", 'YYYY-MM-DD HH24:MI:SS')" : ", 'YYYY-MM-DD HH24:MI:SS.FF')" );
        if( lower.startsWith( "fn " ) )
        {
            String fn = arg.toLowerCase( Locale.US );
            // Only ucase, lcase and ifnull are renamed, by replacing their first 5 or 6
            // characters; "ifnull(a, b)" becomes "NVL(a, b)", and any other function passes
            // through as written.
            if( fn.startsWith( "ucase" ) )
                return "UPPER" + arg.substring( 5 );
            if( fn.startsWith( "lcase" ) )
                return "LOWER" + arg.substring( 5 );
            if( fn.startsWith( "ifnull" ) )
                return "NVL" + arg.substring( 6 );
            return arg;
        }
        // The outer join text is kept as written, without its braces.
        if( lower.startsWith( "oj " ) )
            return arg;
        if( lower.startsWith( "escape " ) )
            return "escape " + arg;
        // An unknown escape keeps its trimmed body and loses only its braces.
        return body;
    }

    // ------------------------------------------------------------------ java.sql.Connection

    public Statement createStatement() throws java.sql.SQLException
    {
        return createStatement( ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY );
    }

    public Statement createStatement( int resultSetType, int resultSetConcurrency ) throws java.sql.SQLException
    {
        checkOpen();
        // The holdability overload below drops its argument; results always behave as
        // CLOSE_CURSORS_AT_COMMIT, which is what getHoldability reports.
        return new OraStatementBase( this, resultSetType, resultSetConcurrency );
    }

    public Statement createStatement( int resultSetType, int resultSetConcurrency, int resultSetHoldability ) throws java.sql.SQLException
    {
        return createStatement( resultSetType, resultSetConcurrency );
    }

    public PreparedStatement prepareStatement( String sql ) throws java.sql.SQLException
    {
        return prepareStatement( sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY );
    }

    public PreparedStatement prepareStatement( String sql, int resultSetType, int resultSetConcurrency ) throws java.sql.SQLException
    {
        checkOpen();
        OraclePreparedStatement statement = new OraclePreparedStatement( this, sql );
        statement.resultSetType = resultSetType;
        statement.resultSetConcurrency = resultSetConcurrency;
        return statement;
    }

    public PreparedStatement prepareStatement( String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability )
                    throws java.sql.SQLException
    {
        return prepareStatement( sql, resultSetType, resultSetConcurrency );
    }

    public PreparedStatement prepareStatement( String sql, int autoGeneratedKeys ) throws java.sql.SQLException
    {
        return prepareStatement( sql );
    }

    public PreparedStatement prepareStatement( String sql, int[] columnIndexes ) throws java.sql.SQLException
    {
        notSupported( "prepareStatement( String, int[] )" );
        return null;
    }

    public PreparedStatement prepareStatement( String sql, String[] columnNames ) throws java.sql.SQLException
    {
        notSupported( "prepareStatement( String, String[] )" );
        return null;
    }

    public CallableStatement prepareCall( String sql ) throws java.sql.SQLException
    {
        return prepareCall( sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY );
    }

    public CallableStatement prepareCall( String sql, int resultSetType, int resultSetConcurrency ) throws java.sql.SQLException
    {
        checkOpen();
        CallableStatementImpl statement = new CallableStatementImpl( this, sql );
        statement.resultSetType = resultSetType;
        statement.resultSetConcurrency = resultSetConcurrency;
        return statement;
    }

    public CallableStatement prepareCall( String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability ) throws java.sql.SQLException
    {
        return prepareCall( sql, resultSetType, resultSetConcurrency );
    }

    /**
     * Switching auto-commit on commits the open transaction.
     */
    public void setAutoCommit( boolean autoCommit ) throws java.sql.SQLException
    {
        checkOpen();
        // Only a switch from false to true commits; if that commit fails, auto-commit stays off.
        if( autoCommit && !this.autoCommit )
            commit();
        this.autoCommit = autoCommit;
    }

    public boolean getAutoCommit() throws java.sql.SQLException
    {
        checkOpen();
        return autoCommit;
    }

    public void commit() throws java.sql.SQLException
    {
        // -1 leaves the cursor field out of the request.
        simpleRequest( COMMIT, -1 );
    }

    public void rollback() throws java.sql.SQLException
    {
        simpleRequest( ROLLBACK, -1 );
    }

    public synchronized void close() throws java.sql.SQLException
    {
        // A second close does nothing.
        if( closed )
            return;
        // Temporary tables are dropped before closed is set because createStatement refuses a
        // closed connection; a failing drop is logged, and the next table is tried.
        for( int i = 0; i < temporaryTables.size(); i++ )
        {
            try( Statement st = createStatement() )
            {
                st.executeUpdate( "drop table " + temporaryTables.elementAt( i ) );
            }
            catch( java.sql.SQLException e )
            {
                driver.logException( e );
            }
        }
        try
        {
            out.writeInt( LOGOFF );
            // An error answer to LOGOFF still propagates, but only after finally has marked the
            // connection closed and closed the socket.
            answer( "08S01" );
        }
        catch( IOException e )
        {
            // the server is gone already
        }
        finally
        {
            closed = true;
            closeSocket();
        }
        driver.logMessage( this, "connection closed" );
    }

    public boolean isClosed()
    {
        return closed;
    }

    public DatabaseMetaData getMetaData() throws java.sql.SQLException
    {
        checkOpen();
        return new OraDatabaseMetaData( this );
    }

    public void setReadOnly( boolean readOnly ) throws java.sql.SQLException
    {
        checkOpen();
        // The flag is only kept on the client; nothing is sent to the server.
        this.readOnly = readOnly;
    }

    public boolean isReadOnly() throws java.sql.SQLException
    {
        return readOnly;
    }

    /**
     * Oracle has no catalogs: the name is ignored.
     */
    public void setCatalog( String catalog ) throws java.sql.SQLException
    {
        checkOpen();
    }

    public String getCatalog() throws java.sql.SQLException
    {
        return null;
    }

    /**
     * Oracle knows READ COMMITTED and SERIALIZABLE.
     */
    public void setTransactionIsolation( int level ) throws java.sql.SQLException
    {
        String name;
        // Any other level throws before a statement runs, and isolation changes only after ALTER
        // SESSION has succeeded.
        if( level == TRANSACTION_READ_COMMITTED )
            name = "READ COMMITTED";
        else if( level == TRANSACTION_SERIALIZABLE )
            name = "SERIALIZABLE";
        else
            throw OraDriver.createDriverException( "Unsupported transaction isolation level. <" + level + ">" );
        Statement st = createStatement();
        try
        {
            st.executeUpdate( "ALTER SESSION SET ISOLATION_LEVEL = " + name );
        }
        finally
        {
            st.close();
        }
        isolation = level;
    }

    public int getTransactionIsolation() throws java.sql.SQLException
    {
        return isolation;
    }

    public SQLWarning getWarnings() throws java.sql.SQLException
    {
        return warnings;
    }

    public void clearWarnings() throws java.sql.SQLException
    {
        warnings = null;
    }

    public Map getTypeMap() throws java.sql.SQLException
    {
        return typeMap;
    }

    public void setTypeMap( Map map ) throws java.sql.SQLException
    {
        typeMap = map;
    }

    public void setHoldability( int holdability ) throws java.sql.SQLException
    {
        // CLOSE_CURSORS_AT_COMMIT is accepted silently; any other value goes to notSupported.
        if( holdability != ResultSet.CLOSE_CURSORS_AT_COMMIT )
            notSupported( "setHoldability( int )" );
    }

    public int getHoldability() throws java.sql.SQLException
    {
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    public Savepoint setSavepoint() throws java.sql.SQLException
    {
        notSupported( "setSavepoint()" );
        return null;
    }

    public Savepoint setSavepoint( String name ) throws java.sql.SQLException
    {
        notSupported( "setSavepoint( String )" );
        return null;
    }

    public void rollback( Savepoint savepoint ) throws java.sql.SQLException
    {
        notSupported( "rollback( Savepoint )" );
    }

    public void releaseSavepoint( Savepoint savepoint ) throws java.sql.SQLException
    {
        notSupported( "releaseSavepoint( Savepoint )" );
    }

    public Clob createClob() throws java.sql.SQLException
    {
        notSupported( "createClob()" );
        return null;
    }

    public Blob createBlob() throws java.sql.SQLException
    {
        notSupported( "createBlob()" );
        return null;
    }

    public NClob createNClob() throws java.sql.SQLException
    {
        notSupported( "createNClob()" );
        return null;
    }

    public SQLXML createSQLXML() throws java.sql.SQLException
    {
        notSupported( "createSQLXML()" );
        return null;
    }

    public boolean isValid( int timeout ) throws java.sql.SQLException
    {
        // The answer comes from the local flag without a round trip, and timeout is not used.
        return !closed;
    }

    public void setClientInfo( String name, String value ) throws SQLClientInfoException
    {
        // Client info is never stored: both setters always throw, and the getters answer null or
        // an empty Properties.
        throw new SQLClientInfoException();
    }

    public void setClientInfo( Properties properties ) throws SQLClientInfoException
    {
        throw new SQLClientInfoException();
    }

    public String getClientInfo( String name ) throws java.sql.SQLException
    {
        return null;
    }

    public Properties getClientInfo() throws java.sql.SQLException
    {
        return new Properties();
    }

    public java.sql.Array createArrayOf( String typeName, Object[] elements ) throws java.sql.SQLException
    {
        notSupported( "createArrayOf( String, Object[] )" );
        return null;
    }

    public Struct createStruct( String typeName, Object[] attributes ) throws java.sql.SQLException
    {
        notSupported( "createStruct( String, Object[] )" );
        return null;
    }

    public void setSchema( String schema ) throws java.sql.SQLException
    {
        notSupported( "setSchema( String )" );
    }

    public String getSchema() throws java.sql.SQLException
    {
        // The schema is the logon user in upper case.
        return properties.getProperty( "user" ).toUpperCase( Locale.US );
    }

    public void abort( Executor executor ) throws java.sql.SQLException
    {
        // The socket is closed at once without LOGOFF, and the executor is not used.
        closed = true;
        closeSocket();
    }

    public void setNetworkTimeout( Executor executor, int milliseconds ) throws java.sql.SQLException
    {
        try
        {
            // The value is in milliseconds, as for Socket.setSoTimeout, where 0 waits without
            // limit; an executeStatement with a query timeout restores whatever value it found
            // when it ends.
            socket.setSoTimeout( milliseconds );
        }
        catch( IOException e )
        {
            throw brokenConnection( e );
        }
    }

    public int getNetworkTimeout() throws java.sql.SQLException
    {
        try
        {
            return socket.getSoTimeout();
        }
        catch( IOException e )
        {
            throw brokenConnection( e );
        }
    }

    public <T> T unwrap( Class<T> iface ) throws java.sql.SQLException
    {
        return OraDriver.unwrapSelf( this, iface );
    }

    public boolean isWrapperFor( Class<?> iface )
    {
        return iface.isInstance( this );
    }
}
