package com.inet.ora;

/**
 * Implementation of the state of a clone with encapsulation.
 */
final class CloneState implements Cloneable {

  /**
   * Storage of object as source for the clone. Can be all object types.
   */
  Object value;

  /**
   * Actual index to row in result.
   */
  int index;

  /**
   * Start index of data.
   */
  int start;

  /**
   * End index of data.
   */
  int end;

  /**
   * Clones reference count.
   */
  int count;

  /**
   * Whether the parameter is bound as input and as output.
   */
  boolean in, out;

  /**
   * Creates a clone from this object.
   *
   * @return the state copy
   */
  final CloneState copy() {
    try {
      // This is a shallow copy: value still refers to the same object, and count and the flags are
      // copied as they are.
      return (CloneState)super.clone();
    } catch( Exception e ) {
      return null;
    }
  }
}
