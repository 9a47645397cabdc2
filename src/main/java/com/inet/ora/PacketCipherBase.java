package com.inet.ora;

/**
 * Base class of PacketEncryptor, the digest and cipher of the packets sent over the socket.
 * PacketEncryptor needs nothing from it.
 */
abstract class PacketCipherBase {
}
