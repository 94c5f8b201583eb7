/*
 * Aligns by right-padding every sequence with the gap symbol to the length of the longest, then
 * builds a frequency profile over the byte alphabet. init ignores its parameters, so factory
 * settings have no effect here, and alignSeqProfile returns null.
 */
package com.ca.calabs.bilby.msa;

import com.ca.calabs.bilby.Alignment;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple MSA that does nothing but pad the messages to be the same length
 * Each message is padded up to the same size
 * 
 *
 */
public class NaiveMSA implements MSA {
    
    private final char gap_symbol;

    public NaiveMSA(char gap_symbol) {
        this.gap_symbol = gap_symbol;
    }

    public NaiveMSA() {
        this(Alignment.DEFAULT_GAP);
    }

    @Override
    public MSAResult calc(List<char[]> seqs) {
        List<char[]> aseqs = align(seqs, gap_symbol);
        char [] alphabet = MSAUtil.byteAlphabet();
        // Gap characters are left out of the counts, so an input character equal to the gap symbol
        // is also uncounted; characters missing from the alphabet are logged and skipped.
        List<int [] > ftable = MSAUtil.calcProfile(aseqs, alphabet, gap_symbol);
        MSAResult msares = new MSAResult(aseqs, seqs, ftable, alphabet);

        return msares;
    }
    @Override
    public MatchResult alignSeqProfile(char[] seq) {
        return null;
    }
    
    @Override
    public void init(Object params) {
    }
    
    /**
     * Example with gap '-': inputs "ab" and "abcd" become "ab--" and "abcd". An empty input list
     * yields an empty list.
     */
    private static final  List<char []> align( List<char []> seqs, char gap_symbol) {
        int longest = 0;
        List<char []> aseqs = new ArrayList<char []> (seqs.size());
        
        for (char [] s : seqs) {
            if (s.length > longest) {
                longest = s.length;
            }
        }
        
        for (char [] s : seqs) {
            char [] as = new char [longest];
            System.arraycopy( s, 0, as, 0, s.length);
            for (int i= s.length; i < as.length; i++) {
                as[i] = gap_symbol;
            }
            aseqs.add(as);
        }
        
        return aseqs;
    }

}
