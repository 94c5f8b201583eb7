/*
 * Stand-in for part of the org.dunnart sequence library, which no package registry serves:
 * written for this project from what ms/MandileSchneider calls, with only those members.
 */
package org.dunnart.alignment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.dunnart.sequence.CommonSubWord;
import org.dunnart.sequence.MultiSubWord;
import org.dunnart.utils.word.StringWord;
import org.dunnart.utils.word.Word;

/**
 * Anchors recursively: within the current stretch of every word, the longest shared sub-word
 * (bounded by the given sub-words of the first word) is placed in one column range, then the
 * stretches left and right of it are aligned the same way. Anchors are returned in order and
 * never cross. Only the first argument, the shortest anchor, is used.
 */
public class SequenceAlignmentRecursive implements ISequenceAligner<Character> {

	private final int minLength;

	public SequenceAlignmentRecursive(int minLength, boolean unusedFlag, int unusedCount) {
		this.minLength = Math.max(1, minLength);
	}

	public Iterable<CommonSubWord<Character>> align(List<Word<Character>> words,
			Collection<MultiSubWord<Character>> multiSubWords) {
		List<CommonSubWord<Character>> out = new ArrayList<CommonSubWord<Character>>();
		if (words.isEmpty())
			return out;
		String[] s = new String[words.size()];
		int[] lo = new int[s.length];
		int[] hi = new int[s.length];
		for (int k = 0; k < s.length; k++) {
			s[k] = StringWord.asString(words.get(k));
			hi[k] = s[k].length();
		}
		int[] bound = new int[s[0].length()];
		for (MultiSubWord<Character> m : multiSubWords)
			bound[m.getStart()] = Math.max(bound[m.getStart()], m.getLength());
		anchor(s, bound, lo, hi, out);
		return out;
	}

	private void anchor(String[] s, int[] bound, int[] lo, int[] hi, List<CommonSubWord<Character>> out) {
		int bestLen = 0;
		int[] bestStarts = null;
		for (int i = lo[0]; i < hi[0]; i++) {
			// a prefix of a shared sub-word is shared too, so the longest is found by bisection
			int fits = bestLen, top = Math.min(bound[i], hi[0] - i);
			int[] found = null;
			while (fits < top) {
				int mid = (fits + top + 1) / 2;
				int[] starts = find(s, s[0].substring(i, i + mid), lo, hi);
				if (starts != null) {
					fits = mid;
					found = starts;
				} else {
					top = mid - 1;
				}
			}
			if (found != null) {
				found[0] = i;
				bestLen = fits;
				bestStarts = found;
			}
		}
		if (bestStarts == null || bestLen < minLength)
			return;
		int[] leftHi = bestStarts.clone();
		int[] rightLo = new int[s.length];
		for (int k = 0; k < s.length; k++)
			rightLo[k] = bestStarts[k] + bestLen;
		anchor(s, bound, lo, leftHi, out);
		out.add(new CommonSubWord<Character>(bestLen, bestStarts));
		anchor(s, bound, rightLo, hi, out);
	}

	/**
	 * @return where sub first stands within each word's stretch, or null when a word lacks it
	 */
	private static int[] find(String[] s, String sub, int[] lo, int[] hi) {
		int[] starts = new int[s.length];
		for (int k = 1; k < s.length; k++) {
			int p = s[k].indexOf(sub, lo[k]);
			if (p < 0 || p + sub.length() > hi[k])
				return null;
			starts[k] = p;
		}
		return starts;
	}
}
