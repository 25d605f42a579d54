/*
 * Getters all run the same way: getValue checks that the set is open and the column index is
 * valid, asks the subclass for the raw bytes, and a static asXxx method converts them by the
 * Oracle type that typeOf reads from metaData. Navigation ends in moveTo, which keeps the 0-based
 * currentRow between -1 and rowLimit() and reads maxRows through that method. Update calls fill
 * pendingValues through setPending. insertRow and updateRow hand those values to the overridable
 * ...InDb methods, and cancelRowUpdates and moveToCurrentRow drop them. The static converters use
 * only the connection and their arguments, so they work on bytes from any source.
 */
package com.inet.ora;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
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
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;
import java.util.Vector;

/**
 * Base of the result sets. A subclass holds the rows and gives the bytes of a column of the
 * current row (getCachedBytes); this class turns them into Java values by the column's Oracle data
 * type, moves the cursor over cachedRowCount() rows and keeps the values of updateXxx calls until
 * updateRow or insertRow writes them.
 */
abstract class ResultSetBase implements ResultSet
{

  // Oracle data type codes of ColumnMetaData.getDataType.
  static final int ORA_VARCHAR2 = 1;

  static final int ORA_NUMBER = 2;

  static final int ORA_VARNUM = 6;

  static final int ORA_LONG = 8;

  static final int ORA_ROWID = 11;

  static final int ORA_DATE = 12;

  static final int ORA_RAW = 23;

  static final int ORA_LONG_RAW = 24;

  static final int ORA_CHAR = 96;

  static final int ORA_REF_CURSOR = 102;

  /**
   * The LOB type bytes are never decoded as text here; they are handed whole to OraClob, OraBlob
   * or LobBlob.
   */
  static final int ORA_CLOB = 112;

  static final int ORA_BLOB = 113;

  static final int ORA_BFILE = 114;

  static final int ORA_TIMESTAMP = 180;

  /**
   * Source of fetch size, row cap, field cap, type and concurrency, all copied once in the
   * constructor.
   */
  OraStatementBase statement;

  /**
   * Taken from statement.connection; every string decode, rowid conversion and notSupported report
   * goes through it.
   */
  OraConnection connection;

  /**
   * Uses 0-based column positions, so each public 1-based index is reduced by one before it is
   * used here.
   */
  ColumnMetaData metaData;

  /**
   * Closed by close(); it may be null, and then close only marks the set closed.
   */
  ConnectionContext context;

  /**
   * The rowids of the rows, where the result set knows them (ScrollableResultSet, updatable
   * CachedResultSet); null otherwise.
   */
  Vector rows = null;

  /**
   * Fetched rows, each an Object[] with one byte[] per column.
   */
  Vector cachedRows = new Vector();

  /**
   * 0-based; -1 is before the first row.
   */
  int currentRow = -1;

  /**
   * currentRow before the last move.
   */
  int previousRow = -1;

  /**
   * The statement's fetch size, or connection.defaultFetchSize when that is 0 or less;
   * setFetchSize uses the same rule.
   */
  int fetchSize;

  /**
   * 0 or less means no cap; only rowLimit reads it.
   */
  int maxRows;

  /**
   * Passed to the converters; asBytes cuts only when it is above 0 and only for the types isCut
   * accepts.
   */
  int maxFieldSize;

  /**
   * Set by the subclass in getCachedBytes (cell sets it too) and never by the converters, so
   * wasNull() reports the last column read.
   */
  boolean wasNull = false;

  /**
   * Copied from the statement at construction; later changes to the statement do not reach this
   * set.
   */
  int resultSetType;

  int concurrency;

  String tableName = null;

  /**
   * The query text that refetchRow builds its select from; it must be set before a refetch.
   */
  String sqlText = null;

  /**
   * The values of the updateXxx calls, one slot per column, null where a column was not updated.
   */
  ParamValue[] pendingValues = null;

  /**
   * True from moveToInsertRow until moveToCurrentRow; insertRow leaves it set.
   */
  boolean onInsertRow = false;

  boolean closed = false;

  /**
   * currentRow when moveToInsertRow was called.
   */
  int rowBeforeInsert = -1;

  /**
   * Head of a chain that addWarning extends; clearWarnings drops the whole chain.
   */
  SQLWarning warnings = null;


  ResultSetBase( final OraStatementBase statement,
                 final ColumnMetaData metaData,
                 final ConnectionContext context )
  {
    this.statement = statement;
    this.connection = statement.connection;
    this.metaData = metaData;
    this.context = context;
    // For example, a statement fetch size of 0 with a connection default of 10 gives 10.
    fetchSize = statement.fetchSize > 0 ? statement.fetchSize : connection.defaultFetchSize;
    maxRows = statement.maxRows;
    maxFieldSize = statement.maxFieldSize;
    resultSetType = statement.resultSetType;
    concurrency = statement.resultSetConcurrency;
  }


  /**
   * The bytes of a column of the current row; sets wasNull.
   * 
   * @param columnIndex
   *            1-based
   * @return null for SQL NULL
   */
  abstract byte[] getCachedBytes( int columnIndex ) throws SQLException;


  /**
   * @return the number of rows the cursor moves over
   */
  abstract int cachedRowCount();


  // ----------------------------------------------- value conversions
  // These take the Oracle data type and the bytes of a value as they came from the server, so
  // CallableStatementImpl converts its out parameters with them too.

  /**
   * @return true for the types that maxFieldSize cuts
   */
  static boolean isCut( final int dataType )
  {
    // Only text and raw types are shortened; NUMBER, DATE, TIMESTAMP, the LOB types and ROWID are
    // never cut by maxFieldSize.
    switch( dataType )
    {
      case ORA_VARCHAR2:
      case ORA_LONG:
      case ORA_CHAR:
      case ORA_RAW:
      case ORA_LONG_RAW:
        return true;
      default:
        return false;
    }
  }


  static String asString( final OraConnection c,
                          final int dataType,
                          final byte[] value,
                          final int maxFieldSize ) throws SQLException
  {
    if( value == null )
      return null;
    // A type that isCut rejects gets 0 here instead of maxFieldSize, so the field cap never
    // applies to it.
    final int max = isCut( dataType ) ? maxFieldSize : 0;
    switch( dataType )
    {
      case ORA_DATE:
      case ORA_TIMESTAMP:
        // The value is parsed and printed again through Timestamp.toString, so a DATE text comes
        // back with a ".0" fraction added.
        return asTimestamp( c, value ).toString();
      case ORA_RAW:
      case ORA_LONG_RAW:
      case ORA_BLOB:
      case ORA_BFILE:
        // binary values as hex digits, two per byte
        final StringBuilder hex = new StringBuilder();
        // asBytes applies the cut to RAW and LONG RAW; for BLOB and BFILE, max is 0 and the whole
        // LOB is read.
        final byte[] bytes = asBytes( c, dataType, value, max );
        for( int i = 0; i < bytes.length; i++ )
        {
          // High nibble first, in upper case: byte 0x1F gives "1F", and byte -1 gives "FF" because
          // the sign-extended shift is masked with 0xF.
          hex.append( Character.toUpperCase( Character.forDigit( (bytes[i] >> 4) & 0xF, 16 ) ) );
          hex.append( Character.toUpperCase( Character.forDigit( bytes[i] & 0xF, 16 ) ) );
        }
        return hex.toString();
      case ORA_CLOB:
        final Clob clob = asClob( c, dataType, value );
        // The whole CLOB is read into one String; its length is cast to int.
        return clob.getSubString( 1, (int)clob.length() );
      case ORA_ROWID:
        return c.rowIdToString( value, -1 );
      default:
        // Everything else, including NUMBER and VARNUM, is decoded as text with the cut limit from
        // above.
        return c.decodeString( value, max );
    }
  }


  static byte[] asBytes( final OraConnection c,
                         final int dataType,
                         final byte[] value,
                         final int maxFieldSize ) throws SQLException
  {
    if( value == null )
      return null;
    switch( dataType )
    {
      case ORA_BLOB:
      case ORA_BFILE:
        final Blob blob = asBlob( c, dataType, value );
        // Reads the whole LOB into memory in one call, from position 1.
        return blob.getBytes( 1, (int)blob.length() );
      case ORA_CLOB:
        // A CLOB's text is encoded as UTF-8 and never cut, whatever maxFieldSize says.
        return asString( c, dataType, value, 0 ).getBytes( StandardCharsets.UTF_8 );
      default:
        // For example, maxFieldSize 4 and a 10-byte RAW give its first 4 bytes; with 0 or a value
        // that is short enough, the same array comes back without a copy.
        if( isCut( dataType ) && maxFieldSize > 0 && value.length > maxFieldSize )
        {
          final byte[] cut = new byte[maxFieldSize];
          System.arraycopy( value, 0, cut, 0, maxFieldSize );
          return cut;
        }
        return value;
    }
  }


  /**
   * Numbers travel as their plain decimal text.
   */
  static BigDecimal asBigDecimal( final OraConnection c,
                                  final byte[] value ) throws SQLException
  {
    if( value == null )
      return null;
    // trim removes surrounding white space, so " 12 " parses; exponent text such as "1.5E+3" is
    // also accepted by BigDecimal.
    final String text = c.decodeString( value, -1 ).trim();
    try
    {
      return new BigDecimal( text );
    }
    catch( final NumberFormatException e )
    {
      // SQLSTATE 22018, with the text that failed placed in the message.
      throw OraDriver.createDriverExceptionWithState( "Value is no number. <" + text + ">", "22018" );
    }
  }


  /**
   * @return 0 for SQL NULL; fractions are cut
   */
  static long asLong( final OraConnection c,
                      final byte[] value ) throws SQLException
  {
    // For example, "12.9" gives 12 and "-12.9" gives -12; for integers wider than 64 bits,
    // longValue keeps only the low 64 bits.
    final BigDecimal number = asBigDecimal( c, value );
    return number == null ? 0 : number.longValue();
  }


  static double asDouble( final OraConnection c,
                          final byte[] value ) throws SQLException
  {
    final BigDecimal number = asBigDecimal( c, value );
    // Values with more digits than a double holds are rounded by doubleValue.
    return number == null ? 0 : number.doubleValue();
  }


  /**
   * @return false for SQL NULL; "true"/"false" as they say, else whether the number is not 0
   */
  static boolean asBoolean( final OraConnection c,
                            final byte[] value ) throws SQLException
  {
    if( value == null )
      return false;
    // For example, "TRUE" gives true, "0" false and "-2" true; any other text fails in
    // asBigDecimal with 22018.
    final String text = c.decodeString( value, -1 ).trim();
    if( text.equalsIgnoreCase( "true" ) || text.equalsIgnoreCase( "false" ) )
      return text.equalsIgnoreCase( "true" );
    return asBigDecimal( c, value ).signum() != 0;
  }


  /**
   * DATE travels as "yyyy-MM-dd HH:mm:ss", TIMESTAMP as the text of a Timestamp; a date alone or a
   * time alone is taken as well (out parameters of DATE and TIME).
   */
  static Timestamp asTimestamp( final OraConnection c,
                                final byte[] value ) throws SQLException
  {
    if( value == null )
      return null;
    // The ISO "T" between date and time becomes a blank so Timestamp.valueOf accepts it; every
    // other T in the text is replaced as well.
    final String text = c.decodeString( value, -1 ).trim().replace( 'T', ' ' );
    try
    {
      // No '-' means a time alone, which is put on 1970-01-01, so "10:15:00" gives that day at
      // 10:15.
      if( text.indexOf( '-' ) < 0 )
        return Timestamp.valueOf( "1970-01-01 " + text );
      // A date with no ':' gets midnight appended.
      if( text.indexOf( ':' ) < 0 )
        return Timestamp.valueOf( text + " 00:00:00" );
      return Timestamp.valueOf( text );
    }
    catch( final IllegalArgumentException e )
    {
      // SQLSTATE 22007, with the text that failed placed in the message.
      throw OraDriver.createDriverExceptionWithState( "Value is no timestamp. <" + text + ">", "22007" );
    }
  }


  static Date asDate( final Timestamp value )
  {
    // Goes through LocalDateTime, so the local field values are kept, the time part is dropped,
    // and no zone shift happens here.
    return value == null ? null : Date.valueOf( value.toLocalDateTime().toLocalDate() );
  }


  static Time asTime( final Timestamp value )
  {
    // Time.valueOf(LocalTime) uses hours, minutes and seconds only, so the fraction of a second is
    // lost.
    return value == null ? null : Time.valueOf( value.toLocalDateTime().toLocalTime() );
  }


  /**
   * The reverse of OraclePreparedStatement.setDate( .., Calendar ): the value read in the default
   * time zone is moved to the calendar's time zone.
   * 
   * @return value itself, shifted
   */
  static <T extends java.util.Date> T inZone( final T value,
                                              final Calendar cal )
  {
    if( value != null && cal != null )
    {
      // Timestamp.setTime also resets the nanos from the millisecond part, so they are saved first
      // and put back afterwards.
      final int nanos = value instanceof Timestamp ? ((Timestamp)value).getNanos() : 0;
      // The offset that OraDriver.getTimeZoneOffset gives for this value and calendar is added in
      // milliseconds, and the object passed in is changed in place.
      value.setTime( value.getTime() + OraDriver.getTimeZoneOffset( value, cal ) );
      if( value instanceof Timestamp )
        ((Timestamp)value).setNanos( nanos );
    }
    return value;
  }


  static Blob asBlob( final OraConnection c,
                      final int dataType,
                      final byte[] value ) throws SQLException
  {
    if( value == null )
      return null;
    // BLOB gives an OraBlob and BFILE a LobBlob; any other type, for example a RAW column, throws
    // 07006.
    if( dataType == ORA_BLOB )
      return new OraBlob( c, value );
    if( dataType == ORA_BFILE )
      return new LobBlob( c, value );
    throw OraDriver.createDriverExceptionWithState( "Value is no BLOB. <" + dataType + ">", "07006" );
  }


  static Clob asClob( final OraConnection c,
                      final int dataType,
                      final byte[] value ) throws SQLException
  {
    if( value == null )
      return null;
    // Only CLOB columns qualify; any other type throws 07006.
    if( dataType == ORA_CLOB )
      return new OraClob( c, value );
    throw OraDriver.createDriverExceptionWithState( "Value is no CLOB. <" + dataType + ">", "07006" );
  }


  static Reader asReader( final OraConnection c,
                          final int dataType,
                          final byte[] value,
                          final int maxFieldSize ) throws SQLException
  {
    if( value == null )
      return null;
    // A CLOB streams through its own character stream; other types are first made into a String,
    // cut where isCut says so, and then wrapped.
    if( dataType == ORA_CLOB )
      return asClob( c, dataType, value ).getCharacterStream();
    return new StringReader( asString( c, dataType, value, maxFieldSize ) );
  }


  static RowId asRowId( final byte[] value )
  {
    // The raw bytes are wrapped in a Base64Codec, which is returned as the RowId.
    return value == null ? null : new Base64Codec( value );
  }


  /**
   * NUMBER gives BigDecimal, text String, DATE and TIMESTAMP Timestamp, RAW byte[], BLOB OraBlob,
   * CLOB OraClob, BFILE LobBlob, ROWID String.
   */
  static Object asObject( final OraConnection c,
                          final int dataType,
                          final byte[] value,
                          final int maxFieldSize ) throws SQLException
  {
    if( value == null )
      return null;
    // For example, NUMBER "42" gives BigDecimal 42, never an Integer or Long; ROWID falls to the
    // default branch, where asString turns it into text through rowIdToString.
    switch( dataType )
    {
      case ORA_NUMBER:
      case ORA_VARNUM:
        return asBigDecimal( c, value );
      case ORA_DATE:
      case ORA_TIMESTAMP:
        return asTimestamp( c, value );
      case ORA_RAW:
      case ORA_LONG_RAW:
        return asBytes( c, dataType, value, maxFieldSize );
      case ORA_BLOB:
      case ORA_BFILE:
        return asBlob( c, dataType, value );
      case ORA_CLOB:
        return asClob( c, dataType, value );
      default:
        return asString( c, dataType, value, maxFieldSize );
    }
  }


  /**
   * Reports a method the driver does not have.
   * 
   * @return the exception to throw, for the methods that have a value to return
   */
  static SQLException notSupported( final OraConnection c,
                                    final String method ) throws SQLException
  {
    // connection.notSupported may throw by itself; if it returns, the caller throws the exception
    // returned here, so "throw notSupported(..)" also works in methods that must return a value.
    c.notSupported( method );
    return new SQLFeatureNotSupportedException( method );
  }


  // ----------------------------------------------- helpers

  void checkOpen() throws SQLException
  {
    // SQLSTATE 24000, invalid cursor state.
    if( closed )
      throw OraDriver.createDriverExceptionWithState( "ResultSet is closed.", "24000" );
  }


  /**
   * @return the bytes of the column of the current row, null for SQL NULL
   */
  final byte[] getValue( final int columnIndex ) throws SQLException
  {
    // The closed check and the column index check (0-based, hence the -1) run before the subclass
    // is asked, so getCachedBytes only sees valid indexes.
    checkOpen();
    metaData.checkColumnIndex( columnIndex - 1 );
    return getCachedBytes( columnIndex );
  }


  final int typeOf( final int columnIndex ) throws SQLException
  {
    // This has no open or index check of its own, and the getters evaluate it before getValue, so
    // a bad index reaches metaData.getDataType first.
    return metaData.getDataType( columnIndex - 1 );
  }


  /**
   * Reads a column of a fetched row; sets wasNull.
   */
  final byte[] cell( final Object[] row,
                     final int columnIndex )
  {
    // The 1-based column index becomes a 0-based slot in the row array.
    final byte[] value = (byte[])row[columnIndex - 1];
    // An empty byte array stands for SQL NULL.
    wasNull = value == null || value.length == 0;
    // A zero-length value therefore also reads as NULL, and wasNull is updated on every read,
    // including reads of non-null values.
    return wasNull ? null : value;
  }


  /**
   * @throws SQLException
   *             if the cursor is on no row
   */
  void checkRow() throws SQLException
  {
    // getRow is 0 before the first row, after the last row and on an empty result, so all three
    // fail here.
    if( getRow() == 0 )
      throw OraDriver.createDriverException( "Not on a valid row." );
  }


  void checkScrollable() throws SQLException
  {
    if( resultSetType == TYPE_FORWARD_ONLY )
      throw OraDriver.createDriverException( "ResultSet is forward only." );
  }


  void checkUpdatable() throws SQLException
  {
    if( concurrency != CONCUR_UPDATABLE )
      throw OraDriver.createDriverException( "ResultSet is read only." );
  }


  void addWarning( final String message )
  {
    final SQLWarning warning = new SQLWarning( "[OraDriver] " + message );
    // setNextWarning attaches the new warning at the end of the chain, so warnings stay in the
    // order they were added.
    if( warnings == null )
      warnings = warning;
    else
      warnings.setNextWarning( warning );
  }


  /**
   * @return the single table after FROM, null for joins, several tables or subqueries
   */
  static String parseTableName( final String sql )
  {
    // A null query gives null without calling OraStatementBase.
    return sql == null ? null : OraStatementBase.singleTableName( sql );
  }


  /**
   * @return the number of rows, capped by maxRows
   */
  int rowLimit()
  {
    final int count = cachedRowCount();
    // For example, 50 rows with maxRows 20 give 20, and maxRows 0 gives 50.
    return maxRows > 0 && count > maxRows ? maxRows : count;
  }


  /**
   * Moves the cursor; a row outside the rows gives before first or after last.
   * 
   * @param row
   *            0-based
   * @return whether the cursor is on a row
   */
  boolean moveTo( final int row ) throws SQLException
  {
    checkOpen();
    final int limit = rowLimit();
    // Overwritten on every move, even one that lands on the same row.
    previousRow = currentRow;
    // Clamped to -1..limit: with 5 rows, moveTo(9) gives 5 (after last) and moveTo(-4) gives -1;
    // only 0 to 4 return true.
    currentRow = row < -1 ? -1 : (row > limit ? limit : row);
    return currentRow >= 0 && currentRow < limit;
  }


  // ----------------------------------------------- getters

  public String getString( final int columnIndex ) throws SQLException
  {
    return asString( connection, typeOf( columnIndex ), getValue( columnIndex ), maxFieldSize );
  }


  public boolean getBoolean( final int columnIndex ) throws SQLException
  {
    return asBoolean( connection, getValue( columnIndex ) );
  }


  public byte getByte( final int columnIndex ) throws SQLException
  {
    // The narrowing keeps the low 8 bits, so 300 becomes 44 and no error is raised.
    return (byte)asLong( connection, getValue( columnIndex ) );
  }


  public short getShort( final int columnIndex ) throws SQLException
  {
    // The low 16 bits are kept, so 70000 becomes 4464.
    return (short)asLong( connection, getValue( columnIndex ) );
  }


  public int getInt( final int columnIndex ) throws SQLException
  {
    // The low 32 bits are kept, so 3000000000 becomes -1294967296.
    return (int)asLong( connection, getValue( columnIndex ) );
  }


  public long getLong( final int columnIndex ) throws SQLException
  {
    return asLong( connection, getValue( columnIndex ) );
  }


  public float getFloat( final int columnIndex ) throws SQLException
  {
    return (float)asDouble( connection, getValue( columnIndex ) );
  }


  public double getDouble( final int columnIndex ) throws SQLException
  {
    return asDouble( connection, getValue( columnIndex ) );
  }


  /**
   * @deprecated
   */
  public BigDecimal getBigDecimal( final int columnIndex,
                                   final int scale ) throws SQLException
  {
    final BigDecimal value = getBigDecimal( columnIndex );
    // HALF_UP rounding, so 2.345 with scale 2 gives 2.35; a larger scale pads with zeros.
    return value == null ? null : value.setScale( scale, RoundingMode.HALF_UP );
  }


  public BigDecimal getBigDecimal( final int columnIndex ) throws SQLException
  {
    return asBigDecimal( connection, getValue( columnIndex ) );
  }


  public byte[] getBytes( final int columnIndex ) throws SQLException
  {
    return asBytes( connection, typeOf( columnIndex ), getValue( columnIndex ), maxFieldSize );
  }


  public Date getDate( final int columnIndex ) throws SQLException
  {
    // The value is read as a Timestamp, so the same text rules apply and the time part of a DATE
    // is dropped.
    return asDate( getTimestamp( columnIndex ) );
  }


  public Time getTime( final int columnIndex ) throws SQLException
  {
    return asTime( getTimestamp( columnIndex ) );
  }


  public Timestamp getTimestamp( final int columnIndex ) throws SQLException
  {
    // The fraction of a TIMESTAMP is kept; the Calendar overload shifts this same new object in
    // place.
    return asTimestamp( connection, getValue( columnIndex ) );
  }


  public Date getDate( final int columnIndex,
                       final Calendar cal ) throws SQLException
  {
    // Each call builds a new Date, so the in-place shift of inZone changes no shared object.
    return inZone( getDate( columnIndex ), cal );
  }


  public Time getTime( final int columnIndex,
                       final Calendar cal ) throws SQLException
  {
    return inZone( getTime( columnIndex ), cal );
  }


  public Timestamp getTimestamp( final int columnIndex,
                                 final Calendar cal ) throws SQLException
  {
    return inZone( getTimestamp( columnIndex ), cal );
  }


  public InputStream getAsciiStream( final int columnIndex ) throws SQLException
  {
    // A CLOB hands out its own ASCII stream; any other type becomes a String encoded as
    // ISO-8859-1, so characters outside Latin-1 become '?'.
    if( typeOf( columnIndex ) == ORA_CLOB )
    {
      final Clob clob = getClob( columnIndex );
      return clob == null ? null : clob.getAsciiStream();
    }
    final String value = getString( columnIndex );
    return value == null ? null : new ByteArrayInputStream( value.getBytes( StandardCharsets.ISO_8859_1 ) );
  }


  /**
   * @deprecated
   */
  public InputStream getUnicodeStream( final int columnIndex ) throws SQLException
  {
    // two bytes a character, big-endian, as setUnicodeStream reads them
    final String value = getString( columnIndex );
    return value == null ? null : new ByteArrayInputStream( value.getBytes( StandardCharsets.UTF_16BE ) );
  }


  public InputStream getBinaryStream( final int columnIndex ) throws SQLException
  {
    final int dataType = typeOf( columnIndex );
    // BLOB and BFILE stream from the LOB; other types go through getBytes, so RAW is cut by
    // maxFieldSize and a CLOB becomes its UTF-8 bytes.
    if( dataType == ORA_BLOB || dataType == ORA_BFILE )
    {
      final Blob blob = getBlob( columnIndex );
      return blob == null ? null : blob.getBinaryStream();
    }
    final byte[] value = getBytes( columnIndex );
    return value == null ? null : new ByteArrayInputStream( value );
  }


  public Reader getCharacterStream( final int columnIndex ) throws SQLException
  {
    return asReader( connection, typeOf( columnIndex ), getValue( columnIndex ), maxFieldSize );
  }


  public Object getObject( final int columnIndex ) throws SQLException
  {
    return asObject( connection, typeOf( columnIndex ), getValue( columnIndex ), maxFieldSize );
  }


  public Object getObject( final int columnIndex,
                           final Map<String, Class<?>> map ) throws SQLException
  {
    // The type map is ignored, and values come back as getObject(int) gives them.
    return getObject( columnIndex );
  }


  public <T> T getObject( final int columnIndex,
                          final Class<T> type ) throws SQLException
  {
    throw notSupported( connection, "getObject( int, Class )" );
  }


  public Blob getBlob( final int columnIndex ) throws SQLException
  {
    return asBlob( connection, typeOf( columnIndex ), getValue( columnIndex ) );
  }


  public Clob getClob( final int columnIndex ) throws SQLException
  {
    return asClob( connection, typeOf( columnIndex ), getValue( columnIndex ) );
  }


  public RowId getRowId( final int columnIndex ) throws SQLException
  {
    return asRowId( getValue( columnIndex ) );
  }


  public String getNString( final int columnIndex ) throws SQLException
  {
    // National character columns are read like ordinary strings.
    return getString( columnIndex );
  }


  public Reader getNCharacterStream( final int columnIndex ) throws SQLException
  {
    return getCharacterStream( columnIndex );
  }


  public Ref getRef( final int columnIndex ) throws SQLException
  {
    throw notSupported( connection, "getRef( int )" );
  }


  public Array getArray( final int columnIndex ) throws SQLException
  {
    throw notSupported( connection, "getArray( int )" );
  }


  public java.net.URL getURL( final int columnIndex ) throws SQLException
  {
    throw notSupported( connection, "getURL( int )" );
  }


  public NClob getNClob( final int columnIndex ) throws SQLException
  {
    throw notSupported( connection, "getNClob( int )" );
  }


  public SQLXML getSQLXML( final int columnIndex ) throws SQLException
  {
    throw notSupported( connection, "getSQLXML( int )" );
  }


  // ----------------------------------------------- getters by label

  public int findColumn( final String columnLabel ) throws SQLException
  {
    checkOpen();
    // metaData gives a 0-based position, negative when no column matches; the result is made
    // 1-based, so the first column gives 1.
    final int index = metaData.findColumn( columnLabel );
    if( index < 0 )
      throw OraDriver.createDriverExceptionWithState( "Invalid column name. <" + columnLabel + ">", "S1000" );
    return index + 1;
  }


  public String getString( final String columnLabel ) throws SQLException
  {
    // Each by-label getter resolves the label once through findColumn and then runs the index
    // version, so the same checks and conversions apply.
    return getString( findColumn( columnLabel ) );
  }


  public boolean getBoolean( final String columnLabel ) throws SQLException
  {
    return getBoolean( findColumn( columnLabel ) );
  }


  public byte getByte( final String columnLabel ) throws SQLException
  {
    return getByte( findColumn( columnLabel ) );
  }


  public short getShort( final String columnLabel ) throws SQLException
  {
    return getShort( findColumn( columnLabel ) );
  }


  public int getInt( final String columnLabel ) throws SQLException
  {
    return getInt( findColumn( columnLabel ) );
  }


  public long getLong( final String columnLabel ) throws SQLException
  {
    return getLong( findColumn( columnLabel ) );
  }


  public float getFloat( final String columnLabel ) throws SQLException
  {
    return getFloat( findColumn( columnLabel ) );
  }


  public double getDouble( final String columnLabel ) throws SQLException
  {
    return getDouble( findColumn( columnLabel ) );
  }


  /**
   * @deprecated
   */
  public BigDecimal getBigDecimal( final String columnLabel,
                                   final int scale ) throws SQLException
  {
    return getBigDecimal( findColumn( columnLabel ), scale );
  }


  public BigDecimal getBigDecimal( final String columnLabel ) throws SQLException
  {
    return getBigDecimal( findColumn( columnLabel ) );
  }


  public byte[] getBytes( final String columnLabel ) throws SQLException
  {
    return getBytes( findColumn( columnLabel ) );
  }


  public Date getDate( final String columnLabel ) throws SQLException
  {
    return getDate( findColumn( columnLabel ) );
  }


  public Time getTime( final String columnLabel ) throws SQLException
  {
    return getTime( findColumn( columnLabel ) );
  }


  public Timestamp getTimestamp( final String columnLabel ) throws SQLException
  {
    return getTimestamp( findColumn( columnLabel ) );
  }


  public Date getDate( final String columnLabel,
                       final Calendar cal ) throws SQLException
  {
    return getDate( findColumn( columnLabel ), cal );
  }


  public Time getTime( final String columnLabel,
                       final Calendar cal ) throws SQLException
  {
    return getTime( findColumn( columnLabel ), cal );
  }


  public Timestamp getTimestamp( final String columnLabel,
                                 final Calendar cal ) throws SQLException
  {
    return getTimestamp( findColumn( columnLabel ), cal );
  }


  public InputStream getAsciiStream( final String columnLabel ) throws SQLException
  {
    return getAsciiStream( findColumn( columnLabel ) );
  }


  /**
   * @deprecated
   */
  public InputStream getUnicodeStream( final String columnLabel ) throws SQLException
  {
    return getUnicodeStream( findColumn( columnLabel ) );
  }


  public InputStream getBinaryStream( final String columnLabel ) throws SQLException
  {
    return getBinaryStream( findColumn( columnLabel ) );
  }


  public Reader getCharacterStream( final String columnLabel ) throws SQLException
  {
    return getCharacterStream( findColumn( columnLabel ) );
  }


  public Object getObject( final String columnLabel ) throws SQLException
  {
    return getObject( findColumn( columnLabel ) );
  }


  public Object getObject( final String columnLabel,
                           final Map<String, Class<?>> map ) throws SQLException
  {
    return getObject( findColumn( columnLabel ), map );
  }


  public <T> T getObject( final String columnLabel,
                          final Class<T> type ) throws SQLException
  {
    return getObject( findColumn( columnLabel ), type );
  }


  public Blob getBlob( final String columnLabel ) throws SQLException
  {
    return getBlob( findColumn( columnLabel ) );
  }


  public Clob getClob( final String columnLabel ) throws SQLException
  {
    return getClob( findColumn( columnLabel ) );
  }


  public RowId getRowId( final String columnLabel ) throws SQLException
  {
    return getRowId( findColumn( columnLabel ) );
  }


  public String getNString( final String columnLabel ) throws SQLException
  {
    return getNString( findColumn( columnLabel ) );
  }


  public Reader getNCharacterStream( final String columnLabel ) throws SQLException
  {
    return getNCharacterStream( findColumn( columnLabel ) );
  }


  public Ref getRef( final String columnLabel ) throws SQLException
  {
    return getRef( findColumn( columnLabel ) );
  }


  public Array getArray( final String columnLabel ) throws SQLException
  {
    return getArray( findColumn( columnLabel ) );
  }


  public java.net.URL getURL( final String columnLabel ) throws SQLException
  {
    return getURL( findColumn( columnLabel ) );
  }


  public NClob getNClob( final String columnLabel ) throws SQLException
  {
    return getNClob( findColumn( columnLabel ) );
  }


  public SQLXML getSQLXML( final String columnLabel ) throws SQLException
  {
    return getSQLXML( findColumn( columnLabel ) );
  }


  // ----------------------------------------------- state

  public boolean wasNull() throws SQLException
  {
    return wasNull;
  }


  public ResultSetMetaData getMetaData() throws SQLException
  {
    checkOpen();
    // A new wrapper on each call, around the same ColumnMetaData.
    return new ResultSetMetaDataImpl( connection, metaData );
  }


  public Statement getStatement() throws SQLException
  {
    return statement;
  }


  public SQLWarning getWarnings() throws SQLException
  {
    return warnings;
  }


  public void clearWarnings() throws SQLException
  {
    warnings = null;
  }


  public String getCursorName() throws SQLException
  {
    throw notSupported( connection, "getCursorName()" );
  }


  public int getFetchSize() throws SQLException
  {
    return fetchSize;
  }


  public void setFetchSize( final int rows ) throws SQLException
  {
    if( rows < 0 )
      throw OraDriver.createDriverException( "Invalid fetch size. <" + rows + ">" );
    // 0 brings back the connection default, as in the constructor.
    fetchSize = rows == 0 ? connection.defaultFetchSize : rows;
  }


  public int getFetchDirection() throws SQLException
  {
    // Always FETCH_FORWARD; setFetchDirection stores nothing and only rejects other directions on
    // a forward-only set.
    return FETCH_FORWARD;
  }


  public void setFetchDirection( final int direction ) throws SQLException
  {
    if( direction != FETCH_FORWARD )
      checkScrollable();
  }


  public int getType() throws SQLException
  {
    return resultSetType;
  }


  public int getConcurrency() throws SQLException
  {
    return concurrency;
  }


  public int getHoldability() throws SQLException
  {
    return CLOSE_CURSORS_AT_COMMIT;
  }


  /**
   * Closes the server cursor if it is still open.
   */
  public void close()
  {
    // A second close returns at once, so the context is closed only once.
    if( closed )
      return;
    // Set before the context is closed, so the set counts as closed even when context.close fails.
    closed = true;
    try
    {
      if( context != null )
        context.close();
    }
    catch( final SQLException e )
    {
      // the rows are given up anyway
      connection.driver.logException( e );
    }
  }


  public boolean isClosed() throws SQLException
  {
    return closed;
  }


  public <T> T unwrap( final Class<T> iface ) throws SQLException
  {
    return OraDriver.unwrapSelf( this, iface );
  }


  public boolean isWrapperFor( final Class<?> iface ) throws SQLException
  {
    // True for any interface or class this object is an instance of, with no further unwrapping.
    return iface.isInstance( this );
  }


  // ----------------------------------------------- navigation

  public boolean next() throws SQLException
  {
    // There is no scroll check, so forward-only sets move only through here; from after last,
    // currentRow + 1 is clamped back to the limit and next keeps returning false.
    return moveTo( currentRow + 1 );
  }


  public boolean previous() throws SQLException
  {
    checkScrollable();
    // From the first row it moves to -1 (before first) and returns false.
    return moveTo( currentRow - 1 );
  }


  public boolean absolute( final int row ) throws SQLException
  {
    // With 10 rows: absolute(3) moves to index 2, absolute(-1) to 9, absolute(-11) and absolute(0)
    // to -1 (before first), and absolute(12) to 10 (after last).
    checkScrollable();
    // negative rows count from the end: -1 is the last row
    return moveTo( row > 0 ? row - 1 : (row < 0 ? rowLimit() + row : -1) );
  }


  public boolean relative( final int rows ) throws SQLException
  {
    checkScrollable();
    // Counts from currentRow, so from before first, relative(1) reaches the first row.
    return moveTo( currentRow + rows );
  }


  public boolean first() throws SQLException
  {
    // Goes through absolute, so forward-only sets reject it too.
    return absolute( 1 );
  }


  public boolean last() throws SQLException
  {
    // On an empty set this asks moveTo(-1), so the cursor stays before first and false is
    // returned.
    return absolute( -1 );
  }


  public void beforeFirst() throws SQLException
  {
    checkScrollable();
    moveTo( -1 );
  }


  public void afterLast() throws SQLException
  {
    checkScrollable();
    // rowLimit() is the after-last position, one past the last 0-based index.
    moveTo( rowLimit() );
  }


  public boolean isBeforeFirst() throws SQLException
  {
    // False on an empty result even though currentRow is -1, because the limit must be above 0.
    return currentRow < 0 && rowLimit() > 0;
  }


  public boolean isAfterLast() throws SQLException
  {
    final int limit = rowLimit();
    return currentRow >= limit && limit > 0;
  }


  public boolean isFirst() throws SQLException
  {
    return currentRow == 0 && rowLimit() > 0;
  }


  public boolean isLast() throws SQLException
  {
    final int limit = rowLimit();
    // For example, with 3 rows only index 2 is the last row.
    return currentRow == limit - 1 && limit > 0;
  }


  public int getRow() throws SQLException
  {
    // 1-based and 0 when off the rows, so currentRow 4 gives 5; on the insert row, currentRow
    // keeps its old value, so the remembered row is reported.
    return currentRow >= 0 && currentRow < rowLimit() ? currentRow + 1 : 0;
  }


  // ----------------------------------------------- updates

  public boolean rowUpdated() throws SQLException
  {
    // These three never detect a change and always report false.
    return false;
  }


  public boolean rowInserted() throws SQLException
  {
    return false;
  }


  public boolean rowDeleted() throws SQLException
  {
    return false;
  }


  /**
   * Keeps the value of an updateXxx call, in the form BindParameters.setValue takes.
   * 
   * @param bindType
   *            one of the bind type codes of OraclePreparedStatement
   */
  void setPending( final int columnIndex,
                   final int bindType,
                   final Object value,
                   final int length,
                   final int sqlType ) throws SQLException
  {
    // The checks run in the order open, updatable, index; a failing check leaves pendingValues as
    // it was.
    checkOpen();
    checkUpdatable();
    metaData.checkColumnIndex( columnIndex - 1 );
    // Created on the first update with one slot per column; updateRow tests this array for null to
    // know whether anything changed.
    if( pendingValues == null )
      pendingValues = new ParamValue[metaData.getColumnCount()];
    // A later call for the same column replaces the earlier value; the scale stored here is always
    // 0.
    pendingValues[columnIndex - 1] = new ParamValue( bindType, value, length, sqlType, 0 );
  }


  public void updateNull( final int columnIndex ) throws SQLException
  {
    // NULL is stored as a null String with no length.
    setPending( columnIndex, OraclePreparedStatement.STRING_TYPE, null, 0, 0 );
  }


  public void updateBoolean( final int columnIndex,
                             final boolean x ) throws SQLException
  {
    // true is stored as the number 1 and false as 0.
    updateLong( columnIndex, x ? 1 : 0 );
  }


  public void updateByte( final int columnIndex,
                          final byte x ) throws SQLException
  {
    updateLong( columnIndex, x );
  }


  public void updateShort( final int columnIndex,
                           final short x ) throws SQLException
  {
    updateLong( columnIndex, x );
  }


  public void updateInt( final int columnIndex,
                         final int x ) throws SQLException
  {
    updateLong( columnIndex, x );
  }


  public void updateLong( final int columnIndex,
                          final long x ) throws SQLException
  {
    // byte, short and int all arrive here widened and are kept under the one NUMBER bind type.
    setPending( columnIndex, OraclePreparedStatement.NUMBER_TYPE, Long.valueOf( x ), 0, 0 );
  }


  public void updateFloat( final int columnIndex,
                           final float x ) throws SQLException
  {
    // The float is widened to double, so 0.1f becomes 0.10000000149011612.
    updateDouble( columnIndex, x );
  }


  public void updateDouble( final int columnIndex,
                            final double x ) throws SQLException
  {
    setPending( columnIndex, OraclePreparedStatement.DOUBLE_TYPE, Double.valueOf( x ), 0, 0 );
  }


  public void updateBigDecimal( final int columnIndex,
                                final BigDecimal x ) throws SQLException
  {
    setPending( columnIndex, OraclePreparedStatement.DECIMAL_TYPE, x, 0, 0 );
  }


  public void updateString( final int columnIndex,
                            final String x ) throws SQLException
  {
    setPending( columnIndex, OraclePreparedStatement.STRING_TYPE, x, 0, 0 );
  }


  public void updateBytes( final int columnIndex,
                           final byte[] x ) throws SQLException
  {
    setPending( columnIndex, OraclePreparedStatement.BYTES_TYPE, x, 0, 0 );
  }


  public void updateDate( final int columnIndex,
                          final Date x ) throws SQLException
  {
    // The caller's object is kept by reference until the row is written; nothing is converted
    // here.
    setPending( columnIndex, OraclePreparedStatement.DATE_TYPE, x, 0, 0 );
  }


  public void updateTime( final int columnIndex,
                          final Time x ) throws SQLException
  {
    setPending( columnIndex, OraclePreparedStatement.TIME_TYPE, x, 0, 0 );
  }


  public void updateTimestamp( final int columnIndex,
                               final Timestamp x ) throws SQLException
  {
    setPending( columnIndex, OraclePreparedStatement.TIMESTAMP_TYPE, x, 0, 0 );
  }


  public void updateAsciiStream( final int columnIndex,
                                 final InputStream x,
                                 final int length ) throws SQLException
  {
    // The stream and its stated length are kept; nothing is read from the stream here.
    setPending( columnIndex, OraclePreparedStatement.ASCII_STREAM_TYPE, x, length, 0 );
  }


  public void updateBinaryStream( final int columnIndex,
                                  final InputStream x,
                                  final int length ) throws SQLException
  {
    setPending( columnIndex, OraclePreparedStatement.BINARY_STREAM_TYPE, x, length, 0 );
  }


  public void updateCharacterStream( final int columnIndex,
                                     final Reader x,
                                     final int length ) throws SQLException
  {
    setPending( columnIndex, OraclePreparedStatement.CHAR_STREAM_TYPE, x, length, 0 );
  }


  public void updateBlob( final int columnIndex,
                          final Blob x ) throws SQLException
  {
    // Only the LOB and ROWID updates pass a nonzero sqlType; here it is Types.BLOB.
    setPending( columnIndex, OraclePreparedStatement.BLOB_TYPE, x, 0, Types.BLOB );
  }


  public void updateClob( final int columnIndex,
                          final Clob x ) throws SQLException
  {
    setPending( columnIndex, OraclePreparedStatement.CLOB_TYPE, x, 0, Types.CLOB );
  }


  /**
   * The ROWID's bytes are stored, and the Oracle code ORA_ROWID, not a java.sql.Types value, fills
   * the sqlType slot.
   */
  public void updateRowId( final int columnIndex,
                           final RowId x ) throws SQLException
  {
    // bound like OraclePreparedStatement.setBytesValue
    setPending( columnIndex, OraclePreparedStatement.BYTES_TYPE, x == null ? null : x.getBytes(), 0, ORA_ROWID );
  }


  public void updateObject( final int columnIndex,
                            final Object x,
                            final int scaleOrLength ) throws SQLException
  {
    // A BigDecimal takes scaleOrLength as its scale, so 1.005 with 2 becomes 1.01 by HALF_UP;
    // streams and readers take it as their length, and every other value ignores it.
    if( x instanceof BigDecimal )
      updateBigDecimal( columnIndex, ((BigDecimal)x).setScale( scaleOrLength, RoundingMode.HALF_UP ) );
    else if( x instanceof InputStream )
      updateBinaryStream( columnIndex, (InputStream)x, scaleOrLength );
    else if( x instanceof Reader )
      updateCharacterStream( columnIndex, (Reader)x, scaleOrLength );
    else
      updateObject( columnIndex, x );
  }


  public void updateObject( final int columnIndex,
                            final Object x ) throws SQLException
  {
    // java.sql Date, Time and Timestamp are separate subclasses of java.util.Date, so a plain
    // java.util.Date matches none of them and is rejected; any Number other than the listed ones
    // is rejected too.
    if( x == null )
      updateNull( columnIndex );
    else if( x instanceof String )
      updateString( columnIndex, (String)x );
    else if( x instanceof byte[] )
      updateBytes( columnIndex, (byte[])x );
    else if( x instanceof Byte || x instanceof Short || x instanceof Integer || x instanceof Long )
      updateLong( columnIndex, ((Number)x).longValue() );
    else if( x instanceof Float || x instanceof Double )
      updateDouble( columnIndex, ((Number)x).doubleValue() );
    else if( x instanceof BigDecimal )
      updateBigDecimal( columnIndex, (BigDecimal)x );
    else if( x instanceof BigInteger )
      updateBigDecimal( columnIndex, new BigDecimal( (BigInteger)x ) );
    else if( x instanceof Boolean )
      updateBoolean( columnIndex, ((Boolean)x).booleanValue() );
    else if( x instanceof Date )
      updateDate( columnIndex, (Date)x );
    else if( x instanceof Time )
      updateTime( columnIndex, (Time)x );
    else if( x instanceof Timestamp )
      updateTimestamp( columnIndex, (Timestamp)x );
    else if( x instanceof Blob )
      updateBlob( columnIndex, (Blob)x );
    else if( x instanceof Clob )
      updateClob( columnIndex, (Clob)x );
    else
      throw OraDriver.createDriverException( "Unsupported object. <" + x.getClass().getName() + ">" );
  }


  public void updateNString( final int columnIndex,
                             final String x ) throws SQLException
  {
    updateString( columnIndex, x );
  }


  public void updateAsciiStream( final int columnIndex,
                                 final InputStream x,
                                 final long length ) throws SQLException
  {
    // The long length is cast to int, so 2^31 becomes -2147483648.
    updateAsciiStream( columnIndex, x, (int)length );
  }


  public void updateBinaryStream( final int columnIndex,
                                  final InputStream x,
                                  final long length ) throws SQLException
  {
    updateBinaryStream( columnIndex, x, (int)length );
  }


  public void updateCharacterStream( final int columnIndex,
                                     final Reader x,
                                     final long length ) throws SQLException
  {
    updateCharacterStream( columnIndex, x, (int)length );
  }


  public void updateNCharacterStream( final int columnIndex,
                                      final Reader x,
                                      final long length ) throws SQLException
  {
    updateCharacterStream( columnIndex, x, (int)length );
  }


  public void updateBlob( final int columnIndex,
                          final InputStream x,
                          final long length ) throws SQLException
  {
    // The stream and its length are wrapped as an InputStreamBlob and stored like any Blob, with
    // Types.BLOB.
    updateBlob( columnIndex, new InputStreamBlob( x, (int)length ) );
  }


  public void updateClob( final int columnIndex,
                          final Reader x,
                          final long length ) throws SQLException
  {
    // Wrapped in a ReaderClob, which returns the same reader from getCharacterStream and this
    // length from length().
    updateClob( columnIndex, new ReaderClob( x, (int)length ) );
  }


  public void updateAsciiStream( final int columnIndex,
                                 final InputStream x ) throws SQLException
  {
    // connection.notSupported decides whether this throws; if it returns, nothing is stored.
    connection.notSupported( "updateAsciiStream( int, InputStream )" );
  }


  public void updateBinaryStream( final int columnIndex,
                                  final InputStream x ) throws SQLException
  {
    connection.notSupported( "updateBinaryStream( int, InputStream )" );
  }


  public void updateCharacterStream( final int columnIndex,
                                     final Reader x ) throws SQLException
  {
    connection.notSupported( "updateCharacterStream( int, Reader )" );
  }


  public void updateNCharacterStream( final int columnIndex,
                                      final Reader x ) throws SQLException
  {
    connection.notSupported( "updateNCharacterStream( int, Reader )" );
  }


  public void updateBlob( final int columnIndex,
                          final InputStream x ) throws SQLException
  {
    connection.notSupported( "updateBlob( int, InputStream )" );
  }


  public void updateClob( final int columnIndex,
                          final Reader x ) throws SQLException
  {
    connection.notSupported( "updateClob( int, Reader )" );
  }


  public void updateNClob( final int columnIndex,
                           final NClob x ) throws SQLException
  {
    // An NClob is a Clob, so it is stored through updateClob with Types.CLOB.
    updateClob( columnIndex, x );
  }


  public void updateNClob( final int columnIndex,
                           final Reader x,
                           final long length ) throws SQLException
  {
    updateClob( columnIndex, x, length );
  }


  public void updateNClob( final int columnIndex,
                           final Reader x ) throws SQLException
  {
    connection.notSupported( "updateNClob( int, Reader )" );
  }


  public void updateSQLXML( final int columnIndex,
                            final SQLXML x ) throws SQLException
  {
    connection.notSupported( "updateSQLXML( int, SQLXML )" );
  }


  public void updateRef( final int columnIndex,
                         final Ref x ) throws SQLException
  {
    connection.notSupported( "updateRef( int, Ref )" );
  }


  public void updateArray( final int columnIndex,
                           final Array x ) throws SQLException
  {
    connection.notSupported( "updateArray( int, Array )" );
  }


  // ----------------------------------------------- updates by label

  public void updateNull( final String columnLabel ) throws SQLException
  {
    // Each by-label update resolves the column through findColumn first, so an unknown label fails
    // with S1000 before updatability is checked.
    updateNull( findColumn( columnLabel ) );
  }


  public void updateBoolean( final String columnLabel,
                             final boolean x ) throws SQLException
  {
    updateBoolean( findColumn( columnLabel ), x );
  }


  public void updateByte( final String columnLabel,
                          final byte x ) throws SQLException
  {
    updateByte( findColumn( columnLabel ), x );
  }


  public void updateShort( final String columnLabel,
                           final short x ) throws SQLException
  {
    updateShort( findColumn( columnLabel ), x );
  }


  public void updateInt( final String columnLabel,
                         final int x ) throws SQLException
  {
    updateInt( findColumn( columnLabel ), x );
  }


  public void updateLong( final String columnLabel,
                          final long x ) throws SQLException
  {
    updateLong( findColumn( columnLabel ), x );
  }


  public void updateFloat( final String columnLabel,
                           final float x ) throws SQLException
  {
    updateFloat( findColumn( columnLabel ), x );
  }


  public void updateDouble( final String columnLabel,
                            final double x ) throws SQLException
  {
    updateDouble( findColumn( columnLabel ), x );
  }


  public void updateBigDecimal( final String columnLabel,
                                final BigDecimal x ) throws SQLException
  {
    updateBigDecimal( findColumn( columnLabel ), x );
  }


  public void updateString( final String columnLabel,
                            final String x ) throws SQLException
  {
    updateString( findColumn( columnLabel ), x );
  }


  public void updateBytes( final String columnLabel,
                           final byte[] x ) throws SQLException
  {
    updateBytes( findColumn( columnLabel ), x );
  }


  public void updateDate( final String columnLabel,
                          final Date x ) throws SQLException
  {
    updateDate( findColumn( columnLabel ), x );
  }


  public void updateTime( final String columnLabel,
                          final Time x ) throws SQLException
  {
    updateTime( findColumn( columnLabel ), x );
  }


  public void updateTimestamp( final String columnLabel,
                               final Timestamp x ) throws SQLException
  {
    updateTimestamp( findColumn( columnLabel ), x );
  }


  public void updateAsciiStream( final String columnLabel,
                                 final InputStream x,
                                 final int length ) throws SQLException
  {
    updateAsciiStream( findColumn( columnLabel ), x, length );
  }


  public void updateBinaryStream( final String columnLabel,
                                  final InputStream x,
                                  final int length ) throws SQLException
  {
    updateBinaryStream( findColumn( columnLabel ), x, length );
  }


  public void updateCharacterStream( final String columnLabel,
                                     final Reader reader,
                                     final int length ) throws SQLException
  {
    updateCharacterStream( findColumn( columnLabel ), reader, length );
  }


  public void updateObject( final String columnLabel,
                            final Object x,
                            final int scaleOrLength ) throws SQLException
  {
    updateObject( findColumn( columnLabel ), x, scaleOrLength );
  }


  public void updateObject( final String columnLabel,
                            final Object x ) throws SQLException
  {
    updateObject( findColumn( columnLabel ), x );
  }


  public void updateBlob( final String columnLabel,
                          final Blob x ) throws SQLException
  {
    updateBlob( findColumn( columnLabel ), x );
  }


  public void updateClob( final String columnLabel,
                          final Clob x ) throws SQLException
  {
    updateClob( findColumn( columnLabel ), x );
  }


  public void updateRowId( final String columnLabel,
                           final RowId x ) throws SQLException
  {
    updateRowId( findColumn( columnLabel ), x );
  }


  public void updateNString( final String columnLabel,
                             final String x ) throws SQLException
  {
    updateNString( findColumn( columnLabel ), x );
  }


  public void updateAsciiStream( final String columnLabel,
                                 final InputStream x,
                                 final long length ) throws SQLException
  {
    updateAsciiStream( findColumn( columnLabel ), x, length );
  }


  public void updateBinaryStream( final String columnLabel,
                                  final InputStream x,
                                  final long length ) throws SQLException
  {
    updateBinaryStream( findColumn( columnLabel ), x, length );
  }


  public void updateCharacterStream( final String columnLabel,
                                     final Reader reader,
                                     final long length ) throws SQLException
  {
    updateCharacterStream( findColumn( columnLabel ), reader, length );
  }


  public void updateNCharacterStream( final String columnLabel,
                                      final Reader reader,
                                      final long length ) throws SQLException
  {
    updateNCharacterStream( findColumn( columnLabel ), reader, length );
  }


  public void updateBlob( final String columnLabel,
                          final InputStream x,
                          final long length ) throws SQLException
  {
    updateBlob( findColumn( columnLabel ), x, length );
  }


  public void updateClob( final String columnLabel,
                          final Reader reader,
                          final long length ) throws SQLException
  {
    updateClob( findColumn( columnLabel ), reader, length );
  }


  public void updateAsciiStream( final String columnLabel,
                                 final InputStream x ) throws SQLException
  {
    updateAsciiStream( findColumn( columnLabel ), x );
  }


  public void updateBinaryStream( final String columnLabel,
                                  final InputStream x ) throws SQLException
  {
    updateBinaryStream( findColumn( columnLabel ), x );
  }


  public void updateCharacterStream( final String columnLabel,
                                     final Reader reader ) throws SQLException
  {
    updateCharacterStream( findColumn( columnLabel ), reader );
  }


  public void updateNCharacterStream( final String columnLabel,
                                      final Reader reader ) throws SQLException
  {
    updateNCharacterStream( findColumn( columnLabel ), reader );
  }


  public void updateBlob( final String columnLabel,
                          final InputStream x ) throws SQLException
  {
    updateBlob( findColumn( columnLabel ), x );
  }


  public void updateClob( final String columnLabel,
                          final Reader reader ) throws SQLException
  {
    updateClob( findColumn( columnLabel ), reader );
  }


  public void updateNClob( final String columnLabel,
                           final NClob x ) throws SQLException
  {
    updateNClob( findColumn( columnLabel ), x );
  }


  public void updateNClob( final String columnLabel,
                           final Reader reader,
                           final long length ) throws SQLException
  {
    updateNClob( findColumn( columnLabel ), reader, length );
  }


  public void updateNClob( final String columnLabel,
                           final Reader reader ) throws SQLException
  {
    updateNClob( findColumn( columnLabel ), reader );
  }


  public void updateSQLXML( final String columnLabel,
                            final SQLXML x ) throws SQLException
  {
    updateSQLXML( findColumn( columnLabel ), x );
  }


  public void updateRef( final String columnLabel,
                         final Ref x ) throws SQLException
  {
    updateRef( findColumn( columnLabel ), x );
  }


  public void updateArray( final String columnLabel,
                           final Array x ) throws SQLException
  {
    updateArray( findColumn( columnLabel ), x );
  }


  // ----------------------------------------------- row changes

  public void moveToInsertRow() throws SQLException
  {
    checkOpen();
    checkUpdatable();
    // A second call keeps the first remembered row, so moveToCurrentRow still returns to where the
    // cursor was before the insert row.
    if( !onInsertRow )
      rowBeforeInsert = currentRow;
    onInsertRow = true;
    // Every call starts with empty slots, which drops values given for the current row or earlier
    // on the insert row.
    pendingValues = new ParamValue[metaData.getColumnCount()];
  }


  public void moveToCurrentRow() throws SQLException
  {
    checkOpen();
    checkUpdatable();
    // Off the insert row this does nothing, and pending updates of the current row stay.
    if( onInsertRow )
    {
      onInsertRow = false;
      // The remembered index is restored directly, without moveTo, so previousRow does not change.
      currentRow = rowBeforeInsert;
      pendingValues = null;
    }
  }


  /**
   * Inserts the values given on the insert row. The cursor stays on the insert row.
   */
  public void insertRow() throws SQLException
  {
    checkOpen();
    checkUpdatable();
    if( !onInsertRow )
      throw OraDriver.createDriverException( "Not on the insert row." );
    // insertRowInDb throws unless a subclass overrides it; the slots are cleared only after it
    // returns, so after a failure the values stay for another try.
    insertRowInDb();
    // Fresh empty slots for the next insert; columns not set for it stay null.
    pendingValues = new ParamValue[metaData.getColumnCount()];
  }


  public void updateRow() throws SQLException
  {
    checkOpen();
    checkUpdatable();
    if( onInsertRow )
      throw OraDriver.createDriverException( "Cannot update row while standing on insertrow." );
    // Fails before the first row or after the last.
    checkRow();
    // When there was no updateXxx call since the last write, nothing is sent.
    if( pendingValues != null )
    {
      updateRowInDb();
      // Cleared only after a successful write, so after a failure the values can be sent again.
      pendingValues = null;
    }
  }


  public void cancelRowUpdates() throws SQLException
  {
    checkOpen();
    checkUpdatable();
    if( onInsertRow )
      throw OraDriver.createDriverException( "Currently on insertrow." );
    // Drops all pending values; the cursor and the cached rows are not touched.
    pendingValues = null;
  }


  public void deleteRow() throws SQLException
  {
    checkOpen();
    checkUpdatable();
    if( onInsertRow )
      throw OraDriver.createDriverException( "Currently on insertrow." );
    checkRow();
    // Where the cursor ends up is left to deleteRowInDb.
    deleteRowInDb();
  }


  /**
   * The rows are read again only where a subclass knows their rowids.
   */
  public void refreshRow() throws SQLException
  {
    // Only the checks run here; nothing is read again, and the scroll check makes forward-only
    // sets fail.
    checkOpen();
    checkScrollable();
    if( onInsertRow )
      throw OraDriver.createDriverException( "Currently on insertrow." );
    checkRow();
  }


  /**
   * Writes pendingValues as a new row.
   */
  void insertRowInDb() throws SQLException
  {
    // Default for read-only sets; an updatable subclass overrides all three ...InDb methods.
    throw OraDriver.createDriverException( "ResultSet is read only." );
  }


  /**
   * Writes pendingValues into the current row.
   */
  void updateRowInDb() throws SQLException
  {
    throw OraDriver.createDriverException( "ResultSet is read only." );
  }


  /**
   * Deletes the current row.
   */
  void deleteRowInDb() throws SQLException
  {
    throw OraDriver.createDriverException( "ResultSet is read only." );
  }


  /**
   * Selects a row again by its rowid and stores it in cachedRows, with the rowid as its last
   * column.
   * 
   * @param offset
   *            index in cachedRows; cachedRows.size() appends the row
   * @param columns
   *            the names of the columns that changed
   * @param rowid
   *            the text of the rowid
   */
  void refetchRow( final int offset,
                   final Vector columns,
                   final String rowid ) throws SQLException
  {
    // startSelect rebuilds the select from sqlText, and the rowid condition is appended, so the
    // statement ends with one extra bind.
    final SqlBuilder sb = OraStatementBase.startSelect( connection, sqlText, true, null );
    sb.append( " where rowid = ?" );
    // A separate prepared statement, closed in finally even when the query fails.
    final OraclePreparedStatement refetch = (OraclePreparedStatement)connection.prepareStatement( sb.toString() );
    try
    {
      // binds in the select list of the query come before the rowid
      final int paramOffset = refetch.params.count - 1;
      // paramOffset counts the binds before the rowid, so 3 parameters give 2; they are copied
      // from the original statement only when it is a prepared statement with at least that many
      // values.
      if( paramOffset > 0 && statement instanceof OraclePreparedStatement
          && ((OraclePreparedStatement)statement).params.count >= paramOffset )
        System.arraycopy( ((OraclePreparedStatement)statement).params.values, 0, refetch.params.values, 0, paramOffset );
      // The rowid is bound as text in the last position, 1-based paramOffset + 1.
      refetch.setString( paramOffset + 1, rowid );
      // The result of executeQuery is cast to ForwardResultSet to reach its cachedRows.
      final ForwardResultSet rs = (ForwardResultSet)refetch.executeQuery();
      // When no row matches the rowid, cachedRows is left unchanged.
      if( rs.next() )
      {
        // after the first next() the current row is the first of cachedRows
        final Object row = rs.cachedRows.elementAt( 0 );
        // An offset below the size replaces that row in place; any larger offset appends, so
        // offset 7 with 5 rows adds the row at index 5.
        if( offset < cachedRows.size() )
          cachedRows.setElementAt( row, offset );
        else
          cachedRows.addElement( row );
      }
    }
    finally
    {
      refetch.close();
    }
  }
}
