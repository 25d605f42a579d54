/*
 * Holds one bind value with its bind type code, length, SQL type and scale, as
 * ResultSetBase.setPending records them for each updated column.
 */
package com.inet.ora;

/**
 * One bind value: the driver's own bind type code, the value, and what the setter told about it.
 */
class ParamValue
{
    int typeCode;
    Object value;
    int length;
    int sqlType;
    int scale;

    ParamValue( int typeCode, Object value, int length, int sqlType, int scale )
    {
        this.typeCode = typeCode;
        this.value = value;
        this.length = length;
        this.sqlType = sqlType;
        this.scale = scale;
    }

    /**
     * The new holder gets the same field values and refers to the same value object, so a stream
     * or array inside is shared.
     */
    ParamValue copy()
    {
        return new ParamValue( typeCode, value, length, sqlType, scale );
    }
}
