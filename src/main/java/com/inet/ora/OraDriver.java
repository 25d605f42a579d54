package com.inet.ora;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringBufferInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The OraDriver class allows to connect to a Oracle database that
 * is listening for connection on the given host and port number.
 * If the hostname and port number are not set, the driver connects to
 * "localhost" at port 1521.
 * The OraDriver must be registered in the session otherwise it cannot be
 * used to create a connection to a data source. This is done most easily
 * by loading the class through the following call:<br>
 * <pre>Class.forName("com.inet.ora.OraDriver");</pre>
 * In this way the OraDriver automatically registers itself with the
 * java.sql.DriverManager.
 */
public class OraDriver implements Driver, Runnable
{
    private static final Random random = new Random();
    /**
     * Type code for Oracle cursors.
     */
    public static final int CURSOR = -10;
    static final int majorVersion = 2;
    static final int minorVersion = 9;
    static final String programName = "Example Driver(tm)";

    Socket socket = null;
    String host = null;
    int port = 0;
    Throwable connectError = null;

    /**
     * Stack trace recorded while the class is initialized; run searches it for "applet".
     */
    private static final Throwable staticTrace;

    static
    {
        try
        {
            // Loading the class registers one shared instance with DriverManager. A failure is
            // only printed, so the class still loads.
            DriverManager.registerDriver( new OraDriver() );
        }
        catch( Throwable t )
        {
            t.printStackTrace();
        }
        staticTrace = new Throwable();
    }


    /**
     * Creates a connection to the Oracle database given by the URL.
     * <p>
     * The connection syntax which is used with the DriverManager.getConnection (String url,
     * Properties properties) method is:<br>
     * <pre>jdbc:inetora[:host[:port[:sid]]][?propertyName=propertyValue[;propertyName=propertyValue]*]</pre><br>
     * The host defaults to "localhost" and the port to "1521". If neither a sid
     * nor a service is given, the sid "orcl" is used. The properties after the
     * question mark are separated by a semicolon or an ampersand; user and
     * password can also be given there.
     *
     * @param  url URL of the database
     * @param  info connection properties
     * @return a Connection object to the database, or null if the URL is not accepted
     * @exception  SQLException  if the connection fails
     */
    public Connection connect( String url, Properties info ) throws java.sql.SQLException
    {
        if( !acceptsURL( url ) )
            return ( null );

        // "unknown" is set before the lookup starts, so only the first connect starts it.
        // Connections made before the lookup finishes see "unknown".
        if( OraConnection.hostName == null )
        {
            OraConnection.hostName = "unknown";
            try
            {
                Thread t = new Thread( this );
                t.start();
                // Waits at most 100 ms for the local host name so a slow lookup does not hold up
                // the connect. If the thread cannot be started, the lookup runs here
                // synchronously.
                t.join( 100 );
            }
            catch( Exception e )
            {
                run();
            }
        }

        // When the URL has no '?' part, this is the caller's own table, so values written below,
        // such as the chosen host and port, show up in it.
        Properties properties = resolveProperties( url, info );

        if( "true".equals( properties.getProperty( "traceToSysStream" ) ) ||
                "true".equals( properties.getProperty( "logging" ) ) )
        {
            // Never cleared here. Once one connect turns tracing on, it stays on for this driver
            // instance, including the instance registered with DriverManager.
            traceEnabled = true;
        }

        if( isTracing() )
        {
            // never write the password to the log
            Properties logged = (Properties)properties.clone();
            if( logged.containsKey( "password" ) )
                logged.put( "password", "****" );
            logMessage( null, logged.toString() );
        }

        // now try to connect: read all connection possibilities
        int timeout;
        String t = properties.getProperty( "loginTimeout" );
        if( t != null )
        {
            // Seconds, e.g. "15" gives 15000 ms below. A non-numeric value throws
            // NumberFormatException out of connect.
            timeout = Integer.parseInt( t );
        }
        else
        {
            timeout = DriverManager.getLoginTimeout();
        }
        // The same milliseconds bound the connect wait and become the socket read timeout. 0 means
        // a plain blocking socket with no read timeout.
        timeout *= 1000;
        boolean failover = "true".equals( properties.getProperty( "failover", "false" ) );
        t = properties.getProperty( "loadbalance" );
        boolean loadbalance;
        if( t == null )
        {
            // Load balancing defaults to the failover setting.
            loadbalance = failover;
        }
        else
        {
            loadbalance = "true".equals( t );
        }
        Vector servers = new Vector( 2 );
        // The first entry is the primary server. resolveProperties has always filled host and
        // port, so these defaults are only a fallback.
        servers.addElement( new String[]{ properties.getProperty( "host", "localhost" ), properties.getProperty( "port", "1521" ) } );
        String serverHost = properties.getProperty( "failoverhost" );
        String serverPort = properties.getProperty( "failoverport" );
        if( serverHost != null && serverPort != null )
            servers.addElement( new String[]{ serverHost, serverPort } );
        // Numbered pairs start at 1 and stop at the first index where host or port is missing;
        // e.g. host1, port1, host3, port3 without host2 yields only host1.
        for( int i = 1; ; i++ )
        {
            serverHost = properties.getProperty( "host" + i );
            serverPort = properties.getProperty( "port" + i );
            if( serverHost == null || serverPort == null )
                break;
            servers.addElement( new String[]{ serverHost, serverPort } );
            if( failover )
            {
                // In failover mode the numbered pairs are removed from the table handed to the
                // connection.
                properties.remove( "host" + i );
                properties.remove( "port" + i );
            }
        }

        //
        // try to connect; in failover mode a server that fails is removed
        // and the next one is tried
        //
        String[] server = null;
        while( true )
        {
            if( servers.size() == 0 )
                return ( null );
            try
            {
                server = pickHost( servers, loadbalance );
                // The connection and the caller's table see the server actually tried.
                properties.put( "host", server[ 0 ] );
                properties.put( "port", server[ 1 ] );
                String host = server[ 0 ];
                int port = Integer.parseInt( server[ 1 ] );
                logMessage( null, "Try: " + host + ":" + port );
                Socket socket;
                if( timeout == 0 )
                {
                    socket = new Socket( host, port );
                }
                else
                {
                    // A separate driver object carries host and port into run() on another thread,
                    // so that thread fills only that object's socket and connectError.
                    OraDriver driver = new OraDriver();
                    driver.host = host;
                    driver.port = port;
                    try
                    {
                        Thread t2 = new Thread( driver );
                        t2.start();
                        t2.join( timeout );
                    }
                    catch( Exception e )
                    {
                        driver.run();
                    }
                    if( driver.connectError != null )
                        throw toSQLException( driver.connectError );
                    socket = driver.socket;
                    // No socket and no error means the wait ended before the connect finished.
                    if( socket == null )
                    {
                        throw createDriverException( "A timeout occured while trying to login." );
                    }
                    socket.setSoTimeout( timeout );
                }
                OraConnection connection = new OraConnection( this, properties, socket );
                logMessage( connection, "returning new connection" );
                return ( connection );
            }
            catch( Exception e )
            {
                // Drops the server just tried. Without failover only one attempt is made, even
                // when more servers are listed.
                servers.removeElement( server );
                if( failover && servers.size() != 0 )
                    continue;
                throw toSQLException( e );
            }
        }
    }

    /**
     * Picks the next server to try. Without load balancing it is the first of the list, so servers
     * are tried in list order, also after a load-balanced connect of the same driver.
     */
    private String[] pickHost( Vector hosts, boolean loadbalance )
    {
        int hostIndex;
        if( loadbalance )
        {
            //random balance
            hostIndex = Math.abs( random.nextInt() ) % hosts.size();
        }
        else
            hostIndex = 0;
        return ( String[])hosts.elementAt( hostIndex );
    }

    /**
     * Determines if the driver should handle the given URL. This is true
     * of the string starts with "jdbc:inetora".
     * @param  url URL of the database.
     * @return flag of acceptance
     * @exception  SQLException  if an access error occurs
     */
    public boolean acceptsURL( String url ) throws java.sql.SQLException
    {
        if( url == null )
            return ( false );
        // Prefix match only, so any text starting with the prefix is accepted.
        return ( url.startsWith( "jdbc:inetora" ) );
    }

    /**
     * Get all properties that apply to this oracle database.
     * @param url connectstring
     * @param info  gets incoming connection properties
     * @return OraDriver properties
     * @exception  SQLException shouldn't normally be throws
     */
    public DriverPropertyInfo[] getPropertyInfo( String url, Properties info ) throws java.sql.SQLException
    {
        try
        {
            // Five entries, with user and password marked required. Values come from the resolved
            // table, so unset ones show the defaults.
            DriverPropertyInfo propertyInfos[] = new DriverPropertyInfo[5];
            Properties properties = resolveProperties( url, info );
            /* user*/
            DriverPropertyInfo driverPropertyInfo = new DriverPropertyInfo( "user", null );
            driverPropertyInfo.required = true;
            propertyInfos[ 0 ] = driverPropertyInfo;
            /* password */
            driverPropertyInfo = new DriverPropertyInfo( "password", null );
            driverPropertyInfo.required = true;
            propertyInfos[ 1 ] = driverPropertyInfo;
            /* host*/
            driverPropertyInfo = new DriverPropertyInfo( "host", null );
            driverPropertyInfo.required = false;
            propertyInfos[ 2 ] = driverPropertyInfo;
            /* port*/
            driverPropertyInfo = new DriverPropertyInfo( "port", null );
            driverPropertyInfo.required = false;
            propertyInfos[ 3 ] = driverPropertyInfo;
            /* service*/
            driverPropertyInfo = new DriverPropertyInfo( "service", null );
            driverPropertyInfo.required = false;
            propertyInfos[ 4 ] = driverPropertyInfo;
            for( int i = 0; i < propertyInfos.length; i++ )
                propertyInfos[ i ].value = properties.getProperty( propertyInfos[ i ].name );
            return ( propertyInfos );
        }
        catch( Throwable t )
        {
            throw ( toSQLException( t ) );
        }
    }

    /**
     * Get the driver's major version number.
     *
     *@return    This driver's major version number
     */
    public int getMajorVersion()
    {
        return ( majorVersion );
    }

    /**
     * Return the driver's minor version number.
     *
     *@return    This driver's minor version number
     */
    public int getMinorVersion()
    {
        return ( minorVersion );
    }

    /**
     * Report whether the driver is a genuine JDBC COMPLIANT (tm) driver.
     *
     *@return    This driver's compliance
     */
    public boolean jdbcCompliant()
    {
        return ( true );
    }

    /**
     * The driver logs through DriverManager and its own writers, not through java.util.logging.
     */
    public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException
    {
        throw new java.sql.SQLFeatureNotSupportedException( "[OraDriver] Method not supported: getParentLogger()" );
    }

    public void run()
    {
        // This has two uses. With host set, it opens the socket for a timed connect and stores any
        // failure in connectError. Without host, it resolves the local host name.
        if( host != null )
        {
            try
            {
                socket = new Socket( host, port );
            }
            catch( Throwable e )
            {
                connectError = e;
            }
        }
        else
            try
            {
                // resolve the local host name unless running inside an applet
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                PrintStream pout = new PrintStream( out );
                staticTrace.printStackTrace( pout );
                // The lookup is skipped when the stack recorded at class initialization mentions
                // "applet".
                if( out.toString().indexOf( "applet" ) < 0 )
                    OraConnection.hostName = InetAddress.getLocalHost().getHostName();
            }
            catch( Throwable e )
            {
                logException( e );
            }
    }

    /**
     * @return the SQLException for the Throwable. If it is no SQLExpection
     * it will be wrapped.
     */
    static java.sql.SQLException toSQLException( Throwable t )
    {
        if( t instanceof java.sql.SQLException )
            return ( (java.sql.SQLException)t );
        // Errors are rethrown, never wrapped, so callers writing throw toSQLException(e) still let
        // an Error through.
        if( t instanceof Error )
            throw (Error)t;

        PrintWriter pw = DriverManager.getLogWriter();
        if( pw != null )
        {
            // When DriverManager has a log writer, a wrapped exception's stack trace is written
            // there first.
            t.printStackTrace( pw );
            pw.flush();
        }
        return ( new java.sql.SQLException( t ) );
    }

    static java.sql.SQLException createSQLException( OraConnection c, String message, String sqlState )
    {
        return ( createSQLExceptionWithCode( c, message, sqlState, 0 ) );
    }

    static java.sql.SQLException createSQLExceptionWithCode( OraConnection c, String message, String sqlState, int errorCode )
    {
        String prefix;
        // Example: code 942 on connection #3 gives "[Oracle] #3 message"; code 0 without a
        // connection gives "[OraDriver] message". The exception is logged through the connection's
        // driver.
        if( errorCode == 0 )
            prefix = "[OraDriver] ";
        else
            prefix = "[Oracle] ";
        if( c != null )
            prefix = prefix + "#" + c.connectionId + " ";
        message = prefix + message;
        java.sql.SQLException e = new java.sql.SQLException( message, sqlState, errorCode );
        if( c != null )
            c.driver.logException( e );
        return ( e );
    }

    /**
     * unwrap of the driver's JDBC objects, which wrap nothing: only the object itself.
     */
    static <T> T unwrapSelf( Object self, Class<T> iface ) throws java.sql.SQLException
    {
        if( iface.isInstance( self ) )
            return ( iface.cast( self ) );
        throw ( createDriverException( "Not a wrapper for " + iface.getName() ) );
    }

    static java.sql.SQLException createDriverException( String message )
    {
        return ( new java.sql.SQLException( "[OraDriver] " + message ) );
    }

    static java.sql.SQLException createDriverExceptionWithState( String message, String type )
    {
        return ( new java.sql.SQLException( "[OraDriver] " + message, type ) );
    }

    /**
     * Gets the properties given in the URL added together with the defaults
     *
     * @param url the  URL given for logon
     * @param properties values given by caller
     * @return the full set of properties
     */
    Properties resolveProperties( String url, Properties properties ) throws java.sql.SQLException
    {
        try
        {
            // Writes "url" into the caller's table. When the URL has no '?' part, that same table
            // is returned with the defaults added.
            properties.put( "url", url );

            // check if properties are included in the URL
            int index = url.indexOf( '?' );
            if( index > 0 )
            {
                // '&' and ';' both become line breaks so Properties.load reads one pair per line,
                // e.g. "?user=a;password=b". A value cannot contain either separator.
                // StringBufferInputStream keeps only the low eight bits of each character.
                String parameters = url.substring( index + 1 ).replace( '&', '\n' ).replace( ';', '\n' );
                StringBufferInputStream sbi = new StringBufferInputStream( parameters );
                // The caller's table becomes the defaults layer, so URL parameters win over it,
                // and the puts below go into the new layer only.
                properties = new Properties( properties );
                properties.load( sbi );
                url = url.substring( 0, index );
            }

            StringTokenizer s = new StringTokenizer( url, ":" );

            //
            //jdbc:inetora:hostname:port:sid
            //
            s.nextToken();
            // Skips "jdbc" and "inetora". A URL with fewer parts throws NoSuchElementException,
            // which the catch turns into an SQLException.
            s.nextToken();

            String hostname = null;
            String port = null;
            String sid = null;
            boolean urlHost = s.countTokens() > 0, urlPort = s.countTokens() > 1;
            if( s.hasMoreTokens() )
                hostname = s.nextToken();
            else
                hostname = "localhost";
            if( s.hasMoreTokens() )
                port = s.nextToken();
            else
                port = "1521";
            // Example: "jdbc:inetora:db1:1522:orcl" gives host db1, port 1522 and sid orcl. Host
            // and port from the URL win over the properties, as a sid does; a URL without them
            // leaves the properties' values or the defaults.
            if( s.hasMoreTokens() )
                sid = s.nextToken();

            // if service and sid is set use service
            String service = properties.getProperty( "service" );
            // A service wins over any sid. A sid in the URL overrides a sid property; with
            // neither, the sid property or "orcl" is used.
            if( sid == null && service == null )
            {
                properties.put( "sid", properties.getProperty( "sid", "orcl" ) );
            }
            else if( sid != null && service == null )
            {
                properties.put( "sid", sid );
            }
            else
            {
                properties.put( "service", service );
            }

            // From here on only missing keys are filled (and a host or port the URL names), so
            // values from the caller or the URL always win over the defaults.
            if( properties.getProperty( "user" ) == null )
                properties.put( "user", "scott" );
            if( properties.getProperty( "password" ) == null )
                properties.put( "password", "tiger" );
            if( urlHost || properties.getProperty( "host" ) == null )
                properties.put( "host", hostname );
            if( urlPort || properties.getProperty( "port" ) == null )
                properties.put( "port", port );
            if( properties.getProperty( "logonMode" ) == null )
                properties.put( "logonMode", "normal" );
            if( properties.getProperty( "reportUnsupportedMethods" ) == null )
                properties.put( "reportUnsupportedMethods", "false" );
            if( properties.getProperty( "tracePackets" ) == null )
                properties.put( "tracePackets", "false" );
            if( properties.getProperty( "program" ) == null )
                properties.put( "program", programName );
            if( properties.getProperty( "mapNumbers" ) == null )
                properties.put( "mapNumbers", "true" );
            if( properties.getProperty( "alterSession" ) == null )
                properties.put( "alterSession", "false" );
            if( properties.getProperty( "dedicated" ) == null )
                properties.put( "dedicated", "false" );
            if( properties.getProperty( "tables" ) == null )
                properties.put( "tables", "false" );
            if( properties.getProperty( "description" ) == null )
                properties.put( "description", "" );
            return ( properties );
        }
        catch( Throwable e )
        {
            throw ( toSQLException( e ) );
        }
    }

    static int getTimeZoneOffset( Date date, Calendar cal )
    {
        // Also moves the caller's calendar to this date.
        cal.setTime( date );

        int dstAdjust = -cal.get( Calendar.DST_OFFSET );

        int offset = -cal.get( Calendar.ZONE_OFFSET );

        int gmtOffset = ( offset + dstAdjust );

        cal = Calendar.getInstance();
        cal.setTime( date );

        dstAdjust = cal.get( Calendar.DST_OFFSET );

        offset = cal.get( Calendar.ZONE_OFFSET );

        int defaultGmtOffset = ( offset + dstAdjust );
        // Difference in ms between the default zone and the calendar's zone at this date, daylight
        // saving included. Example: calendar in UTC, default zone at +1 h in winter: 0 + 3600000 =
        // 3600000.
        return ( gmtOffset + defaultGmtOffset );
    }

    private boolean traceEnabled;

    boolean isTracing()
    {
        // True when DriverManager has a log writer or a connect has enabled tracing.
        return ( DriverManager.getLogWriter() != null || traceEnabled );
    }

    void logMessage( OraConnection c, String message )
    {
        if( message == null )
            return;
        PrintWriter logWriter = DriverManager.getLogWriter();
        if( logWriter != null )
        {
            // Locks the writer so lines from concurrent connections do not interleave.
            synchronized( logWriter )
            {
                logWriter.print( "[OraDriver] " );
                if( c != null )
                {
                    logWriter.print( '#' );
                    logWriter.print( c.connectionId );
                    logWriter.print( ' ' );
                }
                logWriter.println( message );
                logWriter.flush();
            }
        }
        if( traceEnabled )
        {
            System.out.print( "[OraDriver] " );
            if( c != null )
            {
                System.out.print( '#' );
                System.out.print( c.connectionId );
                System.out.print( ' ' );
            }
            System.out.println( message );
        }
    }

    void logException( Throwable t )
    {
        PrintWriter logWriter = DriverManager.getLogWriter();
        if( logWriter != null )
        {
            t.printStackTrace( logWriter );
            logWriter.flush();
        }
        if( traceEnabled )
        {
            t.printStackTrace( System.out );
        }
    }
}
