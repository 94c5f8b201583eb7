/*
 * Holds the scoring settings of an alignment: scores for identical and differing characters, a gap
 * penalty, optional per-position weights with a byte selecting how they are applied, and wildcard
 * settings. The shorter constructors chain down to the full one. Where values are not given, they
 * fill in a wildcard score of 0, no specials, a special score of 1 and a weight mode of 1.
 * Equality and hashing are reflective over all fields, including the two mutable ones.
 */
package com.ca.calabs.bilby.nw;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class NWParams {

    private static final int DEFAULT_WILDCARD_SCORE = 0;

    final int identical;
    final int differing;
    final int gapPenalty;
    int[] weights;
    byte walign;

    /**
     * The score assigned when wildcard character is present.
     */
    final int wildcardscore;

    /**
     * Array of special characters which should match anything.
     */
    final char[] specials;

    final byte specialscore;




    /**
     * Copies field by field; the weights and specials arrays are shared with the source rather
     * than cloned, so changing either array's contents affects both objects.
     */
    public NWParams(NWParams tocopy)
    {
        this(tocopy.identical, tocopy.differing, tocopy.gapPenalty, tocopy.weights, tocopy.walign, tocopy.wildcardscore, tocopy.specials,
            tocopy.specialscore);
    }

    public NWParams(int identical, int differing, int gap, int[] ws, byte walign, int wildcardscore,
            char[] specials, byte specialscore) {
        this.identical      = identical;
        this.differing      = differing;
        this.gapPenalty     = gap;
        this.weights        = ws;
        this.walign = walign;
        this.wildcardscore = wildcardscore;
        this.specials = specials;
        this.specialscore = specialscore;
    }

    public NWParams(int identical, int differing, int gap, int[] ws, byte walign) {
        this(identical, differing, gap, ws, walign, DEFAULT_WILDCARD_SCORE, null, (byte) 1);
    }

    public NWParams(int identical, int differing, int gap, int[] ws) {
        this(identical,differing, gap, ws, (byte) 1 );
    }

    /**
     * Leaves weights null, so toString omits the weight mode.
     */
    public NWParams(int identical, int different, int gap) {
        this( identical, different, gap, null );
    }

    public int getIdentical() {
        return identical;
    }

    public int getDiffering() {
        return differing;
    }

    public int getGapPenalty() {
        return gapPenalty;
    }

    public int[] getWeights() {
        return weights;
    }

    public void setWeights( int[] ws ) {
        this.weights = ws;
    }

    public byte getWAlignMethod() {
        return walign;
    }

    public void setWAlignMethod( byte walign ) {
        this.walign = walign;
    }





    /**
     * Return the score for wildcard.
     */
    public int getWildcardScore() {
        return wildcardscore;
    }



    /**
     * Return characters that are to be treated as wildcards.
     * @return the wildcard characters
     */
    public char[] getSpecials() {
        return specials;
    }

    /** 
     * Return the scoring mode for specials.
     */
    public byte getSpecialScore() {
        return specialscore;
    }


    public String toString() {
        // The weight mode is appended directly after the gap penalty, with no separator, and only
        // when weights are set; for example, identical 1, differing -1, gap 0 with mode 1 prints
        // NWParams(1,-1,01).
        String sw = weights != null ? "" + walign : "";
        return "NWParams(" + identical + "," + differing + "," + gapPenalty + sw + ")";
    }

    /**
     * Because equals and hashCode read the fields reflectively, calling setWeights or
     * setWAlignMethod changes both, so mutating an instance already used as a hash key changes
     * where it hashes.
     */
    @Override
    public boolean equals(Object obj) {
        return EqualsBuilder
                .reflectionEquals(this, obj, true); //true means compare transients
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this, true);
    }

}
