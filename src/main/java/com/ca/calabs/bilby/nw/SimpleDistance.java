/*
 * Scores two messages by comparing their data position by position over the shorter length. Each
 * equal character adds the identical score and each mismatch adds the different score, optionally
 * multiplied by per-position weights. calcDissimRatio then turns the summed score into a ratio
 * against the best score the longer message could reach. The interaction, two-message and
 * prototype overloads all reduce to the three-argument form.
 */
package com.ca.calabs.bilby.nw;

import com.ca.calabs.bilby.DistanceF;
import com.ca.calabs.bilby.Interaction;
import com.ca.calabs.bilby.Message;
import com.ca.calabs.bilby.Prototype;
import com.ca.calabs.bilby.weightings.Weightings;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class SimpleDistance implements DistanceF {

    private final static long serialVersionUID = 5941499301510316189L;

    private final int identical;

    private final int different;

    public SimpleDistance() {
        this(1,-1);
    }

    public SimpleDistance(int identical, int different) {
        this.identical = identical;
        this.different = different;
    }


    public double calculate(Interaction t, Message newrq) {
        final Message tranrq = t.getRequest();
        return calculate(tranrq, newrq);
    }


    /**
     * Builds the denominator as the identical score over every position of the longer sequence,
     * weighted where the weights reach. For example, with identical 1, no weights, seq1 "abc" and
     * seq2 "abd", maxlen is 3 and weight_sum is 3. The score from calculate is 1+1-1 = 1, so the
     * ratio is 1 - 1/3, about 0.67. Identical sequences of equal length give 0.0.
     */
    private double calcDissimRatio(int abs_dist, int[] weights, char[] seq1, char[] seq2) {

        final int maxlen = Math.max( seq2.length, seq1.length );
        int weight_sum = 0;

        // if weights exist, the positions they cover are summed with them
        if (weights != null) {
            int wlen = maxlen;
            weight_sum = 0;
            wlen = Math.min( wlen, weights.length );
            for ( int j = 0; j < wlen; j++ ) {
                weight_sum += weights[ j ] * this.identical;
            }
            // positions past the weights count once each, as calculate adds them unweighted
            weight_sum += ( maxlen - wlen ) * this.identical;
        } else {
            weight_sum = maxlen * this.identical;
        }

        // handle empty sequences
        if ( weight_sum == 0 ) {
            // When both sequences are empty or the identical score is zero, the sum stays at 0; 1
            // is used instead so the division below is defined.
            weight_sum = 1;
        }

        // A negative score, from more mismatches than matches, is clamped to 0, which gives the
        // largest ratio, 1.0.
        abs_dist = Math.max( abs_dist, 0 );

        final double ratio = 1.0 - (double) abs_dist / weight_sum;
        return ratio;
    }

    public double calculate(
            Message tranrq,
            Message newrq )
    {
        return calculate( tranrq, newrq, null );
    }


    public double calculate(Prototype prototype, Message newRq) {
        return calculate(prototype.getMessage(), newRq);
    }



    @Override
    public double calculate(
            Message tranrq,
            Message newrq , Weightings weights ) {


        // A null stored request returns the largest ratio, 1.0, without reading either message.
        if (tranrq == null) {
            return 1.0;
        }

        final char[] tranrqchars = tranrq.getData();
        final char[] newrqchars = newrq.getData();

        final int minlen = Math.min(tranrqchars.length, newrqchars.length);
        int i = 0;
        int abs_dist = 0;

        int[] weightings;
        if (weights != null) {
            weightings = weights.getWeightings();
        } else {
            weightings = null;
        }

        if (weightings != null) {

            // Weighted scoring covers only positions that both the shorter message and the weight
            // array reach; the loop below continues from the same i unweighted, matching how
            // calcDissimRatio counts positions past the weights once each.
            for (; i < minlen && i < weightings.length; i++) {
                if (tranrqchars[i]==newrqchars[i]) {
                    abs_dist += this.identical * weightings[i];
                } else {
                    abs_dist += this.different * weightings[i];
                }
            }
        }

        // if any extra characters remain, compare without factoring
        for ( ; i < minlen; i++) {
            if (tranrqchars[i]==newrqchars[i]) {
                abs_dist += this.identical;
            } else {
                abs_dist += this.different;
            }
        }

        final double ratio = calcDissimRatio( abs_dist, weightings, tranrqchars, newrqchars );
        return ratio;
    }

    @Override
    public DistanceF copy() {
        return new SimpleDistance(identical, different);
    }

    @Override
    public boolean equals(Object obj) {
        return EqualsBuilder
                .reflectionEquals(this, obj, true); //true means compare transients
    }

}
