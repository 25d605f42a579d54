/*
 * Extends the prepared statement with out parameters addressed by one-based index.
 * registerOutParameter maps a java.sql.Types code through typesOf to the driver's bind type and
 * stores it with the SQL type and scale in the shared BindParameters. After execution the getters
 * read outBinds, which holds one entry per out parameter in parameter order, and convert the raw
 * bytes by the registered Oracle data type through the ResultSetBase helpers. Every getter needs
 * an earlier execution and sets wasNull. Access by parameter name is refused for every setter and
 * getter.
 */
package com.inet.ora;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;
import java.util.Vector;

/**
 * A callable statement. Out parameters come back from the execution in outBinds, encoded like
 * column values, and are converted by the type they were registered with; an out REF CURSOR is
 * the ForwardResultSet that executeInternal made of it. Parameters are known by index only.
 */
class CallableStatementImpl extends OraclePreparedStatement implements CallableStatement
{

  /**
   * For an "insert ... returning rowid" of a result set: the table, its columns and their values
   * ("?"), so the LOB values need not be found by parsing the statement.
   */
  String tableName = null;

  /**
   * Set by CachedResultSet.insertRowInDb to its pending columns, in the order their values are
   * bound.
   */
  Vector columnNames = null;

  /**
   * Holds one "?" for each entry of columnNames, so the two lists have the same length.
   */
  Vector placeholders = null;

  /**
   * Written by outValue on every getter call, so it reports the last out parameter read.
   */
  boolean wasNull = false;


  CallableStatementImpl( final OraConnection connection,
                         final String sql ) throws SQLException
  {
    super( connection, sql );
  }


  /**
   * @return the driver's bind type and the Oracle data type of the values of a java.sql.Types code
   */
  private static int[] typesOf( final int sqlType ) throws SQLException
  {
    // Each case returns a pair: index 0 is the bind type registerOutParameter stores, index 1 the
    // Oracle type outDataType hands to the converters. Types.INTEGER, for example, yields
    // NUMBER_TYPE with ORA_NUMBER, and Types.VARCHAR yields STRING_TYPE with ORA_VARCHAR2.
    switch( sqlType )
    {
      case Types.BIT:
      case Types.BOOLEAN:
      case Types.TINYINT:
      case Types.SMALLINT:
      case Types.INTEGER:
      case Types.BIGINT:
        return new int[] { NUMBER_TYPE, ResultSetBase.ORA_NUMBER };
      case Types.FLOAT:
      case Types.REAL:
      case Types.DOUBLE:
        return new int[] { DOUBLE_TYPE, ResultSetBase.ORA_NUMBER };
      case Types.NUMERIC:
      case Types.DECIMAL:
        return new int[] { DECIMAL_TYPE, ResultSetBase.ORA_NUMBER };
      case Types.CHAR:
      case Types.NCHAR:
        return new int[] { STRING_TYPE, ResultSetBase.ORA_CHAR };
      case Types.VARCHAR:
      case Types.NVARCHAR:
      // OTHER is bound and read like VARCHAR and NVARCHAR.
      case Types.OTHER:
        return new int[] { STRING_TYPE, ResultSetBase.ORA_VARCHAR2 };
      case Types.LONGVARCHAR:
      case Types.LONGNVARCHAR:
        return new int[] { STRING_TYPE, ResultSetBase.ORA_LONG };
      case Types.ROWID:
        return new int[] { STRING_TYPE, ResultSetBase.ORA_ROWID };
      case Types.BINARY:
      case Types.VARBINARY:
        return new int[] { BYTES_TYPE, ResultSetBase.ORA_RAW };
      case Types.LONGVARBINARY:
        return new int[] { BYTES_TYPE, ResultSetBase.ORA_LONG_RAW };
      case Types.DATE:
        return new int[] { DATE_TYPE, ResultSetBase.ORA_DATE };
      case Types.TIME:
        // TIME travels in an Oracle DATE, so getTime and getObject take the time of day from a
        // timestamp.
        return new int[] { TIME_TYPE, ResultSetBase.ORA_DATE };
      case Types.TIMESTAMP:
        return new int[] { TIMESTAMP_TYPE, ResultSetBase.ORA_TIMESTAMP };
      case Types.BLOB:
        return new int[] { BLOB_TYPE, ResultSetBase.ORA_BLOB };
      case Types.CLOB:
      case Types.NCLOB:
        return new int[] { CLOB_TYPE, ResultSetBase.ORA_CLOB };
      case OraDriver.CURSOR:
        return new int[] { CURSOR_TYPE, ResultSetBase.ORA_REF_CURSOR };
      // An unknown code fails during registration, before anything is stored, so outDataType never
      // meets a code it cannot map.
      default:
        throw OraDriver.createDriverException( "Unknown or unsupported SQL type. <" + sqlType + ">" );
    }
  }


  /**
   * Hands the columns of a result set's insert to the LOB write-back, which otherwise parses the
   * statement for them.
   */
  int[] executeInternal( final boolean batch,
                         final int resultSetKind,
                         final Vector updateInfo,
                         final boolean updatable ) throws Exception
  {
    // Runs only for a statement made by a result set's insert whose LOB target is not yet set, and
    // then fills that target from the insert's own lists.
    if( tableName != null && lobTableName == null )
    {
      lobTableName = tableName;
      // the write-back drops entries from these lists
      lobColumnNames = new Vector( columnNames );
      lobColumnValues = new Vector( placeholders );
    }
    return super.executeInternal( batch, resultSetKind, updateInfo, updatable );
  }


  public void registerOutParameter( final int parameterIndex,
                                    final int sqlType ) throws SQLException
  {
    // A scale of 0 is registered when none is given.
    registerOutParameter( parameterIndex, sqlType, 0 );
  }


  public void registerOutParameter( final int parameterIndex,
                                    final int sqlType,
                                    final int scale ) throws SQLException
  {
    // The one-based JDBC index becomes zero-based for BindParameters; typesOf runs first, so an
    // unsupported type throws before anything is recorded.
    params.registerOutParameter( parameterIndex - 1, typesOf( sqlType )[0], sqlType, scale );
  }


  /**
   * The type name is for user defined types, which the driver does not have.
   */
  public void registerOutParameter( final int parameterIndex,
                                    final int sqlType,
                                    final String typeName ) throws SQLException
  {
    // The type name is not stored; the call registers the same way as the two-argument form.
    registerOutParameter( parameterIndex, sqlType );
  }


  // ----------------------------------------------- out values

  private void checkOutParameter( final int parameterIndex ) throws SQLException
  {
    // The range check comes first so isOutParameter is never asked about an index outside its
    // array; index 0, count + 1 and a plain in parameter all fail with state S1093.
    if( parameterIndex < 1 || parameterIndex > params.count || !params.isOutParameter( parameterIndex - 1 ) )
      throw OraDriver.createDriverExceptionWithState( "Parameter " + parameterIndex + " is no out parameter.", "S1093" );
    // outBinds is null until an execution has filled it, so a getter called before execute fails
    // here.
    if( outBinds == null )
      throw OraDriver.createDriverException( "Statement has not been executed." );
  }


  /**
   * @return the Oracle data type the value of an out parameter is converted from
   */
  private int outDataType( final int parameterIndex ) throws SQLException
  {
    checkOutParameter( parameterIndex );
    // The registered java.sql.Types code is mapped again, and its Oracle type becomes the source
    // type of the conversion.
    return typesOf( params.getOutSqlType( parameterIndex - 1 ) )[1];
  }


  /**
   * @return the value of an out parameter: its bytes, or the ResultSet of a cursor; null for SQL
   *         NULL
   */
  private Object outValue( final int parameterIndex ) throws SQLException
  {
    checkOutParameter( parameterIndex );
    // outBinds holds only out parameters, so the parameter's position among them picks the entry:
    // with out parameters 1 and 3, parameter 3 reads outBinds[1].
    final Object value = outBinds[params.getOutIndex( parameterIndex - 1 )];
    // An empty byte array stands for SQL NULL.
    wasNull = value == null || (value instanceof byte[] && ((byte[])value).length == 0);
    return wasNull ? null : value;
  }


  private byte[] outBytes( final int parameterIndex ) throws SQLException
  {
    final Object value = outValue( parameterIndex );
    // A cursor has no bytes to convert, so every typed getter except getObject refuses it.
    if( value instanceof ResultSet )
      throw OraDriver.createDriverException( "Parameter " + parameterIndex + " is a cursor; use getObject." );
    return (byte[])value;
  }


  public boolean wasNull() throws SQLException
  {
    return wasNull;
  }


  public String getString( final int parameterIndex ) throws SQLException
  {
    // The Oracle type from the registration is passed along with the bytes, so getString reads the
    // same bytes according to the type they were registered as. Both calls check the parameter, so
    // an invalid index fails before any conversion.
    return ResultSetBase.asString( connection, outDataType( parameterIndex ), outBytes( parameterIndex ), 0 );
  }


  public boolean getBoolean( final int parameterIndex ) throws SQLException
  {
    // The bytes come from outBytes, so a cursor is refused and SQL NULL sets wasNull before the
    // conversion runs.
    return ResultSetBase.asBoolean( connection, outBytes( parameterIndex ) );
  }


  public byte getByte( final int parameterIndex ) throws SQLException
  {
    // Narrowed from long with a plain cast, so a value outside the byte range wraps: 300 gives 44.
    return (byte)getLong( parameterIndex );
  }


  public short getShort( final int parameterIndex ) throws SQLException
  {
    // The plain cast wraps outside the short range: 70000 gives 4464.
    return (short)getLong( parameterIndex );
  }


  public int getInt( final int parameterIndex ) throws SQLException
  {
    // The plain cast keeps the low 32 bits, so 2147483648 gives -2147483648.
    return (int)getLong( parameterIndex );
  }


  public long getLong( final int parameterIndex ) throws SQLException
  {
    return ResultSetBase.asLong( connection, outBytes( parameterIndex ) );
  }


  public float getFloat( final int parameterIndex ) throws SQLException
  {
    // Narrowed from double, so digits beyond the float's 24-bit mantissa are lost.
    return (float)getDouble( parameterIndex );
  }


  public double getDouble( final int parameterIndex ) throws SQLException
  {
    return ResultSetBase.asDouble( connection, outBytes( parameterIndex ) );
  }


  /**
   * @deprecated
   */
  public BigDecimal getBigDecimal( final int parameterIndex,
                                   final int scale ) throws SQLException
  {
    final BigDecimal value = getBigDecimal( parameterIndex );
    // HALF_UP turns 2.345 at scale 2 into 2.35; a null result passes through unchanged.
    return value == null ? null : value.setScale( scale, RoundingMode.HALF_UP );
  }


  public BigDecimal getBigDecimal( final int parameterIndex ) throws SQLException
  {
    // BigDecimal is built from the bytes directly, not from a double, so getBigDecimal is not
    // limited by double precision.
    return ResultSetBase.asBigDecimal( connection, outBytes( parameterIndex ) );
  }


  public byte[] getBytes( final int parameterIndex ) throws SQLException
  {
    // The Oracle type is passed so that the conversion knows what the bytes encode.
    return ResultSetBase.asBytes( connection, outDataType( parameterIndex ), outBytes( parameterIndex ), 0 );
  }


  public Date getDate( final int parameterIndex ) throws SQLException
  {
    // Date and time are both cut from the timestamp, so the conversion from bytes lives in
    // getTimestamp alone.
    return ResultSetBase.asDate( getTimestamp( parameterIndex ) );
  }


  public Time getTime( final int parameterIndex ) throws SQLException
  {
    return ResultSetBase.asTime( getTimestamp( parameterIndex ) );
  }


  public Timestamp getTimestamp( final int parameterIndex ) throws SQLException
  {
    // All three date getters end here, so any one of them sets wasNull the same way.
    return ResultSetBase.asTimestamp( connection, outBytes( parameterIndex ) );
  }


  public Date getDate( final int parameterIndex,
                       final Calendar cal ) throws SQLException
  {
    // The value is read first and only then handed to inZone with the Calendar; the Calendar never
    // reaches the conversion from bytes.
    return ResultSetBase.inZone( getDate( parameterIndex ), cal );
  }


  public Time getTime( final int parameterIndex,
                       final Calendar cal ) throws SQLException
  {
    return ResultSetBase.inZone( getTime( parameterIndex ), cal );
  }


  public Timestamp getTimestamp( final int parameterIndex,
                                 final Calendar cal ) throws SQLException
  {
    return ResultSetBase.inZone( getTimestamp( parameterIndex ), cal );
  }


  /**
   * By the registered type: the java.sql.Types mapping of JDBC for numbers, dates and times, else
   * as ResultSet.getObject gives a column of that type; a cursor gives its ResultSet.
   */
  public Object getObject( final int parameterIndex ) throws SQLException
  {
    final Object value = outValue( parameterIndex );
    // SQL NULL and a cursor's ResultSet come back as they are, before the cast to bytes.
    if( value == null || value instanceof ResultSet )
      return value;
    final byte[] bytes = (byte[])value;
    // The registered java.sql.Types code, not the Oracle type, picks the Java class: TINYINT and
    // SMALLINT give an Integer, REAL a Float, FLOAT and DOUBLE a Double.
    switch( params.getOutSqlType( parameterIndex - 1 ) )
    {
      case Types.BIT:
      case Types.BOOLEAN:
        return Boolean.valueOf( ResultSetBase.asBoolean( connection, bytes ) );
      case Types.TINYINT:
      case Types.SMALLINT:
      case Types.INTEGER:
        return Integer.valueOf( (int)ResultSetBase.asLong( connection, bytes ) );
      case Types.BIGINT:
        return Long.valueOf( ResultSetBase.asLong( connection, bytes ) );
      case Types.REAL:
        return Float.valueOf( (float)ResultSetBase.asDouble( connection, bytes ) );
      case Types.FLOAT:
      case Types.DOUBLE:
        return Double.valueOf( ResultSetBase.asDouble( connection, bytes ) );
      case Types.DATE:
        return ResultSetBase.asDate( ResultSetBase.asTimestamp( connection, bytes ) );
      case Types.TIME:
        return ResultSetBase.asTime( ResultSetBase.asTimestamp( connection, bytes ) );
      default:
        // All other codes, among them NUMERIC, strings, LOBs and ROWID, convert as a result set
        // column of the mapped Oracle type would.
        return ResultSetBase.asObject( connection, outDataType( parameterIndex ), bytes, 0 );
    }
  }


  public Object getObject( final int parameterIndex,
                           final Map<String, Class<?>> map ) throws SQLException
  {
    // The type map is ignored, so the result is the same as getObject without a map.
    return getObject( parameterIndex );
  }


  public <T> T getObject( final int parameterIndex,
                          final Class<T> type ) throws SQLException
  {
    // Conversion to a requested class is refused for every parameter, whatever its registered
    // type.
    throw ResultSetBase.notSupported( connection, "getObject( int, Class )" );
  }


  public Blob getBlob( final int parameterIndex ) throws SQLException
  {
    // The Oracle type and bytes go to asBlob, the same helper result sets use for their columns.
    return ResultSetBase.asBlob( connection, outDataType( parameterIndex ), outBytes( parameterIndex ) );
  }


  public Clob getClob( final int parameterIndex ) throws SQLException
  {
    // Same path as getBlob, with asClob making the Clob.
    return ResultSetBase.asClob( connection, outDataType( parameterIndex ), outBytes( parameterIndex ) );
  }


  public RowId getRowId( final int parameterIndex ) throws SQLException
  {
    // No Oracle type is passed; asRowId works from the bytes alone.
    return ResultSetBase.asRowId( outBytes( parameterIndex ) );
  }


  public String getNString( final int parameterIndex ) throws SQLException
  {
    // Reads the same bytes through the same conversion as getString; no national character set is
    // applied separately.
    return getString( parameterIndex );
  }


  public Reader getCharacterStream( final int parameterIndex ) throws SQLException
  {
    // The Reader is made from the bytes already received; nothing more is read from the server.
    return ResultSetBase.asReader( connection, outDataType( parameterIndex ), outBytes( parameterIndex ), 0 );
  }


  public Reader getNCharacterStream( final int parameterIndex ) throws SQLException
  {
    // Identical to getCharacterStream for the same reason getNString matches getString.
    return getCharacterStream( parameterIndex );
  }


  public Ref getRef( final int parameterIndex ) throws SQLException
  {
    // REF, ARRAY, URL, NCLOB and SQLXML out values have no mapping in typesOf, so their getters
    // refuse every index.
    throw ResultSetBase.notSupported( connection, "getRef( int )" );
  }


  public Array getArray( final int parameterIndex ) throws SQLException
  {
    throw ResultSetBase.notSupported( connection, "getArray( int )" );
  }


  public java.net.URL getURL( final int parameterIndex ) throws SQLException
  {
    throw ResultSetBase.notSupported( connection, "getURL( int )" );
  }


  public NClob getNClob( final int parameterIndex ) throws SQLException
  {
    throw ResultSetBase.notSupported( connection, "getNClob( int )" );
  }


  public SQLXML getSQLXML( final int parameterIndex ) throws SQLException
  {
    // SQLXML is refused like the other types that typesOf does not map.
    throw ResultSetBase.notSupported( connection, "getSQLXML( int )" );
  }


  // ----------------------------------------------- parameters by name: not supported

  public void registerOutParameter( final String parameterName,
                                    final int sqlType ) throws SQLException
  {
    // Each by-name method reports through connection.notSupported with its own signature as the
    // text, so the report names the exact overload called.
    connection.notSupported( "registerOutParameter( String, int )" );
  }


  public void registerOutParameter( final String parameterName,
                                    final int sqlType,
                                    final int scale ) throws SQLException
  {
    // The scale form by name is refused just like the one without a scale.
    connection.notSupported( "registerOutParameter( String, int, int )" );
  }


  public void registerOutParameter( final String parameterName,
                                    final int sqlType,
                                    final String typeName ) throws SQLException
  {
    // The type-name form is refused too, so no registration by name exists.
    connection.notSupported( "registerOutParameter( String, int, String )" );
  }


  public void setURL( final String parameterName,
                      final java.net.URL val ) throws SQLException
  {
    // setURL by name is refused; there is no setURL by index in this class either.
    connection.notSupported( "setURL( String, URL )" );
  }


  public void setNull( final String parameterName,
                       final int sqlType ) throws SQLException
  {
    // Both setNull forms by name are refused, with and without a type name.
    connection.notSupported( "setNull( String, int )" );
  }


  public void setBoolean( final String parameterName,
                          final boolean x ) throws SQLException
  {
    connection.notSupported( "setBoolean( String, boolean )" );
  }


  public void setByte( final String parameterName,
                       final byte x ) throws SQLException
  {
    connection.notSupported( "setByte( String, byte )" );
  }


  public void setShort( final String parameterName,
                        final short x ) throws SQLException
  {
    connection.notSupported( "setShort( String, short )" );
  }


  public void setInt( final String parameterName,
                      final int x ) throws SQLException
  {
    // Every numeric setter by name is refused, from setByte through setBigDecimal.
    connection.notSupported( "setInt( String, int )" );
  }


  public void setLong( final String parameterName,
                       final long x ) throws SQLException
  {
    connection.notSupported( "setLong( String, long )" );
  }


  public void setFloat( final String parameterName,
                        final float x ) throws SQLException
  {
    connection.notSupported( "setFloat( String, float )" );
  }


  public void setDouble( final String parameterName,
                         final double x ) throws SQLException
  {
    connection.notSupported( "setDouble( String, double )" );
  }


  public void setBigDecimal( final String parameterName,
                             final BigDecimal x ) throws SQLException
  {
    connection.notSupported( "setBigDecimal( String, BigDecimal )" );
  }


  public void setString( final String parameterName,
                         final String x ) throws SQLException
  {
    // String and byte setters by name are refused too; values bind only through the index-based
    // setters of the parent class.
    connection.notSupported( "setString( String, String )" );
  }


  public void setBytes( final String parameterName,
                        final byte[] x ) throws SQLException
  {
    connection.notSupported( "setBytes( String, byte[] )" );
  }


  public void setDate( final String parameterName,
                       final Date x ) throws SQLException
  {
    // Date, time and timestamp setters by name are refused, with or without a Calendar.
    connection.notSupported( "setDate( String, Date )" );
  }


  public void setTime( final String parameterName,
                       final Time x ) throws SQLException
  {
    connection.notSupported( "setTime( String, Time )" );
  }


  public void setTimestamp( final String parameterName,
                            final Timestamp x ) throws SQLException
  {
    connection.notSupported( "setTimestamp( String, Timestamp )" );
  }


  public void setAsciiStream( final String parameterName,
                              final InputStream x,
                              final int length ) throws SQLException
  {
    connection.notSupported( "setAsciiStream( String, InputStream, int )" );
  }


  public void setBinaryStream( final String parameterName,
                               final InputStream x,
                               final int length ) throws SQLException
  {
    // Stream setters by name are refused in their int-length, long-length and no-length forms
    // alike.
    connection.notSupported( "setBinaryStream( String, InputStream, int )" );
  }


  public void setObject( final String parameterName,
                         final Object x,
                         final int targetSqlType,
                         final int scale ) throws SQLException
  {
    // All three setObject forms by name are refused, whatever target type or scale is given.
    connection.notSupported( "setObject( String, Object, int, int )" );
  }


  public void setObject( final String parameterName,
                         final Object x,
                         final int targetSqlType ) throws SQLException
  {
    connection.notSupported( "setObject( String, Object, int )" );
  }


  public void setObject( final String parameterName,
                         final Object x ) throws SQLException
  {
    connection.notSupported( "setObject( String, Object )" );
  }


  public void setCharacterStream( final String parameterName,
                                  final Reader reader,
                                  final int length ) throws SQLException
  {
    connection.notSupported( "setCharacterStream( String, Reader, int )" );
  }


  public void setDate( final String parameterName,
                       final Date x,
                       final Calendar cal ) throws SQLException
  {
    // The Calendar forms by name are refused like the plain ones.
    connection.notSupported( "setDate( String, Date, Calendar )" );
  }


  public void setTime( final String parameterName,
                       final Time x,
                       final Calendar cal ) throws SQLException
  {
    connection.notSupported( "setTime( String, Time, Calendar )" );
  }


  public void setTimestamp( final String parameterName,
                            final Timestamp x,
                            final Calendar cal ) throws SQLException
  {
    connection.notSupported( "setTimestamp( String, Timestamp, Calendar )" );
  }


  public void setNull( final String parameterName,
                       final int sqlType,
                       final String typeName ) throws SQLException
  {
    connection.notSupported( "setNull( String, int, String )" );
  }


  public void setRowId( final String parameterName,
                        final RowId x ) throws SQLException
  {
    // RowId, national string and NClob setters by name are all refused.
    connection.notSupported( "setRowId( String, RowId )" );
  }


  public void setNString( final String parameterName,
                          final String value ) throws SQLException
  {
    connection.notSupported( "setNString( String, String )" );
  }


  public void setNCharacterStream( final String parameterName,
                                   final Reader value,
                                   final long length ) throws SQLException
  {
    // Both setNCharacterStream forms by name are refused, with and without a length.
    connection.notSupported( "setNCharacterStream( String, Reader, long )" );
  }


  public void setNClob( final String parameterName,
                        final NClob value ) throws SQLException
  {
    connection.notSupported( "setNClob( String, NClob )" );
  }


  public void setClob( final String parameterName,
                       final Reader reader,
                       final long length ) throws SQLException
  {
    connection.notSupported( "setClob( String, Reader, long )" );
  }


  public void setBlob( final String parameterName,
                       final InputStream inputStream,
                       final long length ) throws SQLException
  {
    // LOB setters by name are refused whether they get a stream, a Reader, a Blob or a Clob.
    connection.notSupported( "setBlob( String, InputStream, long )" );
  }


  public void setNClob( final String parameterName,
                        final Reader reader,
                        final long length ) throws SQLException
  {
    connection.notSupported( "setNClob( String, Reader, long )" );
  }


  public void setSQLXML( final String parameterName,
                         final SQLXML xmlObject ) throws SQLException
  {
    // SQLXML by name is refused like SQLXML by index.
    connection.notSupported( "setSQLXML( String, SQLXML )" );
  }


  public void setBlob( final String parameterName,
                       final Blob x ) throws SQLException
  {
    connection.notSupported( "setBlob( String, Blob )" );
  }


  public void setClob( final String parameterName,
                       final Clob x ) throws SQLException
  {
    connection.notSupported( "setClob( String, Clob )" );
  }


  public void setAsciiStream( final String parameterName,
                              final InputStream x,
                              final long length ) throws SQLException
  {
    connection.notSupported( "setAsciiStream( String, InputStream, long )" );
  }


  public void setBinaryStream( final String parameterName,
                               final InputStream x,
                               final long length ) throws SQLException
  {
    // The long-length stream forms by name are refused like the int-length ones.
    connection.notSupported( "setBinaryStream( String, InputStream, long )" );
  }


  public void setCharacterStream( final String parameterName,
                                  final Reader reader,
                                  final long length ) throws SQLException
  {
    connection.notSupported( "setCharacterStream( String, Reader, long )" );
  }


  public void setAsciiStream( final String parameterName,
                              final InputStream x ) throws SQLException
  {
    connection.notSupported( "setAsciiStream( String, InputStream )" );
  }


  public void setBinaryStream( final String parameterName,
                               final InputStream x ) throws SQLException
  {
    connection.notSupported( "setBinaryStream( String, InputStream )" );
  }


  public void setCharacterStream( final String parameterName,
                                  final Reader reader ) throws SQLException
  {
    // The no-length stream forms by name are refused like the rest.
    connection.notSupported( "setCharacterStream( String, Reader )" );
  }


  public void setNCharacterStream( final String parameterName,
                                   final Reader value ) throws SQLException
  {
    connection.notSupported( "setNCharacterStream( String, Reader )" );
  }


  public void setClob( final String parameterName,
                       final Reader reader ) throws SQLException
  {
    connection.notSupported( "setClob( String, Reader )" );
  }


  public void setBlob( final String parameterName,
                       final InputStream inputStream ) throws SQLException
  {
    connection.notSupported( "setBlob( String, InputStream )" );
  }


  public void setNClob( final String parameterName,
                        final Reader reader ) throws SQLException
  {
    // The last setter by name; none of them binds a value.
    connection.notSupported( "setNClob( String, Reader )" );
  }


  public String getString( final String parameterName ) throws SQLException
  {
    // Each getter by name throws the exception ResultSetBase.notSupported builds, so none of them
    // returns a value or changes wasNull.
    throw ResultSetBase.notSupported( connection, "getString( String )" );
  }


  public boolean getBoolean( final String parameterName ) throws SQLException
  {
    throw ResultSetBase.notSupported( connection, "getBoolean( String )" );
  }


  public byte getByte( final String parameterName ) throws SQLException
  {
    throw ResultSetBase.notSupported( connection, "getByte( String )" );
  }


  public short getShort( final String parameterName ) throws SQLException
  {
    throw ResultSetBase.notSupported( connection, "getShort( String )" );
  }


  public int getInt( final String parameterName ) throws SQLException
  {
    // Numeric getters by name are all refused, so their values are read only by index.
    throw ResultSetBase.notSupported( connection, "getInt( String )" );
  }


  public long getLong( final String parameterName ) throws SQLException
  {
    throw ResultSetBase.notSupported( connection, "getLong( String )" );
  }


  public float getFloat( final String parameterName ) throws SQLException
  {
    throw ResultSetBase.notSupported( connection, "getFloat( String )" );
  }


  public double getDouble( final String parameterName ) throws SQLException
  {
    throw ResultSetBase.notSupported( connection, "getDouble( String )" );
  }


  public byte[] getBytes( final String parameterName ) throws SQLException
  {
    throw ResultSetBase.notSupported( connection, "getBytes( String )" );
  }


  public Date getDate( final String parameterName ) throws SQLException
  {
    // Date, time and timestamp getters by name are refused, with or without a Calendar.
    throw ResultSetBase.notSupported( connection, "getDate( String )" );
  }


  public Time getTime( final String parameterName ) throws SQLException
  {
    throw ResultSetBase.notSupported( connection, "getTime( String )" );
  }


  public Timestamp getTimestamp( final String parameterName ) throws SQLException
  {
    throw ResultSetBase.notSupported( connection, "getTimestamp( String )" );
  }


  public Object getObject( final String parameterName ) throws SQLException
  {
    // getObject by name is refused in its plain, map and class forms.
    throw ResultSetBase.notSupported( connection, "getObject( String )" );
  }


  public BigDecimal getBigDecimal( final String parameterName ) throws SQLException
  {
    throw ResultSetBase.notSupported( connection, "getBigDecimal( String )" );
  }


  public Object getObject( final String parameterName,
                           final Map<String, Class<?>> map ) throws SQLException
  {
    throw ResultSetBase.notSupported( connection, "getObject( String, Map )" );
  }


  public Ref getRef( final String parameterName ) throws SQLException
  {
    throw ResultSetBase.notSupported( connection, "getRef( String )" );
  }


  public Blob getBlob( final String parameterName ) throws SQLException
  {
    // LOB getters by name are refused; getBlob and getClob by index do work.
    throw ResultSetBase.notSupported( connection, "getBlob( String )" );
  }


  public Clob getClob( final String parameterName ) throws SQLException
  {
    throw ResultSetBase.notSupported( connection, "getClob( String )" );
  }


  public Array getArray( final String parameterName ) throws SQLException
  {
    throw ResultSetBase.notSupported( connection, "getArray( String )" );
  }


  public Date getDate( final String parameterName,
                       final Calendar cal ) throws SQLException
  {
    throw ResultSetBase.notSupported( connection, "getDate( String, Calendar )" );
  }


  public Time getTime( final String parameterName,
                       final Calendar cal ) throws SQLException
  {
    throw ResultSetBase.notSupported( connection, "getTime( String, Calendar )" );
  }


  public Timestamp getTimestamp( final String parameterName,
                                 final Calendar cal ) throws SQLException
  {
    throw ResultSetBase.notSupported( connection, "getTimestamp( String, Calendar )" );
  }


  public java.net.URL getURL( final String parameterName ) throws SQLException
  {
    throw ResultSetBase.notSupported( connection, "getURL( String )" );
  }


  public RowId getRowId( final String parameterName ) throws SQLException
  {
    // getRowId by name is refused, though getRowId by index reads the value.
    throw ResultSetBase.notSupported( connection, "getRowId( String )" );
  }


  public NClob getNClob( final String parameterName ) throws SQLException
  {
    throw ResultSetBase.notSupported( connection, "getNClob( String )" );
  }


  public SQLXML getSQLXML( final String parameterName ) throws SQLException
  {
    throw ResultSetBase.notSupported( connection, "getSQLXML( String )" );
  }


  public String getNString( final String parameterName ) throws SQLException
  {
    throw ResultSetBase.notSupported( connection, "getNString( String )" );
  }


  public Reader getNCharacterStream( final String parameterName ) throws SQLException
  {
    // Stream getters by name are refused; the index forms build their Reader from the received
    // bytes.
    throw ResultSetBase.notSupported( connection, "getNCharacterStream( String )" );
  }


  public Reader getCharacterStream( final String parameterName ) throws SQLException
  {
    throw ResultSetBase.notSupported( connection, "getCharacterStream( String )" );
  }


  public <T> T getObject( final String parameterName,
                          final Class<T> type ) throws SQLException
  {
    // The class-typed getObject is refused by name as it is by index.
    throw ResultSetBase.notSupported( connection, "getObject( String, Class )" );
  }
}
