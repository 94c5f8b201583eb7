package com.ca.calabs.bilby.msa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Some generic utility methods for any MSA implementation
 */
public class MSAUtil {
    private static final Logger log = LoggerFactory.getLogger(MSAUtil.class);

    /**
     * Return an Alphabet of the 256 byte chars, followed by the sign-extended chars of bytes 128-255
     * 
     * @return the alphabet
     */
    public static final char[] byteAlphabet() {
        // 384 entries: indexes 0-255 hold chars 0-255, and 256-383 hold bytes 128-255
        // sign-extended to char.
        char[] alphabet = new char[256 + 128];

        // Covers 0 to 255
        for (char i = 0; i < 256; i++) {
            alphabet[i] = i;
        }
        // 128-255 maps to -128->-1
        for (char i = 128; i < 256; i++) {
            alphabet[128 + i] = (char) (byte) i;
        }

        return alphabet;
    }

    /**
     * Calculate a frequency table for the character alignment, one count array per column
     * 
     * @param caligned
     * @param alphabet
     * @param gap_symbol gaps are not counted
     * @return the frequency table
     */
    public static final List<int[]> calcProfile(List<char[]> caligned, char[] alphabet, char gap_symbol) {

        List<int[]> freq_table = new ArrayList<int[]>();

        // Null or empty input, or a null alphabet, yields an empty table rather than an error.
        if (caligned == null || caligned.isEmpty() || alphabet == null)
            return freq_table;

        /**
         * Build an index for the alphabet used
         */
        HashMap<Character, Integer> alphaidx = new HashMap();

        for (int i = 0; i < alphabet.length; i++) {
            // A repeated alphabet character keeps only its last index.
            alphaidx.put(alphabet[i], i);
        }

        // The column count comes from the first sequence. Every other sequence must be no longer,
        // or the column lookup throws.
        int len = caligned.get(0).length;

        /**
         * Initialise the frequency table
         */
        for (int i = 0; i < len; i++) {
            freq_table.add(new int[alphabet.length]);
        }

        for (char[] cs : caligned) {
            for (int i = 0; i < cs.length; i++) {
                // Gaps and unknown characters are not counted, so a column's sum can fall short of
                // the sequence count.
                if (cs[i] != gap_symbol) {
                    Integer idx = alphaidx.get(cs[i]);
                    if (idx != null) {
                        freq_table.get(i)[idx]++;
                    } else {
                        log.warn("Chararacter out of range: " + cs[i] + "[" + (int) cs[i] + "]");
                    }
                }
            }
        }

        return freq_table;
    }
}
