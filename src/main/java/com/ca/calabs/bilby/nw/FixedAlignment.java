package com.ca.calabs.bilby.nw;

import com.ca.calabs.bilby.Alignment;
import com.ca.calabs.bilby.AlignmentResult;

import java.util.HashMap;
import java.util.Map;

/*
 * Aligns the sequences position by position: each index of seq1 is mapped to the same index of seq2,
 * capped at the length of seq2.
 */
public class FixedAlignment implements Alignment {

    public AlignmentResult align(char[] seq1, char[] seq2) {

        final Map<Integer, Integer> seqmap = new HashMap<Integer, Integer> ();
        for (int i = 0; i <= seq1.length; i++) {
            final int j = Math.min(i, seq2.length);
            seqmap.put(i, j);
        }

        final AlignmentResult res = new AlignmentResult( seqmap );
        return res;
    }

}
