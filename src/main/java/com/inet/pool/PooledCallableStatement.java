package com.inet.pool;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * A wrapping class for JDBC <code>CallableStatement</code>. The methods declared here check that the
 * guard is open before delegating to the wrapped statement.
 *
 */
public class PooledCallableStatement extends ParameterRecordingStatement implements CallableStatement
{

  /**
   * Create a new instance with the supplied values.
   *
   * @param guard a wrapping class for all objects related to a <code>ProxyConnection</code> instance
   * @param callableStatement The callable statement being wrapped.
   * @param sql the sql string used to prepare the callable statement.
   */
  public PooledCallableStatement( ProxyConnection guard, CallableStatement callableStatement, String sql )
  {
    // The wrapped statement, the guard and the SQL text all go to the superclass. This class
    // declares no fields of its own.
    super( guard, callableStatement, sql );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public Array getArray( int i ) throws SQLException
  {
    owner.checkOpen();
    // Each method here casts the inherited delegate to CallableStatement. A delegate of another
    // type would throw ClassCastException, but only after checkOpen has passed. Parameter indexes
    // start at 1.
    return ((CallableStatement)delegate).getArray( i );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public BigDecimal getBigDecimal( int parameterIndex ) throws SQLException
  {
    owner.checkOpen();
    // Out values can be read only after the statement has run, and only for indexes registered
    // through registerOutParameter.
    return ((CallableStatement)delegate).getBigDecimal( parameterIndex );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public BigDecimal getBigDecimal( int parameterIndex, int scale ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getBigDecimal( parameterIndex, scale );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public Blob getBlob( int parameterIndex ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getBlob( parameterIndex );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public boolean getBoolean( int parameterIndex ) throws SQLException
  {
    owner.checkOpen();
    // Primitive getters return 0 or false for SQL NULL. Call wasNull right after the getter to
    // tell them apart.
    return ((CallableStatement)delegate).getBoolean( parameterIndex );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public byte getByte( int parameterIndex ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getByte( parameterIndex );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public byte[] getBytes( int parameterIndex ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getBytes( parameterIndex );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public Clob getClob( int i ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getClob( i );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public Date getDate( int parameterIndex ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getDate( parameterIndex );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public Date getDate( int parameterIndex, Calendar cal ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getDate( parameterIndex, cal );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public double getDouble( int parameterIndex ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getDouble( parameterIndex );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public float getFloat( int parameterIndex ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getFloat( parameterIndex );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public int getInt( int parameterIndex ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getInt( parameterIndex );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public long getLong( int parameterIndex ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getLong( parameterIndex );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public Object getObject( int i, java.util.Map<String,Class<?>> map ) throws SQLException
  {
    owner.checkOpen();
    // The type map is passed on unchanged; no mappings are added here.
    return ((CallableStatement)delegate).getObject( i, map );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public Object getObject( int parameterIndex ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getObject( parameterIndex );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public Ref getRef( int i ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getRef( i );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public short getShort( int parameterIndex ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getShort( parameterIndex );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public String getString( int parameterIndex ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getString( parameterIndex );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public Time getTime( int parameterIndex ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getTime( parameterIndex );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public Time getTime( int parameterIndex, Calendar cal ) throws SQLException
  {
    owner.checkOpen();
    // The calendar's time zone is used by the driver to build the value when the database stores
    // none.
    return ((CallableStatement)delegate).getTime( parameterIndex, cal );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public Timestamp getTimestamp( int parameterIndex ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getTimestamp( parameterIndex );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public Timestamp getTimestamp( int parameterIndex, Calendar cal ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getTimestamp( parameterIndex, cal );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void registerOutParameter( int parameterIndex, int sqlType, int scale ) throws SQLException
  {
    // Only the delegate learns of this registration; this method keeps no copy of it. sqlType is a
    // java.sql.Types code, and scale applies to NUMERIC and DECIMAL.
    owner.checkOpen();
    ((CallableStatement)delegate).registerOutParameter( parameterIndex, sqlType, scale );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void registerOutParameter( int parameterIndex, int sqlType ) throws SQLException
  {
    owner.checkOpen();
    ((CallableStatement)delegate).registerOutParameter( parameterIndex, sqlType );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void registerOutParameter( int parameterIndex, int sqlType, String typeName )
    throws SQLException
  {
    // typeName names a user-defined or REF type and is passed on unchanged.
    owner.checkOpen();
    ((CallableStatement)delegate).registerOutParameter( parameterIndex, sqlType, typeName );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public boolean wasNull() throws SQLException
  {
    owner.checkOpen();
    // wasNull reports on the last out parameter read from the delegate, so it must be called right
    // after the getter in question.
    return ((CallableStatement)delegate).wasNull();
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public Array getArray( String parameterName ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getArray( parameterName );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public BigDecimal getBigDecimal( String parameterName ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getBigDecimal( parameterName );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public Blob getBlob( String parameterName ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getBlob( parameterName );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public boolean getBoolean( String parameterName ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getBoolean( parameterName );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public byte getByte( String parameterName ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getByte( parameterName );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public byte[] getBytes( String parameterName ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getBytes( parameterName );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public Reader getCharacterStream( String parameterName ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getCharacterStream( parameterName );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public Reader getCharacterStream( int parameterIndex ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getCharacterStream( parameterIndex );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public Clob getClob( String parameterName ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getClob( parameterName );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public Date getDate( String parameterName ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getDate( parameterName );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public Date getDate( String parameterName, Calendar cal ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getDate( parameterName, cal );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public double getDouble( String parameterName ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getDouble( parameterName );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public float getFloat( String parameterName ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getFloat( parameterName );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public int getInt( String parameterName ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getInt( parameterName );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public long getLong( String parameterName ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getLong( parameterName );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public Reader getNCharacterStream( int parameterIndex ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getNCharacterStream( parameterIndex );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public Reader getNCharacterStream( String parameterName ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getNCharacterStream( parameterName );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public NClob getNClob( String parameterName ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getNClob( parameterName );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public NClob getNClob( int parameterIndex ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getNClob( parameterIndex );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public String getNString( String parameterName ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getNString( parameterName );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public String getNString( int parameterIndex ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getNString( parameterIndex );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public Object getObject( String parameterName ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getObject( parameterName );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public <T> T getObject( int parameterIndex, Class<T> type ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getObject( parameterIndex, type );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public <T> T getObject( String parameterName, Class<T> type ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getObject( parameterName, type );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public Object getObject( String parameterName, java.util.Map<String,Class<?>> map ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getObject( parameterName, map );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public Ref getRef( String parameterName ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getRef( parameterName );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public RowId getRowId( int parameterIndex ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getRowId( parameterIndex );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public RowId getRowId( String parameterName ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getRowId( parameterName );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public SQLXML getSQLXML( String parameterName ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getSQLXML( parameterName );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public SQLXML getSQLXML( int parameterIndex ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getSQLXML( parameterIndex );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public short getShort( String parameterName ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getShort( parameterName );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public String getString( String parameterName ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getString( parameterName );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public Time getTime( String parameterName ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getTime( parameterName );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public Time getTime( String parameterName, Calendar cal ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getTime( parameterName, cal );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public Timestamp getTimestamp( String parameterName ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getTimestamp( parameterName );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public Timestamp getTimestamp( String parameterName, Calendar cal ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getTimestamp( parameterName, cal );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public URL getURL( int parameterIndex ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getURL( parameterIndex );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public URL getURL( String parameterName ) throws SQLException
  {
    owner.checkOpen();
    return ((CallableStatement)delegate).getURL( parameterName );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void registerOutParameter( String parameterName, int sqlType ) throws SQLException
  {
    owner.checkOpen();
    ((CallableStatement)delegate).registerOutParameter( parameterName, sqlType );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void registerOutParameter( String parameterName, int sqlType, String typeName ) throws SQLException
  {
    owner.checkOpen();
    ((CallableStatement)delegate).registerOutParameter( parameterName, sqlType, typeName );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void registerOutParameter( String parameterName, int sqlType, int scale ) throws SQLException
  {
    owner.checkOpen();
    ((CallableStatement)delegate).registerOutParameter( parameterName, sqlType, scale );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void setAsciiStream( String parameterName, InputStream x ) throws SQLException
  {
    owner.checkOpen();
    ((CallableStatement)delegate).setAsciiStream( parameterName, x );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void setAsciiStream( String parameterName, InputStream x, long length ) throws SQLException
  {
    owner.checkOpen();
    ((CallableStatement)delegate).setAsciiStream( parameterName, x, length );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void setAsciiStream( String parameterName, InputStream x, int length ) throws SQLException
  {
    owner.checkOpen();
    ((CallableStatement)delegate).setAsciiStream( parameterName, x, length );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void setBigDecimal( String parameterName, BigDecimal x ) throws SQLException
  {
    owner.checkOpen();
    ((CallableStatement)delegate).setBigDecimal( parameterName, x );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void setBinaryStream( String parameterName, InputStream x ) throws SQLException
  {
    owner.checkOpen();
    ((CallableStatement)delegate).setBinaryStream( parameterName, x );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void setBinaryStream( String parameterName, InputStream x, int length ) throws SQLException
  {
    owner.checkOpen();
    ((CallableStatement)delegate).setBinaryStream( parameterName, x, length );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void setBinaryStream( String parameterName, InputStream x, long length ) throws SQLException
  {
    owner.checkOpen();
    ((CallableStatement)delegate).setBinaryStream( parameterName, x, length );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void setBlob( String parameterName, InputStream inputStream ) throws SQLException
  {
    owner.checkOpen();
    ((CallableStatement)delegate).setBlob( parameterName, inputStream );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void setBlob( String parameterName, Blob x ) throws SQLException
  {
    owner.checkOpen();
    ((CallableStatement)delegate).setBlob( parameterName, x );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void setBlob( String parameterName, InputStream inputStream, long length ) throws SQLException
  {
    owner.checkOpen();
    ((CallableStatement)delegate).setBlob( parameterName, inputStream, length );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void setBoolean( String parameterName, boolean x ) throws SQLException
  {
    owner.checkOpen();
    ((CallableStatement)delegate).setBoolean( parameterName, x );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void setByte( String parameterName, byte x ) throws SQLException
  {
    owner.checkOpen();
    ((CallableStatement)delegate).setByte( parameterName, x );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void setBytes( String parameterName, byte[] x ) throws SQLException
  {
    owner.checkOpen();
    ((CallableStatement)delegate).setBytes( parameterName, x );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void setCharacterStream( String parameterName, Reader reader ) throws SQLException
  {
    owner.checkOpen();
    ((CallableStatement)delegate).setCharacterStream( parameterName, reader );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void setCharacterStream( String parameterName, Reader reader, long length ) throws SQLException
  {
    owner.checkOpen();
    ((CallableStatement)delegate).setCharacterStream( parameterName, reader, length );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void setCharacterStream( String parameterName, Reader reader, int length ) throws SQLException
  {
    owner.checkOpen();
    ((CallableStatement)delegate).setCharacterStream( parameterName, reader, length );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void setClob( String parameterName, Reader reader ) throws SQLException
  {
    owner.checkOpen();
    ((CallableStatement)delegate).setClob( parameterName, reader );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void setClob( String parameterName, Clob x ) throws SQLException
  {
    owner.checkOpen();
    ((CallableStatement)delegate).setClob( parameterName, x );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void setClob( String parameterName, Reader reader, long length ) throws SQLException
  {
    owner.checkOpen();
    ((CallableStatement)delegate).setClob( parameterName, reader, length );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void setDate( String parameterName, Date x ) throws SQLException
  {
    owner.checkOpen();
    ((CallableStatement)delegate).setDate( parameterName, x );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void setDate( String parameterName, Date x, Calendar cal ) throws SQLException
  {
    owner.checkOpen();
    ((CallableStatement)delegate).setDate( parameterName, x, cal );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void setDouble( String parameterName, double x ) throws SQLException
  {
    owner.checkOpen();
    ((CallableStatement)delegate).setDouble( parameterName, x );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void setFloat( String parameterName, float x ) throws SQLException
  {
    owner.checkOpen();
    ((CallableStatement)delegate).setFloat( parameterName, x );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void setInt( String parameterName, int x ) throws SQLException
  {
    owner.checkOpen();
    ((CallableStatement)delegate).setInt( parameterName, x );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void setLong( String parameterName, long x ) throws SQLException
  {
    owner.checkOpen();
    ((CallableStatement)delegate).setLong( parameterName, x );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void setNCharacterStream( String parameterName, Reader reader ) throws SQLException
  {
    owner.checkOpen();
    ((CallableStatement)delegate).setNCharacterStream( parameterName, reader );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void setNCharacterStream( String parameterName, Reader reader, long length ) throws SQLException
  {
    owner.checkOpen();
    ((CallableStatement)delegate).setNCharacterStream( parameterName, reader, length );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void setNClob( String parameterName, Reader reader ) throws SQLException
  {
    owner.checkOpen();
    ((CallableStatement)delegate).setNClob( parameterName, reader );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void setNClob( String parameterName, NClob x ) throws SQLException
  {
    owner.checkOpen();
    ((CallableStatement)delegate).setNClob( parameterName, x );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void setNClob( String parameterName, Reader reader, long length ) throws SQLException
  {
    owner.checkOpen();
    ((CallableStatement)delegate).setNClob( parameterName, reader, length );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void setNString( String parameterName, String x ) throws SQLException
  {
    owner.checkOpen();
    ((CallableStatement)delegate).setNString( parameterName, x );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void setNull( String parameterName, int sqlType ) throws SQLException
  {
    owner.checkOpen();
    ((CallableStatement)delegate).setNull( parameterName, sqlType );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void setNull( String parameterName, int sqlType, String typeName ) throws SQLException
  {
    owner.checkOpen();
    ((CallableStatement)delegate).setNull( parameterName, sqlType, typeName );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void setObject( String parameterName, Object x ) throws SQLException
  {
    owner.checkOpen();
    ((CallableStatement)delegate).setObject( parameterName, x );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void setObject( String parameterName, Object x, int targetSqlType ) throws SQLException
  {
    owner.checkOpen();
    ((CallableStatement)delegate).setObject( parameterName, x, targetSqlType );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void setObject( String parameterName, Object x, int targetSqlType, int scale ) throws SQLException
  {
    owner.checkOpen();
    ((CallableStatement)delegate).setObject( parameterName, x, targetSqlType, scale );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void setRowId( String parameterName, RowId x ) throws SQLException
  {
    owner.checkOpen();
    ((CallableStatement)delegate).setRowId( parameterName, x );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void setSQLXML( String parameterName, SQLXML x ) throws SQLException
  {
    owner.checkOpen();
    ((CallableStatement)delegate).setSQLXML( parameterName, x );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void setShort( String parameterName, short x ) throws SQLException
  {
    owner.checkOpen();
    ((CallableStatement)delegate).setShort( parameterName, x );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void setString( String parameterName, String x ) throws SQLException
  {
    owner.checkOpen();
    ((CallableStatement)delegate).setString( parameterName, x );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void setTime( String parameterName, Time x ) throws SQLException
  {
    owner.checkOpen();
    ((CallableStatement)delegate).setTime( parameterName, x );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void setTime( String parameterName, Time x, Calendar cal ) throws SQLException
  {
    owner.checkOpen();
    ((CallableStatement)delegate).setTime( parameterName, x, cal );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void setTimestamp( String parameterName, Timestamp x ) throws SQLException
  {
    owner.checkOpen();
    ((CallableStatement)delegate).setTimestamp( parameterName, x );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void setTimestamp( String parameterName, Timestamp x, Calendar cal ) throws SQLException
  {
    owner.checkOpen();
    ((CallableStatement)delegate).setTimestamp( parameterName, x, cal );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void setURL( String parameterName, URL x ) throws SQLException
  {
    owner.checkOpen();
    ((CallableStatement)delegate).setURL( parameterName, x );
  }
}
