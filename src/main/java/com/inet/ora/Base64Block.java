package com.inet.ora;

/**
 * supports base64 encoding
 */

final class Base64Block {

  /**
   * storage of result
   */
  private final byte[] encoded;

  /**
   * the base64 alphabet
   */
  private static final byte[] alphabet = { (byte)'A', (byte)'B', (byte)'C', (byte)'D', (byte)'E', (byte)'F', (byte)'G',
    (byte)'H', (byte)'I', (byte)'J', (byte)'K', (byte)'L', (byte)'M', (byte)'N', (byte)'O', (byte)'P', (byte)'Q',
    (byte)'R', (byte)'S', (byte)'T', (byte)'U', (byte)'V', (byte)'W', (byte)'X', (byte)'Y', (byte)'Z', (byte)'a',
    (byte)'b', (byte)'c', (byte)'d', (byte)'e', (byte)'f', (byte)'g', (byte)'h', (byte)'i', (byte)'j', (byte)'k',
    (byte)'l', (byte)'m', (byte)'n', (byte)'o', (byte)'p', (byte)'q', (byte)'r', (byte)'s', (byte)'t', (byte)'u',
    (byte)'v', (byte)'w', (byte)'x', (byte)'y', (byte)'z', (byte)'0', (byte)'1', (byte)'2', (byte)'3', (byte)'4',
    (byte)'5', (byte)'6', (byte)'7', (byte)'8', (byte)'9', (byte)'+', (byte)'/' };

  /**
   * create the encoded block from the base64 block corresponding to the int values.
   *
   * @param objectNo the ROWID object number, encoded to 6 characters
   * @param fileNo the ROWID file number, encoded to 3 characters
   * @param blockNo the ROWID block number, encoded to 6 characters
   * @param rowNo the ROWID row number, encoded to 3 characters
   */
  Base64Block( int objectNo, int fileNo, int blockNo, int rowNo ) {
    // The result is 18 characters. objectNo and blockNo give 6 characters each from all 32 bits,
    // and fileNo and rowNo give 3 characters each from their low 18 bits only.
    encoded = new byte[18];
    // Because >> sign-extends, a negative objectNo gives index 62 or 63 here, which still differs
    // from the indexes of non-negative values.
    encoded[0] = alphabet[objectNo >> 30 & 63];
    encoded[1] = alphabet[objectNo >> 24 & 63];
    encoded[2] = alphabet[objectNo >> 18 & 63];
    encoded[3] = alphabet[objectNo >> 12 & 63];
    encoded[4] = alphabet[objectNo >> 6 & 63];
    encoded[5] = alphabet[objectNo & 63];
    // For example, fileNo = 65 encodes as "ABB", from the groups 0, 1 and 1.
    encoded[6] = alphabet[fileNo >> 12 & 63];
    encoded[7] = alphabet[fileNo >> 6 & 63];
    encoded[8] = alphabet[fileNo & 63];
    encoded[9] = alphabet[blockNo >> 30 & 63];
    encoded[10] = alphabet[blockNo >> 24 & 63];
    encoded[11] = alphabet[blockNo >> 18 & 63];
    encoded[12] = alphabet[blockNo >> 12 & 63];
    encoded[13] = alphabet[blockNo >> 6 & 63];
    encoded[14] = alphabet[blockNo & 63];
    encoded[15] = alphabet[rowNo >> 12 & 63];
    encoded[16] = alphabet[rowNo >> 6 & 63];
    encoded[17] = alphabet[rowNo & 63];

  }

  /**
   * get the encoded result
   *
   * @return the 18 bytes of this block
   */
  public final byte[] getBytes() {
    // The internal array is returned, so changes by a caller alter hashCode and equals.
    return encoded;
  }

  /**
   * get the encoded result
   *
   * @return the 18 bytes of this block as string
   */
  public final String toString() {
    // With high byte 0, each alphabet byte becomes the character of the same code.
    return new String( encoded, 0 );
  }

  // (non-Javadoc)
  // @see java.lang.Object#hashCode()
  public final int hashCode() {
    // The hash is computed over the same bytes equals compares, so equal blocks hash alike.
    int hash = 0;
    for( int i = 0; i < encoded.length; i++ ) {
      hash = 31 * hash + encoded[i];
    }
    return hash;
  }

  // (non-Javadoc)
  // @see java.lang.Object#equals(java.lang.Object)
  public final boolean equals( Object other ) {
    if( other instanceof Base64Block ) {
      byte[] o = ((Base64Block)other).encoded;
      if( encoded.length != o.length ) return false;
      for( int i = 0; i < o.length; i++ ) {
        if( encoded[i] != o[i] ) return false;
      }
      return true;
    }
    return false;
  }
}
