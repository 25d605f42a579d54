/*
 * Runs parameterised SQL over the driver's connection as a JDBC PreparedStatement. The setters
 * turn Java values into the driver's own bind type codes and store them, 0-based, in a
 * BindParameters object built from the statement's native SQL. The execute, executeQuery and
 * executeUpdate methods choose forward, cached or scrollable handling from the result set type and
 * concurrency, then call executeInternal. executeInternal closes earlier result sets, prepares lob
 * parameters and runs the statement through a ConnectionContext. It then builds result sets from a
 * select or from out-bind cursors, or records an update count, and on the rowid path writes lob
 * data into the affected row with dbms_lob calls.
 */
package com.inet.ora;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The SQL is kept in three forms: the trimmed caller text, its native form and the prepared form
 * that is sent for execution. The lob fields below are filled lazily on the first execution that
 * needs them and are reused on later executions of the same statement.
 */
class OraclePreparedStatement extends OraStatementBase implements PreparedStatement {
    /**
     * Trimmed SQL as the caller passed it. isSelect, tracing, extractTableName and parseDmlColumns
     * all read this text, not the prepared one.
     */
    String sqlText = null;
    /**
     * Output of connection.nativeSQL. BindParameters is built from it, and on the rowid path it is
     * the text that gets wrapped in a begin/end block.
     */
    String nativeSqlText = null;
    /**
     * SQL returned by BindParameters.getPreparedSql. It is the text executed on the plain path and
     * the text used for metadata, updatable result sets and the begin-block test.
     */
    String preparedSqlText = null;
    /**
     * Bind values are indexed from 0, so every public setter subtracts one from the 1-based JDBC
     * parameter index before storing.
     */
    BindParameters params = null;
    /**
     * Out values from the last execution. Raw cursor bytes are replaced here by ForwardResultSet
     * objects, and on the rowid path element 0 is decoded as the row's rowid.
     */
    Object[] outBinds = null;
    /**
     * A value of -1 makes isSelect fall back to scanning the SQL text. Any other value is compared
     * with 3, which counts as a select.
     */
    int queryType = -1;
    /**
     * Set in the constructor when the prepared SQL contains "begin" in any case. It raises the
     * byte array inline limit from 4000 to 32767 and is passed to connection.exceedsInlineLimit
     * for strings and streams.
     */
    boolean hasBeginBlock;

    //-- lob parameter support
    boolean hasLobParams = false;
    /**
     * Stays null on the temporary-lob path. Once set, executeInternal skips the setup branch and
     * reuses the returning fields on every later execution.
     */
    String returningSqlText = null;
    String returningNativeSql = null;
    BindParameters returningParams = null;
    /**
     * Cached statement kind from ConnectionContext.getStatementKind. -1 means not yet fetched;
     * extractTableName and parseDmlColumns accept 2 for insert and 6 for update.
     */
    int sqlStatementKind = -1;
    /**
     * Table name, lob column names and their value texts, cached across executions. The two
     * vectors are filtered in place to the columns whose value is "?".
     */
    String lobTableName;
    Vector lobColumnNames;
    Vector lobColumnValues;
    //--

    static final int CURSOR_TYPE = 1234;
    /**
     * These codes, like CURSOR_TYPE, are the driver's own bind type codes for setParameter, not
     * java.sql.Types values.
     */
    static final int NUMBER_TYPE = 1;
    static final int DOUBLE_TYPE = 3;
    static final int DECIMAL_TYPE = 4;
    static final int STRING_TYPE = 5;
    static final int BYTES_TYPE = 6;
    static final int DATE_TYPE = 7;
    static final int TIMESTAMP_TYPE = 8;
    static final int ASCII_STREAM_TYPE = 9;
    static final int UNICODE_STREAM_TYPE = 10;
    static final int BINARY_STREAM_TYPE = 11;
    static final int CHAR_STREAM_TYPE = 12;
    static final int BLOB_TYPE = 13;
    static final int CLOB_TYPE = 14;
    static final int TIME_TYPE = 15;

    static final Long ZERO_LONG = new Long(0L);
    static final Long ONE_LONG = new Long(1L);

    /**
     * TYPE_FORWARD_ONLY with CONCUR_READ_ONLY takes the plain forward path. TYPE_SCROLL_INSENSITIVE
     * uses a cached result set. Every other combination uses a
     * scrollable result set. Non-select statements always run on the plain path.
     */
    public boolean execute() throws java.sql.SQLException {
        // Throwable is caught so that runtime errors from the helpers also reach the caller as
        // SQLExceptions.
        try {
            boolean result;
            // Forward-only read-only needs no cursor caching, so it goes straight through
            // executeInternal with result set kind 1.
            if (this.resultSetType == ResultSet.TYPE_FORWARD_ONLY && this.resultSetConcurrency == ResultSet.CONCUR_READ_ONLY) {
                result = this.executeForwardOnly();
            } else if (this.resultSetType == ResultSet.TYPE_SCROLL_INSENSITIVE) {
                // A scroll-insensitive read-only statement is always cached, whether or not the
                // statement is a select.
                if (this.resultSetConcurrency == ResultSet.CONCUR_READ_ONLY) {
                    result = this.executeCached(null);
                } else {
                    Vector updateInfo;
                    // findUpdatableColumns is only consulted for selects. An updatable request on
                    // a non-select runs forward-only, because it cannot yield a result set to
                    // update.
                    if (this.isSelect()) {
                        updateInfo = OraStatementBase.findUpdatableColumns(this.connection, this.sqlText, this.params);
                        // A null result from findUpdatableColumns is taken to mean the select
                        // cannot be updated. The statement then runs cached and read-only instead
                        // of failing.
                        if (updateInfo == null) {
                            this.logMessage("Downgrade resultset to ResultSet.TYPE_SCROLL_INSENSITIVE / ResultSet.CONCUR_READ_ONLY.");
                            result = this.executeCached(null);
                        } else {
                            result = this.executeCached(updateInfo);
                        }
                    } else {
                        result = this.executeForwardOnly();
                    }
                }
            } else {
                // Reached for TYPE_SCROLL_SENSITIVE, and for TYPE_FORWARD_ONLY with
                // CONCUR_UPDATABLE. Both use the scrollable result set kind when update
                // information is available.
                Vector updateInfo;
                if (this.isSelect()) {
                    updateInfo = OraStatementBase.findUpdatableColumns(this.connection, this.sqlText, this.params);
                    if (updateInfo == null) {
                        this.logMessage("Downgrade resultset to ResultSet.TYPE_SCROLL_INSENSITIVE / ResultSet.CONCUR_READ_ONLY.");
                        result = this.executeCached(null);
                    } else if (this.resultSetConcurrency == ResultSet.CONCUR_READ_ONLY) {
                        // The updatable flag follows the requested concurrency. A read-only
                        // scroll-sensitive select still goes through the scrollable path.
                        result = this.executeScrollable(updateInfo, false);
                    } else {
                        result = this.executeScrollable(updateInfo, true);
                    }
                } else {
                    result = this.executeForwardOnly();
                }
            }

            return result;
        } catch (Throwable t) {
            // OraDriver.toSQLException turns any failure into the SQLException required by the
            // JDBC signature.
            throw OraDriver.toSQLException(t);
        }
    }

    /**
     * Follows the same type and concurrency dispatch as execute, but requires a result set: each
     * query helper throws if execution produced none. Unlike execute, it does not test isSelect
     * before calling findUpdatableColumns. When the updatable lookup returns null, it can also
     * build a temporary-table result set.
     */
    public ResultSet executeQuery() throws java.sql.SQLException {
        try {
            ResultSet result;
            if (this.resultSetType == ResultSet.TYPE_FORWARD_ONLY && this.resultSetConcurrency == ResultSet.CONCUR_READ_ONLY) {
                result = this.queryForwardOnly();
            } else if (this.resultSetType == ResultSet.TYPE_SCROLL_INSENSITIVE) {
                if (this.resultSetConcurrency == ResultSet.CONCUR_READ_ONLY) {
                    result = this.queryCached(null);
                } else {
                    Vector updateInfo = OraStatementBase.findUpdatableColumns(this.connection, this.sqlText, this.params);
                    // The "tables" connection property defaults to "false". Only the exact string
                    // "true" selects the temporary-table result set over the read-only cached
                    // downgrade.
                    if (updateInfo == null && this.connection.properties.getProperty("tables", "false").equals("true")) {
                        this.logMessage("Creating temporary table resultset.");
                        // The temporary-table result set gets the prepared SQL, the requested type
                        // and concurrency, and the current bind values.
                        result = this.createTemporaryTableResultSet(this.connection, this.preparedSqlText, this.resultSetType, this.resultSetConcurrency, this.params);
                    } else if (updateInfo == null) {
                        this.logMessage("Downgrade resultset to ResultSet.TYPE_SCROLL_INSENSITIVE / ResultSet.CONCUR_READ_ONLY.");
                        result = this.queryCached(null);
                    } else {
                        result = this.queryCached(updateInfo);
                    }
                }
            } else {
                // Covers scroll-sensitive, and forward-only updatable, queries. The order of the
                // branches matters: the temporary-table option is tried before the read-only
                // downgrade.
                Vector updateInfo = OraStatementBase.findUpdatableColumns(this.connection, this.sqlText, this.params);
                if (updateInfo == null && this.connection.properties.getProperty("tables", "false").equals("true")) {
                    this.logMessage("Creating temporary table resultset.");
                    result = this.createTemporaryTableResultSet(this.connection, this.preparedSqlText, this.resultSetType, this.resultSetConcurrency, this.params);
                } else if (updateInfo == null) {
                    this.logMessage("Downgrade resultset to ResultSet.TYPE_SCROLL_INSENSITIVE / ResultSet.CONCUR_READ_ONLY.");
                    result = this.queryCached(null);
                } else if (this.resultSetConcurrency == ResultSet.CONCUR_READ_ONLY) {
                    result = this.queryScrollable(updateInfo, false);
                } else {
                    result = this.queryScrollable(updateInfo, true);
                }
            }

            return result;
        } catch (Throwable t) {
            throw OraDriver.toSQLException(t);
        }
    }

    /**
     * Follows execute's dispatch but returns results[1], the update count. Each update helper
     * throws when the statement produced a result set instead, so a select passed here fails after
     * it has run.
     */
    public int executeUpdate() throws java.sql.SQLException {
        try {
            int result;
            if (this.resultSetType == ResultSet.TYPE_FORWARD_ONLY && this.resultSetConcurrency == ResultSet.CONCUR_READ_ONLY) {
                result = this.updateForwardOnly();
            } else if (this.resultSetType == ResultSet.TYPE_SCROLL_INSENSITIVE) {
                if (this.resultSetConcurrency == ResultSet.CONCUR_READ_ONLY) {
                    // A scroll-insensitive read-only update still goes through the cached helper.
                    // For a plain DML statement it only returns the count.
                    result = this.updateCached(null);
                } else if (this.isSelect()) {
                    Vector updateInfo = OraStatementBase.findUpdatableColumns(this.connection, this.sqlText, this.params);
                    if (updateInfo == null) {
                        this.logMessage("Downgrade resultset to ResultSet.TYPE_SCROLL_INSENSITIVE / ResultSet.CONCUR_READ_ONLY.");
                        result = this.updateCached(null);
                    } else {
                        result = this.updateCached(updateInfo);
                    }
                } else {
                    result = this.updateForwardOnly();
                }
            } else if (this.isSelect()) {
                // An updatable request on a select still runs the scrollable or cached helper. The
                // helper then throws, because a select returns a result set.
                Vector updateInfo = OraStatementBase.findUpdatableColumns(this.connection, this.sqlText, this.params);
                if (updateInfo == null) {
                    this.logMessage("Downgrade resultset to ResultSet.TYPE_SCROLL_INSENSITIVE / ResultSet.CONCUR_READ_ONLY.");
                    result = this.updateCached(null);
                } else if (this.resultSetConcurrency == ResultSet.CONCUR_READ_ONLY) {
                    result = this.updateScrollable(updateInfo, false);
                } else {
                    result = this.updateScrollable(updateInfo, true);
                }
            } else {
                result = this.updateForwardOnly();
            }

            return result;
        } catch (Throwable t) {
            throw OraDriver.toSQLException(t);
        }
    }

    /**
     * Maps a java.sql.Types code to the typed setter that stores null with the matching bind type.
     * Integer-like types are stored directly as a null NUMBER_TYPE value, and BLOB and CLOB nulls
     * go through setBlob and setClob.
     */
    public void setNull(int parameterIndex, int sqlType) throws java.sql.SQLException {
        // OraDriver.CURSOR binds an empty placeholder as a cursor, and any other type throws. DATE,
        // TIME and TIMESTAMP nulls are all bound through setDate, and ARRAY and REF end in
        // notSupported.
        switch (sqlType) {
            case OraDriver.CURSOR:
                // The placeholder value is a fresh non-null Object, and OraDriver.CURSOR fills the
                // sql-type slot of setParameter, unlike the other setters, which pass 0 there.
                this.params.setParameter(parameterIndex - 1, CURSOR_TYPE, new Object(), 0, OraDriver.CURSOR, 0);
                break;
            case Types.BIT:
            case Types.TINYINT:
            case Types.BIGINT:
            case Types.INTEGER:
            case Types.SMALLINT:
                this.params.setParameter(parameterIndex - 1, NUMBER_TYPE, null, 0, 0, 0);
                break;
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.BINARY:
                // setBytes with null always takes the inline branch, so a null binary is stored as
                // a null BYTES_TYPE value.
                this.setBytes(parameterIndex, null);
                break;
            case Types.LONGVARCHAR:
            case Types.NULL:
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.OTHER:
                // Types.NULL and Types.OTHER are both bound as a null string.
                this.setString(parameterIndex, null);
                break;
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
                // setBigDecimal stores null as DECIMAL_TYPE for all five floating and fixed-point
                // codes.
                this.setBigDecimal(parameterIndex, null);
                break;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                this.setDate(parameterIndex, null);
                break;
            case Types.ARRAY:
                this.setArray(parameterIndex, null);
                break;
            case Types.BLOB:
                this.setBlob(parameterIndex, (Blob)null);
                break;
            case Types.CLOB:
                this.setClob(parameterIndex, (Clob)null);
                break;
            case Types.REF:
                this.setRef(parameterIndex, null);
                break;
            default:
                // Any code not listed above, such as Types.STRUCT, ends here with a driver
                // exception that names the numeric type.
                throw OraDriver.createDriverException("Unknown or unsupported SQL type. <" + sqlType + ">");
        }

    }

    /**
     * Booleans are bound as numbers: true becomes 1 and false becomes 0, through setLong.
     */
    public void setBoolean(int parameterIndex, boolean x) throws java.sql.SQLException {
        this.setLong(parameterIndex, x ? 1L : 0L);
    }

    /**
     * Byte, short and int values are widened to long and stored as NUMBER_TYPE, so for example
     * (byte)-5 binds as the Long -5.
     */
    public void setByte(int parameterIndex, byte x) throws java.sql.SQLException {
        this.setLong(parameterIndex, x);
    }

    public void setShort(int parameterIndex, short x) throws java.sql.SQLException {
        this.setLong(parameterIndex, x);
    }

    public void setInt(int parameterIndex, int x) throws java.sql.SQLException {
        this.setLong(parameterIndex, x);
    }

    /**
     * The 1-based index becomes the 0-based slot, so parameterIndex 1 fills slot 0. The value is
     * boxed as a Long.
     */
    public void setLong(int parameterIndex, long x) throws java.sql.SQLException {
        this.params.setParameter(parameterIndex-1, NUMBER_TYPE, new Long(x), 0, 0, 0);
    }

    /**
     * The float is widened to double before binding, so 0.1f is stored as 0.10000000149011612 and
     * not as 0.1.
     */
    public void setFloat(int parameterIndex, float x) throws java.sql.SQLException {
        this.params.setParameter(parameterIndex - 1, DOUBLE_TYPE, new Double(x), 0, 0, 0);
    }

    public void setDouble(int parameterIndex, double x) throws java.sql.SQLException {
        this.params.setParameter(parameterIndex-1, DOUBLE_TYPE, new Double(x), 0, 0, 0);
    }

    /**
     * A BigDecimal, including null, is stored as it stands under DECIMAL_TYPE. Its scale is not
     * passed separately.
     */
    public void setBigDecimal(int parameterIndex, BigDecimal x) throws java.sql.SQLException {
        this.params.setParameter(parameterIndex - 1, DECIMAL_TYPE, x, 0, 0, 0);
    }

    /**
     * The length test uses x.length() in chars. A string over the connection's inline limit is
     * re-sent through setCharacterStream with a StringReader of the same length, so it may end up
     * as a Clob or a char stream.
     */
    public void setString(int parameterIndex, String x) throws java.sql.SQLException {
        //-- long strings are passed as character streams
        if( x == null || !this.connection.exceedsInlineLimit(this.hasBeginBlock, x.length()) )
        {
            this.params.setParameter(parameterIndex-1, STRING_TYPE, x, 0, 0, 0);
        } else {
            this.setCharacterStream(parameterIndex, new StringReader(x), x.length());
        }
    }

    /**
     * Arrays of up to 4000 bytes are always bound inline. With a begin block the inline limit
     * rises to 32767, and anything longer goes as a stream. For example, 5000 bytes are inline in
     * a PL/SQL block but streamed otherwise, and 40000 bytes are always streamed.
     */
    public void setBytes(int parameterIndex, byte[] x) throws java.sql.SQLException {
        //-- long byte arrays are passed as binary streams
        if (x == null || (x.length <= 4000 || this.hasBeginBlock) && x.length <= 32767)
        {
            this.params.setParameter(parameterIndex-1, BYTES_TYPE, x, 0, 0, 0);
        } else {
            // The array is wrapped, not copied, and its length is passed along, so setBinaryStream
            // may turn it into an InputStreamBlob.
            ByteArrayInputStream bais = new ByteArrayInputStream(x);
            this.setBinaryStream(parameterIndex, bais, x.length);
        }
    }

    /**
     * A java.sql.Date, including null, is stored under DATE_TYPE. setNull also routes TIME and
     * TIMESTAMP nulls here.
     */
    public void setDate(int parameterIndex, Date x) throws java.sql.SQLException {
        this.params.setParameter(parameterIndex - 1, DATE_TYPE, x, 0, 0, 0);
    }

    public void setTime(int parameterIndex, Time x) throws java.sql.SQLException {
        this.params.setParameter(parameterIndex - 1, TIME_TYPE, x, 0, 0, 0);
    }

    /**
     * The Timestamp is stored as given, nanos included. Only the Calendar overload converts the
     * value first.
     */
    public void setTimestamp(int parameterIndex, Timestamp x) throws java.sql.SQLException {
        this.params.setParameter(parameterIndex-1, TIMESTAMP_TYPE, x, 0, 0, 0);
    }

    /**
     * length counts bytes. Over the inline limit, and with lob objects enabled, the stream is
     * decoded as ISO8859_1, so each byte becomes exactly one char, and it is bound as a Clob of
     * length chars. Otherwise the raw stream is stored with its length.
     */
    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws java.sql.SQLException {

        if( this.connection.exceedsInlineLimit(this.hasBeginBlock, length) )
        {
            if( this.connection.useLobObjects && x != null )
            {
                InputStreamReader reader;
                try
                {   //-- convert input stream to character stream
                    // ISO8859_1 maps every byte value to one char, so the char count equals the
                    // byte length given to ReaderClob.
                    reader = new InputStreamReader(x, "ISO8859_1");
                }
                catch( Throwable t )
                {   //-- (throw an sql exception if conversion fails)
                    throw OraDriver.toSQLException(t);
                }

                //-- set the character stream via the clob
                this.setClob(parameterIndex, new ReaderClob(reader, length));
            }
            else
            {   //-- store the inputstream as-is
                // A null stream also lands here, with the given length, because the Clob branch
                // requires a non-null stream.
                this.params.setParameter(parameterIndex - 1, ASCII_STREAM_TYPE, x, length, 0, 0);
            }
        }
        else
        {
            // Within the limit, up to length bytes of the stream are read and bound as a string. A
            // length of 0 binds an empty string.
            String s;
            try
            {   //-- read raw bytes and produce an ISO8859_1 string
                // The bytes are decoded one to one into chars, so a byte 0xE9 becomes the char
                // U+00E9.
                s = new String(OraConnection.readStream(x, length), "ISO8859_1");
            }
            catch( Throwable t )
            {
                throw OraDriver.toSQLException(t);
            }
            this.params.setParameter(parameterIndex-1, STRING_TYPE, s, 0, 0, 0);
        }
    }

    /**
     * The stream is read as UTF-16 big-endian in both branches. Within the inline limit the
     * decoded text is bound as a string; over it, the text becomes a Clob when lob objects are
     * enabled, or the raw stream is stored.
     */
    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws java.sql.SQLException {

        if( !this.connection.exceedsInlineLimit(this.hasBeginBlock, length) )
        {
            try
            {   //-- convert input stream to a buffer
                // Each pair of bytes is read big-endian. For example, 0x00 0x41 gives 'A'. The
                // length counts bytes, so a trailing odd byte is dropped.
                byte[] buffer = OraConnection.readStream(x, length);
                //-- combine big-endian byte pairs into chars
                char[] utf16 = new char[buffer.length / 2];
                for (int i=0; i<utf16.length; i++)
                    utf16[i] = (char)(((0xFF & buffer[i*2]) << 8) + (0xFF &
                            buffer[(i*2) + 1]));
                //-- create new string
                String s = new String(utf16);

                // The decoded text is stored as a plain STRING_TYPE value, not passed back through
                // setString.
                this.params.setParameter(parameterIndex - 1, STRING_TYPE, s, 0, 0, 0);
            }
            catch( Throwable t )
            {
                throw OraDriver.toSQLException(t);
            }
        }
        else
        {
            // A null stream skips decoding and is stored as a null UNICODE_STREAM_TYPE value.
            if( this.connection.useLobObjects && x != null )
            {
                CharArrayReader car;
                try
                {   //-- convert input stream to a buffer
                    // Here too length counts bytes, two for each character.
                    byte[] buffer = OraConnection.readStream(x, length);
                    //-- combine big-endian byte pairs into chars
                    char[] utf16 = new char[buffer.length / 2];
                    for (int i=0; i<utf16.length; i++)
                        utf16[i] = (char)(((0xFF & buffer[i*2]) << 8) + (0xFF &
                                buffer[(i*2) + 1]));
                    //-- convert character array into a character stream
                    car = new CharArrayReader(utf16);
                }
                catch( Throwable t )
                {   //-- (throw an sql exception if conversion fails)
                    throw OraDriver.toSQLException(t);
                }

                //-- set the char stream via the clob
                this.setClob(parameterIndex, new ReaderClob(car, length / 2));
            }
            else
            {   //-- store the inputstream as-is
                // The stream is stored raw with its byte length, and the pairing into chars is
                // left to whoever reads the stream.
                this.params.setParameter(parameterIndex-1, UNICODE_STREAM_TYPE, x, length, 0, 0);
            }
        }
    }

    /**
     * No inline limit is applied here. With lob objects enabled, any non-null stream, even a short
     * one, becomes an InputStreamBlob and is bound under BLOB_TYPE.
     */
    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws java.sql.SQLException {

        if( this.connection.useLobObjects && x != null )
        {
            this.setBlob(parameterIndex, new InputStreamBlob(x, length));
        }
        else
        {   //-- store the inputstream as-is
            // This branch also takes null streams and the case where lob objects are disabled.
            // length is stored with the stream.
            this.params.setParameter(parameterIndex-1, BINARY_STREAM_TYPE, x, length, 0, 0);
        }
    }

    /**
     * Delegates to params.clear. The prepared SQL and the cached lob fields are left as they are.
     */
    public void clearParameters() throws java.sql.SQLException {
        this.params.clear();
    }

    /**
     * Converts x according to targetSqlType. A case that cannot handle the object's class breaks
     * out to the IM001 exception at the end. scale is passed to setParameter only for numeric
     * targets, and the 3-argument overload sends 123456789 when there is no scale.
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws java.sql.SQLException {
        try
        {
            if( x == null )
            {
                // A null value skips all conversion and binds a typed null. The target type
                // therefore has to be one that setNull knows.
                this.setNull(parameterIndex, targetSqlType);
                return;
            }

            switch (targetSqlType)
            {
                // BIT accepts strings and numbers as well as Booleans. Anything else, such as a
                // Date, falls through to the unsupported-type exception.
                case Types.BIT:
                {
                    if( x instanceof String )
                    {
                        try
                        {
                            // A numeric string is tested against zero: "0" gives false, while "2"
                            // and "-1" give true.
                            int val = Integer.parseInt((String) x);
                            x = val == 0 ? Boolean.FALSE : Boolean.TRUE;
                        }
                        catch( Exception e )
                        {
                            // A non-numeric string uses Boolean's string rule, so "TRUE" in any
                            // case gives true and "yes" gives false.
                            x = new Boolean((String) x);
                        }
                    }
                    else if( x instanceof Number )
                    {
                        // intValue truncates, so a Double 0.5 becomes 0 and binds as false, while
                        // 1.9 becomes 1 and binds as true.
                        int val = ((Number) x).intValue();
                        x = val == 0 ? Boolean.FALSE : Boolean.TRUE;
                    }

                    if( x instanceof Boolean )
                    {
                        this.setBoolean(parameterIndex, ((Boolean) x).booleanValue());
                        return;
                    }
                    break;
                }

                case Types.TINYINT:
                case Types.BIGINT:
                case Types.NUMERIC:
                case Types.DECIMAL:
                case Types.INTEGER:
                case Types.SMALLINT:
                case Types.FLOAT:
                case Types.REAL:
                case Types.DOUBLE:

                    // A Number is bound by target type: integer targets use NUMBER_TYPE, floating
                    // targets use DOUBLE_TYPE, and NUMERIC or DECIMAL choose by the value's class.
                    // The value object itself is stored, not a converted copy.
                    if (x instanceof Number)
                    {
                        switch (targetSqlType)
                        {
                            case Types.TINYINT:
                            case Types.BIGINT:
                            case Types.INTEGER:
                            case Types.SMALLINT:
                            {
                                this.params.setParameter(parameterIndex-1, NUMBER_TYPE, x, 0, 0, scale);
                                return;
                            }
                            case Types.NUMERIC:
                            case Types.DECIMAL:
                            {
                                // Double and Float values keep their binary form under NUMERIC or
                                // DECIMAL. Integers, Longs, BigDecimals and other Numbers are
                                // stored as DECIMAL_TYPE.
                                if( (x instanceof Double) || (x instanceof Float)
                                )
                                {
                                    this.params.setParameter(parameterIndex-1, DOUBLE_TYPE, x, 0, 0, scale);
                                }
                                else
                                {
                                    this.params.setParameter(parameterIndex-1, DECIMAL_TYPE, x, 0, 0, scale);
                                }

                                return;
                            }

                            case Types.FLOAT:
                            case Types.REAL:
                            case Types.DOUBLE:
                            {
                                this.params.setParameter(parameterIndex-1, DOUBLE_TYPE, x, 0, 0, scale);
                                return;
                            }

                            default:
                                break;
                        }
                    }

                    // A string is bound numerically. Text containing E or e is parsed as a double,
                    // so "1.5E3" binds 1500.0, while "ABCDE" fails to parse and is bound as a
                    // string.
                    if( x instanceof String )
                    {   //-- check for scientific notation
                        if( (x.toString().indexOf('E') != -1
                        ) || x.toString().indexOf('e') != -1 )
                        {
                            try
                            {
                                Double d = new Double((String) x);
                                this.params.setParameter(parameterIndex-1, DOUBLE_TYPE, d, 0, 0, scale);
                            }
                            catch( NumberFormatException e )
                            {   //-- pass as string
                                this.params.setParameter(parameterIndex-1, STRING_TYPE, x, 0, 0, scale);
                            }
                        }
                        else   // String, but not scientific
                        {
                            // Other strings, such as "12.50", are stored unparsed under
                            // DECIMAL_TYPE with the given scale.
                            this.params.setParameter(parameterIndex-1, DECIMAL_TYPE, x, 0, 0, scale);
                        }

                        return;
                    }

                    // A Boolean given for a numeric target binds as 1 or 0, the same as
                    // setBoolean.
                    if( x instanceof Boolean )
                    {
                        this.setBoolean(parameterIndex, ((Boolean) x).booleanValue());
                        return;
                    }
                    break;

                // A stream's length comes from available(), which counts only the bytes readable
                // without blocking. A byte array under LONGVARBINARY is always streamed, whatever
                // its size.
                case Types.LONGVARBINARY:
                case Types.VARBINARY:
                case Types.BINARY:
                    if( x instanceof InputStream )
                    {
                        this.setBinaryStream(parameterIndex, (InputStream) x, ((InputStream) x).available());
                    }
                    else if( x instanceof byte[] )
                    {
                        if( targetSqlType == Types.LONGVARBINARY )
                            this.setBinaryStream(parameterIndex, new ByteArrayInputStream((byte[]) x), ((byte[]) x).length);
                        else
                            this.setBytes(parameterIndex, (byte[]) x);
                    }
                    else
                    {
                        // Other objects are bound by their toString text, encoded with the
                        // platform default charset that String.getBytes uses.
                        this.setBytes(parameterIndex, x.toString().getBytes());
                    }
                    return;

                case Types.LONGVARCHAR:
                case Types.CHAR:
                case Types.VARCHAR:
                    // A stream under a character target goes to setAsciiStream, which reads it as
                    // ISO8859_1, with available() as its length.
                    if( x instanceof InputStream )
                    {
                        this.setAsciiStream(parameterIndex, (InputStream) x, ((InputStream) x).available());
                    }
                    else
                    {
                        // Any non-stream object, a number included, is bound as its toString text.
                        this.setString(parameterIndex, x.toString());
                    }

                    return;

                case Types.DATE:
                case Types.TIME:
                case Types.TIMESTAMP:
                    // The checks run in order, so a java.sql.Date binds as DATE_TYPE even under a
                    // TIMESTAMP target. A Timestamp, which extends java.util.Date, binds as
                    // DATE_TYPE under a DATE target and as TIMESTAMP_TYPE under a TIMESTAMP
                    // target.
                    if( x instanceof Date || targetSqlType == Types.DATE && x instanceof java.util.Date )
                    {
                        this.params.setParameter(parameterIndex-1, DATE_TYPE, x, 0, 0, 0);
                        return;
                    }

                    if( x instanceof Time || targetSqlType == Types.TIME && x instanceof java.util.Date )
                    {
                        this.params.setParameter(parameterIndex-1, TIME_TYPE, x, 0, 0, 0);
                        return;
                    }

                    // Any remaining java.util.Date, such as a plain java.util.Date under a
                    // TIMESTAMP target, is bound as TIMESTAMP_TYPE.
                    if( x instanceof java.util.Date )
                    {
                        this.params.setParameter(parameterIndex-1, TIMESTAMP_TYPE, x, 0, 0, 0);
                        return;
                    }

                    // A string has to match the JDBC escape form of the valueOf method it is given
                    // to, for example "2000-01-31" for DATE. A mismatch throws
                    // IllegalArgumentException, which the outer catch converts.
                    if( x instanceof String )
                    {
                        switch (targetSqlType)
                        {
                            case Types.DATE:
                                this.setDate(parameterIndex, Date.valueOf((String) x));
                                return;
                            case Types.TIME:
                                this.setTime(parameterIndex, Time.valueOf((String) x));
                                return;
                            case Types.TIMESTAMP:
                                this.setTimestamp(parameterIndex, Timestamp.valueOf((String) x));
                                return;
                            default:
                                break;
                        }
                    }
                    break;

                case Types.JAVA_OBJECT:
                {   //-- serialize the object into a byte array
                    // The object is written with Java serialization. A value that is not
                    // Serializable throws NotSerializableException, which is converted below. The
                    // bytes then go through setBytes, so a large object may be streamed.
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    (new ObjectOutputStream(bytes)).writeObject(x);
                    this.setBytes(parameterIndex, bytes.toByteArray());
                    return;
                }

                case Types.BLOB:
                    // BLOB and CLOB targets accept only objects that already implement Blob or
                    // Clob. Streams and arrays fall through to the exception.
                    if (x instanceof Blob)
                    {
                        this.setBlob(parameterIndex, (Blob)x);
                        return;
                    }
                    break;

                case Types.CLOB:
                    if (x instanceof Clob)
                    {
                        this.setClob(parameterIndex, (Clob)x);
                        return;
                    }
                    break;

                default:
                    break;
            }

            // The exception carries SQLState IM001 and names the index, the value's class and the
            // target type. Because it is thrown inside the try, it also passes through
            // toSQLException.
            throw new java.sql.SQLException("Not supported type with setObject(" + parameterIndex + ',' + x.getClass().getName() + ',' + targetSqlType + ')', "IM001");
        }
        catch( Throwable t )
        {
            throw OraDriver.toSQLException(t);
        }
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType) throws java.sql.SQLException {
        //-- 123456789 marks a missing scale
        this.setObject(parameterIndex, x, targetSqlType, 123456789);
    }

    /**
     * Chooses the binding from the value's runtime class alone. The tests run in order, so
     * Timestamp is checked after Date without conflict, because neither class extends the other. A
     * class not listed, such as Character, gets an "Unsupported object" exception.
     */
    public void setObject(int parameterIndex, Object x) throws java.sql.SQLException
    {
        try
        {
            if( x == null )
            {   //-- param values of null are cast to string
                // A null with no type information is bound as a null string.
                this.setString(parameterIndex, null);
            }
            else if( x instanceof String )
            {
                this.setString(parameterIndex, (String) x);
            }
            else if( x instanceof byte[] )
            {
                this.setBytes(parameterIndex, (byte[]) x);
            }
            else if( (x instanceof Byte) || (x instanceof Short) || (x instanceof Integer) || (x instanceof Long
            ) )
            {
                // Byte, Short, Integer and Long objects are stored as they are under NUMBER_TYPE,
                // without widening them to Long first.
                this.params.setParameter(parameterIndex-1, NUMBER_TYPE, x, 0, 0, 0);
            }
            else if( x instanceof Boolean )
            {
                this.setBoolean(parameterIndex, ((Boolean) x).booleanValue());
            }
            else if( (x instanceof Float) || (x instanceof Double) )
            {   //-- retain native float/double (do not bigdecimalize)
                this.params.setParameter(parameterIndex-1, DOUBLE_TYPE, x, 0, 0, 0);
            }
            else if( x instanceof BigDecimal )
            {
                this.setBigDecimal(parameterIndex, (BigDecimal) x);
            }
            else if( x instanceof BigInteger )
            {
                // A BigInteger becomes a BigDecimal with scale 0, so 12345 binds as DECIMAL 12345.
                this.setBigDecimal(parameterIndex, new BigDecimal((BigInteger) x));
            }
            else if( x instanceof Date )
            {
                this.setDate(parameterIndex, (Date) x);
            }
            else if( x instanceof Time )
            {
                this.setTime(parameterIndex, (Time) x);
            }
            else if( x instanceof Timestamp )
            {
                this.setTimestamp(parameterIndex, (Timestamp) x);
            }
            else if( x instanceof InputStream )
            {
                // The stream's length comes from available(), the bytes readable without blocking
                // at call time.
                this.setBinaryStream(parameterIndex, (InputStream) x, ((InputStream) x).available());
            }
            else if( x instanceof Blob )
            {
                this.setBlob(parameterIndex, (Blob) x);
            }
            else if( x instanceof Clob )
            {
                this.setClob(parameterIndex, (Clob) x);
            }
            else
            {
                throw OraDriver.createDriverException("Unsupported object. <" + x.getClass().getName() + ">");
            }
        }
        catch( Throwable t )
        {
            throw OraDriver.toSQLException(t);
        }
    }

    /**
     * Delegates to params.addBatch. executeBatch later reads the number of queued rows back
     * through getBatchSize.
     */
    public void addBatch() throws java.sql.SQLException {
        this.params.addBatch();
    }

    /**
     * length counts chars, and the same connection.exceedsInlineLimit test as setString decides
     * which of the two ways the reader is bound.
     */
    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws java.sql.SQLException
    {

        // Over the inline limit, the reader becomes a Clob when lob objects are enabled, or else
        // is stored as a stream. Within the limit up to length chars are read and bound as a
        // string.
        if( this.connection.exceedsInlineLimit(this.hasBeginBlock, length) )
        {
            if( this.connection.useLobObjects && reader != null )
            {   //-- set the char stream via the clob
                // A null reader cannot become a Clob, so it takes the char-stream branch.
                this.setClob(parameterIndex, new ReaderClob(reader, length));
            }
            else
            {   //-- char stream
                this.params.setParameter(parameterIndex-1, CHAR_STREAM_TYPE, reader, length, 0, 0);
            }
        }
        else
        {
            String data;
            try
            {   //-- read contents and write as a string
                // OraConnection.readReader consumes the reader here, so a statement executed twice
                // binds the same text both times.
                data = OraConnection.readReader(reader, length);
            }
            catch( Throwable t )
            {
                throw OraDriver.toSQLException(t);
            }
            this.params.setParameter(parameterIndex-1, STRING_TYPE, data, 0, 0, 0);
        }
    }

    public void setRef(int parameterIndex, Ref x) throws java.sql.SQLException
    {
        // A REF value is never stored; the call is delegated to connection.notSupported.
        this.connection.notSupported("setRef( int, Ref )");
    }

    /**
     * Types.BLOB fills the sql-type slot. executeInternal looks for BLOB_TYPE and CLOB_TYPE values
     * when it decides how lob parameters are sent.
     */
    public void setBlob(int parameterIndex, Blob x) throws java.sql.SQLException
    {
        this.params.setParameter(parameterIndex - 1, BLOB_TYPE, x, 0, Types.BLOB, 0);
    }

    public void setClob(int parameterIndex, Clob x) throws java.sql.SQLException
    {
        // CLOB_TYPE values, ReaderClob wrappers from the stream setters included, are the ones
        // executeInternal swaps for temporary lobs or writes after execution.
        this.params.setParameter(parameterIndex - 1, CLOB_TYPE, x, 0, Types.CLOB, 0);
    }

    public void setArray(int parameterIndex, Array x) throws java.sql.SQLException
    {
        // ARRAY values, setNull with Types.ARRAY included, end in connection.notSupported.
        this.connection.notSupported("setArray( int, Array )");
    }

    /**
     * Describes the result columns without running the statement. A separate context is opened on
     * the prepared SQL with the current binds and closed in the finally block even when describing
     * fails. A null description returns null, as happens for statements with no result columns.
     */
    public ResultSetMetaData getMetaData() throws java.sql.SQLException
    {
        try
        {   //-- bind parameters are passed to ConnectionContext
            ConnectionContext cntx = ConnectionContext.create(this.connection, this.preparedSqlText, this.params);

            ColumnMetaData md;
            try
            {
                md = cntx.getMetaData();
            }
            finally
            {
                cntx.close();
            }

            return md == null ? null : new ResultSetMetaDataImpl(this.connection, md);
        }
        catch( Throwable t )
        {
            throw OraDriver.toSQLException(t);
        }
    }

    public void setDate(int parameterIndex, Date x, Calendar cal) throws java.sql.SQLException
    {
        // The Date is copied before it is shifted, so the caller's object is left unchanged. A
        // null calendar or a null date binds as setDate would.
        if( cal != null && x != null )
        {
            Date date = new Date(x.getTime());
            //-- adjust date for timezone
            date.setTime(date.getTime() - OraDriver.getTimeZoneOffset(date, cal));
            this.setDate(parameterIndex, date);
        }
        else
        {
            this.setDate(parameterIndex, x);
        }
    }

    public void setTime(int parameterIndex, Time x, Calendar cal) throws java.sql.SQLException
    {
        if( cal != null && x != null )
        {
            // The Time is copied and shifted by the same rule as setDate, so a null calendar
            // leaves the value unchanged.
            Time time = new Time(x.getTime());
            //-- adjust time for timezone
            time.setTime(time.getTime() - OraDriver.getTimeZoneOffset(time, cal));
            this.setTime(parameterIndex, time);
        }
        else
        {
            this.setTime(parameterIndex, x);
        }
    }

    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws java.sql.SQLException
    {
        // A fresh Calendar in cal's time zone is built, so the caller's calendar is not modified.
        // The Calendar itself, not a Timestamp, is stored under TIMESTAMP_TYPE.
        if( cal != null && x != null )
        {   //-- pass a calendar in the requested timezone carrying the milliseconds
            cal = Calendar.getInstance(cal.getTimeZone());
            cal.setTime(x);
            // Calendar holds only milliseconds, so the nanos are truncated: 123456789 nanos become
            // 123 ms.
            cal.set(Calendar.MILLISECOND, x.getNanos() / 1000000);
            this.params.setParameter(parameterIndex - 1, TIMESTAMP_TYPE, cal, 0, 0, 0);
        }
        else
        {
            this.setTimestamp(parameterIndex, x);
        }
    }

    /**
     * typeName is ignored, and the call behaves like the two-argument setNull.
     */
    public void setNull(int parameterIndex, int sqlType, String typeName) throws java.sql.SQLException {
        this.setNull(parameterIndex, sqlType);
    }

    /**
     * Delegates to params.clearBatch, leaving the current single-row values in place.
     */
    public void clearBatch() throws java.sql.SQLException {
        this.params.clearBatch();
    }

    //-- batch update support
    public int[] executeBatch() throws java.sql.SQLException {
        // The size is read before the try, because the finally block clears the batch. With no
        // queued rows, the empty array is returned without executing.
        int batchSize = this.params.getBatchSize();
        int[] counts = new int[batchSize];
        int[] results;
        try {
            if (this.params.getBatchSize() == 0) {
                return counts;
            }
            results = this.executeInternal(true, 1, null, false);
        } catch (java.sql.SQLException e) {
            // The message, SQLState and vendor code of the SQLException are kept, but the per-row
            // counts are given as an empty array.
            throw new BatchUpdateException(e.getMessage(), e.getSQLState(), e.getErrorCode(), new int[0]);
        } catch (Throwable t) {
            this.connection.driver.logException(t);
            throw new BatchUpdateException("[OraDriver] Prepared batch statement fails.(" + t.getMessage() + ')', new int[0]);
        } finally {
            this.params.clearBatch();
        }

        // A result kind of 3 means the batch produced a result set. Every result set is closed and
        // the statement is reset to have no result before the exception is thrown.
        if (results[0] == 3) {
            for (int i = 0; i < this.resultSets.size(); i++)
                ((ResultSet)this.resultSets.elementAt(i)).close();
            this.resultSets.removeAllElements();
            this.hasResultSet = false;
            this.currentIndex = -1;
            this.updateCount = 0;
            throw new BatchUpdateException("[OraDriver] Prepared batch statement attempts to return a resultset.", new int[0]);
        }

        //-- individual counts are unknown
        for (int i = 0; i < counts.length; ++i) {
            // Per-row counts are not available from a batch execution.
            counts[i] = Statement.SUCCESS_NO_INFO;
        }

        // The per-row counts are returned as SUCCESS_NO_INFO, and the statement-level count is
        // reset to 0.
        this.updateCount = 0;
        return counts;
    }

    /**
     * Result set kind 2 selects CachedResultSet. updateInfo decides whether it is built with
     * update support.
     */
    boolean executeCached(Vector updateInfo) throws Exception {
        int[] results = this.executeInternal(false, 2, updateInfo, false);
        return results[0] == 3;
    }

    /**
     * The cached result set built by executeInternal is at currentIndex, which executeInternal
     * sets to 0.
     */
    ResultSet queryCached(Vector updateInfo) throws Exception {
        this.executeInternal(false, 2, updateInfo, false);
        if (!this.hasResultSet) {
            throw OraDriver.createDriverException("Statement does not return a resultset as expected.");
        } else {
            return (ResultSet) this.resultSets.elementAt(this.currentIndex);
        }
    }

    /**
     * results[1] holds the update count that executeInternal reports.
     */
    int updateCached(Vector updateInfo) throws Exception {
        int[] results = this.executeInternal(false, 2, updateInfo, false);
        if (results[0] == 3) {
            throw OraDriver.createDriverException("Statement returns a resultset where an update count is expected.");
        } else {
            return results[1];
        }
    }

    /**
     * Kind 3 builds a ScrollableResultSet. updatable is passed through unchanged.
     */
    boolean executeScrollable(Vector updateInfo, boolean updatable) throws Exception {
        int[] results = this.executeInternal(false, 3, updateInfo, updatable);
        return results[0] == 3;
    }

    ResultSet queryScrollable(Vector updateInfo, boolean updatable) throws Exception {
        this.executeInternal(false, 3, updateInfo, updatable);
        if (!this.hasResultSet) {
            throw OraDriver.createDriverException("Statement does not return a resultset as expected.");
        } else {
            return (ResultSet) this.resultSets.elementAt(this.currentIndex);
        }
    }

    int updateScrollable(Vector updateInfo, boolean updatable) throws Exception {
        int[] results = this.executeInternal(false, 3, updateInfo, updatable);
        if (results[0] == 3) {
            throw OraDriver.createDriverException("Statement returns a resultset where an update count is expected.");
        } else {
            return results[1];
        }
    }

    /**
     * Validates the SQL at each conversion step and throws a driver exception if any of the three
     * forms is empty. Building BindParameters also yields the prepared SQL, whose text decides
     * hasBeginBlock.
     */
    OraclePreparedStatement(OraConnection connection, String sql) throws java.sql.SQLException
    {
        super(connection);

        // Surrounding whitespace is removed, so a string of only spaces is rejected as empty.
        sql = sql.trim();
        if( sql == null || sql.length() == 0 )
        {
            throw OraDriver.createDriverException("SQL string is null or have length 0.");
        }
        else
        {
            this.sqlText = sql;
            // The native form, not the caller's text, is what BindParameters parses.
            this.nativeSqlText = this.connection.nativeSQL(this.sqlText);
            if( this.nativeSqlText == null || this.nativeSqlText.length() == 0 )
            {
                throw OraDriver.createDriverException("Native SQL string is null or have length 0.");
            }
            else
            {
                this.params = new BindParameters(connection, this.nativeSqlText);
                this.preparedSqlText = this.params.getPreparedSql();
                if( this.preparedSqlText == null || this.preparedSqlText.length() == 0 )
                {
                    throw OraDriver.createDriverException("Prepared SQL string is null or have length 0.");
                }
                else
                {
                    // The test matches "begin" anywhere in the prepared SQL, in any case,
                    // including inside an identifier such as begin_date.
                    this.hasBeginBlock = OraConnection.indexOfIgnoreCase(this.preparedSqlText, "begin") >= 0;
                }
            }
        }
    }

    /**
     * Kind 1 builds a ForwardResultSet without update information.
     */
    boolean executeForwardOnly() throws Exception {
        int[] results = this.executeInternal(false, 1, null, false);
        return results[0] == 3;
    }

    /**
     * A statement that yields no result set, such as an update, throws after it has already run.
     */
    ResultSet queryForwardOnly() throws Exception {
        this.executeInternal(false, 1, null, false);
        if (!this.hasResultSet) {
            throw OraDriver.createDriverException("Statement does not return a resultset as expected.");
        } else {
            return (ResultSet) this.resultSets.elementAt(this.currentIndex);
        }
    }

    /**
     * A select passed here runs, and then its result set is reported as an error.
     */
    int updateForwardOnly() throws Exception {
        int[] results = this.executeInternal(false, 1, null, false);
        if (results[0] == 3) {
            throw OraDriver.createDriverException("Statement returns a resultset where an update count is expected.");
        } else {
            return results[1];
        }
    }

    /**
     * Returns an array in which results[0] is the outcome kind and results[1] the update count.
     * Kind 3 means a result set, and kind 47 means out-bind cursors may need turning into result
     * sets. resultSetKind chooses forward (1), cached (2) or scrollable (3) result sets. Lob
     * parameters go either through temporary lobs or through the rowid-returning wrapper, followed
     * by dbms_lob writes.
     */
    int[] executeInternal(boolean batch, int resultSetKind, Vector updateInfo, boolean updatable) throws Exception
    {

        // prepareExecute from the base class runs before any result set is touched.
        this.prepareExecute();

        //-- close previous resultsets
        int size = this.resultSets.size();
        // Earlier result sets are closed and removed, so currentIndex only ever refers to result
        // sets from this execution.
        for (int i=0; i<size; i++)
            ((ResultSet)this.resultSets.elementAt(i)).close();
        this.resultSets.removeAllElements();

        // The value reflects the lob parameters bound right now, so a statement re-executed
        // without lob values takes the plain path.
        this.hasLobParams = this.params.hasLobParameters();

        Vector lobs = null;
        // The parameters whose values are replaced by temporary lobs, each followed by the
        // caller's value, which is put back after execution for the next one.
        Vector lobValues = new Vector();
        // Setup runs only while no rowid wrapper exists. On protocol 6 and later the wrapper is
        // never built, so the temporary-lob swap is repeated on every execution.
        if (this.returningSqlText == null && this.hasLobParams)
        {
            // From protocol 6 on, each non-null Blob or Clob value that is not already a
            // LobLocator is replaced by a temporary lob for this run. Null values and existing
            // locators are sent as they are.
            if (this.connection.protocolVersion >= 6)
            {   //-- replace lob parameter values with temporary lobs
                int pcount = params.getParameterCount();

                if (!batch)
                {   //-- not executing as batch
                    for (int p=0; p<pcount; p++)
                    {
                        ParamValue param = this.params.getParameter(p);
                        int t = param.typeCode;
                        if (t == BLOB_TYPE || t == CLOB_TYPE)
                        {   //-- locate non-null lobs
                            Object val = param.value;
                            if (val != null && !(val instanceof LobLocator))
                            {
                                if (lobs == null)   //-- allocate lob list on demand
                                    lobs = new Vector();

                                //-- keep the temporary lob for release after execution
                                lobValues.addElement(param);
                                lobValues.addElement(val);
                                // The replacement is written into the shared ParamValue. The
                                // finally block after execution writes the original value back
                                // from lobValues.
                                param.value = this.connection.toTemporaryLob(val);
                                lobs.addElement(param.value);
                            }
                        }
                    }
                }
                else
                {   //-- executing as a batch
                    // Every queued row and every parameter is scanned in batch mode, so a batch of
                    // 3 rows with 2 Clob parameters can create up to 6 temporary lobs.
                    for (int b=0; batch && b<this.params.getBatchSize(); b++)
                        for (int p=0; p<pcount; p++)
                        {
                            ParamValue param = this.params.getBatchParameter(b,p);
                            int t = param.typeCode;
                            if (t == BLOB_TYPE || t == CLOB_TYPE)
                            {   //-- locate non-null lobs
                                Object val = param.value;
                                if (val != null && !(val instanceof LobLocator))
                                {
                                    if (lobs == null)   //-- allocate lob list on demand
                                        lobs = new Vector();

                                    //-- keep the temporary lob for release after execution
                                    lobValues.addElement(param);
                                    lobValues.addElement(val);
                                    param.value = this.connection.toTemporaryLob(val);
                                    lobs.addElement(param.value);
                                }
                            }
                        }
                }
                // Clearing the flag sends the statement through the plain path with params, which
                // now hold the temporary lobs.
                this.hasLobParams = false;
            }
            else
            {
                // Below protocol 6, DML without a begin block is wrapped to return the row's
                // rowid. For example, "insert into t(a) values(?)" becomes "begin insert into t(a)
                // values(?) returning rowid into ? ; end;" and the added last placeholder is
                // registered as a VARCHAR out parameter.
                if (OraConnection.indexOfIgnoreCase(this.nativeSqlText, "begin") < 0)
                {   //-- wrap the statement to obtain the rowid of the affected row
                    this.returningSqlText = "begin " + this.nativeSqlText + " returning rowid into ?; end;";
                    this.returningParams = new BindParameters(this.connection, this.returningSqlText);
                    this.returningNativeSql = this.returningParams.getPreparedSql();
                    this.returningParams.registerOutParameter(this.returningParams.count - 1, STRING_TYPE, Types.VARCHAR, 123456789);
                }
                else
                {
                    // Text that already contains "begin" is run as it stands, with params used as
                    // the returning parameters.
                    this.returningSqlText = this.sqlText;
                    this.returningNativeSql = this.nativeSqlText;
                    this.returningParams = this.params;
                }
            }
        }

        //-- copy values to the returning parameters
        if (this.hasLobParams)
        {
            // The current values are copied into the returning parameters from slot 0 onward,
            // together with the row count. When returningParams is params itself, the copy is onto
            // the same array.
            System.arraycopy(params.values, 0, this.returningParams.values, 0, params.values.length);
            this.returningParams.rowCount = this.params.rowCount;
        }

        // With tracing on, both the caller's SQL and the text actually executed are logged.
        if (this.connection.driver.isTracing())
        {
            this.connection.driver.logMessage(this.connection, this.sqlText);
            this.connection.driver.logMessage(this.connection, !this.hasLobParams ? this.preparedSqlText : this.returningNativeSql);
        }

        // The context is opened on the wrapped SQL when the rowid path is active, and on the
        // prepared SQL otherwise.
        ConnectionContext cntx = this.hasLobParams ? ConnectionContext.create(this.connection, this.returningNativeSql, this.returningParams) : ConnectionContext.create(this.connection, this.preparedSqlText, this.params);

        this.pendingResult = null;
        // executeStatement stores the out values in slot 0 of this holder. They are copied to
        // outBinds after execution.
        Object[] outHolder = new Object[1];
        int[] results = null;
        try
        {
            results = this.connection.executeStatement(cntx.getHandle(), cntx.getRequest(), this.hasLobParams ? this.returningParams : this.params, batch, outHolder, this);
            // Temporary lobs are freed once the execution has returned, on success and before any
            // result set is built.
            if (lobs != null)
                this.connection.freeTemporaryLobs(lobs);
        }
        catch (java.sql.SQLException sqle)
        {
            // On an SQLException the context is closed and temporary lobs are freed. Errors raised
            // while doing so are discarded, so the caller sees the original exception.
            try
            {
                cntx.close();
                if (lobs != null)
                    this.connection.freeTemporaryLobs(lobs);
            }
            catch (Throwable t)
            {
                //-- the original exception is rethrown
            }
            throw sqle;
        }
        finally
        {
            // Entries come in pairs of ParamValue and original value. Restoring them even after a
            // failure leaves the caller's Blob or Clob objects bound for the next execution.
            for (int i = 0; i < lobValues.size(); i += 2)
                ((ParamValue)lobValues.elementAt(i)).value = lobValues.elementAt(i + 1);
        }

        //-- the out arguments from command execution
        this.outBinds = (Object[]) outHolder[0];

        // The context is not closed on this branch, because the new result set fetches through it.
        if (results[0] == 3)
        {
            ColumnMetaData rsmd = cntx.getMetaData();
            cntx.beginFetch();

            // Any kind other than 1, 2 or 3 throws here after execution has already run.
            switch (resultSetKind)
            {
                case 1:
                    this.resultSets.addElement(new ForwardResultSet(this, rsmd, cntx));
                    break;
                case 2:
                    if (updateInfo == null)
                        this.resultSets.addElement(new CachedResultSet(this, rsmd, cntx));
                    else
                        this.resultSets.addElement(new CachedResultSet(this, rsmd, cntx, updateInfo, this.preparedSqlText));
                    break;
                case 3:
                    // The scrollable result set also gets the prepared SQL and the bind
                    // parameters, together with the updatable flag.
                    this.resultSets.addElement(new ScrollableResultSet(this, rsmd, cntx, updateInfo, this.preparedSqlText, updatable, this.params));
                    break;
                default:
                    throw OraDriver.createDriverException("Unknown resultset class. <" + resultSetKind + ">");
            }

            // The single result set becomes current, and the update count reads 0.
            this.hasResultSet = true;
            this.currentIndex = 0;
            this.updateCount = 0;
        }
        else
        {
            // No result set will use the context, so it is closed at once.
            cntx.close();

            // Kind 47 is handled by converting out parameters bound as CURSOR_TYPE. If there are
            // no out values, or every cursor slot is null, no result set is produced and the count
            // is 0.
            if (results[0] == 47)
            {   //-- transform the out bind cursor parameters into resultsets
                if (this.outBinds != null)
                {
                    for (int i = 0; i < this.params.count; i++) {
                        if (this.params.isOutParameter(i) && this.params.getBindType(i) == CURSOR_TYPE) {
                            int outIndex = this.params.getOutIndex(i);
                            // outIndex maps the parameter's position to its place in the out
                            // values array.
                            byte[] bytes = (byte[]) this.outBinds[outIndex];
                            if (bytes != null) {
                                //-- the cursor id follows a length byte, most significant byte first
                                int length = bytes[0] & 255;

                                int cursorId = 0;
                                for (int k = 1; k <= length; k++) {
                                    cursorId = cursorId << 8 | bytes[k] & 255;
                                }

                                // Each cursor gets its own base statement and a context built from
                                // the cursor id. The ForwardResultSet replaces the raw bytes in
                                // outBinds and is also queued as one of this statement's result
                                // sets.
                                OraStatementBase cursorStatement = new OraStatementBase(this.connection);
                                ConnectionContext cursorContext = new ConnectionContext(this.connection, cursorId, true);
                                ColumnMetaData cursorMetaData = this.connection.describeCursor(cursorId);
                                ForwardResultSet cursorResult = new ForwardResultSet(cursorStatement, cursorMetaData, cursorContext);
                                this.outBinds[outIndex] = cursorResult;
                                this.resultSets.addElement(cursorResult);
                            }
                        }
                    }

                    // When cursors were found, the first one becomes the current result set.
                    if (this.resultSets.size() != 0) {
                        this.hasResultSet = true;
                        this.currentIndex = 0;
                        this.updateCount = 0;
                    } else {
                        this.hasResultSet = false;
                        this.currentIndex = -1;
                        results[1] = 0;
                        this.updateCount = 0;
                    }
                } else {
                    this.hasResultSet = false;
                    this.currentIndex = -1;
                    results[1] = 0;
                    this.updateCount = 0;
                }
            }
            else
            {
                this.hasResultSet = false;
                this.currentIndex = -1;
                // Plain DML reports its count from results[1].
                this.updateCount = results[1];
            }
        }

        // On the rowid path the statement has run with the lob values bound. The lob column data
        // is then written into the row identified by the returned rowid.
        if( this.hasLobParams )
        {   //-- write the lob data into the affected row
            // Autocommit is switched off, so the row lock taken by select ... for update and the
            // dbms_lob writes fall in one transaction, which is committed in the finally block.
            boolean autocommit = this.connection.getAutoCommit();
            Statement select = null;
            CallableStatement dbms_blob = null, dbms_clob = null;
            try
            {
                if (autocommit)
                {
                    this.connection.setAutoCommit(false);
                }

                if (sqlStatementKind == -1)
                {   //-- cache the statement kind
                    // The statement kind is fetched from a short-lived context on the prepared
                    // SQL, and cached for later executions.
                    ConnectionContext miniCntx = ConnectionContext.create(this.connection, this.preparedSqlText, this.params);
                    sqlStatementKind = miniCntx.getStatementKind();
                    miniCntx.close();
                }

                // The rowid comes from the first out value. A null rowid skips all lob writes and
                // leaves results unchanged.
                String rowid = this.connection.decodeString((byte[])this.outBinds[0], -1);
                if (rowid != null)
                {
                    if (lobTableName == null)
                        lobTableName = this.extractTableName(this.sqlText, this.sqlStatementKind);

                    if (lobColumnNames==null || lobColumnValues==null)
                    {   //-- cache of lob columns (and values) for lob data updates.
                        lobColumnNames = new Vector();
                        lobColumnValues = new Vector();
                        // parseDmlColumns fills the two vectors in step, so index i of names
                        // always matches index i of values.
                        this.parseDmlColumns(this.sqlText, this.sqlStatementKind, this.lobColumnNames, this.lobColumnValues);
                    }

                    select = this.connection.createStatement();
                    ResultSet rs = null;
                    // dbms_lob.write takes the lob locator, the amount, a 1-based offset and the
                    // data. Parameter 1 is registered as an out parameter of the matching lob
                    // type.
                    dbms_blob = this.connection.prepareCall("{call dbms_lob.write(?,?,?,? )}");
                    dbms_clob = this.connection.prepareCall("{call dbms_lob.write(?,?,?,? )}");
                    dbms_blob.registerOutParameter(1, Types.BLOB);
                    dbms_clob.registerOutParameter(1, Types.CLOB);

                    //-- keep only the columns bound to parameters
                    for (int i=this.lobColumnNames.size()-1; i>=0; i--)
                    {
                        // Only columns whose value text is exactly "?" are kept. For example,
                        // "insert into t(id, doc) values(1, ?)" keeps only doc. The loop walks
                        // backwards, so a removal never shifts an index still to be visited.
                        if (!this.lobColumnValues.elementAt(i).equals("?"))
                        {
                            this.lobColumnNames.remove(i);
                            this.lobColumnValues.remove(i);
                        }
                    }

                    for (int i=0; i<this.lobColumnNames.size(); i++)
                    {
                        // The i-th kept column is paired with parameter value i. Values that are
                        // not Blob or Clob skip the write.
                        Object val = this.params.getValue(i);
                        if (val instanceof Blob || val instanceof Clob)
                        {   //-- lock the lob column of the affected row
                            // The rowid goes into the query as a literal, and for update locks the
                            // row until the commit.
                            rs = select.executeQuery("select " + lobColumnNames.elementAt(i)+
                                " from " + lobTableName + " where rowid = '"+ rowid +"' for update");
                            rs.next();

                            Object lobColumn = rs.getObject(1);
                            if (lobColumn instanceof Blob)
                            {
                                dbms_blob.setBlob(1, (Blob)lobColumn);
                            }
                            else  if (lobColumn instanceof Clob)
                            {
                                dbms_clob.setClob(1, (Clob)lobColumn);
                            }
                            else
                                throw OraDriver.createSQLException(this.connection, "Column \""+lobColumnNames.elementAt(i)+"\" is not a CLOB/BLOB datatype.", null);

                            if (val instanceof Blob)
                            {   //-- transfer the blob contents in chunks
                                InputStream lobin = ((Blob)val).getBinaryStream();
                                // Data is copied in chunks of 24576 bytes. If each read fills the
                                // buffer, 60000 bytes are written as 24576 at offset 1, 24576 at
                                // offset 24577 and 10848 at offset 49153.
                                byte[] buffer = new byte[24576];
                                int read = lobin.read(buffer);
                                // An empty source trims the column's lob to length 0, using a
                                // separate call that is closed right away.
                                if (read == -1)
                                {   //-- empty stream: truncate the lob
                                    CallableStatement dbms_size =
                                        this.connection.prepareCall("{call dbms_lob.trim( ?, 0 )}");
                                    dbms_size.registerOutParameter(1, Types.BLOB);
                                    dbms_size.setBlob( 1, (Blob)lobColumn);
                                    dbms_size.execute();
                                    dbms_size.close();
                                }

                                int offset = 0;
                                while (read != -1)
                                {
                                    dbms_blob.setInt(2, read);
                                    dbms_blob.setInt(3, offset + 1);    //-- lob offsets are 1-based

                                    byte[] writebuff = buffer;
                                    // A short read is copied into an exactly sized array, because
                                    // setBytes sends the whole array.
                                    if (read < buffer.length)
                                    {   //-- right-size the buffer for writing
                                        writebuff = new byte[read];
                                        System.arraycopy(buffer, 0, writebuff, 0, read);
                                    }
                                    dbms_blob.setBytes(4, writebuff);

                                    dbms_blob.execute();

                                    offset += read;
                                    read = lobin.read(buffer);
                                }
                            }
                            else
                            {   //-- transfer the clob contents in chunks
                                Reader instream = ((Clob)val).getCharacterStream();
                                // Character data uses the same 24576 chunking, with offsets
                                // counted in chars.
                                char[] buffer = new char[24576];
                                int read = instream.read(buffer);
                                if (read == -1)
                                {   //-- empty stream: truncate the lob
                                    CallableStatement dbms_size =
                                        this.connection.prepareCall("{call dbms_lob.trim( ?, 0 )}");
                                    dbms_size.registerOutParameter(1, Types.CLOB);
                                    dbms_size.setClob( 1, (Clob)lobColumn);
                                    dbms_size.execute();
                                    dbms_size.close();
                                }

                                int offset = 0;
                                while (read != -1)
                                {
                                    dbms_clob.setInt(2, read);
                                    dbms_clob.setInt(3, offset + 1);    //-- lob offsets are 1-based
                                    // Only the first read chars of the buffer are sent. Stale
                                    // chars from the previous chunk are never written.
                                    dbms_clob.setString(4, new String(buffer,0,read));

                                    dbms_clob.execute();

                                    offset += read;
                                    read = instream.read(buffer);
                                }
                            }
                            // Each column's select result is closed before the next column is
                            // locked.
                            rs.close();
                        }
                    }

                    // After the lob writes, the update count is reported as 1, for the single row
                    // located by rowid.
                    results[1] = 1;
                }
            }
            finally
            {
                // The statements are closed also when a write fails; closing select closes its
                // result set. dbms_clob is created last, so the other two are set with it.
                if (dbms_clob != null)
                {
                    dbms_blob.close();
                    dbms_clob.close();
                    select.close();
                }
                // Only a connection that was in autocommit mode is committed and switched back, so
                // a caller's own transaction is left open.
                if (autocommit)
                {
                    this.connection.commit();
                    this.connection.setAutoCommit(true);
                }
            }
        }
        return results;
    }

    /**
     * Parses an INSERT or UPDATE statement into column names and the
     * values assigned to them.
     */
    void parseDmlColumns(String dmlText, int dmlKind, Vector colNames, Vector colValues) throws java.sql.SQLException
    {
        // Splits on plain character positions and fills the two vectors in step. For an insert,
        // the first parenthesised list gives the names and the list after VALUES gives the values,
        // each trimmed.
        char[] sql = dmlText.toCharArray();
        switch( dmlKind )
        {
            case 2:     //-- insert
            {   //-- INSERT INTO "TABLE" ( "COLUMN" , "COLUMN" , ... , "COLUMN" ) VALUES ( ?, ?, ..., ? )
                // For "insert into t (a, b) values (?, 5)", the names come out as [a, b] and the
                // values as [?, 5].
                int columns = OraConnection.indexOf(sql, '(', 0, sql.length) + 1;
                int colend = OraConnection.indexOf(sql, ')', columns, sql.length);

                //-- add the columns
                int comma = columns;
                // The loop ends when no comma is left before colend, and the last name is taken
                // from the last comma up to the closing parenthesis.
                for( ; 0 < (comma = OraConnection.indexOf(sql, ',', columns, colend)); columns = comma + 1 )
                {
                    colNames.addElement(dmlText.substring(columns, comma).trim());
                }
                colNames.addElement(dmlText.substring(columns, colend).trim());

                //-- add the values
                int values = OraConnection.indexOfKeyword(sql, OraStatementBase.KEYWORD_VALUES, colend, sql.length);
                if( values < 0 )
                {
                    throw OraDriver.createDriverException("INSERT statement without VALUES");
                }

                int valstart = OraConnection.indexOf(sql, '(', values, sql.length) + 1;
                int valend = OraConnection.indexOf(sql, ')', valstart, sql.length);

                comma = valstart;
                for( ; 0 < (comma = OraConnection.indexOf(sql, ',', valstart, valend)); valstart = comma + 1 )
                {
                    colValues.addElement(dmlText.substring(valstart, comma).trim());
                }
                colValues.addElement(dmlText.substring(valstart, valend).trim());
                break;
            }

            case 6:     //-- update
            {   //-- UPDATE "TABLE" SET "COLUMN" = ?, "COLUMN" = ?, ..., "COLUMN" = ? WHERE "COLUMN" CONDITION ?
                // For "update t set a = ?, b = 1 where id = ?", the names come out as [a, b] and
                // the values as [?, 1]. The scan stops at WHERE, or at the end of the text when
                // there is none.
                int columns = OraConnection.indexOfKeyword(sql, OraStatementBase.KEYWORD_SET, 0, sql.length) + 3;  //-- skip past the SET keyword
                int condition = OraConnection.indexOfKeyword(sql, OraStatementBase.KEYWORD_WHERE, columns, sql.length);
                if( condition == -1 )
                {   //-- without a where clause
                    condition = sql.length;
                }

                //-- split SET column/value list into respective pairs
                int comma = columns;
                int eq;
                for( ; 0 < (comma = OraConnection.indexOf(sql, ',', columns, condition)); columns = comma + 1 )
                {
                    // Each pair is split at its first '='. The name is the text before it, and the
                    // value is the text up to the comma.
                    eq = OraConnection.indexOf(sql, '=', columns, comma);
                    colNames.addElement(dmlText.substring(columns, eq).trim());
                    colValues.addElement(dmlText.substring(eq + 1, comma).trim());
                }

                //-- last SET column/value pair
                eq = OraConnection.indexOf(sql, '=', columns, condition);
                colNames.addElement(dmlText.substring(columns, eq).trim());
                colValues.addElement(dmlText.substring(eq + 1, condition).trim());
                break;
            }

            default:
                // Only kinds 2 and 6 are handled. Any other kind, such as a delete, throws.
                throw OraDriver.createDriverException("Unknown statement type. <" + dmlKind + ">");
        }
    }


    /**
     * Replaces the bind object. preparedSqlText and hasBeginBlock keep the values computed in the
     * constructor.
     */
    void setParameters(BindParameters parameters) throws java.sql.SQLException
    {
        try
        {
            this.params = parameters;
        }
        catch( Throwable t )
        {
            throw OraDriver.toSQLException(t);
        }
    }

    /**
     * With queryType unset, the check looks for the SELECT keyword at position 0 within the first
     * 6 chars of the caller's SQL. So "select * from t" counts as a select, and a statement
     * starting with WITH does not.
     */
    final boolean isSelect() {
        if (this.queryType == -1) {
            char[] sql = this.sqlText.toCharArray();
            return OraConnection.indexOfKeyword(sql, OraStatementBase.KEYWORD_SELECT, 0, 6) == 0;
        } else {
            return this.queryType == 3;
        }
    }

    /**
     * Takes the first token after the first "into" for an insert, or after the first "update" for
     * an update, with case ignored. "insert into emp(id) values(?)" gives emp, because '(' is a
     * delimiter for inserts. Quotes and schema prefixes are kept as written.
     */
    static String extractTableName(String sqltext, int kind) throws java.sql.SQLException
    {   //-- simple stringtokenizer based method for extracting the table name from
        //-- the sql text. May not account for complicated statements.
        StringTokenizer sqlTokens = null;
        String tabname = null;
        try
        {
            switch (kind)
            {
                case 2: //-- insert
                {   //-- INSERT INTO "TABLE" ( "COLUMN" , "COLUMN" , ... , "COLUMN" ) VALUES ( ?, ?, ..., ? )
                    int tidx = OraConnection.indexOfIgnoreCase(sqltext, "into") + 4;
                    sqlTokens = new StringTokenizer(sqltext.substring(tidx), " \t\n(");
                    tabname = sqlTokens.nextToken();
                    break;
                }
                case 6:     //-- update
                {   //-- UPDATE "TABLE" SET "COLUMN" = ?, "COLUMN" = ?, ..., "COLUMN" = ? WHERE "COLUMN" CONDITION ?
                    int tidx = OraConnection.indexOfIgnoreCase(sqltext, "update") + 6;
                    sqlTokens = new StringTokenizer(sqltext.substring(tidx), " \t\n");
                    tabname = sqlTokens.nextToken();
                    break;
                }
                default:
                    throw OraDriver.createDriverException("Unknown statement type. <" + kind + ">");
            }
        }
        catch( Throwable t )
        {
            // A search that finds no token, such as text ending right after the keyword, makes
            // nextToken throw. The error is converted to an SQLException.
            throw OraDriver.toSQLException(t);
        }

        return tabname;
    }

    void setBytesValue(int parameterIndex, Base64Codec value) throws java.sql.SQLException
    {
        // The decoded bytes are stored as BYTES_TYPE, with ResultSetBase.ORA_ROWID as the sql
        // type.
        this.params.setParameter(parameterIndex - 1, BYTES_TYPE, value.getBytes(), 0, ResultSetBase.ORA_ROWID, 0);
    }

    //-- JDBC 4 methods
    public void setRowId(int parameterIndex, java.sql.RowId x) throws java.sql.SQLException {
        // A RowId that is already a Base64Codec is used directly. Any other RowId is wrapped from
        // its getBytes value.
        this.setBytesValue(parameterIndex, x instanceof Base64Codec ? (Base64Codec) x : new Base64Codec(x.getBytes()));
    }

    /**
     * National character strings follow the same inline-limit rules as setString.
     */
    public void setNString(int parameterIndex, String value) throws java.sql.SQLException {
        this.setString(parameterIndex, value);
    }

    /**
     * The long length is cast to int. Values up to Integer.MAX_VALUE pass unchanged, and
     * 2147483648 becomes -2147483648.
     */
    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws java.sql.SQLException {
        this.setAsciiStream(parameterIndex, x, (int) length);
    }

    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws java.sql.SQLException {
        this.setBinaryStream(parameterIndex, x, (int) length);
    }

    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws java.sql.SQLException {
        this.setCharacterStream(parameterIndex, reader, (int) length);
    }

    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws java.sql.SQLException {
        this.setCharacterStream(parameterIndex, value, (int) length);
    }

    /**
     * The reader is wrapped in a ReaderClob with the int-cast length and bound under CLOB_TYPE,
     * whatever its size.
     */
    public void setClob(int parameterIndex, Reader reader, long length) throws java.sql.SQLException {
        this.setClob(parameterIndex, new ReaderClob(reader, (int) length));
    }

    /**
     * The stream is always wrapped as a Blob, even when lob objects are disabled on the
     * connection.
     */
    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws java.sql.SQLException {
        this.setBlob(parameterIndex, new InputStreamBlob(inputStream, (int) length));
    }

    /**
     * NClob extends Clob, so it is bound as an ordinary CLOB_TYPE value.
     */
    public void setNClob(int parameterIndex, java.sql.NClob value) throws java.sql.SQLException {
        this.setClob(parameterIndex, value);
    }

    public void setNClob(int parameterIndex, Reader reader, long length) throws java.sql.SQLException {
        this.setClob(parameterIndex, reader, length);
    }

    /**
     * Stream and reader setters without a length delegate to connection.notSupported, because the
     * binding rules above all need a length.
     */
    public void setAsciiStream(int parameterIndex, InputStream x) throws java.sql.SQLException {
        this.connection.notSupported("setAsciiStream( int, InputStream )");
    }

    public void setBinaryStream(int parameterIndex, InputStream x) throws java.sql.SQLException {
        this.connection.notSupported("setBinaryStream( int, InputStream )");
    }

    public void setCharacterStream(int parameterIndex, Reader reader) throws java.sql.SQLException {
        this.connection.notSupported("setCharacterStream( int, Reader )");
    }

    public void setNCharacterStream(int parameterIndex, Reader value) throws java.sql.SQLException {
        this.connection.notSupported("setNCharacterStream( int, Reader )");
    }

    public void setClob(int parameterIndex, Reader reader) throws java.sql.SQLException {
        this.connection.notSupported("setClob( int, Reader )");
    }

    public void setBlob(int parameterIndex, InputStream inputStream) throws java.sql.SQLException {
        this.connection.notSupported("setBlob( int, InputStream )");
    }

    public void setNClob(int parameterIndex, Reader reader) throws java.sql.SQLException {
        this.connection.notSupported("setNClob( int, Reader )");
    }

    public void setSQLXML(int parameterIndex, java.sql.SQLXML xmlObject) throws java.sql.SQLException {
        this.connection.notSupported("setSQLXML( int, SQLXML )");
    }

    public void setURL(int parameterIndex, java.net.URL x) throws java.sql.SQLException {
        this.connection.notSupported("setURL( int, URL )");
    }

    /**
     * Returns null after calling connection.notSupported.
     */
    public java.sql.ParameterMetaData getParameterMetaData() throws java.sql.SQLException {
        this.connection.notSupported("getParameterMetaData()");
        return null;
    }
}
