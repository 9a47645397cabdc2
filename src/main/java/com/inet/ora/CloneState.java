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
   * The bind type code of the setter that set the value.
   */
  int bindType;

  /**
   * The length of a stream value.
   */
  int length;

  /**
   * The java.sql.Types code of the parameter.
   */
  int jdbcType;

  /**
   * The scale of a numeric value.
   */
  int scale;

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
      // This is a shallow copy: value still refers to the same object, and the other fields are
      // copied as they are.
      return (CloneState)super.clone();
    } catch( Exception e ) {
      return null;
    }
  }
}
