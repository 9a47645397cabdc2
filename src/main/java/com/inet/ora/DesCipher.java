/*
 * Encrypts a password for the Oracle login in three stages. The uppercased key and password go
 * through a two-pass CBC-MAC to give an 8-byte key, which decrypts the first block of the
 * hex-decoded iv into a session key. The password, zero-padded to whole 8-byte blocks, is then
 * CBC-encrypted with that session key and returned as uppercase hex plus one digit giving the
 * padding count. The fields leftKeys and rightKeys are set by setKeys and read by encryptRounds
 * and decryptRounds, so setKeys must run before any macBlocks call.
 */
package com.inet.ora;

/**
 * DES based encryption of the password for the Oracle login.
 */
public class DesCipher {

   private String key;

   private String plainText;

   private byte[] iv;

   /**
    * 32-int round-key schedule (two ints per round, in round order) built by generateSubkeys with
    * direction 0; used by encryptRounds and therefore by macBlocks.
    */
   private int[] leftKeys;

   /**
    * The same schedule with the rounds in reverse order (direction 1), read only by decryptRounds.
    */
   private int[] rightKeys;

   /**
    * Selects bit (l & 7) of a key byte, counting from the most significant bit, as used in
    * generateSubkeys.
    */
   private static final short[] bitMasks = { 0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01 };

   /**
    * Value of the j-th selected bit in a 24-bit round-key half, from bit 23 down to bit 0.
    */
   private static final int[] pc2Weights = { 0x800000, 0x400000, 0x200000, 0x100000, 0x80000, 0x40000, 0x20000, 0x10000, 0x8000, 0x4000, 0x2000, 0x1000, 0x800, 0x400, 0x200, 0x100, 0x80, 0x40, 0x20, 0x10, 0x8, 0x4, 0x2,
         0x1 };

   /**
    * Each entry l names key bit (l & 7) of key byte (l >> 3); every index is at most 62, so a key
    * needs at least 8 bytes.
    */
   private static final byte[] pc1Table = { 56, 48, 40, 32, 24, 16, 8, 0, 57, 49, 41, 33, 25, 17, 9, 1, 58, 50, 42, 34, 26, 18, 10, 2, 59, 51, 43, 35, 62, 54, 46, 38, 30, 22, 14, 6, 61, 53, 45, 37, 29, 21, 13, 5, 60, 52,
         44, 36, 28, 20, 12, 4, 27, 19, 11, 3 };

   /**
    * Total rotation for each of the 16 rounds, counted from the unrotated bits, since
    * generateSubkeys rotates the original pc1m every time rather than the previous round's result.
    */
   private static final byte[] shiftCounts = { 1, 2, 4, 6, 8, 10, 12, 14, 15, 17, 19, 21, 23, 25, 27, 28 };

   /**
    * Positions in the 56 rotated bits that make up the 48 round-key bits; the first 24 fill the
    * first int of a round and the last 24 the second.
    */
   private static final byte[] pc2Table = { 13, 16, 10, 23, 0, 4, 2, 27, 14, 5, 20, 9, 22, 18, 11, 3, 25, 7, 15, 6, 26, 19, 12, 1, 40, 51, 30, 36, 46, 54, 29, 39, 50, 44, 32, 47, 43, 48, 38, 55, 33, 52, 45, 41, 49, 35, 28,
         31 };

   /**
    * The eight spBox tables are indexed by 6-bit groups in feistelCipher and their OR-ed results
    * are XORed into one half of the block.
    */
   private static final int[] spBox4 = { 0x1010400, 0x0, 0x10000, 0x1010404, 0x1010004, 0x10404, 0x4, 0x10000, 0x400, 0x1010400, 0x1010404, 0x400, 0x1000404, 0x1010004, 0x1000000, 0x4, 0x404, 0x1000400, 0x1000400,
         0x10400, 0x10400, 0x1010000, 0x1010000, 0x1000404, 0x10004, 0x1000004, 0x1000004, 0x10004, 0x0, 0x404, 0x10404, 0x1000000, 0x10000, 0x1010404, 0x4, 0x1010000, 0x1010400, 0x1000000, 0x1000000, 0x400,
         0x1010004, 0x10000, 0x10400, 0x1000004, 0x400, 0x4, 0x1000404, 0x10404, 0x1010404, 0x10004, 0x1010000, 0x1000404, 0x1000004, 0x404, 0x10404, 0x1010400, 0x404, 0x1000400, 0x1000400, 0x0, 0x10004, 0x10400,
         0x0, 0x1010004 };

   private static final int[] spBox8 = { 0x80108020, 0x80008000, 0x8000, 0x108020, 0x100000, 0x20, 0x80100020, 0x80008020, 0x80000020, 0x80108020, 0x80108000, 0x80000000, 0x80008000, 0x100000, 0x20, 0x80100020,
         0x108000, 0x100020, 0x80008020, 0x0, 0x80000000, 0x8000, 0x108020, 0x80100000, 0x100020, 0x80000020, 0x0, 0x108000, 0x8020, 0x80108000, 0x80100000, 0x8020, 0x0, 0x108020, 0x80100020, 0x100000,
         0x80008020, 0x80100000, 0x80108000, 0x8000, 0x80100000, 0x80008000, 0x20, 0x80108020, 0x108020, 0x20, 0x8000, 0x80000000, 0x8020, 0x80108000, 0x100000, 0x80000020, 0x100020, 0x80008020, 0x80000020,
         0x100020, 0x108000, 0x0, 0x80008000, 0x8020, 0x80000000, 0x80100020, 0x80108020, 0x108000 };

   private static final int[] spBox3 = { 0x208, 0x8020200, 0x0, 0x8020008, 0x8000200, 0x0, 0x20208, 0x8000200, 0x20008, 0x8000008, 0x8000008, 0x20000, 0x8020208, 0x20008, 0x8020000, 0x208, 0x8000000, 0x8, 0x8020200,
         0x200, 0x20200, 0x8020000, 0x8020008, 0x20208, 0x8000208, 0x20200, 0x20000, 0x8000208, 0x8, 0x8020208, 0x200, 0x8000000, 0x8020200, 0x8000000, 0x20008, 0x208, 0x20000, 0x8020200, 0x8000200, 0x0, 0x200,
         0x20008, 0x8020208, 0x8000200, 0x8000008, 0x200, 0x0, 0x8020008, 0x8000208, 0x20000, 0x8000000, 0x8020208, 0x8, 0x20208, 0x20200, 0x8000008, 0x8020000, 0x8000208, 0x208, 0x8020000, 0x20208, 0x8, 0x8020008,
         0x20200 };

   private static final int[] spBox7 = { 0x802001, 0x2081, 0x2081, 0x80, 0x802080, 0x800081, 0x800001, 0x2001, 0x0, 0x802000, 0x802000, 0x802081, 0x81, 0x0, 0x800080, 0x800001, 0x1, 0x2000, 0x800000, 0x802001,
         0x80, 0x800000, 0x2001, 0x2080, 0x800081, 0x1, 0x2080, 0x800080, 0x2000, 0x802080, 0x802081, 0x81, 0x800080, 0x800001, 0x802000, 0x802081, 0x81, 0x0, 0x0, 0x802000, 0x2080, 0x800080, 0x800081, 0x1,
         0x802001, 0x2081, 0x2081, 0x80, 0x802081, 0x81, 0x1, 0x2000, 0x800001, 0x2001, 0x802080, 0x800081, 0x2001, 0x2080, 0x800000, 0x802001, 0x80, 0x800000, 0x2000, 0x802080 };

   private static final int[] spBox2 = { 0x100, 0x2080100, 0x2080000, 0x42000100, 0x80000, 0x100, 0x40000000, 0x2080000, 0x40080100, 0x80000, 0x2000100, 0x40080100, 0x42000100, 0x42080000, 0x80100, 0x40000000,
         0x2000000, 0x40080000, 0x40080000, 0x0, 0x40000100, 0x42080100, 0x42080100, 0x2000100, 0x42080000, 0x40000100, 0x0, 0x42000000, 0x2080100, 0x2000000, 0x42000000, 0x80100, 0x80000, 0x42000100, 0x100, 0x2000000,
         0x40000000, 0x2080000, 0x42000100, 0x40080100, 0x2000100, 0x40000000, 0x42080000, 0x2080100, 0x40080100, 0x100, 0x2000000, 0x42080000, 0x42080100, 0x80100, 0x42000000, 0x42080100, 0x2080000, 0x0, 0x40080000,
         0x42000000, 0x80100, 0x2000100, 0x40000100, 0x80000, 0x0, 0x40080000, 0x2080100, 0x40000100 };

   private static final int[] spBox6 = { 0x20000010, 0x20400000, 0x4000, 0x20404010, 0x20400000, 0x10, 0x20404010, 0x400000, 0x20004000, 0x404010, 0x400000, 0x20000010, 0x400010, 0x20004000, 0x20000000, 0x4010,
         0x0, 0x400010, 0x20004010, 0x4000, 0x404000, 0x20004010, 0x10, 0x20400010, 0x20400010, 0x0, 0x404010, 0x20404000, 0x4010, 0x404000, 0x20404000, 0x20000000, 0x20004000, 0x10, 0x20400010, 0x404000, 0x20404010,
         0x400000, 0x4010, 0x20000010, 0x400000, 0x20004000, 0x20000000, 0x4010, 0x20000010, 0x20404010, 0x404000, 0x20400000, 0x404010, 0x20404000, 0x0, 0x20400010, 0x10, 0x4000, 0x20400000, 0x404010, 0x4000, 0x400010,
         0x20004010, 0x0, 0x20404000, 0x20000000, 0x400010, 0x20004010 };

   private static final int[] spBox1 = { 0x200000, 0x4200002, 0x4000802, 0x0, 0x800, 0x4000802, 0x200802, 0x4200800, 0x4200802, 0x200000, 0x0, 0x4000002, 0x2, 0x4000000, 0x4200002, 0x802, 0x4000800, 0x200802, 0x200002,
         0x4000800, 0x4000002, 0x4200000, 0x4200800, 0x200002, 0x4200000, 0x800, 0x802, 0x4200802, 0x200800, 0x2, 0x4000000, 0x200800, 0x4000000, 0x200800, 0x200000, 0x4000802, 0x4000802, 0x4200002, 0x4200002, 0x2, 0x200002,
         0x4000000, 0x4000800, 0x200000, 0x4200800, 0x802, 0x200802, 0x4200800, 0x802, 0x4000002, 0x4200802, 0x4200000, 0x200800, 0x0, 0x2, 0x4200802, 0x0, 0x200802, 0x4200000, 0x800, 0x4000002, 0x4000800, 0x800,
         0x200002 };

   private static final int[] spBox5 = { 0x10001040, 0x1000, 0x40000, 0x10041040, 0x10000000, 0x10001040, 0x40, 0x10000000, 0x40040, 0x10040000, 0x10041040, 0x41000, 0x10041000, 0x41040, 0x1000, 0x40,
         0x10040000, 0x10000040, 0x10001000, 0x1040, 0x41000, 0x40040, 0x10040040, 0x10041000, 0x1040, 0x0, 0x0, 0x10040040, 0x10000040, 0x10001000, 0x41040, 0x40000, 0x41040, 0x40000, 0x10041000, 0x1000, 0x40,
         0x10040040, 0x1000, 0x41040, 0x10001000, 0x40, 0x10000040, 0x10040000, 0x10040040, 0x10000000, 0x40000, 0x10001040, 0x0, 0x10041040, 0x40040, 0x10000040, 0x10040000, 0x10001000, 0x10001040, 0x0, 0x10041040,
         0x41000, 0x41000, 0x1040, 0x1040, 0x40040, 0x10000000, 0x10041000 };

   /**
    * Create a DesCipher class.
    * 
    * @param key the driver key for the Oracle driver password encryption
    * @param plainText the password in plain text
    * @param iv hex encoded bytes that are decrypted into the encryption key
    */
   public DesCipher( String key, String plainText, byte[] iv ) {
      this.key = key;
      this.plainText = plainText;
      this.iv = iv;
   }

   /**
    * The encryption for the key and plainText.
    * 
    * @return the encrypted text
    */
   String encrypt() {
      byte padding;
      byte[] plainBytes = new byte[ plainText.length() ];

      // This String.getBytes overload keeps only the low eight bits of each character, so the
      // encrypted password is not uppercased, unlike the key material.
      plainText.getBytes( 0, plainBytes.length, plainBytes, 0 );
      byte[] keyBytes = deriveKeyBytes( key, plainText );

      // iv holds hex characters; decryptWithKey transforms only its first 8 decoded bytes, so iv
      // must hold at least 16 hex digits.
      byte[] sessionKey = decryptHex( keyBytes, iv );
      // Pads up to the next multiple of 8 with zero bytes: a 5-character password gives padding 3
      // and an 8-byte block; an 8-character one gives padding 0.
      if( plainBytes.length % 8 > 0 ) {
         padding = ( byte )( 8 - plainBytes.length % 8 );
      } else {
         padding = 0;
      }
      byte[] padded = new byte[ plainBytes.length + padding ];
      System.arraycopy( plainBytes, 0, padded, 0, plainBytes.length );
      // Resets both key fields to the session key schedule, overwriting those left by computeMac.
      byte[] buf = encryptData( sessionKey, padded );
      // Two hex characters per byte plus one for the padding count. buf has the same length as
      // padded because padded is whole blocks.
      byte[] hexData = new byte[ padded.length * 2 + 1 ];
      toHex( buf, hexData );
      // the last character holds the count of padding bytes
      hexData[ hexData.length - 1 ] = nibbleToHexChar( padding );
      // This String constructor uses 0 as the high byte of every character, so each ASCII byte
      // becomes one char. For 5 characters the result is 17 characters, ending in '3'.
      return new String( hexData, 0 );
   }

   private byte[] deriveKeyBytes( String key, String data ) {
      // The key is derived from the key text and the password together, so a different password
      // gives a different MAC key.
      return computeMac( buildKeyMaterial( key, data ) );
   }

   private void toHex( byte[] buf, byte[] hexData ) {
      int k = 0;

      for( int i = 0; i < buf.length; i++ ) {
         // Masking with 0xf0 before the shift keeps a negative byte from sign-extending; 0xB7
         // gives 'B' then '7'.
         hexData[ k++ ] = nibbleToHexChar( ( byte )( ( buf[ i ] & 0xf0 ) >> 4 ) );
         hexData[ k++ ] = nibbleToHexChar( ( byte )( buf[ i ] & 0xf ) );
      }
   }

   private byte nibbleToHexChar( byte number ) {
      // The mask keeps a negative argument in 0..15; values 10 to 15 map to 'A' to 'F' (65
      // onward), 0 to 9 map to '0' to '9' (48 onward).
      number &= 0xF;
      if( number >= 10 ) {
         return ( byte )( number - 10 + 65 );
      }
      return ( byte )( number + 48 );
   }

   private byte[] decryptHex( byte[] key, byte[] data ) {
      byte[] bytes = hexToBytes( data );
      // Decrypts one block in place with a schedule built directly from key, without touching
      // leftKeys or rightKeys.
      decryptWithKey( key, bytes, 1 );
      return bytes;
   }

   private byte[] encryptData( byte[] key, byte[] data ) {
      setKeys( key );
      return macBlocks( data, false );
   }

   private byte[] buildKeyMaterial( String key, String data ) {
      // Two bytes per character, rounded up to whole blocks: 6 key characters plus 5 password
      // characters give 22, stored in 24 bytes with the last two left zero.
      byte[] keyMaterial = new byte[ ( key.length() + data.length() ) * 2 ];

      if( keyMaterial.length % 8 > 0 ) {
         keyMaterial = new byte[ ( keyMaterial.length / 8 + 1 ) * 8 ];
      } else {
         keyMaterial = new byte[ keyMaterial.length / 8 * 8 ];
      }
      int k = 0;
      // The key text is written first and the password directly after it, both uppercased.
      k = writeUpperChars( key, keyMaterial, k );
      k = writeUpperChars( data, keyMaterial, k );
      return keyMaterial;
   }

   private byte[] computeMac( byte[] data ) {
      // placeholder for the initial key
      setKeys( new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 } );
      // The first MAC over the data becomes the key for a second MAC over the same data, whose
      // last block is the derived key.
      setKeys( macBlocks( data, true ) );
      return macBlocks( data, true );
   }

   private byte[] toDoubleByteArray( String s ) {
      // Two bytes per character, filled by the same uppercase conversion as the key material.
      byte[] ret = new byte[ s.length() * 2 ];
      int k = 0;
      k = writeUpperChars( s, ret, k );
      return ret;
   }

   /**
    * Write the characters as upper case two byte values; characters above 255 become '?'.
    */
   private int writeUpperChars( String str, byte[] buf, int k ) {
      int len = str.length();
      int i;
      for( i = 0; i < len; i++ ) {
         byte b;
         // Characters above 255 cannot fit one byte and are written as '?'.
         if( str.charAt( i ) > 255 ) {
            b = 0x3f;
         } else {
            b = ( byte )str.charAt( i );
            // Only a to z are uppercased; characters 128 to 255 cast to negative bytes and are
            // left unchanged.
            if( b >= 0x61 && b <= 0x7a ) {
               b -= 0x20;
            }
         }
         // Each character becomes a high byte of 0 followed by its low byte, so 'a' is written as
         // 0x00 0x41.
         buf[ k + i * 2 ] = 0;
         buf[ k + i * 2 + 1 ] = b;
      }
      // Returns the offset just past the written bytes so the next string can follow.
      k += i * 2;
      return k;
   }

   /**
    * CBC encryption of all 8 byte blocks; returns only the last block if isMAC is set.
    */
   private byte[] macBlocks( byte[] text, boolean isMAC ) {
      // Chain value starting at zero; each plaintext block is XORed into it and the result
      // encrypted in place, giving CBC with a zero initial vector.
      byte[] abyte0 = new byte[ 8 ];
      byte[] result = new byte[ text.length ];
      // Only whole 8-byte blocks are processed; trailing bytes are ignored and stay zero in
      // result.
      for( int i = 0; i < text.length / 8; i++ ) {
         for( int j = 0; j < 8; j++ ) {
            abyte0[ j ] ^= text[ i * 8 + j ];
         }

         encryptRounds( abyte0, 1 );
         if( !isMAC ) {
            System.arraycopy( abyte0, 0, result, i * 8, 8 );
         }
      }

      byte[] ret;
      if( isMAC ) {
         // The MAC is the final chain block; empty input gives the untouched all-zero chain block.
         ret = abyte0;
      } else {
         ret = result;
      }
      return ret;
   }

   private void encryptRounds( byte[] data, int iterations ) {
      byte[] bc = data;
      int[] ia = new int[ 2 ];
      for( int s = 0; s < iterations; s++ ) {
         bytesToInts( bc, ia );
         feistelCipher( ia, leftKeys );
         intsToBytes( ia, bc );
      }
   }

   private void decryptRounds( byte[] data, int iterations ) {
      byte[] bc = data;
      int[] ia = new int[ 2 ];
      for( int s = 0; s < iterations; s++ ) {
         bytesToInts( bc, ia );
         // Same Feistel routine as encryption; only the reversed key order makes it decrypt.
         feistelCipher( ia, rightKeys );
         intsToBytes( ia, bc );
      }
   }

   private void encryptWithKey( byte[] key, byte[] data, int iterations ) {
      byte[] bc = data;
      int[] ia = new int[ 2 ];
      for( int s = 0; s < iterations; s++ ) {
         bytesToInts( bc, ia );
         // Builds a fresh schedule from key on every iteration instead of using the key fields.
         int[] subkeys = generateSubkeys( key, ( short )0 );
         feistelCipher( ia, subkeys );
         intsToBytes( ia, bc );
      }
   }

   private void decryptWithKey( byte[] key, byte[] data, int iterations ) {
      byte[] bc = data;
      int[] ia = new int[ 2 ];
      for( int s = 0; s < iterations; s++ ) {
         bytesToInts( bc, ia );
         int[] subkeys = generateSubkeys( key, ( short )1 );
         feistelCipher( ia, subkeys );
         intsToBytes( ia, bc );
      }
   }

   private void setKeys( byte[] key ) {
      // Both schedules are built from the same key, for encryption and for decryption.
      leftKeys = generateSubkeys( key, ( short )0 );
      rightKeys = generateSubkeys( key, ( short )1 );
   }

   private void setLeftKey( byte[] key ) {
      leftKeys = generateSubkeys( key, ( short )0 );
   }

   private void setRightKey( byte[] key ) {
      rightKeys = generateSubkeys( key, ( short )1 );
   }

   private void clearKeys() {
      leftKeys = null;
      rightKeys = null;
   }

   private void clearLeftKey() {
      leftKeys = null;
   }

   private void clearRightKey() {
      rightKeys = null;
   }

   private byte[] hexToBytes( byte[] data ) {
      // Two hex digits per byte; an odd final digit is dropped.
      byte[] result = new byte[ data.length / 2 ];
      for( int i = 0; i < result.length; i++ ) {
         result[ i ] = ( byte )( hexDigitValue( data[ i * 2 ] ) << 4 );
         result[ i ] |= hexDigitValue( data[ i * 2 + 1 ] );
      }
      return result;
   }

   private byte hexDigitValue( byte digit ) {
      byte result;
      // Accepts lowercase and uppercase hex letters; any other byte is returned unchanged and
      // OR-ed into the result as it is.
      if( digit >= 97 && digit <= 102 ) {
         result = ( byte )( digit - 97 + 10 );
      } else if( digit >= 65 && digit <= 70 ) {
         result = ( byte )( digit - 65 + 10 );
      } else if( digit >= 48 && digit <= 57 ) {
         result = ( byte )( digit - 48 );
      } else {
         result = digit;
      }
      return result;
   }

   /**
    * Create the 16 round keys; direction 1 creates them in reverse order for decryption.
    */
   private int[] generateSubkeys( byte[] key, short direction ) {
      byte[] pc1m = new byte[ 56 ];
      byte[] pcr = new byte[ 56 ];
      int[] kn = new int[ 32 ];
      // Spreads the 56 key bits picked by pc1Table into one byte each (0 or 1).
      for( int j = 0; j < 56; j++ ) {
         byte l = pc1Table[ j ];
         pc1m[ j ] = ( byte )( ( key[ l >> 3 ] & bitMasks[ l & 7 ] ) != 0 ? 1 : 0 );
      }

      for( int i = 0; i < 16; i++ ) {
         int k;
         // For decryption, round i is stored in slot 30 - 2i, so round 15 lands at index 0 and is
         // used first.
         if( direction == 1 ) {
            k = 30 - i * 2;
         } else {
            k = i * 2;
         }
         kn[ k + 1 ] = kn[ k ] = 0;
         // Rotates the first 28 bits left with wraparound: with a shift of 1, pcr[27] takes
         // pc1m[0].
         for( int j = 0; j < 28; j++ ) {
            int l = j + shiftCounts[ i ];
            if( l < 28 ) {
               pcr[ j ] = pc1m[ l ];
            } else {
               pcr[ j ] = pc1m[ l - 28 ];
            }
         }

         // The second 28 bits rotate within themselves: for j = 55 and shift 1, l is 56 and
         // pcr[55] takes pc1m[28].
         for( int j = 28; j < 56; j++ ) {
            int l = j + shiftCounts[ i ];
            if( l < 56 ) {
               pcr[ j ] = pc1m[ l ];
            } else {
               pcr[ j ] = pc1m[ l - 28 ];
            }
         }

         // Packs the 48 selected bits into two 24-bit ints, each bit weighted by pc2Weights.
         for( int j = 0; j < 24; j++ ) {
            if( pcr[ pc2Table[ j ] ] != 0 ) {
               kn[ k ] |= pc2Weights[ j ];
            }
            if( pcr[ pc2Table[ j + 24 ] ] != 0 ) {
               kn[ k + 1 ] |= pc2Weights[ j ];
            }
         }

      }

      // Reorders the schedule so the 6-bit groups line up with feistelCipher's lookups.
      return sBoxPermute( kn );
   }

   private int[] sBoxPermute( int[] kn ) {
      int[] knm = new int[ 32 ];
      int j = 0;
      for( int i = 0; i < 16; i++ ) {
         // Each output int takes two 6-bit groups from each 24-bit half and puts each group in the
         // low six bits of its own byte, so feistelCipher can pick them with index & 0x3f after
         // shifts of 0, 8, 16 and 24.
         knm[ j ] = ( kn[ i * 2 ] & 0xfc0000 ) << 6;
         knm[ j ] |= ( kn[ i * 2 ] & 0xfc0 ) << 10;
         knm[ j ] |= ( kn[ i * 2 + 1 ] & 0xfc0000 ) >> 10;
         knm[ j ] |= ( kn[ i * 2 + 1 ] & 0xfc0 ) >> 6;
         j++;
         // The second int takes the remaining groups, bits 17-12 and 5-0 of each half.
         knm[ j ] = ( kn[ i * 2 ] & 0x3f000 ) << 12;
         knm[ j ] |= ( kn[ i * 2 ] & 0x3f ) << 16;
         knm[ j ] |= ( kn[ i * 2 + 1 ] & 0x3f000 ) >> 4;
         knm[ j ] |= kn[ i * 2 + 1 ] & 0x3f;
         j++;
      }
      return knm;
   }

   private void bytesToInts( byte data[], int ints[] ) {
      // Big-endian packing; the 0xff mask stops sign extension, which would make data[1] = 0x80
      // become 0xFF800000 and overwrite the top byte.
      ints[ 0 ] = ( data[ 0 ] & 0xff ) << 24;
      ints[ 0 ] |= ( data[ 1 ] & 0xff ) << 16;
      ints[ 0 ] |= ( data[ 2 ] & 0xff ) << 8;
      ints[ 0 ] |= data[ 3 ] & 0xff;
      ints[ 1 ] = ( data[ 4 ] & 0xff ) << 24;
      ints[ 1 ] |= ( data[ 5 ] & 0xff ) << 16;
      ints[ 1 ] |= ( data[ 6 ] & 0xff ) << 8;
      ints[ 1 ] |= data[ 7 ] & 0xff;
   }

   private void intsToBytes( int ints[], byte data[] ) {
      // Inverse of bytesToInts, writing the most significant byte first.
      data[ 0 ] = ( byte )( ints[ 0 ] >> 24 & 0xff );
      data[ 1 ] = ( byte )( ints[ 0 ] >> 16 & 0xff );
      data[ 2 ] = ( byte )( ints[ 0 ] >> 8 & 0xff );
      data[ 3 ] = ( byte )( ints[ 0 ] & 0xff );
      data[ 4 ] = ( byte )( ints[ 1 ] >> 24 & 0xff );
      data[ 5 ] = ( byte )( ints[ 1 ] >> 16 & 0xff );
      data[ 6 ] = ( byte )( ints[ 1 ] >> 8 & 0xff );
      data[ 7 ] = ( byte )( ints[ 1 ] & 0xff );
   }

   private void feistelCipher( int ia[], int subkeys[] ) {
      // Advances by one per half-round and by four per loop iteration, reaching all 32 schedule
      // entries.
      int keyIndex = 0;
      int left = ia[ 0 ];
      int right = ia[ 1 ];

      // initial permutation
      int work = ( left >>> 4 ^ right ) & 0xf0f0f0f;
      right ^= work;
      left ^= work << 4;
      work = ( left >>> 16 ^ right ) & 0xffff;
      right ^= work;
      left ^= work << 16;
      work = ( right >>> 2 ^ left ) & 0x33333333;
      left ^= work;
      right ^= work << 2;
      work = ( right >>> 8 ^ left ) & 0xff00ff;
      left ^= work;
      right ^= work << 8;
      // Rotates right one bit to the left after the swaps of the initial permutation.
      right = ( right << 1 | right >>> 31 & 1 ) & ~0;
      work = ( left ^ right ) & 0xaaaaaaaa;
      left ^= work;
      right ^= work;
      left = ( left << 1 | left >>> 31 & 1 ) & ~0;

      // 16 rounds, two per iteration
      for( int round = 0; round < 8; round++ ) {
         // Rotating the half by four bits lines up its groups with the subkey int read by the
         // first four spBox tables.
         int rotated = right << 28 | right >>> 4;
         int index = rotated ^ subkeys[ keyIndex ];
         keyIndex++;
         // The first subkey int of a round feeds spBox1 to spBox4 and the second feeds spBox5 to
         // spBox8; both results together are XORed into the other half.
         int boxes = spBox1[ index & 0x3f ] | spBox2[ index >>> 8 & 0x3f ] | spBox3[ index >>> 16 & 0x3f ] | spBox4[ index >>> 24 & 0x3f ];
         index = right ^ subkeys[ keyIndex ];
         keyIndex++;
         left ^= boxes | spBox5[ index & 0x3f ] | spBox6[ index >>> 8 & 0x3f ] | spBox7[ index >>> 16 & 0x3f ]
               | spBox8[ index >>> 24 & 0x3f ];
         // Second round of the pair, with the halves' roles swapped, so no explicit swap is needed
         // between rounds.
         index = ( left << 28 | left >>> 4 ) ^ subkeys[ keyIndex ];
         keyIndex++;
         boxes = spBox1[ index & 0x3f ] | spBox2[ index >>> 8 & 0x3f ] | spBox3[ index >>> 16 & 0x3f ] | spBox4[ index >>> 24 & 0x3f ];
         index = left ^ subkeys[ keyIndex ];
         keyIndex++;
         right ^= boxes | spBox5[ index & 0x3f ] | spBox6[ index >>> 8 & 0x3f ] | spBox7[ index >>> 16 & 0x3f ]
               | spBox8[ index >>> 24 & 0x3f ];
      }

      // final permutation
      right = right << 31 | right >>> 1;
      // The final swaps undo the initial ones in reverse order, after rotating each half back by
      // one bit.
      work = ( left ^ right ) & 0xaaaaaaaa;
      left ^= work;
      right ^= work;
      left = left << 31 | left >>> 1;
      work = ( left >>> 8 ^ right ) & 0xff00ff;
      right ^= work;
      left ^= work << 8;
      work = ( left >>> 2 ^ right ) & 0x33333333;
      right ^= work;
      left ^= work << 2;
      work = ( right >>> 16 ^ left ) & 0xffff;
      left ^= work;
      right ^= work << 16;
      work = ( right >>> 4 ^ left ) & 0xf0f0f0f;
      left ^= work;
      // The halves are written swapped, completing the last round's exchange.
      ia[ 0 ] = right ^ work << 4;
      ia[ 1 ] = left;
   }
}
