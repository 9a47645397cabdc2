/*
 * Every operation delegates to one StringBuilder; appendChar, appendChars and appendText behave
 * exactly like the matching append overloads, and reset clears the content but keeps the allocated
 * capacity for reuse.
 */
package com.inet.ora;

/**
 * An unsynchronized text buffer that builds SQL text; the appends return the buffer, so they can
 * be chained. The connection keeps one as its scratch buffer (sqlBuffer).
 */
final class StringPuffer {

    private final StringBuilder text;

    StringPuffer() {
        text = new StringBuilder();
    }

    StringPuffer( int capacity ) {
        text = new StringBuilder( capacity );
    }

    StringPuffer( String value ) {
        // StringBuilder's String constructor throws NullPointerException for a null value.
        text = new StringBuilder( value );
    }

    /**
     * A null String appends the four characters "null", as StringBuilder does.
     */
    StringPuffer append( String value ) {
        text.append( value );
        return this;
    }

    StringPuffer append( char value ) {
        text.append( value );
        return this;
    }

    StringPuffer append( int value ) {
        text.append( value );
        return this;
    }

    StringPuffer append( long value ) {
        text.append( value );
        return this;
    }

    StringPuffer append( Object value ) {
        text.append( value );
        return this;
    }

    StringPuffer append( char[] chars ) {
        text.append( chars );
        return this;
    }

    StringPuffer append( char[] chars, int offset, int length ) {
        // An offset or length outside the array throws IndexOutOfBoundsException before anything
        // is appended.
        text.append( chars, offset, length );
        return this;
    }

    StringPuffer appendChar( char value ) {
        text.append( value );
        return this;
    }

    StringPuffer appendChars( char[] chars, int offset, int length ) {
        text.append( chars, offset, length );
        return this;
    }

    StringPuffer appendText( String value ) {
        text.append( value );
        return this;
    }

    int length() {
        return text.length();
    }

    void setLength( int length ) {
        text.setLength( length );
    }

    /** Empties the buffer for the next use. */
    void reset() {
        text.setLength( 0 );
    }

    char charAt( int index ) {
        return text.charAt( index );
    }

    String substring( int start, int end ) {
        return text.substring( start, end );
    }

    char[] toCharArray() {
        // Returns a new array of exactly the current length, so a buffer holding "ab" yields two
        // chars and later appends do not change it.
        char[] chars = new char[text.length()];
        text.getChars( 0, chars.length, chars, 0 );
        return chars;
    }

    public String toString() {
        return text.toString();
    }
}
