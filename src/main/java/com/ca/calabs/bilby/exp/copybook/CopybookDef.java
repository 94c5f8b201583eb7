/*
 * Describes a fixed-width record layout as an ordered list of fields, each with a type code and a
 * character length; the validator walks this list in order and adds each length to find where the
 * next field starts.
 */
package com.ca.calabs.bilby.exp.copybook;

import java.util.List;

public class CopybookDef {
    private final List<CopybookField> fields;

    /**
     * @param fields
     */
    public CopybookDef( List<CopybookField> fields) {
	super();
	this.fields = fields;
    }

    /**
     * @return the fields
     */
    public List<CopybookField> getFields() {
        return fields;
    }

    public static class CopybookField {
        /**
         * Type codes held in type; CopybookValidator treats only CB_ALPHA fields specially, by
         * checking their runs of filler characters.
         */
        public static final int CB_INT = 1; public static final int CB_ALPHA = 2; public static final int CB_FLOAT = 3;

        public final int type;
        public final int length;
        /**
         * @param type
         * @param len
         */
        public CopybookField(int type, int len) {
            this.type = type;
            this.length = len;
        }
	/**
	 * @return the type
	 */
	public int getType() {
	    return type;
	}
	/**
	 * @return the length
	 */
	public int getLength() {
	    return length;
	}
	
    }
    
}
