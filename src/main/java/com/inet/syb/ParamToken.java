/*
 * Writes one stored-procedure parameter token into the connection's output buffer at writePos.
 * write emits the type byte, then a two-byte length taken from getLength, then a body chosen by
 * type. For types -128 to -123 the body starts with writeLocator, which adds a name only when
 * locatorId is 0. copy returns a shallow clone.
 */
package com.inet.syb;

/**
 * Helper class for writing RPC-Token.
 *
 */
class ParamToken implements Cloneable {

	byte type;
	byte []nameBytes;
	byte []valueBytes;
	byte []data;
	int locatorId;

	int scale;
	byte typeCode;
	int intValue;
	int count;
	int flags;
	/**
	 * Sends the parameter data to the server.
	 * @param conn TdsConnection to write the data.
	 */
	void write(TdsConnection conn) {
		byte[] buffer = conn.buffer;
		int off = conn.writePos;
		buffer[off++] = type;
		// The length goes out low byte first, so 300 (0x012C) is written as 0x2C then 0x01.
		int len = getLength();
		buffer[off++] = (byte) len;
		buffer[off++] = (byte) (len>>8);
		switch(type) {
			case -128:
				off = writeLocator(buffer, off);
				buffer[off++] = 1;
				break;
			case -127:
				off = writeLocator(buffer, off);
				buffer[off++] = 0;
				buffer[off++] = (byte) data.length;
				System.arraycopy(data, 0, buffer, off, data.length);
				off += data.length;
				break;
			case -126:
				off = writeLocator(buffer, off);
				buffer[off++] = typeCode; //type
				// Only typeCode 5 or 6 carries a four-byte little-endian intValue; getLength adds
				// the same 4 bytes for these codes.
				if(typeCode == 5
						|| typeCode == 6) {
					buffer[off++] = (byte) intValue;
					buffer[off++] = (byte) (intValue>>8);
					buffer[off++] = (byte) (intValue>>16);
					buffer[off++] = (byte) (intValue>>24);
				}
				break;
			case -125:
				off = writeLocator(buffer, off);
				buffer[off++] = typeCode;
				// Scale takes two bytes and intValue four, which are the 6 bytes getLength adds
				// after the locator part.
				buffer[off++] = (byte) scale;
				buffer[off++] = (byte) (scale>>8);
				buffer[off++] = (byte) intValue;
				buffer[off++] = (byte) (intValue>>8);
				buffer[off++] = (byte) (intValue>>16);
				buffer[off++] = (byte) (intValue>>24);
				break;
			case -124:
				off = writeLocator(buffer, off);
				buffer[off++] = 0;
				break;
			case -123: {
				off = writeLocator(buffer, off);
				buffer[off++] = 1;
				buffer[off++] = (byte) data.length;
				System.arraycopy(data, 0, buffer, off, data.length);
				off += data.length;
				buffer[off++] = (byte) count;
				buffer[off++] = (byte) (count>>8);
			} break;
			case -122:
				// This type has no locator, so the name is always sent with a one-byte length, and
				// the value follows with a two-byte length.
				buffer[off++] = (byte) nameBytes.length;
				System.arraycopy(nameBytes, 0, buffer, off, nameBytes.length);
				off += nameBytes.length;
				buffer[off++] = (byte) scale;
				buffer[off++] = 0;
				buffer[off++] = (byte) valueBytes.length;
				buffer[off++] = (byte) (valueBytes.length>>8);
				System.arraycopy(valueBytes, 0, buffer, off, valueBytes.length);
				off+=valueBytes.length;
				buffer[off++] = 0;
				break;
		}
		// Advancing writePos lets the next token be appended right after this one.
		conn.writePos = off;
	}

	/**
	 * Writes the locator data.If locator is 0 it will include parameter
	 * name to the stream.
	 * @param buffer the output buffer
	 * @param off the write position
	 * @return the new write position
	 */
	private int writeLocator(byte[] buffer, int off) {
		// With locatorId 0 and a 3-byte name, this writes 4 + 1 + 3 = 8 bytes.
		buffer[off++] = (byte) this.locatorId;
		buffer[off++] = (byte) (this.locatorId>>8);
		buffer[off++] = (byte) (this.locatorId>>16);
		buffer[off++] = (byte) (this.locatorId>>24);
		if(locatorId == 0) {
			buffer[off++] = (byte) this.nameBytes.length;
			System.arraycopy(nameBytes, 0, buffer, off, nameBytes.length);
			off+=nameBytes.length;
		}
		return off;
	}
	/**
	 * Gets the length of the ParamToken data block.
	 * @return Token length.
	 */
	int getLength() {
		// With locatorId 0 and a 3-byte name, type -128 gives 3 + 6 = 9: 4 locator bytes, 1 length
		// byte, 3 name bytes and 1 flag byte.
		switch(type) {
			case -128:
			case -124:
				if(locatorId==0)
					return  nameBytes.length + 6;
				return 5;
			case -127:
				if(locatorId==0)
					return nameBytes.length + 7 + data.length;
				return 6 + data.length;
			case -126:
				int len = 5;
				if(locatorId==0)
					len = 6+nameBytes.length;
				if(typeCode==5
				||typeCode==6)
					len+=4;
				return len;
			case -125:
				if(locatorId==0)
					return 6+nameBytes.length+6;
				return 5+6;
			case -123:
				if(locatorId==0)
					return 8 + data.length + nameBytes.length + 1 + count;
				return 8 + data.length + count;
			case -122:
				return 6+nameBytes.length+valueBytes.length;
		}
		return 0;
	}
	/**
	 * Makes a shallow copy of the ParamToken.
	 * @return The cloned object.
	 */
	ParamToken copy() {
		// The byte arrays stay shared with the copy, so changing their contents affects both
		// tokens.
		try {
			return (ParamToken) clone();
		} catch(Exception ex) {
			return null;
		}
	}

}
