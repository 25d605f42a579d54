package com.inet.ora;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.Properties;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;

/**
 * The oraDataSource makes it easy to transfer connections between different
 * methods and can be used instead of passing host names, user names and
 * passwords.
 * It is  possible to transfer a OraDataSource object with the java
 * Naming and  Directory Interface (JNDI) from an Application Server to a client.
 * The following attributes are associated with a OraDataSource:
 * Host name: The host where the Oracle listener is started
 * Port number: On server-side the port where the Oracle listener is bound
 * Service name: The name of the Oracle service to connect to.
 * User: Name of the user
 * Password: The password of the user
 * Login timeout: The time (in seconds) to wait for the connection
 * to the listener.
 * Description: An arbitrary description for the data source object.
 * A code example in a method would look like this:
 * <pre> OraDataSource ds = new OraDataSource ();
 * ds.setServerName ("localhost");
 * ds.setServiceName ("orcl");
 * ds.setUser ("scott");
 * ds.setPassword ("tiger");
 * Connection con = ds.getConnection (); </pre>
 */
public class OraDataSource extends OraDriver implements DataSource, Serializable, Cloneable, Referenceable
{
    /**
     * All attributes live in one properties table under the driver's own keys, so the parent
     * driver's connect and resolveProperties can use it as it stands. The log writer is transient
     * and is null again after deserialization.
     */
    private transient PrintWriter logWriter;
    Properties properties;
    /**
     * Every attribute setter resets this to null; equals compares it.
     */
    String cachedUrl;


    /**
     * Constructor of OraDataSource.
     */
    public OraDataSource()
    {
        // Starts empty. Until getConnection resolves the table, getters of unset attributes return
        // null, except the port (1521) and the login timeout (0), which have getter defaults.
        properties = new Properties();
    }

    /**
     * Constructor of OraDataSource. All attributes of OraDataSource
     * can be transferred to the constructor. Missing values are
     * filled with their defaults.
     * @param p the properties used for connecting
     * @throws SQLException if the properties cannot be resolved
     */
    public OraDataSource( Properties p ) throws java.sql.SQLException
    {
        try
        {
            // When p carries no URL parameters, the returned table is p itself with "url" and the
            // defaults written into it, so the data source and the caller share one object. The
            // bare prefix has no host or port part, so these come from p or default to localhost
            // and 1521.
            properties = resolveProperties( "jdbc:inetora", p );
        }
        catch( Throwable e )
        {
            throw ( toSQLException( e ) );
        }
    }

    /**
     * Create a OraDataSource with URL and properties.
     */
    protected OraDataSource( String url, Properties p ) throws java.sql.SQLException
    {
        try
        {
            // A URL with a '?' part yields a new table that keeps p as its defaults, with the URL
            // parameters taking precedence over p.
            properties = resolveProperties( url, p );
        }
        catch( Throwable e )
        {
            throw ( toSQLException( e ) );
        }
    }


    /**
     * Makes a connection to the database located at the URL of the
     * dataSource object. If getConnection is  called for a dataSource
     * object a physical connection to the database is established.
     * The connection uses the values of the attributes serverName,
     * user name, etc., which are used as  additional information
     * in the connection.
     * @return a connection to the data source
     * @exception SQLException if a database access error occurs
     */
    public Connection getConnection() throws java.sql.SQLException
    {
        // With the bare prefix, host and port come from the properties. connect resolves this same
        // table, so the defaults and the host and port finally tried are written into this data
        // source.
        return connect( "jdbc:inetora", properties );
    }

    /**
     * Makes a connection to the data source that this dataSource object
     * represents. The specified username and password are stored in this
     * dataSource object and used to create the physical
     * connection. The other attributes of the dataSource object have the
     * values with which it was created.
     * @param username name of the database user
     * @param password the user’s password
     * @return a connection to this data source
     * @exception SQLException if a database access error occurs
     */
    public Connection getConnection( String username, String password ) throws java.sql.SQLException
    {
        // Properties rejects null values, so missing credentials become empty strings. They stay
        // stored and are reused by later calls to getConnection().
        if( password == null )
            password = "";
        if( username == null )
            username = "";
        properties.setProperty( "user", username );
        properties.setProperty( "password", password );
        return ( connect( "jdbc:inetora", properties ) );
    }

    /**
     * The host name of the Oracle listener where the connection will occur.
     * The default value is host "localhost".
     * @return the host name of the Oracle listener
     */
    public String getServerName()
    {
        return ( properties.getProperty( "host" ) );
    }

    /**
     * Sets the host name of the Oracle listener where the connection
     * will occur.
     * @param serverName the host name of the Oracle connection
     */
    public void setServerName( String serverName )
    {
        // A null value throws NullPointerException here, as in every setter that calls setProperty
        // or put directly.
        properties.setProperty( "host", serverName );
        cachedUrl = null;
    }

    /**
     * The service name of Oracle database for the connection.
     * @return the name of the Oracle database
     */
    public String getServiceName()
    {
        return ( properties.getProperty( "service" ) );
    }

    /**
     * Sets the Oracle service name for the connection.
     * @param dbname the name of the Oracle database
     */
    public void setServiceName( String dbname )
    {
        properties.setProperty( "service", dbname );
        cachedUrl = null;
    }

    /**
     * get the sid of the database.
     * @return the name of the database
     */
    public String getSid()
    {
        return ( properties.getProperty( "sid" ) );
    }

    /**
     * Sets the sid of the Oracle database for the connection.
     * The default value is "orcl".
     * @param sid the name of the database
     */
    public void setSid( String sid )
    {
        properties.setProperty( "sid", sid );
        cachedUrl = null;
    }

    /**
     * get the description of this datasource.
     * @return the description of this datasource
     */
    public String getDescription()
    {
        return ( properties.getProperty( "description" ) );
    }

    /**
     * Sets a description of this datasource.
     * @param description the new description
     */
    public void setDescription( String description )
    {
        properties.put( "description", description );
        cachedUrl = null;
    }

    /**
     * The port number value over which the connection is made.
     * The default value is 1521.
     * @return the port number of the Oracle listener used for connecting
     */
    public int getPortNumber()
    {
        // The stored text is parsed on each call; a non-numeric value throws
        // NumberFormatException.
        return ( getIntProperty( "port", 1521 ) );
    }

    /**
     * Sets the port number over which the connection is made.
     * The default value is 1521.
     * @param port the port used for connecting
     */
    public void setPortNumber( int port )
    {
        properties.setProperty( "port", String.valueOf( port ) );
        cachedUrl = null;
    }

    /**
     * get the port to use for the connection
     * @return the port
     */
    public String getPort()
    {
        // Returns the stored text unparsed, so an unset port reads as "1521" here and as 1521 from
        // getPortNumber.
        return ( properties.getProperty( "port", "1521" ) );
    }

    /**
     * Sets the port over which the connection is made. The default
     * value is 1521.
     * @param port the port to use for the connection
     */
    public void setPort( String port )
    {
        // Parsing normalizes the text, e.g. "01522" is stored as "1522". Text that is not a number
        // throws NumberFormatException and leaves the stored port unchanged.
        setPortNumber( Integer.parseInt( port ) );
        cachedUrl = null;
    }

    /**
     * get the password to use for the connection
     * @return the password
     */
    public String getPassword()
    {
        return ( properties.getProperty( "password" ) );
    }

    /**
     * Sets the password to use for the connection.
     * @param password the password to use for connections
     */
    public void setPassword( String password )
    {
        properties.setProperty( "password", password );
        cachedUrl = null;
    }

    /**
     * get the user to use for the connection
     * @return the user
     */
    public String getUser()
    {
        return ( properties.getProperty( "user" ) );
    }

    /**
     * Sets the user to use  for the connection.
     * @param user the user to use for the connection
     */
    public void setUser( String user )
    {
        properties.setProperty( "user", user );
        cachedUrl = null;
    }


    /**
     * get the SDU size to use for the connection
     * @return the SDU size
     */
    public String getSduSize()
    {
        return ( properties.getProperty( "sduSize" ) );
    }

    /**
     * Sets the SDU size to use  for the connection.
     * @param size the SDU size to use for the connection
     */
    public void setSduSize( String size )
    {
        properties.setProperty( "sduSize", size );
        cachedUrl = null;
    }

    /**
     * Sets the SDU size to use  for the connection.
     * @param size the SDU size to use for the connection
     */
    public void setSduSize( int size )
    {
        properties.setProperty( "sduSize", String.valueOf( size ) );
        cachedUrl = null;
    }

    /**
     * get the user logon for the connection
     * @return the logon mode of the connection
     */
    public String getLogonMode()
    {
        return ( properties.getProperty( "logonMode" ) );
    }

    /**
     * Sets the user logon mode for the connection. The default logon
     * mode is "normal".
     * @param logonMode the logon mode for the connection
     */
    public void setLogonMode( String logonMode )
    {
        properties.setProperty( "logonMode", logonMode );
        cachedUrl = null;
    }

    /**
     * Get the reportUnsupportedMethods property.
     * @return the reportUnsupportedMethods property
     */
    public String getReportUnsupportedMethods()
    {
        return ( properties.getProperty( "reportUnsupportedMethods" ) );
    }

    /**
     * Sets the reportUnsupportedMethods property. The default value is false.
     * @param value reportUnsupportedMethods property
     */
    public void setReportUnsupportedMethods( String value )
    {
        properties.setProperty( "reportUnsupportedMethods", value );
        cachedUrl = null;
    }

    /**
     * get the level when to trace Oracle packets
     * @return the trace level
     */
    public String getTraceLevel()
    {
        return ( properties.getProperty( "traceLevel" ) );
    }

    /**
     * Sets the level when to trace Oracle packets. The level indicates how much
     * information is logged.
     * @param value when to trace Oracle packets
     */
    public void setTraceLevel( String value )
    {
        properties.setProperty( "traceLevel", value );
        cachedUrl = null;
    }

    /**
     * Sets the level when to trace Oracle packets. The level indicates how much
     * information is logged.
     * @param value when to trace Oracle packets
     */
    public void setTraceLevel( int value )
    {
        properties.setProperty( "traceLevel", String.valueOf( value ) );
        cachedUrl = null;
    }

    /**
     * Get if the debugging information should be traced.
     * @return the trace to Sysstream flag
     */
    public String getTraceToSysStream()
    {
        return ( properties.getProperty( "traceToSysStream" ) );
    }

    /**
     * Sets if the debugging information of the JDBC driver should be traced.
     * Tracing information is written by using System.out.println(...).
     * The driver also logs to the log writer of the DriverManager.
     * @param value true if the trace information should be logged to the System
     * stream
     */
    public void setTraceToSysStream( String value )
    {
        properties.setProperty( "traceToSysStream", value );
        cachedUrl = null;
    }

    /**
     * Get if the packets should be traced.
     *
     * @return if the packets should be traced
     */
    public String getTracePackets()
    {
        return ( properties.getProperty( "tracePackets" ) );
    }

    /**
     * Set if the packets should be traced.
     * The default value is false.
     * @param value the packets should be traced
     */
    public void setTracePackets( String value )
    {
        properties.setProperty( "tracePackets", value );
        cachedUrl = null;
    }

    /**
     * get the program name
     * @return the program name
     */
    public String getProgramName()
    {
        return ( properties.getProperty( "program" ) );
    }

    /**
     * Sets the program name. The program name is used to indicate to the
     * Oracle server the name of the program performing the database access.
     * The default value is "Example Driver(tm)".
     * @param value program name of this application
     */
    public void setProgramName( String value )
    {
        // Stored under the key "program", which resolveProperties fills with the driver's program
        // name when unset.
        properties.setProperty( "program", value );
        value = null;
    }

    /**
     * Get if numbers are mapped to BigDecimal or Byte.
     * @return if numbers are mapped to BigDecimal or Byte
     */
    public String getMapNumbers()
    {
        return ( properties.getProperty( "mapNumbers" ) );
    }

    /**
     * Sets if numbers are mapped to BigDecimal or Byte.
     * The default value is true.
     * @param mappedNumbers if numbers are mapped to BigDecimal or Byte
     */
    public void setMapNumbers( String mappedNumbers )
    {
        properties.setProperty( "mapNumbers", mappedNumbers );
        cachedUrl = null;
    }

    /**
     * get if the SQL command "ALTER SESSION" is called for
     * each connection
     * @return if the SQL command "ALTER SESSION" is executed for each connection
     */
    public String getAlterSession()
    {
        return ( properties.getProperty( "alterSession" ) );
    }

    /**
     * Sets if the SQL command "ALTER SESSION" is called for
     * each connection. The default value is false.
     * @param value if the SQL statement "ALTER SESSION" is executed for each
     * connection
     */
    public void setAlterSession( String value )
    {
        properties.setProperty( "alterSession", value );
        cachedUrl = null;
    }

    /**
     * get if a dedicated server connection is established
     * @return if a dedicated server connection is established
     */
    public String getDedicated()
    {
        return ( properties.getProperty( "dedicated" ) );
    }

    /**
     * Sets if a dedicated server connection is established.
     * The default value is false.
     * @param value if a dedicated server connection is established
     */
    public void setDedicated( String value )
    {
        properties.setProperty( "dedicated", value );
        cachedUrl = null;
    }

    /**
     * get if property tables contains table information.
     * @return if property tables contains table information
     */
    public String getTables()
    {
        return ( properties.getProperty( "tables" ) );
    }

    /**
     * Set if all tables should be returned or only those of the
     * database user. The default is false.
     * @param value all tables are returned
     */
    public void setTables( String value )
    {
        properties.setProperty( "tables", value );
        cachedUrl = null;
    }

    /**
     * get if the property caseSensitive property is set.
     * @return if the property caseSensitive property is set
     */
    public String getColumnsCaseSensitive()
    {
        return ( properties.getProperty( "caseSensitive" ) );
    }

    /**
     * Sets if the names of tables and columns are case sensitive.
     * @param value if the names of tables and columns are case sensitive
     */
    public void setColumnsCaseSensitive( String value )
    {
        // Shares the key "caseSensitive" with setCaseSensitive, so the two setters overwrite each
        // other.
        properties.setProperty( "caseSensitive", value );
        cachedUrl = null;
    }

    /**
     * get if the property caseSensitive property is set.
     * @return if the property caseSensitive property is set
     */
    public String getCaseSensitive()
    {
        return ( properties.getProperty( "caseSensitive" ) );
    }

    /**
     * Sets if the names  of tables and column names are case sensitive.
     * @param value if the names of tables and columns are case sensitive
     */
    public void setCaseSensitive( String value )
    {
        properties.setProperty( "caseSensitive", value );
        cachedUrl = null;
    }

    /**
     * get if all ResultSet fields should be called getBinaryStream.
     * @return if all ResultSet fields should be called getBinaryStream
     */
    public String getStreamstolob()
    {
        return ( properties.getProperty( "streamstolob" ) );
    }

    /**
     * Set if all ResultSet fields should be called getBinaryStream.
     * @param value if all ResultSet fields should be called getBinaryStream
     */
    public void setStreamstolob( String value )
    {
        properties.setProperty( "streamstolob", value );
        cachedUrl = null;
    }

    /**
     * get if TIMESTAMP fields in a result set should be
     * returned as Date
     * @return if TIMESTAMP fields are read as dates
     */
    public String getTimestampToDate()
    {
        return ( properties.getProperty( "timestampToDate" ) );
    }

    /**
     * Sets if TIMESTAMP fields in a result set should be
     * returned as Date.
     * @param value if TIMESTAMP fields are read as dates
     */
    public void setTimestampToDate( String value )
    {
        properties.setProperty( "timestampToDate", value );
        cachedUrl = null;
    }

    /**
     * Sets an initialization SQL command which is
     * executed for each new connection.
     * @param initSQL the initialization SQL command
     */
    public void setInitSQL( String initSQL )
    {
        properties.setProperty( "initSQL", initSQL );
        cachedUrl = null;
    }

    /**
     * get an initialization SQL command, which should be
     * executed  for each new connection.
     * @return an initialization SQL command
     */
    public String getInitSQL()
    {
        return ( properties.getProperty( "initSQL" ) );
    }

    public PrintWriter getLogWriter()
    {
        return ( logWriter );
    }

    public void setLogWriter( PrintWriter out )
    {
        logWriter = out;
    }

    public String getLogging()
    {
        return ( properties.getProperty( "logging" ) );
    }

    public void setLogging( String value )
    {
        // String.valueOf turns null into the text "null", so this setter does not throw on null.
        // connect enables tracing only for the exact text "true".
        properties.setProperty( "logging", String.valueOf( value ) );
        cachedUrl = null;
    }

    public int getLoginTimeout()
    {
        // 0 here only means unset or zero. When the key is absent, connect uses the DriverManager
        // login timeout instead.
        return ( getIntProperty( "loginTimeout", 0 ) );
    }

    public void setLoginTimeout( int timeOut )
    {
        properties.setProperty( "loginTimeout", String.valueOf( timeOut ) );
        cachedUrl = null;
    }

    public int getQueryTimeout()
    {
        return ( getIntProperty( "queryTimeout", 0 ) );
    }

    public void setQueryTimeout( int timeOut )
    {
        properties.setProperty( "queryTimeout", String.valueOf( timeOut ) );
        cachedUrl = null;
    }

    public void setOpencursors( int count )
    {
        properties.setProperty( "opencursors", String.valueOf( count ) );
        cachedUrl = null;
    }

    public int getOpencursors()
    {
        // Returns 300 when the key is unset.
        return ( getIntProperty( "opencursors", 300 ) );
    }

    public void setFailover( boolean value )
    {
        properties.setProperty( "failover", String.valueOf( value ) );
        cachedUrl = null;
    }

    public boolean getFailover()
    {
        // Only the exact, case-sensitive text "true" counts; "TRUE" or "yes" reads as false.
        return ( "true".equals( properties.getProperty( "failover", "false" ) ) );
    }

    public void setLoadbalance( boolean value )
    {
        // When this is never set, connect uses the failover setting as the load balancing default.
        properties.setProperty( "loadbalance", String.valueOf( value ) );
        cachedUrl = null;
    }

    public boolean getLoadbalance()
    {
        return ( "true".equals( properties.getProperty( "loadbalance", "false" ) ) );
    }

    public void setProperty( String key, String value )
    {
        // The mapping is case-sensitive. "serverName" becomes "host"; then any key ending in
        // "Name" loses those four characters, e.g. "serviceName" becomes "service" and
        // "programName" becomes "program".
        if( key.equals( "serverName" ) )
            key = "host";
        if( key.endsWith( "Name" ) )
            key = key.substring( 0, key.length() - 4 );
        properties.put( key, value );
        cachedUrl = null;
    }

    public void setProperty( String key, Object value )
    {
        // A null value is stored as the text "null" instead of throwing.
        setProperty( key, String.valueOf( value ) );
    }

    public String getProperty( String key )
    {
        return ( properties.getProperty( key ) );
    }

    public void setProperty( String values )
    {
        // Splits at the first '=', so "initSQL=a=b" stores "a=b". Text without '=' or starting
        // with '=' is ignored without error.
        int pos = values.indexOf( '=' );
        if( pos > 0 )
        {
            String key = values.substring( 0, pos ).trim();
            String value = values.substring( pos + 1, values.length() ).trim();
            // Unlike the two-argument form, this mapping ignores case; e.g. "SERVERNAME = db1"
            // stores host=db1 after trimming.
            if( key.equalsIgnoreCase( "servername" ) )
                key = "host";
            else if( key.equalsIgnoreCase( "servicename" ) )
                key = "service";
            setProperty( key, value );
        }
    }

    public void setHost1( String value )
    {
        // connect reads numbered hosts only as host/port pairs counting up from 1, so this needs
        // setPort1 as well.
        setProperty( "host1", value );
    }

    public String getHost1()
    {
        return ( properties.getProperty( "host1" ) );
    }

    public void setPort1( String value )
    {
        setProperty( "port1", value );
    }

    public String getPort1()
    {
        return ( properties.getProperty( "port1" ) );
    }

    /**
     * Sets the properties.
     * @param values the properties
     */
    public void setProperties( Properties values )
    {
        // propertyNames also lists keys from a defaults chain. Each key goes through the same
        // renaming as setProperty.
        Enumeration e = values.propertyNames();
        while( e.hasMoreElements() )
        {
            String key = (String)e.nextElement();
            setProperty( key, values.getProperty( key ) );
        }
    }

    /**
     * Return a clone of the properties set by the constructor or by the
     * setter methods.
     *
     * @return cloned properties
     */
    public Properties getProperties()
    {
        // Changes to the returned copy do not reach this data source; a defaults table behind it
        // is still shared.
        return ( (Properties)properties.clone() );
    }

    public Object clone() throws CloneNotSupportedException
    {
        // The copy is shallow. The clone and the original share one properties table, so a setter
        // on either changes both.
        return ( super.clone() );
    }

    public boolean equals( Object obj )
    {
        // Only service, password, host, user, login timeout, port and cachedUrl are compared.
        // Other attributes, such as sid or description, do not affect equality, and unset ports
        // compare as "1521".
        if( !( obj instanceof OraDataSource ) )
            return ( false );
        OraDataSource o = (OraDataSource)obj;
        String tmp1 = getServiceName();
        String tmp2 = o.getServiceName();
        if( tmp1 == null )
        {
            if( tmp2 != null )
                return ( false );
        }
        else if( !tmp1.equals( tmp2 ) )
            return ( false );
        tmp1 = getPassword();
        tmp2 = o.getPassword();
        if( tmp1 == null )
        {
            if( tmp2 != null )
                return ( false );
        }
        else if( !tmp1.equals( tmp2 ) )
            return ( false );
        tmp1 = getServerName();
        tmp2 = o.getServerName();
        if( tmp1 == null )
        {
            if( tmp2 != null )
                return ( false );
        }
        else if( !tmp1.equals( tmp2 ) )
            return ( false );
        tmp1 = getUser();
        tmp2 = o.getUser();
        if( tmp1 == null )
        {
            if( tmp2 != null )
                return ( false );
        }
        else if( !tmp1.equals( tmp2 ) )
            return ( false );
        if( getLoginTimeout() != o.getLoginTimeout() )
            return ( false );
        if( !getPort().equals( o.getPort() ) )
            return ( false );
        tmp1 = cachedUrl;
        tmp2 = o.cachedUrl;
        if( tmp1 == null )
        {
            if( tmp2 != null )
                return ( false );
        }
        else if( !tmp1.equals( tmp2 ) )
            return ( false );
        return ( true );
    }


    public Reference getReference() throws NamingException
    {
        // Every stored attribute goes into the reference as a string address for the factory class
        // given here.
        Reference r = new Reference( getClass().getName(), "com.inet.ora.f", null );
        fillReference( r );
        return ( r );
    }

    void fillReference( Reference r )
    {
        // keys() lists only entries held directly in the table; values reached only through a
        // defaults table are not copied.
        Enumeration e = properties.keys();
        while( e.hasMoreElements() )
        {
            String key = (String)e.nextElement();
            r.add( new StringRefAddr( key, String.valueOf( properties.get( key ) ) ) );
        }
        // Always added, as 0 when unset, so a lookup of this address never finds it missing.
        r.add( new StringRefAddr( "loginTimeout", String.valueOf( getLoginTimeout() ) ) );
    }

    final int getIntProperty( String key, int defaultValue )
    {
        Object value = properties.get( key );
        if( value == null )
            return ( defaultValue );
        // Handles values stored with put as Number objects. Anything else is parsed as decimal
        // text and throws NumberFormatException when it is not a number.
        if( value instanceof Number )
            return ( ( (Number)value ).intValue() );
        return ( Integer.parseInt( String.valueOf( value ) ) );
    }


    public String toString()
    {
        return ( super.toString() + ';' + String.valueOf( properties ) );
    }

    public <T> T unwrap( Class<T> iface ) throws java.sql.SQLException
    {
        return OraDriver.unwrapSelf( this, iface );
    }

    public boolean isWrapperFor( Class<?> iface ) throws java.sql.SQLException
    {
        return ( iface.isInstance( this ) );
    }

    boolean isTracing()
    {
        // A data source log writer turns tracing on for this data source even when DriverManager
        // has none and tracing was never enabled.
        return ( super.isTracing() || logWriter != null );
    }

    void logMessage( OraConnection c, String message )
    {
        super.logMessage( c, message );
        // Copied to a local so a concurrent setLogWriter(null) cannot null it between the check
        // and the writes. The lock keeps lines from different threads from interleaving. super has
        // already written the line to the DriverManager writer and System.out.
        PrintWriter logWriter = this.logWriter;
        if( logWriter != null )
        {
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
    }

    void logException( Throwable t )
    {
        super.logException( t );
        // Same local copy as in logMessage, for the same reason.
        PrintWriter logWriter = this.logWriter;
        if( logWriter != null )
        {
            t.printStackTrace( logWriter );
            logWriter.flush();
        }
    }
}
