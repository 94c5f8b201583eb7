/*
 * Stand-in for part of the org.dunnart sequence library, which no package registry serves:
 * written for this project from what ms/MandileSchneider calls, with only those members.
 */
package org.dunnart.suffixtree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.dunnart.generator.IMultiSubWordGenerator;
import org.dunnart.sequence.MultiSubWord;
import org.dunnart.utils.word.StringWord;
import org.dunnart.utils.word.Word;

/**
 * For each position of the first word, the longest sub-word starting there that every other word
 * also holds. Plain searching stands in for a suffix tree; the two flags are not used.
 */
public class ReducedIndexTree implements IMultiSubWordGenerator<Character> {

	public ReducedIndexTree(boolean unusedA, boolean unusedB) {
	}

	public Collection<MultiSubWord<Character>> getMultiSubWordsAsCollection(List<Word<Character>> words) {
		List<MultiSubWord<Character>> out = new ArrayList<MultiSubWord<Character>>();
		if (words.isEmpty())
			return out;
		String[] s = new String[words.size()];
		for (int k = 0; k < s.length; k++)
			s[k] = StringWord.asString(words.get(k));
		for (int i = 0; i < s[0].length(); i++) {
			int len = longestShared(s, i, s[0].length());
			if (len > 0)
				out.add(new MultiSubWord<Character>(i, len));
		}
		return out;
	}

	/**
	 * @return the length of the longest prefix of s[0] from start, ending by end, that all of s
	 * hold (a prefix of a shared sub-word is shared too, so the length is found by bisection)
	 */
	static int longestShared(String[] s, int start, int end) {
		int lo = 0, hi = end - start;
		while (lo < hi) {
			int mid = (lo + hi + 1) / 2;
			if (sharedByAll(s, s[0].substring(start, start + mid)))
				lo = mid;
			else
				hi = mid - 1;
		}
		return lo;
	}

	private static boolean sharedByAll(String[] s, String sub) {
		for (int k = 1; k < s.length; k++)
			if (!s[k].contains(sub))
				return false;
		return true;
	}
}
