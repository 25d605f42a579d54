/*
 * Stores one query result's per-column metadata in parallel arrays, where index i of every array
 * describes column i, counting from zero. The constructor fixes the column count and allocates
 * every array. Package-private setters then fill the slots, and getters read them back. Both pass
 * through checkColumnIndex, which throws an SQLException for any index outside 0 to columnCount-1.
 * findColumn maps a name to its index, writeObject and readObject serialize the fields in one
 * fixed order, and dump prints every column to standard output.
 */
package com.inet.ora;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
*  Describe the columns's meta data of the server's answer to a query.
**/
public class ColumnMetaData implements Serializable
{
    /**
     * Set by the constructor and restored by readObject; it alone decides whether findColumn
     * compares names with equals or equalsIgnoreCase.
     */
    private boolean caseSensitive;
    /**
     * Bounds every index check, and after the constructor each array below has exactly this many
     * entries.
     */
    private int columnCount;
    private int[] dataType;
    private int[] flag;
    private int[] precision;
    private int[] scale;
    private int[] mxl;
    private int[] mal;
    private int[] flag2;
    /**
     * Entries start as zero-length arrays rather than null, which is why dump can turn them into
     * text without a null check.
     */
    private byte[][] oid;
    private int[] typeVersion;
    private int[] charset;
    private int[] form;
    private boolean[] nullAllowed;
    private int[] cnl;
    private String[] columnName;
    /**
     * Entries here and in typeName start null until their setters are called, and dump prints them
     * as null.
     */
    private byte[][] schemaName;
    private byte[][] typeName;


    /**
     * A count of zero or less throws a driver SQLException before anything is allocated, so a
     * count of 0 never yields an empty object. Any other count sizes every array, with slots
     * starting at 0, false or null.
     */
    ColumnMetaData(boolean caseSensitive, int columnCount) throws SQLException {
        if( columnCount <= 0 )
            throw OraDriver.createDriverException("Invalid number of columns. <" + columnCount + ">");
        this.caseSensitive = caseSensitive;
        this.columnCount = columnCount;
        dataType = new int[columnCount];
        flag = new int[columnCount];
        precision = new int[columnCount];
        scale = new int[columnCount];
        mxl = new int[columnCount];
        mal = new int[columnCount];
        flag2 = new int[columnCount];
        // The second dimension of 0 gives each column its own empty byte array, not a null entry.
        oid = new byte[columnCount][0];
        typeVersion = new int[columnCount];
        charset = new int[columnCount];
        form = new int[columnCount];
        nullAllowed = new boolean[columnCount];
        cnl = new int[columnCount];
        columnName = new String[columnCount];
        schemaName = new byte[columnCount][];
        typeName = new byte[columnCount][];
    }

    /**
     * Every setter follows this pattern: it validates the zero-based index first, so a bad index
     * throws before any array is written.
     */
    void setDataType(int columnIndex, int newValue) throws SQLException {
        checkColumnIndex(columnIndex);
        dataType[columnIndex] = newValue;
    }

    void setFlag(int columnIndex, int newValue) throws SQLException {
        checkColumnIndex(columnIndex);
        flag[columnIndex] = newValue;
    }

    void setPrecision(int columnIndex, int newValue) throws SQLException {
        checkColumnIndex(columnIndex);
        precision[columnIndex] = newValue;
    }

    void setScale(int columnIndex, int newValue) throws SQLException {
        checkColumnIndex(columnIndex);
        scale[columnIndex] = newValue;
    }

    void setMxl(int columnIndex, int newValue) throws SQLException {
        checkColumnIndex(columnIndex);
        mxl[columnIndex] = newValue;
    }

    void setMal(int columnIndex, int newValue) throws SQLException {
        checkColumnIndex(columnIndex);
        mal[columnIndex] = newValue;
    }

    void setFlag2(int columnIndex, int newValue) throws SQLException {
        checkColumnIndex(columnIndex);
        flag2[columnIndex] = newValue;
    }

    /**
     * The caller's array is stored itself, not copied, so later changes the caller makes to it
     * show through the getter. The same holds for setSchemaName and setTypeName.
     */
    void setOid(int columnIndex, byte[] newValue) throws SQLException {
        checkColumnIndex(columnIndex);
        oid[columnIndex] = newValue;
    }

    void setTypeVersion(int columnIndex, int newValue) throws SQLException {
        checkColumnIndex(columnIndex);
        typeVersion[columnIndex] = newValue;
    }

    void setCharset(int columnIndex, int newValue) throws SQLException {
        checkColumnIndex(columnIndex);
        charset[columnIndex] = newValue;
    }

    void setForm(int columnIndex, int newValue) throws SQLException {
        checkColumnIndex(columnIndex);
        form[columnIndex] = newValue;
    }

    void setNullAllowed(int columnIndex, boolean newValue) throws SQLException {
        checkColumnIndex(columnIndex);
        nullAllowed[columnIndex] = newValue;
    }

    void setCnl(int columnIndex, int newValue) throws SQLException {
        checkColumnIndex(columnIndex);
        cnl[columnIndex] = newValue;
    }

    void setColumnName(int columnIndex, String newValue) throws SQLException {
        checkColumnIndex(columnIndex);
        columnName[columnIndex] = newValue;
    }

    void setSchemaName(int columnIndex, byte[] newValue) throws SQLException {
        checkColumnIndex(columnIndex);
        schemaName[columnIndex] = newValue;
    }

    void setTypeName(int columnIndex, byte[] newValue) throws SQLException {
        checkColumnIndex(columnIndex);
        typeName[columnIndex] = newValue;
    }


    /**
     * Every getter validates the index the same way and returns the slot as stored. A slot that
     * was never set yields 0, false or null, except oid, which yields an empty array.
     */
    int getDataType(int columnIndex) throws SQLException {
        checkColumnIndex(columnIndex);
        return dataType[columnIndex];
    }

    int getFlag(int columnIndex) throws SQLException {
        checkColumnIndex(columnIndex);
        return flag[columnIndex];
    }

    int getPrecision(int columnIndex) throws SQLException {
        checkColumnIndex(columnIndex);
        return precision[columnIndex];
    }

    int getScale(int columnIndex) throws SQLException {
        checkColumnIndex(columnIndex);
        return scale[columnIndex];
    }

    int getMxl(int columnIndex) throws SQLException {
        checkColumnIndex(columnIndex);
        return mxl[columnIndex];
    }

    int getMal(int columnIndex) throws SQLException {
        checkColumnIndex(columnIndex);
        return mal[columnIndex];
    }

    int getFlag2(int columnIndex) throws SQLException {
        checkColumnIndex(columnIndex);
        return flag2[columnIndex];
    }

    /**
     * Returns the held array itself, so a caller that modifies it changes this object's metadata.
     */
    byte[] getOid(int columnIndex) throws SQLException {
        checkColumnIndex(columnIndex);
        return oid[columnIndex];
    }

    int getTypeVersion(int columnIndex) throws SQLException {
        checkColumnIndex(columnIndex);
        return typeVersion[columnIndex];
    }

    int getCharset(int columnIndex) throws SQLException {
        checkColumnIndex(columnIndex);
        return charset[columnIndex];
    }

    int getForm(int columnIndex) throws SQLException {
        checkColumnIndex(columnIndex);
        return form[columnIndex];
    }

    boolean getNullAllowed(int columnIndex) throws SQLException {
        checkColumnIndex(columnIndex);
        return nullAllowed[columnIndex];
    }

    int getCnl(int columnIndex) throws SQLException {
        checkColumnIndex(columnIndex);
        return cnl[columnIndex];
    }

    String getColumnName(int columnIndex) throws SQLException {
        checkColumnIndex(columnIndex);
        return columnName[columnIndex];
    }

    byte[] getSchemaName(int columnIndex) throws SQLException {
        checkColumnIndex(columnIndex);
        return schemaName[columnIndex];
    }

    byte[] getTypeName(int columnIndex) throws SQLException {
        checkColumnIndex(columnIndex);
        return typeName[columnIndex];
    }


    /**
     * Indexes are zero-based, but the message reports them one-based. With columnCount 3, index 3
     * fails and is reported as <4>, and index -1 is reported as <0>.
     */
    void checkColumnIndex(int columnIndex) throws SQLException {
        if (columnIndex < 0 || columnIndex >= columnCount)
            throw OraDriver.createDriverException("Invalid column index. <" + (columnIndex + 1) + ">");
    }

    /**
     * Scans the columns in order and returns the zero-based index of the first match, so duplicate
     * names resolve to the lowest index. It returns -1 rather than throwing when nothing matches.
     * Case-insensitive mode lets "ID" find a column named "id". Each stored name is dereferenced,
     * so every column name must be set before this is called.
     */
    int findColumn(String columnName) throws SQLException {
        // The bound is the array length, which the constructor makes equal to columnCount.
        for (int i = 0; i < this.columnName.length; i++) {
            // The mode is checked on each pass, but it never changes during a scan, so every
            // comparison in one call uses the same rule.
            if (caseSensitive) {
                if (this.columnName[i].equals(columnName))
                    return i;
            } else {
                if (this.columnName[i].equalsIgnoreCase(columnName))
                    return i;
            }
        }
        return -1;
    }

    int getColumnCount() {
        return columnCount;
    }

    /**
     * Prints one block per column between dashed lines. Byte arrays become text through the
     * platform default charset, so non-ASCII bytes may print differently from host to host.
     */
    void dump() {
        System.out.println("------------------------------------------------------------------");
        for (int i = 0; i < columnCount; i++) {
            System.out.println("dataType:    " + dataType[i]);
            System.out.println("flag:        " + flag[i]);
            System.out.println("precision:   " + precision[i]);
            System.out.println("scale:       " + scale[i]);
            System.out.println("mxl:         " + mxl[i]);
            System.out.println("mal:         " + mal[i]);
            System.out.println("flag2:       " + flag2[i]);
            // Unlike schemaName and typeName, this line has no null guard, since the constructor
            // fills oid with empty arrays.
            System.out.println("oid:         " + new String(oid[i]));
            System.out.println("type version:" + typeVersion[i]);
            System.out.println("charset:     " + charset[i]);
            System.out.println("form:        " + form[i]);
            System.out.println("nullAllowed: " + nullAllowed[i]);
            System.out.println("cnl:         " + cnl[i]);
            System.out.println("columnName:  " + columnName[i]);
            System.out.println("schemaName:  " + (schemaName[i] == null ? null : new String(schemaName[i])));
            System.out.println("typeName:    " + (typeName[i] == null ? null : new String(typeName[i])));
            System.out.println("------------------------------------------------------------------");

        }
    }

    /**
     * Replaces default serialization. The two primitives come first, then each array is written as
     * a single object, so each array keeps its full contents and length.
     */
    private void writeObject(ObjectOutputStream oos) throws IOException {
        // The order of writes must match readObject exactly. oid is written last, after typeName,
        // not in declaration order; moving it on one side only would make the casts in readObject
        // fail or swap fields.
        oos.writeBoolean(caseSensitive);
        // columnCount travels on its own because readObject restores it directly, and
        // checkColumnIndex bounds indexes by this value, not by array lengths.
        oos.writeInt(columnCount);
        oos.writeObject(dataType);
        oos.writeObject(flag);
        oos.writeObject(precision);
        oos.writeObject(scale);
        oos.writeObject(mxl);
        oos.writeObject(mal);
        oos.writeObject(flag2);
        oos.writeObject(typeVersion);
        oos.writeObject(charset);
        oos.writeObject(form);
        oos.writeObject(nullAllowed);
        oos.writeObject(cnl);
        oos.writeObject(columnName);
        oos.writeObject(schemaName);
        oos.writeObject(typeName);
        oos.writeObject(oid);
        // Flushes the stream so the buffered data is pushed out before the method returns.
        oos.flush();
    }

    /**
     * The constructor does not run when an object is deserialized, so every field, including
     * columnCount, is assigned only from the values read here.
     */
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        // Reads mirror writeObject one for one; each cast must match the type written at the same
        // position.
        caseSensitive = ois.readBoolean();
        // Read as a primitive right after caseSensitive, matching the two primitive writes that
        // open writeObject.
        columnCount = ois.readInt();
        dataType = (int[]) ois.readObject();
        flag = (int[]) ois.readObject();
        precision = (int[]) ois.readObject();
        scale = (int[]) ois.readObject();
        mxl = (int[]) ois.readObject();
        mal = (int[]) ois.readObject();
        flag2 = (int[]) ois.readObject();
        typeVersion = (int[]) ois.readObject();
        charset = (int[]) ois.readObject();
        form = (int[]) ois.readObject();
        nullAllowed = (boolean[]) ois.readObject();
        cnl = (int[]) ois.readObject();
        columnName = (String[]) ois.readObject();
        schemaName = (byte[][]) ois.readObject();
        typeName = (byte[][]) ois.readObject();
        // oid is read last to match its position in writeObject.
        oid = (byte[][]) ois.readObject();
    }
}
