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
   * @param b1 first value, encoded to 6 characters
   * @param b2 second value, encoded to 3 characters
   * @param b3 third value, encoded to 6 characters
   * @param b4 fourth value, encoded to 3 characters
   */
  Base64Block( int b1, int b2, int b3, int b4 ) {
    // The result is 18 characters. b1 and b3 give 6 characters each from all 32 bits, and b2 and
    // b4 give 3 characters each from their low 18 bits only.
    encoded = new byte[18];
    // Because >> sign-extends, a negative b1 gives index 62 or 63 here, which still differs from
    // the indexes of non-negative values.
    encoded[0] = alphabet[b1 >> 30 & 63];
    encoded[1] = alphabet[b1 >> 24 & 63];
    encoded[2] = alphabet[b1 >> 18 & 63];
    encoded[3] = alphabet[b1 >> 12 & 63];
    encoded[4] = alphabet[b1 >> 6 & 63];
    encoded[5] = alphabet[b1 & 63];
    // For example, b2 = 65 encodes as "ABB", from the groups 0, 1 and 1.
    encoded[6] = alphabet[b2 >> 12 & 63];
    encoded[7] = alphabet[b2 >> 6 & 63];
    encoded[8] = alphabet[b2 & 63];
    encoded[9] = alphabet[b3 >> 30 & 63];
    encoded[10] = alphabet[b3 >> 24 & 63];
    encoded[11] = alphabet[b3 >> 18 & 63];
    encoded[12] = alphabet[b3 >> 12 & 63];
    encoded[13] = alphabet[b3 >> 6 & 63];
    encoded[14] = alphabet[b3 & 63];
    encoded[15] = alphabet[b4 >> 12 & 63];
    encoded[16] = alphabet[b4 >> 6 & 63];
    encoded[17] = alphabet[b4 & 63];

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
