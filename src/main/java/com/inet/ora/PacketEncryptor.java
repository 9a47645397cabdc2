package com.inet.ora;

import java.security.DigestException;
import java.security.MessageDigest;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

/**
 * Handles the digest and the cipher of the packets sent over the socket.
 */
class PacketEncryptor extends PacketCipherBase {

  private Cipher encryptCipher;

  private Cipher decryptCipher;

  private MessageDigest digest;

  /**
   * Appends the digest to the packet data that starts at offset 2 and encrypts it.
   * 
   * @return the new length of the packet data
   */
  final int finishPacket( byte[] packet, int pos, int len ) throws DigestException, BadPaddingException,
      IllegalBlockSizeException, ShortBufferException {
    // The digest covers the data from offset 2 and is written right after it, so the packet array
    // must have room for data plus digest.
    if( digest != null ) {
      digest.update( packet, 2, len );
      len += digest.digest( packet, 2 + len, packet.length - 2 - len );
    }
    if( encryptCipher != null ) {
      // pad to the 16 byte block size; the pad length + 1 and a zero byte follow the encrypted data
      int pad = (16 - len % 16) % 16;
      len = encryptCipher.doFinal( packet, 2, len + pad, packet, 2 );
      packet[2 + len++] = (byte)(pad + 1);
      packet[2 + len++] = 0;
    }
    // The returned length counts from offset 2. It covers the digest, the cipher output and the
    // two trailer bytes.
    return len;
  }

  /**
   * Each static setter stores its argument on the given instance and returns it unchanged. A null
   * argument leaves the matching step out of finishPacket.
   */
  static Cipher setEncryptCipher( PacketEncryptor pCypher, Cipher cypher ) {
    pCypher.encryptCipher = cypher;
    return cypher;
  }

  static Cipher setDecryptCipher( PacketEncryptor pCypher, Cipher cypher ) {
    pCypher.decryptCipher = cypher;
    return cypher;
  }

  static MessageDigest setDigest( PacketEncryptor pCypher, MessageDigest md ) {
    pCypher.digest = md;
    return md;
  }

}
