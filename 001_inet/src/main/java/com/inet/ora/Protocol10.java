package com.inet.ora;

/**
 * Declares no fields or methods; only the type name is provided.
 */
public class Protocol10 {
}
