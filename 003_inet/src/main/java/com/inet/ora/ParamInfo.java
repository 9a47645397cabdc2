/*
 * Per-parameter state with a field-by-field copy.
 */
package com.inet.ora;

class ParamInfo implements Cloneable {

    /**
     * Shallow clone, so value stays shared with the original; returns null if cloning fails.
     */
    ParamInfo copy() {
        try {
            return (ParamInfo)super.clone();
        } catch(Exception exception) {
            return null;
        }
    }

    Object value;
    int index;
    int size;
    int offset;
    int precision;
    boolean isNull;
    boolean isOutput;

    ParamInfo() {
    }
}
