package com.ca.calabs.bilby.substitution;

/**
 * A span of characters found both in the recorded request and in a recorded response.
 */
public class SymmetricField {

    final int rqpos;
    final int rsppos;
    final int length;

    public SymmetricField(int rqpos, int rsppos, int length) {
        this.rqpos = rqpos;
        this.rsppos = rsppos;
        this.length = length;
    }

    public int getRqPos() {
        return rqpos;
    }

    public int getRspPos() {
        return rsppos;
    }

    public int getLength() {
        return length;
    }

    @Override
    public String toString() {
        return "[rq=" + rqpos + ", rsp=" + rsppos + ", len=" + length + "]";
    }
}
