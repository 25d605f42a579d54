/*
 * Puts the pool's ProxyConnection in front of a driver's DatabaseMetaData. Almost every method
 * runs guard.checkOpen() and then passes its arguments to metaData unchanged, returning the
 * driver's answer as it is. ResultSets come back as the driver's own objects, with no wrapper
 * around them. getConnection, getDriverMajorVersion and getDriverMinorVersion skip the check.
 * unwrap and isWrapperFor hand off to WrapperSupport, with this object as the outer layer. Nothing
 * is cached, so every answer is read live from the driver.
 */
package com.inet.pool;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

/**
 * Wraps the DatabaseMetaData of a ProxyConnection. Every call first fails if the connection is
 * closed or detached, except getConnection, which gives the ProxyConnection.
 */
public class ProxyDatabaseMetaData implements DatabaseMetaData {

  /**
   * The connection that created this metadata.
   */
  ProxyConnection guard;

  /**
   * The DatabaseMetaData that all calls are delegated to.
   */
  DatabaseMetaData metaData;

  /**
   * Stores both references as given, with no null check. A null guard makes every gated method
   * fail with NullPointerException at checkOpen, and it makes getConnection return null. A null
   * metaData fails only after the check has passed. Neither field is final, so code elsewhere in
   * the package can reassign them.
   */
  public ProxyDatabaseMetaData(ProxyConnection guard, DatabaseMetaData metaData) {
    this.guard = guard;
    this.metaData = metaData;
  }

  /**
   * Every gated method has the same two steps, in this order. If checkOpen throws, the delegate is
   * never reached. If the delegate throws, its SQLException reaches the caller untranslated,
   * because nothing here catches it.
   */
  public boolean allProceduresAreCallable() throws SQLException {
    // The check must come before delegation. Swapping the two lines would let a closed proxy still
    // query the physical metadata and only fail afterwards, or never fail.
    guard.checkOpen();
    // Nothing here takes a lock, so concurrent callers reach the delegate concurrently. Thread
    // safety is whatever the driver's metadata object provides.
    return metaData.allProceduresAreCallable();
  }

  public boolean allTablesAreSelectable() throws SQLException {
    guard.checkOpen();
    return metaData.allTablesAreSelectable();
  }

  public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
    guard.checkOpen();
    return metaData.autoCommitFailureClosesAllResultSets();
  }

  public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
    guard.checkOpen();
    return metaData.dataDefinitionCausesTransactionCommit();
  }

  public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
    guard.checkOpen();
    return metaData.dataDefinitionIgnoredInTransactions();
  }

  /**
   * The int is forwarded without any range check. For example, ResultSet.TYPE_FORWARD_ONLY goes
   * straight to the driver, and an undefined value is the driver's to reject or answer.
   */
  public boolean deletesAreDetected(int type) throws SQLException {
    guard.checkOpen();
    return metaData.deletesAreDetected(type);
  }

  public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
    guard.checkOpen();
    return metaData.doesMaxRowSizeIncludeBlobs();
  }

  public boolean generatedKeyAlwaysReturned() throws SQLException {
    guard.checkOpen();
    return metaData.generatedKeyAlwaysReturned();
  }

  /**
   * The catalog and pattern strings are passed verbatim. Wildcards, escapes and null mean whatever
   * the driver's implementation says, because this layer does no quoting or escaping.
   */
  public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
    guard.checkOpen();
    // The ResultSet is the driver's object, not wrapped. Once returned, reading it or closing it
    // goes directly to the driver without passing guard.checkOpen.
    return metaData.getAttributes(catalog, schemaPattern, typeNamePattern, attributeNamePattern);
  }

  /**
   * The scope and nullable arguments are forwarded exactly as received. The driver decides which
   * scopes it accepts.
   */
  public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
    guard.checkOpen();
    return metaData.getBestRowIdentifier(catalog, schema, table, scope, nullable);
  }

  public String getCatalogSeparator() throws SQLException {
    guard.checkOpen();
    return metaData.getCatalogSeparator();
  }

  public String getCatalogTerm() throws SQLException {
    guard.checkOpen();
    return metaData.getCatalogTerm();
  }

  /**
   * Nothing here records the returned ResultSet, so this class never closes it. Closing it is left
   * to the caller.
   */
  public ResultSet getCatalogs() throws SQLException {
    guard.checkOpen();
    return metaData.getCatalogs();
  }

  public ResultSet getClientInfoProperties() throws SQLException {
    guard.checkOpen();
    return metaData.getClientInfoProperties();
  }

  public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
    guard.checkOpen();
    return metaData.getColumnPrivileges(catalog, schema, table, columnNamePattern);
  }

  public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
    guard.checkOpen();
    return metaData.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern);
  }

  /**
   * This method answers even when the guard is closed, because it skips checkOpen. It returns the
   * same guard object on every call.
   */
  public Connection getConnection() throws SQLException {
    // Returning metaData.getConnection() instead would give callers the physical connection, which
    // bypasses every check that ProxyConnection applies.
    return guard; // the proxy, not the physical connection
  }

  /**
   * The six arguments must stay in interface order: the parent (primary key) table first, then the
   * foreign key table. Swapping them would quietly ask about the reverse relationship instead of
   * failing.
   */
  public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
    guard.checkOpen();
    return metaData.getCrossReference(parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable);
  }

  /**
   * Version numbers come from the driver and describe the database. This layer never adjusts them.
   */
  public int getDatabaseMajorVersion() throws SQLException {
    guard.checkOpen();
    return metaData.getDatabaseMajorVersion();
  }

  public int getDatabaseMinorVersion() throws SQLException {
    guard.checkOpen();
    return metaData.getDatabaseMinorVersion();
  }

  public String getDatabaseProductName() throws SQLException {
    guard.checkOpen();
    return metaData.getDatabaseProductName();
  }

  public String getDatabaseProductVersion() throws SQLException {
    guard.checkOpen();
    return metaData.getDatabaseProductVersion();
  }

  /**
   * This reports the driver's default isolation level, not the level currently set on guard. Code
   * that needs the live level has to ask the connection.
   */
  public int getDefaultTransactionIsolation() throws SQLException {
    guard.checkOpen();
    return metaData.getDefaultTransactionIsolation();
  }

  /**
   * Only this method, getDriverMinorVersion and getConnection answer without calling guard, so
   * they keep working after the connection is closed.
   */
  public int getDriverMajorVersion() {
    // No check: this method may not throw, and the version does not depend on the connection.
    return metaData.getDriverMajorVersion();
  }

  /**
   * This shares its contract with getDriverMajorVersion. The interface declares no SQLException
   * here, so a gate added to this method would have to avoid any checked SQLException, or the
   * class would stop compiling.
   */
  public int getDriverMinorVersion() {
    return metaData.getDriverMinorVersion();
  }

  /**
   * Unlike the numeric driver versions, the driver name and version string are gated. After close,
   * these two fail while getDriverMajorVersion and getDriverMinorVersion still answer.
   */
  public String getDriverName() throws SQLException {
    guard.checkOpen();
    return metaData.getDriverName();
  }

  public String getDriverVersion() throws SQLException {
    guard.checkOpen();
    return metaData.getDriverVersion();
  }

  public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
    guard.checkOpen();
    return metaData.getExportedKeys(catalog, schema, table);
  }

  public String getExtraNameCharacters() throws SQLException {
    guard.checkOpen();
    return metaData.getExtraNameCharacters();
  }

  public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
    guard.checkOpen();
    return metaData.getFunctionColumns(catalog, schemaPattern, functionNamePattern, columnNamePattern);
  }

  public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
    guard.checkOpen();
    return metaData.getFunctions(catalog, schemaPattern, functionNamePattern);
  }

  public String getIdentifierQuoteString() throws SQLException {
    guard.checkOpen();
    return metaData.getIdentifierQuoteString();
  }

  public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
    guard.checkOpen();
    return metaData.getImportedKeys(catalog, schema, table);
  }

  /**
   * Both booleans are forwarded as given. With approximate set to true, JDBC lets the driver
   * return statistics that are not exact.
   */
  public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
    guard.checkOpen();
    return metaData.getIndexInfo(catalog, schema, table, unique, approximate);
  }

  /**
   * This is the JDBC version reported by the driver's metadata. The proxy layer adds nothing to
   * it.
   */
  public int getJDBCMajorVersion() throws SQLException {
    guard.checkOpen();
    return metaData.getJDBCMajorVersion();
  }

  public int getJDBCMinorVersion() throws SQLException {
    guard.checkOpen();
    return metaData.getJDBCMinorVersion();
  }

  public int getMaxBinaryLiteralLength() throws SQLException {
    guard.checkOpen();
    return metaData.getMaxBinaryLiteralLength();
  }

  public int getMaxCatalogNameLength() throws SQLException {
    guard.checkOpen();
    return metaData.getMaxCatalogNameLength();
  }

  public int getMaxCharLiteralLength() throws SQLException {
    guard.checkOpen();
    return metaData.getMaxCharLiteralLength();
  }

  public int getMaxColumnNameLength() throws SQLException {
    guard.checkOpen();
    return metaData.getMaxColumnNameLength();
  }

  public int getMaxColumnsInGroupBy() throws SQLException {
    guard.checkOpen();
    return metaData.getMaxColumnsInGroupBy();
  }

  public int getMaxColumnsInIndex() throws SQLException {
    guard.checkOpen();
    return metaData.getMaxColumnsInIndex();
  }

  public int getMaxColumnsInOrderBy() throws SQLException {
    guard.checkOpen();
    return metaData.getMaxColumnsInOrderBy();
  }

  public int getMaxColumnsInSelect() throws SQLException {
    guard.checkOpen();
    return metaData.getMaxColumnsInSelect();
  }

  public int getMaxColumnsInTable() throws SQLException {
    guard.checkOpen();
    return metaData.getMaxColumnsInTable();
  }

  /**
   * This is the driver's figure, not a pool limit. In JDBC, 0 means no limit or unknown, and that
   * value passes through here unchanged.
   */
  public int getMaxConnections() throws SQLException {
    guard.checkOpen();
    return metaData.getMaxConnections();
  }

  public int getMaxCursorNameLength() throws SQLException {
    guard.checkOpen();
    return metaData.getMaxCursorNameLength();
  }

  public int getMaxIndexLength() throws SQLException {
    guard.checkOpen();
    return metaData.getMaxIndexLength();
  }

  public int getMaxProcedureNameLength() throws SQLException {
    guard.checkOpen();
    return metaData.getMaxProcedureNameLength();
  }

  public int getMaxRowSize() throws SQLException {
    guard.checkOpen();
    return metaData.getMaxRowSize();
  }

  public int getMaxSchemaNameLength() throws SQLException {
    guard.checkOpen();
    return metaData.getMaxSchemaNameLength();
  }

  public int getMaxStatementLength() throws SQLException {
    guard.checkOpen();
    return metaData.getMaxStatementLength();
  }

  /**
   * Like the other getMax methods, this returns the driver's number as it is. Callers must handle
   * 0 themselves.
   */
  public int getMaxStatements() throws SQLException {
    guard.checkOpen();
    return metaData.getMaxStatements();
  }

  public int getMaxTableNameLength() throws SQLException {
    guard.checkOpen();
    return metaData.getMaxTableNameLength();
  }

  public int getMaxTablesInSelect() throws SQLException {
    guard.checkOpen();
    return metaData.getMaxTablesInSelect();
  }

  public int getMaxUserNameLength() throws SQLException {
    guard.checkOpen();
    return metaData.getMaxUserNameLength();
  }

  public String getNumericFunctions() throws SQLException {
    guard.checkOpen();
    return metaData.getNumericFunctions();
  }

  public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
    guard.checkOpen();
    return metaData.getPrimaryKeys(catalog, schema, table);
  }

  public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
    guard.checkOpen();
    return metaData.getProcedureColumns(catalog, schemaPattern, procedureNamePattern, columnNamePattern);
  }

  public String getProcedureTerm() throws SQLException {
    guard.checkOpen();
    return metaData.getProcedureTerm();
  }

  public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
    guard.checkOpen();
    return metaData.getProcedures(catalog, schemaPattern, procedureNamePattern);
  }

  public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
    guard.checkOpen();
    return metaData.getPseudoColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern);
  }

  public int getResultSetHoldability() throws SQLException {
    guard.checkOpen();
    return metaData.getResultSetHoldability();
  }

  /**
   * The RowIdLifetime constant is returned directly from the driver.
   */
  public RowIdLifetime getRowIdLifetime() throws SQLException {
    guard.checkOpen();
    return metaData.getRowIdLifetime();
  }

  public String getSQLKeywords() throws SQLException {
    guard.checkOpen();
    return metaData.getSQLKeywords();
  }

  public int getSQLStateType() throws SQLException {
    guard.checkOpen();
    return metaData.getSQLStateType();
  }

  public String getSchemaTerm() throws SQLException {
    guard.checkOpen();
    return metaData.getSchemaTerm();
  }

  public ResultSet getSchemas() throws SQLException {
    guard.checkOpen();
    return metaData.getSchemas();
  }

  /**
   * This overload is gated separately from getSchemas(). Both arguments reach the driver
   * unchanged.
   */
  public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
    guard.checkOpen();
    return metaData.getSchemas(catalog, schemaPattern);
  }

  public String getSearchStringEscape() throws SQLException {
    guard.checkOpen();
    return metaData.getSearchStringEscape();
  }

  public String getStringFunctions() throws SQLException {
    guard.checkOpen();
    return metaData.getStringFunctions();
  }

  public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
    guard.checkOpen();
    return metaData.getSuperTables(catalog, schemaPattern, tableNamePattern);
  }

  public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
    guard.checkOpen();
    return metaData.getSuperTypes(catalog, schemaPattern, typeNamePattern);
  }

  public String getSystemFunctions() throws SQLException {
    guard.checkOpen();
    return metaData.getSystemFunctions();
  }

  public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
    guard.checkOpen();
    return metaData.getTablePrivileges(catalog, schemaPattern, tableNamePattern);
  }

  public ResultSet getTableTypes() throws SQLException {
    guard.checkOpen();
    return metaData.getTableTypes();
  }

  /**
   * The types array reference is forwarded without being copied or checked. In JDBC, null asks for
   * all table types.
   */
  public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
    guard.checkOpen();
    return metaData.getTables(catalog, schemaPattern, tableNamePattern, types);
  }

  public String getTimeDateFunctions() throws SQLException {
    guard.checkOpen();
    return metaData.getTimeDateFunctions();
  }

  public ResultSet getTypeInfo() throws SQLException {
    guard.checkOpen();
    return metaData.getTypeInfo();
  }

  /**
   * The int[] of type codes is forwarded by reference. In JDBC, null asks for all user-defined
   * types.
   */
  public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
    guard.checkOpen();
    return metaData.getUDTs(catalog, schemaPattern, typeNamePattern, types);
  }

  /**
   * The URL and the user name describe the physical connection as the driver reports it. Both
   * calls require an open guard.
   */
  public String getURL() throws SQLException {
    guard.checkOpen();
    return metaData.getURL();
  }

  public String getUserName() throws SQLException {
    guard.checkOpen();
    return metaData.getUserName();
  }

  public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
    guard.checkOpen();
    return metaData.getVersionColumns(catalog, schema, table);
  }

  public boolean insertsAreDetected(int type) throws SQLException {
    guard.checkOpen();
    return metaData.insertsAreDetected(type);
  }

  public boolean isCatalogAtStart() throws SQLException {
    guard.checkOpen();
    return metaData.isCatalogAtStart();
  }

  /**
   * This is the driver's answer about the database. It does not reflect any read-only setting made
   * on guard.
   */
  public boolean isReadOnly() throws SQLException {
    guard.checkOpen();
    return metaData.isReadOnly();
  }

  public boolean locatorsUpdateCopy() throws SQLException {
    guard.checkOpen();
    return metaData.locatorsUpdateCopy();
  }

  public boolean nullPlusNonNullIsNull() throws SQLException {
    guard.checkOpen();
    return metaData.nullPlusNonNullIsNull();
  }

  public boolean nullsAreSortedAtEnd() throws SQLException {
    guard.checkOpen();
    return metaData.nullsAreSortedAtEnd();
  }

  public boolean nullsAreSortedAtStart() throws SQLException {
    guard.checkOpen();
    return metaData.nullsAreSortedAtStart();
  }

  public boolean nullsAreSortedHigh() throws SQLException {
    guard.checkOpen();
    return metaData.nullsAreSortedHigh();
  }

  public boolean nullsAreSortedLow() throws SQLException {
    guard.checkOpen();
    return metaData.nullsAreSortedLow();
  }

  public boolean othersDeletesAreVisible(int type) throws SQLException {
    guard.checkOpen();
    return metaData.othersDeletesAreVisible(type);
  }

  public boolean othersInsertsAreVisible(int type) throws SQLException {
    guard.checkOpen();
    return metaData.othersInsertsAreVisible(type);
  }

  public boolean othersUpdatesAreVisible(int type) throws SQLException {
    guard.checkOpen();
    return metaData.othersUpdatesAreVisible(type);
  }

  public boolean ownDeletesAreVisible(int type) throws SQLException {
    guard.checkOpen();
    return metaData.ownDeletesAreVisible(type);
  }

  public boolean ownInsertsAreVisible(int type) throws SQLException {
    guard.checkOpen();
    return metaData.ownInsertsAreVisible(type);
  }

  public boolean ownUpdatesAreVisible(int type) throws SQLException {
    guard.checkOpen();
    return metaData.ownUpdatesAreVisible(type);
  }

  public boolean storesLowerCaseIdentifiers() throws SQLException {
    guard.checkOpen();
    return metaData.storesLowerCaseIdentifiers();
  }

  public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
    guard.checkOpen();
    return metaData.storesLowerCaseQuotedIdentifiers();
  }

  public boolean storesMixedCaseIdentifiers() throws SQLException {
    guard.checkOpen();
    return metaData.storesMixedCaseIdentifiers();
  }

  public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
    guard.checkOpen();
    return metaData.storesMixedCaseQuotedIdentifiers();
  }

  public boolean storesUpperCaseIdentifiers() throws SQLException {
    guard.checkOpen();
    return metaData.storesUpperCaseIdentifiers();
  }

  public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
    guard.checkOpen();
    return metaData.storesUpperCaseQuotedIdentifiers();
  }

  public boolean supportsANSI92EntryLevelSQL() throws SQLException {
    guard.checkOpen();
    return metaData.supportsANSI92EntryLevelSQL();
  }

  public boolean supportsANSI92FullSQL() throws SQLException {
    guard.checkOpen();
    return metaData.supportsANSI92FullSQL();
  }

  public boolean supportsANSI92IntermediateSQL() throws SQLException {
    guard.checkOpen();
    return metaData.supportsANSI92IntermediateSQL();
  }

  public boolean supportsAlterTableWithAddColumn() throws SQLException {
    guard.checkOpen();
    return metaData.supportsAlterTableWithAddColumn();
  }

  public boolean supportsAlterTableWithDropColumn() throws SQLException {
    guard.checkOpen();
    return metaData.supportsAlterTableWithDropColumn();
  }

  public boolean supportsBatchUpdates() throws SQLException {
    guard.checkOpen();
    return metaData.supportsBatchUpdates();
  }

  public boolean supportsCatalogsInDataManipulation() throws SQLException {
    guard.checkOpen();
    return metaData.supportsCatalogsInDataManipulation();
  }

  public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
    guard.checkOpen();
    return metaData.supportsCatalogsInIndexDefinitions();
  }

  public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
    guard.checkOpen();
    return metaData.supportsCatalogsInPrivilegeDefinitions();
  }

  public boolean supportsCatalogsInProcedureCalls() throws SQLException {
    guard.checkOpen();
    return metaData.supportsCatalogsInProcedureCalls();
  }

  public boolean supportsCatalogsInTableDefinitions() throws SQLException {
    guard.checkOpen();
    return metaData.supportsCatalogsInTableDefinitions();
  }

  public boolean supportsColumnAliasing() throws SQLException {
    guard.checkOpen();
    return metaData.supportsColumnAliasing();
  }

  public boolean supportsConvert() throws SQLException {
    guard.checkOpen();
    return metaData.supportsConvert();
  }

  /**
   * Both ints are java.sql.Types codes. For example, Types.INTEGER to Types.VARCHAR is answered
   * entirely by the driver.
   */
  public boolean supportsConvert(int fromType, int toType) throws SQLException {
    guard.checkOpen();
    return metaData.supportsConvert(fromType, toType);
  }

  public boolean supportsCoreSQLGrammar() throws SQLException {
    guard.checkOpen();
    return metaData.supportsCoreSQLGrammar();
  }

  public boolean supportsCorrelatedSubqueries() throws SQLException {
    guard.checkOpen();
    return metaData.supportsCorrelatedSubqueries();
  }

  public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
    guard.checkOpen();
    return metaData.supportsDataDefinitionAndDataManipulationTransactions();
  }

  public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
    guard.checkOpen();
    return metaData.supportsDataManipulationTransactionsOnly();
  }

  public boolean supportsDifferentTableCorrelationNames() throws SQLException {
    guard.checkOpen();
    return metaData.supportsDifferentTableCorrelationNames();
  }

  public boolean supportsExpressionsInOrderBy() throws SQLException {
    guard.checkOpen();
    return metaData.supportsExpressionsInOrderBy();
  }

  public boolean supportsExtendedSQLGrammar() throws SQLException {
    guard.checkOpen();
    return metaData.supportsExtendedSQLGrammar();
  }

  public boolean supportsFullOuterJoins() throws SQLException {
    guard.checkOpen();
    return metaData.supportsFullOuterJoins();
  }

  public boolean supportsGetGeneratedKeys() throws SQLException {
    guard.checkOpen();
    return metaData.supportsGetGeneratedKeys();
  }

  public boolean supportsGroupBy() throws SQLException {
    guard.checkOpen();
    return metaData.supportsGroupBy();
  }

  public boolean supportsGroupByBeyondSelect() throws SQLException {
    guard.checkOpen();
    return metaData.supportsGroupByBeyondSelect();
  }

  public boolean supportsGroupByUnrelated() throws SQLException {
    guard.checkOpen();
    return metaData.supportsGroupByUnrelated();
  }

  public boolean supportsIntegrityEnhancementFacility() throws SQLException {
    guard.checkOpen();
    return metaData.supportsIntegrityEnhancementFacility();
  }

  public boolean supportsLikeEscapeClause() throws SQLException {
    guard.checkOpen();
    return metaData.supportsLikeEscapeClause();
  }

  public boolean supportsLimitedOuterJoins() throws SQLException {
    guard.checkOpen();
    return metaData.supportsLimitedOuterJoins();
  }

  public boolean supportsMinimumSQLGrammar() throws SQLException {
    guard.checkOpen();
    return metaData.supportsMinimumSQLGrammar();
  }

  public boolean supportsMixedCaseIdentifiers() throws SQLException {
    guard.checkOpen();
    return metaData.supportsMixedCaseIdentifiers();
  }

  public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
    guard.checkOpen();
    return metaData.supportsMixedCaseQuotedIdentifiers();
  }

  public boolean supportsMultipleOpenResults() throws SQLException {
    guard.checkOpen();
    return metaData.supportsMultipleOpenResults();
  }

  public boolean supportsMultipleResultSets() throws SQLException {
    guard.checkOpen();
    return metaData.supportsMultipleResultSets();
  }

  public boolean supportsMultipleTransactions() throws SQLException {
    guard.checkOpen();
    return metaData.supportsMultipleTransactions();
  }

  public boolean supportsNamedParameters() throws SQLException {
    guard.checkOpen();
    return metaData.supportsNamedParameters();
  }

  public boolean supportsNonNullableColumns() throws SQLException {
    guard.checkOpen();
    return metaData.supportsNonNullableColumns();
  }

  public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
    guard.checkOpen();
    return metaData.supportsOpenCursorsAcrossCommit();
  }

  public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
    guard.checkOpen();
    return metaData.supportsOpenCursorsAcrossRollback();
  }

  public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
    guard.checkOpen();
    return metaData.supportsOpenStatementsAcrossCommit();
  }

  public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
    guard.checkOpen();
    return metaData.supportsOpenStatementsAcrossRollback();
  }

  public boolean supportsOrderByUnrelated() throws SQLException {
    guard.checkOpen();
    return metaData.supportsOrderByUnrelated();
  }

  public boolean supportsOuterJoins() throws SQLException {
    guard.checkOpen();
    return metaData.supportsOuterJoins();
  }

  public boolean supportsPositionedDelete() throws SQLException {
    guard.checkOpen();
    return metaData.supportsPositionedDelete();
  }

  public boolean supportsPositionedUpdate() throws SQLException {
    guard.checkOpen();
    return metaData.supportsPositionedUpdate();
  }

  /**
   * The type and concurrency are forwarded as a pair. For example, TYPE_SCROLL_INSENSITIVE with
   * CONCUR_UPDATABLE is accepted or refused by the driver, not by this class.
   */
  public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
    guard.checkOpen();
    return metaData.supportsResultSetConcurrency(type, concurrency);
  }

  public boolean supportsResultSetHoldability(int holdability) throws SQLException {
    guard.checkOpen();
    return metaData.supportsResultSetHoldability(holdability);
  }

  public boolean supportsResultSetType(int type) throws SQLException {
    guard.checkOpen();
    return metaData.supportsResultSetType(type);
  }

  public boolean supportsSavepoints() throws SQLException {
    guard.checkOpen();
    return metaData.supportsSavepoints();
  }

  public boolean supportsSchemasInDataManipulation() throws SQLException {
    guard.checkOpen();
    return metaData.supportsSchemasInDataManipulation();
  }

  public boolean supportsSchemasInIndexDefinitions() throws SQLException {
    guard.checkOpen();
    return metaData.supportsSchemasInIndexDefinitions();
  }

  public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
    guard.checkOpen();
    return metaData.supportsSchemasInPrivilegeDefinitions();
  }

  public boolean supportsSchemasInProcedureCalls() throws SQLException {
    guard.checkOpen();
    return metaData.supportsSchemasInProcedureCalls();
  }

  public boolean supportsSchemasInTableDefinitions() throws SQLException {
    guard.checkOpen();
    return metaData.supportsSchemasInTableDefinitions();
  }

  public boolean supportsSelectForUpdate() throws SQLException {
    guard.checkOpen();
    return metaData.supportsSelectForUpdate();
  }

  /**
   * This reports only the driver's statement pooling. This class adds nothing about any pooling
   * done around it.
   */
  public boolean supportsStatementPooling() throws SQLException {
    guard.checkOpen();
    return metaData.supportsStatementPooling();
  }

  public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
    guard.checkOpen();
    return metaData.supportsStoredFunctionsUsingCallSyntax();
  }

  public boolean supportsStoredProcedures() throws SQLException {
    guard.checkOpen();
    return metaData.supportsStoredProcedures();
  }

  public boolean supportsSubqueriesInComparisons() throws SQLException {
    guard.checkOpen();
    return metaData.supportsSubqueriesInComparisons();
  }

  public boolean supportsSubqueriesInExists() throws SQLException {
    guard.checkOpen();
    return metaData.supportsSubqueriesInExists();
  }

  public boolean supportsSubqueriesInIns() throws SQLException {
    guard.checkOpen();
    return metaData.supportsSubqueriesInIns();
  }

  public boolean supportsSubqueriesInQuantifieds() throws SQLException {
    guard.checkOpen();
    return metaData.supportsSubqueriesInQuantifieds();
  }

  public boolean supportsTableCorrelationNames() throws SQLException {
    guard.checkOpen();
    return metaData.supportsTableCorrelationNames();
  }

  /**
   * The level is forwarded unchecked. For example, Connection.TRANSACTION_SERIALIZABLE goes to the
   * driver, and the driver decides.
   */
  public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
    guard.checkOpen();
    return metaData.supportsTransactionIsolationLevel(level);
  }

  public boolean supportsTransactions() throws SQLException {
    guard.checkOpen();
    return metaData.supportsTransactions();
  }

  public boolean supportsUnion() throws SQLException {
    guard.checkOpen();
    return metaData.supportsUnion();
  }

  public boolean supportsUnionAll() throws SQLException {
    guard.checkOpen();
    return metaData.supportsUnionAll();
  }

  /**
   * Like the other detection and visibility methods above, this forwards the result set type
   * untouched.
   */
  public boolean updatesAreDetected(int type) throws SQLException {
    guard.checkOpen();
    return metaData.updatesAreDetected(type);
  }

  public boolean usesLocalFilePerTable() throws SQLException {
    guard.checkOpen();
    return metaData.usesLocalFilePerTable();
  }

  public boolean usesLocalFiles() throws SQLException {
    guard.checkOpen();
    return metaData.usesLocalFiles();
  }

  /**
   * The guard is checked before any unwrapping. Because this object is passed as the proxy,
   * unwrap(DatabaseMetaData.class) returns this wrapper, not the driver object. A class that only
   * metaData implements yields metaData itself, which has no guard around it.
   */
  public <T> T unwrap(Class<T> iface) throws SQLException {
    guard.checkOpen();
    return WrapperSupport.unwrap(this, metaData, iface);
  }

  /**
   * This mirrors unwrap. It is true whenever this wrapper, metaData or metaData's own chain
   * satisfies iface, and it runs only while the guard is open.
   */
  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    guard.checkOpen();
    return WrapperSupport.isWrapperFor(this, metaData, iface);
  }

}
