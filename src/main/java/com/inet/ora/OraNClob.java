package com.inet.ora;

/**
 * An empty, writable NClob held on the client (Connection.createNClob()): a ClobImpl presented as
 * an NClob by NClobWrapper.
 */
public class OraNClob extends NClobWrapper {

    OraNClob() {
        super( new ClobImpl() );
    }
}
