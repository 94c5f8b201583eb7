/*
 * Runs a Needleman-Wunsch alignment of two character arrays with one fixed parameter set and
 * returns the result's index mapping. The aligned, gap-filled sequences from the last align call
 * are kept on the instance for the two getters.
 */
package com.ca.calabs.bilby.nw;

import com.ca.calabs.bilby.Alignment;
import com.ca.calabs.bilby.AlignmentResult;

import java.util.Map;

public class NWAlignment implements Alignment {

    private final NWParams nwParams;

    char[] seq1_alignment;

    char[] seq2_alignment;

    public NWAlignment(int identical, int differing, int gapPenalty) {
        this.nwParams = new NWParams( identical, differing, gapPenalty );
    }

    public NWAlignment(NWParams nwParams) {
        this.nwParams = nwParams;
    }

    public AlignmentResult align(char[] seq1, char[] seq2) {

        final FastNeedlemanWunsch nw = new FastNeedlemanWunsch( seq1, seq2, this.nwParams);
        final NWResult nwalign = nw.calc();

        final Map<Integer, Integer> seqmap = nwalign.calcMapping();

        final char[] seq1mod = nwalign.getAlignedSequence1(); // aligned sequence
        final char[] seq2mod = nwalign.getAlignedSequence2(); // new Element sequence
        // These fields are overwritten on each call and stay null until align has run, so the
        // getters reflect only the most recent alignment.
        this.seq1_alignment = seq1mod;
        this.seq2_alignment = seq2mod;

        final AlignmentResult res = new AlignmentResult( seqmap );
        return res;

    }


    public char[] getAlignedSeq1() {
        return seq1_alignment;
    }

    public char[] getAlignedSeq2() {
        return seq2_alignment;
    }

}
