/*
 * Base class for the driver tests. It starts one in-process server per test class on a port the
 * server chooses, and stops it after the class. It provides the matching URL, a connection helper
 * and a statement runner that tolerates failures. Subclass @BeforeClass methods run after
 * startServer, so they can connect.
 */
package com.inet.ora;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import standin.OracleStandIn;

/**
 * Starts the stand-in server in-process for the tests of a class and connects as users do.
 */
public abstract class StandInTestCase
{
    protected static OracleStandIn server;

    @BeforeClass
    public static void startServer() throws Exception
    {
        // Port 0 lets the server pick a free port; url() reads the actual port back through
        // getPort.
        server = new OracleStandIn( 0, "scott", "tiger" );
        server.start();
        // Loading the driver class makes it available to DriverManager before any connect call.
        Class.forName( "com.inet.ora.OraDriver" );
    }

    @AfterClass
    public static void stopServer()
    {
        server.stop();
    }

    protected static String url()
    {
        return "jdbc:inetora:localhost:" + server.getPort() + ":orcl";
    }

    protected static Connection connect() throws SQLException
    {
        return DriverManager.getConnection( url(), "scott", "tiger" );
    }

    /**
     * Runs each statement, ignoring failures (for dropping tables that may not exist).
     */
    protected static void tryRun( Connection con, String... sqls ) throws SQLException
    {
        try( Statement st = con.createStatement() )
        {
            for( String sql : sqls )
            {
                try
                {
                    st.execute( sql );
                }
                catch( SQLException e )
                {
                    // not there
                }
            }
        }
    }
}
