/*
 * Reads a server-side file LOB through DBMS_LOB calls, each made with its own CallableStatement
 * that binds this object with setBlob. The public read methods ask FILEISOPEN and call openFile if
 * needed, and they call closeFile in a finally block. The file therefore ends up closed after each
 * call, even if it was open before. openFile and closeFile store the locator the server returns in
 * fileLocator, which getLocator hands out. Methods that would write throw instead.
 */
package com.inet.ora;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;

/**
 * Accesses a server-side file LOB through DBMS_LOB calls. Each public method opens the file if it
 * is not open and closes it again before returning. It is a LobLocator so that binding it
 * (setBlob(1, this)) sends its file locator as it is.
 */
public class LobBlob extends LobLocator implements Blob
{
	Connection connection = null;

	/**
	 * Replaced by the value that FILEOPEN and FILECLOSE return, so it follows the file's latest
	 * open state.
	 */
	byte[] fileLocator = null;

	// ---------------------------------Blob API
	// methods--------------------------------------------------
	public InputStream getBinaryStream() throws SQLException
	{
		// length() opens and closes the file itself, so the check below must open it again.
		final int totalLen = (int) length(); // length
		int readCount = 0;
		int totalRead = 0;

		final byte[] buf = new byte[totalLen];
		// The amount parameter is in/out: it asks for up to this many bytes and comes back as the
		// count actually read.
		final int requestLen = 30000;

		if( !isFileOpen() )
		{
			openFile();
		}

		final CallableStatement cstmt = connection.prepareCall( "{call DBMS_LOB.READ( ?, ?, ?, ? )}" );
		cstmt.setBlob( 1, this );
		cstmt.setInt( 2, requestLen );
		cstmt.registerOutParameter( 2, Types.DECIMAL );
		cstmt.registerOutParameter( 4, Types.LONGVARBINARY );

		try
		{
			// For 70000 bytes the offsets are 1, 30001 and 60001, and the last call returns 10000.
			// A zero length skips the loop and yields an empty stream.
			while( totalRead != totalLen )
			{
				cstmt.setInt( 3, totalRead + 1 ); // Oracle count from 1 byte
				cstmt.execute();
				readCount = (int) cstmt.getLong( 2 );
				System.arraycopy( cstmt.getBytes( 4 ), 0, buf, totalRead, readCount );
				totalRead += readCount;
			}
		}
		finally
		{
			cstmt.close();
			closeFile();
		}
		return new ByteArrayInputStream( buf );
	}

	public byte[] getBytes( final long pos,
	                        final int length ) throws SQLException
	{
		final byte[] retVal = new byte[length];

		final int maxLen = 32000;
		// Rounds up to whole 32000-byte requests. Length 70000 gives 3 calls reading 32000, 32000
		// and 6000 bytes at pos, pos + 32000 and pos + 64000. Length 0 makes no read and returns
		// an empty array.
		final int requests = (length / maxLen) + ((length % maxLen) == 0 ? 0 : 1);
		int readCount = 0;

		// check if blob is open
		if( !isFileOpen() )
		{
			openFile();
		}
		final CallableStatement cstmt = connection.prepareCall( "{? = call DBMS_LOB.SUBSTR( ?, ?, ? )}" );

		cstmt.registerOutParameter( 1, Types.LONGVARBINARY );
		cstmt.setBlob( 2, this );
		try
		{
			for( int i = 0; i < requests; i++ )
			{
				// Asks for a full chunk or just what is still missing, so the total never exceeds
				// length.
				cstmt.setLong( 3, ((length - readCount) >= maxLen) ? maxLen : (length - readCount) );
				cstmt.setLong( 4, pos + readCount ); // oracle starts counting at 1
														// byte
				cstmt.execute();

				final byte[] chunk = cstmt.getBytes( 1 );
				// Past the end of the file nothing more comes back.
				if( chunk == null )
					break;
				System.arraycopy( chunk, 0, retVal, readCount, chunk.length );
				readCount += chunk.length;
			}
		}
		finally
		{
			cstmt.close();
			closeFile();
		}

		// A range that reaches past the end of the file gives only the bytes up to it.
		return readCount < length ? Arrays.copyOf( retVal, readCount ) : retVal;
	}

	public long length() throws SQLException
	{
		long retVal = 0;

		// check if blob is open
		if( !isFileOpen() )
		{
			openFile();
		}

		final CallableStatement cstmt = connection.prepareCall( "{? = call DBMS_LOB.GETLENGTH( ? )}" );

		// GETLENGTH's numeric result is read as DECIMAL into a long.
		cstmt.registerOutParameter( 1, Types.DECIMAL );
		cstmt.setBlob( 2, this );

		try
		{
			cstmt.execute();
			retVal = cstmt.getLong( 1 );
		}
		finally
		{
			cstmt.close();
			closeFile();
		}

		return retVal;
	}

	public long position( final Blob pattern,
	                      final long start ) throws SQLException
	{
		// The whole pattern LOB is read from position 1 into memory and then searched as bytes, so
		// the 16383-byte limit applies to it too.
		final byte[] patternBytes = pattern.getBytes( 1L, (int) pattern.length() );
		return position( patternBytes, start );
	}

	public long position( final byte[] pattern,
	                      final long start ) throws SQLException
	{
		long retVal = 0;

		// Checked before the file is opened, so an oversized pattern fails without any server
		// call.
		if( pattern.length > 16383 )
		{
			throw OraDriver.createDriverException( "Maximum size for a search pattern is 16383 bytes" );
		}

		// check if blob is open
		if( !isFileOpen() )
		{
			openFile();
		}

		final CallableStatement cstmt = connection.prepareCall( "{? = call DBMS_LOB.INSTR( ?, ?, ?, ? )}" );

		cstmt.registerOutParameter( 1, Types.DECIMAL );
		cstmt.setBlob( 2, this );
		cstmt.setBytes( 3, pattern );
		cstmt.setLong( 4, start );
		// Occurrence 1 finds the first match at or after start.
		cstmt.setInt( 5, 1 );
		try
		{
			cstmt.execute();
			retVal = cstmt.getLong( 1 );
		}
		finally
		{
			cstmt.close();
			closeFile();
		}

		// INSTR answers 0 when the pattern is absent, and that becomes -1.
		return (retVal == 0) ? -1 : retVal;
	}

	public InputStream getBinaryStream( final long pos,
	                                    final long length ) throws SQLException
	{
		// length is cast to int and the read goes through getBytes, so a range past the end of the
		// file gives a shorter stream.
		return new ByteArrayInputStream( getBytes( pos, (int) length ) );
	}

	// A BFILE is read only: the methods that write report that.
	public int setBytes( final long pos,
	                     final byte[] bytes ) throws SQLException
	{
		throw OraDriver.createDriverException( "A BFILE is read only" );
	}

	public int setBytes( final long pos,
	                     final byte[] bytes,
	                     final int offset,
	                     final int len ) throws SQLException
	{
		throw OraDriver.createDriverException( "A BFILE is read only" );
	}

	public OutputStream setBinaryStream( final long pos ) throws SQLException
	{
		throw OraDriver.createDriverException( "A BFILE is read only" );
	}

	public void truncate( final long len ) throws SQLException
	{
		throw OraDriver.createDriverException( "A BFILE is read only" );
	}

	public void free() throws SQLException
	{
	}

	/* ---------------------------------------- utility methods
	 * ------------------------------------- */

	LobBlob( final Connection conn,
	         final byte[] fileLocator ) throws SQLException
	{
		connection = conn;
		this.fileLocator = fileLocator;

	}

	void openFile() throws SQLException
	{
		// The locator is both bound and registered as an out parameter, so the value FILEOPEN
		// updates replaces fileLocator.
		final CallableStatement cstmt = connection.prepareCall( "{call DBMS_LOB.FILEOPEN( ?, 0 )}" );
		cstmt.registerOutParameter( 1, Types.BINARY );
		cstmt.setBlob( 1, this );
		cstmt.execute();
		fileLocator = cstmt.getBytes( 1 );
		cstmt.close();
	}

	void closeFile() throws SQLException
	{
		// Uses the same in/out binding as openFile, so fileLocator afterwards holds what FILECLOSE
		// returns.
		final CallableStatement cstmt = connection.prepareCall( "{call DBMS_LOB.FILECLOSE( ? )}" );
		cstmt.registerOutParameter( 1, Types.BINARY );
		cstmt.setBlob( 1, this );
		cstmt.execute();
		fileLocator = cstmt.getBytes( 1 );
		cstmt.close();
	}

	boolean isFileOpen() throws SQLException
	{
		int retVal = 0;

		// Each check is a separate server call, and any nonzero result counts as open.
		final CallableStatement cstmt = connection.prepareCall( "{? = call DBMS_LOB.FILEISOPEN( ? )}" );

		cstmt.registerOutParameter( 1, Types.INTEGER );
		cstmt.setBlob( 2, this );

		cstmt.execute();
		retVal = cstmt.getInt( 1 ); // In JDBC all numeric type conversions are
									// allowed !!!!
		cstmt.close();

		return retVal != 0;
	}

	byte[] getLocator()
	{
		// Returns the field itself, not a copy. openFile and closeFile replace it.
		return fileLocator;
	}
}
