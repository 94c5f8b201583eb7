package com.ca.calabs.bilby.substitution;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the common substrings of a recorded request and a response: walking the response
 * forwards, the longest run at each position that also stands in the request is taken when it
 * has at least minLen chars, and the walk goes on after it, so the fields never overlap in the
 * response. Excluded chars never belong to a field.
 */
public class FastCSFinder {

    private final List<SymmetricField> matches = new ArrayList<SymmetricField>();

    public FastCSFinder(char[] recordedRq, char[] rsp, int minLen, boolean doexclude, char[] excludeChars) {
        int n = recordedRq.length;
        int m = rsp.length;
        // best[j] is the longest run starting at rsp[j] that also starts somewhere in the request
        // (at bestRq[j]); runs are counted backwards from the ends, one column at a time.
        int[] best = new int[m];
        int[] bestRq = new int[m];
        int[] next = new int[n + 1];
        int[] cur = new int[n + 1];
        for (int j = m - 1; j >= 0; j--) {
            boolean usable = !(doexclude && isExcluded(rsp[j], excludeChars));
            for (int i = n - 1; i >= 0; i--) {
                cur[i] = (usable && recordedRq[i] == rsp[j]) ? next[i + 1] + 1 : 0;
                if (cur[i] >= best[j]) {
                    best[j] = cur[i];
                    bestRq[j] = i;
                }
            }
            int[] t = next;
            next = cur;
            cur = t;
        }
        int j = 0;
        while (j < m) {
            if (best[j] >= minLen && best[j] > 0) {
                matches.add(new SymmetricField(bestRq[j], j, best[j]));
                j += best[j];
            } else {
                j++;
            }
        }
    }

    private static boolean isExcluded(char c, char[] excludeChars) {
        for (char e : excludeChars)
            if (e == c) return true;
        return false;
    }

    /**
     * @return the fields in response order
     */
    public List<SymmetricField> getMatches() {
        return matches;
    }
}
