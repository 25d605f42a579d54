/*
 * Stand-in for the Oracle database server, for the tests only. No Oracle server can be had here,
 * so this small TCP server speaks the driver's own plain framing (DataInputStream /
 * DataOutputStream: a function code, its fields, one answer per request) and hands all SQL work
 * to H2 in Oracle mode: one in-memory database, one H2 session per driver connection, opened with
 * the user and password of the logon so that H2 checks them. It adds only what H2 lacks and the
 * driver sends (see SqlText and Session).
 *
 * Start: java -cp <test classes>:<h2 jar> standin.OracleStandIn [port [user [password]]]
 * (defaults 1521 scott tiger); tests start it in-process on port 0.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class OracleStandIn
{
    private static final String ADMIN = "STANDIN_ADMIN";
    private static final String ADMIN_PASSWORD = "standin";
    private static final AtomicInteger SESSION_IDS = new AtomicInteger();

    private final int port;
    private final String user;
    private final String password;
    private int protocolVersion = 6;
    private File bfileDirectory;
    private final String databaseName = "orcl";

    private ServerSocket listener;
    private Thread acceptor;
    private Connection admin;
    private final Set<Session> sessions = ConcurrentHashMap.newKeySet();
    /** The H2 sessions that hold prepared XA branches, by branch name (see Session.xa). */
    final Map<String, Connection> preparedBranches = new ConcurrentHashMap<>();

    /**
     * @param port the TCP port on 127.0.0.1, 0 for any free port
     * @param user the user created at start (with its own schema)
     * @param password its password
     */
    public OracleStandIn( int port, String user, String password )
    {
        this.port = port;
        this.user = user;
        this.password = password;
    }

    /** The protocol version answered at logon (default 6: LOB binds travel as temporary LOBs). */
    public void setProtocolVersion( int protocolVersion )
    {
        this.protocolVersion = protocolVersion;
    }

    /** The folder holding the files of BFILE values: BFILENAME(dir, name) names a file in it, whatever dir. */
    public void setBfileDirectory( File bfileDirectory )
    {
        this.bfileDirectory = bfileDirectory;
    }

    int getProtocolVersion()
    {
        return protocolVersion;
    }

    File getBfileDirectory()
    {
        return bfileDirectory;
    }

    /** The database's URL: the admin connection opens it with these settings, H2 keeps them. */
    String url()
    {
        return "jdbc:h2:mem:" + databaseName + ";MODE=Oracle;DB_CLOSE_DELAY=-1";
    }

    /**
     * The URL of a logon's session (settings in the URL would need admin rights; the schema
     * search path needs none: names not in the session's own schema are looked up in SYS).
     */
    String sessionUrl()
    {
        return "jdbc:h2:mem:" + databaseName + ";IFEXISTS=TRUE;SCHEMA_SEARCH_PATH=SYS";
    }

    int nextSessionId()
    {
        return SESSION_IDS.incrementAndGet();
    }

    /**
     * Creates the user and its schema in H2 and the dictionary views (dictionary.sql), binds
     * 127.0.0.1:port and serves each client on its own thread.
     */
    public synchronized void start() throws IOException, SQLException
    {
        admin = DriverManager.getConnection( url(), ADMIN, ADMIN_PASSWORD );
        String name = SqlText.quote( user.toUpperCase( Locale.ROOT ) );
        // The logon user becomes an H2 admin with every right, whereas an Oracle user has only the
        // privileges granted to it.
        try( PreparedStatement create = admin.prepareStatement( "CREATE USER IF NOT EXISTS " + name + " PASSWORD ? ADMIN" ) )
        {
            create.setString( 1, password );
            create.execute();
        }
        try( Statement st = admin.createStatement() )
        {
            st.execute( "CREATE SCHEMA IF NOT EXISTS " + name + " AUTHORIZATION " + name );
            st.execute( "RUNSCRIPT FROM 'classpath:/standin/dictionary.sql'" );
            // BFILE: a domain over VARCHAR_IGNORECASE, a type no Oracle DDL gives, so that result
            // columns show it (Session.oraType); its values are the locators BFILENAME makes
            st.execute( "CREATE DOMAIN IF NOT EXISTS " + name + ".BFILE AS VARCHAR_IGNORECASE(530)" );
            st.execute( "CREATE ALIAS IF NOT EXISTS " + name + ".BFILENAME FOR \"" + OracleStandIn.class.getName() + ".bfilename\"" );
            // one row per logged-on session: what the client sent at logon
            st.execute( "CREATE SCHEMA IF NOT EXISTS SYS" );
            // This v$session has only these five columns; Oracle's view has many more, such as
            // SERIAL# and STATUS.
            st.execute( "CREATE TABLE IF NOT EXISTS SYS.\"V$SESSION\" (SID NUMBER(10) PRIMARY KEY, USERNAME VARCHAR2(128), "
                            + "PROGRAM VARCHAR2(1000), MACHINE VARCHAR2(1000), LOGON_MODE VARCHAR2(30))" );
            st.execute( "GRANT SELECT ON SYS.\"V$SESSION\" TO PUBLIC" );
        }
        listener = new ServerSocket();
        listener.setReuseAddress( true );
        listener.bind( new InetSocketAddress( InetAddress.getByName( "127.0.0.1" ), port ) );
        acceptor = new Thread( this::accept, "stand-in listener " + getPort() );
        acceptor.setDaemon( true );
        acceptor.start();
    }

    private void accept()
    {
        ServerSocket server = listener;
        while( !server.isClosed() )
        {
            try
            {
                Socket socket = server.accept();
                socket.setTcpNoDelay( true );
                Session session = new Session( this, socket );
                sessions.add( session );
                Thread t = new Thread( session, "stand-in session " + socket.getPort() );
                t.setDaemon( true );
                t.start();
            }
            catch( IOException e )
            {
                // closed by stop()
            }
        }
    }

    void ended( Session session )
    {
        sessions.remove( session );
    }

    /** Adds a logged-on session to v$session (the stand-in's own column LOGON_MODE holds the logon mode). */
    void showSession( int sid, String user, String program, String machine, String logonMode ) throws SQLException
    {
        try( PreparedStatement ps = admin.prepareStatement( "INSERT INTO SYS.\"V$SESSION\" VALUES (?, ?, ?, ?, ?)" ) )
        {
            ps.setInt( 1, sid );
            ps.setString( 2, user );
            ps.setString( 3, program );
            ps.setString( 4, machine );
            ps.setString( 5, logonMode );
            ps.executeUpdate();
        }
    }

    void hideSession( int sid )
    {
        Connection admin = this.admin;
        if( admin == null )
            return; // stopped
        try( PreparedStatement ps = admin.prepareStatement( "DELETE FROM SYS.\"V$SESSION\" WHERE SID = ?" ) )
        {
            ps.setInt( 1, sid );
            ps.executeUpdate();
        }
        catch( SQLException e )
        {
            // stopped meanwhile: the admin session is closed
        }
    }

    public int getPort()
    {
        return listener == null ? port : listener.getLocalPort();
    }

    /** Closes the listen socket and every client socket and H2 session; the data stays in H2. */
    public synchronized void stop()
    {
        try
        {
            if( listener != null )
                listener.close();
        }
        catch( IOException e )
        {
            // already closed
        }
        try
        {
            // a blocked accept keeps the port listening until it ends; a client it took is closed below
            if( acceptor != null )
                acceptor.join();
        }
        catch( InterruptedException e )
        {
            Thread.currentThread().interrupt();
        }
        for( Session session : sessions )
        {
            session.closeSocket();
            session.close();
        }
        sessions.clear();
        for( Connection branch : preparedBranches.values() )
        {
            try
            {
                branch.close();
            }
            catch( SQLException e )
            {
                // already closed
            }
        }
        preparedBranches.clear();
        try
        {
            if( admin != null )
                admin.close();
        }
        catch( SQLException e )
        {
            // already closed
        }
        admin = null;
    }

    /** BFILENAME(dir, name): the locator "F:dir:name" of a BFILE value. */
    public static String bfilename( String directory, String name )
    {
        return directory == null || name == null ? null : "F:" + directory + ':' + name;
    }

    public static void main( String[] args ) throws Exception
    {
        OracleStandIn standIn = new OracleStandIn( args.length > 0 ? Integer.parseInt( args[ 0 ] ) : 1521,
                        args.length > 1 ? args[ 1 ] : "scott", args.length > 2 ? args[ 2 ] : "tiger" );
        standIn.start();
        System.out.println( "listening on 127.0.0.1:" + standIn.getPort() );
        standIn.acceptor.join();
    }
}
