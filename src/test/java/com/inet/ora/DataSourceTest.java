/*
 * Configures OraDataSource through its bean setters, through setProperty and setProperties, and
 * through a JNDI Reference, then connects with each. The program name read back from v$session
 * proves the settings reached the server. The log writer's text proves the connect steps were
 * traced without the password. The reference test runs the same checks for three data source
 * classes, rebuilding each one from its Reference.
 */
package com.inet.ora;

import static org.junit.Assert.*;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import javax.naming.Reference;
import javax.naming.spi.NamingManager;
import javax.sql.DataSource;

import org.junit.Test;

/**
 * The data sources as a program or an application server sets them up, and their JNDI reference.
 */
public class DataSourceTest extends StandInTestCase
{
    /**
     * Reads the program column of this connection's own session row, chosen by connectionId.
     */
    private static String program( Connection con ) throws SQLException
    {
        ResultSet rs = con.createStatement().executeQuery( "select program from v$session where sid = " + ( (OraConnection)con ).connectionId );
        assertTrue( rs.next() );
        return rs.getString( 1 );
    }

    @Test
    public void settersReachTheServerAndTheLogWriter() throws Exception
    {
        OraDataSource ds = new OraDataSource();
        ds.setServerName( "localhost" );
        ds.setPortNumber( server.getPort() );
        ds.setServiceName( "orcl" );
        ds.setUser( "scott" );
        ds.setPassword( "tiger" );
        ds.setLoginTimeout( 5 );
        ds.setProgramName( "ds setters" );
        StringWriter log = new StringWriter();
        ds.setLogWriter( new PrintWriter( log ) );
        try( Connection con = ds.getConnection() )
        {
            assertEquals( "ds setters", program( con ) );
        }
        // The trace names the host and port tried, the new connection and its close.
        assertTrue( log.toString(), log.toString().contains( "[OraDriver] Try: localhost:" + server.getPort() ) );
        assertTrue( log.toString().contains( "returning new connection" ) );
        assertTrue( log.toString().contains( "connection closed" ) );
        assertFalse( "the password is never logged", log.toString().contains( "tiger" ) );

        // wrong credentials fail at logon, and the error goes to the log writer too
        try
        {
            ds.getConnection( "scott", "wrong" );
            fail();
        }
        catch( SQLException e )
        {
            assertEquals( 1017, e.getErrorCode() );
            // The logon failure keeps error 1017 and carries SQL state 08001.
            assertEquals( "08001", e.getSQLState() );
        }
        assertTrue( log.toString().contains( "ORA-01017" ) );
        // The data source is still usable after a failed connect, with the credentials passed
        // here.
        try( Connection con = ds.getConnection( "scott", "tiger" ) )
        {
            assertFalse( con.isClosed() );
        }
    }

    @Test
    public void setPropertyFormsMapTheirKeys() throws Exception
    {
        OraDataSource ds = new OraDataSource();
        ds.setProperty( "serverName", "localhost" );
        // The port is given as an Integer object under the short key port.
        ds.setProperty( "port", (Object)Integer.valueOf( server.getPort() ) );
        // In the key=value form, surrounding blanks are dropped and the key matches regardless of
        // case.
        ds.setProperty( " SERVICENAME = orcl " );
        ds.setProperty( "user=scott" );
        Properties p = new Properties();
        p.setProperty( "password", "tiger" );
        p.setProperty( "programName", "ds properties" );
        // The entries of the Properties object set the password and the program name, which is
        // read back below.
        ds.setProperties( p );
        assertEquals( "localhost", ds.getServerName() );
        assertEquals( "orcl", ds.getServiceName() );
        assertEquals( "ds properties", ds.getProgramName() );
        try( Connection con = ds.getConnection() )
        {
            assertEquals( "ds properties", program( con ) );
        }
    }

    @Test
    public void referenceRebuildsAnEqualDataSource() throws Exception
    {
        // The same checks run for each class, so every one of them must round-trip through its
        // Reference.
        for( OraDataSource ds : new OraDataSource[]{ new OraDataSource(), new PDataSource(), new XDataSource() } )
        {
            ds.setServerName( "localhost" );
            ds.setPortNumber( server.getPort() );
            ds.setSid( "orcl" );
            ds.setUser( "scott" );
            ds.setPassword( "tiger" );
            ds.setLoginTimeout( 7 );
            Reference ref = ds.getReference();
            // All three classes name the same factory class.
            assertEquals( "com.inet.ora.f", ref.getFactoryClassName() );
            // as a JNDI provider turns a bound reference back into the object
            Object rebuilt = NamingManager.getObjectInstance( ref, null, null, null );
            // NamingManager loads the factory named in the Reference and asks it for the object,
            // which must have the original's class.
            assertSame( ds.getClass(), rebuilt.getClass() );
            // equals covers the settings, and loginTimeout 7 is also checked on its own.
            assertEquals( ds, rebuilt );
            assertEquals( 7, ( (OraDataSource)rebuilt ).getLoginTimeout() );
            // An XDataSource is reached through an XA connection, and the others as a plain
            // DataSource.
            Connection con = rebuilt instanceof XDataSource ? ( (XDataSource)rebuilt ).getXAConnection().getConnection()
                            : ( (DataSource)rebuilt ).getConnection();
            assertTrue( con.createStatement().executeQuery( "select 1 from dual" ).next() );
            con.close();
        }
        // a reference to something else is not the factory's
        assertNull( new f().getObjectInstance( new Reference( "java.lang.String" ), null, null, null ) );
    }
}
