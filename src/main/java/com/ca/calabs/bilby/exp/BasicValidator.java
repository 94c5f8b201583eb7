/*
 * Grades one evaluation result by comparing the generated response with the expected one: 1 when
 * they are equal, 4 when only their lengths match, and otherwise 5, after printing both in hex to
 * stderr.
 */
package com.ca.calabs.bilby.exp;

import com.ca.calabs.bilby.eval.EvaluationResult;
import com.ca.calabs.bilby.util.StringUtil;

public class BasicValidator implements Validator {

    @Override
    public byte validate(EvaluationResult result) {
        byte status = 0;
        String genrsp = result.generatedResponse;
        String actrsp = result.expectedResponse;
        
        if (genrsp.equals(actrsp)) {
            status = 1;
        }
        else if (genrsp.length() == actrsp.length()) {
            status = 4;
        }
        else {
            System.err.println("expected=" + StringUtil.toHexString(actrsp));
            System.err.println("actual=  " + StringUtil.toHexString(genrsp));
            status = 5;
        }
        return status;
    }
}
