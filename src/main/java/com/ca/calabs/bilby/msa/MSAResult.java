/*
 * Holds the output of one alignment run: the aligned sequences, the inputs they came from, and an
 * optional per-column frequency table with the alphabet that indexes it. The fields are public and
 * final, but lists and arrays are stored as passed, so callers share them. ConsensusSelector reads
 * size, getCharCount and getAlphabet to build a consensus.
 */
package com.ca.calabs.bilby.msa;

import com.ca.calabs.bilby.util.StringUtil;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Encapsulates the results of an MSA Calculation
 * Has the original sequences and their corresponding aligned variants
 */
public class MSAResult implements Serializable {
    private static final long serialVersionUID = -6525095298582856187L;
    
    public final List<char []> alignedSeqs;
    public final List<char []> origSeqs ;
    /**
     * One count array per aligned column, indexed by alphabet position; null with the two-argument
     * constructor, while the three-argument one leaves alphabet null, which printFreqTable reads.
     */
    public final List<int []> charCount;
    public final char []  alphabet;

    public MSAResult(List<char []> aseqs, List<char []> oseqs, List<int []> compoundCount) {
        this(aseqs, oseqs, compoundCount, null);
    }
    
    /**
     * Shares mr's lists and alphabet.
     */
    public MSAResult(MSAResult mr) {
       this(mr.alignedSeqs, mr.origSeqs, mr.charCount, mr.alphabet);
    }
    
    public MSAResult(List<char []> aseqs, List<char []> oseqs) {
        this(aseqs, oseqs, null);
    }

    public MSAResult(List<char []> aseqs, List<char []> oseqs, List<int []> charCount, char [] alphabet) {
        this.alignedSeqs = aseqs;
        this.origSeqs = oseqs;
        this.charCount = charCount;
        this.alphabet = alphabet;
    }
    public List<char []> getOrigSeqs() {
        return origSeqs;
    }
    public List<char []> getAlignedSeqs() {
        return alignedSeqs;
    }
    public List<int []> getCharCount() {
        return charCount;
    }
    public char[] getAlphabet() {
        return alphabet;
    }
    /**
     * Number of sequences, not columns.
     */
    public int size() { return alignedSeqs.size(); }
    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < alignedSeqs.size(); i++) {
            sb.append(StringUtil.toPrintableString2(String.valueOf(alignedSeqs.get(i))) + "\n");
        }
        return sb.toString();
    }

    /**
     * Same output as toString, with a header line first.
     */
    public String printAlignedSeqs() {
        StringBuffer sb = new StringBuffer();
        sb.append("Mutiple Sequence Alignment Results : \n" );
        for (int i = 0; i < alignedSeqs.size(); i++) {
            sb.append(StringUtil.toPrintableString2(String.valueOf(alignedSeqs.get(i))) + "\n");
        }
        return sb.toString();
    }

    public String getPrintableString(char[] ch) {

        return StringUtil.toPrintableString2(String.valueOf(ch));
    }

    /**
     * Prints one row per alphabet character that occurs in any column: the character, then its
     * count in each column, each followed by a tab. For a two-column table where 'a' counts 2 and
     * 0, the row is 'a', tab, 2, tab, 0, tab. Returns an empty string when there is no table.
     */
    public String printFreqTable() {
        StringBuffer sb = new StringBuffer();

        if (charCount == null || charCount.isEmpty())
            return sb.toString();

        Set<Integer> nonZeroes = new HashSet();

        for (int[] fs : charCount) {
            for (int i = 0; i < fs.length; i++) {
                if (fs[i] > 0) {
                    if (!nonZeroes.contains(i))
                        nonZeroes.add(i);
                }
            }
        }
        // Row width comes from the first column, so every column array is expected to have this
        // same length, as calcProfile produces.
        int maxchar = charCount.get(0).length;

        for (int i = 0; i < maxchar; i++) {
            if (nonZeroes.contains(i)) {
                sb.append(alphabet[i]);
                sb.append('\t');
                for (int[] cc : charCount) {
                    sb.append(cc[i]);
                    sb.append('\t');
                }
                sb.append('\n');
            }
        }
        return sb.toString();
    }
    
}
