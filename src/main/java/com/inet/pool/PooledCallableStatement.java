package com.inet.pool;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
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
    guard.checkOpen();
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
    guard.checkOpen();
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
    guard.checkOpen();
    return ((CallableStatement)delegate).getBigDecimal( parameterIndex, scale );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public Blob getBlob( int parameterIndex ) throws SQLException
  {
    guard.checkOpen();
    return ((CallableStatement)delegate).getBlob( parameterIndex );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public boolean getBoolean( int parameterIndex ) throws SQLException
  {
    guard.checkOpen();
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
    guard.checkOpen();
    return ((CallableStatement)delegate).getByte( parameterIndex );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public byte[] getBytes( int parameterIndex ) throws SQLException
  {
    guard.checkOpen();
    return ((CallableStatement)delegate).getBytes( parameterIndex );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public Clob getClob( int i ) throws SQLException
  {
    guard.checkOpen();
    return ((CallableStatement)delegate).getClob( i );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public Date getDate( int parameterIndex ) throws SQLException
  {
    guard.checkOpen();
    return ((CallableStatement)delegate).getDate( parameterIndex );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public Date getDate( int parameterIndex, Calendar cal ) throws SQLException
  {
    guard.checkOpen();
    return ((CallableStatement)delegate).getDate( parameterIndex, cal );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public double getDouble( int parameterIndex ) throws SQLException
  {
    guard.checkOpen();
    return ((CallableStatement)delegate).getDouble( parameterIndex );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public float getFloat( int parameterIndex ) throws SQLException
  {
    guard.checkOpen();
    return ((CallableStatement)delegate).getFloat( parameterIndex );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public int getInt( int parameterIndex ) throws SQLException
  {
    guard.checkOpen();
    return ((CallableStatement)delegate).getInt( parameterIndex );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public long getLong( int parameterIndex ) throws SQLException
  {
    guard.checkOpen();
    return ((CallableStatement)delegate).getLong( parameterIndex );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public Object getObject( int i, java.util.Map<String,Class<?>> map ) throws SQLException
  {
    guard.checkOpen();
    // The type map is passed on unchanged; no mappings are added here.
    return ((CallableStatement)delegate).getObject( i, map );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public Object getObject( int parameterIndex ) throws SQLException
  {
    guard.checkOpen();
    return ((CallableStatement)delegate).getObject( parameterIndex );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public Ref getRef( int i ) throws SQLException
  {
    guard.checkOpen();
    return ((CallableStatement)delegate).getRef( i );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public short getShort( int parameterIndex ) throws SQLException
  {
    guard.checkOpen();
    return ((CallableStatement)delegate).getShort( parameterIndex );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public String getString( int parameterIndex ) throws SQLException
  {
    guard.checkOpen();
    return ((CallableStatement)delegate).getString( parameterIndex );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public Time getTime( int parameterIndex ) throws SQLException
  {
    guard.checkOpen();
    return ((CallableStatement)delegate).getTime( parameterIndex );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public Time getTime( int parameterIndex, Calendar cal ) throws SQLException
  {
    guard.checkOpen();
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
    guard.checkOpen();
    return ((CallableStatement)delegate).getTimestamp( parameterIndex );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public Timestamp getTimestamp( int parameterIndex, Calendar cal ) throws SQLException
  {
    guard.checkOpen();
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
    guard.checkOpen();
    ((CallableStatement)delegate).registerOutParameter( parameterIndex, sqlType, scale );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public void registerOutParameter( int parameterIndex, int sqlType ) throws SQLException
  {
    guard.checkOpen();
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
    guard.checkOpen();
    ((CallableStatement)delegate).registerOutParameter( parameterIndex, sqlType, typeName );
  }

  /**
   * Delegates the method to the inner CallableStatement.
   */
  @Override
  public boolean wasNull() throws SQLException
  {
    guard.checkOpen();
    // wasNull reports on the last out parameter read from the delegate, so it must be called right
    // after the getter in question.
    return ((CallableStatement)delegate).wasNull();
  }
}
