package com.ca.calabs.bilby.substitution;

/**
 * Copies rqLen chars of the new request at rqPos over rspLen chars of the old response at rspPos.
 */
public class CopyOperation {

    private final int rqPos;
    private final int rspPos;
    private final int rqLen;
    private final int rspLen;

    public CopyOperation(int rqPos, int rspPos, int rqLen, int rspLen) {
        this.rqPos = rqPos;
        this.rspPos = rspPos;
        this.rqLen = rqLen;
        this.rspLen = rspLen;
    }

    public int getRqPos() {
        return rqPos;
    }

    public int getRspPos() {
        return rspPos;
    }

    public int getRqLen() {
        return rqLen;
    }

    public int getRspLen() {
        return rspLen;
    }
}
