/*
 * Stand-in for part of the org.dunnart sequence library, which no package registry serves:
 * written for this project from what ms/MandileSchneider calls, with only those members.
 */
package org.dunnart.utils.convert;

import java.util.ArrayList;
import java.util.List;

import org.dunnart.sequence.CommonSubWord;
import org.dunnart.utils.word.Word;

/**
 * Turns anchors into aligned rows, one per word in word order: each anchor fills the same
 * columns in every row, and the stretches between anchors are padded with the gap symbol to the
 * longest of them.
 */
public class CSW2AlignmentConverter {

	public static List<Character[]> alignedCharSequences(List<Word<Character>> words,
			Iterable<CommonSubWord<Character>> anchors, char gap) {
		List<List<Character>> rows = new ArrayList<List<Character>>();
		int[] pos = new int[words.size()];
		for (int k = 0; k < words.size(); k++)
			rows.add(new ArrayList<Character>());
		for (CommonSubWord<Character> a : anchors) {
			int[] upto = new int[words.size()];
			for (int k = 0; k < upto.length; k++)
				upto[k] = a.getStart(k);
			pad(words, rows, pos, upto, gap);
			for (int k = 0; k < words.size(); k++) {
				for (int i = 0; i < a.getLength(); i++)
					rows.get(k).add(words.get(k).getSymbol(pos[k] + i));
				pos[k] += a.getLength();
			}
		}
		int[] ends = new int[words.size()];
		for (int k = 0; k < ends.length; k++)
			ends[k] = words.get(k).length();
		pad(words, rows, pos, ends, gap);
		List<Character[]> out = new ArrayList<Character[]>();
		for (List<Character> r : rows)
			out.add(r.toArray(new Character[r.size()]));
		return out;
	}

	/** Copies each word's symbols from pos up to upto, then gaps up to the longest stretch. */
	private static void pad(List<Word<Character>> words, List<List<Character>> rows, int[] pos, int[] upto, char gap) {
		int width = 0;
		for (int k = 0; k < pos.length; k++)
			width = Math.max(width, upto[k] - pos[k]);
		for (int k = 0; k < pos.length; k++) {
			int n = upto[k] - pos[k];
			for (int i = 0; i < n; i++)
				rows.get(k).add(words.get(k).getSymbol(pos[k] + i));
			for (int i = n; i < width; i++)
				rows.get(k).add(gap);
			pos[k] = upto[k];
		}
	}
}
