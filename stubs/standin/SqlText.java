/*
 * Stand-in for the Oracle database server, for the tests only: it speaks the driver's own plain
 * framing (see OracleStandIn) and hands the SQL to H2 in Oracle mode. This file holds the text
 * work: the few rewrites H2 needs, the split of PL/SQL blocks and the ORA codes of H2's errors.
 */
package standin;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites Oracle SQL text so that H2 can run it, and maps H2's errors back to ORA codes. mask
 * blanks out literals, quoted identifiers and comments without changing the length, so searches in
 * firstWord, markers, translate and blockStatements never match inside them, while the pieces are
 * still cut from the unmasked text. translate records which :n marker each ? replaced. castParams
 * must take that Translated, because its ? positions line up with the params array. oraCode turns
 * an H2 error into the ORA code answered to the driver.
 */
final class SqlText
{
    /** An error answered with this ORA code. */
    static final class OraException extends SQLException
    {
        private static final long serialVersionUID = 1L;

        OraException( int code, String message )
        {
            super( message, "ORA", code );
        }
    }

    /** H2 SQL, and per ? in it the number n of the :n marker it replaces. */
    static final class Translated
    {
        final String sql;
        final int[] params;

        Translated( String sql, int[] params )
        {
            this.sql = sql;
            this.params = params;
        }
    }

    private static final Pattern ISOLATION = Pattern.compile(
                    "(?is)\\s*alter\\s+session\\s+set\\s+isolation_level\\s*=\\s*(serializable|read\\s+committed)\\s*;?\\s*" );
    private static final Pattern ANALYZE = Pattern.compile(
                    "(?is)\\s*analyze\\s+table\\s+(.+?)\\s+(?:compute|estimate)\\s+statistics\\b.*" );
    private static final Pattern MARKER = Pattern.compile( ":(\\d+)" );

    private SqlText()
    {
    }

    static boolean identChar( char c )
    {
        return Character.isLetterOrDigit( c ) || c == '_' || c == '$' || c == '#';
    }

    /**
     * The text with the inside of '...' literals and "..." identifiers replaced by '_' and
     * comments by blanks, same length: searches run on it, pieces are cut from the original.
     */
    static char[] mask( String s )
    {
        char[] m = s.toCharArray();
        int n = m.length;
        int i = 0;
        while( i < n )
        {
            char c = m[ i ];
            if( c == '\'' || c == '"' )
            {
                int j = i + 1;
                while( j < n && !( m[ j ] == c && ( j + 1 >= n || m[ j + 1 ] != c ) ) )
                {
                    if( m[ j ] == c )
                        m[ j++ ] = '_';
                    m[ j++ ] = '_';
                }
                i = j + 1;
            }
            else if( c == '-' && i + 1 < n && m[ i + 1 ] == '-' )
            {
                while( i < n && m[ i ] != '\n' )
                    m[ i++ ] = ' ';
            }
            else if( c == '/' && i + 1 < n && m[ i + 1 ] == '*' )
            {
                int end = s.indexOf( "*/", i + 2 );
                end = end < 0 ? n : end + 2;
                while( i < end )
                    m[ i++ ] = ' ';
            }
            else
                i++;
        }
        return m;
    }

    /** Position of the keyword as a whole word (at parenthesis depth 0 if topLevel), or -1. */
    static int keyword( char[] m, String kw, int from, int to, boolean topLevel )
    {
        int depth = 0;
        int k = kw.length();
        for( int i = from; i < to; i++ )
        {
            char c = m[ i ];
            if( c == '(' )
                depth++;
            else if( c == ')' )
                depth--;
            else if( ( !topLevel || depth == 0 ) && ( i == 0 || !identChar( m[ i - 1 ] ) ) && i + k <= to
                            && new String( m, i, k ).equalsIgnoreCase( kw ) && ( i + k == m.length || !identChar( m[ i + k ] ) ) )
                return i;
        }
        return -1;
    }

    /** The first word of the statement, lower case ("" if none). */
    static String firstWord( String sql )
    {
        char[] m = mask( sql );
        int i = 0;
        while( i < m.length && !identChar( m[ i ] ) )
            i++;
        int j = i;
        while( j < m.length && identChar( m[ j ] ) )
            j++;
        return new String( m, i, j - i ).toLowerCase( Locale.ROOT );
    }

    /** Oracle command type from the first keyword. */
    static int kind( String sql )
    {
        switch( firstWord( sql ) )
        {
            case "select":
            case "with":
                return 3;
            case "insert":
                return 2;
            case "update":
                return 6;
            case "delete":
                return 7;
            case "begin":
            case "declare":
            case "call":
                return 47;
            default:
                // Any other statement answers command type 0 here, whereas Oracle reports its own
                // command type for DDL and other commands.
                return 0;
        }
    }

    /** The numbers of the :n markers in the text, in order. */
    static int[] markers( String text )
    {
        List<Integer> list = new ArrayList<>();
        Matcher mt = MARKER.matcher( new String( mask( text ) ) );
        while( mt.find() )
            list.add( Integer.valueOf( mt.group( 1 ) ) );
        return list.stream().mapToInt( Integer::intValue ).toArray();
    }

    /**
     * What H2 lacks: :n markers become ?, the word ROWID becomes _ROWID_, the isolation level
     * ALTER SESSION becomes H2's session characteristics, ANALYZE TABLE loses its options.
     */
    static Translated translate( String sql )
    {
        Matcher mt = ISOLATION.matcher( sql );
        if( mt.matches() )
            return new Translated( "SET SESSION CHARACTERISTICS AS TRANSACTION ISOLATION LEVEL "
                            + ( mt.group( 1 ).toLowerCase( Locale.ROOT ).startsWith( "ser" ) ? "SERIALIZABLE" : "READ COMMITTED" ),
                            new int[ 0 ] );
        mt = ANALYZE.matcher( sql );
        if( mt.matches() )
            sql = "ANALYZE TABLE " + mt.group( 1 );
        char[] m = mask( sql );
        StringBuilder out = new StringBuilder( sql.length() + 16 );
        List<Integer> params = new ArrayList<>();
        int n = m.length;
        int i = 0;
        while( i < n )
        {
            char c = m[ i ];
            boolean wordStart = i == 0 || !identChar( m[ i - 1 ] );
            if( c == ':' && i + 1 < n && Character.isDigit( m[ i + 1 ] ) && wordStart )
            {
                int j = i + 1;
                while( j < n && Character.isDigit( m[ j ] ) )
                    j++;
                params.add( Integer.valueOf( sql.substring( i + 1, j ) ) );
                out.append( '?' );
                i = j;
            }
            else if( identChar( c ) && wordStart )
            {
                int j = i;
                while( j < n && identChar( m[ j ] ) )
                    j++;
                out.append( j - i == 5 && new String( m, i, 5 ).equalsIgnoreCase( "rowid" ) ? "_ROWID_" : sql.substring( i, j ) );
                i = j;
            }
            else
                out.append( sql.charAt( i++ ) );
        }
        return new Translated( out.toString(), params.stream().mapToInt( Integer::intValue ).toArray() );
    }

    /**
     * The SQL with each ? as a CAST to the SQL type of its bind type code, for where H2 cannot
     * tell a parameter's type (as in "select ? from dual"); without types all become VARCHAR.
     */
    static String castParams( Translated t, int[] types )
    {
        char[] m = mask( t.sql );
        StringBuilder out = new StringBuilder( t.sql.length() + 32 );
        int k = 0;
        for( int i = 0; i < m.length; i++ )
        {
            if( m[ i ] != '?' )
            {
                out.append( t.sql.charAt( i ) );
                continue;
            }
            int p = k < t.params.length ? t.params[ k ] - 1 : -1;
            k++;
            String type;
            switch( types == null || p < 0 || p >= types.length ? 5 : types[ p ] )
            {
                case 1:
                case 3:
                case 4: type = "DECFLOAT"; break;
                case 6:
                case 11: type = "VARBINARY"; break;
                case 7: type = "TIMESTAMP(0)"; break;
                case 8: type = "TIMESTAMP(9)"; break;
                case 15: type = "TIME"; break;
                case 13: type = "BLOB"; break;
                case 14: type = "CLOB"; break;
                default: type = "VARCHAR";
            }
            out.append( "CAST(? AS " ).append( type ).append( ')' );
        }
        return out.toString();
    }

    /**
     * The statements of a PL/SQL block: the text between its first BEGIN and last END split at
     * the semicolons outside parentheses, literals and comments. A CALL statement gives its call.
     */
    static List<String> blockStatements( String sql ) throws SQLException
    {
        char[] m = mask( sql );
        int n = m.length;
        int start;
        int end;
        String first = firstWord( sql );
        if( first.equals( "call" ) )
        {
            start = keyword( m, "call", 0, n, false ) + 4;
            end = n;
        }
        else
        {
            int begin = keyword( m, "begin", 0, n, false );
            if( begin < 0 )
                throw new OraException( 6550, "PLS-00103: a block needs BEGIN" );
            start = begin + 5;
            end = -1;
            for( int i = keyword( m, "end", start, n, false ); i >= 0; i = keyword( m, "end", i + 3, n, false ) )
                end = i;
            if( end < 0 )
                throw new OraException( 6550, "PLS-00103: Encountered the end of the block when expecting END" );
        }
        List<String> list = new ArrayList<>();
        int depth = 0;
        int piece = start;
        for( int i = start; i <= end; i++ )
        {
            char c = i < end ? m[ i ] : ';';
            if( c == '(' )
                depth++;
            else if( c == ')' )
                depth--;
            else if( c == ';' && ( depth == 0 || i == end ) )
            {
                String s = sql.substring( piece, i ).trim();
                if( !s.isEmpty() )
                    list.add( s );
                piece = i + 1;
            }
        }
        return list;
    }

    /** A qualified name such as T, SCOTT.T or "Scott"."T x" starting at from (blanks skipped). */
    static String nameAt( String sql, char[] m, int from )
    {
        int i = from;
        while( i < m.length && Character.isWhitespace( m[ i ] ) )
            i++;
        int j = i;
        while( j < m.length && ( identChar( m[ j ] ) || m[ j ] == '.' || m[ j ] == '"' ) )
            j++;
        return sql.substring( i, j );
    }

    static String quote( String identifier )
    {
        return '"' + identifier.replace( "\"", "\"\"" ) + '"';
    }

    /** The ORA code for an H2 error (or the code an OraException carries). */
    static int oraCode( SQLException e )
    {
        if( "ORA".equals( e.getSQLState() ) )
            return e.getErrorCode();
        String msg = String.valueOf( e.getMessage() );
        switch( e.getErrorCode() )
        {
            case 2000: return 1403;     // no data
            case 7001: return 909;      // invalid number of arguments
            case 21002: return 913;     // too many values
            case 22001: return msg.contains( "NUMERIC(" ) ? 1438 : 12899; // value too large
            case 22003:
            case 22004: return 1438;
            case 22007: return 1861;    // literal does not match format string
            case 22012: return 1476;    // divisor is equal to zero
            case 22018: return 1722;    // invalid number
            case 22025: return 1424;    // invalid escape character
            case 23502: return 1400;    // cannot insert NULL
            case 23503: return 2292;    // child record found
            case 23505: return 1;       // unique constraint violated
            case 23506: return 2291;    // parent key not found
            case 23513:
            case 23514: return 2290;    // check constraint violated
            case 28000: return 1017;
            case 40001: return 60;      // deadlock
            case 42000:
            case 42001: return msg.contains( "\"[*]" ) ? 900 : 933;
            case 42101:
            case 42111:
            case 90035:
            case 90038:
            case 90119: return 955;     // name is already used by an existing object
            case 42102:
            case 42103:
            case 42104:
            case 90037: return 942;     // table or view does not exist
            case 42112: return 1418;    // index does not exist
            case 42121: return 957;     // duplicate column name
            case 42122:
            case 90022: return 904;     // invalid identifier
            case 50200: return 30006;   // resource busy
            case 57014: return 1013;    // user requested cancel
            case 90012: return 1008;    // not all variables bound
            case 90016: return 979;     // not a GROUP BY expression
            case 90032:
            case 90071: return 1918;    // user does not exist
            case 90033: return 1920;    // user name conflicts
            case 90036: return 2289;    // sequence does not exist
            case 90040:
            case 90096: return 1031;    // insufficient privileges
            case 90045: return 2264;    // constraint name already used
            case 90053: return 1427;    // single-row subquery returns more than one row
            case 90054: return 934;     // group function is not allowed here
            case 90057: return 2443;    // cannot drop constraint
            case 90059: return 918;     // column ambiguously defined
            case 90067: return 3113;    // end-of-file on communication channel
            case 90077: return 4043;    // object does not exist
            case 90079: return 1435;    // user does not exist (schema)
            case 90107: return 2449;    // keys referenced by foreign keys
            case 90110: return 932;     // inconsistent datatypes
            case 90145: return 1786;    // FOR UPDATE not allowed here
            default: return 600;
        }
    }
}
