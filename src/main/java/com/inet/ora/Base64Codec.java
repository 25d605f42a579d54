/*
 * Holds a row id as Base64 characters, either wrapped as given or built by the four-int
 * constructor. That constructor maps each integer's 6-bit groups, most significant first, through
 * ENCODING_TABLE into exactly 18 bytes. equals and hashCode depend only on these bytes.
 */
package com.inet.ora;

class Base64Codec implements java.sql.RowId
{

  /**
   * getBytes returns this same array, so a caller's changes show up in toString, equals and
   * hashCode.
   */
  private final byte[] data;

  /** The Base64 encoding table. */
  private final static byte[] ENCODING_TABLE = { (byte)'A', (byte)'B', (byte)'C', (byte)'D', (byte)'E', (byte)'F', (byte)'G',
                                                (byte)'H', (byte)'I', (byte)'J', (byte)'K', (byte)'L', (byte)'M', (byte)'N',
                                                (byte)'O', (byte)'P', (byte)'Q', (byte)'R', (byte)'S', (byte)'T', (byte)'U',
                                                (byte)'V', (byte)'W', (byte)'X', (byte)'Y', (byte)'Z', (byte)'a', (byte)'b',
                                                (byte)'c', (byte)'d', (byte)'e', (byte)'f', (byte)'g', (byte)'h', (byte)'i',
                                                (byte)'j', (byte)'k', (byte)'l', (byte)'m', (byte)'n', (byte)'o', (byte)'p',
                                                (byte)'q', (byte)'r', (byte)'s', (byte)'t', (byte)'u', (byte)'v', (byte)'w',
                                                (byte)'x', (byte)'y', (byte)'z', (byte)'0', (byte)'1', (byte)'2', (byte)'3',
                                                (byte)'4', (byte)'5', (byte)'6', (byte)'7', (byte)'8', (byte)'9', (byte)'+',
                                                (byte)'/' };


  /**
   * Wraps already encoded bytes.
   * 
   * @param data
   *            the encoded bytes
   */
  Base64Codec( final byte[] data )
  {
    // Stored without copying or a length check, so it may hold any number of bytes.
    this.data = data;
  }


  /**
   * Encodes the four values into 18 Base64 characters.
   * 
   * @param data1
   *            first value, 6 characters
   * @param data2
   *            second value, 3 characters
   * @param data3
   *            third value, 6 characters
   * @param data4
   *            fourth value, 3 characters
   */
  Base64Codec( final int data1,
               final int data2,
               final int data3,
               final int data4 )
  {
    data = new byte[18];
    // Six groups cover 36 bits, so this character holds only bits 31 and 30. Because >> keeps the
    // sign, a non-negative data1 gives 0 or 1 here and a negative one gives 62 or 63.
    data[0] = ENCODING_TABLE[(data1 >> 30) & 0x3F];
    data[1] = ENCODING_TABLE[(data1 >> 24) & 0x3F];
    data[2] = ENCODING_TABLE[(data1 >> 18) & 0x3F];
    data[3] = ENCODING_TABLE[(data1 >> 12) & 0x3F];
    data[4] = ENCODING_TABLE[(data1 >> 6) & 0x3F];
    data[5] = ENCODING_TABLE[(data1) & 0x3F];

    // Only the low 18 bits of data2 are used. For example, 65 gives groups 0, 1 and 1, and so the
    // characters "ABB".
    data[6] = ENCODING_TABLE[(data2 >> 12) & 0x3F];
    data[7] = ENCODING_TABLE[(data2 >> 6) & 0x3F];
    data[8] = ENCODING_TABLE[(data2) & 0x3F];

    data[9] = ENCODING_TABLE[(data3 >> 30) & 0x3F];
    data[10] = ENCODING_TABLE[(data3 >> 24) & 0x3F];
    data[11] = ENCODING_TABLE[(data3 >> 18) & 0x3F];
    data[12] = ENCODING_TABLE[(data3 >> 12) & 0x3F];
    data[13] = ENCODING_TABLE[(data3 >> 6) & 0x3F];
    data[14] = ENCODING_TABLE[(data3) & 0x3F];

    data[15] = ENCODING_TABLE[(data4 >> 12) & 0x3F];
    data[16] = ENCODING_TABLE[(data4 >> 6) & 0x3F];
    data[17] = ENCODING_TABLE[(data4) & 0x3F];
  }


  /**
   * Returns the encoded bytes.
   */
  public byte[] getBytes()
  {
    return data;
  }


  /**
   * @see java.lang.Object#toString()
   */
  public String toString()
  {
    // With hibyte 0, this constructor turns each byte into the character with the same code.
    return new String( data, 0 );
  }


  /**
   * @see java.lang.Object#hashCode()
   */
  public int hashCode()
  {
    // Starts at 0 and folds in each signed byte with factor 31. An empty array hashes to 0, and
    // "AB" gives 65*31+66 = 2081.
    int result = 0;
    for( int i = 0; i < data.length; i++ )
    {
      result = result * 31 + data[i];
    }
    return result;
  }


  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public boolean equals( final Object o )
  {
    // Only another Base64Codec can be equal. Lengths are compared first, then every byte.
    if( o instanceof Base64Codec )
    {
      final byte[] compareData = ((Base64Codec)o).data;
      if( this.data.length != compareData.length )
        return false;
      for( int i = 0; i < compareData.length; i++ )
      {
        if( this.data[i] != compareData[i] )
          return false;
      }
      return true;
    }
    return false;
  }

}
