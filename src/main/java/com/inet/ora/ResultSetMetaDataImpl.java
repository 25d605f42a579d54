/*
 * Answers JDBC questions about a result set's columns by mapping each column's server type code
 * from ColumnMetaData onto java.sql.Types codes, type names, Java class names, sizes and flags.
 * Every public method takes the one-based JDBC column number and passes column - 1 to
 * ColumnMetaData, mostly through dataType and isNumber. Only number typing depends on the
 * connection, through its preciseNumberTypes flag, and the connection also decodes schema names.
 * getColumnDisplaySize builds on getPrecision, and isWritable is the negation of isReadOnly.
 */
package com.inet.ora;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Describes the columns of a result set from the server's column description. The java.sql.Types
 * codes follow OraDatabaseMetaData.getColumns.
 */
class ResultSetMetaDataImpl implements ResultSetMetaData
{

  /**
   * Supplies the preciseNumberTypes flag read by getColumnType and the decodeString used for
   * schema names.
   */
  final OraConnection connection;

  /**
   * Indexed from zero, so every call here passes column - 1.
   */
  final ColumnMetaData metaData;


  ResultSetMetaDataImpl( final OraConnection connection,
                         final ColumnMetaData metaData )
  {
    this.connection = connection;
    this.metaData = metaData;
  }


  private int dataType( final int column ) throws SQLException
  {
    // JDBC column 1 is index 0 here.
    return metaData.getDataType( column - 1 );
  }


  private boolean isNumber( final int column ) throws SQLException
  {
    final int dataType = dataType( column );
    // NUMBER and VARNUM are treated alike everywhere in this class: in typing, precision, scale,
    // display size and isSigned.
    return dataType == ResultSetBase.ORA_NUMBER || dataType == ResultSetBase.ORA_VARNUM;
  }


  public int getColumnCount() throws SQLException
  {
    return metaData.getColumnCount();
  }


  /**
   * As getColumns: with preciseNumberTypes a NUMBER gets the narrowest fitting type, FLOAT (scale
   * -127) by its binary precision; else every number is DECIMAL.
   */
  public int getColumnType( final int column ) throws SQLException
  {
    switch( dataType( column ) )
    {
      case ResultSetBase.ORA_NUMBER:
      case ResultSetBase.ORA_VARNUM:
        // Without the flag, precision and scale are never read, so NUMBER(1) and NUMBER(10,2) both
        // give DECIMAL.
        if( !connection.preciseNumberTypes )
          return Types.DECIMAL;
        final int precision = metaData.getPrecision( column - 1 );
        final int scale = metaData.getScale( column - 1 );
        // Scale -127 with precision 63 gives FLOAT, precision 126 gives DOUBLE, and any other
        // positive precision gives DECIMAL; with precision 0 the test fails and the scale check
        // below yields DECIMAL.
        if( scale == -127 && precision > 0 )
          return precision == 63 ? Types.FLOAT : (precision == 126 ? Types.DOUBLE : Types.DECIMAL);
        if( scale == 127 )
          return Types.DOUBLE;
        // Integer types come only from scale 0 with precision 1 to 18: NUMBER(10,2), NUMBER(19)
        // and a NUMBER without precision (0) all give DECIMAL.
        if( scale != 0 || precision < 1 || precision > 18 )
          return Types.DECIMAL;
        // Precision 1-2 gives TINYINT, 3-4 SMALLINT, 5-9 INTEGER and 10-18 BIGINT, so NUMBER(9) is
        // INTEGER and NUMBER(10) is BIGINT.
        if( precision <= 2 )
          return Types.TINYINT;
        if( precision <= 4 )
          return Types.SMALLINT;
        if( precision <= 9 )
          return Types.INTEGER;
        return Types.BIGINT;
      case ResultSetBase.ORA_BLOB:
      // BFILE is reported as BLOB, and below ROWID as CHAR and DATE as TIMESTAMP.
      case ResultSetBase.ORA_BFILE:
        return Types.BLOB;
      case ResultSetBase.ORA_CLOB:
        return Types.CLOB;
      case ResultSetBase.ORA_ROWID:
      case ResultSetBase.ORA_CHAR:
        return Types.CHAR;
      case ResultSetBase.ORA_VARCHAR2:
        return Types.VARCHAR;
      case ResultSetBase.ORA_LONG:
        return Types.LONGVARCHAR;
      case ResultSetBase.ORA_DATE:
      case ResultSetBase.ORA_TIMESTAMP:
        return Types.TIMESTAMP;
      case ResultSetBase.ORA_RAW:
        return Types.BINARY;
      case ResultSetBase.ORA_LONG_RAW:
        return Types.LONGVARBINARY;
      default:
        // This includes REF CURSOR, which getColumnTypeName names but which has no Types code
        // here.
        return Types.OTHER;
    }
  }


  /**
   * VARNUM is named NUMBER; codes not listed give "UNKNOWN".
   */
  public String getColumnTypeName( final int column ) throws SQLException
  {
    switch( dataType( column ) )
    {
      case ResultSetBase.ORA_VARCHAR2:
        return "VARCHAR2";
      case ResultSetBase.ORA_NUMBER:
      case ResultSetBase.ORA_VARNUM:
        return "NUMBER";
      case ResultSetBase.ORA_LONG:
        return "LONG";
      case ResultSetBase.ORA_ROWID:
        return "ROWID";
      case ResultSetBase.ORA_DATE:
        return "DATE";
      case ResultSetBase.ORA_RAW:
        return "RAW";
      case ResultSetBase.ORA_LONG_RAW:
        return "LONG RAW";
      case ResultSetBase.ORA_CHAR:
        return "CHAR";
      case ResultSetBase.ORA_REF_CURSOR:
        return "REF CURSOR";
      case ResultSetBase.ORA_CLOB:
        return "CLOB";
      case ResultSetBase.ORA_BLOB:
        return "BLOB";
      case ResultSetBase.ORA_BFILE:
        return "BFILE";
      case ResultSetBase.ORA_TIMESTAMP:
        return "TIMESTAMP";
      default:
        return "UNKNOWN";
    }
  }


  /**
   * The class of the objects getObject gives.
   */
  public String getColumnClassName( final int column ) throws SQLException
  {
    switch( dataType( column ) )
    {
      case ResultSetBase.ORA_NUMBER:
      case ResultSetBase.ORA_VARNUM:
        return "java.math.BigDecimal";
      case ResultSetBase.ORA_DATE:
      case ResultSetBase.ORA_TIMESTAMP:
        return "java.sql.Timestamp";
      case ResultSetBase.ORA_RAW:
      case ResultSetBase.ORA_LONG_RAW:
        // The Class.getName form of byte[].
        return "[B";
      case ResultSetBase.ORA_BLOB:
      case ResultSetBase.ORA_BFILE:
        return "java.sql.Blob";
      case ResultSetBase.ORA_CLOB:
        return "java.sql.Clob";
      default:
        // ROWID, LONG, CHAR, VARCHAR2 and every unlisted code end up here.
        return "java.lang.String";
    }
  }


  /**
   * Numbers: the digits (38 where the column has none), characters and RAW: the maximum length,
   * DATE and TIMESTAMP: the length of their text, LONG and the LOBs: Integer.MAX_VALUE.
   */
  public int getPrecision( final int column ) throws SQLException
  {
    switch( dataType( column ) )
    {
      case ResultSetBase.ORA_NUMBER:
      case ResultSetBase.ORA_VARNUM:
        final int precision = metaData.getPrecision( column - 1 );
        // A NUMBER declared without precision reports 0 here, so it is given as 38.
        return precision > 0 ? precision : 38;
      case ResultSetBase.ORA_DATE:
        return 19;
      case ResultSetBase.ORA_TIMESTAMP:
        final int scale = metaData.getScale( column - 1 );
        // Scale 0 gives 19, scale 3 gives 23 and scale 6 gives 26.
        return scale > 0 ? 20 + scale : 19;
      case ResultSetBase.ORA_LONG:
      case ResultSetBase.ORA_LONG_RAW:
      case ResultSetBase.ORA_CLOB:
      case ResultSetBase.ORA_BLOB:
      case ResultSetBase.ORA_BFILE:
        return Integer.MAX_VALUE;
      default:
        // The server's maximum length, used for CHAR, VARCHAR2, RAW, ROWID and unlisted codes.
        return metaData.getMxl( column - 1 );
    }
  }


  public int getScale( final int column ) throws SQLException
  {
    if( isNumber( column ) || dataType( column ) == ResultSetBase.ORA_TIMESTAMP )
    {
      final int scale = metaData.getScale( column - 1 );
      // Only 1 to 126 pass: NUMBER(10,2) gives 2 and TIMESTAMP(6) gives 6, while the float markers
      // -127 and 127 and negative scales give 0.
      return scale > 0 && scale < 127 ? scale : 0;
    }
    return 0;
  }


  public int getColumnDisplaySize( final int column ) throws SQLException
  {
    // Example: NUMBER(10,2) gives 12, and a NUMBER without precision gives 38 + 2 = 40.
    final int precision = getPrecision( column );
    if( isNumber( column ) )
      return precision + 2; // sign and decimal point
    switch( dataType( column ) )
    {
      case ResultSetBase.ORA_RAW:
        // RAW(16) displays as 32 characters.
        return 2 * precision; // two hex digits a byte
      default:
        return precision;
    }
  }


  public String getColumnLabel( final int column ) throws SQLException
  {
    // Gives the same name as getColumnName, so no separate label is ever reported.
    return metaData.getColumnName( column - 1 );
  }


  public String getColumnName( final int column ) throws SQLException
  {
    return metaData.getColumnName( column - 1 );
  }


  public String getSchemaName( final int column ) throws SQLException
  {
    final byte[] name = metaData.getSchemaName( column - 1 );
    // A missing schema gives the empty string rather than null.
    return name == null ? "" : connection.decodeString( name, -1 );
  }


  public String getTableName( final int column ) throws SQLException
  {
    // Only the index is checked; the answer is always empty.
    metaData.checkColumnIndex( column - 1 );
    return "";
  }


  public String getCatalogName( final int column ) throws SQLException
  {
    metaData.checkColumnIndex( column - 1 );
    return "";
  }


  public int isNullable( final int column ) throws SQLException
  {
    // Never answers columnNullableUnknown.
    return metaData.getNullAllowed( column - 1 ) ? columnNullable : columnNoNulls;
  }


  public boolean isCaseSensitive( final int column ) throws SQLException
  {
    // Only the character types are case sensitive; ROWID and every other code give false.
    switch( dataType( column ) )
    {
      case ResultSetBase.ORA_VARCHAR2:
      case ResultSetBase.ORA_CHAR:
      case ResultSetBase.ORA_LONG:
      case ResultSetBase.ORA_CLOB:
        return true;
      default:
        return false;
    }
  }


  public boolean isSigned( final int column ) throws SQLException
  {
    return isNumber( column );
  }


  /**
   * LONG, LONG RAW and the LOBs cannot stand in a WHERE clause.
   */
  public boolean isSearchable( final int column ) throws SQLException
  {
    switch( dataType( column ) )
    {
      case ResultSetBase.ORA_LONG:
      case ResultSetBase.ORA_LONG_RAW:
      case ResultSetBase.ORA_CLOB:
      case ResultSetBase.ORA_BLOB:
      case ResultSetBase.ORA_BFILE:
        return false;
      default:
        return true;
    }
  }


  public boolean isAutoIncrement( final int column ) throws SQLException
  {
    metaData.checkColumnIndex( column - 1 );
    return false;
  }


  public boolean isCurrency( final int column ) throws SQLException
  {
    metaData.checkColumnIndex( column - 1 );
    return false;
  }


  public boolean isReadOnly( final int column ) throws SQLException
  {
    // Only ROWID columns are read-only, so isWritable is true for all others while
    // isDefinitelyWritable stays false.
    return dataType( column ) == ResultSetBase.ORA_ROWID;
  }


  public boolean isWritable( final int column ) throws SQLException
  {
    return !isReadOnly( column );
  }


  public boolean isDefinitelyWritable( final int column ) throws SQLException
  {
    metaData.checkColumnIndex( column - 1 );
    return false;
  }


  public <T> T unwrap( final Class<T> iface ) throws SQLException
  {
    return OraDriver.unwrapSelf( this, iface );
  }


  public boolean isWrapperFor( final Class<?> iface ) throws SQLException
  {
    // True for ResultSetMetaData, Wrapper and this class itself.
    return iface.isInstance( this );
  }
}
