/*
 * Runs one JDBC round trip against a local server: it loads the driver class, connects on the port
 * given as the first argument, creates a table, fills it through one reused prepared statement,
 * prints the rows ordered by id and drops the table again. Without an argument the port defaults
 * to 1521.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Loads the driver, connects, creates a table, inserts rows through a prepared statement, then
 * queries and prints them. Argument: the port of the server (default 1521).
 */
public class Example
{
    public static void main( String[] args ) throws Exception
    {
        String port = args.length > 0 ? args[ 0 ] : "1521";
        Class.forName( "com.inet.ora.OraDriver" );
        try( Connection con = DriverManager.getConnection( "jdbc:inetora:localhost:" + port + ":orcl", "scott", "tiger" ) )
        {
            Statement st = con.createStatement();
            st.executeUpdate( "create table example_emp (id number(5), name varchar2(30))" );
            PreparedStatement insert = con.prepareStatement( "insert into example_emp (id, name) values (?, ?)" );
            String[] names = { "King", "Blake", "Clark" };
            for( int i = 0; i < names.length; i++ )
            {
                // The id is the array position plus one, so King gets 1, Blake 2 and Clark 3, the
                // order in which the query prints them.
                insert.setInt( 1, i + 1 );
                insert.setString( 2, names[ i ] );
                insert.executeUpdate();
            }
            ResultSet rs = st.executeQuery( "select id, name from example_emp order by id" );
            while( rs.next() )
                System.out.println( rs.getInt( 1 ) + " " + rs.getString( 2 ) );
            st.executeUpdate( "drop table example_emp" );
        }
    }
}
