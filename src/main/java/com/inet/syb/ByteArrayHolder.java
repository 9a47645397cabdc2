/*
 * Wraps a byte array in a holder whose field can be reassigned.
 */
package com.inet.syb;

class ByteArrayHolder {
    byte[] bytes;
    ByteArrayHolder(byte[] bytes) {
        this.bytes = bytes;
    }       
}
