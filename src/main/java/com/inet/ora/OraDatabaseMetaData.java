package com.inet.ora;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.Statement;
import java.sql.Types;
import java.util.Locale;

/**
 * JDBC DatabaseMetaData implementation for Oracle.
 */
public class OraDatabaseMetaData implements DatabaseMetaData
{

  /**
   * Base query for getProcedureColumns. Binds 1 and 2 are owner and object name. A filter constant
   * below, with its own ? marks, is appended after it, and procedureColumnsOrder goes last. Every
   * fragment ends in a space so that plain concatenation yields valid SQL. column_type maps
   * position 0 to 5 (procedureColumnReturn), and IN, OUT and IN/OUT to 1, 4 and 2
   * (procedureColumnIn, procedureColumnOut, procedureColumnInOut); anything else becomes 0
   * (procedureColumnUnknown). data_type uses java.sql.Types codes: for example VARCHAR2 becomes 12
   * (VARCHAR), DATE becomes 93 (TIMESTAMP), and unlisted types become 1111 (OTHER). procedure_cat
   * is null when package_name equals object_name. data_level = 0 keeps only top-level arguments.
   */
  static final String procedureColumnsQuery = "select " +
      "decode( package_name, object_name, null, package_name ) as procedure_cat, " +
      "owner AS procedure_schem, " +
      "object_name AS procedure_name, " +
      "argument_name as column_name, " +
      "decode( position, 0, 5, " +
      "decode( in_out, 'IN', 1, 'OUT', 4, 'IN/OUT', 2, 0 ) ) as column_type, " +
      "decode( data_type, 'REF CURSOR', 1111, 'CHAR', 1, 'VARCHAR2', 12, 'NUMBER', 3, 'LONG', -1, 'DATE', 93, 'RAW', -3, 'LONG RAW', -4,'FLOAT',6, 1111 )"
      + " as data_type, " +
      "data_type as type_name, " +
      "decode( data_precision, NULL, data_length, data_precision ) as precision, " +
      "data_length as length, " +
      "data_scale as scale, " +
      "10 as radix, " +
      "1 as nullable, " +
      "NULL as remarks, " +
      "sequence, " +
      "overload, " +
      "default_value " +
      "from all_arguments where owner like ? and object_name like ? and data_level = 0 ";

  /**
   * Adds one ? for the package pattern. It excludes rows whose package name equals the object
   * name, which noPackageFilter counts as not packaged.
   */
  static final String packageProcedureFilter = "and package_name like ? and package_name != object_name ";

  /**
   * Adds no ? marks. It keeps the rows the base query reports with a null procedure_cat.
   */
  static final String noPackageFilter = "and (package_name is null or package_name = object_name) ";

  static final String columnNameFilter = "and argument_name like ? ";

  /**
   * Adds one ? for the column pattern. Used only when that pattern is "%", so unnamed argument
   * rows that carry a data type are returned as well.
   */
  static final String nullColumnNameFilter = "and( argument_name like ? " +
      " or( argument_name is null and data_type is not null)) ";

  /**
   * Putting overload before sequence keeps each overload's arguments together and in call order.
   */
  static final String procedureColumnsOrder = "order by procedure_schem, procedure_name, overload, sequence ";

  /**
   * Set once by the constructor. Every metadata query is run through this connection.
   */
  private OraConnection connection = null;

  /**
   * Can all the procedures returned by getProcedures be called
   * by the current user?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean allProceduresAreCallable() throws java.sql.SQLException
  {
    return false;
  }

  /**
   * Can all the tables returned by getTable be SELECTed by
   * the current user?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean allTablesAreSelectable() throws java.sql.SQLException
  {
    return false;
  }

  /**
   * What's the url for this database?
   * 
   * @return the url or null if it cannot be generated
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public String getURL() throws java.sql.SQLException
  {
    // Read from the connection properties under the key "url"; Properties returns null when the
    // key is absent.
    return connection.properties.getProperty( "url" );
  }

  /**
   * What's our user name as known to the database?
   * 
   * @return our database user name
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public String getUserName() throws java.sql.SQLException
  {
    // Read from the connection properties under the key "user"; null when the key is absent.
    return connection.properties.getProperty( "user" );
  }

  /**
   * Is the database in read-only mode?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean isReadOnly() throws java.sql.SQLException
  {
    return false;
  }

  /**
   * Are NULL values sorted high?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean nullsAreSortedHigh() throws java.sql.SQLException
  {
    return false;
  }

  /**
   * Are NULL values sorted low?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean nullsAreSortedLow() throws java.sql.SQLException
  {
    return true;
  }

  /**
   * Are NULL values sorted at start regardless of sort order?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean nullsAreSortedAtStart() throws java.sql.SQLException
  {
    return false;
  }

  /**
   * Are NULL values sorted at end regardless of sort order?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean nullsAreSortedAtEnd() throws java.sql.SQLException
  {
    return false;
  }

  /**
   * What's the name of this database product?
   * 
   * @return database product name
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public String getDatabaseProductName() throws java.sql.SQLException
  {
    return connection.productName;
  }

  /**
   * What's the version of this database product?
   * 
   * @return database version
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public String getDatabaseProductVersion() throws java.sql.SQLException
  {
    return connection.productVersion;
  }

  /**
   * What's the name of this JDBC driver?
   * 
   * @return JDBC driver name
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public String getDriverName() throws java.sql.SQLException
  {
    return "Example Driver(tm)";
  }

  /**
   * What's the version of this JDBC driver?
   * 
   * @return JDBC driver version
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public String getDriverVersion() throws java.sql.SQLException
  {
    return "2.09";
  }

  /**
   * What's this JDBC driver's major version number?
   * 
   * @return JDBC driver major version
   */
  public int getDriverMajorVersion()
  {
    // Delegates to the connection's driver object. The version string returned by getDriverVersion
    // is a separate constant.
    return connection.driver.getMajorVersion();
  }

  /**
   * What's this JDBC driver's minor version number?
   * 
   * @return JDBC driver minor version number
   */
  public int getDriverMinorVersion()
  {
    return connection.driver.getMinorVersion();
  }

  /**
   * Does the database store tables in a local file?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean usesLocalFiles() throws java.sql.SQLException
  {
    return false;
  }

  /**
   * Does the database use a file for each table?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean usesLocalFilePerTable() throws java.sql.SQLException
  {
    return false;
  }

  /**
   * Does the database treat mixed case unquoted SQL identifiers as
   * case sensitive and as a result store them in mixed case?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsMixedCaseIdentifiers() throws java.sql.SQLException
  {
    return false;
  }

  /**
   * Does the database treat mixed case unquoted SQL identifiers as
   * case insensitive and store them in upper case?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean storesUpperCaseIdentifiers() throws java.sql.SQLException
  {
    return true;
  }

  /**
   * Does the database treat mixed case unquoted SQL identifiers as
   * case insensitive and store them in lower case?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean storesLowerCaseIdentifiers() throws java.sql.SQLException
  {
    return false;
  }

  /**
   * Does the database treat mixed case unquoted SQL identifiers as
   * case insensitive and store them in mixed case?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean storesMixedCaseIdentifiers() throws java.sql.SQLException
  {
    return false;
  }

  /**
   * Does the database treat mixed case quoted SQL identifiers as
   * case sensitive and as a result store them in mixed case?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsMixedCaseQuotedIdentifiers() throws java.sql.SQLException
  {
    return true;
  }

  /**
   * Does the database treat mixed case quoted SQL identifiers as
   * case insensitive and store them in upper case?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean storesUpperCaseQuotedIdentifiers() throws java.sql.SQLException
  {
    return false;
  }

  /**
   * Does the database treat mixed case quoted SQL identifiers as
   * case insensitive and store them in lower case?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean storesLowerCaseQuotedIdentifiers() throws java.sql.SQLException
  {
    return false;
  }

  /**
   * Does the database treat mixed case quoted SQL identifiers as
   * case insensitive and store them in mixed case?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean storesMixedCaseQuotedIdentifiers() throws java.sql.SQLException
  {
    return true;
  }

  /**
   * What's the string used to quote SQL identifiers?
   * This returns a space " " if identifier quoting isn't supported.
   * 
   * @return the quoting string
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public String getIdentifierQuoteString() throws java.sql.SQLException
  {
    // quoteIdentifier wraps names in this same character.
    return "\"";
  }

  /**
   * What's a list of SQL keywords (ex-ODBC3.5)?
   * 
   * @return the list
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public String getSQLKeywords() throws java.sql.SQLException
  {
    return "ACCESS, ADD, ALTER, AUDIT, CLUSTER, COLUMN, COMMENT, " +
        "COMPRESS, CONNECT, DATE, DROP, EXCLUSIVE, FILE, IDENTIFIED, " +
        "IMMEDIATE, INCREMENT, INDEX, INITIAL, INTERSECT, LEVEL, LOCK, " +
        "LONG, MAXEXTENTS, MINUS, MODE, NOAUDIT, NOCOMPRESS, NOWAIT, " +
        "NUMBER, OFFLINE, ONLINE, PCTFREE, PRIOR";
  }

  /**
   * What's a list of the math functions (ex-ODBC3.5)?
   * 
   * @return the list
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public String getNumericFunctions() throws java.sql.SQLException
  {
    return "ABS,ACOS,ASIN,ATAN,ATAN2,CEILING,COS,COT,DEGREES,EXP,FLOOR,LOG,LOG10,MOD,PI,POWER,RADIANS,RAND,ROUND,SIGN,SIN,SQRT,TAN,TRUNCATE";
  }

  /**
   * What's a list of the string functions (ex-ODBC3.5)?
   * 
   * @return the list
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public String getStringFunctions() throws java.sql.SQLException
  {
    return "ASCII,CHAR,CONCAT,INSERT,LCASE,LEFT,LENGTH,LOCATE,LTRIM,REPEAT,REPLACE,RIGHT,RTRIM,SOUNDEX,SPACE,SUBSTRING,UCASE";
  }

  /**
   * What's a list of the system functions (ex-ODBC3.5)?
   * 
   * @return the list
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public String getSystemFunctions() throws java.sql.SQLException
  {
    return "DATABASE,IFNULL,USER";
  }

  /**
   * What's a list of the time and date functions (ex-ODBC3.5)?
   * 
   * @return the list
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public String getTimeDateFunctions() throws java.sql.SQLException
  {
    return "CURDATE,CURTIME,DAYNAME,DAYOFMONTH,DAYOFWEEK,DAYOFYEAR,HOUR," +
        "MINUTE,MONTH,MONTHNAME,NOW,QUARTER,SECOND,TIMESTAMPADD," +
        "TIMESTAMPDIFF,WEEK,YEAR";
  }

  /**
   * This is the string that can be used to escape '_' or '%' in
   * the string pattern style catalog search parameters.
   * <p>The '_' character represents any single character.
   * <p>The '%' character represents any sequence of zero or
   * more characters.
   * 
   * @return the string used to escape wildcard characters
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public String getSearchStringEscape() throws java.sql.SQLException
  {
    // This is the character named in the ESCAPE '/' clauses of the catalog queries, so changing it
    // means changing those clauses as well.
    return "/";
  }

  /**
   * Get all the "extra" characters that can be used in unquoted
   * identifier names (those beyond a-z, 0-9 and _).
   * 
   * @return string containing the extra characters
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public String getExtraNameCharacters() throws java.sql.SQLException
  {
    return "$#";
  }

//--------------------------------------------------------------------

// Functions describing which features are supported.

  /**
   * Is "ALTER TABLE" with an add column supported?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsAlterTableWithAddColumn() throws java.sql.SQLException
  {
    return true;
  }

  /**
   * Is "ALTER TABLE" with a drop column supported?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsAlterTableWithDropColumn() throws java.sql.SQLException
  {
    return false;
  }

  /**
   * Is column aliasing supported?
   * <p>If so, the SQL AS clause can be used to provide names for
   * computed columns or to provide alias names for columns as
   * required.  A JDBC compliant driver always returns true.
   * <p>e.g.
   * <br>select count(C) as C_COUNT from T group by C;
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsColumnAliasing() throws java.sql.SQLException
  {
    return true;
  }

  /**
   * Are concatenations between NULL and non-NULL values NULL?
   * A JDBC compliant driver always returns true.
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean nullPlusNonNullIsNull() throws java.sql.SQLException
  {
    return true;
  }

  /**
   * Is the CONVERT function between SQL types supported?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsConvert() throws java.sql.SQLException
  {
    return true;
  }

  /**
   * Is CONVERT between the given SQL types supported?
   * 
   * @param fromType the type to convert from
   * @param toType the type to convert to
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   * @see Types
   */
  public boolean supportsConvert( int fromType, int toType ) throws java.sql.SQLException
  {
    // LOB sources are ruled out before any other test, so (CLOB, VARCHAR) is false even though the
    // next test would accept it. Only the source is checked, so (VARCHAR, CLOB) passes the next
    // test.
    switch( fromType )
    {
      case Types.BLOB:
      case Types.CLOB:
        return false;
    }
    // Equal types, and any conversion to or from a character type, are reported as supported.
    if( fromType == toType || fromType == Types.CHAR
        || fromType == Types.VARCHAR || fromType == Types.LONGVARCHAR
        || toType == Types.CHAR
        || toType == Types.VARCHAR || toType == Types.LONGVARCHAR )
    {
      return true;
    }
    // The remaining supported pairs are exact numerics to and from the date/time types. For
    // example, (DECIMAL, DATE) is true while (INTEGER, DATE) is false.
    switch( fromType )
    {
      case Types.NUMERIC:
      case Types.DECIMAL:
        return toType == Types.DATE || toType == Types.TIME
            || toType == Types.TIMESTAMP;
      case Types.DATE:
      case Types.TIME:
      case Types.TIMESTAMP:
        return toType == Types.NUMERIC || toType == Types.DECIMAL;
    }
    return false;
  }

  /**
   * Are table correlation names supported?
   * A JDBC compliant driver always returns true.
   * 
   * @return true ifso
   */
  public boolean supportsTableCorrelationNames()
  {
    return true;
  }

  /**
   * If table correlation names are supported, are they restricted
   * to be different from the names of the tables?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsDifferentTableCorrelationNames() throws java.sql.SQLException
  {
    return true;
  }

  /**
   * Are expressions in "ORDER BY" lists supported?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsExpressionsInOrderBy() throws java.sql.SQLException
  {
    return true;
  }

  /**
   * Can an "ORDER BY" clause use columns not in the SELECT?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsOrderByUnrelated() throws java.sql.SQLException
  {
    return true;
  }

  /**
   * Is some form of "GROUP BY" clause supported?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsGroupBy() throws java.sql.SQLException
  {
    return true;
  }

  /**
   * Can a "GROUP BY" clause use columns not in the SELECT?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsGroupByUnrelated() throws java.sql.SQLException
  {
    return true;
  }

  /**
   * Can a "GROUP BY" clause add columns not in the SELECT
   * provided it specifies all the columns in the SELECT?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsGroupByBeyondSelect() throws java.sql.SQLException
  {
    return true;
  }

  /**
   * Is the escape character in "LIKE" clauses supported?
   * A JDBC compliant driver always returns true.
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsLikeEscapeClause() throws java.sql.SQLException
  {
    return false;
  }

  /**
   * Are multiple ResultSets from a single execute supported?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsMultipleResultSets() throws java.sql.SQLException
  {
    return false;
  }

  /**
   * Can we have multiple transactions open at once (on different
   * connections)?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsMultipleTransactions() throws java.sql.SQLException
  {
    return true;
  }

  /**
   * Can columns be defined as non-nullable?
   * A JDBC compliant driver always returns true.
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsNonNullableColumns() throws java.sql.SQLException
  {
    return true;
  }

  /**
   * Is the ODBC Minimum SQL grammar supported?
   * A JDBC compliant driver always returns true.
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsMinimumSQLGrammar() throws java.sql.SQLException
  {
    return true;
  }

  /**
   * Is the ODBC Core SQL grammar supported?
   * A JDBC compliant driver always returns true.
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsCoreSQLGrammar() throws java.sql.SQLException
  {
    return true;
  }

  /**
   * Is the ODBC Extended SQL grammar supported?
   * A JDBC compliant driver always returns true.
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsExtendedSQLGrammar() throws java.sql.SQLException
  {
    return true;
  }

  /**
   * Is the ANSI92 entry level SQL grammar supported?
   * A JDBC compliant driver always returns true.
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsANSI92EntryLevelSQL() throws java.sql.SQLException
  {
    return true;
  }

  /**
   * Is the ANSI92 intermediate SQL grammar supported?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsANSI92IntermediateSQL() throws java.sql.SQLException
  {
    return false;
  }

  /**
   * Is the ANSI92 full SQL grammar supported?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsANSI92FullSQL() throws java.sql.SQLException
  {
    return false;
  }

  /**
   * Is the SQL Integrity Enhancement Facility supported?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsIntegrityEnhancementFacility() throws java.sql.SQLException
  {
    return true;
  }

  /**
   * Is some form of outer join supported?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsOuterJoins() throws java.sql.SQLException
  {
    return false;
  }

  /**
   * Are full nested outer joins supported?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsFullOuterJoins() throws java.sql.SQLException
  {
    return false;
  }

  /**
   * Is there limited support for outer joins?  (This will be true
   * if supportFullOuterJoins is true.)
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsLimitedOuterJoins() throws java.sql.SQLException
  {
    return false;
  }

  /**
   * What's the database vendor's preferred term for "schema"?
   * 
   * @return the vendor term
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public String getSchemaTerm() throws java.sql.SQLException
  {
    return "schema";
  }

  /**
   * What's the database vendor's preferred term for "procedure"?
   * 
   * @return the vendor term
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public String getProcedureTerm() throws java.sql.SQLException
  {
    return "procedure";
  }

  /**
   * What's the database vendor's preferred term for "catalog"?
   * 
   * @return the vendor term
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public String getCatalogTerm() throws java.sql.SQLException
  {
    return "";
  }

  /**
   * Does a catalog appear at the start of a qualified table name?
   * (Otherwise it appears at the end)
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean isCatalogAtStart() throws java.sql.SQLException
  {
    return false;
  }

  /**
   * What's the separator between catalog and table name?
   * 
   * @return the separator string
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public String getCatalogSeparator() throws java.sql.SQLException
  {
    return "";
  }

  /**
   * Can a schema name be used in a data manipulation statement?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsSchemasInDataManipulation() throws java.sql.SQLException
  {
    return true;
  }

  /**
   * Can a schema name be used in a procedure call statement?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsSchemasInProcedureCalls() throws java.sql.SQLException
  {
    return true;
  }

  /**
   * Can a schema name be used in a table definition statement?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsSchemasInTableDefinitions() throws java.sql.SQLException
  {
    return true;
  }

  /**
   * Can a schema name be used in an index definition statement?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsSchemasInIndexDefinitions() throws java.sql.SQLException
  {
    return false;
  }

  /**
   * Can a schema name be used in a privilege definition statement?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsSchemasInPrivilegeDefinitions() throws java.sql.SQLException
  {
    return true;
  }

  /**
   * Can a catalog name be used in a data manipulation statement?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsCatalogsInDataManipulation() throws java.sql.SQLException
  {
    return false;
  }

  /**
   * Can a catalog name be used in a procedure call statement?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsCatalogsInProcedureCalls() throws java.sql.SQLException
  {
    return false;
  }

  /**
   * Can a catalog name be used in a table definition statement?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsCatalogsInTableDefinitions() throws java.sql.SQLException
  {
    return false;
  }

  /**
   * Can a catalog name be used in an index definition statement?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsCatalogsInIndexDefinitions() throws java.sql.SQLException
  {
    return false;
  }

  /**
   * Can a catalog name be used in a privilege definition statement?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsCatalogsInPrivilegeDefinitions() throws java.sql.SQLException
  {
    return false;
  }

  /**
   * Is positioned DELETE supported?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsPositionedDelete() throws java.sql.SQLException
  {
    return false;
  }

  /**
   * Is positioned UPDATE supported?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsPositionedUpdate() throws java.sql.SQLException
  {
    return true;
  }

  /**
   * Is SELECT for UPDATE supported?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsSelectForUpdate() throws java.sql.SQLException
  {
    return true;
  }

  /**
   * Are stored procedure calls using the stored procedure escape
   * syntax supported?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsStoredProcedures() throws java.sql.SQLException
  {
    return true;
  }

  /**
   * Are subqueries in comparison expressions supported?
   * A JDBC compliant driver always returns true.
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsSubqueriesInComparisons() throws java.sql.SQLException
  {
    return true;
  }

  /**
   * Are subqueries in 'exists' expressions supported?
   * A JDBC compliant driver always returns true.
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsSubqueriesInExists() throws java.sql.SQLException
  {
    return true;
  }

  /**
   * Are subqueries in 'in' statements supported?
   * A JDBC compliant driver always returns true.
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsSubqueriesInIns() throws java.sql.SQLException
  {
    return true;
  }

  /**
   * Are subqueries in quantified expressions supported?
   * A JDBC compliant driver always returns true.
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsSubqueriesInQuantifieds() throws java.sql.SQLException
  {
    return true;
  }

  /**
   * Are correlated subqueries supported?
   * A JDBC compliant driver always returns true.
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsCorrelatedSubqueries() throws java.sql.SQLException
  {
    return true;
  }

  /**
   * Is SQL UNION supported?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsUnion() throws java.sql.SQLException
  {
    return true;
  }

  /**
   * Is SQL UNION ALL supported?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsUnionAll() throws java.sql.SQLException
  {
    return true;
  }

  /**
   * Can cursors remain open across commits?
   * 
   * @return true ifso
   */
  public boolean supportsOpenCursorsAcrossCommit()
  {
    return true;
  }

  /**
   * Can cursors remain open across rollbacks?
   * 
   * @return true ifso
   */
  public boolean supportsOpenCursorsAcrossRollback()
  {
    return false;
  }

  /**
   * Can statements remain open across commits?
   * 
   * @return true ifso
   */
  public boolean supportsOpenStatementsAcrossCommit()
  {
    return true;
  }

  /**
   * Can statements remain open across rollbacks?
   * 
   * @return true ifso
   */
  public boolean supportsOpenStatementsAcrossRollback()
  {
    return true;
  }

//--------------------------------------------------------------------
// The following group of methods exposes various limitations
// based on the target database with the current driver.
// Unless otherwise specified, a result of zero means there is no
// limit, or the limit is not known.

  /**
   * How many hex characters can you have in an inline binary literal?
   * 
   * @return max literal length
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public int getMaxBinaryLiteralLength() throws java.sql.SQLException
  {
    return 1000;
  }

  /**
   * What's the max length for a character literal?
   * 
   * @return max literal length
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public int getMaxCharLiteralLength() throws java.sql.SQLException
  {
    return 2000;
  }

  /**
   * What's the limit on column name length?
   * 
   * @return max name length
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public int getMaxColumnNameLength() throws java.sql.SQLException
  {
    return 30;
  }

  /**
   * What's the maximum number of columns in a "GROUP BY" clause?
   * 
   * @return max number of columns
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public int getMaxColumnsInGroupBy() throws java.sql.SQLException
  {
    return 0;
  }

  /**
   * What's the maximum number of columns allowed in an index?
   * 
   * @return max number of columns
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public int getMaxColumnsInIndex() throws java.sql.SQLException
  {
    return 16;
  }

  /**
   * What's the maximum number of columns in an "ORDER BY" clause?
   * 
   * @return max number of columns
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public int getMaxColumnsInOrderBy() throws java.sql.SQLException
  {
    return 0;
  }

  /**
   * What's the maximum number of columns in a "SELECT" list?
   * 
   * @return max number of columns
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public int getMaxColumnsInSelect() throws java.sql.SQLException
  {
    return 0;
  }

  /**
   * What's the maximum number of columns in a table?
   * 
   * @return max number of columns
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public int getMaxColumnsInTable() throws java.sql.SQLException
  {
    return 254;
  }

  /**
   * How many active connections can we have at a time to this database?
   * 
   * @return max number of connections
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public int getMaxConnections() throws java.sql.SQLException
  {
    return 0;
  }

  /**
   * What's the maximum cursor name length?
   * 
   * @return max cursor name length in bytes
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public int getMaxCursorNameLength() throws java.sql.SQLException
  {
    return 0;
  }

  /**
   * What's the maximum length of an index (in bytes)?
   * 
   * @return max index length in bytes
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public int getMaxIndexLength() throws java.sql.SQLException
  {
    return 0;
  }

  /**
   * What's the maximum length allowed for a schema name?
   * 
   * @return max name length in bytes
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public int getMaxSchemaNameLength() throws java.sql.SQLException
  {
    return 30;
  }

  /**
   * What's the maximum length of a procedure name?
   * 
   * @return max procedure name length in bytes
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public int getMaxProcedureNameLength() throws java.sql.SQLException
  {
    return 30;
  }

  /**
   * What's the maximum length of a catalog name?
   * 
   * @return max catalog name length in bytes
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public int getMaxCatalogNameLength() throws java.sql.SQLException
  {
    return 0;
  }

  /**
   * What's the maximum length of a single row?
   * 
   * @return max row size in bytes
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public int getMaxRowSize() throws java.sql.SQLException
  {
    return 0;
  }

  /**
   * Did getMaxRowSize() include LONGVARCHAR and LONGVARBINARY
   * blobs?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean doesMaxRowSizeIncludeBlobs() throws java.sql.SQLException
  {
    return true;
  }

  /**
   * What's the maximum length of a SQL statement?
   * 
   * @return max length in bytes
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public int getMaxStatementLength() throws java.sql.SQLException
  {
    return 65535;
  }

  /**
   * How many active statements can we have open at one time to this
   * database?
   * 
   * @return the maximum
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public int getMaxStatements() throws java.sql.SQLException
  {
    return 0;
  }

  /**
   * What's the maximum length of a table name?
   * 
   * @return max name length in bytes
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public int getMaxTableNameLength() throws java.sql.SQLException
  {
    return 30;
  }

  /**
   * What's the maximum number of tables in a SELECT statement?
   * 
   * @return the maximum
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public int getMaxTablesInSelect() throws java.sql.SQLException
  {
    return 0;
  }

  /**
   * What's the maximum length of a user name?
   * 
   * @return max name length in bytes
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public int getMaxUserNameLength() throws java.sql.SQLException
  {
    return 30;
  }

//--------------------------------------------------------------------

  /**
   * What's the database's default transaction isolation level?  The
   * values are defined in java.sql.Connection.
   * 
   * @return the default isolation level
   * @throws java.sql.SQLException passed through from the underlying database query
   * @see Connection
   */
  public int getDefaultTransactionIsolation() throws java.sql.SQLException
  {
    return Connection.TRANSACTION_READ_COMMITTED;
  }

  /**
   * Are transactions supported? If not, commit is a noop
   * and the isolation level is TRANSACTION_NONE.
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsTransactions() throws java.sql.SQLException
  {
    return true;
  }

  /**
   * Does the database support the given transaction isolation level?
   * 
   * @param level the values are defined in java.sql.Connection
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   * @see Connection
   */
  public boolean supportsTransactionIsolationLevel( int level ) throws java.sql.SQLException
  {
    // Only READ COMMITTED and SERIALIZABLE are accepted. Every other level, including
    // TRANSACTION_NONE, reports false.
    return level == Connection.TRANSACTION_READ_COMMITTED
        || level == Connection.TRANSACTION_SERIALIZABLE;
  }

  /**
   * Are both data definition and data manipulation transactions
   * supported?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsDataDefinitionAndDataManipulationTransactions() throws java.sql.SQLException
  {
    return false;
  }

  /**
   * Are only data manipulation statements withing a transaction
   * supported?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsDataManipulationTransactionsOnly() throws java.sql.SQLException
  {
    return true;
  }

  /**
   * Does a data definition statement within a transaction force the
   * transaction to commit?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean dataDefinitionCausesTransactionCommit() throws java.sql.SQLException
  {
    return true;
  }

  /**
   * Is a data definition statement within a transaction ignored?
   * 
   * @return true ifso
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean dataDefinitionIgnoredInTransactions() throws java.sql.SQLException
  {
    return false;
  }

  /**
   * Get a description of stored procedures available in a
   * catalog.
   * <p>Only procedure descriptions matching the schema and
   * procedure name criteria are returned.  They are ordered by
   * PROCEDURE_SCHEM, and PROCEDURE_NAME.
   * <p>Each procedure description has the the following columns:
   * <OL>
   * <LI><B>PROCEDURE_CAT</B> String => procedure catalog (may be null)
   * <LI><B>PROCEDURE_SCHEM</B> String => procedure schema (may be null)
   * <LI><B>PROCEDURE_NAME</B> String => procedure name
   * <LI> reserved for future use
   * <LI> reserved for future use
   * <LI> reserved for future use
   * <LI><B>REMARKS</B> String => explanatory comment on the procedure
   * <LI><B>PROCEDURE_TYPE</B> short => kind of procedure:
   * <UL>
   * <LI> procedureResultUnknown - May return a result
   * <LI> procedureNoResult - Does not return a result
   * <LI> procedureReturnsResult - Returns a result
   * </UL>
   * </OL>
   * 
   * @param catalog a catalog name; "" retrieves those without a
   * catalog; null means drop catalog name from criteria
   * @param schemaPattern a schema name pattern; "" retrieves those
   * without a schema
   * @param procedureNamePattern a procedure name pattern
   * @return ResultSet - each row is a procedure description
   * @throws java.sql.SQLException passed through from the underlying database query
   * @see #getSearchStringEscape 
   */
  public java.sql.ResultSet getProcedures( String catalog, String schemaPattern,
      String procedureNamePattern ) throws java.sql.SQLException
  {
    // catalog chooses the source. Null unions standalone procedures with packaged ones, "" keeps
    // standalone procedures only, and any other value returns the packaged query.
    String owner, pname;

    if( schemaPattern != null )
      owner = toOracleIdentifier( schemaPattern );
    else
      owner = "%";

    if( procedureNamePattern != null )
      pname = toOracleIdentifier( procedureNamePattern );
    else
      pname = "%";

    // procedure_type maps PROCEDURE to 1 (procedureNoResult), FUNCTION to 2
    // (procedureReturnsResult) and anything else to 0 (procedureResultUnknown). The string ends in
    // a space so that "union all" can be appended directly.
    String procedureQuery = "select null as procedure_cat, owner as procedure_schem, "
        + "object_name as procedure_name, null, null, null, null as remarks, "
        + "decode( object_type, 'PROCEDURE', 1, 'FUNCTION', 2, 0 ) as procedure_type "
        + "from all_objects where ( object_type = 'PROCEDURE' OR object_type = 'FUNCTION' ) "
        + "and owner like ? " + "and object_name like ? ";

    // Three union branches over all_arguments, each with an owner/name pair of ? marks. The first
    // branch takes rows with neither argument name nor data type, which mark a packaged procedure
    // without arguments. The second takes the first argument at position 1 with position =
    // sequence. A function's return row sits at position 0 (see procedureColumnsQuery) and takes
    // sequence 1, which pushes the function's first argument past that test, so only procedures
    // qualify. The third takes a nameless OUT row, a function's return value, and reports
    // procedure_type 2. The trailing ORDER BY sorts the whole union, including procedureQuery when
    // that is placed in front.
    String packageQuery = "select package_name as procedure_cat, owner as procedure_schem, "
        + "object_name as procedure_name, null, null, null, null as remarks, "
        + "1 as procedure_type "
        + "from all_arguments where argument_name is null and data_type is " + "null and package_name is not null "
        + "and owner like ? " + "and object_name like ? " + "union all "
        + "select package_name as procedure_cat, owner as procedure_schem, "
        + "object_name as procedure_name, null, null, null, null as remarks, "
        + "1 as procedure_type "
        + "from all_arguments where argument_name is not null and position = 1"
        + " and position = sequence and package_name is not null " + "and owner like ? " + "and object_name like ? "
        + "union all " + "select package_name as procedure_cat, owner as procedure_schem, "
        + "object_name as procedure_name, null, null, null, null as remarks, "
        + "2 as procedure_type "
        + "from all_arguments where argument_name is null and in_out = 'OUT' "
        + "and package_name is not null " + "and owner like ? " + "and object_name like ? "
        + "order by procedure_schem, procedure_name";

    PreparedStatement stmt;

    // An empty schema pattern means the connected user's own schema. It is looked up with select
    // user from dual and normalised like any other pattern. A null pattern was already turned into
    // "%" above.
    if( owner.equals( "" ) )
    {
      Statement ststmt = connection.createStatement();
      ResultSet rs = ststmt.executeQuery( "select user from dual" );
      rs.next();
      owner = toOracleIdentifier( rs.getString( 1 ) );
      rs.close();
      ststmt.close();
    }

    if( catalog == null )
    {
      // Get also procedures not in packages
      String query = procedureQuery + "union all " + packageQuery;
      // Eight parameters: one owner/name pair for procedureQuery, then one pair for each of the
      // three packageQuery branches, always owner first.
      stmt = connection.prepareStatement( query );
      stmt.setString( 1, owner );
      stmt.setString( 2, pname );
      stmt.setString( 3, owner );
      stmt.setString( 4, pname );
      stmt.setString( 5, owner );
      stmt.setString( 6, pname );
      stmt.setString( 7, owner );
      stmt.setString( 8, pname );
    }
    else if( catalog.equals( "" ) ) // Procedures not in packages
    {
      stmt = connection.prepareStatement( procedureQuery );
      stmt.setString( 1, owner );
      stmt.setString( 2, pname );
    }
    else // Procedures in packages
    {
      // Six parameters: one owner/name pair for each packageQuery branch.
      stmt = connection.prepareStatement( packageQuery );
      stmt.setString( 1, owner );
      stmt.setString( 2, pname );
      stmt.setString( 3, owner );
      stmt.setString( 4, pname );
      stmt.setString( 5, owner );
      stmt.setString( 6, pname );
    }
    return stmt.executeQuery();
  }

  /**
   * Get a description of a catalog's stored procedure parameters
   * and result columns.
   * <p>Only descriptions matching the schema, procedure and
   * parameter name criteria are returned.  They are ordered by
   * PROCEDURE_SCHEM and PROCEDURE_NAME. Within this, the return value,
   * if any, is first. Next are the parameter descriptions in call
   * order. The column descriptions follow in column number order.
   * <p>Each row in the ResultSet is a parameter description or
   * column description with the following fields:
   * <OL>
   * <LI><B>PROCEDURE_CAT</B> String => procedure catalog (may be null)
   * <LI><B>PROCEDURE_SCHEM</B> String => procedure schema (may be null)
   * <LI><B>PROCEDURE_NAME</B> String => procedure name
   * <LI><B>COLUMN_NAME</B> String => column/parameter name
   * <LI><B>COLUMN_TYPE</B> Short => kind of column/parameter:
   * <UL>
   * <LI> procedureColumnUnknown - nobody knows
   * <LI> procedureColumnIn - IN parameter
   * <LI> procedureColumnInOut - INOUT parameter
   * <LI> procedureColumnOut - OUT parameter
   * <LI> procedureColumnReturn - procedure return value
   * <LI> procedureColumnResult - result column in ResultSet
   * </UL>
   * <LI><B>DATA_TYPE</B> short => SQL type from java.sql.Types
   * <LI><B>TYPE_NAME</B> String => SQL type name
   * <LI><B>PRECISION</B> int => precision
   * <LI><B>LENGTH</B> int => length in bytes of data
   * <LI><B>SCALE</B> short => scale
   * <LI><B>RADIX</B> short => radix
   * <LI><B>NULLABLE</B> short => can it contain NULL?
   * <UL>
   * <LI> procedureNoNulls - does not allow NULL values
   * <LI> procedureNullable - allows NULL values
   * <LI> procedureNullableUnknown - nullability unknown
   * </UL>
   * <LI><B>REMARKS</B> String => comment describing parameter/column
   * </OL>
   * 
   * @param catalog a catalog name; "" retrieves those without a
   * catalog; null means drop catalog name from criteria
   * @param schemaPattern a schema name patterns; "" retrieves those
   * without a schema
   * @param procedurePattern a procedure name pattern
   * @param columnNamePattern a column name pattern
   * @return ResultSet - each row describes a stored procedure parameter or
   * column
   * @throws java.sql.SQLException passed through from the underlying database query
   * @see #getSearchStringEscape 
   */
  public java.sql.ResultSet getProcedureColumns( String catalog, String schemaPattern,
      String procedurePattern, String columnNamePattern ) throws java.sql.SQLException
  {
    String owner, pname, cname, query, filter;
    if( schemaPattern != null )
      owner = toOracleIdentifier( schemaPattern );
    else
      owner = "%";
    if( procedurePattern != null )
    {
      pname = toOracleIdentifier( procedurePattern );
    }
    else
    {
      pname = "%";
    }

    if( columnNamePattern != null )
      cname = toOracleIdentifier( columnNamePattern );
    else
      cname = "%";

    // Empty procedure or column patterns are rejected after normalisation. Only null stands for
    // "all".
    if( pname.length() == 0 )
      throw new java.sql.SQLException( "[OraDriver] procedure pattern cannot be empty" );
    if( cname.length() == 0 )
      throw new java.sql.SQLException( "[OraDriver] column pattern cannot be empty" );

    // An empty schema means the connected user's schema, looked up the same way as in
    // getProcedures.
    if( owner.length() == 0 )
    {
      Statement ststmt = connection.createStatement();
      ResultSet rs = ststmt.executeQuery( "select user from dual" );
      rs.next();
      owner = toOracleIdentifier( rs.getString( 1 ) );
      rs.close();
      ststmt.close();
    }

    // With "%" the unnamed arguments (return values) are included too
    if( cname.equals( "%" ) )
    {
      // LIKE never matches a NULL argument_name, so the alternative in this filter brings in
      // unnamed rows that have a data type, such as a function's return value. The row with
      // neither a name nor a type, which stands for a procedure without arguments, stays out.
      filter = nullColumnNameFilter;
    }
    else
    {
      filter = columnNameFilter;
    }

    // Parameters 1 and 2 (owner, procedure) are bound after the branches. Parameter 3 and up
    // depend on the filters appended: with no catalog or an empty one, 3 is the column pattern.
    // With a package name, 3 is the catalog and 4 the column pattern. Example: catalog "PKG",
    // column "X" binds 3 = PKG and 4 = X.
    PreparedStatement stmt;
    if( catalog == null ) // Get all procedures
    {
      query = procedureColumnsQuery + filter
          + procedureColumnsOrder;
      stmt = connection.prepareStatement( query );
      stmt.setString( 3, cname );
    }
    else if( catalog.length() == 0 ) // Get procedures not in packages
    {
      query = procedureColumnsQuery + noPackageFilter + filter
          + procedureColumnsOrder;
      stmt = connection.prepareStatement( query );
      stmt.setString( 3, cname );
    }
    else // Get procedures in the given package
    {
      query = procedureColumnsQuery + packageProcedureFilter
          + filter + procedureColumnsOrder;
      stmt = connection.prepareStatement( query );
      // catalog is bound as given, without toOracleIdentifier, so it keeps its case and may itself
      // be a LIKE pattern.
      stmt.setString( 3, catalog );
      stmt.setString( 4, cname );
    }

    stmt.setString( 1, owner );
    stmt.setString( 2, pname );
    return stmt.executeQuery();
  }

  /**
   * Get a description of tables available in a catalog.
   * <p>Only table descriptions matching the catalog, schema, table
   * name and type criteria are returned.  They are ordered by
   * TABLE_TYPE, TABLE_SCHEM and TABLE_NAME.
   * <p>Each table description has the following columns:
   * <OL>
   * <LI><B>TABLE_CAT</B> String => table catalog (may be null)
   * <LI><B>TABLE_SCHEM</B> String => table schema (may be null)
   * <LI><B>TABLE_NAME</B> String => table name
   * <LI><B>TABLE_TYPE</B> String => table type.  Typical types are "TABLE",
   * "VIEW", "SYSTEM TABLE", "GLOBAL TEMPORARY",
   * "LOCAL TEMPORARY", "ALIAS", "SYNONYM".
   * <LI><B>REMARKS</B> String => explanatory comment on the table
   * </OL>
   * <p><B>Note:</B> Some databases may not return information for
   * all tables.
   * 
   * @param catalog a catalog name; "" retrieves those without a
   * catalog; null means drop catalog name from criteria
   * @param schemaPattern a schema name pattern; "" retrieves those
   * without a schema
   * @param tableNamePattern a table name pattern
   * @param types a list of table types to include; null or an empty
   * list returns all types
   * @return ResultSet each row is a table description
   * @throws java.sql.SQLException passed through from the underlying database query
   * @see #getSearchStringEscape 
   */
  public java.sql.ResultSet getTables( String catalog, String schemaPattern, String tableNamePattern,
      String[] types ) throws java.sql.SQLException
  {
    String schema, table;
    if( schemaPattern != null )
      schema = toOracleIdentifier( schemaPattern );
    else
      schema = null;
    if( tableNamePattern != null )
      table = toOracleIdentifier( tableNamePattern );
    else
      table = null;

    String typeRestriction = "";
    // Set when "SYSTEM TABLE" is among the requested types. It selects the second query, which
    // relabels tables owned by SYS as SYSTEM TABLE.
    boolean systemTableHandling = false;

    if( types != null && types.length > 0 )
    {
      // Types is used in WHERE-clause,
      // convert 'SYSTEM TABLES' into 'TABLES' as workaround

      String s = "  AND c.table_type IN (";
      int i = -1;
      // Every type except the last is written with a trailing comma. The last type, handled after
      // the loop, closes the list, and i is left at types.length - 1 for it. Example: {"TABLE", "
      // system table"} gives "  AND c.table_type IN ('TABLE', 'TABLE')" and sets the flag.
      for( i = 0; i < types.length - 1; i++ )
      {
        // Type names are trimmed, upper-cased and spliced in as escaped literals, not bound.
        String x = types[i].trim().toUpperCase();
        if( x.equals( "SYSTEM TABLE" ) )
        {
          x = "TABLE";
          systemTableHandling = true;
        }
        s += "'" + escapeLiteral( x ) + "', ";
      }
      String x = types[i].trim().toUpperCase();
      if( x.equals( "SYSTEM TABLE" ) )
      {
        x = "TABLE";
        systemTableHandling = true;
      }
      s += "'" + escapeLiteral( x ) + "')\n";
      typeRestriction = s;
    }
    String query;
    // Both queries filter on the raw c.table_type, which holds no SYSTEM TABLE value; that is why
    // the requested name was rewritten to TABLE above. The patterns use escape '/', matching
    // getSearchStringEscape.
    if( !systemTableHandling )
      query = "SELECT NULL AS table_cat, c.owner AS table_schem, "
          + "c.table_name AS table_name, c.table_type AS table_type, "
          + "null AS remarks FROM all_catalog c " + "WHERE c.owner LIKE ? escape '/'"
          + " AND c.table_name LIKE ? escape '/'" + typeRestriction + "ORDER BY table_type, table_schem, table_name\n";
    else
      query = "SELECT NULL AS table_cat, c.owner AS table_schem, "
          + "c.table_name AS table_name, "
          + "decode( c.owner, 'SYS', decode( c.table_type, 'TABLE', "
          + "'SYSTEM TABLE', c.table_type ), c.table_type ) AS table_type, "
          + "null AS remarks FROM all_catalog c " + "WHERE c.owner LIKE ? escape '/'"
          + " AND c.table_name LIKE ? escape '/'" + typeRestriction + "ORDER BY table_type, table_schem, table_name\n";
    PreparedStatement stmt = connection.prepareStatement( query );
    // schema and table are only assigned from non-null patterns, so a null pattern binds "%".
    stmt.setString( 1, ( schemaPattern != null ? schema : "%" ) );
    stmt.setString( 2, ( tableNamePattern != null ? table : "%" ) );
    return stmt.executeQuery();
  }

  /**
   * Get the schema names available in this database.  The results
   * are ordered by schema name.
   * 
   * <P>The schema column is:
   * <OL>
   * <LI><B>TABLE_SCHEM</B> String => schema name
   * </OL>
   * 
   * @return ResultSet each row has a single String column that is a
   * schema name
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public java.sql.ResultSet getSchemas() throws java.sql.SQLException
  {
    Statement selectstmt = connection.createStatement();
    // Every user in all_users is listed as a schema.
    return selectstmt.executeQuery( "select username as table_schem from all_users order by table_schem" );
  }

  /**
   * Get the catalog names available in this database.  The results
   * are ordered by catalog name.
   * 
   * <P>The catalog column is:
   * <OL>
   * <LI><B>TABLE_CAT</B> String => catalog name
   * </OL>
   * 
   * @return ResultSet each row has a single String column that is a
   * catalog name
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public java.sql.ResultSet getCatalogs() throws java.sql.SQLException
  {
    // No such concept in Oracle
    Statement selectstmt = connection.createStatement();
    // where 1 = 2 yields no rows but still a TABLE_CAT column, so callers get an empty result of
    // the expected shape.
    return selectstmt.executeQuery( "select 'nothing' as table_cat from dual where 1 = 2" );
  }

  /**
   * Get the table types available in this database.  The results
   * are ordered by table type.
   * <p>
   * The table type is:
   * <OL>
   * <LI><B>TABLE_TYPE</B> String => table type.  Typical types are "TABLE",
   * "VIEW", "SYSTEM TABLE", "GLOBAL TEMPORARY",
   * "LOCAL TEMPORARY", "ALIAS", "SYNONYM".
   * </OL>
   * 
   * @return ResultSet each row has a single String column that is a
   * table type
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public java.sql.ResultSet getTableTypes() throws java.sql.SQLException
  {
    Statement st = connection.createStatement();
    // These names match what getTables accepts; SYSTEM TABLE is produced there from tables owned
    // by SYS. UNION removes duplicates, and no ORDER BY is given.
    return st.executeQuery( "select 'TABLE' as table_type from dual "
        + "union " + "select 'SYSTEM TABLE' as table_type from dual "
        + "union " + "select 'VIEW' as table_type from dual " + "union "
        + "select 'SYNONYM' as table_type from dual" );
  }

  /**
   * Get a description of table columns available in a catalog.
   * <p>Only column descriptions matching the catalog, schema, table
   * and column name criteria are returned.  They are ordered by
   * TABLE_SCHEM, TABLE_NAME and ORDINAL_POSITION.
   * <p>Each column description has the following columns:
   * <OL>
   * <LI><B>TABLE_CAT</B> String => table catalog (may be null)
   * <LI><B>TABLE_SCHEM</B> String => table schema (may be null)
   * <LI><B>TABLE_NAME</B> String => table name
   * <LI><B>COLUMN_NAME</B> String => column name
   * <LI><B>DATA_TYPE</B> short => SQL type from java.sql.Types
   * <LI><B>TYPE_NAME</B> String => Data source dependent type name
   * <LI><B>COLUMN_SIZE</B> int => column size.  For char or date
   * types this is the maximum number of characters, for numeric or
   * decimal types this is precision.
   * <LI><B>BUFFER_LENGTH</B> is not used.
   * <LI><B>DECIMAL_DIGITS</B> int => the number of fractional digits
   * <LI><B>NUM_PREC_RADIX</B> int => Radix (typically either 10 or 2)
   * <LI><B>NULLABLE</B> int => is NULL allowed?
   * <UL>
   * <LI> columnNoNulls - might not allow NULL values
   * <LI> columnNullable - definitely allows NULL values
   * <LI> columnNullableUnknown - nullability unknown
   * </UL>
   * <LI><B>REMARKS</B> String => comment describing column (may be null)
   * <LI><B>COLUMN_DEF</B> String => default value (may be null)
   * <LI><B>SQL_DATA_TYPE</B> int => unused
   * <LI><B>SQL_DATETIME_SUB</B> int => unused
   * <LI><B>CHAR_OCTET_LENGTH</B> int => for char types the
   * maximum number of bytes in the column
   * <LI><B>ORDINAL_POSITION</B> int => index of column in table
   * (starting at 1)
   * <LI><B>IS_NULLABLE</B> String => "NO" means column definitely
   * does not allow NULL values; "YES" means the column might
   * allow NULL values.  An empty string means nobody knows.
   * </OL>
   * 
   * @param catalog a catalog name; "" retrieves those without a
   * catalog; null means drop catalog name from criteria
   * @param schemaPattern a schema name pattern; "" retrieves those
   * without a schema
   * @param tableNamePattern a table name pattern
   * @param columnNamePattern a column name pattern
   * @return ResultSet - each row is a column description
   * @throws java.sql.SQLException passed through from the underlying database query
   * @see #getSearchStringEscape 
   */
  public java.sql.ResultSet getColumns( String catalog, String schemaPattern, String tableNamePattern,
      String columnNamePattern ) throws java.sql.SQLException
  {
    // toOracleIdentifier passes null through, so a missing pattern stays null here and only
    // becomes "%" at binding time.
    schemaPattern = toOracleIdentifier( schemaPattern );
    tableNamePattern = toOracleIdentifier( tableNamePattern );
    columnNamePattern = toOracleIdentifier( columnNamePattern );

    // When connection.preciseNumberTypes is set, FLOAT and NUMBER get the narrowest fitting
    // java.sql.Types code instead of DECIMAL. FLOAT with precision 63 maps to 6 (FLOAT) and with
    // 126 to 8 (DOUBLE). NUMBER with scale 0 maps by precision: 1-2 to -6 (TINYINT), 3-4 to 5
    // (SMALLINT), 5-9 to 4 (INTEGER), 10-18 to -5 (BIGINT), anything else to DECIMAL. Scale 127
    // maps to 8 (DOUBLE). Example: NUMBER(9,0) tops out at 999,999,999 and fits an int, while
    // NUMBER(10,0) can reach 9,999,999,999 and needs BIGINT. Without the flag, both FLOAT and
    // NUMBER report DECIMAL.
    String query = "SELECT NULL AS table_cat, "
        + "t.owner AS table_schem, "
        + "t.table_name, "
        + "t.column_name, "
        + "DECODE (t.data_type, 'FLOAT', "
        + ( connection.preciseNumberTypes ?
            "DECODE(t.data_precision, 63,6, 126,8, " + Types.DECIMAL + "), 'NUMBER', "
                + "DECODE ( t.data_scale, 0, DECODE(t.data_precision, "
                + "1,-6, 2,-6, 3,5, 4,5, 5,4, 6,4, 7,4, 8,4, 9,4, "
                + "10,-5, 11,-5, 12,-5, 13,-5, 14,-5, 15,-5, 16,-5, 17,-5, 18,-5, "
                + Types.DECIMAL + " ), "
                + "DECODE(t.data_scale, 127, 8, " + Types.DECIMAL + " ) )" :
            Types.DECIMAL + ", 'NUMBER', " + Types.DECIMAL )
        + ", 'BLOB', " + Types.BLOB
        + ", 'BFILE', " + Types.BLOB
        + ", 'CLOB', " + Types.CLOB
        + ", 'ROWID', " + Types.CHAR
        + ", 'CHAR', " + Types.CHAR
        + ", 'NCHAR', " + Types.CHAR
        + ", 'VARCHAR2', " + Types.VARCHAR
        + ", 'NVARCHAR2', " + Types.VARCHAR
        + ", 'LONG', " + Types.LONGVARCHAR
        + ", 'DATE', " + Types.TIMESTAMP
        + ", 'TIMESTAMP', " + Types.TIMESTAMP
        + ", 'TIMESTAMP WITH TIMEZONE', " + Types.TIMESTAMP
        + ", 'TIMESTAMP WITH LOCAL TIMEZONE', " + Types.TIMESTAMP
        + ", 'RAW', " + Types.BINARY
        + ", 'LONG RAW', " + Types.LONGVARBINARY
        + ", " + Types.OTHER + ") AS data_type, "
        + "t.data_type AS type_name, "
        + "DECODE (t.data_precision, null, DECODE (t.data_type, 'NUMBER', "
        + "38, 'LONG', 2147483647, 'BLOB', 4294967296, 'CLOB',4294967296,'NCLOB',4294967296, "
        + "'BFILE', 4294967296, t.data_length),t.data_precision) "
        + "AS column_size, "
        + "0 AS buffer_length, "
        + "t.data_scale AS decimal_digits, "
        + "10 AS num_prec_radix, "
        + "DECODE (t.nullable, 'N', "
        + DatabaseMetaData.columnNoNulls
        + ", "
        + DatabaseMetaData.columnNullable
        + ") "
        + "AS nullable, "
        + "null AS remarks, "
        + "t.data_default AS column_def, "
        + "0 AS sql_data_type, "
        + "0 AS sql_datetime_sub, "
        + "t.data_length AS char_octet_length, "
        + "t.column_id AS ordinal_position, "
        + "DECODE (t.nullable, 'N', 'NO', 'YES') AS is_nullable, "
        + "null as SCOPE_CATLOG, "
        + "null as SCOPE_SCHEMA, "
        + "null as SCOPE_TABLE, "
        + "null as SOURCE_DATA_TYPE "
        + "FROM all_tab_columns t "
        + "WHERE t.owner LIKE ? AND t.table_name LIKE ? AND t.column_name LIKE ? "
        + "ORDER BY table_schem, table_name, " + "ordinal_position";

    // When data_precision is null, column_size in the query above falls back by type: NUMBER
    // reports 38, LONG 2147483647 (2^31 - 1), the LOB types and BFILE 4294967296 (2^32), and
    // everything else data_length. The three binds follow the order of the ? marks: owner, table,
    // column. Each null pattern binds "%".
    PreparedStatement stmt = connection.prepareStatement( query );
    stmt.setString( 1, ( schemaPattern != null ? schemaPattern : "%" ) );
    stmt.setString( 2, ( tableNamePattern != null ? tableNamePattern : "%" ) );
    stmt.setString( 3, ( columnNamePattern != null ? columnNamePattern : "%" ) );

    // The cast only succeeds while this connection's prepared statements return ForwardResultSet.
    // Any other ResultSet class fails here with a ClassCastException.
    ForwardResultSet result = (ForwardResultSet)stmt.executeQuery();
    // adjust the types of the trailing constant null columns
    result.metaData.setDataType( 18, ResultSetBase.ORA_VARCHAR2 );
    // These indices are tied to the positions of the constant null columns at the end of the
    // select list. Adding, removing or reordering select columns requires updating every
    // setDataType and setMxl call here.
    result.metaData.setDataType( 19, ResultSetBase.ORA_VARCHAR2 );
    result.metaData.setDataType( 20, ResultSetBase.ORA_VARCHAR2 );
    result.metaData.setDataType( 21, ResultSetBase.ORA_VARNUM );
    result.metaData.setMxl( 21, 4 );

    return result;
  }

  /**
   * Get a description of the access rights for a table's columns.
   * 
   * <P>Only privileges matching the column name criteria are
   * returned.  They are ordered by COLUMN_NAME and PRIVILEGE.
   * 
   * <P>Each privilige description has the following columns:
   * <OL>
   * <LI><B>TABLE_CAT</B> String => table catalog (may be null)
   * <LI><B>TABLE_SCHEM</B> String => table schema (may be null)
   * <LI><B>TABLE_NAME</B> String => table name
   * <LI><B>COLUMN_NAME</B> String => column name
   * <LI><B>GRANTOR</B> => grantor of access (may be null)
   * <LI><B>GRANTEE</B> String => grantee of access
   * <LI><B>PRIVILEGE</B> String => name of access (SELECT,
   * INSERT, UPDATE, REFRENCES, ...)
   * <LI><B>IS_GRANTABLE</B> String => "YES" if grantee is permitted
   * to grant to others; "NO" if not; null if unknown
   * </OL>
   * 
   * @param catalog a catalog name; "" retrieves those without a
   * catalog; null means drop catalog name from criteria
   * @param schemaPattern a schema name; "" retrieves those
   * without a schema
   * @param tableNamePattern a table name
   * @param columnNamePattern a column name pattern
   * @return ResultSet each row is a column privilege description
   * @throws java.sql.SQLException passed through from the underlying database query
   * @see #getSearchStringEscape 
   */
  public java.sql.ResultSet getColumnPrivileges( String catalog, String schemaPattern,
      String tableNamePattern, String columnNamePattern ) throws java.sql.SQLException
  {
    String schema, sql, table, column;
    if( schemaPattern != null )
      schema = toOracleIdentifier( schemaPattern );
    else
      schema = null;

    if( tableNamePattern != null )
      table = toOracleIdentifier( tableNamePattern );
    else
      table = null;

    if( columnNamePattern != null )
      column = toOracleIdentifier( columnNamePattern );
    else
      column = null;

    // All three patterns use ESCAPE '/', and each null pattern binds "%".
    sql = "SELECT NULL AS table_cat, table_schema AS table_schem, table_name, "
        + "column_name, grantor, grantee, privilege, grantable AS is_grantable "
        + "FROM all_col_privs WHERE table_schema LIKE ? ESCAPE '/' AND "
        + "table_name LIKE ? ESCAPE '/' AND column_name LIKE ? ESCAPE '/' "
        + "ORDER BY column_name, privilege";

    PreparedStatement stmt = connection.prepareStatement( sql );

    stmt.setString( 1, ( schema != null ? schema : "%" ) );
    stmt.setString( 2, ( table != null ? table : "%" ) );
    stmt.setString( 3, ( column != null ? column : "%" ) );
    return stmt.executeQuery();
  }

  /**
   * Get a description of the access rights for each table available
   * in a catalog. Note that a table privilege applies to one or
   * more columns in the table. It would be wrong to assume that
   * this priviledge applies to all columns (this may be true for
   * some systems but is not true for all.)
   * <P>
   * Only privileges matching the schema and table name
   * criteria are returned.  They are ordered by TABLE_SCHEM,
   * TABLE_NAME, and PRIVILEGE.
   * <P>
   * Each privilidge description has the following columns:
   * <OL>
   * <LI><B>TABLE_CAT</B> String => table catalog (may be null)
   * <LI><B>TABLE_SCHEM</B> String => table schema (may be null)
   * <LI><B>TABLE_NAME</B> String => table name
   * <LI><B>GRANTOR</B> => grantor of access (may be null)
   * <LI><B>GRANTEE</B> String => grantee of access
   * <LI><B>PRIVILEGE</B> String => name of access (SELECT,
   * INSERT, UPDATE, REFRENCES, ...)
   * <LI><B>IS_GRANTABLE</B> String => "YES" if grantee is permitted
   * to grant to others; "NO" if not; null if unknown
   * </OL>
   * 
   * @param catalog a catalog name; "" retrieves those without a
   * catalog; null means drop catalog name from criteria
   * @param schemaPattern a schema name pattern; "" retrieves those
   * without a schema
   * @param tableNamePattern a table name pattern
   * @return ResultSet each row is a table privilege description
   * @throws java.sql.SQLException passed through from the underlying database query
   * @see #getSearchStringEscape 
   */
  public java.sql.ResultSet getTablePrivileges( String catalog, String schemaPattern,
      String tableNamePattern ) throws java.sql.SQLException
  {
    String schema, sql, table;
    if( schemaPattern != null )
      schema = toOracleIdentifier( schemaPattern );
    else
      schema = null;

    if( tableNamePattern != null )
      table = toOracleIdentifier( tableNamePattern );
    else
      table = null;

    // Both patterns use ESCAPE '/', and each null pattern binds "%". catalog is not consulted.
    sql = "SELECT NULL AS table_cat, table_schema AS table_schem, table_name, "
        + "grantor, grantee, privilege, grantable AS is_grantable "
        + "FROM all_tab_privs WHERE table_schema LIKE ? ESCAPE '/' AND "
        + "table_name LIKE ? ESCAPE '/' ORDER BY table_schem, table_name, "
        + "privilege";

    PreparedStatement stmt = connection.prepareStatement( sql );

    stmt.setString( 1, ( schema != null ? schema : "%" ) );
    stmt.setString( 2, ( table != null ? table : "%" ) );
    return stmt.executeQuery();
  }

  /**
   * Get a description of a table's optimal set of columns that
   * uniquely identifies a row. They are ordered by SCOPE.
   * 
   * <P>Each column description has the following columns:
   * <OL>
   * <LI><B>SCOPE</B> short => actual scope of result
   * <UL>
   * <LI> bestRowTemporary - very temporary, while using row
   * <LI> bestRowTransaction - valid for remainder of current transaction
   * <LI> bestRowSession - valid for remainder of current session
   * </UL>
   * <LI><B>COLUMN_NAME</B> String => column name
   * <LI><B>DATA_TYPE</B> short => SQL data type from java.sql.Types
   * <LI><B>TYPE_NAME</B> String => Data source dependent type name
   * <LI><B>COLUMN_SIZE</B> int => precision
   * <LI><B>BUFFER_LENGTH</B> int => not used
   * <LI><B>DECIMAL_DIGITS</B> short   => scale
   * <LI><B>PSEUDO_COLUMN</B> short => is this a pseudo column
   * like an Oracle ROWID
   * <UL>
   * <LI> bestRowUnknown - may or may not be pseudo column
   * <LI> bestRowNotPseudo - is NOT a pseudo column
   * <LI> bestRowPseudo - is a pseudo column
   * </UL>
   * </OL>
   * 
   * @param catalog a catalog name; "" retrieves those without a
   * catalog; null means drop catalog name from criteria
   * @param schema a schema name; "" retrieves those without a schema
   * @param table a table name
   * @param scope the scope of interest; use same values as SCOPE
   * @param nullable include columns that are nullable.
   * @return ResultSet each row is a column description
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public java.sql.ResultSet getBestRowIdentifier( String catalog, String schema,
      String table, int scope, boolean nullable ) throws java.sql.SQLException
  {
    String query;
    if( schema != null )
      schema = toOracleIdentifier( schema );
    if( table != null )
      table = toOracleIdentifier( table );
    // There are two branches, each switched on or off by a bound 0 or 1 in its "? = 1" guard. The
    // first yields the ROWID pseudo column with scope 1 and pseudo_column 2 (bestRowPseudo). The
    // second yields every indexed column of the table with scope 2 and pseudo_column 1
    // (bestRowNotPseudo). UNION drops duplicate rows when a column sits in several indexes. table
    // is compared with =, so it is not a pattern; the schema is a LIKE pattern with '/' as escape.
    query = "SELECT 1 AS scope, 'ROWID' AS column_name, "
        + Types.ROWID + " AS data_type, 'ROWID' AS type_name, "
        + "0 AS column_size, 0 AS buffer_length, 0 AS decimal_digits, "
        + "2 AS pseudo_column FROM DUAL WHERE ? = 1 "
        + "UNION SELECT 2 AS scope, t.column_name, "
        + "DECODE (t.data_type, 'CHAR', " + Types.CHAR + ", "
        + "'VARCHAR2', " + Types.VARCHAR + ", "
        + "'NUMBER', " + Types.DECIMAL + ", "
        + "'LONG', " + Types.LONGVARCHAR + ", "
        + "'DATE', " + Types.TIMESTAMP + ", "
        + "'RAW', " + Types.BINARY + ", "
        + "'LONG RAW', " + Types.LONGVARBINARY + ", "
        + Types.OTHER + ") AS data_type, "
        + "t.data_type AS type_name, "
        + "DECODE (t.data_precision, null, t.data_length, t.data_precision)"
        + " AS column_size, " + "0 AS buffer_length, "
        + "t.data_scale AS decimal_digits, " + "1 AS pseudo_column "
        + "FROM all_tab_columns t, all_ind_columns i "
        + "WHERE ? = 1 AND t.table_name = ? "
        + "AND t.owner like ? escape '/' "
        + "AND t.nullable != ? "
        + "AND t.owner = i.table_owner "
        + "AND t.table_name = i.table_name "
        + "AND t.column_name = i.column_name";
    PreparedStatement stmt = connection.prepareStatement( query );
    // scope selects the branches. bestRowTemporary binds 0/0 and gives an empty result,
    // bestRowTransaction binds 1/1 and gives both branches, and bestRowSession binds 0/1 and gives
    // only the indexed columns.
    switch( scope )
    {
      case DatabaseMetaData.bestRowTemporary:
        stmt.setInt( 1, 0 );
        stmt.setInt( 2, 0 );
        break;

      case DatabaseMetaData.bestRowTransaction:
        stmt.setInt( 1, 1 );
        stmt.setInt( 2, 1 );
        break;

      case DatabaseMetaData.bestRowSession:
        stmt.setInt( 1, 0 );
        stmt.setInt( 2, 1 );
        break;
    }
    stmt.setString( 3, table );
    stmt.setString( 4, ( schema != null ? schema : "%" ) );
    // all_tab_columns.nullable holds 'Y' or 'N'. Comparing with 'X', which no column holds, keeps
    // nullable columns; comparing with 'Y' drops them.
    stmt.setString( 5, ( nullable ? "X" : "Y" ) );
    return stmt.executeQuery();
  }

  /**
   * Get a description of a table's columns that are automatically
   * updated when any value in a row is updated.
   * 
   * <P>Each column description has the following columns:
   * <OL>
   * <LI><B>SCOPE</B> short => is not used
   * <LI><B>COLUMN_NAME</B> String => column name
   * <LI><B>DATA_TYPE</B> short => SQL data type from java.sql.Types
   * <LI><B>TYPE_NAME</B> String => Data source dependent type name
   * <LI><B>COLUMN_SIZE</B> int => precision
   * <LI><B>BUFFER_LENGTH</B> int => length of column value in bytes
   * <LI><B>DECIMAL_DIGITS</B> short   => scale
   * <LI><B>PSEUDO_COLUMN</B> short => is this a pseudo column
   * like an Oracle ROWID
   * <UL>
   * <LI> versionColumnUnknown - may or may not be pseudo column
   * <LI> versionColumnNotPseudo - is NOT a pseudo column
   * <LI> versionColumnPseudo - is a pseudo column
   * </UL>
   * </OL>
   * 
   * @param catalog a catalog name; "" retrieves those without a
   * catalog; null means drop catalog name from criteria
   * @param schema a schema name; "" retrieves those without a schema
   * @param table a table name
   * @return ResultSet each row is a column description
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public java.sql.ResultSet getVersionColumns( String catalog, String schema, String table )
      throws java.sql.SQLException
  {
    String query;
    // Null arguments stay null. A null table is bound as is, and the = comparison then matches no
    // rows.
    schema = toOracleIdentifier( schema );
    table = toOracleIdentifier( table );
    // Reports columns referenced by triggers on the table (all_trigger_cols) as version columns.
    // pseudo_column 0 is versionColumnUnknown. table is matched exactly, while the schema is a
    // LIKE pattern.
    query = "SELECT 0 AS scope, t.column_name, "
        + "DECODE (c.data_type, 'CHAR', " + Types.CHAR + ", "
        + "'VARCHAR2', " + Types.VARCHAR + ", "
        + "'NUMBER', " + Types.DECIMAL + ", "
        + "'LONG', " + Types.LONGVARCHAR + ", "
        + "'DATE', " + Types.TIMESTAMP + ", "
        + "'RAW', " + Types.BINARY + ", "
        + "'LONG RAW', " + Types.LONGVARBINARY + ", "
        + Types.OTHER + ") AS data_type, "
        + "c.data_type AS type_name, "
        + "DECODE (c.data_precision, null, c.data_length, c.data_precision)"
        + " AS column_size, 0 as buffer_length, "
        + "c.data_scale as decimal_digits, "
        + "0 as pseudo_column "
        + "FROM all_trigger_cols t, all_tab_columns c "
        + "WHERE t.table_name = ? "
        + "AND c.owner like ? escape '/' "
        + "AND t.table_owner = c.owner "
        + "AND t.table_name = c.table_name "
        + "AND t.column_name = c.column_name";
    PreparedStatement stmt = connection.prepareStatement( query );
    stmt.setString( 1, table );
    stmt.setString( 2, ( schema != null ? schema : "%" ) );
    return stmt.executeQuery();
  }

  /**
   * Get a description of a table's primary key columns. They
   * are ordered by COLUMN_NAME.
   * 
   * <P>Each primary key column description has the following columns:
   * <OL>
   * <LI><B>TABLE_CAT</B> String => table catalog (may be null)
   * <LI><B>TABLE_SCHEM</B> String => table schema (may be null)
   * <LI><B>TABLE_NAME</B> String => table name
   * <LI><B>COLUMN_NAME</B> String => column name
   * <LI><B>KEY_SEQ</B> short => sequence number within primary key
   * <LI><B>PK_NAME</B> String => primary key name (may be null)
   * </OL>
   * 
   * @param catalog a catalog name; "" retrieves those without a
   * catalog; null means drop catalog name from criteria
   * @param schema a schema name pattern; "" retrieves those
   * without a schema
   * @param table a table name
   * @return ResultSet each row is a primary key column description
   * @throws java.sql.SQLException passed through from the underlying database query
   * @see #getSearchStringEscape 
   */
  public java.sql.ResultSet getPrimaryKeys( String catalog, String schema, String table )
      throws java.sql.SQLException
  {
    String sql;
    if( schema != null )
      schema = toOracleIdentifier( schema );
    if( table != null )
      table = toOracleIdentifier( table );
    // constraint_type 'P' selects primary keys, and key_seq is the column's position within the
    // constraint. table is matched exactly, while the schema is a LIKE pattern with '/' as escape.
    sql = "SELECT NULL AS table_cat, c.owner AS table_schem, c.table_name, "
        + "c.column_name, c.position AS key_seq, "
        + "c.constraint_name AS pk_name " + "FROM all_cons_columns c, "
        + "all_constraints k " + "WHERE k.constraint_type = 'P' "
        + "AND k.table_name = ? AND k.owner like ? escape '/' "
        + "AND k.constraint_name = c.constraint_name "
        + "AND k.table_name = c.table_name " + "AND k.owner = c.owner "
        + "ORDER BY column_name";
    PreparedStatement stmt = connection.prepareStatement( sql );
    stmt.setString( 1, table );
    stmt.setString( 2, ( schema != null ? schema : "%" ) );
    return stmt.executeQuery();
  }

  /**
   * Get a description of the primary key columns that are
   * referenced by a table's foreign key columns (the primary keys
   * imported by a table).  They are ordered by PKTABLE_SCHEM,
   * PKTABLE_NAME, and KEY_SEQ.
   * 
   * <P>Each primary key column description has the following columns:
   * <OL>
   * <LI><B>PKTABLE_CAT</B> String => primary key table catalog
   * being imported (may be null)
   * <LI><B>PKTABLE_SCHEM</B> String => primary key table schema
   * being imported (may be null)
   * <LI><B>PKTABLE_NAME</B> String => primary key table name
   * being imported
   * <LI><B>PKCOLUMN_NAME</B> String => primary key column name
   * being imported
   * <LI><B>FKTABLE_CAT</B> String => foreign key table catalog (may be null)
   * <LI><B>FKTABLE_SCHEM</B> String => foreign key table schema (may be null)
   * <LI><B>FKTABLE_NAME</B> String => foreign key table name
   * <LI><B>FKCOLUMN_NAME</B> String => foreign key column name
   * <LI><B>KEY_SEQ</B> short => sequence number within foreign key
   * <LI><B>UPDATE_RULE</B> short => What happens to
   * foreign key when primary is updated:
   * <UL>
   * <LI> importedNoAction - do not allow update of primary
   * key if it has been imported
   * <LI> importedKeyCascade - change imported key to agree
   * with primary key update
   * <LI> importedKeySetNull - change imported key to NULL if
   * its primary key has been updated
   * <LI> importedKeySetDefault - change imported key to default values
   * if its primary key has been updated
   * <LI> importedKeyRestrict - same as importedKeyNoAction
   * (for ODBC 2.x compatibility)
   * </UL>
   * <LI><B>DELETE_RULE</B> short => What happens to
   * the foreign key when primary is deleted.
   * <UL>
   * <LI> importedKeyNoAction - do not allow delete of primary
   * key if it has been imported
   * <LI> importedKeyCascade - delete rows that import a deleted key
   * <LI> importedKeySetNull - change imported key to NULL if its primary key has been deleted
   * <LI> importedKeyRestrict - same as importedKeyNoAction
   * (for ODBC 2.x compatibility)
   * <LI> importedKeySetDefault - change imported key to default if its
   * primary key has been deleted
   * </UL>
   * <LI><B>FK_NAME</B> String => foreign key name (may be null)
   * <LI><B>PK_NAME</B> String => primary key name (may be null)
   * <LI><B>DEFERRABILITY</B> short => can the evaluation of foreign key
   * constraints be deferred until commit
   * <UL>
   * <LI> importedKeyInitiallyDeferred - see SQL92 for definition
   * <LI> importedKeyInitiallyImmediate - see SQL92 for definition
   * <LI> importedKeyNotDeferrable - see SQL92 for definition
   * </UL>
   * </OL>
   * 
   * @param catalog a catalog name; "" retrieves those without a
   * catalog; null means drop catalog name from criteria
   * @param schema a schema name pattern; "" retrieves those
   * without a schema
   * @param table a table name
   * @return ResultSet each row is a primary key column description
   * @throws java.sql.SQLException passed through from the underlying database query
   * @see #getExportedKeys 
   */
  public java.sql.ResultSet getImportedKeys( String catalog, String schema, String table )
      throws java.sql.SQLException
  {
    // The given table is the foreign key side, so it fills the foreign arguments and the parent
    // side is left open. catalog is not consulted.
    return queryForeignKeys( null, null, schema, table,
        "ORDER BY pktable_schem, pktable_name, key_seq" );
  }

  /**
   * Get a description of a foreign key columns that reference a
   * table's primary key columns (the foreign keys exported by a
   * table).  They are ordered by FKTABLE_SCHEM, FKTABLE_NAME, and
   * KEY_SEQ.
   * 
   * <P>Each foreign key column description has the following columns:
   * <OL>
   * <LI><B>PKTABLE_CAT</B> String => primary key table catalog (may be null)
   * <LI><B>PKTABLE_SCHEM</B> String => primary key table schema (may be null)
   * <LI><B>PKTABLE_NAME</B> String => primary key table name
   * <LI><B>PKCOLUMN_NAME</B> String => primary key column name
   * <LI><B>FKTABLE_CAT</B> String => foreign key table catalog (may be null)
   * being exported (may be null)
   * <LI><B>FKTABLE_SCHEM</B> String => foreign key table schema (may be null)
   * being exported (may be null)
   * <LI><B>FKTABLE_NAME</B> String => foreign key table name
   * being exported
   * <LI><B>FKCOLUMN_NAME</B> String => foreign key column name
   * being exported
   * <LI><B>KEY_SEQ</B> short => sequence number within foreign key
   * <LI><B>UPDATE_RULE</B> short => What happens to
   * foreign key when primary is updated:
   * <UL>
   * <LI> importedNoAction - do not allow update of primary
   * key if it has been imported
   * <LI> importedKeyCascade - change imported key to agree
   * with primary key update
   * <LI> importedKeySetNull - change imported key to NULL if
   * its primary key has been updated
   * <LI> importedKeySetDefault - change imported key to default values
   * if its primary key has been updated
   * <LI> importedKeyRestrict - same as importedKeyNoAction
   * (for ODBC 2.x compatibility)
   * </UL>
   * <LI><B>DELETE_RULE</B> short => What happens to
   * the foreign key when primary is deleted.
   * <UL>
   * <LI> importedKeyNoAction - do not allow delete of primary
   * key if it has been imported
   * <LI> importedKeyCascade - delete rows that import a deleted key
   * <LI> importedKeySetNull - change imported key to NULL if
   * its primary key has been deleted
   * <LI> importedKeyRestrict - same as importedKeyNoAction
   * (for ODBC 2.x compatibility)
   * <LI> importedKeySetDefault - change imported key to default if
   * its primary key has been deleted
   * </UL>
   * <LI><B>FK_NAME</B> String => foreign key identifier (may be null)
   * <LI><B>PK_NAME</B> String => primary key identifier (may be null)
   * <LI><B>DEFERRABILITY</B> short => can the evaluation of foreign key
   * constraints be deferred until commit
   * <UL>
   * <LI> importedKeyInitiallyDeferred - see SQL92 for definition
   * <LI> importedKeyInitiallyImmediate - see SQL92 for definition
   * <LI> importedKeyNotDeferrable - see SQL92 for definition
   * </UL>
   * </OL>
   * 
   * @param catalog a catalog name; "" retrieves those without a
   * catalog; null means drop catalog name from criteria
   * @param schema a schema name pattern; "" retrieves those
   * without a schema
   * @param table a table name
   * @return ResultSet each row is a foreign key column description
   * @throws java.sql.SQLException passed through from the underlying database query
   * @see #getImportedKeys 
   */
  public java.sql.ResultSet getExportedKeys( String catalog, String schema, String table )
      throws java.sql.SQLException
  {
    // The given table is the primary key side, so it fills the parent arguments and the foreign
    // side is left open. catalog is not consulted.
    return queryForeignKeys( schema, table, null, null,
        "ORDER BY fktable_schem, fktable_name, key_seq" );
  }

  /**
   * Get a description of the foreign key columns in the foreign key
   * table that reference the primary key columns of the primary key
   * table (describe how one table imports another's key.) This
   * should normally return a single foreign key/primary key pair
   * (most tables only import a foreign key from a table once.)  They
   * are ordered by FKTABLE_SCHEM, FKTABLE_NAME, and KEY_SEQ.
   * 
   * <P>Each foreign key column description has the following columns:
   * <OL>
   * <LI><B>PKTABLE_CAT</B> String => primary key table catalog (may be null)
   * <LI><B>PKTABLE_SCHEM</B> String => primary key table schema (may be null)
   * <LI><B>PKTABLE_NAME</B> String => primary key table name
   * <LI><B>PKCOLUMN_NAME</B> String => primary key column name
   * <LI><B>FKTABLE_CAT</B> String => foreign key table catalog (may be null)
   * being exported (may be null)
   * <LI><B>FKTABLE_SCHEM</B> String => foreign key table schema (may be null)
   * being exported (may be null)
   * <LI><B>FKTABLE_NAME</B> String => foreign key table name
   * being exported
   * <LI><B>FKCOLUMN_NAME</B> String => foreign key column name
   * being exported
   * <LI><B>KEY_SEQ</B> short => sequence number within foreign key
   * <LI><B>UPDATE_RULE</B> short => What happens to
   * foreign key when primary is updated:
   * <UL>
   * <LI> importedNoAction - do not allow update of primary
   * key if it has been imported
   * <LI> importedKeyCascade - change imported key to agree
   * with primary key update
   * <LI> importedKeySetNull - change imported key to NULL if
   * its primary key has been updated
   * <LI> importedKeySetDefault - change imported key to default values
   * if its primary key has been updated
   * <LI> importedKeyRestrict - same as importedKeyNoAction
   * (for ODBC 2.x compatibility)
   * </UL>
   * <LI><B>DELETE_RULE</B> short => What happens to
   * the foreign key when primary is deleted.
   * <UL>
   * <LI> importedKeyNoAction - do not allow delete of primary
   * key if it has been imported
   * <LI> importedKeyCascade - delete rows that import a deleted key
   * <LI> importedKeySetNull - change imported key to NULL if
   * its primary key has been deleted
   * <LI> importedKeyRestrict - same as importedKeyNoAction
   * (for ODBC 2.x compatibility)
   * <LI> importedKeySetDefault - change imported key to default if
   * its primary key has been deleted
   * </UL>
   * <LI><B>FK_NAME</B> String => foreign key identifier (may be null)
   * <LI><B>PK_NAME</B> String => primary key identifier (may be null)
   * <LI><B>DEFERRABILITY</B> short => can the evaluation of foreign key
   * constraints be deferred until commit
   * <UL>
   * <LI> importedKeyInitiallyDeferred - see SQL92 for definition
   * <LI> importedKeyInitiallyImmediate - see SQL92 for definition
   * <LI> importedKeyNotDeferrable - see SQL92 for definition
   * </UL>
   * </OL>
   * 
   * @param parentCatalog primary key catalog. null means drop catalog
   * name from criteria ("" means "no catalog")
   * @param parentSchema primary key schema. null means drop catalog
   * name from criteria ("" means "no schema")
   * @param parentTable primary key table
   * @param foreignCatalog foreign key catalog. null means drop catalog
   * name from criteria ("" means "no catalog")
   * @param foreignSchema foreign key schema. null means drop catalog
   * name from criteria ("" means "no schema")
   * @param foreignTable foreign key table
   * @return ResultSet - each row is a foreign key column description
   * @throws java.sql.SQLException passed through from the underlying database query
   * @see #getImportedKeys 
   */
  public java.sql.ResultSet getCrossReference( String parentCatalog, String parentSchema,
      String parentTable, String foreignCatalog, String foreignSchema, String foreignTable )
      throws java.sql.SQLException
  {
    // The catalogs are not consulted. Any null schema or table on either side drops that
    // condition.
    return queryForeignKeys( parentSchema, parentTable, foreignSchema,
        foreignTable,
        "ORDER BY fktable_schem, fktable_name, key_seq" );
  }

  /**
   * Get a description of all the standard SQL types supported by
   * this database. They are ordered by DATA_TYPE and then by how
   * closely the data type maps to the corresponding JDBC SQL type.
   * 
   * <P>Each type description has the following columns:
   * <OL>
   * <LI><B>TYPE_NAME</B> String => Type name
   * <LI><B>DATA_TYPE</B> short => SQL data type from java.sql.Types
   * <LI><B>PRECISION</B> int => maximum precision
   * <LI><B>LITERAL_PREFIX</B> String => prefix used to quote a literal
   * (may be null)
   * <LI><B>LITERAL_SUFFIX</B> String => suffix used to quote a literal
   * (may be null)
   * <LI><B>CREATE_PARAMS</B> String => parameters used in creating
   * the type (may be null)
   * <LI><B>NULLABLE</B> short => can you use NULL for this type?
   * <UL>
   * <LI> typeNoNulls - does not allow NULL values
   * <LI> typeNullable - allows NULL values
   * <LI> typeNullableUnknown - nullability unknown
   * </UL>
   * <LI><B>CASE_SENSITIVE</B> boolean=> is it case sensitive?
   * <LI><B>SEARCHABLE</B> short => can you use "WHERE" based on this type:
   * <UL>
   * <LI> typePredNone - No support
   * <LI> typePredChar - Only supported with WHERE .. LIKE
   * <LI> typePredBasic - Supported except for WHERE .. LIKE
   * <LI> typeSearchable - Supported for all WHERE ..
   * </UL>
   * <LI><B>UNSIGNED_ATTRIBUTE</B> boolean => is it unsigned?
   * <LI><B>FIXED_PREC_SCALE</B> boolean => can it be a money value?
   * <LI><B>AUTO_INCREMENT</B> boolean => can it be used for an
   * auto-increment value?
   * <LI><B>LOCAL_TYPE_NAME</B> String => localized version of type name
   * (may be null)
   * <LI><B>MINIMUM_SCALE</B> short => minimum scale supported
   * <LI><B>MAXIMUM_SCALE</B> short => maximum scale supported
   * <LI><B>SQL_DATA_TYPE</B> int => unused
   * <LI><B>SQL_DATETIME_SUB</B> int => unused
   * <LI><B>NUM_PREC_RADIX</B> int => usually 2 or 10
   * </OL>
   * 
   * @return ResultSet each row is a SQL type description
   */
  public java.sql.ResultSet getTypeInfo() throws java.sql.SQLException
  {
    int falseValue = 0;
    int trueValue = 1;
    // Each type is one union branch over dual, and the final ORDER BY data_type applies to the
    // whole union. Inside the SQL, '''' is a literal holding a single quote, used as the prefix
    // and suffix for character literals. NUMBER appears once for each integer JDBC type, with
    // create_params giving the precision; for example, SMALLINT maps to NUMBER with '(5)'. The
    // NUMBER-based rows report a scale range of -84 to 127.
    return connection.createStatement().executeQuery(
        "select 'NUMBER' as type_name," +
            "  " + Types.NUMERIC + " as data_type," +
            " 38 as precision," +
            "NULL as literal_prefix, NULL as literal_suffix, " +
            "NULL as create_params, " + trueValue + " as nullable, " + falseValue
            + " as case_sensitive, " + trueValue
            + " as searchable, " + falseValue
            + " as unsigned_attribute, " + trueValue
            + " as fixed_prec_scale, " + falseValue
            + " as auto_increment, 'NUMBER' as local_type_name, "
            + "-84" + " as minimum_scale, 127"
            + " as maximum_scale, NULL as sql_data_type, NULL as sql_datetime_sub, 10"
            + " as num_prec_radix from dual"

            + " union select 'CHAR'   as type_name," +
            "  " + Types.CHAR + " as data_type," +
            "255 as precision,'''' as literal_prefix, '''' as literal_suffix, " +
            "NULL as create_params, " + trueValue + " as nullable, " + trueValue
            + " as case_sensitive, " + trueValue
            + " as searchable, " + falseValue
            + " as unsigned_attribute, " + falseValue
            + " as fixed_prec_scale, " + falseValue
            + " as auto_increment, 'CHAR' as local_type_name, " +
            "0" + " as minimum_scale, 0"
            + " as maximum_scale, NULL as sql_data_type, NULL as sql_datetime_sub, 10"
            + " as num_prec_radix from dual"

            + " union select 'VARCHAR2' as type_name," + Types.VARCHAR
            + " as data_type, " +
            "2000 as precision, '''' as literal_prefix, '''' as literal_suffix, " +
            "'max length' as create_params, " + trueValue + " as nullable, " + trueValue
            + " as case_sensitive, " + trueValue
            + " as searchable, " + falseValue
            + " as unsigned_attribute, " + falseValue
            + " as fixed_prec_scale, " + falseValue
            + " as auto_increment, 'VARCHAR2' as local_type_name, " + "0"
            + " as minimum_scale, 0" + " as maximum_scale, NULL"
            + " as sql_data_type, NULL as sql_datetime_sub, 10"
            + " as num_prec_radix  from dual"

            + " union select 'DATE'   as type_name," +
            " " + Types.TIMESTAMP + " as data_type," +
            "  7 as precision,NULL as literal_prefix, NULL as literal_suffix, " +
            "NULL as create_params, " + trueValue + " as nullable, " + falseValue + " as case_sensitive, " + trueValue
            + " as searchable, " + falseValue
            + " as unsigned_attribute, " + falseValue
            + " as fixed_prec_scale, " + falseValue
            + " as auto_increment, 'DATE' as local_type_name, " + "0"
            + " as minimum_scale, 0" + " as maximum_scale, NULL"
            + " as sql_data_type, NULL as sql_datetime_sub, 10"
            + " as num_prec_radix from dual"

            + " union select 'RAW'    as type_name," +
            " " + Types.BINARY + " as data_type," +
            "255 as precision, '''' as literal_prefix, '''' as literal_suffix, " +
            "'max length' as create_params, " + trueValue + " as nullable, " + falseValue + " as case_sensitive, " + falseValue
            + " as searchable, " + falseValue
            + " as unsigned_attribute, " + falseValue
            + " as fixed_prec_scale, " + falseValue
            + " as auto_increment, 'RAW' as local_type_name, " + "0"
            + " as minimum_scale, 0" + " as maximum_scale, NULL"
            + " as sql_data_type, NULL as sql_datetime_sub, 10"
            + " as num_prec_radix from dual"

            + " union select 'LONG'   as type_name," +
            " " + Types.LONGVARCHAR + " as data_type," +
            " 2147483647 as precision, '''' as literal_prefix, '''' as literal_suffix, " +
            "NULL as create_params, " + trueValue + " as nullable, " + trueValue + " as case_sensitive, "
            + falseValue + " as searchable, " + falseValue
            + " as unsigned_attribute, " + falseValue
            + " as fixed_prec_scale, " + falseValue
            + " as auto_increment, 'LONG' as local_type_name, " + "0"
            + " as minimum_scale, 0" + " as maximum_scale, NULL"
            + " as sql_data_type, NULL as sql_datetime_sub, 10"
            + " as num_prec_radix from dual"

            + " union select 'LONG RAW' as type_name," +
            "" + Types.LONGVARBINARY + " as data_type,"
            + "2147483647 as precision, '''' as literal_prefix, "
            + "'''' as literal_suffix, " + "NULL as create_params, "
            + trueValue + " as nullable, " + falseValue + " as case_sensitive, " + falseValue
            + " as searchable, " + falseValue
            + " as unsigned_attribute, " + falseValue
            + " as fixed_prec_scale, " + falseValue
            + " as auto_increment, 'LONG RAW' as local_type_name, "
            + "0" + " as minimum_scale, 0"
            + " as maximum_scale, NULL as sql_data_type, NULL as sql_datetime_sub, 10"
            + " as num_prec_radix from dual"

            + " union select 'NUMBER' as type_name," +
            " " + Types.BIT + " as data_type," +
            "  1 as precision,NULL as literal_prefix, NULL as literal_suffix, " +
            "'(1)' as create_params," +
            " " + trueValue + " as nullable, " + falseValue
            + " as case_sensitive, " + trueValue
            + " as searchable,"+
            falseValue + " as unsigned_attribute, " + trueValue
            + " as fixed_prec_scale, " + falseValue
            + " as auto_increment,'NUMBER' as local_type_name, " +
            "-84 as minimum_scale, 127 as maximum_scale," +
            "NULL as sql_data_type, NULL as sql_datetime_sub, 10" + " as num_prec_radix from dual"

            + " union select 'NUMBER' as type_name," +
            " " + Types.TINYINT + " as data_type," +
            "  3 as precision,NULL as literal_prefix, NULL as literal_suffix, " +
            "'(3)' as create_params," +
            " " + trueValue + " as nullable, " + falseValue
            + " as case_sensitive, " + trueValue
            + " as searchable,"+
            falseValue + " as unsigned_attribute, " + trueValue
            + " as fixed_prec_scale, " + falseValue
            + " as auto_increment,'NUMBER' as local_type_name, " +
            "-84 as minimum_scale, 127 as maximum_scale," +
            "NULL as sql_data_type, NULL as sql_datetime_sub, 10" + " as num_prec_radix from dual"

            + " union select 'NUMBER' as type_name," +
            "  " + Types.SMALLINT + " as data_type," +
            "  5 as precision,NULL as literal_prefix, NULL as literal_suffix, " +
            "'(5)' as create_params," +
            " " + trueValue + " as nullable, " + falseValue
            + " as case_sensitive, " + trueValue
            + " as searchable,"+
            falseValue + " as unsigned_attribute, " + trueValue
            + " as fixed_prec_scale, " + falseValue
            + " as auto_increment,'NUMBER' as local_type_name, " +
            "-84 as minimum_scale, 127 as maximum_scale," +
            "NULL as sql_data_type, NULL as sql_datetime_sub, 10" + " as num_prec_radix from dual"

            + " union select 'NUMBER' as type_name," +
            "  " + Types.INTEGER + " as data_type," +
            " 10 as precision,NULL as literal_prefix, NULL as literal_suffix, " +
            "'(10)' as create_params," +
            " " + trueValue + " as nullable, " + falseValue
            + " as case_sensitive, " + trueValue
            + " as searchable,"+
            falseValue + " as unsigned_attribute, " + trueValue
            + " as fixed_prec_scale, " + falseValue
            + " as auto_increment,'NUMBER' as local_type_name, " +
            "-84 as minimum_scale, 127 as maximum_scale," +
            "NULL as sql_data_type, NULL as sql_datetime_sub, 10" + " as num_prec_radix from dual"

            + " union select 'NUMBER' as type_name," +
            " " + Types.BIGINT + " as data_type," +
            " 38 as precision,NULL as literal_prefix, NULL as literal_suffix, " +
            "NULL as create_params," +
            " " + trueValue + " as nullable, " + falseValue
            + " as case_sensitive, " + trueValue
            + " as searchable,"+
            falseValue + " as unsigned_attribute,"+
            " " + trueValue + " as fixed_prec_scale, " + falseValue
            + " as auto_increment,'NUMBER' as local_type_name, " +
            "-84 as minimum_scale, 127 as maximum_scale," +
            "NULL as sql_data_type, NULL as sql_datetime_sub, 10" + " as num_prec_radix from dual"

            + " union select 'FLOAT'  as type_name," +
            "  " + Types.FLOAT + " as data_type," +
            "126 as precision,NULL as literal_prefix, NULL as literal_suffix, " +
            "NULL as create_params," +
            " " + trueValue + " as nullable, "+
            falseValue + " as case_sensitive," +
            " " + trueValue + " as searchable,"+
            falseValue + " as unsigned_attribute, "+
            trueValue + " as fixed_prec_scale, " + falseValue 
            + " as auto_increment,'FLOAT' as local_type_name, " +
            "-84 as minimum_scale, 127 as maximum_scale," +
            "NULL as sql_data_type, NULL as sql_datetime_sub, 10" + " as num_prec_radix from dual"

            + " union select 'REAL'   as type_name," +
            "  " + Types.REAL + " as data_type," +
            " 63 as precision,NULL as literal_prefix, NULL as literal_suffix, " +
            "NULL as create_params," +
            " " + trueValue + " as nullable, " + falseValue
            + " as case_sensitive," +
            " " + trueValue + " as searchable,"+
            falseValue + " as unsigned_attribute, "+
            trueValue + " as fixed_prec_scale, " + falseValue 
            + " as auto_increment,'REAL' as local_type_name, " +
            "-84 as minimum_scale, 127 as maximum_scale," +
            "NULL as sql_data_type, NULL as sql_datetime_sub, 10" + " as num_prec_radix from dual"

            + " union select 'BLOB'   as type_name," +
            "" + Types.BLOB + " as data_type," +
            "2147483647 as precision, '''' as literal_prefix, '''' as literal_suffix, " +
            "NULL as create_params, " + trueValue + " as nullable, " + falseValue + " as case_sensitive, " + falseValue
            + " as searchable, " + falseValue
            + " as unsigned_attribute, " + falseValue
            + " as fixed_prec_scale, " + falseValue
            + " as auto_increment, 'BLOB' as local_type_name, " + "0"
            + " as minimum_scale, 0" + " as maximum_scale, NULL as sql_data_type, "
            + "NULL as sql_datetime_sub, 10 as num_prec_radix from dual"

            + " union select 'CLOB'   as type_name," +
            "" + Types.CLOB + " as data_type," +
            "2147483647 as precision, '''' as literal_prefix, '''' as literal_suffix, " +
            "NULL as create_params, " + trueValue + " as nullable, " + falseValue + " as case_sensitive, " + falseValue
            + " as searchable, " + falseValue
            + " as unsigned_attribute, " + falseValue
            + " as fixed_prec_scale, " + falseValue
            + " as auto_increment, 'CLOB' as local_type_name, " + "0"
            + " as minimum_scale, 0" + " as maximum_scale, NULL as sql_data_type, "
            + "NULL as sql_datetime_sub, 10 as num_prec_radix from dual"

            + " order by data_type");
  }

  /**
   * Get a description of a table's indices and statistics. They are
   * ordered by NON_UNIQUE, TYPE, INDEX_NAME, and ORDINAL_POSITION.
   * 
   * <P>Each index column description has the following columns:
   * <OL>
   * <LI><B>TABLE_CAT</B> String => table catalog (may be null)
   * <LI><B>TABLE_SCHEM</B> String => table schema (may be null)
   * <LI><B>TABLE_NAME</B> String => table name
   * <LI><B>NON_UNIQUE</B> boolean => Can index values be non-unique?
   * false when TYPE is tableIndexStatistic
   * <LI><B>INDEX_QUALIFIER</B> String => index catalog (may be null);
   * null when TYPE is tableIndexStatistic
   * <LI><B>INDEX_NAME</B> String => index name; null when TYPE is
   * tableIndexStatistic
   * <LI><B>TYPE</B> short => index type:
   * <UL>
   * <LI> tableIndexStatistic - this identifies table statistics that are
   * returned in conjuction with a table's index descriptions
   * <LI> tableIndexClustered - this is a clustered index
   * <LI> tableIndexHashed - this is a hashed index
   * <LI> tableIndexOther - this is some other style of index
   * </UL>
   * <LI><B>ORDINAL_POSITION</B> short => column sequence number
   * within index; zero when TYPE is tableIndexStatistic
   * <LI><B>COLUMN_NAME</B> String => column name; null when TYPE is
   * tableIndexStatistic
   * <LI><B>ASC_OR_DESC</B> String => column sort sequence, "A" => ascending
   * "D" => descending, may be null if sort sequence is not supported;
   * null when TYPE is tableIndexStatistic
   * <LI><B>CARDINALITY</B> int => When TYPE is tableIndexStatistic, then
   * this is the number of rows in the table; otherwise, it is the
   * number of unique values in the index.
   * <LI><B>PAGES</B> int => When TYPE is  tableIndexStatisic then
   * this is the number of pages used for the table, otherwise it
   * is the number of pages used for the current index.
   * <LI><B>FILTER_CONDITION</B> String => Filter condition, if any.
   * (may be null)
   * </OL>
   * 
   * @param catalog a catalog name; "" retrieves those without a
   * catalog; null means drop catalog name from criteria
   * @param schema a schema name pattern; "" retrieves those
   * without a schema
   * @param table a table name
   * @param unique when true, return only indices for unique values;
   * when false, return indices regardless of whether unique or not
   * @param approximate when true, result is allowed to reflect approximate
   * or out of data values; when false, results are requested to be
   * accurate
   * @return ResultSet each row is an index column description
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public java.sql.ResultSet getIndexInfo( String catalog, String schema, String table,
      boolean unique, boolean approximate ) throws java.sql.SQLException
  {
    String s, own_where, uniq_where;
    // Runs ANALYZE on the table before reading the dictionary, so distinct_keys and leaf_blocks
    // reflect fresh statistics. approximate chooses ESTIMATE over COMPUTE. Calling this method
    // therefore changes the stored statistics of the table.
    Statement st = connection.createStatement();

    schema = toOracleIdentifier( schema );
    table = toOracleIdentifier( table );

    // Create table indeces statistics
    SqlBuilder sb = new SqlBuilder( "analyze table " );
    // When quoting is on, toOracleIdentifier leaves the schema untouched, so it is upper-cased
    // here instead. The table is quoted exactly as normalised. Example: schema "scott", table
    // "Emp", approximate false and quoting on give: analyze table "SCOTT"."Emp" compute
    // statistics.
    if( schema != null )
      sb.append( quoteIdentifier( connection.quoteIdentifiers ? schema.toUpperCase( Locale.US ) : schema ) ).append( '.' );
    sb.append( quoteIdentifier( table ) );
    sb.append( approximate ? " estimate statistics" : " compute statistics" );
    try
    {
      st.executeUpdate( sb.toString() );
    }
    catch( java.sql.SQLException e )
    {
      st.close();
      throw e;
    }

    // Create restricting search patterns
    own_where = "";
    // Owner and table are spliced in as escaped literals instead of being bound. Both are compared
    // with =, so wildcards are not expanded. An empty schema drops the owner condition.
    if( schema != null && schema.length() > 0 )
    {
      own_where = "  and i.owner = '" + escapeLiteral( schema ) + "'";
    }
    uniq_where = "";
    if( unique )
    {
      uniq_where = "  and i.uniqueness = 'UNIQUE'";
    }
    // type is always 1 (tableIndexClustered) and no tableIndexStatistic row is produced.
    // non_unique is 0 for UNIQUE indexes and 1 otherwise. The ANALYZE above and this query share
    // one Statement, and the returned ResultSet comes from it.
    s = "select null as table_cat, i.owner as table_schem,"
        + " i.table_name, decode (i.uniqueness, 'UNIQUE', 0, 1) as non_unique, "
        + "null as index_qualifier, i.index_name, 1 as type, "
        + "c.column_position as ordinal_position, c.column_name, "
        + "null as asc_or_desc, i.distinct_keys as cardinality, "
        + "i.leaf_blocks as pages, null as filter_condition from "
        + "all_indexes i, all_ind_columns c where " + "i.table_name = '" + escapeLiteral( table ) + '\''
        + own_where + uniq_where
        + " and i.index_name = c.index_name "
        + "and i.table_owner = c.table_owner "
        + "and i.table_name = c.table_name "
        + "and i.owner = c.index_owner "
        + "order by non_unique, type, index_name, ordinal_position";

    return st.executeQuery( s );
  }

//        --------------------------JDBC 2.0-----------------------------

  /**
   * Does the database support the given result set type?
   * 
   * @param type defined in java.sql.ResultSet
   * @return true if so
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsResultSetType( int type ) throws java.sql.SQLException
  {
    // TYPE_SCROLL_SENSITIVE and unknown type values both report false.
    switch( type )
    {
      case ResultSet.TYPE_FORWARD_ONLY:
      case ResultSet.TYPE_SCROLL_INSENSITIVE:
        return true;
      case ResultSet.TYPE_SCROLL_SENSITIVE:
        return false;
      default:
        return false;
    }
  }

  /**
   * Does the database support the concurrency type in combination
   * with the given result set type?
   * 
   * @param type defined in java.sql.ResultSet
   * @param concurrency type defined in java.sql.ResultSet
   * @return true if so
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public boolean supportsResultSetConcurrency( int type, int concurrency ) throws java.sql.SQLException
  {
    // Updatable result sets are reported only for TYPE_SCROLL_INSENSITIVE. Forward-only result
    // sets are read-only, and every other type is unsupported.
    switch( type )
    {
      case ResultSet.TYPE_FORWARD_ONLY:
        return concurrency == ResultSet.CONCUR_READ_ONLY;
      case ResultSet.TYPE_SCROLL_INSENSITIVE:
        return concurrency == ResultSet.CONCUR_READ_ONLY
            || concurrency == ResultSet.CONCUR_UPDATABLE;
      default:
        return false;
    }
  }

  public boolean ownUpdatesAreVisible( int type ) throws java.sql.SQLException
  {
    return false;
  }

  public boolean ownDeletesAreVisible( int type ) throws java.sql.SQLException
  {
    return false;
  }

  public boolean ownInsertsAreVisible( int type ) throws java.sql.SQLException
  {
    return false;
  }

  public boolean othersUpdatesAreVisible( int type ) throws java.sql.SQLException
  {
    return false;
  }

  public boolean othersDeletesAreVisible( int type ) throws java.sql.SQLException
  {
    return false;
  }

  public boolean othersInsertsAreVisible( int type ) throws java.sql.SQLException
  {
    return false;
  }

  public boolean updatesAreDetected( int type ) throws java.sql.SQLException
  {
    return false;
  }

  public boolean deletesAreDetected( int type ) throws java.sql.SQLException
  {
    return false;
  }

  public boolean insertsAreDetected( int type ) throws java.sql.SQLException
  {
    return false;
  }

  public boolean supportsBatchUpdates() throws java.sql.SQLException
  {
    return true;
  }

  /**
   * Get a description of the object types defined in a schema.
   * 
   * @param catalog not used
   * @param schemaPattern a schema name pattern; null or "" means all schemas
   * @param typeNamePattern a type name pattern; null or "" means all types
   * @param types not used
   * @return ResultSet each row is a type description
   * @throws java.sql.SQLException passed through from the underlying database query
   */
  public ResultSet getUDTs( String catalog, String schemaPattern, String typeNamePattern, int[] types )
      throws java.sql.SQLException
  {
    // Only object types (typecode 'OBJECT') are listed, with data_type given as the text 'STRUCT'.
    // catalog and types are not consulted. Patterns are spliced in as escaped literals without
    // case normalisation, so they must match the stored case.
    String sql = "select null as type_cat, OWNER as type_schem, TYPE_NAME, null as class_name, "
        + "'STRUCT' data_type, null as remarks from ALL_TYPES where ";
    Statement st = connection.createStatement();
    SqlBuilder where = new SqlBuilder( "typecode='OBJECT'" );
    // A null or empty pattern adds no condition, so both mean all.
    if( schemaPattern != null && schemaPattern.length() != 0 )
      where.append( " and OWNER like '" + escapeLiteral( schemaPattern ) ).append( '\'' );
    if( typeNamePattern != null && typeNamePattern.length() != 0 )
      where.append( " and  TYPE_NAME like '" + escapeLiteral( typeNamePattern ) ).append( '\'' );
    return st.executeQuery( sql + where.toString() );
  }

  public Connection getConnection() throws java.sql.SQLException
  {
    return connection;
  }

  /**
   * Package-private. connection must not be null, since nearly every method dereferences it.
   */
  OraDatabaseMetaData( OraConnection connection )
  {
    this.connection = connection;
  }

  /**
   * Shared body of getImportedKeys, getExportedKeys and getCrossReference. A null table or schema
   * drops that condition. Table and owner are compared with =, so they are not patterns. order is
   * appended verbatim after the WHERE clause, so it must be a complete ORDER BY that uses the
   * output aliases.
   */
  private ResultSet queryForeignKeys( String parentSchema, String parentTable,
      String foreignSchema,
      String foreignTable, String order ) throws java.sql.SQLException
  {
    // Each index is the 1-based position of its ? in the query below, or 0 when that condition is
    // left out. Indices are handed out in the same order the conditions are appended to the WHERE
    // clause: parent table, foreign table, parent schema, foreign schema. The two orders must stay
    // in step, or values get bound to the wrong marks.
    int pti = 0; // parent table index
    int fti = 0; // foreign table index
    int psi = 0; // parent column schema owner index
    int fsi = 0; // foreign column schema owner index
    // Example: getExportedKeys with schema "HR" and table "DEPT" gives pti = 1, psi = 2 and fti =
    // fsi = 0. The query then holds two ? marks: p.table_name first and p.owner second.
    int c = 0; // index counter

    PreparedStatement stmt;
    parentSchema = toOracleIdentifier( parentSchema );
    parentTable = toOracleIdentifier( parentTable );
    foreignSchema = toOracleIdentifier( foreignSchema );
    foreignTable = toOracleIdentifier( foreignTable );

    // Prepare statement parameters
    if( parentTable != null )
      pti = ++c;
    if( foreignTable != null )
      fti = ++c;
    // An empty schema adds no owner condition, just like null. A table is only checked for null,
    // so an empty table name still adds its condition.
    if( parentSchema != null && parentSchema.length() > 0 )
      psi = ++c;
    if( foreignSchema != null && foreignSchema.length() > 0 )
      fsi = ++c;

    // Create query
    String query = "SELECT NULL AS pktable_cat, p.owner as pktable_schem, "
        + "p.table_name as pktable_name, pc.column_name as pkcolumn_name, "
        + "NULL as fktable_cat, f.owner as fktable_schem, "
        + "f.table_name as fktable_name, fc.column_name as fkcolumn_name, "
        + "fc.position as key_seq, NULL as update_rule, "
        + "decode (f.delete_rule, 'CASCADE', 0, 1) as delete_rule, "
        + "f.constraint_name as fk_name, p.constraint_name as pk_name, "
        + "NULL as deferrability FROM all_cons_columns pc, all_constraints p, "
        + "all_cons_columns fc, all_constraints f WHERE 1 = 1"
        + ( pti == 0 ? "" : "  AND p.table_name = ?" )
        + ( fti == 0 ? "" : "  AND f.table_name = ?" )
        + ( psi == 0 ? "" : "  AND p.owner = ?" )
        + ( fsi == 0 ? "" : "  AND f.owner = ?" )
        + "  AND f.constraint_type = 'R'" + "  AND p.owner = f.r_owner"
        + "  AND p.constraint_name = f.r_constraint_name"
        + "  AND p.constraint_type = 'P'" + "  AND pc.owner = p.owner"
        + "  AND pc.constraint_name = p.constraint_name"
        + "  AND pc.table_name = p.table_name" + "  AND fc.owner = f.owner"
        + "  AND fc.constraint_name = f.constraint_name"
        + "  AND fc.table_name = f.table_name"
        + "  AND fc.position = pc.position " + order;

    // delete_rule maps CASCADE to 0 (importedKeyCascade) and every other rule to 1
    // (importedKeyRestrict). update_rule and deferrability are always NULL. Key columns are paired
    // by fc.position = pc.position, so a key of n columns yields n rows, numbered by key_seq.
    stmt = connection.prepareStatement( query );

    // Set up prepared statement parameters
    if( pti != 0 )
      stmt.setString( pti, parentTable );
    if( fti != 0 )
      stmt.setString( fti, foreignTable );
    if( psi != 0 )
      stmt.setString( psi, parentSchema );
    if( fsi != 0 )
      stmt.setString( fsi, foreignSchema );

    return stmt.executeQuery();
  }

//        --------------------------JDBC 3.0 and 4.x-----------------------------

  public boolean supportsSavepoints() throws java.sql.SQLException
  {
    return false;
  }

  public boolean supportsNamedParameters() throws java.sql.SQLException
  {
    return false;
  }

  public boolean supportsMultipleOpenResults() throws java.sql.SQLException
  {
    return false;
  }

  public boolean supportsGetGeneratedKeys() throws java.sql.SQLException
  {
    return false;
  }

  public ResultSet getSuperTypes( String catalog, String schemaPattern, String typeNamePattern )
      throws java.sql.SQLException
  {
    connection.notSupported( "getSuperTypes( String, String, String )" );
    return null;
  }

  public ResultSet getSuperTables( String catalog, String schemaPattern, String tableNamePattern )
      throws java.sql.SQLException
  {
    connection.notSupported( "getSuperTables( String, String, String )" );
    return null;
  }

  public ResultSet getAttributes( String catalog, String schemaPattern, String typeNamePattern,
                                  String attributeNamePattern ) throws java.sql.SQLException
  {
    connection.notSupported( "getAttributes( String, String, String, String )" );
    return null;
  }

  public boolean supportsResultSetHoldability( int holdability ) throws java.sql.SQLException
  {
    // The same single holdability that OraConnection.getHoldability reports.
    return holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT;
  }

  public int getResultSetHoldability() throws java.sql.SQLException
  {
    return ResultSet.CLOSE_CURSORS_AT_COMMIT;
  }

  public int getDatabaseMajorVersion() throws java.sql.SQLException
  {
    return getVersionPart( 0 );
  }

  public int getDatabaseMinorVersion() throws java.sql.SQLException
  {
    return getVersionPart( 1 );
  }

  public int getJDBCMajorVersion() throws java.sql.SQLException
  {
    return 4;
  }

  public int getJDBCMinorVersion() throws java.sql.SQLException
  {
    return 0;
  }

  public int getSQLStateType() throws java.sql.SQLException
  {
    return DatabaseMetaData.sqlStateSQL;
  }

  public boolean locatorsUpdateCopy() throws java.sql.SQLException
  {
    // LOB writes go to the LOB the locator names, not to a copy.
    return false;
  }

  public boolean supportsStatementPooling() throws java.sql.SQLException
  {
    return false;
  }

  public RowIdLifetime getRowIdLifetime() throws java.sql.SQLException
  {
    // A rowid stays valid while its row is not moved, which depends on the table.
    return RowIdLifetime.ROWID_VALID_OTHER;
  }

  public ResultSet getSchemas( String catalog, String schemaPattern ) throws java.sql.SQLException
  {
    // Same query as getSchemas(); catalog is not consulted, a null pattern means all.
    PreparedStatement stmt = connection.prepareStatement(
        "select username as table_schem from all_users where username like ? order by table_schem" );
    stmt.setString( 1, ( schemaPattern != null ? schemaPattern : "%" ) );
    return stmt.executeQuery();
  }

  public boolean supportsStoredFunctionsUsingCallSyntax() throws java.sql.SQLException
  {
    // nativeSQL turns {? = call ...} into a PL/SQL block.
    return true;
  }

  public boolean autoCommitFailureClosesAllResultSets() throws java.sql.SQLException
  {
    return false;
  }

  public ResultSet getClientInfoProperties() throws java.sql.SQLException
  {
    connection.notSupported( "getClientInfoProperties()" );
    return null;
  }

  public ResultSet getFunctions( String catalog, String schemaPattern, String functionNamePattern )
      throws java.sql.SQLException
  {
    connection.notSupported( "getFunctions( String, String, String )" );
    return null;
  }

  public ResultSet getFunctionColumns( String catalog, String schemaPattern, String functionNamePattern,
                                       String columnNamePattern ) throws java.sql.SQLException
  {
    connection.notSupported( "getFunctionColumns( String, String, String, String )" );
    return null;
  }

  public ResultSet getPseudoColumns( String catalog, String schemaPattern, String tableNamePattern,
                                     String columnNamePattern ) throws java.sql.SQLException
  {
    connection.notSupported( "getPseudoColumns( String, String, String, String )" );
    return null;
  }

  public boolean generatedKeyAlwaysReturned() throws java.sql.SQLException
  {
    return false;
  }

  public <T> T unwrap( Class<T> iface ) throws java.sql.SQLException
  {
    return OraDriver.unwrapSelf( this, iface );
  }

  public boolean isWrapperFor( Class<?> iface ) throws java.sql.SQLException
  {
    return iface.isInstance( this );
  }

  /**
   * One number of the product version, e.g. part 1 of "10.2.0.1.0" is 2; 0 when there is none.
   * 
   * @param index the zero-based part
   * @return the number
   */
  private int getVersionPart( int index )
  {
    // the first number of the version, with its dotted part, e.g. "10.2" in "Release 10.2.0.1.0"
    java.util.regex.Matcher m = java.util.regex.Pattern.compile( "(\\d+)(?:\\.(\\d+))?" ).matcher( connection.productVersion == null ? "" : connection.productVersion );
    if( !m.find() || m.group( index + 1 ) == null )
      return 0;
    return Integer.parseInt( m.group( index + 1 ) );
  }

  /**
   * Adjust the case of given string if quoting is not in use.
   * 
   * @param s input string
   * @return Oracle(R) ready string
   */
  private String toOracleIdentifier( String s )
  {
    // With quoted identifiers enabled, the string is returned unchanged and keeps the caller's
    // case. Otherwise it is upper-cased, the form in which Oracle stores unquoted names.
    if( !connection.quoteIdentifiers )
    {
      // Null passes through. Each caller decides whether null becomes "%" or drops its condition.
      if( s != null )
      {
        // Masking with '=' keeps toUpperCase() from turning the
        // German sharp s into "SS"
        if( s.indexOf( '=' ) < 0 )
        {
          // Example: "straße" becomes "stra=e", then "STRA=E", then "STRAßE".
          s = s.replace( (char)0x00DF, '=' );
          s = s.toUpperCase( Locale.US );
          // Turning every '=' back into a sharp s is only correct because this branch runs when
          // the input held no '=' of its own. Inputs containing '=' take the else branch, where a
          // sharp s upper-cases to "SS".
          s = s.replace( '=', (char)0x00DF );
        }
        else
                s = s.toUpperCase( Locale.US );
      }
    }
    return s;
  }

  /**
   * Doubles single quotes so the value can be placed inside an SQL string literal.
   * 
   * @param s input string, may be null
   * @return the escaped string or null
   */
  private static String escapeLiteral( String s )
  {
    // Example: O'Brien becomes O''Brien. Used wherever a value is written into the SQL text
    // instead of being bound as a parameter.
    return s == null ? null : s.replace( "'", "''" );
  }

  /**
   * Encloses an identifier in double quotes, doubling any embedded double quotes.
   * 
   * @param s identifier, may be null
   * @return the quoted identifier or null
   */
  private static String quoteIdentifier( String s )
  {
    // Example: a"b becomes "a""b". The quote character matches getIdentifierQuoteString.
    return s == null ? null : '"' + s.replace( "\"", "\"\"" ) + '"';
  }

}
