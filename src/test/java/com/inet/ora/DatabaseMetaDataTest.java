/*
 * Runs DatabaseMetaData calls against a schema built once in setup and compares selected columns
 * of each result, flattened to strings by rows. The tests cover tables, schemas, catalogs and
 * table types, and columns with and without number mapping. They also cover table and column
 * privileges for the owner and a second user, then keys, best row identifiers, version columns and
 * index statistics. Finally come procedures, their columns, type info and UDTs. The expected lists
 * depend on the exact rows, grants and indexes that setup creates, so a change there changes many
 * assertions.
 */
package com.inet.ora;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * DatabaseMetaData as users call it, over the stand-in's dictionary views: two tables joined by a
 * foreign key, a unique and a plain index, columns of each type, a view, an H2 function, a
 * trigger and a second user with grants.
 */
public class DatabaseMetaDataTest extends StandInTestCase
{
    /** The H2 function of the schema (CREATE ALIAS). */
    public static int twice( int value )
    {
        return 2 * value;
    }

    /** The row trigger on DM_DEPT: it does nothing, its columns are version columns. */
    public static class Stamp implements org.h2.api.Trigger
    {
        /**
         * Fires for each updated row and changes nothing; only its presence on DM_DEPT matters to
         * getVersionColumns.
         */
        @Override
        public void fire( Connection conn, Object[] oldRow, Object[] newRow )
        {
        }
    }

    @BeforeClass
    public static void createSchema() throws Exception
    {
        try( Connection con = connect(); Statement st = con.createStatement() )
        {
            // Drops run in dependency order: the view before its table, and DM_EMP, which
            // references DM_DEPT, before DM_DEPT. This lets a rerun start from an empty schema.
            tryRun( con, "drop view dm_emp_view", "drop table dm_emp", "drop table dm_dept", "drop table \"Dm_Mixed\"",
                            "drop user dm_user", "drop alias dm_twice" );
            // Statements run in order: tables, indexes, view, alias, trigger, user and grants,
            // then rows. All four employees share one job, which sets the index cardinalities
            // checked later.
            for( String sql : new String[]{ "create table dm_dept (id number(4) primary key, name varchar2(20) not null, code char(3), "
                            + "created date, stamp timestamp, flags raw(8), photo blob, notes clob default 'none')",
                            "create table dm_emp (empno number(9) primary key, ename varchar2(10), job varchar2(9), "
                                            + "tiny number(2), small number(4), big number(18), wide number(19), "
                                            + "pay number(7,2), any_num number, ratio float, "
                                            + "deptno number(4) references dm_dept(id) on delete cascade)",
                            "create unique index dm_emp_name on dm_emp(ename)", "create index dm_emp_job on dm_emp(job)",
                            "create view dm_emp_view as select empno, ename from dm_emp",
                            "create alias dm_twice for \"com.inet.ora.DatabaseMetaDataTest.twice\"",
                            "create trigger dm_stamp before update on dm_dept for each row call \"com.inet.ora.DatabaseMetaDataTest$Stamp\"",
                            "create user dm_user password 'secret'", "grant select, update on dm_emp to dm_user",
                            "create table \"Dm_Mixed\" (id number(4))", "grant select on \"Dm_Mixed\" to dm_user",
                            "insert into dm_dept (id, name) values (10, 'Sales')",
                            "insert into dm_emp (empno, ename, job, deptno) values (1, 'King', 'CLERK', 10)",
                            "insert into dm_emp (empno, ename, job, deptno) values (2, 'Blake', 'CLERK', 10)",
                            "insert into dm_emp (empno, ename, job, deptno) values (3, 'Clark', 'CLERK', 10)",
                            "insert into dm_emp (empno, ename, job, deptno) values (4, 'Jones', 'CLERK', 10)" } )
                st.execute( sql );
        }
    }

    /** The rows as "value value ..." of the given columns. */
    private static List<String> rows( ResultSet rs, String... columns ) throws SQLException
    {
        List<String> list = new ArrayList<>();
        while( rs.next() )
        {
            StringBuilder sb = new StringBuilder();
            // A null column value is appended as the text null by StringBuilder, so the expected
            // strings spell nulls out.
            for( String column : columns )
                sb.append( sb.length() == 0 ? "" : " " ).append( rs.getString( column ) );
            list.add( sb.toString() );
        }
        // Closing the result after reading lets callers pass a metadata call straight in.
        rs.close();
        return list;
    }

    @Test
    public void tablesSchemasCatalogsAndTableTypes() throws Exception
    {
        try( Connection con = connect() )
        {
            DatabaseMetaData md = con.getMetaData();
            // The lower-case schema and pattern still match the upper-case names, while the quoted
            // mixed-case Dm_Mixed is not in the list.
            assertEquals( Arrays.asList( "SCOTT DM_DEPT TABLE", "SCOTT DM_EMP TABLE", "SCOTT DM_EMP_VIEW VIEW" ),
                            rows( md.getTables( null, "scott", "dm/_%", null ), "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE" ) );
            assertEquals( Arrays.asList( "DM_EMP_VIEW" ), rows( md.getTables( null, null, "DM_EMP%", new String[]{ "VIEW" } ), "TABLE_NAME" ) );
            // Only DM_EMP is returned, because VIEW is not among the requested types.
            assertEquals( Arrays.asList( "DM_EMP TABLE" ),
                            rows( md.getTables( null, "SCOTT", "DM_EMP%", new String[]{ "system table", "TABLE" } ), "TABLE_NAME", "TABLE_TYPE" ) );
            // tables owned by SYS (the dictionary's code table) are system tables
            assertEquals( Arrays.asList( "SYS TYPE_NAMES SYSTEM TABLE" ),
                            rows( md.getTables( null, "SYS", "TYPE%", new String[]{ "SYSTEM TABLE" } ), "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE" ) );

            List<String> schemas = rows( md.getSchemas(), "TABLE_SCHEM" );
            assertTrue( schemas.toString(), schemas.containsAll( Arrays.asList( "DM_USER", "SCOTT", "SYS" ) ) );
            // Only DM_USER matches DM%.
            assertEquals( Arrays.asList( "DM_USER" ), rows( md.getSchemas( null, "DM%" ), "TABLE_SCHEM" ) );
            ResultSet rs = md.getCatalogs();
            assertEquals( "TABLE_CAT", rs.getMetaData().getColumnName( 1 ) );
            // There are no catalogs: the result is empty but still has the TABLE_CAT column.
            assertFalse( rs.next() );
            List<String> types = rows( md.getTableTypes(), "TABLE_TYPE" );
            // The list is sorted so the assertion does not depend on the order the driver returns.
            types.sort( null );
            assertEquals( Arrays.asList( "SYNONYM", "SYSTEM TABLE", "TABLE", "VIEW" ), types );
        }
    }

    @Test
    public void columnsWithAndWithoutNumberMapping() throws Exception
    {
        try( Connection con = connect() )
        {
            DatabaseMetaData md = con.getMetaData();
            String[] shown = { "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE", "DECIMAL_DIGITS", "NULLABLE", "COLUMN_DEF",
                            "ORDINAL_POSITION", "IS_NULLABLE" };
            // DATA_TYPE holds java.sql.Types codes: number(4) becomes SMALLINT 5, varchar2 VARCHAR
            // 12 and raw BINARY -2. Only NOTES has a default, which is kept with its quotes.
            assertEquals( Arrays.asList( "ID 5 NUMBER 4 0 0 null 1 NO", "NAME 12 VARCHAR2 20 null 0 null 2 NO",
                            "CODE 1 CHAR 3 null 1 null 3 YES", "CREATED 93 DATE 7 null 1 null 4 YES",
                            "STAMP 93 TIMESTAMP 11 6 1 null 5 YES", "FLAGS -2 RAW 8 null 1 null 6 YES",
                            "PHOTO 2004 BLOB 4294967296 null 1 null 7 YES", "NOTES 2005 CLOB 4294967296 null 1 'none' 8 YES" ),
                            rows( md.getColumns( null, "SCOTT", "DM_DEPT", null ), shown ) );
            // subList(3, 10) skips EMPNO, ENAME and JOB and drops DEPTNO. The codes show mapping
            // by precision: number(2) is TINYINT -6, number(4) SMALLINT 5, number(18) BIGINT -5,
            // number(19) and unscaled or scaled wider numbers DECIMAL 3, and float DOUBLE 8.
            assertEquals( Arrays.asList( "TINY -6", "SMALL 5", "BIG -5", "WIDE 3", "PAY 3", "ANY_NUM 3", "RATIO 8" ),
                            rows( md.getColumns( null, "SCOTT", "DM_EMP", "%" ), "COLUMN_NAME", "DATA_TYPE" ).subList( 3, 10 ) );
            // A view's columns are listed too: number(9) EMPNO maps to INTEGER 4, and the EMP%
            // column pattern leaves out ENAME.
            assertEquals( Arrays.asList( "EMPNO 4" ), rows( md.getColumns( null, "SCOTT", "DM_EMP_VIEW", "EMP%" ), "COLUMN_NAME", "DATA_TYPE" ) );

            // the trailing constant null columns as the method types them
            ResultSetMetaData rmd = md.getColumns( null, "SCOTT", "DM_DEPT", "ID" ).getMetaData();
            // This is the fixed JDBC getColumns layout of 22 columns: 19 to 21 are the scope
            // columns and 22 is SOURCE_DATA_TYPE.
            assertEquals( 22, rmd.getColumnCount() );
            for( int i = 19; i <= 21; i++ )
                assertEquals( Types.VARCHAR, rmd.getColumnType( i ) );
            assertEquals( "NUMBER", rmd.getColumnTypeName( 22 ) );
            assertEquals( "java.math.BigDecimal", rmd.getColumnClassName( 22 ) );
        }
        Properties props = new Properties();
        props.put( "user", "scott" );
        props.put( "password", "tiger" );
        props.put( "mapNumbers", "false" );
        // With mapNumbers=false only two codes remain, DECIMAL 3 for every number and float column
        // and VARCHAR 12 for the strings.
        try( Connection con = DriverManager.getConnection( url(), props ) )
        {
            // every NUMBER and FLOAT is DECIMAL
            assertEquals( new TreeSet<>( Arrays.asList( "3", "12" ) ),
                            new TreeSet<>( rows( con.getMetaData().getColumns( null, "SCOTT", "DM_EMP", "%" ), "DATA_TYPE" ) ) );
        }
    }

    @Test
    public void privileges() throws Exception
    {
        try( Connection con = connect() )
        {
            DatabaseMetaData md = con.getMetaData();
            // Only DM_EMP carries grants under this pattern, and the mixed-case Dm_Mixed is not
            // matched by the upper-case DM%.
            assertEquals( Arrays.asList( "DM_EMP DM_USER SELECT NO", "DM_EMP DM_USER UPDATE NO" ),
                            rows( md.getTablePrivileges( null, "SCOTT", "DM%" ), "TABLE_NAME", "GRANTEE", "PRIVILEGE", "IS_GRANTABLE" ) );
            // The lower-case dm_emp finds the table, E% keeps EMPNO and ENAME, and each table
            // grant is listed once per column.
            assertEquals( Arrays.asList( "EMPNO DM_USER SELECT", "EMPNO DM_USER UPDATE", "ENAME DM_USER SELECT", "ENAME DM_USER UPDATE" ),
                            rows( md.getColumnPrivileges( null, "SCOTT", "dm_emp", "E%" ), "COLUMN_NAME", "GRANTEE", "PRIVILEGE" ) );
        }
        // with quoted identifiers a mixed-case table name is matched as given
        try( Connection con = DriverManager.getConnection( url() + "?caseSensitive=true", "scott", "tiger" ) )
        {
            // The exact name Dm_Mixed, as quoted in setup, matches only with caseSensitive=true.
            assertEquals( Arrays.asList( "Dm_Mixed ID SELECT" ),
                            rows( con.getMetaData().getColumnPrivileges( null, "SCOTT", "Dm_Mixed", "ID" ), "TABLE_NAME", "COLUMN_NAME", "PRIVILEGE" ) );
        }
        // the second user, without a schema of its own, reads the dictionary too
        try( Connection con = DriverManager.getConnection( url(), "dm_user", "secret" ) )
        {
            // The second user gets the same two rows as the owner.
            assertEquals( Arrays.asList( "DM_EMP DM_USER SELECT", "DM_EMP DM_USER UPDATE" ),
                            rows( con.getMetaData().getTablePrivileges( null, "SCOTT", "DM%" ), "TABLE_NAME", "GRANTEE", "PRIVILEGE" ) );
        }
    }

    @Test
    public void keysAndIndexes() throws Exception
    {
        try( Connection con = connect() )
        {
            DatabaseMetaData md = con.getMetaData();
            assertEquals( Arrays.asList( "DM_EMP EMPNO 1" ), rows( md.getPrimaryKeys( null, "SCOTT", "dm_emp" ), "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ" ) );
            String[] fk = { "PKTABLE_NAME", "PKCOLUMN_NAME", "FKTABLE_NAME", "FKCOLUMN_NAME", "KEY_SEQ", "DELETE_RULE" };
            // DELETE_RULE 0 is DatabaseMetaData.importedKeyCascade, from the on delete cascade
            // clause.
            List<String> link = Arrays.asList( "DM_DEPT ID DM_EMP DEPTNO 1 0" );
            assertEquals( link, rows( md.getImportedKeys( null, "SCOTT", "DM_EMP" ), fk ) );
            assertEquals( link, rows( md.getExportedKeys( null, "SCOTT", "DM_DEPT" ), fk ) );
            assertEquals( link, rows( md.getCrossReference( null, "SCOTT", "DM_DEPT", null, null, "DM_EMP" ), fk ) );
            // With the tables swapped no key exists, so the result is empty.
            assertEquals( 0, rows( md.getCrossReference( null, null, "DM_EMP", null, null, "DM_DEPT" ), fk ).size() );

            List<String> best = rows( md.getBestRowIdentifier( null, "SCOTT", "DM_EMP", DatabaseMetaData.bestRowTransaction, true ),
                            "SCOPE", "COLUMN_NAME", "DATA_TYPE", "PSEUDO_COLUMN" );
            // ROWID, Types.ROWID -8, comes first with scope bestRowTransaction 1 and bestRowPseudo
            // 2. The table columns follow with scope bestRowSession 2 and bestRowNotPseudo 1.
            assertEquals( "1 ROWID -8 2", best.get( 0 ) );
            assertTrue( best.toString(), best.containsAll( Arrays.asList( "2 EMPNO 3 1", "2 ENAME 12 1", "2 JOB 12 1" ) ) );
            // At session scope with nullable false, only the not-null key column EMPNO remains.
            assertEquals( Arrays.asList( "EMPNO" ), rows( md.getBestRowIdentifier( null, "SCOTT", "DM_EMP", DatabaseMetaData.bestRowSession, false ),
                            "COLUMN_NAME" ) );
            // Temporary scope yields no rows.
            assertEquals( 0, rows( md.getBestRowIdentifier( null, "SCOTT", "DM_EMP", DatabaseMetaData.bestRowTemporary, true ) ).size() );

            // All eight DM_DEPT columns come back in table order, while DM_EMP, which has no
            // trigger, has none.
            assertEquals( Arrays.asList( "ID", "NAME", "CODE", "CREATED", "STAMP", "FLAGS", "PHOTO", "NOTES" ),
                            rows( md.getVersionColumns( null, "SCOTT", "DM_DEPT" ), "COLUMN_NAME" ) );
            assertEquals( 0, rows( md.getVersionColumns( null, "SCOTT", "DM_EMP" ) ).size() );

            // the analyze runs first: four rows, one distinct job
            String[] index = { "NON_UNIQUE", "INDEX_NAME", "ORDINAL_POSITION", "COLUMN_NAME", "CARDINALITY" };
            // Unique indexes come first, since NON_UNIQUE 0 sorts before 1. CARDINALITY is 4 for
            // ENAME and EMPNO and 1 for JOB.
            List<String> all = rows( md.getIndexInfo( null, "SCOTT", "DM_EMP", false, false ), index );
            assertEquals( all.toString(), 4, all.size() );
            assertEquals( "0 DM_EMP_NAME 1 ENAME 4", all.get( 0 ) );
            // The primary key index has a generated name, so only its shape is matched.
            assertTrue( all.get( 1 ), all.get( 1 ).matches( "0 PRIMARY_KEY_\\w+ 1 EMPNO 4" ) );
            assertTrue( all.toString(), all.contains( "1 DM_EMP_JOB 1 JOB 1" ) );
            // unique true leaves out DM_EMP_JOB, so exactly the first two rows remain.
            assertEquals( all.subList( 0, 2 ), rows( md.getIndexInfo( null, "scott", "dm_emp", true, true ), index ) );
        }
    }

    @Test
    public void proceduresTypesAndUdts() throws Exception
    {
        try( Connection con = connect() )
        {
            DatabaseMetaData md = con.getMetaData();
            // procedureReturnsResult, because the alias returns a value.
            List<String> function = Arrays.asList( "SCOTT DM_TWICE " + DatabaseMetaData.procedureReturnsResult );
            String[] proc = { "PROCEDURE_SCHEM", "PROCEDURE_NAME", "PROCEDURE_TYPE" };
            assertEquals( function, rows( md.getProcedures( null, "SCOTT", "dm%" ), proc ) );
            assertEquals( function, rows( md.getProcedures( "", "", "DM%" ), proc ) ); // "" schema: the user's own
            assertEquals( 0, rows( md.getProcedures( "PKG", null, "DM%" ) ).size() ); // H2 has no packages

            String[] column = { "COLUMN_NAME", "COLUMN_TYPE", "DATA_TYPE", "TYPE_NAME" };
            // The return value comes first, as a row with a null name and COLUMN_TYPE 5,
            // procedureColumnReturn. P1 is the int argument with type 1, procedureColumnIn, and
            // both are described as NUMBER with DECIMAL 3.
            assertEquals( Arrays.asList( "null 5 3 NUMBER", "P1 1 3 NUMBER" ), rows( md.getProcedureColumns( null, "SCOTT", "DM_TWICE", null ), column ) );
            // The lower-case column pattern p1 matches P1.
            assertEquals( Arrays.asList( "P1 1 3 NUMBER" ), rows( md.getProcedureColumns( "", "", "DM_TWICE", "p1" ), column ) );
            // a null schema pattern means any schema
            assertEquals( Arrays.asList( "null 5 3 NUMBER", "P1 1 3 NUMBER" ), rows( md.getProcedureColumns( null, null, "DM_TWICE", null ), column ) );
            // An empty procedure name and an empty column pattern must each be rejected with a
            // message saying cannot be empty.
            for( String[] empty : new String[][]{ { "", "%" }, { "DM_TWICE", "" } } )
            {
                try
                {
                    md.getProcedureColumns( null, "SCOTT", empty[ 0 ], empty[ 1 ] );
                    fail();
                }
                catch( SQLException e )
                {
                    assertTrue( e.getMessage(), e.getMessage().contains( "cannot be empty" ) );
                }
            }

            List<String> types = rows( md.getTypeInfo(), "TYPE_NAME", "DATA_TYPE" );
            // There are sixteen types ordered by DATA_TYPE: NUMBER first as BIT -7, and CLOB last
            // as 2005.
            assertEquals( 16, types.size() );
            assertEquals( "NUMBER -7", types.get( 0 ) );
            assertEquals( "CLOB 2005", types.get( 15 ) );
            assertTrue( types.contains( "VARCHAR2 12" ) );

            ResultSet rs = md.getUDTs( null, "SCOTT", "%", null );
            // The result has the UDT columns even when it is empty.
            assertEquals( "TYPE_SCHEM", rs.getMetaData().getColumnName( 2 ) );
            assertFalse( rs.next() ); // H2 has no object types
        }
    }
}
