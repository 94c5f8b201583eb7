/*
 * Defines the five byte grades, 1 through 5, and the single method a validator uses to grade one
 * evaluation result.
 */
package com.ca.calabs.bilby.exp;

import com.ca.calabs.bilby.eval.EvaluationResult;

public interface Validator {

	public static final byte EXACT_MATCH = 1;
	public static final byte CONSISTENT = 2;
	public static final byte PROTOCOL_CONFORMANT = 3;
	public static final byte WELL_FORMED = 4;
	public static final byte MALFORMED = 5;
	
    public byte validate(EvaluationResult result);
}
