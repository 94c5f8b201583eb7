/*
 * Records the outcome of aligning one sequence: its aligned and original forms, the alignment
 * result it belongs to, a distance and an optional similarity. MSACentroid reads its MSAResult
 * after aligning a message against its profile.
 */
package com.ca.calabs.bilby.msa;

import com.ca.calabs.bilby.util.StringUtil;

/**
 * Result of an MSA alignment
 *  Each MSA implementation is free to store additional metadata in here
 * 
 *    e.g. stagewise results
 * 
 */
public class MatchResult {
    private char [] aligned;
    private char [] original;
    private MSAResult msaResult;
    private double distance;
    private double similarity;
    
    /**
     * Arrays and the result are stored as given, not copied.
     */
    public MatchResult(char [] aligned, char [] original, MSAResult msaResult, double distance) {
        this.aligned = aligned;
        this.original = original;
        this.msaResult = msaResult;
        this.distance = distance;
    }
    public MatchResult(char [] aligned, char [] original, MSAResult msaResult, double distance, double similarity) {
        this(aligned, original, msaResult, distance);
        this.similarity = similarity;
    }
    public double getDistance() {
        return distance;
    }
    public char [] getAlignSeq() {
            return aligned;
    }

    public char [] getOriginalSeq() {
        return original;
    }

    public MSAResult getMSAResult() {
        return msaResult;
    }
    
    public String toString() {
        return StringUtil.toPrintableString(String.valueOf(aligned));
    }

}
