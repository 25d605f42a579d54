/*
 * Wraps a driver PreparedStatement so that each call first runs owner.checkOpen() and then goes to
 * the delegate, which is cast to PreparedStatement. After the delegate accepts a value, each
 * setter stores that value in a local list under its index. The three execute methods set
 * owner.active to true while they run. If an execute call throws SQLException,
 * owner.handleBrokenConnection decides whether the same call is tried once more. Query results and
 * result metadata are returned inside pool wrappers bound to owner. Only the values are recorded,
 * not SQL types, lengths, scales or Calendars, and clearParameters empties the list.
 */
package com.inet.pool;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Vector;

/**
 *
 * A replacement for PreparedStatement.
 *
 */

public class ParameterRecordingStatement extends ProxyStatement implements PreparedStatement {

    /**
     * Slot k holds the value last bound to JDBC index k+1. Primitives are stored boxed. setNull
     * stores null, so a null slot may mean either SQL NULL or an index that was never set. The
     * starting capacity of 2 only sizes the backing array, and the list still grows past it.
     */
    Vector parameters = new Vector(2);
    /**
     * Keeps the SQL text passed to the constructor exactly as given. Nothing here checks that it
     * matches the statement the delegate was created from.
     */
    String sql;

    /**
     * Stores value for a 1-based JDBC index. The Vector grows as needed: setting index 5 on an empty
     * list gives size 5, with slots 0-3 left null. Setting the same index again overwrites the
     * earlier value. An index below 1 makes Vector.set throw ArrayIndexOutOfBoundsException.
     */
    private void recordParameter(Object value, int paramIndex) {
        // Converts the 1-based JDBC index to a 0-based list slot, so index 1 becomes slot 0.
        paramIndex--;
        // The list grows only when the slot lies past the end. For example, with size 3 and index
        // 2, the slot is 1 and 3 <= 1 is false, so nothing grows and slot 1 is overwritten.
        if (parameters.size() <= paramIndex) {
            parameters.setSize(paramIndex + 1);
        }
        // After the size check, the slot is always in range for any index of 1 or more.
        parameters.set(paramIndex, value);
    }

    /** Constructor ParameterRecordingStatement */
    public ParameterRecordingStatement(ProxyConnection connection, PreparedStatement statement, String sql) {
        super(connection, statement);
        // Only the SQL text is stored here, and a null sql is accepted without a check.
        this.sql = sql;
    }

    /** PreparedStatement.addBatch */
    public void addBatch() throws SQLException {
        // The open check runs before the delegate is touched, so a closed owner fails the call
        // before anything reaches the driver. addBatch leaves the recorded list as it is, so the
        // next setters overwrite its slots one by one.
        owner.checkOpen();
        ((PreparedStatement) delegate).addBatch();
    }

    /** PreparedStatement.clearParameters */
    public void clearParameters() throws SQLException {
        // The delegate is cleared first. If it throws, the local list is left unchanged and still
        // matches what was bound before.
        owner.checkOpen();
        ((PreparedStatement) delegate).clearParameters();
        // Empties the list completely, so its size drops to 0 and the next setter grows it again
        // from the start.
        parameters.clear();
    }

    /** PreparedStatement.execute */
    public boolean execute() throws SQLException {
        // If the open check fails, active is never set, and the finally block is never reached.
        owner.checkOpen();
        // Here active is set before the try, while executeQuery and executeUpdate set it inside
        // theirs. In all three methods it stays true through any retry.
        owner.active = true;
        try {
            return ((PreparedStatement) delegate).execute();
        } catch (SQLException e) {
            // A true result means the delegate is called exactly once more. A second SQLException
            // leaves the method without another check. The retry uses the same delegate object,
            // and this method does not bind the recorded parameters again.
            if (owner.handleBrokenConnection(e)) {
                return ((PreparedStatement) delegate).execute();
            } else {
                throw e;
            }
        } finally {
            // Resets active whether the call returned, was retried or threw.
            owner.active = false;
        }
    }

    /** PreparedStatement.executeQuery */
    public ResultSet executeQuery() throws SQLException {
        // Like execute, this fails before any driver call when the owner is closed.
        owner.checkOpen();
        try {
            owner.active = true;
            ResultSet result = ((PreparedStatement) delegate).executeQuery();
            // The driver's ResultSet is returned inside a PooledResultSet that is given both owner
            // and this statement.
            return new PooledResultSet(owner, this, result);
        } catch (SQLException e) {
            if (owner.handleBrokenConnection(e)) {
                // The retried result is wrapped the same way, so callers always get a
                // PooledResultSet and never the raw driver result.
                ResultSet result = ((PreparedStatement) delegate).executeQuery();
                return new PooledResultSet(owner, this, result);
            } else {
                throw e;
            }
        } finally {
            owner.active = false;
        }
    }

    /** PreparedStatement.executeUpdate */
    public int executeUpdate() throws SQLException {
        // The same open check, active flag and single retry as in execute, but here the update
        // count is returned.
        owner.checkOpen();
        try {
            owner.active = true;
            return ((PreparedStatement) delegate).executeUpdate();
        } catch (SQLException e) {
            if (owner.handleBrokenConnection(e)) {
                // The update count from the retry is returned directly. Only a failure of the
                // retry itself reaches the caller.
                return ((PreparedStatement) delegate).executeUpdate();
            } else {
                throw e;
            }
        } finally {
            owner.active = false;
        }
    }

    /** PreparedStatement.getMetaData */
    public ResultSetMetaData getMetaData() throws SQLException {
        owner.checkOpen();
        // Metadata is read straight from the delegate and wrapped below together with owner.
        ResultSetMetaData result = ((PreparedStatement) delegate).getMetaData();
        return new PooledResultSetMetaData(owner, result);
    }

    /** PreparedStatement.setArray */
    public void setArray(int i, Array x) throws SQLException {
        // Every setter follows this order: open check, then delegate, then record. If the delegate
        // throws, nothing is recorded, so the list keeps only values the driver accepted.
        owner.checkOpen();
        ((PreparedStatement) delegate).setArray(i, x);
        recordParameter(x, i);
    }

    /** PreparedStatement.setAsciiStream */
    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
        owner.checkOpen();
        ((PreparedStatement) delegate).setAsciiStream(parameterIndex, x, length);
        // The stream object itself is stored, not its content, and the length argument is dropped.
        recordParameter(x, parameterIndex);
    }

    /** PreparedStatement.setBigDecimal */
    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        owner.checkOpen();
        ((PreparedStatement) delegate).setBigDecimal(parameterIndex, x);
        recordParameter(x, parameterIndex);
    }

    /** PreparedStatement.setBinaryStream */
    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
        owner.checkOpen();
        ((PreparedStatement) delegate).setBinaryStream(parameterIndex, x, length);
        recordParameter(x, parameterIndex);
    }

    /** PreparedStatement.setBlob */
    public void setBlob(int i, Blob x) throws SQLException {
        owner.checkOpen();
        ((PreparedStatement) delegate).setBlob(i, x);
        recordParameter(x, i);
    }

    /** PreparedStatement.setBoolean */
    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        owner.checkOpen();
        ((PreparedStatement) delegate).setBoolean(parameterIndex, x);
        // The primitive is boxed so the list can hold it, and new Boolean makes a fresh instance
        // on each call.
        recordParameter(new Boolean(x), parameterIndex);
    }

    /** PreparedStatement.setByte */
    public void setByte(int parameterIndex, byte x) throws SQLException {
        owner.checkOpen();
        ((PreparedStatement) delegate).setByte(parameterIndex, x);
        // The byte is boxed into a Byte before it is recorded.
        recordParameter(new Byte(x), parameterIndex);
    }

    /** PreparedStatement.setBytes */
    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        owner.checkOpen();
        ((PreparedStatement) delegate).setBytes(parameterIndex, x);
        // The array reference is stored as it is, so later changes to the caller's array also show
        // in the recorded slot.
        recordParameter(x, parameterIndex);
    }

    /** PreparedStatement.setCharacterStream */
    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
        owner.checkOpen();
        ((PreparedStatement) delegate).setCharacterStream(parameterIndex, reader, length);
        recordParameter(reader, parameterIndex);
    }

    /** PreparedStatement.setClob */
    public void setClob(int i, Clob x) throws SQLException {
        owner.checkOpen();
        ((PreparedStatement) delegate).setClob(i, x);
        recordParameter(x, i);
    }

    /** PreparedStatement.setDate */
    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
        owner.checkOpen();
        ((PreparedStatement) delegate).setDate(parameterIndex, x, cal);
        // Only the Date is recorded, and the Calendar passed to the driver is not kept.
        recordParameter(x, parameterIndex);
    }

    /** PreparedStatement.setDate */
    public void setDate(int parameterIndex, Date x) throws SQLException {
        owner.checkOpen();
        ((PreparedStatement) delegate).setDate(parameterIndex, x);
        recordParameter(x, parameterIndex);
    }

    /** PreparedStatement.setDouble */
    public void setDouble(int parameterIndex, double x) throws SQLException {
        owner.checkOpen();
        ((PreparedStatement) delegate).setDouble(parameterIndex, x);
        // The double is boxed into a Double. NaN and infinities are recorded just as given.
        recordParameter(new Double(x), parameterIndex);
    }

    /** PreparedStatement.setFloat */
    public void setFloat(int parameterIndex, float x) throws SQLException {
        owner.checkOpen();
        ((PreparedStatement) delegate).setFloat(parameterIndex, x);
        recordParameter(new Float(x), parameterIndex);
    }

    /** PreparedStatement.setInt */
    public void setInt(int parameterIndex, int x) throws SQLException {
        owner.checkOpen();
        ((PreparedStatement) delegate).setInt(parameterIndex, x);
        // Boxes the int, so setting index 3 to 7 stores Integer 7 in slot 2.
        recordParameter(new Integer(x), parameterIndex);
    }

    /** PreparedStatement.setLong */
    public void setLong(int parameterIndex, long x) throws SQLException {
        owner.checkOpen();
        ((PreparedStatement) delegate).setLong(parameterIndex, x);
        recordParameter(new Long(x), parameterIndex);
    }

    /** PreparedStatement.setNull */
    public void setNull(int paramIndex, int sqlType, String typeName) throws SQLException {
        owner.checkOpen();
        ((PreparedStatement) delegate).setNull(paramIndex, sqlType, typeName);
        // Records null for this index, but the SQL type code and type name go only to the
        // delegate.
        recordParameter(null, paramIndex);
    }

    /** PreparedStatement.setNull */
    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        owner.checkOpen();
        ((PreparedStatement) delegate).setNull(parameterIndex, sqlType);
        // The two-argument setNull records null in the same way, so both overloads leave the same
        // slot contents.
        recordParameter(null, parameterIndex);
    }

    /** PreparedStatement.setObject */
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        owner.checkOpen();
        ((PreparedStatement) delegate).setObject(parameterIndex, x, targetSqlType);
        // The value is recorded without targetSqlType, so the list cannot tell how the driver
        // converted it.
        recordParameter(x, parameterIndex);
    }

    /** PreparedStatement.setObject */
    public void setObject(int parameterIndex, Object x) throws SQLException {
        owner.checkOpen();
        ((PreparedStatement) delegate).setObject(parameterIndex, x);
        recordParameter(x, parameterIndex);
    }

    /** PreparedStatement.setObject */
    public void setObject(int paramIndex, Object x, int targetSqlType, int scale) throws SQLException {
        owner.checkOpen();
        ((PreparedStatement) delegate).setObject(paramIndex, x, targetSqlType, scale);
        // Both targetSqlType and scale are dropped, and only x is kept in the slot.
        recordParameter(x, paramIndex);
    }

    /** PreparedStatement.setRef */
    public void setRef(int i, Ref x) throws SQLException {
        owner.checkOpen();
        ((PreparedStatement) delegate).setRef(i, x);
        recordParameter(x, i);
    }

    /** PreparedStatement.setShort */
    public void setShort(int parameterIndex, short x) throws SQLException {
        owner.checkOpen();
        ((PreparedStatement) delegate).setShort(parameterIndex, x);
        // The short is boxed into a Short before it is recorded.
        recordParameter(new Short(x), parameterIndex);
    }

    /** PreparedStatement.setString */
    public void setString(int parameterIndex, String x) throws SQLException {
        owner.checkOpen();
        ((PreparedStatement) delegate).setString(parameterIndex, x);
        // A null String is recorded as null, which looks the same as setNull in the list.
        recordParameter(x, parameterIndex);
    }

    /** PreparedStatement.setTime */
    public void setTime(int parameterIndex, Time x) throws SQLException {
        owner.checkOpen();
        ((PreparedStatement) delegate).setTime(parameterIndex, x);
        recordParameter(x, parameterIndex);
    }

    /** PreparedStatement.setTime */
    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
        owner.checkOpen();
        ((PreparedStatement) delegate).setTime(parameterIndex, x, cal);
        recordParameter(x, parameterIndex);
    }

    /** PreparedStatement.setTimestamp */
    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
        owner.checkOpen();
        ((PreparedStatement) delegate).setTimestamp(parameterIndex, x, cal);
        // Records the Timestamp without the Calendar used for conversion.
        recordParameter(x, parameterIndex);
    }

    /** PreparedStatement.setTimestamp */
    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        owner.checkOpen();
        ((PreparedStatement) delegate).setTimestamp(parameterIndex, x);
        recordParameter(x, parameterIndex);
    }

    /** PreparedStatement.setUnicodeStream */
    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
        owner.checkOpen();
        ((PreparedStatement) delegate).setUnicodeStream(parameterIndex, x, length);
        // The stream reference is stored, and the length is not kept.
        recordParameter(x, parameterIndex);
    }

    /** PreparedStatement.getParameterMetaData */
    public ParameterMetaData getParameterMetaData() throws SQLException {
        owner.checkOpen();
        // Unlike getMetaData, the driver's ParameterMetaData is returned directly and not wrapped.
        return ((PreparedStatement) delegate).getParameterMetaData();
    }

    /** PreparedStatement.setAsciiStream */
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        owner.checkOpen();
        ((PreparedStatement) delegate).setAsciiStream(parameterIndex, x);
        // This overload has no length argument, and it records the stream just like the ones that
        // take a length.
        recordParameter(x, parameterIndex);
    }

    /** PreparedStatement.setAsciiStream */
    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
        owner.checkOpen();
        ((PreparedStatement) delegate).setAsciiStream(parameterIndex, x, length);
        // The long length version records the same thing as the int one, which is only the stream.
        recordParameter(x, parameterIndex);
    }

    /** PreparedStatement.setBinaryStream */
    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        owner.checkOpen();
        ((PreparedStatement) delegate).setBinaryStream(parameterIndex, x);
        recordParameter(x, parameterIndex);
    }

    /** PreparedStatement.setBinaryStream */
    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
        owner.checkOpen();
        ((PreparedStatement) delegate).setBinaryStream(parameterIndex, x, length);
        // The long length is passed to the delegate only and is not kept here.
        recordParameter(x, parameterIndex);
    }

    /** PreparedStatement.setBlob */
    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
        owner.checkOpen();
        ((PreparedStatement) delegate).setBlob(parameterIndex, inputStream);
        // The InputStream given for a Blob is recorded in place of a Blob object, so the slot's
        // type depends on which overload was called.
        recordParameter(inputStream, parameterIndex);
    }

    /** PreparedStatement.setBlob */
    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
        owner.checkOpen();
        ((PreparedStatement) delegate).setBlob(parameterIndex, inputStream, length);
        recordParameter(inputStream, parameterIndex);
    }

    /** PreparedStatement.setCharacterStream */
    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        owner.checkOpen();
        ((PreparedStatement) delegate).setCharacterStream(parameterIndex, reader);
        // The Reader reference is stored, so the slot holds a stream, not text.
        recordParameter(reader, parameterIndex);
    }

    /** PreparedStatement.setCharacterStream */
    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        owner.checkOpen();
        ((PreparedStatement) delegate).setCharacterStream(parameterIndex, reader, length);
        recordParameter(reader, parameterIndex);
    }

    /** PreparedStatement.setClob */
    public void setClob(int parameterIndex, Reader reader) throws SQLException {
        owner.checkOpen();
        ((PreparedStatement) delegate).setClob(parameterIndex, reader);
        // For this overload the Clob slot holds a Reader, not a Clob.
        recordParameter(reader, parameterIndex);
    }

    /** PreparedStatement.setClob */
    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
        owner.checkOpen();
        ((PreparedStatement) delegate).setClob(parameterIndex, reader, length);
        recordParameter(reader, parameterIndex);
    }

    /** PreparedStatement.setNCharacterStream */
    public void setNCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        owner.checkOpen();
        ((PreparedStatement) delegate).setNCharacterStream(parameterIndex, reader);
        recordParameter(reader, parameterIndex);
    }

    /** PreparedStatement.setNCharacterStream */
    public void setNCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        owner.checkOpen();
        ((PreparedStatement) delegate).setNCharacterStream(parameterIndex, reader, length);
        // The long length is passed to the delegate and is not recorded.
        recordParameter(reader, parameterIndex);
    }

    /** PreparedStatement.setNClob */
    public void setNClob(int parameterIndex, Reader reader) throws SQLException {
        owner.checkOpen();
        ((PreparedStatement) delegate).setNClob(parameterIndex, reader);
        recordParameter(reader, parameterIndex);
    }

    /** PreparedStatement.setNClob */
    public void setNClob(int parameterIndex, NClob x) throws SQLException {
        owner.checkOpen();
        ((PreparedStatement) delegate).setNClob(parameterIndex, x);
        // The NClob object itself is stored here, while the Reader overloads store a Reader.
        recordParameter(x, parameterIndex);
    }

    /** PreparedStatement.setNClob */
    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
        owner.checkOpen();
        ((PreparedStatement) delegate).setNClob(parameterIndex, reader, length);
        recordParameter(reader, parameterIndex);
    }

    /** PreparedStatement.setNString */
    public void setNString(int parameterIndex, String x) throws SQLException {
        owner.checkOpen();
        ((PreparedStatement) delegate).setNString(parameterIndex, x);
        // National-character strings are recorded as plain Strings, the same as setString.
        recordParameter(x, parameterIndex);
    }

    /** PreparedStatement.setRowId */
    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        owner.checkOpen();
        ((PreparedStatement) delegate).setRowId(parameterIndex, x);
        recordParameter(x, parameterIndex);
    }

    /** PreparedStatement.setSQLXML */
    public void setSQLXML(int parameterIndex, SQLXML x) throws SQLException {
        owner.checkOpen();
        ((PreparedStatement) delegate).setSQLXML(parameterIndex, x);
        // Stores the SQLXML reference as it is.
        recordParameter(x, parameterIndex);
    }

    /** PreparedStatement.setURL */
    public void setURL(int parameterIndex, URL x) throws SQLException {
        owner.checkOpen();
        ((PreparedStatement) delegate).setURL(parameterIndex, x);
        // Records the URL as given, and null is accepted like any other value.
        recordParameter(x, parameterIndex);
    }

}
